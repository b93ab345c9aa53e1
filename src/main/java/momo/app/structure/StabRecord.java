/*
 * Tracks one member's stability from how long its sessions last, measuring time in minutes. Call
 * noteTimeJoined when a session starts. reconstruct folds the elapsed time into duration, restarts
 * the clock and refreshes activeStability. leave closes the session, blends its duration into
 * avgSession, derives stability and clears the timing fields. Both stability values are
 * reciprocals, so longer sessions give lower stability.
 */
package momo.app.structure;

public class StabRecord {
	//assume that every body has the following stability except self
	static final double INIT_STABILITY = 1.0;
	static final double INIT_AVG_SESSION = 1.0;
	private long timeJoined = 0;
	/**
	 * Minutes accumulated in the current session.
	 */
	private double duration;
	private double avgSession;
	private double stability;
	//active Stability
	private double activeStability;
	
	public StabRecord(double duration, double stability, double avgSession) {
		this.duration = duration;
		this.stability = stability;
		this.avgSession = avgSession;
		this.activeStability = stability;
	}
	
	public StabRecord(double duration) {
		this(duration, INIT_STABILITY, INIT_AVG_SESSION);
	}
		
	//MARK- Time related
	public void noteTimeJoined() {
		timeJoined = System.currentTimeMillis();
	}
	
	private void calculateDuration() {
		// Expects timeJoined to have been set by noteTimeJoined; elapsed seconds are truncated to
		// an int.
		int calculation = (int) (((System.currentTimeMillis() - timeJoined) / 1000));
		// At least one second is always counted, so each call adds at least 1/60 minute.
		calculation = calculation <= 0 ? 1 : calculation;
		// For example, 90 seconds adds 1.5 minutes.
		duration += ((double) calculation / 60.0);
	}
	
	private void calculateAvgSession() {
		//debug trace; built but not output
		StringBuffer buffer = new StringBuffer("\n@@@@@@@@@@@@@@@@@@@@@@@");
		buffer.append("\ncalculateAvgSession");
		buffer.append("\nBe4 avgSession: " + avgSession);
		buffer.append("\nduration: " + duration);
		// Exponential moving average: with avgSession 1.0 and duration 6.0, the result is 0.8 +
		// 1.2 = 2.0.
		avgSession = (0.8 * avgSession) + (0.2 * duration);
		buffer.append("\nAfter avgSession: " + avgSession);
		buffer.append("\n@@@@@@@@@@@@@@@@@@@@@@@\n");
	}
	
	private void calculateActiveStability(){
		// Uses the same blend without storing it, so avgSession is unchanged; with 1.0 and 6.0 the
		// result is 0.5.
		activeStability = 1 / ((0.8 * avgSession) + (0.2 * duration));
		//debug trace; built but not output
		StringBuffer buffer = new StringBuffer("\n@@@@@@@@@@@@@@@@@@@@@@@");
		buffer.append("\ncalculateActiveStability");
		buffer.append("\navgSession: " + avgSession);
		buffer.append("\nduration: " + duration);
		buffer.append("\nactiveStability: " + activeStability);
		buffer.append("\n@@@@@@@@@@@@@@@@@@@@@@@\n");
	}
	
	private void calculateStability() {
		stability = 1 / avgSession;
	}
	
	public void resetDurationCal() {
		calculateDuration();
		noteTimeJoined();
	}
	
	public void reconstruct() {
		resetDurationCal();
		calculateActiveStability();
	}
	
	public void leave() {
		// Order matters: the duration is finalized before averaging, and the average before
		// stability is derived.
		calculateDuration();
		calculateAvgSession();
		calculateStability();
		// Resetting lets the next session start from zero; activeStability is not refreshed here.
		timeJoined = 0;
		duration = 0.0;
	}
	
	public double getActiveStability(){
		return  activeStability;
	}
	
	public double getStability(){
		return  stability;
	}
	
	/**
	 * Comma-separated in the order duration, stability, avgSession, activeStability.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(duration);
		buffer.append(",");
		buffer.append(stability);				
		buffer.append(",");
		buffer.append(avgSession);
		buffer.append(",");
		buffer.append(activeStability);
		return buffer.toString();
	}

}
