/*
 * In-memory state of the stand-in REST server (see StubServer): accounts and sessions, hosts,
 * calls, purchases, gifts, feedback, scripted host messages and stored S3 objects.
 */
package com.kk.planet.stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class State {
    static final long DAY = 86_400_000L;
    /** A session ends this long after it was issued. */
    static final long SESSION_TTL = 30 * DAY;
    static final int RATE = 30, MIN_BALANCE = 30, CALLS_PER_DAY = 30;

    public static final class User {
        public String id, password, token, imToken, nickName, avatar = "", country = "US", lang = "en";
        public String userType = "USER", status = "online", google, fb, device, location, video;
        public int sex = 1, age, level = 1;
        public long balance, vipTime = -1, tokenTime;
        /** Paid anything; bought the new-user offer; bought the "get one free" offer. */
        public boolean paid, newer, doubled;
        public Map<String, String> descriptions = new HashMap<>();
        public Map<Integer, Integer> giftsReceived = new LinkedHashMap<>();
        /** Hosts already shown by match/fetch in the current round. */
        public Set<String> matched = new HashSet<>();
        /** Per host: how many scripts it has sent to this user; free videos used. */
        public Map<String, Integer> scripts = new HashMap<>();
        public Set<String> freeVideos = new HashSet<>();
        /** Hosts whose match card was served free, until a call from that card. */
        public Set<String> freeCards = new HashSet<>();

        public boolean isHost() {
            return "BABY".equals(userType) || "FAKE".equals(userType);
        }

        public boolean isVip() {
            return vipTime > System.currentTimeMillis();
        }

        /** The avatar URLs; seeded names are served under /media/. */
        String pictures(String base) {
            return avatar.isEmpty() ? "" : String.join(",", Arrays.stream(avatar.split(","))
                    .map(a -> a.startsWith("http") ? a : base + "media/" + a).toList());
        }
    }

    public static final class Chat {
        public String id, from, to, state = "calling", reason, evaluation, exchangeId;
        public long created = System.currentTimeMillis(), joinTime, cost;
        /** Started from a match card served free: not charged. */
        public boolean free;
    }

    public static final class Order {
        public String id, userId, productId, channel, status = "PENDING";
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, User> sessions = new HashMap<>();
    public final Map<String, Chat> chats = new LinkedHashMap<>();
    public final Map<String, Order> orders = new HashMap<>();
    public final Map<String, String> exchanges = new HashMap<>();
    public final Set<String> purchaseTokens = new HashSet<>();
    public final Set<String> s3Tokens = new HashSet<>();
    public final Map<String, byte[]> s3 = new HashMap<>();
    public final Map<String, String> s3Types = new HashMap<>();
    public final List<Map<String, Object>> feedback = new ArrayList<>();
    /** The cloud config: plan cards also show the local-currency price. */
    public boolean showCurrencyPrice = true;
    private int seq = 100000;

    /** For tests only, as the payment service would after a payment: marks a web-pay order paid and credits it. */
    public synchronized void payOrder(String orderId) {
        Order o = orders.get(orderId);
        o.status = "PAID";
        PayRoutes.credit(users.get(o.userId), PayRoutes.product(o.productId));
    }

    State() {
        host("BABY", "Lina", 23, "PH", "Manila", "online", "Love music and long talks.");
        host("BABY", "Sofia", 25, "CO", "Medellin", "online", "Dancing is my life.");
        host("FAKE", "Aiko", 22, "JP", "Osaka", "online", "Let's chat about anime!");
        host("BABY", "Maya", 27, "IN", "Mumbai", "busy", "Coffee, books and good vibes.");
        host("FAKE", "Elena", 24, "RU", "Moscow", "online", "Tell me about your day.");
        host("BABY", "Nora", 26, "EG", "Cairo", "offline", "Travel lover.");
    }

    private void host(String type, String name, int age, String country, String city, String status, String about) {
        User h = newUser();
        h.userType = type;
        h.nickName = name;
        h.age = age;
        h.sex = 0;
        h.country = country;
        h.location = city;
        h.status = status;
        h.level = 1 + age % 5;
        h.avatar = "h" + h.id + "_1.jpg,h" + h.id + "_2.jpg";
        h.video = "h" + h.id + ".mp4";
        h.descriptions.put("en", about);
        h.password = "host" + h.id;
    }

    User newUser() {
        User u = new User();
        u.id = String.valueOf(++seq);
        u.password = UUID.randomUUID().toString().substring(0, 8);
        u.nickName = "Guest" + u.id;
        users.put(u.id, u);
        return u;
    }

    /** Starts a new session for u; an earlier session of u ends (that client is kicked out). */
    String signIn(User u) {
        if (u.token != null) sessions.remove(u.token);
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.tokenTime = System.currentTimeMillis();
        sessions.put(u.token, u);
        return u.token;
    }

    User session(String token) {
        User u = token == null ? null : sessions.get(token);
        return u == null || System.currentTimeMillis() - u.tokenTime > SESSION_TTL ? null : u;
    }

    /** The answer for a missing session: expired when the token was issued and is too old, else kicked out. */
    Object sessionError(String token) {
        return token != null && sessions.containsKey(token)
                ? StubServer.fail(402, "session expired") : StubServer.fail(401, "kicked out");
    }

    List<User> hosts() {
        return users.values().stream().filter(User::isHost).toList();
    }

    User host(String id) {
        User u = users.get(id);
        return u != null && u.isHost() ? u : null;
    }

    /** "busy" while in a joined call, else the stored status. */
    String status(User u) {
        for (Chat c : chats.values()) {
            if ("joined".equals(c.state) && (u.id.equals(c.from) || u.id.equals(c.to))) return "busy";
        }
        return u.status;
    }

    String nextId(String prefix) {
        return prefix + (++seq);
    }
}
