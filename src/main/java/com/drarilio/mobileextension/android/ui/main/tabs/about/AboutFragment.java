/*
 * Fills the About tab's two text lines, once per created view, from build-time constants: the
 * app's version name and the SIP SDK's build value as StringUtils formats it.
 */
package com.drarilio.mobileextension.android.ui.main.tabs.about;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarilio.mobileextension.android.BuildConfig;
import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.helpers.StringUtils;
import com.drarilio.mobileextension.android.ui.helpers.BaseFragment;

import org.welrivel.sdk.AbtoApplication;

/**
 * About tab: the app version and the build date of the SIP SDK.
 */
public class AboutFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are looked up directly rather than through ButterKnife fields; both ids must
        // exist in fragment_about or setText throws.
        TextView tvVersion = view.findViewById(R.id.tv_version);
        TextView tvSdkBuild = view.findViewById(R.id.tv_sdk_build);
        tvVersion.setText(getString(R.string.about_version, BuildConfig.VERSION_NAME));
        tvSdkBuild.setText(getString(R.string.about_sdk_build, StringUtils.formatBuildDate(AbtoApplication.BUILD)));
    }
}
