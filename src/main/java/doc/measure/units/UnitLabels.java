package doc.measure.units;

/**
 * 单位选择框的单位名称表 (UnitSpinnerPanel)。
 * 每个表的下标与 UnitSpinnerPanel 的单位编号一致: 磅 0, 十二点活字 1, 英寸 2, 毫米 3, 厘米 4,
 * 字符/行 5, 百分比 6; "自动" 紧跟在一个真实单位之后 (见 UnitSpinnerPanel.selectAutoUnit)。
 * 名称用字面量, UnitSpinnerPanel 以 == 比较 "百分比" 与 "自动"。
 */
public interface UnitLabels {

    /** 磅, 十二点活字, 英寸, 毫米, 厘米 */
    String[] basicUnitNames = {"磅", "十二点活字", "英寸", "毫米", "厘米"};

    /** 基本单位加字符 */
    String[] charUnitNames = {"磅", "十二点活字", "英寸", "毫米", "厘米", "字符"};

    /** 基本单位加行 */
    String[] rowUnitNames = {"磅", "十二点活字", "英寸", "毫米", "厘米", "行"};

    /** 段前段后间距: 基本单位加行, 再加自动 */
    String[] charAutoUnitNames = {"磅", "十二点活字", "英寸", "毫米", "厘米", "行", "自动"};

    /** 宽度: 基本单位, 字符, 百分比 (百分比在下标 6) */
    String[] percentUnitNames = {"磅", "十二点活字", "英寸", "毫米", "厘米", "字符", "百分比"};
}
