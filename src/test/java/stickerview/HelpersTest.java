/*
 * Checks two helpers in isolation under Robolectric. One test registers a counting receiver with
 * BroadcastManager, sends, unregisters, re-registers and clears all receivers, and expects exactly
 * one delivery. The other switches the shadowed external storage state and checks where FileUtil
 * places the capture file.
 */
package stickerview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import util.FileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The helpers that the editor rests on: BroadcastManager's delivery and FileUtil's paths.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void broadcasts_reach_receivers_until_they_are_unregistered() {
        // An array, so that the anonymous receiver can change the count.
        final int[] count = {0};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count[0]++;
            }
        };
        BroadcastManager manager = BroadcastManager.getInstance();
        manager.register(context, "A", receiver);
        manager.sendBroadcast(context, "A", null);
        // Runs any delivery posted to the main looper before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count[0]);
        manager.unregister(context, receiver);
        // a second unregister is printed and swallowed
        manager.unregister(context, receiver);
        // Sent after unregistering, so it must not be counted.
        manager.sendBroadcast(context, "A", null);
        manager.register(context, "B", receiver);
        // unregisterAll also drops the "B" registration, so the final send reaches no receiver and
        // the count stays 1.
        manager.unregisterAll(context);
        manager.sendBroadcast(context, "B", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count[0]);
    }

    @Test
    public void files_go_to_the_pictures_folder_or_else_the_app_files() {
        // With storage mounted, the expected location is a Sticker folder that getFolderName
        // creates.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String folder = FileUtil.getFolderName("Sticker");
        assertTrue(new File(folder).isDirectory());
        assertEquals(new File(folder, "sticker_capture.jpg"), FileUtil.get_file_path_capture(context, "Sticker"));
        // With storage removed, the capture is expected in the app's private files directory under
        // the same file name.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(new File(context.getFilesDir(), "sticker_capture.jpg"),
                FileUtil.get_file_path_capture(context, "Sticker"));
    }
}
