/*
 * Binds a block of rich text inside a shared DocumentModel to a lazily built TextLayout and to the
 * TextEditor that ViewCache hands out for the document and object type. The content element comes
 * from getContent, which creates it on first use. The layout comes from getLayout or createLayout,
 * which also push alignment and writing-mode attributes into the model. Most editing calls follow
 * one pattern: write attributes through ViewCache or the model, point the layout at the current
 * model unless suppressed or the view mode is nonzero, then mark the layout dirty. beginEdit
 * attaches the editor and stopEdit detaches it. paint draws the layout with the model's busy flag
 * held.
 */
package app.doc.util;

import app.view.text.caret.CaretState;
import app.text.core.edit.SelectionLayer;
import app.jalsalio.JalsaLioData;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.api.text.view.ParagraphNode;
import app.border2.BorderResolver;
import app.chart.style2.CharacterStyle;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.CellHelper;
import app.attrs.FtRangeAttr;
import app.doc.attrs.Item;
import app.attrs.RowSpanElement;
import app.attrs.Searcher;
import app.attrs.StyleUtil;
import app.attrs.TextLeaf;
import app.text.run.CellBounds;
import app.text.run.DefaultDoorShape;
import app.text.run.FlagUtil;
import app.doc.layout.TextLayout;
import app.drawing.style.ShapeStyle;
import app.editor.input.SelectionUtil;
import app.style2.SprmUtil;
import app.dalsavia.AppState;
import game.commonkit.CellAttributes;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontUtils;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.JustSaver;
import emo.enative.GrabTextInfo;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

import javax.swing.JComponent;

public class TextFrameObject extends DoorObject implements JustSaver, JalsaLioData {

   protected transient boolean adjusting;
   /**
    * Two-element array handed out by getBoundsArray and refreshed in place by getCachedBounds.
    */
   protected transient float[] cachedBounds;
   /**
    * Read by setTextDirection and isSpecialApplication; getSolidObject does not return it and
    * answers null instead.
    */
   protected transient ISolidObject solidObject;
   /**
    * Editor last resolved for this object. getEditorModel and resolveEditor overwrite it, while
    * setHost, releaseLayout and dispose can clear it, so it is a cache rather than a fixed
    * binding.
    */
   protected transient TextEditor host;
   /**
    * Drives type-specific behaviour throughout: 7 and 24 get shape scaling and cell styles, 9 and
    * 10 are fixed types, 12 and 13 get horizontal align 0, 13 is a text frame, and 19 swaps
    * offsets at quarter turns.
    */
   protected int objectType;
   /**
    * When -1, paint builds a layout without checking the content length first; any other value
    * skips layout creation for single-position content.
    */
   protected byte layoutMode;
   /**
    * Index into item list 23 of the document, used by findContent and loadContent; starts at -1.
    */
   protected int placeholderIndex;
   /**
    * The content element this object renders; created on demand by getContent and replaced by
    * updateRun, applyStyles and the style-capture helpers.
    */
   protected transient RowSpanElement content;
   /**
    * Also serves as the monitor for updateRun and applyStyles, so it must be non-null before those
    * run.
    */
   protected transient DoorData document;
   protected transient boolean editing;
   public transient Hashtable attributes3;
   protected transient AppContext2 application;
   /**
    * Single leaf used for single-cell text; drawText creates it with an empty attribute array
    * registered in pageContext.
    */
   protected transient TextLeaf textRun;
   protected transient TextLayout layout;
   /**
    * Float.MAX_VALUE marks an offset that has not been set; applyAlign pushes whichever offset
    * matches the writing mode into the layout.
    */
   protected transient float offsetX;
   protected transient float offsetY;
   protected transient long timeOffset;
   /**
    * Vertical alignment code recorded by prepareAttrs; adjustVerticalPosition centres the text for
    * 1 and 5 and moves it to the bottom for 2 and 6.
    */
   protected transient int alignment;
   /**
    * Starts at Float.MAX_VALUE, so the border test in adjustVerticalPosition cannot pass until
    * setBorderWidth stores a smaller value.
    */
   protected transient float borderWidth;
   protected transient boolean listening;
   /**
    * Set by prepareAttrs when the attributes lack entry -333; resetAttrs only acts while this is
    * true.
    */
   protected transient boolean selected;
   /**
    * Attribute table where raw attribute arrays are registered to obtain the style indices stored
    * on leaves, rows and content.
    */
   protected transient AttrTable pageContext;
   /**
    * -1 means no alignment chosen, in which case getStyleCodes falls back to codes 1 and 1 for
    * types 7 and 24.
    */
   protected byte verticalAlign;
   protected transient boolean refreshNeeded;
   protected transient boolean wrapText;
   protected transient boolean locked;
   /**
    * When true, none of the refresh paths replace the layout's model with the editor's current
    * one.
    */
   protected transient boolean suppressed;
   protected transient boolean readOnly;
   protected transient Rectangle2D.Float clipBounds;
   protected transient Rectangle2D.Float paintBounds;
   /**
    * Reset to -1 by dispose.
    */
   public transient long lastTick;
   public transient TextEditor cachedEditor;

   /**
    * Sets the same sentinel defaults as the full constructor but leaves content, document and page
    * context null, so they must be supplied before any method that resolves the editor model.
    */
   public TextFrameObject() {
      this.adjusting = false;
      this.cachedBounds = new float[2];
      this.placeholderIndex = -1;
      this.offsetX = Float.MAX_VALUE;
      this.offsetY = Float.MAX_VALUE;
      this.alignment = 0;
      this.borderWidth = Float.MAX_VALUE;
      this.verticalAlign = -1;
      this.clipBounds = new Rectangle2D.Float();
      this.paintBounds = new Rectangle2D.Float();
      this.lastTick = -1L;
      this.cachedEditor = null;
      System.out.println("aa");
   }

   /**
    * Stores the supplied context objects without building content or layout; both are created
    * lazily later. Type 24 starts with wrapText on.
    */
   public TextFrameObject(AppContext2 context, RowSpanElement content, AttrTable pageContext, DoorData document, int objectType, byte layoutMode) {
      this.adjusting = false;
      this.cachedBounds = new float[2];
      this.placeholderIndex = -1;
      this.offsetX = Float.MAX_VALUE;
      this.offsetY = Float.MAX_VALUE;
      this.alignment = 0;
      this.borderWidth = Float.MAX_VALUE;
      this.verticalAlign = -1;
      this.clipBounds = new Rectangle2D.Float();
      this.paintBounds = new Rectangle2D.Float();
      this.lastTick = -1L;
      this.cachedEditor = null;
      this.content = content;
      this.pageContext = pageContext;
      this.document = document;
      this.objectType = objectType;
      this.layoutMode = layoutMode;
      if (this.objectType == 24) {
         this.wrapText = true;
      }

   }

   public AppContext2 getAppSystem() {
      return this.application;
   }

   @Override
   public void setObjectType(int objectType) {
      this.objectType = objectType;
   }

   /**
    * Ignores its arguments and returns the current host, so getCachedEditor and findHost get null
    * here whenever host is null.
    */
   protected TextEditor findEditor(DoorData doc, int type) {
      return this.host;
   }

   /**
    * A null node first disposes the old layout through releaseLayout, which also drops host. Any
    * other node replaces the layout without disposing the old one and must be a TextLayout, since
    * it is cast.
    */
   @Override
   public void setContent(RowSpanElement content, LayoutNode node) {
      this.content = content;
      if (node == null) {
         this.releaseLayout();
      }

      this.layout = (TextLayout)node;
   }

   /**
    * Builds an undoable layout on first use and caches it; later calls return the cached instance.
    */
   public TextLayout getLayout() {
      if (this.layout == null) {
         this.layout = this.createLayout(true);
      }

      return this.layout;
   }

   @Override
   public LayoutNode currentLayout() {
      return this.getLayout();
   }

   /**
    * Resolves the editor and its model and refreshes content. A new TextLayout is built only when
    * none is cached, so on a second call the undoable flag has no effect and only the attributes
    * are pushed again. Because this.layout is assigned before setAlignmentValueOf and applyAlign
    * run, their lazy createLayout calls see a layout and do not recurse.
    */
   @Override
   public TextLayout createLayout(boolean undoable) {
      TextEditor editor = this.activeEditor();
      DocumentModel model = editor.getDocument();
      CellFormat format = model.getEditor();
      AttributeSet2 attrs = new AttributeSet2();
      this.content = this.getContent();
      short[] codes = this.getStyleCodes();
      if (this.layout == null) {
         this.layout = new TextLayout(model, this.content, editor.getEditorUI().getCellBounds(), new DefaultDoorShape(), this.objectType, undoable, codes[0], codes[1]);
      }

      this.bindLayout(editor, this.layout);
      // The editor is unsuspended only while the vertical-alignment and writing-mode attributes
      // are written and the alignment is applied, then suspended again.
      editor.setSuspended(false);
      format.setVerticalAlignment(attrs, this.getTextDirection());
      this.applyAlignmentToSpec(this.getBaseMode(), attrs);
      ViewCache.applyAttrs(model, this.content, attrs);
      this.setAlignmentValueOf(this.getVerticalAlignMode());
      this.applyAlign(this.getVerticalAlign());
      editor.setSuspended(true);
      return this.layout;
   }

   public TextLayout getPrimaryLayout() {
      return null;
   }

   public TextLayout getSecondaryLayout() {
      return null;
   }

   public TextLayout getCachedLayout() {
      return this.layout;
   }

   /**
    * Lazily creates content from the object type and the editor's model and caches it; returns the
    * cached element when present.
    */
   @Override
   public RowSpanElement getContent() {
      if (this.content != null) {
         return this.content;
      } else {
         DocumentModel model = this.getEditorModel();
         this.content = this.createContent(this.document, model, this.objectType);
         return this.content;
      }
   }

   @Override
   public RowSpanElement peekContent() {
      return this.content;
   }

   /**
    * Content of fixed types 9 and 10 survives disposal. For other types every reference is
    * dropped, and the layout gets the onReleaseLayout hook before its own dispose.
    */
   @Override
   public void dispose() {
      if (this.content != null && !this.isFixedType()) {
         this.content = null;
      }

      if (this.layout != null) {
         this.onReleaseLayout();
         this.layout.dispose();
         this.layout = null;
      }

      if (this.solidObject != null) {
         this.solidObject = null;
      }

      if (this.host != null) {
         this.host = null;
      }

      if (this.document != null) {
         this.document = null;
      }

      if (this.textRun != null) {
         this.textRun = null;
      }

      if (this.pageContext != null) {
         this.pageContext = null;
      }

      this.lastTick = -1L;
      this.cachedEditor = null;
   }

   /**
    * Clearing host as well forces the next activeEditor call to resolve the editor again through
    * ViewCache.
    */
   @Override
   public void releaseLayout() {
      if (this.layout != null) {
         this.onReleaseLayout();
         this.layout.dispose();
         this.layout = null;
      }

      if (this.host != null) {
         this.host = null;
      }

   }

   public void onPrepared() {
   }

   /**
    * Content is dereferenced without a check when disposeContent is true, so callers must pass
    * false when content may be null; content is nulled either way.
    */
   @Override
   public void releaseResources(boolean disposeContent) {
      if (this.layout != null) {
         this.onReleaseLayout();
         this.layout.dispose();
         this.layout = null;
      }

      if (this.textRun != null) {
         this.textRun = null;
      }

      if (disposeContent) {
         this.content.dispose();
      }

      this.content = null;
   }

   public int getExtraSpacing() {
      return 0;
   }

   @Override
   public int getContentType() {
      return 7;
   }

   @Override
   public void dispatchEvent(MouseEvent event, JComponent component, float x, float y, float width, float height, double rotation, float zoom, float scale) {
   }

   @Override
   public Point2D getEditorOffset() {
      return new Point2D.Float(0.0F, 0.0F);
   }

   /**
    * The doc argument is not used; the element comes from Item.create for the object type and
    * model.
    */
   protected RowSpanElement createContent(DoorData doc, DocumentModel model, int type) {
      return (RowSpanElement)Item.create(type, model);
   }

   @Override
   public synchronized void paint(Graphics graphics, float x, float y, float width, float height, float rotation, int index, float scale, float zoom, boolean printing, int mode, boolean highlight) {
      // Insets are converted to pixels unscaled; they are all zero in this class, so the text
      // origin equals x and y unless they are overridden.
      float left = DlgUtility.toPixels(this.getLeftInset());
      float right = DlgUtility.toPixels(this.getRightInset());
      float bottom = DlgUtility.toPixels(this.getBottomInset());
      float top = DlgUtility.toPixels(this.getTopInset());
      float textX = x + left;
      float textY = y + top;
      float textWidth = width - left - right;
      float textHeight = height - bottom - top;
      // fold the extended modes back onto the base range
      if (mode >= 4 && mode < 7) {
         // Modes 4 to 6 lose 4 and modes from 7 lose 7, so mode 5 becomes 1 and mode 9 becomes 2;
         // modes below 4 pass unchanged.
         mode -= 4;
      } else if (mode >= 7) {
         mode -= 7;
      }

      TextEditor editor = this.activeEditor();
      DocumentModel model = this.getEditorModel();
      // The busy flag covers the whole body; the finally block clears it on every exit, including
      // the early returns.
      model.getBusyFlags().setBusy(true);

      try {
         long length = 0L;
         // When layoutMode is not -1 and the content spans exactly one position, for example an
         // empty element holding only its terminator, no layout is built and paint returns at the
         // null check below.
         if (this.layoutMode != -1) {
            RowSpanElement element = this.getContent();
            length = element.getSpanLength(model);
         }

         if (this.layout == null && (this.layoutMode == -1 || length != 1L)) {
            this.layout = this.getLayout();
         }

         if (this.layout == null) {
            return;
         }

         // Re-points the layout only when the object is not suppressed and the view mode is 0;
         // otherwise the layout keeps drawing from its older model.
         if (model != this.layout.getModel()) {
            AppContext2 context = editor.getMainControl();
            if (!this.isSuppressed() && context != null && context.getViewState().mode == 0) {
               this.layout.setModel(model);
               this.layout.setDirty(true);
            }
         }

         boolean flag1 = false;
         boolean flag2 = false;
         boolean flag3 = false;
         // Returning here still runs the finally block, so the selection layer is shown again even
         // though nothing was drawn.
         if (this.layout.getCellBounds() == null) {
            return;
         }

         // All three render flags are false, so every render flag on the cell bounds is cleared
         // before each draw.
         this.layout.getCellBounds().setRenderFlags(flag1, flag2, flag3);
         Shape clip = graphics.getClip();
         Object antialiasHint = null;
         Object strokeHint = null;
         this.layout.setMode(mode);
         Graphics2D g2 = (Graphics2D)graphics;
         // True when rotation is within 0.01 of pi/2, for example 1.5708. Quarter turns keep the
         // current antialiasing setting, while any nonzero rotation switches stroke control to
         // pure; both hints are restored after the draw.
         boolean quarterTurn = Math.abs(rotation - 1.5707963267948966) < 0.009999999776482582;
         if (rotation != 0.0F) {
            if (!quarterTurn) {
               antialiasHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
               g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }

            strokeHint = g2.getRenderingHint(RenderingHints.KEY_STROKE_CONTROL);
            g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
         }

         // Frames other than type 13 hide the editor's selection layer while the layout draws; the
         // finally block shows it again whenever a layout exists.
         if (!this.isTextFrame()) {
            this.suspendRendering(editor);
         }

         this.layout.draw(graphics, null, textX, textY, scale);
         this.layout.setPainting(true);
         if (rotation != 0.0F) {
            if (!quarterTurn) {
               g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasHint);
            }

            g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, strokeHint);
         }

         // Restores the clip saved before drawing, in case the layout changed it.
         graphics.setClip(clip);
      } finally {
         if (this.layout != null) {
            this.resumeRendering(editor);
         }

         model.getBusyFlags().setBusy(false);
      }

   }

   /**
    * Null editors and editors without a selection layer are ignored.
    */
   protected void suspendRendering(TextEditor editor) {
      if (editor != null) {
         SelectionLayer selection = editor.getSelectionLayer();
         if (selection != null) {
            selection.setVisible(false);
         }
      }

   }

   protected void resumeRendering(TextEditor editor) {
      if (editor != null) {
         SelectionLayer selection = editor.getSelectionLayer();
         if (selection != null) {
            selection.setVisible(true);
         }
      }

   }

   /**
    * Binds the content into the model first. While editing, attributes go straight onto the
    * content's span inside beginUpdate and endUpdate. Without a layout they are stored and the
    * layout is then built so it reads them. Otherwise the editor is unsuspended for the store, and
    * the finally block re-syncs the model and marks the layout dirty.
    */
   @Override
   public void storeCell(CellRef attrs) {
      TextEditor editor = this.activeEditor();
      DocumentModel model = this.getEditorModel();
      model.bindContent(model, this.getContent());
      if (this.isEditing()) {
         editor.beginUpdate();
         model.applyAttributes(this.content.getStartPosition(model), this.content.getSpanLength(model), attrs);
         editor.endUpdate();
      } else if (this.layout == null) {
         ViewCache.storeAttrs(model, this.content, attrs);
         this.layout = this.getLayout();
      } else {
         try {
            editor.setSuspended(false);
            ViewCache.storeAttrs(model, this.content, attrs);
            editor.setSuspended(true);
         } finally {
            if (model != this.layout.getModel()) {
               AppContext2 context = editor.getMainControl();
               if (!this.isSuppressed() && context != null && context.getViewState().mode == 0) {
                  this.layout.setModel(model);
               }
            }

            this.layout.setDirty(true);
         }
      }

   }

   /**
    * Both editing states resolve the same way: the leaf element covering offset in the current
    * model, returned as a cursor.
    */
   @Override
   public CellRef getCellRefAt(long offset) {
      CellRef cell = null;
      DocumentModel model = this.getEditorModel();
      if (this.isEditing()) {
         cell = model.getLeafElement(offset).asCursor();
      } else {
         cell = model.getLeafElement(offset).asCursor();
      }

      return cell;
   }

   public void onDataChanged(int type) {
   }

   /**
    * Same three-way split as storeCell but writes through ViewCache.applyAttrs. In the editing
    * branch the layout must already exist, since it is used without a null check.
    */
   @Override
   public void setAlignmentAttrs(CellRef attrs) {
      TextEditor editor = this.activeEditor();
      DocumentModel model = this.getEditorModel();
      AppContext2 context = editor.getMainControl();
      if (this.isEditing()) {
         ViewCache.applyAttrs(model, this.content, attrs);
         if (model != this.layout.getModel() && !this.isSuppressed() && context != null && context.getViewState().mode == 0) {
            this.layout.setModel(model);
         }

         this.layout.setDirty(true);
      } else if (this.layout == null) {
         ViewCache.applyAttrs(model, this.content, attrs);
         this.layout = this.getLayout();
      } else {
         try {
            editor.setSuspended(false);
            ViewCache.applyAttrs(model, this.content, attrs);
            editor.setSuspended(true);
         } finally {
            if (model != this.layout.getModel() && !this.isSuppressed() && context != null && context.getViewState().mode == 0) {
               this.layout.setModel(model);
            }

            this.layout.setDirty(true);
         }
      }

   }

   /**
    * Does nothing while editing. Otherwise it ensures a layout exists, writes cell attributes with
    * the editor unsuspended, and marks the layout dirty even if the write throws.
    */
   public void applyCell(CellRef attrs) {
      TextEditor editor = this.activeEditor();
      DocumentModel model = this.getEditorModel();
      if (!this.isEditing()) {
         if (this.layout == null) {
            this.layout = this.getLayout();
         }

         try {
            editor.setSuspended(false);
            ViewCache.applyCellAttrs(model, this.content, attrs);
            editor.setSuspended(true);
         } finally {
            if (model != this.layout.getModel()) {
               AppContext2 context = editor.getMainControl();
               if (!this.isSuppressed() && context != null && context.getViewState().mode == 0) {
                  this.layout.setModel(model);
               }
            }

            this.layout.setDirty(true);
         }

      }
   }

   /**
    * While editing, content is used as it stands and must be non-null; otherwise it is created on
    * demand first.
    */
   @Override
   public CellRef getCellRef() {
      Object unused = null;
      CellRef cell;
      if (this.isEditing()) {
         cell = this.content.asCursor();
      } else {
         this.content = this.getContent();
         cell = this.content.asCursor();
      }

      return cell;
   }

   @Override
   public TextEditor getEditor() {
      return this.activeEditor();
   }

   @Override
   public boolean canEdit() {
      return true;
   }

   @Override
   public int getClickMode() {
      return 1;
   }

   @Override
   public void setTimeOffset(long timeOffset) {
      this.timeOffset = timeOffset;
   }

   /**
    * Adds timeOffset to the content's start position; for example start 120 and timeOffset 3 give
    * 123.
    */
   @Override
   public long getCaretOffset() {
      this.content = this.getContent();
      return this.content.getStartPosition(this.getEditorModel()) + this.timeOffset;
   }

   /**
    * Insets are scaled by zoom before conversion to pixels. An x of -1 keeps the editor's current
    * position. The inner size is divided by zoom to get the unzoomed text size: width 100 with
    * zero insets at zoom 2 gives 50, and any size at or below zero becomes 2. Returns whether
    * anything changed.
    */
   protected boolean applyLayoutBounds(TextEditor editor, DocumentModel model, float x, float y, float width, float height, float zoom, boolean zoomChanged, boolean resetDirty, boolean rotationChanged) {
      boolean relayout = this.needsRelayout(model, width, height, zoom);
      boolean changed = false;
      model.getBusyFlags().setBusy(true);

      try {
         float left = DlgUtility.toPixels(this.getLeftInset() * zoom);
         float right = DlgUtility.toPixels(this.getRightInset() * zoom);
         float bottom = DlgUtility.toPixels(this.getBottomInset() * zoom);
         float top = DlgUtility.toPixels(this.getTopInset() * zoom);
         float editorX;
         float editorY;
         if (x == -1.0F) {
            editorX = editor.getX();
            editorY = editor.getY();
         } else {
            editorX = x + left;
            editorY = y + top;
         }

         float innerWidth = width - left - right;
         float innerHeight = height - bottom - top;
         float scaledWidth = innerWidth / zoom;
         float scaledHeight = innerHeight / zoom;
         float minSize = 2.0F;
         if (scaledWidth <= 0.0F) {
            scaledWidth = minSize;
         }

         if (scaledHeight <= 0.0F) {
            scaledHeight = minSize;
         }

         // Only types 7 and 24 rescale their shape when a relayout is needed; other types just
         // report the change.
         if (relayout) {
            changed = true;
            if (this.objectType == 7 || this.objectType == 24) {
               EditorHelper.applyShapeScale(model, this.content, scaledWidth, scaledHeight, true);
            }
         }

         if (zoomChanged) {
            changed = true;
         }

         if (rotationChanged) {
            changed = true;
         }

         // Outside editing, or when the editor's cell bounds have no parent view, only the change
         // flag is reported and the editor is not moved.
         if (editor.getEditorUI().getCellBounds().getParentView() == null || !this.isEditing()) {
            return changed;
         }

         // With resetDirty, a pending change is handled here by dirtying the layout, so the caller
         // receives false.
         if (resetDirty && this.layout != null && (zoomChanged || relayout || rotationChanged)) {
            changed = false;
            this.layout.setDirty(true);
         }

         // The editor is placed at the inset origin and sized to the UI's preferred size, not to
         // the frame size.
         editor.setBounds((int)editorX, (int)editorY, editor.getEditorUI().getPreferredSize(editor).width, editor.getEditorUI().getPreferredSize(editor).height);
      } finally {
         model.getBusyFlags().setBusy(false);
      }

      return changed;
   }

   /**
    * Types other than 7 and 24 relayout whenever any margin is nonzero. Otherwise the unzoomed
    * inner size is compared with the page size from getLocationOf, and a gap of 1 or more triggers
    * a relayout while 0.5 does not.
    */
   protected boolean needsRelayout(DocumentModel model, float width, float height, float zoom) {
      boolean relayout = false;
      float[] margins = this.getMarginsOf(model);
      if (this.objectType != 7 && this.objectType != 24 && (margins[0] != 0.0F || margins[1] != 0.0F || margins[2] != 0.0F || margins[3] != 0.0F)) {
         relayout = true;
      } else {
         float left = DlgUtility.toPixels(this.getLeftInset() * zoom);
         float right = DlgUtility.toPixels(this.getRightInset() * zoom);
         float bottom = DlgUtility.toPixels(this.getBottomInset() * zoom);
         float top = DlgUtility.toPixels(this.getTopInset() * zoom);
         float innerWidth = width - left - right;
         float innerHeight = height - bottom - top;
         float scaledWidth = innerWidth / zoom;
         float scaledHeight = innerHeight / zoom;
         float[] location = this.getLocationOf(model);
         int vAlign = this.getVerticalAlign();
         int hAlign = this.getHorizontalAlign();
         int writingMode = this.getWritingMode();
         // In writing modes other than 0 and 4, the height is checked unless vertical align is 2,
         // then the width unless horizontal align is 2; modes 0 and 4 check width under vertical
         // align and height under horizontal align.
         if (writingMode != 0 && writingMode != 4) {
            if (vAlign != 2 && Math.abs(location[1] - scaledHeight) >= 1.0F) {
               relayout = true;
            } else if (hAlign != 2 && Math.abs(location[0] - scaledWidth) >= 1.0F) {
               relayout = true;
            }
         } else if (vAlign != 2 && Math.abs(location[0] - scaledWidth) >= 1.0F) {
            relayout = true;
         } else if (hAlign != 2 && Math.abs(location[1] - scaledHeight) >= 1.0F) {
            relayout = true;
         }
      }

      return relayout;
   }

   /**
    * Switches the object into editing and attaches the editor. The order matters: the editing flag
    * and host are set before the layout is created, bound and told it is editing, and the bounds
    * are applied before the caret is placed and the editor is added to the component.
    */
   @Override
   public void beginEdit(JComponent component, float x, float y, float width, float height, double rotation, float zoom) {
      this.setReadOnly(false);
      this.setEditingFlag(true);
      TextEditor editor = this.activeEditor();
      this.setHost(editor);
      boolean dirty = false;
      editor.setContentHolder(this);
      float scale = zoom;
      boolean rotationChanged = false;
      DocumentModel model = this.getEditorModel();
      // Truncates zoom to two decimals before comparing with the editor's zoom: 1.257 becomes
      // 1.25, so tiny differences do not trigger applyZoom.
      float roundedZoom = (float)((int)(zoom * 100.0F)) / 100.0F;
      boolean zoomChanged = roundedZoom != editor.getZoom();
      this.content = this.getContent();
      if (this.layout == null) {
         dirty = true;
         this.layout = this.createLayout(false);
      }

      if (zoomChanged) {
         this.applyZoom(scale, editor);
      }

      // A rotation change marks the layout dirty and is passed to applyLayoutBounds.
      if (rotation != this.layout.getRotation()) {
         dirty = true;
         rotationChanged = true;
      }

      this.layout.setRotation(rotation);
      this.bindLayout(editor, this.layout);
      this.layout.bindModel(model);
      this.layout.setEditing(this.editing);
      // The return value is ignored; with resetDirty true the call dirties the layout itself when
      // zoom, size or rotation changed.
      this.applyLayoutBounds(editor, model, x, y, width, height, scale, zoomChanged, true, rotationChanged);
      if (dirty) {
         this.layout.setDirty(true);
      }

      AppContext2 context = editor.getMainControl();
      if (editor.getCaret() != null && context != null) {
         ObjectMediatorHub hub = context.getObjectHub();
         // For type 7 with an object hub, the caret is disabled when the hub reports the current
         // row or column hidden, and otherwise left as it is. Every other case enables it.
         if (hub != null && this.objectType == 7) {
            if (((SpreadsheetView)hub.invoke(23, null)).getSheetOptions().isRowHidden((Integer)hub.invoke(8, null))
                  || ((SpreadsheetView)hub.invoke(23, null)).getSheetOptions().isColumnHidden((Integer)hub.invoke(10, null))) {
               editor.getCaret().setEnabledFlag(false);
            }
         } else {
            editor.getCaret().setEnabledFlag(true);
         }

         editor.getCaret().setOrigin(this.getCaretOffset());
      }

      editor.beginEdit();
      this.onAttachObject(component, this.getSolidObject());
      // Type 7 editors are not added to the component. Other types are inserted at index 0, get
      // focus requested later unless in embedded mode, and are revalidated.
      if (this.objectType != 7) {
         component.add(editor, 0);
         if (!AppContext2.embeddedMode) {
            editor.requestFocusLater();
         }

         editor.revalidate();
      }

      editor.scheduleRepaint();
   }

   protected void onAttachObject(JComponent component, ISolidObject object) {
   }

   /**
    * Only editors of object kind 7 react. Zoom becomes a percentage short, so 1.5 is stored as
    * scale 150.
    */
   protected void applyZoom(float zoom, TextEditor editor) {
      if (editor.getObjectKind() == 7) {
         ShapeStyle style = new ShapeStyle();
         style.setScale((short)((int)(zoom * 100.0F)));
         this.applyZoomToDoc(editor, this, style);
      }

   }

   /**
    * Compares the new shape style with the one the model's format already has and writes
    * attributes over the frame's whole span only when they differ, avoiding redundant attribute
    * writes.
    */
   private void applyZoomToDoc(TextEditor editor, TextFrameObject frame, ShapeStyle style) {
      RowSpanElement frameContent = frame.getContent();
      style.setType(editor.getLayoutFlags());
      DocumentModel model = editor.getDocument();
      CellFormat format = model.getEditor();
      ShapeStyle current = format.getStyle((CellRef)model);
      if (current == null || !current.equals(style)) {
         AttributeSet2 attrs = new AttributeSet2();
         format.setStyle(attrs, style);
         model.applyAttributes(frameContent.getStartPosition(model), frameContent.getSpanLength(model), attrs);
      }

   }

   /**
    * Only while editing. The caret goes to one before the content's end position, so for content
    * spanning 10 to 25 the text is inserted at 24, at the current selection.
    */
   @Override
   public void applyInsertText(String text) {
      if (this.isEditing()) {
         TextEditor editor = this.activeEditor();
         DocumentModel model = this.getEditorModel();
         long offset = this.content.getEndPosition(model) - 1L;
         editor.getCaret().setPosition(offset);
         editor.beginEdit();
         app.editor.input.DocumentViewUtils.insertText(text, editor, true, false, editor.getSelectionStart(), editor.getSelectionEnd(), false);
         editor.endEdit(text, text, offset, false);
      }

   }

   /**
    * Only while editing; the text is applied to the editor's current selection, and the edit is
    * recorded from the selection start read beforehand.
    */
   @Override
   public void setAllText(String text) {
      if (this.isEditing()) {
         TextEditor editor = this.activeEditor();
         long start = editor.getSelectionStart();
         editor.beginEdit();
         SelectionUtil.applyText(text, editor);
         editor.endEdit(text, text, start, false);
      }

   }

   /**
    * Whatever the selection, the range replaced is the whole content span from its start to one
    * before its end.
    */
   @Override
   public void replaceSelection(String text) {
      if (this.isEditing()) {
         TextEditor editor = this.activeEditor();
         DocumentModel model = this.getEditorModel();
         long start = this.content.getStartPosition(model);
         long end = this.content.getEndPosition(model) - 1L;
         editor.beginEdit();
         app.editor.input.DocumentViewUtils.insertText(text, editor, true, false, start, end, false);
         editor.endEdit(text, text, end, false);
      }

   }

   @Override
   public void stopEdit(JComponent component) {
      // The editor is read from host before host is cleared, so the detach steps below act on the
      // editor that was editing. Stopping needs a layout, since it is used without a check.
      this.setEditingFlag(false);
      this.layout.setEditing(this.editing);
      TextEditor editor = this.activeEditor();
      this.setHost(null);
      AppContext2 context = editor.getMainControl();
      // The table controller is released only for free-table solid objects; getSolidObject returns
      // null here, so this runs only when it is overridden.
      if (this.getSolidObject() != null && this.getSolidObject().isPGFreeTable()) {
         editor.getTableController().release();
         if (context != null) {
            BorderResolver.updateStatus(context, null);
            context.getActionManager().setState(820, 0);
         }
      }

      editor.setContentHolder(null);
      editor.getCaret().setEnabledFlag(false);
      // getCaretOffset goes through getEditorModel, which sets host again from ViewCache, so host
      // does not stay null after this method. A non-negative offset collapses the caret onto it.
      long caretOffset = this.getCaretOffset();
      this.layout.setShift(0.0F, 0.0F);
      if (caretOffset >= 0L) {
         CaretState caret = editor.getCaret();
         caret.setStart(caretOffset);
         caret.setEnd(caretOffset);
         editor.getCaret().updateCaretBounds();
      }

      // Resets the main control's cursor, input mode and view location and stops the editor's
      // update timer, leaving no editing state behind.
      editor.getMainControl().getViewState().getCursor().setPosition(0);
      editor.getMainControl().getInputState().setInputMode((byte)1);
      editor.getMainControl().getViewState().setLocation(new Point());
      editor.getUpdateTimer().stop();
      // Mirrors beginEdit: only types other than 7 were added to the component, so only they are
      // removed, and focus returns to the component.
      if (this.objectType != 7) {
         component.remove(editor);
         component.revalidate();
         component.requestFocus();
      }

      if (context != null) {
         // -65537 has every bit set except 0x10000, so ANDing clears just that status bit.
         context.getActionManager().andStatus(-65537);
      }

   }

   /**
    * Same model re-sync and dirty marking as the other refresh paths, but it reads the view mode
    * from the application field instead of the editor's main control. Without a layout it only
    * builds one.
    */
   public void refreshCaret() {
      DocumentModel model = this.getEditorModel();
      if (this.isEditing()) {
         if (model != this.layout.getModel() && !this.isSuppressed() && this.application.getViewState().mode == 0) {
            this.layout.setModel(model);
         }

         this.layout.setDirty(true);
      } else if (this.layout == null) {
         this.layout = this.getLayout();
      } else {
         if (model != this.layout.getModel() && !this.isSuppressed() && this.application.getViewState().mode == 0) {
            this.layout.setModel(model);
         }

         this.layout.setDirty(true);
      }

   }

   /**
    * Pushes the given offsets into the layout and returns its resulting width and height. For type
    * 19 at a rotation of exactly plus or minus pi/2, the two offsets trade places: (5, 8) sets
    * offsetX 8 and offsetY 5. Outside editing, content and layout are created first.
    */
   @Override
   public float[] applyOffsets(int offsetX, int offsetY) {
      float[] size = new float[2];
      DocumentModel model = this.getEditorModel();
      if (this.isEditing()) {
         if (this.objectType == 19) {
            double rotation = this.layout.getRotation();
            if (rotation != 1.5707963267948966 && rotation != -1.5707963267948966) {
               this.layout.setOffsetX(offsetX);
               this.layout.setOffsetY(offsetY);
            } else {
               this.layout.setOffsetX(offsetY);
               this.layout.setOffsetY(offsetX);
            }
         } else {
            this.layout.setOffsetX(offsetX);
            this.layout.setOffsetY(offsetY);
         }

         if (model != this.layout.getModel() && !this.isSuppressed() && this.application.getViewState().mode == 0) {
            this.layout.setModel(model);
         }

         this.layout.setDirty(true);
         size[0] = this.layout.getLayoutWidth();
         size[1] = this.layout.getLayoutHeight();
      } else {
         this.content = this.getContent();
         if (this.layout == null) {
            this.layout = this.createLayout(false);
         }

         if (this.objectType == 19) {
            double rotation = this.layout.getRotation();
            if (rotation != 1.5707963267948966 && rotation != -1.5707963267948966) {
               this.layout.setOffsetX(offsetX);
               this.layout.setOffsetY(offsetY);
            } else {
               this.layout.setOffsetX(offsetY);
               this.layout.setOffsetY(offsetX);
            }
         } else {
            this.layout.setOffsetX(offsetX);
            this.layout.setOffsetY(offsetY);
         }

         if (model != this.layout.getModel() && !this.isSuppressed() && this.application.getViewState().mode == 0) {
            this.layout.setModel(model);
         }

         this.layout.setDirty(true);
         size[0] = this.layout.getLayoutWidth();
         size[1] = this.layout.getLayoutHeight();
      }

      return size;
   }

   /**
    * Type 24 reports one unit less along its text axis: width 120 becomes 119 in writing modes 0
    * and 4, otherwise the height is reduced.
    */
   @Override
   public float[] getOffsets() {
      float[] size = new float[2];
      this.layout = this.getLayout();
      int widthAdjust = 0;
      int heightAdjust = 0;
      if (this.objectType == 24) {
         int writingMode = this.getWritingMode();
         if (writingMode != 0 && writingMode != 4) {
            heightAdjust = 1;
         } else {
            widthAdjust = 1;
         }
      }

      size[0] = this.layout.getLayoutWidth() - widthAdjust;
      size[1] = this.layout.getLayoutHeight() - heightAdjust;
      return size;
   }

   /**
    * Re-applies alignment, writing-mode and vertical-alignment attributes with the editor
    * unsuspended, then re-syncs the layout's model, dirtying it only when repaint is set. While
    * editing it also resizes the editor to its preferred size and clears any layout shift when
    * vertical align is nonzero.
    */
   @Override
   public void refreshState(boolean repaint) {
      TextEditor editor = this.activeEditor();
      AppContext2 context = editor.getMainControl();
      DocumentModel model = this.getEditorModel();
      AttributeSet2 attrs = new AttributeSet2();
      CellFormat format = model.getEditor();
      if (this.isEditing()) {
         editor.setSuspended(false);
         // getVerticalAlignMode returns 0 in this class, so the guarded caret move and the resize
         // below run only when it is overridden.
         if (this.getVerticalAlignMode() == 1) {
            editor.getCaret().setGuard(true);
            editor.getCaret().moveCaret(this.getCaretOffset(), false);
            editor.getCaret().setGuard(false);
         }

         this.setAlignmentValueOf(this.getVerticalAlignMode());
         this.applyAlign(this.getVerticalAlign());
         format.setVerticalAlignment(attrs, this.getTextDirection());
         this.applyAlignmentToSpec(this.getBaseMode(), attrs);
         ViewCache.applyAttrs(model, this.content, attrs);
         editor.setSuspended(true);
         if (model != this.layout.getModel() && !this.isSuppressed() && context != null && context.getViewState().mode == 0) {
            this.layout.setModel(model);
         }

         if (repaint) {
            this.layout.setDirty(true);
         }

         if (this.getVerticalAlignMode() == 1) {
            editor.setSize(editor.getEditorUI().getPreferredSize(editor).width, editor.getEditorUI().getPreferredSize(editor).height);
         }

         if (this.getVerticalAlign() != 0 && (this.layout.getShiftX() != 0.0F || this.layout.getShiftY() != 0.0F)) {
            this.layout.setShift(0.0F, 0.0F);
         }

         editor.setLayoutSize(editor.getEditorUI().getPreferredSize(editor).width, editor.getEditorUI().getPreferredSize(editor).height);
      } else if (this.layout == null) {
         if (repaint) {
            this.layout = this.getLayout();
         } else {
            this.layout = this.createLayout(false);
         }
      } else {
         editor.setSuspended(false);
         this.setAlignmentValueOf(this.getVerticalAlignMode());
         this.applyAlign(this.getVerticalAlign());
         this.applyAlignmentToSpec(this.getBaseMode(), attrs);
         format.setVerticalAlignment(attrs, this.getTextDirection());
         ViewCache.applyAttrs(model, this.content, attrs);
         editor.setSuspended(true);
         if (model != this.layout.getModel() && !this.isSuppressed() && context != null && context.getViewState().mode == 0) {
            this.layout.setModel(model);
         }

         if (repaint) {
            this.layout.setDirty(true);
         }
      }

   }

   @Override
   public void refresh() {
      this.refreshState(true);
   }

   /**
    * Empty in this class; reflow and the locked variants all route here.
    */
   public void reflowInternal(DocumentModel model, boolean full) {
   }

   public void reflow(DocumentModel model) {
      this.reflowInternal(model, true);
   }

   public synchronized void reflowLocked(DocumentModel model, boolean alreadyBusy) {
      this.reflowWithLock(model, alreadyBusy, true);
   }

   /**
    * The busy flag is set and cleared only when the caller has not set it, so a nested call does
    * not clear the flag an outer caller still relies on.
    */
   public synchronized void reflowWithLock(DocumentModel model, boolean alreadyBusy, boolean full) {
      if (!alreadyBusy) {
         model.getBusyFlags().setBusy(true);
      }

      try {
         this.reflowInternal(model, full);
      } finally {
         if (!alreadyBusy) {
            model.getBusyFlags().setBusy(false);
         }

      }

   }

   public void onLayoutStart() {
   }

   public void onLayoutEnd() {
   }

   @Override
   public void onEditingChanged(boolean editing) {
   }

   /**
    * The four resize entry points all pass to applyResize, which is empty here. An x and y of -1
    * mean no position is given, and the reset flag distinguishes resetSize from the scale
    * variants; this overload passes rotation 1.0.
    */
   @Override
   public void resetSize(float width, float height) {
      this.applyResize(-1.0F, -1.0F, width, height, 1.0D, true);
   }

   @Override
   public void scaleTo(float width, float height, double rotation) {
      this.applyResize(-1.0F, -1.0F, width, height, rotation, false);
   }

   @Override
   public void resetSize(float x, float y, float width, float height, double rotation) {
      this.applyResize(x, y, width, height, rotation, true);
   }

   @Override
   public void scaleRectTo(float x, float y, float width, float height, double rotation) {
      this.applyResize(x, y, width, height, rotation, false);
   }

   protected void applyResize(float x, float y, float width, float height, double rotation, boolean reset) {
   }

   /**
    * Insets are scaled by the new zoom, and the editor size is scaled by newZoom over oldZoom, so
    * width 200 going from zoom 1.0 to 1.5 becomes 300. Only an editor that has a parent is moved.
    */
   public void moveBounds(int x, int y, double oldZoom, double newZoom) {
      TextEditor editor = this.activeEditor();
      int left = (int)(DlgUtility.toPixels(this.getLeftInset()) * newZoom);
      int top = (int)(DlgUtility.toPixels(this.getTopInset()) * newZoom);
      int editorX = x + left;
      int editorY = y + top;
      int editorWidth = (int)(editor.getWidth() * newZoom / oldZoom);
      int editorHeight = (int)(editor.getHeight() * newZoom / oldZoom);
      if (editor.getParent() != null) {
         editor.setBounds(editorX, editorY, editorWidth, editorHeight);
      }

   }

   /**
    * With content, the writing mode is read from the model's format for that element; without
    * content it falls back to the type's default for attribute -362.
    */
   @Override
   public int getWritingMode() {
      DocumentModel model = this.getEditorModel();
      if (this.content != null) {
         return model.getEditor().getElementIndex(this.content);
      } else {
         return StyleUtil.getAttributeValue(-362, this.objectType, model);
      }
   }

   /**
    * Returns the outline pattern's page width and height, converted to pixels, as location 0 and
    * 1.
    */
   public float[] getLocationOf(DocumentModel model) {
      CellFormat format = model.getEditor();
      short[] pattern = format.getOutlinePattern(this.content);
      float[] location = new float[2];
      float first = DlgUtility.toPixels(format.getPageWidth(pattern));
      float second = DlgUtility.toPixels(format.getPageHeight(pattern));
      location[0] = first;
      location[1] = second;
      return location;
   }

   /**
    * Order is top, bottom, left, right, left in the format's own units; adjustVerticalPosition
    * converts them to pixels itself.
    */
   public float[] getMarginsOf(DocumentModel model) {
      CellFormat format = model.getEditor();
      short[] pattern = format.getDashPattern(this.content);
      float[] margins = new float[4];
      float first = format.getTopMargin(pattern);
      float second = format.getBottomMargin(pattern);
      float third = format.getLeftMargin(pattern);
      float fourth = format.getRightMargin(pattern);
      margins[0] = first;
      margins[1] = second;
      margins[2] = third;
      margins[3] = fourth;
      return margins;
   }

   /**
    * Both leaf entry points reach setTextContent, which is empty here; -1 width and height mean no
    * size is given.
    */
   @Override
   public void applyLeaf(TextLeaf leaf, double rotation) {
      this.applyLeafAt(leaf, -1.0F, -1.0F, rotation);
   }

   @Override
   public void applyLeafAt(TextLeaf leaf, float width, float height, double rotation) {
      this.setTextContent(leaf, width, height, rotation, true);
   }

   @Override
   public void setTextContent(TextLeaf leaf, float width, float height, double rotation, boolean scale) {
   }

   @Override
   public void onTextLeafAdded(String text, int x, int y, double rotation, String extra) {
   }

   /**
    * The first call creates the leaf with an empty attribute array registered under kind
    * 268435470; later calls only replace its characters. The placement scales the shape and builds
    * an undoable layout if needed.
    */
   public void drawText(String text, float width, float height, double rotation) {
      DocumentModel model = this.getEditorModel();
      if (this.textRun == null) {
         short[] values = new short[0];
         int styleIndex = this.pageContext.addAttrs(values, 268435470);
         this.textRun = new TextLeaf(styleIndex, text, model);
      } else {
         char[] chars = text.toCharArray();
         this.textRun.setText(chars);
      }

      this.placeRun(this.textRun, width, height, rotation);
   }

   /**
    * Same leaf handling as drawText, but the text is then styled through applyRunStyles with
    * refresh and replace both on.
    */
   public void drawTextWithStyles(String text, double rotation, CellRef contentAttrs, CellRef rowAttrs, CellRef runAttrs) {
      DocumentModel model = this.getEditorModel();
      if (this.textRun == null) {
         short[] values = new short[0];
         int styleIndex = this.pageContext.addAttrs(values, 268435470);
         this.textRun = new TextLeaf(styleIndex, text, model);
      } else {
         char[] chars = text.toCharArray();
         this.textRun.setText(chars);
      }

      this.applyRunStyles(this.textRun, rotation, contentAttrs, rowAttrs, runAttrs);
   }

   /**
    * The three placements differ only in the scale and undoable flags they pass to updateRun.
    */
   @Override
   public void placeRun(TextRun run, float width, float height, double rotation) {
      this.updateRun(run, width, height, true, rotation, true);
   }

   @Override
   public void placeRunWith(TextRun run, float width, float height, boolean scale, double rotation) {
      this.updateRun(run, width, height, scale, rotation, true);
   }

   public void placeRunNoUndo(TextRun run, float width, float height, double rotation) {
      this.updateRun(run, width, height, true, rotation, false);
   }

   /**
    * Installs a run as content or leaf and keeps the layout in step. A RowSpanElement run becomes
    * the content; any other run is cast to TextLeaf and fails with a ClassCastException otherwise.
    * Width -1 skips shape scaling.
    */
   protected void updateRun(TextRun run, float width, float height, boolean scale, double rotation, boolean undoable) {
      synchronized(this.document) {
         boolean sameContent = true;
         TextEditor editor = this.activeEditor();
         DocumentModel model = this.getEditorModel();
         this.content = this.getContent();
         if (run instanceof RowSpanElement) {
            sameContent = run == this.content;
            this.content = (RowSpanElement)run;
            // For types 7 and 24, content whose first element ends at or before position 0 is
            // bound into the model before use.
            if (this.objectType == 7 || this.objectType == 24) {
               TextRun first = this.content.getElementAt(model, this.content.getStartRow(model));
               if (first != null && first.getEndPosition(model) <= 0L) {
                  model.bindContent(model, this.content);
               }
            }
         } else {
            this.textRun = (TextLeaf)run;
         }

         if (run instanceof TextLeaf) {
            try {
               model.beginWrite();
               // Writes the leaf into column 1 of the content's start row and stretches the first
               // element to cover it: a start of 40 and a leaf span of 6 set its end to 46. Both
               // writes happen inside beginWrite and endWrite.
               CellHelper.setValue(model, this.document, this.content.getStartRow(model), 1, run);
               TextRun first = this.content.getElementAt(model, this.content.getFirstRow(model));
               ((FtRangeAttr)first).setEndPos(first.getStartPosition(model) + this.textRun.getSpanLength(model));
            } finally {
               model.endWrite();
            }
         }

         if (this.layout == null) {
            short[] codes = this.getStyleCodes();
            this.layout = new TextLayout(model, this.content, editor.getEditorUI().getCellBounds(), new DefaultDoorShape(), this.objectType, undoable, codes[0], codes[1]);
            this.bindLayout(editor, this.layout);
         }

         if (!sameContent) {
            this.layout.setContent(this.content);
         }

         // Unlike the refresh paths, the model is replaced here without checking suppression or
         // view mode.
         if (model != this.layout.getModel()) {
            this.layout.setModel(model);
         }

         if (width != -1.0F) {
            EditorHelper.applyShapeScale(model, this.content, width, height, scale);
         }

         this.layout.setContent(this.content);
         this.layout.setRotation(rotation);
      }
   }

   /**
    * Applies attributes at three levels, run, row and content, to either a content element or a
    * single leaf, then refreshes the layout. The refresh flag also serves as the undoable flag
    * when a layout must be created.
    */
   protected void applyStyles(TextRun run, double rotation, CellRef contentAttrs, CellRef rowAttrs, CellRef runAttrs, boolean refresh, boolean replace) {
      synchronized(this.document) {
         boolean sameContent = true;
         TextEditor editor = this.activeEditor();
         DocumentModel model = this.getEditorModel();
         this.content = this.getContent();
         if (run instanceof TextLeaf) {
            this.textRun = (TextLeaf)run;

            try {
               model.beginWrite();
               CellHelper.setValue(model, this.document, this.content.getStartRow(model), 1, run);
               TextRun first = this.content.getElementAt(model, this.content.getFirstRow(model));
               ((FtRangeAttr)first).setEndPos(first.getStartPosition(model) + this.textRun.getSpanLength(model));
            } finally {
               model.endWrite();
            }
         } else if (run instanceof RowSpanElement) {
            sameContent = run == this.content;
            this.content = (RowSpanElement)run;
            if (this.objectType == 7 || this.objectType == 24) {
               TextRun first = this.content.getElementAt(model, this.content.getStartRow(model));
               if (first != null && first.getEndPosition(model) <= 0L) {
                  model.bindContent(model, this.content);
               }
            }
         }

         if (this.layout == null) {
            short[] codes = this.getStyleCodes();
            this.layout = new TextLayout(model, this.content, editor.getEditorUI().getCellBounds(), new DefaultDoorShape(), this.objectType, refresh, codes[0], codes[1]);
            this.bindLayout(editor, this.layout);
         }

         if (!sameContent) {
            this.layout.setContent(this.content);
         }

         CellFormat format = model.getEditor();
         // A type 7 object being edited forces writing mode 0 into the content attributes, which
         // must then be an AttributeSet2.
         if (this.objectType == 7 && this.isEditing()) {
            format.setWritingMode((AttributeSet2)contentAttrs, 0);
         }

         if (model != this.layout.getModel()) {
            this.layout.setModel(model);
         }

         if (run instanceof RowSpanElement) {
            if (runAttrs != null) {
               // Without replace, every row from the first to the last index inclusive has its
               // column-0 runs tagged with override 16610 set to the registered run attributes; an
               // empty attribute array removes the override instead.
               if (!replace) {
                  for(int row = (int)run.getFirstRow(model); row <= run.getLastIndex(model); ++row) {
                     TextRun item = CellHelper.getItemAt(run.getOwnerSheet(model), row, 0);
                     if (item != null) {
                        TextRun[] runs = Searcher.getRuns(model, item);
                        short[] values = runAttrs.getRawAttributes(model);
                        boolean hasValues = values != null && values.length > 0;
                        int value = format.register(runAttrs.getRawAttributes(model), 268435470);

                        for(int i = 0; i < runs.length; ++i) {
                           TextRun child = runs[i];
                           if (hasValues) {
                              SprmUtil.setSprm(child.getAttrs(), 16610, value);
                           } else {
                              SprmUtil.remove(child.getAttrs(), 16610);
                           }

                           short[] newAttrs;
                           if (hasValues) {
                              newAttrs = SprmUtil.setSprm(child.getAttrs(), 16610, value);
                           } else {
                              short[] removed = SprmUtil.remove(child.getAttrs(), 16610);
                              // An array left empty after removal is stored as null, so the run
                              // carries no attribute array at all.
                              newAttrs = removed != null && removed.length == 0 ? null : removed;
                           }

                           child.setAttrs(newAttrs);
                        }
                     }
                  }
               } else {
                  // With replace, the run attributes are evaluated onto the head item in column 1,
                  // and if that item carries override 16610 (MIN_VALUE means absent), the override
                  // is stripped from every run in column 0.
                  TextRun head = CellHelper.getItemAt(run.getOwnerSheet(model), (int)run.getFirstRow(model), 1);
                  head.setPosition(format.evaluate(head, null, runAttrs), model);
                  // Clearing the format cache after each evaluate keeps the next evaluate from
                  // reading stale values.
                  format.clearCache();
                  if (SprmUtil.getValue(head.getAttrs(), 16610) != Integer.MIN_VALUE) {
                     TextRun[] runs = Searcher.getRuns(model, CellHelper.getItemAt(run.getOwnerSheet(model), (int)run.getFirstRow(model), 0));

                     for(int i = 0; i < runs.length; ++i) {
                        TextRun child = runs[i];
                        short[] removed = SprmUtil.remove(child.getAttrs(), 16610);
                        child.setAttrs(removed != null && removed.length == 0 ? null : removed);
                     }
                  }
               }
            }

            if (rowAttrs != null) {
               // Rows run from the start row up to but not including the end row, and each
               // column-0 item gets the row attributes evaluated onto it.
               int startRow = this.content.getStartRow(null);
               int endRow = this.content.getEndRow(null);

               for(int row = startRow; row < endRow; ++row) {
                  TextRun item = CellHelper.getItemAt(run.getOwnerSheet(model), row, 0);
                  item.setPosition(format.evaluate(item, null, rowAttrs), model);
                  format.clearCache();
               }
            }

            if (contentAttrs != null) {
               run.setPosition(format.evaluate(run, null, contentAttrs), model);
               format.clearCache();
            }
         } else {
            if (runAttrs != null) {
               short[] values = runAttrs.getRawAttributes(model);
               // With no run, the attributes go to the leaf stored in column 1 of the start row
               // and are also handed to the editor. A missing leaf leaves both untouched.
               if (run == null) {
                  short[] leafValues = runAttrs.getRawAttributes(model);
                  if (runAttrs != null) {
                     TextLeaf leaf = (TextLeaf)CellHelper.getValueAt(this.document, this.content.getStartRow(model), 1);
                     if (leaf != null) {
                        leaf.setPosition(this.pageContext.addAttrs(leafValues, 268435470), model);
                        editor.setAttrs((AttributeSet2)runAttrs);
                     }
                  }
               } else {
                  int value = this.pageContext.addAttrs(values, 268435470);
                  // With replace, the leaf's base style becomes the registered index and any 16610
                  // override is dropped; otherwise the index is only set as the 16610 override.
                  if (replace) {
                     this.textRun.setPosition(value, model);
                     if (SprmUtil.getValue(this.textRun.getAttrs(), 16610) != Integer.MIN_VALUE) {
                        short[] removed = SprmUtil.remove(this.textRun.getAttrs(), 16610);
                        short[] newAttrs = removed != null && removed.length == 0 ? null : removed;
                        this.textRun.setAttrs(newAttrs);
                     }
                  } else {
                     short[] newAttrs = SprmUtil.setSprm(this.textRun.getAttrs(), 16610, value);
                     this.textRun.setAttrs(newAttrs);
                  }
               }
            }

            if (rowAttrs != null) {
               short[] values = rowAttrs.getRawAttributes(model);
               // Row-level attributes are registered under kind 268435469 and content-level ones
               // under 268435468, and the resulting indices are set on every run and on the
               // content.
               int value = this.pageContext.addAttrs(values, 268435469);
               TextRun[] runs = model.getRuns(this.content);
               if (runs != null) {
                  for(int i = 0; i < runs.length; ++i) {
                     runs[i].setPosition(value, model);
                  }
               }
            }

            if (contentAttrs != null) {
               short[] values = contentAttrs.getRawAttributes(model);
               int value = this.pageContext.addAttrs(values, 268435468);
               this.content.setPosition(value, model);
            }
         }

         this.layout.setContent(this.content);
         this.layout.setRotation(rotation);
         // The stored vertical alignment is re-applied and may still be -1 if none was chosen.
         this.applyAlign(this.verticalAlign);
         if (refresh) {
            this.layout.setDirty(true);
         }

      }
   }

   /**
    * Refresh and replace both on.
    */
   @Override
   public void applyRunStyles(TextRun run, double rotation, CellRef contentAttrs, CellRef rowAttrs, CellRef runAttrs) {
      this.applyStyles(run, rotation, contentAttrs, rowAttrs, runAttrs, true, true);
   }

   @Override
   public void applyRunStylesWith(TextRun run, double rotation, CellRef contentAttrs, CellRef rowAttrs, CellRef runAttrs, boolean replace) {
      this.applyStyles(run, rotation, contentAttrs, rowAttrs, runAttrs, true, replace);
   }

   /**
    * Passes replace false; refresh stays on.
    */
   public void applyRunStylesNoUndo(TextRun run, double rotation, CellRef contentAttrs, CellRef rowAttrs, CellRef runAttrs) {
      this.applyRunStylesWith(run, rotation, contentAttrs, rowAttrs, runAttrs, false);
   }

   /**
    * Runs that are not content elements are ignored. A content element without a sheet is given
    * this object's document, and an existing layout is re-pointed and optionally dirtied.
    */
   @Override
   public void setContent(TextRun run, boolean repaint) {
      DocumentModel model = this.getEditorModel();
      if (run instanceof RowSpanElement) {
         this.content = (RowSpanElement)run;
         if (this.content.getSheet() == null) {
            this.content.setSheet(this.document);
         }

         if (this.layout != null) {
            this.layout.setContent(this.content);
            if (model != this.layout.getModel()) {
               this.layout.setModel(model);
            }

            if (repaint) {
               this.layout.setDirty(true);
            }
         }
      }

   }

   /**
    * For single-cell content the current run is the leaf in column 1 of the start row; otherwise
    * it is the content element itself.
    */
   @Override
   public TextRun getCurrentRun() {
      if (this.isSingleCellContent()) {
         DocumentModel model = this.getEditorModel();
         return this.content == null ? null : (TextLeaf)CellHelper.getValueAt(this.document, this.content.getStartRow(model), 1);
      } else {
         return this.content;
      }
   }

   @Override
   public long[] getRangeIds() {
      return null;
   }

   /**
    * Only while editing. Available height is the frame height minus the top and bottom margins in
    * pixels. With available 100 and text 40, alignment 1 or 5 adds 30 to the vertical text offset
    * and alignment 2 or 6 adds 60.
    */
   @Override
   public void adjustVerticalPosition() {
      if (this.isEditing()) {
         CellBounds bounds = this.activeEditor().getEditorUI().getCellBounds();
         DocumentModel model = this.getEditorModel();
         float frameHeight = this.getLocationOf(model)[1];
         float textHeight = bounds.getTextHeight();
         float[] margins = this.getMarginsOf(model);
         float available = frameHeight - DlgUtility.toPixels(margins[0] + margins[1]);
         if (this.alignment != 2 && this.alignment != 6) {
            if (this.alignment == 1 || this.alignment == 5) {
               this.layout.setTextOffset(this.layout.getTextOffsetX(), (available - textHeight) / 2.0F + this.layout.getTextOffsetY());
            }
         } else {
            this.layout.setTextOffset(this.layout.getTextOffsetX(), available - textHeight + this.layout.getTextOffsetY());
         }

         // Once the border width is at most the text height, the offset is shifted again by
         // offsetY minus the text height; with the default MAX_VALUE this never happens.
         if (this.getBorderWidth() <= textHeight) {
            this.layout.setTextOffset(this.layout.getTextOffsetX(), this.getOffsetY() - textHeight + this.layout.getTextOffsetY());
         }
      }

   }

   public CellRef getStartCellRef() {
      DocumentModel model = this.getEditorModel();
      if (this.content == null) {
         return null;
      } else {
         return model.getLeafElement(this.content.getStartPosition(model)).asCursor();
      }
   }

   @Override
   public Color getTextColor() {
      if (this.content == null) {
         return null;
      } else {
         DocumentModel model = this.getEditorModel();
         return model.getEditor().getColor303(model.getLeafElement(this.content.getStartPosition(model)).asCursor());
      }
   }

   /**
    * Records the incoming vertical alignment, then rewrites it in the same attribute set to 4 when
    * the recorded value is 5 or 6 and to 0 otherwise, and returns that set.
    */
   @Override
   public AttributeSet2 prepareAttrs(AttributeSet2 attrs) {
      CellFormat format = this.getEditorModel().getEditor();
      if (!StyleUtil.hasAttribute(attrs, -333)) {
         this.setSelected(true);
      }

      this.setAlignment(format.getVerticalAlignment(attrs));
      int value = 0;
      if (this.alignment == 5 || this.alignment == 6) {
         value = 4;
      }

      format.setVerticalAlignment(attrs, value);
      return attrs;
   }

   /**
    * Writes MIN_VALUE as the vertical alignment over the content span, then clears the selected
    * flag even when there was no content to write to.
    */
   @Override
   public void resetAttrs() {
      if (this.isSelected()) {
         if (this.content != null) {
            DocumentModel model = this.getEditorModel();
            CellFormat format = model.getEditor();
            AttributeSet2 attrs = new AttributeSet2();
            format.setVerticalAlignment(attrs, Integer.MIN_VALUE);
            model.applyAttributes(this.content.getStartPosition(model), this.content.getSpanLength(model), attrs);
         }

         this.setSelected(false);
      }

   }

   public void setSelected(boolean selected) {
      this.selected = selected;
   }

   public boolean isSelected() {
      return this.selected;
   }

   /**
    * -1 without content; otherwise the cached attribute index of the leaf at the content's start.
    */
   @Override
   public int getStartStyleIndex() {
      DocumentModel model = this.getEditorModel();
      if (this.content == null) {
         return -1;
      } else {
         return model.getLeafElement(this.content.getStartPosition(model)).getCachedAttr();
      }
   }

   @Override
   public String getContentText() {
      if (this.content == null) {
         return null;
      } else {
         return this.content.getText();
      }
   }

   /**
    * The length passed is end minus start, so 10 and 15 read five characters.
    */
   @Override
   public String getTextRange(long start, long end) {
      return this.getEditorModel().getString(start, end - start);
   }

   public String getContentName() {
      if (this.content == null) {
         return null;
      } else {
         return this.content.getName();
      }
   }

   @Override
   public boolean isSingleCellContent() {
      return this.content != null && this.content.isSingleCell();
   }

   @Override
   public boolean isEditing() {
      return this.editing;
   }

   public void setEditingFlag(boolean editing) {
      this.editing = editing;
   }

   /**
    * Drops the references without calling dispose or onReleaseLayout, unlike releaseLayout.
    */
   @Override
   public void clearContent() {
      if (this.textRun != null) {
         this.textRun = null;
      }

      this.content = null;
      this.layout = null;
   }

   /**
    * True only when the content spans at least one row, measured without a model.
    */
   @Override
   public boolean hasContent() {
      if (this.content != null) {
         return this.content.getEndRow(null) - this.content.getStartRow(null) > 0;
      } else {
         return false;
      }
   }

   @Override
   public boolean isStatic() {
      return false;
   }

   @Override
   public int getPlaceholderType() {
      return -1;
   }

   @Override
   public void applyFormat(int format) {
   }

   @Override
   public void fireAttrChange(int type) {
   }

   @Override
   public void setAttrTable(AttrTable pageContext) {
      this.pageContext = pageContext;
   }

   @Override
   public DoorData getDocument() {
      return this.document;
   }

   /**
    * Synchronizes on the incoming document and does nothing when it is already current. Otherwise
    * the attribute table comes from the new document's binder, the model is pointed at it, and
    * fresh content replaces the old before an existing layout is re-pointed.
    */
   @Override
   public void setDocument(DoorData doc) {
      synchronized(doc) {
         if (this.document != doc) {
            this.document = doc;
            this.pageContext = this.document.getBinder().getAttrTable();
            DocumentModel model = this.getEditorModel();
            model.setDocument(this.document);
            this.content = this.createContent(this.document, model, this.objectType);
            if (this.layout != null) {
               this.layout.setContent(this.content);
            }
         }
      }

   }

   /**
    * The mode argument is not read; outside editing this only makes sure a layout exists.
    */
   protected void setAlignmentValueOf(int mode) {
      if (!this.isEditing() && this.layout == null) {
         this.layout = this.createLayout(false);
      }

   }

   protected int getVerticalAlignMode() {
      return 0;
   }

   /**
    * Stores the alignment and, outside editing, ensures a layout; while editing one must already
    * exist. Writing modes 0 and 4 push offsetX, and types 7 and 24 get cell style (align, 1) with
    * wrapping off only for align 0. Other modes push offsetY and use (1, align).
    */
   @Override
   public void applyAlign(int align) {
      int writingMode = this.getWritingMode();
      this.verticalAlign = (byte)align;
      if (!this.isEditing() && this.layout == null) {
         this.layout = this.createLayout(false);
      }

      if (writingMode != 0 && writingMode != 4) {
         this.layout.setOffsetY(this.getOffsetY());
         if (this.objectType == 7 || this.objectType == 24) {
            this.layout.setCellStyle((short)1, (short)align);
         }
      } else {
         this.layout.setOffsetX(this.getOffsetX());
         if (this.objectType == 7 || this.objectType == 24) {
            this.layout.setCellStyle((short)align, (short)1);
            if (align == 0) {
               this.layout.setWrap(false);
            } else {
               this.layout.setWrap(true);
            }
         }
      }

   }

   /**
    * Same as applyAlign except that the writing mode comes from the direction argument, and type
    * 19 is first given cell style (2, 2).
    */
   protected void applyAlignment(int align, int direction) {
      int writingMode = direction;
      this.verticalAlign = (byte)align;
      if (!this.isEditing() && this.layout == null) {
         this.layout = this.createLayout(false);
      }

      if (this.objectType == 19) {
         this.layout.setCellStyle((short)2, (short)2);
      }

      if (writingMode != 0 && writingMode != 4) {
         this.layout.setOffsetY(this.getOffsetY());
         if (this.objectType == 7 || this.objectType == 24) {
            this.layout.setCellStyle((short)1, (short)align);
         }
      } else {
         this.layout.setOffsetX(this.getOffsetX());
         if (this.objectType == 7 || this.objectType == 24) {
            this.layout.setCellStyle((short)align, (short)1);
            if (align == 0) {
               this.layout.setWrap(false);
            } else {
               this.layout.setWrap(true);
            }
         }
      }

   }

   /**
    * Only types 7 and 24 get nonzero codes; every other type gets {0, 0}. An unset align of -1
    * gives {1, 1}. Otherwise writing modes 0 and 4 put the align first and other modes put it
    * second, so type 7 in mode 0 with align 2 gives {2, 1}.
    */
   @Override
   public short[] getStyleCodes() {
      int writingMode = this.getWritingMode();
      short[] codes = new short[2];
      byte align = this.verticalAlign;
      if (writingMode != 0 && writingMode != 4) {
         if (align == -1) {
            if (this.objectType == 7 || this.objectType == 24) {
               codes[0] = 1;
               codes[1] = 1;
            }
         } else if (this.objectType == 7 || this.objectType == 24) {
            codes[0] = 1;
            codes[1] = (short)align;
         }
      } else if (align == -1) {
         if (this.objectType == 7 || this.objectType == 24) {
            codes[0] = 1;
            codes[1] = 1;
         }
      } else if (this.objectType == 7 || this.objectType == 24) {
         codes[0] = (short)align;
         codes[1] = 1;
      }

      return codes;
   }

   /**
    * Reads the align back from the style codes and stores it, so a type 7 object whose align was
    * -1 ends up with 1, and other types end up with 0.
    */
   public int getVerticalAlign() {
      int writingMode = this.getWritingMode();
      if (writingMode != 0 && writingMode != 4) {
         this.verticalAlign = (byte)this.getStyleCodes()[1];
      } else {
         this.verticalAlign = (byte)this.getStyleCodes()[0];
      }

      return this.verticalAlign;
   }

   /**
    * Types 12 and 13 always report 0; others take the style code that getVerticalAlign does not
    * use.
    */
   protected int getHorizontalAlign() {
      short align;
      if (this.objectType != 13 && this.objectType != 12) {
         int writingMode = this.getWritingMode();
         if (writingMode != 0 && writingMode != 4) {
            align = this.getStyleCodes()[0];
         } else {
            align = this.getStyleCodes()[1];
         }
      } else {
         align = 0;
      }

      return align;
   }

   /**
    * With raw fixed at 0 the result is 0. The chain maps 1 and 2 unchanged, 3 to 4, 4 to 5 and
    * anything else to 6.
    */
   public int getTextDirection() {
      int raw = 0;

      int direction;
      if (raw == 0) {
         direction = 0;
      } else if (raw == 1) {
         direction = 1;
      } else if (raw == 2) {
         direction = 2;
      } else if (raw == 3) {
         direction = 4;
      } else if (raw == 4) {
         direction = 5;
      } else {
         direction = 6;
      }

      return direction;
   }

   /**
    * Raw is fixed at 0, giving 0; values 1 to 4 would pass through and anything else would become
    * 0.
    */
   protected int getRawDirection() {
      int raw = 0;

      int direction;
      if (raw == 1) {
         direction = 1;
      } else if (raw == 2) {
         direction = 2;
      } else if (raw == 3) {
         direction = 3;
      } else if (raw == 4) {
         direction = 4;
      } else {
         direction = 0;
      }

      return direction;
   }

   /**
    * Base modes 0 and 4 keep the raw direction. Base mode 2 keeps 0 and 2, other base modes swap
    * them, 1 stays 1, and any other value becomes 3; getBaseMode returns 0 here, so the value
    * passes through.
    */
   protected int getMappedDirection() {
      int raw = this.getRawDirection();
      int direction = raw;
      if (this.getBaseMode() != 0 && this.getBaseMode() != 4) {
         if (raw == 0) {
            if (this.getBaseMode() == 2) {
               direction = 0;
            } else {
               direction = 2;
            }
         } else if (raw == 1) {
            direction = 1;
         } else if (raw == 2) {
            if (this.getBaseMode() == 2) {
               direction = 2;
            } else {
               direction = 0;
            }
         } else {
            direction = 3;
         }
      }

      return direction;
   }

   /**
    * Mirror of getMappedDirection: under base mode 2, 0 and 2 swap, while other non-zero base
    * modes keep them.
    */
   protected int getMappedDirectionB() {
      int raw = this.getRawAlign();
      int direction = raw;
      if (this.getBaseMode() != 0 && this.getBaseMode() != 4) {
         if (raw == 0) {
            if (this.getBaseMode() == 2) {
               direction = 2;
            } else {
               direction = 0;
            }
         } else if (raw == 1) {
            direction = 1;
         } else if (raw == 2) {
            if (this.getBaseMode() == 2) {
               direction = 0;
            } else {
               direction = 2;
            }
         } else {
            direction = 3;
         }
      }

      return direction;
   }

   /**
    * Raw is fixed at 0, giving 0; the table would keep 1 to 3 and map 4 to 5.
    */
   protected int getRawAlign() {
      int raw = 0;

      int align;
      if (raw == 1) {
         align = 1;
      } else if (raw == 2) {
         align = 2;
      } else if (raw == 3) {
         align = 3;
      } else if (raw == 4) {
         align = 5;
      } else {
         align = 0;
      }

      return align;
   }

   protected int getBaseMode() {
      return 0;
   }

   /**
    * All four insets are zero here, so the inset arithmetic in paint, applyLayoutBounds,
    * needsRelayout and moveBounds contributes nothing unless they are overridden.
    */
   @Override
   public float getLeftInset() {
      return 0.0F;
   }

   @Override
   public float getRightInset() {
      return 0.0F;
   }

   @Override
   public float getTopInset() {
      return 0.0F;
   }

   @Override
   public float getBottomInset() {
      return 0.0F;
   }

   public void drawOverlay(Graphics graphics, int x, int y, int width, int height, float scale, float zoom, float rotation, boolean printing, int mode) {
   }

   /**
    * Each leaf's current style, captured after writing the leaf into the content cell, is merged
    * with the given style and registered to give the leaf's new index. Each element in turn
    * becomes the content and gets the merged style over its whole span, so afterwards content
    * points at the last element.
    */
   @Override
   public void applyStyleAcross(TextLeaf[] leaves, RowSpanElement[] elements, Object style) {
      TextEditor editor = this.activeEditor();
      DocumentModel model = this.getEditorModel();
      if (leaves != null || elements != null) {
         this.content = this.getContent();
         Object unused1 = null;
         Object unused2 = null;
         if (leaves != null) {
            for(int i = 0; i < leaves.length; ++i) {
               int styleIndex = StyleUtil.measureText(EditorHelper.mergeStyles((CharacterStyle)this.getEditedValue(leaves[i]), (CharacterStyle)style), this.pageContext);
               leaves[i].setPosition(styleIndex, model);
            }
         }

         if (elements != null) {
            for(int i = 0; i < elements.length; ++i) {
               this.content = elements[i];
               CharacterStyle merged = EditorHelper.mergeStyles(this.getContentValue(elements[i]), (CharacterStyle)style);
               long start = this.content.getStartPosition(model);
               long end = this.content.getEndPosition(model);
               // Range arrays throughout take the form {1, 0, start, end}, covering the content's
               // whole span.
               long[] range = new long[]{1L, 0L, start, end};
               CellUtil.applyStyle(editor, merged, 0, range);
            }
         }

      }
   }

   /**
    * Returns null when both arrays are null. Each leaf is written into the content cell and its
    * style captured over the content span; then each element becomes the content and is captured
    * the same way. The styles are combined into one.
    */
   @Override
   public CharacterStyle collectStyles(TextLeaf[] leaves, RowSpanElement[] elements) {
      TextEditor editor = this.activeEditor();
      DocumentModel model = this.getEditorModel();
      if (leaves == null && elements == null) {
         return null;
      } else {
         this.content = this.getContent();
         CharacterStyle[] styles = null;
         if (leaves != null) {
            styles = new CharacterStyle[leaves.length];

            for(int i = 0; i < leaves.length; ++i) {
               try {
                  model.beginWrite();
                  CellHelper.setValue(model, this.document, this.content.getStartRow(model), 1, leaves[i]);
                  TextRun first = this.content.getElementAt(model, this.content.getFirstRow(model));
                  ((FtRangeAttr)first).setEndPos(first.getStartPosition(model) + leaves[i].getSpanLength(model));
               } finally {
                  model.endWrite();
               }

               long start = this.content.getStartPosition(model);
               long end = this.content.getEndPosition(model);
               long[] range = new long[]{1L, 0L, start, end};
               styles[i] = (CharacterStyle)CellUtil.captureStyle(editor, range);
            }
         }

         if (elements != null) {
            int offset = 0;
            if (leaves != null) {
               offset = leaves.length;
               // Element styles follow the leaf styles: two leaves and three elements give five
               // slots, with the elements at 2 to 4.
               CharacterStyle[] merged = new CharacterStyle[offset + elements.length];
               System.arraycopy(styles, 0, merged, 0, offset);
               styles = merged;
            } else {
               styles = new CharacterStyle[elements.length];
            }

            for(int i = 0; i < elements.length; ++i) {
               this.content = elements[i];
               long start = this.content.getStartPosition(model);
               long end = this.content.getEndPosition(model);
               long[] range = new long[]{1L, 0L, start, end};
               styles[offset + i] = (CharacterStyle)CellUtil.captureStyle(editor, range);
            }
         }

         return EditorHelper.combineStyles(styles);
      }
   }

   /**
    * Writing the leaf first means the capture reflects that leaf. Both branches capture over the
    * full content span in the same way.
    */
   public Object getEditedValue(TextLeaf leaf) {
      TextEditor editor = this.activeEditor();
      DocumentModel model = this.getEditorModel();
      this.content = this.getContent();
      if (leaf != null) {
         try {
            model.beginWrite();
            CellHelper.setValue(model, this.document, this.content.getStartRow(model), 1, leaf);
            TextRun first = this.content.getElementAt(model, this.content.getFirstRow(model));
            ((FtRangeAttr)first).setEndPos(first.getStartPosition(model) + leaf.getSpanLength(model));
         } finally {
            model.endWrite();
         }
      }

      if (this.isEditing()) {
         long start = this.content.getStartPosition(model);
         long end = this.content.getEndPosition(model);
         long[] range = new long[]{1L, 0L, start, end};
         return CellUtil.captureStyle(editor, range);
      } else {
         long start = this.content.getStartPosition(model);
         long end = this.content.getEndPosition(model);
         long[] range = new long[]{1L, 0L, start, end};
         return CellUtil.captureStyle(editor, range);
      }
   }

   /**
    * Null gives null. Otherwise the element replaces the content, which stays replaced after the
    * call, and its style is captured over its span.
    */
   public CharacterStyle getContentValue(RowSpanElement element) {
      TextEditor editor = this.activeEditor();
      DocumentModel model = this.getEditorModel();
      CharacterStyle style = null;
      if (element == null) {
         return null;
      } else {
         this.content = this.getContent();
         if (element != null) {
            this.content = element;
            if (this.isEditing()) {
               long start = this.content.getStartPosition(model);
               long end = this.content.getEndPosition(model);
               long[] range = new long[]{1L, 0L, start, end};
               style = (CharacterStyle)CellUtil.captureStyle(editor, range);
            } else {
               long start = this.content.getStartPosition(model);
               long end = this.content.getEndPosition(model);
               long[] range = new long[]{1L, 0L, start, end};
               style = (CharacterStyle)CellUtil.captureStyle(editor, range);
            }
         }

         return style;
      }
   }

   /**
    * Writes the leaf into the content cell if given, then applies the style over the content span;
    * both branches do the same.
    */
   public void applyValue(TextLeaf leaf, Object style) {
      TextEditor editor = this.activeEditor();
      DocumentModel model = this.getEditorModel();
      this.content = this.getContent();
      if (leaf != null) {
         try {
            model.beginWrite();
            CellHelper.setValue(model, this.document, this.content.getStartRow(model), 1, leaf);
            TextRun first = this.content.getElementAt(model, this.content.getFirstRow(model));
            ((FtRangeAttr)first).setEndPos(first.getStartPosition(model) + leaf.getSpanLength(model));
         } finally {
            model.endWrite();
         }
      }

      if (this.isEditing()) {
         long start = this.content.getStartPosition(model);
         long end = this.content.getEndPosition(model);
         long[] range = new long[]{1L, 0L, start, end};
         CellUtil.applyStyle(editor, style, 0, range);
      } else {
         long start = this.content.getStartPosition(model);
         long end = this.content.getEndPosition(model);
         long[] range = new long[]{1L, 0L, start, end};
         CellUtil.applyStyle(editor, style, 0, range);
      }

   }

   /**
    * Captures the leaf's style, scales its font size so 12 at factor 1.5 becomes 18, writes the
    * leaf again, applies the scaled style over the content span and returns it.
    */
   @Override
   public CharacterStyle getScaledStyle(TextLeaf leaf, double factor) {
      TextEditor editor = this.activeEditor();
      DocumentModel model = this.getEditorModel();
      CharacterStyle style = (CharacterStyle)this.getEditedValue(leaf);
      style.setFontSize((float)(style.getFontSize() * factor));
      this.content = this.getContent();
      if (leaf != null) {
         try {
            model.beginWrite();
            CellHelper.setValue(model, this.document, this.content.getStartRow(model), 1, leaf);
            TextRun first = this.content.getElementAt(model, this.content.getFirstRow(model));
            ((FtRangeAttr)first).setEndPos(first.getStartPosition(model) + leaf.getSpanLength(model));
         } finally {
            model.endWrite();
         }
      }

      if (this.isEditing()) {
         long start = this.content.getStartPosition(model);
         long end = this.content.getEndPosition(model);
         long[] range = new long[]{1L, 0L, start, end};
         CellUtil.applyStyle(editor, style, 0, range);
      } else {
         long start = this.content.getStartPosition(model);
         long end = this.content.getEndPosition(model);
         long[] range = new long[]{1L, 0L, start, end};
         CellUtil.applyStyle(editor, style, 0, range);
      }

      return style;
   }

   /**
    * The freshly resolved content is immediately replaced by element, whose span is then scaled by
    * factor in both branches alike.
    */
   @Override
   public void applyScale(RowSpanElement element, double factor) {
      TextEditor editor = this.activeEditor();
      DocumentModel model = this.getEditorModel();
      this.content = this.getContent();
      this.content = element;
      long[] range;
      long start;
      if (this.isEditing()) {
         start = this.content.getStartPosition(model);
         long end = this.content.getEndPosition(model);
         range = new long[]{1L, 0L, start, end};
         EditorHelper.scaleRanges(editor, range, factor);
      } else {
         start = this.content.getStartPosition(model);
         long end = this.content.getEndPosition(model);
         range = new long[]{1L, 0L, start, end};
         EditorHelper.scaleRanges(editor, range, factor);
      }

   }

   /**
    * Style codes are read before the writing mode changes so the alignment can move across axes.
    * Switching from mode 0 with codes {2, 1} to direction 1 calls applyAlignment(2, 1), which
    * gives type 7 cell style (1, 2). The solid object's shared attributes take the new mode, and
    * the attributes are written through setAlignmentAttrs.
    */
   @Override
   public void setTextDirection(int direction) {
      DocumentModel model = this.getEditorModel();
      int writingMode = this.getWritingMode();
      short[] codes = this.getStyleCodes();
      CellFormat format = model.getEditor();
      AttributeSet2 attrs = new AttributeSet2();
      format.setWritingMode(attrs, direction);
      if (this.solidObject != null) {
         this.solidObject.setTextAttLib(CellAttributes.setMode(this.solidObject.getShareAttLib(), this.solidObject.getTextAttRow(), this.solidObject.getTextAttLib(), direction));
      }

      if (direction != 0 && direction != 4) {
         if (writingMode != 1 && writingMode != 3 && writingMode != 2) {
            this.applyAlignment(codes[0], direction);
         }
      } else if (writingMode != 0 && writingMode != 4) {
         this.applyAlignment(codes[1], direction);
      }

      this.setAlignmentAttrs(attrs);
   }

   /**
    * Same axis hand-over as setTextDirection, but it only records the writing mode in attrs for
    * the caller to apply and does not touch the solid object.
    */
   protected void applyAlignmentToSpec(int direction, AttributeSet2 attrs) {
      DocumentModel model = this.getEditorModel();
      int writingMode = this.getWritingMode();
      short[] codes = this.getStyleCodes();
      model.getEditor().setWritingMode(attrs, direction);
      if (direction != 0 && direction != 4) {
         if (writingMode != 1 && writingMode != 3 && writingMode != 2) {
            this.applyAlignment(codes[0], direction);
         }
      } else if (writingMode != 0 && writingMode != 4) {
         this.applyAlignment(codes[1], direction);
      }

   }

   /**
    * Stores the offset and pushes it into the layout, creating the layout if needed.
    */
   @Override
   public void setOffsetX(float offsetX) {
      this.offsetX = offsetX;
      this.getLayout().setOffsetX(offsetX);
   }

   @Override
   public float getOffsetX() {
      return this.offsetX;
   }

   @Override
   public void setOffsetY(float offsetY) {
      this.offsetY = offsetY;
      this.getLayout().setOffsetY(offsetY);
   }

   @Override
   public float getOffsetY() {
      return this.offsetY;
   }

   public void attachShapeView(ISolidObject object, ShapeView view, boolean flag) {
   }

   public void setBorderWidth(float borderWidth) {
      this.borderWidth = borderWidth;
   }

   public float getBorderWidth() {
      return this.borderWidth;
   }

   public void setAlignment(int alignment) {
      this.alignment = alignment;
   }

   public int getAlignment() {
      return this.alignment;
   }

   public void dispatchKey(KeyEvent event) {
      this.activeEditor().processKeyEvent(event);
   }

   @Override
   public int getAttrType() {
      return 0;
   }

   public int getDefaultDepth() {
      return 0;
   }

   @Override
   public int getDoorsObjectType() {
      return 3670016;
   }

   @Override
   public int getInternalType() {
      return 3670016;
   }

   @Override
   public int getObjectType() {
      return this.objectType;
   }

   @Override
   public byte getLayoutMode() {
      return this.layoutMode;
   }

   @Override
   public void setLayoutMode(byte layoutMode) {
      this.layoutMode = layoutMode;
   }

   @Override
   public void blend(DoorData from, int fromIndex, DoorData to, int toIndex, int start, int end) {
   }

   @Override
   public DocumentModel getDocumentModel() {
      return this.getEditorModel();
   }

   @Override
   public void onAttachModel(DocumentModel model) {
   }

   public boolean isListening() {
      return this.listening;
   }

   @Override
   public TextEditor activeEditor() {
      return this.resolveEditor(false);
   }

   /**
    * Uses host, or else asks ViewCache. With syncCaret, a caret whose dot lies outside the content
    * is collapsed onto the content start: content 50 to 80 with dot 95 becomes 50 to 50.
    * Exceptions while reading the range are swallowed, leaving the caret where it was. The result
    * is cached as host.
    */
   @Override
   public TextEditor resolveEditor(boolean syncCaret) {
      TextEditor editor = this.host;
      if (editor == null) {
         editor = ViewCache.getEditor(this.document, this.objectType);
      }

      if (syncCaret) {
         CaretState caret = editor.getCaret();
         if (caret == null) {
            this.host = editor;
            return editor;
         }

         long position = caret.getDot();
         if (this.content != null) {
            // move the caret into this frame's content when it lies outside
            try {
               long start = this.content.getStartPosition(editor.getDocument());
               long end = this.content.getEndPosition(editor.getDocument());
               if (position < start || position > end) {
                  caret.setStart(start);
                  caret.setEnd(start);
                  caret.refreshEditor();
               }
            } catch (Exception e) {
            }

            if (this.layout != null) {
               this.bindLayout(editor, this.layout);
            }
         }
      }

      this.host = editor;
      return editor;
   }

   protected TextEditor getCachedEditor() {
      TextEditor editor = this.host;
      if (editor == null) {
         editor = this.findEditor(this.document, this.objectType);
      }

      return editor;
   }

   /**
    * Replaces host with the ViewCache editor on every call, so an editor installed through setHost
    * lasts only until the next model lookup.
    */
   protected DocumentModel getEditorModel() {
      this.host = ViewCache.getEditor(this.document, this.objectType);
      return this.host.getDocument();
   }

   protected DocumentModel findHost() {
      TextEditor editor = this.findEditor(this.document, this.objectType);
      return editor != null ? editor.getDocument() : null;
   }

   public void setHost(TextEditor host) {
      this.host = host;
   }

   /**
    * getContent creates content on demand, so -1 is returned only when creation itself yields
    * null.
    */
   @Override
   public long getStartOffset() {
      DocumentModel model = this.getEditorModel();
      RowSpanElement element = this.getContent();
      return element != null ? element.getStartPosition(model) : -1L;
   }

   @Override
   public long getEndOffset() {
      DocumentModel model = this.getEditorModel();
      RowSpanElement element = this.getContent();
      return element != null ? element.getEndPosition(model) : -1L;
   }

   @Override
   public void setSolidObject(Object object) {
   }

   @Override
   public ISolidObject getSolidObject() {
      return null;
   }

   @Override
   public void adjustBeforeSave(DoorData doc, int index, int flags) {
   }

   @Override
   public void adjustAfterOpen(DoorData doc, int index, int flags) {
   }

   @Override
   public void attachDocument(DoorData doc) {
   }

   /**
    * Fixed types never look up content. Otherwise the item at placeholderIndex in list 23 is
    * accepted only when it is a content element of subtype 350.
    */
   protected RowSpanElement findContent(DoorData doc) {
      RowSpanElement found = null;
      if (!this.isFixedType()) {
         TextRun item = CellHelper.getItemAt(doc, 23, this.placeholderIndex);
         if (item instanceof RowSpanElement && ((RowSpanElement)item).getSubType() == 350) {
            found = (RowSpanElement)item;
         }
      }

      return found;
   }

   /**
    * Unlike findContent, the fixed-type check is skipped, and a missing or non-matching item
    * clears the content.
    */
   @Override
   public void loadContent(DoorData doc) {
      TextRun item = CellHelper.getItemAt(doc, 23, this.placeholderIndex);
      if (item instanceof RowSpanElement && ((RowSpanElement)item).getSubType() == 350) {
         this.content = (RowSpanElement)item;
      } else {
         this.content = null;
      }

   }

   public boolean isFixedType() {
      return this.objectType == 10 || this.objectType == 9;
   }

   public void setPlaceholderIndex(int placeholderIndex) {
      this.placeholderIndex = placeholderIndex;
   }

   @Override
   public int getPlaceholderIndex() {
      return this.placeholderIndex;
   }

   @Override
   public void setRefreshNeeded(boolean refreshNeeded) {
      this.refreshNeeded = refreshNeeded;
   }

   public boolean isRefreshNeeded() {
      return this.refreshNeeded;
   }

   public void setSuppressed(boolean suppressed) {
      this.suppressed = suppressed;
   }

   public boolean isSuppressed() {
      return this.suppressed;
   }

   @Override
   public void setReadOnly(boolean readOnly) {
      this.readOnly = readOnly;
   }

   @Override
   public boolean isReadOnly() {
      return this.readOnly;
   }

   /**
    * For type 12, solidObject must be set, since it is read without a null check.
    */
   @Override
   public boolean isSpecialApplication() {
      return this.objectType == 12 && this.solidObject.getApplicationType() == 3;
   }

   public TextFrameObject copyTo(DoorData from, int fromIndex, DoorData to, int toIndex, int flags, boolean deep) {
      return null;
   }

   @Override
   public void justSave(AppState state, DoorData doc, int index, int flags, boolean full, int version) {
   }

   /**
    * Subtype 350 content takes its row from the link reference, other content from its start row.
    * The superclass applies only when the row is non-negative and the content has a sheet. The
    * layout is always released. For attached non-fixed objects whose solid object is not
    * placeholder type 12, the content is applied and its row slot in list 23 of doc is cleared.
    */
   @Override
   public void apply(DoorData doc, int index, int flags) {
      if (this.content != null) {
         int row;
         if (this.content.getSubType() == 350) {
            row = this.content.getLinkRef();
         } else {
            row = this.content.getStartRow(this.getEditorModel());
         }

         boolean attached = row >= 0 && this.content.getSheet() != null;
         if (attached) {
            super.apply(doc, index, flags);
         }

         if (this.isTextFrame()) {
            this.activeEditor().getEditorUI().getCellBounds().detachObject(this.getSolidObject());
         }

         if (this.layout != null) {
            this.onReleaseLayout();
            this.layout.dispose();
            this.layout = null;
         }

         if (attached && !this.isFixedType() && (this.getSolidObject() == null || this.getSolidObject().getPlaceHolderType() != 12)) {
            if (this.content != null && this.findHost() != null) {
               CellHelper.getValueAt(this.document, 89, 0);
            }

            this.setRefreshNeeded(true);
            this.content.apply(doc, index, flags);
            doc.replaceItem(23, row, null);
         }
      }

   }

   @Override
   public byte[] getBytes(DoorData doc, int index) {
      return null;
   }

   @Override
   public DoorsObject clone(DoorData from, int fromIndex, DoorData to, int toIndex, int flags) {
      return null;
   }

   @Override
   public Image getImage() {
      return null;
   }

   /**
    * Attaches the layout to the cell bounds only while the editor has no content holder; once
    * beginEdit has registered one, calls leave the attached layout as it is.
    */
   protected void bindLayout(TextEditor editor, TextLayout layout) {
      if (editor.getContentHolder() == null) {
         editor.getEditorUI().getCellBounds().attachLayout((byte)6, layout, false);
      }

   }

   protected void onReleaseLayout() {
   }

   public boolean isTextFrame() {
      return this.objectType == 13;
   }

   @Override
   public void onEditUpdate() {
      if (this.isEditing()) {
         TextEditor editor = this.activeEditor();
         if (editor != null && editor.getCaret() != null) {
            editor.getCaret().setMarkVisible(true);
         }
      }

   }

   public void onDragBegin(JComponent component, float x, float y, float width, float height, double rotation, float zoom) {
   }

   public void onEditEnd(JComponent component) {
   }

   /**
    * Despite the name, the value is the vertical position of the node at the content's start,
    * times the editor zoom: y 40 at zoom 1.5 gives 60. Text frames, and objects without content or
    * layout, report 0.
    */
   public float getRotationAngle() {
      if (this.content != null && this.layout != null) {
         if (!this.isTextFrame()) {
            TextEditor editor = this.activeEditor();
            float zoom = editor.getZoom();
            DocumentModel model = editor.getDocument();
            long start = this.content.getStartPosition(model);
            Bounds bounds = new Bounds();
            Bounds nodeBounds = FlagUtil.computeNodeBounds(FlagUtil.findRunAt(editor, start, false), bounds);
            if (nodeBounds != null) {
               nodeBounds.y *= zoom;
            }

            return nodeBounds.y;
         } else {
            return 0.0F;
         }
      } else {
         return 0.0F;
      }
   }

   @Override
   public RowSpanElement getNextContent() {
      return null;
   }

   @Override
   public void setNextContent(RowSpanElement next) {
   }

   /**
    * computeCachedBounds returns the array unchanged, so this returns the same two-element array
    * as getBoundsArray.
    */
   public float[] getCachedBounds() {
      this.cachedBounds = this.computeCachedBounds(this.layout, this.cachedBounds);
      return this.cachedBounds;
   }

   private float[] computeCachedBounds(TextLayout layout, float[] bounds) {
      return bounds;
   }

   @Override
   public float[] getBoundsArray() {
      return this.cachedBounds;
   }

   public void setAdjusting(boolean adjusting) {
      this.adjusting = adjusting;
   }

   public boolean isAdjusting() {
      return this.adjusting;
   }

   /**
    * Applies the styles without replace so the layout reflects the run, then hit-tests x and y and
    * takes the line around the hit. Returns null when info, the editor or the node is missing. The
    * text, font name, largest font size and on-screen rectangle are written into info.
    */
   public GrabTextInfo grabTextAt(GrabTextInfo info, TextRun run, double rotation, CellRef contentAttrs, CellRef rowAttrs, CellRef runAttrs, float x, float y, float scale) {
      this.applyRunStylesWith(run, rotation, contentAttrs, rowAttrs, runAttrs, false);
      boolean[] hitFlags = new boolean[2];
      long hit = this.layout.hitTest(x, y, hitFlags, false);
      TextEditor editor = this.activeEditor();
      LayoutNode node = FlagUtil.findRunAt(editor, hit, hitFlags[0]);
      if (info != null && editor != null && node != null) {
         // walk up to the line-level node
         for(; node.getIndex() != 1; node = node.getContainer()) {
         }

         DocumentModel model = editor.getDocument();
         CellFormat format = model.getEditor();
         long start = node.getStartOffset(model);
         long end = node.getEndOffset(model);
         String text = Item.getText(model, start, end - start);
         // long lines are cut down to a window around the hit position
         if (text.length() > 256) {
            // A 300-character line hit 100 characters in gives skip 80, remaining 220 and length
            // 220. Within 20 characters of the line start, skip equals before, so the window
            // starts at the hit itself.
            long before = hit - start;
            long skip = before > 20L ? before - 20L : before;
            long remaining = (long)text.length() - skip;
            long length = remaining > 256L ? skip + 255L : remaining;
            start += skip;
            end = start + length;
            text = text.substring((int)skip, (int)length);
         }

         // A trailing line break is dropped from both the text and the end offset; text left empty
         // becomes null.
         if (text.length() != 0) {
            char last = text.charAt(text.length() - 1);
            if (last == '\n' || last == '\r') {
               text = text.substring(0, text.length() - 1);
               --end;
            }
         }

         String grabText = text.length() == 0 ? null : text;
         info.setGrabText(grabText);
         if (grabText != null) {
            TextRun current = this.content;
            info.setGrabTextDirection((byte)format.getElementIndex(current != null ? current.asCursor() : null));
            TextRun startRun = model.getLeafElement(start);
            ParagraphNode paragraph = (ParagraphNode)node.getContainer();
            if (startRun != null && paragraph != null) {
               float maxSize = format.getFontSize(startRun.asCursor());
               long maxPosition = paragraph.getStartOffset(model);

               // Scans from the paragraph's end offset while below end, keeping the first position
               // holding the largest font size; that character decides between the Asian and the
               // Latin font name.
               for(long position = paragraph.getEndOffset(model); position < end; position = model.getNextOffset(position)) {
                  float size = format.getFontSize(model.getLeafElement(position).asCursor());
                  maxPosition = size > maxSize ? position : maxPosition;
                  maxSize = Math.max(maxSize, size);
               }

               char ch = model.getCharAt(maxPosition);
               String fontName;
               if (FontUtils.isCjkChar(ch, FontUtils.getCharType(ch))) {
                  fontName = format.getAsianFontName(model.getLeafElement(maxPosition).asCursor());
               } else {
                  fontName = format.getFontName(model.getLeafElement(maxPosition).asCursor());
               }

               info.setGrabTextFontName(fontName);
               info.setGrabTextMaxFontSize(maxSize * scale);
               Rectangle rect = info.getGrabTextRectangle();
               float top = node.getY();

               // Adds every ancestor's y to the node's own, turning it into a position relative to
               // the root.
               for(LayoutNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
                  top += parent.getY();
               }

               // Bounds is a shared instance, so startX is taken before the second call overwrites
               // it. The rectangle in info is offset by the scaled start x and top and sized to
               // the node height and the x span.
               Bounds bounds = Bounds.getShared();
               float startX = this.layout.getBoundsAt(start, false, bounds).x;
               float endX = this.layout.getBoundsAt(end, true, bounds).x;
               rect.x += (int)(startX * scale);
               rect.y += (int)(top * scale);
               rect.height = (int)(node.getHeight() * scale);
               rect.width = (int)((endX - startX) * scale);
               info.setGrabTextRectangle(rect);
               return info;
            }
         }

         return info;
      }

      return null;
   }

   /**
    * Content must be non-null, since it is used without a check.
    */
   @Override
   public long getStartOffsetFor(DocumentModel model) {
      return this.content.getStartPosition(model);
   }

   @Override
   public boolean hasNoLayout() {
      return this.layout == null;
   }

   @Override
   public boolean isFixedSize() {
      return false;
   }

   @Override
   public void onSelectionChanged() {
   }

}
