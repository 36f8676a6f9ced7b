/*
 * Shows the account support layout with a back button that finishes the host activity. The
 * presenter's load callbacks have empty bodies, so no load result changes the screen.
 */
package vn.garritia.sdk.ui.account.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import io.reactivex.rxjava3.annotations.NonNull;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.ui.account.presenter.SupportPresenter;
import vn.garritia.sdk.ui.account.view.SupportView;
import vn.garritia.sdk.ui.base.BaseFrament;

public class SupportFragment extends BaseFrament<SupportPresenter, SupportView> implements SupportView {
    private View rootView;

    @Override
    protected SupportPresenter providePresenter() {
        return new SupportPresenter();
    }

    /**
     * The support argument only marks the fragment; this class never reads it.
     */
    public static SupportFragment getInstance() {
        SupportFragment fragment = new SupportFragment();

        Bundle bundle = new Bundle();
        bundle.putString("support", "support");
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_acc_support, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout back = rootView.findViewById(R.id.btn_back);
        back.setOnClickListener(v -> onGoBack());
    }

    /**
     * getActivity() is checked because the fragment may already be detached when the click
     * arrives.
     */
    public void onGoBack() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onLoadDataSuccess() {

    }

    @Override
    public void onLoadDataFailed() {

    }
}
