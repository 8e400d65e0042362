/*
 * Logging entry points, where logLargeMsg splits a long message and passes each piece to logMsg.
 */
package com.zoho.survey.util.common;

public class LoggerUtil {

	public static void logException(Exception e) {
	}

	public static void logMsg(String tag, Object object) {
	}

	// Logs the message in chunks of 1000 characters
	public static void logLargeMsg(String tag, String msg) {
		try {
			int chunkSize = 1000;
			// Length 2500 gives chunks 2 and pieces 0–999, 1000–1999 and 2000–2499. An exact
			// multiple such as 2000 ends with an empty piece.
			int chunks = msg.length()/1000;
			int j;
			for(j = 0; j <= chunks; ++j) {
				int max = 1000 * (j + 1);
				if (max >= msg.length()) {
					logMsg(tag, msg.substring(chunkSize * j));
				} else {
					logMsg(tag, msg.substring(chunkSize * j, max));
				}
			}
		} catch (Exception e) {
		}
	}

}
