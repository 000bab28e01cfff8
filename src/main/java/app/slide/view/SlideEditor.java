package app.slide.view;

import app.chart.style.ColorPalette;
import app.jalsalio.JalsaLioData;
import app.dalsavia.AppState;
import app.shape.draw.ShapeUtil;
import sheet.edit.ActionList;
import sheet.edit.Command;
import sheet.edit.CompoundEdit;
import app.macro.support.script.SlideDao;
import app.shape.edit.ShapeEffects;
import app.shape.edit.ShapeToolbarState;
import app.fill2.ObjectTaskPane;
import app.paste.ClipCopier;
import app.paste.PasteHandler2;
import app.command2.DeferredCommand;
import app.command2.ObjectLinkCommand;
import app.slide.command.PaletteCommand;
import app.command2.SelectionState;
import app.command2.UndoManager2;
import app.capture.export.NoteDialogLauncher;
import app.imagecache.SlideUtils;
import app.slide.layout.ChartSelector;
import app.slide.layout.PageTemplate;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SheetModel;
import app.slide.layout.ShapeGroup;
import app.slide.layout.SlideLayout;
import app.view.layout.ApplyScope;
import app.view.layout.DrawObject;
import app.view.layout.event.SlideEvent;
import game.commonkit.AttrStyleApplier;
import emo.doors.Document2;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.AppContext2;
import java.util.ArrayList;

import javax.swing.Action;
import game.commonkit.DocumentFileKit;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.image.ImageSaver;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.link.ClipItem;
import app.chart.style.AssistantItem;
import app.chart.style.ClipAssistant;
import app.shape.edit.ShapeUtils;
import app.slide.edit.EditRecorder;
import app.slide.edit.LayoutCreateEdit;
import app.slide.edit.SlideCurrentEdit;
import app.slide.edit.SlideInsertEdit;
import app.slide.edit.SlideSelectEdit;
import app.sheet.edit5.EditorHelper;
import app.slide.model.LayoutFactory;
import app.slide.layout.GridKey;
import app.slide.model.sheet.LayoutMarker;
import app.paste.ShapeClipHelper;
import app.text.border.BorderUtil;
import app.doc.util.TextEditor;
import app.attrs.RowSpanElement;
import app.shape.draw.SelectionUtil;
import app.shape.draw.TextFormatUtils;
import app.dispatch.Handler2;
import app.view.text.caret.CaretState;
import app.attrs.TextDocument;
import app.editor.input.TextContent;
import app.style2.ObjectNode;
import app.style2.WpDocument;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.Arrays;
import app.common.util.RepaintHelper;
import app.format2.BackgroundSpec;
import app.link.model.util.RelinkUtils;
import app.view.layout.ContentEditor;
import app.slide.dialog.ExportDialog;
import app.assistant.ItemAssistant;
import app.command2.CellFormatCommand;
import app.slide.undo.IndexRangeCommand;
import app.command2.ObjectEditAction;
import app.command2.RowLockCommand;
import app.command2.SelectionAction;
import app.command2.SelectionCommand3;
import app.command2.ToggleAction;
import app.slide.util.SlideEditUtils;
import app.text.document.NodeData;
import app.style2.ViewRefresher;
import app.link.PasteLinkUtil;
import emo.commonkit.image.ImageUtils;
import emo.system.MessageBox;
import java.util.Hashtable;
import app.chart.data.ChartObject;
import app.chart.style.LayoutRecord;
import app.command2.LayoutCommand;
import app.command2.ObjectTypeAction;
import app.command2.PropertyChangeAction;
import app.command2.ShapeApplyCommand;
import app.command2.ShapeArrayAction;
import app.format2.PictureObject;
import app.imagecache.ChartSheet;
import app.sheet.edit5.AttrApplier;
import app.shape.draw.ArrayUtils2;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeSnapshot;
import app.view.layout.event.DropEvent;
import game.commonkit.ChartUtils;
import emo.commonkit.mediaplayer.ProgressListener;
import emo.interfaces.graphics.ShapeView;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.util.List;
import emo.doors.DocumentProxy;
import emo.system.DockedTaskPanel;
import app.pane.ui.IObjectPanel;
import app.imagecache.DocumentModel;
import app.slide.undo.DocumentCompoundEdit;
import app.command2.ScaleAction;
import app.command2.ViewStateAction;
import app.attrs.ChangeEvent2;
import java.util.Vector;
import app.clip.paste.ClipPaster;
import app.doors.model.ClipUtils;
import app.media.MediaObject2;
import app.shape.GroupShape;
import app.command2.ObjectPasteCommand;
import app.command2.ObjectSelectAction;
import app.command2.ShapeVisibilityCommand;
import app.slide.command.TemplateEdit;
import app.command2.TextChangeCommand;
import app.capture.export.RenameDialog;
import app.text.style.TableStyleManager;
import app.util.shape.ShapeNodeUtil;
import app.layout.page.ShapeNode;
import app.view.table.doc.TableDocument;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorObject;
import java.util.LinkedList;
import app.imagecache.FrameSettings;
import app.imagecache.ObjectStyle;
import app.slideshow.strings.TransitionLabels;
import app.command2.ScaleCommand;
import app.command2.UndoableSlideEdit;
import app.chart.style.PlaySettings;
import app.ui.headerfooter.HeaderFooterDialog;
import emo.page.taskpane.SlideEffectPanel;
import app.command2.PlayModeCommand;
import app.command2.PrintCountCommand;
import app.command2.PrintPageCommand;
import app.command2.ShapeAttributeCommand;
import app.command2.ToggleFlagCommand2;
import app.doors.model.AppOptions;
import app.doors.model.UndoMarker;
import app.shape.ShapeObject;
import java.util.HashMap;
import app.format2.TableSpec;
import app.slide.command.SlideHiddenCommand;
import app.sheet.edit5.FontResolver;
import calendar.dialog.InsertTableDialog;
import app.comment.nav.CommentSorter;
import emo.doors.WorkbookDocument;

import javax.swing.JComponent;
import app.common.Picture;
import app.chart.style.ChartElement;
import app.media.MediaInserter;
import app.listformat.ListFormatUtil;
import app.listformat.ShapeAttributes;
import app.shape.edit.ObjectBoundsAction;
import app.shape.edit.PictureLayoutEdit;
import app.shape.edit.ShapeTransforms;
import app.shape.edit.SnapGuide;
import app.command2.AnimationEdit;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.support.TableLayoutUtil;
import app.table.model.edit.AttrLibEdit;
import app.table.model.style.TableStyleApplier;
import app.tools.FlagUtil;
import app.editor.input.StyleDefaults;
import app.ui.text.EditableTextDocument;
import app.view.FormatView;
import game.commonkit.LineAttributes;
import game.commonkit.ReflectUtil;
import game.commonkit.TextAttributes;
import emo.doors.AttrTable;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.spreadsheet.IExternalSheet;
import java.awt.Cursor;
import emo.commonkit.font.FontUtils;
import emo.interfaces.spreadsheet.ISheetData;
import emo.system.link.IClipBoard;
import app.shape.Comment2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.slide.clip.PasteHandler;
import app.command2.CellMoveCommand;
import app.slide.edit.CommentVisibilityEdit;
import app.command2.ObjectsUpdateAction;
import app.doc.model.TextRun;
import app.barcode.ShapeLayoutUtil;
import app.editor.input.DocumentViewUtils;

/**
 * <p>
 * 幻灯片编辑器操作接口。
 * </p>
 *
 * 幻灯片表单编辑器，主要负责编辑幻灯片、版式等文档内容
 *
 * 演示文档编辑器
 *
 *
 * 幻灯片的编辑操作：网格设置、切换效果和格式应用。
 *
 *
 * Applies style attribute tables, play modes and page setup to the document, recording each change
 * as an undoable edit.
 *
 * 演示文稿编辑相关的辅助操作。
 *
 * Editor-side operations on a slide. insertIntoPlaceholder turns a placeholder shape into a
 * picture, sound or movie, table or chart. Each conversion is collected into one CompoundEdit, so
 * a single undo reverts the whole conversion.
 *
 * Presentation editor panel controller.
 */
public final class SlideEditor {

	private SlideEditorPanel editor;
	private DocumentModel document;
    /**
     * Static, so the flag is shared by every editor instance.
     */
    private static boolean suppressed = false;
	/**
	 * True only while selected slides are being duplicated.
	 */
	private boolean dirty;

	public static boolean isSuppressed() {
		return suppressed;
	}

	protected SlideEditor(SlideEditorPanel editor, DocumentModel document) {
		this.editor = editor;
		this.document = document;
	}

	public DocumentModel getPage() {
		return document;
	}

	

	public void refreshView() {
		editor.getApp().commands.setEnabled(514, true);
	}

	public void openDialog() {
		NoteDialogLauncher compDialog = new NoteDialogLauncher(editor);
		compDialog.show(editor.getApp().getMainFrame());
	}

	/**
	 * 应用指定样式到所选对象。
	 * 
	 * @param index -1为只对选中对象应用
	 */
	public void applyStyle(int index) {
		applyToSelection(index, null, true);
	}

	public void applyToSelection(int index, ApplyScope scope, boolean draptest) {
		DocumentModel doc = editor.getDocument();
		int layout = doc.getViewMode();

		// 要应用的对象
		SheetModel[] objs = null;
		// 是否同时按样式处理子对象
		boolean applyToChildren = false;

		// Each layout code picks its target objects and settles the scope. An index of -1 always
		// means only the selected objects, with scope Select. A layout code not listed leaves objs
		// null, and nothing happens.
		if (layout == 5 || layout == 11) {
			objs = doc.collectSelectionArray();
			if (index == -1) {
				scope = ApplyScope.Select;
			} else if (scope == null) {
				scope = ApplyScope.Master;
			} else if (scope == ApplyScope.All) {
				objs = doc.getSelectionSnapshot();
				scope = ApplyScope.Master;
			}
		} else if (layout == 8) {
			objs = new SheetModel[1];
			objs[0] = doc.getFirstObject();
			if (scope == null) {
				scope = ApplyScope.Master;
			}
		} else if (layout == 7) {
			objs = new SheetModel[1];
			objs[0] = doc.getMasterPage();
			if (scope == null) {
				scope = ApplyScope.Master;
			}
		} else if (layout == 9) {
			objs = new SheetModel[1];
			if (index == -1) {
				objs[0] = doc.getCurrentPage();
				scope = ApplyScope.Select;
			} else {
				// A null or All scope targets the main page and restyles its children too. Any
				// other scope styles only the current sheet.
				if (scope == null || scope == ApplyScope.All) {
					objs[0] = doc.getFirstObject();
					scope = ApplyScope.All;
					applyToChildren = true;
				} else {
					objs[0] = doc.getCurrentPage();
					scope = ApplyScope.Select;
				}
			}
		} else if (layout == 0
				|| layout == 3
				|| layout == 10) {
			if (index == -1) {
				objs = doc.getSelectedShapes();
				scope = ApplyScope.Select;
			} else {
				// Any scope other than null, Master or All leaves objs null here, so no style is
				// applied.
				if (scope == null || scope == ApplyScope.Master) {
					objs = doc.getSelectedObjects();
					scope = ApplyScope.Master;
					applyToChildren = true;
				} else if (scope == ApplyScope.All) {
					objs = doc.getSelectionSnapshot();
					applyToChildren = true;
				}
			}
		}

		if (objs != null) {

			// An undo edit is collected only when draptest is true. It is fired only if it holds
			// edits, while the event is recorded in either case.
			CompoundEdit ce = null;
			if (draptest) {
				ce = new CompoundEdit();
			}

			for (int i = 0; i < objs.length; i++) {

				// index == -1 tells the applier to restyle only the selected object.
				AttrStyleApplier.refreshGroupStyle(objs[i].getParam(), objs[i], index, index == -1, ce);
				// 清除属性标识
				SlideUtils.setAttrFlag(objs[i], 0);

				// A root-level object also refreshes every cell in its row with index -1.
				if (objs[i].isRootLevel()) {
					SlideLayout[] cells = doc.getSubObjects(objs[i].getLevelId());
					if (cells != null)
						for (int c = 0; c < cells.length; c++) {
							AttrStyleApplier.refreshGroupStyle(
									cells[c].getParam(), cells[c], -1, true, ce);
							SlideUtils.setAttrFlag(cells[c], 0);
						}
				}

				DrawObject[] pos = objs[i].getChildrenOf(true);
				if (pos != null) {
					for (int j = 0; j < pos.length; j++) {
						SheetModel so = (SheetModel) pos[j];
						// Children always have their attribute flag cleared, but are restyled only
						// when applyToChildren is set.
						if (applyToChildren) {
							AttrStyleApplier.refreshGroupStyle(
									so.getParam(), so, -1, true, ce);
						}
						SlideUtils.setAttrFlag(so, 0);
					}
				}

			}

			if (draptest) {
				ce.end();
			}

			SlideEvent ins = new SlideEvent(doc, 121);
			ins.setTargets(objs);
			ins.setScope(scope);

			doc.setActionSink(ins);

			
			if (draptest && !ce.isEmpty()) {
				doc.fireUndoableEditUpdate(ce, "背景");
			}

			// The object task pane is rebuilt only while the editor is not running.
			if (!editor.isRunning()) {
				ITaskPanel element = doc.getSystemContext().getTaskPaneManager().getTaskPanel(67);

				if (element instanceof ObjectTaskPane) {
					((ObjectTaskPane) element).rebuildPanels();
				}
			}

		}

	}
	/** 应用颜色方案 */
	public ActionList applyColorScheme(ColorPalette table,
			ApplyScope scope) {

		return this.applyColorSchemeWith(table, scope, null);
	}

	/**
	 * 应用颜色方案。
	 */
	public ActionList applyColorSchemeWith(ColorPalette table,
			ApplyScope scope, ColorPalette[] colorTable) {
		editor.ensureEditorPane();
		// 加入批执行标记，在 finally 中结束
		AppState appSts = null;
		Document2 appdoc = editor.getApp().getCurrentController().getDocument2();
		// Start a batch only if none is running. When an outer caller already holds one, appSts is
		// reset to null so the finally block never ends a batch this method did not begin.
		if (appdoc != null) {
			appSts = appdoc.getAppState();
			if (!appSts.isBatching()) {
				appSts.beginBatch();
			} else {
				appSts = null;
			}
		}
		try {
			// Work on a clone so the caller's palette is never modified by apply.
			ColorPalette te = (ColorPalette)table.clone();
			Command object = null;
			UndoManager2 manager = document.getHistory().getUndoManager();
			int layout = document.getViewMode();

			// Any running mediator action is stopped before the palette is applied, when a picture
			// is being edited.
			if(ShapeUtil.isEditingPicture(editor.getApp())) {
				document.getMediator().stopAll();
			}

			if (layout == 7) {
				ChartSelector masterPage = document.getSelectedObject();
				CompoundEdit ce = new CompoundEdit();

				boolean contentModified = false;
					// The link command is built before apply and joins the edit only when apply
					// returns true.
					ObjectLinkCommand ol = new ObjectLinkCommand(masterPage);
					// Edits recorded by the undo manager between startGroup(2) and endGroup(2)
					// come back from endGroup and are folded into ce. Every startGroup needs its
					// endGroup before leaving the branch.
					manager.startGroup(2);
					if (masterPage.applyTextStyle(te)) {
						ce.addEdit(ol);
						contentModified = true;
					}
				ce.addEdit(manager.endGroup(2));

				// 刷新参数
				ShapeEffects.flushState();

				// 产生应用颜色方案事件
				SlideEvent ins = new SlideEvent(document, 114);
				ins.setScope(scope);
				document.setActionSink(ins);

				// 是否添加到编辑中用于撤消恢复
				if (contentModified) {
					// The same event is wrapped around the edits, first with true and last with
					// false, so undo and redo replay it on both sides of the change. This happens
					// only when apply reported a change, so null is returned otherwise.
					ce.addFirst(new DeferredCommand(document, ins, true));
					ce.addEdit(new DeferredCommand(document, ins, false));
					ce.end();
					object = ce;
					document.fireUndoableEditUpdate(object, "幻灯片配色方案");
				}
				return object;
			} else if (layout == 8) {
				PageTemplate masterPage = document.getFirstObject();
				ObjectLinkCommand ol = new ObjectLinkCommand(masterPage);
				CompoundEdit ce = new CompoundEdit();

				boolean contentModified = false;
					manager.startGroup(2);
					if (masterPage.applyTextStyle(te)) {
						ce.addEdit(ol);
						contentModified = true;
					}
				ce.addEdit(manager.endGroup(2));

				// 刷新参数
				ShapeEffects.flushState();

				// 产生应用颜色方案事件
				SlideEvent ins = new SlideEvent(document, 114);
				ins.setScope(scope);
				document.setActionSink(ins);

				// 是否添加到编辑中用于撤消恢复
				if (contentModified) {
					ce.addFirst(new DeferredCommand(document, ins, true));
					ce.addEdit(new DeferredCommand(document, ins, false));
					ce.end();
					object = ce;
					document.fireUndoableEditUpdate(object, "幻灯片配色方案");
				}
				return object;

			} else {
				// Open an edit session and clear the current selection before the targets change.
				// The session is committed further down only when the editor is not running.
				SelectionState appState = document.openEditSession(true);
				document.getMediator().stopAll();
				document.getMediator().deSelectAll();
				if (scope == ApplyScope.All) {

					CompoundEdit ce = new CompoundEdit();
					manager.startGroup(2);

					if (layout == 5
							|| layout == 3
							|| layout == 0) {
						int index = document.getFlatCount();

						for (int n = 0; n < index; n++) {
							SlideLayout assistantLayout = document.getFlatObject(n);
							if (!te.equals(assistantLayout.getBackground())) {
								// The first target may take te directly; every later target gets
								// its own clone, so no two targets share one palette instance.
								if (n != 0) {
									te = (ColorPalette)te.clone();
								}
								ObjectLinkCommand ol = new ObjectLinkCommand(assistantLayout);
								if (assistantLayout.applyTextStyle(te)) {
									ce.addEdit(ol);
								}
							}
						}

						index = document.getObjectCount();

						for (int n = 0; n < index; n++) {
							SlideLayout masterLayout = document.getLayerObject(n);
							if (!masterLayout.isGrouped()) {
								ObjectLinkCommand ol = new ObjectLinkCommand(masterLayout);
								if (masterLayout.applyTextStyle(null)) {
									ce.addEdit(ol);
								}
							}
						}

						// Layout code 5 updates layouts and masters only, not slides.
						if (document.getViewMode() != 5) {
							index = document.getSlideCount();

							for (int n = 0; n < index; n++) {
								PresentationSlide slidePage = document.getSlide(n);
								if (!slidePage.isGrouped()) {
									ObjectLinkCommand ol = new ObjectLinkCommand(slidePage);
									if (slidePage.applyTextStyle(null)) {
										ce.addEdit(ol);
									}
								}
							}
						}
						ce.addEdit(manager.endGroup(2));
					} else if (layout == 8
							|| layout == 9) {

						PageTemplate masterPage = document.getFirstObject();
						ObjectLinkCommand pgLink = new ObjectLinkCommand(masterPage);
						manager.startGroup(2);
						if (masterPage.applyTextStyle(te)) {
							ce.addEdit(pgLink);
						}
						// 对其它组也起作用。
						int index = document.getSlideCount();
						for (int n = 0; n < index; n++) {
							ShapeCollection shapes = document.getObjectAtIndex(n);
							// Null items are skipped.
							if (shapes == null) {
								continue;
							}
							if (!shapes.isFlag16099()) {
								pgLink = new ObjectLinkCommand(shapes);
								if (shapes.applyTextStyle(null)) {
									ce.addEdit(pgLink);
								}
							}
						}

						ce.addEdit(manager.endGroup(2));
					}
					// The compound edit is kept only when it holds edits. Otherwise object stays
					// null and is replaced by an empty edit further down.
					if (ce.getEdits() != null && ce.getEdits().size() > 0) {
						object = ce;
					}
					
				} else if (scope == ApplyScope.Select) {
					if (layout == 0
							|| layout == 3) {
						int[] indexs = document.getSelectedIndexes();
						CompoundEdit ce = new CompoundEdit();
						manager.startGroup(2);
						for (int i = 0, count = document
								.getSelectedSlideCount(); i < count; i++) {
							if (i != 0) {
								te = (ColorPalette)te.clone();
							}
							PresentationSlide p = document.getSlide(indexs[i]);
							ObjectLinkCommand ol = new ObjectLinkCommand(p);
							if (p.applyStyleWithFlag(te, true)) {
								ce.addEdit(ol);
							}
						}
						ce.addEdit(manager.endGroup(2));
						if (ce.getEdits() != null && ce.getEdits().size() > 0) {

								object = ce;
						}
					} else if (layout == 5) { // 可以同时应用多个选择
						CompoundEdit ce = new CompoundEdit();
						manager.startGroup(2);
						SlideLayout[] pages = document.collectSelectionArray();
						ArrayList<Integer> list = new ArrayList<Integer>();
						for (int i = 0, count = pages.length; i < count; i++) {
							SlideLayout backPage = pages[i];
							// A non-root selection is replaced by its getSheet23 owner. Level ids
							// are tracked so each level and its cell row is processed once, even
							// when several selections share it.
							if (!pages[i].isRootLevel()) {
								backPage = pages[i].getSheet23();
							}
							if (!list.contains(backPage.getLevelId())) {
								list.add(backPage.getLevelId());
								SlideLayout[] cells = document.getSubObjects(backPage.getLevelId());
								if (cells != null && cells.length > 0) {
									for (SlideLayout cell : cells) {
										if (!cell.isGrouped()) {
											ObjectLinkCommand ol = new ObjectLinkCommand(cell);
											if (cell.applyStyleWithFlag(null, true)) {
												ce.addEdit(ol);
											}
										}
									}
								}

								ObjectLinkCommand ol = new ObjectLinkCommand(backPage);
								if (i != 0) {
									te = (ColorPalette)te.clone();
								}
								if (backPage.applyTextStyle(te)) {
									ce.addEdit(ol);
								}

							}
						}
						ce.addEdit(manager.endGroup(2));

						if (ce.getEdits() != null && ce.getEdits().size() > 0) {
							object = ce;
						}
					} else if (layout == 9) {
						CompoundEdit ce = new CompoundEdit();
						ShapeCollection shapes = document.getActiveNotes();
						ObjectLinkCommand ol = new ObjectLinkCommand(shapes);
						manager.startGroup(2);
						if (shapes.applyTextStyle(te)) {
							ce.addEdit(ol);
						}
						ce.addEdit(manager.endGroup(2));
						// Unlike the other branches, this result is kept even when no edit was
						// added.
						object = ce;
					}
				} else if (scope == ApplyScope.PairMaster) { // 应用到第一个版式及其配对版式
					SlideLayout backPage = document.getFlatObject(0);
					SlideLayout[] backArrs = null;
					if (backPage.getPairedLayout() != null) {
						backArrs = new SlideLayout[]{backPage,
								backPage.getPairedLayout()};
					} else {
						backArrs = new SlideLayout[]{backPage};
					}
					CompoundEdit ce = new CompoundEdit();
					manager.startGroup(2);
					for (int i = 0; i < backArrs.length; i++) {
						ObjectLinkCommand ol = new ObjectLinkCommand(backArrs[i]);
						if (i != 0) {
							te = (ColorPalette)te.clone();
						}
						if (backArrs[i].applyTextStyle(te)) {
							ce.addEdit(ol);
						}
					}
					ce.addEdit(manager.endGroup(2));
					if (ce.getEdits() != null && ce.getEdits().size() > 0) {
						object = ce;
					}

					// PairMaster is reported to listeners as All.
					scope = ApplyScope.All;
				} else if (scope == ApplyScope.Master) {
					if (layout == 0
							|| layout == 3) {

						SlideLayout[] shapes = document.getSelectedObjects();
						CompoundEdit ce = new CompoundEdit();
						manager.startGroup(2);
						if(shapes != null) {
							for (int i = 0, count = shapes.length; i < count; i++) {
								if (i != 0) {
									te = (ColorPalette)te.clone();
								}
								ObjectLinkCommand ol = new ObjectLinkCommand(shapes[i]);
								if (shapes[i].applyTextStyle(te)) {
									ce.addEdit(ol);
								}
								SlideLayout[] cells = document.getSubObjects(shapes[i].getLevelId());
								if (cells != null) {
									for (SlideLayout cell : cells) {
										if (!cell.isGrouped()) {
											ObjectLinkCommand ol2 = new ObjectLinkCommand(cell);
											if (cell.applyTextStyle(null)) {
												ce.addEdit(ol2);
											}
										}
									}
								}
								PresentationSlide[] slides = shapes[i].getChildSlides(false);
								if (slides != null) {
									for (PresentationSlide slide : slides) {
										if (!slide.isGrouped()) {
											ObjectLinkCommand ol2 = new ObjectLinkCommand(slide);
											if (slide.applyTextStyle(null)) {
												ce.addEdit(ol2);
											}
										}
									}
								}
							}
						}

						ce.addEdit(manager.endGroup(2));
						if (ce.getEdits() != null && ce.getEdits().size() > 0) {
							object = ce;

						}
					} else if (layout == 5) {

						SlideLayout[] shapes = document.getDisplayObjects();
						CompoundEdit ce = new CompoundEdit();
						manager.startGroup(2);

						if (shapes != null) {
							for (int i = 0, count = shapes.length; i < count; i++) {
								if (i != 0) {
									te = (ColorPalette)te.clone();
								}
								ObjectLinkCommand ol = new ObjectLinkCommand(shapes[i]);
								if (shapes[i].applyTextStyle(te)) {
									ce.addEdit(ol);
								}

								SlideLayout[] cells = document.getSubObjects(shapes[i].getLevelId());
								if (cells != null) {
									for (SlideLayout cell : cells) {
										if (!cell.isGrouped()) {
											ObjectLinkCommand ol2 = new ObjectLinkCommand(cell);
											if (cell.applyTextStyle(null)) {
												ce.addEdit(ol2);
											}
										}
									}
								}
								PresentationSlide[] slides = shapes[i].getChildSlides(false);
								if (slides != null) {
									for (PresentationSlide slide : slides) {
										if (!slide.isGrouped()) {
											ObjectLinkCommand ol2 = new ObjectLinkCommand(slide);
											if (slide.applyTextStyle(null)) {
												ce.addEdit(ol2);
											}
										}
									}
								}

							}
						}

						ce.addEdit(manager.endGroup(2));
						if (ce.getEdits() != null && ce.getEdits().size() > 0) {

							object = ce;
						}
					} else if (layout == 9) {
						ShapeCollection shapes = document.getActiveNotes();
						ObjectLinkCommand ol = new ObjectLinkCommand(shapes);

						if (shapes.applyTextStyle(te)) {
							object = ol;
						}

					}
				}

				ShapeEffects.flushState();
				// 记录当前页的配色方案列表
				if (colorTable != null) {
					SheetModel current = document.getCurrentPage();
					int paletteIndex = current.getStylesId();
					// The command takes the styles id read before setStyles, so it holds the
					// prior state.
					PaletteCommand paletteCommand = new PaletteCommand(current, paletteIndex);
					if (object == null) {
						object = new CompoundEdit();
					}
					object.addEdit(paletteCommand);
					// An empty colorTable clears the sheet's palettes to null instead of storing
					// an empty array.
					current.setStyles(colorTable.length > 0 ? colorTable : null);
				}
				if (appState != null && !editor.isRunning()) {
					appState.commit(document, 114);
				}
				// From here object is never null, so the colour-scheme event is always recorded
				// and fired, even when nothing changed.
				if (object == null) {
					object = new CompoundEdit();
				}
				if (object != null) {
					SlideEvent ins = new SlideEvent(document, 114);
					ins.setScope(scope);
					((CompoundEdit) object).addFirst(new DeferredCommand(document, ins, true));
					object.addEdit(new DeferredCommand(document, ins, false));
					((CompoundEdit) object).end();
					document.setActionSink(ins);
					document.fireUndoableEditUpdate(object, "幻灯片配色方案");
				}
				if (!editor.isRunning()) {
					ITaskPanel element = document.getSystemContext().getTaskPaneManager().getTaskPanel(67);
					if (element instanceof ObjectTaskPane) {
						((ObjectTaskPane) element).rebuildPanels();
					}
				}
			}
			return object;
		} finally {
			if (appSts != null) {
				appSts.endBatch();
			}
		}
	}

	/**
	 * 插入幻灯片并应用按样式编号映射得到的版式。
	 */
	public void applyStyleIndex(int style) {
		int layout = mapLayoutType(style);
		// Insert at position 0 with the layout mapped from the style number, then apply that same
		// layout through the redo action.
		insertSlide(0, false, layout);
		editor.getRedoAction().setAction(1, layout);
	}

	/**
	 * 插入幻灯片，不指定版式。
	 */
	public void applyStyleOptions(int style, boolean recompose) {
		insertSlide(style, recompose, -1);
	}

	/**
	 * 粘贴操作，按当前编辑模式分别处理。
	 */
	public void paste() {
		int mode = this.editor.getCurrentMode();
		AppContext2 dapp = this.document.getSystemContext();
		EditMediator mermediator = this.document.getMediator();
		if(mode == 6) {
			// Command 3856 must be allowed, or the paste in this mode stops before anything
			// changes.
			if(!dapp.canPerform(3856, null, null)) {
				return;
			}
			if(mermediator.getSelectedObjects() != null) {
				mermediator.deSelectAll();
			}
			editor.setCurrentMode(6);

			
			ClipCopier.getInstance().copySelection(0, editor);
			
			dapp.getToolbarManager().setItemEnabled(22, true);
			int currentMode = editor.getCurrentMode();
			if(currentMode != 0 && currentMode != 6) {
				if(currentMode == 4) {
					TemplatePanel templatePanel = editor.getTemplatePanel();
					if(templatePanel != null) {
						templatePanel.updateToolbarState();
					}
				}
			} else {
				SlideSorterPanel2 sorterPanel;
				if(currentMode == 0) {
					sorterPanel = editor.getNormalPanel().selectSelectedRange();
				} else {

					sorterPanel = editor.getOutlinePanel().getFocusTarget();
				}
				
				if(sorterPanel != null) {
					ShapeToolbarState state = new ShapeToolbarState(mermediator);
					// With at least one item selected, the selection manager gets type 16384 and
					// toolbar item 38 is enabled. With none, the selected object is cleared.
					if(sorterPanel.getSelectionList().size() >= 1) {
						dapp.getSelectionState().setSelectedObject(new int[] { 16384 }, state);
						
						dapp.getToolbarManager().setItemEnabled(38, true);
					} else {
						dapp.getSelectionState().setSelectedObject(null, state);
					}
				}
			}

			// begin and end use the same active-and-shown check, so they are called as a pair
			// around the paste.
			if(dapp.isActive() && dapp.isShown()) {
				SlideDao.begin(dapp);
			}
			if(!dapp.canPerform(3849, null, null)) {
				return;
			}
			if(!dapp.canPerform(3847, null, null)) {
				return;
			}
			PasteHandler2.getInstance().setUndoName("粘贴");
			PasteHandler2.getInstance().paste(dapp, -1, -1, -1);

			if(dapp.isActive() && dapp.isShown()) {
				SlideDao.end(dapp);
			}

		} else if(mode != 1 && mode != 0 && mode != 4) {
			if(mermediator.getSelectedObjects() != null) {
				// The selection is copied unless the first selected object is being edited. Chart
				// objects are copied even while being edited.
				if(!mermediator.getSelectedObjects()[0].isEditing() || mermediator.getSelectedObjects()[0].isChartType()) {
					copySelection();
				}
			}
		} else {
			// In modes 0, 1 and 4, paste inserts a slide, but only when action 91 exists and is
			// enabled.
			Action action = dapp.menuResource.getAction(91);
			if(action != null && action.isEnabled()) {
				applyStyleOptions(1, true);
			}
		}

	}


	 /**
     * 复制当前选中的对象
     */
    public void copySelection()
    {
        AppContext2 ac = this.document.getSystemContext();
        EditMediator actContext = document.getMediator();
        ISolidObject[] objects = actContext.getSelectedObjects();
        if (objects == null || objects.length < 1)
        {
            // With nothing selected, the stored anchor is cleared, so the next copy pastes without
            // a previous anchor.
            PasteHandler2.anchorPoint = null;
            return;
        }
        // When the first selected object sits in a JalsaLio canvas, the whole canvas replaces the
        // selection, and the other selected objects are dropped.
        if (objects[0].getParentObject() != null && objects[0].getParentObject() instanceof ISolidObject)
        {
            ISolidObject object = (ISolidObject) objects[0].getParentObject();
            if (object.isCanvasObject() && object.isJalsaLioCan())
            {
                objects = new ISolidObject[] { object };
            }
        }

       // This runs before any clipboard item is built, so a refused copy leaves the clipboard
       // untouched.
       if (!ac.canPerform(3856, null, null))
            return;

        int viewMode = this.document.getViewMode();

        ClipItem ci = ac.getClipBoard().createClipItem(ac);
        int len = objects.length;
        ClipAssistant ca = new ClipAssistant(len);
        ca.setType(2);
        SheetModel sheet = this.document.getCurrentPage();
        String title = null;
        if (sheet instanceof PresentationSlide)
            title = ((PresentationSlide) sheet).getTitle();

        ca.setTitle(title);
        ca.setIndex(sheet.getIndex());
        ArrayList<Handler2> handlers = new ArrayList<>();
        ci.setAssistant(ca);
        ci.setSourceApplicationType(2);
        ci.setSourceObjectType(2);

        Document2 srcData = ci.getDataBinder();
        DoorData dstDoor = this.document.getDocument();
        // Without door data the clip item has been created but is never given roots or pasted.
        if (dstDoor == null)
            return;

        // ref is dstDoor's size before copying. It is used as the binder index in srcData, as
        // element 2 of every root and as the second argument of each text node's range.
        int ref = dstDoor.size();
        ci.setSourceBinderName(dstDoor.getBinder().getTitle());
        DoorData doors = srcData.getBinder(ref);

        ci.setSourceSheetID(this.document.getSheetRef().size());
        ShapeClipHelper.copyFontSettings(this.document.getSheetRef().getData(), srcData);

        int allowDrawCache = 0;

        Point2D.Float startPoint = new Point2D.Float(objects[0].getX(), objects[0].getY());

        if (sheet.getRowList() != null)
            ca.setRowList(doors.indexOfValue(84, sheet.getRowList().clone()));

        // There is one row of seven ints per object: 1, doors type, ref, 49, new id, subIndex,
        // subIndex. root holds a copy of the same row for the object's assistant item.
        int[][][] rootList = new int[1][len][7];

        int subIndex = -1;
        ISolidObject[] sldObjs = new ISolidObject[len];
        ISolidObject curSldObj;
        for (int i = 0; i < len; i++)
        {
            curSldObj = objects[i];
            int oid;
            Handler2 node = null;

            AssistantItem ai = new AssistantItem();
            int phType = curSldObj.getPlaceHolderType();
            int sheetIndex = curSldObj.getColumnNumber();

            SolidContentInterface content = curSldObj.getDataByPointer();
            // && binds tighter than ||, so each view-mode test applies only to its own placeholder
            // test. An object matching any of the three is rendered to an image, and one match
            // switches the whole clip to type 5 further down.
            if (curSldObj.getObjectType() == 11 || curSldObj.getPlaceHolderType() == 11 && viewMode == 9 || curSldObj.getPlaceHolderType() == 4 && viewMode == 8)
            {
                allowDrawCache = 1;
                Image img = ObjectRenderUtil.createObjectsImage(new ISolidObject[] { curSldObj }, true);
                String base64Str = ImageSaver.saveAsPng(img);
                String fileName = DocumentFileKit.getTempDir() + System.currentTimeMillis() + ".bmp";
                ImageSaver.saveToFileName(img, fileName);
                ai.setImageData(base64Str);
            }

            if (content instanceof TextContent)
            {
                oid = DoorsUtil.copyEntry(dstDoor, 49, sheetIndex,
                        doors, 49, subIndex,
                        268435456);
                TextContent tc = (TextContent) content;
                if (phType == 12)
                {
                    // With placeholder type 12, the current selection state must be a
                    // ShapeCollection, or this cast throws. Both branches resolve the text the
                    // same way; only the linked flag differs.
                    PresentationSlide l = ((ShapeCollection) document.getViewState().getSelectionState().getCurrent()).getOwnerNode();
                    if (l.isLinkedToMaster())
                    {
                        ai.setLinked(l.isLinkedToMaster());
                        node = tc.getLayer().getRunSet().resolveRun(srcData, tc.getOrCreateModel());
                    }
                    else
                    {
                        node = tc.getLayer().getRunSet().resolveRun(srcData, tc.getOrCreateModel());
                    }
                }
                else
                {
                    node = tc.getLayer().getRunSet().resolveRun(srcData, tc.getOrCreateModel());
                }
                if (node != null)
                {
                    handlers.add(node);
                }
            }
            else
            {
                oid = DoorsUtil.copyEntry(dstDoor, 49, sheetIndex,
                        doors, 49, subIndex,
                        268435456);
                // Every child gets an assistant item, text or not, so item positions follow
                // getObjects order. Only non-null child handlers join the text node list.
                if (curSldObj.isComposite())
                {
                    ISolidObject[] children = curSldObj.getObjects();
                    AssistantItem clip;

                    ai.setChildCount(children.length);
                    for (int k = 0; k < children.length; k++)
                    {
                        clip = new AssistantItem();
                        SolidContentInterface cSCI = children[k].getDataByPointer();
                        if (cSCI instanceof TextContent)
                        {
                            TextContent tc1 = (TextContent) cSCI;
                            node = tc1.getLayer().getRunSet().resolveRun(srcData, tc1.getOrCreateModel());
                            clip.setNode(node);
                        }
                        ai.addChild(clip);
                    }
                    AssistantItem[] clips = ai.getChildren();
                    for (int k = 0; k < clips.length; k++)
                    {
                        Handler2 childNode = clips[k].getHandler();
                        if (childNode != null)
                        {
                            handlers.add(childNode);
                        }
                    }
                }
            }

            int[] root = new int[7];
            // The copy is looked up by the id just allocated. Its column number then becomes that
            // id, matching how the source's column number was passed to allocateObjectId.
            ISolidObject o = (ISolidObject) doors.getValue(49, oid);
            o.setColumnNumber(oid);

            sldObjs[i] = o;

            rootList[0][i][0] = 1;
            root[0] =rootList[0][i][0];
            // Every selected object must be a DoorsObject, or this cast throws.
            rootList[0][i][1] = ((DoorsObject) curSldObj).getDoorsObjectType();
            root[1] =rootList[0][i][1];
            rootList[0][i][2] = ref;
            root[2] =rootList[0][i][2];
            rootList[0][i][3] = 49;
            root[3] =rootList[0][i][3];
            rootList[0][i][4] = oid;
            root[4] =rootList[0][i][4];
            rootList[0][i][5] = subIndex;
            root[5] =rootList[0][i][5];
            rootList[0][i][6] = subIndex;
            root[6] =rootList[0][i][6];

            ai.setPlaceHolderType(curSldObj.getPlaceHolderType());
            ai.setNode(node);
            ai.setRoots(root);
            ca.addItem(ai);
        }
        // Clip data is prepared only in view modes 0, 1, 2 and 5.
        if (viewMode == 2 || viewMode == 1 || viewMode == 0 || viewMode == 5)
        {
            actContext.mapCloneReferences(ca, sheet, objects, sldObjs, doors);
        }
        ac.getClipBoard().setCopyObjectType(ci, sldObjs, 4);
        ShapeUtils.mapObjectCopies(objects, sldObjs);

        dstDoor.getBinder().getDocumentSource().addCopyEntries(ci, dstDoor.copy(), objects, sldObjs);

        BorderUtil.applyBorders(objects, sldObjs);
        actContext.getUndoEditKit().record(sldObjs, 0, true);
        ci.setRoots(rootList);
        ci.setCut(false);

        // This overrides the clip type set to 2 earlier and the copy type 4 set above.
        if (allowDrawCache != 0)
        {
            ca.setType(5);
            ac.getClipBoard().setCopyObjectType(ci, null, 3);
        }

        if (handlers.size() > 0)
        {
            Handler2[] ns = (Handler2[]) handlers.toArray(new Handler2[0]);
            ci.setTextObjectNodes(ns);
            // An offset of -1 leaves the nodes without a range. Only ObjectNode handlers receive
            // the range and display index.
            if (sheet.getTextOffset() != -1)
            {
                for (int i = 0; i < ns.length; i++)
                {
                    if (ns[i] instanceof ObjectNode)
                    {
                        ((ObjectNode) ns[i]).setRange(sheet.getTextOffset(), ref);
                        ((ObjectNode) ns[i]).setDisplayIndex(sheet.getDisplayIndex());
                    }
                }
            }
        }
        ci.setDelayFlag(true);

        // Both permissions are needed to paste. Returning here skips the paste and leaves the
        // anchor from the previous copy unchanged.
        if (!ac.canPerform(3849, null, null))
            return;

        if (!ac.canPerform(3847, null, null))
            return;

        // The previous anchor is null after an empty selection. After this paste the first
        // object's position becomes the anchor for the next copy.
        Point2D topLeft = PasteHandler2.anchorPoint;
        PasteHandler2 paste = PasteHandler2.getInstance();
        paste.pasteObjects(ci, document, topLeft, startPoint);


        PasteHandler2.anchorPoint = startPoint;

        if (ac.isPendingPaste())
            ac.finishPaste();
    }

	 // 将版式序号转换为版式类型编码
	 public int mapLayoutType(int layoutType)
	    {
	        // Inputs 0–5 map to themselves. Inputs 6–19 map to (group << 16) | index, with group 1
	        // for 6–7, 2 for 8–11 and 3 for 12–19. For example, 9 gives 2 * 65536 + 1 = 131073,
	        // and 131073 >> 16 = 2 is the value insertSlide passes to getGridKey.
	        if (layoutType == 0)
	            return 0;
	        else if (layoutType == 1)
	            return 1;
	        else if (layoutType == 2)
	            return 2;
	        else if (layoutType == 3)
	            return 3;
	        else if (layoutType == 4)
	            return 4;
	        else if (layoutType == 5)
	            return 5;
	        else if (layoutType == 6)
	            return 65536;
	        else if (layoutType == 7) {
	            return 65537;
	        } else if (layoutType == 8)
	            return 131072;
	        else if (layoutType == 9)
	            return 131073;
	        else if (layoutType == 10)
	            return 131074;
	        else if (layoutType == 11)
	            return 131075;
	        else if (layoutType == 12)
	            return 196608;
	        else if (layoutType == 13)
	            return 196609;
	        else if (layoutType == 14)
	            return 196610;
	        else if (layoutType == 15)
	            return 196611;
	        else if (layoutType == 16)
	            return 196612;
	        else if (layoutType == 17)
	            return 196613;
	        else if (layoutType == 18)
	            return 196614;
	        else if (layoutType == 19)
	            return 196615;
	        else if (layoutType == 99)
	            return layoutType;
	        else if (layoutType >= 100)
	            return layoutType;

	        // Negative values and 20–98 end here.
	        return -1;
	    }

	 /**
	  * The current slide must have at least two placeholder objects. Each beginEdit must come
	  * before findDocumentFromView, because the editor is taken from the object being edited.
	  */
	 public void writeCreationInfo(SlideEditorPanel slideEditor)
	    {
	        if (slideEditor == null)
	            return;

	        // 在前两个占位符中写入标题和创建者
	        ArrayList l = slideEditor.getDocument().getLastObject().getPlaceholderObjects();

	        slideEditor.getViewPanel().beginEdit((ISolidObject) l.get(0));

	        TextEditor tb = SelectionUtil.findDocumentFromView(document.getSystemContext());
	        // When no editor is found for the first placeholder, neither line is written.
	        if (tb == null)
	            return;
	        tb.getRoot().applyText(tb, "相册", false);

	        slideEditor.getViewPanel().beginEdit((ISolidObject) l.get(1));
	        tb = SelectionUtil.findDocumentFromView(document.getSystemContext());

	        // A null user name is concatenated as the text "null".
	        String l1 = "由 " + this.document.getSystemContext().getUser().getUserName() + " 创建";
	        tb.getRoot().applyText(tb, l1, false);

	    }

	 public void exportPages(int type, int pno, File file){

	        GridKey gridKey = null;
	        int style = 107;
	        int mark = -1;
	        if (mark != -1 && ShapeUtil.isSystemType((short) style))
	        {
	            gridKey = this.document.getGridKey(style >> 16);
	        }
	        // With no owner key, the active layout itself must be a GridKey, or this cast throws.
	        if (gridKey == null)
	        {
	            SlideLayout sheet = this.document.getActiveObject2();
	            gridKey = (sheet).getGridKey() != null ? (sheet).getGridKey() : (GridKey) sheet;
	        }

	        SlideLayout layout = this.document.findLayout(gridKey, (short) style);

	        ArrayList<PresentationSlide> v = new ArrayList<PresentationSlide>();
	        // Every slide is inserted at pno, so each new one lands in front of those inserted
	        // before it.
	        for (int i = 0; i < type; i++)
	        {
	            PresentationSlide sheet =new PresentationSlide();
	            this.document.insertItem(pno, sheet);
	            sheet.setLayoutModel(layout);
	            // Preview mode always applies style 16 instead of the chosen style.
	            if (this.document.getSystemContext().isPreviewMode())
	                sheet.applyLayoutWithOptions(pno, 16, true, true);
	            else
	                sheet.applyLayoutWithOptions(pno, style, true, true);
	            if (sheet != null)
	                v.add(sheet);
	        }

	        PresentationSlide[] sheets = v.toArray(new PresentationSlide[v.size()]);

	        if(file != null){
	            this.applyTemplate(file, ApplyScope.Master, false);
	        } else{
	            this.applyToSelection(3, null, false);

	        }

	    }

	 /**
	  * Position 0 inserts one new slide from a layout as a single undoable group. Position 1
	  * duplicates the selected slides, and dirty makes a nested duplicate request do nothing.
	  */
	 private void insertSlide(int position, boolean canShowTemplateDialog, int layoutType)
	    {
		 	if (this.editor.hasEventListener())
	        {
	            this.editor.getEventListener().notifyBefore(this.document, position);
	        }

	        int slideIndex = this.document.getSlideCount() + 1;

	        int pageIndex = this.document.getSlideCount();
	        int[] rows = this.document.getSelectedIndexes();
	        // The selected rows are read before deselecting, so the insert edit can restore the
	        // earlier selection on undo.
	        this.document.getMediator().deSelectAll();
	        this.document.getMediator().stopAll();

	        // A chart being edited in mode 1 is finished first, so its changes are committed
	        // before the slide list changes.
	        if (this.editor.getChartEditor() != null && this.editor.getChartEditor().getMode() == 1)
	        {
	            if (this.editor.getChartEditor().isDirty() || this.editor.getChartEditor().hasPendingEdit())
	            {
	                this.editor.getChartEditor().stopAllEditing();
	            }
	        }
	        int total = this.document.getSlideCount();
	        int target = 0;
	        if (position == 0)
	        {
	            int style;
	            if (total == 0)
	            {
	                if (layoutType == -1)
	                {
	                    LayoutMarker linkmodel = this.document.findMarkerIn(this.document.getActiveObject2().getIndex());
	                    // An empty deck takes the layout type of the active layout's marker, or
	                    // 101 when there is none.
	                    style = (linkmodel != null ? linkmodel.getLayoutType() : 101);
	                }
	                else
	                {
	                    style = layoutType;
	                }
	                target = 0;
	            }
	            else
	            {
	                if (layoutType == -1)
	                {
	                    PresentationSlide sheet2 = this.document.getSlide(pageIndex);
	                    if (sheet2.isCustom())
	                        style = 102;
	                    else
	                        style = sheet2.getLayoutCode();
	                }
	                else
	                {
	                    style = layoutType;
	                }
	                target = nextSlideIndex();
	            }

	            if (this.document.getViewMode() == 0)
	            {
	                if (this.editor.getViewMode() == 0)
	                {
	                    if (this.editor.getSavedPosition() == -1 && this.editor.hasSavedPosition())
	                    {
	                        target = 0;
	                    }
	                }
	                else if (this.editor.getViewMode() == 1)
	                {
	                    if (total > 0 && this.editor.getEditorView().getEditor() == null)
	                    {
	                        // When the caret is at the start of the line for slide slideIndex - 1
	                        // and that record spans more than one position, the slide goes at
	                        // slideIndex - 1.
	                        long i = this.editor.getEditorView().getCaret().getDot();
	                        TextDocument mt = this.document.getDocumentState();
	                        boolean b = (mt.getRecordAt(i).getSpanLength(mt) > 1)
	                                && i == EditorHelper.getLineStart(slideIndex - 1, mt);
	                        if (b)
	                        {
	                            target = slideIndex - 1;
	                        }
	                    }
	                }

	            }

	            GridKey gridKey = null;
	            // For a system style, the grid key comes from the high 16 bits. For example, style
	            // 131073 selects grid key 2.
	            if (layoutType != -1 && ShapeUtil.isSystemType((short) style))
	            {
	                gridKey = this.document.getGridKey(style >> 16);
	            }
	            if (gridKey == null)
	            {
	                SlideLayout active = this.document.getActiveObject2();
	                gridKey = active.getGridKey() != null ? active.getGridKey() : (GridKey) active;
	            }
	            CompoundEdit edit = new CompoundEdit();
	            // Order and totals are captured before a layout may be created, so
	            // LayoutCreateEdit can restore them.
	            int[] masterOrder = this.document.getMasterOrder();
	            int[] layoutOrder = this.document.getLayoutOrder();
	            int masterTotal = this.document.getMasterTotal();
	            int layoutTotal = this.document.getLayoutTotal();
	            SlideLayout layout = this.document.findLayout(gridKey, (short) style);
	            // When the style has no layout, a default, uncustomized key or one with no layout
	            // ids gets a newly created layout. A key with several ids and a style other than
	            // 101 tries 99 for 102, then the layout after the marker, staying on the marker at
	            // the end. Otherwise the first id is used. style always follows the chosen layout.
	            if (layout == null)
	            {
	                int[] layoutIds = gridKey.getLayoutIds();
	                if (!gridKey.isCustomized() && gridKey.isDefault() || layoutIds == null || layoutIds.length <= 0)
	                {
	                    layout = LayoutFactory.createLayout(gridKey, (short) style);
	                    edit.add(new LayoutCreateEdit(this.document, layout, masterOrder, layoutOrder, masterTotal, layoutTotal));
	                }
	                else if (layoutIds.length != 1 && style != 101)
	                {
	                    if (style == 102 && (layout = LayoutFactory.createLayout(gridKey, 99)) != null)
	                    {
	                        style = 99;
	                    }
	                    else
	                    {
	                        SlideLayout marker = this.document.findMarkerIn(gridKey.getIndex());
	                        if (marker == null)
	                        {
	                            layout = this.document.getFlatById(layoutIds[0]);
	                            style = layout.getLayoutType();
	                        }
	                        else
	                        {
	                            int next = gridKey.indexOfLayout(marker) + 1;
	                            if (next < layoutIds.length)
	                            {
	                                layout = this.document.getFlatById(layoutIds[next]);
	                                style = layout.getLayoutType();
	                            }
	                            else
	                            {
	                                layout = marker;
	                                style = layout.getLayoutType();
	                            }
	                        }
	                    }
	                }
	                else
	                {
	                    layout = this.document.getFlatById(layoutIds[0]);
	                    style = layout.getLayoutType();
	                }
	            }

	            PresentationSlide slide = new PresentationSlide();
	            edit.add(new SlideInsertEdit(this.document, new PresentationSlide[] { slide }, pageIndex, rows));
	            this.document.insertItem(target, slide);
	            slide.setLayoutModel(layout);
	            EditRecorder recorder = this.document.getViewState().getEditRecorder();
	            // Changes made while the layout is applied are captured in their own group and
	            // added to the insert edit.
	            recorder.beginRecord(2);
	            if (this.document.getSystemContext().isPreviewMode())
	                slide.applyLayoutWithOptions(target, 16, true, true);
	            else
	                slide.applyLayoutWithOptions(target, style, true, true);
	            CompoundEdit layoutEdit = recorder.endRecord(2);
	            layoutEdit.end();
	            edit.add(layoutEdit);
	            this.document.setZoomLevel(target);
	            this.document.setSelection(null);
	            if (this.document.getViewMode() == 9)
	            {
	                new ShapeCollection().initialize(this.document, slide);
	            }
	            // 重新布局期间暂停记录
	            recorder.setSuspended(1, true);
	            this.document.relayout();
	            recorder.setSuspended(1, false);
	            SlideEvent event = new SlideEvent(this.document, 103);
	            this.document.setActionSink(event);
	            // The selection covers the new slide and the next one, or the previous one when
	            // the new slide is last. For example, with 5 slides and target 4 the pair is {4,
	            // 3}.
	            edit.add(new SlideSelectEdit(this.document, new int[] { target, target == this.document.getSlideCount() - 1 ? target - 1 : target + 1 }, false));
	            edit.add(new SlideCurrentEdit(this.document, target, false));
	            edit.end();
	            this.document.fireUndoableEditUpdate(edit, "新幻灯片");
	            if (canShowTemplateDialog && this.editor.getApp().getOptions().isShowTemplateDialog() && this.document.getViewMode() != 9)
	            {
	                this.editor.getApp().actionManager.setState(512, true);
	            }
	        }
	        else if (position == 1 && !dirty)
	        {
	            dirty = true;

	            this.document.getMediator().stopAll();
	            rows = this.document.getSelectedIndexes();
	            int selectCount = rows != null ? rows.length : 0;
	            // At least one slide must be selected. Sorting makes the last element the highest
	            // index, and the copies are placed after it.
	            Arrays.sort(rows);
	            PresentationSlide[] sheets = new PresentationSlide[selectCount];
	            for (int i = 0; i < selectCount; i++)
	            {
	                sheets[i] = this.document.getSlide(rows[i]);
	            }
	            int mode = this.document.getViewMode();
	            int sIndex = rows[selectCount - 1];

	            // In mode 1 the caret then runs from the end of the last original slide to the end
	            // of the copies.
	            long start = 0;
	            if (sIndex >= 0)
	            {
	                long[] range = new long[2];
	                TextFormatUtils.getOutlineRange(this.document.getDocumentState(), sIndex, range);
	                start = range[1];
	            }

	            target = insertSlideCopies(sIndex, sheets, false);

	            TextEditor docEditor = this.document.getViewState().getTextEditor();
	            docEditor.clearEdit();
	            if (mode == 1)
	            {
	                long[] range = new long[2];
	                TextFormatUtils.getOutlineRange(this.document.getDocumentState(), target, range);
	                CaretState caret = docEditor.getCaret();
	                if (caret != null)
	                {
	                    caret.setStart(start);
	                    caret.setEnd(range[1]);
	                }
	                docEditor.refresh();
	            }
	            dirty = false;
	        }

	        if (this.editor != null && this.editor.getMediator() != null)
	        {
	            this.editor.getMediator().resetCursor();
	        }

	        int viewMode = this.editor.getViewMode();
	        if (viewMode == 3)
	        {
	            TextEditor te = document.getActiveTextEditor();
	            PresentationSlide sl = this.document.getLastObject();
	            PresentationSlide sheet2 = this.document.getSlide(pageIndex);
	            TextDocument mt = te.getTextDocument();
	            // A linked slide other than the current one, whose note is a single position long,
	            // gets the placeholder note text.
	            if (sheet2 != null && sheet2 != sl && sheet2.isLinkedToMaster())
	            {
	                RowSpanElement sp = sheet2.getEditObject2();
	                if (sp.getSpanLength(mt) == 1)
	                {
	                    long i = sp.getStartPosition(mt);
	                    WpDocument wpd = (WpDocument) mt;
	                    wpd.insertNote(i, "单击此处添加备注", mt.getAttributeAt(i));
	                }
	            }
	            EditorHelper.updateEditorSize(te, sl.getEditObject2());

	            long newPos = sl.getEditObject2().getStartPosition(te.getDocument());

	            // The length is end minus start minus one, so the note's last character stays. For
	            // example, a note spanning 10 to 25 loses 14 characters from 10, leaving the one
	            // at 24.
	            if (sl.isLinkedToMaster())
	            {
	                // 删除新幻灯片中的备注内容
	                te.remove(newPos, sl.getEditObject2().getEndPosition(te.getDocument()) - newPos - 1);
	                te.clearEdit();
	            }

	            te.getCaret().setStart(newPos);
	        }
	        else if (this.document.getViewMode() == 0)
	        {
	            EditorHelper.updateEditorSize(this.document.getViewState().getMainEditor(), this.document.getLastObject().getEditObject2());
	        }

	        // This runs only when the deck was empty before the insert. The view mode is reapplied
	        // even if it was not switched to 11.
	        if (total == 0)
	        {
	            if (viewMode == 0 && this.document.getSlideCount() > 0)//仅在最开始插入时起作用
	            {
	                viewMode = 11;
	                ShapeToolbarState ss = new ShapeToolbarState(this.editor.getMediator());
	                this.editor.getApp().getSelectionState().setSelectedObject(new int[] { 0x4000 }, ss);
	            }
	            this.editor.getEditorContext().setViewMode(viewMode);
	        }

	        // Inserting a new slide syncs from slideIndex, the old count plus one. Duplicating
	        // clears instead.
	        if (position == 0)
	        {
	            SlideDao.syncSlides(this.editor.getApp(), slideIndex);
	        }
	        else
	        {
	            SlideDao.clearSlides(this.editor.getApp());
	        }
	    }

	 /**
	  * Returns one past the highest selected index, or the count plus one with no selection. For
	  * example, a selection {3, 1} gives 4. A non-null selection must not be empty.
	  */
	 private int nextSlideIndex() {
		
	     int index = 0;
	     int[] rows = this.document.getSelectedIndexes();
	     
	     if(rows != null) {
	    	 Arrays.sort(rows);
	    	 index = rows[rows.length -1] + 1;
	     } else {
	    	 index = this.document.getSlideCount() + 1;
	     }
	     
	     return index;
	   }

    /**
     * 插入幻灯片副本
     *
     * @param index              指定的索引值,幻灯片副本插入位置
     * @param slides             复制源
     * @param isBefore，是否插入到
     *                           index 之前，为false则插入到index之后
     * @return 复制的幻灯片的索引值
     */
    public int insertSlideCopies(int index, PresentationSlide[] slides, boolean isBefore) {
        // A null or empty source array changes nothing and records no undo step; the current slide
        // index is returned unchanged.
        int length = slides != null ? slides.length : 0;
        if (length == 0) {
            return document.getLayerCount();
        }

        DoorData templateDoors = document.getTemplateData();
        DoorData doors = document.getDocument();

        int[] originalIndexes = document.getSelectedIndexes();
        int[] indexes = new int[length];

        ClipItem clipRoot = templateDoors.getBinder().getRoot().getClipFactory().createClipItem(templateDoors.getBinder().getRoot());
        clipRoot.setSlideWidth(document.getColumnIndex());
        clipRoot.setSlideHeight(document.getRowCount());

        int originalIndex = document.getLayerCount();

        CompoundEdit undoable = new CompoundEdit();

        long[] range = new long[2];
        WpDocument wpd = (WpDocument) document.getDocument();

        // With a negative index the range stays {0, 0}, so the text refresh after the loop starts
        // at offset 0.
        if (index >= 0) {
            TextFormatUtils.getOutlineRange(wpd, index, range);
        }

        // Inserting before refreshes from the start of the run bounds and inserting after
        // refreshes from their end.
        long selIndex = range[1];
        if (isBefore) {
            selIndex = range[0];
        }

        // Each pass copies one source slide through its own clip binding, so the caches and clip
        // data are never shared between copies.
        for (int idx = 0; idx < length; idx++) {
            ClipAssistant clipCache = new ClipAssistant();
            AssistantItem cache2 = new AssistantItem();

            DoorData clipDoors = clipRoot.getDataBinder().bind(templateDoors.size());

            // 复制动作
            ClipCopier.getInstance().copyDocObjects(doors, clipDoors, slides[idx], clipCache, cache2, document, null);
            ClipCopier.getInstance().copyStyles(slides[idx], cache2, clipDoors);

            int oldType = slides[idx].getSlideType();
            int newType = 104;
            int itemIndex = document.nextItemIndex();
            PresentationSlide slide = (PresentationSlide) DoorsUtil.createObject(templateDoors, newType, oldType, templateDoors, newType, itemIndex, 536870912);
            slide.setSlideIndex(itemIndex);

            SlideUtils.initSlide(slide);

            // The first copy goes at index when inserting before and at index + 1 otherwise; later
            // copies always go at index + 1 because index moves forward below.
            document.moveItem(isBefore ? index : index + 1, slide.getSlideType());

            // 设置绑定关系
            ISolidObject[] shapes = slide.getChildren();

            if (shapes != null) {
                for (ISolidObject shape : shapes) {
                    SolidContentInterface data = shape.getDataByPointer();

                    if (data instanceof TextContent) {
                        TextContent textData = (TextContent) data;

                        RowSpanElement textModel = textData.getOrCreateModel();
                        textModel.notifyAttrValue();
                    }
                }
            }

            // The flag is false only for the first copy of a before-insertion, the one case that
            // lands at index itself.
            PasteHandler2.getInstance().pasteObjects(index, clipDoors, slide, cache2, document, clipRoot, idx != 0 || !isBefore, range, 0);

            ObjectEditAction cloneEdit = PasteHandler2.getInstance().cloneObjects(slide, cache2, clipDoors);

            if (cloneEdit != null) {
                undoable.add(cloneEdit);
            }

            Object assistant = null;
            SlideLayout layout = slides[idx].getLayout();

            // The range is recomputed from the previous pass's bounds, so each copy's layout
            // change and the final refresh follow the last inserted position.
            if (isBefore) {
                range = TextFormatUtils.getSelectionBounds(wpd, range[0]);
            } else {
                range = TextFormatUtils.getSelectionBounds(wpd, range[1]);
            }

            slide.changeLayoutInternal(layout, false, true, false, range);
            // Positions in source order; for index 3 and three slides, before gives {3, 4, 5} and
            // after gives {4, 5, 6}, and index ends at the last one.
            document.setSelectedIndex(isBefore && idx == 0 ? index : index + 1);
            indexes[idx] = (isBefore && idx == 0 ? index : index + 1);
            document.setSelectedIndexes(new int[]{isBefore && idx == 0 ? index : index + 1});

            if (!isBefore || idx != 0) {
                index++;
            }

            document.getMediator().copyAnimationState(slides[idx], slide);

            ShapeCollection slideView = slides[idx].getNotesNode();
            if (slideView != null) {
                // The view copy uses item type 105 with the same item index as the slide copy,
                // which ties the view to that slide.
                ShapeCollection view = (ShapeCollection) DoorsUtil.createObject(templateDoors, 105, oldType, templateDoors, 105, itemIndex, 536870912);
                view.setDocument(document);
                view.setTemplate(document.getFirstObject());
                view.setSlideIndex(itemIndex);

                int count = slideView.getShapeCount();

                // Children of the copied view are matched to the source view by position, so both
                // must have the same count and order.
                for (int i = 0; i < count; i++) {
                    ISolidObject oldShape = slideView.getChildAt(i);
                    int ph = oldShape.getPlaceHolderType();
                    ISolidObject newShape = view.getChildAt(i);

                    // A type-12 placeholder gets its text bound to the new slide's note and
                    // resized; a type-11 placeholder is pointed at the new slide.
                    if (ph == 12) {
                        ((TextContent) newShape.getDataByPointer()).bindModel(slide.getEditObject2(), null);
                        view.setNoteRef(slide.getEditObject2());
                        newShape.setWantResetContentSize();
                    } else if (ph == 11) {
                        ContentEditor ay = (ContentEditor) newShape.getDataByPointer();
                        ay.setContentTarget(slide);
                    } else if (newShape.isComposite()) {
                        ISolidObject[] children = newShape.getObjects();
                        ISolidObject[] oldShapes = oldShape.getObjects();
                        int size = children.length;

                        // Group children are matched by position too; oldShapes must be at least
                        // as long as children.
                        for (int j = 0; j < size; j++) {
                            if (children[j].getPlaceHolderType() == 11) {
                                ContentEditor ay = (ContentEditor) children[j].getDataByPointer();
                                ay.setContentTarget(slide);
                            } else {
                                if (children[j].getDataByPointer() instanceof TextContent
                                        && oldShapes[j].getDataByPointer() instanceof TextContent) {
                                    children[j].setWantRecalTextSize();
                                    copyTextFormat(oldShapes[j], children[j], templateDoors);
                                }
                            }
                        }
                        continue;
                    } else {
                        if (oldShape.getDataByPointer() instanceof TextContent) {
                            newShape.setWantRecalTextSize();
                            copyTextFormat(oldShape, newShape, templateDoors);
                        }
                    }
                }

                // Runs after every placeholder is rebound, so initialisation sees the new note and
                // content targets.
                SlideUtils.initSlide(view);

                ActionList list = RelinkUtils.buildRelinkAction(slideView.getChildren(), view.getChildren());
                if (list != null) {
                    undoable.add(list);
                }
            }
        }

        ViewRefresher.refreshRange(wpd, selIndex, range[1] - selIndex);
        ViewRefresher.refreshLineEnd(wpd, selIndex);
        EditorHelper.notifyAllChanged(wpd.getRenderContext());

        document.setSelectedIndex(index);
        document.setSelectedIndexes(indexes);
        PresentationSlide[] newSlides = new PresentationSlide[indexes.length];

        // Slides are read back by their final positions only after all inserts, because each
        // insert shifts the slides after it.
        for (int i = 0, j = indexes.length; i < j; i++) {
            newSlides[i] = document.getSlide(indexes[i]);
        }

        // slides[i] pairs with newSlides[i]; this holds because indexes is filled in source order.
        for (int i = 0, j = slides.length; i < j; i++) {
            ISolidObject[] srcShapes = slides[i].getChildren();
            ISolidObject[] destShapes = newSlides[i].getChildren();

            ShapeUtils.linkShapes(srcShapes, destShapes);

            ActionList actionList = RelinkUtils.buildRelinkAction(srcShapes, destShapes);

            if (actionList != null) {
                undoable.add(actionList);
            }
        }

        // Selection and range commands are recorded in this order: new indexes, old indexes, old
        // current slide, new current slide.
        wpd.recordEdit(new IndexRangeCommand(document, indexes, false));
        wpd.recordEdit(new IndexRangeCommand(document, originalIndexes, false));
        wpd.recordEdit(new SelectionCommand3(document, originalIndex, true));
        wpd.recordEdit(new SelectionCommand3(document, index, false));

        // Prepending puts the selection restore ahead of the clone and relink edits in the
        // compound edit.
        undoable.addFirst(new SelectionAction(document, newSlides, originalIndex, originalIndexes));
        if (originalIndexes != null) {
            int visibleCount = originalIndexes.length;
            // Each original index is followed by its successor block; {2, 5} becomes {2, 5, 3, 6}.
            int[] collapsedIndexes = new int[visibleCount * 2];
            System.arraycopy(originalIndexes, 0, collapsedIndexes, 0, originalIndexes.length);

            for (int i = 0; i < visibleCount; i++) {
                collapsedIndexes[visibleCount + i] = originalIndexes[i] + 1;
            }

            undoable.addFirst(new IndexRangeCommand(document, collapsedIndexes, true));
        }

        // Appended last, so the compound edit ends by selecting the first inserted copy.
        undoable.add(new SelectionCommand3(document, indexes[0], false));

        document.fireUndoableEditUpdate(undoable, "插入幻灯片副本");
        ShapeClipHelper.finishEditState(document);
        document.refreshSelection();
        SlideEvent event = new SlideEvent(document, 103);
        event.setTargets(newSlides);
        document.setActionSink(event);

        return index;
    }

    /**
     * Copies the text of one shape into its clone through a throw-away copy of the given doors.
     */
    private void copyTextFormat(ISolidObject source, ISolidObject clone, DoorData doors) {
        // Either shape without text content makes this a no-op.
        if (!(source.getDataByPointer() instanceof TextContent) || !(clone.getDataByPointer() instanceof TextContent)) {
            return;
        }

        TextContent oldData = (TextContent) source.getDataByPointer();
        TextContent newData = (TextContent) clone.getDataByPointer();

        DoorData baseDoors = doors.copy();
        DoorData clipDoor = baseDoors.getBinder().getRoot().getClipFactory().createClipItem(baseDoors.getBinder().getRoot()).getDataBinder().bind(doors.size());

        ObjectNode sourceNode = oldData.getLayer().getSheetRef();
        RowSpanElement sourceModel = oldData.getOrCreateModel();
        NodeData node = (NodeData) sourceNode.exportNode(clipDoor.getBinder(), sourceModel);

        ObjectNode tdata = newData.getLayer().getSheetRef();
        RowSpanElement text = newData.getOrCreateModel();

        text.setSheet(baseDoors);
        // The clone is set only around attachNode and reset to null right after, so the setting
        // covers this one attach.
        PasteLinkUtil.pasteFromClipboard(clone);
        tdata.attachNode(node, text);
        PasteLinkUtil.pasteFromClipboard(null);
    }

    /**
     * 可撤销的删除幻灯片
     */
    public void deleteSlides() {
        // Type 0 names the undo step as a delete; the cursor is reset only when a view exists.
        deleteOrCutSlides(0);

        if (document.getMediator() != null) {
            document.getMediator().resetCursor();
        }
    }

    /**
     * 可撤销的删除或剪切幻灯片
     *
     * @param type 0 删除，1 剪切
     */
    public void deleteOrCutSlides(int type) {
        // No selection means nothing is deselected, recorded or refreshed.
        PresentationSlide[] shapes = document.getSelectedShapes();
        if (shapes == null) {
            return;
        }

        // A type other than 0 or 1 leaves the undo name null.
        String undoName = null;
        if (type == 0) {
            undoName = "删除幻灯片";
        } else if (type == 1) {
            undoName = "剪切";
        }

        document.getMediator().deSelectAll();
        SlideUtils.setSelectionState(shapes, 3);
        int kind = editor.getKind();

        CompoundEdit undoable = SlideEditUtils.buildDeleteEdit(document, shapes);

        // The delete edit is built for every kind, but slides are removed only for these kinds;
        // other kinds just refresh the layout.
        if (kind == 2 || kind == 3 || kind == 0 || kind == 1 || kind == 4 || kind == 9) {

            CompoundEdit undoable1 = new CompoundEdit();
            undoable1.add(undoable);

            // 删除幻灯片
            boolean hidden = document.isHidden();
            int[] indexes = document.getSelectedIndexes();

            // Sorted ascending so indexes[0] is the lowest and the last entry the highest selected
            // slide, which the range and selection steps below rely on.
            Arrays.sort(indexes);

            PresentationSlide[] selectedSlides = new PresentationSlide[indexes.length];

            for (int i = 0; i < indexes.length; i++) {
                selectedSlides[i] = document.getSlide(indexes[i]);
            }

            if (indexes.length == document.getSlideCount()) {
                for (int i = 0, length = indexes.length; i < length; i++) {
                    selectedSlides[i] = document.getSlide(indexes[i]);
                }
            }

            // Starts at the lowest selected slide; only used as is when the document is hidden.
            int current = indexes[0];
            if (document.getEditMode() == 0) {
                ItemAssistant assist = document.getOrCreateCache(true);

                for (int j = 0, k = selectedSlides.length; j < k; j++) {
                    if (selectedSlides[j] == null) {
                        continue;
                    }

                    int slideId = selectedSlides[j].getSlideId();
                    // Group data is cloned before clearGroup so the undo action keeps the state as
                    // it was before the delete.
                    if (assist.hasGroup(slideId)) {
                        Hashtable tab = assist.getIndexMap(slideId);
                        ArrayList list = (ArrayList) assist.getOrderList(slideId);

                        if (tab != null) {
                            tab = (Hashtable) tab.clone();
                        }

                        if (list != null) {
                            list = (ArrayList) list.clone();
                        }

                        int maxIndex = assist.getMaxIndex(slideId);
                        assist.clearGroup(slideId);

                        undoable1.add(new ObjectEditAction(document, -1, slideId, tab, list, maxIndex, null, null, -1, false));
                    }
                }
            }

            RowLockCommand edit = new RowLockCommand(document, selectedSlides, indexes);

            int[] indexesAfterDeletion = new int[indexes.length];
            // Each deleted position maps to the next slide, except the last slide, which maps to
            // the previous one; with 5 slides, {1, 4} gives {2, 3}.
            for (int i = 0, j = indexes.length; i < j; i++) {
                indexesAfterDeletion[i] = indexes[i] + 1;
                if (indexes[i] == document.getSlideCount() - 1) {
                    indexesAfterDeletion[i] = indexes[i] - 1;
                }
            }

            undoable1.add(new IndexRangeCommand(document, indexesAfterDeletion, true));
            // Records the slot just after the highest and just before the lowest deleted index.
            undoable1.add(new IndexRangeCommand(document, new int[]{indexes[indexes.length - 1] + 1, indexes[0] - 1}, true));
            // The remove command is added after the range commands and before the slides are
            // actually removed.
            undoable1.add(edit);

            document.removeItems(indexes);

            int length = document.getSlideCount();

            if (!hidden) {
                // The slide after the last deleted one, shifted back by the deleted count;
                // deleting {1, 2, 4} gives 4 + 1 - 3 = 2.
                current = indexes[indexes.length - 1] + 1 - indexes.length;
            }
            // Clamped to the new last slide; when every slide is gone this becomes -1.
            if (current >= length) {
                current = length - 1;
            }

            document.setSelectedIndex(current);
            document.setSelectedIndexes(null);

            document.setHidden(false);

            undoable1.add(buildPreviewTask());
            UndoManager2 mgr = editor.getController();
            // Undo flag 1 is set only for the duration of refreshAll.
            mgr.setBusy(1, true);
            document.refreshAll();
            mgr.setBusy(1, false);

            SlideEvent event = new SlideEvent(document, 104);
            event.setIndexes(indexes);
            document.setActionSink(event);

            // Added last so undoing leaves this slide selected before the rest of the edit is
            // reverted.
            SelectionCommand3 cmd = new SelectionCommand3(document, current, false);
            undoable1.add(cmd);
            undoable1.end();

            document.fireUndoableEditUpdate(undoable1, undoName);

            SlideDao.onSlidesDeleted(document.getDocumentView(), indexes);
        }

        editor.refreshLayout();
    }

    /**
     * 编辑当前选中的组合或形状集合，其余情况切换面板 512 的显示状态
     */
    public void editSelectedObject() {
        SheetModel model = document.getCurrentPage();
        if (model != null && model.isGroup()) {
            new ExportDialog(editor.getApp().getMainFrame(), true, (ShapeGroup) model);
        } else if (model instanceof ShapeCollection) {
            if (document.getMediator() != null && document.getMediator().getView() != null) {
                // Any running edit in the inner view is stopped before the dialog opens.
                document.getMediator().getView().stopEdit();
            }
            new ExportDialog(editor.getApp().getMainFrame(), true, (ShapeCollection) model);
        } else {
            // With an initialised app panel 512 is toggled; otherwise it is only opened.
            if (editor != null && editor.getApp() != null && editor.getApp().initialized) {
                if (editor.getApp().panelManager != null && editor.getApp().panelManager.isOpen(512)) {
                    editor.getApp().panelManager.close();
                } else {
                    editor.getApp().panelManager.setOpen(512, true);
                }
            } else {
                editor.getApp().panelManager.setOpen(512, true);
            }
        }
    }

    /**
     * 应用背景
     */
    public void applyBackground(BackgroundSpec spec) {
        boolean applyToAll = spec.isAll();
        int color = spec.getColor();
        // Flag 0 means start is false; any other flag, -1 included, means true, but -1 also
        // suppresses every ToggleAction and setFlagA below.
        boolean start = spec.getFlag() != 0;
        boolean changeStartFlag = spec.getFlag() == -1;

        int kind = editor.getKind();
        DrawObject[] selectedObjects = null;

        //全部应用
        if (applyToAll) {
            // Only the apply-to-all path marks the document with the start value.
            document.setModified2(start);

            if (kind == 9 || kind == 8) {
                CompoundEdit undoable = new CompoundEdit();
                // Each command is created before the colour it covers is changed; a clear request
                // leaves the master colour untouched.
                if (!spec.isClear()) {
                    undoable.add(new CellFormatCommand(document.getFirstObject(), color));
                    document.getFirstObject().setColor(color);
                }

                int size = document.getSlideCount();
                for (int i = 0; i < size; i++) {
                    ShapeCollection shape = document.getObjectAtIndex(i);
                    if (shape != null) {
                        // Every slide view is reset to -1 whether or not the request is a clear.
                        undoable.add(new CellFormatCommand(shape, -1));
                        shape.setColor(-1);

                        if (!changeStartFlag) {
                            undoable.add(new ToggleAction(shape, start));
                            shape.setFlagA(start);
                        }
                    }
                }
                document.fireUndoableEditUpdate(undoable, "背景");
            } else if (kind == 7) {
                CompoundEdit undoable = new CompoundEdit();

                if (!spec.isClear()) {
                    undoable.add(new CellFormatCommand(document.getMasterSheet(), color));
                    document.getMasterSheet().setColor(color);
                }
                document.fireUndoableEditUpdate(undoable, "背景");
            } else {
                CompoundEdit undoable = new CompoundEdit();

                if (!spec.isClear()) {
                    // The loop is bounded by getLayerCount, so the layer array must hold at least
                    // that many entries.
                    int size = document.getLayerCount();
                    SlideLayout[] layouts = document.getLayerArray();
                    undoable.add(new CellFormatCommand(document, layouts, color));
                    for (int i = 0; i < size; i++) {
                        layouts[i].setColor(color);
                    }
                }

                SlideLayout[] overlays = document.getLayerObjects();
                if (overlays != null && overlays.length > 0) {
                    undoable.add(new CellFormatCommand(document, overlays, -1));

                    for (int i = 0, j = overlays.length; i < j; i++) {
                        overlays[i].setColor(-1);

                        if (!changeStartFlag) {
                            undoable.add(new ToggleAction(overlays[i], start));
                            overlays[i].setFlagA(start);
                        }
                    }
                }

                if (document.getSlideCount() > 0) {
                    PresentationSlide[] slides = document.getSlides();
                    undoable.add(new CellFormatCommand(document, slides, -1));
                    int size = document.getSlideCount();
                    for (int i = 0; i < size; i++) {
                        slides[i].setColor(-1);
                        if (!changeStartFlag) {
                            undoable.add(new ToggleAction(slides[i], start));
                            slides[i].setFlagA(start);
                        }
                    }
                }
                undoable.end();
                document.fireUndoableEditUpdate(undoable, "背景");

            }

            // The task pane is updated only when applying to all.
            editor.getApp().getActionManager().setProperty(296, -3, -1, null);
        } else {
            // In the selection paths this decides whether colours change at all; the start flag is
            // handled on its own.
            boolean all = spec.isApplyAll();

            if (kind == 2 || kind == 9) {
                SheetModel sheet = document.getCurrentPage();

                CompoundEdit undoable = new CompoundEdit();
                if (all) {
                    // Kinds 2 and 9 write -1 on clear, while kinds 8 and 7 leave the colour alone
                    // on clear.
                    if (spec.isClear()) {
                        undoable.add(new CellFormatCommand(sheet, -1));
                        sheet.setColor(-1);
                    } else {
                        undoable.add(new CellFormatCommand(sheet, color));
                        sheet.setColor(color);
                    }
                }

                if (!changeStartFlag) {
                    undoable.add(new ToggleAction(sheet, start));
                    sheet.setFlagA(start);
                }
                document.fireUndoableEditUpdate(undoable, "背景");
            } else if (kind == 8 || kind == 7) {
                SheetModel sheet = document.getCurrentPage();

                CompoundEdit undoable = new CompoundEdit();
                if (all && !spec.isClear()) {
                    undoable.add(new CellFormatCommand(sheet, color));
                    sheet.setColor(color);
                }

                if (!changeStartFlag) {
                    undoable.add(new ToggleAction(sheet, start));
                    sheet.setFlagA(start);
                }
                document.fireUndoableEditUpdate(undoable, "背景");
            } else if (kind == 6) {
                SlideLayout[] layouts = document.getSelectedShapeArray();

                CompoundEdit undoable = new CompoundEdit();
                // Outside a clear, the colour command is recorded even when all is false and no
                // colour is set.
                if (!spec.isClear()) {
                    undoable.add(new CellFormatCommand(document, layouts, color));

                    for (int i = 0, j = layouts.length; i < j; i++) {
                        if (all) {
                            layouts[i].setColor(color);
                        }

                        if (!changeStartFlag) {
                            undoable.add(new ToggleAction(layouts[i], start));
                            layouts[i].setFlagA(start);
                        }
                    }
                } else if (layouts != null && layouts[0] != null && !layouts[0].isLocked()) {
                    if (all) {
                        undoable.add(new CellFormatCommand(document, layouts, -1));
                    }

                    for (int i = 0, j = layouts.length; i < j; i++) {
                        if (all) {
                            layouts[i].setColor(-1);
                        }

                        if (!changeStartFlag) {
                            undoable.add(new ToggleAction(layouts[i], start));
                            layouts[i].setFlagA(start);
                        }
                    }
                }
                undoable.end();
                document.fireUndoableEditUpdate(undoable, "背景");
            } else if (kind == 1 || kind == 4 || kind == 0 || kind == 3) {
                // No selected slides returns before the repaint and the slide event below.
                if (document.getSelectedShapes() == null) {
                    return;
                }
                PresentationSlide[] selectSheets = document.getSelectedShapes();

                CompoundEdit undoable = new CompoundEdit();

                if (spec.isClear()) {
                    if (all) {
                        undoable.add(new CellFormatCommand(document, selectSheets, -1));
                    }

                    int size2 = selectSheets.length;
                    for (int i = 0; i < size2; i++) {
                        if (all) {
                            selectSheets[i].setColor(-1);
                        }
                        if (!changeStartFlag) {
                            undoable.add(new ToggleAction(selectSheets[i], start));
                            selectSheets[i].setFlagA(start);
                        }
                    }
                } else {
                    undoable.add(new CellFormatCommand(document, selectSheets, color));
                    for (int i = 0, j = selectSheets.length; i < j; i++) {
                        if (all) {
                            selectSheets[i].setColor(color);
                        }
                        if (!changeStartFlag) {
                            undoable.add(new ToggleAction(selectSheets[i], start));
                            selectSheets[i].setFlagA(start);
                        }
                    }
                }
                undoable.end();
                document.fireUndoableEditUpdate(undoable, "背景");
            } else if (kind == 5) {
                ArrayList selected = document.collectSelection();
                if (selected != null && selected.size() > 0) {
                    SlideLayout[] sheets = new SlideLayout[selected.size()];
                    // Entries stay null when a clear meets a locked first layout, and that array
                    // still becomes the event targets.
                    selectedObjects = new DrawObject[selected.size()];
                    SlideLayout[] layouts = (SlideLayout[]) selected.toArray(sheets);
                    CompoundEdit undoable = new CompoundEdit();
                    if (!spec.isClear()) {
                        undoable.add(new CellFormatCommand(document, layouts, color));
                        for (int i = 0, j = layouts.length; i < j; i++) {
                            if (all) {
                                layouts[i].setColor(color);
                            }
                            if (!changeStartFlag) {
                                undoable.add(new ToggleAction(layouts[i], start));
                                layouts[i].setFlagA(start);
                            }
                            selectedObjects[i] = layouts[i];
                        }
                    } else if (layouts != null && layouts[0] != null && !layouts[0].isLocked()) {
                        if (all) {
                            undoable.add(new CellFormatCommand(document, layouts, -1));
                        }
                        for (int i = 0, j = layouts.length; i < j; i++) {
                            if (all) {
                                layouts[i].setColor(-1);
                            }
                            if (!changeStartFlag) {
                                undoable.add(new ToggleAction(layouts[i], start));
                                layouts[i].setFlagA(start);
                            }
                            selectedObjects[i] = layouts[i];
                        }
                    }

                    undoable.end();
                    document.fireUndoableEditUpdate(undoable, "背景");
                }
            }
        }

        RepaintHelper.repaintAll();

        // Kind 5 sends its layouts as targets and reports Master instead of Select when not
        // applying to all.
        SlideEvent event = new SlideEvent(document, 121);
        event.setIndexes(document.getSelectedIndexes());
        event.setApplyScope(applyToAll ? ApplyScope.All : ApplyScope.Select);
        if (kind == 5) {
            event.setTargets(selectedObjects);
            event.setApplyScope(applyToAll ? ApplyScope.All : ApplyScope.Master);
        }
        document.setActionSink(event);
    }

    /**
     * 插入图片（弹出选择对话框）
     *
     * @param type 为 5 表示更改图片
     */
    public void insertPictures(int type) {
        String[] paths = ImageUtils.choosePictures(editor.getApp(), editor.getApp().getMainFrame());

        insertPictureFiles(paths, type);
    }

    public void insertPictureFiles(String[] paths, int type) {
        // A null path array does nothing at all.
        if (paths != null) {
            CompoundEdit undoable = new CompoundEdit();
            int length = paths.length;
            for (int i = 0; i < length; i++) {
                if (paths[i] != null) {
                    // First and last flags come from position in the array, so a null first entry
                    // means no picture gets the first flag.
                    ActionList list = insertPicture(paths[i], i == 0, i == length - 1);
                    undoable.add(list);

                    SlideDao.recordPicture(paths[i]);
                } else {
                    MessageBox.show("w10418");
                }
            }

            document.setSelectedIndexes(null);
            undoable.end();
            document.getMediator().fireUndoableEditUpdate(undoable, type == 5 ? "更改图片" : "插入图片");

            // Kinds 1, 3 and 0 set undo state 2, kind 6 sets 5, and other kinds leave it as is.
            if ((editor.getKind() == 1
                    || editor.getKind() == 3
                    || editor.getKind() == 0)) {
                editor.setUndoState(2);
            } else if (editor.getKind() == 6) {
                editor.setUndoState(5);
            }
        }
    }

    /**
     * 创建图片
     *
     * @param targetPath 图片路径
     * @return 创建图片的操作
     */
    public ActionList createPicture(String targetPath) {
        return createPictureObject(targetPath, true);
    }

    /**
     * 创建图片
     *
     * @param targetPath 图片路径
     * @return 创建图片的操作
     */
    public ActionList createPictureObject(String targetPath, boolean sync2Placeholder) {
        // The last-picture flag is always false here.
        return insertPicture(targetPath, sync2Placeholder, false);
    }

    /**
     * 插入图片。
     * @param path String
     * @param isLoagPic boolean
     * @param selectShep boolean
     * @return ActionList
     */
    public ActionList insertPicture(String path, boolean isLoagPic, boolean selectShep) {
        // With a layout, an empty content or picture placeholder (type 25 or 22) receives the
        // picture instead of a new shape being added. A selected one is preferred over the first
        // empty one found.
        DoorData slide = document.getDocument();
        EditMediator mediator = document.getMediator();
        SheetModel modle = document.getCurrentPage();
        if (modle.hasLayout()) {
            //查看是否选中了内容占位符并且是空的
            ISolidObject textReShape = null;
            ISolidObject[] ret = mediator.getSelectedObjects();
            // Only a single, non-composite selected object counts.
            boolean isTextReShape = ret != null && ret.length == 1 && !ret[0].isComposite()
                    && (ret[0].getPlaceHolderType() == 25
                    || ret[0].getPlaceHolderType() == 22) && !ret[0].hasContent();
            if (isTextReShape) {
                textReShape = ret[0];
            } else {
                //没有选中内容占位符，查看有没有内容占位符
                ISolidObject[] children = modle.getPlaceholderChildren();
                if (children != null && children.length > 0) {
                    for (ISolidObject child : children) {
                        //查找内容占位符或者是图片占位符并且没数据
                        if (!child.hasContent() && (child.getPlaceHolderType() == 25
                                || child.getPlaceHolderType() == 22)) {
                            textReShape = child;
                            break;
                        }
                    }
                }
            }
            if (textReShape != null) {
                mediator.select(textReShape, true, false);
                CompoundEdit ce = new CompoundEdit();
                ISolidObject[] solidObjects = new ISolidObject[]{textReShape};
                // Both snapshots are taken before the placeholder is changed, so undo can restore
                // its prior state.
                ce.addEdit(new ShapeSnapshot(mediator, solidObjects, 0));
                ce.addEdit(new ShapeSnapshot(mediator, solidObjects, 2));
                PictureObject np = new PictureObject(mediator.getMainControl(), path, textReShape.getCellObjectSheet());
                SolidContentInterface cs = null;
                if ((cs = textReShape.getDataByPointer()) instanceof ChartSheet || textReShape.getPlaceHolderType() == 25) {
                    ce.addEdit(mediator.deleteObject(textReShape));
                    ce.addEdit(new PropertyChangeAction(textReShape));
                    ChartSheet chartSheet = (ChartSheet) cs;
                    // For data type 10 the old content is recorded for undo, then cleared, and the
                    // type switched to 14.
                    if (chartSheet.getDataType() == 10) {
                        ce.addEdit(new PropertyChangeAction(textReShape.getCellObjectSheet(), textReShape, 9,
                                chartSheet.getDataType(),
                                textReShape.getDataPointer(), chartSheet.getContentData()));
                        ce.addEdit(AttrApplier.buildRemoveLayoutEdit(document, textReShape));
                        chartSheet.setContent(chartSheet.getContent(), null);
                        chartSheet.setDataType(14);
                    }

                    // The style snapshot is captured before the data and style are replaced, and
                    // the after snapshot once the reset style is applied. ShapeApplyCommand holds
                    // both.
                    final app.imagecache.ShapeSnapshot beforeSnapshot = new app.imagecache.ShapeSnapshot(36)
                            .capture(textReShape);

                    np.setSheet(textReShape.getCellObjectSheet());
                    textReShape.setDataByPointer(np);
                    textReShape.setObjectType(0);
                    textReShape.setShapeStyleType(-1);
                    textReShape.setShapeStyleIndex(-1);
                    AttrStyleApplier.applyStyleToObject(AttrStyleApplier.getSheetFor(textReShape),
                            textReShape, -1, -1, null);

                    final app.imagecache.ShapeSnapshot afterSnapshot = new app.imagecache.ShapeSnapshot(0)
                            .capture(textReShape);
                    ce.addEdit(new ShapeApplyCommand(document, textReShape, beforeSnapshot, afterSnapshot));

                    ce.addEdit(new ShapeApplyCommand().createToggleFlagCommand(document));
                    if (document.getViewMode() == 0 && document.getViewport().getSubMode() == 0) {
                        editor.getEditorView().refresh();
                    }
                }

                ce.addEdit(new ObjectTypeAction(textReShape, path));
                PictureObject mp = (PictureObject) textReShape.getDataByPointer();
                if (mp != null) {
                    mp.setPath(path);
                } else {
                    mp = new PictureObject(mediator.getMainControl(), path, textReShape.getCellObjectSheet());
                    textReShape.setDataByPointer(mp);
                }
                ce.addEdit(new ShapeSnapshot(document.getMediator(), new ISolidObject[]{textReShape}, 10, true));
                // Fits the placeholder to the picture. If no bounds come back, the placeholder
                // keeps its size. The aspect ratio is locked afterwards either way.
                Rectangle2D bound = SlideUtils.getFittedBounds(mp, solidObjects[0]);
                if (bound != null) {
                    textReShape.setBounds((float) bound.getX(), (float) bound.getY(), (float) bound.getWidth(), (float) bound.getHeight());
                }
                textReShape.setLockRatio(1);

                // The zoom mode is switched before the clip check, so modes 0, 1 and 3 end in mode
                // 2 and mode 6 in mode 5, and picture clipping is turned off in the new mode.
                if (editor.getCurrentMode() == 1
                        || editor.getCurrentMode() == 3
                        || editor.getCurrentMode() == 0) {
                    editor.setModeZoom(2);
                } else if (editor.getCurrentMode() == 6) {
                    editor.setModeZoom(5);
                }
                if (editor.getCurrentMode() == 2) {
                    editor.getViewPanel().setPictureClip(false);
                } else if (editor.getCurrentMode() == 5) {
                    editor.getOutlineView().getContentView().setPictureClip(false);
                }

                // The selection is read before the drop event and synchronized again after it,
                // because listeners may change it.
                if (selectShep) {
                    ISolidObject[] sss = mediator.getSelectedObjects();
                    DropEvent place = new DropEvent(modle, 203, textReShape);
                    document.addShapeListener(place);
                    document.getMediator().synchronizeState(sss);
                } else {
                    DropEvent place = new DropEvent(modle, 203, textReShape);
                    document.addShapeListener(place);
                }
                document.getSystemContext().viewUpdater.update();
                document.getSystemContext().getCommands().refresh(8388608);
                SlideDao.recordInsertPicture(path);
                // The edit is ended before it is returned, so no later edits join it.
                ce.end();
                return ce;
            }
        }

        ISolidObject so = mediator.getSolidObject(0);

        PictureObject cdPicData = (PictureObject) so.getDataByPointer();

        if (cdPicData == null) {

            cdPicData = new PictureObject(document.getSystemContext(), path);

        } else {

            cdPicData.setPath(path);

        }

        cdPicData.setSheet(slide);

        // lastIndexOf returns -1 when there is no separator, so the +1 starts the name at 0.
        // "/a/b/pic.png" gives the name "pic". A path with no dot keeps the whole path as its
        // name.
        int fseparatorIndex = path.lastIndexOf(File.separator) + 1;

        int separatorIndex = path.lastIndexOf(".");

        // An existing reference name is kept when the picture data is reused.
        if (cdPicData.getReferenceName(slide) == null) {
            if (separatorIndex < 0) {
                cdPicData.setReferenceName(slide, path);
            } else {
                cdPicData.setReferenceName(slide, path.substring(fseparatorIndex, separatorIndex));
            }
        }
        double w = cdPicData.getPhysicalWidth();

        double h = cdPicData.getPhysicalHeight();
        Dimension pageSize = document.getSlideSize();

        // The shape starts at the origin at the picture's physical size. fitObjectToSlide returns
        // the object to use from here on.
        so.setBounds(0, 0, (float) w, (float) h);
        so = ShapeClipHelper.fitObjectToSlide(document, pageSize, so, -1, -1, false);

        ActionList ret = null;

        if (ret == null) {
            ret = document.addObject(so);
            document.getMediator().select(so, selectShep, false);
        }

        // In batch mode the call returns right after adding, skipping zoom, layout, events and
        // view refresh.
        if (AppContext2.batchMode) {
            return ret;
        } else {
            if (editor.getCurrentMode() == 1
                    || editor.getCurrentMode() == 3
                    || editor.getCurrentMode() == 0) {
                editor.setModeZoom(2);
            } else if (editor.getCurrentMode() == 6) {
                editor.setModeZoom(5);
            }
            if (editor.getCurrentMode() == 2) {
                editor.getViewPanel().setPictureClip(false);
            } else if (editor.getCurrentMode() == 5) {
                editor.getOutlineView().getContentView().setPictureClip(false);
            }
            ShapeClipHelper.layoutObjectsAfterPaste(new ISolidObject[]{so}, document);
            editor.getMediator().synchronizeState(so);

            if (selectShep) {
                ISolidObject[] sss = document.getMediator().getSelectedObjects();
                DropEvent place = new DropEvent(modle, 200, sss);
                document.addShapeListener(place);
                document.getMediator().synchronizeState(sss);
            } else {
                DropEvent place = new DropEvent(modle, 200, so);
                document.addShapeListener(place);
            }
            document.getSystemContext().viewUpdater.update();
            document.getSystemContext().getCommands().refresh(8388608);
            return ret;
        }
    }

    /**
     * 批量插入图片，所有插入合并为一个撤销操作。
     * @param path String[]
     * @param docaType int
     * @return 最后插入的 ISolidObject
     */
    public Object insertPictures(String[] path, int docaType) {
        // Each path is inserted on its own, but all edits share one compound edit, so a single
        // undo removes them all. A null path shows a message and is skipped. The return value is
        // the shape of the last inserted path, or null if none was inserted.
        Object[] ret = null;
        if (path != null) {
            CompoundEdit ce = new CompoundEdit();

            int sz = path.length;

            for (int i = 0; i < sz; i++) {
                if (path[i] != null) {
                    ret = insertPictureObjects(path[i]);
                    ce.addEdit((ActionList) ret[0]);
                    SlideDao.recordInsertPictures(path[i]);
                } else {
                    MessageBox.show("w10418");
                }
            }

            document.setSelectedIndexes(null);
            ce.end();
            // docaType 5 labels the undo entry as a change rather than an insert.
            document.getMediator().fireUndoableEditUpdate(ce, docaType == 5 ? "更改图片" : "插入图片");
            if (editor.getCurrentMode() == 1
                    || editor.getCurrentMode() == 3
                    || editor.getCurrentMode() == 0) {
                editor.setModeZoom(2);
            } else if (editor.getCurrentMode() == 6) {
                editor.setModeZoom(5);
            }
        }
        return ret != null ? (ISolidObject) ret[1] : null;
    }

    /**
     * 插入图片
     *
     * @param path String 路径
     * @return Object[] [0]:Action[1]:ISolidObject
     */
    public Object[] insertPictureObjects(String path) {
        DoorData slide = document.getDocument();

        ISolidObject so = document.getMediator().getSolidObject(0);

        PictureObject cdPicData = (PictureObject) so.getDataByPointer();

        if (cdPicData == null) {

            cdPicData = new PictureObject(document.getSystemContext(), path);

        } else {

            cdPicData.setPath(path);

        }

        cdPicData.setSheet(slide);

        int fseparatorIndex = path.lastIndexOf(File.separator) + 1;

        int separatorIndex = path.lastIndexOf(".");

        if (cdPicData.getReferenceName(slide) == null) {
            if (separatorIndex < 0) {
                cdPicData.setReferenceName(slide, path);
            } else {
                cdPicData.setReferenceName(slide, path.substring(fseparatorIndex, separatorIndex));
            }
        }
        double w = cdPicData.getPhysicalWidth();

        double h = cdPicData.getPhysicalHeight();
        Dimension pageSize = document.getSlideSize();

        // Centres the picture and shrinks it to the page while keeping w/h. With a 960x540 page
        // and a 1200x600 picture, x is -120, so x becomes 40, w becomes 880 and h becomes 440
        // (ratio 2), and y then comes out at 50.
        double x = (pageSize.width - w) / 2;
        // 缩放到页面内时保持宽高比
        double ratio = w / h;
        // A picture exactly as wide as the page also counts as too wide and gets a 40-unit margin
        // on each side.
        if (x <= 0) {
            x =  40;
            w = pageSize.width - 80;
            h = w / ratio;
        }

        double y = (pageSize.height - h) / 2;

        // The height check runs after any width shrink, so both can apply. With a 400x800 picture
        // on 960x540, y is -130, so h becomes 480, w becomes 240 and x is centred again at 360.
        if (y <= 0) {
            y =  30;
            h = pageSize.height - 60;
            w = h * ratio;
            x = (pageSize.width - w) / 2;
        }

        so.setBounds((float)x, (float)y, (float) w, (float)h);

        SheetModel modle = document.getCurrentPage();

        ActionList ret =  document.addObject(so);

        if (editor.getCurrentMode() == 1
                || editor.getCurrentMode() == 3
                || editor.getCurrentMode() == 0) {
            editor.setModeZoom(2);
        } else if (editor.getCurrentMode() == 6) {
            editor.setModeZoom(5);
        }
        if (editor.getCurrentMode() == 2) {
            if (editor.getViewPanel() != null) {
                editor.getViewPanel().setPictureClip(false);
            }
        } else if (editor.getCurrentMode() == 5) {
            editor.getOutlineView().getContentView().setPictureClip(false);
        }

        document.getMediator().select(so, true, false);
        editor.getMediator().synchronizeState(so);
        DropEvent dropEvent = new DropEvent(modle, 200, so);
        document.addShapeListener(dropEvent);
        document.getSystemContext().viewUpdater.update();
        document.getSystemContext().getCommands().refresh(8388608);
        // Element 0 is the add action and element 1 is the shape owning the picture data.
        return new Object[]{ret, cdPicData.getSolidObject()};
    }

    public void updatePictures(String[] path, int docaType, ISolidObject textReShape) {
        // Acts only on a shape holding chart data and adds one text box per path. An undo entry is
        // fired only if something was recorded.
        if (textReShape != null && (textReShape.getDataByPointer() instanceof ChartObject)) {
            ChartObject chartObject = (ChartObject) textReShape.getDataByPointer();
            if (chartObject != null && path != null) {
                CompoundEdit ce = new CompoundEdit();
                for (int i = 0; i < path.length; i++) {
                    ChartUtils.createTextBox(chartObject, path[i], ce);
                }
                ce.end();
                if (!ce.isEmpty()) {
                    document.getMediator().fireUndoableEditUpdate(ce, docaType == 5 ? "更改图片" : "插入图片");
                }
            }
        }
    }

    public void insertTitleMaster() {
        ArrayList<SlideLayout> models = document.collectSelection();
        SlideLayout sm;
        if (models == null || models.size() == 0) {
            // Falls back to the current layout when none is selected, otherwise uses the last
            // selected one.
            sm = document.getPrimaryGroup();
        } else {
            sm = models.get(models.size() - 1);
        }

        // The master state is read before the new layout is created, so the undo action can
        // restore it.
        int[] mastersIdx = document.getMasterIndexes();
        int[] mastersSlidesIdx = document.getMasterSlideIndexes();
        int main = document.getMainMasterIndex();
        int index = document.getCurrentMasterIndex();
        boolean sortSlide = false;
        // With no current master the selected layout itself is the parent; otherwise its master
        // is.
        boolean topLevel = index == -1;
        if (topLevel && models.size() == 1 && editor.getSidePanel() != null) {
            SlideSidePanel sidePanel = editor.getSidePanel();
            if (sidePanel.getSideView() != null) {
                sortSlide = sidePanel.getSideView().getSelectionModel().isActive();
            }
        }

        document.getMediator().deSelectAll();
        int index3 = 0;
        int parent = topLevel ? sm.getId() : sm.getMaster().getId();
        int index2 = document.indexOfFrame(sm);
        // index2 is the new layout's slot in the document list and index3 its slot among its
        // siblings. For a top-level layout at index 4 with 3 children, index2 becomes 8 and index3
        // becomes 4. When slides are being sorted, index3 stays 0 and only index2 moves past the
        // layout.
        if (!sortSlide) {
            if (topLevel) {
                int[] children = sm.getLayoutIds();
                if (children != null) {
                    index2 += children.length;
                    index3 = children.length;
                }
            } else {
                index3 = ArrayUtils2.indexOf(sm.getMaster().getLayoutIds(), sm.getId());
            }
            index3++;
        }
        index2++;

        SlideLayout newMaster = document.createCustomShape(parent, index2, index3);
        document.setActive(parent, newMaster.getId());
        SlideEvent slideEvent = new SlideEvent(document, 126);
        slideEvent.setIndex(index2);
        slideEvent.setItems(newMaster);
        document.setActionSink(slideEvent);
        document.fireUndoableEditUpdate(new ShapeArrayAction(document, new SlideLayout[]{newMaster}, false, mastersIdx, mastersSlidesIdx, main, index), "插入新标题母版");
        SlideDao.recordInsertTitleMaster();
    }

    public void insertClipboardPicture() {
        // Does nothing when the document cannot be edited. A cancelled dialog returns null and
        // loads nothing.
        if (!editor.getApp().canEdit()) return;
        String filePath = ImageUtils.chooseMediaFileInDialog(editor.getApp(), 1);
        if (filePath != null) {
            document.getMediator().loadMedia(filePath, true, true, null);
        }
    }

    public void applySlideEffect(int idx, ApplyScope type) {
        editor.ensureEditorPane();
        LayoutRecord kind = SlideUtils.getLayoutRecord(editor.getDocument(), idx);
        if (kind == null) {
            return;
        }
        AppState se = null;
        Document2 doc = editor.getApp().getWorkspace().getActiveDocument();
        if (doc != null) {
            se = doc.getAppState();
            // A batch is begun only if none is running. se is set to null otherwise, so the
            // finally block ends only a batch this call started.
            if (!se.isBatching()) {
                se.beginBatch();
            } else {
                se = null;
            }
        }
        try {
            SelectionState selectionState = document.openEditSession(true);
            CompoundEdit ce = new CompoundEdit();
            document.recordEdit(ce);
            if (type == ApplyScope.Select) {
                // Record types of 100 or more always proceed. Below 100, the call stops when no
                // shapes are selected or the type is negative, above 18 (except 99), or in 2 to 6.
                // The finally block still ends any batch begun here.
                if (kind.getType() < 100
                        && (document.getSelectedShapes() == null || kind.getType() < 0
                        || kind.getType() > 18 && kind.getType() != 99
                        || kind.getType() >= 2 && kind.getType() <= 6)) {
                    return;
                }
                document.getMediator().stopAll();
                document.getMediator().deSelectAll();
                PresentationSlide[] shapes = document.getSelectedShapes();
                List<GridKey> allNew = new ArrayList<>();
                LayoutRecord newState = null;
                for (int j = 0, sz = shapes.length; j < sz; j++) {
                    PresentationSlide obj = shapes[j];
                    if (obj == null) {
                        return;
                    }
                    if (obj.getLayout() != null) {
                        // Each distinct master of the slides' current layouts is collected once,
                        // before the slides are switched to the new record.
                        GridKey fromM = obj.getLayout().getMaster();
                        if (fromM != null && !allNew.contains(fromM)) {
                            allNew.add(fromM);
                        }
                    }
                    // The first slide takes the record itself and every later slide takes a clone,
                    // so no two slides share one record instance.
                    if (j == 0) {
                        newState = kind;
                    } else {
                        newState = (LayoutRecord) kind.clone();
                    }
                    obj.updateFromLayout(newState, ce);
                }

                GridKey fmM = document.getGroupById(newState != null ? newState.getMasterId() : kind.getMasterId());
                // Iterates backwards so removing an entry does not shift entries not yet visited.
                // Masters that have an owner or are locked are kept.
                for (int i = allNew.size() - 1; i >= 0; i--) {
                    if (allNew.get(i).getDocument() != null || allNew.get(i).isLocked()) {
                        allNew.remove(i);
                    }
                }

                if (allNew.size() > 0) {
                    SlideLayout[] shps = allNew.toArray(new SlideLayout[allNew.size()]);
                    int[] idxs = document.getLayoutIndexes(shps);
                    // The removal is recorded with its indexes before the layouts are removed, so
                    // undo can put them back in place.
                    ce.addEdit(new LayoutCommand(document, shps, idxs, null, null,
                            true));
                    document.removeLayouts(shps);

                    SlideEvent event = new SlideEvent(document, 109);
                    document.setActionSink(event);

                    SlideLayout newMaster = document.findLayout(fmM, idx);
                    document.setCurrentLayoutIndex(newMaster != null ? newMaster.getId() : -1);
                    document.setActive(fmM.getId(), -1);
                }
                SlideEvent event = new SlideEvent(document, 119);
                event.setScope(type);
                document.setActionSink(event);
                if (document.getViewMode() == 0 && document.getViewport().getSubMode() == 0) {
                    // The view refresh is wrapped in a begin/end text update pair.
                    TextFormatUtils.unlinkEditorPair(document);
                    editor.getEditorView().refresh();
                    TextFormatUtils.linkEditorPair(document);
                }
            }
            ce.end();
            // The earlier selection is restored only while the editor is not busy.
            if (selectionState != null && !editor.isBusy()) {
                selectionState.reapply(document, 119);
            }
            document.closeEditSession(ce, "幻灯片版式", true);
            SlideDao.recordApplyLayout(document.getSystemContext(), idx);
        } finally {
            if (se != null) {
                se.endBatch();
            }
        }
        // Runs after the batch has ended. It stops media in the view and releases all progress
        // listeners.
        ShapeView sv = document.getMediator().getView();
        if (sv != null) {
            sv.stopMedia(true);
            ProgressListener.releaseAll();
        }
    }

    public void resetSlides() {
        editor.ensureEditorPane();
        SelectionState selectionState = document.openEditSession(true);
        document.getMediator().stopAll();
        document.getMediator().deSelectAll();
        int[] idxs = document.getSelectedIndexes();
        // Returns when no slide is selected. Slides are deselected by then.
        if (idxs == null || idxs.length <= 0) {
            return;
        }
        CompoundEdit ce = new CompoundEdit();

        for (int i = 0, sz = idxs.length; i < sz; i++) {
            ce.addEdit(document.getSlide(idxs[i]).resetToLayout());
        }
        if (document.getViewMode() == 0 && document.getViewport().getSubMode() == 0) {
            editor.getEditorView().refresh();
            document.setSelectedIndexes(null);
        }

        ShapeController pmedia = document.getMediator();
        if (pmedia != null && pmedia.getView() != null) {
            ((SlideView2) pmedia.getView()).updateBoundsIfNeeded();
        }

        SlideEvent event = new SlideEvent(document, 119);
        event.setSlideIndexes(idxs);
        document.setActionSink(event);

        if (selectionState != null && !editor.isBusy()) {
            selectionState.reapply(document, 119);
        }

        // An undo entry is fired only when at least one slide actually changed.
        if (!ce.isEmpty()) {
            ce.end();
            document.fireUndoableEditUpdate(ce, "重设幻灯片");
        }
    }

    public void insertSlide(int idx) {
        document.getMediator().stopAll();
        document.getMediator().deSelectAll();
        PresentationSlide sheet = new PresentationSlide();
        int id = 0;
        // 高16位为母版编号，低16位为版式编号
        id = idx >> 16;
        int sz = document.getSlideCount();
        int[] selection = document.getSelectedIndexes();
        // The new slide is appended after the last one. The old count and the selection read
        // before addSlide go into the undo action.
        int index = sz + 1;
        GridKey m = document.getGroupById(id);
        // The short cast keeps the low 16 bits, so idx 0x00020003 picks master 2 and layout 3.
        SlideLayout model = document.findLayout(m, (short) idx);
        document.addSlide(index, sheet);
        sheet.setLayoutModel(model);
        sheet.applyLayoutTo(index, idx, true);
        document.setZoomLevel(index);
        document.setSelectedIndexes(null);
        SlideEvent evnt = new SlideEvent(document, 103);
        document.setActionSink(evnt);
        document.fireUndoableEditUpdate(new SelectionAction(document, new PresentationSlide[]{sheet}, sz, selection), "新幻灯片");
        if (editor.getCurrentMode() == 3) {
            TextEditor editor = document.getActiveTextEditor();
            PresentationSlide slide = document.getLastObject();
            EditorHelper.updateEditorSize(editor, slide.getEditObject2());
            long start = slide.getEditObject2().getStartOffset(editor.getDocId());
            if (slide.isLinkedToMaster()) {
                // On a slide linked to its master, all text except the final character is removed
                // before the caret is placed at the start.
                editor.removeRange(start, slide.getEditObject2().getEndOffset(editor.getDocId()) - start - 1);
                editor.refresh();
            }
            editor.getCaret().setPosition(start);
        }
    }

    public void insertSlideMaster() {
        document.getMediator().deSelectAll();
        document.getMediator().stopAll();

        // The master state is captured before the new master is added, for the undo action.
        int[] mastersIdx = document.getMasterIndexes();
        int[] mastersSlidesIdx = document.getMasterSlideIndexes();
        int main = document.getMainMasterIndex();
        int index = document.getCurrentMasterIndex();
        int max = 0;
        // The new master goes one past the end of the last master's range, or one past the master
        // count when there are none.
        if (mastersIdx.length > 0) {
            max = document.getMasterEndIndex(mastersIdx[mastersIdx.length - 1]);
        } else {
            max = document.getObjectCount();
        }
        max++;
        GridKey newMaster = new GridKey();
        document.insertGroup(newMaster, max);
        newMaster.setCustom(true);
        newMaster.initDefaults();
        newMaster.setUserModified(true);
        String md5 = SlideUtils.createUniqueName(document, "自定义设计方案");
        newMaster.setText32744(md5);
        document.setActiveLayout(document.getMasterIdAt(max), -1);
        document.setCurrentMaster(newMaster);
        SlideUtils.initMaster(document, newMaster);
        SlideEvent event = new SlideEvent(document, 108);
        event.setSlideIndexes(new int[]{newMaster.getId()});
        event.setLayouts(new SlideLayout[]{newMaster});
        document.setActionSink(event);
        editor.getApp().getActionManager().setActionFlag(89, true);
        document.fireUndoableEditUpdate(new ShapeArrayAction(document, new SlideLayout[]{newMaster}, true, mastersIdx, mastersSlidesIdx, main, index), "插入新幻灯片母版");
    }

	/**
	 * 删除当前选中的母版或版式
	 */
	public void deleteMaster() {
		// Deleting a whole master is refused when every slide count's worth of masters is
		// selected, because the check below requires displayIds.length to differ from this count.
		final int lineCount = document.getSlideCount();
        int[] displayIds = document.getDisplayIds();
        final int[] displaySubIds = document.getDisplaySubIds();
        final int primaryId = document.getPrimaryId();
        final int primarySubId = document.getPrimarySubId();

        final boolean locked = document.isLocked3();
        final boolean hidden = document.isHidden();

        // 没有选中子版式时删除整个母版
        boolean modelFlag = false;

        if (primarySubId == -1) {
            modelFlag = true;
        }
        int position = -1;

        // Nothing happens without a selection. In master mode it also stops when the selection
        // covers all lineCount entries.
        if (displayIds != null && (!modelFlag || displayIds.length != lineCount)) {

            // For hidden or locked state, the new active position is the offset of the first
            // selected item. Otherwise it is the offset of the last selected item minus the count
            // plus one. For example, a last offset of 7 with 3 selected gives 5.
            if (hidden || locked) {
                if (primarySubId == -1) {
                    position = document.getOffsetOf(document.getGroupById(displayIds[0]));
                } else {
                    position = document.getOffsetOf(document.getFlatById(displaySubIds[0]));
                }
            } else if (!hidden) {
                if (primarySubId == -1) {
                    position = document.getOffsetOf(document.getGroupById(displayIds[displayIds.length - 1])) + 1 - displayIds.length;

                } else {
                    position = document.getOffsetOf(document.getFlatById(displaySubIds[displaySubIds.length - 1])) + 1 - displaySubIds.length;
                }
            }
            SlideLayout[] lines = new SlideLayout[modelFlag ? displayIds.length : displaySubIds.length];
            int[] offsets = modelFlag ? null : new int[displaySubIds.length];
            int[] indexes = modelFlag ? null : new int[displaySubIds.length];

            // A single preview-only sub-layout aborts the whole delete. This check runs before
            // stopAll and deSelectAll, so no state has been changed yet.
            if (!modelFlag) {
                for (int i = 0, len = displaySubIds.length; i < len; i++) {
                    lines[i] = document.getFlatById(displaySubIds[i]);
                    indexes[i] = lines[i].getId();
                    offsets[i] = ArrayUtils2.indexOf(lines[i].getDocument().getChildIds(), indexes[i]);
                    if (lines[i].isPreviewOnly()) {
                        return;
                    }
                }
            }
            document.getMediator().stopAll();
            document.getMediator().deSelectAll();

            final CompoundEdit edit = new CompoundEdit();
            // Holds the sub-layout selection to restore on undo. Later branches replace it when a
            // layout is recreated under the surviving master.
            int[] wasIndex = modelFlag ? null : (int[]) displaySubIds.clone();

            // Holds the ids of the selected masters. They are used to find a master that survives
            // and to spot slides whose layout belongs to a deleted master.
            final int[] displayCodes = new int[displayIds.length];
            for (int i = 0, len = displayIds.length; i < len; i++) {
                final SlideLayout line = document.getGroupById(displayIds[i]);
                displayCodes[i] = line.getId();
                if (modelFlag)
                    lines[i] = line;
            }
            // Layer positions are taken before deleteObjects runs, so LayoutCommand can put each
            // layout back where it was.
            int[] lineLayers = null;

            if (!modelFlag) {
                lineLayers = new int[lines.length];
                for (int i = 0, len = lineLayers.length; i < len; i++) {
                    lineLayers[i] = lines[i].getDocument().getStepIndexOf(lines[i]);
                }
            } else {
                lineLayers = document.indexesOf(lines);
            }
            if (modelFlag) {
                final GridKey displayLine;
                final int[] lineIds = document.getObjectIdsCopy();
                // Stays 0 if every id in lineIds is among the deleted masters.
                int lineId = 0;

                // 找出不在删除范围内的第一个母版
                for (int i = 0, maxLen = lineIds.length; i < maxLen; i++) {
                    if (ArrayUtils2.indexOf(displayCodes, lineIds[i]) == -1) {
                        lineId = lineIds[i];
                        break;
                    }
                }
                final PresentationSlide[] slides = document.getSlides();

                displayLine = document.getGroupById(lineId);
                int models = document.getPositionOf(displayLine);

                if (slides != null) {
                    final int slidesLen = slides.length;

                    for (int i = 0; i < slidesLen; i++) {
                        PresentationSlide slide = slides[i];
                        final SlideLayout slideDesign = slide.getLayout();

                        // Only slides whose layout key is one of the deleted masters are moved to
                        // the surviving master.
                        if (ArrayUtils2.indexOf(displayCodes, slideDesign.getKey()) == -1)
                            continue;
                        final int newKey = slide.getGridKey().getCode();
                        SlideLayout layer = document.findLayout(displayLine, newKey);

                        // 类型 99 与 102 的版式可以互相替代
                        if (layer == null) {
                            if (newKey == 99)
                                layer = document.findLayout(displayLine, 102);
                            else if (newKey == 102)
                                layer = document.findLayout(displayLine, 99);
                        }
                        // When the surviving master has no layout with a matching code, the
                        // slide's old layout is cloned under it. The clone is detached from its
                        // source, dropped from the flat list and registered as a child. After
                        // that, the selection to restore points at the surviving master, and
                        // wasIndex is its position plus its child count. For example, position 2
                        // with 4 children gives 6.
                        if (layer == null) {
                            int reIndex = document.allocateIndex();
                            layer = SlideUtils.createShape(slideDesign, document.getDocument(), reIndex);
                            layer.setParentKey(displayLine.getRowIndex());
                            layer.setSourceObject(null);
                            layer.setLayer(-1);
                            document.removeFlat(layer.getId());
                            displayLine.addChild(layer);
                            displayLine.setFlag(true);
                            layer.setParentId(lineId);
                            edit.addEdit(new ShapeArrayAction(document,
                                    layer, displayIds, wasIndex, primaryId, primarySubId));
                            SlideUtils.copyStyle(displayLine, slideDesign.getDocument(), layer, edit);
                            displayIds = new int[]{document.getLayerObject(models).getId()};
                            wasIndex = new int[]{models + displayLine.getChildIds().length};
                        }
                        final boolean inEdit = document.isEditable();
                        UndoManager2 undo = null;
                        // Record mode 2 is switched on only for editable documents. This lets the
                        // setLayout call below be captured as its own undoable edit.
                        if (inEdit) {
                            undo = document.getViewport().getController();
                            undo.startGroup(2);
                        }
                        slide.setLayoutModel(layer);
                        if (inEdit) {
                            edit.addEdit(undo.endGroup(2));
                        }
                    }
                }
            }
            // 记录操作数据
            final LayoutCommand action = new LayoutCommand(document,
                    lines, lineLayers, displayIds, wasIndex, modelFlag);
            edit.addEdit(action);

            // Layer level 3 is set on the layouts before they are deleted.
            SlideUtils.setLayerLevel(lines, 3);
            document.deleteObjects(lines);
            document.refreshSelection();
            // The position was computed before deletion, from the offsets of the selected items.
            document.selectAt(position, true);
            document.setLocked3(false);
            document.setHidden(false);

            // Event 109 reports master deletion with master ids, and event 127 reports sub-layout
            // deletion with sub-layout ids.
            final SlideEvent papped = new SlideEvent(document, modelFlag ? 109 : 127);
            papped.setObjects(modelFlag ? displayCodes : indexes);
            papped.setIds(displayIds);
            papped.setActivePosition(document.getActivePosition());
            papped.setShapes(lines);
            document.setActionSink(papped);
            edit.end();
            document.fireUndoableEditUpdate(edit, "删除母版");
        }
	}

	/**
	 * 恢复任务窗格，普通视图下切换回普通模式
	 */
	public void resetSelection() {
		final AppContext2 app = editor.getApp();
		final DockedTaskPanel[] dt = app.navPanel.getSlots();

		// Reopens the selected tab of the first docked pane. When no pane is docked, flag 513 is
		// set instead.
		if (dt != null && dt.length > 0) {
			app.navPanel.replacePanel(dt[0].selectedIndex, 513);
		} else {
			app.navPanel.setPaneFlag(513, true);
		}

        // Switching back to mode 0 happens only in edit mode 0 and only when a normal panel
        // exists.
        if (document.getEditMode() == 0 && this.editor.getNormalPanel() != null) {
            this.editor.setCurrentMode(0);

            app.getStatusBar().setStatusValue(32);
            document.setOrderValue(1);
        }
	}

	/**
	 * 替换所选版式的设计模板
	 *
	 * @param placement
	 *            指定要替换模板的版式
	 */
	public void replaceDesignAt(int placement) {
        final SlideLayout line = document.getLayerObject(placement);
        // Only an existing layout with its flag set can be replaced.
        if (line == null || !line.isFlagged()) {
            return;
        }
        document.getMediator().stopAll();

        // The duplicated pages are placed right after the given layout.
        final int prePage = placement + 1;
        final Vector pages = new Vector();

        final ActionList list = duplicateSlide(line, prePage, pages);

        document.fireUndoableEditUpdate(list, "替换设计");
        document.refreshSelection();
        final SlideEvent event = new SlideEvent(document, 108);
        event.setList(pages);
        document.setActionSink(event);
    }

	/**
	 * 从外部文件载入设计并记录为可撤销的替换设计操作
	 *
	 * @param file
	 *            设计文件
	 */
	public void replaceDesignFromFile(File file) {
		final CompoundEdit edit = new CompoundEdit();
		// 读取文件版式
		loadDesignFile(file, edit, true);

        final SlideEvent event = new SlideEvent(document, 122);
        document.setActionSink(event);
        document.fireUndoableEditUpdate(edit, "替换设计");
    }

	private SlideLayout loadDesignFile(File file, CompoundEdit edit, boolean active) {
        // The selection is captured before the file is loaded, so the ShapeArrayAction can restore
        // it on undo.
        final int[] DisplayIds = document.getDisplayIds();
        final int[] displaySubIds = document.getDisplaySubIds();

        final int primaryId = document.getPrimaryId();
        final int primarySubId = document.getPrimarySubId();
        final DoorData save = editor.getApp().getDocumentManager().openData(file);
        final DocumentModel model = (DocumentModel) ShapeUtil.getDocumentFromSheet(save);

        model.attachDocument(save);
        final String abPath = file.getAbsolutePath();
        // Only the first layout of the loaded file becomes the new master. Its children follow
        // below.
        final SlideLayout line = model.getLayerObject(0);

        // Visibility is set on the source before loadShape, so the copy is created visible.
        line.setVisibleFlag(true);
        final DoorData layer = document.getDocument();

        final GridKey shape = (GridKey) SlideUtils.loadShape(model, document, null, abPath, line, save, layer);

        // The imported master takes the current document's sheet size, not the size stored in the
        // file.
        shape.setSheetWidth(document.getColumnIndex());
        shape.setSheetHeight(document.getRowCount());

        if (active) {
            shape.setPrintable(true);
        }
        shape.setCaption(null);
        final int[] childIds = line.getChildIds();

        if (childIds != null && childIds.length > 0) {
            for (final int id : childIds) {
                final SlideLayout child = model.getFlatById(id);

                // 需要改为可视
                child.setVisibleFlag(true);
                final SlideLayout newChild = SlideUtils.loadShape(model, document, shape, abPath, child, save, layer);
                shape.addChild(newChild);
                newChild.setParentId(shape.getId());
                newChild.refreshChildStyles();
                // A placeholder child and the master are linked as each other's owner. If several
                // children are placeholders, the last one processed becomes the master's owner.
                if (newChild.isPlaceholder()) {
                    shape.setOwner(newChild);
                    newChild.setGridKey(shape);
                }
            }
        }
        // 记录操作基本信息
        final SlideLayout[] addItems = new SlideLayout[]{shape};

        final ShapeArrayAction action = new ShapeArrayAction(document,
                addItems, true, DisplayIds, displaySubIds, primaryId, primarySubId);
        edit.addEdit(action);
        refreshView(save);
        return shape;
    }

	/**
	 * 应用设计模板的入口
	 *
	 * @param shapeIndex
	 *            指定模板的版式索引
	 * @param mode
	 *            指定应用的范围：<code>ApplyScope.Master</code>、<code>ApplyScope.All</code>
	 *            或 <code>ApplyScope.Select</code>（应用到选中的页）
	 */
	public void applyTemplateAt(int shapeIndex, ApplyScope mode) {
		applyDesignToSlides(shapeIndex, mode, document.getSelectedShapes());
        if (editor.isRunning()) {
            editor.getSlideShowController().onApply(editor, null, shapeIndex, mode);
        }
    }

	/**
	 * 应用设计模板到指定文档
	 *
	 * @param layoutIndex
	 *            版式索引，指定要应用的版式模板，与 {@link DocumentModel#getShapeAt(int)}相对应
	 * @param scope
	 *            指定应用模板的目标对象，{@code Master}范围 - 应用到母版下的页 <br>
	 *            {@code Select}范围 - 应用到选定的页 <br>
	 *            {@code All}范围 - 应用到所有页 <br>
	 * @param slides
	 *            需要更改的页
	 */
	public void applyDesignToSlides(int layoutIndex, ApplyScope scope, PresentationSlide[] slides) {
		editor.ensureEditorPane();
        setTemplateApplying(true);
        AppState state = null;
        final DocumentProxy dp = editor.getApp().getDocumentManager().getCurrent();

        // A batch is started only if none is running. Otherwise state is set to null, so the
        // finally block does not end a batch opened by a caller.
        if (dp != null) {
            state = dp.getState();
            if (!state.isBatching()) {
                state.beginBatch();
            } else {
                state = null;
            }
        }
        try {
            // 母版版式
            final GridKey master = (GridKey) document.getLayerObject(layoutIndex);
            // 记录当前选区状态
            final SelectionState selection = document.openEditSession(true);

            /*
             * 更改使用的模板版式
             */
            final CompoundEdit edit = new DocumentCompoundEdit(document);
            document.recordEdit(edit);
            document.getMediator().deSelectAll();

            if (scope == ApplyScope.Master) {
                final PresentationSlide[] temp = document.getMasterDocument().getLayoutSlide().getDocument().getSlideList(true);

                for (int i = 0, len = temp.length; i < len; i++) {
                    final SlideLayout layout = SlideUtils.copyLayoutTo(master, temp[i].getLayout(), -1, true, edit);
                    temp[i].setLayoutModel(layout);
                }
            } else if (scope == ApplyScope.All) {
                document.getSlides();
                final int count = document.getSlideCount();

                for (int i = 0; i < count; i++) {
                    final PresentationSlide temp = document.getSlide(i);
                    final SlideLayout layout2 = SlideUtils.copyLayoutTo(master, temp.getLayout(), -1, true, edit);
                    temp.setLayoutModel(layout2);
                }
            } else if (scope == ApplyScope.Select) {
                // Returning here still runs the finally block, which ends the batch and clears the
                // applying flag.
                if (slides == null) {
                    return;

                }
                // In single-slide mode only the first given slide is changed.
                if (editor.isSingleSlideMode() && slides != null && slides.length > 0 && slides[0] != null) {
                    slides = new PresentationSlide[]{slides[0]};

                }
                for (final PresentationSlide design : slides) {
                    design.setLayoutModel(SlideUtils.copyLayoutTo(master, design.getLayout(), -1, true, edit));
                }
            }
            final ActionList list = buildPreviewTask();

            if (list != null)
                edit.addEdit(list);

            if (master.isCustomized() && document.getSlideCount() == 1) {
                // 只有一页时同步纸张尺寸
                final boolean hasRelated = document.getEnabledFlag();
                final int wasWidth = document.getColumnIndex();
                final int value = document.getRowCount();
                int wasHeight;
                int width;

                width = wasWidth;
                wasHeight = value;
                if (width < wasHeight) {
                    width = Math.min(width, wasHeight);
                    wasHeight = Math.max(width, wasHeight);
                } else {
                    width = Math.max(width, wasHeight);
                    wasHeight = Math.min(width, wasHeight);
                }
                if (width <= 0)
                    width = wasWidth;
                if (wasHeight <= 0)
                    wasHeight = value;

                final CompoundEdit root = new CompoundEdit();
                ActionList edits = null;
                CompoundEdit member = null;

                root.addEdit(document.createPageScaleEdit(width, wasHeight, 1f, 1f, false, true));

                member = new ScaleAction(document,
                        wasWidth, value, hasRelated, width, wasHeight, false);
                SlideUtils.applyCellRange(document, wasWidth, value, false, member);
                member.addEdit(SlideUtils.createRangeEdit(document, wasWidth, value, false));
                member.end();

                final SlideEvent event = new SlideEvent(document, 125);
                document.setActionSink(event);
                root.addEdit(member);
                root.addEdit(edits);
            }
            // The compound edit is closed before the text refresh and the events that follow.
            edit.end();
            setTemplateApplying(false);

            // 刷新相关页的文本显示
            final WpDocument doc = (WpDocument) document.getDocumentState();

            {
                int start = -1;

                // With no slide list, the whole text is marked changed. Otherwise only each
                // slide's span is marked. The span length is inclusive: bounds 10 and 14 give a
                // length of 5.
                if (slides != null) {
                    if (editor.isSingleSlideMode() && slides != null && slides.length > 0 && slides[0] != null) {
                        slides = new PresentationSlide[]{slides[0]};

                    }
                    for (int i = 0; i < slides.length; i++) {
                        if (slides[i] != null) {
                            start = document.getSlideIndex(slides[i]);
                            final long[] ranges = AttrApplier.getSlideRange(doc, start, start);
                            if (ranges != null) {
                                final ChangeEvent2 cEvent = new ChangeEvent2(doc, ranges[0], ranges[1] - ranges[0] + 1L, 4, 0);
                                doc.fireChangedUpdate(cEvent);
                            }
                        }
                    }
                } else {
                    final ChangeEvent2 cEvent = new ChangeEvent2(doc, 0L, doc.getAreaLength(0L), 4, 0);
                    doc.fireChangedUpdate(cEvent);
                }
            }

            // The editor pane is rebuilt only outside single-slide mode, in edit mode 0, at page
            // index 0.
            if (!editor.isSingleSlideMode() && document.getEditMode() == 0 && document.getDefaultSlideKind() == 0) {
                editor.getEditorView().refreshEditorPane();
            }

            document.refreshSelection();

            final SlideEvent papped = new SlideEvent(this, 101);
            papped.setScope(scope);
            document.setActionSink(papped);

            // The recorded selection is put back only outside single-slide mode.
            if (selection != null && !editor.isSingleSlideMode()) {
                selection.reapply(document, 101);
            }
            if (edit != null) {
                document.fireUndoableEditUpdate(edit, "应用设计模板");
            }
            if (!editor.isSingleSlideMode()) {
                // 刷新对象任务窗格
                final ITaskPanel panel = document.getSystemContext().getTaskPaneManager().getTaskPanel(67);

                if (panel instanceof IObjectPanel) {
                    ((IObjectPanel) panel).refreshObject();
                }
            }
            // The last argument is true only for the All and Master scopes.
            if (scope != ApplyScope.All && scope != ApplyScope.Master) {
                SlideDao.recordSlideChange(document.getEditorHost(), document.getSelectedIndexes(), layoutIndex, false);

            } else {
                SlideDao.recordSlideChange(document.getEditorHost(), document.getSelectedIndexes(), layoutIndex, true);

            }
        } finally {
            if (state != null) {
                state.endBatch();
            }
            setTemplateApplying(false);
        }
    }

	@SuppressWarnings("unchecked")
	public void replaceAllDesignsWithSelected(int selectedIndex) {
		// 不需要替换
        if (document.getSlideCount() == 1) {
            return;
        }
        final GridKey shape = (GridKey) document.getLayerObject(selectedIndex);
        final List<SlideLayout> shapes = new ArrayList<>();
        // The slide count is used as the number of layouts to collect, from index 0 upward.
        final int slideCount2 = document.getSlideCount();

        for (int i = 0; i < slideCount2; i++) {
            shapes.add(document.getLayerObject(i));
        }
        final CompoundEdit cEdit = new CompoundEdit();
        // The view-state action goes first, so undoing the compound edit restores the view after
        // the layout changes.
        cEdit.addEdit(new ViewStateAction(document.getViewport()));
        replaceDesigns(shape, shapes, null, null, cEdit);
        cEdit.end();

        if (cEdit.getEdits().size() > 0) {
            document.fireUndoableEditUpdate(cEdit, "替换设计");

            final SlideEvent event = new SlideEvent(document, 122);
            document.setActionSink(event);
        }
    }

	public void replaceSelectedDesigns(int selectedIndex) {
		if (document.getSlideCount() == 1) {
            return;
        }
        // Replacing with the layout that is already active does nothing.
        if (selectedIndex == document.getActiveIndex2()) {
            return;
        }
        final CompoundEdit cEdit = new CompoundEdit();

        cEdit.addEdit(new ViewStateAction(document.getViewport()));

        final GridKey shape = (GridKey) document.getLayerObject(selectedIndex);
        final SlideLayout[] shapes = document.getSelectedObjects();
        final List<SlideLayout> list = new ArrayList<>();
        for (SlideLayout iShape : shapes) {
            list.add(iShape);
        }
        // The template is added to the list. If it is the only selected layout, replaceDesigns
        // then returns at once, and otherwise it removes the template again itself.
        if (!list.contains(shape)) {
            list.add(shape);
        }
        replaceDesigns(shape, list, null, null, cEdit);
        cEdit.end();

        if (cEdit.getEdits().size() > 0) {
            document.fireUndoableEditUpdate(cEdit, "替换设计");

            final SlideEvent event = new SlideEvent(document, 122);
            document.setActionSink(event);
        }
    }

	@SuppressWarnings("unchecked")
	public void replaceAllDesignsFromFile(File file) {
		final SlideLayout[] shapes = document.getLayerObjects();
        final List<SlideLayout> lines = new ArrayList<>();
        for (SlideLayout line : shapes) {
            lines.add(line);
        }
        replaceDesignsFromFile(file, lines);
    }

	@SuppressWarnings("unchecked")
	public void replaceSelectedDesignsFromFile(File paramName) {
		final SlideLayout[] shapes = document.getSelectedObjects();
        final List<SlideLayout> lines = new ArrayList<>();
        for (SlideLayout shape : shapes) {
            lines.add(shape);
        }
        replaceDesignsFromFile(paramName, lines);
    }

	@SuppressWarnings("unchecked")
	public void replaceDesignsFromFile(File paramName, List shapes) {
		// An empty target list or a missing file leaves the document and the undo history
		// untouched.
		if (shapes == null || shapes.size() == 0) {
			return;
		}
		if (paramName == null || !paramName.exists()) {
			return;
		}
		// 开始记录文档操作
		final CompoundEdit sEdit = new CompoundEdit();
		final SlideLayout temp = importSlideFile(paramName, sEdit);
		// 替换版式
		replaceDesigns((GridKey) temp, shapes, null, null, sEdit);
		// 结束记录文档操作
		sEdit.end();

		if (sEdit.getEdits().size() > 0) {
			document.fireUndoableEditUpdate(sEdit, "替换设计");
			final SlideEvent event = new SlideEvent(document, 122);
			document.setActionSink(event);
		}
	}

	@SuppressWarnings("unchecked")
	private void replaceDesigns(GridKey layout, List shapes, PresentationSlide[] slides, List scopes, CompoundEdit cEdit) {
		final int size = shapes.size();

		// A single target that is the template itself needs no replacement.
		if (shapes != null && size == 1 && layout.getId() == ((SlideLayout) shapes.get(0)).getId()) {
			return;
		}
		// With exactly one target, its attributes and objects are carried over onto the template.
		final boolean hasCommonPlaceholder = size == 1;
		final List<GridKey> shades = new ArrayList<>();

		// 将模板版式以外的版式放入集合，用以之后删除
		for (int i = size - 1; i >= 0; i--) {
			final GridKey line = (GridKey) shapes.get(i);

			if (line.getId() == layout.getId() || line.isSingleFlag()) {
				continue;
			}
			// 跳过指定不被替换的版式
			if (scopes == null || !scopes.contains(line)) {
				shades.add(line);
			}
		}
		// 记录原来的选区对象Ids
		final int[] wasIds = document.getDisplayIds();
		final int[] wasSubIds = document.getDisplaySubIds();
		int subIndex = document.getPrimarySubId();
		int primaryId = -1, wasCode = -1;

		// The master key and code of the selected sub-layout are remembered, so the selection can
		// be remapped after the merge.
		if (subIndex != -1) {
			primaryId = document.getFlatById(subIndex).getKey();
			wasCode = document.getFlatById(subIndex).getCode();
		}
		document.getMediator().deSelectAll();

		// This removes the template from the caller's list, so later loops only see the other
		// layouts.
		if (shapes.contains(layout))
			shapes.remove(layout);
		Hashtable objTemp = null;
		final boolean hasURange = document.isSheetMode();
		Hashtable objectRegs = new Hashtable();

		if (hasCommonPlaceholder) {
			final GridKey gridKey = (GridKey) shapes.get(0);

			objTemp = SlideUtils.copyAttributes(gridKey);

			final int key = gridKey.getId();
			final SlideLayout[] children = document.getChildrenAt(layout.getId());
			final DoorData data = document.getDocument();

			if (children != null) {
				// This is the scale from the template's size to the page size. For example, a
				// width of 960 over a scale of 720 gives about 1.333.
				final float xrate = (float) document.getColumnIndex() / layout.getWidthScale();
				final float yrate = (float) document.getRowCount() / layout.getHeightScale();

				// 按纸张比例复制原版式上的对象
				final ISolidObject[] objects = gridKey.getObjects(false);
				if (objects != null && objects.length > 0) {
					scaleCopyObjects(layout, cEdit, objects, data, xrate, yrate);
				}
				for (int i = 0, len = children.length; i < len; i++) {
					final int code = children[i].getCode();
					final SlideLayout line = document.getChildOf(key, code);

					// A template child with no counterpart in the target still gets the target
					// master's attributes.
					if (line == null) {
						applyShapeFormat(children[i], objTemp, hasURange, null);
						continue;
					}

					if (line.isCustomized()) {
						// The key packs the master id into the high bits and the code into the low
						// 16 bits. Master 3 with code 5 gives 196613. A customized layout keeps
						// its own code.
						objectRegs.put((key << 16) | code, code);

						applyShapeFormat(children[i], SlideUtils.copyAttributes(line), hasURange, null);
						// 复制对应子版式上的对象
						final ISolidObject[] objs = line.getObjects(false);

						if (objs != null && objs.length > 0) {
							scaleCopyObjects(children[i], cEdit, objs, data, xrate, yrate);
						}
					}
				}
			}
		}
		for (int i = 0, len = shades.size(); i < len; i++) {
			final GridKey gridKey = (GridKey) shades.get(i);

			final int key = gridKey.getId();
			final SlideLayout[] children = gridKey.getChildrenCopy(false);

			if (children == null || children.length <= 0) {
				continue;
			}
			for (int n = 0, len1 = children.length; n < len1; n++) {
				final SlideLayout temp = children[n];

				// 复制到模板母版下，并记录新旧类型的对应关系
				final SlideLayout line = SlideUtils.copyShapeTo(layout, temp, -1, true, true, cEdit);

				objectRegs.put((key << 16) | temp.getCode(), line.getCode());
				if (objTemp != null)
					applyShapeFormat(line, objTemp, hasURange, null);
			}
		}
		// 给版式赋值
		if (slides == null) {
			for (int i = 0, len = shapes.size(); i < len; i++) {
				final GridKey temp = (GridKey) shapes.get(i);
				final PresentationSlide[] artSlides = temp.getChildSlides(true);

				if (artSlides != null && artSlides.length > 0) {
					assignToPages(layout, artSlides, objectRegs, objTemp, cEdit);
				}
			}
		} else {
			assignToPages(layout, slides, objectRegs, objTemp, cEdit);
		}
		// 应用母版版式格式
		if (objTemp != null)
			applyShapeFormat(layout, objTemp, hasURange, null);
		// The remembered sub-layout code is translated through the map, if it was moved during the
		// merge.
		if (subIndex != -1) {
			final int key = primaryId << 16 | wasCode;
			if (objectRegs.containsKey(key))
				wasCode = ((Integer) objectRegs.get(key)).intValue();
		}
		if (shades.size() > 0) {
			final SlideLayout[] lines = (SlideLayout[]) shades.toArray(new SlideLayout[shades.size()]);
			final int[] lineLayers = document.indexesOf(lines);

			// 包装记录信息
			cEdit.addEdit(new LayoutCommand(document, lines, lineLayers, wasIds, wasSubIds, true));

			// 删除多余的指定版式
			document.deleteObjects(lines);
			document.setPrimaryId(layout.getId());
			// With no sub-layout selected before, the primary sub id stays -1. Otherwise the
			// layout with the remapped code is selected, or -1 if none matches.
			if (subIndex == -1) {
				document.setPrimarySubId(subIndex);
			} else {
				final SlideLayout slideLayout = document.findLayout(layout, wasCode);

				document.setPrimarySubId(slideLayout != null ? slideLayout.getId() : -1);
			}
		} else {
			// When nothing was merged away, the template only becomes the active layout.
			document.setActive(layout.getIndex(), -1);
		}
		document.refreshSelection();
	}

    /**
     * Clones each source object onto the slide, scaled by the two factors. A group holding a
     * non-empty free table is rebuilt, a bare free table is rebuilt from its style, and anything
     * else is cloned and then scaled.
     */
    private void scaleCopyObjects(SlideLayout slide, CompoundEdit compoundEdit,
                                  ISolidObject[] srcObject, DoorData data, float docScaleXTheTo, float docScaleYTheTo) {

        ISolidObject[] objs = new ISolidObject[srcObject.length];
        boolean hasTablePass = false;
        for (int i = 0, length = srcObject.length; i < length; i++) {
            // Reset per object so a table found in one group does not send the next object down
            // the group path.
            hasTablePass = false;
            if (srcObject[i].isComposite()) {
                ISolidObject[] tobjs = ShapeObjectUtils.flattenGroupArray(new ISolidObject[]{srcObject[i]});
                for (int j = 0, c = tobjs.length; j < c; j++) {
                    if (tobjs[j].isPGFreeTable() && tobjs[j].hasContent()) {
                        hasTablePass = true;
                    }
                }
            }
            if (hasTablePass) {
                objs[i] = cloneCompositeScaled(document, srcObject[i], docScaleXTheTo, docScaleYTheTo, compoundEdit);
                slide.addChild2(objs[i]);
                slide.addChild2(objs[i]);
                // The rebuilt group is flattened, not the source, so the new table objects inside
                // it are the ones registered with the slide.
                ISolidObject[] flattened = ShapeObjectUtils.flattenGroupArray(new ISolidObject[]{objs[i]});
                for (ISolidObject ot : flattened) {
                    slide.addChild2(ot);
                }
            } else if (srcObject[i].isPGFreeTable()) {
                objs[i] = createTableObject(document, srcObject[i], docScaleXTheTo, docScaleYTheTo);
                objs[i].setTemplateObj(false);
                slide.addChild2(objs[i]);
                slide.addChild2(objs[i]);
            } else {
                objs[i] = (ISolidObject) srcObject[i].clone(data,
                        data, 0, false);
                objs[i].setTemplateObj(false);
                // A media clone keeps its own source URL and takes the source's only when it has
                // none.
                if (objs[i].getObjectType() == 6
                        && objs[i].getDataByPointer() instanceof MediaObject2
                        && srcObject[i].getDataByPointer() instanceof MediaObject2) {
                    MediaObject2 mob = (MediaObject2) objs[i].getDataByPointer();
                    MediaObject2 old = (MediaObject2) srcObject[i].getDataByPointer();
                    if (mob.getSourceUrl() == null) {
                        mob.setSourceUrl(old.getSourceUrl(), false);

                    }

                }

                // Position and size are both scaled. For example x 100 and width 200 at a factor
                // of 0.75 become 75 and 150.
                objs[i].setBounds(objs[i].getX() * docScaleXTheTo, objs[i].getY() * docScaleYTheTo,
                        objs[i].getWidth() * docScaleXTheTo, objs[i].getHeight() * docScaleYTheTo);
                slide.addChild2(objs[i]);
            }
        }
    }

    /**
     * Rebuilds a group at the scaled bounds. Children that are groups or non-empty free tables are
     * rebuilt separately, and the originals are removed from the source group. Each removal is
     * added to compoundEdit so undo puts them back.
     */
    private ISolidObject cloneCompositeScaled(DocumentModel document,
                                              ISolidObject layoutObj, float docScaleXTheTo,
                                              float docScaleYTheTo, CompoundEdit compoundEdit) {
        // Bounds are read before the loop removes any child of layoutObj.
        float x = layoutObj.getX() * docScaleXTheTo;
        float y = layoutObj.getY() * docScaleYTheTo;
        float w = layoutObj.getWidth() * docScaleXTheTo;
        float h = layoutObj.getHeight() * docScaleYTheTo;
        ISolidObject[] chillds = layoutObj.getDirectChild();
        List<ISolidObject> childList = new ArrayList<ISolidObject>();
        for (ISolidObject io : chillds) {
            if (io.isComposite()) {
                ISolidObject gs =cloneCompositeScaled(document, io, docScaleXTheTo, docScaleYTheTo, compoundEdit);
                childList.add(gs);
                compoundEdit.add(((GroupShape)layoutObj).removeObjects( new ISolidObject[]{io},0));
            }
            if (io.isPGFreeTable() && io.hasContent()) {

                ISolidObject obj = createTableObject(document, io, docScaleXTheTo, docScaleYTheTo);
                childList.add(obj);
                compoundEdit.add(((GroupShape)layoutObj).removeObjects( new ISolidObject[]{io},0));
            }

        }
        // The clone is taken after the removals, so it holds only the children that were not
        // rebuilt. The rebuilt ones are attached next without duplicates.
        ISolidObject obj = (ISolidObject)layoutObj.clone(document.getDocument(),
                document.getDocument(), 0, false);
        for (int i=0, count = childList.size(); i<count;i++){
            ((GroupShape)obj).addChild(childList.get(i),false);
        }
        obj.setTemplateObj(false);
        obj.setBounds(x, y, w, h);
        return obj;
    }

    /**
     * Builds a fresh table object from its style document through a clip paste, not a clone. It
     * then copies the source's attribute libraries and order and sets scaled bounds. The object's
     * data must be JalsaLioData, or the cast throws.
     */
    private ISolidObject createTableObject(DocumentModel document,
                                           ISolidObject layoutObj, float docScaleXTheTo, float docScaleYTheTo) {

        JalsaLioData data = (JalsaLioData) layoutObj.getDataByPointer();
        TableDocument odr = TableStyleManager.getInstance()
                .getStyleFor(document.getDocument(), data.getNodeKey()).getDocumentOf();
        ShapeNode node = ShapeNodeUtil.getNodeOf(layoutObj);
        long[] clipdata = new long[]{1, 0,
                node.getWidthValue(),
                node.getHeightValue()};
        ClipItem item = ClipPaster.buildClipItem(
                clipdata, odr, data.getLayoutIndex());
        item.setSourceObjectType(5);
        ISolidObject obj = ShapeClipHelper.pasteSolidObject(document,
                item,0);
        obj.setTemplateObj(false);
        obj.setBounds(layoutObj.getX() * docScaleXTheTo,
                layoutObj.getY() * docScaleYTheTo,
                layoutObj.getWidth() * docScaleXTheTo,
                layoutObj.getHeight() * docScaleYTheTo);
        obj.setLineAttLib(layoutObj.getLineAttLib());
        obj.setFillAttLib(layoutObj.getFillAttLib());
        obj.setLineOtherLib(layoutObj.getLineOtherLib());
        obj.setShareAttLib(layoutObj.getShadowAttLib());

        ((DoorObject)obj).setAttributes(((DoorObject)layoutObj).getOrder());
        // The bounds were just changed, so the text size is marked for recalculation.
        obj.setWantRecalTextSize();
        return obj;
    }

    /**
     * 将新的设计模板的版式，指定给各幻灯片
     */
    private void assignToPages(GridKey layout,
                               PresentationSlide[] slides, Hashtable idMap, Hashtable constraintsMap,
                               CompoundEdit compoundEdit) {
        int len = slides.length;
        SlideLayout ps;
        int masterId;
        int slotIndex;
        int key;
        boolean isAutoFit = document.getAutoFit();
        for (int i = 0; i < len; i++) {
            masterId = slides[i].getLayout().getGridKey().getId();
            slotIndex = slides[i].getSlotRef().getIndex();
            // 母版id放在高16位，版式索引放在低16位
            key = (masterId << 16) | slotIndex;
            if (idMap.containsKey(key)) {
                ps = document.getLayoutAt(layout, (Integer) idMap.get(key));
            } else {
                // With no mapping, the same slot index is tried in the new design. If the design
                // has none, a layout is built from the slide's current one and given the
                // constraint formats.
                ps = document.getLayoutAt(layout, slotIndex);
                if (ps == null) {
                    ps = SlideUtils.createLayout(layout,
                            slides[i].getLayout(), -1, true, compoundEdit);
                    if (constraintsMap != null) {
                        applyShapeFormat(ps, constraintsMap, isAutoFit, null);
                    }

                }
                int newIndex = ps.getSlotIndexValue();
                // Only a differing index is stored. When it matches, the next slide with this key
                // finds the same layout through getLayoutAt anyway.
                if (slotIndex != newIndex) {
                    idMap.put(key, newIndex);
                }

            }

            // A batch is opened only for an editable document. Its depth-2 compound captures what
            // changeLayoutOpt changed, so the layout swap is undone with the template. With a null
            // compoundEdit that capture is dropped.
            UndoManager2 undoBatch = null;
            if (document.isEditable()) {
                undoBatch = document.getUndoManager().newBatch();
                undoBatch.startGroup(2);
            }
            slides[i].changeLayoutOpt(ps, true);
            if (undoBatch != null && compoundEdit != null) {
                CompoundEdit ce = undoBatch.endGroup(2);
                ce.end();
                compoundEdit.add(ce);
            }
        }
    }

    public void doNothing() {

    }

    private void setTemplateApplying(boolean apply) {
        suppressed = apply;
        editor.getEditorView().setPaintSuspended(!apply);
    }

    /**
     * 将模板文件中的设计模板指定到幻灯片母版中，
     *
     * @param file   模板文件，
     * @param mode   模板关联的幻灯片，可能是全部或选中的，
     * @param isFile 是否需要先校验参数file，
     */
    public void applyTemplate(File file, ApplyScope mode, boolean isFile) {
        this.applyTemplateToObjects(file, mode, isFile, document.getSelectedShapes());
        if (editor.hasEventListener()) {
            editor.getEventListener().importTemplate(editor, file, 0, mode);
        }
    }

    public void applyTemplateToObjects(File file, ApplyScope mode, boolean isFile,
                                       PresentationSlide[] slides) {
        applyTemplateToPages(file, mode, isFile, slides, -1);
    }

    /**
     * Applies the template in the file to layouts chosen by mode. Nothing changes when isFile is
     * set and the file fails the check; the message is shown first. Painting and the batch state
     * are always restored in the finally block, even if the work throws.
     */
    public void applyTemplateToPages(File file, ApplyScope mode, boolean isFile,
                                     PresentationSlide[] slides, int pageIndex) {
        if (isFile && !AppState.isEmbeddedFile(file)) {
            MessageBox.show("w10612");
            return;
        }

        ApplyScope mt = mode;
        setTemplateApplying(true);
        AppState appState = null;
        Document2 doc2 = document.getDocument().getRoot();
        if (doc2 != null) {
            appState = doc2.getAppState();
            // A batch is begun only if none is open. appState is nulled otherwise so the finally
            // block ends only a batch this call started and never closes an outer caller's batch.
            if (!appState.isBatching()) {
                appState.beginBatch();
            } else {
                appState = null;
            }
        }
        try {
            List deleting = null;
            boolean isRunning = editor.isRunning();
            PresentationSlide[] selected = null;
            // Select covering every slide becomes All: either the deck has one slide or the
            // selection count equals the slide count. The count check assumes the array holds no
            // duplicates.
            if (mt == ApplyScope.Select && !isRunning) {
                int slideCount = document.getSlideCount();
                if (slideCount == 1) {
                    mt = ApplyScope.All;
                } else if (slides != null && slideCount == slides.length) {
                    mt = ApplyScope.All;
                }
            }
            List dstLayouts;
            if (mt == ApplyScope.Select) {
                // 放映时只使用第一张幻灯片
                selected = isRunning && slides != null && slides.length > 0 && slides[0] != null
                        ? new PresentationSlide[]{slides[0]} : slides;

                int len = selected.length;
                int[] slideIds = new int[len];
                for (int i = 0; i < len; i++) {
                    slideIds[i] = selected[i].getId();
                }

                PresentationSlide slides2[] = document.getSlides();
                len = slides2.length;
                dstLayouts = new ArrayList();
                deleting = new ArrayList();
                GridKey spl = null;
                // A master used by both selected and unselected slides lands in both dstLayouts
                // and deleting, since each list is filled per slide. Each list keeps one entry per
                // master.
                for (int i = 0; i < len; i++) {
                    spl = slides2[i].getLayout().getGridKey();
                    if (ArrayUtils2.indexOf(slideIds, slides2[i].getId()) != -1) {
                        if (!dstLayouts.contains(spl)) {
                            dstLayouts.add(spl);
                        }
                    } else {
                        if (!deleting.contains(spl)) {
                            deleting.add(spl);
                        }
                    }
                }

            } else if (mt == ApplyScope.Master) {

                SlideLayout[] ml;
                dstLayouts = new ArrayList();
                // Only the layout at pageIndex is used when pageIndex is non-negative and that
                // layout exists; otherwise every displayed layout is used, with null entries
                // skipped.
                if (pageIndex >= 0 && document.getSlideLayoutAt(pageIndex) != null) {
                    ml = new SlideLayout[]{document.getSlideLayoutAt(pageIndex)};
                } else {
                    ml = document.getDisplayObjects();
                }
                int len = ml.length;
                for (int i = 0; i < len; i++) {
                    if (ml[i] != null) {
                        dstLayouts.add((GridKey) ml[i]);
                    }
                }
            } else {
                dstLayouts = new ArrayList();
                SlideLayout[] ml = document.getLayerObjects();
                for (SlideLayout l : ml) {
                    dstLayouts.add(l);
                }
            }
            SelectionState ss = document.openEditSession(true);

            CompoundEdit compoundEdit = new TemplateEdit(document);
            GridKey master = (GridKey) importSlideFile(file, compoundEdit);
            ShapeController controller = document.getMediator();
            ShapeView curview = controller != null ? controller.getView() : null;
            // During a show with a picture-clip view, the view is flagged before the designs are
            // replaced. It is restored and a change event is fired once the work is done.
            if (curview != null && curview.isPictureClip() && editor.isRunning()) {
                curview.setIsPCChange(true);
            }
            this.replaceDesigns(master, dstLayouts, selected, deleting, compoundEdit);
            // The flag is cleared before the change notifications below so they run with it off.
            // The finally block clears it again on the error path.
            this.setTemplateApplying(false);
            WpDocument docs = (WpDocument) document.getDocumentState();
            if (selected != null) {
                for (int i = 0; i < selected.length; i++) {

                    if (selected[i] != null) {
                        int index = document.getSlideIndex(selected[i]);
                        long[] offs = AttrApplier.getSlideRange(docs, index, index);
                        if (offs != null) {
                            // The offset range is inclusive, so offs {10, 14} gives a length of 5.
                            docs.fireChangedUpdate(new ChangeEvent2(docs, offs[0], offs[1] - offs[0] + 1, 4, 0));
                        }
                    }
                }
            } else {
                docs.fireChangedUpdate(new ChangeEvent2(docs, 0, docs.getLengthAt(0), 4, 0));

            }

            if (!editor.isRunning() && document.getViewMode() == 0 &&
                    document.getSelectionCount() == 0) {
                TextFormatUtils.unlinkEditorPair(document);
                editor.getEditorView().refresh();
                TextFormatUtils.linkEditorPair(document);
            }
            SlideEvent event = new SlideEvent(document, 101);
            event.setScope(mt);
            document.setActionSink(event);
            // The edit is closed before it is published. It is fired only if it holds edits, so an
            // apply that changed nothing adds no undo step.
            compoundEdit.end();
            if (ss != null && !editor.isRunning()) {
                ss.reapply(document, 101);
            }
            if (compoundEdit.getEdits().size() > 0) {
                document.fireUndoableEditUpdate(compoundEdit, "应用设计模板");
            }
            if (!editor.isRunning()) {
                ITaskPanel page = document.getSystemContext().getTaskPaneManager().getTaskPanel(67);
                if (page instanceof ObjectTaskPane) {
                    ((ObjectTaskPane) page).rebuildPanels();
                }
            }
            if (curview != null && curview.isPCChange() && editor.isRunning()) {
                curview.setPictureClip(true);
                curview.setIsPCChange(false);
                controller.fireChangeEvent(controller.getSelectedObjectsAndComment(2), true, -1);
            }

            SlideDao.recordOpened(document.getPanelHost(), file);
        } finally {
            if (appState != null) {
                appState.endBatch();
            }
            setTemplateApplying(false);
        }
    }

    /**
     * 保留母版，即将选中的版式设置为是否显示
     */
    public void keepMasterPages(int keep) {
        boolean toDisplay = keep == 1;
        SlideLayout[] hideObjects = document.getSelectedLayoutArray();
        int count = hideObjects.length;
        boolean[] old = new boolean[hideObjects.length];
        for (int i = 0; i < count; i++) {
            old[i] = hideObjects[i].isExpanded();
            hideObjects[i].setPresentationFlag(toDisplay);
            hideObjects[i].justSave(document.getDocument().getRoot().getAppState(), document.getDocument(), hideObjects[i].
                    getPageRef(), hideObjects[i].getId(), false, 1);

        }
        ActionList hideCommand = new ShapeVisibilityCommand(document, hideObjects, old, toDisplay);
        CompoundEdit ce = null;
        // Hiding with more than one group may also delete the selected text-editable layouts after
        // the user confirms.
        if (!toDisplay && document.getGroupCount() > 1) {
            int count2 = 0;
            Vector et = new Vector();
            for (SlideLayout layout : hideObjects) {
                if (layout.supportsTextEdit()) {
                    et.add(layout);
                    count2++;
                }
            }
            int groupCount = document.getGroupCount();
            if (count2 > 0 && MessageBox.show("q50952") == 0) {
                // 至少保留一个
                if (count2 >= groupCount) {
                    et.remove(0);
                }
                if (et.size() > 0) {
                    SlideLayout[] removedLayouts = new SlideLayout[et.size()];
                    ce = new CompoundEdit();
                    int removedCount = et.size();
                    for (int i = 0; i < removedCount; i++) {
                        removedLayouts[i] = (SlideLayout) et.get(i);
                        // Clip entries, indexes and display ids are all taken before
                        // deleteObjects, so undo can restore the objects and the order.
                        ce.add(ClipUtils.createClipEntry(document.getDocument(), -1,
                                removedLayouts[i].getChildren()));
                    }
                    int[] indexes = document.indexesOf(removedLayouts);
                    int[] prev = document.getDisplayIds();
                    int[] subPrev = document.getDisplaySubIds();
                    ce.add(new LayoutCommand(document, removedLayouts, indexes, prev, subPrev, true));
                    ce.end();
                    // The position is read from the last removed layout before deletion, and
                    // selection moves there afterward.
                    int pos = document.getOffsetOf(removedLayouts[removedLayouts.length - 1]);
                    document.deleteObjects(removedLayouts);
                    document.selectAt(pos, true);
                    document.refreshSelection();

                    SlideEvent event = new SlideEvent(document, 109);
                    event.setList(removedLayouts);
                    event.setPosition(document.getActivePosition());
                    document.setActionSink(event);
                }
            }
        }
        // Hide and delete are fired as one undo step, with the hide first.
        if (ce != null) {
            CompoundEdit se = new CompoundEdit();
            se.add(hideCommand);
            se.add(ce);
            se.end();
            hideCommand = se;
        }
        document.fireUndoableEditUpdate(hideCommand, "保留母版");
        editor.getOutlinePanel().getSelectionBinder().notifyObjects(hideObjects);
    }

    public void showMasterDialog() {
        new RenameDialog(editor.getApp().getParentFrame(), this).show();
    }

    public void renameMaster(SlideLayout layout, String newName) {
        String lastName = layout.getName();
        int type = layout.getTypeCode();
        // The command holds both names; lastName is read before setLayoutName overwrites it.
        TextChangeCommand command = new TextChangeCommand(layout, lastName, newName, type);
        document.fireUndoableEditUpdate(command, "重命名母版");
        layout.setText32744(newName);
        SlideEvent event = new SlideEvent(document, 100);
        event.setItems(layout);
        event.setPosition(document.getLayerCount());
        document.setActionSink(event);
    }

    /**
     * Copies a layout to pos and returns its undo edit. Display ids, current id and last tag id
     * are read before any id is allocated so the undo action can restore them. New masters are
     * appended to slideLayouts.
     */
    private ActionList duplicateSlide(SlideLayout layout, int pos,
                                      List slideLayouts) {
        CompoundEdit compoundEdit = new CompoundEdit();
        int[] displayIds = document.getDisplayIds();
        int[] displaySubIDs = document.getDisplaySubIds();
        int currentID = document.getCurrentId();
        int lastTagID = document.getLastTagId();
        int oid;
        SlideLayout ns;
        if (layout.isMaster()) {
            oid = document.allocateId();
            ns = (SlideLayout) DoorsUtil.createObject(document.getDocument(), 101,
                    layout.getId(), document.getDocument(), 101, oid, 536870912);
            ns.setText32744(SlideUtils.resolveName(document, layout.getName()));
            ns.setPresentationFlag(true);
            ns.setSource(null);
            document.moveObject(pos, oid);
        } else {
            oid = document.allocateIndex();
            ns = (SlideLayout) DoorsUtil.createObject(document.getDocument(), 106,
                    layout.getId(), document.getDocument(), 106, oid, 536870912);
            document.removeFlatAt(oid);
        }
        int cnt = layout.getChildCount();
        ISolidObject so = null;
        ISolidObject o1 = null;
        // Relies on the copy holding the same objects in the same order as the source. Parents are
        // repointed to the copy, including each group's direct children.
        for (int i = 0; i < cnt; i++) {
            so = layout.getObjectAt(i);
            o1 = ns.getObjectAt(i);
            o1.setParent(ns);
            if (so.isComposite()) {
                ISolidObject[] cs = o1.getObjects();
                for (ISolidObject c : cs) {
                    c.setParent(ns);
                }
            }
            if (ShapeUtil.isPlaceholderOfMaster(o1)) {
                o1.setIsMasterHolder(true);
            }
            ShapeUtils.attachToView(o1, document.getMediator().getView());
        }
        AttrApplier.refreshObjectsFlag(ns, layout.isMaster());
        document.getIdsCopy();

        ISolidObject[] o0 = layout.getChildren();
        ISolidObject[] o2 = ns.getChildren();
        ShapeUtils.copyObjectLinks(o0, o2);
        ActionList al = ClipUtils.buildClipDiff(o0, o2);
        if (al != null) {
            compoundEdit.add(al);
        }
        document.getMediator().updateLayoutRef(layout, ns);

        // A master's default steps are copied as child layouts of the new master. Each copy takes
        // its source's slot index as its owner id.
        if (layout.isMaster() && layout.getDefaultSteps() != null) {

            for (int i = 0, l = layout.getDefaultSteps().length; i < l; i++) {
                int stepOid = document.allocateIndex();
                SlideLayout sl = document.getLayoutByIndex(layout.getDefaultSteps()[i]);
                SlideLayout ns2 = (SlideLayout) DoorsUtil.createObject(document.getDocument(), 106,
                        sl.getId(), document.getDocument(), 106, stepOid,
                        536870912);

                document.removeFlatAt(stepOid);
                ns2.setOwnerId(sl.getSlotIndexValue());
                ns.addChild(ns2);
                ns2.setParentId(ns.getId());
                ns2.setDocument(document);

                int cnt2 = sl.getChildCount();
                for (int i2 = 0; i2 < cnt2; i2++) {
                    so = sl.getObjectAt(i2);
                    o1 = ns2.getObjectAt(i2);
                    o1.setParent(ns2);
                    if (so.isComposite()) {
                        ISolidObject[] cs = o1.getObjects();
                        for (ISolidObject c : cs) {
                            c.setParent(ns2);
                        }
                    }
                    if (ShapeUtil.isPlaceholderOfMaster(o1)) {
                        o1.setIsMasterHolder(true);
                    }
                    ShapeUtils.attachToView(o1, document.getMediator().getView());
                }
                AttrApplier.refreshObjectsFlag(ns2, layout.isMaster());

                o0 = sl.getChildren();
                o2 = ns2.getChildren();
                ShapeUtils.copyObjectLinks(o0, o2);
                al = ClipUtils.buildClipDiff(o0, o2);
                if (al != null) {
                    compoundEdit.add(al);
                }
                document.getMediator().updateLayoutRef(sl, ns2);
            }
            if (ns.isMaster() && slideLayouts != null) {
                ns.setDocument(document);
                slideLayouts.add(ns);
            }
        } else {

            // A non-master copy is attached under the same master as its source.
            SlideLayout master = layout.getGridKey();
            int slotIndex = ns.getSlotIndexValue();
            ns.setOwnerId(master.getCodeValue());
            ns.setParentId(master.getId());
            ns.setDocument(document);
            master.addChild(ns);
            document.removeFlat(oid);
            SlideUtils.attachLayout(document, master.getId(),
                    slotIndex, ns);
        }
        SlideLayout[] layouts = new SlideLayout[]{ns};
        ShapeArrayAction action = new ShapeArrayAction(document, layouts, layout.isMaster(),
                     displayIds, displaySubIDs, currentID, lastTagID);
        compoundEdit.add(action);
        compoundEdit.end();
        return compoundEdit;
    }

    /**
     * Requires a non-empty selection of layouts, since the last one fixes the index. A master is
     * followed by its default steps, so the copies go after them. For example position 4 with 3
     * steps gives index 8.
     */
    public void insertSlideCopies() {
        java.util.List gs = document.collectSelection();
        SlideLayout lastLayout = (SlideLayout) gs.get(gs.size() - 1);
        int index = document.getPositionOf(lastLayout) + 1 + (lastLayout.isMaster() ? lastLayout.getDefaultSteps().length : 0);
        // Selection and running activity are stopped before any copy is made.
        document.getMediator().deSelectAll();
        document.getMediator().stopAll();
        CompoundEdit ce = new CompoundEdit();
        Vector layouts = new Vector();
        int count = gs.size();
        SlideLayout layout;
        for (int i = 0; i < count; i++) {
            layout = (SlideLayout) gs.get(i);
            ActionList cp = this.duplicateSlide(layout, index, layouts);
            ce.add(cp);
        }
        document.refreshSelection();
        SlideEvent event = new SlideEvent(document, 108);

        event.setLayouts(layouts);
        document.setActionSink(event);
        ce.end();
        document.fireUndoableEditUpdate(ce, "插入幻灯片副本");
    }

    /**
     * ids and exists are parallel; exists[i] true means the object should be on the page. Only
     * real differences are applied, and with none the method returns before any undo entry or
     * event.
     */
    public void syncObjectsToPage(SheetModel layout, int[] ids, boolean[] exists) {
        java.util.List added = new LinkedList();
        java.util.List removed = new LinkedList();
        Integer id;
        for (int i = 0, length = ids.length; i < length; i++) {
            if (exists[i]) {
                if (layout.findChildById(ids[i]) == null) {
                    id = Integer.valueOf(ids[i]);
                    added.add(id);
                }
            } else {
                if (layout.findChildById(ids[i]) != null) {
                    id = Integer.valueOf(ids[i]);
                    removed.add(id);
                }
            }
        }
        if (added.size() <= 0 && removed.size() <= 0) {
            return;
        }
        CompoundEdit ce = new CompoundEdit();
        ISolidObject[] objects;
        ObjectSelectAction action = null;
        if (added.size() > 0) {
            objects = new ISolidObject[added.size()];
            for (int i = 0, length = objects.length; i < length; i++) {
                objects[i] = layout.getChildObject((Integer) added.get(i));
            }
            layout.addChildren(objects);
            action = new ObjectSelectAction(layout, objects, 0);
            DropEvent event = new DropEvent(layout, 200, objects);
            document.addShapeListener(event);
        }
        if (action != null) {
            ce.add(action);
        }
        if (removed.size() > 0) {
            if (layout.isEditableContent() && !((ShapeCollection) layout).getOwnerNode().isLinkedToMaster()) {
                for (int i = 0, length = removed.size(); i < length; i++) {
                    if (((Integer) removed.get(i)).intValue() == 12) {
                        ce.add(document.getMediator().clearContent(layout.findChildById(12)));
                    }
                }
            }
            // An object being edited is stopped before removal. Child ids are read before and
            // after removal so the undo command can restore the order.
            objects = new ISolidObject[removed.size()];
            for (int i = 0, length = objects.length; i < length; i++) {
                objects[i] = layout.findChildById((Integer) removed.get(i));
                if (objects[i].isEditing()) {
                    document.getMediator().getView().stopEdit(objects[i]);
                }
            }
            int[] ps = layout.getChildObjectIds();
            layout.removeChildren(objects);
            int[] cs = layout.getChildObjectIds();
            ce.add(new ObjectPasteCommand(layout, objects, ps, cs, 0));
            DropEvent event = new DropEvent(layout, 201, objects);
            document.addShapeListener(event);
        }
        ce.end();
        // The undo title depends on document mode; an empty edit is never fired.
        if (ce.getEdits().size() > 0) {
            String title;
            if (document.getViewMode() == 9) {
                title = "备注版式";
            } else {
                title = "母版版式";
            }
            document.fireUndoableEditUpdate(ce, title);
        }
        editor.getMediator().synchronizeState(editor.getMediator().getSelectedObjects());
    }

    /**
     * 设置网格和参考线。
     *
     * @param applyAll 是否同时更新网格大小的全局设置。
     */
    public void applyGridSettings(boolean changeSize, float inc, boolean visible, boolean snapToGrid, boolean snapToShape, boolean applyAll) {
        // With applyAll false, the global grid size and change-size flag stay as they were.
        // Visibility and snapping are always written to the global settings.
        if (applyAll) {
            PlaySettings.setGridSize(inc);
            PlaySettings.setChangeSize(changeSize);
        }
        PlaySettings.setGridEnabled(visible);
        PlaySettings.setSnapToGrid(snapToGrid);
        PlaySettings.setSnapToShape(snapToShape);

        boolean old = document.isAutoFit();
        // Both sizes are compared at 0.001, so float noise alone does not add an undo step. The
        // edit is built before the document's grid values are overwritten.
        if ((roundToThousandth(document.getTransitionRatio()) != roundToThousandth(inc)) || (old != changeSize)) {
            ScaleCommand edit = new ScaleCommand(document, changeSize, inc);
            document.fireUndoableEditUpdate(edit, "网格和参考线");
            document.setAutoFit2(changeSize);
            document.setTransitionRatio(inc);
        }

        ShapeView graphicsView = document.getMediator().getView();
        // Only a slide view is repainted here.
        if (graphicsView instanceof SlideView2) {
            ((SlideView2)graphicsView).repaint();
        }
        ErrorLogger.update(document);
    }

    /**
     * 按千分之一四舍五入。
     * @param f 数字。
     */
    private float roundToThousandth(float f) {
        // Example: 2.3456 becomes 2345.6, rounds to 2346 and returns 2.346. Inputs above about
        // 2147483 wrap when the long result is cast to int.
        return (int) Math.round(f * 1000.0) / 1000.0F;
    }

    /**
     * 设置当前选中幻灯片的切换属性。
     *
     * @param flag 属性标识。
     * @param value 属性值。
     */
    public void applyPropertyToSelection(int flag, int value) {
        SheetModel[] pages;
        // In view mode 5 the selected layouts are edited instead of the selected slides.
        if (document.getViewMode() != 5) {
            pages = document.getSelectedShapes();
        }
        else {
            pages = document.collectSelectionArray();
        }

        applyPropertyToShapes(flag, value, pages);
        // The observer gets the same flag and value with null settings, after the document has
        // already changed.
        if (editor.hasEventListener()) {
            editor.getEventListener().onTransitionChanged(editor, flag, value, null);
        }
    }

	/**
	 * 设置指定幻灯片的切换属性，母版的设置同时作用于其下属版式及引用它们的幻灯片。
	 *
	 * @param flag 属性标识。
	 * @param value 对应属性的值。
	 * @param pages 幻灯片。
	 */
	public void applyPropertyToShapes(int flag, int value, SheetModel[] pages) {
		// A null array returns before any edit or event. An empty array still posts an empty
		// compound edit and fires event 113.
		if (pages == null) {
			return;
		}

		// Every edit for this call goes into this one compound edit, which is posted once under
		// the name "幻灯片切换".
		CompoundEdit compoundEdit = new CompoundEdit();

        // Every branch below creates its edits before calling the setters on the same slides. Keep
        // that order when adding a branch.
        UndoableSlideEdit edit = new UndoableSlideEdit(pages, flag, value);
		compoundEdit.addEdit(edit);

		// Choosing -651 also writes -650 and resets -237 to 0, so three edits are recorded for
		// each group of slides. For example, value 3 sets J650 to transitionDurations[3][0] and
		// I237 to 0.
		if (flag == -651) {
            edit = new UndoableSlideEdit(pages, -650, TransitionLabels.DEFAULT_DURATIONS[value][0]);
			compoundEdit.addEdit(edit);

            edit = new UndoableSlideEdit(pages, -237, 0);
			compoundEdit.addEdit(edit);
		}

		// Only flags -651, -237, -650 and -236 write attributes in this loop. Any other flag still
		// records the edit built above and fires the event, but changes nothing.
		int count = pages.length;
		for (int i = 0; i < count; i++) {
			if (flag == -651) {
				if (pages[i].isMaster()) {
                    // A master's change reaches the layouts that getSubObjects returns for its id,
                    // and then the dependent slides of each of those layouts.
                    SlideLayout[] subPages = document.getSubObjects(pages[i].getId());
					if (subPages != null && subPages.length > 0) {
                        edit = new UndoableSlideEdit(subPages, flag, value);
						compoundEdit.addEdit(edit);

                        edit = new UndoableSlideEdit(subPages, -650, TransitionLabels.DEFAULT_DURATIONS[value][0]);
						compoundEdit.addEdit(edit);

                        edit = new UndoableSlideEdit(subPages, -237, 0);
						compoundEdit.addEdit(edit);

						int count1 = subPages.length;
						for (int j = 0; j < count1; j++) {
							if (subPages[j].hasChildSlides() || subPages[j].hasChildSlides()) {
                                PresentationSlide[] subPages1 = subPages[j].getChildSlides(false);
								if (subPages1 != null && subPages1.length > 0) {
                                    edit = new UndoableSlideEdit(subPages1, flag, value);
									compoundEdit.addEdit(edit);

                                    edit = new UndoableSlideEdit(subPages1, -650, TransitionLabels.DEFAULT_DURATIONS[value]);
									compoundEdit.addEdit(edit);

                                    edit = new UndoableSlideEdit(subPages1, -237, 0);
									compoundEdit.addEdit(edit);

									int count2 = subPages1.length;
									for (int k = 0; k < count2; k++) {
										subPages1[k].setWatermarkEffect(value);
										subPages1[k].setSharpen(TransitionLabels.DEFAULT_DURATIONS[value][0]);
                                        subPages1[k].setColorOpacity(0);
									}
								}
							}
							subPages[j].setWatermarkEffect(value);
							subPages[j].setSharpen(TransitionLabels.DEFAULT_DURATIONS[value][0]);
							subPages[j].setColorOpacity(0);
						}
					}
				}
				else if (pages[i].hasChildSlides() || pages[i].hasLinkedSlides()) {
                    PresentationSlide[] subPages = (PresentationSlide[])pages[i].getDependentSlides(false);

					if (subPages != null && subPages.length > 0) {
                        edit = new UndoableSlideEdit(subPages, flag, value);
						compoundEdit.addEdit(edit);

                        edit = new UndoableSlideEdit(subPages, -650, value > 100 ? TransitionLabels.DEFAULT_DURATIONS[value - 42] : TransitionLabels.DEFAULT_DURATIONS[value]);
						compoundEdit.addEdit(edit);

                        edit = new UndoableSlideEdit(subPages, -237, 0);
						compoundEdit.addEdit(edit);

						int count2 = subPages.length;
						for (int j = 0; j < count2; j++) {
							subPages[j].setWatermarkEffect(value);
							subPages[j].setSharpen(TransitionLabels.DEFAULT_DURATIONS[value][0]);
                            subPages[j].setColorOpacity(0);
						}
					}
				}
				pages[i].setWatermarkEffect(value);
				pages[i].setSharpen(TransitionLabels.DEFAULT_DURATIONS[value][0]);

                pages[i].setColorOpacity(0);
			}
            else if (flag == -237) {
				if (pages[i].isMaster()) {
                    SlideLayout[] subPages = document.getSubObjects(pages[i].getId());
					if (subPages != null && subPages.length > 0) {
                        edit = new UndoableSlideEdit(subPages, flag, value);
						compoundEdit.addEdit(edit);

                        // Under -237 the J650 value is looked up as
                        // transitionDurations[B651][value]. The row comes from the master's
                        // current B651 and the column from the new value, so B651 2 with value 1
                        // gives transitionDurations[2][1].
                        edit = new UndoableSlideEdit(subPages, -650, TransitionLabels.DEFAULT_DURATIONS[pages[i].getWatermarkEffect()][value]);
						compoundEdit.addEdit(edit);

						int count1 = subPages.length;
						for (int j = 0; j < count1; j++) {
							if (subPages[j].hasChildSlides() || subPages[j].hasChildSlides()) {
                                PresentationSlide[] subPages1 = subPages[j].getChildSlides(false);
								if (subPages1 != null && subPages1.length > 0) {
                                    edit = new UndoableSlideEdit(subPages1, flag, value);
									compoundEdit.addEdit(edit);

                                    edit = new UndoableSlideEdit(subPages1, -650, TransitionLabels.DEFAULT_DURATIONS[value]);
									compoundEdit.addEdit(edit);

									int count2 = subPages1.length;
									for (int k = 0; k < count2; k++) {
                                        subPages1[k].setColorOpacity(value);
                                        subPages1[k].setSharpen(TransitionLabels.DEFAULT_DURATIONS[pages[i].getWatermarkEffect()][value]);
									}
								}
							}
                            subPages[j].setColorOpacity(value);
                            subPages[j].setSharpen(TransitionLabels.DEFAULT_DURATIONS[pages[i].getWatermarkEffect()][value]);
						}
					}
				}
				else if (pages[i].hasChildSlides() || pages[i].hasLinkedSlides()) {
                    PresentationSlide[] subPages = (PresentationSlide[])pages[i].getDependentSlides(false);

					if (subPages != null && subPages.length > 0) {
                        edit = new UndoableSlideEdit(subPages, flag, value);
						compoundEdit.addEdit(edit);

                        edit = new UndoableSlideEdit(subPages, -650, value > 100 ? TransitionLabels.DEFAULT_DURATIONS[value - 42] : TransitionLabels.DEFAULT_DURATIONS[value]);
						compoundEdit.addEdit(edit);

						int count2 = subPages.length;
						for (int j = 0; j < count2; j++) {
                            subPages[j].setColorOpacity(value);
                            subPages[j].setSharpen(TransitionLabels.DEFAULT_DURATIONS[pages[i].getWatermarkEffect()][value]);
						}
					}
				}
                pages[i].setColorOpacity(value);
                pages[i].setSharpen(TransitionLabels.DEFAULT_DURATIONS[pages[i].getWatermarkEffect()][value]);
			}
			else if (flag == -650) {
				if (pages[i].isMaster()) {
                    SlideLayout[] subPages = document.getSubObjects(pages[i].getId());
					if (subPages != null && subPages.length > 0) {
                        edit = new UndoableSlideEdit(subPages, flag, value);
						compoundEdit.addEdit(edit);

						int count1 = subPages.length;
						for (int j = 0; j < count1; j++) {
							if (subPages[j].hasChildSlides() || subPages[j].hasChildSlides()) {
                                PresentationSlide[] subPages1 = subPages[j].getChildSlides(false);
								if (subPages1 != null && subPages1.length > 0) {
                                    edit = new UndoableSlideEdit(subPages1, flag, value);
									compoundEdit.addEdit(edit);
									for (PresentationSlide ssv : subPages1) {
                                        ssv.setSharpen(value);
									}
								}
							}
							subPages[j].setSharpen(value);
						}
					}
				}
				else if (pages[i].hasChildSlides() || pages[i].hasLinkedSlides()) {
                    PresentationSlide[] subPages = (PresentationSlide[])pages[i].getDependentSlides(false);

					if (subPages != null && subPages.length > 0) {
                        edit = new UndoableSlideEdit(subPages, flag, value);
						compoundEdit.addEdit(edit);
						for (PresentationSlide ssv : subPages) {
                            ssv.setSharpen(value);
						}
					}
				}
				pages[i].setSharpen(value);
			}
            else if (flag == -236) {
				if (pages[i].isMaster()) {
                    SlideLayout[] subPages = document.getSubObjects(pages[i].getId());
					if (subPages != null && subPages.length > 0) {
                        edit = new UndoableSlideEdit(subPages, flag, value);
						compoundEdit.addEdit(edit);

						int count1 = subPages.length;
						for (int j = 0; j < count1; j++) {
							if (subPages[j].hasChildSlides() || subPages[j].hasChildSlides()) {
                                PresentationSlide[] subPages1 = subPages[j].getChildSlides(false);
								if (subPages1 != null && subPages1.length > 0) {
                                    edit = new UndoableSlideEdit(subPages1, flag, value);
									compoundEdit.addEdit(edit);
									for (PresentationSlide ssv : subPages1) {
                                        ssv.setShapeEffects(value);
									}
								}
							}
							subPages[j].setShapeEffects(value);
						}
					}
				}
				else if (pages[i].hasChildSlides() || pages[i].hasLinkedSlides()) {
                    PresentationSlide[] subPages = (PresentationSlide[])pages[i].getDependentSlides(false);

					if (subPages != null && subPages.length > 0) {
                        edit = new UndoableSlideEdit(subPages, flag, value);
						compoundEdit.addEdit(edit);
						for (PresentationSlide ssv : subPages) {
                            ssv.setShapeEffects(value);
						}
					}
				}
                pages[i].setShapeEffects(value);
			}
		}

		// The compound edit is closed before it is posted, and event 113 is fired only after the
		// attributes are written.
		compoundEdit.end();
		document.fireUndoableEditUpdate(compoundEdit, "幻灯片切换");
		SlideEvent ssve = new SlideEvent(document, 113);
		document.setActionSink(ssve);
	}

	/**
	 * 按任务窗格的设置应用幻灯片切换。
	 *
	 * @param effectPanel 任务窗格。
	 * @param scope 应用范围。
	 */
	public void applyTaskPaneSettings(SlideEffectPanel effectPanel, ApplyScope scope) {
		FrameSettings sst = new FrameSettings(effectPanel);
		applyPaneSettingsToScope(sst, scope);

		// The scope is attached to the settings only when an observer exists, and only after they
		// have been applied. The observer gets flag 0 and value 0 along with the settings object.
		if (editor.hasEventListener()) {
			sst.setMode(scope);
			editor.getEventListener().onTransitionChanged(editor, 0, 0, sst);
		}
	}

	/**
     * 按应用范围设置幻灯片切换效果。
     */
	public void applyPaneSettingsToScope(FrameSettings sst, ApplyScope scope) {
		int delay = sst.getLeft();
		int sound = sst.getTop();
		int transition = sst.getRight();
		// When a slide is active, its E240 takes the place of the pane's background sound in every
		// scope.
		int bSound = document.getLastObject() != null ? document.getLastObject().getShapeEffects() : sst.getBottom();
		// Only a value of 1 counts as true for loop and auto.
		boolean loop = (sst.getSpacing() == 1) ? true : false;
		boolean auto = (sst.getCols() == 1) ? true : false;
		int pageCount = document.getSlideCount();
		int direction = sst.getFlags();

		UndoableSlideEdit edit;
		SheetModel[] pageList;

		if (scope == ApplyScope.Select) {
			// 选中的幻灯片
			CompoundEdit compoundEdit = new CompoundEdit();
			pageList = document.getSelectedShapes();
			if (pageList == null) {
				return;
			}
			int count = pageList.length;
			for (int i = 0; i < count; i++) {
				SheetModel temp = (SheetModel)pageList[i];
				// Undo edits for the whole selection are recorded once, on the first pass, before
				// any slide in the loop is modified.
				if (i == 0) {
					PresentationSlide[] pages = document.getSelectedShapes();

                    edit = new UndoableSlideEdit(pages, -651, delay);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -237, sound);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -650, transition);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -236, bSound);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -234, loop);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -241, auto);
					compoundEdit.addEdit(edit);
				}
				// clearPictureAttrs runs before the setters, so the values written below are not
				// overwritten by it.
				temp.clearPictureAttrs();

				// A delay or sound of -1, or a negative transition or background sound, leaves
				// that attribute as reset. G235, H234 and D241 are always written, and C242 only
				// when auto is on.
				if (delay != -1) {
					temp.setWatermarkEffect(delay);
				}
				if (sound != -1) {
					temp.setColorOpacity(sound);
				}
				if (transition >= 0) {
					temp.setSharpen(transition);
				}

				temp.setLuminance(sst.getRows() == 1 ? true : false);

				if (bSound >= 0) {
					temp.setShapeEffects(bSound);
				}
				temp.setColorBrightTrans(loop);
				temp.setGoboType(auto);
				if (auto) {
					temp.setGoboIndex(sst.getFlags());
				}
			}
			compoundEdit.end();

			document.fireUndoableEditUpdate(compoundEdit, "幻灯片切换");
			SlideEvent ssve = new SlideEvent(document, 113);
			document.setActionSink(ssve);
		}
		else if (scope == ApplyScope.All) {
			// 所有页
			CompoundEdit compoundEdit = new CompoundEdit();
			// With no selection this scope returns before touching any slide, even though it edits
			// every slide.
			if (document.getSelectedShapes() == null) {
				return;
			}

			for (int i = 0; i < pageCount; i++) {
				SheetModel temp = document.getSlide(i);

				if (i == 0) {
					PresentationSlide[] pages = document.getSlides();

                    edit = new UndoableSlideEdit(pages, -651, delay);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -237, sound);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -650, transition);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -236, bSound);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -234, loop);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -241, auto);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -242, direction);
					compoundEdit.addEdit(edit);
				}

				temp.clearPictureAttrs();

				if (delay != -1) {
					temp.setWatermarkEffect(delay);
				}
				if (sound != -1) {
					temp.setColorOpacity(sound);
				}
				if (transition >= 0) {
					temp.setSharpen(transition);
				}

				temp.setLuminance(sst.getRows() == 1 ? true : false);

				if (bSound >= 0) {
					temp.setShapeEffects(bSound);
				}
				temp.setColorBrightTrans(loop);
				temp.setGoboType(auto);
				if (auto) {
					temp.setGoboIndex(sst.getFlags());
				}
			}
			// After the slides, every layout and each row that getSubObjects gives for its id get the
			// same values. Layouts are not reset first.
			int count = document.getFlatCount();

			for (int i = 0; i < count; i++) {
                SlideLayout sl = document.getFlatById(i);

				if (i == 0) {
					SlideLayout[] layouts = document.getLayouts();

                    edit = new UndoableSlideEdit(layouts, -651, delay);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(layouts, -237, sound);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(layouts, -650, transition);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(layouts, -236, bSound);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(layouts, -234, loop);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(layouts, -241, auto);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(layouts, -242, direction);
					compoundEdit.addEdit(edit);
				}

				SlideLayout[] tempSlide = document.getSubObjects(sl.getId());
				int currLayout = tempSlide != null ? tempSlide.length : 0;

				if (currLayout > 0) {
					edit = new UndoableSlideEdit(tempSlide, -651, delay);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(tempSlide, -237, sound);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(tempSlide, -650, transition);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(tempSlide, -236, bSound);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(tempSlide, -234, loop);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(tempSlide, -241, auto);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(tempSlide, -242, direction);
					compoundEdit.addEdit(edit);
				}
				if (delay != -1) {
					sl.setWatermarkEffect(delay);
					for (int j = 0; j < currLayout; j++) {
						tempSlide[j].setWatermarkEffect(delay);
					}
				}
				if (sound != -1) {
					sl.setColorOpacity(sound);
					for (int j = 0; j < currLayout; j++) {
						tempSlide[j].setColorOpacity(sound);
					}
				}
				if (transition >= 0) {
					sl.setSharpen(transition);
					for (int j = 0; j < currLayout; j++) {
						tempSlide[j].setSharpen(transition);
					}
				}

				boolean showBackground = sst.getRows() == 1;
				sl.setLuminance(showBackground);

				if (bSound >= 0) {
					sl.setShapeEffects(bSound);
					for (int j = 0; j < currLayout; j++) {
						tempSlide[j].setShapeEffects(bSound);
					}
				}
				sl.setColorBrightTrans(loop);
				sl.setGoboType(auto);

				for (int j = 0; j < currLayout; j++) {
					tempSlide[j].setLuminance(showBackground);
					tempSlide[j].setColorBrightTrans(loop);
					tempSlide[j].setGoboType(auto);
				}

				if (auto) {
					int angle = sst.getFlags();
					sl.setGoboIndex(angle);
					for (int j = 0; j < currLayout; j++) {
						tempSlide[j].setGoboIndex(angle);
					}
				}
			}

			compoundEdit.end();
			document.fireUndoableEditUpdate(compoundEdit, "幻灯片切换");
			SlideEvent ssve = new SlideEvent(document, 113);
			document.setActionSink(ssve);
		}
		else if (scope == ApplyScope.Master) {
			// 母版
			PresentationSlide[] currentPageList = document.getSelectedShapes();
			SlideLayout[] temp = document.getViewMode() == 5 ? document.collectSelectionArray() : document.getSelectionLayouts();
			CompoundEdit comEdit = new CompoundEdit();

			// pageVector holds the layouts of the selected slides. dataVector then gathers every
			// slide in the document that uses one of those layouts, whether or not it is selected.
			Vector<Object> pageVector = new Vector<Object>();
			Vector<SheetModel> dataVector = null;
			for (int i = 0, count = temp.length; i < count; i++) {
				pageVector.add(currentPageList[i].getModel().getLayout());
			}
			for (int i = 0; i < pageCount; i++) {
				if (pageVector.contains(document.getSlide(i).getModel().getLayout())) {
					if (dataVector == null) {
						dataVector = new Vector<SheetModel>();
					}
					dataVector.add(document.getSlide(i));
				}
			}

			// If no slide matches, no slide edits are recorded and only the layouts are changed.
			int dataCount = (dataVector == null) ? 0 : dataVector.size();

			for (int i = 0; i < dataCount; i++) {
				if (i == 0) {
					PresentationSlide[] pages = new PresentationSlide[dataCount];
					dataVector.copyInto(pages);

                    edit = new UndoableSlideEdit(pages, -651, delay);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -237, sound);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -650, transition);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -236, bSound);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -234, loop);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -241, auto);
					comEdit.addEdit(edit);
				}
				dataVector.get(i).clearPictureAttrs();

				if (delay != -1) {
					dataVector.get(i).setWatermarkEffect(delay);
				}
				if (sound != -1) {
					dataVector.get(i).setColorOpacity(sound);
				}
				if (transition >= 0) {
					dataVector.get(i).setSharpen(transition);
				}

				dataVector.get(i).setLuminance(sst.getRows() == 1 ? true : false);

				if (bSound >= 0) {
					dataVector.get(i).setShapeEffects(bSound);
				}
				dataVector.get(i).setColorBrightTrans(loop);
				dataVector.get(i).setGoboType(auto);
				if (auto) {
					int rotateAngle = sst.getFlags();
					dataVector.get(i).setGoboIndex(rotateAngle);
				}
			}

			SlideLayout[] tempSlide = null;
			SlideLayout sl = null;
			int currLayout = -1;
			// Each collected layout and its getSubObjects rows get the same values, with the edits
			// recorded before the writes.
			for (int i = 0, count = pageVector.size(); i < count; i++) {
				sl = (SlideLayout)pageVector.get(i);
				if (i == 0) {
					ShapeGroup[] grs = new ShapeGroup[count];
					pageVector.copyInto(grs);

                    edit = new UndoableSlideEdit(grs, -651, delay);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(grs, -237, sound);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(grs, -650, transition);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(grs, -236, bSound);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(grs, -234, loop);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(grs, -241, auto);
					comEdit.addEdit(edit);
				}
				tempSlide = document.getSubObjects(sl.getId());
				currLayout = tempSlide != null ? tempSlide.length : 0;
				if (currLayout > 0) {
					edit = new UndoableSlideEdit(tempSlide, -651, delay);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(tempSlide, -237, sound);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(tempSlide, -650, transition);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(tempSlide, -236, bSound);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(tempSlide, -234, loop);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(tempSlide, -241, auto);
					comEdit.addEdit(edit);
				}
				if (delay != -1) {
					sl.setWatermarkEffect(delay);

					for (int j = 0; j < currLayout; j++) {
						tempSlide[j].setWatermarkEffect(delay);
					}
				}
				if (sound != -1) {
					sl.setColorOpacity(sound);

					for (int j = 0; j < currLayout; j++) {
						tempSlide[j].setColorOpacity(sound);
					}
				}
				if (transition >= 0) {
					sl.setSharpen(transition);
					for (int j = 0; j < currLayout; j++) {
						tempSlide[j].setSharpen(transition);
					}
				}

				boolean showBackground = sst.getRows() == 1;
				sl.setLuminance(showBackground);

				for (int j = 0; j < currLayout; j++) {
					tempSlide[j].setLuminance(showBackground);
					tempSlide[j].setColorBrightTrans(loop);
					tempSlide[j].setGoboType(auto);
				}
				if (bSound >= 0) {
					sl.setShapeEffects(bSound);

					for (int j = 0; j < currLayout; j++) {
						tempSlide[j].setShapeEffects(bSound);
					}
				}
				sl.setColorBrightTrans(loop);
				sl.setGoboType(auto);
				if (auto) {
					int angle = sst.getFlags();
					sl.setGoboIndex(angle);

					for (int j = 0; j < currLayout; j++) {
						tempSlide[j].setGoboIndex(angle);
					}
				}
			}
			comEdit.end();
			document.fireUndoableEditUpdate(comEdit, "幻灯片切换");
			SlideEvent ssve = new SlideEvent(document, 113);
			document.setActionSink(ssve);
		}
	}

	/**
     * 按页眉页脚对话框的设置应用到选中的幻灯片。
     *
	 * @param hfDialog 页眉页脚对话框。
	 * @param scope 应用范围。
	 */
	public void applyDialogSettings(HeaderFooterDialog hfDialog, ApplyScope scope) {
		ObjectStyle style = new ObjectStyle(hfDialog);
		// View mode 5 formats the selected layouts, and any other mode formats the selected
		// slides.
		SheetModel[] pages = (document.getViewMode() == 5) ? document.collectSelectionArray() : document.getSelectedShapes();

		applyFormat(style, scope, pages);

		if (editor.hasEventListener()) {
			editor.getEventListener().fireEvent(editor, style, scope);
		}
	}

    /**
     * Builds up to two attribute tables from objectStyle. applyAttrs exists only when getTextual()
     * is true and goes to layouts, placeholders or the given objects. textAttrs exists only when
     * getShaped() is true and goes to every shape collection plus the master and background
     * shapes. Event 112 is posted with the scope even when no edit was recorded.
     */
    public void applyFormat(ObjectStyle objectStyle,
                            ApplyScope applyTarget,
                            SheetModel[] objs) {
        Hashtable   applyAttrs = null;
        if (objectStyle.getTextual()) {
            applyAttrs = new Hashtable();
            applyAttrs.put(16061, objectStyle.getFilled());
            applyAttrs.put(16062, objectStyle.getShadowed());
            applyAttrs.put(16063, objectStyle.getWidth());
            applyAttrs.put(16067, objectStyle.getLeft());
            // Key 32742 is stored only when the 16062 value is false. applyShapeFormat reads 32742
            // only in that same case, so the two conditions must stay in step.
            if(objectStyle.getShadowed() == false){
                applyAttrs.put(32742, objectStyle.getTitle());
            }
            applyAttrs.put(16066, objectStyle.getItalic());
            applyAttrs.put(16065, objectStyle.getWrapped());
            applyAttrs.put(32743, objectStyle.getCaption());
        }
        Hashtable   textAttrs = null;
        if (objectStyle.getShaped()) {
            textAttrs = new Hashtable();
            textAttrs.put(16061, objectStyle.getGradient());
            textAttrs.put(16062, objectStyle.getOutlined());
            textAttrs.put(16063, objectStyle.getHeight());
            textAttrs.put(16067, objectStyle.getTop());
            // Same pairing as in applyAttrs: 32742 is present only when the 16062 value
            // (getOutlined) is false.
            if(objectStyle.getOutlined() == false){
                textAttrs.put(32742, objectStyle.getLabel());
            }
            textAttrs.put(16066, objectStyle.getUnderlined());
            // Any nonzero angle, positive or negative, stores true. Only textAttrs carries 16099
            // and 32744.
            textAttrs.put(16099, objectStyle.getAngle() == 0 ? false : true);
            textAttrs.put(32744, objectStyle.getFontName());
            textAttrs.put(16065, objectStyle.getRotated());
            textAttrs.put(32743, objectStyle.getComment());
        }
        EditMediator em = document.getMediator();
        boolean picClipped = false;
        ShapeView pview = em.getView();
        if (pview != null) {
            picClipped = pview.isPictureClip();
        }
        // With picture clipping active, all editing is stopped; otherwise only the selection is
        // cleared. Both happen before any edit is recorded.
        if (picClipped) {
            em.stopAll();
        } else {
            em.deSelectAll();
        }

        CompoundEdit cedit = new CompoundEdit();
        // Added first, so the selection state is part of the same undo step as the attribute
        // changes.
        cedit.addEdit(new SelectionCommand3(document, document.getSelectionMode(), true));

        boolean locked = objectStyle.getLocked();
        if (applyTarget == ApplyScope.All) {
            if (objectStyle.getTextual()) {
                // A primary sub id of -1 means no default target exists yet, so one is created
                // before the layouts are walked.
                if (document.getPrimarySubId() == -1) {
                    SlideUtils.ensureDefaultTarget(document, false);
                }
                SlideLayout[] layouts = document.getLayerObjects();
                // For each layout, the placeholders of each cell-row child are formatted before
                // that child, and the children before the layout itself.
                for(SlideLayout lt : layouts) {
                    SlideLayout[] lts = document.getSubObjects(lt.getId());
                    if (lts != null && lts.length > 0) {
                        for (SlideLayout cellSubchild : lts) {
                            PresentationSlide[] pss = cellSubchild.getChildSlides(false);
                            if (pss != null && pss.length > 0) {
                                for (PresentationSlide slide : pss) {
                                    applyShapeFormat(slide, applyAttrs, locked, cedit);
                                }
                            }
                            applyShapeFormat(cellSubchild, applyAttrs, locked, cedit);
                        }
                    }
                    applyShapeFormat(lt, applyAttrs, locked, cedit);
                }
            }
        } else {
            if (objectStyle.getTextual()) {
                // Returns before anything is fired, so the selection command already added to
                // cedit is dropped and event 112 is not posted.
                if (objs == null) {//选定范围为空，退出
                    return;
                }
                Object marks = null;
                for (int i = 0, size = objs.length; i < size; i++) {
                    if (objs[i].isLayoutObject()) {
                        applyShapeFormat(objs[i], applyAttrs, locked, cedit);
                    } else {
                        if (objs[0].isGroupType()) {
                            if (objs[0].isRootLayout()) {
                                SlideLayout[] layouts = document.getSubObjects(objs[0].getId());
                                if (layouts != null && layouts.length > 0) {
                                    for (SlideLayout cellSubchild : layouts) {
                                        PresentationSlide[] pss = cellSubchild.getChildSlides(false);
                                        if (pss != null && pss.length > 0) {
                                            for (PresentationSlide slide : pss) {
                                                applyShapeFormat(slide, applyAttrs, locked, cedit);
                                            }
                                        }
                                        applyShapeFormat(cellSubchild, applyAttrs, locked, cedit);
                                    }
                                }
                                applyShapeFormat(objs[0], applyAttrs, locked, cedit);
                            } else {
                                PresentationSlide[] pss = ((SlideLayout) objs[i]).getChildSlides(false);
                                if (pss != null && pss.length > 0) {
                                    for (PresentationSlide slide : pss) {
                                        applyShapeFormat(slide, applyAttrs, locked, cedit);
                                    }
                                }
                                applyShapeFormat(objs[i], applyAttrs, locked, cedit);
                            }
                        }
                    }
                }
            }
        }
        // Passing false as autofit means a locked model ends with 16061, 16066 and 16065 off,
        // whatever the style requests.
        if (objectStyle.getShaped()) {
            int size = document.getShapeCount();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    // Indexes with a null shape ref are skipped, and getCollectionAt may still
                    // return null.
                    if (document.getShapeRef(i) != null) {
                        ShapeCollection cell = document.getObjectAtIndex(i);
                        if (cell != null) {
                            applyShapeFormat(cell, textAttrs, false, cedit);
                        }
                    }
                }
            }
            applyShapeFormat(document.getMasterShape(), textAttrs, false, cedit);
            applyShapeFormat(document.getBackgroundShape(), textAttrs, false, cedit);
        }
        // Auto-fit is recorded and changed only when it differs from getLocked(), so reapplying
        // the same value adds no edit.
        if (objectStyle.getLocked() != document.getAutoFit()) {
            cedit.addEdit(new ToggleFlagCommand2(document, document.getAutoFit(), objectStyle.getLocked()));
            document.setAutoFit(objectStyle.getLocked());
        }
        // An empty compound edit is not fired, so a format that changes nothing leaves no undo
        // entry.
        if (!cedit.isEmpty()) {
            cedit.end();
            document.fireUndoableEditUpdate(cedit, "页眉和页脚");
        }
        SlideEvent te = new SlideEvent(document, 112);
        te.setScope(applyTarget);
        document.setActionSink(te);
    }

    /**
     * 将属性表中的设置应用到单个对象
     * @param cedit 修改的内容记录，可为空
     */
    private void applyShapeFormat(SheetModel sheetModel, Hashtable applyAttrs, boolean autofit, CompoundEdit cedit) {
        // master covers layout and placeholder models and works through child shapes with codes 30
        // to 33. Other models use codes 6 to 9 and, apart from the 31/7 and 32/8 shapes, change
        // only flags. subchild covers placeholder and collection models, so a placeholder is both.
        boolean master = false;
        if(sheetModel.isLayoutObject()||sheetModel.isPlaceholderObject()){
            master = true;
        }
        boolean subchild = false;
        if(sheetModel.isPlaceholderObject()||sheetModel.isCollectionType()){
            subchild = true;
        }
        boolean isCustomObject = sheetModel.isAnimated();
        // Master models take their lock state from isFixed, others from isLinked. A true autofit
        // overrides the lock.
        boolean locked = master ? sheetModel.isFixed() : sheetModel.isLinked();
        boolean lock = !locked || autofit;
        // The casts unbox, so applyAttrs must hold non-null values under 16061, 16062, 16063,
        // 16067, 16066 and 16065.
        boolean lockvisible = lock && (Boolean) applyAttrs.get(16061);
        boolean originLock = sheetModel.isMaster();
        ISolidObject lockverifyobject = sheetModel.getChild(master ? 30 : 6);
        //需要写入dropevent的数据
        ArrayList  basicShapeList = new ArrayList ();
        // Snapshot taken before any change. It is paired with the snapshot taken at the end in
        // ShapeAttributeCommand.
        short[] rOffset = sheetModel.getShortAttrs();
        if(master){
            if (lockvisible) {
                if (lockverifyobject == null) {
                    // The shape is created only when it is missing. If creation returns null, bit
                    // 16061 is cleared instead of set.
                    lockverifyobject = subchild? ((ShapeCollection) sheetModel).addLayoutItem(30): ((PresentationSlide) sheetModel).addPlaceholder(30);
                    if (cedit != null && lockverifyobject != null) {
                        cedit.addEdit(new ObjectSelectAction(sheetModel, lockverifyobject));
                    }
                }
                if(lockverifyobject != null){
                    basicShapeList.add(lockverifyobject);
                    sheetModel.setMaster(true);
                } else {
                    sheetModel.clearAttrBit(16061);
                }
            } else {//隐藏对象
                if (lockverifyobject != null) {//移除母板对象
                    basicShapeList.add(lockverifyobject);
                    // Child ids are read before and after removal, and both lists go into the
                    // ObjectPasteCommand.
                    int[] childObjectIds = sheetModel.getChildObjectIds();
                    sheetModel.removeChild(lockverifyobject);
                    if (cedit != null) {
                        cedit.addEdit(new ObjectPasteCommand(sheetModel, new ISolidObject[]{lockverifyobject}, childObjectIds, sheetModel.getChildObjectIds(), 0));
                    }
                    lockverifyobject = null;
                    sheetModel.setMaster(lockvisible);
                } else //已经不存在
                    sheetModel.clearAttrBit(16061);
            }
        } else {
            if(lockvisible != originLock){
                sheetModel.setMaster(lockvisible);
            }
        }
        // A master without its code-30 shape drops these bits instead of taking the new values.
        if (lockverifyobject == null && master) {
            sheetModel.clearAttrBit(16062);
            sheetModel.clearAttrBit(16063);
            sheetModel.clearAttrBit(32742);
            sheetModel.clearAttrBit(16067);
            sheetModel.clearAttrBit(32742);
        } else {
            boolean outLine = (Boolean) applyAttrs.get(16062);
            boolean outLineOriginal = sheetModel.isSlideNumberShown();
            if(outLine != outLineOriginal){
                sheetModel.setFlag16062(outLine);
            }
            int level = (Integer) applyAttrs.get(16063);
            int levelOriginal = sheetModel.getDateFormat();
            if (level != levelOriginal)
                sheetModel.setLevel16063(level);
            int index = (Integer) applyAttrs.get(16067);
            int indexOriginal = sheetModel.getSlideKind();
            if (index != indexOriginal)
                sheetModel.setIndex16067(index);
            String lable = sheetModel.getFooterText();

            String labelTemp = "";
            boolean hasChangedLabel = false;
            // When outLine is true, key 32742 is not read and labelTemp stays at its initial
            // value.
            if(!outLine){
                //对象标签存在，判断是否有修改
                labelTemp = (String) applyAttrs.get(32742);
                // Comparing in both directions handles null: exactly one null, or two unequal
                // strings, counts as a change, while both null does not. A flip of 16062 also
                // forces the label update.
                if ((outLine != outLineOriginal) || (labelTemp != null && !labelTemp.equals(lable))
                        || (lable != null && !lable.equals(labelTemp)))
                    hasChangedLabel = true;
            } else {
                // outLine is true in this branch, so the label update always runs here.
                if(level != levelOriginal || index != indexOriginal || outLine)
                    hasChangedLabel = true;
            }
            if(hasChangedLabel){
                if(lockverifyobject != null){
                    SlideUtils.applyLabelChange(lockverifyobject,sheetModel,labelTemp,cedit);
                }
            }
        }
        // Only subchild or animated models handle the 33/9 shape and the 16099 and 32744 values.
        // lineFillsOriginal holds the requested 16099 value, lineFills the current one.
        if(subchild || isCustomObject){
            boolean lineFills = sheetModel.isFlag16099();
            boolean lineFillsOriginal = (Boolean) applyAttrs.get(16099);
            ISolidObject lineFillsobject = sheetModel.getChild(master ? 33 : 9);
            if (master) {
                if (lineFillsOriginal) {
                    if (lineFillsobject == null) {
                        lineFillsobject = ((ShapeCollection) sheetModel).addLayoutItem(33);
                        if (cedit != null && lineFillsobject != null) {
                            cedit.addEdit(new ObjectSelectAction(sheetModel, lineFillsobject));
                        }
                    }
                    if (lineFillsobject != null) {
                        sheetModel.setFlag16099(true);
                        basicShapeList.add(lineFillsobject);
                    } else
                        sheetModel.clearAttrBit(16099);
                } else {
                    if (lineFillsobject != null) {
                        int[] childObjectIds = sheetModel.getChildObjectIds();
                        sheetModel.removeChild(lineFillsobject);
                        basicShapeList.add(lineFillsobject);//修改了，就记录
                        if (cedit != null) {
                            cedit.addEdit(new ObjectPasteCommand(sheetModel, new ISolidObject[]{lineFillsobject}, childObjectIds, sheetModel.getChildObjectIds(), 0));
                        }
                        sheetModel.setFlag16099(false);
                    } else
                        sheetModel.clearAttrBit(16066);
                }
            } else {
                if (lineFillsOriginal != lineFills) {
                    sheetModel.setFlag16099(lineFillsOriginal);
                }
            }
            if(lineFillsobject != null){
                String name = (String) applyAttrs.get(32744);
                String originalName = sheetModel.getName();
                // Same two-way null-safe comparison as for the label.
                if((name != null && !name.equals(originalName)) || (originalName != null && !originalName.equals(name))){
                    SlideUtils.applyTitleChange(lineFillsobject, sheetModel, name,cedit);
                }
            } else
                sheetModel.clearAttrBit(32744);
        }
        // Same lock rule as for 16061: a true autofit forces it on, otherwise a lock keeps it off.
        boolean grip = (!locked || autofit) && (Boolean) applyAttrs.get(16066);
        boolean originalgrip = sheetModel.hasFooter();

        ISolidObject supportobj = (ShapeObject)sheetModel.getChild(master ? 31 : 7);
        if(master){
            if(grip){
                if(supportobj == null){
                    supportobj = subchild? ((ShapeCollection) sheetModel).addLayoutItem(31) : ((PresentationSlide) sheetModel).addPlaceholder(31);
                    if (cedit != null && supportobj != null) {
                        cedit.addEdit(new  ObjectSelectAction(sheetModel, supportobj));
                    }
                }
                if (supportobj != null) {
                    sheetModel.setFlag16066(true);
                    basicShapeList.add(supportobj);
                } else
                    sheetModel.clearAttrBit(16066);
            } else {//隐藏对象
                if (supportobj != null) {
                    int[] childObjectIds = sheetModel.getChildObjectIds();
                    sheetModel.removeChild(supportobj);
                    basicShapeList.add(supportobj);//隐藏了，就记录
                    if (cedit != null) {
                        cedit.addEdit(new ObjectPasteCommand(sheetModel, new ISolidObject[]{supportobj}, childObjectIds, sheetModel.getChildObjectIds(), 0));
                    }
                    sheetModel.setFlag16066(false);
                    supportobj=null;
                } else
                    sheetModel.clearAttrBit(16066);
            }
        } else
            if(grip != originalgrip) {
                sheetModel.setFlag16066(grip);
            }
        // syncPlaceholder runs on every call while the 31/7 shape exists, not only when it was
        // just created.
        if(supportobj != null){
            SlideUtils.syncPlaceholder(document, sheetModel, supportobj);
        } else{
            sheetModel.clearAttrBit(16066);
        }

        boolean nolines = (!locked || autofit) && (Boolean) applyAttrs.get(16065);
        boolean nolinesOriginal = sheetModel.hasSlideNumber();
        ISolidObject nolinesobject = (ShapeObject)sheetModel.getChild(master ? 32 : 8);
        if(master){
            if(nolines) {
                if (nolinesobject == null) {
                    nolinesobject = subchild? ((ShapeCollection) sheetModel).addLayoutItem(32) : ((PresentationSlide) sheetModel).addPlaceholder(32);
                    if (cedit != null && nolinesobject != null) {
                        cedit.addEdit(new  ObjectSelectAction(sheetModel, nolinesobject));
                    }
                }
                if (nolinesobject != null) {
                    sheetModel.setFlag16065(true);
                    basicShapeList.add(nolinesobject);
                } else
                    sheetModel.clearAttrBit(16065);
            } else {//隐藏对象
                if (nolinesobject != null) {
                    int[] childObjectIds = sheetModel.getChildObjectIds();
                    sheetModel.removeChild(nolinesobject);
                    basicShapeList.add(nolinesobject);//更新过了，就记录
                    if (cedit != null) {
                        cedit.addEdit(new ObjectPasteCommand(sheetModel, new ISolidObject[]{nolinesobject}, childObjectIds, sheetModel.getChildObjectIds(), 0));
                    }
                    nolinesobject=null;
                    sheetModel.setFlag16065(false);
                } else
                    sheetModel.clearAttrBit(16065);
            }
        } else{
            if(nolines != nolinesOriginal) {
                sheetModel.setFlag16065(nolines);
            }
        }
        if(nolinesobject != null){
            String str =  (String) applyAttrs.get(32743);
            String originalStr = sheetModel.getTitle();
            // Updated only when the text changed, using the same two-way null-safe comparison.
            if ((str != null && !str.equals(originalStr))||(originalStr != null && !originalStr.equals(str))) {
                SlideUtils.applyCommentChange(nolinesobject,sheetModel,str,cedit);
            }//有修改才更新
        } else
            sheetModel.clearAttrBit(32743);
        // With a null cedit, all changes still apply but nothing is recorded. Otherwise the
        // attribute command is added even when no attribute changed.
        if (cedit != null) {
            short[] nattrset = sheetModel.getShortAttrs();
            cedit.addEdit(new  ShapeAttributeCommand(sheetModel, nattrset, rOffset, document));
        }
        // Every shape created, kept visible or removed is reported in one DropEvent of type 201.
        // Nothing is posted when the list is empty.
        if(basicShapeList.size()>0){
            ISolidObject[] childs = (ISolidObject[])basicShapeList.toArray(new ISolidObject[basicShapeList.size()]);
            DropEvent document = new DropEvent(sheetModel,201,childs);
            // The local DropEvent named document shadows the field, hence this.document.
            this.document.addShapeListener(document);
        }
    }

    public void setPlayModes(short[] playMode) {
        // The command is created while the old settings are still in place, so keep it ahead of
        // applyAttributes.
        PlayModeCommand edit = new PlayModeCommand(document, playMode);
        document.applyAttributes(playMode);
        document.fireUndoableEditUpdate(edit, "设置放映方式");
    }

    /**
     * 设置页面参数
     */
    public void setPageParams(int width, int height, boolean scale, int curPage,
                              int prntcnt) {
        // Passes true as orientation. Only this variant updates the ribbon zoom state.
        applyPageParams(width, height, scale, curPage, prntcnt, true);
        RibbonController.updateZoomState(document);
    }

    /**
     * 设置页面参数
     */
    public void setPageParamsNoSize(int width, int height, boolean scale, int curPage,
                                    boolean landscape) {
        // -1 is passed as the print count. applyPageParams compares it with getPageCount()
        // whenever the count flag is enabled.
        applyPageParams(width, height, scale, curPage, -1, landscape);
    }

    /**
     * Rescales the document when width, height or sharp_point differ from the current values, and
     * tracks page and count changes separately. At most one undo entry is fired.
     */
    public void applyPageParams(int skiptab_width, int height, boolean sharp_point, int curr_page,
                                int print_num,  boolean orientation) {
        PrintPageCommand page = null;
        PrintCountCommand count = null;

        boolean sizeChanged = false;
        boolean pageChanged = false;
        boolean countChanged = false;

        boolean oldOrientation = document.isFlagSet();
        int oldWidth = document.getPageWidth();
        int oldHeight = document.getRowCount();

        CompoundEdit cedit = new CompoundEdit();
        ScaleAction action = null;
        ActionList list = null;

        // sharp_point is compared with isFlagSet(); orientation is not compared here and only
        // reaches resizeTo.
        if (skiptab_width != oldWidth || height != oldHeight||sharp_point != oldOrientation) {
            int[] ids = document.getObjectIdsCopy();
            if (ids != null) {
                for (int i = 0, size = ids.length; i < size; i++) {
                    document.getSubObjects(ids[i]);
                }
            }
            // Editing is stopped and the selection cleared before the old positions are captured.
            document.getMediator().stopAll();
            document.getMediator().deSelectAll();
            // The position map is held on the document only while scaling runs and is cleared with
            // setProperties(null) afterwards. The action keeps its own reference through
            // setTempMap.
            HashMap oldData = ShapeUtil.buildPositionMap(document);
            document.setProperties(oldData);
            sizeChanged = true;
            action = new ScaleAction(document, oldWidth, oldHeight, oldOrientation, skiptab_width, height, sharp_point);
            action.setTempMap(oldData);
            action.addEdit(document.resizeTo(skiptab_width, height, sharp_point, orientation));

            // The global flag is saved, forced to true while layouts scale, then restored.
            boolean flag = AppOptions.getFlag();

            // UndoMarker(true) and UndoMarker(false) bracket the scale and layout edits inside the
            // action.
            action.addEdit(new UndoMarker(true));
            AppOptions.setFlag(true);
            SlideUtils.scaleLayout(document, oldWidth, oldHeight,false, action);
            action.addEdit(SlideUtils.createLayoutEdit(document, oldWidth, oldHeight, false));
            action.addEdit(new UndoMarker(false));

            action.end();

            document.setProperties(null);
            AppOptions.setFlag(flag);
            SlideEvent te = new SlideEvent(document, 125);
            document.setActionSink(te);
        }
        // action is null when the size is unchanged, but cedit is fired only when sizeChanged is
        // true.
        cedit.addEdit(action);
        cedit.addEdit(list);
        cedit.end();

        int old = document.getCurrentPage();

        if (old != curr_page) {
            pageChanged = true;
            document.updateLevel(curr_page);
            page = new PrintPageCommand(document, old, curr_page);
        }

        if (document.isEnabledFlag()) {
            old = document.getSlideCount();
            if (old != print_num) {
                countChanged = true;
                document.updateIndex(print_num);
                count = new PrintCountCommand(document, old, print_num);
            }
        }

        // Edits are combined only when both size and page changed; the count edit joins only if it
        // changed too. Otherwise a single entry fires, checked in order: size, then page, then
        // count.
        if (sizeChanged && pageChanged) {
            CompoundEdit ce = new CompoundEdit();
            ce.addEdit(cedit);//页面设置
            ce.addEdit(page);//并且切换
            if (countChanged) {
                ce.addEdit(count);
            }
            ce.end();
            document.fireUndoableEditUpdate(ce, "页面设置");
        } else if (sizeChanged) {
            document.fireUndoableEditUpdate(cedit, "页面设置");
        } else if (pageChanged) {
            document.fireUndoableEditUpdate(page, "页面设置");
        } else if (countChanged) {
            document.fireUndoableEditUpdate(count, "页面设置");
        }
    }

    public void showPage(int id) {
        int index = document.indexOfId(id);
        // indexOfId's result is passed unchecked. selectPage ignores a negative index for the
        // slide change but still deselects, posts and refreshes.
        selectPage(index);
    }

    public void selectPage(int index) {
        // Selection is cleared first. If anything is still selected afterwards, the editor
        // switches to mode 0.
        document.getMediator().deSelectAll();
        if (document.getSelectedSlideCount() != 0)
            editor.showMode(0);

        // A negative index keeps the current slide and its selected indexes; event 105 and the
        // refresh still run.
        if (index >= 0) {
            document.setZoomLevel(index);
            document.setSelectedIndexes(null);
        }
        if(document.getViewport() != null && document.getViewport().getViewPanel() != null){
            document.getViewport().getViewPanel().setShown(true);
        }

        document.setActionSink(new SlideEvent(document,
                105));

        editor.repaint();

    }


    /**
     * 在文本对象之间向前或向后切换编辑。
     */
    public void selectAdjacent(boolean forward) {
        final SlideView viewPanel = editor.getViewPanel();
        PresentationSlide currPage = document.getLastObject();
        final EditMediator aEventProxy = (EditMediator) editor.getMediator();
        // 当前选中的对象
        final ISolidObject[] currSolids = aEventProxy.getSelectedObjects();

        // With no selection or a multiple selection there is no starting object, and the search
        // runs over the sheet's own object list.
        if (currSolids == null || currSolids.length != 1) {
            editFromSelection(null, null, currPage, viewPanel, aEventProxy, forward);
            return;
        }

        if (currSolids[0].getDataByPointer() instanceof TextContent) {// 当前选中单个文本框
            final ISolidObject textObj = currSolids[0];
            final Object texts = textObj.getDataByPointer();
            final TextContent textContent = (TextContent) texts;

            final TextEditor textLayer = textContent.getLayer();
            final RowSpanElement rowSpanElement = textContent.getOrCreateModel();
            app.doc.model.DocumentModel model = textLayer.getDocument();

            final CommentSorter sorter = (CommentSorter) model.getHandler(3);

            if (viewPanel.isEditing()) {// 有编辑对象
                final ISolidObject editObj = viewPanel.getEditObject();
                final int editObjType = editObj.getObjectType();

                // While an object of type 23 is being edited, Tab steps through the objects
                // embedded in this text box's range. At either end it moves on to another slide
                // object.
                if (editObjType == 23) {
                    final ISolidObject tableObj = sorter.getObject(sorter.getCurrentIndex());
                    final ISolidObject[] tableObjs = EditorHelper.findObjects(model,
                            rowSpanElement.getStartOffset(model), rowSpanElement.getEndOffset(model));

                    ISolidObject nextObj = null;
                    if (tableObjs != null && tableObjs.length > 1) {
                        int nextIndex = -1;
                        if (forward) {
                            // The loop stops one short of the end so that i + 1 stays inside the
                            // array. If the current object is the last one, nextIndex stays -1 and
                            // editing moves to another object instead.
                            final int length = tableObjs.length - 1;
                            for (int i = 0; i < length; i++) {
                                if (tableObj == tableObjs[i]) {
                                    nextIndex = i + 1;
                                    break;
                                }
                            }
                        } else {
                            // This loop stops at index 1 so that i - 1 is never negative. If the
                            // current object is the first one, nextIndex stays -1 and the code
                            // falls back to editFromSelection.
                            for (int i = tableObjs.length - 1; i > 0; i--) {
                                if (tableObj == tableObjs[i]) {
                                    nextIndex = i - 1;
                                    break;
                                }
                            }
                        }
                        if (nextIndex >= 0) {
                            nextObj = tableObjs[nextIndex];
                        }
                    }

                    if (nextObj != null) {
                        // Editing is stopped and restarted on the text box before the sorter
                        // places editing on the next embedded object.
                        viewPanel.stopEdit();
                        viewPanel.beginEdit(textObj);
                        sorter.beginEditing(textLayer, nextObj);
                    } else {
                        editFromSelection(currSolids[0], null, currPage, viewPanel, aEventProxy, forward);
                    }
                    return;
                }

                final JComponent comp = viewPanel.getEditor();
                if (!(comp instanceof TextEditor)) {
                    editFromSelection(currSolids[0], null, currPage, viewPanel, aEventProxy, forward);
                    return;
                }

                final TextEditor editor = (TextEditor) comp;
                final TextContent textCont = (TextContent) editObj.getDataByPointer();
                final RowSpanElement rowSpan = textCont.getOrCreateModel();
                model = editor.getDocument();
                // Going forward searches from the caret to the end of the text range. Going
                // backward searches from the range start to the caret and takes the last hit, the
                // one nearest before the caret.
                long editStart = editor.getCaretPosition();
                long editEnd = rowSpan.getEndOffset(model);
                long editStart2 = rowSpan.getStartOffset(model);

                CommentSorter sorter_ = (CommentSorter) model.getHandler(3);
                if (forward) {
                    final Object object = sorter_.getObjectsInRange(editStart, editEnd);
                    if (object != null) {
                        sorter_.beginEditingFirst(editor, editStart, editEnd);
                    } else {
                        editFromSelection(currSolids[0], null, currPage, viewPanel, aEventProxy, forward);
                    }
                } else {
                    final ISolidObject[] objects = sorter_.getObjectsInRange(editStart2, editStart);
                    if (objects != null) {
                        sorter_.beginEditing(editor, objects[objects.length - 1]);
                    } else {
                        editFromSelection(currSolids[0], null, currPage, viewPanel, aEventProxy, forward);
                    }
                }
            } else {
                final Object texts_ = currSolids[0].getDataByPointer();
                final TextContent textContent_ = (TextContent) texts_;

                final TextEditor textLayer_ = textContent_.getLayer();
                final RowSpanElement rowSpanElement_ = textContent_.getOrCreateModel();


                model = textLayer_.getDocument();
                long start = rowSpanElement_.getStartOffset(model);
                long end = rowSpanElement_.getEndOffset(model);

                final CommentSorter sorter_ = (CommentSorter) model.getHandler(3);
                // When not editing, forward enters the text box at its first embedded object;
                // backward always moves to another object.
                if (forward) {
                    final Object object = sorter_.getObjectsInRange(start, end);
                    if (object != null) {
                        viewPanel.beginEdit(currSolids[0]);
                        sorter_.beginEditingFirst(textLayer_, start, end);
                    } else {
                        editFromSelection(currSolids[0], null, currPage, viewPanel, aEventProxy, forward);
                    }
                } else {
                    editFromSelection(currSolids[0], null, currPage, viewPanel, aEventProxy, forward);
                }
            }
        } else if (currSolids[0].getObjectType() == 22) {// 组合对象
            final GroupShape groupSolid = (GroupShape) currSolids[0];

            final ISolidObject[] selectedSingles;
            if (viewPanel.isEditing()) {
                selectedSingles = groupSolid.getSelectedObjects();
                // Inside a group, only a single selected member that holds TextContent is handled;
                // any other selection does nothing.
                if (selectedSingles == null || selectedSingles.length != 1
                        || !(selectedSingles[0].getDataByPointer() instanceof TextContent)) {
                    return;
                }

                final ISolidObject singleObj = selectedSingles[0];
                final Object texts = singleObj.getDataByPointer();
                final TextContent textContent = (TextContent) texts;

                final TextEditor textLayer = textContent.getLayer();
                final RowSpanElement rowSpanElement = textContent.getOrCreateModel();
                app.doc.model.DocumentModel model = textLayer.getDocument();
                final CommentSorter sorter = (CommentSorter) model.getHandler(3);

                final ISolidObject editObj = viewPanel.getEditObject();
                final int editObjType = editObj.getObjectType();

                if (editObjType == 23) {
                    final ISolidObject tableObj = sorter.getObject(sorter.getCurrentIndex());
                    final ISolidObject[] tableObjs = EditorHelper.findObjects(model, rowSpanElement.getStartOffset(model), rowSpanElement.getEndOffset(model));
                    ISolidObject nextObj = null;
                    if (tableObjs != null && tableObjs.length > 1) {
                        int nextIndex = -1;
                        if (forward) {
                            final int length = tableObjs.length - 1;
                            for (int i = 0; i < length; i++) {
                                if (tableObj == tableObjs[i]) {
                                    nextIndex = i + 1;
                                    break;
                                }
                            }
                        } else {
                            for (int i = tableObjs.length - 1; i > 0; i--) {
                                if (tableObj == tableObjs[i]) {
                                    nextIndex = i - 1;
                                    break;
                                }
                            }
                        }
                        if (nextIndex >= 0) {
                            nextObj = tableObjs[nextIndex];
                        }
                    }

                    if (nextObj != null) {
                        viewPanel.stopEdit();
                        viewPanel.beginEdit(selectedSingles[0]);
                        sorter.beginEditing(textLayer, nextObj);
                    } else {
                        editFromSelection(currSolids[0], selectedSingles[0], currPage, viewPanel, aEventProxy, forward);
                    }
                    return;
                }

                final JComponent comp = viewPanel.getEditor();
                if (!(comp instanceof TextEditor)) {
                    editFromSelection(currSolids[0], editObj, currPage, viewPanel, aEventProxy, forward);
                    return;
                }

                final TextEditor editor = (TextEditor) comp;
                final TextContent textCont = (TextContent) editObj.getDataByPointer();
                final RowSpanElement rowSpan = textCont.getOrCreateModel();
                model = editor.getDocument();
                long editStart = editor.getCaretPosition();
                long editEnd = rowSpan.getEndOffset(model);
                long editStart2 = rowSpan.getStartOffset(model);

                CommentSorter sorter_ = (CommentSorter) model.getHandler(3);
                if (forward) {
                    final Object object = sorter_.getObjectsInRange(editStart, editEnd);
                    if (object != null) {
                        sorter_.beginEditingFirst(editor, editStart, editEnd);
                    } else {
                        editFromSelection(currSolids[0], editObj, currPage, viewPanel, aEventProxy, forward);
                    }
                } else {
                    final ISolidObject[] objects = sorter_.getObjectsInRange(editStart2, editStart);
                    if (objects != null) {
                        sorter_.beginEditing(editor, objects[objects.length - 1]);
                    } else {
                        editFromSelection(currSolids[0], editObj, currPage, viewPanel, aEventProxy, forward);
                    }
                }


            } else {
                selectedSingles = groupSolid.getSelectedObjects();
                // Outside edit mode, the first selected member of the group is used as the
                // starting point within the group, or null if none is selected.
                if (selectedSingles == null) {
                    editFromSelection(currSolids[0], null, currPage, viewPanel,
                            aEventProxy, forward);
                } else {
                    editFromSelection(currSolids[0], selectedSingles[0], currPage, viewPanel,
                            aEventProxy, forward);
                }
            }
        } else {
            editFromSelection(currSolids[0], null, currPage, viewPanel, aEventProxy, forward);
        }
    }

    /**
     * The solids array is a pair. Element 0 is the candidate text object, and element 1 is the
     * container it was found in, or null. A null result, or nothing editable, shows message
     * c10456.
     */
    private void editFromSelection(ISolidObject solid, ISolidObject groupSingle, final SheetModel sheet,
                                   SlideView viewPanel, final EditMediator mediator,
                                   boolean forward) {
        Object preselect = null;

        ISolidObject[] solids;

        if (solid == null) {
            solids = sheet.getChildren();
            if (solids == null) {
                MessageBox.show("c10456");
                return;
            }

            // Without a starting object, forward begins at the first sheet object and backward at
            // the last.
            int index = forward ? 0 : (solids.length - 1);
            if (solids[index].getDataByPointer() instanceof TextContent) {
                solids = new ISolidObject[]{solids[index], null};
            } else {
                if (solids[index].getObjectType() == 22) {// 组合对象
                    final ISolidObject groupShape = EditorHelper.findTextObject(ShapeObjectUtils.expand(new ISolidObject[]{solids[index]}), forward);
                    if (groupShape != null) {
                        solids = new ISolidObject[]{groupShape, solids[index]};
                    } else {// 如果组合内没有文本框，则跳过组合继续遍历
                        // A group with no text box is skipped, and the search continues after it.
                        solids = EditorHelper.findNext(solids[index], null, sheet, forward);
                    }
                } else if (solids[index].getObjectType() == 21) {
                    final ISolidObject groupShape = EditorHelper.findTextObject(ShapeObjectUtils.expand(new ISolidObject[]{solids[index]}), forward);
                    if (groupShape != null) {
                        solids = new ISolidObject[]{groupShape, solids[index]};
                    } else {
                        solids = EditorHelper.findNext(solids[index], null, sheet, forward);
                    }
                } else {
                    solids = EditorHelper.findNext(solids[index], null, sheet, forward);
                }
            }
        } else {
            solids = new ISolidObject[]{groupSingle, null};

            solids = EditorHelper.findNext(solid, solids, sheet, forward);
        }

        if (solids != null) {
            // Inside a container, the whole pair goes back to findNext so the search can continue
            // within it. Otherwise only the object is passed.
            if (solids[1] != null) {
                do {
                    final Object texts = solids[0].getDataByPointer();
                    final TextContent textContent = (TextContent) texts;
                    final RowSpanElement rowSpanElement = textContent.getOrCreateModel();
                    final TextEditor editor = textContent.getLayer();
                    app.doc.model.DocumentModel models = editor.getDocument();

                    long start = rowSpanElement.getStartOffset(models);
                    long end = rowSpanElement.getEndOffset(models);

                    final CommentSorter sorter = (CommentSorter) models.getHandler(3);
                    final ISolidObject[] objects = sorter.getObjectsInRange(start, end);
                    if (objects != null) {
                        // In view mode 3, the outline view state is set to 0 before editing
                        // begins.
                        if (getPage().getViewMode() == 3) {
                            getPage().getOutlineView().setViewState(0);
                        }
                        viewPanel.stopEdit();
                        mediator.select(solids[0], true, false, false);
                        viewPanel.beginEdit(solids[0]);

                        if (forward) {
                            sorter.beginEditingFirst(editor, start, end);
                        } else {
                            sorter.beginEditing(editor, objects[objects.length - 1]);
                        }
                        break;
                    } else {
                        solids = EditorHelper.findNext(solids[0], solids, sheet, forward);
                        if (solids == null) {
                            MessageBox.show("c10456");
                            break;
                        }
                    }
                } while (solids[0] != null);
            } else {
                do {
                    final Object texts = solids[0].getDataByPointer();
                    final TextContent textContent = (TextContent) texts;
                    final RowSpanElement rowSpanElement = textContent.getOrCreateModel();
                    final TextEditor editor = textContent.getLayer();
                    app.doc.model.DocumentModel model = editor.getDocument();
                    long start = rowSpanElement.getStartOffset(model);
                    long end = rowSpanElement.getEndOffset(model);
                    final CommentSorter sorter = (CommentSorter) model.getHandler(3);
                    final ISolidObject[] objects = sorter.getObjectsInRange(start, end);
                    if (objects != null) {
                        // The previous object and group member are deselected by hand before the
                        // new object is selected, so only one remains selected.
                        if (solid != null) {
                            solid.setSelected(viewPanel, false);
                        }

                        if (groupSingle != null) {
                            groupSingle.setSelected(viewPanel, false);
                        }

                        solids[0].setSelected(viewPanel, true);

                        if (getPage().getViewMode() == 3) {
                            getPage().getOutlineView().setViewState(0);
                        }
                        viewPanel.stopEdit();
                        mediator.select(solids[0], true);
                        viewPanel.beginEdit(solids[0]);

                        if (forward) {
                            sorter.beginEditingFirst(editor, start, end);
                        } else {
                            sorter.beginEditing(editor, objects[objects.length - 1]);
                        }
                        break;
                    } else {
                        solids = EditorHelper.findNext(solids[0], null, sheet, forward);
                        if (solids == null) {
                            MessageBox.show("c10456");
                            break;
                        }
                    }
                } while (solids[0] != null);
            }
        } else {
            MessageBox.show("c10456");
        }
    }

    /**
     * 移除选中的母版（保留至少一个），返回对应的可撤销操作。
     */
    private ActionList buildPreviewTask() {
        // A document with a single master never loses it, and no command is returned.
        if (document.getObjectCount() == 1) {
            return null;
        }

        SlideLayout[] slides = document.getSelectedObjects();
        if (slides == null) return null;

        // At least one master must survive. When every master is selected, the last selected one
        // is dropped from the list. Example: with four masters all selected, only the first three
        // are removed.
        if (slides.length == document.getObjectCount()) {
            SlideLayout[] temp = new SlideLayout[slides.length - 1];
            System.arraycopy(slides, 0, temp, 0, slides.length - 1);
            slides = temp;
        }

        // The indexes and the master and layout ids are read before removeMasters runs, so the
        // command is built from the state before removal. Keep this order.
        int[] indexs = document.getMasterIndexes(slides);

        LayoutCommand command = new LayoutCommand(document, slides, indexs, document.getObjectIds(),
                document.getSubObjectIds(), true);
        document.removeMasters(slides);
        return command;
    }

    /**
     * 插入表格
     */
    public void insertTable2() {
        // The spec starts as (10, 6), and the dialog writes the chosen size back into it. The
        // values are read only if the dialog was applied.
        final TableSpec data = new TableSpec(10, 6);
        final InsertTableDialog dialog = new InsertTableDialog(editor.getApp().getFrame(),
                true, "插入工作表表格", data);
        if (dialog.isApplied()) {
            int rows = data.getRows();
            int columns = data.getColumns();
            DocumentModel doc = document;
            doc.getActiveView().insertTable(rows, columns, true);
        }
    }

    /**
     * 隐藏或显示幻灯片。视图模式为 9 时切换当前幻灯片；否则切换选择的幻灯片。
     */
    public void toggleHideSlide() {
        int index = document.getViewMode();

        // View mode 9 toggles only the current slide, ignoring the selection.
        if (index == 9) {
            PresentationSlide slide = document.getLastObject();
            boolean hide = !slide.isHidden();
            SlideHiddenCommand shcmd = new SlideHiddenCommand(slide, hide);
            slide.setHidden(hide);
            document.fireUndoableEditUpdate(shcmd, "隐藏幻灯片");
        } else {
            PresentationSlide[] slides = document.getSelectedShapes();
            if (slides != null && slides.length > 0) {
                // With a mixed selection, any visible slide makes the whole selection hidden; only
                // an all-hidden selection is shown again. Example: three slides with one visible
                // become three hidden slides.
                boolean hide = false;
                for (PresentationSlide slide : slides) {
                    if (!slide.isHidden()) {
                        hide = true;
                        break;
                    }
                }

                // The command is created while the slides still hold their old hidden flags; the
                // flags change only after it.
                SlideHiddenCommand shcmd = new SlideHiddenCommand(slides, hide);

                for (PresentationSlide slide : slides) {
                    slide.setHidden(hide);
                }

                document.getPresentation();

                // Views are refreshed only outside headless mode. Mode 0 repaints the editor and
                // thumbnails, and mode 3 refreshes the sorter panel states.
                if (!AppContext2.headless) {
                    if (index == 0) {
                        editor.getEditorView().repaint();
                        editor.getNormalPanel().getThumbnailList().refresh();
                    } else if (index == 3) {
                        // 大纲视图中需要刷新幻灯片的状态
                        SlideSorterPanel panel = editor.getTextPanel();
                        panel.refreshStates(panel.getSelectedArray());
                    }
                }

                document.fireUndoableEditUpdate(shcmd, "隐藏幻灯片");

                SlideEvent evt = new SlideEvent(document, 120);
                document.setActionSink(evt);
            }
        }
        // 来通知文档隐藏的属性改了
        PresentationSlide[] slides = document.getSelectedShapes();
        if (slides == null) return;
        for (int i = 0, len = slides.length; i < len; i++) {
            SlideDao.updateHidden(document.getPresentation(), document
                    .getSlideIndex(slides[i]), slides[i].isHidden());
        }
    }

    private void refreshView(DoorData template) {
        // A null template does nothing.
        if (template == null) return;
        template.getBinder().updateAll();
    }

    /**
     * 导入模板文件中的母版，返回导入后的母版。
     */
    private SlideLayout importSlideFile(File slideDir, CompoundEdit compoundEdit) {
        GridKey finish;
        final String path = slideDir.getAbsolutePath();
        // A template named 空白.eit is not opened. A blank master is built in place instead.
        boolean emptyTemplate = slideDir.getName().equals("空白.eit");

        // The master and layout ids and the active ids are captured before anything is imported;
        // both ShapeArrayAction branches receive this earlier state.
        final int[] prevIndex = document.getObjectIds();
        final int[] prevIndex2 = document.getSubObjectIds();
        final int prevLeader = document.getPrimaryId();
        final int prevLeader2 = document.getPrimarySubId();
        if (!emptyTemplate) {
            DoorData d = editor.getApp().getFileManager().openTemplate(slideDir);
            DocumentModel model = (DocumentModel) ShapeUtil.getDocumentFromSheet(d);
            model.loadTemplates(d);
            boolean appendTask = false;
            // The user is asked only when the template has more than one master and the host is
            // not running. An answer of 0 also imports the extra masters.
            if (model.getObjectCount() > 1 && !editor.isRunning()) {
                appendTask = MessageBox.show("q50959") == 0;
            }

            // Master 0 becomes the main imported master. importExtraSlides starts at index 1 so it
            // never imports this one twice.
            final GridKey slideLayout = (GridKey) model.getGroupById(0);
            final DoorData destTemplate = document.getTemplateData();

            slideLayout.setTemplateLayout(true);
            WorkbookDocument owner = (WorkbookDocument) destTemplate.getBinder();
            // The importing flag stays on from here until commitImport and updateIndexes have run,
            // and it is cleared only after refreshView.
            owner.setImporting(true);

            GridKey slide = (GridKey) SlideUtils.importLayout(model, document, null,
                    path, slideLayout, d, destTemplate);

            FontResolver resolver = document.obtainLayerInfo();
            // The first font index is taken from the imported master, limited by Math.min
            // to 32766. Together with the resolver's font count after import, it forms the
            // two-element range passed to replaceFonts.
            int from = Math.min(slide.getFontIndex(), 32766);
            // 取出导入的SlideLayout中当前所有对象，设为母版对象
            ISolidObject[] objects = slide.getChildren();
            if (objects != null) {
                for (ISolidObject object : objects) {
                    object.setTemplateObj(true);
                }
            }

            slide.setTemplateLayout(true);

            // 设置SlideLayout的背景
            slide.setBackground(document.getBackground());
            slide.setBackgroundFill(document.getBackgroundFill());
            slide.setBlank(false);

            int[] ids = slideLayout.getChildLayoutIds();
            if (ids != null && ids.length > 0) {
                int[] ids2 = new int[ids.length];
                // ids2 keeps the order of ids, so ids2[i] is the new id of the child that came
                // from ids[i].
                for (int i = 0, len = ids.length; i < len; i++) {
                    SlideLayout tlayout = model.getFlatById(ids[i]);
                    tlayout.setTemplateLayout(true);
                    SlideLayout tSlideLayout = SlideUtils.importLayout(model, document,
                            slide, path, tlayout, d, destTemplate);
                    tSlideLayout.setTemplateLayout(true);
                    // 取出导入的SlideLayout中当前所有对象，设为母版对象
                    objects = tSlideLayout.getChildren();
                    if (objects != null) {
                        for (int j = 0, dlen = objects.length; j < dlen; j++) {
                            objects[j].setTemplateObj(true);
                            // Only the child layouts' objects get applyTemplateObject with the
                            // template model's background; the master's own objects are only
                            // marked as template objects.
                            SlideUtils.applyTemplateObject(document, objects[j], model.getBackground(), model.getBackgroundFill());
                        }
                    }
                    tSlideLayout.setMasterId(slide.getId());
                    tSlideLayout.updateLayout();
                    // Pairing is set in both directions, so each side refers to the other.
                    if (tSlideLayout.isPaired()) {
                        slide.attachLayout(tSlideLayout);
                        tSlideLayout.setGridKey(slide);
                    }
                    ids2[i] = tSlideLayout.getId();
                }
                slide.setChildLayoutIds(ids2);
            }

            SlideLayout[] slides = new SlideLayout[]{slide};
            compoundEdit.addEdit(new ShapeArrayAction(document, slides,
                    true, prevIndex, prevIndex2, prevLeader,
                    prevLeader2));

            if (appendTask) {
                compoundEdit.addEdit(importExtraSlides(model, d, path));
            }

            owner.commitImport();
            owner.updateIndexes();
            // The template data is detached from the source model only after the import is
            // committed.
            model.setTemplateData(null);
            refreshView(d);
            owner.setImporting(false);

            finish = slide;
            int finish2 = resolver.getFontCount();
            // 按新模板替换文字的字体.
            int[] changes = new int[]{from, finish2};
            SlideUtils.replaceFonts(document, model, false, null,
                    changes);
        } else {
            GridKey slideLayout = new GridKey();
            // The master is added to the document before it is initialised. Its master shape is
            // then linked both ways through bindLayout and addChild.
            document.addGroup(slideLayout);
            slideLayout.setBlank(true);
            slideLayout.initDefault();
            slideLayout.setPath(path);

            // 创建幻灯片母版对象。
            SlideLayout master = new SlideLayout(slideLayout);
            document.addShape(master);
            master.addChild(slideLayout);
            slideLayout.addChild(master);

            compoundEdit.addEdit(new ShapeArrayAction(document, new SlideLayout[]{slideLayout},
                    true, prevIndex, prevIndex2, prevLeader, prevLeader2));
            finish = slideLayout;
        }

        return finish;
    }

    private ActionList importExtraSlides(DocumentModel model, DoorData template, final String path) {
        GridKey slide;
        GridKey layout;
        int count = model.getObjectCount();
        // A template with one master has nothing extra to import, and null is returned.
        if (count <= 1) return null;
        final int[] indexs = document.getObjectIds();
        final int[] indexs2 = document.getSubObjectIds();

        final int leader = document.getPrimaryId();
        final int leader2 = document.getPrimarySubId();

        Vector slides = new Vector();
        for (int i = 1; i < count; i++) {
            layout = (GridKey) model.getGroupById(i);
            DoorData destTemplate = document.getTemplateData();
            layout.setTemplateLayout(true);

            slide = (GridKey) SlideUtils.importLayout(model, document, null, path,
                    layout, template, destTemplate);

            // Only masters imported here are marked as appended.
            slide.setAppended(true);
            slide.setTemplateLayout(true);

            // 设置SlideLayout的背景
            slide.setBackground(document.getBackground());

            slide.setBackgroundFill(document.getBackgroundFill());

            slides.add(slide);
            int[] ids = layout.getChildLayoutIds();
            if (ids != null && ids.length > 0) {
                int[] ids2 = new int[ids.length];

                for (int j = 0, len = ids.length; j < len; j++) {
                    SlideLayout tlayout = model.getFlatById(ids[j]);
                    tlayout.setTemplateLayout(true);
                    SlideLayout clayout = SlideUtils.importLayout(model,
                            document, slide, path, tlayout, template,
                            destTemplate);
                    clayout.setTemplateLayout(true);
                    clayout.setMasterId(slide.getId());

                    clayout.updateLayout();
                    if (clayout.isPaired()) {
                        slide.attachLayout(clayout);
                        clayout.setGridKey(slide);
                    }
                    ids2[j] = clayout.getId();
                }
                slide.setChildLayoutIds(ids2);
            }
        }
        SlideLayout[] slideArray = (SlideLayout[]) slides.toArray(new SlideLayout[slides.size()]);
        return new ShapeArrayAction(document, slideArray, true,
                indexs, indexs2, leader, leader2);
    }

    public SlideLayout copySlide(SlideLayout target, SlideLayout src,
                                 CompoundEdit compoundEdit) {
        final int[] indexs = document.getObjectIds();
        final int[] indexs2 = document.getSubObjectIds();
        final int leader = document.getPrimaryId();
        final int leader2 = document.getPrimarySubId();
        int mid = src.getMasterId();

        // 取最大UID
        int maxindex2 = document.getMaxSlideId();

        // 复制源幻灯片
        SlideLayout clone = SlideUtils.cloneLayout(src, document.getTemplateData(), maxindex2);
        document.setMaxSlideId(clone.getId());
        int jindex2 = target.getId();
        // Linked ids are collected before the clone is added to the target.
        int[] deepIds2 = SlideUtils.collectLinkedIds(document, jindex2,
                mid, clone);

        clone.setLinkedIds(deepIds2);

        // 加入到目标幻灯片中
        target.addChild(clone);
        clone.setMasterId(target.getId());
        int tindex2 = target.getId();
        SlideUtils.linkLayout(document, tindex2, mid, clone);

        SlideLayout[] slides = new SlideLayout[]{clone};

        compoundEdit.addEdit(new ShapeArrayAction(document, slides, false,
                indexs, indexs2, leader, leader2));
        return clone;
    }

    public void applyToObject(ISolidObject object, int type) {
        insertIntoPlaceholder(object, type, null);
    }

    // 向占位符中插入图片、影音、表格或图表
    public void insertIntoPlaceholder(ISolidObject object, int oType, Object data) {
        ShapeController controller = document.getMediator();
        FormatView editorView = AttrStyleApplier.getSheetFor(object);
        int oldOType = object.getObjectType();
        // The snap guide is only suspended here and is never resumed in this method.
        if (PlaySettings.isEnabled()) {
            SnapGuide.getOrCreateInstance(true).setSuspended(true);
        }
        AppContext2 mainCtrl = document.getSystemContext();
        // The final else is the picture branch. It acts only when the placeholder type is 22 or
        // oType is 131073, and only if the object has no content. Otherwise the call does nothing.
        if (oldOType != 0 && oType != 131073) {
            if (oldOType != 5 && oldOType != 6 && oType != 131074) {
                if (oldOType != 13 && oType != 65537) {
                    // 插入图表
                    if (oldOType == 14 || oType == 65538) {
                        if (oldOType == 14) {
                            if (object.getPlaceHolderType() == 25) {
                                // This block repeats in every branch. It clears the style cache,
                                // then clears state flag 288 together with the controller's format
                                // painter mode so the two stay in step.
                                StyleDefaults.setCache(null);
                                if (mainCtrl.getActionManager().isSelected(288)) {
                                    mainCtrl.getActionManager().setSelectedFlag(288, false);
                                    controller.setFormatPainterMode(0);
                                }
                                ShapeUtil.refreshSelectionFlag(mainCtrl);

                                CompoundEdit pagaEdit = new CompoundEdit();
                                // The compound edit is attached to the current edit before
                                // anything is added. It must get end() and submitEdit() once all
                                // parts are in.
                                document.getEditContext().getCurrentEdit().attachEdit(pagaEdit);

                                controller.stopAll();

                                ISolidObject[] objects = {object};
                                // States 0 and 2 are recorded before the shape is changed, so undo
                                // can restore them.
                                pagaEdit.add(new PictureLayoutEdit(controller, objects, 0));
                                pagaEdit.add(new PictureLayoutEdit(controller, objects, 2));

                                // The extra undo edit is created only for shapes whose shape type
                                // is not 1.
                                if (object.getShapeType() != 1) {
                                    pagaEdit.add(document.getMediator().getUndoEditKit().createEdit(new ISolidObject[]{object}, 1, false));
                                }
                                pagaEdit.add(((EditMediator) editor.getMediator()).deleteObject(object));
                                pagaEdit.add(new PropertyChangeAction(object));
                                // Placeholder 25 must carry a ChartSheet as its data; any other
                                // data throws on this cast.
                                ChartSheet cellObjectSheet = (ChartSheet) object.getDataByPointer();
                                int datatype = cellObjectSheet.getObjectType();
                                // For a kind 10 sheet, the old kind, data pointer and index are
                                // recorded first, and only then is the sheet detached and switched
                                // to kind 14. Reversing these steps would lose the undo values.
                                if (datatype == 10) {
                                    pagaEdit.add(new PropertyChangeAction(object.getCellObjectSheet(), object, 9, cellObjectSheet.getObjectType(), object.getDataPointer(), cellObjectSheet.getIndex()));
                                    pagaEdit.add(AttrApplier.buildRemoveLayoutEdit(document, object));
                                    cellObjectSheet.attach(cellObjectSheet.activeEditor(), null);
                                    cellObjectSheet.setObjectType(14);
                                }
                                // The source snapshot is taken as type 36 before the data and type
                                // change, and the target snapshot after. ShapeApplyCommand replays
                                // the step between them, so both captures must keep this order.
                                app.imagecache.ShapeSnapshot src = new app.imagecache.ShapeSnapshot(36).capture(object);
                                object.setDataByPointer(null);
                                object.setObjectType(14);
                                object.setViewRotateAngle(0.0F);
                                app.imagecache.ShapeSnapshot dst = new app.imagecache.ShapeSnapshot(14).capture(object);
                                pagaEdit.add(new ShapeApplyCommand(document, object, src, dst));
                                pagaEdit.add(new ShapeApplyCommand().createToggleFlagCommand(document));

                                // The class is created by name at run time with the active sheet,
                                // 10, 6 and the zoom scale. The result must implement
                                // IExternalSheet or this cast fails.
                                IExternalSheet ext = (IExternalSheet) ReflectUtil.newInstanceWithArgs("g.a4.f.j",
                                        editor.getApp().getActiveDocument().getActiveSheet(), 10, 6,
                                        ((EditMediator) controller).getZoomScale());
                                ISolidObject chartObj = ChartUtils.createChartWithData(ext.getCell());
                                chartObj.setState((byte) 1);

                                ext.setPageCount(chartObj.getObjectID());
                                // Columns and rows cover the shape size plus one, then truncate.
                                // For example, width 300 with cell width 64 gives 4.69 + 1 = 5.69,
                                // which becomes 5 columns.
                                int col = (int) (object.getWidth() / ext.getCell().getCellWidth() + 1.0F);
                                ext.setRowCount((int) (object.getHeight() / ext.getCell().getCellHeight() + 1.0F));
                                ext.setColumnCount(col);
                                object.setDataByPointer(ext);
                                AttrStyleApplier.applyStyleToObject(editorView, object, -1, -1, null);
                                object.setTextFullSize(0.0F, 0.0F, 0.0F, 0.0F);
                                pagaEdit.add(new ObjectTypeAction(object, 14));

                                pagaEdit.end();
                                document.submitEdit(pagaEdit, "\u63d2\u5165\u56fe\u8868", true);
                                DropEvent event = new DropEvent(document.getCurrentPage(), 203, object);
                                document.addShapeListener(event);
                                int currentPage = document.getCurrentPage();
                                int count = document.getSelectionCount();
                                if (currentPage == 0 && count == 0) {
                                    editor.getEditorView().repaint();
                                }
                            } else {
                                insertChart(object, controller);
                            }
                        } else if (oType == 65538 && object.getPlaceHolderType() == 25) {
                            // A null result ends the call before any edit is created or attached,
                            // so nothing is left open.
                            ChartObject chartObject = ChartUtils.editChart(document.getDocument(), null);
                            if (chartObject == null) {
                                return;
                            }

                            CompoundEdit pagaEdit = new CompoundEdit();
                            document.getEditContext().getCurrentEdit().attachEdit(pagaEdit);

                            controller.stopAll();

                            StyleDefaults.setCache(null);
                            if (mainCtrl.getActionManager().isSelected(288)) {
                                mainCtrl.getActionManager().setSelectedFlag(288, false);
                                controller.setFormatPainterMode(0);
                            }

                            ShapeUtil.refreshSelectionFlag(mainCtrl);

                            ISolidObject[] objects = {object};
                            pagaEdit.add(new PictureLayoutEdit(controller, objects, 0));
                            pagaEdit.add(new PictureLayoutEdit(controller, objects, 2));

                            if (object.getShapeType() != 1) {
                                pagaEdit.add(document.getMediator().getUndoEditKit().createEdit(new ISolidObject[]{object}, 1, false));
                            }
                            pagaEdit.add(((EditMediator) editor.getMediator()).deleteObject(object));
                            pagaEdit.add(new PropertyChangeAction(object));

                            // This style application is passed pagaEdit and is therefore undoable.
                            // The later call at the type change passes null and is not recorded on
                            // its own.
                            AttrStyleApplier.applyStyleToObject(((SheetModel) object.getParent()).getParam(), object,
                                    object.getShapeStyleType(), -1, pagaEdit);
                            ChartSheet cellObjectSheet = (ChartSheet) object.getDataByPointer();
                            int datatype = cellObjectSheet.getObjectType();
                            if (datatype == 10) {
                                pagaEdit.add(new PropertyChangeAction(object.getCellObjectSheet(), object, 9, cellObjectSheet.getObjectType(), object.getDataPointer(), cellObjectSheet.getIndex()));
                                pagaEdit.add(AttrApplier.buildRemoveLayoutEdit(document, object));
                                cellObjectSheet.attach(cellObjectSheet.activeEditor(), null);
                                cellObjectSheet.setObjectType(14);
                            }
                            app.imagecache.ShapeSnapshot src = new app.imagecache.ShapeSnapshot(36).capture(object);
                            object.setDataByPointer(null);
                            // The object becomes type 3 holding the chart, and the chart is
                            // pointed back at the object. Both links are needed.
                            object.setObjectType(3);
                            object.setViewRotateAngle(0.0F);
                            object.setDataByPointer(chartObject);
                            chartObject.setSolidObject(object);
                            AttrStyleApplier.applyStyleToObject(editorView, object, -1, -1, null);
                            object.setTextFullSize(0.0F, 0.0F, 0.0F, 0.0F);
                            // Shadow, reflection, shine line style and border width are all set to
                            // 0 after the style is applied, so the target snapshot captures them
                            // at 0.
                            object.setShadowAttLib(ListFormatUtil.setListAlignment(object.getShareAttLib(), object.getShadowAttRow(), object.getShadowAttLib(), 0));
                            object.setReflectAttLib(ShapeAttributes.setGroupId(object.getShareAttLib(), object.getReflectAttRow(), object.getReflectAttLib(), 0));
                            object.setShineAttLib(ShapeAttributes.setLineStyle(object.getShareAttLib(), object.getShineAttRow(), object.getShineAttLib(), 0));
                            // This reads the shine lib already changed on the line above, so both
                            // shine settings are kept.
                            object.setShineAttLib(ShapeAttributes.setBorderWidth(object.getShareAttLib(), object.getShineAttRow(), object.getShineAttLib(), 0));
                            app.imagecache.ShapeSnapshot dst = new app.imagecache.ShapeSnapshot(3).capture(object);
                            pagaEdit.add(new ShapeApplyCommand(document, object, src, dst));
                            pagaEdit.add(new ShapeApplyCommand().createToggleFlagCommand(document));

                            pagaEdit.end();
                            document.submitEdit(pagaEdit, "\u63d2\u5165\u56fe\u8868", true);
                            // Only an object that was type 7 is re-synchronized and put back into
                            // editing.
                            if (oldOType == 7) {
                                controller.synchronizeState(object);
                                controller.getView().beginEdit(object, false);
                            }

                            DropEvent event = new DropEvent(document.getCurrentPage(), 203, object);
                            document.addShapeListener(event);
                            int currentPage = document.getCurrentPage();
                            int count = document.getSelectionCount();
                            if (currentPage == 0 && count == 0) {
                                editor.getEditorView().repaint();
                            }
                        }
                    }
                } else {
                    // 插入表格
                    controller.select(object, true, false);

                    // A table is built only into an empty placeholder of type 21 or 25. An empty
                    // type 20 gets a chart instead. Anything else just starts text editing.
                    if (object.getPlaceHolderType() == 21 && !object.hasContent()
                            || object.getPlaceHolderType() == 25 && !object.hasContent()) {
                        TableSpec spec = null;
                        boolean flag = false;
                        // Integer[] data is read as {columns, rows}, while TableSpec takes (rows,
                        // columns). Arrays shorter than 2 fall back to the dialog.
                        if (data != null && data instanceof Integer[]) {
                            Integer[] sizes = (Integer[]) data;
                            if (sizes.length >= 2) {
                                int col = sizes[0];
                                int rows = sizes[1];
                                spec = new TableSpec(rows, col);
                                flag = true;
                            }
                        }
                        if (!flag) {
                            // The dialog starts from 2 rows by 5 columns and works on this spec.
                            // Its result is read back from spec below.
                            spec = new TableSpec(2, 5);
                            flag = new InsertTableDialog(editor.getApp().getMainFrame(), true, "\u63d2\u5165\u8868\u683c", spec).isApplied();
                        }
                        if (!flag) {
                            controller.synchronizeState(controller.getSelectedObjects());
                            return;
                        }

                        StyleDefaults.setCache(null);
                        if (mainCtrl.getActionManager().isSelected(288)) {
                            mainCtrl.getActionManager().setSelectedFlag(288, false);
                            controller.setFormatPainterMode(0);
                        }

                        ShapeUtil.refreshSelectionFlag(mainCtrl);

                        CompoundEdit pagaEdit = new CompoundEdit();
                        document.getEditContext().getCurrentEdit().attachEdit(pagaEdit);

                        ISolidObject[] objects = {object};
                        pagaEdit.add(new PictureLayoutEdit(controller, objects, 0));
                        pagaEdit.add(new PictureLayoutEdit(controller, objects, 2));

                        if (object.getShapeType() != 1) {
                            pagaEdit.add(document.getMediator().getUndoEditKit().createEdit(new ISolidObject[]{object}, 1, false));
                        }
                        // Placeholder 25 is first turned into a free table of type 13. Any
                        // vertical or horizontal flip is undone through recorded edits before the
                        // object is deleted and retyped.
                        if (object.getPlaceHolderType() == 25) {
                            controller.stopAll();
                            if (object.isVerticalFlip()) {
                                pagaEdit.add(ShapeTransforms.flipVertical(controller, new ISolidObject[]{object}));
                            }
                            if (object.isHorizontalFlip()) {
                                pagaEdit.add(ShapeTransforms.flipHorizontal(controller, new ISolidObject[]{object}));
                            }
                            pagaEdit.add(((EditMediator) editor.getMediator()).deleteObject(object));
                            pagaEdit.add(new PropertyChangeAction(object));
                            ChartSheet cellObjectSheet = (ChartSheet) object.getDataByPointer();
                            int datatype = cellObjectSheet.getObjectType();
                            if (datatype == 10) {
                                pagaEdit.add(new PropertyChangeAction(object.getCellObjectSheet(), object, 9, cellObjectSheet.getObjectType(), object.getDataPointer(), cellObjectSheet.getIndex()));
                                pagaEdit.add(AttrApplier.buildRemoveLayoutEdit(document, object));
                                cellObjectSheet.attach(cellObjectSheet.activeEditor(), null);
                                cellObjectSheet.setObjectType(14);
                            }
                            app.imagecache.ShapeSnapshot src = new app.imagecache.ShapeSnapshot(36).capture(object);
                            object.setDataByPointer(null);
                            object.setObjectType(13);
                            AttrTable shareAttLib = object.getShareAttLib();
                            int textAttRow = object.getTextAttRow();
                            AttrApplier.checkTextAttLib(object.getTextAttLib());
                            // The table text attribute lib is derived from the current text lib,
                            // after that lib has been checked.
                            int tableTextAttLib = AttrApplier.makeTableTextAttLib(shareAttLib, textAttRow, object.getTextAttLib());
                            // 设置自由表格
                            object.setPGFreeTable(true);
                            object.setTextAttLib(tableTextAttLib);
                            object.setViewRotateAngle(0.0F);
                            app.imagecache.ShapeSnapshot dst = new app.imagecache.ShapeSnapshot(13).capture(object);
                            pagaEdit.add(new ShapeApplyCommand(document, object, src, dst));
                            pagaEdit.add(new ShapeApplyCommand().createToggleFlagCommand(document));
                            DropEvent event = new DropEvent(object.getParent(), 203, object);
                            document.addShapeListener(event);
                            int currentPage = document.getCurrentPage();
                            int count = document.getSelectionCount();
                            if (currentPage == 0 && count == 0) {
                                editor.getEditorView().repaint();
                            }
                        } else {
                            // Other placeholders only record their bounds before the table is
                            // built.
                            pagaEdit.add(new ObjectBoundsAction(controller, new ISolidObject[]{object}));
                        }

                        int rows = spec.getRows();
                        int columns = spec.getColumns();
                        // A spec with zero or negative rows or columns inserts nothing.
                        if (rows <= 0 || columns <= 0) {
                            return;
                        }
                        AttrTable shareAttLib = object.getShareAttLib();
                        int textAttRow = object.getTextAttRow();
                        int textAttLib = object.getTextAttLib();
                        // If the text option flag is set, it is cleared to 0 before the table is
                        // built.
                        if (FlagUtil.isSet(TextAttributes.getTextOption(shareAttLib, textAttRow, textAttLib))) {
                            object.setTextAttLib(TextAttributes.setTextOption(shareAttLib, textAttRow, textAttLib, 0));
                        }
                        // The size is read before the type switch and becomes the table's width
                        // and height.
                        float width = object.getWidth();
                        float height = object.getHeight();
                        // 先以文本框进入编辑, 在其中建表
                        object.setObjectType(7);
                        TableStyleApplier.apply(editorView, object, 543, null);
                        document.getMediator().select(object, true);
                        Object oldData = null;
                        long oldOffset = -1L;
                        Object oldResult = null;
                        document.getMediator().getView().beginEdit(object);
                        TextEditor textEditor = (TextEditor) document.getMediator().getView().getEditor();
                        TextDocument textDoc = textEditor.getTextDocument();
                        long caret = textEditor.getCaretPosition();
                        textEditor.beginEdit();
                        // Property 11 stays true only while the table is inserted and is reset
                        // after endChange. The two calls must stay paired.
                        textDoc.setProperty(11, true);
                        int styleIndex = document.getStyleTable().findOrAddStyle("TABLE:", null, -1, 0, 0);
                        // Fill, shadow and reflect libs are recorded before insertTable so undo
                        // gets their values from before the insert.
                        pagaEdit.add(new AttrLibEdit(object,
                                new int[]{object.getFillAttLib(), object.getShadowAttLib(), object.getReflectAttLib()}));
                        textEditor.getActionManager().getTableActions()
                                .insertTable(object, caret, textDoc, rows, columns, width, height, styleIndex,
                                        object.getParent().getContentWidth(), object.getParent().getContentHeight());
                        ((EditableTextDocument) textDoc).remove(textDoc.getParagraphEnd(caret) - 1L, 1L);
                        TableLayoutUtil.layoutTable(object.getCellObjectSheet(), object);
                        textEditor.endEdit();
                        // The caret returns to the position read before the table was inserted.
                        textEditor.getCaret().setPosition(caret);
                        textEditor.refresh();
                        textDoc.setProperty(11, false);
                        object.setObjectType(13);
                        ObjectTypeAction typeAction = new ObjectTypeAction(object, 13);
                        // Bounds are recorded after layout so the final size is kept. The type
                        // action for 13 is added last.
                        pagaEdit.add(new ObjectBoundsAction(document.getMediator(), new ISolidObject[]{object}));
                        pagaEdit.add(typeAction);
                        pagaEdit.end();
                        document.submitEdit(pagaEdit, "\u63d2\u5165\u8868\u683c", true);
                        // The UI state refresh and change event are skipped in view mode.
                        if (!editor.isViewMode()) {
                            mainCtrl.uiState.update();
                            mainCtrl.getCommands().refresh(8388608);
                        }
                    } else if (object.getPlaceHolderType() == 20 && !object.hasContent()) {
                        insertChart(object, controller);
                    } else {
                        controller.getView().beginEdit();
                    }
                }
            } else {
                // 插入声音或影片
                if (!mainCtrl.isReady()) {
                    return;
                }
                // The old data pointer is read before any change and is passed to the final
                // ObjectTypeAction for undo.
                int oldData = object.getDataPointer();
                // Only an empty type 24 placeholder, or an oType of 131074, takes media. Any other
                // object is left unchanged.
                if (object.getPlaceHolderType() == 24 && !object.hasContent() || oType == 131074) {
                    String path = null;
                    if (data != null) {
                        if (data instanceof String[]) {
                            // Only the first path of a String[] is used.
                            path = ((String[]) data)[0];
                        } else if (data instanceof String) {
                            path = (String) data;
                        }
                    }
                    if (path == null) {
                        int os = UIConstants.OS;
                        path = ImageUtils.chooseMediaFileInDialog(editor.getApp(), 2);
                    }
                    boolean fromGraph = false;
                    if (path != null) {
                        String mediaPath = MediaInserter.copyMediaToCache(path);
                        StyleDefaults.setCache(null);
                        if (mainCtrl.getActionManager().isSelected(288)) {
                            mainCtrl.getActionManager().setSelectedFlag(288, false);
                            controller.setFormatPainterMode(0);
                        }

                        ShapeUtil.refreshSelectionFlag(mainCtrl);

                        // On OS 1 an unplayable file is refused. Files ending in .rm or .dat are
                        // refused whatever their case.
                        if (UIConstants.OS == 1 && !MediaInserter.isPlayableFile(mediaPath)) {
                            MessageBox.show("w10406");
                            return;
                        }
                        if (mediaPath != null && (mediaPath.toLowerCase().endsWith(".rm")
                                || mediaPath.toLowerCase().endsWith(".dat"))) {
                            MessageBox.show("c10387");
                            return;
                        }
                        try {
                            // Media types 127 and 0 are refused, with a different message when the
                            // object was type 5.
                            if (MediaInserter.getMediaType(mediaPath) == 127 || MediaInserter.getMediaType(mediaPath) == 0) {
                                if (oldOType == 5) {
                                    MessageBox.show("c10386");
                                    return;
                                }
                                MessageBox.show("c10387");
                                return;
                            }

                            editor.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            MediaObject2 mediaObj = new MediaObject2(mediaPath, true, true);
                            editor.setCursor(Cursor.getDefaultCursor());
                            // Type 1 media continues only once its image is ready. Types 2, 3 and
                            // 4 count as dynamic and give object type 5; all others give type 6.
                            if (MediaInserter.getMediaType(mediaPath) != 1 || mediaObj.imageReady) {
                                boolean isDynamic = MediaInserter.getMediaType(mediaPath) == 2
                                        || MediaInserter.getMediaType(mediaPath) == 3
                                        || MediaInserter.getMediaType(mediaPath) == 4;

                                CompoundEdit pagaEdit = new CompoundEdit();
                                document.getEditContext().getCurrentEdit().attachEdit(pagaEdit);

                                ISolidObject[] objects = {object};
                                pagaEdit.add(new PictureLayoutEdit(controller, objects, 0));
                                pagaEdit.add(new PictureLayoutEdit(controller, objects, 2));

                                if (object.getShapeType() != 1) {
                                    pagaEdit.add(document.getMediator().getUndoEditKit().createEdit(new ISolidObject[]{object}, 1, false));
                                }

                                DropEvent event = new DropEvent(object.getParent(), 203, object);
                                document.addShapeListener(event);

                                // Converting placeholder 25 sets fromGraph, so the final
                                // ObjectTypeAction uses 36 as the old type, matching the type 36
                                // source snapshot.
                                if (object.getPlaceHolderType() == 25) {
                                    fromGraph = true;
                                    controller.stopAll();
                                    IBaseShape shape = object.getShapeByPointer();
                                    if (shape != null && shape.isVerticalFlip()) {
                                        pagaEdit.add(ShapeTransforms.flipVertical(controller, new ISolidObject[]{object}));
                                    }
                                    pagaEdit.add(((EditMediator) editor.getMediator()).deleteObject(object));
                                    pagaEdit.add(new PropertyChangeAction(object));
                                    ChartSheet cellObjectSheet = (ChartSheet) object.getDataByPointer();
                                    int datatype = cellObjectSheet.getObjectType();
                                    if (datatype == 10) {
                                        pagaEdit.add(new PropertyChangeAction(object.getCellObjectSheet(), object, 9, cellObjectSheet.getObjectType(), object.getDataPointer(), cellObjectSheet.getIndex()));
                                        pagaEdit.add(AttrApplier.buildRemoveLayoutEdit(document, object));
                                        cellObjectSheet.attach(cellObjectSheet.activeEditor(), null);
                                        cellObjectSheet.setObjectType(14);
                                    }
                                    app.imagecache.ShapeSnapshot src = new app.imagecache.ShapeSnapshot(36).capture(object);
                                    object.setDataByPointer(null);
                                    object.setObjectType(isDynamic ? 5 : 6);
                                    object.setViewRotateAngle(0.0F);
                                    app.imagecache.ShapeSnapshot dst = new app.imagecache.ShapeSnapshot(isDynamic ? 5 : 6).capture(object);
                                    pagaEdit.add(new ShapeApplyCommand(document, object, src, dst));
                                    pagaEdit.add(new ShapeApplyCommand().createToggleFlagCommand(document));

                                    int currentPage = document.getCurrentPage();
                                    int count = document.getSelectionCount();
                                    if (currentPage == 0 && count == 0) {
                                        editor.getEditorView().repaint();
                                    }
                                }

                                mediaObj.setSheet(document.getDocument());
                                mediaObj.setSourcePath(mediaPath);
                                mediaObj.pendingLoad = true;
                                mediaObj.setSolidObject(object);
                                AttrStyleApplier.applyStyleToObject(editorView, object, -1, -1, null);
                                boolean addListener = false;
                                if (isDynamic) {
                                    ISolidObject control = (ISolidObject) mediaObj.getSolidObject();
                                    pagaEdit.add(new PictureLayoutEdit(document.getMediator(), new ISolidObject[]{control}, 10, true));
                                    if (MediaInserter.getMediaType(mediaPath) == 2 || MediaInserter.getMediaType(mediaPath) == 4) {
                                        SlideView activeView = document.getEditContext().getActiveView();
                                        if (activeView != null) {
                                            // The media size is divided by the view scales to get
                                            // model units. For example, a width of 320 at scale 2
                                            // gives w = 160.
                                            double xS = activeView.getViewScale2();
                                            double yS = activeView.getZoomScale2();
                                            double w = mediaObj.getBounds().getWidth() / xS;
                                            double h = mediaObj.getBounds().getHeight() / yS;
                                            // 居中放置并四周各留 3 的边距
                                            Rectangle2D rect = new Rectangle2D.Double(object.getX()
                                                    + object.getWidth() / 2.0F - w / 2.0 - 3.0,
                                                    object.getY() + object.getHeight() / 2.0F - h / 2.0 - 3.0,
                                                    w + 6.0, h + 6.0);
                                            control.setBounds((float) rect.getX(), (float) rect.getY(),
                                                    (float) rect.getWidth(), (float) rect.getHeight());
                                        }
                                    }

                                    control.setDataByPointer(mediaObj);
                                    document.getMediator().select(control, true, false);

                                    if (MediaInserter.getMediaType(mediaPath) == 2 || MediaInserter.getMediaType(mediaPath) == 4) {
                                        AnimationEffect effect = new AnimationEffect(document.getCurrentPage().getModel());
                                        effect.setEffectTypeAndId(4, 0);
                                        effect.setRepeatType(control.getObjectID());

                                        AnimationItemList animationList = document.getCurrentPage().getAnimationList();
                                        // Answering 0 puts a direction 2 effect into the scheme,
                                        // with the scheme range recorded before and after. Any
                                        // other answer adds a direction 0 effect to the list,
                                        // ordered by the control's object ID.
                                        if (MessageBox.show("q50388") == 0) {
                                            AnimationScheme animationScheme = animationList.getScheme();
                                            AnimationEdit effectEdit = new AnimationEdit(animationList, document, 1);
                                            effectEdit.recordBefore(animationScheme.getStart(), animationScheme.getEnd());
                                            effect.setDirection(2);
                                            animationScheme.putEffect(control.getObjectID(), effect);
                                            effectEdit.recordAfter(animationScheme.getStart(), animationScheme.getEnd());
                                            pagaEdit.add(effectEdit);
                                        } else {
                                            effect.setDirection(0);
                                            effect.setOrder(control.getObjectID());
                                            pagaEdit.add(animationList.addEffect(control.getObjectID(), effect));
                                        }
                                    }

                                    DropEvent event1 = new DropEvent(document.getCurrentPage(), 200, control);
                                    document.addShapeListener(event1);

                                    document.getMediator().synchronizeState(control);
                                    ChartElement elementAni = new ChartElement(control.getCellObjectSheet(), 0);
                                    ChartElement elementVideo = new ChartElement(control.getCellObjectSheet(), 1);

                                    // The control gets element 0 as its click action, in state 4
                                    // with a fixed label, and element 1 as its move action.
                                    elementAni.setState(4);
                                    elementAni.setLabel("\u64ad\u653e");
                                    control.setActionClickByPointer(elementAni);
                                    control.setActionMoveByPointer(elementVideo);
                                } else if (MediaInserter.getMediaType(mediaPath) == 1) {
                                    // Only media that is already loading is set up here. Otherwise
                                    // the edit is neither ended nor submitted in this method; the
                                    // shape controller is registered on the media object instead.
                                    if (mediaObj.isLoading()) {
                                        ISolidObject control = (ISolidObject) mediaObj.getSolidObject();
                                        control.setDataByPointer(mediaObj);
                                        document.getMediator().select(control, true, false);
                                        pagaEdit.add(new PictureLayoutEdit(document.getMediator(), new ISolidObject[]{control}, 10, true));
                                        if (document.getEditContext().getActiveView() != null) {
                                            Rectangle2D bounds = SlideUtils.computeShapeBounds(mediaObj, object);
                                            if (bounds != null) {
                                                control.setBounds((float) bounds.getX(), (float) bounds.getY(),
                                                        (float) bounds.getWidth(), (float) bounds.getHeight());
                                            }
                                        }
                                        // 去掉线属性
                                        control.setLineOtherLib(LineAttributes.setFlag(control.getShareAttLib(),
                                                control.getFillAttRow(), control.getLineOtherLib(), false));

                                        AnimationItemList animationList = document.getCurrentPage().getAnimationList();
                                        // The scheme effect is optional, but a type (4, 1) effect
                                        // is always added to the list.
                                        if (MessageBox.show("q50367") == 0) {
                                            AnimationScheme animationScheme = animationList.getScheme();
                                            AnimationEdit effectEdit = new AnimationEdit(animationList, document, 1);
                                            effectEdit.recordBefore(animationScheme.getStart(), animationScheme.getEnd());
                                            AnimationEffect effect = new AnimationEffect(document.getCurrentPage().getModel());
                                            effect.setDirection(2);
                                            effect.setEffectTypeAndId(4, 0);
                                            effect.setRepeatType(control.getObjectID());
                                            animationScheme.putEffect(control.getObjectID(), effect);
                                            effectEdit.recordAfter(animationScheme.getStart(), animationScheme.getEnd());
                                            pagaEdit.add(effectEdit);
                                        }

                                        AnimationEffect effect = new AnimationEffect(document.getCurrentPage().getModel());
                                        effect.setDirection(0);
                                        effect.setEffectTypeAndId(4, 1);
                                        effect.setRepeatType(control.getObjectID());
                                        effect.setOrder(control.getObjectID());
                                        pagaEdit.add(animationList.addEffect(control.getObjectID(), effect));

                                        DropEvent event1 = new DropEvent(document.getCurrentPage(), 200, control);
                                        document.addShapeListener(event1);

                                        document.getMediator().synchronizeState(control);
                                        ChartElement elementAni = new ChartElement(control.getCellObjectSheet(), 0);
                                        ChartElement elementVideo = new ChartElement(control.getCellObjectSheet(), 1);
                                        elementAni.setState(4);
                                        elementAni.setLabel("\u64ad\u653e");
                                        control.setActionClickByPointer(elementAni);
                                        control.setActionMoveByPointer(elementVideo);
                                    } else {
                                        addListener = true;
                                        mediaObj.addListener(document.getMediator());
                                    }
                                }
                                // The old type is 36 when the object came from placeholder 25;
                                // otherwise it is the type the object had on entry.
                                if (!addListener) {
                                    ObjectTypeAction action = new ObjectTypeAction(object, fromGraph ? 36 : oldOType, oldData);
                                    Object oldValue = null;
                                    String titie;
                                    // The undo title depends only on whether the old type was 5,
                                    // not on the media type.
                                    if (oldOType == 5) {
                                        titie = "\u63d2\u5165\u58f0\u97f3";
                                    } else {
                                        titie = "\u63d2\u5165\u5f71\u7247";
                                    }
                                    pagaEdit.add(action);
                                    pagaEdit.end();
                                    document.submitEdit(pagaEdit, titie, true);
                                }
                                return;
                            }
                            MessageBox.show("c10387");
                            return;
                        } catch (Exception e2) {
                            MessageBox.show("c10387");
                            return;
                        }
                    }
                }
            }
        } else if ((object.getPlaceHolderType() == 22 || oType == 131073) && !object.hasContent()) {
            // 插入图片
            String[] sPath = null;
            if (data != null) {
                if (data instanceof String[]) {
                    sPath = (String[]) data;
                } else if (data instanceof String) {
                    sPath = new String[]{(String) data};
                }
            }
            if (sPath == null) {
                sPath = ImageUtils.chooseImages(editor.getApp(), editor.getApp().getMainFrame());
            }
            if (sPath != null && sPath.length > 0) {
                StyleDefaults.setCache(null);
                if (mainCtrl.getActionManager().isSelected(288)) {
                    mainCtrl.getActionManager().setSelectedFlag(288, false);
                    controller.setFormatPainterMode(0);
                }

                ShapeUtil.refreshSelectionFlag(mainCtrl);

                document.getMediator().select(object, true, false);

                CompoundEdit pagaEdit = new CompoundEdit();
                document.getEditContext().getCurrentEdit().attachEdit(pagaEdit);

                ISolidObject[] objects = {object};
                pagaEdit.add(new PictureLayoutEdit(controller, objects, 0));
                pagaEdit.add(new PictureLayoutEdit(controller, objects, 2));

                // Paths are walked from last to first. The last path fills the placeholder itself
                // and the rest go through insertPicture, with the final flag set only for index 0.
                // For example, with 3 paths, index 2 fills the placeholder, and 1 and 0 become new
                // pictures, with 0 flagged.
                for (int sState = sPath.length - 1; sState >= 0; sState--) {
                    String spath = sPath[sState];
                    if (sState == sPath.length - 1) {
                        Object oldValue = null;
                        SolidContentInterface content;
                        // The conversion runs when the data is a ChartSheet or the placeholder is
                        // type 25. The cast below assumes a ChartSheet in both cases.
                        if ((content = object.getDataByPointer()) instanceof ChartSheet
                                || object.getPlaceHolderType() == 25) {
                            controller.stopAll();
                            pagaEdit.add(((EditMediator) editor.getMediator()).deleteObject(object));
                            pagaEdit.add(new PropertyChangeAction(object));
                            ChartSheet cellObjectSheet = (ChartSheet) content;
                            int datatype = cellObjectSheet.getObjectType();
                            if (datatype == 10) {
                                pagaEdit.add(new PropertyChangeAction(object.getCellObjectSheet(), object, 9, cellObjectSheet.getObjectType(), object.getDataPointer(), cellObjectSheet.getIndex()));
                                pagaEdit.add(AttrApplier.buildRemoveLayoutEdit(document, object));
                                cellObjectSheet.attach(cellObjectSheet.activeEditor(), null);
                                cellObjectSheet.setObjectType(14);
                            }
                            app.imagecache.ShapeSnapshot src = new app.imagecache.ShapeSnapshot(36).capture(object);
                            // An empty Picture is attached so the cast below finds a Picture and
                            // only has to set its path. Style type and index are reset to -1
                            // before the style is applied.
                            Picture emptyPicture = new Picture();
                            emptyPicture.setSheet(object.getCellObjectSheet());
                            object.setDataByPointer(emptyPicture);
                            object.setObjectType(0);
                            object.setShapeStyleType(-1);
                            object.setShapeStyleIndex(-1);
                            AttrStyleApplier.applyStyleToObject(editorView, object, -1, -1, null);
                            app.imagecache.ShapeSnapshot dst = new app.imagecache.ShapeSnapshot(0).capture(object);
                            pagaEdit.add(new ShapeApplyCommand(document, object, src, dst));
                            pagaEdit.add(new ShapeApplyCommand().createToggleFlagCommand(document));
                            int currentPage = document.getCurrentPage();
                            int count = document.getSelectionCount();
                            if (currentPage == 0 && count == 0) {
                                editor.getEditorView().repaint();
                            }
                        }
                        pagaEdit.add(new ObjectTypeAction(object, spath));

                        // The data must be a Picture or null here; anything else throws on this
                        // cast.
                        Picture image = (Picture) object.getDataByPointer();
                        if (image != null) {
                            image.setPath(spath);
                        } else {
                            image = new Picture(controller.getMainControl(), spath, object.getCellObjectSheet());
                            object.setDataByPointer(image);
                        }

                        pagaEdit.add(new PictureLayoutEdit(document.getMediator(), new ISolidObject[]{object}, 10, true));
                        Rectangle2D bounds = SlideUtils.computeShapeBounds(image, object);
                        ISolidObject control = (ISolidObject) image.getSolidObject();
                        if (bounds != null) {
                            control.setBounds((float) bounds.getX(), (float) bounds.getY(), (float) bounds.getWidth(),
                                    (float) bounds.getHeight());
                        }
                        control.setLockRatio(1);
                        DropEvent event = new DropEvent(object.getParent(), 203, object);
                        document.addShapeListener(event);
                        document.getMediator().synchronizeState(object);
                        SlideDao.recordPath(spath);
                    } else {
                        pagaEdit.add(insertPicture(sPath[sState], false, sState == 0));
                    }
                }
                pagaEdit.end();
                document.getEditContext().getCurrentEdit().setStatusText("\u63d2\u5165\u56fe\u7247");
                editor.getApp().getOptions().save();
                return;
            }
        }
    }

    public void insertObject(ISolidObject object) {
        applyToObject(object, -1);
    }

    /**
     * Insert a chart sized to the given object and bind its sheet data to it.
     */
    private void insertChart(ISolidObject object, ShapeController controller) {
        ISheetData sheetCell = (ISheetData) ReflectUtil.newInstanceWithArgs("g.a4.f.j",
                editor.getApp().getSheetContext().getOwner(), 10, 6,
                ((EditMediator) controller).getZoomScale());
        int objectId = ChartUtils.createChartWithData(sheetCell.getCell()).getObjectID();
        sheetCell.setPageCount(objectId);

        // Adding 0.5 before truncating rounds to the nearest cell. For example, a width of 100
        // over a column width of 40 is 2.5, which gives 3 columns.
        int cols = (int)(object.getWidth() / sheetCell.getCell().getColumnWidth() + 0.5);
        int rows = (int)(object.getHeight() / sheetCell.getCell().getRowHeight() + 0.5);
        sheetCell.setRowCount(rows);
        sheetCell.setColumnCount(cols);

        // The data is bound to the object before the undo edit is recorded and the drop event is
        // fired.
        object.setDataByPointer(sheetCell);
        CompoundEdit editItem = new CompoundEdit();
        editItem.addEdit(new ObjectTypeAction(object, 14));
        document.fireUndoableEditUpdate(editItem, "插入图表");

        DropEvent event = new DropEvent(document.getCurrentPage(), 203, object);
        document.addShapeListener(event);
    }

    /**
     * Show or hide annotations.
     */
    public void setAnnotationsVisible(boolean show) {
        // The edit captures the current visibility before it is changed. Swapping these two lines
        // would record the new value as both old and new.
        CommentVisibilityEdit editItem = new CommentVisibilityEdit(document, document.isCommentsVisible(), show);

        document.setCommentsVisible(show);

        // The app setting and the panel field are kept in step with the document flag.
        editor.getApp().getOptions().setState(82, show);
        editor.commentsVisible = show;
        editor.repaint();
        document.fireUndoableEditUpdate(editItem, "显示/隐藏批注");
    }

    public void refreshView(int mode) {
        document.getSystemContext();
        // The view is not updated in silent mode.
        if (!AppContext2.silentMode) {
            editor.applyViewMode(mode);
        }
    }

    public void selectPage(int index, boolean keepCurrent) {
        editor.selectSlide(index, false, keepCurrent);
    }

    /**
     * Paste presentation clips after the last selected page.
     */
    public void pasteItems(SheetModel[] clips, DocumentModel target, boolean keepSource) {
        pasteItemsAt(clips, target, keepSource, -2);
    }

    /**
     * Paste presentation clips at the requested page position.
     */
    public void pasteItemsAt(SheetModel[] clips, DocumentModel target, boolean keepSource, int page) {
        editor.getApp().pasteFlag = false;
        CompoundEdit pasteEdit = new CompoundEdit();
        CompoundEdit copyEdit = new CompoundEdit();
        ClipItem clipItem = ClipCopier.getInstance().copyItems(clips, target, -1);
        // Fonts from the clip are merged into the document's font table and loaded before pasting,
        // so pasted text can resolve them.
        if (ShapeClipHelper.copyFontSettings(clipItem.getDataBinder(), document.getFontContext().getFontTable())) {
            FontUtils.loadFonts(document.getFontContext().getFontTable());
        }

        boolean animate = true;
        int insertIndex;
        // page -1 inserts at 0 without animation, page 0 or above inserts at that page with
        // animation, and anything below -1 inserts at the last selected index. For example, a
        // selection of {1, 4} gives 4, and no selection gives 0.
        if (page >= -1) {
            if (page == -1) {
                animate = false;
            }
            insertIndex = animate ? page : 0;
        } else {
            int[] selected = document.getSelectedIndexes();
            insertIndex = selected == null || selected.length <= 0 ? 0 : selected[selected.length - 1];
        }

        // beginPaste and endPaste bracket the paste.
        PasteHandler.getInstance().beginPaste(document);
        // Animation is also turned off when view mode 0 has no focused item but focus is on a gap.
        if (editor.getViewMode() == 0 && editor.getFocusIndex() == -1 && editor.hasGapFocus()) {
            animate = false;
        }
        PasteHandler.getInstance().pasteClips(
                document.getSlideContainer(), clipItem, insertIndex, document, animate, copyEdit, pasteEdit, keepSource ? 2 : 1, 1);
        if (editor.getViewMode() == 2 && editor.getOutlinePanel() != null && editor.getDocument().getViewMode() == 1) {
            editor.showOutlineMode();
        }
        PasteHandler.getInstance().endPaste(document);
    }

    /**
     * Compare the attributes across the given range; returns 0 when they differ.
     */
    public int compareRange(TextDocument model, long startOffset, long endOffset, int compareType) {
        CellFormat format = model.getEditor();
        if (startOffset == endOffset) {
            long cursor = startOffset;
            long runEnd = model.getStyleRun(startOffset).getEndOffset(model);
            if (cursor > DocumentViewUtils.getStartPosition(model, cursor) && cursor != runEnd) {
                cursor--;
            }
            long index = ShapeLayoutUtil.findNearestPosition(model, cursor);
            TextRun textRun = model.getLeafElement(index);
            TextRun styleRun = model.getStyleRun(index);
            if (styleRun != null) {
                short[] styleAttrs = styleRun.getRawAttributes(model);
                if (textRun != null) {
                    return format.compareAttributes(textRun.getRawAttributes(model), styleAttrs, compareType, false);
                }
            }
            return 0;
        }

        int result = 0;
        CellCursor startCursor;
        CellCursor cursor = startCursor = model.createCursor(startOffset);
        if (cursor == null) {
            return 0;
        }

        TextRun startStyle = cursor.getLeftRun();
        // Scanning is capped; past the cap the result found so far is returned.
        for (int guard = 0; cursor != null && cursor.getOffset() < endOffset && guard <= 50000; guard++) {
            TextRun leftStyle = cursor.getLeftRun();
            TextRun rightStyle = cursor.rightRun;
            if (startStyle == leftStyle) {
                result = format.compareAttributes(leftStyle.getRawAttributes(model),
                        rightStyle.getRawAttributes(model), compareType, false);
            } else {
                int compareResult = format.compareAttributes(leftStyle.getRawAttributes(model),
                        rightStyle.getRawAttributes(model), compareType, false);
                if (compareResult != result) {
                    CellCursor.release(startCursor);
                    return 0;
                }
            }

            CellCursor next = cursor.next();
            if (next != null) {
                // startCursor always follows the last non-null cursor, so the release below is
                // never passed null.
                startCursor = next;
            }
            cursor = next;
        }

        CellCursor.release(startCursor);
        return result;
    }

    /**
     * Move the selected items to a target position.
     */
    public void dragItems(DocumentModel targetDoc, int targetPos, boolean isMove, boolean applyFormat) {
        SlideLayout[] selection = targetDoc.collectSelectionArray();
        if (selection == null || selection.length == 0) {
            return;
        }
        // The first selected item decides the mode for the whole selection: top-level items are
        // reordered by id, and other items are moved between parents.
        boolean shapeMode = selection[0].isTopLevel();
        boolean atStart = targetPos == 0;
        // The target is the item just before targetPos, or its parent when that item is a child.
        // At position 0 it is the item at targetPos.
        SlideLayout prevItem = atStart ? null : targetDoc.getObjectAtPosition(targetPos - 1);
        SlideLayout targetItem;
        if (prevItem != null && !prevItem.isTopLevel()) {
            targetItem = prevItem.getParentLayout();
        } else {
            targetItem = prevItem != null ? prevItem : targetDoc.getObjectAtPosition(targetPos);
        }
        int targetItemId = targetItem.getId();

        CompoundEdit undoEdit = null;
        if (applyFormat) {
            undoEdit = new CompoundEdit();
            // The compound edit is registered before any change, so moves and placements below can
            // add to it. It stays null when applyFormat is false.
            targetDoc.getMediator().getUndoSupport().registerEdit(undoEdit);
            undoEdit.addEdit(new ObjectsUpdateAction(targetDoc, selection, shapeMode, true));
        }

        if (shapeMode) {
            // The new order is: unselected ids up to the target, then the selection in its own
            // order, then the remaining unselected ids. Every selected id must be in ids for this
            // to fill reorder exactly. For example, ids [5,6,7,8], selection [8] and target 6 give
            // [5,6,8,7].
            int[] ids = targetDoc.getObjectIds();
            int[] newOrder = new int[selection.length];
            for (int i = 0, len = selection.length; i < len; i++) {
                newOrder[i] = selection[i].getId();
            }
            int[] reorder = new int[ids.length];
            int j = 0;
            int idx = ArrayUtils2.indexOf(ids, targetItemId);
            // At the start the selection goes before the target; otherwise it goes after it.
            if (atStart) {
                for (int i = 0; i < idx; i++) {
                    if (ArrayUtils2.indexOf(newOrder, ids[i]) == -1) {
                        reorder[j++] = ids[i];
                    }
                }
                System.arraycopy(newOrder, 0, reorder, j, newOrder.length);
                j += newOrder.length;
                if (idx < ids.length - 1) {
                    for (int i = idx, len = ids.length; i < len; i++) {
                        if (ArrayUtils2.indexOf(newOrder, ids[i]) == -1) {
                            reorder[j++] = ids[i];
                        }
                    }
                }
            } else {
                for (int i = 0; i <= idx; i++) {
                    if (ArrayUtils2.indexOf(newOrder, ids[i]) == -1) {
                        reorder[j++] = ids[i];
                    }
                }
                System.arraycopy(newOrder, 0, reorder, j, newOrder.length);
                j += newOrder.length;
                if (idx < ids.length - 1) {
                    for (int i = idx + 1, len = ids.length; i < len; i++) {
                        if (ArrayUtils2.indexOf(newOrder, ids[i]) == -1) {
                            reorder[j++] = ids[i];
                        }
                    }
                }
            }
            targetDoc.setObjectIds(reorder);
        } else {
            // prevItem is dereferenced here, so moves of child items need targetPos above 0. A
            // top-level prevItem means the drop lands on a parent, so the first child slot (0) is
            // used.
            int insertIdx = prevItem.isTopLevel() ? 0 : targetItem.indexOfChild(prevItem) + 1;
            boolean firstBefore = true;
            int oldParentId;
            for (int i = 0, len = selection.length; i < len; i++) {
                SlideLayout item = selection[i];
                oldParentId = item.getParentId();
                if (oldParentId == targetItemId) {
                    int oldIdx = targetItem.indexOfChild(item);
                    // If the first moved sibling sat before the insertion point, the index drops
                    // by one, because removing it closes the gap. Later siblings that came from
                    // after the point push the index up by one, which keeps their selection order.
                    if (firstBefore) {
                        insertIdx = oldIdx < insertIdx ? insertIdx - 1 : insertIdx;
                        firstBefore = false;
                    } else {
                        insertIdx = oldIdx > insertIdx ? insertIdx + 1 : insertIdx;
                    }
                    if (applyFormat) {
                        undoEdit.addEdit(new CellMoveCommand(targetDoc, targetItemId, oldIdx, targetItemId, item.getId()));
                    }
                    targetItem.restoreOrder(item.getId(), insertIdx);
                } else {
                    // After the first same-parent move, an item from another parent goes one slot
                    // past it. The first foreign item advances the index for whoever follows it.
                    if (!firstBefore) {
                        insertIdx++;
                    }
                    PresentationSlide[] subItems = item.getSlides();
                    SlideUtils.placeItem((GridKey) targetItem, selection[i], insertIdx, false, isMove, undoEdit)
                            .setInserted(false);
                    if (subItems != null && subItems.length > 0) {
                        // Sub-slides get attributes applied again after their item is placed under
                        // the new parent.
                        for (PresentationSlide subItem : subItems) {
                            AttrApplier.apply(subItem, true);
                        }
                    }
                    if (firstBefore) {
                        insertIdx++;
                    }
                }
            }
        }

        if (applyFormat) {
            // The update actions with true and false bracket every move, so undo and redo restore
            // the state before and after the drag.
            undoEdit.addEdit(new ObjectsUpdateAction(targetDoc, selection, shapeMode, false));
            undoEdit.end();
            targetDoc.submitEdit(undoEdit, "拖放", true);
        }

        // The event type depends on the mode, so listeners can tell reordering from re-parenting.
        SlideEvent event = new SlideEvent(this, shapeMode ? 111 : 129);
        event.setItems(selection);
        targetDoc.setActionSink(event);
    }

    /**
     * Insert a new annotation on the current page.
     */
    public Comment2 insertAnnotation() {
        if (document == null) return null;

        ItemAssistant assistant = document.getOrCreateCache(true);
        // The previous current index is read first so the event can report it.
        int oldIndex = assistant.getCurrentIndex();
        CompoundEdit editItem = new CompoundEdit();

        int pageId = document.getLastObject().getId();

        // The page's tables are shallow-cloned before and after the change. Without the clones,
        // the undo edit would hold the live tables that the assistant keeps mutating. Null tables
        // stay null.
        Hashtable oldIndexMap = assistant.getIndexMap(pageId);
        ArrayList oldOrderList = (ArrayList) assistant.getOrderList(pageId);
        if (oldIndexMap != null) {
            oldIndexMap = (Hashtable) oldIndexMap.clone();
        }
        if (oldOrderList != null) {
            oldOrderList = (ArrayList) oldOrderList.clone();
        }
        int oldMaxIndex = assistant.getMaxIndex(pageId);

        Comment2 comment = assistant.findFreePosition(pageId,
                (float)document.getMediator().getView().getViewScale());

        document.getSystemContext();
        // The new comment becomes current only outside silent mode.
        if (!AppContext2.silentMode) {
            assistant.setCurrentItem(comment);
        }

        Hashtable newIndexMap = assistant.getIndexMap(pageId);
        ArrayList newOrderList = (ArrayList) assistant.getOrderList(pageId);
        if (newIndexMap != null) {
            newIndexMap = (Hashtable) newIndexMap.clone();
        }
        if (newOrderList != null) {
            newOrderList = (ArrayList) newOrderList.clone();
        }
        int newMaxIndex = assistant.getMaxIndex(pageId);

        editItem.addEdit(new ObjectEditAction(document, comment,
                oldIndexMap, oldOrderList, oldMaxIndex,
                newIndexMap, newOrderList, newMaxIndex, true));
        editItem.end();

        SlideEvent event = new SlideEvent(this, 350);
        event.setItemIndex(comment.getSerial());
        event.setPreviousItemIndex(oldIndex);
        document.setActionSink(event);

        document.fireUndoableEditUpdate(editItem, "插入批注");

        return comment;
    }

    /**
     * Insert a new annotation with specified text.
     */
    public Comment2 insertAnnotationWithText(int fromIndex, String text, boolean newAdded) {
        if (document == null) return null;

        ItemAssistant assistant = document.getOrCreateCache(true);
        int oldIndex = assistant.getCurrentIndex();
        CompoundEdit editItem = new CompoundEdit();

        int pageId = document.getLastObject().getId();

        Hashtable oldIndexMap = assistant.getIndexMap(pageId);
        ArrayList oldOrderList = (ArrayList) assistant.getOrderList(pageId);
        if (oldIndexMap != null) {
            oldIndexMap = (Hashtable) oldIndexMap.clone();
        }
        if (oldOrderList != null) {
            oldOrderList = (ArrayList) oldOrderList.clone();
        }
        int oldMaxIndex = assistant.getMaxIndex(pageId);

        Comment2 comment;
        // newAdded duplicates the comment at fromIndex, or the current comment when fromIndex is
        // negative. Otherwise a new comment is placed at a free position. The current item is not
        // changed here.
        if (newAdded) {
            Comment2 source = fromIndex >= 0 ? assistant.getItem(fromIndex) : assistant.getCurrentItem();
            comment = assistant.duplicateItem(source);
            comment.setText(text);
        } else {
            comment = assistant.findFreePosition(pageId,
                    (float)document.getMediator().getView().getViewScale());
            comment.setText(text);
        }

        Hashtable newIndexMap = assistant.getIndexMap(pageId);
        ArrayList newOrderList = (ArrayList) assistant.getOrderList(pageId);
        if (newIndexMap != null) {
            newIndexMap = (Hashtable) newIndexMap.clone();
        }
        if (newOrderList != null) {
            newOrderList = (ArrayList) newOrderList.clone();
        }
        int newMaxIndex = assistant.getMaxIndex(pageId);

        editItem.addEdit(new ObjectEditAction(document, comment,
                oldIndexMap, oldOrderList, oldMaxIndex,
                newIndexMap, newOrderList, newMaxIndex, true));
        editItem.end();

        document.fireUndoableEditUpdate(editItem, "插入批注");

        SlideEvent event = new SlideEvent(this, 350);
        event.setItemIndex(comment.getSerial());
        event.setPreviousItemIndex(oldIndex);
        document.setActionSink(event);

        return comment;
    }

    /**
     * Delete an annotation, or the current one when none is given.
     */
    public Comment2 deleteAnnotation(Comment2 comment) {
        if (document == null) return null;
        if (document.getSystemContext().isReadOnly()) return null;

        ItemAssistant assistant = document.getOrCreateCache(true);

        // With no argument, the current comment is deleted. If there is none, nothing happens.
        if (comment == null) {
            comment = assistant.getCurrentItem();
        }
        if (comment == null) return null;

        CompoundEdit editItem = new CompoundEdit();
        int pageId = document.getLastObject().getId();

        Hashtable oldIndexMap = assistant.getIndexMap(pageId);
        ArrayList oldOrderList = (ArrayList) assistant.getOrderList(pageId);
        if (oldIndexMap != null) {
            oldIndexMap = (Hashtable) oldIndexMap.clone();
        }
        if (oldOrderList != null) {
            oldOrderList = (ArrayList) oldOrderList.clone();
        }
        int oldMaxIndex = assistant.getMaxIndex(pageId);

        assistant.detachItem(comment.getSerial());

        // Current and highlighted items are cleared only for a comment with link index -1 that is
        // current.
        if (comment.getLinkIndex() == -1 && assistant.getCurrentItem() == comment) {
            assistant.setCurrentItem(null);
            assistant.setHighlightedItem(null);
        }

        Hashtable newIndexMap = assistant.getIndexMap(pageId);
        ArrayList newOrderList = (ArrayList) assistant.getOrderList(pageId);
        if (newIndexMap != null) {
            newIndexMap = (Hashtable) newIndexMap.clone();
        }
        if (newOrderList != null) {
            newOrderList = (ArrayList) newOrderList.clone();
        }
        int newMaxIndex = assistant.getMaxIndex(pageId);

        editItem.addEdit(new ObjectEditAction(document, comment,
                oldIndexMap, oldOrderList, oldMaxIndex,
                newIndexMap, newOrderList, newMaxIndex, false));
        editItem.end();

        document.fireUndoableEditUpdate(editItem, "删除批注");

        SlideEvent event = new SlideEvent(this, 351);
        event.setItemIndex(comment.getSerial());
        document.setActionSink(event);

        return comment;
    }

    /**
     * Delete current page's annotations.
     */
    public void deleteCurrentAnnotation() {
        PresentationSlide page = document.getLastObject();
        if (page != null) {
            deleteAnnotationAt(page.getId());
        }
    }

    /**
     * Delete annotations at specified page.
     */
    public void deleteAnnotationAt(int pageId) {
        if (document == null) return;
        if (document.getSystemContext().isReadOnly()) return;

        ItemAssistant assistant = document.getOrCreateCache(true);
        // A page without comments yields no undo edit and no event.
        if (!assistant.hasItems(pageId)) return;

        CompoundEdit editItem = new CompoundEdit();

        Hashtable oldIndexMap = assistant.getIndexMap(pageId);
        ArrayList oldOrderList = (ArrayList) assistant.getOrderList(pageId);
        if (oldIndexMap != null) {
            oldIndexMap = (Hashtable) oldIndexMap.clone();
        }
        if (oldOrderList != null) {
            oldOrderList = (ArrayList) oldOrderList.clone();
        }
        int oldMaxIndex = assistant.getMaxIndex(pageId);

        assistant.clearGroup(pageId);
        assistant.setCurrentItem(null);
        assistant.setHighlightedItem(null);

        Hashtable newIndexMap = assistant.getIndexMap(pageId);
        ArrayList newOrderList = (ArrayList) assistant.getOrderList(pageId);
        if (newIndexMap != null) {
            newIndexMap = (Hashtable) newIndexMap.clone();
        }
        if (newOrderList != null) {
            newOrderList = (ArrayList) newOrderList.clone();
        }
        int newMaxIndex = assistant.getMaxIndex(pageId);

        editItem.addEdit(new ObjectEditAction(document, -1, pageId,
                oldIndexMap, oldOrderList, oldMaxIndex,
                newIndexMap, newOrderList, newMaxIndex, false));
        editItem.end();

        document.fireUndoableEditUpdate(editItem, "删除批注");

        SlideEvent event = new SlideEvent(this, 351);
        // Item index -1 marks that the whole page or document was affected, not one comment.
        event.setItemIndex(-1);
        document.setActionSink(event);
    }

    /**
     * Delete all annotations after confirmation.
     */
    public void deleteAllAnnotations() {
        if (document == null) return;
        if (document.getSystemContext().isReadOnly()) return;

        ItemAssistant assistant = document.getOrCreateCache(true);
        if (!assistant.hasAnyItems()) return;

        // Only a return of 0 from the prompt goes ahead with the deletion.
        if (MessageBox.show("c51991") != 0) return;

        CompoundEdit editItem = new CompoundEdit();

        // The three document-wide tables are snapshotted instead of the per-page ones, because
        // every page is cleared.
        Hashtable oldIdMap = assistant.getIdMap();
        Hashtable oldPageMap = assistant.getPageMap();
        Hashtable oldGroupMap = assistant.getGroupMap();
        if (oldIdMap != null) oldIdMap = (Hashtable) oldIdMap.clone();
        if (oldPageMap != null) oldPageMap = (Hashtable) oldPageMap.clone();
        if (oldGroupMap != null) oldGroupMap = (Hashtable) oldGroupMap.clone();

        assistant.clearAll();
        assistant.setCurrentItem(null);
        assistant.setHighlightedItem(null);

        Hashtable newIdMap = assistant.getIdMap();
        Hashtable newPageMap = assistant.getPageMap();
        Hashtable newGroupMap = assistant.getGroupMap();
        if (newIdMap != null) newIdMap = (Hashtable) newIdMap.clone();
        if (newPageMap != null) newPageMap = (Hashtable) newPageMap.clone();
        if (newGroupMap != null) newGroupMap = (Hashtable) newGroupMap.clone();

        editItem.addEdit(new ObjectEditAction(document,
                oldIdMap, oldPageMap, oldGroupMap,
                newIdMap, newPageMap, newGroupMap));
        editItem.end();

        document.fireUndoableEditUpdate(editItem, "删除批注");

        SlideEvent event = new SlideEvent(this, 351);
        event.setItemIndex(-1);
        document.setActionSink(event);
    }

    /**
     * Go to next annotation.
     */
    public Comment2 gotoNextAnnotation() {
        if (document == null) return null;
        if (document.getSystemContext().isReadOnly()) return null;

        ItemAssistant assistant = document.getOrCreateCache(true);

        Comment2 comment = assistant.getPreviousItem();
        // When no further comment is found, the prompt decides whether to wrap. Return 0 continues
        // from the last item.
        if ((comment == null) && (MessageBox.show("c51989") == 0)) {
            comment = assistant.getLastItem();
        }
        if (comment == null) return null;

        int oldIndex = document.getLayerCount();
        int newIndex = document.indexOfId(comment.getSheetId());

        // Moving to another page fires a page event with the old page. Staying on the page fires
        // an item event with the old and new serials.
        if (oldIndex != newIndex) {
            document.setZoomLevel(newIndex);
            int[] oldSelection = new int[] {oldIndex};
            document.setSelectedIndexes(oldSelection);
            assistant.setCurrentItem(comment);

            SlideEvent event = new SlideEvent(document, 105);
            event.setPreviousPage(oldIndex);
            document.setActionSink(event);
        } else {
            int oldSerial = assistant.getCurrentIndex();
            assistant.setCurrentItem(comment);

            SlideEvent event = new SlideEvent(this, 353);
            event.setItemIndex(comment.getSerial());
            event.setPreviousItemIndex(oldSerial);
            document.setActionSink(event);
        }

        return comment;
    }

    /**
     * Go to previous annotation.
     */
    public Comment2 gotoPreviousAnnotation() {
        if (document == null) return null;
        if (document.getSystemContext().isReadOnly()) return null;

        ItemAssistant assistant = document.getOrCreateCache(true);

        Comment2 comment = assistant.getNextItem();
        if ((comment == null) && (MessageBox.show("c51990") == 0)) {
            comment = assistant.getFirstItem();
        }
        if (comment == null) return null;

        int oldIndex = document.getLayerCount();
        int newIndex = document.indexOfId(comment.getSheetId());

        if (oldIndex != newIndex) {
            // Auto-sync is turned off before the page switch.
            SlideUtils.setAutoSync(false);
            document.setZoomLevel(newIndex);
            int[] oldSelection = new int[] {oldIndex};
            document.setSelectedIndexes(oldSelection);
            assistant.setCurrentItem(comment);

            SlideEvent event = new SlideEvent(document, 105);
            event.setPreviousPage(oldIndex);
            document.setActionSink(event);
        } else {
            int oldSerial = assistant.getCurrentIndex();
            assistant.setCurrentItem(comment);

            SlideEvent event = new SlideEvent(this, 353);
            event.setItemIndex(comment.getSerial());
            event.setPreviousItemIndex(oldSerial);
            document.setActionSink(event);
        }

        return comment;
    }

    /**
     * Edit annotation text (with undo support).
     */
    public boolean editAnnotation(int annotationIndex, String newText) {
        if (document == null) return false;

        ItemAssistant assistant = document.getOrCreateCache(true);
        if (assistant == null) return false;

        Comment2 comment = assistant.getItem(annotationIndex);
        String oldText = comment.getText();

        // Nothing is recorded when the old text is null or equal to the new text. The method
        // returns false on every path.
        if ((oldText != null) && (!oldText.equals(newText))) {
            CompoundEdit editItem = new CompoundEdit();

            comment.setText(newText);

            editItem.addEdit(new ObjectEditAction(document, comment, oldText, newText));
            editItem.end();

            document.fireUndoableEditUpdate(editItem, "编辑批注");

            SlideEvent event = new SlideEvent(this, 352);
            event.setItemIndex(annotationIndex);
            document.setActionSink(event);
        }

        return false;
    }

    /**
     * Copy annotation text to clipboard.
     */
    public void copyAnnotationText() {
        ItemAssistant assistant = document.getOrCreateCache(true);
        Comment2 comment = assistant.getCurrentItem();

        if (comment != null) {
            IClipBoard clipboard = IClipBoard.getClipBoard(document.getSystemContext());
            ClipItem clipItem = clipboard.createSystemClipItem();
            clipItem.setSourceObjectType(-1);
            // The clip text comes from the comment's toString, and the item is also saved through
            // the Linux system-item path.
            clipItem.setData(ClipItem.TEXT_DATAFLAVOR, comment.toString());
            clipboard.addClip(document.getSystemContext(), clipItem);
            clipboard.saveSysItemDataLinux(clipItem);
        }
    }

    /**
     * Clears both references. Methods that check document for null return early afterwards.
     */
    public void release() {
        this.editor = null;
        this.document = null;
    }
}
