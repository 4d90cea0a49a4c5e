/*
 * Maps geographic points and circular areas onto level 12 S2 cells and returns their 64-bit cell
 * IDs. cellIdAt gives the one cell that holds a point, and cellIdsWithinRadius gives the set of
 * level 12 cells covering a circle around a point.
 */
package com.google.android.apps.scout.content;

import com.google.common.geometry.S1Angle;
import com.google.common.geometry.S2Cap;
import com.google.common.geometry.S2CellId;
import com.google.common.geometry.S2LatLng;
import com.google.common.geometry.S2RegionCoverer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class GeoCellUtil {
    public static final Long ZERO_ID = 0l;

    public static Long cellIdAt(double latitude, double longitude) {
        // parent(12) lifts the point's leaf cell to level 12, the same level the covering below is
        // held to, so a point's ID can be matched against a covering's set.
        return S2CellId.fromLatLng(S2LatLng.fromDegrees(
                latitude, longitude)).parent(12).id();
    }

    public static Set<Long> cellIdsWithinRadius(double latitude, double longitude, int radius) {
        // Radius in meters divided by the earth's radius in meters gives the angle.
        final S2Cap scoutRegion = S2Cap.fromAxisAngle(S2LatLng.fromDegrees(
                latitude, longitude).toPoint(),
                (S1Angle.radians(radius / (double) 6367000)));
        // The cap angle is the radius in meters over 6367000 as a double, so no integer division
        // happens; for example, 500 m gives about 0.0000785 radians.
        S2RegionCoverer rc = new S2RegionCoverer();
        rc.setMaxCells(10);
        // Setting both the minimum and maximum level to 12 holds every covering cell to level 12,
        // which matches cellIdAt.
        rc.setMinLevel(12);
        rc.setMaxLevel(12);

        final ArrayList<S2CellId> cells = new ArrayList<S2CellId>();
        rc.getCovering(scoutRegion, cells);

        // The set drops duplicate IDs, and an empty covering gives an empty set.
        final HashSet<Long> cellIds = new HashSet<Long>();
        for(S2CellId cellId : cells) {
            cellIds.add(cellId.id());
        }
        return cellIds;
    }
}
