/*
 * Maps file names to icons and to numeric kinds, and links the template screens to the browser
 * view and to sharing on the web. The kinds are -1, 0, 1 and 2; 0 goes with the xls/xlt family, 1
 * with doc/dot and 2 with ppt/pot. getFileIcon uses the context's app type, and getFileKind,
 * isWordFileOfKind and isOfficeTypeFile work from extensions. The two static fields are shared
 * with IconLoader, which startIconLoading runs on a new thread. openBrowserView and openWebFile
 * end the current editing or upload the document before they switch views or open dialogs.
 */
package app.template.ui;

import app.chart.data.ChartObject;
import app.cloud.account.CloudAccount;
import app.cloud.account.LoginDialog;
import app.cloud.account.ShareBrowserDialog;
import doc.edit.EditController;
import app.dalsavia.AppState;
import app.filedialog.DirectoryModel;
import app.hyperlink.dialog.ExternalLinks;
import app.sheet.view.SheetView;
import app.filebrowser.HomeTabPanel;
import app.docprops.TemplateThumbnail;
import app.doc.util.TextEditor;
import app.editor.input.DocumentViewUtils;
import emo.chart.control.ChartControl;
import game.commonkit.DocumentFileKit;
import game.commonkit.WebOfficeHelper;
import emo.doors.Document2;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppConfig;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.CaptionButtonPanel;
import emo.system.ImageLoader;
import emo.system.MessageBox;
import emo.system.browser.YozoBrowserFactory;

import java.awt.Cursor;
import java.awt.Font;
import java.io.File;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.Icon;

public class FileTypes {
    /**
     * IconLoader polls this before every grid cell and returns once it is true. Nothing in this
     * class resets it, so a true value also stops any loader started later.
     */
    static boolean stopped = false;
    /**
     * A raw map from a template's File to its ImageIcon. IconLoader creates it on the first
     * preview it extracts, and it is never cleared here, so icons are reused across loads and
     * loaders.
     */
    static HashMap iconCache;

    /**
     * Picks an icon family from the context's app type and the lowercased name, then picks one
     * member of that family by size. Sizes 32, 64 and 128 each have their own id, and every other
     * size takes the fourth id. Types 0, 1 and 2 look only for ".txt", type -1 examines the
     * extension in detail, and any other type returns null.
     */
    public static Icon getFileIcon(AppContext2 context, String fileName, int iconSize) {
        int kind = context.getAppType();
        String lower = fileName.toLowerCase();
        // For type -1 the tests run in this order: data-file names, names ending "eio" or "eit",
        // the spreadsheet list, the word-processing list, the presentation list, then .txt, .pdf
        // and .ofd, and finally a fallback.
        if (kind == -1) {
            // Among data files only size 32 tells the extensions apart. At 64, 128 and other sizes
            // every data file gets the same icon for its size. ".jdp" does not match "x.jdpt", so
            // the longer template checks below are still reached.
            if (AppState.isDataFileName(lower)) {
                switch (iconSize) {
                    case 32:
                        if (lower.toLowerCase().endsWith(".jdp")) {
                            return ImageLoader.getIcon(6174);
                        }
                        if (lower.toLowerCase().endsWith(".jdx")) {
                            return ImageLoader.getIcon(6175);
                        }
                        if (lower.toLowerCase().endsWith(".jdw")) {
                            return ImageLoader.getIcon(6176);
                        }
                        if (lower.toLowerCase().endsWith(".jdb")) {
                            return ImageLoader.getIcon(6177);
                        }
                        if (lower.toLowerCase().endsWith(".jdpt")) {
                            return ImageLoader.getIcon(6185);
                        }
                        if (lower.toLowerCase().endsWith(".jdxt")) {
                            return ImageLoader.getIcon(6186);
                        }
                        if (lower.toLowerCase().endsWith(".jdwt")) {
                            return ImageLoader.getIcon(6187);
                        }
                        if (lower.toLowerCase().endsWith(".jdbt")) {
                            return ImageLoader.getIcon(6188);
                        }
                        return ImageLoader.getIcon(8149);
                    case 64:
                        return ImageLoader.getIcon(8150);
                    case 128:
                        return ImageLoader.getIcon(8151);
                    default:
                        return ImageLoader.getIcon(8148);
                }
            }
            // These two tests have no leading dot, so any name ending in those letters matches.
            // Such names skip every list below and get the family that unmatched data files use at
            // size 32.
            if (!lower.endsWith("eio") && !lower.endsWith("eit")) {
                // A match makes this negated test false, so control jumps to the switch at the end
                // of this branch. Example: "Report.XLSX" at size 64 becomes "report.xlsx" (if
                // isDataFileName rejects it), matches ".xlsx", and returns getIcon(8146), the
                // family type 0 uses.
                if (!lower.endsWith(".xls") && !lower.endsWith(".xlsx") && !lower.endsWith(".xlt") && !lower.endsWith(".xltx")
                        && !lower.endsWith(".eis") && !lower.endsWith(".uos") && !lower.endsWith(".csv") && !lower.endsWith(".prn")
                        && !lower.endsWith(".db") && !lower.endsWith(".dbf") && !lower.endsWith(".xlsm") && !lower.endsWith(".xltm")
                        && !lower.endsWith(".xla")) {
                    // A word-processing match falls to the switch after the presentation block and
                    // gets the family type 1 uses.
                    if (!lower.endsWith(".doc") && !lower.endsWith(".docx") && !lower.endsWith(".dot") && !lower.endsWith(".dotx")
                            && !lower.endsWith(".eid") && !lower.endsWith(".rft") && !lower.endsWith(".uot")) {
                        // A presentation match falls to the next switch out and gets the family
                        // type 2 uses.
                        if (!lower.endsWith(".ppt") && !lower.endsWith(".pptx") && !lower.endsWith(".pot")
                                && !lower.endsWith(".potx") && !lower.endsWith(".pps") && !lower.endsWith(".ppsx")
                                && !lower.endsWith(".eip") && !lower.endsWith(".uop") && !lower.endsWith(".pptm")
                                && !lower.endsWith(".potm") && !lower.endsWith(".ppsm")) {
                            if (lower.endsWith(".txt")) {
                                switch (iconSize) {
                                    case 32:
                                        return ImageLoader.getIcon(8113);
                                    case 64:
                                        return ImageLoader.getIcon(8114);
                                    case 128:
                                        return ImageLoader.getIcon(8115);
                                    default:
                                        return ImageLoader.getIcon(8112);
                                }
                            }
                            if (lower.endsWith(".pdf")) {
                                switch (iconSize) {
                                    case 32:
                                        return ImageLoader.getIcon(8089);
                                    case 64:
                                        return ImageLoader.getIcon(8090);
                                    case 128:
                                        return ImageLoader.getIcon(8091);
                                    default:
                                        return ImageLoader.getIcon(8088);
                                }
                            }
                            if (lower.endsWith(".ofd")) {
                                switch (iconSize) {
                                    case 32:
                                        return ImageLoader.getIcon(8085);
                                    case 64:
                                        return ImageLoader.getIcon(8086);
                                    case 128:
                                        return ImageLoader.getIcon(8087);
                                    default:
                                        return ImageLoader.getIcon(8084);
                                }
                            }
                            // Any other extension gets the same family as word-processing names.
                            switch (iconSize) {
                                case 32:
                                    return ImageLoader.getIcon(8161);
                                case 64:
                                    return ImageLoader.getIcon(8162);
                                case 128:
                                    return ImageLoader.getIcon(8163);
                                default:
                                    return ImageLoader.getIcon(8160);
                            }
                        }
                        switch (iconSize) {
                            case 32:
                                return ImageLoader.getIcon(8153);
                            case 64:
                                return ImageLoader.getIcon(8154);
                            case 128:
                                return ImageLoader.getIcon(8155);
                            default:
                                return ImageLoader.getIcon(8152);
                        }
                    }
                    switch (iconSize) {
                        case 32:
                            return ImageLoader.getIcon(8161);
                        case 64:
                            return ImageLoader.getIcon(8162);
                        case 128:
                            return ImageLoader.getIcon(8163);
                        default:
                            return ImageLoader.getIcon(8160);
                    }
                }
                switch (iconSize) {
                    case 32:
                        return ImageLoader.getIcon(8145);
                    case 64:
                        return ImageLoader.getIcon(8146);
                    case 128:
                        return ImageLoader.getIcon(8147);
                    default:
                        return ImageLoader.getIcon(8144);
                }
            }
            switch (iconSize) {
                case 32:
                    return ImageLoader.getIcon(8149);
                case 64:
                    return ImageLoader.getIcon(8150);
                case 128:
                    return ImageLoader.getIcon(8151);
                default:
                    return ImageLoader.getIcon(8148);
            }
        }
        // Type 0 ignores the extension except for ".txt" and returns the family that type -1 gives
        // spreadsheet names.
        if (kind == 0) {
            if (lower.endsWith(".txt")) {
                switch (iconSize) {
                    case 32:
                        return ImageLoader.getIcon(8113);
                    case 64:
                        return ImageLoader.getIcon(8114);
                    case 128:
                        return ImageLoader.getIcon(8115);
                    default:
                        return ImageLoader.getIcon(8112);
                }
            }
            switch (iconSize) {
                case 32:
                    return ImageLoader.getIcon(8145);
                case 64:
                    return ImageLoader.getIcon(8146);
                case 128:
                    return ImageLoader.getIcon(8147);
                default:
                    return ImageLoader.getIcon(8144);
            }
        }
        // Type 1 works the same way with the word-processing family.
        if (kind == 1) {
            if (lower.endsWith(".txt")) {
                switch (iconSize) {
                    case 32:
                        return ImageLoader.getIcon(8113);
                    case 64:
                        return ImageLoader.getIcon(8114);
                    case 128:
                        return ImageLoader.getIcon(8115);
                    default:
                        return ImageLoader.getIcon(8112);
                }
            }
            switch (iconSize) {
                case 32:
                    return ImageLoader.getIcon(8161);
                case 64:
                    return ImageLoader.getIcon(8162);
                case 128:
                    return ImageLoader.getIcon(8163);
                default:
                    return ImageLoader.getIcon(8160);
            }
        }
        // Type 2 works the same way with the presentation family.
        if (kind == 2) {
            if (lower.endsWith(".txt")) {
                switch (iconSize) {
                    case 32:
                        return ImageLoader.getIcon(8113);
                    case 64:
                        return ImageLoader.getIcon(8114);
                    case 128:
                        return ImageLoader.getIcon(8115);
                    default:
                        return ImageLoader.getIcon(8112);
                }
            }
            switch (iconSize) {
                case 32:
                    return ImageLoader.getIcon(8153);
                case 64:
                    return ImageLoader.getIcon(8154);
                case 128:
                    return ImageLoader.getIcon(8155);
                default:
                    return ImageLoader.getIcon(8152);
            }
        }
        // Any app type other than -1 to 2 gets no icon, so callers must allow for null.
        return null;
    }

    /**
     * Returns whatever folder string the main control holds at this index.
     */
    public static String getCaption(AppContext2 context, int index) {
        String empty = "";
        return context.getMainControl().getFolder(index);
    }

    /**
     * The product name is entry 2 of the menu manager's text table.
     */
    public static String getProductName(AppContext2 context) {
        return context.getMenuManager().getText(2);
    }

    /**
     * Case-sensitive, and unlike the other helpers it is an instance method. "A.DOT" gives false
     * and null gives false.
     */
    public boolean isTemplateFile(String fileName) {
        if (fileName != null && (fileName.endsWith(".dot") || fileName.endsWith(".xlt") || fileName.endsWith(".pot") || fileName.endsWith(".dotx")
                || fileName.endsWith(".xltx") || fileName.endsWith(".potx"))) {
            return true;
        }
        return false;
    }

    /**
     * Since && binds tighter than ||, each type pairs only with its own extension. Type -1 accepts
     * any of the four. ("a.jdwt", 1) gives true, ("a.jdwt", 0) gives false, and "a.JDXT" never
     * matches because the test is case-sensitive.
     */
    public static boolean matchesTemplateType(String fileName, int type) {
        if (fileName != null && (type == -1
                && (fileName.endsWith(".jdbt") || fileName.endsWith(".jdpt") || fileName.endsWith(".jdwt") || fileName.endsWith(".jdxt"))
                || type == 0 && fileName.endsWith(".jdxt") || type == 1 && fileName.endsWith(".jdwt") || type == 2 && fileName.endsWith(".jdpt"))) {
            return true;
        }
        return false;
    }

    /**
     * Lowercases first and then accepts ".jdxt", or any name whose last three letters are "jdx",
     * with or without a dot. Null gives false.
     */
    public static boolean isJdxFileLoose(String fileName) {
        if (fileName != null) {
            String lower = fileName.toLowerCase();
            if (lower != null && (lower.endsWith(".jdxt") || lower.endsWith("jdx"))) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Case-insensitive, so "Deck.JDPT" and "deck.jdp" both give true. Null gives false.
     */
    public static boolean isJdpFile(String fileName) {
        if (fileName != null) {
            String lower = fileName.toLowerCase();
            if (lower != null && (lower.endsWith(".jdpt") || lower.endsWith(".jdp"))) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Same as isJdxFileLoose except that ".jdx" needs its dot.
     */
    public static boolean isJdxFile(String fileName) {
        if (fileName != null) {
            String lower = fileName.toLowerCase();
            if (lower != null && (lower.endsWith(".jdxt") || lower.endsWith(".jdx"))) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Appends "Templates" and then "JunduiTemplates" to application path 7, each after
     * File.separator.
     */
    public static String getTemplateDir() {
        String base = new StringBuilder(String.valueOf(AppPaths.getPath(7))).append(File.separator).append("Templates")
                .toString();
        return new StringBuilder(String.valueOf(base)).append(File.separator).append("JunduiTemplates").toString();
    }

    /**
     * Case-sensitive: "a.EIT" gives false.
     */
    public static boolean isEitFile(String fileName) {
        if (fileName != null && fileName.endsWith(".eit")) {
            return true;
        }
        return false;
    }

    /**
     * Each call starts a new thread. The class lock covers only the thread start, not the loading.
     * The loader skips cells that already have an icon and stops as soon as stopped is set.
     */
    public static synchronized void startIconLoading(TemplateThumbnail[][] cells, AppContext2 context) {
        new Thread(new IconLoader(cells, context)).start();
    }

    /**
     * Ends any active text editing first and then opens a browser or start view. With the built-in
     * browser and a home window, it opens a home tab in the given mode. With the built-in browser
     * but no home window, it either activates the given panel or uses the current sheet view.
     * Without the built-in browser, it opens the configured external link.
     */
    public static void openBrowserView(AppContext2 context, int mode, CaptionButtonPanel panel) {
        boolean supportYozoBrowser = YozoBrowserFactory.isSupportYozoBrowser();
        TextEditor textEditor = DocumentViewUtils.getActiveEditor(context);
        if (textEditor != null) {
            textEditor.endEditing(false, false);
        }
        if (supportYozoBrowser && context.homeWindow != null) {
            context.tabManager.openTab(null, new HomeTabPanel(context, 0, mode));
        } else if (supportYozoBrowser) {
            if (panel == null) {
                // The cast requires the current view to be a SheetView or null; any other view
                // throws ClassCastException.
                SheetView sheetView = (SheetView) context.getCurrentView();
                ISolidObject[] objects = null;
                if (sheetView != null) {
                    // While the edit target is editing and a chart selection is active, the
                    // selected objects come from the chart control. If that selection holds none,
                    // the chart control leaves editing through mode 5 directly.
                    if (sheetView.getEditTarget() != null && sheetView.getEditTarget().isEditing() && sheetView.getChartControl().getActiveSelection() != null) {
                        objects = sheetView.getChartControl().getActiveSelection().getSelectedObjects();
                        if (objects == null) {
                            sheetView.getChartControl().applyMode(5, false, -1);
                        }
                    } else if (sheetView.getSelectionMediator() != null) {
                        objects = sheetView.getSelectionMediator().getSelectedObjects();
                    }
                }
                // Exactly one selected object whose data is a ChartObject has that data treated as
                // an EditController, and its tool is put into mode 5 as above.
                if (objects != null && objects.length == 1 && objects[0].getDataByPointer() instanceof ChartObject) {
                    ((ChartControl) ((EditController) objects[0].getDataByPointer()).getTool()).applyMode(5, false, -1);
                }
                // In start-center mode the window manager is deactivated and the view switches
                // in-app. Otherwise the same external link as the no-browser branch is opened.
                if (context.startCenterMode) {
                    context.getWindowManager().setActive(false);
                    context.switchView(new CheckBoxUtility(context), false);
                } else {
                    ExternalLinks.openLink(context, AppConfig.get(11));
                }
            } else {
                panel.activateChild();
            }
        } else {
            // no built-in browser available: open externally
            ExternalLinks.openLink(context, AppConfig.get(11));
        }
    }

    /**
     * Asks for a login when no cookie user is stored, and then goes on only if user properties
     * exist. It needs an active document, and returns false for a missing document, a failed
     * upload or an offline network. It returns true only after the share dialog has been opened
     * for the document's web id.
     */
    public static boolean openWebFile(AppContext2 context) {
        if (CloudAccount.loadCookieUser() == null) {
            new LoginDialog(context, context.getMainFrame(), true);
        }
        if (CloudAccount.getUserProperties() != null) {
            String webFileId = null;
            Document2 document = context.getMainControl().getActiveDocument();
            if (document == null) {
                return false;
            }
            // The web id is kept in the document's own properties under "webFileID". Properties
            // that are null count the same as a missing id.
            Properties properties = document.getDocumentInfo().getProperties();
            if (properties != null) {
                webFileId = properties.getProperty("webFileID");
            }
            // not uploaded yet: upload the document first to obtain its id
            if (webFileId == null) {
                // Cursor 3 is WAIT_CURSOR and 0 is DEFAULT_CURSOR, which frame the upload. The
                // upload reads the whole file at the document's path.
                context.getMainFrame().setCursor(Cursor.getPredefinedCursor(3));
                boolean saved = WebOfficeHelper.uploadFile(context, DocumentFileKit.readFileBytes(new File(document.getFilePath())), CloudAccount.getUserProperties(), "", document.getTitle());
                context.getMainFrame().setCursor(Cursor.getPredefinedCursor(0));
                if (saved) {
                    // After a successful upload the id is read from the user properties, not from
                    // the document.
                    webFileId = CloudAccount.getUserProperties().getProperty("webFileID");
                }
            }
            if (webFileId != null) {
                // The view is switched before the network check, so an offline user still gets the
                // view change before the message and the false result.
                context.switchView(null, false);
                if (!CloudAccount.isNetworkOnline()) {
                    MessageBox.show("w10308");
                    return false;
                }
                new ShareBrowserDialog(context, true, webFileId);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The int constructor truncates, and deriveFont restores the fractional size. Example: size 12
     * at zoom 1.1 gives 13.2; the constructor gets 13, and the returned font is 13.2.
     */
    public static Font scaledFont(int size, int style) {
        float scaled = (float) size * (float) UIConstants.DPIZoom;
        return new Font(UIConstants.FONT.getFontName(), style, (int) scaled).deriveFont(scaled);
    }

    /**
     * Case-insensitive. Kind -1 accepts the OOXML names listed, including .dotm, .xltm and .potm
     * but not .dot or .xlsm. Kind 1 accepts the same set that getFileKind maps to 1. Every other
     * kind gives false.
     */
    public static boolean isWordFileOfKind(int kind, String fileName) {
        if (kind == -1) {
            if (fileName != null && (fileName.toLowerCase().endsWith(".dotx") || fileName.toLowerCase().endsWith(".xltx")
                    || fileName.toLowerCase().endsWith(".potx") || fileName.toLowerCase().endsWith(".docx")
                    || fileName.toLowerCase().endsWith(".xlsx") || fileName.toLowerCase().endsWith(".pptx")
                    || fileName.toLowerCase().endsWith(".dotm") || fileName.toLowerCase().endsWith(".xltm")
                    || fileName.toLowerCase().endsWith(".potm"))) {
                return true;
            }
            return false;
        }
        if (kind == 1) {
            if (fileName != null && (fileName.toLowerCase().endsWith(".dotx") || fileName.toLowerCase().endsWith(".docx")
                    || fileName.toLowerCase().endsWith(".eig") || fileName.toLowerCase().endsWith(".dotm")
                    || fileName.toLowerCase().endsWith(".dot"))) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Kind 0 and kind 2 accept the same extensions that getFileKind maps to 0 and 2. Every other
     * kind, and null, gives false.
     */
    public static boolean isOfficeTypeFile(int kind, String fileName) {
        if (kind == 0) {
            if (fileName != null && (fileName.toLowerCase().endsWith(".xlsx") || fileName.toLowerCase().endsWith(".xltx")
                    || fileName.toLowerCase().endsWith(".xltm") || fileName.toLowerCase().endsWith(".xlt"))) {
                return true;
            }
            return false;
        }
        if (kind == 2) {
            if (fileName != null && (fileName.toLowerCase().endsWith(".potx") || fileName.toLowerCase().endsWith(".pptx")
                    || fileName.toLowerCase().endsWith(".potm") || fileName.toLowerCase().endsWith(".pot"))) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Checks word-processing extensions first, then spreadsheet, then presentation, all
     * case-insensitively. "memo.DOTM" gives 1, "a.xlt" gives 0, and "a.txt" or null gives -1.
     */
    public static int getFileKind(String fileName) {
        if (fileName != null && (fileName.toLowerCase().endsWith(".dotx") || fileName.toLowerCase().endsWith(".docx")
                || fileName.toLowerCase().endsWith(".eig") || fileName.toLowerCase().endsWith(".dotm")
                || fileName.toLowerCase().endsWith(".dot"))) {
            return 1;
        }
        if (fileName != null && (fileName.toLowerCase().endsWith(".xltx") || fileName.toLowerCase().endsWith(".xlsx")
                || fileName.toLowerCase().endsWith(".xltm") || fileName.toLowerCase().endsWith(".xlt"))) {
            return 0;
        }
        if (fileName != null && (fileName.toLowerCase().endsWith(".potx") || fileName.toLowerCase().endsWith(".pptx")
                || fileName.toLowerCase().endsWith(".potm") || fileName.toLowerCase().endsWith(".pot"))) {
            return 2;
        }
        return -1;
    }

    /**
     * True only when the directory under folder 1 passes DirectoryModel.isValid and also exists.
     */
    public static boolean hasRedHeadTemplate(AppContext2 context) {
        String path = getRedHeadPath(context);
        File file = new File(path);
        if (DirectoryModel.isValid(file, null) && file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * A fixed subfolder name appended to folder 1 of the main control, after File.separator.
     */
    public static String getRedHeadPath(AppContext2 context) {
        return new StringBuilder(String.valueOf(context.getMainControl().getFolder(1))).append(File.separator)
                .append("\u7ea2\u5934\u516c\u6587").toString();
    }
}
