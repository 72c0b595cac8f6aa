package com.kk.planet.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.kk.planet.im.ConversationPlanetActivity;
import com.kk.planet.ui.guide.MEContainerPlanetActivity;
import com.kk.planet.ui.my.VipFragment;

/**
 * All three methods open VipFragment in the container with the same arguments and request
 * code. They differ only in host type.
 */
public class ConversationLauncher {
    public static void launchFromFragment(FragmentActivity activity, Bundle args, int reqCode) {
        MEContainerPlanetActivity.start(activity, VipFragment.class, args, reqCode);
    }

    public static void launchFromConversation(ConversationPlanetActivity activity, Bundle args, int reqCode) {
        MEContainerPlanetActivity.start(activity, VipFragment.class, args, reqCode);
    }

    public static void launchFromConversationAlt(ConversationPlanetActivity activity, Bundle args, int reqCode) {
        MEContainerPlanetActivity.start(activity, VipFragment.class, args, reqCode);
    }
}
