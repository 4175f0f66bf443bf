package com.garlazo.rentold.rtcplugin.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.garlazo.rentold.rtcplugin.VideoActivity;

/**
 * Sends what is typed to the phone over the activity's link and empties the field, so a delete on
 * the empty field reaches the activity's unhandled-key listener.
 */
public class CustomTextWatcher implements TextWatcher {
    private final EditText editText;
    private final VideoActivity activity;

    public CustomTextWatcher(EditText editText, VideoActivity activity) {
        this.editText = editText;
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0 && activity.rtcSocketService != null) {
            activity.rtcSocketService.rtcSocketdBinder.cws.sendText(s.toString());
            editText.setText("");
        }
    }
}
