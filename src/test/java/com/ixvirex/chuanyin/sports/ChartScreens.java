package com.ixvirex.chuanyin.sports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvirex.chuanyin.running.Tools;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/** What the four chart screens' tests share: the tab that opens them, frames, touches, sharing. */
public class ChartScreens {

    /** Hosts a tab as MainActivity's pager does, taps one of its icons and opens what it starts. */
    public static <T extends Activity> T openFromTab(Fragment tab, int icon, Class<T> screen) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        host.findViewById(icon).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        frames(activity);
        return activity;
    }

    /** Lets the charts' scrolling run for a while, drawing the window each frame as Android would. */
    public static void frames(Activity activity) {
        View window = activity.getWindow().getDecorView();
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    public static void touch(Activity activity, View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() - 1, 0));
        frames(activity);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a share button and checks the chooser got a JPEG of the screen below its 48 dp title. */
    public static void assertSharesScreen(Activity activity, View share) throws Exception {
        share.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap picture;
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            picture = BitmapFactory.decodeStream(in);
        }
        View screen = activity.findViewById(android.R.id.content);
        assertEquals(screen.getWidth(), picture.getWidth());
        assertEquals(screen.getHeight() - Tools.dip2px(activity, 48), picture.getHeight());
    }
}
