/*
 * Feedback form fragment. Submit calls send, which checks the trimmed content, shows loading and
 * sends the request asynchronously. The reply is taken as raw text and parsed into ApiResponse
 * here rather than by the client. A body that is missing, cannot be read or is not a valid answer
 * therefore counts as a failure. Both outcomes dismiss the loading indicator.
 */
package com.kk.planet.ui.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.user.UserApi;
import com.kk.planet.ui.BaseDialogFragment;
import com.kk.planet.utils.JsonUtils;
import com.kkplanet.chat.R;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Feedback: an email and the content, sent with POST kk/user/feedback. Empty content is refused
 * and nothing is sent; the user is thanked only when the server's answer says success.
 */
public class MyOptionPage extends BaseDialogFragment implements View.OnClickListener {
    private EditText emailEdit;
    private EditText contentEdit;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meet_my_option_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailEdit = view.findViewById(R.id.et_email);
        contentEdit = view.findViewById(R.id.et_content);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            playDefaultAnimation();
        } else if (v.getId() == R.id.btn_submit) {
            send();
        }
    }

    private void send() {
        // The content is trimmed first, so text made only of spaces counts as empty and is
        // refused.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.feedback_empty);
            return;
        }
        showLoading();
        // The email is trimmed but not checked, so an empty email is still sent along with the
        // content.
        RetrofitClient.create(UserApi.class).sendFeedback(emailEdit.getText().toString().trim(), content)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        dismissLoading();
                        ApiResponse<?> answer = null;
                        try {
                            // ResponseBody.string() consumes the stream, so the body is read
                            // exactly once. A read error (IOException) or a parse error
                            // (RuntimeException) leaves answer null.
                            answer = response.body() == null ? null : JsonUtils.fromJson(response.body().string(), ApiResponse.class);
                        } catch (IOException | RuntimeException e) {
                            // not an answer: refused below
                        }
                        // Only a parsed answer that reports success closes the page. Every other
                        // case keeps the form filled so the user can send again.
                        if (answer != null && answer.isSuccess()) {
                            showToast(R.string.feedback_sent);
                            playDefaultAnimation();
                        } else {
                            showToast(R.string.request_fail_str);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        dismissLoading();
                        // A transport failure keeps the page and its text, and shows the network
                        // toast.
                        showToast(R.string.network_is_not_available);
                    }
                });
    }
}
