/*
 * Uploads one Bitmap to S3 as a publicly readable JPEG, working on its own HandlerThread. start()
 * creates that thread and posts a step that fetches a session token synchronously, then queues
 * UploadTask on the same thread. The task scales the image to about 102,400 pixels, compresses it
 * and sends a put request; on S3 errors it fetches a new token and tries once more. tokenInfo and
 * the date formatter are used only on that thread. Results go through notifySuccess or
 * notifyFailure, which post to the listener on the main looper and then stop the thread.
 */
package com.kk.planet.network.s3;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.AccessControlList;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.GroupGrantee;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.Permission;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.util.Md5Utils;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.utils.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;

/**
 * 上传Bitmap 到 S3
 */
public class BitmapUploader {

    private static final String LOG_TAG = "d";
    /** The system property kk.s3.endpoint points uploads at another S3 endpoint (e.g. the local server). */
    private static final String S3_ENDPOINT = System.getProperty("kk.s3.endpoint");

    /**
     * Replaced on every fetchTokenInfo call; it is null when the server answers without a body.
     */
    private AwsTokenInfo tokenInfo;
    private Handler handler;

    /**
     * SimpleDateFormat is not thread-safe, but this formatter and date are used only inside
     * UploadTask on the worker thread.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy/MM",Locale.US);
    private Date date = new Date();

    private Bitmap bitmap;

    private String keyPrefix;

    /**
     * 监听上传的结果
     */
    public interface UploadListener {
        void onUploadSuccess(String key,String url);

        void onUploadFailure();
    }

    private UploadListener listener;


    /**
     * keyPrefix must be non-empty, or the upload fails at once. It is joined to the date path with
     * no separator, so it must carry its own trailing slash if one is wanted.
     */
    public BitmapUploader(Bitmap bitmap, String keyPrefix) {
        this.keyPrefix = keyPrefix;
        this.bitmap = bitmap;
    }

    /**
     * Runs on the worker thread. The callback is posted to the main looper so the listener runs on
     * the UI thread, and then the worker thread is shut down. If listener is still null at this
     * point, the result is dropped.
     */
    private void notifySuccess(final String key,final String url) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onUploadSuccess(key,url);
                }
            });
        }
        quitHandler();
    }

    private void notifyFailure() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onUploadFailure();
                }
            });
        }
        quitHandler();
    }

    /**
     * 在后台线程中开始上传图片，只能调用一次
     */
    public void start() {
        // handler is never reset, so an uploader cannot start again even after it has finished;
        // use a new instance for each image.
        if (handler != null) {
            throw new IllegalStateException("can not start UploadBitmapToS3 twice");
        }

        // 准备图片上传处理的线程
        HandlerThread handlerThread = new HandlerThread("UploadBitmapToS3");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                //获取token
                fetchTokenInfo();
                // Queued as a separate message after the fetch. Because the token is fresh,
                // UploadTask normally skips its own fetch.
                handler.post(new UploadTask(bitmap));
            }
        });
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Call only after start(), since handler is null before that. Pending messages are dropped
     * first, then quitSafely lets the current message finish before the looper stops.
     */
    public void quitHandler() {
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quitSafely();
    }


    private class UploadTask implements Runnable {

        private Bitmap bitmap;

        UploadTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // Fetches again when there is no token, or when isInExpiredTime reports it is past its
            // lifetime.
            if (tokenInfo == null || !tokenInfo.isInExpiredTime()) {
                fetchTokenInfo();
            }
            // A null bucket name also covers a token whose result could not be decrypted.
            if (bitmap == null || TextUtils.isEmpty(keyPrefix) || tokenInfo == null || tokenInfo.getBucketName() == null) {
                notifyFailure();
                return;
            }
            float originalRatio = 1.0F * bitmap.getWidth() / bitmap.getHeight();
            // Keeps the aspect ratio and aims for width times height of about 1024 * 100 pixels;
            // the value computed is the new height, since scale divides it by the old height.
            // Example: 1000x500 gives ratio 2, sqrt(51200) = 226, scale 0.452, output 452x226.
            // Smaller images are scaled up.
            int targetWidth = (int) Math.sqrt(1024 * 100 / originalRatio);
            float scale = targetWidth * 1.0f /bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(bitmap.getByteCount());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            byte[] imageBytes = outputStream.toByteArray();
            InputStream inputStream = new ByteArrayInputStream(imageBytes);
            AccessControlList accessControlList = new AccessControlList();
            // Read for AllUsers lets the object be fetched without credentials through the URL
            // built below.
            accessControlList.grantPermission(GroupGrantee.AllUsers, Permission.Read);
            ObjectMetadata objectMetadata = new ObjectMetadata();
            objectMetadata.setContentLength(imageBytes.length);
            objectMetadata.setContentType("image/jpeg");
            // 864,000 seconds is ten days.
            objectMetadata.setCacheControl("max-age=864000");


            //设置md5去校验上传用
            try {
                objectMetadata.setContentMD5(Md5Utils.md5AsBase64(imageBytes));
            } catch (Exception e) {
                throw new AmazonClientException("Unable to calculate MD5 hash: " + e.getMessage(), e);
            }

            Exception exception = null;
            int retryCount = 0;
            date.setTime(System.currentTimeMillis());
            String datePath = dateFormat.format(date);

            String fileName = FileNameUtil.fromBytes(imageBytes);
            //设置保存的对象名称
            String key = tokenInfo.getBucketProductionName() + keyPrefix + datePath + "/" + fileName + ".jpg";

            if (!TextUtils.isEmpty(tokenInfo.getBucketName())) {
                // Bucket and key are fixed here from the current token; retries change only the
                // credentials.
                PutObjectRequest putObjectRequest = new PutObjectRequest(tokenInfo.getBucketName(), key, inputStream, objectMetadata);
                putObjectRequest.withAccessControlList(accessControlList);
                try {
                    // 失败后重新获取token再试，最多两次
                    for (; retryCount < 2; retryCount++) {
                        // Only AmazonS3Exception and NullPointerException lead to another try; any
                        // other AmazonClientException goes to the outer catch and fails at once.
                        // After the loop retryCount is 0 or 1 on success, and 2 when both tries
                        // failed.
                        try {
                            // Each try reads the image from its start, as a failed one has read the stream it had
                            putObjectRequest.setInputStream(new ByteArrayInputStream(imageBytes));
                            // The client is rebuilt on each try so that credentials from a
                            // refetched token take effect.
                            BasicSessionCredentials sessionCredentials = new BasicSessionCredentials(tokenInfo.getAccessKey(), tokenInfo.getSecretAccessKey(), tokenInfo.getSessionToken());
                            ClientConfiguration configuration = new ClientConfiguration();
                            configuration.setProtocol(Protocol.HTTPS);
                            AmazonS3Client amazonS3Client = new AmazonS3Client(sessionCredentials, configuration);
                            // When the endpoint property is set, path-style access puts the bucket
                            // in the URL path rather than the host name.
                            if (S3_ENDPOINT != null) {
                                amazonS3Client.setEndpoint(S3_ENDPOINT);
                                amazonS3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
                            }
                            amazonS3Client.putObject(putObjectRequest);
                            break;
                        } catch (AmazonS3Exception amazonS3Exception) {
                            exception = amazonS3Exception;
                        } catch (NullPointerException e) {
                            exception = e;
                            AppLogger.error(LOG_TAG, "NullPointerException occur while upload frame", e);
                        }
                        // Runs after every failed try, including the last one.
                        fetchTokenInfo();
                    }

                    if (retryCount >= 2) {
                        StringWriter stringWriter = new StringWriter();
                        PrintWriter printWriter = new PrintWriter(stringWriter);
                        printWriter.println("retryCount = " + retryCount + ", key = " + key + ", bitmapSize = " + bitmap.getByteCount());
                        exception.printStackTrace(printWriter);
                        AppLogger.error(LOG_TAG, stringWriter.toString());
                        notifyFailure();
                        return;
                    }

                    // Path-style public URL: urlPrefix/bucketName/key.
                    String resultUrl = tokenInfo.getUrlPrefix() + "/" + tokenInfo.getBucketName() + "/" + key;
                    notifySuccess(key,resultUrl);
                } catch (AmazonClientException e) {
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    printWriter.println("retryCount = " + retryCount + ", key = " + key + ", bitmapSize = " + bitmap.getByteCount());
                    e.printStackTrace(printWriter);
                    AppLogger.error(LOG_TAG, stringWriter.toString());
                    notifyFailure();
                }
                return;
            }
            // Reached only when the bucket name is empty.
            notifyFailure();
        }
    }

    /**
     * 获取上传token
     */
    private void fetchTokenInfo() {
        try {
            // execute() blocks, so this must run off the main thread, as it does on the worker. An
            // IOException leaves the previous tokenInfo in place.
            AwsTokenApi api = RetrofitClient.create(AwsTokenApi.class);
            Call<AwsTokenInfo> call = api.fetchS3SessionToken();
            tokenInfo = call.execute().body();
            // Decrypts here so the getters are filled before UploadTask reads them.
            if (tokenInfo != null && tokenInfo.result != null) {
                tokenInfo.parseResult();
            }
        } catch (IOException ignored) {

        }

    }

}
