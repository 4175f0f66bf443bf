/*
 * Holds one shared string constant, TAG, as a public static field.
 */
package com.garlazo.netdisk.util;

public class Constants {
    public static final String TAG = "tag";
}
