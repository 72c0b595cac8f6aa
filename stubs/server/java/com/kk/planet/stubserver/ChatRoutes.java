/*
 * Call and scripted-message routes of the stand-in REST server (see StubServer): video calls
 * between a user and a host (call, accept, join, refuse, cancel with per-minute charge, rate,
 * free video), the hosts' message scripts and free-video offers.
 */
package com.kk.planet.stubserver;

import static com.kk.planet.stubserver.StubServer.fail;
import static com.kk.planet.stubserver.StubServer.obj;
import static com.kk.planet.stubserver.StubServer.ok;

import com.kk.planet.stubserver.State.Chat;
import com.kk.planet.stubserver.State.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ChatRoutes {
    private ChatRoutes() {
    }

    /** The chat when the caller takes part in it, else null. */
    private static Chat mine(State st, StubServer.Call c) {
        Chat chat = st.chats.get(c.p("chatId"));
        return chat != null && (c.user.id.equals(chat.from) || c.user.id.equals(chat.to)) ? chat : null;
    }

    /** Ends a chat; a joined one not free costs the user RATE coins per started minute, at most the balance. */
    static void end(State st, Chat chat, String state, String reason) {
        if ("joined".equals(chat.state) && !chat.free) {
            User u = st.users.get(st.users.get(chat.from).isHost() ? chat.to : chat.from);
            long minutes = (System.currentTimeMillis() - chat.joinTime + 59_999) / 60_000;
            chat.cost = Math.min(u.balance, minutes * State.RATE);
            u.balance -= chat.cost;
        }
        if ("calling".equals(chat.state) || "joined".equals(chat.state)) {
            chat.state = state;
            chat.reason = reason;
        }
    }

    static void register(StubServer s) {
        State st = s.state;
        s.on("POST", "kk/chat/call", true, c -> {
            String exchange = c.p("exchangeId");
            String to = c.num("toId") == 0 && !exchange.isEmpty() ? st.exchanges.get(exchange) : c.p("toId");
            User peer = to == null ? null : st.users.get(to);
            long today = System.currentTimeMillis() / State.DAY;
            long calls = st.chats.values().stream()
                    .filter(x -> x.from.equals(c.user.id) && x.created / State.DAY == today).count();
            if (peer == null || peer == c.user || "offline".equals(st.status(peer))) return fail(2002, "peer offline");
            if ("busy".equals(st.status(peer))) return fail(2003, "peer busy");
            if (!c.user.isHost() && c.user.balance < State.MIN_BALANCE) return fail(2001, "not enough coins");
            if (calls >= State.CALLS_PER_DAY) return fail(2004, "call limit reached");
            Chat chat = new Chat();
            chat.id = st.nextId("c");
            chat.from = c.user.id;
            chat.to = peer.id;
            chat.exchangeId = exchange.isEmpty() ? null : exchange;
            // a call that the free match card of this host starts
            chat.free = "kp_card_like".equals(c.p("scene")) && c.user.freeCards.remove(peer.id);
            st.chats.put(chat.id, chat);
            return ok(obj("joinFlag", 1, "chatId", chat.id, "peerState", st.status(peer), "joinTime", 0));
        });
        s.on("POST", "kk/chat/accept", true, c -> {
            Chat chat = mine(st, c);
            if (chat == null || !c.user.id.equals(chat.to) || !"calling".equals(chat.state)) return fail(404, "no such call");
            if (!c.user.isHost() && c.user.balance < State.MIN_BALANCE) return fail(2001, "not enough coins");
            chat.state = "joined";
            chat.joinTime = System.currentTimeMillis();
            return ok(obj("joinTime", chat.joinTime));
        });
        s.on("POST", "kk/chat/join", true, c -> {
            Chat chat = mine(st, c);
            if (chat == null || !"calling".equals(chat.state) && !"joined".equals(chat.state)) return fail(404, "no such call");
            if (chat.joinTime == 0) chat.joinTime = System.currentTimeMillis();
            chat.state = "joined";
            return ok(obj("joinTime", chat.joinTime));
        });
        s.on("POST", "kk/chat/refuse", true, c -> {
            Chat chat = mine(st, c);
            if (chat == null) return fail(404, "no such call");
            end(st, chat, "refused", "refuse");
            return ok(null);
        });
        s.on("POST", "kk/chat/cancel", true, c -> {
            Chat chat = mine(st, c);
            if (chat == null) return fail(404, "no such call");
            end(st, chat, "ended", c.p("reason"));
            return ok(obj("cost", chat.cost, "balance", c.user.balance));
        });
        s.on("POST", "kk/chat/rate", true, c -> {
            Chat chat = mine(st, c);
            if (chat == null || chat.joinTime == 0) return fail(404, "no such call");
            chat.evaluation = c.p("evaluation");
            return ok(null);
        });
        // A host's free video, once per user and host.
        s.on("GET", "kk/user/video", true, c -> {
            User h = st.host(c.p("babyId"));
            if (h == null || h.video == null) return fail(404, "no video");
            if (!c.user.freeVideos.add(h.id)) return fail(2001, "free video used");
            return ok(obj("chatId", c.p("chatId"), "videoUrl", c.base + "media/" + h.video));
        });
        // Free-video offers from the hosts whose free video the user has not had yet, one a minute.
        s.on("GET", "kk/user/fcvList", true, c -> {
            List<Object> list = new ArrayList<>();
            for (User h : st.hosts()) {
                if (h.video != null && "FAKE".equals(h.userType) && !c.user.freeVideos.contains(h.id)) {
                    list.add(obj("id", "fcv" + h.id, "interval", String.valueOf(60 * (list.size() + 1)),
                            "userId", h.id, "videoUrl", c.base + "media/" + h.video));
                }
            }
            return ok(list);
        });
        // The next script of a host (the one that has written least to this user when none is named).
        s.on("GET", "kk/user/getMsg", true, c -> {
            User h = c.p("babyId").isEmpty()
                    ? st.hosts().stream().min(Comparator.comparingInt(x -> c.user.scripts.getOrDefault(x.id, 0))).orElse(null)
                    : st.host(c.p("babyId"));
            if (h == null) return fail(404, "no such host");
            int n = c.user.scripts.merge(h.id, 1, Integer::sum) - 1;
            return ok(obj("babyUid", h.id, "items", script(h, n, c.base)));
        });
    }

    /** Script n of host h (the scripts repeat): text, voice, image, video (7001) and missed-call (7002) items. */
    private static List<Map<String, Object>> script(User h, int n, String base) {
        String[] pics = h.pictures(base).split(",");
        String video = base + "media/" + h.video;
        return switch (n % 3) {
            case 0 -> List.of(item(7003, "Hi, I'm " + h.nickName + " from " + h.location + "!", null, 3),
                    item(7005, pics[0], null, 15));
            case 1 -> List.of(item(7003, "Are you there? I'd love to talk.", null, 5),
                    item(7004, base + "media/voice" + h.id + ".m4a", null, 20),
                    item(7002, h.nickName + " called you", null, 40));
            default -> List.of(item(7001, video, pics[pics.length - 1], 5),
                    item(7003, "Did you like my video?", null, 25));
        };
    }

    private static Map<String, Object> item(int type, String content, String image, int delay) {
        return obj("type", type, "content", content, "image", image, "delaySeconds", delay);
    }
}
