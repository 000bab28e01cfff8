/*
 * Builds and places the bubble window that ChartElementBar opens next to a chart's tool button.
 * The constructor sizes the window from the owner's panel for style 1, then calls computePosition
 * to choose the side of the anchor for the window and its arrow. It then fills the window with a
 * ShapePanel holding a label and the owner's panel. computePosition stores popupX/popupY and the
 * arrow values that showPopup and ShapePanel both read, so it must run before either and again
 * whenever the anchor moves.
 */
package emo.chart.control;

import emo.ebeans.ELabel;


import emo.commonkit.font.FontFileParseKit;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDefaultPopupFactory;
import emo.ebeans.ScreenUtil;
import emo.ebeans.UIConstants;

import ui.ChartLayoutMetrics;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.image.BufferedImage;

class ChartElementPopup extends EDefaultPopupFactory.WindowPopup {
    final ChartElementBar owner;
    private Image snapshot; // 截取对话框背景到图片
    private ShapePanel shapePanel;
    private ELabel label;

    /**
     * Top-left screen position chosen by computePosition and used by showPopup and
     * captureBackground.
     */
    private int popupX = 0;   //窗体的xy位置
    private int popupY = 0;
    /**
     * Given to ShapePanel as the arrow tip's x. It is 0 when the bubble is right of the anchor,
     * the full width when left, and width minus buttonSize when above or below.
     */
    private int arrowSide;
    /**
     * Given to ShapePanel as the arrow tip's y. When the bubble sits beside the anchor it is
     * chosen so that popupY plus this value equals the anchor's vertical middle.
     */
    private int popupHeight;
    /**
     * 0 puts the arrow on the left edge (bubble right of anchor), 1 on the right edge, 2 on the
     * bottom edge (bubble above) and 3 on the top edge (bubble below).
     */
    private int arrowPosition;
    private boolean shown;   //是否被显示
    /**
     * Recomputed in the constructor for style 1; other styles use defaultWidth everywhere.
     */
    private int popupWidth = ChartLayoutMetrics.sizes.defaultWidth; //原始的弹窗的宽度

    public ChartElementPopup(ChartElementBar bar, Window w) {
        super(w, 0);
        owner = bar;
        if (bar.style == 1) { //图表元素弹窗的尺寸
            // The width is the panel's content width plus every horizontal padding and the arrow.
            popupWidth = owner.pane.getContentWidth() +
                    ChartLayoutMetrics.sizes.leadingPadding + ChartLayoutMetrics.sizes.spacing +
                    ChartLayoutMetrics.sizes.margin + ChartLayoutMetrics.sizes.innerPadding +
                    ChartLayoutMetrics.sizes.arrowSize + ChartLayoutMetrics.sizes.trailingPadding;

            // Each item row takes itemHeight plus one margin, and the label and fixed margins are
            // added on top. With 5 items, itemHeight 20, margin 4, labelHeight 16 and
            // bottomPadding 8, the height is 5*24+8+16+8+8 = 160. This local only sizes the
            // window; the field of the same name is set later by computePosition.
            int popupHeight = owner.pane.getItemCount() * (ChartLayoutMetrics.sizes.itemHeight + ChartLayoutMetrics.sizes.margin) +
                    ChartLayoutMetrics.sizes.margin * 2 + ChartLayoutMetrics.sizes.labelHeight +
                    ChartLayoutMetrics.sizes.margin * 2 + ChartLayoutMetrics.sizes.bottomPadding;
            setSize(new Dimension(popupWidth, popupHeight));
        }
        // Must come before createContent, whose offsets depend on arrowPosition, and before
        // captureBackground, which captures the area at popupX/popupY.
        computePosition(); //根据图表元素的位置,计算弹窗的最终位置

        createContent();
        // On OS 0, or on a JDK above 7, the window is made non-opaque; otherwise a screenshot of
        // the area behind it is kept as the background.
        if (UIConstants.OS == 0) {
            setOpaque(false);
        } else {
            if (FontFileParseKit.isJDKAbove7()) {
                setOpaque(false);
            } else {
                snapshot = captureBackground();  // 截取对话框背景到图片
            }
        }
        shown = false;
    }

    //根据图表元素的位置,计算弹窗的最终位置; 注意右/下边界及四个方向上的优先级设定
    final void computePosition() {
        // The anchor's screen position, or its position relative to its parent when it is not
        // showing.
        Point host = locationOf(owner.anchor); //目标按钮控件的位置
        int popupHeightOrgn = getSize().height;    //根据内容取得弹窗的高度
        // Candidate spot just right of the anchor button, with the arrow level with the button's
        // middle.
        int popupX1 = host.x + ChartLayoutMetrics.sizes.buttonSize + UIConstants.DPIAdjust(5);
        int popupY1 = host.y + ChartLayoutMetrics.sizes.buttonSize / 2;
        // The screen that holds the candidate point supplies the bounds and insets used by every
        // fit test below.
        int screenNo = ScreenUtil.getScreen(popupX1 + ChartLayoutMetrics.sizes.buttonSize / 2, popupY1 + ChartLayoutMetrics.sizes.buttonSize / 2);
        Rectangle bounds = ScreenUtil.getBounds(screenNo);
        Insets insets = ScreenUtil.getScreenInsets(screenNo | 0x4000, owner.elementPopup);
        int width = owner.style == 1 ? popupWidth : ChartLayoutMetrics.sizes.defaultWidth;
        // When the window would run past the usable screen bottom, it is raised to end there and
        // the arrow y grows by the same amount. For example, height 200, usable bottom 1000 and
        // popupY1 900 give arrow y 100 and popupY 800, and 800+100 = 900 keeps the arrow on the
        // anchor's middle.
        if (popupY1 + popupHeightOrgn > bounds.y + bounds.height - insets.bottom) { //目标按钮控件的y值加上弹窗的高度大于屏幕可见区域的高度,下面空间不够
            popupHeight = popupHeightOrgn - (bounds.y + bounds.height - insets.bottom - popupY1);
            // An arrow y below arrowSize*2+margin is raised to that minimum, and the window top
            // moves to match.
            if (popupHeight < ChartLayoutMetrics.sizes.arrowSize * 2 + ChartLayoutMetrics.sizes.margin) {
                popupHeight = ChartLayoutMetrics.sizes.arrowSize * 2 + ChartLayoutMetrics.sizes.margin;
                popupY = popupY1 - ChartLayoutMetrics.sizes.arrowSize * 2 - ChartLayoutMetrics.sizes.margin;
            } else { //下面放不下,则尽量放下面的空间
                popupY = bounds.y + bounds.height - insets.bottom - popupHeightOrgn;
            }
        } else { //放在下面
            // With room below, both the window's offset above popupY1 and the arrow y are
            // arrowSize*2+margin, so the tip again lands on popupY1.
            popupHeight = ChartLayoutMetrics.sizes.arrowSize * 2 + ChartLayoutMetrics.sizes.margin;
            popupY = popupY1 - ChartLayoutMetrics.sizes.arrowSize * 2 - ChartLayoutMetrics.sizes.margin;
        }
        // Horizontal placement is tried in order: right of the anchor, then left, then above, then
        // below. Each later option is used only when the ones before it do not fit.
        if (popupX1 + width < bounds.x + bounds.width - insets.right) { //右侧空间足够,放右侧
            popupX = popupX1;
            arrowSide = 0;
            arrowPosition = 0;
        } else if (popupX1 - owner.host.getWidth() - ChartLayoutMetrics.sizes.buttonSize - ChartLayoutMetrics.sizes.spacing
                - width - ChartLayoutMetrics.sizes.margin * 2 > bounds.x - insets.left) { //左侧有空间,则放左侧
            // Left placement moves back past the host width, the button, the spacing, the window
            // and two margins, and puts the arrow on the right edge.
            popupX = popupX1 - owner.host.getWidth() - ChartLayoutMetrics.sizes.buttonSize - ChartLayoutMetrics.sizes.spacing
                    - width - ChartLayoutMetrics.sizes.margin * 2;
            arrowSide = width;
            arrowPosition = 1;
        } else if (popupY1 - ((ChartLayoutMetrics.sizes.buttonSize / 2) + ChartLayoutMetrics.sizes.margin * 2)
                > (popupHeightOrgn + bounds.y - insets.top)) { //放到上面
            // Above placement uses the full content height as the arrow y, so the tip sits at the
            // bottom, and derives popupY from the panel's item count.
            popupX = popupX1 - width + ChartLayoutMetrics.sizes.margin * 2;
            arrowSide = width - ChartLayoutMetrics.sizes.buttonSize;
            popupHeight = popupHeightOrgn;
            popupY = popupY1 - (ChartLayoutMetrics.sizes.arrowSize * 2 + ChartLayoutMetrics.sizes.margin) * 2
                    - owner.pane.getItemCount() * (ChartLayoutMetrics.sizes.itemHeight + ChartLayoutMetrics.sizes.margin) - ChartLayoutMetrics.sizes.margin * 2
                    - ChartLayoutMetrics.sizes.arrowSize - ChartLayoutMetrics.sizes.margin;
            arrowPosition = 2;
        } else { //放到下边
            // Fallback below the button: an arrow y of 0 puts the tip on the top edge.
            popupX = popupX1 - width + ChartLayoutMetrics.sizes.margin * 2;
            arrowSide = width - ChartLayoutMetrics.sizes.buttonSize;
            popupY = popupY1 + ChartLayoutMetrics.sizes.buttonSize / 2 + ChartLayoutMetrics.sizes.margin * 2;
            popupHeight = 0;
            arrowPosition = 3;
        }
        // Updates an existing ShapePanel. During the constructor's first call the panel is still
        // null, so createContent applies these values instead.
        if (shapePanel != null)
            shapePanel.setArrow(new int[]{arrowSide, popupHeight, arrowPosition});
    }

    //创建弹窗内容
    public void createContent() {
        // The panel is as wide as the window for style 1 and defaultWidth otherwise, and as tall
        // as the size set in the constructor.
        shapePanel = new ShapePanel(owner, this, owner.style == 1 ? popupWidth : ChartLayoutMetrics.sizes.defaultWidth, getSize().height);
        shapePanel.setArrow(new int[]{arrowSide, popupHeight, arrowPosition});
        shapePanel.setPreferredSize(new Dimension(owner.style == 1 ? popupWidth : ChartLayoutMetrics.sizes.defaultWidth, ChartLayoutMetrics.sizes.defaultHeight));

        label = new ELabel("图表元素");
        // When the arrow is on the right edge, the bubble body starts at margin instead of
        // arrowSize on the left, so the label and pane shift 6 pixels left.
        EBeanUtilities.setBounds(label, shapePanel, ChartLayoutMetrics.sizes.margin * 2 + ChartLayoutMetrics.sizes.arrowSize - (arrowPosition == 1 ? 6 : 0), ChartLayoutMetrics.sizes.margin * 3,
                ChartLayoutMetrics.sizes.labelWidth + (owner.style == 1 ? ChartLayoutMetrics.sizes.labelWidth / 2 : 0), ChartLayoutMetrics.sizes.labelHeight);
        shapePanel.add(label);
        this.getContainer().add(shapePanel);

        EBeanUtilities.setBounds(owner.pane, shapePanel, ChartLayoutMetrics.sizes.margin + ChartLayoutMetrics.sizes.arrowSize - (arrowPosition == 1 ? 6 : 0), ChartLayoutMetrics.sizes.margin * 3 + ChartLayoutMetrics.sizes.labelHeight,
                ChartLayoutMetrics.sizes.paneWidth, ChartLayoutMetrics.sizes.paneHeight);
        shapePanel.add(owner.pane);
    }

    //返回屏幕位置坐标
    public Point locationOf(Component comp) {
        try {
            // getLocationOnScreen throws when the component is not showing, and its
            // parent-relative location is returned instead.
            return comp.getLocationOnScreen();
        } catch (Throwable ignore) {
            return comp.getLocation();
        }
    }

    //显示弹窗
    public void showPopup() {
        // Shows the window through owner.popupWindow, which the owner sets to this popup before
        // calling here.
        owner.popupWindow.show(owner.host.getSurface().getMainWindow(), popupX, popupY); //将构造的弹窗显示在需要的位置
        shown = true;
    }

    public void setShown(boolean b) {
        shown = b;
    }

    public boolean isShown() {
        return shown;
    }

    // 截取对话框背景到图片
    private Image captureBackground() {
        try {
            int width = owner.style == 1 ? popupWidth : ChartLayoutMetrics.sizes.defaultWidth;
            int height = getSize().height;
            // Robot can fail, for example in a headless environment; the null result then means no
            // background is painted.
            Robot robot = new Robot();
            BufferedImage buf = robot.createScreenCapture(new Rectangle(popupX, popupY, width, height));
            return buf;
        } catch (Exception e) {
            return null;
        }
    }

    // 截取的对话框背景图片
    public Image getSnapshot() {
        return snapshot;
    }

    //关闭该弹窗
    @Override
    public void dispose() {
        super.dispose();
        // The shape panel closes the style 1 panel's own popup, and the snapshot's pixel data is
        // flushed.
        if (shapePanel != null) {
            shapePanel.release();
            shapePanel = null;
        }

        if (snapshot != null) {
            snapshot.flush();
            snapshot = null;
        }
    }
}
