/*
 * Writes and reads exactly one int per object reference and keeps the last code in lastRef.
 * typeCodeOf returns -1 for every input, so writeObjectRef always writes -1 and readObjectRef
 * always returns null, whatever it reads.
 */
package app.dalsavia;

import app.chart.style.PlaySettings;
import doc.paragraph.Paragraph;

import java.awt.Point;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

class ObjectRefSerializer
{
	private int lastRef;

	protected ObjectRefSerializer()
	{
		super();
	}

	public void writeObjectRef(Object obj, RecordStream stream) throws IOException
	{
		if (obj == null)
		{
			stream.writeInt(-1);
		}
		else
		{
			lastRef = typeCodeOf(obj);
			stream.writeInt(lastRef);
		}
	}

	public Object readObjectRef(RecordStream stream) throws IOException
	{
		Object toReturn = null;

		lastRef = stream.readInt();
		if (lastRef == -1)
		{
			toReturn = null;
		}

		return toReturn;
	}

	/**
	 * Every branch, including the final fallback, returns -1, the same code written for null.
	 */
	private int typeCodeOf(Object o)
	{
		if (o == null)
			return -1;
		else if (o instanceof String)
			return -1;
		else if (o instanceof Integer)
			return -1;
		else if (o instanceof Long)
			return -1;
		else if (o instanceof Boolean)
			return -1;
		else if (o instanceof Double)
			return -1;
		else if (o instanceof Float)
			return -1;
		else if (o instanceof Point)
			return -1;
		else if (o instanceof char[])
			return -1;
		else if (o instanceof Vector)
			return -1;
		else if (o instanceof Hashtable)
			return -1;
		else if (o instanceof Paragraph)
			return -1;
		else if (o instanceof PlaySettings)
			return -1;
		else if (o instanceof short[])
			return -1;

		return -1;
	}
}
