/*
 * Builds a captioned panel for creating new documents whose body is an embedded browser showing
 * the online template site. One browser and one script bridge live in static fields, so every
 * instance shares them. The constructor prepares the browser only while none exists: inline on one
 * platform, otherwise by starting a ReloadTask on a new thread. buildLayout, which runs from
 * onHide, assembles the coloured header, window buttons, template button and browser area. It then
 * calls loadBrowserView, which waits briefly for the browser, points it at a page chosen from the
 * app type and the selected template tab, and shows a stock image if that setup throws.
 */
package app.template.ui;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.browser.BrowserUtil;
import emo.system.browser.YozoBrowser;
import emo.system.browser.YozoBrowserFactory;
import emo.system.browser.YozoScriptObject;
import emo.system.AppConfig;
import emo.system.AppContext2;
import emo.system.CaptionButtonPanel;
import emo.system.ImageLoader;
import app.cloud.account.CloudAccount;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class NewDocPanel extends CaptionButtonPanel {
    
    /**
     * Read from configuration when the class loads; newDocUrl is built from it at that moment, so
     * later changes to baseUrl do not change newDocUrl.
     */
    public static String baseUrl = AppConfig.get(11);
    public static String newDocUrl = baseUrl + "/office/new?templateType=";    
        
    public boolean enabled;

    private AppContext2 frame3;

    /**
     * Shared by all instances; the constructor only starts browser creation while this is null.
     */
    public static YozoBrowser browser=null;
        
    private EPanel headerPanel;
    private EPanel buttonPanel;
    private EPanel browserPanel;
    private EButton templateButton;
    public static YozoScriptObject scriptObject;
    
        
    public NewDocPanel(AppContext2 f) {
        super(f, null);
        this.frame3 = f;
        // Caption height is the theme header padding plus 24 pixels scaled for screen DPI.
        captionHeight = Theme.headerPadding + UIConstants.DPIAdjust(24);
        createFrameButtons(6672, 6674, 6675, 6673, UIConstants.DPIAdjust(20));
        initContent(false, false);
        anchorX = Theme.width750;
        anchorY = Theme.width500;

        // The browser is prepared only on systems newer than XP, and only once because of the
        // static null check.
        if(YozoScriptObject.isOsVersionAboveXP() && browser == null){
            if(YozoBrowserFactory.isLoongnix()){
                initBrowser();
            }else{
                Thread reload = new Thread(new ReloadTask(this));
                reload.start();
            }
        }
        
    }

    /**
     * Creates the shared browser and script bridge if none exists yet, opening the template site
     * page chosen below inside a new Frame.
     */
    public void initBrowser(){
        if(browser == null){
            String menu = null;
            // View modes above 2 start on the home page; the tab and app type checks below may
            // override this.
            if(frame3.viewMode > 2){
                menu = "home";  //主页
            }
            int type = frame3.getAppType();
            // App type 3 is treated like no specific app (-1), so it follows the tab-based choice.
            if(type == 3) {
                type = -1;
            }
            
            // With no specific app and an initialized template panel, tab 1, 2 or 3 selects word,
            // excel or ppt; for example type 3 with tab 2 gives excel. App type 0 maps to excel
            // and 1 to word, which differs from the tab numbering.
            if (TemplatePanel.selectedTab > 0 && TemplatePanel.selectedTab < 4 && type < 0 && TemplatePanel.initialized) {
                switch (TemplatePanel.selectedTab) {
                    case 1:
                        menu = "word";
                        break;
                    case 2:
                        menu = "excel";
                        break;
                    case 3:
                        menu = "ppt";
                        break;
                }
            } else {
                // Tab 0 or 4 means home; with no app type and any other tab, menu keeps its
                // earlier value and may stay null.
                if (type < 0 && (TemplatePanel.selectedTab == 0 || TemplatePanel.selectedTab == 4)) {
                    menu = "home";
                } else if(type > -1){
                    if(type == 0){
                        menu = "excel";  //Excel
                    }else if(type == 1){
                        menu = "word";
                    }else if(type == 2){
                        menu = "ppt";
                    }
                }
            }
            String url = CloudAccount.serviceUrl;
            // A slash is appended only when missing, so template_site/ is always joined to the
            // service URL after a separator.
            if(!url.endsWith("/")){
                url = url + "/";
            }
            String url2 = url + "template_site/" + menu + "?app=office";
            browser = YozoBrowserFactory.getYozoBrowser(new Frame(), url2);
            scriptObject = new YozoScriptObject(browser, frame3);
    
            // The script bridge is registered under the name javaFunction only when the factory
            // returned a browser.
            if(browser != null) {
                browser.registerYozoScript("javaFunction", scriptObject);
            }
        }
       
    }
        
    /**
     * Adds the header, button strip, browser area and template button, creating each only on the
     * first call so later calls reuse the same components; it then loads the browser view.
     */
    public void buildLayout(){
        int type = frame3.getAppType();
        // App types 0 to 2 take their own border and header colours from the theme arrays; any
        // other type uses the default colours.
        Border b = new LineBorder(type >= 0 && type <= 2 ? Theme.borderColors[type] : Theme.defaultBorderColor);
        this.setBorder(b);
        
        if(headerPanel == null){
            headerPanel = new EPanel();
            headerPanel.setOpaque(true);
            headerPanel.setBackground(type >= 0 && type <= 2 ? Theme.typeColors[type] : Theme.defaultColor);
        }
        this.add(headerPanel);
        
        if(buttonPanel == null){
            buttonPanel = new EPanel();
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            buttonPanel.setOpaque(false);
        }
        // Window buttons are added only when the context is not embedded in another container.
        if(frame3.embedContainer == null && frame3.embedLevel <= 0){
            headerPanel.add(buttonPanel);
            buttonPanel.add(contentPanel);
            buttonPanel.add(minimizeItem);
            buttonPanel.add(maximizeItem);
            buttonPanel.add(closeItem);
        }       
        
        if(browserPanel == null){
            browserPanel = new EPanel();
            browserPanel.setOpaque(true);
            browserPanel.setBackground(Color.white);
        }
        this.add(browserPanel);

        if(templateButton == null){
            templateButton = new EButton("");
            templateButton.setForeground(Color.WHITE);
            int icontype = 8222;
            String text = "";
            // The label depends on app type: its own label for types 0, 1 and 2, and one shared
            // label for every other type.
            switch(type){
                case 0:
                    text = "示例表格";
                    break;
                case 1:
                    text = "示例文字";
                    break;
                case 2:
                    text = "示例简报";
                    break;
                default:
                    text = "更多模板";
                    break;
            }
            // Width fits the label in the title font plus 30 scaled pixels and the icon width,
            // leaving TemplateButtonUI room for the icon, its gap and the text.
            int width = EBeanUtilities.getTextWidth(text, UIConstants.TITLE_FONT, 0, 0) + UIConstants.DPIAdjust(30) + ImageLoader.getIcon(icontype).getIconWidth();
            int height = ImageLoader.getIcon(icontype).getIconHeight();
            templateButton.setIcon(ImageLoader.getIcon(icontype));
            templateButton.setText(text);
            templateButton.setSize(width, height);
            templateButton.setUI(new TemplateButtonUI());
            templateButton.addActionListener(this);
        }
        headerPanel.add(templateButton);
        loadBrowserView();
    }
    
    @Override
    public void doLayout(){
        super.doLayout();
        int width = getWidth();
        int height = getHeight();
        headerPanel.setBounds(1, 1, width, Theme.headerPadding + templateButton.getIcon().getIconHeight());
        int toolsWidth = contentPanel != null ? contentPanel.getPreferredSize().width : 0;
        // The strip spans the content panel's preferred width plus 75 scaled pixels and ends at
        // the right edge; for example width 800 and tools 100 at 1x scale give x = 625 and width
        // 175.
        buttonPanel.setBounds(width - toolsWidth - UIConstants.DPIAdjust(75), UIConstants.DPIAdjust(15), toolsWidth + UIConstants.DPIAdjust(75), UIConstants.DPIAdjust(20));
        templateButton.setBounds(UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(10), templateButton.getWidth(), templateButton.getIcon().getIconHeight());

        browserPanel.setBounds(1, headerPanel.getHeight(), width-2, height-headerPanel.getHeight()-1);
    }
    
    public void loadBrowserView(){
        if(browserPanel == null){
            browserPanel = new EPanel();
        }
        browserPanel.setLayout(new BorderLayout());
        if(browserPanel != null && YozoScriptObject.isOsVersionAboveXP()) {
            // wait up to one second for the browser created in the background
            int count = 0;
            // Polls up to ten times at 100 ms to cover creation on the background thread, and
            // stops early once the static browser appears.
            while (count < 10) {
                if (browser == null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    count++;

                } else {
                    break;
                }
            }
            browserPanel.add(browser.getComponent());
            String menu = null;
            if(frame3.viewMode > 2){
                menu = "home";  //主页
            }
            int type = frame3.getAppType();
            if(type == 3) {
                type = -1;
            }
            
            if (TemplatePanel.selectedTab > 0 && TemplatePanel.selectedTab < 4 && type < 0 && TemplatePanel.initialized) {
                switch (TemplatePanel.selectedTab) {
                    case 1:
                        menu = "word";
                        break;
                    case 2:
                        menu = "excel";
                        break;
                    case 3:
                        menu = "ppt";
                        break;
                }
            } else {
                if (type < 0 && (TemplatePanel.selectedTab == 0 || TemplatePanel.selectedTab == 4)) {
                    menu = "home";
                } else if(type > -1){
                    if(type == 0){
                        menu = "excel";  //Excel
                    }else if(type == 1){
                        menu = "word";
                    }else if(type == 2){
                        menu = "ppt";
                    }
                }
            }
            String url = CloudAccount.serviceUrl;
            if(!url.endsWith("/")){
                url = url + "/";
            }
            // The page URL is chosen by the same menu rules as in initBrowser.
            String url2 = url + "template_site/" + menu + "?app=office";
            if(browser == null){
                browser = YozoBrowserFactory.getYozoBrowser(frame3.getMainFrame(), url2);
            }
            
            try {
                // Download handling is set up for the current app type, or -1 when there is none.
                BrowserUtil.initDownloadHandler(frame3, browser, frame3.getAppType() > -1 ? frame3.getAppType() : -1);
            
            
            YozoScriptObject scriptObject = new YozoScriptObject(browser, frame3);

            if (browser != null) {
                browser.registerYozoScript("javaFunction", scriptObject);
                if(YozoBrowserFactory.isSupportYozoBrowser()) {
                    // When the full browser is supported, any /staticA segment is removed from the
                    // URL before the page is loaded.
                    String pageUrl = url2.replace("/staticA", "");
                    browser.loadUrl(pageUrl);
                }

                browserPanel.add(browser.getComponent());
                browser.setDownloadHandler(true);
            }
            } catch(Exception e) {
                // Any exception during setup replaces the browser component with a label showing a
                // stock image.
                browserPanel.remove(browser.getComponent());
                ELabel badImageLabel = new ELabel(ImageLoader.getIcon(8229));
                browserPanel.add(badImageLabel,BorderLayout.CENTER);
            }
            
        }
    }

    @Override
    protected void onShow(){
        
    }
    /**
     * The layout is built when the panel is hidden; onShow, onLayout and onRefresh do nothing.
     */
    @Override
    protected void onHide(){
        buildLayout();
    }
    @Override
    protected void onLayout(){
        
    }
    @Override
    protected void onRefresh(){
        
    }
    @Override
    protected void onButtonAction(int cmd){
        // Command 0 closes the frame; any negative command or 1 calls activateParent(false), and
        // commands above 1 are ignored.
        if(cmd <= 1) {
            switch (cmd) {
                case 0:
                    frame3.close(null, false);
                    return;
                default:
                    activateParent(false);
                    break;
            }
        }
    }
    @Override
    public void actionPerformed(ActionEvent e){
        // The template button also calls activateParent(false); other sources go to the caption
        // panel's handler.
        if(e.getSource() == templateButton){
            activateParent(false);
        }else{
            super.actionPerformed(e);
        }

    }
}
