/*
 * Keeps the application's action flags and command items in step with what is selected in a text
 * editor's shape view. refresh sorts the selection into an integer command type through
 * resolveCommandType, getObjectCommand and resolveCommand, and caches it in commandType. When that
 * type changes, refresh clears status bits, lets updateButtons enable or disable items for the
 * type, updates edge menus and then calls the onRefresh hook. applyCommand takes its own route
 * through resolveInitialCommand and getLevel to choose a toolbar level, then ends the edit. Other
 * public methods set flags for pen mode, selection state, activity, modes and formatting, each
 * through the inherited mainControl, so mainControl must be set before they run and must not be
 * used after release.
 */
package app.doc.util;

import app.chart.style2.LineWidthManager;
import app.doc.layout.DocumentHelper2;
import g.a9.e.fieldformat.FieldHandler;
import doc.api.text.event.InputListener;
import app.doc.model.DocumentModel;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.Document2;
import emo.ebeans.UIConstants;
import emo.ebeans.data.Methods;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.CommandStateController;
import emo.system.ValueResolver;
import ui.controls.ListItem;

import java.util.Hashtable;
import java.util.Vector;

public class ShapeStateHandler extends Methods implements ValueResolver, InputListener { 
	/**
	 * Last command type applied by refresh; it starts at -1 and resetState sets it back to -1, so
	 * the next refresh compares against that value.
	 */
	protected int commandType = -1;	
	/**
	 * Last mode stored by setPenMode; changes are compared by toStateIndex group, not by the raw
	 * value.
	 */
	protected int penMode = -1;
	/**
	 * Last state handled by updateSelectionState; a repeat of the same state skips everything
	 * after the first setState call.
	 */
	protected int selectionState = -1;
	/**
	 * Cleared by resetState; within this class nothing else reads or writes it.
	 */
	protected int pendingState = -1;
	protected String pendingText;
	/**
	 * Only touched by release, which drops the reference.
	 */
	protected Hashtable attributeTable;
	
	/**
	 * Static and shared by every instance: initDefaults does its work only while this is true and
	 * then clears it, so the defaults are written once unless something sets it back to true.
	 */
	protected static boolean initialized = true;

	/**
	 * Static, so one setActive call changes the value that isActive reports for every instance.
	 */
	protected static boolean active = false;

	public ShapeStateHandler() {
	}
	
	/**
	 * All action and command state in this class is reached through the inherited mainControl set
	 * here.
	 */
	public ShapeStateHandler(AppContext2 sinkTarget) {
		mainControl = sinkTarget;
	}

	@Override
	public Object resolve(int key, Object source) {
		// The key is cast to short, so only its low 16 bits pick a case; every path, including
		// 4224, returns null.
		switch ((short)key) {
		case 4224:
			return null;
		}
		return null;
	}
	
	public void handleCancel(int eventType, TextEditor context) {

		// Needs a non-null context, because endEdit is called on it directly.
		context.endEdit();

	}

	public void applyCommand(int eventType, Object data, TextEditor context) {

		// Only a non-null context gets classified; resolveInitialCommand is used here, not
		// resolveCommandType. For example, a single ink mark selected in edit mode 0 gives 105,
		// and getLevel maps 105 to toolbar level 14.
		if (context != null) {
			int resolvedType = resolveInitialCommand(context);

			ActionManager actions = mainControl.getActionManager();
			CommandStateController state = mainControl.getCommandState();

			// -9 is ~8. In this class a value and its complement are passed as the two opposite
			// forms of the same bit, as in setActive and setStatusBit.
			actions.setCheckStatus(151, -9);
			actions.setCheckStatus(783, -9);
			actions.setCheckStatus(798, -9);
			actions.setCheckStatus(799, -9);

			state.updateToolbarState(getLevel(context, resolvedType));
		}

		// A negative eventType goes through releaseContext, which accepts null. Any other
		// eventType calls endEdit directly, so context must then be non-null.
		if (eventType < 0) {
			releaseContext(context);
		} else
			context.endEdit();

	}

	public void handleDefault(int eventType, TextEditor context) {

		context.endEdit();

	}

	public void releaseContext(TextEditor context) {
		if (context != null) {
			context.endEdit();
		}
	}

	/**
	 * Empty package-private hook; nothing in this class calls it.
	 */
	void onInit() {

	}

	/**
	 * Putting the cached values back to -1 lets the next refresh or updateSelectionState with a
	 * new value take the full update path instead of the early return.
	 */
	public void resetState() {
		this.commandType = -1;
		this.penMode = -1;
		this.selectionState = -1;
		this.pendingState = -1;
		this.pendingText = null;
		ActionManager actionManager = mainControl.getActionManager();
		actionManager.setSelectedFlag(510, false);

	}

	protected void initDefaults() {
		// Runs once across all instances; see the static flag.
		if (initialized == false) {
			return;
		}

		ActionManager am = mainControl.getActionManager();
		am.setLabel(388, "");
		am.setSelectedFlag(82, true);

		am.setSelectedFlag(402, true);
		am.setSelectedFlag(403, true);
		am.setSelectedFlag(404, true);
		am.setSelectedFlag(405, true);

		// Labels 520 and 521 both take the current line-width item, and 522 takes its colour.
		LineWidthManager lineWidthManager = LineWidthManager.getInstance();

		am.setLabel(520, lineWidthManager.getCurrentItem());
		am.setLabel(521, lineWidthManager.getCurrentItem());

		am.setLabel(522, lineWidthManager.getColor());
		// 536870912 is 1 << 29, the same bit that updateSelectionState sets with orStatusChars and
		// clears with -536870913, which is ~(1 << 29).
		am.setCheckStatus(172, 536870912);
		am.setSelectedIndex(-40, 9);

		initialized = false;
	}

	protected int resolveCommandType(TextEditor editor) {

		// Starts from resolveCommand with groups classified. For the listed types the
		// edit-selection type is also checked, and it replaces the result only when it is 110 or
		// 111.
		int type = getObjectCommand(editor);

		if (type == -3 || type == -9 || type == -7
				|| type == -6 || type == -1 || type == -25 || type == -15 || type == -4
				|| type == -10 || type == -17 || type == -18) {

			int editType = getEditSelectionType(editor);

			if (editType == 111 || editType == 110) {
				type = editType;
			}
		}

		return type;
	}

	protected void updateButtons(TextEditor context, int type) {

		ActionManager actions = mainControl.getActionManager();
		CommandStateController state = mainControl.getCommandState();

		// Many cases pair a type with its bitwise complement, because resolveCommand returns ~type
		// for objects with layout type 6. For example, ~18 is -19 and ~105 is -106, so the two
		// forms share a case.
		switch (type) {
		case -106:
		case 105:
			actions.setStatusChars("", 8);
			state.enableItem(384);
			state.enableItem(320);
			break;

		case -29:
		case -19:
		case -8:
		case 7:
		case 18:
		case 28: {
			// Assumes the mediator has a selection whose first child is non-null; neither is
			// checked here.
			ISolidObject[] selected = ShapeObjectUtils.getSelectedChildren(context.getShapeMediator().getSelectedObjectsAndComment(2));
			if (isEditable(selected[0])) {
				actions.setStatusChars("", 8);
			} else {
				actions.setStatusChars("", 8);
			}

			state.enableItem(384);
			// A locked object of type 18 or ~18 (content lock 1) gets the fixed list in
			// disableSelectionItems; that method calls enableItem on each of its items.
			if ((type == 18 || type == -19) && selected[0].getContentLock() == 1) {
				disableSelectionItems();
			}
			if (type == 28) {
				// For type 28, the first selected object's children are looked up a second time,
				// and item 158 is enabled only if the first of them has a parent.
				ISolidObject[] children = ShapeObjectUtils.getSelectedChildren(selected);
				if (children[0].getParentObject() != null) {
					state.enableItem(158);
				}
			}

			if (type == -29) {
				state.disableItemRaw(158);

			}
			break;
		}

		case -25:
		case -9:
		case -7:
		case -6:
		case -1:
			actions.setStatusChars("", 8);
			if (type == -9) {
				state.enableItem(288);
			}
			break;

		case -23:
		case 22:
			actions.setStatusChars("", 8);
			state.enableItem(384);
			break;

		case -22:
		case -16:
		case -2:
		case 1:
		case 15:
		case 21:
		case 112:
			actions.setStatusChars("", 8);
			state.enableItem(384);

			// Type 21 or its complement -22 enables items 523 to 525 only when the selected object
			// is not in a canvas.
			if (type == 21 || type == -22) {
				if (!mainControl.getSelectionState().objectInfo.isInCANVAS()) {

					state.enableItem(523);
					state.enableItem(524);
					state.enableItem(525);
				}
			}

			// Type 112 comes from resolveInitialCommand when the editor is editing with no shape
			// selected. The editor state is refreshed after the flag change.
			if (type == 112) {

				actions.setCheckStatus(397, -9);
				context.getEditorState().update();
			}
			break;

		case -18:
		case -17:
		case -15:
		case -10:
		case -4:
			actions.setStatusChars("", 8);
			// Flag 552 is set only when UIConstants.OS is 1, and only for -18 here and for 17
			// below.
			if (type == -18 && UIConstants.OS == 1) {
				actions.setCheckStatus(552, 8);
			}
			if (type == -15 || type == -4) {
				state.enableItem(136);
			}
			break;

		case -3:
			actions.setStatusChars("", 8);
			state.enableItem(384);
			break;

		case 0:
		case 5:
		case 6:
		case 8:
		case 24:
			actions.setStatusChars("", 8);
			if (type == 8) {
				state.enableItem(288);
			}
			break;

		case 2:
			actions.setStatusChars("", 8);
			state.enableItem(141);
			state.enableItem(384);

			break;

		case 3:
		case 9:
		case 14:
		case 16:
		case 17:
			if (type == 16) {
				actions.setStatusChars("", 8);
				actions.setCheckStatus(21, 8);

				actions.setCheckStatus(38, -9);
				actions.setCheckStatus(747, -9);
				actions.setCheckStatus(748, -9);
				actions.setCheckStatus(749, -9);
			} else

				actions.setStatusChars("", 8);

			if (type == 17)
				if (UIConstants.OS == 1) {
					actions.setCheckStatus(552, 8);
				}
			if (type == 14 || type == 3) {
				state.enableItem(136);
			}
			break;

		case 100:
		case 103:
			actions.setStatusChars("", 8);
			state.enableItem(384);
			break;

		case 101:
			actions.setStatusChars("", 8);
			break;

		case 102:
			actions.setStatusChars("", 8);
			actions.setStatusChars("", 8);

			disableEditItems();
			break;

		case 104: {
			actions.setStatusChars("", 8);
			// Unlike the other cases, a missing mediator or selection is allowed here; item 158 is
			// then left alone.
			IShapeMediator mediator = context.getShapeMediator();
			ISolidObject[] selectedBox = null;
			if (mediator != null)
				selectedBox = mediator.getSelectedObjectsAndComment(2);
			if (selectedBox != null && selectedBox[0].getParentObject() == null) {
				state.disableItemRaw(158);
			}
			state.enableItem(384);
			break;
		}

		case 106:
			state.enableItem(384);
			state.disableItemRaw(25);
			break;

		case 107:
			actions.setStatusChars("", 8);
			break;

		case 108:
		case 109:
			actions.setStatusChars("", 8);
			state.disableItemRaw(138);
			state.disableItemRaw(139);
			state.disableItemRaw(818);
			state.disableItemRaw(299);
			state.disableItemRaw(323);
			state.disableItemRaw(513);
			state.disableItemRaw(931);
			state.disableItemRaw(514);
			state.disableItemRaw(515);
			state.disableItemRaw(516);
			state.disableItemRaw(517);
			state.disableItemRaw(518);
			state.disableItemRaw(519);
			state.disableItemRaw(325);
			state.disableItemRaw(284);
			state.disableItemRaw(324);
			state.disableItemRaw(322);
			state.disableItemRaw(164);
			// After the batch of disables, item 288 is enabled again only for a single equation.
			if (mainControl.getSelectionState().objectInfo.isEquationSingle()) {
				state.enableItem(288);
			}
			break;

		case 110:
			actions.setStatusChars("", 8);
			state.disableItemRaw(192);
			state.disableItemRaw(193);
			state.disableItemRaw(194);
			state.disableItemRaw(195);
			state.disableItemRaw(196);
			state.disableItemRaw(197);
			state.disableItemRaw(198);
			state.disableItemRaw(199);
			state.disableItemRaw(200);
			state.disableItemRaw(201);
			state.disableItemRaw(202);
			state.disableItemRaw(203);
			state.disableItemRaw(204);
			state.disableItemRaw(205);
			state.disableItemRaw(206);
			state.disableItemRaw(207);
			state.disableItemRaw(208);
			state.disableItemRaw(209);
			state.disableItemRaw(210);
			state.disableItemRaw(211);
			state.disableItemRaw(212);
			state.disableItemRaw(213);
			state.disableItemRaw(215);
			state.disableItemRaw(216);
			state.disableItemRaw(217);
			state.disableItemRaw(218);
			state.disableItemRaw(219);
			state.disableItemRaw(220);
			state.disableItemRaw(222);
			state.disableItemRaw(223);
			state.disableItemRaw(106);
			state.disableItemRaw(508);
			state.enableItem(385);
			state.enableItem(799);
			break;

		case 111:

			actions.setStatusChars("", 8);
			state.enableItem(143);
			state.enableItem(144);

			state.enableItem(583);

			state.enableItem(385);
			state.enableItem(799);
			break;

		default:
			actions.setStatusChars("", 8);
			break;

		}

	}
	
	/**
	 * Runs initDefaults, classifies the editor's selection and, unless the type is unchanged,
	 * rebuilds the item states. For example, with a cached 5, a new 5 and forceRefresh false, only
	 * onRefresh runs. A cached 18 and a new 18 still take the full path, because 18 counts as
	 * specialMode.
	 */
	public void refresh(boolean forceRefresh, TextEditor editor) {
		TextEditor dataSource;

		// The one-time defaults are written even when editor is null and nothing else happens.
		initDefaults();

		dataSource = editor;

		if (dataSource == null)
			return;

		int commandType = resolveCommandType(dataSource);

		ActionManager actionManager = mainControl.getActionManager();
		CommandStateController commandState = mainControl.getCommandState();

		boolean specialMode = false;

		// For these types updateButtons reads the selected objects themselves (lock, parent or
		// children), so their items are recomputed even when the type has not changed.
		if (commandType == 18 || commandType == -19 || commandType == 7 || commandType == -8 || commandType == 104
				|| commandType == 28 || commandType == -29) {
			specialMode = true;
		}

		if (this.commandType == commandType && forceRefresh == false && specialMode == false) {

			onRefresh(dataSource, commandType);
			return;
		}

		// Leaving a type in isSpecialCommand for one outside it clears bits 1 << 17 and 1 << 16;
		// -131073 is ~131072 and -65537 is ~65536.
		if (isSpecialCommand(this.commandType) && isSpecialCommand(commandType) == false) {

			actionManager.andStatus(-131073);
			actionManager.andStatus(-65537);
		}

		// The type is cached before updateButtons, so a failure inside it still leaves the new
		// type recorded.
		this.commandType = commandType;

		actionManager.andStatus(-9);

		updateButtons(dataSource, commandType);

		// Every negative type, which includes the complement forms, disables item 141 after
		// updateButtons has run.
		if (commandType < 0) {

			commandState.disableItemRaw(141);
		}

		updateEdgeMenus(dataSource);

		onRefresh(dataSource, commandType);

	}

	protected void onRefresh(TextEditor context, int type) {

	}

	// maps the command type of the selection to the toolbar state level
	private int getLevel(TextEditor context, int type) {
		// Cases that break instead of returning fall through to level 5. For example, type 0 gives
		// 5. Type 7 with an object of type 1 gives 2, with an object of type 7 gives 8, and with
		// any other object gives 5. Types not listed give 1.
		switch (type) {
		case -106:
		case 105:
			return 14;
		case -29:
		case 28:
		case 104:
			return 8;
		case -28:
		case -27:
		case -26:
		case 25:
		case 26:
		case 27:
			return 13;
		case -25:
		case 24:
			return 11;
		case -23:
		case -18:
		case -16:
		case -14:
		case 13:
		case 15:
		case 17:
		case 22:
		case 102:
		case 108:
			return 1;
		case -22:
		case 21: {
			// Organization objects get level 15 and all other objects get 12; a null array or a
			// null first element also gives 12.
			ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(context.getShapeMediator().getSelectedObjectsAndComment(2));
			if (objects != null && objects[0] != null && objects[0].isOrganization()) {
				return 15;
			}
			return 12;
		}
		case -19:
		case 18:
		case 103:
			return 10;
		case -15:
		case 14:
			return 6;
		case -9:
		case 8:
			return 4;
		case -8:
		case 7:
		case 100: {
			// No null check here, so a selection must exist for types -8, 7 and 100.
			ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(context.getShapeMediator().getSelectedObjectsAndComment(2));
			if (objects[0].getObjectType() == 1) {
				return 2;
			}
			if (objects[0].getObjectType() == 7) {
				return 8;
			}
			break;
		}
		case -7:
		case -6:
		case -1:
		case 0:
		case 5:
		case 6:
			break;
		case -3:
		case 2:
			return 3;
		case -2:
		case 1:
			return 2;
		case 101:
		case 106:
			return -1;
		case 107:
			return 2;
		case 109:
			return 8;
		default:
			return 1;
		}
		return 5;
	}

	public int getObjectCommand(TextEditor context) {
		// Always asks resolveCommand to classify single groups into 107, 108 or 109.
		return resolveCommand(context, true);
	}

	private int getEditSelectionType(TextEditor object) {

		IShapeMediator mediator = object.getShapeMediator();

		ISolidObject[] selection = mediator.getSelectedObjectsAndComment(2);
		if (selection == null) {
			return -1;
		}

		int type;
		if (mediator.getView().getEditMode() == 1) {

			type = selection[0].getObjectType();
			if (type == 7 || type == 1
					|| type == 22 || type == 23) {

				return -1;
			}
		}
		return -1;
	}

	/**
	 * Works out the command type used by applyCommand. No mediator gives 106. In edit mode 0, one
	 * object gives its type, with ink marks counted as 105 and ~type for layout type 6. For
	 * example, an ink mark with layout 6 gives ~105, which is -106. Several objects are flattened
	 * out of their groups: 108 if the types differ, else the shared type. Mode 2 gives 102, and
	 * mode 1 gives 100, 101, 103, 104 or ~type. A null selection gives 112 while editing,
	 * otherwise 106.
	 */
	private int resolveInitialCommand(TextEditor editor) {
		IShapeMediator model = editor.getShapeMediator();

		if (model == null) {
			return 106;
		}

		ISolidObject[] rawSelection = model.getSelectedObjectsAndComment(2);
		int mode = model.getView().getEditMode();

		ISolidObject[] selection = ShapeObjectUtils.getSelectedChildren(rawSelection);

		if (selection != null) {
			if (mode == 0) {

				if (selection.length == 1) {
					int objectType = selection[0].getObjectType();
					// Unlike resolveCommand, any ink mark becomes 105 whatever its object type,
					// and a single group of type 22 is not classified further.
					if (selection[0].isInkMark()) {
						objectType = 105;
					}
					if (selection[0].getLayoutType() == 6) {
						return ~objectType;
					}
					return objectType;
				}
				// Groups are expanded before the uniformity check, so a group counts by the types
				// of its members, not as type 22.
				selection = ShapeObjectUtils.flattenGroupArray(selection);
				int uniformity = checkUniformType(selection);

				if (uniformity == 0) {
					int singleType = selection[0].getObjectType();
					if (selection[0].isInkMark()) {
						singleType = 105;
					}
					return singleType;
				}

				if (uniformity == 1) {
					return 108;
				}
			} else {
				// Modes other than 0, 1 and 2 with a selection fall through to 106.
				if (mode == 2) {
					return 102;
				}
				if (mode == 1) {
					int type = selection[0].getObjectType();
					if (type == 7 || type == 1 || type == 22) {
						return 100;
					}
					if (type == 23) {
						return 101;
					}
					if (type == 18) {
						return 103;
					}
					if (type == 28) {
						return 104;
					}

					return ~type;
				}
			}
			return 106;
		}
		if (editor.getEditorState().isEditing()) {
			return 112;
		}
		return 106;
	}

	public int classifyGroupSelection(ISolidObject[] objects) {
		int count = 0;
		if (count == 0) {
			return 0;
		}
		if (count == objects.length) {
			return 2;
		}
		if (count > 0 && count < objects.length) {
			return 1;
		}
		return -1;
	}

	/**
	 * Returns 0 when every object has the same type, with ink marks counted as 105, and 1 at the
	 * first mismatch. A one-element array gives 0, and objects must hold at least one element. For
	 * example, two ink marks of types 1 and 7 both count as 105, so the result is 0.
	 */
	public int checkUniformType(ISolidObject[] objects) {
		int type = objects[0].getObjectType();
		if (objects[0].isInkMark()) {
			type = 105;
		}
		int index = 1;
		while (index < objects.length) {
			int type2 = objects[index].getObjectType();
			if (objects[index].isInkMark()) {
				type2 = 105;
			}
			if (type != type2) {
				return 1;
			}

			++index;
		}

		return 0;
	}

	/**
	 * Same scheme as resolveInitialCommand, with three differences: a single group (type 22) is
	 * classified into 107, 108 or 109 when allowAnyLayout is set, only type 1 ink marks become
	 * 105, and edit mode 5 gives 113 even when nothing is selected.
	 */
	private int resolveCommand(TextEditor editor, boolean allowAnyLayout) {
		IShapeMediator model = editor.getShapeMediator();

		if (model == null) {
			return 106;
		}

		int mode = model.getView().getEditMode();
		ISolidObject[] selection = model.getSelectedObjectsAndComment(2);

		selection = ShapeObjectUtils.getSelectedChildren(selection);

		if (selection != null) {
			if (mode == 0) {
				if (selection.length == 1) {
					int type = selection[0].getObjectType();

					if (type == 22) {
						// With allowAnyLayout false, or a classifier result outside 0 to 2, the
						// group keeps type 22 and goes on to the layout-type check.
						if (allowAnyLayout) {
							selection = ShapeObjectUtils.flattenGroupArray(selection);
							int editResult = classifyGroupSelection(selection);
							if (editResult == 0) {
								return 107;
							}
							if (editResult == 1) {
								return 108;
							}
							if (editResult == 2) {
								return 109;
							}
						}
					} else if (type == 1 && selection[0].isInkMark()) {
						type = 105;
					}

					if (selection[0].getLayoutType() == 6) {
						return ~type;
					}
					return type;
				}

				// Several selected objects are classified as a flattened whole; a result outside 0
				// to 2 falls through to 106.
				int uniformity = classifyGroupSelection(ShapeObjectUtils.flattenGroupArray(selection));

				if (uniformity == 0) {
					return 107;
				}
				if (uniformity == 1) {
					return 108;
				}
				if (uniformity == 2) {
					return 109;
				}
			} else {
				if (mode == 2) {
					return 102;
				}
				if (mode == 1) {
					int type = selection[0].getObjectType();

					if (type == 7 || type == 1 || type == 22) {
						return 100;
					}
					if (type == 23) {
						return 101;
					}
					if (type == 18) {
						return 103;
					}
					if (type == 28) {
						return 104;
					}

					return ~type;
				}
				if (mode == 5) {
					return 113;

				}
			}

			return 106;
		} else if (mode == 5) {
			return 113;
		}

		return 106;
	}

	public void setActive(boolean isActive) {
		// The static flag changes for every instance. The same status (1 when active, ~1, which is
		// -2, when not) goes to each listed action, and then the command state is refreshed once.
		active = isActive;

		int updatePart1 = 1;
		int status = isActive ? updatePart1 : ~updatePart1;
		ActionManager actionManager = mainControl.getActionManager();
		CommandStateController commandState = mainControl.getCommandState();
		actionManager.setCheckStatus(13, status);
		actionManager.setCheckStatus(94, status);
		actionManager.setCheckStatus(101, status);
		actionManager.setCheckStatus(110, status);
		actionManager.setCheckStatus(92, status);
		actionManager.setCheckStatus(143, status);
		actionManager.setCheckStatus(144, status);
		actionManager.setCheckStatus(166, status);

		actionManager.setCheckStatus(295, status);
		actionManager.setCheckStatus(344, status);
		actionManager.setCheckStatus(345, status);
		actionManager.setCheckStatus(342, status);
		actionManager.setCheckStatus(343, status);

		commandState.refresh();
	}

	public void updateSelectionState(int state, TextEditor context) {
		ActionManager actions = mainControl.getActionManager();

		// This runs on every call, before the same-state check, so item 170 tracks state > 0 even
		// when nothing else changes.
		actions.setState(170, state > 0 ? 1 : 0);

		if (this.selectionState == state) {
			return;
		}

		this.selectionState = state;

		if (state == 0) {
			// State 0 clears bit 1 << 29, since -536870913 is ~536870912; states 1 to 4 and 6 set
			// it through orStatusChars.
			actions.andStatus(-536870913);

		} else if (state == 3 || state == 6) {
			actions.orStatusChars("", 536870912);
			actions.orStatusChars("", 536870912);
			if (state == 6) {

				actions.setCheckStatus(38, -536870913);
				actions.setCheckStatus(21, -536870913);
				actions.setCheckStatus(22, -536870913);
				actions.setCheckStatus(339, -536870913);
				actions.setCheckStatus(20, -536870913);

			} else if (context.getTimeStamp() != -1L) {
				DocumentModel dm = context.getDocument();
				if (DocumentHelper2.hasFieldsIn(dm, context.getTimeStamp(), context.getTimeStamp())
						&& ((FieldHandler) dm.getHandler(24)).getFieldAt(dm, context.getCaret().getDot()) != null) {

					actions.setCheckStatus(21, -536870913);
					actions.setCheckStatus(22, -536870913);
					actions.setCheckStatus(339, -536870913);
					actions.setCheckStatus(20, -536870913);

				}
			}

		} else if (state == 2) {
			actions.orStatusChars("", 536870912);

			actions.setCheckStatus(82, -536870913);

		} else if (state == 1) {

			actions.orStatusChars("", 536870912);

		} else if (state == 4) {
			actions.orStatusChars("", 536870912);

		}
		// The enable rules below run for every new state. For example, state 2 disables 23, -30,
		// -65 and -16 and keeps -36 enabled, while state 6 disables -36, -37, -35 and -29 and
		// keeps 23 enabled.
		actions.setEnabled3(-44, state != 4);

		boolean useSelecton = (state != 2 && state != 3);

		actions.setEnabled3(23, useSelecton);
		actions.setEnabled3(-30, useSelecton);

		actions.setEnabled3(681, state == 0);
		actions.setEnabled3(940, state == 0);

		useSelecton = (state == 3 || state == 6);
		actions.setEnabled3(-36, !useSelecton);
		actions.setEnabled3(-37, !useSelecton);
		actions.setEnabled3(-35, !useSelecton);
		actions.setEnabled3(-29, !useSelecton);
		actions.setEnabled3(-65, state != 2 && state != 3);
		actions.setEnabled3(-16, state != 2 && state != 3);
	}


	/**
	 * Maps 0 to 6 onto themselves one to one: 0 to 1, 1 to 5, 2 to 6, 3 to 2, 4 to 3, 5 to 4, 6 to
	 * 0. Any other input gives -1. The two switches act as one lookup.
	 */
	public int mapDirection(int direction) {
		switch (direction) {
		case 0:
			return 1;
		case 4:
			return 3;
		case 3:
			return 2;
		}
		switch (direction) {
		case 1:
			return 5;
		case 2:
			return 6;
		case 5:
			return 4;
		case 6:
			return 0;
		}

		return -1;
	}

	public void updateMenuFlags(int command) {

		int disframe = 8;
		ActionManager actions = mainControl.getActionManager();

		// All four link items first get 8. Only the path below that reaches a plain node can
		// switch some of them to ~8, so every early return leaves all four at 8.
		actions.setCheckStatus(587, disframe);
		actions.setCheckStatus(586, disframe);
		actions.setCheckStatus(584, disframe);
		actions.setCheckStatus(585, disframe);

		if (command == 7 || command == -8 || command == 100) {

			// Reads the selection from mainControl's mediator, not from an editor, and checks each
			// level of it for null before use.
			IShapeMediator model = mainControl.getShapeMediator();
			if (model == null || model.getSelectedObjects() == null) {
				return;
			}

			ISolidObject[] children = ShapeObjectUtils.getSelectedChildren(model.getSelectedObjects());
			if (children == null) {
				return;
			}

			if (children[0] == null) {
				return;
			}

			if (children[0].isGroup()) {
				return;
			}

			if (children[0].getNodeType() != 0) {
				actions.setCheckStatus(587, disframe);
				actions.setCheckStatus(586, disframe);
				actions.setCheckStatus(584, disframe);
				actions.setCheckStatus(585, disframe);
				return;
			}

			if (ObjectRenderUtil.isLinkEnd(children[0])) {
				actions.setCheckStatus(587, ~disframe);
			}

			// Link position 0 switches 586, 584 and 585 to ~8, position 1 switches 586 and 585,
			// and position 2 switches only 584. Together with the link-end check on 587, this is
			// the only way these four items leave 8.
			switch (ObjectRenderUtil.getLinkPosition(children[0])) {

			case 0:
				actions.setCheckStatus(586, ~disframe);
				actions.setCheckStatus(584, ~disframe);
				actions.setCheckStatus(585, ~disframe);
				break;

			case 1:
				actions.setCheckStatus(586, ~disframe);
				actions.setCheckStatus(585, ~disframe);
				break;

			case 2:
				actions.setCheckStatus(584, ~disframe);
				break;

			default:
				break;
			}
		}
	}

	public void handleAction(TextEditor editor) {

		// Delegates with null text to handleActionText, which is empty here.
		handleActionText(editor, null);
	}

	public void handleActionText(TextEditor editor, String text) {

	}


	public void onAttach(TextEditor context) {

	}

	public void onDetach(TextEditor context) {

	}

	public void onPrepare(TextEditor context, int command) {

	}

	public void applyMode(int mode) {
		// 1 << 20 is 1048576. Each mode writes this bit or its complement to a fixed set of
		// actions, and modes outside -4 to 3 change nothing.
		int disframe = 1 << 20;
		ActionManager actions = mainControl.getActionManager();

		switch (mode) {
		case -4:
			actions.setStatusChars("", ~disframe);
			actions.setStatusChars("", ~disframe);
			actions.setStatusChars("", ~disframe);
			actions.setStatusChars("", ~disframe);
			return;

		case -3:
			actions.setStatusChars("", ~disframe);
			// Mode -3 also turns automatic spacing off through EditorHelper.
			EditorHelper.setAutoSpacing(mainControl, false);
			return;

		case -2:
			actions.setStatusChars("", disframe);
			return;

		case -1:
			actions.setStatusChars("", ~disframe);
			actions.setStatusChars("", ~disframe);
			actions.setStatusChars("", ~disframe);
			actions.setStatusChars("", ~disframe);
			return;

		case 0:

			actions.setStatusChars("", disframe);
			actions.setStatusChars("", disframe);
			actions.setStatusChars("", disframe);
			actions.setStatusChars("", disframe);
			actions.setCheckStatus(9, ~disframe);
			actions.setCheckStatus(55, ~disframe);
			actions.setCheckStatus(56, ~disframe);
			actions.setCheckStatus(81, ~disframe);
			actions.setCheckStatus(81, ~disframe);
			actions.setCheckStatus(416, ~disframe);
			actions.setCheckStatus(42, disframe);
			actions.setCheckStatus(385, ~disframe);
			actions.setCheckStatus(379, ~disframe);
			actions.setCheckStatus(380, ~disframe);
			actions.setCheckStatus(381, ~disframe);
			actions.setCheckStatus(382, ~disframe);
			actions.setCheckStatus(383, ~disframe);
			actions.setCheckStatus(384, ~disframe);
			actions.setCheckStatus(367, ~disframe);
			actions.setCheckStatus(151, ~disframe);
			actions.setCheckStatus(783, ~disframe);
			actions.setCheckStatus(798, ~disframe);
			actions.setCheckStatus(799, ~disframe);
			actions.setCheckStatus(386, ~disframe);
			actions.setCheckStatus(387, ~disframe);
			actions.setCheckStatus(291, ~disframe);
			actions.setCheckStatus(355, ~disframe);
			actions.setCheckStatus(523, ~disframe);
			actions.setCheckStatus(524, ~disframe);
			actions.setCheckStatus(525, ~disframe);

			return;
		case 1:
			actions.setStatusChars("", ~disframe);

			actions.setCheckStatus(492, disframe);

			actions.setCheckStatus(134, disframe);

			actions.setCheckStatus(552, disframe);

			actions.setCheckStatus(578, ~disframe);

			return;

		case 2:
			actions.setStatusChars("", disframe);

			// Mode 2 also disables command-bar item 23 directly on mainControl's command bar.
			mainControl.commandBar.setEnabled(23, false);
			return;

		case 3:

			actions.setStatusChars("", disframe);
			actions.setStatusChars("", disframe);
			actions.setStatusChars("", disframe);
			actions.setStatusChars("", disframe);

			actions.setCheckStatus(15, disframe);

			actions.setCheckStatus(78, disframe);

			actions.setCheckStatus(76, ~disframe);

			actions.setCheckStatus(571, disframe);

			actions.setCheckStatus(85, disframe);

			actions.setCheckStatus(177, disframe);

			actions.setCheckStatus(221, disframe);

			actions.setCheckStatus(168, disframe);

			actions.setCheckStatus(42, disframe);

			actions.setCheckStatus(186, disframe);

			actions.setCheckStatus(66, disframe);

			return;

		default:
			return;
		}

	}

	/**
	 * Mode changes inside the same toStateIndex group are ignored, and penMode keeps the older
	 * mode; for example, 1 followed by 2 leaves penMode at 1. On a fresh handler, an unknown mode
	 * such as 7 maps to -1, the same index as the initial -1, so the call returns at once.
	 */
	public void setPenMode(int mode) {
		int startMode = toStateIndex(penMode);
		int nextMode = toStateIndex(mode);

		if (startMode == nextMode) {
			return;
		}

		penMode = mode;
		ActionManager actionManager = mainControl.getActionManager();

		// -2097153 is ~2097152, so bit 1 << 21 is cleared before the new label is set. Mode 0
		// returns straight after this clear, so the bit stays cleared.
		actionManager.andStatus(-2097153);

		penMode = mode;
		String label = "";

		switch (mode) {
		case 0:
			return;
		case 1:
		case 2:
			label = "";
			break;
		case 3:
		case 4:
			label = "";
			// Entering mode 3 or 4 ends ink marking if the view is still in it.
			if (mainControl.getShapeMediator().getView().isInkMark()) {
				mainControl.getShapeMediator().endInkMark();
			}

			break;
		default:
			actionManager.andStatus(-2097153);
			break;
		}

		// Every mode except 0, including unknown ones whose default branch cleared the bit again,
		// ends by writing the label with bit 1 << 21.
		actionManager.setStatusChars(label, 2097152);

	}
	
	private int toStateIndex(int mode) {
		// Groups pen modes: 0 gives 0, 1 and 2 give 1, 3 and 4 give 2, 5 gives 3, and anything
		// else gives -1.
		if (mode == 5) {
			return 3;
		}
		if (mode == 3 || mode == 4) {
			return 2;
		}

		if (mode == 1 || mode == 2) {
			return 1;
		}

		if (mode == 0) {
			return 0;
		}
		return -1;
	}

	public void updateHint(boolean show, TextEditor context) {
		ActionManager actionManager = mainControl.getActionManager();

		// A false value for show changes nothing, so hiding is left to other code.
		if (show) {

			actionManager.orStatusChars("", 262144);
			actionManager.setStatusChars("", 262144);
		}

	}

	public void updateEdgeMenus(TextEditor context) {
		ActionManager actions = mainControl.getActionManager();

		// When UIConstants.OS is 1, all seven edge items are disabled without reading the
		// document. Otherwise each item follows a predicate on the document behind context, which
		// then must be non-null.
		if (UIConstants.OS == 1) {

			actions.setEnabled3(747, false);

			actions.setEnabled3(748, false);
			actions.setEnabled3(749, false);
			actions.setEnabled3(750, false);

			actions.setEnabled3(751, false);
			actions.setEnabled3(752, false);

			actions.setEnabled3(754, false);

		} else {

			Document2 doc = context.getDocument().getDocumentHolder().getDocument();
			actions.setEnabled3(747, hasFewItems(doc));

			actions.setEnabled3(748, hasType1Item(doc));

			actions.setEnabled3(749, hasItems(doc));

			actions.setEnabled3(750, hasType2Item(doc));
			actions.setEnabled3(751, hasAnyType2Item(doc));
			actions.setEnabled3(752, hasFewPages(doc));

			actions.setEnabled3(754, isEnabled(doc));
		}

	}

	/**
	 * True only for fewer than 3 pages and fewer than 11 items; for example, 2 pages and 10 items
	 * give true, and 3 pages give false whatever the item count.
	 */
	private boolean hasFewItems(Document2 document) {
		if (document.getPageCount() >= 3) {
			return false;
		}
		if (document.getItemCount() < 11) {

			return true;
		}

		return false;
	}

	/**
	 * A null item vector counts as empty and null entries are skipped. Each entry is cast to
	 * ListItem, so any other element type throws ClassCastException.
	 */
	private boolean hasType1Item(Document2 document) {
		Vector vector = document.getItems();
		int size = vector == null ? 0 : vector.size();
		if (size == 0) {
			return false;
		}
		int index = 0;
		while (index < size) {
			ListItem doc = (ListItem) vector.get(index);
			if (doc != null && doc.getType() == 1) {
				return true;
			}
			++index;
		}

		return false;
	}

	/**
	 * True for fewer than 3 pages with at least one item.
	 */
	private boolean hasItems(Document2 document) {
		if (document.getPageCount() >= 3) {
			return false;
		}
		if (document.getItemCount() > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Same scan as hasType1Item, looking for item type 2.
	 */
	private boolean hasType2Item(Document2 document) {
		Vector vector = document.getItems();
		int size = vector == null ? 0 : vector.size();
		if (size == 0) {
			return false;
		}
		int index = 0;
		while (index < size) {
			ListItem doc = (ListItem) vector.get(index);
			if (doc != null && doc.getType() == 2) {
				return true;
			}
			++index;
		}

		return false;
	}

	private boolean hasAnyType2Item(Document2 document) {

		return this.hasType2Item(document);
	}

	private boolean hasFewPages(Document2 document) {
		if (document.getPageCount() >= 3) {
			return false;
		}

		return true;
	}

	private boolean isEnabled(Document2 document) {
		return true;
	}

	private boolean isEditable(ISolidObject object) {
		return true;
	}

	/**
	 * Writes status to item 385 if the first object has a parent, if the edit-selection type is
	 * 110 or 111, or if more than one object is given. Each match writes the same value again.
	 * objects must hold at least one element.
	 */
	protected void applyParentFlags(ISolidObject[] objects, TextEditor context, int status) {
		ActionManager actionManager = mainControl.getActionManager();

		if (objects[0] != null) {
			if (objects[0].getParentObject() != null) {
				actionManager.setCheckStatus(385, status);
			}
		}

		int editMode = getEditSelectionType(context);
		if (editMode == 110 || editMode == 111) {
			actionManager.setCheckStatus(385, status);
		}
		if (objects.length > 1) {
			actionManager.setCheckStatus(385, status);
		}
	}
	
	protected boolean isSpecialCommand(int type){
		// These are the types that resolveCommand and resolveInitialCommand return for edit modes
		// 1 and 2, for a missing mediator (106) and for editing with no selection (112).
		return type == 106 || type == 100 || type == 101 || type == 104 || type == 102 || type == 103 || type == 112;
	}

	public void setStatusBit(int command, boolean enabled) {
		// The polarity is the reverse of setActive: enabled passes ~131072 and disabled passes
		// 131072.
		int disframe = 131072;
		if (enabled) {
			disframe = ~disframe;
		}

		mainControl.getActionManager().setCheckStatus(command, disframe);
	}

	public void onSelectionChange(TextEditor context, int command) {

	}

	/**
	 * Used only for type 102 in updateButtons. Along with the disables it enables item 216.
	 */
	private void disableEditItems() {
        CommandStateController state =mainControl.getCommandState();

        state.disableItemRaw(110);
        state.disableItemRaw(81);
        state.disableItemRaw(138);
        state.disableItemRaw(295);
        state.disableItemRaw(297);
        state.disableItemRaw(298);
        state.disableItemRaw(299);
        state.disableItemRaw(322);
        state.disableItemRaw(73);
        state.disableItemRaw(66);
        state.disableItemRaw(21);
        state.disableItemRaw(20);
        state.disableItemRaw(22);
        state.disableItemRaw(339);
        state.disableItemRaw(154);
        state.disableItemRaw(40);
        state.disableItemRaw(38);
        state.enableItem(216);
        state.disableItemRaw(58);
        state.disableItemRaw(18);
        state.disableItemRaw(19);
        state.disableItemRaw(338);
    }

	private void setDrawFlags() {
		ActionManager actions = mainControl.getActionManager();
		int flag = 536870912;
		actions.setCheckStatus(163, flag);
		actions.setCheckStatus(394, flag);
		actions.setCheckStatus(142, flag);
		actions.setCheckStatus(128, flag);
		actions.setCheckStatus(400, flag);
		actions.setCheckStatus(399, flag);
		actions.setCheckStatus(414, flag);
		actions.setCheckStatus(295, flag);
		actions.setCheckStatus(152, flag);
		actions.setCheckStatus(104, flag);
		actions.setCheckStatus(103, flag);
		actions.setCheckStatus(526, flag);
		actions.setCheckStatus(527, flag);
		actions.setCheckStatus(360, flag);
		actions.setCheckStatus(366, flag);
		actions.setCheckStatus(367, flag);
		actions.setCheckStatus(528, flag);
		actions.setCheckStatus(529, flag);
		actions.setCheckStatus(510, flag);
		actions.setCheckStatus(398, flag);
	}

	/**
	 * Despite the name, this calls enableItem on every item in its fixed list; updateButtons calls
	 * it for locked objects of type 18 or ~18.
	 */
	private void disableSelectionItems() {
		CommandStateController state = mainControl.getCommandState();

		state.enableItem(138);
		state.enableItem(139);
		state.enableItem(818);
		state.enableItem(140);
		state.enableItem(141);
		state.enableItem(160);
		state.enableItem(161);
		state.enableItem(576);
		state.enableItem(312);
		state.enableItem(95);
		state.enableItem(97);
		state.enableItem(98);
		state.enableItem(99);
		state.enableItem(569);
		state.enableItem(295);
		state.enableItem(297);
		state.enableItem(298);
		state.enableItem(299);
		state.enableItem(299);
		state.enableItem(299);
		state.enableItem(300);
		state.enableItem(301);
		state.enableItem(312);
		state.enableItem(310);
		state.enableItem(313);
		state.enableItem(314);
		state.enableItem(311);
		state.enableItem(317);
		state.enableItem(318);
		state.enableItem(319);
		state.enableItem(321);
		state.enableItem(322);
		state.enableItem(323);
		state.enableItem(324);
		state.enableItem(576);
		state.enableItem(325);
		state.enableItem(325);
		state.enableItem(513);
		state.enableItem(931);
		state.enableItem(514);
		state.enableItem(515);
		state.enableItem(516);
		state.enableItem(517);
		state.enableItem(518);
		state.enableItem(519);
		state.enableItem(116);
		state.enableItem(1155);
		state.enableItem(1156);
		state.enableItem(117);
		state.enableItem(118);
		state.enableItem(119);
		state.enableItem(124);
		state.enableItem(125);
		state.enableItem(128);
		state.enableItem(130);
		state.enableItem(131);
		state.enableItem(130);
		state.enableItem(133);
		state.enableItem(121);
		state.enableItem(571);
		state.enableItem(113);
	}

	public void setFormatEnabled(boolean enabled) {

        // Disabled passes ~16384 and enabled passes 16384, because ~~16384 gives back 16384.
        int flag = ~16384;
        if (enabled)
            flag = ~flag;

        ActionManager am =mainControl.getActionManager();
		am.setCheckStatus(105, flag);
		am.setCheckStatus(94, flag);
		am.setCheckStatus(101, flag);
		am.setCheckStatus(110, flag);
		am.setCheckStatus(112, flag);
		am.setCheckStatus(92, flag);
		am.setCheckStatus(122, flag);
		am.setCheckStatus(125, flag);
		am.setCheckStatus(571, flag);
		am.setCheckStatus(140, flag);
		am.setCheckStatus(820, flag);
		am.setCheckStatus(191, flag);
		am.setCheckStatus(569, flag);
	}

    public boolean canEditObject(TextEditor context, int commandType) {
        // True only when the view type is not 23, the document's cell alignment is none of 2, 3 or
        // 6, and the command type is not 102.
        boolean tableMode = (commandType == 102);
        int objectType = context.getViewType();
        int cellAlignment = EditorHelper.getCellAlignment(context.getDocument());
        return (objectType != 23) && cellAlignment != 2 && cellAlignment != 3 && cellAlignment != 6 && (tableMode == false);

    	}
     
    public boolean isNotPage(TextEditor context) {
    	// True for any view type other than 23.
    	int objectType = context.getViewType();


    	return objectType != 23;
    }

    public boolean hasValidLayout(TextEditor context) {
    	// True unless the layout mode is -1 or 2.
    	return context.getMainControl().getLayoutInfo().mode != -1 && context.getMainControl().getLayoutInfo().mode != 2;
    }

	public boolean isActive() {
		return active;
	}

	@Override
	public void release() {
		attributeTable = null;
		pendingText = null;
		mainControl = null;
	}


}
