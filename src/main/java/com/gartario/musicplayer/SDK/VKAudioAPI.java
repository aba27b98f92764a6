/*
 * Turns the VK API methods the player uses into Retrofit calls on one lazily built service. Every
 * public request method reads the SDK's current token at call time, adds the fixed version and
 * enqueues the call. It therefore returns at once, and the answer or failure arrives later in the
 * given Callback. The base address is read only when the singleton is first built, so "vk.api.url"
 * must be set before the first getInstance call; changing it afterwards does not reach this
 * instance.
 */
package com.gartario.musicplayer.SDK;

import com.gartario.musicplayer.Rest.GroupData;
import com.gartario.musicplayer.Rest.ResponseAudioData;
import com.gartario.musicplayer.Rest.ResponseGroupInfoData;
import com.gartario.musicplayer.Rest.ResponseListData;
import com.gartario.musicplayer.Rest.ResponsePopularAudioData;
import com.gartario.musicplayer.Rest.ResponseUserData;
import com.gartario.musicplayer.Rest.UserData;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The VK API calls of the player, signed with the VK SDK's current token. The address is the VK
 * API's unless the system property "vk.api.url" names another.
 */
public class VKAudioAPI {
    private static final String API_VERSION = "5.52";
    /**
     * Built by the first getInstance call and then kept for the life of the process.
     */
    private static VKAudioAPI instance;
    private final VKApiService service;

    interface VKApiService {
        @GET("audio.get")
        Call<ResponseAudioData> getAudio(@Query("owner_id") Integer ownerId,
                                         @Query("access_token") String token, @Query("v") String v);

        @GET("audio.getRecommendations")
        Call<ResponseAudioData> getRecommendations(@Query("user_id") Integer userId,
                                                   @Query("access_token") String token, @Query("v") String v);

        @GET("audio.getPopular")
        Call<ResponsePopularAudioData> getPopular(@Query("access_token") String token, @Query("v") String v);

        @GET("audio.search")
        Call<ResponseAudioData> search(@Query("q") String query,
                                       @Query("access_token") String token, @Query("v") String v);

        @GET("users.get")
        Call<ResponseUserData> getUsers(@Query("user_ids") Integer userId, @Query("fields") String fields,
                                        @Query("access_token") String token, @Query("v") String v);

        @GET("groups.getById")
        Call<ResponseGroupInfoData> getGroupsById(@Query("group_ids") Integer groupId, @Query("fields") String fields,
                                                  @Query("access_token") String token, @Query("v") String v);

        @GET("friends.get")
        Call<ResponseListData<UserData>> getFriends(@Query("user_id") Integer userId, @Query("fields") String fields,
                                                    @Query("access_token") String token, @Query("v") String v);

        @GET("groups.get")
        Call<ResponseListData<GroupData>> getGroups(@Query("user_id") Integer userId, @Query("extended") Integer extended,
                                                    @Query("access_token") String token, @Query("v") String v);
    }

    /**
     * Only getInstance calls this; the Gson converter turns each JSON body into the Rest response
     * class the method declares.
     */
    private VKAudioAPI() {
        // Retrofit rejects a base URL that does not end in "/", so an address given through the
        // property needs the trailing slash, as the default has.
        service = new Retrofit.Builder()
                .baseUrl(System.getProperty("vk.api.url", "https://api.vk.com/method/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(VKApiService.class);
    }

    /**
     * Synchronized so two threads making the first call together cannot build two services.
     */
    public static synchronized VKAudioAPI getInstance() {
        if (instance == null)
            instance = new VKAudioAPI();
        return instance;
    }

    /**
     * Null when the SDK holds no token, and the access_token parameter is then left out of the
     * request.
     */
    private String token() {
        VKAccessToken token = VKAccessToken.currentToken();
        return token == null ? null : token.accessToken;
    }

    public Integer getUserUID() {
        VKAccessToken token = VKAccessToken.currentToken();
        // Null without a token; otherwise Integer.valueOf turns the token's user id into the
        // Integer the requests take.
        return token == null ? null : Integer.valueOf(token.userId);
    }

    public boolean isAuthorized() {
        return VKSdk.isLoggedIn();
    }

    public void unAuthorize() {
        VKSdk.logout();
    }

    public void getMusicByOwnerId(Integer ownerId, Callback<ResponseAudioData> callback) {
        service.getAudio(ownerId, token(), API_VERSION).enqueue(callback);
    }

    public void getRecommendationAudio(Integer userId, Callback<ResponseAudioData> callback) {
        service.getRecommendations(userId, token(), API_VERSION).enqueue(callback);
    }

    public void getPopularAudio(Callback<ResponsePopularAudioData> callback) {
        // audio.getPopular names no user, so only the token and version are sent.
        service.getPopular(token(), API_VERSION).enqueue(callback);
    }

    public void searchByQuery(String query, Callback<ResponseAudioData> callback) {
        // Retrofit URL-encodes the query, so Cyrillic text goes out percent-encoded as typed.
        service.search(query, token(), API_VERSION).enqueue(callback);
    }

    public void getUserInfo(Callback<ResponseUserData> callback) {
        // users.get for the signed-in user, asking for the photo_50 field; with no token, both
        // user_ids and access_token are left out.
        service.getUsers(getUserUID(), "photo_50", token(), API_VERSION).enqueue(callback);
    }

    public void getFriendInfo(Integer userId, Callback<ResponseUserData> callback) {
        // The same users.get method, but for any user and with the counters field instead of the
        // photo.
        service.getUsers(userId, "counters", token(), API_VERSION).enqueue(callback);
    }

    // groupId is the community's owner id (negative), as GroupData gives it
    public void getGroupInfo(Integer groupId, Callback<ResponseGroupInfoData> callback) {
        // Negating turns the owner id back into the positive group id that groups.getById takes:
        // an owner id of -42 is sent as 42.
        service.getGroupsById(-groupId, "counters", token(), API_VERSION).enqueue(callback);
    }

    public void getFriendsList(Callback<ResponseListData<UserData>> callback) {
        // Friends of the signed-in user, each with the photo_50 field.
        service.getFriends(getUserUID(), "photo_50", token(), API_VERSION).enqueue(callback);
    }

    public void getGroupsList(Callback<ResponseListData<GroupData>> callback) {
        // extended=1 asks groups.get for full group objects rather than bare ids.
        service.getGroups(getUserUID(), 1, token(), API_VERSION).enqueue(callback);
    }
}
