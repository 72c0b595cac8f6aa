/*
 * Starts itself with a page class name and optional arguments in its intent, builds that page in
 * onCreate and places it in a single container. getCurrentFragment finds the page in that
 * container for hideLoading and onBackPressed. Each of those hands control to the page when it is
 * a BaseDialogFragment; otherwise hideLoading finishes the activity and onBackPressed goes back as
 * usual.
 */
package com.kk.planet.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.kk.planet.ui.BaseActivity;
import com.kk.planet.ui.BaseDialogFragment;
import com.kkplanet.chat.R;

/**
 * Hosts one BaseDialogFragment page (wallet, VIP, web, about, profile, settings, feedback). Back
 * goes to the page's hideLoading hook; the page's default there closes this activity.
 */
public class MEContainerPlanetActivity extends BaseActivity {
    private static final String EXTRA_PAGE = "kp_container_page";
    private static final String EXTRA_ARGS = "kp_container_args";

    public static void start(Activity activity, Class<? extends BaseDialogFragment> page, Bundle args) {
        // A request code of -1 starts the page without waiting for a result.
        start(activity, page, args, -1);
    }

    public static void start(Activity activity, Class<? extends BaseDialogFragment> page, Bundle args, int reqCode) {
        Intent intent = new Intent(activity, MEContainerPlanetActivity.class);
        // Only the class name goes into the intent. The fragment factory rebuilds the page from
        // that name, so the page needs a public no-argument constructor.
        intent.putExtra(EXTRA_PAGE, page.getName());
        if (args != null) {
            intent.putExtra(EXTRA_ARGS, args);
        }
        activity.startActivityForResult(intent, reqCode);
    }

    public static void startPage(Activity activity, Class<? extends BaseDialogFragment> page, Bundle args, int reqCode) {
        start(activity, page, args, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_container);
        // After a re-creation the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            Fragment page = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra(EXTRA_PAGE));
            // The arguments are null when none were given.
            page.setArguments(getIntent().getBundleExtra(EXTRA_ARGS));
            // commitNow adds the page before onCreate returns, so getCurrentFragment finds it at
            // once.
            getSupportFragmentManager().beginTransaction().add(R.id.container, page).commitNow();
        }
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Ends this page, so that the transition played right after it is its exit animation.
     */
    public void prepareAnimation() {
        finish();
    }

    /**
     * The default close of a page: its exit animation, which finishes this activity.
     */
    public void hideLoading() {
        Fragment page = getCurrentFragment();
        // A page that is not a BaseDialogFragment has no exit animation to play, so the activity
        // just finishes.
        if (page instanceof BaseDialogFragment) {
            ((BaseDialogFragment) page).playDefaultAnimation();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment page = getCurrentFragment();
        // Back hands control to the page's own hideLoading instead of closing the activity
        // directly.
        if (page instanceof BaseDialogFragment) {
            ((BaseDialogFragment) page).hideLoading();
        } else {
            super.onBackPressed();
        }
    }
}
