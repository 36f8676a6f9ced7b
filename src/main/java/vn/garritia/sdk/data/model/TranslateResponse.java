/*
 * Gson model of the translate reply, returned by getTranslate as a Single. It extends BaseResponse
 * typed with itself, so the common envelope and these four text fields come from one class. The
 * getters return what Gson filled in, and any key that is absent stays null.
 */
package vn.garritia.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Translation result. The setters let VS build a fallback that returns the text untranslated.
 */
public class TranslateResponse extends BaseResponse<TranslateResponse> {
    @SerializedName("originalText")
    @Expose
    private String originalText;

    @SerializedName("translatedText")
    @Expose
    private String translatedText;

    @SerializedName("sourceLanguage")
    @Expose
    private String sourceLanguage;

    @SerializedName("targetLanguage")
    @Expose
    private String targetLanguage;

    /**
     * originalText and translatedText are separate fields and nothing copies one into the other,
     * so an instance built by hand must set both.
     */
    public String getOriginalText() {
        return originalText;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public String getSourceLanguage() {
        return sourceLanguage;
    }

    public void setSourceLanguage(String sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }

    public String getTargetLanguage() {
        return targetLanguage;
    }

    public void setTargetLanguage(String targetLanguage) {
        this.targetLanguage = targetLanguage;
    }
}
