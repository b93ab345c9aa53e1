package momo.app.config;

import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One shared instance reads config/app.ini, resolved against the process working directory. The
 * port getters fall back to fixed defaults on any failure.
 */
public class ResourceConfig {	

	/**
	 * Default Communication Port
	 */
	private static final int DEFAULT_COMM_PORT = 1791;
	/**
	 * Default Status Port
	 */
	private static final int DEFAULT_STATUS_PORT = 1792;
	
	/**
	 * Comm Port Name in config file
	 */
	public static final String COMM_PORT = "commPort";
	/**
	 * Status Port Name in config file
	 */
	public static final String STATUS_PORT = "statusPort";
	
	private PropertyResourceBundle resource;
	private static ResourceConfig config = null;
	private final String filename = "app.ini";

	/**
	 * Method to get an instance for ResourceConfig
	 * @throws IOException
	 */
	public static ResourceConfig getInstance() throws IOException {
		if (config == null){
			config = new ResourceConfig();
		}
		return config;
	}

	/**
	 * Private Constructor 
	 * @throws IOException
	 */
	private ResourceConfig() throws IOException {
		// If the file is missing or unreadable, this throws IOException out of getInstance. config
		// stays null, so the next getInstance call tries to load the file again.
		FileReader reader = new FileReader("config/" + filename);
		try {
			resource = new PropertyResourceBundle(reader);
		} finally {
			// Closed in finally so the reader is released even when parsing the bundle throws.
			reader.close();
		}
	}

	/**
	 * To get a property value from the config file
	 * @param key - Name of property
	 */
	public String getProperty(String key){
		// ResourceBundle.getString throws MissingResourceException when the key is absent; it does
		// not return null.
		return resource.getString(key);
	}
	
	/**
	 * Get the communication port
	 */
	public static int getCommPort(){
		try {
			// A missing file, a missing key or a non-numeric value all end here, and the caller
			// gets 1791. The port range is not checked.
			return Integer.parseInt(getInstance().getProperty(COMM_PORT));
		} catch (Exception e) {
			Log log = LogFactory.getLog("MoMoAppLog");
			log.error("Exception",e);
			return DEFAULT_COMM_PORT;
		}
	}
	
	/**
	 * Get the status port
	 */
	public static int getStatusPort(){
		try {
			// Same fallback as getCommPort, returning 1792.
			return Integer.parseInt(getInstance().getProperty(STATUS_PORT));
		} catch (Exception e) {
			Log log = LogFactory.getLog("MoMoAppLog");
			log.error("Exception",e);
			return DEFAULT_STATUS_PORT;
		}
	}
	
	/**
	 * Get a list of the peer's IP address
	 */
	public static List<InetAddress> getIPAddress() {

		// Collects every non-loopback IPv4 address on every interface, in enumeration order.
		Vector<InetAddress> addresses = new Vector<InetAddress>();		
		try {
			//get all network interfaces
			Enumeration<NetworkInterface> enNI= NetworkInterface.getNetworkInterfaces();
			while (enNI.hasMoreElements()){
				NetworkInterface ni = enNI.nextElement();
				Enumeration<InetAddress> enIA = ni.getInetAddresses();
				while (enIA.hasMoreElements()) {
						InetAddress add = enIA.nextElement();
						if (!add.isLoopbackAddress()) {
							String address = add.getHostAddress();
							//skip IPv6 addresses
							if (address.indexOf(":") < 0) {
								addresses.add(InetAddress.getByName(address));
							}
						}
				}
			}	
		} catch (Exception e) {
			Log log = LogFactory.getLog("MoMoAppLog");
			log.error("Exception",e);
		}		
		//fall back to loopback if no address was found
		if (addresses.isEmpty()) {
			try {
			addresses.add(InetAddress.getByName("127.0.0.1"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Callers get a read-only view; add or remove throws UnsupportedOperationException.
		return Collections.unmodifiableList(addresses);
	}
}
