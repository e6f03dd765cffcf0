package com.brivoro.unirun.service.runjob;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the application, the work service class and the wake-up interval, and starts services so
 * that they come back when they die.
 */
public final class DaemonEnv {

    /**
     * The run's keep-alive alarm fires every 60 s; the job wakes the service at the same pace.
     */
    public static final int DEFAULT_WAKE_UP_INTERVAL = 60 * 1000;

    public static boolean sInitialized;
    static Context sApp;
    static Class<? extends AbsWorkService> sServiceClass;
    private static int sWakeUpInterval = DEFAULT_WAKE_UP_INTERVAL;
    private static final Map<Class<? extends Service>, ServiceConnection> BIND_STATE_MAP = new HashMap<>();

    private DaemonEnv() {
    }

    public static void initialize(Context app, Class<? extends AbsWorkService> serviceClass,
            Integer wakeUpInterval) {
        sApp = app;
        sServiceClass = serviceClass;
        if (wakeUpInterval != null) {
            sWakeUpInterval = wakeUpInterval;
        }
        sInitialized = true;
    }

    static int getWakeUpInterval() {
        return sWakeUpInterval;
    }

    /**
     * Starts the service and binds to it once; when the bound service dies it is started again.
     * Does nothing before initialize.
     */
    public static void startServiceMayBind(final Class<? extends Service> serviceClass) {
        if (!sInitialized) {
            return;
        }
        final Intent intent = new Intent(sApp, serviceClass);
        sApp.startService(intent);
        if (BIND_STATE_MAP.containsKey(serviceClass)) {
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                BIND_STATE_MAP.remove(serviceClass);
                startServiceMayBind(serviceClass);
            }
        };
        BIND_STATE_MAP.put(serviceClass, connection);
        sApp.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
}
