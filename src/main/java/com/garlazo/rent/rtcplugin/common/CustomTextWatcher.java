package com.garlazo.rent.rtcplugin.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.sollavan.lrykplayer.LrykPlayer;

/**
 * Sends what is typed to the phone and empties the field, so a delete on the empty field reaches
 * the activity's unhandled-key listener.
 */
public class CustomTextWatcher implements TextWatcher {
    private final EditText editText;

    public CustomTextWatcher(EditText editText, Context context) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            LrykPlayer.sendText(s.toString());
            editText.setText("");
        }
    }
}
