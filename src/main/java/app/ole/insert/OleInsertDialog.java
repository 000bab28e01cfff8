/*
 * Shows the OLE insert dialog, with a new-object tab and a from-file tab, and inserts the chosen
 * object when OK is pressed. initComponents sizes the dialog from the width of the check box
 * caption and builds both tab panels. It also builds one OleIconPanel, which starts on the
 * new-object panel and is re-pointed by stateChanged on each tab change. applyInsert checks a file
 * source, starts an OleObject on its own thread and, in icon mode, writes the icon picture to the
 * object's picture path. The temp folder path and the font metrics are static state shared with
 * OleIconPanel; newEmfPath hands out unused .emf names in that folder, and cleanup empties it when
 * the dialog closes.
 */
package app.ole.insert;

import app.dalsavia.DocObjectCodec;
import app.macro.support.EventLog;
import game.commonkit.DocumentFileKit;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.file.ole.OleObject;
import emo.system.AppPaths;
import emo.system.AppContext2;
import emo.system.MessageBox;

import ui.LayoutMetrics;
import ui.dialog.DialogSizes;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OleInsertDialog extends EDialog implements ChangeListener, ActionListener {
    /**
     * Folder for preview .emf files, built once in the static block as Temp/ole/img under
     * AppPaths.getPath(6), using the platform separator.
     */
    private static String oleTempDir;
    private final int kind;
    /**
     * Passed to init and replaced by its result, so the value carries over from one dialog to the
     * next.
     */
    private static int layoutId;
    private ETabbedPane tabPane;
    private OleNewPanel newPanel;
    private OleFilePanel filePanel;
    private OleIconPanel iconPanel;
    /**
     * Set in initComponents and read by OleIconPanel to size its button; cleanup sets it back to
     * null, so it holds a value only between those two points.
     */
    public static FontMetrics fontMetrics;
    private int dialogWidth;
    private AppContext2 context;

    static {
        OleInsertDialog.oleTempDir = AppPaths.getPath(6).concat(File.separator).concat("Temp").concat(File.separator).concat("ole").concat(File.separator).concat("img");
        OleInsertDialog.layoutId = 0;
    }

    public OleInsertDialog(final AppContext2 context, final Frame frame, final boolean b) {
        super(frame, b);
        this.kind = 0;
        this.setTitle(new String("OLE \u5bf9\u8c61"));
        this.initComponents(context);
        this.show();
    }

    private void initComponents(final AppContext2 context) {
        this.context = context;
        this.tabPane = new ETabbedPane();
        OleInsertDialog.fontMetrics = this.tabPane.getFontMetrics(UIConstants.FONT);
        // Width is the check box caption width plus tab margin, panel width, two small gaps, two
        // gaps and 6, so the right-hand column fits that caption.
        this.dialogWidth = OleInsertDialog.fontMetrics.stringWidth(new String("\u663e\u793a\u4e3a\u56fe\u6807(A)")) + DialogSizes.tabMargin + DialogSizes.panelWidth + 2 * LayoutMetrics.smallGap + 2 * LayoutMetrics.gap + 6;
        this.tabPane.setBounds(0, 0, this.dialogWidth, DialogSizes.tabHeight);
        this.newPanel = new OleNewPanel(this, this.dialogWidth, DialogSizes.tabHeight, null);
        this.tabPane.insertTab(new String("\u65b0\u5efa"), null, this.newPanel, null, 0);
        // The icon helper is created after the new-object tab, which it needs as its first panel,
        // and before the file tab exists.
        this.iconPanel = new OleIconPanel(context, this, this.newPanel);
        this.filePanel = new OleFilePanel(this, this.dialogWidth, DialogSizes.tabHeight, null);
        this.tabPane.insertTab(new String("\u4ece\u6587\u4ef6\u521b\u5efa"), null, this.filePanel, null, 1);
        this.tabPane.addChangeListener(this);
        this.ok = new EButton(new String("\u786e\u5b9a"), super.panel, this.dialogWidth - LayoutMetrics.buttonGap * 2 - LayoutMetrics.gap, DialogSizes.dialogHeight - LayoutMetrics.buttonOffset, this);
        this.cancel = new EButton(new String("\u53d6\u6d88"), super.panel, this.dialogWidth - LayoutMetrics.buttonGap, DialogSizes.dialogHeight - LayoutMetrics.buttonOffset, this);
        super.panel.add(this.tabPane);
        OleInsertDialog.layoutId = this.init(OleInsertDialog.layoutId, this.dialogWidth, DialogSizes.dialogHeight);
        this.ok.addActionListener(this);
        this.cancel.addActionListener(this);
    }

    public int getDialogWidth() {
        return this.dialogWidth;
    }

    public void stateChanged(final ChangeEvent changeEvent) {
        final ETabbedPane selectedPanel = (ETabbedPane)changeEvent.getSource();
        // Index 0 is the new-object tab and any other index the file tab, in line with the
        // insertTab order in initComponents.
        if (selectedPanel.getSelectedIndex() == 0) {
            this.iconPanel.setSource(this.newPanel);
        }
        else {
            this.iconPanel.setSource(this.filePanel);
        }
        selectedPanel.grabFocus();
    }

    // Picks an .emf file name in the OLE temp folder that no file uses yet.
    public static String newEmfPath() {
        int nextRandomId = DocObjectCodec.nextRandomId();
        // The folder is created on demand, because cleanup deletes it whenever a dialog closes.
        if (!new File(OleInsertDialog.oleTempDir).exists() || !new File(OleInsertDialog.oleTempDir).isDirectory()) {
            DocumentFileKit.ensureDirectory(OleInsertDialog.oleTempDir);
        }
        try {
            // Draws fresh random ids until a name is free; any exception makes the method return
            // null, which buildIcon treats as no preview.
            while (true) {
                String value = Integer.toString(nextRandomId) + ".emf";
                if (!new File(String.valueOf(OleInsertDialog.oleTempDir) + File.separatorChar + value).exists()) {
                    return String.valueOf(OleInsertDialog.oleTempDir) + File.separatorChar + value;
                }
                nextRandomId = DocObjectCodec.nextRandomId();
            }
        }
        catch (Exception ex) {
            return null;
        }
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        if (actionEvent.getSource() == this.ok) {
            this.applyInsert();
        }
        else {
            this.cleanup();
            super.close();
        }
    }

    public void applyInsert() {
        OleSourcePanel oleSourcePanel;
        if (this.tabPane.getSelectedIndex() == 0) {
            oleSourcePanel = this.newPanel;
        }
        else {
            oleSourcePanel = this.filePanel;
        }
        final int sourceKind = oleSourcePanel.getSourceKind();
        final String sourceName = oleSourcePanel.getSourceName();
        final boolean showAsIcon = oleSourcePanel.isShowAsIcon();
        // Only sources of kind 2 are checked. The name must not end in one of the four listed
        // extensions, must not contain '*' (42) or '?' (63), and must name an existing file that
        // is not a folder. Each failure shows a message, resets the panel's input and keeps the
        // dialog open.
        if (sourceKind == 2) {
            if (sourceName.endsWith(".ese") || sourceName.endsWith(".eio") || sourceName.endsWith(".eit") || sourceName.endsWith(".eiw")) {
                MessageBox.showMessage(this, "e10855");
                oleSourcePanel.resetInput();
                return;
            }
            if (sourceName != null && (sourceName.indexOf(42) != -1 || sourceName.indexOf(63) != -1)) {
                MessageBox.showMessage(this, "c10849");
                oleSourcePanel.resetInput();
                return;
            }
            if (sourceName == null || !new File(sourceName).exists()) {
                MessageBox.showMessage(this, "c10848");
                oleSourcePanel.resetInput();
                return;
            }
            if (new File(sourceName).isDirectory()) {
                MessageBox.showMessage(this, "c10849");
                oleSourcePanel.resetInput();
                return;
            }
            EventLog.record(this.context, sourceName);
        }
        final OleObject oleObject = new OleObject(sourceName, sourceKind);
        oleObject.setDocument(this.context);
        oleObject.setDisType(showAsIcon ? 1 : 0);
        // The object runs on its own thread, so the icon work below and the closing of the dialog
        // go ahead without waiting for it.
        new Thread(oleObject).start();
        if (showAsIcon) {
            // Writes the icon picture for the object; falls back to an empty emf.
            final String iconPath = oleSourcePanel.getIconPath();
            final int iconIndex = oleSourcePanel.getIconIndex();
            String filePath = oleSourcePanel.getFilePath();
            if (oleSourcePanel instanceof OleFilePanel) {
                final OleFilePanel oleFilePanel = (OleFilePanel)oleSourcePanel;
                // When the file panel is using its selected path, that path supplies the name
                // passed to the native call instead of getFilePath.
                if (oleFilePanel.isUsingSelected()) {
                    filePath = oleFilePanel.getSelectedPath();
                }
            }
            final String substring = filePath.substring(filePath.lastIndexOf("\\") + 1);
            final String picFilePath = oleObject.getPicFilePath();
            if (ENativeMethods.getFileIconNum(iconPath) <= 0) {
                ENativeMethods.createNullEmf(picFilePath, substring);
            }
            else {
                ENativeMethods.getFileIconByIndex(picFilePath, iconPath, iconIndex, substring);
            }
            // If the native call left no file at the picture path, an empty emf is written there
            // as a fallback.
            if (!new File(picFilePath).exists()) {
                ENativeMethods.createNullEmf(picFilePath, substring);
            }
        }
        this.cleanup();
        super.close();
    }

    /**
     * Deletes each file listed in the temp folder and then the folder itself; listFiles gives null
     * when the folder is missing, and that case is skipped.
     */
    private void clearTempDir() {
        final File[] listFiles = new File(OleInsertDialog.oleTempDir).listFiles();
        if (listFiles != null) {
            for (int i = 0; i < listFiles.length; ++i) {
                listFiles[i].delete();
            }
        }
        new File(OleInsertDialog.oleTempDir).delete();
    }

    /**
     * Runs on both OK and cancel before close. It resets both panels, detaches the icon helper,
     * drops the shared font metrics and empties the temp folder, so preview emfs are not kept
     * after the dialog.
     */
    public void cleanup() {
        this.filePanel.reset();
        this.newPanel.release();
        this.iconPanel.clear();
        OleInsertDialog.fontMetrics = null;
        this.clearTempDir();
    }

    /**
     * Opens an existing OLE file on a new thread; forward slashes are first turned into
     * backslashes, e.g. C:/a/b.doc becomes C:\a\b.doc.
     */
    public static void openOleFile(String replaceAll) {
        replaceAll = replaceAll.replaceAll("/", "\\\\");
        final OleObject oleObject = new OleObject();
        oleObject.setOleName(replaceAll);
        oleObject.setDisType(1);
        oleObject.setOleType(2);
        new Thread(oleObject).start();
    }
}
