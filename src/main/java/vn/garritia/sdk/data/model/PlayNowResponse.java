/*
 * Gson model for the guest ("play now") login reply, holding the access and refresh tokens, their
 * lifetimes and the token type. It extends BaseResponse, so the nested "data" object is parsed
 * with this same shape.
 */
package vn.garritia.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlayNowResponse extends BaseResponse<PlayNowResponse>{

    @SerializedName("access_token")
    @Expose
    private String accessToken;
    /**
     * Primitive longs default to 0 when the key is missing. The getters box them, so
     * getExpiredTime never returns null.
     */
    @SerializedName("expires_in")
    @Expose
    private long expires_in;
    @SerializedName("refresh_expires_in")
    @Expose
    private long refresh_expires_in;
    @SerializedName("refresh_token")
    @Expose
    private String refresh_token;
    /**
     * Returned by getTokenType exactly as sent.
     */
    @SerializedName("token_type")
    @Expose
    private String token_type;

    public String getAccessToken() {
        return accessToken;
    }

    public Long getExpiredTime() {
        return expires_in;
    }

    public Long getRefreshExpiredTime() {
        return refresh_expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getTokenType() {
        return token_type;
    }

    /**
     * Lets code replace the access token after parsing.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
