/*
 * Runs a dialog where the user picks a function and label options, builds a list of cell
 * references, and on confirm turns them into a combined result written to the active sheet. Each
 * reference is held twice at the same index: as display text in listModel (shown by refList) and
 * as a ReferenceItem in items. The item ids are also stored in a sheet attribute so the list comes
 * back next time. loadState fills the lists and flags from the sheet attributes before
 * initControls builds the widgets from them; close writes the options back through saveState.
 * onConfirm passes the items to IxvaTorUtil, then writes the resulting CompoundEdit through
 * SheetFormulaUtil.
 */
package app.ixvator;

import game.commonkit.DocumentFileKit;
import game.commonkit.SheetFormulaUtil;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.ERange;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.macro.support.FormulaWriter;
import app.shape.menu.FileDialogs;
import app.filedialog.OpenFileDialog;
import app.filedialog.FileFilter;
import app.sheet.fill.ReferenceItem;
import sheet.edit.CompoundEdit;

import ui.LayoutMetrics;
import layout.dialog.AttrOps;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 合并计算的功能类
 */
public class IxvaTorDialog extends EDialog implements ListSelectionListener, ActionListener, KeyListener{  
	
    /**
     * Static, so every instance of the dialog shares it; the constructor passes it to init and
     * keeps whatever init returns for the next opening.
     */
    private static int savedState = 0;
    private boolean selectionSynced;	// 删除时是否已恢复过列表的选择
    private int lastSelectedIndex;		// 从引用编辑项失去焦点，到点删除按钮，列表的选择会被自动取消
    
    private ELabel functionLabel;
    private EComboBox functionCombo;
    private ELabel cellRefLabel;
    private ELabel allRefLabel;
    private ERange rangeField;
    private EList refList;//显示单元格引用
    private EPanel labelPanel;
    private ECheckBox firstRowBox;
    private ECheckBox firstColumnBox;
    private ECheckBox linkBox;
    private EButton browseButton;
    private EButton addButton;
    private EButton deleteButton;
    /**
     * Holds the display text of each reference, kept at the same index as the matching
     * ReferenceItem in items; isDuplicate and buildRefStrings read text from here and pair it by
     * index with items.
     */
    private DefaultListModel listModel = new DefaultListModel();
    private boolean firstRowFlag;
    private boolean firstColumnFlag;
    private boolean linkFlag;
    private int functionIndex;
    /**
     * Number of references in the list; persistItemAdd sizes its new id array from it, so it must
     * already count a newly added item when that method runs.
     */
    private int itemCount;
    /**
     * Set only while selectMatchingItem changes the list selection, so syncSelection does not copy
     * the matched text back into the field being typed in.
     */
    private boolean suppressSync;
    private Vector items = new Vector();//引用计算的内容会存在其中
    /**
     * Set together with fileName and fileDir when browseFile accepts a file.
     */
    private boolean fileChosen;
    private String fileName = "";
    private String fileDir = "";
    /**
     * The sheet view the dialog works on; extraAction sets it to null, and saveState skips writing
     * while it is null.
     */
    private SpreadsheetView context;
    /**
     * Index of the sheet that was active when the dialog opened; loadState and saveState use it,
     * while adding and removing items read the active index again at that moment.
     */
    private int sheetIndex;

    /**
     * 合并计算进入的构造函数
     * @param parent the parent of the dialog
     * @param modal modal or not
     * @param context current sheet
     */
    public IxvaTorDialog(Frame parent, boolean modal, SpreadsheetView context) {
        // The title, state and controls must be set up before init lays out the dialog, and
        // loadState must run before initControls because the checkboxes and combo start from the
        // flags it reads.
        super(parent, modal);
        this.context = context;
        setTitle("\u5408\u5e76\u8ba1\u7b97");
        loadState();
        initControls();
        savedState = init(savedState, AttrOps.BUTTON_X + LayoutMetrics.GAP, AttrOps.DIALOG_HEIGHT + 3);
        rangeField.requestFocus();
    }

    private void loadState() {
        sheetIndex = context.getDocument().getActiveIndex();
        // Attribute group 221 holds the dialog options under keys 1 to 5; loadState reads keys 2
        // to 5 only when key 1 is present, casting each value without a null check.
        Object obj = context.getAttr(sheetIndex, 221, 1);
        if (obj != null) {
            itemCount = ((Integer) obj).intValue();
            obj = context.getAttr(sheetIndex, 221, 2);
            functionIndex = ((Integer) obj).intValue();
            obj = context.getAttr(sheetIndex, 221, 3);
            firstRowFlag = ((Boolean) obj).booleanValue();
            obj = context.getAttr(sheetIndex, 221, 4);
            firstColumnFlag = ((Boolean) obj).booleanValue();
            obj = context.getAttr(sheetIndex, 221, 5);
            linkFlag = ((Boolean) obj).booleanValue();
        }
        // Attribute 210/13 holds the ids of the saved references in list order; itemCount is reset
        // and then counted again from this array, so the id array sets the count.
        obj = context.getAttr(sheetIndex, 210, 13);
        itemCount = 0;
        if (obj != null) {
            int[] ra = (int[])obj;
            int len = ra.length;
            for (int i=0; i<len; i++) {
                ReferenceItem item = new ReferenceItem(context, sheetIndex, ra[i]);
                items.add(item);
                // Items with no sheet part, and local unprefixed items, show their plain reference
                // text; every other item is shown through IxvaTorUtil.formatDisplay.
                String itemName = item.hasSheetPart() ? (item.isLocalSheet() && item.isUnprefixed() ? item.getRefText() :
                    IxvaTorUtil.formatDisplay(item)) : item.getRefText();
                listModel.addElement(itemName);
                itemCount++;
            }
        }
    }

    private void initControls() {
        functionLabel = new ELabel("\u51fd\u6570(F):", 'f');
        functionCombo = new EComboBox(new String[]{"\u6c42\u548c", "\u8ba1\u6570", "\u5e73\u5747\u503c", "\u6700\u5927\u503c",
                "\u6700\u5c0f\u503c", "\u4e58\u79ef", "\u8ba1\u6570\u503c", "\u6807\u51c6\u504f\u5dee",
                "\u603b\u4f53\u6807\u51c6\u504f\u5dee", "\u65b9\u5dee", "\u603b\u4f53\u65b9\u5dee"}, AttrOps.FUNCTION_COMBO_WIDTH);
        cellRefLabel = new ELabel("\u5355\u5143\u683c\u5f15\u7528(R):", 'r');
        allRefLabel = new ELabel("\u6240\u6709\u5f15\u7528(E):", 'e');
        rangeField = new ERange("", AttrOps.REF_FIELD_WIDTH, false);
        // The reference field is placed before the other controls and is tied to its label and to
        // this dialog as listener.
        rangeField.added(panel, 0, AttrOps.REF_FIELD_Y, cellRefLabel, -1, this);
        refList = new EList(listModel, AttrOps.REF_FIELD_WIDTH,  2 * LayoutMetrics.ROW_HEIGHT + LayoutMetrics.BUTTON_WIDTH, true);
        labelPanel = new EPanel("\u6807\u7b7e\u4f4d\u7f6e", AttrOps.LABEL_PANEL_WIDTH, 3 * LayoutMetrics.CHECKBOX_HEIGHT + LayoutMetrics.PANEL_INSET);
        firstRowBox = new ECheckBox(" \u9996\u884c(T)", firstRowFlag, 't', this, this);
        firstColumnBox = new ECheckBox(" \u6700\u5de6\u5217(L)", firstColumnFlag, 'l', this, this);
        linkBox = new ECheckBox("\u5efa\u7acb\u4e0e\u6570\u636e\u6e90\u4e4b\u95f4\u7684\u94fe\u63a5(S)", linkFlag, 's', this, this);
        ok = new EButton("\u786e\u5b9a", panel, AttrOps.BUTTON_X - LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.GAP,
                AttrOps.BOTTOM_BUTTON_Y, this);
        browseButton = new EButton("\u6d4f\u89c8(B)...", 'b', panel, AttrOps.BUTTON_X,
                AttrOps.BROWSE_BUTTON_Y, this);
        addButton = new EButton("\u6dfb\u52a0(A)", 'a', panel, AttrOps.BUTTON_X,
                AttrOps.ADD_BUTTON_Y, this);
        deleteButton = new EButton("\u5220\u9664(D)", 'd', panel, AttrOps.BUTTON_X,
                AttrOps.DELETE_BUTTON_Y, this);
        cancel = new EButton("\u5173\u95ed", panel, AttrOps.BUTTON_X,
                AttrOps.BOTTOM_BUTTON_Y, this);
        // The combo starts on the function index read by loadState, which is 0 when no options
        // were saved.
        functionCombo.setSelectedIndex(functionIndex);
        functionLabel.added(panel, 0, 0);
        functionCombo.added(panel, 0, 0, functionLabel, -1, this);
        // Starts with nothing selected, so the delete button stays disabled until the user picks
        // an entry.
        refList.clearSelection();
        refList.added(panel, 0, AttrOps.REF_LIST_Y, allRefLabel, -1, this);
        firstRowBox.added(labelPanel, AttrOps.FIRST_ROW_X, AttrOps.FIRST_ROW_Y);
        firstColumnBox.added(labelPanel, AttrOps.FIRST_COLUMN_X, AttrOps.FIRST_COLUMN_Y);
        labelPanel.added(panel, 0, AttrOps.LABEL_PANEL_Y);
        linkBox.added(panel, AttrOps.LINK_BOX_X, AttrOps.LINK_BOX_Y);
        setDefaultFocus(rangeField.editor);
        deleteButton.setEnabled(false);
        ok.addActionListener(this);
        cancel.addActionListener(this);
        browseButton.addActionListener(this);
        addButton.addActionListener(this);
        deleteButton.addActionListener(this);
        functionCombo.addActionListener(this);
        refList.addListSelectionListener(this);
        // Key releases in the reference editor drive selectMatchingItem and turn the delete button
        // on or off.
        rangeField.editor.addKeyListener(this);
    }
    
    /** {@inheritDoc} */
    public void valueChanged(ListSelectionEvent e) {
        // Syncing comes first so the field and delete button follow the new selection;
        // lastSelectedIndex keeps the last real selection and ignores the -1 sent when the
        // selection is cleared.
        syncSelection();
        int selectedIndex = refList.getSelectedIndex();
        if (selectedIndex != -1) {
            lastSelectedIndex = selectedIndex;
        }
    }

    /** {@inheritDoc} */
    public void keyTyped(KeyEvent e) {
    }

    /** {@inheritDoc} */
    public void keyPressed(KeyEvent e) {
    }

    /** {@inheritDoc} */
    public void keyReleased(KeyEvent e) {
        selectMatchingItem(e);
        // The delete button is enabled exactly when the field holds some text after the key is
        // released.
        if (rangeField.getText().equals("")) {
            deleteButton.setEnabled(false);
        }else {
            deleteButton.setEnabled(true);
        }
    }

    /**
     * 同步选择的项
     */
    private void syncSelection() {
        int index = refList.getSelectedIndex();
        // Copies the selected entry's text into the reference field, except while
        // selectMatchingItem is changing the selection itself.
        if (index != -1 && !suppressSync) {
            String ref = (String) listModel.get(index);
            rangeField.setText(ref);
        }
        // The button is disabled only when nothing is selected and deleteSelected has already
        // restored the selection once; every other case enables it.
        if (index == -1 && selectionSynced) {
            deleteButton.setEnabled(false);
        }else {
            deleteButton.setEnabled(true);
        }
    }
    
    /**
     * 选择匹配的项
     * @param e
     */
    private void selectMatchingItem(KeyEvent e) {
        // The guard flag must be raised before clearSelection, which fires valueChanged, and
        // lowered only after the scan, or syncSelection would overwrite the user's text.
        suppressSync = true;
        StringBuffer buf = new StringBuffer();
        String fieldValue = rangeField.getText();
        String item = null;
        char key = e.getKeyChar();
        // The candidate is the field text with the released key's character appended; for example,
        // field "A1" and key '2' look for an entry exactly equal to "A12", and only the first
        // exact match is selected.
        buf.append(fieldValue);
        buf.append(key);
        String ref = buf.toString();
        refList.clearSelection();
        int elements = listModel.size();
        for (int i=0; i<elements; i++) {
            item = (String) listModel.get(i);
            if (item.equals(ref)){
                refList.setSelectedIndex(i);
                break;
            }
        }
        suppressSync = false;
    }

    /**
     * 确认执行合并计算
     */
    private void onConfirm() {
        String ref = rangeField.getText();
        // Text still in the field is added as a reference first, so confirming without pressing
        // Add still includes it; duplicates are not added again.
        if (ref != null && !ref.equals("")) {
            addTypedReference();
        }
        // The view is kept in a local because close runs before the result is built.
        SpreadsheetView v1 = context;
        close();
        // Nothing is written unless IxvaTorUtil.validate accepts the items and link option; if
        // IxvaTorUtil.hasConflict reports one, message w10505 is shown and the method stops.
        if (IxvaTorUtil.validate(v1, items, linkBox.isSelected())) {
            if (IxvaTorUtil.hasConflict(items)) {
                MessageBox.show("w10505");
                return;
            }
            String[] s = buildRefStrings();
            // Records the call through FormulaWriter with the reference strings, function index
            // and the three option flags, before the result is built.
            FormulaWriter.writeConsolidate(v1.getAppContext(), s, 
                    functionCombo.getSelectedIndex(), firstRowBox.isSelected(), 
                    firstColumnBox.isSelected(), linkBox.isSelected());
            AppContext2 ec = v1.getAppContext();
            // Automatic recalculation is turned off while buildResult runs and turned back on only
            // if it was on before, so a sheet set to manual stays manual.
            boolean needRechange = ec.isAutoRecalc();
            if (needRechange) {
                ec.setAutoRecalc(false);
            }
            CompoundEdit ce = buildResult();
            if (needRechange) {
                ec.setAutoRecalc(true);
            }
            // The whole result is applied to the sheet as one CompoundEdit.
            SheetFormulaUtil.applyToSheet(ce, v1, "\u5408\u5e76\u8ba1\u7b97");
        }
    }

    /**
     * 浏览文件，选择其中的引用
     */
    private void browseFile() {
    	int os = UIConstants.OS;
        File file = null;
        OpenFileDialog dialog = null;
        // On OS value 1, and when DocumentFileKit.isLoginHidden is false, FileDialogs.chooseFiles
        // is used and only its first chosen file counts; otherwise an OpenFileDialog with a single
        // all-files filter is shown.
        if (UIConstants.OS == 1 && !DocumentFileKit.isLoginHidden()) {
            String[] filter = {"*.eio", "Demo Suite \u6587\u4ef6"};
            File[] files = FileDialogs.chooseFiles(this,
                    context.getAppContext(), true,
                    false, "\u6d4f\u89c8", filter);
            if (files != null && files.length > 0)
                file = files[0];
        } else {
            dialog = new OpenFileDialog(context.getAppContext(), this, 11);
            dialog.clearFilters();
            FileFilter allFilter = new FileFilter("*", "\u6240\u6709\u6587\u4ef6");    // "所有文件"
            dialog.addFilter(allFilter);
            dialog.selectFilter(allFilter);
            dialog.setOkTextAndMnemonic("\u786e\u5b9a", ' ');
            dialog.setPersistEnabled(true);
            dialog.setTitle("\u6d4f\u89c8");
            dialog.show();
            file = dialog.chooseFile();
        }

        if (file != null) {
            // The chosen file goes into the field as the quoted absolute path followed by "!", so
            // the user can type the rest of the reference after it.
            StringBuffer buffer = new StringBuffer("'");
            buffer.append(file.getAbsolutePath());
            buffer.append("'!");
            rangeField.setText(buffer.toString());
            fileChosen = true;
            fileName = file.getName();
            String p = file.getPath();
            // The directory is the part of the path before the first place the file name occurs in
            // it, keeping the trailing separator.
            fileDir = p.substring(0, p.indexOf(fileName));
            rangeField.editor.setMode(-129);
            rangeField.editor.requestFocus();
            // The caret is put at the end so typing continues after the "!".
            rangeField.editor.setCaretPosition(rangeField.getText().length());
        }
        // Only the OpenFileDialog branch creates a dialog, so only that branch has resources to
        // release.
        if (dialog != null) {
            dialog.releaseResources();
        }
    }
    /**
     * 单击添加引用按钮
     */
    private void addReference() {
        String ref = IxvaTorUtil.getReferenceText(rangeField);
        // Rejects a null reference or one whose first "!" is its last character; for example
        // "'book'!" (length 7, "!" at 6) fails because 6 >= 6, and an empty string also fails
        // because -1 >= -1.
        if (ref == null || ref.indexOf("!") >= ref.length() - 1) {
            MessageBox.show("w10653");
            rangeField.editor.requestFocus();
            return;
        }
        // A null from createItem returns without a message here, and focus goes back to the field.
        ReferenceItem item = IxvaTorUtil.createItem(context, rangeField, ref);
        if (item == null) {
            rangeField.editor.requestFocus();
            return;
        }
        // Duplicates are found by comparing display text with the list entries, not by item id.
        if (isDuplicate(item.getRefText())) {
            MessageBox.show("w10652");
            rangeField.editor.requestFocus();
            return;
        }
        context.getDocument().markModified();
        // The same index is used for listModel, items and the stored id array, so all three stay
        // in the same order.
        int idx = IxvaTorUtil.findInsertIndex(items, item);
        listModel.add(idx, item.getRefText());
        items.add(idx, item);
        int last = refList.getSelectedIndex();
        refList.setSelectedIndex(idx);
        refList.ensureIndexIsVisible(idx);
        lastSelectedIndex = idx;
        // Selecting an index that is already selected may fire no selection event, so
        // syncSelection is called directly to refresh the field and button.
        if (idx == last) {
            syncSelection();
        }
        // itemCount has to be raised before persistItemAdd, which sizes its new array from it.
        itemCount++;
        persistItemAdd(context, context.getDocument().getActiveIndex(), item, idx);
        rangeField.editor.requestFocus();
        // A new item clears the flag, so the next delete may restore lastSelectedIndex again.
        selectionSynced = false;
    }
    /**
     * 保存添加的引用项
     */
    private void persistItemAdd(SpreadsheetView context, int sheetIndex, 
			ReferenceItem item, int idx) {
		// Inserts the new id at idx in the stored array; for example [7, 9] with idx 1 and id 5
		// becomes [7, 5, 9], because itemCount is already 3.
		Object obj = context.getAttr(sheetIndex, 210, 13);
		if (obj != null) {
			int[] result = (int[]) obj;
			int[] newResult = new int[itemCount];
			System.arraycopy(result, 0, newResult, 0, idx);
			newResult[idx] = item.getId();
			System.arraycopy(result, idx, newResult, idx + 1, result.length
					- idx);
			context.setAttr(sheetIndex, 210, 13, newResult);
		} else {
			// When no array is stored yet, the new id becomes a one-element array.
			context.setAttr(sheetIndex, 210, 13, new int[] { item
							.getId() });
		}
	}
    /**
     * 从工作表中移除选择的引用项
     * @param context{@link SpreadsheetView}
     * @param sheetIndex 索引
     * @param idx 位置
     */
    private void persistItemRemove(SpreadsheetView context, int sheetIndex, int idx) {
        Object obj = context.getAttr(sheetIndex, 210, 13);
        if (obj != null) {
            int[] result = (int[]) obj;
            // The removed id is passed to removeReference before the array shrinks; with [7, 5, 9]
            // and idx 1, id 5 is removed and [7, 9] is stored.
            context.removeReference(sheetIndex, result[idx]);
            if (result.length == 1) {
				// Removing the last remaining id stores null instead of an empty array.
				context.setAttr(sheetIndex, 210, 13, null);
            } else {
                int[] newResult = new int[result.length - 1];
                // The two copies skip the removed slot, and each is skipped when its range would
                // be empty.
                if (idx != 0)
                    System.arraycopy(result, 0, newResult, 0, idx);
                if (idx != result.length - 1)
                    System.arraycopy(result, idx + 1, newResult, idx,
                            result.length - idx - 1);
                context.setAttr(sheetIndex, 210, 13,
                        newResult);
            }
        }
    }

    /**
     * 新输入的引用项
     */
    private void addTypedReference() {
        String ref = IxvaTorUtil.getReferenceText(rangeField);
        Object obj = null;
        ReferenceItem item = IxvaTorUtil.createItem(context, rangeField, ref);
        if (item == null) {
            rangeField.editor.requestFocus();
            return;
        }
        // A new item is inserted as in addReference but with no selection change or messages; a
        // duplicate instead has its freshly created id released with removeReference.
        if (!isDuplicate(item.getRefText())) {
            context.getDocument().markModified();
            int idx = IxvaTorUtil.findInsertIndex(items, item);
            listModel.add(idx, item.getRefText());
            items.add(idx, item);
            itemCount++;
            persistItemAdd(context, context.getDocument().getActiveIndex(), item, idx);
        }else {
            context.removeReference(context.getDocument().getActiveIndex(), item.getId());
        }
    }

    /**
     * 判断该引用项是否已存在
     * @param ref 引用字符串
     * @return 判断结果
     */
    private boolean isDuplicate(String ref) {
        // A linear scan with exact, case-sensitive string equality over the display texts.
        int elements = listModel.size();
        String item = null;
        for(int i=0; i<elements; i++) {
            item = (String) listModel.get(i);
            if (item.equals(ref))
                return true;
        }
        return false;
    }
    /**
     * 把选择的引用项删除
     */
    private void deleteSelected() {
        // Clicking the button can clear the list selection, so once per cycle lastSelectedIndex is
        // selected again before reading the selection.
        refList.requestFocus();
        if (lastSelectedIndex != -1 && !selectionSynced) {
            refList.setSelectedIndex(lastSelectedIndex);
            selectionSynced = true;
        }
        final int index = refList.getSelectedIndex();
        // Each removal goes to the list, items and stored ids at the same index, and only then is
        // itemCount lowered.
        if (index != -1) {
            context.getDocument().markModified();
            listModel.remove(index);
            items.remove(index);
            persistItemRemove(context, context.getDocument().getActiveIndex(), index);
            itemCount--;
            if (itemCount > 0) {
                // The next selection stays at the same position or moves back one; for example,
                // deleting index 2 of 3 leaves itemCount 2, and since 2 < 2 is false, index 1 is
                // selected.
                if (index < itemCount) {
                    refList.setSelectedIndex(index);
                }else {
                    refList.setSelectedIndex(index - 1);
                }
            }else {
                // Once the list is empty, or nothing was selected, the reference field is cleared.
                rangeField.setText("");
            }
        }else {
            rangeField.setText("");
        }
    }
    /**
     * 记录相关信息
     */
    private void saveState() {
        // Writes the options read back by loadState; itemCount is stored as key 1.
        if (context != null) {
            context.setAttr(sheetIndex, 221, 1, itemCount);
            context.setAttr(sheetIndex, 221, 2, 
            		functionCombo.getSelectedIndex());
            context.setAttr(sheetIndex, 221, 3, 
            		firstRowBox.isSelected());
            context.setAttr(sheetIndex, 221, 4, 
            		firstColumnBox.isSelected());
            context.setAttr(sheetIndex, 221, 5, 
            		linkBox.isSelected());
        }
    }
    /**
     * 生成结果到超级表
     * @return 根据功能，标签位置和连接选择实现功能
     */
    private CompoundEdit buildResult() {
        Object obj = null;
        CompoundEdit ce = null;
        int functionIndex = functionCombo.getSelectedIndex();
        boolean hasFirstRow = firstRowBox.isSelected();
        boolean hasFirstColumn = firstColumnBox.isSelected();
        boolean junEd = linkBox.isSelected();
        // The checks run from the most flags to the fewest, so each of the eight combinations of
        // first row, first column and link picks exactly one IxvaTorUtil method, and no flags
        // falls through to position mode.
        if (hasFirstRow && hasFirstColumn && junEd) {
            ce = IxvaTorUtil.consolidateByRowColumnLinked(context, items, functionIndex);
        }else if (hasFirstRow && hasFirstColumn) {
            ce = IxvaTorUtil.consolidateByRowColumn(context, items, functionIndex);
        }else if (hasFirstRow && junEd) {
            ce = IxvaTorUtil.consolidateByRowLinked(context, items, functionIndex);
        }else if (hasFirstRow) {
            ce = IxvaTorUtil.consolidateByRow(context, items, functionIndex);
        }else if (hasFirstColumn && junEd) {
            ce = IxvaTorUtil.consolidateByColumnLinked(context, items, functionIndex);
        }else if (hasFirstColumn) {
            ce = IxvaTorUtil.consolidateByColumn(context, items, functionIndex);
        }else if (junEd) {
            ce = IxvaTorUtil.consolidateByPositionLinked(context, items, functionIndex);
        }else {
            ce = IxvaTorUtil.consolidateByPosition(context, items, functionIndex);
        }
        return ce;
    }

    /**
     * 返回另一种格式表示的引用项
     * @return 带文件路径的引用字符串数组
     */
    private String[] buildRefStrings() {
        // Builds each string as the source file's directory, the file name in square brackets,
        // then the reference; entries whose item has no sheet view are skipped and left null.
        int len = listModel.size();
        String[] refs = new String[len];
        ReferenceItem item = null;
        String refString = "";
        String fileString = "";
        String sheetString= "";
        for(int i=0; i<len; i++) {
            item = (ReferenceItem) items.get(i);
            refString = (String) listModel.get(i);
            SpreadsheetView context = item.getSheetView();
            if (context == null) {
                continue;
            }
            fileString = context.getFileDirectory();
            fileString = fileString.concat("[").concat(context.getDocument().getFileName()).concat("]");
            if (item.hasSheetPart()) {
                if (!item.isLocalSheet()) {
                	// For a reference on another sheet, unprefixed text is appended whole;
                	// otherwise the qualifier and the character after it are cut off, so only the
                	// rest follows the bracketed file name.
                	if (item.isUnprefixed()) {
                		sheetString = fileString.concat(refString);
                    } else {
                    	sheetString = fileString.concat(refString.substring(item.getQualifier().length() + 1));
                    }
                }else {
                	// Local or sheetless references get the item's sheet name and "!" placed
                	// before the display text.
                	sheetString = fileString.concat(item.getSheetName()).concat("!").concat(refString);
                }
            }else {
            	sheetString = fileString.concat(item.getSheetName()).concat("!").concat(refString);
            }
            refs[i] = sheetString;
            sheetString = "";
        }
        return refs;
    }

    protected void extraAction() {
        // Drops the view and empties the item list so they are not held after the dialog is done.
        context = null;
        if (items != null) {
            items.removeAllElements();
            items = null;
        }
    }

    public void close() {
        // Options are saved after closing, from the widgets that are still present.
        super.close();
        saveState();
    }
    /**
     * 按钮响应
     */
    public void actionPerformed(ActionEvent e) {
        // OK, Browse, Add and Delete each go to their own handler; other sources, such as the
        // function combo, do nothing here.
        Object src = e.getSource();
        if (src == ok)
            onConfirm();
        else if (src == browseButton)
            browseFile();
        else if (src == addButton)
            addReference();
        else if (src == deleteButton)
            deleteSelected();
    }
}
