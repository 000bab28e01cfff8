/*
 * Changes a cell or run's attribute list, which is a flat short array of (type, value, value)
 * triples kept in ascending type order. putAttr decides whether to clear, rewrite, insert or drop
 * an entry. It compares the new value with an inherited value taken from a base attribute list,
 * which is referenced by a -307 entry in the given list or in the additional list. The read-side
 * overrides merge a run's own attributes with its style-table attributes, fall back to a
 * neighbouring cell's raw attributes, and resolve font names and colours through the inherited
 * CellFormat helpers.
 */
package app.sheet.input2;

import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.attrs.AttributeSet2;
import app.doc.util.EditorHelper;
import app.hyperlink.dialog.BorderState;
import app.style2.SprmUtil;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import emo.commonkit.font.FontNames;
import text.lookup.ShortPairTable;

import java.awt.Color;

/**
 * 字体属性设置
 */

public class FontAttribute2 extends CellFormat {
    public FontAttribute2(DocumentModel source, int type) {
        super(source, type);
    }

    /**
     * 取得属性值
     * 
     * @param prev
     *            TextRun
     * @param run
     *            TextRun
     * @param cr
     *            CellRef
     * @return int 属性信息
     */
    @Override
    public int evaluate(TextRun prev, TextRun run, CellRef cr){
        
        return super.evaluate(prev, run, cr);
    }
    
    /**
     * 调节属性集对象中指定类型的属性
     * 
     * @param data
     *            原数据
     * @param data2
     *            附加数据
     * @param type
     *            属性类型
     * @param val
     *            属性值
     * @return 调节后对象
     */
    @Override
    protected short[] putAttr(short[] data, short[] data2, int type, int val)
    {
        // val2 holds the inherited value for this type, with Integer.MIN_VALUE meaning that none
        // was found; it is later compared with val to avoid storing a value that only repeats the
        // base.
        int val2 = Integer.MIN_VALUE;
        if (data == null)
        {
            // A null list is treated as empty, so the result is never null: clearing returns the
            // empty array and setting returns a new three-element array.
            data = new short[0];
        }

        // 缺省字号,为0时不使用
        if (data.length != 0 && (type == -325 || type == -327))
        {
            float fontSize = 0;
            if (fontSize != 0)
                val2 = (int) (fontSize * 100) << 1;
        }

        // 从上下文属性集中获取相应属性的ORI值
        if (data.length != 0)
        {
            // An entry of type -307 holds an offset into the base attribute lists fetched by
            // getData. Types -325 and -327 are read through AttributeSet2 helpers, scaled by 100
            // and shifted left by one; for example, 12.5 becomes 1250 and then 2500. All other
            // types are read raw.
            int off = ShortPairTable.lookup(data, -307);
            if (off != Integer.MIN_VALUE)
            {
                short[] baseAttrs = getData(off);
                if (type == -325)
                {
                    if (val2 == Integer.MIN_VALUE)
                    {
                        AttributeSet2 attr = new AttributeSet2(baseAttrs);
                        val2 = (int) (getIndentAmount(attr) * 100) << 1;
                    }

                }
                else if (type == -327)
                {
                    if (val2 == Integer.MIN_VALUE)
                    {
                        AttributeSet2 attr = new AttributeSet2(baseAttrs);
                        val2 = (int) (getMeasure(attr) * 100) << 1;
                    }

                }
                else
                {
                    val2 = getAttrValue(baseAttrs, type);
                }
            }
        }

        // 如果上下文属性集中也未包含该属性，则从附加属性集中获取原ORI值
        if (val2 == Integer.MIN_VALUE && data2 != null && data2.length != 0)
        {
            // The additional list is consulted only when the context list produced no inherited
            // value, and it uses the same -307 offset lookup and scaling.
            int off = ShortPairTable.lookup(data2, -307);
            if (off != Integer.MIN_VALUE)
            {
                short[] baseAttrs = getData(off);
                if (type == -325)
                {
                    AttributeSet2 attr = new AttributeSet2(baseAttrs);
                    val2 = (int) (getIndentAmount(attr) * 100) << 1;
                }
                else if (type == -327)
                {
                    AttributeSet2 attr = new AttributeSet2(baseAttrs);
                    val2 = (int) (getMeasure(attr) * 100) << 1;
                }
                else
                {
                    val2 = getAttrValue(baseAttrs, type);
                }
            }
        }

        // 标记置位时不使用原ORI值
        if (dirty)
        {
            // When dirty is set, the inherited value is discarded, so every non-clearing value is
            // stored explicitly rather than being dropped as equal to the base.
            val2 = Integer.MIN_VALUE;
        }
        // 在List里面搜索关键字,然后删除或修改属性值
        for (int i = 0; i < data.length; i += 3)
        {
            // 已找到相应属性的情况
            if (data[i] == type)
            {
                // 清除属性
                if (val == Integer.MIN_VALUE)
                {
                    // Clearing removes the whole triple by copying the entries before and after it
                    // into an array three shorts shorter.
                    short[] newData = new short[data.length - 3];
                    System.arraycopy(data, 0, newData, 0, i);
                    System.arraycopy(data, i + 3, newData, i, data.length - 3
                            - i);
                    return newData;
                }
                // 若值有变化,调整属性值
                else
                {
                    if ((type == 16043)
                            || (type == 16040)
                            || (type == -320)
                            || (type == -396)
                            || (type == -319)
                            || (type == -318)
                            || (type == -365)
                            || (type == -361)
                            || (type == -359)
                            || (type == -296))
                    {
                        // For these types, the stored value and the new value are merged under the
                        // type's mask, so only the masked bits of the existing value change.
                        int val1 = ShortPairTable.combineValue(data[i + 1],
                                data[i + 2]);
                        val = StyleUtil.mergeValue(val1, val, StyleUtil
                                .getValueMask(type));
                    }

                    // 只有值变化的时候,再调整属性值
                    if ((val2 != val)
                            || (type == -307)
                            || (type == -54 && !EditorHelper
                                    .isGroupG(kind)))
                    {
                        StyleUtil.encodeValue(data, i + 1, val);
                        return data;
                    }
                    short[] newData = new short[data.length - 3];
                    System.arraycopy(data, 0, newData, 0, i);
                    System.arraycopy(data, i + 3, newData, i, data.length - 3
                            - i);
                    return newData;
                }
            }
            else if (data[i] > type)
            {
                // 添加新属性
                if (val == Integer.MIN_VALUE)
                { return data; }

                // A new entry is skipped when it equals the inherited value, except for -325, -327
                // and -54, which are always stored.
                if ((val2 == val) && (type != -325)
                        && (type != -327)
                        && (type != -54))
                { return data; }

                // Example: data {-330,a,b,-300,c,d} with type -320 stops at i=3, because -300 >
                // -320. The result has nine shorts, with -320 at index 3 and the -300 triple moved
                // to index 6.
                short[] newData = new short[data.length + 3];
                System.arraycopy(data, 0, newData, 0, i);
                newData[i] = (short) type;
                StyleUtil.encodeValue(newData, i + 1, val);
                System.arraycopy(data, i, newData, i + 3, data.length - i);
                return newData;
            }
        }

        // 未搜索到相应属性时,尝试将属性加入列表中
        if (val == Integer.MIN_VALUE && (val != -2147483647 || type != -303 && type != -299 && type != -287)) { return data; }
        if (val2 == val && type != -54) { return data; }
        short[] newData;
        // Appending at the end keeps ascending order, because every existing type is smaller than
        // this one.
        newData = new short[data.length + 3];
        System.arraycopy(data, 0, newData, 0, data.length);

        newData[data.length] = (short) type;
        StyleUtil.encodeValue(newData, data.length + 1, val);
        
        return newData;
    }
    
    @Override
    protected int combineFlags(int val, int flags)
    {
        // Resolves against this object's own source model, whereas resolveDefault resolves against
        // the model passed in.
        return StyleUtil.resolveValue(val, flags, source);
    }

    @Override
    protected int resolveDefault(int val, int type, DocumentModel model)
    {
        return StyleUtil.resolveValue(val, type, model);
    }

    @Override
    public int getAttrValueOf(CellRef cr, int type)
    {
        return getAttrValue(cr.getRawAttributes(source), type);
    }

    @Override
    protected int getMaskedValueOf(CellRef cr, int type, int mask)
    {
        return (getAttrValueMasked(cr.getRawAttributes(source), type, mask));
    }

    @Override
    public int getAttrValueBetween(CellRef cr, CellRef prev, int attrType)
    {
        // The cell's own attributes are merged with its style-table attributes first; prev's raw
        // attributes serve as the fallback when the merged list lacks the type.
        short[] old = getMergedAttrs(cr);

        int newVal = getAttrValueWithFallback(old, prev
                .getRawAttributes(source), attrType);

        return newVal;
    }

    @Override
    public Color getColorPairFull(CellRef object, CellRef prev, boolean frontColor, boolean backcolor, int option)
    {
        // The colour is picked from the merged attributes with prev as fallback. A missing image
        // style counts as non-shape text, and the last argument is always 0.
        short[] sepx = getMergedAttrs(object);
        short[] prevSepx = prev.getRawAttributes(source);
        BorderState shape = getImageStyle(object);
        return pickFontColor(sepx, prevSepx, shape == null ? false : shape.isShapeText(),
                frontColor, backcolor, 0);
    }

    private short[] getMergedAttrs(CellRef cr)
    {
        // Only TextRun cells add style attributes, chosen by the run's mapped kind and the 16610
        // field of its flags; other cells merge their raw list with null.
        short[] sepx = cr.getRawAttributes(source);
        short[] tsepx = null;
        if (cr instanceof TextRun)
        {
            int fldID = SprmUtil.getFieldValue(cr.getFlags(), 16610);
            tsepx = getStyleTable().getStyleAttrs(
                    CellFormat.mapKind((TextRun) cr), fldID);
        }
        return StyleUtil.mergeAttrs(sepx, tsepx);
    }

    /**
     * 读取字体名称
     * 
     * @param sepx
     *            SEPX
     * @param styleTree
     *            相关样式树
     * @param isShape
     *            是否形状流程
     * @return 字体名称
     */
    public String getFontName(short[] sepx, short[] styleTree, boolean isShape)
    {
        // Attribute 109 holds an index into the model's object table under key 536870972; a
        // negative index, meaning no font was found, falls back to the primary Asian font.
        int index = getAttrValueSimple(sepx, styleTree, 109,
                isShape);
        if (index < 0)
            return FontNames.PRIMARY_ASIAN_FONT;

        String name = (String) getObjectFromModel(
                536870972, index);
        return name;
    }
}
