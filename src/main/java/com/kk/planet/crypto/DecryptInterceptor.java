package com.kk.planet.crypto;

import i.a0;
import i.i0;
import i.j0;

import java.io.IOException;

public final class DecryptInterceptor implements a0 {

  public static final DecryptInterceptor instance = new DecryptInterceptor();

  private DecryptInterceptor() {
  }

  // Replaces the encrypted body of a successful response with its plaintext.
  @Override
  public i0 a(a0.a chain) throws IOException {
    var response = chain.a(chain.b());

    if (response.l()) {
      try {
        var responseBody = response.a();

        if (responseBody != null) {
          var contentType = responseBody.e();
          if (contentType != null) {
            var bodyContent = responseBody.i();
            var processedBody = AesCrypto.instance.decrypt(bodyContent);
            var newResponseBody = j0.a(contentType, processedBody);
            return response.q().a(newResponseBody).a();
          }
        }
        return response;
      } catch (Exception ignored) {
      }
    }

    throw new IOException("decrypt error" + response.e());
  }
}
