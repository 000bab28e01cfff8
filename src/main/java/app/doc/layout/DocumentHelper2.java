package app.doc.layout;

import emo.commonkit.font.FontUtils;
import emo.commonkit.font.PooledGraphics;
import emo.dialog.texture.TexturePaintFactory;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.api.table.model.TableRef;
import app.api.text.component.DocumentComponent;
import app.api.text.edit.EditView;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.api.text.model.FieldItem;
import app.api.kit.model.ShapeEditHandler;
import app.doc.model.TextRun;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.core.mark.BorderUtil;
import app.fields.CharInfo;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.CellHelper;
import app.attrs.DecodedText;
import app.attrs.RowSpanElement;
import app.core.model.ShapeRef;
import app.text.run.CharStyle;
import app.core.style.TransientData;
import app.doc.data.ClipTarget;
import app.style2.Dispatch;
import app.style2.SheetClipHelper;
import app.style2.TextEditUtil;
import app.doc.layout.anchor.ObjectAnchorHandler;
import app.comment.nav.CommentSorter;
import app.mark.BookmarkManager;
import undo.ObjectClipHandler;
import app.layout.comment.CommentLayout;
import app.fields.FieldCodeUtil;
import app.fields.FieldManager;
import app.ui.handle.AutoFormatter;
import g.a9.e.fieldformat.FieldHandler;
import app.index.edit.IndexEditor;
import app.index.edit.TocBuilder;
import app.hyperlink.LinkController;
import app.mail.MailMergeController;
import app.ui.shape.MarkManager;
import app.doc.layout.mark.MarkRecord;
import app.writer.crossref.CrossRefHandler;
import app.list.format.CellFormatter;
import app.doc.layout.numbering.ListGroupFormatter;
import app.list.format.ListNumbering;
import app.list.format.ListStyleHandler;
import app.ui.text3.PageFieldInserter;
import app.doc.layout.range.FieldRangeHandler;
import app.doc.layout.refresh.LinkRemover;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.barcode.SolidObjectModel;
import app.writer.layout.spacing.TextSpacingAdjuster;
import app.text.layout2.RunLayoutBuilder;
import app.doc.layout.table.TableAsstBuilder;
import app.crossref.CrossRefController;
import app.link.PasteLinkUtil;
import app.link.CommentManager;
import app.text.layout3.Anchor;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.CellBorder;
import app.doc.render.FlowPiece;
import app.text.layout3.LayoutBox;
import app.doc.render.LayoutLine;
import app.text.layout3.LayoutUtils;
import app.doc.render.ViewContainer;
import app.doc.view.Selection;
import app.editor.input.TextContent;
import app.doc.view.ViewPainter;
import app.guard.config.GuardConfig;
import app.storage.ByteWriter;
import app.nav.data.PictureData;
import app.nav.tree.CellStyle;
import app.official.check.ParamTable;
import app.official.entry.ShapeNameEntry;
import app.render.clip.RunFinisher;
import app.render.node.CellRefNode;
import app.shape.edit.ShapeUtils;
import app.shape.ShapeObject;
import app.table.util.CellFormatUtil;
import app.table.util.ListNodeHelper;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

public class DocumentHelper2 {

	private static Bounds sharedBounds = new Bounds();

	public static TextRun getRangeOf(ISolidObject obj) {
		SolidContentInterface con = obj.getDataByPointer();
		if (con != null && con instanceof TextContent)
			return ((TextContent) con).getModel();
		else
			return null;
	}

	public static boolean hasMarkerIn(DocumentModel doc, long start, long end) {
		return BorderUtil.findBorder(doc, start, end) != null;
	}

	public static boolean hasSection(DocumentModel doc) {
		return ShapeLayoutUtil.getAllObjects(doc) != null;
	}

	public static boolean hasShapes(DocumentModel doc, long pos) {
		return Dispatch.size(doc.getDocument(), 49) >= 1;
	}

	public static boolean isInlineType(int type) {
		if (EditorHelper.isGroupG(type) || type == 12 || type == 13) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasFields(DocumentModel doc, long pos) {
		return Dispatch.size(doc.getDocument(), 64) >= 1;
	}

	public static boolean hasFieldsIn(DocumentModel doc, long start, long end) {
		CharInfo[] fields = getFieldsIn(doc, start, end);

		return fields != null;
	}

	public static boolean isSupported(DocumentModel doc) {
		return BorderUtil.hasBorderData(doc.getDocument());
	}

	public static CharInfo[] getFieldsIn(DocumentModel doc, long start, long end) {
		int numsOfField = Dispatch.size(doc.getDocument(), 64);
		if (numsOfField < 1)
			return null;
		Vector tem = null;
		for (int i = 0; i < numsOfField; i++) {
			CharInfo field = (CharInfo) Dispatch.get(doc.getDocument(), 64, i);

			if (field != null) {
				if ((field.getStart(doc) >= start && field.getEnd(doc) - 1 <= end) || (field.getStart(doc) <= start && field.getEnd(doc) > end)) {
					if (tem == null)
						tem = new Vector();
					tem.add(field);
				}
			}
		}

		if (tem == null)
			return null;
		CharInfo[] fields = new CharInfo[tem.size()];
		tem.copyInto(fields);
		return fields;
	}

	public static CharInfo[] getFields(DocumentModel doc) {
		int numsOfField = Dispatch.size(doc.getDocument(), 64);
		if (numsOfField < 1)
			return null;
		Vector tem = null;
		for (int i = 0; i < numsOfField; i++) {
			CharInfo field = (CharInfo) Dispatch.get(doc.getDocument(), 64, i);

			if (field != null) {
				if (tem == null)
					tem = new Vector();
				tem.add(field);
			}
		}

		if (tem == null)
			return null;
		CharInfo[] fields = new CharInfo[tem.size()];
		tem.copyInto(fields);
		return fields;
	}

	public static long[] getFieldRanges(DocumentModel doc, int type) {
		if (!DocumentHelper2.isSupported(doc)) {
			return null;
		}

		FieldManager fieldMgr = (FieldManager) doc.getHandler(5);
		Vector fields = fieldMgr.getRanges(type == 0 ? 81 : 86);
		if (fields != null) {
			int len = fields.size();
			long[] bounds = new long[len * 2];
			for (int i = 0; i < len; i++) {
				CharInfo field = (CharInfo) fields.get(i);
				bounds[2 * i] = field.getStart(doc);
				bounds[2 * i + 1] = field.getEnd(doc);
			}
			return bounds;
		} else {
			return null;
		}
	}

	/**
	 * 把范围扩展到包含首尾所在的域
	 *
	 * @return 长度为2的数组
	 */
	public static long[] expandToFieldBounds(DocumentModel doc, long start, long end) {
		if (isSupported(doc) && doc.hasHandler(5)) {
			FieldManager fieldMgr = (FieldManager) doc.getHandler(5);
			CharInfo info = fieldMgr.fieldAt(doc.getLeafElement(start).getStartOffset(doc));
			if (info != null)
				start = info.getStart(doc) < start ? info.getStart(doc) : start;

			if (end - start > 1) {
				CharInfo info1 = fieldMgr.fieldAt(doc.getLeafElement(end - 1).getEndOffset(doc) - 1);
				if (info1 != null)
					end = info1.getEnd(doc) > end ? info1.getEnd(doc) : end;
			}
		}
		return new long[] { start, end };
	}

	public static void clearHighlights(DocumentModel doc) {
		if (DocumentHelper2.isSupported(doc)) {
			FieldManager fieldMgr = (FieldManager) doc.getHandler(5);
			int[] fieldTypes = { 76, 80 };
			fieldMgr.clearRange(fieldTypes);
		}
	}

	public static void clearAllMarks(DocumentModel doc) {
		if (DocumentHelper2.isSupported(doc)) {
			FieldManager fieldMgr = (FieldManager) doc.getHandler(5);
			int[] fieldTypes = { 76, 80, 88, 75, 49, 91, 92, 78 };
			fieldMgr.clearRange(fieldTypes);
		}
	}

	public static void removeRange(DocumentModel doc, long start, long len) {
		if (hasFieldsIn(doc, start, start + len)) {
			FieldManager fieldMgr = (FieldManager) doc.getHandler(5);
			fieldMgr.removeRange(start, len);
		}
	}

	public static boolean hasStyledText(DocumentModel doc, long start, long end) {
		CellFormat cellFmt = doc.getEditor();
		while (start < end) {
			TextRun run = doc.getLeafElement(start);
			if (cellFmt.getStyleOf(run.getCachedAttr()) != null)
				return true;
			start += run.getLength(doc);
		}
		return false;
	}

	public static boolean isMarkedIn(DocumentModel doc, long start, long end) {
		LinkController lcl = (LinkController) doc.getHandler(4);
		return lcl.isLinkAt(start, end, false);
	}

	public static boolean isLocked(DocumentModel doc) {
		return BorderUtil.isLockedDoc(doc.getDocument());
	}

	public static boolean hasBookmarkIn(DocumentModel doc, long start, long end) {
		if (Dispatch.size(doc.getDocument(), 63) > 0) {
			MarkManager mgr = (MarkManager) doc.getHandler(0);
			if (mgr != null && mgr.findMark(start, end) != null) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasBookmarks(DocumentModel doc, long pos) {
		return Dispatch.size(doc.getDocument(), 63) >= 1;
	}

	public static boolean hasCommentIn(DocumentModel doc, long start, long end) {
		if (Dispatch.size(doc.getDocument(), 65) > 0) {
			CommentSorter cl = (CommentSorter) doc.getHandler(3);
			if (cl != null && cl.findComment(start, end) != null) {
				return true;
			}
		}

		return false;
	}

	public static boolean hasComments(DocumentModel doc, long pos) {
		return Dispatch.size(doc.getDocument(), 65) >= 1;
	}

	public static boolean hasDocFields(DocumentModel doc) {
		MarkRecord[] marks = ((MarkManager) doc.getHandler(0)).getMarksOfType(8);

		return marks != null && marks.length > 0;
	}

	public static boolean hasRevisions(DocumentModel doc) {
		if (doc == null || doc.getDocument() == null)
			return false;
		int del = doc.getDocument().sumOf(65);
		int ins = doc.getDocument().sumOf(62);
		if ((del + ins) > 0)
			return true;

		return false;
	}

	public static boolean hasSectionProps(DocumentModel doc) {
		return Dispatch.size(doc.getDocument(), 30) >= 1;
	}

	public static boolean hasPairedMarks(DocumentModel doc) {
		CellFormat cfm = doc.getEditor();
		// 各文档部分的起始位置
		long[] indexs = { 0L, 1152921504606846976L, 2305843009213693952L, 4611686018427387904L, 3458764513820540928L };
		for (int i = 0; i < indexs.length; i++) {
			CellCursor cursor = CellCursor.obtain(doc, indexs[i]), start = cursor;

			while (cursor != null) {
				TextRun startM = cursor.getText(), endM = doc.getLeafElement(cursor.getEnd());

				if (cfm.getCellStyle(startM) != null || cfm.getCellStyle(endM) != null) {
					CellCursor.release(start);
					return true;
				}
				cursor = cursor.next();
				start = cursor != null ? cursor : start;
			}

			CellCursor.release(start);
		}

		return false;
	}

	// ---------------------------------------------------------------------
	public static CellStyle createRootNode(TextEditor document) {
		return new CellStyle(1, 0L, (byte) 0, false, "文档顶部", null);
	}

	public static CellStyle[] getTopNodes(TextEditor document) {
		DocumentModel doc = document.getDocument();
		if (!DocumentHelper2.hasBookmarks(doc, document.getSelectionStart()))
			return null;

		MarkRecord[] items = ((MarkManager) doc.getHandler(0)).getOutlineMarks();
		CellStyle[] cells = new CellStyle[items.length];
		for (int i = 0; i < items.length; i++) {
			cells[i] = new CellStyle(1, 0L, (byte) 0, true, items[i].getName(), null);
		}

		return cells;
	}

	public static CellStyle[] getNodesAt(TextEditor editor, long pos) {
		DocumentModel doc = editor.getDocument();
		CellFormat cf = doc.getEditor();
		Vector styles = new Vector();

		String para = null;
		TextRun run = null;
		for (int i = 0; (run = doc.getTextRun(pos, i)) != null; i++) {
			byte item = (byte) cf.getKindOf(run.getCachedAttr());
			if (item >= 1 && item <= 9) {
				para = String.valueOf(doc.getChars(run.getStartOffset(doc), run.getLength(doc) - 1).getValue());
				styles.add(new CellStyle(1, run.getStartOffset(doc), item, false, para, null));
			}
		}

		return (CellStyle[]) styles.toArray(new CellStyle[1]);
	}

	// --------------------------------------------------------------------
	public static DocumentComponent getComponentAt(int index, DocumentModel doc) {
		return doc.getHandler(index);
	}

	// ---------------------------------------------
	public static DocumentComponent createPlugin(AppContext2 factory, int kind, DocumentModel doc) {
		DocumentComponent plugin = null;

		switch (kind) {
		case 0: {
			plugin = MarkManager.create(doc);
			break;
		}
		case 1: {
			plugin = new CommentManager(doc);
			break;
		}
		case 2: {
			SolidObjectModel data = new SolidObjectModel(doc);
			plugin = new ShapeEditor(data, factory);
			break;
		}
		case 3: {
			plugin = CommentSorter.create(doc);
			break;
		}
		case 4: {
			plugin = new LinkController(doc);
			break;
		}
		case 5: {
			FieldManager stack = new FieldManager(doc);
			stack.initialize();
			plugin = stack;
			break;
		}
		case 6: {
			int type = doc.getDocType();
			if (ListNumbering.isCharStyle(type)) {
				plugin = new ListStyleHandler(doc);
			} else if (ListNumbering.isNumberStyle(type)) {
				plugin = new ListGroupFormatter(doc);
			} else {
				plugin = new CellFormatter(doc);
			}
			break;
		}
		case 7: {
			plugin = new RunLayoutBuilder(doc);
			break;
		}
		case 8: {
			plugin = new MailMergeController(doc);
			break;
		}
		case 10: {
			plugin = new ObjectAnchorHandler(doc);
			break;
		}
		case 11: {
			plugin = new AutoFormatter(doc);
			break;
		}
		case 12: {
			plugin = new PageFieldInserter(doc);
			break;
		}
		case 13: {
			plugin = new IndexEditor(doc);
			break;
		}
		case 14: {
			plugin = new TocBuilder(doc);
			break;
		}
		case 15: {
			plugin = new FieldRangeHandler(doc);
			break;
		}
		case 16: {
			plugin = new CrossRefController(doc);
			break;
		}
		case 17: {
			plugin = new CrossRefHandler(doc);
			break;
		}
		case 18: {
			plugin = null;
			break;
		}
		case 19: {
			plugin = new TableAsstBuilder(doc);
			break;
		}
		case 20: {
			plugin = new ObjectClipHandler(doc);
			break;
		}
		case 21: {
			plugin = TextSpacingAdjuster.create(doc);
			break;
		}
		case 22: {
			plugin = new CommentLayout(doc);
			break;
		}
		case 23: {
			plugin = new BookmarkManager(doc);
			break;
		}
		case 24: {
			plugin = new FieldHandler(doc);
			break;
		}
		case 25: {
			plugin = new SdtController(doc);
			break;
		}
		}

		return plugin;
	}

	public static boolean hasComponentAt(int id, DocumentModel doc) {
		return doc.hasHandler(id);
	}

	// -----------------------------------------------------------------------
	public static boolean canPlaceAt(long place, CellRef field, DocumentModel doc) {
		if (Dispatch.size(doc.getDocument(), 33) == 0) {
			return true;
		}
		CellCursor ownerA = doc.createCursor(place);
		CellCursor ownerTmp = ownerA;
		if (ownerA != null) {
			TextRun run = ownerA.getText();
			if (run != null && run.getLength(doc) > 2 && doc.getEditor().getStyleOf(run) != null && ownerA.getEnd() != place) {
				CellCursor.release(ownerTmp);
				return false;
			}
		}

		CellCursor.release(ownerTmp);
		return true;
	}

	public static boolean canEditRange(long start, long end, DocumentModel doc) {
		FieldManager fieldMgr = (FieldManager) doc.getHandler(5);
		if (fieldMgr != null && !fieldMgr.canEditRange(start, end)) {
			return false;
		}

		if (Dispatch.size(doc.getDocument(), 33) > 0 && !((RunLayoutBuilder) doc.getHandler(7)).canSplit(start, end)) {
			return false;
		}
		MarkManager marks = (MarkManager) doc.getHandler(0);
		if (marks != null && !marks.checkRange(start, end, doc)) {
			return false;
		}
		return true;
	}

	public static void invalidateRange(long start, long end, DocumentModel doc) {
		// 只调用，不用返回值
		doc.getHandler(1);
		doc.getHandler(7);
		if (Dispatch.size(doc.getDocument(), 91) != 0)
			doc.getHandler(20);

		for (int i = 0; i < 26; i++) {
			if (!hasComponentAt(i, doc))
				continue;
			DocumentComponent handler = doc.getHandler(i);

			if (handler instanceof ShapeEditHandler) {
				if (handler instanceof MarkManager) {
					((MarkManager) handler).invalidate(start, end, doc);
				} else {
					((ShapeEditHandler) handler).clearRange(start, end);
				}
			}
		}
	}

	public static boolean handleTypedChar(EditView view, String pname, char ch) {
		if (!view.isActive()) {
			return false;
		}

		((AutoFormatter) view.getDocument().getComponent(11)).onCharInput((TextEditor) view, view.getCursor().getPosition(), ch);
		return true;
	}

	public static void selectEditingComment(TextEditor document, int author) {
		CommentSorter control = (CommentSorter) document.getDocument().getHandler(3);
		ISolidObject[] obj = control.getObjects();
		if (obj == null || obj.length <= 0) {
			return;
		}
		for (int i = 0; i < obj.length; i++) {
			TextContent content = (TextContent) obj[i].getDataByPointer();
			if (content.isEditing() && obj[i].getWpCommentAuthor() == author) {
				document.getShapeMediator().deSelectAll();
				int end = obj[i].getWpCommentEnd();
				long pos = document.getDocument().getPosition(end);
				document.getCursor().select(pos);
			}

		}
	}

	public static TextEditor finishEditing(TextEditor document, int flag) {

		CommentSorter control = (CommentSorter) document.getDocument().getHandler(3);
		ISolidObject[] obj = control.getObjects();
		if (obj == null || obj.length <= 0) {
			return document;
		}
		for (int i = 0; i < obj.length; i++) {
			TextContent content = (TextContent) obj[i].getDataByPointer();
			if (content.isEditing()) {
				document.getShapeMediator().deSelectAll();
				content.setEditing(false);
				if (LinkRemover.getEditing(document) != null) {
					LinkRemover.finish(document);
				}
				obj[i].setXY(obj[i].getX() - control.getLeftMargin(), obj[i].getY() - control.getRightMargin());
				control.setLeftMargin(0.0F);
				control.setRightMargin(0.0F);

				Color color = control.toHighlightColor(control.getAuthorColor(obj[i].getWpCommentAuthor()), false);
				obj[i].setFillAttLib(obj[i].getFillInfo().setBackground(obj[i].getShareAttLib(), obj[i].getFillAttRow(), obj[i].getFillAttLib(), color));
				switch (flag) {

				case 0: {
					int start = obj[i].getWpCommentStart();
					long pos = document.getDocument().getPosition(start);
					document.getCursor().select(pos);
					return document;
				}

				case 1: {

					int end = obj[i].getWpCommentEnd();
					long pos = document.getDocument().getPosition(end);
					document.getCursor().select(pos);
					return document;
				}
				}
			}
		}

		return document;
	}

	// =====================================================================
	public static void drawMarkerStart(boolean focus, int morph, Color color, Graphics g, long cpos, TextEditor editor, Bounds paintRect, LayoutNode child0, float offX,
			float offY, float factor) {
		float parentX, parentY;
		parentX = child0.getMarginLeft((byte) 0);
		parentY = child0.getMarginLeft((byte) 1);

		int y = 0, x = 0;
		int width = 0, height = 0;

		g.setColor(color);

		Bounds child = child0.getCaretBounds(cpos, false, DrawObjectFactory.defaultInstance());

		x = (int) (child.getX() + offX);
		if (child0 instanceof CellRefNode && morph == 3) {
			x = (int) (offX);
		}

		y = (int) (parentY + offY);

		short dir = child0.getTextDirection();

		if (dir == 2 || dir == 3) {
			x = (int) (parentX + offX);
			y = (int) (child.getY() + offY);
		}

		child.flush();

		width = (int) child0.getExtent((byte) 0) - 1;
		height = (int) child0.getExtent((byte) 1) - 1;

		if (child0.getType() == 24 || child0.getType() == 25) {

			if (dir == 1) {
				dir = 2;
				x = (int) (offX);
				y = (int) (offY);
			} else if (dir == 0) {
				dir = 3;
				x = (int) (offX);
				y = (int) (offY + child0.getHeight());
			} else {
				dir = 0;
				x = (int) (offX);
				y = (int) (offY);
			}

			width = (int) child0.getWidth() - 2;
			height = (int) child0.getHeight() - 2;
		}

		switch (morph) {
		case 0: {
			if (dir == 2) {
				g.fillRect((int) ((x + width) * factor), (int) (y * factor), (int) (2 * factor), (int) (4 * factor));
				g.fillRect((int) (x * factor), (int) (y * factor), (int) (width * factor), (int) (2 * factor));
				g.fillRect((int) (x * factor), (int) (y * factor), (int) (2 * factor), (int) (4 * factor));
			} else if (dir == 3) {
				g.fillRect((int) ((x + width) * factor), (int) ((y - 3) * factor), (int) (2 * factor), (int) (4 * factor));
				g.fillRect((int) (x * factor), (int) (y * factor), (int) ((width + 2) * factor), (int) (2 * factor));
				g.fillRect((int) (x * factor), (int) ((y - 3) * factor), (int) (2 * factor), (int) (4 * factor));
			} else {
				g.fillRect((int) (x * factor), (int) ((height + y) * factor), (int) (4 * factor), (int) (2 * factor));
				g.fillRect((int) (x * factor), (int) (y * factor), (int) (2 * factor), (int) (height * factor));
				g.fillRect((int) (x * factor), (int) (y * factor), (int) (4 * factor), (int) (2 * factor));
			}
			break;
		}

		case 3:
		case 23: {
			Stroke stroke = ((Graphics2D) g).getStroke();
			if (focus)
				((Graphics2D) g).setStroke(new BasicStroke(2 * factor));
			else
				((Graphics2D) g).setStroke(new BasicStroke(1 * factor));

			if (Selection.isSelectionAt(editor, cpos) && !(g instanceof PooledGraphics)) {
				if ((editor.getViewA() != null || editor.getViewB() != null) && editor.getSelectionLayer().getSelectionColor().getAlpha() <= 0)
					g.setXORMode(Color.white);
				if (dir == 2) {
					g.drawLine((int) ((x + width) * factor), (int) (y * factor), (int) ((width + x + 2) * factor), (int) ((y + 4) * factor));

					g.drawLine((int) ((x + 3) * factor), (int) ((y - 1) * factor), (int) ((x + width) * factor), (int) ((y - 1) * factor));
					g.drawLine((int) ((x + 3) * factor), (int) (y * factor), (int) ((x + 1) * factor), (int) ((y + 4) * factor));
				} else if (dir == 3) {
					g.drawLine((int) ((x + width) * factor), (int) (y * factor), (int) ((x + 1 + width) * factor), (int) ((y - 4) * factor));

					g.fillRect((int) ((x + 2) * factor), (int) (y * factor), (int) ((width - 2) * factor), (int) (1 * factor));

					g.drawLine((int) ((x + 1) * factor), (int) ((y - 4) * factor), (int) ((x + 2) * factor), (int) (y * factor));
				} else {
					g.drawLine((int) ((x - 1) * factor), (int) ((height + y - 1) * factor), (int) ((x + 3) * factor), (int) ((height + y + 1) * factor));
					g.drawLine((int) ((x - 1) * factor), (int) ((y + 3) * factor), (int) ((x - 1) * factor), (int) ((y + height - 2) * factor));
					g.drawLine((int) ((x - 1) * factor), (int) ((y + 2) * factor), (int) ((x + 3) * factor), (int) ((y - 1) * factor));

				}

				g.setPaintMode();
			} else {

				if (dir == 2) {
					g.drawLine((int) ((x + width) * factor), (int) (y * factor), (int) ((width + x + 2) * factor), (int) ((y + 4) * factor));
					g.drawLine((int) ((x + 3) * factor), (int) ((y - 1) * factor), (int) ((x + width) * factor), (int) ((y - 1) * factor));
					g.drawLine((int) ((x + 3) * factor), (int) (y * factor), (int) ((x + 1) * factor), (int) ((y + 4) * factor));
				} else if (dir == 3) {
					g.drawLine((int) ((x + width - 2) * factor), (int) (y * factor), (int) ((x + width) * factor), (int) ((y - 4) * factor));
					g.drawLine((int) ((x + 2) * factor), (int) (y * factor), (int) ((width + x - 2) * factor), (int) (y * factor));
					g.drawLine((int) ((x + 1) * factor), (int) ((y - 4) * factor), (int) ((x + 2) * factor), (int) (y * factor));
				} else {
					g.drawLine((int) ((x - 2) * factor), (int) ((height + y - 1) * factor), (int) ((x + 3) * factor), (int) ((height + y + 1) * factor));
					g.drawLine((int) ((x - 2) * factor), (int) ((y + 3) * factor), (int) ((x - 2) * factor), (int) ((y + height - 2) * factor));
					g.drawLine((int) ((x - 2) * factor), (int) ((y + 2) * factor), (int) ((x + 3) * factor), (int) (y * factor));
				}
			}
			((Graphics2D) g).setStroke(stroke);
			break;
		}
		}
	}

	// =====================================================================
	public static void drawMarkerEnd(boolean focus, int morph, Color color, Graphics g, long cpos, TextEditor editor, Bounds paintRect, LayoutNode child0, float offX,
			float offY, float factor) {
		DocumentModel doc = editor.getDocument();
		CellFormat cf = doc.getEditor();

		int y = 0, x = 0;
		int width = 0, height = 0;

		float parentX, parentY;
		parentX = child0.getMarginLeft((byte) 0);
		parentY = child0.getMarginLeft((byte) 1);

		g.setColor(color);

		Bounds tem = DrawObjectFactory.defaultInstance();
		Bounds child = child0.getCaretBounds(cpos, child0.getEndOffset(child0.getDocument()) == cpos, tem);
		x = (int) (child.getX() + offX);
		y = (int) (parentY + offY);

		if (cf.getCharType(doc.getLeafElement(cpos - 1).getCachedAttr()) == 10006 && cf.getCharType(doc.getLeafElement(cpos + 1).getCachedAttr()) == 10001) {
			x = (int) (parentX + x);
		}

		short dir = child0.getTextDirection();
		if ((dir == 2) || (dir == 3)) {
			x = (int) (parentX + offX);
			y = (int) (child.getY() + offY);
		}

		child.flush();

		width = (int) child0.getExtent((byte) 0) - 1;
		height = (int) child0.getExtent((byte) 1) - 1;

		if (child0.getType() == 24 || child0.getType() == 25) {

			if (dir == 1) {
				dir = 2;
				x = (int) (offX);
				y = (int) (offY + child0.getHeight());
			} else if (dir == 0) {
				dir = 3;
				x = (int) (offX);
				y = (int) (offY);
			} else {
				dir = 0;
				x = (int) (offX + child0.getWidth());
				y = (int) (offY);
			}

			width = (int) child0.getWidth() - 2;
			height = (int) child0.getHeight() - 2;
		}

		switch (morph) {
		case 0: {
			if (dir == 2) {
				g.fillRect((int) ((x + width) * factor), (int) ((y - 3) * factor), (int) (2 * factor), (int) (4 * factor));
				g.fillRect((int) (x * factor), (int) ((y - 1) * factor), (int) (width * factor), (int) (2 * factor));
				g.fillRect((int) (x * factor), (int) ((y - 3) * factor), (int) (2 * factor), (int) (4 * factor));
			} else if (dir == 3) {
				g.fillRect((int) ((x + width) * factor), (int) (y * factor), (int) (2 * factor), (int) (4 * factor));
				g.fillRect((int) (x * factor), (int) ((y - 1) * factor), (int) (width * factor), (int) (2 * factor));
				g.fillRect((int) (x * factor), (int) (y * factor), (int) (2 * factor), (int) (4 * factor));
			} else {
				g.fillRect((int) ((x - 3) * factor), (int) ((height + y) * factor), (int) (4 * factor), (int) (2 * factor));
				g.fillRect((int) ((x - 1) * factor), (int) (y * factor), (int) (2 * factor), (int) ((height + 2) * factor));
				g.fillRect((int) ((x - 3) * factor), (int) (y * factor), (int) (4 * factor), (int) (2 * factor));
			}
			break;
		}

		case 3:
		case 23: {
			Stroke stroke = ((Graphics2D) g).getStroke();
			if (focus)
				((Graphics2D) g).setStroke(new BasicStroke(2 * factor));
			else
				((Graphics2D) g).setStroke(new BasicStroke(1 * factor));

			if (Selection.isSelectionAt(editor, cpos) && !(g instanceof PooledGraphics)) {
				if ((editor.getViewA() != null || editor.getViewB() != null) && editor.getSelectionLayer().getSelectionColor().getAlpha() <= 0)
					g.setXORMode(Color.white);
				if (dir == 2) {
					g.drawLine((int) ((x + width) * factor), (int) (y * factor), (int) ((x + 2 + width) * factor), (int) ((y - 4) * factor));
					g.drawLine((int) ((x + 4) * factor), (int) (y * factor), (int) ((x + width - 1) * factor), (int) (y * factor));

					g.drawLine((int) ((x + 1) * factor), (int) ((y - 4) * factor), (int) ((x + 3) * factor), (int) (y * factor));
				} else if (dir == 3) {
					g.drawLine((int) ((x + width) * factor), (int) (y * factor), (int) ((width + x + 2) * factor), (int) ((y + 4) * factor));
					g.drawLine((int) ((x + 2) * factor), (int) ((y - 1) * factor), (int) ((width + x) * factor), (int) ((y - 1) * factor));

					g.drawLine((int) ((x + 2) * factor), (int) (y * factor), (int) (x * factor), (int) ((y + 4) * factor));
				} else {
					g.drawLine((int) ((x - 3) * factor), (int) ((height + y + 1) * factor), (int) ((x + 1) * factor), (int) ((height + y - 1) * factor));
					g.drawLine((int) ((x + 1) * factor), (int) ((y + 3) * factor), (int) ((x + 1) * factor), (int) ((y + height - 2) * factor));
					g.drawLine((int) ((x - 3) * factor), (int) ((y - 1) * factor), (int) ((x + 1) * factor), (int) ((y + 2) * factor));
				}

				g.setPaintMode();

			} else {

				if (dir == 2) {
					g.drawLine((int) ((x + width) * factor), (int) (y * factor), (int) ((x + 2 + width) * factor), (int) ((y - 4) * factor));

					g.drawLine((int) ((x + 4) * factor), (int) (y * factor), (int) ((x + width - 1) * factor), (int) (y * factor));
					g.drawLine((int) ((x + 1) * factor), (int) ((y - 4) * factor), (int) ((x + 3) * factor), (int) (y * factor));
				} else if (dir == 3) {
					g.drawLine((int) ((x + width) * factor), (int) (y * factor), (int) ((width + x + 2) * factor), (int) ((y + 4) * factor));
					g.drawLine((int) ((x + 2) * factor), (int) ((y - 1) * factor), (int) ((width + x) * factor), (int) ((y - 1) * factor));

					g.drawLine((int) ((x + 2) * factor), (int) (y * factor), (int) (x * factor), (int) ((y + 4) * factor));
				} else {
					g.drawLine((int) ((x - 3) * factor), (int) ((height + y + 1) * factor), (int) ((x + 1) * factor), (int) ((height + y - 1) * factor));
					g.drawLine((int) ((x + 1) * factor), (int) ((y + 3) * factor), (int) ((x + 1) * factor), (int) ((y + height - 2) * factor));
					g.drawLine((int) ((x - 3) * factor), (int) ((y) * factor), (int) ((x + 1) * factor), (int) ((y + 2) * factor));

				}
			}
			((Graphics2D) g).setStroke(stroke);
			break;
		}
		}
	}

	// =====================================================================
	public static void drawMarkerUnderline(boolean focus, int morph, Color color, Graphics g, long start, long end, TextEditor editor, Bounds paintRect, LayoutNode child0,
			float offX, float offY, float factor) {
		Color prev = g.getColor();

		int y = 0, x = 0;
		int width = 0, height = 0;

		float parentX, parentY;
		parentX = child0.getMarginLeft((byte) 0);
		parentY = child0.getMarginLeft((byte) 1);

		g.setColor(color);

		Bounds child = child0.getCaretBounds(start, false, DrawObjectFactory.defaultInstance());
		x = (int) (offX + child.getX() - 1);
		y = (int) (offY + parentY);

		short dir = child0.getTextDirection();
		if ((dir == 2) || (dir == 3)) {
			x = (int) (parentX + offX - 1);
			y = (int) (child.getY() + offY);
		}

		child.flush();

		width = (int) child0.getExtent((byte) 0) - 1;
		height = (int) child0.getExtent((byte) 1) - 1;

		switch (morph) {
		case 0: {
			if (Selection.isSelectionAt(editor, start) && !(g instanceof PooledGraphics)) {
				if (dir != 2 && dir != 3) {
					g.fillRect((int) ((x - 2) * factor), (int) ((height + y) * factor), (int) (6 * factor), (int) (2 * factor));
					g.fillRect((int) (x * factor), (int) (y * factor), (int) (2 * factor), (int) (height * factor));
					g.fillRect((int) ((x - 2) * factor), (int) (y * factor), (int) (6 * factor), (int) (2 * factor));
				} else {
					g.fillRect((int) ((x + width) * factor), (int) ((y - 2) * factor), (int) (2 * factor), (int) (6 * factor));
					g.fillRect((int) (x * factor), (int) (y * factor), (int) (width * factor), (int) (2 * factor));
					g.fillRect((int) (x * factor), (int) ((y - 2) * factor), (int) (2 * factor), (int) (6 * factor));
				}
			} else {
				if (dir != 2 && dir != 3) {
					g.fillRect((int) ((x - 2) * factor), (int) ((height + y) * factor), (int) (6 * factor), (int) (2 * factor));
					g.fillRect((int) (x * factor), (int) (y * factor), (int) (2 * factor), (int) (height * factor));
					g.fillRect((int) ((x - 2) * factor), (int) (y * factor), (int) (6 * factor), (int) (2 * factor));
				} else {
					g.fillRect((int) ((x + width) * factor), (int) ((y - 2) * factor), (int) (2 * factor), (int) (6 * factor));
					g.fillRect((int) (x * factor), (int) (y * factor), (int) (width * factor), (int) (2 * factor));
					g.fillRect((int) (x * factor), (int) ((y - 2) * factor), (int) (2 * factor), (int) (6 * factor));
				}
			}
			break;
		}

		case 3: {
			Stroke stroke = ((Graphics2D) g).getStroke();
			if (focus)
				((Graphics2D) g).setStroke(new BasicStroke(2 * factor));
			else
				((Graphics2D) g).setStroke(new BasicStroke(1 * factor));

			if (Selection.isSelectionAt(editor, start) && !(g instanceof PooledGraphics)) {
				if (dir != 2 && dir != 3) {
					g.drawLine((int) ((x - 2) * factor), (int) ((y + 1) * factor), (int) (x * factor), (int) ((y + 2) * factor));
					g.drawLine((int) (x * factor), (int) ((y + 2) * factor), (int) ((x + 2) * factor), (int) ((y + 1) * factor));
					g.drawLine((int) (x * factor), (int) ((y + 2) * factor), (int) (x * factor), (int) ((y + height) * factor));
					g.drawLine((int) ((x - 2) * factor), (int) ((y + height + 1) * factor), (int) (x * factor), (int) ((y + height) * factor));
					g.drawLine((int) (x * factor), (int) ((y + height) * factor), (int) ((x + 2) * factor), (int) ((y + height + 1) * factor));
				} else {
					g.drawLine((int) ((x + 2) * factor), (int) ((y - 1) * factor), (int) ((x + 4) * factor), (int) (y * factor));
					g.drawLine((int) ((x + 2) * factor), (int) ((y + 1) * factor), (int) ((x + 4) * factor), (int) (y * factor));
					g.drawLine((int) ((x + 4) * factor), (int) (y * factor), (int) ((x + width) * factor), (int) (y * factor));
					g.drawLine((int) ((x + width) * factor), (int) (y * factor), (int) ((x + width + 2) * factor), (int) ((y - 1) * factor));
					g.drawLine((int) ((x + width) * factor), (int) (y * factor), (int) ((x + width + 2) * factor), (int) ((y + 1) * factor));
				}
			} else {
				if (dir != 2 && dir != 3) {
					g.drawLine((int) ((x - 2) * factor), (int) ((y + 1) * factor), (int) (x * factor), (int) ((y + 2) * factor));
					g.drawLine((int) (x * factor), (int) ((y + 2) * factor), (int) ((x + 2) * factor), (int) ((y + 1) * factor));
					g.drawLine((int) (x * factor), (int) ((y + 2) * factor), (int) (x * factor), (int) ((y + height) * factor));
					g.drawLine((int) ((x - 2) * factor), (int) ((y + height + 1) * factor), (int) (x * factor), (int) ((y + height) * factor));
					g.drawLine((int) (x * factor), (int) ((y + height) * factor), (int) ((x + 2) * factor), (int) ((y + height + 1) * factor));
				} else {
					g.drawLine((int) ((x + 2) * factor), (int) ((y - 1) * factor), (int) ((x + 4) * factor), (int) (y * factor));
					g.drawLine((int) ((x + 2) * factor), (int) ((y + 1) * factor), (int) ((x + 4) * factor), (int) (y * factor));
					g.drawLine((int) ((x + 4) * factor), (int) (y * factor), (int) ((x + width) * factor), (int) (y * factor));
					g.drawLine((int) ((x + width) * factor), (int) (y * factor), (int) ((x + width + 2) * factor), (int) ((y - 1) * factor));
					g.drawLine((int) ((x + width) * factor), (int) (y * factor), (int) ((x + width + 2) * factor), (int) ((y + 1) * factor));
				}
			}

			((Graphics2D) g).setStroke(stroke);
			break;
		}
		}
		g.setColor(prev);
	}

	// =====================================================================
	public static void drawConnectorLine(int type, boolean highlightColor, int chainID, ISolidObject talked, Graphics g, long start, long end, TextEditor editor,
			LayoutNode child0, float offX, float offY, float factor) {
		long anchor = start;
		if (type != 1 && type != 2) {
			anchor = end;
		}

		DocumentModel doc = editor.getDocument();

		// 锚点落在这些子项内时移到其末尾
		for (LayoutNode item : ((Anchor) child0).getChildren()) {
			short kind = item.getKind();
			if (kind != 2 && kind != 1) {
				continue;
			}
			long pos = item.getStartOffset(doc);
			long epos = item.getEndOffset(doc);
			if (pos <= anchor && epos > anchor) {
				anchor = epos;
			}
		}

		long rightLine = 0;
		long leftLine = 0;

		int level = TextEditUtil.sectionIndex(anchor);
		if (level != 1 && level != 2) {
			rightLine = doc.getAreaEnd(anchor);
		} else {
			TextRun run = doc.getParagraphElement(anchor), cand = null;

			int kind = TextEditUtil.getRunKind(doc, anchor);

			if (kind == 2) {
				if (level == 1) {
					cand = TextEditUtil.getRunBeforeLevel2(doc, run);
				} else {
					cand = TextEditUtil.getRunAfterLevel2(doc, run);
				}

				if (cand == null)
					return;
				else {
					leftLine = cand.getStartOffset(doc);
					rightLine = cand.getEndOffset(doc);
				}
			} else if (kind == 0) {
				if (level == 1) {
					cand = TextEditUtil.getRunBeforeLevel0(doc, run);
				} else {
					cand = TextEditUtil.getRunAfterLevel0(doc, run);
				}

				if (cand == null)
					return;
				else {
					leftLine = cand.getStartOffset(doc);
					rightLine = cand.getEndOffset(doc);
				}
			} else if (kind == 1) {
				if (level == 1) {
					cand = TextEditUtil.getRunBeforeLevel1(doc, run);
				} else {
					cand = TextEditUtil.getRunAfterLevel1(doc, run);
				}

				if (cand == null)
					return;
				else {
					leftLine = cand.getStartOffset(doc);
					rightLine = cand.getEndOffset(doc);
				}
			}
		}

		if (end >= rightLine) {
			end = rightLine - 1;
		}
		if (end < leftLine)
			return;

		AppContext2 config = editor.getMainControl();
		int mode = config.getModeInfo().mode;

		boolean forward = false;
		if (anchor != end) {
			forward = LayoutUtils.getNodeEndOffset(editor, end, true) == end;
		}
		boolean strict = chainID == -1 ? forward : false;
		boolean isNewLine = false;
		LayoutNode hotspot = null;
		if (child0 != null) {
			if (child0.getEndOffset(doc) == end) {
				end -= 1;
			}
			LayoutNode row = child0.getChildAtOffset(end, strict);

			if (row != null) {
				hotspot = row.getChildAtOffset(end, strict);
			}
		}

		LayoutNode parent = null;
		if (hotspot == null) {
			parent = findNode(editor, child0, doc, end, forward);
		}

		if (hotspot != null) {
			if (hotspot.getType() == 66)
				hotspot = hotspot.getChildAtOffset(end, forward);

			if (hotspot != null && hotspot.getType() == 4)
				hotspot = ListNodeHelper.first(hotspot, end, false);
			if (hotspot == null)
				return;

			if (hotspot.getType() != 24 && hotspot.getType() != 25) {
				parent = hotspot.getFirstChild();
				boolean same = false;
				while (parent != null) {
					LayoutNode line = parent;
					if (line.getKind() == 2)
						line = parent.getFirstChild();

					while (line != null) {
						long pos = line.getStartOffset(doc);
						long epos = line.getEndOffset(doc);
						if (doc.getCharAt(end - 2) == '\u000b' && end - 1 <= epos)
							isNewLine = true;
						if ((pos <= end && epos > end) || epos == end || isNewLine) {
							same = true;
							break;
						} else {
							line = line.getNext();
						}
					}

					if (same) {
						parent = line;
						break;
					} else {
						parent = parent.getNext();
					}
				}

				if (parent == null) {
					parent = hotspot.getFirstChild();
				}
			} else {
				parent = hotspot;
			}

		}

		if (parent != null && parent.getDocument() != null) {
			short cellDir = parent.getTextDirection();
			float cellTop = parent.getMarginLeft((byte) 1);
			int cellHeight = (int) parent.getExtent((byte) 1);

			float deltaLeft = 0;
			float deltaTop = 0;

			Bounds pooled = DrawObjectFactory.defaultInstance();
			boolean cellEnd = doc.getCharAt(end - 1) == '\u0007';
			long cursor = cellEnd ? end - 1 : end;
			Bounds endBounds;
			if (!cellEnd && isNewLine) {
				endBounds = parent.getCaretBounds(cursor, true, pooled);
			} else {
				endBounds = parent.getCaretBounds(end, false, pooled);
			}
			if (LinkRemover.isInRange(doc, end)) {
				FlowPiece piece = LinkRemover.getFlow(editor, end);
				if (piece != null) {
					endBounds.y = endBounds.y - piece.getHeight() + 18.0F + piece.getDepth();
				}
			}

			float cellWidth = parent.getWidth();
			float expend = 0;
			float margin = 0;

			while (parent != null && parent.getParent() != null) {
				if (parent.getType() == 29) {
					expend = parent.getLast().getX() + parent.getLast().getWidth();
				}

				parent = parent.getParent();
				parent.getX();
				if (parent == child0 || parent.getKind() == child0.getKind()) {
					break;
				}
				deltaLeft += parent.getX();
				deltaTop += parent.getY();
			}

			if (parent instanceof CellBorder) {
				margin = ((CellBorder) parent).getSpacing();
			}

			doc.getEditor().markLevel(doc.getParagraphElement(end));

			boolean vertical = false;
			int y;
			if (vertical) {
				if (chainID == 1) {
					y = (int) (child0.getHeight() - ((Anchor) child0).getBottomInset());
				} else {
					y = (int) (deltaTop + offY);
				}
			} else if (cellDir != 2 && cellDir != 3) {
				y = (int) (deltaTop + offY + cellTop + cellHeight);
			} else {
				y = (int) (deltaTop + offY + endBounds.y);
			}
			float lineX;
			if (vertical) {
				lineX = deltaLeft + endBounds.x;
			} else {
				lineX = Math.max(((CellBorder) child0).getSpacing() + cellWidth, child0.getWidth() - ((CellBorder) child0).getSpacingRight());
			}
			endBounds.flush();

			Stroke stroke = ((Graphics2D) g).getStroke();
			int dx = vertical ? 9 : 0;
			int dy = vertical ? 0 : 9;
			if (chainID == 1) {
				int x0 = (int) lineX;
				int y0 = y - 2;
				TableRef table = CellFormatUtil.findTable(doc, start);
				if (table != null && table.getCellAt(start, doc) != null) {
					ISolidObject frame = start >= 0 ? ShapeLayoutUtil.getObjectAt(editor.getDocument(), start) : null;

					if (frame != null) {
						Rectangle2D.Float frameBound = frame.getRectBounds();
						if (frameBound.x + frameBound.width > expend + margin && expend != 0) {
							x0 = (int) (deltaLeft);
							y0 = (int) (deltaTop);
						}
					}
				}
				int x1 = (int) talked.getX();
				int y1 = (int) talked.getY();
				if (highlightColor && (mode != 1 || mode == 1 && !EditorHelper.isAutoSpacing(config))) {
					((Graphics2D) g).setStroke(new BasicStroke(2 * factor));
					g.drawLine((int) (factor * x0), (int) (factor * y0), (int) (factor * (x1 + dx)), (int) (factor * (y1 + dy)));
				} else {
					((Graphics2D) g).setStroke(TexturePaintFactory.createStroke(3, 1 * factor, 0));
					g.drawLine((int) (factor * x0), (int) (factor * y0), (int) (factor * (x1 + dx)), (int) (factor * (y1 + dy)));
				}
			} else {
				int x0 = (int) ((CellBorder) child0).getSpacing();
				int y0 = y - 2;
				int x1;
				int y1;
				if (vertical) {
					x1 = (int) talked.getX();
					y1 = (int) (talked.getY() + talked.getHeight());
				} else {
					x1 = (int) (talked.getX() + talked.getWidth());
					y1 = (int) talked.getY();
				}
				if (highlightColor && (mode != 1 || mode == 1 && !EditorHelper.isAutoSpacing(config))) {
					((Graphics2D) g).setStroke(new BasicStroke(2 * factor));
					g.drawLine((int) (factor * x0), (int) (factor * y0), (int) (factor * (x1 + dx)), (int) (factor * (y1 + dy)));
				} else {
					((Graphics2D) g).setStroke(TexturePaintFactory.createStroke(3, 1 * factor, 0));
					g.drawLine((int) (factor * x0), (int) (factor * y0), (int) (factor * (x1 + dx)), (int) (factor * (y1 + dy)));
				}
			}

			((Graphics2D) g).setStroke(stroke);

			return;
		}
		// 没有子节点时直接连到对象
		if (child0.getFirstChild() == null) {
			CellBorder tem = (CellBorder) child0;
			int sx = chainID == 1 ? (int) (tem.getWidth() - tem.getSpacingRight()) : (int) tem.getSpacing();
			int sy = (int) tem.getSpacingLeft();
			int ex = chainID == 1 ? (int) talked.getX() : (int) (talked.getX() + talked.getWidth());
			int ey = (int) talked.getY() + 9;

			Stroke stroke = ((Graphics2D) g).getStroke();
			if (highlightColor && (mode != 1 || mode == 1 && !EditorHelper.isAutoSpacing(config)))
				((Graphics2D) g).setStroke(new BasicStroke(2 * factor));
			else {
				((Graphics2D) g).setStroke(TexturePaintFactory.createStroke(3, 1 * factor, 0));
			}

			g.drawLine((int) (factor * sx), (int) (factor * sy), (int) (factor * ex), (int) (factor * ey));
			((Graphics2D) g).setStroke(stroke);
		}
	}

	// =====================================================================

	public static void drawDottedConnector(int type, boolean highlightColor, int chainID, Color color, Graphics g, long start, long end, TextEditor editor, LayoutNode child0,
			float offX, float offY, float factor) {
		long anchor = start;
		if (type != 1 && type != 2) {
			anchor = end;
		}

		DocumentModel doc = editor.getDocument();

		// 锚点落在这些子项内时移到其末尾
		for (LayoutNode item : ((Anchor) child0).getChildren()) {
			short kind = item.getKind();
			if (kind != 2 && kind != 1) {
				continue;
			}
			long pos = item.getStartOffset(doc);
			long epos = item.getEndOffset(doc);
			if (pos <= anchor && epos > anchor) {
				anchor = epos;
			}
		}

		long rightBound = 0;
		long leftBound = 0;

		int anchorLevel = TextEditUtil.sectionIndex(anchor);
		if (anchorLevel != 1 && anchorLevel != 2) {
			rightBound = doc.getAreaEnd(anchor);
		} else {
			TextRun run = doc.getParagraphElement(anchor), item1 = null;

			int textType = TextEditUtil.getRunKind(doc, anchor);

			if (textType == 2) {

				if (anchorLevel == 1) {
					item1 = TextEditUtil.getRunBeforeLevel2(doc, run);
				} else {
					item1 = TextEditUtil.getRunAfterLevel2(doc, run);
				}

				if (item1 == null)
					return;
				else {
					leftBound = item1.getStartOffset(doc);
					rightBound = item1.getEndOffset(doc);
				}
			} else if (textType == 0) {

				if (anchorLevel == 1) {
					item1 = TextEditUtil.getRunBeforeLevel0(doc, run);
				} else {
					item1 = TextEditUtil.getRunAfterLevel0(doc, run);
				}

				if (item1 == null)
					return;
				else {
					leftBound = item1.getStartOffset(doc);
					rightBound = item1.getEndOffset(doc);
				}
			} else if (textType == 1) {

				if (anchorLevel == 1) {
					item1 = TextEditUtil.getRunBeforeLevel1(doc, run);
				} else {
					item1 = TextEditUtil.getRunAfterLevel1(doc, run);
				}

				if (item1 == null)
					return;
				else {
					leftBound = item1.getStartOffset(doc);
					rightBound = item1.getEndOffset(doc);
				}
			}
		}
		if (end >= rightBound) {
			end = rightBound - 1;
		}
		if (end < leftBound)
			return;

		boolean forward = false;
		if (anchor != end) {
			forward = LayoutUtils.getNodeEndOffset(editor, end, true) == end;
		}
		boolean strict = chainID == -1 ? forward : false;

		LayoutNode hotspot = null;
		if (child0 != null) {
			if (child0.getEndOffset(doc) == end) {
				end -= 1;
			}
			LayoutNode row = child0.getChildAtOffset(end, strict);
			if (row != null) {
				hotspot = row.getChildAtOffset(end, strict);
			}
		}

		AppContext2 config = editor.getMainControl();
		int mode = config.getModeInfo().mode;
		LayoutNode rtc = null;
		boolean fieldEnd = false;
		boolean blown = false;

		if (hotspot == null) {
			rtc = findNode(editor, child0, doc, end, forward);
		}

		if (hotspot != null) {
			if (hotspot.getType() == 66)
				hotspot = hotspot.getChildAtOffset(end, forward);

			if (hotspot != null && hotspot.getType() == 4)
				hotspot = ListNodeHelper.first(hotspot, end, false);

			if (hotspot == null)
				return;

			if (hotspot.getType() != 24 && hotspot.getType() != 25) {
				for (rtc = hotspot.getFirstChild(); rtc != null; rtc = rtc.getNext()) {
					long pos = rtc.getStartOffset(doc);
					long epos = rtc.getEndOffset(doc);

					boolean isEnd = LayoutUtils.getNodeEndOffset(editor, end, true) == epos;

					if (epos == end && isEnd && start == end - 1)
						fieldEnd = true;

					if (doc.getCharAt(end - 2) == '\u000b' && end - 1 <= epos)
						blown = true;

					if ((pos <= end && epos > end) || epos == end || blown) {
						break;
					}
				}

				if (rtc == null) {
					rtc = hotspot.getFirstChild();
				}
			} else {
				rtc = hotspot;
			}
		}

		if (rtc != null && rtc.getDocument() != null) {
			short cellDir = rtc.getTextDirection();
			int cellHeight = (int) rtc.getExtent((byte) 1);
			float cellTop = rtc.getMarginLeft((byte) 1);

			float deltaLeft = 0;
			float deltaTop = 0;

			Bounds pooled = DrawObjectFactory.defaultInstance();
			boolean lineEnd = doc.getCharAt(end - 1) == '\u0007';
			long cursor = lineEnd ? end - 1 : end;
			Bounds endBounds;
			if (lineEnd && !blown) {
				endBounds = rtc.getCaretBounds(end, false, pooled);
			} else {
				endBounds = rtc.getCaretBounds(cursor, true, pooled);
			}
			if (LinkRemover.isInRange(doc, end)) {
				FlowPiece piece = LinkRemover.getFlow(editor, end);
				if (piece != null) {
					endBounds.y = endBounds.y - piece.getHeight() + 18.0F + piece.getDepth();
				}
			}

			float cellWidth = rtc.getWidth();

			while (rtc != null && rtc.getParent() != null) {
				rtc = rtc.getParent();
				if (rtc == child0 || rtc.getKind() == child0.getKind()) {
					break;
				}

				deltaLeft += rtc.getX();
				deltaTop += rtc.getY();
			}

			doc.getEditor().markLevel(doc.getParagraphElement(end));

			boolean vertical = false;
			int x = (int) (deltaLeft + offX + endBounds.x);
			if (fieldEnd) {
				x = (int) (deltaLeft + offX);
			}

			int typ;
			if (vertical) {
				typ = x;
			} else {
				typ = chainID == 1 ? Math.max((int) (((CellBorder) child0).getSpacing() + cellWidth), (int) (child0.getWidth() - ((CellBorder) child0).getSpacingRight()))
						: (int) ((CellBorder) child0).getSpacing();
			}

			Stroke stroke = ((Graphics2D) g).getStroke();
			if (cellDir != 2 && cellDir != 3) {
				int y = (int) (deltaTop + offY + cellTop) - 3;
				int sx = (int) (factor * x);
				int sy = (int) (factor * (y + cellHeight));
				if (!highlightColor || mode == 1 && (mode != 1 || EditorHelper.isAutoSpacing(config)) || sx > typ) {
					((Graphics2D) g).setStroke(TexturePaintFactory.createStroke(0, 1 * factor, 0));
					// 逐段画点线
					int dot = sx;
					while (dot <= (int) (factor * typ)) {
						g.drawLine(dot, sy, (int) (dot + 2 * factor), sy);
						if (factor < 0.25F) {
							dot++;
							continue;
						}
						dot = (int) (dot + 4 * factor);
					}
				} else {
					((Graphics2D) g).setStroke(new BasicStroke(2 * factor));
					g.drawLine((int) (factor * x), (int) (factor * (y + cellHeight)), (int) (factor * typ), (int) (factor * (y + cellHeight)));
				}
			} else {
				int y = (int) (deltaTop + offY + endBounds.y) - 2;
				int ey;
				if (vertical) {
					ey = chainID == 1 ? (int) (child0.getHeight() - ((Anchor) child0).getBottomInset()) : (int) ((Anchor) child0).getTopInset();
				} else {
					ey = y;
				}
				if (!highlightColor || mode == 1 && (mode != 1 || EditorHelper.isAutoSpacing(config))) {
					((Graphics2D) g).setStroke(TexturePaintFactory.createStroke(0, 1 * factor, 0));
					int sx = (int) (factor * x);
					int sy = (int) (factor * y);
					if (vertical) {
						int dot = sy;
						while (dot <= (int) (factor * ey)) {
							g.drawLine(sx, dot, sx, (int) (dot + 2 * factor));
							if (factor < 0.25F) {
								dot++;
								continue;
							}
							dot = (int) (dot + 4 * factor);
						}
					} else {
						int dot = sx;
						while (dot <= (int) (factor * typ)) {
							g.drawLine(dot, sy, (int) (dot + 2 * factor), sy);
							if (factor < 0.25F) {
								dot++;
								continue;
							}
							dot = (int) (dot + 4 * factor);
						}
					}
				} else {
					((Graphics2D) g).setStroke(new BasicStroke(2 * factor));
					g.drawLine((int) (factor * x), (int) (factor * y), (int) (factor * typ), (int) (factor * ey));
				}
			}
			endBounds.flush();
			((Graphics2D) g).setStroke(stroke);

			return;
		}
		// 没有子节点时只画横线
		if (child0.getFirstChild() == null) {
			CellBorder tem = (CellBorder) child0;
			Stroke stroke = ((Graphics2D) g).getStroke();
			int sy = (int) tem.getSpacingLeft();
			int ex = chainID == 1 ? (int) (tem.getWidth() - tem.getSpacingRight()) : (int) tem.getSpacing();
			short direction = tem.getTextDirection();

			if (direction != 2 && direction != 3) {
				int sx = (int) tem.getSpacing();
				if (highlightColor && (mode != 1 || mode == 1 && !EditorHelper.isAutoSpacing(config))) {
					((Graphics2D) g).setStroke(new BasicStroke(2 * factor));
					g.drawLine((int) (factor * sx), (int) (factor * sy), (int) (factor * ex), (int) (factor * sy));
				} else {
					((Graphics2D) g).setStroke(TexturePaintFactory.createStroke(3, 1 * factor, 0));
					g.drawLine((int) (factor * sx), (int) (factor * sy), (int) (factor * ex), (int) (factor * sy));
				}
			} else {
				int sx = (int) (tem.getWidth() - tem.getSpacingRight());
				if (highlightColor && (mode != 1 || mode == 1 && !EditorHelper.isAutoSpacing(config))) {
					((Graphics2D) g).setStroke(new BasicStroke(2 * factor));
					g.drawLine((int) (factor * sx), (int) (factor * sy), (int) (factor * ex), (int) (factor * sy));
				} else {
					((Graphics2D) g).setStroke(TexturePaintFactory.createStroke(3, 1 * factor, 0));
					g.drawLine((int) (factor * sx), (int) (factor * sy), (int) (factor * ex), (int) (factor * sy));
				}
			}
			((Graphics2D) g).setStroke(stroke);
		}

	}

	// =====================================================================

	public static void paintByType(Graphics g, long start, long end, LayoutNode child, int type, float offX, float offY, float factor) {

		float parentX, parentY;
		parentX = child.getMarginLeft((byte) 0);
		sharedBounds.x = (int) parentX;
		sharedBounds.width = (int) (child.getExtent((byte) 0) + parentX) - sharedBounds.x;

		parentY = child.getMarginLeft((byte) 1);
		sharedBounds.y = (int) parentY;
		sharedBounds.height = (int) (child.getExtent((byte) 1) - parentY) - sharedBounds.y;

		TextEditor editor = (TextEditor) child.getContext();
		DocumentModel doc = child.getDocument();

		if (doc == null)
			return;

		switch (type) {
		case -1: {
			if (editor != null) {
				if (child.getParent() instanceof ViewContainer && ((ViewContainer) child.getParent()).isDisposed()) {
					return;
				}
				if (!AppContext2.paintSuppressed) {
					editor.getSelectionLayer().paintRanges(g, start, end, sharedBounds, child, offX, offY, factor);
				}
			}
			break;
		}
		case 0: {
			boolean isPool = g instanceof PooledGraphics;
			if (editor != null && !isPool && hasBookmarks(doc, start) && editor.getMainControl().getModeInfo().mode == 0) {
				((MarkManager) doc.getHandler(0)).paint(g, start, end, editor, sharedBounds, child, offX, offY, factor);
			}
			break;
		}

		case 3: {
			if (editor != null && hasComments(doc, start)) {
				CommentSorter control = (CommentSorter) doc.getHandler(3);

				control.paint(g, start, end, editor, doc, sharedBounds, child, offX, offY, factor);

			}
			break;
		}
		case 5: {
			if (editor != null && hasComponentAt(5, doc) && editor.getMainControl().getOptions().getDisplayMode() == 2) {
				if (((FieldManager) doc.getHandler(5)).isPaused()) {
					((ViewPainter) editor.getViewA()).paint(g, start, end, sharedBounds, child, offX, offY, factor);
				}
			}
			break;
		}
		case 8: {
			if (editor != null && hasComponentAt(8, doc) && editor.getMainControl().getOptions().getDisplayMode() != 1) {
				((ViewPainter) editor.getViewB()).paint(g, start, end, sharedBounds, child, offX, offY, factor);
			}
			break;
		}

		case 23: {
			if (editor != null && !(g instanceof PooledGraphics) && hasBookmarks(doc, start) && editor.getMainControl().getModeInfo().mode == 0) {
				BookmarkManager handler = (BookmarkManager) doc.getHandler(23);

				handler.paint(g, start, end, editor, sharedBounds, child, offX, offY, factor);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 去掉字符串首尾的半角和全角空格
	 *
	 * @param str
	 *            原字符串
	 * @return 返回子字符串
	 */
	public static String trimSpaces(String str) {
		int n = str.length();
		int i = 0, j = n;
		while ((i < n) && (str.charAt(i) == ' ' || str.charAt(i) == '\u3000'))
			i++;
		while ((i < n) && (str.charAt(j - 1) == ' ' || str.charAt(j - 1) == '\u3000'))
			j--;
		return ((i > 0) || (j < n)) ? str.substring(i, j) : str;
	}

	public static String getFieldText(DocumentModel doc, TextRun run) {
		CellFormat cf = doc.getEditor();
		CharStyle style = new CharStyle();
		cf.fillFormat((CellRef) doc, style);

		long start = run.getStartOffset(doc);

		TextRun term = doc.getFieldRunAt(start);
		DoorData data = term.getDoorData(doc);
		int idx = (int) term.getDataIndex(doc, start);

		int n = Dispatch.size(data, idx);
		String text = "";
		for (int i = 1; i < n; i++) {
			TextRun item = Dispatch.itemAt(data, idx, i);
			if (!cf.isSameText(item.getCachedAttr(), run.getCachedAttr(), style, false))
				text = text.concat(String.valueOf(((FieldItem) item).getText()));
		}
		return text;
	}

	public static int[] getCharIndexes(DocumentModel doc, long start, long end) {
		if (hasComponentAt(6, doc)) {
			return ListNumbering.getFormatRangeIndexes(doc, start, end);
		}
		return null;
	}

	public static void renderAll(DocumentModel doc, long pos, long len, ClipTarget clip) {
		// 只调用，不用返回值
		doc.getHandler(7);
		if (Dispatch.size(doc.getDocument(), 91) != 0)
			doc.getHandler(20);

		for (int i = 0; i < 26; i++) {

			if ((i != 6 || doc.hasHandler(i)) && (i != 25 || doc.hasHandler(i) || ContentControls.hasControls(doc.getDocument())) && i != 8) {
				DocumentComponent handler = doc.getHandler(i);

				if (handler instanceof ShapeEditHandler) {
					((ShapeEditHandler) handler).copyTo(doc, pos, len, clip);
				}
			}
		}
		SheetClipHelper.transferRange(doc, pos, len, clip);
		SheetClipHelper.copyStyleNames(doc.getSharedData().getDocument(), clip.getTargetDocument());
		RunFinisher.finishCopy(doc, pos, len, clip);
	}

	public static void renderOverlay(DocumentModel doc, long pos, long len, ClipTarget clip) {
		for (int i = 0; i < 26; i++) {
			if (!hasComponentAt(i, doc))
				continue;
			DocumentComponent handler = doc.getHandler(i);

			if (handler instanceof ShapeEditHandler) {
				((ShapeEditHandler) handler).copyExtraTo(doc, pos, len, clip);
			}
		}

	}

	public static void paintLayers(DocumentModel doc, long pos, long len, ClipTarget clip) {
		SheetClipHelper.applyRange(doc, pos, len, clip);
		for (int i = 0; i < 26; i++) {
			if (clip.hasStyle(i) && i != 5) {
				DocumentComponent ctl = doc.getHandler(i);
				if (ctl instanceof ShapeEditHandler) {
					((ShapeEditHandler) ctl).pasteFrom(doc, pos, len, clip);
				}
			}

		}
		((ShapeEditHandler) doc.getHandler(5)).pasteFrom(doc, pos, len, clip);
		if (System.identityHashCode(doc) != clip.getHash()) {
			SheetClipHelper.copyStyleNames(clip.getTargetDocument(), doc.getSharedData().getDocument());
		}
		if (clip.hasStyle(2) && !DocumentHelper2.hasVisibleText(doc, pos, len)) {
			TextEditor targetEditor = EditorHelper.getNavigationService().getEditor(doc);
			if (targetEditor != null) {
				targetEditor.setDirty(false);
			}
		}
		RunFinisher.finishPaste(doc, pos, len, clip);
	}

	private static boolean hasVisibleText(DocumentModel doc, long pos, long len) {
		String str = doc.getString(pos, len);
		int size = str.length();
		if (str == null || size <= 0)
			return false;

		for (int i = 0; i < size; i++) {
			if (str.charAt(i) != '\b')
				return true;
		}
		return false;
	}

	public static void paintDocument(DocumentModel doc, long pos, long len, ClipTarget clip) {
		DocumentHelper2.paintLayers(doc, pos, len, clip);
	}

	public static void paintLayersSimple(DocumentModel doc, long pos, long len, ClipTarget clip) {
		if (clip == null)
			return;

		int size = 26;
		boolean b = ListNumbering.isCharStyle(doc.getDocType());
		for (int i = 0; i < size; i++) {

			if (clip.hasStyle(i) && (b || i != 25)) {
				DocumentComponent ctl = doc.getHandler(i);
				if (ctl instanceof ShapeEditHandler) {
					if (i != 2 && i != 0)
						((ShapeEditHandler) ctl).pasteFrom(doc, pos, len, clip);
					else
						((ShapeEditHandler) ctl).skipPaste(pos, len);
				}
			}
		}
		SheetClipHelper.applyRange(doc, pos, len, clip);
		RunFinisher.finishPaste(doc, pos, len, clip);
	}

	public static String[] getFieldNames(DocumentModel doc) {
		MarkRecord[] items = ((MarkManager) doc.getHandler(0)).getAllMarks();
		if (items != null && items.length > 0) {
			String[] names = new String[items.length];
			for (int i = 0; i < items.length; i++) {
				names[i] = items[i].getName();
			}
			return names;
		} else {
			return null;
		}
	}

	public static String getFieldValue(DocumentModel doc, String name) {
		MarkRecord reference = ((MarkManager) doc.getHandler(0)).getMark(name);
		if (reference != null) {
			long start = reference.startOf(doc);
			return doc.getText(start, reference.endOf(doc) - start);
		} else
			return null;
	}

	public static boolean isWordChar(DocumentModel doc, char ch, TextRun run) {
		if (ch != '\r' && ch != '\n' && ch != '\u000b' && ch != '\f' && ch != '\u000f' && ch != ' ' && ch != '\u3000' && ch != '\t' && ch != '\u0001' && ch != '\u0002'
				&& ch != '\u0002' && ch != '\u0005' && ch != '\u0006' && ch != '\u0014' && ch != '\b') {
			CellFormat cf = doc.getEditor();
			if (cf.getSizeOf(run) > 0 || cf.isAttr284(run) || cf.getCount(run) > 0 || FontUtils.isBlank(cf.getCharOf(run)) || cf.getAttr283Count(run) != 0
					|| cf.isFlagC(run))
				return true;
		} else {
			return true;
		}
		return false;
	}

	public static boolean isWordBoundary(DocumentModel doc, char ch, TextRun run1, TextRun run2, CharStyle style1) {
		boolean bound = isWordChar(doc, ch, run1);

		if (!bound) {
			CellFormat cf = doc.getEditor();
			return cf.isSameText(run1, run2, style1, false);
		}
		return bound;

	}

	public static boolean hasActiveContent(ISolidObject object) {
		if (object != null) {
			ISolidObject[] boxes;

			if (object.isComposite()) {
				boxes = object.getObjects();
			} else {
				boxes = new ISolidObject[] { object };
			}

			for (int n = boxes.length, i = 0; i < n; i++) {
				SolidContentInterface tf = boxes[i].getDataByPointer();
				if (tf != null && tf instanceof TextContent) {
					DocumentModel doc = ((TextContent) tf).getEditor().getDocument();

					RowSpanElement element = ((TextContent) tf).getModel();
					long start = element.getStartOffset(doc);
					long end = element.getEndOffset(doc);

					if (end - start != 1)
						if (LinkRemover.hasSpecialRange(doc, start, end - start)) {
							return true;
						}

					if (ListNumbering.hasNumberingIn(doc, start, end) || hasMarkerIn(doc, start, end) || hasBookmarkIn(doc, start, end) || hasCommentIn(doc, start, end)
							|| hasFieldsIn(doc, start, end) || CellFormatUtil.hasTableIn(doc, start, end) || hasStyledText(doc, start, end) || isMarkedIn(doc, start, end)
							|| PasteLinkUtil.isObjectLinked(doc, object)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public static boolean isCurrentMarked(TextEditor editor) {
		DocumentModel mod = editor.getDocument();
		long pos = editor.getSelectionStart();
		long end = editor.getSelectionEnd();
		if (mod.hasHandler(5)) {
			FieldManager stack = (FieldManager) mod.getHandler(5);
			CharInfo field = stack.getItem(pos, true);
			if (field != null && field.getType() == 126 && field.getStart(mod) == pos && field.getEnd(mod) == end)
				return true;
		}
		return false;
	}

	public static byte[] serialize(DocumentModel document, int version) {
		DoorData doors = document.getSharedData();

		int size = doors.getSize();

		ByteWriter content = new ByteWriter();

		byte[] res = new byte[0];
		for (int i = 1; i < size; i++) {
			int count = doors.sumOf(i);
			if (i == 1) {
				count = 1;
			}
			if (i == 84) {
				continue;
			}
			for (int j = 0; j < count; j++) {
				Object attribute = doors.getValueAt(i, j);

				if (attribute instanceof DoorsObject) {
					if (attribute instanceof ShapeRef) {
						ISolidObject obj = (ISolidObject) Dispatch.get(document.getDocument(), 49, document.getEditor().getIndex(((ShapeRef) attribute).getCode()));
						if (obj != null && obj.getPlugSubID() == 1) {
							continue;
						}
					}
					if (!(attribute instanceof TransientData)) {
						res = ((DoorsObject) attribute).getBytes(doors, version);
					}
				} else if (attribute instanceof Integer) {
					res = new byte[] { ((Integer) attribute).byteValue() };
				} else if (attribute instanceof Long) {
					res = new byte[] { ((Long) attribute).byteValue() };
				} else if (attribute instanceof String) {
					res = ((String) attribute).getBytes();
				} else if (attribute instanceof Float) {
					res = new byte[] { ((Float) attribute).byteValue() };
				} else if (attribute instanceof Double) {
					res = new byte[] { ((Double) attribute).byteValue() };
				}

				if (res != null) {
					content.write(res);
					res = null;
				}

			}
		}

		return content.toByteArray();
	}

	public static long[] adjustRanges(TextEditor document, long[] ranges) {

		long[] result = document.getSelections();

		DocumentModel doc = document.getDocument();
		if (doc == null)
			return result;
		if (hasComponentAt(3, doc)) {
			if (ranges != null) {
				char end1;
				long end;
				long size = doc.getPartStart(ranges[0]);
				for (int i = 0; i < ranges.length; i += 2) {
					end = ranges[i + 1];
					end1 = (end > size) ? doc.getCharAt(end - 1) : '\r';

					if (end1 != '\r' && end1 != '\n' && doc.getCharAt(end) == '\u0007')
						ranges[i + 1] = ranges[i + 1] + 1;
				}
				return ranges;
			} else {
				char end1;
				for (int i = 1; i <= result[0]; i++) {
					end1 = doc.getCharAt(result[2 * i + 1] - 1);

					if (end1 != '\r' && end1 != '\n' && doc.getCharAt(result[2 * i + 1]) == '\u0007')
						result[2 * i + 1] = result[2 * i + 1] + 1;
				}
				return result;
			}
		} else
			return result;

	}

	public static long snapOutOfCell(TextEditor document, long pos, boolean backward) {
		DocumentModel doc = document.getDocument();

		if (!hasComponentAt(3, doc))
			return pos;

		LayoutNode top = LayoutUtils.findNodeFor(document, pos, document.getCursor().isAtLineEnd());
		if (top == null)
			return pos;

		long start = doc.getPartStart(pos);
		long end = doc.getAreaEnd(pos);

		long rtStart = top.getStartOffset(doc);
		long rtEnd = top.getEndOffset(doc);

		if (backward) {
			if (pos == start || pos == rtStart)
				return pos;
			while (pos > start && pos > rtStart && doc.getCharAt(pos - 1) == '\u0007') {
				pos--;
			}
		} else {
			if (pos == end || pos == rtEnd)
				return pos;
			while (pos < end && pos < rtEnd && (doc.getCharAt(pos) == '\u0007')) {
				pos++;
			}
		}

		return pos;
	}

	private static LayoutNode findNode(TextEditor document, LayoutNode c0, DocumentModel doc, long pos, boolean firstBranch) {

		LayoutLine line = LayoutUtils.findNodeFor(document, pos, firstBranch);
		if (line != null)
			return line;

		if (c0 == null)
			return null;

		long para = doc.getPartStart(pos);
		if (para == 0L) {
			for (LayoutNode row = c0.getFirstChild(); row != null; row = row.getNext()) {
				for (LayoutNode cell = row.getFirstChild(); cell != null; cell = cell.getNext()) {
					LayoutNode result = findChildNode(doc, cell, pos, firstBranch);
					if (result != null)
						return result;
				}
			}
			return null;
		}
		if (para == 1152921504606846976L) {
			LayoutNode leading = ((CellBorder) c0).getLeading();
			if (leading != null) {
				for (LayoutNode cell = leading.getFirstChild(); cell != null; cell = cell.getNext()) {
					LayoutNode result = findChildNode(doc, cell, pos, firstBranch);
					if (result != null)
						return result;
				}
				return null;
			}
		} else if (para == 2305843009213693952L) {
			LayoutNode trailing = ((CellBorder) c0).getTrailing();
			if (trailing != null) {
				for (LayoutNode cell = trailing.getFirstChild(); cell != null; cell = cell.getNext()) {
					LayoutNode result = findChildNode(doc, cell, pos, firstBranch);
					if (result != null)
						return result;
				}
				return null;
			}
		} else {
			if (para == 3458764513820540928L) {
				for (LayoutNode row = c0.getFirstChild(); row != null; row = row.getNext()) {
					for (LayoutNode item = ((LayoutBox) row).getLeadingItems(); item != null; item = item.getNext()) {
						for (LayoutNode cell = item.getFirstChild(); cell != null; cell = cell.getNext()) {
							LayoutNode result = findChildNode(doc, cell, pos, firstBranch);
							if (result != null)
								return result;
						}
					}
				}
				return null;
			}
			if (para == 4611686018427387904L) {
				for (LayoutNode row = c0.getFirstChild(); row != null; row = row.getNext()) {
					for (LayoutNode item = ((LayoutBox) row).getTrailingItems(); item != null; item = item.getNext()) {
						for (LayoutNode cell = item.getFirstChild(); cell != null; cell = cell.getNext()) {
							LayoutNode result = findChildNode(doc, cell, pos, firstBranch);
							if (result != null)
								return result;
						}
					}
				}
				return null;
			}
		}

		return null;

	}

	private static LayoutNode findChildNode(DocumentModel doc, LayoutNode c0, long pos, boolean firstBranch) {

		if (c0.getType() == 4) {
			for (LayoutNode child = c0.getFirstChild(); child != null; child = child.getNext()) {
				LayoutNode result = null;

				for (LayoutNode cell = child.getFirstChild(); cell != null; cell = cell.getNext()) {
					for (LayoutNode inner = cell.getFirstChild(); inner != null; inner = inner.getNext()) {
						result = findChildNode(doc, inner, pos, firstBranch);
						if (result != null)
							return result;
					}
					if (result != null)
						return result;
				}
				if (result != null)
					return result;

			}

			return null;
		}
		LayoutNode child = c0.getFirstChild();
		for (; child != null; child = child.getNext()) {
			long end = child.getEndOffset(doc);
			if (end > pos || (end == pos && firstBranch))
				return child;

		}

		return child;
	}

	public static void addNothing(DocumentModel doc) {
		if (hasComponentAt(0, doc))
			((DefaultLayerSource) doc.getHandler(0)).reset();

		if (hasComponentAt(2, doc))
			((ShapeEditor) doc.getHandler(2)).resetState();

		if (hasComponentAt(3, doc))
			((DefaultLayerSource) doc.getHandler(3)).reset();
		if (hasComponentAt(25, doc)) {
			((DefaultLayerSource) doc.getHandler(25)).reset();
		}
	}

	public static void flushState(DocumentModel doc, boolean continuous) {
		if (hasComponentAt(0, doc))
			((DefaultLayerSource) doc.getHandler(0)).flush();

		if (hasComponentAt(2, doc))
			((ShapeEditor) doc.getHandler(2)).commitBatch(continuous);

		if (hasComponentAt(3, doc))
			((DefaultLayerSource) doc.getHandler(3)).flush();

		if (hasComponentAt(25, doc)) {
			((DefaultLayerSource) doc.getHandler(25)).flush();
		}
	}

	public static String getPlainText(DocumentModel doc, boolean resolveOnly) {
		FieldManager fm = (FieldManager) doc.getHandler(5);
		Vector fields = fm.getFieldsOfType(47, 0L);
		int cnt = fields.size();

		if (cnt < 1) {
			DecodedText dt = CellHelper.decode(doc, 0L, doc.getAreaLength(0L));
			return dt != null ? dt.toString() : "";
		}

		StringBuffer sb = new StringBuffer();
		long lastEnd = 0;
		for (int i = 0; i < cnt; i++) {
			CharInfo field = (CharInfo) fields.get(i);
			String val = FieldCodeUtil.formatFieldValue(FieldCodeUtil.getFieldCode(doc, field), resolveOnly);
			long gap = field.getStart(doc) - lastEnd;
			if (gap > 0) {
				DecodedText dt = CellHelper.decode(doc, lastEnd, gap);
				if (dt != null) {
					sb.append(dt.toString());
				}
			}
			sb.append(val);
			lastEnd = field.getEnd(doc);
		}

		long docEnd = doc.getAreaEnd(0L);
		if (lastEnd < docEnd) {
			DecodedText dt = CellHelper.decode(doc, lastEnd, docEnd - lastEnd);
			if (dt != null) {
				sb.append(dt.toString());
			}
		}

		return sb.toString();
	}

	public static boolean hasSpecialObject(DocumentModel doc) {
		DoorData data = doc.getDocument();
		int[] others = (int[]) Dispatch.get(data, 77, 1);
		if (others == null)
			return false;
		int count = 0;
		Object cObj = Dispatch.get(data, 78, 1);
		if (cObj != null) {
			if (doc.getDocument().getCapacity() == 1) {
				count = ((Integer) cObj).intValue();
			}
		}
		ISolidObject solidObject = null;
		for (int i = 0; i < count; i++) {
			solidObject = (ISolidObject) Dispatch.get(data, 49, others[i]);
			if (solidObject != null) {
				if (ShapeUtils.isSpecial(solidObject))
					return true;
			}
		}
		return false;
	}

	public static boolean canModifyRange(DocumentModel doc, long start, long end) {
		DoorData data = doc.getDocument();
		Document2 doc1 = data.getBinder();
		if (doc1.countSignatures() > 0) {
			int[] others = (int[]) Dispatch.get(data, 77, 1);
			if (others == null)
				return true;
			int count = 0;
			Object cObj = Dispatch.get(data, 78, 1);
			if (cObj != null)
				count = ((Integer) cObj).intValue();
			ShapeObject shape;
			long pos;
			for (int i = 0; i < count; i++) {
				shape = (ShapeObject) Dispatch.get(data, 49, others[i]);
				if (shape != null && shape.getObjectType() == 16) {
					pos = doc.getPosition(shape.getPositionID());
					if (pos < end && pos >= start && !GuardConfig.isTracking()) {
						return false;
					}
				}
			}
			return true;
		} else {
			return true;
		}
	}

	public static boolean hasAnyDecoration(DocumentModel doc) {

		CellFormat cf = doc.getEditor();

		int begin = doc.getRunIndex(0L);
		int end = doc.getRunIndex(doc.getAreaEnd(0L) - 1);

		TextRun run = null;
		for (int i = begin; i <= end; i++) {
			run = doc.getLeafElement(i);
			if (run != null && cf.getDecorCount(run) > 0) {
				return true;
			}
		}

		return false;
	}

	public static boolean hasFormatting(DocumentModel doc) {
		CellFormat cf = doc.getEditor();
		CellCursor cursor = doc.createCursor(0L), start = cursor;

		long end = doc.getAreaEnd(0L);

		TextRun run = null;
		while (cursor != null && cursor.getStart() < end) {
			run = cursor.getText();
			if (cf.getSizeOf(run) > 0 || cf.isAttr284(run) || cf.getBorderWidth(run) > 0) {
				CellCursor.release(start);
				return true;
			}
			cursor = cursor.next();
			start = cursor != null ? cursor : start;
		}

		CellCursor.release(start);
		return false;

	}

	public static boolean hasDrawingObjects(DocumentModel doc) {
		DoorData data = doc.getDocument();
		int[] others = (int[]) Dispatch.get(data, 77, 1);
		if (others == null)
			return false;
		int count = 0;
		Object cObj = Dispatch.get(data, 78, 1);
		if (cObj != null)
			count = ((Integer) cObj).intValue();
		int SHAPE = 49;
		ISolidObject solidObject = null;
		for (int i = 0; i < count; i++) {
			solidObject = (ISolidObject) Dispatch.get(data, SHAPE, others[i]);
			if (solidObject == null)
				continue;
			if (solidObject.getObjectType() == 28 || solidObject.getObjectType() == 8 || solidObject.getObjectType() == 26 || solidObject.getObjectType() == 25
					|| solidObject.getObjectType() == 27 || solidObject.getOthersIDPointer(16440) == 1) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasFloatingObjects(DocumentModel doc) {
		DoorData data = doc.getDocument();
		int[] others = (int[]) Dispatch.get(data, 77, 1);
		if (others == null)
			return false;
		int count = 0;
		Object cObj = Dispatch.get(data, 78, 1);
		if (cObj != null)
			count = ((Integer) cObj).intValue();
		int SHAPE = 49;
		ISolidObject solidObject = null;
		for (int i = 0; i < count; i++) {
			solidObject = (ISolidObject) Dispatch.get(data, SHAPE, others[i]);
			if (solidObject == null)
				continue;
			if (solidObject.getObjectType() == 26 || solidObject.getObjectType() == 25 || solidObject.getObjectType() == 27) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasPendingImage(DocumentModel doc) {
		DoorData data = doc.getDocument();
		int[] others = (int[]) Dispatch.get(data, 77, 1);
		if (others == null)
			return false;
		int count = 0;
		Object cObj = Dispatch.get(data, 78, 1);
		if (cObj != null)
			count = ((Integer) cObj).intValue();
		int SHAPE = 49;
		ISolidObject solidObject = null;
		for (int i = 0; i < count; i++) {
			solidObject = (ISolidObject) Dispatch.get(data, SHAPE, others[i]);
			if (solidObject != null && solidObject.getObjectType() == 24 && ((PictureData) solidObject.getDataByPointer()).getMode() == 0) {
				return true;
			}
		}
		return false;
	}

	public static boolean isRevisedAt(DocumentModel doc, long pos, boolean cut, CellRef field) {
		boolean lose = false;
		if (cut) {
			CellFormat format = doc.getEditor();
			if (format.isFlagA(field)) {
				FieldManager stack = (FieldManager) doc.getHandler(5);
				CharInfo red = stack.getItem(pos, true);
				int type = (red != null ? red.getType() : -1);
				if ((type == 55 || type == 98 || type == 57 || type == 58) && red.getSpanIndex(doc) != doc.getSpanIndexAt(pos)) {
					lose = true;
				}
			}
		}
		return lose;

	}

	/**
	 * 检查公文要素书签中的内容并给出提示
	 */
	public static void warnFieldValue(TextEditor editor, String text) {
		if (!text.startsWith(BookmarkManager.MARK_PREFIX)) {
			text = BookmarkManager.MARK_PREFIX + text;
		}

		// 获取名称为text的书签
		DocumentModel doc = editor.getDocument();
		CellFormat format = doc.getEditor();
		MarkManager mgr = (MarkManager) doc.getHandler(0);
		MarkRecord mark = mgr.getMark(text);
		if (mark == null) {
			return;
		} else {
			long start = mark.startOf(doc);
			long end = mark.endOf(doc);
			ShapeNameEntry entry = new ShapeNameEntry();
			CharStyle style = new CharStyle();
			format.fillFormat((CellRef) doc, style);
			String orgText = null;
			if (format.hasMarkerCode(doc.getLeafElement(start).getCachedAttr(), doc.getLeafElement(start).getCachedAttr(), style)) {
				if (start == end) {
					orgText = null;
				} else
					orgText = doc.getText(start, end - start).toString();
			} else {
				orgText = start == end ? null : TextEditUtil.getText(doc, start, end - start).toString();
			}

			if (ParamTable.lookup(entry, text.substring(BookmarkManager.MARK_PREFIX.length())) == -1) {
				MessageBox.show("w11871");
			} else if (orgText != null && orgText.length() > 0) {
				boolean isvalidate = isValidFieldValue(entry, orgText, mark, doc);
				MessageBox.show(isvalidate ? "w11872" : "w11873");
			}
		}

	}

	private static boolean isValidFieldValue(ShapeNameEntry entry, String orgText, MarkRecord mark, DocumentModel doc) {
		boolean validate = false;
		if (entry.getName().equals("份号")) {
			if (orgText.length() == 6) {
				try {
					Integer.valueOf(orgText);
					validate = true;
				} catch (Exception e) {
				}
			}
		} else if (entry.getName().equals("密级")) {
			if (orgText.equals("绝密") || orgText.equals("机密") || orgText.equals("秘密")) {
				validate = true;
			}
		} else if (entry.getName().equals("保密期限")) {
			MarkManager mgr = (MarkManager) doc.getHandler(0);
			MarkRecord markBM = mgr.getMark(BookmarkManager.MARK_PREFIX + "密级");
			if (markBM == null) {
				markBM = mgr.getMark(BookmarkManager.MARK_PREFIX + "miji");
			}
			if (markBM != null) {
				String grade = TextEditUtil.getText(doc, markBM.startOf(doc), markBM.endOf(doc) - markBM.startOf(doc)).toString();
				int limitVal = -1;
				if (grade.equals("绝密")) {
					limitVal = 30;
				} else if (grade.equals("机密")) {
					limitVal = 20;
				} else if (grade.equals("秘密")) {
					limitVal = 10;
				}
				if (limitVal > 0) {
					int index = orgText.indexOf("年");
					if (index > 0) {
						String year = orgText.substring(0, index);
						try {
							if (Integer.valueOf(year).intValue() == limitVal) {
								validate = true;
							}
						} catch (Exception e) {
						}
					}
				}
			}
		} else if (entry.getName().equals("紧急程度")) {
			if (orgText.equals("特提") || orgText.equals("特急") || orgText.equals("加急") || orgText.equals("平急")) {
				validate = true;
			}
		} else if (entry.getName().equals("成文日期")) {
			int index = orgText.indexOf("年");
			if (index != -1) {
				String year = orgText.substring(0, index);
				if (year != null && year.length() == 4) {
					try {
						Integer.valueOf(year);
						int index1 = orgText.indexOf("月", index);
						if (index1 != -1) {
							String month = orgText.substring(index + 1, index1);
							if (month != null && month.length() <= 2 && String.valueOf(Integer.valueOf(month)).length() == month.length()) {
								int index2 = orgText.indexOf("日", index1);
								if (index2 != -1) {
									String day = orgText.substring(index1 + 1, index2);
									if (day != null && day.length() <= 2 && String.valueOf(Integer.valueOf(day).intValue()).length() == day.length()) {
										validate = true;
									}
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}
		} else if (entry.getName().equals("印发日期")) {
			int index = orgText.indexOf("年");
			if (index != -1) {
				String year = orgText.substring(0, index);
				if (year != null && year.length() == 4) {
					try {
						Integer.valueOf(year);
						int index1 = orgText.indexOf("月", index);
						if (index1 != -1) {
							String month = orgText.substring(index + 1, index1);
							if (month != null && month.length() <= 2 && String.valueOf(Integer.valueOf(month)).length() == month.length()) {
								int index2 = orgText.indexOf("日", index1);
								if (index2 != -1) {
									String day = orgText.substring(index1 + 1, index2);
									if (day != null && day.length() <= 2 && String.valueOf(Integer.valueOf(day).intValue()).length() == day.length()) {
										DecodedText dcText = TextEditUtil.getText(doc, mark.tailOf(doc), 2L);
										if (dcText != null && dcText.toString().equals("印发")) {
											validate = true;
										}
									}
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}
		} else
			validate = true;
		return validate;
	}

	public static boolean isTableCell(DocumentModel doc, CellRef field) {
		int kind = doc.getEditor().getKind((CellRef) doc);
		if (kind != 4 && kind != 3 || !doc.getEditor().isInTableMode(field)) {
			return false;
		}
		return true;
	}

}// DocumentHelper2
