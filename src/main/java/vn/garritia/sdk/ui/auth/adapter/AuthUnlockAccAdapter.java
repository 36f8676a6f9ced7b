/*
 * Backs a ViewPager2 for the unlock-account flow. Only the size of the supplied list matters,
 * since it sets the page count, and each requested position receives a newly built
 * AuthUnlockAccFragment whatever its index.
 */
package vn.garritia.sdk.ui.auth.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import io.reactivex.rxjava3.annotations.NonNull;

import java.util.List;

import vn.garritia.sdk.ui.auth.fragment.AuthUnlockAccFragment;

public class AuthUnlockAccAdapter extends FragmentStateAdapter {
    private final List<String> data;

    public AuthUnlockAccAdapter(@NonNull FragmentActivity fragmentActivity, List<String> data) {
        super(fragmentActivity);
        this.data = data;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {

        return AuthUnlockAccFragment.getInstance();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
