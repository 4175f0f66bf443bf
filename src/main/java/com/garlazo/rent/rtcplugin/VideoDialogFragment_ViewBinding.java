package com.garlazo.rent.rtcplugin;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garlazo.rent.R;

public class VideoDialogFragment_ViewBinding implements Unbinder {
  private VideoDialogFragment target;

  private View view2131296282;

  private View view2131296283;

  private View view2131296277;

  private View view2131296279;

  private View view2131296286;

  private View view2131296285;

  private View view2131296280;

  public VideoDialogFragment_ViewBinding(final VideoDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.LLReboot, "method 'onViewClicked_reboot'");
    view2131296282 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked_reboot();
      }
    });
    view = Utils.findRequiredView(source, R.id.LLReset, "method 'onViewClicked_reset'");
    view2131296283 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked_reset();
      }
    });
    view = Utils.findRequiredView(source, R.id.LLBack, "method 'onViewClicked_back'");
    view2131296277 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked_back();
      }
    });
    view = Utils.findRequiredView(source, R.id.LLHome, "method 'onViewClicked_home'");
    view2131296279 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked_home();
      }
    });
    view = Utils.findRequiredView(source, R.id.LLVolumeUp, "method 'onViewClicked_volumeup'");
    view2131296286 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked_volumeup();
      }
    });
    view = Utils.findRequiredView(source, R.id.LLVolumeDown, "method 'onViewClicked_volumedown'");
    view2131296285 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked_volumedown();
      }
    });
    view = Utils.findRequiredView(source, R.id.LLMenu, "method 'onViewClicked_menu'");
    view2131296280 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked_menu();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296282.setOnClickListener(null);
    view2131296282 = null;
    view2131296283.setOnClickListener(null);
    view2131296283 = null;
    view2131296277.setOnClickListener(null);
    view2131296277 = null;
    view2131296279.setOnClickListener(null);
    view2131296279 = null;
    view2131296286.setOnClickListener(null);
    view2131296286 = null;
    view2131296285.setOnClickListener(null);
    view2131296285 = null;
    view2131296280.setOnClickListener(null);
    view2131296280 = null;
  }
}
