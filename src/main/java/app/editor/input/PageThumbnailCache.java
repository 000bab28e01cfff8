/*
 * Caches a document's first-page image, last-page image and a serialized PageLayout as files under
 * directory, each named by the hash of a fixed string. saveThumbnails measures the pages, margins,
 * indents and columns of a PageLayoutView and writes the layout and rendered images. prepareDialog
 * later reads them back lazily and keeps them in memory, and isAsync reports whether they are
 * available. cancel clears memory and two of the keys, which makes later saves return early.
 */
package app.editor.input;

import app.attrs.CellFormat;
import app.doc.util.TextEditor;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.PageLayout;
import app.text.layout3.PageLayoutView;
import app.ruler.RulerModel;
import app.fileio.AsyncLoader;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.render.image.Edits;
import game.commonkit.DlgUtility;
import emo.commonkit.image.ImageUtils;
import emo.system.ErrorLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PageThumbnailCache extends AsyncLoader {

	private Object firstPageImage;

	private PageLayout pageInfo;

	private Object lastPageImage;

	public String firstPageKey;

	public final String directory; // 小缩略图存放的路径

	public String pageInfoKey;

	public String lastPageKey;

	public PageThumbnailCache(String path) {
		// Each key is the decimal hashCode of a fixed string, so every cache using the same
		// directory reads and writes the same file names.
		firstPageKey = String.valueOf("firstPage".hashCode());;
		pageInfoKey = String.valueOf("pageInfo".hashCode());;
		lastPageKey = String.valueOf("lastPage".hashCode());;
		directory = path;
	}

	public PageLayout getPageInfo() {
		return pageInfo;
	}

	public Object getFirstPageImage() {
		return firstPageImage;
	}

	public Object getLastPageImage() {
		return lastPageImage;
	}

	@Override
	public boolean isAsync() {
		// Reports true when the first image and layout are held in memory, or when both of their
		// files exist; the last-page file is not checked.
		if (pageInfo != null && firstPageImage != null)
			return true;
		File tmpFile = new File(directory, firstPageKey);
		File tmpInfoFile = new File(directory, pageInfoKey);
		return tmpFile.isFile() && tmpFile.exists() && tmpInfoFile.isFile() && tmpInfoFile.exists();
	}

	@Override
	public Object prepareDialog(boolean first) {
		if (first) {
			if (firstPageImage == null) {
				try {
					// A failed image read leaves null. The layout is read only when the first
					// image was also missing, and a failed layout read sets the first image back
					// to null, so the image is returned only when both loaded.
					firstPageImage = ImageUtils.loadSerializedImage(directory, firstPageKey);
				} catch (Exception ex) {
					firstPageImage = null;
				}
				if (pageInfo == null) {
					try {
						ObjectInputStream ois = new ObjectInputStream(new FileInputStream(new File(directory, pageInfoKey)));
						pageInfo = (PageLayout) ois.readObject();
						ois.close();
					} catch (Exception ex) {
						firstPageImage = null;
					}
				}
			}
			return firstPageImage;
		} else {
			if (lastPageImage == null) {
				try {
					lastPageImage = ImageUtils.loadSerializedImage(directory, lastPageKey);
				} catch (Exception ex) {
					lastPageImage = null;
				}
			}
			return lastPageImage;
		}
	}

	public void saveThumbnails(PageLayoutView pView, TextEditor te, int lastPageNum, float ruleMargin, float verticalMargin) {
		File file = new File(directory);
		// No save happens when thumbnails are off, the directory is missing, the view is disposed,
		// or a multi-page view has fewer than 15 pages; for example, 14 pages skip the save while
		// 15 proceed.
		if (!pView.thumbnailEnabled || !file.exists() || pView.isDisposed() || (pView.isMultiPage() && lastPageNum < 15))
			return;

		// Null keys mean cancel has run.
		if (firstPageKey == null || pageInfoKey == null || lastPageKey == null)
			return;

		// 是否每次进入都重新getThumbnails
		if (firstPageImage != null && pageInfo != null && lastPageImage != null && pageInfo.getPageCount() >= lastPageNum)
			return;

		// Holds one width/height row per child page of the view. The loop fills rows in order, so
		// the view must hold no more than lastPageNum pages.
		float[][] lineInfo = new float[lastPageNum][2];
		LayoutNode page = null;
		page = pView.getFirstChild();
		int k = 0;
		while (page != null) {
			lineInfo[k][0] = page.getWidth();
			lineInfo[k][1] = page.getHeight();
			page = page.getNext();
			k++;
		}
		PageLayout pl = new PageLayout();
		pl.setPageCount(lastPageNum);
		pl.setRulerMargin(ruleMargin);
		pl.setVerticalMargin(verticalMargin);
		pl.setLineInfo(lineInfo);

		// 读rulerModel里的页边距值
		RulerModel rulerModel = ((PageAttributeSource) te.getMainControl().getMainView()).getRulerModel();

		float[] margins = rulerModel.getMargins();
		if (margins != null) {
			pl.setMarginStart(margins[0]);
			pl.setMarginEnd(margins[1]);
			pl.setMarginStartShift(margins[2]);
			pl.setMarginEndShift(margins[3]);
		}

		margins = rulerModel.getIndents();
		if (margins != null) {
			pl.setIndentStart(margins[0]);
			pl.setIndentEnd(margins[1]);
			pl.setIndentStartShift(margins[2]);
			pl.setIndentEndShift(margins[3]);
		}

		pl.setHorizontalOffset(rulerModel.getHorizontalOffset());
		pl.setVerticalOffset(rulerModel.getVerticalOffset());

		// 列信息
		DocumentModel doc = te.getDocument();
		CellFormat cattr = doc.getEditor();
		float fontSize = cattr.getFontSize(cattr.getCharStyle(doc.getElementAt(0L).getCachedAttr()));

		float spaceBetweenCol = cattr.getColumnSpacing((CellRef)doc);
		float columnBorderLength = cattr.getColumnLineLength((CellRef)doc);

		// Float.MIN_VALUE marks no explicit spacing, which falls back to half the first element's
		// font size. For a 12pt font that gives 6 points, which is then scaled by POINT_TO_PIXEL.
		pl.setColumnSpacing((spaceBetweenCol == Float.MIN_VALUE ? fontSize / 2.0F : spaceBetweenCol) * DlgUtility.POINT_TO_PIXEL);
		pl.setColumnLineLength(columnBorderLength * DlgUtility.POINT_TO_PIXEL);

		pl.setHorizontalExtent(rulerModel.getHorizontalExtent());
		pl.setVerticalExtent(rulerModel.getVerticalExtent());

		// 第一页信息
		Bounds tmpB = DrawObjectFactory.defaultInstance();
		// The bounds of position 0 give the first page's horizontal extent.
		tmpB = te.getCaret().getPageBounds(0L, false, tmpB);
		pl.setFirstPageEndX(tmpB.endX);
		pl.setFirstPageStartX(tmpB.startX);

		// 最后一页信息
		if (pView.isMultiPage()) {
			// When the last page has no last child, the first-page bounds stay in tmpB and are
			// stored as the last page's bounds.
			if (pView.getLastChild().getLastChild() != null) {
				// Looks up the bounds of the position one before the end of the section that
				// contains position 0.
				tmpB = pView.getLastChild().getLastChild().getBounds(doc.getSectionEnd(0L) - 1, false, tmpB);
			}
			pl.setLastPageStartY(tmpB.startY);
			pl.setLastPageEndY(tmpB.endY);
			pl.setLastPageEndX(tmpB.endX);
			pl.setLastPageStartX(tmpB.startX);
		}
		try {
			// The layout is written first, then the first-page image, and for multi-page views the
			// last-page image. An exception is only logged, so files written before it stay on
			// disk.
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(directory, pageInfoKey)));
			oos.writeObject(pl);
			oos.close();

			// 写第一页image
			BufferedImage img = Edits.renderPage(te, pView.getFirstChild());
			ImageUtils.saveSerializedImage(directory, firstPageKey, img);

			// 写最后一页image
			if (pView.isMultiPage()) {
				img = Edits.renderPage(te, pView.getLastChild());
				ImageUtils.saveSerializedImage(directory, lastPageKey, img);
			}
		} catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	@Override
	public void cancel() {
		// cancel leaves lastPageKey set, but with the other two keys null, saveThumbnails returns
		// at its key check.
		if (firstPageImage != null)
			firstPageImage = null;
		if (lastPageImage != null)
			lastPageImage = null;
		pageInfo = null;
		firstPageKey = null;
		pageInfoKey = null;
	}
}
