package com.mivetec.blog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivetec.blog.util.AppController;
import com.mivetec.blog.util.VolleyHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import stubserver.BlogServer;

/** Each test gets a fresh stand-in server, with api.base pointing the app at it. */
public abstract class AppTestBase {
    protected BlogServer server;

    @Before
    public void startServer() throws Exception {
        server = BlogServer.start(0);
        System.setProperty("api.base", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("api.base");
    }

    /** Runs the main looper (where replies arrive) until the condition holds, for at most 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Signs in through the app's sign-up call as the seeded user with that social id. */
    protected static void signIn(String socialId) throws Exception {
        send("https://api.app-backend.example/auth/sign-up", new JSONObject().put("social_id", socialId), true);
    }

    /** Sends the call through the app's VolleyHelper, as a sign-in or with the session, and waits for its answer. */
    protected static void send(String url, JSONObject params, boolean login) {
        final boolean[] done = {false};
        VolleyHelper.VolleyCallback callback = new VolleyHelper.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                done[0] = true;
            }

            @Override
            public void onError(String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        };
        VolleyHelper vh = new VolleyHelper(AppController.getInstance(), false);
        if (login) {
            vh.CallApiPostLogin(url, params, callback);
        } else {
            vh.CallApiPost(url, params, callback);
        }
        waitFor(url, () -> done[0]);
    }

    protected static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Lays the activity's window out at phone size, so lists bind and scroll listeners run. */
    protected static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The shown view whose text is that text, or null. */
    protected static View findText(View view, String text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What a pull on the SwipeRefreshLayout does: its listener runs. */
    protected static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
