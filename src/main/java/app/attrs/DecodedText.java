package app.attrs;

import java.text.CharacterIterator;
import java.util.ArrayList;

/**
 * A stretch of a document's text: length chars of the array base from index start, the first of
 * them at offset baseOffset of the document; read by index or walked as a CharacterIterator.
 * Indexes (charAt, setCharAt, the iterator's positions) are indexes of the array base, from start
 * up to start + length, as the callers index it (charAt(text.start + text.length - 2)).
 * Instances are pooled: obtain one, and release (or recycle) it when done.
 */
public final class DecodedText implements CharSequence, CharacterIterator {
    private static final int POOL_SIZE = 16;
    private static final ArrayList POOL = new ArrayList();

    public char[] base;
    public long baseOffset;
    public int start;
    public int length;
    private int index;

    public DecodedText() {
        this(new char[0], 0, 0);
    }

    public DecodedText(char[] chars, int start, int length) {
        reset(chars, start, length);
    }

    /** A text from the pool, or a new one when the pool is empty. */
    public static DecodedText obtain() {
        synchronized (POOL) {
            if (!POOL.isEmpty()) {
                return (DecodedText) POOL.remove(POOL.size() - 1);
            }
        }
        return new DecodedText();
    }

    /** Gives text back to the pool; it must not be used after this. */
    public static void release(DecodedText text) {
        if (text == null) {
            return;
        }
        text.reset(null, 0, 0);
        synchronized (POOL) {
            if (POOL.size() < POOL_SIZE) {
                POOL.add(text);
            }
        }
    }

    /** Makes this the length chars of chars from start. */
    public void reset(char[] chars, int start, int length) {
        this.base = chars;
        this.start = start;
        this.length = length;
        this.index = start;
    }

    /** Makes this the length chars of chars from start, which stand at docOffset of the document. */
    public DecodedText set(char[] chars, long docOffset, int start, int length) {
        reset(chars, start, length);
        this.baseOffset = docOffset;
        return this;
    }

    /** Makes this the length chars from start of the arrays of parts joined one after another. */
    public DecodedText concat(char[][] parts, long docOffset, int start, int length) {
        int total = 0;
        for (int i = 0; i < parts.length; i++) {
            total += parts[i].length;
        }
        char[] all = new char[total];
        int at = 0;
        for (int i = 0; i < parts.length; i++) {
            System.arraycopy(parts[i], 0, all, at, parts[i].length);
            at += parts[i].length;
        }
        return set(all, docOffset, start, length);
    }

    @Override
    public int length() {
        return this.length;
    }

    /** The char at index i of the array base (start <= i < start + length). */
    @Override
    public char charAt(int i) {
        if (i < this.start || i >= this.start + this.length) {
            throw new StringIndexOutOfBoundsException(i);
        }
        return this.base[i];
    }

    /** Sets the char at index i of the array base (start <= i < start + length). */
    public void setCharAt(int i, char c) {
        if (i < this.start || i >= this.start + this.length) {
            throw new StringIndexOutOfBoundsException(i);
        }
        this.base[i] = c;
    }

    /** A copy of the chars. */
    public char[] getChars() {
        char[] c = new char[this.length];
        System.arraycopy(this.base, this.start, c, 0, this.length);
        return c;
    }

    /** Copies the chars from start up to end into dst from 0. */
    public void getChars(int start, int end, char[] dst) {
        if (start < 0 || end > this.length || start > end) {
            throw new StringIndexOutOfBoundsException(start);
        }
        System.arraycopy(this.base, this.start + start, dst, 0, end - start);
    }

    public DecodedText copy() {
        DecodedText t = new DecodedText(getChars(), 0, this.length);
        t.baseOffset = this.baseOffset;
        return t;
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        if (start < 0 || end > this.length || start > end) {
            throw new StringIndexOutOfBoundsException(start);
        }
        DecodedText t = new DecodedText(this.base, this.start + start, end - start);
        t.baseOffset = this.baseOffset + start;
        return t;
    }

    @Override
    public String toString() {
        return this.base == null ? "" : new String(this.base, this.start, this.length);
    }

    @Override
    public char first() {
        this.index = this.start;
        return current();
    }

    @Override
    public char last() {
        this.index = this.length == 0 ? this.start : this.start + this.length - 1;
        return current();
    }

    @Override
    public char current() {
        return this.index >= this.start && this.index < this.start + this.length ? this.base[this.index] : DONE;
    }

    @Override
    public char next() {
        if (this.index < this.start + this.length) {
            this.index++;
        }
        return current();
    }

    @Override
    public char previous() {
        if (this.index == this.start) {
            return DONE;
        }
        this.index--;
        return current();
    }

    @Override
    public char setIndex(int position) {
        if (position < this.start || position > this.start + this.length) {
            throw new IllegalArgumentException("bad position: " + position);
        }
        this.index = position;
        return current();
    }

    /** start: the index of the first char in the array base. */
    @Override
    public int getBeginIndex() {
        return this.start;
    }

    /** start + length: the index just past the last char in the array base. */
    @Override
    public int getEndIndex() {
        return this.start + this.length;
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    @Override
    public Object clone() {
        DecodedText t = new DecodedText(this.base, this.start, this.length);
        t.index = this.index;
        return t;
    }
}
