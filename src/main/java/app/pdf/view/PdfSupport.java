/*
 * Static helpers that tie the PDF viewer to the host. They locate the PageView or
 * PdfViewController behind a window, derive the current page from the visible area, open a
 * document into DoorData slot (1, 0), pass the view to the navigation task panels, and write or
 * delete files. openDocument fills the slot that PdfPluginMethods.resolve checks before building a
 * controller. getCurrentPageIndex drives every page-based state in ActionStateUpdater.
 */
package app.pdf.view;

import game.commonkit.DocumentFileKit;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.CallbackHandler;
import emo.system.ComponentFactory;
import emo.system.MessageBox;

import app.dalsavia.PasswordDialog;

import java.awt.Rectangle;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.icepdf.core.pobjects.Document;

public class PdfSupport {
    public static boolean isPdfType(int type) {
        if (type == ComponentFactory.getComponentType("pdf")) {
            return true;
        }
        return false;
    }

    public static int getPdfType() {
        return ComponentFactory.getComponentType("pdf");
    }

    public static void refreshPage(PageView pageView){
    }

    /**
     * Returns null for a null context or document, when no window shows the document, or when no
     * matching handler answers queryValue(0, null) with a PageView. Otherwise it returns the first
     * such PageView in window order.
     */
    public static PageView findPageFor(AppContext2 context, Document2 document) {
        if (context != null && document != null) {
            ActionInfo[] infos = context.getWindowManager().findDocWindows(document, -1, null);
            if (infos == null || infos.length == 0) {
                return null;
            }
            for (int i = 0; i < infos.length; i++) {
                ActionInfo info = infos[i];
                if (info == null) {
                    continue;
                }
                if (info.document == document) {
                    CallbackHandler cb = info.getHandler();
                    if (cb != null) {
                        Object obj = cb.queryValue(0, null);
                        if (obj != null && obj instanceof PageView) {
                            return (PageView) obj;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static PageView getCurrentPage(AppContext2 context) {
        if (context != null) {
            // The active handler gets the same value-0 query that findPageFor uses to reach a
            // PageView.
            CallbackHandler cb = context.getActiveHandler();
            if (cb != null) {
                Object obj = cb.queryValue(0, null);
                if (obj instanceof PageView) {
                    return (PageView) obj;
                }
            }
        }
        return null;
    }

    public static PdfViewController getCurrentHandler(AppContext2 context) {
        if (context != null) {
            CallbackHandler cb = context.getActiveHandler();
            if (cb != null && cb instanceof PdfViewController) {
                return (PdfViewController) cb;
            }
        }
        return null;
    }

    public static String formatPageLabel(PageView pageView) {
        int pageCount = pageView.getPageCount();
        int current = getCurrentPageIndex(pageView);
        // Turns the 0-based index into a 1-based label: index 2 of 10 pages gives " 3 / 10".
        return new StringBuilder(" ").append(++current).append(" / ").append(pageCount).toString();
    }

    public static int getCurrentPageIndex(PageView pageView){
        // Probes a point one fifth in from the left and top of the visible rectangle. For x 0, y
        // 1000 and a size of 800 x 600, the probe is (160, 1120), and the page pageAt finds there
        // counts as current.
        Rectangle screenRect = pageView.getVisibleRect();
        int mid = screenRect.x + screenRect.width / 5;
        int top = screenRect.y + screenRect.height / 5;
        return pageView.pageAt(mid, top);
    }

    public static void openDocument(AppContext2 context, DoorData data, String file, byte[] content) {
        // With USE_PDFIUM at 0 or more, PdfRenderer opens the bytes (mode 1), or the path when
        // content is null (mode 0). Otherwise the org.icepdf Document path below is used.
        if (PdfRenderer.USE_PDFIUM >= 0) {
            PdfRenderer doc = new PdfRenderer();
            long hwnd = doc.findHandle(context);
            String pwd = null;
            for (int i = 1; ; i++) {
                int ret = doc.open(hwnd, (content != null) ? content : (Object) file, pwd, (content != null) ? 1 : 0);
                // Result 0 stores the renderer and returns. Result 4 asks for a password and
                // retries, showing the error message from the second attempt on. Any other result
                // shows an error. Cancelling or an error leaves the slot empty.
                if (ret == 0) {
                    data.putObject(1, 0, doc);
                    return;
                } else if (ret == 4) {
                    if (i > 1) MessageBox.showMessage(context.getMainFrame(), "e10053");
                    PasswordDialog p = new PasswordDialog(context.getMainFrame(), true, file);
                    p.show();
                    if (p.isPasswordPending()) break;//取消
                    pwd = p.getPassword();
                } else {
                    MessageBox.show("w10272");
                    break;
                }
            }
            return;
        }

        Document doc = new Document();
        try {
            if (content != null){
                doc.setByteArray(content, 0, content.length, file);
            }
            else {
                if (!new File(file).exists()) {
                    return;
                }
                doc.setFile(file);
            }
            boolean authorized = true;
            // The empty password is tried first, so a document that opens without one skips the
            // dialog. The loop then prompts until a password is accepted or the dialog is
            // cancelled.
            if (doc.getSecurityManager() != null && !doc.getSecurityManager().isAuthorized("")) {
                authorized = false;
            }
            int i = 1;
            while (!authorized) {
                PasswordDialog p = new PasswordDialog(context.getMainFrame(), true, file);
                p.show();
                String pwd = p.getPassword();
                if (doc.getSecurityManager().isAuthorized(pwd)) {
                    authorized = true;
                } else {
                    i++;
                    if (p.isPasswordPending()) {
                        doc.dispose();
                        doc = null;
                        break;//取消
                    }
                    MessageBox.showMessage(context.getMainFrame(), "e10053");
                }
            }
        } catch (Exception e) {
            // Any failure disposes the document and nulls it, so the finally block stores nothing.
            doc.dispose();
            doc = null;
            MessageBox.show("w10272");
        } finally {
            // Stores whatever document is still non-null, so a cancelled prompt or a failure
            // leaves slot (1, 0) untouched.
            if (doc != null) {
                data.putObject(1, 0, doc);
            }
        }
    }

    public static void showBookmarks(AppContext2 context, PageView pageView) {

        // The view is handed to the page found under 书签 when that panel is a g.y.e.a.b, even if
        // the view is null. The search panel is updated only for a non-null view.
        ITaskPanel panel = context.navPanel.getTaskPanel(context.navPanel.findPageId("pdf", 1, "书签"));

        if (panel instanceof g.y.e.a.b) {
            ((g.y.e.a.b) panel).setDocument(pageView);
        }
        if (pageView != null) {
            showSearchResults(context, pageView);
        }
    }

    public static void showSearchResults(AppContext2 context, PageView pageView) {
        ITaskPanel panel = context.navPanel.getTaskPanel((context.navPanel.findPageId("pdf", 1, "搜索")));
        if (panel instanceof g.y.e.c.i) {
            ((g.y.e.c.i) panel).setPageView(pageView);
        }
    }

    public static void updateSearch(AppContext2 context, boolean interrupt) {
        // Does nothing when the page found under 搜索 is not a g.y.e.c.i.
        ITaskPanel panel = context.navPanel.getTaskPanel((context.navPanel.findPageId("pdf", 1, "搜索")));
        if (panel instanceof g.y.e.c.i) {
            ((g.y.e.c.i) panel).update(context, interrupt);
        }
    }

    /**
     * Creates storePath and any missing parents, then writes data to storePath plus a backslash
     * and fileName. I/O errors are printed rather than thrown, and both streams are closed in
     * finally.
     */
    public static void writeFile(byte[] data, String storePath, String fileName) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            File dir = new File(storePath);
            if (!dir.exists()) {//判断文件目录是否存在
                dir.mkdirs();
            }
            file = new File(storePath + "\\" + fileName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public static void deleteTempDir(){
        // removes the temp/pdf directory under the application temp path
        String targetPath = AppPaths.getPath(6) + File.separatorChar;
        targetPath += File.separatorChar + "temp" + File.separatorChar + "pdf";
        File file = new File(targetPath);
        if (file.exists()) {
            DocumentFileKit.deleteFilesInDir(new File(targetPath), true);
        }
    }
}
