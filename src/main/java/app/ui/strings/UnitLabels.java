package app.ui.strings;

/**
 * 单位和颜色相关标签
 */
public interface UnitLabels {

    /** '英寸' */
    String inch = "英寸";
    /** '厘米' */
    String centimeter = "厘米";
    /** '毫米' */
    String millimeter = "毫米";
    /** '磅' */
    String point = "磅";
    /** '十二点活字' */
    String pica = "十二点活字";
    /** '字符' */
    String character = "字符";
    /** '像素' */
    String pixel = "像素";
    /** '行' */
    String line = "行";
    /** ' 英寸' */
    String inchSuffix = " 英寸";
    /** ' 厘米' */
    String centimeterSuffix = " 厘米";
    /** ' 毫米' */
    String millimeterSuffix = " 毫米";
    /** ' 磅' */
    String pointSuffix = " 磅";
    /** ' 十二点活字' */
    String picaSuffix = " 十二点活字";
    /** ' 字符' */
    String characterSuffix = " 字符";
    /** ' 像素' */
    String pixelSuffix = " 像素";
    /** ' 行' */
    String lineSuffix = " 行";
    /** ' 字行' */
    String charLineSuffix = " 字行";
    /** '按作者' */
    String byAuthor = "按作者";
    /** '深灰色' */
    String darkGray = "深灰色";
    /** '灰色' */
    String gray = "灰色";
    /** '浅灰色' */
    String lightGray = "浅灰色";
    /** '洋红色' */
    String magenta = "洋红色";
    /** '粉红色' */
    String pink = "粉红色";
}
