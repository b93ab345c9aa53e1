/*
 * Carries a user name, a version number and a string-to-integer vector clock, and converts to and
 * from one string. toString joins the three fields with a fixed splitter token, and the string
 * constructor splits on that token and reparses the map's printed form.
 */
package momo.app.multicast.presence;

import java.util.HashMap;

public class PresenceMessage {

	private static String SPLITTER = "<presenceMessageSplitter>";

	private String user_name;
	private int version;
	private HashMap<String, Integer> vector_clock;
	
	
	public PresenceMessage(String user_name, int version, HashMap<String, Integer> vector_clock){
		
		this.user_name = user_name;
		this.version = version;
		this.vector_clock = vector_clock;
	}

	public PresenceMessage(String object_string){
		
		String[] temp = object_string.trim().split(SPLITTER);
		this.user_name = temp[0];
		this.version = Integer.parseInt(temp[1]);
		
		// parse the vector
		this.vector_clock = new HashMap<String, Integer>();
		// Strips the braces from the HashMap.toString form, so "{a=1, b=2}" becomes "a=1, b=2" and
		// then splits into "a=1" and "b=2". An empty map "{}" leaves one empty entry.
		String[] vectorEntry = temp[2].substring(1, temp[2].length()-1).split(", ");
		for(int i=0; i<vectorEntry.length; i++){
			if (vectorEntry[i].length() == 0) continue;	// empty vector clock
			String[] pair = vectorEntry[i].split("=");
			this.vector_clock.put(pair[0], Integer.parseInt(pair[1]));
		}
	}
	
	public String getUserName(){
		return this.user_name;
	}
	
	public int getVersion(){
		return this.version;
	}
	
	public HashMap<String, Integer> getVectorClock(){
		return this.vector_clock;
	}	

	public String toString(){

		return this.user_name + SPLITTER + this.version + SPLITTER + this.vector_clock.toString()
				;
	}
}
