/*
 * Builds the color section of a gradient fill dialog. It is a titled panel whose left column holds
 * three mode radio buttons (one color, two colors, preset) and whose right column is a card panel
 * with one sub-panel per mode. The one-color and two-color panels receive the same dialog, swatch
 * callback, palette and stops, while the preset panel receives only the callback. All three report
 * property changes to the owning FillEffectPanel. Selection is driven through doClick on the
 * buttons and clearSelection resets it, while release detaches the listeners and nulls the fields,
 * so the panel cannot be used afterwards.
 */
package emo.dialog.texture;

import app.chart.style.ColorPalette;
import ui.geometry.ChartPreviewModel;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EDialog;
import emo.ebeans.ERadioButton;
import emo.ebeans.UIConstants;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

class GradientColorPanel2 extends JPanel implements FocusListener{
    /**
     * Index-aligned with modeButtons: each char is the mnemonic passed to the button of the same
     * index.
     */
    private char[] hotkeys = { 'O', 'T', 'r' }; //颜色选择按钮的助记符
    ERadioButton[] modeButtons = { //颜色选择按钮（一种颜色、两种颜色、预设）
    		new ERadioButton( " 一种颜色(O)", false ,hotkeys[0]),
            new ERadioButton( " 两种颜色(T)", false ,hotkeys[1]),
            new ERadioButton( " 预设(R)", false ,hotkeys[2])
    };

    GradientSwatchPanel callback;

    //按钮面板
    JPanel buttonPanel= new JPanel();
   
    JPanel cardPanel = new JPanel();
    JPanel radioPanel = new JPanel();
    
    GradientColorPanel oneColorPanel;
    TwoColorPanel twoColorPanel;
    PresetColorPanel presetPanel;
    final FillEffectPanel owner;
    /**
     * -1 means no mode is chosen; clearSelection is the only place here that writes it, always
     * back to -1.
     */
    int selectedIndex = -1;
    private int colorMode;

    ColorPalette gradient;
    
    int[] stops;
  
    public GradientColorPanel2( FillEffectPanel f, int colorMode, EDialog d, GradientSwatchPanel c, ColorPalette r, int[]s) {
    	super();
		this.owner = f;
		this.colorMode = colorMode;
		callback = c;
		gradient = r;
		stops = s;
		Border ti = BorderFactory.createTitledBorder(EBorder.TEXT_BORDER, "颜色", TitledBorder.LEFT,
				TitledBorder.TOP, owner.font, UIConstants.MESSAGEBOX_FONTCOLOR);
		setBorder(ti);
		// One row with two equal columns, filled in add order: buttonPanel goes left and cardPanel
		// goes right.
		setLayout(new GridLayout(1, 2));
		
		buttonPanel.setOpaque(false);
		cardPanel.setOpaque(false);
		oneColorPanel = new GradientColorPanel(colorMode, d, c, r, s);//同一种颜色
		oneColorPanel.setOpaque(false);
		oneColorPanel.addPropertyChangeListener(owner);

		twoColorPanel = new TwoColorPanel(colorMode, d, c, r, owner.colorIndex,s );//两种颜色
		twoColorPanel.setOpaque(false);
		twoColorPanel.addPropertyChangeListener(owner);
		
		presetPanel = new PresetColorPanel(c);//预设效果
		presetPanel.setOpaque(false);
		presetPanel.addPropertyChangeListener(owner);

		buttonPanel.setLayout( new BoxLayout( buttonPanel, BoxLayout.Y_AXIS ));
		buttonPanel.add(Box.createVerticalStrut(ChartPreviewModel.verticalSpace));
		radioPanel.setOpaque(false);
		radioPanel.setLayout(new GridLayout(3,1));
		Dimension dimen = new Dimension(ChartPreviewModel.radioWidth,ChartPreviewModel.radioHeight);
		for(int i=0,length=  modeButtons.length;i<length;i++){ 
			radioPanel.add(modeButtons[i]); 
			modeButtons[i].setPreferredSize(dimen);
			modeButtons[i].setMinimumSize(dimen);
			modeButtons[i].addFocusListener(this);
			// Only the first button starts with its focus flag set.
			modeButtons[i].setFocusFlag(i == 0);
		}
		buttonPanel.add(radioPanel);
		buttonPanel.add(Box.createVerticalStrut(ChartPreviewModel.verticalSpace));

		cardPanel.setLayout( new CardLayout() );
		// These names are the keys a CardLayout.show call needs to bring a mode's panel to the
		// front.
		cardPanel.add( "One Color", oneColorPanel );
		cardPanel.add( "Two Colors", twoColorPanel );
		cardPanel.add( "Preset Colors", presetPanel );
		
		// Starts hidden, so only the radio column shows until the card panel is made visible.
		cardPanel.setVisible(false);
		add(buttonPanel);
		add(cardPanel);
	}
    
    /**
     * Stops at the first selected button; with none selected it returns false.
     */
    protected boolean isAnySelected() {
        boolean any = false;
        for( int i = 0; i <  modeButtons.length; i++ ) {
            if ( modeButtons[i].isSelected() ) {
                any = true;
                break;
            }
        }
        return any;
    }
    
    /**
     * Any index outside 0..2, including -1, falls back to clicking the first button and then
     * clears its focus flag. doClick fires the button's listeners just as a user click would.
     */
    protected void selectButton(int i) {
        if( i < 0 || i >= modeButtons.length ) {
        	modeButtons[0].doClick();
        	 modeButtons[0].setFocusFlag(false);
        } else {
        	  modeButtons[i].doClick();
        }
    }
    
     
    @Override
    public void focusGained(FocusEvent event) {
    	// Help is set only while this panel is visible; the cast holds because this listener is
    	// registered on the mode buttons alone.
    	if (this.isVisible()) {
			EBeanUtilities.setHelpMessage(new String[] {
					"dialog/填充效果/渐进色",
					FillEffectPanel.trimLabel(((ERadioButton) event.getSource())
							.getText()) }, null);
		}
       
    }
    @Override
    public void focusLost(FocusEvent event) {
    }
    protected void clearSelection() {
        for( int i = 0; i < modeButtons.length; i++ ) {
        	modeButtons[i].setSelected( false );
        }
        selectedIndex = -1;
        // Passing -1 also drops any chosen preset, so the preset card shows nothing selected.
        presetPanel.selectPreset(-1);
    }
    
    /**
     * Listeners are removed before the references are nulled, and the owner's mode group is
     * cleared too. Afterwards modeButtons and presetPanel are null, so isAnySelected, selectButton
     * and clearSelection can no longer be called.
     */
    public void release(){
		int len = modeButtons.length;
		for (int i = 0; i < len; i++) {
			modeButtons[i].removeFocusListener(this);
			modeButtons[i] = null;
		}
		modeButtons = null; 
		owner.modeGroup = null; 
		callback = null;
		
		buttonPanel.removeAll();
		buttonPanel = null;
		cardPanel.removeAll();
		cardPanel = null;
		radioPanel.removeAll();
		radioPanel  = null;
		
		oneColorPanel.removePropertyChangeListener(owner);
		oneColorPanel.release();
		oneColorPanel = null;
		
		twoColorPanel.removePropertyChangeListener(owner);
		twoColorPanel.release();
		twoColorPanel = null;
		
		presetPanel.removePropertyChangeListener(owner);
		presetPanel = null;
		
		stops = null;
		gradient = null;
	
    }
}
