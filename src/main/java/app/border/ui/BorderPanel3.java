/*
 * Builds and drives the settings tab of a page-border dialog, and keeps a shared RecordSet in step
 * with what the user picks. The user can pick a style button (0 clears all sides, 1 to 3 put the
 * same line on all four sides, 4 is the per-side custom mode), a line from the list, a color, a
 * width or art size, an art border, a side toggle or a click on the preview. Each of these writes
 * the current line index, color and width into the settings for the selected sides and then
 * repaints the PagePreview. The field selectedIndex is shared by every handler: values 0 to 63
 * index the line list, and values from 64 encode an art border as 64 + art row - 1. The
 * constructor only stores references. buildLayout must run next: it creates the controls, loads
 * the settings and queues run(), which loads them a second time once the current event finishes.
 * release detaches the panel and drops its references.
 */
package app.border.ui;
import ui.LayoutMetrics;
import ui.UiMetrics;

import ui.controls.AlignIconButton;
import app.chart.style2.BorderLine;
import app.doc.util.MathUtil;
import emo.ebeans.ColorBox;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.EPopupMenu;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextArea;
import emo.ebeans.EToggleButton;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BorderPanel3
   extends EPanel
   implements ActionListener, ListSelectionListener, MouseListener,
              Runnable, EButtonGroupListener, FocusListener, ChangeListener
{
   /**
    * Y of the lower control row: the section offset plus three rows and a gap. The doubled plus is
    * a unary plus and adds nothing. The right-hand toggles, the apply-to combo and the options
    * button are all placed relative to this value.
    */
   protected static final int sectionTop =
                              UiMetrics.geometry.SpreadsheetGeometry.sectionOffset +
                              +(LayoutMetrics.rowHeight * 3) + LayoutMetrics.vGap;

   /**
    * Y of the first style label, centring a row-high label on a style button. For example, with a
    * button height of 40 and a row height of 20, the label sits 10 pixels below topInset.
    */
   private final int buttonsTop =
                     LayoutMetrics.topInset + ((UiMetrics.geometry.SpreadsheetGeometry.styleButtonHeight -
                                           LayoutMetrics.rowHeight) / 2);
   /**
    * Vertical pitch between style buttons. Label k is placed at buttonsTop + k * buttonStep, so it
    * lines up with button k, which buildStyleButtons places at the same pitch.
    */
   private final int buttonStep =
                     (UiMetrics.geometry.SpreadsheetGeometry.styleButtonHeight + UiMetrics.geometry.SpreadsheetGeometry.styleButtonGap);

   /**
    * Dialog that supplies column positions, widths, the swatch model, the modified flag and the
    * focus chain. It is set to null in release.
    */
   public BorderDialog2 owner;

   private ELabel noneLabel;
   private ELabel frameLabel;
   private ELabel shadowLabel;
   private ELabel threeDLabel;
   private ELabel customLabel;

   private ColorBox colorBox;
   LineWidthComboBox2 widthBox;

   /**
    * One BorderPainter shared by all five style buttons, so a single setLineColor call recolors
    * every button.
    */
   private BorderPainter styleButtonUI;
   /**
    * Indexed by style number 0 to 4, the same index used by styleKeys, the labels and the
    * styleGroup selection.
    */
   private AlignIconButton[] styleButtons;
   ColorList colorList;
   /**
    * Swatch model taken from the owner; its entries are BorderLine objects, and selectedIndex
    * values below 64 index into it.
    */
   private DefaultListModel colorModel;

   /**
    * Static, so it is shared by all instances. It is set through setPendingType and copied into
    * the settings' apply-to value in buildLayout, but only when the owner's type is 1.
    */
   private static int pendingType;
   private EPopupMenu.Separator separatorLower;
   private EPopupMenu.Separator separatorUpper;
   private EComboBox applyToCombo;
   private PagePreview previewPane;
   /**
    * Color of the currently selected line entry. onColorChanged compares it with pendingColor to
    * decide whether the entries need repainting.
    */
   private Color currentColor;
   /**
    * Color last taken from the color box or read from the settings. It is the value pushed to the
    * list entries, the width items and the style buttons.
    */
   private Color pendingColor;

   private EToggleButton leftTopToggle;
   private EToggleButton leftBottomToggle;
   private EToggleButton rightTopToggle;
   private EToggleButton rightBottomToggle;
   private EButton optionsButton;

   /**
    * Shared border record. For each side it holds an on flag, a color, a line index and a width,
    * and it also holds the style, the apply-to value and the preview margins.
    */
   private RecordSet settings;
   // indices from 64 on stand for art borders (64 + art type index - 1)
   private int selectedIndex;
   /**
    * Selected row of artTypeCombo, where 0 means no art border. It converts to selectedIndex as 64
    * + artTypeIndex - 1, so row 5 gives 68; loadSettings reverses this with selectedIndex - 64 +
    * 1.
    */
   private int artTypeIndex;
   private ItemComboBox artTypeCombo;
   /**
    * Shown in place of widthBox while an art border is active; it accepts 1 to 31 in steps of 1.
    */
   private ESpinner sizeSpinner;
   private ELabel widthLabel;
   /**
    * Mirrors both the styleGroup selection and settings.getStyle(). Every handler that changes the
    * style updates all three together.
    */
   private int styleIndex;
   private EButtonGroup styleGroup;
   /**
    * Mnemonic character for each style button, in the same order as the style numbers and the
    * label mnemonics.
    */
   char[] styleKeys =
   {
      'N', 'X', 'A', 'D', 'U'
   };
   DefaultComboBoxModel widthModel;
   /**
    * Stays false while valueChanged reloads a list entry, so any widthBox event raised by
    * selectWidth during the reload does not sync the list width or save the sides. loadSettings
    * sets it to true when it finishes.
    */
   boolean initialized;
   /**
    * Set while valueChanged resets the art combo to row 0, so that the art-combo branch of
    * actionPerformed does not run for that programmatic change.
    */
   private boolean suppressArtEvents;
   /**
    * Set while the art-type code clears or selects a list row, so that valueChanged does not reset
    * the art combo back to row 0.
    */
   private boolean suppressSelection;
   /**
    * Number of art items built in buildSizeControls. typeLimits must have at least this many
    * entries; it has 33 rows of five, which is 165.
    */
   private static final int ART_TYPE_COUNT = 165;
   /**
    * One value per art index, passed as the third argument when each art BorderLine is built.
    */
   private int[] typeLimits =
   {
      0, 31, 28, 31, 31,
      18, 31, 31, 31, 24,
      31, 20, 31, 31, 31,
      13, 31, 30, 12, 12,
      18, 31, 31, 21, 31,
      30, 24, 16, 24, 16,
      12, 20, 31, 28, 31,
      31, 31, 31, 31, 12,
      31, 10, 14, 31, 14,
      16, 24, 24, 20, 31,
      31, 31, 20, 24, 20,
      16, 10, 12, 31, 20,
      10, 10, 10, 10, 31,
      31, 31, 31, 31, 31,
      31, 10, 31, 31, 8,
      30, 31, 31, 31, 16,
      24, 31, 28, 8, 15,
      15, 24, 12, 24, 30,
      31, 31, 24, 20, 24,
      14, 12, 24, 24, 24,
      24, 24, 30, 31, 12,
      12, 20, 20, 14, 14,
      10, 24, 24, 12, 20,
      20, 20, 20, 20, 20,
      12, 30, 24, 15, 18,
      12, 10, 16, 10, 31,
      12, 8, 14, 12, 16,
      10, 12, 12, 9, 10,
      31, 10, 10, 4, 10,
      10, 4, 5, 8, 6,
      6, 6, 6, 9, 9,
      4, 6, 31, 31, 31,
      31, 31, 31, 10, 18
   };

   /**
    * Stores references and the owner's swatch model only; no component exists until buildLayout
    * runs.
    */
   public BorderPanel3(BorderDialog2 owner, RecordSet settings, PagePreview previewPane)
   {
      this.owner = owner;

      colorModel = owner.getSwatchModel();

      this.settings = settings;
      this.previewPane = previewPane;
   }

   /**
    * Construction order matters here. The colorBox must exist before buildSizeControls, which
    * reads its Y position. All the controls must exist before loadSettings runs. The listeners
    * below are attached after loading is done.
    */
   public void buildLayout()
   {
      // The panel listens to the preview so that mousePressed can toggle individual sides.
      previewPane.addMouseListener(this);

      if (owner.getType_() == 1)
      {
         settings.setApplyTo(pendingType);
      }

      // Read before buildStyleButtons so that the matching button is created already selected.
      styleIndex = settings.getStyle();

      // No layout manager is used; every child is placed at absolute coordinates through added or
      // setBounds.
      setLayout(null);

      ELabel el = new ELabel("设置:");

      el.added(this, LayoutMetrics.hGap, 0);

      separatorUpper = new EPopupMenu.Separator(1);
      EBeanUtilities.added(this.separatorUpper, this, this.owner.firstSeparatorX, 0,
                           UiMetrics.geometry.SpreadsheetGeometry.separatorWidth, this.owner.separatorHeight);

      separatorLower = new EPopupMenu.Separator(1);
      EBeanUtilities.added(this.separatorLower, this, this.owner.secondSeparatorX, 0,
                           UiMetrics.geometry.SpreadsheetGeometry.separatorWidth, this.owner.separatorHeight);

      // Each style label is placed one button-width right of the button column, plus a gap, at
      // buttonsTop + k * buttonStep.
      noneLabel = new ELabel("无(N)", 'N');

      noneLabel.added(this,
                      UiMetrics.geometry.SpreadsheetGeometry.styleButtonX + (UiMetrics.geometry.SpreadsheetGeometry.styleButtonWidth * 1) +
                      UiMetrics.geometry.SpreadsheetGeometry.styleLabelGap, buttonsTop);

      frameLabel = new ELabel("方框(X)", 'X');

      frameLabel.added(this,
                       UiMetrics.geometry.SpreadsheetGeometry.styleButtonX + (UiMetrics.geometry.SpreadsheetGeometry.styleButtonWidth * 1) +
                       UiMetrics.geometry.SpreadsheetGeometry.styleLabelGap, buttonsTop + buttonStep);

      shadowLabel = new ELabel("阴影(A)", 'A');

      shadowLabel.added(this,
                        UiMetrics.geometry.SpreadsheetGeometry.styleButtonX + (UiMetrics.geometry.SpreadsheetGeometry.styleButtonWidth * 1) +
                        UiMetrics.geometry.SpreadsheetGeometry.styleLabelGap, buttonsTop + (buttonStep * 2));

      threeDLabel = new ELabel("三维(D)", 'D');

      threeDLabel.added(this,
                        UiMetrics.geometry.SpreadsheetGeometry.styleButtonX + (UiMetrics.geometry.SpreadsheetGeometry.styleButtonWidth * 1) +
                        UiMetrics.geometry.SpreadsheetGeometry.styleLabelGap, buttonsTop + (buttonStep * 3));

      customLabel = new ELabel("自定义(U)", 'U');

      customLabel.added(this,
                        UiMetrics.geometry.SpreadsheetGeometry.styleButtonX + (UiMetrics.geometry.SpreadsheetGeometry.styleButtonWidth * 1) +
                        UiMetrics.geometry.SpreadsheetGeometry.styleLabelGap, buttonsTop + (buttonStep * 4));

      ELabel previewLabel = new ELabel("预览");

      previewLabel.added(this,
                         this.owner.secondSeparatorX + UiMetrics.geometry.SpreadsheetGeometry.separatorWidth +
                         LayoutMetrics.hGap, 0);

      // Hint text placed one row down, right of the second separator. Its width is the content
      // width remaining after that separator, less three horizontal gaps.
      ETextArea etext = new ETextArea("单击下方图示或按钮可设置边框",
                                      this,
                                      (this.owner.secondSeparatorX + UiMetrics.geometry.SpreadsheetGeometry.separatorWidth + LayoutMetrics.hGap) +
                                      LayoutMetrics.hGap, LayoutMetrics.rowHeight,
                                      (this.owner.contentWidth - this.owner.secondSeparatorX - UiMetrics.geometry.SpreadsheetGeometry.separatorWidth -
                                       LayoutMetrics.hGap) -
                                      (LayoutMetrics.hGap * 2),
                                      LayoutMetrics.rowHeight * 2);

      buildStyleButtons();

      // The line list shows the swatch entries. setAllColors paints every entry in the saved
      // right-bottom color.
      colorList = new ColorList(colorModel, owner.middleColumnWidth,
                                UiMetrics.geometry.SpreadsheetGeometry.lineListHeight, true);
      colorList.setBackground(UIConstants.WINDOW_BACKCOLOR);
      colorList.setAllColors(settings.getRightBottomColor());
      colorList.added(this, this.owner.middleColumnX, 0, new ELabel("线型(Y):", 'Y'), -1, owner);
      this.applyToCombo = new EComboBox(new Object[]
                                        {
                                           "整篇文档", "本节", "本节 - 只有首页", "本节 - 除首页外所有页"
                                        }, this.owner.comboWidth);

      // The combo has four entries, so the stored apply-to value must be between 0 and 3 for this
      // selection to work.
      applyToCombo.setSelectedIndex(this.settings.getApplyTo());

      applyToCombo.added(this, previewLabel.getX(),
                         (sectionTop + LayoutMetrics.vGap) + LayoutMetrics.topInset,
                         new ELabel("应用于(L):", 'l'), -1, owner);

      // The color box is sized to the middle column and placed one list height plus a row and a
      // gap below the top.
      colorBox = new ColorBox(owner.middleColumnWidth, 1);
      colorBox.setAutoColor(UIConstants.WINDOW_FONTCOLOR);
      colorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
      this.colorBox.added(this, this.owner.middleColumnX,
                     (UiMetrics.geometry.SpreadsheetGeometry.lineListHeight + LayoutMetrics.rowHeight) +
                     LayoutMetrics.vGap,
                     new ELabel("颜色(C):", 'C'),
                    -1, owner);

      // Creates widthBox, sizeSpinner and artTypeCombo, all of which loadSettings reads.
      buildSizeControls();

      buildToggles();

      // A first load from the stored settings, branched on the style number.
      loadSettings(false);

      // Runs after loadSettings, so in custom style the stored per-side on flags replace any
      // setAllToggles(true) that the load applied.
      restoreToggles();

      // Queues run() for after the current event. It re-reads the list and art selection and loads
      // again, using the owner's modified flag.
      SwingUtilities.invokeLater(this);

      // Defaults of 24 for each margin and 1 for the line width are used whenever the stored value
      // is -1, the same rule that applyPreviewSettings follows.
      int top = 24;
      int left = 24;
      int right = 24;
      int bottom = 24;
      int lineWidth = 1;
      if (settings.getTopMargin() != -1)
      {
         top = settings.getTopMargin();
      }
      if (settings.getLeftMargin() != -1)
      {
         left = settings.getLeftMargin();
      }
      if (settings.getRightMargin() != -1)
      {
         right = settings.getRightMargin();
      }
      if (settings.getBottomMargin() != -1)
      {
         bottom = settings.getBottomMargin();
      }
      if (settings.getPreviewLineWidth() != -1)
      {
         lineWidth = settings.getPreviewLineWidth();
      }

      previewPane.setMargins(top, left, right,  bottom, lineWidth);
      previewPane.repaint();

      // The color box, line list, apply-to combo, toggles and options button are wired only now,
      // so the programmatic selections made during loading do not reach their handlers.
      this.colorBox.addActionListener(this);

      colorList.addListSelectionListener(this);

      this.applyToCombo.addActionListener(this);

      leftTopToggle.addActionListener(this);
      leftBottomToggle.addActionListener(this);
      rightTopToggle.addActionListener(this);
      rightBottomToggle.addActionListener(this);

      optionsButton.addActionListener(this);

      // Tabbing forward from style buttons 1 to 4 goes to the line list; button 0 keeps its
      // default next component.
      for (int i = 1; i < 5; i++)
      {
         styleButtons[i].setNextFocusableComponent(colorList);
      }

      colorList.setNextFocusableComponent(colorBox);
      colorBox.setNextFocusableComponent(this.widthBox);
      this.widthBox.setNextFocusableComponent(leftTopToggle);

      leftTopToggle.setNextFocusableComponent(leftBottomToggle);
      leftBottomToggle.setNextFocusableComponent(rightTopToggle);
      rightTopToggle.setNextFocusableComponent(rightBottomToggle);
      rightBottomToggle.setNextFocusableComponent(applyToCombo);

      // Focus entering the panel goes first to the currently selected style button.
      setNextFocusableComponent(styleButtons[styleIndex]);
   }

   public ColorList getColorList()
   {
      return this.colorList;
   }

   public void setColorList(ColorList theValue)
   {
      this.colorList = theValue;
   }

   /**
    * Only the custom style (4) copies the four stored on flags into the toggles; for any other
    * style the toggles keep their current states.
    */
   public void restoreToggles()
   {
      if (settings.getStyle() == 4)
      {
         leftTopToggle.setSelected(settings.isLeftTopOn());
         leftBottomToggle.setSelected(settings.isLeftBottomOn());
         rightTopToggle.setSelected(settings.isRightTopOn());
         rightBottomToggle.setSelected(settings.isRightBottomOn());
      }
   }

   /**
    * The painter is created only once and reused by later calls. Its line color starts as
    * currentColor, which is null before any load.
    */
   private void buildStyleButtons()
   {
      if (styleButtonUI == null)
      {
         styleButtonUI = new BorderPainter(this);
         styleButtonUI.setLineColor(currentColor);
      }

      styleButtons = new AlignIconButton[5];
      for (int i = 0; i < 5; i++)
      {
         styleButtons[i] =
               new AlignIconButton(styleKeys[i], styleIndex == i,
                                          i);

         styleButtons[i].setUI(styleButtonUI);

         // Because i is always below 5, i / 5 is 0 and the second term vanishes, giving y =
         // topInset + i * (gap + height). For example, button 2 sits two pitches below topInset.
         styleButtons[i].added(this, UiMetrics.geometry.SpreadsheetGeometry.styleButtonX,
                               LayoutMetrics.topInset +
                               ((i % 5) *
                                (UiMetrics.geometry.SpreadsheetGeometry.styleButtonGap + UiMetrics.geometry.SpreadsheetGeometry.styleButtonHeight)) +
                               ((i / 5) *
                                ((UiMetrics.geometry.SpreadsheetGeometry.styleButtonGap + UiMetrics.geometry.SpreadsheetGeometry.styleButtonHeight) *
                                 2)), UiMetrics.geometry.SpreadsheetGeometry.styleButtonWidth,
                               UiMetrics.geometry.SpreadsheetGeometry.styleButtonHeight, this.owner);

         // Focusing a style button, for example by tabbing to it, reapplies the style through
         // focusGained.
         styleButtons[i].addFocusListener(this);
      }

      // The group reports selection changes to selected() through EButtonGroupListener.
      styleGroup =
            new EButtonGroup(styleButtons, this.owner, this);

      styleButtons[0].setHelpText("无(N)");
      styleButtons[1].setHelpText("方框(X)");
      styleButtons[2].setHelpText("阴影(A)");
      styleButtons[3].setHelpText("三维(D)");
      styleButtons[4].setHelpText("自定义(U)");
   }

   /**
    * When a style button gains focus, calls selected with that button's index. selected then
    * applies the group's current select index rather than this index.
    */
   public void focusGained(FocusEvent e)
   {
      Object source = e.getSource();
      for (int i = 0; i < styleButtons.length; i++)
      {
         if (source == styleButtons[i])
         {
            selected(styleGroup, i);
            break;
         }
      }
   }

   public void focusLost(FocusEvent e) {}

   public AlignIconButton[] getStyleButtons()
   {
      return this.styleButtons;
   }

   public BorderPainter getStyleButtonUI()
   {
      return this.styleButtonUI;
   }

   public EButtonGroup getStyleGroup()
   {
      return this.styleGroup;
   }

   /**
    * Both left toggles share the x just right of the second separator, at the top and bottom
    * toggle rows. The right toggles use owner-supplied x positions at sectionTop. Each toggle gets
    * its icon by numeric id.
    */
   private void buildToggles()
   {
      this.leftTopToggle = new EToggleButton(ImageLoader.getIcon(1146), "");
      this.leftTopToggle.added(this,
                               this.owner.secondSeparatorX + UiMetrics.geometry.SpreadsheetGeometry.separatorWidth +
                               LayoutMetrics.hGap,
                               UiMetrics.geometry.SpreadsheetGeometry.topToggleY);
      this.leftTopToggle.setType(true, '\0');
      this.leftTopToggle.setOpaque(false);

      this.leftBottomToggle = new EToggleButton(ImageLoader.getIcon(1139), "");
      this.leftBottomToggle.added(this, this.leftTopToggle.getX(),
                              UiMetrics.geometry.SpreadsheetGeometry.bottomToggleY);
      this.leftBottomToggle.setType(true, '\0');
      this.leftBottomToggle.setOpaque(false);

      this.rightTopToggle = new EToggleButton(ImageLoader.getIcon(1140), "");
      this.rightTopToggle.added(this, this.owner.rightTopToggleX, sectionTop);
      this.rightTopToggle.setType(true, '\0');
      this.rightTopToggle.setOpaque(false);

      this.rightBottomToggle = new EToggleButton(ImageLoader.getIcon(1144), "");
      this.rightBottomToggle.added(this, this.owner.rightBottomToggleX, sectionTop);
      this.rightBottomToggle.setType(true, '\0');
      this.rightBottomToggle.setOpaque(false);

      // The options button is at least minButtonWidth wide, otherwise its text width plus two
      // gaps. It is right-aligned with an hGap margin.
      int btnWidth = Math.max(LayoutMetrics.minButtonWidth,
                              LayoutMetrics.hGap * 2 +
                              this.owner.fontMetrics.stringWidth("选项(O)..."));

      this.optionsButton = new EButton("选项(O)...", 'O');

      this.optionsButton.added(this,
                               (this.owner.contentWidth - btnWidth) -
                               LayoutMetrics.hGap,
                               sectionTop + LayoutMetrics.rowHeight +
                               LayoutMetrics.fieldHeight +
                               LayoutMetrics.vGap * 2 +
                               LayoutMetrics.topInset, btnWidth, this.owner);
   }

   /**
    * Safe to call again: each control is built only when its field is null. Repeat calls only
    * place widthBox or sizeSpinner in the shared slot under the width label and show the one that
    * matches selectedIndex.
    */
   private void buildSizeControls()
   {
      if (widthLabel == null)
      {
         widthLabel = new ELabel("宽度(W):", 'W');

         widthLabel.added(this, owner.middleColumnX,
                          colorBox.getY() + LayoutMetrics.rowHeight);
      }

      if (widthBox == null)
      {
         widthBox = new LineWidthComboBox2(this, owner.middleColumnWidth);

         widthBox.setTitleLabel(widthLabel);
         widthBox.setSize(owner.middleColumnWidth, LayoutMetrics.fieldHeight + LayoutMetrics.extraHeight);
         widthBox.addActionListener(this);

         widthBox.added(this, owner.middleColumnX,
                        widthLabel.getY() + LayoutMetrics.rowHeight, null, -1, owner);
      }

      if (sizeSpinner == null)
      {
         sizeSpinner = new ESpinner(1.0D, 1.0D, owner.middleColumnWidth, 0, "磅", null);
         sizeSpinner.setTitleLabel(widthLabel);
         sizeSpinner.setLimit(1.0D, 31.0D, false, false, 1.0D);
         sizeSpinner.enableCheck();
         sizeSpinner.setMode(64);
         sizeSpinner.addDocumentListener();
         sizeSpinner.addChangeListener(this);

         sizeSpinner.added(this, owner.middleColumnX,
                           colorBox.getY() + LayoutMetrics.rowHeight, null, -1, owner);
      }

      // Both widthBox and sizeSpinner go one row below the width label, which sits one row below
      // the color box.
      int labelY = widthLabel.getY();

      boolean useArtStyle = selectedIndex >= 64;

      // art borders take a free size, plain lines a width from the list
      if (useArtStyle)
      {
         widthBox.setVisible(false);
         EBeanUtilities.setBounds(sizeSpinner, this, owner.middleColumnX,
                                  labelY + LayoutMetrics.rowHeight, owner.middleColumnWidth,
                                  LayoutMetrics.fieldHeight);
         sizeSpinner.setVisible(true);
      }
      else
      {
         sizeSpinner.setVisible(false);
         EBeanUtilities.setBounds(widthBox, this, owner.middleColumnX,
                                  labelY + LayoutMetrics.rowHeight, owner.middleColumnWidth,
                                  LayoutMetrics.rowHeight + LayoutMetrics.extraHeight);
         widthBox.setVisible(true);
      }
      // The art combo is built only once, with ART_TYPE_COUNT items numbered 0 to 164; item 0 is
      // the no-art row that artTypeIndex 0 refers to.
      BorderLine[] line;
      if (artTypeCombo == null)
      {
         line = new BorderLine[ART_TYPE_COUNT];
         for (int i = 0; i < ART_TYPE_COUNT; i++)
         {
            line[i] = new BorderLine(i, null, typeLimits[i]);
         }
         int artTypeY = labelY + LayoutMetrics.fieldHeight;

         artTypeCombo = new ItemComboBox(this, line, owner.middleColumnWidth);

         // The art combo is made taller than a normal field by a DPI-adjusted 10 pixels.
         Dimension d = new Dimension(owner.middleColumnWidth, LayoutMetrics.fieldHeight + LayoutMetrics.extraHeight + UIConstants.DPIAdjust(10));
         artTypeCombo.setPreferredSize(d);
         artTypeCombo.setSelectedIndex(artTypeIndex);

         artTypeCombo.added(this, owner.middleColumnX,
                            artTypeY + LayoutMetrics.rowHeight, new ELabel("艺术型(R)", 'R'),
                            -1, owner);
         artTypeCombo.addActionListener(this);
      }
   }

   /**
    * Called after a colorBox action has stored pendingColor. When a list entry is selected, its
    * color becomes currentColor. The entries and width items are recolored only if pendingColor
    * differs; a null pendingColor counts as different when currentColor is not null. The sides are
    * saved only for styles other than 4. When no entry is selected, only the art types in the
    * listed ranges take the color and save it; any other art type is left unchanged.
    */
   private void onColorChanged()
   {
      if (this.colorList.getSelectedIndex() != -1)
      {
         this.currentColor = ((BorderLine)this.colorList.getSelectedValue()).getColor();

         // The style buttons take pendingColor before the comparison, so they show the new color
         // even when it matches the entry's color.
         updateButtonColor(pendingColor);

         if (pendingColor != null ? !pendingColor.equals(this.currentColor)
                                        : this.currentColor != null)
         {
            // In custom style the new color is not saved here; it reaches a side only when that
            // side's toggle is next clicked.
            this.colorList.setAllColors(pendingColor);
            this.widthBox.applyColor(pendingColor);
            if (styleIndex != 4)
            {
               saveToggles();
               previewPane.repaint();
            }
         }
      }
      // art types whose color can be changed
      else if (((artTypeIndex >= 143) && (artTypeIndex <= 156)) ||
               ((artTypeIndex >= 36) && (artTypeIndex <= 37)) ||
               ((artTypeIndex >= 43) && (artTypeIndex <= 49)) ||
               ((artTypeIndex >= 54) && (artTypeIndex <= 55)) ||
               ((artTypeIndex >= 58) && (artTypeIndex <= 60)) ||
               ((artTypeIndex >= 65) && (artTypeIndex <= 67)) ||
               ((artTypeIndex >= 69) && (artTypeIndex <= 87)) ||
               ((artTypeIndex >= 89) && (artTypeIndex <= 113)) ||
               ((artTypeIndex >= 115) && (artTypeIndex <= 133)) ||
               ((artTypeIndex >= 135) && (artTypeIndex <= 140)) ||
               ((artTypeIndex >= 142) && (artTypeIndex <= 160)) ||
               ((artTypeIndex >= 162) && (artTypeIndex <= 164)))
      {
         // In the art path, the color is saved for every selected side whatever the style.
         this.pendingColor = colorBox.getColor();

         updateButtonColor(pendingColor);

         saveToggles();

         previewPane.repaint();

      }
   }

  /**
   * With isAutoShape true (the owner is already modified), the controls are restored from the
   * current selection: a list entry's color and width, or an art item's width and pendingColor.
   * The sides are then re-saved for styles 1 to 3. With false, the controls are restored from the
   * stored settings, branched on the style number. Either path ends with initialized set to true.
   */
  private void loadSettings(boolean isAutoShape)
  {
    if (isAutoShape)
    {
      if ((this.selectedIndex != -1) && (this.selectedIndex < 64))
      {
        // The entry's own width is shown only after refreshWidths has rebuilt the width items.
        BorderLine bp = (BorderLine)this.colorModel.get(this.selectedIndex);

        this.currentColor = bp.getColor();
        this.colorBox.setColor(this.currentColor);

        widthBox.refreshWidths();
        selectWidth(bp.getWidth());
      }
      else if (this.selectedIndex >= 64)
      {
        BorderLine bp = (BorderLine)artTypeCombo.getItemAt(artTypeIndex);
        if (bp != null) {
          sizeSpinner.setValue(bp.getWidth());
        }
        this.currentColor = this.pendingColor;
        this.colorBox.setColor(this.pendingColor);
      }

      // Styles 0 and 4 are skipped: style 0 has no sides, and in style 4 sides are saved only
      // through the toggles.
      if ((styleIndex != 0) && (styleIndex != 4))
      {
        markToggles();
        saveToggles();
        previewPane.repaint();
        updateButtonColor(currentColor);
      }

      this.initialized = true; return;
    }

    // Style 0 takes its color from the stored right-bottom color and its width from the first
    // swatch entry.
    int style = this.styleIndex;
    if (style == 0)
    {
      this.pendingColor = this.settings.getRightBottomColor();
      colorList.setAllColors(this.pendingColor);
      selectWidth(((BorderLine)colorModel.get(0)).getWidth());
      this.colorBox.setColor(this.pendingColor);
      updateButtonColor(this.pendingColor);
      this.widthBox.applyColor(this.pendingColor);
      return;
    }
    else if (style == 4)
    {
      if (this.settings.isRightBottomOn())
      {
        this.selectedIndex = this.settings.getRightBottomIndex();

        if ((this.selectedIndex != -1) && (this.selectedIndex < 64))
        {
          this.colorList.setSelectedIndex(this.selectedIndex);

          selectWidth(this.settings.getRightBottomWidth());
          this.colorList.setSelectedWidth(this.settings.getRightBottomWidth());

          this.pendingColor = this.settings.getRightBottomColor();
          this.colorBox.setColor(this.pendingColor);

          updateButtonColor(this.pendingColor);
          this.widthBox.applyColor(this.pendingColor);
        }
        else if (this.selectedIndex >= 64)
        {
          this.artTypeIndex = (this.selectedIndex - 64 + 1);
          this.artTypeCombo.setSelectedIndex(this.artTypeIndex);

          // All four toggles are set on here. In buildLayout, restoreToggles then replaces them
          // with the stored flags.
          setAllToggles(true);

          BorderLine bp = (BorderLine)this.artTypeCombo.getItemAt(this.artTypeIndex);
          // The stored width is written into the art item itself, so later reads of that item,
          // from loadSettings(true) or the art-combo action, return the saved size.
          bp.setWidth(this.settings.getRightBottomWidth());
          this.sizeSpinner.setValue(this.settings.getRightBottomWidth());

          this.pendingColor = this.settings.getRightBottomColor();
          this.colorBox.setColor(this.pendingColor);

          updateButtonColor(this.pendingColor);
        }
      }
      else if (this.settings.isLeftBottomOn())
      {
        this.selectedIndex = this.settings.getLeftBottomIndex();

        if ((this.selectedIndex != -1) && (this.selectedIndex < 64))
        {
          this.colorList.setSelectedIndex(this.selectedIndex);

          selectWidth(this.settings.getLeftBottomWidth());
          this.colorList.setSelectedWidth(this.settings.getLeftBottomWidth());

          this.pendingColor = this.settings.getLeftBottomColor();
          this.colorBox.setColor(this.pendingColor);

          updateButtonColor(this.pendingColor);
          this.widthBox.applyColor(this.pendingColor);
        }
        else if (this.selectedIndex >= 64)
        {
          this.artTypeIndex = (this.selectedIndex - 64 + 1);
          this.artTypeCombo.setSelectedIndex(this.artTypeIndex);

          setAllToggles(true);

          BorderLine bp = (BorderLine)this.artTypeCombo.getItemAt(this.artTypeIndex);
          bp.setWidth(this.settings.getLeftBottomWidth());
          this.sizeSpinner.setValue(this.settings.getLeftBottomWidth());

          this.pendingColor = this.settings.getLeftBottomColor();
          this.colorBox.setColor(this.pendingColor);

          updateButtonColor(this.pendingColor);
        }
      }
      else if (this.settings.isRightTopOn())
      {
        this.selectedIndex = this.settings.getRightTopIndex();

        if ((this.selectedIndex != -1) && (this.selectedIndex < 64))
        {
          this.colorList.setSelectedIndex(this.selectedIndex);

          selectWidth(this.settings.getRightTopWidth());
          this.colorList.setSelectedWidth(this.settings.getRightTopWidth());

          this.pendingColor = this.settings.getRightTopColor();
          this.colorBox.setColor(this.pendingColor);

          updateButtonColor(this.pendingColor);
          this.widthBox.applyColor(this.pendingColor);
        }
        else
        {
          this.artTypeIndex = (this.selectedIndex - 64 + 1);
          this.artTypeCombo.setSelectedIndex(this.artTypeIndex);

          setAllToggles(true);

          BorderLine bp = (BorderLine)this.artTypeCombo.getItemAt(this.artTypeIndex);
          bp.setWidth(this.settings.getRightTopWidth());
          this.sizeSpinner.setValue(this.settings.getRightTopWidth());

          this.pendingColor = this.settings.getRightTopColor();
          this.colorBox.setColor(this.pendingColor);

          updateButtonColor(this.pendingColor);
        }
      }
      else if (this.settings.isLeftTopOn())
      {
        this.selectedIndex = this.settings.getLeftTopIndex();

        if ((this.selectedIndex != -1) && (this.selectedIndex < 64))
        {
          this.colorList.setSelectedIndex(this.selectedIndex);

          selectWidth(this.settings.getLeftTopWidth());
          this.colorList.setSelectedWidth(this.settings.getLeftTopWidth());

          this.pendingColor = this.settings.getLeftTopColor();
          this.colorBox.setColor(this.pendingColor);

          updateButtonColor(this.pendingColor);
          this.widthBox.applyColor(this.pendingColor);
        }
        else
        {
          this.artTypeIndex = (this.selectedIndex - 64 + 1);
          this.artTypeCombo.setSelectedIndex(this.artTypeIndex);

          setAllToggles(true);

          BorderLine bp = (BorderLine)this.artTypeCombo.getItemAt(this.artTypeIndex);
          bp.setWidth(this.settings.getLeftTopWidth());
          this.sizeSpinner.setValue(this.settings.getLeftTopWidth());

          this.pendingColor = this.settings.getLeftTopColor();
          this.colorBox.setColor(this.pendingColor);

          updateButtonColor(this.pendingColor);
        }
      }
      else
      {
        this.colorList.setSelectedIndex(0);

        selectWidth(((BorderLine)this.colorModel.get(0)).getDefaultWidth());

        this.colorBox.setColor(((BorderLine)this.colorModel.get(0)).getColor());
        updateButtonColor(((BorderLine)this.colorModel.get(0)).getColor());
      }
    }
    else
    {
      this.selectedIndex = this.settings.getRightTopIndex();

      if (this.selectedIndex >= 64)
      {
        this.artTypeIndex = (this.selectedIndex - 64 + 1);
        this.artTypeCombo.setSelectedIndex(this.artTypeIndex);

        setAllToggles(true);

        BorderLine bp = (BorderLine)this.artTypeCombo.getItemAt(this.artTypeIndex);
        bp.setWidth(this.settings.getRightBottomWidth());
        this.sizeSpinner.setValue(this.settings.getRightBottomWidth());

        this.pendingColor = this.settings.getRightBottomColor();
        this.colorBox.setColor(this.pendingColor);

        updateButtonColor(this.pendingColor);
      }
      else
      {
        this.colorList.setSelectedIndex(this.selectedIndex);
        this.widthBox.refreshWidths();
        selectWidth(this.settings.getRightBottomWidth());
        this.colorList.setSelectedWidth(this.settings.getRightBottomWidth());

        setAllToggles(true);

        this.pendingColor = this.settings.getRightBottomColor();
        this.colorBox.setColor(this.pendingColor);

        this.colorList.setAllColors(this.pendingColor);
        updateButtonColor(this.pendingColor);

        this.widthBox.applyColor(this.pendingColor);
      }
    }

    // From here on, widthBox actions are acted on again.
    this.initialized = true;
  }

   private Color getSelectedColor()
   {
      return this.colorBox.getColor();
   }

   /**
    * A selected side stores on, the color box color, selectedIndex and the current width. An
    * unselected side is reset to index -1 and off. The other three save methods follow the same
    * pattern for their own side.
    */
   private void saveLeftTop()
   {
      if (this.leftTopToggle.isSelected())
      {
         this.settings.setLeftTopOn(true);
         this.settings.setLeftTopColor(getSelectedColor());
         this.settings.setLeftTopIndex(selectedIndex);
         this.settings.setLeftTopWidth(getSelectedWidth());
         this.settings.setLeftTopOn(leftTopToggle.isSelected());
      }
      else
      {
         this.settings.setLeftTopIndex(-1);
         this.settings.setLeftTopOn(false);
      }
   }

   private void saveLeftBottom()
   {
      if (this.leftBottomToggle.isSelected())
      {
         this.settings.setLeftBottomOn(true);
         this.settings.setLeftBottomColor(getSelectedColor());
         this.settings.setLeftBottomIndex(selectedIndex);
         this.settings.setLeftBottomWidth(getSelectedWidth());
         this.settings.setLeftBottomOn(leftBottomToggle.isSelected());
      }
      else
      {
         this.settings.setLeftBottomIndex(-1);
         this.settings.setLeftBottomOn(false);
      }
   }

   private void saveRightTop()
   {
      if (this.rightTopToggle.isSelected())
      {
         this.settings.setRightTopOn(true);
         this.settings.setRightTopColor(getSelectedColor());
         this.settings.setRightTopIndex(this.selectedIndex);
         this.settings.setRightTopWidth(getSelectedWidth());
         this.settings.setRightTopOn(rightTopToggle.isSelected());
      }
      else
      {
         this.settings.setRightTopIndex(-1);
         this.settings.setRightTopOn(false);
      }
   }

   /**
    * Public, unlike the other three side savers; otherwise it does the same for the right-bottom
    * side.
    */
   public void saveRightBottom()
   {
      if (this.rightBottomToggle.isSelected())
      {
         this.settings.setRightBottomOn(true);
         this.settings.setRightBottomColor(getSelectedColor());
         this.settings.setRightBottomIndex(this.selectedIndex);
         this.settings.setRightBottomWidth(getSelectedWidth());
         this.settings.setRightBottomOn(rightBottomToggle.isSelected());
      }
      else
      {
         this.settings.setRightBottomIndex(-1);
         this.settings.setRightBottomOn(false);
      }
   }

   /**
    * Dispatches on the event source. Each branch updates the settings and, where the change is
    * visible, repaints the preview.
    */
   public void actionPerformed(ActionEvent ae)
   {
      Object source = ae.getSource();

      // A side toggle switches to custom style 4, refreshes the preview margins and saves only
      // that side. Because the toggle has already flipped, saveLeftTop either writes the side or
      // clears it.
      if (source.equals(this.leftTopToggle))
      {
         applyPreviewSettings();
         styleGroup.setSelectIndex(4);
         this.settings.setStyle(4);
         this.styleIndex = 4;

         saveLeftTop();

         previewPane.repaint();
      }
      else if (source == this.leftBottomToggle)
      {
         applyPreviewSettings();

         this.styleGroup.setSelectIndex(4);
         this.settings.setStyle(4);
         this.styleIndex = 4;

         saveLeftBottom();

         previewPane.repaint();
      }
      else if (source == this.rightTopToggle)
      {
         applyPreviewSettings();
         styleGroup.setSelectIndex(4);
         this.settings.setStyle(4);
         this.styleIndex = 4;

         saveRightTop();

         previewPane.repaint();
      }
      else if (source == this.rightBottomToggle)
      {
         applyPreviewSettings();
         this.styleGroup.setSelectIndex(4);
         this.settings.setStyle(4);
         this.styleIndex = 4;

         saveRightBottom();

         previewPane.repaint();
      }
      else if (source.equals(this.optionsButton))
      {
         // Opens the options dialog on the shared settings. The margins and line width are then
         // reread from the settings, using the same defaults as elsewhere.
         PageBorderDialog dlg =
            new PageBorderDialog(this.owner, this.settings);

         int top = 24;
         int left = 24;
         int right = 24;
         int bottom = 24;
         int lineWidth = 1;
         if (this.settings.getTopMargin() != -1)
         {
            top = this.settings.getTopMargin();
         }
         if (this.settings.getLeftMargin() != -1)
         {
            left = this.settings.getLeftMargin();
         }
         if (this.settings.getRightMargin() != -1)
         {
            right = this.settings.getRightMargin();
         }
         if (this.settings.getBottomMargin() != -1)
         {
            bottom = this.settings.getBottomMargin();
         }
         if (this.settings.getPreviewLineWidth() != -1)
         {
            lineWidth = this.settings.getPreviewLineWidth();
         }
         previewPane.setMargins(top, left, right, bottom, lineWidth);
         previewPane.repaint();

         ((BorderDialog2)this.owner).ok.requestFocus();
      }
      else if (source.equals(this.widthBox))
      {
         // Ignored until loading has finished. The chosen width is copied to the list, and the
         // sides are saved only for styles 1 to 3.
         if (this.initialized)
         {
            colorList.setSelectedWidth(getSelectedWidth());
            if ((styleIndex != 0) && (styleIndex != 4))
            {
               saveToggles();
               previewPane.repaint();
            }
         }
      }
      else if (source.equals(this.applyToCombo))
      {
         this.settings.setApplyTo(this.applyToCombo.getSelectedIndex());
      }
      else if (source == this.colorBox)
      {
         // pendingColor must be set before onColorChanged runs, because that method reads it.
         this.pendingColor = this.colorBox.getColor();

         onColorChanged();
      }
      else if ((source == this.artTypeCombo) && (!this.suppressArtEvents))
      {
         this.artTypeIndex = this.artTypeCombo.getSelectedIndex();

         // When an art row is chosen, the list selection is cleared. valueChanged then sets
         // selectedIndex to -1 and returns early, and the assignment below overwrites it.
         if (this.artTypeIndex > 0)
         {
            int oldIndex = this.selectedIndex;

            if (this.colorList.getSelectedIndex() >= 0)
            {
               this.suppressSelection = true;
               this.colorList.clearSelection();
               this.suppressSelection = false;
            }

            // The spinner shows the size stored in the art item, which loadSettings may have
            // written earlier.
            BorderLine bp = (BorderLine)this.artTypeCombo.getItemAt(this.artTypeIndex);
            if (bp != null) {
              this.sizeSpinner.setValue(bp.getWidth());
            }
            // Encodes the art row. For example, row 3 gives 64 + 3 - 1 = 66.
            this.selectedIndex = (64 + this.artTypeIndex - 1);

            // art types whose color can be changed
            if (((this.artTypeIndex >= 143) && (this.artTypeIndex <= 156)) ||
                ((this.artTypeIndex >= 36) && (this.artTypeIndex <= 37)) ||
                ((this.artTypeIndex >= 43) && (this.artTypeIndex <= 49)) ||
                ((this.artTypeIndex >= 54) && (this.artTypeIndex <= 55)) ||
                ((this.artTypeIndex >= 58) && (this.artTypeIndex <= 60)) ||
                ((this.artTypeIndex >= 65) && (this.artTypeIndex <= 67)) ||
                ((this.artTypeIndex >= 69) && (this.artTypeIndex <= 87)) ||
                ((this.artTypeIndex >= 89) && (this.artTypeIndex <= 113)) ||
                ((this.artTypeIndex >= 115) && (this.artTypeIndex <= 133)) ||
                ((this.artTypeIndex >= 135) && (this.artTypeIndex <= 140)) ||
                ((this.artTypeIndex >= 142) && (this.artTypeIndex <= 160)) ||
                ((this.artTypeIndex >= 162) && (this.artTypeIndex <= 164)))
            {
              // Only the listed art types keep the color box enabled. Any other art type disables
              // it, clears it to null and paints the style buttons with a null color.
              this.colorBox.setEnabled(true);
            }
            else
            {
              this.colorBox.setEnabled(false);
              this.colorBox.setColor(null);
              updateButtonColor(null);
            }

            this.colorBox.repaint();

            // Switches to box style with all sides on when the style was none, or when it was
            // custom with a non-art line (oldIndex below 64, including -1).
            if ((this.styleIndex == 0) || ((this.styleIndex == 4) && (oldIndex < 64)))
            {
              this.styleGroup.setSelectIndex(1);
              this.settings.setStyle(1);
              this.styleIndex = 1;

              setAllToggles(true);
            }

            // Any style other than none then writes the art index, and through saveToggles the
            // color and size, to every selected side.
            if (this.styleIndex != 0)
            {
              markToggles();
              saveToggles();
              previewPane.repaint();
            }

            this.owner.setModified(true);
         }
         else if ((this.artTypeIndex == 0) && (this.selectedIndex >= 64))
         {
           this.selectedIndex = 0;
            this.suppressSelection = true;

            this.colorBox.setEnabled(true);

            if (this.styleIndex != 0)
            {
               this.styleGroup.setSelectIndex(1);
               this.settings.setStyle(1);
               this.styleIndex = 1;
            }
            else
            {
               this.styleGroup.setSelectIndex(0);
               this.settings.setStyle(0);
               this.styleIndex = 0;
            }

            this.colorList.setSelectedIndex(0);
            this.colorList.ensureIndexIsVisible(0);
            setAllToggles(true);

            loadSettings(true);

            this.suppressSelection = false;
         }

         // Shows the spinner or widthBox to match the new selectedIndex.
         buildSizeControls();

         repaint();
      }
   }

   /**
    * Handles line list selection. The chosen entry's width and color go into the width combo, the
    * color box and the style buttons. Style none becomes box with all sides on. For styles 1 to 3
    * every side is marked and saved, and the owner is flagged as modified.
    */
   public void valueChanged(ListSelectionEvent e)
   {
      if (e.getSource().equals(this.colorList))
      {
         // When moving from an art border to a list line, styleIndex is forced to 0 so the block
         // below switches to box style. Every swatch entry's image is also cleared.
         if ((this.selectedIndex >= 64) && (this.colorList.getSelectedIndex() >= 0))
         {
            this.styleIndex = 0;
            int count = this.colorModel.getSize();
            for (int i = 0; i < count; i++)
            {
               ((BorderLine)this.colorModel.getElementAt(i)).setImage(null);
            }
         }

         // Stays false while this method reloads, so width events raised by selectWidth below are
         // ignored.
         this.initialized = false;

         this.selectedIndex = this.colorList.getSelectedIndex();
         if (this.selectedIndex < 0) {
           return;
         }

         if (!this.colorBox.isEnabled()) {
           this.colorBox.setEnabled(true);
         }

         BorderLine bp = (BorderLine)this.colorModel.get(this.selectedIndex);

         this.widthBox.refreshWidths();
         selectWidth(bp.getWidth());

         this.currentColor = bp.getColor();

         Color c = this.colorBox.getColor();
         updateButtonColor(this.currentColor);

         // The color box is synced to the entry's color when it is empty or different. In both
         // cases c becomes the entry's color, and the width items are recolored with it.
         if (c != null)
         {
            if (!c.equals(this.currentColor))
            {
               this.colorBox.setColor(this.currentColor);
               c = this.currentColor;
            }
         }
         else {
           this.colorBox.setColor(this.currentColor);
           c = this.currentColor;
         }
         this.colorBox.repaint();

         this.widthBox.applyColor(c);

         if (this.styleIndex == 0)
         {
           this.styleGroup.setSelectIndex(1);
           this.settings.setStyle(1);
           this.styleIndex = 1;

           setAllToggles(true);
         }

         if ((this.styleIndex != 0) && (this.styleIndex != 4))
         {
           markToggles();
           saveToggles();
           previewPane.repaint();
         }
         this.initialized = true;
         this.owner.setModified(true);
         // Unless the art code made this selection, the art combo is reset to row 0 with its
         // events suppressed, and the size controls are swapped back to widthBox.
         if (!this.suppressSelection)
         {
           this.suppressArtEvents = true;
           this.artTypeCombo.setSelectedIndex(0);
           buildSizeControls();
           this.suppressArtEvents = false;
         }
      }
   }

   /**
    * Any spinner change re-saves every selected side with the new size and repaints, in any style.
    */
   public void stateChanged(ChangeEvent e)
   {
      if (e.getSource().equals(this.sizeSpinner))
      {
         saveToggles();
         previewPane.repaint();
      }
   }

   /**
    * Writes only the on flag and selectedIndex for each selected side; color and width are
    * untouched until saveToggles runs.
    */
   public void markToggles()
   {
      if (this.leftTopToggle.isSelected())
      {
         this.settings.setLeftTopOn(this.leftTopToggle.isSelected());
         this.settings.setLeftTopIndex(this.selectedIndex);
      }
      if (this.leftBottomToggle.isSelected())
      {
         this.settings.setLeftBottomOn(this.leftBottomToggle.isSelected());
         this.settings.setLeftBottomIndex(this.selectedIndex);
      }
      if (this.rightTopToggle.isSelected())
      {
         this.settings.setRightTopOn(this.rightTopToggle.isSelected());
         this.settings.setRightTopIndex(this.selectedIndex);
      }
      if (this.rightBottomToggle.isSelected())
      {
         this.settings.setRightBottomOn(this.rightBottomToggle.isSelected());
         this.settings.setRightBottomIndex(this.selectedIndex);
      }
   }

   /**
    * Saves only the selected sides. Unselected sides keep their stored values, unlike a toggle
    * click, which clears its own side.
    */
   public void saveToggles()
   {
      if (this.leftTopToggle.isSelected())
      {
         saveLeftTop();
      }
      if (this.leftBottomToggle.isSelected())
      {
         saveLeftBottom();
      }
      if (this.rightTopToggle.isSelected())
      {
         saveRightTop();
      }
      if (this.rightBottomToggle.isSelected())
      {
         saveRightBottom();
      }
   }

   void setAllToggles(boolean b)
   {
      this.leftTopToggle.setSelected(b);
      this.leftBottomToggle.setSelected(b);
      this.rightTopToggle.setSelected(b);
      this.rightBottomToggle.setSelected(b);
   }

   /**
    * When the style changes, the group, the settings, the field and the focus chain are updated.
    * isCustomStyle is true only when moving from box (1) to custom (4). Style 0 turns every side
    * off and clears the borders. Styles 1 to 3 turn all sides on and save them with the current
    * values. Style 4 leaves the toggles alone.
    */
   private void selectStyle(int index)
   {
      boolean isCustomStyle = false;
      int style = index;

      if (style != this.styleIndex)
      {
         if ((this.styleIndex == 1) && (style == 4))
        	 {
            isCustomStyle = true;
        	 }
         this.styleGroup.setSelectIndex(style);
         this.settings.setStyle(style);
         this.styleIndex = style;

          this.owner.setNextFocus(styleButtons[styleIndex]);
          styleButtons[styleIndex].setNextFocusableComponent(colorList);
      }

      switch (style)
      {
         case 0:
            this.settings.setLeftTopOn(false);
            this.settings.setLeftBottomOn(false);
            this.settings.setRightBottomOn(false);
            this.settings.setRightTopOn(false);

            this.settings.clearBorders();

            setAllToggles(false);

            break;
         case 1:
            setAllToggles(true);

            saveToggles();

            break;
         case 2:
            setAllToggles(true);

            saveToggles();

            break;
         case 3:
            setAllToggles(true);

            saveToggles();

            break;
         case 4:
            if (isCustomStyle) {
              applyArtStyle();
            }

            break;
      }

      previewPane.repaint();
   }

   /**
    * Writes the converted selectedIndex into the left-bottom and right-bottom index slots; both
    * conversions use the same input.
    */
   private void applyArtStyle()
   {
      int lt = MathUtil.convertIndex(this.selectedIndex);
      int lb = MathUtil.convertIndex(this.selectedIndex);

      this.settings.setLeftBottomIndex(lt);
      this.settings.setRightBottomIndex(lb);
   }

   /**
    * The painter is shared, so each pass sets the same color and then repaints one button. A null
    * color is passed here when the art path clears the color.
    */
   private void updateButtonColor(Color color)
   {
      for (int i = 0; i < styleButtons.length; i++)
      {
         this.styleButtonUI.setLineColor(color);
         styleButtons[i].repaint();
      }
   }

   public RecordSet getSettings()
   {
      return this.settings;
   }

   /**
    * Returns the stored apply-to value, not styleIndex.
    */
   public int getStyleIndex()
   {
      return this.settings.getApplyTo();
   }

   /**
    * Removes the listeners this panel added to the apply-to combo, toggles, color box, line list,
    * style buttons and options button, and sets the fields to null. Any handler that runs
    * afterwards would dereference null fields, so this must be the last call.
    */
   public void release()
   {
      this.applyToCombo.removeActionListener(this);

      this.leftTopToggle.removeActionListener(this);
      this.leftBottomToggle.removeActionListener(this);
      this.rightTopToggle.removeActionListener(this);
      this.rightBottomToggle.removeActionListener(this);

      this.colorBox.removeActionListener(this);

      this.owner = null;

      this.colorList.setCellRenderer(null);
      this.colorList.removeListSelectionListener(this);
      this.colorList = null;
      this.colorModel = null;

      for (int i = this.styleButtons.length - 1; i >= 0; i--)
      {
         this.styleButtons[i].removeFocusListener(this);
         this.styleButtons[i] = null;
      }
      this.styleButtons = null;

      this.optionsButton.removeActionListener(this);
      this.optionsButton = null;

      this.settings = null;
      this.colorBox = null;
      this.previewPane = null;
      this.customLabel = null;
      this.threeDLabel = null;
      this.shadowLabel = null;
      this.frameLabel = null;
      this.noneLabel = null;
      this.rightBottomToggle = null;
      this.rightTopToggle = null;
      this.leftBottomToggle = null;
      this.leftTopToggle = null;
      styleGroup = null;
      this.widthBox = null;
      if (sizeSpinner != null) {
        sizeSpinner.removeDocumentListener();
      }
      this.styleButtonUI = null;
      this.separatorLower = null;
      this.separatorUpper = null;
      this.applyToCombo = null;
      this.widthModel = null;
   }

   public void mouseClicked(MouseEvent me) {}

   /**
    * Reacts only to presses on the preview while the owner's tab index is 1. The margins are
    * refreshed first. The point must fall inside the rectangle; then trapezoids along the top, the
    * frameLeft band, the bottom and the frameRight band are tested in that order. The first hit
    * flips one toggle, forces custom style and saves that side.
    */
   public void mousePressed(MouseEvent me)
   {
      if ((me.getSource().equals(this.previewPane)) && (this.owner.getCurrentTabIndex() == 1))
      {
         applyPreviewSettings();
         int offset = 10;
         int size = 20;
         Point pt = me.getPoint();

         // Rectangle takes x, y, width and height, so the frameRight + offset and frameBottom +
         // offset values act as the extents measured from the shifted origin.
         Rectangle rect = new Rectangle(UiMetrics.geometry.SpreadsheetGeometry.frameLeft - (offset),
                                        UiMetrics.geometry.SpreadsheetGeometry.frameTop - (offset),
                                        UiMetrics.geometry.SpreadsheetGeometry.frameRight + offset,
                                        UiMetrics.geometry.SpreadsheetGeometry.frameBottom + offset);
         if (rect.contains(pt))
         {
            if (SwingUtilities.isLeftMouseButton(me))
            {
               // Top trapezoid: its outer edge runs 10 pixels outside the frame, from frameLeft -
               // 10 to frameRight + 10, and its inner edge 20 pixels inside, from frameLeft + 20
               // to frameRight - 20 at frameTop + 20.
               Polygon poly1 = new Polygon(
                  new int[] {UiMetrics.geometry.SpreadsheetGeometry.frameLeft - (offset),
                  UiMetrics.geometry.SpreadsheetGeometry.frameRight + (offset),
                  UiMetrics.geometry.SpreadsheetGeometry.frameRight - (size),
                  UiMetrics.geometry.SpreadsheetGeometry.frameLeft + (size)},
                  new int[] {UiMetrics.geometry.SpreadsheetGeometry.frameTop - (offset),
                  UiMetrics.geometry.SpreadsheetGeometry.frameTop - (offset),
                  UiMetrics.geometry.SpreadsheetGeometry.frameTop + (size),
                  UiMetrics.geometry.SpreadsheetGeometry.frameTop + (size)}, 4);
               if (poly1.contains(pt))
               {
                  this.leftTopToggle.setSelected(!this.leftTopToggle.isSelected());

                  this.styleGroup.setSelectIndex(4);
                  this.settings.setStyle(4);
                  this.styleIndex = 4;

                  saveLeftTop();

                  previewPane.repaint();
               }
               else
               {
                  // Band from frameLeft - 10 to frameLeft + 20; a hit there flips rightTopToggle
                  // and saves the right-top side.
                  Polygon poly2 = new Polygon(
                     new int[] {UiMetrics.geometry.SpreadsheetGeometry.frameLeft - (offset),
                     UiMetrics.geometry.SpreadsheetGeometry.frameLeft + (size),
                     UiMetrics.geometry.SpreadsheetGeometry.frameLeft + (size),
                     UiMetrics.geometry.SpreadsheetGeometry.frameLeft - (offset)},
                     new int[] {UiMetrics.geometry.SpreadsheetGeometry.frameTop - (offset),
                     UiMetrics.geometry.SpreadsheetGeometry.frameTop + (size),
                     UiMetrics.geometry.SpreadsheetGeometry.frameBottom - (size),
                     UiMetrics.geometry.SpreadsheetGeometry.frameBottom + (offset)}, 4);
                  if (poly2.contains(pt))
                  {
                     this.rightTopToggle.setSelected(!this.rightTopToggle.isSelected());
                     this.styleGroup.setSelectIndex(4);
                     this.settings.setStyle(4);
                     this.styleIndex = 4;

                     saveRightTop();

                     previewPane.repaint();
                  }
                  else
                  {
                     // Bottom trapezoid, mirroring the top one about the bottom frame edge; a hit
                     // flips leftBottomToggle.
                     Polygon poly3 = new Polygon(
                        new int[] {UiMetrics.geometry.SpreadsheetGeometry.frameLeft - (offset),
                        UiMetrics.geometry.SpreadsheetGeometry.frameRight + (offset),
                        UiMetrics.geometry.SpreadsheetGeometry.frameRight - (size),
                        UiMetrics.geometry.SpreadsheetGeometry.frameLeft + (size)},
                        new int[] {UiMetrics.geometry.SpreadsheetGeometry.frameBottom + (offset),
                        UiMetrics.geometry.SpreadsheetGeometry.frameBottom + (offset),
                        UiMetrics.geometry.SpreadsheetGeometry.frameBottom - (size),
                        UiMetrics.geometry.SpreadsheetGeometry.frameBottom - (size)}, 4);
                     if (poly3.contains(pt))
                     {
                        this.leftBottomToggle.setSelected(!this.leftBottomToggle.isSelected());

                        this.styleGroup.setSelectIndex(4);
                        this.settings.setStyle(4);
                        this.styleIndex = 4;

                        saveLeftBottom();

                        previewPane.repaint();
                     }
                     else
                     {
                        // Band from frameRight - 20 to frameRight + 10; a hit flips
                        // rightBottomToggle.
                        Polygon poly4 = new Polygon(
                           new int[] {UiMetrics.geometry.SpreadsheetGeometry.frameRight - (size),
                           UiMetrics.geometry.SpreadsheetGeometry.frameRight - (size),
                           UiMetrics.geometry.SpreadsheetGeometry.frameRight + (offset),
                           UiMetrics.geometry.SpreadsheetGeometry.frameRight + (offset)},
                           new int[] {UiMetrics.geometry.SpreadsheetGeometry.frameBottom - (size),
                           UiMetrics.geometry.SpreadsheetGeometry.frameTop + (size),
                           UiMetrics.geometry.SpreadsheetGeometry.frameTop - (offset),
                           UiMetrics.geometry.SpreadsheetGeometry.frameBottom + (offset)}, 4);
                        if (poly4.contains(pt))
                        {
                           this.rightBottomToggle.setSelected(!this.rightBottomToggle.isSelected());

                           this.styleGroup.setSelectIndex(4);
                           this.settings.setStyle(4);
                           this.styleIndex = 4;

                           saveRightBottom();

                           previewPane.repaint();
                        }
                     }
                  }
               }
            }
         }
      }
   }

   public void mouseReleased(MouseEvent me) {}

   public void mouseEntered(MouseEvent me) {}

   public void mouseExited(MouseEvent me) {}

   /**
    * Runs after buildLayout via invokeLater. It takes selectedIndex from the list, or the art
    * encoding when an art row above 0 is chosen, and then loads again in the mode given by the
    * owner's modified flag.
    */
   public void run()
   {
      this.selectedIndex = this.colorList.getSelectedIndex();
      this.colorList.ensureIndexIsVisible(this.selectedIndex);

      if (this.artTypeCombo.getSelectedIndex() > 0)
      {
         this.artTypeIndex = this.artTypeCombo.getSelectedIndex();
         if (this.artTypeIndex > 0) {
           this.selectedIndex = (64 + this.artTypeIndex - 1);
         }
      }
      boolean autoShape = this.owner.isModified();

      loadSettings(autoShape);
   }

   /**
    * Pushes the stored margins and line width to the preview, using 24 for each margin and 1 for
    * the width when a value is -1. It does not repaint.
    */
   private void applyPreviewSettings() {
     int top = 24;
     int left = 24;
     int right = 24;
     int bottom = 24;
     int lineWidth = 1;
     if (this.settings.getTopMargin() != -1)
     {
        top = this.settings.getTopMargin();
     }
     if (this.settings.getLeftMargin() != -1)
     {
        left = this.settings.getLeftMargin();
     }
     if (this.settings.getRightMargin() != -1)
     {
        right = this.settings.getRightMargin();
     }
     if (this.settings.getBottomMargin() != -1)
     {
        bottom = this.settings.getBottomMargin();
     }
     if (this.settings.getPreviewLineWidth() != -1)
     {
        lineWidth = this.settings.getPreviewLineWidth();
     }
     previewPane.setMargins(top, left, right,  bottom, lineWidth);
   }

   /**
    * Ignores the index argument and applies the group's current select index.
    */
   public void selected(EButtonGroup bg, int index)
   {
      if (bg == this.styleGroup) {
        selectStyle(this.styleGroup.getSelectIndex());
      }
   }

   /**
    * Widths below 0.1 are treated as 0.5. The first width item whose width equals the value
    * exactly, as a float, is selected. If nothing matches, the selection is left as it was.
    */
   private void selectWidth(float width)
   {
      if (width < 0.1D)
      {
         width = 0.5F;
      }
      int count = this.widthBox.getItemCount();
      for (int i = 0; i < count; i++)
      {
         BorderLine p = (BorderLine)this.widthBox.getItemAt(i);
         if (p.getWidth() == width)
         {
            this.widthBox.setSelectedIndex(i);
            break;
         }
      }
   }

   /**
    * Below 64, which includes -1, the width comes from the selected widthBox item; otherwise it is
    * the spinner value cast to float.
    */
   private float getSelectedWidth()
   {
      if (selectedIndex < 64)
      {
         BorderLine line = (BorderLine)this.widthBox.getSelectedItem();

         return line.getWidth();
      }

      float val = (float)this.sizeSpinner.getValue();

      return val;
   }

   protected Component getSelectedStyleButton()
   {
      return this.styleButtons[this.styleIndex];
   }

   /**
    * Only takes effect if called before buildLayout, and only when the owner's type is 1.
    */
   public static void setPendingType(int type)
   {
      pendingType = type;
   }

   /**
    * Returns the encoded index: below 64 for a list line, 64 or more for an art border.
    */
   protected int getSelectionIndex()
   {
      return this.selectedIndex;
   }
}
