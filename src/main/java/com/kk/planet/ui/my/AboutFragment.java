/*
 * Shows an about screen with the app version and two underlined links. Tapping a link opens
 * WebFragment inside MEContainerPlanetActivity with "url" and "page_title" arguments, which
 * WebFragment reads in its onCreate. The back icon closes the screen. Listeners are attached in
 * onViewCreated, so no click is handled before that runs.
 */
package com.kk.planet.ui.my;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kk.planet.ui.BaseDialogFragment;
import com.kk.planet.ui.guide.MEContainerPlanetActivity;
import com.kkplanet.chat.R;

public class AboutFragment extends BaseDialogFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent, so the root layout params from the XML are not resolved
        // against a container.
        return inflater.inflate(R.layout.meet_my_about_fragment, null);
    }

    @Override
    public void onClick(View v) {
        // Each branch matches one of the three views wired in onViewCreated; a click from any
        // other view does nothing.
        if (v.getId() == R.id.tv_policy) {
            Bundle arguments = new Bundle();
            // The two link branches differ only in the page URL and the title string resource.
            arguments.putString("url", "https://app.example/legal/privacy-policy.html");
            arguments.putString("page_title", getString(R.string.meet_privacy_policy));
            MEContainerPlanetActivity.start(getActivity(), WebFragment.class, arguments);

        } else if (v.getId() == R.id.tv_terms_service) {
            Bundle arguments = new Bundle();
            arguments.putString("url", "https://app.example/legal/user-agreement.html");
            arguments.putString("page_title", getString(R.string.meet_terms_of_service));
            MEContainerPlanetActivity.start(getActivity(), WebFragment.class, arguments);
        } else if (v.getId() == R.id.iv_back) {
            playDefaultAnimation();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Colors the host window's status bar; activity comes from BaseDialogFragment.
        activity.getWindow().setStatusBarColor(Color.LTGRAY);
        ((TextView) view.findViewById(R.id.tv_version)).setText(getString(R.string.meet_version_format, "1.0.3"));
        TextView policy = view.findViewById(R.id.tv_policy);
        // setFlags replaces every paint flag at once, so anti-aliasing is set again next to the
        // underline.
        policy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        policy.setOnClickListener(this);
        TextView terms = view.findViewById(R.id.tv_terms_service);
        terms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        terms.setOnClickListener(this);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
    }

}
