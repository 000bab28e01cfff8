/*
 * Wraps one EIO form control (check box, button, option button, list box, combo box, spin button,
 * scroll bar, text box, toggle button, label or image) so a document can host it on a sheet, a
 * slide or another DoorData host. The host's slot count decides which of sheet, slide and auxSheet
 * gets filled. A numeric type code picks the Swing component, and the properties map mirrors its
 * bean properties: propertyChange records into it, writeSegmentHeader writes it out, writeSegment
 * reads it back and StyleUtils.applyPropertyMap replays it onto a new component. A control can be
 * tied to one sheet cell (linkedCell) and fed items from a cell range (listFillRange); user
 * changes reach the cell through setTargetValue, and sheet change events come back through
 * onSheetAction. Changes made from code are bracketed by showEditor, which detaches this object's
 * listeners, and refreshEditor, which reattaches them, so those changes do not echo back into the
 * sheet.
 */
package emo.eiobeans.com;

import game.commonkit.CellReferenceParser;
import game.commonkit.ColorUtil;
import game.commonkit.ReflectUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.Document2;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.eiobeans.EIOButton;
import emo.eiobeans.EIOCheckBox;
import emo.eiobeans.EIOComboBox;
import emo.eiobeans.EIOImage;
import emo.eiobeans.EIOLabel;
import emo.eiobeans.EIOListBox;
import emo.eiobeans.EIOOptionButton;
import emo.eiobeans.EIOScrollBar;
import emo.eiobeans.EIOSpinButton;
import emo.eiobeans.EIOTextBox;
import emo.eiobeans.EIOToggleButton;
import emo.eiobeans.IBean;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.ChangeRegionEvent;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetExtension;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.ErrorLog;

import app.desktop.support.DesktopSupport;
import app.hyperlink.dialog.WrappedObject;
import app.media.MediaObject;
import app.attrs.CellHelper;
import app.doc.util.EditorHelper;
import app.format2.CellStyle2;
import app.format2.DataSeries;
import app.format2.PictureObject;
import app.dalsavia.AppState;
import app.dalsavia.RecordStream;
import app.macro.support.DocumentSnapshot;
import app.macro.support.ObjectCloner;
import app.macro.support.StyleUtils;
import app.resource.image.ContentHelper;
import app.shape.draw.ShapeUtil;
import app.sheet.control.impl.ReferenceParser;
import app.sheet.control.impl.SheetControlExtension;
import app.view.control.ControlEditor;
import app.desktop.Disposable2;
import app.view.control.DoorsElement;
import doc.edit.EditController;
import app.view.layout.DrawObject;
import app.view.layout.SheetContext;
import app.doc.model.TextEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.CellRendererPane;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MacroComponentContainer implements ControlEditor, SolidContentInterface {
	
	/**
	 * Maps a fully qualified EIO class name to the numeric type code used by the constructor's
	 * switch, setLabel and the many type checks: check box 2, button 3, option button 4, list box
	 * 5, combo box 6, spin button 7, scroll bar 8, text box 9, toggle button 10, label 11, image
	 * 12. Any other name gives -1, which writeSegment turns into a ClassNotFoundException before
	 * it tries to load the class. The match is exact and case-sensitive.
	 */
	public static int getIndexForClassName(String className) {
		if (className.equals("emo.eiobeans.EIOButton"))
			return 3;
		else if (className.equals("emo.eiobeans.EIOOptionButton"))
			return 4;
		else if (className.equals("emo.eiobeans.EIOListBox"))
			return 5;
		else if (className.equals("emo.eiobeans.EIOCheckBox"))
			return 2;
		else if (className.equals("emo.eiobeans.EIOComboBox"))
			return 6;
		else if (className.equals("emo.eiobeans.EIOSpinButton"))
			return 7;
		else if (className.equals("emo.eiobeans.EIOScrollBar"))
			return 8;
		else if (className.equals("emo.eiobeans.EIOTextBox"))
			return 9;
		else if (className.equals("emo.eiobeans.EIOToggleButton"))
			return 10;
		else if (className.equals("emo.eiobeans.EIOLabel"))
			return 11;
		else if (className.equals("emo.eiobeans.EIOImage"))
			return 12;
		return -1;
	}
	
	/**
	 * Whitelist for setProperty. containsName compares keys against it ignoring case, and
	 * setProperty drops any key that is not listed without notice, so a bean property that
	 * propertyChange should record must be added here. Keys written straight into the map with put
	 * (items, selectItem, onlyID, caption) bypass this list.
	 */
	private static transient final String[] PROPERTY_NAMES = {
			"text", "name", "mousePointer", "enabled", "visible", "toolTipText",
			"foreground", "mnemonicChar", "font", "bounds", "background",
			"maximumRowCount", "opaque", "icon", "horizontalAlignment", "verticalAlignment",
			"selectionMode", "selected", "blockIncrement", "maximum", "minimum", "unitIncrement",
			"increment", "scrollOrientation", "value", "maximumValue", "minimumValue", "lineWrap",
			"selectedTextColor", "groupName", "linkedCell", "listFillRange", "formMode", "backColor",
			"left", "width", "foreColor", "height", "top", "picture", "limit", "onAction"};
	/**
	 * Host kept when the bound DoorData reports slot count 1 or 22. Option-button siblings are
	 * then found through getRowCells on it, and paint derives the shape mediator from it.
	 */
	private transient DoorData auxSheet = null;
	/**
	 * Runtime class of the control. writeSegmentHeader writes its name first, and clone and
	 * createComponent create fresh instances from it by reflection.
	 */
	protected transient Class cls;
	private transient long compatibleIndex;
	/**
	 * The live control. Most methods cast it according to type without checking, so type and
	 * component must stay in step.
	 */
	protected transient Component component;
	/**
	 * Second instance of cls. createComponent creates it once, configures it from the live
	 * control's state and returns it at the requested size, so the live control's own size is left
	 * unchanged.
	 */
	private transient Component cloneComponent = null;
	/**
	 * Chooses where geometry lives. True reads and writes the solid object's bounds. False reads
	 * the sheet cell found through onlyID and changes row heights or column widths. The row/column
	 * constructor, and createComponent on a slot-0 host, set it to false.
	 */
	private transient boolean componentState = true;
	/**
	 * Source range for list and combo items. It is built from one column only: the start column,
	 * from the start row to the end row.
	 */
	private transient CellRange fillRange;
	private transient ButtonGroup group = null;
	/**
	 * ARGB buffer. createComponent reallocates it when the angle is non-zero and the size changes,
	 * paint replaces it on each rotated or exported draw, and getPreviewImage hands it out.
	 */
	private transient BufferedImage image = null;
	private transient boolean isEditing = false;
	/**
	 * When false, paint returns at once. It is set through setRangeFlag and reported by isFocused.
	 */
	private transient boolean isPaintShape = true;
	/**
	 * True only while linkedCell and linkSheet point at a resolved cell. setTargetValue and the
	 * cell-sync branches test it first.
	 */
	private transient boolean isValidCellAddress = false;
	/**
	 * True while fillRange and fillRangeSheet point at a resolved item range.
	 */
	private transient boolean isValidRangeAddress = false;
	/**
	 * Single-cell range (start equals end) holding the top-left cell of the linkedCell reference.
	 */
	private transient CellRange linkedCell;
	/**
	 * Id passed to the sheet extension's getPosition to find this control's cell while inactive.
	 * It is not transient, is written as the onlyID property, and is set to -1 when a stream
	 * carries none.
	 */
	private int onlyID;
	/**
	 * Mirror of the bean properties. Whatever propertyChange records lands here;
	 * writeSegmentHeader serialises it, and StyleUtils.applyPropertyMap replays it onto new
	 * components.
	 */
	protected transient HashMap properties;
	/**
	 * Host as given or copied by the constructor, setSheetRange, setRowRange, bindSolidObject or
	 * adjustAfterOpen. Its slot count decides which of sheet, auxSheet and slide gets filled.
	 */
	private transient DoorData realSheet = null;
	private transient IShapeMediator shapeMediator = null;
	/**
	 * Sheet host, filled only for slot count 0. Option-button siblings come from its extension via
	 * getColumnCells, and the binder change listener is registered on it.
	 */
	private transient SheetModel2 sheet = null;
	/**
	 * Slide host for slot count 2. getCells scans its solid objects for option buttons.
	 */
	private transient DrawObject slide = null;
	private transient ISolidObject solidObject;
	private int type;
	/**
	 * Book that owns the resolved linked cell or fill range. The write-back paths act only when it
	 * equals sheet.getSheet(), that is, the control's own book.
	 */
	private transient SpreadsheetView linkBook = null;
	/**
	 * Sheet holding linkedCell. onSheetAction unlinks the control when this sheet's getSheet()
	 * becomes null.
	 */
	private transient SheetModel2 linkSheet = null;
	/**
	 * Sheet holding fillRange. onSheetAction checks it the same way as linkSheet.
	 */
	private transient SheetModel2 fillRangeSheet = null;
	/**
	 * Scale last passed to setAlpha. zoomFont is the font property with its size multiplied by
	 * this value and truncated.
	 */
	private transient float zoom = 1.0f;
	private transient Font zoomFont = null;
	/**
	 * Set through setVisibleEditor. While it is true, paint does not re-fetch the mediator for a
	 * slot-1 auxSheet host.
	 */
	private transient boolean isRangePrint = false;
	private transient AppContext2 mainControl;
	private DocumentSnapshot compMacroInfo;
	/**
	 * Set in the finally block of dispose and returned by isPreviewing.
	 */
	private boolean disposed;
	private transient DoorsElement eiocomponent;
	/**
	 * Absolute icon or picture path saved by adjustBeforeSave, so that adjustAfterSave can put it
	 * back after a relative path was written.
	 */
	transient String path;

	@Override
	public DocumentSnapshot getFormat() {
		return compMacroInfo;
	}

	@Override
	public void setFormat(DocumentSnapshot o) {
		this.compMacroInfo = o;
	}

	@Override
	public DoorsElement getElement() {
		return this.eiocomponent;
	}

	@Override
	public void setElement(DoorsElement element) {
		this.eiocomponent = element;
	}

	/**
	 * Used by clone, which fills the fields itself. A container made this way has no component,
	 * properties or host until they are set.
	 */
	public MacroComponentContainer() {

	}

	public MacroComponentContainer(AppContext2 mainControl) {
		this.mainControl = mainControl;
	}

	public void setMainControl(AppContext2 mainControl) {
		this.mainControl = mainControl;
	}

	/**
	 * Builds the control through the DoorData constructor, then replaces the new empty map with
	 * the caller's properties. The map is not applied to the component here.
	 */
	public MacroComponentContainer(HashMap properties, SheetModel2 sheet, int type) {
		this(sheet, type);
		this.properties = properties;
	}

	/**
	 * Binds to the host by slot count, then creates the control for the type code. realSheet holds
	 * realSheet.copy(), not the argument. A slot-0 host becomes sheet directly when getCount() is
	 * 0, and through duplicate() when it is 1. Slot 2 takes the current slide of the document that
	 * ShapeUtil finds. A type outside 2–12 leaves component and cls null and attaches no
	 * listeners.
	 */
	public MacroComponentContainer(DoorData realSheet, int atype) {
		if (realSheet != null) {
			mainControl = realSheet.getBinder().getApp();
			setRowRange(realSheet.copy());
			if (realSheet.getSlotCount() == 2) {
				if (ShapeUtil.getDocumentFromSheet(realSheet.duplicate()) != null)
					slide = ShapeUtil.getDocumentFromSheet(realSheet.duplicate()).getCurrentSlide();
			} else if (realSheet.getSlotCount() == 1 || realSheet.getSlotCount() == 22) {
				this.auxSheet = realSheet;
			} else if (realSheet.getSlotCount() == 0) {
				if (realSheet.getCount() == 0)
					this.sheet = (SheetModel2) realSheet;
				else if (realSheet.getCount() == 1)
					this.sheet = (SheetModel2) realSheet.duplicate();
			}
		}

		int type = atype;
		this.type = type;
		JComponent component = null;

		switch (type) {
			case 2:
				component = new EIOCheckBox();
				break;
			case 3:
				component = new EIOButton();
				break;
			case 4:
				component = new EIOOptionButton();
				// Must follow the host fields set above. installGroup looks for same-named option
				// buttons in slide, auxSheet or sheet and joins their ButtonGroup, or creates a
				// new group.
				installGroup((EIOOptionButton) component);
				break;
			case 5:
				component = new EIOListBox();
				break;
			case 6:
				component = new EIOComboBox();
				break;
			case 7:
				component = new EIOSpinButton();
				break;
			case 8:
				component = new EIOScrollBar();
				break;
			case 9:
				component = new EIOTextBox();
				break;
			case 10:
				component = new EIOToggleButton();
				break;
			case 11:
				component = new EIOLabel();
				break;
			case 12:
				component = new EIOImage();
				break;
			default:
				component = null;
		}
		// Created before setComponent. That call clears properties only when a component is
		// already present, which is not the case here.
		properties = new HashMap();
		if (component != null) {
			setComponent(component);
			cls = component.getClass();
			// Attaches this object as a listener on the new control.
			refreshEditor();
			// On slot-2 hosts the control keeps its font family and style, but the size becomes
			// DPIAdjust(24). Scroll bars and images are skipped.
			if (this.realSheet.getSlotCount() == 2) {
				if (!(component instanceof EIOScrollBar) && !(component instanceof EIOImage)) {
					Font font = ((IBean) component).getFont();
					((IBean) component).setFont(new Font(font.getFontName(), font.getStyle(), UIConstants.DPIAdjust(24)));
				}
			}
		}
	}

	/**
	 * Same as the two-argument constructor, then records the shape and the mediator. The listeners
	 * attached there are not affected.
	 */
	public MacroComponentContainer(DoorData realSheet, int atype, ISolidObject o, IShapeMediator shapeMediator) {
		this(realSheet, atype);
		solidObject = o;
		this.shapeMediator = shapeMediator;

	}

	/**
	 * Sheet-cell form. It registers this control with the sheet extension at (row, column),
	 * creating a SheetControlExtension when getOperations(22) returns none. It then marks the
	 * control inactive, so its size comes from that cell through onlyID.
	 */
	public MacroComponentContainer(SheetModel2 sheet, int row, int column, int type) {
		this(sheet, type);
		SheetExtension sheetExt = (SheetExtension) this.sheet.getOperations(22);
		if (sheetExt == null) {
			sheetExt = new SheetControlExtension(sheet);
		}
		sheetExt.addComponent(sheet, row, column, this);
		setActive(false);
	}

	/**
	 * Action handler that refreshEditor attaches to check boxes, option buttons and buttons. A
	 * check box re-applies its model's selection to itself. An option button that is now selected
	 * runs finishEdit (siblings off, index written to the linked cell), commitEdit (views
	 * refreshed) and mustSave. A button runs its onAction macro while disabled, so it takes no
	 * further clicks until runMacro returns.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (type == 2) {
			boolean newState = ((EIOCheckBox) component).getModel().isSelected();

			((EIOCheckBox) component).setSelected(newState);

		} else if (type == 4) {
			if (((EIOOptionButton) component).isSelected()) {
				finishEdit();
				commitEdit();
				mustSave();
			}
		} else if (type == 3) {
			Component btn = getComponent2();
			btn.setEnabled(false);
			runMacro();
			btn.setEnabled(true);
		}

	}

	/**
	 * Marks the document modified. A plain sheet host (no slide, no auxSheet) flags its binder as
	 * changed while the sheet is still attached. Other hosts call setLocked(true) on
	 * realSheet.duplicate(). propertyChange ends with the same steps.
	 */
	private void mustSave() {
		if (realSheet != null) {
			if (slide == null && auxSheet == null) {
				if (sheet != null && sheet.getSheet() != null) {
					sheet.getBinder().setChanged(true);
				}
			} else if (realSheet.duplicate() != null) {
				realSheet.duplicate().setLocked(true);
			}
		}
	}

	/**
	 * Stores the value under the caller's spelling when the key matches PROPERTY_NAMES ignoring
	 * case; other keys are ignored. Storage is a plain HashMap, so getNamedValue must use the same
	 * spelling.
	 */
	@Override
	public void setProperty(String key, Object value) {
		if (containsName(key))
			properties.put(key, value);
	}

	/**
	 * Load hook. It binds to the source and turns a stored icon or picture path (icon wins when
	 * both exist) into an absolute path. That path is registered with the source, rebuilt with its
	 * extension and written back. The whole property map is then replayed onto the control with
	 * listeners detached.
	 */
	@Override
	public void adjustAfterOpen(DoorData source, int fromCol, int fromRow) {
		realSheet = source;
		String iconfile = null;
		if (properties.containsKey("icon"))
			iconfile = (String) properties.get("icon");
		else if (properties.containsKey("picture"))
			iconfile = (String) properties.get("picture");
		if (iconfile != null) {
			iconfile = ContentHelper.toAbsolutePath(iconfile, null);
			ContentHelper.register(iconfile, source);
			iconfile = ContentHelper.buildPath(iconfile, ContentHelper.getExtension(iconfile, null));
		}
		if (iconfile != null && properties.containsKey("icon"))
			properties.put("icon", iconfile);
		else if (iconfile != null && properties.containsKey("picture"))
			properties.put("picture", iconfile);

		showEditor();
		StyleUtils.applyPropertyMap(getComponent2(), getProperties());
		refreshEditor();
	}

	/**
	 * Save hook. It puts back the absolute path remembered in path after adjustBeforeSave replaced
	 * it; when path is null nothing changes. path itself is not cleared.
	 */
	@Override
	public void adjustAfterSave(DoorData source, int fromCol, int fromRow) {
		if (path != null) {
			if (properties.containsKey("icon"))
				properties.put("icon", path);
			else if (properties.containsKey("picture"))
				properties.put("picture", path);
		}
	}

	/**
	 * Save hook, active only for save format 1. It records the absolute icon or picture path in
	 * path and stores the path relative to the source; adjustAfterSave undoes this.
	 */
	@Override
	public void adjustBeforeSave(DoorData source, int fromCol, int fromRow) {
		String iconfile = null;
		if (properties.containsKey("icon"))
			iconfile = properties.get("icon").toString();
		else if (properties.containsKey("picture"))
			iconfile = (String) properties.get("picture");
		if (iconfile != null) {
			if (AppState.getSaveFormat() == 1) {
				path = iconfile;
				iconfile = ContentHelper.toRelativePath(null, iconfile, source);
				if (properties.containsKey("icon"))
					properties.put("icon", iconfile);
				else if (properties.containsKey("picture"))
					properties.put("picture", iconfile);
			}
		}
	}

	@Override
	public long getCountOf(int digit, int id, int len, int index, long offset) {
		return -1L;
	}

	/**
	 * Scroll-bar writer that sends the new value to the linked cell as a Long. It returns first
	 * when the host's getCellValueFor check on that cell yields a result, or when the cell holds
	 * an embedded object. These are the same two tests setTargetValue makes, so such cells keep
	 * their content.
	 */
	@Override
	public void adjustmentValueChanged(AdjustmentEvent ae) {
		if (type == 8 && linkSheet != null) {
			if (isValidCellAddress) {
				int row = linkedCell.getStartRow();
				int col = linkedCell.getStartColumn();
				if (linkSheet.getSheet().getCellValueFor(linkSheet, new CellRange(row, col, row, col), true,
						76, false) != null) {
					return;
				}
				if (isProtected(linkSheet, row, col)) {
					return;
				}
				showEditor();
				setTargetValue(Long.valueOf(ae.getValue()));
				refreshEditor();
			}
		}
	}

	@Override
	public void applyFormat(int op) {
	}

	@Override
	public void beginEdit(JComponent editor, float x, float y, float width, float height, double zoom, float rotation) {
	}

	@Override
	public void applyRange(Document2 view, Document2 doc, DoorData source) {
	}

	/**
	 * Reads the text box's whole document text (offset 0, getAreaLength(0) characters) and trims
	 * it. The text is recorded as the text property even when no cell is linked. The linked cell
	 * gets the trimmed string with listeners detached.
	 */
	private void callUpdateView(TextEvent e) {
		String content = e.getDocument().getString(0L, e.getDocument().getAreaLength(0L)).trim();
		setProperty("text", content);
		if (isValidCellAddress) {
			showEditor();
			setTargetValue(content);
			refreshEditor();
		}
	}

	@Override
	public boolean canEdit() {
		return false;
	}

	/**
	 * apply ends the container's life: after dispose, the component and properties are null.
	 */
	@Override
	public void apply(DoorData source, int fromCol, int fromRow) {
		dispose();
	}

	@Override
	public void clearContent() {
	}

	/**
	 * Copies this control into a new, unattached container. Properties go through cloneProperties,
	 * which yields null on failure. Host, shape, mediator, link and range fields are assigned by
	 * reference, so both containers point at the same sheets and ranges; group, linkSheet and
	 * linkBook are not copied. A new component is created from cls, list and combo items are
	 * copied into new models, and the property map is replayed. Listeners are not attached, and
	 * reflection failures leave the clone without a component.
	 */
	@Override
	public Object clone() {
		// Drops an icon whose description reads null before copying. This edits the original's map
		// as well.
		if (component instanceof EIOImage || component instanceof EIOLabel) {
			Object o = properties.get("icon");
			if (o instanceof ImageIcon && ((ImageIcon) o).getDescription().equalsIgnoreCase("null"))
				properties.remove("icon");
		}
		MacroComponentContainer comp = new MacroComponentContainer();
		comp.mainControl = mainControl;
		comp.setPropertyMap(cloneProperties());

		comp.setContextClass(cls);
		comp.auxSheet = auxSheet;
		comp.compatibleIndex = compatibleIndex;
		comp.componentState = componentState;
		comp.isEditing = isEditing;
		comp.isPaintShape = isPaintShape;
		comp.onlyID = onlyID;
		comp.realSheet = realSheet;
		comp.shapeMediator = shapeMediator;
		comp.sheet = sheet;
		comp.slide = slide;
		comp.solidObject = solidObject;
		comp.type = type;
		comp.isValidCellAddress = isValidCellAddress;
		comp.isValidRangeAddress = isValidRangeAddress;
		comp.linkedCell = linkedCell;
		comp.fillRange = fillRange;
		comp.eiocomponent = eiocomponent;
		try {
			comp.setComponent((Component) comp.getContextClass().newInstance());
			if (component instanceof EIOCheckBox) {
				//复选框的背景不能使用原有的背景，否则要取消复选框的透明性。
				((JComponent) comp.getComponent2()).setOpaque(false);
			}
			// List items are copied as strings into a new DefaultListModel. An empty list leaves
			// the new control with its default model.
			if (component instanceof EIOListBox) {
				Object[] items = ((DefaultListModel) ((EIOListBox) component).getModel()).toArray();
				EIOListBox listBox = (EIOListBox) comp.getComponent2();
				DefaultListModel vc = null;
				if (items != null && items.length > 0) {
					for (int i = 0; i < items.length; i++) {
						if (vc == null)
							vc = new DefaultListModel();
						vc.addElement(items[i].toString());
					}
					if (vc != null && vc.getSize() > 0) {
						listBox.setModel(vc);
						vc = null;
					}
				}
			} else if (component instanceof EIOComboBox) {
				// Combo items are copied one by one into a new DefaultComboBoxModel, keeping the
				// item objects themselves.
				DefaultComboBoxModel dml = (DefaultComboBoxModel) ((EIOComboBox) component).getModel();
				EIOComboBox comboBox = (EIOComboBox) comp.getComponent2();
				DefaultComboBoxModel dmlc = null;
				if (dml != null && dml.getSize() > 0) {
					for (int i = 0; i < dml.getSize(); i++) {
						if (dmlc == null)
							dmlc = new DefaultComboBoxModel();
						dmlc.addElement(dml.getElementAt(i));
					}
					if (dmlc != null && dmlc.getSize() > 0) {
						comboBox.setModel(dmlc);
						dmlc = null;
					}
				}
			} else if (component instanceof EIOOptionButton) {
				// A copied option button loses its linked cell, so the clone does not write into
				// the original's cell until it is relinked.
				comp.getProperties().remove("linkedCell");
				comp.isValidCellAddress = false;
				comp.linkedCell = null;
			}
			// Replayed after the models are set, so properties such as the selection apply to the
			// copied items.
			StyleUtils.applyPropertyMap(comp.getComponent2(), comp.getProperties());
			// Icons are taken from the original control rather than from the map.
			if (component instanceof EIOImage) {
				((EIOImage) comp.getComponent2()).setIcon(((EIOImage) component).getIcon());
			} else if (component instanceof EIOLabel) {
				((EIOLabel) comp.getComponent2()).setIcon(((EIOLabel) component).getIcon());
			}

		} catch (InstantiationException exc1) {
		} catch (IllegalAccessException exc2) {
		}

		// If the original has no snapshot, it gets one first (built from eiocomponent when
		// present); the clone then receives a clone of that snapshot.
		if (compMacroInfo == null) {
			compMacroInfo = eiocomponent == null ? new DocumentSnapshot() : new DocumentSnapshot(eiocomponent);
		}
		comp.compMacroInfo = compMacroInfo.clone();
		return comp;
	}

	/**
	 * Clones through clone(). When flag is exactly 805306368, the copy is rebound to target with
	 * no solid object, which also resets its links.
	 */
	@Override
	public DoorsObject clone(DoorData source, int sheet, DoorData target, int gid, int flag) {
		ControlEditor p = (ControlEditor) clone();
		if (flag == 805306368) {
			p.bindSolidObject(target, null);
		}
		return p;
	}

	/**
	 * Copies the map through ObjectCloner.deepCopy. On failure the error is logged and null is
	 * returned.
	 */
	private HashMap cloneProperties() {
		Object clone = null;
		ObjectCloner cloner = new ObjectCloner();
		try {
			clone = cloner.deepCopy(properties);
		} catch (Exception ex) {
			ErrorLog.log("MA074025", ex);
		}
		return (HashMap) clone;
	}

	/**
	 * Linear scan of PROPERTY_NAMES, ignoring case.
	 */
	private boolean containsName(String nameToTest) {
		boolean found = false;
		for (int i = 0; i < PROPERTY_NAMES.length; i++) {
			if (nameToTest.equalsIgnoreCase(PROPERTY_NAMES[i])) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Detaches listeners, leaves the option group, disposes the live and clone components that
	 * implement Disposable2, and drops the host, link and rendering references. disposed is set
	 * even if a step throws. Afterwards component and properties are null, so methods that use
	 * them must not be called.
	 */
	@Override
	public void dispose() {
		try {
			if (component != null) {
				showEditor();
				if (group != null) {
					removeGroup((EIOOptionButton) component);
				}
				if (component instanceof Disposable2)
					((Disposable2) component).dispose();
			}

			cls = null;
			properties = null;
			component = null;

			sheet = null;
			auxSheet = null;
			slide = null;
			shapeMediator = null;
			solidObject = null;
			group = null;
			realSheet = null;
			linkedCell = null;
			fillRange = null;
			image = null;
			if (cloneComponent != null) {
				if (cloneComponent instanceof Disposable2) {
					((Disposable2) cloneComponent).dispose();
				}
				cloneComponent = null;
			}
			linkBook = null;
			linkSheet = null;
			fillRangeSheet = null;
			zoomFont = null;
		} finally {
			disposed = true;
		}
	}

	@Override
	public void fireAttrChange(int pmask) {
	}

	@Override
	public byte[] getBytes(DoorData source, int sheet) {
		return null;
	}

	@Override
	public Class getContextClass() {
		return cls;
	}

	@Override
	public long getSentinel() {
		return -10000L;
	}

	@Override
	public Component getComponent2() {
		return component;
	}

	@Override
	public boolean isActive() {
		return componentState;
	}

	@Override
	public String getLabel() {
		// Reads the name property, not the component's own name.
		return (String) properties.get("name");
	}

	@Override
	public int getState() {
		// Returns the type code. getCells and getRowCells compare it with 4 to pick out option
		// buttons.
		return type;
	}

	@Override
	public int getContentType() {
		return 8;
	}

	@Override
	public int getIndexValue() {
		return -1;
	}

	@Override
	public long getSheetOffset(int sheet) {
		return -1L;
	}

	@Override
	public int getDoorsObjectType() {
		return 1;
	}

	@Override
	public JComponent getEditor() {
		return null;
	}

	@Override
	public ButtonGroup getButtonGroup() {
		return group;
	}

	/**
	 * Returns a height despite its name. When active, this is the solid object's height. Otherwise
	 * it is the height of the cell that the sheet extension reports for onlyID, in the sheet's
	 * view mode. It returns 0 when there is no id, no extension, an exception, or when neither
	 * branch applies.
	 */
	@Override
	public int getColumnCount() {
		if (componentState && solidObject != null) {
			return (int) solidObject.getHeight();
		} else if (!componentState && sheet != null) {
			if (onlyID < 0)
				return 0;
			else {
				try {
					SheetExtension sheetExt = (SheetExtension) sheet.getOperations(22);
					if (sheetExt == null)
						return 0;
					int[] coord = sheetExt.getPosition(onlyID);
					return SheetUtils.getCellHeight(sheet, coord[0], coord[1],
							coord[0], coord[1], sheet.getViewMode());
				} catch (Exception ex) {
					ErrorLog.log(ex);
				}
			}
		}
		return 0;
	}

	@Override
	public int getInternalType() {
		return 1;
	}

	@Override
	public int getScrollPosition() {
		// Returns the solid object's y when active, else 0.
		if (componentState && solidObject != null) {
			return (int) solidObject.getY();
		}
		return 0;
	}

	@Override
	public int getMode() {
		// Returns onlyID.
		return onlyID;
	}

	@Override
	public SheetModel2 getRange() {
		return sheet;
	}

	/**
	 * Collects option-button containers on a slide. It takes solid objects of object type 8 whose
	 * ControlEditor reports state 4, looking one level into groups. It returns null, not an empty
	 * vector, when nothing matches; callers cast the entries to MacroComponentContainer.
	 */
	@Override
	public Vector getCells(DrawObject c) {
		Vector cells = null;
		if (c != null) {
			ISolidObject[] sels = c.getSolidObjects();
			if (sels != null && sels.length > 0) {
				for (int i = 0; i < sels.length; i++) {
					if (sels[i].isGroup()) {
						ISolidObject[] objs = sels[i].getObjects();
						for (int j = 0; j < objs.length; j++) {
							if (objs[j].getObjectType() == 8) {
								ControlEditor ce = (ControlEditor) objs[j].getDataByPointer();
								if (ce.getState() == 4) {
									if (cells == null)
										cells = new Vector();
									cells.add(objs[j].getDataByPointer());
								}
							}
						}
					} else {
						if (sels[i].getObjectType() == 8) {
							ControlEditor ce = (ControlEditor) sels[i].getDataByPointer();
							if (ce.getState() == 4) {
								if (cells == null)
									cells = new Vector();
								cells.add(sels[i].getDataByPointer());
							}
						}
					}
				}
				return cells;
			}
		}
		return cells;
	}

	@Override
	public HashMap getProperties() {
		return properties;
	}

	@Override
	public DoorData getSheet() {
		return realSheet;
	}

	@Override
	public IShapeMediator getMediator() {
		return shapeMediator;
	}

	@Override
	public Object getSolidObject() {
		return solidObject;
	}

	/**
	 * Lists the sheet's option buttons through this.sheet's extension; the argument is not
	 * consulted. The vector's order defines the 1-based option index that finishEdit and
	 * setEOBCellValue write and onSheetAction reads back. Returns null when the sheet has no
	 * extension.
	 */
	@Override
	public Vector getColumnCells(SheetModel2 sheet) {
		SheetExtension sheetExt = (SheetExtension) this.sheet.getOperations(22);
		return sheetExt != null ? sheetExt.getAllOptionButtons() : null;
	}

	/**
	 * Same lookup for type 6, combo boxes.
	 */
	public Vector getAllComboBox(SheetModel2 sheet) {
		SheetExtension sheetExt = (SheetExtension) this.sheet.getOperations(22);
		return sheetExt != null ? sheetExt.getComponentsOfType(6) : null;

	}

	/**
	 * Same lookup for type 2, check boxes.
	 */
	public Vector getAllCheckBox(SheetModel2 sheet) {
		SheetExtension sheetExt = (SheetExtension) this.sheet.getOperations(22);
		return sheetExt != null ? sheetExt.getComponentsOfType(2) : null;
	}

	/**
	 * Returns cloneComponent, configured like the live control and sized width × height. A slot-0
	 * host that is not yet bound is bound first through setSheetRange, which also runs
	 * updateBinding, and the control switches to cell geometry. Exceptions are swallowed, so the
	 * result can be null or only partly configured.
	 */
	@Override
	public Component createComponent(Object realCell, SheetModel2 sheet, Object active, CellStyle2 style, int col,
			int row, int cols, int rows, int offsetCol, int width, int height, int angle) {
		if (realSheet != null) {
			if (this.sheet == null) {
				if (realSheet.getSlotCount() == 0) {
					setSheetRange((SheetModel2) (realSheet.duplicate()));
					if (componentState) {
						componentState = false;
					}
				}
			}
		}

		try {
			showEditor();
			// Re-applies the stored font to the live control with listeners detached.
			Object fontValue = (Font) getNamedValue("font");
			((IBean) component).setFont((Font) fontValue);
			refreshEditor();

			// Created once and reused; later calls only reconfigure it.
			if (cloneComponent == null)
				cloneComponent = (Component) cls.newInstance();
			// Storing the selection lets applyPropertyMap below carry it over to the clone.
			if (component instanceof EIOOptionButton) {
				boolean isSelected = ((EIOOptionButton) component).isSelected();
				properties.put("selected", new Boolean(isSelected));

			}
			//将原组件的内容友元给克隆的组件
			else if (component instanceof EIOListBox) {
				Object[] items = ((DefaultListModel) ((EIOListBox) component).getModel()).toArray();
				if (items != null && items.length > 0) {
					((EIOListBox) cloneComponent).removeAllItem();
					DefaultListModel vc = null;
					// The selected index is read before the copy and set again after the new model
					// replaces the items.
					int selectIndex = ((EIOListBox) component).getSelectedIndex();
					for (int i = 0; i < items.length; i++) {
						if (vc == null)
							vc = new DefaultListModel();
						vc.addElement(items[i].toString());
					}
					if (vc != null && vc.getSize() > 0) {
						((EIOListBox) cloneComponent).setModel(vc);
						vc = null;
					}
					((EIOListBox) cloneComponent).setSelectedIndex(selectIndex);
				}
			} else if (component instanceof EIOComboBox) {
				String selectItem = ((EIOComboBox) component).getSelectedText();
				((EIOComboBox) cloneComponent).setSelectedItem(selectItem);
			} else if (component instanceof EIOScrollBar) {
				// Range limits are set before applyPropertyMap runs.
				Object maximum = getNamedValue("maximum");
				if (maximum != null && component != null) {
					((EIOScrollBar) cloneComponent).setMaximum(((Integer) maximum).intValue());
				}
				Object minimum = getNamedValue("minimum");
				if (minimum != null && component != null) {
					((EIOScrollBar) cloneComponent).setMinimum(((Integer) minimum).intValue());
				}
			} else if (component instanceof EIOSpinButton) {
				Object maximum = getNamedValue("maximumValue");
				if (maximum != null && component != null) {
					((EIOSpinButton) cloneComponent).setMaximumValue(((Integer) maximum).intValue());
				}
				Object minimum = getNamedValue("minimumValue");
				if (minimum != null && component != null) {
					((EIOSpinButton) cloneComponent).setMinimumValue(((Integer) minimum).intValue());
				}
			}
			StyleUtils.applyPropertyMap(cloneComponent, getProperties());
			if (component instanceof EIOImage) {
				((EIOImage) cloneComponent).setIcon(((EIOImage) component).getIcon());
			} else if (component instanceof EIOLabel) {
				((EIOLabel) cloneComponent).setIcon(((EIOLabel) component).getIcon());
			}

			((IBean) cloneComponent).setWidth(width);
			((IBean) cloneComponent).setHeight(height);
			// A font scaled by setAlpha or propertyChange overrides the stored font.
			if (zoomFont != null)
				((IBean) cloneComponent).setFont(zoomFont);
			// Normalises the angle: values 4–6 drop by 4 and values of 7 or more drop by 7, so 5
			// and 8 both become 1. paint does the same.
			if (angle >= 4 && angle < 7) {
				angle -= 4;
			} else if (angle >= 7) {
				angle -= 7;
			}

			// Only a non-zero angle needs the buffer. It is reallocated when missing or when its
			// size differs from width × height.
			if ((angle != 0)) {
				if (image == null || image.getWidth() != width || image.getHeight() != height)
					image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			}
		} catch (Exception e) {
		}
		return cloneComponent;
	}

	@Override
	public int getColumnPosition() {
		if (componentState && solidObject != null) {
			return (int) solidObject.getX();
		}
		return 0;
	}

	@Override
	public Object getNamedValue(String key) {
		// Raw, case-sensitive map read.
		return properties.get(key);
	}

	@Override
	public int getRowCount() {
		// Returns a width despite its name, with the same sources and fallbacks as getColumnCount.
		if (componentState && solidObject != null) {
			return (int) solidObject.getWidth();
		} else if (!componentState && sheet != null) {
			if (onlyID < 0)
				return 0;
			else {
				try {
					SheetExtension sheetExt = (SheetExtension) sheet.getOperations(22);
					if (sheetExt == null)
						return 0;
					int[] coord = sheetExt.getPosition(onlyID);
					return SheetUtils.getCellWidth(sheet, coord[0], coord[1],
							coord[0], coord[1], sheet.getViewMode());
				} catch (Exception ex) {
					ErrorLog.log(ex);
				}
			}
		}
		return 0;
	}

	/**
	 * Collects option-button containers from a host whose object ids come from CellHelper: an int
	 * array at (77, 1), a count at (78, 1), and each solid object at (49, id). The array must hold
	 * at least count ids. Uses the same type and state tests as getCells and returns null when
	 * nothing matches.
	 */
	@Override
	public Vector getRowCells(DoorData curDoor) {
		int[] transactionIDs = (int[]) CellHelper.getValueAt(curDoor, 77, 1);
		if (transactionIDs == null)
			return null;
		if (CellHelper.getValueAt(curDoor, 78, 1) == null)
			return null;
		int objectCount = ((Integer) CellHelper.getValueAt(curDoor, 78, 1)).intValue();
		if (objectCount <= 0) {
			return null;
		}
		Vector cells = null;
		for (int i = 0; i < objectCount; i++) {
			ISolidObject solidObject = (ISolidObject) CellHelper.getValueAt(curDoor, 49, transactionIDs[i]);
			if (solidObject != null && solidObject.getObjectType() == 8) {
				ControlEditor ce = (ControlEditor) solidObject.getDataByPointer();
				if (ce.getState() == 4) {
					if (cells == null)
						cells = new Vector();
					cells.add(solidObject.getDataByPointer());
				}
			}
		}
		return cells;
	}

	@Override
	public boolean hasContent() {
		return true;
	}

	/**
	 * Text box edits go to callUpdateView. Combo editor text is trimmed and written to the linked
	 * cell as a Double when it parses, or else as the string: "3" becomes 3.0, "abc" stays "abc".
	 * textUpdated does the same.
	 */
	@Override
	public void setListener(TextEvent e) {
		if (type == 9) {
			callUpdateView(e);
		}
		if (type == 6) {
			String content = e.getDocument().getString(0L, e.getDocument().getAreaLength(0L)).trim();
			if (isValidCellAddress) {
				showEditor();
				String temp = content;
				Object value;
				try {
					value = Double.valueOf(temp.toString());
				} catch (NumberFormatException ex) {
					value = content;
				}
				setTargetValue(value);
				refreshEditor();
			}
		}
	}

	/**
	 * Joins the ButtonGroup of the first option button with the same group name (ignoring case)
	 * that already has a group. It searches slide, then auxSheet, then sheet siblings, and creates
	 * a new group when none is found. Callers clear this button's own group first, so its own
	 * entry in the lists has no group and is passed over.
	 */
	public void installGroup(EIOOptionButton button) {
		ButtonGroup bg = null;
		if (slide != null) {
			Vector vc = getCells(slide);
			if (vc != null && vc.size() > 0) {
				int size = vc.size();
				for (int i = 0; i < size; i++) {
					EIOOptionButton eob = (EIOOptionButton) ((MacroComponentContainer) vc.get(i)).getComponent2();
					if (button.getGroupName().equalsIgnoreCase(eob.getGroupName())) {
						bg = ((ControlEditor) vc.get(i)).getButtonGroup();
						if (bg != null) {
							bg.add(button);
							setButtonGroup(bg);
							break;
						}
					}
				}
			}
		}
		if (auxSheet != null) {
			Vector vc2 = getRowCells(auxSheet);
			if (vc2 != null && vc2.size() > 0) {
				int size = vc2.size();
				for (int i = 0; i < size; i++) {
					EIOOptionButton eob = (EIOOptionButton) ((MacroComponentContainer) vc2.get(i)).getComponent2();
					if (button.getGroupName().equalsIgnoreCase(eob.getGroupName())) {
						bg = ((ControlEditor) vc2.get(i)).getButtonGroup();
						if (bg != null) {
							bg.add(button);
							setButtonGroup(bg);
							break;
						}
					}
				}
			}
		}
		if (sheet != null) {
			Vector vc3 = getColumnCells(sheet);
			if (vc3 != null && vc3.size() > 0) {
				int size = vc3.size();
				for (int i = 0; i < size; i++) {
					EIOOptionButton eob = (EIOOptionButton) ((MacroComponentContainer) vc3.get(i)).getComponent2();
					if (button.getGroupName().equalsIgnoreCase(eob.getGroupName())) {
						bg = ((ControlEditor) vc3.get(i)).getButtonGroup();
						if (bg != null) {
							bg.add(button);
							setButtonGroup(bg);
							break;
						}
					}
				}
			}
		}
		if (bg == null) {
			bg = new ButtonGroup();
			bg.add(button);
			setButtonGroup(bg);
		}
	}

	/**
	 * Attaches this object as a listener on the control. The property-change listener is always
	 * added; then, by type, the text, list-selection, item, adjustment or action listener, plus
	 * the sheet binder's change listener when a sheet host exists. List and combo listeners are
	 * added only with a sheet host. Swing listener lists accept duplicates, so each call must
	 * follow a showEditor, or events arrive twice.
	 */
	@Override
	public void refreshEditor() {
		component.addPropertyChangeListener(this);
		if (type == 9) {
			((EIOTextBox) component).getDocument().addTextListener(this);
			if (sheet != null)
				sheet.getBinder().addChangeListener(this);
		} else if (type == 2) {
			if (sheet != null)
				sheet.getBinder().addChangeListener(this);
			((EIOCheckBox) component).addActionListener(this);

		} else if (type == 5) {
			if (sheet != null) {
				sheet.getBinder().addChangeListener(this);
				((EIOListBox) component).addListSelectionListener(this);
			}

		} else if (type == 6) {
			if (sheet != null) {
				((ETextField) ((EIOComboBox) component).getEditor().getEditorComponent()).getDocumentModel()
						.addTextListener(this);
				((EIOComboBox) component).addItemListener(this);
				sheet.getBinder().addChangeListener(this);
			}

		} else if (type == 8) {
			if (sheet != null)
				sheet.getBinder().addChangeListener(this);
			((EIOScrollBar) component).addAdjustmentListener(this);
		} else if (type == 7) {
			if (sheet != null)
				sheet.getBinder().addChangeListener(this);
		} else if (type == 4) {
			if (sheet != null)
				sheet.getBinder().addChangeListener(this);
			((EIOOptionButton) component).addActionListener(this);
		} else if (type == 10) {
			if (sheet != null)
				sheet.getBinder().addChangeListener(this);
		} else if (type == 3) {
			((EIOButton) component).addActionListener(this);
		}
	}

	/**
	 * True when the cell holds one of five embedded-object types: DataSeries, PictureObject, a
	 * control container, EditController or MediaObject. setTargetValue leaves such cells alone.
	 */
	private boolean isCellProtected(SheetModel2 sheet, int row, int col) {
		Object value = sheet.getCellObject(row, col);
		if (value instanceof DataSeries)
			return true;
		else if (value instanceof PictureObject)
			return true;
		else if (value instanceof MacroComponentContainer)
			return true;
		else if (value instanceof EditController)
			return true;
		else if (value instanceof MediaObject)
			return true;
		return false;
	}

	/**
	 * Same test as isCellProtected, used by adjustmentValueChanged.
	 */
	private boolean isProtected(SheetModel2 sheet, int row, int col) {
		Object value = sheet.getCellObject(row, col);
		if (value instanceof DataSeries)
			return true;
		else if (value instanceof PictureObject)
			return true;
		else if (value instanceof MacroComponentContainer)
			return true;
		else if (value instanceof EditController)
			return true;
		else if (value instanceof MediaObject)
			return true;
		return false;
	}

	/**
	 * Inverse test for values read from cells: embedded objects are not shown, and callers put an
	 * empty string or a blank in their place.
	 */
	private boolean validData(Object target) {
		if (target instanceof DataSeries)
			return false;
		else if (target instanceof PictureObject)
			return false;
		else if (target instanceof MacroComponentContainer)
			return false;
		else if (target instanceof EditController)
			return false;
		else if (target instanceof MediaObject)
			return false;
		return true;
	}

	@Override
	public boolean isEditing() {
		return isEditing;
	}

	/**
	 * Handles combo selections (state change 1, SELECTED). With a linked cell, the item goes to
	 * the cell as a Long when it parses as an int, or else as itself. When formMode is true, the
	 * 1-based selected index goes instead, so the third item writes 3. A formMode that is neither
	 * false nor true writes nothing. Each selection then runs the onAction macro, linked or not.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		int index = e.getStateChange();
		if (index == 1 && isValidCellAddress) {
			showEditor();
			Object formMode = getNamedValue("formMode");
			Object value = e.getItem();
			try {
				value = (long) Integer.parseInt(value.toString());
			} catch (NumberFormatException ex) {
				value = e.getItem();
			}
			if (formMode != null && !formMode.equals(false)) {
				if (formMode.equals(true)) {
					int selectIndex = ((EIOComboBox) component).getSelectedIndex();
					if (selectIndex != -1) {
						setTargetValue((long) (selectIndex + 1));
					}
				}
			} else {
				setTargetValue(value);
			}
			refreshEditor();
		}
		if (index == 1)
			runMacro();
	}

	/**
	 * Re-resolves the host, option group, linked cell and fill range from the stored properties,
	 * then pulls the cell values into the control. Does nothing without realSheet. Listeners are
	 * detached at the start and reattached at the end, so loading items and selections does not
	 * write back.
	 */
	@Override
	public void updateBinding() {
		if(realSheet == null)
			return;
		showEditor();
		if (realSheet.getSlotCount() == 2) {
			if (ShapeUtil.getDocumentFromSheet(realSheet.duplicate()) != null) {
				slide = ShapeUtil.getDocumentFromSheet(realSheet.duplicate()).getCurrentSlide();
				// When the document has no current slide, the solid object's parent is used.
				if (slide == null && solidObject != null) {
					slide = solidObject.getParent();
				}
			}
		} else if (realSheet.getSlotCount() == 1 || realSheet.getSlotCount() == 22) {
			this.auxSheet = realSheet;
		} else if (realSheet.getSlotCount() == 0) {
			if (realSheet.getCount() == 0)
				this.sheet = (SheetModel2) realSheet;
			else if (realSheet.getCount() == 1)
				this.sheet = (SheetModel2) realSheet.duplicate();
		}
		// With a desktop frame open and this control's document not the active one, only the host
		// fields are refreshed.
		if (DesktopSupport.getActiveFrame() != null && !DesktopSupport.isActiveDocument(realSheet.getBinder()))
			return;
		//如果选项按钮存在组，则增加到组中
		if (component instanceof EIOOptionButton) {
			if (group != null)
				removeGroup((EIOOptionButton) component);
			installGroup((EIOOptionButton) component);
		}

		// Option buttons other than the first on the sheet take the first one's linkedCell, so all
		// the sheet's option buttons share one cell.
		if (type == 4 && sheet != null) {
			Vector columnOptionButton = getColumnCells(sheet);
			if (columnOptionButton != null && columnOptionButton.size() > 0) {

				MacroComponentContainer control = (MacroComponentContainer) columnOptionButton.get(0);
				if (control != this) {
					setProperty("linkedCell", control.getNamedValue("linkedCell"));
				}
			}
		}

		Object referenceAddress = getNamedValue("linkedCell");
		if (referenceAddress != null && sheet != null) {
			String reference = (String) referenceAddress;
			int x, y;
			x = y = -1;
			// Direct references are tried first. Callers read the parsed cells from
			// mainControl.getReferenceResult() right after hasEditor, so no other parse may come
			// between the two.
			isValidCellAddress = hasEditor((String) reference);
			if (isValidCellAddress) {
				linkBook = mainControl.getReferenceResult().getBook();
				linkSheet = mainControl.getReferenceResult().getSheet();
				int row = mainControl.getReferenceResult().getStartRow();
				int col = mainControl.getReferenceResult().getStartColumn();
				// Only the top-left cell is kept: B2:C4 links to B2.
				x = row;
				y = col;
				linkedCell = new CellRange(x, y, x, y);
			} else {
				// Otherwise the text is tried as a defined name, accepted only when it resolves to
				// exactly one range.
				CellRange[] cellRange = getEditorsByName(reference);
				if (cellRange != null && cellRange.length == 1) {
					isValidCellAddress = true;
					CellRange c = cellRange[0];
					linkBook = c.sheet.getSheet();
					linkSheet = sheet.getSheet().getSheetByIndex(c.sheetIndex);
					x = c.startRow;
					y = c.startColumn;
					linkedCell = new CellRange(x, y, x, y);
				} else {
					linkedCell = null;
					linkSheet = null;
					isValidCellAddress = false;
				}
			}
		}
		referenceAddress = getNamedValue("listFillRange");
		if (referenceAddress != null && sheet != null) {
			String reference = (String) referenceAddress;
			int x, y, last;
			x = y = last = -1;
			isValidRangeAddress = hasEditor((String) reference);
			if (isValidRangeAddress) {
				linkBook = mainControl.getReferenceResult().getBook();
				fillRangeSheet = mainControl.getReferenceResult().getSheet();
				x = mainControl.getReferenceResult().getStartRow();
				y = mainControl.getReferenceResult().getStartColumn();
				last = mainControl.getReferenceResult().getEndRow();
				// Only the start column counts: A1:B5 yields items from A1 through A5.
				fillRange = new CellRange(x, y, last, y);
			} else {
				CellRange[] cellRange = getEditorsByName(reference);
				if (cellRange != null) {
					if (cellRange.length == 1) {
						isValidRangeAddress = true;
						CellRange c = cellRange[0];
						linkBook = c.sheet.getSheet();
						fillRangeSheet = sheet.getSheet().getSheetByIndex(c.sheetIndex);
						x = c.startRow;
						y = c.startColumn;
						last = c.endRow;
						fillRange = new CellRange(x, y, last, y);
					}
				}
			}
			// Items are reloaded only when the range is in this control's own book. Otherwise the
			// fill is cleared and the list or combo is emptied.
			if (isValidRangeAddress && linkBook != null && linkBook == sheet.getSheet()) {
				Object valueObj = null;
				if (type == 5) {
					EIOListBox listBox = (EIOListBox) component;
					ListSelectionListener[] listeners = listBox.getListSelectionListeners();
					// Detach the selection listeners so refilling the list does not write back to the linked cell.
					if (listeners != null && listeners.length > 0) {
						for (int i = 0; i < listeners.length; i++) {
							listBox.removeListSelectionListener(listeners[i]);
						}
					}
					// The selection is read before clearing and restored after the listeners are
					// back.
					int indexValue = listBox.getSelectedIndex();
					listBox.removeAllItem();
					DefaultListModel vc = null;
					for (int i = x; i <= last; i++) {
						valueObj = fillRangeSheet.getCellValue(i, y);
						// Empty and embedded-object cells become empty items, so each row of the
						// range yields one item.
						if (valueObj == null || !validData(valueObj))
							valueObj = "";
						if (vc == null)
							vc = new DefaultListModel();
						vc.addElement(valueObj.toString());
					}
					if (vc != null && vc.getSize() > 0) {
						listBox.setModel(vc);
						vc = null;
					}
					if (listeners != null && listeners.length > 0) {
						for (int i = 0; i < listeners.length; i++) {
							listBox.addListSelectionListener(listeners[i]);
						}
					}
					listBox.setSelectedIndex(indexValue);
				}
				// The combo refill follows the same order: detach listeners, rebuild, reattach.
				if (type == 6) {
					EIOComboBox comboBox = (EIOComboBox) component;
					ItemListener[] listeners = comboBox.getItemListeners();
					if (listeners != null && listeners.length > 0) {
						for (int i = 0; i < listeners.length; i++) {
							comboBox.removeItemListener(listeners[i]);
						}
					}
					//获取已经选中的项
					Object[] selectedItems = comboBox.getSelectedObjects();
					comboBox.removeAllItems();
					EIODefaultComboBoxModel dml = null;
					for (int i = x; i <= last; i++) {
						valueObj = fillRangeSheet.getCellValue(i, y);
						if (valueObj == null || !validData(valueObj))
							valueObj = "";
						if (dml == null)
							dml = new EIODefaultComboBoxModel();
						// The combo model is given this container and the source row along with
						// each item.
						dml.addElement(this, i, valueObj.toString());
					}
					if (dml != null && dml.getSize() > 0) {
						comboBox.setModel(dml);
						dml = null;
					}
					if (listeners != null && listeners.length > 0) {
						for (int i = 0; i < listeners.length; i++) {
							comboBox.addItemListener(listeners[i]);
						}
					}
					//设置选中的项
					if (selectedItems != null && selectedItems.length > 0)
						comboBox.setSelectedItem(selectedItems[0]);
				}
			} else {
				fillRange = null;
				fillRangeSheet = null;
				isValidRangeAddress = false;
				if (type == 5) {
					showEditor();
					((EIOListBox) component).removeAllItem();
					refreshEditor();
				}
				if (type == 6) {
					showEditor();
					((EIOComboBox) component).removeAllItems();
					refreshEditor();
				}

			}
		}
		// Combo selection sync. With formMode true, the editor is disabled and the cell holds a
		// 1-based index into the items. Otherwise the editor is enabled and the cell's value
		// itself is selected.
		if (type == 6) {
			Object formMode = getNamedValue("formMode");
			if (formMode != null && !formMode.equals(false)) {
				if (formMode.equals(true)) {
					((EIOComboBox) component).getEditor().getEditorComponent().setEnabled(false);
					if (isValidCellAddress) {
						Object value = linkSheet.getCellValue(linkedCell.getStartRow(), linkedCell.getStartColumn());
						if (value != null && validData(value)) {
							try {
								int index = Double.valueOf(value.toString()).intValue();
								// The item count is taken from the last parse result: end row
								// minus start row plus one. With rows 3–7 (5 items), a cell value
								// of 2 selects the second item and 9 is clamped to the fifth.
								if (index > mainControl.getReferenceResult().getEndRow()
										- mainControl.getReferenceResult().getStartRow() + 1) {
									index = mainControl.getReferenceResult().getEndRow()
											- mainControl.getReferenceResult().getStartRow();
									value = ((EIOComboBox) component).getItemAt(index);
									((EIOComboBox) component).setSelectedItem(value);
								} else if (index <= 0) {
									((EIOComboBox) component).setSelectedItem(0);
								} else {
									value = ((EIOComboBox) component).getItemAt(index - 1);
									((EIOComboBox) component).setSelectedItem(value);
								}
							} catch (NumberFormatException ex) {
								((EIOComboBox) component).setSelectedItem(null);
							}
						} else {
							// A blank or embedded-object cell clears the editor text.
							value = "";
							((EIOComboBox) component).editor.setText("");
						}
					}
				}
			} else {
				((EIOComboBox) component).getEditor().getEditorComponent().setEnabled(true);
				if (isValidCellAddress) {
					Object value = linkSheet.getCellValue(linkedCell.getStartRow(), linkedCell.getStartColumn());
					if (value == null || !validData(value))
						value = "";
					((EIOComboBox) component).setSelectedItem(value);
				}
			}
		} else if (type == 5) {
			// List selection sync, using the same scheme as the combo. In formMode the cell holds
			// a 1-based index, so 3 selects the third item; otherwise the value itself is
			// selected.
			if (isValidCellAddress) {
				Object formMode = getNamedValue("formMode");
				if (formMode != null && !formMode.equals(false)) {
					if (formMode.equals(true)) {
						Object value = linkSheet.getCellValue(linkedCell.getStartRow(), linkedCell.getStartColumn());
						if (value != null && validData(value)) {
							try {
								int index = Double.valueOf(value.toString()).intValue();
								if (index > mainControl.getReferenceResult().getEndRow()
										- mainControl.getReferenceResult().getStartRow() + 1) {
									index = mainControl.getReferenceResult().getEndRow()
											- mainControl.getReferenceResult().getStartRow();
									value = ((EIOListBox) component).getItem(index - 1);
									((EIOListBox) component).setSelectedValue(value, false);
								} else if (index <= 0) {
									((EIOListBox) component).setSelectedValue(null, false);
								} else {
									value = ((EIOListBox) component).getItem(index - 1);
									((EIOListBox) component).setSelectedValue(value, false);
								}
							} catch (NumberFormatException ex) {
								((EIOListBox) component).setSelectedValue(null, false);
							}
						} else {
							value = "";
						}
					}
				} else {
					Object value = linkSheet.getCellValue(linkedCell.getStartRow(), linkedCell.getStartColumn());
					if (value == null || !validData(value))
						value = "";
					((EIOListBox) component).setSelectedValue(value, false);
				}
			}
		} else if (type == 8) {
			// Scroll value from the cell. Long and Double values are truncated to int (12.9 gives
			// 12), and strings are parsed as Long; unparseable strings are ignored.
			if (isValidCellAddress) {
				Object value = linkSheet.getCellValue(linkedCell.getStartRow(), linkedCell.getStartColumn());
				if (value != null) {
					if (value instanceof Long) {
						int temp = ((Long) value).intValue();
						((EIOScrollBar) component).setValue(temp);
					} else if (value instanceof Double) {
						int temp = ((Double) value).intValue();
						((EIOScrollBar) component).setValue(temp);
					} else if (value instanceof String) {
						try {
							Long temp = Long.valueOf((String) value);
							if (temp != null) {
								int temps = temp.intValue();
								((EIOScrollBar) component).setValue(temps);
							}
						} catch (Exception ex) {
						}
					}
				}
			}
		}
		refreshEditor();
	}

	/**
	 * Draws the live control at (x, y), scaled by zoomX and zoomY. It first makes sure a shape
	 * mediator exists, binding lazily and deriving the mediator from the slide or auxSheet; with
	 * no mediator or view it returns without drawing. The control is stamped through the shared
	 * CellRendererPane, which is added to the mediator's component only for the draw. Afterwards,
	 * the control's bounds are set back to the unscaled, truncated values.
	 */
	@Override
	public void paint(Graphics g, float x, float y, float width, float height, float tranx,
			int tran, float zoomX, float zoomY, boolean fitPrintPage, int rotation, boolean fitDataRange) {
		if (!isPaintShape) {
			return;
		}
		if (realSheet != null) {
			if (this.sheet == null) {
				if (realSheet.getSlotCount() == 0) {
					setSheetRange((SheetModel2) (realSheet.duplicate()));
				}
			}
		}

		// For slide hosts, a missing slide is recovered from the solid object and the option group
		// is reinstalled. The mediator comes from the slide's sheet context.
		if (realSheet.getSlotCount() == 2) {
			if (slide == null && solidObject != null) {
				slide = solidObject.getParent();
				if (component instanceof EIOOptionButton) {
					if (group != null)
						removeGroup((EIOOptionButton) component);
					installGroup((EIOOptionButton) component);
				}
			}
			if (slide != null)
				shapeMediator = slide.getSheetContext().getMediator();
		}
		// With no mediator yet, updateBinding runs first. The mediator is then taken from the
		// slide's document or, for auxSheet hosts, from the editor (slot 1) or from the view of
		// duplicate()'s editor (slot 22).
		if (shapeMediator == null) {
			if (realSheet != null)
				updateBinding();
			if (slide != null) {
				shapeMediator = ShapeUtil.getDocumentFromSheet(slide.getSheet()).getMediator();
			} else if (auxSheet != null) {
				if (auxSheet.getSlotCount() == 1) {
					shapeMediator = (IShapeMediator) EditorHelper.getNavigationService().getEditor(auxSheet).getProperty(2);
				} else if (auxSheet.getSlotCount() == 22) {
					shapeMediator = EditorHelper.getNavigationService().getView(
							EditorHelper.getNavigationService().getEditor(auxSheet.duplicate())).getShapeMediator();
				}
			}
		} else {
			if (auxSheet != null) {
				if (auxSheet.getSlotCount() == 1 && !this.isRangePrint) {
					shapeMediator = (IShapeMediator) EditorHelper.getNavigationService().getEditor(auxSheet).getProperty(2);
				}
			}
		}
		if (shapeMediator == null) {
			return;
		}
		// A mediator without a view is replaced only for slot-22 hosts; other hosts skip drawing.
		if (shapeMediator.getView() == null) {
			if (realSheet.getSlotCount() == 22) {
				shapeMediator = EditorHelper.getNavigationService().getView(
						EditorHelper.getNavigationService().getEditor(realSheet.duplicate())).getShapeMediator();
			} else {
				return;
			}
		}
		Container parent = null;
		// getWord() is preferred as the parent, with the view's component as the fallback.
		if (shapeMediator.getWord() != null) {
			parent = shapeMediator.getWord();
		} else {
			parent = shapeMediator.getView().getComponent();
		}
		if (parent == null) {
			return;
		}
		if (component != null && component.isVisible()) {
			// The scale factors go to the bean before it is measured.
			setOffsetPoint(zoomX, zoomY);
			CellRendererPane rec1 = ShapeUtil.getCellRendererPane();
			rec1.add(component);
			parent.add(rec1);
			((IBean) component).setInPaint(true);
			// The control's own size overrides the size passed in.
			if (height != component.getHeight()) {
				height = component.getHeight();
			}
			if (width != component.getWidth()) {
				width = component.getWidth();
			}
			((IBean) component).setInPaint(false);
			// Position and size are scaled and rounded: x = 10 at zoomX = 1.5 gives 15, and width
			// 81 gives 122 (121.5 rounded).
			int xa = Math.round(x * zoomX);
			int ya = Math.round(y * zoomY);
			int width2 = Math.round(width * zoomX);
			int height2 = Math.round(height * zoomY);

			// Same angle normalisation as createComponent.
			if (rotation >= 4 && rotation < 7) {
				rotation -= 4;
			} else if (rotation >= 7) {
				rotation -= 7;
			}
			// Direct path: no rotation, not exporting a picture and not printing.
			if (rotation == 0 && !ShapeUtil.inPictureExport && !SheetFormulaUtil.printing) {
				// Page sizing is switched off while the text box is painted and restored
				// afterwards.
				if (component instanceof EIOTextBox) {
					((EIOTextBox) component).setDoPageSize(false);
					rec1.paintComponent(g, component, parent, xa, ya, width2, height2, true);
					((EIOTextBox) component).setDoPageSize(true);
				} else if ((component instanceof EIOScrollBar) && zoomX < 1.0f) {
					// Scroll bars shrunk below zoom 1 are painted at their unscaled size.
					rec1.paintComponent(g, component, parent, xa, ya, (int) width, (int) height, true);
				} else {
					rec1.paintComponent(g, component, parent, xa, ya, width2, height2, true);
				}
				// 控件之间存在边框时，会出现异常少一个边的现象，所以补画四条边框
				if ((component instanceof EIOTextBox) || (component instanceof EIOImage)
						|| (component instanceof EIOListBox)) {
					java.awt.Color oldc = g.getColor();
					g.setColor(Color.black);

					g.drawLine(xa, ya, xa + width2 - 1, ya);
					g.drawLine(xa, ya, xa, ya + height2 - 1);
					g.drawLine(xa, ya + height2 - 1, xa + width2 - 1, ya + height2 - 1);
					g.drawLine(xa + width2 - 1, ya, xa + width2 - 1, ya + height2 - 1);

					g.setColor(oldc);
				}
				rec1.remove(component);
			} else {
				// Other path: paint into a fresh ARGB buffer of the scaled size, then draw the
				// buffer at (xa, ya).
				image = new BufferedImage(width2, height2, BufferedImage.TYPE_INT_ARGB);
				Graphics graphics = image.getGraphics();
				// Shifts by (-xa, -ya), so the control painted at (xa, ya) lands at the buffer's
				// origin.
				graphics.translate(-xa, -ya);

				if (component instanceof EIOTextBox) {
					((EIOTextBox) component).setDoPageSize(false);
					rec1.paintComponent(graphics, component, parent, xa, ya, width2, height2, true);
					((EIOTextBox) component).setDoPageSize(true);
				} else {
					rec1.paintComponent(graphics, component, parent, xa, ya, width2, height2, true);
				}

				// Rotated controls are grayed in place during picture export.
				if (ShapeUtil.inPictureExport && rotation != 0) {
					image = ShapeUtil.grayInPlace(image, image);
				}
				g.drawImage(image, xa, ya, null);

				// 控件之间存在边框时，会出现异常少一个边的现象，所以补画四条边框
				if ((component instanceof EIOTextBox) || (component instanceof EIOImage)
						|| (component instanceof EIOListBox)) {
					java.awt.Color oldc = g.getColor();
					g.setColor(Color.black);

					g.drawLine(xa, ya, xa + width2 - 1, ya);
					g.drawLine(xa, ya, xa, ya + height2 - 1);
					g.drawLine(xa, ya + height2 - 1, xa + width2 - 1, ya + height2 - 1);
					g.drawLine(xa + width2 - 1, ya, xa + width2 - 1, ya + height2 - 1);

					g.setColor(oldc);
				}
			}
			// The pane leaves the parent after each draw.
			parent.remove(rec1);
			// Bounds are restored unscaled; the text box again has page sizing off while they
			// change.
			if (component instanceof EIOTextBox) {
				((EIOTextBox) component).setDoPageSize(false);
				component.setBounds((int) x, (int) y, (int) width, (int) height);
				((EIOTextBox) component).setDoPageSize(true);
			} else {
				component.setBounds((int) x, (int) y, (int) width, (int) height);
			}
		}
	}

	/**
	 * Rebinds to a new host and shape according to its slot count (1 or 22, 2, or 0). It clears
	 * the mediator, links, ranges, validity flags and scaled font, so links stay unresolved until
	 * updateBinding runs again. Listeners are detached first. Other slot counts change nothing
	 * beyond that detaching.
	 */
	@Override
	public void bindSolidObject(DoorData newSlide, ISolidObject solidObject) {
		showEditor();
		if (newSlide.getSlotCount() == 1 || newSlide.getSlotCount() == 22) {
			realSheet = newSlide;
			this.solidObject = solidObject;
			shapeMediator = null;
			slide = null;
			auxSheet = newSlide;
			sheet = null;
			fillRange = null;
			linkedCell = null;
			linkSheet = null;
			linkBook = null;
			fillRangeSheet = null;
			isValidCellAddress = false;
			isValidRangeAddress = false;
			zoomFont = null;
		} else if (newSlide.getSlotCount() == 2) {
			this.realSheet = newSlide;
			this.solidObject = solidObject;
			shapeMediator = null;
			sheet = null;
			auxSheet = null;
			fillRange = null;
			linkedCell = null;
			linkSheet = null;
			linkBook = null;
			fillRangeSheet = null;
			isValidCellAddress = false;
			isValidRangeAddress = false;
			zoomFont = null;
		} else if (newSlide.getSlotCount() == 0) {
			this.realSheet = newSlide;
			this.solidObject = solidObject;
			shapeMediator = null;
			sheet = null;
			slide = null;
			auxSheet = null;
			fillRange = null;
			linkedCell = null;
			linkSheet = null;
			linkBook = null;
			fillRangeSheet = null;
			isValidCellAddress = false;
			isValidRangeAddress = false;
			zoomFont = null;
		}
	}

	@Override
	public void moveRange(DoorData realSheet2, int sheet, DoorData oldSheet, int gid, int orgDX, int orgDY) {
	}

	/**
	 * Selects this control's shape in the UI when option 341 is enabled. On a slide it uses the
	 * sheet id, slide index and object id. Otherwise it acts only in edit mode 0, using
	 * auxSheet.duplicate().size() or the sheet's index plus the object id. Requires solidObject.
	 */
	@Override
	public void resetEditor() {

		if (slide != null) {
			if (mainControl.getOptions().isEnabled(341)) {
				DesktopSupport.selectSlideObject(mainControl, slide.getSheet().getSheetId(), slide.getSlideIndex(),
						solidObject.getObjectID());
			}
		} else {
			if (!mainControl.getOptions().isEnabled(341)) {
				return;
			}
			if (mainControl.getEditStatus().mode != 0) {
				return;
			}
			if (auxSheet != null) {
				DesktopSupport.selectSheetObject(mainControl, auxSheet.duplicate().size(),
						solidObject.getObjectID());
			} else if (sheet != null) {
				DesktopSupport.selectSheetObject(mainControl, sheet.getIndex(), solidObject
						.getObjectID());
			}
		}
	}

	/**
	 * Records each bean property change in the map and keeps geometry, visibility, the scaled
	 * font, cell links and item ranges in step. It ends by refreshing views, calling
	 * DesktopSupport.refreshAll and marking the document changed. The Swing-internal names
	 * ancestor, _WhenInFocusedWindow, model and disabledIcon are ignored.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		String name = pce.getPropertyName();

		if (name.equalsIgnoreCase("ancestor") || name.equalsIgnoreCase("_WhenInFocusedWindow")
				|| name.equalsIgnoreCase("model") || name.equalsIgnoreCase("disabledIcon")) {
			return;
		}

		// Filtered by the whitelist: names not listed are not stored, but the branches below still
		// run.
		setProperty(name, pce.getNewValue());
		boolean orignledResetEditor = false;
		// Only width and height changes pass true to setEditable.
		if (name.equalsIgnoreCase("width")) {
			orignledResetEditor = true;
			setRowCount(((Integer) pce.getNewValue()).intValue());
		}
		if (name.equalsIgnoreCase("height")) {
			orignledResetEditor = true;
			setColumnCount(((Integer) pce.getNewValue()).intValue());
		}

		// top goes to setZoomLevel, which moves the solid object's x. left goes to
		// setScrollPosition, which moves its y.
		if (name.equalsIgnoreCase("top")) {
			setZoomLevel(((Integer) pce.getNewValue()).intValue());

		}
		if (name.equalsIgnoreCase("left")) {
			setScrollPosition(((Integer) pce.getNewValue()).intValue());

		}
		// Hiding the control sets the solid object's hide flag to 1; showing it sets the flag back
		// to 0.
		if (name.equalsIgnoreCase("visible")) {
			if (!((Boolean) pce.getNewValue()).booleanValue() && solidObject != null) {
				solidObject.setHide(1);
			}
			if (((Boolean) pce.getNewValue()).booleanValue() && solidObject != null) {
				solidObject.setHide(0);
			}
		}
		if (name.equalsIgnoreCase("font")) {
			Font font = (Font) pce.getNewValue();
			if (font != null) {
				// Scaled font: 10 pt at zoom 1.5 gives 15 pt; sizes are truncated.
				zoomFont = new Font(font.getFontName(), font.getStyle(), (int) (font.getSize() * zoom));
			} else {
				zoomFont = null;
			}
		}
		// formMode toggles combo editing as updateBinding does. When both a linked cell and a fill
		// range are set, it reselects the cell's raw value.
		if (name.equalsIgnoreCase("formMode")) {
			if (type == 6) {
				if (pce.getNewValue() != null && !pce.getNewValue().equals(false)) {
					if (pce.getNewValue().equals(true)) {
						((EIOComboBox) component).getEditor().getEditorComponent().setEnabled(false);
					}
				} else {
					((EIOComboBox) component).getEditor().getEditorComponent().setEnabled(true);
				}
				if (getNamedValue("linkedCell") != null && getNamedValue("listFillRange") != null) {
					Object value = linkSheet.getCellValue(linkedCell.getStartRow(), linkedCell.getStartColumn());
					((EIOComboBox) component).setSelectedItem(value);
				}
			} else if (type == 5) {
				if (getNamedValue("linkedCell") != null && getNamedValue("listFillRange") != null) {
					Object value = linkSheet.getCellValue(linkedCell.getStartRow(), linkedCell.getStartColumn());
					((EIOListBox) component).setSelectedValue(value, false);
				}
			}
		}
		// Resolves the new reference as updateBinding does, then shares it with the other option
		// buttons through processOtherEOB.
		if (name.equalsIgnoreCase("linkedCell")) {
			String reference = (String) pce.getNewValue();
			int x = -1;
			int y = -1;
			isValidCellAddress = hasEditor(reference);
			if (isValidCellAddress) {
				linkBook = mainControl.getReferenceResult().getBook();
				linkSheet = mainControl.getReferenceResult().getSheet();
				int row = mainControl.getReferenceResult().getStartRow();
				int col = mainControl.getReferenceResult().getStartColumn();
				x = row;
				y = col;
				linkedCell = new CellRange(x, y, x, y);
			} else {
				CellRange[] cellRange = getEditorsByName(reference);
				if (cellRange != null) {
					if (cellRange.length == 1) {
						isValidCellAddress = true;
						CellRange c = cellRange[0];
						linkBook = c.sheet.getSheet();
						linkSheet = sheet.getSheet().getSheetByIndex(c.sheetIndex);
						x = c.startRow;
						y = c.startColumn;
						linkedCell = new CellRange(x, y, x, y);
					}
				}
			}
			processOtherEOB(reference);

			// Check box, spin button, option button, scroll bar and toggle button push their
			// current state into the cell. Text box, combo and list pull the cell's value.
			if (isValidCellAddress && linkBook != null && linkBook == sheet.getSheet()) {
				showEditor();
				if (type == 2) {
					setTargetValue(Boolean.valueOf(((EIOCheckBox) component).isSelected()));
				}
				if (type == 9) {
					Object value = linkSheet.getCellValue(linkedCell.getStartRow(), linkedCell.getStartColumn());
					if (value == null || !validData(value))
						value = "";
					((EIOTextBox) component).setText(value.toString());

				}
				if (type == 7) {
					setTargetValue(new Double(((EIOSpinButton) component).getValue()));
				}
				if (type == 4) {
					setEOBCellValue();
				}
				if (type == 8) {
					setTargetValue(Long.valueOf(((EIOScrollBar) component).getValue()));
				}
				if (type == 10) {
					setTargetValue(Boolean.valueOf(((EIOToggleButton) component).isSelected()));
				}
				if (type == 6) {
					Object value = linkSheet.getCellValue(linkedCell.getStartRow(), linkedCell.getStartColumn());
					if (value == null || !validData(value))
						value = "";
					((EIOComboBox) component).setSelectedItem(value.toString());
				}
				if (type == 5) {
					Object value = linkSheet.getCellValue(linkedCell.getStartRow(), linkedCell.getStartColumn());
					if (value == null || !validData(value))
						value = "";
					((EIOListBox) component).setSelectedValue(value.toString(), false);
				}
				refreshEditor();
			} else {
				// An unresolved or foreign-book reference clears the link and nulls the property.
				// Listeners are detached, so the reset does not re-enter this branch.
				linkedCell = null;
				linkSheet = null;
				isValidCellAddress = false;
				if (component instanceof IBean) {
					showEditor();
					((IBean) component).setLinkedCell(null);
					setProperty(name, null);
					refreshEditor();
				}
			}
		}
		// Reloads list or combo items from the new range, using the same single-column rule as
		// updateBinding.
		if (name.equalsIgnoreCase("listFillRange")) {
			String reference = (String) pce.getNewValue();
			int x = -1;
			int y = -1;
			int last = -1;
			isValidRangeAddress = hasEditor((String) reference);
			if (isValidRangeAddress) {
				linkBook = mainControl.getReferenceResult().getBook();
				fillRangeSheet = mainControl.getReferenceResult().getSheet();
				x = mainControl.getReferenceResult().getStartRow();
				y = mainControl.getReferenceResult().getStartColumn();
				last = mainControl.getReferenceResult().getEndRow();
				fillRange = new CellRange(x, y, last, y);
			} else {
				CellRange[] cellRange = getEditorsByName(reference);

				if (cellRange != null) {
					if (cellRange.length == 1) {
						isValidRangeAddress = true;
						CellRange c = cellRange[0];
						linkBook = c.sheet.getSheet();
						fillRangeSheet = sheet.getSheet().getSheetByIndex(c.sheetIndex);
						x = c.startRow;
						y = c.startColumn;
						last = c.endRow;
						fillRange = new CellRange(x, y, last, y);
					}
				}
			}
			if (isValidRangeAddress && linkBook != null && linkBook == sheet.getSheet()) {
				Object valueObj = null;
				if (type == 5) {
					showEditor();
					((EIOListBox) component).removeAllItem();
					DefaultListModel vc = null;
					for (int i = x; i <= last; i++) {
						valueObj = fillRangeSheet.getCellValue(i, y);
						if (valueObj == null || !validData(valueObj))
							valueObj = "";
						if (vc == null)
							vc = new DefaultListModel();
						vc.addElement(valueObj.toString());
					}
					if (vc != null && vc.getSize() > 0) {
						((EIOListBox) component).setModel(vc);
						vc = null;
					}
					refreshEditor();
				}
				if (type == 6) {
					showEditor();
					Object selItem = ((EIOComboBox) component).getSelectedItem();
					((EIOComboBox) component).removeAllItems();
					EIODefaultComboBoxModel dml = null;
					for (int i = x; i <= last; i++) {
						valueObj = fillRangeSheet.getCellValue(i, y);
						// Combo blanks are a single space here and in onSheetAction; list blanks
						// are an empty string.
						if (valueObj == null || !validData(valueObj))
							valueObj = " ";
						if (dml == null)
							dml = new EIODefaultComboBoxModel();
						dml.addElement(this, i, valueObj.toString());
					}
					if (dml != null && dml.getSize() > 0) {
						((EIOComboBox) component).setModel(dml);
						dml = null;
					}
					//判断原来选中的项在新的数据模型中是否存在，有则设置为已选中，否则选中第一项
					if (((DefaultComboBoxModel) ((EIOComboBox) component).getModel()).getIndexOf(selItem) == -1)
						((EIOComboBox) component).setSelectedIndex(0);
					else
						((EIOComboBox) component).setSelectedItem(selItem);
					refreshEditor();
				}
			} else {
				// An unresolved range clears the fill, nulls the property and empties the items.
				this.fillRange = null;
				this.fillRangeSheet = null;
				isValidRangeAddress = false;
				if (component instanceof IBean) {
					showEditor();
					((IBean) component).setListFillRange(null);
					setProperty(name, null);
					if (type == 5) {
						((EIOListBox) component).removeAllItem();
					}
					if (type == 6) {
						((EIOComboBox) component).removeAllItems();
					}

					refreshEditor();
				}
			}
		}
		if (type == 4) {
			if (name.equalsIgnoreCase("selected")) {
				// When an option button turns off, it leaves the group, is deselected and rejoins.
				// A Swing button model in a ButtonGroup normally refuses to deselect the group's
				// selected button, hence the detour. The linked cell then gets the new index.
				if (((Boolean) pce.getNewValue()).booleanValue() == false && ((Boolean) pce.getOldValue()).booleanValue() == true) {
					if (group != null) {
						showEditor();
						group.remove((EIOOptionButton) component);
						((EIOOptionButton) component).setSelected(false);
						setProperty("selected", Boolean.FALSE);
						group.add((EIOOptionButton) component);
						if (isValidCellAddress) {
							setEOBCellValue();
						}
						refreshEditor();
					}
				}
				// 当值为true时动态变化选项组中的其他值
				else if (((Boolean) pce.getNewValue()).booleanValue() == true) {
					finishEdit();
				}
			} else if (name.equalsIgnoreCase("groupName")) {
				// A new group name moves the button to the matching group.
				removeGroup((EIOOptionButton) component);
				installGroup((EIOOptionButton) component);
			}
		}

		// Check box, text box, spin button and toggle button write their new value to a linked
		// cell.
		if (type == 2) {
			if (name.equalsIgnoreCase("selected")) {
				if (isValidCellAddress) {
					showEditor();
					setTargetValue(pce.getNewValue());
					refreshEditor();
				}
			}
		}
		if (type == 9) {
			if (name.equalsIgnoreCase("text")) {
				if (isValidCellAddress) {
					showEditor();
					setTargetValue(pce.getNewValue());
					refreshEditor();
				}
			}
		}
		if (type == 7) {
			if (name.equalsIgnoreCase("value")) {
				if (isValidCellAddress) {
					showEditor();
					// The spin value is read from the control rather than from the event.
					setTargetValue(Double.valueOf(((EIOSpinButton) component).getValue()));
					refreshEditor();
				}
			}
		}
		if (type == 10) {
			if (name.equalsIgnoreCase("selected")) {
				if (isValidCellAddress) {
					showEditor();
					setTargetValue(pce.getNewValue());
					refreshEditor();
				}
			}
		}
		setEditable(orignledResetEditor);
		DesktopSupport.refreshAll();
		// Same dirty marking as mustSave.
		if (realSheet != null) {
			if (slide == null && auxSheet == null) {
				if (sheet != null) {
					if (sheet.getSheet() != null) {
						sheet.getBinder().setChanged(true);
					}
				}
			} else if (realSheet.duplicate() != null) {
				realSheet.duplicate().setLocked(true);
			}
		}
	}

	/**
	 * Returns false when another member of this option button's group already links to ref
	 * (ignoring case) and that link parses. This applies only with a sheet host and more than one
	 * member. Otherwise it returns true. Each check re-parses through hasEditor, replacing the
	 * sheet's parse result.
	 */
	@Override
	public boolean isFlagSet(String ref) {
		if (sheet != null && group != null && group.getButtonCount() > 1) {
			Enumeration e = group.getElements();
			boolean result = true;
			while (e.hasMoreElements()) {
				EIOOptionButton eb = (EIOOptionButton) e.nextElement();
				if (eb == component)
					continue;
				String linkCell = eb.getLinkedCell();
				if (hasEditor(linkCell) && linkCell.equalsIgnoreCase(ref)) {
					result = false;
					break;
				}
			}
			return result;
		}
		return true;
	}

	/**
	 * Reads, despite its name, a control saved by writeSegmentHeader from out: the class name, a
	 * property count (-1 for none), then a tag and value per key. The class must be a known EIO
	 * class; otherwise the error is logged and the current component and type stay. setComponent
	 * here clears host, link and property state when a component already exists. Exceptions inside
	 * are swallowed, and the result is -1 in every case.
	 */
	@Override
	public long writeSegment(RecordStream out, long offset, DoorData source,
			int sheet, int flag) throws IOException {
		try {
			int marker = -1;
			int length = -1;
			String className = out.readString();

			try {
				if (getIndexForClassName(className) == -1) {
					throw new ClassNotFoundException(className);
				}
				cls = Class.forName(className);
				setComponent((Component) cls.newInstance());
				type = getIndexForClassName(className);
			} catch (ClassNotFoundException ex) {
				ErrorLog.log("MA074026", ex);
			}

			properties = new HashMap();
			int oofs2 = out.readInt();

			if (oofs2 != -1) {
				while (oofs2 > 0) {
					String key = out.readString();
					// Icon and picture entries carry a byte and a string; only byte 0 keeps the
					// string.
					if (key.equalsIgnoreCase("picture") || key.equalsIgnoreCase("icon")) {
						byte tp = out.readByte();
						String path = "";
						String sheetFile = out.readString();
						if (tp == 0) {
							properties.put(key, sheetFile);
						}
						oofs2--;
						continue;
					}
					// The tag decides which values follow; a tag with no branch here reads nothing
					// more.
					byte tag = out.readByte();

					if (tag == 1) {
						int value = out.readInt();
						// Integers pass through ColorUtil.box; the onlyID read below casts the
						// result to Integer.
						properties.put(key, ColorUtil.box(value));
					} else if (tag == 2) {
						boolean b = out.readBoolean();
						properties.put(key, new Boolean(b));
					} else if (tag == 3) {
						char chr = out.readChar();
						properties.put(key, new Character(chr));
					} else if (tag == 4) {
						String str = out.readString();
						properties.put(key, str);
					} else if (tag == 8) {
						double d1 = out.readDouble();
						Double dd = ColorUtil.toDouble(d1);
						properties.put(key, dd);
					} else if (tag == 9) {
						float f1 = out.readFloat();
						properties.put(key, new Float(f1));
					} else if (tag == 16) {
						Color co = out.readColor();
						properties.put(key, co);
					} else if (tag == 17) {
						String family = out.readString();
						int size = out.readInt();
						int style = out.readInt();
						// Fonts are read as family, size, style, matching the writer, and taken
						// from SheetUtils' cache.
						Font font = SheetUtils.getCachedFont(family, style, size);
						properties.put(key, font);
					} else if (tag == 22) {
						int x = out.readInt();
						int y = out.readInt();
						int width = out.readInt();
						int height = out.readInt();
						Rectangle rec = new Rectangle(x, y, width, height);
						properties.put(key, rec);
					} else if (tag == 64) {
						// Insets are stored top, left, right, bottom, but the Insets constructor
						// takes top, left, bottom, right, hence the reordering.
						int top = out.readInt();
						int left = out.readInt();
						int right = out.readInt();
						int bottom = out.readInt();
						Insets is = new Insets(top, left, bottom, right);
						Color int5 = out.readColor();
						MatteBorder lb = new MatteBorder(is, int5);
						properties.put(key, lb);
					} else if (tag == 65) {
						Color color = out.readColor();
						int size = out.readInt();
						boolean isTrue = out.readBoolean();
						LineBorder border = new LineBorder(color, size, isTrue);
						properties.put(key, border);
					} else if (tag == 66) {
						int size = out.readInt();
						Color c1 = out.readColor();
						Color c2 = out.readColor();
						Color c3 = out.readColor();
						Color c4 = out.readColor();
						BevelBorder bd = new BevelBorder(size, c1, c2, c3, c4);
						properties.put(key, bd);
					} else if (tag == 67) {
						int top = out.readInt();
						int left = out.readInt();
						int right = out.readInt();
						int bottom = out.readInt();
						Insets is = new Insets(top, left, bottom, right);
						EmptyBorder eb = new EmptyBorder(is);
						properties.put(key, eb);
					} else if (tag == 68) {
						int etchType = out.readInt();
						Color hColor = out.readColor();
						Color sColor = out.readColor();
						EtchedBorder border = new EtchedBorder(etchType, hColor, sColor);
						properties.put(key, border);
					} else if (tag == 69) {
						// A titled border is rebuilt on an etched border, followed by title,
						// justification, position, colour and font.
						int etchType = out.readInt();
						Color hColor = out.readColor();
						Color sColor = out.readColor();
						EtchedBorder tempBorder = new EtchedBorder(etchType, hColor, sColor);
						String title = out.readString();
						int justification = out.readInt();
						int position = out.readInt();
						Color color = out.readColor();
						String family = out.readString();
						int size = out.readInt();
						int style = out.readInt();
						Font font = SheetUtils.getCachedFont(family,
								style, size);
						TitledBorder tb = new TitledBorder(tempBorder, title, justification, position, font, color);
						properties.put(key, tb);
					} else if (tag == 26) {
						int cursorType = out.readInt();
						Cursor c = Cursor.getPredefinedCursor(cursorType);
						properties.put(key, c);
					} else if (tag == 32) {
						properties.put(key, null);
					}
					oofs2--;
				}
			}

			// onlyID travels as a property and is removed from the map again after reading.
			Object o = properties.get("onlyID");
			if (o != null) {
				onlyID = ((Integer) o).intValue();
				properties.remove("onlyID");
			} else {
				onlyID = -1;
			}
			if (component instanceof EIOComboBox) {
				Object items = properties.get("items");
				if (items != null) {
					// Items were saved with ';' after each one. StringTokenizer skips empty
					// tokens, so "a;b;" restores a and b, and an item containing ';' comes back as
					// two items.
					StringTokenizer st = new StringTokenizer((String) items, ";", false);
					while (st.hasMoreTokens()) {
						String item = st.nextToken();
						((EIOComboBox) component).addItem((String) item);
					}
				}
				properties.remove("items");
				Object selectItem = properties.get("selectItem");
				((EIOComboBox) component).setSelectedItem(selectItem);
				properties.remove("selectItem");
			}
			if (component instanceof EIOListBox) {
				Object items = properties.get("items");
				if (items != null) {
					StringTokenizer st = new StringTokenizer((String) items, ";", false);
					while (st.hasMoreTokens()) {
						String item = st.nextToken();
						((EIOListBox) component).addItem((String) item);
					}
				}
				properties.remove("items");
				Object selectItem = properties.get("selectItem");
				((EIOListBox) component).setSelectedIndex(((Integer) selectItem).intValue());
				properties.remove("selectItem");
			}
			// Range limits are applied before the property replay.
			if (type == 8) {
				Object maximum = getNamedValue("maximum");
				if (maximum != null && component != null) {
					((EIOScrollBar) component).setMaximum(((Integer) maximum).intValue());
				}
				Object minimum = getNamedValue("minimum");
				if (minimum != null && component != null) {
					((EIOScrollBar) component).setMinimum(((Integer) minimum).intValue());
				}
			} else if (type == 7) {
				Object maximum = getNamedValue("maximumValue");
				if (maximum != null && component != null) {
					((EIOSpinButton) component).setMaximumValue(((Integer) maximum).intValue());
				}
				Object minimum = getNamedValue("minimumValue");
				if (minimum != null && component != null) {
					((EIOSpinButton) component).setMinimumValue(((Integer) minimum).intValue());
				}
			}
			// Replays the map onto the component and attaches listeners.
			StyleUtils.applyPropertyMap(getComponent2(), getProperties());
			refreshEditor();
		} catch (Exception ex) {
		}
		return -1L;

	}

	@Override
	public void applyStyle(DoorData realSheet, int sheet, Document2 t, int flag) {

	}

	@Override
	public void commitEdit() {
		setEditable(false);
	}

	/**
	 * Refreshes views after a change. The flag is forced true when the solid object's sheet
	 * context has view type 0 and layout type 1. Active controls ask the mediator to refresh.
	 * Slot-0 hosts fire a data change on duplicate() with listeners detached, so this container
	 * does not react to its own event. The shape-changed flag is then reset.
	 */
	@Override
	public void setEditable(boolean orignledResetEditor) {
		if (solidObject != null) {
			SheetContext context = ShapeUtil.getDocumentFromSheet(solidObject.getCellObjectSheet());
			if (context != null && context.getViewType() == 0 && context.getLayoutType() == 1) {
				orignledResetEditor = true;
			}
		}
		if (componentState && shapeMediator != null) {
			shapeMediator.processMacroComponentForRefreshView(orignledResetEditor);
		}
		if (realSheet != null && realSheet.getSlotCount() == 0 && realSheet.duplicate() != null) {
			showEditor();
			((SheetModel2) realSheet.duplicate()).fireDataChanged(4194304L);
			refreshEditor();
		}
		if (solidObject != null) {
			solidObject.setShapeChanged(0);
		}
	}

	/**
	 * Requires a non-null group; callers check first.
	 */
	public void removeGroup(EIOOptionButton button) {
		getButtonGroup().remove(button);
		group = null;
	}

	/**
	 * Detaches what refreshEditor attached, using the same per-type layout. Binder listeners are
	 * removed only while the sheet is still attached. Call this before changing the control from
	 * code, and pair it with refreshEditor.
	 */
	@Override
	public void showEditor() {
		component.removePropertyChangeListener(this);
		if (component instanceof EIOTextBox) {
			((EIOTextBox) component).getDocument().removeTextListener(this);
			if (sheet != null && sheet.getSheet() != null)
				sheet.getBinder().removeChangeListener(this);
		} else if (type == 2) {
			if (sheet != null && sheet.getSheet() != null)
				sheet.getBinder().removeChangeListener(this);
			((EIOCheckBox) component).removeActionListener(this);

		} else if (type == 5) {
			if (sheet != null && sheet.getSheet() != null) {
				sheet.getBinder().removeChangeListener(this);
				((EIOListBox) component).removeListSelectionListener(this);
			}

		} else if (type == 6) {
			if (sheet != null && sheet.getSheet() != null) {
				((ETextField) ((EIOComboBox) component).getEditor().getEditorComponent()).getDocumentModel()
						.removeTextListener(this);
				((EIOComboBox) component).removeItemListener(this);
				sheet.getBinder().removeChangeListener(this);
			}

		} else if (type == 8) {
			if (sheet != null && sheet.getSheet() != null)
				sheet.getBinder().removeChangeListener(this);
			((EIOScrollBar) component).removeAdjustmentListener(this);
		} else if (type == 7) {
			if (sheet != null && sheet.getSheet() != null)
				sheet.getBinder().removeChangeListener(this);
		} else if (type == 4) {
			if (sheet != null && sheet.getSheet() != null)
				sheet.getBinder().removeChangeListener(this);
			((EIOOptionButton) component).removeActionListener(this);
		} else if (type == 10) {
			if (sheet != null && sheet.getSheet() != null)
				sheet.getBinder().removeChangeListener(this);
		} else if (type == 3) {
			((EIOButton) component).removeActionListener(this);
		}
	}

	@Override
	public void textReplaced(TextEvent e) {

	}

	@Override
	public void addListener(TextEvent e) {
	}

	@Override
	public void textUpdated(TextEvent e) {
		// Same handling as setListener.
		if (type == 9) {
			callUpdateView(e);
		}
		if (type == 6) {
			String content = e.getDocument().getString(0L, e.getDocument().getAreaLength(0L)).trim();
			if (isValidCellAddress) {
				showEditor();
				String temp = content;
				Object value;
				try {
					value = Double.valueOf(temp.toString());
				} catch (NumberFormatException ex) {
					value = content;
				}
				setTargetValue(value);
				refreshEditor();
			}
		}

	}

	/**
	 * Resizes the control and records width and height (truncated) with listeners detached, so
	 * propertyChange does not also resize the solid object.
	 */
	@Override
	public void resetSize(float x, float y) {
		if (component != null) {
			showEditor();
			((IBean) component).setWidth((int) x);
			((IBean) component).setHeight((int) y);
			setProperty("width", (int) x);
			setProperty("height", (int) y);
			refreshEditor();
		}

	}

	@Override
	public void resetSize(float x, float y, float width, float height, double zoom) {

	}

	/**
	 * Writes value to the top-left cell of linkedCell; requires a link sheet and a valid address.
	 * It skips cells for which the host's getCellValueFor check with flag 76 yields a result, and
	 * cells holding embedded objects. Automatic recording on linkBook is off during the write, and
	 * the change is recorded once through recordCellChange with the old and new objects. The
	 * previous recording state is then restored.
	 */
	@Override
	public void setTargetValue(Object value) {
		if (linkSheet == null)
			return;
		if (!isValidCellAddress)
			return;
		int sheet = linkSheet.getIndex();
		int x = linkedCell.getStartRow();
		int y = linkedCell.getStartColumn();
		if (linkSheet.getSheet().getCellValueFor(linkSheet, new CellRange(x, y, x, y), true,
				76, false) != null) {
			return;
		}
		if (isCellProtected(linkSheet, x, y)) {
			return;
		}
		boolean isRedo = linkBook.isRecording();
		linkBook.setRecording(false);
		Object temp = null;
		Object old = linkSheet.getCellObject(x, y);
		temp = value;
		// A WrappedObject in the cell keeps its wrapper; only its value changes.
		if (old instanceof WrappedObject) {
			((WrappedObject) old).setValue(temp);
			temp = old;
		}
		linkSheet.setCellObject(x, y, temp);
		// The cell is refreshed before the change is recorded and again after.
		linkSheet.refreshCells(x, y, 1, 1);
		linkSheet.fireDataChanged(4194304L);
		linkBook.recordCellChange(linkBook.getDocument().getApp(), old, linkBook.getEditContext(), sheet, x,
				y, temp);
		linkSheet.refreshCells(x, y, 1, 1);
		linkBook.setRecording(isRedo);
	}

	@Override
	public void setContextClass(Class cls) {
		this.cls = cls;
	}

	@Override
	public void setOffset(long offset) {
	}

	/**
	 * Swaps the control. Replacing an existing control detaches listeners, leaves the option group
	 * and clears cls, properties and the host, link and rendering fields, so callers must rebuild
	 * them afterwards. With no current control, it only stores the new one. Passing null clears
	 * that state and leaves no control.
	 */
	@Override
	public void setComponent(Component component) {
		if (this.component != null) {
			showEditor();
			if (this.component instanceof EIOOptionButton) {
				if (group != null)
					removeGroup((EIOOptionButton) this.component);
			}
			cls = null;
			properties = null;
			this.component = null;
			sheet = null;
			auxSheet = null;
			slide = null;
			shapeMediator = null;
			image = null;
			cloneComponent = null;
			realSheet = null;
			solidObject = null;
			linkedCell = null;
			fillRange = null;
			linkBook = null;
			linkSheet = null;
			fillRangeSheet = null;
			isValidCellAddress = false;
			isValidRangeAddress = false;
			zoomFont = null;
		}
		if (component != null) {
			this.component = component;
		}
	}

	/**
	 * Sets the component's name and, for check box, button, option button, toggle button and
	 * label, its text; unknown types clear the name. The property map is not touched here.
	 */
	@Override
	public void setLabel(String label) {
		if (component == null)
			return;
		switch (type) {
			case 2:
				((EIOCheckBox) component).setName(label);
				((EIOCheckBox) component).setText(label);
				break;
			case 3:
				((EIOButton) component).setName(label);
				((EIOButton) component).setText(label);
				break;
			case 4:
				((EIOOptionButton) component).setName(label);
				((EIOOptionButton) component).setText(label);
				break;
			case 5:
				((EIOListBox) component).setName(label);
				break;
			case 6:
				((EIOComboBox) component).setName(label);
				break;
			case 7:
				((EIOSpinButton) component).setName(label);
				break;
			case 8:
				((EIOScrollBar) component).setName(label);
				break;
			case 9:
				((EIOTextBox) component).setName(label);
				break;
			case 10:
				((EIOToggleButton) component).setName(label);
				((EIOToggleButton) component).setText(label);
				break;
			case 11:
				((EIOLabel) component).setName(label);
				((EIOLabel) component).setText(label);
				break;
			case 12:
				((EIOImage) component).setName(label);
				break;
			default:
				component.setName(null);
				break;
		}
	}

	@Override
	public void setActive(boolean aCompontentState) {
		this.componentState = aCompontentState;
	}

	/**
	 * Writes name and caption straight into the map, bypassing the whitelist.
	 */
	@Override
	public void setTitleText(String text) {
		properties.put("name", text);
		properties.put("caption", text);

	}

	/**
	 * Changes only the type code; the component is not replaced, so the new code must match it.
	 */
	@Override
	public void setStateValue(int pType) {
		this.type = pType;
	}

	@Override
	public void setVisibleState(boolean visiable) {
		this.isEditing = visiable;
	}

	@Override
	public void setButtonGroup(ButtonGroup group) {
		this.group = group;
	}

	/**
	 * Sets a height despite its name; values of 0 or less are ignored. Active controls, and
	 * inactive ones on an auxSheet, resize the solid object. Inactive controls on a sheet change
	 * the row heights of the cell at onlyID's position. A single row takes the height directly; a
	 * merged area spreads the difference over its visible rows.
	 */
	@Override
	public void setColumnCount(int columnCount) {
		if (columnCount <= 0)
			return;
		if (componentState && solidObject != null) {
			solidObject.setBounds(solidObject.getX(), solidObject.getY(), solidObject.getWidth(), columnCount);
		}
		if (!componentState && solidObject != null && auxSheet != null) {
			solidObject.setBounds(solidObject.getX(), solidObject.getY(), solidObject.getWidth(), columnCount);
		}
		if (!componentState && sheet != null) {
			if (onlyID < 0)
				return;
			else {
				try {
					SheetExtension sheetExt = (SheetExtension) sheet.getOperations(22);
					if (sheetExt == null)
						return;
					int[] coord = sheetExt.getPosition(onlyID);
					Vector ranges = sheet.getMergedRanges();
					int size = 0;
					if (ranges != null && (size = ranges.size()) > 0) {
						for (int i = 0; i < size; i++) {
							CellRange range = (CellRange) ranges.get(i);
							if (range.contains(coord[0], coord[1])) {
								int r1 = range.getStartRow();
								int r2 = range.getEndRow();
								int clientHeight = SheetUtils.getRowsHeight(sheet,
										r1, r2, sheet.getViewMode());
								if (columnCount <= clientHeight && columnCount >= clientHeight)
									return;
								// The difference starts at the first visible row. A shrink that
								// would go negative zeroes that row and carries the remainder on.
								// Example: rows 2–4 at 20 each (60 in total) asked for 30 leaves
								// row 2 at 0 and row 3 at 10. Asked for 80, row 2 alone grows to
								// 40.
								int dh = columnCount - clientHeight;
								for (int i1 = r1; i1 <= r2; i1++) {
									if (!sheet.isRowHidden(i1)) {
										int currentHeight = sheet.getRowHeight(i1);
										int dh2 = currentHeight + dh;
										if (dh2 >= 0) {
											sheet.getBinder().setRowHeight(i1, dh2, true);
											return;
										}
										dh = dh2;
										if (dh >= 0) {
											return;
										}
										sheet.getBinder().setRowHeight(i1, 0, true);
									}
								}
								return;
							}
						}
					}
					sheet.getBinder().setRowHeight(coord[0], columnCount, true);
				} catch (Exception ex) {
					ErrorLog.log(ex);
				}
			}
		}
	}

	/**
	 * Moves the solid object's y; active controls only.
	 */
	@Override
	public void setScrollPosition(int y) {
		if (componentState && solidObject != null) {
			solidObject.setBounds(solidObject.getX(), y, solidObject.getWidth(), solidObject.getHeight());
		}
	}

	@Override
	public void setModeValue(int mode) {
		this.onlyID = mode;

	}

	@Override
	public void setRangeFlag(boolean flag) {
		isPaintShape = flag;
	}

	/**
	 * Stores a copy of the sheet and re-resolves the bindings from it.
	 */
	@Override
	public void setSheetRange(SheetModel2 sheet) {
		this.realSheet = sheet.copy();
		updateBinding();
	}

	@Override
	public void setPropertyMap(HashMap properties) {
		this.properties = properties;
	}

	@Override
	public void setRowRange(DoorData range) {
		this.realSheet = range;
	}

	@Override
	public void setMediator(IShapeMediator mediator) {
		this.shapeMediator = mediator;
	}

	@Override
	public void setCellRange(DrawObject range) {
		slide = range;
	}

	@Override
	public void setSolidObject(Object o) {
		solidObject = (ISolidObject) o;
	}

	/**
	 * Moves the solid object's x despite the name; active controls only.
	 */
	@Override
	public void setZoomLevel(int zoom) {
		if (componentState && solidObject != null) {
			solidObject.setBounds(zoom, solidObject.getY(), solidObject.getWidth(), solidObject.getHeight());
		}
	}

	/**
	 * Width counterpart of setColumnCount. It sets the solid object's width or the column widths
	 * of the cell. A merged area spreads the difference over its visible columns from the first
	 * one, carrying a shrink rightward as zero-width columns.
	 */
	@Override
	public void setRowCount(int rowCount) {
		if (rowCount <= 0)
			return;
		if (componentState && solidObject != null) {
			solidObject.setBounds(solidObject.getX(), solidObject.getY(), rowCount, solidObject.getHeight());
		}
		if (!componentState && solidObject != null && auxSheet != null) {
			solidObject.setBounds(solidObject.getX(), solidObject.getY(), rowCount, solidObject.getHeight());
		}
		if (!componentState && sheet != null) {
			if (onlyID < 0)
				return;
			else {
				try {
					SheetExtension sheetExt = (SheetExtension) sheet.getOperations(22);
					if (sheetExt == null)
						return;
					int[] coord = sheetExt.getPosition(onlyID);
					Vector ranges = sheet.getMergedRanges();
					int size = 0;
					if (ranges != null && (size = ranges.size()) > 0) {
						for (int i = 0; i < size; i++) {
							CellRange range = (CellRange) ranges.get(i);
							if (range.contains(coord[0], coord[1])) {
								int c1 = range.getStartColumn();
								int c2 = range.getEndColumn();

								int clientWidth = SheetUtils.getColumnsWidth(sheet,
										c1, c2, sheet.getViewMode());
								if (rowCount <= clientWidth && rowCount >= clientWidth)
									return;
								int dw = rowCount - clientWidth;
								for (int i1 = c1; i1 <= c2; i1++) {
									if (!sheet.isColumnHidden(i1)) {
										int currentWidth = sheet.getColumnWidthAt(i1);
										int dw2 = currentWidth + dw;
										if (dw2 >= 0) {
											sheet.getBinder().setColumnWidth(i1, dw2, true);
											return;
										}
										dw = dw2;
										if (dw >= 0) {
											return;
										}
										sheet.getBinder().setColumnWidth(i1, 0, true);
									}
								}
								return;
							}
						}
					}
					sheet.getBinder().setColumnWidth(coord[1], rowCount, true);
				} catch (Exception ex) {
					ErrorLog.log(ex);
				}
			}
		}
	}

	/**
	 * Passes the zoom factors to the bean before paint measures it.
	 */
	@Override
	public void setOffsetPoint(float zoomX, float zoomY) {
		if (component == null)
			return;
		if (component instanceof IBean) {
			((IBean) component).setWidthScale(zoomX);
			((IBean) component).setHeightScale(zoomY);
		}
	}

	@Override
	public void stopEdit(JComponent editor) {

	}

	/**
	 * Pulls linked-cell and fill-range values into the control after a sheet change. Events of
	 * type 2097152 are ignored. A link or range whose sheet is gone is cleared together with its
	 * property, and the method stops there. Each type then re-reads its cell, with listeners
	 * detached where the update would otherwise write back.
	 */
	@Override
	public void onSheetAction(ChangeRegionEvent pce) {
		long Event_Str = pce.getType();
		if (Event_Str == 2097152L)
			return;
		if (linkSheet != null && linkSheet.getSheet() == null) {
			linkedCell = null;
			linkSheet = null;
			isValidCellAddress = false;
			if (component instanceof IBean) {
				showEditor();
				((IBean) component).setLinkedCell(null);
				setProperty("linkedCell", null);
				refreshEditor();
			}
			return;
		}
		if (fillRangeSheet != null && fillRangeSheet.getSheet() == null) {
			this.fillRange = null;
			this.fillRangeSheet = null;
			isValidRangeAddress = false;
			if (component instanceof IBean) {
				showEditor();
				((IBean) component).setListFillRange(null);
				setProperty("listFillRange", null);
				refreshEditor();
			}
			return;
		}
		// Only react to events that carry one of the watched change bits
		if ((Event_Str & 0x260dfc2L) == 0L) {
			return;
		}
		// Check box: the strings true and false (in any case) become Booleans; other values leave
		// the box as it is.
		if (type == 2) {// CheckBox
			if (!isValidCellAddress)
				return;
			if (linkSheet != null) {
				Object obj = linkSheet.getCellValue(linkedCell.getStartRow(), linkedCell.getStartColumn());
				if (obj instanceof String) {
					if (((String) obj).equalsIgnoreCase("true") || ((String) obj).equalsIgnoreCase("false"))
						obj = Boolean.valueOf((String) obj);
				}
				if (obj instanceof Boolean) {
					((EIOCheckBox) component).setSelected(((Boolean) obj).booleanValue());
				}
			}
		} else if (type == 5) {// ListBox
			// List: items are reloaded from the range and the selected index is kept.
			if (isValidRangeAddress && fillRangeSheet != null) {
				showEditor();
				int index = ((EIOListBox) component).getSelectedIndex();
				((EIOListBox) component).removeAllItem();
				int col = fillRange.getStartColumn();
				Object valueObj = null;
				DefaultListModel vc = null;
				for (int i = fillRange.getStartRow(); i <= fillRange.getEndRow(); i++) {
					valueObj = fillRangeSheet.getCellValue(i, col);
					if (valueObj == null || !validData(valueObj))
						valueObj = "";
					if (vc == null)
						vc = new DefaultListModel();
					vc.addElement(valueObj.toString());
				}
				if (vc != null && vc.getSize() > 0) {
					((EIOListBox) component).setModel(vc);
					vc = null;
				}

				((EIOListBox) component).setSelectedIndex(index);
				refreshEditor();
			}
			// In formMode the cell holds a 1-based index into fillRange's rows. With 5 rows, 3
			// selects index 2, 5 or more selects index 4, and 0 or less clears the selection.
			// Without formMode, the value itself is selected.
			if (isValidCellAddress && linkSheet != null) {
				showEditor();
				Object obj = linkSheet.getCellValue(linkedCell.getStartRow(), linkedCell.getStartColumn());
				Object formMode = getNamedValue("formMode");
				if (obj == null || !validData(obj))
					obj = "";
				if (formMode != null && !formMode.equals(false)) {
					if (formMode.equals(true)) {
						try {
							//针对f=list()这样的公式，在formMode=true状态下，可能引用的单元格里面是=list(...)这样的字符串
							Double.valueOf(obj.toString());
							int value = Double.valueOf(obj.toString()).intValue();
							CellRange listFillRange = fillRange;
							int length = 0;
							if (listFillRange != null) {
								length = listFillRange.getRowCount();
							}
							if (value >= length) {
								((EIOListBox) component).setSelectedIndex(length - 1);
							} else if (value > 0 && value < length) {
								((EIOListBox) component).setSelectedIndex(value - 1);
							} else if (value <= 0) {
								((EIOListBox) component).setSelectedIndex(-1);
							}
						} catch (NumberFormatException ex) {
						}
					}
				} else
					((EIOListBox) component).setSelectedValue(obj, false);
				refreshEditor();
			}
		} else if (type == 6) {// ComboBox
			// Combo: the model is rebuilt with item listeners off. The old item is kept if
			// present; otherwise the item at the old index is selected.
			if (isValidRangeAddress && fillRangeSheet != null) {
				showEditor();
				ItemListener[] listeners = ((EIOComboBox) component).getItemListeners();
				if (listeners != null && listeners.length > 0) {
					for (int i = 0; i < listeners.length; i++) {
						((EIOComboBox) component).removeItemListener(listeners[i]);
					}
				}
				Object selItem = ((EIOComboBox) component).getSelectedItem();
				int selIndex = ((EIOComboBox) component).getSelectedIndex();
				int col = fillRange.getStartColumn();
				Object valueObj = null;
				EIODefaultComboBoxModel dml = null;
				for (int i = fillRange.getStartRow(); i <= fillRange.getEndRow(); i++) {
					valueObj = fillRangeSheet.getCellValue(i, col);
					if (valueObj == null || !validData(valueObj))
						valueObj = " ";
					if (dml == null)
						dml = new EIODefaultComboBoxModel();
					dml.addElement(this, i, valueObj.toString());
				}
				if (dml != null && dml.getSize() > 0) {
					if (dml.getIndexOf(selItem) != -1)
						dml.setSelectedItem(selItem);
					else
						dml.setSelectedItem(dml.getElementAt(selIndex));
					((EIOComboBox) component).setModel(dml);
					dml = null;
				}
				if (listeners != null && listeners.length > 0) {
					for (int i = 0; i < listeners.length; i++) {
						((EIOComboBox) component).addItemListener(listeners[i]);
					}
				}
				refreshEditor();
			}
			if (isValidCellAddress && linkSheet != null) {
				Object obj = linkSheet.getCellValue(linkedCell.getStartRow(), linkedCell.getStartColumn());
				Object formMode = getNamedValue("formMode");
				// An embedded object in the cell leaves the combo as it is; an empty cell selects
				// the empty string.
				if (!validData(obj))
					return;
				if (obj == null)
					obj = "";
				showEditor();
				ItemListener[] listeners = ((EIOComboBox) component).getItemListeners();
				if (listeners != null && listeners.length > 0) {
					for (int i = 0; i < listeners.length; i++) {
						((EIOComboBox) component).removeItemListener(listeners[i]);
					}
				}
				// Same index rule as the list, except that 0 or less selects null.
				if (formMode != null && !formMode.equals(false)) {
					if (formMode.equals(true)) {
						try {
							Double.valueOf(obj.toString());
							int value = Double.valueOf(obj.toString()).intValue();
							int length = 0;
							if (fillRange != null) {
								length = fillRange.getRowCount();
							}
							if (value >= length) {
								((EIOComboBox) component).setSelectedIndex(length - 1);
							} else if (value > 0 && value < length) {
								((EIOComboBox) component).setSelectedIndex(value - 1);
							} else if (value <= 0) {
								((EIOComboBox) component).setSelectedItem(null);
							}
						} catch (NumberFormatException ex) {
						}
					}
				} else
					((EIOComboBox) component).setSelectedItem(obj);
				if (listeners != null && listeners.length > 0) {
					for (int i = 0; i < listeners.length; i++) {
						((EIOComboBox) component).addItemListener(listeners[i]);
					}
				}
				refreshEditor();
			}
		} else if (type == 9) {// TextBox
			// Text box: an empty cell gives empty text, and embedded objects are ignored. The text
			// also goes into the text property.
			if (!isValidCellAddress)
				return;

			if (linkSheet != null) {
				Object obj = linkSheet.getCellValue(linkedCell.getStartRow(), linkedCell.getStartColumn());
				if (obj == null) {
					obj = "";
				} else if (!validData(obj)) {
					return;
				}
				showEditor();
				((EIOTextBox) component).setText(obj.toString());
				setProperty("text", obj);
				refreshEditor();
			}
		} else if (type == 8) {// ScrollBar
			// Scroll bar: same conversion as updateBinding.
			if (!isValidCellAddress)
				return;

			if (linkSheet != null) {
				Object obj = linkSheet.getCellValue(linkedCell.getStartRow(), linkedCell.getStartColumn());
				if (obj != null) {
					if (obj instanceof Long) {
						int temp = ((Long) obj).intValue();
						((EIOScrollBar) component).setValue(temp);
					} else if (obj instanceof Double) {
						int temp = ((Double) obj).intValue();
						((EIOScrollBar) component).setValue(temp);
					} else if (obj instanceof String) {
						try {
							Long temp = Long.valueOf((String) obj);
							if (temp != null) {
								int temps = temp.intValue();
								((EIOScrollBar) component).setValue(temps);
							}
						} catch (Exception ex) {
						}
					}
				}
			}

		} else if (type == 4) {
			// Option buttons: a Long n from 1 to the sheet's option count selects the n-th entry
			// of getColumnCells, so 2 of three selects the second; other Longs deselect the
			// current choice. Boolean true selects the first, and false deselects. Deselection
			// uses the leave, clear, rejoin sequence a ButtonGroup needs. isExistActionListener
			// keeps listeners from being added twice.
			if (!isValidCellAddress)
				return;

			if (this.linkSheet != null) {
				Object obj = linkSheet.getCellValue(linkedCell.getStartRow(), linkedCell.getStartColumn());
				if (obj instanceof String) {
					if (((String) obj).equalsIgnoreCase("true") || ((String) obj).equalsIgnoreCase("false"))
						obj = Boolean.valueOf((String) obj);
				}
				showEditor();
				if (obj instanceof Long && this.sheet != null) {
					Vector vc = getColumnCells(this.sheet);
					if (vc != null && vc.size() > 0) {
						// 加上判断,当obj为0或所大于列表个数时处理
						if (((Long) obj) > 0 && ((Long) obj) <= vc.size()) {
							for (int i = 0; i < vc.size(); i++) {
								if (i == (((Long) obj)).longValue() - 1) {
									MacroComponentContainer control = (MacroComponentContainer) vc.get(i);
									control.showEditor();
									((EIOOptionButton) control.component).setSelected(true);
									control.setProperty("selected", Boolean.TRUE);
									if (!isExistActionListener(control))
										control.refreshEditor();
									break;
								}
							}
						}
						//如果为0或所大于列表个数则取消当前选中的选项
						else if (getSelectedMCC() != null) {
							MacroComponentContainer mcc = getSelectedMCC();
							mcc.showEditor();
							mcc.group.remove((EIOOptionButton) mcc.component);
							((EIOOptionButton) mcc.component).setSelected(false);
							mcc.setProperty("selected", Boolean.FALSE);
							mcc.group.add((EIOOptionButton) mcc.component);
							if (!isExistActionListener(mcc))
								mcc.refreshEditor();
						}
					}
				} else if (obj instanceof Boolean && this.sheet != null) {
					Vector vc2 = getColumnCells(this.sheet);
					if (vc2 != null && vc2.size() > 0) {
						if (((Boolean) obj).booleanValue()) {
							MacroComponentContainer control = (MacroComponentContainer) vc2.get(0);
							control.showEditor();
							((EIOOptionButton) control.component).setSelected(true);
							control.setProperty("selected", Boolean.TRUE);
							if (!isExistActionListener(control))
								control.refreshEditor();
						}
						//如果为false,则将所有的选项取消
						else if (getSelectedMCC() != null) {
							MacroComponentContainer mcc = getSelectedMCC();
							mcc.showEditor();
							mcc.group.remove((EIOOptionButton) mcc.component);
							((EIOOptionButton) mcc.component).setSelected(false);
							mcc.setProperty("selected", Boolean.FALSE);
							mcc.group.add((EIOOptionButton) mcc.component);
							if (!isExistActionListener(mcc))
								mcc.refreshEditor();
						}
					}
				}

				if (!isExistActionListener(this))
					refreshEditor();

			}
		} else if (type == 10) {
			// Toggle button: same Boolean rule as the check box.
			if (!isValidCellAddress)
				return;

			if (linkSheet != null) {
				Object obj = linkSheet.getCellValue(linkedCell.getStartRow(), linkedCell.getStartColumn());
				if (obj instanceof String) {
					if (((String) obj).equalsIgnoreCase("true") || ((String) obj).equalsIgnoreCase("false"))
						obj = Boolean.valueOf((String) obj);
				}
				if (obj instanceof Boolean) {
					((EIOToggleButton) component).setSelected(((Boolean) obj).booleanValue());
				}
			}
		} else if (type == 7) {
			// Spin button: Integer and Long values widen to Double, and strings parse as double;
			// unparseable strings are ignored.
			if (!isValidCellAddress)
				return;

			if (linkSheet != null) {
				Object obj = linkSheet.getCellValue(linkedCell.getStartRow(), linkedCell.getStartColumn());
				if (obj != null) {
					if (obj instanceof Integer)
						obj = Double.valueOf(((Integer) obj).doubleValue());
					if (obj instanceof Long)
						obj = Double.valueOf(((Long) obj).doubleValue());
					if (obj instanceof Double) {
						double temp = ((Double) obj).doubleValue();
						((EIOSpinButton) component).setValue(temp);
					} else if (obj instanceof String) {
						try {
							Double temp = Double.valueOf((String) obj);
							if (temp != null) {
								double temps = temp.doubleValue();
								((EIOSpinButton) component).setValue(temps);
							}
						} catch (Exception ex) {
						}
					}
				}
			}
		}

	}

	/**
	 * Marks this option button as the chosen one of its group in the property maps. This button
	 * gets selected TRUE and others with the same group name (ignoring case) get FALSE, across
	 * slide, auxSheet and sheet siblings. The Swing selection itself is left to the ButtonGroup.
	 * On a sheet, the listeners of each sibling are detached first. This button's 1-based position
	 * in getColumnCells is then written to the linked cell (the third gives 3), and the listeners
	 * are restored.
	 */
	@Override
	public void finishEdit() {
		//动态变化选项组中的其他值的具体实现
		Vector objs = null;
		if (slide != null) {
			objs = getCells(slide);
			if (objs != null && objs.size() > 0) {
				int size = objs.size();
				for (int i = 0; i < size; i++) {
					MacroComponentContainer cc = (MacroComponentContainer) objs.get(i);
					if (cc != this) {
						if (((EIOOptionButton) component).getGroupName().equalsIgnoreCase(((EIOOptionButton) cc.getComponent2()).getGroupName())) {
							cc.setProperty("selected", Boolean.FALSE);
						}
					} else {
						setProperty("selected", Boolean.TRUE);
					}
				}
			}
		}
		if (auxSheet != null) {
			objs = getRowCells(auxSheet);
			if (objs != null && objs.size() > 0) {
				int size = objs.size();
				for (int i = 0; i < size; i++) {
					MacroComponentContainer cc = (MacroComponentContainer) objs.get(i);
					if (cc != this) {
						if (((EIOOptionButton) component).getGroupName().equalsIgnoreCase(((EIOOptionButton) cc.getComponent2()).getGroupName())) {
							cc.setProperty("selected", Boolean.FALSE);
						}
					} else {
						setProperty("selected", Boolean.TRUE);
					}
				}
			}
		}
		if (sheet != null) {
			objs = getColumnCells(sheet);
			if (objs != null && objs.size() > 0) {
				int size = objs.size();
				for (int i = 0; i < size; i++) {
					MacroComponentContainer cc = (MacroComponentContainer) objs.get(i);
					cc.showEditor();
				}
				for (int i = 0; i < size; i++) {
					MacroComponentContainer cc = (MacroComponentContainer) objs.get(i);
					if (cc != this) {
						if (((EIOOptionButton) component).getGroupName().equalsIgnoreCase(((EIOOptionButton) cc.getComponent2()).getGroupName())) {
							cc.setProperty("selected", Boolean.FALSE);
						}
					} else {
						setProperty("selected", Boolean.TRUE);
						if (isValidCellAddress) {
							setTargetValue((long) (i + 1));
						}

					}
				}
				for (int i = 0; i < size; i++) {
					MacroComponentContainer cc = (MacroComponentContainer) objs.get(i);
					if (!isExistActionListener(cc))
						cc.refreshEditor();
				}
			}
		}

	}

	/**
	 * Resolves text as a defined name into ranges. The text is parsed with CellReferenceParser on
	 * this sheet, and the name entry is looked up by index for the active id and scope. The
	 * entry's content and owner id go into a SheetStorage created by reflection, and the ranges
	 * are resolved within the sheet's maximum row and column. Each range's sheetIndex is set to
	 * this sheet's index. Returns null when there is no sheet, no parse or no entry.
	 */
	@Override
	public CellRange[] getEditorsByName(String editor) {
		CellRange[] ranges = null;
		if (sheet != null) {
			CellRange temp = CellReferenceParser.parseFormula(editor, sheet);
			if (temp != null) {
				int mtxid = temp.resolveNameIndex(sheet.getSheet().getDocument().getApp().getActiveId());
				SheetClipboard c = sheet.getSheet().getNameEntry(
						mtxid, temp.scope);
				if (c != null) {
					SheetStorage mt = (SheetStorage) ReflectUtil.newInstance2("g.a5.b.c");
					mt.setContent(c.getContent());
					mt.setOwnerId(c.getOwner().getId());
					ranges = sheet.resolveRanges(mt, sheet.getMaxRow(), sheet.getMaxColumn());
					if (ranges != null && sheet != null) {
						for (int i = 0; i < ranges.length; i++) {
							ranges[i].sheetIndex = sheet.getIndex();
						}
						return ranges;
					}
				}
			}
		}

		return ranges;
	}

	/**
	 * Parses editor as a reference on this sheet and reports whether it was valid. Null or empty
	 * text, or no sheet, gives false without parsing.
	 */
	@Override
	public boolean hasEditor(String editor) {
		if (editor != null && !editor.equals("") && sheet != null) {
			ReferenceParser.parse(sheet.getSheet(), editor);
			return sheet.getParseResult().isValid();
		}
		return false;
	}

	/**
	 * List selection writer for single-selection lists only. The value goes to the cell as a
	 * Double when it parses, or else as itself; in formMode the 1-based selected index goes
	 * instead. A null selection writes nothing.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (e.getSource() instanceof EIOListBox) {
			EIOListBox box = (EIOListBox) e.getSource();
			if (box.getSelectedValue() == null)
				return;
			Object obj = box.getSelectedValue();
			if (box.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
				if (!isValidCellAddress)
					return;

				showEditor();
				Object value;
				try {
					value = Double.valueOf(obj.toString());
				} catch (NumberFormatException ex) {
					value = box.getSelectedValue();
				}
				Object formMode = getNamedValue("formMode");
				if (formMode != null && !formMode.equals(false)) {
					if (formMode.equals(true)) {
						setTargetValue((long) (((EIOListBox) component).getSelectedIndex() + 1));
					}
				} else {
					setTargetValue(value);
				}
				refreshEditor();
			}
		}

	}

	/**
	 * Writes, despite its name, the control to out in the layout writeSegment reads: the class
	 * name, the property count, then per key its name, a tag and the value. Before that, combo and
	 * list items are joined with ';' after each one (a, b gives "a;b;"). The selection (combo item
	 * text, list Integer index) and onlyID are also put into the map, so these keys remain there
	 * afterwards. A null map writes -1 as the count. cls must be set.
	 */
	@Override
	public long writeSegmentHeader(RecordStream out, DoorData source, int sheet,
			int flag) throws IOException {
		Color color = null;
		int marker = -1;
		Object temp = null;
		out.writeString(cls.getName());
		if (properties != null) {
			if (component instanceof EIOComboBox) {
				DefaultComboBoxModel dml = (DefaultComboBoxModel) ((EIOComboBox) component).getModel();
				int size = dml.getSize();
				String items = "";
				for (int i = 0; i < size; i++) {
					items += dml.getElementAt(i).toString() + ";";
				}
				if (size > 0) {
					properties.put("items", items);
				}
				if (dml.getSelectedItem() != null)
					properties.put("selectItem", dml.getSelectedItem().toString());
				else
					properties.put("selectItem", null);
			}
			if (component instanceof EIOListBox) {
				DefaultListModel dml = (DefaultListModel) ((EIOListBox) component).getModel();
				int size = dml.getSize();
				String items = "";
				for (int i = 0; i < size; i++) {
					items += dml.getElementAt(i).toString() + ";";
				}
				if (size > 0) {
					properties.put("items", items);
				}
				properties.put("selectItem", new Integer(((EIOListBox) component).getSelectedIndex()));
			}
			properties.put("onlyID", onlyID);
			Set key = properties.keySet();

			out.writeInt(key.size());
			for (String propertyName : (Set<String>) key) {
				out.writeString(propertyName);
				// Icon and picture keys write tag 0 plus the path string; null paths write tag -1.
				if (propertyName.equalsIgnoreCase("picture") || propertyName.equalsIgnoreCase("icon")) {
					temp = properties.get(propertyName);
					if (temp == null)
						out.writeTag(-1);
					else {
						out.writeTag(0);
						out.writeString(temp.toString());
					}
					continue;
				}
				temp = properties.get(propertyName);
				// One tag per supported value type; the reader must keep the same field order for
				// each tag.
				if (temp instanceof Integer) {
					out.writeTag(1);
					out.writeInt(((Integer) temp).intValue());
				} else if (temp instanceof Boolean) {
					out.writeTag(2);
					out.writeBoolean(((Boolean) temp).booleanValue());
				} else if (temp instanceof Character) {
					out.writeTag(3);
					out.writeMark(((Character) temp).charValue());
				} else if (temp instanceof String) {
					out.writeTag(4);
					out.writeString((String) temp);
				} else if (temp instanceof Double) {
					out.writeTag(8);
					out.writeDouble(((Double) temp).doubleValue());
				} else if (temp instanceof Float) {
					out.writeTag(9);
					out.writeFloat(((Float) temp).floatValue());
				} else if (temp instanceof Color) {
					out.writeTag(16);
					out.writeColor((Color) temp);
				} else if (temp instanceof Font) {
					out.writeTag(17);
					out.writeString(((Font) temp).getFamily());
					// Font order here is family, size, style.
					int size = ((Font) temp).getSize();
					int style = ((Font) temp).getStyle();
					out.writeInt(size);
					out.writeInt(style);
				} else if (temp instanceof Rectangle) {
					out.writeTag(22);
					int x = ((Rectangle) temp).x;
					int y = ((Rectangle) temp).y;
					int width = ((Rectangle) temp).width;
					int height = ((Rectangle) temp).height;
					out.writeInt(x);
					out.writeInt(y);
					out.writeInt(width);
					out.writeInt(height);
				} else if (temp instanceof MatteBorder) {
					out.writeTag(64);
					Insets is = ((MatteBorder) temp).getBorderInsets();
					// Insets are written top, left, right, bottom.
					int top = is.top;
					int left = is.left;
					int right = is.right;
					int bottom = is.bottom;
					out.writeInt(top);
					out.writeInt(left);
					out.writeInt(right);
					out.writeInt(bottom);
					out.writeColor(((MatteBorder) temp).getMatteColor());
				} else if (temp instanceof LineBorder) {
					out.writeTag(65);
					Color c1 = ((LineBorder) temp).getLineColor();
					int size = ((LineBorder) temp).getThickness();
					boolean isE = ((LineBorder) temp).getRoundedCorners();
					out.writeColor(c1);
					out.writeInt(size);
					out.writeBoolean(isE);
				} else if (temp instanceof BevelBorder) {
					out.writeTag(66);
					int size = ((BevelBorder) temp).getBevelType();
					Color c1 = ((BevelBorder) temp).getHighlightOuterColor();
					Color c2 = ((BevelBorder) temp).getHighlightInnerColor();
					Color c3 = ((BevelBorder) temp).getShadowOuterColor();
					Color c4 = ((BevelBorder) temp).getShadowInnerColor();
					out.writeInt(size);
					out.writeColor(c1);
					out.writeColor(c2);
					out.writeColor(c3);
					out.writeColor(c4);
				} else if (temp instanceof EmptyBorder) {
					out.writeTag(67);
					Insets is = ((EmptyBorder) temp).getBorderInsets();
					int top = is.top;
					int left = is.left;
					int right = is.right;
					int bottom = is.bottom;
					out.writeInt(top);
					out.writeInt(left);
					out.writeInt(right);
					out.writeInt(bottom);
				} else if (temp instanceof EtchedBorder) {
					out.writeTag(68);
					int top = ((EtchedBorder) temp).getEtchType();
					Color left = ((EtchedBorder) temp).getHighlightColor();
					Color right = ((EtchedBorder) temp).getShadowColor();
					out.writeInt(top);
					out.writeColor(left);
					out.writeColor(right);
				} else if (temp instanceof TitledBorder) {
					out.writeTag(69);
					// A titled border must wrap an EtchedBorder, or this cast fails.
					EtchedBorder etched = (EtchedBorder) ((TitledBorder) temp).getBorder();
					int top = etched.getEtchType();
					Color left = etched.getHighlightColor();
					Color right = etched.getShadowColor();
					out.writeInt(top);
					out.writeColor(left);
					out.writeColor(right);
					String title = ((TitledBorder) temp).getTitle();
					int justification = ((TitledBorder) temp).getTitleJustification();
					int position = ((TitledBorder) temp).getTitlePosition();
					out.writeString(title);
					out.writeInt(justification);
					out.writeInt(position);
					out.writeColor(((TitledBorder) temp).getTitleColor());
					Font font = ((TitledBorder) temp).getTitleFont();
					String family = font.getFamily();
					int size = font.getSize();
					int style = font.getStyle();
					out.writeString(family);
					out.writeInt(size);
					out.writeInt(style);
				} else if (temp instanceof Cursor) {
					out.writeTag(26);
					out.writeInt(((Cursor) temp).getType());
				} else if (temp == null) {
					out.writeTag(32);
				}
			}

			return -1L;
		} else {
			out.writeInt(-1);
			return -1L;
		}

	}

	/**
	 * Unbinds from the host and shape but keeps component, properties and type. The listeners
	 * detached at the start are not reattached here.
	 */
	@Override
	public void detach() {
		if (component != null) {
			showEditor();
			if (component instanceof EIOOptionButton) {
				if (group != null)
					removeGroup((EIOOptionButton) component);
			}
		}
		realSheet = null;
		solidObject = null;
		shapeMediator = null;
		sheet = null;
		slide = null;
		auxSheet = null;
		fillRange = null;
		linkedCell = null;
		linkBook = null;
		linkSheet = null;
		fillRangeSheet = null;
		isValidCellAddress = false;
		isValidRangeAddress = false;
		zoomFont = null;

	}

	@Override
	public Image getImage() {

		return null;
	}

	@Override
	public void fireEvent(String string, Object oldValue, Object newValue) {

	}

	/**
	 * Sets the scale for the font. A missing font property is seeded from the component. zoomFont
	 * is rebuilt when absent or when the scale changed: 11 pt at 1.5 gives 16 (16.5 truncated).
	 */
	@Override
	public void setAlpha(float lev) {
		float oldzoom = zoom;
		zoom = lev;
		if ((Font) properties.get("font") == null)
			properties.put("font", component.getFont());
		Font temp = (Font) properties.get("font");
		if (zoomFont == null) {
			if (temp != null) {
				zoomFont = new Font(temp.getFontName(), temp.getStyle(), (int) (temp.getSize() * zoom));
			}
		} else if (oldzoom != zoom) {
			if (temp != null) {
				zoomFont = new Font(temp.getFontName(), temp.getStyle(), (int) (temp.getSize() * zoom));
			}
		}
	}

	// 获取容器内组件按缩放比例调整后的字体
	@Override
	public Font getEditorFont() {
		return zoomFont;

	}

	/**
	 * Returns the disposed flag.
	 */
	@Override
	public boolean isPreviewing() {
		return disposed;
	}

	@Override
	public int getClickMode() {
		return -1;
	}

	@Override
	public void setSheetCell(SheetModel2 sheet) {
		this.sheet = sheet;

	}

	@Override
	public int getAttrType() {
		return 0;
	}

	@Override
	public int getLevel() {
		return 0;
	}

	@Override
	public boolean isVisibleEditor() {
		return isRangePrint;
	}

	@Override
	public void setVisibleEditor(boolean isVisible) {
		this.isRangePrint = isVisible;
	}

	@Override
	public boolean isFocused() {
		return isPaintShape;
	}

	@Override
	public void dispatchEvent(MouseEvent e, JComponent editor, float dx, float dy,
			float x, float y, double transX, float transY, float transZoom) {

	}

	@Override
	public Point2D getEditorOffset() {
		return new Point2D.Float(0, 0);
	}

	@Override
	public BufferedImage getPreviewImage() {
		return image;
	}

	// 解析onAction方法
	private void runMacro() {
		// Runs the onAction text through the macro engine with -1; null or empty text runs
		// nothing.
		String action = null;
		if (properties != null) {
			action = (String) properties.get("onAction");
		}
		if (action != null && !"".equals(action)) {
			mainControl.getMacroEngine().run(action, -1L);
		}
	}

	//动态刷新组内成员的引用单元格为选项按钮的
	private void setEOBCellValue() {
		// Writes the 1-based position of the first selected option button in getColumnCells, or 0
		// when none is selected; the second of three gives 2.
		if (type == 4) {

			Vector vc = getColumnCells(sheet);
			int value = 0;
			if (vc != null && vc.size() > 0) {
				for (int i = 0; i < vc.size(); i++) {
					MacroComponentContainer macroCpt = (MacroComponentContainer) vc.get(i);
					EIOOptionButton node = (EIOOptionButton) macroCpt.getComponent2();
					if (node.isSelected()) {
						value = i + 1;
						break;
					}
				}
			}
			setTargetValue((long) value);
		}
	}

	/**
	 * 动态更新组内的其他控件的引用单元为某一特定的控件 
	 * @param ref 输入的引用单元格
	 */
	private void processOtherEOB(String ref) {
		// The sheet's other option buttons get this link when it is valid and in this book, or
		// else lose theirs. Each is updated with its listeners detached, so its own propertyChange
		// does not run processOtherEOB again.
		if (type == 4 && sheet != null) {
			Vector vc = getColumnCells(sheet);
			if (vc != null && vc.size() > 0) {
				if (isValidCellAddress && linkBook != null && linkBook == sheet.getSheet()) {
					for (int i = 0; i < vc.size(); i++) {
						MacroComponentContainer control = (MacroComponentContainer) vc.get(i);
						if (control != this) {

							control.linkedCell = linkedCell;
							control.linkSheet = linkSheet;
							control.linkBook = linkBook;
							control.isValidCellAddress = true;

							control.showEditor();
							((IBean) control.component).setLinkedCell(ref);
							control.setProperty("linkedCell", ref);
							control.refreshEditor();
						}
					}
				} else {
					for (int i = 0; i < vc.size(); i++) {
						MacroComponentContainer control = (MacroComponentContainer) vc.get(i);
						if (control != this) {

							control.linkedCell = null;
							control.linkSheet = null;
							control.isValidCellAddress = false;

							control.showEditor();
							((IBean) control.component).setLinkedCell(null);
							control.setProperty("linkedCell", null);
							control.refreshEditor();
						}
					}

				}
			}
		}
	}

	/**
	 * 如果有为true的选项，返回值，否则返回null
	 * @return
	 */
	private MacroComponentContainer getSelectedMCC() {
		// Returns the first selected option button in getColumnCells order, or null.
		MacroComponentContainer mcc = null;
		if (type == 4 && sheet != null) {
			Vector vc = getColumnCells(sheet);
			if (vc != null && vc.size() > 0) {
				for (int i = 0; i < vc.size(); i++) {
					MacroComponentContainer control = (MacroComponentContainer) vc.get(i);
					if (((EIOOptionButton) control.component).isSelected()) {
						mcc = control;
						break;
					}
				}
			}
		}
		return mcc;
	}

	/**
	 * 判断控件是否存在ActionListener 避免refreshEditor()
	 * @param cc MacroComponentContainer
	 * @return true/false
	 */
	private boolean isExistActionListener(MacroComponentContainer cc) {
		// Looks for cc itself among its option button's action listeners, comparing with equals.
		// The check depends on this container's type, not cc's: the result is false whenever this
		// container is not an option button.
		boolean isExist = false;
		if (type == 4) {
			ActionListener[] list = ((EIOOptionButton) cc.component).getActionListeners();
			for (int i = 0; i < list.length; i++) {
				if (list[i].equals(cc)) {
					isExist = true;
					break;
				}
			}
		}
		return isExist;
	}

}
