package com.mivetec.blog.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.mivetec.blog.ui.MenuActivity;

public class Utils {

    /**
     * Glide may not start a load for an activity that is finishing or destroyed: false then. Any
     * other context is valid.
     */
    public static boolean isValidContextForGlide(final Context context) {
        if (context == null) {
            return false;
        }
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof Activity) {
            final Activity activity = (Activity) c;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        return true;
    }

    /**
     * A screen opened from outside the app (a link or a notification, "from_app" false) leads Back
     * to the home, which it opens in its own place: true then, and the caller does nothing more.
     */
    public static boolean backToHome(Activity activity) {
        if (activity.getIntent().getBooleanExtra("from_app", true)) {
            return false;
        }
        activity.startActivity(new Intent(activity, MenuActivity.class));
        activity.finish();
        return true;
    }

    public static void showSnackBar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }
}
