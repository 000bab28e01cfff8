/*
 * Opens documents that browser pages hand over, either as a file path or as an empty path plus a
 * type code, and wires download handling and disposal for the app's browser instances. openFile
 * takes the PE route, which calls c2.openDocument with a default template path, or the regular
 * route, which opens a temp file through AppState and then fires an event and refreshes. Both
 * routes first wait briefly for the file to appear on disk.
 */
package emo.system.browser;

import com.teamdev.jxbrowser.browser.callback.StartDownloadCallback;
import com.teamdev.jxbrowser.download.DownloadTarget;

import game.commonkit.DocumentFileKit;
import emo.doors.Document2;
import emo.system.AppContext2;
import emo.system.AppPaths;

import app.filebrowser.NewFilePanel;
import app.filebrowser.RecentPanel;
import app.cloud.account.LoginDialog;
import app.cloud.account.ShareBrowserDialog;
import app.dalsavia.AppState;
import app.template.ui.NewDocPanel;
import g.a6.i.start.StartPanel;

import java.io.File;
import java.nio.file.Paths;

public class BrowserUtil {

    /**
     * createNewFileForPE indexes this array by document type 0, 1 or 2 to pick a default template
     * file name.
     */
    public static String[] TEMPLATE = { "MsSpreadsheet.eit", "MsNormal.eit", "MsPresentation.eit" };

	/**
	 * Only enables the browser's download handler; the context and type arguments are not read.
	 */
	public static void initDownloadHandler(AppContext2 c2, YozoBrowser browser, int type) {
		browser.setDownloadHandler(true);
	}

	public static void openFile(AppContext2 c2, String url, int defalutType) {
		if(url==null || c2 == null) {
			return;
		}
		if(c2.peFrame!=null){
			if(c2.docWindow!=null && c2.docWindow.getActiveDocument()!=null) {
	            // With a document already active the type is forced to -2, which
	            // createNewFileForPE then keeps as -2 whatever pendingNew says.
	            defalutType = -2;
	        }
			createNewFileForPE(c2, url, defalutType);
			if (c2.getHomeFrame() != null &&  c2.getHomeFrame().pending != null && c2.getHomeFrame().pending.panel != null && c2.getHomeFrame().pending.panel instanceof RecentPanel) 
			    ((RecentPanel) c2.getHomeFrame().pending.panel).setState(0,-1);
			if (RecentPanel.browsers[0] != null) 
			    RecentPanel.browsers[0].loadUrl("about:blank");
		} else {
			createNewFile(c2,url, defalutType);
		}
	}

	public static void createNewFile(AppContext2 c2, String url, int type) {
		int time = 0;
		File f = new File(url);
        // Polls up to 30 times at 100 ms, about three seconds, for a non-empty path to exist; an
        // interruption abandons the open.
        while (url.length() > 0 && time++ < 30 && !f.exists()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }

        AppState appState = new AppState(c2);
        File altFile = null;
        Document2 doc = null;
        // Codes 0, 1 and 2 with an empty path, and codes -8, -10 and -9, map to types 0, 1 and 2;
        // any other combination, including a non-empty path, becomes -1.
        if (type == 0 && url.length() == 0) {
            altFile = AppState.createTempFileOfType(c2, 0, false);
            type = 0;
        } else if (type == 1 && url.length() == 0) {
            altFile = AppState.createTempFileOfType(c2, 1, false);
            type = 1;
        } else if (type == 2 && url.length() == 0) {
            altFile = AppState.createTempFileOfType(c2, 2, false);
            type = 2;
        } else if(type==-9){
            altFile = AppState.createTempFileOfType(c2, 2, false);
            type = 2;
        } else if(type==-10){
            altFile = AppState.createTempFileOfType(c2, 1, false);
            type = 1;
        } else if(type==-8){
            altFile = AppState.createTempFileOfType(c2, 0, false);
            type = 0;
        } else {
            altFile = AppState.createTempFileOfType(c2, -1, false);
            type = -1;
        }
        
        if (type >= 0) {
            // A temp file longer than 20 bytes has content and is opened with an empty title;
            // otherwise it opens as a blank document, with type 1 first pointing the alternate
            // directory at Normal.eit.
            if (altFile.length() > 20) {
                doc = appState.openWithTitle(altFile, type, "");
            } else {
                if (type == 1) {
                    AppState.setAltDir(c2.getDocumentManager().getDefaultTemplateDir() + File.separator + "Normal.eit");
                    doc = appState.openFile(altFile, 1);
                } else if (type == 0) {
                    doc = appState.openFile(altFile, 0);
                } else if (type == 2) {
                    doc = appState.openFile(altFile, 2);
                }
            }
        } else {
            File file = new File(url);
            // Example: a 5000-byte report.doc, or any .dotx whatever its size, is copied into a
            // fresh temp file, which then opens with the original path as its title.
            if (file.length() > 1024 || isMSTemplate(url)) {
                // large files and MS templates are copied to a temp file first
                File oltFile = AppState.createTempFileOfType(c2, -1, false);
                AppState.copyFile(file, oltFile, 0, -1L);
                doc = appState.openWithTitle(oltFile, type, url);
            } else {
                if (altFile.length() > 20) {
                    doc = appState.openWithTitle(altFile, type, url);
                } else {
                    doc = appState.openFile(altFile, type);
                }
            }
        }
        AppState.setAltDir(url);
		c2.fireEvent(247, doc, null);

		c2.refresh(null, true);
	
	}

	public static void createNewFileForPE(AppContext2 c2, String url, int type) {
		int time = 0;
		File f = new File(url);
        while (url.length() > 0 && time++ < 30 && !f.exists()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }

        if (url != null) {
            int type_default=0;
            // Codes below -2 select a template slot: -8 gives 0, -9 gives 2 and -10 gives 1, while
            // other codes keep 0.
            if(type<-2){
                if(type==-8)
                    type_default=0;
                else if(type==-9)
                    type_default=2;
                else if(type==-10)
                    type_default=1;
            }
        	// For an empty path, the template index is the type itself when it is non-negative,
        	// the mapped slot for codes below -2, and 0 otherwise; for example, -9 yields
        	// MsPresentation.eit.
        	if (url.length() == 0) 
        		url = AppPaths.getPath(7) + File.separator + "Templates" + File.separator 
        				+ "DefaultTemplate" + File.separator + TEMPLATE[type > -1?type:(type<-2?type_default:0)];
        	// Collapses the type into the mode passed to c2.openDocument: -1 when a new file is
        	// pending and the type was not -2, otherwise -2.
        	type=type!=-2&&NewFilePanel.pendingNew?-1:-2;
        	c2.openDocument(type, url, 1);
			AppState.setAltDir(url);
			c2.refresh(null, true);
		}
	}

	public static boolean isMSTemplate(String url) {
		// dot xlt pot dotx xltx potx
		return url != null && (url.endsWith(".dot") || url.endsWith(".xlt") || url.endsWith(".pot") 
				|| url.endsWith(".dotx") || url.endsWith(".xltx") || url.endsWith(".potx"));
	}

	public static void addLoadListener(YozoBrowser browser) {
		if (browser instanceof JxBrowser) {
			JxBrowser jb = (JxBrowser) browser;
			com.teamdev.jxbrowser.browser.Browser bw = jb.getBrowser();
			bw.set(StartDownloadCallback.class, (params, action) ->{
				DownloadTarget dt = params.download().target();
				// The suggested name is cut to its last path segment before it is joined to the
				// temp directory string; an empty result cancels the download.
				String name = downloadFileName(dt.suggestedFileName());
				if (name.isEmpty()) {
					action.cancel();
					return;
				}
				action.download(Paths.get(DocumentFileKit.getTempDir() + name));
			});
		}
	}

	private static String downloadFileName(String suggested) {
		if (suggested == null) {
			return "";
		}
		// Both separators are checked, so for "dir\sub/a.pdf" the later one wins and "a.pdf"
		// remains; a name with no separator gives -1 and is kept whole.
		int sep = Math.max(suggested.lastIndexOf('/'), suggested.lastIndexOf('\\'));
		String name = suggested.substring(sep + 1);
		// A bare "." or ".." names a directory rather than a file, so it is rejected the same way
		// as a null name.
		if (name.equals(".") || name.equals("..")) {
			return "";
		}
		return name;
	}

	/**
	 * close and dispose all browser
	 */

	public static void disposeAllBrowser() {
		disposeBrowser(LoginDialog.mainPanel);
		disposeBrowser(ShareBrowserDialog.browser);
		if(RecentPanel.browsers!=null){
			for(YozoBrowser b : RecentPanel.browsers){
				if(b!=null){
					disposeBrowser(b);
				}
			}
		}
		disposeBrowser(RecentPanel.browser);
		disposeBrowser(NewDocPanel.browser);
		disposeBrowser(StartPanel.browser);
	}

	public static void disposeBrowser(YozoBrowser browser) {
		if(browser!=null){
			browser.dispose(true);
			browser = null;
		}
	}

}
