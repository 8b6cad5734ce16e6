package it.datamove.differenziatigenova.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Image helpers for the report upload.
 */
public class ImageUtils {

    /**
     * Reads the image at uri and returns it as a JPEG (quality 80) in Base64 without line breaks.
     * Returns null when the image cannot be read or decoded.
     */
    public static String getBase64String(Context ctx, Uri uri) {
        try {
            InputStream inputStream = ctx.getContentResolver().openInputStream(uri);
            Bitmap bitmap;
            // Closed in finally, so the stream is released even when decoding throws.
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
            // decodeStream gives null for data it cannot decode.
            if (bitmap == null)
                return null;

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            // The pixels are no longer needed once the JPEG bytes are written.
            bitmap.recycle();

            // NO_WRAP keeps the text on one line, with no newlines inside the string.
            return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
