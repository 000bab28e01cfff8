/*
 * Exposes a spreadsheet form check box to macros by holding two views of it: the sheet shape, used
 * for selection, clipboard copy, deletion, height, lock and layer order, and the EIOCheckBox
 * component, used for caption, text, border, name, linked cell, enabled, visible, top, width and
 * checked state. The constructor fills both from either a drawn shape or a macro component
 * container, and the other members read or write one of them. getValue and setValue translate the
 * checked state to and from the numeric on and off codes that macros use.
 */
package vba.excel;

import emo.eiobeans.EIOCheckBox;
import emo.eiobeans.com.MacroComponentContainer;
import emo.interfaces.graphics.ISolidObject;

import app.clipboard.ShapeObject;
import app.view.control.ControlEditor;
import tools.graphics.shape.ShapeBase;

import java.awt.Color;
import java.awt.Component;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;
import vba.word.WPUtil;

/**
 * 微软在 Excel.CheckBox
 * 办公软件在 CheckBox
 */
public class CheckBox extends OfficeBaseImpl {


    private static final short clsid = 2240;

    /**
     * Sheet shape for this control; stays null when the constructor receives neither supported
     * input type.
     */
    private ShapeBase shape;
    private Application app;
    /**
     * Component that carries the check box's own properties; stays null when the input yields no
     * EIOCheckBox, and only getCharacters tests for that before use.
     */
    private EIOCheckBox eioCheckBox;

    /**
     * macrocheckBox may be a ShapeBase or a MacroComponentContainer; any other type leaves both
     * shape and eioCheckBox null.
     */
    public CheckBox(Object application, Object parent, Object macrocheckBox) {
        super(application, parent);
        // application must be an Application, which copyPicture later uses to run the copy action
        // and fill the system clipboard.
        app = ((Application) application);
        // A ShapeBase input must also be a ShapeObject; its first solid object's data must be a
        // ControlEditor, or the casts throw ClassCastException.
        if (macrocheckBox instanceof ShapeBase) {
            shape = (ShapeBase) macrocheckBox;
            ISolidObject[] sObjs = ((ShapeObject) shape).getSolidObjects();
            if (sObjs != null && sObjs.length > 0) {
                Component comp = ((ControlEditor) sObjs[0].getDataByPointer()).getComponent2();
                if (comp instanceof EIOCheckBox) {
                    eioCheckBox = (EIOCheckBox) comp;
                }
            }
        } else if (macrocheckBox instanceof MacroComponentContainer) {
            Component component = ((MacroComponentContainer) macrocheckBox).getComponent2();
            if (component instanceof EIOCheckBox) {
                eioCheckBox = (EIOCheckBox) component;
            }
            // The container path finds the shape by the solid object's name on the parent's
            // worksheet, so parent must be a CheckBoxes whose mSheet is set; with duplicate names,
            // whichever shape getByName returns is used.
            String name = ((ISolidObject) ((MacroComponentContainer)macrocheckBox).getSolidObject()).getName();
            shape = ((CheckBoxes)this.getParent()).mSheet.getShapes().getByName(name);
        }
    }

    public Object getAccelerator() {
        return null;
    }

    public void setAccelerator(Object value) {
    }


    public void setBoderColor(Color value) {
        eioCheckBox.setBorderColor(value);
    }

    public Color getBoderColor() {
        return eioCheckBox.getBorderColor();
    }

    public void setBoderStyle(int value) {
        eioCheckBox.setBorderStyle(value);
    }

    public Border getBorder() {
        return null;
    }

    public int getBoderStyle() {
        return eioCheckBox.getBorderStyle();
    }

    public void setCaption(String value) {
        eioCheckBox.setCaption(value);
    }

    public String getCaption() {
        return eioCheckBox.getCaption();
    }

    public EIOCharacters getCharacters(Object start, Object length) {

        // start and length are only logged; the returned EIOCharacters wraps the whole component.
        writeLog("CheckBox::characters(" + start + "," + length + ")");
        if(eioCheckBox != null) {
            return new EIOCharacters(this.getApplication(), this, eioCheckBox);
        }
        return null;
    }

    public Object checkSpelling(Object customDictionary, Object ignoreUppercase, Object alwaysSuggest, Object spellLang) {
        return null;
    }

    /**
     * 将Shape复制到剪切板
     *
     * @param appearance 指定如何渲染对象
     * @param format     指定数据格式
     * @return Boolean值，执行否
     */
    public Object copyPicture(int appearance, int format) {
        // appearance and format are not read. The shape is selected before the application's copy
        // action runs and the clipboard is filled, and it is deselected afterwards only if it was
        // not selected before, so an existing selection is kept.
        boolean r = shape.isSelected();
        shape.setSelected(true);
        app.actionPerformed(21, 24);
        app.dataToSysClipboard();
        if (!r) {
            shape.setSelected(false);
        }
        return true;
    }

    /**
     * 复制Shape到剪切板
     *
     * @return Boolean值，执行否
     */
    public Object copy() {
        return copyPicture(0, 0);
    }

    /**
     * 剪切控件**保持原有选择被选中状态**
     *
     * @return Boolean值，执行否
     */
    public Object cut() {
        // Cut reuses the copy path and then removes the shape, so the clipboard holds the control
        // before it is deleted.
        copyPicture(0, 0);
        shape.delete();
        return true;
    }

    public Shape duplicate() {
        return null;
    }

    public Object delete() {
        shape.delete();
        return true;
    }

    public boolean isEnabled() {
        return eioCheckBox.isEnabled();
    }

    public void setEnabled(boolean value) {
        eioCheckBox.setEnabled(value);
    }

    public double getHeight() {

        // Shape height is in pixels; it is converted to points, rounded to two decimals and then
        // narrowed to float, so the returned double carries float precision.
        return (float) WPUtil.round(Utilities.pixelToPoint((float) shape.getHeight()), 2);
    }

    public void setHeight(double value) {
        // The input is in points and is converted to pixels for the shape, the inverse of
        // getHeight.
        shape.setHeight(Utilities.pointToFloatPixel((float) value));
    }

    public int getIndex() {
        return 0;
    }

    public Interior getInterior() {
        return null;
    }

    public double getLeft() {
        return 0;
    }

    public void setLeft(double value) {
        // The value goes to the shape as given, with no point-to-pixel conversion as in setHeight.
        shape.setLeft((float) value);
    }

    public void setName(String value) {
        eioCheckBox.setName(value);
    }

    public String getName() {
        return eioCheckBox.getName();
    }

    public void setLinkedCell(String value) {
        eioCheckBox.setLinkedCell(value);
    }

    public String getLinkedCell() {
        return eioCheckBox.getLinkedCell();
    }

    public boolean isLocked() {
        // Locked maps to the shape's location lock, not to any property of the component.
        return shape.isLockLocation();
    }

    public void setLocked(boolean value) {
        shape.setLockLocation(value);
    }

    public boolean isLockedText() {
        return false;
    }

    public void setLockedText(boolean value) {

    }

    public String getOnAction() {
        return null;
    }

    public void setOnAction(String value) {

    }

    public Object getPhoneticAccelerator() {
        return null;
    }

    public void setPhoneticAccelerator(Object value) {

    }

    public Object getPlacement() {
        return null;
    }

    public void setPlacement(Object value) {

    }

    public boolean isPrintObject() {
        return false;
    }

    public void setPrintObject(boolean value) {

    }

    public Object SendToBack() {
        return null;
    }

    public Object BringToFront() {
        return null;
    }

    public ShapeRange getShapeRange() {
        return null;
    }

    public String getText() {
        return eioCheckBox.getText();
    }

    public void setText(String value) {
        eioCheckBox.setText(value);
    }

    public Object Select() {
        // Selects the shape on the sheet; this is distinct from setSelected, which changes the
        // check box's checked state.
        shape.setSelected(true);
        return true;
    }

    public void setSelected(boolean value) {
        eioCheckBox.setSelected(value);
    }

    public boolean isSelected() {
        return eioCheckBox.isSelected();
    }

    public double getTop() {

        return this.eioCheckBox.getTop();
    }

    public void setTop(int value) {
        this.eioCheckBox.setTop(Math.round(value));
    }

    public Range getTopLeftCell() {
        writeLog("CheckBox::getTopLeftCell");
        return null;
    }

    public void setValue(Object value) {
        writeLog("CheckBox::setValue(" + value + ")");
        // A Boolean sets the state directly; Integer 1 checks and -4146 or 0 clears; String "1"
        // checks and "0" clears; any other value, including null, leaves the state unchanged.
        if (value instanceof Boolean) {
            eioCheckBox.setSelected((Boolean) value);
        } else if (value instanceof Integer) {
            // 1 = xlOn, -4146 = xlOff
            if (value.equals(1) || value.equals((int) 1)) {
                eioCheckBox.setSelected(true);
            } else if (value.equals(-4146) || value.equals((int) 0)) {
                eioCheckBox.setSelected(false);
            }
        } else if (value instanceof String) {
            if (value.equals("1")) {
                eioCheckBox.setSelected(true);
            } else if (value.equals("0")) {
                eioCheckBox.setSelected(false);
            }
        }
    }

    public Object getValue() {
        writeLog("CheckBox::getValue");
        // Always returns one of the two Integer codes that setValue accepts, so a value that is
        // read can be written back unchanged.
        return eioCheckBox.isSelected() ? 1 : -4146;
    }

    public boolean isVisible() {
        return eioCheckBox.isVisible();
    }

    public void setVisible(boolean value) {
        eioCheckBox.setVisible(value);
    }

    public double getWidth() {
        return this.eioCheckBox.getWidth();
    }

    public void setWidth(double value) {
        // Rounds to the nearest whole unit, e.g. 12.5 becomes 13.
        this.eioCheckBox.setWidth((int) Math.round(value));
    }

    public int getZOrder() {
        // Z order is the shape's layer index.
        return shape.getLayerIndex();
    }
}
