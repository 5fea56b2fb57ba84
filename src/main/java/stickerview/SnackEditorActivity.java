/*
 * Editor screen that shows the image named by the "file_path" extra in a StickerView and lets the
 * user add, delete and flip stickers, then save or share the result. A background AsyncTask loads
 * the full bitmap with Glide only to learn its size. On the UI thread the same path is loaded into
 * the view, and the view's measured size is passed in after its first layout. The add button
 * pushes FragmentStickHome onto the back stack, and a tap in AdapterStickerPage broadcasts
 * SYSC_STICK. SyncStick then pops the picker, adds the decoded sticker and may show an
 * interstitial ad. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package stickerview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.concurrent.ExecutionException;

import sticker.Constance;
import sticker.StickerView;

import util.FileUtil;

import vn.talrolor.stickerview.R;

public class SnackEditorActivity extends AppCompatActivity {
    private StickerView mStickerView;
    private ImageView save, share, add, delete, flip;
    /**
     * Set in doInBackground and read in onPostExecute; null there means the image did not load.
     */
    Bitmap theBitmap;
    AsyncTask<Void, Void, Void> load_task;
    /**
     * Drawable id of the most recently added sticker, 0 until one is picked.
     */
    int id_sticker_select = 0;
    /**
     * Action string shared with AdapterStickerPage, which sends it on each sticker tap.
     */
    public final static String SYSC_STICK = "SYSC_STICK";
    private SyncStick sync;
    private String file_path;
    private TextView text_load;
    InterstitialAd mInterstitialAd;

    private void regist_sync() {
        sync = new SyncStick();
        BroadcastManager.getInstance().register(this, SYSC_STICK, sync);
    }

    // receives the sticker chosen in the picker, closes it and adds the sticker
    class SyncStick extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Popping first closes the picker that the add button put on the back stack, before
            // the sticker is added.
            getSupportFragmentManager().popBackStack();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int id_stick = bundle.getInt("id_stick", 0);
                update_list_stick(id_stick);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show_ads();

                    }
                });

            }

        }
    }

    private void unregist_sync() {
        // Unregisters only this receiver, and drops its entry from BroadcastManager's map.
        BroadcastManager.getInstance().unregister(this, sync);
    }

    /**
     * Each call creates a new InterstitialAd and starts loading it. A failed load sets the field
     * back to null, so the next show_ads call requests a fresh one.
     */
    private void requestNewInterstitial() {

        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId(Constance.INTER);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);
        // when the ad failed to load.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mInterstitialAd = null;
            }
        });
    }

    /**
     * There are three cases: a loaded ad is shown and the next one is requested, and a null ad is
     * requested again. An ad that exists but is still loading does nothing, so that pick shows no
     * ad.
     */
    public void show_ads() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            requestNewInterstitial();
        } else if (mInterstitialAd == null) {
            requestNewInterstitial();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sticker_editor_activity);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            file_path = bundle.getString("file_path");
        }
        mStickerView = (StickerView) findViewById(R.id.sticker_view);
        mStickerView.setDrawingCacheEnabled(true);

        text_load = (TextView) findViewById(R.id.text_load);

        delete = (ImageView) findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStickerView != null) {
                    mStickerView.remove_mHandlingSticker();
                }
            }
        });

        flip = (ImageView) findViewById(R.id.flip);
        flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStickerView != null) {
                    mStickerView.flip_mHandlingSticker();
                }
            }
        });

        share = (ImageView) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_image();
            }
        });
        add = (ImageView) findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding to the back stack is what lets popBackStack in SyncStick, or the back
                // key, remove the picker.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_contains, new FragmentStickHome())
                        .addToBackStack(null)
                        .commit();
            }
        });
        save = (ImageView) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getNewFile may return null, and the view is saved only when a file comes back.
                File file = FileUtil.getNewFile(SnackEditorActivity.this, "Sticker");
                if (file != null) {

                    mStickerView.save(file);
                    Toast.makeText(SnackEditorActivity.this, "saved in " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SnackEditorActivity.this, "the file is null", Toast.LENGTH_SHORT).show();
                }
            }
        });
        load_task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // wrap image into bitmap
                try {
                    // get() blocks until the bitmap is ready, which is why this runs in
                    // doInBackground rather than on the UI thread.
                    theBitmap = Glide.
                            with(SnackEditorActivity.this).
                            load(file_path).
                            asBitmap().
                            into(-1, -1).
                            get();
                } catch (final ExecutionException e) {
                } catch (final InterruptedException e) {
                }
                // If loading failed, theBitmap stays null. onPostExecute then skips all setup and
                // the loading text reports the failure.
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (theBitmap != null) {
                    // A second Glide load, this time into the view for display, while theBitmap
                    // supplies the image size passed below.
                    Glide.with(SnackEditorActivity.this).load(file_path).into(mStickerView);
                    mStickerView.setImage_with(theBitmap.getWidth());
                    mStickerView.setImage_height(theBitmap.getHeight());
                    final ViewTreeObserver observer = mStickerView.getViewTreeObserver();
                    text_load.setVisibility(View.INVISIBLE);
                    // pass the measured view size to the sticker view once it is laid out
                    observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself so the sizes are passed only on the
                            // first pre-draw, when the view has been measured and its sizes are no
                            // longer 0.
                            mStickerView.getViewTreeObserver().removeOnPreDrawListener(this);
                            mStickerView.setStickview_high(mStickerView.getMeasuredHeight());
                            mStickerView.setStickview_with(mStickerView.getMeasuredWidth());
                            // Called after both measured sizes are set, so it works with the
                            // laid-out dimensions.
                            mStickerView.updatte_bolder();
                            mStickerView.forceLayout();
                            return true;
                        }
                    });
                } else {
                    text_load.setText("the image could not be loaded");
                }
            }
        }.execute();
        mStickerView.setLooked(false);
        regist_sync();
        // Starts loading an ad up front so the first sticker pick can already show one.
        requestNewInterstitial();
    }

    public void update_list_stick(int id_stick) {
        id_sticker_select = id_stick;
        // Decodes the picked drawable resource into a bitmap for the StickerView.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id_sticker_select);
        mStickerView.addSticker(bitmap);
    }

    public void share_image() {
        File share_file = FileUtil.get_file_path_share(this, "Sticker");
        // Without a share file the method returns before any share intent is built.
        if (share_file != null) {
            mStickerView.save(share_file);
        } else {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(share_file));
        startActivity(Intent.createChooser(share, "Share via"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a load still running would reach Glide with this destroyed activity in onPostExecute
        load_task.cancel(true);
        // Drops only this activity's receiver, so later sticker broadcasts no longer reach the
        // destroyed activity.
        unregist_sync();
    }
}
