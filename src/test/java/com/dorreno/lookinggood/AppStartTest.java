/*
 * Starts the app the way the launcher would. It checks that LoginActivity opens with its hints,
 * its labels and a loaded captcha, and that start-up created the assessment and lg_user tables.
 */
package com.dorreno.lookinggood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorreno.lookinggood.storage.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTestCase {

    @Test
    public void launcherShowsTheLoginScreenWithItsCaptchaAndCreatesTheDatabase() throws Exception {
        // The launcher activity is resolved from the manifest, so a changed launcher entry fails
        // the first assert.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        assertEquals("Username", ((EditText) login.findViewById(R.id.login_uname)).getHint().toString());
        assertEquals("Password", ((EditText) login.findViewById(R.id.login_pass)).getHint().toString());
        assertEquals("Captcha", ((EditText) login.findViewById(R.id.captcha_value)).getHint().toString());
        assertEquals("Login", ((Button) login.findViewById(R.id.btn_login)).getText().toString());
        assertEquals("Refresh", ((Button) login.findViewById(R.id.refresh_captcha)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.captcha_image).getVisibility());
        // A null previous image accepts any drawable, so this only waits for the first captcha.
        newCaptcha(login, null);

        Cursor tables = app.getDatabase().getReadableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN ('assessment', 'lg_user')", null);
        // The query returns one row per named table it finds, so 2 means both tables exist.
        assertEquals(2, tables.getCount());
        tables.close();
    }
}
