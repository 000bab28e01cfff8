package tools.about.edge;

import app.textedit.ScreenCaptureDialog;
import app.textedit.ScreenshotPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JWindow;

/**
 * The tool bar of a screen capture, shown at the edge of the selection: the annotation tools
 * (rectangle, oval, arrow, pen, text), three line widths or font sizes, a row of colours, and
 * undo, save, cancel and done. One bar is open at a time.
 */
public class FrameEdge extends JWindow implements ActionListener {

    /** Line widths of the shape tools, small to large. */
    private static final int[] STROKE_WIDTHS = {2, 4, 6};
    /** Font sizes of the text tool, small to large. */
    private static final int[] FONT_SIZES = {12, 16, 22};
    private static final Color[] COLORS = {
        Color.RED, new Color(255, 153, 0), Color.YELLOW, new Color(0, 176, 80),
        new Color(0, 112, 192), new Color(112, 48, 160), Color.BLACK, Color.WHITE
    };
    /** Tool numbers as the annotation canvas takes them. */
    private static final int TOOL_RECT = 0;

    private static FrameEdge current;

    private final ScreenCaptureDialog dialog;
    private final JToggleButton[] toolButtons = new JToggleButton[5];
    private final JToggleButton[] sizeButtons = new JToggleButton[3];
    private final JToggleButton[] colorButtons = new JToggleButton[COLORS.length];
    private JButton undoButton, saveButton, cancelButton, doneButton;

    private int tool = TOOL_RECT;
    private int sizeIndex = 0;
    private Color color = COLORS[0];

    private FrameEdge(ScreenCaptureDialog dialog) {
        super(dialog);
        this.dialog = dialog;
        setFocusableWindowState(true);

        JPanel tools = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        String[] toolNames = {"矩形", "椭圆", "箭头", "画笔", "文字"};
        ButtonGroup toolGroup = new ButtonGroup();
        for (int i = 0; i < toolButtons.length; i++) {
            toolButtons[i] = new JToggleButton(toolNames[i]);
            toolGroup.add(toolButtons[i]);
            tools.add(prepare(toolButtons[i]));
        }
        undoButton = new JButton("撤销");
        saveButton = new JButton("保存");
        cancelButton = new JButton("取消");
        doneButton = new JButton("完成");
        tools.add(prepare(undoButton));
        tools.add(prepare(saveButton));
        tools.add(prepare(cancelButton));
        tools.add(prepare(doneButton));

        JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        String[] sizeNames = {"小", "中", "大"};
        ButtonGroup sizeGroup = new ButtonGroup();
        for (int i = 0; i < sizeButtons.length; i++) {
            sizeButtons[i] = new JToggleButton(sizeNames[i]);
            sizeGroup.add(sizeButtons[i]);
            options.add(prepare(sizeButtons[i]));
        }
        sizeButtons[sizeIndex].setSelected(true);
        ButtonGroup colorGroup = new ButtonGroup();
        for (int i = 0; i < COLORS.length; i++) {
            colorButtons[i] = new JToggleButton();
            colorButtons[i].setBackground(COLORS[i]);
            colorButtons[i].setOpaque(true);
            colorButtons[i].setPreferredSize(new Dimension(18, 18));
            colorGroup.add(colorButtons[i]);
            options.add(prepare(colorButtons[i]));
        }
        colorButtons[0].setSelected(true);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        content.add(tools, BorderLayout.NORTH);
        content.add(options, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
    }

    private AbstractButton prepare(AbstractButton button) {
        button.setFocusable(false);
        button.addActionListener(this);
        return button;
    }

    /**
     * Opens the bar for the capture dialog beside the given selection, closing any bar still
     * open: below the selection, above it where the dialog has no room below, else inside its
     * bottom edge; right-aligned with the selection.
     */
    public static FrameEdge open(ScreenCaptureDialog dialog, Rectangle selection) {
        close();
        FrameEdge bar = new FrameEdge(dialog);
        int w = bar.getWidth();
        int h = bar.getHeight();
        int x = selection.x + selection.width - w;
        int y = selection.y + selection.height;
        if (y + h > dialog.getHeight()) {
            y = selection.y - h >= 0 ? selection.y - h : selection.y + selection.height - h;
        }
        x = Math.max(0, Math.min(x, dialog.getWidth() - w));
        y = Math.max(0, y);
        bar.setLocation(dialog.getX() + x, dialog.getY() + y);
        bar.setVisible(true);
        current = bar;
        return bar;
    }

    /** Closes the open bar, if any. */
    public static void close() {
        FrameEdge bar = current;
        current = null;
        if (bar != null) {
            bar.setVisible(false);
            bar.dispose();
        }
    }

    /** The chosen size, as a line width for the shape tools or a font size for the text tool. */
    public int getSelectedSize() {
        return tool == ScreenshotPanel.TOOL_TEXT ? FONT_SIZES[sizeIndex] : STROKE_WIDTHS[sizeIndex];
    }

    public Color getSelectedColor() {
        return color;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ScreenshotPanel panel = dialog.getCanvas();
        if (panel == null) {
            return;
        }
        Object source = e.getSource();
        for (int i = 0; i < toolButtons.length; i++) {
            if (source == toolButtons[i]) {
                tool = i;
                panel.selectTool(i);
                return;
            }
        }
        for (int i = 0; i < sizeButtons.length; i++) {
            if (source == sizeButtons[i]) {
                sizeIndex = i;
                panel.setStrokeWidth(getSelectedSize());
                return;
            }
        }
        for (int i = 0; i < colorButtons.length; i++) {
            if (source == colorButtons[i]) {
                color = COLORS[i];
                panel.setAnnotationColor(color);
                return;
            }
        }
        if (source == undoButton) {
            panel.undo();
        } else if (source == saveButton) {
            panel.saveScreenshot();
        } else if (source == cancelButton) {
            panel.cancel();
        } else if (source == doneButton) {
            panel.copyAndClose();
        }
    }
}
