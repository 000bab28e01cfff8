/*
 * Builds a dialog where the user collects image files, orders, checks, moves and deletes them, and
 * picks a pictures-per-slide layout, a frame style and an optional template file. On confirm it
 * inserts one picture object per file onto newly added slides. filePaths holds the ordered file
 * list and selectedFlags the parallel checked state, and slideCount mirrors the list length. The
 * list model, the preview panel and the buttons are rebuilt from these after every change. Frame
 * styles come from parallel seven-entry tables indexed by frameCombo, and applyFrameStyle applies
 * them both to draw small preview icons and to style inserted pictures. On confirm,
 * actionPerformed validates the files and the template, adds enough slides, then insertSlides
 * places each picture through insertSlide and placePicture.
 */
package app.shape.edit;

import app.cloud.account.DraggableDialog;
import app.dalsavia.AppState;
import app.format2.PictureObject;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.listformat.ListFormatUtil;
import app.listformat.ShapeAttributes;
import app.listformat.ShapeBorderAttributes;
import app.shape.connector.IconStyles;
import app.imagecache.DocumentModel;
import app.slide.layout.PresentationSlide;
import app.slide.paste.PasteUtil;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.view.layout.event.DropEvent;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import emo.commonkit.image.ImageUtils;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.ebeans.taskpane.ETPButton;
import emo.interfaces.graphics.ISolidObject;
import emo.page.taskpane.DesignTemplatePane;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.MessageBox;
import app.ui.toolbar.TreeSizes;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;

/**
 * Acts as its own listener for every button, both combo boxes and the picture list, so
 * actionPerformed and the mouse and key handlers tell controls apart by the event source.
 */
public class PictureInsertDialog extends DraggableDialog implements ActionListener, MouseListener, KeyListener {
	private AppContext2 app;
	/**
	 * Pointer offset inside the dialog. mouseMoved records it and mouseDragged subtracts it from
	 * the screen position, so the window keeps the same grab point while it moves.
	 */
	public Point lastMousePoint;
	private int resultCode;
	private EPanel contentPanel;
	private EPanel toolbarPanel;
	private ELabel titleLabel;
	private EMenuItem closeItem;
	private EPanel lowerPanel;
	private RoundedFramePanel albumPanel;
	private EPanel optionsPanel;
	private EButton fileButton;
	private EList slideList;
	private SlideListRenderer slideRenderer;
	private DefaultListModel slideListModel;
	private RoundedFramePanel previewHost;
	private ImagePreviewPanel previewPanel;
	private ELabel previewMessage;
	private ETPButton moveUpButton;
	private ETPButton moveDownButton;
	private EButton deleteButton;
	private ELabel formatLabel;
	/**
	 * Index 0 and 1 mean one picture per slide, 2 means two and 3 means four. This mapping is
	 * repeated in actionPerformed, insertSlide, createPreviewIcon, updatePreviewArea and
	 * placePicture, so reordering layoutNames means changing all of them.
	 */
	EComboBox layoutCombo;
	private ELabel frameLabel;
	private EComboBox frameCombo;
	private ELabel themeLabel;
	private ETextField pathField;
	private EButton browseButton;
	/**
	 * Template file from the browse button or the typed path. It is passed to addSlides on
	 * confirm, and null means no template.
	 */
	private File selectedFile;
	private EPanel previewArea;
	private ImageIcon previewIcon;
	/**
	 * Number of entries in filePaths, kept in step by refreshSlides and deleteSelected. moveSlide
	 * and the preview fallbacks read it instead of filePaths.length.
	 */
	private int slideCount;
	/**
	 * Ordered image paths, one per list row. It is null until files are added and becomes null
	 * again after every entry is deleted.
	 */
	private String[] filePaths;
	/**
	 * Checked state per row, parallel to filePaths. The move and delete actions work on these
	 * flags, not on the list's own selection.
	 */
	boolean[] selectedFlags;
	private String[] layoutNames = new String[] {
		"适应幻灯片尺寸",
		"1 张图片",
		"2 张图片",
		"4 张图片",
	};
	/**
	 * Seven entries. Every style table filled in the constructor also has seven, so one frameCombo
	 * index reads one value from each table.
	 */
	private String[] frameNames = new String[] {
		 "矩形",
		 "圆角矩形",
		 "简单框架,白色",
		 "简单框架,黑色",
		 "复杂框架,黑色",
		 "居中矩形阴影",
		 "柔化边缘矩形"
	};
	// The style tables below are indexed by the frame shape chosen in frameCombo.
	private Color[] frameColors;
	/**
	 * Border width for frames 2 to 4 on inserted pictures. Preview icons use frameInsets instead,
	 * which gives a thinner line on the small image.
	 */
	private float[] frameLineWidths;
	/**
	 * Used twice: as the icon's border width and as the margin kept around the picture when the
	 * icon is drawn.
	 */
	private float[] frameInsets;
	private int[] frameLineStyles;
	private int[] lineAttrs;
	private int[] lineRows;
	private int[] frameLineCols;
	private int[] lineFlags;
	private int[] frameAlignments;
	private Color[] shadowColors;
	private int[] shadowSizes;
	/**
	 * Tables ending in Alt are read when applyFrameStyle draws a preview icon; the plain tables
	 * are read when it styles an inserted picture.
	 */
	private int[] shadowSizesAlt;
	private float[] frameGlowSizes;
	private float[] frameBlurSizes;
	private float[] frameAngles;
	private float[] frameOffsets;
	private float[] frameOffsetsAlt;
	private int[] shineFlags;
	private float[] shineAlphas;
	private float[] shineAlphasAlt;
	/**
	 * Extra margin per side for the preview icon so a frame's shadow stays inside the image. Only
	 * createPreviewIcon reads it.
	 */
	private int[] frameShadowInsets;

	/**
	 * Fills the style tables before anything reads them, then builds the controls. buildUi must
	 * run before disableConfirm and updateButtons, because those touch ok and the option controls
	 * it creates. show comes last, once the initial disabled state is in place.
	 */
	public PictureInsertDialog(AppContext2 app, Frame parent) {
		super(app.getMainFrame(), true);
		frameColors = new Color[] { null, null, Color.white, Color.black, Color.black, null, null };
		frameLineWidths = new float[] { 0.0F, 0.0F, 7.0F, 3.0F, 7.0F, 0.0F, 0.0F };
		frameInsets = new float[] { 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F };
		frameLineStyles = new int[7];
		lineAttrs = new int[] { -1, -1, -0, -0, 2, -1, -1 };
		lineRows = new int[] { -1, -1, -0, -0, -0, -1, -1 };
		frameLineCols = new int[] { -1, -1, 2, 2, 2, -1, -1 };
		lineFlags = new int[] { -1, -1, -0, -0, -0, -1, -1 };
		frameAlignments = new int[] { -1, -1, 1, 1, 2, 1, -1 };
		shadowColors = new Color[] { null, null, Color.black, Color.black, Color.black, Color.black, null };
		shadowSizes = new int[] { 0, 0, 60, 57, 0, 30, 0 };
		shadowSizesAlt = new int[] { 0, 0, 20, 57, 0, 10, 0 };
		frameGlowSizes = new float[] { 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F };
		frameBlurSizes = new float[] { 0.0F, 0.0F, 4.33F, 4.0F, 6.0F, 15.0F, 0.0F };
		frameAngles = new float[] { 0.0F, 0.0F, 90.0F, 45.0F, 0.0F, 0.0F, 0.0F };
		frameOffsets = new float[] { 0.0F, 0.0F, 1.4F, 3.0F, 0.0F, 0.0F, 0.0F };
		frameOffsetsAlt = new float[] { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F };
		shineFlags = new int[] { 0, 0, 0, 0, 0, 0, 1 };
		shineAlphas = new float[] { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 8.86F };
		shineAlphasAlt = new float[] { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 2.0F };
		frameShadowInsets = new int[] { 0, 0, 1, 1, 1, 2, 0 };
		this.app = app;
		this.resultCode = this.init(this.resultCode, TreeSizes.treeWidth, TreeSizes.treeHeight, false);
		this.buildUi();
		this.disableConfirm();
		this.updateButtons();
		super.show();
	}

	/**
	 * Creates every control before attaching this dialog as listener, because registerListeners
	 * dereferences each one.
	 */
	private void buildUi() {
		this.buildPanels();
		this.registerListeners();
	}

	/**
	 * Lays out the dialog with absolute bounds. A white title strip of treeNodeHeight runs across
	 * the top, the picture area and the options group are centred below it, and the insert and
	 * cancel buttons sit in the bottom-right corner.
	 */
	private void buildPanels() {
		this.panel.setBorder(BorderFactory.createLineBorder(ColorUtil.getColor(180, 180, 180)));
		this.contentPanel = new EPanel();
		this.panel.add(this.contentPanel);
		// The content panel is inset one pixel on every side so the grey line border of the outer
		// panel stays visible.
		this.contentPanel.setBounds(1, 1, TreeSizes.treeWidth - 2, TreeSizes.treeHeight - 2);
		this.contentPanel.setOpaque(true);
		this.contentPanel.setBackground(ColorUtil.getColor(247, 247, 247));
		this.toolbarPanel = new EPanel();
		this.contentPanel.add(this.toolbarPanel);
		this.toolbarPanel.setBounds(0, 0, this.contentPanel.getWidth(), TreeSizes.treeNodeHeight);
		this.toolbarPanel.setOpaque(true);
		this.toolbarPanel.setBackground(ColorUtil.getColor(255, 255, 255));
		EPanel panel = new EPanel();
		this.toolbarPanel.add(panel);
		// The title area stops one button width short of the right edge to leave room for the
		// close item.
		panel.setBounds(TreeSizes.treeInset, 0,
			this.contentPanel.getWidth() - TreeSizes.treeInset * 2 - TreeSizes.treeNodeWidth, TreeSizes.treeNodeHeight);
		this.titleLabel = new ELabel(" 相册");
		this.titleLabel.setIcon(ImageLoader.getIcon(8188, this.app.getAppType()));
		panel.add(this.titleLabel);
		this.titleLabel.setBounds(0, 0,
			this.contentPanel.getWidth() - TreeSizes.treeInset * 2 - TreeSizes.treeNodeWidth, TreeSizes.treeNodeHeight);
		this.closeItem = EMenuItem.create(null, ImageLoader.getIcon(53, this.app.getAppType()), "关闭", 0, 32768,
			1073758208);
		this.toolbarPanel.add(this.closeItem);
		this.closeItem.setBounds(this.contentPanel.getWidth() - TreeSizes.treeNodeWidth, 0, TreeSizes.treeNodeWidth,
			TreeSizes.treeNodeHeight);
		this.lowerPanel = new EPanel();
		this.contentPanel.add(this.lowerPanel);
		// The height covers the picture area, the options group and two and a half vertical gaps.
		// That is one gap above each block plus half a gap below the options.
		int listHeight = TreeSizes.treeRowHeight + TreeSizes.treeIconWidth + TreeSizes.treeIconHeight * 5 / 2;
		this.lowerPanel.setBounds(0, this.toolbarPanel.getHeight(), this.contentPanel.getWidth(), listHeight);
		this.albumPanel = new RoundedFramePanel(this, 1, TreeSizes.treeRowWidth, TreeSizes.treeRowHeight);
		this.lowerPanel.add(this.albumPanel);
		this.albumPanel.setBounds((this.lowerPanel.getWidth() - TreeSizes.treeRowWidth) / 2, TreeSizes.treeIconHeight,
			TreeSizes.treeRowWidth, TreeSizes.treeRowHeight);
		this.buildSlideControls();
		this.optionsPanel = new EPanel("相册选项", TreeSizes.treeRowWidth, TreeSizes.treeIconWidth);
		this.lowerPanel.add(this.optionsPanel);
		this.optionsPanel.setBounds((this.lowerPanel.getWidth() - TreeSizes.treeRowWidth) / 2,
			TreeSizes.treeIconHeight * 2 + this.albumPanel.getHeight(), TreeSizes.treeRowWidth,
			TreeSizes.treeIconWidth);
		this.buildOptionControls();
		this.ok = new EButton("插入(S)");
		this.contentPanel.add(this.ok);
		// Both buttons share the bottom row; insert sits one button width plus one inset further
		// left than cancel.
		this.ok.setBounds(this.contentPanel.getWidth() - 2 * (TreeSizes.treeLabelGap + TreeSizes.treeInset),
			this.contentPanel.getHeight() - TreeSizes.treeIconGap - TreeSizes.treeHandleSize, TreeSizes.treeLabelGap,
			TreeSizes.treeHandleSize);
		this.cancel = new EButton("取消");
		this.contentPanel.add(this.cancel);
		this.cancel.setBounds(this.contentPanel.getWidth() - (TreeSizes.treeLabelGap + TreeSizes.treeInset),
			this.contentPanel.getHeight() - TreeSizes.treeIconGap - TreeSizes.treeHandleSize, TreeSizes.treeLabelGap,
			TreeSizes.treeHandleSize);
	}

	/**
	 * Fills the picture area with three columns, each starting at rowY. The source label and file
	 * button go on the left, the checked list with its move and delete buttons in the middle, and
	 * the preview frame on the right.
	 */
	protected void buildSlideControls() {
		int rowY = TreeSizes.treeIconHeight;
		int margin = TreeSizes.treeInset;
		ELabel label = new ELabel("插入图片来自:");
		label.added(this.albumPanel, margin, rowY);
		label.setSize(TreeSizes.treeLabelGap, TreeSizes.treeHandleSize);
		this.fileButton = new EButton("文件(F)...", 'F');
		this.fileButton.added(this.albumPanel, margin, rowY + TreeSizes.treeIconHeight / 2 + label.getHeight());
		this.fileButton.setSize(TreeSizes.treeLabelGap, TreeSizes.treeHandleSize);
		// The middle column starts treeScrollWidth right of the margin. The preview column starts
		// one list width plus treePad further on.
		int rightX = margin + TreeSizes.treeScrollWidth;
		ELabel label1 = new ELabel("选择图片(R):");
		label1.added(this.albumPanel, rightX, rowY);
		label1.setSize(TreeSizes.treeLabelGap, TreeSizes.treeHandleSize);
		RoundedFramePanel listFrame = new RoundedFramePanel(this, 2, TreeSizes.treeGap, TreeSizes.treeMargin);
		listFrame.added(this.albumPanel, rightX, rowY + TreeSizes.treeIconHeight / 3 + label1.getHeight());
		listFrame.setSize(TreeSizes.treeGap, TreeSizes.treeMargin);
		this.slideListModel = new DefaultListModel<>();
		// The list is two pixels smaller than its frame and placed at (1, 1), leaving the frame's
		// one-pixel border uncovered. The preview panel below follows the same rule.
		this.slideList = new EList(this.slideListModel, TreeSizes.treeGap - 2, TreeSizes.treeMargin - 2, false);
		this.slideList.setOpaque(false);
		this.slideRenderer = new SlideListRenderer(this.slideList);
		this.slideList.setCellRenderer(this.slideRenderer);
		this.slideList.added(listFrame, 1, 1);
		this.moveUpButton = new ETPButton(null, null, ImageLoader.getIcon(1713, this.app.getAppType()));
		this.albumPanel.add(this.moveUpButton);
		this.moveUpButton.setBounds(rightX,
			rowY + TreeSizes.treeIconHeight / 3 + label1.getHeight() + TreeSizes.treeMargin + TreeSizes.treeIconHeight
				/ 2, TreeSizes.treeSelection, TreeSizes.treeBorder);
		// The move and delete buttons start disabled; updateButtons enables them once rows are
		// checked.
		this.moveUpButton.setEnabled(false);
		this.moveDownButton = new ETPButton(null, null, ImageLoader.getIcon(1716, this.app.getAppType()));
		this.albumPanel.add(this.moveDownButton);
		this.moveDownButton.setBounds(rightX + this.moveUpButton.getWidth() + TreeSizes.treeInset / 2,
			rowY + TreeSizes.treeIconHeight / 3 + label1.getHeight() + TreeSizes.treeMargin + TreeSizes.treeIconHeight
				/ 2, TreeSizes.treeSelection, TreeSizes.treeBorder);
		this.moveDownButton.setEnabled(false);
		this.deleteButton = new EButton("删除", null);
		this.albumPanel.add(this.deleteButton);
		this.deleteButton.setBounds(rightX + this.moveUpButton.getWidth() * 2 + TreeSizes.treeInset,
			rowY + TreeSizes.treeIconHeight / 3 + label1.getHeight() + TreeSizes.treeMargin + TreeSizes.treeIconHeight
				/ 2, TreeSizes.treeSelection * 2, TreeSizes.treeBorder);
		this.deleteButton.setEnabled(false);
		int previewX = rightX + (TreeSizes.treeGap + TreeSizes.treePad);
		ELabel label2 = new ELabel("预览");
		label2.added(this.albumPanel, previewX, rowY);
		label2.setSize(TreeSizes.treeLabelGap, TreeSizes.treeHandleSize);
		this.previewHost = new RoundedFramePanel(this, 2, TreeSizes.treeCaret, TreeSizes.treeCaretHeight);
		this.albumPanel.add(this.previewHost);
		this.previewHost.setBounds(previewX, rowY + TreeSizes.treeIconHeight / 3 + label2.getHeight(),
			TreeSizes.treeCaret, TreeSizes.treeCaretHeight);
		this.previewPanel = new ImagePreviewPanel(this);
		this.previewHost.add(this.previewPanel);
		this.previewPanel.setBounds(1, 1, TreeSizes.treeCaret - 2, TreeSizes.treeCaretHeight - 2);
	}

	/**
	 * Builds the options group. The layout and frame combos are stacked on the left, the template
	 * path field and browse button sit below them, and a preview box sits to their right.
	 */
	protected void buildOptionControls() {
		int topY = TreeSizes.treeIconHeight + TreeSizes.treeIconHeight / 2;
		int margin = TreeSizes.treeInset;
		this.formatLabel = new ELabel("图片版式(P):");
		this.formatLabel.added(this.optionsPanel, margin, topY);
		this.formatLabel.setSize(TreeSizes.treeLabelGap, TreeSizes.treeMaxWidth);
		this.layoutCombo = new EComboBox();
		int layoutItem = 0;
		for (int length = this.layoutNames.length; layoutItem < length; ++layoutItem) {
			this.layoutCombo.addItem(this.layoutNames[layoutItem]);
		}
		this.layoutCombo.added(this.optionsPanel, margin + TreeSizes.treeLabelGap, topY);
		this.layoutCombo.setSize(TreeSizes.treeColumnWidth, TreeSizes.treeMaxWidth);
		this.frameLabel = new ELabel("相框形状(M):");
		this.frameLabel.added(this.optionsPanel, margin,
			topY + TreeSizes.treeIconHeight / 2 + this.formatLabel.getHeight());
		this.frameLabel.setSize(TreeSizes.treeLabelGap, TreeSizes.treeHandleSize);
		this.frameCombo = new EComboBox();
		int frameItem = 0;
		for (int length = this.frameNames.length; frameItem < length; ++frameItem) {
			this.frameCombo.addItem(this.frameNames[frameItem]);
		}
		this.frameCombo.added(this.optionsPanel, margin + TreeSizes.treeLabelGap,
			topY + TreeSizes.treeIconHeight / 2 + this.formatLabel.getHeight());
		this.frameCombo.setSize(TreeSizes.treeColumnWidth, TreeSizes.treeMaxWidth);
		this.themeLabel = new ELabel("主题(T):");
		this.themeLabel.added(this.optionsPanel, margin,
			topY + TreeSizes.treeIconHeight + this.formatLabel.getHeight() + this.frameLabel.getHeight());
		this.themeLabel.setSize(TreeSizes.treeLabelGap, TreeSizes.treeHandleSize);
		this.pathField = new ETextField();
		this.pathField.added(this.optionsPanel, margin + TreeSizes.treeLabelGap,
			topY + TreeSizes.treeIconHeight + this.formatLabel.getHeight() + this.frameLabel.getHeight());
		this.pathField.setSize(TreeSizes.treeFooter, TreeSizes.treeHeader);
		this.browseButton = new EButton("浏览(B)...");
		this.browseButton.added(this.optionsPanel,
			margin + TreeSizes.treeLabelGap + TreeSizes.treeFooter + TreeSizes.treePad,
			topY + TreeSizes.treeIconHeight + this.formatLabel.getHeight() + this.frameLabel.getHeight());
		this.browseButton.setSize(TreeSizes.treeMinWidth, TreeSizes.treeHeader);
		// The preview box starts with the hint panel, which is what updatePreviewArea shows for
		// layout index 0. updatePreviewArea replaces the contents whenever either combo changes.
		this.previewArea = new EPanel();
		this.previewArea.added(this.optionsPanel,
			margin + TreeSizes.treeLabelGap + TreeSizes.treeColumnWidth + 58, topY);
		this.previewArea.setSize(TreeSizes.treeBaseline, TreeSizes.treeAscent);
		this.previewArea.setOpaque(true);
		this.previewArea.setBackground(ColorUtil.getColor(255, 255, 255));
		EmptyHintPanel hint = new EmptyHintPanel(this, ImageLoader.getImage3(8787));
		hint.added(this.previewArea, 0, 0);
		hint.setSize(TreeSizes.treeBaseline, TreeSizes.treeAscent);
	}

	private void disableConfirm() {
		this.ok.setEnabled(false);
	}

	/**
	 * Clears the preview frame and puts back a message label when noPreview is true, or a fresh
	 * ImagePreviewPanel when there are files. With no files and noPreview false, the frame is left
	 * empty. The new panel replaces previewPanel, so later setImagePath calls reach the panel
	 * actually shown.
	 */
	private void refreshPreview(boolean noPreview) {
		this.previewHost.removeAll();
		this.previewHost.clearReference();
		this.previewHost.repaint();
		if (noPreview) {
			this.previewMessage = new ELabel("此选择无法使用预览");
			this.previewHost.add(this.previewMessage);
			this.previewMessage.setBounds(TreeSizes.treeInset, 0, TreeSizes.treeCaret, TreeSizes.treeCaretHeight);
		} else if (this.filePaths != null && this.filePaths.length > 0) {
			this.previewPanel = new ImagePreviewPanel(this);
			this.previewHost.add(this.previewPanel);
			this.previewPanel.setBounds(1, 1, TreeSizes.treeCaret - 2, TreeSizes.treeCaretHeight - 2);
		}
	}

	/**
	 * Redraws the options preview box for the current layout, using one icon from
	 * createPreviewIcon. Index 0 shows the hint panel, 1 one framed icon, 2 two side by side and 3
	 * a two-by-two grid. Index 0 also resets the frame to the first entry and calls updateButtons,
	 * which disables frameCombo for that layout.
	 */
	private void updatePreviewArea() {
		this.previewArea.removeAll();
		this.previewArea.clearReference();
		this.previewArea.repaint();
		int selectedIndex = this.layoutCombo.getSelectedIndex();
		if (selectedIndex == 0) {
			EmptyHintPanel hint = new EmptyHintPanel(this, ImageLoader.getImage3(8787));
			hint.added(this.previewArea, 0, 0);
			hint.setSize(TreeSizes.treeBaseline, TreeSizes.treeAscent);
			this.frameCombo.setSelectedIndex(0);
			this.updateButtons();
		} else if (selectedIndex == 1) {
			this.previewIcon = this.createPreviewIcon();
			ELabel label = new ELabel();
			label.setIcon(this.previewIcon);
			label.added(this.previewArea,
				(this.previewArea.getWidth() - TreeSizes.treeDescent) / 2,
				(this.previewArea.getHeight() - TreeSizes.treeLeading) / 2);
			label.setSize(TreeSizes.treeDescent, TreeSizes.treeLeading);
		} else if (selectedIndex == 2) {
			this.previewIcon = this.createPreviewIcon();
			ELabel label = new ELabel();
			ELabel label1 = new ELabel();
			label.setIcon(this.previewIcon);
			label1.setIcon(this.previewIcon);
			// The two icons sit either side of the centre line, with a gap of treeDropWidth
			// between them.
			label.added(this.previewArea,
				this.previewArea.getWidth() / 2 - TreeSizes.treeDropWidth / 2 - TreeSizes.treeTabWidth,
				(this.previewArea.getHeight() - TreeSizes.treeTabGap) / 2);
			label1.added(this.previewArea, this.previewArea.getWidth() / 2 + TreeSizes.treeDropWidth / 2,
				(this.previewArea.getHeight() - TreeSizes.treeTabGap) / 2);
			label.setSize(TreeSizes.treeTabWidth, TreeSizes.treeTabGap);
			label1.setSize(TreeSizes.treeTabWidth, TreeSizes.treeTabGap);
		} else if (selectedIndex == 3) {
			this.previewIcon = this.createPreviewIcon();
			ELabel label = new ELabel();
			ELabel label1 = new ELabel();
			ELabel label2 = new ELabel();
			ELabel label3 = new ELabel();
			label.setIcon(this.previewIcon);
			label1.setIcon(this.previewIcon);
			label2.setIcon(this.previewIcon);
			label3.setIcon(this.previewIcon);
			// The four icons sit around the centre point, separated by treeShadow horizontally and
			// treeSeparator vertically.
			label.added(this.previewArea,
				this.previewArea.getWidth() / 2 - TreeSizes.treeShadow / 2 - TreeSizes.treeDropHeight,
				this.previewArea.getHeight() / 2 - TreeSizes.treeSeparator / 2 - TreeSizes.treeRadius);
			label1.added(this.previewArea, this.previewArea.getWidth() / 2 + TreeSizes.treeShadow / 2,
				this.previewArea.getHeight() / 2 - TreeSizes.treeSeparator / 2 - TreeSizes.treeRadius);
			label2.added(this.previewArea,
				this.previewArea.getWidth() / 2 - TreeSizes.treeShadow / 2 - TreeSizes.treeDropHeight,
				this.previewArea.getHeight() / 2 + TreeSizes.treeSeparator / 2);
			label3.added(this.previewArea, this.previewArea.getWidth() / 2 + TreeSizes.treeShadow / 2,
				this.previewArea.getHeight() / 2 + TreeSizes.treeSeparator / 2);
			label.setSize(TreeSizes.treeDropHeight, TreeSizes.treeRadius);
			label1.setSize(TreeSizes.treeDropHeight, TreeSizes.treeRadius);
			label2.setSize(TreeSizes.treeDropHeight, TreeSizes.treeRadius);
			label3.setSize(TreeSizes.treeDropHeight, TreeSizes.treeRadius);
		}
	}

	/**
	 * Draws a small sample of the chosen layout and frame and returns it as an icon. It styles the
	 * mediator's solid object through applyFrameStyle with forIcon true, then paints it into an
	 * ARGB image (type 2). The size follows the layout index the same way updatePreviewArea sizes
	 * its labels. Only indices 0 to 3 set a size; any other index leaves width and height at zero.
	 */
	public ImageIcon createPreviewIcon() {
		int layoutIndex = this.layoutCombo.getSelectedIndex();
		int frameIndex = this.frameCombo.getSelectedIndex();
		int width = 0;
		int height = 0;
		if (layoutIndex == 0) {
			width = TreeSizes.treeBaseline;
			height = TreeSizes.treeAscent;
		} else if (layoutIndex == 1) {
			width = TreeSizes.treeDescent;
			height = TreeSizes.treeLeading;
		} else if (layoutIndex == 2) {
			width = TreeSizes.treeTabWidth;
			height = TreeSizes.treeTabGap;
		} else if (layoutIndex == 3) {
			width = TreeSizes.treeDropHeight;
			height = TreeSizes.treeRadius;
		}
		Object previous = null;
		BufferedImage image = new BufferedImage(width, height, 2);
		Graphics2D graphics = image.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		graphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
			RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		graphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(Color.white);
		ISolidObject solidObject = this.app.getMediator().getSolidObject(0);
		// The picture is inset on each side by the frame inset plus the shadow inset, so border
		// and shadow fit inside the image. Frame index 4 gives 1 + 1 = 2, so a 60 by 40 icon gets
		// bounds (2, 2, 56, 36).
		solidObject.setBounds(this.frameInsets[frameIndex] + (float) this.frameShadowInsets[frameIndex],
			this.frameInsets[frameIndex] + (float) this.frameShadowInsets[frameIndex],
			width - this.frameInsets[frameIndex] * 2.0F - (float) (this.frameShadowInsets[frameIndex] * 2),
			height - this.frameInsets[frameIndex] * 2.0F - (float) (this.frameShadowInsets[frameIndex] * 2));
		PictureObject pic = new PictureObject();
		solidObject.setDataByPointer(pic);
		pic.setSheet(solidObject.getCellObjectSheet());
		// The bitmap is the same placeholder image the hint panel loads, not one of the chosen
		// files.
		pic.setBitmap(ImageLoader.getImage3(8787), true);
		ISolidObject object = (ISolidObject) this.applyFrameStyle(solidObject, true);
		// The icon flag is raised only around this paint call and lowered right after it.
		object.setIconObj(true);
		object.paint(graphics, 1.0D, 1.0D, null, true, false, false);
		object.setIconObj(false);
		ImageIcon icon = new ImageIcon(image);
		graphics.dispose();
		image.flush();
		return icon;
	}

	/**
	 * Writes the frameCombo choice onto the object's attributes and returns the same object. Index
	 * 1 changes the shape type and adjustment and clips the picture; indices 2 to 4 set border
	 * line attributes. Every index then sets shadow and shine attributes from its row of the
	 * tables. forIcon picks the Alt values and uses the inset as border width, so the small
	 * preview is not covered by the full border.
	 */
	public Object applyFrameStyle(ISolidObject object, boolean forIcon) {
		int frameIndex = this.frameCombo.getSelectedIndex();
		if (frameIndex == 1) {
			object.changeType(2);
			object.getShapeByPointer().setAdj(new int[] { 1390 });
			this.app.getMediator().pictureClip();
		}
		AttrTable attLib = object.getShareAttLib();
		if (frameIndex >= 2 && frameIndex <= 4) {
			// For icons the border width is frameInsets (1) instead of frameLineWidths (7, 3 or
			// 7).
			object.setLineAttLib(
				ShapeBorderAttributes.setLineAttributes(attLib, 268435483, -1, this.lineRows[frameIndex],
					this.lineAttrs[frameIndex],
					forIcon ? this.frameInsets[frameIndex] : this.frameLineWidths[frameIndex],
					this.frameLineCols[frameIndex]));
			object.setLineOtherLib(
				CellAttributes3.setLineOther(attLib, 268435479, -1, false, -1, null, this.frameColors[frameIndex],
					this.frameLineStyles[frameIndex]));
			// The line flag is applied on top of the line attribute row stored just above, so it
			// must come after setLineAttLib.
			object.setLineAttLib(
				ShapeBorderAttributes.setLineFlag(attLib, object.getLineAttRow(), object.getLineAttLib(),
					this.lineFlags[frameIndex]));
		}
		// Nine shadow parameters. Slots 0 and 3 to 5 are fixed and the rest come from the tables.
		// For frame 5 the size is converted from 30 (10 for icons) and the blur is 15.
		float[] values = new float[9];
		values[0] = 4.0F;
		values[1] = IconStyles.convertSize(forIcon ? this.shadowSizesAlt[frameIndex] : this.shadowSizes[frameIndex]);
		values[2] = this.frameGlowSizes[frameIndex];
		IconStyles.convertSize((int) values[1]);
		values[3] = 1.0F;
		values[4] = 0.0F;
		values[5] = 0.0F;
		values[6] = this.frameBlurSizes[frameIndex];
		values[7] = this.frameAngles[frameIndex];
		values[8] = forIcon ? this.frameOffsetsAlt[frameIndex] : this.frameOffsets[frameIndex];
		// Each ListFormatUtil call takes the attribute index returned by the previous one,
		// starting from -1, and the final result becomes the shadow attribute. Each step therefore
		// builds on the one before it.
		int alignAtt = ListFormatUtil.setListAlignment(attLib, object.getShadowAttRow(), -1,
			this.frameAlignments[frameIndex]);
		int bulletAtt = ListFormatUtil.setBulletColor(attLib, object.getShadowAttRow(), alignAtt,
			this.shadowColors[frameIndex]);
		int numberAtt = ListFormatUtil.setListNumberAlignment(attLib, object.getShadowAttRow(), bulletAtt, (int) values[0]);
		int sizeAtt = ListFormatUtil.setBulletSize(attLib, object.getShadowAttRow(), numberAtt, (int) values[1]);
		int leftAtt = ListFormatUtil.setListLeftMargin(attLib, object.getShadowAttRow(), sizeAtt, values[2]);
		int rightAtt = ListFormatUtil.setListRightMargin(attLib, object.getShadowAttRow(), leftAtt, values[3]);
		int topAtt = ListFormatUtil.setListTopMargin(attLib, object.getShadowAttRow(), rightAtt, values[4]);
		int bottomAtt = ListFormatUtil.setListBottomMargin(attLib, object.getShadowAttRow(), topAtt, values[5]);
		int widthAtt = ListFormatUtil.setListSpacingBefore(attLib, object.getShadowAttRow(), bottomAtt, values[6]);
		int heightAtt = ListFormatUtil.setListSpacingAfter(attLib, object.getShadowAttRow(), widthAtt, values[7]);
		object.setShadowAttLib(
			ListFormatUtil.setListLineSpacing(attLib, object.getShadowAttRow(), heightAtt, values[8]));
		// Shine uses the same chaining from -1. Only index 6 has a non-zero flag and value (8.86,
		// or 2.0 for icons).
		int shineAtt = ShapeAttributes.setLineStyle(attLib, object.getShineAttRow(), -1, this.shineFlags[frameIndex]);
		object.setShineAttLib(ShapeAttributes.setTiltAngle(attLib, object.getShineAttRow(), shineAtt,
			forIcon ? this.shineAlphasAlt[frameIndex] : this.shineAlphas[frameIndex]));
		return object;
	}

	/**
	 * Reloads the list after filePaths changes and selects row selected, or the last row when
	 * selected is -1. It then previews the selected file, or the last one when nothing is
	 * selected. It does nothing while filePaths is null. It also sets slideCount, which
	 * adjustSelection reads afterwards.
	 */
	private void refreshSlides(int selected) {
		if (this.filePaths == null) {
			return;
		}
		int length = this.filePaths.length;
		this.slideCount = length;
		this.reloadSlides(this.filePaths);
		if (selected == -1) {
			this.slideList.setSelectedIndex(length - 1);
		} else {
			this.slideList.setSelectedIndex(selected);
		}
		this.slideList.ensureIndexIsVisible(this.slideList.getSelectedIndex());
		int selectedIndex = this.slideList.getSelectedIndex();
		this.previewPanel
			.setImagePath(selectedIndex >= 0 ? this.filePaths[selectedIndex] : this.filePaths[length - 1]);
	}

	private void registerListeners() {
		this.closeItem.addActionListener(this);
		this.fileButton.addActionListener(this);
		this.moveUpButton.addActionListener(this);
		this.moveDownButton.addActionListener(this);
		this.deleteButton.addActionListener(this);
		this.layoutCombo.addActionListener(this);
		this.frameCombo.addActionListener(this);
		this.browseButton.addActionListener(this);
		this.ok.addActionListener(this);
		this.cancel.addActionListener(this);
		this.slideList.addMouseListener(this);
		this.slideList.addKeyListener(this);
	}

	/**
	 * Dispatches on the event source. The close item, cancel and a successful insert set distinct
	 * dialog results (-2, 0 and -1) before closing.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source.equals(this.closeItem)) {
			super.setDialogResult(-2);
			this.closeDialog();
		} else {
			if (source == this.ok) {
				super.setDialogResult(-1);
				String[] paths;
				// Every chosen file must still exist. The first missing one is reported by path
				// and the dialog stays open, with the result already set to -1.
				int length = (paths = this.filePaths).length;
				for (int i = 0; i < length; i++) {
					String path = paths[i];
					if (!new File(path).exists()) {
						MessageBox.showMessage("示例套件", -2, -1, "导入此文件时出错。“" + path + "”", 1048576);
						return;
					}
				}
				// A typed template path overrides the browsed one. A path that does not exist is
				// cleared from the field and reported, and the dialog stays open.
				if (this.pathField.getText().length() != 0) {
					String[] ss = { this.pathField.getText() };
					this.selectedFile = new File(ss[0]);
					if (!this.selectedFile.exists()) {
						this.selectedFile = null;
						this.pathField.deleteText(0L, this.pathField.getText().length());
						MessageBox.show("c10848");
						return;
					}
				}
				// A template that exists but fails the validity check is cleared and reported.
				// With no template, the insert goes ahead with selectedFile null.
				boolean valid = AppState.isValidTemplate(this.selectedFile);
				if (this.selectedFile != null && !valid) {
					this.selectedFile = null;
					this.pathField.deleteText(0L, this.pathField.getText().length());
					MessageBox.show("w10612");
				} else {
					AppState state = new AppState(this.app);
					int createResult = AppState.findLayout(this.app, 2);
					state.applyLayout(createResult, 2);
					SlideEditorPanel editor = (SlideEditorPanel) this.app.getActiveView();
					editor.getSlideManager().prepareInsert(editor);
					// Pictures per slide for each layout index, matching the mode computed in
					// insertSlide.
					int picsPerSlide = 0;
					switch (this.layoutCombo.getSelectedIndex()) {
					case 0:
					case 1:
						picsPerSlide = 1;
						break;
					case 2:
						picsPerSlide = 2;
						break;
					case 3:
						picsPerSlide = 4;
						break;
					}
					// Rounds up, so the last slide may be only partly filled. For example, 5 files
					// at four per slide give 5 / 4 = 1 plus 1 extra, 2 slides.
					int slideNumber = this.filePaths.length / picsPerSlide;
					int extra = this.filePaths.length % picsPerSlide != 0 ? 1 : 0;
					editor.getSlideManager().addSlides(slideNumber + extra, 1, this.selectedFile);
					this.insertSlides(editor, this.filePaths);
					this.closeDialog();
				}
			} else if (source == this.cancel) {
				super.setDialogResult(0);
				this.closeDialog();
			} else if (source == this.fileButton) {
				String[] ss = ImageUtils.chooseImages(this.app, this.app.getMainFrame(), "插入图片");
				if (ss == null) {
					return;
				}
				int selectedIndex = this.slideList.getSelectedIndex();
				if (this.filePaths != null) {
					// Insert the new files right after the selected entry.
					String[] ss1 = new String[this.filePaths.length + ss.length];
					// With [A, B, C], row 0 selected and new files [X, Y], the result is [A, X, Y,
					// B, C]. With no selection (-1), the new files go first.
					for (int i = 0; i < ss1.length; i++) {
						if (i < selectedIndex + 1) {
							ss1[i] = this.filePaths[i];
						} else if (i < ss.length + selectedIndex + 1) {
							ss1[i] = ss[i - (selectedIndex + 1)];
						} else {
							ss1[i] = this.filePaths[i - ss.length];
						}
					}
					this.filePaths = ss1;
				} else {
					this.filePaths = ss;
				}
				// The preview panel is rebuilt first so the path set by refreshSlides lands on the
				// panel now shown. The row passed is the last new file. refreshSlides must also
				// precede adjustSelection, which sizes a fresh flag array from slideCount.
				this.refreshPreview(false);
				this.refreshSlides(selectedIndex + ss.length);
				this.adjustSelection(selectedIndex, ss.length, this.filePaths.length);
				// The renderer gets the flag array again because adjustSelection always replaces
				// it.
				this.slideRenderer.setCheckedFlags(this.selectedFlags);
				if (this.filePaths != null && this.filePaths.length > 0) {
					this.ok.setEnabled(true);
					this.setButton(this.ok, this.cancel);
				}
				this.updateButtons();
			} else if (source == this.moveUpButton || source == this.moveDownButton) {
				this.moveSlide(source == this.moveUpButton);
			} else if (source == this.deleteButton) {
				// After everything has been deleted, insert is disabled and focus moves to cancel.
				this.deleteSelected();
				if (this.filePaths == null || this.filePaths.length == 0) {
					this.ok.setEnabled(false);
					this.cancel.requestFocus();
				}
			} else if (source == this.layoutCombo) {
				// The renderer learns the new layout before the rows are rebuilt, so reloadSlides
				// redraws them for that layout.
				this.slideRenderer.setLayoutIndex(this.layoutCombo.getSelectedIndex());
				this.updatePreviewArea();
				this.updateButtons();
				this.reloadSlides(this.filePaths);
			} else if (source == this.frameCombo) {
				this.updatePreviewArea();
			} else if (source == this.browseButton) {
				// If the chooser returns null, the field keeps its text but selectedFile becomes
				// null. Confirm then rebuilds selectedFile from the field.
				this.selectedFile = DesignTemplatePane.chooseTemplateFile((SlideEditorPanel) this.app.getActiveView());
				if (this.selectedFile != null) {
					this.pathField.deleteText(0L, this.pathField.getText().length());
					this.pathField
						.insertText(this.selectedFile.getAbsolutePath(), 0);
				}
			}
		}
	}

	/**
	 * Keeps checks on the same files after count new entries are inserted after row index. Checked
	 * rows past index shift by count and the flags grow to total. Example: rows 0 and 2 checked,
	 * two files inserted after row 0, total 5, gives rows 0 and 4. With no flags yet, it creates
	 * an unchecked array sized by slideCount.
	 */
	public void adjustSelection(int index, int count, int total) {
		if (this.selectedFlags == null || this.selectedFlags.length == 0) {
			this.selectedFlags = new boolean[this.slideCount];
		} else {
			int[] sel = this.getSelectedIndices();
			for (int i = 0; i < sel.length; i++) {
				if (sel[i] >= index + 1) {
					sel[i] += count;
				}
			}
			this.selectedFlags = new boolean[total];
			this.setSelectedIndices(sel);
		}
	}

	/**
	 * Moves the checked rows one place up or down by rewriting filePaths, then shifts the checks
	 * and the list selection with them. It assumes the checked rows form one unbroken run that
	 * does not touch the end it moves toward. updateButtons enables the move buttons only in that
	 * case.
	 */
	public void moveSlide(boolean up) {
		int[] sel = this.getSelectedIndices();
		int selCount = sel == null ? 0 : sel.length;
		if (selCount != 0) {
			this.slideListModel.clear();
			String[] updated = new String[this.slideCount];
			// Moving up, each slot just before a checked row takes that row's file, and the last
			// checked slot takes the file displaced from above. With [A, B, C, D, E] and rows 2
			// and 3 checked, the result is [A, C, D, B, E].
			if (up) {
				int k = 0;
				for (int i = 0; i < this.slideCount; i++) {
					if (k < selCount && i == sel[k] - 1) {
						updated[i] = this.filePaths[i + 1];
						k++;
					} else if (i == sel[selCount - 1]) {
						updated[i] = this.filePaths[i - selCount];
					} else {
						updated[i] = this.filePaths[i];
					}
				}
			} else {
				// Moving down mirrors this from the end. With rows 1 and 2 checked, [A, B, C, D,
				// E] becomes [A, D, B, C, E].
				int k = selCount - 1;
				for (int i = this.slideCount - 1; i >= 0; i--) {
					if (k >= 0 && i == sel[k] + 1) {
						updated[i] = this.filePaths[i - 1];
						k--;
					} else if (i == sel[0]) {
						updated[i] = this.filePaths[i + selCount];
					} else {
						updated[i] = this.filePaths[i];
					}
				}
			}
			this.filePaths = updated;
			this.reloadSlides(this.filePaths);
			// The list selection follows the first checked row to its new place, and the flags
			// shift by one in the same direction.
			this.slideList.setSelectedIndex(up ? sel[0] - 1 : sel[0] + 1);
			this.slideList.ensureIndexIsVisible(this.slideList.getSelectedIndex());
			for (int k = 0; k < selCount; k++) {
				if (up) {
					--sel[k];
				} else {
					++sel[k];
				}
			}
			this.setSelectedIndices(sel);
		}
		// Runs whether or not anything moved: the renderer gets the flags, and the preview shows
		// the selected file or the last one.
		this.slideRenderer.setCheckedFlags(this.selectedFlags);
		int selectedIndex = this.slideList.getSelectedIndex();
		this.previewPanel.setImagePath(
			selectedIndex >= 0 && selectedIndex < this.slideCount ? this.filePaths[selectedIndex]
				: this.filePaths[this.slideCount - 1]);
		this.updateButtons();
	}

	/**
	 * Rebuilds the list model with one item per path, numbered from 1, and restores the previously
	 * selected row. A null array leaves the list empty.
	 */
	public void reloadSlides(String[] paths) {
		int selectedIndex = this.slideList.getSelectedIndex();
		this.slideListModel.clear();
		int count = paths == null ? 0 : paths.length;
		for (int i = 0; i < count; i++) {
			this.slideListModel.addElement(new SlideListItem(this, i + 1, paths[i]));
		}
		this.slideList.setSelectedIndex(selectedIndex);
	}

	/**
	 * Removes the checked rows from filePaths and the list, selects the row now at the first
	 * removed position (or the last row), and clears all checks. When every row is checked it
	 * resets to the empty state instead: no paths, a no-preview message and frame index 0.
	 */
	public void deleteSelected() {
		int[] sel = this.getSelectedIndices();
		int first = 0;
		int selCount = sel == null ? 0 : sel.length;
		if (selCount != 0) {
			this.slideListModel.clear();
			String[] remaining = new String[this.slideCount - selCount];
			if (remaining.length == 0) {
				this.slideCount = 0;
				this.filePaths = null;
				this.previewPanel.setImagePath(null);
				this.refreshPreview(true);
				this.selectedFlags = null;
				this.frameCombo.setSelectedIndex(0);
				this.updateButtons();
				return;
			}
			int sj = 0;
			int out = 0;
			// Walks filePaths against the ascending checked indices and copies the rows that are
			// not checked; sj stops on the last checked index. Example: [A, B, C, D] with rows 1
			// and 2 checked keeps [A, D] and selects row min(1, 1) = 1.
			for (int src = 0; src < this.filePaths.length; src++) {
				if (src != sel[sj]) {
					this.slideListModel.addElement(new SlideListItem(this, out + 1, this.filePaths[src]));
					remaining[out] = this.filePaths[src];
					out++;
				} else if (sj < selCount - 1) {
					sj++;
				}
			}
			this.filePaths = remaining;
			this.slideCount = this.filePaths.length;
			int min = Math.min(sel[0], this.filePaths.length - 1);
			this.slideList.setSelectedIndex(min);
			this.slideList.ensureIndexIsVisible(this.slideList.getSelectedIndex());
			this.selectedFlags = null;
			this.selectedFlags = new boolean[this.slideCount];
			this.setSelectedIndices(null);
			this.updateButtons();
		}
		// Also reached when nothing is checked, so the renderer and the preview are refreshed even
		// then.
		this.slideRenderer.setCheckedFlags(this.selectedFlags);
		int selectedIndex = this.slideList.getSelectedIndex();
		this.previewPanel.setImagePath(
			selectedIndex >= 0 && selectedIndex < this.slideCount ? this.filePaths[selectedIndex]
				: this.filePaths[this.slideCount - 1]);
	}

	/**
	 * Returns the checked row indices in ascending order, counting first to size the array. The
	 * result is empty, not null, when there are no flags or none are set.
	 */
	public int[] getSelectedIndices() {
		int count = 0;
		int n = this.selectedFlags == null ? 0 : this.selectedFlags.length;
		for (int i = 0; i < n; i++) {
			if (this.selectedFlags[i]) {
				count++;
			}
		}
		int[] sel = new int[count];
		int si = 0;
		for (int i = 0; i < n; i++) {
			if (this.selectedFlags[i]) {
				sel[si] = i;
				si++;
			}
		}
		return sel;
	}

	/**
	 * Rewrites every flag from sel in one forward pass, so sel must be ascending. Indices beyond
	 * the flag array are ignored, null clears all flags, and the array length does not change.
	 */
	public void setSelectedIndices(int[] sel) {
		int selCount = sel == null ? 0 : sel.length;
		int total = this.selectedFlags == null ? 0 : this.selectedFlags.length;
		int si = 0;
		for (int i = 0; i < total; i++) {
			if (si < selCount && i == sel[si]) {
				this.selectedFlags[i] = true;
				si++;
			} else {
				this.selectedFlags[i] = false;
			}
		}
	}

	/**
	 * Inserts each path through insertSlide and records each as its own undoable edit, so undo
	 * removes pictures one at a time. The document is left on page 0.
	 */
	public void insertSlides(SlideEditorPanel editor, String[] paths) {
		DocumentModel doc = editor.getDocument();
		int count = paths == null ? 0 : paths.length;
		int layout = this.layoutCombo.getSelectedIndex();
		for (int i = 0; i < count; i++) {
			CompoundEdit edit = new CompoundEdit();
			edit.addEdit(this.insertSlide(editor, paths[i], i, layout));
			doc.fireUndoableEditUpdate(edit, "插入图片");
		}
		doc.setCurrentPage(0);
	}

	/**
	 * Places one picture. It picks the page and slot from index and the layout, then reuses or
	 * creates the PictureObject on the mediator's solid object and names it after the file. It
	 * applies the frame style, sizes the object through placePicture, adds it to the document and
	 * returns the add edit.
	 */
	public ActionList insertSlide(SlideEditorPanel editor, String path, int index, int layoutIndex) {
		// mode is pictures per slide: 1 for layouts 0 and 1, 2 for layout 2 and 4 for layout 3.
		// With layout 3, index 5 goes to page 5 / 4 + 1 = 2, slot 5 % 4 = 1.
		int mode = layoutIndex != 0 && layoutIndex != 1 ? (layoutIndex == 2 ? 2 : (layoutIndex == 3 ? 4 : 1)) : 1;
		DocumentModel doc = editor.getDocument();
		doc.setCurrentPage(index / mode + 1);
		doc.setEditMode(true);
		doc.getMediator().deSelectAll();
		int slot = index % mode;
		DoorData sheet = doc.getCurrentPage();
		EditMediator mediator = doc.getMediator();
		PresentationSlide slide = doc.getLastObject();
		ActionList addedEdit = null;
		ISolidObject solidObject = mediator.getSolidObject(0);
		PictureObject pic = (PictureObject) solidObject.getDataByPointer();
		if (pic == null) {
			pic = new PictureObject(doc.getSystemContext(), path);
		} else {
			pic.setPath(path);
		}
		pic.setSheet(sheet);
		// The reference name is set only when the picture has none for this sheet. It is the file
		// name without its extension, so a path ending in photo.jpg gives photo; with no dot
		// anywhere, the whole path is used.
		int nameStart = path.lastIndexOf(File.separator) + 1;
		int dot = path.lastIndexOf(".");
		if (pic.getReferenceName(sheet) == null) {
			if (dot < 0) {
				pic.setReferenceName(sheet, path);
			} else {
				pic.setReferenceName(sheet, path.substring(nameStart, dot));
			}
		}
		ISolidObject styled = (ISolidObject) this.applyFrameStyle(solidObject, false);
		// The object first takes the picture's physical size so placePicture can scale it from
		// that aspect ratio.
		styled.setBounds(0.0F, 0.0F, (float) (double) pic.getPhysicalWidth(), (float) (double) pic.getPhysicalHeight());
		ISolidObject placed = this.placePicture(doc, styled, styled.getWidth(), styled.getHeight(), slot, layoutIndex);
		if (addedEdit == null) {
			addedEdit = doc.addObject(placed);
			doc.getMediator().select(placed, false, false);
		}
		PasteUtil.updateObjects(new ISolidObject[] { placed }, doc);
		editor.getMediator().synchronizeState(placed);
		// Editor modes 0, 1 and 3 switch to zoom mode 2, mode 6 switches to mode 5, and other
		// modes stay as they are. Picture clipping is then turned off for modes 2 and 5.
		if (editor.getCurrentMode() != 1 && editor.getCurrentMode() != 3 && editor.getCurrentMode() != 0) {
			if (editor.getCurrentMode() == 6) {
				editor.setModeZoom(5);
			}
		} else {
			editor.setModeZoom(2);
		}
		if (editor.getCurrentMode() == 2) {
			editor.getViewPanel().setPictureClip(false);
		} else if (editor.getCurrentMode() == 5) {
			editor.getSplitView().getSlideView().setPictureClip(false);
		}
		ISolidObject[] selected = doc.getMediator().getSelectedObjects();
		doc.addShapeListener(new DropEvent(slide, 200, selected));
		doc.getMediator().synchronizeState(selected);
		return addedEdit;
	}

	/**
	 * Fits the picture into an area chosen by layout and positions it on the slide; slot picks the
	 * cell for layouts 2 and 3. Layout 0 uses the whole slide, 1 the slide less a 1.9 margin on
	 * each side, 2 a fixed 15.67 by 16.52 cell and 3 a 15.67 by 7.95 cell, all through
	 * DlgUtility.toPixels.
	 */
	public ISolidObject placePicture(DocumentModel doc, ISolidObject object, float sourceWidth, float sourceHeight,
		int slot, int layoutIndex) {
		Dimension dimension = doc.getSlideSize();
		int dimWidth = (int) dimension.getWidth();
		int dimHeight = (int) dimension.getHeight();
		if (layoutIndex == 1) {
			dimension.width = (int) (dimension.width - DlgUtility.toPixels(1, 1.9F) * 2.0F);
			dimension.height = (int) (dimension.height - DlgUtility.toPixels(1, 1.9F) * 2.0F);
		} else if (layoutIndex == 2) {
			dimension.width = (int) DlgUtility.toPixels(1, 15.67F);
			dimension.height = (int) DlgUtility.toPixels(1, 16.52F);
		} else if (layoutIndex == 3) {
			dimension.width = (int) DlgUtility.toPixels(1, 15.67F);
			dimension.height = (int) DlgUtility.toPixels(1, 7.95F);
		}
		float leftGap = DlgUtility.toPixels(1, 0.95F);
		float rightGap = DlgUtility.toPixels(1, 0.32F);
		float topGap = DlgUtility.toPixels(1, 1.27F);
		float bottomGap = rightGap;
		// A size of zero or less falls back to the object's own width or height.
		float refW = sourceWidth > 0.0F ? sourceWidth : object.getWidth();
		float refH = sourceHeight > 0.0F ? sourceHeight : object.getHeight();
		float drawH;
		float drawW;
		// Scale the picture to fit the available area while keeping its aspect ratio.
		if (refW >= refH) {
			// An 800 by 400 picture in a 600 by 450 area is wider than tall, so it becomes 600 by
			// 300. A 300 by 600 picture becomes 225 by 450.
			drawH = refH * (dimension.width / refW);
			drawW = dimension.width;
		} else {
			drawW = refW * (dimension.height / refH);
			drawH = dimension.height;
		}
		// These clamps catch a near-square picture in a flat area. For example, 500 by 450 into
		// 600 by 300 first becomes 600 by 540, then 333 by 300.
		if (drawW > dimension.width) {
			drawH = drawH * dimension.width / drawW;
			drawW = dimension.width;
		}
		if (drawH > dimension.height) {
			drawW = drawW * dimension.height / drawH;
			drawH = dimension.height;
		}
		float posX = 0.0F;
		float posY = 0.0F;
		// Layout 0 centres the picture on the slide. Layout 1 centres it in the inset area and
		// adds the margin back, which also centres it on the slide.
		if (layoutIndex == 0) {
			posX = (float) (dimension.getWidth() - (double) drawW) / 2.0F;
			posY = (float) (dimension.getHeight() - (double) drawH) / 2.0F;
		} else if (layoutIndex == 1) {
			posX = (float) (dimension.getWidth() - drawW) / 2.0F + DlgUtility.toPixels(1, 1.9F);
			posY = (float) (dimension.getHeight() - drawH) / 2.0F + DlgUtility.toPixels(1, 1.9F);
		} else if (layoutIndex == 2) {
			// Slot 0 is top left, 1 top right, 2 bottom left and 3 bottom right. Right slots add
			// half the slide width (integer division) and the smaller right gap; bottom slots add
			// half the slide height.
			if (slot == 0) {
				posX = (float) (dimension.getWidth() - drawW) / 2.0F + leftGap;
			} else {
				posX = dimWidth / 2 + (float) (dimension.getWidth() - drawW) / 2.0F + rightGap;
			}
			posY = (float) (dimension.getHeight() - drawH) / 2.0F + topGap;
		} else if (layoutIndex == 3) {
			if (slot == 0) {
				posX = (float) (dimension.getWidth() - drawW) / 2.0F + leftGap;
				posY = (float) (dimension.getHeight() - drawH) / 2.0F + topGap;
			} else if (slot == 1) {
				posX = dimWidth / 2 + (float) (dimension.getWidth() - drawW) / 2.0F + rightGap;
				posY = (float) (dimension.getHeight() - drawH) / 2.0F + topGap;
			} else if (slot == 2) {
				posX = (float) (dimension.getWidth() - drawW) / 2.0F + leftGap;
				posY = dimHeight / 2 + (float) (dimension.getHeight() - drawH) / 2.0F + bottomGap;
			} else if (slot == 3) {
				posX = dimWidth / 2 + (float) (dimension.getWidth() - drawW) / 2.0F + rightGap;
				posY = dimHeight / 2 + (float) (dimension.getHeight() - drawH) / 2.0F + bottomGap;
			}
		}
		object.setBounds(posX, posY, drawW, drawH);
		return object;
	}

	/**
	 * Enables the options only when there are files, and disables frameCombo for layout 0. Move up
	 * or down needs one unbroken run of checked rows not touching the top or bottom respectively;
	 * delete needs any checked row. With four rows, checks on 1 and 2 enable both moves, 0 and 1
	 * only down, 1 and 3 neither.
	 */
	public void updateButtons() {
		int flagCount = 0;
		if (this.filePaths == null || this.filePaths.length == 0) {
			boolean enabled = false;
			this.formatLabel.setEnabled(enabled);
			this.layoutCombo.setEnabled(enabled);
			this.frameLabel.setEnabled(enabled);
			this.frameCombo.setEnabled(enabled);
			this.themeLabel.setEnabled(enabled);
			this.pathField.setEnabled(enabled);
			this.browseButton.setEnabled(enabled);
		} else {
			boolean enabled = true;
			this.formatLabel.setEnabled(enabled);
			this.layoutCombo.setEnabled(enabled);
			this.frameLabel.setEnabled(enabled);
			int selectedIndex = this.layoutCombo.getSelectedIndex();
			this.frameCombo.setEnabled(enabled && selectedIndex != 0);
			this.themeLabel.setEnabled(enabled);
			this.pathField.setEnabled(enabled);
			this.browseButton.setEnabled(enabled);
		}
		int[] sel = this.getSelectedIndices();
		int selCount = sel == null ? 0 : sel.length;
		int total = this.filePaths == null ? 0 : this.filePaths.length;
		if (selCount != 0) {
			int gap = 0;
			int atStart = 0;
			int atEnd = 0;
			int expected = sel[0] + 1;
			for (int k = 1; k < sel.length; k++) {
				if (expected != sel[k]) {
					gap = 1;
					break;
				}
				expected = sel[k] + 1;
			}
			if (sel[0] == 0) {
				atStart = 1;
			}
			if (sel[selCount - 1] == total - 1) {
				atEnd = 1;
			}
			this.moveUpButton.setEnabled(gap == 0 && atStart == 0);
			this.moveDownButton.setEnabled(gap == 0 && atEnd == 0);
			this.deleteButton.setEnabled(true);
		} else {
			this.moveUpButton.setEnabled(false);
			this.moveDownButton.setEnabled(false);
			this.deleteButton.setEnabled(false);
		}
	}

	public void closeDialog() {
		super.close();
	}

	/**
	 * Releases listeners and references once the dialog is finished, removing each listener before
	 * its field is nulled. The dialog cannot be used after this. mouseMoved checks panel for null
	 * because this method clears it.
	 */
	@Override
	protected void extraAction() {
		this.app = null;
		this.lastMousePoint = null;
		this.panel = null;
		this.contentPanel = null;
		this.toolbarPanel = null;
		this.titleLabel = null;
		this.closeItem.removeActionListener(this);
		this.closeItem = null;
		this.lowerPanel = null;
		this.albumPanel = null;
		this.optionsPanel = null;
		this.fileButton.removeActionListener(this);
		this.fileButton = null;
		this.slideList.removeMouseListener(this);
		this.slideList.removeKeyListener(this);
		this.slideList = null;
		this.slideRenderer.removeAll();
		this.slideRenderer = null;
		this.slideListModel = null;
		this.previewHost.removeAll();
		this.previewHost = null;
		this.previewPanel = null;
		this.previewMessage = null;
		this.moveUpButton.removeActionListener(this);
		this.moveUpButton = null;
		this.moveDownButton.removeActionListener(this);
		this.moveDownButton = null;
		this.deleteButton.removeActionListener(this);
		this.deleteButton = null;
		this.formatLabel = null;
		this.layoutCombo.removeActionListener(this);
		this.layoutCombo = null;
		this.frameLabel = null;
		this.frameCombo.removeActionListener(this);
		this.frameCombo = null;
		this.themeLabel = null;
		this.pathField = null;
		this.selectedFile = null;
		this.browseButton.removeActionListener(this);
		this.browseButton = null;
		this.previewArea.removeAll();
		this.previewArea = null;
		this.previewIcon = null;
		this.ok.removeActionListener(this);
		this.ok = null;
		this.cancel.removeActionListener(this);
		this.cancel = null;
		this.filePaths = null;
		this.selectedFlags = null;
		this.layoutNames = null;
		this.frameNames = null;
		this.frameColors = null;
		this.frameLineWidths = null;
		this.frameInsets = null;
		this.frameLineStyles = null;
		this.lineAttrs = null;
		this.lineRows = null;
		this.frameLineCols = null;
		this.lineFlags = null;
		this.frameAlignments = null;
		this.shadowColors = null;
		this.shadowSizes = null;
		this.shadowSizesAlt = null;
		this.frameGlowSizes = null;
		this.frameBlurSizes = null;
		this.frameAngles = null;
		this.frameOffsets = null;
		this.frameOffsetsAlt = null;
		this.shineFlags = null;
		this.shineAlphas = null;
		this.shineAlphasAlt = null;
		this.frameShadowInsets = null;
	}

	/**
	 * Resets to the default cursor (0) and stores the pointer position in dialog coordinates. It
	 * adds the inner panel's offset while that panel still exists.
	 */
	@Override
	public void mouseMoved(MouseEvent event) {
		this.setCursor(Cursor.getPredefinedCursor(0));
		if (this.panel == null) {
			this.lastMousePoint = new Point(event.getX(), event.getY());
		} else {
			this.lastMousePoint = new Point(event.getX() + this.panel.getX(), event.getY() + this.panel.getY());
		}
	}

	/**
	 * Moves the window only while the drag point is within the title strip height, keeping the
	 * grab offset stored by mouseMoved. It relies on mouseMoved having set lastMousePoint first.
	 */
	@Override
	public void mouseDragged(MouseEvent event) {
		Point point = new Point(event.getPoint());
		if (point.y <= TreeSizes.treeNodeHeight) {
			this.setLocation(event.getLocationOnScreen().x - this.lastMousePoint.x,
				event.getLocationOnScreen().y - this.lastMousePoint.y);
		}
	}

	/**
	 * A click on the list previews the selected file and refreshes the buttons, so checking rows
	 * updates the move and delete state. Clicks that leave no selection are ignored.
	 */
	@Override
	public void mouseClicked(MouseEvent event) {
		if (event.getSource() == this.slideList) {
			int selectedIndex = this.slideList.getSelectedIndex();
			if (selectedIndex == -1) {
				return;
			}
			this.previewPanel
				.setImagePath(selectedIndex >= 0 && selectedIndex < this.slideCount ? this.filePaths[selectedIndex]
					: this.filePaths[this.slideCount - 1]);
			this.updateButtons();
		}
	}

	@Override
	public void mouseEntered(MouseEvent event) {
	}

	@Override
	public void mouseExited(MouseEvent event) {
	}

	@Override
	public void mousePressed(MouseEvent event) {
		Point point = new Point(event.getPoint());
	}

	@Override
	public void mouseReleased(MouseEvent event) {
	}

	@Override
	public void keyTyped(KeyEvent event) {
	}

	@Override
	public void keyPressed(KeyEvent event) {
	}

	/**
	 * 402 is KeyEvent.KEY_RELEASED. After keyboard navigation in the list the preview follows the
	 * selected row, but the buttons are not refreshed here.
	 */
	@Override
	public void keyReleased(KeyEvent event) {
		int id = event.getID();
		if (event.getSource() == this.slideList && id == 402) {
			int selectedIndex = this.slideList.getSelectedIndex();
			if (selectedIndex == -1) {
				return;
			}
			this.previewPanel
				.setImagePath(selectedIndex >= 0 && selectedIndex < this.slideCount ? this.filePaths[selectedIndex]
					: this.filePaths[this.slideCount - 1]);
		}
	}
}
