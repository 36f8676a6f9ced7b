package vn.garritia.sdk.data.remote;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import vn.garritia.sdk.data.model.PackageItemResponse;

/**
 * Reads the package list the payment server sends. Each array element is read as a
 * PackageItemResponse; anything other than an array throws, and the request then fails.
 */
public class DataDeserializer implements JsonDeserializer<List<PackageItemResponse>> {
    @Override
    public List<PackageItemResponse> deserialize(JsonElement json, Type typeOfT,
                                                 JsonDeserializationContext context)
            throws JsonParseException {
        List<PackageItemResponse> items = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray()) {
            items.add(context.deserialize(element, PackageItemResponse.class));
        }
        return items;
    }
}
