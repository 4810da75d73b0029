/*
 * Covers LoginActivity: an online login that saves the user to prefs and to the local user table,
 * and the refusal messages for empty fields, a wrong captcha and a wrong password. It also covers
 * captcha refresh, the show-password toggle, and an offline login that accepts only a user stored
 * by an earlier online login.
 */
package com.dorreno.lookinggood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorreno.lookinggood.model.LGUser;
import com.dorreno.lookinggood.storage.LocalRepository;
import com.dorreno.lookinggood.util.CommonUtils;
import com.dorreno.lookinggood.util.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void logsInOnlineAndOpensTheList() throws Exception {
        LoginActivity login = startLogin();
        login(login, "assessor1", "Assess#2026", server.lastCaptchaText());
        waitFor("login", login::isFinishing);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AssessmentListActivity.class.getName(), next.getComponent().getClassName());
        LGUser user = PrefsStore.getUser(app);
        assertEquals("assessor1", user.getUserId());
        assertNotNull(user.getAuthorizationToken());
        assertNotNull(user.getRequestVerificationToken());
        // The stored user is found by name and password and holds the same token, which the
        // offline login later depends on.
        assertEquals(user.getAuthorizationToken(), LocalRepository.getUser(app, "assessor1", "Assess#2026").getAuthorizationToken());
    }

    @Test
    public void refusesEmptyFieldsWrongCaptchaAndWrongPassword() throws Exception {
        LoginActivity login = startLogin();
        // The message names every field that is still empty, checked in this order.
        login(login, "", "", "");
        assertEquals("Please enter the username,password and captcha", dialogMessage());
        login(login, "assessor1", "", "");
        assertEquals("Please enter the password and captcha", dialogMessage());
        login(login, "assessor1", "x", "");
        assertEquals("Please enter the captcha", dialogMessage());

        Object shown = ((ImageView) login.findViewById(R.id.captcha_image)).getDrawable();
        String issued = server.lastCaptchaText();
        // Uses any text other than the one issued: ZZZZZ, unless that was issued, then YYYYY.
        login(login, "assessor1", "Assess#2026", issued.equals("ZZZZZ") ? "YYYYY" : "ZZZZZ");
        // A wrong captcha loads a new image, and the wait ends once it shows.
        newCaptcha(login, shown);
        assertEquals("Invalid Captcha", dialogMessage());
        // The captcha field is cleared for the new image.
        assertEquals("", ((EditText) login.findViewById(R.id.captcha_value)).getText().toString());

        login(login, "assessor1", "wrong", server.lastCaptchaText());
        // This refusal arrives asynchronously, so it is polled instead of read at once.
        waitFor("refusal", () -> "The user name or password is incorrect".equals(dialogMessage()));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void refreshesCaptchaAndShowsPassword() throws Exception {
        LoginActivity login = startLogin();
        Object shown = ((ImageView) login.findViewById(R.id.captcha_image)).getDrawable();
        String before = server.lastCaptchaText();
        login.findViewById(R.id.refresh_captcha).performClick();
        newCaptcha(login, shown);
        // The server issued a different text for the refreshed image.
        assertNotEquals(before, server.lastCaptchaText());

        View show = login.findViewById(R.id.show_password);
        EditText password = login.findViewById(R.id.login_pass);
        // The toggle shows only while the password has text, and it switches the input type
        // between visible and masked.
        assertEquals(View.GONE, show.getVisibility());
        password.setText("secret");
        assertEquals(View.VISIBLE, show.getVisibility());
        show.performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        show.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        password.setText("");
        assertEquals(View.GONE, show.getVisibility());
    }

    @Test
    public void logsInOfflineOnlyAsAKnownUser() throws Exception {
        // An online login comes first, so assessor2 is stored locally before the network goes
        // away.
        logIn("assessor2", "Sites&Go9");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isOnline is false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(!CommonUtils.isOnline(app));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The broadcast lets the screen see that it is offline.
        host.AppStart.sendConnectivityChange(login);
        assertEquals(View.GONE, login.findViewById(R.id.hide).getVisibility());
        type(login, R.id.login_uname, "nobody");
        // No captcha is typed, and an unknown user is refused with the same message as a wrong
        // password.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Invalid user credentials", dialogMessage());

        type(login, R.id.login_uname, "assessor2");
        type(login, R.id.login_pass, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Invalid user credentials", dialogMessage());
        assertTrue(!login.isFinishing());

        type(login, R.id.login_pass, "Sites&Go9");
        login.findViewById(R.id.btn_login).performClick();
        // The offline login finishes at once, with no wait, and marks the session offline.
        assertTrue(login.isFinishing());
        assertTrue(PrefsStore.isOffline(app));
        assertEquals("assessor2", PrefsStore.getUser(app).getUserId());
    }
}
