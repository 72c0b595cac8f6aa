/*
 * Static helpers that each open WalletFragment in the container activity, handing the caller's
 * arguments and request code straight through. All five methods make the same call. They differ
 * only in name and in host type: startFragmentPage takes a FragmentActivity and the others a plain
 * Activity.
 */
package com.kk.planet.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.kk.planet.ui.guide.MEContainerPlanetActivity;
import com.kk.planet.ui.my.WalletFragment;

public class SettingsLauncher {
    public static void startActivityPage(Activity activity, Bundle args, int reqCode) {
        MEContainerPlanetActivity.start(activity, WalletFragment.class, args, reqCode);
    }

    public static void startFragmentPage(FragmentActivity activity, Bundle args, int reqCode) {
        MEContainerPlanetActivity.start(activity, WalletFragment.class, args, reqCode);
    }

    public static void startActivityPageWithRequest(Activity activity, Bundle args, int reqCode) {
        MEContainerPlanetActivity.start(activity, WalletFragment.class, args, reqCode);
    }

    public static void startActivityPageByCode(Activity activity, Bundle args, int reqCode) {
        MEContainerPlanetActivity.start(activity, WalletFragment.class, args, reqCode);
    }

    public static void startActivityPageForResult(Activity activity, Bundle args, int reqCode) {
        MEContainerPlanetActivity.start(activity, WalletFragment.class, args, reqCode);
    }
}
