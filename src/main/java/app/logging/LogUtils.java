/*
 * logException and logMessage have empty bodies. logLong cuts a message into 1000-character pieces
 * and passes each one to logMessage.
 */
package app.logging;

public abstract class LogUtils
{
	public static void logException(Exception exp)
	{
	}

	public static void logLong(String tag, String msg) {
		try
		{
			int maxLogSize = 1000;
			// A 2500-character message gives pieces 0–1000, 1000–2000 and 2000–2500. A length of
			// exactly 2000 also makes a final empty piece.
			for (int i = 0; i <= msg.length() / maxLogSize; i++)
			{
				int start = i * maxLogSize;
				int end = (i + 1) * maxLogSize;
				end = end > msg.length() ? msg.length() : end;
				logMessage(tag, msg.substring(start, end));

			}
		}
		catch (Exception ignore) {
			// ignore
		}
	}
	
	public static void logMessage(String tag, Object msg)
	{
	}
}
