package emo.interfaces.ss.ma;

/**
 * An object that holds a range of cells of a sheet and keeps itself in the sheet's range list
 * (app.range.model.AutoFilterRange, the range of an auto filter). Its members are those of the
 * grid it also is (MGrid); no caller reaches it through this type.
 */
public interface RangeHolder {
}
