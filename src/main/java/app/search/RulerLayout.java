package app.search;

import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

/**
 * Sizes and places of the find and replace dialog (its find, replace and locate tabs, the search
 * options and the result table) and of the locate-special dialog.
 */
public interface RulerLayout {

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

    /** Size of the slide preview of the locate tab: a 125 x 94 picture and its frame. */
    int previewWidth = UIConstants.DPIAdjust(129);

    int previewHeight = UIConstants.DPIAdjust(98);

    /** Height of the locate-special dialog: thirteen rows of options and the button row. */
    int dialogHeight = 13 * LayoutMetrics.rowHeight + LayoutMetrics.buttonHeight + 2 * LayoutMetrics.gap;
}
