/*
 * Float calculation stack over a growable array, where top indexes the last filled slot; advance,
 * setAt, getAt and peekBelow let callers move top and touch any slot directly, checked only by the
 * array itself.
 */
package shape.calc;

/**
 * 浮点数计算栈。
 */
public class FloatStack{

	private int top;
	private float[] data;

	public FloatStack() {
		data = new float[20];
	}

	public FloatStack(int init) {
		data = new float[init];
	}

	public int getTop(){
	    return top;
	}

	public void reset() {
	    top = -1;
	}

	public void advance(int step) {
		top += step;
	}

	public void setAt(int index, float value) {
		data[index] = value;
	}

	public void push(float value) {

		// Full when top sits on the last slot; a length of 20 grows to 30.
		if (top == data.length - 1) {
		    // 空间不足时，扩展为原空间1.5倍大的数组。
		    float[] temp = new float[(int)(data.length * 1.5f)];
			System.arraycopy(data, 0, temp, 0, data.length);
			data = temp;
		}

		// Pre-increment: after reset sets top to -1, the first push writes slot 0.
		data[++top] = value;
	}

	public float getAt(int index) {
		return data[index];
	}

	public float peekBelow(int offset) {
		return data[top - offset];
	}

    public float peek() {
		return data[top];
	}

	public void setTop(float value) {
		data[top] = value;
	}

	public float pop() {
		return data[top--];
	}

}
