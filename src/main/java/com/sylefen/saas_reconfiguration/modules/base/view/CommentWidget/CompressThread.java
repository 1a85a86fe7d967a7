/*
 * Runs on its own thread and walks the copied source and destination lists in step, passing each
 * local path pair to compress. compress first reads only the picture's size, then picks a
 * power-of-two sample size from it, then decodes and writes the JPEG. A failure on one picture is
 * printed, and the loop goes on to the next one.
 */
package com.sylefen.saas_reconfiguration.modules.base.view.CommentWidget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Compresses picked pictures for upload: src.get(i) is written as a JPEG, at most MAX_SIDE pixels
 * on its longer side, to dst.get(i). Web pictures (an "http" path) are already uploaded and are
 * skipped. It works on copies of the lists, so the caller may change them meanwhile.
 */
public class CompressThread extends Thread {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    private final List<String> src;
    private final List<String> dst;

    public CompressThread(List<String> src, List<String> dst) {
        this.src = new ArrayList<String>(src);
        this.dst = new ArrayList<String>(dst);
    }

    @Override
    public void run() {
        // Stops at the shorter list, so a source without a matching destination is left alone; for
        // example, 3 sources and 2 destinations compress only the first two.
        for (int i = 0; i < src.size() && i < dst.size(); i++) {
            if (src.get(i).startsWith("http")) {
                continue;
            }
            try {
                compress(src.get(i), dst.get(i));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void compress(String from, String to) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(from, options);
        int side = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits: a 5000-pixel side tests 5000, 2500
        // and 1250, ending at 4 and a 1250-pixel result, while a 1280-pixel side stays at 1.
        while (side / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(from, options);
        if (bitmap == null) {
            throw new IOException("not a picture: " + from);
        }
        File out = new File(to);
        out.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
        } finally {
            os.close();
            bitmap.recycle();
        }
    }
}
