/*
 * Retrofit description of the account server: every call goes to the base URL with a method query
 * parameter naming the operation. Most are form-encoded POSTs that send their fixed fields
 * together with a FieldMap of shared fields; showFloatBallUrl is a GET with query parameters. Each
 * returns the raw ResponseBody, which the caller parses.
 */
package com.sdk.leoapplication.model.remote.api;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 账号服务器接口：接口名放在 method 参数中，每个请求都带 SdkManager.getPublicParams()
 */
public interface Apis {
    @FormUrlEncoded
    @POST("?method=user.login")
    Call<ResponseBody> userLogin(@Field("username") String username, @Field("password") String password,
                                 @FieldMap Map<String, String> params);

    /**
     * Takes a user id and token instead of a username and password.
     */
    @FormUrlEncoded
    @POST("?method=user.tokenLogin")
    Call<ResponseBody> tokenLogin(@Field("user_id") String userId, @Field("token") String token,
                                  @FieldMap Map<String, String> params);

    /**
     * Sends only the FieldMap; there are no fixed fields.
     */
    @FormUrlEncoded
    @POST("?method=user.randomAccount")
    Call<ResponseBody> randomRegister(@FieldMap Map<String, String> params);

    /**
     * A GET, so the five values go in the query string one by one instead of through a map.
     */
    @GET("?method=user.floatBallUrl")
    Call<ResponseBody> showFloatBallUrl(@Query("partner_id") String partnerId, @Query("game_id") String gameId,
                                        @Query("game_pkg") String gamePkg, @Query("ad_code") String adCode,
                                        @Query("appId") String appId);

    /**
     * type is passed through unchanged, so its allowed values are set by the server.
     */
    @FormUrlEncoded
    @POST("?method=sms.send")
    Call<ResponseBody> sendCode(@Field("phone") String phone, @Field("username") String username,
                                @Field("type") String type, @FieldMap Map<String, String> params);

    /**
     * Posts phone and code to user.phoneLogin, whatever the method name suggests.
     */
    @FormUrlEncoded
    @POST("?method=user.phoneLogin")
    Call<ResponseBody> registerByPhone(@Field("phone") String phone, @Field("code") String code,
                                       @FieldMap Map<String, String> params);

    /**
     * username and password are sent exactly as passed.
     */
    @FormUrlEncoded
    @POST("?method=user.register")
    Call<ResponseBody> accountRegister(@Field("username") String username, @Field("password") String password,
                                       @FieldMap Map<String, String> params);

    /**
     * Every field, the old and new password included, must come from the map.
     */
    @FormUrlEncoded
    @POST("?method=user.modifyPassword")
    Call<ResponseBody> modifyPswByOld(@FieldMap Map<String, String> params);

    /**
     * Sends the phone, the code and the new password, plus the shared fields.
     */
    @FormUrlEncoded
    @POST("?method=user.resetPassword")
    Call<ResponseBody> resetPassword(@Field("phone") String phone, @Field("code") String code,
                                     @Field("password") String password, @FieldMap Map<String, String> params);

    /**
     * user_id and token identify the account being verified.
     */
    @FormUrlEncoded
    @POST("?method=user.realName")
    Call<ResponseBody> realName(@Field("user_id") String userId, @Field("token") String token,
                                @Field("real_name") String realName, @Field("idno") String idNo,
                                @FieldMap Map<String, String> params);

    /**
     * Needs the current user_id and token along with the phone and code.
     */
    @FormUrlEncoded
    @POST("?method=user.bindPhone")
    Call<ResponseBody> bindPhone(@Field("user_id") String userId, @Field("token") String token,
                                 @Field("phone") String phone, @Field("code") String code,
                                 @FieldMap Map<String, String> params);

    /**
     * Only carrier_token is a fixed field; everything else comes from the map.
     */
    @FormUrlEncoded
    @POST("?method=user.oneLogin")
    Call<ResponseBody> oneLogin(@Field("carrier_token") String carrierToken, @FieldMap Map<String, String> params);

    /**
     * Identifies the user by user_id only; no token is sent.
     */
    @FormUrlEncoded
    @POST("?method=game.activityPopup")
    Call<ResponseBody> activityPopup(@Field("user_id") String userId, @FieldMap Map<String, String> params);

    /**
     * All fields come from the map, which EventController fills with the event name, role fields
     * and extras.
     */
    @FormUrlEncoded
    @POST("?method=sdk.event")
    Call<ResponseBody> postSdkEvent(@FieldMap Map<String, String> params);
}
