/*
 * Shows a modal dialog that lists sheet names from other open workbooks and, on OK, copies the
 * chosen workbook's cell styles into the current document's StyleManager. It opens either from a
 * frame and a SpreadsheetView, building the names itself, or from a CellStyle panel that passes in
 * the names and a DocumentController. On OK it rebuilds the candidate sheets, picks one by list
 * index and compares each style name both sides share on font, paragraph, flags, border, number
 * format, fill colour and style value. Mismatches are put to the user in a message box; names only
 * the source has are cloned and registered, then a command runs and the style UI is refreshed.
 */
package emo.ss.dialog.format;

import app.doc.api.control.DocumentController;
import app.format2.CellStyle2;
import app.tablestyle.ObjectAttribute;
import app.tablestyle.StyleManager;
import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.doors.ConfigStore;
import emo.doors.Document2;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.ActionInfo;
import emo.system.MessageBox;

import ui.LayoutMetrics;
import app.panel.geometry.MainWindowGeometry;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// 合并样式
// 将所选工作簿的单元格样式复制到当前工作簿；同名样式不同时询问是否覆盖
public class MergeStyleDialog extends EDialog implements ActionListener, ListSelectionListener
        {
    private static final long serialVersionUID = 1L;

    /**
     * Dialog position handed to init; initComponents sets both, so it has to run before init.
     */
    private int posX, posY;

    private CellStyle parentPanel; // 父容器
    EPanel sourcePanel;
    ETextArea hintArea;

    /**
     * Static, so the value init returns is shared by every instance and fed into the next
     * instance's init.
     */
    private static int lastResult;

    public EList sourceList;
    
    // 工作簿集合
    private String[] sheetNames;
    
    // 当前工作簿
    private SpreadsheetView currentSheet;
    
    // 由CellStyle打开时传入，否则为空
    private DocumentController mainControl;

    /**
     * 列出除当前工作簿外的其余工作簿
     */
    public MergeStyleDialog(Frame frame, SpreadsheetView currentSheet){
        super(frame, true);
        this.currentSheet = currentSheet;
        
        // 筛选出除当前工作簿外未隐藏的工作簿名到sheetNames
        Vector docs = currentSheet.getAppContext().getDocumentManager().getVisibleBinders();
        // Sized one below the visible binder count, leaving room for every workbook except the
        // current one; index fills the slots from 0 in binder order.
        sheetNames = new String[docs.size() - 1];
        int index = 0;
        for (int i = 0; i < docs.size(); ++i) {

            ActionInfo ai = currentSheet.getAppContext().getActions().getActionInfo((Document2)docs.get(i), 0);
            // Skips binders with no action info or a hidden one, and, below, those whose active
            // sheet is null or is the current sheet.
            if (ai == null || ai.hidden) {
                continue;

            }
            SpreadsheetView sheet = ((Document2)docs.get(i)).getActiveSheet();
            if (sheet != null && sheet != this.currentSheet) {
                
                String sheetName = sheet.getName(); 
                
                sheetNames[index++] = sheetName;
            }
        }
        
        setTitle("合并样式");
        initComponents();
        initButtons();
        // Order matters: initComponents builds sourceList and sets posX and posY, initButtons
        // clears the list selection, and init then reads the position.
        lastResult = init(lastResult, posX, posY);
    }

    /**
     * 由CellStyle打开
     */
    public MergeStyleDialog(CellStyle parent, String[] names, DocumentController mainControl) {
		// Names are taken as given, and currentSheet stays null, so actionPerformed reaches the
		// document manager through mainControl.
		super(parent, true);
		this.sheetNames = names;
		this.parentPanel = parent;
		this.mainControl = mainControl;
		
		setTitle("合并样式");
        initComponents();
        initButtons();
        lastResult = init(lastResult, posX, posY);
	}

    private void initComponents() {
        setLayout(null);
        // 样式来源列表
        sourceList = new EList(sheetNames, MainWindowGeometry.D, MainWindowGeometry.E, true);
        sourceList.added(panel, 0, 0, new ELabel("合并样式来源(M): ", 'M'), -1, this);
        sourceList.addListSelectionListener(this);

        // 提示窗口
        int y = MainWindowGeometry.E + LayoutMetrics.c + LayoutMetrics.B;
        // Hint panel two rows high, placed below the list with a gap.
        sourcePanel = new EPanel("", MainWindowGeometry.D, LayoutMetrics.c * 2, null);
        sourcePanel.added(panel, 0, y);
        hintArea = new ETextArea("选择一个打开的工作簿，将其单元格样式复制到该工作簿。", sourcePanel, 0, 0, MainWindowGeometry.D, LayoutMetrics.c * 2);

        posX = MainWindowGeometry.B;
        posY = MainWindowGeometry.C;

    }

    /** 设置按钮 */
    void initButtons() {
        ok = new EButton("确定");
        ok.added(panel, MainWindowGeometry.D - 2 * LayoutMetrics.a - LayoutMetrics.C, MainWindowGeometry.E + LayoutMetrics.z + LayoutMetrics.c
                * 3, this);
        ok.setEnabled(false); // 默认下显示灰色，选中某一项才能生效
        ok.addActionListener(this);
        // Clearing the selection keeps OK disabled, because only valueChanged turns it on.
        sourceList.clearSelection();

        cancel = new EButton("取消");
        cancel.addActionListener(this);
        cancel.added(panel, MainWindowGeometry.D - LayoutMetrics.a, MainWindowGeometry.E + LayoutMetrics.z + LayoutMetrics.c * 3, this);
    }

    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        boolean add = false;
        // Only OK with a selected entry does anything here; Cancel and other sources fall through.
        if (o == ok && sourceList.getSelectedValue() != null) {
            ConfigStore store = currentSheet != null ? currentSheet.getAppContext().getDocumentManager() : this.mainControl.getIMainControl().getDocumentManager();
            SpreadsheetView selfSheet = store.getDocument().getSheet();
            Vector data = store.getVisibleBinders();
            // Candidate source sheets are rebuilt from the visible binders, skipping null active
            // sheets and the document's own sheet; hidden action info is not checked here. The
            // list index p is used directly as a position in this vector, so it must follow the
            // same order as the names in the list.
            Vector selectableSheets = new Vector();
            for (int i = 0; i < data.size(); i++) {
                SpreadsheetView view = ((Document2)data.get(i)).getActiveSheet();
                if (view == null || view == selfSheet) {
                    continue;
                }
                selectableSheets.add(view);
            }
            int p = sourceList.getSelectedIndex();
            if (p == -1 || p >= selectableSheets.size()) {
                return;
            }
            StyleManager selfManager = (StyleManager)selfSheet.findEntry(1);
            // currentSheet is reassigned to the chosen source, so from here on it refers to the
            // source workbook, including for the command run after adding.
            currentSheet = (SpreadsheetView)selectableSheets.elementAt(p);
            StyleManager currentManager = (StyleManager)currentSheet.findEntry(1);
            String[] listData =  currentManager.getAllStyleNames();
            boolean conflict = false;
            Vector changeList = new Vector();
            if (listData != null) {
                AttrTable thatTable = currentSheet.getDocument().getAttrTable();
                AttrTable selfTable = selfSheet.getAttrs ();
                // Walks the source names from last to first; each name the target already has is
                // compared and then nulled out, so the later loops add only the names the target
                // lacks.
                for (int i = listData.length; i-- > 0;) {
                    ObjectAttribute one = null;
                    ObjectAttribute other = null;
                    String name = listData[i];
                    one = selfManager.findStyleByName(name);
                    if (one != null) { // 有名称相同的则进行规则比较
                        other = currentManager.findStyleByName(name);
                        CellStyle2 style1 = selfSheet.getSheetFlags().getCellStyle(one.getColor());
                        CellStyle2 style2 = currentSheet.getSheetFlags().getCellStyle(other.getColor());
                        // A missing cell style on either side is replaced by a new CellStyle2 on
                        // the source document, so it is compared as a default style.
                        if (style1 == null) {
                            style1 = new CellStyle2(currentSheet.getDocument());
                        }
                        if (style2 == null) {
                            style2 = new CellStyle2(currentSheet.getDocument());
                        }
                        boolean font = StyleDialog.sameFontFormat(style1, style2);
                        boolean paragraph = StyleDialog.sameParaFormat(style1, style2);
                        boolean attribute = StyleDialog.sameFlagFormat(style1, style2);
                        boolean border = StyleDialog.sameBorderFormat(style1, style2);
                        boolean format = StyleDialog.sameNumberFormat(style1, style2);

                        AttrTable attrs = selfSheet.getAttrs();
                        Color fontColor1 = null;
                        int k = 268435479;
                        // A fill colour is taken only when the fill is visible and its type is -1,
                        // and two colours are compared only when both sides have one. Example: red
                        // against red gives true, red against a side without such a fill gives
                        // true, and red against blue gives false.
                        if (CellAttributes3.isFillVisible(attrs, k, style1.index) && (CellAttributes3.getFillType(attrs, k, style1.index) == -1)) {
                            fontColor1 = CellAttributes3.getFillColor(attrs, k, style1.index);
                        }
                        Color fontColor2 = null;
                        attrs = currentSheet.getAttrs();
                        if (CellAttributes3.isFillVisible(attrs, k, style2.index) && (CellAttributes3.getFillType(attrs, k, style2.index) == -1)) {
                            fontColor2 = CellAttributes3.getFillColor(attrs, k, style2.index);
                        }
                        boolean _______fontColor = true;
                        if (fontColor1 != null && fontColor2 != null) {
                            _______fontColor = fontColor1.equals(fontColor2);
                        }

                        // 比较段落、字体颜色、格式、边框、字体、属性及样式值
                        boolean equal = (paragraph && _______fontColor && format && border && font && attribute && one.getStyle() == other.getStyle());
                        if (!equal) {
                            conflict = true;
                            changeList.add(name);
                        }
                        listData[i] = null;
                    }
                }
                // The dialog closes before the message box. Reply 2 abandons the merge, 0
                // overwrites each conflicting style, and any other reply keeps the target versions
                // but still adds the new names.
                if (conflict) {
                    close();
                    int n = MessageBox.showMessage(this, "c60985");
                    if (n == 2) {
                        return;
                    }
                    if (n == 0) {
                        SheetFlags flags = selfSheet.getSheetFlags();
                        for (int i = 0; i < changeList.size(); i++) {
                            String name = (String)changeList.get(i);
                            ObjectAttribute other = currentManager.findStyleByName(name);
                            // copyAttr copies the source style's attribute entry into the target
                            // table and returns its index there, which becomes the target style's
                            // color value.
                            int color = AttrTable.copyAttr(thatTable, selfTable, 268435484, other.getColor(), 0);
                            ObjectAttribute one = selfManager.findStyleByName(name);
                            one.setColor(color);
                            one.setStyle(other.getStyle());
                            // Styles with a map index of 0 or more get the sheet flags reapplied
                            // and a flag queued before the relayout.
                            if (one.getMapIndex() >= 0) {
                                flags.apply();
                                selfSheet.queueFlag(33554432L);
                            }
                            selfSheet.refreshLayout();
                            // A group-0 style also becomes the sheet's current cell style, and the
                            // loop ends at that point.
                            if (one.getGroup() == 0) {
                                selfSheet.setCellStyle(flags.getCellStyle(color));
                            	break;
                            }
                        }
                    }

                    // 添加没有相同名称的
                    for (int i = 0; i < listData.length; i++) {
                        String styleName = listData[i];
                        if (styleName != null) {
                            ObjectAttribute other = currentManager.findStyleByName(styleName);
                            int color = AttrTable.copyAttr(thatTable, selfTable, 268435484, other.getColor(), 0);
                            // Each new name is cloned from the source style and given the copied
                            // attribute index before registration; the CellStyle combo box, when
                            // present, gets the name too.
                            ObjectAttribute one = (ObjectAttribute)other.clone();
                            one.setColor(color);
                            selfManager.registerStyle(one);
                            add = true;
                            if (parentPanel != null) {
                                parentPanel.comboBox.addItem(styleName);
                            }
                        }
                    }
                } 
                else 
                {
                	// Same adding pass as after a conflict, but without a prompt.
                	close();
                	
                	for (int i = 0; i < listData.length; i++) {
                        String styleName = listData[i];
                        if (styleName != null) {
                            ObjectAttribute other = currentManager.findStyleByName(styleName);
                            int color = AttrTable.copyAttr(thatTable, selfTable, 268435484, other.getColor(), 0);
                            ObjectAttribute one = (ObjectAttribute)other.clone();
                            one.setColor(color);
                            selfManager.registerStyle(one);
                            add = true;
                            if (parentPanel != null) {
                                parentPanel.comboBox.addItem(styleName);
                            }
                        }
                    }
                }
            } 

            // If any style was added, command 149 runs through the source sheet's context and the
            // style UI is refreshed; a conflict with nothing added only refreshes the style UI.
            if (add) {
                currentSheet.getAppContext().getCommands().execute(149, -3, -1, null);
                selfManager.refreshStyleUi();
            } else if (conflict) {
                selfManager.refreshStyleUi();
            }
            // Set only by the constructor that takes a CellStyle.
            if (mainControl != null) {
				mainControl.execute(null, 6, 1);
			}
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        Object value = sourceList.getSelectedValue();
        // OK is enabled only while a non-empty entry is selected.
        if (value == null || value.toString().length() == 0) {
            ok.setEnabled(false);
        } else {
            ok.setEnabled(true);
        }
    }
}
