/*
 * Receives command-line style arguments sent to an already running application shell and acts on
 * them. openSelectedFile normalizes and filters the arguments on the calling thread, then queues a
 * ShellMethods instance on the Swing event thread. Its run method treats an argument as a "?x?"
 * shell command, a "/p" print request or a file to open, optionally jumping to a spreadsheet cell
 * afterwards. The remaining static helpers check whether processes run, send "?exit?" to mail
 * slots, manage the splash window, parse CPU frequency text, post input-method events, convert a
 * file to OFD in a hidden application instance, and handle Linux save and clipboard requests.
 * Static flags such as mainFrameShow, beforeShow, isFromQuickQuit, savePath and errorFlag carry
 * state between these calls.
 */
package emo.system;

import application.AppParameters;
import application.ApplicationFactory;
import application.IApplication;
import application.workbooks.Workbook;

import emo.ebeans.EDialog;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.file.print.PrintJobListener;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.browser.YozoBrowserFactory;
import emo.system.link.IClipBoard;
import game.commonkit.DocumentFileKit;
import game.commonkit.ObjectRenderUtil;
import app.props.CellAddress;
import app.sheet.edit.SheetUtil;
import app.sheet.fill.PrintNames;
import app.sheet.view.EditSessionHandler;
import app.sheet.view.SheetView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.im.InputContext;
import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import sun.awt.X11.XClipboard;
import sun.awt.X11.XToolkit;

/**
 * Each instance carries one argument array from openSelectedFile to run, which executes later on
 * the Swing event thread.
 */
public class ShellMethods implements Runnable {
    
    /**
     * Set by openSelectedFile before the instance is queued; run may replace it with a one-element
     * array holding only the file path.
     */
    private String[] name;        //传进来的文件名。
    /**
     * closeSplash closes a native start image window only while this holds a nonzero handle.
     */
    private static int hWelcomeWnd = 0;   //窗口句柄。
    /**
     * Raw frequency text; getCpuFreq trims it in place when it contains a space.
     */
    private static String cpuFreq;
    private static JWindow startWindow = null;
    /**
     * While set, closeShell returns true without sending any exit message; run clears it once the
     * command has been handled.
     */
    private static boolean isFromQuickQuit = false; //是否由快速退出命令("?0?")触发.
    /**
     * Set to true by closeSplash.
     */
    private static boolean isMainFrameShow = false;
    /**
     * Starts false only when UIConstants.OS is 1; setFrameShowFlag updates it. It decides whether
     * "?1?" is remapped and whether shell.setShown is called.
     */
    private static boolean mainFrameShow = UIConstants.OS != 1;
    /**
     * Snapshot of mainFrameShow taken just before the frame is shown, so shell.setShown(true) runs
     * only when the frame was not already shown; the Linux print path passes its negation to
     * PrintJobListener.
     */
    private static boolean beforeShow;
    public static int mutexHandle;
    public static int mailsoltHandle;
    
    public ShellMethods() {
    }
    
    public static void openSelectedFile(String[] path) {
        
        // A warning is shown when a dialog is open; errorFlag stays true while the message box is
        // up, so a re-entrant call during that time does not stack a second warning.
        if (ComponentHelper.isInDialog() && !errorFlag){
            setErrorFlag(true);
            MessageBox.show("w13038");
            setErrorFlag(false);
        }
        // Web-launch arguments are stored whole in ControlSystem.commandArgs and handed to the
        // context; no file handling follows.
        if(path != null && path.length > 0 && path[0] != null && path[0].startsWith("yozossweblaunch") || path[0].startsWith("yozowpweblaunch") || path[0].startsWith("yozopgweblaunch")){
            ControlSystem.commandArgs = path;
            AppContext2 context = AppContext2.findContext(null);
            if(context != null){
                context.openWebLaunch(context.getWebLaunchType());
            }
            return;
        }
      // Moves the anchor from the path onto the marker. For example, {"a.eio#Sheet1!A1",
      // "hypelink"} becomes {"a.eio", "hypelink#Sheet1!A1"}, which run recognizes by its
      // "hypelink#" prefix.
      if( path != null && path[0] != null && path.length > 1 && path[1] != null && "hypelink".equals(path[1])) {
    	  path[1] += path[0].substring(path[0].indexOf("#"));
    	  path[0] = path[0].substring(0, path[0].indexOf("#"));
      }
        
        AppContext2 appContext = AppContext2.findContext(null); 
        if (path != null && path[0] != null) {
            // "-t" only starts test mode.
            if (path[0].equals("-t")) {
                appContext.startTest(ShellMethods.class, ShellMethods.class);
                return;
            }
        }
        
        if (appContext != null && AppContext2.flagTracker != null) {
            AppContext2.flagTracker.resetFlag();
        }
        
		// All input is ignored while the application is closing or the renderer is busy.
		if ( !AppContext2.closing && !ObjectRenderUtil.busy ) {

            // Blocks the calling thread, polling every 500 ms, until dumbFlag is 0 and flag bit
            // 0x10000 is clear.
            while (ComponentHelper.dumbFlag != 0 || (appContext.flags & 0x10000)!=0) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
            }
            
            // Before the frame has been shown, the generic "?1?" command is replaced by "?3?",
            // "?4?" or "?5?" for app types 0, 1 and 2; any other type keeps "?1?".
            if (!mainFrameShow 
                    && (path != null) 
                    && (path.length == 1) 
                    && path[0].equals("?1?")) {
                switch (appContext.getAppType()) {
                    case 0x00: //电子表格。
                        path[0] = "?3?";
                        break;
                    case 0x01: //文字处理。
                        path[0] = "?4?";
                        break;
                    case 0x02: //幻灯片。
                        path[0] = "?5?";
                        break;
                    default: 
                        break;
                }
            }
    
            // Any argument that is not exactly three characters starting and ending with '?' is a
            // file or print request, so the main frame is shown first. Turning always-on-top on
            // and then off raises the frame without leaving it pinned.
            if (path == null || path[0].length() != 3 || path[0].charAt(0) != '?' || path[0].charAt(2) != '?'){
                beforeShow = mainFrameShow;
                appContext.showMainFrame();
                if (appContext.mainFrame != null){
                	appContext.mainFrame.setAlwaysOnTop(true);
    			    appContext.mainFrame.setAlwaysOnTop(false);//强制往前挤
                }
                if( !beforeShow )
                    appContext.shell.setShown(true);
                }
            ShellMethods instance = new ShellMethods();
            instance.name = path.clone();//使内部数组的name和外部数组的name[]不会相互影响。
            //here！Treat linux specially...
            if( UIConstants.OS == 1 ){
                if( path != null && path.length == 1 && path[0] != null ){
                    String encoded = instance.name[0].replaceAll( "\\+", "%2B" );
                    encoded = encoded.replaceAll( "%(?![0-9a-fA-F]{2})", "%25" );

                    //'URLDecoder.decode()' not completed, special treatment...
                    instance.name[0] = URLDecoder.decode( encoded );
                    instance.name = instance.name[0].split("[?]yozo[?]");
                }
            }
            // The actual handling runs later on the Swing event thread.
            SwingUtilities.invokeLater(instance);
          }
    }    

    public void run() {
        AppContext2 app = AppContext2.findContext(null);
        // Shell commands have the form "?x?".
        if (name[0].charAt(0) == '?' && name[0].charAt(2) == '?') {
        	if (name[0].equals("?0?")) {
        		isFromQuickQuit = true;
            }
			
			ActionInfo info = app.getWindowManager().activeWindow;
			Document2 document2 = null;
			if(info != null){
				document2 = info.document;
			}
			// A command is processed only when there is no active document, the command is "?2?",
			// or the active document's state is 0; otherwise it is dropped.
			if (document2 == null || name[0].equals("?2?") || document2.getState() == 0) {
				beforeShow = mainFrameShow;
				app.processShellCommand(name[0]);
				if (!beforeShow) {
					app.shell.setShown(true);
				}
			}
			isFromQuickQuit = false;
		} else if (name.length> 1 && name[0].equalsIgnoreCase("/p" ) ){
            if( 1 == UIConstants.OS ){
                for( int i = name.length - 1; i > 0; i-- ){
                    PrintJobListener.enqueue(app, name[i], !beforeShow);
                }
                return;
            }

			PrintJobListener.enqueue(app, name[1], false);
		} else if (!ComponentHelper.isInDialog() && app.getWindowManager().canShowWindow(511)) {
			String spotStr = null;
			// The cell jump applies only in view mode 0. The argument array is cut down to the
			// file path, and the anchor is kept so the jump can run after the file has opened.
			if (name.length > 1 && name[1] != null && name[1].startsWith("hypelink#") && app.getViewMode() == 0) {
				spotStr = name[1];
				String[] hyperLink = new String[1];
				hyperLink[0] = name[0];
				name = hyperLink;
			}
			app.shell.openFiles(name);
			
			if(spotStr != null){
				openHyperLink(spotStr, app);
			}
		}
    }

	/**
	 * Returns silently at any failed step: no workbook, no view, an anchor that does not parse, or
	 * no sheet at the resolved index. Otherwise it activates the target sheet, scrolls the view
	 * when an edit panel exists, and selects the single target cell.
	 */
	private void openHyperLink(String spotStr, AppContext2 app) {
		
		if(app.getSpreadsheetApp() != null && app.getSpreadsheetApp().getWorkbookModel() != null){
			SpreadsheetView view = app.getSpreadsheetApp().getWorkbookModel().getSpreadsheetView();
			if (view == null) {
				return;
			}

			// Only the text after '#' is parsed as a range, for example "Sheet1!A1".
			CellAddress ca = PrintNames.parseRange(view, spotStr.substring(spotStr.indexOf("#") + 1));
			if (ca == null) {
				return;
			}
			int row = ca.getRow();
			int col = ca.getColumn();
			int sheetIndex = ca.resolveStartIndex(app);//得到sheet的索引值。
			SheetModel2 sheet = view.getSheetByIndex(sheetIndex);
			if (sheet == null) {
				return;
			}

			view.setActiveSheet(sheet.getIndex());
			if (app.getSessionHandler() != null && app.getSessionHandler() instanceof EditSessionHandler) {
				EditSessionHandler sh = (EditSessionHandler) app.getSessionHandler();
				if (sh.getPanel() != null) {
					SheetView sv = (SheetView) sh.getPanel();
					app.getViewBuilder().showSheet(app.getSpreadsheetApp().getWorkbookModel(), sheet);
					int sheetId = sv.getSheetIndex();
					// The scroll origin is computed by SheetUtil from the target row and column,
					// half the viewport height or width, -1 and the current zoom, so the target
					// sits away from the top-left edge.
					int scrYPos = SheetUtil.advanceRows(sheet, row, sv.getViewportSize(sheetId).height / 2, -1, sv.getZoom()) + 1;
					int scrXPos = SheetUtil.findRowEdge(sheet, col, sv.getViewportSize(sheetId).width / 2, -1, sv.getZoom());
					sv.scrollTo(sheetId, scrYPos, scrXPos);
				}
				Vector list = new Vector();
				list.add(new CellRange(row, col, row, col));
				// The selection becomes one single-cell range and keeps the sheet's current
				// selection type.
				sheet.setSelection(list, row, col, sheet.getSelectionInfo().getSelectionType(), true);
			}
		}
	}
    
    /**
     * On Windows (OS 0) ".exe" is appended and a native check is used; on Linux pgrep is used; any
     * other system reports false.
     */
    public static boolean isProgramRun(String progName) {
        if (UIConstants.OS == 0) {
            return ENativeMethods.isProgramRun(progName + ".exe");
        } else if (UIConstants.OS == 1) {
            return isLinuxProgramRun(progName);
        } else {
            // 其他系统暂时不做判断
            return false;
        }
    }    

    /**
     * Maps an app type to a process name; types 0–3 and 99 are mapped.
     */
    private static boolean isLinuxProgramRun(int appType) {
        String progName = null;
        
        switch (appType) {
            case 0x00: //电子表格。
                progName = "Yozo_calc.bin";
                break;
            case 0x01: //文字处理。
                progName = "Yozo_writer.bin";
                break;
            case 0x02: //幻灯片。
                progName = "Yozo_impress.bin";
                break;
            case 0x03: //pdf
                progName = "Yozo_pdf.bin";
                break;
            case 99://office
            	progName = "Yozo_Office.bin";
            	break;
            default:
                break;
        }
        // Only the first read of up to 128 bytes of pgrep output is examined. A zero first byte
        // means nothing was written, so the program counts as not running; any exception also
        // counts as not running.
        try {
            Runtime.getRuntime();
            byte[] tmp = new byte[128];
            Process p = Runtime.getRuntime().exec("pgrep -f " + progName);
            InputStream ins = p.getInputStream();
            ins.read(tmp);
            ins.close();
            String reslt = new String(tmp);
            if (reslt == null || reslt.codePointAt(0)==0) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * Because pgrep -f matches the full command line, the name can match anywhere in a process's
     * arguments.
     */
    private static boolean isLinuxProgramRun(String progName) {
        try {
            Runtime.getRuntime();
            byte[] tmp = new byte[128];
            Process p = Runtime.getRuntime().exec("pgrep -f " + progName);
            InputStream ins = p.getInputStream();
            ins.read(tmp);
            ins.close();
            String reslt = new String(tmp);
            if (reslt == null || reslt.codePointAt(0)==0) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * Systems other than Windows and Linux report true.
     */
    public static boolean isEIOfficeRuning(){
    	if (UIConstants.OS == 0){
    		return ENativeMethods.isProgramRun("Yozo_Office.exe");
    	}else if(UIConstants.OS == 1) {
    		return isLinuxProgramRun("Yozo_Office.bin");
    	} else {
    		return true;//其他系统
    	}
    }
    
    /**
     * Same per-system split as isEIOfficeRuning, but checked by app type.
     */
    public static boolean isYozoOfficeRuning(int type){
    	if (UIConstants.OS == 0){
    		return ENativeMethods.isYozoOfficeRuning(type);
    	}else if(UIConstants.OS == 1) {
    		return isLinuxProgramRun(type);
    	} else {
    		return true;//其他系统
    	}
    }
    
    /**
     * Sends "?exit?" to the mail slot chosen by app type: a default slot when there is no context
     * (-1), per-type slots for 0–2, and for other types either a PDF slot when the yozo.run.mode
     * property is "pdf" or the default slot.
     */
    public static boolean closeShell() {
        if (!isFromQuickQuit) {
            int appType = -1;
            AppContext2 appContext = AppContext2.findContext(null);
            if (appContext != null) {
                appType = appContext.getAppType();
            }
            switch (appType) {
                case -1:
                    return ENativeMethods.sendMsgToShell("?exit?", "YozosoftMailSlot");
                case 0x00: //电子表格。
                    return ENativeMethods.sendMsgToShell("?exit?", "SSMailSlot");
				case 0x01: //文字处理。
                    return ENativeMethods.sendMsgToShell("?exit?", "WPMailSlot");
                case 0x02: //幻灯片。
                    return ENativeMethods.sendMsgToShell("?exit?", "PGMailSlot");
                default:
                    String flag = System.getProperty("yozo.run.mode");
                    if(flag.compareTo("pdf") == 0){
                    	return ENativeMethods.sendMsgToShell("?exit?", "PDFMailSlot");
                    }
                    return ENativeMethods.sendMsgToShell("?exit?", "YozosoftMailSlot");
            }
        } else {
            return true;
        }
    }
    
    public static boolean closeEIOFileConvert() {
    	return ENativeMethods.sendMsgToShell("?exit?", "FileConvertMailSlot");
    }
    
    /**
     * Loads the image from a file path and centers a borderless window on screen. For example, a
     * 600x400 image on a 1920x1080 screen is placed at (660, 340). The calling thread then sleeps
     * 150 ms.
     */
    private static void showSplash(String sTitle) {
        Image image = Toolkit.getDefaultToolkit().getImage(sTitle);
        if (image == null) {
            return;
        }
        Icon icon=new ImageIcon(image);
    	JLabel label = new JLabel(icon);
        if(label == null){
        	return ;
        }
        Dimension b = null;
        b = label.getPreferredSize();
      
        //开机画面居中
        startWindow = new JWindow();
        startWindow.getContentPane().add(label);
        Dimension sc = Toolkit.getDefaultToolkit().getScreenSize();
        startWindow.setBounds((sc.width - b.width) / 2, (sc.height - b.height) / 2, b.width, b.height);
        startWindow.setVisible(true);
        try {
            Thread.sleep(150);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Marks the main frame as shown and releases both the Swing splash window and any native start
     * image window.
     */
    public static void closeSplash() {
        isMainFrameShow = true;
        if (startWindow != null) {
            startWindow.dispose();
            startWindow = null;
        }
        if (hWelcomeWnd != 0) {
            ENativeMethods.closeStartImageWin(hWelcomeWnd);
        }
    }
    
    /**
     * Returns the first run of digits and dots, or null if there is none. For example, "  2.40
     * GHz" is trimmed to "2.40 GHz", and the scan stops at the space, giving "2.40".
     */
    public static String getCpuFreq() {
        if (cpuFreq == null) {
            return null;
        }
        if (cpuFreq.contains(" ")){
            cpuFreq = cpuFreq.trim();
        }
        int n = cpuFreq.length();
        int start = 0;
        boolean bstart = false;
        for (int i = 0; i < n; i++) {
            char c = cpuFreq.charAt(i);
            if (('0' <= c && c <= '9') || c == '.') {
                if (!bstart) {
                    start = i;
                    bstart = true;
                }
            } else {
                if (bstart) {
                    return cpuFreq.substring(start, i);
                }
            }
        }
        if (!bstart) {
            return null;
        }
        return cpuFreq.substring(start, n);
    }
    
    /**
     * 启动或关闭组件的InputMethods.
     * @param comp 组件
     * @param enable 标识
     */
    public static void enableInputMethods(Component comp, boolean enable) {
        comp.enableInputMethods(enable);
    }
    
    /**
     * Created once on the first Linux call with type 1, so every later use keeps that first
     * component as its source.
     */
    static KeyEvent informSpotEvent = null;
    private static KeyEvent informResetXICEvent = null;
    
    /**
     * 向组件的InputContext派发一个事件.
     * type为1时(仅linux)异步派发光标位置事件，否则派发重置事件.
     */
    public static void postICEvent(Component comp, int type) {
    if (type == 1) {
                if(UIConstants.OS == 1) {
                if (comp == null || comp.getInputContext() == null)
                        return;
                if (informSpotEvent == null) {
                    informSpotEvent = new KeyEvent(comp,
                                                 2000,
                                                 0L,
                                                 0,
                                                 0,
                                                 (char) 0);
                }
                SwingUtilities.invokeLater(new SpotEventDispatcher(comp));
            }
        } else {
            if (informResetXICEvent == null) {
                informResetXICEvent = new KeyEvent(comp,
                                                     2001,
                                                     0L,
                                                     0,
                                                     0,
                                                     (char) 0);
            }
            InputContext ic = comp.getInputContext();
            ic.dispatchEvent(informResetXICEvent);
        }
    }
    
    /**
     * 将文档另存为ofd文件，返回保存的路径，失败时返回null.
     */
	public static String convertOFD(String fileName) {
		Workbook app = null;
		String saveAsFile = null;

		Vector applications = ApplicationFactory.getAllApplications();
		IApplication parent = null;
		if (applications.size() > 0) {
			parent = (IApplication) applications.get(0);
		}
		AppParameters dyna = AppParameters.getInstance();
		dyna.hideMainFrame();
		dyna.disableExitSystem();

		IApplication newSpreadSheet = ApplicationFactory.createInstance(dyna);
		// Bit 0x8000 of the helper's control flags is cleared here and again before exitSystem.
		newSpreadSheet.getMainControl().controlFlags &= (~0x8000);
		newSpreadSheet.getOptions().setShowTextDialog(false);
		newSpreadSheet.getOptions().setCanShowRecoverDialog(false);
		newSpreadSheet.getOptions().setSelectFrameEnabledWhenHideMainFrame(true);
		newSpreadSheet.setShowErrorDialog(false);

		app = newSpreadSheet.getWorkbooks().openWorkbook(fileName);
		if (app == null) {
			return null;
		} else {
			if (app.getActiveProductType() != 1) {
				return null;
			}

			File file = null;
			String outPutFilePath;
			if (savePath == null) {
				String str = AppPaths.getPath(6)
						+ File.separator + "Temp" + File.separator;
				outPutFilePath = str;
			} else {
				String str2 = savePath;
				// A trailing separator is ensured, so "/data/out" yields "/data/out/<millis>.ofd".
				if (!str2.endsWith(File.separator)) {
					outPutFilePath = str2.concat(File.separator);
				} else {
					outPutFilePath = savePath;
				}
			}

			file = new File(outPutFilePath);
			if (!file.exists()) {
				DocumentFileKit.ensureDirectory(outPutFilePath);
			}
			saveAsFile = outPutFilePath + System.currentTimeMillis() + ".ofd";

			app.saveAs(saveAsFile);

			if (!app.isSaved()) {
				saveAsFile = null;
			}

			app.close(false);
			newSpreadSheet.getMainControl().controlFlags &= ~0x8000;
			newSpreadSheet.exitSystem();

			return saveAsFile;
		}
	}

    /**
     * Null means convertOFD writes to the temporary folder.
     */
    private static String savePath = null;
    
    /**
     * Returns -1 for null or blank input. Otherwise it returns 0 and stores the path untrimmed.
     */
    public static int setSavePath(String szPath){
    	if(szPath == null || szPath.trim().length()==0){
    		return -1;
    	}
    	savePath = szPath;
    	return 0;
    }

    public static void setFrameShowFlag(boolean mainFrameShow) {
        ShellMethods.mainFrameShow = mainFrameShow;
    }
    
    /**
     * Linux only; returns -1 elsewhere or without a context. It first disposes the active dialog
     * and every EDialog above it in the parent chain. It returns 0 when the main frame is not a
     * DocumentFrame or nothing is modified, and 1 when saveAll fails.
     */
    public static int checkSave() {
        if(UIConstants.OS != 1) {
            return -1;
        }
        
        AppContext2 app = AppContext2.findContext(null);
        if (app == null) {
            return -1;
        }

        Object object = app.getAttribute("activeDialog");
        if (object != null && (object instanceof EDialog)) {
            EDialog dialog = (EDialog) object;
            Container dlgParent = dialog.getParent();
            dialog.dispose();
            while (dlgParent instanceof EDialog) {
                ((EDialog) dlgParent).dispose();
                dlgParent = ((EDialog) dlgParent).getParent();
            }
        }

        int rtn = 0;
        if (!(app.mainFrame instanceof DocumentFrame)) {
            return rtn;
        }

        boolean ssFlag = false;
        DocWindowManager manager = app.getWindowManager();
        if (manager.windows != null && manager.windows.length > 0) {
            int n = manager.windows.length;
            ActionInfo actionInfo = null;
            Document2 document2 = null;
            // Stops at the first window whose document has a nonzero modify count or a dirty
            // active sheet, or when app flag 0x2000 is set; it also stops when the application is
            // aborting.
            for (int i = 0; i < n; i++) {
                ActionInfo info = manager.windows[i];
                if (info.document != null) {
                    document2 = null;
                    actionInfo = info;
                    if (AppContext2.aborting) {
						break;
					}

                    ActionInfo ai = null;
                    if(actionInfo instanceof Document2){
                    	ActionInfo[] infos = manager.findDocWindows((Document2)actionInfo, -1, null);
                    	if(infos.length >0){
                    		ai = infos[0];
                    	}
                    } else {
                    	if(actionInfo instanceof ActionInfo){
                    		ai = (ActionInfo)actionInfo;
                    	} else {
                    		ai = manager.activeWindow;
                    	}
                    }                    
                    
                    if(ai != null){
                        document2 = ai.document;
                    }
                    
                    if ((document2.getModifyCount(1) != 0
                            || (app.flags & 0x2000)!=0)
                            || document2.getActiveSheet().isDirty()) {
                        ssFlag = true;
                        break;
                    }
                }
            }
        }

        if (ssFlag) {
            // saveAll is called only when a modified document was found, and its failure is
            // reported as 1.
            if (!app.saveManager.saveAll(true, true)) {
				rtn = 1;
			}
        }

        return rtn;
    }
    
    /**
     * Linux only. It returns -1 when there is no context or this process owns the X selection; the
     * ownership check differs when OS_ARCH is 4. It returns -2 during a paste or when the native
     * format query reports -1 first. Otherwise it enables reading the system clipboard, notifies
     * it with the formats (null when instance is 0) and returns 0.
     */
    public static int setClipboardDataChange(long context, long instance, int sequence) {
        if(UIConstants.OS != 1) {
            return -1;
        }
        
        AppContext2 app = AppContext2.findContext(null);
        if (app == null) {
            return -1;
        }

        IClipBoard clipboard = app.getClipBoard();
        XClipboard cb = (XClipboard) ((XToolkit) Toolkit.getDefaultToolkit()).getSystemClipboard();
        if(UIConstants.OS_ARCH == 4) {
            if (cb.isOwner()) {
                clipboard.isOwner = true;
                return -1;
            }
        } else {
            clipboard.isOwner = cb.isOwner(instance);
            if(clipboard.isOwner) {
                return -1;
            }
        }

        if (clipboard.isDuringPaste) {
            clipboard.canGetSystem = false;
            return -2;
        }

        int[] formats = instance == 0 ? null : ENativeMethods.queryFormatForSelection();
        if (formats != null && formats[0] == -1) {
            clipboard.canGetSystem = false;
            return -2;
        }

        clipboard.canGetSystem = true;
        clipboard.dataChanged(app, formats);

        return 0;
    }
    /** 
     * 是否显示开机画面
    */
    public static void setSplashScreen(boolean show) {
        // Enabling the splash screen also initializes the browser factory.
        ControlSystem.enabled = show;
        if (show){
            YozoBrowserFactory.initialize();
        }
    }

	/**
	 * True while openSelectedFile is showing its open-dialog warning.
	 */
	private static boolean errorFlag = false;
	public static void setErrorFlag(boolean flag){
		errorFlag = flag;
	}
}
