/*
 * Same Bundle save and restore hooks, held separately by CallbackSaveInstanceReManager.
 */
package vn.garritia.sdk.utils;

import android.os.Bundle;

import io.reactivex.rxjava3.annotations.NonNull;

public interface CallbackSaveInstanceRe {
    void onSaveInstance(@NonNull Bundle outState);
    void onRestoreInstance(@NonNull Bundle savedInstanceState);

}
