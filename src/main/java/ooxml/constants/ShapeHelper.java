package ooxml.constants;

import emo.doors.AttrTable;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;
import java.util.ArrayList;

import org.milato.Element;
import org.kxml2.io.XmlPullParser;

import app.format2.IntList;
import app.office.ooxml.ColorParser;
import app.props.ColorScheme;

/**
 * DrawingML 形状属性的解析与转换：颜色、阴影、线型、渐变与调整值在文件值与内部值之间的换算。
 */
public interface ShapeHelper {

    /**
     * 把颜色与透明度（百分比）打包成 ARGB 值；为 null 的颜色得 0。
     */
    int[] toARGB(Color[] colors, int[] alphas);

    /**
     * 按阴影类型对 {@code offset[0,1]} 做位移，返回新的 {@code {x, y}}，原数组不修改。
     */
    int[] shadowOffsetByPreset(int preset, int[] offset);

    /**
     * {@code a:ln/@cmpd} 属性字符串换成复合线类型，不能识别返回 -1。
     */
    int parseCompoundType(String compoundType);

    /**
     * 内部复合线型值换成文件中的名称。
     */
    String formatCompoundType(int model);

    /**
     * 把 {@code prstDash/@val} 解码为线型，不能识别返回 -1（DOM 版本）。
     */
    int parseDashType(Element element);

    /**
     * 把 {@code prstDash/@val} 解码为线型，不能识别返回 -1（pull-parser 版本）。
     */
    int parseDashType(XmlPullParser parser);

    /**
     * 内部虚线类型换成文件中的名称。
     */
    String formatDashType(int model);

    /**
     * 读取 {@code <gsLst>} 下的渐变光圈（DOM 版本）。
     */
    void loadGradientStops(Element parent, ColorParser colorParser, IntList pos_list,
            ArrayList color_idx, IntList alph_list, IntList trans_list);

    /**
     * 读取 {@code <gsLst>} 下的渐变光圈（pull-parser 版本）。
     */
    void loadGradientStops(XmlPullParser parser, ColorParser colorParser, IntList pos_list,
            ArrayList color_idx, IntList alph_list, IntList trans_list) throws Exception;

    /**
     * 写入固定的一组填充属性后提交，返回提交结果。
     */
    int renderWithDefaultFlags(AttrTable brush, int w, int h);

    /**
     * 写入渐变颜色和位置数组后提交。
     */
    int renderWithArrays(AttrTable brush, int w, int h, int[] gradColor, float[] gradFract);

    /**
     * 写入渐变颜色、画刷数据、配色与位置后提交；{@code brushData} 和 {@code colorList} 可以为 null。
     */
    int renderWithArraysAndBrush(AttrTable brush, int w, int h, int[] gradColor, int[] brushData,
            ColorScheme colorList, float[] gradFract);

    /**
     * 按渐变矩形 {@code l/t/r/b} 识别类型 4-8，不符合返回 -1。
     */
    int classifyRectPreset(int left, int top, int right, int bottom);

    /**
     * 由预设类型给出渐变矩形。
     */
    int[] gradientRectFromPreset(int type);

    /**
     * 由序号给出渐变矩形。
     */
    int[] gradientRectFromIndex(int type);

    /**
     * 把形状的内部调整值换算回 DrawingML 单位；不适用时为 null。
     */
    int[] toAdjustmentValues(ISolidObject shapeALL);
}
