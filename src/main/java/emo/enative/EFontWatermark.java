/*
 * Declares three static native methods that return int or a RecordList. The library depends on
 * getOSType: type 2 takes a .so from getLibHome only if it exists, type 1 goes through loadLib,
 * and any other type loads nothing.
 */
package emo.enative;

import model.RecordList;

import java.io.File;

public class EFontWatermark{

	static {
		if(ENativeMethods.getOSType() == 2){
			String filePath = ENativeMethods.getLibHome().concat("/EFontWatermark.so");
			File file = new File(filePath);
			if(file.exists()){
				System.load(filePath);
			}
		}else if (ENativeMethods.getOSType() == 1) {
			ENativeMethods.loadLib("/EFontWatermark.dll", "EFontWatermark", false);
		}
		
	}
	
	protected static native int fontsyInit(String sn_dn, String authstring, int authStorType);
	
	protected static native RecordList fontsyWatermarkEmbed(String text, String json, int flag);

	protected static native int fontsyRelease(int state);


}
