package com.garlazo.rent.activity;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garlazo.rent.R;

public class UploadActivity_ViewBinding implements Unbinder {
    private UploadActivity target;

    private View view7f090266;
    private View view7f090265;
    private View view7f090268;

    public UploadActivity_ViewBinding(UploadActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public UploadActivity_ViewBinding(final UploadActivity target, View source) {
        this.target = target;

        View view;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.upload_recyclerView, "field 'recyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.upload_deleteAll, "field 'delete' and method 'upload_deleteAll'");
        target.delete = Utils.castView(view, R.id.upload_deleteAll, "field 'delete'", Button.class);
        view7f090266 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.upload_deleteAll(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.upload_begin, "field 'upload' and method 'upload_begin'");
        target.upload = Utils.castView(view, R.id.upload_begin, "field 'upload'", Button.class);
        view7f090265 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.upload_begin(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.upload_stop, "method 'upload_stopAll'");
        view7f090268 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.upload_stopAll(p0);
            }
        });
    }

    @Override
    public void unbind() {
        UploadActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.delete = null;
        target.upload = null;

        view7f090266.setOnClickListener(null);
        view7f090266 = null;
        view7f090265.setOnClickListener(null);
        view7f090265 = null;
        view7f090268.setOnClickListener(null);
        view7f090268 = null;
    }
}
