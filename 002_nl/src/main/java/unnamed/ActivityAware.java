/*
 * Takes a read-only snapshot of an Android Location: time, coordinates and provider are always
 * copied, while altitude, accuracy, speed and bearing are kept only when the Location reports them
 * and are null otherwise. The has methods show which optional values were present. getAltitude,
 * getAccuracy and getSpeed return 0 for absent values, and getBearing returns the raw Float.
 * distanceTo returns meters to another snapshot, using Location.distanceTo when both hold their
 * Location and the private ellipsoid routine otherwise.
 */
package unnamed;

import android.location.Location;

public class ActivityAware {

    private long timestamp;
    private double latitude;
    private double longitude;
    /**
     * Boxed types let null mean the Location did not report the value.
     */
    private Double altitude;
    private Float accuracy;
    private Float speed;
    private Float bearing;
    private String provider;

    /**
     * The source Location is kept so that distanceTo can use the platform distance calculation.
     */
    private Location location;


    public ActivityAware( Location location ) {

        this.location = location;

        this.timestamp = location.getTime();
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();

        if ( location.hasAltitude() ) altitude = location.getAltitude();
        if ( location.hasAccuracy() ) accuracy = location.getAccuracy();

        this.provider = location.getProvider();

        if ( location.hasSpeed() ) speed = location.getSpeed();
        if ( location.hasBearing() ) bearing = location.getBearing();

    }


    public double getLatitude() {
        return latitude;
    }


    public double getLongitude() {
        return longitude;
    }


    public double getAltitude() {
        // An absent altitude and a real altitude of 0 give the same result here; hasAltitude tells
        // them apart.
        return altitude == null ? 0 : altitude;
    }


    public float getAccuracy() {
        return accuracy == null ? 0 : accuracy;
    }


    public float getSpeed() {
        return speed == null ? 0 : speed;
    }


    public String getProvider() {
        return provider;
    }


    public boolean hasSpeed() {
        return speed != null;
    }


    public boolean hasAccuracy() {
        return accuracy != null;
    }


    public boolean hasBearing() {
        return bearing != null;
    }


    public boolean hasAltitude() {
        return altitude != null;
    }


    /**
     * Unlike the other optional getters, this one returns null instead of 0 when no bearing was
     * reported.
     */
    public Float getBearing() {
        return bearing;
    }


    public long getTime() {
        return timestamp;
    }


    public double distanceTo( ActivityAware location ) {

        if ( this.location != null && location.location != null ) {
            // The platform method returns a float in meters, which is widened to double.
            return (double) this.location.distanceTo( location.location );
        }

        // A one-element array asks vincentyDistance for the distance only, so both bearing
        // branches are skipped.
        float[] distance = new float[1];

        vincentyDistance( latitude, longitude, location.latitude, location.longitude, distance );

        return distance[0];
    }


    /**
     * Computes distance between two WGS84 locations in meters, and optionally
     * the initial and final bearing in degrees.
     */
    private static void vincentyDistance( double lat1, double lng1, double lat2, double lng2, float[] results ) {

        // The loop stops after 20 iterations even if lambda has not settled, and the values from
        // the last iteration are used.
        final double iterationLimit = 20;
        final double degToRad = Math.PI / 180;

        double phi1 = lat1 * degToRad;
        double phi2 = lat2 * degToRad;
        double lambda1 = lng1 * degToRad;
        double lambda2 = lng2 * degToRad;

        // The semi-major and semi-minor axes of the WGS84 ellipsoid, in meters; f is its
        // flattening.
        double a = 6378137;
        double b = 6356752.3142;
        double f = ( a - b ) / a;
        // The second eccentricity squared, which scales cos²α into uSquared inside the loop.
        double aSqMinusBSqOverBSq = ( a * a - b * b ) / ( b * b );

        double L = lambda2 - lambda1;
        double A = 0;
        // Reduced latitudes on the auxiliary sphere; their sines and cosines stay fixed across
        // iterations.
        double U1 = Math.atan( ( 1 - f ) * Math.tan( phi1 ) );
        double U2 = Math.atan( ( 1 - f ) * Math.tan( phi2 ) );

        double cosU1 = Math.cos( U1 );
        double cosU2 = Math.cos( U2 );
        double sinU1 = Math.sin( U1 );
        double sinU2 = Math.sin( U2 );
        double cosU1cosU2 = cosU1 * cosU2;
        double sinU1sinU2 = sinU1 * sinU2;

        double sigma = 0;
        double deltaSigma = 0;
        double cosLambda = 0;
        double sinLambda = 0;

        double lambda = L; // initial guess
        for ( int iter = 0; iter < iterationLimit; iter++ ) {
            double lambdaOrig = lambda;
            cosLambda = Math.cos( lambda );
            sinLambda = Math.sin( lambda );
            double t1 = cosU2 * sinLambda;
            double t2 = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda;
            double sinSqSigma = t1 * t1 + t2 * t2; // (14)
            double sinSigma = Math.sqrt( sinSqSigma );
            double cosSigma = sinU1sinU2 + cosU1cosU2 * cosLambda; // (15)
            sigma = Math.atan2( sinSigma, cosSigma ); // (16)
            // For coincident points the guard gives sinAlpha 0 instead of dividing by zero. For
            // the same point, lambda is 0, t1 is 0 and t2 is sin(U2−U1), which is 0, so sigma =
            // atan2(0, 1) = 0 and the distance is 0.
            double sinAlpha = ( sinSigma == 0 ) ? 0 : cosU1cosU2 * sinLambda / sinSigma; // (17)
            double cosSqAlpha = 1 - sinAlpha * sinAlpha;
            // cosSqAlpha is 0 for a line along the equator; the guard avoids dividing by it.
            double cos2SigmaM = ( cosSqAlpha == 0 ) ? 0 : cosSigma - 2 * sinU1sinU2 / cosSqAlpha; // (18)

            double uSquared = cosSqAlpha * aSqMinusBSqOverBSq; // defn
            A = 1 + ( uSquared / 16384 ) * // (3)
                    ( 4096 + uSquared *
                            ( -768 + uSquared * ( 320 - 175 * uSquared ) ) );
            double B = ( uSquared / 1024 ) * // (4)
                    ( 256 + uSquared *
                            ( -128 + uSquared * ( 74 - 47 * uSquared ) ) );
            double C = ( f / 16 ) *
                    cosSqAlpha *
                    ( 4 + f * ( 4 - 3 * cosSqAlpha ) ); // (10)
            double cos2SigmaMSq = cos2SigmaM * cos2SigmaM;
            deltaSigma =
                    B * sinSigma * // (6)
                            ( cos2SigmaM + ( B / 4 ) *
                                    ( cosSigma * ( -1 + 2 * cos2SigmaMSq ) -
                                            ( B / 6 ) * cos2SigmaM *
                                                    ( -3 + 4 * sinSigma * sinSigma ) *
                                                    ( -3 + 4 * cos2SigmaMSq ) ) );

            lambda =
                    L + ( 1 - C ) * f * sinAlpha *
                            ( sigma + C * sinSigma *
                                    ( cos2SigmaM + C * cosSigma *
                                            ( -1 + 2 * cos2SigmaM * cos2SigmaM ) ) ); // (11)

            // Convergence is judged on the relative change of lambda, and the loop stops once it
            // is below 1e-12.
            double delta = ( lambda - lambdaOrig ) / lambda;
            if ( Math.abs( delta ) < 1.0e-12 ) break;
        }
        // The distance along the ellipsoid in meters, narrowed to float.
        float distance = (float) ( b * A * ( sigma - deltaSigma ) );
        results[0] = distance;

        // The array length chooses the outputs: 2 adds the initial bearing and 3 also adds the
        // final bearing, both in degrees between −180 and 180 from atan2.
        if ( results.length > 1 ) {

            float initialBearing = (float) Math.atan2( cosU2 * sinLambda, cosU1 * sinU2 - sinU1 * cosU2 * cosLambda );
            initialBearing *= 180.0 / Math.PI;
            results[1] = initialBearing;

            if ( results.length > 2 ) {

                float finalBearing = (float) Math.atan2( cosU1 * sinLambda, -sinU1 * cosU2 + cosU1 * sinU2 * cosLambda );
                finalBearing *= 180.0 / Math.PI;
                results[2] = finalBearing;
            }
        }
    }

}
