/*
 * Manual run under Robolectric of the whole net-disk path. It starts a local server, logs in with
 * the user and password properties, opens the upload screen on the comma-separated files property,
 * clicks upload, then prints each row and what the server stored. It then prints one size string
 * and the files plus the current directory under three comparators. Results are printed, not
 * asserted.
 */
package com.garlazo.netdisk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlazo.netdisk.Task.LoginTask;
import com.garlazo.netdisk.util.FileUtil;
import com.garlazo.netdisk.util.SortByFolderAndName;
import com.garlazo.netdisk.util.SortByFolderAndSize;
import com.garlazo.netdisk.util.SortByFolderAndTime;
import com.garlazo.rent.R;
import com.garlazo.rent.activity.UploadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import standin.NetdiskServer;

/**
 * Start of the net-disk jobs: mvn -q test -Dtest=NetdiskStart -Dfiles=PATH,PATH [-Duser=alice -Dpassword=secret]
 */
@RunWith(RobolectricTestRunner.class)
public class NetdiskStart {
    @Test
    public void start() throws Exception {
        NetdiskServer server = new NetdiskServer(8000, "alice", "secret");
        // The boxed Boolean stays null until the login callback fires, which is how the loop below
        // knows the answer has arrived. It is an array so that the lambda can set it.
        Boolean[] ok = new Boolean[1];
        LoginTask login = new LoginTask(System.getProperty("user", "alice"), System.getProperty("password", "secret"));
        login.setLoginCallBack(b -> ok[0] = b);
        login.execute();
        while (ok[0] == null) idle(100);
        System.out.println("login: " + ok[0]);

        ArrayList<String> paths = new ArrayList<>(Arrays.asList(System.getProperty("files", "pom.xml").split(",")));
        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class,
                new Intent().putStringArrayListExtra("files", paths)).setup().get();
        activity.findViewById(R.id.upload_begin).performClick();
        RecyclerView list = activity.findViewById(R.id.upload_recyclerView);
        int waited = 0;
        // Always waits once, then keeps going while a row is in progress, up to 100 passes of 100
        // ms. The counter reaches 10000 on the hundredth pass.
        do idle(100); while (uploading(list) && (waited += 100) < 10000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            android.view.View row = list.findViewHolderForAdapterPosition(i).itemView;
            System.out.println("row: " + text(row, R.id.upload_item_name) + " | " + text(row, R.id.upload_item_size)
                    + " | " + text(row, R.id.upload_item_state));
        }
        server.stored.forEach((name, bytes) -> System.out.println("server holds: " + name + " " + bytes.length + " bytes"));
        server.stop();

        List<File> files = new ArrayList<>();
        for (String p : paths) files.add(new File(p));
        // The current directory is added so the comparators have a folder to place among the
        // files.
        files.add(new File("."));
        System.out.println("FileUtil.getFileSizeString(1536) = " + FileUtil.getFileSizeString(1536L));
        for (Comparator<File> c : List.of(new SortByFolderAndName(true, true), new SortByFolderAndSize(false, false),
                new SortByFolderAndTime(true, true))) {
            files.sort(c);
            System.out.println(c.getClass().getSimpleName() + ": " + files);
        }
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean uploading(RecyclerView list) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A row that is not yet bound counts as in progress, so waiting continues until every
            // row is drawn and has left the in-progress state.
            if (holder == null || text(holder.itemView, R.id.upload_item_state).equals("上传中")) return true;
        }
        return false;
    }

    private static void idle(long ms) throws InterruptedException {
        // Sleeps in real time so OkGo's network threads can progress, and advances the main looper
        // by the same step so posted UI updates run.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
