/*
 * Reads a raw resource fully into memory and returns it as a string.
 */
package me.nortavel.kit.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RawResourceReader {

	public static String readRawResource(Context context, int resId) {
		InputStream in = context.getResources().openRawResource(resId);
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		try {
			// Reads one byte at a time until read() returns -1.
			int i = in.read();
			while(i != -1) {
				result.write(i);
				i = in.read();
			}
			in.close();
		} catch (IOException e) {
			// On an IOException, the bytes read so far are still returned.
			e.printStackTrace();
		}
		// Decodes the bytes with the platform default charset.
		return result.toString();
	}
}
