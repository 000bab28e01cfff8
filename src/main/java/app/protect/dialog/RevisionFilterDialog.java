/*
 * Collects a filter for accepting or rejecting tracked revisions: an action scope, an author and
 * optional cell ranges, each with its own check box. Construction builds the widgets, restores the
 * filter values saved in the view's attributes, refreshes the change tracker and shows the dialog.
 * On OK, confirm parses the position text and asks the TrackChanges entry whether the active sheet
 * has a matching change. It then walks the revision records in the door data and opens an
 * AcceptRejectRevisionDialog for the first match. Afterwards it drops its state and closes; if the
 * tracker finds no change, it reports w10294 and closes.
 */
package app.protect.dialog;

import game.commonkit.RangeFormat;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ERange;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.RevisionInfo;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.revision.AcceptRejectRevisionDialog;
import app.office.options.ReviewLabels;
import app.sheet.edit2.TrackChanges;
import app.sheet.paste.ClipItemFactory;
import app.sheet.view.SheetView;

import ui.LayoutMetrics;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

public class RevisionFilterDialog extends EDialog implements ActionListener
        , FocusListener, KeyListener
{
    /**
     * Source of the RevisionInfo records that confirm walks, taken from door data index 0.
     */
    private DoorData dataSet;
    private AppContext2 document;
    private int dialogWidth;

    private static int initState;
    private ETitle titleBar;
    private ECheckBox timeBox;
    private ECheckBox authorBox;
    private ECheckBox positionBox;

    private EComboBox actionCombo;
    private EComboBox authorCombo;
    private ERange positionField;

    private SpreadsheetView sheetContext;
    /**
     * Set by parsePosition when non-blank position text fails to parse; confirm then returns and
     * the dialog stays open.
     */
    private boolean rangeInvalid;
    /**
     * Ranges passed to the tracker and to the accept/reject dialog; null means no position filter.
     */
    private CellRange[] positionRanges;

    public RevisionFilterDialog(Frame parent, boolean modal,
            SpreadsheetView sheetContext)
    {
        super(parent, modal);
        this.sheetContext = sheetContext;
        dataSet = this.sheetContext.getDoorData(0);
        document = sheetContext.getAppContext();
        setTitle("选择需接受或拒绝的修订信息");
        dialogFlag = 8;
        buildDialog();
    }

    private void buildDialog()
    {
        buildWidgets();
        
        // Height covers one label, three rows, the buttons, a section gap and three vertical gaps.
        // Both buttons sit on the bottom edge, right-aligned to dialogWidth, with OK left of
        // Cancel and H_GAP between them.
        int h = LayoutMetrics.LABEL_HEIGHT + 3 * LayoutMetrics.ROW_HEIGHT + LayoutMetrics.BUTTON_HEIGHT
                + LayoutMetrics.SECTION_GAP + (LayoutMetrics.V_GAP << 1) + LayoutMetrics.V_GAP;
        ok = new EButton("确定", panel, dialogWidth - (LayoutMetrics.BUTTON_WIDTH << 1) - LayoutMetrics.H_GAP,
                h - LayoutMetrics.BUTTON_HEIGHT, this);
        cancel = new EButton("取消", panel, dialogWidth - LayoutMetrics.BUTTON_WIDTH,
                h - LayoutMetrics.BUTTON_HEIGHT, this);
        initState = init(initState, dialogWidth, h);
        bindListeners();
        // Shown from inside the build step, so the constructor returns only after show returns,
        // with listeners already bound.
        show();
    }

    private void bindListeners()
    {
        ok.addActionListener(this);
        authorCombo.addActionListener(this);
    }

    private void buildWidgets()
    {
        FontMetrics fm = getFontMetrics(UIConstants.FONT);
        // Width fits the check box, the widest of the three labels, three indents and one field;
        // x0 then right-aligns every field.
        dialogWidth = LayoutMetrics.CHECK_WIDTH + Math.max(Math.max(fm.stringWidth("时间(N):"), fm.stringWidth("作者(O):"))
                 , fm.stringWidth("位置(R):")) + (LayoutMetrics.INDENT * 3) + LayoutMetrics.FIELD_WIDTH;
        int x0 = dialogWidth - LayoutMetrics.FIELD_WIDTH;

        titleBar = new ETitle("哪个修订信息", dialogWidth);
        titleBar.added(panel, 0, 0);
        
        timeBox = new ECheckBox("时间(N):", true, 'N', this);
        timeBox.added(panel, LayoutMetrics.INDENT, LayoutMetrics.ROW_HEIGHT);
        authorBox = new ECheckBox("作者(O):", false, 'O', this);
        authorBox.added(panel, LayoutMetrics.INDENT, timeBox.getY() + LayoutMetrics.ROW_HEIGHT + LayoutMetrics.V_GAP);
        positionBox = new ECheckBox("位置(R):", false, 'R', this);
        positionBox.added(panel, LayoutMetrics.INDENT, authorBox.getY() + LayoutMetrics.ROW_HEIGHT + LayoutMetrics.V_GAP);

        actionCombo = new EComboBox(ReviewLabels.revisionScopeNames, LayoutMetrics.FIELD_WIDTH);
        actionCombo.setSelectedIndex(1);
        actionCombo.added(panel, x0, timeBox.getY(), null, 0, this);

        authorCombo = new EComboBox(ReviewLabels.reviewerNames, LayoutMetrics.FIELD_WIDTH);
        // Extra author names are read from attribute row 2, starting at index 1, until the first
        // null and are appended after the fixed reviewer names.
        int i = 1;
        Object revisionUserName = sheetContext.getAttr(600010, 2, i);
        while (revisionUserName != null) 
        {
            authorCombo.addItem(revisionUserName);
            i++;
            revisionUserName = sheetContext.getAttr(600010, 2, i);
        }
        authorCombo.added(panel, x0, authorBox.getY(), null, 0, this);

        positionField = new ERange("", LayoutMetrics.FIELD_WIDTH, 65);
        positionField.added(panel, x0, positionBox.getY(), null, 0, this);
        positionField.editor.setPrefix("位置(R):");
        positionField.editor.addKeyListener(this);
        positionField.editor.addFocusListener(this);

        timeBox.addActionListener(this);
        authorBox.addActionListener(this);
        positionBox.addActionListener(this);
        // 装配系统的默认值
        Object value;
        // Restoring runs only when saved entry 1 exists; entries 8 and 9 are read as Integer
        // indexes for the two combos.
        if (sheetContext.getAttr(600010, 1, 1) != null)
        {
            // 已经改订过,装配最后一组变订参数值.
            // 是否包含作者(O)
            value = sheetContext.getAttr(600010, 1, 3);
            if (value == Boolean.TRUE)
            {
                authorBox.setSelected(true);
            }
            // 操作
            value = sheetContext.getAttr(600010, 1, 8);
            actionCombo.setSelectedIndex(((Integer)value).intValue());
            // 作者(O)
            value = sheetContext.getAttr(600010, 1, 9);
            authorCombo.setSelectedIndex(((Integer)value).intValue());
            // 是否包含位置(R)
            value = sheetContext.getAttr(600010, 1, 4);
            if (value == Boolean.TRUE)
            {
                positionBox.setSelected(true);
            }
            // 位置(R)数值
            if (sheetContext.getAttr(600010, 1, 10) != null )
            {
                positionBox.setSelected(true);
                /** 位置数组的长度 */
                value = sheetContext.getAttr(600010, 1, 11);
                int arrayCount = ((Integer)value).intValue();
                CellRange[] positionArray = new CellRange[arrayCount];
                positionArray = (CellRange[])sheetContext.getAttr(600010, 1, 10);
                int range_top = positionArray[positionArray.length - 1].getTop();
                int range_left = positionArray[positionArray.length - 1].getLeft();
                int range_height =  positionArray[positionArray.length - 1].getHeight();
                int range_width =  positionArray[positionArray.length - 1].getWidth();
                String areaAddress = SheetUtils.getRangeText(range_left, range_top, range_width, range_height);
                positionField.setText(areaAddress);
            } 
            else 
            {
                positionBox.setSelected(false);
            }
            
        }

        // Before showing, the tracker is refreshed, the view's selection is reset and clipboard
        // items are prepared for the workbook.
        TrackChanges tracker = (TrackChanges)sheetContext
                .findEntry(19);
        if (tracker != null) 
        {
            tracker.refreshSheet();
        }

        sheetContext.resetSelection(0);
        document.getMainControl().getActiveView().setAttribute(600010, 1, 5, false);
        
        ClipItemFactory.prepare(sheetContext.getAppContext());
    }

    /**
     * Ticks the position box once the field holds non-blank text; blank text leaves the box as it
     * is.
     */
    private void selectPositionIfTyped()
    {
        if (positionField.getText().trim().length() < 1) return;
        positionBox.setSelected(true);
    }

    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        // OK refuses a ticked position box with blank text. Ticking a box moves focus to its
        // control; ticking position also fills the field from the active sheet's selection, and
        // unticking it clears the field. Picking an author ticks the author box.
        if (src == ok)
        {
            if (positionBox.isSelected()
                    && positionField.getText().trim().length() < 1)
            {
                MessageBox.showMessage(this, "w10071");
                positionField.grabFocus();
                return;
            }
            confirm();
        }
        else if (src == timeBox)
        {
            if (timeBox.isSelected())
                actionCombo.requestFocus();
        }
        else if (src == authorBox)
        {
            if (authorBox.isSelected()) authorCombo.requestFocus();
        }
        else if (src == positionBox)
        {
            if (positionBox.isSelected())
            {
                positionField.editor.requestFocus();
                String text;
                SheetModel2 sm = sheetContext.getActiveSheet();
                // The selection list is cloned, so the range text is built from a copy rather than
                // the sheet's own Vector.
                Vector ranges = (Vector)sm.getSelectionList().clone();
                text = RangeFormat.buildRangeText(ranges,
                        sheetContext.getAppContext().getWorkbook().getTable(), true);
                positionField.setText(text);
               
            }
            else
            {
                positionField.setText("");
            }
        }
        else if (src == authorCombo)
        {
            authorBox.setSelected(true);
        }
    }

    public void keyPressed(KeyEvent e)
    {
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
        // Typing in the position field, or focusing it, ticks the position box when the field
        // holds text and the box is not already ticked.
        if (positionBox.isSelected()) return;
        selectPositionIfTyped();
    }

    public void focusGained(FocusEvent e)
    {
        if (positionBox.isSelected()) return;

        selectPositionIfTyped();
    }

    public void focusLost(FocusEvent e)
    {}

    private void confirm()
    {
        // parsePosition runs first, so an invalid range keeps the dialog open with focus in the
        // field. With the position box ticked, the ranges are parsed again from the trimmed text
        // by parseRanges; unticked, positionRanges keeps whatever parsePosition set.
        parsePosition();
        if (rangeInvalid) return;

        setVisible(false);
        
        int userIndex = authorCombo.getSelectedIndex();
        int actionIndex = actionCombo.getSelectedIndex();
        int currentSheet = sheetContext.getActiveSheet().getIndex();

        if (positionBox.isSelected())
        {
            String text;
            text = positionField.getText().trim();
            positionRanges = RangeFormat.parseRanges(sheetContext, text,
                    sheetContext.getAppContext().getWorkbook().getTable());
        }

        TrackChanges tracker = (TrackChanges)sheetContext
                .findEntry(19);
        // hasChangeAt is a sheet-wide pre-check. The loop then reads records 1, 2, … from key 20
        // until it reaches null, acts only on the first record for which hasChangeOnSheet is true,
        // and breaks.
        if (tracker != null
                && tracker.hasChangeAt(currentSheet, actionIndex, userIndex,
                        positionRanges))
        {
            int i = 1;
            RevisionInfo sheetInfo = (RevisionInfo)dataSet.getValue(
                    20, i++);
            while (sheetInfo != null)
            {
                if (tracker.hasChangeOnSheet(sheetInfo, currentSheet,
                        actionIndex, userIndex, positionRanges))
                {
                    tracker.refreshSheet();
                    tracker.clearAllHighlights();
                    AcceptRejectRevisionDialog dialog = new AcceptRejectRevisionDialog(document, 
                            document.getFrame(), sheetInfo, true, 0);
                    dialog.updateContext(currentSheet, actionIndex, userIndex,
                            positionRanges);

                    dialog.collectChain(sheetInfo);
                    dialog.show();
                    // After the accept/reject dialog returns, highlights are cleared on every
                    // selected sheet.
                    int sheetArray[] = sheetContext.getSelectedIndices();
                    for (int m = 0, len = sheetArray.length; m < len; m++) 
                    {
                        ((SheetView)document.getView()).clearHighlightOfSheet(sheetArray[m]);
                    }
                    
                    // When the last change index reaches 1024 or more, the user is asked q20376,
                    // and an answer of 0 runs navigateToRevision.
                    if (TrackChanges.getLastChangeIndex(sheetContext) >= 1024) 
                    {
                        if (MessageBox.showMessage(this, "q20376") == 0) 
                        {
                            //定位到可以处理结点的Sheet
                            this.navigateToRevision();
                        }
                    }
                    tracker.refreshHighlights();
                    SheetFormulaUtil.getCurrentUndoManager(sheetContext.getAppContext()).reset();
                    break;
                }
                sheetInfo = (RevisionInfo)dataSet.getValue(
                        20, i++);
            }
            sheetInfo = null;

            // Runs whenever the pre-check passed, even if no record matched: marks the active
            // sheet dirty, drops the view and ranges, and closes.
            i = sheetContext.getActiveSheet().getIndex();
            sheetContext.getActiveSheet().markDirty(33554432L);
            sheetContext = null;
            if (positionRanges != null)
            {
                for (int j = positionRanges.length; j > 0;
                        positionRanges[--j] = null)
                {}
                positionRanges = null;
            }
            close();
            return;
            

        }
        // 没找到要处理的节点.
        MessageBox.showMessage(this, "w10294");
        close();

    }

    /** 当前为日志表时，跳转到第一个可用的工作表 */
    private void navigateToRevision()
    {
        // Clears the tracker's marks and position and refreshes all sheets. Only when the active
        // sheet is named "日志" does it activate the first non-null sheet from index 1 up to the
        // sheet count minus one, skipping index 0.
        TrackChanges tracker = (TrackChanges)sheetContext
                .findEntry(19);
        tracker.clearMarks();
        tracker.resetPosition();
        sheetContext.refreshAll();
        int shetCount = sheetContext.getSheets().size();
        if (sheetContext.getActiveSheet().getName().equals("日志")) 
        {
            for (int i = 1; i < shetCount; i++) 
            {
                if (sheetContext.getSheetByIndex(i) != null) 
                {
                    int currentSheet = sheetContext.getSheetByIndex(i).getIndex();
                    ((SheetView)document.getView()).activateSheet(currentSheet);
                    break;
                }
            }
        }
    }

    private void parsePosition()
    {
        // Blank text clears the ranges without marking them invalid; otherwise RangeFormat parses
        // the field, and a null result sets rangeInvalid and moves focus back to the field.
        rangeInvalid = false;
        if (positionField.getText().trim().length() < 1)
        {
            positionRanges = null;
            return;
        }

        positionRanges = RangeFormat.parseRangeText(sheetContext, positionField);
        if (positionRanges == null)
        {
            rangeInvalid = true;
            positionField.requestFocus();
        }
    }

    protected void extraAction()
    {
        // Unregisters the listeners added in bindListeners and buildWidgets, then drops the widget
        // and data references.
        ok.removeActionListener(this);
        timeBox.removeActionListener(this);
        authorBox.removeActionListener(this);
        positionBox.removeActionListener(this);
        positionField.editor.removeKeyListener(this);
        positionField.editor.removeFocusListener(this);
        authorCombo.removeActionListener(this);

        positionBox = null;
        authorBox = null;
        timeBox = null;
        authorCombo = null;
        actionCombo = null;
        positionField = null;
        positionField = null;
        dataSet = null;
        document = null;
    }
}
