/*
 * Gson model for a maintenance notice: its id, app, client id, content, start and end times, an
 * active flag, a name, timestamps and a document version field. It extends BaseResponse, so the
 * nested "data" object has the same shape.
 */
package vn.garritia.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MaintainResponse extends BaseResponse<MaintainResponse> {

    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("app")
    @Expose
    private String app;
    @SerializedName("clientId")
    @Expose
    private String clientId;
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    @SerializedName("endTime")
    @Expose
    private String endTime;
    /**
     * Kept as a String. Gson's string adapter turns a JSON boolean into text, so true is read as
     * "true", and callers have to compare strings to check it.
     */
    @SerializedName("isActive")
    @Expose
    private String isActive;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Start and end times are the server's raw text; they are not parsed or checked against the
     * current time here.
     */
    @SerializedName("startTime")
    @Expose
    private String startTime;
    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;
    /**
     * Also a String. A numeric JSON value such as 0 is read as the text "0".
     */
    @SerializedName("__v")
    @Expose
    private String __v;

    public String getApp() {
        return app;
    }

    public String getClientId() {
        return clientId;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getIsActive() {
        return isActive;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String get__v() {
        return __v;
    }

    public String get_id() {
        return _id;
    }
}
