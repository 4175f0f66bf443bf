/*
 * Drives the rent package's VideoActivity under Robolectric against a Phone on local port 9101 and
 * checks what reaches it: the stream login, typed text, keys, touches, reboot and wipe requests,
 * rotation notices and the operation panel's behaviour. Each test starts with connect() or open(),
 * which build the activity with domain, port and token extras. Helpers then feed taps and touches
 * into views and idle the main looper so posted work runs. The Phone's messages are read in order
 * with next(word), and tearDown finishes the activity and stops whichever Phone the field holds at
 * the end.
 */
package com.garlazo.rent.rtcplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlazo.rent.R;
import com.garlazo.rentold.rtcplugin.common.SoftKeyboardListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Phone;
import standin.RomServer;

@RunWith(RobolectricTestRunner.class)
public class RentPlayerTest {
    /**
     * A test that needs a listener on another port replaces this, and tearDown stops whatever
     * instance is here at the end.
     */
    private Phone phone;
    private VideoActivity activity;

    @Before
    public void setUp() throws Exception {
        phone = new Phone("9101", "tok", null);
    }

    @After
    public void tearDown() throws Exception {
        // Finish is skipped when the activity is already finishing, as after the exit or close
        // buttons.
        if (activity != null && !activity.isFinishing()) activity.finish();
        if (phone != null) phone.stop();
    }

    private VideoActivity open(String port) {
        Intent intent = new Intent().putExtra("domain", "127.0.0.1").putExtra("port", port).putExtra("token", "tok");
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and are laid out before the test touches them.
        return activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    private VideoActivity connect() throws Exception {
        open("9101");
        // The first stream message must be the login, carrying the token from the intent.
        assertEquals("stream LOGIN 123456 tok", phone.next("stream"));
        // The success toast marks the end of the connect, and later checks rely on a live
        // connection.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    /**
     * Polls up to 100 times with a real 50 ms sleep each, about 5 s at most, so work on other
     * threads can post to the main looper before it is idled. It returns quietly when the
     * condition never holds, so callers assert again afterwards.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void touch(View v, int action, int x, int y) {
        // Down time and event time are both now, and meta state is 0; idling afterwards runs
        // anything the touch handler posted.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(View v) {
        // A click here is a down and an up at (5, 5) sent through dispatchTouchEvent, so the
        // view's own touch handling runs rather than performClick.
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
    }

    private Dialog openDialog() {
        click(activity.findViewById(R.id.btnDlg));
        // This is the latest dialog shown, which is the one btnDlg just opened.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Taps an item, accepts the confirmation alert it raises, then waits for the given toast. When
     * the expected text equals the previous toast, callers must reset first, or the wait ends at
     * once.
     */
    private void confirm(Dialog dialog, int id, String toast) throws Exception {
        dialog.findViewById(id).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectsAndShowsToast() throws Exception {
        connect();
        // The toast reads "connected, long-press the top-left corner to hide the operation panel".
        assertEquals("连接成功，长按左上角隐藏操作面板", ShadowToast.getTextOfLatestToast());
        // Reset so the wait below only sees a toast from the second start.
        ShadowToast.reset();
        // A second start against port 9106 must also end in the success toast, and after 5 s of
        // looper time no alert may have appeared.
        activity.mVideoView.start("127.0.0.1", 9106, "123456", "tok", 5000);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("连接成功，长按左上角隐藏操作面板", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noPhoneShowsFailureAndReconnects() throws Exception {
        // Nothing listens on 9201, so the attempt fails, and 5 s of looper time brings up the
        // "connection failed" alert.
        open("9201");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("连接失败", shadowOf(dialog).getMessage());
        // The Phone moves to 9201 before the positive button retries, so the retry must now log
        // in; the field keeps the new instance so tearDown stops it.
        phone.stop();
        phone = new Phone("9201", "tok", null);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stream LOGIN 123456 tok", phone.next("stream"));
    }

    @Test
    public void closeOnFailureFinishes() {
        open("9201");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The failure alert's negative button closes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void typedTextAndDeleteReachThePhone() throws Exception {
        connect();
        EditText editText = activity.findViewById(R.id.editText);
        // Setting text sends it as one TEXT message and then empties the field, so the next input
        // starts from nothing.
        editText.setText("hi");
        assertEquals("stream TEXT hi", phone.next("stream"));
        assertEquals("", editText.getText().toString());
        // dispatchUnhandledKeyEvent is a hidden decor-view method reached by reflection, so DEL
        // goes through the activity's unhandled-key path; 67 is KeyEvent.KEYCODE_DEL.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView(), "dispatchUnhandledKeyEvent",
                ReflectionHelpers.ClassParameter.from(KeyEvent.class, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
        assertEquals("stream KEY 67", phone.next("stream"));
    }

    @Test
    public void touchOnPlayerReachesThePhone() throws Exception {
        connect();
        View player = activity.findViewById(R.id.playerview);
        // Each message holds an action number, the raw coordinates and the player's size. Down
        // goes out as 2, move as 4 and up as 3, for example "stream TOUCH 4 30 40" plus width and
        // height.
        touch(player, MotionEvent.ACTION_DOWN, 10, 20);
        touch(player, MotionEvent.ACTION_MOVE, 30, 40);
        touch(player, MotionEvent.ACTION_UP, 30, 40);
        String size = " " + player.getWidth() + " " + player.getHeight();
        assertEquals("stream TOUCH 2 10 20" + size, phone.next("stream"));
        assertEquals("stream TOUCH 4 30 40" + size, phone.next("stream"));
        assertEquals("stream TOUCH 3 30 40" + size, phone.next("stream"));
    }

    @Test
    public void operationDialogKeysReachThePhone() throws Exception {
        connect();
        Dialog dialog = openDialog();
        // The top buttons and the LL items must send the same Android key codes: back 4, home 3,
        // menu 82, volume up 24 and volume down 25.
        int[] ids = {R.id.btnBack, R.id.btnHome, R.id.btnMenu, R.id.LLBack, R.id.LLHome, R.id.LLMenu, R.id.LLVolumeUp, R.id.LLVolumeDown};
        int[] keys = {4, 3, 82, 4, 3, 82, 24, 25};
        for (int i = 0; i < ids.length; i++) {
            dialog.findViewById(ids[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("stream KEY " + keys[i], phone.next("stream"));
        }
    }

    @Test
    public void rebootAndResetReachTheTaskPort() throws Exception {
        connect();
        Dialog dialog = openDialog();
        // Reboot and reset go to the task side as action requests carrying the token, with
        // do=reboot and do=wipe.
        confirm(dialog, R.id.LLReboot, "操作成功");
        assertEquals("task /action?do=reboot&token=tok&type=0", phone.next("task"));
        // Needed because the second confirm expects the same toast text as the first.
        ShadowToast.reset();
        confirm(dialog, R.id.LLReset, "操作成功");
        assertEquals("task /action?do=wipe&token=tok&type=0", phone.next("task"));
        // With the Phone stopped, the request fails and the "operation failed" toast must appear.
        phone.stop();
        confirm(dialog, R.id.LLReboot, "操作失败");
    }

    @Test
    public void rotateNoticeSetsOrientation() throws Exception {
        connect();
        // In this player, a notice of 1 asks for landscape and 0 asks for portrait.
        phone.rotate(1);
        idleUntil(() -> activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        phone.rotate(0);
        idleUntil(() -> activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void panelDragsWithinTheScreenAndHidesOnCornerLongPress() throws Exception {
        connect();
        View panel = activity.findViewById(R.id.LLPopup);
        int w = panel.getWidth(), h = panel.getHeight();
        touch(panel, MotionEvent.ACTION_DOWN, 100, 100);
        // Dragging far past the top left must clamp the panel to (0, 0) without changing its
        // width.
        touch(panel, MotionEvent.ACTION_MOVE, -5000, -5000);
        assertEquals(0, panel.getLeft());
        assertEquals(0, panel.getTop());
        assertEquals(w, panel.getRight());
        // Dragging far past the bottom right clamps the right edge to the real screen width and
        // the top to screen height minus 10 minus the panel height. For example, a 200 px panel on
        // a 1920 px screen ends with its top at 1710.
        touch(panel, MotionEvent.ACTION_MOVE, 5000, 5000);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        assertEquals(metrics.widthPixels, panel.getRight());
        assertEquals(metrics.heightPixels - 10 - h, panel.getTop());
        touch(panel, MotionEvent.ACTION_UP, 5000, 5000);
        // A fresh layout pass must not move the panel back, so the dragged position has to survive
        // layout.
        panel.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(metrics.widthPixels, panel.getRight());
        assertEquals(metrics.heightPixels - 10 - h, panel.getTop());

        // btnBoard toggles the soft keyboard: one click shows it, the next hides it.
        click(activity.findViewById(R.id.btnBoard));
        assertTrue(SoftKeyboardListener.isKeyboardShowing);
        click(activity.findViewById(R.id.btnBoard));
        assertTrue(!SoftKeyboardListener.isKeyboardShowing);

        View player = activity.findViewById(R.id.playerview);
        // A press held for 1 s of looper time in the player's top-left corner is the long press
        // that hides the panel.
        touch(player, MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void updateRomListsTheRoms() throws Exception {
        // Serves two ROM entries given as name:version pairs on port 7777; the finally block stops
        // it even when an assertion fails.
        RomServer roms = new RomServer(7777, "S8:1.0", "S9:2.1");
        try {
            connect();
            // updateRom shows its own dialog, whose list fills from the server's answer.
            new OperationDialog(activity, null).updateRom();
            ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_content);
            // The adapter fills only after the answer arrives, so both rows are awaited before the
            // second one is read.
            idleUntil(() -> list.getAdapter().getCount() == 2);
            ListAdapter adapter = list.getAdapter();
            View row = adapter.getView(1, null, list);
            assertEquals(2, adapter.getCount());
            assertEquals("S9", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            assertEquals("2.1", ((TextView) row.findViewById(R.id.tv_ver)).getText().toString());
        } finally {
            roms.stop();
        }
    }

    @Test
    public void exitReleasesThePlayer() throws Exception {
        connect();
        // Exit must finish the activity and close the stream, which the Phone records as "stream
        // closed".
        openDialog().findViewById(R.id.btnExit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("stream closed", phone.next("stream closed"));
    }
}
