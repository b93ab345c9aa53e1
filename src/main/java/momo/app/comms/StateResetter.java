package momo.app.comms;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import momo.app.config.AppConfig;
import momo.app.status.StatusManager;
import momo.app.structure.Message;
import momo.app.structure.SessionController;
import momo.app.structure.SessionTracker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StateResetter {
    
    // Field(s)
    
    private Log log = LogFactory.getLog("MoMoAppLog");
    
    private static StateResetter resetter;
    private ScheduledExecutorService scheduler;
    
    private AtomicBoolean hasTask;
    
    ///////////////
    // Singleton //
    ///////////////
    
    private StateResetter(){
        // A single thread runs the delayed resets, so they never run at the same time.
        scheduler = Executors.newScheduledThreadPool(1);
        hasTask = new AtomicBoolean(false);
    }
    
    public static synchronized StateResetter getInstance(){
        if(resetter == null){
            resetter = new StateResetter();
        }
        return resetter;
    }
    
    //////////////////////
    // Resetting States //
    //////////////////////
    
    public synchronized void reset(int newSID, boolean isInitiator){
        // try to grab a lock and set a resetting task
        
        SessionTracker tracker = SessionTracker.getInstance();
        
        
        // An initiator ignores the passed newSID and uses a freshly generated one.
        if(isInitiator){
            // If resetter initiated, make a new sid
            newSID = tracker.getGeneratedSID();
        }
        // Only one reset can be pending at a time. The scheduled task clears the flag after 10
        // seconds, and only then can a new reset be scheduled.
        if(hasTask.compareAndSet(false, true)){
            // Set new sid immediately
            tracker.setSID(newSID);

            if(isInitiator){
                // Broadcast new sid
                broadcastNewSID(newSID);
            }
            
            scheduler.schedule(
                    // Apply the tracked sid after a delay
                    new Runnable(){
                        @Override
                        public void run() {
                            
                            // The SID is read again when the task runs, so a SID the tracker
                            // accepted during the 10 second window is the one applied.
                            int newSID = SessionTracker.getInstance().getSID();
                            
                            // Reset commhistory
                            CommsHistory.getInstance().reset();
                            
                            // Set new sesion id
                            SessionController.getInstance().setSessionId(newSID);
                            
                            // set flag to false
                            hasTask.compareAndSet(true, false);
                            
                            log.debug("Session Id has changed to: " + newSID);
                        }
                    }, 10 /* seconds */, TimeUnit.SECONDS);
            
        } else {
            // If task is assigned, throw this task
            // Just go for the new sid
            
            // If the one I accept is this one, rebroadcast to people
            boolean isNewSID = tracker.compareAndSet(newSID);
            // While a reset is pending, an initiator rebroadcasts only when the tracker reports it
            // accepted this SID.
            if(isNewSID && isInitiator){
                broadcastNewSID(newSID);
            }
        }
    }

    ////////////////
    // Assertions //
    ////////////////
    
    public synchronized boolean hasTask(){
        return hasTask.get();
    }
    
    ///////////
    // OTHER //
    ///////////
    
    private void broadcastNewSID(int newSID){
        // Broadcast new sid
        StatusManager.getInstance().broadcast( 
                new Message(
                    "BROADCAST", 
                    AppConfig.getInstance().getId(),
                    "RESET_STATE",
                    ""+newSID)
        );
    }
    
}
