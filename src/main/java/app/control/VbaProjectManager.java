/*
 * Keeps one native VBA project per open document and drives it through the EVBA bridge.
 * createProject2 creates the project and stores its handle in projectHandles. It then pushes the
 * document's macro modules with setModules, compiles them, fires document events and runs the
 * auto-open macro. closeProject runs the auto-close macro and then releases the handle. Most other
 * operations (running macros and worksheet functions, querying subs, binding view handles) look
 * the handle up through getProjectHandle and give up with -1, false or an empty result when none
 * is stored; native calls made on the Swing event dispatch thread go through a SyncExecutor task.
 */
package app.control;

import emo.doors.Document2;
import emo.doors.WorkbookDocument;
import emo.enative.EClient;
import emo.enative.EVBA;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.ss.ma.CellRange;
import emo.interfaces.ss.ma.MWorksheet;
import emo.interfaces.ss.ma.Workbook2;
import emo.macro.model.DocumentController;
import emo.macro.model.MacroController;
import emo.macro.model.MacroDesktop;
import emo.macro.model.MacroDocument;
import emo.macro.model.MacroTextBean;
import emo.macro.model.BinderImpl;
import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.system.MessageBox;

import app.api.frame.AppFrame;
import app.api.main.VbaHost;
import app.api.page.Slide;
import app.api.shape.ShapeItem;
import app.macro.support.CellData;
import app.doc.util.TextEditor;
import app.barcode.SolidObjectModel;
import app.editor.input.TextContent;
import app.propset.ViewBounds;
import app.office.Shape;
import app.office.draw.SOLObjectImpl;
import app.script.runtime.MacroService;
import app.desktop.ModuleList;
import static app.desktop.AppContext2.getModuleRegistry;

import java.awt.Frame;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;

import vba.excel.Application;
import vba.excel.Range;
import vba.excel.Worksheet;
import vba.excel.Worksheets;
import vba.misc.sync.SyncExecutor;
import vba.office.ApplicationFactory;
import vba.office.COMAPIUtil;
import vba.powerpoint.Presentation;
import vba.word.Document;

import nativeimpl.EvbaCallImpl;

public class VbaProjectManager implements VbaHost{
	
	/**
	 * Application context used for logging, for the availability check and for the application
	 * type that decides which screen-updating flag runMacro restores.
	 */
	AppContext2 app;
	
	/**
	 * Maps each document object to its native project handle, boxed as a Long. A document counts
	 * as having an open project exactly when it has an entry here.
	 */
	private HashMap projectHandles = new HashMap();
	/**
	 * Source of a document's macro modules and stored view handles. It is assigned only when VBA
	 * is available at construction time, so it stays null otherwise.
	 */
	private MacroController moduleModel;
	
	/**
	 * In the shown code this map is only pruned: removeBinder drops every entry whose value is the
	 * document being closed.
	 */
	HashMap binderProjects = new HashMap();
	
	/**
	 * 默认的模块名
	 */
	private final String thisDocumentName = "ThisDocument";
	/**
	 * Module name compared case-insensitively in setModules to decide which document-owned module
	 * receives the document's native handle.
	 */
	private final String thisWorkbookName = "ThisWorkbook";
	
	private final int wordDocumentType = 1;
	private final int excelWorkbookType = 2;
	
	/**
	 * Reuses the shared macro controller when one exists. Otherwise it initialises the macro
	 * service with this context and fetches the controller again. When VBA is unavailable, nothing
	 * is fetched.
	 */
	public VbaProjectManager(AppContext2 cb){
		app = cb;
		if(isAvailable()){
			this.moduleModel = MacroService.getController();
			if(moduleModel==null){
				MacroService.init(app);
				moduleModel = MacroService.getController();
			}
		}
	}

	@Override
	public long createProject2(int type, Object binder) {
		// -1 is the "no project" handle value returned and tested throughout this class.
		if(!isAvailable()) return -1;
		
		try{
			if(! (binder instanceof Document2)) return -1;
			
			//已创建过项目时直接返回其句柄
			if (projectHandles.containsKey(binder)){
				app.getApp().log("MAVBAProjects::createProject()::hProject01="+projectHandles.get(binder),2);
				// The stored value is a Long autoboxed from the native handle, so the cast unboxes
				// it directly.
				return (Long)projectHandles.get(binder); 
			}
			Document2 doc = (Document2)binder;
			// The frame's native handle is passed as the host handle of the new project.
			long hdoc = app.getApp().getNativeHandle();
			app.getApp().log("MAVBAProjects::createProject()::EVBA.createProject()::start",2);
			long hProject = EVBA.createProject(type, doc.getTitle(), hdoc, doc);
			app.getApp().log("MAVBAProjects::createProject()::hProject02="+hProject,2);
			// The handle must be stored before setModules runs, because setModules looks it up
			// through getProjectHandle and returns without doing anything when it is missing.
			projectHandles.put(doc, hProject);
			
			setModules(type, doc, true);
			
			ActionInfo ai = app.getDocumentHolder();
			// Fires event 256 and then event 1 on the document, passing the document holder's
			// source when a holder exists and null otherwise.
			doc.fireEvent(256, ai!=null?ai.getSource():null);
			doc.fireEvent(1, ai!=null?ai.getSource():null);

			// State 1 selects the open macro ("auto_open" or "autoopen") for document types 0 and
			// 1.
			fireAutoMacro(type, doc, 1);
			
			doc.getApp().getApp().resetState();
			
			return hProject;
		}catch(Exception ex){
			app.getApp().log("MAVBAProjects::createProject()::Exception",2);
			ErrorLog.log(ex);
		}
		return -1;
	}

	@Override
	public void closeProject(Object binder) {
		if(!isAvailable()) return;
		
		try{
			if(! (binder instanceof WorkbookDocument)) return;
			
			WorkbookDocument doc = (WorkbookDocument)binder;
			long hProject = getProjectHandle(doc);
			if(hProject != -1){
				fireAutoMacro(doc.getApp().getApp().getDocumentType(), doc, 2);
				removeBinder(doc);
				EVBA.closeProject(hProject);
				projectHandles.remove(doc);
			}
		}catch(Exception ex){
			ErrorLog.log(ex);
		}
	}
	
	/**
	 * Sends each running module's code to the native project. Type 0 goes through the spreadsheet
	 * application, 1 through the Word application and 2 through the presentation application. With
	 * isCompile true every module is sent; otherwise only modules marked dirty. A module's dirty
	 * flag is cleared after a successful send, except for a form module whose form could not yet
	 * be created. Afterwards stored views are bound, type libraries loaded and, when compiling,
	 * the project is compiled and its macro list is cached.
	 */
	public void setModules(int type, Document2 binder, boolean isCompile){
		if(!isAvailable()) return;
		try{
			long hProject = getProjectHandle(binder);
			if(hProject == -1) return;
			
			if(type ==0){
				
				Vector vb = moduleModel.getItemsOf(binder);
								
				// Only a compile of a document whose controller reports shape macros hooks the
				// worksheets, so clicking shapes can start macros.
				if(isCompile && ((DocumentController)(MacroService.getController().getDocumentControllers().get(binder))).hasShapeMacros()){
					Application app = ApplicationFactory.getExcelApp(binder.getApp());
					if(app == null) return;
					
					Worksheets sheets = app.getWorksheets();
					// Worksheets are indexed from 1, so the loop runs from 1 to getCount
					// inclusive.
					for(int i=1; i<=sheets.getCount(); i++){
						listenWorksheet(binder, (Worksheet)sheets.item(i));				
					}
				}
				
				MacroDocument mudle;
				long hObject;
				char[] code;
				String moduleName;
				for(int i=0; i<vb.size(); i++){
					mudle = (MacroDocument)vb.get(i);
					// A module with index 18 that carries the document's own title is skipped.
					if (mudle.getModuleIndex() == 18 && mudle.getName().equals(binder.getTitle())){
						continue;
					}
					// Modules that are not running are never sent to the native project.
					if(!mudle.isRunning()) continue;
					
					moduleName = getModuleName(mudle);
					
					// 0 means the module is bound to no object. Only index-18 modules get a
					// handle. A sheet owner yields that sheet's info handle. A document owner
					// yields the document's native handle, but only when the module is named
					// ThisWorkbook.
					hObject = 0;
					if(mudle.getModuleIndex()==18){
						Object sheet = ((MacroTextBean)mudle).getMacroBean().getOwner();
						if(sheet instanceof  SheetModel2){
							MWorksheet ww = binder.getActiveSheet().getSheetById(((SheetModel2)sheet).getIndex());
							if (ww != null) hObject = ((MWorksheet)ww).getSheetInfo();
						}else if(sheet instanceof Document2){
							boolean isThisWorkbook = moduleName.equalsIgnoreCase(thisWorkbookName);
							if(isThisWorkbook)
								hObject = binder.getNativeHandle();
						}
					}					
					
					if(isCompile || mudle.dirty){						
						code = mudle.getHeader().toCharArray();
						try{
							// A failing setModule is logged per module, so one bad module does not
							// stop the remaining ones from being sent.
							EVBA.setModule(hProject, getModuleType(mudle), hObject, 
											moduleName, code, mudle.getDocument());
							
							//如果窗体尚未创建，模块保持为未编译的
							if (mudle.getModuleIndex() != 17 || initUserFormShapes(mudle)){
								mudle.dirty = false;
							}
						}catch(Exception e){
							ErrorLog.log(e);
						}					
					}
				}				
			}else if(type==1){
				vba.word.Application wordApp = ApplicationFactory.getWordApp(binder.getApp());
				if(wordApp == null) return;
				// When the application holds no document for this binder, no modules are sent.
				// Views, type libraries and compilation below still run.
				Document document = wordApp.getDocuments().item(binder);
				if(document != null){
					// In this branch every module is bound to the same Word document handle.
					long hdoc = document.getNativeHandle();
					
					app.getApp().log("MAVBAProjects::setModule()::hdoc="+hdoc,2);
					
					Vector v = moduleModel.getItemsOf(binder);
					for(int i=0; i<v.size(); i++){
						MacroDocument mudle = (MacroDocument)v.get(i);
						
						if (mudle.getModuleIndex() == 18 && mudle.getName().equals(binder.getTitle())){
							continue;
						}
						
						if(!mudle.isRunning()) continue;

						String moduleName = getModuleName(mudle);
						if(isCompile||mudle.dirty){
							char[] code = mudle.getHeader().toCharArray();
							try{
								app.getApp().log("MAVBAProjects::setModule()::EVBA.setModule()::start",2);
								EVBA.setModule(hProject, getModuleType(mudle), hdoc, moduleName, code, mudle.getDocument());
								app.getApp().log("MAVBAProjects::setModule()::EVBA.setModule()::end",2);
								
								if (mudle.getModuleIndex() != 17 || initUserFormShapes(mudle))
									mudle.dirty = false;
							}catch(Exception e){
								ErrorLog.log(e);
							}						
						}					
					}
				}
			}else if(type==2){
				vba.powerpoint.Application pptApp = ApplicationFactory.getPPTApp(binder.getApp());
				if(pptApp == null) return;
				
				// Modules are sent only when the presentation has at least one slide.
				Slide[] pages = binder.getSlideModel().getSlides();
				if(pages!=null && pages.length>0){
					Presentation pres = pptApp.getPresentations().getPresentation(binder);
					
					Vector v = moduleModel.getItemsOf(binder);
					for(int i=0; i<v.size(); i++){
						MacroDocument mudle = (MacroDocument)v.get(i);
						
						if (mudle.getModuleIndex() == 18 && mudle.getName().equals(binder.getTitle())){
							continue;
						}
						
						if(!mudle.isRunning()) continue;

						String moduleName = getModuleName(mudle);
						if(isCompile||mudle.dirty){
							// Every module in this branch is bound to the presentation's native
							// handle.
							long hPages = pres.getNativeHandle();
							char[] code = mudle.getHeader().toCharArray();
							try{
								EVBA.setModule(hProject, getModuleType(mudle), hPages, moduleName, code, mudle.getDocument());
								
								if (mudle.getModuleIndex() != 17 || initUserFormShapes(mudle))
									mudle.dirty = false;
							}catch(Exception e){
								ErrorLog.log(e);
							}						
						}					
					}
				}
			}
			
			//绑定文档视图句柄
			bindDocumentViews(binder);
			//初始化类型库
			initTypeLibs(binder);
			
			//编译
			if(isCompile){
				app.getApp().log("MAVBAProjects::setModule()::EVBA.compile()::start",2);
				EVBA.compile(hProject, binder);
				app.getApp().log("MAVBAProjects::setModule()::EVBA.compile()::end",2);
				
				// After compiling, the fresh macro list is cached on the document's controller,
				// when one exists, for later lookups.
				DocumentController dc = (DocumentController)MacroService.getController().getDocumentControllers().get(binder);
				if(dc!=null){
					dc.macros = getMacros(binder);
				}
			}			
		}catch(Exception ex){
			app.getApp().log("MAVBAProjects::setModule()::Exception",2);
			ErrorLog.log(ex);
		}
	}
	
	/**
	 * Null or blank names are ignored, as is a document without a project. Native errors are
	 * logged, not thrown.
	 */
	public void renameProject(Document2 binder, String name){
		if(!isAvailable()) return;
		
		if(name==null || name.trim().length()==0) return;
		
		long hProject = getProjectHandle(binder);
		if(hProject == -1) return;
		try{
			EVBA.renameProject(hProject, name);
		}catch(Exception e){
			ErrorLog.log(e);
		}
	}
	
	/**
	 * 设置模块的名称，不带代码
	 */
	public void setModuleName(Document2 binder, String name){
		if(!isAvailable()) return;
		long hProject = getProjectHandle(binder);
		if(hProject == -1) return;
		
		try{
			// Always passes module type 0 and object handle 0, whatever kind of module the name
			// belongs to.
			EVBA.setModule(hProject, 0, 0, name, null, null);
		}catch(Exception e){
			ErrorLog.log(e);
		}
	}
	
	
	/**
	 * 设置一个模块的代码
	 */
	public void setModuleCode(Document2 doc, String moduleName, String moduleCode ){
		if(!isAvailable()) return;
		long hProject = getProjectHandle(doc);
		if(hProject ==-1) return;
		
		try{
			// The code goes in the last argument slot, where setModules passes the module's
			// document, and the char[] slot is null.
			EVBA.setModule(hProject, 0, 0, moduleName, null, moduleCode);
		}catch(Exception e){
			ErrorLog.log(e);
		}
	}
	

	/**
	 * True exactly when a handle is stored for the document. Lookup errors are logged and read as
	 * false.
	 */
	public boolean isProjectOpen(Document2 binder) {
		try{
			return getProjectHandle(binder)!=-1;
		}catch(Exception ex){
			ErrorLog.log(ex);
			return false;
		}
	}
	
	@Override
	public boolean isProjectLoaded(Document2 binder, String projectName){
		try{
			return getProjectHandle(binder)!=-1;
		}catch(Exception ex){
			ErrorLog.log(ex);
			return false;
		}		
	}
	
	/**
	 * Each macro entry is an Object[3] whose element 1 is the module name and element 2 the macro
	 * name. Both are compared case-insensitively. A null or empty module matches the macro in any
	 * module, for example macro "AUTO_OPEN" matches {x, "Module1", "auto_open"}. Entries of any
	 * other length are skipped.
	 */
	public boolean hasMacro(Document2 binder, String module, String macro){
		Object[] macros = getMacros(binder);
		if(macros==null) return false;
		Object[] one;
		for(int i=0; i<macros.length; i++){
			one = (Object[])macros[i];
			if(one==null || one.length!=3)	continue;
			if(module==null||module.length()==0){
				if(one[2].toString().equalsIgnoreCase(macro)) return true;
			}else{
				if(one[1].toString().equalsIgnoreCase(module) && one[2].toString().equalsIgnoreCase(macro))
					return true;
			}
		}
		return false;
	}
	
	@Override
	public int runMacro(Document2 binder, String module, String methodName, Object param) {
		if(!isAvailable()) return -1;
		
		try{
			long hProject = getProjectHandle(binder);
			if(hProject == -1) return -1;
			
			// A blocked run shows message "w10478" and does not call into the project.
			if(!MacroService.getController().canRunMacro(binder)){				
				MessageBox.show("w10478");
				return -1;//不可进行!
			}
			
			// The macro runtime is prepared for this document before every run.
			MacroService.getRuntime().prepare(binder);
			
			app.getApp().log("MAVBAProjects::run()::EVBA.run()::methodName="+methodName,2);
			
			int result = 0;
			if(SwingUtilities.isEventDispatchThread()){
				//在事件分发线程中改为同步执行
				SyncExecutor exec = new SyncExecutor();
				// The task carries the handle, names and parameter into the executor. Its result
				// is read back after exec returns.
				NativeRunTask task = new NativeRunTask(this, hProject, module, methodName, param);
				exec.exec(task);
				
				result = task.getResult();
			}else
				result = EVBA.run(hProject, module, methodName, param);
						
			app.getApp().log("MAVBAProjects::run()::EVBA.run()::result="+result,2);
			
			// After the run, screen updating is switched back on for application types 0 and 1 if
			// the macro left it off. Other types are left as they are.
			int type = app.getAppType();
			if (type == 0){
				Application excel = ApplicationFactory.getExcelApp(binder.getApp());
				if (!excel.isScreenUpdating())
					excel.setScreenUpdating(true);
			}
			else if(type == 1){
				vba.word.Application word = ApplicationFactory.getWordApp(binder.getApp());
				if (!word.isScreenUpdating())
					word.setScreenUpdating(true);
			}
				
			return result;
		}catch(Exception ex){
			app.getApp().log("MAVBAProjects::run()::Exception",2);
			ErrorLog.log(ex);
		}

		return -1;
	}
	
	@Override
	public Object[] getMacros(Document2 binder) {
		try{
			long hProject = getProjectHandle(binder);
			if(hProject == -1) return new Object[0];
			
			Object[] macros = EVBA.getMacros(hProject);
			if(macros==null) return new Object[0];
			
			for(int i=0; i<macros.length; i++){
				if(((Object[])macros[i])[0] instanceof Throwable){
					ErrorLog.log(binder.getTitle());
					ErrorLog.log(((Object[])macros[i])[0]);
				}
			}
			
			return macros;
		}catch(Exception ex){
			ErrorLog.log(ex);
		}
		return null;
	}
	
	@Override
	public void bindViewToProject(Document2 doc, String moduleName, long hObject) {
		if(!isAvailable()) return;
		long hProject = getProjectHandle(doc);
		
		moduleName = resolveModuleName(doc, moduleName);
		
		if(hProject == -1){
			moduleModel.putView(doc, moduleName, hObject);
			return;
		}
		
		String name = MacroService.getRuntime().getViewName(doc, moduleName);
		try{
			EVBA.bindView(hProject, name, hObject);
		}catch(Exception ex){
			ErrorLog.log(ex);
		}
	}
	
	/**
	 * 绑定模块的视图句柄
	 */
	private void bindModuleView(Document2 doc, String name, long hObject){
		long hProject = getProjectHandle(doc);
		if(hProject == -1) return;
		
		String methodName = MacroService.getRuntime().getViewName(doc, name);
		try{
			app.getApp().log("MAVBAProjects::bindView2()::EVBA.bindView()::start",2);
			EVBA.bindView(hProject, methodName, hObject);
			app.getApp().log("MAVBAProjects::bindView2()::EVBA.bindView()::end",2);
		}catch(Exception ex){
			ErrorLog.log(ex);
		}
	}
	
	/**
	 * 单独绑定UserForm视图句柄
	 * 
	 * @param name - 用户窗体对象的名称
	 */
	private void bindUserFormView(Document2 doc, String name, long hObject){
		long hProject = getProjectHandle(doc);
		if(hProject == -1) return;
		
		String methodName = name;
		try{
			app.getApp().log("MAVBAProjects::bindViewForUserForm()::EVBA.bindView()::start",2);
			EVBA.bindView(hProject, methodName, hObject);
			app.getApp().log("MAVBAProjects::bindViewForUserForm()::EVBA.bindView()::end",2);
		}catch(Exception ex){
			ErrorLog.log(ex);
		}
	}

	/**
	 * Parses the stored value's text form as a long. It returns -1 when the map is null, no entry
	 * exists or parsing fails.
	 */
	public long getProjectHandle(Document2 binder) {
		if(projectHandles == null) return -1;
		
		Object o = projectHandles.get(binder);
		if(o==null) return -1;
		
		try{
			return Long.parseLong(o.toString());
		}catch(Exception ex){
			app.getApp().log("MAVBAProjects::getProjectHandle error",2);
			app.getApp().log(ex, 2);
			return -1;
		}
	}
	
	/**
	 * 判断VBA是否可用
	 */
	private boolean isAvailable(){
		AppFrame af = app.getApp();
		if(af.isMacroEnabled() && af.getEditionType()!=1 && af.isVbaInstalled()){
			return true;
		}
		return false;
	}
	
	/**
	 * 把模块索引转换为 EVBA相应的模块类型
	 */
	private int getModuleType(MacroDocument mudle){
		if(mudle==null) return 2;
		
		int moduleType;
		switch(mudle.getModuleIndex()){
		case 16:
			moduleType = 2;
			break;
		case 17:
			moduleType = 1;
			break;
		case 18:
			moduleType  = 0;
			break;
		case 30:
			moduleType = 3;
			break;
		default:
			moduleType = 2;
			break;	
		}
		
		return moduleType;
	}
	
	/**
	 * 绑定文档视图
	 */
	private void bindDocumentViews(Document2 binder){
		HashMap viewsMap = moduleModel.getViews(binder);
		if(viewsMap==null) return;
		
		String[] names = new String[viewsMap.size()];
		viewsMap.keySet().toArray(names);
		Long temp;
		for(int i=0; i<names.length; i++){
			temp = (Long)viewsMap.get(names[i]);
			if(temp==null) continue;
			if(temp<=0) continue;
			
			bindModuleView(binder, names[i], temp);
		}
	}
	
	/**
	 * 若果是WordDocument的话,默认视图名是ThisDocument
	 */
	private String resolveModuleName(Document2 doc , String moduleName){
		if(doc != null && MacroService.getDocType(doc)==1)
			return thisDocumentName;
		
		return moduleName;
	}
	
	/**
	 * 通过宏方法名称 获取所属模块名称
	 * @param binder 文档模型
	 * @param macroName 宏方法名称
	 * @return 所属模块名称
	 */
	public String getMacroModuleName(Document2 binder, String macroName){
		if(binder == null) return null;
		if(macroName == null) return null;
		Object[] macros = getMacros(binder);
		if(macros == null) return null;
		Object[] params;
		for(int i = 0; i< macros.length; i++){
			params = (Object[])macros[i];
			if(macroName.equals(params[2]))
				return params[1] != null ? params[1].toString() : null;
		}
		return null;
	}
	
	/**
	 * Reads the handle straight from the map and does not check availability. A nonzero native
	 * answer means the sub exists; an exception counts as absent.
	 */
	public boolean hasSub(Document2 binder, String moduleName, String subName) {
		if(binder==null || subName == null || projectHandles == null) return false;
		Long hProject = (Long)projectHandles.get(binder);
		if(hProject==null) return false;
		
		int hasSub = 0;
		try{
			hasSub = EVBA.hasSub(hProject, moduleName, subName);
		}catch(Exception ex){
			ErrorLog.log(ex);
		}
		
		return hasSub != 0;
	}
	
	/**********************************以下是初始化类型库的函数*************************************/
	private void initTypeLibs(Document2 binder){
		Long hProject = (Long)projectHandles.get(binder);
		if(hProject == null) return;
		
		ModuleList list = getModuleRegistry().getState(binder);
		if(list == null) return;
		Vector v = list.getItems();
		
		String[] files;
		for(int i=0; i<v.size(); i++){
			String vec = (String)v.get(i);
			files = parseTypeLib(vec);
			if(((WorkbookDocument)binder).messages == null)
				((WorkbookDocument)binder).messages = new Vector();
			if(files!=null &&
					! ((WorkbookDocument)binder).messages.contains(vec)){
				try{
					app.getApp().log("MAVBAProjects::initTypeLib()::EVBA.setTypeLib()::start",2);
					// Fields 0, 1 and 3 of the parsed description are passed to the native call.
					EVBA.setTypeLib(hProject, files[0], files[1], files[3]);
					((WorkbookDocument)binder).messages.add(vec);
					app.getApp().log("MAVBAProjects::initTypeLib()::EVBA.setTypeLib()::end",2);
				}catch(Exception ex){
					ErrorLog.log(ex);
				}
			}
		}	
	}
	
	/**
	 * 解析以#分隔的类型库描述，少于4段时返回null
	 */
	private String[] parseTypeLib(String s){
		if(s.trim().length()==0) return null;
		
		StringTokenizer tokenizer = new StringTokenizer(s,"#");
		int num = tokenizer.countTokens();
		if(num<4) return null;
		String[] result = new String[num];
		int counter=0;
		while(tokenizer.hasMoreElements()){
			if(counter==0){
				String t1 = tokenizer.nextToken();
				int pos = t1.indexOf("{");
				if(pos!=-1)
					result[counter] = t1.substring(pos);
			}else
				result[counter] = tokenizer.nextToken();
			counter++;
		}
		
		return result;
	}
	
	/**
	 * 初始化用户窗体的视图，并绑定用户窗体视图句柄
	 * 
	 * @return 窗体是否已创建
	 */
	private boolean initUserFormShapes(MacroDocument mudle){
		if(mudle.getModuleIndex()==17){
			if(!((MacroDesktop)mudle).created){
				AppContext2 appContext = mudle.getOwner();

				Frame frame =  appContext.getFrame();
				// Without a displayable frame it returns false, so the module stays dirty and the
				// next setModules call tries again.
				if(frame == null || (frame!=null&&!frame.isDisplayable())) return false;
				
				
				try{
					long hView = EClient.createView(appContext, null);
					
					long hShape = EClient.createShape(hView, ((MacroDesktop)mudle).getFormData(),
							null, null, 0, null);
					
					ViewBounds bounds = ((MacroDesktop)mudle).getBounds();
					if(bounds!=null){
						EClient.setViewBounds(hView, bounds.x, bounds.y, bounds.width, bounds.height, bounds.flags, 0, 0);
						if(bounds.info!=null)
							EClient.getInfo(hShape, 80, bounds.info);
					}
					//单独绑定用户窗体视图句柄
					bindUserFormView(mudle.getDocument(), mudle.getName(), hView);
				}catch(Exception ex){
					ErrorLog.log(ex);
					return false;
				}
				((MacroDesktop)mudle).created = true;
				
				return true;
			}
		}		
		
		if(((MacroDesktop)mudle).created) return true;
		
		return false;
	}	

	/**
	 * Index-30 module names are file paths. The directory is stripped, then everything from the
	 * first '.' onward: with separator "/", "dir/Tools.bas" becomes "Tools", and "a.b.bas" becomes
	 * "a".
	 */
	private String getModuleName(MacroDocument mudle){
		String name = mudle.getName();
		if(mudle.getModuleIndex() == 30){
			name = name.substring(name.lastIndexOf(File.separator) + 1);
			name = name.substring(0, name.indexOf("."));
		}
		return name;
	}
	
	/**
	 * 运行auto_open/auto_close方法
	 */
	private void fireAutoMacro(int documentType, Document2 doc, int state){
		String macroName = null;
		String macroName2 = null;
		
		if(documentType==0){//EXCEL
			macroName = "auto_open";
			macroName2 = "auto_close";
		}
		else if(documentType==1){//WORD
			macroName = "autoopen";
			macroName2 = "autoclose";
		}
		
		if(state ==1){
			if(macroName!=null) runMacro(doc, null, macroName, null);
		}else if(state ==2){
			if(macroName2!=null) runMacro(doc, null, macroName2, null);
		}
	}
	
	/*****************************以下为监听图形对象的函数**************************************/

	/**
	 * 监听Worksheet中的图形对象，以运行相应的macro
	 * @param binder EXCEL文档对象
	 * @param sheet 表单
	 */
	private void listenWorksheet(Document2 binder, Worksheet sheet){
		try{
			int activeSheetId = binder.getActiveSheet().getActiveId();
			if(sheet == null) return;
			
			if (activeSheetId == sheet.getMWorksheetImpl().getID()){
				hookShapes(binder, sheet);
			}else{
				sheet.addWorksheetListener(new SheetActivateListener(this, sheet, binder));
			}
		}catch(Exception ex){
			ErrorLog.log(ex);
		}
	}
		
	/**
	 * 为表单中带宏的图形对象设置点击监听
	 */
	final void hookShapes(Document2 binder, Worksheet sheet){
				if(sheet==null) return;
				
				try{
					MWorksheet mSheet = sheet.getMWorksheetImpl();
					if(mSheet.getShapes()==null) return;
					
					ShapeItem[] shapes = mSheet.getShapes().toArray();
					for(int i=0; i<shapes.length; i++){
						Shape s = (Shape)shapes[i];
						if(!s.hasClickMacro() && !s.hasActionMacro()) continue;
						
						ISolidObject[] objs = s.getSolidObjects();
						if(objs!=null && objs.length>0){
							String displayText;
							displayText = ((SOLObjectImpl)objs[0]).getDisplayText();
							
							if(displayText!=null){
								s.setTextEditable(false);
								s.setTextVisible(false);
								
								SolidContentInterface content = objs[0].getDataByPointer();
								if(content instanceof TextContent){
									((TextContent)content).setTextVisible(false);
								}								
								
								s.setClickListener(new SeekClickListener(this, binder, sheet, s, displayText));
							}
						}	
					}
				}catch(Exception e){
					ErrorLog.log(e);
				}
	}
	
	/**
	 * Only application kind 0 re-hooks the shapes of the newly active worksheet.
	 */
	public void onActivate(Document2 doc){
		if(!isAvailable()) return;
		
		if(doc.getAppKind() == 0){
			Application app = ApplicationFactory.getExcelApp(doc.getApp());
			if(app == null) return;
			Worksheet sheet = app.getWorksheets().getActiveSheet();
			hookShapes(doc, sheet);
		}
	}
	
	/**
	 * 移除映射到该文档的项
	 */
	private void removeBinder(Document2 doc){
		for (Iterator ite=binderProjects.keySet().iterator(); ite.hasNext(); ){
			Object key = ite.next();
			if (binderProjects.get(key)==doc)
				ite.remove();
		}
	}
	
	/**
	 * Kind 0 does nothing here. Kind 1 cleans up shapes of the matching Word document.
	 */
	public void onDocumentChanged(Document2 doc){
		if(!isAvailable()) return;
		
		try{
			int dataType = doc.getAppKind();
			if(dataType == 0){
			}else if(dataType == 1){
				vba.word.Application word = ApplicationFactory.getWordApp(doc.getApp());
				Document wordDoc = word.getDocuments().item(doc);
				if(wordDoc != null)
					cleanupKgShapes(doc, wordDoc);
			}
		}catch(Exception ex){
			ErrorLog.log(ex);
		}
	}
	
	/**
	 * Runs only while the frame is editing. Objects whose names start with "KG_" are removed
	 * unless they start with "KG_Shd", so "KG_Btn1" goes and "KG_Shd2" stays. The selection is
	 * then cleared, a new edit handle is installed, the document is marked unchanged and
	 * hasObjects is set.
	 */
	private void cleanupKgShapes(Document2 doc, Document wordDoc){
		if(wordDoc == null) return;
		
		if(!doc.getApp().getApp().isEditing()) return;
		
		TextEditor editor = wordDoc.getMDocument().getEditor();
		ShapeModel model = editor.getShapeMediator().getModel();
		ISolidObject[] objs = null;
		if(model instanceof SolidObjectModel)
			objs = ((SolidObjectModel)model).getNonSpecialObjects();
		
		if(objs!=null){
			for (int i=0; i<objs.length; i++){
				String name = objs[i].getName();
				if(name!=null){
					if(name.startsWith("KG_") && !name.startsWith("KG_Shd"))
						doc.removeObject(objs[i]);
				}
			}
		}
			
		editor.getShapeMediator().deSelectAll();
		long hEdit = editor.getMarker().createHandle(
				editor.getInputInfo());
		editor.getEditControl().setHandle(hEdit);

		doc.setChanged(false);
		((WorkbookDocument)doc).hasObjects = true;
	}
	
    /**
     * 获取指定syntaxName的模块的参数，存储在一个vector中返回
     * @param workbook 模块所属的文档
     * @param syntaxName 模块的名字
     * @return 参数存储内容的vector，找不到模块时为null
     */
    public Vector getModuleParams(Workbook2 workbook, String syntaxName){
        if(workbook == null) return null;
        Vector moduleList = ((BinderImpl)moduleModel).getItemsOf((Document2)workbook);
        MacroDocument mudule = null;
        for(int i = 0; i < moduleList.size(); i++){
            if(((MacroDocument)moduleList.get(i)).getName().equalsIgnoreCase(syntaxName)){
                mudule = (MacroDocument)moduleList.get(i);
                break;
            }
        }
        if(mudule != null)
            return mudule.parseSubNames();
        else
            return null;
    }
	
    /******************************** 函数相关 ************************************/

    /**
	 * 判断自定义函数是否存在
	 * @param binder 包含函数的文件
	 * @param moduleName 模块名
	 * @param functionName 自定义的函数名
	 */
    public boolean isFunctionExist2(Document2 binder, String moduleName, String functionName){
        app.getApp().log("MAVBAProjects::isFunctionExist()::binder=" + binder,2);
        app.getApp().log("MAVBAProjects::isFunctionExist()::FunctionName=" + functionName,2);
        app.getApp().log("MAVBAProjects::isFunctionExist()::hProjects=" + projectHandles,2);
        if(binder == null || functionName == null || projectHandles == null)
            return false;
        Long projectHandle = (Long)projectHandles.get(binder);
        app.getApp().log("MAVBAProjects::isFunctionExist()::projectHandle=" + projectHandle,2);
        if(projectHandle == null)
            return false;
        long pFunc = 0L;
        try{
            //获取函数的函数指针
            pFunc = EVBA.getFunc(projectHandle.longValue(), moduleName, functionName);
        } catch (Exception ex){
            app.getApp().log("MAVBAProjects::isFunctionExist()::Exception",2);
            ErrorLog.log(ex);
        }
        app.getApp().log("MAVBAProjects::isFunctionExist()::result=" + pFunc,2);
        return pFunc != 0;
    }
    
    /**
     * 运行另一个文件的工程中的自定义函数 Function
     * @param doc 调用函数的文件
     * @param category 模块名
     * @param methodName 自定义函数名
     * @param params 函数的参数，为CellData[]
     * @param binder2 包含自定义函数的文件
     * @return 函数运行的结果，出错时为-1
     */
    public Object runFunction2(Document2 doc, String category, String methodName, Object params, Document2 binder2){
    	app.getApp().log("MAVBAProjects::runFunction()::moduleName="+category,2);
    	
        if(!isAvailable()) return -1;
        
        try{
        	long hProject = getProjectHandle(binder2);
            if(hProject ==-1) return -1;        	
        	
            if(!MacroService.getController().canRunMacro(doc)){              
                MessageBox.show("w10478");
                return -1;//不可进行!
            }
            long pFunc = EVBA.getFunc(hProject, category, methodName);
            app.getApp().log("MAVBAProjects::runFunction()::pFunc="+pFunc,2);
        	
            if(pFunc == 0) return -1;
            
    		MacroService.getRuntime().prepare(doc);
	        MacroService.getRuntime().prepare(binder2);

	        long pArgs = 0L;
	        Object[] args = null; 
	        int[] argsType = null;
	        int count=0; 
	
	        //获取运行函数的参数个数
	        int pCount = EVBA.pCount(pFunc);
	        app.getApp().log("MAVBAProjects::runFunction()::count="+pCount,2);
	        
	        app.getApp().log("MAVBAProjects::runFunction()::params="+params,2);
	        
	        if(params instanceof CellData[]){	
	        	CellData[] cds = (CellData[])params;
	        	count = cds.length;
	            app.getApp().log("MAVBAProjects::runFunction()::params_size="+count,2);	            
	            if(count >0){
	            	args = new Object[count];
	            	argsType = new int[count];
	                for(int i=0; i<count; i++){	                	
	                	argsType[i] = EVBA.pType(pFunc, i);
	                	app.getApp().log("MAVBAProjects::runFunction()::argsType["+i+"]="+argsType[i],2);
	                	
	                	// The type is reset to 0 before getParamValue runs. Null entries, and cell
	                	// kinds getParamValue does not assign, are therefore passed as type 0.
	                	argsType[i] = 0;
	                	
	                	if(!(cds[i] instanceof CellData)){
	                		args[i] = null;
	                		continue;
	                	}
	
	                	CellData cell = (CellData)cds[i];
	                    args[i] = getParamValue(doc, cell, argsType, i);

	                }
	            }
	        }
        
            // Allocates count native argument slots and fills each one by type: Long for types 2,
            // 3, 9 and 17, Double for 4 to 7, the object itself for 8 and 8192, and -1 or 0 for
            // type 11. Types not listed, such as -1, leave their slot unset.
            if(count >0){ 	
            	//分配
            	pArgs = EVBA.vAlloc(count);
            	//初始化赋值
            	for(int i=0; i<count; i++){
            		int type_i = argsType[i];
            		Object value_i = args[i];
            		switch(type_i){
            		case 0:
            			EVBA.vSet(pArgs, i, type_i, 0L, -1.0, null);
            			break;
            		case 2:
            		case 3:
            		case 9:
            		case 17:
            			EVBA.vSet(pArgs, i, type_i, (Long)value_i, -1.0, null);
            			break;
            		case 4:
            		case 5:
            		case 6:
            		case 7:
            			EVBA.vSet(pArgs, i, type_i, -1L, (Double)value_i, null);
            			break;
            		case 8:
            			EVBA.vSet(pArgs, i, type_i, -1L, -1.0, value_i);
            			break;
            		case 11:
            			// A Boolean TRUE is passed as -1 and anything else as 0.
            			EVBA.vSet(pArgs, i, type_i, Boolean.TRUE.equals(value_i) ? -1 : 0, -1.0, null);
            			break;
            		case 8192:    //数组类型的
            			app.getApp().log("MAVBAProjects::runFunction()::array_set_start",2);
            			
            			EVBA.vSet(pArgs, i, type_i, 0L, 0.0, value_i);
            			
            			app.getApp().log("MAVBAProjects::runFunction()::array_set_end",2);
            			break;
            		default:
            			break;
            		}
            	}
            }
	
	        
	        app.getApp().log("MAVBAProjects::runFunction()::methodName="+methodName,2);
	        if(args != null)
	        	app.getApp().log("MAVBAProjects::runFunction()::args="+Arrays.toString(args),2);
	        
	        if(argsType != null)
	        	app.getApp().log("MAVBAProjects::runFunction()::argsType="+Arrays.toString(argsType),2);

            Object result = null;
            
            // On the event dispatch thread the call runs synchronously through a NativeCallTask.
            // Elsewhere it is made directly, and the result is read from EvbaCallImpl's static
            // field right after the call.
            if(SwingUtilities.isEventDispatchThread()){
            	//在事件分发线程中改为同步执行
            	SyncExecutor exec = new SyncExecutor();
            	NativeCallTask task = new NativeCallTask(this, pArgs, pFunc);
            	exec.exec(task);
            	result = task.getResult();
            }else{
            	EvbaCallImpl.callFuncInWin32(pFunc, pArgs);
            	result = EvbaCallImpl.result;
            }
            
            app.getApp().log("MAVBAProjects::runFunction()::result="+result,2);
            if(result!=null){
                app.getApp().log("MAVBAProjects::runFunction()::result.class="+result.getClass(),2);
            	
                //如果返回的是Object数组，则做如下解释
                Object ret;
                int ro,co;
                // Array results are only logged cell by cell. The column count comes from the
                // first row, and the result is returned unchanged.
                if (result instanceof Object[][]){
                	ro = ((Object[][])result ).length;
                	co = ((Object[][])result )[0].length;
                	
                    app.getApp().log("MAVBAProjects::runFunction()::result.Object[][].rowCount="+ro,2);
                    app.getApp().log("MAVBAProjects::runFunction()::result.Object[][].columnCount="+co,2);
                	
                	for (int j=0; j<ro; j++){
                		for (int k=0; k<co; k++){
                			ret = ((Object[][])result )[j][k];
                            app.getApp().log("MAVBAProjects::runFunction()::result.Object[" + j + "][" + k +"]=" + ret,2);
                            if (ret!=null)
                            	app.getApp().log("MAVBAProjects::runFunction()::result.Object[" + j + "][" + k +"].class=" + ret.getClass(),2);
                		}
                	}
                }else if (result instanceof Object[]){
                	co = ((Object[])result ).length;

                    app.getApp().log("MAVBAProjects::runFunction()::result.Object[].length="+co,2);
                	
                	for (int k=0; k<co; k++){
            			ret = ((Object[])result)[k];
                        app.getApp().log("MAVBAProjects::runFunction()::result.Object[" + k +"]=" + ret,2);
                        if (ret!=null)
                        	app.getApp().log("MAVBAProjects::runFunction()::result.Object[" + k +"].class=" + ret.getClass(),2);
            		}
                }
            }
	        
            return result;
        }catch(Exception ex){
            app.getApp().log("MAVBAProjects::runFunction()::Exception="+ex.getMessage(),2);
            ErrorLog.log(ex);
        }
        // Errors are returned as an Integer -1 boxed into the Object result.
        return -1;
    }

	/**
	 * Converts one cell argument by its kind. Kind 0 gives a Long truncated from getScale (3.9
	 * becomes 3) with type 3. Kind 1 gives a Double with type 5. Kind 2 gives the label with type
	 * 8. Kind 3 gives a range handle. Kind 5 gives the enabled flag with type 11. Kind 6 gives the
	 * values array with type 8192. Kind -1 gives null with type -1, and any other kind gives null
	 * with the type untouched.
	 */
	private Object getParamValue(Document2 doc, CellData cell, int[] argsType, int i) {
		Object value_i = null;
		int type = cell.getIndex();
		app.getApp().log("MAVBAProjects::getValueOfVariable()::type="+type,2);
		
		switch(type){
		case -1:
			argsType[i] = -1;
			break;
		case 0:
			long longValue = (long)cell.getScale();
			value_i = new Long(longValue);
			argsType[i] = 3;
			break;
		case 1:
			double numValue = cell.getScale();
			value_i = new Double(numValue);
			argsType[i] = 5;
			break;
		case 2:
			value_i = cell.getLabel();
			argsType[i] = 8;
			break;
		case 3:
			value_i = getRangeValue(doc, cell, argsType, i);
			break;
		case 5:
			boolean booValue = cell.isEnabled();
			value_i = new Boolean(booValue);
			argsType[i] = 11;
			break;
		case 6:
			Object objectArrary = null;
	    	objectArrary = cell.getValues();
	    	if(objectArrary != null)
	    		app.getApp().log("MAVBAProjects::getValueOfVariable()::objectArray="+Arrays.asList((Object[])objectArrary),2);
        	argsType[i] = 8192;
        	value_i = objectArrary;
			break;
		default:
			value_i = null;
			break;
		}
		
		app.getApp().log("MAVBAProjects::getValueOfVariable()::value="+value_i,2);
		if(value_i != null)
			app.getApp().log("MAVBAProjects::getValueOfVariable()::value.class="+value_i.getClass(),2);
		return value_i;
	}

	/**
	 * Resolves the cell's range address to a worksheet range and wraps it in a native handle
	 * created from the Excel application, passed as a Long of type 9. Failures inside the try are
	 * logged and leave a null value. Failures before the try propagate to runFunction2.
	 */
	private Object getRangeValue(Document2 doc, CellData cell, int[] argsType, int i) {
		Object value_i = null;
		
		emo.doors.CellRange range = cell.getRangeAddress();
	    
		MWorksheet sheet = null;
		if (range.sheetName=="")
			sheet = doc.getActiveSheet().getActiveSheet();
		else
			sheet = doc.getActiveSheet().getSheetByName(range.sheetName);
        
        CellRange ra = null;
        // An end row and end column of -1 both mean a single cell: start (2,3) with end (-1,-1)
        // gives the range (2,3)-(2,3).
        if (range.endRow==-1 && range.endColumn==-1)
        	ra = sheet.getRange(range.startRow, range.startColumn, 
        		range.startRow, range.startColumn);
        else
        	ra = sheet.getRange(range.startRow, range.startColumn, 
        		range.endRow, range.endColumn);
 
		try{
			if(ra != null){
				app.getApp().log("MAVBAProjects::getValueOfAddress()::sheetName="+sheet.getName(),2);
				if(ra != null)
					app.getApp().log("MAVBAProjects::getValueOfAddress()::range="+ra.getAddress(),2);
				
				//暂时传递Excel的句柄
				Application excel = ApplicationFactory.getExcelApp(doc.getApp());
				Worksheet pSheet = excel.getWorkbooks().getWorkbook(doc).getWorksheets().getWorksheet(sheet);
				Range rng = pSheet.getRange(ra.getAddress(), null);
		        long longValue = COMAPIUtil.createHandle(excel.getMainControl(), 0, 5, pSheet.getNativeHandle(), excel.getGlobalInfo(), rng);				
				app.getApp().log("MAVBAProjects::getValueOfAddress()::longValue="+longValue,2);
				
				value_i = new Long(longValue);
			
				//对象是Range的情况
				argsType[i] = 9;
			}else
				argsType[i] =  0;
		}catch(Exception ex){
			app.getApp().log("MAVBAProjects::getValueOfAddress()::Exception="+ex.getMessage(),2);
			ErrorLog.log(ex);
		}
		
		app.getApp().log("MAVBAProjects::getValueOfAddress()::value="+value_i,2);
		if(value_i != null)
			app.getApp().log("MAVBAProjects::getValueOfAddress()::value.class="+value_i.getClass(),2);
		return value_i;
	}
	
	/**
	 * 获取已打开的文档中的函数的名称
	 * @param binder 文档
	 * @param includeDocument 为true时只取.xla文件中的函数，为false时还包含binder自身的函数
	 * @return 函数集合
	 */
	public Vector getFunctionNames2(Document2 binder, boolean includeDocument){
		Vector nameList = new Vector(0);
		if(binder == null) return nameList;
		app.getApp().log("MAVBAProjects::getFunctionNames()::binder="+binder.getFileName(),2);
		
	    try
	    {
	        Vector documents = binder.getApp().getDocumentManager().getVisibleBinders();
	        VbaProjectManager vm = ((MainControl)binder.getApp().getApp()).getVbaProjectManager();
	
	        long hProject = -1;
	        long[] funcs = null;
	    	if(documents==null || !documents.contains(binder)) return nameList;
            for(int j = 0; j < documents.size(); j++)
                if(documents.get(j) != null){
                    Document2 doc = (Document2)documents.get(j);
                    String name = doc.getFileName();
                    if(name == null)
                        name = "";
                    // With includeDocument false, both the binder "Book1.xls" and an open
                    // "Tools.xla" are searched. With true, only "Tools.xla" is searched. A null
                    // file name is treated as empty and never matches ".xla".
                    if(includeDocument ? name.endsWith(".xla") : doc == binder || name.endsWith(".xla")){
                        hProject = vm.getProjectHandle(doc);
                        if(hProject != -1){
                        	funcs = EVBA.getFuncs(hProject);
                        	if(funcs!=null && funcs.length>0){
                    	        String funcName;
                        		for(int i=0; i<funcs.length; i++){
                        	        funcName = EVBA.getName(funcs[i]);
                        	        if(funcName!=null && !nameList.contains(funcName))
                        	        	nameList.add(funcName);
                        		}
                        	}
                        }
                    }
                }
	
	    }catch(Exception ex){
            app.getApp().log("MAVBAProjects::getFunctionNames()::Exception="+ex.getMessage(),2);
            ErrorLog.log(ex);
        }
        app.getApp().log("MAVBAProjects::getFunctionNames()::nameList="+nameList,2);
	    return nameList;
    }
}
