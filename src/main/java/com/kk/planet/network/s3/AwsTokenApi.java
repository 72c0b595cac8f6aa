/*
 * Retrofit endpoint that fetches the encrypted S3 session token as an AwsTokenInfo.
 */
package com.kk.planet.network.s3;

import retrofit2.Call;
import retrofit2.http.GET;

public interface AwsTokenApi {

    @GET("kk/user/getS3SessionToken")
    Call<AwsTokenInfo> fetchS3SessionToken();

}
