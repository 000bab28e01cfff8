/*
 * Wraps RecordReader so that getBuffer returns a new array holding only the first getLength()
 * bytes of the underlying buffer. setBuffer and reset only forward to the superclass.
 */
package app.chart.node;

import app.chart.io.RecordReader;
import emo.system.AppContext2;

public class LengthLimitedReader extends RecordReader
{

	public LengthLimitedReader(AppContext2 appc)
	{
		super(appc);
	}

	public final byte[] getBuffer()
	{
		byte[] data = super.getBuffer();

			// 只保留有效长度的数据
			byte[] cp = new byte[ (int)super.getLength() ];
			System.arraycopy(data,0,cp,0,cp.length);
			return cp;
	}

	public final void setBuffer(byte[] p0,int p1,int p2)

	{
		super.setBuffer(p0,p1,p2);
	}

	public final void reset()

	{
		super.reset();
	}
}
