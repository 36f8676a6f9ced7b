/*
 * Holds the result of an upload as two strings Gson reads from "uploadedPath" and "uploadedUrl",
 * each returned unchanged by its getter and null when its key is absent.
 */
package vn.garritia.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UploadResponse extends BaseResponse<UploadResponse> {
    @SerializedName("uploadedPath")
    @Expose
    private String uploadedPath;

    @SerializedName("uploadedUrl")
    @Expose
    private String uploadedUrl;

    public String getUploadedPath() {
        return uploadedPath;
    }

    public String getUploadedUrl() {
        return uploadedUrl;
    }

}
