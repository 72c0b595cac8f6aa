/*
 * Static hooks, one per step of a login or payment flow, each taking the callback it serves and
 * each with an empty body. An override may call any of them, in any order and any number of times,
 * without changing the flow.
 */
package com.kk.planet.ui.my;

/**
 * The default bodies of LoginHelper.LoginCallback's optional steps, which implementers call from
 * their overrides. A step needs nothing by default, so each does nothing.
 */
public final class LoginTracker {
    /**
     * The private constructor stops instances from being made; every member is reached through the
     * class.
     */
    private LoginTracker() {
    }

    public static void start(LoginHelper.LoginCallback callback) {
    }

    public static void onStart(LoginHelper.LoginCallback callback) {
    }

    public static void onCancel(LoginHelper.LoginCallback callback) {
    }

    public static void onPending(LoginHelper.LoginCallback callback) {
    }

    public static void onFinish(LoginHelper.LoginCallback callback) {
    }

    public static void onFailed(LoginHelper.LoginCallback callback, int code) {
    }

    public static void onPayDialogShown(LoginHelper.LoginCallback callback) {
    }

    public static void onPayDialogClosed(LoginHelper.LoginCallback callback) {
    }

    /**
     * The track hooks are empty like the on hooks, so calling one in place of another changes
     * nothing when the app runs.
     */
    public static void trackStart(LoginHelper.LoginCallback callback) {
    }

    public static void trackStop(LoginHelper.LoginCallback callback) {
    }

    public static void trackCancel(LoginHelper.LoginCallback callback) {
    }

    public static void trackDismiss(LoginHelper.LoginCallback callback) {
    }

    public static void trackPayCancel(LoginHelper.LoginCallback callback) {
    }

    public static void trackPayDismiss(LoginHelper.LoginCallback callback) {
    }

    public static void trackLoginStart(LoginHelper.LoginCallback callback) {
    }

    public static void trackLoginSuccess(LoginHelper.LoginCallback callback) {
    }

    public static void trackLoginFail(LoginHelper.LoginCallback callback) {
    }

    public static void trackLoginCancel(LoginHelper.LoginCallback callback) {
    }
}
