/*
 * Robolectric tests for login, upload, size text, sorting and permission requests, run against a
 * local server on port 8000 that accepts alice with password secret. Network work runs on real
 * threads, so helpers sleep and drain the main looper until a condition holds, then read results
 * from the upload screen's rows. Token and userId are static in OkUtil, so tests set or clear them
 * themselves.
 */
package com.garlazo.netdisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlazo.netdisk.Task.LoginTask;
import com.garlazo.netdisk.net.OkUtil;
import com.garlazo.netdisk.util.FileUtil;
import com.garlazo.netdisk.util.RequestPermission;
import com.garlazo.netdisk.util.SortByFolderAndName;
import com.garlazo.netdisk.util.SortByFolderAndSize;
import com.garlazo.netdisk.util.SortByFolderAndTime;
import com.garlazo.rent.R;
import com.garlazo.rent.activity.UploadActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.NetdiskServer;

@RunWith(RobolectricTestRunner.class)
public class NetdiskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private NetdiskServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server that is stopped afterwards, so files stored in one test
        // never reach another.
        server = new NetdiskServer(8000, "alice", "secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, running posted main-thread work on each
     * pass. It returns quietly on timeout, so callers assert afterwards.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Boolean login(String user, String password) throws Exception {
        // Stays null until the callback runs, so a timeout returns null and fails the equality
        // checks.
        Boolean[] result = new Boolean[1];
        LoginTask task = new LoginTask(user, password);
        task.setLoginCallBack(b -> result[0] = b);
        task.execute();
        idleUntil(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void loginKeepsTokenAndUserId() throws Exception {
        // Cleared first because userId is static and may still hold a value from an earlier test.
        OkUtil.userId = null;
        assertEquals(false, login("alice", "wrong"));
        assertNull(OkUtil.userId);
        assertEquals(true, login("alice", "secret"));
        assertEquals("1", OkUtil.userId);
    }

    @Test
    public void loginWaitsForASlowReply() throws Exception {
        // The regular server is stopped to free port 8000 for a handler that answers only after
        // 2.5 s.
        server.stop();
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        slow.createContext("/user/login", ex -> {
            byte[] body = "{\"code\":200,\"data\":{\"token\":\"t\",\"uer_id\":\"7\"}}".getBytes();
            try {
                // This delay is half of idleUntil's limit, so login must wait for the reply rather
                // than give up early.
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                return;
            }
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        slow.start();
        try {
            assertEquals(true, login("alice", "secret"));
            assertEquals("7", OkUtil.userId);
        } finally {
            // Stopped in finally so the port is free for later tests even when an assertion fails.
            slow.stop(0);
        }
    }

    private File file(String name, String content) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), content.getBytes());
        return f;
    }

    private UploadActivity openUpload(File... files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) paths.add(f.getPath());
        return Robolectric.buildActivity(UploadActivity.class, new Intent().putStringArrayListExtra("files", paths)).setup().get();
    }

    private String row(UploadActivity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.upload_recyclerView);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void uploadSendsEachFileWithTheToken() throws Exception {
        login("alice", "secret");
        // Two sizes are chosen to show two units: 5 bytes and 1536 bytes.
        UploadActivity activity = openUpload(file("a.txt", "alpha"), file("b.bin", "x".repeat(1536)));
        // onCreate is expected to request permission with code 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("a.txt", row(activity, 0, R.id.upload_item_name));
        assertEquals("5.0B", row(activity, 0, R.id.upload_item_size));
        // 1536 / 1024 = 1.5, hence 1.5KB, while 5 bytes stays in bytes as 5.0B.
        assertEquals("1.5KB", row(activity, 1, R.id.upload_item_size));

        activity.findViewById(R.id.upload_begin).performClick();
        // Both rows are checked because the two uploads can finish in either order.
        idleUntil(() -> "完成".equals(row(activity, 1, R.id.upload_item_state)) && "完成".equals(row(activity, 0, R.id.upload_item_state)));
        assertEquals("完成", row(activity, 0, R.id.upload_item_state));
        assertArrayEquals("alpha".getBytes(), server.stored.get("a.txt"));
        assertEquals(1536, server.stored.get("b.bin").length);

        // Drains pending UI work so that late state updates land before the list is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.upload_deleteAll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.upload_recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void uploadWithoutTokenOrStoppedFails() throws Exception {
        // With no token the upload is expected to end in failure.
        OkUtil.setToken(null);
        UploadActivity activity = openUpload(file("a.txt", "alpha"));
        activity.findViewById(R.id.upload_begin).performClick();
        idleUntil(() -> "失败".equals(row(activity, 0, R.id.upload_item_state)));
        assertEquals("失败", row(activity, 0, R.id.upload_item_state));

        login("alice", "secret");
        // Grows a.txt to 64 MB (64 << 20 bytes) so the upload is still running when stop is
        // clicked.
        new java.io.RandomAccessFile(new File(tmp.getRoot(), "a.txt"), "rw").setLength(64 << 20);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.upload_begin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Stop cancels by tag. The cancelled request then reports an error, the row shows failure,
        // and the server must hold nothing.
        activity.findViewById(R.id.upload_stop).performClick();
        idleUntil(() -> "失败".equals(row(activity, 0, R.id.upload_item_state)));
        assertEquals("失败", row(activity, 0, R.id.upload_item_state));
        assertNull(server.stored.get("a.txt"));
    }

    @Test
    public void sizeTextUnits() {
        // 1023 stays in bytes, and each step of 1024 moves up one unit. GB is the largest unit, so
        // 2048 GB is not turned into TB.
        assertEquals("1023.0B", FileUtil.getFileSizeString(1023L));
        assertEquals("1.0KB", FileUtil.getFileSizeString(1024L));
        assertEquals("1.5MB", FileUtil.getFileSizeString(1536L * 1024));
        assertEquals("1.0GB", FileUtil.getFileSizeString(1024L * 1024 * 1024));
        assertEquals("2048.0GB", FileUtil.getFileSizeString(2048L * 1024 * 1024 * 1024));
    }

    private List<String> sort(Comparator<File> comparator, File... files) {
        List<File> list = new ArrayList<>(Arrays.asList(files));
        list.sort(comparator);
        List<String> names = new ArrayList<>();
        for (File f : list) names.add(f.getName());
        return names;
    }

    @Test
    public void comparatorsGroupFoldersAndOrder() throws Exception {
        // Sizes and times are chosen so that each comparator gives a distinct order: a.txt is
        // bigger but older than b.txt, and b_dir is newer than a_dir.
        File bDir = tmp.newFolder("b_dir"), aDir = tmp.newFolder("a_dir");
        File small = file("b.txt", "1234567890"), big = file("a.txt", "12345678901234567890");
        small.setLastModified(2000000);
        big.setLastModified(1000000);
        bDir.setLastModified(4000000);
        aDir.setLastModified(3000000);
        File[] all = {small, bDir, big, aDir};
        // Both flags true put folders first, and both false put files first. Name and size then
        // sort ascending for true and descending for false. Time sorts newest first for true and
        // oldest first for false.
        assertEquals(Arrays.asList("a_dir", "b_dir", "a.txt", "b.txt"), sort(new SortByFolderAndName(true, true), all));
        assertEquals(Arrays.asList("b.txt", "a.txt", "b_dir", "a_dir"), sort(new SortByFolderAndName(false, false), all));
        assertEquals(Arrays.asList("b_dir", "a_dir", "b.txt", "a.txt"), sort(new SortByFolderAndSize(true, true), all));
        assertEquals(Arrays.asList("a.txt", "b.txt", "b_dir", "a_dir"), sort(new SortByFolderAndSize(false, false), all));
        assertEquals(Arrays.asList("b_dir", "a_dir", "b.txt", "a.txt"), sort(new SortByFolderAndTime(true, true), all));
        assertEquals(Arrays.asList("a.txt", "b.txt", "a_dir", "b_dir"), sort(new SortByFolderAndTime(false, false), all));
    }

    @Test
    public void permissionRequestCodes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RequestPermission.requestPermission(activity);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The storage request uses a separate code, 9999, and also shows a toast saying that
        // permission is being requested.
        RequestPermission.requestStoragePermissions(activity);
        assertEquals(9999, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("正在请求权限", ShadowToast.getTextOfLatestToast());
    }
}
