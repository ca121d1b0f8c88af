package nl.lanbetec.movesmarter.measurement.domain;

/**
 * A stored sensing event: sensing switched on or off (manually or not), or a state change of a
 * measurement type. Times are in milliseconds; id is the row id.
 */
public class SensingEventRecord extends DomainObject {
	private long id;
	private long time;
	private long timezone;
	private boolean sensing;
	private boolean manual;
	private String measurementType;
	private String stateName;
	private String stateValue;

	public SensingEventRecord(long id, long time, long timezone, boolean sensing, boolean manual, String measurementType,
			String stateName, String stateValue) {
		super();
		this.id = id;
		this.time = time;
		this.timezone = timezone;
		this.sensing = sensing;
		this.manual = manual;
		this.measurementType = measurementType;
		this.stateName = stateName;
		this.stateValue = stateValue;
	}

	public long getId() {
		return id;
	}

	public long getTime() {
		return time;
	}

	public long getTimezone() {
		return timezone;
	}

	public boolean isSensing() {
		return sensing;
	}

	public boolean isManual() {
		return manual;
	}

	public String getMeasurementType() {
		return measurementType;
	}

	public String getStateName() {
		return stateName;
	}

	public String getStateValue() {
		return stateValue;
	}
}
