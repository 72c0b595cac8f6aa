/*
 * Each check compares Result.status with one Resource.Status constant. Since Result can only be
 * built by its three factories, exactly one check is true for any non-null result.
 */
package com.kk.planet.module.sayhi.data;

import com.kk.planet.network.Resource;

/**
 * Status checks of a Result; a null result is none of them.
 */
public final class ResultStatus {
    private ResultStatus() {
    }

    public static boolean isSuccess(Result<?> result) {
        return result != null && result.status == Resource.Status.SUCCESS;
    }

    public static boolean isError(Result<?> result) {
        return result != null && result.status == Resource.Status.ERROR;
    }

    public static boolean isLoading(Result<?> result) {
        return result != null && result.status == Resource.Status.LOADING;
    }
}
