/*
 * Adds a typed payload to BaseResponse's code and message; the two checks compare code with
 * BaseResponse's constants PASS_ERROR (1001) and ALL_CARD_MATCHED (1002).
 */
package com.kk.planet.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * A REST answer with its payload under "data".
 */
public class ApiResponse<T> extends BaseResponse {
    @SerializedName("data")
    public T data;

    public boolean isPassError() {
        return code == PASS_ERROR;
    }

    public boolean isAllCardMatched() {
        return code == ALL_CARD_MATCHED;
    }
}
