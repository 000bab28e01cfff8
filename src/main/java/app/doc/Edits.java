/*
 * Static helpers for an image-editing mode of a text editor and for turning document content into
 * image files. The image count lives at index 0 of slot 93 in the document data, and the images
 * (EmbedObject entries) live at indices 1 to count. The counting, editing and copying methods read
 * and write that slot. The public static flags are shared by every caller: prepareEdit sets dirty,
 * endEdit passes dirty to the thumbnail view and then clears it, and printDocument holds printing
 * while a print runs. The export methods draw layout nodes, text boxes or selected shapes onto a
 * BufferedImage and then write it to a file or a clipboard temp file.
 */
package app.doc;

import game.commonkit.CellAttributes3;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.PooledGraphics;
import emo.commonkit.image.FormatTable;
import emo.commonkit.image.ImageSaver;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.system.MessageBox;
import emo.system.AppContext2;
import emo.system.link.ClipItem;
import emo.system.link.IClipBoard;

import app.doc.util.TextEditor;
import app.doc.util.StateListener;
import app.doc.util.EditorHelper;
import app.text.box.BorderUtil;
import app.attrs.AttributeSet2;
import app.attrs.CellHelper;
import app.text.run.ThumbnailStack;
import app.barcode.ShapeLayoutUtil;
import app.style2.CellLookup;
import app.text.layout3.CellBorder;
import app.text.layout3.FrameLayoutBox;
import app.text.layout3.LayoutUtils;
import app.text.layout3.RevisionContainer;
import app.chart.mouse.ChartEditController;
import app.dalsavia.AppState;
import app.filedialog.FileFilter;
import app.savedialog.FileSaveDialog;
import app.doc.model.DocumentModel;
import app.geom.render.Bounds;
import app.geom.render.Bounds2;
import app.geom.render.DocumentView;
import app.geom.render.ItemNode;
import app.geom.render.LayoutNode;
import app.render.text.node.PageNode;
import app.render.text.api.PrintSource;
import emo.file.print.DocumentHandle;
import app.jalsalio.JalsaLioData;
import app.render.ole.DataObjectController;
import app.render3.BarcodeData;
import app.format2.PictureObject;
import app.shape.menu.FileDialogs;
import app.settings.DocumentSettings;
import app.layout.flow.TextFrame;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Every member is static, so the flags below are one set of state shared by all editors in the
 * process.
 */
public final class Edits {

	//局部编辑时是否更改了图片
	public static boolean dirty;

	//图片默认的存储类型
	public static String defaultExtension = "jpg";

	//标识正在打印
	public static boolean printing;

	public static boolean exportPending;

	public static boolean exportLocked;

	//超过此值时需要确认
	private static byte imageLimit = 30;

	/**
	 * copyImageList:图文混排内复制图片列表
	 */
	public static boolean copyImageList(DoorData sContent,DoorData tContent){
		// Any exception, including a failed cast when index 0 is not an Integer or an entry is not
		// an EmbedObject, makes the method return false, and values already set on the target stay
		// set.
		try{
			DocumentModel sUi = EditorHelper.getNavigationService().getDocument(sContent);
			DocumentModel tUi = EditorHelper.getNavigationService().getDocument(tContent);
			// The print source belongs to the source document's editor. It does the transfer into
			// the target and is restored afterwards on every path that reaches the restore call.
			PrintSource renderer = EditorHelper.getNavigationService().getEditor(sUi).getPrintSource();
			Object obj = CellHelper.getValueAt(sUi.getDocument(), 93, 0);
			int imageCount = 0;
			if (obj != null)
			imageCount = ((Integer) obj).intValue();
			//如果有图片，则需要复制图片
			if (imageCount > 0) {
				// Images are cloned entry by entry only when the source's cell alignment is 5.
				// Otherwise, and also when there are no images, the renderer's transfer into the
				// target is used.
				if (EditorHelper.getCellAlignment(sUi) == 5) {
					//复制局部编辑对象数据
					for (int i = 0; i < imageCount; i++) {
						obj = CellHelper.getValueAt(sUi.getDocument(), 93, i + 1);
						// Each source entry is cloned and stored at the same index in the target,
						// so for 3 images the target gets entries 1, 2 and 3.
						CellHelper.setValue(tUi, tContent.copy(), 93, i + 1, ((EmbedObject) obj).clone());
					}
					// The count is written after all the entries, so index 0 gets its value only
					// once indices 1 to count are filled.
					CellHelper.setValue(tUi, tUi.getDocument(), 93, 0, imageCount);
				} else {
					renderer.transfer(tUi);
				}
			} else {
				renderer.transfer(tUi);
			}
			renderer.restore();
			// The follow-up steps run only when the target now holds a count value. They mark
			// dirty, apply cell style 5 and copy the editor's attribute set of kind 23 onto the
			// target document.
			if (CellHelper.getValueAt(tUi.getDocument(), 93, 0) != null) {
				Edits.dirty = true;
				EditorHelper.applyCellStyle(tUi, 5);
				AttributeSet2 attCell = new AttributeSet2();
				tUi.getEditor().fillAttributes(attCell, 23);
				tUi.setDocumentAttributes(attCell, false);
			}
			return true;
		}catch(Exception e){
			return false;
		}
	}

	/**
	 * 进入图片编辑
	 * @param editor 当前编辑器
	 * @return 是否成功
	 * */
	public static boolean prepareEdit(TextEditor editor){
		// A null editor, or a user who declines the page-limit prompt, blocks entry. Otherwise
		// editing starts with a null type, which is the default begin path.
		if(isLimitExceeded(editor))
			return false;
		else
			return prepareEditCore(editor.getDocument(), editor.getPrintSource(), null);
	}

	/**
	 * The same as prepareEdit, but the type is passed through. For a document without images or an
	 * active error, this loads content of that type instead of calling beginEdit.
	 */
	public static boolean prepareEditWithText(TextEditor editor, String type){
		if(isLimitExceeded(editor))
			return false;
		else
			return prepareEditCore(editor.getDocument(), editor.getPrintSource(), type);
	}

	/**
	 * 进入图片编辑
	 * @param type 为null时按默认方式开始编辑
	 * @return 是否成功
	 * */
	private static boolean prepareEditCore(DocumentModel docUI, PrintSource renderer, String type) {
		// A document already at cell alignment 5 counts as entered. It returns true without
		// stopping shape edits and without touching dirty.
		if (EditorHelper.getCellAlignment(docUI) == 5){
			return true;
		}
		AppContext2 editor = docUI.getDocument().getBinder().getApp();
		// Without an application context there is nothing to start editing in, so this fails.
		if (editor == null){
			return false;
		}
		ShapeView mediator = editor.getShapeMediator().getView();
		// Any shape being edited is stopped first, so its state is not left open while the mode
		// changes.
		if (mediator != null){
			mediator.stopEdit();
		}
		DoorData content = docUI.getDocument();
		Document2 document = content.getBinder();
		Object obj = CellHelper.getValueAt(docUI.getDocument(), 93, 0);
		int imageCount = 0;
		if (obj != null)
		imageCount = ((Integer) obj).intValue();
		// With stored images, the renderer is prepared and the content locked, and the document's
		// own begin-edit path is skipped.
		if (imageCount > 0) {
			renderer.prepare();
			content.setLocked(true);
		} else {
			// A null document is checked only on this branch. The branch with images never
			// dereferences it.
			if(document == null){
				return false;
			}
			AppState ds = document.getSettings();
			int errorCode = ds.getErrorCode();
			// When active2 is set and the error code is anything other than 0 or 2, the images
			// branch is used (for example, code 3). Codes 0 and 2 fall through to a normal begin.
			if (ds.active2 && errorCode != 0 && errorCode != 2) {
				renderer.prepare();
				content.setLocked(true);
			} else {
				if (type == null) {
					// A refused beginEdit (mode 2) returns false before dirty is set, so a failed
					// entry leaves the flag unchanged.
					if (!editor.editService.beginEdit(document, 2)) {
						return false;
					}
				} else {
					// Any exception while preparing the main view's current editor or loading the
					// typed content returns false, again before dirty is set.
					try {
						((DocumentHandle)editor.getMainView()).getCurrentEditor().getPrintSource().prepare();
						document.loadContent(type, 1);
					} catch (Exception e) {
						return false;
					}
				}
			}
		}
		//进入脏数据要保存的模式
		Edits.dirty = true;
		// Only successful paths reach this point. All of them set dirty, except the early return
		// when alignment is already 5.
		return true;
	}

	/**
	 * 清空图片
	 * @param editor
	 */
	public static void clearImages(TextEditor editor) {
		DocumentModel docUI = editor.getDocument();
		DoorData content = docUI.getDocument();
		DoorData local = docUI.getDocument();
		Object obj = CellHelper.getValueAt(docUI.getDocument(), 93, 0);
		int imageCount = 0;
		if (obj != null)
		imageCount = ((Integer) obj).intValue();
		//设为null
		for (int i = 0; i <= imageCount; i++) {
			// The loop runs from 0 to count inclusive, so the count slot is cleared too. For count
			// 3, indices 0, 1, 2 and 3 become null.
			CellHelper.setValue(docUI, content, 93, i, null);
		}
		// The document is locked after the entries are cleared.
		local.setLocked(true);
	}

	/**
	 * 结束图片编辑
	 * @param editor 当前编辑器
	 */
	public static void endEdit(TextEditor editor) {
		// Switches to mode 23, the same value isImageMode checks for.
		editor.getActionHandler().setMode(editor, 23);
		DocumentModel docUI = editor.getDocument();
		AppContext2 appc = docUI.getDocument().getBinder().getApp();
		LayoutNode root = (LayoutNode) EditorHelper.getNavigationService().getLayoutRoot(docUI, 7);
		if (root != null) {
			// The layout root of kind 7 is treated as the thumbnail stack. It receives the current
			// dirty value and a scale of 1.0.
			ThumbnailStack imageView = (ThumbnailStack) root;
			imageView.updateScale(Edits.dirty, 1.0f);
		}
		// dirty is cleared only after the thumbnail view has read it. Reversing these steps would
		// always pass false.
		Edits.dirty = false;
		//刷新面板
		ITaskPanel pane = appc.navPanel.getTaskPanel(257);
		// Task panel 257 is repainted only when it is a StateListener. It is then cast to JPanel
		// for the repaint.
		if (pane != null && pane instanceof StateListener) {
			((JPanel) pane).repaint();
		}
	}

	/**
	 * 取消编辑
	 * @param editor 当前编辑器
	 */
	public static void cancelEdit(TextEditor editor){
		// Switches to mode 0. Unlike endEdit, this leaves dirty and the thumbnail scale as they
		// are.
		editor.getActionHandler().setMode(editor, 0);
		DocumentModel docUI = editor.getDocument();
		//刷新面板
		ITaskPanel pane = docUI.getDocument().getBinder().getApp().navPanel.getTaskPanel(257);
		if (pane != null && pane instanceof StateListener) {
			((JPanel) pane).repaint();
		}
	}

	/**
	 * 图片缩放比例
	 * @param editor 当前编辑器
	 * @param alignment  缩放比例
	 */
	public static void setScale(TextEditor editor,float alignment){
		DocumentModel docUI = editor.getDocument();
		LayoutNode root = (LayoutNode) EditorHelper.getNavigationService().getLayoutRoot(docUI, 7);
		if (root != null) {
			ThumbnailStack imageView = (ThumbnailStack) root;
			// Revalidation happens only on an actual change: first the editor, then its parent
			// document view. Setting the same scale again does nothing.
			if (imageView.getScale() != alignment) {
				imageView.setScale(alignment);
				editor.revalidate();
				EditorHelper.getParentDocView(editor).revalidate();
			}
		}
	}

	/**
	 * 打印文档
	 * @param editor  当前编辑器
	 */
	public static void printDocument(TextEditor editor){
		AppContext2 ai = editor.getMainControl();
		if (ai == null) {
			return;
		}
		// While startPrint runs, printing is true, so isImageEditing reports true during the
		// print.
		Edits.printing = true;
		new PrintController(ai, ai.appType).startPrint();
		Edits.printing = false;
	}

	/**
	 * 按索引取出图片
	 * @param ai  应用上下文
	 * @param index 图片的位置
	 * @return
	 */
	public static Image getImageAt(AppContext2 ai, int index) {
		// The index is used directly against slot 93, where 0 is the count. Images are therefore
		// at 1 to count.
		DocumentModel docUI = EditorHelper.getActiveEditor(ai).getDocument();
		Object obj = CellHelper.getValueAt(docUI.getDocument(), 93, index);
		return ((EmbedObject)obj).getImage();
	}

	/**
	 * 取出所有的图片
	 * @param appc  应用上下文
	 * @return
	 */
	public static Image[] getAllImages(AppContext2 appc) {
		TextEditor editor = EditorHelper.getActiveEditor(appc);
		if (editor == null) {
			return null;
		}
		DocumentModel docUI = editor.getDocument();
		DoorData content = docUI.getDocument();
		Object obj = CellHelper.getValueAt(content, 93, 0);
		int imageCount = 0;
		// The instanceof check gives null when the count slot is missing or not an Integer. A
		// count of 0 also gives null, as does a missing editor.
		if (obj instanceof Integer) {
			imageCount = ((Integer) obj).intValue();
			if (imageCount > 0) {
				Image[] images = new BufferedImage[imageCount];
				for (int i = 1; i <= imageCount; i++) {
					// Entry i goes to array position i - 1. For count 2, images[0] comes from
					// index 1 and images[1] from index 2.
					images[i - 1] = ((EmbedObject)CellHelper.getValueAt(content, 93, i)).getImage();
				}
				return images;
			}
		}
		return null;
	}

	/**
	 * 图片个数
	 * @param appc 应用上下文
	 * @return 图片个数
	 */
	public static int getImageCount(AppContext2 appc) {
		TextEditor editor = EditorHelper.getActiveEditor(appc);
		return countImages(editor);
	}

	/**
	 * 图片个数
	 * @param editor 当前编辑器
	 * @return 图片个数
	 */
	public static int countImages(TextEditor editor) {
		if (editor == null) {
			return 0;
		}
		DocumentModel docUI = editor.getDocument();
		Object obj = CellHelper.getValueAt(docUI.getDocument(), 93, 0);
		// A missing count slot is reported as 0 images.
		return (obj != null) ? ((Integer) obj).intValue() : 0;
	}

	/**
	 * 超过限制时提示，返回是否拒绝
	 * @param editor 当前编辑器
	 */
	public static boolean isLimitExceeded(TextEditor editor) {
		// A null editor counts as a refusal, so callers do not go on to use it.
		if (editor == null) {
			return true;
		}
		// The editor's page count is compared with imageLimit (30). With 30 pages there is no
		// prompt; with 31 the user is asked.
		if (editor.getPageCount() <= imageLimit)
		return false;

		// Only the answer 1 refuses. Any other answer lets editing continue.
		if (MessageBox.prompt("w51143") == 1) {
			return true;
		}

		return false;
	}

	public static boolean isImageEditing(AppContext2 editor) {
		// True during a print as well as in image mode.
		if (Edits.printing || isImageMode(editor))
		return true;
		else
		return false;
	}

	/**
	 * 文档是否处于图片编辑模式
	 * @param i 当前应用上下文
	 * @return true 为处于图片编辑模式
	 */
	public static boolean isImageMode(AppContext2 i) {
		// The active editor's view mode must be 23, the mode endEdit sets.
		TextEditor editor = EditorHelper.getActiveEditor(i);
		if (editor != null) {
			return editor.getViewMode() == 23 ? true : false;
		}
		return false;
	}

	/**
	 * 是否有图片
	 * @param appc 应用上下文
	 * @return
	 */
	public static boolean hasImages(AppContext2 appc) {
		// Delegates to the count in slot 93 of the active editor's document.
		if (Edits.getImageCount(appc) > 0)
		return true;
		else
		return false;
	}

	/**
	 * 获取图片数组，始终返回null。
	 * @param editor
	 * @return
	 */
	public static Image[] getImages(TextEditor editor) {
		return null;
	}

	/**
	 * Save image to jpeg file.
	 * @param img the image object to be saved.
	 * @param file target file.
	 */
	public static void saveAsJpeg(BufferedImage img, String file){
		writeImage(img, file, "jpg");
	}

	/**
	 * Save image to png file.
	 * @param img the image object to be saved.
	 * @param file target file.
	 */
	public static void saveAsPng(BufferedImage img, String file){
		writeImage(img, file, "png");
	}

	/**
	 * Save input image to file by specified format
	 * @param img
	 * @param file
	 * @param format
	 */
	public static void writeImage(BufferedImage img, String file, String format) {
		// An IOException from opening or writing is caught and ignored, so callers get no sign
		// that the write failed.
		FileOutputStream out;
		try{
			out = new FileOutputStream(file);
			ImageIO.write(img, format, out);
			out.close();
		}catch(IOException e){
		}
	}
	/**
	 * Export the text lines of the layout root to an image file.
	 * @param editor
	 * @param file
	 * @param byColumn true: every line is drawn at the top of the image
	 * @param singleBuffer true: nothing is drawn
	 */
	public static void exportTextBlock(TextEditor editor, String file,
			String format, boolean byColumn, boolean singleBuffer) {
		// With no main control the method returns without writing anything.
		AppContext2 app =  editor.getMainControl();
		if (app == null)
		return;

		PrintSource renderer = editor.getPrintSource();
		DocumentModel docUI = editor.getDocument();
		// The layout root of kind 10 is the page node. Its children are the text lines that get
		// stacked.
		LayoutNode pageRoot = (LayoutNode) EditorHelper.getNavigationService().getLayoutRoot(docUI, 10);
		//get the first text line node in the given text rectangle node.
		LayoutNode node = pageRoot.getFirstChild();

		float w = 0, h = 0, gap = 20;
		BufferedImage buffer = null;

		PrintSettings config = new PrintController(app, 1).getSettingsFor(1);
		if(!singleBuffer){
			//First, calculate the width and height for the output buffer.
			for(; node != null; node = node.getNext()){
				h += node.getHeight() + gap;
				w = Math.max(w, node.getWidth());
			}
			// Float sizes are truncated to int for the buffer.
			buffer = new BufferedImage((int)w, (int)h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = (Graphics2D) buffer.getGraphics();
			g.setColor(Color.white);
			Rectangle r = new Rectangle(0,0,(int)w, (int)h);
			g.fillRect(r.x, r.y, r.width, r.height);
			g.setClip(r);
			PooledGraphics gc = renderer.wrapGraphics(g);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			// The first pass left node at null, so the walk starts again from the first child for
			// drawing.
			node = pageRoot.getFirstChild();
			float sx = 0, sy = 0;
			for(; node != null; node = node.getNext()){
				// With byColumn false, each line is drawn at its running offset sy. With true,
				// every line is drawn at 0,0, one over another at the top.
				if(! byColumn)
					EditorHelper.getTextService().drawNode(node, gc, ((PageNode) pageRoot).getStartNode().getPosition(), 0, sy, 1, config);
				else
					EditorHelper.getTextService().drawNode(node, gc, ((PageNode) pageRoot).getStartNode().getPosition(), 0,0,1, config);
				node.getWidth();
				// sy advances by the same height plus gap used in the sizing pass, so lines fill
				// exactly the computed height.
				sy += node.getHeight() + gap;
			}
		}
		// The buffer is written with the caller's format name, whichever branch ran.
		Edits.writeImage(buffer, file, format);
	}

	/**
	 * Render specified text block to a buffered image.
	 * @param editor
	 * @param index the index of the text block
	 * @return the image, or null
	 */
	public static BufferedImage renderImage(TextEditor editor, int index,
			int alignment, int vGap) {
		
		// The buffer stays null, and null is returned, when the document, page root or block is
		// missing, or the block has no children.
		BufferedImage buffer = null;
		PrintSource renderer = editor.getPrintSource();
		DocumentModel docUI = editor.getDocument();

		if (docUI != null) {
			LayoutNode pageRoot = (LayoutNode) EditorHelper.getNavigationService().getLayoutRoot(docUI, 10);
			if (pageRoot != null) {
				PrintSettings config = docUI.getPrintSettings();
				// Missing print settings are created with defaults and stored on the document, so
				// later calls reuse them.
				if (config == null) {
					config = new PrintSettings();
					config.initDefaults();
					docUI.setPrintSettings(config);
				}
				//取指定索引的文本块
				LayoutNode node = EditorHelper.getTextService().getTextBlock(pageRoot, index);
				if (node != null) {
					float w = 0, h = 0;
					Graphics2D g;
					if (node.getFirstChild() != null) {
						float x = 0;
						float y = 0;
						// Extent 0 is used as the width and extent 1 as the height of the block.
						w = node.getExtent((byte) 0);
						h = node.getExtent((byte) 1);
						// A zero width returns null before any image is created.
						if(w == 0)
							return null;
						buffer = new BufferedImage((int)w, (int)h, BufferedImage.TYPE_INT_RGB);
						g = (Graphics2D) buffer.getGraphics();
						//白色背景
						g.setColor(Color.white);
						Rectangle r = new Rectangle((int)x, (int)y, (int)w, (int)h);
						g.fillRect(r.x, r.y, r.width, r.height);
						g.setClip(r);
						PooledGraphics gc = renderer.wrapGraphics(g);
						// The block is drawn at the origin at scale 1, clipped to its own extent.
						EditorHelper.getTextService().drawNode(node, gc, ((PageNode) pageRoot).getStartNode().getPosition(), 0, 0, 1, config);
					}
				}
			}
		}
		return buffer;
	}
	/**
	 *
	 * @param editor
	 * @param index
	 * @param file
	 * @param format
	 * @param byColumn
	 * @param singleBuffer
	 */
	public static void exportImageFile(TextEditor editor, int index,
			String file, String format, boolean byColumn, boolean singleBuffer){

		AppContext2 app =  editor.getMainControl();
		if (app == null)
		return;

		PrintSource renderer = editor.getPrintSource();
		DocumentModel docUI = editor.getDocument();
		// The page root of kind 10 is searched for the block at the given index. A missing block
		// leaves the buffer null.
		LayoutNode pageRoot = (LayoutNode) EditorHelper.getNavigationService().getLayoutRoot(docUI, 10);
		//取指定索引的文本块
		LayoutNode node = EditorHelper.getTextService().getTextBlock(pageRoot,index);

		BufferedImage buffer = null;

		PrintSettings config = new PrintController(app, 1).getSettingsFor(1);
		// A buffer is created only when singleBuffer is false and the block exists. It is sized to
		// the block's width and height truncated to int.
		if(!singleBuffer && node != null){
			int w = (int)node.getWidth(), h = (int)node.getHeight();
			buffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = (Graphics2D) buffer.getGraphics();
			g.setColor(Color.white);
			Rectangle r = new Rectangle(0,0,w, h);
			g.fillRect(r.x, r.y, r.width, r.height);
			g.setClip(r);

			PooledGraphics gc = renderer.wrapGraphics(g);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			if(! byColumn)
				EditorHelper.getTextService().drawNode(node, gc, ((PageNode) pageRoot).getStartNode().getPosition(), 0, 0, 1, config);
			else{
				EditorHelper.getTextService().drawNode(node, gc, ((PageNode) pageRoot).getStartNode().getPosition(), 0,0,1, config);
			}
		}

		// The result goes through writeImage, so write errors are swallowed.
		Edits.writeImage(buffer, file, format);
	}

	/**
	 * 保存图片到文件
	 * @param appc  应用上下文
	 * @param file 图片要存储的文件
	 */
	public static void saveImageFile(AppContext2 appc, File file){
		// Only the selected children are considered. A null result ends the save without any
		// action.
		ISolidObject[] objs = ShapeObjectUtils.getSelectedChildren(appc.getShapeMediator().getSelectedObjects());
		if(objs == null){
			return;
		}
		BarcodeData bImgObj = null;

// The canonical path of the target file is the name passed to the saver.
String fileName=game.commonkit.DocumentFileKit.canonicalPathOf(file);
// Only the first selected object is used.
SolidContentInterface dataObj=objs[0].getDataByPointer();
// For JalsaLio, the image is taken from the first object selected inside its container.
if(dataObj instanceof JalsaLioData){
	JalsaLioData jalsaLioObj = (JalsaLioData)dataObj;
	// For a JalsaLio container, the first object selected inside it supplies the barcode image.
	ISolidObject obj=jalsaLioObj.getContainer().getMediator().getSelectedObjects()[0];
	bImgObj=(BarcodeData)obj.getDataByPointer();
}else{
	bImgObj=(BarcodeData)dataObj;
}
		// The image is cast to BufferedImage for the saver.
		java.awt.image.BufferedImage img=(BufferedImage)bImgObj.getImage();
			    ImageSaver.saveToFileName((BufferedImage)img,fileName);
	}

	/**
	 * 根据纵坐标获取图片的索引
	 * @param editor  当前编辑器
	 * @param y 选中对象的y 坐标
	 * @return
	 */
	public static int findImageIndex(TextEditor editor, int y) {
		DocumentModel docUI = editor.getDocument();
		LayoutNode root = (LayoutNode) EditorHelper.getNavigationService().getLayoutRoot(docUI, 7);
		if (root != null) {
			ThumbnailStack imageView = (ThumbnailStack) root;
			Image[] images = imageView.getImages();
			if (images != null) {
				int count = images.length;
				if (count == 0) {
					return 0;
				} else {
					int index = 0; //索引
					int height = 0; //累积高度
					//图片高度累加
					while (y > height && index < count) {
						if (images[index] != null) {
							height += images[index].getHeight(null);
							index++;
						} else
							break;
					}
					return index;
				}
			} else {
				return 0;
			}
		}
		return 0;
	}

	public static void chooseAndSaveImage(AppContext2 app){

		// The mediator may be swapped below before its selection is read.
		IShapeMediator shapes = app.getShapeMediator();
		if (shapes != null) {
			ShapeView sView = shapes.getView();
			// In a chart view (app type 3) whose chart is not active, the mediator returned by
			// call(3, null) is used instead.
			if (sView!=null && sView.getAppType()==3 ) {
				ChartEditController chartController=(ChartEditController)shapes.getModel();
				if(!chartController.getChart().isActive()){
					shapes = (IShapeMediator)shapes.call(3, null);
				}
			}
			// When the selection is inside a text box and the view's edit mode is 1, the text
			// box's own mediator supplies the selection.
			if(app.getObjectSource().getObjectInfo().isSelectObjectInTextBox())
				if(shapes.getView().getEditMode() == 1)
					shapes = BorderUtil.getTextBox(app).getMediator();
		}
		ISolidObject[] objs = ShapeObjectUtils.getSelectedChildren(shapes.getSelectedObjects());

		ISolidObject cellObj = null;
		int objectCount = (objs == null)? 0 : objs.length;

		SheetComponent cellObjRef = null;
		// With no shapes selected, app types 1 and 3 fall back to the document view's sheet. Node
		// type 25 uses the embedded sheet sized by its offsets, and type 24 uses the sheet
		// viewport sized by its view.
		if (objectCount == 0 && (app.appType == 1 || app.appType == 3)) {
			DocumentView docView = EditorHelper.getTextService().getDocumentView(EditorHelper.getActiveEditor(app));
			int selector = ((LayoutNode)docView).getNodeType();
			if (selector == 25) {
				cellObjRef = docView.getEmbeddedSheet();
				cellObj = app.getShapeMediator().getSolidObject(cellObjRef);
				cellObj.setSize(cellObjRef.getOffsetX(), cellObjRef.getOffsetY());
			} else if (selector == 24) {
				SheetViewport cellPane = docView.getSheetViewport();
					cellObj = app.getShapeMediator().getSolidObject((SolidContentInterface) cellPane);
					cellObj.setSize(cellPane.getViewWidth(), cellPane.getViewHeight());
			}
		}
		// Nothing selected and no sheet fallback means there is nothing to save.
		if(objectCount == 0 && cellObj == null){
			return;
		}

		String imageType = null;
		File file = null;

		// When OS is 1, the shared file dialog is used and its first returned file taken.
		// Otherwise a FileSaveDialog with four filters is built.
		if(UIConstants.OS == 1){
			//如果图片为单对象且为真实的图片
			if(objectCount == 1 && objs[0].getObjectType() == 0
					&& !CellAttributes3.isFillVisible(objs[0].getShareAttLib(),268435479,objs[0].getFillAttLib())
				&& !CellAttributes3.isFillVisible(objs[0].getShareAttLib(),268435479,objs[0].getLineOtherLib())){
				//判断不是裁剪的图片
				PictureObject pic = (PictureObject)objs[0].getDataByPointer();
				// A type is chosen only for a single plain picture: no visible fill or line, no
				// crop, brightness and contrast at 50, no shadow, effect 0, and size equal to the
				// original size.
				if(pic != null && pic.getCropLeft() == 0 && pic.getCropTop() == 0 && pic.getCropRight() == 0 && pic.getCropBottom() == 0
						&& pic.getBrightness() == 50 && pic.getContrast() == 50
						&& pic.getVisibleShadowColor() == null && pic.getEffectType() == 0
						&& pic.getWidth() == pic.getOriginalWidth() && pic.getHeight() == pic.getOriginalHeight()){
					String name = pic.getFileName();
					// The extension is the text after the last dot, lowercased. For "photo.JPEG"
					// this gives "jpeg", which maps to "jpg". A name without a dot yields the
					// whole name.
					String ext = name == null? null : name.substring(name.lastIndexOf(".") + 1).toLowerCase();
					if("png".equals(ext))
						imageType = "png";
					else if("bmp".equals(ext))
						imageType = "bmp";
					else if("tiff".equals(ext) || "tif".equals(ext))
						imageType = "tiff";
					else if("jpg".equals(ext) || "jpeg".equals(ext))
						imageType = "jpg";
				}
			}
			// A null or empty result leaves file null, which is treated as cancel.
			File files[] =  FileDialogs.showFileDialog(null,app, 1, false, "另存为图片",
					new String[]{"*.jpg", "JPEG 文件交换格式", "*.png", "可移植网络图形",
					"*.bmp", "Windows 位图", "*.tiff", "标记图像文件格式"}, null, true);
			if (files != null) {
				if (files.length > 0)
					file = files[0];
			}
		}else{

		//create a save file dialog
		FileSaveDialog sfd = new FileSaveDialog(app, app.getFrame(), "",
				2);
		// The jpg filter is added first and is not reselected below, so it is the fallback choice.
		sfd.addFilter(new FileFilter("jpg", "JPEG 文件交换格式"));

		FileFilter png = new FileFilter("png","可移植网络图形");
		sfd.addFilter(png);
		FileFilter bmp = new FileFilter("bmp","Windows 位图");
		sfd.addFilter(bmp);
		FileFilter tiff = new FileFilter("tiff","标记图像文件格式");
		sfd.addFilter(tiff);
		sfd.setDialogTitle("另存为图片");

		//如果图片为单对象且为真实的图片
		if(objectCount == 1 && objs[0].getObjectType() == 0
				&& !CellAttributes3.isFillVisible(objs[0].getShareAttLib(),268435479,objs[0].getFillAttLib())
				&& !CellAttributes3.isFillVisible(objs[0].getShareAttLib(),268435479,objs[0].getLineOtherLib())){
			//判断不是裁剪的图片
			PictureObject pic = (PictureObject)objs[0].getDataByPointer();
			if(pic != null && pic.getCropLeft() == 0 && pic.getCropTop() == 0 && pic.getCropRight() == 0 && pic.getCropBottom() == 0
					&& pic.getBrightness() == 50 && pic.getContrast() == 50
					&& pic.getVisibleShadowColor() == null && pic.getEffectType() == 0
					&& pic.getWidth() == pic.getOriginalWidth() && pic.getHeight() == pic.getOriginalHeight()){


				String name = pic.getFileName();
				String ext = name == null? null : name.substring(name.lastIndexOf(".") + 1).toLowerCase();
				// In this branch the matching filter is also preselected in the dialog. For jpg,
				// only imageType is set.
				if("png".equals(ext)){
					sfd.selectFilter(png);
					imageType = "png";
				}
				else if("bmp".equals(ext)){
					sfd.selectFilter(bmp);
					imageType = "bmp";
				}
				else if("tiff".equals(ext) || "tif".equals(ext)){
					sfd.selectFilter(tiff);
					imageType = "tiff";
				}
				else if("jpg".equals(ext) || "jpeg".equals(ext))
					imageType = "jpg";

			}
		}
		sfd.show();
		// The selected file is read after show, and the dialog is then disposed.
		file = sfd.getSelectedFile();
		sfd.disposeDialog();
		}
		//如果文件对话框点击了取消
		if(file == null){
			// On cancel, the temporary solid object made for a sheet is undone. Values 48 and 26
			// in its sheet are cleared when the pointer is non-negative and not Integer.MAX_VALUE,
			// the object is disposed and the sheet link is cleared.
			if(cellObj != null){
				DoorData con = cellObj.getCellObjectSheet();
				int shapeId = cellObj.getDataPointer();
				if (shapeId >= 0 && shapeId != Integer.MAX_VALUE) {
					con.setValue(48, shapeId, null);
				}
				int pointer = cellObj.getShapePointer();
				if (pointer >= 0 && pointer != Integer.MAX_VALUE) {
					con.setValue(26, pointer, null);
				}
				cellObj.dispose();
				cellObj = null;
				if (cellObjRef != null) {
					cellObjRef.setSolidObject(null);
				}
			}
			return;
		}
		else{
			RandomAccessFile raf = null;
			try{
				// Opening in rw mode and closing at once tests that the target can be written. A
				// failure shows w10727 with the path and stops.
				raf = new RandomAccessFile(file, "rw");
				raf.close();
			}
			catch(Exception e){
				raf = null;
				MessageBox.showMessage(
						"w10727",file.getAbsolutePath(), "");
				return;
			}
			String filePath = file.getAbsolutePath();
			// An existing file that is the plain picture's own source file (compared ignoring
			// case) is left as it is, and nothing is written.
			if(file.exists()){
				if(imageType != null && filePath.equalsIgnoreCase(((PictureObject)objs[0].getDataByPointer()).getFileName()))
					return;
				// Otherwise the existing file is truncated to zero length first. A failed truncate
				// shows w10851 and stops, and any other error here is ignored.
				try{
					RandomAccessFile t = new RandomAccessFile(file, "rw");
					try{
						t.setLength(0);
					}catch(Exception e){
						MessageBox.showMessage(
								"w10851",filePath, "");
									return;
					}finally{
						t.close();
						t = null;
					}
				}catch(Exception e){}
			}

			// Writing goes through writeSelectedImage, which also cleans up the sheet's temporary
			// object.
			writeSelectedImage(app,file,objs,cellObj,cellObjRef);
		}
	}
	//Export the selected objects to image file
	public static void writeSelectedImage(AppContext2 app,File file,ISolidObject[] objs,ISolidObject cellObj,SheetComponent cellObjRef){
		String path = file.getAbsolutePath();
		String t = path.toLowerCase();
		// bmpTrans is true for any path not ending in .png, .gif, .tif or .tiff, so "a.JPG" gives
		// true. It is passed to every full render below.
		boolean bmpTrans = !t.endsWith(".png") && !t.endsWith(".gif") && !t.endsWith(".tif") && !t.endsWith(".tiff");

		boolean isMoveEnable = false;
		boolean isCopyEnable = false;
		boolean isResizeChecked = false;
		boolean isAutoFilterEnabled = false;
		boolean isFrozenState = false;
		// The five option states are captured before anything is changed, so the finally block can
		// put them back.
		DocumentSettings setting = app.getOptions();
		isMoveEnable = setting.isMoveEnabled();
		isCopyEnable = setting.isCopyEnabled();
		isResizeChecked = setting.isResizeChecked();
		isAutoFilterEnabled = setting.isAutoFilterEnabled();
		//存储冻结状态
		isFrozenState = setting.isFrozen(app);
		TextEditor editor = EditorHelper.getActiveEditor(app);
		try {
			// The editor's states are zeroed and the options turned off while the image is made.
			// Both are restored in the finally block, settings first, then editor states, then
			// refreshState.
			if(editor != null){
				editor.setResizeState(0);
				editor.setAutoFilterState(0);
				editor.setMoveState(0);
				editor.setCopyState(0);
				editor.setFrozenState(0);
			}

			//disable the functions
			setting.setFrozen(app,false);
			setting.setMoveEnabled(app,false);
			setting.setCopyEnabled(app,false);
			setting.setResizeChecked(app,false);
			setting.setAutoFilterEnabled(app,false);

			Image img = null;
			int objectCount = 0;

			objectCount = objs == null ? 0 : objs.length;

			//图片
			if(img == null && objectCount != 0){
			if(objs.length == 1 && objs[0].getObjectType() == 3)	{

				//编辑状态的对象先退出编辑再取图片
				DataObjectController c = (DataObjectController)objs[0].getDataByPointer();
				// For a single type 3 object, its editing flag and interface id are saved, then
				// set to false and -1 for the render, and afterwards put back.
				boolean backState = c.isEditing();
				int interID = c.getLink().getInterfaceId();
				c.getLink().setInterfaceId(-1);
				c.setEditing(false);
				img = ObjectRenderUtil.createObjectsImageFull(objs, true,bmpTrans);
				c.getLink().setInterfaceId(interID);
				c.setEditing(backState);

			}else if(objs.length == 1 && objs[0].getObjectType() == 0
					&& app.appType == 1){
				img = ((PictureObject)objs[0].getDataByPointer()).getSourceImage();
			}else if(objs.length == 1 && objs[0].getObjectType() == 0
					&& app.appType == 0){
				img = ((PictureObject)objs[0].getDataByPointer()).getDisplayImage();
			}else{
				img = ObjectRenderUtil.createObjectsImageFull(objs, true,bmpTrans);
			}
			}
			//嵌入式表格或者其他表格
			else if(cellObj != null){
				// The sheet's temporary object is rendered, then its values 26 and 48 are cleared
				// under the same pointer checks as on cancel, and the sheet link is cleared.
				img = ObjectRenderUtil.createObjectsImageFull(new ISolidObject[]{cellObj}, true,bmpTrans);
				DoorData con = cellObj.getCellObjectSheet();
				int pointer = cellObj.getShapePointer();
				if (pointer >= 0 && pointer != Integer.MAX_VALUE) {
					con.setValue(26, pointer, null);
				}
				int shapeId = cellObj.getDataPointer();
				if (shapeId >= 0 && shapeId != Integer.MAX_VALUE) {
					con.setValue(48, shapeId, null);
				}
			if (cellObjRef != null) {
				cellObjRef.setSolidObject(null);
			}
			}
			// The saver gets the absolute path of the chosen file.
			ImageSaver.saveToFileName(img, path);
		} finally {
			setting.setMoveEnabled(app,isMoveEnable);
			setting.setCopyEnabled(app,isCopyEnable);
			setting.setResizeChecked(app,isResizeChecked);
			setting.setAutoFilterEnabled(app,isAutoFilterEnabled);
			setting.setFrozen(app,isFrozenState);
			if(editor != null){
				editor.setResizeState(isResizeChecked ? 1:0);
				editor.setAutoFilterState(isAutoFilterEnabled ? 1:0);
				editor.setMoveState(isMoveEnable ? 1 : 0);
				editor.setCopyState(isCopyEnable ? 1 : 0);
				editor.setFrozenState(isFrozenState ? 1 : 0);
				editor.refreshState();
			}
		}
	}


	/**
	 * 把指定的文本区域中特定的文本块生成图片，写入临时文件
	 *
	 * @param index
	 *            要生成图片所对应的文本块的编号
	 * @param asClipboardFormat
	 * 			true: 返回临时文件路径
	 * 			false: 把临时文件设置到剪贴板项中
	 * @param singleBuffer
	 * 			true: 只把文本块中的浮动对象生成一个图片
	 * 			false: 绘制整个文本块
	 */
	@SuppressWarnings("deprecation")
	public static String copyToClipboard(TextEditor editor, int index,
			ClipItem item, boolean singleBuffer, boolean asClipboardFormat) {
		AppContext2 app = editor.getMainControl();
		if (app == null)
			return null;

		DocumentModel docUI = editor.getDocument();
		// The page root of kind 10 is searched for the block. A missing block returns null before
		// anything is drawn.
		LayoutNode pageRoot = (LayoutNode) EditorHelper.getNavigationService().getLayoutRoot(docUI, 10);
		//获取选中的文本块对象
		LayoutNode target = EditorHelper.getTextService().getTextBlock(pageRoot, index);
		//文本块节点不存在
		if(target == null)
			return null;

		// bound grows to the union of the text children and the floating objects. If it stays
		// null, there is nothing to draw.
		Bounds bound = null;
		//在文本部分取文本内容
		LayoutNode node = singleBuffer ? null : target.getFirstChild();
		for(; node != null; node = node.getNext()){
			// Child bounds are relative to their line, so the line's x and y are added to them.
			float x = node.getX();
			float y = node.getY();

			LayoutNode c = node.getFirstChild();
			if(c != null){
				LayoutNode next = c.getNext();
				LayoutNode last = null;
				// Only the final child of a line is tested. It is skipped when the document
				// character at its start offset is '\n'. For children A, B and C, A and B are
				// always included, and C only if it does not start with a newline.
				for(; c != null && (last == null || 
						docUI.getCharAt(last.getStartOffset(docUI)) != '\n');){
					Bounds2 b = c.getBounds();
					float bx = b.getX() + x;
					float bw = b.getWidth();
					
					// A TextFrame inside a block of node type 8 spans the block's inner width. x
					// becomes the left inset, and the width becomes the block width minus both
					// insets.
					if(c instanceof TextFrame){
						if(target.getNodeType() == 8){
							CellBorder cb = (CellBorder)target;
							bx = cb.getLeftInset();
							bw = target.getWidth()
								- cb.getLeftInset()
								- cb.getRightInset();
						}
					}
					//取绝对值
					bw = bw < 0 ? -bw: bw;
					
					// The first contributor sets bound. A frame box of type 66 uses its scaled
					// bounds reduced by DPI-adjusted margins, and other children use their
					// line-offset bounds moved up and left by one adjusted unit.
					if(bound == null){
						//文本框的部分，需要加上文本框的偏移
						if(c.getNodeType() == 66){
							Rectangle2D.Float rect = ((FrameLayoutBox)c).getScaledBounds(1);
							bound = new Bounds(
									rect.x - UIConstants.DPIAdjust(1),
									rect.y - UIConstants.DPIAdjust(1),
									rect.width - UIConstants.DPIAdjust(2), 
									rect.height- UIConstants.DPIAdjust(1));
						}
						else{
							bound = new Bounds(bx - UIConstants.DPIAdjust(1),
									b.getY() + y - UIConstants.DPIAdjust(1),
									bw,
									b.getHeight() - UIConstants.DPIAdjust(1));
						}
					}
					else{
						// Later contributors extend the union with the minimum left and top and
						// the maximum right and bottom. Bound x 10, width 20 and child x 25, width
						// 15 give x 10, width 30.
						float right = Math.min(bound.getX(), bx);
						float top = Math.min(bound.getY(), b.getY() + y);
						bound.setBounds(right,
								top,
								Math.max(bound.getX() + bound.getWidth(),
										bx + bw) - right,
								Math.max(bound.getY() + bound.getHeight(),
										b.getY() + y + b.getHeight()) - top);
					}
					
					// next is read one step ahead, so last can be set to the final child before
					// the loop condition tests it.
					c = next;
					if(next != null){
						next = next.getNext();
						if(next == null){
							last = c;
						}
					}
				}
			}
		}
		//浮动对象的部分
		List<ISolidObject> list = new ArrayList<ISolidObject>();
		// Floating objects count only when they are of type 49, have a non-negative id and have
		// the block itself as parent.
		List<ItemNode> items = ((CellBorder)target).getChildren(); 
		if(items != null){
			for(ItemNode i : items){
				int type = i.getType();
				LayoutNode parent = i.getParent();
				if(parent != null && parent == target &&
						type == 49 &&
						i.getId() >= 0){
					int id = i.getId();
					ISolidObject obj = (ISolidObject)
						CellLookup.getValueAt(docUI.getDocument(), type, id);
					if(obj == null)
						continue;
					list.add(obj);
					Rectangle2D.Float objRect = new Rectangle2D.Float();
					// JalsaLio containers use their show bounds of kind 7. Other objects use their
					// original layout bounds.
					if(obj.isJalsaLioCan()){
						objRect.setRect(obj.getShowBounds(
								7));
					}
					else{
						objRect = ShapeLayoutUtil.getOriginalBounds(obj, objRect);
					}
					if(bound == null){
						bound = new Bounds(
								(float)(objRect.getX()),
								(float)(objRect.getY()),
								(float)(objRect.getWidth()),
								(float)(objRect.getHeight()));
					}
					else{
						float x = (float)Math.min(objRect.getX(),
								bound.getX());
						float y = (float)Math.min(objRect.getY(),
								bound.getY());
						bound.setBounds(x, y,
								(float)Math.max(
										objRect.getX() + objRect.getWidth(),
										bound.getX() + bound.getWidth()) - x,
								(float)Math.max(
										objRect.getY() + objRect.getHeight(),
										bound.getY() + bound.getHeight()) - y);
					}
				}
			}
		}
		
		// No text and no floating objects means no image and a null result.
		if(bound == null)
			return null;
		
		String path = null;
		try {
			// The same format index picks the temp file name and the image encoding, so the two
			// always match.
			int format = 3;
			path = IClipBoard.getClipTempFilePath(FormatTable.CHINESE[format]); 

			// In single-buffer mode, only the collected floating objects are rendered. bound
			// serves only as the emptiness check.
			if(singleBuffer){
				ISolidObject[] objs = new ISolidObject[list.size()];
				list.toArray(objs);
				//图片
				Image img = ObjectRenderUtil.createObjectsImage(objs, true);
				if(img != null){
					ImageSaver.writeImage(img, path, format);
				}
			}
			else {
				//需要获取文本框的偏移量
				Bounds p = LayoutUtils.accumulateAnchorOffset(target, new Bounds());

				FontConfig config = new FontConfig();

				int expand = 3;
				// A negative width is forced to 1, so the buffer can still be created.
				if (bound.width < 0) {
					bound.width = 1;
				}
				// Three extra pixels on each axis keep the right and bottom edges from being cut
				// off.
				BufferedImage buffer = new BufferedImage(
						(int) bound.width + expand,
						(int) bound.height + expand,
						BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = (Graphics2D) buffer.getGraphics();
				// The translation maps the bound's top-left corner, shifted by the anchor offset,
				// to pixel 0,0.
				g.translate(-bound.x - p.x, -bound.y - p.y);
				config.bind(g);
				target.draw(config, (
						(RevisionContainer) pageRoot).getStartNode().getPosition(), 0, 0, 1.0f);

				ImageSaver.writeImage(buffer, path, format);

				//恢复原有的偏移量
				p.resetAndUpdate();
			}
			// When asClipboardFormat is true, the path is returned. Otherwise the path is stored
			// on the clip item and null is returned. Exceptions are printed and also give null.
			if (asClipboardFormat) {
				return path;
			}
			item.setData(ClipItem.IMAGE_DATAFLAVOR, path);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取指定的文本区域中特定的文本块对应的图片对象
	 *
	 * @param index
	 *            要生成图片所对应的文本块的编号
	 */
	@SuppressWarnings("deprecation")
	public static BufferedImage renderToBuffer(TextEditor editor, int index){
	
		// Without a main control, no image can be made.
		AppContext2 app = editor.getMainControl();
		if (app == null)
			return null;

		DocumentModel docUI = editor.getDocument();
		LayoutNode pageRoot = (LayoutNode) EditorHelper.getNavigationService().getLayoutRoot(docUI, 10);
		//获取选中的文本块对象
		LayoutNode target = EditorHelper.getTextService().getTextBlock(pageRoot, index);
		//文本块节点不存在
		if(target == null)
			return null;

		try {
	
			//需要获取文本框的偏移量
			Bounds p = LayoutUtils.accumulateAnchorOffset(target, new Bounds());

			FontConfig config = new FontConfig();

			int expand = 3;
			
			// The buffer is three pixels larger than the anchor bounds in each direction, and ARGB
			// keeps unpainted areas transparent.
			BufferedImage buffer = new BufferedImage((int) p.width + expand,
					(int) p.height + expand, BufferedImage.TYPE_INT_ARGB);
			
			Graphics2D g = (Graphics2D) buffer.getGraphics();
			g.translate(-p.x, -p.y);

			config.bind(g);

			// The block is drawn at scale 1 after the translation, and the anchor bounds are reset
			// before the buffer is returned.
			target.draw(config, ((RevisionContainer) pageRoot).getStartNode().getPosition(), 0, 0, 1.0f);

			//恢复原有的偏移量
			p.resetAndUpdate();
			
			return buffer;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * 获取选框内容的对应的图片对象
	 *
	 * @param target textbox对象
	 */
	@SuppressWarnings("deprecation")
	public static BufferedImage renderTextBox(TextEditor editor,
			LayoutNode target){
	
		AppContext2 app = editor.getMainControl();
		if (app == null)
			return null;

		// A null target returns null before the layout is touched.
		if(target == null)
			return null;

		DocumentModel docUI = editor.getDocument();
		LayoutNode pageRoot = (LayoutNode) EditorHelper.getNavigationService().getLayoutRoot(docUI, 10);

		try {
	
			// The layout is updated first, so the anchor bounds measured next are current.
			editor.updateLayout();
			//需要获取文本框的偏移量
			Bounds p = LayoutUtils.accumulateAnchorOffset(target, new Bounds());

			FontConfig config = new FontConfig();

			// With expand 1 and coeff 1, the buffer is one pixel larger than the box's bounds in
			// each direction.
			int expand = 1;
	
			float coeff = 1.0f;
			
			BufferedImage buffer = new BufferedImage(
					(int) (p.width * coeff) + expand,
					(int) (p.height * coeff) + expand, 
					BufferedImage.TYPE_INT_ARGB);
			
			Graphics2D g = (Graphics2D) buffer.getGraphics();
			//补偿指定文本框的偏移量
			g.translate(-(p.x - expand) * coeff , -p.y * coeff);
			config.bind(g);
	
			// The font config filters are set before drawing, so they apply to this render.
			config.setFilters(false, false, true);
			target.draw(config, ((RevisionContainer) pageRoot).getStartNode().getPosition(), 0, 0, coeff);
	
			//恢复原有的偏移量
			p.resetAndUpdate();
			
			// The anchor offset has already been reset at this point. The image is returned to the
			// caller without being written anywhere.
			return buffer;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
