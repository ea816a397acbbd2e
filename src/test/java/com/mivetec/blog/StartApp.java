/*
 * Finds the launcher class at run time from the package manager's launch intent, so the run
 * follows whatever the manifest names. The activity goes through setup, is laid out at 480 by 800
 * and is polled until some visible text appears. Then it is drawn into a bitmap and its texts are
 * printed.
 */
package com.mivetec.blog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here (README): runs the stand-in server, launches the activity that the manifest
 * names as the launcher under Robolectric, writes what it shows and a PNG of its screen to
 * target/start-screen.png. Not a test: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent itself is passed to the activity, so the activity sees the same action
        // and categories as a real launch.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName() + ", backend: " + server.baseUrl());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Layout runs again on each poll because list rows bind only during layout, so text from a
        // loaded list shows up only after one.
        waitFor("the first screen", () -> {
            layout(activity);
            return shows(activity.getWindow().getDecorView()).length() > 0;
        });
        layout(activity);
        View root = activity.getWindow().getDecorView();
        // The size comes from the 480 by 800 layout above; without it, width and height would be
        // zero and createBitmap would throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " shows:" + shows(root));
        System.out.println("screen written to " + png.getAbsolutePath());
    }

    /**
     * Collects visible, non-empty texts depth first. For example, a visible "Home" view followed
     * by a visible "Feed" view gives " [Home] [Feed]", while hidden views add nothing.
     */
    private static String shows(View view) {
        StringBuilder text = new StringBuilder();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
