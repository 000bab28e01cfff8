/*
 * Edits the fill of one table object. initFill reads the object's fill type, primary and secondary
 * colors, scheme indices and picture mode through CellAttributes3. It then builds one of two
 * layouts: a translucency layout (translucency allowed and fillMode 4), or a full layout with a
 * pattern color box and a style combo. Control events reach actionPerformed, which updates these
 * fields and calls refreshPaint to rebuild the preview Paint and push it to the PaintSwatch
 * listener. commitFill encodes the fields back into the table and returns the resulting object id,
 * or 0 when there is nothing to encode.
 */
package emo.dialog.texture;

import ui.LayoutMetrics;
import app.color.picker.ColorFillPanel;
import app.border.ui.TableBorderPainter;
import app.props.ColorScheme;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil2;
import emo.doors.AttrTable;
import emo.ebeans.ColorBox;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import layout.dialog.FillPanelMetrics;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class TextureFillPanel extends JPanel implements java.awt.event.ActionListener {

    private AppContext2 workbook;
    private AttrTable document;
    /**
     * Table id used in every CellAttributes3 call and in setLocked; nothing in this class
     * reassigns it.
     */
    private int tableId = 268435479;
    /**
     * Starts as the id passed to the constructor. When the fill picker confirms, it is replaced by
     * the picker's object id, so later reads and commitFill use the new id.
     */
    private int cellIndex; // 选中对象的编码
    /**
     * Number of style entries listed in the combo when styleMode is not 1; also the upper bound
     * when clamping the first combo selection.
     */
    private final int fullStyleCount = 61;
    /**
     * Number of style entries listed when styleMode is 1; matches the 37 positions 0 to 36 that
     * toBaseIndex returns and toExtendedIndex accepts.
     */
    private final int reducedStyleCount = 37;
    private EComboBox styleCombo; // 样式
    private ColorFillPanel fillPicker;
    private ColorBox colorBox;
    private ECheckBox translucentCheck; // 半透明
    private PaintSwatch listener;
    private TextureCellRenderer styleRenderer;
    /**
     * Created here but used only by setListener and dispose in this class.
     */
    private TextureGridPanel patternChooser = new TextureGridPanel(true);
    private Color color;
    private int colorIndex;
    private ColorScheme colorExtra;
    private Color patternColor;
    private int patternColorIndex;
    private ColorScheme patternExtra;
    /**
     * -1 until a picture mode is read; refreshPaint and commitFill treat any value of 0 or below
     * as no pattern.
     */
    private int styleIndex = -1;
    private Paint paint;
    private EDialog dialog;
    private boolean changed; // 颜色或式样有变化。
    /**
     * 4 selects the translucency layout when translucency is allowed; 5 disables the style combo
     * in the full layout.
     */
    private int fillMode;
    private boolean translucentAllowed;
    /**
     * Passed to the check box as its state; refreshPaint passes translucency == 2 as the last flag
     * to the paint factories.
     */
    private byte translucency;
    private boolean translucencyChanged; // 半透明是否有变化，包括图案和颜色有无，视为有变化。
    /**
     * With 2 or Integer.MAX_VALUE, refreshPaint and commitFill work from the color and style
     * fields. With any other value, refreshPaint takes the fill picker's paint.
     */
    private int fillType;
    private Color[] palette;
    /**
     * Copied from workbook.patternStyleMode only in the full layout. It therefore stays 0 in the
     * translucency layout, where refreshPaint uses createPaintWithMapping.
     */
    private int styleMode;

    /**
     * Stores its arguments and builds the controls at once; the null layout means every child is
     * placed by its own added call and setSize.
     */
    public TextureFillPanel(AppContext2 workbook, AttrTable document, EDialog dialog, int index, int fillMode,
            boolean translucentAllowed, int splitCount, PaintSwatch listener,
            final Color[] paletteColors) {
        this.workbook = workbook;
        this.document = document;
        this.dialog = dialog;
        this.cellIndex = index;
        this.fillMode = fillMode;
        this.translucentAllowed = translucentAllowed;
        this.listener = listener;
        this.palette = paletteColors;

        setLayout(null);
        initFill(index, splitCount);
    }

    private void initFill(int index, int splitCount) {
        TextureFillPanel self = this;
        // Read first because both the check box enabling and refreshPaint depend on it.
        fillType = CellAttributes3.getFillType(document, tableId, index);
        Rectangle r = null;
        if (listener != null) {
            // 按分割数缩小预览区域
            r = listener.getGeometry();
            // For example, a 200 by 100 geometry becomes 100 by 50 for four parts, 100 by 100 for
            // three and 200 by 50 for two; other counts leave it whole. Only the translucency
            // layout passes r on to the fill picker.
            if (splitCount == 4) {
                r.width /= 2;
                r.height /= 2;
            } else if (splitCount == 3) {
                r.width /= 2;
            } else if (splitCount == 2) {
                r.height /= 2;
            }
            listener.setSplitCount(splitCount);
        }

        // This branch returns early, so colorBox, styleCombo and styleRenderer stay null. Their
        // branches in actionPerformed then never match an event source.
        if (translucentAllowed && fillMode == 4) {
            translucentCheck = new ECheckBox(" 半透明(T)", false, 'T');
            translucentCheck.added(self, LayoutMetrics.fieldWidth + UIConstants.DPIAdjust(40),
                    FillPanelMetrics.checkBoxTop + LayoutMetrics.margin);
            translucentCheck.setSize(LayoutMetrics.fieldWidth, LayoutMetrics.fieldHeight);
            translucentCheck.setThreeState(translucency == (byte) 1);
            translucentCheck.setState(translucency);
            if (translucentCheck != null) {
                translucentCheck.addActionListener(this);
            }
            fillPicker = new ColorFillPanel(workbook, document, index, r);
            fillPicker.buildPanel(dialog, self, 5, this);
            patternColorIndex = CellAttributes3.getSecondaryColorIndex(document, tableId, index);
            patternExtra = CellAttributes3.getSecondaryScheme(document, tableId, index);
            // With a scheme index and a palette, the palette entry is used, passed through the
            // scheme's applyColor when a scheme is stored. Without both, the stored secondary
            // color is used as is.
            if (patternColorIndex != -1 && palette != null) {
                patternColor = patternExtra != null ? patternExtra.applyColor(palette[patternColorIndex], 0) : palette[patternColorIndex];
            } else {
                patternColor = CellAttributes3.getSecondaryColor(document, tableId, index);
            }
            // Same rule for the primary color, falling back to getFillColor.
            colorIndex = CellAttributes3.getPrimaryColorIndex(document, tableId, index);
            colorExtra = CellAttributes3.getPrimaryScheme(document, tableId, index);
            if (colorIndex != -1 && palette != null) {
                color = colorExtra != null ? colorExtra.applyColor(palette[colorIndex], 0) : palette[colorIndex];
            } else {
                color = CellAttributes3.getFillColor(document, tableId, index);
            }
            styleIndex = CellAttributes3.getPictureMode(document, tableId, index);
            // 填充类型为 2 且没有图案样式时，才可修改半透明
            translucentCheck.setEnabled(fillType == 2 && styleIndex <= 0);
            // Builds the first preview; with styleMode still 0, the mapping factory is used.
            refreshPaint();
            return;
        } else {
            new ETitle("填充", LayoutMetrics.titleWidth).added(self, LayoutMetrics.margin, 0);
            fillPicker = new ColorFillPanel(workbook, document, index, null);
            // The returned panel is the parent for the pattern title, color box and style combo
            // below.
            JPanel panel = fillPicker.buildPanel(dialog, self, 1, this);
            // 有配色方案序号时按调色板取背景色，否则直接读取背景色
            patternColorIndex = CellAttributes3.getSecondaryColorIndex(document, tableId, index);
            patternExtra = CellAttributes3.getSecondaryScheme(document, tableId, index);
            if (patternColorIndex != -1 && palette != null) {
                patternColor = patternExtra != null ? patternExtra.applyColor(palette[patternColorIndex], 0) : palette[patternColorIndex];
            } else {
                patternColor = CellAttributes3.getSecondaryColor(document, tableId, index);
            }
            // 图案
            new ETitle("图案", LayoutMetrics.titleWidth).added(panel, LayoutMetrics.margin,
                    FillPanelMetrics.patternTitleTop);
            colorBox = new ColorBox(LayoutMetrics.fieldWidth, 1);
            colorBox.setAutoColor(UIConstants.WINDOW_FONTCOLOR);
            colorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
            colorBox.added(panel, LayoutMetrics.margin, FillPanelMetrics.colorRowTop, new ELabel("颜色(C):", 'C'),
                    -1, dialog);
            colorBox.setSize(LayoutMetrics.fieldWidth, LayoutMetrics.fieldHeight);
            colorIndex = CellAttributes3.getPrimaryColorIndex(document, tableId, index);
            colorExtra = CellAttributes3.getPrimaryScheme(document, tableId, index);
            if (colorIndex != -1 && palette != null) {
                color = colorExtra != null ? colorExtra.applyColor(palette[colorIndex], 0) : palette[colorIndex];
            } else {
                color = CellAttributes3.getFillColor(document, tableId, index);
            }
            colorBox.setColor(color);
            // The color box gets scheme entries only when translucency is allowed and a palette
            // exists; otherwise it holds just the plain color set above.
            if (translucentAllowed && palette != null) {
                colorBox.setScheme(palette, ColorUtil2.colorNames(palette), colorIndex, colorExtra);
            }
            // 样式
            styleMode = workbook.patternStyleMode;
            // 模式 1 时可选的样式较少
            String[] items = new String[styleMode == 1 ? reducedStyleCount : fullStyleCount];
            int n = items.length;
            // The items are only the strings "0" up to n-1; the renderer, built with styleMode,
            // draws each entry.
            for (int i = 0; i < n; i++) {
                items[i] = Integer.toString(i);
            }
            styleCombo = new EComboBox(items, LayoutMetrics.fieldWidth);
            // With no primary color, the renderer gets WINDOW_FONTCOLOR in its place;
            // actionPerformed later updates it through setBackColor.
            if (color == null) {
                styleRenderer = new TextureCellRenderer(UIConstants.MESSAGEBOX_FONTCOLOR, UIConstants.WINDOW_FONTCOLOR,
                        FillPanelMetrics.swatchWidth, FillPanelMetrics.swatchHeight, styleMode);
            } else {
                styleRenderer = new TextureCellRenderer(UIConstants.MESSAGEBOX_FONTCOLOR, color,
                        FillPanelMetrics.swatchWidth, FillPanelMetrics.swatchHeight, styleMode);
            }
            styleCombo.setRenderer(styleRenderer);
            styleCombo.added(panel, LayoutMetrics.margin, FillPanelMetrics.styleRowTop, new ELabel("样式(Y):", 'Y'),
                    -1, dialog);
            styleCombo.setSize(LayoutMetrics.fieldWidth, LayoutMetrics.fieldHeight);
            styleIndex = CellAttributes3.getPictureMode(document, tableId, index);
            // Stored picture modes use the extended numbering, so they are turned into combo
            // positions. For example, 31 becomes 29 and 59 becomes 36, while an unlisted value
            // such as 30 becomes 0.
            if (styleMode == 1) { 
                styleIndex = toBaseIndex(styleIndex);
            }
            // Values of 0 or below, or 61 and above, select entry 0.
            styleCombo.setSelectedIndex(styleIndex <= 0 || styleIndex >= fullStyleCount ? 0 : styleIndex);
            styleCombo.setEnabled(fillMode != 5);
            // Turns -1 into 0, so the -1 check in actionPerformed's picker branch does not fire
            // and toExtendedIndex yields 0 at commit. The color box stays off while there is no
            // pattern.
            if (styleIndex <= 0) {
                styleIndex = 0;
                colorBox.setEnabled(false);
            }
            refreshPaint();
            // Listeners are added last, so events raised while the controls are set up do not
            // reach actionPerformed or set changed.
            colorBox.addActionListener(this);
            styleCombo.addActionListener(this);
        }
    }

    // 用户操作触发的事件监听器
    @Override
    public void actionPerformed(ActionEvent e) {
        // Each branch updates the fields for its source. The shared tail then rebuilds the preview
        // and sets changed, whatever the source.
        Object source = e.getSource();
        if (source.equals(colorBox)) {
            color = colorBox.getColor();
            colorIndex = colorBox.getScheme();
            colorExtra = colorBox.getExtra();
            styleRenderer.setBackColor(color);
            styleCombo.repaint();
            // A color or style edit forces fillType 2, so refreshPaint and commitFill take the
            // color and style path even if the object had another fill type.
            fillType = 2;
        } else if (source.equals(styleCombo)) {
            styleIndex = styleCombo.getSelectedIndex();
            fillType = 2;
            // 如果样式为0无图案，那么颜色选择为不可用状态，否则颜色可用
            if (styleIndex <= 0) {
                colorBox.setEnabled(false);
            } else {
                colorBox.setEnabled(true);
            }
        } else if (source.equals(fillPicker)) {
            // Only a confirmed picker moves cellIndex to its object id. A fill type of
            // Integer.MAX_VALUE for that id leaves fillType as it was.
            if (fillPicker.isConfirmed()) {
                cellIndex = fillPicker.getObjectId();
                int ft = CellAttributes3.getFillType(document, tableId, cellIndex);
                if (ft != Integer.MAX_VALUE) {
                    fillType = ft;
                }
            }
            // Taken even when the picker was not confirmed.
            patternColor = fillPicker.getSelectedColor();
            if (patternColor != null) {
                // Set before the check box test below, which may overwrite it in fillMode 4.
                translucencyChanged = true;
                if (translucentAllowed && fillPicker.isConfirmed()) {
                    // 重新读取确认后的填充属性
                    patternColor = CellAttributes3.getSecondaryColor(document, tableId, cellIndex);
                    patternColorIndex = CellAttributes3.getSecondaryColorIndex(document, tableId, cellIndex);
                    patternExtra = CellAttributes3.getSecondaryScheme(document, tableId, cellIndex);
                    color = CellAttributes3.getFillColor(document, tableId, cellIndex);
                    colorIndex = CellAttributes3.getPrimaryColorIndex(document, tableId, cellIndex);
                    colorExtra = CellAttributes3.getPrimaryScheme(document, tableId, cellIndex);
                    if (fillMode == 4) {
                        styleIndex = CellAttributes3.getPictureMode(document, tableId, cellIndex);
                        if (translucentCheck != null) {
                            // 无前景色且无图案样式时，才可修改半透明
                            translucentCheck.setEnabled(color == null && styleIndex < 0);
                            // Translucency survives only with no primary color and no pattern;
                            // otherwise it is reset to 0. The change flag then compares the check
                            // box state with the result, e.g. state 2 with a color present gives 0
                            // and a change.
                            translucency = (color == null && styleIndex < 0) ? translucency : 0;
                            translucencyChanged = (translucentCheck.getState() != translucency);
                        }
                    }
                }
                // 有背景色而未指定样式时，样式取第一个
                if ((patternColor != null || patternColorIndex >= 0) && styleIndex == -1) {
                    styleIndex = 0;
                }
            } else if (translucentCheck != null) {
                translucentCheck.setEnabled(false);
            }
        } else if (source.equals(translucentCheck)) {
            // Compared before translucency is overwritten, since the comparison needs the previous
            // value.
            translucencyChanged = (translucentCheck.getState() != translucency);
            translucency = (byte) translucentCheck.getState();
        }
        refreshPaint();
        changed = true;
    }

    public Color getPatternColor() {
        return patternColor;
    }

    public int getPatternColorIndex() {
        return patternColorIndex;
    }

    public ColorScheme getPatternExtra() {
        return patternExtra;
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * Unlocks the entry, picks the result, then locks it again. A fill type other than 2 or
     * Integer.MAX_VALUE returns cellIndex unchanged, except that types 0, 1 and 3 give 0 outside
     * the translucency layout. On the color and style path, no colors, no scheme indices and a
     * styleIndex of 0 or below give 0. Otherwise encodeEffect builds the result from cellIndex and
     * the current fields.
     */
    public int commitFill() {
        // 编码前解除锁定，完成后恢复
        document.setLocked(tableId, cellIndex, false);
        int result = cellIndex;
        // In styleMode 1, the combo position goes back to the stored numbering, e.g. 33 becomes
        // 53. The empty check below still tests the unconverted styleIndex.
        int si = styleMode == 1 ? toExtendedIndex(styleIndex) : styleIndex;
        if (fillType != 2 && fillType != Integer.MAX_VALUE) {
            if ((fillType == 0 || fillType == 1 || fillType == 3) && (!translucentAllowed || fillMode != 4)) {
                result = 0;
            }
        } else if (patternColor == null && patternColorIndex == -1 && color == null && colorIndex == -1
                && styleIndex <= 0) {
            result = 0;
        } else {
            result = CellAttributes3.encodeEffect(document, tableId, result, si, colorIndex, colorExtra, color,
                    patternColorIndex, patternExtra, patternColor, 0);
        }
        // No branch returns early, so the entry is locked again on every normal path.
        document.setLocked(tableId, cellIndex, true);
        return result;
    }

    public byte getTranslucency() {
        return translucency;
    }

    /**
     * Always updates the field, but updates the check box and preview only in the translucency
     * layout, where the box exists.
     */
    public void setTranslucency(byte value) {
        translucency = value;
        if (translucentCheck != null) {
            translucentCheck.setState(value);
            refreshPaint();
        }
    }

    /**
     * Picks the preview paint. It is null when the color and style path has no colors and no
     * pattern, and the fill picker's paint for any other fill type. Otherwise it is a pattern
     * paint from styleIndex, color and patternColor, with translucency 2 asking for the
     * translucent form.
     */
    private void refreshPaint() {
        if (patternColor == null && color == null && styleIndex <= 0
                && (fillType == 2 || fillType == Integer.MAX_VALUE)) {
            paint = null;
        } else if (fillType != 2 && fillType != Integer.MAX_VALUE) {
            paint = fillPicker.getPaint();
        } else if (styleMode == 1) {
            paint = TextureGridPanel.createPaintWithVariant(styleIndex, color, patternColor, true, translucency == 2);
        } else {
            paint = TextureGridPanel.createPaintWithMapping(styleIndex, color, patternColor, true, translucency == 2);
        }
        if (listener != null) {
            // A null patternColor counts as white for the test below.
            Color selected = patternColor;
            if (patternColor == null) {
                selected = Color.white;
            }
            listener.setSplitStyle(fillType);
            // The listener must also be a TableBorderPainter, or the cast throws
            // ClassCastException. The flag is true when red times 2.5 plus green times 5 plus blue
            // is at most 515: black gives 0 and true, white gives 2167.5 and false.
            listener.setPaint(paint);
            ((TableBorderPainter) listener)
                    .setSelected3(selected.getRed() * 2.5 + selected.getGreen() * 5 + selected.getBlue() <= 515.0);
            listener.repaint();
        }
    }

    /**
     * Also passes the listener to patternChooser. It does not rebuild the preview, so the new
     * listener gets a paint at the next refreshPaint.
     */
    public void setListener(PaintSwatch l) {
        listener = l;
        patternChooser.setCellListener(l);
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Reports translucencyChanged, which also turns true whenever the fill picker yields a color.
     */
    public boolean isPatternChanged() {
        return translucencyChanged;
    }

    /**
     * Turns a position in the 37-entry list into a stored style number. Positions 0 to 28 stay the
     * same, and 29 to 36 become 31, 32, 35, 36, 53, 55, 57 and 59. Any other input gives -1.
     */
    public static int toExtendedIndex(int si) {
        int i = si;
        switch (si) {
        case 0:
            i = 0;
            break;
        case 1:
            i = 1;
            break;
        case 2:
            i = 2;
            break;
        case 3:
            i = 3;
            break;
        case 4:
            i = 4;
            break;
        case 5:
            i = 5;
            break;
        case 6:
            i = 6;
            break;
        case 7:
            i = 7;
            break;
        case 8:
            i = 8;
            break;
        case 9:
            i = 9;
            break;
        case 10:
            i = 10;
            break;
        case 11:
            i = 11;
            break;
        case 12:
            i = 12;
            break;
        case 13:
            i = 13;
            break;
        case 14:
            i = 14;
            break;
        case 15:
            i = 15;
            break;
        case 16:
            i = 16;
            break;
        case 17:
            i = 17;
            break;
        case 18:
            i = 18;
            break;
        case 19:
            i = 19;
            break;
        case 20:
            i = 20;
            break;
        case 21:
            i = 21;
            break;
        case 22:
            i = 22;
            break;
        case 23:
            i = 23;
            break;
        case 24:
            i = 24;
            break;
        case 25:
            i = 25;
            break;
        case 26:
            i = 26;
            break;
        case 27:
            i = 27;
            break;
        case 28:
            i = 28;
            break;
        case 29:
            i = 31;
            break;
        case 30:
            i = 32;
            break;
        case 31:
            i = 35;
            break;
        case 32:
            i = 36;
            break;
        case 33:
            i = 53;
            break;
        case 34:
            i = 55;
            break;
        case 35:
            i = 57;
            break;
        case 36:
            i = 59;
            break;
        default:
            i = -1;
            break;
        }
        return i;
    }
    /**
     * Inverse of toExtendedIndex for the values it produces, e.g. 53 becomes 33 and back. Every
     * other input, including -1 and unlisted numbers such as 29, gives 0.
     */
    public static int toBaseIndex(int si){
    	int i = si;
    	switch(si){
    	case 0:	i=0;	break;
    	case 1:	i=1;	break;
    	case 2:	i=2;	break;
    	case 3:	i=3;	break;
    	case 4:	i=4;	break;
    	case 5:	i=5;	break;
    	case 6:	i=6;	break;
    	case 7:	i=7;	break;
    	case 8:	i=8;	break;
    	case 9:	i=9;	break;
    	case 10:i=10;break;
    	case 11:i=11;break;
    	case 12:i=12;break;
    	case 13:i=13;break;
    	case 14:i=14;break;
    	case 15:i=15;break;
    	case 16:i=16;break;
    	case 17:i=17;break;
    	case 18:i=18;break;
    	case 19:i=19;break;
    	case 20:i=20;break;
    	case 21:i=21;break;
    	case 22:i=22;break;
    	case 23:i=23;break;
    	case 24:i=24;break;
    	case 25:i=25;break;
    	case 26:i=26;break;
    	case 27:i=27;break;
    	case 28:i=28;break;
    	case 31:i=29;break;
    	case 32:i=30;break;
    	case 35:i=31;break;
    	case 36:i=32;break;
    	case 53:i=33;break;
    	case 55:i=34;break;
    	case 57:i=35;break;
    	case 59:i=36;break;
    	default: i=0;break;
    	}
    	return i;
    }
    /**
     * Detaches this panel from both controls before dropping them and releases the fill picker and
     * the pattern cells. It then removes the children, clears the remaining references and sets
     * cellIndex to -1.
     */
    public void dispose() {
        colorBox.removeActionListener(this);
        styleCombo.removeActionListener(this);
        colorBox = null;
        fillPicker.release();
        fillPicker = null;
        patternChooser.disposeCells();
        patternChooser = null;
        removeAll();
        cellIndex = -1;
        listener = null;
        paint = null;
        palette = null;
        colorExtra = null;
        patternExtra = null;
    }
}
