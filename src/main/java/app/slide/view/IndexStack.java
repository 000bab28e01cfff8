package app.slide.view;

/**
 * 渲染任务的待处理页索引栈。
 *
 * <p>用数组形式保存需要重新渲染的幻灯片索引，并提供整批压栈与单个压栈
 * 两种入栈方式，整批压栈时容量按需扩展。</p>
 */
class IndexStack {
    /** 待处理的页索引栈帧，空位以 -1 占位 */
    private int[] slots;
    /** 当前可容纳的容量上限 */
    private int capacity;
    /** 栈内待处理元素的个数 */
    private int size;

    final ImageCache2 owner;

    /**
     * Starts with 25 slots, all set to -1 so that an empty slot can always be told apart from a
     * valid page index.
     */
    public IndexStack(ImageCache2 owner) {
        this.owner = owner;
        capacity = 25;
        size = 0;
        slots = new int[capacity];
        for (int i = 0; i < capacity; i++)
            slots[i] = -1;
    }

    /**
     * 取出并移除栈顶元素对应的页索引，栈为空返回 -1。
     *
     * @return 出栈的页索引；无可处理项时返回 -1
     */
    public synchronized int pop() {
        if (size == 0)
            return -1;
        // The top of the stack is the highest used slot, so after pushRange(3, 5) the slots are
        // [5, 4, 3] and the first pop returns 3.
        int ret = slots[size - 1];
        // The freed slot is reset to -1 because pushRange stops clearing at the first -1 it meets.
        slots[size - 1] = -1;
        size--;
        return ret;
    }

    /**
     * 清空栈，重置所有槽位。
     *
     * @return 始终返回 {@code true}
     */
    public synchronized boolean clear() {
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                slots[i] = -1;
            }
        }
        size = 0;
        return true;
    }

    /**
     * 按区间 [start, end] 整批压栈，倒序保存，超容量时扩容。
     *
     * <p>新入栈的索引集合整体覆盖原有内容，扩容后的容量在之后继续使用。</p>
     *
     * @param start 区间起始页索引
     * @param end 区间结束页索引
     */
    public synchronized void pushRange(int start, int end) {
        //存储整个集合
        size = end - start + 1;
        // Growth happens only here. push never grows the array, and the larger capacity is kept
        // for later batches.
        if (size > capacity) {//需要扩充容量,新索引集合代替原来的索引集合
            capacity = size;//扩充容量下一批次继续使用
            slots = new int[capacity];
        }
        // Slots past the new size that still hold values from an older, longer batch are reset to
        // -1. The scan stops at the first -1, because everything above it is already empty.
        for (int i = 0; i < capacity; i++) {
            if (i < size) {
                slots[i] = end - i;//倒序保存，起始索引最先出栈
            } else {
                if (slots[i] == -1)
                    break;
                slots[i] = -1;
            }
        }
    }

    /**
     * 将单个页索引压入栈底，容量已满时直接覆盖栈底元素。
     *
     * <p>新索引在其它待处理项之后出栈。</p>
     *
     * @param ind 要压入栈的页索引
     */
    public synchronized void push(int ind) {//插入的新索引放在栈底，最后出栈
        // With room left, existing entries shift up one slot so the new index becomes the bottom
        // and pops last. When the stack is full there is no shift, and slots[0] is simply
        // replaced, so size stays at capacity.
        if (size + 1 <= capacity) {
            for (int i = size; i > 0; i--) {
                slots[i] = slots[i - 1];
            }
        }//否则不扩充容量，直接覆盖栈底
        slots[0] = ind;
        if (size < capacity)
            size++;//更新大小
    }

    /**
     * 判断栈是否为空。
     *
     * @return 栈为空返回 {@code true}
     */
    public synchronized boolean isEmpty() {
        if (size == 0)
            return true;
        return false;
    }

    /** 释放槽位数组，供 dispose 调用。 */
    public void release() {
        slots = null;
    }
}
