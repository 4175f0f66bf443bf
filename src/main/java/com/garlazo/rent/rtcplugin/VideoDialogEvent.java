/*
 * Callback contract for a dialog's show, close and button-click-by-id events.
 */
package com.garlazo.rent.rtcplugin;

public interface VideoDialogEvent {

    //显示事件
    void onShow();

    //关闭事件
    void onClose();

    //按钮事件
    void onButtonClick(int id);

}
