package momo.app.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>This class works by taking a log filename. The filename is then used to
 * create a file of the given name. Every format has the date set, before the content 
 * of the logged information. Every entry gets their unique line in the file.</p>
 *
 **/
public class FileCreator {
	static final String DEFAULT_DIRECTORY = "app_logs";
	private String filename;
	private SimpleDateFormat format;
	private String directoryUsed;
	
	public FileCreator(String filename, String directoryUsed) {
		this.filename = filename;
		this.directoryUsed = directoryUsed;
		format = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss,SSS]");
	}
	
	public FileCreator(String filename) {
		this(filename, DEFAULT_DIRECTORY);
	}
	
	public void setDirectoryUsed(String directoryUsed) {
		this.directoryUsed = directoryUsed;
	}
	
	/**
	 * Synchronized so that entries written through one creator never interleave. It also guards
	 * the shared SimpleDateFormat, which is not thread-safe. The file is opened in append mode and
	 * closed after every entry.
	 */
	public synchronized void logToFile(String contents) {
		try	{
			File directory = new File(directoryUsed);
			// mkdir creates only the last level of the path and its result is not checked. If it
			// fails, the FileWriter throws an IOException, which is printed, not rethrown.
			if (!directory.exists())
				directory.mkdir();
			else if (!directory.isDirectory())
				directory.mkdir();
			
			FileWriter out = new FileWriter(directory.getPath() + File.separator + filename, true);
			try {
				out.write(getDate() + " - " + contents + "\n");
				out.flush();
			} finally {
				out.close();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the date in the form [date] in string.
	 * @return [date]
	 */
	private String getDate() {		
		return format.format(new Date());
	}
}
