package nl.lanbetec.movesmarter.measurement.domain;

/**
 * Battery reading: the charge in percent and the power source (1 = other, 2 = AC, 3 = USB).
 */
public class PowerReading extends AbstractReading {
	private int batteryPercentage;
	private int source;

	public PowerReading(int batteryPercentage, int source) {
		super();
		this.batteryPercentage = batteryPercentage;
		this.source = source;
	}

	public int getBatteryPercentage() {
		return batteryPercentage;
	}

	public int getSource() {
		return source;
	}
}
