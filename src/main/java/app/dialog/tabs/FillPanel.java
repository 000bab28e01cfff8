package app.dialog.tabs;

import emo.ebeans.EDialog;

import app.dialog.line.widget.SwingUtils;
import app.dialog.line.widget.TaskPaneMenu;
import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;

import emo.dialog.texture.MnemonicLabel;

import emo.ebeans.ColorBox;
import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;
import emo.system.ImageLoader;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * 填充
 */
public class FillPanel extends EPanel implements ActionListener, EButtonGroupListener {

    private EDialog dialog;

    private ERadioButton solidRadio;

    private ERadioButton patternRadio;

    private EButtonGroup radioGroup;

    private ColorBox solidColorBox;

    private TaskPaneMenu texturePicker;

    private EAction textureAction;

    private ColorBox backColorBox;

    private Vector settings;

    private Color fillColor;

    private Color backColor;

    private boolean useTexture;

    private Integer textureIndex = -1;

    private ColorBox outlineColorBox;

    private ColorBox pointColorBox;

    private ELabel locationLabel;

    final int dialogWidth = UIConstants.DPIAdjust(410);

    final int contentWidth = dialogWidth - LayoutMetrics.horizontalInset;

    int swatchWidth = (contentWidth - LayoutMetrics.indent * 5) / 3;
    //图库
    private ImageIcon[] textureIcons = {ImageLoader.getIcon(8349), ImageLoader.getIcon(8350), ImageLoader.getIcon(8351), ImageLoader.getIcon(8352), ImageLoader.getIcon(8353), ImageLoader.getIcon(8354), ImageLoader.getIcon(8355), ImageLoader.getIcon(8356), ImageLoader.getIcon(8357), ImageLoader.getIcon(8358), ImageLoader.getIcon(8359),
            ImageLoader.getIcon(8360), ImageLoader.getIcon(8361), ImageLoader.getIcon(8362), ImageLoader.getIcon(8363), ImageLoader.getIcon(8364), ImageLoader.getIcon(8365), ImageLoader.getIcon(8366), ImageLoader.getIcon(8367), ImageLoader.getIcon(8368), ImageLoader.getIcon(8369), ImageLoader.getIcon(8370),
            ImageLoader.getIcon(8371), ImageLoader.getIcon(8372), ImageLoader.getIcon(8373), ImageLoader.getIcon(8374), ImageLoader.getIcon(8375), ImageLoader.getIcon(8376), ImageLoader.getIcon(8377), ImageLoader.getIcon(8378)};
    private static final int TEXTURE_COUNT = 30;
    private int selectedTexture = -1;

    private Color outlineColor;

    private Color pointColor;

    private ImageIcon[] menuIcons;

    private Object[] menuData;

    private FontMetrics metrics;

    public FillPanel(EDialog dialog, Vector settings) {
        this.dialog = dialog;
        this.settings = settings;
        loadSettings();
        buildControls();
    }

    private void loadSettings() {
        if (settings != null) {
            if (!(Boolean) settings.get(0)) {
                useTexture = (Boolean) settings.get(5);
                if (useTexture) {  //使用背景图案
                    for (int i = 0; i < TEXTURE_COUNT; i++) {
                        String path = "/emo/rs/img/" + (8349 + i) + ".png";
                        if (settings.get(6).equals(path)) {
                            textureIndex = i;
                            break;
                        }
                    }
                    if (textureIndex == null) {
                        textureIndex = -1;
                    }
                } else {    //使用纯色
                    fillColor = (Color) settings.get(3);
                }
                backColor = (Color) settings.get(4);
                if ((Boolean) settings.get(7)) {    //使用定位点颜色
                    outlineColor = (Color) settings.get(8);
                }
                if ((Boolean) settings.get(9)) {
                    pointColor = (Color) settings.get(10);
                }
            } else {
                useTexture = false;
                fillColor = Color.BLACK;
                backColor = Color.WHITE;
                outlineColor = null;
                pointColor = null;
            }
        }
    }

    private void buildControls() {
        metrics = getFontMetrics(UIConstants.FONT);
        int left = LayoutMetrics.indent * 2;
        int top = 0;
        MnemonicLabel contentLabel = new MnemonicLabel("内容");
        contentLabel.setDisplayedMnemonic('C');
        contentLabel.added(this, LayoutMetrics.indent, top);
        int rowY = top + (LayoutMetrics.labelHeight + LayoutMetrics.smallGap);
        MnemonicLabel foregroundLabel = new MnemonicLabel("前景色:");
        foregroundLabel.setDisplayedMnemonic('C');
        foregroundLabel.added(this, left, rowY);
        int labelWidth = Math.max(Math.max(metrics.stringWidth("背景色(B):"), metrics.stringWidth("前景色:")),
                Math.max(metrics.stringWidth("外框(O):"), metrics.stringWidth("内点(I):"))) + LayoutMetrics.smallGap;
        solidRadio = new ERadioButton("纯色(P)", true, 'P');
        solidRadio.added(this, left + labelWidth + LayoutMetrics.smallGap, rowY);
        patternRadio = new ERadioButton("图案(T)", false, 'T');
        patternRadio.added(this, left + labelWidth + metrics.stringWidth("纯色(P)") + LayoutMetrics.radioIconWidth + 2 * LayoutMetrics.smallGap, rowY);
        radioGroup = new EButtonGroup(new ERadioButton[]{solidRadio, patternRadio}, dialog, this);
        texturePicker = new TaskPaneMenu(ImageLoader.getIcon(5895), 0, 0, 1073741824);
        menuIcons = new ImageIcon[TEXTURE_COUNT];
        for (int i = 0; i < TEXTURE_COUNT; i++) {
            menuIcons[i] = SwingUtils.scaleIcon(textureIcons[i], LayoutMetrics.iconSize, LayoutMetrics.iconSize);
        }
        menuData = new Object[30 + 2];
        menuData[1] = 5;
        for (int i = 2; i < menuData.length; i++) {
            menuData[i] = new Object[]{menuIcons[i - 2], ""};
        }
        MenuData data = MenuData.create(-1, -1, 32768, null, 0, 0, menuData);
        data.modify(0, 30, '\u0001');
        textureAction = new EAction();
        data.modify(1, textureAction, '\0');
        MenuGroup group = new MenuGroup(null, data, this);
        texturePicker.add(group);
        texturePicker.setToolTipText("图案(T)");
        texturePicker.addActionListener(this);
        textureAction.setSelectedIndex(textureIndex);
        int nextY;
        if (!useTexture) {
            radioGroup.setSelectIndex(0);
            solidColorBox = new ColorBox(swatchWidth, 0);
            solidColorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
            solidColorBox.setToolTipText("纯色(P)");
            int controlY = rowY + (LayoutMetrics.labelHeight + LayoutMetrics.rowGap);
            solidColorBox.added(this, left + labelWidth + LayoutMetrics.indent * 2, controlY, null, -1, dialog);
            solidColorBox.addActionListener(this);
            solidColorBox.setColor(fillColor);
            nextY = controlY + (LayoutMetrics.boxHeight + UIConstants.DPIAdjust(10));
        } else {
            radioGroup.setSelectIndex(1);
            int controlY = rowY + (LayoutMetrics.labelHeight + LayoutMetrics.rowGap);
            EBeanUtilities.added(texturePicker, this, left + labelWidth + LayoutMetrics.indent * 2, controlY, ComboSizes.comboGap, ComboSizes.comboItemHeight);
            nextY = controlY + (LayoutMetrics.boxHeight + UIConstants.DPIAdjust(10));
        }
        MnemonicLabel backgroundLabel = new MnemonicLabel("背景色(B):");
        backgroundLabel.setDisplayedMnemonic('B');
        backColorBox = new ColorBox(swatchWidth, 0);
        backColorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
        backgroundLabel.setLabelFor(backColorBox);
        backColorBox.added(this, left + LayoutMetrics.indent * 2, nextY, backgroundLabel, labelWidth, dialog);
        backColorBox.addActionListener(this);
        backColorBox.setColor(backColor);
        radioGroup.setEnabled(true);
        int backRowY = nextY + (LayoutMetrics.boxHeight + UIConstants.DPIAdjust(10));
        locationLabel = new ELabel("定位点");
        locationLabel.added(this, LayoutMetrics.indent, backRowY);
        int outlineY = backRowY + (LayoutMetrics.labelHeight + LayoutMetrics.smallGap);
        outlineColorBox = new ColorBox(swatchWidth, 1);
        outlineColorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
        if (outlineColor != null) {
            outlineColorBox.setColor(outlineColor);
        } else {
            outlineColorBox.setAutoColor(UIConstants.WINDOW_FONTCOLOR);
            outlineColorBox.setColor(null);
        }
        outlineColorBox.added(this, left + LayoutMetrics.indent * 2, outlineY, new ELabel("外框(O):", 'O'), labelWidth, dialog);
        outlineColorBox.addActionListener(this);
        int pointY = outlineY + (LayoutMetrics.boxHeight + UIConstants.DPIAdjust(5));
        pointColorBox = new ColorBox(swatchWidth, 1);
        pointColorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
        if (pointColor != null) {
            pointColorBox.setColor(pointColor);
        } else {
            pointColorBox.setAutoColor(UIConstants.WINDOW_FONTCOLOR);
            pointColorBox.setColor(null);
        }
        pointColorBox.added(this, left + LayoutMetrics.indent * 2, pointY, new ELabel("内点(I):", 'I'), labelWidth, dialog);
        pointColorBox.addActionListener(this);
        if (useTexture) {
            outlineColorBox.setEnabled(false);
            pointColorBox.setEnabled(false);
        }
    }

    /*** 处理事件 */
    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        boolean changed = false;    //定位点颜色是否发生改变
        if (source.equals(solidColorBox)) {
            textureAction.setSelectedIndex(-1);
            Color color = solidColorBox.getColor();
            settings.set(3, color);
            settings.set(5, false);
            ((QrCodeDialog) dialog).setData(settings);
        } else if (source.equals(backColorBox)) {
            Color color = backColorBox.getColor();
            settings.set(4, color);
            ((QrCodeDialog) dialog).setData(settings);
        } else if (source.equals(outlineColorBox)) {    //定位点颜色
            Color color = outlineColorBox.getColor();
            if (color != null) {
                settings.set(7, true);
                settings.set(8, color);
            } else {
                settings.set(7, false);
                settings.set(8, solidColorBox.getColor());
            }
            ((QrCodeDialog) dialog).setData(settings);
        } else if (source.equals(pointColorBox)) {
            Color color = pointColorBox.getColor();
            if (color != null) {
                settings.set(9, true);
                settings.set(10, color);
            } else {
                settings.set(9, false);
                settings.set(10, solidColorBox.getColor());
            }
            ((QrCodeDialog) dialog).setData(settings);
		} else if (source instanceof EMenuItem) {	//点击背景图案
            selectedTexture = ((EMenuItem) source).order;
            int selectedIndex = textureAction.getSelectedIndex();
            String path = "/emo/rs/img/" + (8349 + selectedTexture) + ".png";
            boolean changeTexture = selectedTexture != selectedIndex ? true : false;
            textureAction.setSelectedIndex(selectedTexture);
            textureAction.setProperty(2, selectedTexture, true);
            if (changeTexture) {
                settings.set(9, false);
                settings.set(10, null);
                settings.set(7, false);
                settings.set(8, null);
                settings.set(6, path);
                settings.set(5, true);
            }
            ((QrCodeDialog) dialog).setData(settings);
            outlineColorBox.setColor(null);
            pointColorBox.setColor(null);
            changed = true;
        }
        ((QrCodeDialog) dialog).renderPreview(settings, false, changed);
    }

    @Override
    public void selected(EButtonGroup group, int index) {
        if (index == 0) {
            int posX = texturePicker.getX();
            int posY = texturePicker.getY();
            this.remove(texturePicker);
            if (solidColorBox == null) {
                solidColorBox = new ColorBox(swatchWidth, 0);
                solidColorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
            }
            if ((Boolean) settings.get(5)) {  //如果之前选择过背景图片
                solidColorBox.setColor(Color.BLACK);
            }
            solidColorBox.setToolTipText("纯色(P)");
            solidColorBox.addActionListener(this);
            solidColorBox.added(this, posX, posY, null, ComboSizes.comboGap, dialog);
            outlineColorBox.setEnabled(true);
            pointColorBox.setEnabled(true);
            this.updateUI();
        } else {    //图案
            int posX = solidColorBox.getX();
            int posY = solidColorBox.getY();
            this.remove(solidColorBox);
            EBeanUtilities.added(texturePicker, this, posX, posY, ComboSizes.comboGap, ComboSizes.comboItemHeight);
            outlineColorBox.setEnabled(false);
            pointColorBox.setEnabled(false);
            this.updateUI();
        }
    }

    public void reset() { // 恢复默认值
        radioGroup.setSelectIndex(0);
        int posX = texturePicker.getX();
        int posY = texturePicker.getY();
        this.remove(texturePicker);
        if (solidColorBox == null) {
            solidColorBox = new ColorBox(swatchWidth, 0);
            solidColorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
        }
        solidColorBox.addActionListener(this);
        if (posX != 0) {
            solidColorBox.added(this, posX, posY, null, ComboSizes.comboGap, dialog);
        }
        this.updateUI();
        backColorBox.setColor(Color.white);
        if (solidColorBox != null) {
            solidColorBox.setColor(Color.black);
        }
        if (textureAction != null) {
            textureAction.setSelectedIndex(-1);
        }
        outlineColorBox.setEnabled(true);
        pointColorBox.setEnabled(true);
        outlineColorBox.setColor(null);
        pointColorBox.setColor(null);
        repaint();
    }

    public void getBackColor() {
        backColorBox.getColor();
    }

}
