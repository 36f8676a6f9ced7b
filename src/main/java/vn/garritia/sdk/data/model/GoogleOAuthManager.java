package vn.garritia.sdk.data.model;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;

/**
 * Wraps Google Sign-In to obtain an ID token and an email for the backend login.
 */
public class GoogleOAuthManager {

    private final GoogleSignInClient googleSignInClient;

    public GoogleOAuthManager(Context context) {
        // OAuth client ID used to request the ID token
        String clientId = VS.Companion.getStringResource(R.string.google_client_id);
        // requestIdToken makes the account carry an ID token issued for clientId, so the backend
        // must verify the token against the same client ID. requestEmail is what fills
        // account.getEmail().
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    /**
     * Trả về Intent để khởi chạy màn hình đăng nhập của Google.
     */
    public Intent getSignInIntent() {
        return googleSignInClient.getSignInIntent();
    }

    /**
     * Xử lý kết quả sau khi người dùng quay lại từ màn hình đăng nhập.
     */
    public void handleSignInResult(Intent data, OnOAuthListener listener) {
        // The data Intent comes from the sign-in activity result. A cancelled or failed sign-in
        // surfaces as the ApiException caught below.
        Task<GoogleSignInAccount> signInAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);

        try {
            GoogleSignInAccount account = signInAccountTask.getResult(ApiException.class);

            // For a null account or an ApiException, each call reports through exactly one of
            // onSuccess or onFailure.
            if (account != null) {
                // Lấy ID_Token và gọi callback thành công
                listener.onSuccess(account.getIdToken(), account.getEmail());
            } else {
                listener.onFailure("Google Sign-In failed: Account is null.");
            }

        } catch (ApiException e) {
            // Lỗi từ Google Sign-In API
            listener.onFailure(e.getMessage());
        }
    }

    /**
     * The returned Task is ignored, so sign-out may still be in progress when this returns.
     */
    public void signOut() {
        googleSignInClient.signOut();
    }

    public interface OnOAuthListener {
        void onSuccess(String idToken, String email);
        void onFailure(String errorMessage);
    }
}
