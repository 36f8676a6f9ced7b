/*
 * Model for the SDK configuration reply: status, error fields and a nested block with API version,
 * client id, platform, SDK mode and version. It has no @SerializedName annotations, so Gson
 * matches JSON keys to the Java field names exactly.
 */
package vn.garritia.sdk.data.model;

public class ConfigResponse {

    /**
     * Renaming any field here changes which JSON key it reads; for example, error_code must keep
     * its underscore to match "error_code".
     */
    private Data data;
    private Integer error_code;
    private String error_message;
    private boolean status;

    public Data getData() {
        return data;
    }

    public Integer getErrorCode() {
        return error_code;
    }

    public String getMessage() {
        return error_message;
    }

    public boolean getStatus() {
        return status;
    }

    /**
     * Config values are kept as strings; for example, sdkMode is returned as text and not as an
     * enum.
     */
    public static class Data {

        private String apiVersion;
        private String clientId;
        private String platform;
        private String sdkMode;
        private String version;

        public String getApiVersion() {
            return apiVersion;
        }

        public String getClientId() {
            return clientId;
        }

        public String getPlatform() {
            return platform;
        }

        public String getSdkMode() {
            return sdkMode;
        }

        public String getVersion() {
            return version;
        }
    }

}
