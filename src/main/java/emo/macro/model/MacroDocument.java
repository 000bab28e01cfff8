/*
 * Keeps one macro module's source code in a Swing text document and manages named, generated
 * regions inside it. Each region has a key built from a prefix such as "Gen8$", "Gen27$" or
 * "Gen36$" plus a procedure name. blocks maps the key to a FileChooserDialog holding the region's
 * text and guarded flag, positions maps it to a Swing Position that moves as the text is edited,
 * and savedOffsets holds the same offsets as plain integers for saving and restoring. Many of the
 * editing helpers append, insert or remove these regions and then clear the undo history. The
 * document listener marks the module dirty on each edit and, for documents the controller holds,
 * drops compile state, so the next isCompiledOk call recompiles and resetModule writes the text to
 * the module's file while it is dirty. writeSegmentHeader and writeSegment store and read the
 * text, offsets and guarded blocks as one record.
 */
package emo.macro.model;

import game.commonkit.SheetFormulaUtil;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.DoorsObject;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.system.MessageBox;
import app.dalsavia.RecordStream;
import app.macro.support.ActionTarget;
import app.macro.support.CacheKey;
import app.macro.support.DocumentSnapshot;
import app.desktop.Disposable2;
import app.desktop.FrameLayout;
import app.desktop.MainFrame;
import app.script.engine.compile.CodeChecker;
import app.macro.ide.core.MacroFileTypes;
import app.macro.ide.core.MacroFileUtil;
import app.script.engine.compile.MacroPaths;
import app.script.engine.compile.MacroWriter;
import app.script.engine.dialog.DefineDialog;
import app.script.engine.editor.CodeDocument;
import app.script.engine.editor.ErrorLayer;
import app.script.engine.editor.ErrorMarks;
import app.script.engine.editor.LineElement;
import app.script.engine.editor.LineRoot;
import app.script.engine.editor.LineUtil;
import app.script.engine.editor.MacroEditor;
import app.script.engine.editor.ScriptDocument;
import app.script.engine.editor.SyntaxStyle;
import app.macro.util.StringUtils2;
import app.view.control.CodeModule;
import app.view.control.DoorsElement;
import app.view.control.VbaConstants;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;

/**
 * 宏代码模块 <br>
 * 
 */
public class MacroDocument extends MacroBinding implements VbaConstants, DoorsObject, DocumentListener, Disposable2, CodeModule {

	/**
	 * Prefix shown before the module's name in window titles, as "moduleName:name", by
	 * setModuleName, setLabel and getWindow for kind 19.
	 */
	private String moduleName = null ;

	/**
	 * Start index for isDuplicateSub's search in the header text; that method sets it back to 0
	 * before it returns.
	 */
	private int scanOffset ;

	/** 模块中的未执行的组件事件 */
	protected Vector pendingItems ;
	
   /** 用于验证脚本代码的类 */
    protected CodeChecker codeChecker ;

	protected Class eventClass ;

	/**
	 * Shared by all instances: evaluate, invoke and isDefined set it to this module's target
	 * before running code, and dispose on any instance sets it to null.
	 */
	public static Document2 currentSheet = null ;

	/**
	 * Set by isDefined to the editor pane of this module's window; also shared by all instances
	 * and cleared by any dispose.
	 */
	public static JEditorPane currentEditor = null ;

	/** 锁定状态，此时不再写出脚本文件 */
	protected final int STATE_LOCKED = 2 ;

	/**
	 * The live code text; every constructor registers this object as its listener, and dispose
	 * sets it to null.
	 */
	protected Document document ;

	/**
	 * Created on first use by getWindow or supplied by setWindow; getWindowOptional(false) reads
	 * it without creating one.
	 */
	protected MacroEditor codeWindow ;

	/**
	 * Region key to Integer offset; getGlobalsMap refills it from positions, the restoring
	 * constructor turns it back into Position objects, and writeSegmentHeader writes it when there
	 * is no document.
	 */
	protected HashMap savedOffsets ;

	/**
	 * Text kept for saving and restoring; getCode returns it and getHeader falls back to it once
	 * the document is gone.
	 */
	protected String savedText ;

	/**
	 * Region key to Position; the offsets follow inserts and removals made before them, so they
	 * stay on their regions while the user edits.
	 */
	protected HashMap positions ;

	/**
	 * Region key to FileChooserDialog holding that region's text and whether it is guarded; only
	 * guarded text is written by writeSegmentHeader.
	 */
	protected HashMap blocks ;

	/**
	 * Rebuilt over the text buffer on each file write in writeFile and writeFileWithPrefix.
	 */
	protected MacroWriter macroWriter ;

	/**
	 * Column index used on this module's row in data block 600004, where compile results are
	 * stored or cleared.
	 */
	public static final int ALL_EXSIT_INFO_COL = 255 ;

	public static final int RESERVED_INFO_COL = 253 ;

	/**
	 * Set after a successful compile of a kind 17 module; isCompiledOk then reports success at
	 * once, and setChecker clears it.
	 */
	protected boolean hasPendingChange ;

	/**
	 * Set by every insert or removal in the document and by reloadText; cleared after a successful
	 * compile or file write, and writeFile only writes while it is true.
	 */
	public boolean dirty ;

	/** 事件处理过程的参数类型 */
	protected HashMap eventTypes = new HashMap() ;

	@Override
	public Object clone() 
	{
		return null ;
	}

	@Override
	public void adjustAfterOpen(DoorData ddd, int mj, int aj) {
	}

	@Override
	public void adjustAfterSave(DoorData ss, int ni, int nj) {
	}

	@Override
	public void adjustBeforeSave(DoorData source, int startRow, int startCol) {}

	/**
	 * Module kind; code below checks it for 17, 18, 19 and 30 to choose titles, file paths, name
	 * lists and compile bookkeeping, and getModuleIndex returns it.
	 */
	protected int docKind = 16 ;

	public MacroDocument() 
	{
	}

	/**
	 * Builds a module whose text is the given string; the blocks, positions and saved offsets
	 * start empty.
	 */
	public MacroDocument(AppContext2 doc, String newLabel, Document2 sheet, String outPath) 
	{
		owner = doc ;
		name = newLabel ;
		this.target = sheet ;
		this.document = new CodeDocument(SyntaxStyle.class) ;
		// The listener is attached before the text goes in, so the insert below runs insertUpdate
		// and marks the module dirty.
		addListener(document) ;
		try 
		{
			document.insertString(0, outPath, null) ;
		} 
		catch (Exception ex) 
		{
			ErrorLog.log(ex) ;
		}
		blocks = new HashMap() ;
		positions = new HashMap() ;
		savedOffsets = new HashMap() ;
	}

	/**
	 * Rebuilds a module from another MacroDocument passed as dataObj, or starts an empty one and
	 * calls onInit when dataObj is null; errors are logged, not thrown.
	 */
	public MacroDocument(AppContext2 doc, String newLabel, Document2 sheet, Object dataObj) 
	{
		this.owner = doc ;
		name = newLabel ;
		this.target = sheet ;
		document = new CodeDocument(SyntaxStyle.class) ;
		addListener(document) ;
		try 
		{
			if (dataObj != null) 
			{
				MacroDocument script = (MacroDocument) dataObj ;
				// getMap and getLocalsMap return the source's own maps, so both modules share
				// these objects.
				blocks = script.getMap() ;
				savedOffsets = script.getLocalsMap() ;
				positions = new HashMap() ;
				savedText = script.getCode() ;
				if (savedOffsets == null) 
					savedOffsets = new HashMap() ;
				Object keyList[] = savedOffsets.keySet().toArray() ;
				// The text must be in the document before positions are made from the saved
				// offsets, so those offsets point into it.
				document.insertString(0, savedText, null) ;
				for (int i = 0; i < keyList.length; i++) 
				{
					// Turns each saved offset back into a live Position; a saved 120, for example,
					// becomes a Position that reads 125 after five characters are typed before it.
					positions.put(keyList[i], document.createPosition((Integer) savedOffsets.get(keyList[i]))) ;
				}

				// Reapplies the guarded attribute to guarded blocks, which the plain insertString
				// above does not carry.
				applyGuards() ;
			} 
			else 
			{
				blocks = new HashMap() ;
				positions = new HashMap() ;
				savedOffsets = new HashMap() ;
				onInit() ;
			}
		} 
		catch (Exception ex) 
		{
			ErrorLog.log(ex) ;
		}
	}

	
	/**
	 * Builds an empty module; savedOffsets stays null here, which getGlobalsMap and
	 * writeSegmentHeader handle.
	 */
	public MacroDocument(AppContext2 doc, String newLabel, Document2 sheet) 
	{
		this.owner = doc ;
		
		name = newLabel ;
		this.target = sheet ;
		document = new CodeDocument(SyntaxStyle.class) ;
		addListener(document) ;
		blocks = new HashMap() ;
		positions = new HashMap() ;
		if (docKind != 17) 
		{
			onInit() ;
		}
	}

	@Override
	public void setSourceName(String newLabel) 
	{
		
		// Stores the prefix only; unlike setModuleName it does not touch the window title.
		moduleName = newLabel ;
	
	}

	@Override
	public void setModuleName(String newLabel) {
		moduleName = newLabel ;
		// getWindow creates the window if none exists yet, so this always ends with a titled
		// window.
		getWindow().setTitle(moduleName + ":" + name) ;
	}

	@Override
	public void setLabel(String newName) {
		super.setLabel(newName) ;
		// Only an existing window is retitled; none is created here.
		MacroEditor mcb = (MacroEditor) getWindowOptional(false) ;
		if (mcb != null) {
			if (moduleName != null) {
				newName = moduleName + ":" + newName ;
			}
			mcb.setTitle(newName) ;
		}
	}

	/**
	 * Takes text, blocks and saved offsets from a snapshot; the live document and positions are
	 * not rebuilt from them here.
	 */
	void restoreState(DocumentSnapshot mdb) {
		savedText = mdb.getPath() ;
		blocks = mdb.getProperties() ;
		savedOffsets = mdb.getPositions() ;
		updateView() ;
	}

	/**
	 * 在文档末尾加入一个过程
	 */
	@Override
	public void setProcedure(String tempName) {
		// Appends a "long name()" skeleton returning 0 at the document end, shows the editor and
		// puts the caret at length - 1, just before the final newline after the closing brace; any
		// failure is ignored.
		try {
			int indexi = document.getLength() ;
			document.insertString(indexi, "long " + tempName + "()\n{\n\t//" + "请在此处添加您的代码:" + "\n\t\n\treturn 0;\n}\n",
					null) ;
			FrameLayout.showEditor(getWindow()) ;
			setCaretPosition2(document.getLength() - 1) ;
		} catch (Exception exception) {
		}
	}

	/**
	 * 获得当前脚本的代码文档
	 */
	@Override
	public Document getDocument() {
		return document ;
	}

	/**
	 * @return the text the module is exported as: its code
	 */
	public String getSourceText() {
		// getText gives only the text between the first and last double quote of the "assignS"
		// block, and null when that block does not exist.
		return getText() ;
	}

	/**
	 * @return the names of the module's event procedures, as getNames
	 */
	public java.util.List getMacroNames() {
		// The list is fixed in size, backed by getNames' array, and empty while the module is
		// running or its kind is not 18 or 19.
		return java.util.Arrays.asList(getNames()) ;
	}

	/** The document the module is shown under, set by setDisplayName. */
	private transient String displayName ;

	/**
	 * Shows the module as one of the named document, as setDocumentName, and keeps the name.
	 */
	public void setDisplayName(String documentName) {
		displayName = documentName ;
		setDocumentName(documentName) ;
	}

	/**
	 * @return the name the module is shown under: its document's name and its own, as its window's
	 *         caption, or its own name while no document name was set
	 */
	public String getDisplayName() {
		return displayName != null ? displayName + ":" + getName() : getName() ;
	}

	/**
	 * Shows the module's window as one of the named document.
	 */
	public void setDocumentName(String documentName) {
		MacroEditor window = getWindowOptional(false) ;
		if (window != null) {
			window.setTitle(documentName + ":" + getName()) ;
		}
	}

	/**
	 * 初始化当前脚本对象时调用 <br>
	 * 如果是从已有脚本对象恢复时将不被调用 <br>
	 * 子类可以覆盖此方法，首次加入一些需要的代码
	 */
	protected void onInit() {}

	/**
	 * 为代码窗口设置文字
	 */
	public void setWindowText(String message) {
		MacroEditor mcb = (MacroEditor) getWindowOptional(false) ;
		if (mcb != null) {
			mcb.setMessage(message) ;
		}
	}

	/**
	 * 获得代码编辑窗口，不存在时创建
	 */
	public synchronized MacroEditor getWindow() {
		// Creates the window once and reuses it; synchronized so two callers cannot each create
		// one.
		if (codeWindow == null) {
			BinderImpl apc = (BinderImpl) app.desktop.AppContext2.getController() ;
			if (codeWindow != null) {
				if (!apc.getChildNodes().contains(codeWindow)) {
					apc.getChildNodes().add(codeWindow) ;
				}
			}
			// A module without a target shows a single space as its target name.
			String targetName = target == null ? " " : target.getTitle() ;
			if (docKind == 30) {
				// Kind 30 holds a file path in name, and the title is the part between the last
				// separator and the last dot, e.g. "Calc" from a path ending in "Calc.js"; the
				// name must contain a dot after its last separator.
				int slash = name.lastIndexOf(File.separator) ;
				int dot = name.lastIndexOf(".") ;
				codeWindow = new MacroEditor(name.substring(slash + 1, dot), targetName, this) ;
			} else if (docKind == 19) {
				String title = moduleName + ":" + name ;
				codeWindow = new MacroEditor(title, targetName, this) ;
			} else {
				codeWindow = new MacroEditor(name, targetName, this) ;
			}
		}
		return codeWindow ;
	}

	/**
	 * 仅在需要的时候才创建窗口并返回
	 * 
	 * @param isCreate
	 *            是否需要创建
	 */
	public MacroEditor getWindowOptional(boolean isCreate) {
		if (isCreate)
			return getWindow() ;
		return codeWindow ;
	}

	/**
	 * 关闭当前模块的代码窗口
	 */
	@Override
	public void refreshModule() {
		// Marks an existing window closed and removes it from the open window list; codeWindow
		// keeps its reference, and no window is created.
		MacroEditor codeDialog = (MacroEditor) getWindowOptional(false) ;
		if (codeDialog != null) {
			codeDialog.setClosed(true) ;
			if (app.desktop.AppContext2.getOpenWindows() != null)
				app.desktop.AppContext2.getOpenWindows().remove(codeDialog) ;
		}
	}

	/**
	 * 获得指定过程代码体的起始位置
	 */
	@Override
	public int getLineCount(String funcName) throws Exception {
		// Returns a document offset, not a line number. With a "Gen8$" region it reads text up to
		// the "Gen13$" region, which must then exist, and returns the offset just past the first
		// "{": "Gen8$" at 100 with "\nvoid f()\n{" puts '{' at index 10 and gives 111. Otherwise
		// it returns the "Gen36$" offset minus one, or 1 when neither region exists.
		int curline = -1 ;
		Object startPos = positions.get("Gen8$" + funcName) ;
		Object endPos = positions.get("Gen36$" + funcName) ;
		if (startPos != null) {
			Object defs = positions.get("Gen13$" + funcName) ;
			int lines = ((Position) startPos).getOffset() ;
			int end = ((Position) defs).getOffset() ;
			String body = document.getText(lines, end - lines) ;
			int brace = body.indexOf("{") ;
			return ((Position) startPos).getOffset() + brace + 1 ;
		} else if (endPos != null) {
			return ((Position) endPos).getOffset() - 1 ;
		}
		return 1 ;
	}

	/**
	 * 用于在系统中检测编译后的语句
	 */
	@Override
	public boolean isCompiledOk() throws Exception {
		// Compiles only when needed and records the result; a new checker is made on every call.
		codeChecker = new CodeChecker() ;
		String filePath = getModuleName() ;
		Document2 sheet = getTarget() ;
		DoorData source = sheet.getDoorData(600004) ;
		DocumentController controller = (DocumentController) app.desktop.AppContext2.getController().getDocumentControllers().get(sheet) ;
		int rowIndex = controller.getModuleTable().indexOf(name) ;
		boolean fileChange = false ;
		// The branch below runs when the target's context already has code, and updates this
		// module's cell in column ALL_EXSIT_INFO_COL of data block 600004, on the row found by
		// name.
		boolean hasExsistCode = app.desktop.AppContext2.hasExistingCode(sheet.getContext()) ;
		if (hasExsistCode) {
			// A kind 17 module that already compiled reports success without compiling again.
			if (docKind == 17 && hasPendingChange) {
				dirty = false ;
				return true ;
			}
			boolean success ;
			// Unchanged and already compiled counts as success; while running, the controller
			// compiles all modules and success is taken as true; otherwise this module's file is
			// compiled.
			if (!dirty && compiled) {
				success = true ;
			} else if (isRunning()) {
				controller.compileAll() ;
				success = true ;
			} else {
				success = codeChecker.compile(getTarget(), filePath) ;
			}
			boolean isUserDefined = false ;
			if (docKind == 17) {
				isUserDefined = true ;
			}
			if (hasExsistCode) {
				if (success) {
					dirty = false ;
					if (isUserDefined) {
						hasPendingChange = success ;
						boolean locked = app.desktop.AppContext2.getController().isDocumentLocked(sheet) ;
						// The stored MacroSourceDoor gets the inverse of the document's locked
						// state, and updateScripts runs after it.
						source.setAttribute(rowIndex, ALL_EXSIT_INFO_COL, new MacroSourceDoor((MacroDesktop) this, rowIndex, !locked)) ;
						app.desktop.AppContext2.getController().updateScripts(sheet) ;
					}
					compiled = true ;
					return true ;
				}
				compiled = false ;
				if (isUserDefined) {
					source.setValue(rowIndex, ALL_EXSIT_INFO_COL, null) ;
				}
			} else if (isUserDefined) {
				source.setValue(rowIndex, ALL_EXSIT_INFO_COL, null) ;
			}
			return success ;
		}
		boolean success ;
		// Without existing code, the module compiles only when edited and not yet compiled, and
		// this path never touches the data block.
		if (dirty && !compiled) {
			if (isRunning()) {
				controller.compileAll() ;
				success = true ;
			} else {
				success = codeChecker.compile(getTarget(), filePath) ;
			}
		} else {
			success = true ;
		}
		if (success) {
			dirty = false ;
		}
		return success ;
	}

	/**
	 * 检查脚本中的代码是否出错，与isCompiledOk()不同，总是重新编译
	 */
	@Override
	public boolean hasErrors() throws Exception {
		// Always compiles, through the controller while running and this module's file otherwise,
		// and returns true when compilation succeeded, so true means no errors were found. Unlike
		// isCompiledOk it updates the data block cell for every kind: a success stores a new
		// MacroSourceDoor and marks scripts ready, while a failure or a context without code
		// clears the cell.
		codeChecker = new CodeChecker() ;
		String filePath = getModuleName() ;
		boolean fileChange = false ;
		Document2 sheet = getTarget() ;
		boolean hasExsistCode = app.desktop.AppContext2.hasExistingCode(sheet.getContext()) ;
		DoorData source = sheet.getDoorData(600004) ;
		DocumentController controller = (DocumentController) app.desktop.AppContext2.getController().getDocumentControllers().get(sheet) ;
		boolean success ;
		if (isRunning()) {
			success = controller.compileAll() ;
		} else {
			success = codeChecker.compile(getTarget(), filePath) ;
		}
		int rowIndex = controller.getModuleTable().indexOf(name) ;
		if (hasExsistCode) {
			if (success) {
				dirty = false ;
				hasPendingChange = success ;
				boolean locked = app.desktop.AppContext2.getController().isDocumentLocked(sheet) ;
				source.setAttribute(rowIndex, ALL_EXSIT_INFO_COL, new MacroSourceDoor((MacroDesktop) this, rowIndex, !locked)) ;

				app.desktop.AppContext2.getController().updateScripts(sheet) ;
				app.desktop.AppContext2.getController().setScriptReady(sheet, true) ;
				compiled = true ;
			} else {
				compiled = false ;
				source.setValue(rowIndex, ALL_EXSIT_INFO_COL, null) ;
			}
		} else {
			source.setValue(rowIndex, ALL_EXSIT_INFO_COL, null) ;
		}
		return success ;
	}

	/**
	 * 在语法分析后，如果代码没有错误，获得当前的代码中存在的过程名集
	 */
	@Override
	public Vector getProcedures() {
		// Null until a compile has filled the checker; every edit the controller tracks replaces
		// it with null through setChecker.
		if (codeChecker == null || codeChecker.isEmpty()) {
			return null ;
		}
		return codeChecker.getProcedures(docKind) ;
	}

	/** 重新加载文档文本后，将内容属于锁定状态的文本恢复 */
	protected void applyGuards() {
		// For each guarded block with a saved integer offset, marks the block's length from that
		// offset with the "guarded" attribute; blocks without a saved offset stay unmarked, and
		// savedOffsets must not be null when blocks is set.
		if (blocks == null)
			return ;
		Object keyList[] = blocks.keySet().toArray() ;
		for (int i = 0; i < keyList.length; i++) {
			FileChooserDialog block = (FileChooserDialog) blocks.get(keyList[i]) ;
			if (block.isGuarded()) {
				int length = block.getText().length() ;
				Integer pos = (Integer) savedOffsets.get(keyList[i]) ;
				if (pos != null) {
					SimpleAttributeSet attrs = new SimpleAttributeSet() ;
					attrs.addAttribute("guarded", Boolean.TRUE) ;
					((CodeDocument) document).setCharacterAttributes(pos, length, attrs,
							false) ;
				}
			}
		}
	}

	/**
	 * 获得事件过程的名字
	 */
	@Override
	public String[] getNames() {
		// Lists handler names by stripping "Gen27$" from block keys, e.g. "Gen27$Button1_Click"
		// gives "Button1_Click". Only kinds 18 and 19 collect names, and none while running, so
		// other kinds get an empty array; the order follows the HashMap's key order.
		if (isRunning())
			return new String[0] ;
		Vector target = new Vector() ;
		Object keyList[] = blocks.keySet().toArray() ;

		if (docKind == 18 || docKind == 19) {
			for (int i = 0; i < keyList.length; i++) {
				String me = (String) keyList[i] ;
				if (me.startsWith("Gen27$"))
					target.add(me.substring("Gen27$".length())) ;
			}
		}

		Iterator it = target.iterator() ;
		String[] names = new String[target.size()] ;

		for (int i = 0; i < names.length; i++) {
			names[i] = (String) it.next() ;
		}
		return names ;
	}

	@Override
	public void clearErrors() {
		// Removes error marks and repaints only when marks existed; exceptions from the marks are
		// ignored.
		ErrorLayer doc = ((ScriptDocument) document)
				.getErrorLayer() ;
		if (doc != null) {
			ErrorMarks root = doc.getMarks() ;
			if (root != null) {
				try {
					if (root.hasMarks()) {
						root.clearMarks() ;
						if (codeWindow != null)
							codeWindow.repaint() ;
					}
				} catch (Exception ex) {
				}
			}
		}
	}

	@Override
	public Object evaluate(String funcName) throws Exception {
		// Refuses with message "w10478" when the controller will not run macros, shown on the main
		// frame when it is active and on the owner's frame otherwise, and returns null.
		MainFrame mainDlg = app.desktop.AppContext2.getMainFrame(owner, false) ;
		boolean active = app.desktop.AppContext2.getController().canRunMacro(target) ;
		if (!active) {
			if (mainDlg != null && mainDlg.isActive()) {
				MessageBox.showMessage(mainDlg, "w10478") ;
			} else {
				MessageBox.showMessage(owner.getFrame(), "w10478") ;
			}
			return null ;
		}

		if (mainDlg != null) {
			mainDlg.getConsole().clear() ;
		}
		app.desktop.AppContext2.setExecuting(true) ;

		String callName = funcName ;
		// A qualified name keeps only its last part, so "Module1.Main" calls "Main"; a name
		// starting with a dot is left whole because dot must be above 0.
		int dot = funcName.lastIndexOf(".") ;
		if (dot > 0) {
			callName = funcName.substring(dot + 1) ;
		}
		
		currentSheet = getTarget() ;
		
		Object result = null ;
		// While running, the runtime's macro runner executes the call and the result stays null.
		if(isRunning()){
			owner.getRuntime().getMacroRunner().run(getTarget(), getName(), callName, null);
		} else {
			result = EventDispatcher.invoke(this, callName) ;
		}
		
		String mess = EventDispatcher.getLastMessage() ;
		// In silent mode with an inactive target document the result returns at once and no
		// message is shown.
		if (app.desktop.AppContext2.getController().isSilent() && !app.desktop.AppContext2.getController().isDocumentActive(
				target)) {
			return result ;
		}

		if (mess == null || mess.equals("")) {
			// 空
		} else {
			FrameLayout.showMessage(owner, mess, 1) ;
		}

		app.desktop.AppContext2.setExecuting(false) ;

		return result ;
	}

	@Override
	public Object invoke(String funcName, Object[] objs) throws Exception {
		// Works like evaluate but passes arguments, keeps the name as given, leaves the console as
		// it is, and updates the status before clearing the executing flag.
		Object result = null ;
		boolean active = app.desktop.AppContext2.getController().canRunMacro(target) ;
		if (!active) {
			MainFrame mainDlg = app.desktop.AppContext2.getMainFrame(owner, false) ;
			if (mainDlg != null && mainDlg.isActive()) {
				MessageBox.showMessage(mainDlg, "w10478") ;
			} else {
				MessageBox.showMessage(owner.getFrame(), "w10478") ;
			}
			return null ;
		}

		app.desktop.AppContext2.setExecuting(true) ;
		currentSheet = getTarget() ; 
		
		if(isRunning()) {
			owner.getRuntime().getMacroRunner().run(getTarget(), getName(), funcName, objs);
		} else {
			result = EventDispatcher.invokeWith(this, funcName, objs) ;
		}
		
		String mess = EventDispatcher.getLastMessage() ;
		if (app.desktop.AppContext2.getController().isSilent() && !app.desktop.AppContext2.getController().isDocumentActive(target)) {
			return result ;
		}

		if (mess == null || mess.equals("")) {
			// 空
		} else {
			FrameLayout.showMessage(owner, mess, 1) ;
		}

		app.desktop.AppContext2.updateStatus(false, 20) ;
		
		app.desktop.AppContext2.setExecuting(false) ;

		return result ;
	}

	@Override
	public Object getProperty(Object property, String message) throws Exception {
		return null ;
	}

	@Override
	public boolean isDefined(String message) {
		// Returns true on every path; when macros cannot run it shows "w10478" and returns, and
		// otherwise it locks file writes, opens the definition dialog and rearranges the windows
		// around it.
		if (!app.desktop.AppContext2.getController().canRunMacro(target)) {
			MainFrame mainDlg = app.desktop.AppContext2.getMainFrame(owner, false) ;
			if (mainDlg != null && mainDlg.isActive()) {
				MessageBox.showMessage(mainDlg, "w10478") ;
			} else {
				MessageBox.showMessage(owner.getFrame(), "w10478") ;
			}
			return true ;
		}
		// From here resetModule writes nothing while editMode keeps this value.
		editMode = STATE_LOCKED ;
		DefineDialog dialog = null ;

		try {
			dialog = new DefineDialog(this, message) ;
		} catch (Exception exception) {
			// A dialog that fails to build ends the call before any window is moved.
			return true ;
		}
		currentSheet = getTarget() ;
		currentEditor = (JEditorPane) getWindow().getEditorPanel().getEditorPane() ;
		Rectangle ownerBounds = owner.getFrame().getBounds() ;
		MainFrame mainDlg = app.desktop.AppContext2.getMainFrame(owner) ;
		app.desktop.AppContext2.getController().setToolsVisible(false) ;
		Rectangle frameBounds = mainDlg.getBounds() ;
		// 先设置主窗口
		double width = Toolkit.getDefaultToolkit().getScreenSize().getWidth() ;
		double height = Toolkit.getDefaultToolkit().getScreenSize().getHeight() ;
		int divLocation = mainDlg.getMainSplit().getDividerLocation() ;
		mainDlg.getMainSplit().setDividerLocation(0) ;
		// The owner frame takes the left two thirds of the screen and the main frame starts there:
		// a 1920 pixel wide screen gives 1280, so with OS 1 the main frame spans 1280 to 1920.
		int wi = new Double(2.0 * width / 3.00).intValue() ;
		if (UIConstants.OS == 1) {
			mainDlg.setBounds(wi, 0, (int) (width - wi),
					new Double(height - 1).intValue()) ;
			owner.getFrame().setExtendedState(JFrame.NORMAL) ;
			owner.getFrame().setBounds(0, 0, wi,
					new Double(height - 1).intValue()) ;
		} else {
			mainDlg.setBounds(wi, 0,
					new Double(width - 1).intValue(),
					new Double(height - 1).intValue()) ;
			owner.getFrame().setBounds(0, 0, wi,
					new Double(height - 1).intValue()) ;
		}

		// 显示设置定义窗体
		dialog.show() ;
		// 恢复
		mainDlg.getMainSplit().setDividerLocation(divLocation) ;
		// The bounds and split divider captured before the dialog are restored once show returns.
		mainDlg.setBounds(frameBounds) ;
		owner.getFrame().setBounds(ownerBounds) ;
		return true ;
	}

	protected boolean insertBlock(String beginName, String endName,
			FileChooserDialog block) {
		// Inserts block just after the end of the beginName region and registers it under endName;
		// beginName must exist in both maps, else the result is false or a logged error. A block
		// whose text lacks a trailing newline gets one appended, changing the caller's block.
		// Example: "Gen8$f" at 40 with text "void f()\n{" of length 10 gives insertAt 50.
		try {
			// 开头检测是否有此段标识
			FileChooserDialog beginBlock = block ;
			if (positions.get(beginName) == null)
				return false ;
			int insertAt = ((Position) positions.get(beginName)).getOffset()
					+ ((FileChooserDialog) blocks.get(beginName)).getText()
							.length() ;

			if (!(beginBlock.getText().endsWith("\n") || beginBlock.getText().equals(
					""))) {
				beginBlock.setText(beginBlock.getText() + "\n") ;
			}

			CodeDocument doc = (CodeDocument) document ;
			// LineChain is built with 0 and a block for insertions here, and with 1 and a length
			// for the removals in the methods below.
			LineChain me = new LineChain(0, insertAt, beginBlock, doc) ;
			doc.apply(me) ;
			blocks.put(endName, beginBlock) ;
			positions.put(endName, document.createPosition(insertAt)) ;
			// Clearing the undo edits keeps this generated insert from being undone by the user.
			Object o = document.getProperty("undo-manager") ;
			if (o != null) {
				UndoRedoManager undo = (UndoRedoManager) o ;
				undo.clearEditsAndUpdate() ;
			}
			return me.succeeded() ;
		} catch (Exception me) {
			ErrorLog.log(me) ;
		}
		return false ;
	}

	protected boolean removeBlock(String beginName) {
		// Removes the whole line holding the beginName position, plus the next line when the key
		// contains "Gen23$"; a position inside a line spanning 120 to 135 removes 15 characters. A
		// key missing from either map is dropped from both and false is returned.
		Object oposition = positions.get(beginName) ;
		if (oposition == null) {
			positions.remove(beginName) ;
			blocks.remove(beginName) ;
			return false ;
		}
		int offset = ((Position) oposition).getOffset() ;

		try {
			Object object = blocks.get(beginName) ;
			if (object == null) {
				blocks.remove(beginName) ;
				positions.remove(beginName) ;
				return false ;
			}

			CodeDocument doc = (CodeDocument) document ;

			LineRoot root = doc.getLineRoot() ;
			int lineIndex = root.getElementIndex(offset) ;
			LineElement ele = root.getLine(lineIndex) ;
			// 开头
			int i = ele.getStartOffset() ;
			int e ;
			if (beginName.indexOf("Gen23$") >= 0) {
				e = root.getLine(lineIndex + 1).getEndOffset() ;
			} else {
				e = ele.getEndOffset() ;
			}

			LineChain edit = new LineChain(1, i, e - i, doc) ;
			doc.apply(edit) ;

			// The map entries are dropped only after the edit was applied; if it throws they
			// remain.
			blocks.remove(beginName) ;
			positions.remove(beginName) ;
			return edit.succeeded() ;
		} catch (Exception exception) {
			ErrorLog.log(exception) ;
		}
		return false ;
	}

	/**
	 * 在指定位置插入一段文本
	 */
	protected void insertBlockAt(int insertAt, FileChooserDialog block) {
		// Inserts without registering a key or clearing undo edits.
		CodeDocument doc = (CodeDocument) document ;
		doc.apply(new LineChain(0, insertAt, block, doc)) ;
	}

	/**
	 * 从指定标识所在行起移除指定行数的文本
	 * 
	 * @return 移除文字的开始位置
	 */
	protected int removeLines(String beginName, int rows) {
		// Returns the start of the removed range. rows 0 removes only the line holding the
		// beginName position, and rows n removes that line and the n lines after it, so rows 1
		// removes two lines; beginName must have a position, and the map entries are kept.
		int offset = ((Position) positions.get(beginName)).getOffset() ;
		CodeDocument doc = (CodeDocument) document ;
		LineRoot root = doc.getLineRoot() ;
		int oldline = root.getElementIndex(offset) ;
		LineElement ele = root.getLine(oldline) ;
		// 开头
		int i = ele.getStartOffset() ;
		if (rows > 0) {
			ele = root.getLine(oldline + rows) ;
		}
		int e = ele.getEndOffset() ;
		doc.apply(new LineChain(1, i, e - i, doc)) ;
		return i ;
	}

	/**
	 * 在文档后添加一个函数
	 * 
	 * @param newm
	 *            函数名
	 * @param name
	 *            注释内容
	 */
	protected int addSubroutine(String newm, String name) {
		// Appends a "void newm()" procedure as three regions: a "Gen8$" header at the end, a
		// "Gen14$" comment after it and a "Gen13$" closing brace after that, and returns the
		// brace's offset. A newline goes first when any region already exists, and insertBlock
		// adds the comment's and brace's trailing newlines.
		if (name == null || name.equals("")) {
			name = "" ;
		}
		if (positions.size() > 0)
			appendText("\n") ;
		String func = "\nvoid " + newm + "()\n{" ;

		FileChooserDialog fuco = new FileChooserDialog(func, false) ;
		blocks.put("Gen8$" + newm, fuco) ;
		appendBlock("Gen8$" + newm) ;

		// 添加自己的注释
		func = func = "\t\n\t/**\n\t *" + name + "\n\t */" ;
		FileChooserDialog comt = new FileChooserDialog(func, false) ;
		insertBlock("Gen8$" + newm, "Gen14$" + newm, comt) ;
		// 添加结尾
		func = "}" ;
		fuco = new FileChooserDialog(func, false) ;
		insertBlock("Gen14$" + newm, "Gen13$" + newm, fuco) ;
		return ((Position) positions.get("Gen13$" + newm)).getOffset() ;
	}

	/**
	 * 在文档后添加一个函数，注释中作者为当前用户信息
	 * 
	 * @param newm
	 *            函数名
	 */
	protected int addSubWithAuthor(String newm) {
		// Same layout as addSubroutine, with a comment made of the owner's string 38 and the
		// current date in the default locale format.
		String name = "作者:" + owner.getString(38) + " " + getDateString() ;
		if (positions.size() > 0)
			appendText("\n") ;
		String func = "\nvoid " + newm + "()\n{" ;

		FileChooserDialog fuco = new FileChooserDialog(func, false) ;
		blocks.put("Gen8$" + newm, fuco) ;
		appendBlock("Gen8$" + newm) ;

		// 添加自己的注释
		func = func = "\t\n\t/**\n\t *" + name + "\n\t */" ;
		FileChooserDialog comt = new FileChooserDialog(func, false) ;
		insertBlock("Gen8$" + newm, "Gen14$" + newm, comt) ;
		// 添加结尾
		func = "}" ;
		fuco = new FileChooserDialog(func, false) ;
		insertBlock("Gen14$" + newm, "Gen13$" + newm, fuco) ;
		return ((Position) positions.get("Gen13$" + newm)).getOffset() ;
	}

	protected int insertAtCaret(String text) {
		// Creates the window if needed; returns the caret offset where the text was inserted, and
		// ignores insert failures.
		int indexi = getWindow().getEditorPanel().getEditorPane().getCaretPosition() ;
		try {
			document.insertString(indexi, text, null) ;
		} catch (Exception exception) {
		}
		return indexi ;
	}

	/**
	 * 加入一个方法，并且把光标转移到方法结束处
	 */
	protected int addMethod(int acc, boolean staticMod, String newName) {
		// 添加注释
		String func = "\t/**\n\t *作者:" + owner.getString(38) + "\n\t */" ;
		// Inserts a method after the "Gen8$" region with an empty name: a "temp>>" comment, the
		// "Gen8$name" header, a "Gen9$" comment line, an empty "Gen10$" line and a "Gen12$"
		// closing line, each after the previous. acc 101 gives public, 102 protected and any other
		// value private; returns the caret offset, or -1 for a duplicate name.
		FileChooserDialog fuco = new FileChooserDialog(func, false) ;
		insertBlock("Gen8$", "temp>>", fuco) ;
		String funcName = null ;
		String mod = "" ;
		if (staticMod)
			mod = " static" ;
		switch (acc) {
		case 101:
			funcName = "\tpublic" + mod + " void " + newName + "()\n\t{" ;
			break ;
		case 102:
			funcName = "\tprotected" + mod + " void " + newName + "()\n\t{" ;
			break ;
		default:
			funcName = "\tprivate" + mod + " void " + newName + "()\n\t{" ;
		}
		// The duplicate test runs after the comment block above is already inserted.
		if (isDuplicateSub(newName)) {
			return -1 ;
		}
		fuco = new FileChooserDialog(funcName, false) ;
		blocks.put("Gen8$" + newName, fuco) ;
		insertBlock("temp>>", "Gen8$" + newName, fuco) ;
		funcName = "\t\t//请在此处添加您的代码:" ;
		fuco = new FileChooserDialog(funcName, false) ;
		blocks.put("Gen9$" + newName, fuco) ;
		insertBlock("Gen8$" + newName, "Gen9$" + newName, fuco) ;

		funcName = "\t\t" ;
		fuco = new FileChooserDialog(funcName, false) ;
		blocks.put("Gen10$" + newName, fuco) ;
		insertBlock("Gen9$" + newName, "Gen10$" + newName, fuco) ;

		funcName = "\t}" ;
		fuco = new FileChooserDialog(funcName, false) ;
		blocks.put("Gen12$" + newName, fuco) ;
		insertBlock("Gen10$" + newName, "Gen12$" + newName, fuco) ;
		// One before the closing region is the end of the empty "\t\t" line: "Gen12$" at 300 puts
		// the caret at 299.
		int offset = ((Position) positions.get("Gen12$" + newName)).getOffset() - 1 ;
		setCaretPosition2(offset) ;
		return offset ;
	}

	/**
	 * 加入中间文本<br>
	 * 传入的文本最好为每行: "\t\t//..."这样的格式
	 */
	protected int appendBody(String beginName, String body) {
		// The body is inserted after the "Gen14$" region and registered under the same key, so
		// that key then names the body. The returned offset is its position plus the original body
		// length, before any newline insertBlock appended; 0 on failure.
		beginName = "Gen14$" + beginName ;
		boolean success = insertBlock(beginName, beginName, new FileChooserDialog(body,
				false)) ;
		if (!success)
			return 0 ;
		return ((Position) positions.get(beginName)).getOffset() + body.length() ;
	}

	/**
	 * 移除中间文本<br>
	 * 
	 * @return 是否移除成功
	 */
	protected boolean clearBody(String beginName) {
		// The offset is read before removal so the empty replacement region can be registered
		// where the old one began; removeBlock deletes the whole line that held it, and the
		// "Gen14$" position must exist.
		int offset = ((Position) positions.get("Gen14$" + beginName)).getOffset() ;
		boolean success = removeBlock("Gen14$" + beginName) ;
		// 重补中间内容
		String funcName = "" ;
		FileChooserDialog fuco = new FileChooserDialog(funcName, false) ;
		blocks.put("Gen14$" + beginName, fuco) ;
		try {
			positions.put("Gen14$" + beginName, document.createPosition(offset)) ;
		} catch (Exception exception) {
			ErrorLog.log(exception) ;
			return false ;
		}
		return success ;
	}

	/**
	 * 移除一个方法
	 */
	protected void removeSubroutine(String newName) {
		// Removes from the start of "Gen8$" to the end of the "Gen13$" text, then drops the
		// "Gen8$", "Gen11$", "Gen14$" and "Gen13$" keys; both end regions must exist, and since
		// this uses document.remove the undo edits are not cleared.
		int start = ((Position) positions.get("Gen8$" + newName)).getOffset() ;
		int end = ((Position) positions.get("Gen13$" + newName)).getOffset() ;
		end += ((FileChooserDialog) blocks.get("Gen13$" + newName)).getText().length() ;
		try {
			document.remove(start, end - start) ;
		} catch (Exception exception) {
			ErrorLog.log(exception) ;
		}
		blocks.remove("Gen8$" + newName) ;
		blocks.remove("Gen11$" + newName) ;
		blocks.remove("Gen14$" + newName) ;
		blocks.remove("Gen13$" + newName) ;
		positions.remove("Gen8$" + newName) ;
		positions.remove("Gen11$" + newName) ;
		positions.remove("Gen14$" + newName) ;
		positions.remove("Gen13$" + newName) ;
	}

	protected void appendBlock(String newname) {
		// Appends the block stored under newname at the end and records a Position at the old
		// length, so the key marks the block's start; the block must already be in blocks.
		FileChooserDialog ocd = (FileChooserDialog) blocks.get(newname) ;
		try {
			int length = document.getLength() ;
			CodeDocument doc = (CodeDocument) document ;
			LineChain me = new LineChain(0, length, ocd, doc) ;
			doc.apply(me) ;
			positions.put(newname, document.createPosition(length)) ;
			Object o = document.getProperty("undo-manager") ;
			if (o != null) {
				UndoRedoManager undo = (UndoRedoManager) o ;
				undo.clearEditsAndUpdate() ;
			}
		} catch (Exception ex) {
			ErrorLog.log(ex) ;
		}
	}

	// 直接添加到文档末尾不记录
	protected void appendRaw(FileChooserDialog block) {
		// Appends without registering a key or position, and clears undo edits.
		try {
			int length = document.getLength() ;
			((CodeDocument) document).appendBlock(length, block) ;
			Object o = document.getProperty("undo-manager") ;
			if (o != null) {
				UndoRedoManager undo = (UndoRedoManager) o ;
				undo.clearEditsAndUpdate() ;
			}
		} catch (Exception ex) {
			ErrorLog.log(ex) ;
		}
	}

	protected void appendText(String text) {
		try {
			// Goes through insertString, so the listener marks the module dirty; failures are
			// ignored.
			int l = document.getLength() ;
			document.insertString(l, text, null) ;
		} catch (Exception exception) {
		}
	}

	/** 从此脚本中获得全局的可用变量 */
	@Override
	public Vector getVariablesList() {
		// While running, variables come from the controller after it compiles all modules: each
		// entry is an array whose element 1 is compared with this module's name and whose element
		// 2 is kept, and a missing controller or variable list gives an empty vector. Outside
		// running mode the header text is parsed.
		if (isRunning()) {
			MacroController controller = app.desktop.AppContext2.getController() ;
			if (controller == null) {
				return new Vector() ;
			} else {
				DocumentController bgmt = (DocumentController) controller.getDocumentControllers().get(target) ;
				try {
					bgmt.compileAll() ;
				} catch (Exception runtime) 
				{ 
					ErrorLog.log(runtime);
				}
				Object[] acc = bgmt.getVariables() ;
				String name = getName() ;
				Vector ect = new Vector() ;
				if (acc != null) {
					for (int i = 0; i < acc.length; i++) {
						Object[] entry = (Object[]) acc[i] ;
						if (name.equals(entry[1])) {
							ect.add(entry[2].toString()) ;
						}
					}
					return ect ;
				} else {
					return ect ;
				}
			}
		}
		return StringUtils2.getVariables(this) ;
	}

	/**
	 * 从此脚本中获得自定义的组件事件
	 */
	@Override
	public ActionTarget[] getMembers() {
		return StringUtils2.parseMembers(getHeader()) ;
	}

	/**
	 * 判断是否有指定名字的变量
	 */
	@Override
	public boolean hasMember(String handlerName) {
		// Matches by exact toString equality with the variable names.
		Object[] os = getVariablesList().toArray() ;
		for (int i = 0; i < os.length; i++) {
			String coms = os[i].toString() ;
			if (coms.equals(handlerName))
				return true ;
		}
		return false ;
	}
 
	@Override
	public HashMap getMap() {
		return blocks ;
	}
    
    @Override
    public boolean isProcedure(String pName){
    	// Null is never a procedure; the name is trimmed before comparing, the listed names are
    	// not.
    	if(pName == null) return false;
    	Vector vec = getVariablesList();
		for (int i = 0; i < vec.size(); i++) {
			String co = (String) vec.elementAt(i);
			if (co.equals(pName.trim())) {
				return true;
			}
		}
		return false;
    }

	@Override
	public void setMap(HashMap comment) {
		// Replaces the blocks only; positions keep their own entries.
		blocks = comment ;
	}

	@Override
	public HashMap getLocalsMap() {
		return savedOffsets ;
	}

	@Override
	public HashMap getGlobalsMap() {
		// Rebuilds savedOffsets in place from the live positions; getLocalsMap returns the same
		// map, so holders of it see the new values.
		if (savedOffsets == null)
			savedOffsets = new HashMap() ;
		savedOffsets.clear() ;
		Object[] objs = positions.keySet().toArray() ;
		for (int i = 0; i < objs.length; i++) {
			savedOffsets.put(objs[i], ((Position) positions.get(objs[i])).getOffset()) ;
		}
		return savedOffsets ;
	}

	
	@Override
	public int indexOf2(String method) {
		// Offset of the "Gen13$" region for method, or -1 when none exists.
		Position pos = (Position) positions.get("Gen13$" + method) ;
		if (pos != null)
			return pos.getOffset() ;
		return -1 ;
	}

	@Override
	public HashMap getCache() {
		return positions ;
	}

	@Override
	public void setCache(HashMap n1) {
		// Sets the saved offsets, not the live positions, as setHeaders does.
		savedOffsets = n1 ;
	}

	/** 保存的文档文本 */
	@Override
	public String getCode() {
		// Text saved by setHeader or restored, not the live document; getHeader reads the
		// document.
		return savedText ;
	}

	/** 仅为文本宏使用的方法，获得宏中的语句 */
	@Override
	public String getText() {
		// An "assignS" text of "\tMacro.run(\"Report\");" gives Report; the block's text must
		// contain a double quote.
		if (!blocks.containsKey("assignS"))
			return null ;
		String code = ((FileChooserDialog) blocks.get("assignS")).getText() ;
		int start = code.indexOf('"') ;
		int end = code.lastIndexOf('"') ;
		code = code.substring(start + 1, end) ;
		return code ;
	}

	/**
	 * 获得指定事件过程体的代码及其行号
	 */
	@Override
	public CacheKey getEditor(String n) {
		// Returns the text between the end of the "Gen27$" header and the start of "Gen36$" with
		// the line number of its start: a header at 50 with 12 characters and "Gen36$" at 70 gives
		// the 8 characters from 62. Blank text, missing keys or any other exception give null.
		try {
			updateView() ;
			int offset = ((Position) positions.get("Gen27$" + n)).getOffset()
					+ ((FileChooserDialog) blocks.get("Gen27$" + n)).getText().length() ;
			int lines = ((Position) positions.get("Gen36$" + n)).getOffset() ;
			// 获得此文本内容
			String body = document.getText(offset, lines - offset) ;
			if (body == null || body.trim().equals(""))
				return null ;
			int line = LineUtil.getLineNumber((ScriptDocument) document, offset);
			return new CacheKey(line, body) ;
		} catch (Exception exception) {
		}
		return null ;
	}

	/**
	 * 获得指定事件中的代码
	 */
	@Override
	public CacheKey getMacroView(String message) {
		// Needs the "Gen28$" body region before reading.
		if (!blocks.containsKey("Gen28$" + message))
			return null ;
		return getEditor(message) ;
	}

	/**
	 * 在文档末尾加入指定事件的过程，已经存在时不做处理
	 */
	@Override
	public void setEditorTitle(String editName) {
		// Appends an event procedure for editName unless a "Gen36$" region exists or the header
		// already has a routine with that name; positions is locked while regions are added, and
		// exceptions are ignored.
		updateView() ;
		synchronized (positions) {
			try {
				// 查看是否是已经定义此方法段
				if (blocks.containsKey("Gen36$" + editName))
					return ;

				// Each text chunk before an "End Sub" is searched for the name between the first
				// character with code 98 and the first with code 40; the last chunk has no "End
				// Sub" after it and is skipped.
				String[] routines = getHeader().split("End Sub") ;
				for (int i = 0; i < routines.length - 1; i++) {
					int start = routines[i].indexOf(98) ;
					int end = routines[i].indexOf(40) ;
					String nm = routines[i].substring(start + 1, end).trim() ;
					if (editName != null && editName.equals(nm)) {
						return ;
					}
				}

				FileChooserDialog ocd ;
				// Names containing "_Click" get a "Private Sub ... End Sub" skeleton with
				// unguarded blocks; other names get a comment line from StringUtils2.describe and
				// a braced skeleton whose header and closing lines are guarded.
				if (editName != null && editName.contains("_Click")) {
					ocd = new FileChooserDialog("\n", false) ;
					blocks.put("Gen1$" + editName, ocd) ;
					positions.put("Gen1$" + editName, document.createPosition(document
							.getLength())) ;
					appendBlock("Gen1$" + editName) ;

					String comment = "Private Sub " + editName + "()\n" ;

					ocd = new FileChooserDialog(comment, false) ;
					blocks.put("Gen27$" + editName, ocd) ;
					positions.put("Gen27$" + editName, document.createPosition(document
							.getLength())) ;
					appendBlock("Gen27$" + editName) ;

					// 预设主内容
					ocd = new FileChooserDialog("\t\n", false) ;
					blocks.put("Gen28$" + editName, ocd) ;
					appendBlock("Gen28$" + editName) ;

					// 放在最后显示
					String body = "End Sub\n" ;
					ocd = new FileChooserDialog(body, false) ;
					blocks.put("Gen36$" + editName, ocd) ;
					// appendBlock replaces this entry with a position at the block's start, so the
					// extra body length added here, and in the same step below, does not last.
					positions.put("Gen36$" + editName, document.createPosition(document
							.getLength()
							+ body.length())) ;
					appendBlock("Gen36$" + editName) ;
				} else {
					ocd = new FileChooserDialog("//" + StringUtils2.describe(editName)
							+ "\n", false) ;
					blocks.put("Gen1$" + editName, ocd) ;
					positions.put("Gen1$" + editName, document.createPosition(document
							.getLength())) ;
					appendBlock("Gen1$" + editName) ;

					String comment = "void " + editName + "()\n{\n" ;

					ocd = new FileChooserDialog(comment, true) ;
					blocks.put("Gen27$" + editName, ocd) ;
					positions.put("Gen27$" + editName, document.createPosition(document
							.getLength())) ;
					appendBlock("Gen27$" + editName) ;

					// 预设主内容
					ocd = new FileChooserDialog("\t\n", false) ;
					blocks.put("Gen28$" + editName, ocd) ;
					appendBlock("Gen28$" + editName) ;

					// 放在最后显示
					String body = "}\n" ;
					ocd = new FileChooserDialog(body, true) ;
					blocks.put("Gen36$" + editName, ocd) ;
					positions.put("Gen36$" + editName, document.createPosition(document
							.getLength()
							+ body.length())) ;
					appendBlock("Gen36$" + editName) ;
				}
			} catch (Exception exception) {
			}
		}
	}

	protected void setUnguarded(CodeDocument doc, int offset, int length) {
		// Clears the guarded attribute over a range; setFormName and attachElement call it on a
		// range right before removing it.
		SimpleAttributeSet attrs = new SimpleAttributeSet() ;
		attrs.addAttribute("guarded", Boolean.FALSE) ;
		doc.setCharacterAttributes(offset, length, attrs, false) ;
	}

	@Override
	public void setFormName(String formName) {
		// Removes from the "Gen1$" start to the end of the "Gen36$" text when the procedure
		// exists; the "Gen27$", "Gen28$" and "Gen36$" blocks are dropped, while "Gen1$" and every
		// position entry stay.
		updateView() ;
		synchronized (positions) {
			// 查看是否已经定义此方法段
			if (!blocks.containsKey("Gen36$" + formName))
				return ;

			int start = ((Position) positions.get("Gen1$" + formName)).getOffset() ;
			int lines = ((Position) positions.get("Gen36$" + formName)).getOffset() ;
			lines += ((FileChooserDialog) blocks.get("Gen36$" + formName)).getText().length() ;
			CodeDocument doc = (CodeDocument) document ;

			setUnguarded(doc, start, lines - start) ;
			recordRemoval(doc, start, lines - start) ;

			blocks.remove("Gen27$" + formName) ;
			blocks.remove("Gen28$" + formName) ;
			blocks.remove("Gen36$" + formName) ;
		}
	}

	private void recordRemoval(CodeDocument doc, int offset, int length) {
		// Requires an "undo-manager" property on the document, as its value is used without a null
		// test.
		doc.apply(new LineChain(1, offset, length, doc)) ;
		((UndoRedoManager) doc.getProperty("undo-manager")).clearEditsAndUpdate() ;
	}

	protected void assignMacro(Method method, String macroName) {
		// An older assignment is removed first, together with the whole line it was on.
		if (blocks.containsKey("assignS"))
			removeBlock("assignS") ;
		// macroName "Report" gives the guarded line "\tMacro.run(\"Report\");", to which
		// insertBlock adds a newline; getText later reads Report back.
		FileChooserDialog block = new FileChooserDialog("\tMacro.run(\""
				+ macroName + "\");", true) ;
		insertBlock("Gen27$" + method.getName(), "assignS", block) ;
	}

	/**
	 * 检测指定事件方法是否已有处理过程
	 */
	@Override
	public boolean isHandler(Method method) {
		// A handler exists when its "Gen27$" header region is recorded.
		return blocks.containsKey("Gen27$" + method.getName()) ;
	}

	@Override
	public String[] getNamesWithPrefix(String name) {
		// Returns what follows "Gen34$" plus name in matching keys, e.g. "Gen34$Form1_Load" with
		// name "Form1" gives "_Load".
		Vector target = new Vector() ;
		Object keyList[] = blocks.keySet().toArray() ;
		for (int i = 0; i < keyList.length; i++) {
			String me = (String) keyList[i] ;
			if (me.startsWith("Gen34$" + name))
				target.add(me.substring(("Gen34$" + name).length())) ;
		}
		Iterator it = target.iterator() ;
		String[] names = new String[target.size()] ;
		for (int i = 0; i < names.length; i++) {
			names[i] = (String) it.next() ;
		}
		return names ;
	}

	/**
	 * 获得以当前名字为前缀的段名
	 */
	@Override
	public String[] getLines() {
		// Same as getNamesWithPrefix, using this object's own name.
		Vector target = new Vector() ;
		Object keyList[] = blocks.keySet().toArray() ;
		for (int i = 0; i < keyList.length; i++) {
			String me = (String) keyList[i] ;
			if (me.startsWith("Gen34$" + super.getName()))
				target.add(me.substring(("Gen34$" + super.getName()).length())) ;
		}
		Iterator it = target.iterator() ;
		String[] names = new String[target.size()] ;
		for (int i = 0; i < names.length; i++) {
			names[i] = (String) it.next() ;
		}
		return names ;
	}

	/**
	 * 为事件方法加入处理过程 <br>
	 * 如果已经存在，则直接把光标移到此过程处
	 */
	@Override
	public void bindHandler(Method method, String handlerName) {
		// If the handler exists, the caret moves just before its closing region. Otherwise a
		// header "void name(Type evt)\n{\n" using the parameter type's full class name, an
		// unguarded "\t\n" body and a guarded "}\n" are appended, with a newline first when text
		// follows the last handler; the method needs at least one parameter, and exceptions are
		// ignored.
		try {
			updateView() ;
			if (blocks.containsKey("Gen36$" + method.getName())) {
				try {
					setCaretPosition2(((Position) positions.get("Gen36$"
							+ method.getName())).getOffset() - 1) ;
				} catch (Exception ex) {
				}
				return ;
			}
			Class parm = method.getParameterTypes()[0] ;
			String methodName = method.getName() ;
			FileChooserDialog ocd ;
			if (hasTrailingCode()) {
				appendRaw(new FileChooserDialog("\n", false)) ;
			}
			String comment = "void " + methodName + "(" + parm.getName()
					+ " " + "evt)\n{\n" ;
			ocd = new FileChooserDialog(comment, true) ;
			blocks.put("Gen27$" + methodName, ocd) ;
			appendBlock("Gen27$" + methodName) ;

			// 记下句柄类型
			eventTypes.put("Gen27$" + methodName, parm) ;

			// 预设主内容
			ocd = new FileChooserDialog("\t\n", false) ;
			blocks.put("Gen28$" + methodName, ocd) ;
			appendBlock("Gen28$" + methodName) ;

			// 放在最后显示
			String body = "}\n" ;
			ocd = new FileChooserDialog(body, true) ;
			blocks.put("Gen36$" + methodName, ocd) ;

			appendBlock("Gen36$" + methodName) ;

			// getLineCount returns an offset, which is used directly as the caret position.
			int indexi = getLineCount(StringUtils2.toProcedureName(methodName)) ;
			setCaretPosition2(indexi) ;
		} catch (Exception exception) {
		}
	}

	/** 移除指定事件方法的处理过程 */
	@Override
	public void attachElement(DoorsElement bean, Method method) {
		// Removes a handler. The range starts one before the "Gen27$" header, taking the character
		// before it, and ends one character short of the end of the "Gen36$" text; when no handler
		// starts earlier, the range runs from 0 and is one longer.
		updateView() ;

		// 查看是否是已经定义此方法段
		if (!blocks.containsKey("Gen36$" + method.getName()))
			return ;

		String methodName = method.getName() ;
		int start = ((Position) positions.get("Gen27$" + methodName)).getOffset() - 1 ;
		int lines = ((Position) positions.get("Gen36$" + methodName)).getOffset()
				- 1 + ((FileChooserDialog) blocks.get("Gen36$" + methodName)).getText()
						.length() ;
		CodeDocument doc = (CodeDocument) document ;
		if (isLastHandler(method)) {
			start = 0 ;
			setUnguarded(doc, start, lines - start + 1) ;
			doc.apply(new LineChain(1, start, lines - start + 1, doc)) ;
		} else {
			setUnguarded(doc, start, lines - start) ;
			doc.apply(new LineChain(1, start, lines - start, doc)) ;
		}

		// Only block entries and the handler type are dropped; the positions for these keys
		// remain.
		blocks.remove("Gen27$" + methodName) ;
		blocks.remove("Gen28$" + methodName) ;
		blocks.remove("Gen36$" + methodName) ;

		eventTypes.remove("Gen27$" + methodName) ;

		// The "assignS" key is dropped too when the bean's bound method is this one; its text lay
		// inside the removed range, since assignMacro inserts it after the header.
		if (bean != null && bean.getBinding() != null) {
			Method assignMethod = StringUtils2.findMethod(bean.getBinding()) ;
			if (assignMethod != null
					&& assignMethod.getName().equals(method.getName())
					&& blocks.containsKey("assignS")) {
				blocks.remove("assignS") ;
			}
		}
	}

	/**
	 * 检查此过程是否位于所有事件过程之前，如果是则从offset为 0移除
	 */
	private boolean isLastHandler(Method method) {
		// True when no name from getNames has an earlier header, which includes an empty getNames,
		// e.g. for kinds other than 18 and 19; the method's own entry gives an equal offset, which
		// does not count as earlier.
		String methodName = method.getName() ;
		int start = ((Position) positions.get("Gen27$" + methodName)).getOffset() - 1 ;

		String names[] = getNames() ;
		int indexi = -1 ;
		for (int i = 0; i < names.length; i++) {
			int offset = ((Position) positions.get("Gen27$" + names[i]))
					.getOffset() - 1 ;
			if (offset < start)
				return false ;
		}
		return true ;
	}

	/**
	 * 通过name得到窗体事件中的宏
	 */
	protected String getBodyText(String name) {
		// Only MacroTextBean and FrameEdge instances have a body, and name must be listed by
		// getNames and have a "Gen28$" block; returns the trimmed body, or null when nothing is
		// left after trimming, as with the default "\t\n".
		if (!(this instanceof MacroTextBean) && !(this instanceof FrameEdge))
			return null ;
		String[] names = getNames() ;
		boolean exist = false ;
		for (int i = 0; i < names.length; i++) {
			if (name.equals(names[i])) {
				exist = true ;
			}
		}
		if (!exist)
			return null ;
		if (blocks.get("Gen28$" + name) == null) {
			return null ;
		}
		FileChooserDialog block = (FileChooserDialog) blocks.get("Gen28$" + name) ;
		if (block.getText() == null)
			return null ;
		String nexts = block.getText().trim() ;
		int l = nexts.length() ;
		boolean isOK = true ;
		for (int i = 0; i < l; i++) {
			if (nexts.charAt(i) == '\n' || nexts.charAt(i) == '\r')
				continue ;
			isOK = false ;
			break ;
		}
		if (isOK)
			return null ;
		return nexts ;
	}

	/**
	 * 检查最后一个事件过程之后是否还有其他文本
	 */
	private boolean hasTrailingCode() {
		// Finds the latest end among the handlers' closing regions and reports whether the
		// document goes past it: a "}\n" region at 196 ends at 197, so a 198 character document
		// gives 197 > 197, false, and one more character makes it true. With no names it is false.
		String[] names = getNames() ;
		if (names == null || names.length <= 0)
			return false ;

		int end = ((Position) positions.get("Gen36$" + names[0])).getOffset()
				- 1 + ((FileChooserDialog) blocks.get("Gen36$" + names[0])).getText()
						.length() ;
		for (int i = 1; i < names.length; i++) {
			int cend = ((Position) positions.get("Gen36$" + names[i]))
					.getOffset()
					- 1
					+ ((FileChooserDialog) blocks.get("Gen36$" + names[i])).getText()
							.length() ;
			end = cend > end ? cend : end ;
		}

		if (document.getLength() - 1 > end)
			return true ;
		return false ;
	}

	/**
	 * 获得文档中的文本信息，此信息在反序列化此对象时用到
	 */
	@Override
	public String getHeader() {
		// Live document text; once the document is gone, the saved text or "". A read failure
		// returns null.
		if (document == null)
			return savedText == null ? "" : savedText ;

		try {
			return document.getText(0, document.getLength()) ;
		} catch (Exception exception) {
			return null ;
		}
	}

	String getDateString() {
		return DateFormat.getDateInstance().format(
				new Date(System.currentTimeMillis())) ;
	}

	/** 序列化文档中的文本 */
	@Override
	public void setHeader(String code) {
		// Stores the text only; the live document is not changed.
		savedText = code ;
	}

	protected void saveSubText(String name, String text, boolean oldImpl) {
		// Renames inside the code through StringUtils2, then writes the file and refreshes the
		// path built from the name argument; an existing window is retitled with text, and
		// exceptions are ignored.
		super.setLabel(text) ;
		updateView() ;
		if (codeWindow != null)
			getWindow().setTitle(text) ;
		try {
			if (document != null) {
				StringUtils2.rename(name, text, document) ;
				persist(name) ;
			}
		} catch (Exception ex) {
		}
	}

	protected void saveSubTextPlain(String name, String text1) {
		// Same steps as saveSubText.
		super.setLabel(text1) ;
		updateView() ;
		if (codeWindow != null)
			getWindow().setTitle(text1) ;
		try {
			if (document != null) {
				StringUtils2.rename(name, text1, document) ;
				persist(name) ;
			}
		} catch (Exception ex) {
		}
	}

	private void persist(String name) {
		// resetModule writes only when the module is dirty and not locked; the refreshed path uses
		// the given name, which need not be the current one.
		resetModule() ;
		MacroFileUtil.refresh(MacroPaths.getDirectory(MacroPaths.getDocumentKey(getTarget())) + name
				+ MacroFileTypes.getExtension()) ;
	}

	// 返回此函数是否已经存在
	private boolean isDuplicateSub(String newName) {
		// Searches the header from scanOffset for newName followed by "()\n{"; a match counts only
		// at an index above 0 with a space before it, so " run()\n{" matches run while "xrun()\n{"
		// does not.
		String chunk = getHeader().substring(scanOffset) ;
		scanOffset = chunk.indexOf(newName + "()\n{") ;
		if (scanOffset > 0) {
			if (chunk.charAt(scanOffset - 1) != ' ') {
				isDuplicateSub(newName) ;
			} else {
				scanOffset = 0 ;
				return true ;
			}
		}
		// Resets the scan start so the next call searches the whole header.
		scanOffset = 0 ;
		return false ;
	}

	// 用于管理文档状态的，主要是compiled和dirty
	protected boolean compiled ;

	public void setChecker(CodeChecker newChecker) {
		// Replaces the checker and clears compiled and pending flags, so isCompiledOk recompiles
		// next time; for kind 17 it also clears the binding and this module's cell in data block
		// 600004. The target must have a document controller, and a module missing from its table
		// stops before the cell is touched.
		codeChecker = newChecker ;
		hasPendingChange = false ;
		compiled = false ;
		resetState() ;
		if (docKind == 17) {
			((MacroDesktop) this).setBinding(null) ;
		}

		DocumentController controller = (DocumentController) app.desktop.AppContext2.getController().getDocumentControllers()
				.get(target) ;
		int row = controller.getModuleTable().indexOf(name) ;
		if (row == -1)
			return ;
		if (docKind == 17) {
			DoorData doorData = target.getDoorData(600004) ;
			doorData.setValue(row, ALL_EXSIT_INFO_COL, null) ;
		}

	}

	/**
	 * 把当前代码写出到脚本文件，锁定状态时不处理
	 */
	@Override
	public void resetModule() {
		// Writes the whole document text to the module's file; writeFile does nothing unless
		// dirty, and errors are logged.
		try {
			if (editMode == STATE_LOCKED)
				return ;
			writeFile(name, getDocument().getText(0, document.getLength())) ;
		} catch (Exception exception) {
			ErrorLog.log(exception) ;
		}
	}

	protected void writeFile(String message, String text) {
		try {
			// dirty is cleared only after the write, so a failed write keeps the module marked for
			// another try.
			if (dirty) {
				StringBuffer comment = new StringBuffer(text) ;
				macroWriter = new MacroWriter(comment) ;
				String prefix = getFilePrefix() ;
				String macro = prefix + new String(comment) ;
				// The target path is getModuleName, not the message argument.
				MacroFileUtil.writeFile(getModuleName(), macro) ;
				dirty = false ;
			}
		} catch (Exception exception) {
			ErrorLog.log(exception) ;
		}
	}

	protected void writeFileWithPrefix(String comp, String text) {
		// Like writeFile, but writes to the path comp and always uses the MacroPaths prefix.
		try {
			if (dirty) {
				StringBuffer comment = new StringBuffer(text) ;
				macroWriter = new MacroWriter(comment) ;
				String prefix = MacroPaths.getFilePrefix() ;
				String macro = prefix + new String(comment) ;
				MacroFileUtil.writeFile(comp, macro) ;
				dirty = false ;
			}
		} catch (Exception exception) {
			ErrorLog.log(exception) ;
		}
	}

	@Override
	public String getModuleName() {
		String response = null ;
		// For kind 30 name is already the file path; other kinds join the document's macro
		// directory, name and the macro extension.
		if (docKind != 30) {
			response = MacroPaths.getDirectory(MacroPaths.getDocumentKey(target)) + name + MacroFileTypes.getExtension() ;
		} else {
			response = name ;
		}
		return response ;
	}

	/**
	 * Renames the module from oldName to newName and shows the new name in its window; with
	 * moveFile the file that holds its code moves to the path of the new name.
	 */
	public void rename(String oldName, String newName, boolean moveFile) {
		// The old path is taken before setName changes name, so the existing file can move to the
		// new name's path; a failed move is logged and the rename still goes ahead.
		File file = new File(getModuleName()) ;
		setName(newName) ;
		if (moveFile && file.exists() && !file.renameTo(new File(getModuleName()))) {
			ErrorLog.log("MacroDocument: could not rename " + oldName + " to " + newName) ;
		}
		setLabel(newName) ;
	}

	protected String getFilePrefix() {
		String response = null ;
		// Kind 30 files get no prefix.
		if (docKind != 30) {
			response = MacroPaths.getFilePrefix() ;
		} else {
			response = "" ;
		}
		return response ;
	}

	/**
	 * 把文档中所有已修改的脚本模块写出
	 */
	public static void refreshOpenMacros(Document2 ni) {
		// Writes every dirty module of the document, found through the FormModelRef entries of its
		// controller; nothing happens in runtime mode, and the document must have a controller
		// state.
		if (ni.getContext().getApplication().isRuntime())
			return ;
		DocumentController m = (DocumentController) ((BinderImpl) app.desktop.AppContext2.getController()).documentStates.get(ni) ;
		Object oc[] = m.getModules() ;
		if (oc == null || oc.length < 1) 
		{
		} 
		else 
		{
			for (int i = 0; i < oc.length; i++) 
			{
				if (oc[i] != null && oc[i] instanceof FormModelRef) 
				{
					MacroDesktop cur = ((FormModelRef) oc[i]).getModule() ;
					if (cur != null) 
					{
						if (cur.dirty) 
							cur.resetModule() ;
					}
				}
			}
		}
	}

	@Override
	public int getModuleIndex() {
		return docKind ;
	}

	/** 让脚本内容进行重新刷新工作 */
	protected void refreshView() {
		SheetFormulaUtil.getCurrentUndoManager(owner).update() ;
	}

	/** 清空已经创建的checker */
	public void clearChecker() {
		codeChecker = null ;
	}

	public void addListener(Document document) {
		document.addDocumentListener(this) ;
	}

	public void removeListener(Document document) {
		document.removeDocumentListener(this) ;
	}

	// 在不通知监听的情况下插入文本
	public void reloadText(int offset, String msg) 
	{
		// The listener is removed around the insert so insertUpdate does not reset the checker,
		// and dirty is set by hand instead; the text goes in at offset 0.
		try {
			dirty = true ;
			removeListener(document) ;
			document.insertString(0, msg, null) ;
			addListener(document) ;

		} catch (BadLocationException ex) {
			ex.printStackTrace() ;
		}
	}

	/** 文档监听接口 */
	@Override
	public void changedUpdate(DocumentEvent event) {
	}

	@Override
	public void insertUpdate(DocumentEvent event) {
		// Each insert marks the module dirty and, when the controller holds this document, drops
		// the checker and compile state so the next compile check recompiles, passes the document
		// to the controller when BinderImpl.enabled, and sets the updating flag.
		dirty = true ;
		MacroController controller = app.desktop.AppContext2.getController() ;
		if (controller != null) 
		{
			if (((BinderImpl) controller).containsDocument(getTarget())) 
			{
				setChecker(null) ;
				resetState() ;
				DocumentController bgmt = (DocumentController) controller.getDocumentControllers().get(target) ;
				if (BinderImpl.enabled)
					bgmt.update(document) ;
				setUpdating(true) ;
			}
		}
	}

	@Override
	public void removeUpdate(DocumentEvent event) {
		// Same steps as insertUpdate, for removals.
		dirty = true ;
		MacroController controller = app.desktop.AppContext2.getController() ;
		if (controller != null) {
			if (((BinderImpl) controller).containsDocument(getTarget())) {
				setChecker(null) ;
				resetState() ;
				DocumentController bgmt = (DocumentController) controller.getDocumentControllers().get(target) ;
				if (BinderImpl.enabled)
					bgmt.update(document) ;
				setUpdating(true) ;
			}
		}
	}

	/** 设置输入框中的焦点所在 */
	@Override
	public void setCaretPosition2(int nd) {

		// Creates the window if needed; JEditorPane.setCaretPosition throws
		// IllegalArgumentException for offsets below 0 or past the text's end, which callers such
		// as bindHandler catch.
		MacroEditor codeDialog = (MacroEditor) getWindow() ;
		if (codeDialog != null) {
			codeDialog.getEditorPane().requestFocus() ;
			codeDialog.getEditorPane().setCaretPosition(nd) ;
		}

	}

	protected void resetState() {
		// Sets row 1, column 6 of data block 600004 to false; nothing happens without a target.
		Document2 sheet = getTarget() ;
		if (sheet != null) {
			DoorData target = sheet
					.getDoorData(600004) ;
			target.setValue(1, 6, Boolean.FALSE) ;
		}
	}

	@Override
	public void updateView() {
		if (document == null)
			getRawDocument() ;
	}

	public Document getRawDocument() {
		return document ;
	}

	public boolean isRunning() 
	{
		// Outside runtime mode the module is never running; with no controller it counts as
		// running, and otherwise the controller's busy flag decides, or the target's own script
		// flag when there is no controller for the target.
		if (!target.getContext().getApplication().isRuntime()) return false ;
		
		MacroController owner2 = app.desktop.AppContext2.getController();
		if (owner2 == null)
			return true;
		DocumentController controller = (DocumentController) owner2.getDocumentControllers().get(target);
		
		if (controller != null) return controller.isBusy();
		else return target.isScriptRunning();

	}

	public void setWindow(MacroEditor newEditor) {
		codeWindow = newEditor ;
	}

	public void detachUndo() {
		// Removes the undo manager from the document so later edits are not recorded.
		if (document != null) {
			UndoRedoManager um = (UndoRedoManager) document.getProperty("undo-manager") ;
			if (um != null) {
				document.removeUndoableEditListener(um) ;
				document.putProperty("undo-manager", null) ;
			}
		}
	}

	/**
	 * Stored and returned only; transient, so it is not part of the object's serialized state.
	 */
	private transient String pendingName ;

	public void setPendingName(String pending) {
		pendingName = pending ;
	}

	public String getPendingName() {
		return pendingName ;
	}

	/**
	 * Collects the names of non-private Sub and Function routines, one per line. Tokens are read
	 * until "end" or "exit"; "private" marks the line, "sub" or "function" sets the kind, and the
	 * next token gives the name before "(". "Public Sub Foo(x)" gives Foo, while "Private Sub
	 * Bar()" and "End Sub" give none.
	 */
	public Vector parseSubNames() {
		Vector v = new Vector() ;
		StringTokenizer stringTokenizer = new StringTokenizer(getHeader(),
				"\n\r") ;
		while (stringTokenizer.hasMoreTokens()) {
			String string = stringTokenizer.nextToken().trim() ;
			StringTokenizer tokenizer = new StringTokenizer(string, " ") ;
			Object[] s = new Object[3] ;
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken() ;
				if (token.equalsIgnoreCase("end")
						|| token.equalsIgnoreCase("exit")) {
					break ;
				}
				if (token.equalsIgnoreCase("private")) {
					s[0] = -1 ;
					continue ;
				}
				if (token.equalsIgnoreCase("sub")) {
					s[1] = "sub" ;
					continue ;
				}
				if (token.equalsIgnoreCase("function")) {
					s[1] = "function" ;
					continue ;
				}
				if (s[1] != null) {
					if (s[0] == null) {
						token = new StringTokenizer(token, "(")
								.nextToken() ;
						s[2] = token ;
						v.addElement(token) ;
					}
					break ;
				}
			}
		}
		return v ;
	}

	/**
	 * Set to STATE_LOCKED by isDefined; resetModule compares it before writing.
	 */
	protected int editMode ;

	/**
	 * Set true by both listener methods and read through isUpdating.
	 */
	private transient boolean updatingText ;

	public void setUpdating(boolean flag) {
		updatingText = flag ;
	}

	public boolean isUpdating() {
		return updatingText ;
	}

	@Override
	public void dispose() {
		// The undo manager and this listener leave the document before it is set to null, then the
		// maps, checker and window are cleared and disposed.
		super.dispose() ;
		if (document != null) {
			UndoRedoManager undoManager = (UndoRedoManager) document
					.getProperty("undo-manager") ;
			if (undoManager != null) {
				document.removeUndoableEditListener(undoManager) ;
				document.putProperty("undo-manager", null) ;
			}
			document.removeDocumentListener(this) ;
			document = null ;
		}
		StringUtils2.clearMap(savedOffsets) ;
		StringUtils2.clearMap(positions) ;
		StringUtils2.clearMap(blocks) ;
		// 释放句柄参数类型
		StringUtils2.clearMap(eventTypes) ;
		savedOffsets = null ;
		positions = null ;
		blocks = null ;
		eventTypes = null ;
		if (pendingItems != null) {
			pendingItems.clear() ;
			pendingItems = null ;
		}
		if (codeChecker != null) {
			codeChecker.dispose() ;
			codeChecker = null ;
		}
		eventClass = null ;
		// These statics are shared, so disposing any module clears them for all.
		currentSheet = null ;
		currentEditor = null ;
		macroWriter = null ;
		if (codeWindow != null) {
			codeWindow.dispose() ;
			codeWindow = null ;
		}
	}

	@Override
	public long writeSegmentHeader(RecordStream stream, DoorData source, int r, int c) throws IOException 
	{
		// Writes the text, then the offsets as a count followed by key and int pairs, then the
		// blocks as a count followed by key, guarded flag and, for guarded blocks only, the text;
		// a missing map is written as -1. Offsets come from savedOffsets when there is no document
		// and from live positions otherwise, so one position "Gen27$f" at 40 writes 1, "Gen27$f",
		// 40. Returns -1.
		stream.writeString(getHeader()) ;
		if (document == null) 
		{
			// 文档尚未创建时写出保存的偏移
			if (savedOffsets != null) {
				stream.writeInt(getLocalsMap().size()) ;
				Set mp = getLocalsMap().keySet() ;
				Iterator keys = mp.iterator() ;
				String keyName = null ;
				int size = 0 ;
				while (keys.hasNext()) {
					keyName = (String) keys.next() ;
					stream.writeString(keyName) ;
					int off = ((Integer) savedOffsets.get(keyName)).intValue() ;
					stream.writeInt(off) ;
					size++ ;
				}
			} else {
				stream.writeInt(-1) ;
			}
		} else {
			if (positions != null) {
				HashMap mp = getCache() ;
				stream.writeInt(mp.size()) ;
				Set keys = mp.keySet() ;
				Iterator iter = keys.iterator() ;
				String key = null ;
				int size = 0 ;
				while (iter.hasNext()) {
					key = (String) iter.next() ;
					stream.writeString(key) ;
					int off = 0 ;
					off = ((Position) positions.get(key)).getOffset() ;
					stream.writeInt(off) ;
					size++ ;
				}
			} else {
				stream.writeInt(-1) ;
			}
		}

		HashMap map = blocks ;
		if (map != null) 
		{
			stream.writeInt(getMap().size()) ;
			Set keys = map.keySet() ;
			Iterator iter = keys.iterator() ;
			String key = null ;
			while (iter.hasNext()) 
			{
				key = (String) iter.next();
				stream.writeString(key) ;
				FileChooserDialog ocd = (FileChooserDialog) map.get(key) ;
				boolean ok = ocd.isGuarded() ;
				stream.writeBoolean(ok) ;
				if (ok) {
					stream.writeString(ocd.getText()) ;
				}
			}
			return -1 ;
		} 
		else 
		{
			stream.writeInt(-1) ;
			return -1 ;
		}
	}

	@Override
	public long writeSegment(RecordStream stream, long column, DoorData source,
			int r, int c) throws IOException {

		// Reads the layout written by writeSegmentHeader: text into savedText, offsets into
		// savedOffsets unless the count is -1, and blocks into a new map, reading text only for
		// entries flagged guarded. The live document and positions are not changed; returns -1.
		setHeader(stream.readString()) ;
		HashMap offsets = new HashMap() ;
		int size = stream.readInt() ;
		if (size != -1) {
			for (int i = 0; i < size; i++) {
				String keys = stream.readString() ;
				offsets.put(keys, stream.readInt()) ;
			}
			setHeaders(offsets) ;
		}
		blocks = new HashMap() ;
		size = stream.readInt() ;
		if (size == -1)
			return -1 ;
		String key = null ;
		String text = null ;
		FileChooserDialog fd = null ;
		for (int i = 0; i < size; i++) {
			key = stream.readString() ;
			boolean ok = stream.readBoolean() ;
			if (ok) {
				text = stream.readString() ;
			}
			fd = new FileChooserDialog(text, ok) ;
			blocks.put(key, fd) ;
		}
		return -1 ;
	}

	@Override
	public int getInternalType() {
		return 6 ;
	}
	
	@Override
	public int getLevel() 
	{
		return 0;
	}

	@Override
	public int getAttrType() 
	{
		return 0;
	}

	@Override
	public void apply(DoorData source, int r, int c) 
	{
	}

	@Override
	public void attach(DoorData source, int type, Document2 macro, int row) 
	{
	}

	@Override
	public void blend(DoorData source, int type, DoorData macro, int first, int row, int col) 
	{
	}

	@Override
	public DoorsObject clone(DoorData js, int i, DoorData target,
			int macro, int row) {
		return null;
	}

	@Override
	public long getLongValue(int file) {
		return 0;
	}

	@Override
	public int getDoorsObjectType() {
		return 6;
	}

	@Override
	public long getCountOf(int first, int type, int macro, int row, long col) {
		return 0;
	}

	@Override
	public long getSentinel() {
		return -10000L;
	}

	@Override
	public void setTimestamp(long aj) {
	}

	@Override
	public byte[] getBytes(DoorData source, int col) {
		return null;
	}
	
	@Override
	public void setHeaders(HashMap offsets) {
		// Same as setCache: replaces the saved offsets, not the live positions.
		this.savedOffsets = offsets ;
	}

}
