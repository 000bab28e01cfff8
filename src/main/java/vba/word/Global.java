package vba.word;

import emo.ebeans.UIConstants;
import emo.system.AppContext2;

/**
 * Top-level object in the Word object model. The Application object represents the Word application.
 */
public class Global extends Application {
	private static final short clsid = 0;
	
	public Global(AppContext2 executor) {
		super(executor);
	}
	
	/**
	 * Creates a new, blank Word Document object.
	 */
	public Document createDocument(){
		return getDocuments().add();
	}
	
	/**
	 * Open a exist Word Object file.
	 */
	public Document loadDocument(String filePath,boolean isReadOnly){
		Document doc = getActiveDocument();
		// Paths are normalized only when UIConstants.OS is 0. A path with any forward slash has
		// all of them turned into backslashes, while any doubled backslashes stay. Otherwise each
		// doubled backslash becomes one, so a\\b becomes a\b.
		if(filePath != null && UIConstants.OS == 0)
			if(filePath.contains("/"))
				filePath = filePath.replace("/", "\\");
			else
				filePath = filePath.replace("\\\\", "\\");
		
		// The comparison ignores case. A null filePath with an open active document throws here.
		if(doc != null){
			//若将要打开的文档和激活文档是同一个，则激活文档将被"关闭"
			if(filePath.equalsIgnoreCase(doc.getFullName()))
				doc.close(0, 1, false);
		}
		
		Document doc1 = getDocuments().open(filePath, false, isReadOnly, false, null, null,
				false, null, null, 1, 1,
				true, false, 1, false, false);
		//只读打开且尚未保护的文档，加上只读保护
		if(isReadOnly && doc1.getProtectionType()==-1){
			// Applies read-only protection only when the document is not already protected, which
			// shows as a protection type of -1.
			doc1.protect(3, false, "", false, false);
		}
		
		return doc1;
	}
}
