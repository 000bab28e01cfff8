/*
 * Print settings panel with a scrollable left column of controls and a preview area on the right.
 * createComponents builds the controls, most of them fields inherited from PrintPanel, and
 * disables some of them when there are no printers or when page-setup value 269 calls for it.
 * doLayout stacks the controls on canvasPanel with a running yPos. It sets the canvas's preferred
 * height so the scroll pane scrolls only when the controls are taller than the panel. It then
 * places the preview container, the page navigation row, the spinner, the help button and the
 * preview canvas. layoutCount counts the layout passes, so focus goes to the print button only
 * during the first pass or two.
 */
package emo.file.print;

import app.about.TypedValueStore;
import app.doc.util.EditorHelper;
import app.template.ui.FileTypes;
import app.docprops.ExportHost;
import app.editor.input.PageSetupPanel;
import app.widget.ArrowTextField;
import app.widget.menu.dropdown.DropDownButton;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.taskpane.ETPLabel;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import ui.LayoutMetrics;
import app.ui.layout.DialogLayout;
import app.dialog.geometry.WindowMetrics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JScrollPane;

public class PrintSettingsPanel3 extends PrintPanel {

    private JScrollPane scrollPane;
    /**
     * Counts the doLayout passes that get past the canvasPanel check; it decides whether the print
     * button still receives focus.
     */
    private int layoutCount = 0;

    public PrintSettingsPanel3(AppContext2 context2, PrintController printProperties, int type, ExportHost control, int exporttype, int key) {
        super(context2, printProperties, type, control, exporttype, key);
    }

    @Override
    protected void createComponents() {
        // The scroll pane has no border and shows canvasPanel as its viewport once doLayout has
        // run.
        scrollPane = new JScrollPane();
        scrollPane.setBorder(null);
        canvasPanel = new EPanel();
        canvasPanel.setBackground(new Color(241, 241, 241));
        titleLabel = new ELabel("打印");
        titleLabel.setForeground(Color.BLACK);
        printButton = new EButton();
        printButton.setIcon(ImageLoader.getIcon(5426));
        printButton.setBorderPainted(false);
        copiesLabel = new ELabel("份数:");
        copiesLabel.setFont(UIConstants.TITLE_FONT);
        // After setRange, the copies field accepts 1 to 32767, and refresh() applies the new range
        // before this panel registers as a listener.
        copiesField = new ArrowTextField(1, 1, 10, this.scale);
        copiesField.setFont(UIConstants.TITLE_FONT);
        copiesField.setRange(1.0, 32767.0, true, false, 1.0);
        copiesField.refresh();
        copiesField.addListener(this);
        printerPropsMenu = new DropDownButton(null, null, 0, null, null);
        // Each drop-down is filled from its inherited item array through MenuData, the same
        // pattern used for every menu below.
        MenuData.addComponents(this.printerPropsMenu, MenuData.getComponents(printerPropsItems, null, -1, 0));
        printerPropsLabel = new ETPLabel("打印机属性", null, null);
        printerPropsLabel.setFont(UIConstants.FONT);
        printerPropsLabel.setForeground(Color.BLUE);
        settingsLabel = new ELabel("设置");
        settingsMenu = new DropDownButton(null, null, 0, null, null);
        MenuData.addComponents(this.settingsMenu, MenuData.getComponents(settingsItems, null, -1, 0));
        pageLabel = new ELabel("页码");
        pageLabel.setFont(UIConstants.TITLE_FONT);

        String pageSetting = printSettings.getRangeText();
        pageField = new ETextField();
        pageField.setFont(UIConstants.FONT);
        // A null or empty range text puts the prompt sentence into the field as its content
        // instead of an empty string.
        pageField.setText((pageSetting == null || pageSetting.length() < 1 ? "输入页码或页码范围。" : pageSetting));
        pageField.setToolTipText("输入页码或页码范围，例如: 1,3,5-12 或 p1s1,p1s2,p1s3-p8s3。");

        // The page field's text model is kept in pageNumberModel so the inherited code can read
        // the typed range from it.
        this.pageNumberModel = pageField.getTextModel();
        this.pageMenu = new DropDownButton(null, null, 0, null, null);
        MenuData.addComponents(this.pageMenu, MenuData.getComponents(pageItems, null, -1, 0));
        // Without printers, only the print button, the copies field, the printer-properties link
        // and the page menu are disabled; the settings, scale, orientation, colour, side and
        // duplex menus stay usable.
        if (!hasPrinters) {
            printButton.setEnabled(false);
            copiesField.setEnabled(false);
            printerPropsLabel.setEnabled(false);
            pageMenu.setEnabled(false);
        }

        scaleMenu = new DropDownButton(null, null, 0, null, null);
        MenuData.addComponents(this.scaleMenu, MenuData.getComponents(scaleItems, null, -1, 0));
        orientationMenu = new DropDownButton(null, null, 0, null, null);
        MenuData.addComponents(this.orientationMenu, MenuData.getComponents(orientationItems, null, -1, 0));
        colorMenu = new DropDownButton(null, null, 0, null, null);
        MenuData.addComponents(this.colorMenu, MenuData.getComponents(colorItems, null, -1, 0));
        sideMenu = new DropDownButton(null, null, 0, null, null);
        MenuData.addComponents(this.sideMenu, MenuData.getComponents(sideItems, null, -1, 0));
        duplexMenu = new DropDownButton(null, null, 0, null, null);
        MenuData.addComponents(this.duplexMenu, MenuData.getComponents(duplexItems, null, -1, 0));
        pageSetup = new PageSetupPanel(EditorHelper.getActiveEditor(this.control), null);
        // reloadSettings must run before getSettings so that the value of key 269 read below is
        // current.
        pageSetup.reloadSettings();
        TypedValueStore settings = pageSetup.getSettings();
        // Value 269 picks the state: 0 or 1 enables both the duplex menu and the page field, 2
        // enables only the page field, and 3 or 4 disables both. Any other value leaves their
        // default state unchanged.
        if (settings.getInt(269) == 0 || settings.getInt(269) == 1) {
            duplexMenu.setEnabled(true);
            pageField.setEnabled(true);
        } else if (settings.getInt(269) == 2) {
            duplexMenu.setEnabled(false);
            pageField.setEnabled(true);
        } else if (settings.getInt(269) == 3 || settings.getInt(269) == 4) {
            duplexMenu.setEnabled(false);
            pageField.setEnabled(false);
        }

        otherOptionsLabel = new ETPLabel("其他选项", null, null);
        otherOptionsLabel.setFont(UIConstants.FONT);
        otherOptionsLabel.setForeground(Color.BLUE);
        pageSetupLabel = new ETPLabel("页面设置", null, null);
        pageSetupLabel.setFont(UIConstants.FONT);
        pageSetupLabel.setForeground(Color.BLUE);
        // 根据操作系统选择新的字体
        if (UIConstants.OS == 1) {
            titleLabel.setFont(FileTypes.scaledFont(24, Font.PLAIN));
            settingsLabel.setFont(FileTypes.scaledFont(16, Font.PLAIN));
        } else {
            titleLabel.setFont(new Font(UIConstants.FONT_NAME, Font.PLAIN, UIConstants.DPIAdjust(18)));
            settingsLabel.setFont(new Font(UIConstants.FONT_NAME, Font.PLAIN, UIConstants.DPIAdjust(18)));
        }

    }

    @Override
    public void doLayout() {
        super.doLayout();
        // doLayout can run before createComponents has built the canvas, and then nothing is
        // placed.
        if (this.canvasPanel == null) {
            return;
        }
        // The scroll pane takes the full left column, leftPaneWidth wide and scrollInset taller
        // than the panel.
        EBeanUtilities.added(this.scrollPane, this, 0, 0, WindowMetrics.leftPaneWidth, height + LayoutMetrics.scrollInset);
        int xPos = WindowMetrics.leftPaneX;
        // The title row starts rowSpacing above topOffset, so it ends at topOffset.
        int yPos = 0 + (WindowMetrics.topOffset - WindowMetrics.rowSpacing);
        EBeanUtilities.added(this.titleLabel, this.canvasPanel, xPos, yPos, WindowMetrics.titleWidth, WindowMetrics.rowSpacing);
        layoutCount++;
        // host may be null or an inactive export host; the condition below then allows focus on
        // the first layout only.
        ExportHost exportHost = (ExportHost) this.host;

        // Tracing layoutCount: 1 always requests focus, 2 requests it only when the export host is
        // active, and 3 or more never does.
        if (hasPrinters && (layoutCount < 2 || exportHost != null && exportHost.active && layoutCount < 3)) {
            printButton.requestFocus();
        }

        yPos += WindowMetrics.rowSpacing + WindowMetrics.smallGap;
        // The print button is a square of twice iconSize, and the copies label and field sit in
        // the same row to its right.
        EBeanUtilities.added(this.printButton, this.canvasPanel, xPos, yPos, WindowMetrics.iconSize * 2, WindowMetrics.iconSize * 2);
        int copiesShift = 0;
        EBeanUtilities.added(this.copiesLabel, this.canvasPanel, xPos + WindowMetrics.iconSize * 2 + WindowMetrics.gapMedium, yPos, WindowMetrics.iconSize + copiesShift, LayoutMetrics.margin + LayoutMetrics.rowSize);
        // The field starts after the button, gapMedium and the label's iconSize width; copiesShift
        // is 0, so the label and field keep their plain widths.
        EBeanUtilities.added(this.copiesField, this.canvasPanel, xPos + WindowMetrics.iconSize * 2 + WindowMetrics.gapMedium + WindowMetrics.iconSize + copiesShift, yPos, WindowMetrics.iconSize * 2 - copiesShift, LayoutMetrics.margin + LayoutMetrics.rowSize);
        // The next row starts below the print button, after one extra rowSize gap.
        yPos += WindowMetrics.iconSize * 2 + LayoutMetrics.rowSize;
        EBeanUtilities.added(this.printerPropsMenu, this.canvasPanel, xPos, yPos, WindowMetrics.fullWidth, WindowMetrics.fieldHeight);
        yPos += WindowMetrics.fieldHeight + LayoutMetrics.sectionGap;
        // This label is indented to sectionX rather than to the column's xPos.
        EBeanUtilities.added(this.printerPropsLabel, this.canvasPanel, WindowMetrics.sectionX, yPos, WindowMetrics.labelWidth, WindowMetrics.boxHeight);
        yPos += WindowMetrics.boxHeight;
        EBeanUtilities.added(this.settingsLabel, this.canvasPanel, xPos, yPos, WindowMetrics.labelWidth, WindowMetrics.rowSpacing);
        yPos += WindowMetrics.rowSpacing + WindowMetrics.smallGap;
        EBeanUtilities.added(this.settingsMenu, this.canvasPanel, xPos, yPos, WindowMetrics.fullWidth, WindowMetrics.fieldHeight);
        yPos += WindowMetrics.fieldHeight + WindowMetrics.smallGap;
        EBeanUtilities.added(this.pageLabel, this.canvasPanel, xPos, yPos, WindowMetrics.iconSize + LayoutMetrics.rowSize, WindowMetrics.tallHeight);
        // The page field takes the part of fullWidth left after the label's iconSize + rowSize
        // width, so the row matches the full-width menus.
        EBeanUtilities.added(this.pageField, this.canvasPanel, xPos + WindowMetrics.iconSize + LayoutMetrics.rowSize, yPos, WindowMetrics.fullWidth - WindowMetrics.iconSize - LayoutMetrics.rowSize, LayoutMetrics.margin + LayoutMetrics.rowSize);
        yPos += LayoutMetrics.margin + LayoutMetrics.rowSize + WindowMetrics.smallGap;
        EBeanUtilities.added(this.pageMenu, this.canvasPanel, xPos, yPos, WindowMetrics.fullWidth, WindowMetrics.fieldHeight);
        yPos += WindowMetrics.fieldHeight + WindowMetrics.smallGap;
        EBeanUtilities.added(this.scaleMenu, this.canvasPanel, xPos, yPos, WindowMetrics.fullWidth, WindowMetrics.fieldHeight);
        yPos += WindowMetrics.fieldHeight + WindowMetrics.smallGap;
        EBeanUtilities.added(this.orientationMenu, this.canvasPanel, xPos, yPos, WindowMetrics.fullWidth, WindowMetrics.fieldHeight);
        yPos += WindowMetrics.fieldHeight + WindowMetrics.smallGap;
        EBeanUtilities.added(this.colorMenu, this.canvasPanel, xPos, yPos, WindowMetrics.fullWidth, WindowMetrics.fieldHeight);
        yPos += WindowMetrics.fieldHeight + WindowMetrics.smallGap;
        EBeanUtilities.added(this.sideMenu, this.canvasPanel, xPos, yPos, WindowMetrics.fullWidth, WindowMetrics.fieldHeight);
        yPos += WindowMetrics.fieldHeight + WindowMetrics.smallGap;
        EBeanUtilities.added(this.duplexMenu, this.canvasPanel, xPos, yPos, WindowMetrics.fullWidth, WindowMetrics.fieldHeight);
        yPos += WindowMetrics.fieldHeight + LayoutMetrics.sectionGap;
        EBeanUtilities.added(this.otherOptionsLabel, this.canvasPanel, xPos, yPos, WindowMetrics.labelWidth, WindowMetrics.boxHeight);
        // Both link labels share one row; the page-setup link is shifted right to sectionX +
        // rowSize.
        EBeanUtilities.added(this.pageSetupLabel, this.canvasPanel, WindowMetrics.sectionX + LayoutMetrics.rowSize, yPos, WindowMetrics.labelWidth, WindowMetrics.boxHeight);
        // The canvas height is the larger of the content bottom and the panel height; for example,
        // with height 500, a bottom of 620 lets the scroll bar appear, while a bottom of 400 keeps
        // it at 500.
        if (yPos + WindowMetrics.boxHeight > height) {
            canvasPanel.setPreferredSize(new Dimension(WindowMetrics.leftPaneWidth, yPos + WindowMetrics.boxHeight));
        } else {
            canvasPanel.setPreferredSize(new Dimension(WindowMetrics.leftPaneWidth, height));
        }

        this.scrollPane.setViewportView(this.canvasPanel);
        this.scrollPane.setPreferredSize(new Dimension(WindowMetrics.leftPaneWidth, height));
        this.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Horizontal scrolling is turned off, and each wheel or arrow step scrolls 15 pixels.
        this.scrollPane.getVerticalScrollBar().setUnitIncrement(15);
        canvasPanel.setOpaque(true);
        // From here on, xPos is the left edge of the right-hand preview side.
        xPos = WindowMetrics.leftPaneWidth;

        // initPanel normally creates the container; this covers a layout pass made before
        // initPanel.
        if (previewContainer == null) {
            previewContainer = new EPanel();
        }
        // The preview width is what remains after the left pane, margin and rightMargin; its
        // height drops the top and bottom offsets and five small gaps.
        EBeanUtilities.added(previewContainer, this, xPos + LayoutMetrics.margin, WindowMetrics.topOffset, width - (xPos + LayoutMetrics.margin) - LayoutMetrics.rightMargin, height - WindowMetrics.topOffset - WindowMetrics.bottomOffset - WindowMetrics.smallGap * 5);
        previewContainer.setOpaque(true);
        // The navigation row places the previous button, the page count label, the next button and
        // the last button left to right, advancing xPos2 by each one's width.
        int xPos2 = xPos + WindowMetrics.edgeOffset;
        EBeanUtilities.added(this.prevPageButton, this, xPos2, height - WindowMetrics.gapMedium, LayoutMetrics.buttonHeight, LayoutMetrics.buttonHeight);
        xPos2 += LayoutMetrics.buttonHeight;
        EBeanUtilities.added(this.pageCountLabel, this, xPos2, height - WindowMetrics.bottomOffset, WindowMetrics.compactWidth, WindowMetrics.gapMedium);
        xPos2 += WindowMetrics.compactWidth;
        EBeanUtilities.added(this.nextPageButton, this, xPos2, height - WindowMetrics.gapMedium, WindowMetrics.narrowWidth, LayoutMetrics.buttonHeight);
        xPos2 += WindowMetrics.narrowWidth;
        EBeanUtilities.added(this.lastPageButton, this, xPos2, height - WindowMetrics.gapMedium, LayoutMetrics.buttonHeight, LayoutMetrics.buttonHeight);
        // The spinner is right-aligned, one iconSize and two small gaps in from the right edge;
        // add() is called on every pass.
        pageSpinner.setBounds(width - DialogLayout.dialogLeftColumn - WindowMetrics.iconSize - WindowMetrics.smallGap * 2, height - WindowMetrics.bottomOffset, DialogLayout.dialogLeftColumn, DialogLayout.dialogIndent);
        add(pageSpinner);
        EBeanUtilities.added(this.helpButton, this, width - WindowMetrics.gapMedium - WindowMetrics.smallGap * 2, height - WindowMetrics.edgeOffset, LayoutMetrics.iconSize, LayoutMetrics.iconSize);

        // The canvas and view are sized only when both exist, and both fill the preview container.
        if (this.previewCanvas != null && view != null) {
            int canvasWidth = previewContainer.getWidth();
            int canvasHeight = previewContainer.getHeight();
            // After each pass, resizing is true, whatever value it had before.
            if (previewCanvas.resizing) {
                previewCanvas.resizing = false;
            }

            previewCanvas.setBounds(new Rectangle(0, 0, canvasWidth, canvasHeight));
            previewCanvas.resizing = true;

            EBeanUtilities.added(this.view, previewContainer, 0, 0, canvasWidth, canvasHeight);
        }
    }

    @Override
    protected void initPanel() {
        previewContainer = new EPanel();
    }
}
