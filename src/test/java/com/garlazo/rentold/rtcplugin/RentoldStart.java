/*
 * Starts the older player by hand, configured by system properties, and prints its state instead
 * of asserting. A Phone always starts on the port, with the optional rotate value, and the
 * service's binder is registered before the activity binds. The loading text is printed right
 * after setup. After about 3 s of real time, the text's visibility, whether the stream has a sink,
 * the stored candidates and the requested orientation are printed. Home and exit are then pressed,
 * and the result extra is printed.
 */
package com.garlazo.rentold.rtcplugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garlazo.rent.R;
import com.garlazo.rentold.rtcplugin.common.RtcSocketService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import owt.p2p.P2PClient;
import owt.p2p.RemoteStream;
import standin.Phone;

/**
 * Start of the rentold player: mvn -q test -Dtest=RentoldStart -Dport=9301 -Dtoken=tok -Drtcip=10.0.0.9 [-Drotate=0]
 */
@RunWith(RobolectricTestRunner.class)
public class RentoldStart {
    @Test
    public void start() throws Exception {
        String port = System.getProperty("port", "9301"), token = System.getProperty("token", "tok");
        String rotate = System.getProperty("rotate");
        Phone phone = new Phone(port, token, rotate == null ? null : Integer.valueOf(rotate));
        // The host's part: create the service and hand its binder to bindService.
        RtcSocketService service = Robolectric.buildService(RtcSocketService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), RtcSocketService.class), service.onBind(null));
        Intent intent = new Intent().putExtra("domain", System.getProperty("domain", "127.0.0.1"))
                .putExtra("rtcip", System.getProperty("rtcip", "10.0.0.9")).putExtra("port", port).putExtra("token", token);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        TextView text = activity.findViewById(R.id.textView);
        // Printed before any idling, so it shows the loading text as setup left it.
        System.out.println("text: " + text.getText());
        // About 3 s of real time with idles lets the offer and candidates arrive.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both fields are private and read by reflection, as in the tests.
        RemoteStream stream = ReflectionHelpers.getField(activity, "remoteStream");
        P2PClient client = ReflectionHelpers.getField(activity, "p2PClient");
        System.out.println("text shown: " + text.isShown() + ", stream attached: " + (stream != null && stream.getSink() != null));
        System.out.println("candidates: " + client.onePcChannel.candidates);
        System.out.println("requested orientation: " + activity.getRequestedOrientation());
        // Home sends a key before exit finishes the activity and sets its result.
        activity.findViewById(R.id.btnHome).performClick();
        activity.findViewById(R.id.btnExit).performClick();
        System.out.println("result: " + shadowOf(activity).getResultIntent().getStringExtra("result"));
        // Half a second lets pending sends go out before the Phone stops.
        Thread.sleep(500);
        phone.stop();
    }
}
