/*
 * Runs BitmapUploader against the stub server, which serves S3 under the path set in
 * kk.s3.endpoint and keeps stored objects in its state's s3 map. upload builds a 200 by 100
 * bitmap, resets the callback fields, starts the uploader and waits until either callback fires.
 * That leaves key and url, or failed, for the test to check. Credentials come from the signed-in
 * user, so tests decide whether they exist by signing in or not.
 */
package com.kk.planet.network.s3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.stubserver.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** J56: a bitmap goes, scaled to about 100k pixels and JPEG-compressed, to S3 with fetched temporary credentials. */
@RunWith(AppTestRunner.class)
public class BitmapUploaderTest {
    private String key;
    private String url;
    /**
     * Reset on every upload, so a second upload in the same test reports only its own outcome.
     */
    private boolean failed;
    private State state;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        state = TestEnv.server().state();
        System.setProperty("kk.s3.endpoint", "http://127.0.0.1:" + TestEnv.server().port() + "/s3");
    }

    private void upload(String prefix) throws Exception {
        key = null;
        failed = false;
        BitmapUploader uploader = new BitmapUploader(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), prefix);
        uploader.setListener(new BitmapUploader.UploadListener() {
            @Override
            public void onUploadSuccess(String k, String u) {
                key = k;
                url = u;
            }

            @Override
            public void onUploadFailure() {
                failed = true;
            }
        });
        uploader.start();
        TestEnv.await(() -> key != null || failed);
    }

    private static void signIn() throws Exception {
        TestEnv.signIn();
    }

    @Test
    public void uploadStoresScaledJpegServedAtReturnedUrl() throws Exception {
        signIn();
        upload("/avatar/");
        // Objects are stored under the bucket name followed by the returned key.
        byte[] data = state.s3.get("kkplanet/" + key);
        // The slashes of the prefix fold into the key, which ends in a file name derived from the
        // stored bytes; the key itself is the failure message.
        assertTrue(key, key.startsWith("prod/avatar/") && key.endsWith("/" + FileNameUtil.fromBytes(data) + ".jpg"));
        Bitmap stored = BitmapFactory.decodeByteArray(data, 0, data.length);
        // 452 by 226 keeps the source's 2:1 ratio at 102,152 pixels.
        assertEquals(452, stored.getWidth());
        assertEquals(226, stored.getHeight());

        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        assertEquals("image/jpeg", get.getContentType());
        assertArrayEquals(data, get.getInputStream().readAllBytes());
    }

    /** A token answer with fewer than its eight parts leaves the credentials unset, for the upload to fail on. */
    @Test
    public void shortTokenAnswerGivesNoCredentials() throws Exception {
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode("CfJBAetuj55ngnDL0Fdjag=="), "AES"));
        AwsTokenInfo info = new AwsTokenInfo();
        // Encrypts a plain text with too few parts, in the form parseResult decrypts.
        info.result = Base64.getEncoder().encodeToString(aes.doFinal("kkplanet:::AK1".getBytes(StandardCharsets.UTF_8)));
        info.parseResult();
        assertNull(info.getBucketName());
    }

    @Test
    public void noCredentialsOrNoPrefixFailsWithoutUpload() throws Exception {
        state.s3.clear();
        // Without signIn the first upload has no credentials and fails. Once signed in, an empty
        // prefix fails as well, and the empty store shows that neither attempt stored anything.
        upload("/avatar/");
        assertTrue(failed);
        signIn();
        upload("");
        assertTrue(failed);
        assertNull(key);
        assertTrue(state.s3.isEmpty());
    }
}
