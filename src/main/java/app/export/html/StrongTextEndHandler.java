/*
 * Writes the closing element's text as a single cell in column 0, after skipping one row. The cell
 * is bold when any node in item.content(false) is named strong. The style starts from the workbook
 * default and gets its index from host.styleTable. The text passes through the sheet's
 * evaluateFormula before CellPool supplies the cell object.
 */
package app.export.html;

import java.util.List;

import app.drawing.reader.ObjectLayouter;
import app.format2.CellStyle2;
import game.commonkit.CellPool;
import emo.interfaces.spreadsheet.CellData;
import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;
import org.milato.Node;

class StrongTextEndHandler implements ElementHandler {

	final HtmlSheetImporter host;

	StrongTextEndHandler(HtmlSheetImporter host)
	{
		this.host = host;
	}
	public boolean onStart(ElementPath path) {
		return false;
	}

	public boolean onEnd(ElementPath path)
	{
		try
		{
			host.col = 0;
			// currentRow rises once before the write and once after. From 5, for example, the cell
			// lands in row 6 and the next content starts at row 7.
			host.currentRow++;

			CellData cell;
			Element item = path.getCurrent();
			int value;
			String sv;
			CellStyle2 style = new CellStyle2(host.workbook.getDefaultStyle());
			List clist = item.content(false);
			int clen;
			Node cnode;
			if (clist != null && (clen = clist.size()) > 0)
			{
				for (int i = 0; i < clen; i++)
				{
					cnode = (Node) clist.get(i);
					// Names are compared ignoring case, so STRONG and strong both set bold; the
					// field and setBold are both updated.
					if ("strong".equalsIgnoreCase(cnode.getName()))
					{
						style.bold = true;
						style.setBold(true);
					}
				}
			}
			sv = item.getText();
			style.customized = true;
			// When compatMode is false, a font size of exactly 12 is replaced by the host's
			// default size; any other size is kept.
			if (!host.compatMode && style.fontSize == 12)
			{
				style.fontSize = host.defaultFontSize();
			}
			// The index from indexOfStyle is what the cell carries to refer to this style.
			value = host.styleTable.indexOfStyle(style);

			cell = CellPool.findOrCreateCell(host.sheet.evaluateFormula(sv, 0, 0), value);

			host.sheet.setCellObject(host.currentRow, 0, cell);

			host.currentRow++;
		}
		catch (Exception e) {
			ObjectLayouter.logException(e);
		}

		return true;
	}
}
