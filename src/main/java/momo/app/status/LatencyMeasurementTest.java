/*
 * Checks that a LatencyMeasurement of a peer that accepts connections but never answers ends at
 * -1. A second measurement, of a port with no listener, fails while the first is still waiting.
 */
package momo.app.status;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

import momo.app.config.AppConfig;
import momo.app.structure.Peer;

public class LatencyMeasurementTest extends TestCase {

	/**
	 * A peer that takes the connection but never replies is measured as
	 * down (-1) after the time-out, though the measurement of another peer
	 * fails first.
	 */
	public void testSilentPeerIsDown() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		AppConfig.getInstance().setMe(new Peer("me", Arrays.asList(loopback), 17951, 17950, 1, 1, 0));
		// The silent socket's backlog takes the connection, but nothing ever reads or replies.
		ServerSocket silent = new ServerSocket(0, 1, loopback);
		// Closing at once leaves a port that refuses connections.
		ServerSocket closed = new ServerSocket(0, 1, loopback);
		closed.close();

		final LatencyMeasurement measurement = new LatencyMeasurement(peer("silent", loopback, silent.getLocalPort()));
		// getMeasuredLatency blocks, so it runs on its own thread while the test starts the second
		// measurement.
		FutureTask<Double> latency = new FutureTask<Double>(new Callable<Double>() {
			public Double call() {
				return measurement.getMeasuredLatency();
			}
		});
		new Thread(latency).start();
		// The 500 ms pause lets the silent measurement start before the other one fails.
		Thread.sleep(500);
		LatencyMeasurement other = new LatencyMeasurement(peer("gone", loopback, closed.getLocalPort()));

		// The 60 s bound keeps the test from hanging, and the delta of 0 demands exactly -1.
		assertEquals(-1.0, latency.get(60, TimeUnit.SECONDS), 0);
		measurement.stopMeasuring();
		other.stopMeasuring();
		silent.close();
	}

	/**
	 * Builds a peer on the given loopback address, using the status port for both port arguments.
	 */
	private Peer peer(String id, InetAddress address, int statusPort) {
		return new Peer(id, Arrays.asList(address), address, statusPort, statusPort, 1, 1, 0);
	}
}
