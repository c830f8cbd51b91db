package com.ixvetec.util;

import android.os.Environment;

import com.ixvetec.BrandConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A group of file helper methods
 */
public class FileUtils {

	/**
	 * @return the external storage logs directory if the external storage is 
	 * mounted, or null otherwise.
	 */
	private static File getLogsDirectory() {
		File logsDir = null;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can readFrom and write the media
			logsDir = new File(Environment.getExternalStorageDirectory(), "vbLogs");
			// The mkdirs result is ignored; saveToLogFile checks existence and write access
			// afterwards.
			if (!logsDir.exists()) logsDir.mkdirs();
		}

		return logsDir;
	}

	/**
	 * Copies the content of one stream into another.
	 * 
	 * @param input : The source stream
	 * @param output : The destination stream.
	 * @throws IOException
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException  {
		int bufferSize = 2048;
		byte[] buffer = new byte[bufferSize]; // Buffer for data copying
		// Both streams are closed even when reading or writing fails, so callers must not reuse
		// them.
		try {
			int read;
			while ((read = input.read(buffer, 0, bufferSize)) != -1) {
				output.write(buffer, 0, read);
			}
		} finally {
			// Ensure both streams are closed
			input.close();
			output.close();
		}
	}

	
	/**
	 * Saves the log contents in a file. 
	 * 
	 * @param log The log contents
	 * @param apiMethod The API method which produced the log.
	 * @param execEnd The server request execution time.
	 * @return The log file
	 * @throws IOException if the logs directory is not accessible or the file cannot be written
	 */
	public static File saveToLogFile(String log, String apiMethod, long execEnd) throws IOException {
		File logsDir = getLogsDirectory();

		// A null directory means external storage is not mounted, and that is reported the same
		// way as a missing or read-only directory.
		if ((logsDir == null) || !logsDir.exists() || !logsDir.canWrite()) {
			throw new FileNotFoundException("Unable to access logs dir " + logsDir);
		}

			
		// Generate log file name
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTimeInMillis(execEnd);
		cal.getTime();

		// Calendar.MONTH is zero-based, so 1 is added. Hour, minute, second and milliseconds are
		// separated, e.g. 9:05:10.300 gives "9.5.10.300".
		String timeStamp = (cal.get(Calendar.MONTH) + 1) + "." +
		cal.get(Calendar.DAY_OF_MONTH) + "." +
		cal.get(Calendar.HOUR_OF_DAY) + "." +
		cal.get(Calendar.MINUTE) + "." +
		cal.get(Calendar.SECOND) + "." +
		cal.get(Calendar.MILLISECOND); 


		String logFile = BrandConstants.API_KEY + "-" + apiMethod + "-" + timeStamp + ".txt";

		// Save log file
		File file = new File(logsDir, logFile);
		FileOutputStream out = new FileOutputStream(file);
		// Uses the platform default charset for the bytes.
		InputStream in = new ByteArrayInputStream(log.toString().getBytes());
		copyStream(in, out);


		return file;
	}
}
