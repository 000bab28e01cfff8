/*
 * Chooses a reader from the version string in a document's header. It reads the 30-character slot
 * at getPrefixSize and picks CurrentFormatReader on an exact match with the version writeTo
 * stores, LegacyFormatReader otherwise.
 */
package app.dalsavia;

import game.commonkit.DocumentFileKit;
import emo.system.ErrorLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import app.chart.io.RecordReader;

/**
 * 根据存储格式的版本获取对应的对象读取器的基类
 */
public abstract class FileFormatReader
{
	/**
	 * 读取文档数据操作入口
	 */
	public abstract RecordReader getReader();
	
	/**
	 * 根据文档存储版本获得文档结构读取器
	 * @param object 文档文件
	 * @return 文档文件读取器的基类对象
	 */
	public static FileFormatReader open(Object object)
	{
		if (object == null)
			return null;

		RecordStream stream = null;

		FileFormatReader fileFormatReader = null;
		try
		{
			stream = DocumentFileKit.openStream(object);

			stream.seek(DocumentFile.getPrefixSize());

			if (!DocumentFile.readFixedString(30, stream).equals("1.2-0000-100"))
				fileFormatReader = new LegacyFormatReader();
			else
				fileFormatReader = new CurrentFormatReader();

			return fileFormatReader;
		}
		catch (FileNotFoundException e)
		{
			// A missing file falls back to CurrentFormatReader. If the File does exist, open is
			// called again on it.
			if (object instanceof File && ((File) object).exists())
				fileFormatReader = open(object);
			else
				fileFormatReader = new CurrentFormatReader();
		}
		catch (IOException e)
		{
			// Other I/O errors are logged, and null is returned.
			ErrorLog.log(e);
		}
		finally
		{
			// This also runs after the early return. Errors from close are ignored, including when
			// the stream was never opened.
			try
			{
				stream.close();
				stream = null;
			}
			catch (Exception e)
			{
			}
		}
		return fileFormatReader;
	}
}
