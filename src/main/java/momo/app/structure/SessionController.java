/*
 * Keeps one session id for the whole process: getInstance lazily creates the single instance under
 * the class lock, initSession stores a random int from generate, and isSameSession compares an
 * incoming id with the stored one.
 */
package momo.app.structure;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SessionController {
	
	private static SessionController controller;
	
	private AtomicInteger sid;
	
	private Log log = LogFactory.getLog("MoMoAppLog");
	private Log logStructure = LogFactory.getLog("MoMoStructureLog");
	
	private SessionController(){
		sid=new AtomicInteger(0);
	}
	
	public static synchronized SessionController getInstance(){
		if(controller==null)
			controller=new SessionController();
		return controller;
	}
	
	public void setSessionId(int sessionId){
		// getAndSet replaces the value atomically; the previous id it returns is discarded.
		sid.getAndSet(sessionId);
		log.debug("SID: "+sessionId);
		logStructure.debug("SID: "+sessionId);
	}
	
	public int getSessionId(){
		return sid.get();
	}
	
	public boolean isSameSession(int sessionId){
		if(sid.get() == sessionId)
			return true;
		return false;
	}
	
	public void initSession(){
		setSessionId(generate());
	}
	
	/**
	 * A fresh Random is built on each call, and any int can come back, including negative values
	 * and 0.
	 */
	public int generate(){
		Random rand = new Random();
		return rand.nextInt();
	}
	
}
