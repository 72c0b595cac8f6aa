/*
 * Payment and gift routes of the stand-in REST server (see StubServer): products per pay type and
 * pay scene, Google Play purchases and subscriptions (each purchase token counts once, an offer only
 * while it is open), web-pay orders (Payssion; see ConfigRoutes' pay page) and their status, the
 * current subscription, the gift list and gift sending.
 */
package com.kk.planet.stubserver;

import static com.kk.planet.stubserver.StubServer.GSON;
import static com.kk.planet.stubserver.StubServer.fail;
import static com.kk.planet.stubserver.StubServer.obj;
import static com.kk.planet.stubserver.StubServer.ok;

import com.kk.planet.stubserver.State.Order;
import com.kk.planet.stubserver.State.User;

import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PayRoutes {
    private PayRoutes() {
    }

    /** type is COIN, VIP_SUB or a pay scene; days of VIP (plans, or free days with a coin pack). */
    record Product(String id, String type, int coins, int bonus, double usd, int vipDays, int discount,
                   int best, int hot, int card, int save) {
    }

    static final List<Product> PRODUCTS = List.of(
            new Product("coin_60", "COIN", 60, 0, 0.99, 0, 0, 0, 0, 0, 0),
            new Product("coin_300", "COIN", 300, 30, 4.99, 0, 10, 0, 0, 0, 0),
            new Product("coin_650", "COIN", 650, 0, 9.99, 0, 0, 1, 0, 0, 0),
            new Product("coin_1400", "COIN", 1400, 0, 19.99, 3, 20, 0, 0, 0, 0),
            new Product("coin_3800", "COIN", 3800, 0, 49.99, 0, 0, 0, 1, 0, 0),
            new Product("vip_7", "VIP_SUB", 0, 0, 4.99, 7, 0, 0, 0, 1, 0),
            new Product("vip_30", "VIP_SUB", 0, 0, 14.99, 30, 0, 0, 1, 2, 25),
            new Product("vip_90", "VIP_SUB", 0, 0, 29.99, 90, 0, 0, 0, 3, 50),
            new Product("new_user_600", "NEWCHARGE", 600, 200, 1.99, 0, 70, 0, 0, 0, 0),
            new Product("one_free_600", "GETONEFREE", 600, 0, 4.99, 0, 0, 0, 0, 0, 0),
            new Product("quick_300", "WRECHARGE", 300, 0, 4.99, 0, 0, 1, 0, 0, 0));

    /** Currency: units per US dollar and symbol. */
    static final Map<String, Object[]> CURRENCIES = Map.of("USD", new Object[]{1.0, "$"},
            "INR", new Object[]{83.0, "₹"}, "IDR", new Object[]{15000.0, "Rp"}, "EUR", new Object[]{0.92, "€"},
            "SAR", new Object[]{3.75, "SAR "}, "BRL", new Object[]{5.0, "R$"});

    static final Object[][] GIFTS = {{1, "Rose", 10}, {2, "Kiss", 20}, {3, "Heart", 50}, {4, "Ring", 199}, {5, "Crown", 520}};

    static String giftIcon(int code, String base) {
        return base + "media/gift" + code + ".png";
    }

    static Product product(String id) {
        return PRODUCTS.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    /** The ChargeProduct JSON, priced in currency (USD when unknown). */
    static Map<String, Object> json(Product p, String currency, String base) {
        String cur = CURRENCIES.containsKey(currency) ? currency : "USD";
        Object[] c = CURRENCIES.get(cur);
        double amount = p.usd * (double) c[0];
        String price = String.format(Locale.US, "%s%.2f", c[1], amount);
        boolean vip = p.type.equals("VIP_SUB");
        return obj("productId", p.id, "productType", p.type, "coinCount", p.coins, "coinNum", p.coins,
                "coinAmount", p.coins, "bonusCoin", p.bonus, "freeDays", vip ? 0 : p.vipDays,
                "discount", p.discount, "discountPercent", p.discount, "savePercent", p.save,
                "bestFlag", p.best, "bestSeller", p.best, "hot", p.hot, "cardPosition", p.card,
                "dayText", vip ? p.vipDays + " Days" : null, "iconUrl", base + "media/" + p.id + ".png",
                "price", price, "originalPrice", String.format(Locale.US, "%s%.2f", c[1], amount * 2),
                "currencyCode", cur, "priceMicros", Math.round(amount * 1_000_000));
    }

    /** Whether a pay scene's offer is open to u. */
    static boolean offered(Product p, User u) {
        return switch (p.type) {
            case "NEWCHARGE" -> !u.newer;
            case "GETONEFREE" -> u.paid && !u.doubled;
            default -> true;
        };
    }

    /** Gives u what p sells. */
    static void credit(User u, Product p) {
        u.balance += p.coins + p.bonus;
        if (p.vipDays > 0) u.vipTime = Math.max(System.currentTimeMillis(), u.vipTime) + p.vipDays * State.DAY;
        u.paid = true;
        if (p.type.equals("NEWCHARGE")) u.newer = true;
        if (p.type.equals("GETONEFREE")) u.doubled = true;
    }

    /** A Google Play purchase: its originalJson names the product and a token that counts once. */
    private static Object google(State st, StubServer.Call c, boolean subscription) {
        Map<?, ?> purchase = GSON.fromJson(c.p("originalJson").isEmpty() ? "{}" : c.p("originalJson"), Map.class);
        Product p = product(String.valueOf(purchase.get("productId")));
        Object token = purchase.get("purchaseToken");
        if (c.p("signature").isEmpty() || p == null || token == null || p.type.equals("VIP_SUB") != subscription
                || purchase.get("purchaseState") instanceof Number n && n.intValue() != 0) {
            return fail(400, "invalid purchase");
        }
        if (!offered(p, c.user)) return fail(404, "no such product");
        if (!st.purchaseTokens.add(String.valueOf(token))) return fail(409, "purchase already used");
        Order o = order(st, c.user, p.id, subscription ? "google_sub" : "google");
        o.status = "PAID";
        credit(c.user, p);
        return ok(obj("orderId", o.id, "balance", c.user.balance, "vipTime", c.user.vipTime));
    }

    static Order order(State st, User u, String productId, String channel) {
        Order o = new Order();
        o.id = st.nextId("o");
        o.userId = u.id;
        o.productId = productId;
        o.channel = channel;
        st.orders.put(o.id, o);
        return o;
    }

    static void register(StubServer s) {
        State st = s.state;
        s.on("GET", "kk/pay/currency/list", true, c -> ok(PRODUCTS.stream()
                .filter(p -> p.type.equals(c.p("payType"))).map(p -> json(p, c.p("currency"), c.base)).toList()));
        s.on("GET", "kk/pay/currency/payScene", true, c -> ok(PRODUCTS.stream()
                .filter(p -> p.type.equals(c.p("payScene")) && offered(p, c.user)).map(p -> json(p, c.p("currency"), c.base)).toList()));
        s.on("POST", "kk/pay/google", true, c -> google(st, c, false));
        s.on("POST", "kk/pay/google/subscribe", true, c -> google(st, c, true));
        s.on("POST", "kk/pay/payssion", true, c -> {
            Product p = product(c.p("productId"));
            if (p == null || !offered(p, c.user)) return fail(404, "no such product");
            Order o = order(st, c.user, p.id, "payssion");
            return ok(obj("orderId", o.id, "payUrl", c.base + "pay/" + o.id));
        });
        s.on("GET", "kk/pay/payssion/order", true, c -> {
            Order o = st.orders.get(c.p("orderId"));
            return o == null || !o.userId.equals(c.user.id) ? fail(404, "no such order")
                    : ok(obj("orderId", o.id, "status", o.status));
        });
        s.on("GET", "kk/pay/google/subscription/current", true, c -> {
            Order last = st.orders.values().stream()
                    .filter(o -> o.userId.equals(c.user.id) && o.channel.equals("google_sub") && o.status.equals("PAID"))
                    .reduce((a, b) -> b).orElse(null);
            // No subscription: an empty one (expireTime -1), as the VIP page expects an answer.
            return ok(last == null || !c.user.isVip() ? obj("expireTime", -1L, "autoRenewing", false)
                    : obj("productId", last.productId, "orderId", last.id, "expireTime", c.user.vipTime, "autoRenewing", true));
        });
        s.on("GET", "kk/gift/list", true, c -> {
            List<Object> list = new java.util.ArrayList<>();
            for (Object[] g : GIFTS) list.add(obj("code", g[0], "name", g[1], "icon", giftIcon((int) g[0], c.base), "price", g[2]));
            return ok(list);
        });
        s.on("POST", "kk/gift/send", true, c -> {
            int code = (int) c.num("code");
            Object[] gift = code >= 1 && code <= GIFTS.length ? GIFTS[code - 1] : null;
            User h = st.host(c.p("toUserId"));
            if (gift == null || h == null) return fail(404, "no such gift or host");
            if (c.user.balance < (int) gift[2]) return fail(2001, "not enough coins");
            c.user.balance -= (int) gift[2];
            h.giftsReceived.merge(code, 1, Integer::sum);
            return ok(obj("code", code, "balance", c.user.balance));
        });
    }
}
