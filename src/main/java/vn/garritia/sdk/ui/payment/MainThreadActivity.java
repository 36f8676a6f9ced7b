/*
 * Abstract base Activity whose onCreate calls the superclass onCreate directly on the main thread,
 * or posts that call to the main looper when invoked from another thread.
 */
package vn.garritia.sdk.ui.payment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                super.onCreate(savedInstanceState);
            });
        } else {
            super.onCreate(savedInstanceState);
        }
    }
}
