/*
 * Builds the tiling-mode section of the texture dialog: three radio buttons (stretch, tile, tile
 * and scale) in one button group, plus a units-per-picture label and text field, all stored on the
 * shared TexturePanel owner rather than in this class. Choosing a button runs selected, which
 * enables or disables the tile grid and ratio controls and asks the owner to apply the texture
 * with tile mode 0, 1 or 2. Key and focus events on the ratio field pass through
 * validateTextInput, which either restores the last stored ratio or saves the text and reapplies
 * the texture. The owner's autoRefresh and pendingFlag fields are the state these handlers share.
 */
package app.chart.axis;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;

import app.fill2.SizeConstants;
import ui.ChartLayoutMetrics;
import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;
import emo.dialog.texture.MnemonicLabel;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//模式设置
public class TextureModePanel extends EPanel implements ChangeListener, FocusListener, KeyListener, EButtonGroupListener{

    final TexturePanel owner;

    public TextureModePanel(TexturePanel owner){
        super();
        this.owner = owner;
        layoutControls();
    }

    private void layoutControls() {
        this.setLayout(null);
        int space = 0;

        int lsx = 0;
        // The first radio row starts one rowHeight plus topSpace below the top, leaving room above
        // the group.
        int lsy = space + (LayoutMetrics.rowHeight + LayoutMetrics.topSpace);
        int x = lsx;
        int y = lsy;

        int sysW = ComboSizes.comboTextW;
        int paddingX = LayoutMetrics.padding;
        int paddingY = LayoutMetrics.padding / 2;

        //伸展
        owner.radioFile = new ERadioButton("伸展", true, 'H');
        owner.radioFile.added(this, x, y);

        //层叠
        x = lsx;
        // Each following row steps down by rowHeight plus half the padding; the same step puts the
        // label and field on a fourth row.
        y = y + LayoutMetrics.rowHeight + paddingY;
        owner.radioPlain = new ERadioButton("层叠", false, 'K');
        owner.radioPlain.added(this, x, y);

        //层叠并缩放
        x = lsx;
        y = y + LayoutMetrics.rowHeight + paddingY;
        owner.radioTiled = new ERadioButton("层叠并缩放", false, 'W');
        owner.radioTiled.added(this, x, y);

        // Grouping the buttons with this panel as listener is what routes a click into selected,
        // where index 0, 1 and 2 follow the order of this array.
        owner.alignGroup = new EButtonGroup(new ERadioButton[]{owner.radioFile, owner.radioPlain,owner.radioTiled}, null, this);

        x = lsx + LayoutMetrics.labelOffset-LayoutMetrics.labelInset;
        y = y + LayoutMetrics.rowHeight + paddingY;
        owner.ratioBox = new MnemonicLabel("单位/图片");
        owner.ratioBox.added(this, x, y);
        // The ratio label and field start disabled; selected enables them only for index 2.
        owner.ratioBox.setEnabled(false);

        x = sysW - LayoutMetrics.fieldInset + LayoutMetrics.fieldShift - paddingX;
        // The field starts with the owner's ratioText, which validateTextInput overwrites only
        // with text that passes its checks.
        owner.ratioField = new ETextField(owner.ratioText, ChartLayoutMetrics.fieldMetrics.width);
        owner.ratioField.added(this, x, y);
        owner.ratioField.addFocusListener(this);
        owner.ratioField.addKeyListener(this);
        owner.ratioField.setEnabled(false);

        setSize(ComboSizes.comboDropW - LayoutMetrics.margin - LayoutMetrics.rowHeight, ComboSizes.comboPopupH + ComboSizes.comboIconGap);
    }

    public void setPanelWidth(int productWidth) {
        // x anchors the field to the right edge: the distance from the field to the panel's right
        // side stays at twelve character widths less a DPI-adjusted 34, whatever productWidth is.
        int x = productWidth - LayoutMetrics.charWidth * 12 + UIConstants.DPIAdjust(34);
        int y = 0;
        setSize(productWidth, getHeight());
        // y is the field's row from layoutControls: rowHeight*4 + topSpace plus padding +
        // padding/2, which for padding 8 gives the same 12 as the three padding/2 steps used
        // there.
        y = y + (LayoutMetrics.rowHeight * 4 + LayoutMetrics.topSpace + LayoutMetrics.padding + LayoutMetrics.padding / 2);
        EBeanUtilities.setBounds(owner.ratioField, this, x, y, ChartLayoutMetrics.fieldMetrics.width, SizeConstants.metric21);
    }

    /**
     * 单位/图片验证是否合法，不合法时恢复原值
     * @param source   控件对象
     * @param isCR     是否是回车
     */
    private void validateTextInput(Object source, boolean isCR) {
        if (source == null) return;

        // oldRation is the text form of the ratio currently on the target; each rejected input
        // puts a trimmed copy of it back in the field.
        String oldRation = String.valueOf(owner.target.ratio);

        if (source == owner.ratioField) {
            String ratioText = owner.ratioField.getText();
            double newVal;

            try {
                if (ratioText.isEmpty() && isCR) {
                    // The dot check keeps the trailing-zero strip inside the fraction, so 3.0
                    // becomes 3 and 2.50 becomes 2.5, while 100 is left whole.
                    if (oldRation.indexOf(".") > 0) {
                        oldRation = oldRation.replaceAll("0+?$", "");//去掉多余的0
                        oldRation = oldRation.replaceAll("[.]$", "");//去掉末尾的小数点
                    }
                    owner.ratioField.setText(oldRation);
                    return;
                }

                // Empty text without Enter, or any text that is not a number, throws here and
                // lands in the catch, which also restores the old ratio.
                newVal = Double.parseDouble(ratioText);
                // Accepted values lie above 0 and at most 999999999; a typed 0 is left in the
                // field as typed, while negatives and larger values are replaced by the old ratio.
                if (newVal <= 0 || newVal > 999999999) {
                    if (oldRation.indexOf(".") > 0) {
                        oldRation = oldRation.replaceAll("0+?$", "");//去掉多余的0
                        oldRation = oldRation.replaceAll("[.]$", "");//去掉末尾的小数点

                    }
                    if (newVal == 0.0) {
                        owner.ratioField.setText(ratioText);
                    } else
                        owner.ratioField.setText(oldRation);
                    return;
                }

                // Only a value passing both checks reaches the owner: the text is stored,
                // pendingFlag cleared and the texture reapplied with the target's current picture
                // index and tile mode.
                owner.ratioText = ratioText;
                owner.pendingFlag = false;
                owner.applyTexture(owner.target.pictureIndex, owner.target.tileMode);
                return;
            } catch (NumberFormatException e) {
                if (oldRation.indexOf(".") > 0) {
                    oldRation = oldRation.replaceAll("0+?$", "");//去掉多余的0
                    oldRation = oldRation.replaceAll("[.]$", "");//去掉末尾的小数点

                }
                owner.ratioField.setText(oldRation);
                return;
            }
        }
    }

    @Override
    public void keyPressed(KeyEvent e){
        // Nothing is validated while the owner's parentPanel is not on screen.
        if (e == null || !owner.parentPanel.isShowing())
            return;

        // Backspace and an empty field skip validation, so clearing the field does not immediately
        // restore the old ratio.
        if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE || owner.ratioField.getText().isEmpty()) {
            return;
        }

        // autoRefresh doubles as the isCR argument and is true only for Enter. keyPressed runs
        // before the pressed character reaches the field, so other keys validate the text as it
        // stood before this key.
        owner.autoRefresh = false;
        if(e.getKeyCode() == KeyEvent.VK_ENTER){
            owner.autoRefresh = true;
        }
        validateTextInput(e.getSource(), owner.autoRefresh);
    }

    @Override
    public void keyReleased(KeyEvent e){
    }

    @Override
    public void keyTyped(KeyEvent e){
        if (e == null)
            return;

        owner.autoRefresh = false;
        // The Enter character validates with isCR false, so an empty field goes through the
        // parse-failure path instead; both paths restore the old ratio. autoRefresh is left true
        // afterwards.
        if (e.getKeyChar() == '\n') {
            validateTextInput(e.getSource(), owner.autoRefresh);
        }
        owner.autoRefresh = true;
    }

    @Override
    public void focusGained(FocusEvent e){
    }

    @Override
    public void focusLost(FocusEvent e){	//焦点移除时,设置值
        if (e == null || !owner.parentPanel.isShowing())
            return;

        // Leaving the field validates with isCR false, so empty or non-numeric text is replaced by
        // the old ratio, then autoRefresh is set back to true.
        owner.autoRefresh = false;

        validateTextInput(e.getSource(), owner.autoRefresh);
        owner.autoRefresh = true;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
    }

    /**
     * 设置选中按钮组状态改变监听
     * @param button    按钮组对象
     * @param index     选择的按钮索引
     */
    @Override
    public void selected(EButtonGroup button, int index) {
        // wasTiled and selectedMode are set for every group event, before the group is checked.
        owner.wasTiled = true;
        owner.selectedMode = index;
        if(button == owner.alignGroup){
            if(index == 0){
                // Stretch mode alone sets mirrorFlag and enables the tile grid; the ratio controls
                // are disabled and tile mode 0 is applied.
                owner.mirrorFlag = true;
                owner.tileGrid.setEnabled(true);
                owner.radioFile.setEnabled(true);
                owner.ratioBox.setEnabled(false);
                owner.ratioField.setEnabled(false);
                owner.alignGroup.setSelectIndex(0);
                owner.setMode(index, true);
                owner.pendingFlag = false;
                owner.applyTexture(owner.target.pictureIndex, 0);
            }else if(index == 1){
                owner.mirrorFlag = false;
                // Tile modes 1 and 2 empty and disable the tile grid, and each branch clears
                // pendingFlag before asking the owner to apply its own tile mode number.
                owner.tileGrid.removeAll();
                owner.tileGrid.setEnabled(false);
                owner.radioPlain.setEnabled(true);
                owner.ratioBox.setEnabled(false);
                owner.ratioField.setEnabled(false);
                owner.alignGroup.setSelectIndex(1);
                owner.setMode(index, false);
                owner.pendingFlag = false;
                owner.applyTexture(owner.target.pictureIndex, 1);
            }else if(index == 2){
                owner.mirrorFlag = false;
                owner.tileGrid.removeAll();


                owner.tileGrid.setEnabled(false);
                owner.radioTiled.setEnabled(true);
                // In tile-and-scale mode the ratio controls stay disabled when the chart control's
                // origin X is 13 and become editable otherwise.
                if(owner.chartControl.getOriginX() == 13){
                    owner.ratioBox.setEnabled(false);
                    owner.ratioField.setEnabled(false);
                }else{

                    owner.ratioBox.setEnabled(true);
                    owner.ratioField.setEnabled(true);
                }
                owner.setMode(index, false);
                owner.alignGroup.setSelectIndex(2);
                owner.pendingFlag = false;
                owner.applyTexture(owner.target.pictureIndex, 2);
            }
        }
        // Every call, whether or not the group matched, ends by moving focus off the owner's owner
        // and refreshing it.
        owner.owner.transferFocus();
        owner.owner.refresh();
    }
}
