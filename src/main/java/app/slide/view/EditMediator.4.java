package app.slide.view;

import emo.chart.control.ChartControl;
import game.commonkit.CellAttributes;
import game.commonkit.ChartUtils;
import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.ebeans.EDialog;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import app.chart.data.ChartObject;
import app.shape.draw.ArrayUtils2;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextAutoFitter;
import app.dialog.hyperlink.panel.LinkPanelBox;
import app.hyperlink.dialog.BorderState;
import app.media.MediaObject2;
import app.format2.PictureObject;
import app.chart.style.ChartElement;
import app.render.graph.event.SlideEvent;
import app.clipboard.ShapeEditView;
import app.shape.edit.ShapeController;
import sheet.edit.ActionList;
import app.sheet.edit5.EditorHelper;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.editor.input.TextContent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;

/**
 * An EditMediator extends the standard ShapeController with behavior relevant
 * in the context of slides.
 */

public final class EditMediator extends ShapeController implements PropertyChangeListener {
	/**
	 * The wrapped document.
	 */
	private DocumentModel doc;
	private EDialog dialog;

	/**
	 * Insert a new chart.
	 */
	public void insertChart() {
		// A chart whose editor fill mode is not -1 is still being edited, so stopAll is skipped to
		// keep that edit alive.
		boolean editChart = false;
		ISolidObject[] objs = ShapeObjectUtils.getSelectedChildren(getSelectedObjects());
		if (objs != null) {
			if (objs[0].getDataByPointer() != null && objs[0].getDataByPointer() instanceof ChartObject) {
				ChartControl ctrl = ((ChartObject) objs[0].getDataByPointer()).getChartEditor();
				if (ctrl != null && ctrl.getFillMode() != -1)
					editChart = true;
			}
		}
		if (!editChart)
			stopAll();

		SlideEditorPanel view = doc.getEditorPanel();
		// Modes 0, 1 and 3 clear the editing shape before switching to zoom mode 2, and mode 6
		// switches to 5. Any other mode is left unchanged.
		if (view.getCurrentMode() == 1
				|| view.getCurrentMode() == 3
				|| view.getCurrentMode() == 0) {
			doc.setEditingShape(null);
			view.setModeZoom(2);
		} else if (view.getCurrentMode() == 6) {
			view.setModeZoom(5);
		}

		SolidContentInterface surfaceChart = ChartUtils.editChart(doc.getCellSheet(), this);
		// A null result inserts nothing, but the stopAll call and the mode switch above remain in
		// effect.
		if (surfaceChart == null)
			return;
		ISolidObject obj = getSolidObject(surfaceChart);
		// Width and height are in points and converted to pixels, while the origin 97, 83 is
		// passed unconverted.
		float w = 360, h = 216;
		obj.setBounds(97, 83, w * DlgUtility.POINT_TO_PIXEL, h * DlgUtility.POINT_TO_PIXEL);
		surfaceChart.setSolidObject(obj);
		obj.setFillAttLib(obj.getFillInfo().copyAttLib(obj.getShareAttLib(), obj.getFillAttRow(), obj.getFillAttLib(), false));
		obj.setLineOtherLib(
				obj.getLineInfo().copyAttLib(obj.getShareAttLib(), obj.getFillAttRow(), obj.getLineOtherLib(), false));
		// The order is select, add with undo, then sync state, and only after that open the chart
		// for editing in the view.
		select(obj, true);
		ActionList undo = addObject(obj);
		doc.fireUndoableEditUpdate(undo, "\u63d2\u5165\u56fe\u8868");
		synchronizeState(obj);

		ShapeEditView view1 = (ShapeEditView) getView();
		view1.beginEdit(obj, false);
	}

	/**
	 * Add the given object to the view, centered on the page.
	 * 
	 * @param obj
	 *            the object to be added
	 * @param undoStr
	 *            the text for recording the undo step
	 */
	@Override
	public void addGraphObject(ISolidObject obj, String undoStr) {
		Dimension size = doc.getPageSize();

		// This centers the object on the page. With a page of 720 by 540 and an object of 800 by
		// 200, x is -40 and falls back to 40, and y is 170.
		float x = (size.width - obj.getWidth()) / 2;
		float y = (size.height - obj.getHeight()) / 2;

		if (x <= 0)
			x = 40;
		if (y <= 0)
			y = 30;

		obj.setXY(x, y);
		ActionList undo = doc.addObject(obj);
		select(obj, true, false);

		// The slide event is fired before the undo step is recorded.
		SlideEvent event = new SlideEvent(doc.getCurrentSheet(), 200, obj);
		doc.fireSlideEvent(event);
		doc.fireUndoableEditUpdate(undo, undoStr);
		synchronizeState(obj);
	}

	/**
	 * Get the size of the page of the current sheet.
	 * 
	 * @return The size.
	 */
	public Dimension getCurrentPageSize() {
		SheetModel sheet = ((DocumentModel) getModel()).getCurrentSheet();
		if (sheet != null) {
			int eOG = sheet.getSheetType();
			// For sheet types 3, 5 and 2 in portrait, width and height are swapped, so 960 by 540
			// becomes 540 by 960.
			if (eOG == 3 || eOG == 5 || eOG == 2) {
				Dimension d = doc.getPageSize();
				if (!getDocument().isLandscape())
					return new Dimension((int) d.getHeight(), (int) d.getWidth());
				return d;
			}
		}
		return doc.getPageSize();
	}

	@Override
	public DoorData getActiveCellSheet() {
		// The lookup tries the document first, then the model, then the superclass.
		if (doc != null)
			return doc.getCellSheet();
		if (model != null)
			return ((DocumentModel) model).getCellSheet();
		else
			return super.getActiveCellSheet();
	}

	/**
	 * Passes the changed attributes of the given place holders on to the
	 * holders that follow them.
	 */
	@Override
	public void updateHolder(ISolidObject[] shapes, int action) {
		if (shapes == null || shapes.length == 0)
			return;
		for (int i = 0; i < shapes.length; i++) {
			ISolidObject shape = shapes[i];
			// The action is a bit mask: 1 is position, 2 is shape type, 4 is rotation, 8 is text
			// size and 0x10 is text relayout. For example, 3 means position and type changed.
			// Flagging the edited shape first keeps later propagation from overwriting a holder
			// the user changed directly.
			if ((action & 2) != 0) {
				shape.setShapeTypeModify(true);
			}
			if ((action & 1) != 0) {
				shape.setPositionModify(true);
			}
			if ((action & 4) != 0) {
				shape.setRotateModify(true);
			}
			if (shape.getParent() != null && shape.isHolder()) {
				int eOG = shape.getParent().getSheetType();
				if ((eOG == 1 || eOG == 6 || eOG == 0) && ShapeUtil.hasContentPicture(doc)) {
					SlideLayout slideLayout = (SlideLayout) shape.getParent();
					SheetModel[] parents = slideLayout.getDependentSheets();
					if (parents != null) {
						int holderPosition = shape.getLayoutPosition();
						int hloderType = shape.getPlaceHolderType();
						boolean flag = ShapeUtil.isHeaderSubType(hloderType);
						for (SheetModel parent : parents) {
							// Slides look holders up by the code from toNewCode, while other
							// sheets use the raw placeholder type.
							int pos = hloderType;
							if (parent.isSlide()) {
								pos = ShapeUtil.toNewCode(hloderType);
							}

							// This is true only when the dependent layout, or the layout of a
							// dependent slide, allows the holder position and code. It gates
							// bounds copying to non-slide sheets and rotation when eOG is 0.
							boolean allowSynPicture = ((parent.isLayout()
									? ShapeUtil.isAnimationAllowed(((SlideLayout) parent).getLayoutType(),
											holderPosition, pos)
									: false) || (parent.isSlide() ? ShapeUtil.isAnimationAllowed(
											((SlideLayout) parent.getLayout()).getLayoutType(),
											holderPosition, pos) : false));

							// Bit 2 and the other bits are exclusive for dependents. When the
							// shape type changed, only type and adjust values are pushed down, and
							// the position, text size, rotation and relayout bits are not
							// propagated here.
							if ((action & 2) != 0) {
								int[] adj = shape.getShapeByPointer().getAdj();
								if (!flag && eOG != 1 && eOG != 6) {
									if (holderPosition == 0) {
										ISolidObject s = (parent).getHolderByPosition(holderPosition);
										// Each target is skipped once its own modify flag is set,
										// so only holders that still follow their source are
										// updated.
										if (s != null && !s.isShapeTypeModify()) {
											if (s.getShapeType() != shape.getShapeType()) {
												s.setShapeType(shape.getShapeType(), 1);
												s.setWantResetContentSize();
											}
											IBaseShape baseShape = s.getShapeByPointer();
											if (!ArrayUtils2.equalArrays(baseShape.getAdj(), adj)) {
												baseShape.setAdj(adj);
												s.setWantResetContentSize();
											}
										}
									} else if (holderPosition == 1) {
										ISolidObject[] animated = (parent).getLayoutHolders();
										if (animated != null && animated.length > 0) {
											for (int j = 0; j < animated.length; j++) {
												ISolidObject animation = animated[j];
												if (animation != null && !animation.isShapeTypeModify()) {
													if (animation.getLayoutPosition() > 0) {
														if (animation.getShapeType() != shape.getShapeType()) {
															animation.setShapeType(shape.getShapeType(), 1);
															animation.setWantResetContentSize();
														}
														IBaseShape shape2 = animation.getShapeByPointer();
														if (!ArrayUtils2.equalArrays(shape2.getAdj(), adj)) {
															shape2.setAdj(adj);
															animation.setWantResetContentSize();
														}
													}
												}
											}
										}
									}
								} else {
									ISolidObject s = null;
									if (flag) {
										s = (parent).getPlaceHolder(pos);
									} else {
										s = (parent).getHolderByPosition(holderPosition);
									}
									if (s != null && !s.isShapeTypeModify()) {
										if (s.getShapeType() != shape.getShapeType()) {
											s.setShapeType(shape.getShapeType(), 1);
											s.setWantResetContentSize();
										}
										IBaseShape baseShape = s.getShapeByPointer();
										if (!ArrayUtils2.equalArrays(baseShape.getAdj(), adj)) {
											baseShape.setAdj(adj);
											s.setWantResetContentSize();
										}
									}
								}
							} else {
								ISolidObject s = null;
								if (flag) {
									s = (parent).getPlaceHolder(pos);
								} else {
									s = (parent).getHolderByPosition(holderPosition);
								}
								if (s != null) {
									if ((action & 1) != 0 && !s.isPositionModify()) {
										// Slides take their bounds from the layout first. A
										// picture then gets bounds from getPictureBounds, which
										// replace the layout rectangle unless they are null.
										if (parent.isSlide()) {
											SlideUtils.applyLayoutBounds(doc, parent, s);
											if (s.getDataByPointer() instanceof PictureObject) {
												Rectangle2D bounds = SlideUtils.getPictureBounds(s.getDataByPointer(),
														s);
												if (bounds != null) {
													s.setBounds((float) bounds.getX(),
															(float) bounds.getY(), (float) bounds.getWidth(),
															(float) bounds.getHeight());
												}
											}
										} else {
											if (allowSynPicture)
												s.setBounds(shape.getX(), shape.getY(), shape.getWidth(), shape.getHeight());
										}
									}

									// 同步文本大小
									if ((action & 8) != 0
											&& s.getDataByPointer() instanceof TextContent) {
										int textSize = CellAttributes.getMode(s.getShareAttLib(), s.getTextAttRow(),
												s.getTextAttLib());
										TextContent textContent = (TextContent) s.getDataByPointer();
										int eleTextSize = textContent.getLayer().getTextDocument().getAttributeTable()
												.getTextSize(textContent.getOrCreateModel());
										// Text is re-fitted and a change fired only when the
										// stored size and the element size differ.
										if (textSize != eleTextSize) {
											EditorHelper.adjustTextSizeToShape(textContent.getLayer().getTextDocument(), s);
											TextAutoFitter.resetTextObject(s, getView());
											EditorHelper.fireCellChange(s.getCellObjectSheet(), s);
										}
									}

									if ((action & 4) != 0 && !s.isRotateModify()) {
										// A PG free table that has content keeps its rotation.
										if (!s.isPGFreeTable()||!s.hasContent()) {
											if (eOG == 0) {
												if (allowSynPicture)
													s.setRotateAngle(shape.getRotateAngle());
											} else {
												if (!(s.getDataByPointer() instanceof MediaObject2)) {
													s.setRotateAngle(shape.getRotateAngle());
												}
											}
										}
									}

									if ((action & 0x10) != 0) {
										// The cast relies on data of object type 7 being a
										// TextContent.
										if (s.getObjectType() == 7
												&& s.getDataByPointer() != null) {
											((TextContent) s.getDataByPointer()).markDirty();
											TextAutoFitter.layoutText(s, view, 2);
										}
									}
								}
							}
						}
					}
				} else if ((eOG == 0 || eOG == 1) && !ShapeUtil.hasContentPicture(doc)) {
					int id = shape.getParent().getSheetId();
					int count = doc.getSlideCount();
					for (int j = 0; j < count; j++) {
						PresentationSlide slide = doc.getSlide(j);
						if (slide.getLayoutId() == id) {
							ISolidObject s = findPlaceHolder(shape, slide, action);
							if (s != null) {
								if ((action & 2) != 0 && !s.isShapeTypeModify()) {
									s.setShapeType(shape.getShapeType(), 1);
								}
								if ((action & 1) != 0 && !s.isPositionModify()) {
									s.setBounds(shape.getX(), shape.getY(), shape.getWidth(), shape.getHeight());
								}

								// 同步文本大小
								if ((action & 8) != 0
										&& s.getDataByPointer() instanceof TextContent) {
									int textSize = CellAttributes.getMode(s.getShareAttLib(), s.getTextAttRow(),
											s.getTextAttLib());
									TextContent textContent = (TextContent) s.getDataByPointer();
									int eleTextSize = textContent.getLayer().getTextDocument().getAttributeTable()
											.getTextSize(textContent.getOrCreateModel());
									if (textSize != eleTextSize) {
										EditorHelper.adjustTextSizeToShape(textContent.getLayer().getTextDocument(), s);
										TextAutoFitter.resetTextObject(s, getView());
										EditorHelper.fireCellChange(s.getCellObjectSheet(), s);
									}
								}

								if ((action & 4) != 0 && !s.isRotateModify()) {
									s.setRotateAngle(shape.getRotateAngle());
								}

								if ((action & 0x10) != 0) {
									if (s.getObjectType() == 7
											&& s.getDataByPointer() != null) {
										((TextContent) s.getDataByPointer()).markDirty();
										TextAutoFitter.layoutText(s, view, 2);
									}
								}
							}
						}
					}
				} else if (eOG == 3) {
					// Indices run up to the slide count, and null masters are skipped. Position
					// and rotation are copied here without checking the modify flags.
					int count = doc.getSlideCount();
					for (int j = 0; j < count; j++) {
						ShapeCollection master = doc.getMaster(j);
						ISolidObject s = null;
						if (master == null)
							continue;
						int position = shape.getPlaceHolderType();
						boolean flag = ShapeUtil.isHeaderSubType(position);
						int pos = ShapeUtil.toNewCode(position);
						if (flag) {
							s = master.getPlaceHolder(pos);
						} else {
							s = findPlaceHolder(shape, master, action);
						}

						if (s != null) {
							if ((action & 2) != 0 && !s.isShapeTypeModify()) {
								s.setShapeType(shape.getShapeType(), 1);
							}
							if ((action & 1) != 0) {
								s.setBounds(shape.getX(), shape.getY(), shape.getWidth(), shape.getHeight());
							}
							if ((action & 4) != 0) {
								s.setRotateAngle(shape.getRotateAngle());
							}
						}
					}
				} else if (eOG == 4) {
					// For eOG 4 and 5 nothing is propagated, and only the shape's own flags are
					// set. Non-handout holders end this iteration.
					if (shape.isSlideHolder()) {
						if ((action & 2) != 0)
							shape.setShapeTypeModify(true);
						if ((action & 1) != 0)
							shape.setPositionModify(true);
						if ((action & 4) != 0)
							shape.setRotateModify(true);
					}
				} else if (eOG == 5) {
					if (!SlideUtils.isHandoutHolder(shape))
						continue;
					if ((action & 2) != 0)
						shape.setShapeTypeModify(true);
					if ((action & 1) != 0)
						shape.setPositionModify(true);
					if ((action & 4) != 0)
						shape.setRotateModify(true);
				}
			}
		}
	}

	/**
	 * Resets the click and mouse-over actions of the shape according to its
	 * shape type.
	 * 
	 * @param shape
	 * 
	 */
	private void resetShapeActions(ISolidObject shape) {
		int shapeType = shape.getShapeType();
		ChartElement actionClick = null;
		ChartElement actionMove = null;
		// Both actions are replaced together. New elements are made when both are missing,
		// copyObject results are used when both exist, and both end up null when only one is
		// missing.
		if (shape.getActionClickByPointer() == null || shape.getActionMoveByPointer() == null) {
			if (shape.getActionClickByPointer() == null && shape.getActionMoveByPointer() == null) {
				actionClick = new ChartElement(shape.getCellObjectSheet(), 0);
				actionMove = new ChartElement(shape.getCellObjectSheet(), 1);
			}
		} else {
			actionClick = shape.getActionClickByPointer();
			actionMove = shape.getActionMoveByPointer();
			actionClick = (ChartElement) DoorsUtil.copyObject(actionClick, actionClick.getSheetIndex(),
					29, actionClick.getSheetIndex(),
					29, 1);
			actionMove = (ChartElement) DoorsUtil.copyObject(actionMove, actionClick.getSheetIndex(),
					29, actionClick.getSheetIndex(),
					29, 1);
		}
		shape.setActionClickByPointer(actionClick);
		shape.setActionMoveByPointer(actionMove);
		int nTarget = 0;
		switch (shapeType) {
		case 189:
		case 191:
		case 192:
		case 198:
		case 200:
			actionClick.setActionType(0);
			actionClick.setEnabled(true);
			break;
		case 190:
		case 193:
		case 194:
		case 195:
		case 196:
		case 197:
			actionClick.setActionType(1);
			// The resulting index selects an entry of EXTERN_TARGET, so that array needs at least
			// five entries. For example, 197 gives 4.
			if (shapeType == 194) {
				nTarget = 1;
			} else if (shapeType == 193) {
				nTarget = 0;
			} else if (shapeType == 190 || shapeType == 196) {
				nTarget = 2;
			} else if (shapeType == 195) {
				nTarget = 3;
			} else if (shapeType == 197) {
				nTarget = 4;
			}
			actionClick.setTargetIndex(nTarget);
			actionClick.setTargetName(LinkPanelBox.EXTERN_TARGET[nTarget]);

			BorderState state = null;
			// An existing BorderState is reused. Otherwise a new one is attached before it is
			// configured.
			if (actionClick.getBorderState() != null) {
				state = actionClick.getBorderState();
			} else {
				state = new BorderState();
				actionClick.setBorderState(state);
			}
			state.setSheet(shape.getCellObjectSheet());
			state.setLink(state.getLinkIndex(), 1, actionClick.getTargetAddress());
			state.setShowTip(false);
			state.setShowTitle(false);
			state.setEnterMode(2);
			state.setExitMode(2);
			actionClick.setEnabled(true);
			break;
		case 199:
			actionClick.setHighlightClick(true);
			actionClick.setActionMode(2);
			actionClick.setEnabled(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Title (1) and main (2) holders yield null when the fill type code is 0 and the position bit
	 * is set, so such a move is not propagated. Types 3 and 10 map to codes 15 and 16 only when
	 * the fill type code is 0. Types 4 and 5 always map to 11 and 12, and any other type yields
	 * null.
	 */
	private ISolidObject findPlaceHolder(ISolidObject shape, SheetModel sheet, int action) {
		ISolidObject s = null;
		int position = shape.getPlaceHolderType();
		if (position == 1) {
			if (sheet.getFillTypeCode() == 0 && (action & 1) != 0)
				return null;
			s = ((PresentationSlide) sheet).findTitleObject();
		} else if (position == 2) {
			if (sheet.getFillTypeCode() == 0 && (action & 1) != 0)
				return null;
			s = ((PresentationSlide) sheet).findMainObject();
		}

		if (position == 3) {
			if (sheet.getFillTypeCode() == 0) {
				s = sheet.getPlaceHolder(15);
				return s;
			}
		} else if (position == 10) {
			if (sheet.getFillTypeCode() == 0) {
				s = sheet.getPlaceHolder(16);
				return s;
			}
		} else if (position == 4) {
			return sheet.getPlaceHolder(11);
		} else if (position == 5) {
			return sheet.getPlaceHolder(12);
		}
		return s;
	}
	
	@Override
	public void popupMenu(Object owner, int id, Point point, boolean popup, boolean nofill, Component cmpFrom) {
		// Delegates with a trailing argument of 0.
		popupMenu(owner, id, point, popup, nofill, cmpFrom, 0);
	}
}
