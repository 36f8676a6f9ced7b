/*
 * Standalone envelope for a captcha check, not derived from BaseResponse: Gson reads a boolean
 * data result, a status flag, an error code and an error message.
 */
package vn.garritia.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyCaptchaResponse {
        /**
         * Primitive, so a missing or null "data" reads as false, the same as a failed check.
         */
        @SerializedName("data")
        @Expose
        private boolean data;

        @SerializedName("error_code")
        @Expose
        private Integer error_code;

        @SerializedName("error_message")
        @Expose
        private String error_message;

        @SerializedName("status")
        @Expose
        private boolean status;

        public boolean getData() {
            return data;
        }

        public Integer getErrorCode() {
            return error_code;
        }

        /**
         * Returns the "error_message" key, not a field named message.
         */
        public String getMessage() {
            return error_message;
        }

        public boolean getStatus() {
            return status;
        }

}
