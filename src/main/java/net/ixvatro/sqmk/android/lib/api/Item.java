/*
 * Holder for one ItemRequest result entry, filled by parseResponse, keeping its owning request.
 */
package net.ixvatro.sqmk.android.lib.api;

public final class Item {
    final ItemRequest owner;

    public Item(ItemRequest request) {
        owner = request;
    }


    public String title;
    public String subtitle;
    public String imageUrl;
    public int sortOrder;
}
