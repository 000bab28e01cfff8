package app.dalsavia;

import java.io.IOException;

/**
 * A format entry of a record stream (tag 2): the format's index in the document and its format
 * code. readFrom fills this record from the stream and returns it.
 */
public class FormatRecord {
	private int index = -1;
	private String code;

	public FormatRecord readFrom(RecordStream stream) throws IOException {
		this.index = stream.readInt();
		this.code = stream.readString();
		return this;
	}
}
