/*
 * Exposes one plugin API over whichever office application getApplication returns (spreadsheet,
 * presentation or word processor), branching on its runtime type and mostly acting on the active
 * workbook, presentation or document. Most methods catch their own exceptions and report the
 * outcome as true/false or as an empty string. The save-to-URL family turns a file-type string
 * into an export code from 0 to 9, exports the current document through saveAsStream, and POSTs
 * the bytes over HTTP or HTTPS, either as a raw body (upload) or as multipart form data
 * (uploadFile). saveAsUrl and openFromUrl then call back into the JavaScript add-in named by
 * AbstractApplication.currentPlugin, and must end the browser re-entry with CefApp.endReEnter
 * after making such a call. The protect and unprotect calls all use one shared password literal,
 * so any change to it must be made at every use.
 */
package vba.office;

import emo.doors.Document2;
import emo.system.ErrorLog;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.sheet.view.SheetView;
import app.bridge.DocumentActions;
import g.x.b.OfdExporter;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

import net.sf.json.JSONObject;

import org.cef.CefApp;
import org.cef.browser.CefBrowser;

import vba.excel.Worksheet;
import vba.jsapi.JsRibbonAddin;
import vba.office.ribbon.JsRibbonUI;
import vba.powerpoint.Presentation;
import vba.word.Document;
import vba.word.DocumentField;
import vba.word.DocumentFields;
import vba.word.Range;
import vba.word.Reviewer;
import vba.word.Tables;

/**
 * Holds no document state of its own: every method fetches the application again through
 * getApplication on each call, so it always works on whatever workbook, document or presentation
 * is active at that moment.
 */
public class  CommonPluginObject extends OfficeBaseImpl
{
	int row=43;
	int column=6;
	public CommonPluginObject(Object control, Object noticeControl)
	{
		super(control, noticeControl);
	}
	
	/**
	 * 获取集成版的版本号
	 * @return
	 */
	public String getPluginVersion()
	{
		// Returns a fixed literal; nothing is read from the running application.
		return "示例接口版本_2015年7月29日";
	}
	
   /**
    * 创建文档
    * @param type  创建文档的类型 uos、xls、xlsx、uop、ppt、pptx、uot、doc、docx
    * @return 创建文档是否成功
    */
    public boolean createDocument(String type)
	{
		Object ole = getApplication();
		try{
			// The requested type must match the kind of application that is running; for example,
			// "xlsx" passed while the word-processor application is active falls through to false
			// and creates nothing. A null type throws inside the try block and also yields false.
			if (ole instanceof vba.excel.Application&&(type.equals("uos")||type.equals("xls")||type.equals("xlsx")))
			{
				vba.excel.Workbooks workbooks=((vba.excel.Application) ole).getWorkbooks();
				workbooks.add(0);
				return true;
			}
			else if (ole instanceof vba.powerpoint.Application&&(type.equals("uop")||type.equals("ppt")||type.equals("pptx")))
			{
				vba.powerpoint.Presentations presentations=((vba.powerpoint.Application) ole).getPresentations();
				presentations.add(0);
				return true;
			}
			else if(ole instanceof vba.word.Application&&(type.equals("uot")||type.equals("doc")||type.equals("docx")))
			{
				vba.word.Documents documents=((vba.word.Application) ole).getDocuments();
				documents.add();
				return true;
			}
			else
				return false;
		}catch(Exception e)
		{
			return false;
		}
	}

    /**
     * 打开文档
     * @param path  打开的路径
     * @param isReadOnly 是否只读。  true 只读，false 非只读
     * @return
     */
    public boolean openDocument(String path,boolean isReadOnly)
	{
    	writeLog("CommonPluginObject::openDocument("+path+","+isReadOnly+")");
		Object ole = getApplication();
		Object document = null;
		boolean flag = false;
		try{
			// Only the workbook open call takes the read-only flag directly; word documents and
			// presentations are opened normally and rely on the enableProtect step below for
			// read-only behaviour.
			if (ole instanceof vba.excel.Application)
			{
				vba.excel.Workbooks workbooks=((vba.excel.Application) ole).getWorkbooks();
				document=workbooks.open(path, null,Boolean.valueOf(isReadOnly), null, null, null, null,null,null,null,null, null,null,null,null);
			}
			else if (ole instanceof vba.powerpoint.Application)
			{
				vba.powerpoint.Presentations presentations=((vba.powerpoint.Application) ole).getPresentations();
				document=presentations.open(path, 0, 0, 1);
			}
			else
			{
					// Any application that is neither a spreadsheet nor a presentation is cast to
					// the word-processor type here; a different type throws ClassCastException,
					// which the catch block logs and turns into false.
					vba.word.Documents documents=((vba.word.Application)getApplication()).getDocuments();
					document=documents.open(path);
			}
			// Protection is applied to whatever is active after the open, and it runs even when
			// the open returned null; its boolean result is ignored, so it never changes the value
			// this method returns.
			if(isReadOnly)
			{
			   enableProtect(true);
			}
			else
			{
			   enableProtect(false);
			}
			// Success depends only on the open call returning a non-null object.
			if (document != null)
					flag = true;
		}catch(Exception e)
		{
			flag = false;
			writeLog("CommonPluginObject::openDocument()::Exception="+e.getMessage());
			ErrorLog.reportException(e);
		}
		return flag;
	}
	public boolean enableProtect(boolean isReadOnly)
	{
		Object ole = getApplication();
		try{
			// Protects or unprotects the active workbook or word document with the shared password
			// literal; presentations and other applications fall through untouched and still
			// return true.
			if (ole instanceof vba.excel.Application)
			        {
					vba.excel.Workbook activeWorkbook=((vba.excel.Application) ole).getActiveWorkbook();
					if(activeWorkbook!=null)
					{
					    if(isReadOnly==true)
					    {
					       // Each direction checks the current state first, so calling with the
					       // same flag twice never tries to protect an already protected workbook
					       // or to unprotect an open one.
					       if(activeWorkbook.isProtectWindows()==false)
					       activeWorkbook.protect("6TFC$RGB", false, true);
					    }
					    else
					    {
					       if(activeWorkbook.isProtectWindows()==true)
					       activeWorkbook.unprotect("6TFC$RGB");
					       
					    }
					}
				}
			else if (ole instanceof vba.word.Application)
			{
					vba.word.Document document=((vba.word.Application) ole).getActiveDocument();
					if(document!=null)
					{
					   if(isReadOnly==true)
					   {
						   // A protection type of -1 is treated as "unprotected": protect runs
						   // only in that state, and unprotect only in any other state.
						   if(document.getProtectionType()==-1)
							 document.protect(3,Boolean.FALSE,"6TFC$RGB", false, false);
					   }
					   else
					   {
						 if(document.getProtectionType()!=-1)
							 document.unprotect("6TFC$RGB");
					   }
					}
				}
		}catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		// Reached when no exception occurred, including when there was no active workbook or
		// document, so true does not guarantee that protection changed.
		return true;
	}
	
    /**
     * 远程打开文档
     * @param url  打开的路径
     * @param isReadOnly 是否只读。  true 只读，false 非只读
     * @param docMark  
     * @param email
     * @param token
     * @param mark   false
     * @return
     */
    
    public boolean openDocumentRemote(String url, boolean isReadOnly,String docMark, String email, String token, boolean mark) {
    	Object ole = getApplication();
    	String path = "";
        try{
        	// Downloads the remote file to a local path first; only IOException is caught here,
        	// and opening the path is then handed to openDocument, which applies the read-only
        	// flag.
        	path = ((AbstractApplication)ole).downloadFile(url,docMark, email, token, mark);
        }catch(IOException e)
    	{
        	writeLog("CommonPluginObject::openDocumentRemote()::Exception="+e.getMessage());
        	ErrorLog.reportException(e);
    		return false;
    	}
        // The downloaded path is passed through unchanged, so a successful download followed by a
        // failed open still reports false.
        return openDocument(path,isReadOnly);
    }
    
    /**
     * 远程打开文档
     * @param url  打开的路径
     * @param isReadOnly 是否只读。  true 只读，false 非只读
     * @param docMark  
     * @return
     */
    public boolean openDocumentRemote(String url,boolean isReadOnly, String docMark) 
    {
    	Object ole = getApplication();
    	String path="";
    	try {
    		// Same flow as the six-argument overload, using the shorter downloadFile variant that
    		// takes only the URL and document mark.
    		path = ((AbstractApplication)ole).downloadFile(url,docMark);
    	} catch(IOException e) 
    	{
    		writeLog("CommonPluginObject::openDocumentRemote()::Exception="+e.getMessage());
    		ErrorLog.reportException(e);
    		return false;
    	}
        return openDocument(path,isReadOnly);
    }
    
    /**
	 * 另存为文档
	 * 
	 * @param fullName 另存为的路径，为null时弹出另存为对话框
	 * @return 另存为文档是否成功
	 */
    public boolean saveAs(String fullName) {
		Object ole = getApplication();
		FileDialog fileDialog=null;
		// Save failure is detected only through the "saveFail" attribute on the main control, read
		// before and after the save.
		AppContext2 mainControl=((AbstractApplication)ole).getMainControl();
		if(mainControl.getAttribute("saveFail")!=null)
		{
			 // Cleared before saving so that a value left by an earlier failed save cannot make
			 // this call report failure.
			 mainControl.putProperty("saveFail",null);
		}
		try {
			if (ole instanceof vba.excel.Application) {
				if(fullName == null){
					// A null path opens the application's file dialog (type 2) instead of saving
					// directly; the dialog is shown and executed after the branch.
					fileDialog=((vba.excel.Application) ole).getFileDialog(2);  
				}
				else{
					vba.excel.Workbook activeWorkbook = ((vba.excel.Application) ole).getActiveWorkbook();
					if(activeWorkbook != null)
				    activeWorkbook.saveAs(fullName);

				}
			} else if (ole instanceof vba.word.Application) {
				if(fullName == null){
					fileDialog=((vba.word.Application) ole).getFileDialog(2);  
				}
				else{
					vba.word.Document activeDocument = ((vba.word.Application) getApplication()).getActiveDocument();
					if(activeDocument != null)
					activeDocument.saveAs(fullName);
				}
			} else if (ole instanceof vba.powerpoint.Application) {
				if(fullName == null){
					fileDialog=((vba.powerpoint.Application) ole).getFileDialog(2);  
				}
				else{
					vba.powerpoint.Presentation activePresentation = ((vba.powerpoint.Application) getApplication()).getActivePresentation();
					if(activePresentation != null)
					activePresentation.saveAs(fullName, 0, 0);

				}

			}
			// The dialog is run only when a null path was given and the application matched one of
			// the three branches.
			if(fileDialog!=null){
				fileDialog.show();
				fileDialog.execute();
			}
			// A save that throws is caught below and returns false; a save that fails without
			// throwing is reported through the attribute checked here.
			if(mainControl.getAttribute("saveFail")!=null)
			{
				return false;
			}
			else
			return true;
		} catch (Exception e) {
			return false;
		}

	}
    
    public boolean saveURL(String url,String type)
	{
    	Object ole = getApplication();
    	Document2 i=null;
		try{
	    int types=0;
	    type =type.toLowerCase();
	    // Only spaces are percent-encoded; other characters in the URL are passed to new URL
	    // unchanged.
	    url=url.replace(" ", "%20");
	    // Maps the type suffix to an export code by testing suffixes in this order. Example:
	    // "Report.DOCX" becomes "report.docx", fails the "doc", "xls", "ppt", "pdf", "uof", "rtf"
	    // and "txt" tests, and matches "docx", giving 6. Any unmatched suffix falls back to 7, and
	    // "eio" gives 0, for which upload exports nothing and reports failure.
	    if(type.endsWith("eio")==true)
	    	types= 0;
	    else
	    	if(type.endsWith("doc")==true||type.endsWith("xls")==true||type.endsWith("ppt")==true)
	    	{
	    		types= 1;
	    	}
	     else
	    	if(type.endsWith("pdf")==true)
	    		types = 2;
	        else
	        	if(type.endsWith("uof")==true)
	        		types=3;
	        	else
	        		if(type.endsWith("rtf")==true)
	        			types=4;
	        		else
	        			if(type.endsWith("txt")==true)
	        				types=5;
	        			else if(type.endsWith("docx")==true||type.endsWith("xlsx")==true||type.endsWith("pptx")==true)
	        				types=6;	
	        			else if(type.endsWith("uot")==true||type.endsWith("uos")==true||type.endsWith("uop")==true)
	        				types=7;
	        			else if(type.endsWith("ofd")==true)
	        				types=8;
	            	    else if (type.endsWith("xml")==true)
	            		    types = 9;
	            	    else 
	            	       types=7;
						 // The current Document2 is handed to upload only so that upload can
						 // reject a null document; the bytes themselves come from saveAsStream,
						 // which looks up the current document again.
						 i=((AbstractApplication) ole).mainControl.getDocumentManager().getCurrent();
						 writeLog("CommonPluginObject::saveURL()::URL=("+url+")");
			if(i!=null)
				writeLog("CommonPluginObject::saveURL()::iBinder="+i.getId());
			writeLog("CommonPluginObject::saveURL()::type="+types);
			 if (ole instanceof vba.excel.Application){
				// Commits any pending cell edit in the sheet view before exporting, so that the
				// exported bytes include it.
				SheetView sv=(SheetView) ((vba.excel.Application) ole).getMainControl().getView();
				 if(sv!=null)
				sv.commitEdit();
			    // Uses the boolean upload overload with no extra headers, so the server response
			    // body is not read.
			    return upload(new URL(url), i, types, null);		
			 }
			else if (ole instanceof vba.powerpoint.Application){
						return upload(new URL(url), i, types, null);		
					 }
			else if (ole instanceof vba.word.Application)
					 {
				      return upload(new URL(url), i, types, null);	
				     }
		}catch(Exception e)
		{
			writeLog("CommonPluginObject::saveURL()::Exception="+e.getMessage());
			ErrorLog.reportException(e);
			return false;
		}
			// Reached only when the application is none of the three known kinds.
			return false;
	}
	
	/**
	 * Returns either a Boolean or the server's response string, depending on how callback and
	 * options were passed (see the end of the method).
	 */
	public Object saveURL(String url, String type,String functionCallback,String options)
	{
		Object objectResult=null;
		Object ole = getApplication();
		Document2 i=null;
		String result="";
		try{
			int types=0;
			type =type.toLowerCase();
			url=url.replace(" ", "%20");
			if(type.endsWith("eio")==true)
				types= 0;
			else
				if(type.endsWith("doc")==true||type.endsWith("xls")==true||type.endsWith("ppt")==true)
				{
					types= 1;
				}
				else
					if(type.endsWith("pdf")==true)
						types = 2;
					else
						if(type.endsWith("uof")==true)
							types=3;
						else
							if(type.endsWith("rtf")==true)
								types=4;
							else
								if(type.endsWith("txt")==true)
									types=5;
								else if(type.endsWith("docx")==true||type.endsWith("xlsx")==true||type.endsWith("pptx")==true)
									types=6;	
								else if(type.endsWith("uot")==true||type.endsWith("uos")==true||type.endsWith("uop")==true)
									types=7;
								else if(type.endsWith("ofd")==true)
									types=8;
								else if (type.endsWith("xml")==true)
		            		        types = 9;
								else 
			            	       types=7;
			i=((AbstractApplication) ole).mainControl.getDocumentManager().getCurrent();
			writeLog("CommonPluginObject::saveURL()::URL=("+url+")");
			if(i!=null)
				writeLog("CommonPluginObject::saveURL()::iBinder="+i.getId());
			writeLog("CommonPluginObject::saveURL()::type="+types);
			HashMap map=null;			    
			if(options!=null&&!"".equals(options))
			{
				// Parses options as "key=value" pairs separated by "&". Example: "token=ab c& x
				// =1&=z&flag" gives {token="ab c", x="1"}: spaces are removed from keys only, "=z"
				// is skipped because its key is empty, and "flag" is skipped because it has no
				// "=". A trailing "=" stores an empty value.
				String properties[]=options.split("&");
				map=new HashMap(0);
				for(int j=0;j<properties.length;j++)
				{
					String property=properties[j];
					int index=property.indexOf("=");
					String keyProperty="";
					String valueProperty="";
					if(index!=-1&&index>0)
					{
						keyProperty=property.substring(0, index).replace(" ", "");
						if(index<property.length()-1)
							valueProperty=property.substring(index+1);
						map.put(keyProperty, valueProperty);
					}
					
				}
			}
			writeLog("CommonPluginObject::saveURL()::properties="+map);
			if (ole instanceof vba.excel.Application){
				SheetView sv=(SheetView) ((vba.excel.Application) ole).getMainControl().getView();
				if(sv!=null)
				sv.commitEdit();
				
			    // The parsed map is sent as request headers and functionCallback as the Cookie
			    // header by the string-returning upload.
			    result=upload(new URL(url), i, types,functionCallback,map);
			    objectResult=result;
			}
			else if (ole instanceof vba.powerpoint.Application)
			 {
				result=upload(new URL(url), i, types,functionCallback, map);
				objectResult=result;
			 }	    
			 else if (ole instanceof vba.word.Application)
			 {
			      result=upload(new URL(url), i, types,functionCallback, map);
			      objectResult=result;
			   
			     // For word documents the current Document2 is flushed after the upload; the other
			     // two applications skip this step.
			     i.flush();
			 }
		}catch(Exception e)
		{
			writeLog("CommonPluginObject::saveURL()::Exception="+e.getMessage());
			ErrorLog.reportException(e);
			result="";
		}
		// A Boolean is returned only when callback and options are both null or both empty, and it
		// is true for any non-empty response. Mixed inputs, such as a null callback with options
		// "", return the response string, which is "" on failure.
		if((functionCallback==null&&options==null)||("".equals(functionCallback)&&"".equals(options)))
		{
			boolean resultt=false;
			if("".equals(result))
				resultt=false;
			else
				resultt=true;
			objectResult=Boolean.valueOf(resultt);
		}
		else
			objectResult=result;
		return objectResult;
	}
	
	

    /**
     * 打印当前文档
     * @return   打印成功时returntrue，否则returnfalse
     */
    public boolean print()
	{
		Object ole = getApplication();
		try{
			if (ole instanceof vba.excel.Application)
			{
				vba.excel.Workbook activeWorkbook=((vba.excel.Application) ole).getActiveWorkbook();
				if(activeWorkbook!=null)
				{
					// Prints only the active sheet of the active workbook, using default arguments
					// throughout.
					activeWorkbook.getSheets().getActiveSheet().printOut(null, null, null,null, null, null, null, null);
				}
			}else if (ole instanceof vba.word.Application)
			{
					vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
					if(activeDocument!=null)
					{
						   // Prints the active document with fixed arguments; the seventh argument
						   // is the one printRevision varies.
						   activeDocument.printOut(false, false, 0, null, null, null,0, null,null, 0,false, false, null, 
						    	          false, null, null, null, null);	
					}
			}else if(ole instanceof vba.powerpoint.Application){
				
				Presentation activePresentation=((vba.powerpoint.Application) ole).getActivePresentation();
				if(activePresentation!=null)
				   activePresentation.printOut(-1,-1,null, 1,-1);
				
			}else
				return false;
		}catch(Exception e)
		{
			return false;
		}
		// Also reached when there is no active workbook, document or presentation, so true can
		// mean nothing was printed.
		return true;
	}
	
	/**
	 * 打印带修订标记的文字文档
	 * @param revision 修订打印方式
	 * @return 打印是否成功
	 */
	public boolean printRevision(int revision){
		boolean b = true;
		Object ole = getApplication();
        int isRevision=0;
		try{
			if (ole instanceof vba.word.Application)
			{
					vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
					if(activeDocument!=null)
					{
						// Maps the caller's mode to the seventh printOut argument: 0 becomes 2 and
						// 2 becomes 0. Any other value leaves the argument at 0 and instead sets
						// the revisions view type to 3, the same value showRevision uses for op 1.
						if(revision == 0){
							isRevision=2;							
						}else if(revision == 2){
							isRevision=0;	
						}
						else{
							// Unlike the other two modes, this changes the document's revision
							// view, and the change stays in effect after printing.
							activeDocument.getRevisions().setViewType(3);
						}
						activeDocument.printOut(false, false, 0, null, null, null,isRevision, null,null, 0,false, false, null, 
					    	          false, null, null, null, null);	
					}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			b = false;
		}
		return b;
	}
	
	/**
	 * 关闭当前文档
	 * @return 关闭文档是否成功
	 */
	public boolean close()
	{
		Object ole = getApplication();
		try{
			if (ole instanceof vba.excel.Application)
			{
				vba.excel.Workbook activeWorkbook=((vba.excel.Application) ole).getActiveWorkbook();
				if(activeWorkbook!=null)
				{
					activeWorkbook.close(null, null, null);
				}
			}
			else if (ole instanceof vba.word.Application)
			{
					vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
					if(activeDocument!=null)
					{
						activeDocument.close(Boolean.valueOf(true),Integer.valueOf(1),null);
					}
			}
			else if(ole instanceof vba.powerpoint.Application)
			{
				Presentation pre=((vba.powerpoint.Application) ole).getActivePresentation();
				if(pre!=null)
				pre.close();
			}
			else
				return false;
			
		}catch(Exception e)
		{
			return false;
		}
		// True also when nothing was active to close; false only for an unknown application kind
		// or an exception.
		return true;
	}
    
	/**
	 * 显示和隐藏所有工具栏。
	 * @return 显示和隐藏工具栏是否成功
	 */
	
    public boolean setToolbarAllVisible(boolean isVisible)
    {
    	Object ole = getApplication();
    	try{    		
    		if(ole instanceof AbstractApplication)
    		{
    			CommandBars commandBars= ((AbstractApplication)ole).getCommandBars();    			
    			if(commandBars!=null)
    			{
    				// View type 2 is handled by the bar named "menu bar"; every other view type
    				// toggles command bars 1 to 3, skipping any that are missing.
    				int viewType=((AbstractApplication)ole).getViewType();
    				if(viewType!= 2){ 
    					for (int i =1; i<=3; i++)
        				{
        					CommandBar cbr=commandBars.getItem(i);
        					if(cbr!=null)
        				    cbr.setVisible(isVisible);
        				}}else{
      
        					// The bar found by name is not checked for null, so a missing bar
        					// throws inside the try block and the method returns false.
        					String name="menu bar";
        				CommandBar cbr=commandBars.getItem(name);
    				    cbr.setVisible(isVisible);
        				}
    			}
    		}
    		    	  
    	}catch(Exception e){
    		return false;
    	}
    	return true;
    }
	
    /**
	 * 复制操作是否可用
	 * @param isVisible 是否可用, false  不可用,true 可用 
	 * @return 复制操作是否可用
	 */
	
    public boolean enableCopy(boolean isVisible)
    {
    	Object ole = getApplication();
    	try{
    		   // Both branches set action 12 to the requested state; an application that is not an
    		   // AbstractApplication is left unchanged and the method still returns true.
    		   if(isVisible)
    		   {
    		   if(ole instanceof AbstractApplication)
    			((AbstractApplication) ole).setActionEnabled(12,true);
    		   }
    		   else
    		   {
    			  if(ole instanceof AbstractApplication) 
   				((AbstractApplication) ole).setActionEnabled(12,false);
       		   }
    	}catch(Exception e)
    	{
    		return false;
    	}
    	return true;
    }
	
    /**
	 * 剪切操作是否可用
	 * @param isVisible 是否可用, false  不可用,true 可用 
	 * @return 剪切操作是否可用
	 */
	
    public boolean enableCut(boolean isVisible) {
    	Object ole = getApplication();
    	try{
    		   // Same pattern as enableCopy, using action 11.
    		   if(isVisible)
    		   {
    		   if(ole instanceof AbstractApplication)
    			((AbstractApplication) ole).setActionEnabled(11,true);
    		   }
    		   else
    		   {
    			  if(ole instanceof AbstractApplication) 
   				((AbstractApplication) ole).setActionEnabled(11,false);
       		   }
    	}catch(Exception e)
    	{
    		return false;
    	}
    	return true;
    }
    
    /**
	 * 设置修订标记是否可用
	 * @param isVisible 是否可用, false  不可用,true 可用 
	 * @return 是否可用修订标记
	 */

    public boolean enableRevision(boolean isVisible)
    {
    	Object ole = getApplication();
    	try {
			// Turns revision tracking on or off for the active word document; a missing document
			// is not an error and still returns true.
			if (ole instanceof vba.word.Application)
			{
					vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
					if(activeDocument!=null)
						activeDocument.setTrackRevisions(isVisible);
			}
			else
				return false;
		} catch (Exception e) {
			return false;
		}
		return true;
    }
    
	/**
	 * 设置视图显示比例
	 * @param zoomRadio 视图显示比例
	 */
    
    public void setZoomRadio(int zoomRadio){
    	Object ole = getApplication();
    	try {
			if (ole instanceof vba.word.Application)
			{
					vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
					if(activeDocument!=null)
					{
						//进行视图比例大小判断
						double curRadio = activeDocument.getActiveWindow().getView().getZoom().getPercentage();
						// The percentage is written only when it differs from the current one;
						// every failure is swallowed, and the method gives no result.
						if(curRadio!=zoomRadio){
							activeDocument.getActiveWindow().getView().getZoom().setPercentage(zoomRadio);
						}
					}
			}
		} catch (Exception e) {
		}
    }
    
	/**
	 * 获得当前常用文档视图组件比例
	 * @return 
	 */
    public double getZoomRadio(){
    	Object ole = getApplication();
    	try {
			if (ole instanceof vba.word.Application)
			{
					vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
					if(activeDocument!=null)
						return activeDocument.getActiveWindow().getView().getZoom().getPercentage();
			}
		} catch (Exception e) {
			// 0.0 stands for every failure: a non-word application, no active document, or an
			// exception.
			return 0.0;
		}
		return 0.0;
    	
    }
	
	/**
	 * 控制其它菜单命令
	 * @param commendId 命令名称：f_open/open、f_save/save、f_saveas/saveas、f_print/print、f_close/close、
	 *                  w_menu/menubar、w_tool/toolbar、w_statusbar/statusbar、w_navigator/navigator
	 * @param enable   true:可用
	 */
    public void setCompositeEnable(String commendId,boolean enable){
		 Object ole = getApplication();
		 try{ 
				 // Maps each command name (with or without its prefix) to a fixed action id or
				 // command-bar item. Unknown names change nothing, and a null name throws, which
				 // is printed and ignored. The status-bar entry toggles both bar item 6 and the
				 // status bar itself.
				 if(commendId.equals("f_open")||commendId.equals("open")){
				    ((AbstractApplication )ole).setActionEnabled(1, enable);
				 }else if(commendId.equals("f_save")||commendId.equals("save")){
					 ((AbstractApplication )ole).setActionEnabled(3, enable);
				 }else if(commendId.equals("f_saveas")||commendId.equals("saveas")){
					 ((AbstractApplication )ole).setActionEnabled(4, enable);
				 }else if(commendId.equals("f_print")||commendId.equals("print")){
					 ((AbstractApplication )ole).setActionEnabled(6, enable);
				 }else if(commendId.equals("f_close")||commendId.equals("close")){
					 ((AbstractApplication )ole).setActionEnabled(45, enable);
				 }else if(commendId.equals("w_menu")||commendId.equals("menubar")){
					 ((AbstractApplication )ole).getCommandBars().getItem(39).setVisible(enable);
         
				 }else if (commendId.equals("w_tool")||commendId.equals("toolbar")){
					 ((AbstractApplication )ole).getCommandBars().getItem(1).setVisible(enable);
					 ((AbstractApplication )ole).getCommandBars().getItem(2).setVisible(enable);
				 }else if(commendId.equals("w_statusbar")||commendId.equals("statusbar")){
					 ((AbstractApplication )ole).getCommandBars().getItem(6).setVisible(enable);
				    ((AbstractApplication )ole).setStatusBarVisible( enable);
				 }
				 else if(commendId.equals("w_navigator")||commendId.equals("navigator")){
					 ((AbstractApplication )ole).setTaskPaneEnabled(31,enable);
				 }
			    
		 }catch(Exception e){
			  e.printStackTrace();
		 }
		
    }
    
	
    public boolean createDocumentType() 
    {
       Object ole = getApplication();
       try{
            
           if(ole instanceof vba.word.Application)
           {
               // Runs only under a word-processor application on a system whose operating-system
               // string contains "Linux"; everything else returns false without creating a
               // document.
               String systemPlatForm=((vba.word.Application) ole).getSystem().getOperatingSystem();
               if(systemPlatForm.contains("Linux"))
               {
                  createDocument("docx");
                  Document document=((vba.word.Application) ole).getActiveDocument();
                  if(document==null)
                	  return false;
                  // Creates the named field at the current selection of the new document; the
                  // result is ignored, so an existing field of that name does not stop the type
                  // from being set.
                  insertDocumentField("公文域");
                  DocumentFields datafile=document.getDocumentFields();
                  if(datafile==null)
                	  return false;
                  // Stores this type literal, which getDocumentType maps to "01".
                  datafile.setDocType("决议");
               }
               else
                   return false;
            }
            else
                return false;
       }catch(Exception e)
       {
           return false;
       }
       return true;
      
    }
    
    
    public boolean setDocumentId(String documentId)
    {
        Object ole = getApplication();
        try
        {
            if(ole  instanceof vba.word.Application)
            {
                 Document document=((vba.word.Application) ole).getActiveDocument();
                 if(document!=null)
                 {
                     DocumentFields datafile=document.getDocumentFields();
                     if(datafile!=null)
                     {
                           // A missing document or field collection is skipped silently and still
                           // returns true.
                           datafile.setDocMarker(documentId); 
                     }
           
                 }
            }
        }catch(Exception e)
        {
            return false;
        }
        return true;
    }
    
    public String getDocumentId()
    {
       Object ole = getApplication();
       String documentId=null;
       try
       {
           if(ole  instanceof vba.word.Application){          
                Document  document=((vba.word.Application) ole).getActiveDocument();
                if(document !=null)
                {
                    DocumentFields datafile=document.getDocumentFields();
                    if(datafile!=null)
                        documentId=datafile.getDocMarker();
                }
           }
       }catch(Exception e)
       {
              return "";
       }
       // Null, a missing document or an exception all come back as "", so callers cannot tell "no
       // id" from a failure.
       if(documentId==null)
           return "";
       else
        return documentId;
    }
    
    
    public boolean setDocumentType(String documentType)
    {
        Object ole = getApplication();
        try{
        // Unlike setDocumentId, a missing document or field collection here returns false.
        if(ole  instanceof vba.word.Application)
        {          
             Document  document=((vba.word.Application) ole).getActiveDocument();
             if(document ==null)
            	 return false;
             DocumentFields datafile=document.getDocumentFields();
             if(datafile==null)
            	 return false;
                 datafile.setDocType(documentType);              
        }
        else
            return false;

        }catch(Exception e)
        {
            return false;
        }
        return true;
    }
    
    public String getDocumentType()
    {
        Object ole = getApplication();
        String documentType=null;
        try{
            if(ole  instanceof vba.word.Application){
                Document  document=((vba.word.Application) ole).getActiveDocument();
                if(document !=null)
                {
                    DocumentFields datafile=document.getDocumentFields();
                    if(datafile!=null)
                        documentType=datafile.getDocType();
               }
            }else{
                return "ZZ";
            }
       }catch(Exception e)
       {
              return"ZZ";
       }

        // Converts the stored type literal to a two-character code, counting up from "01" through
        // "09" and then "0A" to "0F" in the order listed. "0Z" is for the explicit "other"
        // literal, and "ZZ" for null, unknown values, a non-word application or an exception. The
        // third entry accepts both the half-width and the full-width bracket spelling.
        if(documentType==null)
            return"ZZ";

        else if(documentType.equals("决议"))
            return "01";

        else if(documentType.equals("决定"))
            return "02";

        else if(documentType.equals("命令(令)")||documentType.equals("命令（令）"))
            return "03";

        else if(documentType.equals("公报"))
            return "04";

        else if(documentType.equals("公告"))
            return "05";

        else if(documentType.equals("通告"))
            return "06";
        else if(documentType.equals("意见"))
            return "07";
        else if(documentType.equals("通知"))
            return "08";
        else if(documentType.equals("通报"))
            return "09";
        else if(documentType.equals("报告"))
            return "0A";
        else if(documentType.equals("请示"))
            return "0B";
        else if(documentType.equals("批复"))
            return "0C";
        else if(documentType.equals("议案"))
            return "0D";
        else if(documentType.equals("函"))
            return "0E";
        else if(documentType.equals("纪要"))
            return "0F";
        else if(documentType.equals("其他"))
            return "0Z";
        else return "ZZ";
    }

	
	/**设置文档属性
	 * @param name 属性名
	 * @param value 属性值
	 */
	public void setMetaData(String name, String  value) {
		Object ole = getApplication();
		DocumentProperties customDocumentProperties=null;
		try {
			if (ole instanceof vba.excel.Application)
			{
				vba.excel.Workbook activeWorkbook=((vba.excel.Application) ole).getActiveWorkbook();
				if(activeWorkbook!=null)
				customDocumentProperties=(DocumentProperties)activeWorkbook.getCustomDocumentProperties();
			}else if (ole instanceof vba.word.Application)
			{
					vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
					if(activeDocument!=null)
					customDocumentProperties=(DocumentProperties)activeDocument.getCustomDocumentProperties();
			}else if(ole instanceof vba.powerpoint.Application){
				
				Presentation activePresentation=((vba.powerpoint.Application) ole).getActivePresentation();
				if(activePresentation!=null)
				customDocumentProperties= activePresentation.getCustomDocumentProperties();
				
			}else
				return ;
		
		// Updates the custom property when one with this name exists, and otherwise adds it with
		// the value; errors are printed and ignored.
		if(customDocumentProperties!=null)
		{
			DocumentProperty  nameProperty=customDocumentProperties.item(name);
			
			if(nameProperty != null){
			 nameProperty.setValue(value);
			}
			else
				customDocumentProperties.add(name,false, null,value, null);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * 获取文档属性
	 * @param name 属性名
	 * @return
	 */
	public String getMetaData(String name) {
		Object ole = getApplication();
		DocumentProperties customDocumentProperties =null;
		try {
			if (ole instanceof vba.excel.Application)
			{
				vba.excel.Workbook activeWorkbook=((vba.excel.Application) ole).getActiveWorkbook();
				if(activeWorkbook!=null)
				customDocumentProperties=(DocumentProperties)activeWorkbook.getCustomDocumentProperties();
			}else if (ole instanceof vba.word.Application)
			{
					vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
					if(activeDocument!=null)
					customDocumentProperties=(DocumentProperties)activeDocument.getCustomDocumentProperties();
			}else if(ole instanceof vba.powerpoint.Application){
				
				Presentation activePresentation=((vba.powerpoint.Application) ole).getActivePresentation();
				if(activePresentation!=null)
				customDocumentProperties= activePresentation.getCustomDocumentProperties();
				
			}
			
			// The property is read and cast to String without checks, so any exception, including
			// a non-String value, is printed and gives "".
			if (customDocumentProperties == null)
				return "";
			else
				return (String) customDocumentProperties.item(name).getValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}

    /**
     *     插入图片
     * @param path 图片路径
     * @param left 图片左边界
     * @param top  图片顶部
     * @param width 图片宽度
     * @param height  图片高度
     * @return false 表示插入图片操作失败，反之成功。
     */
    public boolean insertPicture(String path, int left , int top, int width, int height)
    {
    	Object ole = getApplication();
    	Object object=null;
    	// All four inputs pass through Utilities.pointToPixel before use, and the picture calls
    	// receive the converted floats.
    	float left1=Utilities.pointToPixel(left);
    	float top1 =Utilities.pointToPixel(top);
    	float width1=Utilities.pointToPixel(width);
    	float height1=Utilities.pointToPixel(height);
    	try{
    		if(ole instanceof vba.excel.Application)
    		{
    			vba.excel.Workbook workbook=((vba.excel.Application) ole).getActiveWorkbook();
    			if(workbook!=null)
    			{
    				Object activeObject= workbook.getActiveSheet();
    				// Only a Worksheet can take a picture; any other kind of active sheet returns
    				// false.
    				if(!(activeObject instanceof Worksheet))
    					return false;
    				
    				Worksheet worksheet =(Worksheet)activeObject;
    				object=worksheet.getShapes().addPicture(path, 0, 0, left1, top1, width1, height1);
    			}
    		}
    		else if(ole instanceof vba.word.Application)
    		{
    			vba.word.Document document=((vba.word.Application) ole).getActiveDocument();
    			if(document!=null)
    			{
    				// A non-zero left or top inserts a floating shape at that position; when both
    				// are 0 the picture is inserted inline at the selection and the converted
    				// sizes are not passed. Example: (path, 0, 0, 100, 50) gives an inline
    				// picture.
    				if(left!=0||top!=0)
    				object=document.getShapes().addPicture(path, false, null, left1, top1, width1, height1, null);
    				else
        			object=document.getInlineShapes().addPicture(path, null, null, document.getSelection().getRange());
    			
    			}
                
            }
    		else if(ole instanceof vba.powerpoint.Application)
    		{
    			
    			Presentation presentation=((vba.powerpoint.Application) ole).getActivePresentation();
    			if(presentation!=null)
    			{
					// Inserts the picture on the active slide of the active presentation.
					object=presentation.getSlides().getActiveSlide().getShapes().addPicture(path,0 ,0, left1, top1, width1, height1);
    			}
    		}
    		
    		
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    		return false;
    	}
    	// Success means an insert call returned a shape; no active workbook, document or
    	// presentation leaves it null and gives false.
    	if(object!=null)
		{
			return true;
		}
		else
			return false;
    	
    }

    /**
     * 获取整篇文档的文本信息
     * @return
     */
		
    public String getText(){
    	
		Object ole = getApplication();
		String result=null;
		try {
			if (ole instanceof vba.word.Application)
			{
					vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
					if(activeDocument==null)
						return "";
					// Returns the full text of the document content; null and every failure are
					// turned into "".
					result=activeDocument.getContent().getText();
					if(result==null)
						return "";
			}
			else 
			 return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return result;
    }

    /**
     * 当前光标处退格
     * @return 
     */
    public boolean backspace() {
		Object ole = getApplication();
		try {
			if (ole instanceof vba.word.Application)
			{
					vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
					if(activeDocument==null)
						return false;
					// Acts at the current caret through the document; true means only that no
					// exception occurred.
					activeDocument.backspaceKey();
			}
			else 
			  return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
    }

    /**
     * 在光标处插入文本
     * @param text 要插入的文本
     * @return 在光标处输入文本是否插入成功
     */
    public boolean insertText(String text) {
		Object ole = getApplication();
		try {
			if (ole instanceof vba.word.Application)
			{
					vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
					// Appends the text after the selection range; a missing active document still
					// returns true.
					if(activeDocument!=null)
						activeDocument.getSelection().getRange().insertAfter(text);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 插入一个表格
	 * @param name 表格名
	 * @param rowNumber 表格行数
	 * @param columnNumber 表格列数
	 * @return 插入表格操作是否成功
	 */
	public boolean insertTable(String name,int rowNumber,int columnNumber){
		Object ole = getApplication();
		try {
			if (ole instanceof vba.word.Application)
			{
					vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
					if(activeDocument==null)
						return false;
					vba.word.Range range = activeDocument.getSelection().getRange();
					if(range==null)
						return false;
					// The columns count is passed before the rows count here, so the arguments
					// appear swapped relative to this method's own parameters. The name is applied
					// only when a table is returned, and the method returns true either way.
					vba.word.Table table = activeDocument.getTables().add(range,columnNumber, rowNumber, 0,null);
					if(table!=null)
					table.setTableName(name);	
			}
			else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
   	}
	
	/**
	 * Finds the table by the name given through insertTable and deletes it; an unknown name
	 * returns false.
	 */
	public boolean removeTable(String name)
	{
		Object ole = getApplication();
		try {
			if (ole instanceof vba.word.Application)
			{
				
	    			vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
	    			if(activeDocument==null)
					return false;
					vba.word.Table table = activeDocument.getTables().item(name);
					if(table==null)
						return false;
					table.delete();
			}
			else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 设置指定表格的某行高度
	 * @param name 表格名
	 * @param rowNum_ 行号，从0开始
	 * @param rowValue 行高
	 * @return 设置表格的某行高度是否成功
	 */
	public boolean setRowHeight(String name,int rowNum_,double rowValue){
		Object ole = getApplication();
		try {
			if (ole instanceof vba.word.Application)
			{   
					vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
					if(activeDocument==null)
						return false;
					vba.word.Table table = activeDocument.getTables().item(name);
					if(table==null)
						return false;
					// Converts the caller's zero-based row number to the collection's one-based
					// index: 0 addresses row 1.
					vba.word.Row row = table.getRows().item(rowNum_+1);
					if(row==null)
						return false;
					// The value is converted with Utilities.unitToPoint using unit code 2 before
					// it is applied; setColumnWidth does the same.
					row.setHeight(Utilities.unitToPoint((float)rowValue, 2));
					
			}
			else 
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * 设置指定表格的某列宽度
	 * @param name 表格名
	 * @param cloumnNumber 列号，从0开始
	 * @param cloumnValue 列宽
	 * @return 设置表格的某列宽度是否成功
	 */
   	 public boolean setColumnWidth (String name,int cloumnNumber,double cloumnValue){
   	        Object ole = getApplication();
   	        try {
   	        	if (ole instanceof vba.word.Application)
   	        	{
   	    			vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
   	    			if(activeDocument==null)
   					return false;
   					vba.word.Table table = activeDocument.getTables().item(name);
   					if(table==null)
   						return false;
   					// The column number is zero-based here as well and becomes a one-based index,
   					// so 2 addresses the third column.
   					vba.word.Column cloumn = table.getColumns().item(cloumnNumber+1);
   					if(cloumn==null)
    					return false;
   					cloumn.setWidth(Utilities.unitToPoint((float)cloumnValue, 2));

   				}
   	        	else
   	        		return false;
   	        } catch (Exception e) {
   	            e.printStackTrace();
   	            return false;
   	        }
   	        return true;
   	    }
	
	/**
	 * 设置某一单元格的受保护区域
	 * @param name 表格名
	 * @param rowNum_ 单元格所在行号
	 * @param columnNumber 单元格所在列号
	 * @param isProtect  true 表示单元格保护， false 表示单元格不保护
	 * @return 设置某一单元格的是否受保护
	 */
    public boolean setCellProtected(String name,int rowNum_,int columnNumber,boolean isProtect){
    	Object ole = getApplication();
        try {
        	if (ole instanceof vba.word.Application)
        	{
	
				vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
				if(activeDocument==null)
				return false;
				// Collects the document's existing protected ranges so they can be protected again
				// together with the new one.
				Range[] protectedAreas = activeDocument.getProtectedArea();
				Vector vector = new Vector(Arrays.asList(protectedAreas));

				vba.word.Table table = activeDocument.getTables().item(name);
				if(table==null)
				return false;
				// Row and column are passed to cell unchanged here, while cursorToCell adds 1 to
				// each.
				vba.word.Cell cell=table.cell(rowNum_, columnNumber);
				if(cell==null)
				return false;
				vba.word.Range range = cell.getRange();
				// An empty cell (start equal to end) is given a single space before it is
				// protected, and its range is read again, so the protected range is never empty.
				if(range.getStart()==range.getEnd()&&isProtect==true)
				{
					range.setText(" ");
					range=cell.getRange();
				}
				if(isProtect==true)
				{
					// Protection is rebuilt from scratch: an existing one is lifted, the new range
					// is appended, and every range is protected again with the shared password.
					if(vector.size()>0)
					activeDocument.unprotect("6TFC$RGB");
					vector.add(range);
					Range[] ranges = new Range[vector.size()];
					vector.toArray(ranges);
					activeDocument.protect(ranges, "6TFC$RGB", false);
				}
				else
				{
					// Removing protection lifts it for the whole document, not only for this cell,
					// whenever any protected area exists.
					if(protectedAreas.length>0)
					activeDocument.unprotect("6TFC$RGB");

				}

			}
			else
				return false;
		} catch (Exception e) 
        {
			e.printStackTrace();
			return false;
		}
		return true;
    }
	
    /**
     * 将光标定位到指定单元格
     * @param name 表格名
     * @param rowNum_ 行号，从0开始
     * @param columnNumber 列号，从0开始
     * @return 将光标定位到指定单元格是否成功
     */
	public boolean cursorToCell(String name,int rowNum_,int columnNumber){
		Object ole = getApplication();
		try {
	 		if (ole instanceof vba.word.Application)
			{
				vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
				if(activeDocument==null)
				return false;
				vba.word.Table table = activeDocument.getTables().item(name);
				if(table==null)
				return false;
				// Zero-based row and column become one-based indices: (0, 0) moves the caret to
				// the first cell.
				vba.word.Cell cell=table.cell(rowNum_+1, columnNumber+1);
				if(cell==null)
				return false;
				// Places the caret at the start of the cell's range.
				activeDocument.setOffset(cell.getRange().getStart());
			}
			else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
   	
    
    /**
	 * 设置用户是否具有接受修订命令的权限 
	 * @param isAllow 
	 * @return 接受修订命令的权限是否设置成功
	 */    
    public boolean enableRevisionAcceptCommand(boolean isAllow){
    	Object ole = getApplication();
        try {
            // Enables or disables six fixed action ids together; a non-word application is left
            // unchanged and still returns true.
            if (ole instanceof vba.word.Application){
            	((vba.word.Application) ole).setActionEnabledWithYozoID(397, isAllow);
				((vba.word.Application) ole).setActionEnabledWithYozoID(399, isAllow);
				((vba.word.Application) ole).setActionEnabledWithYozoID(411, isAllow);
            	((vba.word.Application) ole).setActionEnabledWithYozoID(856, isAllow);	
            	((vba.word.Application) ole).setActionEnabledWithYozoID(940, isAllow);
            	((vba.word.Application) ole).setActionEnabledWithYozoID(945, isAllow);
            	
            }
        } catch (Exception ex) {
        	return false;
        }
        return true;       
    }
    
    /**
     * 设置用户是否具有拒绝修订命令的权限 
     * @param isAllow 
     * @return 拒绝修订命令的权限是否设置成功
     */    
    
     public boolean enableRevisionRejectCommand(boolean isAllow){
     	Object ole = getApplication();
         try {
             // Same pattern as the accept variant, covering five fixed action ids.
             if (ole instanceof vba.word.Application){
            	 ((vba.word.Application) ole).setActionEnabledWithYozoID(857, isAllow);
             	 ((vba.word.Application) ole).setActionEnabledWithYozoID(398, isAllow);
             	 ((vba.word.Application) ole).setActionEnabledWithYozoID(412, isAllow);
             	 ((vba.word.Application) ole).setActionEnabledWithYozoID(400, isAllow);
             	 ((vba.word.Application) ole).setActionEnabledWithYozoID(681, isAllow);
             }
         } catch (Exception ex) {
         	return false;
         }
         return true;        
     }
    /**
     * 修订文档操作  
     * @param op={0:所有修订显示，1:所有修订隐藏，2：原文档标记}
     * @return 修订文档操作是否成功
     */
    public boolean showRevision(int op){
    	Object ole = getApplication();
    	int indexType=0;
    	// Maps op to a revision view type: 1 gives 3, 2 gives 1, and 0 or any other value gives 0.
    	// Example: showRevision(1) calls setViewType(3).
    	if(op==1)
    		indexType=3;
    	else if(op==2)
    		indexType=1;
    	
    	
    	
        try {
            if (ole instanceof vba.word.Application){
            Document document=((vba.word.Application) ole).getActiveDocument();
            if(document!=null)
            {
            	vba.word.Revisions revisions= document.getRevisions();
            	if(revisions!=null)
            		revisions.setViewType(indexType);
            	
            	
            }
            }
        } catch (Exception ex) {
        	return false;
        }
        return true;
    }
    
    /**
     * 设置用户名 
     * @param userName 要设置的用户名
     * @return 设置用户名是否成功
     */
    public boolean setUserName(String userName){
		 Object ole = getApplication();
		 try{
             // Sets the user name on whichever application kind is running; other kinds return
             // false.
             if (ole instanceof vba.excel.Application){
                 vba.excel.Application FileApp = ((vba.excel.Application) ole);
                 FileApp.setUserName(userName);
             }
             else if (ole instanceof vba.word.Application){
                 vba.word.Application WordApp = ((vba.word.Application) ole);
                 WordApp.setUserName(userName);
             }
             else if (ole instanceof vba.powerpoint.Application){
                 vba.powerpoint.Application Powerpointapp = ((vba.powerpoint.Application) ole);
                 Powerpointapp.setUserName(userName);
             }
             else 
            	 return false;
		 }catch(Exception e){
            e.printStackTrace();    
            return false;
		 }
		 return true;  
	}
    
    /**
     * 获取用户名
     * @return
     */
    public String getUserName(){
    	String user= null;
        Object ole = getApplication();
		 try{
            if (ole instanceof vba.excel.Application){
                vba.excel.Application FileApp = ((vba.excel.Application) ole);
                user = FileApp.getUserName();
            }
            else if (ole instanceof vba.word.Application){
                vba.word.Application WordApp = ((vba.word.Application) ole);
                user = WordApp.getUserName();
            }
            else if (ole instanceof vba.powerpoint.Application){
                vba.powerpoint.Application Powerpointapp = ((vba.powerpoint.Application) ole);
                 user = Powerpointapp.getUserName();
            }
            else
                return "";
		 }catch(Exception e){
           e.printStackTrace();
           return "";
		 }
		 // A null name from the application is returned as "", which is also the result for an
		 // unknown application or an exception.
		 if(user==null)
			 return "";
		 return user;
    }

	/**
	 *  把指定用户的修订进行显示与隐藏
	 * @param user 非空对象，必须为存在用户
	 * @param visible false：隐藏
	 * @return  设置成功返回true，否则false
	 */
	public boolean showRevisionAuthor(String user,boolean visible){
		Object ole = getApplication();
		 try{
			 if (ole instanceof vba.word.Application){
				vba.word.Application WordApp = ((vba.word.Application) ole);				
				vba.word.Reviewers reviewers=WordApp.getActiveWindow().getView().getReviewers();
				if(reviewers==null){					
					return false;
				}
				// An unknown user gives a null reviewer, in which case nothing changes and the
				// method still returns true.
				Reviewer viewer=reviewers.item(user);
                if(viewer!=null)
                {  
                	// Showing a user hides every reviewer first and then shows this one, so only
                	// that user's revisions stay visible. Hiding a user does the reverse: it shows
                	// everyone and then hides this one.
                	if(visible){
                	setAllUser(false);
                   viewer.setVisible(visible);
                	}else{
                	setAllUser(true);
                    viewer.setVisible(visible);
                	}
                }
			 }
		 }
		 catch(Exception e){
           return false;
		 }	
		 return true;						
	}
    
	 // 当显示指定用户时，将所有用户的修订进行隐藏
	private void setAllUser(boolean visibility){
		Object ole = getApplication();
		try{
			 if (ole instanceof vba.word.Application){
				vba.word.Application WordApp = ((vba.word.Application) ole);				
				vba.word.Reviewers reviewers=WordApp.getActiveWindow().getView().getReviewers();
				if(reviewers==null){					
					return ;
				}				
				// Reviewers are indexed from 1 through getCount; any null entries are skipped.
				for(int i=1;i<=reviewers.getCount();i++){
					Reviewer viewer=reviewers.item(i);
					if(viewer!=null){             
	                   viewer.setVisible(visibility);                   
	                }
					
				}
				
			 }
		}
		catch(Exception e){
           e.printStackTrace();
		}	
		
	}
	
	/**接受所有修订和格式
	 * @return 返回true或false，true为成功，false为失败
	 */
	public boolean acceptAllChanges()
	{
		Object ole = getApplication();
		try
		{
			if (ole instanceof vba.word.Application)
			{
				vba.word.Document doc = ((vba.word.Application)ole).getActiveDocument();
				if (doc == null)
					return false;
				// Accepts every revision in the active document regardless of author.
				doc.acceptAllRevisions();
			}
			else
				return false;
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	}
	
	/**拒绝所有修订和格式
	 * @return 返回true或false，true为成功，false为失败
	 */
	public boolean rejectAllChanges()
	{
		Object ole = getApplication();
		try
		{
			if (ole instanceof vba.word.Application)
			{
				vba.word.Document doc = ((vba.word.Application)ole).getActiveDocument();
				if (doc == null)
					return false;
				doc.rejectAllRevisions();
			}
			else
				return false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**针对某一特定人修订进行接受或拒绝   
	 * @param user 非空对象，必须为存在用户
	 * @param accept  true：接受修订  false：拒绝修订
	 * @return 针对某一特定人修订进行接受或拒绝是否成功
	 */
	public boolean filterCertainAuthor(String user,boolean accept)
	{
		Object ole = getApplication();
		try
		{
		 // Narrows the visible revisions to this user, accepts or rejects all revisions, and then
		 // makes every reviewer visible again. The application is cast without a type check, so a
		 // non-word application throws and the method returns false.
		 showRevisionAuthor(user, true);
		 vba.word.Document doc = ((vba.word.Application)ole).getActiveDocument();
		 if(doc!=null)
		 {
		   if (accept == true)
		   {
			doc.acceptAllRevisions();
		   }
		   else
		   {
			doc.rejectAllRevisions();
		   }
		 }
		 // Restores visibility for all reviewers even when there was no active document.
		 setAllUser(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**只显示某一个人的修订
	 * @param user 非空对象，必须为存在用户
	 * @return 只显示某一个人的修订是否成功
	 */
	public boolean showRevisionByUser(String user)
	{
		Object ole = getApplication();
		try
		{
		// Hides every reviewer before the type check; this has no effect on non-word applications,
		// because setAllUser checks the type itself.
		setAllUser(false);
		if (!(ole instanceof vba.word.Application))
			return false;
			Reviewer viewer = ((vba.word.Application)ole).getActiveWindow().getView().getReviewers().item(user);
		if (viewer == null)
			return false;
	    viewer.setVisible(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	
	/**在光标处插入域    
	 * @param attrName  域属性名
	 * @return 在光标处插入域操作是否成功
	 */
	public boolean insertDocumentField(String attrName){
		Object ole = getApplication();
		try{
			if (ole instanceof vba.word.Application)
			{
    			vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
    			if(activeDocument==null)
    				return false;
    			
    			vba.word.DocumentFields documentFields = activeDocument.getDocumentFields();
    			// Field names must be unique: an existing name makes the insert fail instead of
    			// adding a second field.
    			if(isExsitField(attrName))
                   return false;
    			// The new field takes the current selection range as its range.
    			documentFields.add(attrName, activeDocument.getSelection().getRange());

			}
			else
				return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
    
	    
	/**判断指定域是否存在
	 * @param name 要判断的域名
	 * @return 域是否存在
	 */
	public boolean isExsitField(String name){
		Object ole = getApplication();
		try{
			if (ole instanceof vba.word.Application)
			{
    			vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
    			if(activeDocument==null)
    				return false;
    			// Returns false for a missing document, a non-word application or an exception, so
    			// false does not always mean that the field is absent.
    			return activeDocument.getDocumentFields().exists(name); 

			}
			else
				return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	/**给指定域赋值
	 * @param name 域名
	 * @param text 域所要赋的值
	 * @return 给指定域赋值是否成功 
	 */
	public boolean setDocumentField(String name,String text){
		Object ole = getApplication();
		try{	
			if (ole instanceof vba.word.Application)
			{
				vba.word.Application wordApplication=((vba.word.Application) ole);
				// Turns field input mode on when it is off before writing, and leaves it on
				// afterwards; insertDocument and setDocumentMultiField do the same.
				if(wordApplication.getOptions().getInputModeForDocField()==false)
				    wordApplication.getOptions().setInputMode(true);
    			vba.word.Document activeDocument=wordApplication.getActiveDocument();
    			if(activeDocument==null)
    				return false;
    			vba.word.DocumentField documentField = activeDocument.getDocumentFields().item(name);
    			if(documentField==null)
    				return false;
    			// Read-only fields, as set by enableDocumentField(name, false), are refused rather
    			// than overwritten.
    			if(documentField.isReadOnly())
    			  return false;
    			
    			documentField.setText(text);
			}
			else
				return false;

		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
    
	 
	 
	 
	/**得到所有域
	 * @return 所有域字串，域名之间用“,”隔开
	 */
	public String getAllDocumentField(){
		Object ole = getApplication();
		String fieldString="";
		try{
			if (ole instanceof vba.word.Application)
			{
					vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
					if(activeDocument!=null)
					{
						vba.word.DocumentField[] allDocumentField= activeDocument.getAllDocumentField();
						if(allDocumentField!=null)
						{
							int i=0;
							// Joins the field names with commas, with none after the last: fields
							// a, b and c give "a,b,c".
							for(i=0;i<allDocumentField.length-1;i++)
								fieldString +=allDocumentField[i].getName()+",";
							fieldString +=allDocumentField[i++].getName();
							if(fieldString	!=null)
								return 	fieldString;
							else
								return "";
						}else{
							return "";
						}
					}	
			}
			else
				return "";
		}
		catch(Exception e){
			e.printStackTrace();
			return "";
		}
		return "";
	}

	/**删除指定域
	 * @param name
	 * @return 删除指定域是否成功
	 */
	public boolean deleteDocumentField(String name){
		Object ole = getApplication();
		try{
			if (ole instanceof vba.word.Application){
    			vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
    			if(activeDocument==null)
    				return false;

    			vba.word.DocumentField documentField = activeDocument.getDocumentFields().item(name);
    			if(documentField==null)
    				return false;
    			documentField.delete();
    		}
			else
				return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**设置指定域是否显示域名
	 * @param name 域名
	 * @param visible true 表示显示，false  表示不显示
	 * @return 设置指定域是否显示域名是否成功
	 */
	public boolean showDocumentField(String name,boolean visible){
		Object ole = getApplication();
		try{
			if (ole instanceof vba.word.Application){
    			vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
    			if(activeDocument==null)
    				return false;
    			vba.word.DocumentField documentField = activeDocument.getDocumentFields().item(name);
    			if(documentField==null)
    				return false;
    			// Hidden is the inverse of visible.
    			if(visible){
    			   	documentField.setHidden(false);
    			}else{
    			   	documentField.setHidden(true);
    			}


    		}
			else
				return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**得到域的值
	 * @param name 域名
	 * @return
	 */
	public String getDocumentFieldValue(String name){
		Object ole = getApplication();
		try{
			if (ole instanceof vba.word.Application){
    			vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
    			if(activeDocument==null)
    				return "";
    			vba.word.DocumentField documentField = activeDocument.getDocumentFields().item(name);
    			if(documentField==null)
    				return "";
    			// Returns the field's text, or "" when the field is missing, the text is null or
    			// an error occurs.
    			String text =documentField.getText();
    			if(text!=null)
    				return text;
    			else
    				return "";

    		}
			else
				return "";
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
	}
	
	/**设置域是否可编辑
	 * @param name 域名
	 * @param enabled true 表示可编辑
	 * @return 设置域是否可编辑是否成功
	 */
	public boolean enableDocumentField(String name,boolean enabled){
		Object ole = getApplication();
		try{
			if (ole instanceof vba.word.Application){
    			vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
    			if(activeDocument==null)
    				return false;
    			vba.word.DocumentField documentField = activeDocument.getDocumentFields().item(name);
    			if(documentField==null)
    				return false;
    			// Read-only is the inverse of enabled; setDocumentField refuses to write fields
    			// made read-only here.
    			if(enabled){
    			   	documentField.setReadOnly(false); 	
    			}else{
    				documentField.setReadOnly(true);
    			}


    		}
			else
				return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**留空域插入文档
	 * @param name 要插入的域名
	 * @param path 要插入的文档路径
	 * @return  留空域插入文档是否成功
	 */
	public boolean insertDocument(String name,String path){
		Object ole = getApplication();
		try{	
			if (ole instanceof vba.word.Application)
			{
				vba.word.Application wordApplication=((vba.word.Application) ole);
				if(wordApplication.getOptions().getInputModeForDocField()==false)
				    wordApplication.getOptions().setInputMode(true);
    			vba.word.Document activeDocument=wordApplication.getActiveDocument();
    			if(activeDocument==null)
    				return false;
    			vba.word.DocumentField documentField = activeDocument.getDocumentFields().item(name);
    			if(documentField==null)
    				return false;
    			// Replaces the field's content with a single space, places the caret at the
    			// field's start, and inserts the file there with insertDocument mode 2.
    			documentField.setText(" ");
    			vba.word.Range documentFieldRange = documentField.getRange();
    			if(documentFieldRange==null)
    				return false;
    			activeDocument.setOffset(documentFieldRange.getStart());
    			activeDocument.insertDocument(2, path, "",false);
	
			}
			else
				return false;

		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Places the caret relative to a named field according to positionType (1 start, 2 end, 3 and
	 * 4 start or end with input mode forced on, 5 select); any other value just refreshes and
	 * returns true.
	 */
	public boolean cursorToDocumentField(String name,int positionType){
		boolean b = true;
		Object ole = getApplication();
		 //location(1=开始，2=结束，3=强制输入前，4=强制输入后，5=选中)
		try{	
			if (ole instanceof vba.word.Application)
			{
				vba.word.Application wordApplication=((vba.word.Application) ole);
    			vba.word.Document activeDocument=wordApplication.getActiveDocument();
    			if(activeDocument==null)
    				return false;
    			DocumentField field = activeDocument.getDocumentFields().item(name);
    			// Layout is forced and the document refreshed before the null check, so this runs
    			// even when the field does not exist.
    			activeDocument.forceLayout();
    			activeDocument.refresh();
    			if(field==null)
    				return false;
    			switch(positionType){
		        		case 1:
		        	//开头
		        			try{
		        				// Modes 1 and 2 switch field input mode off, and modes 3 and 4
		        				// switch it on; a failure to change the mode is ignored and
		        				// positioning continues.
		        				if(wordApplication.getOptions().getInputModeForDocField()){
		        					wordApplication.getOptions().setInputMode(false);
		        				}			        				
		        			}catch(Exception e){
		        			}
		        			// Only mode 1 checks for a negative start offset, and returns false in
		        			// that case.
		        			if(field.getRange().getStart()>=0){
		        				activeDocument.setOffset(field.getRange().getStart());
		        			}else 
		        				return false;
		        		break;  
		        		case 2:
		        	//结尾
		        		try{
		        			if(wordApplication.getOptions().getInputModeForDocField()){
	        					wordApplication.getOptions().setInputMode(false);
	        				}			        				
	        			}catch(Exception e){
	        			}
		        		activeDocument.setOffset(field.getRange().getEnd());
		        		break;
		 		    case 3:
		        	//强制输入前
		        		try{
		        			if(wordApplication.getOptions().getInputModeForDocField()==false){
		        				wordApplication.getOptions().setInputMode(true);
		        			}
	        			}catch(Exception e){
	        			}
		        		activeDocument.setOffset(field.getRange().getStart());
		        		break;
		        	case 4:
		        	//强制输入后
		        		try{
		        			if(wordApplication.getOptions().getInputModeForDocField()==false){
		        				wordApplication.getOptions().setInputMode(true);
		        			}
	        			}catch(Exception e){
	        			}
		        		activeDocument.setOffset(field.getRange().getEnd());
		        		break;
		        	case 5:
		        	//选中
		        		 field.getRange().select();
		        		 break;
		        	default:
		        		;
			}
    			
    			// Refreshes again after the caret or selection has moved.
    			activeDocument.refresh();
	
			}
			else
				return false;
		}catch(Exception e){
			e.printStackTrace();
			b = false;
		}
		return b;
	}
	
	
	
	public boolean moveRight(){
		Object ole = getApplication();
		try{	
			if (ole instanceof vba.word.Application){
				vba.word.Application wordApplication=((vba.word.Application) ole);
    			vba.word.Document activeDocument=wordApplication.getActiveDocument();
    			if(activeDocument!=null){
    				// Moves the selection one step with fixed arguments; moveLeft mirrors it, and
    				// moveUp and moveDown use their own fixed arguments.
    				activeDocument.getSelection().moveRight(1, 1, 0);
    			}
    			else
    				return false;
    		}
			else
				return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean moveLeft(){
		Object ole = getApplication();
		try{	
			if (ole instanceof vba.word.Application){
				vba.word.Application wordApplication=((vba.word.Application) ole);
    			vba.word.Document activeDocument=wordApplication.getActiveDocument();
    			if(activeDocument!=null){
    				activeDocument.getSelection().moveLeft(1, 1, 0);
    			}
    			else
    				return false;
    		}
			else
				return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public boolean moveUp(){
		Object ole = getApplication();
		try{	
			if (ole instanceof vba.word.Application){
				vba.word.Application wordApplication=((vba.word.Application) ole);
    			vba.word.Document activeDocument=wordApplication.getActiveDocument();
    			if(activeDocument!=null){
    				activeDocument.getSelection().moveUp(null, null, 0);
    			}
    			else
    				return false;
    			
    		}
			else
				return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public boolean moveDown(){
		Object ole = getApplication();
		try{	
			if (ole instanceof vba.word.Application){
				vba.word.Application wordApplication=((vba.word.Application) ole);
    			vba.word.Document activeDocument=wordApplication.getActiveDocument();
    			if(activeDocument!=null){
    				activeDocument.getSelection().moveDown(5, 1, 0);
    			}
    			else
    				return false;
    			
    		}
			else
				return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public boolean insertParagraph(){
		Object ole = getApplication();
		try{	
			if (ole instanceof vba.word.Application){
				vba.word.Application wordApplication=((vba.word.Application) ole);
    			vba.word.Document activeDocument=wordApplication.getActiveDocument();
    			if(activeDocument!=null){
    				activeDocument.getSelection().getRange().insertParagraph();
    			}
    			else
    				return false;
    			
    		}
			else
				return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	public boolean copy(){
		Object ole = getApplication();
		try{	
			if (ole instanceof vba.word.Application){
				vba.word.Application wordApplication=((vba.word.Application) ole);
    			vba.word.Document activeDocument=wordApplication.getActiveDocument();
    			if(activeDocument!=null){
    				activeDocument.getSelection().getRange().copy();
    			}
    			else
    				return false;
    			
    		}
			else
				return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	public boolean paste(int wdPasteType){
		Object ole = getApplication();
		try{	
			if (ole instanceof vba.word.Application){
				vba.word.Application wordApplication=((vba.word.Application) ole);
    			vba.word.Document activeDocument=wordApplication.getActiveDocument();
    			if(activeDocument!=null){
    				vba.word.Range range = activeDocument.getSelection().getRange();
    				// Only paste types 1 and 2 are accepted, and they map to pasteAndFormat codes
    				// 16 and 20; any other value returns false without pasting.
    				if(wdPasteType==1){
    					range.pasteAndFormat(16);
    				}else if(wdPasteType==2){
    					range.pasteAndFormat(20);
    				}else
    					return false;
    				
    			}
    			else
    				return false;
    		}
			else
				return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	public boolean setFont(String fontName){
		Object ole = getApplication();
		try{	
			if (ole instanceof vba.word.Application){
				vba.word.Application wordApplication=((vba.word.Application) ole);
    			vba.word.Document activeDocument=wordApplication.getActiveDocument();
    			if(activeDocument!=null){
    				vba.word.Range range = activeDocument.getSelection().getRange();
  
					// Sets both the font name and its ASCII name on the selection range to the
					// same value.
					range.getFont().setName(fontName);
					range.getFont().setNameAscii(fontName);

    			}
    			else
    				return false;
    		}
			else
				return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public boolean setFontSize(double size)
	{
	 Object ole = getApplication();
	 try
	 {
	  if(ole instanceof vba.excel.Application)
	  {
		vba.excel.Workbook workbook=((vba.excel.Application) ole).getActiveWorkbook();
		if(workbook!=null)
		{
			Object activeObject= workbook.getActiveSheet();
			if(!(activeObject instanceof Worksheet))
				return false;
			Worksheet worksheet = (Worksheet)activeObject;
			// For spreadsheets the size applies to every cell of the active worksheet, not just
			// the selection; for word documents only the selection range changes.
			worksheet.getCells().getFont().setSize(size);
		}
		else
			return false;
	  }
	  else if(ole instanceof vba.word.Application)
	  {
		vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
	    if(activeDocument!=null)
	    {
	      vba.word.Range range = activeDocument.getSelection().getRange();
	      range.getFont().setSize(size);
	    }
	    else
	    	return false;
	  }
	  else
		  return false;
	 }catch(Exception e)
	 {
		 return false;
	 }
	 return true;
	}
	
	public boolean renameDocField(String oldName,String newName){
		Object ole = getApplication();
		try{
			if (ole instanceof vba.word.Application)
    		{
				vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
    			if(activeDocument==null)
    				return false;
    			// Renaming fails when a field already has the new name, which includes renaming a
    			// field to its own name.
    			if(activeDocument.getDocumentFields().item(newName)!=null)
    				return false;
    			vba.word.DocumentField documentField = activeDocument.getDocumentFields().item(oldName);
    			if(documentField==null)
    				return false;
    			documentField.setName(newName);	
    		}else
    				return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;			
		}
		return true;
	}
	
	/*
	 * 增加行数
	 * type:1在光标所在行之前增加一行，2在光标所在行之后增加一行
	 * */
	public boolean addRow(int type){
		Object ole = getApplication();
		try{
			if (ole instanceof vba.word.Application)
    		{
				vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
    			if(activeDocument==null)
    				return false;
    			vba.word.Tables tables = activeDocument.getTables();
    			vba.word.Cells cells = activeDocument.getSelection().getCells();
    			if(tables==null)
    				return false;
    			vba.word.Table table = tables.getActiveTable();
    			if(table==null||cells==null)
    				return false;
    			// Uses the row of the first selected cell; type 1 inserts before it, type 2 before
    			// the following row, and any other type changes nothing and still returns true.
    			vba.word.Row row = cells.item(1).getRow();
    			if(type==1){
    				
    				table.getRows().add(row);
    				
    			}else if(type==2){
    				//下一行
    				int index = row.getIndex();
    				// Example: with the caret in row 3, type 2 fetches row 4 and adds a new row
    				// before it, between rows 3 and 4.
    				vba.word.Row nextRow = table.getRows().item(index+1);
    				table.getRows().add(nextRow);
    			}
    		}else{
    			return false;
    		}
		}catch(Exception e){
			e.printStackTrace();
			return false;			
		}
		return true;
	}
	
	public boolean deleteRow(){
		Object ole = getApplication();
		try{
			if (ole instanceof vba.word.Application)
    		{
				vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
    			if(activeDocument==null)
    				return false;
    			vba.word.Tables tables = activeDocument.getTables();
    			vba.word.Cells cells = activeDocument.getSelection().getCells();
    			if(tables==null||tables.getActiveTable()==null||cells==null)
    				return false;
    			// Deletes only the row holding the first selected cell, even when the selection
    			// spans several rows.
    			vba.word.Row row = cells.item(1).getRow();
    			row.delete();
    		}else{
    			return false;
    		}
		}catch(Exception e){
			e.printStackTrace();
			return false;			
		}
		return true;

	}
	
	public boolean deleteParagraph(){
		Object ole = getApplication();
		try{
			if (ole instanceof vba.word.Application)
    		{
				vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
    			if(activeDocument==null)
    				return false;
    			vba.word.Range selectionRange = activeDocument.getSelection().getRange();
    			vba.word.Paragraphs paragraphs = selectionRange.getParagraphs();
    			if(paragraphs==null)
    				return false;
    			// Deletes only when the selection lies within exactly one paragraph; a selection
    			// spanning several paragraphs collapses the caret to its start and deletes
    			// nothing, yet still returns true.
    			if(paragraphs.getCount()==1)
    				paragraphs.delete(0);
    			else
    				activeDocument.setOffset(selectionRange.getStart());
    		}else{
    			return false;
    		}
		}catch(Exception e){
			e.printStackTrace();
			return false;			
		}
		return true;
	}
	
	public boolean deleteTable(){
		Object ole = getApplication();
		try{
			if (ole instanceof vba.word.Application)
    		{
				vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
    			if(activeDocument==null)
    				return false;
    			Tables tables = activeDocument.getTables();
    			if(tables==null)
    				return false;
    			// Deletes the table that holds the selection; false when there is none.
    			vba.word.Table table = tables.getActiveTable();
    			if(table==null)
    				return false;
    			table.delete();
    		}else{
    			return false;
    		}
		}catch(Exception e){
			e.printStackTrace();
			return false;			
		}
		return true;
	}
	public boolean deleteAllComments(){
		Object ole = getApplication();
		try{
			if (ole instanceof vba.word.Application)
    		{
				vba.word.Document activeDocument=((vba.word.Application) ole).getActiveDocument();
    			if(activeDocument==null)
    				return false;
    			vba.word.Comments comments = activeDocument.getComments();
    			// Removes every comment in the active document.
    			comments.deleteAllComments();
    		}else{
    			return false;
    		}
		}catch(Exception e){
			e.printStackTrace();
			return false;			
		}
		return true;
	}
	
	
	public boolean fullScreen(){
		Object ole = getApplication();
		try{
			// Only switches full-screen on; nothing here turns it off.
			if (ole instanceof AbstractApplication)
    		{
    			((AbstractApplication)ole).setFullScreen(true);
    		}else{
    			return false;
    		}
		}catch(Exception e){
			e.printStackTrace();
			return false;			
		}
		return true;
	}
	
    public boolean setDocumentMultiField(String names, String values, int isLock){
        Object ole = getApplication();
        try
        {
            if(ole  instanceof vba.word.Application)
            {
                vba.word.Application wordApplication=((vba.word.Application) ole);
                if(wordApplication.getOptions().getInputModeForDocField()==false)
                     wordApplication.getOptions().setInputMode(true);
                Document activeDocument=((vba.word.Application) ole).getActiveDocument();
                if(activeDocument!=null)
                {
                    Boolean flag = new Boolean(false);
                    // Both lists are split on the literal separator "@#_*@" (the regex escapes the
                    // star). Example: names "a@#_*@b" with values "1@#_*@2" sets field a to "1"
                    // and b to "2".
                    String[] fieldName = names.split("@#_\\*@");
                    String[] fieldValues = values.split("@#_\\*@");
                    // Names and values are paired by position. Because split drops trailing empty
                    // strings, values "1@#_*@" give one value for two names, and the second index
                    // throws; the catch block returns false after the earlier fields have already
                    // been written.
                    for(int i=0;i<fieldName.length;i++)
                    {
                        flag=isExsitField(fieldName[i]);
                    
                        if(flag)
                        {
                            DocumentField documentField = activeDocument.getDocumentFields().item(fieldName[i]);
                            // Writes a single space before the real value, replacing the old
                            // content first.
                            if(fieldValues[i]!=null)
                            {
                            	documentField.setText(" ");
                                documentField.setText(fieldValues[i]);
                            }
                            else
                            	documentField.setText(" ");
                            
                            // isLock 0 locks the field, first filling an empty one with a hidden
                            // space; 1 unlocks it; any other value leaves its state as it was.
                            if(0 == isLock)
                            {
                                if(0 >= documentField.getText().length())
                                {
                                documentField.setText(" ");
                                documentField.getRange().getFont().setHidden(1);
                                }
                                documentField.setReadOnly(true); 
                            }
                            else if(1 == isLock)
                            {
                                documentField.setReadOnly(false);
                            }
                    }

                    }
                    // Names with no matching field are skipped, so true does not mean that every
                    // name was set.
                    return true;
                }
                else
                    return false;
            }
            else
                return false;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }
   
    /**
	 * 剪切文档到剪切板
	 * @return 剪切文档到剪切板是否成功
	 */
	public boolean cut()
	{
		Object ole = getApplication();
		try
		{
			if (ole instanceof vba.word.Application)
			{
				Document activeDocument=((vba.word.Application)ole).getActiveDocument();
				if(activeDocument==null)
					return false;
				activeDocument.getSelection().getRange().cut();
			}
			else
			{
				return false;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	/**
	 * Exports the current document in the format for type, POSTs the bytes to the URL with any
	 * extra headers and a Cookie header, and returns the response body. It returns "" on failure,
	 * and "true" when the server replies with an empty body.
	 */
	public String upload(URL url, Object objDocumentStream, int type,String functionCallback,HashMap hash)
	{
		writeLog("CommonPluginObject::upload()::start");
		String value="";
		if (url == null)
			return "";
		if(objDocumentStream==null)
		{
			return "";
		}
		byte[] byteOutput=null;
        String contentType="";
        // Utilities.checkPicture is given the application and document before any export begins.
        Utilities.checkPicture(getApplication(), objDocumentStream);
    	int appType=this.getAppType();
		switch (type)
		{
		// Type 0 produces no bytes, so the null check after the switch returns "".
		case 0:	//eio
			
			break;
		case 1:	//doc,xls,ppt
			// For the types shared by several applications, appType chooses the media type: 0
			// pairs with the spreadsheet type, 1 with the word type, 2 with the presentation type;
			// any other appType leaves it empty.
			if(appType == 0)
			{
				contentType = "application/msexcel";
			}
			else if(appType == 1)
			{
				contentType = "application/msword";
			}
			else if(appType == 2)
			{
				contentType = "application/powerpoint";
			}
			byteOutput=saveAsStream(type);
			break;
		case 2:	//pdf
		    byteOutput=saveAsStream(type);
		    contentType="application/pdf";
			break;
		case 3://uof
			byteOutput=saveAsStream(type);
			contentType="application/uof";
			break;	
		case 4://rtf
			contentType="application/rtf";
			byteOutput=saveAsStream(type);		
			break;
		case 5://txt
			byteOutput=saveAsStream(type);
			contentType="text/plain";
			break;
		case 6:     	//docx/xlsx/pptx
			byteOutput = saveAsStream(type);
			   if(appType == 0)
			   {
			     contentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
			   }
			   else if(appType == 1)
			   {
				   contentType =" application/vnd.openxmlformats-officedocument.wordprocessingml.document";
			   }
			   else if(appType == 2)
			   {
				   contentType ="application/vnd.openxmlformats-officedocument.presentationml.presentation";
   		
			   }
			break;					
		case 7:	//uot/uos/uop
			byteOutput=saveAsStream(type);
			if(appType == 0)
			{
			contentType = "application/uos";
			}
			else if(appType == 1)
			{
				contentType = "application/uot";
			
			}
			else if(appType == 2)
			{
				contentType = "application/uop";
				
			}
			break;
		case 8:     	//ofd
			// Font embedding is switched on only around this export. saveAsStream catches its own
			// exceptions, so the reset on the next line always runs.
			OfdExporter.embedFontEnabled = true;
			byteOutput=saveAsStream(type);
			OfdExporter.embedFontEnabled = false;
			contentType="application/ofd";
			break;
		case 9:     	//xml
			byteOutput=saveAsStream(type);
			contentType="application/xml";
			break;
		
		default:
			// An unknown type throws here, outside the try block, so the exception reaches the
			// caller; saveURL catches it as a failure.
			throw new MacroRunException("常量不存在"+type);
		}
		writeLog("CommonPluginObject::upload()::contentType="+contentType);
		writeLog("CommonPluginObject::upload()::stream_length="+(byteOutput!=null ? byteOutput.length :"null"));
		// A failed export (null bytes) ends the upload before any connection is opened.
		if(byteOutput==null)
			return "";
		try
		{
			writeLog("CommonPluginObject::upload()::openConnection");
			URLConnection connection = null;
			int protocol = -1;
			// Only http and https are accepted; any other scheme returns "" without connecting.
			String strUrlProtocol = url.getProtocol().toLowerCase();
			if ("http".equals(strUrlProtocol))
			    protocol = 1;
			else if ("https".equals(strUrlProtocol))
			    protocol = 2;

			if (protocol == -1)
				return "";
			if (protocol == 1)
			{
				// 创建连接
				connection = (HttpURLConnection) url.openConnection();

			} else if (protocol == 2)
			{
				// 建立https安全连接链接
				connection = (HttpsURLConnection) url.openConnection();

			}
			
			connection.setDoInput(true);
			connection.setDoOutput(true);
			if (connection instanceof HttpURLConnection)
			{
				((HttpURLConnection) connection).setRequestMethod("POST");
			}
			
			writeLog("CommonPluginObject::upload()::setRequestProperty");
			// Each option from saveURL becomes a request header with the same name and value.
			if(hash!=null&&hash.size()>0)
			{
				Object[] key=hash.keySet().toArray();
				for(int i=0;i<key.length;i++)
				{
					connection.setRequestProperty(String.valueOf(key[i]), String.valueOf(hash.get(key[i])));
				}
					
			}
			// Set after the option headers, so this value is the one used for the "content-type"
			// key.
			connection.setRequestProperty("content-type", contentType);

            
            if (functionCallback != null)
            {
                // The callback string is sent verbatim as the Cookie header whenever it is
                // non-null.
                connection.setRequestProperty("Cookie", functionCallback);
            }
			
			writeLog("CommonPluginObject::upload()::writeData");
			BufferedOutputStream output = new BufferedOutputStream(
					connection.getOutputStream());
			output.write(byteOutput);
			output.flush();
			InputStream is = connection.getInputStream();  
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));  
	        StringBuffer result=new StringBuffer();
			String temp ="";
	        // The response is decoded as UTF-8 and its lines are joined with the line breaks
	        // dropped.
	        while ((temp = br.readLine()) != null) {  
	            	result.append(temp);  
	        }  
			output.close();  
			is.close();  
			if (protocol == 1)
			{
			((HttpURLConnection) connection).disconnect();
			}
			else if(protocol ==2)
			{
				((HttpsURLConnection) connection).disconnect();
			}

			writeLog("CommonPluginObject::upload()::disconnect");
	         value=result.toString(); 
	         
	         // An empty response body counts as success and becomes the string "true", so callers
	         // can treat "" alone as failure.
	         if(value==null||"".equals(value))
	             value="true";
	         writeLog("CommonPluginObject::upload()::value = "+value);
		} catch (Exception ex)
		{
			// HttpURLConnection throws from getInputStream on an HTTP error status, so such
			// responses end up here and give "".
			writeLog("CommonPluginObject::upload()::Exception="+ex.getMessage());
			ErrorLog.reportException(ex);
			return "";
		}
		writeLog("CommonPluginObject::upload()::end=true");
		return value;
	}
	
	/**
	 * Same export and POST flow as the string-returning overload, without the Cookie header and
	 * without reading the response body; true means the request completed without an exception.
	 */
	public boolean upload(URL url, Object objDocumentStream, int type,HashMap hash)
	{
		writeLog("CommonPluginObject::upload()::start");
		if (url == null)
			return false;
		if(objDocumentStream==null)
		{
			return false;
		}
		byte[] byteOutput=null;
        String contentType="";	
	
        Utilities.checkPicture(getApplication(), objDocumentStream);
        
    	int appType=this.getAppType();
		switch (type)
		{
		case 0:	//eio
			
			break;
		case 1:	//doc,xls,ppt
			if(appType == 0)
			{
				contentType = "application/msexcel";
			}
			else if(appType == 1)
			{
				contentType = "application/msword";
			}
			else if(appType == 2)
			{
				contentType = "application/powerpoint";
			}
			byteOutput=saveAsStream(type);
			break;
		case 2:	//pdf
		    byteOutput=saveAsStream(type);
		    contentType="application/pdf";
			break;
		case 3://uof
			byteOutput=saveAsStream(type);
			contentType="application/uof";
			break;	
		case 4://rtf
			contentType="application/rtf";
			byteOutput=saveAsStream(type);		
			break;
		case 5://txt
			byteOutput=saveAsStream(type);
			contentType="text/plain";
			break;
		case 6:     	//docx/xlsx/pptx
			byteOutput = saveAsStream(type);
			   if(appType == 0)
			   {
			     contentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
			   }
			   else if(appType == 1)
			   {
				   contentType =" application/vnd.openxmlformats-officedocument.wordprocessingml.document";
			   }
			   else if(appType == 2)
			   {
				   contentType ="application/vnd.openxmlformats-officedocument.presentationml.presentation";
   		
			   }
			
			break;
		case 7:	//uot/uos/uop
			byteOutput=saveAsStream(type);
			if(appType == 0)
			{
			contentType = "application/uos";
			}
			else if(appType == 1)
			{
				contentType = "application/uot";
			
			}
			else if(appType == 2)
			{
				contentType = "application/uop";
				
			}
			break;
		case 8:     	//ofd
			OfdExporter.embedFontEnabled = true;
			byteOutput=saveAsStream(type);
			OfdExporter.embedFontEnabled = false;
			contentType="application/ofd";
			break;
		case 9:		//xml
			byteOutput=saveAsStream(type);
			contentType = "application/xml";
			break;
		
		default:
			throw new MacroRunException("常量不存在"+type);
		}
		writeLog("CommonPluginObject::upload()::contentType="+contentType);
		writeLog("CommonPluginObject::upload()::stream_length="+(byteOutput!=null ? byteOutput.length :"null"));
		if(byteOutput==null)
			return false;
		try
		{
			writeLog("CommonPluginObject::upload()::openConnection");
			URLConnection connection = null;
			
			int protocol = -1;
			String strUrlProtocol = url.getProtocol().toLowerCase();
			if ("http".equals(strUrlProtocol))
			    protocol = 1;
			else if ("https".equals(strUrlProtocol))
			    protocol = 2;
			if (protocol == -1)
				return false;
			if (protocol == 1)
			{
				// 创建连接
				connection = (HttpURLConnection) url.openConnection();

			} else if (protocol == 2)
			{
				// 建立https安全连接链接
				connection = (HttpsURLConnection) url.openConnection();

			}
			
			connection.setDoInput(true);
			connection.setDoOutput(true);
			if (connection instanceof HttpURLConnection)
			{
				((HttpURLConnection) connection).setRequestMethod("POST");
			}
			
			writeLog("CommonPluginObject::upload()::setRequestProperty");
			// Unlike the other overload, a non-null but empty map is also iterated, which makes no
			// difference since no headers are added.
			if(hash!=null)
			{
				Object[] key=hash.keySet().toArray();
				for(int i=0;i<key.length;i++)
				{
					connection.setRequestProperty(String.valueOf(key[i]), String.valueOf(hash.get(key[i])));
				}
			}
			connection.setRequestProperty("content-type", contentType);

			writeLog("CommonPluginObject::upload()::wirteData");
			BufferedOutputStream output = new BufferedOutputStream(
					connection.getOutputStream());
			output.write(byteOutput);
			output.flush();

			// Opening the input stream completes the request and surfaces an error status as an
			// exception; the body itself is never read.
			InputStream is = connection.getInputStream();  
			output.close();
			is.close();
			if (protocol == 1)
			{
				((HttpURLConnection) connection).disconnect();
			}
			else if(protocol ==2)
			{
				((HttpsURLConnection) connection).disconnect();
			}
			
			writeLog("CommonPluginObject::upload()::disconnect");
		} catch (Exception ex)
		{
			writeLog("CommonPluginObject::upload()::Exception="+ex.getMessage());
			ErrorLog.reportException(ex);
			return false;
		}
		writeLog("CommonPluginObject::upload()::end=true");
		return true;
	}
	
	/**
	 * Synchronized so that concurrent exports of the current document run one at a time. It
	 * returns null when there is no current document, the application is not an
	 * AbstractApplication, or the export throws.
	 */
	public synchronized byte[] saveAsStream(int formatType)
	{
		writeLog("CommonPluginObject::saveAsStream()::formatType="+formatType);
		Object obj = getApplication();
		byte[] byteFile=null;
		try
		{
			Document2 i=null;
			if (obj instanceof AbstractApplication)
			{
				
				 i=((AbstractApplication) obj).mainControl.getDocumentManager().getCurrent();
				if(i==null)
					return null;
				// Format codes outside 0 to 9 give an empty array rather than null, so the upload
				// methods would still send a request with an empty body.
				if(formatType<0||formatType>9)
					return new byte[0];
				
				writeLog("CommonPluginObject::saveAsStream()::start");
				byte[] bytes=i.exportStream(i, formatType);
				writeLog("CommonPluginObject::saveAsStream()::source="+bytes);
				writeLog("CommonPluginObject::saveAsStream()::source.length="+bytes.length);
				// Returns a fresh copy of the exported bytes rather than the array exportStream
				// produced.
				byteFile=new byte[bytes.length];
				System.arraycopy(bytes, 0, byteFile, 0, bytes.length);

			}
		}
		catch (Exception ex)
		{
			writeLog("CommonPluginObject::saveAsStream()::Exception="+ex.getMessage());
			ErrorLog.reportException(ex);
			return null;
		}
		writeLog("CommonPluginObject::saveAsStream()::end");
		return byteFile;
	}
	
	 /**
	  * Exports the current document and sends it as a multipart file upload, returning the server
	  * response or "" on failure. It then calls either the success callback or the finally
	  * callback in the current plugin's browser.
	  */
	 public  String saveAsUrl(String url, String type,String fileField, String functionCallback,String functionFinally)
		{
			AbstractApplication ole = (AbstractApplication) getApplication();
			Document2 i=null;
			String result="";
			boolean hasRepeatCall=false;
			CefBrowser browser=null;
			JSONObject json_obj=new JSONObject();
			// Defaults: the form field name is "file", and a null type or callback becomes "".
			if(fileField==null||"".equals(fileField))
				fileField="file";
			if(type==null)
				type="";
			if(functionCallback==null)
				functionCallback="";
			if(functionFinally==null)
				functionFinally="";
			try
			{
				int types=0;
				type =type.toLowerCase();
				url=url.replace(" ", "%20");
				if(type.endsWith("eio")==true)
					types= 0;
				else
					if(type.endsWith("doc")==true||type.endsWith("xls")==true||type.endsWith("ppt")==true)
					{
						types= 1;
					}
					else
						if(type.endsWith("pdf")==true)
							types = 2;
						else
							if(type.endsWith("uof")==true)
								types=3;
							else
								if(type.endsWith("rtf")==true)
									types=4;
								else
									if(type.endsWith("txt")==true)
										types=5;
									else if(type.endsWith("docx")==true||type.endsWith("xlsx")==true||type.endsWith("pptx")==true)
										types=6;	
									else if(type.endsWith("uot")==true||type.endsWith("uos")==true||type.endsWith("uop")==true)
										types=7;
									else if(type.endsWith("ofd")==true)
										types=8;
									else if (type.endsWith("xml")==true)
			            		        types = 9;
									else 
				            	       types=7;
				i=((AbstractApplication) ole).mainControl.getDocumentManager().getCurrent();
				writeLog("CommonPluginObject::saveAsUrl()::URL=("+url+")");
				if(i!=null)
					writeLog("CommonPluginObject::saveAsUrl()::iBinder="+i.getId());
				writeLog("CommonPluginObject::saveAsUrl()::type="+types);
				// The raw type string, URL-encoded, becomes the uploaded file name: "my
				// report.docx" is sent as "my+report.docx", since URLEncoder turns spaces into
				// "+".
				String encodeType = URLEncoder.encode(type, "utf-8");
				if (ole instanceof vba.excel.Application)
				{
					SheetView sv=(SheetView) ((vba.excel.Application) ole).getMainControl().getView();
					if (sv != null)
					{
						sv.commitEdit();
					}
					// Commits any pending sheet edit before uploading; the other two application
					// kinds upload directly.
					result = uploadFile(new URL(url), i, types, encodeType,fileField);
				}
				else if (ole instanceof vba.powerpoint.Application)
				{
					result = uploadFile(new URL(url), i, types, encodeType,fileField);
				}
				else if (ole instanceof vba.word.Application)
				{
					result = uploadFile(new URL(url), i, types, encodeType,fileField);
				}
				
				}catch(Exception e)
			{
				writeLog("CommonPluginObject::saveAsUrl()::Exception="+e.getMessage());
				ErrorLog.reportException(e);
				result="";
			}
			
			// The plugin is notified only when at least one callback name was given.
			if (!"".equals(functionCallback) || !"".equals(functionFinally))
			{
				try
				{
					// Each lookup step (plugin name, add-in map entry, ribbon UI, add-in, browser)
					// returns the upload result without calling anything when it fails.
					if (AbstractApplication.currentPlugin == null || "".equals(AbstractApplication.currentPlugin))
						return result;
					HashMap mapAddins = ((AbstractApplication) ole).getJsAddinMap();
					if (!mapAddins.containsKey(AbstractApplication.currentPlugin))
						return result;
					JsRibbonUI jsribbonUI = (JsRibbonUI) mapAddins.get(AbstractApplication.currentPlugin);
					if (jsribbonUI == null)
						return result;
					JsRibbonAddin addin = jsribbonUI.getRibbonAddin();
					if (addin == null)
						return result;
					browser = addin.getBrowser();
					if (browser == null)
						return result;
					// A non-empty result calls only the success callback, and an empty one only
					// the finally callback. So a success with only a finally name given calls
					// nothing.
					if (!"".equals(result) && !"".equals(functionCallback)) 
					{
						addin.callFunction(AbstractApplication.currentPlugin,
								functionCallback, json_obj, 1);
						hasRepeatCall = true;
					} 
					else if ("".equals(result) && !"".equals(functionFinally)) 
					{
						addin.callFunction(AbstractApplication.currentPlugin,
								functionFinally, json_obj, 1);
						hasRepeatCall = true;
					} 
					
				} 
				catch (Exception e)
				{
					writeLog("CommonPluginObject::saveAsUrl()::Exception=" + e.getMessage());
					ErrorLog.reportException(e);
				} 
				finally
				{
					writeLog("CommonPluginObject::saveAsUrl()::hasRepeatCall="+hasRepeatCall);
					// Runs on every exit from the try block, including the early returns; re-entry
					// is ended only when a callback was actually invoked, and only then is browser
					// known to be non-null.
					if (hasRepeatCall == true) 
					{
						CefApp.endReEnter(browser.getIdentifier());
						writeLog("CommonPluginObject::saveAsUrl()::endReEnter()::BrowserID="+browser.getIdentifier());
					}
				}
				
			}
			
			
			
				return result;
		}
	 
	 /**
	  * Exports the current document like upload, but sends it as a single-part multipart/form-data
	  * body with fileName as the part's file name and functionFile as its form field name.
	  */
	 public String uploadFile(URL url, Object m_doc, int type,String fileName,String functionFile)
		{
			writeLog("CommonPluginObject::uploadFile()::start");
			String value="";
			if (url == null)
				return "";
			if(m_doc==null)
			{
				return "";
			}
			byte[] byteOutput=null;
	        String contentType="";	
	        
	    	int appType=this.getAppType();
			switch (type)
			{
			case 0:	//eio
				
				break;
			case 1:	//doc,xls,ppt
				if(appType == 0)
				{
					contentType = "application/msexcel";
				}
				else if(appType == 1)
				{
					contentType = "application/msword";
				}
				else if(appType == 2)
				{
					contentType = "application/powerpoint";
				}
				byteOutput=saveAsStream(type);
				break;
			case 2:	//pdf
			    byteOutput=saveAsStream(type);
			    contentType="application/pdf";
				break;
			case 3://uof
				byteOutput=saveAsStream(type);
				contentType="application/uof";
				break;	
			case 4://rtf
				contentType="application/rtf";
				byteOutput=saveAsStream(type);		
				break;
			case 5://txt
				byteOutput=saveAsStream(type);
				contentType="text/plain";
				break;
			case 6:     	//docx/xlsx/pptx
				byteOutput = saveAsStream(type);
				   if(appType == 0)
				   {
				     contentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
				   }
				   else if(appType == 1)
				   {
					   contentType =" application/vnd.openxmlformats-officedocument.wordprocessingml.document";
				   }
				   else if(appType == 2)
				   {
					   contentType ="application/vnd.openxmlformats-officedocument.presentationml.presentation";
	   		
				   }
				
				break;
			case 7:	//uot/uos/uop
				byteOutput=saveAsStream(type);
				if(appType == 0)
				{
				contentType = "application/uos";
				}
				else if(appType == 1)
				{
					contentType = "application/uot";
				
				}
				else if(appType == 2)
				{
					contentType = "application/uop";
					
				}
				break;
			case 8:     	//ofd
				OfdExporter.embedFontEnabled = true;
				byteOutput=saveAsStream(type);
				OfdExporter.embedFontEnabled = false;
				contentType="application/ofd";
				break;
			case 9:		//xml
				byteOutput=saveAsStream(type);
				contentType = "application/xml";
				break;
			
			default:
				throw new MacroRunException("常量不存在"+type);
			}
			// The media type worked out above is only logged; the multipart part itself is always
			// declared as application/octet-stream.
			writeLog("CommonPluginObject::uploadFile()::contentType="+contentType);
			writeLog("CommonPluginObject::uploadFile()::stream_length="+(byteOutput!=null ? byteOutput.length :"null"));
			if(byteOutput==null)
				return "";
			try
			{
				writeLog("CommonPluginObject::uploadFile()::openConnection");
				URLConnection connection = null;
				
				int protocol = -1;
				String strUrlProtocol = url.getProtocol().toLowerCase();
				if ("http".equals(strUrlProtocol))
				    protocol = 1;
				else if ("https".equals(strUrlProtocol))
				    protocol = 2;
				// Only http and https pass; the connection is opened generically and later cast to
				// HttpURLConnection, which both schemes satisfy.
				if (protocol == -1)
					return "";
			
					// 建立https安全连接链接
					connection = url.openConnection();
				
				
				// 定义一些HTTP的属性
				String MULTIPART_FORM_DATA = "multipart/form-data";
				// The boundary is a random UUID in lower case with its dashes removed (32 hex
				// characters), so it is very unlikely to occur inside the file bytes.
				String BOUNDARY = UUID.randomUUID().toString().toLowerCase().replaceAll("-", "");
				String PREFIX = "--";
				String LINEND = "\r\n";
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setUseCaches(false);
				if (connection instanceof HttpURLConnection)
				{
					((HttpURLConnection) connection).setRequestMethod("POST");
				}
					
				((HttpURLConnection)connection).setRequestProperty("Connection", "Keep-Alive");
				((HttpURLConnection)connection).setRequestProperty("Charset", "UTF-8");
				((HttpURLConnection)connection).setRequestProperty("Accept","*/*");
				((HttpURLConnection)connection).setRequestProperty("Content-Type",
				                MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
				((HttpURLConnection)connection).connect();

				// The body is written after connect(): the boundary line, the part headers, a
				// blank line, the raw bytes, a CRLF, and finally the closing "--boundary--" line.
				DataOutputStream file = new DataOutputStream(connection.getOutputStream());
				// 输出文件格式
			
			        /**
			         * 单个文件
			         */
			
					 StringBuilder sb = new StringBuilder();
					 writeLog("CommonPluginObject::uploadFile()::fileName="+fileName);
					 // Each part begins with "--" plus the boundary and a CRLF.
					 sb.append(PREFIX);
					 sb.append(BOUNDARY);
					 sb.append(LINEND);
					 /**
					  * name里面的值为服务器端需要的key，filename为传入的文件名
					  */
					 sb.append("Content-Disposition: form-data; name=\"" + functionFile  + "\"; filename=\"" + fileName+ "\"" + LINEND);
					 sb.append("Content-Type:application/octet-stream"+ LINEND);
					 sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
					 sb.append(LINEND);
					 file.writeBytes(sb.toString());
				
					 // The file bytes follow the blank line untouched; DataOutputStream.writeBytes
					 // is used only for the ASCII header text.
					 file.write(byteOutput, 0, byteOutput.length);
					
					 file.writeBytes(LINEND);
				      //请求结束标志
				      // 添加结尾数据
				      file.writeBytes(PREFIX + BOUNDARY + PREFIX + LINEND);
				      // Flushes the whole body before the response code is read, because that read
				      // sends the request.
				      file.flush();
						
				      // Reading the response code throws on network failure, and an HTTP error
				      // status makes getInputStream throw; either way the catch block returns "".
				      writeLog("CommonPluginObject::uploadFile()::responseCode="+ ((HttpURLConnection)connection).getResponseCode());
							InputStream is = connection.getInputStream();  
							BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));  
					        StringBuffer result=new StringBuffer();
							String temp ="";
					        while ((temp = br.readLine()) != null) {  
					            	result.append(temp);  
					        }  
							file.close();  
							is.close();  
							if (protocol == 1)
							{
							((HttpURLConnection) connection).disconnect();
							}
							else if(protocol ==2)
							{
								((HttpsURLConnection) connection).disconnect();
							}
				
							writeLog("CommonPluginObject::uploadFile()::disconnect");
					        value=result.toString(); 
					        // As in upload, an empty response body is reported as "true".
					        if(value==null||"".equals(value))
					             value="true";
					        writeLog("CommonPluginObject::uploadFile()::value = "+value);
			} catch (Exception ex)
			{
				writeLog("CommonPluginObject::uploadFile()::Exception="+ex.getMessage());
				ErrorLog.reportException(ex);
				return "";
			}
			writeLog("CommonPluginObject::uploadFile()::end=true");
			return value;
		}
	 
	 
	 /**
	  * Downloads a document from an http, https or ftp URL, opens it under a file name derived
	  * from the URL or supplied by the server, and then calls the plugin's success or finally
	  * callback according to the outcome.
	  */
	 public boolean openFromUrl(String url, String functionCallback, String functionFinally)
	 {
			Object ole = getApplication();
			AppContext2 main=((AbstractApplication)ole).getMainControl();
			boolean result=false;
			boolean hasRepeatCall=false;
			CefBrowser browser=null;
			JSONObject jsonObject=new JSONObject();
			// An empty or blank URL returns false before any callback is considered.
			if(url==null||url.trim().length()==0)
			{
				return result;
			}
			if(functionCallback==null)
				functionCallback="";
			if(functionFinally==null)
				functionFinally="";
			String fileName="";
			String upperCaseUrl=url.toUpperCase();
			// Other schemes skip the download entirely and go straight to the callback step with
			// result false.
			if(upperCaseUrl.startsWith("HTTP:")||upperCaseUrl.startsWith("HTTPS:")||upperCaseUrl.startsWith("FTP:"))
			{
			    try
			    {
			    int fileNameIndex=-1;
			    Object filePath=null;
			    String suffix="";
			    int suffixIndex=url.lastIndexOf(".");
			    if(suffixIndex>-1&&suffixIndex>Math.max(url.lastIndexOf(File.separator), url.lastIndexOf("/")))
			    {
			        String path=url.substring(suffixIndex);
			        String urlWithoutSuffix=url.substring(0, suffixIndex);
			       int specialIndex= path.indexOf("?");
			       if(specialIndex>-1)
			       {
			           path=path.substring(0,specialIndex);
			       }
			       // The suffix, dot included, is capped at five characters, so ".docx" survives
			       // whole and anything longer is truncated.
			       suffix=path.length()>5?path.substring(0, 5):path;
			       fileNameIndex=Math.max(urlWithoutSuffix.lastIndexOf(File.separator),urlWithoutSuffix.lastIndexOf("/"));
			       filePath=urlWithoutSuffix;
			    }
			    else
			    {
			        String urlWithoutSuffix=url;
			       // Without a suffix, the whole URL is the base, and the name is whatever follows
			       // its last separator.
			       fileNameIndex=Math.max(urlWithoutSuffix.lastIndexOf(File.separator), url.lastIndexOf("/"));
			       filePath=urlWithoutSuffix;
			    }
			  
			    if(fileNameIndex>-1&&filePath!=null)
			    {
			       // Percent-escapes in the name are decoded as UTF-8; URLDecoder also turns "+"
			       // into a space.
			       fileName=URLDecoder.decode(filePath.toString().substring(fileNameIndex+1)+suffix, StandardCharsets.UTF_8.toString());
			    }
		            // Downloads the encoded URL; the returned array carries the bytes at index 1
		            // and an optional server-supplied name at index 2.
		            String encodeUrl = ((AbstractApplication)ole).encodeParam(url);
					Object[] datas = DocumentActions.fetchBytesWithName(new URL(encodeUrl), "");
					if (datas == null || datas[1] == null)
						return result;
					// A server-supplied name replaces the one derived from the URL.
					if(datas[2]!=null)
						fileName=(String)datas[2];
					
					byte[] doc_data = (byte[]) datas[1];
					if (doc_data == null)
						result=false;
					else
					{
						// The file name doubles as the document key: a document already open under
						// the same name is reported to the user, and the download is not opened.
						if(main.getDocumentManager().findBinder(fileName)!= null)
						{
						   MessageBox.showMessage("w10683", fileName,"");
						   result=false;
						}
						else
						{
						    // Opens the downloaded bytes under that name; on success the same name
						    // is used to find the new document.
						    result=main.docFactory.openStream(doc_data,fileName, 1, 1,"");
						    if(result)
						    {
						        Document2 doc=main.getDocumentManager().findBinder(fileName);
						        // Sets the new document's editor to mode 0 right after it opens.
						        doc.getEditor().setMode(0);
						    }
						}
					}
				}
				catch(Exception e)
				{
					ErrorLog.reportException(e);
				}
			}
				
			// Follows the same plugin lookup and callback rules as saveAsUrl, with the boolean
			// open result deciding which callback runs.
			if (!"".equals(functionCallback) || !"".equals(functionFinally))
			{
				try
				{
					if (AbstractApplication.currentPlugin == null || "".equals(AbstractApplication.currentPlugin))
						return result;
					HashMap mapAddins = ((AbstractApplication) ole).getJsAddinMap();
					if (!mapAddins.containsKey(AbstractApplication.currentPlugin))
						return result;
					JsRibbonUI jsribbonUI = (JsRibbonUI) mapAddins.get(AbstractApplication.currentPlugin);
					if (jsribbonUI == null)
						return result;
					JsRibbonAddin addin = jsribbonUI.getRibbonAddin();
					if (addin == null)
						return result;
					browser = addin.getBrowser();
					if (browser == null)
						return result;
					// A successful open calls only the success callback, and a failed one only the
					// finally callback.
					if (result && !"".equals(functionCallback)) 
					{
						addin.callFunction(AbstractApplication.currentPlugin,
								functionCallback, jsonObject, 1);
						hasRepeatCall = true;
					} 
					else if (!result && !"".equals(functionFinally)) 
					{
						addin.callFunction(AbstractApplication.currentPlugin,
								functionFinally, jsonObject, 1);
						hasRepeatCall = true;
					} 
					
				} 
				catch (Exception e)
				{
					writeLog("CommonPluginObject::openFromUrl()::Exception=" + e.getMessage());
					ErrorLog.reportException(e);
				} 
				finally
				{
					// Re-entry is ended only when a callback ran, which is the only case in which
					// browser has been checked and found non-null.
					if (hasRepeatCall == true) 
					{
						CefApp.endReEnter(browser.getIdentifier());
					}
				}
				
			}
		 
		 return result;
	 }

	
	}
