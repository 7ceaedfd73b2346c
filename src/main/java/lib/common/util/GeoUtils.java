/*
 * Computes the great-circle distance between two points given in degrees, using the haversine
 * formula on a sphere of radius 6,371,000 m.
 */
package lib.common.util;

public class GeoUtils {

    /**
     * Great-circle distance in metres.
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        // a is the squared half-chord ratio; atan2 turns it into the central angle in radians, and
        // scaling by the radius gives metres.
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
