/*
 * Checks what launch leaves behind. With OpenGL ES 2.0 (0x20000) the Egret runtime gets its
 * preload path and game URL, the channel SDK gets the activity, and the server and channel ids are
 * logged. The content frame holds the runtime under the loading screen. With only ES 1.0 (0x10000)
 * a toast explains, and neither the runtime view nor the SDK is set up.
 */
package com.peldabex.sjhzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sjjh.juhesdk.JuHeSdk;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchStartsTheGameBehindTheLoadingScreen() throws Exception {
        MainActivity activity = Game.launch(Game.build(0x20000));
        EgretNativeAndroid runtime = Game.runtime(activity);

        assertEquals(activity.getFilesDir().getAbsolutePath() + "/", runtime.config.preloadPath);
        assertSame(activity, JuHeSdk.getInstance().getCurrentActivity());
        assertTrue(Game.log("kxd").contains("serverId = 1, channelId = 1"));
        // Only the prefix is fixed; the value after v= is left unchecked.
        assertTrue(((String) Game.field(runtime, "url")).startsWith("https://game.example/app121/index_39.html?v="));
        // Content children in order: the runtime root at index 0 underneath, then the login
        // background image, then the status text on top; ScreenTest relies on these indices.
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(runtime.getRootFrameLayout(), content.getChildAt(0));
        ImageView bg = (ImageView) content.getChildAt(1);
        assertEquals(R.drawable.login_bg, shadowOf(bg.getDrawable()).getCreatedFromResId());
        assertEquals("正在为您检查更新...", ((TextView) content.getChildAt(2)).getText().toString());
    }

    @Test
    public void withoutOpenGlEs2AToastSaysSoAndNothingStarts() throws Exception {
        MainActivity activity = Game.launch(Game.build(0x10000));

        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertNull(Game.runtime(activity).getRootFrameLayout());
        // JuHeSdk is a static singleton that can still hold an activity from an earlier launch in
        // this JVM, so the check is only that this activity was not handed to it.
        assertNotSame(activity, JuHeSdk.getInstance().getCurrentActivity());
    }
}
