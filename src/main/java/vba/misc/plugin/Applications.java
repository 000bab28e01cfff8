/*
 * Lets a native host create and drive office applications inside its own windows. Loading the
 * class loads a native library found next to the application jar. createApplication builds an
 * Excel, PowerPoint or Word instance, either embedded in a host window through a platform-specific
 * EmbeddedFrame or as a standalone window. Embedded frames are recorded in winMap by window id so
 * setJavaSize can resize them later. Native methods carry commands and events back to the host.
 */
package vba.misc.plugin;

import emo.system.AppContext2;

import app.control.MainControl;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.lang.management.ManagementFactory;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Timer;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import sun.awt.EmbeddedFrame;

import vba.office.AbstractApplication;
import vba.office.AppParameters;
import vba.office.ApplicationFactory;
import vba.word.Application;

public class Applications {
	
	private static final int EMBEDD_WINDOW = 0;
	
	private static final int SHELL_WINDOW = 1;
	
	private static final int CLASSIC_VIEW = 2;
	
	private static final int RIBBON_VIEW = 4;
	
	public static boolean iswindow = false;
	
	public static Timer timer = null;
	
	static {
        try {
			String os = System.getProperty("os.name");
        	// The jar's location is URL-decoded and cut at the last occurrence of the jar file
        	// name, leaving its directory. If that name is absent, lastIndexOf gives -1, substring
        	// throws, and the catch leaves the library unloaded.
        	String filsPath = Applications.class.getProtectionDomain().getCodeSource().getLocation().getPath();
			String path = URLDecoder.decode(filsPath, "utf-8");
			int systemSeparator = path.lastIndexOf("Yozo_Office.jar");
			String sdkPath ="";
			if (os.toLowerCase().startsWith("win")) {
				iswindow= true;
				// On Windows the URL path starts with a slash before the drive letter, so the
				// first character is dropped: a directory "/C:/app/" becomes "C:/app/" before the
				// sdk/bin suffix is added.
				path =  path.substring(1, systemSeparator);
				sdkPath = path.concat("sdk/bin/StartYozo.exe");
			}else{
				iswindow= false;
				path =  path.substring(0, systemSeparator);
				sdkPath = path.concat("SDK/bin/libcallback.so");
			}
			
        	System.load(sdkPath);
		} catch (Throwable e) {
			// A load failure is only printed, so the class still initialises and its native
			// methods throw UnsatisfiedLinkError when called.
			e.printStackTrace();
		}
	}

	/**
	 * Keys are String.valueOf(winId), written in createApplication and read by FrameResizer in the
	 * same form.
	 */
	static HashMap winMap = new HashMap();
	
	private static HashMap listenerMap = new HashMap();
	
	/**
	 * Maps 0 to Excel, 1 to Word and 2 to PowerPoint, and returns null for any other type, whereas
	 * createApplication treats every other type as Word.
	 */
	public static Object getApplication(int applicationType) {
		Object app = null;
		if (applicationType == 0) {
			app = ApplicationFactory.getExcelApp();
		} else if (applicationType == 1) {
			app = ApplicationFactory.getWordApp();
		} else if (applicationType == 2) {
			app = ApplicationFactory.getPPTApp(null);
		}
		return app;
	}
	
	/**
	 * @param winId 父窗口的句柄
	 * @param applicationType 0：Excel；2：PowerPoint；其他：Word
	 * @param flags 标志位：
	 * 			      1：SHELL_WINDOW，不嵌入窗口；
	 * 			      2：经典视图；
	 * 			      4：Ribbon视图
	 */
	public static Object createApplication(final long startInfo, final long winId, int width, int height, int applicationType, int flags) throws InterruptedException {
		JRootPane rp = null;
		EmbeddedFrame  embeddedFrame = null;
		AppParameters params = AppParameters.getInstance();
		// A clear bit 1 means embed: flags 4 embeds the application with the ribbon view, while
		// flags 5 opens a shell window with the ribbon view.
		if((flags & SHELL_WINDOW) != 1 )// 窗口嵌入
		{
			try {
				if(iswindow){
					embeddedFrame = new WinDoubleBufferPanel((int)winId);
				}else{
					embeddedFrame = new X11DoubleBufferPanel(winId,true);
				}
			} catch (Exception e) {
				
			}
			embeddedFrame.setBounds(0, 0, width, height);
			embeddedFrame.setLayout(new BorderLayout());
			rp = new JRootPane();
			embeddedFrame.add(rp);
			params.setContainer(rp.getContentPane());
			params.hideMenuBar();
			params.setUIStyle(65536);
			params.setConfigFlags(524288);
			params.setUIStyle(20);
		}
		if (!iswindow) {
			params.setResideMemory(false);
		}
		params.setCreateCOMObjEnabled(false);
		params.setVBAMode(1);
		// The classic bit is tested first, so flags 6 gets view type 1; with neither bit set, the
		// view type is left as it was.
		if ((flags & CLASSIC_VIEW) == CLASSIC_VIEW)
			params.setViewType(1);
		else if ((flags & RIBBON_VIEW) == RIBBON_VIEW)
			params.setViewType(2);

		AbstractApplication app = null;
		if (applicationType == 0) {
			app = ApplicationFactory.createExcel(params);
		} else if (applicationType == 2) {
			app = ApplicationFactory.createPowerPoint(params);
		} else {
			app = ApplicationFactory.createWord(params);
		}
		if((flags & SHELL_WINDOW) != 1)
		{
			// The embedded frame's layout and repaint are queued on the event thread after the
			// application has been built into the container.
			updateJavaWindow(rp,embeddedFrame);
			winMap.put(String.valueOf(winId),embeddedFrame);
			app.setWindowTabVisible(false);
			app.setDialogAlwaysOnTop(true);
		}
		app.setStartInfo(startInfo);

		if (!iswindow)
			((MainControl)app.getMainControl().getApp()).setResideMemory(params.isResideMemory());
		if((flags & SHELL_WINDOW) == 1)
		{
			// 将主窗口带到前台
			Frame frame = app.getMainFrame();
			// Switching always-on-top on and then off raises the frame above other windows without
			// leaving it pinned there.
			frame.setAlwaysOnTop(true);
			frame.setAlwaysOnTop(false);
		}
		return app;
	}
	
	public static void updateJavaWindow(JRootPane rp,EmbeddedFrame  embeddedFrame) {
		refresh(rp,embeddedFrame);
	}
	
	private static void refresh(final JRootPane rp, final EmbeddedFrame  embeddedFrame) {
		SwingUtilities.invokeLater(new JavaWindowRefresher(embeddedFrame,rp));
	}
	
	public static void setJavaSize(final long winId, final int width, final int height){
		SwingUtilities.invokeLater(new FrameResizer(winId, width, height));
	}
	
	public static void closeDocs(Object app) {
		closeDocs(-1, app);
	}

	public static void closeDocs(long winID,Object app) {
		if (app != null) {
			if (app instanceof Application) {
				((Application)app).quit(Integer.valueOf(0), Integer.valueOf(1), null);
			} else if (app instanceof vba.excel.Application) {
				((vba.excel.Application)app).quit();
			} else if (app instanceof vba.powerpoint.Application) {
				((vba.powerpoint.Application)app).quit();
			}
		}
	}
	
	public static void closeWinMailSlot() {
		if(iswindow)
			closeMailSlot();	
	}

	public static native void executeCommand(long startInfo, int cmd);
	
	public static native void callback(long startInfo,Object app,int cmd,Object object);

	public static native long registerListener(long startInfo,Object application,Object events);
	
	public static native void removeListener(long cookie);

	public static native void fireEvent(long startInfo,Object args, int cmd);

	public static native void closeMailSlot();

	static AbstractApplication deamonAppObjct;
	public static void initDaemonServices(){
		AppParameters params = AppParameters.getInstance();
		params.hideMainFrame();
		deamonAppObjct = (AbstractApplication)ApplicationFactory.createInstance(params, 0);
	}

	public static void tryExit() {
		// initDaemonServices must have run first, because deamonAppObjct is dereferenced here.
		deamonAppObjct.getMainControl();
		// Only when one application context remains can the process end: it exits with status -1
		// once used heap exceeds 576 × 1048576 = 603,979,776 bytes.
		if (AppContext2.instances.size() > 1) {
			return;
		}
		java.lang.management.MemoryMXBean mm = ManagementFactory.getMemoryMXBean();
		if (mm.getHeapMemoryUsage().getUsed() > 576 * 1048576L)	{
			System.exit(-1);
		}
	}
}
