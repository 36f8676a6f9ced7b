package vn.garritia.sdk.data.remote.track

import com.google.gson.annotations.SerializedName

/**
 * Gson writes these fields under snake_case keys, and eventData values are serialized by their
 * runtime types.
 */
data class TrackingEventRequest(
    @SerializedName("client_id") // For the field name `client_id` in `TrackingEventRequest`
    val clientId: String,

    @SerializedName("event_name") // For the field name `event_name` in `TrackingEventRequest`
    val eventName: String,

    @SerializedName("event_data") // For the field name `event_data` in `TrackingEventRequest`
    val eventData: Map<String, Any>
)
