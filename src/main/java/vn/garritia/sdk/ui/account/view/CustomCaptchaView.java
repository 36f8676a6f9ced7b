package vn.garritia.sdk.ui.account.view;

import java.util.Map;

import vn.garritia.sdk.ui.base.BaseView;

/**
 * Captcha screen. The captcha map holds the keys "captcha", "captchaId" and "captchaVal".
 */
public interface CustomCaptchaView extends BaseView {

    void getCaptchaSuccess(Map<String, String> captcha);

    void verifyCaptchaSuccess();

    void resendOtpSuccess();
}
