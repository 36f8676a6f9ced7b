/*
 * Shows English and Vietnamese radio buttons and pre-checks the one matching the saved language.
 * When the choice changes, it stores the new locale, finishes the activities ActivityHelper tracks
 * and restarts the host app at its entry activity.
 */
package vn.garritia.sdk.ui.account.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import io.reactivex.rxjava3.annotations.NonNull;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.helpers.ActivityHelper;
import vn.garritia.sdk.helpers.LocaleHelper;
import vn.garritia.sdk.ui.account.presenter.LanguagePresenter;
import vn.garritia.sdk.ui.account.view.LanguageView;
import vn.garritia.sdk.ui.base.BaseFrament;

public class LanguageFragment extends BaseFrament<LanguagePresenter, LanguageView> {
    private View rootView;

    @Override
    protected LanguagePresenter providePresenter() {
        return new LanguagePresenter();
    }

    /**
     * The accLang argument only marks the fragment; this class never reads it.
     */
    public static LanguageFragment getInstance() {
        LanguageFragment fragment = new LanguageFragment();

        Bundle bundle = new Bundle();
        bundle.putString("accLang", "accLang");
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lang, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout back = rootView.findViewById(R.id.btn_back);
        back.setOnClickListener(v -> onGoBack());

        // The language is read and later written through the SDK's stored context, not the
        // fragment's own context.
        Context context = VS.Companion.getInstance().getContext();
        String defaultLang = LocaleHelper.getLang(context);
        RadioButton radioEN = rootView.findViewById(R.id.radio_English);
        RadioButton radioVI = rootView.findViewById(R.id.radio_vietnamese);

        // Any saved language other than English checks Vietnamese, so an unknown value shows as
        // Vietnamese.
        if (defaultLang.equals(LocaleHelper.ENGLISH)) {
            radioEN.setChecked(true);
        } else {
            radioVI.setChecked(true);
        }
        // The initial button is checked before the listener is attached, so showing the saved
        // language does not trigger a restart.
        onLanguageChange(context);
    }

    // Applies the selected locale and restarts the host app at its launcher activity
    public void onLanguageChange(Context context) {
        RadioGroup radioGroup = rootView.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked id other than radio_English selects Vietnamese.
            if (checkedId == R.id.radio_English) {
                LocaleHelper.setLocale(context, LocaleHelper.ENGLISH);
            } else {
                LocaleHelper.setLocale(context, LocaleHelper.VIETNAMESE);
            }
            ActivityHelper.finishAllActivities();

            try {
                Context appContext = VS.Companion.getInstance().getContext();
                String packageName = appContext.getPackageName();
                // The host's launcher activity is restarted; a host without one falls back to
                // MainActivity at the root of its package name. If that is missing too, the error
                // is only logged, after finishAllActivities has already run.
                Intent launcher = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
                String fullClassName = launcher != null ? launcher.getComponent().getClassName() : packageName + ".MainActivity";
                Class<?> mainActivityClass = Class.forName(fullClassName);
                Intent intent = new Intent(appContext, mainActivityClass);
                // NEW_TASK allows the start from a context that may not be an activity, and
                // CLEAR_TASK makes the started activity the only one in its task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } catch (ClassNotFoundException e) {
                Log.e("change Language error", "Class not found: " + e.getMessage());
            }
        });
    }

    /**
     * Finishes the host activity and does nothing when the fragment is detached.
     */
    public void onGoBack() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
