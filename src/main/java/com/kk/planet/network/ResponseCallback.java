/*
 * Subclasses implement both methods: onSuccess receives the unwrapped payload of one REST call,
 * onError the failure.
 */
package com.kk.planet.network;

/**
 * The unwrapped answer of a REST call (see BaseActivity.enqueue): onSuccess with the data, or
 * onError with what went wrong.
 */
public abstract class ResponseCallback<T> {
    public abstract void onSuccess(T data);

    public abstract void onError(Throwable e);
}
