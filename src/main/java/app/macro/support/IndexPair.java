/*
 * Holds two ints set by the constructor, though both fields stay public and writable.
 */
package app.macro.support;

public class IndexPair {

	public int first;
	public int second;
	
	public IndexPair(int start, int end) {
		first = start;
		second = end;
	}

	public int getFirst() {
		return first;
	}

	public int getSecond() {
		return second;
	}
	
}
