/*
 * Opened from push data, it clears all push-service notifications and reads the "extra" query
 * parameter from the Intent's data URI. It parses the nested "message" JSON for a "domain",
 * silently ignores parse errors, and finishes within the same onCreate.
 */
package com.kk.planet.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.kk.planet.ui.BaseActivity;

import io.rong.push.RongPushClient;

import org.json.JSONObject;

public class PushPlanetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RongPushClient.clearAllPushServiceNotifications(getApplicationContext());

        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            String extra = intent.getData().getQueryParameter("extra");
            try {
                if (!TextUtils.isEmpty(extra)) {
                    JSONObject jsonObject = new JSONObject(extra);
                    String msgtmp = jsonObject.optString("message", "");
                    JSONObject messageObj = new JSONObject(msgtmp);
                    String domain = messageObj.optString("domain");
                    "ORDER".equals(domain);
                }
            } catch (Exception e) {

            }
        }
        finish();
    }

}
