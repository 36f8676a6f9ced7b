/*
 * Gson model for a login reply. It extends BaseResponse, so the status and error fields sit beside
 * the account fields (email, method, username, state code) and the OAuth-style token fields
 * (access and refresh tokens, their lifetimes and the token type).
 */
package vn.garritia.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponse extends BaseResponse<LoginResponse> {

    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("method")
    @Expose
    private String method;
    @SerializedName("username")
    @Expose
    private String username;
    /**
     * A boxed Long, so getStateCode returns null when the reply has no "state_code".
     */
    @SerializedName("state_code")
    @Expose
    private Long state_code;

    @SerializedName("access_token")
    @Expose
    private String accessToken;
    /**
     * The lifetimes are primitive longs, so a missing value reads as 0. The getters box them into
     * a Long that is never null.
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
    @SerializedName("token_type")
    @Expose
    private String token_type;

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return this.email;
    }

    public String getMethod() {
        return this.method;
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * For example, a reply with "expires_in": 300 returns 300L here, and a reply without that key
     * returns 0L.
     */
    public Long getExpiredTime() {
        return expires_in;
    }

    public Long getRefreshExpiredTime() {
        return refresh_expires_in;
    }

    public Long getStateCode() {
        return state_code;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    /**
     * Lets code replace the access token on an already parsed response, for example with a
     * refreshed one.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
