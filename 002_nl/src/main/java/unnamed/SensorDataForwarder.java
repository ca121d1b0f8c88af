/*
 * Forwards power-state updates from the hub's device sensor into the database as power rows while
 * it is registered. startFileLogging subscribes it, and stopFileLogging unsubscribes it.
 */
package unnamed;

import android.os.BatteryManager;

import nl.lanbetec.movesmarter.measurement.sensor.impl.PowerState;

public class SensorDataForwarder implements DebugLog {

	private SensorHub source;
	private DatabaseManager2 sink;

	public SensorDataForwarder(SensorHub source, DatabaseManager2 sink) {
		this.source = source;
		this.sink = sink;
	}

	@Override
	public void onUpdate(long instant, Object data) {

		PowerState powerState = (PowerState) data;
		// Charging code: 2 for AC, 3 for USB, and 1 for any other plug state, including unplugged.
		int chargingType = 1;
		if (powerState.getPluggedType() == BatteryManager.BATTERY_PLUGGED_AC)
			chargingType = 2;
		if (powerState.getPluggedType() == BatteryManager.BATTERY_PLUGGED_USB)
			chargingType = 3;
		sink.insertPower(instant, DeviceUtils.getTimeZoneOffset(), powerState.getLevel(), chargingType);

	}

	public void startFileLogging() {
		source.getDeviceSensor().addListener(this, false);
		source.getDeviceSensor().dispatch();
	}

	public void stopFileLogging() {
		source.getDeviceSensor().removeListener(this);
		source.getDeviceSensor().getLayout();

	}
}
