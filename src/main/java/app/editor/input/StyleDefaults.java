/*
 * Keeps editor-wide style defaults in static fields and computes caret geometry and fonts from the
 * layout at a document position. The static setters and getters share state across all instances,
 * so a value written through one instance is seen by every other. buildLayoutCache reads each
 * command code's value between two cell references and sends some codes to their own setters. It
 * then strips a fixed set of attributes and stores the result in the attribute cache. resolveFont
 * finds the line and run at a position, fills an output array with offset, extent and an optional
 * ratio, and returns that run's font.
 */
package app.editor.input;

import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.text.layout3.EnclosedTextItem;
import app.text.layout3.LayoutUtils;
import app.editor.layout.TextLine;
import app.text.layout3.TextRun4;
import app.listformat.ListFormatUtil;
import app.listformat.ShapeAttributes;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.doc.util.EditorEvent;
import app.doc.util.TextEditor;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.geom.render.LayoutNode;
import app.doc.model.TextRun;
import game.commonkit.CellAttributes3;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

/**
 * An editor event whose instance methods work on one owner's document, while its static members
 * hold values shared by every instance.
 */
public class StyleDefaults extends EditorEvent {

   /**
    * The shared style state that the static setters below write and the getters read: the run
    * styles and the picture kind and shape style type a format copy keeps for the next paste,
    * the active id, and the display settings.
    */
   private static Object[][] cache;
   private static long activeId;
   private static int alignment;
   private static int spacing;
   private static boolean antialias;
   private static float scaleX;
   private static float scaleY;

   /**
    * initialize reads the inherited owner field, so it must already be non-null when this
    * constructor runs.
    */
   public StyleDefaults() {
      this.initialize();
   }

   /**
    * The owner is assigned before initialize because initialize reads the document and editor
    * through it.
    */
   public StyleDefaults(TextEditor owner) {
      this.owner = owner;
      this.initialize();
   }

   /**
    * Caches the owner's document, a fresh attribute store and the document's format editor;
    * release later clears all three.
    */
   private void initialize() {
      this.model = this.owner.getDocument();
      this.tmpStore = new AttributeSet2();
      this.metrics = this.model.getEditor();
   }

   @Override
   public void setOwner(TextEditor owner) {
      this.owner = owner;
   }

   @Override
   public TextEditor getOwner() {
      return this.owner;
   }

   @Override
   public boolean isActive() {
      return false;
   }

   @Override
   public boolean isMultiSelect() {
      return false;
   }

   @Override
   public boolean acceptsKey(int key) {
      return true;
   }

   @Override
   public void onModeChanged(int mode) {
   }

   @Override
   public void onSelectionChanged(int[] selection) {
   }

   @Override
   public int getRowIndex() {
      return this.rowIndex;
   }

   @Override
   public int[] getSpanIndices() {
      return this.spanIndices;
   }

   @Override
   public boolean isRefreshable() {
      return true;
   }

   /**
    * Stores the array reference as given, so later edits made by the caller through that array
    * change the shared state.
    */
   public static void setCache(Object[][] value) {
      cache = value;
   }

   public static Object[][] getCache() {
      return cache;
   }

   @Override
   public void buildLayoutCache(CellRef from, CellRef to) {
      DocumentModel document = this.owner.getDocument();
      CellFormat format = document.getEditor();
      AttributeSet2 attributes = new AttributeSet2(from, document);

      // Codes that reach continue are handled by their own setter, or ignored, and skip
      // SprmUtil.setSprm. Codes that reach break also go through that generic put.
      for(int i = 0; i < commandCodes.length; ++i) {
         int value = format.getAttrValueBetween(from, to, commandCodes[i]);
         switch(commandCodes[i]) {
            case -597:
               ShapeAttributes.setBackgroundAlpha(attributes, value);
               continue;
            case -593:
               ShapeAttributes.setEdgeMode(attributes, value);
               continue;
            case -526:
               CellAttributes3.setIntValue526(attributes, value);
               continue;
            case -511:
               ListFormatUtil.setCellBulletType(attributes, value);
               continue;
            case -487:
               if(value <= 0) {
                  format.setBorderWidth(attributes, 0);
               }
               continue;
            case -296:
               format.setNibble296(attributes, value);
               continue;
            case 62:
               if(value < 0) {
                  format.setQuaternaryArray(attributes, null);
               }
               break;
            case 151:
               if(value < 0) {
                  format.setTertiaryArray(attributes, null);
               }
               break;
            case 16428:
               continue;
            default:
               break;
         }
         SprmUtil.setSprm(attributes, commandCodes[i], value);
      }

      // These removals run after the loop, so none of these codes stays in the cached set, even if
      // setSprm wrote them.
      attributes.removeAttribute(16040);
      attributes.removeAttribute(16369);
      attributes.removeAttribute(16370);
      attributes.removeAttribute(-282);
      attributes.removeAttribute(-277);
      attributes.removeAttribute(-274);
      attributes.removeAttribute(111);
      attributes.removeAttribute(110);
      attributes.removeAttribute(-276);
      attributes.removeAttribute(-275);
      attributes.removeAttribute(32733);
      attributes.removeAttribute(16043);
      attributes.removeAttribute(32715);
      attributes.removeAttribute(-9);
      attributes.removeAttribute(32732);
      attributes.removeAttribute(109);
      attributes.removeAttribute(-294);
      attributes.removeAttribute(16362);
      attributes.removeAttribute(16363);
      attributes.removeAttribute(16042);
      attributes.removeAttribute(16659);
      attributes.removeAttribute(16744);
      attributes.removeAttribute(-141);
      // The attribute cache needs at least one row holding one element, or this store throws.
      getAttributeCache()[0][0] = attributes;
   }

   /**
    * sharedModel is static, so the last document set here is shared by every instance until it is
    * replaced.
    */
   public static void setSharedModel(DocumentModel document) {
      sharedModel = document;
   }

   public static DocumentModel getSharedModel() {
      return sharedModel;
   }

   public static void setActiveId(long id) {
      activeId = id;
   }

   /**
    * Returns 0 until setActiveId is first called, because that is the default for a static long.
    */
   public static long getActiveId() {
      return activeId;
   }

   @Override
   public void setSticky(boolean value) {
      sticky = value;
      if(this.owner.getMainControl() != null) {
         this.owner.getMainControl().getConfiguration().setBoolean(321, sticky);
      }
   }

   /**
    * This is the static form of setSticky. A null context updates only the in-memory flag.
    */
   public static void applySticky(AppContext2 context, boolean value) {
      sticky = value;
      if(context != null) {
         context.getConfiguration().setBoolean(321, sticky);
      }
   }

   public static boolean isSticky() {
      return sticky;
   }

   @Override
   public Color getColor() {
      return this.color;
   }

   @Override
   public void setColor(Color color) {
      this.color = color;
   }

   @Override
   public float measureWidth(long pos) {
      long position = pos == 0L?1L:pos;
      AttrStyleManager styles = (AttrStyleManager)this.owner.getDocument().getEditor();
      return styles.measure(this.scratch);
   }

   @Override
   public float measureOffset(long pos) {
      long rowStart = this.model.getLineStart(pos);
      long rowEnd = this.model.getLeafElement(pos).getEndOffset(this.model);
      if(pos == rowStart || pos == rowEnd) {
         ++pos;
      }

      DocumentModel document = this.owner.getDocument();
      AttrStyleManager styles = (AttrStyleManager)document.getEditor();
      CellRef previous = document.getBlockAt(pos - 1L).getRef();
      boolean attributeSet = SprmUtil.isAttributeSet(previous, -304, document);
      CellRef current = document.getItemAt(pos).getRef();
      float result;
      if(attributeSet) {
         result = styles.measure(previous);
      } else {
         result = styles.measureBetween(previous, current);
      }

      return result;
   }

   @Override
   public boolean isBufferValid() {
      // This is true when the style manager can measure the scratch buffer, the same buffer that
      // measureWidth measures.
      AttrStyleManager styles = (AttrStyleManager)this.owner.getDocument().getEditor();
      return styles.isMeasurable(this.scratch);
   }

   @Override
   public Font createFont(long pos, boolean forward, float[] out) {
      return this.resolveFont(pos, forward, out, false);
   }

   public Font resolveFont(long pos, boolean forward, float[] out, boolean keepDirection) {
      // When no layout node is found, out[0] is reset to 0 and null is returned; out[1] is left
      // unchanged.
      LayoutNode line = LayoutUtils.findAt(this.owner, pos, forward);
      if(line != null) {
         // Nodes of index 1 are used as they are. Others descend to the child at pos and move to a
         // following index-41 sibling when that sibling covers pos.
         if(line.getIndex() != 1) {
            line = line.getChildAtOffset(pos, forward);
            LayoutNode next = line.getNext();
            if(next != null && next.getIndex() == 41 && line.getFirst() != null && line.getFirst().getStartOffset(this.model) >= pos && next.getEndOffset(this.model) >= pos) {
               line = next;
            }
         }

         if(line != null) {
            long startPos = line.getStartOffset(this.model);
            // For an index-41 node, the start is taken from its child at pos, not from the node
            // itself.
            if(line.getIndex() == 41 && line.getChildAtOffset(pos, forward) != null) {
               startPos = line.getChildAtOffset(pos, forward).getStartOffset(this.model);
            }

            // Unless the direction is kept, forward is true only when pos is not the line start
            // and does not snap to a shape start equal to it.
            if(!keepDirection) {
               if(pos != startPos && CaretUtils.snapToShapeStart(this.owner, pos) != startPos) {
                  forward = true;
               } else {
                  forward = false;
               }
            }

            long endPos = line.getEndOffset(this.model);
            LayoutNode run;
            // When the end is more than 200 positions away, the last child is used instead of
            // searching. For example, with the end at 500 and pos at 250, the gap of 250 exceeds
            // 200.
            if(endPos - pos > 200L) {
               run = line.getLast();
            } else {
               run = ((TextLine)line).getRunAt(pos, forward);
            }

            if(run != null && run instanceof TextRun) {
               // An index-22 run recurses at pos+1 until pos reaches the line end or the line is
               // one position long. For example, a line from 10 to 11 returns without recursing.
               if(run.getIndex() == 22) {
                  if(!keepDirection) {
                     if(pos == startPos) {
                        forward = false;
                     } else {
                        forward = true;
                     }
                  }

                  if(pos != endPos && endPos - startPos != 1L) {
                     return this.resolveFont(pos + 1L, forward, out, keepDirection);
                  }
               }

               boolean composite = run.getIndex() == 19;
               float shift = 0.0F;
               if(composite) {
                  boolean scaled = this.model.getEditor().getFontScale(run.getAnchorInfo()) > 0.0F;
                  TextRun4 compositeRun = (TextRun4)run;
                  CompositeFont compositeFont = compositeRun.getCompositeFont();
                  // The shift is the run's metric minus the composite font's metric, plus 2 when
                  // the font scale is positive. For example, 14 - 12 + 2 = 4.
                  shift = compositeRun.getFontInfo().getMetric(compositeRun.getFontKey()) - FontCache.getCompositeMetrics(compositeFont).getMetric(compositeRun.getFontKey()) + (float)(scaled?2:0);
                  if(compositeRun.usesAltFont() && composite) {
                     shift = FontCache.getCompositeMetrics(compositeRun.getCompositeFont()).getMetric(compositeRun.getFontKey()) - FontCache.getCompositeMetrics(compositeFont).getMetric(compositeRun.getFontKey()) + (float)(scaled?2:0);
                  }
               }

               short layoutType = line.getType();
               // For layout types 0 and 1, out[0] is a vertical offset from the run's Y, and
               // out[1] is the line's extent along axis 1.
               if(layoutType == 0 || layoutType == 1) {
                  out[0] = run.getY() + shift;
                  float lineHeight = line.getHeight();
                  if(run.getIndex() == 22) {
                     Font font = ((TextRun)run).getFontInfo().getFont();
                     if(font != null) {
                        FontMetrics fontMetrics = FontCache.getFontMetrics(font);
                        // For an index-22 run, the text sits at the bottom of the line. For
                        // example, a height of 20 with an ascent of 12 and a descent of 4 gives 4
                        // + shift.
                        out[0] = lineHeight - (fontMetrics.getAscent() + fontMetrics.getDescent()) + shift;
                     }
                  }

                  if(run.getIndex() == 68) {
                     Font font = ((TextRun)run).getFontInfo().getFont();
                     if(font != null) {
                        Font scaledFont = font.deriveFont(((EnclosedTextItem)run).getScaledSize());
                        FontMetrics fontMetrics = FontCache.getFontMetrics(font);
                        FontMetrics scaledMetrics = FontCache.getFontMetrics(scaledFont);
                        // An enclosed item adds the ascent lost by scaling. For example, a base
                        // ascent of 12 and a scaled ascent of 8 add 4 + shift.
                        out[0] += fontMetrics.getAscent() - scaledMetrics.getAscent() + shift;
                     }
                  }

                  out[1] = line.getExtent((byte)1);
                  // This stays true unless view mode is 2, where it holds only when the run's font
                  // is taller than the extent.
                  boolean fontTaller = true;
                  AppContext2 context = this.owner.getMainControl();
                  if(context != null && context.getViewMode() == 2) {
                     Font font = ((TextRun)run).getFontInfo().getFont();
                     if(font != null) {
                        fontTaller = FontCache.getFontMetrics(font).getHeight() > out[1];
                     }
                  }

                  long rangeStart = line.getStartOffset(this.model);
                  CellCursor cursor = this.model.createCursor(rangeStart);
                  CellCursor lastCursor = cursor;
                  long rangeEnd = line.getEndOffset(this.model);
                  CellFormat format = this.model.getEditor();
                  boolean foundSpan = false;
                  float gap = 0.0F;

                  // look for the first span carrying a style object inside the line
                  while(cursor != null && cursor.getEnd() < rangeEnd) {
                     if(format.getSpanObject(cursor.getStyleId()) == null) {
                        cursor = cursor.next();
                        lastCursor = cursor != null ? cursor : lastCursor;
                        continue;
                     }

                     long spanPos = cursor.getPosition();
                     if(line.getIndex() == 41) {
                        // The empty-bodied loop walks from getFirst through getPrevious until it
                        // reaches a child whose start is at or before spanPos and whose end is
                        // after it.
                        for(line = line.getFirst(); line != null && (line.getStartOffset(this.model) > spanPos || line.getEndOffset(this.model) <= spanPos); line = line.getPrevious()) {
                        }
                     }

                     LayoutNode child = ((TextLine)line).getChildAtPosition(spanPos);
                     CellCursor.release(lastCursor);
                     foundSpan = true;
                     gap = ((TextRun)child).getLineGap(true);
                     break;
                  }

                  CellCursor.release(lastCursor);
                  boolean fitsLine;
                  if(!foundSpan) {
                     // The extent plus 1 must be below the line height, less the span's line gap
                     // when a span was found. For example, extent 15, height 20 and gap 3 give 16
                     // < 17, which fits.
                     fitsLine = out[1] + 1.0F < lineHeight;
                  } else {
                     fitsLine = out[1] + 1.0F < lineHeight - gap;
                  }

                  boolean fixedLayout = format.getAttr297(this.owner.getActiveRef()) == 2;
                  // When all of these checks pass and the child at pos is at least as tall as the
                  // line, out[0] becomes the negative top inset.
                  if(!fixedLayout && fitsLine && fontTaller && out[1] < run.getExtent((byte)1) - shift) {
                     LayoutNode child = line.getChildAtOffset(pos, true);
                     if(child.getHeight() >= line.getHeight()) {
                        out[0] = -line.getTopInset();
                     }
                  }

                  // A third slot is optional: out[2] is written only when the caller passes an
                  // array longer than two.
                  if(out.length > 2) {
                     out[2] = ((TextLine)line).getRatio();
                  }
               } else {
                  if(composite) {
                     // For composite runs in other layout types, the vertical shift is replaced by
                     // the X of the first index-0 child reached.
                     for(LayoutNode child = line.getFirst(); composite && child != null; child = child.getPrevious()) {
                        if(child.getIndex() == 0) {
                           shift = child.getX();
                           break;
                        }
                     }
                  }

                  out[0] = run.getX() + shift;
                  float lineWidth = line.getWidth();
                  out[1] = line.getExtent((byte)0);
                  // When the extent is narrower than the line, out[0] becomes the negative left
                  // inset.
                  if(out[1] < lineWidth) {
                     out[0] = -line.getLeftInset();
                  }

                  if(out.length > 2) {
                     // Layout type 2 counts the ratio from the far edge. For example, a width of
                     // 100 and a ratio of 30 give 70.
                     out[2] = layoutType == 2?line.getWidth() - ((TextLine)line).getRatio():((TextLine)line).getRatio();
                  }
               }

               TextRun textRun = (TextRun)run;
               // The alternate font wins first, then the composite font, then a scaled derivation
               // for enclosed items, and otherwise the plain run font.
               if(textRun.usesAltFont()) {
                  return composite?((TextRun4)textRun).getCompositeFont().getAltFont():textRun.getFontInfo().getAltFont();
               } else if(composite) {
                  return ((TextRun4)textRun).getCompositeFont();
               } else {
                  return textRun.getIndex() == 68?textRun.getFontInfo().getFont().deriveFont(((EnclosedTextItem)textRun).getScaledSize()):textRun.getFontInfo().getFont();
               }
            } else {
               // A run that is null or not a TextRun returns null without writing to out.
               return null;
            }
         } else {
            return null;
         }
      } else {
         out[0] = 0.0F;
         return null;
      }
   }

   @Override
   public void setStartTime(long startTime) {
      this.startTime = startTime;
   }

   @Override
   public long getStartTime() {
      return this.startTime;
   }

   @Override
   public void setEndTime(long endTime) {
      this.endTime = endTime;
   }

   @Override
   public long getEndTime() {
      return this.endTime;
   }

   @Override
   public long getOffset() {
      return this.offset;
   }

   @Override
   public void setOffset(long offset) {
      this.offset = offset;
   }

   @Override
   public boolean isEnabled() {
      return this.enabled;
   }

   @Override
   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   @Override
   public void setDirty(boolean dirty) {
      this.dirty = dirty;
   }

   @Override
   public boolean isDirty() {
      return this.dirty;
   }

   /**
    * The display settings are stored without range checks and start at 0, 0, false, 0.0 and 0.0
    * before any setter runs.
    */
   public static void setAlignment(int value) {
      alignment = value;
   }

   public static int getAlignment() {
      return alignment;
   }

   public static void setSpacing(int value) {
      spacing = value;
   }

   public static int getSpacing() {
      return spacing;
   }

   public static void setAntialias(boolean value) {
      antialias = value;
   }

   public static boolean isAntialias() {
      return antialias;
   }

   public static void setScaleX(float value) {
      scaleX = value;
   }

   public static float getScaleX() {
      return scaleX;
   }

   public static void setScaleY(float value) {
      scaleY = value;
   }

   public static float getScaleY() {
      return scaleY;
   }

   @Override
   public void release() {
      this.owner = null;
      this.model = null;
      if(this.tmpStore != null) {
         this.tmpStore.dispose();
      }

      // Clearing tmpStore means a second release skips dispose instead of disposing the store
      // again.
      this.tmpStore = null;
      this.metrics = null;
   }
}
