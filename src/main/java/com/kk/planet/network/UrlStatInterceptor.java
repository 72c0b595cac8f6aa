/*
 * Counts requests by URL path as they pass through the interceptor chain. On demand, it writes the
 * totals to the error log, ordered from most to least frequent. The counts live in one static map
 * shared by all requests for the life of the process.
 */
package com.kk.planet.network;

import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.URI;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Counts requests per URL path and logs the totals sorted by count.
 */
public final class UrlStatInterceptor implements Interceptor {
  public static final UrlStatInterceptor INSTANCE = new UrlStatInterceptor();

  private static final Map<String, Integer> counts = new LinkedHashMap<>();

  private UrlStatInterceptor() {
  }

  private TreeMap<String, Integer> sortByCount(Map<String, Integer> map) {
    TreeMap<String, Integer> sortedMap = new TreeMap<>(new CountComparator(map));
    sortedMap.putAll(map);
    return sortedMap;
  }

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    Request request = chain.request();
    URI uri = request.url().uri();

    String urlPath = uri.getPath();
    // Only the path is counted, so /user/info?id=1 and /user/info?id=2 add to the same key.
    if (counts.containsKey(urlPath)) {
      counts.put(urlPath, counts.get(urlPath) + 1);
    } else {
      counts.put(urlPath, 1);
    }
    // Proceeds with a fresh copy built from the intercepted request.
    return chain.proceed(request.newBuilder().build());
  }

  public void logCounts() {
    Log.e("UrlStatInterceptor", "*****************************");
    // Sorting copies the counts into a TreeMap ordered by the comparator below; for example,
    // {/a=3, /b=5} logs /b:5 first, then /a:3.
    for(Map.Entry<String, Integer> ent : sortByCount(counts).entrySet()) {
      Log.e("UrlStatInterceptor", ent.getKey() + ":" + ent.getValue());
    }
  }

  public static final class CountComparator implements Comparator<String> {

    private final Map<String, Integer> map;

    public CountComparator(Map<String, Integer> map) {
      this.map = map;
    }

    @Override
    public int compare(String k1, String k2) {
      // Returns 1 when k1's count is less than or equal to k2's, which places k1 after k2 so that
      // higher counts come first; it never returns 0.
      if (map.get(k1) <= map.get(k2)) {
        return 1;
      } else {
        return -1;
      }
    }
  }

}
