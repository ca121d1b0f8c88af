package me.nortavel.kit.model;

/**
 * A length of time in hours, minutes, seconds and milliseconds.
 */
public class TimeValue {
	public final int hours;
	public final int minutes;
	public final int seconds;
	public final int milliseconds;

	public TimeValue(int hours, int minutes, int seconds, int milliseconds) {
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
		this.milliseconds = milliseconds;
	}
}
