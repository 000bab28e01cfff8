/*
 * Lets the user edit a paper style (blank, grid, letter, or a fourth style that uses the
 * staff-line and 12/18 lists) and writes the choices back into a shared settings list. The
 * constructor takes that list. loadSettings copies its slots into fields and turns the stored line
 * and direction codes into combo indexes. buildControls then lays out the widgets, and
 * buildPreview selects the starting state and attaches the GridPanel preview. Radio clicks reach
 * applyStyle through selected, and combo and color changes refresh the preview in actionPerformed.
 * On OK, only a change found by isChanged converts the codes back and hands the list to the
 * controller.
 */
package app.paper.style;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.ColorBox;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;

import ui.LayoutMetrics;
import app.panel.geometry.PanelSizes;

import app.doc.api.control.DocumentController;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;

/**
 * 稿纸信笺设置对话框
 */
public class PaperStyleDialog extends EDialog implements ActionListener, EButtonGroupListener {
    /**
     * Spec choices for the letter style (index 2), swapped into specCombo through pointSizeModel.
     */
    String[] pointSizes = {"10", "15", "20", "24"};

    /**
     * Spec choices for the grid style, and also the list specCombo is built with, so it is shown
     * until another model is swapped in.
     */
    String[] gridSpecs = {"10 x 20", "15 x 20", "20 x 20", "20 x 25", "20 x 20 古典"};

    /**
     * Spec choices for style 3, shown through sizeModel.
     */
    String[] sizeOptions = {"12", "18"};

    /**
     * Line choices for styles 0 to 2. Combo index 0 is stored as flag 1 and index 1 as flag 0; see
     * loadSettings and the OK branch.
     */
    String[] lineKinds = {"双线", "单线"};

    /**
     * The only line choice for style 3, where lineCombo is then disabled.
     */
    String[] staffLineKinds = {"五线"};

    /**
     * 方向:水平, 垂直从右往左, 垂直从左往右, 所有文字 90°旋转, 所有文字 270°旋转, 中文文字 270°旋转
     */
    String[] directionOptions = {"水平", "垂直从右往左", "垂直从左往右",
            "所有文字 90° 旋转", "所有文字 270° 旋转", "中文文字 270° 旋转"};

    /**
     * Icons in the same order as directionOptions; buildControls pairs entry i of each into
     * directionItems.
     */
    ImageIcon[] directionIcons = null;

    /**
     * Passed to the init call at the end of buildControls and replaced by its return value.
     */
    private int result;

    /**
     * One {icon, label} array per direction, drawn by the icon-text renderer set on
     * directionCombo.
     */
    private Object[] directionItems;

    /**
     * 空白单选框
     */
    private ERadioButton blankRadio;
    /**
     * 稿纸样式单选框
     */
    private ERadioButton gridRadio;
    /**
     * 信纸样式单选框
     */
    private ERadioButton letterRadio;
    private ERadioButton customRadio;

    /**
     * 按钮组
     */
    private EButtonGroup styleGroup;

    /**
     * 规格下拉框
     */
    private EComboBox specCombo;

    /**
     * 线型下拉框
     */
    private EComboBox lineCombo;

    /**
     * Line color picker; its value goes to the preview and to slot 3 on OK.
     */
    private ColorBox colorBox;

    private EComboBox directionCombo;

    private EComboBox scopeCombo;

    /**
     * Titled frame around the preview; its height is fixed from the layout row reached when it is
     * created.
     */
    private EPanel previewPanel;

    /**
     * Inner panel sized to the frame's interior that holds the GridPanel.
     */
    private EPanel previewHolder;

    private GridPanel preview;

    /**
     * List read at load and written on OK. Slots: 0 style, 1 spec index, 2 line flag, 3 color, 4
     * direction code, 5 source scope type, 6 chosen scope index, 7 a value that disables the scope
     * combo when it is 4.
     */
    private List settings;

    /**
     * Alternative models swapped into specCombo and lineCombo per style. They are created at the
     * end of buildControls, so applyStyle and buildPreview can only run after it.
     */
    private DefaultComboBoxModel specModel, pointSizeModel, sizeModel,
            lineKindModel, staffLineModel;

    /**
     * Scope labels chosen by buildScopeItems from sourceScope.
     */
    private Object[] scopeItems;

    private DocumentController resultHandler;

    /**
     * Style as loaded from slot 0; -1 means no radio is selected.
     */
    private int styleIndex;

    private int specIndex;

    /**
     * Holds the combo index, not the stored flag, after loadSettings converts it, so isChanged can
     * compare it with lineCombo directly.
     */
    private int lineKindIndex;
    /**
     * 颜色
     */
    private Color color;

    /**
     * Holds the combo position, not the stored code, after the conversion in loadSettings.
     */
    private int directionIndex;

    /**
     * sourceScope comes from slot 5 and picks the scope labels. initialScope is the scope combo's
     * index once setup ends, and isChanged compares against it.
     */
    private int sourceScope, initialScope;

    /**
     * 是否启用应用于范围的下拉框
     */
    private boolean scopeEnabled;

    /**
     * obj must be a Vector laid out as described for settings, or null for defaults. Layout and
     * preselection finish before show, so the dialog appears already filled in.
     */
    public PaperStyleDialog(Frame f, boolean m, Object obj, DocumentController ctrl) {
        super(f, m);
        this.resultHandler = ctrl;
        this.settings = (Vector) obj;
        setTitle("稿纸信笺");
        loadSettings();
        this.show();
    }

    private void loadSettings() {
        if (this.settings == null) {
            // Default list: eight slots (the vector grows past its capacity of 7), all 0 except a
            // null color, so a null argument opens on the blank style.
            this.settings = new Vector(7);
            this.settings.add(0, 0);
            this.settings.add(1, 0);
            this.settings.add(2, 0);
            this.settings.add(3, null);
            this.settings.add(4, 0);
            this.settings.add(5, 0);
            this.settings.add(6, 0);
            this.settings.add(7, 0);
        }
        styleIndex = (Integer) this.settings.get(0);
        specIndex = (Integer) this.settings.get(1);
        lineKindIndex = (Integer) this.settings.get(2);
        // The stored flag and the combo index are inverse: flag 0 shows combo index 1, and any
        // other flag shows index 0.
        if (lineKindIndex == 0) {
            lineKindIndex = 1;
        } else {
            lineKindIndex = 0;
        }
        color = (Color) this.settings.get(3);
        directionIndex = (Integer) this.settings.get(4);
        sourceScope = (Integer) this.settings.get(5);
        // Only a 4 in slot 7 disables the scope combo; any other value leaves it enabled.
        scopeEnabled = ((Integer) this.settings.get(7)) == 4 ? false : true;
        // Stored direction codes differ from combo positions: 2 maps to index 4, 4 to 5, 7 to 2,
        // and others stay. The OK branch applies the inverse, so a stored 7 selects the third
        // entry and is written back as 7.
        if (directionIndex == 2) {
            directionIndex = 4;
        } else if (directionIndex == 4) {
            directionIndex = 5;
        } else if (directionIndex == 7) {
            directionIndex = 2;
        }
        // buildControls must run first, because buildPreview adds to previewHolder and uses the
        // combos and models it creates.
        this.buildControls();
        this.buildPreview();
    }

    /**
     * Reconfigures the widgets for a newly chosen radio index and pushes the resulting text, line
     * mode and color into the preview. The scope combo is only ever enabled here, and only when
     * scopeEnabled allows it. Indexes other than 0 to 3 change nothing.
     */
    private void applyStyle(int index) {
        if (index == 0) {
            specCombo.setEnabled(false);
            lineCombo.setModel(lineKindModel);
            lineCombo.setEnabled(false);
            colorBox.setEnabled(false);
            directionCombo.setEnabled(false);
            if (scopeEnabled) {
                scopeCombo.setEnabled(true);
            }

            preview.setStyle(0);
            preview.repaint();
        } else if (index == 1) {
            specCombo.setEnabled(true);
            lineCombo.setModel(lineKindModel);
            lineCombo.setEnabled(false);
            colorBox.setEnabled(true);
            // The model is swapped before setSelectedIndex(2) so the index applies to the grid
            // list, which selects "20 x 20".
            specCombo.setModel(specModel);
            specCombo.setSelectedIndex(2);
            directionCombo.setEnabled(true);
            if (scopeEnabled) {
                scopeCombo.setEnabled(true);
            }

            preview.setStyle(1);
            preview.setText(specCombo.getSelectedItem().toString());
            preview.setLineColor(colorBox.getColor());
            preview.repaint();
        } else if (index == 2) {
            specCombo.setEnabled(true);
            lineCombo.setEnabled(true);
            colorBox.setEnabled(true);
            // Letter style resets to the third point size "20" and to line index 0, which is saved
            // as flag 1.
            specCombo.setModel(pointSizeModel);
            specCombo.setSelectedIndex(2);
            lineCombo.setModel(lineKindModel);
            lineCombo.setSelectedIndex(0);
            directionCombo.setEnabled(true);
            if (scopeEnabled) {
                scopeCombo.setEnabled(true);
            }

            preview.setStyle(2);
            preview.setText(specCombo.getSelectedItem().toString());
            preview.setLineMode(lineCombo.getSelectedIndex());
            preview.setLineColor(colorBox.getColor());
            preview.repaint();
        } else if (index == 3) {
            specCombo.setEnabled(true);
            // Style 3 forces direction index 2 (stored code 7) and locks it, in line with OK,
            // which writes 7 for this style anyway. The spec combo shows whatever the size model
            // currently has selected.
            lineCombo.setModel(staffLineModel);
            lineCombo.setSelectedIndex(0);
            lineCombo.setEnabled(false);
            colorBox.setEnabled(true);
            specCombo.setModel(sizeModel);
            directionCombo.setSelectedIndex(2);
            directionCombo.setEnabled(false);
            if (scopeEnabled) {
                scopeCombo.setEnabled(true);
            }

            preview.setStyle(3);
            preview.setText(specCombo.getSelectedItem().toString());
            preview.setLineColor(colorBox.getColor());
            preview.repaint();
        }
    }

    /**
     * Preselects the loaded style without going through applyStyle, so the spec and line indexes
     * from the list are kept instead of being reset. Style -1 selects no radio and disables
     * everything, including the scope combo. Styles 0 and 3 share a branch that fills color and
     * direction but disables their widgets.
     */
    private void buildPreview() {
        preview = new GridPanel(styleIndex, directionIndex);
        previewHolder.add(preview);
        if (styleIndex == -1) {
            styleGroup.setSelectIndex(-1);
            specCombo.setEnabled(false);
            lineCombo.setEnabled(false);
            colorBox.setColor(color);
            colorBox.setEnabled(false);
            directionCombo.setEnabled(false);
            scopeCombo.setEnabled(false);
        } else if (styleIndex == 0 || styleIndex == 3) {
            specCombo.setSelectedIndex(2);
            specCombo.setEnabled(false);
            lineCombo.setEnabled(false);
            colorBox.setColor(color);
            colorBox.setEnabled(false);
            directionCombo.setSelectedIndex(directionIndex);
            directionCombo.setEnabled(false);
        } else {
            if (styleIndex == 1) {
                styleGroup.setSelectIndex(1);
                specCombo.setSelectedIndex(specIndex);
                lineCombo.setEnabled(false);
                colorBox.setColor(color);
                directionCombo.setSelectedIndex(directionIndex);

                preview.setLineColor(color);
            } else if (styleIndex == 2) {
                styleGroup.setSelectIndex(2);
                specCombo.setModel(pointSizeModel);
                specCombo.setSelectedIndex(specIndex);
                lineCombo.setSelectedIndex(lineKindIndex);
                colorBox.setColor(color);
                directionCombo.setSelectedIndex(directionIndex);

                preview.setLineColor(color);
            } else {
                styleGroup.setSelectIndex(3);
                specCombo.setModel(sizeModel);
                specCombo.setSelectedIndex(specIndex);
                lineCombo.setModel(staffLineModel);
                lineCombo.setSelectedIndex(0);
                lineCombo.setEnabled(false);
                colorBox.setColor(color);
                directionCombo.setSelectedIndex(2);
                directionCombo.setEnabled(false);

                preview.setLineColor(color);
            }
        }

        // Captured after all preselection, so isChanged compares against what the user first saw.
        initialScope = scopeCombo.getSelectedIndex();
        if (!scopeEnabled) {
            scopeCombo.setEnabled(false);
        }
    }

    /**
     * Lays out the form on absolute coordinates. The radios sit top-left with label and combo rows
     * below them, the preview frame sits to the right from y 0 down to the color row, and the
     * scope combo and buttons sit under the preview. top carries the running y, and each row adds
     * its height plus ROW_GAP.
     */
    private void buildControls() {
        directionItems = new Object[6];
        directionIcons = new ImageIcon[]{ImageLoader.getIcon(520),
                ImageLoader.getIcon(523), ImageLoader.getIcon(6671),
                ImageLoader.getIcon(522), ImageLoader.getIcon(521),
                ImageLoader.getIcon(524)};
        for (int i = 0; i < directionItems.length; i++) {
            directionItems[i] = new Object[]{directionIcons[i],
                    directionOptions[i]};
        }
        TextFontMetrics fm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);

        // The spec, line and direction rows share one label width, the widest of their three
        // labels plus a gap, so their combos line up.
        int labelWidth = Math.max(
                fm.stringWidth("规格(P):"),
                Math.max(fm.stringWidth("线型(Y):"),
                        fm.stringWidth("方向(O):")))
                + LayoutMetrics.LABEL_GAP;
        int panelWidth = LayoutMetrics.LEFT_MARGIN;

        // 预览框起始坐标
        int previewLeft = labelWidth + LayoutMetrics.COMBO_WIDTH + LayoutMetrics.COLUMN_GAP;
        // 预览框的右边界，用于按钮定位和对话框宽度
        int buttonLeft = previewLeft + PanelSizes.PREVIEW_WIDTH;

        int top = LayoutMetrics.ROW_GAP;
        blankRadio = new ERadioButton("空白(B)", true, 'B');
        // 单选框的左边距
        int leftOffset = Math.abs(panelWidth)
                > Math.abs(blankRadio.getInsets().left) ? -blankRadio.getInsets().left
                : panelWidth;
        // leftOffset example: with a margin of 10 and a radio inset of 4 it is -4, pulling the
        // radio left by its inset; with a margin of 2 and an inset of 4 it stays 2.
        blankRadio.added(panel, leftOffset, top);

        top += LayoutMetrics.RADIO_HEIGHT + LayoutMetrics.ROW_GAP;
        gridRadio = new ERadioButton("稿纸样式(G)", false, 'G');
        gridRadio.added(panel, leftOffset, top);

        top += LayoutMetrics.RADIO_HEIGHT + LayoutMetrics.ROW_GAP;
        letterRadio = new ERadioButton("信纸样式(E)", false, 'E');
        letterRadio.added(panel, leftOffset, top);

        // Array order defines the style indexes 0 to 3 stored in slot 0.
        ERadioButton[] group = new ERadioButton[]{blankRadio, gridRadio,
                letterRadio, customRadio};

        styleGroup = new EButtonGroup(group, this, null, this);

        panelWidth = panelWidth + UIConstants.DPIAdjust(3);

        // Adds a combo row height on top of the radios, which leaves an empty band before the spec
        // row.
        top += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.ROW_GAP;

        specCombo = new EComboBox(gridSpecs, LayoutMetrics.COMBO_WIDTH);
        specCombo.added(panel, panelWidth, top, new ELabel("规格(P):", 'P'), labelWidth,
                this);

        top += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.ROW_GAP;
        lineCombo = new EComboBox(lineKinds, LayoutMetrics.COMBO_WIDTH);
        lineCombo.added(panel, panelWidth, top, new ELabel("线型(Y):", 'Y'), labelWidth,
                this);

        top += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.ROW_GAP;
        colorBox = new ColorBox(LayoutMetrics.COMBO_WIDTH, 1);
        colorBox.added(panel, panelWidth, top, new ELabel("颜色(C):", 'C'), labelWidth,
                this);
        colorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
        colorBox.setAutoColor(null);

        // The preview frame's height equals this y, so its bottom ends three pixels short of the
        // row gap above the direction row.
        top = top + LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.ROW_GAP - 3;
        // 创建预览框
        previewPanel = new EPanel(" 预览", PanelSizes.PREVIEW_WIDTH, top, null);
        previewPanel.added(panel, previewLeft, 0);
        previewHolder = new EPanel();
        // The inner panel is inset by FRAME_INSET on the left, right and bottom, and by the
        // frame's title height at the top.
        previewHolder.setBounds(LayoutMetrics.FRAME_INSET, LayoutMetrics.FRAME_TITLE_HEIGHT,
                PanelSizes.PREVIEW_WIDTH - 2 * LayoutMetrics.FRAME_INSET,
                top - LayoutMetrics.FRAME_TITLE_HEIGHT - LayoutMetrics.FRAME_INSET);

        previewPanel.add(previewHolder);

        top += LayoutMetrics.ROW_GAP;
        directionCombo = new EComboBox(directionItems, LayoutMetrics.COMBO_WIDTH);
        directionCombo.added(panel, panelWidth, top, new ELabel("方向(O):", 'O'),
                labelWidth, this);
        directionCombo.setRenderer(new app.ui.render.IconTextRenderer());

        // Must run before scopeCombo is built, since it supplies scopeItems.
        buildScopeItems();

        int comboBoxWidth = LayoutMetrics.COMBO_WIDTH;

        // The label and combo together always span PREVIEW_WIDTH: a narrow label is widened, while
        // a wide one shrinks the combo. Example: with width 200 and combo 120, a label of 60
        // becomes 80, and a label of 90 cuts the combo to 110.
        int w = fm.stringWidth("应用于(A):") + LayoutMetrics.LABEL_GAP;
        if (w <= PanelSizes.PREVIEW_WIDTH - comboBoxWidth) {
            w = PanelSizes.PREVIEW_WIDTH - comboBoxWidth;
        } else {
            comboBoxWidth = PanelSizes.PREVIEW_WIDTH - w;
        }
        scopeCombo = new EComboBox(scopeItems, comboBoxWidth);
        scopeCombo.added(panel, previewLeft, top, new ELabel("应用于(A):", 'A'), w,
                this);

        // y0 is the dialog's bottom edge: one row below the scope combo, plus room for the buttons
        // and the bottom margin. The buttons are placed with their tops at y0 minus their height,
        // right-aligned to the preview's right edge.
        int y0 = scopeCombo.getY() + LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.ROW_GAP
                + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BOTTOM_MARGIN;

        top += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.ROW_GAP;
        this.specCombo.addActionListener(this);
        lineCombo.addActionListener(this);
        colorBox.addActionListener(this);
        directionCombo.addActionListener(this);
        scopeCombo.addActionListener(this);
        ok = new EButton("确定", panel, buttonLeft - 2 * LayoutMetrics.BUTTON_WIDTH
                - LayoutMetrics.BUTTON_GAP, y0 - LayoutMetrics.BUTTON_HEIGHT, this);
        cancel = new EButton("取消", panel, buttonLeft - LayoutMetrics.BUTTON_WIDTH,
                y0 - LayoutMetrics.BUTTON_HEIGHT, this);

        ok.addActionListener(this);
        result = init(result, buttonLeft, y0);

        // Built after the combos, which start from the plain arrays; these models are only swapped
        // in later by applyStyle and buildPreview.
        specModel = new DefaultComboBoxModel(gridSpecs);
        pointSizeModel = new DefaultComboBoxModel(pointSizes);
        sizeModel = new DefaultComboBoxModel(sizeOptions);
        lineKindModel = new DefaultComboBoxModel(lineKinds);
        staffLineModel = new DefaultComboBoxModel(staffLineKinds);

    }

    /**
     * Picks scope labels for the type read from slot 5. The index chosen in this list is what OK
     * writes to slot 6, so that index's meaning depends on the type. Types not listed leave
     * scopeItems null.
     */
    private void buildScopeItems() {
        switch (sourceScope) {
            case 0:
                scopeItems = new Object[]{"整篇文档", "插入点之后"};
                break;
            case 1:
            case 5:
                scopeItems = new Object[]{"整篇文档", "所选文字"};
                break;
            case 2:
                scopeItems = new Object[]{"本节", "插入点之后", "整篇文档"};
                break;
            case 3:
            case 8:
                scopeItems = new Object[]{"所选节", "所选文字", "整篇文档"};
                break;
            case 4:
            case 7:
                scopeItems = new Object[]{"所选节", "整篇文档"};
                break;
            case 6:
                scopeItems = new Object[]{"所选文字", "整篇文档"};
                break;
            case 9:
                scopeItems = new Object[]{"整篇文档"};
                break;
            default:
                break;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Combo and color events only refresh the preview, and nothing is written to the list
        // until OK.
        Object src = e.getSource();
        if (src == specCombo) {
            // A null selection clears the preview text instead of calling toString on null.
            if (specCombo.getSelectedItem() != null) {
                preview.setText(specCombo.getSelectedItem().toString());
            } else {
                preview.setText("");
            }
            preview.repaint();
        } else if (src == lineCombo) {
            preview.setLineMode(lineCombo.getSelectedIndex());
            preview.repaint();
        } else if (src == colorBox) {
            preview.setLineColor(colorBox.getColor());
            preview.repaint();
        } else if (src == directionCombo) {
            preview.setLayoutMode(directionCombo.getSelectedIndex());
            preview.repaint();
        } else if (src == ok) {
            // An unchanged dialog closes without calling the controller.
            if (this.isChanged()) {
                settings.set(0, styleGroup.getSelectIndex());
                settings.set(1, specCombo.getSelectedIndex());
                // Inverse of loadSettings: combo index 0 is stored as 1, and any other index as 0.
                settings.set(2,
                        lineCombo.getSelectedIndex() == 0 ? 1 : 0);
                Color color = colorBox.getColor();
                settings.set(3, color);
                // Converts the combo position back to the stored code (4 to 2, 5 to 4, 2 to 7),
                // and style 3 always stores 7 whatever is selected. Slots 5 and 7 keep their
                // loaded values.
                int d = directionCombo.getSelectedIndex();
                if (d == 4) {
                    d = 2;
                } else if (d == 5) {
                    d = 4;
                } else if (d == 2) {
                    d = 7;
                }
                if (styleGroup.getSelectIndex() == 3) {
                    d = 7;
                }
                settings.set(4, d);
                settings.set(6, scopeCombo.getSelectedIndex());
                // The dialog closes only when the controller returns true; otherwise it stays open
                // with the user's choices.
                if ((Boolean) resultHandler.execute(settings, 7, 0)) {
                    close();
                }

            } else {
                close();
            }

        }
    }

    /**
     * Returns false when nothing the chosen style uses differs from the loaded values. Blank
     * compares only style and scope, grid ignores the line combo, and other styles compare all six
     * values. Color uses == on the Color references. Example: loaded as grid, the user picks
     * letter, the style differs in every check, so the result is true.
     */
    private boolean isChanged() {
        if (this.styleIndex == 0
                && this.styleIndex == styleGroup.getSelectIndex()
                && initialScope == scopeCombo.getSelectedIndex()) {
            return false;
        }
        if (this.styleIndex == 1
                && this.styleIndex == styleGroup.getSelectIndex()
                && this.specIndex == specCombo.getSelectedIndex()
                && this.color == colorBox.getColor()
                && this.directionIndex == directionCombo.getSelectedIndex()
                && initialScope == scopeCombo.getSelectedIndex()) {
            return false;
        }
        if (this.styleIndex == styleGroup.getSelectIndex()
                && this.specIndex == specCombo.getSelectedIndex()
                && this.lineKindIndex == lineCombo.getSelectedIndex()
                && this.color == colorBox.getColor()
                && this.directionIndex == directionCombo.getSelectedIndex()
                && initialScope == scopeCombo.getSelectedIndex()) {
            return false;
        }
        return true;
    }

    @Override
    public void selected(EButtonGroup src, int which) {
        if (src == styleGroup) {
            applyStyle(which);
        }
    }

    @Override
    protected void extraAction() {
        ok.removeActionListener(this);
        styleGroup.removeEButtonGroupListener(this);
        specCombo.removeActionListener(this);
        lineCombo.removeActionListener(this);
        colorBox.removeActionListener(this);
        blankRadio = null;
        gridRadio = null;
        letterRadio = null;
        customRadio = null;
        styleGroup = null;
        specCombo = null;
        lineCombo = null;
        colorBox = null;
        scopeCombo = null;
        directionCombo = null;
        specModel.removeAllElements();
        specModel = null;
        pointSizeModel.removeAllElements();
        pointSizeModel = null;
        sizeModel.removeAllElements();
        sizeModel = null;
        lineKindModel.removeAllElements();
        lineKindModel = null;
        staffLineModel.removeAllElements();
        staffLineModel = null;
        preview = null;
        previewHolder = null;
    }

    /**
     * Opens the dialog without an owner frame, with default settings and without a controller,
     * after UIConstants is initialized.
     */
    public static void main(String[] args) {
        UIConstants.initialize(-1);
        new PaperStyleDialog(null, false, null, null);
    }
}
