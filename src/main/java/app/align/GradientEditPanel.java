package app.align;

import emo.dialog.texture.ScrollBarUI2;
import game.commonkit.AttrKit;
import game.commonkit.ColorKit;
import emo.dialog.texture.MnemonicLabel;
import emo.dialog.texture.TextureUtil;
import emo.doors.AttrTable;
import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.GradientSlider;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;
import emo.system.ImageLoader;
import emo.system.AppContext2;
import app.chart.style.ColorPalette;
import app.dialog.line.widget.SwingUtils;
import app.dialog.line.widget.TaskPaneMenu;
import app.shape.connector.IconStyles;
import app.props.ColorScheme;
import app.shape.draw.ShapeUtil;

import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 渐变设置面板
 *
 */
public class GradientEditPanel extends EPanel implements ChangeListener,
      AdjustmentListener, ActionListener {

   protected boolean modified;

   private EDialog dialog;

   private boolean isLayoutFill;

   private boolean isRotate;

   private TaskPaneMenu btnGradientTable;

   private MnemonicLabel labelGradientTable;

   private EComboBox combType;

   private TaskPaneMenu btnAngleDirection;

   private MnemonicLabel labelAngleDirection;

   private ESpinner spnAngle;

   protected ColorPickerButton btnColor;

   protected ColorPalette palette;

   protected int colorTable[];

   protected Color cc;

   private int iAngleKind;

   private Object angleItems[];

   private MenuData angleMenuData;

   private MenuGroup angleMenuGrp;

   private AttrTable document;

   private GradientSlider gsSlider;

   private EButton btnAdd, btnDelete;

   // 每个光圈: [0]颜色 [1]主题色索引 [2]位置 [3]亮度 [4]透明度
   // [5]原始颜色 [6]原始主题色索引 [7][8]配色方案索引
   private int ticks[][];

   private ESpinner spnPosition;

   private ESpinner spnBlend, spnPermeability;

   private JScrollBar bar1, bar2;

   private JSlider sliderBlend, sliderPermeability;

   private ECheckBox cbRotate;

   private EAction action = new EAction();
   // 渐变分类名称
   private String[] gradientKindNames = new String[] {
         "\u7ea2\u65e5\u897f\u659c",
         "\u91d1\u4e4c\u5760\u5730",
         "\u66ae\u972d\u6c89\u6c89",
         "\u96e8\u540e\u521d\u6674",
         "\u6781\u76ee\u8fdc\u773a",
         "\u6f2b\u6f2b\u9ec4\u6c99",
         "\u78a7\u6d77\u9752\u5929",
         "\u5fc3\u5982\u6b62\u6c34",
         "\u718a\u718a\u706b\u7130",
         "\u8584\u96fe\u6d53\u4e91",
         "\u8335\u8335\u7eff\u539f",
         "\u5b54\u96c0\u5f00\u5c4f",
         "\u9ea6\u6ce2\u6eda\u6eda", //麦波滚滚
         "\u7f8a\u76ae\u7eb8", // "羊皮纸"
         "\u7ea2\u6728", // "红木"
         "\u5f69\u8679\u51fa\u5cab", // 彩虹出岫
         "\u5f69\u8679\u51fa\u5cab II",
         "\u91d1\u8272\u5e74\u534e", //"金色年华"
         "\u91d1\u8272\u5e74\u534e II",
         "\u94dc\u9ec4\u8272", //"铜黄色"
         "\u94ec\u8272", //"铬色"
         "\u94ec\u8272 II",
         "\u94f6\u6ce2\u8361\u6f3e", //"银波荡漾"
         "\u84dd\u5b9d\u77f3" }; //"蓝宝石"
   // 形状种类名称
   private String[] shapeKindNames = new String[] {
         "\u7ebf\u578b",
         "\u5c04\u7ebf",
         "\u77e9\u5f62",
         "\u8def\u5f84" };

   private String[] fillDirectionNamesLine = new String[] {
         "\u7ebf\u6027\u5bf9\u89d2 - \u5de6\u4e0a\u5230\u53f3\u4e0b",
         "\u7ebf\u6027\u5411\u4e0b",
         "\u7ebf\u6027\u5bf9\u89d2 - \u53f3\u4e0a\u5230\u5de6\u4e0b",
         "\u7ebf\u6027\u5411\u53f3",
         "\u7ebf\u6027\u5411\u5de6",
         "\u7ebf\u6027\u5bf9\u89d2 - \u5de6\u4e0b\u5230\u53f3\u4e0a",
         "\u7ebf\u6027\u5411\u4e0a",
         "\u7ebf\u6027\u5bf9\u89d2 - \u53f3\u4e0b\u5230\u5de6\u4e0a" };
   private String[] fillDirectionNamesOther = new String[] {
         "\u4ece\u53f3\u4e0b\u89d2",
         "\u4ece\u5de6\u4e0b\u89d2",
         "\u4e2d\u5fc3\u8f90\u5c04",
         "\u4ece\u53f3\u4e0a\u89d2",
         "\u4ece\u5de6\u4e0a\u89d2" };
   // 角度种类的值
   private Object[] angleValues = new Object[] { 45.0,
         90.0, 135.0, 0.0, 180.0,
         315.0, 270.0, 225.0 };

   private int iPreviousKind;

   private int iPreviousDirection;

   private float iPreviousAngle;

   private int[] colorCache;

   private int[] iPresetsCache;

   private int[] iDirectionCache;

   private int[] pCache;

   private int[] brightnessCache;

   private int[] permeabilityCache;

   private int iRotateCache;

   private ETextField lableInfo = new ETextField();

   public GradientEditPanel(EDialog dialog, boolean isLayoutFill,
         boolean isRotate) {
      this.dialog = dialog;
      this.isLayoutFill = isLayoutFill;
      this.isRotate = isRotate;

      initComponents();
   }

   private void initComponents() {
      buildLayout();
      onInit();
      addListeners();
   }

   private void buildLayout() {
      setLayout(null);
      FontMetrics fm = getFontMetrics(UIConstants.FONT);

      boolean isSlideDocument = ShapeUtil.isSlideViewActive();

      int labelLeft = 0;
      int labelTop = 0;
      int leftPadding = LayoutMetrics.hGap;
      int verticalY = 0;
      int labelWidth = SwingUtils.maxStringWidth(new String[] {
            "\u9884\u8bbe\u6e10\u53d8(R)",
            "\u7c7b\u578b(Y)",
            "\u65b9\u5411(D)",
            "\u89d2\u5ea6(E)", }, fm, 0)
            + LayoutMetrics.hGap * 2;

      int labelWidth1 = SwingUtils.maxStringWidth(new String[] {
            "\u4eae\u5ea6(I)",
            "\u900f\u660e\u5ea6(T)", }, fm, 0)
            + LayoutMetrics.hGap * 3;

      labelGradientTable = new MnemonicLabel(
            "\u9884\u8bbe\u6e10\u53d8(R)");
      labelGradientTable
            .setDisplayedMnemonic('R');
      labelGradientTable.added(this, labelLeft * 2, labelTop);

      btnGradientTable = new TaskPaneMenu(ImageLoader.getIcon(5889), 0, 0,
            1073741824);
      btnGradientTable
            .setToolTipText("\u9884\u8bbe\u989c\u8272");
      EBeanUtilities
            .added(btnGradientTable, this, labelWidth, labelTop,
                  ComboSizes.comboGap, ComboSizes.comboItemHeight);
      btnGradientTable.setActionListener(this);

      labelGradientTable.setLabelFor(btnGradientTable);

      // 生成渐变分类菜单
      ImageIcon[] iconGrdnt = IconStyles.loadTextureIcons();
      Object[] objs = new Object[gradientKindNames.length + 2];
      objs[1] = new Integer(5);
      for (int i = 2, length = objs.length; i < length; i++) {
         objs[i] = new Object[] { iconGrdnt[i - 2], gradientKindNames[i - 2] };
      }

      MenuData data = MenuData.create(-1, -1, 32768, null,
            51200, 0, objs);
      MenuGroup popup = new MenuGroup(null, data, this);

      btnGradientTable.add(popup);

      verticalY = labelTop + ComboSizes.comboItemHeight + LayoutMetrics.vGap;

      combType = new EComboBox(ComboSizes.comboLabelGap);
      combType.added(this, labelLeft, verticalY, new ELabel(
            "\u7c7b\u578b(Y)",
            'Y'), labelWidth, dialog);

      for (int i = 0, length = shapeKindNames.length; i < length; i++) {
         combType.addItem(shapeKindNames[i]);
      }

      verticalY += (LayoutMetrics.comboHeight + LayoutMetrics.vGap);

      labelAngleDirection = new MnemonicLabel(
            "\u65b9\u5411(D)");
      labelAngleDirection
            .setDisplayedMnemonic('D');
      labelAngleDirection.added(this, labelLeft * 2, verticalY);

      btnAngleDirection = new TaskPaneMenu(ImageLoader.getIcon(5889), 0, 0,
            1073741824);
      btnAngleDirection
            .setToolTipText("\u65b9\u5411");
      EBeanUtilities.added(btnAngleDirection, this, labelWidth, verticalY,
            ComboSizes.comboGap, ComboSizes.comboItemHeight);
      btnAngleDirection.setActionListener(this);
      labelAngleDirection.setLabelFor(btnAngleDirection);

      verticalY += ComboSizes.comboItemHeight + LayoutMetrics.vGap;

      spnAngle = new ESpinner(0.0, 10.0, ComboSizes.comboLabelGap,
            2, "\u00b0", this);
      spnAngle.setLimit(0.0, 359.9, true, false, 0.0);
      spnAngle.enableCheck();
      spnAngle.enableBlank();
      spnAngle.added(this, labelLeft, verticalY, new ELabel(
            "\u89d2\u5ea6(E)",
            'E'), labelWidth, dialog);

      verticalY += LayoutMetrics.rowHeight;

      ETitle title = new ETitle(
            "\u6e10\u53d8\u5149\u5708",
            ComboSizes.comboDropWidth - LayoutMetrics.hGap * 2
                  - LayoutMetrics.inset);
      title.added(this, labelLeft, verticalY);

      verticalY += LayoutMetrics.labelHeight;

      // 渐变光圈
      palette = AppContext2.findContext(null).getColorPalette();
      colorTable = ShapeUtil.getColorTable(AppContext2.findContext(null));
      document = AppContext2.findContext(null).getActiveDocument().getAttrTable();

      gsSlider = new GradientSlider(document, palette, colorTable);

      ticks = new int[3][9];
      ticks[0][0] = ticks[0][5] = 0xFF9AB5E4;
      ticks[0][1] = ticks[0][2] = ticks[0][6] = ticks[0][7] = ticks[0][8] = -1;
      ticks[0][2] = 0;
      ticks[1][0] = ticks[1][5] = 0xFFC2D1ED;
      ticks[1][1] = ticks[1][2] = ticks[1][6] = ticks[1][7] = ticks[1][8] = -1;
      ticks[1][2] = 50;
      ticks[2][0] = ticks[2][5] = 0xFFE1E8F5;
      ticks[2][1] = ticks[2][2] = ticks[2][6] = ticks[2][7] = ticks[2][8] = -1;
      ticks[2][2] = 100;

      gsSlider.setTicks(ticks);

      EBeanUtilities.added(gsSlider, this, leftPadding, verticalY,
            ComboSizes.comboTextWidth, ComboSizes.comboInset);
      gsSlider.setChangeListener(this);

      btnAdd = new EButton(ImageLoader.getIcon(5890));
      btnAdd.addChangeListener(this);
      btnAdd
            .setToolTipText("\u6dfb\u52a0\u6e10\u53d8\u5149\u5708");
      btnAdd.added(this, leftPadding + ComboSizes.comboTextWidth
         + LayoutMetrics.hGap / 2, verticalY
         + ComboSizes.comboStep);
      btnAdd.setSize(LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);

      btnDelete = new EButton(ImageLoader.getIcon(5891));
      btnDelete.addChangeListener(this);
      btnDelete
            .setToolTipText("\u5220\u9664\u6e10\u53d8\u5149\u5708");
      btnDelete.added(this, leftPadding + ComboSizes.comboTextWidth
         + LayoutMetrics.hGap / 2 + LayoutMetrics.buttonSize + LayoutMetrics.hGap / 2, verticalY
         + ComboSizes.comboStep);
      btnDelete.setSize(LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);

      verticalY += ComboSizes.comboInset + LayoutMetrics.sectionGap;

      MnemonicLabel labelColor = new MnemonicLabel(
            "\u989c\u8272(C)");
      labelColor
            .setDisplayedMnemonic('C');
      labelColor.added(this, leftPadding, verticalY);

      btnColor = new ColorPickerButton(ComboSizes.comboGap,
            false);
      if (isSlideDocument) {
         btnColor.setColorTable(palette, colorTable);
      }
      int labelLeft1 = leftPadding * 2 + fm
            .stringWidth("\u989c\u8272(C)");
      btnColor.added(this, labelLeft1, verticalY, null,
            ComboSizes.comboGap, dialog);
      btnColor.addActionListener(this);
      btnColor.setToolTipText("\u989c\u8272");

      labelColor.setLabelFor(btnColor);

      cc = Color.getColor("", ticks[0][0]);
      btnColor.setProperty(9, cc);
      btnColor.setAutoColor(Color.BLACK);

      spnPosition = new ESpinner(0.0, 1.0, ComboSizes.comboLabelGap,
            2, "%", this);
      spnPosition.setLimit(0.0, 100.0, true, false, 0.0);
      spnPosition.enableCheck();
      spnPosition.enableBlank();
      spnPosition.added(this, labelLeft1 + ComboSizes.comboGap
         + LayoutMetrics.hGap * 2, verticalY, new ELabel(
            "\u4f4d\u7f6e(O)",
            'O'), fm
            .stringWidth("\u4f4d\u7f6e(O)")
            + LayoutMetrics.hGap * 2, dialog);

      verticalY += ComboSizes.comboItemHeight + LayoutMetrics.vGap;

      // 亮度
      labelColor = new MnemonicLabel(
            "\u4eae\u5ea6(I)");
      labelColor
            .setDisplayedMnemonic('I');
      EBeanUtilities.added(labelColor, this, leftPadding, verticalY,
            labelWidth1, LayoutMetrics.labelHeight);

      int value = 0;
      bar1 = new JScrollBar(JScrollBar.HORIZONTAL, value, 1, -100, 101);
      bar1.setUI(new ScrollBarUI2());
      bar1.setBlockIncrement(10);
      bar1.addAdjustmentListener(this);
      EBeanUtilities.added(bar1, this, labelWidth1, verticalY,
            ComboSizes.comboPopupWidth, bar1.getPreferredSize().height);

      int labelLeft2 = labelWidth1 + ComboSizes.comboPopupWidth
            + LayoutMetrics.hGap * 2;

      spnBlend = new ESpinner(0.0, 1.0, ComboSizes.comboLabelGap,
            2, "%", this);
      spnBlend.setLimit(-100.0, 100.0, true, false, 0.0);
      spnBlend.enableCheck();
      spnBlend.enableBlank();
      spnBlend.added(this, labelLeft2, verticalY, null, -1, dialog);

      labelColor.setLabelFor(spnBlend);

      verticalY += LayoutMetrics.rowHeight + LayoutMetrics.vGap;

      // 透明度
      labelColor = new MnemonicLabel(
            "\u900f\u660e\u5ea6(T)");
      labelColor
            .setDisplayedMnemonic('T');
      EBeanUtilities.added(labelColor, this, leftPadding, verticalY,
            labelWidth1, LayoutMetrics.labelHeight);

      bar2 = new JScrollBar(JScrollBar.HORIZONTAL, value, 1, 0, 101);
      bar2.setUI(new ScrollBarUI2());
      bar2.setBlockIncrement(10);
      bar2.addAdjustmentListener(this);
      EBeanUtilities.added(bar2, this, labelWidth1, verticalY,
            ComboSizes.comboPopupWidth, bar2.getPreferredSize().height);

      spnPermeability = new ESpinner(0.0, 1.0, ComboSizes.comboLabelGap,
            2, "%", this);
      spnPermeability.setLimit(0.0, 100.0, true, false, 0.0);
      spnPermeability.enableCheck();
      spnPermeability.enableBlank();
      spnPermeability.added(this, labelLeft2, verticalY, null, -1, dialog);

      labelColor.setLabelFor(spnPermeability);

      if (isRotate) {
         verticalY += LayoutMetrics.rowHeight + LayoutMetrics.sectionGap;

         cbRotate = new ECheckBox(
               "\u4e0e\u5f62\u72b6\u4e00\u8d77\u65cb\u8f6c(W)",
               false,
               'W');
         cbRotate.added(this, leftPadding, verticalY);
         cbRotate.setEnabled(isLayoutFill);
      }

      setSize(ComboSizes.comboDropWidth - LayoutMetrics.hGap
         - LayoutMetrics.inset, ComboSizes.comboMaxHeight);
   }

   private void onInit() {
   }

   private void addListeners() {
      combType.addActionListener(this);
      btnAdd.addActionListener(this);
      btnDelete.addActionListener(this);
   }

   // action listener
   public void actionPerformed(ActionEvent e) {
      int iItemType = combType.getSelectedIndex();
      Object object = e.getSource();

      if (object == combType) {
         if (iItemType == 0) {
            labelAngleDirection.setEnabled(true);
            btnAngleDirection.setEnabled(true);
            spnAngle.setEnabled(true);
         } else {
            if (iItemType == 3) {
               labelAngleDirection.setEnabled(false);
               btnAngleDirection.setEnabled(false);
            } else {
               labelAngleDirection.setEnabled(true);
               btnAngleDirection.setEnabled(true);
            }
            spnAngle.setEnabled(false);
         }

         if (iPreviousKind != iItemType) {
            action.setSelectedIndex(300);
            iPreviousKind = iItemType;
         }

      } else if (object == btnAdd) {
         gsSlider.addTick();
         int selectedIndex = gsSlider.getSelectedIndex();
         ticks = gsSlider.getTicks();
         int position = ticks[selectedIndex][2];
         spnPosition.setValue(position);
      } else if (object == btnDelete) {
         gsSlider.deleteTick();
         return;
      } else if (object == btnAngleDirection) {
         btnAngleDirection.removeAll();

         int items = ticks.length;
         int array[][] = new int[2][items];
         ColorScheme[] schemes = gsSlider.getExtras();
         for (int i = 0; i < items; i++) {
            array[0][i] = ticks[i][2];
            array[1][i] = ticks[i][0];
            if (ticks[i][1] != -1) {
               if (schemes != null && schemes[i] != null) {
                  array[1][i] = schemes[i].applyColor(
                        palette.getMappedColor(
                              colorTable, ticks[i][1]), 0)
                        .getRGB();
               } else {
                  array[1][i] = palette.getMappedColor(
                        colorTable, ticks[i][1])
                        .getRGB();
               }
               if (ticks[i][3] != 0) {
                  // 亮度
                  array[1][i] = TextureUtil.applyAlpha(
                        array[1][i] & 0x00FFFFFF, ticks[i][3]);
               }
               if (ticks[i][4] != 0) {
                  // 透明度
                  array[1][i] = (array[1][i] & 0x00FFFFFF)
                        | (255 * (100 - ticks[i][4]) / 100) << 24;
               }
            }
         }

         ImageIcon[] icons = IconStyles.loadAngleIcons(
               iItemType, array);

         if (iItemType == 0) {
            iAngleKind = fillDirectionNamesLine.length;
         } else if (iItemType == 1 || iItemType == 2) {
            iAngleKind = fillDirectionNamesOther.length;
         }
         angleItems = new Object[iAngleKind + 2];
         angleItems[1] = new Integer(5);

         int nItems = angleItems.length;
         if (iItemType == 0) {
            for (int i = 2; i < nItems; i++) {
               angleItems[i] = new Object[] { icons[i - 2],
                     fillDirectionNamesLine[i - 2] };
            }
         } else if (iItemType == 1) {
            for (int i = 2; i < nItems; i++) {
               angleItems[i] = new Object[] { icons[i - 2], fillDirectionNamesOther[i - 2] };
            }
         } else if (iItemType == 2) {
            for (int i = 2; i < nItems; i++) {
               angleItems[i] = new Object[] { icons[i - 2], fillDirectionNamesOther[i - 2] };
            }
         }

         angleMenuData = MenuData.create(-1, -1, 32768,
               null, 76800, 0,
               angleItems);
         angleMenuData.modify(0, 30, '\u0001');
         angleMenuData.modify(1, action, '\0');
         angleMenuGrp = new MenuGroup(null, angleMenuData, this);

         btnAngleDirection.add(angleMenuGrp);
      } else if (object == btnColor) {
         Color color = btnColor.getRealColor();
         int schemeKey = btnColor.getScheme();
         ColorScheme cs = btnColor.getExtra();
         int cR = cs == null ? -1 : document.addObject(cs,
               536870986);
         // 记录Tick的索引值
         int iIndex = gsSlider.getSelectedIndex();
         ticks = gsSlider.getTicks();
         ticks[iIndex][0] = ticks[iIndex][5] = color.getRGB();
         ticks[iIndex][1] = ticks[iIndex][6] = schemeKey;
         ticks[iIndex][7] = ticks[iIndex][8] = cR;
         ticks[iIndex][3] = 0;
         gsSlider.setTicks(ticks);

         int brightness = (schemeKey >= 0 && cs != null) ? cs
               .getBrightness(0) : 0;

         bar2.removeAdjustmentListener(this);
         bar2.setValue(0);
         bar2.addAdjustmentListener(this);

         bar1.removeAdjustmentListener(this);
         bar1.setValue(brightness);
         bar1.addAdjustmentListener(this);

         this.applyTransparency(0);
         this.applyBrightness(brightness);

         spnPermeability.getEditor().setText("0%");
         spnBlend.getEditor().setText(brightness + "%");
      }

      // 菜单项：预设渐变(200-299)或方向(300及以上)
      if (e.getSource() instanceof EMenuItem) {
         int iThemeColorNumber = ((EMenuItem)e.getSource()).order;
         if (iThemeColorNumber >= 200 && iThemeColorNumber < 300) {
            if (lableInfo.isShowing()) {
               remove(lableInfo);
               labelAngleDirection.setEnabled(true);
               btnAngleDirection.setEnabled(true);
               setControlsEnabled(true);
               EBeanUtilities.added(gsSlider, this, 8, 113,
                     ComboSizes.comboTextWidth,
                     ComboSizes.comboInset);
            }
            int[][] colors = IconStyles
                  .getTextureTable(iThemeColorNumber - 200);

            // 预设渐变颜色只能用于线性
            combType.setEnabled(true);
            combType.setSelectedIndex(0);
            spnAngle.setEnabled(true);
            spnAngle.setValue(90.0); // 线性默认为90度
            action.setSelectedIndex(301); // 预设渐变角度方向默认为线性向下

            int num = colors[0].length;
            ticks = new int[num][9];
            for (int i = 0; i < num; i++) {
               ticks[i][0] = colors[1][i];
               ticks[i][1] = -1;
               ticks[i][2] = colors[0][i];
               ticks[i][5] = ticks[i][0];
               ticks[i][6] = -1;
               ticks[i][7] = ticks[i][8] = -1;
            }
            gsSlider.setTicks(ticks);

         } else if (iThemeColorNumber >= 300) {
            action.setSelectedIndex(iThemeColorNumber);
            if (iItemType == 0) {
               spnAngle.setValue(angleValues[iThemeColorNumber - 300]);
            }
         }
      }

   }

   /**
    * <p>
    * StateListener
    * </p>
    */
   public void stateChanged(ChangeEvent e) {
      Object object = e.getSource();
      if (object == spnAngle) {
         int nSelect = angleToIndex((int) spnAngle.getValue());
         action.setSelectedIndex(nSelect + 300);
      } else if (object == spnBlend) {
         int brightness = (int) spnBlend.getValue();

         String text = spnBlend.getEditor().getText();

         if (text.startsWith("-") && brightness == 0) {
            return;
         }
         if (brightness == 0 && text.indexOf("-") != -1) {
            text = "-";
            spnBlend.getEditor().setText(text);
            spnBlend.getEditor().setCaretPosition(text.length());
            return;
         }

         bar1.removeAdjustmentListener(this);
         bar1.setValue(brightness);
         bar1.addAdjustmentListener(this);

         this.applyBrightness(brightness);

         if (!spnBlend.getEditor().getText().endsWith("%")) {
            text = brightness + "%";
            spnBlend.getEditor().setText(text);
            spnBlend.getEditor().setCaretPosition(
                  text.length() - 1);
         } else {
            text = spnBlend.getEditor().getText();
            int nPosition = text.length() - 1;
            spnBlend.getEditor().setCaretPosition(nPosition);
         }

      } else if (object == spnPermeability) {
         int permeability = (int) spnPermeability.getValue();

         bar2.removeAdjustmentListener(this);
         bar2.setValue(permeability);
         bar2.addAdjustmentListener(this);

         this.applyTransparency(permeability);
         if (!spnPermeability.getEditor().getText().endsWith("%")) {
            String text = permeability + "%";
            spnPermeability.getEditor().setText(
                  text);
            spnPermeability.getEditor().setCaretPosition(
                  text.length()
                     - 1);
         } else {
            String text = spnPermeability.getEditor().getText();
            int nPosition = text.length() - 1;
            spnPermeability.getEditor().setCaretPosition(nPosition);
         }
      } else if (object == spnPosition) {
         int position = (int) spnPosition.getValue();
         // 位置
         // 记录Tick的索引值
         int iIndex = gsSlider.getSelectedIndex();
         ticks[iIndex][2] = position;
         gsSlider.setTicks(ticks);
         if (!spnPosition.getEditor().getText().endsWith("%")) {
            String text = position + "%";
            spnPosition.getEditor().setText(text);
            spnPosition.getEditor().setCaretPosition(
                  text.length() - 1);
         } else {
            String text = spnPosition.getEditor().getText();
            int nPosition = text.length() - 1;
            spnPosition.getEditor().setCaretPosition(nPosition);
         }
      } else if (object == gsSlider) {
         int selectedIndex = gsSlider.getSelectedIndex();
         ticks = gsSlider.getTicks();
         ColorScheme[] schemes = gsSlider.getExtras();

         if (selectedIndex >= ticks.length) {
            selectedIndex = 0;
         }
         cc = ticks[selectedIndex][1] != -1 ? palette.getMappedColor(
               colorTable, ticks[selectedIndex][1])
               : Color.getColor("", ticks[selectedIndex][0]);
         int brightness = ticks[selectedIndex][3];
         if (ticks[selectedIndex][1] != -1) {
            if (schemes != null && schemes[selectedIndex] != null) {
               cc = schemes[selectedIndex].applyColor(palette
                     .getMappedColor(colorTable,
                           ticks[selectedIndex][1]), 0);
               brightness = schemes[selectedIndex].getBrightness(0);
            } else {
               cc = palette.getMappedColor(colorTable,
                     ticks[selectedIndex][1]);
               brightness = 0;
            }
         }
         if (ticks[selectedIndex][1] == -1 && ticks[selectedIndex][3] != 0) {
            cc = Color.getColor("", TextureUtil.applyAlpha(cc
                  .getRGB() & 0x00FFFFFF, ticks[selectedIndex][3]));
         }
         btnColor.setProperty(9, cc);
         btnColor.setColor(cc);
         btnColor.setSchemeColor(ticks[selectedIndex][1],
               schemes[selectedIndex]);
         int position = ticks[selectedIndex][2];

         spnPosition.setValue(position);
         spnBlend.setValue(brightness);

         int permeability = ticks[selectedIndex][4];
         spnPermeability.setValue(permeability);

         syncBrightnessBar();
         syncTransparencyBar();
      }
   }

   private void syncBrightnessBar() {
      int n = (int) spnBlend.getValue();
      bar1.removeAdjustmentListener(this);
      bar1.setValue(n);
      bar1.addAdjustmentListener(this);
   }

   private void syncTransparencyBar() {
      int n = (int) spnPermeability.getValue();
      bar2.removeAdjustmentListener(this);
      bar2.setValue(n);
      bar2.addAdjustmentListener(this);
   }

   // 亮度
   private void applyBrightness(int value) {
      int index = gsSlider.getSelectedIndex();
      ticks = gsSlider.getTicks();
      ticks[index][3] = value;

      // 处理主题渐变
      int exactcolor = (ticks[index][6] != -1) ? palette
            .getMappedRgb(colorTable, ticks[index][6])
            : ticks[index][5];
      if (ticks[index][6] != -1) {
         if (ticks[index][8] != -1) {
            ColorScheme cs = AttrKit.getColorScheme(
               document, ticks[index][8]);
            if (cs != null) {
               ColorScheme rcs = cs.setBrightness(0, value);
               if (rcs != null) {
                  ticks[index][7] = ticks[index][8] = document
                        .addObject(rcs,
                              536870986);
                  exactcolor = rcs.applyColor(
                        palette.getMappedColor(colorTable,
                              ticks[index][6]), 0).getRGB();
               } else {
                  ticks[index][7] = ticks[index][8] = -1;
               }
               ticks[index][3] = 0;
            } else if (value != 0) {
               cs = new ColorScheme();
               cs = cs.setBrightness(0, value);
               ticks[index][7] = ticks[index][8] = document
                     .addObject(cs, 536870986);
               exactcolor = cs.applyColor(palette
                     .getMappedColor(colorTable,
                           ticks[index][6]), 0).getRGB();
            }
         } else if (value != 0) {
            ColorScheme cs = new ColorScheme();
            cs = cs.setBrightness(0, value);
            ticks[index][7] = ticks[index][8] = document.addObject(cs,
                  536870986);
            exactcolor = cs.applyColor(
                  palette.getMappedColor(colorTable,
                        ticks[index][6]), 0).getRGB();
         }
         ticks[index][5] = exactcolor;
         ticks[index][0] = exactcolor;
      } else {
         ticks[index][5] = exactcolor;
         ticks[index][0] = exactcolor;
      }

      gsSlider.setTicks(ticks);
   }

   // 透明度
   private void applyTransparency(int value) {
      int index = gsSlider.getSelectedIndex();
      ticks = gsSlider.getTicks();
      ticks[index][4] = value;
      gsSlider.setTicks(ticks);
   }

   /*
    * 点击按钮滑块列
    */
   public void adjustmentValueChanged(AdjustmentEvent e) {
      Object object = e.getSource();
      if (object == bar1) {// 亮度
         int brightness = bar1.getValue();
         this.applyBrightness(brightness);
      } else if (object == bar2) {// 透明度
         int transparency = bar2.getValue();
         this.applyTransparency(transparency);
      }
   }

   /**
    * Release all resources.
    */
   protected void release() {
      dialog = null;
      labelGradientTable = null;

      if (btnAngleDirection != null) {
         btnAngleDirection.setActionListener(null);
         btnAngleDirection.removeAll();
         btnAngleDirection = null;
      }
      if (btnGradientTable != null) {
         btnGradientTable.setActionListener(null);
         btnGradientTable.removeAll();
         btnGradientTable = null;
      }

      labelAngleDirection = null;
      cc = null;
      angleItems = null;
      angleMenuData = null;
      angleMenuGrp = null;
      // 内存优化
      ticks = null;

      if (spnPosition != null) {
         spnPosition.removeChangeListener(this);
         spnPosition.clearReference();
         spnPosition = null;
      }
      if (spnAngle != null) {
         spnAngle.removeChangeListener(this);
         spnAngle.clearReference();
         spnAngle = null;
      }

      cbRotate = null;
      if (action != null) {
         action = null;
      }

      // 内存优化
      gradientKindNames = null;
      shapeKindNames = null;
      fillDirectionNamesLine = null;
      fillDirectionNamesOther = null;
      angleValues = null;
      colorCache = null;
      iPresetsCache = null;
      pCache = null;
      brightnessCache = null;
      permeabilityCache = null;

      labelGradientTable = null;
      labelAngleDirection = null;

      if (lableInfo != null) {
         lableInfo.clearReference();
      }
      lableInfo = null;

      if (spnBlend != null) {
         spnBlend.removeChangeListener(this);
         spnBlend.clearReference();
         spnBlend = null;
      }

      if (spnPermeability != null) {
         spnPermeability.removeChangeListener(this);
         spnPermeability.clearReference();
         spnPermeability = null;
      }
      if (bar1 != null) {
         bar1.removeAdjustmentListener(this);
         bar1 = null;
      }
      if (bar2 != null) {
         bar2.removeAdjustmentListener(this);
         bar2 = null;
      }
      if (sliderBlend != null) {
         sliderBlend.removeChangeListener(this);
         sliderBlend = null;
      }

      if (sliderPermeability != null) {
         sliderPermeability.removeChangeListener(this);
         sliderPermeability = null;
      }
      if (btnAdd != null) {
         btnAdd.removeActionListener(this);
         btnAdd = null;
      }
      if (btnDelete != null) {
         btnDelete.removeActionListener(this);
         btnDelete = null;
      }
      if (combType != null) {
         combType.removeActionListener(this);
         combType = null;
      }
      if (btnColor != null) {
         btnColor.removeActionListener(this);
         btnColor.clearReference();
         btnColor = null;
      }
      if (gsSlider != null) {
         gsSlider.setChangeListener(null);
         gsSlider.clearReference();
         gsSlider = null;
      }
      palette = null;
      colorTable = null;
      document = null;
   }

   protected int getAngleIndex() {
      return action.getSelectedIndex() == 0 ? 0 : action.getSelectedIndex() - 300;
   }

   private int[][] sortTicksByPosition(int[][] ticks) {
      int length = ticks.length;
      int positions[] = new int[length];
      for (int w = 0; w < length; w++) {
         positions[w] = ticks[w][2];
      }

      Arrays.sort(positions);

      int[][] sortedTicks = new int[length][ticks[0].length];

      for (int h = 0; h < length; h++) {
         int pos = positions[h];

         for (int e = 0; e < length; e++) {
            if (ticks[e][2] == pos) {

               sortedTicks[h] = (int[]) ticks[e].clone();
               ticks[e][2] = -1111;// 万一有相等的，防止出循环
               break;
            }

         }

      }
      return sortedTicks;
   }

   public Object[] saveState() {
      int[][] ticks = gsSlider.getTicks();
      int length = ticks.length;
      ticks = sortTicksByPosition(ticks);
      int typeIndex = combType.getSelectedIndex();
      int directionIndex = -1;

      int[] iPresetsType = new int[length];
      float[] pos = new float[length]; // 位置
      int[] transparency = new int[length];

      directionIndex = getAngleIndex();
      if (directionIndex >= 0) {
         directionIndex += 4;
      }
      int angle = (int) this.spnAngle.getValue();
      Color colors[] = new Color[length];
      int rgb, value;
      int schemeKeys[] = new int[length];
      ColorScheme schemes[] = new ColorScheme[length];
      int alpha, brightnessData;

      boolean flag = true;
      for (int i = 0; i < length; i++) {
         rgb = ticks[i][5];
         value = ticks[i][2];
         alpha = ticks[i][3];
         brightnessData = ticks[i][4];
         int irgb = ticks[i][7];
         if (rgb != Integer.MAX_VALUE) {
            if (brightnessData == 0) {
               colors[i] = new Color(rgb);
            } else {
               colors[i] = new Color(
                     (rgb & 0x00FFFFFF)
                           | ((255 - (int) (brightnessData / 100.0F * 255.0F)) << 24),
                     true);
            }
         } else {
            colors[i] = null;
         }

         pos[i] = value / 100f;
         iPresetsType[i] = alpha;
         transparency[i] = brightnessData;
         schemeKeys[i] = ticks[i][1];
         schemes[i] = irgb == -1 ? null : AttrKit.getColorScheme(
               document, irgb);
         if (flag && schemeKeys[i] != -1)
            flag = false;

      }
      int no = getComponentCount();

      boolean ctrl = false;

      for (int k = 0; k < no; k++) {
         if (getComponent(k) == gsSlider) {
            ctrl = true;
            break;
         }
      }

      if (!ctrl) {
         colors = null;
         pos = null;
         schemeKeys = null;
         schemes = null;
      }

      return new Object[] {
            new Integer(typeIndex), iPresetsType, new Integer(directionIndex),
            new Integer(angle), colors, pos,
            transparency, flag ? null : schemeKeys,
            flag ? null : schemes };

   }

   void restoreState(Object[] obj) {
      if (obj == null) {
         return;
      }
      int iItemType = ((Integer) obj[0]).intValue();
      int[] presets = (int[]) obj[1];
      int direction = ((Integer) obj[2]).intValue();
      int angle = ((Integer) obj[3]).intValue();
      int[] colorArray = (int[]) obj[4];
      float[] colorCount = (float[]) obj[5];
      int[] permeability = (int[]) obj[6];
      ColorScheme[] schemes = (ColorScheme[]) obj[7];
      int[] brightness = (int[]) obj[8];

      if (colorArray != null || permeability != null) {
         if (presets != null && colorCount != null) {
            int length = presets.length;
            int length2 = colorCount.length;
            int length3 = permeability != null ? permeability.length
                  : (colorArray != null ? colorArray.length : 0);
            if (length3 != length || length3 != length2) {
               return;
            }
         }
      }

      if (iItemType < 0 && colorArray == null && permeability == null) {
         cc = Color.getColor("", ticks[0][0]);
         if (ticks[0][1] == -1) {
            btnColor.setColor(cc);
         } else {
            btnColor
                  .setSchemeColor(ticks[0][1],
                        ticks[0][7] != -1 ? AttrKit
                              .getColorScheme(document,
                                    ticks[0][7])
                              : null);
         }
         btnColor.setAutoColor(Color.BLACK);
         return;
      }
      if (colorArray == null && permeability == null) {
         combType.setSelectedIndex(-1);
         combType.setEnabled(false);
         btnAngleDirection.setEnabled(false);
         labelAngleDirection.setEnabled(false);
         spnAngle.setValue("");
         spnAngle.setEnabled(false);
         this.showEmptyState();
         return;
      }
      btnColor.setAutoColor(Color.BLACK);

      combType.setSelectedIndex(iItemType);
      spnAngle.setValue(angle);
      int items = 0;
      items = colorArray != null ? colorArray.length
            : (permeability != null ? permeability.length : 0);
      if (brightness == null) {
         brightness = new int[items];
      }
      int[] pp = new int[items];
      int[][] tt = new int[items][9];
      for (int i = 0; i < items; i++) {
         tt[i][0] = colorArray != null ? colorArray[i]
               : ColorKit.toRgb(permeability != null ? permeability[i] : -1,
                     schemes != null
                           && schemes[i] != null ? schemes[i] : null,
                     palette, colorTable);
         tt[i][1] = permeability != null ? permeability[i] : -1;
         tt[i][2] = (int) (colorCount[i] * 100);
         tt[i][3] = presets[i];
         tt[i][4] = brightness[i];
         tt[i][5] = tt[i][0];
         tt[i][6] = tt[i][1];
         tt[i][7] = tt[i][8] = (tt[i][1] >= 0 && schemes != null && schemes[i] != null) ? document
               .addObject(schemes[i],
                     536870986)
               : -1;
         tt[i][0] = tt[i][0] != Integer.MAX_VALUE ? tt[i][0]
               : palette.getMappedRgb(
                     colorTable, tt[i][1]);
         tt[i][0] = TextureUtil.applyAlpha(tt[i][5],
               presets[i]);
         pp[i] = tt[i][7];
      }
      gsSlider.setTicks(tt);
      iPreviousKind = iItemType;
      iPreviousDirection = direction;
      if (direction >= 0) {
         action.setSelectedIndex(direction - 4 + 300);
      }
      iPreviousAngle = angle;
      if (iItemType == 0) {
         int angleIndex = angleToIndex(angle);
         action.setSelectedIndex(angleIndex < 0 ? -1 : angleIndex + 300);
      }
      colorCache = colorArray;
      pCache = new int[items];

      for (int i = 0; i < items; i++) {
         pCache[i] = (int) (colorCount[i] * 100); // 位置
      }

      brightnessCache = presets;

      permeabilityCache = brightness;
      iPresetsCache = permeability;
      iDirectionCache = pp;
      if (iItemType == -1) {
         combType.setEnabled(false);
         btnAngleDirection.setEnabled(false);
         labelAngleDirection.setEnabled(false);
         spnAngle.setValue("");
         spnAngle.setEnabled(false);
      }

   }

   private int angleToIndex(int angle) {
      return angle == 45 ? 0 : angle == 90 ? 1 : angle == 135 ? 2
         : angle == 0 ? 3 : angle == 180 ? 4 : angle == 315 ? 5
            : angle == 270 ? 6 : angle == 225 ? 7 : -1;
   }

   protected boolean isModified() {
      if (!modified) {
         return false;
      }
      if (iPreviousKind != combType.getSelectedIndex()
         || (iPreviousKind != 0 && action.getSelectedIndex() != 0 ?
            iPreviousDirection != this
               .getAngleIndex() : false)
         || iPreviousAngle != (float) spnAngle.getValue()
         || ticks == null
         || (cc == null && colorCache == null)) {
         return true;
      }
      int length = colorCache != null ? colorCache.length
            : (iPresetsCache != null ? iPresetsCache.length : 1);
      if (length != gsSlider.getTicks().length) {
         return true;
      }
      int[][] ticks = gsSlider.getTicks();
      if (colorCache != null || iPresetsCache != null) {
         for (int i = 0; i < length; i++) {
            if (colorCache != null
               && colorCache[i] != ticks[i][0]) {
               return true;
            }
            if (iPresetsCache != null
               && iPresetsCache[i] != ticks[i][1]
               || ticks[i][1] != -1) {
               return true;
            }
            if (pCache[i] != ticks[i][2]) {
               return true;
            }
            if (brightnessCache[i] != ticks[i][3]) {
               return true;
            }
            if (permeabilityCache[i] != ticks[i][4]) {
               return true;
            }
            if (iDirectionCache != null
               && iDirectionCache[i] != ticks[i][7]
               || ticks[i][7] != -1) {
               return true;
            }
         }
      } else {
         if (cc == null || cc.getRGB() != ticks[0][0]) {
            return true;
         }
      }
      if (cbRotate != null && iRotateCache != cbRotate.getState()) {
         return true;
      }
      return false;
   }

   /**
    * 设置ECheckBox的"与形状一起旋转"的状态
    */
   public void setRotateState(int state) {
      if (state == 0) {
         cbRotate.setThreeState(false);
         cbRotate.setSelected(false);
      } else if (state == 1) {
         cbRotate.setThreeState(false);
         cbRotate.setSelected(true);
      } else {
         cbRotate.setThreeState(true);
         cbRotate.setState(1);
      }
      iRotateCache = cbRotate.getState();
   }

   /**
    * 获得ECheckBox的"与形状一起旋转"的状态
    *
    */
   public int getRotateState() {
      int state = cbRotate.getState();
      if (state == 0) {
         return 0;
      } else if (state == 2) {
         return 1;
      } else {
         return -1;
      }
   }

   private float[] padFloats(float[] src, int length) {
      if (src == null || src.length == 0) {
         return new float[length];
      }
      int len = src.length;
      if (len >= length) {
         return src;
      }
      float[] dst = new float[length];
      for (int i = 0; i < len; i++) {
         dst[i] = src[i];
      }
      return dst;
   }

   private void loadTicks(Color[] colors, float[] pos,
         float[] brightness, float[] permeability, int[] iPresets,
         ColorScheme[] schemes) {
      // 面板上不存在任何色彩配置
      if ((colors == null || colors.length == 0)
         && (iPresets == null || iPresets.length == 0)) {
         cc = Color.getColor("", ticks[0][0]);
         btnColor.setColor(cc);
         btnColor.setAutoColor(Color.BLACK);
         return;
      }
      int length = colors != null ? colors.length : iPresets.length;

      int i;
      pos = padFloats(pos, length);
      brightness = padFloats(brightness, length);
      permeability = padFloats(permeability, length);
      ticks = new int[length][9];
      if (length > 0) {
         for (i = 0; i < length; i++) {
            ticks[i][0] = colors != null && colors.length > 0 ? colors[i]
                  .getRGB() : Integer.MAX_VALUE;
            ticks[i][1] = iPresets != null && iPresets.length > 0 ? iPresets[i]
                  : -1;
            ticks[i][2] = (int) pos[i];
            ticks[i][3] = (int) brightness[i];
            ticks[i][4] = (int) permeability[i];
            ticks[i][5] = ticks[i][0];
            ticks[i][6] = ticks[i][1];
            ticks[i][7] = ticks[i][8] = (schemes != null && schemes[i] != null) ? document
                  .addObject(schemes[i],
                        536870986)
                  : -1;
         }
         gsSlider.setTicks(ticks);
         btnColor.setAutoColor(Color.BLACK);
      }
   }

   protected void loadFromParams(StyleAttributes sp) {
      if (isRotate) {

         if (sp.isGradientMixed()) {
            combType.setSelectedIndex(-1);
            combType.setEnabled(false);
            btnAngleDirection.setEnabled(false);
            labelAngleDirection.setEnabled(false);
            spnAngle.setValue("");
            spnAngle.setEnabled(false);
            this.showEmptyState();
            iPreviousKind = -1;
         } else {
            combType.setSelectedIndex(sp.getGradientType());
            iPreviousKind = sp.getGradientType();
            if (sp.getGradientAngle() >= 0) {
               if (sp.getGradientType() == 0) {
                  int angle = (int) sp
                        .getGradientAngle();
                  spnAngle.setValue(angle);
                  int angleIndex = angleToIndex(angle);
                  action.setSelectedIndex(angleIndex < 0 ? -1 : angleIndex + 300);
               } else if (sp.getGradientType() > 0) {
                  spnAngle.setValue(sp.getGradientAngle());
                  action.setSelectedIndex(sp.getGradientDirection() - 4 + 300);
               }
            }

            if (sp.getGradientType() == -1) {
               combType.setEnabled(false);
               btnAngleDirection.setEnabled(false);
               labelAngleDirection.setEnabled(false);
               spnAngle.setValue("");
               spnAngle.setEnabled(false);
            }
            Color[] colors = sp.getGradientColors();
            int[] iPresets = sp.getGradientSchemeIndexes();
            ColorScheme[] schemes = sp.getGradientSchemes();

            this.loadTicks(colors, sp.getGradientPositions(), sp.getGradientBrightness(), sp.getGradientTransparency(),
                  iPresets, schemes);

         }
      } else {
         if (sp.isLineGradientMixed()) {
            combType.setSelectedIndex(-1);
            combType.setEnabled(false);
            btnAngleDirection.setEnabled(false);
            labelAngleDirection.setEnabled(false);
            spnAngle.setValue("");
            spnAngle.setEnabled(false);
            this.showEmptyState();
         } else {
            int iItemType = sp.getLineGradientType();
            int angle = (int) sp.getLineGradientAngle();
            combType.setSelectedIndex(iItemType);
            if (angle >= 0) {
               if (iItemType == 0) {
                  spnAngle.setValue(angle);
                  int angleIndex = angleToIndex(angle);
                  action.setSelectedIndex(angleIndex < 0 ? -1 : angleIndex + 300);
               } else if (iItemType > 0) {
                  spnAngle.setValue(angle);
                  action.setSelectedIndex(sp.getLineGradientDirection() - 4 + 300);
               }
            }

            if (iItemType == -1) {
               combType.setEnabled(false);
               btnAngleDirection.setEnabled(false);
               labelAngleDirection.setEnabled(false);
               spnAngle.setValue("");
               spnAngle.setEnabled(false);
            }
            Color[] colors = sp.getLineGradientColors();
            int[] iPresets = sp.getLineGradientSchemeIndexes();
            ColorScheme[] schemes = sp.getLineGradientSchemes();

            this.loadTicks(colors, sp.getLineGradientPositions(), sp.getLineGradientBrightness(), sp.getLineGradientTransparency(),
                  iPresets, schemes);

         }
      }

   }

   private void showEmptyState() {
      remove(gsSlider);
      EBeanUtilities.added(lableInfo, this, 14, 116, 238,
            LayoutMetrics.fieldHeight);
      lableInfo.setEnabled(false);
      lableInfo.setBorder(BorderFactory.createLineBorder(Color.GRAY));
      setControlsEnabled(false);
      spnPosition.setValue("");
      spnBlend.setValue("");
      spnPermeability.setValue("");

   }

   protected void saveToParams(StyleAttributes sp) {
      int items = combType.getSelectedIndex();
      if (isRotate) {

         sp.setGradientType(items);
         if (items != -1) {
            sp.setGradientAngle((float) spnAngle.getValue());
            int iIndex = getAngleIndex();
            if (iIndex >= 0) {
               iIndex += 4;
            }
            sp.setGradientDirection(iIndex);
         }
         if (!lableInfo.isShowing()) {
            ticks = gsSlider.getTicks();

            ticks = sortTicksByPosition(ticks);
            int length = ticks.length;
            Color[] colors = new Color[length];
            float[] pos = new float[length];
            float[] brightness = new float[length];
            float[] permeability = new float[length];
            int[] iPresets = new int[length];
            ColorScheme[] schemes = new ColorScheme[length];
            boolean hasScheme = false, hasRGB = false;
            for (int i = 0; i < length; i++) {
               colors[i] = Color.getColor("", ticks[i][0]);
               iPresets[i] = ticks[i][1];
               pos[i] = ticks[i][2];
               brightness[i] = ticks[i][3];
               permeability[i] = ticks[i][4];
               if (iPresets[i] >= 0) {
                  hasScheme = true;
                  if (ticks[i][7] >= 0) {
                     hasRGB = true;
                     schemes[i] = (ColorScheme) document
                           .getObject(
                                 536870986,
                                 ticks[i][7]);
                  }
               }
            }

            sp.setGradientColors(colors);
            sp.setGradientSchemes(hasScheme ? iPresets : null,
                  hasRGB ? schemes : null);
            sp.setGradientPositions(pos);
            sp.setGradientBrightness(brightness);
            sp.setGradientTransparency(permeability);
         } else {
            sp.setLineGradientMixed(true);
         }
      } else {
         sp.setLineGradientType(items);
         sp.setLineGradientAngle((float) spnAngle.getValue());
         int iIndex = getAngleIndex();
         if (iIndex >= 0) {
            iIndex += 4;
         }
         sp.setLineGradientDirection(iIndex);

         ticks = gsSlider.getTicks();

         ticks = sortTicksByPosition(ticks);
         if (ticks != null) {
            int length = ticks.length;
            Color[] colors = new Color[length];
            float[] pos = new float[length];
            float[] brightness = new float[length];
            float[] permeability = new float[length];
            int[] iPresets = new int[length];
            ColorScheme[] schemes = new ColorScheme[length];
            boolean hasScheme = false, hasRGB = false;

            for (int i = 0; i < length; i++) {
               colors[i] = Color.getColor("", ticks[i][0]);
               iPresets[i] = ticks[i][1];
               pos[i] = ticks[i][2];
               brightness[i] = ticks[i][3];
               permeability[i] = ticks[i][4];
               if (iPresets[i] >= 0) {
                  hasScheme = true;
                  if (ticks[i][7] >= 0) {
                     hasRGB = true;
                     schemes[i] = (ColorScheme) document
                           .getObject(
                                 536870986,
                                 ticks[i][7]);
                  }
               }
            }

            sp.setLineGradientColors(colors);
            sp
                  .setLineGradientSchemes(hasScheme ? iPresets : null,
                        hasRGB ? schemes : null);
            sp.setLineGradientPositions(pos);
            sp.setLineGradientBrightness(brightness);
            sp.setLineGradientTransparency(permeability);
         } else {
            sp.setLineGradientMixed(true);
         }
      }

   }

   private void setControlsEnabled(boolean enabled) {
      btnAdd.setEnabled(enabled);
      btnDelete.setEnabled(enabled);
      btnColor.setEnabled(enabled);
      spnPosition.setEnabled(enabled);
      spnBlend.setEnabled(enabled);
      spnPermeability.setEnabled(enabled);
      bar1.setEnabled(enabled);
      bar2.setEnabled(enabled);

   }
}
