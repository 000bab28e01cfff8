/*
 * Paints a small five-by-five table preview for one table style, and serves both as a Swing panel
 * and as an Icon. paintIcon draws only when the host's view mode is 2 and TableHelper finds a
 * selected object whose table node and sheet both exist. For each cell it asks StyleGallery for
 * the cell's slot and border settings, and resolves fill and text-line colors through the palette
 * and the cell format. It then hands those colors to drawCell and drawBorders. In a disabled
 * component every color is turned gray through luminance and ColorUtil.grayColor.
 */
package style.gallery;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.util.TextEditor;
import doc.api.DocumentView;
import app.doc.table.api.CharacterRun;
import app.layout.page.ShapeNode;
import app.format2.CellStyle;
import app.chart.style.ColorPalette;
import app.props.ColorScheme;
import app.border2.TableHelper;
import app.slide.view.SlideEditorPanel;
import app.shape.draw.ShapeUtil;
import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import app.layout6.DialogLayoutB;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Paint;

import javax.swing.Icon;
import javax.swing.JPanel;

public class BorderPreview extends JPanel implements Icon {
    private AppContext2 host;
    /**
     * The style being previewed; may be null, in which case no tooltip is set and null is passed
     * on to StyleGallery.getCellStyle.
     */
    private CharacterRun attributes;
    /**
     * Copied once from the attributes at construction and given to Swing as the tooltip text.
     */
    private String tooltip;

    public BorderPreview(AppContext2 context, CharacterRun attrs) {
        this.host = context;
        this.attributes = attrs;

        if (this.attributes != null) {
            this.tooltip = this.attributes.getTooltip();
            this.setToolTipText(this.tooltip);
        }

        // Not opaque, so the parent's background shows around the drawn cells.
        this.setOpaque(false);
        // The preferred size trails the dialog layout's width and height by DPI-scaled margins of
        // 5 and 6, while the icon size uses 7 for both.
        this.setPreferredSize(new Dimension(DialogLayoutB.width - UIConstants.DPIAdjust(5),
                DialogLayoutB.height - UIConstants.DPIAdjust(6)));
    }

    @Override
    public int getIconHeight() {
        return DialogLayoutB.height - UIConstants.DPIAdjust(7);
    }

    @Override
    public int getIconWidth() {
        return DialogLayoutB.width - UIConstants.DPIAdjust(7);
    }

    @Override
    public void paintIcon(Component component, Graphics g, int x, int y) {
        // In any other view mode nothing is painted and the area stays blank.
        if (this.host.getViewMode() != 2) {
            return;
        }

        // The grid is placed from these offsets alone; the x and y passed to paintIcon do not
        // shift it.
        int startX = UIConstants.DPIAdjust(4);
        int startY = UIConstants.DPIAdjust(4);
        ColorPalette palette = this.host.getPalette();
        int[] selectionRanges = ShapeUtil.getSelectionIndexes(this.host);
        int[] tableSettings = null;
        // The host's editor must be a SlideEditorPanel, or this cast throws ClassCastException.
        ISolidObject solidObject = TableHelper.getSelectedFreeTable(((SlideEditorPanel) this.host.getEditor()).getDocument());
        TextEditor docObject = null;

        if (solidObject != null) {
            ShapeNode tableNode = TableHelper.getTableOfObject(solidObject);
            if (tableNode != null) {
                tableSettings = tableNode.getLayoutInfo().getSettingIndexes();
                docObject = TableHelper.getSheetFromObject(solidObject);
            }
        }

        // Both are set only when a table node was found, so a selected object without a table
        // paints nothing.
        if (docObject != null && tableSettings != null) {
            DocumentView sheet = AttrStyleApplier.getSheetFor(solidObject);
            AttrTable attrTable = sheet.getSelection();
            AttributeSet2 set2 = new AttributeSet2();
            CellFormat cellFormat = docObject.getFormatHolder().getCellFormat();

            // Preview a 5x5 table, inheriting missing left/top borders from the neighbouring cells
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    // Each cell's slot is looked up as position (row, col) of a 5 by 5 table with
                    // the selected table's setting indexes, so the slot can depend on where the
                    // cell sits in the grid.
                    CellSlot state = StyleGallery.getCellStyle(sheet, this.attributes, 5, 5, row, col, tableSettings);
                    // The fill paint is resolved from the slot's attrValue through the attribute
                    // table, palette and selection indexes; a result that is not a Color falls
                    // back to white in drawCell.
                    Paint fillColor = CellAttributes3.resolvePaintOptions(attrTable, 268435479,
                            attrTable.getOrDefault(DoorsUtil.buildAttr(null, 195, state.attrValue, false), 268435479),
                            null, false, palette, 0, true, 0, selectionRanges);
                    CellStyle borderStyle = StyleGallery.readBorderSettings(attrTable, state, palette, selectionRanges);

                    // A cell with no left border (negative style) borrows its left neighbour's
                    // right border, so an edge defined on only one side still shows. For example,
                    // at row 1, col 2 with leftStyle -1, the slot at row 1, col 1 is read and its
                    // rightStyle and rightColor are copied in. Column 0 has no neighbour and keeps
                    // its own value.
                    if (borderStyle.leftStyle < 0 && col > 0) {
                        CellSlot leftState = StyleGallery.getCellStyle(sheet, this.attributes, 5, 5, row, col - 1, tableSettings);
                        CellStyle leftStyle = StyleGallery.readBorderSettings(attrTable, leftState, palette, selectionRanges);
                        borderStyle.leftStyle = leftStyle.rightStyle;
                        borderStyle.leftColor = leftStyle.rightColor;
                    }

                    // The top edge is filled the same way from the bottom border of the cell
                    // above; row 0 keeps its own value.
                    if (borderStyle.topStyle < 0 && row > 0) {
                        CellSlot topState = StyleGallery.getCellStyle(sheet, this.attributes, 5, 5, row - 1, col, tableSettings);
                        CellStyle topStyle = StyleGallery.readBorderSettings(attrTable, topState, palette, selectionRanges);
                        borderStyle.topStyle = topStyle.bottomStyle;
                        borderStyle.topColor = topStyle.bottomColor;
                    }

                    Color paintColor;

                    // A negative colorIndex leaves paintColor null, so drawCell draws the sample
                    // line in black.
                    if (state.colorIndex >= 0) {
                        set2.setValue(attrTable.getAttrs(268435469, state.colorIndex));
                        int complexIndex = cellFormat.getColorValue(set2);

                        // A non-negative index is a palette entry mapped through the selection
                        // indexes and then adjusted by the format's scheme if there is one; a
                        // negative index means the color is read straight from the format.
                        if (complexIndex >= 0) {
                            paintColor = palette.getMappedColor(selectionRanges, complexIndex);
                            ColorScheme colorScheme = cellFormat.getLineStyle(set2);
                            if (colorScheme != null) {
                                paintColor = colorScheme.applyColor(paintColor, 0);
                            }
                        } else {
                            paintColor = cellFormat.getColor303(set2);
                        }
                    } else {
                        paintColor = null;
                    }

                    // Cell (row, col) sits at startX + col * cellWidth and startY + row *
                    // cellHeight, so col 3 lies three cell widths right of the first cell. The
                    // fill and sample line are drawn first so the borders paint over them.
                    this.drawCell(g, startX + col * DialogLayoutB.cellWidth, startY + row * DialogLayoutB.cellHeight,
                            component.isEnabled(), fillColor, paintColor);
                    this.drawBorders(g, borderStyle, startX + col * DialogLayoutB.cellWidth,
                            startY + row * DialogLayoutB.cellHeight, component.isEnabled());
                }
            }
        }
    }

    /**
     * Fills the cell with cellColor when it is a Color, otherwise with white. It then draws a
     * short horizontal sample line from 3 to 9 DPI-scaled pixels across, at height 5, in the icon
     * color or in black. The graphics color is restored afterwards so the caller's state is
     * unchanged.
     */
    private void drawCell(Graphics g, int x, int y, boolean enabled, Paint cellColor, Paint icon) {
        Color originalColor = g.getColor();
        Color color = Color.WHITE;

        if (cellColor != null && cellColor instanceof Color) {
            color = (Color) cellColor;
        }

        g.setColor(enabled ? color : ColorUtil.grayColor(this.luminance(color)));
        g.fillRect(x, y, DialogLayoutB.cellWidth, DialogLayoutB.cellHeight);

        color = Color.black;
        if (icon != null) {
            color = (Color) icon;
        }

        g.setColor(enabled ? color : ColorUtil.grayColor(this.luminance(color)));
        g.drawLine(x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(5), x + UIConstants.DPIAdjust(9), y + UIConstants.DPIAdjust(5));
        g.setColor(originalColor);
    }

    /**
     * Draws each edge whose style is non-negative as a one-pixel line in its color; the style
     * value decides only whether an edge is drawn, not its pattern. The right and bottom edges lie
     * at x + cellWidth and y + cellHeight, the next cell's left and top, so shared edges are drawn
     * over each other.
     */
    private void drawBorders(Graphics g, CellStyle style, int x, int y, boolean enabled) {
        Color originalColor = g.getColor();

        if (style.leftStyle >= 0) {
            g.setColor(enabled ? style.leftColor : ColorUtil.grayColor(this.luminance(style.leftColor)));
            g.drawLine(x, y, x, y + DialogLayoutB.cellHeight);
        }

        if (style.rightStyle >= 0) {
            g.setColor(enabled ? style.rightColor : ColorUtil.grayColor(this.luminance(style.rightColor)));
            g.drawLine(x + DialogLayoutB.cellWidth, y, x + DialogLayoutB.cellWidth, y + DialogLayoutB.cellHeight);
        }

        if (style.topStyle >= 0) {
            g.setColor(enabled ? style.topColor : ColorUtil.grayColor(this.luminance(style.topColor)));
            g.drawLine(x, y, x + DialogLayoutB.cellWidth, y);
        }

        if (style.bottomStyle >= 0) {
            g.setColor(enabled ? style.bottomColor : ColorUtil.grayColor(this.luminance(style.bottomColor)));
            g.drawLine(x, y + DialogLayoutB.cellHeight, x + DialogLayoutB.cellWidth, y + DialogLayoutB.cellHeight);
        }

        g.setColor(originalColor);
    }

    // Converts the color to a gray ARGB value of the same luminance, keeping its alpha
    private int luminance(Color color) {
        // Red, green and blue are weighted 0.3, 0.59 and 0.11; for example, pure red (255, 0, 0)
        // gives 76.
        int luma = (int) ((color.getRGB() >> 16 & 255) * 0.3 + (color.getRGB() >> 8 & 255) * 0.59 + (color.getRGB() & 255) * 0.11);
        // Opaque pure red therefore yields 0xFF4C4C4C, because 76 is 0x4C.
        return (((0 + color.getAlpha() << 8) + luma << 8) + luma << 8) + luma;
    }
}
