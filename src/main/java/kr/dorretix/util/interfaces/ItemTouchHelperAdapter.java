/*
 * Drag-reorder callback: move an item between positions, then report a change.
 */
package kr.dorretix.util.interfaces;

public interface ItemTouchHelperAdapter {
	boolean onItemMove(int fromPosition, int toPosition);
	void onChange();
}
