// Stand-in for the Umeng push SDK's Meizu channel: there is no Meizu push service here, so its broadcasts are received and dropped.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
