/*
 * Account routes of the stand-in REST server (see StubServer): guest accounts, password and
 * third-party sign-in, profile, sign-out, feedback, IM token (only for a VIP), balance and paid state.
 */
package com.kk.planet.stubserver;

import static com.kk.planet.stubserver.StubServer.fail;
import static com.kk.planet.stubserver.StubServer.obj;
import static com.kk.planet.stubserver.StubServer.ok;

import com.kk.planet.stubserver.State.User;

import java.util.Map;
import java.util.UUID;

final class UserRoutes {
    private UserRoutes() {
    }

    /** The UserBean JSON; mine adds the password and session values, and the IM token while u is VIP. */
    static Map<String, Object> bean(User u, String base, boolean mine) {
        Map<String, Object> m = obj("userId", u.id, "nickName", u.nickName, "avatar", u.pictures(base),
                "status", u.status, "lang", u.lang, "country", u.country, "vip", u.isVip(),
                "userType", u.userType, "sex", u.sex);
        if (mine) {
            m.putAll(obj("password", u.password, "authKey", u.token, "rongCloudTk", imToken(u),
                    "google", u.google, "fb", u.fb));
        }
        return m;
    }

    /** An account gets an IM token only while it is VIP; once given, the token stays its own. */
    private static String imToken(User u) {
        if (u.imToken == null && u.isVip()) u.imToken = u.id + "@" + UUID.randomUUID();
        return u.isVip() ? u.imToken : null;
    }

    static void register(StubServer s) {
        State st = s.state;
        // The device's guest account (found by its Android id), created on first use.
        s.on("POST", "kk/user", false, c -> {
            String device = c.p("aid").isEmpty() ? c.p("tk") : c.p("aid");
            User u = device.isEmpty() ? null : st.users.values().stream()
                    .filter(x -> device.equals(x.device)).findFirst().orElse(null);
            if (u == null) {
                u = st.newUser();
                u.device = device.isEmpty() ? null : device;
                if (!c.p("lc").isEmpty()) u.country = c.p("lc").toUpperCase();
                if (!c.p("lang").isEmpty()) u.lang = c.p("lang");
            }
            if (st.session(u.token) == null) st.signIn(u);
            return ok(bean(u, c.base, true));
        });
        s.on("POST", "kk/user/login", false, c -> {
            User u = st.users.get(c.p("userId"));
            if (u == null || !u.password.equals(c.p("password"))) return fail(1001, "wrong user id or password");
            st.signIn(u);
            return ok(bean(u, c.base, true));
        });
        s.on("POST", "kk/user/bind", false, c -> {
            String type = c.p("loginType"), id = c.p("thirdPlatformUserId");
            if (!type.equals("GOOGLE") && !type.equals("FB") || id.isEmpty() || c.p("verifyToken").isEmpty()) {
                return fail(400, "bad login");
            }
            boolean google = type.equals("GOOGLE");
            User u = st.users.values().stream().filter(x -> id.equals(google ? x.google : x.fb)).findFirst()
                    .orElseGet(() -> c.user != null ? c.user : st.newUser());
            if (google) u.google = id; else u.fb = id;
            if (u != c.user) st.signIn(u);
            return ok(bean(u, c.base, true));
        });
        s.on("PUT", "kk/user", true, c -> {
            if (!c.p("nickName").isEmpty()) c.user.nickName = c.p("nickName");
            if (!c.p("avatar").isEmpty()) c.user.avatar = c.p("avatar");
            return ok(bean(c.user, c.base, true));
        });
        s.on("POST", "kk/user/userInfo", true, c -> {
            User u = st.users.get(c.p("userId"));
            return u == null ? fail(404, "no such user") : ok(bean(u, c.base, u == c.user));
        });
        s.on("POST", "kk/user/signOut", true, c -> {
            st.sessions.remove(c.user.token);
            c.user.token = null;
            return ok(null);
        });
        s.on("POST", "kk/user/registerRongCloud", true, c ->
                c.user.isVip() ? ok(bean(c.user, c.base, true)) : fail(403, "not a VIP"));
        s.on("POST", "kk/user/feedback", true, c -> {
            if (c.p("content").isBlank()) return fail(400, "empty feedback");
            st.feedback.add(obj("userId", c.user.id, "email", c.p("email"), "content", c.p("content"),
                    "time", System.currentTimeMillis()));
            return ok(null);
        });
        s.on("GET", "kk/user/coinLeft", true, c -> ok(obj("balance", c.user.balance, "vipTime", c.user.vipTime)));
        s.on("GET", "kk/user/paid", true, c -> ok(obj("newer", c.user.newer, "double", c.user.doubled, "paid", c.user.paid)));
    }
}
