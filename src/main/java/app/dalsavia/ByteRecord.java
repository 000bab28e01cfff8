/*
 * Holds a numeric type with a byte payload. writeTo stores the array length as an int, then the
 * bytes. readFrom reads that layout back into a new array. The type is not written, so the reader
 * must pass it in.
 */
package app.dalsavia;

import java.io.IOException;

public class ByteRecord implements RecordWriter {
	
	int type;
	byte[] data;
	
	public ByteRecord() {
	}
	
	public ByteRecord(int tp, byte[] data) {
		this.type = tp;
		this.data = data;
	}

	@Override
	public void writeTo(RecordStream stream) throws IOException {
		stream.writeInt(data.length);
		stream.writeBytes(data, 0, data.length);
	}

	public RecordWriter readFrom(RecordStream stream, int type) throws IOException {
		this.type = type;
		int len = stream.readInt();
		data = new byte[len];
		stream.readBytes(data, 0, len);
		return this;
	}
	
	public int getType() {
		return type;
	}
	
	public byte[] getData() {
		return data;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setData(byte[] data) {
		this.data = data;
	}
	
	@Override
	public String toString() {
		// Shows the length, then each byte as a signed decimal, separated by commas.
		String str = "UnknownObject{ type = " + type + ", value = " + data.length + " [";
		for (int i = 0, n = data.length; i < n; i++) {
			str += data[i];
			if (i < data.length - 1)
				str += ",";
		}
		str += "]}";
		return str;
	}

}
