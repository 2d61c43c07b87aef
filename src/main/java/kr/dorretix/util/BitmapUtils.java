/*
 * Produces round avatar bitmaps: a centred square is cut from the source, scaled to the requested
 * size and masked to a circle.
 */
package kr.dorretix.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class BitmapUtils {

    /**
     * Returns a new size x size bitmap holding the centred square of the given one, scaled to fit
     * and cut to a circle; outside the circle it is transparent.
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap, int size) {
        // ARGB_8888 has an alpha channel, which the transparent corners need.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The circle fills the whole output, with its centre and radius all at size / 2.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps the picture only where the circle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Example: a 300 x 200 bitmap gives side 200, left 50 and top 0, so columns 50 to 250 of
        // every row are kept.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        // The source square is scaled to size x size in this one draw; FILTER_BITMAP_FLAG smooths
        // the scaling up or down.
        canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), paint);
        return output;
    }
}
