/*
 * Stand-in for the app's backend, which cannot be had here (see README): a small HTTP server on
 * 127.0.0.1 that answers every endpoint the app calls. It keeps an in-memory store seeded from
 * seed.json beside it and does the work for real: paging by "page" and "limit", filters, ratings,
 * comments, follows, bookmarks, sign-up with a session cookie and photo uploads. The pictures it
 * names are small solid PNG files that it serves itself under /images/.
 *
 * Alone: java -cp <test class path> stubserver.BlogServer [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogServer {
    private final HttpServer server;
    private final String base;
    private final Map<String, List<JSONObject>> store = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    private int nextId = 1000;

    /** Starts on the given port of 127.0.0.1, or on a free one when port is 0. */
    public static BlogServer start(int port) throws IOException {
        return new BlogServer(port);
    }

    private BlogServer(int port) throws IOException {
        try {
            JSONObject seed = new JSONObject(new String(resource("seed.json"), StandardCharsets.UTF_8));
            for (String table : new String[]{"users", "categories", "banners", "tags", "blogs", "comments", "follows", "bookmarks", "ratings"}) {
                List<JSONObject> rows = new ArrayList<>();
                JSONArray array = seed.getJSONArray(table);
                for (int i = 0; i < array.length(); i++) {
                    rows.add(array.getJSONObject(i));
                }
                store.put(table, rows);
            }
        } catch (JSONException e) {
            throw new IOException("seed.json: " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /** What api.base is set to, for the app to call this server. */
    public String baseUrl() {
        return base;
    }

    /** How many calls the endpoint at that path has answered or refused. */
    public synchronized int calls(String path) {
        int n = 0;
        for (String call : calls) {
            n += call.equals(path) ? 1 : 0;
        }
        return n;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BlogServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in backend on " + server.baseUrl() + "  (run the app with -Dapi.base=" + server.baseUrl() + ")");
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = BlogServer.class.getResourceAsStream(name)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] body;
        String contentType = "application/json";
        try {
            if (path.startsWith("/images/")) {
                String name = path.substring("/images/".length());
                synchronized (this) {
                    body = uploads.containsKey(name) ? uploads.get(name) : resource("images/" + name.replace("/", ""));
                }
                contentType = "image/png";
                if (body == null) {
                    status = 404;
                    body = new byte[0];
                }
            } else {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject request = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                JSONObject reply;
                synchronized (this) {
                    calls.add(path);
                    reply = answer(path, request, exchange);
                }
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            body = ("{\"error\":" + JSONObject.quote(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            status = 400;
            body = ("{\"error\":" + JSONObject.quote(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, JSONObject req, HttpExchange exchange) throws JSONException {
        String viewer = viewer(exchange);
        JSONObject reply = new JSONObject();
        switch (path) {
            case "/auth/sign-up": {
                if (req.optString("social_id").isEmpty()) {
                    throw new ApiError(400, "social_id is required");
                }
                JSONObject user = first("users", u -> u.optString("social_id").equals(req.optString("social_id")));
                if (user == null) {
                    user = new JSONObject().put("id", String.valueOf(nextId++)).put("social_id", req.getString("social_id"))
                            .put("name", req.optString("name")).put("email", req.optString("email"))
                            .put("description", JSONObject.NULL).put("profile_image", req.optString("profile_image"));
                    store.get("users").add(user);
                }
                String token = UUID.randomUUID().toString();
                sessions.put(token, user.getString("id"));
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/; HttpOnly");
                return reply.put("user", userJson(user));
            }
            case "/photoblog/get-blog-categories": {
                JSONArray categories = new JSONArray();
                for (JSONObject c : store.get("categories")) {
                    categories.put(new JSONObject().put("id", c.getString("id")).put("category", c.getString("category"))
                            .put("cover_image", url(c.getString("cover_image"))));
                }
                JSONArray banners = new JSONArray();
                for (JSONObject b : store.get("banners")) {
                    banners.put(new JSONObject(b.toString()).put("cover_image", url(b.getString("cover_image"))));
                }
                return reply.put("categories", categories).put("banner", banners);
            }
            case "/photoblog/get-admin-blogs":
                return reply.put("blogs", blogs(req, viewer, b -> b.getString("type").equals("blog_admin")
                        && b.optString("category_id").equals(req.optString("category_id"))));
            case "/photoblog/get-user-blogs":
                return reply.put("blogs", blogs(req, viewer, b -> (!req.has("type") || b.getString("type").equals(req.getString("type")))
                        && (!req.has("user_id") || b.optString("user_id").equals(req.getString("user_id")))));
            case "/photoblog/get-bookmarks": {
                String user = signedIn(viewer);
                return reply.put("blogs", blogs(req, viewer, b -> first("bookmarks", m -> m.getString("user_id").equals(user)
                        && m.getString("blog_id").equals(b.getString("id"))) != null));
            }
            case "/photoblog/get-posts-by-tag":
                return reply.put("blogs", blogs(req, viewer, b -> contains(b.getJSONArray("tags"), req.getString("tag_id"))));
            case "/photoblog/get-blog": {
                JSONObject blog = blog(req.optString("blog_id"));
                JSONObject json = blogJson(blog, viewer);
                JSONObject mine = viewer == null ? null : rating(blog.getString("id"), viewer);
                json.put("my_rating", mine == null ? 0 : mine.getInt("stars"));
                JSONArray tags = new JSONArray();
                for (JSONObject tag : store.get("tags")) {
                    if (contains(blog.getJSONArray("tags"), tag.getString("id"))) {
                        tags.put(tag);
                    }
                }
                return reply.put("blog", json.put("tags", tags)).put("user_id", viewer == null ? "" : viewer);
            }
            case "/photoblog/delete-blog": {
                String user = signedIn(viewer);
                JSONObject blog = blog(req.optString("id"));
                if (!blog.optString("user_id").equals(user)) {
                    throw new ApiError(403, "only its author may delete a post");
                }
                store.get("blogs").remove(blog);
                return reply.put("status", "deleted");
            }
            case "/photoblog/upload-blog": {
                String user = signedIn(viewer);
                String id = String.valueOf(nextId++);
                uploads.put("upload-" + id + ".png", Base64.getDecoder().decode(req.getString("image")));
                JSONObject blog = new JSONObject().put("id", id).put("type", "blog_post").put("title", "")
                        .put("cover_image", "images/upload-" + id + ".png").put("user_id", user)
                        .put("tags", req.optJSONArray("tags") == null ? new JSONArray() : req.getJSONArray("tags"));
                store.get("blogs").add(0, blog);
                return reply.put("blog", blogJson(blog, viewer));
            }
            case "/photoblog/rate-blog": {
                String user = signedIn(viewer);
                String blogId = blog(req.optString("type_id")).getString("id");
                int stars = (int) Math.round(req.getDouble("stars"));
                if (stars < 1 || stars > 5) {
                    throw new ApiError(400, "stars must be 1 to 5");
                }
                JSONObject mine = rating(blogId, user);
                if (mine == null) {
                    store.get("ratings").add(new JSONObject().put("user_id", user).put("blog_id", blogId).put("stars", stars));
                } else {
                    mine.put("stars", stars);
                }
                JSONObject json = blogJson(blog(blogId), viewer);
                return reply.put("total_stars", json.getInt("total_stars")).put("avg_stars", json.getDouble("avg_stars"));
            }
            case "/photoblog/get-comments": {
                JSONArray comments = new JSONArray();
                for (JSONObject c : page(req, filter("comments", c -> c.getString("type_id").equals(req.optString("type_id"))
                        && c.getString("type").equals(req.optString("type"))))) {
                    comments.put(commentJson(c).put("User", userJson(user(c.getString("user_id")))));
                }
                return reply.put("commentData", comments).put("user_id", viewer == null ? "" : viewer);
            }
            case "/photoblog/post-comment": {
                String user = signedIn(viewer);
                if (req.optString("comment").trim().isEmpty()) {
                    throw new ApiError(400, "comment is empty");
                }
                JSONObject comment = new JSONObject().put("id", String.valueOf(nextId++)).put("type", req.optString("type"))
                        .put("type_id", req.optString("type_id")).put("user_id", user).put("comment", req.getString("comment"));
                store.get("comments").add(comment);
                return reply.put("commentData", commentJson(comment)).put("userData", userJson(user(user)));
            }
            case "/photoblog/delete-comment": {
                String user = signedIn(viewer);
                JSONObject comment = first("comments", c -> c.getString("id").equals(req.optString("id")));
                if (comment == null) {
                    throw new ApiError(404, "no such comment");
                }
                JSONObject post = first("blogs", b -> b.getString("id").equals(comment.getString("type_id")));
                if (!comment.getString("user_id").equals(user) && (post == null || !post.optString("user_id").equals(user))) {
                    throw new ApiError(403, "only the comment's or the post's author may delete it");
                }
                store.get("comments").remove(comment);
                return reply.put("status", "deleted");
            }
            case "/photoblog/get-master-tags":
                return reply.put("tags", new JSONArray(store.get("tags")));
            case "/photoblog/get-user-followers":
            case "/photoblog/get-user-following": {
                boolean followers = path.endsWith("followers");
                String user = req.optString("user_id");
                JSONArray rows = new JSONArray();
                for (JSONObject f : page(req, filter("follows", f -> f.getString(followers ? "following" : "follower").equals(user)))) {
                    rows.put(new JSONObject().put(followers ? "User" : "following",
                            userJson(user(f.getString(followers ? "follower" : "following")))));
                }
                return reply.put(followers ? "followers" : "following", rows);
            }
            case "/photoblog/get-user-profile": {
                String id = req.optString("user_id");
                return reply.put("user", userJson(user(id))
                        .put("followers", filter("follows", f -> f.getString("following").equals(id)).size())
                        .put("following", filter("follows", f -> f.getString("follower").equals(id)).size()));
            }
            default:
                throw new ApiError(404, "no endpoint " + path);
        }
    }

    private String viewer(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("session")) {
                return sessions.get(kv[1]);
            }
        }
        return null;
    }

    private static String signedIn(String viewer) {
        if (viewer == null) {
            throw new ApiError(401, "sign in first");
        }
        return viewer;
    }

    private String url(String path) {
        return path.startsWith("http") ? path : base + "/" + path;
    }

    private interface Test extends Predicate<JSONObject> {
        boolean check(JSONObject row) throws JSONException;

        @Override
        default boolean test(JSONObject row) {
            try {
                return check(row);
            } catch (JSONException e) {
                throw new ApiError(400, e.getMessage());
            }
        }
    }

    private List<JSONObject> filter(String table, Test test) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.get(table)) {
            if (test.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private JSONObject first(String table, Test test) {
        List<JSONObject> rows = filter(table, test);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static List<JSONObject> page(JSONObject req, List<JSONObject> rows) {
        int limit = req.optInt("limit", 10);
        int from = Math.min(rows.size(), req.optInt("page", 0) * limit);
        return rows.subList(from, Math.min(rows.size(), from + limit));
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject user(String id) {
        JSONObject user = first("users", u -> u.getString("id").equals(id));
        if (user == null) {
            throw new ApiError(404, "no such user");
        }
        return user;
    }

    private JSONObject blog(String id) {
        JSONObject blog = first("blogs", b -> b.getString("id").equals(id));
        if (blog == null) {
            throw new ApiError(404, "no such post");
        }
        return blog;
    }

    private JSONObject rating(String blogId, String user) {
        return first("ratings", r -> r.getString("blog_id").equals(blogId) && r.getString("user_id").equals(user));
    }

    private JSONArray blogs(JSONObject req, String viewer, Test test) throws JSONException {
        JSONArray blogs = new JSONArray();
        for (JSONObject blog : page(req, filter("blogs", test))) {
            blogs.put(blogJson(blog, viewer));
        }
        return blogs;
    }

    private JSONObject blogJson(JSONObject blog, String viewer) throws JSONException {
        String id = blog.getString("id");
        List<JSONObject> ratings = filter("ratings", r -> r.getString("blog_id").equals(id));
        double sum = 0;
        for (JSONObject r : ratings) {
            sum += r.getInt("stars");
        }
        String picture = url(blog.getString("cover_image"));
        return new JSONObject().put("id", id).put("unique_id", "B" + id).put("title", blog.getString("title"))
                .put("type", blog.getString("type")).put("cover_image", picture).put("image_url", picture)
                .put("total_stars", ratings.size())
                .put("avg_stars", ratings.isEmpty() ? JSONObject.NULL : Math.round(sum * 10 / ratings.size()) / 10.0)
                .put("comment_count", filter("comments", c -> c.getString("type_id").equals(id)
                        && c.getString("type").equals(blog.getString("type"))).size())
                .put("liked", viewer != null && rating(id, viewer) != null)
                .put("User", blog.isNull("user_id") ? JSONObject.NULL : userJson(user(blog.getString("user_id"))));
    }

    private JSONObject userJson(JSONObject user) throws JSONException {
        return new JSONObject().put("id", user.getString("id")).put("name", user.getString("name"))
                .put("description", user.opt("description")).put("profile_image", url(user.getString("profile_image")));
    }

    private static JSONObject commentJson(JSONObject comment) throws JSONException {
        return new JSONObject().put("id", comment.getString("id")).put("comment", comment.getString("comment"));
    }

    private static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
