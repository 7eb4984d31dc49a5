/*
 * File helpers for pictures: naming new image files, decoding a large image at reduced size,
 * saving a bitmap as PNG and copying a picked URI into a private file. I/O failures while saving
 * or copying are logged through LogUtil, not thrown.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtil {
    /** A new JPEG file (created when first written) in the app's files, named by the picture type and the time. */
    public static File createImageFile(Context context, String type) {
        // Falls back to internal files storage when getExternalFilesDir returns null.
        File dir = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
        return new File(dir, type + "_" + System.currentTimeMillis() + ".jpg");
    }

    public static File createPicFile(Context context, String type) {
        return createImageFile(context, type);
    }

    /** Decodes the file, scaled down by powers of two to at most about 1280 pixels a side. */
    public static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // For a 3000 by 2000 image, 3000/2 = 1500 is at least 1280, so sample becomes 2; then
        // 3000/4 = 750 ends the loop, and decoding uses inSampleSize 2. If the bounds pass fails,
        // outWidth and outHeight are -1 and sample stays 1.
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= 1280) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Writes the bitmap as dir/name.png. */
    public static void saveBitmap(Bitmap bitmap, String dir, String name) {
        File folder = new File(dir);
        folder.mkdirs();
        // An existing file of that name is overwritten. try-with-resources closes the stream even
        // when compress throws.
        try (OutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.warn("saveBitmap: " + e.getMessage());
        }
    }

    /** Copies what a content or file URI points at into a file of the app's cache. */
    public static File uriToFile(Uri uri, Context context) {
        // The file is returned even when the copy fails, in which case it may be empty or absent,
        // so the return value alone doesn't show success.
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        } catch (IOException | NullPointerException e) {
            // Also reached when the resolver gives a null stream: in.read then throws
            // NullPointerException, which is logged like an I/O error.
            LogUtil.warn("uriToFile: " + e.getMessage());
        }
        return file;
    }
}
