/*
 * Exports a document as UOF XML. exportTo picks a writer by format (1 for WpDocument, 0 for
 * SpreadsheetView, 2 for DocumentModel), runs its export, then serialises the writer's document as
 * UTF-8 with no added newlines and no text trimming. Output goes to the target file or, when the
 * application is in in-memory export mode, to a buffer later returned by getExportBytes.
 * Exceptions are logged and reported as false, and any writer that was created is released
 * afterwards.
 */
package emo.uof.handlers;

import app.core.io.Exporter;
import app.drawing.reader.ObjectLayouter;
import app.imagecache.DocumentModel;
import app.style2.WpDocument;

import game.commonkit.DocumentFileKit;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.milato.io.EXMLWriter;
import org.milato.io.OutputFormat;

/**
 * 实现对uof文件的导出
 */
public class UofExporter implements Exporter {

	private AppContext2 application;
	private int format = -1;
	private byte[] output;


	public UofExporter(AppContext2 appCtx, int format) {
		application = appCtx;
		this.format = format;
	}

	@Override
	public byte[] getExportBytes() {
		return output;
	}

	@Override
	public void startExport() {
		DocumentFileKit.getFcDir();
	}

	/**
	 * 将一个数据对象输出为目标流中的UOF格式文档
	 * @param object 要输出的文档数据对象
	 * @param target 一个抽象文件对象,内存中导出时不使用
	 * @param targetName 文档的路径(内存中时为存储路径)
	 * @return boolean 文档导出是否成功
	 * @throws Exception
	 */
	@Override
	public boolean exportTo(Object object, File target, String targetName)
			throws Exception {
		UofWriterBase writer = null;
		try {
			if (format == 1) {
				

				WpDocument doc = (WpDocument) object;
				// A document without a body or an editor is not exported: false is returned before
				// any writer exists.
				if(doc == null || doc.getBody() == null || doc.getEditor() == null) {
					return false;
				}
				writer = new UofExporter2(doc,targetName,application);
			} else if (format == 0) {
				
				SpreadsheetView sheetModel = (SpreadsheetView) object;
				writer = new SsUofWriter(sheetModel, application);
			} else if (format == 2) {
				
				DocumentModel model = (DocumentModel) object;
				writer = new PresentationExporter(model, application);
			} else {
				// Error is not an Exception, so an unsupported format skips the catch below and
				// reaches the caller.
				throw new Error("参数错误,目前只支持SS、WP、PG三个产品" + format);
			}  

			writer.sourceName = targetName;

			writer.export();

			EXMLWriter exmlWriter;
			ByteArrayOutputStream buf = new ByteArrayOutputStream(4096);
			if (!application.isInMemoryExport()) {
				/**
				 * 非内存，则输出为文件
				 */
				exmlWriter = new EXMLWriter(new FileOutputStream(target), "UTF-8");
			} else {
				/**
				 * 在内存中
				 */
				exmlWriter = new EXMLWriter(buf, "UTF-8");
			}

			OutputFormat fmt = exmlWriter.getOutputFormat();
		
			fmt.setNewlines(false);
			fmt.setTrimText(false);
			exmlWriter.write(writer.getDocument());

			// The buffer is copied before close and only in memory mode; in file mode, output
			// keeps whatever value it already had.
			if (application.isInMemoryExport()) {
				output = buf.toByteArray();

			}
			exmlWriter.close();
			return true;
		}  catch (Exception e) {
			
			ObjectLayouter.logException(e);
			emo.system.ErrorLog.log(e);

			return false;
		} finally {
			if (writer != null) {
				writer.release();
			}
		}

	}

	@Override
	public void finishExport() {

	}

	@Override
	public void flushSession() {

	}

}
