/*
 * Config, S3 and file routes of the stand-in REST server (see StubServer): common and cloud config,
 * the encrypted S3 session token, S3 object PUT/GET under /s3/<bucket>/<key>, placeholder media under
 * /media/ and the web-pay page /pay/<orderId>, which shows an order and leaves it as it is: the payment
 * service is not served, and only a test's own call (State.payOrder) pays an order.
 */
package com.kk.planet.stubserver;

import static com.kk.planet.stubserver.StubServer.obj;
import static com.kk.planet.stubserver.StubServer.ok;
import static com.kk.planet.stubserver.StubServer.send;

import com.kk.planet.stubserver.State.Order;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class ConfigRoutes {
    /** The key AwsTokenInfo's result is read with (AES/ECB, Base64). */
    static final String S3_KEY = "CfJBAetuj55ngnDL0Fdjag==";
    static final String BUCKET = "kkplanet";
    /** A 1x1 PNG, the placeholder for every picture. */
    static final byte[] PIXEL = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private ConfigRoutes() {
    }

    static void register(StubServer s) {
        State st = s.state;
        s.on("GET", "kk/config/common", false, c -> ok(obj("minBalance", State.MIN_BALANCE, "threshold", 30,
                "callBalanceLimit", 30, "rate", State.RATE, "cost", State.RATE, "levelLimit", 30)));
        s.on("GET", "kk/config/cloudConfig", false, c ->
                ok(StubServer.GSON.toJson(obj("videoChatEnabled", true, "showCurrencyPrice", st.showCurrencyPrice))));
        // Temporary S3 credentials for this server's /s3/ endpoint, encrypted as AwsTokenInfo reads them.
        s.on("GET", "kk/user/getS3SessionToken", true, c -> {
            String session = UUID.randomUUID().toString();
            st.s3Tokens.add(session);
            String plain = String.join(":::", BUCKET, "AK" + c.user.id, UUID.randomUUID().toString(), session,
                    "us-east-1", "3600", "prod", c.base + "s3");
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(S3_KEY), "AES"));
            var m = StubServer.answer(0, "ok");
            m.put("result", Base64.getEncoder().encodeToString(aes.doFinal(plain.getBytes(StandardCharsets.UTF_8))));
            return m;
        });
    }

    static void file(StubServer s, HttpExchange ex, String path, byte[] body) throws Exception {
        State st = s.state;
        String method = ex.getRequestMethod();
        synchronized (st) {
            if (path.startsWith("/s3/") && method.equals("PUT")) {
                if (!st.s3Tokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("x-amz-security-token")))) {
                    send(ex, 403, "application/xml", "<Error><Code>InvalidToken</Code></Error>");
                    return;
                }
                String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
                byte[] data = sha != null && sha.startsWith("STREAMING-") ? unchunk(body) : body;
                st.s3.put(path.substring(4), data);
                st.s3Types.put(path.substring(4), ex.getRequestHeaders().getFirst("Content-Type"));
                ex.getResponseHeaders().set("ETag", "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data)) + "\"");
                send(ex, 200, null, new byte[0]);
            } else if (path.startsWith("/s3/")) {
                byte[] data = st.s3.get(path.substring(4));
                send(ex, data == null ? 404 : 200, st.s3Types.get(path.substring(4)), data == null ? new byte[0] : data);
            } else if (path.startsWith("/media/")) {
                boolean av = path.endsWith(".mp4") || path.endsWith(".m4a");
                send(ex, 200, av ? "video/mp4" : "image/png", av ? new byte[0] : PIXEL);
            } else {
                Order o = st.orders.get(path.substring(5));
                send(ex, o == null ? 404 : 200, "text/html", o == null ? "No such order" : "<html><body>Order " + o.id + ": " + o.status + "</body></html>");
            }
        }
    }

    /** The data of an aws-chunked body: "<hex size>;chunk-signature=...\r\n<data>\r\n" chunks up to size 0. */
    static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < body.length) {
            int eol = i;
            while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n')) eol++;
            String head = new String(body, i, eol - i, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(head.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(body, eol + 2, size);
            i = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }
}
