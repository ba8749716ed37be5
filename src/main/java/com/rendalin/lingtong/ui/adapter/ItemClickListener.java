/*
 * Row-action callback; CaptureVideoListAdapter2 calls only clickEvent, passing an ItemClickEvent.
 */
package com.rendalin.lingtong.ui.adapter;

public interface ItemClickListener {
    public void clickEvent(ItemClickEvent event);

    public void onClick(int position);
}
