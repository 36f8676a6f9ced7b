/*
 * Gives a ViewPager2 one page per list entry, each from CustomOtpFragment.getInstance(), and ties
 * page identity to position.
 */
package vn.garritia.sdk.ui.account.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import io.reactivex.rxjava3.annotations.NonNull;

import java.util.List;

import vn.garritia.sdk.ui.account.fragment.CustomOtpFragment;

public class CustomOtpAdapter extends FragmentStateAdapter {

    private final List<String> data;
    public CustomOtpAdapter(@NonNull FragmentActivity fragmentActivity, List<String> data) {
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
        return CustomOtpFragment.getInstance();
    }

    /**
     * The position doubles as the page's stable ID.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Any ID below the page count counts as present, so when the list shrinks from 3 entries to 2,
     * the fragment with ID 2 is treated as gone and its saved state is dropped.
     */
    @Override
    public boolean containsItem(long itemId) {
        return itemId < getItemCount();
    }
}
