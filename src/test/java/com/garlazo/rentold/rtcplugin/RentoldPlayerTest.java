/*
 * Drives the older VideoActivity, which talks to a Phone on port 9301 through a bound
 * RtcSocketService and shows the remote stream it is offered. setUp creates the service and
 * registers its binder with the shadow application before any activity binds. linkUp opens the
 * activity, waits for "ws open" and then for the remote stream to get a sink. Tests then check
 * touches, keys, text, rotation, panel dragging, recreation and exit, reading private fields by
 * reflection where the activity offers no accessor.
 */
package com.garlazo.rentold.rtcplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.garlazo.rent.R;
import com.garlazo.rent.rtcplugin.VideoDialogFragment;
import com.garlazo.rentold.rtcplugin.common.MySurfaceViewRenderer;
import com.garlazo.rentold.rtcplugin.common.OperatorMode;
import com.garlazo.rentold.rtcplugin.common.RtcSocketService;
import com.garlazo.rentold.rtcplugin.common.SoftKeyboardListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import owt.p2p.P2PClient;
import owt.p2p.RemoteStream;
import standin.Phone;
import standin.RomServer;

@RunWith(RobolectricTestRunner.class)
public class RentoldPlayerTest {
    /**
     * Every test uses the one created in setUp, and tearDown stops it.
     */
    private Phone phone;
    private VideoActivity activity;
    /**
     * Kept for configuration changes and recreate.
     */
    private ActivityController<VideoActivity> controller;
    /**
     * Records unbound connections, stopped services and popups for the exit and popup checks.
     */
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        phone = new Phone("9301", "tok", null);
        Application application = RuntimeEnvironment.getApplication();
        app = shadowOf(application);
        RtcSocketService service = Robolectric.buildService(RtcSocketService.class).create().get();
        // Without this mapping, bindService has no binder for RtcSocketService and the activity
        // never receives its service.
        app.setComponentNameAndServiceForBindService(new ComponentName(application, RtcSocketService.class), service.onBind(null));
    }

    private void open(String token) {
        // rtcip is the address the activity writes into ICE candidates, as the candidates test
        // checks.
        Intent intent = new Intent().putExtra("domain", "127.0.0.1").putExtra("rtcip", "10.0.0.9")
                .putExtra("port", "9301").putExtra("token", token);
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Only the Phone is stopped here; the activity is left as the test ends it.
        phone.stop();
    }

    /**
     * Same polling as the rent tests: up to 100 rounds of a real 50 ms sleep plus a looper idle,
     * about 5 s, returning quietly if the condition stays false.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private RemoteStream stream() {
        // remoteStream is private, so it is read by reflection; it stays null until the offer
        // arrives.
        return ReflectionHelpers.getField(activity, "remoteStream");
    }

    private void linkUp() throws Exception {
        open("tok");
        assertEquals("ws open", phone.next("ws"));
        // Both checks are needed, because the stream appears first and gets the surface as its
        // sink later.
        idleUntil(() -> stream() != null && stream().getSink() != null);
    }

    private void touch(View v, int action, int x, int y) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadingTextCyclesUntilTheOffer() throws Exception {
        // With a wrong token the Phone refuses the ws request, so no offer comes to stop the
        // loading text.
        open("wrong");
        assertEquals("ws refused /?token=wrong", phone.next("ws"));
        TextView text = activity.findViewById(R.id.textView);
        assertEquals("正在加载中", text.getText().toString());
        // The dots follow a three-step cycle, one step per second, from none: after 1 s ".", after
        // 2 s "..", after 3 s none, after 4 s "." again.
        String[] dots = {".", "..", "", "."};
        for (String d : dots) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("正在加载中" + d, text.getText().toString());
        }
    }

    @Test
    public void offerShowsTheStream() throws Exception {
        linkUp();
        TextView text = activity.findViewById(R.id.textView);
        // The surface_view2 view must be the sink, and the loading text hides once it is set.
        assertSame(activity.findViewById(R.id.surface_view2), stream().getSink());
        assertEquals(View.INVISIBLE, text.getVisibility());
    }

    @Test
    public void candidatesAreRewrittenToRtcAddress() throws Exception {
        linkUp();
        P2PClient client = ReflectionHelpers.getField(activity, "p2PClient");
        // Candidates are stored as JSON objects in the peer connection channel; the test waits
        // until the one from the Phone is there.
        idleUntil(() -> client.onePcChannel.candidates.size() == 1);
        assertEquals("candidate:1 1 udp 2122260223 10.0.0.9 9301 typ host",
                client.onePcChannel.candidates.get(0).getString("candidate"));
    }

    @Test
    public void orientationFramesRotate() throws Exception {
        linkUp();
        // Here a notice of 0 asks for landscape and 1 for portrait, the reverse of the rent
        // player. Portrait also sets the renderer's vertical mode flag.
        phone.rotate(0);
        idleUntil(() -> activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertFalse(MySurfaceViewRenderer.isVerticalVideoMode);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change and setOrient(0) mirror a device rotating to landscape, and
        // neither may turn the vertical flag on.
        controller.configurationChange(landscape);
        activity.setOrient(0);
        assertFalse(MySurfaceViewRenderer.isVerticalVideoMode);
        phone.rotate(1);
        idleUntil(() -> activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(MySurfaceViewRenderer.isVerticalVideoMode);
    }

    @Test
    public void recreationReleasesTheOldInstanceAndKeepsThePortraitFlag() throws Exception {
        linkUp();
        // Cleared first, so the check after recreate passes only if recreation sets it again.
        MySurfaceViewRenderer.isVerticalVideoMode = false;
        // Taken before recreate, because the field then belongs to the new instance.
        ExecutorService executor = ReflectionHelpers.getField(activity, "executor");
        controller.recreate();
        assertTrue(MySurfaceViewRenderer.isVerticalVideoMode);
        // Exactly one connection is unbound, the old instance's, and its executor is shut down.
        assertEquals(1, app.getUnboundServiceConnections().size());
        assertTrue(executor.isShutdown());
    }

    @Test
    public void deleteBeforeTheServiceIsBoundIsDropped() {
        // Makes bindService fail, so rtcSocketService stays null, and the DEL press must then be
        // dropped without failing.
        app.declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), RtcSocketService.class));
        open("tok");
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView(), "dispatchUnhandledKeyEvent",
                ReflectionHelpers.ClassParameter.from(KeyEvent.class, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
        assertNull(activity.rtcSocketService);
    }

    @Test
    public void touchesKeysAndTextReachThePhone() throws Exception {
        linkUp();
        View surface = activity.findViewById(R.id.surface_view2);
        // Touches carry the same suffix of surface size as in the rent player, with down sent as
        // 2, move as 4 and up as 3.
        String size = " " + surface.getWidth() + " " + surface.getHeight();
        touch(surface, MotionEvent.ACTION_DOWN, 10, 20);
        touch(surface, MotionEvent.ACTION_MOVE, 30, 40);
        touch(surface, MotionEvent.ACTION_UP, 30, 40);
        assertEquals("ws 2 10 20" + size, phone.next("ws"));
        assertEquals("ws 4 30 40" + size, phone.next("ws"));
        assertEquals("ws 3 30 40" + size, phone.next("ws"));
        int[] ids = {R.id.btnBack, R.id.btnHome, R.id.btnMenu};
        String[] keys = {"4", "3", "82"};
        for (int i = 0; i < ids.length; i++) {
            // Key buttons send 6 followed by the Android key code; text goes out as 5 followed by
            // the text.
            activity.findViewById(ids[i]).performClick();
            assertEquals("ws 6 " + keys[i], phone.next("ws"));
        }
        EditText editText = activity.findViewById(R.id.editText);
        editText.setText("hi");
        assertEquals("ws 5 hi", phone.next("ws"));
        assertEquals("", editText.getText().toString());
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView(), "dispatchUnhandledKeyEvent",
                ReflectionHelpers.ClassParameter.from(KeyEvent.class, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
        assertEquals("ws 6 67", phone.next("ws"));

        // While the keyboard shows, the next touch only hides it and is not sent, so the touch at
        // (50, 60) is the next ws message read.
        activity.findViewById(R.id.btnBoard).performClick();
        assertTrue(SoftKeyboardListener.isKeyboardShowing);
        touch(surface, MotionEvent.ACTION_DOWN, 10, 20);
        assertFalse(SoftKeyboardListener.isKeyboardShowing);
        touch(surface, MotionEvent.ACTION_DOWN, 50, 60);
        assertEquals("ws 2 50 60" + size, phone.next("ws"));
    }

    @Test
    public void panelDragsWithinTheScreenAndBoardTogglesKeyboardMode() throws Exception {
        linkUp();
        View panel = activity.findViewById(R.id.LLPopup);
        int w = panel.getWidth(), h = panel.getHeight();
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        // The drag starts on the decor view, 4 px inside the panel's left edge and halfway down,
        // because the window handles the drag here.
        touch(window, MotionEvent.ACTION_DOWN, at[0] + 4, at[1] + h / 2);
        // Clamped at the top left: left is 0 and bottom equals the panel height, so top is 0.
        touch(window, MotionEvent.ACTION_MOVE, -5000, -5000);
        assertEquals(0, panel.getLeft());
        assertEquals(h, panel.getBottom());
        touch(window, MotionEvent.ACTION_MOVE, 5000, 5000);
        touch(window, MotionEvent.ACTION_UP, 5000, 5000);
        panel.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Clamped at the bottom right: left is screen width minus panel width, and bottom sits 50
        // px above the screen height, for example 1870 on a 1920 px screen.
        assertEquals(metrics.widthPixels - w, panel.getLeft());
        assertEquals(metrics.heightPixels - 50, panel.getBottom());

        // btnBoard switches the operator mode between keybord and normal, spelled as the enum
        // spells it.
        activity.findViewById(R.id.btnBoard).performClick();
        assertEquals(OperatorMode.keybord, ReflectionHelpers.getField(activity, "currentOperatorMode"));
        activity.findViewById(R.id.btnBoard).performClick();
        assertEquals(OperatorMode.normal, ReflectionHelpers.getField(activity, "currentOperatorMode"));
    }

    @Test
    public void popupListsRoms() throws Exception {
        // Two ROM entries on port 7777, stopped in finally.
        RomServer roms = new RomServer(7777, "S8:1.0", "S9:2.1");
        try {
            linkUp();
            // The rent package's VideoDialogFragment lists ROMs for this player too, and row 0
            // must show the first entry.
            new VideoDialogFragment(activity, null).updateRom();
            ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_content);
            idleUntil(() -> list.getAdapter().getCount() == 2);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("S8", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            assertEquals("1.0", ((TextView) row.findViewById(R.id.tv_ver)).getText().toString());
        } finally {
            roms.stop();
        }
    }

    @Test
    public void popupRebootsAndSendsVolume() throws Exception {
        linkUp();
        activity.findViewById(R.id.btnDlg).performClick();
        // In this player btnDlg opens a PopupWindow rather than a dialog, taken from the shadow
        // application.
        PopupWindow popup = app.getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.LLVolumeUp).performClick();
        assertEquals("ws 6 24", phone.next("ws"));
        shadowOf(Looper.getMainLooper()).idle();
        popup.getContentView().findViewById(R.id.LLReboot).performClick();
        // Reboot raises a confirmation alert; accepting it sends the task request and shows the
        // "operation succeeded" toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals("task /action?do=reboot&token=tok&type=0", phone.next("task"));
    }

    @Test
    public void exitUnbindsAndReturnsResult() throws Exception {
        linkUp();
        // Captured first, so its sink can be checked after exit releases it.
        RemoteStream stream = stream();
        activity.findViewById(R.id.btnExit).performClick();
        assertTrue(activity.isFinishing());
        // Exit returns "end video" as the result extra, unbinds the one connection and stops
        // RtcSocketService.
        assertEquals("end video", shadowOf(activity).getResultIntent().getStringExtra("result"));
        assertEquals(1, app.getUnboundServiceConnections().size());
        assertEquals(RtcSocketService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertNull(stream.getSink());
    }
}
