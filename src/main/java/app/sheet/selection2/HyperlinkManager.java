/*
 * Creates, counts, looks up and removes hyperlinks for one worksheet. Links are stored as
 * BorderState entries in the document data under category 30 and exposed through HyperlinkAdapter.
 * add attaches a new adapter to a cell range address or to a named shape. getShape and getRange go
 * the other way, searching document shapes or sheet cells for a given link id and wrapping the
 * match.
 */
package app.sheet.selection2;

import app.api.link.Hyperlink;
import tools.graphics.shape.ShapeBase;
import app.api.sheet.HyperlinkProvider;
import app.hyperlink.dialog.BorderState;
import app.clipboard.ShapeObject;
import app.draw.shape.SolidShape;
import app.sheet.data.text.ColumnNames;

import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.ss.ma.MRange;
import emo.interfaces.ss.ma.MWorksheet;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;

import java.util.Vector;

import vba.excel.Range;
import vba.excel.Shape;

/**
 * The Class HyperlinkManager.
 */
public class HyperlinkManager implements HyperlinkProvider {
	
	MWorksheet worksheet;
	
	DoorData document;
	
	public HyperlinkManager(MWorksheet context) {
		super();
		this.document = context.getSheet().getDocumentData();
		this.worksheet = context;
	}
	
	@Override
	public Hyperlink add(Object sa, String url,
			String anchor, String shapeId, String fillStyle) {
		BorderState link = new BorderState(document);
		link.bind(document);
		// The link type becomes 1 only when an anchor is given; offset and border type are then
		// reset to 0 and the target is the url alone, while type 0 targets the url and anchor
		// joined.
		int type = 0;   //url
		if (url == null || url.length() <= 0)
			type = 0;
		else
			type = 0;
		if (anchor != null && anchor.length() > 0)
			type = 1;
		link.setLinkType(type);
		if (type == 1) {
			link.setOffset(0);
			link.setBorderType(0);
		}
		AppContext2 context = worksheet.getWorkBook().getAppContext();
		link.setTarget(context,
				type,
				type == 1 ? url :
						url + anchor);
		link.setBackgroundImage(fillStyle);
		link.setAuthor(context.getOptions().getUserName());
		link.setVisited(false);
		link.setActive(true);
		link.setShapeId(shapeId);
		HyperlinkAdapter hyper = new HyperlinkAdapter(link);
		// Objects that are neither Range nor Shape get no attachment, but the adapter is still
		// returned.
		if (sa instanceof Range) {
			worksheet.addHyperlink(((Range) sa).getMRange().getAddress(), hyper);
		} else if (sa instanceof Shape) {
			worksheet.getShapes().getByName(((Shape) sa).getName()).setHyperlink(hyper);
		}
		return hyper;
	}
	
	@Override
	public void deleteAll() {
		int count = getCount();
		if (count > 0) {
			int row = worksheet.getMaxDataRow();
			int column = worksheet.getMaxDataColumn();
			// 有单元格超链接的删除
			String rangeName = "A1:" + ColumnNames.toLetters(column) + (row + 1);
			worksheet.removeHyperlink(rangeName);
			
			// 形状超链接的处理
			ShapeBase[] items = worksheet.getShapes().getAll();
			for (int i = 0; i < items.length; i++) {
				items[i].removeHyperlink();
			}
		}
	}
	
	@Override
	public int getCount() {
		return document.getColumnCount(30);
	}
	
	@Override
	public Hyperlink getItem(int index) {
		Object link = document.getEntry(30, index);
		if (link != null)
			return new HyperlinkAdapter((BorderState) link);
		return null;
	}
	
	@Override
	public ShapeBase getShape(int id) {
		// Scans category 49 entries in order and returns the first SolidShape whose hyperlink
		// pointer equals id, wrapped with the editor in a ShapeObject; null if none matches.
		int count = document.getColumnCount(49);
		Object shape;
		for (int i = 0; i < count; i++) {
			shape = document.getEntry(49, i);
			if (shape instanceof SolidShape &&
					((ISolidObject) shape).getHyperLinkPointer() == id) {
				AppContext2 gc = worksheet.getWorkBook().getAppContext();
				return new ShapeObject(gc,
						gc.getEditor(), new ISolidObject[] {
							(ISolidObject) shape,
						}, 0);
			}
		}
		return null;
	}
	
	@Override
	public MRange getRange(int id) {
		SheetModel2 sheet = worksheet.getSheet();
		if (!(sheet instanceof SheetContent)) {
			return null;
		}
		SheetContent content = (SheetContent) sheet;
		int row = worksheet.getMaxDataRow();
		int n;
		// Row-major scan from row 0 to the last data row. The first cell whose index under 32715
		// equals id starts the block, and the result is a one-range CellSelection. A sheet that is
		// not SheetContent, or no match, gives null.
		for (int i = 0; i <= row; i++) {
			n = content.getColumnCountForRow(i) - 1;
			if (n >= 0) {
				for (int j = 0; j <= n; j++) {
					if (content.findCellIndex(i, j,
							32715) == id) {
						Vector rc = new Vector();
						rc.add(
								buildRange(content, i, j, id));
						return new CellSelection(
								(WorksheetImpl) worksheet, rc);
					}
				}
			}
		}
		return null;
	}
	
	private CellRange buildRange(SheetContent content,
			int row, int column, int id) {
		int r = 0;
		int c = 0;
		// Counts matching cells down the start column and across the start row, stopping at the
		// first mismatch. Example: id at (2,1), (3,1) and (2,2) gives r = 2, c = 2 and the range
		// (2,1)-(3,2). Only the first column and row are checked, so the block is taken as a
		// rectangle.
		for (int i = row; ; i++) {
			if (content.findCellIndex(i, column,
						32715) != id) break;
			r++;
		}
		for (int i = column; ; i++) {
			if (content.findCellIndex(row, i,
					32715) != id) break;
			c++;
		}
		return new CellRange(row, column,
				row + r - 1, column + c - 1);
	}
	
}
