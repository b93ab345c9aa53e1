/*
 * Hands out one shared FileCreator per file name through a lazily created singleton, and offers
 * write helpers that fetch or create the creator and append through it. The creator is cached on
 * first use, so a directory given in a later call for the same name is ignored in favour of the
 * one fixed when the creator was first made.
 */
package momo.app.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Facade used to do file write for all the services. This class
 * caches off file creators for a particular file name.
 *
 */
public class FileOutput {

	/**
	 * Created on the first getInstance call and kept for the life of the class.
	 */
	private static FileOutput out;
	private Map<String, FileCreator> creators;
	
	private FileOutput() {
		creators = Collections.synchronizedMap(new HashMap<String, FileCreator>());
	}
	
	public static synchronized FileOutput getInstance() {
		if (out == null)
			out = new FileOutput();
		return out;
	}
	
	/**
	 * Synchronized so two threads asking for a new name get the same creator.
	 */
	public synchronized FileCreator getFileCreator(String filename) {
		FileCreator creator = creators.get(filename);
		if (creator == null) {
			creator = new FileCreator(filename);
			creators.put(filename, creator);
		}
		return creator;
	}
	
	/**
	 * The directory applies only when no creator exists yet for this name.
	 */
	public synchronized FileCreator getFileCreator(String filename, String directoryUsed) {
		FileCreator creator = creators.get(filename);
		if (creator == null) {
			creator = new FileCreator(filename, directoryUsed);
			creators.put(filename, creator);
		}
		return creator;
	}
	
	/**
	 * Writes go through the cached creator, whose own lock serializes appends to that file.
	 */
	public void logToFile(String filename, String contents) {
		FileCreator creator = getFileCreator(filename);
		creator.logToFile(contents);
	}
	
	public void logToFile(String filename, String directoryUsed, String contents) {
		FileCreator creator = getFileCreator(filename, directoryUsed);
		creator.logToFile(contents);
	}

}
