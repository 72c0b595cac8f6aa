/*
 * Implementers return the view type of the item; RecyclerAdapter uses it for getItemViewType and
 * passes it to bindItem.
 */
package com.kk.planet.ui.adapter;

/**
 * An item of a RecyclerAdapter; its type is the adapter's view type.
 */
public interface ListItem {
    int getItemType();
}
