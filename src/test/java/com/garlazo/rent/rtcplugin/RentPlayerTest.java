package com.garlazo.rent.rtcplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class RentPlayerTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone("9101", "tok", null);
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    static ActivityController<VideoActivity> open(String port) {
        Intent intent = new Intent().putExtra("domain", "127.0.0.1").putExtra("port", port).putExtra("token", "tok");
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void connectsAndShowsToast() throws Exception {
        ActivityController<VideoActivity> c = open("9101");
        assertEquals("stream LOGIN 123456 tok", phone.next("stream"));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("连接成功，长按左上角隐藏操作面板", ShadowToast.getTextOfLatestToast());
    }
}
