// Stand-in for the Umeng push SDK: registration gives this device a lasting token; tags and aliases are kept on the device (no push service here).
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TagManager tagManager;

    private PushAgent(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        tagManager = new TagManager(prefs, handler);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent(context);
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "").substring(0, 44);
            prefs.edit().putString("device_token", token).apply();
        }
        String registered = token;
        handler.post(() -> callback.onSuccess(registered));
    }

    /** The push service counts app starts; there is none here. */
    public void onAppStart() {
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public void setAlias(String alias, String type, TagManager.TCallBack callback) {
        prefs.edit().putString("alias_" + type, alias).apply();
        handler.post(() -> callback.onMessage(true, alias));
    }
}
