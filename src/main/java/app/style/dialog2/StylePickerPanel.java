/*
 * Shows a grid of 33 radio-button cells, each with a preview, for choosing a pair of attribute
 * values, and applies the chosen pair on a left double-click. The constructor builds the grid,
 * reads attributes -91 and -90 from the given node, maps that pair to a cell through
 * mapStyleIndex, and selects that cell. A double-click writes the pair reported by the owner
 * window into the attribute table. It then either creates a new node or applies the table to the
 * existing one, and closes the owner. Up and Down keys move the selection through the grid with
 * wrap-around rules.
 */
package app.style.dialog2;

import app.doc.group.EquationFactory;
import app.doc.group.GroupNode;
import app.view2.TextView;
import app.view2.ViewItem;
import emo.doors.AttrTable;
import emo.doors.ShortPairBuffer;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import app.doc.util.EquationUtil;

import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;

import static emo.ebeans.UIConstants.DPIAdjust;

/*************** 公式编辑器'风格'选择面板 ***************/

public class StylePickerPanel extends EPanel implements EButtonGroupListener, MouseListener,KeyListener {

    /**
     * One panel per choice; the previews and radios arrays are sized from this, so changing the
     * count resizes all three.
     */
    private EPanel[] cells = new EPanel[33];
    private StylePreview[] previews = new StylePreview[cells.length];
    private ERadioButton[] radios = new ERadioButton[cells.length];
    private EButtonGroup buttonGroup;
    private AppContext2 app;

    private GroupNode style;
    /**
     * Stays 0 when no node is given, so the first cell is selected by default.
     */
    private byte selectedIndex;
    private PickerWindow owner;

    public StylePickerPanel(AppContext2 app, int x, int y, GroupNode style, PickerWindow owner) {
        super("风格", x, y);
        this.app = app;
        this.owner = owner;
        this.style = style;
        // Must run before setSelectIndex below, because buildUi creates buttonGroup; it also needs
        // owner already set, since it registers every radio with the owner.
        buildUi();
        if (style != null) {
            int align = EquationUtil.getAttr(style, -91);
            int shift = EquationUtil.getAttr(style, -90);
            selectedIndex = mapStyleIndex(align, shift);
        }
        buttonGroup.setSelectIndex(selectedIndex);
    }

    /*************** 初始化 Ui ***************/

    private void buildUi() {
        // Six rows of six slots hold the 33 cells, so the last row has only three.
        setLayout(new GridLayout(6, 6, DPIAdjust(7), DPIAdjust(7)));
        int len = cells.length;
        for (int i = 0; i < len; i++) {
            cells[i] = new EPanel();
            cells[i].setLayout(null);
            cells[i].setBorder(EBorder.TEXT_BORDER);
            add(cells[i]);
        }

        ImageIcon icon = ImageLoader.getIcon(1040);

        for (int i = 0; i < len; i++) {
            radios[i] = new ERadioButton();
            EBeanUtilities.added(radios[i], cells[i], DPIAdjust(1), DPIAdjust(-3),
                    DPIAdjust(55), DPIAdjust(45));
            // The preview is given its index and its radio button, and it is placed over the radio
            // within the same cell.
            previews[i] = new StylePreview(i, radios[i], icon);
            radios[i].addMouseListener(this);
            radios[i].addKeyListener(this);
            EBeanUtilities.added(previews[i], cells[i], DPIAdjust(18), DPIAdjust(3),
                    DPIAdjust(35), DPIAdjust(36));
            owner.addFocusListener(radios[i]);
        }

        buttonGroup = new EButtonGroup(radios, null, this);
    }

    /*************** EButtonGroupListener ***************/

    @Override
    public void selected(EButtonGroup btnGroup, int index) {
        // Only the newly selected preview is repainted here.
        previews[index].repaint();
    }

    @Override
    public Insets getInsets() {
        // Leaves a larger top margin than the others, all scaled with DPIAdjust.
        return new Insets(DPIAdjust(22),DPIAdjust(12),DPIAdjust(10),DPIAdjust(10));
    }

    public EButtonGroup getButtonGroup() {
        return buttonGroup;
    }

    public StylePreview[] getPreviews() {
        return previews;
    }

    /**
     * 将两个属性值的组合映射为对应预览格的索引，其他组合返回 0
     */
    public byte mapStyleIndex(int op1, int op2) {
        if (op1 == 0 && op2 == 0) {
            selectedIndex = 0;
        } else if (op1 == 1 && op2 == 1) {
            selectedIndex = 1;
        } else if (op1 == 2 && op2 == 2) {
            selectedIndex = 2;
        } else if (op1 == 3 && op2 == 3) {
            selectedIndex = 3;
        } else if (op1 == 4 && op2 == 4) {
            selectedIndex = 4;
        } else if (op1 == 5 && op2 == 5) {
            selectedIndex = 5;
        } else if (op1 == 0 && op2 == -1) {
            selectedIndex = 6;
        } else if (op1 == 1 && op2 == -1) {
            selectedIndex = 7;
        } else if (op1 == 2 && op2 == -1) {
            selectedIndex = 8;
        } else if (op1 == 3 && op2 == -1) {
            selectedIndex = 9;
        } else if (op1 == 4 && op2 == -1) {
            selectedIndex = 10;
        } else if (op1 == 5 && op2 == -1) {
            selectedIndex = 11;
        } else if (op1 == -1 && op2 == 0) {
            selectedIndex = 12;
        } else if (op1 == -1 && op2 == 1) {
            selectedIndex = 13;
        } else if (op1 == -1 && op2 == 2) {
            selectedIndex = 14;
        } else if (op1 == -1 && op2 == 3) {
            selectedIndex = 15;
        } else if (op1 == -1 && op2 == 4) {
            selectedIndex = 16;
        } else if (op1 == -1 && op2 == 5) {
            selectedIndex = 17;
        } else if (op1 == 7 && op2 == 7) {
            selectedIndex = 18;
        } else if (op1 == 8 && op2 == 8) {
            selectedIndex = 19;
        } else if (op1 == 5 && op2 == 6) {
            selectedIndex = 20;
        } else if (op1 == 6 && op2 == 5) {
            selectedIndex = 21;
        } else if (op1 == 5 && op2 == 4) {
            selectedIndex = 22;
        } else if (op1 == 4 && op2 == 5) {
            selectedIndex = 23;
        } else if (op1 == 8 && op2 == -1) {
            selectedIndex = 24;
        } else if (op1 == 7 && op2 == -1) {
            selectedIndex = 25;
        } else if (op1 == -1 && op2 == 6) {
            selectedIndex = 26;
        } else if (op1 == 6 && op2 == -1) {
            selectedIndex = 27;
        } else if (op1 == 0 && op2 == 2) {
            selectedIndex = 28;
        } else if (op1 == 2 && op2 == 0) {
            selectedIndex = 29;
        } else if (op1 == -1 && op2 == 7) {
            selectedIndex = 30;
        } else if (op1 == -1 && op2 == 8) {
            selectedIndex = 31;
        }else if (op1 == 6 && op2 == 6) {
            selectedIndex = 32;
        }else {
            selectedIndex = 0;
        }
        return selectedIndex;
    }

    /**
     * 鼠标双击事件响应
     * @param evt
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getClickCount()==2) {
            if (EBeanUtilities.isLeftButton(evt)) {
                // Only the first two entries are used, as the values for -91 and -90, so the owner
                // must return at least two.
                int[] idx = owner.getSelection();

                AttrTable attrs = EquationUtil.resolveAttrTable(app, null);
                ShortPairBuffer attrBuff = attrs.getPairBuffer();
                attrBuff.setValue(-91, idx[0]);
                attrBuff.setValue(-90, idx[1]);

                TextView tv = app.getTextView();
                if (style == null) {
                    // With no node to edit, the level comes from attribute 268435504, or -1 if
                    // that attribute is absent.
                    int lv = attrBuff.getValue(268435504, -1);
                    style = EquationFactory.createNode(tv.getPageView().getCurrentNode(), lv);
                    tv.removeShapes(new ViewItem[] {style});
                } else {
                    // When editing, the node's own level is the fallback if attribute 268435504 is
                    // absent.
                    int lv = attrBuff.getValue(268435504, style.getLevel());
                    int lv2 = tv.getPageView().getCurrentNode().getNodeLevel();
                    style.applyAttributes(attrs, lv, lv2, lv2);
                }

                // Cleared so that any later double-click takes the create path.
                style = null;
                owner.close();
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent evt) {

    }

    @Override
    public void mouseReleased(MouseEvent evt) {

    }

    @Override
    public void mouseEntered(MouseEvent evt) {

    }

    @Override
    public void mouseExited(MouseEvent evt) {

    }

    /**
     * 键盘事件响应
     * @param evt
     */
    @Override
    public void keyTyped(KeyEvent evt) {

    }

    @Override
    public void keyPressed(KeyEvent evt) {
        // This local shadows the field, so key moves never update the field.
        int selectedIndex = buttonGroup.getSelectIndex();

        if (evt.getKeyCode() == evt.VK_UP) {

            // Up from the first row (0..2) wraps to the last row: 1 becomes 31.
            if ((selectedIndex - 3) < 0) {
                selectedIndex += 30;
            }else if(selectedIndex == 3) {
                // Index 3 is sent to 0 and 4..5 go to 28..29, which mirrors the Down rules for
                // 27..28 and 29.
                selectedIndex = 0;
            }else if(selectedIndex >3 && selectedIndex <=5){
                selectedIndex += 24;
            }else{
                // All other indices move up five, so 10 becomes 5.
                selectedIndex-=5;
            }

        } else if (evt.getKeyCode() == evt.VK_DOWN) {

            if (selectedIndex==29){
                // 29 goes down to 32, the reverse of Up from 2.
                selectedIndex= 32;
            }else if(selectedIndex >26 && selectedIndex <=28) {
                selectedIndex -= 24;
            }else if((selectedIndex + 2) >= 31){
                // 30..32 wrap back to 0..2; otherwise the index moves down five, so 26 becomes 31.
                selectedIndex -=30;
            }else{
                selectedIndex+=5;
            }

        }

        // Any other key falls through and reselects the same index.
        buttonGroup.setSelectIndex(selectedIndex);
    }

    @Override
    public void keyReleased(KeyEvent evt) {

    }
}
