/*
 * Callback for trip detection: current-trip updates and manual trip ends.
 */
package unnamed;

import unnamed.LocationCollector.CurrentTripInfo;

public interface TripDetectionListener {

    public void notify( CurrentTripInfo eventType );
	
	public void manualTripEndDetected();

}
