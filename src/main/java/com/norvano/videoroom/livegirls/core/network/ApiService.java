/*
 * Declares the three Retrofit GET calls, each resolved against AppConfig.apiUrl and answered with
 * a RoomResponse. Every argument becomes a query parameter, and Retrofit leaves out any parameter
 * whose value is null.
 */
package com.norvano.videoroom.livegirls.core.network;

import com.norvano.videoroom.livegirls.core.model.RoomResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {

    @GET("getRoomInfo")
    Call<RoomResponse> getRoomInfo(@Query("deviceId") String deviceId, @Query("type") String type);

    @GET("blockUser")
    Call<RoomResponse> blockUser(@Query("callId") String callId, @Query("deviceId") String deviceId);

    @GET("reportUser")
    Call<RoomResponse> reportUser(@Query("callId") String callId);
}
