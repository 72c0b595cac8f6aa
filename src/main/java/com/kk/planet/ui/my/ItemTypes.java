package com.kk.planet.ui.my;

/**
 * View types of the wallet list items.
 */
public final class ItemTypes {
    public static final int HEADER = 1000;
    public static final int PRODUCT = 1001;
    public static final int FREE_CARD = 1002;

    /**
     * Ignores the model and always returns PRODUCT.
     */
    public static int getSectionType(WalletFragment.ItemModel model) {
        return ItemTypes.PRODUCT;
    }
}
