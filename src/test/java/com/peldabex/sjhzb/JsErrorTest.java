/*
 * Checks that an error the game's JavaScript reports through @onJSError ends up as a crash record
 * in Bugly's on-device database, found by its message text.
 */
package com.peldabex.sjhzb;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** Alone in its class: Bugly keeps the first context it was started with for the whole JVM. */
@RunWith(RobolectricTestRunner.class)
public class JsErrorTest {
    @Test
    public void aJsErrorIsPostedToBugly() throws Exception {
        MainActivity activity = Game.launch(Game.build(0x20000));
        Game.js(activity, "@onJSError", "TypeError: hero is undefined");

        File db = activity.getDatabasePath("bugly_db_");
        boolean recorded = false;
        // The record appears only some time after the call, so the database is reopened and
        // scanned every 100 ms, for at most 100 rounds (10 seconds).
        for (int i = 0; i < 100 && !recorded; i++) {
            Thread.sleep(100);
            try (SQLiteDatabase bugly = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor crashes = bugly.rawQuery("SELECT _dt FROM t_cr", null)) {
                while (crashes.moveToNext()) {
                    // ISO-8859-1 maps each byte to one char, so the ASCII message text is found
                    // whatever else the blob holds.
                    recorded |= new String(crashes.getBlob(0), StandardCharsets.ISO_8859_1).contains("hero is undefined");
                }
            }
        }
        assertTrue("Bugly recorded the JS error", recorded);
    }
}
