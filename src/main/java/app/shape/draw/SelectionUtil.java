/*
 * Finds the text editor behind selected shapes, widens text selections so fields and special runs
 * are taken whole, collects placeholders linked to a master placeholder across layouts and slides,
 * and attaches cell sheet content to a shape. findDocument, findDocumentForObject and
 * findDocumentFromView look through groups flattened by expandGroups, JalsaLio content, charts and
 * the view's handler. selectRange and setSelectionRange read runs and fields from the editor's
 * document and write the caret, and selectRange builds its range list through appendRange.
 * addPlaceholderObjects and getPlaceholderObjects run the same layout and slide search; the first
 * appends the results to the selection, the second returns them alone.
 */
package app.shape.draw;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import game.commonkit.CellAttributes;
import game.commonkit.ReflectUtil;
import game.commonkit.SolidObjectArrays;
import emo.doors.AttrTable;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import app.editor.input.TextContent;
import app.fields.FieldManager;
import app.chart.data.ChartObject;
import app.attrs.CellFormat;
import app.fields.CharInfo;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.edit.ShapeUtils;
import app.imagecache.DocumentModel;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.sheet.edit5.AttrApplier;
import app.slide.view.SlideEditorPanel;
import app.view.text.caret.CaretState;
import app.jalsalio.JalsaLioData;
import app.attrs.TextDocument;
import app.doc.model.TextRun;
import app.view.layout.DrawObject;
import app.view.layout.SheetContext;

import java.util.ArrayList;
import java.util.Vector;

public class SelectionUtil {

	/**
	 * A null array gives null, and null entries are skipped. An editor from JalsaLio content is
	 * returned at once. An editor found inside a group is only kept until a later group entry
	 * replaces it, and that replacement may be null.
	 */
	public static TextEditor findDocument(ISolidObject[] objects) {
		if(objects == null) {
			return null;
		} else {
			TextEditor editor = null;
			int index = 0;

			for (int count = objects.length; index < count; ++index) {
				ISolidObject object = objects[index];
				if (object != null) {
					// Composite objects of types 21, 27 or 22 are searched by recursing on the
					// result of expandGroups instead of reading their own content.
					if (object.isComposite() && (object.getObjectType() == 21
							|| object.getObjectType() == 27 || object.getObjectType() == 22)) {
						editor = findDocument(expandGroups(new ISolidObject[] { object }));
					} else {
						SolidContentInterface content = object.getDataByPointer();
						if (content instanceof JalsaLioData) {
							// getEditor is called with false; a null editor lets the scan go on to
							// later entries.
							editor = ((JalsaLioData) content).getEditor(false);
							if (editor != null) {
								return editor;
							}
						}
					}
				}
			}

			return editor;
		}
	}

	/** 获取编辑器 */
	public static TextEditor findDocumentForObject(AppContext2 context, IShapeMediator mediator, ISolidObject object) {
		TextEditor editor = null;
		// Returns null unless the object, the mediator and its view all exist. Edit mode 0 looks
		// through groups, charts and JalsaLio, mode 1 asks the view's handler, mode 6 handles
		// charts only, and every other mode gives null.
		if (object != null && mediator != null && mediator.getView() != null) {
			int editMode = mediator.getView().getEditMode();
			if (editMode == 0) {
				if (object.isComposite() && (object.getObjectType() == 21 || object.getObjectType() == 27
						|| object.getObjectType() == 22)) {
					editor = findDocument(expandGroups(new ISolidObject[] { object }));
				} else if (object.isChartType()) {
					// A chart-type object's content is cast to ChartObject, and the editor comes
					// from its chart editor's getTransform.
					editor = ((ChartObject) object.getDataByPointer()).getChartEditor().getTransform();
				} else {
					SolidContentInterface content = object.getDataByPointer();
					if (content instanceof JalsaLioData) {
						editor = ((JalsaLioData)content).getEditor(false);
					}
				}
			} else if (editMode == 1) {
				editor = findDocumentFromView(context);
			} else if (editMode == 6) {
				if (object.isChartType()) {
					editor = ((ChartObject) object.getDataByPointer()).getChartEditor().getTransform();
				}
			} else if (editMode == 2) {
				object.getDataByPointer();
			}
			return editor;
		} else {
			return null;
		}
	}

	/**
	 * Asks the context's handler for value 0 first, and a TextEditor there wins. Otherwise a chart
	 * view counts only if its fill mode is above 0 and it is ready. A null context, a null handler
	 * or no match gives null.
	 */
	public static TextEditor findDocumentFromView(AppContext2 context) {
		if (context != null) {
			CallbackHandler handler = context.getHandler();
			if (handler != null) {
				Object value = handler.queryValue(0, handler);
				if (value instanceof TextEditor) {
					return (TextEditor) value;
				}
				ChartControl chart = ChartAccess.getChartView(context);
				if (chart != null && chart.getFillMode() > 0 && chart.isReady()) {
					return chart.getTransform();
				}
			}
		}
		return null;
	}

	/**
	 * Flattens one level: each type 21 or 27 entry is replaced by its direct children in order, a
	 * group whose children are null is dropped, and nested groups among the children stay as they
	 * are. The array and its entries must be non-null, since both are dereferenced.
	 */
	public static ISolidObject[] expandGroups(ISolidObject[] objects) {
		ArrayList list = new ArrayList();
		int index = 0;

		for (int count = objects.length; index < count; ++index) {
			if (objects[index].getObjectType() == 21 || objects[index].getObjectType() == 27) {
				ISolidObject[] children = objects[index].getDirectChild();
				if (children != null) {
					int childIndex = 0;

					for (int childCount = children.length; childIndex < childCount; ++childIndex) {
						ISolidObject child = children[childIndex];
						list.add(child);
					}
				}
			} else {
				list.add(objects[index]);
			}
		}

		return SolidObjectArrays.normalize((ISolidObject[]) list.toArray(new ISolidObject[0]));
	}

	public static boolean canProcess(ISolidObject[] objects) {
		return false;
	}

	/**
	 * Snaps the selection to whole fields and to runs whose getIndexE kind is 1 to 4, only for
	 * editors of group F. anchor and caret are the selection ends; bound is compared with anchor
	 * to tell whether the anchor lies beyond both caret and bound on one side.
	 */
	public static void selectRange(TextEditor host, long anchor, long caret, long bound) {
		if (!EditorHelper.isGroupF(host.getEditorType())) {
			return;
		}
		long min = Math.min(anchor, caret);
		long max = Math.max(anchor, caret);
		TextDocument docModel = host.getTextDocument();
		CellFormat fmt = docModel.getEditor();
		FieldManager fieldMgr = (FieldManager) docModel.getModule(5);
		TextRun run = docModel.getLeafElement(min);

		// Collapsed caret: only a position strictly inside a field or special run widens the
		// selection; a caret on a boundary leaves it as it is.
		if (min == max) {
			if (fmt.isFlagA(run.getCachedAttr())) {
				CharInfo fi = fieldMgr.fieldAt(min);
				// Once a field is found here the method returns, even when the caret sat on its
				// edge, so the run-kind check below is not reached.
				if (fi != null) {
					long rangeStart = fi.getStart(docModel);
					long rangeEnd = fi.getEnd(docModel);
					if (min > fi.getStart(docModel) && min < fi.getEnd(docModel)) {
						min = Math.min(min, rangeStart);
						max = Math.max(max, rangeEnd);
						CaretState caretState = host.getCaret();
						// With a field from 10 to 20 and the caret at 15, mark becomes 10, end
						// becomes 20, and the whole field is selected.
						if (anchor <= caret) {
							caretState.setMark(min);
							caretState.setEnd(max);
						} else {
							caretState.setMark(max);
							caretState.setEnd(min);
						}

						host.getCaret().select(true, rangeStart, rangeEnd, false, false);
					}

					return;
				}
			}

			// Same widening for a run of kind 1 to 4, using the run's start and end from the
			// document.
			int kind = fmt.getIndexE(run.getCachedAttr());
			if (kind > 0 && kind <= 4) {
				long runStart = docModel.getRunStart(min);
				long runEnd = docModel.getRunEnd(min);
				if (min > runStart && min < runEnd) {
					min = Math.min(min, runStart);
					max = Math.max(max, runEnd);
					CaretState caretState = host.getCaret();
					if (anchor <= caret) {
						caretState.setMark(min);
						caretState.setEnd(max);
					} else {
						caretState.setMark(max);
						caretState.setEnd(min);
					}

					host.getCaret().select(true, runStart, runEnd, false, false);
				}
			}

		} else {
			// True when the anchor lies past both caret and bound on the same side, for example
			// anchor 30 with caret 10 and bound 20.
			boolean outside = anchor > caret && anchor > bound || anchor < caret && anchor < bound;
			TextRun anchorRun = docModel.getLeafElement(anchor);
			long[] ranges = null;
			boolean changed = false;
			long pos = min;

			// Walks from min to max one field or one run at a step; min and max widen as whole
			// fields and runs are added, so the end of the walk can move.
			while (pos < max) {
				boolean skipped = false;
				TextRun current = docModel.getLeafElement(pos);
				boolean sameRun = anchorRun == current;
				boolean withinField = false;
				// A flagged run with a field covering pos adds the whole field, widens min and max
				// to it and jumps pos to the field's end.
				if (fmt.isFlagA(current.getCachedAttr())) {
					changed = true;
					CharInfo field = fieldMgr.fieldNear(pos, true);
					if (field != null) {
						withinField = pos >= field.getStart(docModel) && pos < field.getEnd(docModel);
						if (withinField) {
							skipped = true;
							long rangeStart = field.getStart(docModel);
							long rangeEnd = field.getEnd(docModel);
							min = Math.min(min, rangeStart);
							max = Math.max(max, rangeEnd);
							pos = rangeEnd;
							ranges = appendRange(ranges, rangeStart, rangeEnd);
						}
					}
				}

				if (!skipped) {
					long runStart = docModel.getRunStart(pos);
					long runEnd = docModel.getRunEnd(pos);
					pos += runEnd - runStart;
					int kind = fmt.getIndexE(current.getCachedAttr());
					if (kind > 0 && kind <= 4 && withinField) {
						changed = true;
						if (outside || !sameRun || !ActionTarget.parser) {
							min = Math.min(min, runStart);
							max = Math.max(max, runEnd);
							ranges = appendRange(ranges, runStart, runEnd);
						} else if (anchor > caret && anchor < bound) {
							max = Math.min(max, runStart);
						} else {
							min = Math.max(min, runEnd);
						}
					} else {
						// Other runs add only their overlap with the current min and max: a run
						// from 5 to 30 with selection 10 to 25 adds 10 to 25.
						ranges = appendRange(ranges, Math.max(min, runStart), Math.min(max, runEnd));
					}
				}
			}

			// The caret is rebuilt only when a field or special run was met; the merged ranges
			// replace it, and mark goes to min unless min is the caret, in which case it goes to
			// max.
			if (changed) {
				host.getCaret().clear();
				host.getCaret().setRanges(ShapeUtil.mergeRanges(ranges));
				CaretState caretState = host.getCaret();
				caretState.setMark(min == caret ? max : min);
				caretState.setEnd(caret);
			}

		}
	}

	// slot 0 holds the number of ranges; the pairs start at slot 2
	private static long[] appendRange(long[] ranges, long from, long to) {
		// Pairs are stored low then high whatever the argument order, and slot 1 stays 0:
		// appending (30, 10) to null gives [1, 0, 10, 30], then (40, 50) gives [2, 0, 10, 30, 40,
		// 50]. Every call copies into an array two longer.
		if (ranges == null) {
			ranges = new long[4];
			ranges[0] = 1L;
			ranges[2] = Math.min(from, to);
			ranges[3] = Math.max(from, to);
			return ranges;
		} else {
			long[] grown = new long[ranges.length + 2];
			System.arraycopy(ranges, 0, grown, 0, ranges.length);
			grown[0] = ranges[0] + 1L;
			grown[ranges.length] = Math.min(from, to);
			grown[ranges.length + 1] = Math.max(from, to);
			return grown;
		}
	}

	/**
	 * Widens a selection so a special run of kind 1 to 4 at either end is taken whole, only for
	 * editors of group F.
	 */
	public static void setSelectionRange(TextEditor host, long anchor, long caret) {
		if (!EditorHelper.isGroupF(host.getEditorType())) {
			return;
		}
		long min = Math.min(anchor, caret);
		long max = Math.max(anchor, caret);
		TextDocument docModel = host.getTextDocument();
		CellFormat fmt = docModel.getEditor();
		TextRun firstRun = docModel.getLeafElement(min);
		boolean changed = false;
		int kind = fmt.getIndexE(firstRun.getCachedAttr());
		// A special run at the start moves min back to the run start: a run from 8 to 14 with
		// selection 10 to 20 gives min 8.
		if (kind > 0 && kind <= 4) {
			changed = true;
			min = Math.min(min, docModel.getRunStart(min));
			// min only moves down, so this returns only for an empty selection placed at the run's
			// start.
			if (max == min) {
				return;
			}
		}
		// The last selected character is max - 1, so selection 10 to 20 looks at the run holding
		// 19; an empty selection looks at max itself.
		long last = min < max ? max - 1L : max;
		TextRun lastRun = docModel.getLeafElement(last);
		if (lastRun == null) {
			return;
		}
		kind = fmt.getIndexE(lastRun.getCachedAttr());
		if (kind > 0 && kind <= 4) {
			max = Math.max(max, docModel.getRunEnd(last));
			changed = true;
		}
		if (changed) {
			CaretState caretState = host.getCaret();
			// An anchor at or after the caret puts start at max and end at min, keeping the
			// selection's direction.
			if (anchor >= caret) {
				caretState.setStart(max);
				caretState.setEnd(min);
			} else {
				caretState.setStart(min);
				caretState.setEnd(max);
			}

			host.getCaret().select(true, min, max, false, false);
		}
	}

	/**
	 * Returns the objects with the placeholders linked to each selected master placeholder
	 * appended; null, an empty array, or a handler that is not a SlideEditorPanel returns the
	 * input array.
	 */
	public static ISolidObject[] addPlaceholderObjects(AppContext2 context, ISolidObject[] objects) {
		if (objects != null && objects.length != 0) {
			CallbackHandler handler = context.getHandler();
			if (!(handler instanceof SlideEditorPanel)) {
				return objects;
			}
			DocumentModel document = ((SlideEditorPanel)handler).getDocument();
			Vector related = new Vector();
			int index = 0;
			for (int count = objects.length; index < count; ++index) {
				ISolidObject object = objects[index];
				if (object != null) {
					int placeHolderType = object.getPlaceHolderType();
					// Only master placeholders with a parent are followed; field-type placeholders
					// match by type, layout position 0 means the title, and other positions match
					// by position or take whole child lists.
					if (ShapeUtil.isPlaceholderOfMaster(object)) {
						DrawObject parent = object.getParent();
						if (parent != null) {
							boolean byType = ShapeUtil.isFieldType(placeHolderType);
							int layoutPosition = object.getLayoutPosition();
							if (parent.isEditable()) {
								Object match = null;
								// A locked2 parent is treated as a SlideLayout, and its id selects
								// the layouts from getCellRow to search.
								if (parent.isLocked2()) {
									SlideLayout[] layouts = document.getCellRow(((SlideLayout)parent).getId());
									if (layouts != null) {
										int layoutIndex = 0;
										for (int layoutCount = layouts.length; layoutIndex < layoutCount; ++layoutIndex) {
											SlideLayout layout = layouts[layoutIndex];
											if (byType) {
												ISolidObject found = layout.getPlaceholder(placeHolderType);
												if (found != null && !related.contains(found)) {
													related.add(found);
												}
											} else if (layoutPosition == 0) {
												ISolidObject found = layout.getTitleObject();
												if (found != null && !related.contains(found)) {
													related.add(found);
												}
											} else {
												// Layout children are added without the duplicate
												// check used for the other matches.
												ArrayList list = layout.getChildren();
												if (list != null) {
													int item = 0;
													for (int size = list.size(); item < size; ++item) {
														related.add((ISolidObject)list.get(item));
													}
												}
											}
										}
									}
								}
								// Each child of the parent is cast to SheetModel or
								// PresentationSlide; the placeholder type is converted with
								// toNewCode, and picture types search with code 22 instead.
								DrawObject[] children = parent.getChildrenOf(false);
								if (children != null) {
									int code = ShapeUtil.toNewCode(placeHolderType);
									int childIndex = 0;
									for (int childCount = children.length; childIndex < childCount; ++childIndex) {
										DrawObject child = children[childIndex];
										if (byType) {
											ISolidObject found = ((SheetModel)child).getChildByCode(code);
											if (found != null && !related.contains(found)) {
												related.add(found);
											}
										} else if (!parent.isLocked2() || layoutPosition == 0) {
											ISolidObject found;
											if (layoutPosition == 0) {
												found = ((PresentationSlide)child).getTitleObject();
											} else if (ShapeUtil.isPictureType(placeHolderType)) {
												found = ((SheetModel)child).findByPlaceHolder(22, layoutPosition);
											} else {
												found = ((SheetModel)child).findByPlaceHolder(code, layoutPosition);
											}

											if (found != null && !related.contains(found)) {
												related.add(found);
											}
										} else {
											ArrayList visible = ((PresentationSlide)child).getVisiblePlaceholders();
											if (visible != null) {
												int item = 0;
												for (int size = visible.size(); item < size; ++item) {
													ISolidObject found = (ISolidObject)visible.get(item);
													if (found != null && !related.contains(found)) {
														related.add(found);
													}
												}
											}
										}
									}
								}
							} else if (parent.isGrouped()) {
								int layerCount = document.getLayerCount();
								Object match = null;
								int code = ShapeUtil.toNewCode(placeHolderType);
								for (int layer = 0; layer < layerCount; ++layer) {
									DrawObject drawObject = document.getDrawObjectAt(layer);
									if (drawObject != null) {
										ISolidObject found = drawObject.getChild(code);
										if (found != null && !related.contains(found)) {
											related.add(found);
										}
									}
								}
							}
						}
					}
				}
			}
			if (related.size() == 0) {
				return objects;
			} else {
				// Originals keep their order and the related objects follow in the order found;
				// the related ones are not checked against the input.
				int total = objects.length + related.size();
				ISolidObject[] result = new ISolidObject[total];
				System.arraycopy(objects, 0, result, 0, objects.length);
				int pos = objects.length;
				for (int end = total; pos < end; ++pos) {
					result[pos] = (ISolidObject)related.get(pos - objects.length);
				}

				return result;
			}
		} else {
			return objects;
		}
	}

	/**
	 * Runs the same search as addPlaceholderObjects for one object, without duplicate checks,
	 * taking the document from the parent's view. Returns null for a null object, a non-master
	 * placeholder or a missing parent, and otherwise a Vector that may be empty.
	 */
	public static Vector getPlaceholderObjects(ISolidObject object) {
		if (object == null) {
			return null;
		} else {
			int placeHolderType = object.getPlaceHolderType();
			if (!ShapeUtil.isPlaceholderOfMaster(object)) {
				return null;
			} else {
				DrawObject parent = object.getParent();
				if (parent == null) {
					return null;
				} else {
					DocumentModel document = (DocumentModel)parent.getView();
					boolean byType = ShapeUtil.isFieldType(placeHolderType);
					int layoutPosition = object.getLayoutPosition();
					Vector related = new Vector();
					if (parent.isEditable()) {
						Object match = null;
						if (parent.isLocked2()) {
							SlideLayout[] layouts = document.getCellRow(((SlideLayout)parent).getId());
							if (layouts != null) {
								int layoutIndex = 0;

								for (int layoutCount = layouts.length; layoutIndex < layoutCount; ++layoutIndex) {
									SlideLayout layout = layouts[layoutIndex];
									if (byType) {
										ISolidObject found = layout.getPlaceholder(placeHolderType);
										if (found != null) {
											related.add(found);
										}
									} else if (layoutPosition == 0) {
										ISolidObject found = layout.getTitleObject();
										if (found != null) {
											related.add(found);
										}
									} else {
										ArrayList list = layout.getChildren();
										if (list != null) {
											int item = 0;

											for (int size = list.size(); item < size; ++item) {
												related.add((ISolidObject)list.get(item));
											}
										}
									}
								}
							}
						}

						DrawObject[] children = parent.getChildrenOf(false);
						if (children != null) {
							int code = ShapeUtil.toNewCode(placeHolderType);
							int childIndex = 0;

							for (int childCount = children.length; childIndex < childCount; ++childIndex) {
								DrawObject child = children[childIndex];
								if (byType) {
									ISolidObject found = ((SheetModel)child).getChildByCode(code);
									if (found != null) {
										related.add(found);
									}
								} else if (!parent.isLocked2() || layoutPosition == 0) {
									ISolidObject found;
									if (layoutPosition == 0) {
										found = ((PresentationSlide)child).getTitleObject();
									} else if (ShapeUtil.isPictureType(placeHolderType)) {
										found = ((SheetModel)child).findByPlaceHolder(22, layoutPosition);
									} else {
										found = ((SheetModel)child).findByPlaceHolder(code, layoutPosition);
									}

									if (found != null) {
										related.add(found);
									}
								} else {
									ArrayList visible = ((PresentationSlide)child).getVisiblePlaceholders();
									if (visible != null) {
										int item = 0;

										for (int size = visible.size(); item < size; ++item) {
											related.add((ISolidObject)visible.get(item));
										}
									}
								}
							}
						}
					} else if (parent.isGrouped()) {
						int layerCount = document.getLayerCount();
						int code = ShapeUtil.toNewCode(placeHolderType);
						Object match = null;

						for (int layer = 0; layer < layerCount; ++layer) {
							DrawObject drawObject = document.getLayerAt(layer);
							if (drawObject != null) {
								int order = drawObject.getZOrder();

								for (int repeat = 0; repeat < order; ++repeat) {
									ISolidObject found = drawObject.getChild(code);
									if (found != null) {
										related.add(found);
									}
								}
							}
						}
					}

					return related;
				}
			}
		}
	}

	/**
	 * Asks the handler for value 42 with a null argument; a result that is not a TextEditor throws
	 * ClassCastException, and a source that is not a handler gives null.
	 */
	public static TextEditor getDocumentFromHandler(Object source) {
		if (source instanceof CallbackHandler) {
			return (TextEditor)((CallbackHandler)source).queryValue(42, (Object)null);
		} else {
			return null;
		}
	}

	/**
	 * Attaches new content built from the object's cell sheet and the view component, with canvas
	 * painting flag 2 blocked until setup ends.
	 */
	public static void bindCellSheet(ISolidObject object, SheetContext sheet) {
		// the content class is created by name
		JalsaLioData data = (JalsaLioData)ReflectUtil.newInstanceWithArgs("g.a9.c.ah", object.getCellObjectSheet(), sheet.getMediator().getView().getComponent());
		object.setDataByPointer(data);
		((DocumentModel)sheet).getRenderContext().getCanvas().setPaintBlocked(2, true);
		AttrTable shareAttLib = object.getShareAttLib();
		// Each attribute update takes the value left by the previous call through getTextAttLib,
		// so the four calls build on one another and their order matters.
		object.setTextAttLib(CellAttributes.setChecked(shareAttLib, object.getTextAttRow(), object.getTextAttLib(), true));
		object.setTextAttLib(CellAttributes.setEnabled(shareAttLib, object.getTextAttRow(), object.getTextAttLib(), true));
		object.setTextAttLib(CellAttributes.setSelected(shareAttLib, object.getTextAttRow(), object.getTextAttLib(), false));
		object.setTextAttLib(CellAttributes.setIndex(shareAttLib, object.getTextAttRow(), object.getTextAttLib(), 1));
		// The style is created at level 1 from the content's editor reference.
		data.setStyleData(EditorHelper.createStyleWithLevel(data.getEditorRef(), 1));
		if (object.getParent() != null) {
			object.getParent().addChild(object);
		}

		// Links and the content refresh happen after the object is added back to its parent and
		// before painting is unblocked.
		ShapeUtils.savedSectionLinks(object, data);
		AttrApplier.refreshContent((TextContent)data);
		((DocumentModel)sheet).getRenderContext().getCanvas().setPaintBlocked(2, false);
	}
}
