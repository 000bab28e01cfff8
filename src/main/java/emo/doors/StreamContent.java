package emo.doors;

import app.io.binary.DataStream;

/**
 * An object whose content is kept as raw bytes and exchanged through a DataStream: it reads its
 * picture, file name and placement from the stream and writes them back to it.
 */
public interface StreamContent
{
	public abstract byte[] getData();

	public abstract void setData(byte[] data);

	/** Takes the object's content and placement from the stream. */
	public abstract void readFromStream(DataStream stream);

	/** Writes the object's file name and placement to the stream. */
	public abstract void writeToStream(DataStream stream);
}
