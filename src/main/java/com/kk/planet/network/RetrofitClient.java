/*
 * Builds one shared OkHttp client and Retrofit instance and hands out cached service proxies from
 * them. Requests pass through the signature, decrypt and URL-count interceptors and then a status
 * check. Responses are decoded by GsonConverterFactory and exposed as RxJava 2 types. create
 * builds the singleton on first use with a 15-second timeout and keeps one proxy per interface
 * class.
 */
package com.kk.planet.network;

import android.content.Context;
import android.provider.Settings;

import com.kk.planet.crypto.DecryptInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitClient {

  private static final HashMap<Class, Object> serviceCache = new HashMap<>();

  private final OkHttpClient okHttpClient;
  /** The server; the system property kk.base.url points it elsewhere (e.g. at the local server). */
  public static String BASE_URL = System.getProperty("kk.base.url", "https://live.example/");
  private static RetrofitClient instance;
  private Retrofit retrofit;

  /**
   * tOut is applied in seconds to the connect, read and write timeouts alike.
   */
  private RetrofitClient(long tOut) {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.addInterceptor(SignatureInterceptor.INSTANCE);
    builder.addInterceptor(DecryptInterceptor.instance);
    builder.addInterceptor(UrlStatInterceptor.INSTANCE);
    builder.connectTimeout(tOut, TimeUnit.SECONDS);
    builder.readTimeout(tOut, TimeUnit.SECONDS);
    builder.writeTimeout(tOut, TimeUnit.SECONDS);
    // When the response is not successful, the call fails with an IOException carrying its code,
    // so no body reaches the converters.
    builder.addInterceptor((chain) -> {
      Request request = chain.request();
      Response response = chain.proceed(request);
      // Any code outside 200–299, such as 404 or 500, ends here; the response is closed before
      // throwing so its body is not left open.
      if (!response.isSuccessful()) {
        response.close();
        throw new IOException("Unexpected response: " + response.code());
      }
      return response;
    });
    okHttpClient = builder.build();

    Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
    retrofitBuilder.client(okHttpClient);
    retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
    retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    // Retrofit reads BASE_URL only here, so changing it after the first create or getDefault call
    // has no effect; Retrofit also requires the value to end with a slash.
    retrofitBuilder.baseUrl(BASE_URL);
    retrofit = retrofitBuilder.build();
  }

  private static RetrofitClient getInstance(long connectTimeOut) {
    // The timeout argument matters only on the first call; later calls return the existing
    // instance whatever value they pass.
    if (instance == null) {
      instance = new RetrofitClient(connectTimeOut);
    }
    return instance;
  }

  public static synchronized <T> T create(Class<T> clazz) {
    Object service = serviceCache.get(clazz);
    if (service == null) {
      RetrofitClient client = getInstance(15);
      service = client.retrofit.create(clazz);
      serviceCache.put(clazz, service);
    }
    // The cast holds because each cached value was created by retrofit.create for the same class
    // that serves as its key.
    return (T) service;
  }

  public static String getAndroidId(Context ctx) {
    return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public static RetrofitClient getDefault() {
    return getInstance(15);
  }

  public OkHttpClient getOkHttpClient() {
    return okHttpClient;
  }

}
