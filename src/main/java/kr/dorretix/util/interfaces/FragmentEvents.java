/*
 * Callback pair a fragment implements to react to being shown or hidden.
 */
package kr.dorretix.util.interfaces;

public interface FragmentEvents {
	public void show();
	public void hide();
}
