/*
 * Wraps ObjectArray as a first-in-first-out queue and a round-robin cycle. add appends,
 * removeFirst and peek read index 0, and next walks a head cursor around the elements.
 */
package unnamed;

public final class ObjectQueue {

	ObjectArray items = new ObjectArray();

	private int head;

	public ObjectQueue(final int capacity) {
		this.items = null;
		this.items = new ObjectArray(capacity);
	}

	public ObjectQueue() {
		this(10);
	}

	public ObjectQueue(final Object[] array) {
		for (int i = 0; i < array.length; ++i) {
			this.items.append(array[i]);
		}
	}

	public final void add(final Object o) {
		this.items.append(o);
	}

	/**
	 * Shifts the remaining elements down one and clears the freed last slot. [a,b,c] returns a and
	 * leaves [b,c]. An empty queue returns null.
	 */
	public final Object removeFirst() {
		if (this.items == null) {
			return null;
		}
		Object o = null;
		if (this.items.size > 0) {
			o = this.items.elements[0];
			final int size;
			if ((size = this.items.size - 1) > 0) {
				System.arraycopy(this.items.elements, 1, this.items.elements, 0, size);
			}
			this.items.size += -1;
			this.items.elements[this.items.size] = null;
		}
		return o;
	}

	public final Object peek() {
		if (this.items == null) {
			return null;
		}
		Object o = null;
		if (this.items.size > 0) {
			o = this.items.elements[0];
		}
		return o;
	}

	/**
	 * The index wraps modulo size, so index 5 with 3 items reads element 2.
	 */
	public final Object get(final int index) {
		return this.items.elements[index % this.items.size];
	}

	public final void clear() {
		for (int i = 0; i < this.items.size; ++i) {
			this.items.elements[i] = null;
		}
		this.items.size = 0;
		this.head = 0;
	}

	/**
	 * Returns the element at head, then advances head, wrapping to 0 after the last element. clear
	 * also resets head.
	 */
	public final Object next() {
		final Object o = this.items.elements[this.head];
		this.head = ++this.head % this.items.size;
		if (this.head > this.items.size - 1) {
			this.head = 0;
		}
		return o;
	}
}
