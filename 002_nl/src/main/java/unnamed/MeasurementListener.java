package unnamed;

/**
 * Receives the observations a Broadcaster sends, each with its timestamp in milliseconds.
 */
public interface MeasurementListener {
    public void onUpdate(long timestamp, Object measurement);
}
