/*
 * Starts the app on an OpenGL ES 2.0 device and prints every log line Robolectric captures, then
 * the view tree under the content frame.
 */
package com.peldabex.sjhzb;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android does and prints its log and screen; run by the README's start command, not a test. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        // Set before launch so start-up log lines reach stdout as they are written.
        ShadowLog.stream = System.out;
        MainActivity activity = Game.launch(Game.build(0x20000));
        System.out.println("== screen ==");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    /**
     * Depth-first, two more spaces per level; a TextView adds its quoted text, and any view not
     * VISIBLE, whether INVISIBLE or GONE, is marked (hidden).
     */
    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
