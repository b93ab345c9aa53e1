/*
 * Message pairs an int type tag with any content object, writes itself to XML through XStream and
 * rebuilds itself from XML. Reading uses a reader that refuses every type except null, primitives,
 * Message, PresenceMessage, String, HashMap and classes in this package.
 */
package momo.app.multicast.presence;

import java.util.HashMap;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

/**
 * Message exchanged between peers.
 * 
 */
public class Message {

	public static final int TYPE_PRESENCE = 0;
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_NEW_PEER_JOIN = 2;
	public static final int TYPE_ACKNOWLEDGEMENT = 3;

	/**
	 * toString joins type and content with this marker, so type 1 with content "hi" gives
	 * "1<messageType>hi"; it throws if content is null.
	 */
	private static final String SPLITTER = "<messageType>";
	
	private int messageType;
	private Object content;

	public Message(int message_type, Object content){
		this.messageType = message_type;
		this.content = content;
		
	}

	public int getMessageType(){
		return messageType;
	}

	public Object getContent(){
		return content;
	}

	public String toString(){
		return messageType + SPLITTER + content.toString();
	}

	/**
	 * Marshall the contents.
	 * @return XML formatted string representing the message
	 */
	public String marshall(){
	    // Writing uses a default XStream with no permissions added, so content must be of a type
	    // createReader allows or unmarshall will fail on it.
	    XStream xstream = new XStream();
	    
	    return xstream.toXML(this);
	}

	/**
	 * Return the message representing the given string.
	 * 
	 * @param xml contents of the message
	 * @return a message representing the contents
	 */
	public static Message unmarshall(String xml){
		XStream xstream = createReader();
	    return (Message)xstream.fromXML(xml);
	}

	private static XStream createReader(){
		XStream xstream = new XStream();
		// Denying all types first means only the types allowed below are read back.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[]{Message.class, PresenceMessage.class, String.class, HashMap.class});
		xstream.allowTypesByWildcard(new String[]{Message.class.getPackage().getName() + ".*"});
		return xstream;
	}
}
