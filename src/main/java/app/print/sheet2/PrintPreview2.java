/*
 * Runs a sheet print preview through static state kept in FrameEdge. prepareDocument builds a
 * PrintController, picks the print settings and derives layoutMode and layoutCode. open then
 * switches the editor to a read-only preview and calls updateView. updateView pushes the settings
 * into the text model, maps mode and code to layoutType, installs a fresh ThumbnailPageView and
 * computes page geometry with computePageRects or computeScale. updateView reads
 * FrameEdge.settings, document and pageSetup, so those must be set before open runs. release
 * detaches the thumbnail view afterwards.
 */
package app.print.sheet2;

import game.commonkit.DlgUtility;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.file.print.PageSetup;
import emo.file.print.PrintController;
import emo.file.print.PrintHandler;
import emo.file.print.PrintSettings;
import emo.system.CallbackHandler;

import app.common.FrameEdge;
import app.shape.draw.ShapeUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.run.CellBounds;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.slide.view.SlideEditorPanel;
import app.slide.view.ThumbnailPageView;
import app.edit.input.Dialogs2;
import app.edit.input.FindReplaceDialog2;
import app.editor.input.RulerView;
import app.text.input.SelectionUtil;
import app.text.input.TextEditorView;
import app.text.layout3.PageLayoutView;
import g.a9.a.menu.ScrollBarUI2;
import g.a9.a.menu.ScrollBarView;
import g.a9.a.menu.ToolbarMenuButton;
import app.view.layout.SheetContext;
import app.attrs.TextDocument;
import app.geom.render.LayoutNode;

import java.awt.geom.Rectangle2D;

public class PrintPreview2 {
	/**
	 * Puts the view's editor into preview: edit mode 2, toolbar enabled, editing off, and layout
	 * flushed then refreshed so the preview paints from current layout.
	 */
	public static void open(Document2 doc, CallbackHandler app, CallbackHandler parent) {
		// app must be a TextEditorView and parent a SlideEditorPanel, or the casts throw
		// ClassCastException.
		TextEditorView view = (TextEditorView) app;
        view.setUpdating(false);
        
		TextEditor paintView = view.getEditor();
		paintView.setEditMode(2);
		
        view.getToolbar().setEnabled(true);
		
        paintView.setEditable(false);
        paintView.getLayoutHost().flushLayout();
        paintView.getLayoutHost().refreshLayout();
        
        // The model from parent's query 46 and the panel itself are stored in FrameEdge, where
        // updateView and prepareDocument read them later.
        FrameEdge.document = (DocumentModel)parent.queryValue(46, null);
        // Copies the print type before updateView overwrites it from the settings.
        SlideUtils.currentMode = FrameEdge.document.getPrintType();
        FrameEdge.editorPanel = (SlideEditorPanel)parent;
        ShapeUtil.inPictureExport = true;

		LayoutNode layout = paintView.getEditorUI().getCellBounds().getRootNode();
		// Only a root node of type 10 is treated as a PageLayoutView; for it rendering is switched
		// back on.
		if(layout.getNodeType() == 10){
			PageLayoutView page = (PageLayoutView)layout;
			page.getRenderState().suppressRender = false;
		}
		
		// updateView needs FrameEdge.settings and pageSetup already filled, as prepareDocument
		// does.
		updateView(paintView);
		FrameEdge.applyDocument(paintView);
	}

	/**
	 * Returns true when the preview should not go on: the controller has no page indexes, or
	 * auto-size is on and the copy count is below 1 or the page list is out of range. Returns
	 * false otherwise.
	 */
	public static boolean prepareDocument(Document2 doc, CallbackHandler app, PrintSettings settings) {
		// With app null, the application comes from the FrameEdge.editorPanel stored by an earlier
		// call, so that field must already be set.
		FrameEdge.controller = new PrintController(app != null ? ((SlideEditorPanel)app).getApp()
				: ((SlideEditorPanel)FrameEdge.editorPanel).getApp(), 2);
		// Settings passed in are used as given; only a null argument makes the controller read
		// them from the document.
		if (app != null) {
			if (settings == null) {
				FrameEdge.settings = FrameEdge.controller.getSettingsFromDoor(
								((SheetContext) app.queryValue(46, null)));
			}
			else {
				FrameEdge.settings = settings;
			}
			FrameEdge.document = (DocumentModel)app.queryValue(46, null);
		} else {
			if (settings == null) {
				// Without app, settings are read from the document already held in FrameEdge, and
				// only afterwards is FrameEdge.document refreshed from editorPanel.
				FrameEdge.settings = FrameEdge.controller.getSettingsFromDoor(FrameEdge.document);
			}
			else {
				FrameEdge.settings = settings;
			}
			FrameEdge.document = (DocumentModel)FrameEdge.editorPanel.queryValue(46, null);
		}
			
		// Fit-width, single-document or app-less runs take the layout code as the mode (-1 becomes
		// 0) and the paper size code as layoutCode.
		if (FrameEdge.settings.getFitWidth() || !FrameEdge.settings.getMultipleDocs() || app == null) {
			FrameEdge.layoutMode = FrameEdge.settings.getLayoutCode();
			FrameEdge.layoutCode = FrameEdge.settings.getPaperSizeCode();
			FrameEdge.layoutMode = FrameEdge.layoutMode == -1 ? 0 : FrameEdge.layoutMode;
		}
		else {
			// Otherwise the media type picks the mode. 0 keeps mode 0 with the paper size code; 1,
			// 2 and 3 become mode 1 with codes 0, 1 and 3, also written back as the layout type; 4
			// and 5 become modes 2 and 3 with the paper size code. Any other value stays as the
			// mode and leaves layoutCode unchanged. Example: media type 2 gives mode 1 and code 1.
			FrameEdge.layoutMode = FrameEdge.settings.getMediaType();
			switch(FrameEdge.layoutMode) {
			case 0:
				FrameEdge.layoutMode = 0;
				FrameEdge.layoutCode = FrameEdge.settings.getPaperSizeCode();
				break;
			case 1:
				FrameEdge.layoutMode = 1;
				FrameEdge.layoutCode = 0;
				FrameEdge.settings.setLayoutType((byte)0);
				break;
			case 2:
				FrameEdge.layoutMode = 1;
				FrameEdge.layoutCode = 1;
				FrameEdge.settings.setLayoutType((byte)1);
				break;
			case 3:
				FrameEdge.layoutMode = 1;
				FrameEdge.layoutCode = 3;
				FrameEdge.settings.setLayoutType((byte)3);
				break;
			case 4:
				FrameEdge.layoutMode = 2;
				FrameEdge.layoutCode = FrameEdge.settings.getPaperSizeCode();
				break;
			case 5:
				FrameEdge.layoutMode = 3;
				FrameEdge.layoutCode = FrameEdge.settings.getPaperSizeCode();
				break;
			}
			FrameEdge.layoutMode = FrameEdge.layoutMode == -1 ? 0 : FrameEdge.layoutMode;
		}
		// pageSetup is only rebuilt when doc is given; otherwise updateView uses whatever
		// pageSetup is already stored.
		if (doc != null) {
			FrameEdge.pageSetup = PageSetup.create(doc, (DoorData) app.queryValue(15, null), 2);
		}

		// With an app, the application is taken from doc, so doc must be non-null on that path.
		if (app != null) {
			new PrintHandler(FrameEdge.controller).dispatch(doc.getApp(), 2, app, FrameEdge.settings);
		}
		else {
			new PrintHandler(FrameEdge.controller).dispatch(((SlideEditorPanel)FrameEdge.editorPanel).getApp(), 2, FrameEdge.editorPanel, FrameEdge.settings);
		}
		if (FrameEdge.controller.getPageIndexes() != null) {
			if (FrameEdge.settings.isAutoSize()) {
				try {
					// Copies text that isn't a number throws and is ignored, so only the page
					// range check decides. Example: "0" returns true at once, while "abc" falls
					// through to checkPagesInRange.
					int copyCount = Integer.parseInt(FrameEdge.settings.getCopiesText());
					if (copyCount < 1) {
						return true;
					}
				}
				catch (Exception e) {
					
				}
				if (!FrameEdge.controller.checkPagesInRange(FrameEdge.settings.getPageList(), 2)) {
					return true;
				}
			}
		}
		else {
			return true;
		}
		
		return false;
	}
	
	public static void setCurrentDoc(DocumentModel doc) {
		FrameEdge.document = doc;
	}
	
	/**
	 * Returns a single rectangle, in pixels, for content of width by height scaled by the printer
	 * zoom percent and centred on the page. The page is always turned so pageWidth_ is the longer
	 * side.
	 */
	public static Rectangle2D[] computePageRects(int width, int height,
			float pageWidth, float pageHeight) {
		double display_ratio = DlgUtility.POINT_TO_PIXEL;
		int zoom = PrintController.getScaleFromSettings(FrameEdge.settings
				.getPrinterName(), 2, FrameEdge.settings);
		// Zoom is a percentage; for example width 800 at zoom 50 gives widthZ 400.
		int widthZ = width * zoom / 100;
		int heightZ = height * zoom / 100;
		int pageWidth_ = (int) pageWidth;
		int pageHeight_ = (int) pageHeight;
		int startX = 0;
		int startY = 0;
		if (pageHeight_ > pageWidth_) {
			int temp = pageHeight_;
			pageHeight_ = pageWidth_;
			pageWidth_ = temp;
		}
		Rectangle2D[] pageRects = new Rectangle2D[1];
		// For taller-than-wide content the axes are crossed: its width is set against pageHeight_,
		// the short side, and its height against pageWidth_.
		if (widthZ < heightZ) {
			// Fit-to-page scales by the smaller ratio, filling one axis and centring on the other.
			// Example: page 800x600 after the swap and content 200x400 give rateX 3 and rateY 2;
			// height becomes 800, width 400 and startX (600-400)/2 = 100.
			if (FrameEdge.settings.isFitToPage()) {
				double rateX = (float) pageHeight_ / widthZ;
				double rateY = (float) pageWidth_  / heightZ;
				if (rateX < rateY) {
					widthZ = pageHeight_;
					heightZ = (int) (heightZ * rateX);
					startY = (pageWidth_ - heightZ) / 2;
				} else {
					heightZ = pageWidth_;
					widthZ = (int) (widthZ * rateY);
					startX = (pageHeight_ - widthZ) / 2;
				}
			} else {
				// Without fit the zoomed size is kept as is; content larger than the page gets a
				// negative start.
				startX = (pageHeight_ - widthZ) / 2;
				startY = (pageWidth_  - heightZ) / 2;
			}
			// Multiplying by DlgUtility.POINT_TO_PIXEL turns page units into pixels.
			pageRects[0] = new Rectangle2D.Double(startX * display_ratio,
					startY * display_ratio, widthZ * display_ratio, heightZ
							* display_ratio);
		} else {
			if (FrameEdge.settings.isFitToPage()) {
				double rateX = (float)pageWidth_ / widthZ;
				double rateY = (float)pageHeight_  / heightZ;
				if (rateX < rateY) {
					widthZ = pageWidth_;
					heightZ = (int) (heightZ * rateX);
					startY = (pageHeight_ - heightZ) / 2;
				} else {
					heightZ = pageHeight_;
					widthZ = (int) (widthZ * rateY);
					startX = (pageWidth_ - widthZ) / 2;
				}
			} else {
				startX = (pageWidth_ - widthZ) / 2;
				startY = (pageHeight_ - heightZ) / 2;
			}
			pageRects[0] = new Rectangle2D.Double(startX * display_ratio,
					startY * display_ratio, widthZ * display_ratio, heightZ
							* display_ratio);
		}

		return pageRects;
	}
	
	/**
	 * Fits a fixed 4:3 page into width by height, storing in FrameEdge the scale against a 540x720
	 * base, the page size and the offsets. Without fit-to-page, 40 is taken off each side length
	 * and offY is 20.
	 */
	public static void computeScale(float width, float height, boolean landScape) {
		int offX = FrameEdge.settings.isFitToPage() ? 0 : 40;
		int offY = FrameEdge.settings.isFitToPage() ? 0 : 20;
		if (landScape) {
			// Example, landscape without fit at 600x800: scaleX (800-40)/720 ≈ 1.056 and scaleY
			// 560/540 ≈ 1.037. The else branch runs, giving pageHeight 560, pageWidth ≈ 746.7,
			// offsetY ≈ 26.7 and offsetX 20.
			if (width <= height) {
				FrameEdge.scaleX = (height - offX) / 720f;
				FrameEdge.scaleY = (width - offX) / 540f;
				if (FrameEdge.scaleX < FrameEdge.scaleY) {
					FrameEdge.pageWidth = height - offX;
					FrameEdge.pageHeight = FrameEdge.pageWidth * 3 / 4;
					FrameEdge.scaleY = FrameEdge.scaleX;
					FrameEdge.offsetY = offY;
					FrameEdge.offsetX = (width - FrameEdge.pageHeight) / 2;
				} else {
					FrameEdge.pageHeight = width - offX;
					FrameEdge.pageWidth = FrameEdge.pageHeight * 4 / 3;
					FrameEdge.scaleX = FrameEdge.scaleY;
					FrameEdge.offsetY = (height - FrameEdge.pageWidth) / 2;
					FrameEdge.offsetX = offY;
				}
			} else {
				FrameEdge.scaleX = (width - offX) / 540f;
				FrameEdge.scaleY = (height - offX) / 720f;
				if (FrameEdge.scaleX < FrameEdge.scaleY) {
					FrameEdge.pageWidth = width - offX;
					FrameEdge.pageHeight = FrameEdge.pageWidth * 4 / 3;
					FrameEdge.scaleY = FrameEdge.scaleX;
					FrameEdge.offsetY = offY;
					FrameEdge.offsetX = (height - FrameEdge.pageHeight) / 2;
				} else {
					FrameEdge.pageHeight = height -  offX;
					FrameEdge.pageWidth = FrameEdge.pageHeight * 3 / 4;
					FrameEdge.scaleX = FrameEdge.scaleY;
					FrameEdge.offsetY = (width - FrameEdge.pageWidth) / 2;
					FrameEdge.offsetX = offY;
				}
			}
		} else {
			FrameEdge.scaleX = (width - offX) / 540f;
			FrameEdge.scaleY = (height - offX) / 720f;
			if (FrameEdge.scaleX < FrameEdge.scaleY) {
				FrameEdge.pageWidth = width - offX;
				FrameEdge.pageHeight = FrameEdge.pageWidth * 4 / 3;
				FrameEdge.scaleY = FrameEdge.scaleX;
				FrameEdge.offsetY = offY;
				FrameEdge.offsetX = (height - FrameEdge.pageHeight) / 2;
			} else {
				FrameEdge.pageHeight = height - offX;
				FrameEdge.pageWidth = FrameEdge.pageHeight * 3 / 4;
				FrameEdge.scaleX = FrameEdge.scaleY;
				FrameEdge.offsetY = (width - FrameEdge.pageWidth) / 2;
				FrameEdge.offsetX = offY;
			}
		}
		// Whatever branch ran, pageWidth never exceeds pageHeight on exit; the example above ends
		// at 560 by about 746.7.
		if (FrameEdge.pageWidth > FrameEdge.pageHeight) {
			float tmp = 0;
			tmp = FrameEdge.pageWidth;
			FrameEdge.pageWidth = FrameEdge.pageHeight;
			FrameEdge.pageHeight = tmp;
		}
	}
	
	public static void updateView(TextEditor editor)
	{		
		TextDocument model = editor.getDocument();
		model.setPrintSettings(FrameEdge.settings);
		// The model's range spans all content from 0 to the end of area 0.
		long length = model.getContentEnd(0);
		model.setRange(0, length);

		FrameEdge.document.setPrintType(FrameEdge.settings.getPrintTypeCode());
		// With no printer name, the system default printer becomes the form name, which may be
		// null.
		if (FrameEdge.settings.getPrinterName() == null)
		{
			String dev = PrintController.getDefaultPrinter();
			// dev is recorded as the default printer only when fit-width is off and dev differs
			// from the current form name.
			if (!FrameEdge.settings.getFitWidth() && dev != null && !dev.equals(FrameEdge.settings.getFormName()))
				FrameEdge.settings.setDefaultPrinter(dev);
			FrameEdge.settings.setFormName(dev);
		}
		else
			FrameEdge.settings.setFormName(FrameEdge.settings.getPrinterName());
		
		
	    // One page per sheet with print type 0 becomes type 3, and ShapeUtil is given 1 in place
	    // of type 3.
	    if(FrameEdge.settings.getPagesPerSheet()==1&&FrameEdge.document.getPrintType()==0){
	    	FrameEdge.document.setPrintType(3);
	    }
		ShapeUtil.setSavedIndex(FrameEdge.document.getPrintType()==3?
				1: FrameEdge.document.getPrintType());
		
		CellBounds bounds = editor.getEditorUI().getCellBounds();

		// layoutCode is reset to the paper size code here, replacing any value prepareDocument
		// took from the media type, while layoutMode is kept.
		FrameEdge.layoutCode = FrameEdge.settings.getPaperSizeCode();
		setLayoutMode(FrameEdge.layoutMode, FrameEdge.layoutCode);
		double wc = FrameEdge.document.getColumnIndex();
		double hc = FrameEdge.document.getRowCount();

		RulerView layout = (RulerView)EditorHelper.getParentLayout(editor);
		
		// getParentLayout may return null, so both layout checks test it first.
		if(layout!= null&&layout.isActive()){
			FrameEdge.layoutObjects(model, FrameEdge.layoutMode, wc, hc);
		}
		
		// When highlighted, the current search state and locate index are kept in savedStateA and
		// savedStateB, then overwritten with 2 and 0.
		if(layout!=null&&layout.isHighlighted()){
			ScrollBarView view = SelectionUtil.getSelection(editor).getScrollBarView();
			savedStateA = FindReplaceDialog2.getSearchState();
			savedStateB = FindReplaceDialog2.getLocateIndex();
			FindReplaceDialog2.setSearchState(2);
			ScrollBarUI2 ui = view.getScrollBarUI();
			FindReplaceDialog2.setLocateIndex(0);
			ToolbarMenuButton.updateIcons(ui,0);
		}
		
		TextDocument paintModel1 = FrameEdge.document.getDocument();
		boolean command2 = false;
		LayoutNode layoutNode = bounds.getNodeByType(21);
		FrameEdge.thumbnailView = new ThumbnailPageView(paintModel1, bounds,
				21, true, editor.getContentArea());
	    // An existing ThumbnailPageView of type 21 is detached before the new one is attached at
	    // level 5, so the old one is not left in the bounds beside it.
	    boolean command = layoutNode != null && layoutNode instanceof ThumbnailPageView;

		if (command) {
			layoutNode.detach();
			layoutNode = null;
		}
		bounds.attachNode((byte) 5, (LayoutNode) FrameEdge.thumbnailView, false);
		editor.repaint();
		
	    // This flag is passed to computeScale as its landscape argument.
	    command2 = FrameEdge.document.isFlagSet();
		double BOUNDS_HEIGHT = FrameEdge.document.getRowCount() / 1000;
		double BOUNDS_WIDTH = FrameEdge.document.getColumnIndex() / 1000;
		float SHEET_WIDTH = (float) FrameEdge.pageSetup.getWidth();
		float SHEET_HEIGHT = (float) FrameEdge.pageSetup.getHeight();
		// Mode 0 places the content with computePageRects; every other mode uses the 4:3 fitting
		// of computeScale.
		if(FrameEdge.layoutMode ==0){		
			FrameEdge.pageRects = computePageRects((int) BOUNDS_WIDTH, (int)BOUNDS_HEIGHT, SHEET_WIDTH, SHEET_HEIGHT);
		}else{
			computeScale(SHEET_WIDTH, SHEET_HEIGHT, command2);
			
		}		
		EditorHelper.getNavigationService().updateNavigation(editor, true);
		// Layout code 1 shows the batch size divided by the paper size name, rounded up, so the
		// name must parse as a non-zero integer. Example: batch 7 and name "3" give 7/3 = 2,
		// remainder 1, so 3. Code 3 shows 0, and any other code shows the batch size.
		if(FrameEdge.settings.getLayoutCode() == 1 ){
			if(FrameEdge.settings.getBatchSize() % Integer.valueOf(FrameEdge.settings.getPaperSizeName()) == 0){
				Dialogs2.updatePageNumber(editor,(FrameEdge.settings.getBatchSize() / Integer.valueOf(FrameEdge.settings.getPaperSizeName())));					
			}else{
				Dialogs2.updatePageNumber(editor, (FrameEdge.settings.getBatchSize() / Integer.valueOf(FrameEdge.settings.getPaperSizeName()) + 1));					
			}
	    }else if(FrameEdge.settings.getLayoutCode() == 3){
	    	Dialogs2.updatePageNumber(editor, 0);
		}else{
			Dialogs2.updatePageNumber(editor, FrameEdge.settings.getBatchSize());
		}

	}

	/**
	 * Mode 0 maps to 0, mode 1 with code 0 to 4 maps to 1 to 5, mode 2 maps to 6 and any other
	 * mode to 7. Mode 1 with a code outside 0 to 4 leaves layoutType unchanged.
	 */
	public static void setLayoutMode(int mode, int illustrate) {
		if (mode == 0) {
			FrameEdge.layoutType = 0;
		} else if (mode == 1) {
			switch (illustrate) {
			case 0:
				FrameEdge.layoutType = 1;
				break;
			case 1:
				FrameEdge.layoutType = 2;
				break;
			case 2:
				FrameEdge.layoutType = 3;
				break;
			case 3:
				FrameEdge.layoutType = 4;
				break;
			case 4:
				FrameEdge.layoutType = 5;
				break;
			}
		} else if (mode == 2) {
			FrameEdge.layoutType = 6;
		} else {
			FrameEdge.layoutType = 7;
		}
	}
	
	/**
	 * Detaches the thumbnail view and clears the field, so a second call does nothing more.
	 */
	public static void release(){
		if(FrameEdge.thumbnailView!=null){
			((LayoutNode)FrameEdge.thumbnailView).detach();
		}
		FrameEdge.thumbnailView = null;
	}
	
	/**
	 * 打印预览时保存的查找状态
	 */
	public static int savedStateA, savedStateB, savedStateC;
}
