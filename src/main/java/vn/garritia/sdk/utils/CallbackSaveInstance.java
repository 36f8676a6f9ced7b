/*
 * Hooks that write state into a Bundle and read it back; CallbackSaveInstanceManager holds one.
 */
package vn.garritia.sdk.utils;

import android.os.Bundle;

import io.reactivex.rxjava3.annotations.NonNull;

public interface CallbackSaveInstance {
    void onSaveInstance(@NonNull Bundle outState);
    void onRestoreInstance(@NonNull Bundle savedInstanceState);

}
