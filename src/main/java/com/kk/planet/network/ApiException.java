package com.kk.planet.network;

/**
 * Checked, so code that throws it must declare or catch it. Carries the server's error message.
 */
public class ApiException extends Exception {
  public ApiException(int code, String msg) {
    super(msg);
  }
}
