/*
 * Lists a sheet's attachments and lets the user upload, download, delete or open them. The
 * constructor reads the path vector from the sheet model and shows each file name as a row.
 * actionPerformed edits that same vector and writes it back with setAttachments. It keeps list
 * rows and vector entries at the same indices, and those indices are also passed to getOperations
 * to reach the stored files. valueChanged enables the download, delete and open buttons only while
 * a row is selected, and each action loops over every selected row.
 */
package app.search;

import game.commonkit.DocumentFileKit;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.MessageBox;
import app.filedialog.OpenFileDialog;
import app.filedialog.FileFilter;
import app.shape.menu.FileDialogs;
import app.savedialog.FileSaveDialog;
import app.storage.FileEmbed;
import ui.controls.ItemRenderer;
import ui.controls.ListItem;
import ui.controls.SelectionListBase;
import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/*
 * 工作表附件对话框：附件的上传、下载、删除和打开
 */
public class AttachmentDialog extends EDialog implements ActionListener, ListSelectionListener {
    /**
     * Application context passed to both file choosers during upload and download.
     */
    private AppContext2 owner;
    /**
     * Parent frame for the built-in open and save dialogs.
     */
    private Frame frame;

    /**
     * Checkable list of file names; row i describes entry i of attachmentPaths, and every add or
     * remove below keeps the two in step.
     */
    private SelectionListBase attachmentList;

    private EButton uploadButton, downloadButton, deleteButton, openButton;

    /**
     * Position handed to init when the dialog is laid out; being static, it is shared by every
     * instance.
     */
    private static int dialogPosition;

    private SheetModel2 sheetData;

    /**
     * Full attachment paths. Upload rejects a path that is already present, and this vector is
     * what goes back to the sheet model after each upload or delete.
     */
    private Vector attachmentPaths;

    public AttachmentDialog(Frame frame, AppContext2 owner, final SheetModel2 data) {
        super(frame, true);
        this.owner = owner;
        this.frame = frame;
        setTitle("工作表附件");

        final int width = UIConstants.DPIAdjust(200), height = UIConstants.DPIAdjust(150);
        int x = 0, y = 0;
        // The model may return null for a sheet with no attachments; an empty vector keeps size()
        // and add() below working.
        attachmentPaths = data.getAttachments();
        if (attachmentPaths == null) {
            attachmentPaths = new Vector();
        }
        DefaultListModel listModel = new DefaultListModel();
        int size = attachmentPaths.size();
        String path;
        for (int i = 0; i < size; i++) {
            path = (String) attachmentPaths.get(i);
            // Shows only the part after the last separator. With '\' as separator, "C:\docs\a.txt"
            // gives index 7, so the row reads "a.txt"; a path with no separator gives -1 + 1 = 0
            // and is shown whole. Rows start unselected.
            listModel.addElement(new ListItem(path.substring(path.lastIndexOf(File.separatorChar) + 1), false));
        }
        attachmentList = new SelectionListBase(listModel, width, height, true);
        attachmentList.disableDoubleClick();
        attachmentList.setCellRenderer(new ItemRenderer());
        attachmentList.added(panel, x, y, new ELabel("附件列表(L)", 'L'), -1, this);
        attachmentList.addListSelectionListener(this);

        // Buttons form a column to the right of the list, each placed a button height plus
        // INTERVAL_Y below the one before.
        x += width + LayoutMetrics.DIFF_X;
        y = LayoutMetrics.DIFF_Y;
        uploadButton = new EButton("上传(U)", 'U', panel, x, y, this);
        uploadButton.addActionListener(this);
        y += LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.INTERVAL_Y;
        downloadButton = new EButton("下载(N)", 'N', panel, x, y, this);
        downloadButton.addActionListener(this);
        // Download, delete and open need a selected row; valueChanged turns them on once one
        // exists.
        downloadButton.setEnabled(false);  //未选中时不可用
        y += LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.INTERVAL_Y;
        deleteButton = new EButton("删除(D)", 'D', panel, x, y, this);
        deleteButton.addActionListener(this);
        deleteButton.setEnabled(false);
        y += LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.INTERVAL_Y;
        openButton = new EButton("打开(O)", 'O', panel, x, y, this);
        openButton.addActionListener(this);
        openButton.setEnabled(false);

        // Places Close so that its bottom lines up with the bottom of the list area instead of
        // following the button column.
        y = height + LayoutMetrics.DIFF_Y - LayoutMetrics.BUTTON_HEIGHT;
        cancel = new EButton("关闭(C)", 'C', panel, x, y, this);

        this.sheetData = data;

        setButton(uploadButton, cancel);
        // Dialog width runs to the right edge of the button column; height covers the list plus
        // its top offset.
        init(dialogPosition, x + LayoutMetrics.BUTTON_WIDTH, height + LayoutMetrics.DIFF_Y);
        show();
    }

    /**
     * Dispatches on the clicked button. Every branch except open falls through to repaint, so list
     * changes show at once.
     */
    public void actionPerformed(ActionEvent event) {
        Object obj = event.getSource();
        if(obj == openButton){
            //打开文件
            int size = attachmentPaths.size();
            // Uses list row i as the sheet's attachment index, so this relies on the rows matching
            // the sheet's stored attachments. Every selected row is opened, one shell call each.
            for(int i=0;i<size;i++){
                ListItem item = (ListItem)attachmentList.getModel().getElementAt(i);
                if(item.isSelected()){
                    FileEmbed file = sheetData.getOperations(i);
                    // Opens the stored copy held by the sheet, addressed as a file URL, not the
                    // path the user first uploaded.
                    ENativeMethods.shellExe(40,"open","file:"+file.getFile().getPath(),"",1);
                }
            }
            return;
        }
        else if (obj == uploadButton) {
            File file = null;

            //上传文件，文件选择框
            FileFilter[] filters = new FileFilter[12];
            // Filters for the built-in open dialog; entry 0 groups the common extensions and is
            // listed first.
            filters[0] = new FileFilter(new String[]{"eio", "doc", "xls", "ppt", "html", "htm", "rtf", "txt"}, "常用文件");
            filters[1] = new FileFilter("eio", "晨光办公 文件");
            filters[2] = new FileFilter("doc", "Microsoft Word 文件");
            filters[3] = new FileFilter("xls", "Microsoft Excel 文件");
            filters[4] = new FileFilter("ppt", "Microsoft PowerPoint 文件");
            filters[5] = new FileFilter(new String[]{"txt", "csv"}, "文本文件");
            filters[6] = new FileFilter("rtf", "RTF 格式");
            filters[7] = new FileFilter("eit", "晨光办公 模板文件");
            filters[8] = new FileFilter(new String[]{"html", "htm"}, "网页文件");
            filters[9] = new FileFilter("dbf", "DBF 4（dBase IV）");
            filters[10] = new FileFilter("db", "Paradox 文件");
            filters[11] = new FileFilter("eiw", "晨光办公 工作区文件");
            // When OS equals 1 and the login-hidden flag is off, the FileDialogs chooser is used.
            // It takes the same groups as alternating pattern/description pairs plus an all-files
            // entry. Otherwise the built-in dialog runs in single-select mode.
            if (UIConstants.OS == 1 && !DocumentFileKit.isLoginHidden()) {
                File[] files = FileDialogs.chooseFiles(this, owner, true, false, "下载保存为",
                        new String[]{"*.eio;*.doc;*.xls;*.ppt;*.html;*.htm;*.rtf;*.txt", "常用文件",
                                "*.eio", "晨光办公 文件", "*.doc", "Microsoft Word 文件",
                                "*.xls", "Microsoft Excel 文件", "*.ppt", "Microsoft PowerPoint 文件",
                                "*.txt;*.csv", "文本文件", "*.rtf", "RTF 格式", "*.eit", "晨光办公 模板文件",
                                "*.html;*.htm", "网页文件", "*.dbf", "DBF 4（dBase IV）",
                                "*.db", "Paradox 文件", "*.eiw", "晨光办公 工作区文件", "*.*", "所有文件"});
                if (files != null && files.length > 0) {
                    // Only the first returned file is attached, even if several come back.
                    file = files[0]; // 只取第一个文件
                }
            } else {
                OpenFileDialog.setSingleSelect(true);
                file = new OpenFileDialog(owner, frame, filters, false).chooseFile();
            }
            //附件不能相同
            if (file != null) {
                String path = file.getPath();
                int counter = attachmentPaths.size();
                // Counts down from the last stored path to the first and compares full paths. A
                // match shows a message and returns before the vector, the sheet or the list is
                // touched.
                while (counter-- > 0) {
                    if (path.equals(attachmentPaths.get(counter))) {
                        MessageBox.show("晨光办公", -2, -1, "您所选择的附件已上传。");
                        return;
                    }
                }

                // The path is added to the vector before the row is added to the list, keeping
                // indices aligned. setAttachments then stores the updated vector on the sheet.
                attachmentPaths.add(path);
                sheetData.setAttachments(attachmentPaths);
                ((DefaultListModel) attachmentList.getModel()).addElement(new ListItem(path.substring(file.getPath().lastIndexOf(File.separatorChar) + 1), false));
            }
        } else if (obj == downloadButton) {
            String selfPath;
            String path;
            int index;
            File file = null;
            FileEmbed fileEmbed;
            int size = attachmentPaths.size();
            //下载
            for (index = 0; index < size; index++) {
                if (((ListItem) attachmentList.getModel().getElementAt(index)).isSelected()) {
                    path = (String) attachmentPaths.get(index);
                    file = null;
                    if (UIConstants.OS == 1 && !DocumentFileKit.isLoginHidden()) {
                        // The filter comes from the text after the last dot: "a.txt" gives
                        // "*.txt". The description is left empty.
                        File[] files = FileDialogs.chooseFiles(this, owner, false, false, "下载保存为",
                                new String[]{"*." + path.substring(path.lastIndexOf('.') + 1), ""});
                        if (files != null && files.length > 0) {
                            file = files[0]; // 只取第一个文件
                        }
                    }
                    //下载为另存为文件选择
                    else {
                        // Suggests the attachment's own file name and limits the dialog to that
                        // extension.
                        FileSaveDialog fs = new FileSaveDialog(owner, frame, path.substring(path.lastIndexOf(File.separatorChar) + 1), -1);
                        fs.setTitle("下载保存为");
                        final FileFilter f = new FileFilter(path.substring(path.lastIndexOf('.') + 1), "");
                        fs.addFilter(f);
                        fs.selectFilter(f);
                        fs.setFolderOnlyLayout();
                        fs.show();
                        file = fs.chooseFile();
                    }
                    if (file != null) {
                        selfPath = file.getPath();
                        // Writes the sheet's stored bytes for this index to the chosen path.
                        // try-with-resources closes the stream, and any exception is caught so the
                        // loop goes on to the next selected row.
                        try (FileOutputStream out = new FileOutputStream(selfPath)) {
                            fileEmbed = sheetData.getOperations(index);
                            out.write(fileEmbed.readBytes(fileEmbed.getFile()));
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } else if (obj == deleteButton) {
            int index;
            // The bound is re-read on each pass because rows are removed in place.
            for (index = 0; index < attachmentPaths.size(); index++) {
                if (((ListItem) (attachmentList.getModel().getElementAt(index))).isSelected()) {
                    // After removing slot index, the decrement makes the loop test that slot
                    // again, since it now holds the next row. Example with rows 1 and 2 of 3
                    // selected: row 1 is removed, index drops to 0 and rises back to 1, and the
                    // old row 2 is removed there.
                    attachmentPaths.remove(index);
                    ((DefaultListModel) attachmentList.getModel()).remove(index--);
                }
            }
            // When rows remain, the first one is selected so the list keeps a current item.
            if (attachmentPaths.size() != 0) {
                attachmentList.setSelectedIndex(0);
            }
            sheetData.setAttachments(attachmentPaths);
            // A null event runs the same selection check so the buttons follow the list after
            // removal.
            valueChanged(null);
        }
        repaint();
    }

    /**
     * Acts only when the list reports a change. The buttons are enabled when getAllSelected
     * returns at least one entry; a null array counts as none.
     */
    public void valueChanged(ListSelectionEvent event) {
        if (attachmentList.isChanged()) {
            boolean flag = false;
            if (attachmentList.getAllSelected() != null && attachmentList.getAllSelected().length > 0) {
                flag = true;
            }
            downloadButton.setEnabled(flag);
            deleteButton.setEnabled(flag);
            openButton.setEnabled(flag);
        }
    }
}
