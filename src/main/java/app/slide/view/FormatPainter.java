/*
 * Copies the formatting of one object in a source document onto the selected objects of a target
 * document, as one undoable compound edit. capture records the source object's style reference, an
 * attribute array, style flags and style attributes, and sets the shared ShapeUtil.pendingCount to
 * the caller's mode. apply must come after capture, and it only clears state while that count is
 * 0. apply sorts the target page into one of three kinds and routes to a helper, and each helper
 * runs copyStyleData and applyStyleItems into a CompoundEdit and fires it. reset clears the
 * captured state, and runs automatically after an apply when the mode was 1.
 */
package app.slide.view;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.link.ClipItem;

import app.attrs.RowSpanElement;
import app.attrs.StyleUtil;
import app.chart.style.ColorPalette;
import app.command2.AttrRestoreCommand;
import app.command2.CellFormatCommand;
import app.command2.DeferredCommand;
import app.command2.ObjectLinkCommand;
import app.command2.ShapeArrayAction;
import app.command2.UndoManager2;
import app.editor.input.TextContent;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.paste.ClipCopier;
import app.paste.PasteHandler2;
import app.paste.PasteStyleUtil;
import app.sheet.edit5.EditorHelper;
import app.sheet.edit5.FontResolver;
import app.shape.draw.ShapeUtil;
import app.slide.layout.GridKey;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.style2.AttrStyleManager;
import app.view.layout.ApplyScope;
import app.view.layout.DrawObject;
import app.view.layout.event.SlideEvent;
import app.view.text.Document;
import app.doc.model.TextRun;
import sheet.edit.CompoundEdit;

import java.util.ArrayList;
import java.util.Arrays;

public class FormatPainter {

	/**
	 * The document the capture came from; reset only acts when it is handed this same document.
	 */
	private DocumentModel view;
	private int targetId;
	/**
	 * Id passed to getGridKey in apply to find the layout whose formatting is copied; capture
	 * chooses it by sourceKind.
	 */
	private int sourceId;
	/**
	 * Each object it is applied to receives its own clone, in both branches of applyStyleItems.
	 */
	private ColorPalette sourceStyle;
	/**
	 * Attribute array read at capture time; copyStyleData adds it back into the source attribute
	 * table on every call to obtain an index for it.
	 */
	private short[] styleData;
	private int styleFlags;
	private int[] styleAttrs;
	private int sourceKind;
	public static final int KIND_NONE = 0;
	public static final int KIND_SHAPE = 1;
	public static final int KIND_TABLE = 2;
	/**
	 * Built on the first cross-document apply and reused until reset disposes it.
	 */
	private ClipItem clipItem;
	private static FormatPainter instance;

	/**
	 * Creates the single shared instance on first call; isIdle reports true until then.
	 */
	public static FormatPainter getInstance() {
		if (instance == null) {
			instance = new FormatPainter();
		}
		return instance;
	}

	/**
	 * Setting the view first drops any earlier capture. With no current page the pending count is
	 * zeroed, so a later apply clears the state instead of painting.
	 */
	public void capture(DocumentModel source, int mode) {
		setView(source);
		SheetModel sheet = source.getCurrentPage();
		if (sheet == null) {
			ShapeUtil.pendingCount = 0;
			return;
		}
		this.sourceKind = classify(sheet);
		this.targetId = sheet.getIndex();
		this.sourceStyle = sheet.getStyleRef();
		// A master (kind 2) uses its own index, an object from a master or layout (kind 1) its own
		// SlideLayout id, and anything else the id of its parent layout.
		this.sourceId = (this.sourceKind == 2 ? this.targetId
				: (this.sourceKind == 1 ? ((SlideLayout) sheet).getId()
						: ((SlideLayout) sheet.getParentLayout()).getId()));
		int fontId = resolveFontId(sheet);
		this.styleData = source.getAttrTable().getAttrs(268435479, fontId);
		this.styleFlags = sheet.getStyleFlags();
		this.styleAttrs = sheet.getStyleAttrs();
		// Mode 1 is single use, because apply resets afterwards; any other nonzero value keeps the
		// capture for further applies.
		ShapeUtil.pendingCount = mode;
	}

	public void apply(DocumentModel target) {
		// With nothing pending, or with no document on either side, the stored capture is
		// discarded.
		if ((ShapeUtil.pendingCount == 0) || (target == null) || (this.view == null)) {
			reset(this.view);
			return;
		}
		GridKey baseLayout = this.view.getGridKey(this.sourceId);
		// If the source layout can no longer be found, the call returns without resetting, so the
		// capture stays available.
		if (baseLayout == null) {
			return;
		}
		SheetModel sheet = target.getCurrentPage();
		if (sheet == null) {
			return;
		}
		// Kind 0 goes to applyToSelection, kind 1 to applyToShapes and kind 2 to applyToTables. An
		// empty selection returns before any change or repaint.
		int kind = classify(sheet);
		if (kind == 0) {
			PresentationSlide[] slides = target.getSelectedShapes();
			if ((slides == null) || (slides.length == 0)) {
				return;
			}
			applyToSelection(target, baseLayout, slides);
		} else if (kind == 1) {
			SlideLayout[] layouts = target.collectSelectionArray();
			if ((layouts == null) || (layouts.length == 0)) {
				return;
			}
			applyToShapes(target, baseLayout, layouts);
		} else if (kind == 2) {
			SlideLayout[] shapes = target.getSelectedShapes();
			if ((shapes == null) || (shapes.length == 0)) {
				return;
			}
			applyToTables(target, baseLayout, shapes);
		}
		if (target.getViewMode() != 5) {
			target.repaintLayout();
		}
		// In single-use mode the capture is cleared and the UI state is notified with code 288
		// after the first application.
		if (ShapeUtil.pendingCount == 1) {
			reset(this.view);
			target.getViewport().getApp().getUiState().update(288);
		}
	}

	// 2 = master object, 1 = object taken from a master or layout, 0 = anything else
	private int classify(SheetModel object) {
		int i = -1;
		if (object.isMaster()) {
			i = 2;
		} else if ((object.isFromMaster()) || (object.isFromLayout())) {
			i = 1;
		} else {
			i = 0;
		}
		return i;
	}

	private void applyToSelection(DocumentModel target, GridKey baseLayout, PresentationSlide[] slides) {
		// Across documents the source layout is turned into a clip item and pasted into the
		// target; within one document the layout is used directly.
		if (target != this.view) {
			if (this.clipItem == null) {
				this.clipItem = ClipCopier.getInstance().buildFormatItem(0, this.view,
						new SlideLayout[] { baseLayout });
			}
			applyFromClip(target, this.clipItem, slides);
		} else {
			applyToSameView(target, baseLayout, slides);
		}
	}

	private void applyToShapes(DocumentModel target, GridKey baseLayout, SlideLayout[] layouts) {
		CompoundEdit edit = new CompoundEdit();
		copyStyleData(target, baseLayout, layouts, edit);
		applyStyleItems(target, layouts, false, edit);
		// When anything was recorded, the same select event is wrapped around the edit: a
		// DeferredCommand with true goes at the front and one with false at the end. An empty edit
		// is still ended and fired, but no event is posted.
		if (!edit.isEmpty()) {
			SlideEvent event = new SlideEvent(target, 107);
			event.setTargets(layouts);
			event.setScope(ApplyScope.Select);
			edit.addFirst(new DeferredCommand(target, event, true));
			edit.add(new DeferredCommand(target, event, false));
			edit.end();
			target.fireUndoableEditUpdate(edit, "应用对象格式");
			target.setActionSink(event);
		} else {
			edit.end();
			target.fireUndoableEditUpdate(edit, "应用对象格式");
		}
	}

	private void applyToTables(DocumentModel target, GridKey baseLayout, SlideLayout[] shapes) {
		// Undo mode 1 is set and the edit registered through addBatch before any change, and mode
		// 3 is restored after edit.end(). Only this path calls refreshPlaceholders and sends the
		// palette through the input handler (the true argument).
		target.getViewport().getController().setUndoMode(1);
		CompoundEdit edit = new CompoundEdit();
		target.getViewport().getController().addBatch(edit);
		copyStyleData(target, baseLayout, shapes, edit);
		applyStyleItems(target, shapes, true, edit);
		refreshPlaceholders(target, baseLayout, shapes, edit);
		edit.end();
		target.getViewport().getController().setUndoMode(3);
		if (!edit.isEmpty()) {
			target.fireUndoableEditUpdate(edit, "应用对象格式");
			SlideEvent event = new SlideEvent(target, 107);
			event.setTargets(shapes);
			event.setScope(ApplyScope.Select);
			target.setActionSink(event);
		} else {
			target.fireUndoableEditUpdate(edit, "应用对象格式");
		}
	}

	private void applyToSameView(DocumentModel target, GridKey baseLayout, PresentationSlide[] slides) {
		CompoundEdit edit = new CompoundEdit();
		// A base layout missing from the target's key list gets its key flag set. A
		// ShapeArrayAction holding the saved ids, states and anchor row and column is then put at
		// the front of the edit.
		if (target.indexOfKey(baseLayout) == -1) {
			int[] savedIds = target.getSavedIds();
			int[] savedStates = target.getSavedStates();
			int i = target.getAnchorRow();
			int j = target.getAnchorCol();
			target.setKeyFlag(baseLayout.getIndex(), true);
			edit.addFirst(new ShapeArrayAction(target, new SlideLayout[] { baseLayout }, true, savedIds,
					savedStates, i, j));
		}
		// Slides are moved onto layouts under the base layout before styles are copied, and a
		// remove-last command closes the edit.
		updateParagraphs(target, baseLayout, slides, edit);
		copyStyleData(target, baseLayout, slides, edit);
		applyStyleItems(target, slides, false, edit);
		edit.add(EditorHelper.createRemoveLastCommand(target));
		edit.end();
		if (!edit.isEmpty()) {
			target.fireUndoableEditUpdate(edit, "应用对象格式");
			SlideEvent event = new SlideEvent(target, 107);
			event.setTargets(slides);
			event.setScope(ApplyScope.Select);
			target.setActionSink(event);
		} else {
			target.fireUndoableEditUpdate(edit, "应用对象格式");
		}
	}

	private void applyFromClip(DocumentModel target, ClipItem item, PresentationSlide[] slides) {
		CompoundEdit edit = new CompoundEdit();
		// The paste is bracketed by beginPaste and endPaste. Its first inserted layout becomes the
		// base layout, and the steps that follow match applyToSameView. Here the edit is fired and
		// both events posted even when it is empty.
		PasteHandler2.getInstance().beginPaste(target);
		SlideLayout[] layouts = PasteHandler2.getInstance().insertItems(item, target.getCurrentSheetIndex(), target,
				edit, true);
		PasteHandler2.getInstance().endPaste(target);
		GridKey baseLayout = (GridKey) layouts[0];
		updateParagraphs(target, baseLayout, slides, edit);
		copyStyleData(target, baseLayout, slides, edit);
		applyStyleItems(target, slides, false, edit);
		edit.add(EditorHelper.createRemoveLastCommand(target));
		edit.end();
		target.fireUndoableEditUpdate(edit, "应用对象格式");
		// The insert event (108) is posted before the select event (107).
		SlideEvent insertEvent = new SlideEvent(target, 108);
		insertEvent.setTargets(layouts);
		// Only master layouts contribute ids, packed at the front and then trimmed. For example,
		// three pasted layouts where only the second is a master give a one-element array holding
		// its index.
		int[] ids = new int[layouts.length];
		int i = 0;
		for (SlideLayout layout : layouts) {
			if (layout.isMaster()) {
				ids[(i++)] = layout.getIndex();
			}
		}
		insertEvent.setIds(Arrays.copyOfRange(ids, 0, i));
		target.setActionSink(insertEvent);
		SlideEvent selectEvent = new SlideEvent(target, 107);
		selectEvent.setTargets(slides);
		selectEvent.setScope(ApplyScope.Select);
		target.setActionSink(selectEvent);
	}

	private void updateParagraphs(DocumentModel target, GridKey baseLayout, PresentationSlide[] slides,
			CompoundEdit edit) {
		Object previous = null;
		for (PresentationSlide slide : slides) {
			// Slides already on the base layout are skipped. For the others, the layout filling
			// the same slot under the base layout is reused, or created with its steps recorded
			// into edit.
			if (slide.getParentLayout().getLayoutIndex() == baseLayout.getIndex()) {
				continue;
			}
			SlideLayout layout = target.findSlot(baseLayout, slide.getSlotId());
			if (layout == null) {
				layout = SlideUtils.createLayoutFor(baseLayout, slide.getParentLayout(), -1, true, true, edit);
			}
			// When the target groups undo, the edits made by changeLayoutOpt are collected in
			// controller group 2 and appended as one entry.
			boolean grouping = target.isUndoGrouping();
			UndoManager2 controller = null;
			if (grouping) {
				controller = target.getViewport().getController();
				controller.startGroup(2);
			}
			slide.changeLayoutOpt(layout, true);
			if (grouping) {
				edit.add(controller.endGroup(2));
			}
		}
	}

	private void applyStyleItems(DocumentModel target, SheetModel[] objects, boolean viaInputHandler,
			CompoundEdit edit) {
		// Each object's ObjectLinkCommand is built before applyStyle and only added when
		// applyStyle returns true, and the child shapes of a changed object have their style
		// refreshed. The loop runs inside controller group 2 when a controller exists, and that
		// group is appended afterwards.
		if (!viaInputHandler) {
			SlideEditorPanel editorPanel = target.getViewport();
			UndoManager2 controller = editorPanel != null ? editorPanel.getController() : null;
			if (controller != null) {
				controller.startGroup(2);
			}
			int i = objects.length;
			for (int j = 0; j < i; j++) {
				ObjectLinkCommand linkCommand = new ObjectLinkCommand(objects[j]);
				if (objects[j].applyStyle((ColorPalette) this.sourceStyle.clone(), false)) {
					if (objects[j].hasShapes()) {
						DrawObject[] children = objects[j].getChildrenOf(true);
						if ((children != null) && (children.length > 0)) {
							for (int k = 0; k < children.length; k++) {
								((SheetModel) children[k]).refreshStyle();
							}
						}
					}
					edit.add(linkCommand);
				}
			}
			if (controller != null) {
				edit.add(controller.endGroup(2));
			}
		} else {
			// The input handler applies the palette to the current selection and returns a single
			// edit.
			edit.add(target.getViewport().getInputHandler().applyColorSchemeWith(
					(ColorPalette) this.sourceStyle.clone(), ApplyScope.Select, null));
		}
	}

	private void copyStyleData(DocumentModel target, GridKey baseLayout, SheetModel[] objects, CompoundEdit edit) {
		int i = -1;
		// The captured array is added into the source table anew on every call, giving
		// sourceIndex; for another target document it is then mapped to k.
		int sourceIndex = this.view.getAttrTable().addAttrs(this.styleData, 268435479);
		int k;
		if (this.view != target) {
			// the style index has to be mapped into the target document
			k = emo.doors.an.b7(this.view.getAttrTable(), target.getAttrTable(), 268435479, sourceIndex, -1);
		} else {
			k = sourceIndex;
		}
		int countNum = objects.length;
		int index_shape;
		CellFormatCommand cellFormatCommand;
		// Within one document setRef runs only when the object's resolved key differs from k;
		// across documents it always runs. Each CellFormatCommand records state before and after
		// the three setters, and the object is then saved with its current display flags and
		// bounds.
		if (this.view == target) {
			for (index_shape = 0; index_shape < countNum; index_shape++) {
				cellFormatCommand = new CellFormatCommand(objects[index_shape]);
				cellFormatCommand.captureState(true);
				objects[index_shape].setStyleFlags(this.styleFlags);
				int i1 = resolveFontId(objects[index_shape]);
				if (i1 != k) {
					objects[index_shape].setRef(k);
				}
				objects[index_shape].setStyleAttrs(this.styleAttrs);
				cellFormatCommand.captureState(false);
				edit.add(cellFormatCommand);
				objects[index_shape].justSave(target.getDocument().getSettings().getId(), target.getDocument(),
						objects[index_shape].getDisplayFlags(), objects[index_shape].getBounds(), false, 0);
			}
		} else {
			for (index_shape = 0; index_shape < countNum; index_shape++) {
				cellFormatCommand = new CellFormatCommand(objects[index_shape]);
				cellFormatCommand.captureState(true);
				objects[index_shape].setStyleFlags(this.styleFlags);
				objects[index_shape].setRef(k);
				objects[index_shape].setStyleAttrs(this.styleAttrs);
				cellFormatCommand.captureState(false);
				edit.add(cellFormatCommand);
				objects[index_shape].justSave(target.getDocument().getSettings().getId(), target.getDocument(),
						objects[index_shape].getDisplayFlags(), objects[index_shape].getBounds(), false, 0);
			}
		}
	}

	private void refreshPlaceholders(DocumentModel target, GridKey baseLayout, SheetModel[] objects,
			CompoundEdit edit) {
		int i = objects.length;
		for (int j = 0; j < i; j++) {
			GridKey key = (GridKey) objects[j];
			// Fixed keys are synchronised before any attribute slot is merged.
			if (key.isFixed()) {
				SlideUtils.syncKey(target, target.getSlideRef(), key, null);
			}
		}
		Object previousKey = null;
		FontResolver resolver = target.obtainLayerInfo();
		// A fixed base layout reads from slot 27, otherwise from its own base index, and nine
		// consecutive slots are handled. Example: with base 20 and an object base of 40, offset 2
		// reads slot 22 from the source, merges it into slot 42 of the target, keeps the old value
		// in an AttrRestoreCommand and adds 42 to changedIndexes.
		int n = baseLayout.isFixed() ? 27 : baseLayout.getBaseIndex();
		Object previousAttrs = null;
		ArrayList changedIndexes = new ArrayList();
		for (int i1 = 0; i1 < 9; i1++) {
			short[] u = readStyleData(target, n + i1);
			if ((u == null) || (u.length == 0)) {
				continue;
			}
			for (int k = 0; k < i; k++) {
				int i2 = ((GridKey) objects[k]).getBaseIndex() + i1;
				short[] v = (short[]) resolver.getAttrs(i2).clone();
				if (edit != null) {
					edit.add(new AttrRestoreCommand(resolver, i2, v));
				}
				resolver.setAttrs(i2, SlideUtils.mergeAttrs(v, u));
				changedIndexes.add(Integer.valueOf(i2));
			}
		}
		// Every entry the document holds under 49 is checked. Tables are flagged for text-size
		// recalculation, and text placeholders of the listed types (or type 5) are flagged for a
		// content-size reset when a run uses a changed attribute index.
		emo.doors.a7 doorData = target.getDocument();
		int count = doorData.af(49);
		for (int k = 0; k < count; k++) {
			ISolidObject solid = (ISolidObject) doorData.F(49, k);
			if (solid != null) {
				int i3 = solid.getPlaceHolderType();
				SolidContentInterface data = solid.getDataByPointer();
				if (solid.isPGFreeTable()) {
					solid.setWantRecalTextSize();
				} else if ((((ShapeUtil.isTitleType(i3)) || (ShapeUtil.isFooterLike(i3)) || (ShapeUtil.isPictureLike(i3))
						|| (ShapeUtil.isSpecialText(i3)) || (ShapeUtil.isHeaderFooterType(i3))
						|| (ShapeUtil.isFieldType(i3)) || (i3 == 5))
						&& ((data instanceof TextContent)))) {
					TextContent content = (TextContent) data;
					TextRun run = null;
					Document document = content.getTextOwner().getDocumentModel();
					AttrStyleManager styles = (AttrStyleManager) document.getStyleManager();
					RowSpanElement span = content.getModel();
					long start = span.getStartPosition(document);
					long end = span.getEndPosition(document);
					boolean found = false;
					// look for a run whose attributes, directly or through their -307 links, were changed
					for (long pos = start; pos < end; pos = run.getEnd(document)) {
						run = document.getRunAt(pos);
						int attrIndex = styles.getAttrIndex(run);
						if (changedIndexes.contains(Integer.valueOf(attrIndex))) {
							found = true;
						}
						if (!found) {
							short[] attrs = resolver.getAttrs(attrIndex);
							// The -307 chain is followed until a changed index turns up or the
							// current array lacks the key.
							while ((!found) && (StyleUtil.hasKey(attrs, -307))) {
								int next = styles.getNextIndex(attrs);
								if (changedIndexes.contains(Integer.valueOf(next))) {
									found = true;
								} else {
									attrs = resolver.getAttrs(next);
								}
							}
						}
						// The first match flags the placeholder and ends the scan of its runs.
						if (found) {
							solid.setWantResetContentSize();
							break;
						}
					}
				}
			}
		}
	}

	private short[] readStyleData(DocumentModel target, int index) {
		// Reads from the source document's resolver, and clones the array so that removing links
		// leaves the stored array unchanged.
		FontResolver resolver = this.view.obtainLayerInfo();
		short[] attrs = resolver.getAttrs(index);
		short[] chain = null;
		if (attrs != null) {
			chain = (short[]) attrs.clone();
		}
		short[] linked = null;
		// follow the -307 links and merge the linked attributes in
		while (chain != null && StyleUtil.hasKey(chain, -307)) {
			int n = StyleUtil.getValue(chain, -307);
			chain = StyleUtil.removeAttr(chain, -307);
			linked = resolver.getAttrs(n);
			// A missing linked array ends the walk, leaving chain without that link.
			if (linked == null) {
				break;
			}
			chain = SlideUtils.mergeAttrs(linked, chain);
		}
		// Only keys 107, 106 and 108 are carried over, so result stays null when chain has none of
		// them. Across documents the values are remapped between the two documents' settings.
		short[] result = null;
		if (StyleUtil.hasKey(chain, 107)) {
			result = emo.doors.o.e(result, 107, StyleUtil.getValue(chain, 107), false);
		}
		if (StyleUtil.hasKey(chain, 106)) {
			result = emo.doors.o.e(result, 106, StyleUtil.getValue(chain, 106), false);
		}
		if (StyleUtil.hasKey(chain, 108)) {
			result = emo.doors.o.e(result, 108, StyleUtil.getValue(chain, 108), false);
		}
		if (this.view != target) {
			result = PasteStyleUtil.remapStyles(this.view.getDocument().getSettings(),
					target.getDocument().getSettings(), this.view.getDocument(), target.getDocument(), result);
		}
		return result;
	}

	/**
	 * The object's own key comes first. A linked object falls back to its parent layout's key,
	 * then to the parent's default layout's key. An object from a layout or master falls back to
	 * its own default layout's key, and one with a style reference to the owner view's layout key.
	 * Each fallback is taken only when the test on the previous key fails; with no matching branch
	 * the own key is returned.
	 */
	private int resolveFontId(SheetModel object) {
		int i = object.getStyleKey();
		if (!emo.doors.o.a(i)) {
			if (object.isLinked()) {
				i = ((SlideLayout) object.getParentLayout()).getStyleKey();
				if (!emo.doors.o.a(i)) {
					i = ((SlideLayout) object.getParentLayout()).getDefaultLayout().getStyleKey();
				}
			} else if ((object.isFromLayout()) || (object.isFromMaster())) {
				i = ((SlideLayout) object).getDefaultLayout().getStyleKey();
			} else if (object.hasStyleRef()) {
				i = object.getOwnerView().getLayout().getStyleKey();
			}
		}
		return i;
	}

	private void setView(DocumentModel view) {
		// Reset always matches here because it receives the stored view, so the previous capture
		// is dropped before the new view is stored.
		if (this.view != null) {
			reset(this.view);
		}
		this.view = view;
	}

	/**
	 * True only before getInstance first runs; it does not show whether a capture is pending.
	 */
	public static boolean isIdle() {
		if (instance == null) {
			return true;
		}
		return false;
	}

	public void reset(DocumentModel target) {
		// A call for any document other than the captured one leaves the capture intact. Otherwise
		// the shared pending count is zeroed and the clip item disposed.
		if ((this.view == null) || (this.view != target)) {
			return;
		}
		this.targetId = -1;
		this.sourceId = -1;
		this.sourceKind = -1;
		this.view = null;
		if (this.clipItem != null) {
			this.clipItem.dispose();
			this.clipItem = null;
		}
		this.styleData = null;
		this.sourceStyle = null;
		this.styleAttrs = null;
		this.styleFlags = -1;
		ShapeUtil.pendingCount = 0;
	}
}
