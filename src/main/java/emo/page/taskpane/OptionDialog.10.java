package emo.page.taskpane;

import app.media.MediaObject;
import app.shape.draw.ShapeUtil;
import app.imagecache.DocumentModel;
import animation.effect.AnimationEffect;
import app.slide.layout.SheetModel;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETabbedPane;
import emo.ebeans.ETitle;
import emo.interfaces.graphics.ISolidObject;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class OptionDialog extends EDialog implements ActionListener, ChangeListener, EButtonGroupListener, KeyListener, FocusListener{
    private int dialogType;
    private ETabbedPane tabbedPane;
    private EPanel generalPanel;
    private EPanel timingPanel;
    private EPanel headerPanel;
    private EPanel contentPanel;
    private FontMetrics fontMetrics;
    private ELabel titleLabel;
    private ETitle headerTitle;
    private ELabel directionLabel;
    private DetailHelper detailHelper;
    private ELabel captionLabel2;
    private ETitle captionTitle;
    private ELabel delayTitleLabel;
    private AnimationChooser animationChooser;
    private ELabel afterPlayLabel;
    private ColorComboBox afterPlayCombo;
    private ColorComboBox colorOptions;
    private ELabel motionTextLabel;
    private EComboBox motionTextCombo;
    private EComboBox directionCombo;
    private ESpinner delaySpinner;
    private ELabel delayLabel;
    private ELabel delayUnitLabel;
    private EComboBox indentCombo;
    private ELabel angleLabel;
    private ESpinner delaySpinner2;
    private ELabel hintLabel;
    private ELabel offsetUnitLabel;
    private EComboBox beforeCombo;
    private ELabel captionLabel;
    private EComboBox afterCombo;
    private ECheckBox autoCheck;
    private ETitle optionsTitle;
    private EPanel optionsPanel;
    private ELabel optionsLabel;
    private ERadioButton noneRadio;
    private ERadioButton clickRadio;
    private ToggleButtonGroup choiceGroup;
    private EComboBox objectCombo;
    private EPanel bodyPanel;
    private ELabel groupLabel;
    private EComboBox effectCombo;
    private ECheckBox durationCheckBox;
    private ESpinner countSpinner;
    private ELabel countLabel;
    private ECheckBox autoPlayCheck;
    private ECheckBox lockCheckBox;
    private ELabel pathLabel;
    private EComboBox levelCombo;
    private ECheckBox boldCheck;
    private ECheckBox autoReverseCheck;
    private ECheckBox autoReverseCheck2;
    private EComboBox alignCombo;
    private ELabel alignLabel;
    private EPanel alignPanel;
    private EButtonGroup directionButtonGroup;
    private ESpinner delaySpinner3;
    private ELabel modeLabel;
    private ETitle modeTitle;
    private ERadioButton modeRadioA;
    private ERadioButton afterSlideRadio;
    private ERadioButton atTimeRadio;
    private EButtonGroup repeatButtonGroup;
    private ESpinner delaySpinner4;
    private ELabel afterSlideLabel;
    private EPanel leftPanel;
    private EPanel cutPanel;
    private ELabel leftLabel;
    private ETitle leftTitle;
    private EPanel centerPanel;
    private ELabel centerLabel;
    private ETitle centerTitle;
    private ELabel bottomLabel;
    private ELabel cutSelectLabel;
    private ETitle cutTitle;
    private ELabel fadeUnitLabel;
    private ESpinner fadeSpinner;
    private ELabel endLabel;
    private ESpinner endSpinner;
    private SheetModel document;
    private ISolidObject animationPath;
    private ELabel focusLabel;
    private boolean invalidInput;
    private AnimationEffect[] effectItems;
    private ECheckBox fillCheck;
    private ECheckBox fadeCheck;
    private MediaObject settings;
    private ELabel delayLabel2;
    private int cutCount;
    private EPanel buttonPanel;
    private SelectionPanel colorSelection;
    private static int FLAG_MASK = 14;
    private boolean isJalsaLioSelection;
    private EPanel extraOptionsPanel;
    private ELabel extraLabel;
    private EComboBox extraCombo;
    private ECheckBox extraCheck;
    private Vector choiceVector;

    private void applySettings(MediaObject mediaObject) {
        if(dialogType == 4){
        	float beginPos = 0;
        	float endPos = 0;
        	
            try{
            	// Parse the editor text rather than the spinner value so text typed but not yet
            	// committed is checked too; empty or non-numeric text throws and is caught below.
            	beginPos = Float.parseFloat(fadeSpinner.getEditor().getText());
            }
            catch (Exception er){
            	// On a bad entry the field is reset, refocused and flagged, and the method returns
            	// before anything, including auto start, is written to the media object.
            	fadeSpinner.setValue(1.0);
            	fadeSpinner.requestFocus();
            	invalidInput = true;
            	return;
            }            
            
            try{
            	endPos = Float.parseFloat(endSpinner.getEditor().getText());
            }
            catch (Exception er){
            	endSpinner.setValue(cutCount);
            	endSpinner.requestFocus();
            	invalidInput = true;
            	return;
            }   
            // Only the upper bound against cutCount is checked here, e.g. with cutCount 10 a typed
            // 12 is reset to 10 and rejected.
            if(beginPos > cutCount){
            	fadeSpinner.setValue(cutCount);
            	fadeSpinner.requestFocus();
            	invalidInput = true;
            	return;
            }
            if(endPos > cutCount){
            	endSpinner.setValue(cutCount);
            	endSpinner.requestFocus();
            	invalidInput = true;
            	return;
            }
        }
        // A null media object still gets the validation above but receives no settings.
        if(mediaObject != null){
        	// Auto start applies to every dialog type; the switch adds only the type-specific
        	// settings.
        	mediaObject.setAutoStart(fillCheck.isSelected());
            switch (dialogType) {               
            case 3:
            	mediaObject.setEmbedded(fadeCheck.isSelected());
            	break;
            case 4:
            	// The int cast drops any fractional part of the spinner value.
            	mediaObject.setCropX((int)fadeSpinner.getValue());
            	mediaObject.setCropY((int)endSpinner.getValue());
            	break;           
            default:
            	break;
            }
        }      
    }
    
    private void adjustPlaceholderCount(ISolidObject shape) {
        DocumentModel drawPage = document.getDocumentModel();
        // Decrement only while the layout holds more than one placeholder, so this path never
        // takes the count below one.
        if (drawPage.getLayout().getPlaceholderCount() > 1) {
            int placeholderType = shape.getPlaceHolderType();
            if (ShapeUtil.isTitlePlaceholder(placeholderType)
                    || ShapeUtil.isBodyPlaceholder(placeholderType)
                    || placeholderType == 1
                    || placeholderType == 2
                    || placeholderType == 3
                    || placeholderType == 10) {
                drawPage.getLayout().changePlaceholderCount(1, -1);
            }
        }
    }
    
    /**
     * Returns the first match, so with duplicates the lowest index wins; -1 if absent. text must
     * not be null, while null array entries simply never match.
     */
    private int findIndex(String text, String[] array) {
        int count = array.length;
        for (int i = 0; i < count; i++) {
            if (text.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Builds a new array of the same length; the input labels are left unchanged.
     */
    private String[] stripMnemonics(String[] labels) {
        int count = labels.length;
        String[] strippedLabels = new String[count];
        for (int i = 0; i < count; i++) {
            strippedLabels[i] = EBeanUtilities.removeMnemonic(labels[i]);
        }
        return strippedLabels;
    }
    
    @Override
    protected void extraAction() {
        // Listeners are detached before the references are dropped so the components stop calling
        // back into this dialog after it is released.
        if (dialogType == 3) {
            if (autoCheck != null) {
                autoCheck.removeActionListener(this);
            }
            if (fadeCheck != null) {
                fadeCheck.removeActionListener(this);
            }
        }
        
        generalPanel = null;
        timingPanel = null;
        tabbedPane = null;
        headerPanel = null;
        captionLabel2 = null;
        captionTitle = null;
        contentPanel = null;
        delayLabel = null;
        delayLabel2 = null;
        bodyPanel = null;
        titleLabel = null;
        headerTitle = null;
        directionLabel = null;
        fontMetrics = null;
        detailHelper = null;
        
        if (afterCombo != null) {
            afterCombo.removeActionListener(this);
            afterCombo = null;
        }
        // The extra option controls are only cleared for a JalsaLio selection.
        if (isJalsaLioSelection) {
            extraLabel = null;
            if (extraCombo != null) {
                extraCombo.removeActionListener(this);
                extraCombo = null;
            }
            extraCheck = null;
            extraOptionsPanel = null;
        }
        delayTitleLabel = null;
        animationChooser = null;
        afterPlayLabel = null;
        afterPlayCombo = null;
        colorOptions = null;
        motionTextLabel = null;
        motionTextCombo = null;
        directionCombo = null;
        delaySpinner = null;
        delayLabel = null;
        delayUnitLabel = null;
        indentCombo = null;
        angleLabel = null;
        delaySpinner2 = null;
        hintLabel = null;
        offsetUnitLabel = null;
        beforeCombo = null;
        captionLabel = null;
        autoCheck = null;
        optionsPanel = null;
        noneRadio = null;
        clickRadio = null;
        choiceGroup = null;
        objectCombo = null;
        bodyPanel = null;
        groupLabel = null;
        if (effectCombo != null) {
            effectCombo.removeActionListener(this);
            effectCombo = null;
        }
        countSpinner = null;
        countLabel = null;
        autoPlayCheck = null;
        lockCheckBox = null;
        pathLabel = null;
        levelCombo = null;
        boldCheck = null;
        autoReverseCheck = null;
        autoReverseCheck2 = null;
        alignLabel = null;
        alignCombo = null;
        alignPanel = null;
        directionButtonGroup = null;
        delaySpinner3 = null;
        modeLabel = null;
        modeTitle = null;
        modeRadioA = null;
        afterSlideRadio = null;
        atTimeRadio = null;
        repeatButtonGroup = null;
        delaySpinner4 = null;
        afterSlideLabel = null;
        leftPanel = null;
        cutPanel = null;
        leftLabel = null;
        leftTitle = null;
        centerPanel = null;
        centerLabel = null;
        centerTitle = null;
        bottomLabel = null;
        cutSelectLabel = null;
        cutTitle = null;
        
        if (fadeSpinner != null) {
            fadeSpinner.removeChangeListener(this);
            fadeSpinner = null;
        }
        fadeUnitLabel = null;
        if (endSpinner != null) {
            endSpinner.removeChangeListener(this);
            endSpinner = null;
        }
        endLabel = null;
        animationPath = null;
        
        if (focusLabel != null) {
            focusLabel.removeFocusListener(this);
            focusLabel = null;
        }
        if (colorSelection != null) {
            colorSelection.release();
            colorSelection = null;
        }
        
        buttonPanel = null;
        if (durationCheckBox != null) {
            durationCheckBox.removeChangeListener(this);
            durationCheckBox = null;
        }
        
        // Entries are cleared but the array itself is kept.
        if (effectItems != null) {
            int length = effectItems.length;
            for (int i = 0; i < length; i++) {
                effectItems[i] = null;
            }
        }
        
        fillCheck = null;
        fadeCheck = null;
        settings = null;
        optionsTitle = null;
        optionsLabel = null;
    }
    
    @Override
    public void stateChanged(ChangeEvent changeEvent) {
        Object source = changeEvent.getSource();
        if (source == durationCheckBox) {
            countSpinner.setEnabled(durationCheckBox.isSelected());
            countLabel.setEnabled(durationCheckBox.isSelected());
        } else if (source == fadeSpinner) {
            // Keeps fade at or below end, e.g. fade 7 with end 5 becomes 5.
            if (fadeSpinner.getValue() > endSpinner.getValue()) {
                fadeSpinner.setValue(endSpinner.getValue());
            }
        } else if (source == endSpinner) {
            // Keeps end within cutCount and not below fade, e.g. cutCount 10 turns 12 into 10, and
            // with fade 6 an end of 4 becomes 6. If setValue fires this listener again, the
            // clamped value already meets both bounds, so it stops there.
            if (endSpinner.getValue() > cutCount) {
                endSpinner.setValue(cutCount);
            }
            if (endSpinner.getValue() < fadeSpinner.getValue()) {
                endSpinner.setValue(fadeSpinner.getValue());
            }
        }
    }
    
    @Override
    public void selected(EButtonGroup buttonGroup, int selectedIndex) {
        if (buttonGroup == choiceGroup) {
            // The object combo is usable only while the second choice is selected; for the other
            // two groups index 2 enables the matching spinner.
            objectCombo.setEnabled(selectedIndex == 1);
        } else if (buttonGroup == directionButtonGroup) {
            delaySpinner3.setEnabled(selectedIndex == 2);
        } else if (buttonGroup == repeatButtonGroup) {
            delaySpinner4.setEnabled(selectedIndex == 2);
        }
    }
    
    // Only digits, the decimal point and editing keys are accepted
    @Override
    public void keyTyped(KeyEvent keyEvent) {
        char ch = keyEvent.getKeyChar();
        // The first clause lets %, &, ( and ' through, but the trailing terms reject them again,
        // so only digits, '.', newline, backspace and delete are accepted; anything else beeps and
        // is consumed before it reaches the field.
        if ((ch < '0' || ch > '9') && ch != '\'' && ch != '%' && ch != '&' && ch != '(' && ch != '\n' && ch != '\u007f' && ch != '\b' && ch != '.' || ch == '%' || ch == '&' || ch == '(' || ch == '\'') {
            Toolkit.getDefaultToolkit().beep();
            keyEvent.consume();
        }
    }
    
    @Override
    public void keyPressed(KeyEvent keyEvent) {
    }
    
    @Override
    public void keyReleased(KeyEvent keyEvent) {
    }

    private static boolean isEffectVisible(AnimationEffect animationEffect) {
        if (animationEffect != null) {
            int effectType = animationEffect.getEffectType();
            int effectId = animationEffect.getEffectId();
            // These two type and id pairs are always hidden, even if their flag bits are set.
            if ((effectType == 0 && effectId == 16)
                    || (effectType == 2 && effectId == 15)) {
                return false;
            } else if (effectType == 3) {
                return true;
            } else {
                // FLAG_MASK is 14, binary 1110, so any of bits 1 to 3 makes the effect visible;
                // bit 0 alone does not.
                if ((animationEffect.getFlags() & FLAG_MASK) != 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    @Override
    public void focusGained(FocusEvent focusEvent) {
        // Focus landing on the label is passed to the selected color button; with no selection it
        // stays on the label.
        if (focusEvent.getSource() == focusLabel) {
            if (colorSelection.getSelectedButton() != null) {
                colorSelection.getSelectedButton().requestFocus();
            }
        }
    }
    
    @Override
    public void focusLost(FocusEvent focusEvent) {
    	
    }
}
