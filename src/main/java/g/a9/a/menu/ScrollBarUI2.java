/*
 * Acts as the Swing UI delegate and also the layout manager of a ScrollBarView: it draws the track
 * and thumb, places the arrow buttons and turns clicks, wheel turns and gestures into scrolling.
 * installUI builds the buttons first, then the listeners and a repeating Timer that drives a
 * ScrollTimerListener; uninstallUI and dispose remove them again. A vertical bar also stacks three
 * browse buttons under its end arrow, while a horizontal bar can hold extra components beside its
 * arrows. The layout methods write thumbBounds and trackBounds, which paint and the hover logic
 * then read. The static scroll helpers find the TextEditor inside the parent DocumentPanel and
 * pick a strategy by document type: line scrolling, snapping to cells, stepping print pages, or a
 * plain change of the bar value.
 */
package g.a9.a.menu;

import office.text.layout.element.DocumentElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.CaretPainter;
import app.editor.input.DocumentViewUtils;
import app.editor.input.EditorLayout;
import app.editor.input.RulerView;
import app.editor.input.SelectionUtil;
import app.contextmenu.MouseInputHandler;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.edit.input.Dialogs2;
import app.edit.input.FindReplaceDialog2;
import app.editor.tools.link.LinkRemover;
import g.a9.view.DocumentPanel;
import app.resource.text.tips.AttrOps;
import app.shape.draw.ShapeUtil;
import app.sheet.border.PrintJobUtil;
import emo.ebeans.EArrowButton;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.RUIConstants;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.ebeans.mt.GestureEvent;
import emo.file.print.PageSetup;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

public class ScrollBarUI2 extends ComponentUI implements LayoutManager,
		SwingConstants, MouseListener, MouseMotionListener {

	/**
	 * Holds whichever AppContext2 was read most recently: usesCustomSkin overwrites it on every
	 * call, and layoutVertical overwrites it on every layout.
	 */
	AppContext2 context;
	/**
	 * installComponents starts this at 10x10, and setMinimumThumbHeight changes its height in
	 * place.
	 */
	private Dimension minimumThumbSize;
	private Dimension maximumThumbSize;
	private Color thumbHighlightColor;
	private Color thumbLightShadowColor;
	private Color thumbDarkShadowColor;
	private Color scrollBackColor;
	private Color trackColor;
	private Color trackHighlightColor;
	ScrollBarView scrollBar;
	JButton endArrowButton;
	JButton startArrowButton;
	JButton topButton;
	JButton bottomButton;
	private ToolbarMenuButton thumbButton;
	/**
	 * When true, layoutContainer returns at once and leaves every child's bounds and the cached
	 * thumb and track rectangles as they were.
	 */
	boolean layoutSuspended;
	private ThumbDragHandler dragHandler;
	private ScrollPressListener arrowListener;
	private ArrowActionHandler arrowActionHandler;
	ScrollLayoutListener modelListener;
	/**
	 * The layout methods fill these two rectangles in place, and paint and mouseMoved read them;
	 * uninstallUI and dispose set them to null.
	 */
	private Rectangle thumbBounds;
	private Rectangle trackBounds;
	/**
	 * 0 means no highlight, 1 means the start side and 2 the end side; scrollStepPressed sets it
	 * and paintTrack reads it to draw the extra highlight fill.
	 */
	int highlightedPart;
	/**
	 * Index into both AttrOps.previousTips and AttrOps.nextTips, so it must be valid for both
	 * arrays.
	 */
	private int tooltipIndex;
	Rectangle cachedRect;
	private static final int PART_NONE = 0;
	private static final int PART_START = 1;
	private static final int PART_END = 2;
	private static final Dimension HORIZONTAL_PREFERRED_SIZE = new Dimension(
			UIConstants.DPIAdjust(40), UIConstants.DPIAdjust(16));
	private static final Dimension VERTICAL_PREFERRED_SIZE = new Dimension(
			UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(40));
	/**
	 * The repeat Timer calls this listener on each tick; handleTrackClick sets its direction,
	 * offset and smooth flag before restarting the Timer.
	 */
	ScrollTimerListener autoScroller;
	private PropertyChangeListener propertyListener;
	/**
	 * Ticks every 20 ms once its initial delay has passed; the delay is 400 ms after install and
	 * handleTrackClick resets it to 100 ms.
	 */
	Timer repeatTimer;
	private static final int REPEAT_DELAY = 20;
	/**
	 * Comes from the ScrollBar.allowsAbsolutePositioning UIManager key, and is false when that key
	 * is absent.
	 */
	private boolean absolutePositioning;
	/**
	 * Holds the three vertical browse buttons, so by ButtonGroup rules at most one of them is
	 * selected at a time.
	 */
	private ButtonGroup buttonGroup = new ButtonGroup();
	private ButtonGroup altButtonGroup = new ButtonGroup();
	/**
	 * paintThumb passes these two flags through to the thumb renderer to pick the hover and
	 * pressed looks.
	 */
	private boolean thumbHovered;
	private boolean thumbPressed;
	private boolean trackEnabled = true;
	/**
	 * Components placed next to the arrows of a horizontal bar; setExtraComponents sets them and
	 * layoutHorizontal reads them.
	 */
	JComponent[] extraComponents;
	/**
	 * While true, relayoutHorizontal and setButtonsVisible return without doing anything.
	 */
	private boolean updatesSuspended;

	public int getTooltipIndex() {
		return tooltipIndex;
	}

	/**
	 * Needs the browse buttons, which exist only on a vertical bar; an index outside either tip
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	public void setTooltipIndex(int index) {
		tooltipIndex = index;
		topButton.setToolTipText(AttrOps.previousTips[tooltipIndex]);
		bottomButton.setToolTipText(AttrOps.nextTips[tooltipIndex]);
	}

	/**
	 * Ignores its argument and returns a fresh delegate, so each bar keeps its own state.
	 */
	public static ComponentUI createUI(JComponent component) {
		return new ScrollBarUI2();
	}

	/**
	 * Has an effect only on a vertical bar (orientation 1). With reset true it disables the browse
	 * button, restores the first tooltips and the normal arrow icons, and shows a gray thumb icon;
	 * with reset false it only re-enables the thumb button and gives it back its normal icon.
	 */
	void updateVerticalIcons(boolean reset) {
		switch (scrollBar.getOrientation()) {
		case 1:
			thumbButton.setEnabled(!reset);
			if (reset) {
				topButton.setToolTipText(AttrOps.previousTips[0]);
				bottomButton.setToolTipText(AttrOps.nextTips[0]);
				topButton.setIcon(ImageLoader.getIcon(2517));
				bottomButton.setIcon(ImageLoader.getIcon(3028));
				thumbButton.setIcon(new ImageIcon(GrayFilter
						.createDisabledImage(ImageLoader.getImageFor(3039,
								false))));
			} else {
				thumbButton.setIcon(ImageLoader.getIcon(3039));
			}
		}
	}

	/**
	 * The disabled look is the same image run through GrayFilter, so no separate disabled icon is
	 * needed.
	 */
	public void setThumbEnabled(boolean enabled) {
		thumbButton.setEnabled(enabled);
		if (enabled)
			thumbButton.setIcon(ImageLoader.getIcon(3039));
		else
			thumbButton.setIcon(new ImageIcon(GrayFilter.createDisabledImage(
					ImageLoader.getImageFor(3039, false))));
	}

	/**
	 * UIManager.getColor returns null for a missing key, so the three thumb colors and the
	 * highlight color may be null; paintTrack also recomputes trackColor on every paint.
	 */
	public void loadColors() {
		thumbHighlightColor = UIManager.getColor("ScrollBar.thumbHighlight");
		thumbLightShadowColor = UIManager
				.getColor("ScrollBar.thumbLightShadow");
		thumbDarkShadowColor = UIManager.getColor("ScrollBar.thumbDarkShadow");

		scrollBackColor = UIConstants.SCROLLBAR_BACKCOLOR;
		trackColor = UIConstants.SCROLLBAR_TRACKCOLOR;
		trackHighlightColor = UIManager.getColor("ScrollBar.trackHighlight");
	}

	/**
	 * Compares the bar's children by identity, so null or any component not currently added gives
	 * true; layoutVertical relies on this to give zero height to browse buttons that detachButtons
	 * removed.
	 */
	public boolean isNotChild(Component component) {
		int count = scrollBar.getComponentCount();
		boolean result = true;
		for (int j = 0; j < count; j++)
			if (scrollBar.getComponent(j) == component) {
				result = false;
				break;
			}
		return result;
	}

	/**
	 * The rectangles are created before installComponents makes this object the layout manager,
	 * because layoutContainer writes them and paint reads them; listeners come last because they
	 * attach to buttons that installComponents creates.
	 */
	@Override
	public void installUI(JComponent component) {
		scrollBar = ((ScrollBarView) component);
		thumbBounds = new Rectangle(0, 0, 0, 0);
		trackBounds = new Rectangle(0, 0, 0, 0);
		cachedRect = new Rectangle();
		installComponents();
		installDefaults();
		installListeners();
	}

	@Override
	public void uninstallUI(JComponent component) {
		scrollBar = ((ScrollBarView) component);
		uninstallBorder();
		uninstallDefaults();
		removeListeners();
		// A horizontal bar falls through to the shared arrow removal, a vertical bar also removes
		// its three browse buttons, and any other orientation returns before the arrows are
		// removed.
		switch (scrollBar.getOrientation()) {
		case 0:
			break;
		case 1:
			component.remove(topButton);
			component.remove(bottomButton);
			component.remove(thumbButton);
			break;
		default:
			return;
		}
		component.remove(startArrowButton);
		component.remove(endArrowButton);
		component.setLayout(null);
		if (topButton != null)
			((ToolbarButton) topButton).dispose();
		if (bottomButton != null)
			((ToolbarButton) bottomButton).dispose();
		if (thumbButton != null)
			thumbButton.detach();
		if (autoScroller != null)
			autoScroller.detach();
		// After removal, fields are set to null so the delegate keeps no references to the bar or
		// its buttons.
		thumbBounds = null;
		scrollBar = null;
		endArrowButton = null;
		topButton = null;
		bottomButton = null;
		thumbButton = null;
		cachedRect = null;
		autoScroller = null;
	}

	/**
	 * The arrow directions are SwingConstants values: a horizontal bar uses EAST (3) for its end
	 * arrow and WEST (7) for its start arrow, and a vertical bar uses SOUTH (5) and NORTH (1).
	 */
	private void installComponents() {
		Boolean allowsAbsolute = (Boolean) UIManager
				.get("ScrollBar.allowsAbsolutePositioning");
		minimumThumbSize = new Dimension(10, 10);
		maximumThumbSize = new Dimension(32767, 32767);
		absolutePositioning = (allowsAbsolute != null) ? allowsAbsolute.booleanValue() : false;
		highlightedPart = 0;
		switch (scrollBar.getOrientation()) {
		case 0:
			endArrowButton = createEndButton(3);
			startArrowButton = createArrowButton(7);
			break;
		case 1:
			endArrowButton = createEndButton(5);
			startArrowButton = createArrowButton(1);
			topButton = createStartArrowButton();
			bottomButton = createEndArrowButton();
			thumbButton = createThumbButton();
			scrollBar.add(topButton);
			scrollBar.add(bottomButton);
			scrollBar.add(thumbButton);
			topButton.setToolTipText(AttrOps.previousTips[0]);
			thumbButton.setToolTipText("选择浏览对象");
			bottomButton.setToolTipText(AttrOps.nextTips[0]);
			topButton.setIcon(ImageLoader.getIcon(2517));
			// Each browse button's preferred size is set to its icon's size, and layoutVertical
			// uses that size as the button's height.
			Icon topIcon = topButton.getIcon();
			int topWidth = topIcon.getIconWidth();
			int topHeight = topIcon.getIconHeight();
			topButton.setPreferredSize(new Dimension(topWidth, topHeight));
			bottomButton.setIcon(ImageLoader.getIcon(3028));
			Icon bottomIcon = bottomButton.getIcon();
			int bottomWidth = bottomIcon.getIconWidth();
			int bottomHeight = bottomIcon.getIconHeight();
			bottomButton.setPreferredSize(new Dimension(bottomWidth, bottomHeight));
			buttonGroup.add(topButton);
			buttonGroup.add(thumbButton);
			buttonGroup.add(bottomButton);
		}
		scrollBar.setLayout(this);
		scrollBar.add(endArrowButton);
		scrollBar.add(startArrowButton);
		// Sets the bar's current enabled state again now that the child buttons have been added.
		scrollBar.setEnabled(scrollBar.isEnabled());
		scrollBar.setOpaque(true);
		loadColors();
		LookAndFeel.installBorder(scrollBar, "ScrollBar.border");
	}

	private void installDefaults() {
	}

	private void uninstallDefaults() {
	}

	/**
	 * The bar gets two mouse listener chains, this object for hover and press and dragHandler for
	 * dragging; they are added in that order, and handleGesture calls them in the same order.
	 */
	private void installListeners() {
		dragHandler = createDragHandler();
		arrowListener = createArrowHandler();
		scrollBar.addMouseListener(this);
		scrollBar.addMouseMotionListener(this);
		switch (scrollBar.getOrientation()) {
		case 0:
			break;
		case 1:
			arrowActionHandler = createActionHandler();
			if (topButton != null)
				topButton.addActionListener(arrowActionHandler);
			if (bottomButton != null)
				bottomButton.addActionListener(arrowActionHandler);
		}
		endArrowButton.addMouseListener(arrowListener);
		startArrowButton.addMouseListener(arrowListener);
		modelListener = createModelListener();
		propertyListener = createPropertyListener();
		scrollBar.addMouseListener(dragHandler);
		scrollBar.addMouseMotionListener(dragHandler);
		scrollBar.getModel().addChangeListener(modelListener);
		scrollBar.addPropertyChangeListener(propertyListener);
		autoScroller = createAutoScroller();
		repeatTimer = new Timer(20, autoScroller);
		repeatTimer.setInitialDelay(400);
	}

	public Timer getRepeatTimer() {
		return repeatTimer;
	}

	public ScrollTimerListener getAutoScroller() {
		return autoScroller;
	}

	public ThumbDragHandler getDragHandler() {
		return dragHandler;
	}

	/**
	 * Each step checks for null, so this can run from both uninstallUI and dispose; after
	 * uninstallUI scrollBar is null, so dispose skips the bar's listeners.
	 */
	private void removeListeners() {
		if (repeatTimer != null)
			repeatTimer.stop();
		repeatTimer = null;
		if (startArrowButton != null)
			startArrowButton.removeMouseListener(arrowListener);
		if (endArrowButton != null)
			endArrowButton.removeMouseListener(arrowListener);
		if (topButton != null)
			topButton.removeActionListener(arrowActionHandler);
		if (bottomButton != null)
			bottomButton.removeActionListener(arrowActionHandler);
		if (scrollBar != null) {
			scrollBar.removeMouseListener(this);
			scrollBar.removeMouseMotionListener(this);
			if (scrollBar.getModel() != null)
				scrollBar.getModel().removeChangeListener(modelListener);
			scrollBar.removeMouseListener(dragHandler);
			scrollBar.removeMouseMotionListener(dragHandler);
			scrollBar.removePropertyChangeListener(propertyListener);
		}
	}

	private void uninstallBorder() {
		LookAndFeel.uninstallBorder(scrollBar);
	}

	private ThumbDragHandler createDragHandler() {
		return new ThumbDragHandler(this);
	}

	private ScrollPressListener createArrowHandler() {
		return new ScrollPressListener(this);
	}

	private ScrollLayoutListener createModelListener() {
		return new ScrollLayoutListener(this);
	}

	private ScrollTimerListener createAutoScroller() {
		return new ScrollTimerListener(this);
	}

	private ArrowActionHandler createActionHandler() {
		return new ArrowActionHandler(this, 0);
	}

	private PropertyChangeListener createPropertyListener() {
		return new ScrollPropertyListener(this);
	}

	/**
	 * The track is drawn first so that the thumb paints over it.
	 */
	@Override
	public void paint(Graphics graphics, JComponent component) {
		Rectangle trackRect = getTrackBounds();
		paintTrack(graphics, component, trackRect);
		Rectangle thumbRect = getThumbBounds();
		paintThumb(graphics, component, thumbRect);
	}

	@Override
	public Dimension getPreferredSize(JComponent component) {
		// Sets scrollBar on first use when the size is asked for before installUI has run.
		if (scrollBar == null)
			scrollBar = ((ScrollBarView) component);
		// Returns fixed, DPI-scaled sizes: 16 wide by 40 tall for a vertical bar, and 40 by 16 for
		// a horizontal one.
		return (scrollBar.getOrientation() == 1) ? VERTICAL_PREFERRED_SIZE
				: HORIZONTAL_PREFERRED_SIZE;
	}

	@Override
	public Dimension getMinimumSize(JComponent component) {
		return getPreferredSize(component);
	}

	@Override
	public Dimension getMaximumSize(JComponent component) {
		// Integer.MAX_VALUE in both directions, so a container can stretch the bar freely.
		return new Dimension(2147483647, 2147483647);
	}

	private JButton createArrowButton(int direction) {
		return EArrowButton.getButton(direction, usesCustomSkin());
	}

	/**
	 * Reads the bar's appContext on each call, stores it in context, and returns true only when
	 * that context exists and has customSkin set.
	 */
	private boolean usesCustomSkin() {
		context = scrollBar.appContext;
		return (context != null) && (context.customSkin) ? true : false;
	}

	private JButton createEndButton(int direction) {
		return createArrowButton(direction);
	}

	private JButton createEndArrowButton() {
		return new ToolbarButton(1, this);
	}

	private JButton createStartArrowButton() {
		return new ToolbarButton(this);
	}

	private ToolbarMenuButton createThumbButton() {
		return new ToolbarMenuButton(this, ImageLoader.getIcon(3039));
	}

	/**
	 * Fills the region from the thumb's far edge to the end arrow's near edge. For example, a
	 * vertical thumb at y 40 with height 60 and the end arrow at y 300 give a fill from y 100 with
	 * height 200.
	 */
	private void paintLowerTrack(Graphics graphics) {
		Insets insets = scrollBar.getInsets();
		Rectangle thumbRect = getThumbBounds();
		graphics.setColor(trackHighlightColor);
		int x;
		int y;
		if (scrollBar.getOrientation() == 1) {
			x = insets.left;
			y = thumbRect.y + thumbRect.height;
			graphics.fillRect(x, y, scrollBar.getWidth()
					- (insets.left + insets.right), endArrowButton
					.getY()
					- y);
		} else {
			x = thumbRect.x + thumbRect.width;
			y = insets.top;
			graphics.fillRect(x, y, endArrowButton.getX() - x,
					scrollBar.getHeight()
							- (insets.top + insets.bottom));
		}
	}

	/**
	 * Fills the span between the thumb's far edge and the end arrow, using the same geometry as
	 * paintLowerTrack.
	 */
	private void paintUpperTrack(Graphics graphics) {
		Insets insets = scrollBar.getInsets();
		Rectangle thumbRect = getThumbBounds();
		graphics.setColor(trackHighlightColor);
		int x;
		int y;
		if (scrollBar.getOrientation() == 1) {
			x = insets.left;
			y = thumbRect.y + thumbRect.height;
			graphics.fillRect(x, y, scrollBar.getWidth()
					- (insets.left + insets.right), endArrowButton
					.getY()
					- y);
		} else {
			x = thumbRect.x + thumbRect.width;
			y = insets.top;
			graphics.fillRect(x, y, endArrowButton.getX() - x,
					scrollBar.getHeight()
							- (insets.top + insets.bottom));
		}
	}

	private void paintTrack(Graphics graphics, JComponent component,
			Rectangle trackRect) {
		// The track color is worked out again on each paint, so a change of skin shows up without
		// reinstalling the UI.
		trackColor = (usesCustomSkin()) ? RUIConstants.WP_SCROLL_TRACK_BACK_COLOR
				: UIConstants.SCROLLBAR_TRACKCOLOR;
		graphics.setColor(trackColor);
		graphics.fillRect(trackRect.x, trackRect.y,
				trackRect.width, trackRect.height);
		if (highlightedPart == 1) {
			paintLowerTrack(graphics);
		} else if (highlightedPart == 2)
			paintUpperTrack(graphics);
	}

	private void paintThumb(Graphics graphics, JComponent component,
			Rectangle thumbRect) {
		// Nothing is drawn when the thumb rectangle is empty or the bar is disabled.
		if ((!thumbRect.isEmpty()) && (scrollBar.isEnabled())) {
			if (usesCustomSkin()) {
				int x = thumbRect.x;
				int y = thumbRect.y;
				int width = thumbRect.width;
				int height = thumbRect.height;
				UI2019 ui = UI2019.get(graphics, true);
				// With the custom skin, the thumb is inset by a DPI-scaled 3 pixels on each side
				// across the bar, which makes it 6 pixels narrower than the track; the last
				// argument is true only for a horizontal bar.
				if (scrollBar.getOrientation() == 0) {
					ui.thumb(x, y + UIConstants.DPIAdjust(3.0F), width,
							height - UIConstants.DPIAdjust(6.0F), true,
							thumbPressed, thumbHovered, true);
				} else {
					ui.thumb(x + UIConstants.DPIAdjust(3.0F), y,
							width - UIConstants.DPIAdjust(6.0F), height, true,
							thumbPressed, thumbHovered, false);
				}
			} else {
				EBeanUtilities.drawScrollBarThumb4Ribbon((Graphics2D) graphics,
						thumbRect, scrollBar.getOrientation(), thumbHovered,
						thumbPressed);
			}
		} else
			return;
	}

	private Dimension getMinimumThumbSize() {
		return minimumThumbSize;
	}

	private Dimension getMaximumThumbSize() {
		return maximumThumbSize;
	}

	/**
	 * The layout places its children directly through their fields, so it keeps no per-name
	 * registrations.
	 */
	@Override
	public void addLayoutComponent(String name, Component component) {
	}

	@Override
	public void removeLayoutComponent(Component component) {
	}

	@Override
	public Dimension preferredLayoutSize(Container container) {
		return getPreferredSize((JComponent) container);
	}

	@Override
	public Dimension minimumLayoutSize(Container container) {
		return getMinimumSize((JComponent) container);
	}

	/**
	 * Places children from top to bottom: start arrow, track, end arrow, then the previous, browse
	 * and next buttons. A browse button that is detached or invisible takes no height. The method
	 * exits early, leaving all bounds unchanged, when the editor in the parent DocumentPanel has
	 * no main control.
	 */
	private void layoutVertical(ScrollBarView scrollBar) {
		Dimension size = scrollBar.getSize();
		Insets insets = scrollBar.getInsets();
		int width = size.width - (insets.left + insets.right);
		int left = insets.left;
		int startHeight = startArrowButton.getPreferredSize().height;
		int endHeight = endArrowButton.getPreferredSize().height;
		int topHeight;
		if (isNotChild(topButton))
			topHeight = 0;
		else
			topHeight = topButton.isVisible() ? topButton.getPreferredSize().height
					: 0;
		DocumentPanel documentPanel = (DocumentPanel) scrollBar.getParent();
		DocumentElement documentElement = (DocumentElement) documentPanel
				.getEditorView().getComponent(0);
		context = ((TextEditor) documentElement).getMainControl();
		if (context == null)
			return;
		// By Java precedence this reads (inPictureExport and docType 2) or docType -1, so docType
		// -1 always disables the browse button.
		if (ShapeUtil.inPictureExport && context.getDocumentInfo().docType == 2
				|| context.getDocumentInfo().docType == -1) {
			thumbButton.setEnabled(false);
			thumbButton.setIcon(new ImageIcon(GrayFilter.createDisabledImage(
					ImageLoader.getImageFor(3039, false))));
		} else {
			thumbButton.setEnabled(true);
			thumbButton.setIcon(ImageLoader.getIcon(3039));
		}
		int browseHeight;
		if (isNotChild(thumbButton))
			browseHeight = 0;
		else
			browseHeight = thumbButton.isVisible() ? thumbButton.getPreferredSize().height
					: 0;
		int bottomHeight;
		if (isNotChild(bottomButton))
			bottomHeight = 0;
		else
			bottomHeight = bottomButton.isVisible() ? bottomButton.getPreferredSize().height
					: 0;
		int top = insets.top;
		// These positions are counted up from the bottom edge. With height 500, no insets, a
		// 16-pixel end arrow and three 20-pixel buttons: bottomY 480, browseY 460, topY 440, endY
		// 424.
		int endY = size.height
				- (insets.bottom + endHeight + topHeight + browseHeight + bottomHeight);
		int topY = size.height - (insets.bottom + topHeight + browseHeight + bottomHeight);
		int browseY = size.height - (insets.bottom + browseHeight + bottomHeight);
		int bottomY = size.height - (insets.bottom + bottomHeight);
		int insetsHeight = insets.top + insets.bottom;
		int buttonsHeight = startHeight + endHeight + topHeight + browseHeight + bottomHeight;
		// The track gets what remains after insets and all five buttons, for example 500 -
		// (16+16+60) = 408.
		float trackLength = size.height - (insetsHeight + buttonsHeight);
		float minimum = scrollBar.getMinimum();
		float extent = scrollBar.getVisibleAmount();
		float range = scrollBar.getMaximum() - minimum;
		float value = scrollBar.getValue();
		// The thumb length is the track length scaled by extent/range and clamped between the
		// minimum and maximum sizes; for range <= 0 it is the maximum, which then fills the track.
		// For example, 408 * (100/1000) = 40, which the next check raises to DPIAdjust(60).
		int thumbHeight = Math.min(Math.max(
				range <= 0.0F ? getMaximumThumbSize().height : (int) (trackLength * (extent / range)),
				getMinimumThumbSize().height), getMaximumThumbSize().height);
		if (thumbHeight < UIConstants.DPIAdjust(60)) {
			thumbHeight = UIConstants.DPIAdjust(60);
		}
		// By default the thumb sits right above endY, which is where it stays when the value is at
		// or past maximum - extent. Otherwise it is proportional: value 450, min 0, range 1000 and
		// extent 100 give (408-60)*(450/900)+0.5 = 174, plus 16 for the start arrow, so y 190.
		int thumbY = endY - thumbHeight;
		if (scrollBar.getValue() < scrollBar.getMaximum()
				- scrollBar.getVisibleAmount())
			thumbY = (int) (0.5F + (trackLength - thumbHeight) * ((value - minimum) / (range - extent)))
					+ (top + startHeight);
		int available = size.height - insetsHeight;
		// 空间不足时按比例分配各按钮高度
		if (available < buttonsHeight) {
			// Uses integer fractions: for available 280, each arrow gets 50 and each browse button
			// 58 (274 in total); bottomY, browseY, topY and endY sit 60, 120, 180 and 230 pixels
			// above the bottom inset.
			startHeight = endHeight = 5 * available / 28;
			topHeight = 3 * available / 14 - 2;
			browseHeight = 3 * available / 14 - 2;
			bottomHeight = 3 * available / 14 - 2;

			browseY = size.height
					- (insets.bottom + 6 * available / 14);
			bottomY = size.height
					- (insets.bottom + 3 * available / 14);
			endY = size.height
					- (insets.bottom + 23 * available / 28);
			topY = size.height
					- (insets.bottom + 9 * available / 14);
		}
		startArrowButton.setBounds(left, top, width, startHeight);
		endArrowButton.setBounds(left, endY, width, endHeight);
		// The browse buttons start one pixel further left and are one pixel wider than the arrows.
		topButton.setBounds(left - 1, topY, width + 1, topHeight);
		thumbButton.setBounds(left - 1, browseY, width + 1, browseHeight);
		bottomButton.setBounds(left - 1, bottomY, width + 1, bottomHeight);
		int trackY = top + startHeight;
		// The track spans from just below the start arrow down to the top of the end arrow.
		trackBounds.setBounds(left, trackY, width, endY - trackY);
		// A thumb at least as long as the track has its height cut to trackLength; otherwise it is
		// pushed back inside the range from top+startHeight+1 to endY-thumbHeight.
		if (thumbHeight >= (int) trackLength) {
			setThumbBounds(left, thumbY, width, (int) trackLength);
		} else {

			if (thumbY + thumbHeight > endY)
				thumbY = endY - thumbHeight;
			if (thumbY < top + startHeight)
				thumbY = top + startHeight + 1;
			setThumbBounds(left, thumbY, width, thumbHeight);
		}
	}

	private void layoutHorizontal(ScrollBarView scrollBar) {
		layoutHorizontalComponents(scrollBar, extraComponents);
	}

	/**
	 * Lays out a horizontal bar. Extra components go either after a fixed 32-pixel lead on the
	 * left, with the start arrow right after them, or flush against the right edge, with the start
	 * arrow at x 0 or a DPI-scaled 16. The thumb is then placed according to the thumb-alignment
	 * option.
	 */
	private void layoutHorizontalComponents(ScrollBarView scrollBar,
			JComponent[] components) {
		Dimension size = scrollBar.getSize();
		Insets insets = scrollBar.getInsets();
		int start = 32;
		int contentStart = start;
		// contentStart becomes 32 plus the preferred widths of all non-null components, which is
		// where the start arrow begins when the components are on the left.
		if ((components != null)
				&& (components.length > 0)) {
			JComponent[] comps = components;
			int count = comps.length;
			for (int c = 0; c < count; c++) {
				JComponent comp = comps[c];
				if (comp != null)
					contentStart += comp.getPreferredSize().width;
			}
		}
		int height = size.height
				- (insets.top + insets.bottom);
		int top = insets.top;
		int startWidth = startArrowButton.getPreferredSize().width;
		int startX = contentStart;
		int endWidth = endArrowButton.getPreferredSize().width;
		int endX = size.width - (insets.right + endWidth);
		int insetsWidth = insets.left + insets.right;
		int buttonsWidth = startWidth + endWidth;
		float trackLength = size.width - (insetsWidth + buttonsWidth);
		boolean onLeft = EditorLayout.componentsOnLeft();
		boolean reserveLeft = AppContext2.findContext(scrollBar).getOptions().hasOption(null, 1);
		// 附加组件放在右侧时，重新计算按钮与轨道的位置
		if (!onLeft) {
			startX = reserveLeft ? UIConstants.DPIAdjust(16) : 0;
			endX = size.width - endWidth;
			insetsWidth = insets.left + insets.right;
			buttonsWidth = startWidth + endWidth;
			// This branch adds the components' current widths (getWidth), not their preferred
			// widths, to the button space.
			if ((components != null)
					&& (components.length > 0)) {
				JComponent[] comps = components;
				int count = comps.length;
				for (int c = 0; c < count; c++) {
					JComponent comp = comps[c];
					if (comp != null)
						buttonsWidth += comp.getWidth();
				}

			}
			trackLength = size.width - (insetsWidth + buttonsWidth) - startX;
		}
		float minimum = scrollBar.getMinimum();
		float extent = scrollBar.getVisibleAmount();
		float range = scrollBar.getMaximum() - minimum;
		float value = scrollBar.getValue();
		int thumbWidth = Math.min(Math.max(
				range <= 0.0F ? getMaximumThumbSize().width : (int) (trackLength * (extent / range)),
				getMinimumThumbSize().width), getMaximumThumbSize().width);
		// 根据对齐方式计算滑块位置
		int alignment = AppContext2.findContext(scrollBar).getOptions().getThumbAlignment();
		int thumbX;
		// Alignment 0 pins the thumb a DPI-scaled 16 past startX. Alignment 1 centers it between
		// startX and endX plus 16, so startX 0, endX 484 and width 100 give (484+16+0-100)/2 =
		// 200. Any other value positions it proportionally, as in the vertical layout.
		if (alignment == 0)
			thumbX = startX + UIConstants.DPIAdjust(16);
		else if (alignment == 1)
			thumbX = (endX + UIConstants.DPIAdjust(16) + startX - thumbWidth) / 2;
		else {
			thumbX = endX - thumbWidth;
			if (scrollBar.getValue() < scrollBar.getMaximum()
					- scrollBar.getVisibleAmount())
				thumbX = (int) (0.5F + (trackLength - thumbWidth) * ((value - minimum) / (range - extent)))
						+ (startX + startWidth);
		}
		int available = size.width - insetsWidth;
		// When space is short, each arrow gets 5/34 of the available width (25 for 170), and endX
		// moves right by the components' preferred widths.
		if (available < buttonsWidth) {
			endWidth = startWidth = 5 * available / 34;
			endX = size.width - (insets.right + endWidth);
			if ((components != null)
					&& (components.length > 0)) {
				JComponent[] comps = components;
				int count = comps.length;
				for (int c = 0; c < count; c++) {
					JComponent comp = comps[c];
					if (comp != null)
						endX += comp.getPreferredSize().width;
				}
			}
		}
		startArrowButton.setBounds(startX, top, startWidth, height);
		endArrowButton.setBounds(endX, top, endWidth, height);
		if ((components != null)
				&& (components.length > 0)) {
			// On the right side, the components start at the right edge minus the inset, their
			// total preferred width and 4 more pixels, so they end 4 pixels before the right
			// inset.
			int compX = start;
			if (!onLeft)
				compX = size.width - insets.right
						- (contentStart - start) - 4;
			JComponent[] comps = components;
			int count = comps.length;
			for (int c = 0; c < count; c++) {
				JComponent comp = comps[c];
				if (comp != null) {
					Dimension preferred = comp
							.getPreferredSize();
					comp.setBounds(compX, top, preferred.width,
							preferred.height);
					// getWidth now equals the preferred width that setBounds just applied, so the
					// components sit edge to edge.
					compX += comp.getWidth();
				}
			}
		}
		int trackX = startX + startWidth;
		trackBounds.setBounds(trackX, top, endX - trackX, height);
		// The same rule as the vertical layout: a thumb at least as long as the track fills it,
		// and otherwise the thumb is pushed back between the arrows.
		if (thumbWidth >= (int) trackLength) {
			setThumbBounds(trackX, top, (int) trackLength, height);
		} else {
			if (thumbX + thumbWidth > endX)
				thumbX = endX - thumbWidth;
			if (thumbX < startX + startWidth)
				thumbX = startX + startWidth + 1;
			setThumbBounds(thumbX, top, thumbWidth, height);
		}
	}

	@Override
	public void layoutContainer(Container container) {
		// Only orientation 0 (horizontal) and 1 (vertical) are laid out; any other value leaves
		// the children where they are.
		if (layoutSuspended)
			return;
		ScrollBarView bar = (ScrollBarView) container;
		switch (bar.getOrientation()) {
		case 0:
			layoutHorizontal(bar);
			break;
		case 1:
			layoutVertical(bar);
			break;
		default:
			return;
		}
	}

	/**
	 * Returns early when nothing changed, which avoids a repaint. Otherwise it repaints the union
	 * of the old and new rectangles so the old thumb is erased: old (0,40,16,60) and new
	 * (0,100,16,60) repaint (0,40,16,120).
	 */
	public void setThumbBounds(int x, int y, int width,
			int height) {
		if ((thumbBounds.x == x) && (thumbBounds.y == y)
				&& (thumbBounds.width == width)
				&& (thumbBounds.height == height))
			return;
		int minX = Math.min(x, thumbBounds.x);
		int minY = Math.min(y, thumbBounds.y);
		int maxX = Math.max(x + width, thumbBounds.x
				+ thumbBounds.width);
		int maxY = Math.max(y + height, thumbBounds.y
				+ thumbBounds.height);
		thumbBounds.setBounds(x, y, width, height);
		scrollBar.repaint(minX, minY, maxX - minX, maxY - minY);
	}

	/**
	 * Returns the live rectangle, so a caller that changes it changes the delegate's state.
	 */
	public Rectangle getThumbBounds() {
		return thumbBounds;
	}

	final Rectangle getTrackBounds() {
		return trackBounds;
	}

	/**
	 * Picks one of four paths. A disabled-type editor scrolls by lines and keeps the caret
	 * visible. docType 1 on a vertical bar snaps to the page that holds the next cell outside the
	 * view. docType -1 on a vertical bar, when not verbose, steps one print page and returns. Any
	 * other case adds an accelerated unit increment.
	 */
	public static void scrollByStep(ScrollBarView bar, int direction) {
		DocumentPanel panel = (DocumentPanel) bar
				.getParent();
		DocumentElement element = (DocumentElement) panel.getEditorView()
				.getComponent(0);
		TextEditor editor = (TextEditor) element;
		if ((element != null)
				&& (element instanceof TextEditor)
				&& (EditorHelper.isDisabledType((TextEditor) element))) {
			DocumentViewUtils.scrollByLines(editor, direction);
			editor.setViewDirty(true);
			editor
					.scrollRectToVisible(((CaretPainter) editor.getCaret()).getCaretBounds());
			DocumentViewUtils.refreshAllViews(editor);
			return;
		}
		int value = bar.getValue();
		int step = bar.getUnitIncrement(direction) * (direction > 0 ? 1 : -1);
		// Acceleration scales the step and keeps its sign: a unit of 10 with acceleration 0.5
		// gives 15 downward or -15 upward.
		step += (int) (SelectionUtil.getScrollAcceleration() * step);
		int target = value + step;
		if (editor != null) {
			AppContext2 context = editor.getMainControl();
			if (context.getDocumentInfo().docType == 1 && bar.getOrientation() == VERTICAL) {
				Anchor anchor = findNextVisibleCell(editor,
						getFirstVisibleRow(editor), direction);
				float zoom = editor.getZoom();
				Rectangle viewBounds = editor.getViewBounds();
				// Snaps down to a whole multiple of the view height: an anchor at y 900 with zoom
				// 1 and a view 400 tall gives (int)2.25 * 400 = 800.
				target = (int) (anchor.getY() * zoom / viewBounds.height)
						* viewBounds.height;
			} else if (context.getDocumentInfo().docType == -1
					&& bar.getOrientation() == VERTICAL
					&& !RulerView.verbose) {
				SpreadsheetView sheetView = context.getDocumentInfo().sheetHost.getSheetView();
				PageSetup pageSetup = sheetView == null ? null : sheetView.getDocument().getPageSetup();
				int pageCount = pageSetup.getPageCount();
				int currentPage = pageSetup.getCurrentPage();
				if (direction > 0) {
					if (currentPage < pageCount) {
						PrintJobUtil.gotoPage(sheetView,
								sheetView.getActiveSheetIndex(), currentPage + 1);
						PrintJobUtil.updateView(sheetView, editor, context);
					}
				} else if (currentPage > 1) {
					PrintJobUtil.gotoPage(sheetView,
							sheetView.getActiveSheetIndex(), currentPage - 1);
					PrintJobUtil.updateView(sheetView, editor, context);
				}
				return;
			}
		}
		bar.setValue(target);
		DocumentViewUtils.refreshAllViews(editor);
	}

	/**
	 * amount is used both as the argument to getUnitIncrement and as a multiplier, so amount 3
	 * with a unit of 10 moves 30 before acceleration.
	 */
	public static void scrollByAmount(ScrollBarView bar, int amount) {
		DocumentPanel panel = (DocumentPanel) bar
				.getParent();
		DocumentElement element = (DocumentElement) panel.getEditorView()
				.getComponent(0);
		TextEditor editor = (TextEditor) element;
		if ((element != null)
				&& (element instanceof TextEditor)
				&& (EditorHelper.isDisabledType((TextEditor) element))) {
			DocumentViewUtils.scrollByLines(editor, amount);
			editor.setViewDirty(true);
			editor
					.scrollRectToVisible(((CaretPainter) editor.getCaret()).getCaretBounds());
			DocumentViewUtils.refreshAllViews(editor);
			return;
		}
		int value = bar.getValue();
		int step = bar.getUnitIncrement(amount) * amount;
		step += (int) (SelectionUtil.getScrollAcceleration() * step);
		bar.setValue(value + step);
		DocumentViewUtils.refreshAllViews(editor);
	}

	/**
	 * After scrolling, it marks the side being stepped toward so that paintTrack highlights it,
	 * then repaints only the track rectangle.
	 */
	protected void scrollStepPressed(int direction) {
		scrollBar.getOrientation();
		scrollByStep(scrollBar, direction);
		highlightedPart = ((direction > 0) ? 2 : 1);
		Rectangle trackRect = getTrackBounds();
		scrollBar.repaint(trackRect.x, trackRect.y,
				trackRect.width, trackRect.height);
	}

	/**
	 * Runs under the bar's monitor. The wheel clears any pending link insertion and then does not
	 * change the bar value: docType -1 steps one print page, while other documents step through
	 * results by search state, browsing forward or back in state 0 and locating in the wheel's
	 * direction in state 2. Other states only repaint. It returns silently when the owner is not a
	 * TextEditor or has no main control.
	 */
	public void scrollByWheel(int direction) {
		synchronized (scrollBar) {
			DocumentElement documentElement = getOwnerComponent();
			if ((documentElement != null)
					&& ((documentElement.getEditorComponent() instanceof TextEditor))) {
				TextEditor editor = (TextEditor) documentElement
						.getEditorComponent();
				LinkRemover.reset(editor);
				IShapeMediator shapeMediator = editor.getShapeMediator();
				ShapeView shapeView;
				if ((shapeMediator != null)
						&& ((shapeView = shapeMediator.getView()) != null)
						&& shapeView.isNeedInsertLink()) {
					shapeView.setNeedInsertLink(false);
					editor.setInsertLinkMode(false);
				}
				AppContext2 context = editor.getMainControl();
				if (context == null)
					return;
				if (context.getDocumentInfo().docType == -1) {
					SpreadsheetView sheetView = context.getDocumentInfo().sheetHost.getSheetView();
					PageSetup pageSetup = sheetView == null ? null : sheetView.getDocument().getPageSetup();
					int pageCount = pageSetup.getPageCount();
					int currentPage = pageSetup.getCurrentPage();
					if (direction > 0) {
						if (currentPage < pageCount) {
							PrintJobUtil.gotoPage(
									sheetView, sheetView.getActiveSheetIndex(),
									currentPage + 1);
							PrintJobUtil
									.updateView(sheetView, editor, context);
						}
					} else if (currentPage > 1) {
						PrintJobUtil.gotoPage(
								sheetView, sheetView.getActiveSheetIndex(), currentPage - 1);
						PrintJobUtil
								.updateView(sheetView, editor, context);
					}
					editor.repaintAll();
					return;
				}
				if (direction > 0) {
					if (FindReplaceDialog2.getSearchState() == 0)
						FindReplaceDialog2.browse(
								editor, 0);
					else if (FindReplaceDialog2.getSearchState() == 2)
						Dialogs2.locate(editor,
								FindReplaceDialog2.getLocateIndex(),
								direction, 1,
								FindReplaceDialog2.getReplaceText());
					editor.repaintAll();
				} else {
					if (FindReplaceDialog2.getSearchState() == 0)
						FindReplaceDialog2.browse(editor, 1);
					else if (FindReplaceDialog2.getSearchState() == 2)
						Dialogs2.locate(editor,
								FindReplaceDialog2.getLocateIndex(),
								direction, 1,
								FindReplaceDialog2.getReplaceText());
					editor.repaintAll();
				}
				DocumentViewUtils.refreshAllViews(editor);
				return;
			}
		}
	}

	/**
	 * Tries the branches in this order: docType 2 during picture export uses the dialog's delta;
	 * disabled editors scroll by lines; docType 1 vertical snaps to cells; docType -1 vertical
	 * steps pages; everything else uses a fixed pixel step.
	 */
	public static void scrollBy(ScrollBarView bar, int direction,
			int mode) {
		DocumentPanel panel = (DocumentPanel) bar
				.getParent();
		Component content = panel.getEditorView().getComponent(0);
		TextEditor editor = (TextEditor) content;
		AppContext2 context = editor.getMainControl();
		if (context == null)
			return;
		if (context.getDocumentInfo().docType == 2 && ShapeUtil.inPictureExport) {
			int delta = 0;
			if (panel != null) {
				delta = Dialogs2.getScrollDelta(editor,
						direction);
			}
			int value = bar.getValue();
			int target = value + delta;
			// Handles int overflow: a positive delta that wraps below the current value is clamped
			// to the maximum, and a negative delta that wraps above it is clamped to the minimum.
			if ((delta > 0) && (target < value))
				target = bar.getMaximum();
			else if ((delta < 0) && (target > value))
				target = bar.getMinimum();
			// When a horizontal bar is pushed below its minimum, LinkRemover.handleOverscroll gets
			// the chance to handle it; if it returns true, neither the value nor the views are
			// updated.
			if ((delta < 0) && (target < bar.getMinimum())
					&& (bar.getOrientation() == 0)
					&& (LinkRemover.handleOverscroll(bar))) {
				return;
			}
			bar.setValue(target);
		} else if (EditorHelper.isDisabledType(editor)) {
			// When an object is active, the current visible area is kept instead of jumping back
			// to the caret.
			boolean hasActiveObject = editor.getActiveObject() != null;
			DocumentViewUtils.scrollByLines(editor, direction);
			editor.setViewDirty(true);
			if (hasActiveObject)
				editor
						.scrollRectToVisible(editor.getVisibleRect());
			else
				editor
						.scrollRectToVisible(((CaretPainter) editor.getCaret())
								.getCaretBounds());
		} else if (context.getDocumentInfo().docType == 1
				&& bar.getOrientation() == VERTICAL) {
			scrollToCell(bar, direction, mode);
		} else if (context.getDocumentInfo().docType == -1
				&& bar.getOrientation() == VERTICAL
				&& !RulerView.verbose) {
			scrollRowsByStep(bar, direction, mode);
		} else {
			int speed = 0;
			if (panel != null) {
				speed = panel.scrollSpeed;
			}
			int unitMode = mode;
			// Mode 1 uses a 32-pixel base step and other modes use 75, multiplied by 1 +
			// panel.scrollSpeed; speed 2 in mode 1 gives 96 downward.
			int step = mode == 1 ? 32 : 75;
			if (direction > 0)
				step = step * (1 + speed);
			else {
				step = -step * (1 + speed);
			}
			int value = bar.getValue();
			int target = value + step;
			if (step > 0 && target < value)
				target = bar.getMaximum();
			else if (step < 0 && target > value)
				target = bar.getMinimum();
			if (step < 0 && target < bar.getMinimum()
					&& bar.getOrientation() == 0
					&& (LinkRemover.handleOverscroll(bar))) {
				return;
			}
			bar.setValue(target);
		}
		DocumentViewUtils.refreshAllViews(editor);
	}

	/**
	 * Moves one print page forward or back and stops silently at the first or last page; the bar
	 * value is not touched.
	 */
	private static void scrollRowsByStep(ScrollBarView bar,
			int direction, int mode) {
		DocumentPanel panel = (DocumentPanel) bar
				.getParent();
		Component content = panel.getEditorView().getComponent(0);
		TextEditor editor = (TextEditor) content;
		AppContext2 context = editor.getMainControl();
		SpreadsheetView sheetView = context.getDocumentInfo().sheetHost.getSheetView();
		PageSetup pageSetup = sheetView == null ? null : sheetView.getDocument().getPageSetup();
		int pageCount = pageSetup.getPageCount();
		int currentPage = pageSetup.getCurrentPage();
		if (direction > 0) {
			if (currentPage < pageCount) {
				PrintJobUtil.gotoPage(sheetView, sheetView.getActiveSheetIndex(),
						currentPage + 1);
				PrintJobUtil.updateView(sheetView, editor, context);
			}
		} else if (currentPage > 1) {
			PrintJobUtil.gotoPage(sheetView, sheetView.getActiveSheetIndex(),
					currentPage - 1);
			PrintJobUtil.updateView(sheetView, editor, context);
		}
	}

	/**
	 * Starts at the anchor of row curRow (rows are 1-based here) and walks in the given direction
	 * while the cells stay on the same view-height page, keeping the tallest one. With a view 400
	 * tall, cells at y 420 and 780 share page 1, and a cell at y 820 ends the walk. It returns the
	 * row's own anchor when there is no neighbour.
	 */
	public static Anchor findFirstVisibleCell(TextEditor textEditor,
			int curRow, int direction) {
		Anchor first = LayoutUtils.getRowAnchor(textEditor, curRow - 1,
				false);
		Anchor curCell = direction > 0 ? (Anchor) first.getNext() : (Anchor) first
				.getPrevious();
		if (curCell == null)
			return first;
		Rectangle rect = textEditor.getVisibleRect();
		float scale = textEditor.getZoom();
		boolean loop = (int) (first.getY() * scale / rect.height) == (int) (curCell
				.getY() * scale / rect.height);
		while (loop) {
			if (curCell.getHeight() > first.getHeight())
				first = curCell;
			curCell = direction > 0 ? (Anchor) curCell.getNext()
					: (Anchor) curCell.getPrevious();
			if (curCell == null)
				break;
			loop = (int) (first.getY() * scale / rect.height) == (int) (curCell
					.getY() * scale / rect.height);
		}
		return first;
	}

	/**
	 * Looks up the anchor from the visible rect's x and its top edge plus inset, divided by the
	 * row height, and returns that anchor's row plus one; it returns row 1 when nothing is found.
	 */
	public static int getFirstVisibleRow(TextEditor textEditor) {
		Rectangle rect = textEditor.getVisibleRect();
		Anchor anchor = LayoutUtils.findAnchorAt(textEditor,
				rect.x,
				(rect.y + textEditor.getTopInset())
						/ EditorHelper.getBorderService().getRowHeight(textEditor));
		if (anchor != null)
			return anchor.getRow() + 1;
		return 1;
	}

	/**
	 * Returns the first cell whose top is below the visible bottom when going down, or whose
	 * bottom is above the visible top when going up; if no such cell exists it falls back to the
	 * starting row's anchor.
	 */
	public static Anchor findNextVisibleCell(TextEditor textEditor, int oldRow,
			int direction) {
		Anchor first = LayoutUtils.getRowAnchor(textEditor, oldRow - 1,
				false);
		Anchor curCell = direction > 0 ? (Anchor) first.getNext() : (Anchor) first
				.getPrevious();
		Rectangle rect = textEditor.getVisibleRect();
		float scale = textEditor.getZoom();
		while (curCell != null) {
			if (direction > 0) {
				if (curCell.getY() * scale > rect.y + rect.height) {
					return curCell;
				}
			} else if ((curCell.getY() + curCell.getHeight()) * scale < rect.y)
				return curCell;
			curCell = direction > 0 ? (Anchor) curCell.getNext()
					: (Anchor) curCell.getPrevious();
		}
		return first;
	}

	/**
	 * When the first visible cell is taller than the view, the view moves through that cell in
	 * fixed steps before jumping to the next cell. Otherwise the view snaps to the view-height
	 * page of the next cell outside the view.
	 */
	public static void scrollToCell(ScrollBarView bar, int direction,
			int mode) {
		DocumentPanel panel = (DocumentPanel) bar
				.getParent();
		Component content = panel.getEditorView().getComponent(0);
		TextEditor editor = (TextEditor) content;
		AppContext2 context = editor.getMainControl();
		if (context == null)
			return;
		float scale = editor.getZoom();
		int row = getFirstVisibleRow(editor);
		Anchor first = findFirstVisibleCell(editor, row, 1);
		Rectangle viewBounds = editor.getViewBounds();
		Anchor curCell = findNextVisibleCell(editor, row, direction);
		int value = bar.getValue();
		int delta = 0;
		if (first.getHeight() * scale > viewBounds.height) {
			int speed = 0;
			if (panel != null) {
				speed = panel.scrollSpeed;
			}
			int unitMode = mode;
			int step = mode == 1 ? 32 : 75;
			if (direction > 0) {
				// Going down inside a tall cell: if the cell's bottom is already in view and
				// another cell follows, jump to that cell's page. Otherwise step, but stop 10
				// pixels past the cell's bottom: cell 0..1000, view 400, step 75 and value 550
				// give 1000-550-400+10 = 60 instead of 75.
				if ((first.getHeight() + first.getY()) * scale < value
						+ viewBounds.height && curCell != first) {
					delta = (int) (curCell.getY() * scale / viewBounds.height)
							* viewBounds.height - value;
				} else {
					delta = step * (1 + speed);
					if ((first.getHeight() + first.getY()) * scale < value
							+ delta + viewBounds.height) {
						delta = (int) ((first.getHeight() + first.getY()) * scale - value
								- viewBounds.height + 10.0F);
					}
				}
			} else if (first.getY() * scale > value
					&& curCell != first) {
				// Going up, the view jumps so its bottom lines up with the bottom of the previous
				// cell: that cell's page start plus its scaled height minus the view height, minus
				// the current value.
				delta = (int) (curCell.getY() * scale / viewBounds.height)
						* viewBounds.height
						+ (int) (curCell.getHeight() * scale
								- viewBounds.height)
						- value;
			} else
				delta = -step * (1 + speed);
		} else if (direction > 0) {
			delta = (int) (curCell.getY() * scale / viewBounds.height)
					* viewBounds.height - value;
		} else
			delta = (int) (curCell.getY() * scale / viewBounds.height)
					* viewBounds.height - value;
		int target = value + delta;
		if (delta > 0 && target < value)
			target = bar.getMaximum();
		else if (delta < 0 && target > value)
			target = bar.getMinimum();
		if ((delta < 0) && (target < bar.getMinimum())
				&& (bar.getOrientation() == 0)
				&& (LinkRemover.handleOverscroll(bar)))
			return;
		bar.setValue(target);
	}

	/**
	 * Mode 1 makes scrollBy use its 32-pixel base step.
	 */
	protected void scrollUnit(int direction) {
		scrollBar.getOrientation();
		scrollBy(scrollBar, direction, 1);
	}

	/**
	 * offset is used as a magnitude, and direction only chooses the sign; an offset of 0 leaves
	 * the value unchanged but still refreshes the views. It uses the same overflow clamp as
	 * scrollBy.
	 */
	public static void scrollByDelta(ScrollBarView bar, int direction,
			int offset) {
		int delta = offset;
		if (direction > 0)
			delta = offset;
		else
			delta = -offset;
		int value = bar.getValue();
		int target = value + delta;
		if (delta > 0 && target < value)
			target = bar.getMaximum();
		else if (delta < 0 && target > value)
			target = bar.getMinimum();
		bar.setValue(target);
		DocumentPanel panel = (DocumentPanel) bar
				.getParent();
		TextEditor editor = (TextEditor) (DocumentElement) panel
				.getEditorView().getComponent(0);
		DocumentViewUtils.refreshAllViews(editor);
	}

	protected void scrollDelta(int direction, int offset) {
		scrollByDelta(scrollBar, direction, offset);
	}

	/**
	 * Compares the click coordinate with MouseInputHandler's scroll offset plus the bar value to
	 * choose the direction, and records that reference as the press position. It scrolls once at
	 * once, then restarts the repeat Timer so that autoScroller keeps moving by the same offset.
	 */
	public void handleTrackClick(MouseEvent event) {
		int direction;
		int distance;
		if (scrollBar.getOrientation() == 0) {
			direction = event.getPoint().x
					- (MouseInputHandler.getScrollOffset() + scrollBar.getValue()) < 0 ? -1
					: 1;
			MouseInputHandler
					.setPressX(MouseInputHandler.getScrollOffset()
							+ scrollBar.getValue());
			distance = Math.abs(event.getPoint().x
					- (MouseInputHandler.getScrollOffset() + scrollBar.getValue()));
		} else {
			direction = event.getPoint().y
					- (MouseInputHandler.getScrollOffset() + scrollBar.getValue()) < 0 ? -1
					: 1;
			MouseInputHandler
					.setPressY(MouseInputHandler.getScrollOffset()
							+ scrollBar.getValue());
			distance = Math.abs(event.getPoint().y
					- (MouseInputHandler.getScrollOffset() + scrollBar.getValue()));
		}
		// 距离越远，每次滚动的步长越大
		int offset;
		// Distance 3 or less gives 0, 4–19 gives 3, 20–39 gives 6, 40–59 gives 9, and 60 or more
		// gives 15; a click 25 pixels away moves 6 per tick.
		if (distance <= 3)
			offset = 0;
		else if ((distance > 3)
				&& (distance < 20))
			offset = 3;
		else if (distance < 40)
			offset = 6;
		else if (distance < 60)
			offset = 9;
		else
			offset = 15;
		ScrollViewport.trackScrolling = true;
		scrollByDelta(scrollBar, direction, offset);
		// The Timer is stopped before its initial delay is changed, so the 100 ms delay applies to
		// the start that follows.
		repeatTimer.stop();
		repeatTimer.setInitialDelay(100);
		autoScroller.setDirection(direction);
		autoScroller.setSmooth(false);
		autoScroller.setOffset(offset);
		repeatTimer.start();
	}

	final boolean isAbsolutePositioning() {
		return absolutePositioning;
	}

	final boolean hasSingleCell(DocumentElement element) {
		// Zero cells count as a single cell too.
		if (element.getCellCount() <= 1)
			return true;
		return false;
	}

	/**
	 * Checks the parent and, when that is not a DocumentPanel, only the grandparent; it returns
	 * null when the chain ends there. The final cast expects a DocumentPanel at that level.
	 */
	public DocumentElement getOwnerComponent() {
		Container parent = scrollBar.getParent();
		if ((!(parent instanceof DocumentPanel)) && (parent != null)) {
			parent = parent.getParent();
		}
		if (parent == null) {
			return null;
		}
		return (DocumentElement) ((DocumentPanel) parent)
				.getEditorView().getComponent(0);
	}

	public void updateArrowBackground() {
		endArrowButton.setBackground(UIConstants.OBJECT_BACKCOLOR);
		startArrowButton.setBackground(UIConstants.OBJECT_BACKCOLOR);
	}

	public void setMinimumThumbHeight(int height) {
		// Changes the shared Dimension in place; the vertical layout still raises the thumb to at
		// least DPIAdjust(60).
		minimumThumbSize.height = height;
	}

	public void setArrowSize(int height) {
		// Both arrows keep the end arrow's current preferred width and take the new height.
		Dimension size = new Dimension(
				endArrowButton.getPreferredSize().width, height);
		endArrowButton.setPreferredSize(size);
		startArrowButton.setPreferredSize(size);
	}

	public boolean detachButtons() {
		// Only topButton's membership is checked, as the sign that all three browse buttons are
		// attached; once they are removed, layoutVertical gives them zero height.
		if ((scrollBar != null) && (!isNotChild(getTopButton()))) {
			scrollBar.remove(topButton);
			scrollBar.remove(bottomButton);
			scrollBar.remove(thumbButton);
			return true;
		}
		return false;
	}

	public JButton getTopButton() {
		return topButton;
	}

	public JButton getBottomButton() {
		return bottomButton;
	}

	public ToolbarMenuButton getThumbButton() {
		return thumbButton;
	}

	public ScrollBarView getScrollBar() {
		return scrollBar;
	}

	/**
	 * Can also run after uninstallUI, because every release step checks for null first.
	 */
	public void dispose() {
		removeListeners();
		minimumThumbSize = null;
		maximumThumbSize = null;
		thumbHighlightColor = null;
		thumbLightShadowColor = null;
		thumbDarkShadowColor = null;
		scrollBackColor = null;
		trackColor = null;
		trackHighlightColor = null;
		scrollBar = null;
		endArrowButton = null;
		startArrowButton = null;
		if (topButton != null)
			((ToolbarButton) topButton).dispose();
		topButton = null;
		if (bottomButton != null)
			((ToolbarButton) bottomButton).dispose();
		bottomButton = null;
		if (thumbButton != null)
			thumbButton.detach();
		thumbButton = null;
		dragHandler = null;
		arrowListener = null;
		arrowActionHandler = null;
		modelListener = null;
		thumbBounds = null;
		trackBounds = null;
		cachedRect = null;
		if (autoScroller != null)
			autoScroller.detach();
		autoScroller = null;
		propertyListener = null;
		repeatTimer = null;
		buttonGroup = null;
		altButtonGroup = null;
	}

	@Override
	public void mouseDragged(MouseEvent event) {
	}

	@Override
	public void mouseMoved(MouseEvent event) {
		// Repaints only the thumb area, and only when the hover state changes; a null event clears
		// the hover.
		if (thumbBounds != null) {
			boolean hovered = (event != null)
					&& (thumbBounds.contains(event.getX(), event.getY()));
			if (thumbHovered != hovered) {
				thumbHovered = hovered;
				scrollBar.repaint(thumbBounds);
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent event) {
	}

	@Override
	public void mouseEntered(MouseEvent event) {
		// When bit 0x4000 of systemConfig is set, entering and leaving the bar do not change the
		// hover state.
		if ((UIConstants.systemConfig & 0x4000) != 0)
			return;
		mouseMoved(event);
	}

	@Override
	public void mouseExited(MouseEvent event) {
		if ((UIConstants.systemConfig & 0x4000) != 0)
			return;
		thumbHovered = false;
		scrollBar.repaint();
	}

	@Override
	public void mousePressed(MouseEvent event) {
		// A press anywhere on the bar, not only on the thumb, marks the thumb as pressed.
		thumbPressed = true;
		scrollBar.repaint();
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		thumbPressed = false;
		scrollBar.repaint();
	}

	public boolean isTrackEnabled() {
		return trackEnabled;
	}

	public void setTrackEnabled(boolean enabled) {
		trackEnabled = enabled;
	}

	public void setExtraComponents(JComponent[] components) {
		// A null or empty array is ignored and any earlier components stay; otherwise each
		// non-null component is added and the horizontal layout runs at once.
		if ((components == null) || (components.length == 0))
			return;
		extraComponents = components;
		int count = components.length;
		for (int i = 0; i < count; i++) {
			JComponent comp = components[i];
			if (comp != null)
				scrollBar.add(comp);
		}
		layoutHorizontalComponents(scrollBar, components);
	}

	public void relayoutHorizontal(boolean relayout) {
		if (updatesSuspended)
			return;
		layoutHorizontal(scrollBar);
	}

	/**
	 * Invisible buttons take no height in layoutVertical, which then runs directly so the track
	 * grows into the freed space.
	 */
	public void setButtonsVisible(boolean visible) {
		if (updatesSuspended)
			return;
		topButton.setVisible(visible);
		bottomButton.setVisible(visible);
		thumbButton.setVisible(visible);
		layoutVertical(scrollBar);
	}

	/**
	 * Disabled buttons show gray copies of their normal images.
	 */
	public void setButtonsEnabled(boolean enabled) {
		topButton.setEnabled(enabled);
		bottomButton.setEnabled(enabled);
		thumbButton.setEnabled(enabled);
		if (enabled) {
			topButton.setIcon(ImageLoader.getIcon(2517));
			bottomButton.setIcon(ImageLoader.getIcon(3028));
			thumbButton.setIcon(ImageLoader.getIcon(3039));
		} else {
			topButton.setIcon(new ImageIcon(GrayFilter.createDisabledImage(
					ImageLoader.getImageFor(2517, false))));
			bottomButton.setIcon(new ImageIcon(GrayFilter.createDisabledImage(
					ImageLoader.getImageFor(3028, false))));
			thumbButton.setIcon(new ImageIcon(GrayFilter.createDisabledImage(
					ImageLoader.getImageFor(3039, false))));
		}
	}

	public void setUpdatesSuspended(boolean suspended) {
		updatesSuspended = suspended;
	}

	/**
	 * Turns gesture IDs into synthetic AWT mouse events: 502 is MOUSE_RELEASED, 506 MOUSE_DRAGGED
	 * and 501 MOUSE_PRESSED, the last two carrying modifier 16 (BUTTON1_MASK). Each event goes to
	 * this object first and then to dragHandler, in the same order the real listeners were added.
	 */
	public void handleGesture(GestureEvent gesture) {
		switch (gesture.getID()) {
		case 4100:
			MouseEvent mouseEvent = new MouseEvent(gesture
					.getComponent(), 502, System.currentTimeMillis(), 0,
					gesture.getX(), gesture.getY(), 0,
					false);
			mouseReleased(mouseEvent);
			dragHandler.mouseReleased(mouseEvent);
			break;
		case 4098:
			mouseEvent = new MouseEvent(gesture.getComponent(),
					506, System.currentTimeMillis(), 16, gesture
							.getX(), gesture.getY(), 0, false);
			mouseDragged(mouseEvent);
			dragHandler.mouseDragged(mouseEvent);
			break;
		case 4099:
			mouseEvent = new MouseEvent(gesture.getComponent(),
					501, System.currentTimeMillis(), 16, gesture
							.getX(), gesture.getY(), 0, false);
			mousePressed(mouseEvent);
			dragHandler.mousePressed(mouseEvent);
			break;
		default:
			break;
		// ID 4107 is consumed; the default label comes before it, so any other ID is ignored.
		case 4107:
			gesture.consume();
		}
	}
}
