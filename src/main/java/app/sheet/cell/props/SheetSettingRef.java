/*
 * Binds one bound of a data bar to its DocumentOptionsAdapter, min for index 0 and max for any
 * other index. Each call forwards with the stored index. setValue rebases the value through
 * setAdjustedValue, while setTypedValue stores type and value as given.
 */
package app.sheet.cell.props;

import app.api.format.rule.ValueRef;

public class SheetSettingRef implements ValueRef {
    private DocumentOptionsAdapter owner;
    private int index;

    public SheetSettingRef(DocumentOptionsAdapter owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public int getType() {
        return this.owner.getCellType(this.index);
    }

    @Override
    public Object getValue() {
        return this.owner.getCellValue(this.index);
    }

    @Override
    public void setTypedValue(int type, Object value) {
        this.owner.setCellValue(this.index, type, value);
    }

    @Override
    public void setType(int type) {
        this.owner.setBoundType(this.index, type);
    }

    @Override
    public void setValue(Object value) {
        this.owner.setAdjustedValue(this.index, value);
    }

    @Override
    public int getIndex() {
        return this.index;
    }
}
