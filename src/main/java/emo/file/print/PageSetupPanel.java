/*
 * Builds and positions the print page: a scrollable left column of print controls and a preview
 * area to its right, with a toolbar along the bottom edge. initComponents creates the widgets from
 * inherited item arrays, printer state and page setup, and doLayout places them with absolute
 * bounds taken from WindowMetrics and LayoutMetrics, stacking the column downward with a running y
 * offset. layoutToolbar places the printer-properties and zoom controls against the panel's bottom
 * and right edges. onClose clears per-view action state, may release the drawing service, and
 * pushes the changed action info back to the action manager.
 */
package emo.file.print;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.taskpane.ETPLabel;
import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import app.common.widgets.controls.NumberSpinner;
import app.doc.util.EditorHelper;
import g.a9.view.DocumentPanel;
import app.resources.icons.print.PrintIcons;
import app.template.ui.FileTypes;
import app.docprops.ExportHost;
import ui.LayoutMetrics;
import app.dialog.geometry.WindowMetrics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JScrollPane;

public class PageSetupPanel extends PrintSettingsPanel {
    /**
     * Wraps contentPanel; doLayout compares its height with the panel height to decide whether the
     * left column must be laid out again.
     */
    private JScrollPane scrollPane;
    /**
     * Counts layout passes that reach the content branch, so the print button is given focus only
     * on the first two passes and later relayouts leave focus where the user put it.
     */
    private int layoutCount = 0;

    /**
     * Hands every argument to PrintSettingsPanel; this class adds no state here beyond its field
     * defaults.
     */
    public PageSetupPanel(AppContext2 app, PrintController surface, int mode, ExportHost host, int previewWidth, int previewHeight) {
        super(app, surface, mode, host, previewWidth, previewHeight);
    }

    @Override
    public void doLayout() {
        super.doLayout();
        // contentPanel stays null until initComponents has run, so nothing is placed before the
        // widgets exist.
        if (this.contentPanel != null) {
            int top2;
            // The column is rebuilt only when the height changed; for example, the first pass sees
            // a scroll pane of height 0 and lays everything out, while repeated passes at the same
            // height skip straight to the preview.
            if (this.scrollPane.getHeight() != this.height) {
                EBeanUtilities.added(this.scrollPane, this, 0, 0, WindowMetrics.paneWidth, this.height);
                // top2 holds the shared left x of the column, and top is the running y offset that
                // each row advances.
                top2 = WindowMetrics.paneLeft;
                int top = 0;
                // Starting at contentTop minus titleHeight puts the title's bottom edge exactly on
                // contentTop.
                top += WindowMetrics.contentTop - WindowMetrics.titleHeight;
                EBeanUtilities.added(this.titleLabel, this.contentPanel, top2, top, WindowMetrics.titleWidth, WindowMetrics.titleHeight);
                top += WindowMetrics.titleHeight + WindowMetrics.gap;
                EBeanUtilities.added(this.printButton, this.contentPanel, top2, top, WindowMetrics.buttonUnit * 2, WindowMetrics.buttonUnit * 2);
                int delta = 0;
                // Copies label and spinner share the print button's row; their x skips the square
                // button plus a toolbarHeight gap, and the spinner follows one buttonUnit after
                // the label.
                EBeanUtilities.added(this.copiesLabel, this.contentPanel, top2 + WindowMetrics.buttonUnit * 2 + WindowMetrics.toolbarHeight, top, WindowMetrics.buttonUnit + delta, LayoutMetrics.rowUnit + LayoutMetrics.padding);
                EBeanUtilities.added(this.copiesField, this.contentPanel, top2 + WindowMetrics.buttonUnit * 2 + WindowMetrics.toolbarHeight + WindowMetrics.buttonUnit + delta, top, WindowMetrics.buttonUnit * 2 - delta, LayoutMetrics.rowUnit + LayoutMetrics.padding);
                // Advances past the square print button, which is the tallest item on that row.
                top += WindowMetrics.buttonUnit * 2 + LayoutMetrics.padding;
                EBeanUtilities.added(this.propertiesMenu, this.contentPanel, top2, top, WindowMetrics.menuWidth, WindowMetrics.menuHeight);
                top += WindowMetrics.menuHeight + LayoutMetrics.linkGap;
                // The link labels use linkLeft instead of top2, so they are indented differently
                // from the menus.
                EBeanUtilities.added(this.propertiesLabel, this.contentPanel, WindowMetrics.linkLeft, top, WindowMetrics.linkWidth, WindowMetrics.linkHeight);
                top += WindowMetrics.linkHeight;
                EBeanUtilities.added(this.settingsLabel, this.contentPanel, top2, top, WindowMetrics.linkWidth, WindowMetrics.titleHeight);
                top += WindowMetrics.titleHeight + WindowMetrics.gap;
                EBeanUtilities.added(this.settingsMenu, this.contentPanel, top2, top, WindowMetrics.menuWidth, WindowMetrics.menuHeight);
                top += WindowMetrics.menuHeight + WindowMetrics.gap;
                EBeanUtilities.added(this.pageLabel, this.contentPanel, top2, top, WindowMetrics.buttonUnit + LayoutMetrics.padding, WindowMetrics.pageLabelHeight);
                // The field's width is menuWidth minus the label's width, so label plus field span
                // the same width as the menu buttons below.
                EBeanUtilities.added(this.pageField, this.contentPanel, top2 + WindowMetrics.buttonUnit + LayoutMetrics.padding, top, WindowMetrics.menuWidth - WindowMetrics.buttonUnit - LayoutMetrics.padding, LayoutMetrics.rowUnit + LayoutMetrics.padding);
                top += LayoutMetrics.rowUnit + LayoutMetrics.padding + WindowMetrics.gap;
                EBeanUtilities.added(this.pageNumberButton, this.contentPanel, top2, top, WindowMetrics.menuWidth, WindowMetrics.menuHeight);
                top += WindowMetrics.menuHeight + WindowMetrics.gap;
                EBeanUtilities.added(this.sideMenu, this.contentPanel, top2, top, WindowMetrics.menuWidth, WindowMetrics.menuHeight);
                top += WindowMetrics.menuHeight + WindowMetrics.gap;
                EBeanUtilities.added(this.orientationButton, this.contentPanel, top2, top, WindowMetrics.menuWidth, WindowMetrics.menuHeight);
                top += WindowMetrics.menuHeight + WindowMetrics.gap;
                EBeanUtilities.added(this.extraMenu, this.contentPanel, top2, top, WindowMetrics.menuWidth, WindowMetrics.menuHeight);
                top += WindowMetrics.menuHeight + WindowMetrics.gap;
                EBeanUtilities.added(this.previewButton, this.contentPanel, top2, top, WindowMetrics.menuWidth, WindowMetrics.menuHeight);
                top += WindowMetrics.menuHeight + WindowMetrics.gap;
                EBeanUtilities.added(this.layoutButton, this.contentPanel, top2, top, WindowMetrics.menuWidth, WindowMetrics.menuHeight);
                top += WindowMetrics.menuHeight + WindowMetrics.gap;
                EBeanUtilities.added(this.rangeButton, this.contentPanel, top2, top, WindowMetrics.menuWidth, WindowMetrics.menuHeight);
                top += WindowMetrics.menuHeight + LayoutMetrics.linkGap;
                EBeanUtilities.added(this.pageSetupLabel, this.contentPanel, WindowMetrics.linkLeft + LayoutMetrics.padding, top, WindowMetrics.linkWidth, WindowMetrics.linkHeight);
                // The preferred height is the final offset plus the last link's height, so the
                // scroll pane can scroll down to the page setup link.
                this.contentPanel.setPreferredSize(new Dimension(WindowMetrics.paneWidth, top + WindowMetrics.linkHeight));
                this.contentPanel.setOpaque(true);
            }

            ++this.layoutCount;
            // Focus goes to the print button only when a printer exists, since the button is
            // disabled otherwise.
            if (this.hasPrinter && this.layoutCount < 3) {
                this.printButton.requestFocus();
            }

            // Unlike the column, the preview is placed on every pass, one rowUnit to the right of
            // the column and aligned with contentTop.
            EBeanUtilities.added(this.previewPanel, this, WindowMetrics.paneWidth + LayoutMetrics.rowUnit, WindowMetrics.contentTop, this.previewWidth, this.previewHeight);
            this.previewPanel.setOpaque(true);
            if (this.totalPages > 0 && (this.currentView == null || this.currentView instanceof DocumentPanel)) {
                // Passes false so the toolbar is placed without refresh, revalidate or repaint,
                // because revalidating from inside doLayout would schedule yet another layout.
                this.layoutToolbar(false);
            }

            if (this.previewView != null) {
                if (this.previewDoc != null && this.previewDoc instanceof DocumentPanel) {
                    this.previewDoc.setBounds(new Rectangle(0, 0, this.previewWidth, this.previewHeight));
                }

                if (this.emptyLabel != null) {
                    String message = "找不到要打印的任何内容";
                    // The empty-content label is sized from the message's width in the label's own
                    // font; for a 600 by 400 preview and a 200-pixel message this gives x 100, y
                    // 100, width 500, height 200.
                    top2 = this.previewWidth / 2 - this.getFontMetrics(this.emptyLabel.getFont()).stringWidth(message);
                    int top = this.previewHeight / 2 / 2;
                    int width2 = this.previewWidth - this.getFontMetrics(this.emptyLabel.getFont()).stringWidth(message) / 2;
                    int height2 = this.previewHeight / 2;
                    this.emptyLabel.setBounds(top2, top, width2, height2);
                }

                this.previewView.setBounds(WindowMetrics.paneWidth + LayoutMetrics.rowUnit, WindowMetrics.contentTop, this.previewWidth, this.previewHeight);
                // previewView is then added into previewPanel at its origin, filling the whole
                // preview size.
                EBeanUtilities.added(this.previewView, this.previewPanel, 0, 0, this.previewWidth, this.previewHeight);
                this.previewView.setOpaque(true);
            }

        }
    }

    @Override
    protected void layoutToolbar(boolean isReset) {
        // left walks rightward from just past the column: icon, separator, menu field, then
        // button, each adding its own width.
        int left = WindowMetrics.paneWidth + WindowMetrics.toolbarInset;
        EBeanUtilities.added(this.printerPropsIcon, this, left, this.height - WindowMetrics.toolbarHeight, LayoutMetrics.iconSize, LayoutMetrics.iconSize);
        left += LayoutMetrics.iconSize;
        EBeanUtilities.added(this.printerPropsSep, this, left, this.height - WindowMetrics.separatorOffset, WindowMetrics.separatorWidth, WindowMetrics.toolbarHeight);
        left += WindowMetrics.separatorWidth;
        EBeanUtilities.added(this.printerPropsMenu, this, left, this.height - WindowMetrics.toolbarHeight, WindowMetrics.toolbarFieldWidth, LayoutMetrics.iconSize);
        left += WindowMetrics.toolbarFieldWidth;
        EBeanUtilities.added(this.printerPropsButton, this, left, this.height - WindowMetrics.toolbarHeight, LayoutMetrics.iconSize, LayoutMetrics.iconSize);
        // The zoom label and button are anchored to the right edge through this.width, so they
        // follow horizontal resizes while the left group does not.
        EBeanUtilities.added(this.zoomLabel, this, this.width - WindowMetrics.toolbarHeight - LayoutMetrics.largeIconSize - WindowMetrics.gap * 4, this.height - WindowMetrics.separatorWidth + 2, LayoutMetrics.rowUnit, LayoutMetrics.rowUnit);
        EBeanUtilities.added(this.zoomButton, this, this.width - WindowMetrics.toolbarHeight - WindowMetrics.gap * 2, this.height - WindowMetrics.toolbarInset, LayoutMetrics.largeIconSize, LayoutMetrics.largeIconSize);
        // Callers outside layout pass true so the toolbar contents are refreshed and the change is
        // shown at once.
        if (isReset) {
            this.refreshToolbar();
            this.revalidate();
            this.repaint();
        }

    }

    @Override
    protected void initComponents() {
        // contentPanel must exist before getPane wraps it in the scroll pane just below.
        this.contentPanel = new EPanel();
        this.contentPanel.setBackground(new Color(241, 241, 241));
        this.titleLabel = new ELabel("打印");
        this.titleLabel.setForeground(Color.BLACK);
        this.scrollPane = EBeanUtilities.getPane(this.contentPanel, 20);
        this.scrollPane.setBorder(null);
        this.printButton = new EButton();
        this.printButton.setIcon(ImageLoader.getIcon(5426));
        this.printButton.setBorderPainted(false);
        this.copiesLabel = new ELabel("份数:");
        this.copiesLabel.setFont(UIConstants.TITLE_FONT);
        // The spinner starts at defaultCopies; setRange then allows 1 up to 32767
        // (Short.MAX_VALUE) in steps of 1, and refresh applies that range.
        this.copiesField = new NumberSpinner(1, 1, 10, defaultCopies);
        this.copiesField.setFont(UIConstants.TITLE_FONT);
        this.copiesField.setRange((double) 1, 32767.0D, true, false, (double) 1);
        this.copiesField.refresh();
        // Copy count changes are delivered to this panel as its change listener.
        this.copiesField.addChangeListener(this);
        this.propertiesMenu = new MenuButton(null, null, 0, null, null);
        MenuData.addComponents(this.propertiesMenu, MenuData.getComponents(propertyItems, null, -1, 0));
        this.propertiesLabel = new ETPLabel("打印机属性", null, null);
        this.propertiesLabel.setFont(UIConstants.FONT);
        this.propertiesLabel.setForeground(Color.BLUE);
        this.settingsLabel = new ELabel("设置");
        // One index picks the icon, text and tooltip from three parallel PrintIcons arrays, so
        // those arrays must line up entry by entry.
        int idx = this.getSettingsIndex();
        this.settingsMenu = new MenuButton(null,
                ImageLoader.getIcon(PrintIcons.settingIcons[idx]), 0, PrintIcons.settingTexts[idx], PrintIcons.settingTips[idx]);
        MenuData.addComponents(this.settingsMenu, MenuData.getComponents(settingsItems, null, -1, 0));
        this.pageLabel = new ELabel("页码");
        this.pageLabel.setFont(UIConstants.TITLE_FONT);
        String range = AlignParams.getPageRange();
        this.pageField = new ETextField();
        this.pageField.setFont(UIConstants.FONT);
        // A null or empty stored range makes the field show the hint text, which is also used as
        // its tooltip.
        this.pageField.setText(range != null && range.length() >= 1 ? range : "输入页码或页码范围。");
        this.pageField.setToolTipText("输入页码或页码范围。");
        this.pageFieldPart = this.pageField.getTextComponent();
        this.pageNumberButton = new MenuButton(null, ImageLoader.getIcon(PrintIcons.pageNumberIcons[0]), 0, null, null);
        MenuData.addComponents(this.pageNumberButton, MenuData.getComponents(pageNumberItems, null, -1, 0));
        this.sideMenu = new MenuButton(null, null, 0, null, null);
        MenuData.addComponents(this.sideMenu, MenuData.getComponents(sideItems, null, -1, 0));
        // Index 1 selects the landscape icon and text, index 0 the portrait ones.
        int idx2 = this.pageSetup.isLandscape() ? 1 : 0;
        this.orientationButton = new MenuButton(null,
                ImageLoader.getIcon(PrintIcons.orientationIcons[idx2]), 0, PrintIcons.orientationTexts[idx2], null);
        MenuData.addComponents(this.orientationButton, MenuData.getComponents(orientationItems, null, -1, 0));
        this.extraMenu = new MenuButton(null, null, 0, null, null);
        MenuData.addComponents(this.extraMenu, MenuData.getComponents(extraItems, null, -1, 0));
        // Without a printer only the print-specific controls are disabled; the settings, side,
        // orientation, preview, layout and range menus stay usable.
        if (!this.hasPrinter) {
            this.printButton.setEnabled(false);
            this.copiesField.setEnabled(false);
            this.propertiesLabel.setEnabled(false);
            this.pageNumberButton.setEnabled(false);
            this.extraMenu.setEnabled(false);
        }

        this.previewButton = new MenuButton(null, null, 0, null, null);
        MenuData.addComponents(this.previewButton, MenuData.getComponents(previewItems, null, -1, 0));
        // The preview menu starts on the value of the first printer entry.
        this.previewButton.setSelectedValue(printerEntries[0].getValue());
        this.layoutButton = new MenuButton(null, null, 0, null, null);
        MenuData.addComponents(this.layoutButton, MenuData.getComponents(layoutItems, null, -1, 0));
        this.rangeButton = new MenuButton(null, null, 0, null, null);
        MenuData.addComponents(this.rangeButton, MenuData.getComponents(rangeItems, null, -1, 0));
        // Runs only after every menu button exists, since it updates them together.
        this.updateMenus();
        this.pageSetupLabel = new ETPLabel("页面设置", null, null);
        this.pageSetupLabel.setFont(UIConstants.FONT);
        this.pageSetupLabel.setForeground(Color.BLUE);
        // The title and settings fonts depend on the OS constant: scaledFont sizes 24 and 16 on
        // one branch, a DPI-adjusted size 18 for both on the other.
        if (UIConstants.OS == 1) {
            this.titleLabel.setFont(FileTypes.scaledFont(24, Font.PLAIN));
            this.settingsLabel.setFont(FileTypes.scaledFont(16, Font.PLAIN));
        } else {
            this.titleLabel.setFont(new Font(UIConstants.FONT_NAME, Font.PLAIN,
                    UIConstants.DPIAdjust(18)));
            this.settingsLabel.setFont(new Font(UIConstants.FONT_NAME, Font.PLAIN,
                    UIConstants.DPIAdjust(18)));
        }

    }

    @Override
    protected void initPreviewPanel() {
        // A bare panel; doLayout later sizes it and adds previewView into it.
        this.previewPanel = new EPanel();
    }

    @Override
    public void onClose() {
        // The current action info is read once, changed below, and handed back to update at the
        // end.
        ActionInfo info = this.app.getActionManager().currentInfo;
        // The drawing service is released only for a standalone app with no windows left and when
        // this panel is not in preview mode.
        if (this.app.standalone && this.app.windowCount <= 0 && !this.isPreviewMode) {
            EditorHelper.releaseDrawingService();
        }

        if (info.getView() instanceof DocumentPanel) {
            // Marks the info inactive only when its view is a DocumentPanel.
            info.active = false;
        }

        if (UIConstants.OS == 0 && this.hasPrinter) {
            // Icon files are deleted for the third printer name only on OS value 0 and when a
            // printer exists.
            this.deleteIconFiles(printerNames[2]);
        }

        // Pushes the possibly changed info back so the action manager reflects the new active
        // flag.
        this.app.getActionManager().update(info);
    }
}
