/*
 * Opens the application's modal dialogs for macro code and turns what the user did into plain
 * values. Message boxes return MessageBox's int result, file and directory pickers return path
 * strings, the font dialog returns a FontAttribute, and the print dialog returns the print
 * information's result. Most pickers choose between the application's own
 * OpenFileDialog/FileSaveDialog and FileDialogs, depending on UIConstants.OS and
 * DocumentFileKit.isLoginHidden(); for FileDialogs they build a flat array of pattern/description
 * pairs. All methods share one AppContext2, which getMainControl looks up once and caches. The
 * FileDialogs branches read that cached field directly, so its value depends on an earlier
 * getMainControl call. showOfficeDialog maps macro dialog ids to command ids and runs them through
 * actionPerform.
 */
package application.util;

import application.Application;
import vba.office.MacroRunException;
import application.workbooks.workbook.documents.document.WpSelection;
import application.workbooks.workbook.print.Print;
import application.workbooks.workbook.style.font.FontAttribute;
import application.workbooks.workbook.worksheets.worksheet.ActiveRange;

import game.commonkit.DocumentFileKit;
import emo.ebeans.UIConstants;
import emo.file.io.newbook.NewDialog;
import emo.file.print.PrintConstants2;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.shape.menu.FileDialogs;
import app.chart.style2.CharacterStyle;
import app.color.chooser.ColorChooser;
import app.font.dialog.FontDialog;
import app.filedialog.OpenFileDialog;
import app.filedialog.FileFilter;
import app.savedialog.FileSaveDialog;
import app.print.info.PrintInformation;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JDialog;

public class Dialogs {
	
	/**
	 * Cached application context, shared by every method. It is filled on the first getMainControl
	 * call and nothing in this class clears it.
	 */
	private static AppContext2 mainControl;
	
	private static AppContext2 getMainControl(Object app){
		// The argument is only used while the cache is empty; after that every caller gets the
		// first context found, whatever object it passes.
		if(mainControl == null){
			mainControl = AppContext2.findContext(app);
		}
		return mainControl;
	}

	/********************************* 消息对话框 ****************************************/
	
	/**
	 * 显示父窗体的消息对话框
	 * @param message 对话框中显示的文字
	 * @param messageType 显示图标类型
	 * @param title
	 * @return 对话框的返回值
	 */
	public static int showMessageDialog(Frame parent, String message, int messageType, String title){
		// The message type goes before the title here. The Dialog overloads below call
		// showDialogMessage, which takes the title before the type.
		return MessageBox.showFrameMessage(parent, message, messageType, title);
	}
	/**
	 * 显示消息对话框
	 * @param message
	 * @param messageType
	 * @param title
	 * @return 
	 */
	public static int showMessageDialog(String message, int messageType, String title){
		// Same call as the Frame overload, with no parent frame.
		return MessageBox.showFrameMessage(null, message, messageType, title);
	}
	
	public static int showMessageDialog(String msg){
		// Passes a fixed type constant and no title, so the caller only supplies the text.
		return MessageBox.showFrameMessage(null, msg, 524289, null);
	}

	public static int showMessageDialog(String message, int type){
		return MessageBox.showFrameMessage(null, message, type, null);
	}
	
	public static int showMessageDialog(Dialog parent, String message, int messageType, String title){
		// The argument order is swapped on purpose: showDialogMessage takes the title third and
		// the type fourth.
		return MessageBox.showDialogMessage(parent, message, title, messageType);
	}

	public static int showMessageDialog(Dialog parent, String message, int messageType){
		return MessageBox.showDialogMessage(parent, message, null, messageType);
	}
	
	public static int showMessageDialog(Dialog parent, String message){
		// Uses type 1 and no title as the defaults for a dialog-owned message.
		return MessageBox.showDialogMessage(parent, message, null, 1);
	}

	public static int showMessageDialog(Dialog parent, String message, String title){
		// Same default type 1 as the overload above, but with a caller-supplied title.
		return MessageBox.showDialogMessage(parent, message, title, 1);
	}
	
	public static int showErrorDialogWidhNo(String message){
		// Hands only the text to MessageBox.show; the box's look is whatever that method picks.
		return MessageBox.show(message);
	}
	
	/***************************** office对话框 ******************************/
	
	/**
	 * 显示Office对话框
	 * @param id office对话框宏代码
	 */
	public static void showOfficeDialog(int id){
		//对话框编号映射到对应的命令
		switch(id){
		// Each case turns a macro dialog id into a command id and runs it through actionPerform,
		// which checks that the command is enabled first. For example, 101 runs command 1 and 102
		// runs command 9.
		case 101: actionPerform(1);break;
		case 102: actionPerform(9);break;
		// This case skips actionPerform: it fetches the action directly and fires it with a null
		// event, so no enabled check is made and no MacroRunException comes from this step.
		case 103: getMainControl(null).getCommands().getAction(-2147483634).actionPerformed(null);break;
		case 104: actionPerform(15);break;
		case 105: actionPerform(0);break;
		case 106: actionPerform(16);break;
		case 107: actionPerform(6);break;
		case 108: actionPerform(7);break;
		case 109: actionPerform(2);break;
		case 121: actionPerform(51);break;
		case 122: actionPerform(52);break;
		case 123: actionPerform(53);break;
		case 124: actionPerform(42);break;
		case 141: actionPerform(85);break;
		case 142: actionPerform(83);break;
		case 161: 
			// Id 161 does not execute command 571. When the command is enabled it sets parameter
			// 169 on it; otherwise it throws the same exception actionPerform would.
			if(getMainControl(null).getCommands().isEnabled(571))
				getMainControl(null).getCommands().setParam(571,169);
			else
				throw new MacroRunException("当前状态下不能弹出此对话框");
			break;
		case 162: actionPerform(136);break;
		case 163: actionPerform(92);break;
		case 164: actionPerform(93);break;
		case 165: actionPerform(94);break;
		case 166: actionPerform(95);break;
		case 167: actionPerform(100);break;
		case 168: actionPerform(101);break;
		case 169: 
			// Same pattern as case 161: sets parameter 140 on command 110 only while that command
			// is enabled.
			if(getMainControl(null).getCommands().isEnabled(110))
				getMainControl(null).getCommands().setParam(110,140);
			else
				throw new MacroRunException("当前状态下不能弹出此对话框");
			break;
		case 173: actionPerform(122);break;
		case 174: actionPerform(124); break;
		case 175: actionPerform(125);break;
		case 181: actionPerform(137);break;
		case 182: actionPerform(138);break;
		case 183: actionPerform(141);break;
		case 184: actionPerform(142);break;
		case 185: actionPerform(139);break;
		case 186: actionPerform(140);break;
		case 191: actionPerform(169);break;
		case 193: actionPerform(190);break;
		case 199: actionPerform(173);break;
		case 200: actionPerform(174);break;
		case 202: actionPerform(163);break;
		case 203: actionPerform(167);break;
		// Page setup is opened directly from the context, with no enabled check.
		case -100: PrintConstants2.showPageSetup(getMainControl(null)); break;
		default:
			// Any id without a case, for example 110 or 170, ends here with a MacroRunException.
			throw new MacroRunException("输入内容已超出范围");
		}
	}
	
	/****************************** 颜色对话框 *********************************/
	/**
	 * 显示颜色对话框
	 * @param parent 父窗口
	 * @return 返回颜色值
	 */
	public static Color showColorDialog(Frame parent){
		ColorChooser test = new ColorChooser(AppContext2.current.owner);
		// Opens with white preselected and a fixed title. The result is returned exactly as
		// showDialog gives it back.
		Color selColor= ColorChooser.showDialog(AppContext2.appType,parent,"颜色",Color.white);
		return selColor;
	}
	/**
	 * 显示颜色对话框
	 * @param parent 父窗口
	 * @return 返回颜色值
	 */
	public static Color showColorDialog(Dialog parent){
		ColorChooser test = new ColorChooser(AppContext2.current.owner);
		// Same behaviour as the Frame overload, but the dialog is owned by a Dialog.
		Color selColor= ColorChooser.showDialog(AppContext2.appType,parent,"颜色",Color.white);
		return selColor;
	}
	
	/***************************** 字体对话框 ************************************/
	/**
	 * 字体对话框
	 * @param parent
	 * @return 返回字体属性
	 */
	public static FontAttribute showFontDialog(Frame parent){
		CharacterStyle innerStyle = new CharacterStyle(true);
		// The default style is passed to FontDialog, and every attribute below is then read from
		// this same object.
		CharacterStyle tmpCharStyle = CharacterStyle.createDefault();
		// The selection type decides where the result is applied at the end: 0 means the worksheet
		// range and 1 the word-processing selection. Any other value only returns the attribute.
		int type = getMainControl(parent).getSelectionType();
		FontDialog fontDialog = new FontDialog(parent, true, tmpCharStyle, type, null, null, true);
            FontAttribute fa = new FontAttribute();
            // For these mode getters, 2 counts as on and any other value as off.
            fa.setAllCaps(tmpCharStyle.getAllcapsMode() == 2);
            fa.setAsianFontFamily(tmpCharStyle.getAsiaFontValue());
            // The font style int packs bold and italic together: 2 or 3 means bold, 1 or 3 means
            // italic. So 3 sets both and 0 sets neither.
            fa.setBold(tmpCharStyle.getFontStyleInt() == 2 || tmpCharStyle.getFontStyleInt() == 3);
            fa.setDoubleStrikeThrough(tmpCharStyle.getDoubleStrikeMode() == 2);
            fa.setCharacterPosition(tmpCharStyle.getCharacterPosition());
            fa.setCharacterScale(tmpCharStyle.getCharacterScale());
            fa.setCharacterSpacing(tmpCharStyle.getCharacterSpacing());
            fa.setEmboss(tmpCharStyle.getEmbossMode() == 2);
            fa.setEngrave(tmpCharStyle.getEngraveMode() == 2);
            fa.setFontFamily(tmpCharStyle.getLatinFontValue());
            fa.setForeground(tmpCharStyle.getForeground());
            fa.setFontSize(tmpCharStyle.getFontSize());
            fa.setFontShadow(tmpCharStyle.getFontShadowMode() == 2);
            fa.setHidden(tmpCharStyle.getHiddenMode() == 2);
            fa.setUnderlineColor(tmpCharStyle.getUnderlineColorValue());
            fa.setUnderlineType(tmpCharStyle.getUnderlineTypeValue());
            fa.setItalic(tmpCharStyle.getFontStyleInt() == 1 || tmpCharStyle.getFontStyleInt() == 3);
            fa.setSmallCaps(tmpCharStyle.getSmallcapsMode() == 2);
            fa.setStrikeThrough(tmpCharStyle.getStrikeThroughMode() == 2);
            fa.setSubscript(tmpCharStyle.getSubScriptMode() == 2);
            fa.setKerning(tmpCharStyle.getKerning());
            fa.setSnapToGrid(tmpCharStyle.getSnapToGridValue() == 2);
            // These two setters run again with the *Value getters, replacing the spacing and
            // position set earlier from getCharacterSpacing and getCharacterPosition.
            fa.setCharacterSpacing(tmpCharStyle.getCharacterSpacingValue());
            fa.setCharacterPosition(tmpCharStyle.getCharacterPositionValue());
            // The attribute is written to the current selection before it is returned, so the
            // caller gets a value that has already been applied.
            if(type == 0){
            	ActiveRange.setFontAttribute(fa);
            }else if(type == 1){
            	WpSelection.setFontAttribute(fa);
            }
            return fa;
	}

	/*******************************保存文件对话框********************************/
	/**
	 * 保存文件对话框
	 * @param parent 父窗口
	 * @param dialogTitle 保存对话框标题
	 * @param paths 作为参数向后台传递的存储路径
	 * @param defaultName 对话框的默认存储类型参数
	 * @return 文件路径
	 */
	public static String showSaveDialog(Frame parent, String dialogTitle, String paths, String defaultName){
		// The built-in FileSaveDialog is used unless OS equals 1 and the login is not hidden; in
		// that case the FileDialogs chooser is used.
		if(UIConstants.OS != 1 || DocumentFileKit.isLoginHidden()){
			FileSaveDialog dialog = new FileSaveDialog(getMainControl(null), parent, paths, -1);
			// A null or empty title keeps the dialog's own title.
			if(dialogTitle != null && !dialogTitle.equals("")) dialog.setTitle(dialogTitle);
			// defaultName is a bare extension. The filter is also selected, so it is the active
			// one when the dialog opens.
			FileFilter filter = new FileFilter(defaultName, "常用文件");
			dialog.addFilter(filter);
			dialog.selectFilter(filter);
			dialog.show();
			File file = dialog.getSelectedFile();
			// Cancelling yields an empty string, not null.
			return file==null ? "":file.getPath();
		}else{
			// FileDialogs takes pattern/description pairs. For defaultName "txt", the first pair
			// is "*.txt" with the common-files label, followed by the catch-all "*.*".
			String[] filters = new String[4];
			filters[0] = "*.".concat(defaultName);
			filters[1] = "常用文件";
			filters[2] = "*.*";
			filters[3] = "所有文件";
			// The open dialogs below make the same call with true as the first flag.
			File [] files = FileDialogs.chooseFiles(mainControl, false, false, dialogTitle, filters);
	    	File file = null;
	    	// Only the first returned file is used; a null or empty array gives an empty path.
	    	if(files != null && files.length>0) file = files[0];
	    	return file==null ? "":file.getPath();
		}
	}
	
	/**
	 * 保存文件对话框
	 * @param parent 父窗口
	 * @param dialogTitle 保存对话框标题
	 * @param paths 作为参数向后台传递的存储路径
	 * @param defaultNames 对话框的默认存储类型数组参数
	 * @return 文件路径
	 */
	public static String showSaveDialog(Frame parent, String dialogTitle, String paths, String[] defaultNames){
		if(UIConstants.OS != 1 || DocumentFileKit.isLoginHidden()){
			FileSaveDialog dialog = new FileSaveDialog(getMainControl(null), parent, paths, -1);
			if(dialogTitle != null && !dialogTitle.equals("")) dialog.setTitle(dialogTitle);
			// All the extensions go into one filter, which is added and selected.
			FileFilter filter = new FileFilter(defaultNames,"常用文件");
			dialog.addFilter(filter);
			dialog.selectFilter(filter);
			dialog.show();
			File file = dialog.getSelectedFile();
			return file==null ? "":file.getPath();
		}else{
			// Builds a semicolon-joined pattern. For {"doc","txt"}, the loop gives
			// "*.doc;*.txt;*." and the trim below removes the final ";*." to leave "*.doc;*.txt".
			String result = "*.";
			for(String t : defaultNames)
				result += t + ";*.";
	    	// With an empty array the string stays "*.", so filters remains null and chooseFiles
	    	// gets no filter list.
	    	if(!result.equals("*.")) result = result.substring(0, result.length() - 3);
	    	String [] filters = null;
	    	if(!result.equals("*.")){
	    		filters = new String[4];
	    		filters[0] = result;
	    		filters[1] = "常用文件";
	    		filters[2] = "*.*";
	    		filters[3] = "所有文件";
	    	}
	    	File [] files = FileDialogs.chooseFiles(mainControl, false, false, dialogTitle, filters);
	    	File file = null;
	    	if(files != null && files.length>0) file = files[0];
	    	return file==null ? "":file.getPath();
		}
	}
	
	/**
	 * 保存文件对话框
	 * @param parent 父窗口
	 * @param dialogTitle 保存对话框标题
	 * @param paths 作为参数向后台传递的存储路径
	 * @param defaultNames 对话框的默认存储类型数组参数
     * @param fileName 文件名
	 * @return 文件路径
	 */
	public static String showSaveDialog(Frame parent, String dialogTitle, String paths, String[] defaultNames,String fileName){
            String wsPath = null;
           if(UIConstants.OS != 1 || DocumentFileKit.isLoginHidden()){
			// fileName is forwarded as the initial name. Unlike the other save overloads, no
			// filter is added in this branch.
			FileSaveDialog dialog = new FileSaveDialog(getMainControl(null), parent, paths, -1,fileName,null);
			if(dialogTitle != null && !dialogTitle.equals("")) dialog.setTitle(dialogTitle);
                        dialog.show();            
                        // A pending result from the dialog takes priority. Only when it is null
                        // does the selected file's path, or an empty string, take its place.
                        wsPath = dialog.getPendingResult();            
                        if(wsPath == null)
						{
                           File file = dialog.getSelectedFile();
                           wsPath = file==null ? "":file.getPath();
						}
                        return wsPath;
		   }else{
			// The pattern is built the same way as in the array overload above.
			String result = "*.";
			for(String t : defaultNames)
				result += t + ";*.";
	    	if(!result.equals("*.")) result = result.substring(0, result.length() - 3);
	    	String [] filters = null;
	    	if(!result.equals("*.")){
	    		filters = new String[4];
	    		filters[0] = result;
	    		filters[1] = "常用文件";
	    		filters[2] = "*.*";
	    		filters[3] = "所有文件";
	    	}
	    	File [] files = FileDialogs.chooseFiles(mainControl, false, false, dialogTitle, filters);
	    	if(files != null && files.length>0)
			{ 
                // This branch returns the absolute path, while the other save overloads use
                // getPath.
                wsPath = (files[0] == null ? null : files[0].getAbsolutePath());
            }
	    	// No selection and a null first entry both end as an empty string.
	    	return wsPath==null ? "":wsPath;
           }
	}

	/**
	 * 保存文件对话框
	 * @param parent 父窗口
	 * @return 文件路径
	 */
	public static String showSaveDialog(Frame parent){
		if(UIConstants.OS != 1 || DocumentFileKit.isLoginHidden()){
			FileSaveDialog dialog = new FileSaveDialog(getMainControl(null), parent, -1);
			// Fixed to one application file extension, added and preselected.
			FileFilter filter = new FileFilter("eio", "Acme Suite 文件");
			dialog.addFilter(filter);
			dialog.selectFilter(filter);
			dialog.show();
			File file = dialog.getSelectedFile();
			return file==null ? "":file.getPath();
		}else{
			String [] filters = new String[4];
			// Same extension as the filter above, written as a pattern/description pair for
			// FileDialogs.
			filters[0] = "*." + "eio";
			filters[1] = "Acme Suite 文件";
			filters[2] = "*.*";
			filters[3] = "所有文件";
			// A null title leaves the chooser's default title.
			File [] files = FileDialogs.chooseFiles(mainControl, false, false, null, filters);
	    	File file = null;
	    	if(files != null && files.length>0) file = files[0];
	    	return file==null ? "":file.getPath();
		}
	}
	
	/**
	 * 保存文件对话框
	 * @param fileName 文件名
	 * @param appType 文档类型
	 * @param obj 传给对话框的对象
	 * @param parent 父窗口
	 * @param defaultPath 作为参数向后台传递的存储路径
	 * @return 文件路径
	 */
	public static String showSaveDialog(Frame parent, Object obj, String defaultPath, String appType, String fileName){
		if(UIConstants.OS != 1 || DocumentFileKit.isLoginHidden()){
			// obj, defaultPath, appType and fileName are all handed to the dialog; this method
			// sets no title or filter itself.
			FileSaveDialog dialog = new FileSaveDialog(getMainControl(null), parent, obj, defaultPath, appType, fileName);
			dialog.show();
			File file = dialog.getSelectedFile();
			return file==null ? "":file.getPath();
		}else{
			// In this branch obj, defaultPath, appType and fileName are not used; chooseFilesEx is
			// called with 0.
			File [] files = FileDialogs.chooseFilesEx(mainControl, false, false, null, 0);
			File file = null;
	    	if(files != null && files.length>0) file = files[0];
	    	return file==null ? "":file.getPath();
		}
	}
	
	/**
	 * 保存文件对话框
	 * @return 文件路径
	 */
	public static String showSaveDialog(){
		// Resolves to the Frame overload with no parent window.
		return showSaveDialog(null);
	}
	
	/**************************** 文件打开对话框 **************************************/

    /***
     * 文件打开对话框
     * @param parent 父窗口
     * @param dialogTitle 对话框标题
     * @param defaultName 对话框的默认存储类型参数
     * @param returnAttrib1 (接口参数)
     * @return 文件路径
     */
	public static String showOpenDialog(Frame parent, String dialogTitle, String defaultName, String returnAttrib1){
		File file = null;
		// Here OS equal to 1 alone selects FileDialogs; isLoginHidden is not consulted, unlike the
		// save dialogs.
		if(UIConstants.OS == 1){
			String[] filters = new String[4];
			filters[0] = "*." + defaultName;
			// returnAttrib1 becomes the description shown next to the pattern.
			filters[1] = returnAttrib1;
			filters[2] = "*.*";
			filters[3] = "所有文件";
			File [] files = FileDialogs.chooseFiles(mainControl, true, false, dialogTitle, filters);
			if(files != null && files.length>0) file = files[0];
		}else{
			OpenFileDialog dialog = new OpenFileDialog(getMainControl(null), parent, 0);
			if(dialogTitle != null && !dialogTitle.equals("")) dialog.setTitle(dialogTitle);
			FileFilter filter = new FileFilter(defaultName, returnAttrib1);
			dialog.addFilter(filter);
			dialog.selectFilter(filter);
			dialog.show();
			file = dialog.getSelectedFile();
		}
		// Both branches end here, so cancelling in either one returns an empty string.
		return file==null ? "":file.getPath();
	}
    /***
     * 文件打开对话框
     * @param parent 父窗口
     * @param dialogTitle 对话框标题
     * @param defaultName 对话框的默认存储类型参数
     * @param returnAttrib1 (接口参数)
     * @param isSingle (接口参数)
     * @return 文件路径数组
     */
	public static String[] showOpenDialog(Frame parent, String dialogTitle, String defaultName, String returnAttrib1
            , boolean isSingle){
		File[] files;
		if(UIConstants.OS == 1){
			String[] filters = new String[4];
			filters[0] = "*." + defaultName;
			filters[1] = returnAttrib1;
			filters[2] = "*.*";
			filters[3] = "所有文件";
			// isSingle is passed as the second flag of chooseFiles.
			files = FileDialogs.chooseFiles(mainControl, true, isSingle, dialogTitle, filters);
		}else{
			if(isSingle){
				// The single-select setting is called on the class and is only changed when
				// isSingle is true; false leaves whatever an earlier call set.
				OpenFileDialog.setSingleSelect(true);
			}

			OpenFileDialog dialog = new OpenFileDialog(getMainControl(null), parent, 0);
			if(dialogTitle != null && !dialogTitle.equals("")) dialog.setTitle(dialogTitle);
			FileFilter filter = new FileFilter(defaultName, returnAttrib1);
			dialog.addFilter(filter);
			dialog.selectFilter(filter);
			dialog.show();
			files = dialog.getSelectedFiles();
		}
		// Returns null when nothing is chosen, unlike the single-path overloads, which return an
		// empty string. Otherwise it returns absolute paths in the order they were selected.
		if(files == null) return null;
		String[] paths = new String[files.length];
		for(int i = 0; i < files.length; i++){
			paths[i] = files[i].getAbsolutePath();
		}
		return paths;
	}

	public static String showOpenDialog(JDialog dlg, String title, String fileExt, String fileExtDesc){
        // Uses the same branch test as the save dialogs, so a hidden login also selects the
        // built-in dialog.
        if(UIConstants.OS != 1 || DocumentFileKit.isLoginHidden()){
        	OpenFileDialog dialog = new OpenFileDialog(getMainControl(null),dlg,0);
        	if(title != null && !title.equals("")) dialog.setTitle(title);
			FileFilter filter = new FileFilter(fileExt, fileExtDesc);
			dialog.addFilter(filter);
			dialog.selectFilter(filter);
			dialog.show();
			File file = dialog.getSelectedFile();
			return file==null ? "":file.getPath();
		}else{
			String [] filters = new String[4];
			filters[0] = "*." + fileExt;
			filters[1] = fileExtDesc;
			filters[2] = "*.*";
			filters[3] = "所有文件";
			File [] files = FileDialogs.chooseFiles(mainControl, true, false, title, filters);
	    	// Only the first chosen file is returned; anything else gives an empty string.
	    	if(files != null && files.length>0) 
	    		return files[0].getPath();
	    	return "";
		}
    }
	/**
	 * 文件打开对话框
	 * @param parent 父窗口
	 * @param dialogTitle 对话框标题
	 * @param defaultNames 对话框的默认存储类型数组参数
	 * @return 文件路径
	 */
	public static String showOpenDialog(Frame parent, String dialogTitle, String[] defaultNames){
		// Only OS is tested here; a hidden login does not change which dialog opens.
		if(UIConstants.OS != 1){
			OpenFileDialog dialog = new OpenFileDialog(getMainControl(null), parent, 0);
			if(dialogTitle != null && !dialogTitle.equals("")) dialog.setTitle(dialogTitle);
			FileFilter filter = new FileFilter(defaultNames,"常用文件");
			dialog.addFilter(filter);
			dialog.selectFilter(filter);
			dialog.show();
			File file = dialog.getSelectedFile();
			return file==null ? "":file.getPath();
		}else{
			// Joins the extensions as in the save overloads: {"doc","txt"} becomes "*.doc;*.txt",
			// and an empty array leaves filters null.
			String result = "*.";
			for(String t : defaultNames)
				result += t + ";*.";
	    	if(!result.equals("*.")) result = result.substring(0, result.length() - 3);
	    	String [] filters = null;
	    	if(!result.equals("*.")){
	    		filters = new String[4];
	    		filters[0] = result;
	    		filters[1] = "常用文件";
	    		filters[2] = "*.*";
	    		filters[3] = "所有文件";
	    	}
	    	File [] files = FileDialogs.chooseFiles(mainControl, true, false, dialogTitle, filters);
	    	File file = null;
	    	if(files != null && files.length>0) file = files[0];
	    	return file==null ? "":file.getPath();
		}
			
	}
	

	/**
     * 文件打开对话框
     * @param parent
     * @param dialogTitle
     * @param fileExt
     * @param fileExtDesc
     * @return 文件绝对路径，未选择时为null
     */
	public static String showOpenDialog(Frame parent, String dialogTitle, String fileExtDesc, String[] fileExt) {
    	if(UIConstants.OS != 1){
    		// Single-select is cleared before the dialog is built, and mode 2 is passed instead of
    		// the 0 used elsewhere.
    		OpenFileDialog.setSingleSelect(false);
    		OpenFileDialog dialog = new OpenFileDialog(getMainControl(null),parent,2);
        	if(dialogTitle != null && !dialogTitle.equals("")) dialog.setTitle(dialogTitle);
			FileFilter filter = new FileFilter(fileExt, fileExtDesc);
			dialog.addFilter(filter);
			dialog.selectFilter(filter);
			dialog.show();
			File file = dialog.getSelectedFile();
        	// Returns null rather than an empty string when nothing is chosen, and an absolute
        	// path otherwise.
        	return file==null ? null:file.getAbsolutePath();
    	}else{
			// String.join builds the same pattern as the loops above, so {"png","jpg"} gives
			// "*.png;*.jpg".
			File [] files = FileDialogs.chooseFiles(mainControl, true, false, dialogTitle, new String[]{"*."+(fileExt == null ? null : String.join(";*.", fileExt)), fileExtDesc, "*.*", "所有文件"});
			File file=null;
	    	if(files != null && files.length>0) file = files[0];
	    	return file==null ? null:file.getAbsolutePath();
    	}
    }
	
	/**
	 * 文件打开对话框
	 * @param parent 父窗口
	 * @param obj 传给对话框的对象
	 * @param defaultPath 默认路径
	 * @param appType 文档类型
	 * @param fileName 文件名
	 * @return 文件路径
	 */
	public static String showOpenDialog(Frame parent, Object obj, String defaultPath, String appType, String fileName){
		// The array is sized for exactly the sixteen filters added below; adding another means
		// growing it, or index runs past the end.
		FileFilter[] arr = new FileFilter[16];
		int index = 0;
		// The first entry combines the most common extensions and comes first in the list.
		arr[index++] = new FileFilter(new String[]{"eio", "doc", "xls", "ppt", "html","htm","rtf","txt"}, "常用文件");
		arr[index++] = new FileFilter("eio", "Acme Suite 文件");
		arr[index++] = new FileFilter("doc", "Microsoft Word 文件");
		arr[index++] = new FileFilter("xls", "Microsoft Excel 文件");
		arr[index++] = new FileFilter("ppt", "Microsoft PowerPoint 文件");
		arr[index++] = new FileFilter("uof", "中文办公软件标准格式");
		arr[index++] = new FileFilter(new String[]{"txt", "csv"}, "文本文件");
		arr[index++] = new FileFilter("rtf", "RTF 格式");
		arr[index++] = new FileFilter("eit", "Acme Suite 模板文件");
		arr[index++] = new FileFilter("dot", "Microsoft Word 模板文件");
		arr[index++] = new FileFilter("xlt", "Microsoft Excel 模板文件");
		arr[index++] = new FileFilter("pot", "Microsoft PowerPoint 模板文件");
		arr[index++] = new FileFilter(new String[]{"html", "htm"}, "网页文件");
		arr[index++] = new FileFilter("dbf", "DBF 4（dBase IV）");
		arr[index++] = new FileFilter("db", "Paradox 文件");
		arr[index++] = new FileFilter("eiw", "Acme Suite 工作区文件");
		if(UIConstants.OS != 1 || DocumentFileKit.isLoginHidden()){
			OpenFileDialog openFileDialog = new OpenFileDialog(getMainControl(null), parent, arr, obj, defaultPath, appType, fileName);
			openFileDialog.show();
			File file = openFileDialog.getSelectedFile();
			// When no file object is selected, the first entry of getSelectedPaths is returned
			// instead, or an empty string if that list is empty.
			if(file == null){
				// 未选中文件时取已选路径中的第一个
				ArrayList listPath = openFileDialog.getSelectedPaths();
				if(listPath != null && listPath.size() > 0) return (String) listPath.get(0);
				return "";
			}
			return file.getPath();
		}else{
			// This branch repeats the same filter list as pattern/description pairs plus "*.*", so
			// both lists must be edited together. obj and the path arguments are not used here.
			File [] files = FileDialogs.chooseFiles(mainControl, true, false, null, new String[]{
					"*.eio;*.doc;*.xls;*.ppt;*.html;*.htm;*.rtf;*.txt","常用文件",
					"*.eio","Acme Suite 文件", 
					"*.doc","Microsoft Word 文件", 
					"*.xls","Microsoft Excel 文件", 
					"*.ppt","Microsoft PowerPoint 文件", 
					"*.uof","中文办公软件标准格式", 
					"*.txt;*.csv","文本文件", 
					"*.rtf","RTF 格式", 
					"*.eit","Acme Suite 模板文件", 
					"*.dot","Microsoft Word 模板文件", 
					"*.xlt","Microsoft Excel 模板文件", 
					"*.pot","Microsoft PowerPoint 模板文件", 
					"*.html;*.htm","网页文件", 
					"*.dbf","DBF 4（dBase IV）", 
					"*.db","Paradox 文件", 
					"*.eiw","Acme Suite 工作区文件", 
					"*.*","所有文件"});
			if(files != null && files.length>0)
				return files[0].getPath();
			return "";
		}
	}
    
    /**
	 * 文件打开对话框
	 * @return 文件路径
	 */
    public static String showOpenDialog(){
    	// Delegates with no parent window and multi-selection off.
    	return showOpenDialog(null, false);	
	}
    
    /**
	 * 文件打开对话框
	 * @param parent 父窗口
	 * @return 文件路径
	 */
    public static String showOpenDialog(Frame parent, boolean allowMultiSelection){
    	// A shorter list of twelve filters than the overload above, without the uof and template
    	// entries.
    	FileFilter[] arr = new FileFilter[12];
    	int index = 0;
    	arr[index++] = new FileFilter(new String[]{"eio", "doc", "xls", "ppt", "html","htm","rtf","txt"}, "常用文件");
		arr[index++] = new FileFilter("eio", "Acme Suite 文件");
		arr[index++] = new FileFilter("doc", "Microsoft Word 文件");
    	arr[index++] = new FileFilter("xls", "Microsoft Excel 文件");
		arr[index++] = new FileFilter("ppt", "Microsoft PowerPoint 文件");
		arr[index++] = new FileFilter(new String[]{"txt", "csv"}, "文本文件");		
		arr[index++] = new FileFilter("rtf", "RTF 格式");
		arr[index++] = new FileFilter("eit", "Acme Suite 模板文件");
		arr[index++] = new FileFilter(new String[]{"html", "htm"}, "网页文件");
		arr[index++] = new FileFilter("dbf", "DBF 4（dBase IV）");
    	arr[index++] = new FileFilter("db", "Paradox 文件");
		arr[index++] = new FileFilter("eiw", "Acme Suite 工作区文件");
    	
		if(UIConstants.OS != 1 || DocumentFileKit.isLoginHidden()){
			// Single selection is set on the class before construction, while allowMultiSelection
			// goes to the constructor.
			OpenFileDialog.setSingleSelect(true);
			// No show() call is made; the selected file is read straight from the new instance.
			File file = new OpenFileDialog(getMainControl(null), parent, arr, allowMultiSelection).getSelectedFile();
	    	return file==null ? "":file.getPath();
		}else{
			File [] files = FileDialogs.chooseFiles(mainControl, true, false, null, new String[]{
					"*.eio;*.doc;*.xls;*.ppt;*.html;*.htm;*.rtf;*.txt","常用文件",
					"*.eio","Acme Suite 文件", 
					"*.doc","Microsoft Word 文件", 
					"*.xls","Microsoft Excel 文件", 
					"*.ppt","Microsoft PowerPoint 文件", 
					"*.txt;*.csv","文本文件", 
					"*.rtf","RTF 格式", 
					"*.eit","Acme Suite 模板文件", 
					"*.html;*.htm","网页文件", 
					"*.dbf","DBF 4（dBase IV）", 
					"*.db","Paradox 文件", 
					"*.eiw","Acme Suite 工作区文件", 
					"*.*","所有文件"});
			File file = null;
	    	if(files != null && files.length>0) file = files[0];
	    	return file==null ? "":file.getPath();
		}
	}
    
    /**设置显示错误信息的属性
     * @param show 是否显示 true 显示，false 不显示
     */
    public static void setShowErrorDialog(boolean show){
    	// The flag is inverted before it is passed on, so setShowErrorDialog(true) calls
    	// setAlertsOn(false).
    	MessageBox.setAlertsOn(!show);
    }
    
	/*********************************新建操作***********************************/
    
    /**
     * 新建文档（系统对话框）操作方法
     * @param parent 父窗口
     * @param filterDocType 文档类型
     */
    public static void newDialog(Frame parent, boolean allowMultiSelection, int [] filterDocType) {
		// filterDocType and the multi-selection flag go straight to NewDialog, which is then
		// shown.
		NewDialog newdialog = new NewDialog(getMainControl(null),parent, allowMultiSelection, filterDocType);
		newdialog.show();
	}
	
	/**
	 * 新建文档操作方法
	 * @param parent 父窗口
	 * @param isSystemDialog 是否系统对话框
	 * @return
	 */
	
	public static String showNewDialog(Frame parent, boolean isSystemDialog) {
		// Delegates to newDialog with the same arguments.
		return newDialog(parent,isSystemDialog);
	}
	
	/**
	 * 新建文档操作方法
	 * @param parent 父窗口
	 * @param isSystemDialog 是否系统对话框
	 * @return
	 */
	public static String newDialog(Frame parent, boolean isSystemDialog) {
		// The constructor receives isSystemDialog and true, and no show() call follows.
		NewDialog newdialog = new NewDialog(getMainControl(null),parent, isSystemDialog, true);
		// Pauses for one second before getFilePath is read; any exception from sleep is ignored.
		try{Thread.sleep(1000);}catch(Exception e){}
		return newdialog.getFilePath();
	}
	
	/**
	 * 显示目录选择对话框
	 * @param parent 父窗口
	 * @return 所选目录路径
	 * */
	public static String showDirectoriesDialog(Frame parent) {
		File file = null;
		if(UIConstants.OS != 1 || DocumentFileKit.isLoginHidden()){
			// Builds the save dialog in folder-only, confirm mode with an empty starting path, so
			// only directories can be picked.
			FileSaveDialog dialog = new FileSaveDialog(getMainControl(null), parent, "", true);			
			dialog.addFilter(new FileFilter("    ", "All EIO files"));
			dialog.setPathText("");
			dialog.setDialogTitle("修改位置");
			dialog.setFolderOnlyLayout();
			dialog.setConfirmMode();
			dialog.show();
			file = dialog.getSelectedFile();
		}else{
			// In this branch the chooser is called with FileSaveDialog.recentLimit and the same
			// title as the built-in dialog.
			File [] files = FileDialogs.chooseDirectories(mainControl, FileSaveDialog.recentLimit, false, "修改位置", null);
	    	if(files != null && files.length>0) file = files[0];
		}
		// Cancelling gives an empty string in both branches.
		return file==null ? "":file.getPath();
	}
	
	private static void actionPerform(int id){
		// The context comes from getMainControl(null), so an enabled command runs; a disabled one
		// raises MacroRunException instead of failing silently.
		if(getMainControl(null).getCommands().isEnabled(id))
			getMainControl(null).getCommands().executeCommand(id);
		else
			throw new MacroRunException("当前状态下不能弹出此对话框");
	}
	
	/*******************************获取输入对话框*******************************/
	
	/**
	 * 显示输入对话框
	 * @param parent 父窗口
	 * @param title 窗口标题
	 * @param prompt 在文本框上的提示内容
	 * @return 返回输入字符串
	 */
	public static String showInputDialog(Frame parent, String title, String prompt){
		// The Frame and Dialog overloads both reach a private initInput with the same parent type.
		return initInput(parent, title, prompt);
	}
	
	/**
	 * 显示输入对话框
	 * @param parent 父窗口
	 * @param title 窗口标题
	 * @param prompt 在文本框上的提示内容
	 * @return 返回输入字符串
	 */
	public static String showInputDialog(Dialog parent, String title, String prompt){
		return initInput(parent, title, prompt);
	}
	
	/**
	 * 显示输入对话框
	 * @param title 窗口标题
	 * @param prompt 在文本框上的提示内容
	 * @return 返回输入字符串
	 */
	public static String showInputDialog(String title, String prompt){
		// Uses the cached context's active frame as the owner.
		return initInput(getMainControl(null).getActiveFrame(), title, prompt);
	}
	
	/**
	 * 显示输入对话框
	 * @param prompt 在文本框上的提示内容
	 */
	public static String showInputDialog(String prompt){
		// Uses a fixed application title when the caller gives none.
		return initInput(getMainControl(null).getActiveFrame(), "Acme Suite", prompt);
	}
	
	/**
	 * 结果输入对话框处理方法
	 * @param parent 父窗口
	 * @param title 窗口标题
	 * @param prompt 在文本框上的提示内容
	 * @return
	 */
	private static String initInput(Frame parent, String title, String prompt){
		// The dialog is modal, so show() blocks and getText is read only after it closes.
		MacroInputDialog dialog = new MacroInputDialog(parent, true, title, prompt);
		dialog.show();
		return dialog.getText();
	}
	
	/**
	 * 结果输入对话框处理方法
	 * @param parent 父窗口
	 * @param title 窗口标题
	 * @param prompt 在文本框上的提示内容
	 * @return
	 */
	private static String initInput(Dialog parent, String title, String prompt){
		// Same as the Frame version, but owned by a Dialog.
		MacroInputDialog dialog = new MacroInputDialog(parent, true, title, prompt);
		dialog.show();
		return dialog.getText();
	}

	/**************************** Print Dialog ***********************************/
	
	/**
	 * 显示打印对话框
	 * @param parent 父窗口
	 * @param print 打印类
	 * @return 
	 */
	public static int showPrintDialog(Frame parent,Print print){
		// The option check comes first, so a forbidden print throws before the Print object is
		// touched.
		if(Application.getOptions().hasForbidden(2))
			throw new MacroRunException("禁止打印");
		PrintInformation pi = print.getMPrintInformation();
		// The dialog is built on the print object's own information, using its product type.
		pi.setupDialog(parent, print.getProductType());
		// The returned int is whatever result setupDialog left on the print information.
		return pi.getResult();
	}
}
