/*
 * Builds a panel of four labelled percentage spinners for a texture's left, right, upward and
 * downward offsets, and stores every label and spinner in fields of the owning TexturePanel rather
 * than in this class. A spinner change goes to stateChanged and then validateSpinner, which
 * rejects malformed or over-precise input; accepted input reaches applyFillEffect, which restyles
 * owner.target from the owner's spinner values and records one undoable edit. Enter and focus loss
 * normalise the editor text, falling back to the target's stored value when the text is empty or
 * just "-". releaseControls detaches the spinners and nulls the owner's fields.
 */
package app.chart.axis;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.dialog.texture.MnemonicLabel;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.chart.edit.ChartEditAction;
import app.fill2.SizeConstants;
import app.fill2.UiState;
import ui.ChartLayoutMetrics;
import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//偏移
public class TextureOffsetPanel extends EPanel implements ChangeListener, FocusListener, KeyListener{

    /**
     * Panel whose fields this class fills and reads: spinners, labels, cached offsets, pendingFlag
     * and target all live there.
     */
    final TexturePanel owner;

    /**
     * layoutControls runs here and reads owner.offsetX, offsetY, angle and skew, so the owner must
     * have these set before it builds this panel.
     */
    public TextureOffsetPanel(TexturePanel owner){
        super();
        this.owner = owner;
        layoutControls();
    }

    /**
     * Places each label at a fixed left column and each spinner at a shared column x, one row per
     * offset, moving down by the same pitch every time.
     */
    private void layoutControls()
    {
        // With no layout manager, positions come only from the added(...) calls here and from
        // setBounds in setPanelWidth.
        this.setLayout(null);
        this.getFontMetrics(UIConstants.FONT);

        int lsx = LayoutMetrics.margin + LayoutMetrics.indent;
        int lsy = 0;
        // Width of the area the spinner column sits in; x places the spinner's left edge so that
        // its right edge falls spinnerInset short of this width, shifted by 2 DPI-adjusted pixels.
        int sysW = ComboSizes.comboTextW - LayoutMetrics.padding;
        int paddingY = LayoutMetrics.padding / 2;

        //微调框横坐标
        int x = sysW - LayoutMetrics.spinnerInset - ChartLayoutMetrics.spinnerMetrics.width + UIConstants.DPIAdjust(2);
        int y = lsy;
        // Row pitch is rowHeight plus half the padding; for example, rowHeight 20 and padding 8
        // give 24, so the four rows sit at y 0, 24, 48 and 72.
        int space = LayoutMetrics.rowHeight + paddingY;

        //向左偏移
        owner.offsetBox = new MnemonicLabel("向左偏移");
        // The label is placed labelIndent to the right of lsx, which is the margin plus the
        // indent.
        owner.offsetBox.added(this, lsx + LayoutMetrics.labelIndent, y);

        //百分比
        owner.offsetSpinnerX = new ESpinner(0.0, 1.0, ChartLayoutMetrics.spinnerMetrics.width * 2, 1, "%", this);
        // Accepted range is -100000 to 100000; validateSpinner adds a separate one-decimal
        // precision check on top of this.
        owner.offsetSpinnerX.setLimit(-100000d, 100000d, true, false, 0d);
        owner.offsetSpinnerX.enableCheck();
        owner.offsetSpinnerX.enableBlank();
        // Change events go to stateChanged, while focus and key events on the editor go to
        // focusLost and keyPressed, which compare e.getSource() with each spinner's editor.
        owner.offsetSpinnerX.addChangeListener(this);
        owner.offsetSpinnerX.getEditor().addFocusListener(this);
        owner.offsetSpinnerX.getEditor().addKeyListener(this);
        owner.offsetSpinnerX.addDocumentListener();
        // Starts from the owner's cached value, not from target, so the owner must have filled
        // offsetX before construction.
        owner.offsetSpinnerX.setValue(owner.offsetX);
        owner.offsetSpinnerX.added(this, x, y, null, ChartLayoutMetrics.spinnerMetrics.labelGap, null);

        //向右偏移
        y = y + space;
        // The right-offset label is kept in owner.scaleBox; focusLost and keyPressed pair this row
        // with target.offsetY.
        owner.scaleBox = new MnemonicLabel("向右偏移");
        owner.scaleBox.added(this, lsx + LayoutMetrics.labelIndent, y);

        //百分比
        owner.offsetSpinnerY = new ESpinner(0.0, 1.0, ChartLayoutMetrics.spinnerMetrics.width * 2, 1, "%", this);
        owner.offsetSpinnerY.setLimit(-100000d, 100000d, true, false, 0d);
        owner.offsetSpinnerY.enableCheck();
        owner.offsetSpinnerY.enableBlank();
        owner.offsetSpinnerY.addChangeListener(this);
        owner.offsetSpinnerY.getEditor().addFocusListener(this);
        owner.offsetSpinnerY.getEditor().addKeyListener(this);
        owner.offsetSpinnerY.addDocumentListener();
        // The spinner stored in offsetSpinnerY carries the right offset, matching the label above.
        owner.offsetSpinnerY.setValue(owner.offsetY);
        owner.offsetSpinnerY.added(this, x, y, null, ChartLayoutMetrics.spinnerMetrics.labelGap, null);

        //向上偏移
        y = y + space;
        // angleBox and angleSpinner hold the upward offset, which is read back from
        // target.angle.
        owner.angleBox = new MnemonicLabel("向上偏移");
        owner.angleBox.added(this, lsx + LayoutMetrics.labelIndent, y);

        owner.angleSpinner = new ESpinner(0.0, 1.0, ChartLayoutMetrics.spinnerMetrics.width * 2, 1, "%", this);
        owner.angleSpinner.setLimit(-100000d, 100000d, true, false, 0d);
        owner.angleSpinner.enableCheck();
        owner.angleSpinner.enableBlank();
        owner.angleSpinner.addChangeListener(this);
        owner.angleSpinner.getEditor().addFocusListener(this);
        owner.angleSpinner.getEditor().addKeyListener(this);
        owner.angleSpinner.addDocumentListener();
        owner.angleSpinner.setValue(owner.angle);
        owner.angleSpinner.added(this, x, y, null, ChartLayoutMetrics.spinnerMetrics.labelGap, null);

        //向下偏移
        y = y + space;
        // skewBox and skewSpinner hold the downward offset, which is read back from
        // target.skew.
        owner.skewBox = new MnemonicLabel("向下偏移");
        owner.skewBox.added(this, lsx + LayoutMetrics.labelIndent, y);

        owner.skewSpinner = new ESpinner(0.0, 1.0, ChartLayoutMetrics.spinnerMetrics.width * 2, 1, "%", this);
        owner.skewSpinner.setLimit(-100000d, 100000d, true, false, 0d);
        owner.skewSpinner.enableCheck();
        owner.skewSpinner.enableBlank();
        owner.skewSpinner.addChangeListener(this);
        owner.skewSpinner.getEditor().addFocusListener(this);
        owner.skewSpinner.getEditor().addKeyListener(this);
        owner.skewSpinner.addDocumentListener();
        owner.skewSpinner.setValue(owner.skew);
        owner.skewSpinner.added(this, x, y, null, ChartLayoutMetrics.spinnerMetrics.labelGap, null);
        // Initial size comes from combo dimensions; setPanelWidth later replaces the width and
        // keeps this height.
        setSize(ComboSizes.comboDropW - LayoutMetrics.margin - LayoutMetrics.rowHeight, ComboSizes.comboMaxH + ComboSizes.comboMinW);

    }

    /**
     * Resizes to the given width, keeping the height, and moves only the four spinners so that
     * they sit charWidth*12 plus 16 DPI-adjusted pixels from the right edge; for example, width
     * 300 and charWidth 7 (with DPIAdjust(16) = 16) give x = 300 - 84 - 16 = 200. Labels keep
     * their positions from layoutControls.
     */
    public void setPanelWidth(int productWidth) {
        int x = productWidth - LayoutMetrics.charWidth * 12 - UIConstants.DPIAdjust(16);
        int space = 0;
        int w = 0;
        int h = 0;
        setSize(productWidth, getHeight());

        w = ChartLayoutMetrics.spinnerMetrics.width * 2;
        h = SizeConstants.metric21;
        //百分比
        EBeanUtilities.setBounds(owner.offsetSpinnerX, this, x, space, w, h);
        // Uses the same pitch as layoutControls, rowHeight + padding/2, so each spinner stays
        // level with its label.
        space += LayoutMetrics.rowHeight + LayoutMetrics.padding / 2;
        EBeanUtilities.setBounds(owner.offsetSpinnerY, this, x, space, w, h);
        space += LayoutMetrics.rowHeight + LayoutMetrics.padding / 2;
        EBeanUtilities.setBounds(owner.angleSpinner, this, x, space, w, h);
        space += LayoutMetrics.rowHeight + LayoutMetrics.padding / 2;
        EBeanUtilities.setBounds(owner.skewSpinner, this, x, space, w, h);
    }

    /**
     * 偏移值改变时校验并应用
     *
     * @param e
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // Nothing is validated or applied when the target has no item at its index.
        if (e == null || owner.target.host.getItem(owner.target.index) == null) {
            return;
        }
        validateSpinner(e.getSource());
    }

    private void validateSpinner(Object src) {
        // Cleared first so that only a rejection in this call leaves it set; focusLost reads it to
        // avoid overwriting rejected text.
        owner.pendingFlag = false;
        if (src == owner.offsetSpinnerX) {
            int errorType = owner.offsetSpinnerX.getErrorType();
            // Because && binds tighter than ||, this reads as (an error other than a lone "-") or
            // a full-width comma or period in the text; a bare "-" being typed as a sign is never
            // rejected here.
            if (errorType != 0 && !owner.offsetSpinnerX.getEditor().getText().equals("-") || owner.offsetSpinnerX.getEditor().getText().contains("，")||owner.offsetSpinnerX.getEditor().getText().contains("。")) {
                owner.pendingFlag = true;
                owner.offsetSpinnerX.showError(errorType);
                // Every rejection path sets this same flag pair before leaving the method.
                UiState.setFlagB(false);
                UiState.setFlagA(true);
                return;
            }
           float accuracy=0.1f;
            // Empty text, "%" or a lone "-" skip the precision test, since Float.valueOf would
            // throw a NumberFormatException on them.
            if(!owner.offsetSpinnerX.getEditorValue().isEmpty() && !owner.offsetSpinnerX.getEditorValue().contains("%") && !owner.offsetSpinnerX.getEditor().getText().equals("-")){
                // Dividing by 0.1 and taking the remainder by 1 detects more than one decimal
                // place: "12.5" gives 125 with remainder 0 and passes, while "12.55" gives about
                // 125.5 and is rejected with error 1.
                if((Float.valueOf(owner.offsetSpinnerX.getEditorValue())/accuracy % 1 != 0)){
                    owner.pendingFlag = true;
                    owner.offsetSpinnerX.showError(1);
                    UiState.setFlagB(false);
                    UiState.setFlagA(true);
                    return;
                }
            }
            // The cached value is refreshed from target.offsetX, not from the spinner, and
            // modeID 0 selects the left offset.
            owner.offsetX = owner.target.offsetX;
            applyFillEffect(0);
        }
        // Unlike the left branch, a precision failure here shows the error and sets pendingFlag
        // but does not return, so applyFillEffect(1) still runs. The upward and downward branches
        // behave the same way.
        if (src == owner.offsetSpinnerY) {
            int errorType = owner.offsetSpinnerY.getErrorType();
            if (errorType != 0 && !owner.offsetSpinnerY.getEditor().getText().equals("-") || owner.offsetSpinnerY.getEditor().getText().contains("，")||owner.offsetSpinnerY.getEditor().getText().contains("。")) {
                owner.pendingFlag = true;
                owner.offsetSpinnerY.showError(errorType);
                UiState.setFlagB(false);
                UiState.setFlagA(true);
                return;
            }
            float accuracy=0.1f;
            if(!owner.offsetSpinnerY.getEditorValue().isEmpty() && !owner.offsetSpinnerY.getEditorValue().contains("%") && !owner.offsetSpinnerY.getEditor().getText().equals("-")){
                if((Float.valueOf(owner.offsetSpinnerY.getEditorValue())/accuracy % 1 != 0)){
                    owner.pendingFlag = true;
                    owner.offsetSpinnerY.showError(1);
                    UiState.setFlagB(false);
                    UiState.setFlagA(true);
                }
            }
            // As with the left offset, the cached value is read back from target rather than from
            // the spinner.
            owner.offsetY = owner.target.offsetY;
            applyFillEffect(1);
        }
        if (src == owner.angleSpinner) {
            int errorType = owner.angleSpinner.getErrorType();
            if (errorType != 0 && !owner.angleSpinner.getEditor().getText().equals("-") || owner.angleSpinner.getEditor().getText().contains("，")||owner.angleSpinner.getEditor().getText().contains("。")) {
                owner.pendingFlag = true;
                owner.angleSpinner.showError(errorType);
                UiState.setFlagB(false);
                UiState.setFlagA(true);
                return;
            }
            float accuracy=0.1f;
            if(!owner.angleSpinner.getEditorValue().isEmpty() && !owner.angleSpinner.getEditorValue().contains("%") && !owner.angleSpinner.getEditor().getText().equals("-")){
                if((Float.valueOf(owner.angleSpinner.getEditorValue())/accuracy % 1 != 0)){
                    owner.pendingFlag = true;
                    owner.angleSpinner.showError(1);
                    UiState.setFlagB(false);
                    UiState.setFlagA(true);
                }
            }
            // The upward value is cached from target.angle, and applyFillEffect receives mode 2.
            owner.angle = owner.target.angle;
            applyFillEffect(2);
        }
        if (src == owner.skewSpinner) {
            int errorType = owner.skewSpinner.getErrorType();
            if (errorType != 0 && !owner.skewSpinner.getEditor().getText().equals("-") || owner.skewSpinner.getEditor().getText().contains("，")||owner.skewSpinner.getEditor().getText().contains("。")) {
                owner.pendingFlag = true;
                owner.skewSpinner.showError(errorType);
                UiState.setFlagB(false);
                UiState.setFlagA(true);
                return;
            }
            float accuracy=0.1f;
            if(!owner.skewSpinner.getEditorValue().isEmpty() && !owner.skewSpinner.getEditorValue().contains("%") && !owner.skewSpinner.getEditor().getText().equals("-")){
                if((Float.valueOf(owner.skewSpinner.getEditorValue())/accuracy % 1  != 0)){
                    owner.pendingFlag = true;
                    owner.skewSpinner.showError(1);
                    UiState.setFlagB(false);
                    UiState.setFlagA(true);
                }
            }
            // The downward value is cached from target.skew, and applyFillEffect receives mode 3.
            owner.skew = owner.target.skew;
            applyFillEffect(3);
        }
    }

    /**
     * Clears tileGrid and each spinner, then nulls the owner fields; the null checks let a second
     * call pass without effect.
     */
    protected void releaseControls() {
        owner.tileGrid = null;
        if (owner.offsetSpinnerX != null) {
            owner.offsetSpinnerX.clearReference();
            owner.offsetSpinnerX.removeAll();
            owner.offsetSpinnerX = null;
        }
        if (owner.offsetSpinnerY != null) {
            owner.offsetSpinnerY.clearReference();
            owner.offsetSpinnerY.removeAll();
            owner.offsetSpinnerY = null;
        }

        if (owner.angleSpinner != null) {
            owner.angleSpinner.clearReference();
            owner.angleSpinner.removeAll();
            owner.angleSpinner = null;
        }

        if (owner.skewSpinner != null) {
            owner.skewSpinner.clearReference();
            owner.skewSpinner.removeAll();
            owner.skewSpinner = null;
        }
    }

    //应用填充效果并记录撤销
    protected void applyFillEffect(int modeID){
        // Without a chart control, nothing is applied and no edit is recorded.
        ChartControl crtl = ChartAccess.getChartViewWith(owner.system, false, true);
        if(crtl != null) {
            SpreadsheetView spreadView = crtl.document.getBinder().getActiveSheet();

            // The style is applied only when there is no active sheet, when the sheet has no shape
            // selected, or when its flags have bit 0x2000 set.
            if(spreadView == null || spreadView.getActiveSheet() == null
                    || !spreadView.getActiveSheet().isShapeSelected() || (spreadView.getActiveSheet().getFlags() & 0x2000) != 0){
                // The edit is created before applyStyle changes target, then passed to whichever
                // commit route runs below.
                ChartEditAction edit = ChartActions.createEditAction(crtl);

                // The argument is a nested array of fill flag, fill index, picture path, texture
                // path, 0 and false, followed by 0, the owner's spinner values and the target's
                // existing ratio.
                owner.target.applyStyle(new Object[] { new Object[] { owner.isFillFlag(), owner.getFillIndex(), owner.getPicturePath(),
                        owner.getTexturePath(), 0, false},
                        0, owner.getSpinnerValues(), owner.target.ratio });
                // Recording and refreshing happen only when target reports a change, so a value
                // that restyles nothing adds no undo step.
                if (owner.target.hasChanged()) {
                    // Three commit routes, each labelled "填充效果": a chart selection commits through
                    // ChartHelper, a drawing layer applies through SheetFormulaUtil with the sheet
                    // path and selected indices, and anything else fires an undoable edit on the
                    // shape mediator.
                    if (ChartUtils.isChartSelectionKind()) {
                        ChartHelper.commitChartEdit(
                                crtl.getSurface(),
                                crtl.getOwnerObject(),
                                edit,
                                "填充效果");
                    } else if (crtl.isDrawingLayer()) {
                        SheetFormulaUtil.applyFormula(
                                crtl.getSurface(),
                                edit,
                                "填充效果",
                                spreadView.getPath(),
                                spreadView.getSelectedIndices(), true, true, true);
                    } else {
                        crtl.getSurface()
                                .getShapeMediator()
                                .fireUndoableEditUpdate(edit, "填充效果");
                    }

                    // After the commit, the chart is refreshed and repainted, the document is
                    // marked modified for this chart index, and the binder view is refreshed.
                    ChartAccess.refreshChart(crtl);
                    crtl.repaint();
                    CommonKit.setModified(crtl.document, crtl.chartIndex, true);

                    crtl.document.getBinder().refreshView();

                    // The owner's owner is refreshed only when at least one of the four spinners
                    // reports isRollover.
                    if (owner.offsetSpinnerX.isRollover() || owner.offsetSpinnerY.isRollover()
                            || owner.angleSpinner.isRollover() || owner.skewSpinner.isRollover())
                    {
                        owner.owner.refresh();
                    }
                }
            }
        }
    }


    @Override
    public void keyPressed(KeyEvent e) {
        Object src = e.getSource();
        // On Enter, an empty editor is reset to the target's stored value; otherwise
        // setValue(getValue()) re-commits the spinner's own value. Either way, focus then leaves
        // the owner's owner and it refreshes. This path does not check errorType or pendingFlag.
        if(e.getKeyCode() == KeyEvent.VK_ENTER){
            if (src == owner.offsetSpinnerX.getEditor()) {	//向左偏移
                if(owner.offsetSpinnerX.getEditorValue().isEmpty()){
                    owner.offsetSpinnerX.setValue(owner.target.offsetX);
                }else{
                    owner.offsetSpinnerX.setValue(owner.offsetSpinnerX.getValue());
                }
            } else if (src == owner.offsetSpinnerY.getEditor()) {	//向右偏移
                if(owner.offsetSpinnerY.getEditorValue().isEmpty()){
                    owner.offsetSpinnerY.setValue(owner.target.offsetY);
                }else{
                    owner.offsetSpinnerY.setValue(owner.offsetSpinnerY.getValue());
                }
            }  else if(src == owner.angleSpinner.getEditor()){		//向上偏移
                if(owner.angleSpinner.getEditorValue().isEmpty()){
                    owner.angleSpinner.setValue(owner.target.angle);
                }else{
                    owner.angleSpinner.setValue(owner.angleSpinner.getValue());
                }
            } else if(src == owner.skewSpinner.getEditor()){		//向下偏移
                if(owner.skewSpinner.getEditorValue().isEmpty()){
                    owner.skewSpinner.setValue(owner.target.skew);
                }else{
                    owner.skewSpinner.setValue(owner.skewSpinner.getValue());
                }
            }
            owner.owner.transferFocus();
            owner.owner.refresh();
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    /**
     * Normalises the editor that lost focus only when that spinner has no error and pendingFlag is
     * clear, so text rejected by validateSpinner stays visible.
     */
    @Override
    public void focusLost(FocusEvent e){	//焦点移除时,设置值
        Object src = e.getSource();
        if (src == owner.offsetSpinnerX.getEditor() && owner.offsetSpinnerX.getErrorType() == 0&&!owner.pendingFlag) {	//向左偏移
            // An empty editor falls back to the target's stored left offset, and a non-empty one
            // re-commits its parsed value.
            if(owner.offsetSpinnerX.getEditorValue().isEmpty()){
                owner.offsetSpinnerX.setValue(owner.target.offsetX);
            }else{
                owner.offsetSpinnerX.setValue(owner.offsetSpinnerX.getValue());
            }
        } else if (src == owner.offsetSpinnerY.getEditor() && owner.offsetSpinnerY.getErrorType() == 0&&!owner.pendingFlag) {	//向右偏移
            if(owner.offsetSpinnerY.getEditorValue().isEmpty()){
                owner.offsetSpinnerY.setValue(owner.target.offsetY);
            }else{
                owner.offsetSpinnerY.setValue(owner.offsetSpinnerY.getValue());
            }
        } else if(src == owner.angleSpinner.getEditor() && owner.angleSpinner.getErrorType() == 0&&!owner.pendingFlag){		//向上偏移
            if(owner.angleSpinner.getEditorValue().isEmpty()){
                owner.angleSpinner.setValue(owner.target.angle);
            }else{
                owner.angleSpinner.setValue(owner.angleSpinner.getValue());
            }
        } else if(src == owner.skewSpinner.getEditor() && owner.skewSpinner.getErrorType() == 0&&!owner.pendingFlag){		//向下偏移
            if(owner.skewSpinner.getEditorValue().isEmpty()){
                owner.skewSpinner.setValue(owner.target.skew);
            }else{
                owner.skewSpinner.setValue(owner.skewSpinner.getValue());
            }
        }
        // Independent of the source, this resets a spinner whose text is only "-" to its target
        // value; because of the else-if chain, only the first such spinner in the order left,
        // right, up, down is reset on each call.
        if(owner.offsetSpinnerX.getEditor().getText().equals("-")){
            owner.offsetSpinnerX.setValue(owner.target.offsetX);
        }else if(owner.offsetSpinnerY.getEditor().getText().equals("-")){		//向右偏移
            owner.offsetSpinnerY.setValue(owner.target.offsetY);
        }else if(owner.angleSpinner.getEditor().getText().equals("-")){		//向上偏移
            owner.angleSpinner.setValue(owner.target.angle);
        }else if(owner.skewSpinner.getEditor().getText().equals("-")){		//向下偏移
            owner.skewSpinner.setValue(owner.target.skew);
        }
    }
}
