/*
 * Holds screen metrics and a few dp sizes as static pixel values, all filled by one setScreenSize
 * call from an Activity. Readers such as ContactsManager's image loaders get zeros until that call
 * has run.
 */
package kr.dorretix.util.managers;

import android.app.Activity;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayManager {
	public static float DENSITY;
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static int DP_5;
	public static int DP_10;
	public static int DP_55;
	public static int DP_65;
	public static int DP_150;
	public static int SP_MEDIUM;

	public static void setScreenSize(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		DisplayManager.DENSITY = metrics.density;
		DisplayManager.SCREEN_WIDTH = metrics.widthPixels;
		DisplayManager.SCREEN_HEIGHT = metrics.heightPixels;
		// Larger sizes are multiples of the truncated 5dp value: at density 2.625, 5dp is 13.125,
		// giving DP_5 = 13 and DP_55 = 143.
		DisplayManager.DP_5 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
		DisplayManager.DP_10 = DP_5 * 2;
		DisplayManager.DP_55 = DP_5 * 11;
		DisplayManager.DP_65 = DP_5 * 13;
		DisplayManager.DP_150 = DP_5 * 30;
		TypedArray attributes = activity.obtainStyledAttributes(android.R.style.TextAppearance_Medium, new int[]{android.R.attr.textSize});
		// Falls back to 18 pixels when the theme lacks the attribute.
		DisplayManager.SP_MEDIUM = attributes.getDimensionPixelSize(0, 18);
		attributes.recycle();
	}
}
