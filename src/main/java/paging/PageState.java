/*
 * Holds paging counters and index bounds in package-visible fields that code in the same package
 * reads and sets directly. Only total, current, size and offset have getters, and the constructor
 * starts offset and size at zero.
 */
package paging;

import java.util.ArrayList;
import java.util.List;

public class PageState {

	int total, current, size, offset;
	boolean loaded;
	int firstIndex, lastIndex, count;
	int maxIndex, minIndex;
	int[] indexes = null;
	StoreListLoader owner;
	List<StoreListLoader> entries = new ArrayList<StoreListLoader>();

	public PageState() {
		this.offset = 0;
		this.size = 0;
	}

	public int getTotal() {
		return total;
	}

	public int getCurrent() {
		return current;
	}

	public int getSize() {
		return size;
	}

	public int getOffset() {
		return offset;
	}
}
