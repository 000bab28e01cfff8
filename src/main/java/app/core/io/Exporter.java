/*
 * Declares export operations between startExport and finishExport. exportTo writes an object to a
 * target file, reports success as a boolean and may throw.
 */
package app.core.io;

import java.io.File;

public interface Exporter {

	public abstract void startExport();

	/**
	 * 输出到目标文件
	 */
	public abstract boolean exportTo(Object object, File target, String str) throws Exception;

	/**
	 * 获取文档中储存的字节数组
	 */
	public abstract byte[] getExportBytes();

	public abstract void finishExport();

	public abstract void flushSession();

}
