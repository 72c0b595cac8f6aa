/*
 * Checks the Me tab of the main screen and the pages it opens: profile, balance and VIP badge, the
 * ID dialog, profile editing with an avatar upload, feedback and the FAQ page. setUp signs a guest
 * in and gives the server record 120 coins and a day of VIP. It then starts the main screen and
 * waits until UserInfoManager's LiveData carries a new balance before switching to the tab. Pages
 * open in MEContainerPlanetActivity through open, and outcomes are read back from the stub
 * server's State and from UserSession.
 */
package com.kk.planet.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.network.model.BalanceResult;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.stubserver.State;
import com.kk.planet.ui.MainPlanetActivity;
import com.kk.planet.ui.MainTab;
import com.kk.planet.ui.UserInfoManager;
import com.kk.planet.ui.guide.MEContainerPlanetActivity;
import com.kk.planet.ui.login.LoginPlanetActivity;
import com.kkplanet.chat.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J39-J41, J43, J44: the Me tab of the main screen and the pages it opens. */
@RunWith(AppTestRunner.class)
public class MyFragmentTest {
    private State.User me;
    private MainPlanetActivity main;

    /** Signs a guest in as the app does, then opens the Me tab once the balance has arrived. */
    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        var balance = UserInfoManager.getSharedInstance().getUserInfoLiveData();
        BalanceResult old = new BalanceResult();
        // A fresh BalanceResult is placed first, so the wait below ends only when a different
        // object, the one fetched for the main screen, replaces it.
        balance.setValue(old);
        TestEnv.signIn();
        me = TestEnv.server().state().users.get(UserSession.getUserId());
        // The balance and VIP time are set on the server before the main screen starts, so the
        // first fetch returns them.
        me.balance = 120;
        // 86_400_000 ms is 24 hours, so VIP stays active for the whole test.
        me.vipTime = System.currentTimeMillis() + 86_400_000L;
        main = Robolectric.buildActivity(MainPlanetActivity.class).setup().get();
        TestEnv.await(() -> balance.getValue() != old);
        // The tab is opened only after the balance has arrived, so its views show the fetched
        // values.
        main.findViewById(R.id.mineRadioBtn).performClick();
    }

    /** Clicks a view of the Me tab and opens the page it starts in the container. */
    private MEContainerPlanetActivity open(int id) {
        main.findViewById(id).performClick();
        return TestEnv.openStarted(main, true).get();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    @Test
    public void meTabShowsProfileBalanceAndVip() {
        assertEquals("ID " + me.id, text(main, R.id.user_id));
        assertEquals(me.nickName, text(main, R.id.user_name));
        // 120 comes from the server balance set in setUp, showing that the tab reads the fetched
        // value.
        assertEquals("120", text(main, R.id.tv_coin_count));
        // The badge is visible because vipTime lies a day ahead.
        assertEquals(View.VISIBLE, main.findViewById(R.id.vip_tip_icon).getVisibility());
        // A guest has no Google or Facebook binding: the sign-in entrance shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.sign_in_entrance).getVisibility());
        main.findViewById(R.id.sign_in_entrance).performClick();
        assertEquals(LoginPlanetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The shown Me tab counts as alive, so its balance and page callbacks reach its views. */
    @Test
    public void shownMeTabIsAliveAndGoneOnceFinished() {
        MyFragment tab = (MyFragment) main.getSupportFragmentManager().findFragmentByTag(MainTab.MyTab.name());
        assertTrue(tab.isAlive());
        // While the tab is shown, none of the destroyed or invalid checks hold; after finish all
        // of them do and isAlive turns false.
        assertFalse(tab.isInvalid() || tab.isPageDestroyed() || tab.isViewDestroyed());
        main.finish();
        assertFalse(tab.isAlive());
        assertTrue(tab.isInvalid() && tab.isPageDestroyed() && tab.isViewDestroyed());
    }

    @Test
    public void idDialogShowsAndCopiesPassword() {
        main.findViewById(R.id.user_id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(me.id, text(dialog.findViewById(R.id.user_id_value)));
        dialog.findViewById(R.id.user_pass_copy).performClick();
        ClipboardManager clip = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // The copy button puts the password, not the shown id, on the clipboard, then closes the
        // dialog and shows a toast.
        assertEquals(me.password, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(dialog.isShowing());
        assertEquals(main.getString(R.string.meet_copy_user_info_tip_message), ShadowToast.getTextOfLatestToast());
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void editProfileUploadsAvatarAndSavesNickname() throws Exception {
        MEContainerPlanetActivity page = open(R.id.user_name);
        assertEquals(me.nickName, text(page, R.id.et_nickname));
        page.findViewById(R.id.profile_avatar).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        // A real 40×40 PNG on disk is handed back as the picked image, so the upload has bytes to
        // send.
        File png = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        var s3 = TestEnv.server().state().s3;
        // Clearing s3 leaves the avatar as its only key, which the avatar check below reads.
        s3.clear();
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog closing marks the end of the upload, and the nickname is set only
        // then.
        TestEnv.await(() -> !loading.isShowing());
        ((EditText) page.findViewById(R.id.et_nickname)).setText("Neo");
        page.findViewById(R.id.btn_save).performClick();
        TestEnv.await(page::isFinishing);
        assertEquals("Neo", me.nickName);
        assertTrue(me.avatar, me.avatar.endsWith(s3.keySet().iterator().next()));
        assertEquals("Neo", UserSession.getUser().getNickName());
        // Saving the profile must keep the same token.
        assertEquals(me.token, UserSession.getAuthKey());
    }

    @Test
    public void feedbackIsRefusedWhenEmptyOrByTheServerAndSentOtherwise() throws Exception {
        MEContainerPlanetActivity page = open(R.id.feedback);
        page.findViewById(R.id.btn_submit).performClick();
        assertEquals(page.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.et_email)).setText("a@b.c");
        // an em space is kept by the app's trim, and the server refuses it as blank
        ((EditText) page.findViewById(R.id.et_content)).setText("\u2003");
        page.findViewById(R.id.btn_submit).performClick();
        // The app's own empty check passes, so the refusal comes from the server as
        // request_fail_str and the page stays open.
        TestEnv.await(() -> page.getString(R.string.request_fail_str).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        ((EditText) page.findViewById(R.id.et_content)).setText("Great app");
        page.findViewById(R.id.btn_submit).performClick();
        TestEnv.await(page::isFinishing);
        var sent = TestEnv.server().state().feedback;
        // The last stored feedback entry must carry both the text and the sender's id.
        assertEquals("Great app", sent.get(sent.size() - 1).get("content"));
        assertEquals(me.id, sent.get(sent.size() - 1).get("userId"));
    }

    @Test
    public void faqOpensTheHelpPageAndBackCloses() {
        MEContainerPlanetActivity page = open(R.id.faq);
        assertEquals(page.getString(R.string.meet_my_cell_faq), text(page, R.id.tv_title));
        // The help page's WebView is the first child of the fragment's container, and its last
        // loaded URL is what the test checks.
        WebView web = (WebView) ((ViewGroup) page.getCurrentFragment().getView().findViewById(R.id.container)).getChildAt(0);
        assertEquals("https://help.example/FAQ.html", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
    }
}
