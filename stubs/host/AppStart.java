// Stand-in for the Android host: starts the app under Robolectric (see README).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import server.StandInServer;

/**
 * Stand-in for the Android host: Robolectric creates the Application the manifest names, this
 * starts the launcher activity against the server stand-in, prints what the screen shows and
 * writes target/screenshots/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start("stubs/server/data.json");
        System.setProperty("lookinggood.api", server.baseUrl());
        System.setProperty("lookinggood.portal", server.baseUrl());
        System.out.println("Server stand-in at " + server.baseUrl());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        sendConnectivityChange(activity);
        // A device's main looper keeps running, but this runs pending main-thread work in only 200
        // rounds 20 ms apart, about four seconds in all. Work posted later is not run before the
        // screen is printed.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        View root = activity.getWindow().getDecorView();
        // The window is measured and laid out at a fixed 480 by 800 pixels, where Android sizes it
        // to the display.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
        server.stop();
    }

    /**
     * Android sends the sticky connectivity broadcast as soon as a receiver registers, with the
     * activity that registered it as the context; Robolectric would pass its ContextImpl.
     */
    public static void sendConnectivityChange(Activity activity) {
        for (ShadowApplication.Wrapper receiver : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                receiver.getBroadcastReceiver().onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "(hint) " + text.getHint()));
        } else if (view instanceof ImageView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + (((ImageView) view).getDrawable() != null ? "image shown" : "no image"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
