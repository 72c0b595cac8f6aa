/*
 * An OkHttp interceptor that passes each request on and decrypts the body of the returned response
 * with AesCrypto, keeping the response's content type.
 */
package com.kk.planet.crypto;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

public final class DecryptInterceptor implements Interceptor {

  public static final DecryptInterceptor instance = new DecryptInterceptor();

  private DecryptInterceptor() {
  }

  // Replaces the encrypted body of a successful response with its plaintext.
  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    var response = chain.proceed(chain.request());

    // Unsuccessful responses skip decryption and reach the close and throw at the end.
    if (response.isSuccessful()) {
      try {
        var responseBody = response.body();

        if (responseBody != null) {
          var contentType = responseBody.contentType();
          if (contentType != null) {
            var bodyContent = responseBody.string();
            var processedBody = AesCrypto.instance.decrypt(bodyContent);
            var newResponseBody = ResponseBody.create(contentType, processedBody);
            return response.newBuilder().body(newResponseBody).build();
          }
        }
        // A response with no body or no content type is returned unchanged, without decryption.
        return response;
      } catch (Exception ignored) {
      }
    }

    response.close();
    // Reached for unsuccessful responses and for any decryption failure; the code is appended with
    // no separator, so a 500 gives "decrypt error500".
    throw new IOException("decrypt error" + response.code());
  }
}
