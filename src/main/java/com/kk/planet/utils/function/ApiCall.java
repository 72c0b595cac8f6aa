/*
 * Performs one request on the given service and returns its wrapped response as an Observable.
 */
package com.kk.planet.utils.function;

import com.kk.planet.network.model.ApiResponse;

import io.reactivex.Observable;

/** Makes one request on the given service. */
public interface ApiCall<T, R> {
    Observable<ApiResponse<R>> apply(T service);
}
