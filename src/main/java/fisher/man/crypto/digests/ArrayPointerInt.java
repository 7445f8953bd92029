/*
 * Wraps an int array with a movable base index so callers read and write elements relative to it;
 * for example, with currentIndex 5, getValue(2) reads data[7] and setValue(-1, v) writes data[4].
 */
package fisher.man.crypto.digests;

public class ArrayPointerInt
{
	int[] data;
	int currentIndex;

	public ArrayPointerInt(int[] data, int index) {
		this.data = data;
		currentIndex = index;
	}

	public void moveCurrentIndex(int mov) {
		currentIndex += mov;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public int getCurrentValue() {
		return data[currentIndex];
	}

	public int getValue(int offset) {
		return data[currentIndex + offset];
	}

	public void setCurrentValue(int val) {
		data[currentIndex] = val;
	}

	public void setValue(int offset, int val) {
		data[currentIndex + offset] = val;
	}
}
