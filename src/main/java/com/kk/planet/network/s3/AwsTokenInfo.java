/*
 * Holds an S3 session token sent by the server. The result field carries AES-encrypted text that
 * parseResult decrypts through AesUtils, splits, and writes into the eight credential fields by
 * reflection. isInExpiredTime then compares the object's age with expireSecond. BitmapUploader
 * calls parseResult right after fetching and reads the getters afterwards.
 */
package com.kk.planet.network.s3;

import com.google.gson.annotations.SerializedName;
import com.kk.planet.network.model.BaseResponse;
import com.kk.planet.utils.AppLogger;

import java.lang.reflect.Field;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AwsTokenInfo extends BaseResponse {

    /**
     * The order must match the values in the decrypted text, and each name must equal a declared
     * field, because parseResult looks them up with getDeclaredField.
     */
    private static final String[] fieldNames = new String[]{
            "bucketName",
            "accessKey",
            "secretAccessKey",
            "sessionToken",
            "region",
            "expireSecond",
            "bucketProductionName",
            "urlPrefix"};
    @SerializedName("result")
    public String result;
    private String bucketName;
    private String accessKey;
    private String secretAccessKey;
    private String sessionToken;
    private String region;
    private String expireSecond;
    private String bucketProductionName;
    private String urlPrefix;
    /**
     * Age is counted from construction of the object, not from when parseResult ran.
     */
    private long startTime = System.currentTimeMillis();

    public String getAccessKey() {
        return accessKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getBucketProductionName() {
        return bucketProductionName;
    }

    public String getExpireSecond() {
        return expireSecond;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    /**
     * True while the token is within its lifetime. For example, expireSecond "3600" gives true
     * until 3,600,000 ms after startTime. A missing result gives false, and so does an
     * expireSecond that is null (as after a failed decrypt) or not a number.
     */
    public boolean isInExpiredTime() {
        if (result == null) {
            return false;
        }
        int expire;
        try {
            expire = Integer.parseInt(expireSecond);
        } catch (NumberFormatException ignored) {
            return false;
        }

        return System.currentTimeMillis() - startTime < expire * 1000;
    }

    public void parseResult() {
        try {
            if (result == null) {
                AppLogger.debug("AwsTokenInfo", "the result of AwsTokenInfo can not be null");
                return;
            }
            String decodeResult = AesUtils.decrypt(result);
            // String.split drops trailing empty strings, so an empty last value shortens the
            // array. With fewer than eight parts nothing is set and every field stays null; extra
            // parts are ignored.
            String[] entries = decodeResult.split(":::");
            if (entries.length >= fieldNames.length) {
                for (int i = 0; i < fieldNames.length; i++) {
                    Field field = AwsTokenInfo.class.getDeclaredField(fieldNames[i]);
                    field.set(this, entries[i]);
                }
            }
        } catch (NoSuchFieldException e) {
            // Failures are only printed, never rethrown, so callers notice them through null
            // getters.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
    }

}
