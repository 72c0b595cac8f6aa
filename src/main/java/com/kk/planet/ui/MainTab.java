/*
 * Defines the four bottom bar tabs of the main screen and builds a fragment for each; the
 * Companion maps the bar's radio button ids back to tabs.
 */
package com.kk.planet.ui;

import androidx.fragment.app.Fragment;

import com.kk.planet.im.conversation.ConversationListFragment;
import com.kk.planet.ui.baby.BabyFragment;
import com.kk.planet.ui.homestate.HomeFragment;
import com.kk.planet.ui.my.MyFragment;
import com.kkplanet.chat.R;

import kotlin.NoWhenBranchMatchedException;

public enum MainTab {
    MatchTab,
    BabyTab,
    MsgTab,
    MyTab;

    /**
     * The single holder of the id lookup, called as MainTab.Companion.fromRadioId(id).
     */
    public static final Companion Companion = new Companion();

    /**
     * Returns a new fragment on every call, so a caller that wants to keep a tab's state must hold
     * on to the one it got.
     */
    public final Fragment createFragment() {
        switch(this) {
            case MatchTab:
                return new HomeFragment();
            case BabyTab:
                return new BabyFragment();
            case MsgTab:
                return new ConversationListFragment();
            case MyTab:
                return new MyFragment();
        }
        // Not reached for the four constants; it is needed because the switch has no default and
        // the method must end in a return or throw.
        throw new NoWhenBranchMatchedException();
    }

    public static final class Companion {
        private Companion() {
        }

        // Maps a bottom bar radio button id to its tab; unknown ids fall back to the match tab.
        public final MainTab fromRadioId(int resId) {
            switch (resId) {
                case R.id.babyRadioBtn:
                    return MainTab.BabyTab;
                case R.id.messageRadioBtn:
                    return MainTab.MsgTab;
                case R.id.mineRadioBtn:
                    return MainTab.MyTab;
                default:
                    return MainTab.MatchTab;
            }
        }

    }

}
