package com.peldabex.sjhzb;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Plays the device and the game's JavaScript side around MainActivity. */
final class Game {
    static final String SENT = "callExternalInterface ";

    /** MainActivity built as Android builds it, not yet created, on a device with OpenGL ES at glEs. */
    static ActivityController<MainActivity> build(int glEs) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = glEs;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        return Robolectric.buildActivity(MainActivity.class);
    }

    /** Creates, starts and resumes the activity, then runs what it posted to the main looper. */
    static MainActivity launch(ActivityController<MainActivity> controller) {
        MainActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    static EgretNativeAndroid runtime(MainActivity activity) throws Exception {
        return (EgretNativeAndroid) field(activity, "nativeAndroid");
    }

    /** The game's JavaScript calling the interface that MainActivity registered under name. */
    @SuppressWarnings("unchecked")
    static void js(MainActivity activity, String name, String message) throws Exception {
        Map<String, INativePlayer.INativeInterface> interfaces =
                (Map<String, INativePlayer.INativeInterface>) field(runtime(activity), "interfaces");
        interfaces.get(name).callback(message);
    }

    /** The messages MainActivity sent to the game's JavaScript under name, in order. */
    static List<String> sent(String name) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EgretNative")) {
            if (item.msg.startsWith(SENT + name + ": ")) {
                messages.add(item.msg.substring((SENT + name + ": ").length()));
            }
        }
        return messages;
    }

    /** Log lines under tag, joined. */
    static String log(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }
}
