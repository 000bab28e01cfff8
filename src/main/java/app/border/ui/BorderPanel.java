package app.border.ui;

import ui.LayoutMetrics;
import app.chart.style2.ChartStyle;
import app.panel.geometry.SpreadsheetGeometry;
import app.doc.api.control.DocumentController;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.ColorBox;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.EPopupMenu;
import emo.ebeans.ETextArea;
import emo.ebeans.EToggleButton;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.ImageLoader;
import emo.system.MessageBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;

public class BorderPanel extends EPanel implements ActionListener, MouseListener, Runnable {
    protected static final int panelHeight = LayoutMetrics.labelHeight + LayoutMetrics.gap * 3 + LayoutMetrics.smallGap;
    private final int rowOffset = SpreadsheetGeometry.lineRowHeight + SpreadsheetGeometry.lineRowGap;
    private int mode;
    private DocumentController factory;
    BorderPanel2 controller;
    public EDialog dialog;
    private ELabel noneLabel;
    private ELabel outerLabel;
    private ELabel innerLabel;
    private ColorBox colorBox;
    private BorderCanvas canvas;
    private Color defaultColor;
    private Color currentColor;
    private EToggleButton noneToggle;
    private EToggleButton outerToggle;
    private EToggleButton innerToggle;
    private EToggleButton shadowToggle;
    private EToggleButton leftToggle;
    private EToggleButton rightToggle;
    private EToggleButton topToggle;
    private EToggleButton bottomToggle;
    private EButton clearButton;
    private ChartStyle model;
    private float lineWidth;
    private int penStyle;
    private int settingMode;
    private boolean initialized;
    private boolean modified;
    private int leftMargin;
    private int buttonWidth;
    private int buttonHeight;
    private EButton noneButton;
    private EButton outerButton;
    private EButton innerButton;
    private EButton[] lineButtons;
    private EPanel previewPanel;
    protected int selectedIndex;
    private int[] lineTypes;
    private float[] lineWidths;

    public BorderPanel(EDialog dialog, BorderPanel2 borderSheetModel, ChartStyle model, BorderCanvas casCanvas, SheetModel2 sheetModel, int mode, DocumentController factory) {
        this.lineWidth = 0.75F;
        this.penStyle = 0;
        this.leftMargin = UIConstants.DPIAdjust(155);
        this.buttonWidth = UIConstants.DPIAdjust(50);
        this.buttonHeight = UIConstants.DPIAdjust(40);
        this.selectedIndex = 5;
        this.lineTypes = new int[]{1, 2, 5, 4, 2, 0, 5, 4, 2, 0, 0, 6};
        this.lineWidths = new float[]{0.25F, 0.5F, 0.5F, 0.5F, 0.25F, 0.75F, 1.5F, 1.5F, 1.5F, 1.5F, 2.25F, 0.75F};
        this.dialog = dialog;
        this.defaultColor = sheetModel.getDefaultColor();
        this.model = model;
        this.canvas = casCanvas;
        this.mode = mode;
        this.factory = factory;
        this.controller = borderSheetModel;
    }

    public void buildControls() {
        this.canvas.addMouseListener(this);
        this.settingMode = this.model.getMode();
        this.setLayout(null);
        ELabel settingLabel = new ELabel("设置:");
        settingLabel.added(this, this.leftMargin, 0);
        int separatorEnd = SpreadsheetGeometry.labelX + settingLabel.getWidth() + 3 * LayoutMetrics.margin;
        int separatorX = this.leftMargin + settingLabel.getWidth();
        EBeanUtilities.added(new EPopupMenu.Separator(0), this, separatorX, settingLabel.getY() + settingLabel.getHeight() / 2, separatorEnd, LayoutMetrics.separatorHeight);
        int noneX = separatorX;
        int buttonY = settingLabel.getY() + settingLabel.getHeight() + LayoutMetrics.smallGap;
        this.noneButton = new EButton();
        this.noneButton.setPreferredSize(new Dimension(this.buttonWidth, this.buttonHeight));
        this.noneButton.setIcon(ImageLoader.getIcon(5399));
        this.noneButton.setMnemonic('N');
        this.noneButton.added(this, noneX, buttonY, this.buttonWidth, this.dialog);
        this.outerButton = new EButton();
        this.outerButton.setPreferredSize(new Dimension(this.buttonWidth, this.buttonHeight));
        this.outerButton.setIcon(ImageLoader.getIcon(5400));
        this.outerButton.setMnemonic('O');
        int outerX = noneX + this.buttonWidth + LayoutMetrics.margin;
        this.outerButton.added(this, outerX, buttonY, this.buttonWidth, this.dialog);
        this.innerButton = new EButton();
        this.innerButton.setPreferredSize(new Dimension(this.buttonWidth, this.buttonHeight));
        this.innerButton.setIcon(ImageLoader.getIcon(5402));
        this.innerButton.setMnemonic('I');
        int innerX = outerX + this.buttonWidth + LayoutMetrics.margin;
        this.innerButton.added(this, innerX, buttonY, this.buttonWidth, this.dialog);
        this.innerButton.setEnabled(!this.model.isMarked() && (mode <= 0 || mode == 4));
        int labelY = this.noneButton.getY() + this.noneButton.getHeight();
        TextFontMetrics fontMetrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        String noneText = "无(N)";
        this.noneLabel = new ELabel(noneText, 'N');
        int stringWidth = fontMetrics.stringWidth(noneText);
        this.noneLabel.added(this, this.noneButton.getX() + (this.buttonWidth - stringWidth) / 2, labelY);
        String outerText = "外框(O)";
        this.outerLabel = new ELabel(outerText, 'O');
        int stringWidth1 = fontMetrics.stringWidth(outerText);
        this.outerLabel.added(this, this.outerButton.getX() + (this.buttonWidth - stringWidth1) / 2, labelY);
        String innerText = "内部(I)";
        this.innerLabel = new ELabel(innerText, 'I');
        int stringWidth2 = fontMetrics.stringWidth(innerText);
        this.innerLabel.added(this, this.innerButton.getX() + (this.buttonWidth - stringWidth2) / 2, labelY);
        ELabel previewLabel = new ELabel("预览:");
        previewLabel.added(this, this.leftMargin, LayoutMetrics.gap * 2 + this.rowOffset);
        EBeanUtilities.added(new EPopupMenu.Separator(0), this, separatorX, previewLabel.getY() + previewLabel.getHeight() / 2, separatorEnd, LayoutMetrics.separatorHeight);
        this.buildStylePanel();
        if (mode == 0) {
            new ETextArea("\n单击预置选项、预览草图及上面的按钮可以添加边框样式。", this, LayoutMetrics.margin, SpreadsheetGeometry.secondToggleY + 2 * this.rowOffset + 2 * LayoutMetrics.margin, SpreadsheetGeometry.contentWidth - 2 * LayoutMetrics.margin, LayoutMetrics.gap * 2);
        } else if (mode != 3 && mode != 4) {
            this.clearButton = new EButton("清除(R)", 'R');
            this.clearButton.added(this, SpreadsheetGeometry.contentWidth - LayoutMetrics.margin - LayoutMetrics.edgeGap, SpreadsheetGeometry.secondToggleY + 2 * this.rowOffset + 4 * LayoutMetrics.smallGap, this.dialog);
            this.clearButton.addActionListener(this);
        }
        createToggles();
        this.refresh(false);
        this.syncToggles();
        SwingUtilities.invokeLater(this);
        this.canvas.repaint();
        this.colorBox.addActionListener(this);
        noneToggle.addActionListener(this);
        this.outerToggle.addActionListener(this);
        this.innerToggle.addActionListener(this);
        this.shadowToggle.addActionListener(this);
        this.noneButton.addActionListener(this);
        this.innerButton.addActionListener(this);
        this.outerButton.addActionListener(this);
        if (this.topToggle != null) {
            this.topToggle.addActionListener(this);
        }

        if (this.bottomToggle != null) {
            this.bottomToggle.addActionListener(this);
        }

        if (this.leftToggle != null) {
            this.leftToggle.addActionListener(this);
        }

        if (this.rightToggle != null) {
            this.rightToggle.addActionListener(this);
        }
        this.initialized = true;

    }

    private void buildStylePanel() {
        EPanel panel = new EPanel("线条", SpreadsheetGeometry.panelWidth, SpreadsheetGeometry.panelHeight);
        panel.added(this, 0, 0);
        ELabel label = new ELabel("样式(S):", 'S');
        int gap = LayoutMetrics.gap;
        label.added(panel, LayoutMetrics.margin, gap);
        int halfWidth = (SpreadsheetGeometry.panelWidth - 3 * LayoutMetrics.margin) / 2;
        int rowHeight = LayoutMetrics.gap / 2 + LayoutMetrics.smallGap;

        int listY = LayoutMetrics.gap * 2;
        int listWidth = halfWidth;
        previewPanel = new EPanel();
        previewPanel.setBounds(LayoutMetrics.margin, listY, halfWidth * 2 + LayoutMetrics.innerPad * 2, rowHeight * 7);
        previewPanel.setBorder(EBorder.TEXT_BORDER);
        previewPanel.setLayout(null);
        add(previewPanel);
        int firstRowY = listY + LayoutMetrics.smallGap / 2;

        lineButtons = new EButton[lineTypes.length];
        int halfCount = lineTypes.length / 2;
        for (int i = 0; i < lineTypes.length; i++) {
            lineButtons[i] = new EButton();
            lineButtons[i].setUI(new EButtonUI(i, this));
            DashLineIcon icon = new DashLineIcon(UIConstants.WINDOW_FONTCOLOR, UIConstants.DPIAdjust(60), UIConstants.DPIAdjust(8));
            icon.setStrokeStyle(lineTypes[i]);
            icon.setDashScale(lineWidths[i]);
            icon.setColor(defaultColor);
            lineButtons[i].setIcon(icon);
            lineButtons[i].setFocusable(true);
            lineButtons[i].setBounds(i < halfCount ? LayoutMetrics.innerPad : halfWidth + LayoutMetrics.innerPad, LayoutMetrics.margin + (i < halfCount ? i * rowHeight : (i - halfCount) * rowHeight), listWidth, rowHeight);
            lineButtons[i].addActionListener(this);
            previewPanel.add(lineButtons[i], i);
        }
        lineButtons[0].setMnemonic('S');
        int colorY = previewPanel.getX() + previewPanel.getHeight() + 2 * LayoutMetrics.margin;
        colorBox = new ColorBox(SpreadsheetGeometry.panelWidth - 3 * LayoutMetrics.margin, 1);
        colorBox.setAutoColor(UIConstants.WINDOW_FONTCOLOR);
        colorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
        colorBox.added(panel, LayoutMetrics.margin * 2, colorY + LayoutMetrics.smallGap * 2, new ELabel("颜色(C):", 'C'), -1, dialog);
    }

    private void syncToggles() {
        if (model.getShape() == 4) {
            this.noneToggle.setSelected(this.model.isTopPresent());
            this.outerToggle.setSelected(this.model.isLeftPresent());
            this.innerToggle.setSelected(this.model.isBottomPresent());
            this.shadowToggle.setSelected(this.model.isRightPresent());
            if (this.topToggle != null) {
                this.topToggle.setSelected(this.model.isInnerPresent());
            }

            if (this.model.getMode() == 3) {
                this.leftToggle.setSelected(this.model.isSecondDiagonalPresent());
                this.rightToggle.setSelected(this.model.isFirstDiagonalPresent());
                if (this.model.isBlockBothInner() || this.model.isBlockFirstInnerOnly()) {
                    this.topToggle.setSelected(this.model.isInnerPresent());
                }

                if (this.model.isBlockBothInner() || this.model.isBlockSecondInnerOnly()) {
                    this.bottomToggle.setSelected(this.model.isSecondInnerPresent());
                }
            } else if (this.model.getMode() == 2) {
                this.leftToggle.setSelected(this.model.isSecondDiagonalPresent());
                this.rightToggle.setSelected(this.model.isFirstDiagonalPresent());
                if ((this.model.isRangeBothInner() || this.model.isRangeFirstInnerOnly()) && (this.model.isBlockBothInner() || this.model.isBlockFirstInnerOnly())) {
                    this.topToggle.setSelected(this.model.isInnerPresent());
                }

                if ((this.model.isRangeBothInner() || this.model.isRangeSecondInnerOnly()) && ((this.model.isBlockBothInner() || this.model.isBlockSecondInnerOnly()) && this.model.getMode() == 3 || this.model.getMode() == 2)) {
                    this.bottomToggle.setSelected(this.model.isSecondInnerPresent());
                }
            }
        }

    }

    private void createToggles() {

        noneToggle = new EToggleButton(ImageLoader.getIcon(1146), "");
        noneToggle.added(this, SpreadsheetGeometry.firstToggleX + LayoutMetrics.separatorHeight + LayoutMetrics.margin, SpreadsheetGeometry.firstToggleY + this.rowOffset - LayoutMetrics.smallGap);
        noneToggle.setType(true, '\u0000');
        noneToggle.setOpaque(false);
        this.outerToggle = new EToggleButton(ImageLoader.getIcon(1139), "");
        this.outerToggle.added(this, SpreadsheetGeometry.firstToggleX + LayoutMetrics.separatorHeight + LayoutMetrics.margin, SpreadsheetGeometry.secondToggleY + this.rowOffset - LayoutMetrics.smallGap);
        this.outerToggle.setType(true, '\u0000');
        this.outerToggle.setOpaque(false);
        this.innerToggle = new EToggleButton(ImageLoader.getIcon(1140), "");
        this.innerToggle.added(this, SpreadsheetGeometry.toggleXLeft, panelHeight + this.rowOffset);
        this.innerToggle.setType(true, '\u0000');
        this.innerToggle.setOpaque(false);
        this.shadowToggle = new EToggleButton(ImageLoader.getIcon(1144), "");
        this.shadowToggle.added(this, SpreadsheetGeometry.toggleXRight, panelHeight + this.rowOffset);
        this.shadowToggle.setType(true, '\u0000');
        this.shadowToggle.setOpaque(false);
        if (!this.model.isRangeBothInner() && !this.model.isLegend()) {
            if (this.model.isRangeGrid()) {
                this.leftToggle = new EToggleButton(ImageLoader.getIcon(1141), "");
                this.leftToggle.added(this, noneToggle.getX(), panelHeight + this.rowOffset);
                this.leftToggle.setType(true, '\u0000');
                this.leftToggle.setOpaque(false);
                this.rightToggle = new EToggleButton(ImageLoader.getIcon(1145), "");
                this.rightToggle.added(this, SpreadsheetGeometry.toggleXEnd + LayoutMetrics.margin, panelHeight + this.rowOffset);
                this.rightToggle.setType(true, '\u0000');
                this.rightToggle.setOpaque(false);
                if (this.mode == 1 || this.mode == 3) {
                    this.leftToggle.setEnabled(false);
                    this.rightToggle.setEnabled(false);
                }
            } else if (this.model.isRangeSecondInnerOnly()) {
                if ((this.model.isBlockBothInner() || this.model.isBlockSecondInnerOnly()) && this.model.getMode() == 3 || this.model.getMode() == 2) {
                    this.bottomToggle = new EToggleButton(ImageLoader.getIcon(1143), "");
                    this.bottomToggle.added(this, SpreadsheetGeometry.toggleXMid, panelHeight + this.rowOffset);
                    this.bottomToggle.setType(true, '\u0000');
                    this.bottomToggle.setOpaque(false);
                }

                this.leftToggle = new EToggleButton(ImageLoader.getIcon(1141), "");
                this.leftToggle.added(this, noneToggle.getX(), panelHeight + this.rowOffset);
                this.leftToggle.setType(true, '\u0000');
                this.leftToggle.setOpaque(false);
                this.rightToggle = new EToggleButton(ImageLoader.getIcon(1145), "");
                this.rightToggle.added(this, SpreadsheetGeometry.toggleXEnd + LayoutMetrics.margin, panelHeight + this.rowOffset);
                this.rightToggle.setType(true, '\u0000');
                this.rightToggle.setOpaque(false);
            } else if (this.model.isRangeFirstInnerOnly()) {
                if (this.model.isBlockBothInner() || this.model.isBlockFirstInnerOnly()) {
                    this.topToggle = new EToggleButton(ImageLoader.getIcon(1142), "");
                    this.topToggle.added(this, noneToggle.getX(), SpreadsheetGeometry.thirdToggleY + this.rowOffset);
                    this.topToggle.setType(true, '\u0000');
                    this.topToggle.setOpaque(false);
                }

                this.leftToggle = new EToggleButton(ImageLoader.getIcon(1141), "");
                this.leftToggle.added(this, noneToggle.getX(), panelHeight + this.rowOffset);
                this.leftToggle.setType(true, '\u0000');
                this.leftToggle.setOpaque(false);
                this.rightToggle = new EToggleButton(ImageLoader.getIcon(1145), "");
                this.rightToggle.added(this, SpreadsheetGeometry.toggleXEnd + LayoutMetrics.margin, panelHeight + this.rowOffset);
                this.rightToggle.setType(true, '\u0000');
                this.rightToggle.setOpaque(false);
            }
        } else {
            if ((this.model.isBlockBothInner() || this.model.isBlockFirstInnerOnly()) && this.model.getMode() == 3 || this.model.isRangeBothInner() && this.model.getMode() == 2) {
                this.topToggle = new EToggleButton(ImageLoader.getIcon(1142), "");
                this.topToggle.added(this, noneToggle.getX(), SpreadsheetGeometry.thirdToggleY + this.rowOffset - LayoutMetrics.smallGap);
                this.topToggle.setType(true, '\u0000');
                this.topToggle.setOpaque(false);
            }

            if ((this.model.isBlockBothInner() || this.model.isBlockSecondInnerOnly()) && this.model.getMode() == 3 || this.model.isRangeBothInner() && this.model.getMode() == 2) {
                this.bottomToggle = new EToggleButton(ImageLoader.getIcon(1143), "");
                this.bottomToggle.added(this, SpreadsheetGeometry.toggleXMid, panelHeight + this.rowOffset);
                this.bottomToggle.setType(true, '\u0000');
                this.bottomToggle.setOpaque(false);
            }

            this.leftToggle = new EToggleButton(ImageLoader.getIcon(1141), "");
            this.leftToggle.added(this, noneToggle.getX(), panelHeight + this.rowOffset);
            this.leftToggle.setType(true, '\u0000');
            this.leftToggle.setOpaque(false);
            this.rightToggle = new EToggleButton(ImageLoader.getIcon(1145), "");
            this.rightToggle.added(this, SpreadsheetGeometry.toggleXEnd + LayoutMetrics.margin, panelHeight + this.rowOffset);
            this.rightToggle.setType(true, '\u0000');
            this.rightToggle.setOpaque(false);
            if (this.mode == 4) {
                this.leftToggle.setEnabled(false);
                this.rightToggle.setEnabled(false);
            }
        }

    }

    private void applyColorToButtons() {
        if (this.currentColor != null && !this.currentColor.equals(this.defaultColor)) {
            int count = this.lineButtons.length;

            for (int n = 0; n < count; ++n) {
                ((DashLineIcon) this.lineButtons[n].getIcon()).setColor(this.currentColor);
                this.lineButtons[n].revalidate();
                this.lineButtons[n].repaint();
            }

        }
    }

    private void refresh(boolean cleared) {
        int size = this.model.getShape();
        if (cleared) {
            colorBox.setColor(defaultColor = null);
            if (size != 0 && size != 4) {
                this.applyPendingSelections();
                this.applySelectedEdges();
                this.canvas.repaint();
            }

        } else {
            this.innerToggle.setSelected(this.model.isBottomPresent());
            this.noneToggle.setSelected(this.model.isTopPresent());
            this.outerToggle.setSelected(this.model.isLeftPresent());
            this.shadowToggle.setSelected(this.model.isRightPresent());
            if (this.bottomToggle != null) {
                this.bottomToggle.setSelected(this.model.isSecondInnerPresent());
            }

            if (this.topToggle != null) {
                this.topToggle.setSelected(this.model.isInnerPresent());
            }

            if (this.leftToggle != null) {
                this.leftToggle.setSelected(this.model.isSecondDiagonalPresent());
            }

            if (this.rightToggle != null) {
                this.rightToggle.setSelected(this.model.isFirstDiagonalPresent());
            }

            if (size == 1 || size == 2 || size == 3) {
                size = 4;
            }

            if (size != 0 && size != -1) {
                if (size == 4) {
                    if (this.mode != -1) {
                        if (this.model.isBottomPresent()) {
                            this.penStyle = this.model.getBottomType();
                            this.lineWidth = this.model.getBottomWidth();
                            this.currentColor = this.model.getBottomColor();
                            this.selectedIndex = this.snapLineWidth(this.penStyle, this.lineWidth);
                            this.applyColorToButtons();
                            colorBox.setColor(this.currentColor);
                        } else if (this.model.isTopPresent()) {
                            this.penStyle = this.model.getTopType();
                            this.lineWidth = this.model.getTopWidth();
                            this.currentColor = this.model.getTopColor();
                            this.selectedIndex = this.snapLineWidth(this.penStyle, this.lineWidth);
                            this.applyColorToButtons();
                            colorBox.setColor(this.currentColor);
                        } else if (this.model.isLeftPresent()) {
                            this.penStyle = this.model.getLeftType();
                            this.lineWidth = this.model.getLeftWidth();
                            this.currentColor = this.model.getLeftColor();
                            this.selectedIndex = this.snapLineWidth(this.penStyle, this.lineWidth);
                            this.applyColorToButtons();
                            colorBox.setColor(this.currentColor);
                        } else if (this.model.isRightPresent()) {
                            this.penStyle = this.model.getRightType();
                            this.lineWidth = this.model.getRightWidth();
                            this.currentColor = this.model.getRightColor();
                            this.selectedIndex = this.snapLineWidth(this.penStyle, this.lineWidth);
                            this.applyColorToButtons();
                            colorBox.setColor(this.currentColor);
                        } else if (this.model.isSecondInnerPresent()) {
                            this.penStyle = this.model.getSecondInnerType();
                            this.lineWidth = this.model.getSecondInnerWidth();
                            this.currentColor = this.model.getSecondInnerColor();
                            this.selectedIndex = this.snapLineWidth(this.penStyle, this.lineWidth);
                            this.applyColorToButtons();
                            colorBox.setColor(this.currentColor);
                        } else if (this.model.isInnerPresent()) {
                            this.penStyle = this.model.getFirstInnerType();
                            this.lineWidth = this.model.getFirstInnerWidth();
                            this.currentColor = this.model.getFirstInnerColor();
                            this.selectedIndex = this.snapLineWidth(this.penStyle, this.lineWidth);
                            this.applyColorToButtons();
                            colorBox.setColor(this.currentColor);
                        } else if (this.model.isSecondDiagonalPresent()) {
                            this.penStyle = this.model.getSecondDiagonalType();
                            this.lineWidth = this.model.getSecondDiagonalWidth();
                            this.currentColor = this.model.getSecondDiagonalColor();
                            this.selectedIndex = this.snapLineWidth(this.penStyle, this.lineWidth);
                            this.applyColorToButtons();
                            colorBox.setColor(this.currentColor);
                        } else if (this.model.isFirstDiagonalPresent()) {
                            this.penStyle = this.model.getFirstDiagonalType();
                            this.lineWidth = this.model.getFirstDiagonalWidth();
                            this.currentColor = this.model.getFirstDiagonalColor();
                            this.selectedIndex = this.snapLineWidth(this.penStyle, this.lineWidth);
                            this.applyColorToButtons();
                            colorBox.setColor(this.currentColor);
                        } else {
                            colorBox.setColor(null);
                            this.lineWidth = this.lineWidths[5];
                            this.applyColorToButtons();
                        }
                    }
                } else {
                    this.penStyle = this.model.getBottomType();
                    this.lineWidth = this.model.getBottomWidth();
                    this.currentColor = this.model.getBottomColor();
                    colorBox.setColor(this.currentColor);
                    this.applyColorToButtons();
                }
            } else {
                colorBox.setColor(this.currentColor = null);
                if (!cleared) {
                    this.penStyle = this.lineTypes[5];
                    this.lineButtons[5].requestFocus();
                }
            }

        }
    }

    private int snapLineWidth(int index, float width) {
        if (index == 0) {
            width = width >= 2.25F ? 2.25F : (width >= 1.5F ? 1.5F : (width > 0.0F ? 0.75F : width));
        } else if (index == 1) {
            width = width > 0.0F ? 0.25F : width;
        } else if (index == 2) {
            width = width >= 1.5F ? 1.5F : (width >= 0.5F ? 0.5F : (width > 0.0F ? 0.25F : width));
        } else if (index != 4 && index != 5) {
            if (index == 6) {
                width = width > 0.0F ? 0.75F : width;
            }
        } else {
            width = width >= 1.5F ? 1.5F : (width > 0.0F ? 0.5F : width);
        }

        for (int n = 0; n < this.lineTypes.length; ++n) {
            if (this.lineTypes[n] == index && this.lineWidths[n] == width) {
                return n;
            }
        }

        return this.selectedIndex;
    }

    private Color selectedColor() {
        return this.colorBox.getColor() == null ? null : this.colorBox.getRealColor();
    }

    private void applyNone() {
        if (noneToggle.isSelected()) {
            model.setTopPresent(true);
            model.setTopColor(selectedColor());
            model.setTopType(penStyle);
            model.setTopWidth(lineWidth);
            model.setTopPresent(noneToggle.isSelected());
            if (model.isTopDefault()) {
                model.setTopDefault(false);
            }
        } else {
            model.setTopType(-1);
            model.setTopPresent(false);
            model.setTopDefault(false);
        }
    }

    private void applyOuter() {
        if (this.outerToggle.isSelected()) {
            this.model.setLeftPresent(true);
            this.model.setLeftColor(this.selectedColor());
            this.model.setLeftType(this.penStyle);
            this.model.setLeftWidth(this.lineWidth);
            this.model.setLeftPresent(this.outerToggle.isSelected());
            if (this.model.isLeftDefault()) {
                this.model.setLeftDefault(false);
            }
        } else {
            this.model.setLeftType(-1);
            this.model.setLeftPresent(false);
            this.model.setLeftDefault(false);
        }
    }

    private void applyInner() {
        if (this.innerToggle.isSelected()) {
            this.model.setBottomPresent(true);
            this.model.setBottomColor(this.selectedColor());
            this.model.setBottomType(this.penStyle);
            this.model.setBottomWidth(this.lineWidth);
            this.model.setBottomPresent(this.innerToggle.isSelected());
            if (this.model.isBottomDefault()) {
                this.model.setBottomDefault(false);
            }
        } else {
            this.model.setBottomType(-1);
            this.model.setBottomPresent(false);
            this.model.setBottomDefault(false);
        }
    }

    private void applyShadow() {
        if (this.shadowToggle.isSelected()) {
            this.model.setRightPresent(true);
            this.model.setRightColor(this.selectedColor());
            this.model.setRightType(this.penStyle);
            this.model.setRightWidth(this.lineWidth);
            this.model.setRightPresent(this.shadowToggle.isSelected());
            if (this.model.isRightDefault()) {
                this.model.setRightDefault(false);
            }
        } else {
            this.model.setRightType(-1);
            this.model.setRightPresent(false);
            this.model.setRightDefault(false);
        }
    }

    private void applyTop() {
        if (this.topToggle.isSelected()) {
            this.model.setFirstInnerColor(this.selectedColor());
            this.model.setFirstInnerType(this.penStyle);
            this.model.setFirstInnerWidth(this.lineWidth);
            this.model.setInnerPresent(this.topToggle.isSelected());
            if (this.model.isFirstInnerDefault()) {
                this.model.setFirstInnerDefault(false);
            }
        } else {
            this.model.setFirstInnerType(-1);
            this.model.setInnerPresent(false);
            this.model.setFirstInnerDefault(false);
        }
    }

    private void applyBottom() {
        if (this.bottomToggle.isSelected()) {
            this.model.setSecondInnerColor(this.selectedColor());
            this.model.setSecondInnerType(this.penStyle);
            this.model.setSecondInnerWidth(this.lineWidth);
            this.model.setSecondInnerPresent(this.bottomToggle.isSelected());
            if (this.model.isSecondInnerDefault()) {
                this.model.setSecondInnerDefault(false);
            }
        } else {
            this.model.setSecondInnerType(-1);
            this.model.setSecondInnerPresent(false);
            this.model.setSecondInnerDefault(false);
        }
    }

    private void applyLeft() {
        if (this.leftToggle.isSelected()) {
            this.model.setDiagonalUpColor(this.selectedColor());
            this.model.setDiagonalUpStyle(this.penStyle);
            this.model.setDiagonalUpWidth(this.lineWidth);
            this.model.setSecondDiagonalPresent(this.leftToggle.isSelected());
            if (this.model.isSecondDiagonalDefault()) {
                this.model.setSecondDiagonalDefault(false);
            }
        } else {
            this.model.setDiagonalUpStyle(-1);
            this.model.setSecondDiagonalPresent(false);
            this.model.setSecondDiagonalDefault(false);
        }
    }

    private void applyRight() {
        if (rightToggle.isSelected()) {
            model.setDiagonalDownColor(selectedColor());
            model.setDiagonalDownStyle(penStyle);
            model.setDiagonalDownWidth(lineWidth);
            model.setFirstDiagonalPresent(rightToggle.isSelected());
            if (model.isFirstDiagonalDefault()) {
                model.setFirstDiagonalDefault(false);
            }
        } else {
            model.setDiagonalDownStyle(-1);
            model.setFirstDiagonalPresent(false);
            model.setFirstDiagonalDefault(false);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        int count = this.lineButtons.length;

        for (int n = 0; n < count; ++n) {
            if (source.equals(this.lineButtons[n])) {
                if (this.selectedIndex != n) {
                    if (this.dialog instanceof BorderDialog) {
                        this.controller.setChanged(true);
                    }

                    this.selectedIndex = n;
                }

                this.penStyle = this.lineTypes[this.selectedIndex];
                this.lineWidth = this.lineWidths[this.selectedIndex];
                if (this.initialized) {
                    this.modified = true;
                }

                this.previewPanel.repaint();
                return;
            }
        }

        if (source.equals(noneToggle)) {
            noneToggle.setSelected(this.hasChanged(0));
            this.model.setShape(4);
            this.applyNone();
            this.canvas.repaint();
        } else if (source == this.outerToggle) {
            this.outerToggle.setSelected(this.hasChanged(2));
            this.model.setShape(4);
            this.applyOuter();
            this.canvas.repaint();
        } else if (source == this.innerToggle) {
            this.innerToggle.setSelected(this.hasChanged(1));
            this.model.setShape(4);
            this.applyInner();
            this.canvas.repaint();
        } else if (source == this.shadowToggle) {
            this.shadowToggle.setSelected(this.hasChanged(3));
            this.model.setShape(4);
            this.applyShadow();
            this.canvas.repaint();
        } else if (source == this.topToggle) {
            this.topToggle.setSelected(this.hasChanged(4));
            if (!this.model.isSingleHasInner() || this.topToggle.isSelected()) {
                this.model.setShape(4);
            }

            this.applyTop();
            this.canvas.repaint();
        } else if (source == this.bottomToggle) {
            this.bottomToggle.setSelected(this.hasChanged(5));
            this.model.setShape(4);
            this.applyBottom();
            this.canvas.repaint();
        } else if (source == this.leftToggle) {
            this.leftToggle.setSelected(this.hasChanged(6));
            this.model.setShape(4);
            this.applyLeft();
            this.canvas.repaint();
        } else if (source == this.rightToggle) {
            this.rightToggle.setSelected(this.hasChanged(7));
            this.model.setShape(4);
            this.applyRight();
            this.canvas.repaint();
        } else if (source.equals(this.clearButton)) {
            if (this.mode == 0) {
                if (MessageBox.show("q50497") > 0) {
                    return;
                }

                if (this.dialog instanceof BorderDialog) {
                    this.controller.clearAll();
                }
            } else {
                this.resetToDefault();
            }
        } else if (source == this.colorBox) {
            this.currentColor = this.colorBox.getRealColor();
            this.applyColorToButtons();
        } else if (source == this.noneButton) {
            if (this.model.isSingleHasInner() && this.model.getMode() == 1 && this.topToggle != null) {
                this.model.setInnerPresent(false);
                this.model.setFirstInnerDefault(false);
            }

            if ((this.model.isBlockBothInner() || this.model.isBlockFirstInnerOnly()) && this.topToggle != null) {
                this.model.setInnerPresent(false);
                this.model.setFirstInnerDefault(false);
            }

            if ((this.model.isBlockBothInner() || this.model.isBlockSecondInnerOnly()) && this.bottomToggle != null) {
                this.model.setSecondInnerPresent(false);
                this.model.setSecondInnerDefault(false);
            }

            if (this.leftToggle != null) {
                this.model.setSecondDiagonalPresent(false);
                this.model.setSecondDiagonalDefault(false);
            }

            if (this.rightToggle != null) {
                this.model.setFirstDiagonalPresent(false);
                this.model.setFirstDiagonalDefault(false);
            }

            this.model.setTopPresent(false);
            this.model.setTopDefault(false);
            this.model.setLeftPresent(false);
            this.model.setLeftDefault(false);
            this.model.setRightPresent(false);
            this.model.setRightDefault(false);
            this.model.setBottomPresent(false);
            this.model.setBottomDefault(false);
            this.model.clearLines();
            this.setAllSelected(false);
            this.canvas.repaint();
        } else if (source == this.outerButton) {
            this.model.setShape(2);
            noneToggle.setSelected(true);
            this.outerToggle.setSelected(true);
            this.innerToggle.setSelected(true);
            this.shadowToggle.setSelected(true);
            this.applySelectedEdges();
            this.canvas.repaint();
        } else if (source == this.innerButton) {
            if (this.model.isRangeBothInner()) {
                this.selectTopBottom(true);
                this.applyHorizontalBorders();
            } else if (this.model.isRangeSecondInnerOnly()) {
                this.selectTopRight(true);
                this.applyHorizontalBorders();
            } else if (this.model.isRangeFirstInnerOnly()) {
                this.selectBottomLeft(true);
                this.applyHorizontalBorders();
            } else if (this.model.isRangeGrid()) {
                this.selectTopBottom(true);
                this.applyHorizontalBorders();
            } else {
                this.setAllSelected(true);
            }

            this.canvas.repaint();
        }

        if (this.mode == 0 && this.initialized) {
            this.modified = true;
        }

    }

    protected void resetToDefault() {
        this.penStyle = this.lineTypes[5];
        this.lineWidth = this.lineWidths[5];
        colorBox.setColor(this.defaultColor);
        this.currentColor = colorBox.getRealColor();
        this.model = (ChartStyle) this.factory.execute(this.model, 4, 4);
        this.selectedIndex = 5;
        this.previewPanel.repaint();
        this.applyColorToButtons();
        this.setAllSelected(false);
        this.canvas.setModel(this.model);
        colorBox.repaint();
        this.canvas.repaint();
    }

    private void applyPendingSelections() {
        if (noneToggle.isSelected()) {
            model.setTopPresent(noneToggle.isSelected());
            model.setTopType(penStyle);
        }

        if (this.outerToggle.isSelected()) {
            this.model.setLeftPresent(this.outerToggle.isSelected());
            this.model.setLeftType(this.penStyle);
        }

        if (this.innerToggle.isSelected()) {
            this.model.setBottomPresent(this.innerToggle.isSelected());
            this.model.setBottomType(this.penStyle);
        }

        if (this.shadowToggle.isSelected()) {
            this.model.setRightPresent(this.shadowToggle.isSelected());
            this.model.setRightType(this.penStyle);
        }

    }

    private void applySelectedEdges() {
        boolean isValueShown = false;
        if (noneToggle.isSelected()) {
            this.applyNone();
            isValueShown = true;
        }

        if (this.outerToggle.isSelected()) {
            this.applyOuter();
            isValueShown = true;
        }

        if (this.innerToggle.isSelected()) {
            this.applyInner();
            isValueShown = true;
        }

        if (this.shadowToggle.isSelected()) {
            this.applyShadow();
            isValueShown = true;
        }

        if ((this.model.isMarked() || this.model.computeStateCode() == 2 || this.model.computeStateCode() == 3) && isValueShown && this.model.getMode() == 3) {
            if (this.model.getShape() == 2) {
                this.model.setFirstInnerColor(this.selectedColor());
                this.model.setFirstInnerType(this.penStyle);
                this.model.setFirstInnerWidth(this.lineWidth);
                if (this.model.isFirstInnerDefault()) {
                    this.model.setFirstInnerDefault(false);
                }

                this.model.setSecondInnerColor(this.selectedColor());
                this.model.setSecondInnerType(this.penStyle);
                this.model.setSecondInnerWidth(this.lineWidth);
                if (this.model.isSecondInnerDefault()) {
                    this.model.setSecondInnerDefault(false);
                }
            }

            if (this.model.getShape() == 3) {
                this.model.setFirstInnerColor(this.selectedColor());
                this.model.setFirstInnerType(0);
                this.model.setFirstInnerWidth(0.5F);
                if (this.model.isFirstInnerDefault()) {
                    this.model.setFirstInnerDefault(false);
                }

                this.model.setSecondInnerColor(this.selectedColor());
                this.model.setSecondInnerType(0);
                this.model.setSecondInnerWidth(0.5F);
                if (this.model.isSecondInnerDefault()) {
                    this.model.setSecondInnerDefault(false);
                }
            }
        }

    }

    private void applyHorizontalBorders() {
        if ((this.model.isBlockBothInner() || this.model.isBlockFirstInnerOnly()) && this.topToggle != null) {
            this.applyTop();
        }

        if ((this.model.isBlockBothInner() || this.model.isBlockSecondInnerOnly()) && this.bottomToggle != null) {
            this.applyBottom();
        }

    }

    private void setAllSelected(boolean selected) {
        if ((this.model.isBlockBothInner() || this.model.isBlockFirstInnerOnly()) && this.topToggle != null) {
            this.topToggle.setSelected(false);
        }

        if ((this.model.isBlockBothInner() || this.model.isBlockSecondInnerOnly()) && this.bottomToggle != null) {
            this.bottomToggle.setSelected(false);
        }

        if (this.rightToggle != null) {
            this.rightToggle.setSelected(false);
        }

        if (this.leftToggle != null) {
            this.leftToggle.setSelected(false);
        }

        noneToggle.setSelected(selected);
        this.outerToggle.setSelected(selected);
        this.innerToggle.setSelected(selected);
        this.shadowToggle.setSelected(selected);
    }

    private void selectTopBottom(boolean selected) {
        if (this.topToggle != null) {
            if (this.model.getMode() == 2 && (this.model.computeStateCode() == 3 || this.model.computeStateCode() == 4) || this.model.getMode() == 3 && (this.model.computeStateCode() == 3 || this.model.computeStateCode() == 4)) {
                this.topToggle.setSelected(selected);
            } else {
                this.topToggle.setSelected(false);
            }
        }

        if (this.bottomToggle != null) {
            if (this.model.getMode() == 2 && (this.model.computeStateCode() == 2 || this.model.computeStateCode() == 4) || this.model.getMode() == 3 && (this.model.computeStateCode() == 2 || this.model.computeStateCode() == 4)) {
                this.bottomToggle.setSelected(selected);
            } else {
                this.bottomToggle.setSelected(false);
            }
        }

    }

    private void selectTopRight(boolean selected) {
        if (this.topToggle != null) {
            if (this.model.getMode() == 2 && (this.model.computeStateCode() == 3 || this.model.computeStateCode() == 4) || this.model.getMode() == 3 && (this.model.computeStateCode() == 3 || this.model.computeStateCode() == 4)) {
                this.topToggle.setSelected(selected);
            } else {
                this.topToggle.setSelected(false);
            }
        }

        if (this.model.isBlockBothInner() || this.model.isBlockSecondInnerOnly()) {
            this.bottomToggle.setSelected(selected);
        }

    }

    private void selectBottomLeft(boolean selected) {
        if (this.bottomToggle != null) {
            if (this.model.getMode() == 2 && (this.model.computeStateCode() == 2 || this.model.computeStateCode() == 4) || this.model.getMode() == 3 && (this.model.computeStateCode() == 2 || this.model.computeStateCode() == 4)) {
                this.bottomToggle.setSelected(selected);
            } else {
                this.bottomToggle.setSelected(false);
            }
        }

        if (this.model.isBlockBothInner() || this.model.isBlockFirstInnerOnly()) {
            this.topToggle.setSelected(selected);
        }

    }

    public ChartStyle getModel() {
        return this.model;
    }

    public int getSettingMode() {
        return this.model.getMode();
    }

    public int getBorderType() {
        return this.model.computeStateCode();
    }

    public void dispose() {
        if (this.clearButton != null) {
            this.clearButton.removeActionListener(this);
            this.clearButton = null;
        }

        noneToggle.removeActionListener(this);
        this.outerToggle.removeActionListener(this);
        this.innerToggle.removeActionListener(this);
        this.shadowToggle.removeActionListener(this);
        colorBox.removeActionListener(this);
        this.dialog = null;
        this.model = null;
        this.colorBox = null;
        this.canvas = null;
        this.outerLabel = null;
        this.noneLabel = null;
        this.shadowToggle = null;
        this.innerToggle = null;
        this.outerToggle = null;
        noneToggle = null;
        this.bottomToggle = null;
        this.topToggle = null;
        this.rightToggle = null;
        this.leftToggle = null;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (e.getSource().equals(this.canvas)) {
            Point point = e.getPoint();
            Rectangle borderBounds = new Rectangle(UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(126), UIConstants.DPIAdjust(100));
            if (borderBounds.contains(point) && SwingUtilities.isLeftMouseButton(e)) {
                int[] noneX = new int[]{UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(125), UIConstants.DPIAdjust(110), UIConstants.DPIAdjust(30)};
                int[] noneY = new int[]{UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(28)};
                int[] innerX = new int[]{UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(10)};
                int[] innerY = new int[]{UIConstants.DPIAdjust(11), UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(100), UIConstants.DPIAdjust(100)};
                int[] outerX = new int[]{UIConstants.DPIAdjust(11), UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(111), UIConstants.DPIAdjust(125)};
                int[] outerY = new int[]{UIConstants.DPIAdjust(110), UIConstants.DPIAdjust(95), UIConstants.DPIAdjust(95), UIConstants.DPIAdjust(110)};
                int[] shadowX = new int[]{UIConstants.DPIAdjust(107), UIConstants.DPIAdjust(107), UIConstants.DPIAdjust(125), UIConstants.DPIAdjust(125)};
                int[] shadowY = new int[]{UIConstants.DPIAdjust(100), UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(111)};
                if ((new Polygon(noneX, noneY, 4)).contains(point)) {
                    noneToggle.setSelected(this.hasChanged(0));
                    if (this.settingMode == 0) {
                        if (noneToggle.isSelected()) {
                            this.model.setShape(1);
                            this.model.setTopPresent(true);
                            this.setAllSelected(true);
                            this.applySelectedEdges();
                        } else {
                            this.model.clearLines();
                            this.model.setShape(0);
                            this.model.setTopPresent(false);
                            this.setAllSelected(false);
                        }
                    } else {
                        this.model.setShape(4);
                        this.applyNone();
                    }

                    this.canvas.repaint();
                } else if ((new Polygon(innerX, innerY, 4)).contains(point)) {
                    this.innerToggle.setSelected(this.hasChanged(1));
                    if (this.settingMode == 0) {
                        if (this.innerToggle.isSelected()) {
                            this.model.setShape(1);
                            this.model.setTopPresent(true);
                            this.setAllSelected(true);
                            this.applySelectedEdges();
                        } else {
                            this.model.setShape(0);
                            this.model.clearLines();
                            this.model.setBottomPresent(false);
                            this.setAllSelected(false);
                        }
                    } else {
                        this.model.setShape(4);
                        this.applyInner();
                    }

                    this.canvas.repaint();
                } else if ((new Polygon(outerX, outerY, 4)).contains(point)) {
                    this.outerToggle.setSelected(this.hasChanged(2));
                    if (this.settingMode == 0) {
                        if (this.outerToggle.isSelected()) {
                            this.model.setShape(1);
                            this.model.setLeftPresent(true);
                            this.setAllSelected(true);
                            this.applySelectedEdges();
                        } else {
                            this.model.setShape(0);
                            this.model.clearLines();
                            this.model.setLeftPresent(false);
                            this.setAllSelected(false);
                        }
                    } else {
                        this.model.setShape(4);
                        this.applyOuter();
                    }

                    this.canvas.repaint();
                } else if ((new Polygon(shadowX, shadowY, 4)).contains(point)) {
                    this.shadowToggle.setSelected(this.hasChanged(3));
                    if (this.settingMode == 0) {
                        if (this.shadowToggle.isSelected()) {
                            this.model.setShape(1);
                            this.model.setRightPresent(true);
                            this.setAllSelected(true);
                            this.applySelectedEdges();
                        } else {
                            this.model.clearLines();
                            this.model.setShape(0);
                            this.model.setRightPresent(false);
                            this.setAllSelected(false);
                        }
                    } else {
                        this.model.setShape(4);
                        this.applyShadow();
                    }

                    this.canvas.repaint();
                } else if (this.mode != -1) {
                    Rectangle bottomRect = new Rectangle(UIConstants.DPIAdjust(63), UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(12), UIConstants.DPIAdjust(60));
                    if (this.model.isRangeSecondInnerOnly()) {
                        if (bottomRect.contains(point)) {
                            if (this.bottomToggle == null) {
                                return;
                            }

                            this.bottomToggle.setSelected(this.hasChanged(5));
                            this.model.setShape(4);
                            this.applyBottom();
                            this.canvas.repaint();
                            return;
                        }
                    } else if (this.model.isRangeFirstInnerOnly()) {
                        Rectangle topSingleRect = new Rectangle(UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(80), UIConstants.DPIAdjust(12));
                        if (topSingleRect.contains(point)) {
                            if (this.topToggle == null) {
                                return;
                            }

                            this.topToggle.setSelected(this.hasChanged(4));
                            this.model.setShape(4);
                            this.applyTop();
                            this.canvas.repaint();
                            return;
                        }
                    } else if (this.model.isRangeBothInner()) {
                        Rectangle topLeftRect = new Rectangle(UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(54), UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(12));
                        Rectangle topRightRect = new Rectangle(UIConstants.DPIAdjust(76), UIConstants.DPIAdjust(54), UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(12));
                        if (topLeftRect.contains(point) || topRightRect.contains(point)) {
                            if (this.topToggle == null) {
                                return;
                            }

                            this.topToggle.setSelected(this.hasChanged(4));
                            this.model.setShape(4);
                            this.applyTop();
                            this.canvas.repaint();
                            return;
                        }

                        if (bottomRect.contains(point)) {
                            if (this.bottomToggle == null) {
                                return;
                            }

                            this.bottomToggle.setSelected(this.hasChanged(5));
                            this.model.setShape(4);
                            this.applyBottom();
                            this.canvas.repaint();
                            return;
                        }
                    }
                } else {
                    Rectangle legendBottomRect = new Rectangle(UIConstants.DPIAdjust(63), UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(14), UIConstants.DPIAdjust(64));
                    if (this.model.getMode() == 2 && this.model.isRangeSecondInnerOnly() || this.model.getMode() == 3 && this.model.isBlockSecondInnerOnly()) {
                        if (legendBottomRect.contains(point)) {
                            if (this.bottomToggle == null) {
                                return;
                            }

                            this.bottomToggle.setSelected(this.hasChanged(5));
                            this.model.setShape(4);
                            this.applyBottom();
                            this.canvas.repaint();
                        }
                    } else if (this.model.getMode() == 1 && this.model.isSingleHasInner() || this.model.getMode() == 2 && this.model.isRangeFirstInnerOnly() || this.model.getMode() == 3 && this.model.isBlockFirstInnerOnly()) {
                        Rectangle legendTopRect = new Rectangle(UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(54), UIConstants.DPIAdjust(82), UIConstants.DPIAdjust(16));
                        if (legendTopRect.contains(point)) {
                            if (this.topToggle == null) {
                                return;
                            }

                            this.topToggle.setSelected(this.hasChanged(4));
                            this.model.setShape(4);
                            this.applyTop();
                            this.canvas.repaint();
                        }
                    } else if (this.model.isRangeBothInner() || this.model.isBlockBothInner()) {
                        Rectangle legendTopLeftRect = new Rectangle(UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(54), UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(16));
                        Rectangle legendTopRightRect = new Rectangle(UIConstants.DPIAdjust(79), UIConstants.DPIAdjust(54), UIConstants.DPIAdjust(26), UIConstants.DPIAdjust(16));
                        if (legendTopLeftRect.contains(point) || legendTopRightRect.contains(point)) {
                            if (this.topToggle == null) {
                                return;
                            }

                            this.topToggle.setSelected(this.hasChanged(4));
                            this.model.setShape(4);
                            this.applyTop();
                            this.canvas.repaint();
                        }

                        Rectangle legendBottomRect2 = new Rectangle(UIConstants.DPIAdjust(62), UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(14), UIConstants.DPIAdjust(60));
                        if (legendBottomRect2.contains(point)) {
                            if (this.bottomToggle == null) {
                                return;
                            }

                            this.bottomToggle.setSelected(this.hasChanged(5));
                            this.model.setShape(4);
                            this.applyBottom();
                            this.canvas.repaint();
                        }
                    }
                }

                if (this.mode == 0 && this.initialized) {
                    this.modified = true;
                }

                if (this.mode != -1) {
                    boolean isLeftBorder = false;
                    boolean isRightBorder = false;
                    if (this.model.isRangeGrid()) {
                        isLeftBorder = (new Polygon(new int[]{UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(92), UIConstants.DPIAdjust(107), UIConstants.DPIAdjust(107), UIConstants.DPIAdjust(38)}, new int[]{UIConstants.DPIAdjust(95), UIConstants.DPIAdjust(80), UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(38), UIConstants.DPIAdjust(95)}, 6)).contains(point);
                        isRightBorder = (new Polygon(new int[]{UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(46), UIConstants.DPIAdjust(107), UIConstants.DPIAdjust(107), UIConstants.DPIAdjust(97), UIConstants.DPIAdjust(31)}, new int[]{UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(80), UIConstants.DPIAdjust(95), UIConstants.DPIAdjust(95), UIConstants.DPIAdjust(41)}, 6)).contains(point);
                    } else if (this.model.isRangeSecondInnerOnly()) {
                        isLeftBorder = (new Polygon(new int[]{UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(48), UIConstants.DPIAdjust(63), UIConstants.DPIAdjust(63), UIConstants.DPIAdjust(33)}, new int[]{UIConstants.DPIAdjust(95), UIConstants.DPIAdjust(80), UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(36), UIConstants.DPIAdjust(95)}, 6)).contains(point) || (new Polygon(new int[]{UIConstants.DPIAdjust(63), UIConstants.DPIAdjust(63), UIConstants.DPIAdjust(102), UIConstants.DPIAdjust(107), UIConstants.DPIAdjust(107), UIConstants.DPIAdjust(78)}, new int[]{UIConstants.DPIAdjust(95), UIConstants.DPIAdjust(90), UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(46), UIConstants.DPIAdjust(95)}, 6)).contains(point);
                        isRightBorder = (new Polygon(new int[]{UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(38), UIConstants.DPIAdjust(63), UIConstants.DPIAdjust(63), UIConstants.DPIAdjust(53), UIConstants.DPIAdjust(28)}, new int[]{UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(85), UIConstants.DPIAdjust(95), UIConstants.DPIAdjust(95), UIConstants.DPIAdjust(41)}, 6)).contains(point) || (new Polygon(new int[]{UIConstants.DPIAdjust(63), UIConstants.DPIAdjust(78), UIConstants.DPIAdjust(107), UIConstants.DPIAdjust(107), UIConstants.DPIAdjust(102), UIConstants.DPIAdjust(63)}, new int[]{UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(80), UIConstants.DPIAdjust(95), UIConstants.DPIAdjust(95), UIConstants.DPIAdjust(36)}, 6)).contains(point);
                    } else if (this.model.isRangeFirstInnerOnly()) {
                        isLeftBorder = (new Polygon(new int[]{UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(92), UIConstants.DPIAdjust(108), UIConstants.DPIAdjust(108), UIConstants.DPIAdjust(36)}, new int[]{UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(38), UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(38), UIConstants.DPIAdjust(55)}, 6)).contains(point) || (new Polygon(new int[]{UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(100), UIConstants.DPIAdjust(108), UIConstants.DPIAdjust(108), UIConstants.DPIAdjust(41)}, new int[]{UIConstants.DPIAdjust(95), UIConstants.DPIAdjust(88), UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(67), UIConstants.DPIAdjust(95)}, 6)).contains(point);
                        isRightBorder = (new Polygon(new int[]{UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(47), UIConstants.DPIAdjust(107), UIConstants.DPIAdjust(107), UIConstants.DPIAdjust(97), UIConstants.DPIAdjust(31)}, new int[]{UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(38), UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(38)}, 6)).contains(point) || (new Polygon(new int[]{UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(35), UIConstants.DPIAdjust(107), UIConstants.DPIAdjust(107), UIConstants.DPIAdjust(92), UIConstants.DPIAdjust(30)}, new int[]{UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(90), UIConstants.DPIAdjust(95), UIConstants.DPIAdjust(95), UIConstants.DPIAdjust(70)}, 6)).contains(point);
                    } else if (this.model.isRangeBothInner()) {
                        isLeftBorder = (new Polygon(new int[]{UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(92), UIConstants.DPIAdjust(100), UIConstants.DPIAdjust(107), UIConstants.DPIAdjust(35)}, new int[]{UIConstants.DPIAdjust(95), UIConstants.DPIAdjust(80), UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(38), UIConstants.DPIAdjust(95)}, 6)).contains(point) || (new Polygon(new int[]{UIConstants.DPIAdjust(29), UIConstants.DPIAdjust(29), UIConstants.DPIAdjust(48), UIConstants.DPIAdjust(63), UIConstants.DPIAdjust(63), UIConstants.DPIAdjust(36)}, new int[]{UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(40), UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(38), UIConstants.DPIAdjust(55)}, 6)).contains(point) || (new Polygon(new int[]{UIConstants.DPIAdjust(60), UIConstants.DPIAdjust(60), UIConstants.DPIAdjust(102), UIConstants.DPIAdjust(107), UIConstants.DPIAdjust(107), UIConstants.DPIAdjust(75)}, new int[]{UIConstants.DPIAdjust(95), UIConstants.DPIAdjust(90), UIConstants.DPIAdjust(60), UIConstants.DPIAdjust(60), UIConstants.DPIAdjust(75), UIConstants.DPIAdjust(95)}, 6)).contains(point);
                        isRightBorder = (new Polygon(new int[]{UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(43), UIConstants.DPIAdjust(110), UIConstants.DPIAdjust(110), UIConstants.DPIAdjust(100), UIConstants.DPIAdjust(28)}, new int[]{UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(80), UIConstants.DPIAdjust(95), UIConstants.DPIAdjust(95), UIConstants.DPIAdjust(41)}, 6)).contains(point) || (new Polygon(new int[]{UIConstants.DPIAdjust(25), UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(63), UIConstants.DPIAdjust(63), UIConstants.DPIAdjust(48), UIConstants.DPIAdjust(25)}, new int[]{UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(92), UIConstants.DPIAdjust(95), UIConstants.DPIAdjust(95), UIConstants.DPIAdjust(70)}, 6)).contains(point) || (new Polygon(new int[]{UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(72), UIConstants.DPIAdjust(107), UIConstants.DPIAdjust(107), UIConstants.DPIAdjust(102), UIConstants.DPIAdjust(55)}, new int[]{UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(31)}, 6)).contains(point);
                    }

                    if (isLeftBorder) {
                        if (this.leftToggle != null && this.leftToggle.isEnabled()) {
                            this.leftToggle.setSelected(this.hasChanged(6));
                            this.model.setShape(4);
                            this.applyLeft();
                            this.canvas.repaint();
                            return;
                        }
                    } else if (isRightBorder && this.rightToggle != null && this.rightToggle.isEnabled()) {
                        this.rightToggle.setSelected(this.hasChanged(7));
                        this.model.setShape(4);
                        this.applyRight();
                        this.canvas.repaint();
                    }
                }
            }
        }

    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void run() {
        this.refresh(this.controller.isCleared());
    }

    protected Component getFocusComponent() {
        return this.lineButtons[5];
    }

    protected int getPenStyle() {
        return this.penStyle;
    }

    protected boolean isModified() {
        return this.modified;
    }

    protected boolean hasChanged(int borderType) {
        int hoverType = -1;
        float width = 0.0F;
        Color currentColor = this.currentColor == null ? UIConstants.WINDOW_FONTCOLOR : this.currentColor;
        int lineType;
        float lineWidth1;
        Color symbolColor;
        if (borderType == 0) {
            lineType = this.model.getTopType();
            lineWidth1 = this.model.getTopWidth();
            symbolColor = this.model.getTopColor();
        } else if (borderType == 1) {
            lineType = this.model.getBottomType();
            lineWidth1 = this.model.getBottomWidth();
            symbolColor = this.model.getBottomColor();
        } else if (borderType == 2) {
            lineType = this.model.getLeftType();
            lineWidth1 = this.model.getLeftWidth();
            symbolColor = this.model.getLeftColor();
        } else if (borderType == 3) {
            lineType = this.model.getRightType();
            lineWidth1 = this.model.getRightWidth();
            symbolColor = this.model.getRightColor();
        } else if (borderType == 4) {
            lineType = this.model.getFirstInnerType();
            lineWidth1 = this.model.getFirstInnerWidth();
            symbolColor = this.model.getFirstInnerColor();
        } else if (borderType == 5) {
            lineType = this.model.getSecondInnerType();
            lineWidth1 = this.model.getSecondInnerWidth();
            symbolColor = this.model.getSecondInnerColor();
        } else if (borderType == 6) {
            lineType = this.model.getSecondDiagonalType();
            lineWidth1 = this.model.getSecondDiagonalWidth();
            symbolColor = this.model.getSecondDiagonalColor();
        } else {
            if (borderType != 7) {
                return false;
            }

            lineType = this.model.getFirstDiagonalType();
            lineWidth1 = this.model.getFirstDiagonalWidth();
            symbolColor = this.model.getFirstDiagonalColor();
        }

        if (this.penStyle == -1 && lineType == -1) {
            return false;
        } else {
            if (symbolColor == null && lineType != -1) {
                symbolColor = UIConstants.WINDOW_FONTCOLOR;
            }

            if (this.penStyle == lineType && currentColor == symbolColor && this.lineWidth == lineWidth1) {
                return false;
            } else {
                return true;
            }
        }
    }

    public float[] scaleByDpi(float[] values) {
        if (values != null) {
            for (int i = 0; i < values.length; ++i) {
                values[i] = (float) ((double) values[i] * UIConstants.DPIZoom);
            }

            return values;
        } else {
            return null;
        }
    }

}
