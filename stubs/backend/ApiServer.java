/*
 * Stand-in for the app's backend, the JSON API that Constants.BASEURL names, which can't be had
 * here. A small working server on the JDK's com.sun.net.httpserver and org.json, its state in
 * memory, on a loopback port. Every *.php call takes the JSON body that the app posts and answers
 * {"success": "1"|"0", "message": ..., "data": ...}; pictures are served under images/. The
 * verification and reset links that a real server would mail are printed to standard output.
 * An admin account, id "1", exists from the start: ADMIN_EMAIL with ADMIN_PASSWORD.
 * Alone: java -cp target/classes:<android-all jar> backend.ApiServer [port]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ApiServer {
    public static final String ADMIN_EMAIL = "admin@fenvetor.test";
    public static final String ADMIN_PASSWORD = "admin123";
    private static final String[] PROFILE = {"name", "lat", "lon", "headline", "orientation", "visible_to", "role",
            "height", "weight", "host", "travel", "distance", "about", "notifications", "block", "online_time"};
    private static final String[] EDITABLE = {"name", "headline", "orientation", "visible_to", "role", "height",
            "weight", "host", "travel", "distance", "notifications", "about"};

    private final HttpServer http;
    private final String root;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> links = new HashMap<>();
    private final Set<String> favs = new HashSet<>();
    private final Set<String> blocks = new HashSet<>();
    private final List<JSONObject> winks = new ArrayList<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private int nextId = 1;

    public ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try {
            JSONObject admin = account(new JSONObject().put("name", "Admin").put("email", ADMIN_EMAIL)
                    .put("password", ADMIN_PASSWORD).put("dob", "01-Jan-1990").put("gender", "Male"));
            admin.put("verified", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        http.start();
    }

    /** The base URL the app's Constants.BASEURL is set to. */
    public String apiUrl() {
        return root + "api/";
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("fenvetor.baseurl=" + server.apiUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] out;
        String type = "application/json";
        synchronized (this) {
            if (path.startsWith("/images/")) {
                out = images.get(name);
                type = "image/jpeg";
            } else {
                try {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    JSONObject in = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
                    String query = exchange.getRequestURI().getRawQuery();
                    for (String pair : query == null ? new String[0] : query.split("&")) {
                        String[] kv = pair.split("=", 2);
                        in.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
                    }
                    JSONObject reply = call(name, in);
                    out = reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    out = ("{\"success\":\"0\",\"message\":" + JSONObject.quote("Bad request: " + e.getMessage()) + "}")
                            .getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        if (out == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        }
        exchange.close();
    }

    private JSONObject call(String name, JSONObject in) throws JSONException {
        switch (name) {
            case "register.php": return register(in);
            case "verify.php": return verify(in);
            case "login.php": return login(in);
            case "forgot_pasword.php": return forgotPassword(in);
            case "reset.php": return reset(in);
            case "get_profile.php": return getProfile(in);
            case "update_profile.php": return updateProfile(in);
            case "update_delete_img.php": return updateDeleteImage(in);
            case "add_online_time.php": return addOnlineTime(in);
            case "get_online_status.php": return onlineStatus();
            case "get_user_list.php": return userList(in);
            case "get_users_data.php": return userData(in);
            case "fav.php": return favourite(in);
            case "add_wink.php": return addWink(in);
            case "block.php": return block(in);
            case "get_winks_list.php": return winksList(in);
            case "send_msg.php": return sendMessage(in);
            case "receive_msg.php": return receiveMessages(in);
            case "get_chat_list.php": return chatList(in);
            case "delete_chatlist.php": return deleteChat(in);
            default: return null;
        }
    }

    private static JSONObject reply(boolean ok, String message, Object data) throws JSONException {
        JSONObject reply = new JSONObject().put("success", ok ? "1" : "0").put("message", message);
        return data == null ? reply : reply.put("data", data);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private JSONObject user(JSONObject in, String key) {
        return users.get(in.optString(key));
    }

    private JSONObject account(JSONObject in) throws JSONException {
        String id = String.valueOf(nextId++);
        JSONObject user = new JSONObject().put("id", id).put("email", in.getString("email"))
                .put("password", in.getString("password")).put("name", in.getString("name"))
                .put("dob", in.getString("dob")).put("gender", in.getString("gender"))
                .put("lat", in.optString("lat")).put("lon", in.optString("lon")).put("headline", "")
                .put("orientation", "Not Set").put("visible_to", "Everyone").put("role", "Not Set")
                .put("height", "Not Set").put("weight", "Not Set").put("host", "NO").put("travel", "NO")
                .put("distance", "Metric").put("about", "").put("notifications", "On").put("block", 0)
                .put("online_time", "offline").put("image", "").put("profile_status", "approved")
                .put("verified", false);
        users.put(id, user);
        return user;
    }

    private String link(String kind, String id) {
        String code = UUID.randomUUID().toString();
        links.put(code, kind + ":" + id);
        return apiUrl() + kind + ".php?code=" + code;
    }

    private JSONObject register(JSONObject in) throws JSONException {
        for (JSONObject user : users.values()) {
            if (user.getString("email").equalsIgnoreCase(in.getString("email"))) {
                return reply(false, "This email is already registered", null);
            }
        }
        JSONObject user = account(in);
        System.out.println("Verification link for " + user.getString("email") + ": " + link("verify", user.getString("id")));
        return reply(true, "Registered. Please verify your email address with the link sent to it", null);
    }

    private JSONObject verify(JSONObject in) throws JSONException {
        String target = links.remove(in.optString("code"));
        if (target == null || !target.startsWith("verify:")) {
            return reply(false, "This link is not valid", null);
        }
        users.get(target.substring(7)).put("verified", true);
        return reply(true, "Your email address is verified", null);
    }

    private JSONObject login(JSONObject in) throws JSONException {
        for (JSONObject user : users.values()) {
            if (user.getString("email").equalsIgnoreCase(in.getString("email"))
                    && user.getString("password").equals(in.getString("password"))) {
                JSONObject data = profile(user).put("id", user.getString("id")).put("email", user.getString("email"))
                        .put("dob", user.getString("dob")).put("gender", user.getString("gender"))
                        .put("link", root + "images/")
                        .put("image", user.getString("image").isEmpty() ? root + "images/" : user.getString("image"))
                        .put("verify", user.getBoolean("verified") ? "verified" : "pending");
                return reply(true, user.getBoolean("verified") ? "Signed in"
                        : "Please verify your email address first: use the link sent to it", data);
            }
        }
        return reply(false, "Wrong email or password", null);
    }

    private JSONObject forgotPassword(JSONObject in) throws JSONException {
        for (JSONObject user : users.values()) {
            if (user.getString("email").equalsIgnoreCase(in.getString("email"))) {
                System.out.println("Password reset link for " + user.getString("email") + ": "
                        + link("reset", user.getString("id")) + "&password=NEW_PASSWORD");
                return reply(true, "A link to reset your password was sent to your email", null);
            }
        }
        return reply(false, "No account has this email", null);
    }

    private JSONObject reset(JSONObject in) throws JSONException {
        String target = links.get(in.optString("code"));
        if (target == null || !target.startsWith("reset:") || in.optString("password").isEmpty()) {
            return reply(false, "This link is not valid", null);
        }
        links.remove(in.getString("code"));
        users.get(target.substring(6)).put("password", in.getString("password"));
        return reply(true, "Your password is changed", null);
    }

    private static JSONObject profile(JSONObject user) throws JSONException {
        JSONObject data = new JSONObject();
        for (String key : PROFILE) {
            data.put(key, user.get(key));
        }
        return data;
    }

    private JSONObject getProfile(JSONObject in) throws JSONException {
        JSONObject user = user(in, "user_id");
        if (user == null) {
            return reply(false, "Unknown user", null);
        }
        return reply(true, "Profile", profile(user).put("id", user.getString("id")).put("email", user.getString("email"))
                .put("dob", user.getString("dob")).put("gender", user.getString("gender")));
    }

    private JSONObject updateProfile(JSONObject in) throws JSONException {
        JSONObject user = user(in, "user_id");
        if (user == null) {
            return reply(false, "Unknown user", null);
        }
        for (String key : EDITABLE) {
            if (in.has(key)) {
                user.put(key, in.getString(key));
            }
        }
        return reply(true, "Profile updated", profile(user));
    }

    private JSONObject updateDeleteImage(JSONObject in) throws JSONException {
        JSONObject user = user(in, "user_id");
        if (user == null) {
            return reply(false, "Unknown user", null);
        }
        images.remove(user.getString("image"));
        if ("update".equals(in.optString("profile_status"))) {
            byte[] jpeg;
            try {
                jpeg = Base64.getMimeDecoder().decode(in.getString("img"));
            } catch (IllegalArgumentException e) {
                return reply(false, "The image is not valid", null);
            }
            String file = user.getString("id") + "-" + UUID.randomUUID() + ".jpg";
            images.put(file, jpeg);
            user.put("image", file).put("profile_status", "pending");
            return reply(true, "Image uploaded, waiting for approval", new JSONObject().put("image", root + "images/" + file));
        }
        user.put("image", "").put("profile_status", "approved");
        return reply(true, "Image removed", new JSONObject().put("image", root + "images/"));
    }

    private JSONObject addOnlineTime(JSONObject in) throws JSONException {
        JSONObject user = user(in, "user_id");
        if (user == null) {
            return reply(false, "Unknown user", null);
        }
        user.put("online_time", in.getString("online_time")).put("token", in.optString("token"));
        return reply(true, "Status saved", null);
    }

    private JSONObject onlineStatus() throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject user : users.values()) {
            data.put(new JSONObject().put("user_id", user.getString("id")).put("status", user.getString("online_time")));
        }
        return reply(true, "Online status", data);
    }

    private String imageUrl(JSONObject user) throws JSONException {
        return root + "images/" + user.getString("image");
    }

    /** Whole km between two accounts, 0 when either place is unknown. */
    private static int distance(JSONObject a, JSONObject b) {
        try {
            double lat1 = Math.toRadians(Double.parseDouble(a.getString("lat")));
            double lat2 = Math.toRadians(Double.parseDouble(b.getString("lat")));
            double dLon = Math.toRadians(Double.parseDouble(b.getString("lon")) - Double.parseDouble(a.getString("lon")));
            double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
            return (int) Math.round(2 * 6371 * Math.asin(Math.sqrt(h)));
        } catch (NumberFormatException | JSONException e) {
            return 0;
        }
    }

    private boolean blocked(String a, String b) {
        return blocks.contains(a + ">" + b) || blocks.contains(b + ">" + a);
    }

    private JSONObject userList(JSONObject in) throws JSONException {
        JSONObject me = user(in, "user_id");
        if (me == null) {
            return reply(false, "Unknown user", null);
        }
        String myId = me.getString("id");
        JSONArray data = new JSONArray();
        data.put(row(me).put("profile_status", me.getString("profile_status")));
        for (JSONObject user : users.values()) {
            String id = user.getString("id");
            if (!id.equals(myId) && !id.equals("1") && user.getBoolean("verified")) {
                data.put(row(user).put("dis", distance(me, user)).put("fav", favs.contains(myId + ">" + id) ? "YES" : "NO")
                        .put("user_block", blocked(myId, id) ? "YES" : "NO").put("admin_block", 0));
            }
        }
        return reply(true, "Users", data);
    }

    private JSONObject row(JSONObject user) throws JSONException {
        JSONObject row = new JSONObject().put("image", imageUrl(user));
        for (String key : new String[]{"id", "name", "online_time", "gender", "visible_to", "orientation", "host", "role", "travel", "dob"}) {
            row.put(key, user.get(key));
        }
        return row;
    }

    private JSONObject userData(JSONObject in) throws JSONException {
        JSONObject me = user(in, "to_id");
        JSONObject other = user(in, "from_id");
        if (me == null || other == null) {
            return reply(false, "Unknown user", null);
        }
        String pair = me.getString("id") + ">" + other.getString("id");
        boolean winked = false;
        for (JSONObject wink : winks) {
            winked |= wink.getString("pair").equals(pair);
        }
        JSONObject data = new JSONObject().put("dis", distance(me, other)).put("wink", winked ? "YES" : "NO")
                .put("fav", favs.contains(pair) ? "YES" : "NO");
        for (String key : new String[]{"name", "online_time", "about", "orientation", "role", "height", "weight", "dob", "host", "travel"}) {
            data.put(key, other.get(key));
        }
        return reply(true, "User", new JSONArray().put(data));
    }

    private JSONObject favourite(JSONObject in) throws JSONException {
        if (user(in, "to_id") == null || user(in, "from_id") == null) {
            return reply(false, "Unknown user", null);
        }
        String pair = in.getString("to_id") + ">" + in.getString("from_id");
        if (favs.remove(pair)) {
            return reply(true, "Removed from favourites", null);
        }
        favs.add(pair);
        return reply(true, "Added to favourites", null);
    }

    private JSONObject addWink(JSONObject in) throws JSONException {
        if (user(in, "to_id") == null || user(in, "from_id") == null) {
            return reply(false, "Unknown user", null);
        }
        winks.add(new JSONObject().put("pair", in.getString("to_id") + ">" + in.getString("from_id"))
                .put("from", in.getString("to_id")).put("to", in.getString("from_id")).put("time", now()));
        return reply(true, "Wink sent", null);
    }

    private JSONObject block(JSONObject in) throws JSONException {
        if (user(in, "to_id") == null || user(in, "from_id") == null) {
            return reply(false, "Unknown user", null);
        }
        blocks.add(in.getString("from_id") + ">" + in.getString("to_id"));
        return reply(true, "User blocked", null);
    }

    private JSONObject winksList(JSONObject in) throws JSONException {
        JSONObject me = user(in, "user_id");
        if (me == null) {
            return reply(false, "Unknown user", null);
        }
        JSONArray data = new JSONArray();
        for (int i = winks.size() - 1; i >= 0; i--) {
            JSONObject wink = winks.get(i);
            if (!wink.getString("to").equals(me.getString("id"))) {
                continue;
            }
            JSONObject from = users.get(wink.getString("from"));
            JSONObject row = new JSONObject().put("wink", "YES").put("wink_time", wink.getString("time"));
            if (from.getString("id").equals("1")) {
                data.put(row.put("isadmin", 1));
            } else {
                data.put(row.put("id", from.getString("id")).put("name", from.getString("name")).put("dis", distance(me, from))
                        .put("image", from.getString("image")).put("online_time", from.getString("online_time"))
                        .put("gender", from.getString("gender")));
            }
        }
        return reply(true, "Winks", data);
    }

    private JSONObject sendMessage(JSONObject in) throws JSONException {
        if (user(in, "sender_id") == null || user(in, "receiver_id") == null || in.optString("msg").isEmpty()) {
            return reply(false, "Message not sent", null);
        }
        messages.add(new JSONObject().put("sender_id", in.getString("sender_id")).put("receiver_id", in.getString("receiver_id"))
                .put("msg", in.getString("msg")).put("time", now()).put("read", false).put("hidden", new JSONArray()));
        return reply(true, "Message sent", null);
    }

    /** The messages between a and b that a has not deleted, oldest first. */
    private List<JSONObject> conversation(String a, String b) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : messages) {
            boolean between = (m.getString("sender_id").equals(a) && m.getString("receiver_id").equals(b))
                    || (m.getString("sender_id").equals(b) && m.getString("receiver_id").equals(a));
            if (between && !m.getJSONArray("hidden").toString().contains("\"" + a + "\"")) {
                list.add(m);
            }
        }
        return list;
    }

    private JSONObject receiveMessages(JSONObject in) throws JSONException {
        if (user(in, "sender_id") == null || user(in, "receiver_id") == null) {
            return reply(false, "Unknown user", null);
        }
        JSONArray data = new JSONArray();
        for (JSONObject m : conversation(in.getString("sender_id"), in.getString("receiver_id"))) {
            if (m.getString("receiver_id").equals(in.getString("sender_id"))) {
                m.put("read", true);
            }
            data.put(new JSONObject().put("sender_id", m.getString("sender_id")).put("msg", m.getString("msg"))
                    .put("time", m.getString("time")));
        }
        return reply(true, "Messages", data);
    }

    private static String ago(String time, String dt) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long seconds;
        try {
            seconds = (format.parse(dt).getTime() - format.parse(time).getTime()) / 1000;
        } catch (ParseException | NullPointerException e) {
            seconds = 0;
        }
        if (seconds < 60) {
            return "just now";
        } else if (seconds < 3600) {
            return seconds / 60 + " min ago";
        } else if (seconds < 86400) {
            return seconds / 3600 + " hours ago";
        }
        return seconds / 86400 + " days ago";
    }

    private JSONObject chatList(JSONObject in) throws JSONException {
        JSONObject me = user(in, "sender_id");
        if (me == null) {
            return reply(false, "Unknown user", null);
        }
        String myId = me.getString("id");
        String dt = in.optString("dt", now());
        Map<String, JSONObject> rows = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            JSONObject m = messages.get(i);
            String other = m.getString("sender_id").equals(myId) ? m.getString("receiver_id")
                    : m.getString("receiver_id").equals(myId) ? m.getString("sender_id") : null;
            List<JSONObject> chat = other == null || rows.containsKey(other) ? new ArrayList<>() : conversation(myId, other);
            if (chat.isEmpty()) {
                continue;
            }
            int unread = 0;
            for (JSONObject c : chat) {
                unread += c.getString("receiver_id").equals(myId) && !c.getBoolean("read") ? 1 : 0;
            }
            JSONObject last = chat.get(chat.size() - 1);
            JSONObject row = new JSONObject().put("msg", last.getString("msg"))
                    .put("chat_duration", ago(last.getString("time"), dt)).put("msg_count", String.valueOf(unread));
            if (other.equals("1")) {
                row.put("isadmin", 1);
            } else {
                JSONObject user = users.get(other);
                row.put("id", other).put("image", imageUrl(user)).put("online_time", user.getString("online_time"))
                        .put("name", user.getString("name")).put("gender", user.getString("gender")).put("isadmin", 0);
            }
            rows.put(other, row);
        }
        return reply(true, "Chats", new JSONArray(rows.values()));
    }

    private JSONObject deleteChat(JSONObject in) throws JSONException {
        if (user(in, "sender_id") == null || user(in, "receiver_id") == null) {
            return reply(false, "Unknown user", null);
        }
        for (JSONObject m : conversation(in.getString("sender_id"), in.getString("receiver_id"))) {
            m.getJSONArray("hidden").put(in.getString("sender_id"));
        }
        return reply(true, "Chat deleted", null);
    }
}
