/*
 * Receives a request for more items, carrying two item counts and the current item position.
 */
package com.raltaren.superlistview;

public interface OnMoreListener {

	void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos);

}
