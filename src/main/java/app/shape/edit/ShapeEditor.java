/*
 * ShapeEditor wraps an IShapeMediator and builds undoable ActionList records for editing drawing
 * objects: changing shape type, moving one or several objects, grouping, ungrouping, deleting, and
 * selecting or restoring a selection. Each editing method changes the objects directly and, around
 * that, adds snapshots, connector-state actions and selection actions to a CompoundEdit or
 * BarcodeEditCommand, which it ends and returns. Connectors run through every path: their state is
 * saved before a change, and connectors attached to changed objects are then reconnected,
 * followed, re-pathed or detached. The selection helpers doSelectObjects and restoreSelection
 * share prepareChartSelection and syncChartSelection to pass selection into an embedded chart
 * editor. The mediator set in the constructor is read by the instance methods, and releaseMediator
 * sets it to null.
 */
package app.shape.edit;

import app.chart.mediator.ChartMediatorImpl;
import app.media.MediaObject2;
import doc.edit.EditController;
import app.doc.chart.ShapeEditorDoc;
import app.view.layout.SheetContext;
import app.doc.text.core.ShapeEditHandler;
import app.attrs.TextDocument;
import app.jalsalio.JalsaLioData;
import app.format.PlaceholderUtil;
import app.chart.mouse.ChartMediator;
import app.editor.input.SelectionUtil;
import app.clipboard.HitTester;
import app.clipboard.SelectionEvent;
import app.shape.connector.ConnectorShape2;
import app.shape.geom.line.LineShape;
import app.shape.GroupShape;
import app.shape.GroupShape2;
import app.shape.ShapeObject;
import app.shape.model.ShapeUtil;
import app.shape.JalsaLioShape;
import app.layout4.CommandRunner;
import app.layout4.JalsaLioUtil;
import app.slide.command.PageBreakCommand;
import app.command2.ShapeAttributeCommand;
import app.sheet.edit5.AttrApplier;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.slide.layout.SheetModel;
import app.slide.view.SlideEditorPanel;
import app.slide.view.SlideView2;
import app.text.border.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.history.LinkChangeCommand;
import app.shape.history.ShapeSelectionCommand;
import app.ui.edit.shape.ShapeEditor2;
import app.ui.text.TextViewUtil;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import emo.chart.control.ChartAccess;
import game.commonkit.ChartUtils;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.ViewState;

import java.awt.Component;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Editing operations on drawing objects; the instance methods work through the mediator, and the
 * static helpers take the mediator or controller as a parameter.
 */
public class ShapeEditor {
	/**
	 * Source of the main control, view, model and current selection for the instance methods;
	 * releaseMediator sets it to null.
	 */
	IShapeMediator mediator;
	public ShapeEditor(final IShapeMediator mediator) {
		this.mediator = mediator;
	}

	/**
	 * Changes the shape type of the selected objects to targetType and returns one ended compound
	 * edit. The context-menu path expands groups, skips hidden items and uses change mode 3. The
	 * other path works on flattened children, records connector states and reconnects connectors
	 * after each change with mode 1. Both paths finish by adding the owner's ResizeAction and, for
	 * an organization JalsaLio, refitting its frame.
	 */
	public ActionList changeObjectType(final ISolidObject[] selection, final int targetType, final boolean fromContextMenu) {
		final CompoundEdit compound = new CompoundEdit();
		HashSet connectorSet = null;
		ResizeAction resizeAction = null;

		// Only the first selected item decides the owning JalsaLio, so selection must hold at
		// least one element.
		final JalsaLioShape ownerJalsaLio = BarcodeUtils.getJalsaLio(selection[0]);
		if (ownerJalsaLio != null) {
			// This ResizeAction is built before any type change, but it is added to the compound
			// only after both branches have run.
			resizeAction = new ResizeAction(mediator.getMainControl(), ownerJalsaLio, false);
		}

		// This is the first entry in the compound and covers the whole selection, ahead of any
		// per-child snapshot.
		compound.add(new ClearPointsCommand(selection));
		if (fromContextMenu) {
			for (int index = 0, total = selection.length; index < total; index++) {
				// Only items whose hide value is 0 are processed in the context-menu path; any
				// other item is left unchanged.
				if (selection[index].getHide() == 0) {
					ISolidObject[] children = ShapeObjectUtils.expandGroup(selection[index]);
					if (children != null) {
						for (int j = 0, len = children.length; j < len; j++) {
							if (ShapeUtils.matchesType(children[j], targetType)) {
								int currentType = children[j].getShapeType();
								// The geometry change runs only for a current type inside the
								// isConnectorType range, or for a child that reports itself
								// connectable. The cast assumes every matching child is a
								// ShapeObject.
								if (isConnectorType(currentType) || ((ShapeObject) children[j]).isConnectable()) {
									if (currentType != targetType) {
										// An existing connector is removed from both the start
										// target's and the end target's connector lists before its
										// type changes. After the change the child is no longer
										// listed by those targets.
										if (children[j].getShapeByPointer() instanceof ConnectorShape2) {
											final ConnectorShape2 connector = (ConnectorShape2) children[j].getShapeByPointer();
											ISolidObject startShape = connector.getStartAim();
											if (startShape != null) {
												startShape.removeConnector(children[j]);
											}
											ISolidObject endShape = connector.getEndAim();
											if (endShape != null) {
												endShape.removeConnector(children[j]);
											}
										}
										// Snapshot kind 9 is taken for this one child before
										// changeType runs, so it holds the child's state from
										// before the change.
										compound.add(new ShapeSnapshot(mediator, new ISolidObject[]{children[j]}, 9));
										children[j].changeType(targetType, 3);
										children[j].resetContentSize(mediator);
									}
								}
								// Applies to every matching child whose type differs,
								// connector-capable or not, so JalsaLio data is reset even when
								// the geometry branch above was skipped.
								if (currentType != targetType) {
									if (children[j].getDataByPointer() instanceof JalsaLioData) {
										((JalsaLioData) children[j].getDataByPointer()).resetAttrs();
									}
								}
								// Fill invalidation and applyShapeType run for every child that
								// matches targetType, even when the type was already equal and
								// nothing else changed.
								children[j].getFillInfo().invalidate();
								SelectionUtil.applyShapeType(mediator.getMainControl(), targetType);
							}
						}
					}
				}
			}
		} else {
			// The path used outside the context menu. It walks each selected item's flattened
			// children and converts those that isConvertible accepts.
			for (int i = 0, len = selection.length; i < len; i++) {
				ISolidObject[] children = ShapeObjectUtils.getFlattenedChildren(selection[i]);
				if (children != null) {
					// single is reset to true for each selected item and becomes false at the
					// first convertible child whose shape is a ConnectorShape2. Because the test
					// runs inside the same loop, children before that connector still call
					// applyShapeType. Example: children rect, connector, oval, all convertible:
					// rect calls it, the connector turns single off, and neither the connector nor
					// the oval calls it.
					boolean single = true;
					boolean containsText = false, containsJalsaLio = false;
					// The scan stops as soon as both kinds have been seen, because later children
					// cannot change either flag.
					for (int k = 0; k < children.length; k++) {
						if (!containsText && children[k].getObjectType() == 0) {
							containsText = true;
						}
						if (!containsJalsaLio && children[k].isJalsaLio()) {
							containsJalsaLio = true;
						}
						if (containsText && containsJalsaLio) {
							break;
						}
					}
					// Set once per selected item from its flattened children; true only when they
					// include both an object of type 0 and a JalsaLio object.
					ShapeUtils.setJalsaLioMixed(containsText && containsJalsaLio);
					for (int j = 0, len1 = children.length; j < len1; j++) {
						if (ShapeUtils.isConvertible(children[j], targetType)) {
							if (children[j].getShapeByPointer() instanceof ConnectorShape2) {
								single = false;
							}
							if (children[j].getShapeType() != targetType) {
								// connectorSet is shared across all selected items and children
								// for this call. A connector joined to two converted shapes
								// therefore gets only one ConnectorStateAction, recorded the first
								// time it is met and before any change.
								Enumeration e = children[j].getConnector();
								while (e.hasMoreElements()) {
									if (connectorSet == null) {
										connectorSet = new HashSet();
									}
									ISolidObject connector = (ISolidObject) e.nextElement();
									if (connectorSet.add(connector)) {
										compound.add(new ConnectorStateAction(new ISolidObject[]{connector}));
									}

								}

								// The child's kind-9 snapshot follows the state actions of its
								// connectors in the compound.
								compound.add(new ShapeSnapshot(mediator, new ISolidObject[]{children[j]}, 9));
								children[j].changeType(targetType, 1);

								if (children[j].getIsDefaultName()) {
									children[j].setIsDefaultName(true);
								}
								// After the type change, each attached connector is re-attached.
								// reconnect runs when canReconnect accepts the child at the
								// connector's current start index. Otherwise the end the child
								// occupied is attached to null: the start end if t, else the end
								// end.
								Enumeration conn = children[j].getConnector();
								while (conn.hasMoreElements()) {
									ISolidObject objectTarget = (ISolidObject) conn.nextElement();
									ConnectorShape2 connector = (ConnectorShape2) objectTarget.getShapeByPointer();
									// t is true when this child is the connector's start target,
									// compared by object ID rather than by reference.
									final boolean t = (connector.getStartAim() != null) && (connector.getStartAim().getObjectID() == children[j].getObjectID());

									if (connector.canReconnect(children[j], connector.getStartIndex(), t)) {
										connector.reconnect(children[j]);
									} else if (t) {
										connector.attachStartAim(objectTarget, null, true);
									} else {
										connector.attachEndAim(objectTarget, null, true);
									}
								}
								children[j].resetContentSize(mediator);
							}
							// refreshLayout gets the whole children array and runs once per
							// convertible child, including children whose type already equalled
							// targetType.
							AttLibUtil.refreshLayout(children);

							children[j].getFillInfo().invalidate();
							if (single) {
								SelectionUtil.applyShapeType(mediator.getMainControl(), targetType);
							}
						}
					}
				}

				// clearPoint runs for every selected item, including one whose flattened children
				// came back null.
				selection[i].clearPoint();
			}
		}
		// resizeAction is null when the first selection has no owning JalsaLio; that null is added
		// to the compound as it is.
		compound.add(resizeAction);
		// For an organization JalsaLio that is not a JalsaLio canvas, the frame is refitted to the
		// union of its direct children after the type change.
		if (ownerJalsaLio != null && ownerJalsaLio.isOrganization() && !ownerJalsaLio.isJalsaLioCan()) {
			compound.add(BarcodeUtils.createJalsaLioAction(mediator, new ShapeObject[]{ownerJalsaLio}));
			// Auto layout is switched off while the frame is refitted and is switched back on
			// afterwards only if it was on before.
			boolean state = ownerJalsaLio.isAutoLayout();
			if (state) {
				ownerJalsaLio.setAutoLayout(false);
			}
			// A second ResizeAction is built here, after the JalsaLio action and before the frame
			// moves.
			compound.add(new ResizeAction(mediator.getMainControl(), ownerJalsaLio, false));
			// The frame is moved edge by edge to the union bounds of its direct children. The left
			// and top deltas are bounds start minus frame start; the right and bottom deltas are
			// bounds end minus frame end. Example: frame x=10 w=100, children bounds x=20 w=70
			// gives left +10 and right 90-110 = -20, so both vertical edges move inward.
			Rectangle2D bounds = ObjectRenderUtil.getBoundsOfObjects(ownerJalsaLio.getDirectChild());
			float px = ownerJalsaLio.getX();
			float py = ownerJalsaLio.getY();
			float pw = ownerJalsaLio.getWidth();
			float ph = ownerJalsaLio.getHeight();
			// Rendering is disabled around moveWithLayout and restored to its previous value, not
			// simply re-enabled.
			boolean enable = ObjectRenderUtil.getEnabledFlag();
			ObjectRenderUtil.setEnabledFlag(false);
			ownerJalsaLio.moveWithLayout((float) (bounds.getX() - px), (float) (bounds.getY() - py), (float) (bounds.getX() + bounds.getWidth() - (px + pw)), (float) (bounds.getY() + bounds.getHeight() - (py + ph)), 3);
			ObjectRenderUtil.setEnabledFlag(enable);
			if (state) {
				ownerJalsaLio.setAutoLayout(state);
			}
		}
		// The compound is ended and returned even when no child was converted.
		compound.end();
		return compound;
	}


	/**
	 * Changes the type of JalsaLio node children, for items whose node type is at least 1, and
	 * reconnects their connectors. Unlike changeObjectType it builds no undo record and returns
	 * nothing. Mode 3 is used when fromContextMenu is set, 1 otherwise.
	 */
	public void changeJalsaLioType(final ISolidObject[] selection, final int targetType, final boolean fromContextMenu) {
		HashSet connectorSet = null;
		for (int i = 0, len = selection.length; i < len; i++) {
			if (selection[i].getJalsaLio_NodeType() >= 1) {
				ISolidObject[] children = ShapeObjectUtils.expandGroup(selection[i]);
				if (children != null) {
					for (int j = 0, len1 = children.length; j < len1; j++) {
						if (ShapeUtils.matchesType(children[j], targetType)) {
							int currentType = children[j].getShapeType();
							// Only children whose current type lies in the isConnectorType range
							// and differs from targetType get their type changed and their content
							// resized. The layout refresh and fill invalidation below run for
							// every matching child.
							if (ShapeEditor.isConnectorType(currentType) && (currentType != targetType)) {
								Enumeration e = children[j].getConnector();
								while (e.hasMoreElements()) {
									if (connectorSet == null) {
										connectorSet = new HashSet();
									}
									connectorSet.add((ISolidObject) e.nextElement());
								}
								children[j].changeType(targetType, fromContextMenu ? 3 : 1);
								e = children[j].getConnector();
								while (e.hasMoreElements()) {
									ISolidObject objtemp = ((ISolidObject) e.nextElement());
									if (objtemp instanceof ConnectorShape2) {
										ConnectorShape2 connector = (ConnectorShape2) ((ISolidObject) e.nextElement()).getShapeByPointer();
										connector.reconnect(children[j]);
									}
								}
								children[j].resetContentSize(mediator);
							}
							AttLibUtil.refreshLayout(children);
							children[j].getFillInfo().invalidate();
						}
					}
				}
				selection[i].getJalsaLio_NodeType();
			}
		}
	}


	/**
	 * True for the inclusive range 729 to 748; for example 729 and 748 return true, 728 and 749
	 * return false.
	 */
	private static boolean isConnectorType(final int type) {
		if ((type >= 729) && (type <= 748)) {
			return true;
		}
		return false;
	}

	/**
	 * Moves every selected object by the same offset and returns an ended compound, or null when
	 * there is nothing to move. It returns null for a null selection, for a selected node inside
	 * an auto-layout organization, for an offset clamped to zero, or when every item is a dropped
	 * line node. Connectors attached to moved objects follow their targets, are re-pathed once
	 * each, and are then adjusted to each moved target.
	 */
	public ActionList moveObjects(final ShapeController mainControl, ISolidObject[] selection, float offsetX, float offsetY, final int updateStyle) {
		if (selection == null) {
			return null;
		}
		JalsaLioShape jalsaLio = BarcodeUtils.getJalsaLio(selection[0]);
		// The clamping below is skipped when the selection counts as a JalsaLio group.
		if (jalsaLio != null && !BarcodeUtils.isJalsaLioGroup(selection)) {
			// Avoid resizing auto layout shape
			if (jalsaLio.isOrganization() && jalsaLio.isAutoLayout() && selection[0].getNodeType() != 0) {
				return null;
			}
			// Avoid moving shape outside of the jalsalio
			Point2D.Float offset = BarcodeUtils.computeOffset(jalsaLio, selection, offsetX, offsetY);
			offsetX = offset.x;
			offsetY = offset.y;
			if (offsetX == 0 && offsetY == 0) {
				return null;
			}
		}

		ISolidObject object = null;
		int selectionLength = selection.length;
		int validCount = 0;
		// A counting pass followed by a copying pass keeps the original order. Example: three
		// selected items, one of them a type-8 JalsaLio node with a connector shape: validCount is
		// 2, and a two-element array holding the other two replaces selection.
		for (int i = 0; i < selectionLength; i++) {
			object = selection[i];
			// Line-type nodes with JalsaLio node type 8 are dropped from a multi-move, and if
			// nothing else remains the move returns null.
			if (object.isJalsaLio() && object.getJalsaLio_NodeType() == 8) {
				if (!ObjectRenderUtil.isConnectorType(object.getShapeType(), false)) {
					validCount++;
				}
			} else {
				validCount++;
			}
		}
		if (validCount == 0) {
			return null;
		} else if (validCount != selection.length) {
			ISolidObject[] newSelection = new ISolidObject[validCount];
			int current = 0;
			for (int i = 0; i < selectionLength; i++) {
				object = selection[i];
				if (object.isJalsaLio() && object.getJalsaLio_NodeType() == 8) {
					if (!ObjectRenderUtil.isConnectorType(object.getShapeType(), false)) {
						newSelection[current++] = object;
					}
				} else {
					newSelection[current++] = object;
				}
			}
			selection = newSelection;
		}

		// The filtered selection serves as both the before and the after selection of the edit.
		CompoundEdit compound = new BarcodeEditCommand(mainControl, selection, selection);
		int type = 4;
		// Snapshot kind 10 is used when the first object is a JalsaLio node, 4 otherwise.
		if (selection.length > 0 && selection[0] != null && selection[0].getJalsaLio_NodeType() > 0) {
			type = 10;
		}
		// The snapshot is built here, before anything moves, but it is added to the compound only
		// near the end, after the connector-state action.
		ShapeSnapshot snapshot = new ShapeSnapshot(mainControl, selection, type);
		compound.add(ShapeUtils.saveConnectorState(selection));
		HashSet connectorSet = null;
		int appType = mainControl.getView().getAppType();

		ISolidObject[] points = null;
		ISolidObject p = null;
		ISolidObject parent = null;
		int length = selection.length;
		// Process members of jalsalio organization if they are selected.
		boolean isOrganization = true;
		parent = JalsaLioUtil.findJalsaLioParent(selection[0]);
		if (parent != null && parent.getJalsaLio_Type() == 84) {
			for (int i = 0; i < length; i++) {
				if (selection[i].getJalsaLio_NodeType() != 8) {
					isOrganization = false;
					break;
				}
			}
		}
		for (int i = 0, len = length; i < len; i++) {
			IBaseShape shape = selection[i].getShapeByPointer();
			// The center is read before the move so changeAnimationPathPos can compare it with the
			// new position after the move.
			Point2D point2D = shape.getCenterPoint();
			float cx = (float) point2D.getX();
			float cy = (float) point2D.getY();
			// A selected connector moves on its own only when neither end target is selected,
			// either directly or through its outermost group. It is detached from both ends first.
			// Otherwise it is not moved here.
			if (ObjectRenderUtil.isConnectorType(selection[i].getShapeType(), false)) {
				final ConnectorShape2 connector = (ConnectorShape2) selection[i].getShapeByPointer();
				ISolidObject startShape = connector.getStartAim();
				ISolidObject endShape = connector.getEndAim();
				ISolidObject temp1 = startShape;
				if (temp1 != null) {
					// The walk climbs to the outermost group, so a target nested inside a selected
					// group counts as selected. The casts assume every enclosing group is a
					// GroupShape2.
					while (temp1.getGroup() != null) {
						temp1 = (GroupShape2) temp1.getGroup();
					}
				}
				ISolidObject temp2 = endShape;
				if (temp2 != null) {
					while (temp2.getGroup() != null) {
						temp2 = (GroupShape2) temp2.getGroup();
					}
				}
				// temp1 is read only when startShape is non-null, and temp1 was set from it in
				// that case, so it is never null when read.
				if (startShape == null || (!startShape.isSelected() && !temp1.isSelected())) {
					if (endShape == null || (!endShape.isSelected() && !temp2.isSelected())) {
						connector.attachStart(selection[i], null);
						connector.attachEnd(selection[i], null);
						selection[i].moveByValue(offsetX, offsetY, offsetX, offsetY, 0);
					}
				}
			} else {
				// flag1 decides whether the JalsaLio move handler brackets the move. It is true
				// for any node type above 0 except 8; for type 8 the parent type decides, as set
				// below.
				int nodeType = selection[i].getJalsaLio_NodeType();
				boolean flag1 = false;
				if (nodeType > 0) {
					flag1 = nodeType != 8;
				}
				p = null;
				if (nodeType == 8) {
					p = JalsaLioUtil.findJalsaLioParent(selection[i]);
					int jalsaLioType = p != null ? p.getJalsaLio_Type() : -1;
					flag1 = isOrganization && jalsaLioType == 84;
					// Because + binds tighter than ?:, this parses as (flag1 || jalsaLioType ==
					// 52) ? true : flag1, so type 52 always turns the flag on.
					flag1 = flag1 || jalsaLioType == 52 ? true : flag1;
				}
				if (flag1) {
					CommandRunner runner = CommandRunner.getInstance(mainControl.getMainControl());
					if (p == null) {
						p = JalsaLioUtil.findJalsaLioParent(selection[i]);
					}
					// One single-element array is reused for every flagged object, and its slot is
					// overwritten before each handler call.
					if (points == null) {
						points = new ISolidObject[]{selection[i]};
					} else {
						points[0] = selection[i];
					}
					// beforeMove and afterMove wrap moveByValue for the same parent and object, so
					// the handler sees the state both before and after the move.
					runner.getMoveHandler().beforeMove(p, points, mainControl);
				}

				selection[i].moveByValue(offsetX, offsetY, offsetX, offsetY, 0);
				if (flag1) {
					CommandRunner runner = CommandRunner.getInstance(mainControl.getMainControl());
					points[0] = selection[i];
					runner.getMoveHandler().afterMove(p, points, mainControl);
				}
				// While a media object is playing, its live component is shifted by the offset
				// times the view scale, cut to int. Example: offsetX 10 at scale 1.5 moves it 15
				// pixels.
				if (appType == 2) {
					if (ShapeUtils.isMediaObject(selection[i])) {

						if (((MediaObject2) selection[i].getDataByPointer()).isPlaying()) {
							ShapeModel docModel = mainControl.getModel();
							if (docModel instanceof DocumentModel) {
								SlideEditorPanel panel = ((DocumentModel) docModel).getViewport();
								if (panel != null) {
									SlideView2 view = panel.getViewPanel();
									if (view != null) {
										Component comp = view.getMediaComponent();
										if (comp != null) {
											Double docScale = view.getViewScale();
											comp.setBounds(comp.getX() + (int) (offsetX * docScale.doubleValue()), comp.getY() + (int) (offsetY * docScale.doubleValue()), comp.getWidth(), comp.getHeight());
										}
									}
								}
							}
						}
					}
				}
			}
			ShapeRefresher.refresh(selection[i], true);

			selection[i].changeAnimationPathPos(shape, cx, cy);
			ShapeUtils.updateAnimation(selection[i]);
			// In app type 2 the walk climbs to the top parent object, and that object's container
			// is marked modified.
			if (appType == 2) {
				ISolidObject p1 = selection[i];
				while (p1.getParentObject() != null) {
					p1 = (ISolidObject) p1.getParentObject();
				}
				if (p1.getParent() != null) {
					p1.getParent().setModified(true);
				}
			}
			// Only connectors outside any group follow the moved object. The set makes updatePath
			// below run once per connector even when both of its ends moved.
			Enumeration e = selection[i].getConnector();
			while (e.hasMoreElements()) {
				ISolidObject objtemp = (ISolidObject) e.nextElement();
				if (objtemp.getGroup() != null) {
					continue;
				}
				if (connectorSet == null) {
					connectorSet = new HashSet();
				}
				connectorSet.add(objtemp);
				final ConnectorShape2 connector = (ConnectorShape2) objtemp.getShapeByPointer();
				connector.followTarget(selection[i]);
			}
		}
		if (connectorSet != null) {
			Iterator iter = connectorSet.iterator();
			while (iter.hasNext()) {
				final ISolidObject obj = (ISolidObject) iter.next();
				final ConnectorShape2 connector = (ConnectorShape2) obj.getShapeByPointer();
				connector.updatePath(obj);
			}
		}
		// adjustToTarget runs after every path has been updated, once for each pair of a selected
		// object and an attached ungrouped connector.
		for (int n = 0; n < length; n++) {
			Enumeration e = selection[n].getConnector();
			if (e != null) {
				while (e.hasMoreElements()) {
					ISolidObject objtemp = (ISolidObject) e.nextElement();
					if (objtemp.getGroup() != null) {
						continue;
					}
					final ConnectorShape2 connector = (ConnectorShape2) objtemp.getShapeByPointer();
					connector.adjustToTarget(objtemp, selection[n]);
				}
			}
		}
		if (mainControl.getView() != null) {
			mainControl.resetEditorBounds();
			mainControl.resetCursor();
		}
		// The compound ends in this order: connector state, the object snapshot, a kind-6 snapshot
		// of the JalsaLio if there is one, then the selection action for updateStyle.
		compound.add(snapshot);
		if (jalsaLio != null) {
			compound.add(new ShapeSnapshot(mainControl, new ISolidObject[]{jalsaLio}, 6));
		}
		compound.add(BarcodeUtils.createSelectionAction(mainControl, selection, updateStyle));
		compound.end();
		return compound;
	}

	/**
	 * Moves or resizes one object by a delta rectangle whose x, y, width and height go to
	 * moveByValue with mode 2. When moving is true, the JalsaLio auto-layout and bounds checks are
	 * skipped. Connectors follow and are re-pathed as in moveObjects, without the adjustToTarget
	 * pass.
	 */
	public ActionList moveObject(final ShapeController mainControl, final ISolidObject selection, final Rectangle2D.Float delta, final int updateStyle, boolean moving) {
		if (selection == null) {
			return null;
		}
		// A JalsaLio node of type 8 with a connector shape is never moved and returns null.
		if (selection.isJalsaLio() && selection.getJalsaLio_NodeType() == 8) {
			if (ObjectRenderUtil.isConnectorType(selection.getShapeType(), false)) {
				return null;
			}
		}
		JalsaLioShape jalsaLio = BarcodeUtils.getJalsaLio(selection);
		if (jalsaLio != null && !moving) {
			// Avoid resizing auto layout shape
			if (jalsaLio.isOrganization() && jalsaLio.isAutoLayout() && selection.getNodeType() != 0) {
				return null;
			}
			float offsetX = 0;
			float offsetY = 0;
			// Avoid moving shape outside of the jalsalio
			if (BarcodeUtils.isOutsideBounds(jalsaLio.getRectBounds(false), selection, delta)) {
				if (updateStyle == 1) {
					offsetY = Math.min(Math.abs(delta.y), Math.abs(delta.height));
					delta.setRect(0, -offsetY, 0, offsetY);
				} else if (updateStyle == 4) {
					offsetX = Math.min(Math.abs(delta.x), Math.abs(delta.width));
					delta.setRect(-offsetX, 0, offsetX, 0);
				}

				if (offsetX == 0 && offsetY == 0) {
					return null;
				}
			}
		}

		ISolidObject[] targets = new ISolidObject[]{selection};
		CompoundEdit compound = new BarcodeEditCommand(mainControl, targets, targets);
		int type = 4;
		if (selection != null && selection.getJalsaLio_NodeType() > 0) {
			type = 10;
		}
		ShapeSnapshot snapshot = new ShapeSnapshot(mainControl, targets, type);
		compound.add(ShapeUtils.saveConnectorState(targets));
		HashSet connectorSet = null;
		int appType = mainControl.getView().getAppType();

		IBaseShape shape = selection.getShapeByPointer();
		Point2D point2D = shape.getCenterPoint();
		float cx = (float) point2D.getX();
		float cy = (float) point2D.getY();
		if (ObjectRenderUtil.isConnectorType(selection.getShapeType(), false)) {
			final ConnectorShape2 connector = (ConnectorShape2) selection.getShapeByPointer();
			ISolidObject startShape = connector.getStartAim();
			ISolidObject endShape = connector.getEndAim();
			ISolidObject temp1 = startShape;
			if (temp1 != null) {
				while (temp1.getGroup() != null) {
					temp1 = (GroupShape2) temp1.getGroup();
				}
			}
			ISolidObject temp2 = endShape;
			if (temp2 != null) {
				while (temp2.getGroup() != null) {
					temp2 = (GroupShape2) temp2.getGroup();
				}
			}
			if (startShape == null || (!startShape.isSelected() && !temp1.isSelected())) {
				if (endShape == null || (!endShape.isSelected() && !temp2.isSelected())) {
					connector.attachStart(selection, null);
					connector.attachEnd(selection, null);
					selection.moveByValue(delta.x, delta.y, delta.width, delta.height, 2);
				}
			}
		} else {
			int nodeType = selection.getJalsaLio_NodeType();
			boolean flag = false;
			ISolidObject parent_1 = null;

			// Unlike moveObjects, a type-8 node is handled by the move handler whenever its parent
			// type is 84 or 52, without checking the rest of a selection.
			if (nodeType > 0) {
				flag = nodeType != 8;
				if (nodeType == 8) {
					parent_1 = JalsaLioUtil.findJalsaLioParent(selection);
					int jalsaLioType = parent_1 != null ? parent_1.getJalsaLio_Type() : -1;
					flag = jalsaLioType == 84 || jalsaLioType == 52;
				}
				if (flag) {
					CommandRunner runner = CommandRunner.getInstance(mainControl.getMainControl());
					if (parent_1 == null) {
						parent_1 = JalsaLioUtil.findJalsaLioParent(selection);
					}
					runner.getMoveHandler().beforeMove(parent_1, targets, mainControl);
				}
			}

			selection.moveByValue(delta.x, delta.y, delta.width, delta.height, 2);
			if (flag) {
				CommandRunner runner = CommandRunner.getInstance(mainControl.getMainControl());
				runner.getMoveHandler().afterMove(parent_1, targets, mainControl);
			}

			if (appType == 2) {
				if (ShapeUtils.isMediaObject(selection)) {

					if (((MediaObject2) selection.getDataByPointer()).isPlaying()) {
						ShapeModel docModel = mainControl.getModel();
						if (docModel instanceof DocumentModel) {
							SlideEditorPanel panel = ((DocumentModel) docModel).getViewport();
							if (panel != null) {
								SlideView2 view = panel.getViewPanel();
								if (view != null) {
									Component comp = view.getMediaComponent();
									if (comp != null) {
										Double docScale = view.getViewScale();
										// A resize also changes the playing media component's
										// width and height by the scaled delta, not just its
										// position.
										comp.setBounds(comp.getX() + (int) (delta.x * docScale.doubleValue()), comp.getY() + (int) (delta.y * docScale.doubleValue()), comp.getWidth() + (int) (delta.width * docScale.doubleValue()), comp.getHeight() + (int) (delta.height * docScale.doubleValue()));
									}
								}
							}
						}
					}
				}
			}
		}
		ShapeRefresher.refresh(selection, true);

		selection.changeAnimationPathPos(shape, cx, cy);
		ShapeUtils.updateAnimation(selection);
		if (appType == 2) {
			ISolidObject p1 = selection;
			while (p1.getParentObject() != null) {
				p1 = (ISolidObject) p1.getParentObject();
			}
			if (p1.getParent() != null) {
				p1.getParent().setModified(true);
			}
		}
		Enumeration e = selection.getConnector();
		while (e.hasMoreElements()) {
			ISolidObject objtemp = (ISolidObject) e.nextElement();
			if (objtemp.getGroup() != null) {
				continue;
			}
			if (connectorSet == null) {
				connectorSet = new HashSet();
			}
			connectorSet.add(objtemp);
			final ConnectorShape2 connector = (ConnectorShape2) objtemp.getShapeByPointer();
			connector.followTarget(selection);
		}
		if (connectorSet != null) {
			Iterator iter = connectorSet.iterator();
			while (iter.hasNext()) {
				final ISolidObject obj = (ISolidObject) iter.next();
				final ConnectorShape2 connector = (ConnectorShape2) obj.getShapeByPointer();
				connector.updatePath(obj);
			}
		}

		if (mainControl.getView() != null) {
			mainControl.resetEditorBounds();
			mainControl.resetCursor();
		}
		compound.add(snapshot);
		if (jalsaLio != null) {
			compound.add(new ShapeSnapshot(mainControl, new ISolidObject[]{jalsaLio}, 6));
		}
		compound.add(BarcodeUtils.createSelectionAction(mainControl, targets, updateStyle));
		compound.end();
		return compound;
	}

	/**
	 * Wraps objects in a new GroupShape2, placed at the layer of the last object, and returns the
	 * compound. objects must be non-empty. Each object gets a regroup ID equal to the current
	 * groupCounter, which is incremented on every call. When the layer comes back as -1, the
	 * insertion block is skipped and the returned compound holds only the actions recorded before
	 * it.
	 */
	public ActionList insertObjects(final ShapeModel model, final ISolidObject[] objects, final boolean connectGroup) {
		int index = -1;
		GroupShape2 group = new GroupShape2(mediator.getActiveCellSheet(), objects.length);
		Vector selection = new Vector();
		ConnectorStateAction connectorAction = null;
		HashSet connectorSet = null;
		ISolidObject[] oldSelection = mediator.getSelectedObjects();
		// The edit records the old selection as before and the new group as after.
		CompoundEdit compound = new BarcodeEditCommand(mediator, oldSelection, new ISolidObject[]{group});
		int length = objects.length;
		ShapeView view = mediator.getView();
		if (view != null) {
			// In app type 1, the old selection is also captured as a kind-6 snapshot before
			// grouping.
			if (view.getAppType() == 1) {
				compound.add(new ShapeSnapshot(mediator, oldSelection, 6));
			}
		}
		for (int i = 0; i < length; i++) {
			// All objects in one call share the same regroup ID, because the counter is
			// incremented only after the loop.
			compound.add(addRegroupIdAction(objects[i], ObjectRenderUtil.groupCounter));
			objects[i].setSelected(view, false);
			selection.add(objects[i]);
			if (ShapeUtil.isConnector(objects[i].getShapeType())) {
				if (connectorSet == null) {
					connectorSet = new HashSet();
				}
				connectorSet.add(objects[i]);
			}
		}
		index = model.getLayer(objects[length - 1]);
		group.addChildren(objects, 0);
		if (connectorSet != null) {
			connectorAction = new ConnectorStateAction((ISolidObject[]) connectorSet.toArray(new ISolidObject[0]));
			// The flattened array includes children of nested groups, so a connector whose target
			// sits inside a nested group still counts as inside the new group.
			ISolidObject[] temp = ShapeObjectUtils.flattenGroupArray(objects);

			// Detach connectors whose ends both lie outside the new group.
			Iterator iter = connectorSet.iterator();
			while (iter.hasNext()) {
				final ISolidObject obj = (ISolidObject) iter.next();
				final ConnectorShape2 connector = (ConnectorShape2) obj.getShapeByPointer();
				int s = 0;
				// Example: a connector from A inside the group to B outside keeps both ends; a
				// connector from B to C, both outside, has both ends detached.
				s = HitTester.indexOf(connector.getStartAim(), temp);
				if (s >= 0) {
					continue;
				}
				s = HitTester.indexOf(connector.getEndAim(), temp);
				if (s < 0) {
					connector.attachStartAim(obj, null, false);
					connector.attachEndAim(obj, null, false);
				}
			}
		}
		if (index != -1) {
			int arrayLength = objects.length;
			ISolidObject[] temp1 = new ISolidObject[arrayLength + 1];
			System.arraycopy(objects, 0, temp1, 0, arrayLength);
			temp1[temp1.length - 1] = group;
			group.setSelected(view, true);
			compound.add(new CellPositionAction(group, objects));
			// The application type of the first object decides whether every object's cell
			// position is reset to 0, after the CellPositionAction has been added.
			if (objects[0].getApplicationType() == 3 || objects[0].getApplicationType() == 0) {
				for (int i = 0; i < length; i++) {
					objects[i].setCellPosition(0);
				}
			}
			if (connectorAction != null) {
				compound.add(connectorAction);
			}
			group.setRecalcBounds(true);
			// The mediator must be a ShapeController here; the group is inserted at the recorded
			// layer with the grouped objects as its selection.
			compound.add(((ShapeController) mediator).insertObjectsAt(model, index, group, (ISolidObject[]) selection.toArray(new ISolidObject[0])));

			// When the model is a JalsaLio shape, the new group is given an object ID from the
			// mediator's model.
			if ((model instanceof JalsaLioShape)) {
				mediator.getModel().setObjectID(group);
			}
			compound.end();
		}

		ObjectRenderUtil.groupCounter++;

		return compound;
	}

	/**
	 * Always creates the undo action; see addRegroupId.
	 */
	public static ActionList addRegroupIdAction(final ISolidObject object, final int id) {
		return addRegroupId(object, id, true);
	}

	/**
	 * Cuts the object's regroup ID array to its group nesting depth, then adds id. newlength stays
	 * 0 unless the array is non-empty and a regroup parent exists; in that case it counts the
	 * enclosing groups. Example: IDs [5,7,9] on an object nested two groups deep become [5,7]
	 * before id is added. With no regroup parent, the array is set to null. The returned
	 * RegroupCommand keeps the array as it was before the cut.
	 */
	public static ActionList addRegroupId(final ISolidObject object, final int id, boolean createAction) {
		int[] regroupId = object.getRegroupIDByPointer();
		int origlength = regroupId != null ? regroupId.length : 0;
		int newlength = 0;
		if (origlength > 0) {

			if (BarcodeUtils.findRegroupParent(object) != null) {
				ISolidObject group = (GroupShape2) object.getGroup();
				newlength = 1;
				while (group != null) {
					group = (GroupShape2) group.getGroup();
					if (group != null) {
						newlength++;
					}
				}
			}
		}
		Object regroupIde = null;
		if (origlength != newlength) {
			regroupIde = newlength != 0 ? new int[newlength] : null;
			if ((regroupIde != null) && (regroupId != null)) {
				System.arraycopy(regroupId, 0, (int[]) regroupIde, 0, newlength);
			}
			object.setRegroupIDByPointer((int[]) regroupIde);
		}
		object.addRegroupID(id);
		return createAction ? new RegroupCommand(object, regroupId) : null;
	}

	/**
	 * Ungroups the selected composite objects into their children and returns an edit that
	 * reinserts the children at each group's layer. The undo record holds a GroupingCommand with
	 * either transform-state commands (app mode 2) or a kind-10 snapshot, followed by a
	 * connector-state action when one is available. It returns null when no group was ungrouped
	 * and no connector action was made.
	 */
	public ActionList ungroupObjects(final ShapeModel model, final ISolidObject[] objects) {
		BarcodeEditCommand compound = null;
		ArrayList array = new ArrayList();
		ArrayList array_groups = new ArrayList();
		ArrayList array1 = new ArrayList();
		int size = objects.length;

		if ((model instanceof DocumentModel) && ((DocumentModel) model).getControl().appMode == 2) {
			for (int i = 0; i < size; i++) {
				if (objects[i].isGroup()) {
					array.add(new TransformStateCommand(this, (GroupShape2) objects[i]));
				}
			}
		}

		// The connector-state save covers the direct children of every group, plus standalone
		// type-21 objects that are not organizations.
		for (int i = 0; i < size; i++) {
			if (objects[i].isGroup()) {
				ISolidObject[] children = objects[i].getDirectChild();
				if (children != null) {
					for (ISolidObject child : children) {
						array1.add(child);
					}
				}
			} else {
				if (objects[i].getObjectType() == 21 && !objects[i].isOrganization()) {
					array1.add(objects[i]);
				}
			}
		}
		ISolidObject[] connectors = (ISolidObject[]) array1.toArray(new ISolidObject[0]);
		array1.clear();
		ConnectorStateAction connectorAction = ShapeUtils.saveConnectorState(connectors);
		// connectors comes from toArray and is never null, so when there are no transform commands
		// the kind-10 snapshot is always used.
		ActionList[] snapshots = array.size() > 0 ? (TransformStateCommand[]) array.toArray(new TransformStateCommand[0]) : null;
		if ((snapshots == null) && (connectors != null)) {
			snapshots = new ActionList[] {new ShapeSnapshot(mediator, connectors, 10, false)};
		}
		array.clear();
		int grpCount = 0;
		for (int i = 0; i < size; i++) {
			if (objects[i].isSelected() && objects[i].isComposite()) {
				grpCount++;
			}
		}
		ShapeView view = mediator.getView();
		for (int i = 0; i < size; i++) {
			// Only selected composites that are not type 27 and not organizations are ungrouped;
			// every other object is deselected.
			if (objects[i].isSelected() && objects[i].isComposite() && objects[i].getObjectType() != 27 && (!objects[i].isOrganization())) {
				ISolidObject[] children = ((GroupShape) objects[i]).ungroup();
				array.add(children);
				array_groups.add(objects[i]);
				if (children != null) {
					int childrenSize = children.length;
					boolean isGroup = objects[i].isGroup();
					// Children are added in reverse order to the after-selection list, and when
					// the parent is a group each child takes its lock-ratio setting.
					for (int j = childrenSize - 1; j >= 0; j--) {
						array1.add(children[j]);
						if (isGroup) {
							children[j].setLockRatio(objects[i].getLockRatio());
						}
					}
				}
			} else {
				objects[i].setSelected(view, false);
			}
		}
		if (array_groups.size() > 0) {
			GroupShape[] removeGroups = new GroupShape[array_groups.size()];
			ISolidObject[][] insertChildrens = new ISolidObject[array_groups.size()][];
			array_groups.toArray(removeGroups);
			array.toArray(insertChildrens);
			compound = new BarcodeEditCommand(mediator, objects, (ISolidObject[]) array1.toArray(new ISolidObject[1]));
			compound.setRestoreSelection(true);
			array1.clear();
			// The snapshots are placed inside the GroupingCommand, so they undo and redo together
			// with the group change.
			CompoundEdit undoInfo = new GroupingCommand(this, removeGroups, insertChildrens);
			if (snapshots != null) {
				int alength = snapshots.length;
				for (int i = 0; i < alength; i++) {
					undoInfo.add(snapshots[i]);
				}
			}
			undoInfo.end();
			compound.add(undoInfo);

			AppContext2 mainControl = mediator.getMainControl();
			int glength = array_groups.size();

			for (int i = 0; i < glength; i++) {
				ISolidObject[] children = (ISolidObject[]) array.get(i);
				if (children != null && children.length > 0) {
					ISolidObject group = (ISolidObject) array_groups.get(i);
					// A non-zero group rotation is passed to setRotated on each connector child
					// before the child's position is recalculated.
					boolean lockRatio = group.getRotateAngle() != 0;
					int insert_layer = model.getLayer(group);
					// In app mode 2 each child gets a new object ID before being reinserted.
					if (mainControl.appMode == 2) {
						for (ISolidObject aChildren : children) {
							aChildren.resetObjectID();
						}
					}
					int psize = children.length;
					for (int j = 0; j < psize; j++) {
						children[j].setSelected(view, true);
						BarcodeUtils.markSelected(view, children[j]);
						if (ObjectRenderUtil.isConnectorType(children[j].getShapeType(), false)) {
							((ConnectorShape2) children[j].getShapeByPointer()).setRotated(lockRatio);
							children[j].changeParentPos();
						}
					}
					compound.add(((ShapeController) mediator).reinsertObjects(model, group, insert_layer, children));
				}
			}
			compound.end();
		}
		// The connector action goes into an outer compound after the ungroup edit. That edit can
		// be null here when nothing was ungrouped.
		if (connectorAction != null) {
			CompoundEdit compound_temp = new CompoundEdit();
			compound_temp.add(compound);
			compound_temp.add(connectorAction);
			compound_temp.end();
			return compound_temp;
		} else {
			return compound;
		}

	}

	/**
	 * Deletes the current selection through deleteObjects. When a single group is selected and
	 * none of its selected children is a non-canvas JalsaLio, the group selection itself is passed
	 * on.
	 */
	public ActionList ungroupSelected(final ShapeModel model, final boolean fromContextMenu, final boolean recursive) {
		ISolidObject[] children = mediator.getSelectedObjects();
		// Inside a single selected group, selecting a non-canvas JalsaLio child redirects deletion
		// to the group's selected children.
		if ((children != null) && (children.length == 1) && children[0].isGroup()) {
			ISolidObject[] groupChildren = children[0].getSelectedObjects();
			if (groupChildren != null) {
				for (int i = 0; i < groupChildren.length; i++) {
					if (groupChildren[i].isJalsaLio() && !groupChildren[i].isJalsaLioCan()) {
						children = groupChildren;
						break;
					}
				}
			}
		}
		return deleteObjects(children, model, fromContextMenu, recursive);
	}

	/**
	 * Deletes or clears the given objects and returns the undo edit, or null when nothing was
	 * recorded. Before the general path, it branches out for org-chart nodes, for objects in a
	 * JalsaLio (canvas deletion or selected-child deletion), and for a chart that has an inner
	 * selection, which is cleared instead. In the context-menu path, placeholders may be cleared
	 * rather than removed, and page-break commands bracket the change.
	 */
	public ActionList deleteObjects(final ISolidObject[] objects, final ShapeModel model, final boolean fromContextMenu, final boolean recursive) {
		AppContext2 docControl = mediator.getMainControl();
		if (!docControl.editLocked) {
			if (docControl.getEditMode() != 1) {
				docControl.stopEditing();
			}
			docControl.stopEditing();
		}
		// A null or empty normalized selection returns null, but only after editing has been
		// stopped.
		ISolidObject[] selection = ShapeUtils.normalizeSelection(objects);
		if ((selection == null) || (selection.length < 1)) {
			return null;
		}
		// A type-3 object whose binder has an open chart editor closes that editor before
		// deletion.
		if (selection[0] != null && selection[0].getObjectType() == 3 && selection[0].getCellObjectSheet().getBinder().getChartEditor() != null) {
			ChartUtils.closeChartEditor(docControl);
		}
		// A node type other than 0 on a non-JalsaLio object goes through org-chart node removal
		// instead.
		if ((selection[0].getNodeType() != 0) && !selection[0].isJalsaLio()) {
			return OrgChartActions.removeNodes(mediator);
		}

		JalsaLioShape obj = BarcodeUtils.getJalsaLio(selection[0]);
		// With no owning JalsaLio found, a non-canvas JalsaLio node falls back to its parent
		// object, cast to JalsaLioShape.
		if ((obj == null) && (selection[0].isJalsaLio()) && ObjectRenderUtil.isJalsaLioNode(selection[0])) {
			if (!selection[0].isJalsaLioCan()) {
				obj = (JalsaLioShape) selection[0].getParentObject();
			}
		}
		if (obj != null) {
			if (obj.isJalsaLioCan()) {
				return CommandRunner.getInstance(docControl).deleteNodes(mediator, obj, selection);
			}

			if (!recursive) {
				ISolidObject[] selected = obj.getSelectedObjects();
				// With a single chart selected inside JalsaLio, a selection within the chart is
				// cleared rather than deleting the chart.
				if ((selected != null) && (selected.length == 1) && (selected[0].getObjectType() == 27)) {
					ChartMediator chartMediator = (ChartMediator) selected[0];
					if (chartMediator.getSelectedObjects() != null) {
						BarcodeEditCommand result = new BarcodeEditCommand(mediator, selection, selection, false);
						result.add(chartMediator.clearSelection());

						result.end();

						mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(mediator.getView(), selected[0]));
						return result;
					}
				}
			}
			// The level-2 selection event is fired only after deleteSelected and the resize action
			// have been recorded.
			SelectionEvent event = SelectionEvent.obtainSingleAtLevel(mediator.getView(), obj, 2);
			BarcodeEditCommand result = new BarcodeEditCommand(mediator, selection, new ISolidObject[]{obj}, true);
			result.add(obj.deleteSelected(event, mediator));
			ResizeAction resizeAction = new ResizeAction(docControl, obj, false);
			result.add(resizeAction);
			result.end();
			mediator.getModel().fireStateChangeEvent(event);
			return result;
		}
		// For a single type-27 object with an inner selection, that selection is cleared and the
		// object is kept, unless recursive is set.
		if (!recursive && (selection != null) && (selection.length == 1) && (selection[0].getObjectType() == 27)) {
			ChartMediator chartMediator = (ChartMediator) selection[0];
			ISolidObject[] selected = chartMediator.getSelectedObjects();
			if (selected != null) {
				BarcodeEditCommand result = new BarcodeEditCommand(mediator, selected, selection, false);
				result.add(chartMediator.clearSelection());
				result.end();
				if (mediator.getView() != null) {
					mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(mediator.getView(), selection[0]));
				}
				return result;
			}
		}
		BarcodeEditCommand compound = new BarcodeEditCommand(mediator, selection, null, false, 100);
		int pageRemoved = 0;
		SelectionEvent event = null;
		if (selection != null) {
			// The default start and end styles are used at the arrow-line check below; both are
			// null when the style filter is disabled, which turns that check off.
			String style = docControl.getEmbedService().getDefaultStartStyle();
			String style1 = docControl.getEmbedService().getDefaultEndStyle();
			if (!docControl.getEmbedService().isStyleFilterEnabled(docControl)) {
				style = null;
				style1 = null;
			}
			int length = selection.length;
			SheetModel sheet = null;
			// The context-menu path needs a model that is both a DocumentModel and a SheetContext.
			// It adds page-break commands with true for the current and next page here, and
			// matching ones with false at the end only when something was removed.
			if (fromContextMenu) {
				DocumentModel docModel = (DocumentModel) model;
				docModel.getSlideMediator().setEditObject(null);
				int pageNo = docModel.getCurrentPage();
				compound.add(new PageBreakCommand(docModel, pageNo, true));
				compound.add(new PageBreakCommand(docModel, pageNo + 1, true));
			}
			Vector vlist = new Vector();
			for (int i = 0; i < length; i++) {
				boolean flag = false;
				ISolidObject object = selection[i];
				int type = object.getObjectType();
				// Per-type preparation before deletion: an editing type-3 object stops editing and
				// is released, a type-17 object runs OLE operation 3 into the compound, and type-3
				// children of a type-22 group are released.
				if (type == 3) {
					if (object.isEditing()) {
						mediator.getView().stopEdit(object);
						ChartUtils.releaseObject(object);
					}
				} else if (type == 17) {
					OleObject oleObject = (OleObject) object.getDataByPointer();
					if (oleObject != null) {
						oleObject.opOleObject(3, compound);
					}
				} else if (type == 22) {
					ISolidObject[] temps = ((GroupShape) object).getObjects();
					if (temps != null) {
						for (ISolidObject temp : temps) {
							if (temp.getObjectType() == 3) {
								ChartUtils.releaseObject(temp);
							}
						}
					}
				}
				if (fromContextMenu) {
					SheetContext presentation = (SheetContext) model;
					int lPositon = object.getLayoutPosition();
					// sheet is overwritten for each object, so the master check after the loop
					// sees the parent of the last object.
					sheet = (SheetModel) object.getParent();
					boolean flag1 = true;
					// flag1 is false only for a type-12 placeholder on a delegate sheet or a
					// layout placeholder on a master. Any other object is deleted in the end, even
					// after its content is cleared below.
					if ((sheet.isFlagDelegate() && (object.getPlaceHolderType() == 12)) || (sheet.isMaster() && SlideUtils.isLayoutPlaceholder(sheet, lPositon))) {
						flag1 = false;
					}
					boolean extendtextbox = false;
					SlideEditorPanel editorPanel = (SlideEditorPanel) presentation.getSystemHandle();
					if (editorPanel != null) {
						extendtextbox = editorPanel.getTextPanel() != null ? editorPanel.getTextPanel().isAutoExtend() : extendtextbox;
					}
					// The placeholder type decides between removing the object and only clearing
					// its content or format. In each attribute case the old and new attribute
					// arrays are recorded in a ShapeAttributeCommand.
					switch (object.getPlaceHolderType()) {
						case 6 :
						case 30 : {
							short oldAtts[] = sheet.getAttributes();
							if (sheet.isMaster()) {
								sheet.setTitleVisible(false);
							}
							else {
								sheet.clearAttrBit(16061);
							}
							sheet.clearAttrBit(16062);
							sheet.clearAttrBit(16063);
							sheet.clearAttrBit(32742);
							sheet.clearAttrBit(16067);
							sheet.clearAttrBit(32742);
							short newAtts[] = sheet.getAttributes();
							compound.add(new ShapeAttributeCommand(sheet, newAtts, oldAtts, (DocumentModel) model));
							flag = true;
							break;
						}
						case 7 :
						case 31 : {
							short oldAtts[] = sheet.getAttributes();
							if (sheet.isMaster()) {
								sheet.setDateVisible(false);
							}
							else {
								sheet.clearAttrBit(16066);
							}
							short newAtts[] = sheet.getAttributes();
							compound.add(new ShapeAttributeCommand(sheet, newAtts, oldAtts, (DocumentModel) model));
							flag = true;
							break;
						}
						case 8 :
						case 32 : {
							short oldAtts[] = sheet.getAttributes();
							if (sheet.isMaster()) {
								sheet.setFooterVisible(false);
							}
							else {
								sheet.clearAttrBit(16065);
							}
							sheet.clearAttrBit(32743);
							short newAtts[] = sheet.getAttributes();
							compound.add(new ShapeAttributeCommand(sheet, newAtts, oldAtts, (DocumentModel) model));
							flag = true;
							break;
						}
						// Type 12 is deleted when the presentation's last object is locked;
						// otherwise only its content is cleared.
						case 12 : {
							pageRemoved = 1;
							if (presentation.getLastObject().isLocked()) {
								flag = true;
								break;
							}
							compound.add(presentation.getMediator().clearContent(object));
							break;
						}
						case 13 :
						case 14 :
						case 15 :
						case 16 :
						case 17 :
						case 18 : {
							pageRemoved = 1;
							// With a layout position, content is cleared and the object kept.
							// Default text in an auto-extending text panel ends the compound and
							// returns null for the whole call. Otherwise format placeholders have
							// their format cleared and the object is deleted.
							if (object.getLayoutPosition() != -1) {
								if (object.hasContent()) {
									compound.add(presentation.getMediator().clearContent(object));
									break;
								}
								if (extendtextbox && object.isDefaultText()) {
									compound.end();
									return null;
								}
								if (PlaceholderUtil.isFormatType(object.getPlaceHolderType())) {
									compound.add(presentation.getMediator().clearFormat(object));
								}
							} else {
								if (object.hasContent()) {
									compound.add(presentation.getMediator().clearContent(object));
								}
							}
							flag = true;
							break;
						}
						case 20 :
						case 21 :
						case 22 :
						case 24 : {
							pageRemoved = 1;
							// Content is cleared only when there is content and a layout position;
							// otherwise default text with auto-extend aborts the call, and
							// anything else is deleted.
							if (object.hasContent() && (object.getLayoutPosition()) != -1) {
								compound.add(presentation.getMediator().clearContent(object));
							}
							else {
								if (extendtextbox && object.isDefaultText()) {
									compound.end();
									return null;
								}
								flag = true;
							}
							break;
						}
						case 25 : {
							pageRemoved = 1;
							if (object.hasContent()) {
								compound.add(presentation.getMediator().clearContent(object));
							}
							else {
								if (extendtextbox && object.isDefaultText()) {
									compound.end();
									return null;
								}
								flag = true;
							}
							break;
						}
						default : {
							flag = true;
							break;
						}
					}
					// Example: an ordinary shape on a normal slide has flag1 true, so it is
					// deleted even if its placeholder case above only cleared it.
					if (flag1 || ShapeFlags.deleteAll) {
						flag = true;
					}
					// Objects that survive get their position-modified flag cleared.
					if (!flag) {
						object.setPositionModify(false);
					}
				} else {
					flag = true;
				}
				// A styled arrow line that is about to be deleted is kept when its start style
				// differs from the default start style, or its end style differs from the default
				// end style. A null style on the line never blocks deletion.
				if (flag && ObjectRenderUtil.isArrowLine(object.getShapeType()) && ((LineShape) object.getShapeByPointer()).hasStyle()) {
					if (style != null || style1 != null) {
						IBaseShape shape = object.getShapeByPointer();
						if (shape != null && shape instanceof LineShape) {
							if (style != null) {
								String styleId = ((LineShape) shape).getStartStyle();
								if (styleId != null && !styleId.equals(style)) {
									flag = false;
								}
							}
							if (style1 != null) {
								if (flag) {
									String styleId = ((LineShape) shape).getEndStyle();
									if (styleId != null && !styleId.equals(style1)) {
										flag = false;
									}
								}
							}
						}
					}
				}
				if (flag) {
					vlist.add(selection[i]);
					ChartUtils.releaseObject(object);
				}
			}

			if (mediator.getView() != null) {
				// The event is built from the whole selection, including objects that were kept.
				event = SelectionEvent.obtainMultiFlaggedAtLevel(mediator.getView(), selection, true, 2);
			}

			if (vlist.size() > 0) {
				boolean hasDocTemp = false;
				boolean isEditing = false;
				// Connector detaching is recorded before any object is removed, so the saved
				// connector state comes before the removal.
				compound.add(ShapeEditor.removeConnectors(vlist));
				if (vlist.size() > 0) {
					TextDocument doc = null;
					// For a text-hosted mediator, editing is checked at the document position of
					// the first deleted object. Removal through the object manager then runs
					// unless the document has a pending layout and no edit is active.
					if (mediator instanceof ShapeEditHandler) {
						TextEditor word = mediator.getWord();
						if (word != null) {
							doc = word.getTextDocument();
							isEditing = EditorHelper.isEditing(word, BorderUtil.findPosition(doc, ((ISolidObject[]) vlist.toArray(new ISolidObject[0]))[0]));
						}
					}
					if (doc != null && doc.hasPendingLayout()) {
						hasDocTemp = true;
					}
					if (!(mediator instanceof ShapeEditHandler) || isEditing || doc != null && !doc.hasPendingLayout()) {
						DoorData cellObjectSheet = ((ISolidObject) vlist.get(0)).getCellObjectSheet();
						compound.add(cellObjectSheet.getBinder().getObjectManager().removeObjects(cellObjectSheet, vlist));
					}
				}
				ISolidObject[] deleted = (ISolidObject[]) vlist.toArray(new ISolidObject[0]);
				boolean containsHeadingPar = false;
				boolean isTable = false;
				// A lone type-16 object is removed from the model and the body is relaid out; that
				// removal is not added to the compound, and pageRemoved is set to 0 below, so the
				// call returns null.
				if (vlist.size() == 1 && deleted[0].getObjectType() == 16) {
					isTable = true;
				}
				if (isTable) {
					model.removeObjects(deleted, 0);
					TextEditor word = mediator.getWord();
					word.getDocument().getRoot().getBody().relayout();
					TextViewUtil.refresh(word);
				} else {
					if (fromContextMenu) {
						DocumentModel docModel = (DocumentModel) model;
						// Deleting a heading in view mode 5 refreshes the handout into the same
						// compound.
						boolean needCommit = docModel.getViewMode() == 5;
						for (int k = 0; k < deleted.length; k++) {
							if (containsHeadingPar == false && needCommit && PlaceholderUtil.isHeading(deleted[k])) {
								containsHeadingPar = true;
							}
							if (sheet != null && sheet.isMaster()) {
								compound.add(AttrApplier.removeLayoutLink(docModel, deleted[k]));
							}
						}
					}

					ActionList modelRemoveEdit = model.removeObjects(deleted, 0);
					if (fromContextMenu && containsHeadingPar) {
						DocumentModel docModel = (DocumentModel) model;
						SlideUtils.refreshHandout(docModel, docModel.id(), compound);
					}

					compound.add(modelRemoveEdit);
				}
				boolean anchoredLayout = false;
				if (deleted != null && deleted.length > 0 && deleted[0].getLayoutType() == 6) {
					anchoredLayout = true;
				}
				// Link actions are recorded unless, in a text-hosted mediator with no active edit,
				// the document had a pending layout and the first deleted object has layout type
				// 6.
				if (!(mediator instanceof ShapeEditHandler) || isEditing || !hasDocTemp || !anchoredLayout) {
					LinkChangeCommand changeInfo = new LinkChangeCommand(mediator, 2);
					ISolidObject[] linkDataPatterndels = mediator.deleteLinkAction(vlist, changeInfo);
					compound.add(changeInfo);
					if (event != null) {
						event.setChildren(linkDataPatterndels);
					}
				}
				pageRemoved = isTable ? 0 : 1;
			}
			vlist.removeAllElements();
			// The after-selection is the mediator's selection once deletion is done.
			compound.setAfterSelection(mediator.getSelectedObjects());
		}
		if (pageRemoved != 0) {
			if (fromContextMenu) {
				DocumentModel docModel = (DocumentModel) model;
				int index = docModel.getCurrentPage();

				compound.add(new PageBreakCommand(docModel, index, false));
				compound.add(new PageBreakCommand(docModel, index + 1, false));
			}
			compound.end();
			if (mediator.getView() != null) {
				// App type 1 sends the event through ShapeEditor2, so the mediator must be one
				// there; other app types fire it on the model.
				if (mediator.getView().getAppType() == 1) {
					((ShapeEditor2) mediator).dispatchStateChange(event, false);
				} else {
					mediator.getModel().fireStateChangeEvent(event);
				}
			}
		}
		else {
			compound = null;
		}

		// selection is non-null here, so the cursor is reset unless the first object is a chart
		// type.
		if (selection != null) {
			if (!selection[0].isChartType()) {
				mediator.resetCursor();
			}
		} else {
			mediator.resetCursor();
		}
		return compound;
	}


	/**
	 * Records the state of every connector in the list, plus every ungrouped connector attached to
	 * a listed object, then detaches them. All state is saved in the first pass, before the second
	 * pass detaches anything. Returns null for an empty list or when no connector is found.
	 */
	public static ActionList removeConnectors(final Vector objectList) {
		ConnectorStateAction compound = null;
		if (objectList.size() > 0) {
			ISolidObject obj = null;
			ISolidObject objtemp = null;
			Enumeration conn = null;
			HashSet connectorSet = null;
			int s = objectList.size();
			// collect connector
			for (int i = 0; i < s; i++) {
				obj = (ISolidObject) objectList.get(i);
				if (ShapeUtil.isConnector(obj.getShapeType())) {
					if (connectorSet == null) {
						connectorSet = new HashSet();
					}
					connectorSet.add(obj);
				} else {
					conn = obj.getConnector();
					if (conn != null) {
						while (conn.hasMoreElements()) {
							objtemp = (ISolidObject) conn.nextElement();
							if (objtemp.getGroup() != null) {
								continue;
							}
							if (connectorSet == null) {
								connectorSet = new HashSet();
							}
							connectorSet.add(objtemp);

						}
					}
				}
			}
			if (connectorSet != null) {
				compound = new ConnectorStateAction((ISolidObject[]) connectorSet.toArray(new ISolidObject[0]));
			}
			// delete connector here.
			s = objectList.size();
			for (int i = 0; i < s; i++) {
				obj = (ISolidObject) objectList.get(i);
				if (ShapeUtil.isConnector(obj.getShapeType())) {
					final ConnectorShape2 connector = (ConnectorShape2) obj.getShapeByPointer();
					if (connector.getStartAim() != null) {
						connector.attachStart(obj, null);
					}
					if (connector.getEndAim() != null) {
						connector.attachEnd(obj, null);
					}
				} else {
					ShapeUtils.detachConnectors(obj);
				}
			}
		}
		return compound;
	}

	/**
	 * Passes type -1, so the type-100 deselect step in doSelectObjects never runs from here;
	 * recursive becomes setup and updateStyle becomes scope.
	 */
	static void selectObjects(final ShapeController control, final ISolidObject[] selection, final ISolidObject editObject, final boolean recursive, final int updateStyle, final ShapeSelectionCommand selectionCommand) {
		doSelectObjects(control, selection, editObject, recursive, updateStyle, selectionCommand, -1);
	}

	/**
	 * Makes selection the current selection, optionally starting an edit of editObject, then fires
	 * a selection event, runs the selection command and synchronizes state. The old selection is
	 * cleared only when it differs from the new one, so keeping the same single object leaves an
	 * active edit untouched.
	 */
	static void doSelectObjects(final IShapeMediator editor, final ISolidObject[] selection, final ISolidObject editObject, final boolean setup, final int scope, final ShapeSelectionCommand selectionCmd, final int type) {
		ISolidObject[] oldSelection = null;
		final ShapeView view = editor.getView();
		if (view != null && view.getAppType() == 2) {
			editor.call(0, null);
		}
		boolean foreEdit = false;
		ISolidObject currentEdit = null;
		if (view != null) {
			foreEdit = view.isEditing();
			if (view.getAppType() != 3) {
				currentEdit = view.getEditObject();

			} else {
				// get the current embedded shape.
				try {
					IShapeMediator mediator = (IShapeMediator) view.getMediator().call(3, null);
					currentEdit = (mediator.getView().getEditObject());
				} catch (Exception e1) {
					currentEdit = null;
				}
			}

		}
		oldSelection = ShapeObjectUtils.getSelectedChildren(editor.getSelectedObjects());
		// All editing stops when nothing is selected yet something is still being edited.
		if ((oldSelection == null) && ((foreEdit) || (currentEdit != null))) {
			editor.stopAll();
		}
		if (foreEdit && type == 100) {
			editor.getMainControl().getActiveMediator().deSelectAll();
		}
		if (editObject != null) {
			final IShapeMediator shape = editor.getMainControl().getActiveMediator();
			shape.select(editObject, true);
			if (shape.getView() != null) {
				shape.getView().beginEdit();
			}
		}
		boolean updateWBEdit = false;
		// updateWBEdit is set when the lengths differ, any position holds another object, or an
		// old object is composite. Example: old [A,B] and new [B,A] set it; old [A] and new [A]
		// with A not composite do not.
		if ((editObject == null) && (oldSelection != null) && (selection != null)) {
			if (oldSelection.length == selection.length) {
				for (int i = 0, len = oldSelection.length; i < len; i++) {
					if ((oldSelection[i] != selection[i]) || (oldSelection[i].isComposite())) {
						updateWBEdit = true;
						break;
					}
				}
			} else {
				updateWBEdit = true;
			}

		}
		if ((foreEdit || currentEdit != null)) {
			if ((selection != null) && (selection.length == 1) && (oldSelection != null) && (oldSelection[0] == selection[0])) {
				updateWBEdit = false;
			}
		}
		if (updateWBEdit) {
			int editorFillMode = -1;
			// updateWBEdit can be true only when selection is non-null, so selection[0] is safe to
			// read. The fill mode is read before deSelectAll and checked after it.
			if (selection[0].getObjectType() == 3 && (selection[0].getDataByPointer() instanceof EditController)) {
				EditController controller = (EditController) selection[0].getDataByPointer();
				if (controller != null) {
					doc.edit.ShapeEditor toolgetattriute = controller.getTool();
					if (toolgetattriute != null) {
						editorFillMode = toolgetattriute.getFillMode();
					}
				}
			}
			boolean handltedByChartView = true;
			// In app type 2 during chart editing, the old selection is not cleared here.
			if (view != null && view.getAppType() == 2 && editor.getMainControl().chartEditing) {
				handltedByChartView = false;
			}
			if (handltedByChartView) {
				editor.deSelectAll(false);
			}
			if (selection != null && selection.length == 1 && selection[0].getObjectType() == 3 && (selection[0].getDataByPointer() instanceof EditController)) {
				EditController controller = (EditController) selection[0].getDataByPointer();
				if (controller != null) {
					doc.edit.ShapeEditor toolgetattriute = controller.getTool();
					if (toolgetattriute != null && editorFillMode == 0) {
						toolgetattriute.attach(editor.getMainControl());
					}
				}
			}
		}
		if (selection != null) {
			int len = selection.length;
			prepareChartSelection(view, selection);
			ViewState state = editor.getMainControl().getViewState();
			for (int i = 0; i < len; i++) {
				// Type-10 objects whose comment visibility is 0 are skipped. In read-only view,
				// objects are marked but not set selected.
				if ((selection[i].getObjectType() == 10) && selection[i].getCommentVisible() == 0) {
					continue;
				}
				if (!state.readOnly) {
					selection[i].setSelected(view, true);
				}
				BarcodeUtils.markSelected(view, selection[i]);
			}
		}
		if (editor.getView() != null) {
			editor.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(editor.getView(), selection, setup, scope));
		}
		if (editObject != null) {
			editObject.resetContentSize(editor.getMainControl().getActiveMediator());
		}
		if (selectionCmd != null) {
			selectionCmd.select();
		}
		editor.resetCursor();
		// State sync is skipped while loading, printing or chart editing, but the chart sync below
		// always runs.
		if (!editor.getMainControl().loading && !editor.getMainControl().printing && !editor.getMainControl().chartEditing) {
			editor.synchronizeState(selection);
		}
		syncChartSelection(selection);
	}

	/**
	 * For a single type-3 object whose data is an EditController, the inner tool's mediator
	 * re-synchronizes its own selection when it has one.
	 */
	private static void syncChartSelection(final ISolidObject[] selection) {
		if ((selection != null) && (selection.length == 1) && (selection[0] != null) && (selection[0].getObjectType() == 3) && (selection[0].getDataByPointer() instanceof EditController)) {
			final EditController controllerEx = (EditController) selection[0].getDataByPointer();
			final doc.edit.ShapeEditor toolgetattriute = controllerEx.getTool();
			if (toolgetattriute != null) {
				final ISolidObject[] temp = toolgetattriute.getMediator().getSelectedObjects();
				if (temp != null) {
					toolgetattriute.getMediator().synchronizeState(temp);
				}
			}
		}
	}

	/**
	 * Restores a recorded selection, like doSelectObjects but for undo and redo. It uses the
	 * unflattened current selection and never calls stopAll. Read-only view forces a deselect, and
	 * null entries are skipped. A null selection clears the object-selected flag, and
	 * selectionCmd.restore runs instead of select.
	 */
	static void restoreSelection(final IShapeMediator editor, final ISolidObject[] selection, final ISolidObject editObject, final boolean setup, final int scope, final ShapeSelectionCommand selectionCmd) {
		boolean foreEdit = false;
		ISolidObject currentEdit = null;
		ISolidObject[] oldSelection = editor.getSelectedObjects();
		final ShapeView view = editor.getView();
		if (view != null && view.getAppType() == 2) {
			editor.call(0, null);
		}
		if (view != null) {
			foreEdit = view.isEditing();
			if (view.getAppType() != 3) {
				currentEdit = view.getEditObject();

			} else {
				// get the current embedded shape.
				try {
					IShapeMediator mediator = (IShapeMediator) view.getMediator().call(3, null);
					currentEdit = (mediator.getView().getEditObject());
				} catch (Exception e1) {
					currentEdit = null;
				}
			}
		}
		if (editObject != null) {
			final IShapeMediator mediator = editor.getMainControl().getActiveMediator();
			mediator.select(editObject, true);
			if (mediator.getView() != null) {
				mediator.getView().beginEdit();
			}
		}
		boolean updateWBEdit = false;
		if ((editObject == null) && (oldSelection != null) && (selection != null)) {
			int len = oldSelection.length;
			if (len == selection.length) {
				for (int i = 0; i < len; i++) {
					if ((oldSelection[i] != selection[i]) || (oldSelection[i].isComposite())) {
						updateWBEdit = true;
						break;
					}
				}
			} else {
				updateWBEdit = true;
			}
		}
		boolean readOnly = editor.getMainControl().getViewState().readOnly;
		if (foreEdit || currentEdit != null) {
			if ((selection != null) && (selection.length == 1) && (oldSelection != null) && (oldSelection[0] == selection[0])) {
				updateWBEdit = false;
			}
		}
		if (updateWBEdit || readOnly) {
			editor.deSelectAll(false);
		}
		ISolidObject[] objects = selection;
		// Without a view it returns right after the deselect step, with no event and no state
		// sync.
		if (editor.getView() == null) {
			return;
		}
		if (objects != null) {
			// In app type 0 under read-only, nothing is re-selected.
			if ((editor.getView().getAppType() != 0) || (!readOnly)) {
				prepareChartSelection(view, objects);
				int len = objects.length;
				for (int i = 0; i < len; i++) {
					if (objects[i] == null) {
						continue;
					}
					if ((objects[i].getObjectType() == 10) && objects[i].getCommentVisible() == 0) {
						continue;
					}
					if (!editor.getMainControl().getViewState().readOnly) {
						objects[i].setSelected(view, true);
					}
					// Selection marks are not drawn while the current edit object is a JalsaLio.
					if (currentEdit == null || !currentEdit.isJalsaLio()) {
						BarcodeUtils.markSelected(view, objects[i]);
					}
				}
			}
			if (editObject != null) {
				editObject.resetContentSize(editor.getMainControl().getActiveMediator());
			}
		} else {
			if (editor.isObjectSelect()) {
				editor.setObjectSelected(false);
			}
		}
		if (editor.getView() != null) {
			editor.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(editor.getView(), objects, setup, scope));
		}
		if (selectionCmd != null) {
			selectionCmd.restore();
		}
		editor.resetCursor();
		// App type 1 syncs only a non-null selection, app type 0 never syncs, and other types sync
		// and then sync the chart.
		if (editor.getView().getAppType() == 1) {
			if (objects != null) {
				editor.synchronizeState(objects);
			}
		} else if (editor.getView().getAppType() != 0) {
			editor.synchronizeState(objects);
			syncChartSelection(objects);
		}
	}

	/**
	 * Prepares an embedded chart for the new selection; it does nothing without a view or in
	 * read-only view. For a single ungrouped type-3 EditController object, the tool's stroke width
	 * becomes -2 when its inner mediator has a selection. Otherwise it becomes 0 and the
	 * object-selected flag is cleared. The editor is attached when not editing and the application
	 * type is at most 3.
	 */
	private static void prepareChartSelection(final ShapeView view, final ISolidObject[] selection) {
		if ((view == null) || (view.getMediator().getMainControl().getViewState().readOnly)) {
			return;
		}
		if (selection != null) {
			if ((selection.length == 1) && (selection[0].getObjectType() == 3)) {
				final SolidContentInterface soObject = selection[0].getDataByPointer();
				if (soObject instanceof EditController) {
					final EditController controllerEx = (EditController) soObject;
					if (selection[0].getGroup() == null) {
						final doc.edit.ShapeEditor toolgetattriute = controllerEx.getTool();
						if (toolgetattriute != null) {
							if (toolgetattriute.getMediator().getSelectedObjects() != null) {
								toolgetattriute.setStrokeWidth(-2);

							} else {
								toolgetattriute.setStrokeWidth(0);
								view.getMediator().setObjectSelected(false);
							}
						}
						if (!controllerEx.isEditing()) {
							if (selection[0].getApplicationType() <= 3) {
								ChartUtils.attachEditor(selection[0], controllerEx, view, null);
							}
						}
					}
				}
				ChartAccess.updateChartView(view.getMediator().getMainControl(), true, true, 0, false);
			} else if (selection[0].getApplicationType() == 3) {
				try {
					if (view.getAppType() != 3) {
						return;
					}
					final IShapeMediator mediator = (IShapeMediator) view.getMediator().call(3, null);
					if (!(mediator instanceof ChartMediatorImpl)) {
						mediator.deSelectAll(false);
					}

					final EditController controllerEx = ((ShapeEditorDoc) view.getMediator().call(9, null)).getController();
					// When the active sheet already has a shape selected, the inner object is left
					// alone.
					if ((controllerEx.getWorkbook() != null) && (controllerEx.getWorkbook().getActiveSheet() instanceof SheetModel2) && (((SheetModel2) controllerEx.getWorkbook().getActiveSheet()).isShapeSelected())) {
						return;
					}
					Object inObject = controllerEx.getSolidObject();

					if ((controllerEx != null) && (inObject != null) && (inObject instanceof ISolidObject)) {
						final ISolidObject innerObject = (ISolidObject) inObject;
						// Without multi-select the inner object is set selected directly; with it,
						// the inner object is selected through the mediator. The editor is then
						// attached and the view takes focus.
						if (!mediator.getMainControl().getEmbedService().isMultiSelect(mediator.getMainControl())) {
							innerObject.setSelected(view, true);
						} else {
							mediator.select(innerObject, true);
						}
						ChartUtils.attachEditor(innerObject, controllerEx, mediator.getView(), null);
						view.getComponent().requestFocusInWindow();
					}
				} catch (final Exception exe) {
					return;
				}
			}
		}
	}

	/**
	 * The object's shape must be a LineShape; the pointer handling and its undo record come from
	 * that shape.
	 */
	public ActionList processPointerAction(final ISolidObject selection, final Point anchor, final IShapeMediator editor) {
		return ((LineShape) selection.getShapeByPointer()).processPointer(selection, anchor, editor);
	}
	/**
	 * After this call, instance methods that read mediator cannot be used.
	 */
	public void releaseMediator() {
		this.mediator = null;
	}
}
