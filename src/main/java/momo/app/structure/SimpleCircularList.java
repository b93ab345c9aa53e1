package momo.app.structure;

import java.util.AbstractList;
import java.util.NoSuchElementException;

public class SimpleCircularList<E> extends AbstractList<E> {
	
	private int head; // pointer to the first element
	private int tail; // pointer to the next position that can store
	private int size; // number of elements
	private int capacity; // maximum number of elements
	private Object[] elements; // to store the elements
	
	// Assumption: capacity > 0
	public SimpleCircularList(int capacity){
		if(capacity<=0)
			throw new IllegalArgumentException();
		this.capacity=capacity;
		this.elements=new Object[capacity];
		this.size=0;
		this.tail=0;
		this.head=0;
	}

	@Override
	public synchronized boolean add(E e) {
		if(size!=0 && head==tail)
			head=(head+1)%capacity;
		elements[tail]=e;
		tail=(tail+1)%capacity;
		size=++size>=capacity?capacity:size;
		return true;
	}
	
	@Override
	public synchronized void clear() {
		this.elements=new Object[capacity];
		this.size=0;
		this.tail=0;
		this.head=0;
	}
	
	@Override
	public synchronized boolean contains(Object o) {
		if(indexOf(o)>=0)
			return true;
		else
			return false;
	}

	/* get the element at the given position counted from the head; an index outside 0..size-1 generates an exception.
	 * @see java.util.AbstractList#get(int) */
	@Override
	public synchronized E get(int index) {
		if(index<0 || index>=size)
			throw new ArrayIndexOutOfBoundsException();
		index=(index+head)%capacity;
		return (E) elements[index];
	}
	
	public synchronized E firstElement(){
		if(size==0)
			throw new NoSuchElementException();
		else
			return get(0);
	}
	
	public synchronized E lastElement(){
		if(size==0)
			throw new NoSuchElementException();
		else
			return get(size-1);
	}
	
	@Override
	public synchronized int indexOf(Object o) {
		if(o==null)
			throw new NullPointerException();
		int counter=0;
		int searchIndex;
		while(counter<size){
			searchIndex=(counter+head)%capacity;
			if(o.equals(this.elements[searchIndex]))
				return counter;
			counter++;
		}
		return -1;
	}

	@Override
	public synchronized boolean isEmpty() {
		return this.size==0;
	}
	

	@Override
	public synchronized boolean remove(Object o) {		
		int index=indexOf(o);
		
		if(index<0) // if element does not exist
			return false;
		else{
			remove(index);
			return true;
		}
	}	
	
	@Override
	public synchronized E remove(int index) {
		if(index<0 || index>=size)
			throw new ArrayIndexOutOfBoundsException();
		int limit=size-index;
		index=(index+head)%capacity;
		// remove object at the chosen index, and shift objects after the chosen object
		Object o=elements[index];
		
		for(int counter=0; counter<limit; counter++){ // shift up the elements by one index
			int oldPos=(index+counter)%capacity; // position to be shifted
			int newPos=(oldPos+1)%capacity; // new position to be stored
			elements[oldPos]=elements[newPos]; // shifting up
		}
		// store the shifted up information
		tail--;
		if(tail<0)
			tail=capacity-1;
		size--;
		return (E)o;
	}

	@Override
	public synchronized E set(int index, E element) {
		if(index<0 || index>=size)
			throw new ArrayIndexOutOfBoundsException();
		E e=get(index);
		index=(index+head)%capacity;
		elements[index]=element;
		return e;
	}

	@Override
	public synchronized int size() {
		return this.size;
	}

}
