/*
 * Provides the panel that edits one header or footer section as three side-by-side columns (left,
 * centre, right) for a PageNumberPanel. The constructor picks the panel's target editor from the
 * header flag and position. It lays out a hint, a row of ten tool buttons and the three column
 * editors. It then has the panel's page layout split the target into the columns, which returns up
 * to three per-column image objects. Buttons insert field markers or attach an image in whichever
 * column last gained focus. commit writes the columns back: it enforces a 256-character total,
 * keeps one image marker per column, merges into the target and, for centre sections, records the
 * result in the panel's combo box.
 */
package app.headerfooter;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.MessageBox;
import emo.system.ShellMethods;
import emo.system.link.ClipItem;
import emo.system.link.IClipBoard;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.barcode.ShapeEditor;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.util.TextEditor;
import app.filedialog.FileFilter;
import app.filedialog.OpenFileDialog;
import app.format2.PictureObject;
import app.graphics.data.PlaceholderExcelObject;
import app.shape.menu.FileDialogs;
import app.shape.text.format.FormatUtil;
import app.doc.api.control.DocumentController;
import emo.ss.dialog.format.FormatDialog;
import game.commonkit.SheetFormulaUtil;
import emo.commonkit.image.CachedImageLoader;
import ui.LayoutMetrics;
import app.dialog.geometry.TableMetrics;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Acts as its own listener for buttons, focus and keys, and as a Runnable so focus can be
 * requested after the constructor's queued events are handled.
 */
public class HeaderFooterEditor extends EPanel implements ActionListener, DocumentController, FocusListener,
        KeyListener, Runnable {

    /**
     * The owning page-setup panel; it supplies the context, the section editors, the combos, the
     * page layout and the clip items that commit writes.
     */
    PageNumberPanel panel;

    private TextEditor leftEditor;

    private TextEditor centerEditor;

    private TextEditor rightEditor;

    /**
     * The panel's editor for the section being edited; columns are split from it on construction
     * and merged back into it by commit.
     */
    private TextEditor targetEditor;

    /**
     * Image objects per column, index 0 left, 1 centre, 2 right; the array or any slot may be
     * null, and a three-slot array is created on demand when the first image is chosen.
     */
    private ISolidObject[] solidObjects;

    /**
     * Set by commit when the three columns together exceed 256 characters, and cleared once a
     * commit passes that check.
     */
    private boolean overLimit = false;

    /**
     * Buttons are sized with this DPI-scaled value, while the gaps between them are computed from
     * LayoutMetrics.BUTTON_WIDTH.
     */
    private static int buttonWidth = UIConstants.DPIAdjust(24);

    private static int buttonHeight = UIConstants.DPIAdjust(24);

    /**
     * The column editor that button actions work on; it follows focus changes and starts as the
     * left editor.
     */
    TextEditor activeEditor;

    EButton fontFormatButton;

    EButton pageNumberButton;

    EButton totalPagesButton;

    EButton dateButton;

    EButton timeButton;

    EButton pathButton;

    EButton fileNameButton;

    EButton tagNameButton;

    EButton insertImageButton;

    EButton imageFormatButton;

    /**
     * Set only for the centre position, so the combo update in commit happens only for centre
     * sections.
     */
    private EComboBox combo;

    /**
     * Chooses between the header and footer wording of the one-image-per-section message.
     */
    private boolean isHeader;

    private AppContext2 mainControl;

    private EDialog dialog;

    /**
     * position 0 selects the left editor, 1 the centre editor plus its combo, and any other value
     * the right editor, each taken from the header or footer set according to isHeader.
     */
    public HeaderFooterEditor(EDialog dialog, PageNumberPanel panel,
                              int position, boolean isHeader) {

        this.mainControl = panel.context;

        this.dialog = dialog;
        this.panel = panel;
        this.isHeader = isHeader;
        if (isHeader) {
            if (position == 0) {
                this.targetEditor = panel.headerLeftEditor;
            } else if (position == 1) {
                this.targetEditor = panel.headerCenterEditor;
                this.combo = panel.headerCombo;
            } else {
                this.targetEditor = panel.headerRightEditor;
            }
        } else if (position == 0) {
            this.targetEditor = panel.footerLeftEditor;
        } else if (position == 1) {
            this.targetEditor = panel.footerCenterEditor;
            this.combo = panel.footerCombo;
        } else {
            this.targetEditor = panel.footerRightEditor;
        }

        // Tooltip texts for the buttons; the page number and image format buttons pass theirs
        // inline.
        final String BUTTON_FORMAT_TOOLTIP = "设置字体格式";
        final String BUTTON_TOTAL_PAGES_TOOLTIP = "插入总页数";
        final String BUTTON_TIME_TOOLTIP = "插入时间";
        final String BUTTON_TAG_NAME_TOOLTIP = "插入标签名";
        final String BUTTON_DATE_TOOLTIP = "插入日期";
        final String BUTTON_PATH_TOOLTIP = "插入路径和文件名";
        final String BUTTON_FILE_NAME_TOOLTIP = "插入文件名";
        final String BUTTON_IMAGE_TOOLTIP = "插入图片";
        final int HORIZONTAL_PADDING = LayoutMetrics.MARGIN * 2;
        final int BUTTON_PANEL_HEIGHT = LayoutMetrics.GAP * 3;
        final int BUTTON_ROW_HEIGHT = LayoutMetrics.BUTTON_HEIGHT;

        // Width spanned by the three editors plus the two gaps between them; panelWidth adds the
        // outer margins on both sides.
        final int MAX_COLUMN_WIDTH = TableMetrics.EDITOR_WIDTH * 3 + TableMetrics.EDITOR_GAP * 2;
        int panelWidth = HORIZONTAL_PADDING + MAX_COLUMN_WIDTH;

        int width = LayoutMetrics.MARGIN;
        int height = LayoutMetrics.GAP;
        // The hint area adds itself to this panel through its constructor; its text tells the user
        // to select text before formatting and to place the insertion point before inserting a
        // field.
        new ETextArea("    如果要设置文本格式，请先选定文本，然后按“设置字体格式”按钮。\n"
                + "    如果要加入页码、日期、时间、文件路径、文件名或标签名，请将插入点移至编辑框内，然后选择相应按钮。\n"
                + "    如果要插入图片，请按“插入图片”按钮。如果要设置图片格式，请将光标放到编辑框内，然后按“设置图片格式”按钮。", this, width
                + UIConstants.DPIAdjust(20), height,
                TableMetrics.HINT_WIDTH + LayoutMetrics.MARGIN * 2, TableMetrics.HINT_HEIGHT);

        // Total span of the ten buttons: ten widths, four small gaps and five group gaps, matching
        // the nine increments of hSpace below; halving the leftover width centres the row in the
        // panel.
        int x_buttonSpace = 10 * LayoutMetrics.BUTTON_WIDTH + 4 * LayoutMetrics.BUTTON_GAP + 5 * LayoutMetrics.GROUP_GAP;
        int hSpace = (panelWidth - x_buttonSpace) / 2;

        // The button row sits below the hint area, offset by a further three gaps.
        int y_buttonSpace = height + (TableMetrics.HINT_HEIGHT + BUTTON_PANEL_HEIGHT);

        this.fontFormatButton = new EButton(ImageLoader.getIcon(206),
                BUTTON_FORMAT_TOOLTIP);
        EBeanUtilities
                .added(this.fontFormatButton, this, hSpace, y_buttonSpace, buttonWidth, buttonHeight);
        this.fontFormatButton.addActionListener(this);

        // Each increment moves past the previous button; BUTTON_GAP keeps related buttons together
        // and GROUP_GAP separates groups.
        hSpace += LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.BUTTON_GAP;
        this.pageNumberButton = new EButton(ImageLoader.getIcon(232),
                "插入页码");
        EBeanUtilities
                .added(this.pageNumberButton, this, hSpace, y_buttonSpace, buttonWidth, buttonHeight);
        this.pageNumberButton.addActionListener(this);

        hSpace += LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.GROUP_GAP;
        this.totalPagesButton = new EButton(ImageLoader.getIcon(233),
                BUTTON_TOTAL_PAGES_TOOLTIP);
        EBeanUtilities
                .added(this.totalPagesButton, this, hSpace, y_buttonSpace, buttonWidth, buttonHeight);
        this.totalPagesButton.addActionListener(this);

        hSpace += LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.BUTTON_GAP;
        this.dateButton = new EButton(ImageLoader.getIcon(230),
                BUTTON_DATE_TOOLTIP);
        EBeanUtilities
                .added(this.dateButton, this, hSpace, y_buttonSpace, buttonWidth, buttonHeight);
        this.dateButton.addActionListener(this);

        hSpace += LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.GROUP_GAP;
        this.timeButton = new EButton(ImageLoader.getIcon(236),
                BUTTON_TIME_TOOLTIP);
        EBeanUtilities
                .added(this.timeButton, this, hSpace, y_buttonSpace, buttonWidth, buttonHeight);
        this.timeButton.addActionListener(this);

        hSpace += LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.BUTTON_GAP;
        this.pathButton = new EButton(ImageLoader.getIcon(436),
                BUTTON_PATH_TOOLTIP);
        EBeanUtilities
                .added(this.pathButton, this, hSpace, y_buttonSpace, buttonWidth, buttonHeight);
        this.pathButton.addActionListener(this);

        hSpace += LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.GROUP_GAP;
        this.fileNameButton = new EButton(ImageLoader.getIcon(786),
                BUTTON_FILE_NAME_TOOLTIP);
        EBeanUtilities
                .added(this.fileNameButton, this, hSpace, y_buttonSpace, buttonWidth, buttonHeight);
        this.fileNameButton.addActionListener(this);

        hSpace += LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.GROUP_GAP;
        this.tagNameButton = new EButton(ImageLoader.getIcon(2143),
                BUTTON_TAG_NAME_TOOLTIP); // 标签名
        EBeanUtilities
                .added(this.tagNameButton, this, hSpace, y_buttonSpace, buttonWidth, buttonHeight);
        this.tagNameButton.addActionListener(this);

        hSpace += LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.BUTTON_GAP;
        this.insertImageButton = new EButton(ImageLoader.getIcon(3033),
                BUTTON_IMAGE_TOOLTIP);
        EBeanUtilities
                .added(this.insertImageButton, this, hSpace, y_buttonSpace, buttonWidth, buttonHeight);
        this.insertImageButton.addActionListener(this);

        hSpace += LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.GROUP_GAP;
        this.imageFormatButton = new EButton(ImageLoader.getIcon(352),
                "设置图片格式");
        EBeanUtilities
                .added(this.imageFormatButton, this, hSpace, y_buttonSpace, buttonWidth, buttonHeight);
        this.imageFormatButton.addActionListener(this);

        int x = width;
        // Column labels start one button-row height plus a gap below the buttons; each editor pane
        // sits one label height below its label.
        int y = y_buttonSpace + (BUTTON_ROW_HEIGHT + LayoutMetrics.GAP);

        ELabel label = new ELabel("左(L):", 'L');
        label.added(this, x, y);

        // 左
        this.leftEditor = new TextEditor(18, mainControl);
        this.leftEditor.setBackground(Color.white);

        this.leftEditor.setSize(TableMetrics.EDITOR_WIDTH
                - UIConstants.DPIAdjust(20), TableMetrics.EDITOR_HEIGHT
                - UIConstants.DPIAdjust(20));

        // Font and paragraph setup follows creation so each column starts with the default font
        // and, for centre and right, its paragraph format id.
        formatEditor(this.leftEditor, 0);
        JScrollPane leftPane = EBeanUtilities.getPane(
                this.leftEditor, 6);
        leftPane.setBorder(EBorder.TEXT_BORDER);
        leftPane.setBounds(x, y + LayoutMetrics.LABEL_HEIGHT,
                TableMetrics.EDITOR_WIDTH, TableMetrics.EDITOR_HEIGHT);
        this.add(leftPane);
        // The focus and key listeners on each editor drive activeEditor tracking, the image format
        // button state and the paste length check.
        this.leftEditor.addFocusListener(this);
        this.leftEditor.setFocusable(true);
        this.leftEditor.setFocusTraversalKeysEnabled(true);
        this.leftEditor.addKeyListener(this);
        // Registers the L key mnemonic with the dialog for this editor, matching the mnemonic of
        // its label.
        dialog.addMnemonic(this.leftEditor,
                KeyEvent.VK_L);
        this.leftEditor.putClientProperty("help",
                "左(L):");

        // Each following column is shifted right by one editor width and one editor gap.
        x += TableMetrics.EDITOR_WIDTH + TableMetrics.EDITOR_GAP;
        label = new ELabel("中(C):", 'C');
        label.added(this, x, y);

        // 中
        this.centerEditor = new TextEditor(18, mainControl);
        this.centerEditor.setSize(TableMetrics.EDITOR_WIDTH
                - UIConstants.DPIAdjust(20), TableMetrics.EDITOR_HEIGHT);
        formatEditor(this.centerEditor, 1);
        JScrollPane centerPane = EBeanUtilities.getPane(
                this.centerEditor, 6);
        centerPane.setBorder(EBorder.TEXT_BORDER);
        centerPane.setBounds(x, y + LayoutMetrics.LABEL_HEIGHT,
                TableMetrics.EDITOR_WIDTH, TableMetrics.EDITOR_HEIGHT);
        this.add(centerPane);
        this.centerEditor.addFocusListener(this);
        this.centerEditor.setFocusable(true);
        this.centerEditor.setFocusTraversalKeysEnabled(true);
        this.centerEditor.addKeyListener(this);
        dialog.addMnemonic(this.centerEditor,
                KeyEvent.VK_C);

        x += TableMetrics.EDITOR_WIDTH + TableMetrics.EDITOR_GAP;
        label = new ELabel("右(R):", 'R');
        label.added(this, x, y);
        // 右
        this.rightEditor = new TextEditor(18, mainControl);
        this.rightEditor.setSize(TableMetrics.EDITOR_WIDTH
                - UIConstants.DPIAdjust(20), TableMetrics.EDITOR_HEIGHT);
        formatEditor(this.rightEditor, 2);
        JScrollPane rightPane = EBeanUtilities.getPane(
                this.rightEditor, 6);
        rightPane.setBorder(EBorder.TEXT_BORDER);
        rightPane.setBounds(x, y + LayoutMetrics.LABEL_HEIGHT,
                TableMetrics.EDITOR_WIDTH, TableMetrics.EDITOR_HEIGHT);
        this.add(rightPane);

        this.rightEditor.addFocusListener(this);
        this.rightEditor.setFocusable(true);
        this.rightEditor.setFocusTraversalKeysEnabled(true);
        this.rightEditor.addKeyListener(this);
        dialog.addMnemonic(this.rightEditor,
                KeyEvent.VK_R);

        // Panel height ends one gap below the bottom of the editors.
        this.setSize(panelWidth, y
                + (LayoutMetrics.LABEL_HEIGHT + TableMetrics.EDITOR_HEIGHT
                + LayoutMetrics.GAP));
        // The page layout receives the target and all three column editors and returns the
        // per-column image objects that the rest of this class indexes 0 to 2; the result may be
        // null.
        this.solidObjects = this.panel.pageLayout.splitIntoColumns(this.targetEditor,
                this.leftEditor, this.centerEditor, this.rightEditor);
        // When the left column has text it is fully selected: caret at the end, mark at 0, and the
        // selection layer set to the range 0 to its length; otherwise focus is requested directly,
        // with requestFocus on OS value 1 and requestFocusInWindow elsewhere.
        if (this.leftEditor.getText() != null) {
            this.leftEditor.getCaret().setPosition(this.leftEditor.getText()
                    .length());
            this.leftEditor.getCaret().setMark(0);
            this.leftEditor.getSelectionLayer().setRanges(
                    new long[]{1, 0, 0,
                            this.leftEditor.getText().length()});
        } else {
            if (UIConstants.OS == 1)
                this.leftEditor.requestFocus();
            else
                this.leftEditor.requestFocusInWindow();
        }
        // 设置活动编辑框
        this.activeEditor = this.leftEditor;

        // 默认设置图片格式不可用
        this.imageFormatButton.setEnabled(false);
        // Queues run() on the event thread so focus lands on activeEditor after the constructor
        // returns.
        SwingUtilities.invokeLater(this);
    }

    @Override
    public void run() {
        this.activeEditor.requestFocus();
    }

    /**
     * 获得中间编辑区域对象
     */
    public TextEditor getCenterEditor() {
        return this.centerEditor;
    }

    /**
     * 获得右边编辑区域对象
     */
    public TextEditor getRightEditor() {
        return this.rightEditor;
    }

    /**
     * 1004 is FocusEvent.FOCUS_GAINED. With no image objects only the image format button is
     * disabled and activeEditor keeps its value. Otherwise, switching columns collapses the
     * previous column's selection to its start and repaints it; then the new column becomes active
     * and the button is re-evaluated against that column's object.
     */
    @Override
    public void focusGained(FocusEvent event) {
        Object source = event.getSource();
        if (event.getID() == 1004) {
            if (this.solidObjects == null) {
                this.imageFormatButton.setEnabled(false);
            } else {
                if (source == this.leftEditor) {
                    if (this.activeEditor != this.leftEditor) {
                        this.activeEditor.getCaret().setPosition(this.activeEditor.getSelectionStart());
                        this.activeEditor.repaint();
                    }
                    this.activeEditor = this.leftEditor;
                    this.updateImageFormatButton(this.activeEditor, this.solidObjects[0]);
                } else if (source == this.centerEditor) {
                    if (this.activeEditor != this.centerEditor) {
                        this.activeEditor.getCaret().setPosition(this.activeEditor.getSelectionStart());
                        this.activeEditor.repaint();
                    }
                    this.activeEditor = this.centerEditor;
                    this.updateImageFormatButton(this.activeEditor, this.solidObjects[1]);
                } else if (source == this.rightEditor) {
                    if (this.activeEditor != this.rightEditor) {
                        this.activeEditor.getCaret().setPosition(this.activeEditor.getSelectionStart());
                        this.activeEditor.repaint();
                    }
                    this.activeEditor = this.rightEditor;
                    this.updateImageFormatButton(this.activeEditor, this.solidObjects[2]);
                }
                // On OS value 1 the newly active editor is also passed to ShellMethods.postICEvent
                // with argument 1.
                if (UIConstants.OS == 1) {
                    ShellMethods.postICEvent(this.activeEditor, 1);
                }
            }

        }
    }

    @Override
    public void focusLost(FocusEvent event) {
    }

    // 编辑框含图片标记且已有图片时，才允许设置图片格式
    private void updateImageFormatButton(TextEditor editor, ISolidObject object) {
        // Reads the whole first area of the editor's document; if the range is null the button
        // keeps its current state. Example: text "a&[图片]" with a non-null object enables it, while
        // the same text with a null object disables it.
        DecodedText text = editor.getDocument().getRange(0L, editor.getDocument().getAreaLength(0L));
        if (text != null) {
            if (text.toString().contains("&[图片]") && object != null) {
                this.imageFormatButton.setEnabled(true);
            } else {
                this.imageFormatButton.setEnabled(false);
            }
        }
    }

    /**
     * Turns on wrapping, a white background and a 12-point default font on the input attributes,
     * then applies them. Positions 1 and 2 also set paragraph format id 1 or 2 on the document
     * range 0 to 1; position 2 adds a measure value, and position 0 keeps the default paragraph.
     */
    private void formatEditor(TextEditor editor, int position) {
        editor.getView().getLayout().setWrapping(true);
        editor.setBackground(Color.white);
        CellFormat format = editor.getDocument().getEditor();
        AttributeSet2 attrs = (AttributeSet2) editor.getInputAttributes();
        format.setFontSize(attrs, 12.0F);
        format.setFontSizeCs(attrs, 12.0F);
        format.setFontName(attrs, this.mainControl.getOptions().getTextOptions().getFontSettings()
                .getDefaultFont().fontName);
        editor.getActionHandler().applyAttributes(editor,
                editor.getEditorType(), attrs, false, true);
        if (position == 1) {
            AttributeSet2 paragraphAttrs = new AttributeSet2(
                    new short[0]);
            format.setFormatId(paragraphAttrs, 1);
            editor.getDocument().applyAttributes(0, 1, paragraphAttrs);
        } else if (position == 2) {
            AttributeSet2 paragraphAttrs = new AttributeSet2(
                    new short[0]);
            format.setFormatId(paragraphAttrs, 2);
            format.setMeasureFlagged(paragraphAttrs, -2.8F);
            editor.getDocument().applyAttributes(0, 1, paragraphAttrs);
        }
    }

    /**
     * 获取多文档中心对象
     */
    @Override
    public final AppContext2 getIMainControl() {
        return this.mainControl;
    }

    /**
     * Run by commit before merging. It records which columns contain the image marker but have no
     * image object, then trims each column to its first marker. If any column is missing an image,
     * it asks for one file and builds an object from that single path for every such column. On
     * cancel the missing slots stay empty.
     */
    private void syncImageMarkers() {
        String leftText = this.leftEditor.getText();
        String centerText = this.centerEditor.getText();
        String rightText = this.rightEditor.getText();
        int leftFirst = leftText.indexOf("&[图片]");
        int centerFirst = centerText.indexOf("&[图片]");
        int rightFirst = rightText.indexOf("&[图片]");
        int leftLast = leftText.lastIndexOf("&[图片]");
        int centerLast = centerText.lastIndexOf("&[图片]");
        int rightLast = rightText.lastIndexOf("&[图片]");
        boolean leftMissing = false;
        boolean centerMissing = false;
        boolean rightMissing = false;
        String marker = "&[图片]";
        // A column is missing its image when it contains a marker and either the array or its slot
        // is null.
        if (leftFirst >= 0 && (this.solidObjects == null || this.solidObjects[0] == null)) {
            leftMissing = true;
        }
        if (centerFirst >= 0 && (this.solidObjects == null || this.solidObjects[1] == null)) {
            centerMissing = true;
        }
        if (rightFirst >= 0 && (this.solidObjects == null || this.solidObjects[2] == null)) {
            rightMissing = true;
        }
        // 每个编辑框只保留第一个图片标记
        if (leftFirst != leftLast) {
            // First and last index differ only when there are at least two markers. The text is
            // rebuilt as everything up to and including the first marker, followed by the rest
            // with every marker removed by the pattern &\[图片\]. Example: "a&[图片]b&[图片]c" has first
            // index 1 and becomes "a&[图片]bc".
            leftText = leftText.substring(0, leftFirst + marker.length())
                    + leftText
                    .substring(leftFirst)
                    .replaceAll(
                            "&\\["
                                    + marker.substring(
                                    marker.indexOf("[") + 1,
                                    marker.indexOf("]")) + "\\]", "");

            this.leftEditor.setText(leftText);
        }
        if (centerFirst != centerLast) {
            centerText = centerText.substring(0, centerFirst + marker.length())
                    + centerText
                    .substring(centerFirst)
                    .replaceAll(
                            "&\\["
                                    + marker.substring(
                                    marker.indexOf("[") + 1,
                                    marker.indexOf("]")) + "\\]", "");
            this.centerEditor.setText(centerText);
        }
        if (rightFirst != rightLast) {
            rightText = rightText.substring(0, rightFirst + marker.length())
                    + rightText
                    .substring(rightFirst)
                    .replaceAll(
                            "&\\["
                                    + marker.substring(
                                    marker.indexOf("[") + 1,
                                    marker.indexOf("]")) + "\\]", "");
            this.rightEditor.setText(rightText);
        }
        // chooseImageFile returns null on cancel or for an unreadable image, and in that case no
        // objects are created.
        if (leftMissing || centerMissing || rightMissing) {

            String path = chooseImageFile();
            if (path != null) {
                // Creates the three-slot array when it does not exist yet; actionPerformed does
                // the same.
                if (this.solidObjects == null) {
                    this.solidObjects = new ISolidObject[3];
                }
                if (leftMissing) {
                    this.solidObjects[0] = this.createImageObject(
                            this.targetEditor, path, 0);
                }
                if (centerMissing) {
                    this.solidObjects[1] = this.createImageObject(
                            this.targetEditor, path, 1);
                }
                if (rightMissing) {
                    this.solidObjects[2] = this.createImageObject(
                            this.targetEditor, path, 2);
                }
            }
        }
    }

    /**
     * Returns null for a null path or for a file the cached image loader cannot read. Otherwise it
     * takes solid object 0 of the given editor's shape editor and reuses its picture data with the
     * new path, or creates a picture for it. It then binds the picture to the editor's document
     * and sizes the object.
     */
    private ISolidObject createImageObject(TextEditor editor,
                                           String path, int position) {
        if (path == null) {
            return null;
        }

        // 检查图片格式合法性
        if (path != null && CachedImageLoader.getService().loadImage(path) == null) {
            return null;
        }

        ShapeEditor shapeEditor = (ShapeEditor) editor.getShapeEditor();
        ISolidObject solidObject = shapeEditor.getSolidObject(0);
        PictureObject picture = (PictureObject) solidObject
                .getDataByPointer();
        if (picture == null) {
            picture = new PictureObject(this.mainControl, path);
            solidObject.setDataByPointer(picture);
        } else if (path != null) {
            picture.setPath(path);
        }

        picture.setSheet(editor.getDocument().getDocument());

        // Pictures wider than the shape editor's current minimum width are scaled down
        // proportionally; narrower ones keep their size. Example: a 300 by 150 picture with a
        // minimum of 100 gets scale 1/3 and ends at 100 by 50.
        float scale = 1.0F;
        float pictureWidth = picture.getPhysicalWidth();
        float pictureHeight = picture.getPhysicalHeight();
        float minWidth = shapeEditor.computeCurrentMinWidth(solidObject);
        if (minWidth < pictureWidth) {
            scale = minWidth / pictureWidth;
        }
        solidObject.setSize(pictureWidth * scale, pictureHeight * scale);
        solidObject.setLayoutType((byte) 6);
        return solidObject;
    }

    /**
     * index maps activeEditor to its solidObjects slot: 2 for right, 1 for centre, 0 otherwise,
     * and a null activeEditor falls back to the left column. The action runs between beginEdit and
     * endEdit on the active editor.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        int index = 0;
        if (this.activeEditor == null) {
            this.activeEditor = this.leftEditor;
        } else if (this.activeEditor == this.rightEditor) {
            index = 2;
        } else if (this.activeEditor == this.centerEditor) {
            index = 1;
        }
        this.activeEditor.beginEdit();
        Object source = event.getSource();
        if (source == this.fontFormatButton) {
            // With the caret at 0 and no selection, the caret position is set to 0 again before
            // the format dialog opens on the active editor's format target.
            if (this.activeEditor.getCaret() != null
                    && this.activeEditor.getCaret().getDot() == 0
                    && this.activeEditor.getCaret().getMark() == this.activeEditor
                    .getCaret().getDot()) {
                this.activeEditor.getCaret().setPosition(0);
            }
            new FormatDialog(this.mainControl.getMainFrame(), true,
                    FormatUtil.getFormatTarget(this.activeEditor), 0,
                    this, false);
            this.activeEditor.requestFocusInWindow();
        } else {
            CellRef attributes;
            // Each field button replaces the current selection with its marker, using the input
            // attributes, and puts the caret just after it. Example: a selection starting at 4
            // with the five-character page number marker leaves the caret at 9.
            if (source == this.pageNumberButton) {
                attributes = this.activeEditor.getInputAttributes();
                long start = this.activeEditor.getSelectionStart();
                this.activeEditor.replaceRange("&[页码]",
                        this.activeEditor.getSelectionStart(), this.activeEditor.getSelectionEnd(), attributes,
                        true);
                this.activeEditor.getCaret().setPosition(start + "&[页码]".length());
                this.activeEditor.refresh();
                this.activeEditor.requestFocusInWindow();
            } else if (source == this.totalPagesButton) {
                attributes = this.activeEditor.getInputAttributes();
                long start = this.activeEditor.getSelectionStart();
                this.activeEditor.replaceRange("&[总页数]",
                        this.activeEditor.getSelectionStart(), this.activeEditor.getSelectionEnd(), attributes,
                        true);
                this.activeEditor.getCaret().setPosition(start + "&[总页数]".length());
                this.activeEditor.refresh();
                this.activeEditor.requestFocusInWindow();
            } else if (source == this.dateButton) {
                attributes = this.activeEditor.getInputAttributes();
                long start = this.activeEditor.getSelectionStart();
                this.activeEditor.replaceRange("&[日期]",
                        this.activeEditor.getSelectionStart(), this.activeEditor.getSelectionEnd(), attributes,
                        true);
                this.activeEditor.getCaret().setPosition(start + "&[日期]".length());
                this.activeEditor.refresh();
                this.activeEditor.requestFocusInWindow();
            } else if (source == this.timeButton) {
                attributes = this.activeEditor.getInputAttributes();
                long start = this.activeEditor.getSelectionStart();
                this.activeEditor.replaceRange("&[时间]",
                        this.activeEditor.getSelectionStart(), this.activeEditor.getSelectionEnd(), attributes,
                        true);
                this.activeEditor.getCaret().setPosition(start + "&[时间]".length());
                this.activeEditor.refresh();
                this.activeEditor.requestFocusInWindow();
            } else if (source == this.pathButton) {
                attributes = this.activeEditor.getInputAttributes();
                long start = this.activeEditor.getSelectionStart();
                // Inserts the path and file name markers together; the caret moves past both, ten
                // characters after the start.
                this.activeEditor.replaceRange(
                        "&[路径]&[文件]", this.activeEditor.getSelectionStart(),
                        this.activeEditor.getSelectionEnd(), attributes, true);
                this.activeEditor.getCaret().setPosition(
                        start + "&[路径]".length()
                                + "&[文件]".length());
                this.activeEditor.refresh();
                this.activeEditor.requestFocusInWindow();
            } else if (source == this.fileNameButton) {
                attributes = this.activeEditor.getInputAttributes();
                long start = this.activeEditor.getSelectionStart();
                this.activeEditor.replaceRange("&[文件]",
                        this.activeEditor.getSelectionStart(), this.activeEditor.getSelectionEnd(), attributes,
                        true);
                this.activeEditor.getCaret().setPosition(start + "&[文件]".length());
                this.activeEditor.refresh();
                this.activeEditor.requestFocusInWindow();
            } else if (source == this.tagNameButton) {
                attributes = this.activeEditor.getInputAttributes();
                long start = this.activeEditor.getSelectionStart();
                this.activeEditor.replaceRange("&[标签名]",
                        this.activeEditor.getSelectionStart(), this.activeEditor.getSelectionEnd(), attributes,
                        true);
                this.activeEditor.getCaret().setPosition(start + "&[标签名]".length());
                this.activeEditor.refresh();
                this.activeEditor.requestFocusInWindow();
            } else if (source == this.insertImageButton) {
                // If the column already has an image object but no marker, only the marker is
                // inserted. If it has both, the user is asked to replace or keep the image: a
                // result of 13 goes on to the file choice, and any other result keeps the current
                // image.
                int count = 0;
                if (this.solidObjects != null && this.solidObjects[index] != null) {
                    long start = this.activeEditor.getSelectionStart();
                    if (this.activeEditor.getText().indexOf("&[图片]") < 0) {
                        attributes = this.activeEditor.getInputAttributes();
                        this.activeEditor.replaceRange("&[图片]",
                                this.activeEditor.getSelectionStart(),
                                this.activeEditor.getSelectionEnd(), attributes, true);
                        this.activeEditor.getCaret().setPosition(start + "&[图片]".length());
                        this.activeEditor.refresh();
                        this.activeEditor.requestFocusInWindow();
                        return;
                    }
                    String message = this.isHeader ? "在 页眉 的每一节中只能插入一张图片。\n\n·如果要替换现有图片，请按“替换”。\n·如果要保留现有图片，请按“保留”。"
                            : "在 页脚 的每一节中只能插入一张图片。\n\n·如果要替换现有图片，请按“替换”。\n·如果要保留现有图片，请按“保留”。";

                    int choice = MessageBox
                            .showOptionDialog("Example Suite", -2, message,
                                    "替换(R)", 'R', "保留(K)", 'K', 1048576);
                    if (choice != 13) {
                        this.activeEditor.requestFocusInWindow();
                        return;
                    }
                }

                // The object is rebuilt on targetEditor, and a marker is added only if the column
                // has none, so each column holds at most one marker from this button.
                String path = this.chooseImageFile();
                if (path != null) {
                    if (this.solidObjects == null) {
                        this.solidObjects = new ISolidObject[3];
                    }
                    this.solidObjects[index] = this.createImageObject(
                            this.targetEditor, path, index);
                    attributes = this.activeEditor.getInputAttributes();
                    long start = this.activeEditor.getSelectionStart();
                    if (this.activeEditor.getText().indexOf("&[图片]") < 0) {
                        this.activeEditor.replaceRange("&[图片]",
                                this.activeEditor.getSelectionStart(),
                                this.activeEditor.getSelectionEnd(), attributes, true);
                        this.activeEditor.getCaret().setPosition(start + "&[图片]".length());
                        this.activeEditor.refresh();
                    }
                }
                this.activeEditor.requestFocusInWindow();
            } else if (source == this.imageFormatButton) {
                ((ShapeEditor) this.targetEditor.getShapeEditor())
                        .formatObjects(
                                new ISolidObject[]{this.solidObjects[index]},
                                null);
                // The button is enabled only by updateImageFormatButton, which requires a marker
                // and an image object; after the target's shape editor formats the active column's
                // object, focus returns to that column.
                this.activeEditor.requestFocusInWindow();
            }
        }
        // Closes the edit opened by beginEdit for every action that reaches this point.
        this.activeEditor.endEdit("删除页眉");
    }

    /**
     * 弹出文件选择对话框，返回所选图片文件的路径。
     */
    protected String chooseImageFile() {
        String filePath;
        // Without a context no dialog is shown and null is returned.
        if (this.mainControl == null) {
            return null;
        }

        filePath = null;// 文件路径

        int os = UIConstants.OS;
        File file = null;
        OpenFileDialog fileDialog = null;

        // On OS value 1 the FileDialogs chooser takes pattern and description pairs and the first
        // chosen file is used. Otherwise an OpenFileDialog is built with the same image types and
        // the all-images filter preselected.
        if (UIConstants.OS == 1) {
            File[] files = FileDialogs.chooseFiles(this.dialog, this.mainControl,
                    true, false, "插入图片", new String[]{
                            "*.jpg;*.jpeg;*.bmp;*.png;*.gif;*.tif;*.tiff;*.wmf;*.emf;*.dib;*.fpx;*.pgm;*.ppm",
                            "所有图片", "*.jpg;*.jpeg", "JPEG 文件交换格式", "*.png", "可移植网络图形",
                            "*.bmp;*.dib", "Windows 位图", "*.gif", "图形交换格式", "*.emf",
                            "Windows 增强型图元文件", "*.wmf", "Windows 图元文件", "*.tif;*.tiff",
                            "标记图像文件格式",});
            if (files != null && files.length > 0) {
                file = files[0];
            }
        } else {
            OpenFileDialog.setSingleSelect(false);
            fileDialog = new OpenFileDialog(this.mainControl,
                    this.mainControl.getMainFrame(), 2);
            FileFilter allImages = new FileFilter(
                    SheetFormulaUtil.imageFormats, "所有图片");
            fileDialog.addFilter(allImages);
            fileDialog.selectFilter(allImages);
            fileDialog.addFilter(new FileFilter(new String[]{"jpg",
                    "jpeg"}, "JPEG 文件交换格式"));
            fileDialog.addFilter(new FileFilter("png", "可移植网络图形"));
            fileDialog.addFilter(new FileFilter(new String[]{"bmp",
                    "dib"}, "Windows 位图"));
            fileDialog.addFilter(new FileFilter("gif", "图形交换格式"));
            fileDialog.addFilter(new FileFilter("emf",
                    "Windows 增强型图元文件"));
            fileDialog.addFilter(new FileFilter("wmf", "Windows 图元文件"));
            fileDialog.addFilter(new FileFilter(new String[]{"tif",
                    "tiff"}, "标记图像文件格式"));
            fileDialog.setDialogTitle("插入图片");
            fileDialog.setOkButtonText("插入(S)");
            fileDialog.setOkTextAndMnemonic("插入(S)", 'S');

            fileDialog.show();
            file = fileDialog.chooseFile();
        }

        // A file the cached loader cannot read yields null. A readable entry that is not a plain
        // file also yields null, because filePath keeps its initial null.
        if (file != null) {
            if (CachedImageLoader.getService().loadImage(file.getAbsolutePath()) == null) {
                if (fileDialog != null) {
                    fileDialog.releaseResources();
                }
                return null;
            }

            // 文件不空
            if (file != null && file.isFile()) {
                filePath = file.getPath();
            }
        }

        // An OpenFileDialog, when one was created, is released on both return paths.
        if (fileDialog != null) {
            fileDialog.releaseResources();
        }
        return filePath;
    }

    /**
     * Called by the owner to apply the edit; afterwards isOverLimit tells whether it was refused.
     * Over 256 characters combined, a warning is shown and nothing is written. Example: 100 + 100
     * + 57 = 257 is refused, while 256 passes.
     */
    void commit() {
        if (this.centerEditor.getText().length()
                + this.leftEditor.getText().length()
                + this.rightEditor.getText().length() > 256) {
            MessageBox.show("w13056");

            overLimit = true;
            return;
        }

        // Marker trimming and image choice come before the merge so the merged text and the solid
        // objects agree.
        syncImageMarkers();

        // A result of 0 clears the target and resets the combo to its first entry; any other
        // result is turned into display text for the combo.
        long result = this.panel.pageLayout.mergeColumns(
                this.targetEditor, this.leftEditor, this.centerEditor, this.rightEditor, this.solidObjects);
        overLimit = false;
        if (result == 0) {
            this.targetEditor.setText("");
            if (this.combo != null) {
                this.combo.setSelectedIndex(0);
            }
        } else {
            DocumentModel document = this.targetEditor.getDocument();
            HeaderFooterFiller filler = this.panel.pageLayout;
            // Reads the target's first area up to the position before its end and formats it
            // through the panel; a null or empty formatted value skips both the clip item and the
            // combo update.
            DecodedText text = HeaderFooterFiller.buildLayoutRange(document, 0, document.getAreaEnd(0) - 1, null);
            if (text != null) {
                String content = text.toString();
                if (content != null && content.length() > 0) {
                    String formatted = this.panel.formatCellText(content);
                    // 去掉格式化失败的信息
                    if (formatted != null && !formatted.equals("")) {
                        // The area is copied into a new clip item, stored as headerItem when the
                        // target is the header centre editor and as footerItem for any other
                        // target.
                        ClipItem item = this.mainControl.getClipBoard()
                                .createClipItem(this.mainControl);
                        long start = document.getAreaStart(0);
                        long end = document.getAreaEnd(0) - 1;
                        document.copyTo(new long[]{start, end}, item);
                        if (this.targetEditor == this.panel.headerCenterEditor) {
                            this.panel.headerItem = item;
                        } else {
                            this.panel.footerItem = item;
                        }
                        if (this.combo != null) {
                            // suppressEvents keeps the panel from reacting to the combo changes
                            // made here, and it is reset right after them.
                            this.panel.suppressEvents = true;

                            // 如果页码个数已经超过了16个，则删除最后一项，再添加
                            if (this.combo.getItemCount() > 16) {
                                this.combo.removeItemAt(this.combo.getItemCount() - 1);
                            }

                            this.combo.addItem(formatted);
                            this.combo.setSelectedIndex(this.combo.getItemCount() - 1);
                            this.panel.suppressEvents = false;
                        }
                    }
                }
            }
        }
        // Runs on every path past the length check, including the cleared and unformatted cases.
        this.targetEditor.refresh();
    }

    /**
     * Only a PlaceholderExcelObject with state 0 is inserted into the active column through its
     * action handler and shape editor; any other input is ignored, and the result is always null.
     */
    @Override
    public Object execute(Object object, int type, int state) {
        if (object instanceof PlaceholderExcelObject && state == 0) {
            this.activeEditor.getActionHandler().insertObject(this.activeEditor, this.activeEditor.getShapeEditor(), object);
        }
        return null;
    }

    @Override
    public void keyTyped(KeyEvent event) {
    }

    /**
     * 86 is KeyEvent.VK_V and modifier bit 2 is InputEvent.CTRL_MASK, so this checks Ctrl+V. The
     * key is consumed when the clipboard text plus the active column's text exceeds 256, for
     * example 200 + 60; a null clip lets the key through.
     */
    @Override
    public void keyPressed(KeyEvent event) {
        if (event.getKeyCode() == 86
                && (2 & event.getModifiers()) != 0) {
            ClipItem clip = IClipBoard
                    .getClipBoard(this.mainControl).getClipString(this.mainControl, 0, true);
            if (clip != null) {
                if (clip.toString().length()
                        + this.activeEditor.getText().length() > 256) {
                    event.consume();
                    return;
                }
            }
        }
    }

    /**
     * Re-evaluates the image format button after each key. The image object is chosen by the event
     * source (left 0, centre 1, any other source 2), while the text checked is activeEditor's.
     */
    @Override
    public void keyReleased(KeyEvent event) {
        if (event.getSource() == this.leftEditor) {

            this.updateImageFormatButton(this.activeEditor, this.solidObjects == null ? null : this.solidObjects[0]);

        } else if (event.getSource() == this.centerEditor) {

            this.updateImageFormatButton(this.activeEditor, this.solidObjects == null ? null : this.solidObjects[1]);

        } else {

            this.updateImageFormatButton(this.activeEditor, this.solidObjects == null ? null : this.solidObjects[2]);

        }
    }

    /**
     * 返回标志，编辑框中是否有超出256个字符。
     *
     * @return boolean 有则返回true，否则返回false。
     */
    public boolean isOverLimit() {

        // Reflects only the most recent commit, and stays false until a commit is refused.
        return this.overLimit;
    }

}
