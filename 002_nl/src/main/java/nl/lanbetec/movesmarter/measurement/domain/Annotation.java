package nl.lanbetec.movesmarter.measurement.domain;

/**
 * User-entered annotation
 * 
 */
public class Annotation extends AbstractReading {
	private long id, timestamp;

	private String text;
	private String category;

	/**
	 * Create an annotation
	 * 
	 * @param timestamp
	 *            Creation time
	 * @param text
	 *            Annotation text
	 * @param category
	 *            Annotation category
	 */
	public Annotation(long id, long timestamp, String text, String category) {
		super();
		this.id = id;
		this.timestamp = timestamp;
		// Text is capped at 1024 chars, e.g. a 1500-char text keeps its first 1024. Null passes
		// through unchanged.
		if (text != null && text.length() > 1024) {
			this.text = text.substring(0, 1024);
		} else {
			this.text = text;
		}
		this.category = category;
	}

	/**
	 * Leaves id and timestamp at 0, and text and category null.
	 */
	public Annotation() {
	}

	/**
	 * 
	 * @return the timestamp of the annotation
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * 
	 * @return the content
	 */
	public String getText() {
		return text;
	}

	/**
	 * 
	 * @return the category of this annotation.
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * 
	 * @return id of the annotation
	 */
	public long getId() {
		return id;
	}
}
