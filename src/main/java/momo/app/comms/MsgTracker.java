package momo.app.comms;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Inspect if a message has been responded to
 * 
 */
public class MsgTracker {
  // log
  private Log log = LogFactory.getLog("MoMoAppLog");
  private Log logLostMsg = LogFactory.getLog("MoMoLostMsgLog");

  // schedulers
  private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
  private ScheduledExecutorService checkerScheduler = Executors.newScheduledThreadPool(1);
  /**
   * Keys are "sourceId,localSeqNo". Insertion order matters because every task gets the same 60 s
   * delay, so earlier entries fall due first.
   */
  private Map<String, ScheduledFuture<String>> container = Collections
      .synchronizedMap(new LinkedHashMap<String, ScheduledFuture<String>>());
  
  /**
   * Constructor - starts the periodic check for lost messages
   */
  public MsgTracker() {
    // The first check runs 60 s after construction, then 60 s after each check ends.
    checkerScheduler.scheduleWithFixedDelay(new Runnable() {

      @Override
      public void run() {
        log.debug("checkScheduler starts now");
        log.debug("Size: " + container.size());
        logLostMsg.debug("checkScheduler starts now");
        logLostMsg.debug("Size: " + container.size());
        Map<String, Set<Integer>> mapping = new HashMap<String, Set<Integer>>();
        // the container is locked while it is walked, as addCheckerOnLostMsg adds to it
        synchronized (container) {
          Iterator<String> keysIter = container.keySet().iterator();
          while (keysIter.hasNext()) {
            ScheduledFuture<String> task = container.get(keysIter.next());
            if (task.isCancelled()) {
              log.debug("task is canceled");
              logLostMsg.debug("task is canceled");
              keysIter.remove();
            } else if (task.isDone()) {
              try {
                log.debug("task done. Getting values");
                logLostMsg.debug("task done. Getting values");
                // This does not block, since isDone() was checked first.
                String lostMsg = task.get();
                log.debug("Get: \"" + lostMsg + "\"");
                logLostMsg.debug("Get: \"" + lostMsg + "\"");
                // a non-empty result is "sourceId,localSeqNo" of a lost msg
                if (lostMsg.length() > 0) {
                  StringTokenizer tokens = new StringTokenizer(lostMsg, ",");
                  String sourceId = tokens.nextToken();
                  // For "A7,42" this gives sourceId "A7" and localSeqNo 42, which is valid because
                  // the key was built from an int.
                  int localSeqNo = Integer.parseInt(tokens.nextToken());
                  Set<Integer> set = mapping.get(sourceId);
                  if (set == null) {
                    // A TreeSet gives sorted sequence numbers per source, and repeated numbers
                    // collapse into one.
                    set = new TreeSet<Integer>();
                    mapping.put(sourceId, set);
                  }
                  set.add(localSeqNo);
                }
              } catch (InterruptedException e) {
                e.printStackTrace();
              } catch (ExecutionException e) {
                e.printStackTrace();
              }
              // The entry is dropped even if get() threw, so a failed task is never checked again.
              keysIter.remove();
            } else {
              // tasks are kept in insertion order, so later ones are not done either
              break;
            }
          }
        }
        if (mapping.size() > 0) {
          // This runs outside the lock and only when at least one message was found lost.
          CommsManager.getInstance().msgLost(Collections.unmodifiableMap(mapping));
          log.debug("<---------------- Found msg to be lost --------------------->");
        }
      }

    }, 60, 60, TimeUnit.SECONDS);
  }// end MsgTracker constructor

  // -------------------------------------------
  /**
   * Monitor if the msg has been responded to.
   * @param sourceId Source ID
   * @param localSeqNo local sequence no
   * @return true if the msg is not currently monitered
   */
  // -------------------------------------------
  public boolean addCheckerOnLostMsg(String sourceId, // Source ID
      int localSeqNo) { // Local sequence no
    StringBuffer buffer = new StringBuffer();
    buffer.append(sourceId);
    buffer.append(",");
    buffer.append(localSeqNo);
    // A key that is already pending is not scheduled twice, and the call returns false.
    if (!container.containsKey(buffer.toString())) {
      LostMsgCheckerTask task = new LostMsgCheckerTask(sourceId, localSeqNo);
      // The task result is read by the periodic check, not here.
      ScheduledFuture<String> schedTask = scheduler.schedule(task, 60L, TimeUnit.SECONDS);
      log.debug("Msg being monitered - Source: " + sourceId + ", SeqNo: " + localSeqNo);
      container.put(buffer.toString(), schedTask);
      return true;
    }
    return false;
  }// end addCheckerOnLostMsg
}
