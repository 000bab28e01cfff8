/*
 * Lays out two halves: on the left, a titled column of six direction radio buttons; on the right,
 * a labelled panel holding the shared GradientSwatchPanel. Selections are made with doClick, so
 * the owner's EButtonGroup, built from radioButtons, reports them, and FillEffectPanel writes
 * selectedIndex back. Focus on a button shows its label, without the key suffix, in the help bar.
 */
package emo.dialog.texture;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.UIConstants;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ui.geometry.ChartPreviewModel;

class GradientStylePanel extends JPanel implements FocusListener {
	
	/**
	 * Mnemonic characters for the six buttons, in the same order as radioButtons.
	 */
	private char[] shortcutKeys = {'z', 'V', 'u', 'd', 'F', 'm'};
    ERadioButton[] radioButtons = {
                new ERadioButton(" \u6c34\u5e73(Z)", false, shortcutKeys[0]),
                new ERadioButton(" \u5782\u76f4(V)", false, shortcutKeys[1]),
                new ERadioButton(" \u659c\u5411\u4e0a(U)", false, shortcutKeys[2]),
                new ERadioButton(" \u659c\u5411\u4e0b(D)", false, shortcutKeys[3]),
                new ERadioButton(" \u4ece\u8fb9\u89d2(F)", false, shortcutKeys[4]),
                new ERadioButton(" \u4ece\u4e2d\u95f4(M)", false, shortcutKeys[5])
            };
    GradientSwatchPanel contentPanel;
    /**
     * Starts at -1; FillEffectPanel sets it when a direction is chosen, and clearSelection resets
     * it to 0.
     */
    int selectedIndex = -1;
    /**
     * Gives access to the owner's font and lets dispose clear the owner's styleGroup.
     */
    final FillEffectPanel owner;
    
    private int styleFlag;

    public GradientStylePanel(final FillEffectPanel panel,int flag,GradientSwatchPanel fillModel) {
    	
    	owner = panel;
    	styleFlag = flag;
    	contentPanel = fillModel;
        setLayout(new GridLayout(1, 2));

        EPanel p1 = new EPanel();
        p1.setOpaque(false);

        EPanel p2 = new EPanel();
        p2.setOpaque(false);
        p2.setLayout(new BoxLayout(p2, BoxLayout.X_AXIS));
        p2.add(Box.createHorizontalStrut(6));

        GridLayout layout = new GridLayout(6, 1);
        layout.setVgap(0);
        p1.setLayout(layout);
        
        p2.setBorder(BorderFactory.createTitledBorder(EBorder.TEXT_BORDER,"\u9634\u5f71\u6837\u5f0f",TitledBorder.LEFT,TitledBorder.TOP,panel.font,UIConstants.MESSAGEBOX_FONTCOLOR));

        // Every button gets the same preferred and minimum size; only the first starts with its
        // focus flag set.
        Dimension dim = new Dimension(ChartPreviewModel.GradientStylex, ChartPreviewModel.GradientStyley);
        for (int i = 0; i < 6; i++) {
            p1.add(radioButtons[i]);
            radioButtons[i].setPreferredSize(dim);
            radioButtons[i].setMinimumSize(dim);
            radioButtons[i].addFocusListener(this);
            radioButtons[i].setFocusFlag(i == 0 ? true : false);
        }

        p2.add(p1);

        EPanel p4 = new EPanel(new FlowLayout(FlowLayout.LEFT, UIConstants.DPIAdjust(13), UIConstants.DPIAdjust(25)));	
        p4.setOpaque(false);
        p4.setText("\u9009\u9879(A)");
        p4.setMnemonic('A');
        p4.add(contentPanel);
        
        add(p2);
        add(p4);
		
    }

    /**
     * True as soon as any of the six buttons is selected.
     */
    protected boolean hasSelection() {
        boolean hasSelection = false;
        for (int i = 0; i < 6; i++) {
            if (radioButtons[i].isSelected()) {
                hasSelection = true;
                break;
            }
        }
        return hasSelection;
    }

    /**
     * An index outside 0..5, such as -1 from propertyChange, clicks the first button and clears
     * its focus flag. doClick fires the normal action, so the button group's listener runs.
     */
    protected void selectButton(int index) {
        if (index < 0 || index >= 6) {
            radioButtons[0].doClick();
            radioButtons[0].setFocusFlag(false);
        }
        else
            radioButtons[index].doClick();
    }

    /**
     * Deselects each button directly without firing clicks, but sets selectedIndex to 0 rather
     * than -1.
     */
    protected void clearSelection() {
        for (int i = 0; i < 6; i++)
            radioButtons[i].setSelected(false);
        selectedIndex = 0;
    }

    /**
     * Does nothing while the panel is hidden; otherwise the help message uses the button text with
     * its bracketed key cut off by trimLabel.
     */
    public void focusGained(FocusEvent e) {
        if(!isVisible())return;
        ERadioButton rBtn = (ERadioButton) e.getSource();
        //update text in help bar
        EBeanUtilities.setHelpMessage(new String[]{"dialog/\u586b\u5145\u6548\u679c/\u6e10\u8fdb\u8272",
		FillEffectPanel.trimLabel(rBtn.getText())}, null);
    }

    public void focusLost(FocusEvent e) {
    }
    
    /**
     * This also nulls the owner's styleGroup, so after disposal FillEffectPanel.selected can no
     * longer match style events.
     */
    public void dispose(){
	removeAll();
	contentPanel = null;
        for (int i = 0; i < 6; i++){
	    radioButtons[i].removeFocusListener(this);
	    radioButtons[i] = null;
        }
	owner.styleGroup = null;
	radioButtons = null;
    }
}
