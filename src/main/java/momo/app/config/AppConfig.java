/*
 * Holds the local peer's description as one process-wide instance and forwards reads and updates
 * of ports, cost, per-source user cost, id and workload to that Peer. A Peer must be set through a
 * setMe overload before any other accessor is used. Until then, each accessor logs at debug level
 * and throws NullPointerException.
 */
package momo.app.config;

import java.net.InetAddress;
import java.util.List;

import momo.app.structure.Peer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AppConfig {
	private Log log = LogFactory.getLog("MoMoAppLog");
	private static AppConfig config = null;
	
	private Peer me;
	
	private AppConfig(){
		// should not be instantiated
	}
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards. The private
	 * constructor leaves this as the only way to obtain it.
	 */
	public static AppConfig getInstance(){
		if (config == null){
			config = new AppConfig();
		}
		
		return config;
	}

	/**
	 * Rejects null, so a peer that has been set cannot be cleared; the earlier value is kept when
	 * the exception is thrown.
	 */
	public void setMe(Peer me){
		if (me != null){
			this.me = me;
		}
		else{
			log.debug("Me is null in setMe(Peer)");
			throw new NullPointerException("Peer me is null");
		}
	}
	
	/**
	 * Unlike setMe(Peer), this overload has no null check and replaces any earlier peer with one
	 * built from the given addresses, ports and rates.
	 */
	public void setMe(List<InetAddress> listIP,	int commPort, int statusPort, double workloadRate, double stability, double cost){
		this.me = new Peer(listIP, commPort, statusPort, workloadRate, stability, cost);
	}
	
	public Peer getMe(){
		if (me != null){
			return me;
		}
		else{
			log.debug("Me is null in getMe()");
			throw new NullPointerException("Peer me is null");
		}
	}
	
	public int getStatusPort(){
		if (me != null){
			return me.getStatusPort();
		}
		else{
			log.debug("Me is null in getStatusPort()");
			throw new NullPointerException("Peer me is null");
		}
	}
	
	public int getCommPort(){
		if (me != null){
			return me.getCommPort();
		}
		else{
			log.debug("Me is null in getCommPort()");
			throw new NullPointerException("Peer me is null");
		}
	}

	public double getCost(){
		if (me != null){
			return me.getCost();
		}
		else{
			log.debug("Me is null in getCost()");
			throw new NullPointerException("Peer me is null");
		}
	}


	/**
	 * The cost is stored in the Peer per source string, so later getUserCost calls with the same
	 * source read it back.
	 */
	public void setUserCost(String source,double cost){
		if (me != null){
			me.setUserCost(source, cost);
		}
		else{
			log.debug("Me is null in setUserCost(String, double)");
			throw new NullPointerException("Peer me is null");
		}

	}

	public double getUserCost(String source){
		if (me != null){
			return me.getUserCost(source);
		}
		else{
			log.debug("Me is null in getUserCost(String)");
			throw new NullPointerException("Peer me is null");
		}
	}
	
	public String getId(){
		if (me != null){
			return me.getId();
		}
		else{
			log.debug("Me is null in getId()");
			throw new NullPointerException("Peer me is null");
		}
	}
	
	public void setWorkloadRate(double workloadRate){
		if (me != null){
			me.setWorkloadRate(workloadRate);
		}
		else{
			log.debug("Me is null in setWorkloadRate(double)");
			throw new NullPointerException("Peer me is null");
		}
	}

	public void setWorkload(int workload){
		if (me != null){
			me.setWorkload(workload);
		}
		else{
			log.debug("Me is null in setWorkloadRate(int)");
			throw new NullPointerException("Peer me is null");
		}
		
	}
}
