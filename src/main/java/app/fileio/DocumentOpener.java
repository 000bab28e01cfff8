/*
 * Maps integer file-type codes to reader sessions for opening and to exporters for saving.
 * openFileWithOptions and openBytes share nearly the same mapping, one reading a File and the
 * other a byte array with its name; for type 1 and types 4, 5 and 6 a ChartData container is read
 * first and its reported type picks the reader. createDocumentByExtension picks an exporter from
 * the output name's extension, with fileType and srcDocType deciding .tmp names. Two helpers map a
 * type to a category and fetch the content object of an open document.
 */
package app.fileio;

import g.a9.view.DocumentPanel;
import app.export.html.ExportContext;
import app.export.html.HtmlDocumentLoader;
import app.export.html.MhtExporter;
import app.fileio.legacy.DbfImporter;
import app.fileio.legacy.LegacyDocumentReader;
import app.fileio.legacy.LegacyTextReader;
import app.propset.ChartData;
import app.fileio.office.excel.BiffFileReader;
import app.export.biff.BiffWorkbookReader;
import app.export.biff.CellTextWriter;
import app.export.biff.ColorMapper;
import app.export.biff.CsvImporter;
import app.fileio.office.excel.OfficeBinaryLoader;
import app.doc.field.PptLoader;
import app.doc.field.ShapeRenderState;
import doc.parse.rtf.DocState;
import app.fileio.office.rtf.RtfDocumentLoader;
import app.fileio.office.word.FormatDocumentLoader;
import app.document.format.WordDocumentReader;
import ofd.export.OfdDocument;
import ofd.export.OfdExporter;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.EncryptedDocument;
import app.office.ooxml.OoxmlPackageWriter;
import app.export.PdfExporter;
import app.fileio.uof.OdfSpreadsheetLoader;
import app.fileio.uof.PlainTextLoader;
import app.sydarex.Word2003XmlHandler;
import app.sydarex.XmlFileImporter;
import app.format2.ImportException;
import app.core.io.Exporter;
import app.core.io.FileSession;
import app.slide.view.SlideEditorPanel;
import app.view.control2.DocumentView;
import app.view.control2.ZoomSettingsPanel;

import emo.doors.Document2;
import emo.uof.handlers.UofDocumentLoader;
import emo.uof.handlers.UofExporter;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import java.io.File;
import java.io.IOException;

/** 提供文件类，工厂方法生成相关的对象 */
public class DocumentOpener
{
	/** 生产从文件加载的类 */
	public static FileSession openFile(AppContext2 context, int fileType, File file, DocumentLoader loader) throws ImportException, IOException {
		// Opens with readOnly set to true.
		return openFileWithOptions(context, fileType, file, true, loader);
	}

	/** 打开文件，从文件加载的类 */
	public static FileSession openFileWithOptions(AppContext2 context, int fileType, File file, boolean readOnly, DocumentLoader loader) throws ImportException, IOException {
		FileSession file_io = null;

		// Type 1 lets the container decide, so the reader follows msFile's reported type: 5, 4, 6,
		// 24 or 37.
		if (fileType == 1)	{
			ChartData msFile = new ChartData();
			// On a load failure the container is closed before the exception is rethrown.
			try {
				msFile.load(context, file, readOnly);
			}
			catch (ImportException ex) {
				msFile.close();
				throw ex;
			}

			// State -1 returns null rather than throwing, so callers must treat null as not
			// opened.
			if (msFile.getState() == -1) {
				msFile.close();
				return null;
			} else {
				int ft = msFile.getFileType();
				switch(ft){
					case 5:
						file_io = new BiffWorkbookReader(msFile, file, loader);
						break;
					case 4:
						file_io = new WordDocumentReader(msFile, file);
						break;
					case 6:
						file_io = new PptLoader(msFile, file, loader);
						break;
					case 24:
						file_io = new OfficeBinaryLoader(context, msFile, file);
						break;
					case 37: // OOXML ENCR.
						file_io = new EncryptedDocument(msFile, file);
						break;
					// Any other reported type closes the container and throws with code 4.
					default:
						msFile.close();
						throw new ImportException("unknown MS file type", 4);
				}
			}
		} else if (fileType == 5  ||
				fileType == 4  ||
				fileType == 6)
		{
			ChartData msFile = new ChartData();
			msFile.load(context, file, readOnly);

			int ft = msFile.getFileType();
			// Here the requested type must equal the reported one; on a mismatch file_io stays
			// null and null is returned.
			if (ft == fileType) {
				switch(ft){
					case 5:
						file_io = new BiffWorkbookReader(msFile, file, loader);
						break;
					case 4:
						file_io = new WordDocumentReader(msFile, file);
						break;
					case 6:
						file_io = new PptLoader(msFile, file, loader);
						break;
					case 24:
						file_io = new OfficeBinaryLoader(context, msFile, file);
						break;
				}
			}
		} 
		else if(fileType == 24){
			// Type 24 returns at once without reading a ChartData container.
			return new OfficeBinaryLoader(context,null,file);
		}
		else if (fileType == 7) {
			file_io = new DocState(file);
		} else if (fileType == 8   ||
						fileType == 9 ||
						fileType == 19 ||
						fileType == 20) {
			String extName = file.getName();

			// Takes the text from the first dot: data.csv gives .csv and goes to the CSV importer,
			// while report.v2.csv gives .v2.csv and opens as HTML.
			if(fileType == 8 && extName.indexOf(".") != -1 && ".csv".equalsIgnoreCase(extName.substring(extName.indexOf("."), extName.length()))){
				file_io = new CsvImporter(context, file);
			}
			else{
				file_io = new HtmlDocumentLoader(context, file);
			}
		} else if (fileType == 12) {
			file_io = new CsvImporter(context, file);
		} else if (fileType == 10) {
			file_io = new LegacyDocumentReader(context, file);
		} else if (fileType == 11) {
			file_io = new LegacyTextReader(context, file);
		} else if (fileType ==  24) {
			file_io = new OfficeBinaryLoader(context, null, file);
		} else if (fileType == 13) {
			file_io = new UofDocumentLoader(context, file, false);
		} else if (fileType == 26) {
			file_io = new UofDocumentLoader(context, file, true);
		} else if (fileType == 28 ||
				fileType == 29 ||
				fileType == 27) {
			// Types 27, 28 and 29 share one reader, which receives fileType to tell them apart.
			file_io = new DrawingContext(file, fileType,loader);
		} else if (fileType == 35 ||
				   fileType == 30 ||
				   fileType == 40) {
			file_io = new XmlFileImporter(file, fileType);
		} else if(fileType == 31){
			file_io = new PlainTextLoader(file);
		} else if(fileType ==  36){
			file_io = new BiffFileReader(file);
		} else if(fileType == 38){
			file_io = new OfdDocument(file);
		}

		// Any unmatched type returns null.
		return file_io;
	}

	/** 从byte数组加载文档 */
	public static FileSession openBytes(AppContext2 context, int fileType, byte[] bytes, String fileName, boolean readOnly, DocumentLoader loader) throws ImportException, IOException
	{
		FileSession file_io = null;

		if (fileType == 1)
		{
			// Same mapping as openFileWithOptions, but readers get the bytes or the container plus
			// fileName instead of a File.
			ChartData msFile = new ChartData();
			try {
				msFile.readBytes(context, bytes, fileName, readOnly);
			}
			catch (ImportException ex) {
				msFile.close();
				throw ex;
			}

			if (msFile.getState() == -1) {
				msFile.close();
				return null;
			} else {
				int ft = msFile.getFileType();
				switch(ft){
					case 5:
						file_io = new BiffWorkbookReader(msFile, fileName, loader);
						break;
					case 4:
						file_io = new WordDocumentReader(msFile, fileName);
						break;
					case 6:
						file_io = new PptLoader(msFile, fileName, loader);
						break;
					case 24:
						// Only the type 24 reader receives the raw bytes alongside the container.
						file_io = new OfficeBinaryLoader(context, msFile, bytes, fileName);
						break;
					default:
						msFile.close();
						throw new ImportException("unknown MS file type", 4);
				}
			}
		}
		else if (fileType == 5  ||
					fileType == 4  ||
					fileType == 6)
		{
			ChartData msFile = new ChartData();
			msFile.readBytes(context, bytes, fileName, readOnly);
			int ft = msFile.getFileType();
			if (ft == fileType) {
				switch(ft){
					case 5:
						file_io = new BiffWorkbookReader(msFile, fileName, loader);
						break;
					case 4:
						file_io = new WordDocumentReader(msFile, fileName);
						break;
					case 6:
						file_io = new PptLoader(msFile, fileName, loader);
						break;
				}
			}
		}
		else if(fileType == 24){
			return new OfficeBinaryLoader(context,null,bytes,fileName);
		}
		else if (fileType == 7)
		{
			file_io = new DocState(bytes, fileName);
		}
		else if (fileType == 8 || fileType == 9
								||  fileType == 19
								||  fileType == 20) {
			// HTML-family types cannot be opened from bytes and return null; unlike the File path,
			// .csv names are not routed to the CSV importer here.
			return null;
		}
		else if (fileType == 12) {
			file_io = new CsvImporter(context, bytes,fileName);
		}
		else if (fileType == 10)
		{
			file_io = new LegacyDocumentReader(context, bytes,fileName);
		}
		else if (fileType == 11)
		{
			file_io = new LegacyTextReader(context, bytes,fileName);
		}
		else if (fileType ==  24) {
			file_io = new OfficeBinaryLoader(context, null, bytes,fileName);
		}
		else if (fileType == 13) {
			file_io = new UofDocumentLoader(context, bytes,fileName, false);
		} else if (fileType == 26) {
			file_io = new UofDocumentLoader(context, bytes,fileName, true);
		}else if (fileType == 28 ||
				fileType == 29 ||
				fileType == 27) {
			file_io = new DrawingContext(bytes, fileName, fileType,loader);
		}
		else if (fileType == 35 ||
				   fileType == 30 ||
				   fileType == 40) {
			file_io = new XmlFileImporter(bytes, fileName, fileType);
		}
		else if(fileType == 31){
			file_io = new PlainTextLoader(bytes,fileName);
		}
		else if(fileType ==  36){
			file_io = new BiffFileReader(bytes,fileName);
		}
		else if(fileType == 38){
			file_io = new OfdDocument(bytes,fileName);
		}

		return file_io;
	}

	/**
	 * 生成导出的类
	 * @param  fileType	文件的类型
	 * @param fileName  文件的名称
	 */
	public static Exporter createDocument(AppContext2 context, int fileType, String fileName)
	{
		// Delegates with flag false.
		return createDocumentWithFlag(context, fileType, fileName, false);
	}

	/**
	 * 生成导出的类
	 * @param  fileType	文件的类型
	 * @param outputFileName  文件的名称
	 */
	public static Exporter createDocumentWithFlag(AppContext2 context, int fileType, String outputFileName, boolean flag)
	{
		// With srcDocType -1 no .tmp rule below matches, so a .tmp name yields null.
		return createDocumentByExtension(context, fileType, outputFileName, flag, -1);
	}

	/**
	 * 按输出文件的扩展名生成导出的类
	 * @param  fileType	文件的类型
	 * @param outputFileName  文件的名称
	 */
	public static Exporter createDocumentByExtension(AppContext2 context, int fileType, String outputFileName, boolean flag, int srcDocType)
	{
		Exporter file_io = null;

		// Text after the last dot, lower-cased; with no dot lastIndexOf gives -1, so the whole
		// name becomes ext. E.g. Report.XLS gives xls.
		String ext = outputFileName.substring(outputFileName.lastIndexOf(".") + 1).toLowerCase();
		// Exact matches for binary formats, including names ending in ~$; a .tmp name lands here
		// only for fileType 0 with srcDocType 1, and the next two branches do the same for
		// fileType 1 and 2.
		if (ext.equals("xls") || ext.equals("xlt") || ext.equals("xls~$") ||
			ext.equals("eis") || ext.equals("xlt~$") ||
			(ext.equals("tmp") &&
				fileType == 0   &&
				srcDocType == 1))
		{
			file_io = new ColorMapper(context);
		}
		else if (ext.equals("doc") || ext.equals("dot") || ext.equals("doc~$") ||
				ext.equals("eid") || ext.equals("dot~$") ||
				(ext.equals("tmp") &&
				fileType == 1   &&
				srcDocType == 1))
		{
			file_io = new FormatDocumentLoader(context);
		}
		else if (ext.equals("ppt") || ext.equals("pps") || ext.equals("pot") ||
					ext.equals("eip") || ext.equals("ppt~$") ||
					ext.equals("pps~$") || ext.equals("pot~$") ||
					(ext.equals("tmp") &&
					fileType == 2    &&
					srcDocType == 1))
		{
			file_io = new ShapeRenderState(context);
		}
		else if (ext.equals("rtf") || ext.equals("rtf~$"))
		{
			file_io = new RtfDocumentLoader(context); // RTF
		}
		else if (ext.endsWith("htm") || ext.endsWith("html")&&!ext.endsWith("mhtml"))
		{
			file_io = new ExportContext(fileType); // HTML
		} else if (ext.endsWith("mht") || ext.endsWith("mhtml")){
			file_io = new MhtExporter(context, fileType);// MHT
		} else if (ext.endsWith("uof")) {
			file_io = new UofExporter(context, fileType);// UOF
		}else if (ext.endsWith("uot") || ext.endsWith("uos") || ext.endsWith("uop")) {
			file_io = new OdfSpreadsheetLoader(context, fileType);
		} else if (ext.endsWith("xml")) {
			file_io = new Word2003XmlHandler(context, fileType);// XML
		} else if (ext.endsWith("docx") || ext.endsWith("xlsx") || ext.endsWith("pptx") || ext.endsWith("ppsx") // OOXML
				|| ext.endsWith("dotx") || ext.endsWith("xltx") || ext.endsWith("potx")
				|| ext.endsWith("docm") || ext.endsWith("xlsm") || ext.endsWith("pptm")
				|| ext.endsWith("dotm") || ext.endsWith("xltm") || ext.endsWith("potm") || ext.endsWith("ppsm")
				|| ext.equals("eig")){
			file_io = new OoxmlPackageWriter(context, fileType);
		} else if ((ext.equals("tmp")) && (srcDocType == 27 ||
				srcDocType == 28 ||
				srcDocType == 29))
		{
			file_io = new OoxmlPackageWriter(context, fileType);
		}
		else if (ext.endsWith("csv"))
		{
			file_io = new CsvImporter(context,new File(outputFileName)); // CSV
		}
		else if (ext.endsWith("prn"))
		{
			file_io = new CellTextWriter(context, new File(outputFileName)); // PRN
		}else if (ext.endsWith("pdf")){
			file_io = new PdfExporter(context, fileType); // PDF
		}
		else if (ext.endsWith("dbf"))
		{
			file_io = new DbfImporter(context); // DBF
		}
		else if (ext.endsWith("ofd")){
			file_io = new OfdExporter(context, fileType, flag); // OFD
		}

		// No matching extension gives null.
		return file_io;
	}

	/** 按文件类型返回文档类别 */
	public static int getFileTypeCategory(int type)
	{
		// E.g. type 28 gives 1 and type 29 gives 2; every unlisted type, including 5, gives 0.
		switch (type)
		{
			case 4:
			case 7:
			case 15:
			case 16:
			case 22:
			case 28:
				return 1;
			case 6:
			case 18:
			case 23:
			case 29:
				return 2;
			default:
				return 0;
		}
	}

	/** 按类型返回文档对应的内容对象 */
	public static Object queryDocumentProperty(Document2 doc, int type)
	{
		// Sheet types return the active sheet, slide types the first slide editor's document or
		// null, and type 38 the first panel's content or null.
		switch(type){
			case 5:
			case 17:
			case 21:
			case 27:{
				return doc.getActiveSheet();
			}
			case 6:
			case 18:
			case 23:
			case 29:{
				CallbackHandler handlers[] = doc.getApp().getFrameManager().getHandlers(doc, 2);
				if (handlers != null && handlers.length > 0) {
					SlideEditorPanel sev = (SlideEditorPanel) handlers[0];
					return sev.getDocument();
				}
				else{
					return null;
				}
			}
			case 38:{
				CallbackHandler[] handlers = doc.getApp().getFrameManager().getHandlers(doc, g.x.b.OfdExporter.getOfdType());
				// With null handlers this case returns nothing and execution continues to the
				// text-panel lookup below.
				if(handlers != null){
					DocumentView panel = ((ZoomSettingsPanel)handlers[0]).getDocumentView();
					return panel != null ? panel.getContent() : null;
				}
			}
		}

		// Used for all other types and any case that did not return; yields the first text panel's
		// outer editor model, or null without handlers.
		CallbackHandler[] handlers = doc.getApp().getFrameManager().getHandlers(doc, 1);
		if (handlers != null) {
			DocumentPanel jtp = (DocumentPanel) handlers[0];
			return app.doc.util.EditorHelper.findOuterEditor(jtp.getTextComponent()).getModel();
		}
		return null;
	}
}
