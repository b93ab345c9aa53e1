/*
 * Runnable that wraps the given text in a USER_DATA Message stamped with the local peer id and
 * passes it, with the synchronization flag, to CommsManager.sourceForward. AppConfig must hold the
 * local peer before run is called.
 */
package momo.app.multicast;

import momo.app.comms.CommsManager;
import momo.app.config.AppConfig;
import momo.app.structure.Message;

public class SendTask implements Runnable{
	private String contents;
	private boolean synchronizedRequired;
	
	public SendTask(String contents, boolean synchronizedRequired){
		this.contents = contents;
		this.synchronizedRequired = synchronizedRequired;
	}
	
	
	public void run() {
		Message msg = new Message("NO_FORWARD", 
					AppConfig.getInstance().getId(),
					"USER_DATA",
					contents);
		
		CommsManager.getInstance().sourceForward(msg, synchronizedRequired);
	}
}
