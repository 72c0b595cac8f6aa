/*
 * Reads each response as text and parses it once into the common BaseResponse envelope. That parse
 * lets it react to kicked-out or expired sessions and pass the server time to ServerTimeSync. It
 * then parses the same text again into the type Retrofit asked for. The session path opens the
 * login screen, clears the session and posts a toast.
 */
package com.kk.planet.network;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kk.planet.MeetPlanetApp;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.network.model.BaseResponse;
import com.kk.planet.ui.login.LoginPlanetActivity;
import com.kk.planet.utils.ActivityStack;
import com.kk.planet.utils.task.DelayedTaskRunner;
import com.kkplanet.chat.R;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit2.Converter;

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
  private final Gson gson;
  private final Type type;

  GsonResponseBodyConverter(Gson gson, Type type) {
    this.gson = gson;
    this.type = type;
  }

  @Override public T convert(ResponseBody body) throws IOException {
    // The body can be read only once, so the text is kept and fed to both parses.
    final String strValue = body.string();
    // 判断代码是有效：
    BaseResponse apiResponse = gson.fromJson(strValue, BaseResponse.class);
    // The re-login path runs only while the stored auth key is non-empty.
    if ((apiResponse.isKickedOut() || apiResponse.isExpire()) &&
            !TextUtils.isEmpty(UserSession.getAuthKey())) {
      // 唤起登录模块
      Context context = ActivityStack.getCurrentContext();
      // When no current context is available, the application context is used to launch the login
      // screen.
      if (context == null) {
        context = MeetPlanetApp.getAppContext();
      }
      LoginPlanetActivity.launch(context);
      // Cleared before the toast is posted: clearing drops the tasks pending on DelayedTaskRunner.
      UserSession.clearSession();
      DelayedTaskRunner.post(() -> Toast.makeText(MeetPlanetApp.getAppContext(),
              R.string.login_need_re_login_text,
              Toast.LENGTH_SHORT).show());
    }
    if (apiResponse.message != null) {
      // 校验servertime
      ServerTimeSync.getInstance().
              updateServerTime(apiResponse.message.serverTime);
    }
    // This parse runs in every case, so the caller still receives the decoded response after the
    // re-login path has fired.
    return gson.fromJson(strValue, type);
  }
}
