package momo.app.status;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import momo.app.config.AppConfig;
import momo.app.structure.Message;
import momo.app.structure.Peer;
import momo.app.util.ConnectionTest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Thread started by its own constructor. It measures the round trip to one peer every 150 s and
 * keeps an exponentially smoothed value, where -1 marks a failed last attempt.
 */
public class LatencyMeasurement extends Thread {

	private Log log = LogFactory.getLog("MoMoAppLog");
	private final int TIME_OUT = 30000;  // in ms
	private final int LATENCY_MEASURE_DELAY = 150000;  // in ms
	
	private Peer measuredPeer;
	private Object lock; // of this measurement alone
	private boolean hasAcquiredBefore;
	private double measuredLatency;
	private volatile boolean interrupted;
	/* Exponential Smoothing parameter
	 * Smaller value gives more consideration to past measured latency
	 * Bigger value gives more consideration to current measured latency
	 */
	double expSmoothingParam = 0.2;
	
	public LatencyMeasurement(Peer peer) { 
		measuredPeer = peer;
		lock = new Object();
		hasAcquiredBefore = false;
		interrupted = false;
		start();
	}
	
	public void stopMeasuring() {
		interrupted = true;
		// The interrupt ends the sleep between measurements, and notifyAll releases callers
		// blocked in getMeasuredLatency.
		interrupt(); // ends the sleep between measurements
		synchronized(lock) {
			lock.notifyAll();
		}	
	}
	
	public void run() {
		log.debug("Latency Measurement on process");
		while(!interrupted) {
			try {
				double currLatency = acquireLatency();
				synchronized(lock) {
					// After a failure the stored value is -1, so the next success replaces it
					// instead of being blended with -1.
					if(!hasAcquiredBefore || measuredLatency < 0) { // first time acquire latency, or after a failure
						measuredLatency = currLatency;
						hasAcquiredBefore = true;
					}
					else { // calculate from exponential smoothing
						// Example: previous 100 ms, current 200 ms, param 0.2 gives 0.8*100 +
						// 0.2*200 = 120 ms.
						measuredLatency = ((1 - expSmoothingParam) * measuredLatency) + (expSmoothingParam * currLatency);
					} 
					lock.notifyAll();
				}
			}
			// connection failed
			catch (IOException ie) {
				log.error("IOException", ie);
				synchronized(lock) {
					if(!hasAcquiredBefore) { // first time acquire latency
						// Set even on failure so first-time readers are released and see -1
						// instead of waiting for a success.
						hasAcquiredBefore = true;
					}
					// Readers treat a negative value as a lost link, and LatencyPoolThread then
					// drops the peer.
					measuredLatency = -1;
					lock.notifyAll();
				}
			}
			try {
				Thread.sleep(LATENCY_MEASURE_DELAY); // not urgent to acquire latency
			}
			catch(InterruptedException ie) {
				interrupted = true;
			}
		}
	}
	
	private double acquireLatency() throws IOException {
		InetAddress address = measuredPeer.getAddressToUse();
		if(address == null) {
			ConnectionTest testConnection = new ConnectionTest(measuredPeer);
			// check peer public address
			address = testConnection.testConnection();
			measuredPeer.setAddressToUse(address); // change address to private or public IP address 
		}
		// The connection test may still leave no usable address, which counts as a failed
		// measurement.
		if(measuredPeer.getAddressToUse() == null) {
			throw new IOException();
		}
		Socket sock = new Socket();
		try {
			sock.connect(
					new InetSocketAddress(measuredPeer.getAddressToUse(), 
							measuredPeer.getStatusPort()), TIME_OUT);
			sock.setSoTimeout(TIME_OUT); // a peer that never replies fails the measurement
			BufferedReader in = new BufferedReader(
	                new InputStreamReader(sock.getInputStream()));
			PrintWriter out = new PrintWriter(sock.getOutputStream(), true);
			// The time spans sending the request until the first reply character arrives, so it is
			// a round trip in ms.
			long start = System.currentTimeMillis();
			out.println(new Message("NO_FORWARD", AppConfig.getInstance().getId(),
							"LATENCY_MEASURE", "").toString());
			out.flush();
			in.read();
			long end = System.currentTimeMillis();
			in.close();
			out.close();
			return calculateMeasuredLatency(start, end);
		} finally {
			sock.close();
		}
	}
	
	public static double calculateMeasuredLatency(long start, long end) {
		// normally be set in ms
		return end - start;
	}
	
	public double getMeasuredLatency() {
		try {
			synchronized(lock) {
				// Blocks only until the first result or a stop. A stop before any result returns
				// the field's initial 0.
				while(!hasAcquiredBefore && !interrupted) { // first time forced to wait for this measurement
					lock.wait();
				}
			}
		}
		catch(InterruptedException ie) {
			log.error("InterruptedException", ie);
		}
		return measuredLatency;
	}
	
	public Peer getMeasuredPeer() {
		return measuredPeer;
	}
}
