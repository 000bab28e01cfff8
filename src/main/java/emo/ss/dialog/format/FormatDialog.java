/*
 * Builds and runs a font-format dialog that edits one CharacterStyle through a FontFormatPanel and
 * passes the result to a DocumentController. Each constructor stores the style (creating one when
 * null), the host and a numeric formatType, then calls setup. Setup picks the title, places the
 * buttons and panel, and shows the dialog unless auto-show was turned off. The formatType code
 * controls the title, the button row's height and whether the third button is hidden, clears the
 * conditions or sets defaults. OK and the default button validate the panel, copy its values into
 * the shared style, close the dialog and call host.execute.
 */
package emo.ss.dialog.format;

import emo.commonkit.font.FontCache;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import ui.LayoutMetrics;

import app.panel.geometry.DialogGeometry;
import app.doc.api.control.DocumentController;
import app.chart.style2.CharacterStyle;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FormatDialog extends EDialog implements ChangeListener,ActionListener{
   
    /**
     * Only the seven-argument Frame constructor changes this, so both EDialog-owner constructors
     * always show the dialog from setup.
     */
    private boolean autoShow = true;
    private EButton defaultButton; 
    private DocumentController host;
    private boolean locked;
    /**
     * The same object is edited by the panel, passed to host.execute and returned by getSettings.
     */
    private CharacterStyle settings;
    private int formatType;
    private boolean withDefault;
    private boolean findMode;
    private FontFormatPanel formPanel;
    
    private static final long serialVersionUID = 1L;
    /**
     * Static, so the value init returns for one dialog becomes the input to init for the next
     * dialog of this class.
     */
    private static int savedResult;
    private AppContext2 mainControl;
    
    public FormatDialog( Frame frame,boolean model ,Object fmat,int formatType, DocumentController host){
        this(frame,model,fmat,formatType,host,false);
    }
    public FormatDialog( Frame frame,boolean model ,Object fmat,int formatType, DocumentController host,boolean b){
        this(frame,model,fmat,formatType,host,b,true);
    }
    
    public FormatDialog( Frame frame,boolean model ,Object fmat,int formatType, DocumentController host,boolean m,boolean isAutoShow){
        super(frame,model);
        this.formatType = formatType;
        autoShow = isAutoShow;
        withDefault = m;
        if( fmat == null){
            fmat = new CharacterStyle( true );
        }
        this.settings = (CharacterStyle)fmat;
        this.host = host;
        setup();
    }
    
    public FormatDialog( EDialog frame,boolean model ,Object fmat,int formatType, DocumentController host){
        super(frame,model);
        this.formatType = formatType;
        if( fmat == null){
            fmat = new CharacterStyle( true );
        }
        this.settings = (CharacterStyle)fmat;
        this.host = host;
        this.setup();
    }
    
    public FormatDialog( EDialog frame,boolean model ,Object fmat,int formatType, DocumentController host,boolean find){
        super(frame,model);
        findMode = find;
        this.formatType = formatType;
        if( fmat == null){
            fmat = new CharacterStyle( true );
        }
        this.settings = (CharacterStyle)fmat;
        this.host = host;
        setup();
    }
    
    private void setup() {
        if(host != null){
            mainControl = host.getIMainControl();
        }
        if (formatType == 3 || formatType == 13){ 
            // findMode is set only by the last constructor, so types 3 and 13 built any other way
            // get the second title.
            setTitle(findMode ?"查找字体" : "替换字体" );  
        }else if(formatType == 12){
            setTitle("字体条件");
        }else{
            setTitle("字体");
        }
        layoutButtons();
        if(autoShow){
            show();
        }
    }
    
    private void layoutButtons() {
        // This is the y position of the button row, measured from the content height minus the top
        // margin, button height and gap.
        int buttonY = DialogGeometry.contentHeight + LayoutMetrics.bottomMargin - (LayoutMetrics.topMargin + LayoutMetrics.buttonHeight + LayoutMetrics.margin);
        
        int cid = mainControl.getAppType();
        // For app types 1 and 15 the row moves down 54 pixels, except for format types 10, 11, 12
        // and 17.
        if( (cid == 1 || cid == 15) && formatType != 10 && formatType !=11 && formatType != 17 && formatType != 12){
            buttonY += 54;
        }
        
    	ok = new EButton("确定", panel, DialogGeometry.dialogWidth-2*LayoutMetrics.buttonWidth-LayoutMetrics.buttonSpacing, buttonY - LayoutMetrics.margin - UIConstants.DPIAdjust(15), this);

        ok.addActionListener(this);
    
        cancel = new EButton("取消",panel, DialogGeometry.dialogWidth - LayoutMetrics.buttonWidth, buttonY - LayoutMetrics.margin - UIConstants.DPIAdjust(15), this);
        
    	FontMetrics fm = FontCache.getFontMetrics(UIConstants.FONT);
        // The width is the text width plus padding on both sides, but never less than a normal
        // button; with text 80 and padding 10 it is the larger of 100 and buttonWidth.
        int defBtnWidth = Math.max( 2 * LayoutMetrics.textPadding + fm.stringWidth("设为默认值(D)"), LayoutMetrics.buttonWidth);
        
        defaultButton = new EButton("设为默认值(D)", 'D',panel, 0, ok.getY(), defBtnWidth, this);
        
        // Type 14, type 0 and the listed types hide the button without registering a listener, so
        // it can never fire.
        if( formatType == 14 || formatType == 0){ 
           defaultButton.setVisible(false);
        }else if( formatType == 2 || formatType ==3 || formatType ==4
                 || formatType == 5 || formatType == 16 || formatType == 7
               || formatType == 9 || formatType == 10 || formatType == 17
               || formatType == 11 ||formatType == 15 ||formatType == 8 || locked){
               defaultButton.setVisible(false);
        }else if(formatType == 12 || formatType == 13){
            // Condition formats turn the default button into a clear button
            defaultButton.addActionListener(this);
            defaultButton.setText( "清除(R)");
            defaultButton.setMnemonic('R');
        }else{
            defaultButton.addActionListener(this);
            // For the other types the set-default button is hidden while the active frame is not
            // the main frame.
            if( mainControl != null && mainControl.activeFrame != mainControl.getMainFrame()){
                defaultButton.setVisible(false);
            }
        }
        formPanel = new FontFormatPanel(this,settings,formatType);
        formPanel.setDoubleBuffered(true);
        // The panel spans the full width and stops 4 pixels above the margin over the button row.
        formPanel.setBounds( 0, 0, DialogGeometry.dialogWidth, buttonY - LayoutMetrics.margin - 4);
        panel.add(formPanel);
        refreshPanel();
        savedResult = init( savedResult , DialogGeometry.dialogWidth , buttonY +(UIConstants.OS == 1 ?3 :0) - UIConstants.DPIAdjust(15));
    }

    private void refreshPanel() {
        formPanel.initComponents();
    }
    
    @Override
    public void stateChanged(ChangeEvent e) {
        // Any change event redraws the preview from the current settings.
        formPanel.preview.updateStyle(settings);
    }

    @Override
    protected boolean autoCheck(Component source) {
        if (source != null && source == formPanel) {
            // Any true result from either validator makes this return false without consulting
            // EDialog; otherwise the inherited check decides.
            boolean isSuccessful = ((FontFormatPanel) source).validateFontSize() || 
                    ((FontFormatPanel) source).validateFontShape();
            if(isSuccessful){
                return false; 
            }
        }
        return super.autoCheck(source);
    }
    
    @Override
    public void actionPerformed(ActionEvent event) {
        Object o = event.getSource();
        if (o == defaultButton) {
            if(formatType == 12 || formatType == 13){
                // Pushing first makes the model's flags match the controls; if no flag is set
                // there is nothing to clear.
                formPanel.pushChanges();
                if( !formPanel.getFontModel().hasAnyFlag() ){
                    return;
                }
                formPanel.clearAll();
                formPanel.getFontModel().reset();
                formPanel.getFontModel().clearAllFlags();
                // The preview gets a separate default style with every item marked and blank font
                // names; the dialog stays open.
                CharacterStyle st = CharacterStyle.createDefault(); 
                st.markAll();
                st.setAsiaFontName("");
                st.setLatinFontName("");
                st.setComplexFontName("");
                formPanel.preview.updateStyle(st);
                formPanel.repaint();
                return;
            }
            // Any validator returning true stops this silently; otherwise the dialog closes before
            // execute receives the style with a third argument of 1.
            if (!(formPanel.validateFontSize() || formPanel.validateFontShape() || formPanel.validateComplexShape() ||formPanel.validateComplexSize())) {
                if (formPanel != null && formPanel.getComponentCount() > 0) {
                    formPanel.pushChanges();
                }
                close();
                host.execute(settings,1, 1);
            }
        } else if (o == ok) {
            // Validation runs only when the panel has components; a failure returns and leaves the
            // dialog open.
            if (formPanel != null && formPanel.getComponentCount() > 0) {
                if( !(formPanel.validateFontShape() || formPanel.validateFontSize() || formPanel.validateComplexShape() ||formPanel.validateComplexSize()) ){
                    formPanel.pushChanges();
                }else{
                    return;
                }
            }
            close();
            super.setDialogResult(-1); 
            // Type 7 closes without executing, so the edited style is only reachable through
            // getSettings.
            if (formatType != 7 && !locked) {
                host.execute(settings, 1,0);
            }
        }
    }
    
    public CharacterStyle getSettings() {
        return settings;
    }
    
    @Override
    protected void extraAction() {
        // Detaches listeners and drops references; getSettings returns null after this runs.
        ok.removeActionListener(this);
        if (formPanel != null && formPanel.getComponentCount() > 0) {
            formPanel.releaseListeners();
        }
        formPanel = null;
        settings = null;
        mainControl = null;
    }
}
