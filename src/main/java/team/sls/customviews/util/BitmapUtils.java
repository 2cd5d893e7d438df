/*
 * Turns encoded image bytes into a Bitmap. It accepts a raw array, or a ByteBlock that is first
 * converted to one.
 */
package team.sls.customviews.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.crypto.ByteBlock;

public class BitmapUtils {
    public static Bitmap decodeBitmap(ByteBlock value){
        return decodeBitmap(value.toByteArray());
    }
    public static Bitmap decodeBitmap(byte[] value){
        // Any throw during decoding, including one from a null array, is caught, and null is
        // returned.
        try {
            return BitmapFactory.decodeByteArray(value, 0, value.length);
        } catch (Throwable e){
            return null;
        }
    }
}
