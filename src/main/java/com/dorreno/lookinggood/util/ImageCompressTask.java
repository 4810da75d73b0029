/*
 * Shrinks the image at a content URI so its longer side is at most 640 pixels. The work runs on an
 * AsyncTask background thread, and a path or null goes to a CompressCallback on the main thread.
 * doInBackground retypes the arguments for compressUris, which passes only the first URI to
 * compressImage. compressImage reads the bounds, picks a sample size, decodes, scales onto a new
 * bitmap, applies the EXIF rotation and writes JPEG output. onPostExecute hands the result to
 * deliverResult, which needs a non-null callback.
 */
package com.dorreno.lookinggood.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class ImageCompressTask extends AsyncTask {
    public CompressCallback callback = null;
    private Context context = null;

    public ImageCompressTask(Context ctx, CompressCallback cb) {
        this.context = ctx;
        this.callback = cb;
    }

    /**
     * Picks the decode sample factor. When the source exceeds the target, it takes the smaller of
     * the rounded height and width ratios, then raises it until the sampled pixel count is at most
     * twice the target's. Example: 3000x4000 to 480x640 gives round(6.25)=6 for both, and
     * 12,000,000/36 = 333,333 is not above 614,400, so 6 is returned. A source already within the
     * target returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            inSampleSize = Math.round((float) options.outHeight/reqHeight);
            int widthRatio = Math.round((float) options.outWidth/reqWidth);
            inSampleSize = inSampleSize < widthRatio ? inSampleSize : widthRatio;
        }

        final float totalSize = options.outWidth * options.outHeight;
        final float totalReqSize = reqWidth * reqHeight * 2;
        while ((totalSize / (inSampleSize * inSampleSize)) > totalReqSize)
            inSampleSize++;

        return inSampleSize;
    }

    /**
     * Builds a path in Android/data/<package>/Files/Compressed under external storage and creates
     * any missing folders. The name uses the current millisecond, so two calls in the same
     * millisecond get the same path.
     */
    public String createOutputPath() {
        File outputDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + this.context.getApplicationContext().getPackageName() + "/Files/Compressed");
        if(!outputDir.exists()) outputDir.mkdirs();

        String fileName = "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        return (outputDir.getAbsolutePath() + "/" + fileName);
    }

    /**
     * Scales the longer side to 640 and keeps the aspect ratio. Example: 3000x4000 gives ratio
     * 0.75, so width = 3000*640/4000 = 480 and height = 640. Images already within 640 keep their
     * size. Returns null if the URI cannot be opened or decoded, or the output cannot be written.
     */
    public String compressImage(Uri imgUri) {
        final int maxBound = 640;
        int width = 0, height = 0;
        String compressedPath = null;

        // Get width and height from image
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions into options; it decodes no pixels.
        options.inJustDecodeBounds = true;
        InputStream is = null;
        try {
            is = this.context.getContentResolver().openInputStream(imgUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return compressedPath;
        }

        BufferedInputStream bis = new BufferedInputStream(is);
        BitmapFactory.decodeStream(bis, null, options);
        close(bis);

        // Only an oversized image is resized, and the int cast cuts the shorter side down. For
        // example, 1000x3000 gives 1000*640/3000 = 213.33, so the target is 213x640.
        if (options.outHeight > maxBound || options.outWidth > maxBound) {
            float aspectRatio = (float) options.outWidth/options.outHeight;

            if (aspectRatio < 1.0f) {
                width = (int) (options.outWidth * ((float)maxBound / options.outHeight));
                height = maxBound;
            } else if (aspectRatio > 1.0f) {
                width = maxBound;
                height = (int) (((float)maxBound / options.outWidth) * options.outHeight);
            } else {
                width = maxBound;
                height = maxBound;
            }
        } else {
                width = options.outWidth;
                height = options.outHeight;
            }

        options.inSampleSize = calculateInSampleSize(options, width, height);
        // This second pass decodes the pixels at the chosen sample factor; inTempStorage gives the
        // decoder a 16 KB scratch buffer.
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        is = null;
        // The bounds pass consumed the first stream, so the URI is opened again for the pixel
        // decode.
        try {
            is = this.context.getContentResolver().openInputStream(imgUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return compressedPath;
        }

        bis = new BufferedInputStream(is);

        Bitmap sampledSrcBitmap = null;
        try {
            sampledSrcBitmap = BitmapFactory.decodeStream(bis, null, options);
        } catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        close(bis);
        // Not an image, or too big to decode: nothing is written and the caller gets null.
        if (sampledSrcBitmap == null) return null;

        Bitmap bitmapCompressed = null;
        try {
            // RGB_565 uses 2 bytes a pixel and has no alpha channel, so any transparency in the
            // source is lost.
            bitmapCompressed = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        if (bitmapCompressed == null) return null;

        // The pixel decode overwrote options.outWidth and outHeight with the sampled size, so
        // these ratios map the sampled bitmap onto the target. Scaling about the centre and
        // drawing centred there lands the left edge at 0. For a 750-wide bitmap onto 480, the
        // ratio is 0.64 and the left is 240-375 = -135, which maps to 240 + 0.64*(-135-240) = 0.
        float ratioX = (width / (float) options.outWidth);
        float ratioY = (height / (float) options.outHeight);
        float middleX = width / 2.0f;
        float middleY = height / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(bitmapCompressed);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(sampledSrcBitmap, middleX - sampledSrcBitmap.getWidth() / 2, middleY - sampledSrcBitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        // Frees the sampled pixels once drawn, before the rotated copy is allocated.
        sampledSrcBitmap.recycle();

        //Check the Orientation
        ExifInterface ei = null;
        try {
            // The InputStream constructor of ExifInterface exists only from API 24 (N). Older
            // releases read the tags from the URI's path. The decode above read bis to its end,
            // so the tags are read from a new stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                InputStream exifStream = this.context.getContentResolver().openInputStream(imgUri);
                ei = new ExifInterface(exifStream);
                close(exifStream);
            } else {
                ei = new ExifInterface(imgUri.getPath());
            }
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix orientMatrix = new Matrix();
            // Any other orientation leaves the matrix as identity.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                orientMatrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                orientMatrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                orientMatrix.postRotate(270);
            }

            // For 90 and 270 the width and height swap, so 480x640 becomes 640x480. An IOException
            // while reading the tags skips this step, and the unrotated bitmap is kept.
            bitmapCompressed = Bitmap.createBitmap(bitmapCompressed, 0, 0, bitmapCompressed.getWidth(), bitmapCompressed.getHeight(), orientMatrix, true);
        } catch (IOException e){
            e.printStackTrace();
        }

        compressedPath = createOutputPath();
        // The finally block closes both streams whether opening or compressing succeeds or throws.
        FileOutputStream out = null;
        OutputStream os = null;
        try {
            out = new FileOutputStream(compressedPath);
            os = context.getContentResolver().openOutputStream(imgUri);
            // A failed write gives null, as a failed open does.
            if (!bitmapCompressed.compress(Bitmap.CompressFormat.JPEG, 100, os)) compressedPath = null;
        } catch (Exception e) {
            e.printStackTrace();
            compressedPath = null;
        } finally {
            close(out);
            close(os);
        }

        return compressedPath;
    }

    /**
     * A null stream is ignored, and an IOException is printed rather than thrown, so cleanup never
     * fails the caller.
     */
    private static void close(Closeable stream) {
        try {
            if (stream != null) stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first URI is compressed. An empty argument list or a null first URI returns null
     * without touching storage.
     */
    protected String compressUris(Uri... imgUris) {
        if (imgUris.length == 0) return null;
        if(imgUris[0] == null) return null;
        return this.compressImage(imgUris[0]);
    }

    /**
     * Passes the path, or null on failure, straight to the callback; a null callback throws here
     * on the main thread.
     */
    protected void deliverResult(String result) {
        this.callback.onCompressed(result);
    }

    /**
     * An argument that is not a Uri makes Arrays.copyOf throw ArrayStoreException on the
     * background thread.
     */
    @Override
    //Asynchronous
    protected Object doInBackground(final Object[] params) {
        // execute(uri) on this raw type passes an Object[], which no cast turns into a Uri[].
        return compressUris(Arrays.copyOf(params, params.length, Uri[].class));
    }

    //Main Thread
    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    public interface CompressCallback {
        void onCompressed(String path);
    }
}
