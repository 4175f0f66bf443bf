/*
 * Shows one row per path in the "files" extra and uploads every listed file on request, with a
 * status text per row. The files and states lists run in parallel, index for index, and the
 * adapter reads both. Each status change goes through setState, which moves to the UI thread and
 * finds the row by its file. All uploads share one tag, so stop and delete cancel them together.
 */
package com.garlazo.rent.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.garlazo.netdisk.callbck.JsonCallback;
import com.garlazo.netdisk.net.OkUtil;
import com.garlazo.netdisk.util.FileUtil;
import com.garlazo.netdisk.util.RequestPermission;
import com.garlazo.rent.R;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files named by the "files" extra and uploads them to the net disk.
 */
public class UploadActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    Button delete;
    Button upload;

    /**
     * files and states must keep the same length with matching indexes, because onBindViewHolder
     * reads both at the same position.
     */
    private final List<File> files = new ArrayList<>();
    private final List<String> states = new ArrayList<>();
    /**
     * One tag is shared by every upload request, so a single cancel covers them all.
     */
    private final Object uploadTag = new Object();
    private final RecyclerView.Adapter<RowHolder> adapter = new RecyclerView.Adapter<RowHolder>() {
        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.upload_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            File file = files.get(position);
            holder.name.setText(file.getName());
            holder.size.setText(FileUtil.getFileSizeString(file.length()));
            holder.state.setText(states.get(position));
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        ButterKnife.bind(this);
        RequestPermission.requestPermission(this);

        // A missing extra leaves both lists empty. Each path gets a blank state so that states
        // stays the same size as files.
        ArrayList<String> paths = getIntent().getStringArrayListExtra("files");
        if (paths != null) {
            for (String path : paths) {
                files.add(new File(path));
                states.add("");
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Starts one request per file at once, so callbacks may arrive in any order and each one
     * updates only its own row. A second click uploads every file again, including those already
     * done.
     */
    public void upload_begin(View view) {
        for (int i = 0; i < files.size(); i++) {
            final File file = files.get(i);
            setState(file, "上传中");
            OkUtil.postFile(uploadTag, file, new JsonCallback<JSONObject>() {
                @Override
                public void onSuccess(Response<JSONObject> response) {
                    // Only a reply whose JSON code is 200 counts as done. Any other code, or a
                    // missing one (optInt gives 0), shows failure.
                    setState(file, response.body().optInt("code") == 200 ? "完成" : "失败");
                }

                @Override
                public void onError(Response<JSONObject> response) {
                    setState(file, "失败");
                }
            });
        }
    }

    public void upload_stopAll(View view) {
        OkUtil.cancel(uploadTag);
    }

    public void upload_deleteAll(View view) {
        // After the lists are cleared, setState finds no row for late callbacks, so they change
        // nothing.
        OkUtil.cancel(uploadTag);
        files.clear();
        states.clear();
        adapter.notifyDataSetChanged();
    }

    private void setState(final File file, final String state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The row is looked up by file rather than by a captured index, so a cleared list
                // gets no stale update. indexOf uses File.equals, so two equal paths both map to
                // the first row.
                int position = files.indexOf(file);
                if (position >= 0) {
                    states.set(position, state);
                    adapter.notifyItemChanged(position);
                }
            }
        });
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView size;
        final TextView state;

        RowHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.upload_item_name);
            size = itemView.findViewById(R.id.upload_item_size);
            state = itemView.findViewById(R.id.upload_item_state);
        }
    }
}
