package vn.garritia.sdk.data.model.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Payload of a password reset or an unlock. The list is null when the key is missing.
 */
public class AuthChangePassDataModel {
    @SerializedName("sub_valid_status")
    @Expose
    private List<String> sub_valid_status;

    public List<String> getSubValidStatus() {
        return sub_valid_status;
    }
}
