/*
 * Button-style chooser for one value from a list, with three modes. In mode 1 the values are paint
 * ids resolved through the sheet view, in mode 2 Color objects, and otherwise symbol ids with
 * loaded icons. setData fills the mode's value array, the none option and the selection, then
 * builds the icons and chooser labels. selectValue moves the selection to a given value. A click
 * opens a PopupChooser with those icons and labels, and a chosen item updates selectedIndex from
 * its order and re-fires an action from this component. ItemMenuUI does the painting.
 */
package app.ui.widget;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenu;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.Titleable;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.ImageLoader;

import ui.LayoutMetrics;

import app.filter.dialog.PopupChooser;
import app.format2.IntList;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.ArrayList;

import javax.swing.Icon;

public class SwatchMenu extends EButtonMenu
        implements ActionListener, Titleable {

    /**
     * 1 means paint ids, 2 colours, and anything else symbols; getNoneLabel only recognises 3 for
     * the symbol case.
     */
    protected int mode;

    /**
     * Set when setData gets null data or a list ending in the none marker; it lets selectedIndex
     * be -1.
     */
    protected boolean allowNone;

    /** The index in icon */
    protected int initialIndex;
    /**
     * Index into icons and into the current mode's value array; -1 means none.
     */
    protected int selectedIndex;

    private SpreadsheetView sourceData;

    private int[] paintIds;
    private java.awt.Color[] colors;
    protected int[] ids;

    /**
     * Parallel to the value array. labels is built only in modes 1 and 2 and otherwise keeps its
     * earlier value.
     */
    Icon[] icons;
    private String[] labels;
    public SwatchMenu(SpreadsheetView sheetView, int width, int type) {
        super(null, null, 0, 0,
             1073807488);

        this.sourceData = sheetView;

        mode = type;

        // Do not initialize the selection
        initialIndex = -1;

        // Mask 4 is AWTEvent.FOCUS_EVENT_MASK, so processFocusEvent runs and repaints the focus
        // ring.
        enableEvents(4L);

        // Width is packed in the low 16 bits and field height in the high bits; width 120 with
        // height 22 gives 120 | (22 << 16).
        preferredMenuSize = width | (LayoutMetrics.FIELD_HEIGHT << 16);

        setActionListener(this);
    }

    /*
     * Select value
     */

    public void selectValue(Object data) {

        // Paint style
        if (mode == 1) {
            // -1 or missing ids select none, or the first entry when none is not allowed. When no
            // branch returns, selectedIndex keeps its previous value.
            int paint = ((Number)data).intValue();
            if (paint == -1 || paintIds == null) {
                selectedIndex = allowNone ? -1 : 0;
                return;
            }
            for (int i = 0, n = paintIds.length; i < n; i++) {
                if (paintIds.length >= paint) {
                    selectedIndex = paint - 1;
                    return;
                }
                else if (paintIds[i] == paint) {
                    selectedIndex = i;
                    return;
                }
            }

        }
        else if (mode == 2) {
            if (data == null) {
                selectedIndex = allowNone ? -1 : 0;
                return;
            }
            // Matched with equals against the colours from the last setData.
            java.awt.Color color = (java.awt.Color)data;

            for (int i = 0, n = colors.length; i < n; i++) {
                if (color.equals(colors[i])) {
                    selectedIndex = i;
                    return;
                }
            }
        }
            // Symbol
        else {
            int sid = ((Number)data).intValue();
            if (sid == -1) {
                selectedIndex = allowNone ? -1 : 0;
                return;
            }
            for (int i = 0, n = ids.length; i < n; i++) {
                if (ids[i] == sid) {
                    selectedIndex = i;
                    return;
                }
            }
        }
    }

    public int getSelectedPaintId() {
        // Each getter is valid only for the current mode's array; none gives -1 or null.
        if (selectedIndex < 0) {
            return -1;
        }
        return paintIds[selectedIndex];
    }

    public java.awt.Color getSelectedColor() {
        if (selectedIndex < 0) {
            return null;
        }
        return colors[selectedIndex];
    }

    public int getSelectedId() {
        if (selectedIndex < 0) {
            return -1;
        }
        return ids[selectedIndex];
    }

    @Override
    protected Color defaultBackground() {
        return UIConstants.OBJECT_BACKCOLOR;
    }

    public void addTo(Container container, int x, int y) {
        EBeanUtilities.added(this, this, container, x, y, null, 0);
    }

    @Override
    public void updateUI() {
        // Every look-and-feel update installs a fresh ItemMenuUI bound to this menu.
        setUI(new ItemMenuUI(this));
    }

    @Override
    protected void paintBorder(Graphics graphics) {
        // UI take it
    }

    @Override
    protected void processFocusEvent(FocusEvent event) {
        super.processFocusEvent(event);

        repaint();
    }

    protected void fireAction(ActionEvent event) {
        super.fireActionPerformed(event);
    }


    @Override
    public void actionPerformed(ActionEvent event) {
        final Object source = event.getSource();
        if (source != this) {
            // Sync the selection
            selectedIndex = ((EMenuItem)source).order - 1;
            repaint();

            // Re-fired with this menu as source, so listeners see the chooser rather than the
            // popup item.
            super.fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
            return;
        }
        // An event with id 0 only calls checkRecycle and opens no popup.
        if (event.getID() == 0)
        {
            checkRecycle(this);
            return;
        }
        new PopupChooser(this, 100, 50, mode).show(this, icons, labels, selectedIndex, allowNone);

        // Forbid the orignal
        setPopupMenuVisible(false);
    }

    public void setData(Object data, Object primary) {

        // Null data only switches to none; the value arrays, icons and labels from the previous
        // call stay.
        if (data == null) {
            allowNone = true;
            selectedIndex = -1;
            return;
        }

        allowNone = false;
        if (mode == 1) {
            IntList list = (IntList)data;
            // A trailing -1 marks that none is allowed and is removed from the caller's list
            // itself.
            if (list.last() == -1) {
                allowNone = true;
                list.removeLast();
            }
            final int len = list.size();

            // Update the primary select
            if (primary != null && len > 0) {
                // The last match wins: list [4,7,4] with primary 4 selects index 2.
                selectedIndex = -1;
                for (int i = 0; i < len; i++) {
                    if (list.get(i) == ((Integer)primary).intValue())
                    {selectedIndex = i;}
                }
            }

            paintIds = list.toArray();

            if (len == 0 || primary == null) {
                selectedIndex = -1;
            }
        }
        else if (mode == 2) {

            ArrayList colorList = (ArrayList)data;
            int length = colorList.size();

            // A trailing null plays the none-marker role for colours and is removed from the list.
            if (colorList.get(length - 1) == null) {
                allowNone = true;

                colorList.remove(--length);
            }

            if (primary != null) {
                length = colorList.size();
                selectedIndex = -1;
                for (int i = 0; i < length; i++) {
                    // Matches by reference identity, so primary must be the same Color object held
                    // in the list.
                    if (colorList.get(i) == (Color)primary)
                    {selectedIndex = i;}
                }
            }

            colors = (Color[])colorList.toArray(new Color[length]);

            if (length == 0 || primary == null) {
                selectedIndex = -1;
            }
        }
        // Symbol
        else {
            IntList list = (IntList)data;

            int init = list.last();
            list.size();

            if (init == -1) {
                allowNone = true;
                list.removeLast();
            }

            final int ilen = list.size();

            // Update the primary select
            if (primary != null) {
                selectedIndex = -1;
                for (int i = 0; i < ilen; i++) {
                    if (list.get(i) == ((Integer)primary).intValue())
                    {selectedIndex = i;}
                }
            }

            ids = list.toArray();

            if (ilen == 0 || primary == null) {
                selectedIndex = -1;
            }
        }

        // Without the none option the first entry is selected, even over a primary match: [4,7]
        // with primary 7 ends at index 0.
        if (!allowNone) {
            selectedIndex = 0;
        }

        if (mode == 1) {
            // Paints are resolved from the sheet view per id, and each becomes a 20x12 swatch.
            Paint[] ps = Big5FontNameComparator.getPaints(sourceData, paintIds);

            final int len = paintIds.length;

            icons = new Icon[len];
            for (int i = 0; i < len; i++) {
                icons[i] = new SwatchIcon(ps[i], UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(12));
            }
        }
        else if (mode == 2) {

            final int len = colors.length;
            icons = new Icon[len];
            for (int i = 0; i < len; i++) {

                icons[i] = new SwatchIcon(colors[i], UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(12));
            }

        } else {
            final int len = ids.length;

            icons = new Icon[len];
            for (int i = 0; i < len; i++) {
                // Symbol icons are loaded by id.
                icons[i] =  ImageLoader.getIcon(ids[i]);
            }
        }
        repaint();

        // Build the text labels for the chooser
        buildLabels();
    }

    /**
     * Mode 1 labels depend on the paint type: -1 gives the paint colour as text such as
     * RGB(255,0,0), types 0 to 3 give fixed texts, and other types give an empty label. Mode 2
     * always uses the RGB form. The buffer is cleared after each entry.
     */
    private void buildLabels() {

        StringBuffer sb = new StringBuffer();
        if (mode == 1) {
            final int len = paintIds.length;
            labels = new String[len];

            for (int i = 0; i < len; i++) {
                switch(Big5FontNameComparator.getPaintType(sourceData, paintIds[i])) {
                    case -1:
                        Color c = Big5FontNameComparator.getPaintColor(sourceData, paintIds[i]);
                        sb.append("RGB(");
                        sb.append(c.getRed());
                        sb.append(',');
                        sb.append(c.getGreen());
                        sb.append(',');
                        sb.append(c.getBlue());
                        sb.append(')');
                        break;
                    case 0:
                        sb.append("\u6e10\u8fdb\u8272");
                        break;
                    case 1:
                        sb.append("\u7eb9\u7406");
                        break;
                    case 2:
                        sb.append("\u56fe\u6848");
                        break;
                    case 3:
                        sb.append("\u56fe\u7247");
                        break;
                    default:
                        break;
                }
                labels[i] = sb.toString();
                sb.setLength(0);
            }
        }

        else if (mode == 2) {

            final int len = colors.length;

            labels = new String[len];
            for (int i = 0; i < len; i++) {

                Color color = colors[i];

                sb.append("RGB(");
                sb.append(color.getRed());
                sb.append(',');
                sb.append(color.getGreen());
                sb.append(',');
                sb.append(color.getBlue());
                sb.append(')');

                labels[i] = sb.toString();
                sb.setLength(0);
            }

        }
    }

    /**
     * Modes 1, 2 and 3 each have a fixed text; any other mode gives null, and ItemMenuUI then
     * paints nothing for none.
     */
    final String getNoneLabel() {
        String rlabel = null;
        if (mode == 1) {
            rlabel = "\u65e0\u5355\u5143\u683c\u989c\u8272";
        }
        else if (mode == 2) {
            rlabel = "\u81ea\u52a8";
        } else if (mode == 3)
        {rlabel = "\u65e0\u5355\u5143\u683c\u56fe\u6807";}
        return rlabel;
    }

    /**
     * Null data counts as unique. Otherwise it returns false when primary equals any entry except
     * the last, which is never checked; modes other than 1, 2 and 3 always return true.
     */
    public boolean isUniqueValue(Object data, Object primary) {


        if (data == null){
        return true;
        }

        if (mode == 1 || mode == 3) {
            IntList list = (IntList)data;
            final int len = list.size() - 1;

            for (int i = 0; i < len; i++) {
                if (((Integer)primary).intValue() == list.get(i)) {

                    return false;
                }
            }
        }
        if (mode == 2) {

            ArrayList colorList = (ArrayList)data;
            int len = colorList.size() - 1;
            for (int i = 0; i < len; i++) {
                if ( ((java.awt.Color)colorList.get(i)).equals((java.awt.Color)primary))
                {return false;}
            }
        }

        return true;
    }


    /*
    * Get the default label
    */
    private String getDefaultLabel() {
        // Same mapping as getNoneLabel except for a different text in mode 1.
        String rlabel = null;
        if (mode == 1) {
            rlabel = "\u65e0";
        }
        else if (mode == 2) {
            rlabel = "\u81ea\u52a8";
        } else if (mode == 3)
        {rlabel = "\u65e0\u5355\u5143\u683c\u56fe\u6807";}
        return rlabel;
    }


    // Do not supported
    @Override
    public String getPrefix() {
        return null;
    }

    // Do not set
    @Override
    public void setPrefix(String prefix) {
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
    }

    // Open mode 2 is handled as mode 1
    @Override
    protected void open(int mode) {
        if (mode == 2) {
            mode = 1;
        }
        super.open(mode);
    }

    @Override
    public void clearReference() {
    }

    @Override
    public ELabel getTitleLabel() {
        return null;
    }

    @Override
    public void setTitleLabel(ELabel label) {
        // Not supported
    }
}
