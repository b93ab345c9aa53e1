package momo.app.multicast;

/**
 * A multicast message as handed to the application: its id, the id of the
 * peer that sent it and its contents.
 */
public class Msg {
	private String id;
	private String source;
	private String contents;

	public Msg(String id, String source, String contents) {
		this.id = id;
		this.source = source;
		this.contents = contents;
	}

	public String getId() {
		return id;
	}

	public String getSource() {
		return source;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}
}
