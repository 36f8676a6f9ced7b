package vn.garritia.sdk.ui.listener;

import org.jetbrains.annotations.Nullable;

/**
 * Callback interface for user profile events.
 */
public interface UserProfileFragmentCallback {

    /**
     * Called when the user profile task has completed.
     *
     * @param userData User profile data. May be {@code null}.
     */
    void onTaskComplete(@Nullable String userData);
}
