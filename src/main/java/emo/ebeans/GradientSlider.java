/*
 * Draws a horizontal gradient bar built from up to ten colour stops, and lets the user select,
 * drag, add and delete stops with the mouse and keys. Each stop is an int array read as: [0] RGB,
 * [1] scheme index or -1 for a direct RGB, [2] position 0..100, [3] brightness change, [4]
 * transparency percent, [7] brush id or -1. Every change passes through update(), which re-sorts
 * stop indexes by position, rebuilds the cached colours, sets the selection, repaints and notifies
 * the listener. paint() turns positions into the pixel offsets that mouse hit-testing later
 * reuses.
 */
package emo.ebeans;

import game.commonkit.AttrStyleApplier;
import game.commonkit.ColorUtil;
import emo.dialog.texture.GradientPaintContext2;
import emo.doors.AttrTable;

import app.chart.style.ColorPalette;
import app.props.ColorScheme;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 渐变颜色滑动器
 */
public class GradientSlider extends JComponent {
    /**设置首尾滑动块所能到达的最大位置*/
    private static final int HORIZON = 8;
    /**设置滑动条的顶部*/
    private static final int TOP = 5;
    /**设置滑动条的底部*/
    private static final int BOTTOM = 10;
    /**存放被拖动滑块的信息值*/
    private int[][] ticks;
    /**缓存标识的序号，即是slider的下标*/
    private int selectedIndex;
    /**存放排序后的滑块下标，ticks里的索引顺序是无序的，只有tickIndexes索引是按照从小到大的顺序*/
    private int[] tickIndexes;
    /**缓存每个滑块的颜色，包括滑块本身的颜色、透明度两个颜色*/
    private Color[] colors;
    /**
     * Per stop, a copy of its scheme index [1], refilled by each update() call.
     */
    private int[] schemeIdxs;
    /**
     * Per stop, the brush found for its brush id when it uses a scheme colour, else null; refilled
     * by update().
     */
    private ColorScheme[] extras;
    /**缓存每个滑块的坐标位置*/
    private int[] offsets;
    /**记录鼠标按下时的位置信息：百分比位置，或按下的滑块下标与0x4000的组合*/
    private int pressedInfo;
    /**记录按下时滑块坐标与鼠标横坐标的差值，拖动时用于计算滑块位置*/
    private int dragDiff;
    /**记录当前鼠标悬停的滑块下标，没有则为-1*/
    private int rolloverIndex;
    /**滑动条的边框颜色*/
    private Color lineColor;
    /**选中滑块的边框颜色，以及高亮时的外框颜色*/
    private Color selectedColor, outerColor;
    /**颜色*/
    private ColorPalette cs;
    /**颜色表*/
    private int[] colorMap;
    /**监听器*/
    private ChangeListener listener;
    /**当修改滑块属性时触发的事件，如果有监听器，则将该事件信息传给该监听器*/
    private ChangeEvent changeEvent;
    
    /**
     * Lookup source for the brushes named by a stop's brush id in update().
     */
    private AttrTable attrLib;

    /**
     * 生成一个空的滑动器，此时该滑动器还不能正常使用
     */
    public GradientSlider(AttrTable attrLib, ColorPalette cs, int[] colorMap) {
        this.cs = cs;
        this.colorMap = colorMap;
        this.attrLib = attrLib;
        // -1 means no stop is hovered or selected; with selectedIndex at -1, the first update()
        // selects the leftmost stop.
        rolloverIndex = -1;
        selectedIndex = -1;
        lineColor = new Color(0x606050, false);
        selectedColor = new Color(0x967400, false);
        outerColor = new Color(0xfce791, false);
        setFocusable(true);
        enableInputMethods(false);
        // The mask turns on delivery of the focus, key, mouse and mouse-motion events handled by
        // the process*Event overrides below, with no listeners registered.
        enableEvents(60L);
    }
    
    /**
     * Swaps the colour sources without recomputing the cached colours; they take effect at the
     * next update() call.
     */
    public void initData(AttrTable attrLib, ColorPalette cs, int[] colorMap) {
		this.cs = cs;
        this.colorMap = colorMap;
        this.attrLib = attrLib;
	}
    
    /**
     * 为滑动器添加标记滑块，这里的参数坐标使用百分比，如50表示50%
     */
    public void setTicks(int[][] a) {
        // Passing -1 keeps the current selection, or picks the leftmost stop when nothing is
        // selected yet.
        update(a, -1);
    }

    /**
     * 为滑动器添加标记滑块，这里的参数坐标使用百分比，如50表示50%
     */
    public void setTicks(int[][] a, int id) {
        // Picks the stop whose position [2] equals id, the last match winning and entry 0 used
        // when none matches; selectedIndex is set before update(), so update() only rebuilds,
        // repaints and notifies.
        int i = 0;
        for (int c = 0; a != null && c < a.length; c++) {
            if (a[c][2] == id) {
                i = c;
            }
        }
        selectedIndex = i;
        update(a, selectedIndex);
    }
    
    /**
     * 获取当前滑动器的标记滑块，即渐变颜色列表
     */
    public int[][] getTicks() {
		// Returns the live array: dragging and keys write new positions into its entries in place.
		return ticks;
	}
    
    public int[] getSchemeIdxs() {
		return schemeIdxs;
	}
    
    public ColorScheme[] getExtras() {
		return extras;
	}

    /**
     * 获取当前滑动器中被处于选中状态的滑块的下标
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * 设置当前滑动器被选中的滑块的下标
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * 在当前滑动器中增加一个滑块
     */
    public void addTick() {
        // Needs a valid selection. The new stop goes midway between the selected stop and its
        // right neighbour in position order, or its left one when it is rightmost; e.g. 20 and 60
        // give 40. With a single stop nothing is added.
        int idx = selectedIndex;
        int i = searchIndex(idx, KeyEvent.VK_RIGHT);
        if (i >= 0 || (i = searchIndex(idx, KeyEvent.VK_LEFT)) >= 0) {
            addTick((ticks[idx][2] + ticks[i][2]) / 2);
        }
    }

    /**
     * 在该滑动器上删除当前被选中的滑块
     */
    public void deleteTick() {
        int[][] a = ticks;
        int size = a.length;
        // Only runs with three or more stops, so at least two remain.
        if (size > 2) {
            int[][] b = new int[size - 1][];
            int idx = selectedIndex;
            if (idx < size - 1) {
                // Entries after the removed one shift down one slot; the leading part is then
                // copied unchanged.
                System.arraycopy(a, idx + 1, b, idx, size - 1 - idx);
            }
            System.arraycopy(a, 0, b, 0, idx);
            // Keeps the rollover index on the same stop after the shift, or clears it if that stop
            // is the one removed.
            if (idx == rolloverIndex) {
                rolloverIndex = -1;
            } else if (idx < rolloverIndex) {
                rolloverIndex--;
            }
            // Selects the entry just before the removed one in array order, which need not be its
            // left neighbour by position; removing entry 0 passes -1, so selectedIndex stays 0 and
            // now names the former entry 1.
            update(b, idx - 1);
        }
    }

    /**
     * 为滑动器添加监听器，以方便滑块属性改变时起相关联作用
     * @param l 监听器
     */
    public void setChangeListener(ChangeListener l) {
        listener = l;
    }

    /**
     * 当滑动器或者滑块的属性发生变化时，重新计算显示，可能需要重新设置颜色等操作
     */
    private void update(int[][] a, int idx) {
        // A null array means only the selection changes.
        if (a != null) {
            ticks = a;
            int size = a.length;
            int[] idxs = tickIndexes;
            // Cache arrays are reallocated only when the stop count changes; otherwise they are
            // reused and fully overwritten below.
            if (idxs == null || idxs.length != size) {
                tickIndexes = idxs = new int[size];
                offsets = new int[size];
                colors = new Color[size * 2];
                schemeIdxs = new int[size];
                extras = new ColorScheme[size];
            }
            int i, j, mi, j1;
            int[] m1;
            Color c1;
            ColorScheme extra;
            // 对标记滑块按坐标进行排序
            for (i = 0; i < size; ++i) {
                m1 = a[i];
                mi = i;
                int s = m1[2];
                if (i > 0) {
                    // 从后向前找到第一个坐标不大于当前坐标的滑块，插到其后
                    for (mi = 0, j = i; j-- > 0;) {
                        if (s >= a[idxs[j]][2]) {
                            mi = j + 1;
                            break;
                        }
                    }
                    if (mi < i) {
                        System.arraycopy(idxs, mi, idxs, mi + 1, i - mi);
                    }
                }
                idxs[mi] = i;

                // A scheme index other than -1 takes the colour from the palette through colorMap;
                // otherwise [0] is used as RGB.
                c1 = m1[1] != -1 ? cs.getMappedColor(colorMap, m1[1]) : ColorUtil
                        .getColor(m1[0]);
                // 获取该滑块的颜色，并做透明映射
                extra = null;
                if (m1[1] != -1) {
                    // 取得扩展的效果
                    if (m1[7] != -1) {
                        // A brush may adjust only scheme colours; direct RGB stops get the
                        // brightness change from [3] instead.
                        extra = AttrStyleApplier.getBrushById(attrLib, m1[7]);
                        // 颜色效果调整
                        c1 = extra != null ? extra.applyColor(c1, 0) : c1;
                    }
                } else {
                    j1 = m1[3];
                    if (j1 != 0) {
                        c1 = ColorUtil.getColor(GradientPaintContext2.adjustBrightness(
                                (c1.getRGB() & 0xffffff), j1));
                    }
                }
                // The first half of colors holds the opaque stop colour drawn on the knob; the
                // second half, at i + size, adds alpha for the gradient.
                colors[i] = c1;
                schemeIdxs[i] = m1[1];
                extras[i] = extra;
                j1 = m1[4];
                if (j1 != 0) {
                    // Transparency percent becomes alpha: 40 gives (100 - 40) * 255 / 100 = 153; 0
                    // leaves the colour unchanged.
                    c1 = new Color(
                            (100 - j1) * 0xff / 100 << 24
                                    | (c1.getRGB() & 0xffffff), true);
                }
                colors[i + size] = c1;
            }
            if (idx < 0 && selectedIndex < 0) // 默认选中最左边的滑块
            {
                idx = idxs[0];
            }
        }
        // Repaint and notify happen when new stops were given or the selection changed; a null
        // array with an unchanged or negative index returns quietly.
        if (idx >= 0 && selectedIndex != idx) // 设置下标
        {
            selectedIndex = idx;
        } else if (a == null) {
            return; // 不需要重画
        }
        repaint();
        if (listener != null) {
            if (changeEvent == null) {
                // One event object is created on first need and reused for every notification.
                changeEvent = new ChangeEvent(this);
            }
            listener.stateChanged(changeEvent); // 发出通知
        }
    }

    // 绘制滑动器
    public void paint(Graphics graph) {

        int width = getWidth(); // 获取当前宽度，如果被修改，就需要重新计算
        int height = getHeight();
        int[][] ticks = this.ticks;
        int size = ticks != null ? ticks.length : 0;
        int i, j, start, end, d, visibleWidth;
        int[] os = offsets;
        Color c, c1, c2;
        visibleWidth = width - HORIZON * 2 - 1; // 减掉左右两边
        for (i = 0; i < size; ++i) {
            // Pixel offsets follow the current width: width 216 gives visible width 199, so
            // position 50 maps to 199 * 50 / 100 + 8 = 107. Mouse hit-testing uses these offsets.
            os[i] = visibleWidth * ticks[i][2] / 100 + HORIZON;
        }
        graph.setColor(lineColor);
        graph.drawRect(HORIZON - 2, TOP - 2, width - 13, height - 12);
        for (i = 0; i < size; ++i) {
            // White is filled behind the track only if some stop has a nonzero [0], so transparent
            // stops show over white.
            if (ticks[i][0] != 0) {
                graph.setColor(Color.white);
                graph.fillRect(HORIZON, TOP, width - HORIZON * 2, height
                        - BOTTOM - TOP);
                break;
            }
        }
        // Each pass fills the gradient between neighbouring stops in position order; the first
        // pass also fills the area before the first stop, and the last pass the area after the
        // last one, in flat colours.
        for (i = 1; i < size; ++i) {
            j = tickIndexes[i - 1]; // 前一个标记滑块
            start = os[j];
            c1 = colors[j + size];
            if (i == 1 && start > HORIZON + 8) // 开头填色
            {
                graph.setColor(c1);
                graph.fillRect(HORIZON, TOP, start - HORIZON + 1, height
                        - BOTTOM - TOP);
            }
            j = tickIndexes[i];
            end = os[j];
            c2 = colors[j + size]; // 使用后一个标记滑块的颜色
            if (i == size - 1 && end < width - HORIZON * 2) {
                graph.setColor(c2); // 结尾填色
                graph.fillRect(end, TOP, width - end - HORIZON, height - BOTTOM - TOP);
            }
            ((Graphics2D) graph).setPaint(new GradientPaint(start, 0, c1,
                    end, 0, c2));
            graph.fillRect(start, TOP, end - start + 1, height - BOTTOM - TOP);
        }

        // 绘制边框
        if (hasFocus()) {
            EBorder.SELECT_BORDER.paintBorder(this, graph, 0, 0, width, height);
        }

        // 填写滑块
        for (i = 0; i < size; ++i) {
            start = os[i];
            c = colors[i];
            graph.setColor(c); // 滑块颜色
            // Knob body in the opaque colour, outlined, then a triangle of shrinking horizontal
            // lines forms the pointed bottom.
            graph.fillRect(start - 3, 4, 8, height - 13);
            graph.setColor(UIConstants.OBJECT_BACKCOLOR);
            graph.drawRect(start - 4, 3, 9, height - 12);

            d = height - 9;
            int sx = start - 4, ex = start + 5, sy = d + 1;// 滑块底部
            while (sx < ex) {
                graph.drawLine(sx, sy, ex, sy);
                ++sx;
                --ex;
                ++sy;
            }

            drawTickBorder(graph, start - 5, 2, start + 6, d, lineColor, null);
            // Hovered and selected stops get two extra outlines; the outermost uses a separate
            // colour for hover.
            if (i == rolloverIndex || i == selectedIndex) {
                drawTickBorder(graph, start - 6, 1, start + 7, d, outerColor,
                        null);
                drawTickBorder(graph, start - 7, 0, start + 8, d,
                        i == rolloverIndex ? new Color(0xdeb750, false) : selectedColor, null);
            }
        }
    }

    // 绘制滑块的边框，在为滑块进行绘制填充后添加边框，以方便美观
    private void drawTickBorder(Graphics graph, int sx, int sy, int ex, int ey,
                                Color c, Color c1) {
        // Draws both sides and the top, then steps one pixel inward per row below ey so the
        // outline closes to a point. c1, when given, colours the left diagonal; every call here
        // passes null.
        graph.setColor(c);
        graph.drawLine(sx, sy, sx, ey);
        graph.drawLine(ex, sy, ex, ey);
        graph.drawLine(sx + 1, sy, ex - 1, sy);
        while (sx < ex) {
            ++ey;
            if (c1 != null) {
                graph.setColor(c1);
            }
            graph.drawLine(sx, ey, sx, ey);
            if (c1 != null) {
                graph.setColor(c);
            }
            graph.drawLine(ex, ey, ex, ey);

            ++sx;
            --ex;
        }
    }

    // 添加一个标记滑块到当前滑动器，这里的参数为百分数，如50表示50%
    private void addTick(int position) {
        int[][] a = ticks;
        int size = a.length;
        // At most ten stops; further requests are ignored.
        if (size < 10) // 最多10个点
        {
            int[] m1 = null;
            int[][] a1 = new int[size + 1][];
            System.arraycopy(a, 0, a1, 0, size);
            int r = 0;
            int alpha = 0;
            int p, px, alp, r1, g, b, rgb, rgb2, w1, w2, d;
            int[] m2;

            int[] idxs = tickIndexes;
            int i, mi;
            // Walks stops in position order to the first at or right of position. If that is the
            // leftmost stop its colour is copied as is; if none is found, the rightmost stop's is
            // copied.
            for (i = 0; i < size; ++i) {
                mi = idxs[i];
                m1 = ticks[mi];
                px = m1[2]; // 获取位置
                if (px < position) {
                    // 未到达
                    continue;
                }
                if (i > 0) {
                    // 按前后两个滑块插值获取颜色和透明
                    rgb = m1[0];
                    m2 = ticks[idxs[i - 1]];
                    rgb2 = m2[0];
                    p = m2[2];
                    int j = position - p;
                    int k = px - position;
                    // Linear blend by distance, each stop's transparency mixed against white:
                    // channel = (cR * (100 - tR) * j + cL * (100 - tL) * k + 255 * (tR * j + tL *
                    // k)) / ((px - p) * 100), R being the right stop, L the left one. E.g. red 0
                    // at 20 and red 200 at 60, both opaque, at 40 give 200 * 2000 / 4000 = 100.
                    // The result is opaque; p < position <= px keeps the divisor above zero.
                    alp = 0xff * (m1[4] * j + m2[4] * k);
                    w1 = (100 - m1[4]) * j;
                    w2 = (100 - m2[4]) * k;
                    r1 = ((rgb >> 16) & 0xff) * w1 + ((rgb2 >> 16) & 0xff) * w2
                            + alp;
                    g = ((rgb >> 8) & 0xff) * w1 + ((rgb2 >> 8) & 0xff) * w2 + alp;
                    b = (rgb & 0xff) * w1 + (rgb2 & 0xff) * w2 + alp;
                    d = (px - p) * 100;
                    r = r1 / d << 16 | g / d << 8 | b / d;
                    alpha = 0;
                    m1 = null;
                }
                break;
            }

            if (m1 != null) {
                r = m1[0];
                alpha = m1[4]; // 保留新标签滑块的颜色和透明度
            }
            // 新建标签滑块
            m2 = new int[9];
            m2[0] = r;
            m2[1] = -1;
            m2[2] = position;
            m2[3] = 0;
            m2[4] = alpha;
            m2[5] = r;
            m2[6] = -1;
            m2[7] = -1;
            m2[8] = -1;

            a1[size] = m2;
            update(a1, size); // 更新
        }
    }

    // 根据横坐标获取所在滑块的下标（与0x4000组合），或对应的百分比位置；在左边界之外则为-1
    private int getOffsetIndex(int x, boolean block) {
        // With block set, scans offsets from last to first so later stops win overlaps; a hit
        // within 8 px returns index | 0x4000. Otherwise x becomes a percent of the track: width
        // 216 and x 108 give (108 - 8) * 100 / 200 = 50. Left of the track gives -1, right of it
        // 0x65. Dragging passes block false to skip knob hits.
        int i = x < 0 || !block || offsets == null ? 0 : offsets.length;
        int w;
        while (i-- > 0) {
            w = offsets[i];
            if (-8 + w <= x && x <= 8 + w) {
                return i | 0x4000; // 确定滑块下标
            }
        }
        // 不存在滑块
        x -= 8;
        if (x < 0) {
            return -1;
        }
        w = getWidth() - 16;
        if (x > w) {
            return 0x65;// 正常,但不是坐标点
        }
        return x * 100 / w;
    }

    // 检测鼠标悬停的滑块
    private void checkRollover(int x) {
        x = getOffsetIndex(x, true);
        // The low byte holds the stop index, enough since there are at most ten.
        int index = x >= 0x4000 ? x & 0xff : -1;
        if (rolloverIndex != index) {
            rolloverIndex = index;
            // 重画悬停效果
            repaint();
        }
    }

    // 事件处理
    protected void processMouseEvent(MouseEvent evt) {
        int id = evt.getID();
        switch (id) {
        case MouseEvent.MOUSE_PRESSED: {// 鼠标按下
                requestFocus(); // 捕获焦点
                int info = getOffsetIndex(evt.getX(), true);
                pressedInfo = info;
                // On a knob, the left button selects it and stores the gap between knob and
                // pointer for dragging; other buttons discard the press. A press on the empty
                // track keeps its percent.
                if (info >= 0x4000) {
                    if (EBeanUtilities.isLeftButton(evt)) {
                        info = info & 0xff;
                        dragDiff = offsets == null ? 0 : offsets[info] - evt.getX();
                        update(null, info);// 设置当前处于选中状态
                    } else {
                        pressedInfo = -1;
                    }
                }
            }
            break;
        case MouseEvent.MOUSE_RELEASED: // 鼠标释放
            int k = this.pressedInfo;
            this.pressedInfo = -1;
            // Only a press on the empty track counts; releasing within 2 percent of it adds a stop
            // at the pressed position.
            if (k >= 0 && k <= 100) {
                // 获取位置
                int i = getOffsetIndex(evt.getX(), true);
                if (i >= 0 && i <= 0x64) {
                    // 有效百分比
                    i = i - k;
                    if (-2 <= i && i <= 2) {
                        addTick(k); // 有效范围
                    }
                }
            }
            break;
        case MouseEvent.MOUSE_EXITED:// 鼠标离开
            checkRollover(-1);
            // Leaving cancels a pending click on the track but keeps a knob drag going.
            if (pressedInfo <= 0x64) {
                pressedInfo = -1;
            }
            break;
        }
        super.processMouseEvent(evt);
    }

    protected void processMouseMotionEvent(MouseEvent evt) {
        if (evt.getID() == MouseEvent.MOUSE_DRAGGED) {
            if (pressedInfo >= 0x4000) {
                // Adding dragDiff keeps the knob at the same spot under the pointer; setOffset
                // clamps -1 and 0x65 to 0 and 100.
                setOffset(0, getOffsetIndex(evt.getX() + dragDiff, false));
            }
        } else {
            checkRollover(evt.getX());
        }
        super.processMouseMotionEvent(evt);
    }

    protected void processFocusEvent(FocusEvent evt) {
        repaint(); // 焦点变化时重画
        super.processFocusEvent(evt);
    }

    protected void processKeyEvent(KeyEvent evt) {
        if (evt.getID() == KeyEvent.KEY_PRESSED) {
            int keyCode = evt.getKeyCode();
            // Home/End move the selected stop to either end, Up/Down by 1, Page Up/Down by 5;
            // Left/Right select the neighbour by position; Insert and Delete add or remove a stop.
            // Handled keys return before super.processKeyEvent, so key listeners do not get them.
            switch (keyCode) {
            case KeyEvent.VK_END:
                setOffset(0, 100);
                return;
            case KeyEvent.VK_HOME:
                setOffset(0, 0);
                return;
            case KeyEvent.VK_UP:
                setOffset(1, 1);
                return;
            case KeyEvent.VK_DOWN:
                setOffset(1, -1);
                return;
            case KeyEvent.VK_PAGE_UP:
                setOffset(1, 5);
                return;
            case KeyEvent.VK_PAGE_DOWN:
                setOffset(1, -5);
                return;
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_RIGHT:
                update(null, searchIndex(selectedIndex, keyCode));
                return;
            case KeyEvent.VK_INSERT:
                addTick();
                return;
            case KeyEvent.VK_DELETE:
                deleteTick();
                return;
            }
        }
        super.processKeyEvent(evt);
    }

    // 获取指定下标的一侧的滑块下标
    private int searchIndex(int i, int v) {
        // Finds where stop i sits in position order and returns the index of the stop before it
        // (VK_LEFT) or after it (any other code); -1 at either end or when i is not found.
        int[] idxs = tickIndexes;
        int size = idxs.length;
        int j;
        for (int c = 0; c < size; ++c) {
            if (idxs[c] == i) {
                if (v == KeyEvent.VK_LEFT) {
                    if (c > 0) {
                        return idxs[c - 1];
                    }
                } else {
                    j = c + 1;
                    if (j < size) {
                        return idxs[j];
                    }
                }
                break;
            }
        }
        return -1;
    }

    // 设置偏移量
    private void setOffset(int op, int offset) {
        // op 0 sets an absolute position, any other op adds to the current one; the result is
        // clamped to 0..100 and update() runs only if it changed. The selection must be valid.
        int[] m = ticks[selectedIndex];
        int r = m[2];
        if (op != 0) {
            offset += r;// 选取不同的方式
        }
        if (offset < 0) {
            offset = 0;
        } else if (offset > 100) {
            offset = 100;
        }
        if (r != offset) {
            m[2] = offset;
            // Re-sorts with the selection kept, since -1 leaves it alone.
            update(ticks, -1); // 更新滑块
        }
    }

    /**
     * 将部分引用置为null。
     */
    public void clearReference() {
        // initData restores the colour sources, and stops must be given again with setTicks before
        // the tick methods are used; until then paint draws only the empty frame.
        attrLib = null;
        cs = null;
        ticks = null;
        colors = null;
        colorMap = null;
    }
}
