package momo.app.structure;

public class Link<T, V> {

	final static int FIRST = 1, SECOND = 2;

	private Object elemT, elemV;

	/**
	 * Creates a link between objects of type T and V.
	 * 
	 * @param objT
	 *            An object of type T.
	 * @param objV
	 *            An object of type V.
	 */
	public Link(T objT, V objV) {
		elemT = objT;
		elemV = objV;
	}

	/**
	 * Checks if this link contains the given object o.
	 * 
	 * @param o
	 *            An object.
	 * @return Returns true if this link contains o; return false otherwise.
	 */
	synchronized public boolean contains(Object o) {
		if (elemT.equals(o))
			return true;
		else if (elemV.equals(o))
			return true;
		else
			return false;
	}

	/**
	 * Sets the object to be linked on the first position (type T).
	 * 
	 * @param objT
	 *            The object of type T to be linked.
	 */
	synchronized public void setFirst(T objT) {
		elemT = objT;
	}

	/**
	 * Sets the object to be linked on the second position (type V).
	 * 
	 * @param objV
	 *            The object of type V to be linked.
	 */
	synchronized public void setSecond(V objV) {
		elemV = objV;
	}

	/**
	 * Gets the object at the first position (type T).
	 * 
	 * @return Returns the T object.
	 */
	@SuppressWarnings("unchecked")
	synchronized public T getFirst() {
		return (T) get(FIRST);
	}

	/**
	 * Gets the object at the second position (type V).
	 * 
	 * @return Returns the V object.
	 */
	@SuppressWarnings("unchecked")
	synchronized public V getSecond() {
		return (V) get(SECOND);
	}

	/**
	 * Gets the object at index.
	 * 
	 * @param index
	 *            The index of the object.
	 * @return Returns the object at index. Returns null if index is invalid.
	 */
	synchronized public Object get(int index) {
		if (index == FIRST)
			return elemT;
		else if (index == SECOND)
			return elemV;
		else
			return null;
	}
}
