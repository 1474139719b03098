/*
 * Plain holder for one entry of a DeviceRequest response; DeviceRequest.parseResponse fills its
 * fields and it keeps the request that produced it.
 */
package net.ixvatro.sqmk.android.lib.api;

import java.util.Date;

public final class DeviceInfo {
    final DeviceRequest owner;

    public DeviceInfo(DeviceRequest request) {
        owner = request;
    }


    public String name;
    public String url;
    public String summary;
    public String thumbnailUrl;
    public String detailUrl;
    public int level;
    public int count;
    public int rank;
    public Date startDate;
    public Date endDate;
}
