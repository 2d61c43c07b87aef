/*
 * Argument-free click callback for handlers that need no item.
 */
package kr.dorretix.util.interfaces;

public interface OnSimpleClick {
	void onClick();
}
