// Stand-in for the Facebook SDK's FacebookCallback: told how a Facebook flow ended.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
