package app.macro.props;

import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.macro.model.BeanHolder;
import emo.macro.model.MacroAttribute;
import emo.macro.model.MacroDocument;
import emo.system.AppContext2;
import app.macro.run.MacroFormWindow;
import app.view.control.ViewContext;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * The property table of the property pane: it shows the properties of the objects selected in
 * the macro tree or on a form, one row a property, and lets the second column be edited. A form
 * window, a macro document and a module file show their name only; a held control shows the
 * properties of its component; other objects show the bean properties that they all share.
 */
public class EditableTable extends JTable {

	private static final long serialVersionUID = 1L;

	private final AppContext2 context;

	private final PropertyTableCellEditor valueEditor;

	/**
	 * The objects whose properties are shown.
	 */
	private Object[] values = new Object[0];

	/**
	 * The view the shown sheet or data belongs to, or null.
	 */
	private ViewContext viewContext;

	public EditableTable(AppContext2 context, PropertyTabbedPane pane) {
		this.context = context;
		valueEditor = new PropertyTableCellEditor(context.getSession(), pane);
		setFont(UIConstants.FONT);
		setRowHeight(UIConstants.DPIAdjust(16));
		setGridColor(UIConstants.C2019_BUTTON_NORMAL_BORDER);
		setBackground(UIConstants.OBJECT_BACKCOLOR);
		getTableHeader().setFont(UIConstants.FONT);
		getTableHeader().setReorderingAllowed(false);
		getTableHeader().setDefaultRenderer(new HeaderRenderer());
		setModel(new DefaultTableModel());
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		return column == 1 ? valueEditor : super.getCellEditor(row, column);
	}

	/**
	 * Shows the properties of the given objects.
	 */
	public void setValues(Object[] objects) {
		if (isEditing()) {
			getCellEditor().cancelCellEditing();
		}
		values = objects != null ? objects : new Object[0];
		setModel(createModel());
	}

	public Object[] getValues() {
		return values;
	}

	/**
	 * @return the objects whose properties the rows show: the components of held controls, the
	 *         objects themselves otherwise
	 */
	public Object[] getBeans() {
		Object[] beans = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			beans[i] = values[i] instanceof BeanHolder ? ((BeanHolder) values[i]).getValue() : values[i];
		}
		return beans;
	}

	/**
	 * @return the holder of the one control shown, or null when the table shows anything else
	 */
	public BeanHolder getBeanHolder() {
		return values.length == 1 && values[0] instanceof BeanHolder ? (BeanHolder) values[0] : null;
	}

	/**
	 * Shows the properties of a sheet of the given view.
	 */
	public void setModel(SheetModel2 model, ViewContext vc) {
		viewContext = vc;
		setValues(model == null ? null : new Object[] { model });
	}

	/**
	 * Shows the properties of the data of a document of the given view.
	 */
	public void setData(DoorData data, ViewContext vc) {
		viewContext = vc;
		setValues(data == null ? null : new Object[] { data });
	}

	/**
	 * Reads the shown properties again, after the objects changed in the given view.
	 */
	public void refresh(ViewContext vc) {
		if (vc != null && viewContext != null && vc != viewContext) {
			return;
		}
		setValues(values);
	}

	private javax.swing.table.TableModel createModel() {
		if (values.length == 0) {
			return new DefaultTableModel();
		}
		if (values[0] instanceof MacroFormWindow) {
			return new NamePropertyTableModel(this);
		}
		if (values[0] instanceof MacroDocument) {
			return new MacroPropertyTableModel(this);
		}
		if (values[0] instanceof MacroAttribute) {
			return new FileNamePropertyTableModel(this);
		}
		Object[] beans = getBeans();
		ArrayList descriptors = new ArrayList();
		for (int i = 0; i < beans.length; i++) {
			if (beans[i] == null) {
				continue;
			}
			try {
				BeanInfo info = Introspector.getBeanInfo(beans[i].getClass());
				descriptors.add(info.getPropertyDescriptors());
			} catch (IntrospectionException e) {
				descriptors.add(new PropertyDescriptor[0]);
			}
		}
		return new PropertyTableModel(context, descriptors.isEmpty() ? null : descriptors, beans);
	}
}
