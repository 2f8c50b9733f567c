/*
 * Item callbacks keyed by list position: one for an item click and one for an icon click.
 */
package com.jalvivel.foundation.event;

public interface BaseAdapterCalllback {

    public void onItemClick(int pos);

    public void onClickIcon(int pos);

}
