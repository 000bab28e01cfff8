/*
 * Exposes the content controls held in a CellStyle collection. add() creates a control over a text
 * range and item() finds one by 1-based position or by name. Each result is wrapped in a
 * ContentControl that shares this object's application and parent. add() turns the caller's type
 * code into the collection's code and uses the parent document's selection when no TextRange is
 * given.
 */
package application.workbooks.workbook.documents.document;

import application.IApplication;
import application.OfficeBaseImpl;
import application.workbooks.workbook.documents.Document;
import application.workbooks.workbook.documents.document.contentcontrols.ContentControl;

import app.core.model.AlignParams;
import app.core.model.CellStyle;

public class ContentControls extends OfficeBaseImpl {

    /**
     * Collection that stores the controls; all counting, lookup and creation go through it.
     */
    private CellStyle mControls;

    public ContentControls(IApplication application, Object parentObject, CellStyle mControls) {
        super(application, parentObject);
        this.mControls = mControls;
    }

    /**
     * 内容控件添加
     * @param type 类型
     * @param range 范围
     * @return 内容控件对象
     */
    public ContentControl add(int type, Object range) {
        writeDebugLog("ContentControls::add");
        TextRange rg = null;
        // Maps codes 0..9 to the collection's codes, e.g. 3 becomes 6 and 9 stays 9; any other
        // value passes through unchanged.
        switch (type) {
            case 0 : type = 1; break;
            case 1 : type = 2; break;
            case 2 : type = 3; break;
            case 3 : type = 6; break;
            case 4 : type = 7; break;
            case 5 : type = 4; break;
            case 6 : type = 8; break;
            case 7 : type = 11; break;
            case 8 : type = 5; break;
            case 9 : type = 9; break;
        }

        if (range instanceof TextRange) {
            rg = (TextRange)range;
        }

        // Without a TextRange argument the parent document's selection is used. The argument must
        // be a TextRange or the parent a Document; otherwise rg stays null and the next line
        // throws.
        if (rg == null) {
            Object parent = getParent();
            if (parent instanceof Document) {
                rg = ((Document)parent).getSelectionRange();
            }
        }

        long begin = rg.getMTextRange().getStart();
        long end = rg.getMTextRange().getEnd();

        AlignParams align = mControls.addControl(type, begin, end);
        // Returns null when the collection does not create the control.
        if (align == null) return null;
        return new ContentControl(getApplication(), getParent(), align);
    }

    /***
     * 获取集合数量
     */
    public int getCount() {
        writeDebugLog("ContentControls::getCount");
        return mControls.getCount();
    }

    /***
     * 从集合中返回应用程序的内容控件对象
     * @param index 索引或名称
     */
    public ContentControl item(Object index) {
        writeDebugLog("ContentControls::item");
        AlignParams align = null;
        if (index instanceof Number) {
            int idx = ((Number)index).intValue();
            int count = mControls.getCount();
            // Positions are 1-based: with 3 controls, 1..3 are valid, and 0 or 4 yield null.
            if (idx > 0 && idx <= count) {
                align = mControls.getControlAt(idx);
            }
        } else if (index instanceof String) {
            align = mControls.getControlByName((String)index);
        }

        // Unknown names, out-of-range numbers and index values of any other type all return null.
        if (align == null) return null;
        return new ContentControl(getApplication(), getParent(), align);
    }
}
