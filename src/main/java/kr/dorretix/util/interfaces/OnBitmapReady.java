/*
 * Receives a decoded Bitmap; ContactsManager's loaders call it only with non-null results.
 */
package kr.dorretix.util.interfaces;

import android.graphics.Bitmap;

public interface OnBitmapReady {
	void ready(Bitmap bm);
}
