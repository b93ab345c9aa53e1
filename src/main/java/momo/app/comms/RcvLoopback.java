package momo.app.comms;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import momo.app.structure.Message;

/**
 * This class listens to the messages that are sent over loopback.
 * 
 * Received data is handed over to the CommsManager in this
 * separate thread rather than in the thread of the caller.
 */
public class RcvLoopback extends Thread {

    // Constants
    
    // Poll for how long
    static final int timeToWait = 30;
    
    // Fields
    
    private boolean interrupted;
    
    // Data Buffer
    private LinkedBlockingQueue<String> queue;
    
    // Constructor
    
    public RcvLoopback(){
        queue = new LinkedBlockingQueue<String>();
        // The queue is assigned before start() because run() polls it as soon as the thread
        // begins.
        start();
    }
    
    // Data Transfer 
    
    public void run(){
        while(!interrupted){
            try {
                // The timed poll lets the loop check the flag at least every 30 seconds instead of
                // blocking forever on an empty queue.
                String data = queue.poll(timeToWait, TimeUnit.SECONDS);
                if(data != null){
                    rcvMsg(data);
                }
            } catch(InterruptedException ie){
                // Show error and stop
                ie.printStackTrace();
                // Only an interrupt ends the loop. Any other exception is printed and the loop
                // goes on, so one bad message does not stop delivery.
                interrupted = true;
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * This runs on this thread, so CommsManager gets messages in the order they were put.
     */
    private void rcvMsg(String data){
        Message msg = Message.createMessage(data);
        CommsManager.getInstance().rcvMsg(msg);
    }
    
    /////////
    // PUT //
    /////////
    
    public void put(String data){
        try {
            queue.put(data);
        } catch(InterruptedException ie){
            // Show error
            ie.printStackTrace();
        }
    }

    
}
