/*
 * Carries the HTTP status of a refused request; DataUploader.send throws it for any code outside
 * 200–299.
 */
package unnamed;

public class ResponseCodeException extends Exception {

	private int responseCode;

	public ResponseCodeException(int responseCode) {
		super("Response code: " + responseCode);
		this.responseCode = responseCode;
	}

	public final int getResponseCode() {
		return this.responseCode;
	}
}
