/*
 * Crops a rectangle out of a bitmap, returning it as a Bitmap.
 */
package jp.calvitec.moepunchfree.util;

import android.graphics.Bitmap;

public class MpePunchImageUtil {
    public static Bitmap getTrimBitmap(Bitmap srcBitmap, int x, int y, int width, int height){
        // The rectangle must lie inside srcBitmap, or createBitmap throws
        // IllegalArgumentException.
        return Bitmap.createBitmap(srcBitmap, x, y, width, height);
    }
}
