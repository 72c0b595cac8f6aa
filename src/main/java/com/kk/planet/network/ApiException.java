package com.kk.planet.network;

/**
 * Checked, so code that throws it must declare or catch it. Carries the server's error code and
 * message.
 */
public class ApiException extends Exception {
  public final int code;

  public ApiException(int code, String msg) {
    super(msg);
    this.code = code;
  }
}
