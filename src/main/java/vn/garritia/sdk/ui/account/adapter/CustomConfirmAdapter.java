/*
 * Provides ViewPager2 pages numbering the size of the given list, each produced by
 * CustomConfirmFragment.getInstance().
 */
package vn.garritia.sdk.ui.account.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import io.reactivex.rxjava3.annotations.NonNull;

import java.util.List;

import vn.garritia.sdk.ui.account.fragment.CustomConfirmFragment;

public class CustomConfirmAdapter extends FragmentStateAdapter {

    /**
     * Only the count of entries decides the number of pages; their text is unused.
     */
    private final List<String> data;
    public CustomConfirmAdapter(@NonNull FragmentActivity fragmentActivity, List<String> data) {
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
        return CustomConfirmFragment.getInstance();
    }
}
