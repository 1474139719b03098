/*
 * Holds one entry of a list answer in public fields and is tied to the ListRequest that produced
 * it; rank is text while level and count are numbers.
 */
package net.ixvatro.sqmk.android.lib.api;

public final class ListItem {
    final ListRequest owner;

    public ListItem(ListRequest request) {
        owner = request;
    }


    public String name;
    public String url;
    public String summary;
    public String thumbnailUrl;
    public String startDate;
    public String endDate;
    public String rank;
    public int level;
    public int count;
}
