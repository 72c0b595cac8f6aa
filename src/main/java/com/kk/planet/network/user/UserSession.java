/*
 * Keeps the signed-in user and related settings in preferences through the static helpers
 * inherited from PrefsStore. The user is stored as JSON under one key and memoised in cachedUser.
 * The auth key and rongCloudTk token live inside that bean rather than under keys of their own.
 * Balance, VIP expiry, boot time and the order-time window are plain preference entries.
 * clearSession resets them together, and isOrderTimeActive reads the window settings.
 */
package com.kk.planet.network.user;

import android.text.TextUtils;
import android.util.Base64;

import com.kk.planet.im.ImSeduceManager;
import com.kk.planet.membership.MembershipManager;
import com.kk.planet.network.PeriodicManager;
import com.kk.planet.network.model.CommonConfig;
import com.kk.planet.prefs.PrefsStore;
import com.kk.planet.utils.AppUtils;
import com.kk.planet.utils.CommonConfigUtil;
import com.kk.planet.utils.JsonUtils;
import com.kk.planet.utils.TimeUtil;

import io.rong.imlib.RongIMClient;

import java.util.Date;

public class UserSession extends PrefsStore {

    private static final String KP_KNUR = "kp_knur";

    private static final String MEET_KEY_USER_BEAN = "meet_key_user_bean";

    public static final String MEET_KEY_SHOW_GUIDE = "meet_key_show_guide";

    static final String MEET_KEY_USER_IS_VIP = "MEET_KEY_USER_IS_VIP";

    private static final String ORDER_TIME_DURATION = "meet_key_set_time_duration";
    // 开始时间和结束时间的存储名
    private final static String ORDER_TIME_START_HOUR = "MEET_KEY_ORDER_TIME_START_HOUR";
    private final static String ORDER_TIME_START_MINUTE = "MEET_KEY_ORDER_TIME_START_MINUTE";
    private final static String ORDER_TIME_END_HOUR = "MEET_KEY_ORDER_TIME_END_HOUR";
    private final static String ORDER_TIME_END_MINUTE = "MEET_KEY_ORDER_TIME_END_MINUTE";
    private static final String KP_K_BO_M_T = "kp_k_bo_m_t";
    private static final String KP_K_S_U_ID = "kp_k_s_u_id";
    private static final String KP_K_S_U_PWD = "kp_k_s_u_p";

    /**
     * Set by saveUser and lazily by getUser; while it is non-null, preferences changed by other
     * code are not read again.
     */
    private static UserBean cachedUser;

    /**
     * Stores id and password only for a user who is not a baby user and has no Google or Facebook
     * account. The values are Base64 text, to which Base64.DEFAULT appends a newline, and
     * getUserId and getPassword must be non-null here.
     */
    public static void saveCredentials() {
        UserBean userBean = getUser();
        if (userBean != null) {
            if (!isBaby() && !hasLoginCredentials()) {
                // 保存账号和密码
                putStringPref(KP_K_S_U_ID, new String(Base64.encode(userBean.getUserId().getBytes(), Base64.DEFAULT)));
                putStringPref(KP_K_S_U_PWD, new String(Base64.encode(userBean.getPassword().getBytes(), Base64.DEFAULT)));
            }
        }
    }

    public static void markGuideShown() {
        putBooleanPref(MEET_KEY_SHOW_GUIDE, true);
    }

    public static void clearSession() {
        //保存用户的登陆过的账户信息
        saveCredentials();

        updateUserInfo(null);
        // -1 is the value isVipActive treats as never VIP.
        setVipTime(-1);
        setBalance(0);
        // Zero lets initBootTime stamp a new time on its next call.
        putLongPref(KP_K_BO_M_T, 0);
        RongIMClient.getInstance().disconnect();

        PeriodicManager.getInstance().stop();

        ImSeduceManager.controller.reset();
    }

    /**
     * 设置时间
     */
    public static void setOrderEndMinute(int minute) {
        putIntPref(ORDER_TIME_END_MINUTE, minute);
    }

    /**
     * With withoutSession false, the auth key and token are read from the currently stored user
     * before saveUser replaces it, so a server bean that lacks them keeps the session.
     */
    public static void setUser(UserBean userBean, boolean withoutSession) {
        if (!withoutSession && userBean != null) {
            userBean.setAuthKey(getAuthKey());
            userBean.setRongCloudTk(getRongCloudToken());
        }
        saveUser(userBean);
    }

    /**
     * The caller's object itself becomes the cache, so the sex change below is visible through the
     * caller's reference too. Null stores an empty string, which getUser reads back as no user.
     */
    private static void saveUser(UserBean userBean) {
        cachedUser = userBean;
        String json;
        if (userBean != null) {
            cachedUser.sex = userBean.isBabyUser() ? 1 : 0;
            json = JsonUtils.toJson(cachedUser);
        } else {
            json = "";
        }
        putStringPref(MEET_KEY_USER_BEAN, json);
    }

    public static void setCustomTimeDuration(boolean isCustom) {
        putBooleanPref(ORDER_TIME_DURATION, isCustom);
    }

    /**
     * Compares the hour first, then the minute; true when the first time is not earlier than the
     * second. Example: 21:30 against 21:00 gives true, and 20:59 gives false.
     */
    private static boolean isTimeAtOrAfter(int hourOfDay, int minute, int hour1, int minute1) {
        if (hourOfDay > hour1) {
            return true;
        } else if (hourOfDay == hour1) {
            return minute >= minute1;
        }
        return false;
    }

    /**
     * 设置时间
     */
    public static void setOrderEndHour(int hour) {
        putIntPref(ORDER_TIME_END_HOUR, hour);
    }

    /**
     * 更新数据的时候调用此方法
     */
    public static void updateUserInfo(UserBean user) {
        UserSession.setUser(user, true);
        MembershipManager.getInstance().refreshUserInfo();
    }

    /**
     * 设置时间
     */
    public static void setOrderStartHour(int hour) {
        putIntPref(ORDER_TIME_START_HOUR, hour);
    }

    public static void setBalance(long balance) {
        putLongPref("k_balance", balance);
    }

    /**
     * Never returns null: a missing user or key gives an empty string, which isLoggedIn treats as
     * signed out.
     */
    public static String getAuthKey() {
        UserBean userBean = getUser();
        String token = null;
        if (userBean != null) {
            token = userBean.getAuthKey();
        }
        if (token == null) {
            token = "";
        }
        return token;
    }

    /**
     * 设置时间
     */
    public static void setOrderStartMinute(int minute) {
        putIntPref(ORDER_TIME_START_MINUTE, minute);
    }

    public static void setExitTime(long date) {
        putLongPref("meet_key_exit_time", date);
    }

    public static long getBalance() {
        return getLongPref("k_balance", 0);
    }

    public static void setVipTime(long date) {
        putLongPref(MEET_KEY_USER_IS_VIP, date);
    }

    public static long getExitTime() {
        return getLongPref("meet_key_exit_time", -1);
    }

    public static boolean isCustomTimeDuration() {
        return getBooleanPref(ORDER_TIME_DURATION, false);
    }

    public static boolean isGuideShown() {
        return getBooleanPref(MEET_KEY_SHOW_GUIDE, false);
    }

    public static boolean isVip() {
        return isVipActive();
    }

    public static int getLevel() {
        UserBean bean = getUser();
        return bean == null ? 0 : bean.level;
    }

    public static boolean isVipActive() {
        long vipTime = getVipTime();
        if (vipTime != -1) {
            //VIP 没有过期
            return TimeUtil.isNotExpired(vipTime);
        }
        return false;
    }

    /**
     * 获取的时候，给对应的默认值
     */
    public static int getOrderEndHour() {
        // Together with the start default, an unset window runs from 21:00 to 8:00.
        return getIntPref(ORDER_TIME_END_HOUR, 8);
    }

    public static int getOrderEndMinute() {
        return getIntPref(ORDER_TIME_END_MINUTE, 0);
    }

    public static int getOrderStartHour() {
        return getIntPref(ORDER_TIME_START_HOUR, 21);
    }

    public static int getOrderStartMinute() {
        return getIntPref(ORDER_TIME_START_MINUTE, 0);
    }

    public static String getRongCloudToken() {
        UserBean userBean = getUser();
        String token = null;
        if (userBean != null) {
            token = userBean.getRongCloudTk();
        }
        if (token == null) {
            token = "";
        }
        return token;
    }

    public static UserBean getUser() {

        if (cachedUser != null) {
            return cachedUser;
        }

        String userBean = getStringPref(MEET_KEY_USER_BEAN, "");
        if (TextUtils.isEmpty(userBean)) {
            return null;
        }
        cachedUser = JsonUtils.fromJson(userBean, UserBean.class);
        return cachedUser;
    }

    public static String getUserId() {
        UserBean userBean = getUser();
        String userId = null;
        if (userBean != null) {
            userId = userBean.getUserId();
        }
        if (userId == null) {
            userId = "";
        }
        return userId;
    }

    public static long getVipTime() {
        return getLongPref(MEET_KEY_USER_IS_VIP, -1);
    }

    public static boolean hasRongCloudToken() {
        return !TextUtils.isEmpty(getRongCloudToken());
    }

    /**
     * Only the first call after a reset stores the time; later calls keep it until clearSession
     * writes 0.
     */
    public static void initBootTime() {
        if (getLongPref(KP_K_BO_M_T, 0) <= 0) {
            putLongPref(KP_K_BO_M_T, System.currentTimeMillis());
        }
    }

    public static boolean isBaby() {
        UserBean bean = getUser();
        if (bean != null) {
            return bean.isBabyUser();
        }
        return false;
    }

    /**
     * 判断用户是否登陆的是google 或者 facebook 账号
     */
    public static boolean hasLoginCredentials() {
        UserBean bean = getUser();
        return bean != null && (!TextUtils.isEmpty(bean.getFacebook()) || !TextUtils.isEmpty(bean.getGoogle()));
    }

    /**
     * With no fetched config the limit falls back to 30, so a balance of 20 then gives true.
     */
    public static boolean isBalanceBelowLimit() {
        CommonConfig commonConfig = CommonConfigUtil.getConfig();
        if (commonConfig == null) {
            commonConfig = new CommonConfig();
            commonConfig.minBalance = 30;
        }
        return (getBalance() < commonConfig.minBalance);
    }

    public static boolean isLoggedIn() {
        return getUser() != null && !TextUtils.isEmpty(getAuthKey());
    }

    /**
     * Each call reads the flag and then sets it, so only the very first call ever returns true.
     */
    public static boolean isFirstRun() {
        int result = getIntPref(KP_KNUR, 0);
        putIntPref(KP_KNUR, 1);
        return result == 0;
    }

    public static boolean isLegacyVersion() {
        return AppUtils.getVersionCode() < 1044;
    }

    /**
     * Returns true outside the window from start (inclusive) to end (exclusive) and false inside
     * it. When the start hour is not after the end hour, as in 9:00 to 17:00, 12:00 gives false
     * and 18:00 gives true. When the start hour is after the end hour, as in the default 21:00 to
     * 8:00, 23:00 gives false and 12:00 gives true.
     */
    public static boolean isOrderTimeActive() {
        if (!isCustomTimeDuration()) {
            //设置是否是自定义时间，没有设置，返回true
            return true;
        }

        int hourStart = getOrderStartHour();
        int minuteStart = getOrderStartMinute();
        int hourEnd = getOrderEndHour();
        int minuteEnd = getOrderEndMinute();
        int hour = TimeUtil.getHourOfDay(new Date());
        int minute = TimeUtil.getMinute(new Date());
        if (hourEnd >= hourStart) {
            //开始时间小于等于结束时间
            return !isTimeAtOrAfter(hour, minute, hourStart, minuteStart) || isTimeAtOrAfter(hour, minute, hourEnd, minuteEnd);
        } else {
            //开始时间大于结束时间
            return !isTimeAtOrAfter(hour, minute, hourStart, minuteStart) && isTimeAtOrAfter(hour, minute, hourEnd, minuteEnd);
        }
    }
}
