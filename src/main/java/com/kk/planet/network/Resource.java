/*
 * Immutable holder that pairs a status with optional data and a message, used as the LiveData
 * value for network results. The static helpers return data only from SUCCESS instances.
 */
package com.kk.planet.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

public class Resource<T> {

  public enum Status {
    SUCCESS,
    ERROR,
    LOADING,
    DEFAULT
  }

  private final Status status;
  private final T data;
  private final String message;

  private Resource(@NonNull Status status, @Nullable T data, @Nullable String message) {
    this.status = status;
    this.data = data;
    this.message = message;
  }

  public static <T> Resource<T> loading(@Nullable T data) {
    return new Resource<>(Status.LOADING, data, null);
  }

  public static <T> Resource<T> error(@Nullable T data, String message) {
    return new Resource<>(Status.ERROR, data, message);
  }

  public static <T> Resource<T> success(@NonNull T data) {
    return new Resource<>(Status.SUCCESS, data, null);
  }

  /**
   * DEFAULT carries neither data nor message, which sets it apart from loading(null), whose status
   * is LOADING.
   */
  public static <T> Resource<T> idle() {
    return new Resource<>(Status.DEFAULT, null, null);
  }

  /**
   * Returns null when the LiveData is null, holds no value yet, or holds a resource that is not
   * SUCCESS.
   */
  @Nullable
  public static <T> T getValue(@Nullable LiveData<Resource<T>> liveData) {
    if (liveData != null) {
      return getDataOrNull(liveData.getValue());
    }
    return null;
  }

  @Nullable
  public static <T> T getDataOrNull(@Nullable Resource<T> resource) {
    // An ERROR resource that carries data still yields null here; getData() must be called
    // directly to read it.
    if (resource != null && Status.SUCCESS == resource.getStatus()) {
      return resource.getData();
    }
    return null;
  }

  /**
   * Accepts null, so callers can pass LiveData.getValue() before any value has been set.
   */
  public static boolean isSuccess(@Nullable Resource resource) {
    return resource != null && resource.getStatus() == Status.SUCCESS;
  }

  public static boolean isError(@Nullable Resource resource) {
    return resource != null && resource.getStatus() == Status.ERROR;
  }

  public T getData() {
    return data;
  }

  public Status getStatus() {
    return status;
  }

  @Nullable
  public String getMessage() {
    return message;
  }

}
