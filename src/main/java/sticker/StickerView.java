/*
 * Draws stickers over the photo that the ImageView shows, one bitmap and one matrix each, in list
 * order, so later stickers cover earlier ones. Each matrix maps bitmap pixels to view pixels. A
 * press selects the topmost sticker under the finger by mapping the point back through that
 * sticker's inverted matrix, and later moves shift it by the finger's travel. updatte_bolder turns
 * the photo and view sizes, set beforehand through the setters, into the photo's on-screen
 * rectangle. That rectangle centres new stickers and is what save crops and scales back up to the
 * photo's pixel size.
 */
package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The photo (drawn by ImageView, fit-centre) with stickers over it. The handling sticker is the
 * one that touches move and that delete and flip act on; it is outlined on screen, not in what
 * is saved.
 */
public class StickerView extends ImageView {
    /**
     * The photo's pixel size. While either is zero, updatte_bolder does nothing and save uses the
     * view's own size.
     */
    private int image_with, image_height;
    /**
     * The view size that updatte_bolder fits the photo into. Set it before calling that method.
     */
    private int stickview_with, stickview_high;
    // the rectangle in which the photo is shown inside the view
    private final RectF bolder = new RectF();
    /**
     * The order here is the drawing order, so the last sticker is on top.
     */
    private final ArrayList<Sticker> list_sticker = new ArrayList<>();
    /**
     * Null when no sticker is selected. It is set by addSticker and by each press.
     */
    private Sticker mHandlingSticker;
    /**
     * When true, onTouchEvent returns false without consuming the event, so no sticker can be
     * selected or dragged.
     */
    private boolean looked;
    /**
     * True only while save draws, which keeps the outline out of the written picture.
     */
    private boolean saving;
    /**
     * Position of the previous event, so the first move is measured from the press.
     */
    private float last_x, last_y;
    private final Paint paint_bolder = new Paint();

    /**
     * The matrix carries the sticker's translation and any mirroring. Its origin is the bitmap's
     * top-left pixel.
     */
    private static class Sticker {
        Bitmap bitmap;
        Matrix matrix = new Matrix();
    }

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The outline is a white stroke 3 px wide.
     */
    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint_bolder.setStyle(Paint.Style.STROKE);
        paint_bolder.setStrokeWidth(3);
        paint_bolder.setColor(Color.WHITE);
    }

    public void setImage_with(int image_with) {
        this.image_with = image_with;
    }

    public void setImage_height(int image_height) {
        this.image_height = image_height;
    }

    public void setStickview_with(int stickview_with) {
        this.stickview_with = stickview_with;
    }

    public void setStickview_high(int stickview_high) {
        this.stickview_high = stickview_high;
    }

    public void setLooked(boolean looked) {
        this.looked = looked;
    }

    /**
     * Fit-centre. For a 200x100 photo in a 400x400 view, scale = min(2, 4) = 2, w = 400, h = 200,
     * left = 0 and top = 100, which gives (0, 100, 400, 300). A zero view size gives an empty
     * rectangle.
     */
    public void updatte_bolder() {
        if (image_with <= 0 || image_height <= 0) return;
        float scale = Math.min((float) stickview_with / image_with, (float) stickview_high / image_height);
        float w = image_with * scale, h = image_height * scale;
        float left = (stickview_with - w) / 2, top = (stickview_high - h) / 2;
        bolder.set(left, top, left + w, top + h);
    }

    // the border once the photo is laid out, else the whole view
    private RectF get_bolder() {
        // bolder stays empty until updatte_bolder has run with positive sizes.
        return bolder.isEmpty() ? new RectF(0, 0, getWidth(), getHeight()) : bolder;
    }

    public void addSticker(Bitmap bitmap) {
        if (bitmap == null) return;
        Sticker sticker = new Sticker();
        sticker.bitmap = bitmap;
        RectF rect = get_bolder();
        // Puts the bitmap's centre on the border's centre. A 64 px sticker in a border centred at
        // (200, 200) is translated by (168, 168).
        sticker.matrix.setTranslate(rect.centerX() - bitmap.getWidth() / 2f, rect.centerY() - bitmap.getHeight() / 2f);
        list_sticker.add(sticker);
        // The new sticker is selected at once, so delete and flip act on it without a touch.
        mHandlingSticker = sticker;
        invalidate();
    }

    public void remove_mHandlingSticker() {
        if (mHandlingSticker == null) return;
        // ArrayList.remove finds the sticker by identity, because Sticker has no equals of its
        // own.
        list_sticker.remove(mHandlingSticker);
        mHandlingSticker = null;
        invalidate();
    }

    public void flip_mHandlingSticker() {
        if (mHandlingSticker == null) return;
        Bitmap bitmap = mHandlingSticker.bitmap;
        // preScale mirrors in the bitmap's own coordinates about its centre, before the existing
        // transform, so the sticker flips in place. A second flip restores it.
        mHandlingSticker.matrix.preScale(-1, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        invalidate();
    }

    // the topmost sticker under the point, or null
    private Sticker find_sticker(float x, float y) {
        // Scans from the end so the topmost sticker wins where stickers overlap.
        for (int i = list_sticker.size() - 1; i >= 0; i--) {
            Sticker sticker = list_sticker.get(i);
            Matrix inverse = new Matrix();
            // Mapping the point back into bitmap space lets a plain bounds test work for moved and
            // mirrored stickers. With a translation of (168, 168), the point (180, 200) becomes
            // (12, 32), which lies inside a 64x64 bitmap.
            sticker.matrix.invert(inverse);
            float[] point = {x, y};
            inverse.mapPoints(point);
            if (point[0] >= 0 && point[1] >= 0
                    && point[0] < sticker.bitmap.getWidth() && point[1] < sticker.bitmap.getHeight()) {
                return sticker;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (looked) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press on empty space sets null, which deselects and removes the outline.
                mHandlingSticker = find_sticker(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mHandlingSticker != null) {
                    // postTranslate works in view pixels. Going from (100, 100) to (140, 100)
                    // moves the sticker 40 px right.
                    mHandlingSticker.matrix.postTranslate(x - last_x, y - last_y);
                    invalidate();
                }
                break;
        }
        last_x = x;
        last_y = y;
        // Consuming the press is what lets the following move events arrive.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The photo is drawn first, so the stickers lie over it.
        super.onDraw(canvas);
        for (Sticker sticker : list_sticker) {
            canvas.drawBitmap(sticker.bitmap, sticker.matrix, null);
        }
        if (mHandlingSticker != null && !saving) {
            canvas.save();
            // The outline is drawn in the sticker's own coordinates, so it follows its position
            // and mirroring.
            canvas.concat(mHandlingSticker.matrix);
            canvas.drawRect(0, 0, mHandlingSticker.bitmap.getWidth(), mHandlingSticker.bitmap.getHeight(), paint_bolder);
            canvas.restore();
        }
    }

    /**
     * Writes as a JPEG what the view shows inside the border, at the photo's pixel size.
     */
    public void save(File file) {
        RectF rect = get_bolder();
        boolean has_image = image_with > 0 && image_height > 0;
        // Without a photo size the view size is used, at least 1 px, because createBitmap rejects
        // a zero size.
        int width = has_image ? image_with : Math.max(1, getWidth());
        int height = has_image ? image_height : Math.max(1, getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Each view point p lands at scale × (p − border corner). With the border (0, 100, 400,
        // 300) and a 200x100 photo, the scale is 0.5, so (200, 200) maps to (100, 50).
        canvas.scale(width / rect.width(), height / rect.height());
        canvas.translate(-rect.left, -rect.top);
        // draw runs onDraw right away, so the flag only needs to span this call.
        saving = true;
        draw(canvas);
        saving = false;
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The JPEG is written at quality 100. An IOException is printed and not passed on to
            // the caller.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
