/*
 * Demonstrates TaskMonitor by submitting three tasks that each log a random id and then sleep for
 * about 9 seconds. Because the tasks run one after another, the monitor log shows all three
 * queued, then each one still running and ending in turn.
 */
package momo.app.comms.monitor;

import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestTaskMonitorApp {

    private static final Log log = LogFactory.getLog("MoMoAppLog");
    
    /**
     * Returns an unstarted Thread that the executor runs as a plain Runnable.
     */
    private static Runnable spawnThread(){
        Thread runTask = new Thread(){
            @Override
            public void run(){
                Random rand = new Random();
                int taskID = rand.nextInt();
                log.debug("Thread running: " + taskID);
                // Three 3000 ms sleeps take about 9 seconds, which is longer than the monitor's
                // 5-second wait.
                int counter = 3;
                while(counter > 0){
                    counter--;
                    try {
                        sleep(3000);
                    } catch (InterruptedException e) {
                        log.error("InterruptedException", e);
                    }
                }
            }
        };
        return runTask;
    }
    
    public static void main(String[] args) {
        log.debug("Start TaskApp");
        
        TaskMonitor monitor = new TaskMonitor();
        monitor.putTask(spawnThread());
        monitor.putTask(spawnThread());
        monitor.putTask(spawnThread());
    }
    
}
