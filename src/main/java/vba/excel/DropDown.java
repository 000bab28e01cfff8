/*
 * Wraps one combo-box form control on a worksheet, holding both its drawing shape and the
 * EIOComboBox component behind it. The constructor accepts either a shape or a
 * MacroComponentContainer. For a shape, its first solid object leads through a ControlEditor to
 * the combo box. For a container from a DropDowns collection, the container's solid object name is
 * used to look the shape up on the parent's sheet. Geometry, selection, locking and deletion go to
 * the shape; name, enabled state, linked cell, list range, selected item and visibility go to the
 * combo box.
 */
package vba.excel;

import emo.eiobeans.EIOComboBox;
import emo.eiobeans.com.MacroComponentContainer;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.ss.ma.MWorksheet;

import app.clipboard.ShapeObject;
import app.view.control.ControlEditor;
import tools.graphics.shape.ShapeBase;

import java.awt.Component;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;
import vba.word.WPUtil;

public class DropDown extends OfficeBaseImpl {
	private static final short clsid = 2242;
	private ShapeBase shape;
	private Application app;
	/**
	 * Stays null when no EIOComboBox is found behind the control; getCharacters returns null in
	 * that case.
	 */
	private EIOComboBox eioComboBox = null;

	public DropDown(Object app, Object parent, Object shapeObject) {
		super(app, parent);
		this.app = ((Application) app);
		if (shapeObject instanceof ShapeBase) {
			shape = (ShapeBase) shapeObject;
			ShapeObject s = (ShapeObject) shape;
			// Only the first solid object is consulted; a null or empty array leaves eioComboBox
			// null.
			ISolidObject[] sos = s.getSolidObjects();
			if (sos != null && sos.length > 0) {
				ControlEditor cd = (ControlEditor) sos[0].getDataByPointer();
				Component c = cd.getComponent2();
				if (c instanceof EIOComboBox) {
					eioComboBox = (EIOComboBox) c;
				}

			}
		} else if (shapeObject instanceof MacroComponentContainer) {
			MacroComponentContainer c = (MacroComponentContainer) shapeObject;
			Component d=c.getComponent2();
			if (d instanceof EIOComboBox) {
				eioComboBox=(EIOComboBox)d;
			}
			ISolidObject so = (ISolidObject) c.getSolidObject();
			String name = so.getName();
			// This branch needs the parent to be a DropDowns, since the shape is found by name on
			// its mSheet; any other parent throws ClassCastException.
			DropDowns ds = (DropDowns) getParent();
			MWorksheet mSheet = ds.mSheet;
			shape = mSheet.getShapes().getShapeByName(name);
		}
	}

	public void addItem(Object item, Object index) {
	}

	public Object SendToBack() {
		return null;
	}

	public Object BringToFront() {
		return null;
	}

	public void setCaption(String caption) {
	}

	public String getCaption() {
		return null;
	}

	public void setName(String name) {
		eioComboBox.setName(name);
	}

	public String getName() {
		return eioComboBox.getName();
	}

	/**
	 * The index argument is ignored; the shape is selected and true is returned.
	 */
	public Object select(Object index) {
		shape.setSelected(true);
		return true;
	}

	public EIOCharacters getCharacters(Object start, Object length) {
		writeLog("CheckBox::characters(" + start + "," + length + ")");
		if (eioComboBox != null) {
			return new EIOCharacters(getApplication(), this, eioComboBox);
		}
		return null;
	}

	/**
	 * Temporarily selects the shape so the application action and clipboard export act on it, then
	 * restores the earlier state: a shape that was unselected is deselected again, while one
	 * already selected stays selected. The type and format arguments are not used.
	 */
	public Object copyPicture(int type, int format) {
		boolean select = shape.isSelected();
		shape.setSelected(true);
		app.actionPerformed(21, 24);
		app.dataToSysClipboard();
		
		if (!select) {
			shape.setSelected(false);
		}
		return true;

	}

	public Object copy() {
		return copyPicture(0, 0);
	}

	/**
	 * Copies first and deletes afterwards, so the clipboard holds the shape before it is removed.
	 */
	public Object cut() {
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

	public int getDropDownLines() {
		return 0;
	}

	public void setDropDownLines(long dropDownLines) {
	}

	public boolean isEnabled() {
		return eioComboBox.isEnabled();
	}

	public void setEnabled(boolean enabled) {
		eioComboBox.setEnabled(enabled);
	}

	/**
	 * Converts the shape's pixel height to points and rounds it to two decimals with WPUtil.round.
	 */
	public double getHeight() {
		float height = (float) shape.getHeight();
		return (float) WPUtil.round(
				Utilities.pixelToPoint((float) height), 2);
	}

	public void setHeight(double height) {
		// Inverse of getHeight: the point value becomes a float pixel height on the shape.
		shape.setHeight(Utilities.pointToFloatPixel((float) height));
	}

	public int getIndex() {
		return 0;
	}

	public double getLeft() {
		return 0;
	}

	public void setLeft(double left) {
		shape.setLeft((float) left);
	}

	public void setLinkedCell(String linkedCell) {
		eioComboBox.setLinkedCell(linkedCell);
	}

	public String getLinkedCell() {
		return eioComboBox.getLinkedCell();
	}

	public void setLinkedObject(Object obj) {
	}

	public Object getLinkedObject() {
		return null;
	}

	public void setList(Object idx, Object value) {
	}

	public Object getList(Object idx) {
		return null;
	}

	public int getListCount() {
		writeLog("DropDown::ListCount");
		return 0;
	}

	public int getListIndex() {
		return 0;
	}

	public void setListIndex(int listIndex) {

	}

	public void setListFillRange(String listFillRange) {
		eioComboBox.setListFillRange(listFillRange);
	}

	public String getListFillRange() {
		return eioComboBox.getListFillRange();
	}

	public boolean isLocked() {
		return shape.isLockLocation();
	}

	public void setLocked(boolean locked) {
		shape.setLockLocation(locked);
	}

	public String getOnAction() {
		return null;
	}

	public void setOnAction(String onAction) {
	}

	public Object getPlacement() {
		return null;
	}

	public void setPlacement(Object placement) {
	}

	public boolean isPrintObject() {
		return false;
	}

	public void setPrintObject(boolean printObject) {
	}

	public Object removeAllItems() {
		return null;
	}

	public Object removeItem(int ItemPos, Object Count) {
		return null;
	}

	public Object getSelectedItem() {
		return eioComboBox.getSelectedItem();
	}

	public void setSelectedItem(Object selectedItem) {
		eioComboBox.setSelectedItem(selectedItem);
	}

	public String getSelectedText() {
		return eioComboBox.getSelectedText();
	}

	public int getSelectedIndex() {
		return eioComboBox.getSelectedIndex();
	}

	public void setSelectedIndex(int selectedIndex) {
		eioComboBox.setSelectedIndex(selectedIndex);
	}

	public ShapeRange getShapeRange() {
		return null;
	}

	public String getText() {
		return null;
	}

	public void setText(String text) {
	}

	public double getTop() {
		return eioComboBox.getTop();
	}

	/**
	 * Rounded to the nearest whole number because the combo box takes an int; for example 10.5
	 * becomes 11.
	 */
	public void setTop(double top) {
		eioComboBox.setTop((int) Math.round(top));
	}

	public Range getTopLeftCell() {
		writeLog("CheckBox::getTopLeftCell");
		return null;
	}

	public void setValue(int value) {
	}

	/**
	 * Turns the combo box's zero-based selected index into a one-based value, so index 2 gives 3.
	 */
	public int getValue() {
		writeLog("DropDown::Value");
		return eioComboBox.getSelectedIndex() + 1;
	}

	public boolean isVisible() {
		return eioComboBox.isVisible();
	}

	public void setVisible(boolean visible) {
		eioComboBox.setVisible(visible);
	}

	public double getWidth() {
		return eioComboBox.getWidth();
	}

	public void setWidth(double width) {
		eioComboBox.setWidth((int) Math.round(width));
	}

	/**
	 * The layer index is zero-based; adding one gives a one-based z-order, so layer 0 reports 1.
	 */
	public int getZOrder() {
		return shape.getLayerIndex() + 1;
	}
}
