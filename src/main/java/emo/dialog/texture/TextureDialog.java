/*
 * Runs a modal fill-effects dialog whose tabbed panels each produce a paint or image for a shared
 * sample swatch, and writes the chosen fill back into the attribute table. The constructor reads
 * the stored fill type for the index dialogLib and seeds the attribute pair buffer through
 * resetDialogInfo, which replaces dialogLib with the flushed index. It then builds only the panel
 * for that fill; stateChanged builds the others the first time their tab is shown. OK lets the
 * selected panel commit, adds the fill type and rotate-with-shape state to the pair buffer, and
 * flushes again; showTextureDialog returns the resulting dialogLib. When type is 1 the texture and
 * picture tabs are left out, so tab 1 holds the pattern panel.
 */
package emo.dialog.texture;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;

import emo.doors.AttrTable;
import emo.doors.ShortPairBuffer;
import emo.system.AppContext2;
import app.chart.style.ColorPalette;
import app.panel.geometry.FontDialogGeometry;
import ui.LayoutMetrics;
import game.commonkit.CellAttributes3;
import game.commonkit.AttrStyleApplier;
import game.commonkit.ColorUtil2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TextureDialog extends EDialog implements PropertyChangeListener, ChangeListener, ActionListener {

	/**
	 * 应用程序的主控
	 */
	private AppContext2 mainControl;
	/**
	 * "确定"
	 */
	private EButton okButton;
	/**
	 * "取消"
	 */
	private EButton cancelButton;
	/**
	 * "示例:"
	 */
	private ELabel sampleLabel;
	/**
	 * 显示效果的示例区域
	 */
	private PaintSwatch sampleArea = new PaintSwatch(null);
	/**
	 * 选项卡窗口
	 */
	private ETabbedPane tabbedPane = new ETabbedPane();

	/**
	 * 渐变面板
	 */
	private FillEffectPanel gradientPanel;

	/**
	 * 纹理面板
	 */
	ColorPickerButton texturePanel;

	/**
	 * 图案面板
	 */
	private TextureSettingPanel patternPanel;

	/**
	 * 图片面板
	 */
	private ImagePreviewOwner picturePanel;

	/**
	 * "随图形旋转填充效果"
	 */
	private ECheckBox rotateCheckBox;

	/**
	 * 配色方案
	 */
	private ColorPalette scheme;

	/**
	 * 颜色索引表
	 */
	private int[] colorMap;

	/**
	 * 判断此选项卡内部元件是否已经初始化
	 */
	boolean[] hasInitialized = new boolean[4];

	/**
	 * 对话框初始化标识
	 */
	private static int id;

	/**
	 * Set true only after OK has committed and closed the dialog; Cancel sets it false, so callers
	 * should check it before using the returned index.
	 */
	public boolean isOK;

	/**
	 * Holds three kinds of value over its life: the stored fill type during construction (-2 when
	 * the fill is mixed or invalid), the selected tab index once stateChanged has run, and again a
	 * fill type after OK remaps it.
	 */
	private int currentIndex = -1;

	/**
	 * 是否切换到纹理选项卡
	 */
	boolean isCheck;

	/**
	 * 填充属性索引
	 */
	private int dialogLib;

	/**
	 * 用户选中时的AttrTable文档对象
	 */
	private AttrTable attrLib;

	/**
	 * 用户选中时的属性类型
	 */
	private int attrType = 0x10000017;

	/**
	 * 用户使用的APP
	 */
	private int type = -1;

	/**
	 * 纹理图像
	 */
	private BufferedImage image1;

	/**
	 * 图片选项卡的图像
	 */
	private BufferedImage image2;

	@Override
	public void propertyChange(PropertyChangeEvent pe) {
		// "stateChange" enables OK and, for type 0 outside the pattern tab, turns the rotate box
		// on and ticks it if it was disabled; "ActionPerformed" also submits at once through
		// doClick.
		if (pe.getPropertyName().equals("stateChange")) {
			okButton.setEnabled(true);
			if (!rotateCheckBox.isEnabled() && currentIndex != 2 && type == 0) {
				rotateCheckBox.setSelected(true);
				rotateCheckBox.setEnabled(true);
			}
		} else if (pe.getPropertyName().equals("ActionPerformed")) {
			okButton.setEnabled(true);
			rotateCheckBox.setEnabled(type == 0);
			okButton.doClick();
		} else if (pe.getPropertyName().equals("FocusChange"))
			okButton.requestFocus();
	}

	/**
	 * All three constructors must set type, dialogLib and the images before initComponent, because
	 * it reads them to pick tabs, layout and the starting panel. This form leaves both images
	 * null, so they are taken from attrLib where needed.
	 */
	public TextureDialog(AppContext2 mainControl, Frame parent, AttrTable attrLib,
			String title, int dialogLib, ColorPalette scheme, int type, int[] colorMap) {
		super(parent, true);
		this.mainControl = mainControl;
		this.attrLib = attrLib;
		setTitle(title);
		this.scheme = scheme;
		this.colorMap = colorMap;
		this.type = type;
		this.dialogLib = dialogLib;
		initComponent();
		setResizable(false);
	}

	/**
	 * Passes preloaded images so resetDialogInfo and the texture and picture panels can reuse them
	 * instead of reading them from attrLib.
	 */
	public TextureDialog(AppContext2 mainControl, AttrTable attrLib,
			String title, int dialogLib, ColorPalette scheme, Frame parent, int type,
			BufferedImage image1, BufferedImage image2, int[] colorMap) {
		super(parent, true);
		this.mainControl = mainControl;
		this.attrLib = attrLib;
		setTitle(title);
		this.scheme = scheme;
		this.colorMap = colorMap;
		this.type = type;
		this.dialogLib = dialogLib;
		this.image1 = image1;
		this.image2 = image2;
		initComponent();
		setResizable(false);
	}

	/**
	 * Same as the Frame-parented form, but owned by another dialog.
	 */
	public TextureDialog(AppContext2 mainControl, AttrTable attrLib,
			String title, int dialogLib, ColorPalette scheme, EDialog parent, int type,
			BufferedImage image1, BufferedImage image2, int[] colorMap) {
		super(parent, true);
		this.mainControl = mainControl;
		this.attrLib = attrLib;
		setTitle(title);
		this.scheme = scheme;
		this.colorMap = colorMap;
		this.type = type;
		this.dialogLib = dialogLib;
		this.image1 = image1;
		this.image2 = image2;
		initComponent();
		setResizable(false);
	}

	/**
	 * Lays out the swatch, tabs and buttons, picks the starting tab from the stored fill, and
	 * builds only that tab's panel.
	 */
	private void initComponent() {
		int x0 = FontDialogGeometry.tabWidth + 0 + FontDialogGeometry.gap, y0 = 0;

		// 初始化相关元件
		sampleArea.setSize(FontDialogGeometry.sampleWidth, FontDialogGeometry.sampleHeight);
		sampleArea.setBorder(BorderFactory.createLineBorder(Color.black));
		EBeanUtilities.added(sampleArea, panel, FontDialogGeometry.tabWidth + 0 + FontDialogGeometry.gap,
				FontDialogGeometry.sampleY, FontDialogGeometry.sampleWidth, FontDialogGeometry.sampleHeight);

		EBeanUtilities.added(tabbedPane, panel, 0, y0, FontDialogGeometry.tabWidth + 0,
				FontDialogGeometry.tabHeight + 0);

		int buttonXLeft = FontDialogGeometry.tabWidth + 0 + FontDialogGeometry.gap;
		// Stacks OK and Cancel up from the bottom of the tab area; for type 1 the pair moves up a
		// further DPI-adjusted 20 to match the shorter dialog.
		int buttonYTop = FontDialogGeometry.tabHeight + FontDialogGeometry.bottomSpace + y0
				- LayoutMetrics.buttonGap * 2 - LayoutMetrics.buttonHeight
				- 0 - (type == 1 ? UIConstants.DPIAdjust(20) : 0);

		okButton = new EButton("确定", panel, buttonXLeft, buttonYTop, this);
		okButton.setEnabled(false);
		cancelButton = new EButton("取消", panel, buttonXLeft, buttonYTop
				+ LayoutMetrics.buttonHeight + LayoutMetrics.buttonGap, this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		setButton(okButton, cancelButton);

		sampleLabel = new ELabel("示例:");
		panel.add(sampleLabel);
		sampleLabel.added(panel, buttonXLeft, FontDialogGeometry.sampleLabelY);

		String str = "随图形旋转填充效果(W)";
		char acc = 'W';
		rotateCheckBox = new ECheckBox(str, false, acc, this);
		rotateCheckBox.setEnabled(false);
		// For type 1 the check box is placed at x = Integer.MAX_VALUE, outside the visible area,
		// and gets no listener.
		rotateCheckBox.added(panel, type == 1 ? Integer.MAX_VALUE : 0, FontDialogGeometry.tabHeight + 0
				+ LayoutMetrics.buttonHeight);
		if (type != 1)
			rotateCheckBox.addActionListener(this);

		// Tab order is gradient, texture, pattern, picture; with type 1 only gradient (0) and
		// pattern (1) are added.
		tabbedPane.addTab("渐进色", new JPanel());
		if (type != 1)
			tabbedPane.addTab("纹理", new JPanel());
		tabbedPane.addTab("图案", new JPanel());
		if (type != 1)
			tabbedPane.addTab("图片", new JPanel());

		boolean isNormal = CellAttributes3.isValid(attrLib, attrType, dialogLib);
		if (isNormal && !CellAttributes3.isMixed(attrLib, attrType, dialogLib)) {
			currentIndex = CellAttributes3.getFillType(attrLib, attrType, dialogLib);
			// Values outside -1..3 become -2. For type 1 any positive fill type maps to 1, the
			// pattern tab there; for example, stored fill 2 or 3 gives 1.
			currentIndex = currentIndex < -1 || currentIndex > 3 ? -2
					: currentIndex > 0 && (type == 1) ? 1 : currentIndex;
		} else
			currentIndex = -2;

		// The picture fill is left out because resetDialogInfo only loads its image. A -2 index
		// matches no branch there and only flushes.
		if (isNormal)
			if (currentIndex != 3)
				resetDialogInfo();

		// 重新设置"随图形旋转填充效果"状态值
		if (currentIndex >= 0 && currentIndex <= 3) {
			if (!rotateCheckBox.isEnabled())
				rotateCheckBox.setEnabled(type == 0);
			if (rotateCheckBox.isEnabled()) {
				int state = CellAttributes3.getRotateWithShape(attrLib, attrType, dialogLib);
				setFillRotateState(state);
			}
		}

		// The hasInitialized flag is set before building so stateChanged won't build the panel
		// again. For type 1, index 1 is the pattern panel, so both flags 1 and 2 are set. The -1
		// and -2 cases fall through to the gradient panel.
		if (currentIndex == 1) {
			if (type != 1) {
				hasInitialized[1] = true;
				initTexturePanel();
			} else {
				hasInitialized[2] = true;
				hasInitialized[1] = true;
				initPatternPanel();
			}
		} else if (currentIndex == 2) {
			hasInitialized[2] = true;
			initPatternPanel();
		} else if (currentIndex == 3) {
			hasInitialized[3] = true;
			initPicturePanel();
		} else {
			hasInitialized[0] = true;
			initGradientPanel();
		}

		// The listener is added before the selection so that choosing a non-zero tab goes through
		// stateChanged, which fills the swatch and sets the OK state.
		tabbedPane.addChangeListener(this);
		tabbedPane.setSelectedIndex(currentIndex <= 0 ? 0 : (type == 1) ? 1 : currentIndex);

		// 初始化对话框大小
		id = init(id, x0 + LayoutMetrics.buttonWidth, cancelButton.getY()
				+ LayoutMetrics.buttonGap + LayoutMetrics.buttonHeight + y0
				- (type == 1 ? UIConstants.DPIAdjust(6) : 0));
	}

	/**
	 * Centres the dialog on the screen and starts a ModalRunner thread before the modal setVisible
	 * call, which blocks until the dialog closes. Returns the current dialogLib, which OK replaces
	 * with the committed index.
	 */
	public int showTextureDialog() {
		getRootPane().setDefaultButton(okButton);

		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension f = getSize();

		setLocation(new Point((dim.width - f.width) / 2, (dim.height - f.height) / 2));
		setModal(true);

		ModalRunner mRunner = new ModalRunner(this);
		new Thread(mRunner).start();
		setVisible(true);

		return dialogLib;
	}

	/**
	 * 重新设置对话框相关信息
	 */
	private void resetDialogInfo() {
		// Every branch only queues pairs in this buffer; nothing reaches the attribute table until
		// flushTo at the end.
		ShortPairBuffer shortProps = attrLib.getPairBuffer();
		if (currentIndex == -1) {
			boolean isNull = CellAttributes3.isColorNull(attrLib, attrType, dialogLib);
			// A scheme colour index is used only when the colour is not null; -1 sends the code to
			// the explicit-colour path.
			final int index = isNull ? -1 : CellAttributes3.getSchemeColorIndex(attrLib, attrType, dialogLib);
			if (index != -1 && scheme != null) {
				shortProps.putPair(-226, index);
				short m = (short) index;
				// Only the low 16 bits are tested. Indices 1..11 are copied to -218, and 0 adds
				// nothing more; index 5 with type 1..3 writes 4 instead. For example, index 5 with
				// type 2 gives -226 = 5 and -218 = 4.
				if (m >= 0 && m <= 11) {
					if (m == 5 && type >= 1 && type <= 3)
						shortProps.putPair(-218, 4);
					else if (m != 0)
						shortProps.putPair(-218, index);
				}
			} else { // 根据前景色才能确定
				// Without a scheme index the RGB goes to -215 for type 1 and to -217 for types
				// 2..4; any other type uses -215 only for pure white and -217 for the rest.
				Color color = isNull ? null : CellAttributes3.getColor(attrLib, attrType, dialogLib);
				if (color != null) {
					shortProps.putPair(-208, color.getRGB());
					if (type == 1)
						shortProps.putPair(-215, color.getRGB());
					else if (type >= 2 && type <= 4)
						shortProps.putPair(-217, color.getRGB());
					else
						if (color.equals(Color.white))
							shortProps.putPair(-215, color
									.getRGB());
						else
							shortProps.putPair(-217, color
									.getRGB());
				}
			}

		} else if (currentIndex == 1) {
			// For the texture fill, the average colour of the texture image (loaded on first use)
			// is stored in place of a single colour.
			if (type != 1 && CellAttributes3.getGradientVariant(attrLib, attrType, dialogLib) != -1) {

				if (image1 == null)
					image1 = CellAttributes3.getCellImage(attrLib, attrType, dialogLib, scheme,
							colorMap);
				Color color = ColorUtil2.averageColor(image1);
				if (color != null) {
					shortProps.putPair(-208, color.getRGB());
					shortProps.putPair(-217, color.getRGB());
				}
			} else if (CellAttributes3.getPictureMode(attrLib, attrType, dialogLib) != -1) {
				int index = CellAttributes3.getPrimaryColorIndex(attrLib, attrType, dialogLib);
				Color color = CellAttributes3.getPrimaryColor(attrLib, attrType, dialogLib);
				if (index != -1 && scheme != null)
					shortProps.putPair(-226, index);
				else if (color != null)
					shortProps.putPair(-208, color.getRGB());

				index = CellAttributes3.getSecondaryColorIndex(attrLib, attrType, dialogLib);
				color = CellAttributes3.getSecondaryColor(attrLib, attrType, dialogLib);
				if (index != -1 && scheme != null)
					shortProps.putPair(-225, index);
				else if (color != null)
					shortProps.putPair(-206, color.getRGB());
			}
		} else if (currentIndex == 0) {
			if (CellAttributes3.getGradientIndex(attrLib, attrType, dialogLib) != -1) {
				// This local type is the gradient kind read from the table and hides the type
				// field for the rest of this block.
				int type = CellAttributes3.getFillKind(attrLib, attrType, dialogLib);
				if (type >= 0 && type <= 2) {
					if (type == 2) {
						int cl = AttrStyleApplier.findAttributeInRange(attrLib, attrType, dialogLib,
								-230);
						// Only non-negative values are cut to 16 bits, so a negative sentinel
						// stays negative and fails the range test below.
						int colorIndex = cl >= 0 ? (short) cl : cl;
						if (scheme != null && colorIndex >= 0 && colorIndex < 12) {
							shortProps.putPair(-218, cl);
							shortProps.putPair(-216,
									cl);

						} else {
							Color[] array = CellAttributes3.resolveColors(attrLib, attrType,
									dialogLib, scheme, colorMap);
							int[] index = CellAttributes3
									.getColorIndices(attrLib, attrType, dialogLib);
							boolean isNoArrayNull = index == null
									|| index.length == 0;
							// When neither indices nor colours are stored, a white-to-gray pair is
							// used so the first and last stops exist.
							if (isNoArrayNull && (array == null || array.length == 0))
								array = new Color[] { Color.white, Color.gray };
							// The stop count comes from the index array when there is one,
							// otherwise from the colour array.
							int len = isNoArrayNull ? array.length : index.length;
							// Compares references, so two equal but separate Color objects count
							// as two colours.
							boolean isOneColor = array[0] == array[len - 1];
							// The first stop is written as a scheme index when it is valid and
							// below 12, otherwise as an RGB value. A single-colour gradient goes
							// to the second-colour key instead.
							if (!isNoArrayNull && index[0] != -1 && ((short) index[0]) < 12)
								if (!isOneColor)
									shortProps.putPair(-218, index[0]);
								else
									shortProps.putPair(-216, index[0]);
							else if (!isOneColor)
								shortProps.putPair(-217,
										array[0].getRGB());
							else
								shortProps.putPair(-215, array[0]
										.getRGB());
							// The last stop is written only for a two-colour gradient, again as an
							// index if valid, else as RGB.
							if (!isNoArrayNull && (index[len - 1] != -1)
									&& ((short) index[len - 1]) < 12) {
								if (!isOneColor)
									shortProps.putPair(-216,
											index[len - 1]);
							} else if (!isOneColor)
								shortProps.putPair(-215, array[len - 1]
										.getRGB());
						}
					} else {
						// Kinds 0 and 1 use the fore colour; kind 1 adds the back colour as its
						// second colour.
						int index = CellAttributes3.getForeColorIndex(attrLib, attrType, dialogLib);
						Color color = CellAttributes3.getForeColor(attrLib, attrType, dialogLib);
						if (index != -1 && scheme != null)
							shortProps.putPair(-218, index);
						else if (color != null)
							shortProps.putPair(-217, color.getRGB());
						if (type == 1) {
							int cl = CellAttributes3.getBackColorIndex(attrLib, attrType, dialogLib);
							Color c = CellAttributes3.getBackColor(attrLib, attrType, dialogLib);
							if (cl != -1 && scheme != null)
								shortProps.putPair(-216, cl);
							else if (c != null)
								shortProps.putPair(-215, c.getRGB());
						}
					}
				}
			}
		} else if (currentIndex == 2) {
			if (CellAttributes3.getPictureMode(attrLib, attrType, dialogLib) != -1) {
				int index = CellAttributes3.getPrimaryColorIndex(attrLib, attrType, dialogLib);
				Color color = CellAttributes3.getPrimaryColor(attrLib, attrType, dialogLib);
				if (index != -1 && scheme != null)
					shortProps.putPair(-226, index);
				else if (color != null)
					shortProps.putPair(-208, color.getRGB());

				index = CellAttributes3.getSecondaryColorIndex(attrLib, attrType, dialogLib);
				color = CellAttributes3.getSecondaryColor(attrLib, attrType, dialogLib);
				if (index != -1 && scheme != null)
					shortProps.putPair(-225, index);
				else if (color != null)
					shortProps.putPair(-206, color.getRGB());
			}
		} else if (currentIndex == 3 && image2 == null) {
			image2 = CellAttributes3.loadImageWithEffects(attrLib.getDocument().getContext(), attrLib, attrType,
					dialogLib, CellAttributes3.getPictureObject(attrLib, attrType, dialogLib),
					CellAttributes3.getPicturePath(attrLib, attrType, dialogLib),
					scheme, colorMap, true);
		}

		// 写回收集的属性，得到新的属性索引
		dialogLib = shortProps.flushTo(attrType, dialogLib);
	}

	/**
	 * With a mixed or invalid fill (-2) the panel gets -1 in place of dialogLib. Each panel
	 * builder also registers the dialog as its property listener and connects the swatch.
	 */
	private void initGradientPanel() {
		gradientPanel = new FillEffectPanel(mainControl.frame, scheme, this, type, colorMap);
		gradientPanel.setOpaque(false);
		gradientPanel.setTarget(sampleArea);
		gradientPanel.addPropertyChangeListener(this);
		gradientPanel.applyDocument(attrLib,
				currentIndex == -2 ? -1 : dialogLib);
		tabbedPane.setComponentAt(0, gradientPanel);
		tabbedPane.revalidate();
	}

	private void initTexturePanel() {
		texturePanel = new ColorPickerButton(mainControl, this);
		texturePanel.setOpaque(false);
		texturePanel.setOwnerDialog(this);
		texturePanel.setSampleArea(sampleArea);
		texturePanel.addPropertyChangeListener(this);
		texturePanel.applyDocument(attrLib, currentIndex == -2 ? -1 : dialogLib, image1);
		tabbedPane.setComponentAt(1, texturePanel);
		tabbedPane.revalidate();
	}

	private void initPatternPanel() {
		patternPanel = new TextureSettingPanel(scheme, this, type, colorMap);
		patternPanel.setOpaque(false);
		patternPanel.setListener(sampleArea);
		patternPanel.addPropertyChangeListener(this);
		patternPanel.loadCell(attrLib, currentIndex == -2 ? -1 : dialogLib);
		// The pattern panel goes at tab 1 when type is 1, because that layout has only two tabs.
		tabbedPane.setComponentAt(type == 1 ? 1 : 2, patternPanel);
		tabbedPane.revalidate();
	}

	private void initPicturePanel() {
		picturePanel = new ImagePreviewOwner(mainControl, this, type);
		picturePanel.setOpaque(false);
		picturePanel.setOwnerDialog(this);
		picturePanel.setSampleArea(sampleArea);
		picturePanel.addPropertyChangeListener(this);
		picturePanel.applyDocument(attrLib, currentIndex == -2 ? -1 : dialogLib, image2);
		tabbedPane.setComponentAt(3, picturePanel);
		tabbedPane.revalidate();
	}

	/**
	 * 根据类型获得相应应用程序名称
	 * 
	 * @param appType
	 *            应用程序类型
	 * @return 应用程序名称
	 */
	static String getCurrentApp(int appType) {
		String str = "";
		switch (appType) {
		case 0:
			str = "SS/dialog/";
			break;
		case 1:
			str = "WP/dialog/";
			break;
		default:
			str = "PG/dialog/";
			break;
		}
		return str;
	}

	@Override
	public void extraAction() {
		okButton.removeActionListener(this);
		cancelButton.removeActionListener(this);
		tabbedPane.removeChangeListener(this);
		if (gradientPanel != null) {
			gradientPanel.removePropertyChangeListener(this);
			gradientPanel.dispose();
			gradientPanel = null;
		}
		if (texturePanel != null) {
			texturePanel.removePropertyChangeListener(this);
			texturePanel.dispose();
			texturePanel = null;
		}
		if (patternPanel != null) {
			patternPanel.removePropertyChangeListener(this);
			patternPanel.dispose();
			patternPanel = null;
		}
		if (picturePanel != null) {
			picturePanel.removePropertyChangeListener(this);
			picturePanel.dispose();
			picturePanel = null;
		}
		tabbedPane.setAutoscrolls(false);
		tabbedPane = null;
		if (sampleArea != null) {
			sampleArea.setPaint(null);
			sampleArea = null;
		}
		dialogLib = -1;
		cancelButton = null;
		okButton = null;
		sampleArea = null;
		sampleLabel = null;
		if (rotateCheckBox != null) {
			rotateCheckBox.removeActionListener(this);
			rotateCheckBox = null;
		}
		image1 = null;
		image2 = null;
		scheme = null;
		colorMap = null;
		hasInitialized = null;
		attrLib = null;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// The previous tab's component is hidden first and the new one shown at the end.
		ETabbedPane tabbedPane = (ETabbedPane) (e.getSource());
		if (currentIndex >= 0 && currentIndex <= 3)
			tabbedPane.getComponentAt(currentIndex).setVisible(false);
		int index = tabbedPane.getSelectedIndex();
		// 纹理未就绪时切回纹理选项卡
		if (currentIndex == 1 && !isCheck && type != 1) {
			if (!texturePanel.isTextureValid()) {
				isCheck = true;
				tabbedPane.setSelectedIndex(currentIndex);
				isCheck = false;
				return;
			}
		}
		if (!tabbedPane.hasFocus() && tabbedPane.isRequestFocusEnabled())
			tabbedPane.requestFocus();
		// Each case builds its panel on first visit, shows the panel's paint or image in the
		// swatch, and enables OK only when one exists. Rotation is enabled only for type 0 and
		// never for patterns.
		switch (index) {
		case 0:
			if (!hasInitialized[0]) {
				hasInitialized[0] = true;
				initGradientPanel();
			}
			if (!gradientPanel.hasPaint()) {
				okButton.setEnabled(false);
				rotateCheckBox.setEnabled(false);
				sampleArea.setPaint(null);
			} else {
				Paint paint = gradientPanel
						.getPaint(new Rectangle(sampleArea.getSize()));
				sampleArea.setPaint(paint);
				okButton.setEnabled(true);
				rotateCheckBox.setEnabled(type == 0);
			}
			break;
		case 1:
			if (type != 1) {
				if (!hasInitialized[1]) {
					hasInitialized[1] = true;
					initTexturePanel();
				}
				TexturePaint tPaint = texturePanel.getTextureList()
						.getTexturePaint(true);
				if (tPaint == null) {
					okButton.setEnabled(false);
					rotateCheckBox.setEnabled(false);
					sampleArea.setPaint(null);
				} else {
					sampleArea.setPaint(tPaint);
					okButton.setEnabled(true);
					rotateCheckBox.setEnabled(type == 0);
				}
			} else {
				if (!hasInitialized[2]) {
					hasInitialized[2] = true;
					initPatternPanel();
				}
				TexturePaint pPaint = patternPanel.getTexturePaint();
				if (pPaint == null) {
					okButton.setEnabled(false);
					sampleArea.setPaint(null);
				} else {
					sampleArea.setPaint(pPaint);
					okButton.setEnabled(true);
				}
				rotateCheckBox.setEnabled(false);
				// Fills an empty description label from the pattern chooser when a pattern is
				// already selected.
				if (patternPanel.getDescriptionLabel().getText()
						.equals("") && (patternPanel.getPatternChooser().getSelected() > -1))
					patternPanel.getDescriptionLabel().setText(
							patternPanel.getPatternChooser().getDescription(
									patternPanel.getPatternChooser().getSelected()));
			}
			break;
		case 2:
			if (!hasInitialized[2]) {
				hasInitialized[2] = true;
				initPatternPanel();
			}
			TexturePaint pPaint1 = patternPanel.getTexturePaint();
			if (pPaint1 == null) {
				okButton.setEnabled(false);
				sampleArea.setPaint(null);
			} else {
				sampleArea.setPaint(pPaint1);
				okButton.setEnabled(true);
			}
			rotateCheckBox.setEnabled(false);
			if (patternPanel.getDescriptionLabel().getText()
					.equals("") && patternPanel.getPatternChooser().getSelected() > -1)
				patternPanel.getDescriptionLabel().setText(
						patternPanel.getPatternChooser().getDescription(
								patternPanel.getPatternChooser().getSelected()));
			break;
		case 3:
			if (!hasInitialized[3]) {
				hasInitialized[3] = true;
				initPicturePanel();
			}
			BufferedImage image = picturePanel.getPicture();
			sampleArea.setImage(image);
			if (image == null) {
				okButton.setEnabled(false);
				rotateCheckBox.setEnabled(false);
			} else {
				okButton.setEnabled(true);
				rotateCheckBox.setEnabled(type == 0);
			}
			break;
		}
		// From here on currentIndex is a tab index, which differs from the fill type only for tab
		// 1 when type is 1.
		currentIndex = index;
		if (currentIndex >= 0 && currentIndex <= 3)
			tabbedPane.getComponentAt(currentIndex).setVisible(true);
		tabbedPane.repaint();
	}

	/**
	 * 设置调整"随图形旋转填充效果"状态
	 * 
	 * @param state
	 *            0代表false;1代表true;其他值代表灰态
	 */
	public void setFillRotateState(int state) {
		if (state == 0) {
			rotateCheckBox.setThreeState(false);
			rotateCheckBox.setSelected(false);
		} else if (state == 1) {
			rotateCheckBox.setThreeState(false);
			rotateCheckBox.setSelected(true);
		} else {
			rotateCheckBox.setThreeState(true);
			rotateCheckBox.setState(1);
		}
	}

	/**
	 * 获取“随图形旋转填充效果”状态
	 * 
	 * @return 0代表false;1代表true;其他值代表灰态
	 */
	public int getFillRotateState() {
		// Maps the box state to the stored value: 0 gives 0, 2 gives 1, and the middle state 1
		// gives -1.
		int state = rotateCheckBox.getState();
		if (state == 0)
			return 0;
		else if (state == 2)
			return 1;
		else
			return -1;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		Object obj = ae.getSource();
		if (obj instanceof EButton) {
			EButton btn = (EButton) obj;
			if (btn.equals(okButton)) {
				currentIndex = tabbedPane.getSelectedIndex();
				// Turns the tab index back into a fill type: with type 1, tab 1 is the pattern,
				// which is fill type 2.
				currentIndex = currentIndex == 1 ? (type == 1 ? 2 : 1)
						: currentIndex;
				// Once the texture panel has been built, an invalid texture blocks OK whichever
				// tab is selected.
				if (texturePanel != null) {
					if (!texturePanel.isTextureValid())
						return;
				}
				if (currentIndex == 0)
					dialogLib = gradientPanel.commitAttributes();
				else if (currentIndex == 1) {
					if (type != 1)
						dialogLib = texturePanel.commitAttributes();
					else
						dialogLib = patternPanel.commitStyle();
				} else if (currentIndex == 2) {
					dialogLib = patternPanel.commitStyle();
				} else if (currentIndex == 3) {
					dialogLib = picturePanel.commitAttributes();
				}
				// These pairs go over the index the panel just committed: the fill type under
				// -231, 0 under -104 and the rotate state under -213. The flush gives the index
				// returned to the caller.
				ShortPairBuffer shortProps = attrLib.getPairBuffer();
				shortProps.putPair(-231, currentIndex);
				shortProps.putPair(-104, 0);
				shortProps.putPair(-213, getFillRotateState());
				dialogLib = shortProps.flushTo(attrType, dialogLib);
				close();
				isOK = true;
			} else if (btn.equals(cancelButton))
				isOK = false;
		}
	}

	/**
	 * Uses the fill type left by OK. With type 1, OK leaves only 0 or 2, so this returns null.
	 */
	public BufferedImage getImage() {
		switch (currentIndex) {
		case 1:
			return texturePanel.getTextureImage();
		case 3:
			return picturePanel.getPicture();
		default:
			return null;
		}
	}

}
