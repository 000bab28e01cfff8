/*
 * Routes integer-coded Invoker requests to shape-mediator lookups and to shape selection and
 * scrolling. Code 12 takes the mediator from a callback handler, code 5 finds one from a binder
 * name and object index, and codes 6 and 4 scroll to a shape or select it and scroll. The class
 * keeps no state.
 */
package app.shape.sync;

import app.doc.border.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doors.model.ClipUtils;
import app.doors.model.Invoker;
import app.chart.interaction.CommentShape;
import app.sheet.view.EditSessionHandler;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

/**
 * 图形选中处理器。
 * 提供根据回调返回当前图形中介器、按工作表名和索引查找图形中介器、选中并滚动到指定图形等功能。
 */
public class ShapeSelectHandler implements Invoker {
	@Override
	public int getCount() { return 0; }

	@Override
	public Object invoke(int code, Object... args) {
		// Unknown codes return null; arguments are cast without checks, so wrong types or too few
		// arguments throw.
		switch (code) {
			case 12:
				return findMediator((CallbackHandler) args[0]);

			case 6:
				scrollToShape((IShapeMediator) args[0], (ISolidObject) args[1]);
				return null;

			case 5:
				// Arguments are binder name, object index and context; a missing binder or object
				// gives null.
				Document2 doc = ((AppContext2) args[2]).getDocumentManager().findBinder((String) args[0]);
				if (doc == null) {
					return null;
				}
				DoorData oleObj = doc.getObject((int) args[1]);
				if (oleObj == null) {
					return null;
				}
				// The editor is looked up for a copy of the object; if none is found the result is
				// null.
				TextEditor pivotEdit = EditorHelper.getNavigationService().getEditor(oleObj.copy(), 12);
				IShapeMediator shape = pivotEdit == null ? null : pivotEdit.getShapeMediator();
				return shape;

			case 4:
				selectAndScroll((IShapeMediator) args[0], (ISolidObject) args[1]);
				return null;
		}

		return null;
	}

	private IShapeMediator findMediator(CallbackHandler editSessionHandler) {
		IShapeMediator mediator = (IShapeMediator) editSessionHandler
				.queryValue(18, null);
		// The handler's mediator is replaced by the panel's only when all four checks pass;
		// otherwise it is returned as queried, possibly null.
		if (mediator != null && mediator.getView() != null
				&& mediator.getView().getAppType() == 3
				&& editSessionHandler instanceof EditSessionHandler
				&& ((EditSessionHandler) editSessionHandler).getPanel() != null) {
			mediator = (IShapeMediator) ((EditSessionHandler) editSessionHandler)
					.getPanel().invoke(21, null);
		}
		return mediator;
	}

	private void scrollToShape(IShapeMediator mediator, ISolidObject shape) {
		mediator.scrollShapeToVisible(mediator.getView(), shape);
	}

	private void selectAndScroll(IShapeMediator mediator, ISolidObject shape) {
		// For type 1 shapes, the border-resolved object is selected and edited before the shape is
		// selected in the text editor, whose changes are flushed before the mediator syncs.
		if (shape.getApplicationType() == 1) {
			TextEditor textEditor = EditorHelper.getNavigationService().getEditor(mediator.getActiveCellSheet(), 12);
			ISolidObject editObject = EditorHelper.getTextService().resolveObject(textEditor.getSheetModel(), 
					BorderUtil.resolveBorder(textEditor.getSheetModel(), shape), true);
			mediator.select(editObject, true, false, true);
			mediator.getView().beginEdit(editObject);
			textEditor.getShapeMediator().select(shape, true);
			textEditor.flushChanges();
			mediator.synchronizeState(shape);
		} else {
			// The mediator must be a CommentShape here, or the cast throws.
			mediator.select(shape, true, false, true);
			((CommentShape) mediator).scrollShapeToVisible(((CommentShape) mediator).getView(), shape);
		}
	}
}
