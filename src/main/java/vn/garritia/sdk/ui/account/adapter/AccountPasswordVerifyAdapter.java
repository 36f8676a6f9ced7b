/*
 * Backs a ViewPager2 whose page count equals the size of the given list, filling each position
 * with an AccountPasswordVerifyFragment.
 */
package vn.garritia.sdk.ui.account.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import io.reactivex.rxjava3.annotations.NonNull;

import java.util.List;

import vn.garritia.sdk.ui.account.fragment.AccountPasswordVerifyFragment;

public class AccountPasswordVerifyAdapter extends FragmentStateAdapter {

    private final List<String> data;
    public AccountPasswordVerifyAdapter(@NonNull FragmentActivity fragmentActivity, List<String> data) {
        super(fragmentActivity);
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // A new fragment is constructed on each call, so every page the pager creates or recreates
        // gets its own instance.
        return new AccountPasswordVerifyFragment();
    }
}
