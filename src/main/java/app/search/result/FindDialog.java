/*
 * Options dialog for searching, with six check boxes laid out in two columns. Their selections and
 * enabled states are kept in static fields, so they carry over to the next dialog and are read
 * elsewhere through the static getters. The constructor builds the controls from those saved
 * values, lays the dialog out and shows it. Check-box events keep the options consistent with each
 * other. OK saves the options, passes searchMode to the document's SearchPanel and resets the
 * search state, while the default button saves the options only after a confirmation box.
 */
package app.search.result;

import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.UIConstants;
import emo.system.CallbackHandler;
import emo.system.MessageBox;
import emo.system.AppContext2;

import g.a9.view.DocumentPanel;

import ui.CurveFlags;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class FindDialog extends EDialog implements ActionListener {

    private ECheckBox caseSensitive;
    private ECheckBox wholeWord;
    private ECheckBox wildcard;
    private ECheckBox fullHalfWidth;
    private ECheckBox highlightAll;
    private ECheckBox incremental;
    /**
     * The saved options: written only by saveState, read when the boxes are built and by the
     * static getters. They start with full/half-width, highlight-all and incremental on and the
     * rest off.
     */
    private static boolean lastCaseSensitive = false;
    private static boolean lastWholeWord = false;
    private static boolean lastWildcard = false;
    private static boolean lastFullHalfWidth = true;
    private static boolean lastHighlightAll = true;
    private static boolean lastIncremental = true;
    /**
     * Saved enabled states, so a reopened dialog restores the greyed-out boxes. Wildcard has no
     * such flag and is enabled whenever the dialog is built.
     */
    private static boolean caseSensitiveEnabled = true;
    private static boolean wholeWordEnabled = true;
    private static boolean fullHalfWidthEnabled = true;
    private static boolean incrementalEnabled = true;
    /**
     * Passed unchanged to SearchPanel.setSearchFlags when OK is pressed.
     */
    private int searchMode;
    private static int defaultWidth = UIConstants.DPIAdjust(445);
    private static int defaultHeight = UIConstants.DPIAdjust(155);
    private EButton defaultButton;
    /**
     * Holds the value returned by init, and each new dialog passes it back into its own init call.
     */
    private static int savedLayout = 0;
    private AppContext2 host;
    private SearchPanel searchPanel;

    public FindDialog(AppContext2 app, Frame frame, boolean modal, int mode) {
        super(frame, modal);
        host = app;
        searchMode = mode;
        setTitle("\u67e5\u627e\u9009\u9879");
        buildControls();
        int width = defaultWidth;
        int height = defaultHeight;
        savedLayout = init(savedLayout, width, height);
        show();
    }

    private void buildControls() {
        int index;
        String[] labels = new String[]{" \u533a\u5206\u5927\u5c0f\u5199(H)", " \u6574\u4e2a\u5355\u8bcd\u5339\u914d(Y)", " \u4f7f\u7528\u901a\u914d\u7b26(U)", " \u533a\u5206\u5168/\u534a\u89d2(M)", "\u5168\u90e8\u7a81\u51fa\u663e\u793a(G)", "\u6e10\u8fdb\u5f0f\u67e5\u627e(R)"};
        int leftWidth = 0;
        int offset = 0;
        FontMetrics fontMetrics = this.getFontMetrics(UIConstants.FONT);
        int count = labels.length;
        // The first half of the labels, three of them, form the left column and the rest form the
        // right; each column is as wide as its widest label plus the check icon width.
        for (index = 0; index < count / 2; ++index) {
            leftWidth = Math.max(leftWidth, CurveFlags.CHECK_ICON_WIDTH + fontMetrics.stringWidth(labels[index]));
        }
        // The left column adds two gaps and the right adds one before the two widths are compared.
        leftWidth += 2 * CurveFlags.GAP;
        int rightWidth = 0;
        for (index = count / 2; index < count; ++index) {
            rightWidth = Math.max(rightWidth, CurveFlags.CHECK_ICON_WIDTH + fontMetrics.stringWidth(labels[index]));
        }
        rightWidth += CurveFlags.GAP;
        // the right column starts after the wider of the two columns
        leftWidth = leftWidth > rightWidth ? leftWidth : (rightWidth > leftWidth ? rightWidth : leftWidth);
        int dialogWidth = defaultWidth;
        int dialogHeight = defaultHeight;
        int leftTop = 0;
        int x = 0;
        // Each box starts from its saved selection and, where one is kept, its saved enabled
        // state. Rows step down by ROW_HEIGHT + CHECK_ICON_WIDTH, so the third row sits at twice
        // that step.
        caseSensitive = new ECheckBox(labels[0], lastCaseSensitive, 'H', this);
        caseSensitive.addActionListener(this);
        caseSensitive.added(panel, x, leftTop);
        caseSensitive.setEnabled(caseSensitiveEnabled);
        caseSensitive.addActionListener(this);
        int leftY = leftTop + (CurveFlags.ROW_HEIGHT + CurveFlags.CHECK_ICON_WIDTH);
        wholeWord = new ECheckBox(labels[1], lastWholeWord, 'Y', this);
        wholeWord.addActionListener(this);
        wholeWord.added(panel, x, leftY);
        wholeWord.setEnabled(wholeWordEnabled);
        wholeWord.addActionListener(this);
        leftY += CurveFlags.ROW_HEIGHT + CurveFlags.CHECK_ICON_WIDTH;
        wildcard = new ECheckBox(labels[2], lastWildcard, 'U', this);
        wildcard.addActionListener(this);
        wildcard.added(panel, x, leftY);
        wildcard.addActionListener(this);
        int rightTop = 0;
        fullHalfWidth = new ECheckBox(labels[3], lastFullHalfWidth, 'M', this);
        fullHalfWidth.addActionListener(this);
        // The right column starts eight gaps past the wider column width computed above.
        fullHalfWidth.added(panel, leftWidth + CurveFlags.GAP * 8, rightTop);
        fullHalfWidth.setEnabled(fullHalfWidthEnabled);
        fullHalfWidth.addActionListener(this);
        int rightY = rightTop + (CurveFlags.ROW_HEIGHT + CurveFlags.CHECK_ICON_WIDTH);
        highlightAll = new ECheckBox(labels[4], lastHighlightAll, 'G', this);
        highlightAll.addActionListener(this);
        highlightAll.added(panel, leftWidth + CurveFlags.GAP * 8, rightY);
        highlightAll.addActionListener(this);
        rightY += CurveFlags.ROW_HEIGHT + CurveFlags.CHECK_ICON_WIDTH;
        incremental = new ECheckBox(labels[5], lastIncremental, 'R', this);
        incremental.addActionListener(this);
        incremental.added(panel, leftWidth + CurveFlags.GAP * 8, rightY);
        incremental.setEnabled(incrementalEnabled);
        incremental.addActionListener(this);
        // The default button sits at the left, 133 DPI-adjusted pixels down, and is as wide as its
        // text plus 10 DPI-adjusted pixels.
        defaultButton = new EButton("\u8bbe\u4e3a\u9ed8\u8ba4\u503c(D)", 'D', panel, 0, UIConstants.DPIAdjust(133), fontMetrics.stringWidth("\u8bbe\u4e3a\u9ed8\u8ba4\u503c(D)") + UIConstants.DPIAdjust(10), this);
        defaultButton.addActionListener(this);
        // OK and Cancel are right-aligned: Cancel starts one button width from the right edge, and
        // OK one more button width plus a gap further left.
        ok = new EButton("\u786e\u5b9a", panel, dialogWidth - 2 * CurveFlags.BUTTON_WIDTH - CurveFlags.GAP, dialogHeight - CurveFlags.BUTTON_OFFSET, this);
        ok.addActionListener(this);
        cancel = new EButton("\u53d6\u6d88", panel, dialogWidth - CurveFlags.BUTTON_WIDTH, dialogHeight - CurveFlags.BUTTON_OFFSET, this);
        cancel.addActionListener(this);
    }

    /**
     * Copies the current selections of all six boxes and the enabled states of four of them into
     * the statics; wildcard's enabled state is not stored.
     */
    public void saveState() {
        lastCaseSensitive = caseSensitive.isSelected();
        lastWholeWord = wholeWord.isSelected();
        lastWildcard = wildcard.isSelected();
        lastFullHalfWidth = fullHalfWidth.isSelected();
        lastHighlightAll = highlightAll.isSelected();
        lastIncremental = incremental.isSelected();
        caseSensitiveEnabled = caseSensitive.isEnabled();
        wholeWordEnabled = wholeWord.isEnabled();
        fullHalfWidthEnabled = fullHalfWidth.isEnabled();
        incrementalEnabled = incremental.isEnabled();
    }

    @Override
	public void actionPerformed(ActionEvent actionEvent) {
        Object source = actionEvent.getSource();
        if (source == ok) {
            // Commits the current choices so the static getters report them from now on; the
            // following lines apply the saved values back to the boxes.
            this.saveState();
            caseSensitive.setSelected(lastCaseSensitive);
            wholeWord.setSelected(lastWholeWord);
            wildcard.setSelected(lastWildcard);
            fullHalfWidth.setSelected(lastFullHalfWidth);
            highlightAll.setSelected(lastHighlightAll);
            incremental.setSelected(lastIncremental);
            caseSensitive.setEnabled(caseSensitiveEnabled);
            wholeWord.setEnabled(wholeWordEnabled);
            fullHalfWidth.setEnabled(fullHalfWidthEnabled);
            incremental.setEnabled(incrementalEnabled);
            // Looks the panel up only on first use. It is found only when the host's callback
            // handler is a DocumentPanel.
            if (searchPanel == null) {
                searchPanel = resolvePanel();
            }
            this.searchPanel.setSearchFlags(searchMode);
            // Runs after the flags are set, so the reset works with the new mode.
            SearchPanel.resetSearchState(host);
            this.close();
        } else if (source == cancel) {
            this.close();
        } else if (source == defaultButton) {
            // Only an answer of 0 goes on to save; any other answer leaves the saved options
            // untouched.
            int answer = MessageBox.show("C22025");
            if (answer != 0) {
                return;
            }
            this.saveState();
            cancel.setText("\u5173\u95ed");
        } else if (source == wildcard) {
            if (wildcard.isSelected()) {
                caseSensitive.setSelected(false);
                caseSensitive.setEnabled(false);
                wholeWord.setSelected(false);
                wholeWord.setEnabled(false);
                fullHalfWidth.setSelected(false);
                fullHalfWidth.setEnabled(false);
                incremental.setSelected(false);
                incremental.setEnabled(false);
            } else {
                caseSensitive.setEnabled(true);
                wholeWord.setEnabled(true);
                fullHalfWidth.setEnabled(true);
                incremental.setEnabled(highlightAll.isSelected());
            }
        } else if (source == highlightAll) {
            if (highlightAll.isSelected()) {
                incremental.setEnabled(!wildcard.isSelected());
            } else {
                incremental.setSelected(false);
                incremental.setEnabled(false);
            }
        }
    }

    /**
     * Takes the search panel from the callback handler when that is a DocumentPanel; otherwise
     * returns whatever was cached before, which may be null.
     */
    public SearchPanel resolvePanel() {
        CallbackHandler handler = host.getCallbackHandler();
        if (handler instanceof DocumentPanel) {
            searchPanel = ((DocumentPanel)handler).getSearchPanel();
        }
        return searchPanel;
    }

    /**
     * The getters report the last saved choices, not the live box states, so edits not yet
     * confirmed have no effect on them.
     */
    public static boolean isCaseSensitive() {
        return lastCaseSensitive;
    }

    public static boolean isWholeWord() {
        return lastWholeWord;
    }

    public static boolean isWildcard() {
        return lastWildcard;
    }

    public static boolean isFullHalfWidth() {
        return lastFullHalfWidth;
    }

    public static boolean isHighlightAll() {
        return lastHighlightAll;
    }

    public static boolean isIncremental() {
        return lastIncremental;
    }
}
