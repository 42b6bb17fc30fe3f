/*
 * Decodes bitmaps from bytes or files and writes bitmaps to files. decodeSampled makes two decode
 * passes over one Options object. The first pass only fills in the image size, calculateSampleSize
 * picks a power-of-two reduction from that size, and the second pass decodes the pixels at that
 * reduction. saveBitmap refuses null or zero-sized bitmaps. prepareOutputFile then deletes any old
 * file, makes the parent directories and creates an empty file before compress writes into it, and
 * each failure yields false rather than an exception.
 */
package com.talteria.clorisapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talteria.clorisapp.util.common.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    public static Bitmap decodeBytes(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }

        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static Bitmap decodeSampled(File file, int reqWidth, int reqHeight) {
        if (file == null) {
            return null;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static boolean saveBitmap(Bitmap bitmap, File out, Bitmap.CompressFormat format) {
        return saveBitmap(bitmap, out, format, false);
    }

    public static boolean saveBitmap(Bitmap bitmap, File out, Bitmap.CompressFormat format, boolean recycleBitmap) {
        if (isInvalidBitmap(bitmap) || !prepareOutputFile(out)) {
            return false;
        }

        boolean saved = false;
        BufferedOutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(out));
            // Quality is fixed at the maximum, and lossless formats such as PNG ignore it.
            saved = bitmap.compress(format, 100, os);

            // Recycling comes after compress has read the pixels; once it runs, the caller's
            // bitmap can no longer be drawn.
            if (recycleBitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(os);
        }
        return saved;
    }

    private static boolean isInvalidBitmap(Bitmap bitmap) {
        return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }

    private static boolean prepareOutputFile(File out) {
        if (out == null) {
            return false;
        }

        // An old file is removed first so that createNewFile below can succeed; a file that can't
        // be deleted aborts the save.
        if (out.exists() && !out.delete()) {
            return false;
        }

        if (!ensureDirExists(out.getParentFile())) {
            return false;
        }

        boolean shouldPrepareFile = false;
        try {
            shouldPrepareFile = out.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return shouldPrepareFile;
    }

    private static boolean ensureDirExists(File dir) {
        if (dir == null) {
            return false;
        }

        if (dir.exists()) {
            return dir.isDirectory();
        }

        return dir.mkdirs();
    }

    /**
     * Both sides are halved each round, and the factor doubles only while neither side falls below
     * its request, so the decoded image stays at least as large as asked. Example: 4000x3000 with
     * a 1000x1000 request gives 2000x1500 and factor 2, then a height of 750 stops the loop,
     * returning 2. Requests of 0 or less count as 1.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        while (true) {
            if ((width >>= 1) < Math.max(reqWidth, 1)) {
                break;
            }

            if ((height >>= 1) < Math.max(reqHeight, 1)) {
                break;
            }

            inSampleSize <<= 1;
        }
        return inSampleSize;
    }
}
