package app.dalsavia;

import java.io.IOException;

/**
 * 记录写对象
 */
public interface RecordWriter
{
	/**
	 * 写对象到记录流中
	 * @param rs 记录流
	 * @exception IOException 如果写操作失败
	 */
	public abstract void writeTo(RecordStream rs) throws IOException;
}
