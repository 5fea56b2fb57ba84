/*
 * Starts SnackEditorActivity under Robolectric with an intent that may carry a photo path. It then
 * advances the main looper until the loading text is hidden and the sticker view holds a drawable,
 * and other tests reuse this helper. start draws the resulting window's decor view into a bitmap
 * and writes it to a PNG file.
 */
package stickerview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import vn.talrolor.stickerview.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: SnackEditorActivity in Robolectric, on the photo named by -Dfile_path=; the
 * window is written to target/editor.png. Run: mvn test -Dtest=EditorStart -Dfile_path=PHOTO
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStart {

    /**
     * Starts the editor and runs the main looper (bounded) until the photo shows.
     */
    static ActivityController<SnackEditorActivity> open(String file_path) throws InterruptedException {
        // a device's storage is mounted; Robolectric's starts removed
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnackEditorActivity.class);
        // With a null path the extra is left out, which lets tests check the editor with no photo.
        if (file_path != null) intent.putExtra("file_path", file_path);
        // setup drives the activity through create, start and resume, making it visible.
        ActivityController<SnackEditorActivity> controller = Robolectric.buildActivity(SnackEditorActivity.class, intent).setup();
        SnackEditorActivity activity = controller.get();
        View text_load = activity.findViewById(R.id.text_load);
        ImageView sticker_view = (ImageView) activity.findViewById(R.id.sticker_view);
        // At most 100 rounds. idleFor only moves the looper's clock, so the real 20 ms sleep gives
        // background loading wall time to finish. If the photo never shows, the loop simply ends.
        for (int i = 0; i < 100 && (text_load.getVisibility() == View.VISIBLE || sticker_view.getDrawable() == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Runs whatever the finished load posted, such as layout updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller;
    }

    @Test
    public void start() throws Exception {
        View window = open(System.getProperty("file_path")).get().getWindow().getDecorView();
        // The window's size after layout gives the capture's size.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/editor.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG keeps the capture's pixels exact.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("editor window: " + png.getAbsolutePath());
    }
}
