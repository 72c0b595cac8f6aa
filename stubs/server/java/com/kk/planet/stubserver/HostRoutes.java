/*
 * Host routes of the stand-in REST server (see StubServer): host list and profile, the hosts a
 * user has called, random match and the say-hi recommendation list.
 */
package com.kk.planet.stubserver;

import static com.kk.planet.stubserver.StubServer.fail;
import static com.kk.planet.stubserver.StubServer.obj;
import static com.kk.planet.stubserver.StubServer.ok;

import com.kk.planet.stubserver.State.Chat;
import com.kk.planet.stubserver.State.User;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class HostRoutes {
    private HostRoutes() {
    }

    /** The BabyItem JSON of a host. */
    static Map<String, Object> item(State st, User h, String base) {
        return obj("userId", h.id, "name", h.nickName, "nickname", h.nickName, "avatar", h.pictures(base),
                "age", String.valueOf(h.age), "country", h.country, "location", h.location, "status", st.status(h));
    }

    /** Hosts the user has had calls with, latest first. */
    static Set<String> called(State st, User u) {
        List<Chat> chats = new ArrayList<>(st.chats.values());
        Set<String> ids = new LinkedHashSet<>();
        for (int i = chats.size() - 1; i >= 0; i--) {
            Chat c = chats.get(i);
            if (u.id.equals(c.from)) ids.add(c.to);
            if (u.id.equals(c.to)) ids.add(c.from);
        }
        ids.removeIf(id -> st.host(id) == null);
        return ids;
    }

    static void register(StubServer s) {
        State st = s.state;
        s.on("GET", "kk/baby/list", true, c -> ok(st.hosts().stream().map(h -> item(st, h, c.base)).toList()));
        s.on("GET", "kk/user/chatBabys", true, c ->
                ok(called(st, c.user).stream().map(id -> item(st, st.host(id), c.base)).toList()));
        s.on("GET", "kk/baby/info", true, c -> {
            User h = st.host(c.p("userId"));
            if (h == null) return fail(404, "no such host");
            List<Object> gifts = new ArrayList<>();
            h.giftsReceived.forEach((code, n) -> gifts.add(obj("count", n, "url", PayRoutes.giftIcon(code, c.base))));
            String video = c.base + "media/" + h.video;
            return ok(obj("name", h.nickName, "age", h.age, "level", h.level, "location", h.location,
                    "descriptions", h.descriptions, "avatar", h.pictures(c.base), "avatarUrls", h.pictures(c.base),
                    "video", video, "videoUrl", video, "gifts", gifts));
        });
        // The next available host not yet shown in this round; when all were shown, the round restarts.
        s.on("GET", "kk/match/fetch", true, c -> {
            User h = st.hosts().stream().filter(x -> "online".equals(st.status(x)) && !c.user.matched.contains(x.id))
                    .findFirst().orElse(null);
            if (h == null) {
                c.user.matched.clear();
                return fail(1002, "all cards matched");
            }
            c.user.matched.add(h.id);
            boolean free = "FAKE".equals(h.userType);
            if (free) c.user.freeCards.add(h.id);
            String[] pics = h.pictures(c.base).split(",");
            String video = c.base + "media/" + h.video;
            return ok(obj("userId", Long.parseLong(h.id), "nickName", h.nickName, "avatar", pics[0],
                    "matchPageAvatar", pics[pics.length - 1], "sex", h.sex, "country", h.country, "age", h.age,
                    "like", false, "language", h.lang, "matchPageVideo", video, "videoCover", pics[0],
                    "isFree", free, "videoUrl", video, "status", st.status(h)));
        });
        // Say-hi recommendations: online hosts the user has not called yet, at most six.
        s.on("GET", "api/user/recList", false, c -> {
            Set<String> seen = c.user == null ? Set.of() : called(st, c.user);
            Map<String, Object> m = ok(null);
            m.put("users", st.hosts().stream().filter(h -> !"offline".equals(st.status(h)) && !seen.contains(h.id))
                    .limit(6).map(h -> obj("userId", h.id, "nickname", h.nickName, "avatarUrl", h.pictures(c.base).split(",")[0]))
                    .toList());
            return m;
        });
    }
}
