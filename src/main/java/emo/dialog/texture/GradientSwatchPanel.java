/*
 * Shows a 2x2 grid of swatches, each painted by its own GradientFillPaint built from the current
 * style with the cell index as the variant. It also tracks which variant is selected and which
 * cell has keyboard focus. All four fills share the same colors and fractions, which the color
 * panel pushes in through setColorsAndFractions. SwatchMouseHandler, SwatchKeyHandler and
 * SwatchFocusHandler drive selection and focus through the SwatchSelectable methods, and
 * updateSelection keeps the cell highlights, the hasSelected event and the preview paint in step.
 * Style 5 shows only the top two cells.
 */
package emo.dialog.texture;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;

public class GradientSwatchPanel extends ActionTarget implements SwatchSelectable
{
    /**
     * Bounds of one cell's paint and, doubled in each direction, the size of the whole panel.
     */
    protected static final Rectangle DEFAULT_BOUNDS = new Rectangle(UIConstants.DPIAdjust(58), UIConstants.DPIAdjust(58));
    private PaintSwatch[] cells;
    private GradientFillPaint[] fills;
    /**
     * Single paint object that createPaint reuses for every request.
     */
    private GradientFillPaint paint;
    private int style;
    /**
     * -1 means no variant is chosen.
     */
    private int selected = -1;
    /**
     * Index of the cell drawn with the focus border, or -1.
     */
    private int focused = -1;
    private PaintSwatch preview;
    private int gradientType;

    public GradientSwatchPanel(int gradientType, int style)
    {
        this.gradientType = gradientType;
        this.style = style;
        setLayout(new GridLayout(2, 2));

        // Initial stops run from the default fill color to dark gray at fraction 1.0 and are
        // shared by all four variants.
        Color[] colors = new Color[2];
        colors[0] = DefaultColors.fillColor;
        colors[1] = Color.darkGray;

        float[] fractions = new float[1];
        fractions[0] = 1.0F;

        fills = new GradientFillPaint[4];
        int i = 0;
        while ( i < 4 )
        {
            fills[i] = new GradientFillPaint(style, i, DEFAULT_BOUNDS, fractions, colors);
            i += 1;
        }

        cells = new PaintSwatch[4];
        i = 0;
        while ( i < 4 )
        {
            cells[i] = new PaintSwatch(null);
            cells[i].setSize(UIConstants.DPIAdjust(50), UIConstants.DPIAdjust(50));
            cells[i].setPaint(fills[i]);
            add(cells[i]);
            // Each cell's mouse handler carries that cell's index, so clicking it selects that
            // variant.
            cells[i].addMouseListener(new SwatchMouseHandler(this, i));
            i += 1;
        }

        addKeyListener(new SwatchKeyHandler(this));
        addFocusListener(new SwatchFocusHandler(this));
    }

    @Override
    public int getCount()
    {
        // Style 5 uses two cells; other styles use four.
        return style == 5 ? 2 : 4;
    }

    public CellComponent[] getVisibleCells()
    {
        if ( style == 5 )
        {
            CellComponent[] result = new CellComponent[2];
            result[0] = cells[0];
            result[1] = cells[1];
            return result;
        }
        return cells;
    }

    @Override
    public int getSelected()
    {
        return selected;
    }

    @Override
    public void setSelected(int index)
    {
        // Style 0 to 4 allows four indices and any other style allows two. Valid indices are kept;
        // in two-cell mode any other value except -1 folds by parity, so 2 becomes 0 and 3 becomes
        // 1; everything else clears the selection.
        int oldSelected = selected;
        int count;
        if ( style >= 0 && style <= 4 )
            count = 4;
        else
            count = 2;

        if ( index >= 0 && index < count )
        {
            selected = index;
        }
        else if ( count == 2 && index != -1 )
        {
            if ( index % 2 == 0 )
                selected = 0;
            else
                selected = 1;
        }
        else
        {
            selected = -1;
        }
        updateSelection(oldSelected, selected);
    }

    @Override
    public int getFocused()
    {
        return focused;
    }

    @Override
    public int getColumns()
    {
        return 2;
    }

    @Override
    public int getRows()
    {
        return style == 5 ? 1 : 2;
    }

    /**
     * Moves the highlight from oldIndex to newIndex and clears any focus highlight; passing the
     * same index twice just reasserts the selection and skips the preview repaint.
     */
    private void updateSelection(int oldIndex, int newIndex)
    {
        // Fires only on the change from no selection to some selection, the same event
        // GradientColorPanel fires.
        if ( oldIndex == -1 && newIndex != -1 )
            firePropertyChange("hasSelected", false, true);

        if ( cells != null )
        {
            if ( focused != -1 )
            {
                cells[focused].setSelected(false);
                focused = -1;
            }
            if ( oldIndex != -1 && oldIndex != newIndex )
            {
                cells[oldIndex].setSelected(false);
            }
            if ( newIndex != -1 )
            {
                cells[newIndex].setSelected(true);
            }
        }
        if ( preview != null && oldIndex != newIndex )
        {
            preview.setPaint(createPaint(new Rectangle(preview.getSize())));
        }
    }

    @Override
    public void setFocused(int focusedIndex)
    {
        // A new index from 0 to 3 gets the focus border and the help topic; repeating the current
        // index does nothing.
        if ( focused != focusedIndex && focusedIndex >= 0 && focusedIndex < 4 && cells != null )
        {
            focused = focusedIndex;
            cells[focusedIndex].setBorder(new SelectionBorder());
            EBeanUtilities.setHelpMessage(new String[]{"dialog/填充效果/渐进色", "选项"}, null);
        }
        else if ( focusedIndex < 0 || focusedIndex >= 4 )
        {
            // An out-of-range index, such as the -1 sent on focus loss, clears the focus highlight
            // through updateSelection and keeps the selection.
            updateSelection(selected, selected);
        }
    }

    /**
     * Builds the paint for the selected variant within shape's bounds, or within DEFAULT_BOUNDS
     * when shape is null or has zero width or height, using fills[0]'s colors and fractions. The
     * same object is returned each time, so an earlier result changes along with it.
     */
    public Paint createPaint(Shape shape)
    {
        Rectangle rect = new Rectangle(DEFAULT_BOUNDS);
        if ( shape != null && shape.getBounds().width > 0 && shape.getBounds().height > 0 )
            rect = shape.getBounds();

        int selectedIndex = getSelected();
        if ( paint == null )
            paint = new GradientFillPaint(style, selectedIndex, rect, fills[0].getFractions(), fills[0].getColors());
        else
            paint.setAll(style, selectedIndex, rect, fills[0].getFractions(), fills[0].getColors());

        return paint;
    }

    public GradientFillPaint getPrimaryFill()
    {
        return fills[0];
    }

    /**
     * Sets the style on every fill and repaints the cells; mode 5 hides cells 2 and 3, and any
     * other mode shows them.
     */
    public void setMode(int mode)
    {
        style = mode;
        if ( cells != null )
        {
            int i = 0;
            while ( i < 4 )
            {
                fills[i].setShapeType(mode);
                cells[i].setPaint(fills[i]);
                i += 1;
            }
            if ( mode == 5 )
            {
                cells[2].setVisible(false);
                cells[3].setVisible(false);
            }
            else
            {
                cells[2].setVisible(true);
                cells[3].setVisible(true);
            }
        }
    }

    public void setFractions(float[] fractions)
    {
        if ( cells != null )
        {
            int i = 0;
            while ( i < 4 )
            {
                fills[i].setFractions(fractions);
                cells[i].setPaint(fills[i]);
                i += 1;
            }
        }
    }

    public void setColors(Color[] colors)
    {
        if ( cells != null )
        {
            int i = 0;
            while ( i < 4 )
            {
                fills[i].setColors(colors);
                cells[i].setPaint(fills[i]);
                i += 1;
            }
        }
    }

    /**
     * Applies both colors and fractions to each fill before handing it back to its cell, where the
     * separate setters above would take two passes.
     */
    public void setColorsAndFractions(Color[] colors, float[] fractions)
    {
        if ( cells != null )
        {
            int i = 0;
            while ( i < 4 )
            {
                fills[i].setColors(colors);
                fills[i].setFractions(fractions);
                cells[i].setPaint(fills[i]);
                i += 1;
            }
        }
    }

    @Override
    public Dimension getMinimumSize()
    {
        // Fixed at two cells by two cells of DEFAULT_BOUNDS; the minimum, preferred and maximum
        // sizes all return this.
        return new Dimension(DEFAULT_BOUNDS.width * 2, DEFAULT_BOUNDS.height * 2);
    }

    @Override
    public Dimension getPreferredSize()
    {
        return getMinimumSize();
    }

    @Override
    public Dimension getMaximumSize()
    {
        return getMinimumSize();
    }

    @Override
    public void setBounds(int x, int y, int width, int height)
    {
        // Ignores the requested width and height, so layout managers can only position the panel,
        // never resize it.
        super.setBounds(x, y, getPreferredSize().width, getPreferredSize().height);
    }

    /**
     * Adds the panel to parent at x, y in its fixed size.
     */
    public void added(Container parent, int x, int y)
    {
        EBeanUtilities.added(this, parent, x, y, getPreferredSize().width, getPreferredSize().height);
    }

    public void setPreview(PaintSwatch preview)
    {
        this.preview = preview;
    }

    /**
     * Drops cells, fills and preview and resets both indices to -1; the setters check cells for
     * null, so they do nothing afterwards.
     */
    public void release()
    {
        removeAll();
        cells[3] = null;
        cells[2] = null;
        cells[1] = null;
        cells[0] = null;
        cells = null;
        focused = -1;
        selected = -1;
        fills = null;
        preview = null;
    }
}
