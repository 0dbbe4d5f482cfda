package com.elvolix.dada.common;

/**
 * Holds whether a user is signed in (set by MainActivity from the stored token, cleared on
 * logout).
 */
public class AppManager {

    private static AppManager instance;
    private static boolean hasLogin = false;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public static boolean isHasLogin() {
        return hasLogin;
    }

    public static void setHasLogin(boolean hasLogin) {
        AppManager.hasLogin = hasLogin;
    }
}
