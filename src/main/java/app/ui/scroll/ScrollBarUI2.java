/*
 * Renders and operates a custom scroll bar for an ExtendedScrollBar. The bar uses this UI as its
 * layout manager, so layoutContainer turns the model's value, span and extent into button, track
 * and thumb rectangles that paint draws. Presses on the arrow buttons or the track scroll once
 * through scrollByAmount and start a timer whose actionPerformed repeats that scroll until the
 * thumb reaches the pointer or the value reaches an end. Thumb drags go through dragThumb, which
 * maps thumb position back to a value. pressMode ties the mouse handlers together, and a locked
 * host sheet view switches values to pixel offsets.
 */
package app.ui.scroll;

import app.chart.interaction.EmbeddedShapeView;
import app.sheet.drawing2.ShapeAnchor;
import app.sheet.view.SheetView;

import game.commonkit.ColorUtil;
import emo.ebeans.EArrowButton;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.ebeans.mt.GestureEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ActionMapUIResource;
import javax.swing.plaf.ComponentUI;

/**
 * Scroll bar UI that lays out its own arrow buttons, track and thumb
 * and scrolls the host sheet view.
 */
public class ScrollBarUI2 extends ComponentUI implements ActionListener, ChangeListener, LayoutManager,
        MouseListener, MouseMotionListener
{
    /**
     * Direction signs passed to scrollByAmount and on to scrollTo; for modes above 1 the arrow
     * buttons and the track sides map to them the other way round.
     */
    private static final int DIR_POSITIVE = 1;
    private static final int DIR_NEGATIVE = -1;
    
    private static final int DIR_MIN = 2;
    private static final int DIR_MAX = 3;

    /**
     * Lower and upper thumb length from the look and feel; layoutContainer reads the height for
     * mode 1 and the width otherwise, and dereferences both.
     */
    protected Dimension thumbMinSize;
    protected Dimension thumbMaxSize;
    protected Color lightColor;
    protected Color borderColor;
    protected Color thumbHoverColor;
    protected Color backColor;
    protected Color trackColor;
    protected Color shadowColor;

    /**
     * Sheet view this bar scrolls; it supplies the arrow-button style, the locked state and the
     * item pixel sizes used to convert values when locked.
     */
    private SheetView host;

    protected ExtendedScrollBar scrollBar;
    protected JButton incButton;
    protected JButton decButton;
    /**
     * Component-coordinate rectangles recomputed by layoutContainer and read by paint, hit testing
     * and dragThumb; both are null after uninstallUI.
     */
    protected Rectangle thumbRect;
    protected Rectangle trackRect;
    /**
     * Set to PART_FIRST or PART_SECOND by a successful block scroll according to its direction,
     * and cleared to PART_NONE on release.
     */
    protected int pressedArrow;

    protected static final int PART_NONE = 0;
    protected static final int PART_FIRST = 1;
    protected static final int PART_SECOND = 2;

    protected Timer repeatTimer;
    private boolean allowsAbsolute;
    protected boolean thumbHover;
    /**
     * Grab offset inside the thumb during a thumb drag, 0 for a middle-button jump, or the
     * pointer's own coordinate during track paging, where actionPerformed compares it with the
     * thumb edge.
     */
    private int dragOffset;
    /**
     * Direction and block flag of the last scrollByAmount call; the repeat timer replays exactly
     * this scroll.
     */
    private int scrollDirection;
    private boolean blockMode;
    /**
     * Value range the thumb's travel maps onto (effective extent minus minimum minus span), set by
     * layoutContainer and consumed by dragThumb.
     */
    private int valueScale;
    /**
     * 0 when idle, PART_FIRST for a left-button thumb drag, PART_SECOND for track paging, 3 for a
     * middle-button absolute drag; dragThumb ORs in 0x100 once scrollTo accepted a value and 0x200
     * once the thumb moved. The odd values mark a held thumb, which is why layoutContainer and
     * paintThumb test bit 1.
     */
    private int pressMode;

    /**
     * Swing factory entry point; the UI it returns is built with a null host sheet view.
     */
    public static ComponentUI createUI(JComponent paramJComponent)
    {
        return new ScrollBarUI2(null);
    }

    public ScrollBarUI2(SheetView host)
    {
        this.host = host;
    }
    
    protected void initColors()
    {
        lightColor = Color.white;
        borderColor = ColorUtil.getColor(100, 100, 100);
        thumbHoverColor = ColorUtil.getColor(102, 102, 153);
        backColor = UIConstants.SCROLLBAR_BACKCOLOR;
        trackColor = UIConstants.SCROLLBAR_TRACKCOLOR;
        shadowColor = ColorUtil.getColor(150, 150, 150);
    }

    public void installUI(JComponent paramJComponent)
    {
        // The rectangles must exist before any layout or paint, and installListeners attaches to
        // the buttons that installDefaults creates, so these calls keep this order.
        scrollBar = (ExtendedScrollBar) paramJComponent;
        scrollBar.setBackground(UIConstants.C2022_MENUSCROLLBAR_NORMAL);
        thumbRect = new Rectangle(0, 0, 0, 0);
        trackRect = new Rectangle(0, 0, 0, 0);
        installDefaults();
        installHook();
        installListeners();
        installKeyboardActions();
    }

    public void uninstallUI(JComponent paramJComponent)
    {
        // Teardown detaches listeners and key bindings, removes both buttons, clears the layout
        // manager, then drops the fields that reference the bar, its buttons, colours and
        // geometry.
        scrollBar = (ExtendedScrollBar) paramJComponent;
        uninstallBorder();
        uninstallHook();
        uninstallListeners();

        uninstallKeyboardActions();
		paramJComponent.remove(incButton);
		paramJComponent.remove(decButton);
		paramJComponent.setLayout(null);
		thumbMinSize = null;
        thumbMaxSize = null;
		lightColor = null;
        borderColor = null;
		thumbHoverColor = null;
		backColor = null;
        trackColor = null;
        shadowColor = null;
		scrollBar = null;
        incButton = null;
		decButton = null;
		thumbRect = null;
        trackRect = null;
		if (repeatTimer != null)
        {
            repeatTimer.stop();
            repeatTimer = null;
        }

    }

    protected void installDefaults()
    {
        thumbMinSize = (Dimension) UIManager.get("ScrollBar.minimumThumbSize");
        thumbMaxSize = (Dimension) UIManager.get("ScrollBar.maximumThumbSize");
        Boolean boolean1 = (Boolean) UIManager.get("ScrollBar.allowsAbsolutePositioning");
        // Absolute positioning by middle button stays off unless the look and feel sets this key
        // to true.
        allowsAbsolute = boolean1 != null ? boolean1.booleanValue() : false;
        pressedArrow = 0;
        // Mode 1 is laid out vertically; it and the other modes pass different arrow codes to the
        // two buttons.
        if (scrollBar.getMode() == 1)
			  {
            incButton = createIncrementButton(5);
		     decButton = createDecrementButton(1);
        }
		  else
        {
            incButton = createIncrementButton(3);
		     decButton = createDecrementButton(7);
        }

        // The bar lays itself out through this UI, which is why the class implements
        // LayoutManager.
        scrollBar.setLayout(this);
		scrollBar.add(incButton);
		scrollBar.add(decButton);
        scrollBar.setEnabled(scrollBar.isEnabled());
        scrollBar.setOpaque(true);
        initColors();
        // LookAndFeel.installBorder replaces only a null or UIResource border, so a border set by
        // the application is kept.
        LookAndFeel.installBorder(scrollBar, "ScrollBar.border");
    }

    protected void installHook()
    {
    }

    protected void uninstallHook()
    {
    }

    protected void installListeners()
    {
        scrollBar.addMouseListener(this);
        scrollBar.addMouseMotionListener(this);
        scrollBar.addChangeListener(this);
        if (incButton != null)
        {
            incButton.addMouseListener(this);
        }
        if (decButton != null)
        {
            decButton.addMouseListener(this);
        }
        // Ticks every 50 ms after a 400 ms initial delay; it is started by mousePressed or
        // mouseDragged and stopped by actionPerformed or a release.
        repeatTimer = new Timer(50, this);
        repeatTimer.setInitialDelay(400);
    }

    protected void installKeyboardActions()
    {
        // Key strokes come from the look and feel's focus input map; the action map supplies
        // ScrollAction instances under the action names that map refers to.
        ActionMap actionmap = createActionMap();
        SwingUtilities.replaceUIActionMap(scrollBar, actionmap);
        InputMap inputmap = createInputMap(JComponent.WHEN_FOCUSED);
        SwingUtilities.replaceUIInputMap(scrollBar, JComponent.WHEN_FOCUSED, inputmap);
    }

    protected void uninstallKeyboardActions()
    {
        SwingUtilities.replaceUIInputMap(scrollBar, JComponent.WHEN_FOCUSED, null);
        SwingUtilities.replaceUIActionMap(scrollBar, null);
    }

    private InputMap createInputMap(int paramInt)
    {
        // Only focused-component bindings are provided; any other condition returns null, which
        // clears that UI input map.
        if (paramInt == JComponent.WHEN_FOCUSED)
        {
            return (InputMap) UIManager.get("ScrollBar.focusInputMap");
        }

        return null;
    }

    private ActionMap createActionMap()
    {
        return buildActionMap();
    }

    private ActionMap buildActionMap()
    {
        ActionMap actionmap = new ActionMapUIResource();
        // Each ScrollAction gets a type (-1 or 1 for a step or block, 2 for minimum, 3 for
        // maximum) and a block flag; the flag has no effect for minScroll and maxScroll.
        actionmap.put("positiveUnitIncrement", new ScrollAction(this, 1, false));
        actionmap.put("positiveBlockIncrement", new ScrollAction(this, 1, true));
        actionmap.put("negativeUnitIncrement", new ScrollAction(this, -1, false));
        actionmap.put("negativeBlockIncrement", new ScrollAction(this, -1, true));
        actionmap.put("minScroll", new ScrollAction(this, 2, true));
        actionmap.put("maxScroll", new ScrollAction(this, 3, true));
        return actionmap;
    }

    protected void uninstallListeners()
    {
        // Stopping the timer before dropping it means no further tick reaches actionPerformed
        // after uninstall.
        repeatTimer.stop();
		repeatTimer = null;
        if (decButton != null)
        {
            decButton.removeMouseListener(this);
        }
        if (incButton != null)
        {
            incButton.removeMouseListener(this);
        }
        scrollBar.getModel().removeChangeListener(this);
		scrollBar.removeMouseListener(this);
		scrollBar.removeMouseMotionListener(this);
    }

    protected void uninstallBorder()
    {
        LookAndFeel.uninstallBorder(scrollBar);
    }

    /**
     * Only the track area and the thumb are painted here; the arrow buttons paint themselves as
     * child components.
     */
    public void paint(Graphics g, JComponent paramJComponent)
    {
        paintBackground(g, trackRect);
        paintThumb(g, thumbRect);
    }

    public Dimension getPreferredSize(JComponent paramJComponent)
    {
        // Fixed 16-pixel thickness and 48-pixel length, vertical for mode 1 and horizontal
        // otherwise; getMinimumSize returns the same size.
        if (scrollBar.getMode() == 1)
        {
            return new Dimension(16, 48);
        }
        else
        {
            return new Dimension(48, 16);
        }
    }

    public Dimension getMinimumSize(JComponent paramJComponent)
    {
        return getPreferredSize(paramJComponent);
    }

    public Dimension getMaximumSize(JComponent paramJComponent)
    {
        return new Dimension(2147483647, 2147483647);
    }

    protected JButton createDecrementButton(int i)
    {
        // Both factories call the same EArrowButton builder; the code installDefaults passes picks
        // the arrow and the host's flatStyle picks the look.
        return EArrowButton.getButton(i, host.getAppContext().flatStyle);
    }

    protected JButton createIncrementButton(int i)
    {
        return EArrowButton.getButton(i, host.getAppContext().flatStyle);
    }

    protected void paintTrackBeforeThumb(Graphics g)
    {
        // Fills the track in the shadow colour from the end of the decrement button to the thumb's
        // leading edge; paintTrackAfterThumb fills from the thumb's trailing edge to the increment
        // button.
        Insets insets = scrollBar.getInsets();
        g.setColor(shadowColor);
        if (scrollBar.getMode() == 1)
        {
            int x = insets.left;
            int y = decButton.getY() + decButton.getHeight();
            g.fillRect(x, y,
                       scrollBar.getWidth() - (insets.left + insets.right),
                    thumbRect.y - y);
        }
        else
        {
            int x = decButton.getX() + decButton.getHeight();
            int y = insets.top;
            g.fillRect(x, y, thumbRect.x - x,
                       scrollBar.getHeight() - (insets.top + insets.bottom));
        }
    }

    protected void paintTrackAfterThumb(Graphics g)
    {
        Insets insets = scrollBar.getInsets();
        Rectangle rectangle = thumbRect;
        g.setColor(shadowColor);
        if (scrollBar.getMode() == 1)
        {
            int x = insets.left;
            int y = rectangle.y + rectangle.height;
            g.fillRect(x, y, 
                       scrollBar.getWidth() - (insets.left + insets.right),
                    incButton.getY() - y);
        }
        else
        {
            int x = rectangle.x + rectangle.width;
            int y = insets.top;
            g.fillRect(x, y, incButton.getX() - x,
                       scrollBar.getHeight() - (insets.top + insets.bottom));
        }
    }

    protected void paintBackground(Graphics g, Rectangle rectangle)
    {
        // Fills the given rectangle, the track when called from paint, with the colour installUI
        // also sets as the bar's background.
        g.setColor( UIConstants.C2022_MENUSCROLLBAR_NORMAL);
        g.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    }

    protected void paintThumb(Graphics g, Rectangle rectangle)
    {
        // An empty thumb or a disabled bar draws nothing, so a disabled bar shows only the track.
        if(rectangle.isEmpty() || !scrollBar.isEnabled())
            return;

        float x = rectangle.x;
        float y = rectangle.y;
        float w = rectangle.width;
        float h = rectangle.height;

        // Even modes are horizontal; the thumb is inset by 3 DPI-adjusted pixels on each side
        // across the bar, so its thickness shrinks by twice that.
        boolean horizontal = (scrollBar.getMode() & 1) == 0;
        if (horizontal)
            {
            y += UIConstants.DPIAdjust(3.0F);
            h -= UIConstants.DPIAdjust(6.0F);
            }
        else
            {
            x += UIConstants.DPIAdjust(3.0F);
            w -= UIConstants.DPIAdjust(6.0F);
            }

        // The pressed look follows an odd pressMode, meaning the thumb is being held.
        UI2019.get(g, true).thumb(x, y, w, h, scrollBar.isEnabled(),
                ((pressMode & 1) > 0), this.thumbHover, horizontal);
    }

    /**
     * layoutContainer places the two buttons directly, so no per-component bookkeeping is needed
     * in these callbacks.
     */
    public void addLayoutComponent(String paramString, Component paramComponent)
    {
    }

    public void removeLayoutComponent(Component paramComponent)
    {
    }

    public Dimension preferredLayoutSize(Container paramContainer)
    {
        return getPreferredSize((JComponent) paramContainer);
    }

    public Dimension minimumLayoutSize(Container paramContainer)
    {
        return getMinimumSize((JComponent) paramContainer);
    }

    public void layoutContainer(Container paramContainer)
    {
        // While the thumb is held (pressMode 1 or 3 plus any flag bits), model changes caused by
        // the drag must not snap the thumb to a computed position; mouseReleased relays out once
        // the drag ends.
        if ((pressMode & 1) > 0)
        {
            return;
        }
        ExtendedScrollBar scrollbar = (ExtendedScrollBar) paramContainer;
        int i = scrollbar.getMode();
        boolean flag = i == 1;
        // x and y hold the bar's width and height here, not coordinates.
        int x = scrollbar.getWidth();
        int y = scrollbar.getHeight();
        Insets insets = scrollbar.getInsets();
        int val_min = scrollbar.getMinimum();
        int span = scrollbar.getSpan();
        float valu = scrollbar.getValue();
        int val_ext = scrollbar.getExtent();
        int val_max = scrollbar.getMaximum();
        // Effective extent: a negative model extent falls back to the maximum, a non-positive
        // maximum gives 0, otherwise it grows to value plus span when that is larger. Example:
        // extent 50, value 60, span 20 gives 80.
        if (val_ext >= 0)
        {
            if (val_max <= 0)
            {
                val_ext = 0;
            }
            else if ((valu + span) >= val_ext)
            {
                val_ext = (int) (valu + span);
                // At the minimum the grown extent is capped at the maximum and 2 is added.
                // Example: minimum 0, value 0, span 20, maximum 100 gives 22.
                if ((valu == val_min) && (val_ext > 0))
                {
                    val_ext = val_ext < val_max ? val_ext
                            : val_max;
                    val_ext += 2;
                }
            }
        }
        else
        {
            val_ext = val_max;
        }
        // Locked host: the value gains the edge (or leading) size divided by the pixel size of the
        // item at the value. Example: item 10 of 20 pixels with an edge size of 5 gives 10.25.
        if (host.isLocked())
        {
            int bottom = scrollbar.direction;
            int temp = flag ? host.getRowPixels((int) valu)
                    : host.getRowHeightPixels((int) valu);
            valu += (flag ? host.getEdgeSize(bottom)
                    : host.getLeadingSize(bottom)) * 1.0F / temp;
        }
        valueScale = val_ext - val_min - span;
        Dimension decButDim = decButton.getPreferredSize();
        Dimension incButDim = incButton.getPreferredSize();
        int buttonMin = insets.left;
        int buttonMax = insets.top;
        int sbinsh = x - (insets.left + insets.right);
        int sbinsw = y - (insets.top + insets.bottom);
        int trackStart;
        int inbetween;
        int decButUsed;
        int incButUsed;
        if (flag)
        {
            // Both orientations use the buttons' preferred heights as their length along the bar;
            // when the bar is shorter than both together, each gets half. Example: 24 inner pixels
            // with two 16-pixel buttons gives 12 each.
            decButUsed = decButDim.height;
            incButUsed = incButDim.height;
            if (sbinsw < decButUsed + incButUsed)
            {
                decButUsed = incButUsed = sbinsw / 2;
            }
            trackStart = buttonMax + decButUsed;
            // inbetween is where the increment button starts, which is also where the track ends.
            inbetween = y - insets.bottom - decButUsed;
            decButton.setBounds(buttonMin, buttonMax, sbinsh, decButUsed);
            incButton.setBounds(buttonMin, inbetween, sbinsh, incButUsed);
        }
        else
        {
            decButUsed = decButDim.height;
            incButUsed = incButDim.height;
            if (sbinsh < decButUsed + incButUsed)
            {
                decButUsed = incButUsed = sbinsh / 2;
            }
            trackStart = buttonMin + decButUsed;
            inbetween = x - insets.bottom - decButUsed;
            decButton.setBounds(buttonMin, buttonMax, decButUsed, sbinsw);
            incButton.setBounds(inbetween, buttonMax, incButUsed, sbinsw);
        }
        // Thumb length is track length times span over the effective range, then clamped to the
        // look-and-feel limits; a non-positive effective extent starts from the maximum. Example:
        // track 200, span 20, range 0 to 100 gives 40.
        int thum = inbetween - trackStart;
        int thumbMin = flag ? thumbMinSize.height
                : thumbMinSize.width;
        int thumbMax = flag ? thumbMaxSize.height : thumbMaxSize.width;
        int thumbLen = val_ext <= 0 ? thumbMax
                : (thum * span / (val_ext - val_min));
        if (thumbLen > thumbMax)
        {
            thumbLen = thumbMax;
        }
        if (thumbLen < thumbMin)
        {
            thumbLen = thumbMin;
        }
        // By default the thumb sits against the far end, which stays when the value is within one
        // span of the maximum or the range does not exceed the span.
        int thumbPos = inbetween - thumbLen;
        // An effective extent of 0 makes the thumb fill the whole track.
        if (val_ext == 0)
        {
            thumbPos = trackStart;
            thumbLen = thum;
        }
        else if (valu == val_min)
        {
            thumbPos = trackStart;
        }
        else if ((val_ext > span + val_min) && (valu < val_max - span))
        {
            // Proportional case. Example: track start 16, track 200, thumb 40, range 100, span 20,
            // value 40 gives 16 + 160 / 80 * 40 = 96.
            thumbPos = (int) (trackStart + (thum - thumbLen) * 1.0F
                    / (val_ext - span - val_min)
                    * (valu - val_min));
        }
        if (flag)
        {
            trackRect.setBounds(buttonMin, trackStart, sbinsh, thum);
            setThumbBounds(buttonMin, thumbPos, sbinsh, thumbLen);
        }
        else
        {
            trackRect.setBounds(trackStart, buttonMax, thum, sbinsw);
            // Mode 0 keeps the position; other horizontal modes mirror it inside the track.
            // Example: track start 16, increment button at 216, thumb 40: position 16 becomes 216
            // - 40 - 16 + 16 = 176.
            if (i == 0)
            {
                setThumbBounds(thumbPos, buttonMax, thumbLen, sbinsw);
            }
            else
            {
                setThumbBounds(inbetween - thumbLen - thumbPos + trackStart,
                        buttonMax,
                        thumbLen, sbinsw);
            }
        }
    }

    /**
     * Returns false without repainting when nothing changed, otherwise repaints the union of old
     * and new bounds; dragThumb uses the result to know the thumb really moved. Example: moving a
     * 40-tall thumb from y 96 to 100 repaints y 96 to 140.
     */
    private boolean setThumbBounds(int x, int y, int w, int h)
    {
        Rectangle rectangle = thumbRect;
        if (rectangle.x == x && rectangle.y == y && rectangle.width == w
                && rectangle.height == h)
        {
            return false;
        }
        int i = Math.min(x, rectangle.x);
        int j = Math.min(y, rectangle.y);
        int k = Math.max(x + w, rectangle.x + rectangle.width);
        int l = Math.max(y + h, rectangle.y + rectangle.height);
        rectangle.setBounds(x, y, w, h);
        scrollBar.repaint(i, j, k - i, l - j);
        return true;
    }

    private void scrollByAmount(int i, boolean flag)
    {
        synchronized (scrollBar)
        {
            // Stored first so actionPerformed can repeat exactly this scroll.
            scrollDirection = i;
            blockMode = flag;
            // Block scrolls ask the bar how far one block reaches in that direction; unit scrolls
            // use the fixed step.
            int j = flag ? scrollBar.measureBackward(i) : scrollBar.getStep();
            // Locked host: the amount becomes the absolute target value plus or minus 1 with
            // direction 0, so the arrow choice below then always yields PART_FIRST.
            if (host.isLocked())
            {
                j = scrollBar.getValue() + (i > 0 ? 1 : -1);
                i = 0;
            }
            int k = scrollBar.scrollTo(j, i, true);
            // A negative result from scrollTo leaves pressedArrow and the track as they were.
            if(k >= 0 && flag)
            {
                if(scrollBar.getMode() > 1 ? i < 0 : i > 0)
                {
                    pressedArrow = PART_SECOND;
                }
                else
                {
                    pressedArrow = PART_FIRST;
                }
                Rectangle rectangle = trackRect;
                scrollBar.repaint(rectangle.x, rectangle.y, rectangle.width,
                        rectangle.height);
            }
        }
    }

    public boolean isAbsolutePositioning()
    {
        return allowsAbsolute;
    }

    public void stateChanged(ChangeEvent changeEvent)
    {
        // Every model change relays out the bar, skipped during a thumb drag; if this bar is the
        // host's row or column model or the selection model's step, the embedded shape view also
        // updates its scroll.
        layoutContainer(scrollBar);
        
        if (scrollBar == host.getRowModel() || 
                scrollBar == host.getColumnModel() || 
                scrollBar == host.getSelectionModel().getStep())
        {
            ((EmbeddedShapeView) host.getSelectionMediator().getView()).updateScroll();
        }
    }

    public void mouseClicked(MouseEvent mouseEvent)
    {
    }

    public void mousePressed(MouseEvent mouseEvent)
    {
        ScrollBar scrollbar = scrollBar;
        // A disabled bar ignores all presses, including those on the arrow buttons.
        if (!scrollbar.isEnabled())
        {
            return;
        }
		int mode = scrollbar.getMode();
        Object obj = mouseEvent.getSource();
        // Arrow presses scroll one unit at once and then start the repeat timer; they are handled
        // before the pressMode check, and for modes above 1 the decrement button is the positive
        // one.
        if (obj == decButton || obj == incButton)
        {
            if (EBeanUtilities.isLeftButton(mouseEvent))
            {
                repeatTimer.stop();
                scrollByAmount(obj == (mode > 1 ? decButton : incButton)
                        ? DIR_POSITIVE
                        : DIR_NEGATIVE, false);
                repeatTimer.start();
            }
            return;
        }
        // A press during an existing drag or paging gesture is ignored until that gesture is
        // released.
        if (pressMode != 0)
        {
            return;
        }
        int i = mouseEvent.getModifiersEx();
        int j = mouseEvent.getX();
        int k = mouseEvent.getY();
        boolean flag1 = mode == 1;
        if (thumbRect.contains(j, k))
        {
            if ((i & MouseEvent.BUTTON1_DOWN_MASK) != 0)
            {
                pressMode = PART_FIRST;
                // The grab point inside the thumb is kept under the pointer while dragging.
                // Example: press at y 110 on a thumb starting at y 96 gives offset 14.
                dragOffset = flag1 ? k - thumbRect.y : j - thumbRect.x;
                scrollbar.repaint(thumbRect);
            }
        }
        else
        {
            if (isAbsolutePositioning()
                    && (i & MouseEvent.BUTTON2_DOWN_MASK) != 0)
            {
                // absolute positioning with the middle button
                pressMode = 3;
                // With offset 0 the thumb's leading edge jumps straight to the pointer.
                dragOffset = 0;
                dragThumb(mouseEvent);
                return;
            }
            if ((i & MouseEvent.BUTTON1_DOWN_MASK) != 0)
            {
                pressMode = PART_SECOND;
                dragOffset = flag1 ? k : j;
                int l;
                // With no thumb, the bar's midpoint decides the paging direction.
                if (thumbRect.isEmpty())
                {
                    l = flag1 ? scrollbar.getHeight() : scrollbar.getWidth();
                    l /= 2;
                }
                else
                {
                    l = flag1 ? thumbRect.y : thumbRect.x;
                }
                repeatTimer.stop();
                // Clicking before the thumb start pages backward for modes 0 and 1; for modes
                // above 1 clicking after it does. Example: mode 1, thumb at y 96, click at y 150
                // pages forward.
                boolean flag2 = mode > 1 ? dragOffset > l
                        : dragOffset < l;
                scrollByAmount(flag2 ? DIR_NEGATIVE : DIR_POSITIVE, true);
                repeatTimer.start();
            }
            
        }
    }

    public void mouseReleased(MouseEvent mouseEvent)
    {
        Object src = mouseEvent.getSource();
        if (src == this.decButton || src == this.incButton)
        {
            // An arrow-button release only ends the repeat; it does not touch pressMode.
            repeatTimer.stop();
            return;
        }
        int lastPressMode = pressMode;
        if (lastPressMode == 0 || !scrollBar.isEnabled())
        {
            return;
        }
        // The byte cast drops the 0x100 and 0x200 flags so a middle-button drag still compares as
        // 3; if the button that began the gesture is still down, another button was released and
        // the gesture continues.
        if ((mouseEvent.getModifiersEx() & ((byte) lastPressMode == 3 ? MouseEvent.BUTTON2_DOWN_MASK
                : MouseEvent.BUTTON1_DOWN_MASK)) != 0)
        {
            return;
        }
        pressMode = PART_NONE;
        pressedArrow = PART_NONE;
        if (trackRect != null)
        {
            scrollBar.repaint(trackRect);
        }
        repeatTimer.stop();
        // The closing scrollTo(-1, 0, true) follows only drags whose scrollTo succeeded, and the
        // relayout only drags that moved the thumb, since layoutContainer was skipped while
        // pressMode was odd.
        if ((lastPressMode & 0x100) > 0)
        {
            scrollBar.scrollTo(-1, 0, true);
        }
        if ((lastPressMode & 0x200) > 0)
        {
            layoutContainer(scrollBar);
        }
    }

    public void mouseEntered(MouseEvent mouseEvent)
    {
        // Entering the bar with the left button held leaves the hover state unchanged.
        if ((mouseEvent.getModifiers() & MouseEvent.BUTTON1_MASK) != 0)
        {
            return;
        }
        if (mouseEvent.getSource() == scrollBar)
        {
            mouseMoved(mouseEvent);
        }
    }

    public void mouseExited(MouseEvent mouseEvent)
    {
        if (mouseEvent.getSource() == scrollBar)
        {
            // Passing null clears the hover state.
            mouseMoved(null);
        }
    }

    public void mouseMoved(MouseEvent mouseEvent)
    {
        // thumbRect is null after uninstallUI, so late events are ignored.
        if (thumbRect == null)
        {
            return;
        }
        boolean flag = mouseEvent != null
                && thumbRect.contains(mouseEvent.getX(), mouseEvent.getY());
        // Repaints only when the hover state flips.
        if (thumbHover != flag)
        {
            thumbHover = flag;
            scrollBar.repaint(thumbRect);
        }
    }

    public void mouseDragged(MouseEvent mouseEvent)
    {
        if (pressMode == 0)
        {
            return;
        }
        // During paging the pointer coordinate is refreshed for the timer's stop test; once the
        // timer has stopped, it restarts when the thumb edge chosen by the direction lies before
        // the pointer, or after it for modes above 1.
        if (pressMode == PART_SECOND)
        {
            boolean flag = scrollBar.getMode() == 1;
            dragOffset = flag ? mouseEvent.getY() : mouseEvent.getX();
            if (!repeatTimer.isRunning())
            {
                int i = flag ? thumbRect.y : thumbRect.x;
                // mode > PART_FIRST compares the mode with 1, like the other tests for modes above
                // 1.
                if (scrollBar.getMode() > PART_FIRST
                        ? scrollDirection < 0
                        : scrollDirection > 0)
                {
                    i += flag ? thumbRect.height : thumbRect.width;
                }
                if (scrollBar.getMode() > PART_FIRST
                        ? i > dragOffset
                        : i < dragOffset)
                {
                    repeatTimer.restart();
                }
            }
        }
        else
        {
            dragThumb(mouseEvent);
        }
    }

    private void dragThumb(MouseEvent mouseevent)
    {
        int i = scrollBar.getMode();
        boolean flag = i == 1;
        Rectangle rectangle = thumbRect;
        // j and k are the first and last thumb starts that keep the thumb inside the track; when
        // the thumb fills the track there is no travel and nothing changes.
        int j = flag ? trackRect.y : trackRect.x;
        int k = j + (flag ? ((trackRect.height - rectangle.height))
                : ((trackRect.width - rectangle.width)));
        if (k <= j)
        {
            return;
        }
        // Pointer minus grab offset, clamped to the travel.
        int l = (flag ? mouseevent.getY() : mouseevent.getX()) - dragOffset;
        if (l < j)
        {
            l = j;
        }
        else if (l > k)
        {
            l = k;
        }
        boolean flag1 = false;
        if (setThumbBounds(flag ? rectangle.x : l, flag ? l : rectangle.y,
                rectangle.width, rectangle.height))
        {
            flag1 = true;
            // 0x200 tells mouseReleased the thumb moved and layout must be redone.
            pressMode |= 0x200;
        }
        if (i > PART_FIRST)
        {
            // Modes above 1 measure travel from the far end of the track.
            l = (k - l) + j;
        }
        // Example: track from y 16, last start 176, thumb start 96, valueScale 1000, minimum 0
        // gives (96 - 16) / 160 * 1000 = 500.
        float f = (l - j) * 1.0F / (k - j) * valueScale + scrollBar.getMinimum();
        int m = 0;
        if (host.isLocked())
        {
            int minValue = scrollBar.getMinimum();
            int value = flag ? 1048575 : 16383;
            int index = -1;
            int total = 0;
           int value3 = 0;
           for (int i2 = 0; i2 < value; i2++)
            {
                value3 = flag ? host.getRowPixels(i2)
                        : host.getRowHeightPixels(i2);
                if(value3 != 0)
                    {
                    index++;
                    total+=value3;
                    }
                if(index == minValue)
                    {
                    value = total-value3;
                    break;
                    }
	        }
	        
            // The whole part picks the item and the fraction scales its pixel size, then the sizes
            // of all earlier items are added. Example: 3.5 with item 3 of 20 pixels and items 0 to
            // 2 totalling 60 gives 70.
            int value2 = (int) (f);
            int value4 = (int) ((f - value2) * (flag ? host.getRowPixels(value2)
                    : host.getRowHeightPixels(value2)));
            int side = scrollBar.direction;

            f = value4;
            f += ((flag ? (value2-1)>=0 ? host.computeWidthRange(0, value2-1) : 0 : (value2-1)>=0 ? host.sumRowHeights(0, value2-1) : 0));
            int tem = flag ? ((ShapeAnchor) host.getViewState().getPane(side))
                    .getPosition()
                    : ((ShapeAnchor) host.getViewState().getPane(side)).getLevel();
            // m is the sign of the change from the pane's current position and f its size, or 0
            // when the thumb did not move; at the track start a backward move uses the whole
            // current position. Example: 70 against 50 gives m 1, f 20.
            m = f - tem < 0 ? -1 : 1;
            f = flag1 ? Math.abs(f - tem) : 0;
            if (l <= j)
            {
                if(m == -1)
                    f = tem;
            }
        }
        int result = scrollBar.scrollTo((int) f, m, false);
        if (result >= 0)
        {
            // 0x100 tells mouseReleased to finish with scrollTo(-1, 0, true).
            pressMode |= 0x100;
        }
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        int i, j;
        // Block repeats stop when the thumb edge facing the pointer reaches the pointer coordinate
        // held in dragOffset; for modes above 1 the two sides swap so the same tests hold for
        // reversed travel. Example: mode 1, direction 1, thumb at y 40 height 20, pointer at 150:
        // 60 < 150, so another block scrolls.
        if (blockMode)
        {
            j = dragOffset;
            int l = scrollBar.getMode();
            if (l == 1)
            {
                i = thumbRect.y;
                if (scrollDirection > 0)
                {
                    i += thumbRect.height;
                }
            }
            else if (l == 0)
            {
                i = thumbRect.x;
                if (scrollDirection > 0)
                {
                    i += thumbRect.width;
                }
            }
            else
            {
                i = j;
                j = thumbRect.x;
                if (scrollDirection < 0)
                {
                    j += thumbRect.width;
                }
            }
        }
        else
        {
            // Arrow repeats stop once the value reaches the maximum when moving forward or the
            // minimum when moving backward. Example: value 100, maximum 100, direction 1 stops the
            // timer.
            i = scrollBar.getValue();
            j = scrollDirection > 0 ? scrollBar.getMaximum() : scrollBar
                    .getMinimum();
        }
        if ((scrollDirection > 0 && i >= j)
                || (scrollDirection < 0 && i <= j))
        {
            ((Timer) actionevent.getSource()).stop();
        }
        else
        {
            scrollByAmount(scrollDirection, blockMode);
        }
    }

    public void handleGesture(GestureEvent gestureevent)
    {
        // Press, drag and release gesture IDs are replayed as synthesized left-button mouse events
        // through the same handlers; one further ID is only consumed and any other is ignored.
        switch (gestureevent.getID())
        {
        case 4099:
            mousePressed(new MouseEvent(gestureevent.getComponent(),
                    MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    MouseEvent.BUTTON1_MASK, gestureevent.getX(),
                    gestureevent.getY(), 0, false));
            break;
        case 4098:
            mouseDragged(new MouseEvent(gestureevent.getComponent(),
                    MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(),
                    MouseEvent.BUTTON1_MASK, gestureevent.getX(),
                    gestureevent.getY(), 0, false));
            break;
        case 4100:
            // The synthesized release carries no modifiers, so mouseReleased sees no button still
            // down and ends the gesture.
            mouseReleased(new MouseEvent(gestureevent.getComponent(),
                    MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                    gestureevent.getX(), gestureevent.getY(), 0,
                    false));
            break;
        case 4107:
            gestureevent.consume();
            break;
        }
    }
}
