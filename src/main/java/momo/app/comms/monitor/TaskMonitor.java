/*
 * Runs submitted tasks one at a time on a single-thread executor, while a background thread
 * started by the constructor watches each task's Future in submission order. putTask submits the
 * task and then places its Future on a queue shared with the watcher, which polls that queue and
 * waits on each Future in turn. The watcher logs when a task is queued, still running, finished or
 * failed. A listener and message pair is wrapped in a task that hands the message to the listener.
 * Every event goes to both the application log and the monitor log.
 */
package momo.app.comms.monitor;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import momo.app.multicast.Msg;
import momo.app.multicast.MsgRcvListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskMonitor {

    // Fields
    
    private Log log = LogFactory.getLog("MoMoAppLog");
    private Log logMonitor = LogFactory.getLog("MoMoTaskMonitorLog");
    
    private ExecutorService executor; // assign tasks
    /**
     * FIFO hand-off from putTask callers to the watcher thread, so futures are watched in the
     * order they were submitted.
     */
    private LinkedBlockingQueue<Future<?>> queue; // hold futures
    
    /**
     * Set only by the watcher when its poll is interrupted; once true, both the outer loop and
     * monitorStatus stop and the watcher ends.
     */
    private boolean statusMonitorInterrupted = false;
    
    private Thread statusMonitor;
    
    // Constructor(s)
    
    public TaskMonitor(){
        queue = new LinkedBlockingQueue<Future<?>>();
        // With a single thread, tasks run sequentially: three 9-second tasks finish at about 9, 18
        // and 27 seconds after submission.
        executor = Executors.newSingleThreadExecutor();
        // Must follow the queue assignment because the watcher starts polling the queue at once.
        setStatusMonitor();
    }
    
    // FUNCTIONS //
    ///////////////
    
    public void putTask(Runnable task){
        // The task is submitted before its Future is queued, so if put is interrupted the task
        // still runs but is never watched.
        Future<?> result = executor.submit(task);
        try {
            queue.put(result);
            log.debug("Task " + result.hashCode() + " in queue");
            logMonitor.debug("Task " + result.hashCode() + " in queue");
        } catch (InterruptedException e) {
            log.error("InterruptedException", e);
            logMonitor.error("InterruptedException", e);
        }
    }
    
    // Task monitor puts message listeners
    public void putTask(MsgRcvListener listener, Msg msg){
        // The Thread subclass is used only as a Runnable for the executor and is not started
        // itself.
        Thread task = new MsgListenerTask(listener, msg);
        Future<?> result = executor.submit(task);
        try {
            queue.put(result);
            log.debug("Task " + result.hashCode() + ", MsgId " + msg.getId() + " in queue");
            logMonitor.debug("Task " + result.hashCode() + ", MsgId " + msg.getId() + " in queue");
        } catch (InterruptedException e) {
            log.error("InterruptedException", e);
            logMonitor.error("InterruptedException", e);
        }
    }
    
    private void setStatusMonitor(){
        statusMonitor = new Thread(){
            @Override
            public void run(){
                log.debug("Status Monitoring starts");
                logMonitor.debug("Status Monitoring starts");
                while(!statusMonitorInterrupted){
                    try {
                        // Timed poll instead of a blocking take lets the loop recheck
                        // statusMonitorInterrupted every 2 seconds when the queue is empty.
                        Future<?> result = queue.poll(2, TimeUnit.SECONDS);
                        if(result != null){
                            log.debug("Task " 
                                + result.hashCode() + " starts monitoring");
                            logMonitor.debug("Task " 
                                    + result.hashCode() + " starts monitoring");
                            // Blocks until this task ends, so the next queued Future is not taken
                            // until then.
                            monitorStatus(result);
                        }
                    } catch(InterruptedException e){
                        // Stop monitoring status
                        statusMonitorInterrupted = true;
                        log.error("InterruptedException", e);
                        logMonitor.error("InterruptedException", e);
                    }
                }
                log.debug("Status Monitoring Ends");
                logMonitor.debug("Status Monitoring Ends");
            }
        };
        
        statusMonitor.start();
    }
    
    // UTILITY FUNCTIONS
    //////////////////////
    private void monitorStatus(Future<?> result){
        log.debug("Monitoring Task " + result.hashCode());
        logMonitor.debug("Monitoring Task " + result.hashCode());
        boolean hasTaskDone = false;
        while(!hasTaskDone && !statusMonitorInterrupted){
            try {
                // Waits in 5-second slices; a 9-second task logs "still running" once at about 5
                // seconds and then "ends" at about 9.
                result.get(5, TimeUnit.SECONDS);
                hasTaskDone = true;
                log.debug("Task " + result.hashCode() + " ends");
                logMonitor.debug("Task " + result.hashCode() + " ends");
            } catch (InterruptedException e) {
                hasTaskDone = true;
                log.error("InterruptedException", e);
                logMonitor.error("InterruptedException", e);
            } catch (ExecutionException e){
                // The task threw; the exception's cause is included in the logged stack trace.
                hasTaskDone = true;
                log.error("ExecutionException", e);
                logMonitor.error("ExecutionException", e);
            } catch (TimeoutException e){
                // Continue, just keep logging
                log.debug("Task " + result.hashCode() + " is still running");
                logMonitor.debug("Task " 
                        + result.hashCode() + " is still running");
            }
        }
    }
    
    // CLASS(s)
    ////////////
    
    private class MsgListenerTask extends Thread {
        private MsgRcvListener listener;
        private Msg msg;
        
        public MsgListenerTask(MsgRcvListener listener, Msg msg){
            this.listener = listener;
            this.msg = msg;
        }
        
        @Override
        public void run(){
            // call listener
            listener.msgReceived(msg);
        }
        
    }
    
}
