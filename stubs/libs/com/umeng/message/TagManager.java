// Stand-in for the Umeng push SDK: the device's push tags, kept on the device.
package com.umeng.message;

import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TagManager {
    public interface TCallBack {
        void onMessage(boolean isSuccess, String result);
    }

    private final SharedPreferences prefs;
    private final Handler handler;

    TagManager(SharedPreferences prefs, Handler handler) {
        this.prefs = prefs;
        this.handler = handler;
    }

    public void reset(TCallBack callback) {
        prefs.edit().remove("tags").apply();
        handler.post(() -> callback.onMessage(true, ""));
    }

    /**
     * Tags stay in local preferences and always report success, while the Umeng SDK sends them to
     * its server.
     */
    public void addTags(TCallBack callback, String... tags) {
        Set<String> kept = new HashSet<>(prefs.getStringSet("tags", Collections.<String>emptySet()));
        kept.addAll(Arrays.asList(tags));
        prefs.edit().putStringSet("tags", kept).apply();
        handler.post(() -> callback.onMessage(true, TextUtils.join(",", kept)));
    }
}
