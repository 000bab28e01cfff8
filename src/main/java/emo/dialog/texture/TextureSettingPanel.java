/*
 * Lets the user choose a texture pattern with foreground and background colors for one table
 * object. loadCell reads the object's colors, scheme indices, brush segments and picture mode from
 * an AttrTable. With a palette, it settles each color on a scheme entry from 0 to 11, or else on a
 * plain color, swapping in another entry or color where the two would match, then sets the grid
 * colors and selection. Box and grid events reach actionPerformed and propertyChange; color
 * changes run refreshPreview, which recolors the grid and sends the selected TexturePaint to the
 * PaintSwatch listener. commitStyle encodes the choice.
 */
package emo.dialog.texture;

import app.chart.style.ColorPalette;
import app.format.presets.PatternFills;
import app.props.ColorScheme;
import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.ebeans.ColorBox;
import emo.ebeans.EBorder;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;
import ui.LayoutMetrics;
import layout.dialog.PatternPanelMetrics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class TextureSettingPanel extends JPanel implements PropertyChangeListener, java.awt.event.ActionListener {

    /**
     * Foreground and background pickers. With a palette, they hold the scheme indices and extras
     * that commitStyle encodes.
     */
    protected ColorBox foregroundBox, backgroundBox;
    private Color[] colors;
    private String[] schemeNames;
    private ColorPalette document;
    /**
     * Selected cells used to look up mapped palette colors in the constructor and in loadCell.
     */
    private int[] selectedCells;
    private ELabel patternLabel, descriptionLabel, foregroundLabel, backgroundLabel;
    /**
     * Resolved colors. These, not the box colors, are what commitStyle encodes and refreshPreview
     * draws.
     */
    private Color foregroundColor = Color.black;
    private Color backgroundColor = Color.white;
    private PaintSwatch listener;
    private int cellIndex = -1; // 选中对象的编码
    /**
     * Texture grid whose selected index is the pattern; -1 means none.
     */
    TextureGridPanel patternChooser;
    /**
     * 1 switches pattern indices to the compact 17-entry numbering. 0 and 1 pick different default
     * scheme entries in loadCell. 5 is passed as true to the grid.
     */
    private int mode = -1;
    private AttrTable sheetContext;
    /**
     * Same table id as in TextureFillPanel, used in every CellAttributes3 call.
     */
    private int tableId = 268435479;

    /**
     * Builds no child components and leaves every field at its default.
     */
    public TextureSettingPanel(EDialog dialog) {
    }

    /**
     * 构造一个图案设置面板。
     * 
     * @param d      当前应用程序文档
     * @param dialog 父对话框
     */
    public TextureSettingPanel(ColorPalette d, EDialog dialog, int[] selected) {
        // Uses mode 0.
        this(d, dialog, 0, selected);
    }

    /**
     * 构造一个图案设置面板。
     * 
     * @param d      当前应用程序文档
     * @param dialog 父对话框
     */
    public TextureSettingPanel(ColorPalette d, EDialog dialog, int md, int[] selected) {
        document = d;
        selectedCells = selected;
        mode = md;
        // The two boxes share the panel width less the gap and both insets. For example, a width
        // of 300, a gap of 20 and an inset of 10 give (300 - 20 - 20) / 2 = 130 each.
        int colorBoxWidth = (PatternPanelMetrics.panelWidth - PatternPanelMetrics.columnGap
                - PatternPanelMetrics.boxInset * 2) / 2;
        // Mode 1 builds the foreground box with the one-argument constructor; other modes, and the
        // background box, also pass 0.
        if (md == 1) {
            foregroundBox = new ColorBox(colorBoxWidth);
        } else {
            foregroundBox = new ColorBox(colorBoxWidth, 0);
        }
        backgroundBox = new ColorBox(colorBoxWidth, 0);

        // With a palette, both boxes take the colors mapped for the selected cells, foreground on
        // entry 0 and background on entry 5. Without one, they show plain black and white.
        if (document != null) {
            colors = (document).getMappedColors(selected);
            schemeNames = PatternFills.backgroundEffectNames;
            foregroundBox.setScheme(colors, schemeNames, 0, null);
            backgroundBox.setScheme(colors, schemeNames, 5, null);
        } else {
            foregroundBox.setColor(Color.BLACK);
            backgroundBox.setColor(Color.WHITE);
        }
        foregroundBox.setMore("其他颜色(M)...", "其他颜色", 'M');
        backgroundBox.setMore("其他颜色(M)...", "其他颜色", 'M');
        foregroundBox.addActionListener(this);
        backgroundBox.addActionListener(this);

        setLayout(null);
        patternLabel = new ELabel("图案(T):", 't');
        patternLabel.added(this, PatternPanelMetrics.left, PatternPanelMetrics.top);
        // The grid flag is true only in mode 5; mode is also passed on.
        patternChooser = new TextureGridPanel(mode == 5, md);
        dialog.addMnemonic(patternChooser, 84);
        // The panel listens to the grid both for property changes (selection and description) and
        // for actions.
        patternChooser.addPropertyChangeListener(this);
        patternChooser.addListener(this);
        add(patternChooser);
        // The grid sits below the label, one top margin plus a label height further down.
        patternChooser.setBounds(PatternPanelMetrics.left, PatternPanelMetrics.top * 2 + LayoutMetrics.labelHeight,
                PatternPanelMetrics.panelWidth, PatternPanelMetrics.gridHeight);
        patternLabel.setLabelFor(patternChooser);
        // 描述面板

        descriptionLabel = new ELabel("");
        descriptionLabel.setBorder(EBorder.TEXT_BORDER);
        descriptionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Placed one row gap below the grid.
        descriptionLabel.added(this, PatternPanelMetrics.left,
                patternChooser.getY() + PatternPanelMetrics.gridHeight + LayoutMetrics.rowGap);
        descriptionLabel.setSize(new Dimension(PatternPanelMetrics.panelWidth - PatternPanelMetrics.labelWidth,
                PatternPanelMetrics.rowHeight));// 减去标签的宽度

        // 前景和背景色

        foregroundLabel = new ELabel("前景色(F):", 'F');
        // The foreground row sits below the description label; the background box follows on the
        // same row, to its right.
        foregroundBox.added(this, PatternPanelMetrics.left,
                descriptionLabel.getY() + LayoutMetrics.rowGap + PatternPanelMetrics.rowHeight, foregroundLabel, -1,
                dialog);
        backgroundLabel = new ELabel("背景色(B):", 'B');
        backgroundBox.added(this, PatternPanelMetrics.left + foregroundBox.getWidth() + PatternPanelMetrics.columnGap
                + PatternPanelMetrics.labelWidth, foregroundLabel.getY(), backgroundLabel, -1, dialog);
    }

    /**
     * 监听图案变化，并更新预览窗口
     * 
     * @param evt PropertyChangeEvent
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // A selection is relayed as stateChange only when an index is selected; a description
        // change is shown in the label.
        if (evt.getPropertyName().equals("hasSelected")) {
            if (patternChooser.getSelected() != -1) {
                firePropertyChange("stateChange", false, true);
            }
        } else if (evt.getPropertyName().equals("description")) {
            descriptionLabel.setText((String) evt.getNewValue());
        }
    }

    /**
     * 装载效果对象
     */
    public void loadCell(AttrTable c, int site) {
        // Reads the object at site and fills both boxes. It must run before commitStyle or any
        // user action, as both read sheetContext, which only this method sets.
        this.sheetContext = c;
        cellIndex = site;
        int fg = CellAttributes3.getPrimaryColorIndex(c, tableId, cellIndex);
        ColorScheme fgExp = AttrStyleApplier.getBrushAt(c, tableId, cellIndex);
        // The foreground takes the first brush segment and the background the last; with a single
        // segment, both get segment 0.
        ColorScheme fgstyle = fgExp == null ? null : fgExp.extractSegment(0);

        int bg = CellAttributes3.getSecondaryColorIndex(c, tableId, cellIndex);
        ColorScheme bgExp = fgExp == null ? null : fgExp.extractSegment(fgExp.getSegmentCount() - 1);
        foregroundColor = CellAttributes3.getFillColor(c, tableId, cellIndex);
        backgroundColor = CellAttributes3.getSecondaryColor(c, tableId, cellIndex);
        int patternIndex = CellAttributes3.getPictureMode(c, tableId, cellIndex);

        // 背景色未指定时使用默认的配色方案序号
        if (document != null && bg == -1 && backgroundColor == null) {
            // Mode 0 falls back to entry 0 for the background, other modes to entry 5.
            if (mode == 0) bg = 0;
            else bg = 5;
        }

        // Entries 0 to 11 set the background box to that scheme and take its resolved color.
        // Otherwise the box drops any scheme and shows the plain color, falling back to
        // DefaultColors.background.
        if (document != null && bg >= 0 && (short) bg <= 11) {
            backgroundBox.setScheme(colors, schemeNames, bg, bgExp);
            backgroundColor = backgroundBox.getRealColor();
        } else {
            if (document != null) {
                backgroundBox.setScheme(colors, schemeNames, -1, null);
            }
            if (backgroundColor == null)
                backgroundColor = DefaultColors.background;
            backgroundBox.setColor(backgroundColor);
        }

        // 前景色未指定时使用默认的配色方案序号
        if (document != null && fg == -1 && foregroundColor == null) {
            // Mode 0 falls back to entry 4 for the foreground, other modes to entry 0.
            if (mode == 0) fg = 4;
            else fg = 0;
        }
        if (document != null && fg >= 0 && (short) fg <= 11) {
            // 前景色与背景色相同时，前景色改用 4 号配色方案
            Color c1 = fgstyle != null
                    ? fgstyle.applyColor(document.getMappedColor(selectedCells, fg), 0)
                    : document.getMappedColor(selectedCells, fg);
            // If the scheme color would match the background, entry 4 without a style is used
            // instead. For example, entry 0 on a background of the same color becomes 4; entry 4
            // itself is kept.
            if (c1.equals(backgroundColor) && fg != 4) {
                fg = 4;
                foregroundBox.setScheme(colors, schemeNames, fg, null);
            } else {
                foregroundBox.setScheme(colors, schemeNames, fg, fgstyle);
            }
            foregroundColor = foregroundBox.getRealColor();
        } else {
            // Marks the plain-color path.
            fg = -1;
            if (document != null) {
                foregroundBox.setScheme(colors, schemeNames, -1, null);
            }
            // With no stored foreground, modes other than 1 use white on a black background and
            // black otherwise. Mode 1 leaves the foreground null, but swaps a background equal to
            // WINDOW_FONTCOLOR to black if it is white, else to white.
            if (foregroundColor == null) {
                if (mode != 1) {
                    if (backgroundColor.equals(Color.BLACK)) {
                        foregroundColor = Color.WHITE;
                    } else {
                        foregroundColor = Color.BLACK;
                    }
                } else {
                    if (UIConstants.WINDOW_FONTCOLOR.getRGB() == backgroundColor.getRGB()) {
                        if (backgroundColor.equals(Color.WHITE)) {
                            backgroundColor = Color.BLACK;
                        } else {
                            backgroundColor = Color.WHITE;
                        }
                        backgroundBox.setColor(backgroundColor);
                    }
                }
                foregroundBox.setColor(foregroundColor);
            } else if (foregroundColor.equals(backgroundColor)) {
                if (document != null) {
                    foregroundBox.setScheme(colors, schemeNames, 4, null);
                    foregroundColor = foregroundBox.getRealColor();
                } else {
                    if (foregroundColor.equals(Color.WHITE)) {
                        foregroundColor = Color.BLACK;
                    } else {
                        foregroundColor = Color.WHITE;
                    }
                    foregroundBox.setColor(foregroundColor);
                }
            } else {
                foregroundBox.setColor(foregroundColor);
            }
        }

        // 前景与背景相同时，背景改用 0 号配色方案
        if (document != null && foregroundColor.equals(backgroundColor)) {
            backgroundBox.setScheme(colors, schemeNames, 0, null);
            backgroundColor = backgroundBox.getRealColor();
        }

        //TextureGridPanel预览对象的初始化
        refreshPreview();

        // Runs after refreshPreview, so this selection replaces any -1 that refreshPreview set. A
        // fill type other than 2 selects nothing. Otherwise picture modes outside 0 to 47 become 0
        // (e.g. 48 becomes 0), and mode 1 converts to the compact numbering.
        if (CellAttributes3.getFillType(c, tableId, site) != 2) {
            patternChooser.setSelected(-1);
        } else {
            if (patternIndex < 0 || patternIndex >= 48) {
                patternIndex = 0;
            }
            patternChooser.setSelected(mode == 1 ? toCompactIndex(patternIndex) : patternIndex);
        }
    }

    /**
     * In mode 1 only, maps the 17 listed stored pattern numbers to grid positions 0 to 16, e.g. 43
     * becomes 8. An unlisted value such as 5 comes back unchanged.
     */
    private int toCompactIndex(int si) {
        if (mode != 1) return si;
        switch (si) {
        case 8: // 0
            si = 0;
            break;
        case 16: // 1
            si = 1;
            break;
        case 24: // 2
            si = 2;
            break;
        case 32: // 3
            si = 3;
            break;
        case 1: // 4
            si = 4;
            break;
        case 17: // 5
            si = 5;
            break;
        case 11: // 6
            si = 6;
            break;
        case 3: // 7
            si = 7;
            break;
        case 43: // 8
            si = 8;
            break;
        case 35: // 9
            si = 9;
            break;
        case 2: // 10
            si = 10;
            break;
        case 10: // 11
            si = 11;
            break;
        case 18: // 12
            si = 12;
            break;
        case 26: // 13
            si = 13;
            break;
        case 23: // 14
            si = 14;
            break;
        case 38: // 15
            si = 15;
            break;
        case 7: // 16
            si = 16;
            break;
        }
        return si;
    }

    /**
     * Inverse of toCompactIndex in mode 1, e.g. 8 becomes 43. Positions outside 0 to 16, including
     * -1, give -1.
     */
    private int toSheetIndex(int si) {
        if (mode != 1) return si;
        switch (si) {
        case 0: // 0
            si = 8;
            break;
        case 1: // 1
            si = 16;
            break;
        case 2: // 2
            si = 24;
            break;
        case 3: // 3
            si = 32;
            break;
        case 4: // 4
            si = 1;
            break;
        case 5: // 5
            si = 17;
            break;
        case 6: // 6
            si = 11;
            break;
        case 7: // 7
            si = 3;
            break;
        case 8: // 8
            si = 43;
            break;
        case 9: // 9
            si = 35;
            break;
        case 10: // 10
            si = 2;
            break;
        case 11: // 11
            si = 10;
            break;
        case 12: // 12
            si = 18;
            break;
        case 13: // 13
            si = 26;
            break;
        case 14: // 14
            si = 23;
            break;
        case 15: // 15
            si = 38;
            break;
        case 16: // 16
            si = 7;
            break;
        default:
            si = -1;
            break;
        }
        return si;
    }

    /**
     * 改变效果设置。
     */
    public int commitStyle() {
        // Encodes an effect from the grid selection, each box's scheme index and extra, and the
        // resolved colors. The id base is -1 rather than cellIndex, and the result replaces
        // cellIndex.
        int pattern = patternChooser.getSelected();
        pattern = mode == 1 ? toSheetIndex(pattern) : pattern;
        cellIndex = CellAttributes3.encodeEffect(sheetContext, tableId, -1, pattern,
                foregroundBox.getScheme(), foregroundBox.getExtra(), foregroundColor, backgroundBox.getScheme(),
                backgroundBox.getExtra(), backgroundColor, 0);
        return cellIndex;
    }

    // 更新预览窗口
    private void refreshPreview() {
        // Colors the grid and updates the foreground box and the listener. A null foreground draws
        // as WINDOW_FONTCOLOR. White on white draws the foreground black in the grid only, leaving
        // foregroundColor white.
        Color foreColor;
        if (foregroundColor == null) {
            patternChooser.setForeColor(UIConstants.WINDOW_FONTCOLOR);
        } else {
            foreColor = foregroundColor;
            if (foreColor.getRGB() == Color.white.getRGB() && backgroundColor.getRGB() == Color.white.getRGB()) {

                foreColor = Color.black;
            }
            patternChooser.setForeColor(foreColor);
        }
        patternChooser.setBackColor(backgroundColor);

        // A missing background disables the foreground box, clears the selection and sets the
        // description text. A missing foreground alone changes nothing here.
        if (backgroundColor == null || foregroundColor == null) {
            if (backgroundColor == null) {
                foregroundBox.setEnabled(false);
                if (patternChooser.getSelected() != -1) {
                    patternChooser.setSelected(-1);
                }
                descriptionLabel.setText("无图案");
            }
        } else {
            foregroundBox.setEnabled(true);
        }
        // The listener gets null when nothing is selected.
        if (listener != null) {
            listener.setPaint(getTexturePaint());
        }
    }

    /**
     * Fixed 290 by 280 size, scaled by DPIAdjust; the preferred and maximum sizes return the same.
     */
    @Override
    public Dimension getMinimumSize() {
    	return new Dimension(UIConstants.DPIAdjust(290), UIConstants.DPIAdjust(280));
    }

    @Override
    public Dimension getPreferredSize() {
        return this.getMinimumSize();
    }

    @Override
    public Dimension getMaximumSize() {
        return this.getMinimumSize();
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // Ignores the requested width and height, keeping the preferred size at the given
        // position.
        super.setBounds(x, y, this.getPreferredSize().width, this.getPreferredSize().height);
    }

    public TexturePaint getTexturePaint() {
        if (patternChooser.getSelected() == -1) {
            return null;
        } else {
            return patternChooser.getSelectedPattern();
        }
    }

    /**
     * Sends no paint at once; the listener gets one at the next refreshPreview.
     */
    public void setListener(PaintSwatch l) {
        listener = l;
        patternChooser.setCellListener(l);
    }

    protected TextureGridPanel getPatternChooser() {
        return patternChooser;
    }

    // 用户操作触发的事件监听器
    @Override
    public void actionPerformed(ActionEvent e) {
        // With a palette the resolved color is taken, otherwise the box's plain color.
        Object source = e.getSource();
        if (source == foregroundBox) {
            if (document != null) {
                foregroundColor = foregroundBox.getRealColor();
            } else {
                foregroundColor = foregroundBox.getColor();
            }
            refreshPreview();
        } else if (source == backgroundBox) {
            if (document != null) {
                backgroundColor = backgroundBox.getRealColor();
            } else {
                backgroundColor = backgroundBox.getColor();
            }
            refreshPreview();
        }
        // 未选图案且对象原本没有图案时，默认选中第一个图案
        if (patternChooser.getSelected() == -1
                && CellAttributes3.getPictureMode(sheetContext, tableId, cellIndex) == -1) {
            patternChooser.setSelected(0);
        }
        // Only grid actions are relayed, as an ActionPerformed property change.
        if (source == patternChooser) {
            firePropertyChange("ActionPerformed", false, true);
        }
    }

    /**
     * Detaches from both boxes and the grid before dropping them and releases the grid cells. It
     * then unlinks the labels and clears the remaining references.
     */
    public void dispose() {
        foregroundBox.removeActionListener(this);
        backgroundBox.removeActionListener(this);
        patternChooser.removePropertyChangeListener(this);
        patternChooser.removeListener(this);
        foregroundBox = null;
        backgroundBox = null;
        patternChooser.disposeCells();
        patternChooser = null;
        removeAll();
        patternLabel.setLabelFor(null);
        patternLabel = null;
        foregroundLabel.setLabelFor(null);
        foregroundLabel = null;
        backgroundLabel.setLabelFor(null);
        backgroundLabel = null;
        listener = null;
        cellIndex = -1;
        colors = null;
        schemeNames = null;
        document = null;
        selectedCells = null;
        sheetContext = null;
    }

    public ELabel getDescriptionLabel() {
        return descriptionLabel;
    }
}
