package app.layout6;

import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

/**
 * 标尺布局常量接口
 * 定义标尺和刻度相关的尺寸和间距
 */
public interface RulerLayout
{
	/**
	 * 标尺长度
	 */
	public static final int RULER_LENGTH = UIConstants.DPIAdjust(321) ;

	/**
	 * 刻度大小
	 */
	public static final int TICK_SIZE = UIConstants.DPIAdjust(5) ;

	/**
	 * 标签宽度
	 */
	public static final int LABEL_WIDTH = UIConstants.DPIAdjust(32) ;

	/**
	 * 标签间距
	 */
	public static final int LABEL_GAP = UIConstants.DPIAdjust(2) ;

	/**
	 * 主刻度大小
	 */
	public static final int MAJOR_TICK = UIConstants.DPIAdjust(5) ;

	/**
	 * 标签高度
	 */
	public static final int LABEL_HEIGHT = UIConstants.DPIAdjust(17) ;

	/**
	 * 主单位：9*LayoutMetrics.PAD
	 */
	public static final int MAJOR_UNIT = 9 * LayoutMetrics.PAD ;

	/**
	 * 标签偏移：17*LayoutMetrics.PAD + DPIAdjust(10)
	 */
	public static final int LABEL_OFFSET = 17 * LayoutMetrics.PAD + UIConstants.DPIAdjust(10) ;

	/**
	 * 文本X坐标：8*LayoutMetrics.GAP + DPIAdjust(20)
	 */
	public static final int TEXT_X = 8 * LayoutMetrics.GAP + UIConstants.DPIAdjust(20) ;

	/**
	 * 文本宽度
	 */
	public static final int TEXT_WIDTH = UIConstants.DPIAdjust(100) ;

	/**
	 * 文本Y坐标：LayoutMetrics.GAP + DPIAdjust(10)
	 */
	public static final int TEXT_Y = LayoutMetrics.GAP + UIConstants.DPIAdjust(10) ;

	/**
	 * 文本填充
	 */
	public static final int TEXT_PAD = UIConstants.DPIAdjust(10) ;

	/**
	 * 文本高度
	 */
	public static final int TEXT_HEIGHT = UIConstants.DPIAdjust(75) ;

	/**
	 * 标题Y坐标：LayoutMetrics.GAP + DPIAdjust(20)
	 */
	public static final int CAPTION_Y = LayoutMetrics.GAP + UIConstants.DPIAdjust(20) ;

	/**
	 * 标题宽度
	 */
	public static final int CAPTION_WIDTH = UIConstants.DPIAdjust(129) ;

	/**
	 * 标题高度
	 */
	public static final int CAPTION_HEIGHT = UIConstants.DPIAdjust(98) ;

	/**
	 * 刻度X坐标：TEXT_X - 3*MAJOR_TICK - TEXT_WIDTH - LayoutMetrics.SPACING_X
	 */
	public static final int SCALE_X = TEXT_X - 3 * MAJOR_TICK - TEXT_WIDTH - LayoutMetrics.SPACING_X ;

	/**
	 * 刻度Y坐标：TEXT_X - LayoutMetrics.GAP - 2*MAJOR_TICK - LayoutMetrics.INSET
	 */
	public static final int SCALE_Y = TEXT_X - LayoutMetrics.GAP - 2 * MAJOR_TICK - LayoutMetrics.INSET ;

	/**
	 * 刻度间距：MAJOR_UNIT - 2*LayoutMetrics.PAD - LABEL_HEIGHT
	 */
	public static final int SCALE_GAP = MAJOR_UNIT - 2 * LayoutMetrics.PAD - LABEL_HEIGHT ;

	/**
	 * 刻度长度：65*LayoutMetrics.MARGIN/10
	 */
	public static final int SCALE_LENGTH = 65 * LayoutMetrics.MARGIN / 10 ;

	/**
	 * 刻度高度：31*LayoutMetrics.GAP/10
	 */
	public static final int SCALE_HEIGHT = 31 * LayoutMetrics.GAP / 10 ;

	/**
	 * 刻度步长：3*LayoutMetrics.GAP
	 */
	public static final int SCALE_STEP = 3 * LayoutMetrics.GAP ;

	/**
	 * 刻度起始
	 */
	public static final int SCALE_START = 0 + UIConstants.DPIAdjust(20) ;

	/**
	 * 标尺范围
	 */
	public static final int RULER_EXTENT = UIConstants.DPIAdjust(260) ;

	/**
	 * 标尺偏移：14*LayoutMetrics.MARGIN + LayoutMetrics.PAD/2
	 */
	public static final int RULER_OFFSET = 14 * LayoutMetrics.MARGIN + LayoutMetrics.PAD / 2 ;


    /** Width of the dialogs and of the tabs. */
    int dialogWidth = UIConstants.DPIAdjust(600);

    /** Left edge of the rows of a tab; the check boxes and lists stand at twice it. */
    int leftMargin = UIConstants.DPIAdjust(10);

    /** Top of the first row of a tab. */
    int topMargin = UIConstants.DPIAdjust(14);

    /** Indent of the options of the locate-special dialog; their sub-options stand at three times it. */
    int indent = UIConstants.DPIAdjust(16);

    /** Width of the labels before the find and replace boxes. */
    int labelWidth = UIConstants.DPIAdjust(80);

    /** Width of the label before the search order box. */
    int searchLabelWidth = UIConstants.DPIAdjust(60);

    /** Room of a box's arrow (or a button's padding) beside its text. */
    int arrowWidth = UIConstants.DPIAdjust(24);

    /** Width of the find and replace boxes: the row less its label and margins. */
    int comboWidth = dialogWidth - labelWidth - 3 * leftMargin;

    /** Width of the find-next, find-previous and find-all buttons. */
    int findButtonWidth = UIConstants.DPIAdjust(86);

    /** Gap between two buttons of the button row. */
    int buttonGap = UIConstants.DPIAdjust(6);

    /** Left edge of the right-most button (close or cancel) of a tab. */
    int rightButtonX = dialogWidth - LayoutMetrics.buttonWidth - 2 * leftMargin;

    /** Top of the button row, below the find and replace rows and their summaries. */
    int buttonRowY = topMargin + 5 * LayoutMetrics.labelHeight + LayoutMetrics.buttonHeight + LayoutMetrics.rowGap
            + LayoutMetrics.gap;

    /** Height of the tabs with the search options and the result table hidden. */
    int collapsedHeight = buttonRowY + LayoutMetrics.buttonHeight + 2 * LayoutMetrics.gap + UIConstants.DPIAdjust(28);

    /** Height of the tabs with the search options or the result table shown. */
    int expandedHeight = collapsedHeight + UIConstants.DPIAdjust(150);

    /** Room below the result table, for the line that counts the results. */
    int tableBottomMargin = LayoutMetrics.labelHeight + LayoutMetrics.gap;

    /** Height the result table takes beyond the room the expanded tabs add. */
    int tableExtraHeight = UIConstants.DPIAdjust(4);

    /** Left edge of the line that counts the results (its top is countLabelTop plus this). */
    int countLabelLeft = leftMargin;

    /** Top of the line that counts the results, less countLabelLeft: below the result table. */
    int countLabelTop = expandedHeight - UIConstants.DPIAdjust(28) - LayoutMetrics.labelHeight - 2 * leftMargin;

    /** Width of the list of the locate tab, left of the reference field or the slide preview. */
    int listWidth = rightButtonX - 2 * (LayoutMetrics.buttonWidth + LayoutMetrics.gap) - 2 * leftMargin - LayoutMetrics.gap;

    /** Height of the list of the locate tab, from below its label to above the button row. */
    int listHeight = buttonRowY - topMargin / 2 - LayoutMetrics.labelHeight - LayoutMetrics.gap;

    /** Width of the reference field of the locate tab. */
    int fieldWidth = 3 * LayoutMetrics.buttonWidth + 2 * LayoutMetrics.gap;

    /** Height of the locate-special dialog: thirteen rows of options and the button row. */
    int dialogHeight = 13 * LayoutMetrics.rowHeight + LayoutMetrics.buttonHeight + 2 * LayoutMetrics.gap;
}
