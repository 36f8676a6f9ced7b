/*
 * Drives a ViewPager2 for email verification. It keeps the email given at construction and passes
 * it into every AuthVerifyFragment it creates. The page count follows the list size, and the
 * position never changes which fragment is built.
 */
package vn.garritia.sdk.ui.auth.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import io.reactivex.rxjava3.annotations.NonNull;

import java.util.List;

import vn.garritia.sdk.ui.auth.fragment.AuthVerifyFragment;

public class AuthVerifyAdapter extends FragmentStateAdapter {
    private final List<String> data;
    final String email;

    public AuthVerifyAdapter(@NonNull FragmentActivity fragmentActivity, List<String> data, String email) {
        super(fragmentActivity);
        this.data = data;
        this.email = email;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return AuthVerifyFragment.getInstance(email);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
