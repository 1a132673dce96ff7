package com.telvolio.webapp.api;

import com.google.gson.JsonObject;
import com.telvolio.webapp.modes.AdveMode;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Requests to the app server. The base url is a placeholder, so every call takes the full address
 * from the app config.
 */
public interface ServerApi {

    /**
     * The splash ad (address api_adve).
     */
    @GET
    Call<AdveMode> getAdve(@Url String url);

    /**
     * The latest app version, asked with the installed versionCode.
     */
    @GET
    Call<JsonObject> checkUpdate(@Url String url, @Query("versionCode") int versionCode);

    /**
     * The IP filter list, when newer than version vno.
     */
    @GET
    Call<JsonObject> getFilterIp(@Url String url, @Query("vno") String vno);
}
