/*
 * Runs one outgoing TCP connection as its own thread. The constructor connects, then starts a
 * helper reader thread and this sending thread; callers hand strings to put, and run takes them
 * from the queue, converts each with IntByteConvert.dataToByteArray and writes and flushes it. The
 * two threads share the volatile interrupted flag: the reader sets it once its read returns, run
 * sets it on any send error, and stopSending or shutdownNow set it from outside. When run sees the
 * flag, it closes the stream and the socket.
 */
package momo.app.comms;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import momo.app.util.IntByteConvert;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The sending channel of a socket. It contains an output stream for sending
 * messages to peer. Queued messages are sent one at a time.
 */
public class SendChannel extends Thread {
    
    private Log log = LogFactory.getLog("MoMoAppLog");
    private Log logStructure = LogFactory.getLog("MoMoStructureLog");
    
    /**
     * This poll timeout bounds how late run notices the flag: with an empty queue, stopping can
     * take up to 30 seconds.
     */
    private static final int timeToWait = 30; // poll for 30 seconds
    
    private InetAddress ip;
    private int commPort;

    private LinkedBlockingQueue<String> queue;
    private Socket sock;
    private BufferedOutputStream out;
    
    private String hisIP;
    private int myPort;
    
    /**
     * Volatile because the reader thread and outside callers write it while the run loop reads it.
     */
    private volatile boolean interrupted;
    
    
    ////////////////////
    // Constructor(s) //
    ////////////////////
    
    public SendChannel(InetAddress ip, int commPort) throws IOException {
        this.ip = ip;
        this.commPort = commPort;
        
        // initialize queue
        this.queue = new LinkedBlockingQueue<String>();
        
        // establish connection to rcving socket
        sock = new Socket();
        // Connects with no timeout; an IOException leaves the constructor before either thread is
        // started.
        sock.connect(new InetSocketAddress(ip, commPort));
        
        // initialize output stream
        hisIP = sock.getInetAddress().getHostAddress();
        // myPort is only used to tag log lines and for getMyPort.
        myPort = sock.getLocalPort();
        out = new BufferedOutputStream(sock.getOutputStream());
        
        // start up the reading and sending threads
        startReadThread();
        // Both threads start only after sock and out are set, since both use them.
        start();
    }
    
    /////////////
    // THREAD //
    ///////////
    
    @Override
    public void run(){
        log.debug("SendChannel ("+myPort+") STARTS for "+hisIP+":"+commPort);
        logStructure.debug("SendChannel ("+myPort+") STARTS for "+hisIP+":"+commPort);
        while(!interrupted){
            try {
                // A null result only means the wait timed out; the loop then checks the flag
                // again.
                String data = queue.poll(timeToWait, TimeUnit.SECONDS);
                if(data != null){
                    directSending(data);
                }
            } catch(InterruptedException ie){
                log.error("InterruptedException" +
                        " for SendChannel ("+myPort+") of " +
                        hisIP+":"+commPort,
                        ie);
                // Interruption ends the channel; items still queued are never sent.
                stopSending();
            } catch(Exception e){
                log.error("Exception" +
                        " for SendChannel ("+myPort+") of " +
                        hisIP+":"+commPort,
                        e);
                // A failed write also ends the channel; the item being sent and any still queued
                // are dropped.
                stopSending();
            }
        }
        try {
            // Closing the buffered stream first flushes anything it still holds, then the socket
            // is closed.
            out.close();
            sock.close();
        } catch (IOException ioe){
            log.error("IOException", ioe);
        }
        log.debug("SendChannel ("+myPort+") ENDS for "+hisIP+":"+commPort);
        logStructure.debug("SendChannel ("+myPort+") ENDS for "+hisIP+":"+commPort);
    }
    
    private void directSending(String data) throws IOException {
        log.debug("Sending data ("+myPort+") to "+ip+":"+commPort+"\n"+data);
        byte[] byteData  = IntByteConvert.dataToByteArray(data);
        out.write(byteData);
        out.flush();
    }
    
    public void startReadThread(){
        Thread readThread = new Thread() {
            @Override
            public void run(){
                
                // This returns once the socket is closed or fails
                try {
                    BufferedInputStream in = 
                            new BufferedInputStream(sock.getInputStream());
                    // Blocks for one byte and returns on that byte, on end of stream (-1) or by
                    // throwing; any of these stops the channel.
                    in.read();
                } catch(IOException e){
                    // ignore
                }
                
                // Log
                log.debug("Sending Thread ("+myPort+")" + 
                        " ends by rcving side");
                logStructure.debug("Sending Thread ("+myPort+")" + 
                        " ends by rcving side");
                // Shutdown if socket is closed
                stopSending();
            }
        };
        readThread.start();
    }
    
    public void stopSending(){
        // Only raises the flag; run closes the socket after its current poll returns.
        interrupted = true;
    }
    
    public void shutdownNow(){
        stopSending();
        try {
            // Closing the socket right away makes the reader thread's blocked read throw, while
            // run still exits only after its current poll.
            sock.close();
        } catch(IOException ioe){
            log.error("IOException", ioe);
        }
    }
    
    ///////////////////
    // Utility Funcs //
    ///////////////////
    
    public int getMyPort(){
        return myPort;
    }
    
    /////////
    // PUT //
    /////////
    
    public void put(String data){
        try {
            // The queue has no capacity bound, so put returns without waiting for sending.
            queue.put(data);
            log.debug("(" + myPort + ")" + "Data: " + data + ", put in Send Buffer of commPort: " + commPort);
        } catch(InterruptedException ie){
            // Show error
            log.error("InterruptedException", ie);
        }
    }

    // Object Methods
    
    @Override
    public String toString(){
        StringBuffer buffer = new StringBuffer();
        buffer.append("SendChannel: ");
        buffer.append(ip);
        buffer.append(":");
        buffer.append(commPort);
        buffer.append(":");
        buffer.append(myPort);
        return buffer.toString();
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + commPort;
        result = prime * result + ((hisIP == null) ? 0 : hisIP.hashCode());
        // 1231 and 1237 are the hash values Boolean uses for true and false.
        result = prime * result + (interrupted ? 1231 : 1237);
        result = prime * result + ((ip == null) ? 0 : ip.hashCode());
        result = prime * result + ((log == null) ? 0 : log.hashCode());
        result = prime * result + myPort;
        result = prime * result + ((out == null) ? 0 : out.hashCode());
        result = prime * result + ((queue == null) ? 0 : queue.hashCode());
        result = prime * result + ((sock == null) ? 0 : sock.hashCode());
        return result;
    }
}
