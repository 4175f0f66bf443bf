/*
 * Starts the rent player by hand, configured by system properties, and prints what happened
 * instead of asserting. A Phone is started on the port unless phone=off, which leaves nothing
 * listening so the failure alert can be watched; rotate, when given, goes to the Phone. Other
 * threads get about 3 s of real time, then 5 s of looper time runs pending timers. The toast,
 * alert message and orientation are printed, then text and a home key are sent.
 */
package com.garlazo.rent.rtcplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.garlazo.rent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;

/**
 * Start of the rent player: mvn -q test -Dtest=RentStart -Dport=9101 -Dtoken=tok [-Drotate=1] [-Dphone=off]
 */
@RunWith(RobolectricTestRunner.class)
public class RentStart {
    @Test
    public void start() throws Exception {
        String port = System.getProperty("port", "9101"), token = System.getProperty("token", "tok");
        String rotate = System.getProperty("rotate");
        Phone phone = "off".equals(System.getProperty("phone")) ? null
                : new Phone(port, token, rotate == null ? null : Integer.valueOf(rotate));
        Intent intent = new Intent().putExtra("domain", System.getProperty("domain", "127.0.0.1"))
                .putExtra("port", port).putExtra("token", token);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // Thirty rounds of a 100 ms sleep and an idle give work on other threads real time to post
        // its results.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + (dialog == null ? null : shadowOf(dialog).getMessage()));
        System.out.println("requested orientation: " + activity.getRequestedOrientation());
        ((EditText) activity.findViewById(R.id.editText)).setText("hello");
        activity.mVideoView.home();
        // Half a second of real time lets the text and home key go out before the activity and
        // Phone shut down.
        Thread.sleep(500);
        activity.finish();
        if (phone != null) phone.stop();
    }
}
