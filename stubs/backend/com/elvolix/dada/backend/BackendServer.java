// Stands in for the app's REST backend (the https://<host>.example/v1/... API): a small JDK HttpServer with
// Gson, all state in memory. Tests start it in-process on a free port; `main` runs it on its own.
package com.elvolix.dada.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.rong.imlib.IMServer;

/**
 * Every app-level outcome is HTTP 200 with an integer error_code (0 = ok). Routes by method + path after /v1/
 * (the host is ignored); stored images are served at /files/n.jpg.
 */
public class BackendServer {

    // error_code values
    private static final int BAD = 1;          // bad input, wrong password / unknown number, refused update
    private static final int WRONG_CODE = 2;   // SMS code does not match
    private static final int CONFLICT = 3;     // already registered / own post / already paid or adopted
    private static final int NO_MONEY = 4;     // balance too low
    private static final int NO_REWARD = 5;    // no rewards left
    private static final int AUTH = 401;       // missing or unknown token
    private static final int NOT_FOUND = 404;

    private static final Pattern FILE = Pattern.compile("/files/(\\d+)\\.jpg");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private HttpServer server;

    private final Map<String, String> codes = new HashMap<>();      // mobile -> code not yet used
    private final Map<String, String> sent = new HashMap<>();       // mobile -> last code sent
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();    // token -> user id
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final List<Reply> replies = new ArrayList<>();
    private final List<int[]> requests = new ArrayList<>();         // {from, to, 1 pending / 2 accepted}
    private final Set<String> friendships = new LinkedHashSet<>();  // "small-big"
    private final Set<String> blocks = new HashSet<>();             // "blocker>blocked"
    private final List<byte[]> files = new ArrayList<>();
    private final List<Report> reports = new ArrayList<>();
    private double lastStamp;

    // the request being routed
    private String method;
    private String path;
    private Matcher matcher;

    static final class User {
        int id, gender = 1;
        long cents;
        String mobile = "", password, nickname = "", avatar = "", wxUnionid, alipayAccount, alipayName; // no payout account: left out of answers
    }

    static final class Post {
        int id, author, isAnonymous, isReward, rewardCount;
        long rewardCents;
        String title, location;
        List<String> images;
        double lat, lng, stamp;
        boolean paid;
    }

    static final class Reply {
        int id, post, user;
        double created;
        boolean selected;
    }

    /** A report sent with user/{from}/report. */
    public static final class Report {
        public final int from, to;
        public final String reason;

        Report(int from, int to, String reason) {
            this.from = from;
            this.to = to;
            this.reason = reason;
        }
    }

    public static void main(String[] args) {
        BackendServer backend = new BackendServer();
        backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + backend.url());
    }

    public void start(int port) {
        IMServer.reset();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- read methods for tests ----

    public synchronized String lastCode(String mobile) {
        return sent.get(mobile);
    }

    /** 0 when no user has that number. */
    public synchronized int userIdByMobile(String mobile) {
        User u = byMobile(mobile);
        return u == null ? 0 : u.id;
    }

    public synchronized double balanceOf(int userId) {
        return money(users.get(userId).cents);
    }

    /** Stands in for a top-up. */
    public synchronized void setBalance(int userId, double amount) {
        users.get(userId).cents = cents(amount);
    }

    public synchronized boolean isPaid(int postId) {
        return posts.get(postId).paid;
    }

    public synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String uriPath = exchange.getRequestURI().getPath();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String body = read(exchange.getRequestBody());
            byte[] out = null;
            String type = "application/json; charset=utf-8";
            synchronized (this) {
                Matcher file = FILE.matcher(uriPath);
                if (file.matches() && "GET".equals(exchange.getRequestMethod())) {
                    int n = Integer.parseInt(file.group(1));
                    out = n >= 1 && n <= files.size() ? files.get(n - 1) : null;
                    type = "image/jpeg";
                } else if (uriPath.startsWith("/v1/")) {
                    method = exchange.getRequestMethod();
                    path = uriPath.substring(4).replaceAll("/+$", "");
                    Map<String, Object> answer = answer(body, auth);
                    out = answer == null ? null : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
                }
            }
            if (out == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private boolean is(String method, String regex) {
        matcher = Pattern.compile(regex).matcher(path);
        return this.method.equals(method) && matcher.matches();
    }

    private int arg() {
        return Integer.parseInt(matcher.group(1));
    }

    /** null = no such route (HTTP 404). */
    private Map<String, Object> answer(String text, String auth) {
        JsonObject b;
        try {
            JsonElement parsed = text.trim().isEmpty() ? null : new JsonParser().parse(text);
            b = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return err(BAD);
        }
        // me: the token's user; 0 without a token, -1 for a token nobody was given
        int me = 0;
        if (auth != null && !auth.trim().isEmpty()) {
            Integer id = auth.startsWith("JWT ") ? tokens.get(auth.substring(4).trim()) : null;
            me = id == null ? -1 : id;
        }
        // sign-in
        if (is("POST", "send_v_code")) return sendCode(str(b, "mobile"));
        if (is("POST", "check_v_code")) return codeMatches(str(b, "mobile"), str(b, "v_code")) ? ok() : err(WRONG_CODE);
        if (is("POST", "user/is_register")) return isRegister(str(b, "mobile"));
        if (is("POST", "signup")) return signup(b);
        if (is("POST", "login")) return login(str(b, "mobile"), str(b, "password"));
        if (is("POST", "reset_password")) return resetPassword(b);
        if (is("POST", "othersignup")) return otherSignup(b);
        if (is("POST", "upload_avatar")) return uploadAvatar(str(b, "avatar_binary"));
        if (is("POST", "upload_image")) return uploadImages(strings(b, "images_binary"));
        // readable before signing in: the home feed and a post's page are open to visitors
        if (me >= 0) {
            if (is("POST", "posts")) return feed(b, me);
            if (is("POST", "post/(\\d+)")) return postDetail(arg(), integer(b, "n_user_id"));
            if (is("POST", "post/(\\d+)/answers")) return postAnswers(arg(), b);
        }
        if (me <= 0) return err(AUTH);
        // signed in
        if (is("GET", "rong/(\\d+)/gettoken")) return ok("rcloud_token", IMServer.getToken(String.valueOf(arg())));
        if (is("POST", "user/(\\d+)")) return profile(arg(), integer(b, "n_user_id"));
        if (is("POST", "user/(\\d+)/update")) return update(users.get(me), b);
        if (is("GET", "user/(\\d+)/friends")) return friends(me);
        if (is("POST", "user/(\\d+)/friend/request")) return friendRequest(me, integer(b, "f_user_id"));
        if (is("POST", "user/(\\d+)/friend/confirm")) return friendConfirm(me, integer(b, "f_user_id"));
        if (is("POST", "user/(\\d+)/friend/delete")) return friendDelete(me, integer(b, "f_user_id"));
        if (is("GET", "user/(\\d+)/friend/requests")) return friendRequests(me);
        if (is("POST", "user/(\\d+)/blacklist/request")) return block(me, integer(b, "f_user_id"), true);
        if (is("POST", "user/(\\d+)/blacklist/cancel")) return block(me, integer(b, "f_user_id"), false);
        if (is("POST", "user/(\\d+)/blacklist")) return blacklist(me);
        if (is("POST", "user/(\\d+)/report")) return report(me, integer(b, "f_user_id"), str(b, "reason"));
        if (is("POST", "user/(\\d+)/search")) return search(me, str(b, "query_str"));
        if (is("POST", "user/(\\d+)/posts")) return userPosts(arg(), b);
        if (is("POST", "user/(\\d+)/answers")) return userAnswers(arg(), b);
        if (is("POST", "user/(\\d+)/apply_withdraw")) return withdraw(users.get(me), num(b, "money"));
        if (is("POST", "user/(\\d+)/alipay_account")) return alipay(users.get(me), b);
        if (is("POST", "post/(\\d+)/release")) return release(me, b);
        if (is("POST", "create_order")) return createOrder(me, b);
        if (is("POST", "post/(\\d+)/reply")) return reply(me, arg());
        if (is("POST", "post/(\\d+)/relationship")) return relationship(arg(), integer(b, "n_user_id"));
        if (is("GET", "post/(\\d+)/adoption")) return adopt(arg());
        return null;
    }

    // ---- sign-in ----

    private Map<String, Object> sendCode(String mobile) {
        if (mobile == null || mobile.trim().isEmpty()) return err(BAD);
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(mobile, code);
        sent.put(mobile, code);
        // The code goes nowhere outside this process: it is printed to standard output and kept in
        // codes and sent, which is where lastCode reads it back for tests, so no text message is
        // sent.
        System.out.println("[backend] SMS code for " + mobile + ": " + code);
        return ok();
    }

    private boolean codeMatches(String mobile, String code) {
        return mobile != null && code != null && code.trim().equals(codes.get(mobile));
    }

    private Map<String, Object> isRegister(String mobile) {
        User u = byMobile(mobile);
        if (u == null) return ok("status", "0");
        Map<String, Object> user = full(u);
        user.put("balance", money(u.cents));
        user.put("moblie", u.mobile);
        return ok("status", "1", "token", issue(u), "user", user);
    }

    private Map<String, Object> signup(JsonObject b) {
        String mobile = str(b, "mobile");
        if (!codeMatches(mobile, str(b, "v_code"))) return err(WRONG_CODE);
        if (byMobile(mobile) != null) return err(CONFLICT);
        if (empty(str(b, "password")) || empty(str(b, "nickname")) || empty(str(b, "avatar"))) return err(BAD);
        codes.remove(mobile);
        User u = newUser(str(b, "nickname"), str(b, "avatar"), integer(b, "gender"));
        u.mobile = mobile;
        u.password = str(b, "password");
        return signedIn(u);
    }

    private Map<String, Object> login(String mobile, String password) {
        User u = byMobile(mobile);
        if (u == null || u.password == null || !u.password.equals(password)) return err(BAD);
        return signedIn(u);
    }

    private Map<String, Object> resetPassword(JsonObject b) {
        String mobile = str(b, "mobile");
        if (!codeMatches(mobile, str(b, "v_code"))) return err(WRONG_CODE);
        User u = byMobile(mobile);
        if (u == null) return err(NOT_FOUND);
        if (empty(str(b, "password"))) return err(BAD);
        codes.remove(mobile);
        u.password = str(b, "password");
        return signedIn(u);
    }

    private Map<String, Object> otherSignup(JsonObject b) {
        String unionid = str(b, "wx_unionid");
        if (empty(unionid)) return err(BAD);
        for (User u : users.values()) {
            if (unionid.equals(u.wxUnionid)) return signedIn(u);
        }
        User u = newUser(str(b, "nickname"), str(b, "avatar"), integer(b, "gender"));
        u.wxUnionid = unionid;
        return signedIn(u);
    }

    private User newUser(String nickname, String avatar, int gender) {
        User u = new User();
        u.id = users.size() + 1;
        u.nickname = nickname == null ? "" : nickname;
        u.avatar = avatar == null ? "" : avatar;
        u.gender = gender == 2 ? 2 : 1;
        users.put(u.id, u);
        return u;
    }

    /** token + user as model.LoginUserInfo reads it (balance as a String there). */
    private Map<String, Object> signedIn(User u) {
        Map<String, Object> user = full(u);
        user.put("balance", String.valueOf(money(u.cents)));
        return ok("token", issue(u), "user", user);
    }

    private String issue(User u) {
        String token;
        do {
            token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        } while (tokens.containsKey(token));
        tokens.put(token, u.id);
        return token;
    }

    private Map<String, Object> uploadAvatar(String base64) {
        String url = store(base64);
        return url == null ? err(BAD) : ok("avatar_url", url);
    }

    private Map<String, Object> uploadImages(List<String> images) {
        List<String> urls = new ArrayList<>();
        for (String image : images) {
            String url = store(image);
            if (url == null) return err(BAD);
            urls.add(url);
        }
        return ok("images_url", urls);
    }

    private String store(String base64) {
        if (base64 == null) return null;
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (bytes.length == 0) return null;
        files.add(bytes);
        return url() + "/files/" + files.size() + ".jpg";
    }

    // ---- users ----

    private Map<String, Object> profile(int id, int viewer) {
        User u = users.get(id);
        if (u == null) return err(NOT_FOUND);
        Map<String, Object> user = full(u);
        user.put("balance", money(u.cents));
        int asked = 0;
        for (Post p : posts.values()) {
            if (p.author == id && visible(p)) asked++;
        }
        user.put("posts_count", asked);
        user.put("posts_answer_count", answered(id).size());
        int status = friendships.contains(pair(viewer, id)) ? 2 : pending(viewer, id) != null ? 1 : 0;
        return ok("user", user, "status", status, "is_blocked", blocks.contains(viewer + ">" + id) ? 1 : 0);
    }

    private Map<String, Object> update(User u, JsonObject b) {
        String nickname = str(b, "nickname"), avatar = str(b, "avatar");
        boolean gender = b.has("gender");
        if (nickname == null && avatar == null && !gender
                || nickname != null && nickname.trim().isEmpty() || avatar != null && avatar.trim().isEmpty()
                || gender && integer(b, "gender") != 1 && integer(b, "gender") != 2) return err(BAD);
        if (nickname != null) u.nickname = nickname;
        if (avatar != null) u.avatar = avatar;
        if (gender) u.gender = integer(b, "gender");
        return ok();
    }

    private Map<String, Object> friends(int me) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String pair : friendships) {
            String[] ids = pair.split("-");
            int a = Integer.parseInt(ids[0]), c = Integer.parseInt(ids[1]);
            if (a == me || c == me) list.add(brief(users.get(a == me ? c : a)));
        }
        int waiting = 0;
        for (int[] r : requests) {
            if (r[1] == me && r[2] == 1) waiting++;
        }
        return ok("friends", list, "wait_add_count", waiting);
    }

    private Map<String, Object> friendRequest(int me, int f) {
        if (!users.containsKey(f) || f == me) return err(NOT_FOUND);
        if (friendships.contains(pair(me, f))) return err(CONFLICT);
        if (pending(f, me) != null) return friendConfirm(me, f); // both asked: they are friends
        if (pending(me, f) == null) requests.add(new int[]{me, f, 1});
        return ok();
    }

    private Map<String, Object> friendConfirm(int me, int f) {
        int[] r = pending(f, me);
        if (r == null) return err(NOT_FOUND);
        r[2] = 2;
        friendships.add(pair(me, f));
        return ok();
    }

    private Map<String, Object> friendDelete(int me, int f) {
        if (!friendships.remove(pair(me, f))) return err(NOT_FOUND);
        for (Iterator<int[]> it = requests.iterator(); it.hasNext(); ) {
            int[] r = it.next();
            if (r[0] == me && r[1] == f || r[0] == f && r[1] == me) it.remove();
        }
        return ok();
    }

    private Map<String, Object> friendRequests(int me) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = requests.size() - 1; i >= 0; i--) {
            int[] r = requests.get(i);
            if (r[1] == me) list.add(with(brief(users.get(r[0])), "status", r[2]));
        }
        return ok("u_requests", list);
    }

    private int[] pending(int from, int to) {
        for (int[] r : requests) {
            if (r[0] == from && r[1] == to && r[2] == 1) return r;
        }
        return null;
    }

    private static String pair(int a, int b) {
        return Math.min(a, b) + "-" + Math.max(a, b);
    }

    private Map<String, Object> block(int me, int f, boolean on) {
        if (!users.containsKey(f) || f == me) return err(NOT_FOUND);
        if (on) blocks.add(me + ">" + f);
        else if (!blocks.remove(me + ">" + f)) return err(NOT_FOUND);
        return ok();
    }

    private Map<String, Object> blacklist(int me) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : users.values()) {
            if (blocks.contains(me + ">" + u.id)) list.add(contact(u));
        }
        return ok("users", list);
    }

    private Map<String, Object> report(int me, int f, String reason) {
        if (!users.containsKey(f)) return err(NOT_FOUND);
        if (empty(reason)) return err(BAD);
        reports.add(new Report(me, f, reason));
        return ok();
    }

    private Map<String, Object> search(int me, String query) {
        List<Map<String, Object>> list = new ArrayList<>();
        String q = query == null ? "" : query.trim().toLowerCase();
        for (User u : users.values()) {
            if (!q.isEmpty() && u.id != me && (u.nickname.toLowerCase().contains(q)
                    || username(u).toLowerCase().contains(q) || u.mobile.contains(q))) list.add(contact(u));
        }
        return ok("users", list);
    }

    private Map<String, Object> userPosts(int id, JsonObject b) {
        if (!users.containsKey(id)) return err(NOT_FOUND);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Post p : newestFirst()) {
            if (p.author == id && visible(p)) list.add(postMap(p, integer(b, "n_user_id")));
        }
        return paged("posts", list, b);
    }

    private Map<String, Object> userAnswers(int id, JsonObject b) {
        if (!users.containsKey(id)) return err(NOT_FOUND);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Post p : answered(id)) {
            list.add(postMap(p, integer(b, "n_user_id")));
        }
        return paged("posts", list, b);
    }

    /** The visible posts the user replied to, newest reply first. */
    private List<Post> answered(int id) {
        List<Post> list = new ArrayList<>();
        for (int i = replies.size() - 1; i >= 0; i--) {
            Post p = posts.get(replies.get(i).post);
            if (replies.get(i).user == id && visible(p)) list.add(p);
        }
        return list;
    }

    private Map<String, Object> withdraw(User u, double money) {
        long amount = cents(money);
        if (amount <= 0) return err(BAD);
        if (amount > u.cents) return err(NO_MONEY);
        // A withdrawal only lowers the stored balance and answers with the new one. No payout
        // request is kept, even when an Alipay account was set through alipay_account.
        u.cents -= amount;
        return ok("balance", money(u.cents));
    }

    private Map<String, Object> alipay(User u, JsonObject b) {
        if (empty(str(b, "alipay_account")) || empty(str(b, "alipay_name"))) return err(BAD);
        u.alipayAccount = str(b, "alipay_account");
        u.alipayName = str(b, "alipay_name");
        return ok("alipay_account", u.alipayAccount, "alipay_name", u.alipayName);
    }

    // ---- posts ----

    private Map<String, Object> feed(JsonObject b, int me) {
        // nearby = every post: the app works out and shows the distance itself
        double before = num(b, "before_timestamp"), later = num(b, "later_timestamp");
        double newest = before, oldest = later;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Post p : newestFirst()) {
            if (list.size() == pageSize(b)) break;
            if (!visible(p) || before > 0 && p.stamp <= before || before <= 0 && later > 0 && p.stamp >= later) continue;
            if (list.isEmpty()) newest = p.stamp;
            oldest = p.stamp;
            list.add(postMap(p, me));
        }
        return ok("posts", list, "before_timestamp", plain(newest), "later_timestamp", plain(oldest),
                "distance", num(b, "distance"));
    }

    private Map<String, Object> release(int me, JsonObject b) {
        Post p = new Post();
        p.author = me;
        p.title = str(b, "title");
        p.images = strings(b, "pictures");
        p.lat = num(b, "lat");
        p.lng = num(b, "lng");
        p.location = str(b, "location") == null ? "" : str(b, "location");
        p.isAnonymous = integer(b, "is_anonymous") == 1 ? 1 : 0;
        p.isReward = integer(b, "is_reward") == 1 ? 1 : 0;
        if (p.isReward == 1) {
            p.rewardCents = cents(num(b, "reward_price"));
            p.rewardCount = integer(b, "reward_count");
        }
        if (empty(p.title) || p.isReward == 1 && (p.rewardCents <= 0 || p.rewardCount <= 0)) return err(BAD);
        p.id = posts.size() + 1;
        p.stamp = stamp();
        posts.put(p.id, p);
        return ok("id", p.id);
    }

    private Map<String, Object> createOrder(int me, JsonObject b) {
        Post p = posts.get(integer(b, "post_id"));
        if (p == null) return err(NOT_FOUND);
        if (p.isReward != 1 || p.paid) return err(CONFLICT);
        String channel = str(b, "channel") == null ? "" : str(b, "channel");
        long total = p.rewardCents * p.rewardCount;
        if (channel.isEmpty()) {
            User u = users.get(me);
            if (u.cents < total) return err(NO_MONEY);
            u.cents -= total;
            pay(p);
            return ok("balance", money(u.cents));
        }
        if (!channel.equals("alipay") && !channel.equals("wx")) return err(BAD);
        // The app hands the charge to the Ping++ stand-in, which answers unpaid without reading it.
        return ok("charge", map());
    }

    private void pay(Post p) {
        p.paid = true;
        p.stamp = stamp(); // it joins the feed now, as a new post
    }

    private Map<String, Object> postDetail(int id, int viewer) {
        Post p = posts.get(id);
        if (p == null) return err(NOT_FOUND);
        Map<String, Object> detail = ok();
        detail.putAll(postMap(p, viewer));
        User a = users.get(p.author);
        detail.put("user", with(brief(a), "alipay_account", a.alipayAccount, "alipay_name", a.alipayName));
        Reply r = replyOf(id, viewer);
        detail.put("is_answer", r != null && r.selected ? 1 : 0);
        return detail;
    }

    private Map<String, Object> postAnswers(int id, JsonObject b) {
        if (!posts.containsKey(id)) return err(NOT_FOUND);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = replies.size() - 1; i >= 0; i--) {
            Reply r = replies.get(i);
            if (r.post == id) {
                list.add(with(brief(users.get(r.user)), "created", plain(r.created), "selected", r.selected ? 1 : 0,
                        "message", ""));
            }
        }
        return paged("attendees", list, b);
    }

    private Map<String, Object> reply(int me, int postId) {
        Post p = posts.get(postId);
        if (p == null) return err(NOT_FOUND);
        if (!visible(p)) return err(NOT_FOUND);
        if (p.author == me) return err(CONFLICT);
        Reply r = replyOf(postId, me);
        if (r == null) {
            r = new Reply();
            r.id = replies.size() + 1;
            r.post = postId;
            r.user = me;
            r.created = stamp();
            replies.add(r);
        }
        return ok("postanswer_id", r.id);
    }

    private Map<String, Object> relationship(int postId, int nUserId) {
        Post p = posts.get(postId);
        if (p == null) return err(NOT_FOUND);
        Reply r = replyOf(postId, nUserId);
        List<Integer> status = new ArrayList<>();
        if (r != null) {
            status.add(r.selected ? 2 : 1);
            status.add(r.selected ? 4 : 3);
        }
        if (remaining(p) == 0) status.add(5);
        return ok("status", status, "postanswer_id", r == null ? 0 : r.id);
    }

    private Map<String, Object> adopt(int replyId) {
        if (replyId < 1 || replyId > replies.size()) return err(NOT_FOUND);
        Reply r = replies.get(replyId - 1);
        Post p = posts.get(r.post);
        if (p.isReward != 1 || !p.paid || r.selected) return err(CONFLICT);
        if (remaining(p) == 0) return err(NO_REWARD);
        r.selected = true;
        users.get(r.user).cents += p.rewardCents;
        return ok();
    }

    private Reply replyOf(int postId, int userId) {
        for (Reply r : replies) {
            if (r.post == postId && r.user == userId) return r;
        }
        return null;
    }

    private int remaining(Post p) {
        if (p.isReward != 1) return 0;
        int left = p.rewardCount;
        for (Reply r : replies) {
            if (r.post == p.id && r.selected) left--;
        }
        return left;
    }

    private static boolean visible(Post p) {
        return p.isReward == 0 || p.paid;
    }

    private List<Post> newestFirst() {
        List<Post> list = new ArrayList<>(posts.values());
        Collections.sort(list, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                return Double.compare(b.stamp, a.stamp);
            }
        });
        return list;
    }

    /** A post as the lists and model.PostBean read it; did_give_answer is for the viewer. */
    private Map<String, Object> postMap(Post p, int viewer) {
        int answers = 0;
        for (Reply r : replies) {
            if (r.post == p.id) answers++;
        }
        return map("id", p.id, "title", p.title, "user", brief(users.get(p.author)), "last_updated", plain(p.stamp),
                "lat", p.lat, "lng", p.lng, "location", p.location, "is_anonymous", p.isAnonymous,
                "is_reward", p.isReward, "reward_price", money(p.rewardCents), "reward_count", p.rewardCount,
                "reward_remaining_count", remaining(p), "postanswer_count", answers,
                "did_give_answer", replyOf(p.id, viewer) != null ? 1 : 0, "images_url", p.images);
    }

    /** Seconds with a fraction, strictly increasing. */
    private double stamp() {
        lastStamp = Math.max(System.currentTimeMillis() / 1000.0, lastStamp + 0.001);
        return lastStamp;
    }

    private Map<String, Object> paged(String key, List<Map<String, Object>> all, JsonObject b) {
        int size = pageSize(b), page = Math.max(1, integer(b, "page"));
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        return ok(key, new ArrayList<>(all.subList(from, to)), "page", to > from ? page + 1 : page,
                "totals", all.size());
    }

    private static int pageSize(JsonObject b) {
        int size = integer(b, "pageSize");
        return size > 0 ? size : 10;
    }

    // ---- user shapes ----

    private static String username(User u) {
        return "dd" + (10000 + u.id);
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (!u.mobile.isEmpty() && u.mobile.equals(mobile)) return u;
        }
        return null;
    }

    private static Map<String, Object> brief(User u) {
        return map("id", u.id, "username", username(u), "nickname", u.nickname, "avatar", u.avatar, "gender", u.gender);
    }

    private static Map<String, Object> contact(User u) {
        return with(brief(u), "mobile", u.mobile, "balance", money(u.cents));
    }

    private static Map<String, Object> full(User u) {
        return with(brief(u), "mobile", u.mobile, "alipay_account", u.alipayAccount, "alipay_name", u.alipayName);
    }

    // ---- small helpers ----

    private static double money(long cents) {
        return cents / 100.0;
    }

    /** A number that Gson writes without an exponent (1797554106.329, not 1.797554106329E9). */
    private static BigDecimal plain(double d) {
        return new BigDecimal(BigDecimal.valueOf(d).toPlainString());
    }

    private static long cents(double money) {
        return Math.round(money * 100);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> with(Map<String, Object> m, Object... keyValues) {
        m.putAll(map(keyValues));
        return m;
    }

    private static Map<String, Object> ok(Object... keyValues) {
        return with(map("error_code", 0), keyValues);
    }

    private static Map<String, Object> err(int code) {
        return map("error_code", code);
    }

    private static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static double num(JsonObject b, String key) {
        try {
            JsonElement e = b.get(key);
            return e == null || !e.isJsonPrimitive() ? 0 : e.getAsDouble();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int integer(JsonObject b, String key) {
        return (int) num(b, key);
    }

    private static List<String> strings(JsonObject b, String key) {
        List<String> list = new ArrayList<>();
        if (b.get(key) != null && b.get(key).isJsonArray()) {
            JsonArray array = b.getAsJsonArray(key);
            for (JsonElement e : array) {
                if (e.isJsonPrimitive()) list.add(e.getAsString());
            }
        }
        return list;
    }
}
