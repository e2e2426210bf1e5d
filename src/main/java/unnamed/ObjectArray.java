/*
 * A growable object array. append writes at index size and, when full, reallocates to length*3/2+1
 * and copies the used part, so 10 slots grow to 16. A negative capacity throws.
 */
package unnamed;

public final class ObjectArray {

	Object[] elements;

	int size;

	public ObjectArray(final int n) {
		if (n < 0) {
			throw new IllegalArgumentException();
		}
		this.elements = new Object[n];
	}

	public ObjectArray() {
		this(10);
	}

	public final void append(final Object o) {
		if (this.size + 1 > this.elements.length) {
			final Object[] elements = this.elements;
			int n;
			if ((n = this.elements.length * 3 / 2 + 1) < this.size + 1) {
				n = this.size + 1;
			}
			this.elements = new Object[n];
			System.arraycopy(elements, 0, this.elements, 0, this.size);
		}
		this.elements[this.size++] = o;
	}
}
