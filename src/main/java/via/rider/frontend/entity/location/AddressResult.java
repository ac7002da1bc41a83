/*
 * Immutable service area with an id, a label, a manual whitelist flag and a polygon of points.
 * contains tests a point against that polygon.
 */
package via.rider.frontend.entity.location;

import java.io.Serializable;
import java.util.List;

/** A service area. */
public class AddressResult implements Serializable {
    private final Long id;
    private final String label;
    private final boolean manualWhitelistSelection;
    private final List<LastKnownLocation> polygon;

    public AddressResult(Long id, String label, boolean manualWhitelistSelection, List<LastKnownLocation> polygon) {
        this.id = id;
        this.label = label;
        this.manualWhitelistSelection = manualWhitelistSelection;
        this.polygon = polygon;
    }

    public Long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean isManualWhitelistSelection() {
        return manualWhitelistSelection;
    }

    public List<LastKnownLocation> getPolygon() {
        return polygon;
    }

    // Ray casting.
    public boolean contains(double lat, double lng) {
        boolean inside = false;
        // A null polygon contains nothing. An empty polygon also returns false, because the loop
        // never runs.
        if (polygon == null) {
            return false;
        }
        // j trails i by one and starts at the last vertex, so each pass handles edge (j, i),
        // including the closing edge from the last vertex to the first.
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LastKnownLocation a = polygon.get(i);
            LastKnownLocation b = polygon.get(j);
            // Only edges that straddle the point's latitude count, which also keeps the division
            // off zero on edges of equal latitude. For each such edge, a crossing is counted when
            // the point lies west of the interpolated longitude. Example: vertices
            // (0,0),(0,2),(2,2),(2,0) and point (1,1). The edge crossing at lng 0 is not counted,
            // the one at lng 2 is, so one toggle gives true.
            if ((a.getLat() > lat) != (b.getLat() > lat)
                    && lng < (b.getLng() - a.getLng()) * (lat - a.getLat()) / (b.getLat() - a.getLat()) + a.getLng()) {
                inside = !inside;
            }
        }
        return inside;
    }
}
