/*
 * Runs two list screens against a local HTTP server whose first reply holds one incomplete row
 * among complete ones. The checks show the two screens treat that row differently: the post list
 * discards the whole page, while the follower list drops only the bad entry and keeps the rest.
 * The answered counter tells each test when the reply has been served.
 */
package com.mivetec.blog.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.mivetec.blog.AppTestBase;
import com.mivetec.blog.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Replies with a malformed row, from a server that answers the first call with it and later ones (more pages) with nothing. */
@RunWith(RobolectricTestRunner.class)
public class MalformedRepliesTest extends AppTestBase {
    /**
     * Per-test server, stopped after each test.
     */
    private HttpServer fixed;
    /**
     * Count of requests served. It selects the first reply and is polled by the waits.
     */
    private int answered;

    private void answerFirstCallWith(String reply) throws Exception {
        // Port 0 lets the system pick a free port, read back below.
        fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixed.createContext("/", exchange -> {
            // Only the first request gets the given reply; later ones, such as requests for more
            // pages, get an object with no list in it.
            byte[] body = (answered == 0 ? reply : "{}").getBytes(StandardCharsets.UTF_8);
            // The body length is sent up front, so the reply has a fixed length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            answered++;
        });
        fixed.start();
        // Records this server's base URL, with the chosen port, in the api.base system property.
        System.setProperty("api.base", "http://127.0.0.1:" + fixed.getAddress().getPort());
    }

    @After
    public void stopFixed() {
        // Stops with no delay for open exchanges.
        fixed.stop(0);
    }

    @Test
    public void aMalformedPostDropsItsWholePage() throws Exception {
        // The good row has every field filled; the second row has only an id.
        String good = "{\"id\":\"1\",\"title\":\"t\",\"cover_image\":\"c\",\"unique_id\":\"u\",\"type\":\"blog_admin\",\"total_stars\":0,\"avg_stars\":null}";
        answerFirstCallWith("{\"blogs\":[" + good + ",{\"id\":\"2\"}]}");
        AdminBlogListActivity activity = Robolectric.buildActivity(AdminBlogListActivity.class,
                new Intent().putExtra(AdminBlogListActivity.CAT_ID, "1")).setup().get();
        waitFor("the reply", () -> answered >= 1);
        // An always-true condition gives one more pass for the reply to be applied before the list
        // is counted.
        waitFor("a pause", () -> true);
        assertEquals(0, count(activity.findViewById(R.id.rvBlog)));
    }

    @Test
    public void aMalformedFollowerIsSkippedAlone() throws Exception {
        answerFirstCallWith("{\"followers\":[{\"User\":{\"id\":\"2\",\"name\":\"Ben\",\"description\":null,\"profile_image\":\"p\"}},"
                + "{\"User\":{\"id\":\"3\"}},{\"User\":{\"id\":\"4\",\"name\":\"Dee\",\"description\":\"d\",\"profile_image\":\"p\"}}]}");
        UserListActivity activity = Robolectric.buildActivity(UserListActivity.class,
                new Intent().putExtra("id", "1").putExtra("type", "followers")).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvList);
        waitFor("the reply", () -> answered >= 1);
        waitFor("the followers", () -> count(rv) == 2);
    }
}
