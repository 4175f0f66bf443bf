package com.garlazo.rentold.rtcplugin.common;

/**
 * What the player's input goes to: the remote screen (normal) or the soft keyboard.
 */
public enum OperatorMode {
    normal,
    keybord
}
