package app.ui.style;

import emo.ebeans.UIConstants;

public interface StyleMetrics {
    int listItemHeight = UIConstants.DPIAdjust(65);
    /**
     * The three parts are added before scaling, so this is one DPIAdjust(246), not three
     * separately rounded values.
     */
    int scrollBarTrack = UIConstants.DPIAdjust(64 + 17 + 165);
    int lineWidth = UIConstants.DPIAdjust(4);
    int smallMargin = UIConstants.DPIAdjust(8);
    int mediumMargin = UIConstants.DPIAdjust(12);
    int iconSize = UIConstants.DPIAdjust(32);
    int buttonMinWidth = UIConstants.DPIAdjust(36);
    int panelHeight = UIConstants.DPIAdjust(235);

    int rowHeight = UIConstants.DPIAdjust(60);
    int maxPanelWidth = UIConstants.DPIAdjust(300);
    int maxPanelHeight = UIConstants.DPIAdjust(240);
    int headerHeight = UIConstants.DPIAdjust(24);
    int toolbarIconSize = UIConstants.DPIAdjust(24);
    int minColumnWidth = UIConstants.DPIAdjust(50);
    int labelGap = UIConstants.DPIAdjust(14);
    int tabHeight = UIConstants.DPIAdjust(36);

    int tabWidth = UIConstants.DPIAdjust(80);

    int containerHeight = UIConstants.DPIAdjust(108);
    int maxSliderValue = UIConstants.DPIAdjust(254);

    int toolbarGap = UIConstants.DPIAdjust(24);

    int editorWidth = UIConstants.DPIAdjust(150);
    int editorHeight = UIConstants.DPIAdjust(210);

    int gridCellWidth = UIConstants.DPIAdjust(70);  // 图标单元格宽度
    int gridCellHeight = UIConstants.DPIAdjust(90); // 图标单元格高度

    /**
     * At unit scale: 108 - 8 - 50 = 50. If the base sizes change so that the margins add up to
     * more than containerHeight, the result goes negative.
     */
    int contentAvailableHeight = containerHeight - smallMargin - minColumnWidth;
    /**
     * This is the same scaled value as toolbarIconSize, not an independent constant.
     */
    int gridOffset = toolbarIconSize;
    int listWidth = UIConstants.DPIAdjust(56);
    int listHeight = UIConstants.DPIAdjust(42);
    int scrollStep = UIConstants.DPIAdjust(22);
    int scrollButtonSize = UIConstants.DPIAdjust(32);
    int tabContentWidth = UIConstants.DPIAdjust(63);
    int tabContentHeight = UIConstants.DPIAdjust(54);

    int sliderTrackHeight = UIConstants.DPIAdjust(44);
    int sliderThumbSize = UIConstants.DPIAdjust(69);
    int sliderKnobGap = UIConstants.DPIAdjust(54);

    /** Width of the label column of a task pane's rows; the controls stand right of it. */
    int LABEL_COLUMN_WIDTH = UIConstants.DPIAdjust(90);
    /** Step from one row of a task pane to the next. */
    int ROW_STEP = UIConstants.DPIAdjust(26);
    /** Indent of an option under the control it belongs to. */
    int OPTION_INDENT = UIConstants.DPIAdjust(16);
    /** Width of a button of the two-column button rows. */
    int WIDE_BUTTON_WIDTH = UIConstants.DPIAdjust(110);
    /** Narrowest pane that lays its buttons out in two columns. */
    int MIN_TWO_COLUMN_WIDTH = UIConstants.DPIAdjust(230);
    /** Widest a combo box of a task pane gets. */
    int MAX_COMBO_WIDTH = UIConstants.DPIAdjust(160);
    /** Narrowest a font combo box of a task pane gets. */
    int MIN_FONT_COMBO_WIDTH = UIConstants.DPIAdjust(120);
    /** Narrowest a gallery of style previews gets. */
    int MIN_PREVIEW_WIDTH = UIConstants.DPIAdjust(180);
    /** Side of an item of a gallery of style previews. */
    int ITEM_SIZE = UIConstants.DPIAdjust(48);
    /** Narrowest a gallery of table styles gets. */
    int MIN_TABLE_STYLE_WIDTH = UIConstants.DPIAdjust(200);
    /** Side of an item of a gallery of table previews. */
    int TABLE_ITEM_SIZE = UIConstants.DPIAdjust(40);
    /** Width of an item of the table style gallery. */
    int TABLE_STYLE_ITEM_WIDTH = UIConstants.DPIAdjust(60);
    /** Height of an item of the table style gallery. */
    int TABLE_STYLE_ITEM_HEIGHT = UIConstants.DPIAdjust(45);
    /** Width of a button of the table option rows, three to a row. */
    int TABLE_BUTTON_WIDTH = UIConstants.DPIAdjust(70);
    /** Height of a button of the table option rows. */
    int TABLE_BUTTON_HEIGHT = UIConstants.DPIAdjust(24);
    /** Width of an item of the chart type gallery. */
    int CHART_ITEM_WIDTH = UIConstants.DPIAdjust(72);
    /** Height of an item of the chart type gallery. */
    int CHART_ITEM_HEIGHT = UIConstants.DPIAdjust(54);
}
