package momo.app.structure;

import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SessionTracker {

	private Log log = LogFactory.getLog("MoMoAppLog");

	private static SessionTracker tracker;
	private int sid;

	private SessionTracker(){
		this.sid=0;
	}

	public static synchronized SessionTracker getInstance(){
		if(tracker==null)
			tracker=new SessionTracker();
		return tracker;
	}

	// if sid compared is greater than current session id, then update the current session id
	public synchronized boolean compareAndSet(int sid){
		log.debug("my SID: "+this.sid+", compare SID: "+sid);
		if(sid > this.sid){ // largest win, because it is the latest session
			this.sid=sid;
			return true;
		}
		return false;
	}

	// set sid
	public synchronized void setSID(int sid){
		this.sid=sid;
	}

	// get sid
	public synchronized int getSID(){
		return this.sid;
	}

	// get sid after randomly generate sid
	public synchronized int setAndGetGeneratedSID(){
		setSID(getGeneratedSID());
		return getSID();
	}

	// generate sid and return it
	public int getGeneratedSID(){
		Random rand = new Random();
		return rand.nextInt();
	}

}
