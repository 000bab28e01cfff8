/*
 * Builds the template collection when it is constructed. It opens each file in the default
 * template folder through the document manager and wraps each opened document in a Template, then
 * adds the normal template. Lookups go by 1-based position or by name prefix.
 */
package vba.word;

import emo.doors.Document2;
import emo.interfaces.ss.ma.Workbook2;
import emo.system.AppPaths;

import app.dalsavia.AppState;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;

import vba.office.OfficeBaseImpl;


public class Templates extends OfficeBaseImpl{
	private static final short clsid = 231;
	
	private File templateDir= new File(AppPaths.getPath(4)+File.separator+"DefaultTemplate");
	/**
	 * Access-ordered (third argument true): each get or put moves that entry to the end, so the
	 * positions getItemImpl sees shift after lookups. Example: with A, B, C, getItem(1) returns A
	 * and the order becomes B, C, A.
	 */
	private LinkedHashMap templateMap=new LinkedHashMap(10,0.5f,true);
	
	public Templates(Application app,Object parent) {
		super(app,parent);
		init();
	}
	
	
	private void init(){
		// listFiles gives null when the folder is missing or unreadable; in that case only the
		// normal template is added.
		File[] flist=templateDir.listFiles();

		Application app=(Application)getApplication();
		app.getMainControl().getDocumentManager().refresh();
		if(flist!=null){
			for (int i = 0; i < flist.length; i++) {
				Document2 book=app.getMainControl().getDocumentManager().openTemplate(flist[i].getAbsolutePath());
				if(book!=null){
				Template tBook=new Template(app,app,book);
				templateMap.put(book, tBook);
				}
			}
		}

		getNormalTemplate();

	}
	
	private Template getNormalTemplate(){
		try{
		Application app=(Application)getApplication();
		new AppState(app.getMainControl());
	    Document2 book=AppState.openDocument(app.getMainControl(),AppPaths.getPath(7)+File.separator+"Templates"+File.separator+"DefaultTemplate"+File.separator+"MsNormal.eit");
	    book.setReadOnly(false);
	    Template book2 = new Template(app, app, book);
	    templateMap.put(book, book2);
	    return book2;
		}catch(Exception e){
			// Any failure while opening or wrapping the normal template leaves the map unchanged
			// and gives null.
			return null;
		}
	    
	}
	
	public int getCountImpl(){
		writeLog("Templates::getCount");
		return templateMap.size();
	}
	
	public Template getItemImpl(Object index){
		writeLog("Templates::getItem("+index+")");

		if(index instanceof Number){
			int pos=((Number) index).intValue();
			// Positions are 1-based; intValue truncates, so 2.7 selects entry 2.
			if(pos<1||pos>templateMap.size()){
				return null;
			}
			Workbook2 book=(Workbook2)templateMap.keySet().toArray()[pos-1];
			return (Template)templateMap.get(book);
		}else if(index instanceof String){
			String name=(String)index;
			int pos=Math.max(name.lastIndexOf(File.separator), name.lastIndexOf("/"));
			for(Iterator it=templateMap.values().iterator();it.hasNext();){
				Template temp=(Template)it.next();
				String tempName=temp.getName();
				name=name.toLowerCase();
				tempName=tempName.toLowerCase();
				// A request starting with normal, in any case, matches a template named msnormal;
				// otherwise the first case-insensitive prefix match wins, in the map's current
				// order.
				if(name.startsWith("normal")&&tempName.startsWith("msnormal")){ 
					if(temp==null){
						temp=getNormalTemplate();
					}
					return temp;
				}
				if(tempName.startsWith(name)){
					return temp;
				}
			}
			return null;
		}else{
			
			return null;
		}
		
	}


	public Template getItem(Object index) {
		return (Template)invoke(this, "getItemImpl",new Class[]{Object.class},new Object[]{index});
	}


	public int getCount(){
		return (Integer)invoke(this, "getCountImpl", null, null);
	}

	

}
