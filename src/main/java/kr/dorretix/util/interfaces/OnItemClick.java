/*
 * Generic click callback that passes the clicked item of type T.
 */
package kr.dorretix.util.interfaces;

public interface OnItemClick<T> {
	void onClick(T t);
}
