/*
 * Starts the local cloud server and builds whatever activity the manifest launches. It writes the
 * visible text of that activity's view tree to standard output, then draws the whole window into a
 * PNG. The server is stopped in a finally block, so a failure while building, printing or saving
 * the picture still shuts it down. print walks the views depth first, in child order, so the
 * output follows the layout's order.
 */
package com.ixvirex.chuanyin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.CloudServer;

/**
 * The app's start, not a test: does the host's part (Android's) under Robolectric, with the
 * cloud server stand-in running. It builds the manifest's launcher activity, prints what the
 * screen shows and saves a picture of it to target/start.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CloudServer server = new CloudServer();
        server.start();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The class comes from the intent's component name rather than a compile-time
            // reference, so a change of launcher in the manifest changes what is shown here.
            // setup() runs the activity through create, start, resume and visible.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getName());
            print(root);
            // Exact measure specs force a 480 by 800 layout whatever display size the environment
            // emulates, so the tree fills the bitmap created below at the same size.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws if the
            // target directory does not exist.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/start.png");
        } finally {
            server.stop();
        }
    }

    /**
     * A view that is not VISIBLE returns before its children are reached, so a hidden parent hides
     * its whole subtree. EditText is tested before TextView because it is a subclass. A field
     * prints its text and hint even when both are empty. Any other TextView prints only when its
     * text is non-empty, tagged [button] when it is clickable.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("  [field] " + ((EditText) view).getText() + " (" + ((EditText) view).getHint() + ")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + (view.isClickable() ? "[button] " : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
