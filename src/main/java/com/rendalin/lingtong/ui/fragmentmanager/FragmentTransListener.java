/*
 * Callback through which fragments receive FragmentTransEvent objects.
 */
package com.rendalin.lingtong.ui.fragmentmanager;

public interface FragmentTransListener {

	void transferEvent(FragmentTransEvent fragmentTransEvent);
}
