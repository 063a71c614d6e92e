/*
 * Reads a stream to its end as UTF-8 text, replacing malformed bytes, and closes the stream it was
 * given.
 */
package as.asac.activityinscription.web.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StreamUtil {

	public static String convertStreamToString(InputStream inputStream) throws IOException {
		try (InputStream in = inputStream) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
