/*
 * Collects row heights, column widths and their standard values from the user through a
 * ValueInputDialog and applies them to the spreadsheet view, and also hides or shows the selected
 * ranges. Each show method fills the shared attribute store with title, prompt, default text and
 * an event id under key 256, then opens the dialog with this object as its mapper. The dialog
 * hands the entry back through mapCell, which checks it against a maximum and dispatches on that
 * id. Values are shown in the context's length unit with two decimals and converted back to
 * internal size on input. update forwards a Boolean to setHidden.
 */
package app.sheet.border;

import app.about.CellMapper;
import app.about.TypedValueStore;
import app.numfmt.NumberParser2;
import sheet.formula.text.FormulaUtil;
import game.commonkit.DlgUtility;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.Updatable;
import emo.ss.dialog.format.ValueInputDialog;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.text.DecimalFormat;

/**
 * 行高列宽设置处理类
 */
public class RowColumnSizeHandler implements CellMapper, Updatable {

    /** 弹出窗口属性配置类 */
    private TypedValueStore attributes;

    /**
     * Used for every unit conversion and unit name, so the shown and parsed values follow the
     * current length unit.
     */
    private AppContext2 context;

    /** 用于对显示的数值进行格式化的DecimalFormat对象 */
    private DecimalFormat format = new DecimalFormat("0.00");

    /** 保存电子表格视图对象 */
    private SpreadsheetView view;

    /** 保存上次弹出输入框时的缺省值 */
    private int originVal;

    /** 上次弹出输入框时的缺省值字符串 */
    private String origin;

    /** 构造函数 */
    public RowColumnSizeHandler(AppContext2 context, boolean isStandard) {
        // The attribute store is created only when isStandard is true; the show methods all write
        // into it.
        if (isStandard) {
            // 如果是输入窗口，则使用属性配置类
            attributes = new TypedValueStore(2, 0, 4);
            // 设置数值的单位
            attributes.setObject(770, DlgUtility.getUnitName(DlgUtility.getLengthUnit(context)));
        }
        // The view is taken once from the window active at construction, and every later read and
        // write goes to that view.
        this.context = context;
        // 得到当前的电子表格视图
        view = context.getWindowManager().activeWindow.getSheetView();
    }

    /** 显示输入行高的用户界面 */
    public void showRowHeightDialog(java.awt.Frame frame) {
        // 助记符、标题和提示文字
        attributes.setInt(257, 82);
        attributes.setObject(768, "行高");
        attributes.setObject(769, "行高(R):");
        // A negative size converted to display units leaves the default text empty instead of
        // showing a negative number.
        if (DlgUtility.toDisplayUnit(context, DlgUtility.toPoints(view.getActiveSheet()
                .getRowHeight())) < 0) {
            attributes.setObject(771, null);
        }
        else {
            // Only this method records originVal and origin, and they keep these values through
            // later dialogs until it runs again.
            originVal = view.getActiveSheet().getRowHeight();
            origin = format.format(
                DlgUtility.toDisplayUnit(context, DlgUtility.toPoints(originVal)));
            attributes.setObject(771, origin);
        }
        // 事件标识，mapCell据此区分处理
        attributes.setInt(256, 3);
        // 显示行高设置界面
        ValueInputDialog dlg = new ValueInputDialog(frame,
                                                    attributes,
                                                    this, view);
        dlg.setVisible(true);
    }

    /** 显示标准行高的输入窗口 */
    public void showStandardRowHeightDialog(java.awt.Frame frame) {
        attributes.setInt(257,
                          83);
        attributes.setObject(768, "标准行高");
        attributes.setObject(769, "标准行高(S):");
        attributes.setObject(771, format
                             .format(DlgUtility.toDisplayUnit(context, DlgUtility.toPoints(
            view.getActiveSheet().getStandardRowHeight()))));
        // Id 5 makes mapCell apply the same maximum as the row height id 3, then call
        // setStandardRowHeight.
        attributes.setInt(256, 5);
        // 显示行高设置界面
        ValueInputDialog dlg = new ValueInputDialog(frame,
                                                    attributes,
                                                    this, view);
        dlg.setVisible(true);
    }

    /** 显示输入列宽的用户界面 */
    public void showColumnWidthDialog(java.awt.Frame frame) {
        attributes.setInt(257, 67);
        attributes.setObject(768, "列宽");
        attributes.setObject(769, "列宽(C):");
        // Same empty-default rule as for row height, but origin and originVal are not updated
        // here.
        if (DlgUtility.toDisplayUnit(context, DlgUtility.toPoints(
            view.getActiveSheet().getColumnWidth())) < 0) {
            attributes.setObject(771, null);
        }
        else {
            attributes.setObject(771, format
                                 .format(DlgUtility.toDisplayUnit(context,
                DlgUtility.toPoints(view.getActiveSheet().getColumnWidth()))));
        }
        attributes.setInt(256, 4);
        // 显示列宽设置界面
        ValueInputDialog dlg = new ValueInputDialog(frame,
                                                    attributes, this, view);
        dlg.setVisible(true);

    }

    /** 显示标准列宽的输入窗口 */
    public void showStandardColumnWidthDialog(java.awt.Frame frame) {
        attributes.setInt(257,
                          83);
        attributes.setObject(768, "标准列宽");
        attributes.setObject(769, "标准列宽(S):");
        attributes.setObject(771, format
                             .format(DlgUtility.toDisplayUnit(context, DlgUtility
            .toPoints(view.getActiveSheet().getStandardColumnWidth()))));
        attributes.setInt(256, 6);
        // 显示列宽设置界面
        ValueInputDialog dlg = new ValueInputDialog(frame,
                                                    attributes,
                                                    this, view);
        dlg.setVisible(true);
    }

    /** 隐藏或显示行列 */
    public void setHidden(boolean hide) {
        // 取得当前的选择区域集
        CellRange[] oldSel = view.getActiveSheet().getSelectedRanges();
        // With no selection nothing is hidden or shown and no notification is sent.
        if (oldSel == null) {
            return;
        }
        // 隐藏或者显示
        if (hide) {
            view.hideRanges(oldSel);
        }
        else {
            view.showRanges(oldSel);
        }
        // Passes the hide flag with the notification, and update reads a parameter of the same
        // Boolean form.
        view.notifyUpdated(this, hide);
    }

    /** 映射函数，完成对数据格式的解析 */
    @Override
    public TypedValueStore mapCell(TypedValueStore data, int itemID, int modifer) {
        // Assumes the dialog stored the entry under key 771 as a Float; any other type fails this
        // cast.
        float num = ((Float) data.getObject(771)).floatValue();
        if (itemID == 3 ||
            itemID == 5) {
            // The row limit is converted to display units, formatted to two decimals and parsed
            // back, so the comparison uses the same rounded text the message shows.
            float max = DlgUtility.toDisplayUnit(context, 409.0F);
            String str = format.format(max);
            Double value = NumberParser2.parse(str);
            // A negative entry, an unparseable limit or an entry above the limit shows a warning
            // with the limit and unit name, and returning null applies nothing.
            if (num < 0 || !(value instanceof Number) || num > ((Number) value).floatValue()) {
                MessageBox.showMessage("w10264", str.concat(DlgUtility.getUnitName(DlgUtility.getLengthUnit(context))), "");
                return null;
            }
        }
        if (itemID == 4 ||
            itemID == 6) {
            float max = DlgUtility.toDisplayUnit(context, 1530.0F);
            String str = format.format(max);
            // Column ids 4 and 6 parse their limit through FormulaUtil with the view's context
            // instead of NumberParser2, but otherwise follow the same checks.
            Double value = FormulaUtil.parseNumber(view.getAppContext(), str);
            if (num < 0 || !(value instanceof Number) || num > ((Number) value).floatValue()) {
                MessageBox.showMessage("w10265", str.concat(DlgUtility.getUnitName(DlgUtility.getLengthUnit(context))), "");
                return null;
            }
        }
        int val;
        // 与弹出时的缺省值相同则沿用原值
        if (format.format(num).equals(origin)) {
            val = originVal;
        } else {
            // Otherwise the entry is converted from display units and then to internal size.
            val = DlgUtility.toInternalSize(DlgUtility.fromDisplayUnit(context, num));
        }
        // 根据不同标识处理不同的事件
        switch (itemID) {
        case 3:
            // 设置行高
            view.setRowHeight(val);
            break;
        case 4:
            // 设置列宽
            view.setColumnWidth(val);
            break;
        case 5:
            // 设置标准行高
            view.setStandardRowHeight(val);
            break;
        case 6:
            // 设置标准列宽
            view.setStandardColumnWidth(val);
            break;
        }
        // Ids outside 3 to 6 pass validation and change nothing, yet still return the data.
        return data;
    }

    /** 判断该回调是否处于忙状态 */
    @Override
    public boolean isActive() {
        // Always reports not busy.
        return false;
    }

    /** 通知入口函数，发生改变时会调用该函数 */
    @Override
    public void update(java.lang.Object param) {
        // 隐藏或者显示行列
        setHidden(((Boolean) param).booleanValue());
    }

}
