/*
 * Resolves an integer attribute value through a chain of fallbacks and splits a key -307 entry out
 * of attribute arrays before they are applied. Each lookup tries, in order: the style array; the
 * local array, for keys listed in KeyCodes.ATTR_LIST_KEY; an attribute set found in a document
 * view from a packed value under key -662; a style fetched by the index stored under key -307; and
 * finally resolveDefault. getAttrValueWithFallback takes its view from the cached sheet and
 * delegates to lookupWidthIn, while getAttrValueFull uses the source sheet's view. clearState
 * drops the cached sheet.
 */
package app.imagecache;

import app.attrs.StyleUtil;
import app.graphics.params.KeyCodes;
import app.slide.layout.SheetModel;
import app.shape.draw.ArrayUtils2;
import app.shape.draw.ShapeUtil;
import app.style2.AttrStyleManager;
import doc.api.DocumentView;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import game.commonkit.AttrStyleApplier;
import emo.doors.DoorsUtil;

public class FontMetricsLookup extends AttrStyleManager {

    /**
     * Set once in the constructor and nulled by clearState; while null, no view is found and the
     * key -662 step is skipped.
     */
    app.imagecache.DocumentModel sheet;

    /**
     * 构造函数。
     * @param doc ：文档模型
     * @param kind ：目标类型
     */
    public FontMetricsLookup(DocumentModel doc, int kind) {
        super(doc, kind);
        sheet = ShapeUtil.getDocumentOf(doc);
    }

    /**
     * 获取属性值。
     * @param style ：文档样式
     * @param local ：本地样式
     * @param fixedKey ：需要获取属性
     */
    @Override
    public int getAttrValueWithFallback(short[] style,
                                        short[] local, int fixedKey) {
        // Stays null when there is no sheet, which makes lookupWidthIn skip its key -662 step.
        DocumentView view = null;
        if (sheet != null) {
            SheetModel mal = sheet.getCurrentPage();
            if (mal != null) {
                view = mal.getView();
            } else {
                // With no current page, the view of the layout at index 0 is used instead.
                view = sheet.getLayoutAt(0).getView();
            }
        }
        return lookupWidthIn(view, style, local,
                fixedKey);
    }

    public int lookupWidthIn(DocumentView view, short[] style, short[] local,
                                 int key) {
        // Integer.MIN_VALUE means the key is absent, so any other value from the style array wins
        // at once.
        int filter = getAttrValue(style, key);
        if (filter != Integer.MIN_VALUE) {
            return filter;
        }
        // The local array is consulted for the key only when the key is found in the sorted
        // ATTR_LIST_KEY table (non-negative index).
        int index = ArrayUtils2.indexOfSortedShort(key,
                KeyCodes.ATTR_LIST_KEY);
        if (index >= 0 && StyleUtil.hasKey(local, key)) {
            return DoorsUtil.getValue(local, key);
        }
        if (view != null && StyleUtil.hasKey(local, -662)) {
            // The packed int is split into its high 16 bits and its low 16 bits, e.g. 0x00030005
            // gives 3 and 5.
            int tax = DoorsUtil.getValue(local, -662);
            short[] data = AttrStyleApplier.findAttributeInRange(view, tax >> 16,
                    (short) tax, AttrStyleApplier.DEFAULT_ATT_INDEX);
            if (data != null && StyleUtil.hasKey(data, key)) {
                return DoorsUtil.getValue(data, key);
            }
        }
        // A non-negative value is an index for getData; a negative one skips this step, and filter
        // still holds Integer.MIN_VALUE from the first lookup.
        int style2 = getAttrValue(local, -307);
        if (style2 >= 0) {
            style = getData(style2);
            filter = getAttrValue(style, key);
        }
        return (filter != Integer.MIN_VALUE) ? filter
                : resolveDefault(key, this.kind, this.source);
    }

    /**
     * 获取属性值。
     *
     * @param attributes 属性
     * @param uriAttrs 本地属性
     * @param value 需要获取的属性
     * @return intValue
     */
    @Override
    public int getAttrValueFull(short[] attributes, short[] uriAttrs, boolean localFlag,
            int value, boolean styleFlag) {
        // Same chain as lookupWidthIn, but the first step uses the inherited lookup with both
        // flags, and the -662 step always reads the source sheet's view.
        int index = findAttrValueInherited(attributes, value, styleFlag, localFlag);
        if (index != Integer.MIN_VALUE) {
            return index;
        }
        if (ArrayUtils2.indexOfSortedShort(value, KeyCodes.ATTR_LIST_KEY) >= 0) {
            if (StyleUtil.hasKey(uriAttrs, value)) {
                return DoorsUtil.getValue(uriAttrs, value);
            }
        }
        if (StyleUtil.hasKey(uriAttrs, -662)) {
            int data = DoorsUtil.getValue(uriAttrs, -662);
            short[] baseInfoValue = AttrStyleApplier.findAttributeInRange(source.getSourceSheet().getView(), data >> 16, (short) data,
                    AttrStyleApplier.DEFAULT_ATT_INDEX);
            if (baseInfoValue != null && StyleUtil.hasKey(baseInfoValue, value)) {
                index = DoorsUtil.getValue(baseInfoValue, value);
                return index;
            }
        }
        // If this step is skipped, index still holds Integer.MIN_VALUE from the first lookup, so
        // resolveDefault decides.
        int retValue = getAttrValue(uriAttrs, -307);
        if (retValue >= 0) {
            // 格式方案
            short[] themeAttr = getData(retValue);
            index = getAttrValue(themeAttr, value);
        }
        return (index != Integer.MIN_VALUE) ? index : resolveDefault(value, kind, source);
    }

    /**
     * 应用属性样式到scope中。
     *
     * @param scope 范围
     * @param att 属性值
     * @return retAtt
     */
    @Override
    public short[] applyAttributes(TextRun scope, TextRun that, short[] att) {
        // Arrays carrying key -2147483148 or -9 go to the superclass unchanged.
        if (StyleUtil.hasKey(att, -2147483148) || StyleUtil.hasKey(att, -9)) {
            return super.applyAttributes(scope, that, att);
        } else if (StyleUtil.hasKey(att, -307)) {
            int tem = DoorsUtil.getValue(att, -307);
            // Only a positive -307 value triggers the split; zero or a negative value passes the
            // whole array to the superclass.
            if (tem > 0) {
                // 格式方案
                short[] themeAttr = (short[]) att.clone();
                themeAttr = DoorsUtil.removeAttr(themeAttr, -307);
                // The base array is built from the scope's attributes and cell reference, and is
                // cloned when non-null before -307 is written into it.
                short[] baseInfo = CheckBoxUtility.mergeAttrs(getAttrsOf(scope), scope.getCellRef());
                if (baseInfo != null) {
                    baseInfo = (short[]) baseInfo.clone();
                }
                short[] baseAtt = DoorsUtil.setValue(baseInfo, -307, tem, false);
                // When nothing is left after removing -307, the base array is returned and the
                // scope is not updated.
                if (themeAttr == null) {
                    return baseAtt;
                } else {
                    // The scope is updated with the combined base first; the superclass then
                    // applies the remaining attributes.
                    scope.setPosition(CheckBoxUtility.combineAttrs(baseAtt, getAttrsOf(scope)),source);
                    return super.applyAttributes(scope, that, themeAttr);
                }
            } else {
                return super.applyAttributes(scope, that, att);
            }
        } else {
            return super.applyAttributes(scope, that, att);
        }
    }

    @Override
    public void clearState() {
        // After this, getAttrValueWithFallback always passes a null view.
        super.clearState();
        sheet = null;
    }
}
