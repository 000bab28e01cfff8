/*
 * Builds the print preview screen on top of PrintPanel: a blue sidebar with back and print
 * buttons, a scrollable column of printer and settings controls, a preview area, and a bottom row
 * of page navigation controls. Each layout method places components at absolute bounds from
 * WindowMetrics and LayoutMetrics, advancing a running y as rows are stacked. addButtons must run
 * before initSettingsPanel, which disables printButton when there is no printer, and before
 * addListeners and removeListeners, which use backButton. The close menu item and the back button
 * both end the preview by cleaning up and closing the host.
 */
package emo.file.print;

import app.about.TypedValueStore;
import app.doc.util.EditorHelper;
import app.editor.input.PageSetupPanel;
import app.template.ui.FileTypes;
import app.widget.ArrowTextField;
import app.widget.menu.dropdown.DropDownButton;

import ui.LayoutMetrics;
import app.dialog.geometry.WindowMetrics;
import app.ui.layout.DialogLayout;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.taskpane.ETPLabel;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class PrintPreviewPanel2 extends PrintPanel {

    /**
     * Created in addButtons; addListeners and removeListeners dereference it, so that call must
     * have run first.
     */
    private JButton backButton;

    /**
     * Created in the constructor; actionPerformed handles it the same way as backButton.
     */
    private EMenuItem closeMenuItem;
    
    private EPanel buttonPanel;
    /**
     * extent and width are passed on to PrintPanel; the close item is added only after the
     * superclass constructor has finished.
     */
    public PrintPreviewPanel2(AppContext2 control, PrintController wrapper, int editor, PrintPropertyHost host,
            int extent, int width)
    {
        super(control, wrapper, editor, host, extent, width);
        
        createCloseItem();
    }

    protected void createCloseItem()
    {
        Icon icon = ImageLoader.getIcon(20049);
        closeMenuItem = new EMenuItem("", icon, 32768, 200);
        closeMenuItem.addActionListener(this);
        // Places the item in the top-right corner: x is panelWidth minus margin and icon size, so
        // its right edge sits one margin in from the panel edge.
        EBeanUtilities.added(closeMenuItem, this,
                (WindowMetrics.panelWidth - LayoutMetrics.margin -
                LayoutMetrics.iconSize),
                LayoutMetrics.margin,
                LayoutMetrics.iconSize,
                LayoutMetrics.iconSize);
    }

    protected void addTitleLabel()
    {
        ELabel titleLabel = new ELabel("打印预览和打印");
        titleLabel.setBackground(new Color(16, 130, 193));
        titleLabel.setForeground(Color.GRAY);
        // OS 1 uses the FileTypes scaled font; other values scale 14 pt through DPIAdjust. The
        // same split recurs for the sidebar captions and the settings headings.
        if (UIConstants.OS == 1) {
            titleLabel.setFont(FileTypes.scaledFont(14, Font.BOLD));
        } else {
            titleLabel.setFont(new Font(UIConstants.FONT_NAME, Font.BOLD, UIConstants.DPIAdjust(14)));
        }
        // x is half the panel width less titleOffset, which places the title around the panel's
        // middle.
        EBeanUtilities.added(titleLabel, this, WindowMetrics.panelWidth / 2 - WindowMetrics.titleOffset, LayoutMetrics.titleY, WindowMetrics.titleWidth, LayoutMetrics.iconSize);
    }

    protected void addButtons()
    {
        int x = WindowMetrics.buttonInset;

        int y = 0;
        
        buttonPanel = new EPanel();
        buttonPanel.setBackground(new Color(16, 130, 193));
        // The sidebar spans the full panel height at x 0; the back and print controls are added
        // into it, so their coordinates are relative to this panel.
        EBeanUtilities.added(buttonPanel, this, 0, y, WindowMetrics.sidebarWidth, height);
        buttonPanel.setOpaque(true);
        
        // y starts at sidebarTop; each button is followed by a caption of the same size directly
        // below it, then smallGap before the next pair.
        y += WindowMetrics.sidebarTop;

        backButton = new JButton();
        ImageIcon img = ImageLoader.getCachedIcon( 6615, true);
        Image image = img.getImage();
        
        // getScaledInstance yields a buttonSize square image, so the size of the icon resource
        // does not affect the layout.
        Image newimg = image.getScaledInstance(WindowMetrics.buttonSize,WindowMetrics.buttonSize,java.awt.Image.SCALE_SMOOTH); 
        ImageIcon img2 = new ImageIcon(newimg);
        backButton.setIcon(img2);   
        backButton.setBackground(new Color(16, 130, 193));
        backButton.setBorderPainted(false);
        EBeanUtilities.added(backButton, buttonPanel, x, y, WindowMetrics.buttonSize, WindowMetrics.buttonSize);
        y += WindowMetrics.buttonSize;
        
        ELabel jlb1 = new ELabel("返回");
        jlb1.setForeground(Color.WHITE);
        EBeanUtilities.added(jlb1, buttonPanel, x, y, WindowMetrics.buttonSize, WindowMetrics.buttonSize);

        y += WindowMetrics.buttonSize + LayoutMetrics.smallGap;

        // printButton is a PrintPanel field; initSettingsPanel later disables it when hasPrinters
        // is false.
        printButton = new JButton();
        printButton.setBackground(new Color(16, 130, 193));

        img = ImageLoader.getCachedIcon( 6616, true);
        image = img.getImage();
        
        newimg = image.getScaledInstance(WindowMetrics.buttonSize,WindowMetrics.buttonSize,java.awt.Image.SCALE_SMOOTH); 
        img2 = new ImageIcon(newimg);
        printButton.setIcon(img2); 
        
        
        printButton.setBorderPainted(false);
        EBeanUtilities.added(printButton, buttonPanel, x, y, WindowMetrics.buttonSize, WindowMetrics.buttonSize);

        y += WindowMetrics.buttonSize;
        
        ELabel jlb2 = new ELabel("打印");
        jlb2.setForeground(Color.WHITE);
        EBeanUtilities.added(jlb2, buttonPanel, x, y, WindowMetrics.buttonSize, WindowMetrics.buttonSize);
        
        if (UIConstants.OS == 1) {
			jlb1.setFont(FileTypes.scaledFont(14, Font.BOLD));
			jlb2.setFont(FileTypes.scaledFont(14, Font.BOLD));
		} else {
			jlb1.setFont(new Font(UIConstants.FONT_NAME, Font.BOLD, UIConstants.DPIAdjust(14)));
			jlb2.setFont(new Font(UIConstants.FONT_NAME, Font.BOLD, UIConstants.DPIAdjust(14)));
		}

    }

    protected void initSettingsPanel()
    {
        JScrollPane jScrollPane1 = new JScrollPane();
        // The scroll pane occupies the column to the right of the sidebar and is scrollExtra
        // taller than the panel.
        EBeanUtilities.added(jScrollPane1,  this, WindowMetrics.sidebarWidth, 0, WindowMetrics.settingsWidth, height + LayoutMetrics.scrollExtra);
        
        int x = WindowMetrics.settingsX;

        int y = 0;

        canvasPanel = new EPanel();
        canvasPanel.setBackground(new Color(241, 241, 241));
        
        // y begins one heading height and two row gaps above previewTop; after the heading row
        // adds the same amount, y equals previewTop, so the printer combo's top lines up with the
        // preview area's top.
        y += WindowMetrics.previewTop - WindowMetrics.headingHeight - WindowMetrics.rowGap * 2;
        
        ELabel drvLabel = new ELabel("打印机");
        drvLabel.setForeground(Color.BLACK);
        EBeanUtilities.added(drvLabel, canvasPanel, x, y, WindowMetrics.labelWidth + (UIConstants.OS == 1 ? WindowMetrics.comboHeight : 0), WindowMetrics.headingHeight);
        
        y += WindowMetrics.headingHeight + WindowMetrics.rowGap * 2;

        printerPropsMenu = new DropDownButton(null, null, 0, null, null );
        // The printer combo is filled from orientationItems.
        MenuData.addComponents(printerPropsMenu, MenuData.getComponents(orientationItems, null, -1, 0));
        EBeanUtilities.added(printerPropsMenu, canvasPanel, x, y, WindowMetrics.comboWidth, WindowMetrics.comboHeight);

        y += WindowMetrics.comboHeight + LayoutMetrics.margin;
        
        printerPropsLabel = new ETPLabel("打印机属性", null, null);
        printerPropsLabel.setFont(UIConstants.FONT);
        printerPropsLabel.setForeground(Color.BLUE);
        EBeanUtilities.added(printerPropsLabel, canvasPanel, WindowMetrics.linkX, y, WindowMetrics.labelWidth, WindowMetrics.linkHeight);

        y += LayoutMetrics.iconSize + LayoutMetrics.smallGap;
        
        // dx widens the caption and shifts the field by the same amount, so the field's right edge
        // stays at x plus comboWidth; it is 0 here.
        int dx = 0;
        ELabel iniLabel = new ELabel("份数:");
        iniLabel.setFont(UIConstants.TITLE_FONT);
        EBeanUtilities.added(iniLabel, canvasPanel, x, y, WindowMetrics.captionWidth + dx, LayoutMetrics.iconSize + LayoutMetrics.smallGap);
        
        copiesField = new ArrowTextField(1, 1, 10, scale);
        copiesField.setFont(UIConstants.TITLE_FONT);
        // 1.0 and 32767.0 are passed as the range bounds, and refresh is called once the range is
        // set.
        copiesField.setRange(1.0, 32767.0, true, false, 1.0);
        copiesField.refresh();
        EBeanUtilities.added(copiesField, canvasPanel, x + WindowMetrics.captionWidth +dx, y, WindowMetrics.comboWidth - WindowMetrics.captionWidth - dx, LayoutMetrics.iconSize + LayoutMetrics.smallGap);

        y += LayoutMetrics.iconSize + LayoutMetrics.smallGap + WindowMetrics.rowGap * 2;

        ELabel settingsLabel = new ELabel("设置");
        EBeanUtilities.added(settingsLabel, canvasPanel, x, y, WindowMetrics.labelWidth, WindowMetrics.headingHeight);

        y += WindowMetrics.headingHeight + WindowMetrics.rowGap * 2;

        settingsMenu = new DropDownButton(null, null, 0, null, null);
        MenuData.addComponents(settingsMenu, MenuData.getComponents(settingsItems, null, -1, 0));
        EBeanUtilities.added(settingsMenu, canvasPanel, x, y, WindowMetrics.comboWidth, WindowMetrics.comboHeight);

        y += WindowMetrics.comboHeight + WindowMetrics.rowGap;
        
        ELabel pageNumberLabel = new ELabel("页码");
        pageNumberLabel.setFont(UIConstants.TITLE_FONT);
        EBeanUtilities.added(pageNumberLabel, canvasPanel, x, y, WindowMetrics.captionWidth + LayoutMetrics.smallGap, WindowMetrics.pageLabelHeight);

        // Shows the stored range text when it has at least one character; null or empty text puts
        // the Chinese hint into the field as its text.
        String pageNumbers = printSettings.getRangeText();
        pageField = new ETextField();
        pageField.setFont(UIConstants.FONT);
        pageField.setText(pageNumbers!= null&&pageNumbers.length()>=1? pageNumbers:"输入页码或页码范围。");
        pageField.setToolTipText("输入页码或页码范围，例如: 1,3,5-12 或 p1s1,p1s2,p1s3-p8s3。");
        pageNumberModel = pageField.getTextModel();
        EBeanUtilities.added(pageField, canvasPanel, x + WindowMetrics.captionWidth + LayoutMetrics.smallGap, y, WindowMetrics.comboWidth - WindowMetrics.captionWidth - LayoutMetrics.smallGap,
                LayoutMetrics.iconSize + LayoutMetrics.smallGap);

        y += LayoutMetrics.iconSize + LayoutMetrics.smallGap + WindowMetrics.rowGap;

        

        pageMenu = new DropDownButton(null, null, 0, null, null);
        MenuData.addComponents(pageMenu, MenuData.getComponents(pageItems, null, -1, 0));
        EBeanUtilities.added(pageMenu, canvasPanel, x, y, WindowMetrics.comboWidth, WindowMetrics.comboHeight);
        
        // Without printers, printing, copies, printer properties and the page menu are disabled;
        // pageField and the other menus stay enabled, and the settings check below may still
        // change pageField.
        if (!hasPrinters) {
            printButton.setEnabled(false);
            copiesField.setEnabled(false);
            printerPropsLabel.setEnabled(false);
            pageMenu.setEnabled(false);
        }

        y += WindowMetrics.comboHeight + WindowMetrics.rowGap;

        sideMenu = new DropDownButton(null, null, 0, null, null);
        MenuData.addComponents(sideMenu, MenuData.getComponents(sideItems, null, -1, 0));
        EBeanUtilities.added(sideMenu, canvasPanel, x, y, WindowMetrics.comboWidth, WindowMetrics.comboHeight);

        y += WindowMetrics.comboHeight + WindowMetrics.rowGap;

        colorMenu = new DropDownButton(null, null, 0, null, null);
        MenuData.addComponents(colorMenu, MenuData.getComponents(colorItems, null, -1, 0));
        EBeanUtilities.added(colorMenu, canvasPanel, x, y, WindowMetrics.comboWidth, WindowMetrics.comboHeight);

        y += WindowMetrics.comboHeight + WindowMetrics.rowGap;

        collateBox = new DropDownButton(null, null, 0, null, null);
        MenuData.addComponents(collateBox, MenuData.getComponents(layoutOptions, null, -1, 0));
        EBeanUtilities.added(collateBox, canvasPanel, x, y, WindowMetrics.comboWidth, WindowMetrics.comboHeight);

        y += WindowMetrics.comboHeight + WindowMetrics.rowGap;

        qualityBox = new DropDownButton(null, null, 0, null, null);
        MenuData.addComponents(qualityBox, MenuData.getComponents(qualityOptions, null, -1, 0));
        EBeanUtilities.added(qualityBox, canvasPanel, x, y, WindowMetrics.comboWidth, WindowMetrics.comboHeight);
        
        y += WindowMetrics.comboHeight + WindowMetrics.rowGap;

        layoutBox = new DropDownButton(null, null, 0, null, null);
        MenuData.addComponents(layoutBox, MenuData.getComponents(layoutOptionsB, null, -1, 0));
        EBeanUtilities.added(layoutBox, canvasPanel, x, y, WindowMetrics.comboWidth, WindowMetrics.comboHeight);
        
        // reloadSettings is called before getSettings, and the page setup comes from the active
        // editor of control.
        pageSetup = new PageSetupPanel(EditorHelper.getActiveEditor(control), null);
        pageSetup.reloadSettings();
        TypedValueStore settings = pageSetup.getSettings();
        
        // 按页面类型启用版式和页码输入
        if(settings.getInt(269)==0 || settings.getInt(269)==1)
        {
        	layoutBox.setEnabled(true);
        	pageField.setEnabled(true);
        }
        else if(settings.getInt(269)==2)
        {
        	// A value of 2 disables only the layout box, while 3 or 4 disable both controls;
        	// values outside 0 to 4 leave both as they were.
        	layoutBox.setEnabled(false);
        	pageField.setEnabled(true);
        }
        else if(settings.getInt(269)==3 
        		|| settings.getInt(269)==4)
        {
        	layoutBox.setEnabled(false);
        	pageField.setEnabled(false);
        }
        
        y += WindowMetrics.comboHeight + LayoutMetrics.margin;
        
        otherOptionsLabel = new ETPLabel("其他选项", null, null);
        otherOptionsLabel.setFont(UIConstants.FONT);
        otherOptionsLabel.setForeground(Color.BLUE);
        EBeanUtilities.added(otherOptionsLabel, canvasPanel, x, y, WindowMetrics.labelWidth, WindowMetrics.linkHeight);
        
        pageSetupLabel = new ETPLabel("页面设置", null, null);
        pageSetupLabel.setFont(UIConstants.FONT);
        pageSetupLabel.setForeground(Color.BLUE);
        EBeanUtilities.added(pageSetupLabel, canvasPanel, WindowMetrics.linkX + LayoutMetrics.smallGap, y, WindowMetrics.labelWidth, WindowMetrics.linkHeight);

		if (UIConstants.OS == 1) {
			drvLabel.setFont(FileTypes.scaledFont(24, Font.PLAIN));
			settingsLabel.setFont(FileTypes.scaledFont(16, Font.PLAIN));
		} else {
			drvLabel.setFont(new Font(UIConstants.FONT_NAME, Font.PLAIN, UIConstants.DPIAdjust(18)));
			settingsLabel.setFont(new Font(UIConstants.FONT_NAME, Font.PLAIN, UIConstants.DPIAdjust(18)));
		}
        
        // When the content is taller than the panel, the canvas gets the full content height so
        // the scroll pane can scroll; for example, y 700, linkHeight 20 and height 600 give 720.
        // Otherwise it uses the panel height.
        if (y + WindowMetrics.linkHeight > height) {
            canvasPanel.setPreferredSize(new Dimension(WindowMetrics.settingsWidth, y + WindowMetrics.linkHeight));

            EBeanUtilities.added(canvasPanel, jScrollPane1, 0, 0, WindowMetrics.settingsWidth, y + WindowMetrics.linkHeight);
        }
        else {
            canvasPanel.setPreferredSize(new Dimension(WindowMetrics.settingsWidth, height));

            EBeanUtilities.added(canvasPanel, jScrollPane1, 0, 0, WindowMetrics.settingsWidth, height);
        }
        jScrollPane1.setViewportView(canvasPanel);
        jScrollPane1.setPreferredSize(new Dimension(WindowMetrics.settingsWidth, height));
        // Only vertical scrolling is allowed; each scroll-bar unit step moves 15 pixels.
        jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.getVerticalScrollBar().setUnitIncrement(15);
        
        canvasPanel.setOpaque(true);
    }

    protected void addSpacerPanel()
    {
    	int x = WindowMetrics.previewLeft;
        // Reuses an existing previewContainer if the superclass already made one.
        if (previewContainer == null) {
            previewContainer = new EPanel();
        }
        previewContainer.setBackground(new Color(241, 241, 241));
    	// The preview runs from previewLeft plus iconSize to helpSize short of the right edge. It
    	// stops bottomBarHeight plus five row gaps above the bottom, leaving room for the
    	// navigation row.
    	EBeanUtilities.added(previewContainer, this, x + LayoutMetrics.iconSize, WindowMetrics.previewTop, WindowMetrics.panelWidth - (x + LayoutMetrics.iconSize) - LayoutMetrics.helpSize, height - WindowMetrics.previewTop - WindowMetrics.bottomBarHeight - WindowMetrics.rowGap * 5);
        previewContainer.setOpaque(true);
    }

    protected void createButtons()
    {
        super.createButtons();
        
        // super.createButtons builds the navigation controls; here they are only positioned left
        // to right, with x advancing by each control's width.
        int x = WindowMetrics.previewLeft + WindowMetrics.buttonSize;
        EBeanUtilities.added(prevPageButton, this, x, height - WindowMetrics.buttonInset, LayoutMetrics.navSize, LayoutMetrics.navSize);
        x+=LayoutMetrics.navSize;
        EBeanUtilities.added(nextPageButton, this, x, height - WindowMetrics.bottomBarHeight, WindowMetrics.navButtonWidth, WindowMetrics.buttonInset);
        x += WindowMetrics.navButtonWidth;
        EBeanUtilities.added(zoomButton, this, x, height - WindowMetrics.buttonInset, WindowMetrics.zoomWidth, LayoutMetrics.navSize);
        x += WindowMetrics.zoomWidth;
        EBeanUtilities.added(refreshButton, this, x, height - WindowMetrics.buttonInset, LayoutMetrics.navSize, LayoutMetrics.navSize);

        // The spinner is placed with setBounds and add rather than the helper; its right edge
        // lands captionWidth short of the panel width.
        pageSpinner.setBounds(WindowMetrics.panelWidth - DialogLayout.dialogLeftColumn - WindowMetrics.captionWidth, 
                height - WindowMetrics.bottomBarHeight,
                DialogLayout.dialogLeftColumn, DialogLayout.dialogIndent);
        this.add(pageSpinner);
        
        EBeanUtilities.added(helpButton, this, WindowMetrics.panelWidth - WindowMetrics.buttonInset, height - WindowMetrics.buttonSize, LayoutMetrics.helpSize, LayoutMetrics.helpSize);
    }

    protected void addListeners()
    {
        // Superclass listeners are attached first; backButton then gets action, mouse and focus
        // listeners, so addButtons must already have run.
        super.addListeners();
        backButton.addActionListener(this);
        backButton.addMouseListener(this);
        backButton.addFocusListener(this);
    }

    public void actionPerformed(ActionEvent e)
    {
        Object target = e.getSource();
        
        // Either close control calls closeAndCleanup before closing the host; host must be a
        // PrintPropertyHost, or the cast throws ClassCastException.
        if(target == closeMenuItem || target == backButton)
        {
        	super.closeAndCleanup();
        	((PrintPropertyHost)host).close();
        }
        else
        {
        	// All other sources are handled by PrintPanel.
        	super.actionPerformed(e);
        }
    }
    
    public void removeListeners() 
    {
        // Detaches backButton's action listener before the superclass removes its own.
        backButton.removeActionListener(this);
    	
    	super.removeListeners();
    }
}
