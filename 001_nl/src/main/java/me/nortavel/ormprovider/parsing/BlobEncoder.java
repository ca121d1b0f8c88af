package me.nortavel.ormprovider.parsing;

/**
 * Writes bytes as an SQL blob literal, e.g. {0x0A, 0xFF} gives X'0AFF'.
 */
public class BlobEncoder {

	public static String encode(byte[] bytes) {
		StringBuilder literal = new StringBuilder("X'");
		for (byte b : bytes) {
			literal.append(String.format("%02X", b & 0xFF));
		}
		return literal.append("'").toString();
	}
}
