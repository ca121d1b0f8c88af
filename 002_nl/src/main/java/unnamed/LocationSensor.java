package unnamed;

/**
 * A location sensor that can switch between high-accuracy (GPS) and low-power fixes.
 */
public interface LocationSensor {
    public void setHighAccuracy(boolean highAccuracy);
}
