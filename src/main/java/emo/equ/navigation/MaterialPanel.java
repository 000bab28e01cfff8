package emo.equ.navigation;

import ui.LayoutMetrics;
import emo.commonkit.font.FontUtils;
import emo.doors.AttrTable;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EShortcut;
import emo.ebeans.ToolTip;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.ebeans.data.AcceleratorManager;
import emo.system.DndManager;
import emo.system.AppContext2;
import emo.system.EditState;
import emo.system.TransferData;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import emo.system.DragDropHandler;

import app.attrs.TextLeaf;
import app.style.dialog2.AlignParams;
import app.style.layout.metrics.ItemMetrics;
import app.style.layout.metrics.TitleMetrics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.AbstractList;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.Timer;

public class MaterialPanel extends NavTitlePanel implements DragDropHandler {
    /**
     * info[0] is an array whose first element is the title passed to the superclass and compared
     * in updateTip; info[1] is the path of the backing file, copied to filePath.
     */
    private Object[] info;
    private String filePath;
    /**
     * Runs parallel to labels: each entry is an Image or a String[] whose element 0 is the text
     * shown and inserted, while labels holds the tooltip and list text for the same index.
     */
    private Object[] items;
    private Object[] labels;
    /**
     * Index of the highlighted item, or -1; set on press, moved by dropAt and deleteSelected,
     * cleared by clearSelected.
     */
    private int selectedIndex = -1;
    /**
     * Index under the last left-button press, the item a drag exports through createTransferable,
     * isDragEnabled and dispatch case 7; reset to -1 when a drag ends.
     */
    private int pressedIndex = -1;
    /**
     * Position of the XOR insertion mark now on screen; -1 in both coordinates means no mark is
     * drawn, so dragOver and dragExit must not draw an erasing line.
     */
    private int dropX = -1;
    private int dropY = -1;
    /**
     * Material record from the parent panel: slot 8 labels, slot 9 edit texts, slot 10 items;
     * after a cross-panel drop the length of the int array in slot 7 gives the new count.
     */
    private Object[] material;
    /**
     * Recent-list record: slot 3 labels, slot 4 items, slot 5 per-item source paths, slot 6
     * per-item Integer indexes.
     */
    private Object[] recentInfo;
    private DndManager dndHandler;
    private AppContext2 host;
    private int displayMode;
    /**
     * Zoom factor derived from the level bits of displayMode by setZoomLevel; it multiplies cell
     * size in mode 1 and font size in mode 1 text cells.
     */
    private float scale;
    /**
     * Images rescaled to the current cell width in mode 1, indexed like items; rebuilt when null
     * or when needRelayout is set.
     */
    private Object[] scaledImages;
    /**
     * Set by updateData and by the file reload so the next mode 1 paint discards the old
     * scaled-image cache.
     */
    private boolean needRelayout;

    /**
     * Item index the tooltip was last started for; showTip does nothing while the index is
     * unchanged, so moving inside one cell does not restart the tip.
     */
    private int tipIndex;
    /**
     * True after the drag-hover timer opened the panel; dragExit uses it to close the panel again.
     */
    private boolean dropPending;
    /**
     * Set by isDragEnabled; while true, dragEnter does not start the open timer and a timer tick
     * does not open the panel.
     */
    private boolean dragging3;
    /**
     * Per-drag caches for dispatch case 7: dragCache holds the resolved object of the pressed
     * image item and dragObject its converted form; onDragEnd clears both.
     */
    private Object dragObject;
    private Object dragCache;

    /**
     * 500 ms timer reporting to actionPerformed through this panel; started when a drag hovers
     * over the panel while expanded is true.
     */
    private Timer timer = new Timer(500, this);
    private boolean textOnly;
    /**
     * Set when a drag ends with no drop action so the next mouse event is consumed instead of
     * selecting or inserting.
     */
    private boolean suppressClick;
    /**
     * Accelerator text per item index with Integer keys, present only for items whose shortcut
     * code is positive; filled for kind 2 panels.
     */
    private Hashtable accelTexts = new Hashtable();
    /**
     * Shortcut record passed to AttrOps for lookups and changes, and handed to the parent whenever
     * this panel becomes the current one.
     */
    private StringBuffer recordBuffer;
    /**
     * File modification time seen at the last reload; it starts at 0, so the first mouse entry
     * over a shown panel reloads when the file exists.
     */
    private long lastModified;

    /**
     * The first element of obj[0] becomes the panel title and the title argument selects the panel
     * kind (2, 3 or 6) kept in titleWidth. font_level goes to applyZoom as the view mode, so a
     * full value carrying level bits keeps them, and setZoomLevel then derives scale from those
     * bits. The drag manager is created last, once the fields it may query are set.
     */
    public MaterialPanel(emo.system.AppContext2 host, emo.equ.navigation.BasePanel parent, Object[] obj, int title, int titile, int font_level, java.lang.StringBuffer strRecord, boolean fixView) {
        super(parent, (String)((Object[])obj[0])[0], titile);

        this.host = host;
        info = obj;
        filePath = (String)info[1];
        titleWidth = title;
        recordBuffer = strRecord;
        fixed = fixView;

        applyZoom(font_level, 0);
        setZoomLevel(displayMode >> 16);
        dndHandler = new DndManager(this, this);

    }

    // 2: material library, 3: recently used, 6: search results
    @Override
    protected void onCollapsed() {

        // Loads labels and items for the panel kind from the parent panel. For kind 2 a missing
        // material record sets closed and expanded and returns before labels are read, leaving
        // only the title; otherwise the accelerator texts are filled in. itemCount takes the label
        // count, which dropAt and computeInsertOrder treat as the list length.
        if (titleWidth == 2) {
            material = parentPanel.getScieduMaterial(filePath);

            if (material == null) {
                closed = true;
                expanded = true;
                return;
            }

            labels = (Object[])material[8];
            items = (Object[])material[10];
            buildAccelTexts();
        } else if (titleWidth == 3) {
            recentInfo = parentPanel.getRecentInfo(filePath);
            labels = (Object[]) recentInfo[3];
            items = (Object[]) recentInfo[4];
        } else if (titleWidth == 6) {
            searchInfo = parentPanel.getSearchInfo(filePath);
            labels = (Object[]) searchInfo[2];
            items = (Object[]) searchInfo[3];
        }

        itemCount = labels.length;
    }

    /**
     * Search record: slot 2 labels, slot 3 items, slot 4 per-item source paths, slot 5 per-item
     * Integer indexes.
     */
    private Object[] searchInfo;
    /**
     * Item count used by dropAt and computeInsertOrder; taken from labels.length on load and from
     * material slot 7 after a cross-panel drop.
     */
    private int itemCount;

    /**
     * Replaces the backing record for kinds 2 and 3 and repeats the slot reads of onCollapsed. The
     * accelerator map is cleared first because buildAccelTexts only adds entries and would keep
     * texts at stale indexes. needRelayout drops the scaled-image cache, and this panel and the
     * parent are laid out again because a new item count changes the computed height.
     */
    public void updateData(Object[] obj) {
        if (titleWidth == 2) {
            material = obj;
            labels = (Object[])material[8];
            items = (Object[])material[10];
            accelTexts.clear();
            buildAccelTexts();
        } else if (titleWidth == 3) {
            recentInfo = obj;
            labels = (Object[]) recentInfo[3];
            items = (Object[]) recentInfo[4];
        }
        itemCount = labels.length;
        needRelayout = true;
        revalidate();
        doLayout();
        parentPanel.doLayout();
        repaint();
    }

    private void buildAccelTexts() {
        int count = labels.length;
        for (int i = 0; i < count; i++) {
            // Codes are looked up by item position in recordBuffer, so shortcuts follow item
            // order; a code of 0 or less means the item has no shortcut.
            int code = AttrOps.getInstance(host).getShortcutCode(recordBuffer, i, 0);
            if (code > 0) {
                accelTexts.put(i, (Object)AcceleratorManager.getAcceleratorText(code));
            }
        }
    }

    /**
     * Draws nothing beyond the superclass while expanded is true. Mode 2 draws one label per row;
     * other modes draw a grid using the same pitch as indexAt and computeHeight, so hit testing
     * matches what is painted.
     */
    @Override
    public void paint(Graphics g) {

        super.paint(g);
        if (expanded) return;
        if ((byte)displayMode == 2) {
            Dimension size = this.getItemSize();
            // Rows start below the title: row i is at TITLE_HEIGHT + i * (ROW_HEIGHT + V_GAP), so
            // with a 20 px row and a 4 px gap row 2 sits 48 px below the title.
            int defaultSpacing = LayoutMetrics.TITLE_HEIGHT;

            if (material != null || recentInfo != null || searchInfo != null) {
                String fontName = UIConstants.ASIAN_FONT_NAME;
                Font font = new Font(fontName, Font.PLAIN, UIConstants.DPIAdjust(12));
                for (int i = 0; i < labels.length; i++) {
                    Object label = labels[i];
                    if (this.selectedIndex == i) {
                        // The highlight spans the parent's width rather than this panel's, with
                        // DPI-adjusted 8 px rounded corners.
                        UI2019.get(g, true).rect(0.0F, defaultSpacing + i * (size.height + LayoutMetrics.V_GAP), getParent().getWidth(), size.height, UIConstants.DPIAdjust(8), 0, Color.lightGray, 0f);
                    }
                    EBeanUtilities.getTextWidth(label, font, 0, 8192);
                    g.setColor(Color.black);
                    EBeanUtilities.paintText(g, label, 0, defaultSpacing + i * (size.height + LayoutMetrics.V_GAP), font, 0);
                }
            }
            return;
        }
        int defaultSpacing = LayoutMetrics.TITLE_HEIGHT;
        int cols = 0;
        int rows = 0;
        int maxCols = getMaxCols();
        Dimension size = this.getItemSize();

        // A fresh cache of the current length is made when none exists or after a data change,
        // since old entries could belong to other items or a stale size.
        if ((byte)displayMode == 1 && (scaledImages == null || needRelayout)) {
            needRelayout = false;
            scaledImages = new Object[items.length];
        }

        int textWidth = 0;
        Object item = null;
        int scaledWidth = 0;
        String chFontName = (String)((Object[])info[0])[0];
        for (int i = 0; i < items.length; i++) {
            item = items[i];

            // Wraps to the next row once maxCols cells are filled; with maxCols 4 the fifth item
            // (i = 4) lands in column 0 of row 1.
            if (cols >= maxCols) {
                cols = 0;
                rows++;
            }

            // Image cells are highlighted over the full pitch, cell plus both gaps, before the
            // image is drawn at the cell origin.
            if (item instanceof Image) {
                // image
                if (selectedIndex == i) {
                    UI2019.get(g, true).rect(cols * (size.width + LayoutMetrics.H_GAP), defaultSpacing + rows * (size.height + LayoutMetrics.V_GAP),
                            size.width + LayoutMetrics.H_GAP, size.height + LayoutMetrics.V_GAP, UIConstants.DPIAdjust(8), 0,
                            Color.lightGray, 0f);
                    g.setColor(Color.black);
                }
                Image img = (Image)item;

                if ((byte)displayMode == 1) {
                    // In mode 1 an image is rescaled only when its width differs from the cell
                    // width, and the result is stored so later paints reuse it; other modes draw
                    // the source image at its own size.
                    if (i < scaledImages.length) {
                        if (scaledImages[i] != null) {
                            img = (Image)scaledImages[i];
                        }
                        if (img.getWidth(this) != size.width) {
                            img = img.getScaledInstance(size.width, size.height, Image.SCALE_SMOOTH);
                        }
                        scaledImages[i] = img;
                        g.drawImage((Image)scaledImages[i],
                                cols * (size.width + LayoutMetrics.H_GAP),
                                defaultSpacing + rows * (size.height + LayoutMetrics.V_GAP), this);
                    }
                } else {
                    g.drawImage((Image) items[i],
                            cols * (size.width + LayoutMetrics.H_GAP),
                            defaultSpacing + rows * (size.height + LayoutMetrics.V_GAP), this);
                }
            } else if (item instanceof String[]) {

                // Text cells draw element 0 of the String[] in a font the parent panel chooses for
                // this item.
                String ch = ((String[])item)[0];
                String textFont = parentPanel.newAdjustedFont(item);
                boolean useOrnament = FontUtils.isSymbolFont(textFont);

                char firstCh = ch.charAt(0);
                Object str = null;
                // Only the first character is remapped, so a symbol-font item shows a single
                // glyph.
                if ( useOrnament && firstCh <= 0xFF){
                    // symbol fonts keep their glyphs at 0xF000 + code
                    str = new char[]{(char)(0xf000 + firstCh)};
                } else {
                    str = ch;
                }
                // scaledWidth is the wide-cell width at the current zoom; comparing it with
                // size.width tells whether getItemSize chose wide cells.
                scaledWidth = (int)(ItemMetrics.WIDE_WIDTH * scale);
                Font scaledFont = null;
                if ((byte)displayMode == 1) {
                    scaledFont = new Font(textFont, Font.PLAIN, (int)(ItemMetrics.FONT_SIZE * scale));
                } else {
                    scaledFont = new Font(textFont, Font.PLAIN, ItemMetrics.FONT_SIZE);
                }
                // In wide cells plain text is shortened: text over 4 characters is cut to its
                // first 3, and text still wider than the cell minus one horizontal gap is also cut
                // to 3, so a 6-character entry shows its first 3 characters.
                if (!useOrnament && size.width == scaledWidth) {
                    if (ch.length() > 4) {
                        str = ch.substring(0, 3);
                    } else {
                        str = ch;
                    }
                    textWidth = (char) EBeanUtilities.getTextWidth(str, scaledFont, ItemMetrics.WIDE_WIDTH, 8192);
                    if (textWidth > scaledWidth - LayoutMetrics.H_GAP) {
                        str = ch.substring(0, 3);
                    }
                }


                if (selectedIndex == i) {
                    UI2019.get(g, true).rect(cols * (size.width + LayoutMetrics.H_GAP), defaultSpacing + rows * (size.height + LayoutMetrics.V_GAP),
                            size.width + LayoutMetrics.H_GAP, size.height + LayoutMetrics.V_GAP, UIConstants.DPIAdjust(8), 0,
                            Color.lightGray, 0f);
                    g.setColor(Color.black);
                }

                g.setColor(Color.black);
                // textHeight and height are the narrow character cell's height and width at this
                // zoom; matching size against them selects how the text is placed.
                int textHeight = (int)(ItemMetrics.CHAR_HEIGHT * scale);
                int height = (int)(LayoutMetrics.CHAR_WIDTH * scale);
                // Narrow-height cells centre the text horizontally 4 px below the cell top,
                // shifted 2 px more when the cell also has the narrow width. Taller cells centre
                // plain strings over the cell plus its gap 10 px down, and symbol-font char arrays
                // sit 20 px in from the cell's left edge.
                if (size.height == textHeight) {
                    textWidth = (char) EBeanUtilities.getTextWidth(str, scaledFont, ItemMetrics.WIDE_WIDTH, 40960);
                    if (size.width == height) {
                        EBeanUtilities.paintText(
                                g, str, (int) (cols * (size.width + LayoutMetrics.H_GAP)
                                        + (size.width - textWidth) / 2 + 2),
                        defaultSpacing + rows * (size.height + LayoutMetrics.V_GAP) + UIConstants.DPIAdjust(4),
                                            scaledFont, 34816);
                    } else {
                        EBeanUtilities.paintText(g, str,
                                ((int) (cols * (size.width + LayoutMetrics.H_GAP)
                                        + (size.width - textWidth) / 2)),
                        defaultSpacing + rows * (size.height + LayoutMetrics.V_GAP) + UIConstants.DPIAdjust(4),
                                            scaledFont, 2048);
                    }
                } else if (str instanceof String) {

                    textWidth = (char) EBeanUtilities.getTextWidth(str, scaledFont, ItemMetrics.WIDE_WIDTH, 8192);
                    EBeanUtilities.paintText(g, str,
                            ((int) (cols * (size.width + LayoutMetrics.H_GAP)
                                    + ((size.width
                                    + LayoutMetrics.H_GAP - textWidth)
                                    / 2))),
                    defaultSpacing + rows * (size.height + LayoutMetrics.V_GAP) + UIConstants.DPIAdjust(10),
                                        scaledFont, 2048);
                } else {

                    EBeanUtilities.paintText(g, str,
                            cols * (size.width + LayoutMetrics.H_GAP) + UIConstants.DPIAdjust(20),
                    defaultSpacing + rows * (size.height + LayoutMetrics.V_GAP) + UIConstants.DPIAdjust(10), scaledFont, 2048);
                }
            }
            cols++;
        }

    }

    /**
     * Mode 1 gives every cell one size from all items: any Image makes cells WIDE_WIDTH by
     * IMAGE_HEIGHT; otherwise text sets a running maximum length starting at 1, and a maximum of 4
     * or more gives WIDE_WIDTH by CHAR_HEIGHT while shorter text keeps CHAR_WIDTH by CHAR_HEIGHT.
     * Both are multiplied by scale and truncated. Texts of length 1 and 2 keep narrow cells, one
     * of length 5 widens them all. Mode 2 gives zero width and ROW_HEIGHT; other modes, or null
     * items, return null.
     */
    private Dimension getItemSize() {
        if ((byte)displayMode == 1) {
            if (items != null) {
                Font font   = UIConstants.TITLE_FONT;
                float scale = this.scale ;
                int width   = LayoutMetrics.CHAR_WIDTH, height = ItemMetrics.CHAR_HEIGHT;
                String text;
                int MAXWIDTH = 4;
                boolean str = false, asions = false;

                for (int i = 0, pos = items.length; i < pos; i++) {
                    Object obj  = items[i];
                    if (obj instanceof Image) {
                        asions = true;
                    } else {
                        if (!str) {
                            MAXWIDTH = 1;
                            font = new Font(UIConstants.ASIAN_FONT_NAME, Font.PLAIN, (int)(scale * ItemMetrics.FONT_SIZE));
                            str = true;
                        }

                        if (!asions && obj instanceof String[]) {
                            text = ((String[])obj)[0];
                            if (text.length()  > MAXWIDTH) {
                                MAXWIDTH = text.length();
                            }
                        }
                    }
                    if (asions) {
                        width = ItemMetrics.WIDE_WIDTH;
                        height = ItemMetrics.IMAGE_HEIGHT;
                    } else if (MAXWIDTH >= 4) {
                        width = ItemMetrics.WIDE_WIDTH;
                        height = ItemMetrics.CHAR_HEIGHT;
                    }
                }
                return new Dimension((int)(width * scale), (int)(height * scale));
            }
        } else if ((byte)displayMode == 2) {
            return new Dimension(0, LayoutMetrics.ROW_HEIGHT);
        }
        return null;
    }

    /**
     * Takes a full value, view mode in the low byte and zoom level from bit 16 up, and recomputes
     * scale from it; unlike applyZoom it does not report the value to the parent or the options.
     */
    public void setDisplayMode(int type) {
        displayMode = type;
        if (type == 1) {
            scaledImages = null;
        }
        setZoomLevel(displayMode >> 16);
        revalidate();
    }

    /**
     * Scans the given array rather than the panel's items: returns true, and records it in
     * textOnly, when no element is an Image; an empty array counts as text only.
     */
    public boolean checkTextOnly(Object[] items) {
        for (Object item : items) {
            if (item instanceof Image){
                textOnly = false;
                return false;
            }
        }
        textOnly = true;
        return textOnly;
    }

    /**
     * While items are shown, stores the height from computeHeight and lays out the parent only
     * when that height changed, which keeps the mutual doLayout calls between panel and parent
     * from repeating.
     */
    @Override
    public void doLayout() {
        super.doLayout();
        if (!expanded) {
            if (titleHeight != computeHeight()) {
                titleHeight = computeHeight();
                parentPanel.doLayout();
            }
        }
    }

    /**
     * Reports titleHeight instead of the component bounds, so the parent's layout uses the height
     * computed here.
     */
    @Override
    public int getHeight() {
        return titleHeight;
    }

    /**
     * Mouse handling stops at once when EShortcut.checkState reports a state other than 0 or -1.
     * After the superclass handles the event, an event following a cancelled drag is swallowed.
     * With items shown, entering the panel reloads a changed file, and each panel kind turns
     * press, click and release into selection and insertion; apart from the early returns the
     * parent is laid out at the end.
     */
    @Override
    public void processMouseEvent(java.awt.event.MouseEvent e) {

        int state = EShortcut.checkState(this, 12);
        if (state != 0 && state != -1) {
            return;
        }
        super.processMouseEvent(e);
        // ignore the event that follows a cancelled drag
        if (suppressClick) {
            e.consume();
            suppressClick = false;
            return;
        }
        int eventIndex = e.getID();
        if (!expanded) {
            // reload when the material file changed on disk
            if (e.getID() == MouseEvent.MOUSE_ENTERED) {
                File file = new File(filePath);
                // Because lastModified starts at 0, the first entry after construction reloads
                // when the file exists; later entries reload only when the file's timestamp
                // differs from the one stored here.
                if (file != null && file.exists() && file.lastModified() != lastModified) {
                    lastModified = file.lastModified();
                    onCollapsed();
                    needRelayout = true;
                    revalidate();
                    doLayout();
                    repaint();
                    if (parentPanel != null) {
                        parentPanel.requestFocus();
                    }
                }
            }
            // select or doubleclick insert item
            if (titleWidth == 2) {
                // selected is the item to insert at the end of this event, -1 for none; old keeps
                // the selection from before this event, so a release or double click acts on the
                // item chosen by the preceding press.
                int selected = -1;
                int old = selectedIndex;
                titleHeight = computeHeight();
                // A press clears the selection, makes this panel the parent's current one and
                // selects the hit item for the left or right button; only the left button records
                // pressedIndex as a drag source.
                if (eventIndex == MouseEvent.MOUSE_PRESSED) {
                    if (EShortcut.checkState(this, 3) != 0) {
                        return;
                    }
                    int button = e.getButton();
                    Point pos = e.getPoint();
                    this.selectedIndex = -1;
                    parentPanel.setCurrentPanel(filePath, recordBuffer, material, this, titleWidth == 2);
                    int idx = indexAt(pos);
                    if (button == MouseEvent.BUTTON1 || button == MouseEvent.BUTTON3) {
                        selectedIndex = idx;
                        if (EBeanUtilities.isLeftButton(e)) {
                            this.pressedIndex = selectedIndex;
                        }
                    }
                    if (EBeanUtilities.isPopupTrigger(e)) {
                        showContextMenu(pos);
                    }
                } else if (eventIndex == MouseEvent.MOUSE_CLICKED) {
                    parentPanel.setCurrentPanel(filePath, recordBuffer, material, this, titleWidth == 2);
                    // A left double click inserts a selected image; text items are not handled
                    // here because their release already inserted them.
                    if (e.getClickCount() == 2 && EBeanUtilities.isLeftButton(e) && selectedIndex > -1) {
                        if (items[selectedIndex] instanceof Image) {
                            selected = old;
                        }
                    }
                } else if (eventIndex == MouseEvent.MOUSE_RELEASED) {
                    // A left release on an image only makes it the parent's insert target, while a
                    // release on text schedules its insertion below, so text goes in on a single
                    // click and images need a double click.
                    if (selectedIndex > -1 && EBeanUtilities.isLeftButton(e)) {
                        Object item = items[selectedIndex];
                        if (item instanceof Image) {
                            parentPanel.setInsertIndex((String)labels[selectedIndex],
                                    items[selectedIndex], filePath, selectedIndex, -1, true);
                            EShortcut.checkObject(this, 43, null);
                        } else if (item instanceof String[]) {
                            selected = old;
                        }
                    }
                } else if (eventIndex == MouseEvent.MOUSE_EXITED) {
                    showTip(-1, null, 0, 0);
                    EShortcut.checkObject(this, 43, null);
                }
                // Insertion needs an active document. Text is passed to doSpecial(3, 110) after
                // getrealObject(-1); an image is first resolved through getrealObject(-2) and the
                // returned object is passed instead.
                if (selected >= 0 && host.getActiveDocument() != null && items != null) {
                    Object item = items[selected];
                    if (item instanceof String[]) {
                        if (selectedIndex > -1) {
                            parentPanel.setInsertIndex((String)labels[selectedIndex],
                                    items[selectedIndex], filePath, selectedIndex, -1, true);
                            parentPanel.getrealObject(-1);
                            host.getCommands().doSpecial(3, 110, 0, items[selectedIndex]);
                        }
                    } else if (item instanceof Image){
                        if (selectedIndex > -1) {
                            parentPanel.setInsertIndex((String)labels[selectedIndex],
                                    items[selectedIndex], filePath, selectedIndex, -1, true);
                            Object obj = parentPanel.getrealObject(-2);
                            host.getCommands().doSpecial(3, 110, 0, obj);
                        }
                    }
                }
            } else if (titleWidth == 3) {
                // Recent items take their source file and index from recentInfo slots 5 and 6
                // instead of this panel's path; a press selects only when a cell is hit, and text
                // is inserted without first setting an insert target.
                titleHeight = computeHeight();
                Point pos = e.getPoint();
                int selected = -1;
                int old = selectedIndex;
                if (eventIndex == MouseEvent.MOUSE_PRESSED) {
                    parentPanel.setCurrentPanel(filePath, null, material, this, false);
                    selectedIndex = -1;
                    int idx = indexAt(pos);
                    if (idx > -1) {
                        selectedIndex = idx;
                        if (EBeanUtilities.isLeftButton(e)) {
                            this.pressedIndex = selectedIndex;
                        }
                    }
                } else if (eventIndex == MouseEvent.MOUSE_CLICKED) {
                    if (e.getClickCount() == 2 && EBeanUtilities.isLeftButton(e)) {
                        if (selectedIndex > -1 && items[selectedIndex] instanceof Image) {
                            selected = old;
                        }
                    }
                } else if (eventIndex == MouseEvent.MOUSE_RELEASED) {
                    if (selectedIndex > -1 && EBeanUtilities.isLeftButton(e)) {
                        if (items[selectedIndex] instanceof Image) {
                            parentPanel.setInsertIndex(null,
                                    items[selectedIndex], (String)((Object[])recentInfo[5])[selectedIndex],
                                    (Integer)((Object[])recentInfo[6])[selectedIndex], -1, true);
                            EShortcut.checkObject(this, 43, null);
                        } else if (items[selectedIndex] instanceof String[]) {
                            selected = old;
                        }
                    }
                } else if (eventIndex == MouseEvent.MOUSE_EXITED) {
                    showTip(-1, null, 0, 0);
                }
                if (selected >= 0 && host.getActiveDocument() != null && items != null) {
                    Object item = items[selected];
                    if (item instanceof String[]) {
                        host.getCommands().doSpecial(3, 110, 0, items[selected]);
                    } else if (item instanceof Image) {
                        parentPanel.setInsertIndex(null,
                                items[selected], (String)((Object[])recentInfo[5])[selected],
                                (Integer)((Object[])recentInfo[6])[selected], -1, true);
                        Object obj = parentPanel.getrealObject(-2);
                        host.getCommands().doSpecial(3, 110, 0, obj);
                    }
                }
                repaint();
            } else if (titleWidth == 6) {    // search results
                titleHeight = computeHeight();
                int selected = -1;
                int old = selectedIndex;
                if (eventIndex == MouseEvent.MOUSE_PRESSED) {
                    int button = e.getButton();
                    Point pos = e.getPoint();
                    selectedIndex = -1;
                    parentPanel.setCurrentPanel(filePath, null, material, this, false);
                    int idx = indexAt(pos);
                    if (button == MouseEvent.BUTTON1 || button == MouseEvent.BUTTON3) {
                        selectedIndex = idx;
                        if (EBeanUtilities.isLeftButton(e)) {
                            this.pressedIndex = selectedIndex;
                        }
                    }
                } else if (eventIndex == MouseEvent.MOUSE_CLICKED) {
                    if (e.getClickCount() == 2 && EBeanUtilities.isLeftButton(e)) {
                        if (selectedIndex > -1 && items[selectedIndex] instanceof Image) {
                            selected = old;
                        }
                    }
                } else if (eventIndex == MouseEvent.MOUSE_RELEASED) {
                    if (selectedIndex > -1 && EBeanUtilities.isLeftButton(e)) {
                        Object item = items[selectedIndex];
                        if (item instanceof Image) {
                            parentPanel.setInsertIndex((String)labels[selectedIndex],
                                    items[selectedIndex],
                                    (String)((Object[])searchInfo[4])[selectedIndex],
                                    (Integer)((Object[])searchInfo[5])[selectedIndex], -1, true);
                            EShortcut.checkObject(this, 43, null);
                        } else if (item instanceof String[]) {
                            selected = old;
                        }
                    }
                } else if (eventIndex == MouseEvent.MOUSE_EXITED) {
                    showTip(-1, null, 0, 0);
                    EShortcut.checkObject(this, 43, null);
                }
                if (selected >= 0 && host.getActiveDocument() != null && items != null) {
                    Object item = items[selected];
                    if (item instanceof String[]) {
                        if (selectedIndex > -1) {
                            parentPanel.setInsertIndex((String)labels[selectedIndex],
                            items[selectedIndex],
                            (String)((Object[])searchInfo[4])[selectedIndex],
                            (Integer)((Object[])searchInfo[5])[selectedIndex], -1, true);
                            parentPanel.getrealObject(-1);
                            host.getCommands().doSpecial(3, 110, 0, items[selectedIndex]);
                        }
                    } else if (item instanceof Image){
                        if (selectedIndex > -1) {
                            parentPanel.setInsertIndex((String)labels[selectedIndex],
                                    items[selectedIndex],
                                    (String)((Object[])searchInfo[4])[selectedIndex],
                                    (Integer)((Object[])searchInfo[5])[selectedIndex], -1, true);
                            Object obj = parentPanel.getrealObject(-2);
                            host.getCommands().doSpecial(3, 110, 0, obj);
                        }
                    }
                }
                repaint();
            }
        }
        // Runs after each branch so the parent picks up the titleHeight recomputed above.
        if (parentPanel != null) {
            parentPanel.doLayout();
        }
    }

    /**
     * Builds the popup 2 px right of the press point. The first two entries need a selection, the
     * view switch offers list mode from grid mode 1 and grid mode otherwise, and the three zoom
     * entries are enabled only in mode 1. The third argument of each item is the order
     * handleMenuAction switches on.
     */
    private void showContextMenu(java.awt.Point pos) {
        EButtonMenu popup = new EButtonMenu(this, pos.x + 2, pos.y, 0, 0);
        popup.exFlag |= 8;
        EMenuItem menu = EMenuItem.create("属性(P)...", 'P', 5, this);
        menu.setEnabled(selectedIndex != -1);
        popup.add(menu);
        menu = EMenuItem.create("删除(D)", 'D', 4, this);
        menu.setEnabled(selectedIndex != -1);
        popup.add(menu);
        popup.addSeparator();
        if ((byte)displayMode == 1) {
            popup.add(EMenuItem.create("名称(T)", 'T', 11, this));
        } else {
            popup.add(EMenuItem.create("图标(I)", 'I', 13, this));
        }
        menu = EMenuItem.create("放大显示(E)", 'E', 9, this);
        menu.setEnabled((byte)displayMode == 1);
        popup.add(menu);
        menu = EMenuItem.create("缩小显示(S)", 'S', 10, this);
        menu.setEnabled((byte)displayMode == 1);
        popup.add(menu);
        menu = EMenuItem.create("恢复大小(R)", 'R', 12, this);
        menu.setEnabled((byte)displayMode == 1);
        popup.add(menu);
        this.add(popup);
        int xOffset = 0, yOffset = 0;
        popup.show(null, xOffset, yOffset);
    }

    /**
     * Each level step multiplies 1 by 1.1 upward or 0.9 downward: level 2 gives 1.21, level -1
     * gives 0.9, level 0 gives 1, and a positive level above 14 leaves scale at 1.
     */
    private void setZoomLevel(int value) {
        float percent = 1;
        if (value > 0) {
            if (value <= 14) {
                while (value-- > 0) {
                    percent *= 1.1f;
                }
            }
        } else if (value < 0) {
            if (value <= 14) {
                while (value++ < 0) {
                    percent *= 0.9f;
                }
            }
        }
        scale = percent;
    }

    // the low byte of displayMode holds the view mode, the bits from 16 up the zoom level
    private void applyZoom(int mainMode, int level) {
        // The scaled-image cache is dropped because cell sizes may change.
        scaledImages = null;
        int currentLevel = displayMode >> 16;

        // A mainMode of 0 keeps the current view mode and changes the zoom: level 0 resets it to
        // 0, any other level is a step added to the current one and the call is ignored when the
        // result leaves -13..14. A non-zero mainMode switches the view and keeps the current level
        // without recomputing scale.
        if (mainMode == 0) {
            mainMode = (byte)displayMode;
            if (level == 0) {
                level = 0;
            } else {
                level = currentLevel + level;
                if (level < -13 || level > 14) {
                    return;
                }
            }
            setZoomLevel(level);
        } else {
            level = currentLevel;
        }

        // Packing example: mode 1 at level 2 gives 1 + 131072 = 131073; at level -1 it gives 1 -
        // 65536 = -65535, whose low byte is still 1 and whose arithmetic shift right by 16 is -1.
        displayMode = mainMode + (level << 16);

        // The packed value is pushed to the parent and stored in the options only when a parent
        // panel is present.
        if (parentPanel != null) {
            parentPanel.updateScieduPanelDisplay(displayMode);
            host.getOptions().setValue(0, 3, 10, displayMode);
        }

    }

    /**
     * Height is the title and margin plus one pitch per row; the local named cols holds the row
     * count. Grid modes divide the item count by maxCols and round up, with at least one row: 10
     * items in 4 columns give 3 rows, 8 give 2, and 0 items or 0 columns give 1. Mode 2 uses one
     * row per item.
     */
    private int computeHeight() {
        Dimension size = getItemSize();
        int totalCount = items.length;
        int heights = 0;
        int cols = 0;
        if ((byte)displayMode != 2) {
            int fixCols = 0;
            int maxCols = getMaxCols();
            if (maxCols != 0) {
                cols = totalCount / maxCols;
                fixCols = totalCount % maxCols;
            }
            if (cols == 0) {
                cols = 1;
            } else if (fixCols > 0) {
                cols = cols + 1;
            }
            heights = TitleMetrics.TITLE_AND_MARGIN_HEIGHT + cols * (size.height + LayoutMetrics.V_GAP);
        } else{
            heights = TitleMetrics.TITLE_AND_MARGIN_HEIGHT + totalCount * (size.height + LayoutMetrics.V_GAP);
        }

        return heights;
    }

    /**
     * Columns that fit in this panel's width minus the parent's left and right insets at one cell
     * plus H_GAP each: width 300, insets 10 and 10, a 40 px cell and a 4 px gap give 280 / 44 = 6.
     */
    private int getMaxCols() {
        Insets insets = getParent().getInsets();
        Dimension size = getItemSize();
        int startX = insets.left;
        int maxWidth = getWidth() - startX - insets.right;
        String name = (String)((Object[])info[0])[0];

        return maxWidth / (size.width + LayoutMetrics.H_GAP);
    }

    /**
     * Returns -1 on or above the title strip, and the row number in mode 2. Grid modes use the
     * paint pitch with idx = col + row * maxCols: with a 24 px title, a 44 px pitch both ways and
     * 6 columns, point (100, 120) gives col 2, row 2 and index 14. Points right of the last column
     * or past the last item give -1.
     */
    private int indexAt(Point pos) {
        int offsetExpand = LayoutMetrics.TITLE_HEIGHT;
        if (pos.y > offsetExpand) {
            int count = items.length;
            Dimension size = this.getItemSize();

            if ((byte)displayMode == 2) {
                int idx = (pos.y - offsetExpand) / (size.height + LayoutMetrics.V_GAP);
                if (idx >= count) {
                    return -1;
                } else return idx;
            }
            String chFontName = (String)((Object[])info[0])[0];
            int col = pos.x / (size.width + LayoutMetrics.H_GAP);
            int row = (pos.y - offsetExpand) / (size.height + LayoutMetrics.V_GAP);
            int maxCols = getMaxCols();
            int idx = col + row * maxCols;
            if (idx < count && col < maxCols) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * Ignored unless the host input state mode is 0. Tips update on wheel events and on moves with
     * no modifier held; kinds 2 and 3 need their items shown, kind 6 does not check expanded.
     */
    @Override
    public void processMouseMotionEvent(MouseEvent e) {
        if (host.getInputState().getMode() != 0) {
            return;
        }
        super.processMouseMotionEvent(e);
        Point pos = e.getPoint();
        int eventIndex = e.getID();
        if (titleWidth == 2 && !expanded) {
            if (eventIndex == MouseEvent.MOUSE_WHEEL
                    || (eventIndex == MouseEvent.MOUSE_MOVED && e.getModifiers() == 0)) {
                updateTip(pos, 2);
            }
        } else if (titleWidth == 3 && !expanded) {
            if (eventIndex == MouseEvent.MOUSE_WHEEL
                    || (eventIndex == MouseEvent.MOUSE_MOVED && e.getModifiers() == 0)) {
                updateTip(pos, 3);
            }
        } else if (titleWidth == 6) {
            if (eventIndex == MouseEvent.MOUSE_WHEEL || (eventIndex == MouseEvent.MOUSE_MOVED
                    && e.getModifiers() == 0)) {
                updateTip(pos, 6);
            }
        }
    }

    /**
     * The tip text is the item's label; kind 2 appends the accelerator text in brackets when
     * present, so label L with text K shows L[K]. In the set whose title equals the literal
     * checked below, one item gets a fixed reading as its tip. Outside any item the tip is hidden.
     */
    private void updateTip(Point pos, int type) {
        int idx  = indexAt(pos);
        String str;
        if (idx >= 0 && idx < labels.length) {
            str = (String)labels[idx];
            if (((String)((Object[])info[0])[0]).equals("生僻字")) {
                Object item = items[idx];
                if (item instanceof String[] && ((String[])item)[0].equals("掱")) {
                    str = "pá";
                }
            }
            if (type == 2) {
                if (accelTexts.get(idx) != null) {
                    str = str + '[' + (String)accelTexts.get(idx) + ']';
                }
                showTip(idx, str, pos.x, pos.y);
            } else {
                showTip(idx, str, pos.x, pos.y);
            }
        } else {
            showTip(-1, null, 0, 0);
        }
    }

    /**
     * Restarts the tip only when the index changes; -1 with null text hides it, and repeated -1
     * calls do nothing.
     */
    private void showTip(int index, String str, int x, int y) {
        if (tipIndex != index) {
            tipIndex = index;
            ToolTip.startTip(this, str, -3, x, y);
        }
    }

    /**
     * Menu items are routed by their order value. Timer ticks come from the drag-hover timer:
     * unless dragging3 is set, the panel shows its items, loads its data, lays out and stops the
     * timer, with dropPending letting dragExit undo this.
     */
    @Override
    public void actionPerformed(ActionEvent arg0) {
        super.actionPerformed(arg0);
        Object source = arg0.getSource();
        if (source instanceof EMenuItem) {
            int order = ((EMenuItem)source).order;
            handleMenuAction(order);
        } else if (source instanceof Timer) {
            if (!dragging3) {
                expanded = false;
                dropPending = true;
                onCollapsed();
                doLayout();
                timer.stop();
            }
        }
    }

    /**
     * Orders match showContextMenu: 4 delete, 5 properties, 9 and 10 zoom one level in or out, 11
     * list mode 2, 13 grid mode 1, 12 back to zoom level 0; other orders do nothing.
     */
    private void handleMenuAction(int order) {
        switch (order) {
            case 4:
                deleteSelected();
                break;
            case 5:
                editProperties();
                break;
            case 9:
                applyZoom(0, +1);
                break;
            case 10:
                applyZoom(0, -1);
                break;
            case 11:
                applyZoom(2, 0);
                break;
            case 12:
                applyZoom(0, 0);
                break;
            case 13:
                applyZoom(1, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Proceeds only when the confirmation returns 0. After the parent deletes the item and the
     * shortcut is removed, updateData reloads the lists. Deleting the last item moves the
     * selection to the new last one, so deleting index 4 of 5 selects 3; otherwise the same index
     * now names the following item, so deleting 2 of 5 keeps 2. When nothing remains no insert
     * target is set.
     */
    private void deleteSelected() {
        if (MessageBox.show("q50741") == 0) {
            material = parentPanel.deleteMaterial(filePath, material, selectedIndex);
            AttrOps.getInstance(host).removeShortcut(new StringBuffer(recordBuffer), selectedIndex);
            host.getCommands().doSpecial(11, 361,
                    0, null);
            updateData(material);
            int count = items.length;
            if (selectedIndex == count && count != 0) {
                selectedIndex = count - 1;
                parentPanel.setInsertIndex((String)labels[selectedIndex], items[selectedIndex], filePath, selectedIndex, -1, true);

            } else if (selectedIndex < count){
                parentPanel.setInsertIndex((String)labels[selectedIndex], items[selectedIndex], filePath, selectedIndex, -1, true);
            }
            host.getUiState().update();
        }
    }

    /**
     * Opens the properties dialog filled with the selected item's label, its edit text from
     * material slot 9 and its shortcut code; it reads those arrays at selectedIndex.
     */
    private void editProperties() {
        int index = selectedIndex;
        Object[] edit = (Object[])material[9];
        String oldName = (String)labels[index];
        String oldEdit = (String)edit[index];
        int oldCode = AttrOps.getInstance(host).getShortcutCode(recordBuffer, index, 0);
        AlignParams dialog = new AlignParams(host, host.getMainFrame(), false, "素材属性", null, oldName, oldEdit, oldCode);

        if (dialog.isOK()) {
            boolean shortcutChanged = false;

            String newName = dialog.getName();
            int newCode = dialog.getShortcutCode();
            // A shortcut is written only when it changed and is not negative.
            if (newCode != oldCode && newCode >= 0) {
                AttrOps.getInstance(host).changeShortcut(
                        recordBuffer, filePath.toCharArray(), index, 0, newCode, oldCode);
                shortcutChanged = true;
            }

            String newEdit = dialog.getEditText();
            if ((oldName.equals(newName) && oldEdit.equals(newEdit))) {
                // name and text unchanged
            } else {
                // Changes are saved through copies: the material array and its label and edit
                // arrays are cloned so the parent can compare the old record with the new one, and
                // slot 11 receives the same edit array as slot 9.
                Object[] newMaterial = null;
                newMaterial = (Object[])material.clone();
                Object[] label = (Object[])((Object[])newMaterial[8]).clone();
                label[index] = newName;
                newMaterial[8] = label;
                Object[] edits = (Object[])((Object[])newMaterial[9]).clone();
                edits[index] = newEdit;
                newMaterial[9] = edits;
                newMaterial[11] = edits;

                if (parentPanel.updateMaterialInfo(filePath, material, newMaterial)) {
                    updateData(newMaterial);
                }
                // In this path updateData rebuilds the accelerator texts when the parent accepts
                // the new record, so the rebuild below is skipped.
                shortcutChanged = false;
            }
            if (shortcutChanged) {
                accelTexts.clear();
                buildAccelTexts();
            }
        }
    }

    /**
     * Clears both the highlight and the drag source index.
     */
    @Override
    public void clearSelected() {
        super.clearSelected();
        selectedIndex = -1;
        pressedIndex  = -1;
        repaint();
    }

    /**
     * Hides the tooltip and, for kind 2, drops references to the backing data, nulling each array
     * element first. The drag manager is disposed and nulled, so a second call skips it.
     */
    @Override
    public void release() {
        super.release();
        ToolTip.startTip(this, null, -3, 0, 0);
        if (titleWidth == 2) {
            this.info = null;

            this.material = null;
            if (items != null) {
                int count = items.length;
                for (int i = 0; i < count; i++) {
                    items[i] = null;
                    labels[i] = null;
                }
            }
            items = null;
            labels = null;
            filePath = null;
            title = null;
        }
        if (dndHandler != null) {
            dndHandler.dispose();
            dndHandler = null;
        }
    }

    /**
     * Marks this panel selected and registers it with the parent as both the pressed and the
     * current panel, with its record buffer and material.
     */
    public void activate() {
        selected = true;
        parentPanel.setPresedPanel(this);
        parentPanel.setCurrentPanel(filePath, recordBuffer, material, this, titleWidth == 2);
    }

    public BasePanel getBasePanel() {
        return parentPanel;
    }

    /**
     * A non-null result of dispatchMessage(9) means the drop was handled elsewhere and true is
     * returned. When dispatchMessage(275) returns null and the parent can add materials, document
     * content in the DataFlavor becomes a template or a new text item. Otherwise items dragged
     * from a material panel are reordered here or copied in from another panel; these later paths
     * return false.
     */
    @Override
    public boolean acceptDrop(DropTargetDropEvent e) {
        Transferable transferable = e.getTransferable();

        if (DndManager.dispatchMessage(9, e, null) != null) {
            return true;
        }

        Object dropInfo = DndManager.dispatchMessage(275, null, null);
        DataFlavor[] flavors = transferable.getTransferDataFlavors();
        // count is 0, skipping the flavor scan, when message 275 returned something or the parent
        // refuses new materials.
        int count = dropInfo == null && parentPanel.canAddMaterials() ? flavors.length : 0;
        for (int i = 0; i < count; i++) {
            if (flavors[i].equals(DndManager.DATA_FLAVOR)) {
                try {
                    Object temp = transferable.getTransferData(DndManager.DATA_FLAVOR);

                    if (temp instanceof TransferData) {
                        parentPanel.setPresedPanel(this);
                        selected = true;
                        parentPanel.setCurrentPanel(filePath, recordBuffer, material, this, titleWidth == 2);

                        TransferData bean = (TransferData)temp;
                        // A whole document becomes a template when the user may make one, and the
                        // new last item is then moved to the drop point.
                        if (bean.isWholeDocument()) {
                            if (makeTemplate()) {
                                dropAt(e.getLocation(), itemCount - 1, false);
                            }
                            parentPanel.setCurrentPanel(filePath, recordBuffer, material, this, titleWidth == 2);
                            return false;
                        }

                        ClipItem item = bean.getClipItem();
                        int[][][] rootArray = item.getRoots();

                        // Roots are scanned in order and the first decisive root ends the drop:
                        // some root types request a template when there are two or three roots,
                        // and a text root becomes a text item.
                        for (int[][] roots : rootArray) {
                            int dropCount = roots.length;
                            for (int index = 0; index < dropCount; index++) {
                                int[] root = roots[index];
                                if (root[1] != 4325376) {
                                    if (dropCount == 3 && root[1] == 1769472) {
                                        makeTemplate();
                                        return false;
                                    }
                                    if (dropCount == 2 && root[1] == 1769472) {
                                        makeTemplate();
                                        return false;
                                    }
                                } else {
                                    TextLeaf strGroup = (TextLeaf)item.getRootObject(
                                            roots[index][2], roots[index][0], roots[index][3], roots[index][4]);
                                    String str = strGroup.getText();
                                    // A text root made of one character below space is skipped and
                                    // the scan goes on.
                                    if (!(str.length() == 1 && str.charAt(0) < ' ')) {
                                        AttrTable table = item.getDataBinder().getAttrTable();
                                        // The font name comes from the text's attributes: first
                                        // one attribute, then a fallback chosen by
                                        // FontUtils.isCjkChar on the first character, and finally
                                        // the Asian font name when that call is true or the Latin
                                        // one otherwise.
                                        boolean ascii = FontUtils.isCjkChar(str.charAt(0), false);
                                        String script = (String)table.getObject(
                                                268435470, strGroup.getAttrIndex(), 109, 536870972);
                                        if (script == null) {
                                            script = (String)table.getObject(
                                                    268435470, strGroup.getAttrIndex(), ascii ? 107 : 106, 536870972);
                                            if (script == null) {
                                                script = ascii ? UIConstants.ASIAN_FONT_NAME : UIConstants.LATIN_FONT_NAME;
                                            }
                                        }

                                        String textValue = (String)transferable.getTransferData(
                                                DataFlavor.stringFlavor);

                                        // drop control characters from the dropped text
                                        int len = textValue.length();
                                        // On the first character at or below 8 the whole string is
                                        // rebuilt from its characters above 8, so a, b, a code-1
                                        // character and c become abc. A string of just one such
                                        // character drops len to 0 and nothing is added.
                                        for (int i2 = 0;i2 < len; i2++){
                                            if (textValue.charAt(i2) > 8){
                                                continue;
                                            }
                                            if (--len > 0) {
                                                StringBuffer buff = new StringBuffer(len);
                                                for (int i3 = 0; i3 <= len; i3++) {
                                                    char ch1 = textValue.charAt(i3);
                                                    if (ch1 > 8) {
                                                        buff.append(ch1);
                                                    }
                                                }
                                                textValue = buff.toString();
                                                len = textValue.length();
                                            }
                                            break;
                                        }
                                        // Dropped text is cut to 32 characters, added as a string
                                        // material with its font name, and the new last item is
                                        // moved to the drop point.
                                        if (textValue != null && len > 0) {
                                            if (len > 32) {
                                                textValue = textValue.substring(0, 32);
                                            }
                                            parentPanel.addStringMaterial(
                                                    0, textValue,
                                                    new String[] { textValue, script },
                                                    "", null, -1);
                                            dropAt(e.getLocation(), itemCount - 1, false);
                                        }
                                        return false;
                                    }
                                }
                            }
                        }
                        return false;
                    }
                } catch (Exception ex) {
                }
            }
        }
        // The data is a list of dragged order indexes and an info array holding source path,
        // children value and record buffer, in the order createTransferable packs them.
        // setDragDropStatus(true) lets the source's onDragEnd see that the drop landed in a
        // material panel.
        if (dropInfo != null) {
            Point location = null;
            try {
                e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                parentPanel.setDragDropStatus(true);
                location = e.getLocation();
                dropX = -1;
                dropY = -1;

                java.util.AbstractList dropData = (java.util.AbstractList)transferable.getTransferData(DndManager.DATA_FLAVOR);
                Object orders = dropData.get(0);
                Object[] dropInfo4 = (Object[])dropData.get(1);
                int panelfl = (Integer)dropInfo4[1];

                // Equal children values mean the drag came from this panel: a single dragged index
                // is moved to the drop point, and multi-index orders are not reordered.
                if (panelfl == children) {
                    // reorder inside this panel
                    int[] ints = null;
                    if (orders instanceof int[]){
                        ints = (int[])orders;
                        if (ints.length == 1) {
                            int order1 = ((int[])ints)[0];
                            dropAt(location, order1, true);
                        }
                    }
                } else {
                    parentPanel.setPresedPanel(this);
                    selected = true;
                    parentPanel.setCurrentPanel(filePath, recordBuffer, material, this, titleWidth == 2);
                    dropPending = false;
                    dropX = -1;
                    dropY = -1;

                    // A move copies the first dragged item's shortcut from the source record to
                    // index newIndex here, the current label count, before the parent adds the
                    // items.
                    int action = e.getDropAction();
                    boolean insert = false;
                    if (action == DnDConstants.ACTION_MOVE) {
                        insert = true;
                    }

                    String oldSrcPath = (String)dropInfo4[0];
                    StringBuffer srcRocord1 = (StringBuffer)dropInfo4[2];

                    Object[] drops = parentPanel.getScieduMaterial(oldSrcPath);
                    if (orders instanceof int[]) {
                        int[] ints = (int[])orders;
                        int newIndex = ((Object[])material[8]).length;
                        if (insert) {
                            int order = ((int[])ints)[0];
                            AttrOps.getInstance(host).copyShortcut(
                                    srcRocord1, order,
                                    recordBuffer, filePath.toCharArray(), newIndex++, null);
                        }
                        parentPanel.addDragAndDropMaterial(oldSrcPath, drops, ints, filePath,
                                material, true, insert, panelfl);

                        // The new count is read from material slot 7 and the last item, the one
                        // just added, is moved to the drop point.
                        itemCount = ((int[])material[7]).length;
                        dropAt(location, itemCount - 1, false);
                    }
                }
                // The drop is reported as not completed on either path; exceptions are printed and
                // false is still returned.
                e.dropComplete(false);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Shows a message and returns false when templates may not be made; otherwise runs the
     * template command and returns true.
     */
    private boolean makeTemplate() {
        if (!host.getPermissions().canMakeTemplate()) {
            MessageBox.show("w10982");
            return false;
        }
        host.getCommands().perform(13, 562,
                0, null, 0, 0);
        return true;
    }

    /**
     * Builds an order of 0..itemCount-1 that moves srcIdx to just after targetIdx, for
     * adjustMaterials. With 5 items, src 1 and target 3 give [0, 2, 3, 1, 4]; src 3 and target 0
     * give [0, 3, 1, 2, 4]; equal indexes give the identity. Positions after the moved range keep
     * their own index, and copy lets the source be written even when only the last slot is left.
     */
    private int[] computeInsertOrder(int targetIdx, int srcIdx, boolean copy) {
        int[] orders = new int[itemCount];
        int orderIndex = 0;
        if (srcIdx < targetIdx) {
            for (int i = 0; i < srcIdx; i++) {
                orders[orderIndex++] = i;
            }
            for (int i = srcIdx + 1; i <= targetIdx; i++) {
                orders[orderIndex++] = i;
            }
            if (orderIndex < orders.length - 1 || copy) {
                orders[orderIndex++] = srcIdx;
            }
        } else if (srcIdx > targetIdx) {
            for (int i = 0; i <= targetIdx; i++) {
                orders[orderIndex++] = i;
            }
            if ((orderIndex < orders.length - 1 || copy)
                    && orderIndex < orders.length) {
                orders[orderIndex++] = srcIdx;
            }
            for (int i = targetIdx + 1; i < srcIdx; i++) {
                orders[orderIndex++] = i;
            }
        }
        for (int i = orderIndex; i < itemCount; i++) {
            orders[i] = i;
        }
        return orders;
    }

    /**
     * A drop outside any item targets the last one. The selection follows the moved item at target
     * + 1, or at the target itself when that would pass the end, so 5 items and target 4 select 4.
     * The parent reorders the material with the computed order and the lists are reloaded.
     */
    private void dropAt(java.awt.Point pos, int srcIdx, boolean copy) {
        int tartget = indexAt(pos);
        if (tartget < 0) {
            tartget = itemCount - 1;
        }
        if (tartget + 1 > itemCount - 1) {
            selectedIndex = tartget;
        } else {
            selectedIndex = tartget + 1;
        }
        int[] orders = computeInsertOrder(tartget, srcIdx, copy);
        parentPanel.adjustMaterials(filePath, material, orders, filePath, material, true);
        updateData(material);
        host.getUiState().update();
    }

    @Override
    public boolean canImport(Transferable transferable) {
        return false;
    }

    /**
     * Hovering over a panel whose items are hidden starts the 500 ms timer that opens it, unless
     * dragging3 is set.
     */
    @Override
    public void dragEnter(DropTargetDragEvent e) {
        if (expanded && !dragging3) {
            timer.start();
        }
        repaint();
    }

    /**
     * Stops the timer, returns a panel the timer opened for this hover to its title height, and if
     * items are still shown erases the drop mark by drawing it again at the stored position before
     * hiding the tip.
     */
    @Override
    public void dragExit(DropTargetEvent e) {
        if (expanded) {
            timer.stop();
        }
        if (dropPending) {
            expanded = true;
            dropPending = false;
            titleHeight = LayoutMetrics.TITLE_HEIGHT;
            doLayout();
            parentPanel.doLayout();
        }
        if (!expanded) {
            Graphics g = getGraphics();
            Dimension size = this.getItemSize();
            if ((byte)displayMode == 2) {
                int width = this.getWidth();
                if ((dropX != -1 || dropY != -1) && g != null) {
                    try {
                        Graphics2D g2 = (Graphics2D)g;
                    Stroke oldStroke = g2.getStroke();
                    g2.setStroke(new BasicStroke(2.0f));
                        // Drawing the same line again in XOR mode restores the background pixels.
                        g.setXORMode(this.getBackground());
                    g.drawLine(dropX, dropY, dropX + width, dropY);
                    dropX = dropY = -1;
                        g2.setStroke(oldStroke);
                    } finally {
                        g.dispose();
                    }
                }
            } else {
                if ((dropX != -1 || dropY != -1) && g != null) {
                    try {
                        Graphics2D g2 = (Graphics2D)g;
                    Stroke oldStroke = g2.getStroke();
                    g2.setStroke(new BasicStroke(2.0f));
                        g2.setXORMode(this.getBackground());
                    if (dropX != -1 || dropY != -1) {
                            g2.drawLine(dropX, dropY, dropX, dropY + size.height);
                    }
                    dropX = dropY = -1;
                        g2.setStroke(oldStroke);
                    } finally {
                        g.dispose();
                    }
                }
            }
            showTip(-1, null, 0, 0);
            repaint();
        }
    }

    // draws the insertion marker in XOR mode, erasing the previous one first
    @Override
    public void dragOver(DropTargetDragEvent e) {
        Point pos = e.getLocation();
        Graphics g = getGraphics();
        // A point outside the items marks the position after the last item.
        int drop = indexAt(pos);
        if (drop == -1) {
            if (items != null) {
                drop = items.length - 1;
            }
        }
        Dimension size = this.getItemSize();
        if ((byte)displayMode != 2) {

            int maxCols = getMaxCols();
            if (maxCols > 0) {
                int idxRow = drop / maxCols;
                // Grid mark: a vertical line at the right edge of the target cell; drop 7 with 3
                // columns and a 44 px pitch is row 2 at x = (1 + 1) * 44 = 88, starting half a gap
                // below the row top.
                int newX = (drop % maxCols + 1) * (size.width + LayoutMetrics.H_GAP);
                int newY = idxRow * (size.height + LayoutMetrics.V_GAP) + LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.V_GAP / 2;

                // Nothing is drawn while the mark stays put, since a second XOR draw would erase
                // it.
                if (newX != dropX || newY != dropY) {
                    if (g != null) {
                        try {
                            Graphics2D g2 = (Graphics2D)g;
                    Stroke oldStroke = g2.getStroke();
                            g2.setStroke(new BasicStroke(2.0f));
                    g2.setXORMode(this.getBackground());
                    if (dropX != -1 || dropY != -1) {
                                g2.drawLine(dropX, dropY, dropX, dropY + size.height);
                    }
                    dropX = newX;
                    dropY = newY;
                            g2.drawLine(dropX, dropY, dropX, dropY + size.height);
                            g2.setStroke(oldStroke);
                        } finally {
                            g.dispose();
                        }
                    }
                }
            }
        } else {
            int newX = 0;
            // List mark: a horizontal line across the panel half a gap below the target row.
            int newY = drop * (size.height + LayoutMetrics.V_GAP) + LayoutMetrics.TITLE_HEIGHT + size.height + LayoutMetrics.V_GAP / 2;
            int width = getWidth();
            if (newX != dropX || newY != dropY) {
                if (g != null) {
                    try {
                        Graphics2D g2 = (Graphics2D)g;
                    Stroke oldStroke = g2.getStroke();
                        g2.setStroke(new BasicStroke(2.0f));
                    g.setXORMode(this.getBackground());
                    if (dropX != -1 || dropY != -1) {
                        g.drawLine(dropX, dropY, dropX + width, dropY);
                    }
                    dropX = newX;
                    dropY = newY;
                    g.drawLine(dropX, dropY, dropX + width, dropY);
                        g2.setStroke(oldStroke);
                    } finally {
                        g.dispose();
                    }
                }
            }
        }
    }

    @Override
    public DataFlavor[] getFlavors() {
        return new DataFlavor[] { DndManager.DATA_FLAVOR };
    }

    /**
     * Any failure reading the flavor returns null.
     */
    @Override
    public Object getTransferData2(Transferable transferable, DataFlavor flavor) {
        try {
            return transferable.getTransferData(flavor);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Kind 2 exports the pressed index with path, children and record buffer, which acceptDrop
     * reads back; kinds 3 and 6 export -1 with no info, which canDropAt refuses when it reads the
     * list; other kinds return null.
     */
    @Override
    public Transferable createTransferable(DragGestureEvent dge) {
        if (titleWidth == 2) {
            Object info[] = new Object[] {
                filePath, children, recordBuffer
            };
            return EditState.createTransferable(new int[] {
                pressedIndex
            }, info);
        } else if (titleWidth == 3) {
            return EditState.createTransferable(new int[] {
                -1
            }, null);
        } else if (titleWidth == 6) {
            return EditState.createTransferable(new int[] {
                -1
            }, null);
        }
        return null;
    }

    /**
     * While expanded is true pressedIndex is cleared first, so no item can be dragged. dragging3
     * is set before the checks. A valid pressed item becomes the parent's insert target with the
     * last flag false, using the source path and index of recent or search entries for kinds 3 and
     * 6.
     */
    @Override
    public boolean isDragEnabled() {
        if (expanded) {
            pressedIndex = -1;
        }
        dragging3 = true;
        if (titleWidth == 2) {
            if (pressedIndex != -1 && pressedIndex < labels.length) {
                parentPanel.setInsertIndex((String)labels[pressedIndex],
                        items[pressedIndex], filePath, pressedIndex, -1, false);
            } else {
                return false;
            }

        } else if (titleWidth == 3) {
            if (pressedIndex != -1 && pressedIndex < items.length) {
                parentPanel.setInsertIndex(null, items[pressedIndex],
                        (String)((Object[])recentInfo[5])[pressedIndex],
                        (Integer)((Object[])recentInfo[6])[pressedIndex], -1, false);
            } else {
                return false;
            }
        } else if (titleWidth == 6) {
            if (pressedIndex != -1 && pressedIndex < items.length) {
                parentPanel.setInsertIndex((String)labels[pressedIndex],
                items[pressedIndex],
                (String)((Object[])searchInfo[4])[pressedIndex],
                (Integer)((Object[])searchInfo[5])[pressedIndex], -1, false);
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onDragFinished() {
        this.pressedIndex = -1;
    }

    @Override
    public int getDragAction() {
        return 5;
    }

    /**
     * Only kind 2 panels accept drops. When dispatchMessage(275) is non-null the transfer list is
     * read and one whose first order is -1, as recent and search panels export, is refused; read
     * errors are printed and the drop is allowed.
     */
    @Override
    public boolean canDropAt(java.awt.Point pos, Transferable transferable) {
        if (titleWidth == 2) {
            boolean emc = DndManager.dispatchMessage(275, null, null) != null;
            if (emc) {
                AbstractList data = null;
                try {
                    data = (AbstractList) transferable.getTransferData(DndManager.DATA_FLAVOR);
                } catch (UnsupportedFlavorException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                if (data != null) {
                    Object orders = data.get(0);
                    if (orders instanceof int[] && ((int[]) orders)[0] == -1) {
                        return false;
                    }
                }
            }
            return true;
        } else if (titleWidth == 3) {
            return false;
        }
        return false;
    }

    @Override
    public boolean handleDrop(java.awt.dnd.DropTargetDropEvent dtde) {
        return true;
    }

    @Override
    public boolean isDragging() {
        return true;
    }

    @Override
    public java.awt.Insets getDragInsets() {
        return null;
    }

    @Override
    public void setDragPoint(java.awt.Point pos) {
    }

    /**
     * Uses getHeight, so the bounds follow titleHeight.
     */
    @Override
    public Rectangle getDragBounds() {
        return new Rectangle(0, 0, getWidth(), getHeight());
    }

    @Override
    public void clearDrag() {
    }

    @Override
    public void resetDrag() {
    }

    @Override
    public void setDragAction(int action) {
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public boolean canDrop(DragDropHandler handler, DragDropHandler handler0) {
        return false;
    }

    /**
     * Runs on the drag source. A move not recorded by a material panel through setDragDropStatus
     * adds the dragged item to the recent list, and a drag with no action sets suppressClick so
     * the next mouse event is swallowed. The status flag, drag index, mark position and both
     * dispatch caches are then reset and the shared transferable cleared.
     */
    @Override
    public void onDragEnd(DragSourceDropEvent dsde) {
        parentPanel.setDragGetflag(true);
        boolean dnd = parentPanel.getDragDropSatus();
        int action = dsde.getDropAction();
        if (action == DnDConstants.ACTION_MOVE && !dnd) {
            parentPanel.addDraggedToRecent();
        }
        if (action == DnDConstants.ACTION_NONE) {
            suppressClick = true;
        }
        if (dnd) {
            parentPanel.setDragDropStatus(false);
        }
        pressedIndex = -1;
        dropX = -1;
        dropY = -1;
        repaint();
        dragObject = null;
        dragCache = null;
        host.setDragData(null);
        ToolTip.startTip(this, null, -3, 0, 0);
        EditState.createTransferable(null, null);
    }

    @Override
    public void onDragMotion(DragSourceDragEvent dsde) {
    }

    /**
     * Only the low byte of subcmd is used. Case 7 supplies the dragged content: text items as
     * their String[], image items resolved once into dragCache; when params is given the resolved
     * object is converted once through doSpecial(13, 562) into dragObject and returned only when
     * it is an Object[]. Both caches live until onDragEnd.
     */
    @Override
    public Object dispatch(int subcmd, Object params, Object ui) {
        switch ((byte)subcmd) {
            case 2: {
                return this;
            }
            case 3: {
                return null;
            }
            case 7: {
                if (titleWidth == 2) {
                    if (items[pressedIndex] instanceof String[]) {
                        return items[pressedIndex];
                    } else if (items[pressedIndex] instanceof Image) {
                        Object obj = dragCache;
                        if (obj == null) {
                            // The get flag is set to false before resolving; onDragEnd sets it
                            // back to true.
                            parentPanel.setDragGetflag(false);
                            dragCache = parentPanel.getrealObject(-1);
                            obj = dragCache;
                        }
                        if (obj != null && params != null) {
                            Object obj2 = dragObject == null ?
                            (dragObject = host.getActionManager().doSpecial(
                                13, 562, 0, obj))
                                : dragObject;
                            if (obj2 instanceof Object[]) {
                                return (Object[]) obj2;
                            }
                            return null;
                        } else {
                            return obj;
                        }
                    }
                } else if (titleWidth == 3) {
                    if (items[pressedIndex] instanceof String[]) {
                        return items[pressedIndex];
                    } else if (items[pressedIndex] instanceof Image) {
                        Object obj = dragCache;
                        if (obj == null) {
                            // A recent entry whose object cannot be resolved is removed from the
                            // recent list, and the panel reloads from the returned record.
                            dragCache = parentPanel.getrealObject(-2);
                            if (dragCache == null) {
                                Object[] drops = parentPanel.deleteRecentMaterial(pressedIndex);
                                this.updateData(drops);
                            }
                            obj = dragCache;
                        }
                        if (obj != null && params != null) {
                            Object obj2 = dragObject == null ?
                            (dragObject = host.getActionManager().doSpecial(
                                13, 562, 0, obj))
                                : dragObject;
                            if (obj2 instanceof Object[]) {
                                return (Object[])obj2;
                            }
                            return null;
                        } else {
                            return obj;
                        }
                    }
                } else if (titleWidth == 6) {
                    if (items[pressedIndex] instanceof String[]) {
                        return items[pressedIndex];
                    } else if (items[pressedIndex] instanceof Image) {
                        Object obj = dragCache;
                        if (obj == null) {
                            dragCache = parentPanel.getrealObject(-2);
                            if (dragCache == null) {
                                Object[] drops = parentPanel.deleteRecentMaterial(pressedIndex);
                                this.updateData(drops);
                            }
                            obj = dragCache;
                        }
                        if (obj != null && params != null) {
                            Object obj2 = dragObject == null ?
                            (dragObject = host.getActionManager().doSpecial(
                                13, 562, 0, obj))
                                : dragObject;
                            if (obj2 instanceof Object[]) {
                                return (Object[])obj2;
                            }
                            return null;
                        } else {
                            return obj;
                        }
                    }
                }

                // Also reached when the pressed item is neither text nor image or the panel kind
                // matches no branch.
                return this;
            }
            case 14: {
                return this;
            }
            case 19: {
                return this;
            }
        }
        return null;
    }

}
