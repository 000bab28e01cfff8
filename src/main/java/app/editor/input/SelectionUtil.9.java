package app.editor.input;

import app.attrs.CellFormat;
import app.attrs.ChangeEvent2;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.clipboard.HitTester;
import app.clipboard.ShapeCursor;
import app.comment.nav.CommentSorter;
import app.doc.layout.DocumentHelper2;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.text.field.CharInfo;
import app.doc.util.EditorHelper;
import app.doc.util.MathUtil;
import app.doc.util.TextEditor;
import app.docprops.ExportHost;
import g.a9.e.fieldformat.FieldHandler;
import g.a9.e.fieldformat.TableEditUtil;
import app.fields.FieldManager;
import app.geom.render.LayoutNode;
import app.paste.menu.popup.PasteMenuUtil;
import app.shape.GroupShape2;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ShapeUtils;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.view.ZoomView;
import doc.api.text.frame.SmartArtData;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public final class SelectionUtil extends EditorHelper {
	private static boolean rotateMode = false;
	private static boolean pageNumberVisible = false;

	// 获取鼠标点下的对象
	public static ISolidObject hitTest(TextEditor editor, Point point) {
		if (!isGroupG(editor.getMode())) {
			return null;
		}

		DocumentModel model = editor.getDocument();

		// 先看批注
		if (DocumentHelper2.hasComments(model)) {
			CommentSorter sorter = (CommentSorter) model.getAppData(3);
			if (sorter.hasItemsIn(DocumentViewUtils.getRangeStart(model, 0), DocumentViewUtils.getRangeEnd(model, 0))) {
				ISolidObject hitd = sorter.findAt(editor, point.x, point.y);
				if (hitd != null) {
					ShapeEditor se = (ShapeEditor) editor.getShapeMediator();
					ShapeView view = se.getView();
					ISolidObject ee = view.getEditObject();
					// While a JalsaLio object is being edited, it wins over the comment hit. This
					// holds only if the point lies inside its box and its position falls within
					// the comment's text range. The box test includes the left and top edges and
					// excludes the right and bottom; the range test includes both ends.
					if (view.isEditing() && ee != null && ee.isJalsaLio()) {
						Point2D point2d = view.getViewLocation();
						if ((point.x >= point2d.getX() + ee.getX() && point.x < point2d.getX() + ee.getX() + ee.getWidth()) && (point.y >= point2d.getY() + ee.getY() && point.y < point2d.getY() + ee.getY() + ee.getHeight())) {
							long pos = ShapeLayoutUtil.getObjectPosition(model, ee);
							TextContent textContent = (TextContent) hitd.getDataByPointer();
							if (textContent != null && (pos >= textContent.getStartOffset() && pos <= textContent.getEndOffset())) {
								return ee;
							}
						}
					}
					return hitd;
				}
			}
		}

		if (DocumentHelper2.supportsShapes(editor.getDocument())) {
			ShapeEditor shapeCtrl = (ShapeEditor) editor.getShapeMediator();
			ShapeView view = shapeCtrl.getView();

			float r = editor.getZoom();
			ISolidObject hitDrawObject = null;
			ShapeCursor tracker = ShapeCursor.create(null, -1, null);

			// Anchor lookup takes unzoomed coordinates. At zoom 2, the point (200,100) is looked
			// up as (100,50). With no anchor there, nothing can be hit.
			Anchor node = LayoutUtils.getAnchorAt(editor, point.x / r, point.y / r);
			if (node == null) {
				return null;
			}

			ISolidObject[] solidObjs = null;
			if (view.isEditing() && view.getEditObject().isJalsaLio()) {
				ISolidObject solidObject = view.getEditObject();
				Rectangle2D.Float bounds = solidObject.getRectBounds(true);
				Point2D p2d = view.getViewLocation();
				// Unlike the comment check above, this box test includes all four edges.
				if ((point.x >= bounds.x + p2d.getX() && point.x <= bounds.x + bounds.width + p2d.getX()) && (point.y >= bounds.y + p2d.getY() && point.y <= bounds.y + bounds.height + p2d.getY())) {
					// Inside the edited JalsaLio, it is the only candidate, so shapes under it are
					// not tested.
					solidObjs = new ISolidObject[] { solidObject };
				} else {
					solidObjs = ShapeLayoutUtil.getObjectsAt(node, model);
				}
			} else {
				solidObjs = ShapeLayoutUtil.getObjectsAt(node, model);
			}

			tracker = HitTester.hitTest(shapeCtrl, shapeCtrl.getModel(), null, r, r, ShapeLayoutUtil.getOffset(editor, point), false, false, false, tracker, point, solidObjs);
			// The top object is preferred; the plain hit object is the fallback.
			hitDrawObject = tracker.getTopObject();
			if (hitDrawObject == null) {
				hitDrawObject = tracker.getHitObject();
			}

			// 正在编辑的对象优先
			if (shapeCtrl.isMouseInEditor() && view.isEditing()) {
				ISolidObject solidObject = view.getEditObject();
				Shape shape = ShapeLayoutUtil.getEditorShape(editor, solidObject, new Point(editor.getCaret().getOriginX(), editor.getCaret().getOriginY()));
				if (shape.contains(point)) {
					if (editor.getMode() != 0 || getStyleIndex(ShapeLayoutUtil.getObjectPosition(model, solidObject)) != 0) {
						return solidObject;
					}
				}
			}

			// 组合对象中查找命中的文本子对象
			if (hitDrawObject != null && !ShapeObjectUtils.isTextObject(hitDrawObject) && hitDrawObject.isGroup()) {
				ISolidObject[] solidObjects = hitDrawObject.getObjects();
				// The point and the outlines both use scale 1.0, so they are compared in the same
				// space.
				Point2D dbPoint = ShapeUtils.toModelPoint(point, 1.0, 1.0, ShapeLayoutUtil.getOffset(editor, point));
				ISolidObject subObj = hitDrawObject;
				if (solidObjects != null && solidObjects.length > 0) {
					// The scan runs from the last child to the first, and each match overwrites
					// subObj. So the lowest-index text child containing the point wins, even over
					// a child that is being edited. An edited child is taken even when the point
					// is outside it.
					for (int i = solidObjects.length - 1; i >= 0; i--) {
						if (ShapeObjectUtils.isTextObject(solidObjects[i]) && solidObjects[i].hasContent()) {
							if (solidObjects[i].getDataByPointer().isEditing()) {
								subObj = solidObjects[i];
							}

							Shape shape = ShapeUtils.getOutline(solidObjects[i], 1.0, 1.0, null);
							if (shape != null && shape.contains(dbPoint)) {
								subObj = solidObjects[i];
							}
						}
					}
				}

				hitDrawObject = subObj;
			}

			if (hitDrawObject != null && hitDrawObject.getDataByPointer() instanceof TextContent) {
				return hitDrawObject;
			}

			return null;
		}

		return null;
	}

	// 判断选取对象
	public static boolean matchesOrOwns(ISolidObject a, ISolidObject b) {
		if (b == null) {
			return false;
		}

		if (b.equals(a)) {
			return true;
		}

		GroupShape2 gs = BarcodeUtils.getParentGroup(a);
		if (gs != null && gs.equals(b)) {
			return true;
		}

		return false;
	}

	// 是否是SmartArt
	public static boolean isJalsaLioLayer(int mainLayer, long pos) {
		if (EditorHelper.isGroupG(mainLayer)) {
			if (TextEditUtil.getLayer(pos) == 5764607523034234880L) {
				return true;
			}
		}

		return false;
	}

	// 是否能编辑
	public static boolean canEditAt(TextEditor editor, long pos) {
		return isEditable(editor.getDocument(), pos);
	}

	// 是否允许在当前对象插入文本
	public static boolean isAllowedAt(TextEditor editor, long pos) {
		DocumentModel model = editor.getDocument();

		boolean b = true;
		long layer = TextEditUtil.getLayer(pos);
		boolean flg = (layer == 1152921504606846976L || layer == 2305843009213693952L);
		TextRun d = model.getTextRun(pos);
		if (d != null) {
			byte vt = -1;
			if (editor.getMode() == 8 || editor.getMode() == 1 || editor.getMode() == 2 || editor.getMode() == 11 || editor instanceof ZoomView) {
				return b;
			}

			boolean f = true;
			CellFormat at = model.getCellFormat();

			int tId = at.getTableLevel(d);
			boolean a = false;
			// The export vertical type is consulted only outside tables and only with page layout.
			// Otherwise vt stays -1.
			if (tId <= 0) {
				a = DocumentViewUtils.usesPageLayout(model);
			}

			if (a) {
				vt = ExportHost.getVerticalType(editor, pos);
			}

			// When vt is -1, the fallback is vertical alignment. For a layout node of type 66 it
			// comes from the attributes at pos, otherwise from the run. f marks the node-66 case.
			if (vt == -1) {
				f = false;
				LayoutNode node = LayoutUtils.getLayoutNode(editor, pos, false);
				if (node != null && node.getType() == 66) {
					f = true;
					vt = (byte) at.getVerticalAlignment(model.getAttributesAt(pos));
				} else {
					vt = (byte) at.getVerticalAlignment(d);
				}
			}
			// Allowed for vertical type 0 or 4. On the two special layers, when not in the node-66
			// case, text alignment 0 also allows it.
			b = vt == 0 || vt == 4;
			if (!b && flg && !f) {
				b = (byte) at.getTextAlignment(d) == 0;
			}
		}

		return b;
	}

	// 获取选区范围
	public static Rectangle getExpandedBounds(TextEditor editor, Point2D.Float point) {
		SmartArtData data = editor.getJalsaLioData();
		if (data != null) {
			ISolidObject solidObject = data.getSolidObject();
			if (solidObject != null) {
				// The point's coordinates are put back after getExpandedShape, so the caller's
				// point keeps the values it was passed with.
				float x = point.x;
				float y = point.y;
				Rectangle rectangle = ShapeLayoutUtil.getExpandedShape(editor, solidObject, point).getBounds();
				// Extra DPI-scaled height of 8 below the shape. Returns null without JalsaLio data
				// or object.
				rectangle.height = rectangle.height + UIConstants.DPIAdjust(8);
				point.x = x;
				point.y = y;
				return rectangle;
			}
		}

		return null;
	}

	// 文本区域
	public static Rectangle getInsetBounds(TextEditor text, Point2D.Float point) {
		SmartArtData data = text.getJalsaLioData();
		if (data != null) {
			ISolidObject solidObject = data.getSolidObject();
			if (solidObject != null) {
				Rectangle rectangle = ShapeLayoutUtil.getTextShape(text, solidObject, point).getBounds();
				float left = MathUtil.toPixels(data.getLeftInset());
				float up = MathUtil.toPixels(data.getTopInset());
				float right = MathUtil.toPixels(data.getRightInset());
				float bottom = MathUtil.toPixels(data.getBottomInset());
				// Insets shrink the text box, and int casts truncate. For x=10, width=100 and
				// insets left 2.7, right 3: x becomes 12 and width 94.
				rectangle.x = (int) (rectangle.x + left);
				rectangle.y = (int) (rectangle.y + up);
				rectangle.width = (int) (rectangle.width - (left + right));
				rectangle.height = (int) (rectangle.height - (up + bottom));
				return rectangle;
			}
		}

		return null;
	}

	// 判断坐标是否落在所在框内
	public static boolean containsPoint(Rectangle rect, long mainPos, boolean mainEnd, int x, int y, TextEditor editor) {
		// Any mode other than 0 counts as inside.
		if (editor.getMode() != 0) {
			return true;
		}

		if (rect == null) {
			rect = new Rectangle();
		}

		boolean isContainers = false;
		// On layer 0, the frame comes from the position range. Otherwise it comes from the
		// unzoomed point.
		if (TextEditUtil.getLayer(mainPos) == 0L) {
			isContainers = true;
		}

		float r = getZoomHelper().getScale(editor);
		float sx = x / r;
		float sy = y / r;

		if (isContainers) {
			rect = LayoutUtils.getFrameBounds(mainPos, mainEnd, rect, editor);
		} else {
			rect = LayoutUtils.getFrameBoundsAt(sx, sy, rect, editor, 1f);
		}

		if (rect != null) {
			if (rect != null) {
				// Frame bounds come back unzoomed and are scaled by the zoom before the test. At
				// zoom 1.5, a frame at x=33 becomes x=49.
				rect.x = (int) (rect.x * r);
				rect.y = (int) (rect.y * r);
				rect.width = (int) (rect.width * r);
				rect.height = (int) (rect.height * r);
				if (rect.contains(x, y)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * 发送改变
	 */
	public static void notifyChanged(TextEditor editor) {
		if (editor == null) {
			return;
		}

		DocumentModel model = editor.getDocument();
		// The change covers the whole current range as offset and length. A range from 10 to 25
		// fires offset 10, length 15.
		long offs1 = DocumentViewUtils.getRangeStart(model, 0);
		long offs2 = DocumentViewUtils.getRangeEnd(model, 0) - offs1;

		ChangeEvent2 e = new ChangeEvent2(model, offs1, offs2, 4, 1 << 20);
		((WpDocument) model).fireChangedUpdate(e);
		// The batch is ended only after the change event has fired.
		editor.endBatch();
	}

	/**
	 * 更新当前选区
	 */
	public static void applyRange(TextEditor editor, long in) {
		// Negative positions are ignored. The length is the range end minus in.
		if (in < 0) {
			return;
		}
		clearRange(editor, in, DocumentViewUtils.getRangeEnd((WpDocument) editor.getDocument(), in) - in);
	}

	/**
	 * 获取位置对应的索引
	 */
	public static int getPosition(TextEditor editor, long pos) {
		Point2D.Float cp = null;
		long id = pos;

		long type = TextEditUtil.getLayer(id);
		// On these two layers, the paragraph comes from the anchor under the mouse point, not from
		// pos. If no anchor is found, pos is kept.
		if (type == 1152921504606846976L || type == 2305843009213693952L) {
			cp = ((FrameEdge) editor.getCaret()).getMousePoint();
			float r = editor.getZoom();
			Anchor node = LayoutUtils.getAnchorAt(editor, cp.x / r, cp.y / r);
			if (node != null) {
				id = node.getOffset(editor.getDocument());
			}
		}

		return editor.getDocument().getParagraphIndex(id);
	}

	public static TextRun getObjectAt(TextEditor editor, long pos) {
		long id = pos;
		long type = TextEditUtil.getLayer(id);
		// On these two layers, the run is looked up at the unzoomed mouse point.
		if (type == 1152921504606846976L || type == 2305843009213693952L) {
			Point2D.Float cp = null;
			cp = editor.getCaret().getMousePoint();
			return getObjectAtPoint(editor, id, cp.x / editor.getZoom(), cp.y / editor.getZoom());
		} else {
			return editor.getDocument().getTextRun(id);
		}
	}

	/**
	 * 获取当前位置Character
	 */
	public static TextRun getObjectAtPoint(TextEditor editor, long pos, float x, float y) {
		long id = pos;

		long type = TextEditUtil.getLayer(id);
		// An anchor is used only on these two layers. With no anchor, the lookup falls back to the
		// run at pos.
		if (type == 1152921504606846976L || type == 2305843009213693952L) {
			Anchor node = LayoutUtils.getAnchorAt(editor, x, y);
			if (node != null) {
				return node.getTextRun();
			}
		}

		return editor.getDocument().getTextRun(id);
	}

	/**
	 * 是否是空白文本
	 */
	public static boolean isBlankText(TextRun a) {
		boolean isblank = true;
		String text = a.getText();
		int len = text.length();
		for (int k = 0; k < len; k++) {
			if (!isWhitespaceChar(text.charAt(k))) {
				if (text.charAt(k) != '\t') {
					isblank = false;
					break;
				}
			}
		}

		return isblank;
	}

	/**
	 * 选择的内容是否是空白
	 */
	public static boolean isBlankPrefix(TextRun a, int length) {
		boolean isblank = true;
		String text = a.getText();
		int len = Math.min(text.length(), length);

		for (int k = 0; k < len; k++) {
			if (!isWhitespaceChar(text.charAt(k))) {
				if (text.charAt(k) != '　') {
					isblank = false;
					break;
				}
			}
		}

		return isblank;
	}

	/**
	 * Returns null when the context or the panel list is null. Each panel is cast to
	 * DocumentPanel.
	 */
	public static DocumentPanel[] toSegments(AppContext2 context) {
		if (context == null) {
			return null;
		}

		CallbackHandler[] oba = context.getPanelManager().getPanels(context, 1);
		if (oba == null) {
			return null;
		}

		DocumentPanel[] segments = new DocumentPanel[oba.length];
		for (int k = 0; k < oba.length; k++) {
			segments[k] = ((DocumentPanel) oba[k]);
		}

		return segments;
	}

	public static void updateSegments(AppContext2 context, int index) {
		DocumentPanel segments[] = toSegments(context);
		if (segments == null)
			return;

		for (int k = 0; k < segments.length; k++) {
			DocumentPanel holder = segments[k];
			// A split panel has two panes, and both get the index.
			if (holder.isSingle()) {
				segments[k].getMainPane().getView().getLayout().setIndex(index);
			} else {
				segments[k].getFirstPane().getView().getLayout().setIndex(index);
				segments[k].getSecondPane().getView().getLayout().setIndex(index);
			}
		}

		TextEditor editor = getActiveEditor(context);
		// The toolbar is refreshed only for an active group-G editor.
		if (editor != null && isGroupG(editor.getMode())) {
			if (editor.getHost().getToolbar() != null) {
				editor.getHost().getToolbar().update(editor.getHost().getState());
			}
		}
	}

	// 移动到相邻的域
	public static void navigateCursor(TextEditor editor, boolean isNext) {
		// Every exit that moves the caret ends the batch first.
		editor.beginBatch();

		DocumentModel model = editor.getDocument();

		long oldPosition = editor.getCaretPosition();

		long type = TextEditUtil.getLayer(oldPosition);
		FieldManager fieldManager = (FieldManager) model.getAppData(5);
		CharInfo field = null;
		if (isNext) {
			field = fieldManager.getNextField(oldPosition);
		} else {
			field = fieldManager.getPreviousField(oldPosition);
		}

		if (field == null) {
			editor.endBatch();
			return;
		}

		long start = field.getStart(model);
		long end = field.getEnd(model);

		long startType = TextEditUtil.getLayer(start);
		long endType = TextEditUtil.getLayer(end);

		// A field is taken if either end shares the caret's layer. It is also taken when the caret
		// is on the first special layer and the whole field lies on the second.
		if (startType != type && endType != type) {
			if (!(type == 1152921504606846976L && startType == 2305843009213693952L && endType == 2305843009213693952L)) {
				return;
			}
		}

		// Selection is cleared and the batch ended before the caret moves, and the field is
		// selected from start to end.
		editor.getSelectionState().clear();
		editor.endBatch();

		FrameEdge ifFE = (FrameEdge) editor.getCaret();
		ifFE.moveTo(start, false);
		ifFE.extendTo(end);
	}

	/**
	 * 选择附近的域
	 */
	public static void navigateSelection(TextEditor editor, boolean isNext) {
		editor.beginBatch();

		editor.dismissPopup();

		DocumentModel model = editor.getDocument();
		long oldPosition = editor.getFieldPosition();
		FieldManager fieldManager = (FieldManager) model.getAppData(5);
		CharInfo field = null;
		FieldHandler fieldHandler = (FieldHandler) model.getAppData(24);
		CharInfo updator = null;

		int type = getDocumentType(model);
		CellFormat cellFormat = model.getCellFormat();

		if (isNext) {
			// Forward takes the first visible, navigable field starting strictly after the field
			// position. Outside type 3 it must also be in main text. Backward allows a start equal
			// to the field position.
			for (CharInfo t = fieldManager.getNextField(oldPosition); t != null; t = fieldManager.getNextField(t.getStart(model))) {
				if (t.getStart(model) > oldPosition) {
					if (TableEditUtil.isFieldVisible(editor, t) && fieldHandler.isNavigable(t)) {
						if (type == 3 || TableEditUtil.isInMainText(model, t.getStart(model))) {
							field = t;
							break;
						}
					}
				}
			}
		} else {
			for (CharInfo t = fieldManager.getPreviousField(oldPosition); t != null; t = fieldManager.getPreviousField(t.getStart(model))) {
				if (t.getStart(model) <= oldPosition) {
					if (TableEditUtil.isFieldVisible(editor, t) && fieldHandler.isNavigable(t)) {
						if (type == 3 || TableEditUtil.isInMainText(model, t.getStart(model))) {
							field = t;
							break;
						}
					}
				}
			}
		}

		// 没有找到时从头查找
		if (field == null) {
			if (isNext) {
				// Wrap to the first field. The main-text filter does not apply here, but the start
				// position must be visible.
				for (CharInfo t = fieldManager.getFirstField(64); t != null; t = fieldManager.getNextField(t.getStart(model))) {
					long p = t.getStart(model);
					if (TableEditUtil.isFieldVisible(editor, t) && TableEditUtil.isPositionVisible(editor, p) && fieldHandler.isNavigable(t)) {
						field = t;
						break;
					}
				}

				// For type 4, a wrapped field before the caret in the same run selects nothing.
				// The caret moves instead to the next non-hidden paragraph, searching forward and
				// then from the top. With no field at all the same move happens.
				if (type == 4) {
					if (field != null) {
						TextRun that = model.getTextRun(oldPosition);
						TextRun t1 = model.getTextRun(field.getStart(model));
						if (that != null && t1 != null) {
							if (that == t1 && field.getStart(model) < oldPosition) {
								int pr = model.getParagraphIndex(oldPosition);
								editor.getCaret().setActive(false);
								int paraCount = model.getParagraphCount(0);
								for (int k = pr + 1; k < paraCount; k++) {
									TextRun a = model.getTextRunAt(k);
									if (a != null) {
										if (!cellFormat.isHidden(a.getAttributeIndex())) {
											editor.getSelectionState().clear();
											editor.endBatch();
											FrameEdge ifFE = (FrameEdge) editor.getCaret();
											ifFE.setKeepVisible(true);
											ifFE.moveTo(a.getStartOffset(model), false);
											return;
										}
									}
								}

								for (int k = 0; k < pr; k++) {
									TextRun a = model.getTextRunAt(k);
									if (a != null) {
										if (!cellFormat.isHidden(a.getAttributeIndex())) {
											editor.getSelectionState().clear();
											editor.endBatch();
											FrameEdge ifFE = (FrameEdge) editor.getCaret();
											ifFE.setKeepVisible(true);
											ifFE.moveTo(a.getStartOffset(model), false);
											return;
										}
									}
								}
							}
						}
					} else {
						TextRun that = model.getTextRun(oldPosition);
						if (that == null) {
							return;
						}

						int pr = model.getParagraphIndex(oldPosition);

						editor.getCaret().setActive(false);
						int paraCount = model.getParagraphCount(0);
						for (int k = pr + 1; k < paraCount; k++) {
							TextRun a = model.getTextRunAt(k);
							if (a != null) {
								if (!cellFormat.isHidden(a.getAttributeIndex())) {
									editor.getSelectionState().clear();
									editor.endBatch();

									FrameEdge ifFE = (FrameEdge) editor.getCaret();
									ifFE.setKeepVisible(true);
									ifFE.moveTo(a.getStartOffset(model), false);
									return;
								}
							}
						}
						for (int k = 0; k < pr; k++) {
							TextRun a = model.getTextRunAt(k);
							if (a != null) {
								if (!cellFormat.isHidden(a.getAttributeIndex())) {
									editor.getSelectionState().clear();
									editor.endBatch();
									FrameEdge ifFE = (FrameEdge) editor.getCaret();
									ifFE.setKeepVisible(true);
									ifFE.moveTo(a.getStartOffset(model), false);
									return;
								}
							}
						}
					}
				}
			} else {
				field = null;
				CharInfo t = fieldManager.getFirstField(64);
				CharInfo candidate = t;
				// Backward wrap walks all fields and keeps the last navigable one. The candidate
				// advances only while the current field and its position are visible and the next
				// field starts later.
				if (type == 3) {
					while (t != null) {
						long p = t.getStart(model);
						CharInfo nextNode = fieldManager.getNextField(p);
						// At the last field, type 3 also requires that field's position to be
						// visible. Type 4 does not.
						if (nextNode == null && fieldHandler.isNavigable(candidate) && TableEditUtil.isPositionVisible(editor, p)) {
							field = candidate;
							break;
						}

						if (nextNode != null) {
							if (TableEditUtil.isFieldVisible(editor, t) && TableEditUtil.isPositionVisible(editor, p) && nextNode.getStart(model) > t.getStart(model)) {
								if (!fieldHandler.isNavigable(nextNode)) {
									t = nextNode;
									continue;
								} else {
									candidate = t = nextNode;
									continue;
								}
							}
						}
						t = nextNode;
					}
				} else if (type == 4) {
					while (t != null) {
						long p = t.getStart(model);
						CharInfo nextNode = fieldManager.getNextField(p);
						if (nextNode == null && fieldHandler.isNavigable(candidate)) {
							field = candidate;
							break;
						}

						if (nextNode != null) {
							if (TableEditUtil.isFieldVisible(editor, t) && TableEditUtil.isPositionVisible(editor, p) && nextNode.getStart(model) > t.getStart(model)) {
								if (!fieldHandler.isNavigable(nextNode)) {
									t = nextNode;
									continue;
								} else {
									candidate = t = nextNode;
									continue;
								}
							}
						}
						t = nextNode;
					}

					if (field != null) {
						// For type 4, a wrapped field after the caret is not selected. The caret
						// goes to the end of the nearest non-hidden paragraph at or before it,
						// then from the last paragraph down.
						if (field.getStart(model) > oldPosition) {
							TextRun that = model.getTextRun(oldPosition);
							if (that == null) {
								return;
							}

							int pr = model.getParagraphIndex(oldPosition);
							for (int k = pr; k >= 0; k--) {
								TextRun a = model.getTextRunAt(k);
								if (a != null) {
									if (!cellFormat.isHidden(a.getAttributeIndex())) {
										long preEnd = a.getEndOffset(model);
										// The end is stepped back one without going below 0: 40
										// becomes 39, and 0 stays 0.
										preEnd = preEnd != 0 ? preEnd - 1 : 0;
										editor.getSelectionState().clear();
										editor.endBatch();
										FrameEdge ifFE = (FrameEdge) editor.getCaret();
										ifFE.setKeepVisible(true);
										ifFE.moveTo(preEnd, true);
										return;
									}
								}
							}

							for (int k = model.getParagraphCount(0) - 1; k > pr; k--) {
								TextRun a = model.getTextRunAt(k);
								if (a != null) {
									if (!cellFormat.isHidden(a.getAttributeIndex())) {
										long preEnd = a.getEndOffset(model);
										preEnd = preEnd != 0 ? preEnd - 1 : 0;
										editor.getSelectionState().clear();
										editor.endBatch();
										FrameEdge ifFE = (FrameEdge) editor.getCaret();
										ifFE.setKeepVisible(true);
										ifFE.moveTo(preEnd, true);
										return;
									}
								}
							}
						}
					}
				}
			}

			if (field == null) {
				editor.endBatch();
				return;
			}
		}

		// A type-131 field at the old position with state 1 and navigable is applied, and
		// refreshed if needed, before the selection moves.
		updator = fieldHandler.getFieldAt(model, oldPosition);
		if (updator != null && updator.getType() == 131) {
			if (fieldHandler.getState(updator) == 1) {
				if (fieldHandler.isNavigable(updator)) {
					TableEditUtil.applyField(editor, updator);
					if (fieldHandler.needsRefresh(updator)) {
						fieldHandler.refresh(editor);
					}
				}
			}
		}

		long start = field.getStart(model);
		long end = field.getEnd(model);

		// The tip is read before the batch ends and shown after.
		String tip = fieldHandler.getTip(field);

		editor.endBatch();

		if (tip != null) {
			editor.getHost().showTip(tip);
		}

		editor.getSelectionState().clear();

		FrameEdge ifFE = (FrameEdge) editor.getCaret();
		ifFE.moveTo(start, false);
		ifFE.extendTo(end);
		// Stored so the next call continues from this field.
		editor.setFieldPosition(start);

		// Type 133 opens the paste menu at the start; any other type closes the popup.
		if (field.getType() == 133) {
			PasteMenuUtil.showMenu(editor, start);
		} else {
			editor.dismissPopup();
		}
	}

	public static void setSuppressHitTest(boolean b) {
		// The flag is static, so every editor shares it.
		rotateMode = b;
	}

	public static boolean isSuppressHitTest() {
		return rotateMode;
	}

	public static void setSuppressSelection(boolean b) {
		pageNumberVisible = b;
	}

	public static boolean isSuppressSelection() {
		return pageNumberVisible;
	}

	public static void setCachedId(long cached) {
		cachedId = cached;
	}

	public static long getCachedId() {
		return cachedId;
	}

	public static void setCachedIndex(int cached) {
		cachedIndex = cached;
	}

	public static long getCachedIndex() {
		return cachedIndex;
	}

}
