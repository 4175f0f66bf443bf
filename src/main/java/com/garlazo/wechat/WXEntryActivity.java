package com.garlazo.wechat;

/**
 * All of its behavior is inherited from WXPayEntryActivity.
 */
public class WXEntryActivity extends WXPayEntryActivity {
}
