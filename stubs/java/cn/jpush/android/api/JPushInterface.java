// Stand-in for JPushInterface of the JPush SDK. A push service, so a plain stand-in: no push server;
// it keeps the alias this device was given and answers the callback with 0 (set) on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    private static String alias;

    private JPushInterface() {
    }

    /**
     * Starts the push service; there is none here.
     */
    public static void init(Context context) {
    }

    /**
     * A null alias leaves the alias as it was; "" clears it. Tags are not kept.
     */
    public static void setAliasAndTags(Context context, final String newAlias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (newAlias != null) {
            synchronized (JPushInterface.class) {
                alias = newAlias;
            }
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, newAlias, tags);
                }
            });
        }
    }

    /**
     * The alias last set ("" after it was cleared, null when none was ever set).
     */
    public static synchronized String getAlias() {
        return alias;
    }
}
