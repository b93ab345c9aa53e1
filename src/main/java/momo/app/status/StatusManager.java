/*
 * Keeps this node's view of the peer network: the peer graph, the current root, one latency
 * measurement per remote peer and a stability map, all held by a single lazily created shared
 * instance. Joining runs through joinToNetwork, which sends JOIN on a status-port socket and reads
 * a JOIN_REPLY carrying parent, root and session id. It then reports measured latency and cost
 * back and hands the new link to CommsManager. Most mutators are synchronized on the instance and
 * delegate to PeerList or StabMap. Workload rates are smoothed with 0.8/0.2 weights and rescaled
 * to sum to 1, and a departing peer triggers workload and stability recomputation.
 */
package momo.app.status;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import momo.app.comms.CommsHistory;
import momo.app.comms.CommsManager;
import momo.app.config.AppConfig;
import momo.app.structure.Message;
import momo.app.structure.Peer;
import momo.app.structure.PeerLink;
import momo.app.structure.PeerList;
import momo.app.structure.SessionController;
import momo.app.structure.StabMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StatusManager {
	
	private Log log = LogFactory.getLog("MoMoAppLog");
	private Log logStructure = LogFactory.getLog("MoMoStructureLog");

	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static StatusManager manager;
	/**
	 * Null whenever this node is not listening; listen and stopListening switch between the two
	 * states.
	 */
	private StatusListener listener;
	
	private PeerList peerList = new PeerList();
	
	private Peer root;
	
	/**
	 * Keyed by peer id, holding at most one LatencyMeasurement per id because addLatMeasureThread
	 * never replaces an entry.
	 */
	private HashMap<String, LatencyMeasurement> latMeasureMap = new HashMap<String, LatencyMeasurement>();
	
	private StabMap stabMap;
	
	/**
	 * Order matters: root is set to self first so isRoot works, self is added to the peer list,
	 * and stabMap is created before noteTimeJoined, which dereferences it.
	 */
	private StatusManager(){
		setMeAsRoot();
		SessionController.getInstance().initSession();
		
		addPeer(AppConfig.getInstance().getMe(), "StatusManager const()");
		
		stabMap = new StabMap();
		noteTimeJoined(AppConfig.getInstance().getId());
		displayStabMap("constructor");
		// The reference is not kept; the object is built only for what its constructor does.
		new LatencyPoolThread();
	}
	
	public static StatusManager getInstance(){
		if(manager == null){
			manager = new StatusManager();
		}
		return manager;
	}
	
	public synchronized void listen(){
		if(listener==null){
			listener = new StatusListener(AppConfig.getInstance().getStatusPort());
		}
	}
	
	public synchronized void stopListening(){
		if(listener!=null){
			listener.stopListening();
			listener = null;
		}
	}
	
	/**
	 * Stops the listener, then stops every measurement before clearing the map, then drops all
	 * peers but self; the root is left unchanged.
	 */
	public synchronized void stopAllComms(){
		stopListening();
		
		Set<String> keys = latMeasureMap.keySet();
		Iterator<String> iter = keys.iterator();
		while(iter.hasNext()){
			latMeasureMap.get(iter.next()).stopMeasuring();
		}
		latMeasureMap.clear();
		
		removeAllExceptMe();
	}
	
	/**
	 * A second call for an id already present is ignored, so a peer never gets two measurements.
	 */
	public synchronized void addLatMeasureThread(Peer peer){
		if(!latMeasureMap.containsKey(peer.getId())){
			LatencyMeasurement latMeasure = new LatencyMeasurement(peer);
			latMeasureMap.put(peer.getId(), latMeasure);
		}
	}
	
	/**
	 * Returns false when no measurement exists for the id; otherwise stops it before removing the
	 * entry.
	 */
	public synchronized boolean removeLatMeasureThread(String id){
		LatencyMeasurement latMeasure = latMeasureMap.get(id);
		if(latMeasure== null){
			return false;
		}else{
			latMeasure.stopMeasuring();
			latMeasureMap.remove(id);
			return true;
		}
	}
	
	/**
	 * who is only a tag for the log line, which is written only when PeerList reports the peer as
	 * newly added.
	 */
	public synchronized boolean addPeer(Peer peer, String who){
		boolean hasAdd = peerList.add(peer);
		if(hasAdd) log.debug(who + " --> Peer added: " + peer.toString());
		return hasAdd;
	}
	
	public synchronized boolean addPeerLink(PeerLink link){
		return peerList.addPeerLink(link);
	}
	
	public synchronized boolean addPeerLink(String source_id, String dest_id, double cost, double lat){
		log.debug("addPeerLink(" + source_id + ", " + dest_id + ", " + cost + ", " + lat + ")");
		return peerList.addPeerLink(source_id, dest_id, cost, lat);
	}
	
	public synchronized boolean updatePeerWorkloadRate(String id, double workloadRate){
		return peerList.updatePeerWorkloadRate(id, workloadRate);
	}
	
	public synchronized boolean updatePeerStability(String id, double stability){
		return peerList.updatePeerStability(id, stability);
	}
	
	public synchronized boolean updatePeer(String id, double workload, double stability){
		return peerList.updatePeer(id,workload,stability);
	}
	
	public synchronized boolean updatePeerAddressToUse(String id, InetAddress addressToUse){
		return peerList.updatePeerAddressToUse(id, addressToUse);
	}
	
	public synchronized boolean updatePeerLinkCost(String source_id, String dest_id, double cost){
		return peerList.updatePeerLinkCost(source_id, dest_id, cost);
	}
	
	public synchronized boolean updatePeerLinkLatency(String source_id, String dest_id, double latency){
		return peerList.updatePeerLinkLatency(source_id, dest_id, latency);
	}
	
	public synchronized boolean updatePeerLink(String source_id, String dest_id, double cost, double latency){
		return peerList.updatePeerLink(source_id, dest_id, cost, latency);
	}
	
	public synchronized boolean removePeer(String id){
		boolean hasRem = peerList.removePeer(id);
		if(hasRem) log.debug("Peer removed: " + id);
		return hasRem;
	}
	
	public synchronized boolean removePeerLink(String source_id, String dest_id){
		return peerList.removePeerLink(source_id, dest_id);
	}
	
	/**
	 * The peer is removed first so the rescale and calWorkload see only remaining peers. The stab
	 * map then records the leave and is reconstructed for those peers, and their Peer objects
	 * receive the active stability. The comms history entry is cleared last.
	 */
	public synchronized void removeAssociationOnPeer(String id){
		removePeer(id);
		removeLatMeasureThread(id);
		rescaleWorkloadRate();
		calWorkload("removeAssociationOnPeer");
		
		timeLeave(id);
		timeReconstructExistingPeers();
		synchExistingPeerWithActiveStab();
		displayStabMap("removeAssociationOnPeer");
		
		CommsHistory.getInstance().removeState(id);
	}
	
	public synchronized Set<Peer> getPeers(){
		return peerList.getPeers();
	}
	
	public synchronized Set<PeerLink> getPeerLinks(){
		return peerList.getPeerLinks();
	}
	
	/**
	 * Returns the field itself, so changes made through it do not take this object's lock.
	 */
	public synchronized PeerList getPeerList(){
		return peerList;
	}
	
	public synchronized boolean isPeerExist(String id){
		return peerList.isPeerExist(id);
	}
	
	public synchronized void setMeAsRoot(){
		setRoot(AppConfig.getInstance().getMe());
	}
	
	/**
	 * Replaces the root and logs whether the new root's id equals this node's own id.
	 */
	public synchronized void setRoot(Peer newRoot){
		root = newRoot;
		if(AppConfig.getInstance().getId().equals(root.getId())){
			log.debug("I AM THE ROOT: " + root.getId());
			logStructure.debug("I AM THE ROOT: " + root.getId());
		}else{
			log.debug("Root is: " + root.getId());
			logStructure.debug("Root is: " + root.getId());
		}
	}
	
	public synchronized Peer getRoot(){
		return root;
	}
	
	/**
	 * Compares by id, not by reference; root is never null after construction because the
	 * constructor sets it.
	 */
	public synchronized boolean isRoot(){
		if(AppConfig.getInstance().getId().equals(root.getId()))
			return true;
		else
			return false;
	}
	
	public synchronized boolean isRoot(String id){
		if(id.equals(root.getId()))
			return true;
		else
			return false;
	}
	
	public void joinRequest(InetAddress ip, int statusPort) throws IOException{
		log.debug("Join Request to " + ip.getHostAddress() + ":" + statusPort);
		joinToNetwork(ip, statusPort);
	}
	
	/**
	 * Makes up to three attempts, each on a fresh socket with a 30 s connect timeout. Only a
	 * RESET_STATE_IN_PROGRESS reply leads to another try, after a 5 s sleep. A connect failure or
	 * an unknown reply throws out of the loop at once, with the socket closed by finally. Three
	 * RESET replies in a row cost about 15 s of sleep and end in "Failure to join".
	 */
	private void joinToNetwork(InetAddress ip, int statusPort) throws IOException{
		
		BufferedReader in;
		PrintWriter out;
		Socket sock;
		
		boolean isSuccess = false;
		for(int count = 0; count < 3; count++){
			
			log.debug("JoinToNetwork");
			sock = new Socket();
			try {
				sock.connect(new InetSocketAddress(ip, statusPort), 30000);
			
				in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
				out = new PrintWriter(sock.getOutputStream(), true);
						
				// Taken after connect, so the latency covers sending JOIN through parsing
				// JOIN_REPLY, session setup included.
				long start = System.currentTimeMillis();
			
				// When this node is the only one it knows, its own workload rate is zeroed before
				// it joins another network.
				if(isOnlyOneInNetwork()){
					AppConfig.getInstance().setWorkloadRate(0);
				}
				// Re-run on every attempt, so the session and join time reflect the attempt that
				// succeeds.
				SessionController.getInstance().initSession();
				noteTimeJoined(AppConfig.getInstance().getId());
			
				Message msg = new Message("NO_FORWARD", 
						AppConfig.getInstance().getId(), "JOIN", AppConfig.getInstance().getMe().toString());
			
				out.println(msg.toString());
				out.flush();
			
				String data = in.readLine();
			
				Message rcvMsg = Message.createMessage(data);
			
				if(rcvMsg.getMsgType().equals("RESET_STATE_IN_PROGRESS")){
					try{ 
						Thread.sleep(5000); 
					}catch(Exception e){ 
						log.error("Exception",e);
					}
				}else if(rcvMsg.getMsgType().equals("JOIN_REPLY")){
					log.debug("JOIN_REPLY");
					log.debug(rcvMsg.toString());
				
					// Payload is parent|root|sessionId; a missing token makes StringTokenizer
					// throw NoSuchElementException rather than IOException.
					StringTokenizer tokens = new StringTokenizer(rcvMsg.getMsg(),"|");
				
					Peer parent = Peer.createPeer(tokens.nextToken());
					// The parent is reached at the address this node connected to, not any address
					// inside its description.
					parent.setAddressToUse(ip);
				
					Peer newRoot = Peer.createPeer(tokens.nextToken());
					setRoot(newRoot);
								
					int sessionId = Integer.parseInt(tokens.nextToken());
					SessionController.getInstance().setSessionId(sessionId);
				
					long end = System.currentTimeMillis();
				
					double lat = LatencyMeasurement.calculateMeasuredLatency(start, end);	//calculate latency
								
					double costFromParentToMe = parent.getUserCost(AppConfig.getInstance().getId());	//get cost
					double costFrmMeToParent = AppConfig.getInstance().getUserCost(parent.getId());
					// The link cost is the sum of both directions, e.g. 2.0 from parent to me plus
					// 3.0 from me to parent gives 5.0.
					double cost = costFromParentToMe + costFrmMeToParent;
				
					// Payload is latency and cost joined by a comma, e.g. 12.5 and 5.0 give
					// "12.5,5.0".
					out.println(
							new Message("NO_FORWARD", 
									AppConfig.getInstance().getId(), "MISC", 
									lat + "," + cost)
							.toString()
					);
					out.flush();
				
					// Link id is parentId:myId and runs from parent to this node.
					PeerLink link = new PeerLink(parent.getId() + ":" + AppConfig.getInstance().getMe().getId(),
							parent, AppConfig.getInstance().getMe(), cost, lat);
				
					CommsManager.getInstance().linkup(parent, link);
								
					isSuccess = true;
				}else{
					throw new IOException("Unknown reply");
				}
			
				out.close();
				in.close();
			} finally {
				sock.close(); // also when the reply fails
			}
			
			if(isSuccess)
				break;
		}
		
		// Reached only when none of the three attempts got a JOIN_REPLY.
		if(!isSuccess)
			throw new IOException("Failure to join");
		
		return;	
	}
	
	/**
	 * One request, one reply line; its payload is passed to StabMap.update and the result is
	 * logged.
	 */
	public void getStabMapInfo(InetAddress ip, int statusPortToConnect) throws IOException{
		Socket sock = new Socket();
		try {
			sock.connect(new InetSocketAddress(ip, statusPortToConnect),30000);
			BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
			PrintWriter out = new PrintWriter(sock.getOutputStream(), true);
		
			out.println(new Message("NO_FORWARD", 
					AppConfig.getInstance().getId(), "STAB_MAP_REQUEST", ""
					).toString()
			);
			out.flush();
		
			String data = in.readLine();
			Message msg = Message.createMessage(data);
			updateStabMap(msg.getMsg());
			displayStabMap("getStabMapInfo");
		
			out.close();
			in.close();
		} finally {
			sock.close();
		}
	}
	
	/**
	 * The reply payload is pipe-separated peer descriptions; each is offered to addPeer, and ones
	 * PeerList rejects are skipped silently.
	 */
	public void getPeerInfo(InetAddress ip, int statusPortToConnect) throws IOException{	
		log.debug("getPeerInfo");
		
		Socket sock = new Socket();
		try {
			sock.connect(new InetSocketAddress(ip, statusPortToConnect),30000);
			BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
			PrintWriter out = new PrintWriter(sock.getOutputStream(), true);
		
			out.println(
					new Message("NO_FORWARD", 
							AppConfig.getInstance().getId(), "GET_PEERS", "")
					.toString()
			);
			out.flush();
		
			String data = in.readLine();
			Message msg = Message.createMessage(data);
			StringTokenizer tokens = new StringTokenizer(msg.getMsg(),"|");
			while(tokens.hasMoreTokens()){
				Peer peer = Peer.createPeer(tokens.nextToken());
				addPeer(peer, "getPeerInfo");
			}
		
			out.close();
			in.close();
		} finally {
			sock.close();
		}
	}
	
	/**
	 * Skips self by reference identity rather than id; because addLatMeasureThread ignores known
	 * ids, repeated calls only add measurements for new peers.
	 */
	public void measureLatency(){
		log.debug("measure Latency");
		Set<Peer> set = peerList.getPeers();
		Iterator<Peer> iter = set.iterator();
		Peer p;
		while(iter.hasNext()){
			p = iter.next();
			if(p != AppConfig.getInstance().getMe()){
				addLatMeasureThread(p);	
			}
		}
	}
	
	/**
	 * A read-only view over the live map values, so later additions and removals show through it.
	 */
	public synchronized Collection<LatencyMeasurement> getLatMeasureMap(){
		return Collections.unmodifiableCollection(latMeasureMap.values());
	}
	
	/**
	 * Own id goes into the routed list first; each other peer not already in that list gets its
	 * own SendStatusMsgThread. With peers A, B, C, self A and B already routed, only C is sent the
	 * message.
	 */
	public synchronized void broadcast(Message msg){
		msg.addToRoutedList(AppConfig.getInstance().getId());
		Iterator<Peer> iter = getPeers().iterator();
		Peer peer;
		
		while(iter.hasNext()){
			peer = iter.next();
			if(!peer.getId().equals(AppConfig.getInstance().getId()) && !msg.containsRoutedRecipient(peer.getId())){
				new SendStatusMsgThread(peer, msg.toString());
			}
		}
	}
	
	/**
	 * Ids are gathered first and removed in a second pass so the peer set is not changed while it
	 * is being iterated.
	 */
	public synchronized void removeAllExceptMe(){
		Vector<String> vecID = new Vector<String>();
		Iterator<Peer> iter = getPeers().iterator();
		String id;
		while(iter.hasNext()){
			id = iter.next().getId();
			if(!id.equals(AppConfig.getInstance().getId())){
				vecID.add(id);
			}
		}
		
		Iterator<String> iterID = vecID.iterator();
		while(iterID.hasNext()){
			removePeer(iterID.next());
		}
	}
	
	/**
	 * PeerList decides which peers are unreachable from self; rates are rescaled only when it
	 * reports success.
	 */
	public synchronized void removeUnconnectedPeers(){
		log.debug("remove Unconnected Peers from graph");
		boolean success = peerList.leftConnectedGraph(AppConfig.getInstance().getMe());
		if(success){
			rescaleWorkloadRate();
		}
	}
	
	/**
	 * True when the peer list holds exactly one entry, normally this node itself.
	 */
	public synchronized boolean isOnlyOneInNetwork(){
		if(getPeers().size() == 1)	return true;
		else						return false;
	}
	
	/**
	 * based on 0.8 * past workload + 0.2 * cur workload
	 */
	public synchronized void calWorkload(String who){
		StringBuffer buffer = new StringBuffer("\n" + who + " --> CAL");
		if(!isOnlyOneInNetwork()){
			// Sum of the raw workload counters across all peers, including self.
			int total = getTotalWorkload();
			
			Peer currPeer;
			Iterator<Peer> iterPeer = getPeers().iterator();
			double pastWorkloadRate, curWorkloadRate;
			int workload;
			while(iterPeer.hasNext()){	
				currPeer = iterPeer.next();
				pastWorkloadRate = currPeer.getWorkloadRate();
				workload = currPeer.getWorkload();
				
				// Each peer's share of the total, guarded against division by zero. With counts 3
				// and 1 the shares are 0.75 and 0.25; a past rate of 0.5 and share 0.75 give
				// 0.8*0.5 + 0.2*0.75 = 0.55.
				curWorkloadRate = total == 0 ? 0 : (double)workload / (double)total;
				
				currPeer.setWorkloadRate(calWorkloadRate(pastWorkloadRate, curWorkloadRate));
				// Counter is reset so the next call measures only workload counted after this one.
				currPeer.setWorkload(0);
				
				//debug display
				buffer.append("\nPeer: " + currPeer.getId() + "\nworkload: " + workload + 
						"\npast: " + pastWorkloadRate + "\ncur: " + curWorkloadRate +
						"\nnew: " + currPeer.getWorkloadRate());
			}
		}else{
			// Alone, only the configuration's own rate is set, not the Peer objects.
			AppConfig.getInstance().setWorkloadRate(1.0);
			
			buffer.append("\nOnlyOne, workloadRate: 1");
		}

		buffer.append("\n============================\n");
		log.debug(buffer.toString());
	}
	
	/**
	 * normalizes the workload rates so they sum to 1;
	 * if they are all 0, the root gets 1 and the rest 0
	 */
	public synchronized void rescaleWorkloadRate(){
		// With rates 0.55 and 0.65 the total is 1.2 and they become about 0.458 and 0.542.
		StringBuffer buffer = new StringBuffer();
		if(!isOnlyOneInNetwork()){
			double total = getTotalWorkloadRate();
			Peer currPeer;
			Iterator<Peer> iterPeer = getPeers().iterator();
			double pastWorkloadRate;
			// Exact zero check keeps the division below from dividing by zero.
			if(total == 0){
				buffer.append("\nTotal is 0. Setting root as 1, rest is 0");
				while(iterPeer.hasNext()){
					currPeer = iterPeer.next();
					if(isRoot(currPeer.getId())){
						currPeer.setWorkloadRate(1.0);
					}else{
						currPeer.setWorkloadRate(0.0);
					}
					buffer.append("\nRescale--> Peer: " + currPeer.getId() + "\nnew: " + currPeer.getWorkloadRate());
				}
			}else{
				while(iterPeer.hasNext()){
					currPeer = iterPeer.next();
					pastWorkloadRate = currPeer.getWorkloadRate();
					currPeer.setWorkloadRate(pastWorkloadRate / total);
								
					buffer.append("\nRescale--> Peer: " + currPeer.getId() + "\npast: " + pastWorkloadRate + 
							"\nnew: " + currPeer.getWorkloadRate());
					
				}
			}
		}else{
			AppConfig.getInstance().setWorkloadRate(1.0);
			
			buffer.append("\nRescale --> OnlyOne, workloadRate: 1");
		}
		buffer.append("\n============================\n");
		log.debug(buffer.toString());
	}
	
	/**
	 * The weights sum to 1, so the result lies between the past and current rates.
	 */
	private synchronized double calWorkloadRate(double pastRate, double curRate){
		return pastRate * 0.8 + curRate * 0.2;
	}

	private synchronized int getTotalWorkload(){
		int total = 0;
		Iterator<Peer> iterPeer = getPeers().iterator();
		while(iterPeer.hasNext()){
			total += iterPeer.next().getWorkload();
		}
		
		return total;
	}
	
	private synchronized double getTotalWorkloadRate(){
		double total = 0.0;
		Iterator<Peer> iterPeer = getPeers().iterator();
		while(iterPeer.hasNext()){
			total += iterPeer.next().getWorkloadRate();
		}
		
		return total;
	}
	
	/**
	 * Delegates to PeerList, whose result says whether the id was found.
	 */
	public synchronized boolean incrementWorkload(String id){
		return peerList.incrementPeerWorkload(id);
	}
		
	public synchronized void noteTimeJoined(String id){
		stabMap.noteTimeJoined(id);
	}
	
	public synchronized void timeLeave(String id){
		stabMap.leave(id);
	}
	
	public synchronized void resetDurationCal(String id){
		stabMap.resetDurationCal(id);
	}
	
	/**
	 * Resets the duration calculation for every listed peer, self included.
	 */
	public synchronized void timeResetExistingPeers(){
		Iterator<Peer> iterPeer = peerList.getPeers().iterator();
		while(iterPeer.hasNext()){
			stabMap.resetDurationCal(iterPeer.next().getId());
		}	
	}
	
	/**
	 * Asks the stab map to reconstruct each listed peer's entry.
	 */
	public synchronized void timeReconstructExistingPeers(){
		Iterator<Peer> iterPeer = peerList.getPeers().iterator();
		while(iterPeer.hasNext()){
			stabMap.reconstuct(iterPeer.next().getId());
		}
	}
	
	public synchronized String getStabMap(){
		return stabMap.toString();
	}
	
	public synchronized void updateStabMap(String contents){
		stabMap.update(contents);
	}
	
	/**
	 * Copies each peer's active stability from the stab map onto its Peer object.
	 */
	public synchronized void synchExistingPeerWithActiveStab(){
		Iterator<Peer> iterPeer = peerList.getPeers().iterator();
		while(iterPeer.hasNext()){
			Peer p = iterPeer.next();
			p.setStability(stabMap.getActiveStability(p.getId()));
		}
	}
	
	/**
	 * Only builds a debug log entry from StabMap.testDisplayString; state is not changed.
	 */
	public synchronized void displayStabMap(String who){
		StringBuffer buffer = new StringBuffer("\n----------------------------");
		buffer.append("\nStabMap--> " + who + "\n");
		buffer.append(stabMap.testDisplayString());
		buffer.append("----------------------------\n");
		log.debug(buffer.toString());
	}
	
	/**
	 * Not synchronized itself; getPeers is, and each peer's toString goes on its own log line.
	 */
	public void displayPeer(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("displayPeer method");
		Set<Peer> set = getPeers();
		Iterator<Peer> iter = set.iterator();
		while(iter.hasNext()){
			buffer.append("\n" + iter.next().toString());
		}
		log.debug(buffer.toString());
	}
	
	/**
	 * Same as displayPeer, but lists each link from getPeerLinks.
	 */
	public void displayPeerLink(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("displayPeerLink method");
		Set<PeerLink> set = getPeerLinks();
		Iterator<PeerLink> iter = set.iterator();
		while(iter.hasNext()){
			buffer.append("\n" + iter.next().toString());
		}
		log.debug(buffer.toString());
	}
}
