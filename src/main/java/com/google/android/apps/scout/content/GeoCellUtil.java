package com.google.android.apps.scout.content;

import ag.ad_2;
import ag.f_2;
import ag.j_2;
import ag.l_2;
import ag.r_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class GeoCellUtil {
    public static final Long ZERO_ID = 0l;

    /**
     * Keep the 12 here in step with the levels set on the coverer below, so a point's ID is
     * comparable with the radius IDs.
     */
    public static Long cellIdAt(double latitude, double longitude) {
        return l_2.a(r_2.b(
                latitude, longitude)).c(12).e();
    }

    public static Set<Long> cellIdsWithinRadius(double latitude, double longitude, int radius) {
        // Radius in meters divided by the earth's radius in meters gives the angle.
        final j_2 scoutRegion = j_2.a(r_2.b(
                latitude, longitude).e(),
                (f_2.a(radius / (double) 6367000)));
        ad_2 rc = new ad_2();
        rc.c(10);
        rc.b(12);
        rc.a(12);

        final ArrayList<l_2> cells = new ArrayList<l_2>();
        rc.a(scoutRegion, cells);

        // A set, so cells returned more than once collapse to one ID.
        final HashSet<Long> cellIds = new HashSet<Long>();
        for(l_2 cellId : cells) {
            cellIds.add(cellId.e());
        }
        return cellIds;
    }
}
