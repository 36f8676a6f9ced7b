package vn.garritia.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A new captcha. captcha is Base64 of an SVG image, optionally after a "prefix," part.
 */
public class CaptchaResponse extends BaseResponse<CaptchaResponse> {
    @SerializedName("captcha")
    @Expose
    private String captcha;

    @SerializedName("captchaId")
    @Expose
    private String captchaId;

    @SerializedName("captchaVal")
    @Expose
    private String captchaVal;

    public String getCaptcha() {
        return captcha;
    }

    public String getCaptchaId() {
        return captchaId;
    }

    public String getCaptchaVal() {
        return captchaVal;
    }
}
