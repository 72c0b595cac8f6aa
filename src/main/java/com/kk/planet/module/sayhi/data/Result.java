/*
 * Immutable pair of a Resource status and its data. Only success carries data; loading and error
 * give null from getData. status is package-private so ResultStatus can read it.
 */
package com.kk.planet.module.sayhi.data;

import com.kk.planet.network.Resource;

/**
 * One state of a say-hi load: loading, error or success with its data.
 */
public final class Result<T> {
    final Resource.Status status;
    private final T data;

    private Result(Resource.Status status, T data) {
        this.status = status;
        this.data = data;
    }

    public static <T> Result<T> loading() {
        return new Result<>(Resource.Status.LOADING, null);
    }

    public static <T> Result<T> success(T data) {
        return new Result<>(Resource.Status.SUCCESS, data);
    }

    public static <T> Result<T> error() {
        return new Result<>(Resource.Status.ERROR, null);
    }

    public T getData() {
        return data;
    }
}
