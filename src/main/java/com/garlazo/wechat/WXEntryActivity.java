package com.garlazo.wechat;

/**
 * All of its behavior is inherited from EntryActivity.
 */
public class WXEntryActivity extends EntryActivity {
}
