/*
 * Saves, shows, deletes and prints a document's format-analysis output by delegating to a
 * HistorySink and the owning Document. save does most of the work. It checks the path value, maps
 * the Value code to an internal setting, writes the analysis through print information or the
 * sink, stores the setting on the document, saves the parent when needed and may open the view.
 */
package application.workbooks.workbook.documents.document;

import application.IApplication;
import application.OfficeBaseImpl;
import vba.office.MacroRunException;
import application.workbooks.workbook.documents.Document;
import application.workbooks.workbook.print.Print;

import emo.file.print.PrintConstants2;

import app.document.api.HistorySink;

/**
 * 代表Document对象的格式分析信息或格式分析视图
 */
public class FormatInfo extends OfficeBaseImpl{

	private Document doc;
	private HistorySink minfo;
	
	public FormatInfo(IApplication app,Document doc,HistorySink info){
		super(app, doc);
		this.doc = doc;
		this.minfo = info;
	}
	
	/**
	 * 将Document对象的格式分析信息另存为一个SEP文件中
	 * @param value  包含格式信息的参数为0
	 * @param sFileName_SEP 存储格式分析信息的SEP文件名，文件名包括路径
	 * @return true/false
	 */
	public boolean saveAsSEP(int value,String sFileName_SEP){
		writeDebugLog("FormatInfo::saveAsSEP("+value+","+sFileName_SEP+")");
		return this.save("*.sep", value, sFileName_SEP);
	}
	
	/**
	 * @param Name 指定应用程序的格式分析文件名和Document对象保存的格式分析文件格式
	 * @param Value 指定若要将文档菜式分析以视图形式打开后再保存在另一文件中，请此参数设为5
	 * @param strValue 指定文档格式分析文件的保存路径
	 * @return 保存是否成功
	 */
	public boolean save(String Name, int Value, String strValue){
		writeDebugLog("FormatInfo::save("+Name+","+Value+","+strValue+")");
		// A null or one-character name skips all of this and returns false.
		if (Name != null && Name.length() != 1) {
			int v;
			// The limit counts bytes in the platform default charset, so strValue must be non-null
			// here even when Value is 5.
			int len = strValue.getBytes().length;
			if (len > 16) {
				throw new MacroRunException("该字段不能超过 8 个字节");
			}
			// Maps the macro constant: 5 stays 5 and clears the path, 0 becomes 1, -1 becomes 0
			// and 2 becomes 3. Anything else throws before anything is saved. For example,
			// save("x.doc", 0, p) stores format value 1 with path p.
			switch (Value) {
			case 5:
				v = 5;
				strValue = null;
				break;
			case 0:
				v = 1;
				break;
			case -1:
				v = 0;
				break;
			case 2:
				v = 3;
				break;

			default:
				throw new MacroRunException("常量不存在: ");
			}
			
			boolean result;
			if (Name.toLowerCase().endsWith(".sep")) {
				Print print = doc.getPrint();
				print.getMPrintInformation().setPrintInfo(print.getPrintInfo(),PrintConstants2.FORMAT_INFO);
				result = true;
			}else{
				result = minfo.save(Name);
			}
			doc.getMDocument().getFormatSettings().setFormatValue(v, strValue);
			
			if ( !(Name.toLowerCase().endsWith("pdf") || Name.toLowerCase().endsWith("sep")) && doc.getParent().isModified())
				doc.getParent().save();
			
			// The view opens only for code 5, and only after a successful save.
			if ((v == 5) && result)
				minfo.view();
			
			return result;
		}
		return false;
	}
	
	/**
	 * 关闭该格式分析视图并将其删除
	 */
	public void delete(){
		writeDebugLog("FormatInfo::delete");
		minfo.delete();
	}
	
	/**
	 * 在格式分析视图中显示该格式分析
	 */
	public void view(){
		writeDebugLog("FormatInfo::view");
		minfo.view();
	}
	
	/**
	 * 打印Document对象的格式分析
	 */
	public void print(){
		writeDebugLog("FormatInfo::print");
		if(doc.hasFormatInfo())
			doc.getPrint().printOut();
	}
}
