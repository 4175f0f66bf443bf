package com.garlazo.rent.rtcplugin;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garlazo.rent.R;

public class OperationDialog_ViewBinding implements Unbinder {
    private OperationDialog target;

    private View view7f09001a;
    private View view7f09001b;
    private View view7f090017;
    private View view7f09001e;
    private View view7f09001d;

    private View view7f090015;

    public OperationDialog_ViewBinding(OperationDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    public OperationDialog_ViewBinding(final OperationDialog target, View source) {
        this.target = target;

        View view;

        view = Utils.findRequiredView(source, R.id.LLReboot, "method 'onViewClicked_reboot'");
        view7f09001a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked_reboot();
            }
        });
        view = Utils.findRequiredView(source, R.id.LLReset, "method 'onViewClicked_reset'");
        view7f09001b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked_reset();
            }
        });

        view = Utils.findRequiredView(source, R.id.LLBack, "method 'onViewClicked_back'");
        view7f090015 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked_back();
            }
        });
        view = Utils.findRequiredView(source, R.id.LLHome, "method 'onViewClicked_home'");
        view7f090017 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked_home();
            }
        });

        view = Utils.findRequiredView(source, R.id.LLVolumeUp, "method 'onViewClicked_volumeup'");
        view7f09001e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked_volumeup();
            }
        });
        view = Utils.findRequiredView(source, R.id.LLVolumeDown, "method 'onViewClicked_volumedown'");
        view7f09001d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked_volumedown();
            }
        });
        view = Utils.findRequiredView(source, R.id.LLMenu, "method 'onViewClicked_menu'");
        view7f090018 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked_menu();
            }
        });
    }

    private View view7f090018;

    @Override
    public void unbind() {
        OperationDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        view7f09001a.setOnClickListener(null);
        view7f09001a = null;
        view7f09001b.setOnClickListener(null);
        view7f09001b = null;
        view7f090015.setOnClickListener(null);
        view7f090015 = null;
        view7f090017.setOnClickListener(null);
        view7f090017 = null;
        view7f09001e.setOnClickListener(null);
        view7f09001e = null;
        view7f09001d.setOnClickListener(null);
        view7f09001d = null;
        view7f090018.setOnClickListener(null);
        view7f090018 = null;
    }
}
