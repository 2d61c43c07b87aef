/*
 * Generic callback that delivers a changed value of type T.
 */
package kr.dorretix.util.interfaces;

public interface OnChange<T> {
	void change(T value);
}
