/*
 * Builds JPEG file paths inside a named sticker folder. When external storage is mounted, the
 * folder sits under the public Pictures directory; otherwise the app's internal files directory is
 * used. getFolderName creates the folder on demand and returns an empty string on failure, which
 * each path builder turns into a null File.
 */
package util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {
    private static final String TAG = "FileUtil";

    public static String getFolderName(String foldername) {

        // The folder name is taken relative to the shared Pictures directory, not the app's own
        // storage.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), foldername);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                // Callers check for this empty result and return no file.
                return "";
            }
        }
        return mediaStorageDir.getAbsolutePath();
    }

    private static boolean isSDAvailable() {
        // Only the fully mounted, writable state counts; read-only or absent storage falls back to
        // internal files.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns a path only; the file itself is not created here.
     */
    public static File getNewFile(Context context, String sticker_folder) {
        String fileName = "";

        SimpleDateFormat timeFormate = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.CHINA);
        // Names have one-second resolution, so two calls within the same second yield the same
        // path.
        fileName = timeFormate.format(new Date());

        if (isSDAvailable()) {
            String folder = getFolderName(sticker_folder);
            fileName = TextUtils.isEmpty(folder) ? "" : folder + File.separator
                    + fileName + ".jpg";
        } else {
            // The internal fallback ignores sticker_folder and writes straight into the files
            // directory.
            fileName = context.getFilesDir().getPath() + File.separator
                    + fileName + ".jpg";
        }

        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        return new File(fileName);
    }

    /**
     * The fixed name means every call returns the same path, so each new image replaces the
     * previous one.
     */
    public static File get_file_path_share(Context context, String sticker_folder) {
        String fileName = "";


        if (isSDAvailable()) {
            String folder = getFolderName(sticker_folder);
            fileName = TextUtils.isEmpty(folder) ? "" : folder + File.separator
                    + "sticker" + ".jpg";
        } else {
            fileName = context.getFilesDir().getPath() + File.separator + "sticker" + ".jpg";
        }

        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        return new File(fileName);
    }

    public static File get_file_path_capture(Context context, String sticker_folder) {
        String fileName = "";

        if (isSDAvailable()) {
            String folder = getFolderName(sticker_folder);
            fileName = TextUtils.isEmpty(folder) ? "" : folder + File.separator
                    + "sticker_capture" + ".jpg";
        } else {
            fileName = context.getFilesDir().getPath() + File.separator + "sticker_capture" + ".jpg";
        }

        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        return new File(fileName);
    }
}
