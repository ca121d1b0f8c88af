package nl.lanbetec.movesmarter.measurement.domain;

/**
 * Accelerometer reading: X, Y and Z acceleration in m/s^2 and the sensor accuracy.
 */
public class RawAcceleration extends AbstractReading {
	private double rawX;
	private double rawY;
	private double rawZ;
	private int accuracy;

	public RawAcceleration(double rawX, double rawY, double rawZ, int accuracy) {
		super();
		this.rawX = rawX;
		this.rawY = rawY;
		this.rawZ = rawZ;
		this.accuracy = accuracy;
	}

	public double getRawX() {
		return rawX;
	}

	public double getRawY() {
		return rawY;
	}

	public double getRawZ() {
		return rawZ;
	}

	public int getAccuracy() {
		return accuracy;
	}
}
