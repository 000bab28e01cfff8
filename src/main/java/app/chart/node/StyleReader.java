package app.chart.node;

import emo.system.AppContext2;

import java.awt.Color;
import java.io.IOException;

/**
 * 样式读取工具类
 * 提供从AttributeSet读取样式属性的辅助方法
 */
public class StyleReader {

    /**
     * 读取样式字节
     * @param set 属性设置
     * @return 样式字节值
     */
    public static final byte readStyleByte(AttributeSet2 set) {
        short val = set.getValue((short) 14);
        // Short.MIN_VALUE is the unset marker; an unset style reads as 0.
        if (val == Short.MIN_VALUE) {
            return 0;
        }
        return (byte) val;
    }

    /**
     * 根据字体名查找字体代码
     * @param format 字体名称
     * @return 字体代码
     */
    public static final short findFontCode(String format) {
        return FontCodes.codeOf(format);
    }

    /**
     * 读取颜色
     * @param set 属性设置
     * @return 颜色对象
     */
    public static final Color readColor(AttributeSet2 set) {
        return makeColor(set.getValue((short) 15), set.getValue((short) 16),
                set.getValue((short) 17));
    }

    /**
     * 根据RGB值创建颜色
     * @param sr 红色分量
     * @param sg 绿色分量
     * @param sb 蓝色分量
     * @return 颜色对象
     */
    public static final Color makeColor(short sr, short sg, short sb) {
        int r = sr == Short.MIN_VALUE ? 0 : sr;
        int g = sg == Short.MIN_VALUE ? 0 : sg;
        int b = sb == Short.MIN_VALUE ? 0 : sb;
        // Color throws IllegalArgumentException when a component lies outside 0 to 255, so stored
        // values must be in range or unset.
        return new Color(r, g, b);
    }

    /**
     * 读取背景颜色
     * @param set 属性设置
     * @return 背景颜色
     */
    public static final Color readBgColor(AttributeSet2 set) {
        return makeColor(set.getValue((short) 20), set.getValue((short) 21),
                set.getValue((short) 22));
    }

    /**
     * 根据字体名查找备用字体代码
     * @param id 字体名称
     * @return 备用字体代码
     */
    public static final short findAltFontCode(String id) {
        return FontCodes.altCodeOf(id);
    }

    /**
     * 读取字体索引
     * @param set 属性设置
     * @return 字体索引
     */
    public static final short readFontIndex(AttributeSet2 set) {
        short s = set.getValue((short) 10);
        return s;
    }

    /**
     * 读取字体名称
     * @param set 属性设置
     * @return 字体名称
     */
    public static final String readFontName(AttributeSet2 set) {
        return FontCodes.nameOf(set.getValue((short) 10));
    }

    /**
     * 读取尺寸值
     * @param set 属性设置
     * @param im 节点接口
     * @return 尺寸值
     */
    public static final short readDimension(AttributeSet2 set, Node2 im) {
        short val = set.getValue((short) 11);
        // Falls back to attribute 12 mapped through the node only when 11 is unset and a node is
        // given; otherwise the sentinel may be returned.
        if (val == Short.MIN_VALUE && im != null) {
            short data = set.getValue((short) 12);
            val = im.mapChar(data);
        }
        return val;
    }

    /**
     * 读取对齐方式
     * @param set 属性设置
     * @return 对齐代码
     */
    public static final short readAlign(AttributeSet2 set) {
        return set.getValue((short) 13);
    }

    /**
     * 根据字符分类字符
     * @param c 字符
     * @return 分类代码
     */
    public static final short classifyChar(char c) {
        // Branch order matters: ASCII letters and digits are matched before the wider ranges
        // below.
        if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z'))
            return 1;
        else if (('0' <= c && c <= '9') || "\u221e!?(),.:;{}/\u221e\u2032\u2033".indexOf(c) >= 0) {
            return 3;
        } else if ((c >= 0x0370 && c < 0x0400) || (c >= 0x2190 && c < 0x2300)
                || "+-=\u00b0&#%\u00a9\u00ae|\u25a1\u25cb\u2103\u2111\u211c\u2135\u2660\u2663\u2665\u2666\u211d\u2124\u2102\u211a\u2115\u210f\u2127\u2118\u2026<>+\u00d7\u00f7\u00b1\u2044\u2329\u232a\u00b0\u2030\ue98f\u00ac\u2026".indexOf(c) >= 0) {
            return 2;
        }else if ((c > 0x2160 && c <= 0xF001) || (c > 0xF833 && c <= 0xFB00)
                || (c > 0xFE30 && c <= 0xFE70) || c > 0xFEFC) {
            return 0;
        }else if (c == '\r')
            return 5;
        else if (c < 0xFF)
            return 1;
        return 0;

    }

    public static final Node2[] readChildren(AppContext2 co, LengthLimitedReader rh) throws IOException {
        return RootNode2.readChildren(co, rh);
    }
}
