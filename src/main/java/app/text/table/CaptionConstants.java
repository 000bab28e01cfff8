/*
 * Supplies fixed caption settings: object type names, above-or-below placement choices, an object
 * code table, separator characters with their display labels, and office object names.
 */
package app.text.table;

public interface CaptionConstants {

    /**
     * 题注的对象类型。
     */
    static final String[] objectTypes = { "表格", "公式", "图表", "工作表表格", "图", "科教素材" };

    /**
     * 位置：在选择项之上或之下
     */
    static final String[] selectionPositions = { "在选择项之上", "在选择项之下" };

    /**
     * 对象编号表，首项为 0
     */
    static final byte[] codes = createCodes();

    static byte[] createCodes() {
        // Nine slots: index 0 keeps Java's default zero, slots 1 to 4 hold 1 to 4, then the values
        // jump to 8 through 11.
        byte[] foo = new byte[9];
        foo[1] = 1;
        foo[2] = 2;
        foo[3] = 3;
        foo[4] = 4;
        foo[5] = 8;
        foo[6] = 9;
        foo[7] = 10;
        foo[8] = 11;
        return foo;
    }

    /**
     * 题注分隔符。
     */
    static final String[] separators = { "-", ".", ":", "—", "–" };

    /**
     * Labels line up by index with separators, so both arrays must change together.
     */
    static final String[] separatorLabels =
            { "- (连字符)", ". (句点)", ": (冒号)", "— (长划线)", "– (短划线)" };

    static final String[] officeObjectNames =
            { "晨星Office 图表", "晨星Office 工作表", "晨星Office 文字处理图片",
                    "晨星Office 文字处理表格", "晨星Office 公式", "晨星Office 科教素材",
                    "波形声音", "媒体剪辑", };
}
