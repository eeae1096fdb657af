/*
 * Captures log records in memory. A StreamHandler attached to the "global" java.util.logging
 * logger writes every level into a byte stream. resetHandler replaces the stream and the handler,
 * detaching the old handler first. LogFormatter renders each record as a timestamp, the thread id
 * and the message on one line.
 */
package games.my.mrgs.internal;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

public final class LogBuffer {
	public final Logger logger = Logger.getLogger("global");
	public ByteArrayOutputStream logBuffer;
	public StreamHandler streamHandler;

	public LogBuffer() {
		resetHandler();
	}

	public final synchronized void resetHandler() {
		// Removing the previous handler stops records from also going to the discarded stream.
		if (null != streamHandler) {
			logger.removeHandler(streamHandler);
		}
		logBuffer = new ByteArrayOutputStream();
		streamHandler = new StreamHandler(logBuffer, new LogFormatter());
		streamHandler.setLevel(Level.ALL);
		// The logger level is set as well, so records are not filtered out before they reach the
		// handler.
		logger.setLevel(Level.ALL);
		logger.addHandler(streamHandler);
	}

	public static final class LogFormatter extends Formatter {
		public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		@Override
		public final String format(LogRecord record) {
			// For example, thread 7 logging "hi" yields the formatted timestamp, then " 7: hi" and
			// a newline.
			StringBuffer resultBuffer = new StringBuffer(1000);
			long currentDate = record.getMillis();
			Date recordDate = new Date(currentDate);
			resultBuffer.append(dateFormat.format(recordDate));
			resultBuffer.append(" ");
			resultBuffer.append(record.getThreadID());
			resultBuffer.append(": ");
			resultBuffer.append(record.getMessage());
			resultBuffer.append("\n");
			return resultBuffer.toString();
		}
	}
}
