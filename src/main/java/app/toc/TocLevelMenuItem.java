/*
 * Menu item that inserts a table of contents in one of three preview styles. When clicked at menu
 * position 0, 1 or 2, it first ends any chart editing in progress on the first selected shape. It
 * then turns the position into a style number, records it in the shared checkbox state and selects
 * the matching style. Finally it applies the style to the active editor, disables tool panel item
 * 14 and inserts a contents field over the current selection.
 */
package app.toc;

import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EMenuSelectionManager;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.word.edit.style.TocStyles;
import app.index.edit.TocBuilder;
import app.chart.data.ChartObject;
import emo.chart.control.ChartControl;
import app.word.ui.util.CheckBoxUtility;
import app.editor.input.SelectionUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

public class TocLevelMenuItem extends EMenuItem implements ActionListener {

	private static final long serialVersionUID = 1L;

	private AppContext2 host;
	private EMenu menu;
	private EMenuItem[] levelItems;
	private String[] labels;
	private TocIcon[] tocIcons;
	private List items;
	private TextEditor view;
	private int level;
	private boolean busy;

	public TocLevelMenuItem(AppContext2 host, int level, String name, Object value, int index, int command) {
		super(name, value, index, command);
		this.host = host;
		this.level = level;
		// The item listens to itself, so clicking it runs actionPerformed with this item as the
		// event source.
		addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();
		if (object instanceof EMenuItem) {
			int order = ((EMenuItem) object).order;
			EMenuSelectionManager.clearPath();
			// Only menu positions 0 to 2 do anything. Any other order value is ignored after the
			// menu path is cleared.
			if (order < 3 && order >= 0) {
				TextEditor editor = EditorHelper.getActiveEditor(host);
				IShapeMediator core = editor.getShapeMediator();
				if (core != null){
					ISolidObject[] selectedShapes = core.getSelectedObjects();
					// This applies only when the first selected shape holds chart data. The editor
					// is fetched again after stopEditing, so the contents field goes into
					// whichever editor is active once chart editing has ended.
					if (selectedShapes != null && selectedShapes.length > 0 && selectedShapes[0].getDataByPointer() instanceof ChartObject) {
						ChartControl ce = ((ChartObject) selectedShapes[0].getDataByPointer()).getChartEditor();
						if (ce != null && ce.isReady()) {
							ce.stopEditing();
							editor = EditorHelper.getActiveEditor(host);
						}
					}
				}
				// menu positions 0, 1, 2 map to styles 0, 2, 5
				this.order = order == 0 ? 0 : 3*order-1;
				// Style 0, from position 0, counts as the cancel choice and selects style 0. Any
				// other position selects its mapped style.
				boolean cancel = this.order==0;
				CheckBoxUtility.selectedStyle = this.order;
				if (cancel) {
					TocStyles.select(0);
				} else {
					TocStyles.select(this.order);
				}
				// The style name is read after the selection is made, so it matches the style just
				// chosen.
				String tocName = TocStyles.getSelectedName();
				SelectionUtil.applyStyle(host, this.order, 2);
				((TocBuilder)editor.getToolPanel().getItem(14)).setEnabled(false);
				// The contents field replaces the span from the selection start to the selection
				// end, using the chosen style name.
				editor.getFieldHandler().insertToc(editor, editor.getSelectionStart(), editor.getSelectionEnd(), tocName);
			}
		}
	}
}
