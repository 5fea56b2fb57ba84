/*
 * Each test opens a fresh editor on a generated 200x100 blue PNG through EditorStart.open. It
 * works the editor with the activity's own buttons and with synthetic touches, then reads pixels
 * back from the JPEG that the save button writes, whose path it takes from the toast. Sticker
 * positions are given as offsets in view pixels from the view's centre, and sticker_at converts
 * them to photo pixels. The sticker starts at the centre with its bitmap corner at (−32, −32), so
 * an offset of (−20, 12) is bitmap pixel (12, 44), below the diagonal and therefore filled.
 */
package stickerview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import sticker.StickerView;
import util.FileUtil;
import vn.talrolor.stickerview.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the editor does, each from SnackEditorActivity as the app joins it, on a 200x100 blue
 * photo. The stickers are triangles filled below their diagonal; at mdpi they are 64 px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnackEditorActivityTest {
    private ActivityController<SnackEditorActivity> controller;
    private SnackEditorActivity activity;
    private StickerView sticker_view;
    private ShadowLooper looper;

    /**
     * A lossless PNG, so the photo's colour is exact when it is read back.
     */
    private static String photo(int width, int height) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = File.createTempFile("photo", ".png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    @Before
    public void open() throws Exception {
        // A new activity for each test keeps stickers and receivers from leaking between tests.
        controller = EditorStart.open(photo(200, 100));
        activity = controller.get();
        sticker_view = (StickerView) activity.findViewById(R.id.sticker_view);
        looper = shadowOf(Looper.getMainLooper());
    }

    @After
    public void close() {
        // its receiver would otherwise still take the next test's picks
        controller.destroy();
    }

    private RecyclerView open_picker() {
        activity.findViewById(R.id.add).performClick();
        looper.idle();
        // The grid is looked up in the activity after add opens the picker. Once a pick has closed
        // the picker, the same lookup gives null.
        return (RecyclerView) activity.findViewById(R.id.list_item);
    }

    private void pick() {
        // The first cell is expected to be sticker s1.
        open_picker().getChildAt(0).performClick();
        looper.idle();
    }

    // sends a touch to the sticker view, at an offset from its centre
    private void touch(int action, float dx, float dy) {
        // The event's down time and meta state are 0. The coordinates are relative to the view,
        // centre plus offset.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                sticker_view.getWidth() / 2f + dx, sticker_view.getHeight() / 2f + dy, 0);
        // dispatchTouchEvent passes the event on to onTouchEvent.
        sticker_view.dispatchTouchEvent(event);
    }

    private Bitmap saved() {
        activity.findViewById(R.id.save).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast must name a file in Pictures/Sticker with an eight-digit and six-digit name.
        // The text after "saved in " is decoded as that file.
        assertTrue(toast, toast.matches("saved in .*/Pictures/Sticker/\\d{8}_\\d{6}\\.jpg"));
        return BitmapFactory.decodeFile(toast.substring("saved in ".length()));
    }

    // whether the saved picture shows the red sticker s1 at an offset (in view pixels) from the centre
    private boolean sticker_at(Bitmap saved, float dx, float dy) {
        // The photo spans the whole border width, so view pixels convert to photo pixels by 200
        // over the view's width. For a 400 px view, (−20, 12) becomes pixel (90, 56).
        float scale = 200f / sticker_view.getWidth();
        int pixel = saved.getPixel((int) (100 + dx * scale), (int) (50 + dy * scale));
        // A red-dominant pixel can only come from the sticker, since the photo is pure blue.
        return Color.red(pixel) > 150 && Color.blue(pixel) < 100;
    }

    @Test
    public void opens_the_photo_at_its_pixel_size() {
        // Hidden as INVISIBLE, not GONE, once loading is done.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.text_load).getVisibility());
        assertNotNull(sticker_view.getDrawable());
        Bitmap saved = saved();
        assertEquals(200, saved.getWidth());
        assertEquals(100, saved.getHeight());
        // the border is the photo's own rectangle: its corners are the photo's blue
        for (int pixel : new int[]{saved.getPixel(2, 2), saved.getPixel(197, 97)}) {
            assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
        }
    }

    @Test
    public void without_a_photo_the_loading_text_stays() throws Exception {
        // Covers both a missing path and an empty .jpg that cannot be decoded.
        for (String file_path : new String[]{null, File.createTempFile("photo", ".jpg").getPath()}) {
            ActivityController<SnackEditorActivity> other = EditorStart.open(file_path);
            assertEquals(View.VISIBLE, other.get().findViewById(R.id.text_load).getVisibility());
            other.destroy();
        }
    }

    @Test
    public void leaving_while_a_large_photo_loads_does_not_crash() throws Exception {
        // A 4000x3000 photo makes the load long enough that destroy happens while it is still
        // running.
        Intent intent = new Intent(activity, SnackEditorActivity.class).putExtra("file_path", photo(4000, 3000));
        ActivityController<SnackEditorActivity> other = Robolectric.buildActivity(SnackEditorActivity.class, intent).setup();
        other.destroy();
        // Waits up to 200 rounds. The test passes if the load task still reaches FINISHED after
        // the activity is gone, without throwing.
        for (int i = 0; i < 200 && other.get().load_task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            looper.idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(AsyncTask.Status.FINISHED, other.get().load_task.getStatus());
    }

    @Test
    public void add_shows_the_snack_tab_and_a_grid_of_24() {
        RecyclerView grid = open_picker();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(1, tabs.getTabCount());
        assertEquals("SNACK", tabs.getTabAt(0).getText());
        assertEquals(24, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void a_picked_sticker_is_added_and_the_picker_closes() {
        final int[] id = {0};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                id[0] = intent.getIntExtra("id_stick", 0);
            }
        };
        // A second receiver on the same action captures the sticker id that a pick sends under
        // "id_stick". It is unregistered straight after the pick.
        BroadcastManager.getInstance().register(activity, SnackEditorActivity.SYSC_STICK, receiver);
        pick();
        BroadcastManager.getInstance().unregister(activity, receiver);
        assertEquals(R.drawable.s1, id[0]);
        assertNull(activity.findViewById(R.id.list_item));
        // The picked sticker lands at the centre with its filled half at (−20, 12).
        assertTrue(sticker_at(saved(), -20, 12));
    }

    @Test
    public void a_dragged_sticker_follows_the_finger() {
        pick();
        // A press on the filled pixel selects the sticker. The two moves add up to +80 px, so the
        // fill ends at (60, 12).
        touch(MotionEvent.ACTION_DOWN, -20, 12);
        touch(MotionEvent.ACTION_MOVE, 20, 12);
        touch(MotionEvent.ACTION_MOVE, 60, 12);
        touch(MotionEvent.ACTION_UP, 60, 12);
        Bitmap saved = saved();
        assertFalse(sticker_at(saved, -20, 12));
        assertTrue(sticker_at(saved, 60, 12));
    }

    @Test
    public void delete_removes_the_handling_sticker() {
        pick();
        activity.findViewById(R.id.delete).performClick();
        // Delete works without a touch because a new sticker is selected as soon as it is picked.
        assertFalse(sticker_at(saved(), -20, 12));
    }

    @Test
    public void flip_mirrors_the_handling_sticker() {
        pick();
        activity.findViewById(R.id.flip).performClick();
        Bitmap saved = saved();
        assertFalse(sticker_at(saved, -20, 12));
        // Mirrored, the bitmap pixel (12, 44) appears at offset (20, 12). Unflipped, that offset
        // is (52, 44), above the diagonal and empty.
        assertTrue(sticker_at(saved, 20, 12));
    }

    @Test
    public void share_writes_sticker_jpg_and_opens_a_chooser() {
        pick();
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The chooser must wrap an ACTION_SEND whose stream is a file URI for the share file,
        // written at the photo's size.
        File file = FileUtil.get_file_path_share(activity, "Sticker");
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        Bitmap shared = BitmapFactory.decodeFile(file.getPath());
        assertEquals(200, shared.getWidth());
        assertTrue(sticker_at(shared, -20, 12));
    }

    @Test
    public void a_pick_requests_a_new_ad_after_a_failed_load() {
        // the load asked for in onCreate failed: no ad is filled by the stand-in
        assertNull(activity.mInterstitialAd);
        open_picker().getChildAt(0).performClick();
        // Runs one main-looper task at a time, at most 20, to catch the moment the ad field is
        // set. The idle that follows runs the posted failure, after which the test expects the
        // field to be null again.
        for (int i = 0; i < 20 && activity.mInterstitialAd == null; i++) {
            looper.runOneTask();
        }
        assertNotNull(activity.mInterstitialAd);
        looper.idle();
        assertNull(activity.mInterstitialAd);
    }

    @Test
    public void nothing_selected_locked_or_undecodable_changes_nothing() {
        // A broadcast without "id_stick" must add no sticker.
        Bundle no_id = new Bundle();
        no_id.putString("other", "x");
        BroadcastManager.getInstance().sendBroadcast(activity, SnackEditorActivity.SYSC_STICK, no_id);
        looper.idle();
        assertFalse(sticker_at(saved(), -20, 12));

        pick();
        // a press on the photo away from the sticker selects none
        touch(MotionEvent.ACTION_DOWN, 90, -40);
        touch(MotionEvent.ACTION_UP, 90, -40);
        activity.findViewById(R.id.delete).performClick();
        activity.findViewById(R.id.flip).performClick();
        Bitmap saved = saved();
        assertTrue(sticker_at(saved, -20, 12));
        assertFalse(sticker_at(saved, 20, 12));

        // While locked, the press and the move are ignored, so the sticker stays at (−20, 12).
        sticker_view.setLooked(true);
        touch(MotionEvent.ACTION_DOWN, -20, 12);
        touch(MotionEvent.ACTION_MOVE, 60, 12);
        assertTrue(sticker_at(saved(), -20, 12));
    }
}
