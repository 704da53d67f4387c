/*
 * Declares the Retrofit endpoints: one fetches the latest release record, the other a page of
 * effects, with skip, limit, order and search sent as query parameters; Retrofit leaves out any
 * parameter passed as null.
 */
package com.video.effectsmaker.Service;

import com.video.effectsmaker.modalclass.EffectClass;
import com.video.effectsmaker.modalclass.WhatsNewObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VideoStatusService {

    @GET("latest-release")
    Call<ResponseData<WhatsNewObject>> getLatestRelease();

    @GET("videos")
    Call<ResponseData<List<EffectClass>>> getEffectsList(@Query("skip") Integer page, @Query("limit") Integer limit, @Query("order_by") Integer order_by, @Query("search") String search);

}
