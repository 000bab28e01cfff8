/*
 * Growable list of ints that backs the pressed-key table: elements live in array[0..len), and
 * capacity is the length of array.
 */
package app.doc.util;

public final class IntArrayList {
    int[] array;
    int len;
    int capacity;

    int getSize() {
        return this.len;
    }

    int get(int index) {
        return this.array[index];
    }

    void add(int c) {
        if (this.len == this.capacity) {
            // The growth rule (capacity+2)*2 takes an empty list to 4 slots, then 12, then 28.
            this.capacity = ((this.capacity + 2) * 2);
            int[] temp = new int[this.capacity];
            if (this.len > 0) {
                System.arraycopy(this.array, 0, temp, 0, this.len);
            }
            this.array = temp;
        }
        this.array[(this.len++)] = c;
    }

    void set(int c, int index) {
        this.array[index] = c;
    }
}
