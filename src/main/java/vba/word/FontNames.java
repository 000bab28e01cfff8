/*
 * Exposes the font names from FontFileParseKit.getAllFontName as a 1-based collection, fetching
 * the list again on each call.
 */
package vba.word;

import emo.commonkit.font.FontFileParseKit;

import java.util.Vector;

import vba.office.OfficeBaseImpl;

public class FontNames extends OfficeBaseImpl {
	private static final short clsid = 80;
	public FontNames(Application application, Object Parent){
		super(application, Parent);
	}

	//1.FontNames 集合中的字体名称个数
	public int getCount() {
		writeLog("FontNames::getCount");
		Vector vecFontNames = FontFileParseKit.getAllFontName();
		return vecFontNames.size();
	}
	
	//2.FontNames（指定索引的字体名称）
	public String item(int ID) {
		writeLog("FontNames::item(" + ID + ")");
		Vector vecFontNames = FontFileParseKit.getAllFontName();
		
		String language = "";
		// IDs outside 1..size return an empty string rather than failing. With 3 fonts, item(3)
		// returns the entry at index 2 and item(4) returns "".
		if (ID > 0 && ID <= vecFontNames.size()) {
			language = (String) vecFontNames.get(ID - 1);
		}
		return language;
	}
}
