/*
 * Profile editing fragment. onViewCreated fills the nickname and avatar from UserSession's user.
 * Tapping the avatar opens a content picker; onActivityResult decodes the chosen image and uploads
 * it, and the returned URL is stored in avatarUrl. save sends whatever avatarUrl holds at that
 * moment together with the trimmed nickname, and does not wait for an upload still running. On
 * success the returned user replaces the session's user.
 */
package com.kk.planet.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.kk.planet.network.ResponseCallback;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.s3.BitmapUploader;
import com.kk.planet.network.user.UserApi;
import com.kk.planet.network.user.UserBean;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.ui.BaseDialogFragment;
import com.kkplanet.chat.R;

import java.io.InputStream;

/**
 * Edits the nickname and avatar. A picked picture goes to S3 first; save sends both with
 * PUT kk/user and keeps the answer as the session's user.
 */
public class MyProfilePage extends BaseDialogFragment implements View.OnClickListener {
    /**
     * The request code onActivityResult uses to tell the picker's result apart from any other.
     */
    private static final int RC_PICK_AVATAR = 11;

    private SimpleDraweeView avatarView;
    private EditText nicknameEdit;
    // The uploaded avatar's URL; null keeps the current one.
    private String avatarUrl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meet_my_profile_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = view.findViewById(R.id.profile_avatar);
        nicknameEdit = view.findViewById(R.id.et_nickname);
        UserBean user = UserSession.getUser();
        if (user != null) {
            nicknameEdit.setText(user.getNickName());
            // sex 1 selects the female placeholder and any other value the male one. The
            // placeholder shows until an image loads.
            avatarView.getHierarchy().setPlaceholderImage(user.sex == 1
                    ? R.drawable.meet_default_header_icon_female : R.drawable.meet_default_header_icon_male);
            if (!TextUtils.isEmpty(user.getAvatar())) {
                // The avatar field may hold several comma-separated URLs, and only the first is
                // shown; "a.jpg,b.jpg" shows a.jpg.
                avatarView.setImageURI(user.getAvatar().split(",")[0]);
            }
        }
        avatarView.setOnClickListener(this);
        view.findViewById(R.id.btn_save).setOnClickListener(this);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            playDefaultAnimation();
        } else if (v.getId() == R.id.profile_avatar) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), RC_PICK_AVATAR);
        } else if (v.getId() == R.id.btn_save) {
            save();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, a cancelled pick and a result without a Uri are all
        // ignored silently.
        if (requestCode != RC_PICK_AVATAR || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap;
        // try-with-resources closes the stream. A decode that returns null and an exception while
        // opening or decoding both lead to the same failure toast.
        try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap == null) {
            showToast(R.string.profile_save_failed);
            return;
        }
        showLoading();
        BitmapUploader uploader = new BitmapUploader(bitmap, "/avatar/");
        uploader.setListener(new BitmapUploader.UploadListener() {
            @Override
            public void onUploadSuccess(String key, String url) {
                dismissLoading();
                // avatarUrl is kept even if the view is gone, but the image is set only while the
                // view still exists.
                avatarUrl = url;
                if (!isViewDestroyed()) {
                    avatarView.setImageURI(url);
                }
            }

            @Override
            public void onUploadFailure() {
                dismissLoading();
                // On failure avatarUrl keeps its earlier value, so a later save sends the previous
                // upload or null.
                showToast(R.string.profile_save_failed);
            }
        });
        uploader.start();
    }

    private void save() {
        showLoading();
        // The nickname is sent trimmed and is not checked, so an empty nickname is sent as is.
        enqueue(RetrofitClient.create(UserApi.class).updateUser(avatarUrl, nicknameEdit.getText().toString().trim()),
                new ResponseCallback<UserBean>() {
                    @Override
                    public void onSuccess(UserBean user) {
                        dismissLoading();
                        // A null user still counts as saved: the toast and the close run, and the
                        // session keeps its old user.
                        if (user != null) {
                            UserSession.updateUserInfo(user);
                        }
                        showToast(R.string.profile_saved);
                        playDefaultAnimation();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        showToast(R.string.profile_save_failed);
                    }
                });
    }
}
