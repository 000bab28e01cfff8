/*
 * An undoable shape change with many uses, picked by actionType. Some types put back one of two
 * stored ints, others run a CommandRunner update, set selection or edit state, or swap a flipped
 * flag. Each constructor fills only the fields its kind needs. Undo calls applyProperty(true) and
 * redo calls applyProperty(false), and selectOnApply decides which of the two also runs
 * applySelection.
 */
package shape.undo;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import app.doc.util.TextEditor;
import sheet.edit.Command;
import app.editor.input.TextContent;
import app.clipboard.ShapeEditView;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.layout4.CommandRunner;

public class ShapePropertyAction extends Command {
	private static final long serialVersionUID = 3816883783137796527L;
	public static final int SMART_ART_TYPE = 0;
	public static final int COLOR_TYPE = 1;
	public static final int STYLE_TYPE = 2;
	public static final int FLAG_TYPE = 3;
	public static final int OPERATOR_ON = 4;
	public static final int OPERATOR_OFF = 5;
	public static final int SMART_ART_ARRANGE = 6;
	
	public static final int SELECT_ON = 8;
	public static final int SELECT_OFF = 9;
	
	public static final int FLAG_TOGGLE = 10;
	public static final int LAYOUT_TYPE = 11;
	// 从左到右或从右到左
	public static final int LEFT_TO_RIGHT = 12;
	// 区别不同的节点
	public static final int NODE_TYPE = 13;
	
	public static final int OPERATOR2_ON = 14;
	public static final int OPERATOR2_OFF = 15;
	/** deselect all objects when receives this action
	 * 
	 */
	public static final int DESELECT_ALL = 16;
	
	/**
	 * 选择所有文本内容
	 * */
	public static final int EDIT_TEXT =17;
	private ISolidObject shape;
	/**
	 * Stored from the constructor's from argument and written back on undo.
	 */
	private int onValue;
	/**
	 * Stored from the to argument and written back on redo.
	 */
	private int offValue;
	private int actionType;
	/**
	 * For SELECT types it holds the editing state; for FLAG_TOGGLE it holds the flipped value to
	 * write next.
	 */
	private boolean flag;
	
	private CommandRunner operator;

	private IShapeMediator mediator;
	/**
	 * True means selection follows undo; false means it follows redo.
	 */
	private boolean selectOnApply;

	public ShapePropertyAction(ISolidObject shape, int actionType) {
		this(shape, actionType, null, null);
	}
	
	public ShapePropertyAction(ISolidObject shape, int actionType, CommandRunner operator, IShapeMediator mediator) {
		this.shape = shape;
		this.actionType = actionType;
		this.operator = operator;
		this.mediator = mediator;
	}
	
	/**
	 * Use with the value kinds such as SMART_ART_TYPE or COLOR_TYPE; mediator and operator stay
	 * null here.
	 */
	public ShapePropertyAction(ISolidObject shape, int from, int to, int actionType) {
		this.shape = shape;
		this.onValue = from;
		this.offValue = to;
		this.actionType = actionType;
	}
	
	public ShapePropertyAction(ISolidObject shape, int actionType, boolean bOn, IShapeMediator mediator) {
		this.shape = shape;
		this.actionType = actionType;
		this.flag = bOn;
		this.mediator = mediator;
	}
	
	public ShapePropertyAction(ISolidObject shape, int actionType, IShapeMediator mediator, boolean selectOnApply) {
		this.shape = shape;
		this.actionType = actionType;
		this.mediator = mediator;
		this.selectOnApply = selectOnApply;
	}

	@Override
	public boolean undo() {
		if(!super.undo())
			return false;

		applyProperty(true);

		if (selectOnApply)
			applySelection();

		return true;
	}

	@Override
	public boolean redo() {
		if(!super.redo())
			return false;
		
		applyProperty(false);

		if (!selectOnApply)
			applySelection();
		
		return true;
	}

	private void applySelection() {
		// Selects the shape, starts editing it, and, if its data is text with a controller and a
		// document model, runs controller command 6 on that model.
		if (this.actionType == EDIT_TEXT) {
			mediator.select(shape, true, false, true);
			mediator.getView().beginEdit(shape);
			SolidContentInterface data = shape.getDataByPointer();
			if(data != null && data instanceof TextContent){
				TextEditor textEditor = ((TextContent)data).getEditor();
				if(textEditor != null && textEditor.getComponent()!= null &&  textEditor.getComponent().getController() != null && ((TextContent)data).getDocumentModel() != null){
					textEditor.getComponent().getController().execute((byte)6, ((TextContent)data).getDocumentModel(), false);
				}
			}
		} else if (actionType == DESELECT_ALL){
			mediator.deSelectAll();
		}
	}

	/**
	 * on is true for undo, which uses onValue, and false for redo, which uses offValue.
	 */
	private void applyProperty(boolean on) {
		if (actionType == SMART_ART_TYPE) {
			shape.setJalsaLio_Type(on ? onValue : offValue);
			// A type change also marks the employee data as changed.
			shape.setEmployeeChangeed(true);
		} else if (actionType == SMART_ART_ARRANGE) {
			((JalsaLioShape)shape).setLayoutFlag(on ? onValue : offValue);
		} else if (actionType == COLOR_TYPE) {
			shape.setJalsaLio_ColorType(on ? onValue : offValue);
		} else if (actionType == STYLE_TYPE) {
			shape.setJalsaLio_Style(on ? onValue : offValue);
		} else if (actionType == FLAG_TYPE) {
			shape.setJalsaLioFlag(on ? onValue : offValue);
		} else if (actionType == LAYOUT_TYPE) {
			shape.setJalsaLioLayoutType(on ? onValue : offValue);
		} else if (actionType == LEFT_TO_RIGHT) {
			int lefttoright = on ? onValue : offValue;
			// A stored value of 1 means left to right; any other value means right to left.
			shape.setLayoutFromLeftToRight(lefttoright == 1);
		} else if (actionType == NODE_TYPE) {
			shape.setNodeType(on ? onValue : offValue);
		} else if (operator != null && actionType == OPERATOR_ON && on
				|| actionType == OPERATOR_OFF && !on) {
			// OPERATOR_ON acts on undo and OPERATOR_OFF acts on redo.
			operator.updateShape(mediator, shape, false);
		} else if (operator != null && actionType == OPERATOR2_ON && on
				|| actionType == OPERATOR2_OFF && !on) {
			operator.updateJalsaLio((JalsaLioShape)shape, mediator);
		}else if (mediator != null && mediator.getAppType() != 2
				&& actionType == SELECT_ON && on
				|| actionType == SELECT_OFF && !on) {
			// The view is cast to ShapeEditView, so the mediator's view must be one.
			shape.setSelected(mediator.getView(), true);
			((ShapeEditView) mediator.getView()).setEditObject(shape);
			((ShapeEditView) mediator.getView()).setEditing(flag);
		} else if(actionType == FLAG_TOGGLE){
			// Writes the stored flag and keeps the old state, so undo and redo flip it back and
			// forth. For example, stored true over a shape with false sets true, then stores
			// false.
			boolean temp = ((ShapeObject)shape).isFlipped();
			((ShapeObject)shape).setFlipped(flag);
			flag =temp;
		}
	}
	
	/**
	 * 若是删除掉，则对shape的引用也删除掉
	 */
	@Override
	public void die() {
		super.die();
		this.shape = null;
	}

}
