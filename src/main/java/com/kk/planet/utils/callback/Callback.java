/*
 * A single-method listener that receives one result of type T.
 */
package com.kk.planet.utils.callback;

public interface Callback<T> {
    void onResult(T result);
}
