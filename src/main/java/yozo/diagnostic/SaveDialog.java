/*
 * Dialog that lets the user choose which tab texts go into the report and the file they are saved
 * to. The default file name joins a base directory path, the process text and the current time.
 * Pressing Save closes the dialog and has the tabs write the chosen sections into the file, which
 * is first truncated. Errors while writing or closing are dropped silently.
 */
package yozo.diagnostic;

import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;

import emo.system.AppPaths;

import ui.LayoutMetrics;

import office.shell.OfficeProcess;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.SwingUtilities;

/**
 * FileName: SaveDialog.java
 * Description: 保存数据对话框
 */
public class SaveDialog extends EDialog implements ActionListener {
    
    /**
     * Shared by all dialogs: each construction passes the current value to init and stores what
     * init returns.
     */
    private static int openCount = 0;
    
    private DiagnosticTabs tabs;
    
    private ECheckBox infoCheck;
    private ECheckBox statusCheck;
    private ECheckBox objectCheck;
    private ECheckBox jstackCheck;
    private ETextArea fileField;
    
    public SaveDialog(DiagnosticTabs tabs, OfficeProcess process) {
        
        // The owner is the window that holds the tabs, and it must be a Frame for this cast.
        super((Frame) SwingUtilities.getWindowAncestor(tabs), true);
        this.tabs = tabs;
        
        this.setTitle("Save Data");
        
        int w = UIConstants.DPIAdjust(400);
        int h = UIConstants.DPIAdjust(200);
        int d = UIConstants.DPIAdjust(25);
        
        // Information, Status and Jstack start checked and Object unchecked. The boxes are spaced
        // 25 DPI-adjusted pixels apart.
        infoCheck = new ECheckBox("Information", true, (char) 0, this);
        infoCheck.added(panel, 0, 5);
        
        statusCheck = new ECheckBox("Status", true, (char) 0, this);
        statusCheck.added(panel, 0, 5 + d);
        
        objectCheck = new ECheckBox("Object", false, (char) 0, this);
        objectCheck.added(panel, 0, 5 + 2 * d);
        
        jstackCheck = new ECheckBox("Jstack", true, (char) 0, this);
        jstackCheck.added(panel, 0, 5 + 3 * d);

        // The separator is always a backslash, whatever the OS. For example, base path X, process
        // text P and the time 15:04:05 give X\P_<yyyyMMdd>_150405.txt.
        String fn = String.valueOf(AppPaths.getPath(0)) + '\\' + process.toString() +
                '_' + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".txt";
        fileField = new ETextArea(fn, w - 10, LayoutMetrics.lineHeight * 2, false);
        fileField.added(panel, 5, 5 + 4 * d, null, 0, null);
        
        // Both buttons share one row just above the bottom margin, right-aligned: Cancel ends at
        // the dialog's right edge, and Save sits one button width plus the gap to its left.
        int y = h - LayoutMetrics.bottomMargin - LayoutMetrics.rowHeight;

        ok = new EButton("Save", panel, w - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap, y, this);
        ok.addActionListener(this);

        cancel = new EButton("Cancel", panel, w - LayoutMetrics.buttonWidth, y, this);

        openCount = init(openCount, w, h);
        
        show();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog is closed before writing, so it is gone even if the save fails.
        close();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(fileField.getText(), "rw");
            // Truncating first means a longer old file leaves no stale bytes after the new report.
            raf.setLength(0);
            
            tabs.writeReport(raf, 
                    infoCheck.isSelected(),
                    statusCheck.isSelected(),
                    objectCheck.isSelected(),
                    jstackCheck.isSelected());
        } catch (Throwable e2) { }

        // raf stays null when opening fails, so close is only tried on a file that was opened.
        if(raf != null) {
            try {
                raf.close();
            } catch (Throwable e3) {}
        }

    }

}
