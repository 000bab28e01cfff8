/*
 * Declares a binary stream that both reads and writes primitives, strings and byte ranges, and
 * that can seek, skip, write at given positions and report its position, length and backing file.
 * Every read method declares IOException, as do most write and positioning methods. available,
 * setPosition, flushStream, closeStream, toByteArray and getFile do not, so callers of those six
 * handle no checked failure. The only method with a body, writeBytes(byte[]), passes its work to
 * the three-argument writeBytes, so implementations write byte ranges through that abstract method
 * alone.
 */
package app.core.io;

import java.io.File;
import java.io.IOException;

public interface DataStream {

	public abstract byte readByte() throws IOException;

	public abstract int readInt() throws IOException;

	public abstract short readShort() throws IOException;

	public abstract int readUnsignedShort() throws IOException;

	/**
	 * Returns a short, whereas readCharValue returns a char, so choose by the type the caller
	 * needs.
	 */
	public abstract short readChar() throws IOException;

	public abstract int readLength() throws IOException;

	public abstract int readCount() throws IOException;

	public abstract long readLong() throws IOException;

	public abstract long readLongValue() throws IOException;

	public abstract char readCharValue() throws IOException;

	public abstract char[] readChars(char[] arg0, int arg1, int arg2) throws IOException;

	public abstract String readString(int arg0,int arg1) throws IOException;

	public abstract void skipBytes(int arg0) throws IOException;

	public abstract void seekTo(int arg0) throws IOException;

	public abstract int readBytes(byte[] arg0, int arg1, int arg2) throws IOException;

	public abstract double readDouble() throws IOException;

	/**
	 * The length of the stream in bytes: its stored length, or the end of what has been written
	 * when that lies further. The position does not move.
	 */
	public abstract int readVarInt() throws IOException;

	public abstract int available();

	/**
	 * The abstract range form that the one-argument default below calls. Every whole-array write
	 * therefore reaches the implementation of this method.
	 */
	public abstract void writeBytes(byte[] arg0, int arg1, int arg2) throws IOException;

	/** Writes the whole array. */
	default void writeBytes(byte[] bytes) throws IOException {
		// Passes offset 0 and the full length. An empty array makes a call with length 0, and a
		// null array throws NullPointerException on bytes.length before anything is written.
		writeBytes(bytes, 0, bytes.length);
	}

	public abstract void writeMark(int arg0) throws IOException;

	public abstract void flushStream();

	public abstract void closeStream();

	public abstract void copyTo(DataStream arg0, int arg1) throws IOException;

	public abstract void writeRaw(byte[] arg0, int arg1, int arg2) throws IOException;

	public abstract void writeBoolean(boolean arg0) throws IOException;

	public abstract void writeFlag(boolean arg0) throws IOException;

	public abstract void writeByte(int arg0) throws IOException;

	public abstract void writeShort(int arg0) throws IOException;

	public abstract void writeInt(int arg0) throws IOException;

	public abstract void writeLengthPrefix(int arg0) throws IOException;

	public abstract void writeLong(long arg0) throws IOException;

	public abstract void writeLongValue(long arg0) throws IOException;

	public abstract void writeString(String arg0) throws IOException;

	public abstract void writeChars(char[] arg0) throws IOException;

	public abstract void writeUtf(String arg0) throws IOException;

	public abstract void writeByteArray(byte[] arg0) throws IOException;

	public abstract void writeBooleanAt(int arg0, boolean arg1) throws IOException;

	public abstract void writeByteAt(int arg0, byte arg1) throws IOException;

	public abstract void writeIntAt(int arg0, int arg1) throws IOException;

	public abstract void writeShortAt(int arg0, int arg1) throws IOException;

	public abstract void flushBuffer() throws IOException;

	public abstract void writeLongAt(long arg0) throws IOException;

	/**
	 * Declares no IOException, unlike seekTo, skipTo and getPosition, so it can be called where
	 * checked exceptions are not handled.
	 */
	public abstract void setPosition(int arg0);

	public abstract void skipTo(int arg0) throws IOException;

	/** Writes n zero bytes at the position. */
	public abstract void writeZeros(int n) throws IOException;

	public abstract int getPosition() throws IOException;

	public abstract byte[] toByteArray();

	public abstract File getFile();

}
