/*
 * Gson model for the bad-word file details the server returns: content type, file name,
 * last-modified time, metadata, size and version number.
 */
package vn.garritia.sdk.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Extending BaseResponse with itself as the type argument lets the same class read both the
 * top-level status fields and a nested "data" object of the same shape.
 */
public class BadwordDetailResponse extends BaseResponse<BadwordDetailResponse> {

    @Expose
    @SerializedName("contentType")
    private String contentType;
    @Expose
    @SerializedName("fileName")
    private String fileName;
    @Expose
    @SerializedName("lastModified")
    private String lastModified;
    /**
     * Declared as Object, so Gson fills it with whatever the JSON holds, such as a map for an
     * object or a list for an array.
     */
    @Expose
    @SerializedName("metadata")
    private Object metadata;
    @Expose
    @SerializedName("size")
    private long size;
    /**
     * The JSON key is spelled "verson" and must stay that way to match the server; the value is
     * read back through getVersion.
     */
    @Expose
    @SerializedName("verson")
    private long verson;

    public String getContentType() {
        return contentType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLastModified() {
        return lastModified;
    }

    public Object getMetadata() {
        return metadata;
    }

    public long getSize() {
        return size;
    }

    public long getVersion() {
        return verson;
    }
}
