/*
 * Forwards pen-mark commands from macros to a CheckBoxUtility and logs each call. Pen types are
 * translated in both directions between the macro numbering 0, 1, 2 and the model's 1, 3, 4. Width
 * and RGB channels are range-checked and rejected with MacroRunException. Visibility is stored in
 * the model as the inverse hidden flag.
 */
package vba.word;

import core.model.shape.CheckBoxUtility;

import java.awt.Color;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class PenMarkManager extends OfficeBaseImpl {
    
    private final static short clsid = 267;
    private CheckBoxUtility mPanMark;
    
    public PenMarkManager(Object appliaction, Object parent, CheckBoxUtility catalystType) {
        super(appliaction, parent);
        mPanMark = catalystType;
    }
    
    public void beginMark() { 
        writeLog("PenMarkManager::beginMark");
        mPanMark.beginMark();
    }
    
    public void stopMark() { 
        writeLog("PenMarkManager::stopMark");
        mPanMark.stopMark();
    }
    
    public void setPenType(int penType) { 
        writeLog("PenMarkManager::setPenType(" + penType + ")");
        int type = 2;
        // Only 0, 1 and 2 are accepted, mapped to model types 1, 3 and 4; for example
        // setPenType(1) stores 3, while setPenType(5) or -1 returns without changing the pen.
        if (penType <= 2 && penType >= 0) {
            if (penType == 0) {
                type = 1;
            } else if (penType == 1) {
                type = 3;
            } else if (penType == 2) {
                type = 4;
            } else {
                type = 2;
            }
            
            mPanMark.setPenType(type);
        } else {
            return;
        }
    }
    
    public int getPenType() { 
        writeLog("PenMarkManager::getPenType");
        int type = 0;
        int penType = mPanMark.getPenType();
        // Reverses the setPenType mapping; any model type other than 1, 3 or 4, such as 2, comes
        // back as 0, the same as model type 1.
        if (penType == 1) {
            type = 0;
        } else if (penType == 3) {
            type = 1;
        } else if (penType == 4) {
            type = 2;
        }
        return type;
    }
    
    public void setRubberMode(boolean rubberMode) { 
        writeLog("PenMarkManager::setRubberMode(" + rubberMode + ")");
        mPanMark.setRubberMode(rubberMode);
    }
    
    public boolean isRubberMode() {
        writeLog("PenMarkManager::isRubberMode");
        return mPanMark.isRubberMode();
    }

    public void setLineWidth(int width) { 
        writeLog("PenMarkManager::setLineWidth(" + width + ")");
        // Widths 0 to 8 inclusive reach the model; 9 or -1 throws a MacroRunException whose
        // message carries the rejected width, and the current width is left unchanged.
        if (width > 8 || width < 0) {
            throw new MacroRunException("参数越界: " + width);
        }
        mPanMark.setLineWidth(width);
    }
    
    public int getLineWidth() { 
        writeLog("PenMarkManager::getLineWidth");
        return mPanMark.getLineWidth(); 
    }
    
    public void setLineColor(int red, int green, int blue) {
        writeLog("PenMarkManager::setLineColor(" + red + "," + green + "," + blue + ")");
        // Channels are checked red, then green, then blue; the first one outside 0–255 throws with
        // its value in the message, and the model colour is set only when all three pass.
        if (red > 255 || red < 0) {
            throw new MacroRunException("参数越界: " + red);
        }
        if (green > 255 || green < 0) {
            throw new MacroRunException("参数越界: " + green);
        }
        if (blue > 255 || blue < 0) {
            throw new MacroRunException("参数越界: " + blue);
        }
        mPanMark.setLineRgb(red, green, blue);
    }
    
    public void setLineColor(Color color) { 
        writeLog("PenMarkManager::setLineColor(" + color + ")");
        // A null colour is ignored rather than passed on, so the current colour stays as it was.
        if (color == null) {
            return;
        }
        mPanMark.setLineColor(color);
    }
    
    public Color getLineColor() {
        writeLog("PenMarkManager::getLineColor");
        return mPanMark.getLineColor(); 
    }
    
    public void setVisible(boolean hidden) {
        writeLog("PenMarkManager::setVisible(" + hidden + ")");
        // The argument is used as visibility despite its name: true clears the model's hidden flag
        // and false sets it, matching the negation in isVisible.
        mPanMark.setHidden(!hidden);
    }
    
    public boolean isVisible() { 
        writeLog("PenMarkManager::isVisible");
        return !mPanMark.isHidden(); 
    }
    
    public void select(boolean select) {
        writeLog("PenMarkManager::select(" + select + ")");
        mPanMark.setSelected(select);
    }
    
    public boolean isSelected() {
        writeLog("PenMarkManager::isSelected");
        return mPanMark.isSelected(); 
    }

    public void deletePenMarksByUserName(String userName) {
        writeLog("PenMarkManager::deletePenMarksByUserName(" + userName + ")");
        mPanMark.deleteByUserName(userName);
    }

    public void deletePenMarksByID(String pID) {
        writeLog("PenMarkManager::deletePenMarksByID(" + pID + ")");
        mPanMark.deleteById(pID);
    }
}
