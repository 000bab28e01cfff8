package app.paste;

import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil2;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ReflectUtil;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.TextAttrUtil;
import emo.commonkit.font.FontFileInfo;
import emo.commonkit.font.FontUtils;
import emo.commonkit.image.ImageStore;
import emo.dialog.texture.PatternFactory;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidContentEvent;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.ChartContent;
import emo.interfaces.spreadsheet.ChartHolder;
import emo.interfaces.spreadsheet.ChartModel;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetSelection;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;
import emo.system.DndManager;
import emo.system.link.ClipItem;

import app.props.ColorScheme;
import sheet.edit.CompoundEdit;
import app.base.undo.EditAction;
import app.chart.data.ChartObject;
import app.common.FontSizes;
import app.common.ModelLocator;
import app.common.PlaceholderFormatter;
import app.common.TableLayoutUtil;
import app.common.ViewHelper;
import app.grid.props.ColorKeys;
import app.link.data.core.LinkFactory;
import app.link.data.core.LinkFlags;
import app.link.data.core.LinkTarget;
import app.link.data.core.LinkUtil;
import app.doors.model.ObjectLink;
import app.doors.model.ViewHandle;
import app.hyperlink.dialog.BorderState;
import app.media.object.FlashObject;
import app.media.object.MediaData;
import app.media.MediaInserter;
import app.media.MediaObject2;
import app.model.chart.ChartRef;
import app.model.clip.ClipNode;
import app.view.layout.ContentEditor;
import app.view.layout.DrawObject;
import app.model.draw.EditorModel;
import app.model.image.EmbeddedObject;
import app.model.table.cell.CellRange;
import app.layout.page.ShapeNode;
import app.model.text.api.TextObject;
import app.doc.model.CaretState;
import app.doc.model.TextRun;
import app.format2.PictureObject;
import app.chart.style.ChartElement;
import app.chart.style.ColorPalette;
import app.shape.ShapeEvents;
import app.shape.attr.ShadowUtil;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ObjectBoundsAction;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeUtils;
import app.shape.connector.PresetShape;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.layout4.LayoutRules;
import app.shape.jalsalio.JalsaLioEditor;
import app.slide.action.OutlineActions;
import app.slide.action.SlideActions;
import app.imagecache.DocumentModel;
import app.slide.doc.SlideScaler;
import app.slide.doc.page.NotesPage;
import app.slide.layout.PresentationSlide;
import app.slide.doc.page.SlideBase;
import app.slide.layout.SlideLayout;
import app.slide.view.EditMediator;
import app.slide.ui.EditorPane;
import app.slide.ui.SlideFrame;
import app.slide.undo.ObjectEdit;
import app.slide.undo.TextEndEdit;
import app.table.attr.util.AttrLookup;
import app.table.cell.TableCells;
import app.table.format.outline.OutlineUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.model.AttrManager;
import app.attrs.AttributeSet2;
import app.text.model.ElementChange;
import app.attrs.FtRangeAttr;
import app.text.model.InsertEdit;
import app.text.model.NodeIterator;
import app.attrs.StyleUtil;
import app.text.model.TextDefaultNode;
import app.attrs.TextLeaf;
import app.theme.apply.table.ThemeApplier;
import app.wp.doc.DocElementUtil;
import app.style2.ObjectNode;
import app.attrs.TextDocument;
import app.style2.TextEditUtil;
import app.style2.AttrStyleManager;
import app.wp.field.FieldTable;
import app.wp.field.HyperlinkField;
import app.wp.field.PasteContext;
import app.editor.input.ClipSession;
import app.editor.input.TextContent;
import app.wp.style.TableStyler;
import app.wp.style.layout.LayoutGuard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;

/**
 * Provides helper methods for shape objects during paste operations.
 * Contains object copy, styling, and cross-document support logic.
 */
public class ShapeClipHelper
{
	private static int[] fontSizes = {8, 18, 20, 24, 32, 36, 40, 44, 48, 54, 60, 66, 72, 80, 88, 96};

	// ==================== Root Validation ====================

	/**
	 * Checks the first object root of the clip item against the media rules of the target.
	 */
	public static boolean isFirstRootAllowed(ClipItem cp, DocumentModel dst)
	{
		int[][][] indexes = cp.getRoots();
		for (int[][] index : indexes)
		{
			if (index == null)
				continue;
			int size = index.length;
			if (size == 0)
				continue;
			for (int j = 0; j < size; j++)
			{
				int[] temp = index[j];
				int low = temp[3];
				int high = temp[4];
				int col = temp[2];
				DoorData data = cp.getDataBinder().getDoorData(col);
				if (temp[1] == 1769472)
				{
					return !canPlayMedia(dst, (ISolidObject) data.copy().getEntry(low, high), data, cp);
				}
			}
		}
		return true;
	}

	/**
	 * Checks if the clip contains audio/video content and whether its file is supported.
	 */
	public static boolean hasAudioInClip(ClipItem cp, DocumentModel dst)
	{
		int[][][] indexes = cp.getRoots();
		for (int[][] index : indexes)
		{
			if (index == null)
				continue;
			int size = index.length;
			if (size == 0)
				continue;
			for (int j = 0; j < size; j++)
			{
				int[] temp = index[j];
				int low = temp[3];
				int high = temp[4];
				int col = temp[2];
				DoorData data = cp.getDataBinder().getDoorData(col);
				if (temp[1] == 1769472)
				{
					ISolidObject object = (ISolidObject) data.copy().getEntry(low, high);
					if (object == null)
						continue;
					if (object.getObjectType() == 6 || object.getObjectType() == 5)
					{
						SolidContentInterface content = object.getDataByPointer();
						if (content == null)
							continue;
						return MediaInserter.isPlayableFile(((MediaObject2) content).getFilePath());
					} else if (object.isComposite())
					{
						ISolidObject[] children = object.getObjects();
						if (children == null)
							continue;
						for (int i = 0; i < children.length; i++)
						{
							if (children[i].getObjectType() == 6 || children[i].getObjectType() == 5)
							{
								SolidContentInterface content = children[i].getDataByPointer();
								if (content == null)
									continue;
								return MediaInserter.isPlayableFile(((MediaObject2) content).getFilePath());
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Checks the object roots of the first root group against the media rules of the target.
	 */
	public static boolean isRootAllowed(ClipItem cp, DocumentModel dst)
	{
		if(isEmptyClip(cp)) return true;

		int[][][] indexes = cp.getRoots();
		if (indexes != null && indexes[0] != null)
		{
			int size = indexes[0].length;
			if (size == 0)
				return true;
			for (int j = 0; j < size; j++)
			{
				int[] temp = indexes[0][j];
				int low = temp[3];
				int high = temp[4];
				int col = temp[2];
				DoorData data = cp.getDataBinder().getDoorData(col);
				if (data == null)
					return true;
				if (temp[1] == 1769472)
				{
					ISolidObject object = (ISolidObject) data.copy().getEntry(low, high);
					if (object == null)
					{
						return true;
					} else
					{
						return !canPlayMedia(dst, object, data, cp);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Checks whether objects in clip already exist in the current slide of the drop target.
	 */
	public static boolean isNotDuplicateObject(ISolidObject[] objects)
	{
		JComponent jc = DndManager.getDropComponent();
		boolean copy = true;
		if (jc instanceof EditorPane)
		{
			int appType = ((EditorPane) jc).getAppType();
			if (appType == 2)
			{
				objects = ShapeObjectUtils.flattenGroupArray(objects);
				int length = objects != null ? objects.length : 0;
				DocumentModel sheet = ((EditorPane) jc).getEditorContainer().getDocumentModel();
				SlideBase slide = sheet.getLastObject();
				for (int j = length - 1; j >= 0; j--)
				{
					if (objects[j] == null)
						continue;
					if (objects[j].getObjectType() == 11)
					{
						SolidContentInterface content = objects[j].getDataByPointer();
						if (content == null)
							continue;
						DrawObject draw = ((ContentEditor) content).getDrawObject();
						if (draw != null && draw.getDoorsObjectType() == slide.getDoorsObjectType() && draw.getId() == slide.getId()
								&& draw.getModel().size() == slide.getDoorData().size())
						{
							copy = false;
							break;
						}
					}
				}
			}
		}
		return copy;
	}

	/**
	 * Opens text-edit mode for the provided shape object.
	 */
	public static void beginEditObject(EditMediator sc, ISolidObject vo)
	{
		try
		{
			if (vo == null)
				return;
			SolidContentInterface data = vo.getDataByPointer();
			if (data instanceof TextContent && sc != null && sc.getView() != null)
			{
				sc.stopAll();
				sc.select(vo, true, false, true);
				sc.getView().beginEdit();

				TextContent text = (TextContent) data;
				TextEditor editor = text.getEditor();
				app.doc.model.DocumentModel docModel = editor.getModel();
				editor.getCaret().moveTo(text.getNode().getEndOffset(docModel), false);
			}
		} catch (Exception e)
		{
			if (sc != null && sc.getView() != null)
				sc.getView().stopEdit();
		}
	}

	/**
	 * Determines if the linked cell object is allowed in the current view mode.
	 */
	public static boolean canPlayMedia(DocumentModel Editor, ISolidObject object, DoorData data, ClipItem cp)
	{
		final int sheet = Editor.getViewport().getViewMode();
		if (sheet == 2 || sheet == 1 || sheet == 0 || sheet == 5 || sheet == 6)
			if (object.getObjectType() == 11 && object.getPlaceHolderType() == 0)
			{
				SolidContentInterface textContent = object.getDataByPointer();
				if (textContent != null && (textContent instanceof PictureObject || (textContent instanceof ContentEditor && ((ContentEditor) textContent).getContentType() == 0)))
				{
					Object link = data.getEntry(object.getLinkRow(), object.getLinkCol());
					if (link instanceof ObjectLink)
						return checkLinkAllowed((ObjectLink) link, Editor);
				}
			} else if (object.isComposite())
			{
				ISolidObject[] childObjects = object.getObjects();
				for (int k = 0; k < childObjects.length; k++)
					if (childObjects[k].getObjectType() == 11 && childObjects[k].getPlaceHolderType() == 0)
					{
						SolidContentInterface textContent = childObjects[k].getDataByPointer();
						if (textContent != null && (textContent instanceof PictureObject || (textContent instanceof ContentEditor && ((ContentEditor) textContent).getContentType() == 0)))
						{
							Object link = data.getEntry(childObjects[k].getLinkRow(), childObjects[k].getLinkCol());
							if (link instanceof ObjectLink)
								return checkLinkAllowed((ObjectLink) link, Editor);
						}
					}
				return false;
			}
		return false;
	}

	private static boolean checkLinkAllowed(ObjectLink link, DocumentModel editor)
	{
		Document2 doc = editor.getActiveData().getData();
		if (doc.getPath().equals(link.getTargetPath()))
		{
			ViewHandle viewHandle = doc.getViewHandles().find(link, false);
			if (viewHandle != null && viewHandle.getType() == 11)
				return isViewHandleAllowed(viewHandle, editor);
		} else
		{
			Document2 tdoc = editor.getViewport().getApp().getDocumentManager().findBinder(link.getTargetName());
			if (tdoc != null)
			{
				ViewHandle tviewHandle = tdoc.getViewHandles().find(link, false);
				if (tviewHandle != null && tviewHandle.getType() == 11)
					return isViewHandleAllowed(tviewHandle, editor);
			}
		}
		return false;
	}

	private static boolean isViewHandleAllowed(ViewHandle vh, DocumentModel dst)
	{
		DoorData Editor = dst.getActiveData();
		Document2 handleDoc = Editor.getBinder();
		SlideBase sheet = dst.getLastObject();
		if(sheet==null) return false;

		if (handleDoc.getPath().equals(vh.getDocPath()))
		{
			Object target = vh.getTarget();
			if (vh.getPageNo() == Editor.size())
			{
				if (target != null && target instanceof PresentationSlide)
				{
					if (isViewHandleMatched(sheet, (PresentationSlide) target))
						return true;
					else
						return containsMediaInView((PresentationSlide) target, dst);
				}
			} else
			{
				if (target != null && target instanceof PresentationSlide)
					return containsMediaInView((PresentationSlide) target, dst);
			}
		} else
		{
			Object target = vh.getTarget();
			if (target != null && target instanceof PresentationSlide)
				return containsMediaInView((PresentationSlide) target, dst);
		}
		return false;
	}

	private static boolean isViewHandleMatched(SlideBase sheet, PresentationSlide view)
	{
		if(sheet == null||view == null) return false;
		int wantTypeId = sheet.getId();
		if (sheet.isSlide())
		{
			if(view.hashCode()==sheet.hashCode())
				return true;
		} else if (sheet.isLayout())
		{
			if(view.usesMasterLayout())
			{
				SlideLayout layout = view.getLayout();
				if(layout!= null && (wantTypeId == layout.getId() || (layout.getParentLayout() != null && layout.getParentLayout().getId() == wantTypeId)))
					return true;
			}else
			{
				SlideLayout layout = view.getLayout();
				if(layout != null && (wantTypeId == layout.getId()))
					return true;
			}
		}
		return false;
	}

	private static boolean containsMediaInView(SlideBase sheet, DocumentModel dst)
	{
		ISolidObject[] objects = sheet.getObjects();
		if(objects != null && objects.length>0&&sheet.getDoorData()!=null&&sheet.getDoorData().copy()!=null)
		{
			boolean targetMatch = false;
			for(int i=0; i<objects.length; i++)
			{
				if(objects[i].isComposite())
				{
					ISolidObject[] childObjects = objects[i].getObjects();
					if(childObjects!=null && childObjects.length>0)
					{
						for(int j=0; j<childObjects.length; j++)
						{
							if(childObjects[j].getObjectType()==11&&childObjects[j].getDataByPointer()!=null)
							{
								Object oLink = sheet.getDoorData().copy().getEntry(childObjects[j].getLinkRow(),childObjects[j].getLinkCol());
								if(oLink instanceof ObjectLink)
									targetMatch = checkLinkAllowed((ObjectLink) oLink, dst);
								if(targetMatch)
									return targetMatch;
							}
						}
					}
				}else if(objects[i].getObjectType()==11&&objects[i].getDataByPointer()!=null)
				{
					Object oLink = sheet.getDoorData().copy().getEntry(objects[i].getLinkRow(),objects[i].getLinkCol());
					if(oLink instanceof ObjectLink)
						targetMatch = checkLinkAllowed((ObjectLink) oLink, dst);
					if(targetMatch)
						return targetMatch;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Calculates object bounds adjusted for slide dimensions.
	 */
	public static ISolidObject fitObjectToSlide(final DocumentModel dst, final Dimension dstSize, ISolidObject object, float width, float height, boolean ignoreLimit)
	{
		Dimension dim = dst.getSlideSize();
		float w = width > 0 ? width : object.getWidth();
		float h = height > 0 ? height : object.getHeight();

		if (!ignoreLimit)
		{
			if (w > dstSize.width)
			{
				h = h * dstSize.width / w;
				w = dstSize.width;
			}
			if (h > dstSize.height)
			{
				w = w * dstSize.height / h;
				h = dstSize.height;
			}
		}
		float x = (float) (dim.getWidth() - w) / 2.0F;
		float y = (float) (dim.getHeight() - h) / 2.0F;
		object.setBounds(x, y, w, h);
		return object;
	}

	public static ISolidObject createCenteredObject(final DocumentModel dst, final EditMediator Editor){
		return createObject(dst, Editor, null, null);
	}

	/**
	 * Creates a new text shape object, placed at the given point or centered on the slide.
	 */
	public static ISolidObject createObject(DocumentModel dst, EditMediator Editor, CaretState caret, Point2D ndp)
	{
		final DoorData dstData = dst.getDocument();

		TextEditor textEditor = EditorHelper.getNavigationService().getEditor(dstData, 14);
		if (textEditor != null && dst.getViewport().isOutlineView())
		{
			textEditor.setUndoManager(textEditor.getUndoManager());
			textEditor.setEditHandler(dst.getViewport().getEditHandler());
		}
		app.doc.model.DocumentModel doc = textEditor.getModel();
		final TextDefaultNode textNode = (TextDefaultNode) TextEditUtil.createRootNode(14, doc);
		final ISolidObject solidObject = Editor
				.getSolidObject(new TextContent(textNode, null, dstData.getBinder().getAttrTable(), dstData, 14));

		solidObject.setTextSize(null);

		final ShapeView sc = Editor.getView();

		SlideActions.initTextObject(solidObject, sc, true);
		refreshPlaceholderFill(dst, doc, textNode);

		if(sc!=null && ndp!=null){
			float x = (float)ndp.getX();
			float y = (float)ndp.getY();
			float viewscale = sc.getViewScale();
			float scaleX = sc.getViewScale() / sc.getWHScale();
			solidObject.getShapeByPointer().clickInsert(x, y, viewscale, scaleX, sc.getViewLocation());
		}else{
			Dimension dim = dst.getSlideSize();
			float width = dim.width/2;
			float height = 200.0F;
			float x = (dim.width - width) / 2.0F;
			float y = (dim.height - height) / 2.0F;
			solidObject.setBounds(x, y, width, height);
		}
		return solidObject;
	}


	/**
	 * Transfers content from the copied object to the created object.
	 * Returns the next index into the handle array.
	 */
	public static int pasteObjectContent(
			DocumentModel dst, ISolidObject src, ISolidObject vo, ClipNode[] handle, int index)
	{
		SolidContentInterface object = src.getDataByPointer();
		src.setLayoutType((byte) 5);
		src.setPositionID(Integer.MAX_VALUE);
		src.setApplicationType(2);
		src.setAnchorLock(false);
		src.setContentLock(0);
		src.setPositionLock(0);
		if (vo.getObjectType() == 18
				|| vo.getObjectType() == 23
				|| vo.getObjectType() == 28)
		{
			src.setObjectType(7);
		}

		if (src.getObjectType() == 5
				|| src.getObjectType() == 6)
		{
			MediaObject2 media = (MediaObject2) src.getDataByPointer();
			try
			{
				media.openFile(media.getFilePath(), true);
			} catch (Exception e)
			{
			}
			float width = src.getWidth();
			float height = src.getHeight();
			if (src.getObjectType() == 6
					&& media != null && media.isLoading())
			{
				width = media.getMediaWidth();
				height = media.getMediaHeight();
				Dimension dim = dst.getSlideSize();
				float factor = width / height;
				if (dim.width - width <= 0.0f)
				{
					width = dim.width - 80;
					height = width / factor;
				}
				if (dim.height - height <= 0.0f)
				{
					height = dim.height - 60;
					width = height * factor;
				}
			}
			if (width < 32.0F)
				width = 32.0F;
			if (height < 32.0F)
				height = 32.0F;

			src.setSize(width, height);
			AttLibUtil.refreshAttLibs(src);
			AttrTable attTable = src.getShareAttLib();
			if (src.getObjectType() == 6
					&& media != null && media.isLoading())
			{
				src.setLineOtherLib(CellAttributes3.setFillVisible(attTable, src.getFillAttRow(), src.getLineOtherLib(), false));
				src.setShadowAttLib(ShadowUtil.convertShadow(attTable, src.getShadowAttRow(), src.getShadowAttLib(), 13, -2, -2));
			} else
			{
				src.setFillAttLib(CellAttributes3.setFillVisible(attTable, src.getFillAttRow(), src.getFillAttLib(), false));
				src.setLineOtherLib(CellAttributes3.setFillVisible(attTable, src.getFillAttRow(), src.getLineOtherLib(), false));
			}
			ChartElement clickAction = new ChartElement(src.getCellObjectSheet(), 0);
			ChartElement moveAction = new ChartElement(src.getCellObjectSheet(), 1);
			clickAction.setState(4);
			clickAction.setLabel("\u64ad\u653e");
			src.setActionClickByPointer(clickAction);
			src.setActionMoveByPointer(moveAction);
			src.setHyperLinkByPointer(null);
		} else if (src != null && src.getObjectType() == 8)
		{
			refreshImageObject(src, dst.getMediator());
		}
		else if (object instanceof TextContent)
		{
			final TextContent textObj = (TextContent) object;
			textObj.setAppType(14);
			final TextDefaultNode textNode = textObj.getNode();
			final app.doc.model.DocumentModel Doc = textObj.getEditor().getDocument();
			ClipSession.INSTANCE.setPasteType(1);
			Doc.pasteNode(handle[index], textNode);
			refreshPlaceholderFill(dst, Doc, textNode);
			layoutTextObject(dst, textObj, handle[index] instanceof ObjectNode ? ((ObjectNode) handle[index]).getLevels() : null);
			EditorHelper.releaseEditor(textObj);
			index++;

			AttLibUtil.refreshAttLibs(src);
		} else if (src.isComposite())
		{
			boolean canText = src.isJalsaLioCan();
			if (!canText && src.getObjectType() != 27)
				src.setHyperLinkByPointer(null);

			boolean isResetText = false;
			final ISolidObject[] elements = src.getObjects();
			for (int i = 0; i < elements.length; i++)
			{
				if (elements[i].isJalsaLioCan())
				{
					isResetText = true;
					break;
				}
			}

			for (int i = 0; i < elements.length; i++)
			{
				elements[i].setTextSize(null);
				elements[i].setApplicationType(2);
				elements[i].clearLocationPoint();
				elements[i].setPositionID(Integer.MAX_VALUE);
				elements[i].setLayoutType((byte) 5);

				final SolidContentInterface eleObj = elements[i]
						.getDataByPointer();
				AttLibUtil.refreshAttLibs(elements[i]);

				if (elements[i].getObjectType() == 18
						|| elements[i].getObjectType() == 23)
				{
					elements[i].setObjectType(7);
				}

				if (elements[i].getObjectType() == 5
						|| elements[i].getObjectType() == 6)
				{
					MediaObject2 media = (MediaObject2) elements[i]
							.getDataByPointer();
					try
					{
						media.openFile(media.getFilePath(), true);
					} catch (Exception e)
					{
					}

					AttrTable attTable = elements[i].getShareAttLib();
					if (elements[i].getObjectType() == 6
							&& media != null && media.isLoading())
					{
						elements[i].setLineOtherLib(CellAttributes3.setFillVisible(attTable,
								elements[i].getFillAttRow(),
								elements[i].getLineOtherLib(), false));
						elements[i].setFillAttLib(CellAttributes3.setFillVisible(attTable,
								elements[i].getFillAttRow(),
								elements[i].getFillAttLib(), true));
						elements[i].setShadowAttLib(ShadowUtil.convertShadow(attTable,
								elements[i].getShadowAttRow(),
								elements[i].getShadowAttLib(),
								13, -2, -2));
					} else
					{
						elements[i].setFillAttLib(CellAttributes3.setFillVisible(attTable,
								elements[i].getFillAttRow(),
								elements[i].getFillAttLib(), false));
						elements[i].setLineOtherLib(CellAttributes3.setFillVisible(attTable,
								elements[i].getFillAttRow(),
								elements[i].getLineOtherLib(), false));
					}

					ChartElement clickAction = new ChartElement(elements[i].getCellObjectSheet(), 0);
					ChartElement moveAction = new ChartElement(elements[i].getCellObjectSheet(), 1);
					clickAction.setState(4);
					clickAction.setLabel("\u64ad\u653e");
					elements[i].setActionClickByPointer(clickAction);
					elements[i].setActionMoveByPointer(moveAction);
					elements[i].setHyperLinkByPointer(null);
				}
				if (eleObj instanceof TextContent)
				{
					final TextContent textObj = (TextContent) eleObj;
					textObj.setAppType(14);
					final app.doc.model.DocumentModel textData = textObj.getEditor().getDocument();
					final TextDefaultNode textNode = textObj.getNode();
					if (dst != null && dst.getViewport() != null && dst.getViewport().getOutlinePane() != null)
						dst.getViewport().getOutlinePane().setLocked(2, true);
					// keep the source font while the JalsaLio text is transferred
					if ((canText || isResetText) && handle[index] != null)
						((ObjectNode) handle[index]).setKeepFont(true);
					textData.pasteNode(handle[index], textNode);
					if ((canText || isResetText) && handle[index] != null)
						((ObjectNode) handle[index]).setKeepFont(false);

					layoutTextObject(dst, textObj, handle[index] instanceof ObjectNode ? ((ObjectNode) handle[index]).getLevels() : null);

					if (dst != null && dst.getViewport() != null && dst.getViewport().getOutlinePane() != null)
						dst.getViewport().getOutlinePane().setLocked(2, false);
					refreshPlaceholderFill(dst, textData, textNode);

					EditorHelper.releaseEditor(textObj);

					index++;
				} else if (eleObj instanceof ChartObject)
					((ChartObject) eleObj).updateFromLink(vo.getCellObjectSheet(),
							49, vo.getObjects()[i].getColumnNumber(), 1);

				refreshImageObject(elements[i], dst.getMediator());
			}

			if (canText && (src.getJalsaLio_Type() == 23
					|| src.getJalsaLio_Type() == 27 || src
					.getJalsaLio_Type() == 86)) {
				LayoutRules.refreshJalsaLio(dst.getMediator(), src);
			}

			if (src.isGroup())
			{
				final ISolidObject[] vol = src.getObjects();
				int len = vol == null ? 0 : vol.length;
				for (int k = 0; k < len; k++)
				{
					ISolidObject volK = vol[k];
					if (volK.isJalsaLioCan()){
						LayoutRules.refreshJalsaLio(dst.getMediator(), volK);
					}
				}
			}
		} else
		{
			AttLibUtil.refreshAttLibs(src);
		}

		src.setTextSize(null);
		src.clearLocationPoint();
		src.setLocationPoint(null);
		applyShapeStyle(src, 1, dst.getMediator(), -1, -1);
		return index;
	}

	/**
	 * Merges the document style library referenced by each attribute group into the group itself.
	 */
	public static void migrateShareAttributes(ISolidObject object)
	{
		AttrTable shareTable = object.getShareAttLib();
		short[] value = null;
		short[] array = null;
		value = shareTable.getAttrs(268435479, object.getFillAttLib());
		int libIndex = DoorsUtil.getValue(value, 195);
		if (DoorsUtil.isValid(libIndex))
		{
			array = (short[]) value.clone();
			array = DoorsUtil.removeAttr(array, 195);
			value = StyleUtil.merge(shareTable.getAttrs(268435531, libIndex), array);
		}
		shareTable.addReference(268435479, shareTable.addAttrs(value, 268435479), true);

		value = shareTable.getAttrs(268435483, object.getLineAttLib());
		libIndex = DoorsUtil.getValue(value, 195);
		if (DoorsUtil.isValid(libIndex))
		{
			array = (short[]) value.clone();
			array = DoorsUtil.removeAttr(array, 195);
			value = StyleUtil.merge(shareTable.getAttrs(268435531, libIndex), array);
		}
		shareTable.addReference(268435483, shareTable.addAttrs(value, 268435483), true);

		value = shareTable.getAttrs(268435479, object.getLineOtherLib());
		libIndex = DoorsUtil.getValue(value, 195);
		if (DoorsUtil.isValid(libIndex))
		{
			array = (short[]) value.clone();
			array = DoorsUtil.removeAttr(array, 195);
			value = StyleUtil.merge(shareTable.getAttrs(268435531, libIndex), array);
		}
		shareTable.addReference(268435479, shareTable.addAttrs(value, 268435479), true);

		value = shareTable.getAttrs(268435481, object.getShadowAttLib());
		libIndex = DoorsUtil.getValue(value, 195);
		if (DoorsUtil.isValid(libIndex))
		{
			array = (short[]) value.clone();
			array = DoorsUtil.removeAttr(array, 195);
			value = StyleUtil.merge(shareTable.getAttrs(268435531, libIndex), array);
		}
		shareTable.addReference(268435481, shareTable.addAttrs(value, 268435481), true);

		value = shareTable.getAttrs(268435480, object.getThreeDAttLib());
		libIndex = DoorsUtil.getValue(value, 195);
		if (DoorsUtil.isValid(libIndex))
		{
			array = (short[]) value.clone();
			array = DoorsUtil.removeAttr(array, 195);
			value = StyleUtil.merge(shareTable.getAttrs(268435531, libIndex), array);
		}
		shareTable.addReference(268435480, shareTable.addAttrs(value, 268435480), true);

		value = shareTable.getAttrs(268435471, ((DoorsObject) object).getLevel());
		libIndex = DoorsUtil.getValue(value, 195);
		if (DoorsUtil.isValid(libIndex))
		{
			array = (short[]) value.clone();
			array = DoorsUtil.removeAttr(array, 195);
			value = StyleUtil.merge(shareTable.getAttrs(268435531, libIndex), array);
		}
		shareTable.addReference(268435471, shareTable.addAttrs(value, 268435471), true);

		value = shareTable.getAttrs(268435474, object.getTextAttLib());
		libIndex = DoorsUtil.getValue(value, 195);
		if (DoorsUtil.isValid(libIndex))
		{
			array = (short[]) value.clone();
			array = DoorsUtil.removeAttr(array, 195);
			value = StyleUtil.merge(shareTable.getAttrs(268435531, libIndex), array);
		}
		shareTable.addReference(268435474, shareTable.addAttrs(value, 268435474), true);

		object.setFillAttLib(CellAttributes3.resolveThemeLib(object.getShareAttLib(),
				object.getFillAttRow(), object.getFillAttLib(), -1));
		object.setLineOtherLib(CellAttributes3.resolveThemeLib(object.getShareAttLib(),
				object.getFillAttRow(), object.getLineOtherLib(), -1));
	}

	/**
	 * Refreshes the fill and line fill libraries of an object against the document attribute table.
	 */
	public static void refreshFillAndLine(DocumentModel doc, ISolidObject so){
		if(so==null) return;
		AttrTable di = doc.getAttrTable();
		so.setFillAttLib(CellAttributes3.setFillVisible(di, so.getFillAttRow(),
				so.getFillAttLib(), false));
		so.setLineOtherLib(CellAttributes3.setFillVisible(di, so.getFillAttRow(),
				so.getLineOtherLib(), false));
	}


	/**
	 * Resolves the style library reference of an attribute group and returns a copy of the stored result.
	 */
	public static short[] rebuildAttributes(AttrTable table, short[] attrs, int att)
	{
		int libIndex = DoorsUtil.getValue(attrs, 195);
		if (libIndex >= 0 && DoorsUtil.isValid(libIndex))
		{
			short[] array = DoorsUtil.removeAttr((short[]) attrs.clone(), 195);
			attrs = table.getAttrs(att, table.addReference(att,
					table.addAttrs(StyleUtil.merge(table.getAttrs(268435531, libIndex), array), att), false));
		} else if (attrs != null)
		{
			attrs = table.getAttrs(att, table.addReference(att,
					table.addAttrs(DoorsUtil.removeAttr((short[]) attrs.clone(), 195), att), false));
		}
		if (attrs != null)
			return (short[]) attrs.clone();
		return attrs;
	}


	/**
	 * Applies style transfer during object paste.
	 *
	 * @param dst  The shape object to apply style to
	 * @param styleType 1 converts theme colors to plain colors, 0 or -1 keeps the theme references
	 * @param dmDoc  Target mediator
	 * @param fillLineIndex the index of the color palette, or -1 for the default one
	 * @param colorIndex the index of the color slots, or -1 for none
	 */
	public static void applyShapeStyle(ISolidObject dst, int styleType,
									   IShapeMediator dmDoc, int fillLineIndex, int colorIndex)
	{
		final int rowSpan[] = colorIndex != -1 ? (int[]) dst.getCellObjectSheet().getValue(126, colorIndex) : null;
		applyShapeStyleDetail(dst, styleType, dmDoc, fillLineIndex != -1 ? (ColorPalette) dst
				.getCellObjectSheet().getValue(36, fillLineIndex)
				: ColorPalette.getDefault(0), rowSpan);
	}

	public static void applyShapeStyleDetail(ISolidObject dst, int styleType,
											 IShapeMediator dmDoc, ColorPalette palette, final int rowSpan[])

	{
		final HashMap styleMap = AttrStyleApplier.getStyleMap(AttrStyleApplier.getStyleTarget(dst), dst.getShapeStyleType(), dst.getShapeStyleIndex());
		final AttrTable attrLib = dst.getShareAttLib();
		boolean isAutoTransfer = dst.isPGFreeTable() && dst.hasContent();
		if (palette == null)
			palette = ColorPalette.getDefault(0);
		final int[] aei = {-1, -1, -1, -1, -1, -1, -1, -1, -1};
		final int[] attrRow = {dst.getFillAttRow(), dst.getLineAttRow(), dst.getShadowAttRow(), dst.getThreeDAttRow(), dst.getSolidAttRow(),
				dst.getTextAttRow(), dst.getFillAttRow(), dst.getReflectAttRow(), dst.getShineAttRow()};
		final int[] orgAttrLib = {dst.getFillAttLib(), dst.getLineAttLib(), dst.getShadowAttLib(), dst.getThreeDAttLib(), ((ShapeObject)dst).getLevel(),
				dst.getTextAttLib(), dst.getLineOtherLib(), dst.getReflectAttLib(), dst.getShineAttLib()};
		for (int i = 0; i < 9; i++)
		{
			if (isAutoTransfer && i != 0 && i != 2 && i != 7)
			{
				continue;
			}
			short[] orig = attrLib.getAttrs(attrRow[i], orgAttrLib[i]);
			short[] value2 = null;
			short[] value;
			if (orig != null && orig.length > 0)
			{
				value = (short[]) orig.clone();
				if (styleType == 1 || isAutoTransfer)
				{
					switch (i) {
					case 0:
					case 6:
						if (!DoorsUtil.isValid(DoorsUtil.getValue(value,-231)))	{
							value = rebuildAttributes(attrLib, value, attrRow[i]);
							int fillType = DoorsUtil.getValue(value,-231);
							if (fillType == 0) {
								Color cs[] = null;
								if (DoorsUtil.isValid(DoorsUtil.getValue(value,-230)) && DoorsUtil.getValue(value,-230) >= 0 && (short) DoorsUtil.getValue(value,-230) <= 11) {
									Color tc = palette.getMappedColor(rowSpan, (short) DoorsUtil.getValue(value,-230));
									int colorScheme = DoorsUtil.getValue(value,193);
									ColorScheme scheme = null;
									if (colorScheme != Integer.MAX_VALUE && colorScheme != -1) {
										scheme = (ColorScheme) attrLib.getObject(536870986, colorScheme);
									}
									if (scheme != null) {
										cs = scheme.colorizeAll(tc);
									}
									value = DoorsUtil.setValue(value,-230,-1,true);
								}  else if (DoorsUtil.isValid(DoorsUtil.getValue(value,194)) && DoorsUtil.getValue(value,194) >= 0) {
									int cindex[] = (int[]) attrLib.getObject(536870967, DoorsUtil.getValue(value,194));
									int ccs[] = (int[]) attrLib.getObject(536870967, DoorsUtil.getValue(value,112));
									int colorScheme = DoorsUtil.getValue(value,193);
									ColorScheme scheme = null;
									if (colorScheme != Integer.MAX_VALUE && colorScheme != -1) {
										scheme = (ColorScheme) attrLib.getObject(536870986, colorScheme);
									}
									if (cindex != null && cindex.length > 0) {
										cs = new Color[cindex.length];
										for (int j = 0; j < cindex.length; j++) {
											if (cindex[j] != -1 && scheme != null) {
												cs[j] = scheme.applyColor(palette.getMappedColor(rowSpan, cindex[j]), j);
											} else {
												cs[j] = ColorUtil2.toColor(ccs[j]);
											}
										}
										value = DoorsUtil.setValue(value,194,-1,true);
									}
								}
								if (cs != null) {
									int[] vs = new int[cs.length];
									for (int j = 0; j < cs.length; j++) {
										vs[j] = cs[j].getRGB();
									}
									value = DoorsUtil.setValue(value,112,attrLib.addObject(vs, 536870967),true);
								}
								break;
							}
							if (fillType == -1) {
								if (DoorsUtil.isValid(DoorsUtil.getValue(value,-230)) && DoorsUtil.getValue(value,-230) >= 0) {
									Color c = palette.getMappedColor(rowSpan, DoorsUtil.getValue(value,-230));
									int colorScheme = DoorsUtil.getValue(value,193);
									ColorScheme scheme = null;
									if (colorScheme != Integer.MAX_VALUE && colorScheme != -1) {
										scheme = (ColorScheme) attrLib.getObject(536870986, colorScheme);
									}
									if (scheme != null && c != null) {
										c = scheme.applyColor(c, 0);
									}
									value = DoorsUtil.setValue(DoorsUtil.setValue(value,-229,c.getRGB(),true),-230,-1,true);
								}
								break;
							}
							if (fillType == 2) { // pattern
								if (DoorsUtil.isValid(DoorsUtil.getValue(value,-218)) && DoorsUtil.getValue(value,-218) >= 0) {
									value = DoorsUtil.setValue(DoorsUtil.setValue(value,-217,CellAttributes3.getPatternForeColor(
											attrLib, attrRow[i], orgAttrLib[i], palette, 0,
											rowSpan).getRGB(),true),-218,-1,true);
								}
								if (DoorsUtil.isValid(DoorsUtil.getValue(value,-216)) && DoorsUtil.getValue(value,-216) >= 0) {
									value = DoorsUtil.setValue(DoorsUtil.setValue(value,-215,CellAttributes3.getPatternBackColor(
											attrLib, attrRow[i], orgAttrLib[i], palette, 0,
											rowSpan).getRGB(),true),-216,-1,true);
								}
							}
							break;
						}

						if (DoorsUtil.getValue(value,-231) == 0) {
							Color[] c = CellAttributes3.getGradientColors(attrLib,
									attrRow[i], orgAttrLib[i], palette,
									rowSpan);
							if (c != null) {
								int[] vs = new int[c.length];
								for (int j = 0; j < c.length; j++) {
									vs[j] = c[j].getRGB();
								}
								value = DoorsUtil.setValue(DoorsUtil.setValue(DoorsUtil.setValue(value,112,
										attrLib.addObject(vs,536870967),true),194,-1,true),-230,-1,true);
							}
						} else if (DoorsUtil.getValue(value,-231) == -1) {
							if (DoorsUtil.isValid(DoorsUtil.getValue(value,-230)) && DoorsUtil.getValue(value,-230) >= 0) {
								value = DoorsUtil.setValue(value,-229,AttrStyleApplier.applyFullOpacity(attrLib,
										attrRow[i], orgAttrLib[i], palette
												.getMappedColor(rowSpan, DoorsUtil.getValue(value,-230))).getRGB(), true);
							}
							value = DoorsUtil.setValue(value,-230,-1,true);
						} else if (DoorsUtil.getValue(value,-231) == 2) { // pattern
							if (DoorsUtil.isValid(DoorsUtil.getValue(value,-218)) && DoorsUtil.getValue(value,-218) >= 0) {
								value = DoorsUtil.setValue(value,-217,CellAttributes3.getPatternForeColor(
										attrLib, attrRow[i], orgAttrLib[i], palette, 0,
										rowSpan).getRGB(),true);
							}
							if (DoorsUtil.isValid(DoorsUtil.getValue(value,-216)) && DoorsUtil.getValue(value,-216) >= 0) {
								value = DoorsUtil.setValue(value,-215,CellAttributes3.getPatternBackColor(
										attrLib, attrRow[i], orgAttrLib[i], palette, 0,
										rowSpan).getRGB(),true);
							}
							value = DoorsUtil.setValue(DoorsUtil.setValue(value,-218,-1,true),-216,-1,true);
						}
						value = rebuildAttributes(attrLib, value, attrRow[i]);
						break;
					case 2:
					case 8:
						if (DoorsUtil.isValid(DoorsUtil.getValue(value,-441)) && DoorsUtil.getValue(value,-441) >= 0) {
							// convert index to color value.
							int textBK = DoorsUtil.getValue(value,-441);
							value = rebuildAttributes(attrLib, DoorsUtil.setValue(DoorsUtil.setValue(value,i == 2 ? -440
									: -587,AttrStyleApplier.applyFullOpacity(attrLib,
											attrRow[i], orgAttrLib[i], palette.getMappedColor(rowSpan,
											textBK)).getRGB(),true),-441,-1,true), attrRow[i]);
							break;
						}
						value = rebuildAttributes(attrLib, value, attrRow[i]);

						if (DoorsUtil.isValid(DoorsUtil.getValue(value,-441)) && DoorsUtil.getValue(value,-441) >= 0) {
							Color c = palette.getMappedColor(rowSpan, DoorsUtil.getValue(value,-441));
							int colorScheme = DoorsUtil.getValue(value,193);
							ColorScheme scheme = null;
							if (colorScheme != Integer.MAX_VALUE && colorScheme != -1) {
								scheme = (ColorScheme) attrLib.getObject(
										536870986,
										colorScheme);
							}
							if (scheme != null && c != null) {
								c = scheme.applyColor(c, 0);
							}
							value = DoorsUtil.setValue(DoorsUtil.setValue(value,i == 2 ? -440
									: -587,c.getRGB(),true),-441,-1,true);
						}
						break;
					case 3:
						if (DoorsUtil.isValid(DoorsUtil.getValue(value,-450)) && DoorsUtil.getValue(value,-450) >= 0) {
							// convert index to color value.
							int c = DoorsUtil.getValue(value,-450);
							if (c <= 11) {
								value = DoorsUtil.setValue(value,-447,AttrStyleApplier.applyFullOpacity(
										attrLib, attrRow[i], orgAttrLib[i],
										palette.getMappedColor(rowSpan, c)).getRGB(),true);
							}
							value = rebuildAttributes(attrLib, DoorsUtil.setValue(value,-450,-1,true), attrRow[i]);
							break;
						}
						value = rebuildAttributes(attrLib, value, attrRow[i]);

						if (DoorsUtil.isValid(DoorsUtil.getValue(value,-450)) && DoorsUtil.getValue(value,-450) >= 0) {
							Color c = palette.getMappedColor(rowSpan, DoorsUtil.getValue(value,-450));
							int colorScheme = DoorsUtil.getValue(value,193);
							ColorScheme scheme = null;
							if (colorScheme != Integer.MAX_VALUE && colorScheme != -1) {
								scheme = (ColorScheme) attrLib.getObject(
										536870986,
										colorScheme);
							}
							if (scheme != null && c != null) {
								c = scheme.applyColor(c, 0);
							}
							value = DoorsUtil.setValue(DoorsUtil.setValue(value,-447,c.getRGB(),true),-450,-1,true);
						}
						break;
					default:
						value = rebuildAttributes(attrLib, value, attrRow[i]);
						break;
					}
				} else if (styleType == 0 || styleType == -1)
				{
					// keep the theme references of the source for the target theme.
					int themeIndex = DoorsUtil.getValue(value, -32765);
					if (themeIndex > 0 && DoorsUtil.isValid(themeIndex)) {
						short[] theme = attrLib.getAttrs(201326602, themeIndex);
						if (theme != null) {
							value2 = DoorsUtil.removeValues((short[]) theme.clone(), new short[]{-32767, -32766, -32765});
						}
					}
					int themeLib = DoorsUtil.getValue(value, -32766);
					if (themeLib > 0 && DoorsUtil.isValid(themeLib)) {
						short[] theme = attrLib.getAttrs(67108873, themeLib);
						if (theme != null) {
							value2 = DoorsUtil.removeValues((short[]) theme.clone(), new short[]{-32767, -32766, -32765});
						}
					}
					value = DoorsUtil.removeValues(value, new short[]{-32767, -32766, -32765, 195});
				}
			} else
			{
				value = new short[0];
			}
			// add shapeStyle
			if (!AttrStyleApplier.isDefaultStyle(dst.getShapeStyleType(), dst.getShapeStyleIndex()) && styleMap != null && styleMap.containsKey(i))
			{
				value = DoorsUtil.setValue(value, 195,
						attrLib.addAttrs((short[]) styleMap.get(i), 268435531),false);
			}

			// map the attribute slot to the mediator's theme slot
			int themeSlot = i <= 6 ? i == 4 ? 0 : i == 5 ? 5 : i == 6 ? 2 : i + 1 : i + 2;
			int index = ((ShapeController)dmDoc).getThemeLib(themeSlot);
			if (index != -1) {
				if (value2 != null) {
					index = attrLib.addAttrs(DoorsUtil.setValue(value2, -32766, index, false), 67108873);
				}
				value = DoorsUtil.setValue(value, -32766, index, false);
			}
			aei[i] = attrLib.addAttrs(value, attrRow[i]);
		}

		if (styleMap != null && styleMap.containsKey(AttrStyleApplier.ADJUST_HANDLES) && dst.getShapeByPointer() != null) {
			PresetShape ps = (PresetShape) dst.getShapeByPointer();
			ps.setAdjustValues(DoorsUtil.mergeValues((short[]) ((short[]) styleMap.get(AttrStyleApplier.ADJUST_HANDLES)).clone(), ps.getAdjustValues(), true));
			ps.setChanged(true);
		}

		for (int i = 0, len = aei.length; i < len; i++) {
			if (aei[i] == -1) {
				continue;
			}
			switch (i) {
			case 0:
				dst.setFillAttLib(aei[i]);
				break;
			case 1:
				dst.setLineAttLib(aei[i]);
				break;
			case 2:
				dst.setShadowAttLib(aei[i]);
				break;
			case 3:
				dst.setThreeDAttLib(aei[i]);
				break;
			case 4:
				dst.setShareAttLib(aei[i]);
				break;
			case 5:
				dst.setTextAttLib(aei[i]);
				break;
			case 6:
				dst.setLineOtherLib(aei[i]);
				break;
			case 7:
				dst.setReflectAttLib(aei[i]);
				break;
			case 8:
				dst.setShineAttLib(aei[i]);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Applies style transfer for table cells.
	 */
	public static void applyCellStyle(ShapeNode node, int type,
			IShapeMediator dmDoc, int index, int colorindex) {
		int[] rowSpan = colorindex != -1 ? (int[]) dmDoc.getActiveCellSheet().getValue(126, colorindex) : null;
		applyCellStyleDetail(node, type, dmDoc, index != -1 ? (ColorPalette) dmDoc.getActiveCellSheet().getValue(
				36, index) : ColorPalette.getDefault(0), rowSpan);
	}

	public static void applyCellStyleDetail(ShapeNode node, int type,
			IShapeMediator dmDoc, ColorPalette p, int[] rowSpan) {
		AttrTable table = ((SheetContent) node.getContent()).getBinder().getAttrTable();

		if (type == 1) {
			int sc = node.getFirstRow();
			int ec = node.getLastRow();
			int sr = node.getFirstCol();
			int er = node.getLastCol();
			for (int r = sc; r <= ec; r++) {
				for (int c = sr; c <= er; c++) {
					applyCellStyleAt(table, dmDoc, node, r, c, p, rowSpan);
				}
			}
			int[] arr = (int[]) node.getLayoutState().getAttrLibs().clone();
			arr[0] = -1;
			// reset the shape attribute info
			node.getLayoutState().setAttrLibs(arr);

			int[] slots = null;
			ColorPalette palette;
			if (node.getSolidObject() == null) {
				palette = ColorPalette.getDefault(0);
			} else {
				palette = dmDoc.getMainControl().getColorPalette();
			}

			if (node.getSolidObject() != null && node.getSolidObject().getParent() != null) {
				int colorIndex = node.getSolidObject().getParent().getColorSlot();
				if (colorIndex >= 0 && DoorsUtil.isValid(colorIndex)) {
					slots = (int[]) dmDoc.getActiveCellSheet().getValue(126, colorIndex);
				}
			}
			node.getLayoutState().setPalette(palette);
			node.getLayoutState().setColorSlots(slots);
			return;
		}
		if ((type == -1 || type == 0) && node.getSolidObject() != null) {
			int[] vs = (int[]) node.getLayoutState().getAttrLibs().clone();

			ThemeApplier.applyTheme(node.getSolidObject(), node, vs,
					false, AttrStyleApplier.getStyleTarget(node.getSolidObject()));
		}
	}

	/**
	 * Converts the theme colors of one cell and its text to plain colors.
	 */
	public static void applyCellStyleAt(AttrTable attrLib,
			IShapeMediator dmDoc, ShapeNode node, int r, int c,
			ColorPalette p, int[] rowSpan) {
		final SheetContent content = (SheetContent) node.getContent();
		final app.doc.model.DocumentModel dmText = node.getTextModel();

		short[] value = attrLib.getAttrs(268435484, content.getCellAttr(r, c));
		short[] ra = null;
		if (value != null) {
			short[] copy = (short[]) value.clone();
			int libindex = DoorsUtil.getValue(copy, 213);
			int fill = DoorsUtil.getValue(copy, 19);
			int border = DoorsUtil.getValue(copy, 18);
			short[] lib = null;
			if (libindex >= 0 && DoorsUtil.isValid(libindex)) {
				lib = attrLib.getAttrs(268435484, libindex);
			}
			int tc1 = -1;
			int tc2 = -1;
			int tc3 = -1;

			if (lib != null && StyleUtil.hasKey(lib, 19)) {
				tc1 = DoorsUtil.getValue(lib, 19);
			}
			if (lib != null && StyleUtil.hasKey(lib, 18)) {
				tc2 = DoorsUtil.getValue(lib, 18);
			}
			if (lib != null && StyleUtil.hasKey(lib, 9)) {
				tc3 = DoorsUtil.getValue(lib, 9);
			}

			ra = DoorsUtil.removeAttr(copy, 213);

			if (fill < 0 || !DoorsUtil.isValid(fill)) {
				fill = tc1;
			}
			// convert index to color value.
			int fillIndex = resolveFillColor(attrLib, fill, p, rowSpan,
					dmDoc.getMainControl().getPasteStyle());
			if (fillIndex >= 0 && DoorsUtil.isValid(fillIndex)) {
				ra = DoorsUtil.setValue(ra, 19, fillIndex, false);
			}

			int borderIndex = resolveBorderColor(attrLib, border, tc2, p, rowSpan);
			if (borderIndex >= 0 && DoorsUtil.isValid(borderIndex)) {
				ra = DoorsUtil.setValue(ra, 18, borderIndex, false);
			}
			CellRange range = node.getCellRange(r, c);
			if (range != null) {
				dmText.getParagraphElement(range.getStart());
				TextRun run;
				for (long s = range.getStart(); s < range.getEnd(); s = run.getEndOffset(dmText)) {
					run = dmText.getParagraphElement(s);
					resolveColorIndex(attrLib, dmText, run, p, rowSpan,
							tc3);
				}
			}
		}
		if (ra != null)
			content.setCellAttr(r, c, attrLib.addAttrs(ra, 268435484));
	}

	public static int resolveFillColor(AttrTable attrLib, int fillIndex,
			ColorPalette p, int[] rowSpan, int type) {
		if (fillIndex >= 0 && DoorsUtil.isValid(fillIndex)) {
			short[] value = attrLib.getAttrs(268435479, fillIndex);
			int libIndex = DoorsUtil.getValue(value, 195);
			if (libIndex >= 0 && DoorsUtil.isValid(libIndex)) {
				short[] array = DoorsUtil.removeAttr((short[]) value.clone(), 195);
				value = StyleUtil.merge(attrLib.getAttrs(268435531, libIndex), array);
			}
			if (DoorsUtil.getValue(value, -231) == 0) { // color
				short[] copy = (short[]) value.clone();
				Color[] cs = null;
				if (DoorsUtil.isValid(DoorsUtil.getValue(copy, -230))
						&& DoorsUtil.getValue(copy, -230) >= 0
						&& DoorsUtil.getValue(copy, -230) <= 11) {
					Color tc = p.getMappedColor(rowSpan, DoorsUtil.getValue(copy, -230));
					int colorScheme = DoorsUtil.getValue(copy, 193);
					ColorScheme scheme = null;
					if (colorScheme != Integer.MAX_VALUE && colorScheme != -1) {
						scheme = (ColorScheme) attrLib.getObject(536870986, colorScheme);
					}
					if (scheme != null) {
						cs = scheme.colorizeAll(tc);
					}
					copy = DoorsUtil.setValue(copy, -230, -1, true);
				} else if (DoorsUtil.isValid(DoorsUtil.getValue(copy, 194))
						&& DoorsUtil.getValue(copy, 194) >= 0) {
					int cindex[] = (int[]) attrLib.getObject(536870967, DoorsUtil.getValue(copy, 194));
					int ccs[] = (int[]) attrLib.getObject(536870967, DoorsUtil.getValue(copy, 112));
					int colorScheme = DoorsUtil.getValue(copy, 193);
					ColorScheme scheme = null;
					if (colorScheme != Integer.MAX_VALUE && colorScheme != -1) {
						scheme = (ColorScheme) attrLib.getObject(536870986, colorScheme);
					}
					if (cindex != null && cindex.length > 0) {
						cs = new Color[cindex.length];
						for (int j = 0; j < cindex.length; j++) {
							if (cindex[j] != -1 && scheme != null) {
								cs[j] = scheme.applyColor(p.getMappedColor(rowSpan, cindex[j]), j);
							} else {
								// no theme color set
								cs[j] = ColorUtil2.toColor(ccs[j]);
							}
						}
						copy = DoorsUtil.setValue(copy, 194, -1, true);
					}
				}
				if (cs != null) {
					int[] vs = new int[cs.length];
					for (int j = 0; j < cs.length; j++) {
						vs[j] = cs[j].getRGB();
					}
					copy = DoorsUtil.setValue(copy, 112, attrLib.addObject(vs, 536870967), true);
				}
				value = copy;
			} else if (DoorsUtil.getValue(value, -231) == -1) { // single color
				if (DoorsUtil.isValid(DoorsUtil.getValue(value, -230)) && DoorsUtil.getValue(value, -230) >= 0) {
					Color c = p.getMappedColor(rowSpan, DoorsUtil.getValue(value, -230));
					int colorScheme = DoorsUtil.getValue(value, 193);
					ColorScheme scheme = null;
					if (colorScheme != Integer.MAX_VALUE && colorScheme != -1) {
						scheme = (ColorScheme) attrLib.getObject(536870986, colorScheme);
					}
					if (scheme != null && c != null) {
						c = scheme.applyColor(c, 0);
					}
					value = DoorsUtil.setValue(DoorsUtil.setValue(value, -229, c.getRGB(), true), -230, -1, true);
				}
			} else if (DoorsUtil.getValue(value, -231) == 2) { // pattern
				int libFill = attrLib.addAttrs(value, 268435479);
				if (type == 1) {
					int pattern = DoorsUtil.getValue(value, -219);
					if (pattern >= 10000) {
						pattern -= 10000;
						DoorsUtil.putInt(value, -219, PatternFactory.toPatternId(pattern));
					}
				} else if (type == 0) {
					int pattern = DoorsUtil.getValue(value, -219);
					if (pattern >= 10000 && DoorsUtil.isValid(pattern)) {
						pattern -= 10000;
						DoorsUtil.putInt(value, -219, PatternFactory.toPatternId(pattern));
					}
				}
				if (DoorsUtil.isValid(DoorsUtil.getValue(value, -218)) && DoorsUtil.getValue(value, -218) >= 0) {
					value = DoorsUtil.setValue(value, -217, CellAttributes3.getPatternForeColor(attrLib,
							268435479, libFill, p, 0, rowSpan).getRGB(), true);
				}
				if (DoorsUtil.isValid(DoorsUtil.getValue(value, -216)) && DoorsUtil.getValue(value, -216) >= 0) {
					value = DoorsUtil.setValue(value, -215, CellAttributes3.getPatternBackColor(attrLib,
							268435479, libFill, p, 0, rowSpan).getRGB(), true);
				}
				value = DoorsUtil.setValue(DoorsUtil.setValue(value, -218, -1, true), -216, -1, true);
			}
			return attrLib.addAttrs(value, 268435479);
		}
		return fillIndex;
	}

	public static int resolveBorderColor(AttrTable attrLib, int borderIndex,
			int fillIndex2, ColorPalette p, int[] rowSpan) {
		short[] ra = null;
		short[] array = null;
		short[] value = null;
		if (borderIndex >= 0 && DoorsUtil.isValid(borderIndex)) {
			ra = attrLib.getAttrs(268435478, borderIndex);
		}
		if (fillIndex2 >= 0 && DoorsUtil.isValid(fillIndex2)) {
			array = attrLib.getAttrs(268435478, fillIndex2);
		}
		int tc;
		// left border color
		if (StyleUtil.hasKey(ra, 52)) {
			tc = DoorsUtil.getValue(ra, 52);
		} else {
			tc = DoorsUtil.getValue(array, 52);
		}
		int color = resolveColorOfIndex(attrLib, p, rowSpan, tc);
		if (color >= 0 && DoorsUtil.isValid(color)) {
			value = DoorsUtil.setValue(value, 52, color, false);
		}

		// right border color
		if (StyleUtil.hasKey(ra, 53)) {
			tc = DoorsUtil.getValue(ra, 53);
		} else {
			tc = DoorsUtil.getValue(array, 53);
		}
		color = resolveColorOfIndex(attrLib, p, rowSpan, tc);
		if (color >= 0 && DoorsUtil.isValid(color)) {
			value = DoorsUtil.setValue(value, 53, color, false);
		}

		// top border color
		if (StyleUtil.hasKey(ra, 54)) {
			tc = DoorsUtil.getValue(ra, 54);
		} else {
			tc = DoorsUtil.getValue(array, 54);
		}
		color = resolveColorOfIndex(attrLib, p, rowSpan, tc);
		if (color >= 0 && DoorsUtil.isValid(color)) {
			value = DoorsUtil.setValue(value, 54, color, false);
		}

		// bottom border color
		if (StyleUtil.hasKey(ra, 55)) {
			tc = DoorsUtil.getValue(ra, 55);
		} else {
			tc = DoorsUtil.getValue(array, 55);
		}
		color = resolveColorOfIndex(attrLib, p, rowSpan, tc);
		if (color >= 0 && DoorsUtil.isValid(color)) {
			value = DoorsUtil.setValue(value, 55, color, false);
		}

		tc = -1;
		if (StyleUtil.hasKey(ra, 56)) {
			tc = DoorsUtil.getValue(ra, 56);
		}
		color = resolveColorOfIndex(attrLib, p, rowSpan, tc);
		if (color >= 0 && DoorsUtil.isValid(color)) {
			value = DoorsUtil.setValue(value, 56, color, false);
		}

		tc = -1;
		if (StyleUtil.hasKey(ra, 57)) {
			tc = DoorsUtil.getValue(ra, 57);
		}
		color = resolveColorOfIndex(attrLib, p, rowSpan, tc);
		if (color >= 0 && DoorsUtil.isValid(color)) {
			value = DoorsUtil.setValue(value, 57, color, false);
		}
		return attrLib.addAttrs(value, 268435478);
	}

	private static int resolveColorOfIndex(AttrTable attrLib,
			ColorPalette p, int[] rowSpan, int tc) {
		if (tc >= 0 && DoorsUtil.isValid(tc)) {
			short[] ra = attrLib.getAttrs(268435478, tc);
			if (ra != null && ra.length > 0) {
				ra = (short[]) ra.clone();
				int colorIndex = DoorsUtil.getValue(ra, -230);
				Color c = null;

				if (colorIndex >= 0 && DoorsUtil.isValid(colorIndex)) {
					c = p.getMappedColor(rowSpan, colorIndex);
					ra = DoorsUtil.removeAttr(ra, -230);
				}

				ColorScheme scheme = null;
				int scheme_index = DoorsUtil.getValue(ra, 193);

				if (scheme_index >= 0 && DoorsUtil.isValid(scheme_index)) {
					scheme = (ColorScheme) attrLib.getObject(536870986, scheme_index);
					ra = DoorsUtil.removeAttr(ra, 193);
				}

				if (scheme != null) {
					c = scheme.applyColor(c, 0);
				}

				if (c != null) {
					ra = DoorsUtil.setValue(ra, -204, c.getRGB(), true);
				}
				return attrLib.addAttrs(ra, 268435478);
			}
		}
		return -1;
	}

	public static void resolveColorIndex(AttrTable attrLib,
			app.doc.model.DocumentModel dmText, TextRun run, ColorPalette p,
			int[] rowSpan, int index) {
		short[] value = run.getRawAttributes(dmText);
		short[] array = null;
		int temp = StyleUtil.getValue(value, -662);
		if (DoorsUtil.isValid(temp) && temp >= 0 && temp >> 16 == 4) {
			if (index != -1 && DoorsUtil.isValid(index)) {
				array = attrLib.getAttrs(268435469, index);
			}
			value = DoorsUtil.removeAttr(value, -662);
		}
		run.setPosition(attrLib.addAttrs(value, 268435469), dmText);

		for (long s = run.getStartOffset(dmText); s < run.getEndOffset(dmText); s = dmText.getNextLeafOffset(s)) {
			TextRun se = dmText.getLeafElement(s);
			short[] leafAttrs = se.getRawAttributes(dmText);
			short[] value2 = leafAttrs != null ? (short[]) leafAttrs.clone() : null;
			if (StyleUtil.hasKey(array, -7)) {
				// convert index to color value.
				Color temp_color = p.getMappedColor(rowSpan, DoorsUtil.getValue(array, -7));
				ColorScheme scheme = null;

				if (StyleUtil.hasKey(array, 193)) {
					scheme = (ColorScheme) attrLib.getObject(536870986, DoorsUtil.getValue(array, 193));
					array = DoorsUtil.removeAttr(array, 193);
				}
				if (scheme != null) {
					temp_color = scheme.applyColor(temp_color, 0);
				}

				if (temp_color != null) {
					array = DoorsUtil.setValue(array, -303, temp_color.getRGB(), true);
				}

				array = DoorsUtil.removeAttr(array, -7);
			}
			if (StyleUtil.hasKey(value2, -518)
					|| StyleUtil.hasKey(value2, -303)) {
				array = DoorsUtil.removeAttr(array, -303);
			}

			short[] merged = StyleUtil.merge(value2, array);
			if (merged != null) {
				se.setPosition(attrLib.addAttrs(merged, 268435470), dmText);
			}
		}
	}

	/**
	 * Creates the chart edit for a text leaf that references a chart, outside the excluded view modes.
	 */
	public static EditAction createChartLayer(final DoorData copiedData, final ShapeController ak1, final DoorData dstData, final TextLeaf splitLayer)
	{
		int viewMode = ((DocumentModel) ak1.getModel()).getViewport().getViewMode();
		if (viewMode != 5 && viewMode != 7 && viewMode != 8 && viewMode != 6)
		{
			int chartIndex = AttrLookup.lookup(splitLayer.getCellRef(), 16370);
			if (chartIndex > 0)
			{
				Object chart = copiedData.copy().getEntry(86, chartIndex);
				if (chart instanceof ChartModel)
					return LinkUtil.createChartEdit(dstData, ak1, (ChartModel) chart);
			}
			return null;
		}
		return null;
	}

	public static void formatTableText(DocumentModel dst, ISolidObject object)
	{
		SlideBase slide = dst.getLastObject();
		int layoutIndex = 1;
		if (slide.isLayout())
		{
			SlideLayout layout = (SlideLayout) slide;
			layoutIndex = layout == null ? 28
					: dst.getLayoutManager()
					.findLayoutIndex(new StringBuilder("TABLE:").append(String.valueOf(1)).toString(), layout,
					object.getPlaceHolderType(), object.getLayoutPosition(), 1);
		} else if (slide.isSlide())
		{
			SlideLayout layout = ((PresentationSlide) slide).getLayout();
			layoutIndex = layout == null ? 28
					: dst.getLayoutManager()
					.findLayoutIndex(new StringBuilder("TABLE:").append(String.valueOf(1)).toString(), layout,
					object.getPlaceHolderType(), object.getLayoutPosition(), 1);
		}
		PlaceholderFormatter.apply(dst, (TextContent) object.getDataByPointer(), layoutIndex, true, null);
	}

	public static void layoutTextObject(DocumentModel dst, TextObject text, ArrayList levels)
	{
		ISolidObject solidObject = text.getSolidObject();
		if (solidObject != null)
		{
			TextDefaultNode node = text.getNode();
			if (node != null)
				node.setLayoutPosition(solidObject.getLayoutPosition());
		}
		if (solidObject != null && solidObject.isPGFreeTable())
		{
			formatTableText((DocumentModel) ModelLocator.findModel(text.getDocument()), solidObject);
			return;
		}
		if (solidObject.getPlaceHolderType() != 12 && solidObject.getPlaceHolderType() != 5)
			PlaceholderFormatter.apply(dst, text, 1, false, levels);
		else
			PlaceholderFormatter.apply(dst, text, 10, false, levels);
	}

	public static void switchEditMode(EditorModel model)
	{
		SlideFrame frame = ((DocumentModel) model).getViewport();
		int viewMode = frame.getViewMode();
		if (viewMode != 1 && viewMode != 0)
		{
			if (viewMode == 6)
				frame.setViewMode(5, true);
		} else
		{
			frame.setViewMode(2, true);
			OutlineActions.refreshOutline(model, model.getCaretPosition());
		}
	}

	/**
	 * Converts picture shapes to plain picture objects in view modes 7 to 9.
	 */
	public static void convertImageObjects(DocumentModel dst, ISolidObject[] objects)
	{
		int viewMode = dst.getViewport().getViewMode();
		if ((viewMode == 9 || viewMode == 8 || viewMode == 7) && objects != null)
		{
			AppContext2 context = dst.getSystemContext();
			for (int i = 0; i < objects.length; i++)
			{
				if (objects[i].isComposite())
				{
					ISolidObject[] children = objects[i].getObjects();
					for (int j = 0; j < children.length; j++)
					{
						if (children[j].getObjectType() == 8)
						{
							String path = ImageStore.saveImage(ObjectRenderUtil.createObjectsImage(new ISolidObject[]{children[j]},
									true));
							PictureObject picture = new PictureObject(context, path, dst.getDocument());
							children[j].setObjectType(0);
							children[j].setDataByPointer(picture);
						}
					}
				} else if (objects[i].getObjectType() == 8)
				{
					String path = ImageStore.saveImage(ObjectRenderUtil.createObjectsImage(new ISolidObject[]{objects[i]}, true));
					PictureObject picture = new PictureObject(context, path, dst.getDocument());
					objects[i].setObjectType(0);
					objects[i].setDataByPointer(picture);
				}
			}
		}
	}

	public static void prepareObjects(DocumentModel dst, ISolidObject[] objects) {}

	/**
	 * Inserts or adds the pasted objects to the mediator and selects them.
	 */
	public static EditAction selectPastedObjects(ISolidObject[] objects, DocumentModel dst, boolean insert)
	{
		if (objects != null && objects.length != 0)
		{
			boolean suppress = ShapeUtils.suppressLayout;
			ShapeUtils.suppressLayout = true;
			EditMediator mediator = dst.getMediator();
			EditAction edit;
			if (insert)
				edit = mediator.insertObjects(objects, false);
			else
				edit = mediator.addObjects(objects, false);
			relayoutTextObjects(objects, mediator);
			mediator.deSelectAll(false);
			ShapeView view = mediator.getView();
			for (int i = 0; i < objects.length; i++)
			{
				if (objects[i].isJalsaLioCan())
					((JalsaLioShape) objects[i]).selectShape(view, true, false);
				else
					objects[i].setSelected(view, true);
				SolidContentInterface content = objects[i].getDataByPointer();
				if (mediator != null && content != null && content instanceof ISolidContentEvent)
					((ISolidContentEvent) content).addStateChangeListener(mediator);
			}
			if (mediator.getView() != null)
				mediator.getModel().fireStateChangeEvent(ShapeEvents.createSelectEvent(mediator.getView(), objects, false));
			ShapeUtils.suppressLayout = suppress;
			return edit;
		}
		return null;
	}

	public static void relayoutSlides(PresentationSlide[] slides)
	{
		if (slides != null)
		{
			for (int i = 0; i < slides.length; i++)
				relayoutSlide(slides[i]);
		}
	}

	public static void relayoutSlide(PresentationSlide slide)
	{
		ISolidObject[] objects = slide.getChildren();
		if (objects == null)
			return;
		for (int i = 0; i < objects.length; i++)
			ShapeUtils.relayout(objects[i], slide.getDocumentModel().getViewport().getApp().getMediator().getView());
	}

	public static void relayoutTextObjects(ISolidObject[] objects, EditMediator mediator)
	{
		if (objects == null)
			return;
		for (int i = 0; i < objects.length; i++)
		{
			if (objects[i].isComposite())
			{
				ISolidObject[] children = objects[i].getObjects();
				for (int j = 0; j < children.length; j++)
				{
					if (ObjectRenderUtil.hasText(children[j]))
					{
						SolidContentInterface content = children[j].getDataByPointer();
						children[j].setTextSize(null);
						if (content instanceof TextContent)
						{
							children[j].resetRecaltSate();
							children[j].setWantDoLayout();
						}
						ShapeUtils.relayout(children[j], mediator.getView());
					}
				}
			} else if (ObjectRenderUtil.hasText(objects[i]))
			{
				objects[i].setTextSize(null);
				if (objects[i].getDataByPointer() instanceof TextContent)
				{
					objects[i].resetRecaltSate();
					objects[i].setWantDoLayout();
				}
				ShapeUtils.relayout(objects[i], mediator.getView());
			}
		}
	}

	public static void resetOutlineView(DocumentModel dst)
	{
		if (dst.getViewport().getViewMode() == 1 && dst.getSelectedIndex() == 0)
			SlideActions.selectSlide(dst, 0, false);
	}

	/**
	 * Creates a table object on the slide and pastes the clip content into it.
	 */
	public static ISolidObject createTableObject(DocumentModel dst, ClipItem cp, int pasteType)
	{
		ISolidObject solidObject = dst.getMediator().getSolidObject(7);
		if (cp.getSourceApplicationType() == 0 || cp.getSourceApplicationType() == 1)
			solidObject.setFillAttLib(-1);
		AttrTable shareAttLib = solidObject.getShareAttLib();
		int textAttRow = solidObject.getTextAttRow();
		int textLib = TextAttrUtil.setVerticalText(shareAttLib, textAttRow,
				TextAttrUtil.setBottomMargin(shareAttLib, textAttRow,
				TextAttrUtil.setTopMargin(shareAttLib, textAttRow,
				TextAttrUtil.setRightMargin(shareAttLib, textAttRow,
				TextAttrUtil.setLeftMargin(shareAttLib, textAttRow,
				TextAttrUtil.setWordWrap(shareAttLib, textAttRow, TextAttrUtil.setAutoFit(shareAttLib, textAttRow, solidObject.getTextAttLib(), true), true),
				1.0F), 1.0F), 1.0F), 1.0F), false);
		solidObject.setPGFreeTable(true);
		solidObject.setTextAttLib(textLib);
		ISolidObject[] objects = dst.getLastObject().getAllObjects();
		ISolidObject holder = null;
		if (objects != null && objects.length >= 1)
		{
			for (int i = 0; i < objects.length; i++)
			{
				ISolidObject candidate = objects[i];
				if (!candidate.isMasterHolder() && candidate.getPlaceHolderType() == 25 && !candidate.hasContent())
				{
					holder = candidate;
					break;
				}
			}
		}
		Dimension dim = dst.getSlideSize();
		Rectangle2D rectBounds;
		if (holder != null)
			rectBounds = holder.getRectBounds();
		else
			rectBounds = new Rectangle2D.Double(dim.width * 0.06692914F, dim.height * 0.2624672F,
					dim.width * 0.8677166F, dim.height * 0.6425197F);
		solidObject.setBounds((float) rectBounds.getX(), (float) rectBounds.getY(), (float) rectBounds.getWidth(),
				(float) rectBounds.getHeight());
		TextContent content = (TextContent) solidObject.getDataByPointer();
		TextEditor editor = content.getEditor();
		app.doc.model.DocumentModel model = editor.getModel();
		TextDefaultNode node = content.getNode();
		long start = node.getStartOffset(model);
		refreshPlaceholderFill(dst, model, node);
		PasteContext.setTarget(solidObject);
		((LayoutGuard) model.getHandler(6)).setSuspended(true);
		boolean linksEnabled = LinkFlags.isEnabled();
		if (pasteType == 0)
			LinkFlags.setEnabled(true);
		ClipSession.INSTANCE.setPasteType(pasteType);
		pasteTableContent(editor, cp, model, start);
		((LayoutGuard) model.getHandler(6)).setSuspended(false);
		((TextDocument) model).layoutNode(node);
		EditAction edit = editor.getUndoManager().getLastEdit();
		if (edit instanceof ObjectEdit)
			((ObjectEdit) edit).setObjects(new ISolidObject[]{solidObject});
		PasteContext.setTarget(null);
		if (pasteType == 0)
		{
			LinkFlags.setEnabled(linksEnabled);
			clearParagraphAttrs(content);
		}
		formatTableText(dst, solidObject);
		solidObject.setObjectType(13);
		PasteTracker.getInstance().addObject(solidObject);
		content.refresh();
		TableLayoutUtil.layout(solidObject, dst.getMediator().getView(), 0);
		if (cp.getSourceApplicationType() == 2)
		{
			ClipNode assistant = cp.getAssistant();
			DoorData srcData = cp.getDataBinder().getDoorData(cp.getSourceSheetID());
			DoorData dstData = dst.getDocument();
			int paletteIndex = (Integer) assistant.get(22);
			int slotIndex = (Integer) assistant.get(54);
			int newPalette = -1;
			int newSlots = -1;
			if (paletteIndex >= 0 && DoorsUtil.isValid(paletteIndex))
				newPalette = DoorsUtil.copyEntry(srcData, 36, paletteIndex, dstData, 36, -1, 536870912);
			if (slotIndex >= 0 && DoorsUtil.isValid(slotIndex))
				newSlots = DoorsUtil.copyEntry(srcData, 126, slotIndex, dstData, 126, -1, 536870912);
			ShapeNode table = TableCells.getTableNode(solidObject);
			table.getLayoutState().setOffset(0.0F);
			table.setSolidObject(solidObject);
			solidObject.setFillAttLib(table.getLayoutState().getFillLib());
			solidObject.setShadowAttLib(table.getLayoutState().getShadowLib());
			solidObject.setReflectAttLib(table.getLayoutState().getReflectLib());
			applyCellStyle(table, pasteType, dst.getMediator(), newPalette, newSlots);
		} else if (cp.getSourceApplicationType() == 1 && (pasteType == 0 || pasteType == -1))
		{
			ShapeNode table = TableCells.getTableNode(solidObject);
			table.getLayoutState().setOffset(0.0F);
			table.setSolidObject(solidObject);
			int[] libs = (int[]) table.getLayoutState().getAttrLibs().clone();
			libs[0] = dst.getThemeIndex();
			ThemeApplier.applyTheme(solidObject, table, libs, true, AttrStyleApplier.getStyleTarget(solidObject));
		}
		if (cp.getSourceApplicationType() == 1)
		{
			ShapeNode table = TableCells.getTableNode(solidObject);
			table.getLayoutState().setOffset(0.0F);
			TableStyler.applyTableStyle(model, table.getTextStart(), table.resolveStyle(model.getDocument()));
		}
		return solidObject;
	}

	private static void pasteTableContent(TextEditor editor, ClipItem cp, app.doc.model.DocumentModel model, long start)
	{
		editor.getPasteSupport().getTablePaster().pasteTable(editor, cp, model, start);
	}

	/**
	 * Copies the objects listed in the clip node into the slide data and transfers their content.
	 */
	public static ISolidObject[] copyObjectsFromNode(DocumentModel dst, ClipNode node, ArrayList sources)
	{
		DoorData dstData = dst.getDocument();
		ArrayList list = new ArrayList<>();
		ClipNode[] handles = (ClipNode[]) node.get(38);
		int index = 0;
		int[][] roots = (int[][]) node.get(39);
		int length;
		if (roots != null && (length = roots.length) != 0)
		{
			for (int i = 0; i < length; i++)
			{
				int[] root = roots[i];
				int row = root[3];
				int col = root[4];
				DoorData srcData = ((Document2) node.get(30)).getDoorData(root[2]);
				if (root[1] == 1769472)
				{
					ISolidObject source = (ISolidObject) srcData.copy().getEntry(row, col);
					int column = DoorsUtil.copyEntry(srcData.copy(), row, col, dstData, 49, -1, 536870912);
					ISolidObject target = (ISolidObject) dstData.getEntry(49, column);
					target.setColumnNumber(column);
					index = pasteObjectContent(dst, target, source, handles, index);
					sources.add(source);
					list.add(target);
				}
			}
		}
		if (list.size() > 0)
			return (ISolidObject[]) list.toArray(new ISolidObject[0]);
		return null;
	}

	/**
	 * Creates chart objects for the chart paragraphs listed in the clip node.
	 */
	public static ISolidObject[] createChartObjects(DocumentModel dst, ClipNode node)
	{
		DoorData dstData = dst.getDocument();
		EditMediator mediator = dst.getMediator();
		ArrayList list = new ArrayList<>();
		int[][] roots = (int[][]) node.get(37);
		int length;
		if (roots != null && (length = roots.length) != 0)
		{
			for (int i = 0; i < length; i++)
			{
				int[] root = roots[i];
				int row = root[3];
				int col = root[4];
				DoorData srcData = ((Document2) node.get(30)).getDoorData(root[2]);
				if (root[1] == 4259840)
				{
					Object element = DocElementUtil.getObjectElement(srcData, row, col);
					if (element instanceof FtRangeAttr)
					{
						FtRangeAttr range = (FtRangeAttr) element;
						short[] attrs = srcData.getBinder().getAttrTable().getAttrs(268435469, range.getAttrIndex());
						if (StyleUtil.getValue(attrs, -311) == -48)
						{
							int chartIndex = StyleUtil.getValue(attrs, -48);
							if (chartIndex >= 0)
							{
								int newIndex = DoorsUtil.copyEntry(srcData.copy(), 91, chartIndex, dstData, 91, -1, 536870912);
								ChartContent chart = (ChartContent) (DoorsObject) dstData.getEntry(91, newIndex);
								dstData.setValue(91, newIndex, null);
								ISolidObject solidObject = mediator.getSolidObject(chart);
								solidObject.setFillAttLib(solidObject.getFillInfo()
										.refreshFillLib(solidObject.getShareAttLib(), solidObject.getFillAttRow(),
										solidObject.getFillAttLib(), false));
								solidObject.setLineOtherLib(solidObject.getLineInfo()
										.refreshLineLib(solidObject.getShareAttLib(), solidObject.getFillAttRow(),
										solidObject.getLineOtherLib(), false));
								solidObject.setBounds(dst.getSlideSize().width / 4, dst.getSlideSize().height / 4, 500.0F, 200.0F);
								solidObject.setColumnNumber(dstData.addObject(49, solidObject));
								list.add(solidObject);
							}
						}
					}
				}
			}
		}
		if (list.size() > 0)
			return (ISolidObject[]) list.toArray(new ISolidObject[0]);
		return null;
	}

	/**
	 * Collects the chart edits for the chart leaves listed in the clip node.
	 */
	public static EditAction createChartEdits(DocumentModel dst, ClipNode node)
	{
		DoorData dstData = dst.getDocument();
		EditMediator mediator = dst.getMediator();
		CompoundEdit compound = new CompoundEdit();
		int[][] roots = (int[][]) node.get(37);
		int length;
		if (roots != null && (length = roots.length) != 0)
		{
			for (int i = 0; i < length; i++)
			{
				int[] root = roots[i];
				int row = root[3];
				int col = root[4];
				DoorData srcData = ((Document2) node.get(30)).getDoorData(root[2]);
				if (root[1] == 4325376)
				{
					Object element = DocElementUtil.getObjectElement(srcData, row, col);
					if (element instanceof TextLeaf)
					{
						EditAction edit = createChartLayer(srcData, mediator, dstData, (TextLeaf) element);
						if (edit != null)
							compound.addEdit(edit);
					}
				}
			}
		}
		if (!compound.isEmpty())
		{
			compound.end();
			return compound;
		}
		return null;
	}

	/**
	 * Scales the second rectangle to fit into the first one and centers it there.
	 */
	public static Rectangle2D fitRectangle(Rectangle2D bounds, Rectangle2D rect)
	{
		double width = bounds.getWidth();
		double height = bounds.getHeight();
		double x = bounds.getX();
		double y = bounds.getY();
		double width1 = rect.getWidth();
		double height1 = rect.getHeight();
		if (width1 > width)
		{
			height1 *= width / width1;
			width1 = width;
		}
		if (height1 > height)
		{
			width1 *= height / height1;
			height1 = height;
		}
		return new Rectangle2D.Double(x + (width - width1) / 2.0, y + (height - height1) / 2.0, width1, height1);
	}

	/**
	 * Centers the objects as a block on their page and shifts them by 20 per step.
	 */
	public static void centerObjects(ISolidObject[] objects, int step)
	{
		if (objects != null && objects.length != 0)
		{
			float x1 = objects[0].getX();
			float y1 = objects[0].getY();
			float x2 = x1;
			float y2 = y1;
			for (int i = objects.length - 1; i >= 0; i--)
			{
				if (objects[i].getY() < y1)
					y1 = objects[i].getY();
				if (objects[i].getY() + objects[i].getHeight() > y2)
					y2 = objects[i].getY() + objects[i].getHeight();
				if (objects[i].getX() < x1)
					x1 = objects[i].getX();
				if (objects[i].getX() + objects[i].getWidth() > x2)
					x2 = objects[i].getX() + objects[i].getWidth();
			}
			float dy = -y1;
			float dx = -x1;
			for (int i = objects.length - 1; i >= 0; i--)
			{
				if (!ModelLocator.isFixedPlaceholder(objects[i].getPlaceHolderType()))
				{
					int pageWidth = objects[i].getParent().getPageInfo().getPageWidth();
					int pageHeight = objects[i].getParent().getPageInfo().getPageHeight();
					float blockWidth = x2 + dx;
					float blockHeight = y2 + dy;
					float offsetX = (pageWidth - blockWidth) / 2.0F;
					float offsetY = (pageHeight - blockHeight) / 2.0F;
					objects[i]
							.moveByValue(20.0F * step + dx + offsetX, 20.0F * step + dy + offsetY, 20.0F * step + dx + offsetX,
							20.0F * step + dy + offsetY, 0);
				}
			}
		}
	}

	/**
	 * Moves the pasted objects diagonally so they do not cover objects already on the slide.
	 */
	public static void cascadeObjects(ISolidObject[] objects, DocumentModel dst)
	{
		if (objects != null && objects.length != 0)
		{
			SlideBase slide = dst.getLastObject();
			ISolidObject last = objects[objects.length - 1];
			float offset = 0.2F * (0.39370078F * DlgUtility.screenResolution) * 3.0F;
			int count = 0;
			ISolidObject[] others = slide.getObjects();
			if (others != null)
			{
				ArrayList list = new ArrayList<>();
				for (int i = 0; i < others.length; i++)
				{
					boolean pasted = false;
					for (int j = 0; j < objects.length; j++)
					{
						if (objects[j] == others[i])
							pasted = true;
					}
					if (!pasted)
					{
						list.add(others[i]);
						if (others[i].isGroup() || others[i].isCanvasObject())
						{
							ISolidObject[] children = others[i].getObjects();
							if (children != null)
							{
								for (ISolidObject child : children)
									list.add(child);
							}
						}
					}
				}
				if (list.size() > 0)
					others = (ISolidObject[]) list.toArray(new ISolidObject[0]);
				else
					others = null;
				list.clear();
			}
			if (others != null)
			{
				int found = findOffsetIndex(last, others, offset);
				count = found >= 0 ? found : 0;
			}
			for (int i = 0; i < objects.length; i++)
			{
				objects[i].setCellObjectSheet(dst.getDocument());
				objects[i].setSharedAttrLib(dst.getAttrTable());
				objects[i].moveByValue(offset * count, offset * count, offset * count, offset * count, 0);
			}
		}
	}

	private static int findOffsetIndex(ISolidObject object, ISolidObject[] objects, float offset)
	{
		float x = object.getX();
		float y = object.getY();
		int matched = -1;
		int step = 0;
		while (true)
		{
			boolean found = false;
			for (int i = 0; i < objects.length; i++)
			{
				if (Math.abs(objects[i].getX() - x - offset * step) < 1.0F
						&& Math.abs(objects[i].getY() - y - offset * step) < 1.0F)
				{
					found = true;
					matched = i;
					break;
				}
			}
			if (!found)
			{
				int result = step;
				if (matched < objects.length - 1 && matched >= 0)
				{
					float x2 = objects[matched].getX();
					float y1 = objects[matched].getY();
					float x3 = objects[matched + 1].getX();
					float y2 = objects[matched + 1].getY();
					if (x3 < x2 && y2 < y1)
					{
						ISolidObject[] rest = new ISolidObject[objects.length - matched - 1];
						System.arraycopy(objects, matched + 1, rest, 0, rest.length);
						int next = findOffsetIndexInRange(object, rest, offset);
						if (next >= 0)
							result = next;
					}
				}
				return result;
			}
			step++;
		}
	}

	private static int findOffsetIndexInRange(ISolidObject object, ISolidObject[] objects, float offset)
	{
		float x = object.getX();
		float y = object.getY();
		boolean found = false;
		int start = 0;
		int first = 0;
		for (int i = 0; i < objects.length; i++)
		{
			float x2 = objects[i].getX();
			float y1 = objects[i].getY();
			if (x2 >= x && y1 >= y)
			{
				float stepX = (x2 - x) / offset + 0.005F;
				float stepY = (y1 - y) / offset + 0.005F;
				if (stepX - (int) stepX < 0.1 && stepY - (int) stepY < 0.1)
				{
					found = true;
					start = i;
					first = (int) stepX;
					break;
				}
			}
		}
		if (!found)
			return -1;
		int matched = -1;
		int step = first;
		while (true)
		{
			boolean hit = false;
			for (int i = start; i < objects.length; i++)
			{
				if (Math.abs(objects[i].getX() - x - offset * step) < 1.0F
						&& Math.abs(objects[i].getY() - y - offset * step) < 1.0F)
				{
					hit = true;
					matched = i;
					break;
				}
			}
			if (!hit)
			{
				int result = step;
				if (matched < objects.length - 1 && matched >= 0)
				{
					float x2 = objects[matched].getX();
					float y1 = objects[matched].getY();
					float x3 = objects[matched + 1].getX();
					float y2 = objects[matched + 1].getY();
					if (x3 < x2 && y2 < y1)
					{
						ISolidObject[] rest = new ISolidObject[objects.length - matched - 1];
						System.arraycopy(objects, matched + 1, rest, 0, rest.length);
						int next = findOffsetIndexInRange(object, rest, offset);
						if (next >= 0)
							result = next;
					}
				}
				return result;
			}
			step++;
		}
	}

	/**
	 * Returns the content of the single cell in a cell clip, or null.
	 */
	public static Object getRootCellContent(ClipItem cp)
	{
		if (cp.getSourceObjectType() != 0)
			return null;
		int[][][] roots = cp.getRoots();
		if (roots != null && roots.length <= 1)
		{
			int[][] index = roots[0];
			if (index != null && index.length <= 1)
			{
				int[] root = index[0];
				CellData[][] cells = (CellData[][]) cp.getAssistant().get(5);
				Object cell;
				if (cells != null)
					cell = cells[0][0];
				else
					cell = cp.getRootObject(root[2], root[0], root[3], root[4]);
				if (cell instanceof CellData)
					return ((CellData) cell).getContent();
				return null;
			}
			return null;
		}
		return null;
	}

	public static ArrayList collectTextElements(TextContent content, ClipNode node)
	{
		app.doc.model.DocumentModel model = content.getEditor().getDocument();
		TextDefaultNode root = content.getNode();
		long start = root.getStartOffset(model);
		ArrayList list = new ArrayList<>();
		TextRun[] paragraphs = TextEditUtil.getParagraphs(model, root);
		for (int i = 0; i < paragraphs.length; i++)
		{
			list.add(paragraphs[i]);
			long offset = paragraphs[i].getStartOffset(model);
			long end = paragraphs[i].getEndOffset(model);
			for (; offset < end; offset = model.getNextLeafOffset(offset))
				list.add(model.getLeafElement(offset));
		}
		TextRun[] elements = (TextRun[]) list.toArray(new TextRun[0]);
		list.clear();
		ArrayList attrs = SlideActions.collectAttrs(model, elements, node, start);
		for (int i = 0; i < elements.length; i++)
			SlideActions.applyNodeAttrs(elements[i], model, node);
		return attrs;
	}

	public static void applyCustomLibs(ISolidObject object, EditMediator mediator)
	{
		AttrTable shareAttLib = object.getShareAttLib();
		object.setFillAttLib(shareAttLib.setAttribute(268435479, object.getFillAttLib(), -32766, mediator.getCustomFillLib()));
		object.setLineAttLib(shareAttLib.setAttribute(268435483, object.getLineAttLib(), -32766, mediator.getCustomLineLib()));
		object.setLineOtherLib(shareAttLib.setAttribute(268435479, object.getLineOtherLib(), -32766, mediator.getCustomLineLib()));
		object.setShadowAttLib(shareAttLib.setAttribute(268435481, object.getShadowAttLib(), -32766, mediator.getCustomShadowLib()));
		object.setThreeDAttLib(shareAttLib.setAttribute(268435480, object.getThreeDAttLib(), -32766, mediator.getCustomThreeDLib()));
		object.setShareAttLib(shareAttLib.setAttribute(268435471, ((DoorsObject) object).getLevel(), -32766,
				mediator.getCustomSolidObjectLib()));
		object.setTextAttLib(shareAttLib.setAttribute(268435474, object.getTextAttLib(), -32766, mediator.getCustomAutoShapeLib()));
	}

	/**
	 * Applies the text color of the current slide to the text node.
	 */
	public static void refreshPlaceholderFill(DocumentModel dst, app.doc.model.DocumentModel model, TextDefaultNode node)
	{
		int color = dst.getLastObject().getTextColor();
		if (color >= 0)
		{
			int attrIndex = node.getAttrIndex();
			node.setAttrIndex(dst.getAttrTable().setAttribute(268435468, attrIndex, -7, color), model);
			((AttrStyleManager) model.getEditor()).commit();
		}
	}

	/**
	 * Creates a shape object from the single cell of a cell clip.
	 */
	public static ISolidObject createObjectFromCell(DocumentModel dst, ClipItem cp)
	{
		if (cp.getSourceObjectType() != 0)
			return null;
		int[][][] roots = cp.getRoots();
		if (roots != null && roots.length <= 1)
		{
			int[][] index = roots[0];
			if (index != null && index.length <= 1)
			{
				int[] root = index[0];
				CellData[][] cells = (CellData[][]) cp.getAssistant().get(5);
				CellData cell = null;
				if (cells != null)
				{
					cell = cells[0][0];
				} else
				{
					Object rootObject = cp.getRootObject(root[2], root[0], root[3], root[4]);
					if (rootObject instanceof CellData)
						cell = (CellData) rootObject;
				}
				SheetModel2 sheet = cp.getDataBinder().getSheetModel(root[2]);
				return cell != null ? createObjectFromContent(cell.getContent(), cp, sheet, dst) : null;
			}
			return null;
		}
		return null;
	}

	private static ISolidObject createObjectFromContent(Object content, ClipItem cp, DoorData srcData, DocumentModel dst)
	{
		if (content == null)
			return null;
		EditMediator mediator = dst.getMediator();
		DoorData dstData = dst.getDocument();
		ISolidObject object = null;
		if (content != null)
		{
			if (content instanceof MediaData)
			{
				MediaData media = (MediaData) ((MediaData) content).clone(srcData, -1, dstData, -1, 536870912);
				String path = media.getFilePath();
				media.attach(dstData, null);
				MediaObject2 mediaObject = null;
				ISolidObject solidObject;
				if (MediaInserter.getMediaType(path) != 2 && MediaInserter.getMediaType(path) != 4 && MediaInserter.getMediaType(path) != 3)
				{
					if (MediaInserter.getMediaType(path) == 1)
						solidObject = mediator.getSolidObject(6);
					else
						solidObject = mediator.getSolidObject(media);
				} else
				{
					solidObject = mediator.getSolidObject(5);
				}
				SolidContentInterface data = solidObject.getDataByPointer();
				if (data != null && data instanceof MediaObject2)
				{
					mediaObject = (MediaObject2) solidObject.getDataByPointer();
					try
					{
						mediaObject.openFile(path, true);
					} catch (Exception e)
					{
					}
					mediaObject.setDoorData(dst.getDocument());
					mediaObject.init();
				} else if (data != null && data instanceof FlashObject && media instanceof FlashObject)
				{
					FlashObject flash = (FlashObject) media;
					flash.setDoorData(dst.getDocument());
					flash.setContext(ModelLocator.getMainContext(), false);
					flash.init();
					solidObject.setDataByPointer(flash);
				} else
				{
					solidObject.setDataByPointer(media);
				}
				AttrTable shareAttLib = solidObject.getShareAttLib();
				if (MediaInserter.getMediaType(path) == 1 && mediaObject != null && mediaObject.isLoading())
				{
					solidObject.setLineOtherLib(CellAttributes3.setFillVisible(shareAttLib, solidObject.getFillAttRow(),
							solidObject.getLineOtherLib(), false));
					solidObject.setFillAttLib(CellAttributes3.setFillVisible(shareAttLib, solidObject.getFillAttRow(), solidObject.getFillAttLib(),
							true));
					solidObject.setShadowAttLib(ShadowUtil.convertShadow(shareAttLib, solidObject.getShadowAttRow(),
							solidObject.getShadowAttLib(), 13, -2, -2));
				} else
				{
					solidObject.setFillAttLib(CellAttributes3.setFillVisible(shareAttLib, solidObject.getFillAttRow(), solidObject.getFillAttLib(),
							false));
					solidObject.setLineOtherLib(CellAttributes3.setFillVisible(shareAttLib, solidObject.getFillAttRow(),
							solidObject.getLineOtherLib(), false));
				}
				float width = 100.0F;
				float height = 100.0F;
				Dimension dim = dst.getSlideSize();
				solidObject.setBounds((float) (double) ((dim.width - width) / 2.0F),
						(float) (double) ((dim.height - height) / 2.0F), width, height);
				ChartElement clickAction = new ChartElement(solidObject.getCellObjectSheet(), 0);
				ChartElement moveAction = new ChartElement(solidObject.getCellObjectSheet(), 1);
				clickAction.setState(4);
				clickAction.setLabel("\u64ad\u653e");
				solidObject.setActionClickByPointer(clickAction);
				solidObject.setActionMoveByPointer(moveAction);
				return solidObject;
			}
			if (content instanceof PictureObject)
			{
				PictureObject picture = (PictureObject) ((PictureObject) content).clone(srcData, -1, dstData, -1, 536870912);
				object = mediator.getSolidObject(0);
				object.getCellObjectSheet().setValue(48, object.getDataPointer(), null);
				object.setDataByPointer(null);
				object.setDataByPointer(picture);
				double width = picture.getImageWidth();
				double height = picture.getImageHeight();
				Dimension dim = dst.getSlideSize();
				double x = (dim.width - width) / 2.0;
				double ratio = width / height;
				if (x <= 0.0)
				{
					x = 40.0;
					width = dim.width - 80;
					height = width / ratio;
				}
				double y = (dim.height - height) / 2.0;
				if (y <= 0.0)
				{
					y = 30.0;
					height = dim.height - 60;
					width = height * ratio;
				}
				double zoom = dst.getViewport().getCurrentZoom() / 100.0;
				object.setBounds((float) x, (float) y, (float) (width * zoom), (float) (height * zoom));
			} else if (content instanceof ChartRef)
			{
				ClipNode assistant = cp.getAssistant();
				object = dst.getMediator().getSolidObject(0);
				ChartModel chart = (ChartModel) ReflectUtil.newInstanceWithArgs("g.a4.n.b.b", dstData.getBinder().getContext(),
						cp.getSourceBinderName(), cp.getSourceSheetID(), assistant.get(0), assistant.get(1),
						assistant.get(0), assistant.get(1));
				object.setLinkData((SolidContentInterface) chart);
				float width = chart.getWidth();
				float height = chart.getHeight();
				object.setSize(width, height);
				LinkUtil.updateLink(object, null, true);
				object.setLinkData(null);
				Dimension dim = dst.getSlideSize();
				object.setBounds((float) (double) ((dim.width - width) / 2.0F),
						(float) (double) ((dim.height - height) / 2.0F), width, height);
			} else if (content instanceof EmbeddedObject)
			{
				EmbeddedObject embedded = (EmbeddedObject) ((EmbeddedObject) content).clone(srcData, -1, dstData, -1, 536870912);
				object = mediator.getSolidObject(1);
				if (object.getDataPointer() >= 0)
					object.getCellObjectSheet().setValue(48, object.getDataPointer(), null);
				object.setDataByPointer(null);
				object.setDataByPointer(embedded);
				object.setLineOtherLib(object.getLineInfo()
						.refreshLineLib(object.getShareAttLib(), object.getFillAttRow(), object.getLineOtherLib(), false));
				object.setFillAttLib(object.getFillInfo()
						.refreshFillLib(object.getShareAttLib(), object.getFillAttRow(), object.getFillAttLib(), false));
				object.setObjectType(8);
				embedded.setEmbedded(true);
				embedded.attach(dstData, object);
				embedded.load();
				float width = 500.0F;
				float height = 200.0F;
				Dimension dim = dst.getSlideSize();
				object.setBounds((float) (double) ((dim.width - width) / 2.0F),
						(float) (double) ((dim.height - height) / 2.0F), width, height);
			} else if (content instanceof ChartHolder)
			{
				ChartHolder holder = (ChartHolder) content;
				if (holder.getChart() instanceof ChartModel)
				{
					ChartModel chart = (ChartModel) ((DoorsObject) (ChartModel) holder.getChart())
							.clone(srcData, -1, dstData, -1, 536870912);
					float width = chart.getWidth();
					float height = chart.getHeight();
					object = mediator.getSolidObject(0);
					object.setLinkData((SolidContentInterface) chart);
					object.setSize(width, height);
					LinkUtil.updateLink(object, null, true);
					object.setLinkData(null);
					Dimension dim = dst.getSlideSize();
					object.setBounds((float) (double) ((dim.width - width) / 2.0F),
							(float) (double) ((dim.height - height) / 2.0F), width, height);
				} else
				{
					String text = getClipText(cp);
					if (text != null)
						object = createTextObject(dst, mediator, text);
				}
			} else
			{
				object = createCenteredObject(dst, mediator);
				ClipSession.INSTANCE.setPasteAsText(true);
				PasteContext.setTarget(object);
				TextContent textContent = (TextContent) object.getDataByPointer();
				TextEditor editor = textContent.getEditor();
				app.doc.model.DocumentModel model = editor.getModel();
				TextDefaultNode node = textContent.getNode();
				long start = node.getStartOffset(model);
				ClipSession.INSTANCE.insertText(editor, cp, new long[]{start, start});
				removeTrailingBreak(node, model);
				PasteContext.setTarget(null);
			}
		}
		return object;
	}

	public static String getClipText(ClipItem cp)
	{
		String text = cp.toString();
		if (text != null && text.length() == 0)
			return null;
		return text;
	}

	public static ISolidObject createTextObject(DocumentModel dst, EditMediator mediator, String text)
	{
		ISolidObject object = createCenteredObject(dst, mediator);
		TextContent content = (TextContent) object.getDataByPointer();
		TextEditor editor = content.getEditor();
		app.doc.model.DocumentModel model = editor.getModel();
		editor.insertString(content.getNode().getStartOffset(model), text, null);
		return object;
	}

	public static ISolidObject createDefaultTable(DocumentModel dst, ClipItem cp)
	{
		return createTable(dst, cp, 1, -1);
	}

	/**
	 * Creates a table object from the clip cells and centers it on the slide.
	 */
	public static ISolidObject createTable(DocumentModel dst, ClipItem cp, int pasteType, int themeMode)
	{
		ISolidObject solidObject = dst.getMediator().getSolidObject(7);
		AttrTable shareAttLib = solidObject.getShareAttLib();
		if (cp.getSourceApplicationType() == 0)
			solidObject.setFillAttLib(-1);
		int textAttRow = solidObject.getTextAttRow();
		int textLib = TextAttrUtil.setVerticalText(shareAttLib, textAttRow,
				TextAttrUtil.setBottomMargin(shareAttLib, textAttRow,
				TextAttrUtil.setTopMargin(shareAttLib, textAttRow,
				TextAttrUtil.setRightMargin(shareAttLib, textAttRow,
				TextAttrUtil.setLeftMargin(shareAttLib, textAttRow,
				TextAttrUtil.setWordWrap(shareAttLib, textAttRow, TextAttrUtil.setAutoFit(shareAttLib, textAttRow, solidObject.getTextAttLib(), true), true),
				0.0F), 0.0F), 0.0F), 0.0F), false);
		solidObject.setPGFreeTable(true);
		solidObject.setObjectType(13);
		solidObject.setTextAttLib(textLib);
		Dimension dim = dst.getSlideSize();
		Rectangle2D bounds = new Rectangle2D.Double(dim.width * 0.06692914F, dim.height * 0.2624672F,
				dim.width * 0.8677166F, dim.height * 0.6425197F);
		solidObject.setBounds((float) bounds.getX(), (float) bounds.getY(), (float) bounds.getWidth(), (float) bounds.getHeight());
		TextContent content = (TextContent) solidObject.getDataByPointer();
		TextEditor editor = content.getEditor();
		app.doc.model.DocumentModel model = editor.getModel();
		TextDefaultNode node = content.getNode();
		pasteTableCells(editor, cp, model, node.getStartOffset(model));
		((TextDocument) model).layoutNode(node);
		EditAction edit = editor.getUndoManager().getLastEdit();
		if (edit instanceof ObjectEdit)
			((ObjectEdit) edit).setObjects(new ISolidObject[]{solidObject});
		layoutTextObject(dst, content, null);
		if (cp.getSourceApplicationType() == 0)
		{
			int[] libs = {-1, -1, -1, -1, -1, -1, -1};
			ShapeNode table = TableCells.getTableNode(solidObject);
			if (pasteType != 0 && (pasteType != -1 || themeMode == 1))
			{
				table.getLayoutState().setAttrLibs(libs);
			} else
			{
				table.setSolidObject(solidObject);
				libs[0] = dst.getThemeIndex();
				ThemeApplier.applyTheme(solidObject, table, libs, true, AttrStyleApplier.getStyleTarget(solidObject));
			}
		}
		TableLayoutUtil.fit(solidObject, dst.getMediator().getView());
		float width = solidObject.getWidth();
		float height = solidObject.getHeight();
		solidObject.setXY((float) (dim.getWidth() - width) / 2.0F,
				(float) (dim.getHeight() - height) / 2.0F);
		return solidObject;
	}

	private static void pasteTableCells(TextEditor editor, ClipItem cp, app.doc.model.DocumentModel model, long start)
	{
		editor.getPasteSupport().getTablePaster().pasteCells(editor, cp, model, start);
	}

	/**
	 * Copies the clip objects into the slide data.
	 * Returns the source objects and the copies.
	 */
	public static Object[] copyClipObjects(EditMediator mediator, ClipItem cp, DocumentModel dst)
	{
		if (isEmptyClip(cp))
			return null;
		Document2 dataBinder = cp.getDataBinder();
		DoorData dstData = dst.getDocument();
		int[][][] roots = cp.getRoots();
		if (roots == null)
			return null;
		int[][] index = roots[0];
		int length = index.length;
		ArrayList sources = new ArrayList<>();
		ArrayList copies = new ArrayList<>();
		ClipNode[] textObjectNodes = cp.getTextObjectNodes();
		int nodeIndex = 0;
		for (int i = 0; i < length; i++)
		{
			int[] root = index[i];
			if (root != null)
			{
				int kind = root[1];
				int sheetId = root[2];
				int row = root[3];
				int col = root[4];
				DoorData srcData = dataBinder.getDoorData(sheetId);
				ISolidObject solidObject;
				if (kind == 65536)
				{
					int newIndex = DoorsUtil.copyEntry(srcData, root[3], root[4], dstData, root[3], -1, 536870912);
					solidObject = mediator.getSolidObject((SolidContentInterface) dstData.copy().getEntry(root[3], newIndex));
					int column = dstData.addObject(49, solidObject);
					sources.add(solidObject);
					Dimension dim = dst.getSlideSize();
					float width = 500.0F;
					float height = 500.0F;
					solidObject.setBounds((dim.width - width) / 2.0F, (dim.height - height) / 2.0F, width, height);
					solidObject.setColumnNumber(column);
				} else
				{
					if (kind != 1769472)
						continue;
					sources.add((ISolidObject) srcData.getEntry(row, col));
					int column = DoorsUtil.copyEntry(srcData, row, col, dstData, 49, -1, 536870912);
					solidObject = (ISolidObject) dstData.getEntry(49, column);
					if (solidObject == null)
						continue;
					solidObject.setColumnNumber(column);
				}
				copies.add(solidObject);
				solidObject.setApplicationType(2);
				migrateShareAttributes(solidObject);
				SolidContentInterface data = solidObject.getDataByPointer();
				solidObject.setPositionID(Integer.MAX_VALUE);
				if (data instanceof TextContent)
				{
					TextContent text = (TextContent) data;
					text.setAppType(14);
					app.doc.model.DocumentModel model = text.getEditor().getDocument();
					TextDefaultNode node = text.getNode();
					model.pasteNode(textObjectNodes[nodeIndex], node);
					AttributeSet2 attrs = new AttributeSet2();
					AttrStyleManager manager = (AttrStyleManager) model.getEditor();
					manager.setFontSize(attrs, 10.5F);
					manager.setFontSizeCs(attrs, 10.5F);
					manager.setFontName(attrs, -1, null);
					applyMissingAttrs(text, attrs, 2);
					nodeIndex++;
					AttLibUtil.refreshAttLibs(solidObject);
				} else if (data instanceof ChartObject)
				{
					((ChartObject) data).updateFromLink(srcData, row, col, 2);
					AttLibUtil.refreshAttLibs(solidObject);
				} else if (solidObject.isComposite())
				{
					ISolidObject[] children = solidObject.getObjects();
					for (int j = 0; j < children.length; j++)
					{
						children[j].setTextSize(null);
						children[j].setPositionID(Integer.MAX_VALUE);
						SolidContentInterface childData = children[j].getDataByPointer();
						if (childData instanceof TextContent)
						{
							TextContent text = (TextContent) childData;
							text.setAppType(14);
							app.doc.model.DocumentModel model = text.getEditor().getDocument();
							TextDefaultNode node = text.getNode();
							model.pasteNode(textObjectNodes[nodeIndex], node);
							AttributeSet2 attrs = new AttributeSet2();
							AttrStyleManager manager = (AttrStyleManager) model.getEditor();
							manager.setFontSize(attrs, 10.5F);
							manager.setFontSizeCs(attrs, 10.5F);
							manager.setFontName(attrs, -1, null);
							applyMissingAttrs(text, attrs, 2);
							nodeIndex++;
						} else if (childData instanceof ChartObject)
						{
							ISolidObject source = (ISolidObject) srcData.getEntry(row, col);
							if (source.isComposite())
								((ChartObject) childData).updateFromLink(srcData, row, source.getObjects()[j].getColumnNumber(), 2);
						}
						AttLibUtil.refreshAttLibs(children[j]);
					}
				} else
				{
					AttLibUtil.refreshAttLibs(solidObject);
				}
				if (solidObject.isComposite())
				{
					ISolidObject[] children = solidObject.getObjects();
					for (int j = 0; j < children.length; j++)
						children[j].setTextSize(null);
					continue;
				}
				solidObject.setTextSize(null);
			}
		}
		ISolidObject[] sourceObjects = (ISolidObject[]) sources.toArray(new ISolidObject[0]);
		ISolidObject[] copiedObjects = (ISolidObject[]) copies.toArray(new ISolidObject[0]);
		if (copiedObjects != null && copiedObjects.length > 0)
			ShapeUtils.copyLinks(sourceObjects, copiedObjects);
		return new Object[]{sourceObjects, copiedObjects};
	}

	/**
	 * Creates a hyperlink that points to the clip source.
	 */
	public static BorderState createHyperlink(DocumentModel dst, ClipItem cp)
	{
		DoorData data = dst.getActiveData();
		BorderState none = null;
		BorderState link;
		if (!LinkUtil.isSameDocument(cp, data.getBinder().getPath()))
		{
			app.doc.model.DocumentModel model = dst.getTextModel();
			FieldTable fields = (FieldTable) model.getHandler(1);
			LinkFactory factory = LinkUtil.getFactory(cp.getSourceObjectType());
			ViewHandle handle = factory.findViewHandle(dst.getSystemContext(), cp, 6);
			LinkTarget target;
			if (handle != null && handle.getState() == 0)
			{
				target = new HyperlinkField(dst.getSystemContext(), LinkUtil.buildPath(cp.getSourceBinderName(), handle.getPageNo(), dst.getSystemContext()), 0L, 3L, 6, null);
				target.setTargetDocument(handle.getDocPath());
				model.postEdit(fields.insertLink(target));
			} else
			{
				target = factory.createTarget(dst.getSystemContext(), cp);
			}
			if (target == null)
				return none;
			if (data.getBinder().getPath().equals(target.getTargetDocument()))
				target.setTargetDocument("");
			if (target instanceof ObjectLink)
				model.postEdit(fields.insertLink(target));
			else
				model.postEdit(fields.insertField((HyperlinkField) target, true, null));
			link = new BorderState();
			link.setDoorData(model.getDocument());
			link.setTarget(dst.getSystemContext(), 4, "");
			link.setAddress(target.getAddress());
		} else
		{
			link = LinkUtil.createLocalHyperlink(dst.getDocument(), cp);
		}
		return link;
	}

	public static void applyHyperlink(ClipItem cp, TextEditor editor, long start, long end)
	{
		applyHyperlinkRange(createHyperlink((DocumentModel) ModelLocator.getOwnerModel(editor.getModel()), cp), editor, start, end);
	}

	public static void applyHyperlinkRange(BorderState link, TextEditor editor, long start, long end)
	{
		if (editor.getModel().getDocType() == 11)
			return;
		app.doc.model.DocumentModel model = editor.getModel();
		AttrStyleManager manager = (AttrStyleManager) model.getEditor();
		if (link != null)
		{
			AttributeSet2 attrs = new AttributeSet2();
			manager.setHyperlink(attrs, link);
			model.applyAttributes(start, end - start, attrs);
		}
	}

	public static void applyHyperlinkToObjects(ClipItem cp, ISolidObject[] objects)
	{
		if (objects != null && objects.length > 0)
		{
			for (int i = 0; i < objects.length; i++)
			{
				if (objects[i] != null && objects[i].getObjectType() != 5 && objects[i].getObjectType() != 6
						&& objects[i].getObjectType() != 12)
				{
					BorderState link = createHyperlink((DocumentModel) ModelLocator.findModel(objects[i].getCellObjectSheet().getBinder()), cp);
					objects[i].setHyperLinkByPointer(link);
				}
			}
		}
	}

	public static boolean isEmbeddedContent(Object content)
	{
		if (!(content instanceof MediaData) && !(content instanceof PictureObject) && !(content instanceof ChartRef)
				&& !(content instanceof ChartModel) && !(content instanceof EmbeddedObject))
			return false;
		return true;
	}

	/**
	 * Pastes the clip as text into the editor, optionally adding a hyperlink to the source.
	 */
	public static void pasteText(TextEditor editor, DocumentModel dst, ClipItem cp, long[] range, boolean withLink, String message)
	{
		if (message != null)
		{
			editor.finishComposition();
			ISolidObject editObject = dst.getMediator().getEditObject();
			if (editObject != null)
				editor.getModel().postEdit(new ObjectBoundsAction(dst.getMediator(), new ISolidObject[]{editObject}));
		}
		app.doc.model.DocumentModel model = editor.getModel();
		editor.getActionHandler().checkEditable(editor, 1023);
		resetOutlineView(dst);
		endSlideTextEdit(dst);
		int startMark = 0;
		int endMark = 0;
		if (withLink)
		{
			startMark = model.getLayoutCache().insert(editor.getSelectionStart(), true);
			endMark = model.getLayoutCache().insert(editor.getSelectionEnd(), false);
		}
		long start;
		long end;
		if (range != null)
		{
			start = range[0];
			end = range[1];
		} else
		{
			start = editor.getSelectionStart();
			end = editor.getSelectionEnd();
		}
		if (PasteContext.handlePaste(editor, cp, start, end))
			return;
		boolean wasEditing = false;
		AppContext2 context = editor.getMainControl();
		IShapeMediator mediator = (ShapeController) context.getMediator();
		if (mediator != null && mediator.getView() != null && mediator.getView().isEditing())
			wasEditing = true;
		ISolidObject canvas = mediator == null ? null : mediator.getCurrentCanvas();
		boolean inJalsaLio = canvas != null && canvas.isJalsaLio() && !context.getStatus().isLocked();
		ClipSession.INSTANCE.paste(editor, cp, range);
		boolean editing = false;
		if (mediator != null && mediator.getView() != null && mediator.getView().isEditing())
			editing = true;
		if (editing && inJalsaLio)
			JalsaLioEditor.syncText(context, editor, (JalsaLioShape) canvas, mediator.getView().getEditObject(), wasEditing ? start : -1L, editor.getSelectionStart());
		if (withLink)
		{
			long offset1 = model.getLayoutCache().getPosition(startMark);
			long offset2 = model.getLayoutCache().getPosition(endMark);
			applyHyperlink(cp, editor, Math.min(offset1, offset2), Math.max(offset1, offset2));
			model.getLayoutCache().removeMark(startMark);
			model.getLayoutCache().removeMark(endMark);
		}
		editor.getActionHandler().updateView(editor, 15);
		if (message != null)
		{
			ISolidObject editObject = dst.getMediator().getEditObject();
			if (editObject != null)
				editor.getModel().postEdit(new ObjectBoundsAction(dst.getMediator(), new ISolidObject[]{editObject}));
			if (dst != null && dst.getViewport() != null && dst.getViewport().getOutlinePane() != null && dst.getViewport().isOutlineView())
				dst.getViewport().getOutlinePane().insertText(message);
			else
				editor.showMessage(message);
			if (EditorHelper.isOutlineEditor(editor))
				OutlineUtil.refreshNumbering(editor);
		}
	}

	public static void endSlideTextEdit(DocumentModel dst)
	{
		int viewMode = dst.getViewport().getViewMode();
		if (viewMode == 9 || viewMode == 3)
		{
			PresentationSlide slide = dst.getEditingSlide();
			if (slide == null)
				return;
			if (!slide.isEditing())
				return;
			long end = slide.getTextNode().getEndOffset(ViewHelper.getEditor(dst).getTextModel()) - 1L;
			if (viewMode == 9)
			{
				NotesPage page = dst.getNotesPage();
				ISolidObject object = page.getPlaceholder(12);
				if (object != null && object.isEditing())
					page.getSlide().setEditing(false);
			} else if (viewMode == 3)
			{
				dst.getEditingSlide().setEditing(false);
			}
			dst.getTextModel().postEdit(new TextEndEdit(dst.getEditingSlide(), true, end));
		}
	}

	public static void clearAssistantLists(ClipItem cp)
	{
		ClipNode assistant = cp.getAssistant();
		if (assistant.getType() == 1)
			clearNodeLists((ClipNode) assistant.getChild(34, (short) 111));
	}

	public static void clearNodeLists(ClipNode node)
	{
		((ArrayList) node.get(35)).clear();
		((ArrayList) node.get(36)).clear();
	}

	public static void refreshImageObject(ISolidObject object, EditMediator mediator)
	{
		if (object == null)
			return;
		SolidContentInterface data = object.getDataByPointer();
		if (data instanceof EmbeddedObject)
		{
			EmbeddedObject embedded = (EmbeddedObject) data;
			embedded.setEmbedded(true);
			embedded.attach(object.getCellObjectSheet(), object);
			embedded.setView(null);
			embedded.setMediator(mediator);
			embedded.reload();
		}
	}

	public static void applyLayout(SlideLayout layout, PresentationSlide slide, DocumentModel dst, long[] range)
	{
		slide.applyLayout(layout, true, true, range);
	}

	/**
	 * Applies the placeholder paragraph attributes of each level to the text of the object.
	 */
	public static void applyPlaceholderLevels(PresentationSlide slide, ISolidObject object, ArrayList levels)
	{
		SolidContentInterface data = object.getDataByPointer();
		if (data != null && data instanceof TextContent)
		{
			if (object.getObjectTypeDirect() == 13)
				return;
			SlideLayout layout = slide.getLayout();
			DocumentModel dst = layout.getDocumentModel();
			int layoutPosition = object.getLayoutPosition();
			boolean isTitle = ModelLocator.isTitlePlaceholder(object.getPlaceHolderType());
			TextContent content = (TextContent) data;
			app.doc.model.DocumentModel model = content.getEditor().getDocument();
			TextDefaultNode node = content.getNode();
			AttrStyleManager manager = (AttrStyleManager) model.getEditor();
			long start = node.getStartOffset(model);
			long end = node.getEndOffset(model);
			int i = 0;
			TextRun paragraph;
			for (; start < end; start = paragraph.getEndOffset(model))
			{
				paragraph = model.getParagraphElement(start);
				AttributeSet2 attrs = new AttributeSet2();
				int level = levels != null && i < levels.size() ? ((Integer) levels.get(i)).intValue() : manager.getListLevel(paragraph);
				if (level == -1)
				{
					i++;
					level = manager.getListLevel(paragraph);
				}
				i++;
				int placeholderLevel = isTitle ? 0 : level == 0 ? 1 : level;
				manager.mergeInto(attrs, SlideActions.getLevelAttrs(dst, object.getPlaceHolderType(), layoutPosition, placeholderLevel, layout));
				paragraph.setPosition(manager.applyAttrs(paragraph, null, attrs), model);
				manager.commit();
			}
		}
	}

	/**
	 * Fires an insert update for the given range, including the affected table elements.
	 */
	public static void fireInsertUpdate(TextDocument doc, long start, long end)
	{
		if (start == end)
			return;
		InsertEdit edit = new InsertEdit(doc, start, end - start, 1, 0);
		int firstRow = TextEditUtil.getRowIndex(doc, start);
		int firstColumn = TextEditUtil.getColumnIndex(doc, start);
		int endRow = ((TextDefaultNode) TextEditUtil.getNodeAt(doc, end - 1L)).getEndRow(doc);
		int rowOffset = firstRow - TextEditUtil.getBaseRow(doc, start);
		ArrayList list = new ArrayList<>();
		DoorData data = doc.getDocument();
		for (int row = firstRow; row < endRow; row++)
		{
			TextRun element = DocElementUtil.getElement(data, row, 0);
			if (element != null)
				list.add(element);
		}
		TextRun[] rows = (TextRun[]) list.toArray(new TextRun[0]);
		edit.addChange(new ElementChange(doc, firstRow, rowOffset, new TextRun[0], rows));
		list.clear();
		int lastColumn = TextEditUtil.getColumnIndex(doc, end - 1L);
		int rootIndex = ModelLocator.getOwnerModel(doc).getRootIndex();
		for (int column = firstColumn; column <= lastColumn; column++)
		{
			TextRun element = DocElementUtil.getElement(data, rootIndex, column);
			if (element != null)
				list.add(element);
		}
		TextRun[] columns = (TextRun[]) list.toArray(new TextRun[0]);
		list.clear();
		edit.addChange(new ElementChange(doc, rootIndex, firstColumn, (short) 101, new TextRun[0], columns, new TextRun[0]));
		doc.fireInsertUpdate(edit);
	}

	public static void refreshThumbnails(DocumentModel dst)
	{
		int viewMode = dst.getViewport().getViewMode();
		if (viewMode != 2 && viewMode != 1 && viewMode != 0 && viewMode != 3 && dst.getViewport().getThumbnailPane() != null)
			dst.getViewport().getThumbnailPane().getList().refresh();
	}

	public static void removeAnimationPaths(ISolidObject object)
	{
		int[] animationPathByPointer = object.getAnimationPathByPointer();
		if (animationPathByPointer != null)
		{
			for (int i = 0; i < animationPathByPointer.length; i++)
				object.removeAnimationPath(animationPathByPointer[i]);
		}
	}

	/**
	 * Removes the last character of the node when the one before it is a line break.
	 */
	public static void removeTrailingBreak(TextDefaultNode node, app.doc.model.DocumentModel model)
	{
		long end = node.getEndOffset(model);
		if (end - 2L >= node.getStartOffset(model))
		{
			char c = model.getCharAt(end - 2L);
			if (c == '\r' || c == '\n')
				model.removeText(end - 1L, 1L);
		}
	}

	/**
	 * Adds the attributes of the set that are missing on the node (0), its paragraphs (1) or its leaves (2).
	 */
	public static void applyMissingAttrs(TextContent content, AttributeSet2 attrs, int scope)
	{
		app.doc.model.DocumentModel model = content.getEditor().getDocument();
		AttrStyleManager manager = (AttrStyleManager) model.getEditor();
		int[] keys = attrs.getKeys();
		TextDefaultNode node = content.getNode();
		if (keys != null && keys.length > 0)
		{
			switch (scope)
			{
				case 0:
				{
					AttributeSet2 missing = new AttributeSet2();
					short[] current = node.getAttributes(model);
					for (int i = 0; i < keys.length; i++)
					{
						if (!StyleUtil.hasKey(current, keys[i]))
							missing.putAttribute(keys[i], StyleUtil.getValue(attrs.getRawAttributes(model), keys[i]));
					}
					node.setAttrIndex(manager.applyAttrs(node, null, missing), model);
					manager.commit();
					break;
				}
				case 1:
				{
					long start = node.getStartOffset(model);
					long end = node.getEndOffset(model);
					NodeIterator iterator = model.paragraphIterator(start);
					NodeIterator last = iterator;
					while (iterator != null)
					{
						TextRun element = iterator.current();
						if (element != null)
						{
							AttributeSet2 missing = new AttributeSet2();
							short[] current = element.getRawAttributes(model);
							for (int i = 0; i < keys.length; i++)
							{
								if (!StyleUtil.hasKey(current, keys[i]))
									missing.putAttribute(keys[i], StyleUtil.getValue(attrs.getRawAttributes(model), keys[i]));
							}
							if (missing.size() > 0)
							{
								element.setPosition(manager.applyAttrs(element, null, missing), model);
								manager.commit();
							}
						}
						if (element.getEndOffset(model) >= end)
							break;
						iterator = iterator.next();
						last = iterator != null ? iterator : last;
					}
					NodeIterator.release(last);
					break;
				}
				case 2:
				{
					NodeIterator iterator = model.leafIterator(node.getStartOffset(model));
					NodeIterator last = iterator;
					while (iterator != null)
					{
						TextRun element = iterator.current();
						if (element != null)
						{
							AttributeSet2 missing = new AttributeSet2();
							short[] current = element.getRawAttributes(model);
							for (int i = 0; i < keys.length; i++)
							{
								if (!StyleUtil.hasKey(current, keys[i]))
									missing.putAttribute(keys[i], StyleUtil.getValue(attrs.getRawAttributes(model), keys[i]));
							}
							if (missing.size() > 0)
							{
								element.setPosition(manager.applyAttrs(element, null, missing), model);
								manager.commit();
							}
						}
						iterator = iterator.next();
						last = iterator != null ? iterator : last;
					}
					NodeIterator.release(last);
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Resets the paragraph attributes of the node and keeps only the positive values of keys -304 and -302 on the leaves.
	 */
	public static void clearParagraphAttrs(TextContent content)
	{
		app.doc.model.DocumentModel model = content.getEditor().getDocument();
		AttrStyleManager manager = (AttrStyleManager) model.getEditor();
		TextDefaultNode node = content.getNode();
		long start = node.getStartOffset(model);
		long end = node.getEndOffset(model);
		NodeIterator iterator = model.paragraphIterator(start);
		NodeIterator last = iterator;
		while (iterator != null)
		{
			TextRun element = iterator.current();
			if (element != null)
			{
				element.setPosition(manager.createIndex(-1, 268435469), model);
				element.setCachedAttrs(new short[0]);
				manager.commit();
			}
			if (element.getEndOffset(model) >= end)
				break;
			iterator = iterator.next();
			last = iterator != null ? iterator : last;
		}
		NodeIterator.release(last);
		NodeIterator leaves = model.leafIterator(start);
		NodeIterator lastLeaf = leaves;
		while (leaves != null)
		{
			TextRun element = leaves.current();
			if (element != null)
			{
				short[] attrs = element.getRawAttributes(model);
				int size = 0;
				int asianSize = 0;
				if (StyleUtil.hasKey(attrs, -304))
					size = StyleUtil.getValue(attrs, -304);
				if (StyleUtil.hasKey(attrs, -302))
					asianSize = StyleUtil.getValue(attrs, -302);
				if (size > 0 || asianSize > 0)
				{
					AttributeSet2 set = new AttributeSet2();
					if (size > 0)
						set.putAttribute(-304, size);
					if (asianSize > 0)
						set.putAttribute(-302, asianSize);
					element.setPosition(model.getDocument().getBinder().getAttrTable().addAttrs(set.getRawAttributes(model), 268435470), model);
					element.setCachedAttrs(new short[0]);
					manager.commit();
				}
			}
			leaves = leaves.next();
			lastLeaf = leaves != null ? leaves : lastLeaf;
		}
		NodeIterator.release(lastLeaf);
	}

	/**
	 * Replaces control characters in the text; line breaks become soft breaks in level 0 outline paragraphs.
	 */
	public static String convertLineBreaks(String text, app.doc.model.DocumentModel model, long offset)
	{
		if (text != null)
		{
			AttrStyleManager manager = (AttrStyleManager) model.getEditor();
			int docType = model.getDocType();
			char[] chars = text.toCharArray();
			char[] result;
			if (docType != 8 && docType != 10)
				result = replaceControlChars(chars, false);
			else if (manager.getLevel(model.getParagraphElement(offset).getFirstChild()) == 0)
				result = replaceControlChars(chars, true);
			else
				result = replaceControlChars(chars, false);
			text = String.valueOf(result);
		}
		return text;
	}

	private static char[] replaceControlChars(char[] chars, boolean softBreaks)
	{
		if (chars != null)
		{
			for (int i = 0; i < chars.length; i++)
			{
				if (chars[i] != '\u000b' && chars[i] != '\f' && chars[i] != '\u000e' && chars[i] != '\u000f')
				{
					if ((chars[i] == '\r' || chars[i] == '\r' || chars[i] == '\n') && softBreaks)
						chars[i] = '\u000b';
				} else
				{
					chars[i] = ' ';
				}
			}
			return chars;
		}
		return chars;
	}

	/**
	 * Checks whether a sheet clip has no selected range.
	 */
	protected static boolean isEmptyClip(final ClipItem clip)
	{
		ClipNode assistant = clip.getAssistant();
		if (assistant.getType() == 0)
		{
			SheetSelection selection = (SheetSelection) assistant.get(6);
			if (selection != null && selection.getRange() != null)
				return false;
			return true;
		}
		return false;
	}

	/**
	 * Copies all fonts of the source document into the target document.
	 */
	public static boolean copyFonts(Document2 src, Document2 dst)
	{
		if (src != null && dst != null)
		{
			AttrTable srcTable = src.getAttrTable();
			AttrTable dstTable = dst.getAttrTable();
			if (srcTable != null && dstTable != null)
			{
				boolean copied = false;
				FontFileInfo[] fonts = srcTable.getFonts();
				for (int i = 0; fonts != null && i < fonts.length; i++)
				{
					FontFileInfo font = fonts[i];
					if (font != null)
					{
						FontFileInfo clone = (FontFileInfo) font.clone();
						if (clone != null)
						{
							FontUtils.addFont(dstTable, clone);
							copied = true;
						}
					}
				}
				return copied;
			}
			return false;
		}
		return false;
	}

	/**
	 * Moves the font names of the attributes into the target document and copies the used fonts.
	 */
	public static short[] copyFontAttrs(Document2 src, Document2 dst, DoorData srcData, DoorData dstData, short[] attrs)
	{
		if (src == dst)
			return attrs;
		AttrTable srcTable = src.getAttrTable();
		AttrTable dstTable = dst.getAttrTable();
		AttrStyleManager manager = (AttrStyleManager) EditorHelper.getNavigationService().getEditor(srcData, 14).getModel().getEditor();
		boolean added = false;
		if (StyleUtil.hasKey(attrs, 107))
		{
			String name = manager.getFontName(attrs);
			attrs = DoorsUtil.setValue(attrs, 107, dstTable.addObject(name, 536870972), false);
			int fontIndex = FontUtils.indexOfFont(srcTable, name);
			if (fontIndex != -1)
			{
				FontUtils.addFont(dstTable, (FontFileInfo) srcTable.getObject(536870978, fontIndex));
				added = true;
			}
		}
		if (StyleUtil.hasKey(attrs, 106))
		{
			String name = manager.getAsianFontName(attrs);
			attrs = DoorsUtil.setValue(attrs, 106, dstTable.addObject(name, 536870972), false);
			int fontIndex = FontUtils.indexOfFont(srcTable, name);
			if (fontIndex != -1)
			{
				FontUtils.addFont(dstTable, (FontFileInfo) srcTable.getObject(536870978, fontIndex));
				added = true;
			}
		}
		if (StyleUtil.hasKey(attrs, 108))
		{
			String name = manager.getComplexFontName(attrs);
			attrs = DoorsUtil.setValue(attrs, 108, dstTable.addObject(name, 536870972), false);
			int fontIndex = FontUtils.indexOfFont(srcTable, name);
			if (fontIndex != -1)
			{
				FontUtils.addFont(dstTable, (FontFileInfo) srcTable.getObject(536870978, fontIndex));
				added = true;
			}
		}
		if (added)
			FontUtils.refreshFonts(dst);
		return attrs;
	}

	/**
	 * Scales the slide objects when the clip comes from a slide of another size.
	 */
	public static void scaleToSlide(SlideBase slide, DocumentModel dst, ClipItem cp)
	{
		if (slide.getObjects() != null && cp.getSlideWidth() != 0 && cp.getSlideHeight() != 0
				&& (cp.getSlideWidth() != dst.getColumnIndex() || cp.getSlideHeight() != dst.getRowCount()))
		{
			float width = cp.getSlideWidth();
			float height = cp.getSlideHeight();
			float scaleX = dst.getColumnIndex() / width;
			float scaleY = dst.getRowCount() / height;
			SlideScaler.prepare(slide, dst, cp);
			slide.scale(scaleX, scaleY, (int) (width / 1000.0F * DlgUtility.POINT_TO_PIXEL),
					(int) (height / 1000.0F * DlgUtility.POINT_TO_PIXEL), dst.getMediator().getView());
		}
	}

	/**
	 * Marks (keepTheme) or resolves the theme color indexes of the attributes into plain colors.
	 */
	public static short[] resolveThemeColors(AttrTable table, short[] attrs, ColorPalette palette, int[] slots, boolean keepTheme)
	{
		if (attrs != null && attrs.length >= 3)
		{
			if (keepTheme)
			{
				int length = ColorKeys.COLOR_INDEX_KEYS.length;
				for (int i = 0; i < length; i++)
				{
					if (StyleUtil.hasKey(attrs, ColorKeys.COLOR_INDEX_KEYS[i]))
					{
						short schemeKey = ColorKeys.COLOR_SCHEME_KEYS[i];
						if (!StyleUtil.hasKey(attrs, schemeKey))
							attrs = StyleUtil.putAttr(attrs, schemeKey, -1);
					}
				}
				int length1 = ColorKeys.GRADIENT_INDEX_KEYS.length;
				for (int i = 0; i < length1; i++)
				{
					if (StyleUtil.hasKey(attrs, ColorKeys.GRADIENT_INDEX_KEYS[i]))
					{
						short schemeKey = ColorKeys.GRADIENT_SCHEME_KEYS[i];
						if (!StyleUtil.hasKey(attrs, schemeKey))
							attrs = StyleUtil.putAttr(attrs, schemeKey, -1);
					}
				}
				return attrs;
			}
			int length = ColorKeys.COLOR_INDEX_KEYS.length;
			for (int i = 0; i < length; i++)
			{
				short indexKey = ColorKeys.COLOR_INDEX_KEYS[i];
				if (StyleUtil.hasKey(attrs, indexKey))
				{
					short schemeKey = ColorKeys.COLOR_SCHEME_KEYS[i];
					short valueKey = ColorKeys.COLOR_VALUE_KEYS[i];
					int colorIndex = StyleUtil.getValue(attrs, indexKey);
					if (palette != null && colorIndex >= 0 && colorIndex <= 11)
					{
						ColorScheme scheme;
						if (StyleUtil.hasKey(attrs, schemeKey))
						{
							int schemeIndex = StyleUtil.getValue(attrs, schemeKey);
							scheme = schemeIndex >= 0 ? (ColorScheme) table.getObject(536870986, schemeIndex) : null;
						} else
						{
							scheme = null;
						}
						attrs = StyleUtil.putAttr(attrs, valueKey, (scheme != null ? scheme.applyColor(palette.getMappedColor(slots, colorIndex), 0) : palette.getMappedColor(slots, colorIndex)).getRGB());
					}
					attrs = StyleUtil.putAttr(StyleUtil.putAttr(attrs, indexKey, -1), schemeKey, -1);
				}
			}
			int length1 = ColorKeys.GRADIENT_INDEX_KEYS.length;
			for (int i = 0; i < length1; i++)
			{
				short indexKey = ColorKeys.GRADIENT_INDEX_KEYS[i];
				if (StyleUtil.hasKey(attrs, indexKey))
				{
					short schemeKey = ColorKeys.GRADIENT_SCHEME_KEYS[i];
					short valueKey = ColorKeys.GRADIENT_VALUE_KEYS[i];
					if (palette != null)
					{
						int indexesRef = StyleUtil.getValue(attrs, indexKey);
						int[] indexes = indexesRef < 0 ? null : (int[]) table.getObject(536870967, indexesRef);
						int valuesRef = StyleUtil.getValue(attrs, valueKey);
						int[] values = valuesRef < 0 ? null : (int[]) table.getObject(536870967, valuesRef);
						int schemeRef = StyleUtil.getValue(attrs, schemeKey);
						ColorScheme scheme = schemeRef < 0 ? null : (ColorScheme) table.getObject(536870986, schemeRef);
						int count = values != null ? values.length : indexes != null ? indexes.length : 0;
						int[] colors = new int[count];
						for (int j = 0; j < count; j++)
						{
							int colorIndex = indexes != null ? indexes[j] : -1;
							Color color = colorIndex != -1 ? scheme != null ? scheme.applyColor(palette.getMappedColor(slots, colorIndex), j) : palette.getMappedColor(slots, colorIndex) : null;
							colors[j] = color != null ? color.getRGB() : values[j];
						}
						attrs = StyleUtil.putAttr(attrs, valueKey, table.addObject(colors, 536870967));
					}
					attrs = StyleUtil.putAttr(StyleUtil.putAttr(attrs, indexKey, -1), schemeKey, -1);
				}
			}
			return attrs;
		}
		return attrs;
	}

	/**
	 * Collects the font sizes of the clip paragraphs and leaves.
	 * Entry 0 holds the most used size and a marker for mixed fonts.
	 */
	public static float[][][] collectFontSizes(ClipItem cp)
	{
		ClipNode assistant = cp.getAssistant();
		if (assistant != null && assistant instanceof ObjectNode)
		{
			ObjectNode root = (ObjectNode) assistant;
			int count = root.getChildCount();
			if (count == 0)
				return null;
			float[][][] sizes = new float[count + 1][][];
			Document2 dataBinder = cp.getDataBinder();
			HashMap map = new HashMap<>();
			long maxLength = 0L;
			float mostUsed = 0.0F;
			int fontIndex = -1;
			for (int n = 0; n < count; n++)
			{
				ObjectNode child = (ObjectNode) root.getChild(n);
				if (child != null)
				{
					int itemCount = child.getItemCount();
					for (int k = 0; k < itemCount; k++)
					{
						Object item = child.getItem(k);
						if (item instanceof int[][])
						{
							int[][] refs = (int[][]) item;
							int length = refs.length;
							TextRun[] elements = new TextRun[length];
							int paragraphs = 0;
							for (int j = 0; j < length; j++)
							{
								elements[j] = (TextRun) child.getNodeObject(refs[j][2], refs[j][0], refs[j][3], refs[j][4]);
								if (elements[j] != null && elements[j] instanceof FtRangeAttr)
									paragraphs++;
							}
							int rows = paragraphs == 0 ? 1 : paragraphs;
							sizes[n + 1] = new float[rows][];
							int row = -1;
							int leaves = -1;
							for (int j = 0; j < length; j++)
							{
								if (elements[j] instanceof FtRangeAttr)
								{
									if (row != -1)
										sizes[n + 1][row] = new float[leaves + 1];
									row++;
									leaves = 0;
								} else if (elements[j] instanceof TextLeaf)
								{
									if (row == -1 && leaves == -1)
									{
										row = 0;
										leaves = 1;
									} else
									{
										leaves++;
									}
								}
							}
							sizes[n + 1][row] = new float[leaves + 1];
							FtRangeAttr paragraph = null;
							TextDocument doc = null;
							AttrManager manager = null;
							int element = 0;
							for (int r = 0; r < rows; r++)
							{
								if (doc == null)
								{
									DoorData data = dataBinder.getDoorData(refs[r][2]);
									if (data == null)
										return null;
									doc = new TextDocument(data, 0, true);
									manager = doc.getEditor();
								}
								for (int c = elements[element] instanceof FtRangeAttr ? 0 : 1; c < sizes[n + 1][r].length; c++)
								{
									TextRun current = elements[element];
									element++;
									if (c == 0)
									{
										paragraph = (FtRangeAttr) current;
										ArrayList styleIds = child.getStyleIds();
										ArrayList styleLibs = child.getStyleLibs();
										AttrTable table = dataBinder.getAttrTable();
										if (styleIds != null && styleLibs != null)
										{
											int styleId = StyleUtil.getValue(paragraph.getRawAttributes(doc), -307);
											while (styleId != Integer.MIN_VALUE)
											{
												int indexOf = styleIds.indexOf(styleId);
												if (indexOf >= 0)
												{
													short[] style = table.getAttrs(268435469, (Integer) styleLibs.get(indexOf));
													if (StyleUtil.hasKey(style, -304))
													{
														sizes[n + 1][r][c] = StyleUtil.getValue(style, -304) / 1000.0F;
														break;
													}
													if (StyleUtil.hasKey(style, -307))
													{
														styleId = StyleUtil.getValue(style, -307);
														continue;
													}
													sizes[n + 1][r][c] = manager.getFontSize(paragraph);
													break;
												}
												sizes[n + 1][r][c] = manager.getFontSize(paragraph);
												break;
											}
										} else
										{
											sizes[n + 1][r][c] = manager.getFontSize(paragraph);
										}
										if (fontIndex == -1)
											fontIndex = manager.getFontIndex(paragraph);
										else if (fontIndex != Integer.MAX_VALUE && fontIndex != manager.getFontIndex(paragraph) && manager.getFontIndex(paragraph) != -1)
											fontIndex = Integer.MAX_VALUE;
									} else
									{
										TextLeaf leaf = (TextLeaf) current;
										long leafLength = leaf.getLength(doc);
										float size = paragraph != null ? manager.getLeafFontSize(leaf, paragraph) : manager.getFontSize(leaf);
										sizes[n + 1][r][c] = size;
										long total = map.containsKey(Float.valueOf(size))
												? ((Long) map.get(Float.valueOf(size))).longValue() + leafLength : leafLength;
										if (total > maxLength)
										{
											maxLength = total;
											mostUsed = size;
										}
										map.put(size, total);
									}
								}
							}
							if (doc != null)
								doc.dispose();
						}
					}
				}
			}
			if (maxLength == 0L)
				return null;
			sizes[0] = new float[1][4];
			sizes[0][0][0] = mostUsed;
			if (fontIndex == Integer.MAX_VALUE)
				sizes[0][0][1] = 2.1474836E09F;
			return sizes;
		}
		return null;
	}

	/**
	 * Sets the font size of the attribute set, scaled from the collected clip sizes to the target size.
	 */
	public static void applyScaledFontSize(app.doc.model.DocumentModel model, boolean keep, boolean useDefault, float[][][] sizes, int node, int row, int column, float targetSize, int attrIndex,
			AttributeSet2 attrs)
	{
		if (useDefault && keep)
			return;
		if (sizes == null)
			return;
		AttrManager manager = model.getEditor();
		if (manager.lookupValue(attrs.getRawAttributes(model), -304) == Integer.MIN_VALUE)
		{
			manager.setFontSize(attrs, targetSize);
			manager.setAsianFontSize(attrs, targetSize);
			return;
		}
		float defaultSize = manager.computeFontSize(manager.getAttrsAt(attrIndex), null, false);
		float base = sizes[0][0][1];
		float mostUsed = sizes[0][0][0];
		if (base == 0.0F)
		{
			if (targetSize == mostUsed)
			{
				sizes[0][0][1] = mostUsed;
				base = mostUsed;
			} else if (mostUsed >= targetSize)
			{
				sizes[0][0][1] = targetSize;
				base = targetSize;
			} else if (useDefault)
			{
				if (mostUsed < fontSizes[0])
				{
					base = sizes[0][0][1] = fontSizes[0];
				} else
				{
					sizes[0][0][1] = defaultSize;
					base = defaultSize;
				}
			} else if (mostUsed < fontSizes[0])
			{
				base = sizes[0][0][1] = fontSizes[0];
			} else
			{
				sizes[0][0][1] = targetSize;
				base = targetSize;
			}
			if (base == fontSizes[0])
			{
				sizes[0][0][2] = mostUsed;
				sizes[0][0][3] = fontSizes[0];
			}
		}
		if (mostUsed == base)
			return;
		float size = getFontSize(sizes, node, row, column);
		float result;
		if (base == 2.1474836E09F)
		{
			result = size;
		} else if (size == mostUsed)
		{
			result = base;
		} else
		{
			float ratio = base / mostUsed;
			if (ratio >= 2.4F)
				ratio = 2.4F;
			float scaled = ratio * size;
			if (scaled < 2.0F && size <= fontSizes[0])
			{
				result = 1.0F;
			} else if (mostUsed > base)
			{
				if (scaled >= 8.0F && scaled <= 48.0F)
				{
					result = (int) scaled;
				} else
				{
					int nearest = FontSizes.nearestIndex(fontSizes, (int) scaled, false, 2.0F);
					result = fontSizes[nearest];
				}
			} else
			{
				int nearest = FontSizes.nearestIndex(fontSizes, scaled, true, 0.5F);
				result = fontSizes[nearest];
			}
		}
		if (result == defaultSize)
		{
			short[] current = attrs.getRawAttributes(model);
			if (current != null)
			{
				short[] reduced = StyleUtil.removeKey(StyleUtil.removeKey(StyleUtil.removeKey((short[]) current.clone(), -304), -144), -302);
				attrs.setAttrs(reduced != null ? reduced : new short[0]);
			}
		} else
		{
			manager.setFontSize(attrs, result);
			manager.setAsianFontSize(attrs, result);
		}
	}

	private static float getFontSize(float[][][] sizes, int node, int row, int column)
	{
		float[][] rows = sizes[node + 1];
		if (row >= rows.length)
			return sizes[node + 1][rows.length - 1][0];
		float[] columns = sizes[node + 1][row];
		float size;
		if (column >= columns.length)
		{
			int rest = column - (columns.length - 1);
			row++;
			size = getFontSize(sizes, node, row, rest);
		} else
		{
			size = sizes[node + 1][row][column];
		}
		return size;
	}
}
