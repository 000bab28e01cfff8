/*
 * Tracks a text caret as a dot offset, a mark offset for the selection anchor and a back flag
 * telling which side of a run boundary the caret belongs to, and draws it in XOR mode so that a
 * second draw at the same place erases it. Public move methods pick the back flag by testing
 * whether the offset starts a layout run, then funnel into moveCaret, which moves or collapses the
 * selection, or setDotSelection, which extends it from the mark. Both clamp offsets to the
 * surrounding area and the editable start through updateDot and updateMark, refresh the caret
 * bounds when enabled and fire a caret update through the editor. The painting field records
 * whether the caret is on screen; blink ticks, focus events and moves flip it by repainting, so
 * erasing has to happen before the dot changes. Scrolling to the caret is deferred through
 * pendingScrollDot while the position isn't laid out, and onDocumentChanged retries it.
 */
package app.doc.util;

import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.text.run.FlagUtil;
import app.text.run.LayoutEvent;
import app.doc.view.ScrollableView;
import app.render.HandleMetrics;
import app.lang.chars.CharArrayOps;
import app.view.text.caret.CaretState;
import app.text.core.api.EditListener;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.text.core.render.TextNode;
import game.commonkit.SheetFormulaUtil;
import emo.commonkit.font.FontCache;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.system.AppContext2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Serves as the listener of its own blink timer through actionPerformed and as the editor's focus
 * listener, which install adds and uninstall removes.
 */
public class TextCaret implements CaretState, ActionListener, FocusListener {
   /**
    * Far end of a range whose scroll waits for layout, or -1 for none; updateAnchors sets it
    * together with pendingScrollDot, and onDocumentChanged re-runs updateAnchors while it is
    * non-negative.
    */
   private long pendingRangeEnd = -1L;
   public boolean visibleFlag;
   private boolean skipMark;
   private boolean scrollEnabled = true;
   private boolean keyFlag;
   private boolean batchMode;
   private boolean printMode;
   private boolean selectionRetained;
   private boolean blinkEnabled = true;
   private boolean focusFlag = true;
   private boolean eFlag;
   private boolean paintEnabled = true;
   private boolean repaintFlag2 = true;
   protected Point2D.Float scrollPoint = new Point2D.Float();
   protected boolean blockFlag = true;
   protected Point2D.Float pointerLocation;
   protected TextEditor editor;
   private boolean active;
   private boolean lastActive;
   private Point point;
   private int blinkDelay;
   /**
    * Caret offset in the document. updateDot keeps it inside the area around it and at or after
    * the editable start; setRange, restoreState and restoreSavedState assign it without those
    * checks.
    */
   protected long dot;
   /**
    * Selection anchor; a mark equal to the dot means no linear selection. updateMark clamps it
    * like the dot but leaves previousDot untouched.
    */
   private long mark;
   /**
    * True when the caret sits against the character before dot, at the end of the previous run,
    * rather than at the start of the next one. It picks the side passed to layout and font lookups
    * and decides whether the area end itself is an allowed offset in updateDot and updateMark, so
    * it has to be set before them.
    */
   private boolean back;
   protected int caretX;
   protected int caretY;
   protected int caretWidth = 1;
   protected int caretHeight = 1;
   private int fontHeight;
   private int slant;
   private Color caretColor = Color.black;
   private Timer blinkTimer;
   private BasicStroke stroke = new BasicStroke(2.0F);
   /**
    * Whether a caret is believed to be on screen. Drawing is XOR, so paintCaret with updateState
    * flips this on each draw, and code that hides, moves or refuses the caret clears it so the
    * next draw starts from the undrawn state.
    */
   protected boolean painting;
   private boolean autoScroll = true;
   protected boolean selectionFromCaret = true;
   /**
    * Dot seen at the previous blink tick; actionPerformed compares against it to learn that the
    * caret stayed put for a whole tick.
    */
   private long lastBlinkDot = -1L;
   /**
    * Dot before the latest updateDot call, or -1 before any. containsCaret also counts a run
    * holding this offset, and restoreState sets it equal to the dot.
    */
   protected long previousDot = -1L;
   /**
    * Set by moveCaret after each move. While set, blink ticks don't toggle the caret until the dot
    * stays unchanged across one tick, so a caret that keeps moving stays drawn instead of blinking
    * off.
    */
   protected boolean extending;
   protected Rectangle scrollRect = new Rectangle();
   /**
    * Three slots filled by computeRange: the mark, the clamped new dot and the dot before the
    * change. getRangeBuffer hands out this same array, so a later computeRange overwrites what a
    * caller holds.
    */
   private long[] rangeBuffer = new long[3];
   private boolean selectionFlag;
   private boolean selecting;
   private boolean composing;
   private boolean keepStyle;
   /**
    * Selection direction state advanced by updateMotion; 2 is the neutral value that setRange
    * restores and that, without shift extension, keeps setDotSelection from asking the highlighter
    * to select.
    */
   private byte motion = 2;
   /**
    * Static, so setGlobalBlink on any instance and setGlobalBlinkStatic change it for every caret
    * at once.
    */
   private static boolean globalBlink = true;
   /**
    * Triangle vertices reused by each right-to-left paint and filled in place just before
    * fillPolygon.
    */
   private int[] markerXs = new int[3];
   private int[] markerYs = new int[3];
   private boolean paintSuppressed;
   private byte extraState;
   EditEvent caretEvent;
   /**
    * Explicit positions handed to applySelection, or null for a plain dot-to-mark selection.
    * Moves, setDotSelection, resetSelection, setRange and stopPlayback clear it, and
    * getSelectionRanges2 returns it before deriving a range of its own.
    */
   protected long[] ranges;
   private boolean shift;
   protected boolean source = true;
   /**
    * Offset whose scroll into view waits for layout, or -1. scrollToPosition sets it when the
    * position isn't laid out or the visible area is empty, and onDocumentChanged retries it with
    * pendingScrollBack.
    */
   protected long pendingScrollDot = -1L;
   protected boolean pendingScrollBack;
   protected boolean noScroll;
   /**
    * Working rectangle shared by paintCaret and scrollToPosition and replaced by each computation,
    * so its contents only mean something right after the call that filled it.
    */
   protected Rectangle visibleRect = new Rectangle();
   private Rectangle caretBounds = new Rectangle();
   protected boolean update = true;
   private boolean repaintFlag = true;
   private boolean enabledFlag = true;
   private long savedDot;
   /**
    * Filled by the editor's font resolver for the dot. paintCaret scales slot 0 by zoom in place
    * and adds it to the caret top, uses slot 1 times zoom as a height cap when positive, and reads
    * slot 2 when the caret sits at a run start.
    */
   float[] fontInfo = new float[3];
   float[] backFontInfo = new float[3];
   private char[] charBuffer = new char[1];
   private boolean trackFlag = true;
   private long pendingDot = -1L;
   /**
    * Caret width reported by the native platform, read once per instance; paintCaret uses it as a
    * lower bound on width and, above 2, fills a rectangle instead of drawing a line.
    */
   private int nativeCaretWidth = ENativeMethods.getCaretWidth();

   public TextCaret(TextEditor editor) {
      this.editor = editor;
      this.pointerLocation = new Point2D.Float();
   }

   @Override
   public void install() {
      // Editors in group G become active at once only when they already have focus; others start
      // inactive and wait for focusGained.
      if (EditorHelper.isGroupG(this.editor.getEditorType())) {
         if (this.editor.hasFocus()) {
            this.setActive(true);
         }
      } else {
         this.setActive(false);
      }

      this.editor.addFocusListener(this);
   }

   @Override
   public void uninstall() {
      this.setActive(false);
      this.editor.removeFocusListener(this);
   }

   @Override
   public EditListener getPeer() {
      return null;
   }

   /**
    * Checks run in order and the first refusal wins. The first three leave painting as it is; the
    * others also clear painting, so a refusal while a caret is thought to be drawn makes the next
    * paint start from the undrawn state.
    */
   protected boolean canShowCaret() {
      if (AppContext2.caretDisabled) {
         return false;
      } else if (this.editor.isInFocus()) {
         return false;
      } else if (this.editor.isCaretHidden()) {
         return false;
      } else if (this.isPaintSuppressed()) {
         this.setPainting(false);
         return false;
      } else if (!this.editor.hasFocus() && !this.isSelectionFlag() && this.editor.getEditorType() != 7 && !AppContext2.caretAlwaysShown) {
         this.setPainting(false);
         return false;
      } else if (this.editor.isEnabled() && this.editor.isEditable() && this.editor.isVisible()) {
         // Even in an enabled, editable, visible editor the caret is withheld while the
         // highlighter holds ranges with a non-zero slot 0 or has an active index.
         if (this.getSelectionRanges() == null && this.editor.getSelectionLayer().getActiveIndex() == -1) {
            return true;
         } else {
            this.setPainting(false);
            return false;
         }
      } else {
         this.setPainting(false);
         return false;
      }
   }

   /**
    * Computes the caret box from layout, adjusts it for font metrics, script position, italic
    * slant and the visible area, then draws it in XOR mode under a clip. With updateState true the
    * painting flag flips, so pairs of calls draw and then erase; paint passes false to redraw
    * without flipping. Nothing happens unless autoScroll is on, the caret is active and g isn't
    * null, and any exception ends the call quietly with painting unchanged.
    */
   protected void paintCaret(Graphics g, boolean updateState) {
      if (!this.canShowCaret()) {
         return;
      }

      if (this.autoScroll && this.isActive() && g != null) {
         try {
            DocumentModel doc = this.editor.getDocument();
            float zoom = this.editor.getZoom();
            int horizontal = 1;
            int editorType = this.editor.getEditorType();
            CellFormat format = doc.getAttrTable();
            Stroke oldStroke = ((Graphics2D) g).getStroke();
            Rectangle oldClip = g.getClipBounds();
            ((Graphics2D) g).setStroke(this.stroke);
            g.setColor(this.getCaretColor());
            CaretLocator locator = (CaretLocator) this.editor.getLayout();
            boolean useBack = this.back;
            // The box is asked for on the back side first; if there is none or it is empty, the
            // other side is tried and useBack follows it, so the later run and font lookups use
            // the side that produced a box.
            Rectangle rect = locator.modelToRect(this.dot, useBack, this.pointerLocation);
            if (rect == null || rect.width == 0 && rect.height == 0) {
               useBack = !useBack;
               rect = locator.modelToRect(this.dot, useBack, this.pointerLocation);
            }

            // With no box on either side there is nothing to draw, so the caret counts as not
            // drawn.
            if (rect == null || rect.width == 0 && rect.height == 0) {
               this.setPainting(false);
               return;
            }

            this.caretX = (int) rect.getX();
            this.caretY = (int) rect.getY();
            // Both dimensions get a floor of 2 pixels, so a 1-pixel-wide layout box still gives a
            // 2-pixel caret.
            this.caretWidth = horizontal != 0 ? (rect.width <= 2 ? 2 : rect.width) : (rect.height <= 2 ? 2 : rect.height);
            this.caretHeight = horizontal != 0 ? (rect.height <= 2 ? 2 : rect.height) : (rect.width <= 2 ? 2 : rect.width);
            // For a superscript child with negative shift inside a run raised by a positive rise,
            // the top moves up by that rise, e.g. a rise of 4 lifts caretY from 100 to 96.
            LayoutNode run = this.findRunAt(this.editor, this.dot, useBack);
            if (run != null) {
               LayoutNode child = run.getChildAt(this.dot);
               if (child != null && child.getShift() < 0.0F && ((TextNode) child).isSuperscript() && run.getRise() > 0.0F) {
                  this.caretY = (int) (this.caretY - run.getRise());
               }
            }

            int fitToFont = 1;
            CellRef attrs = this.editor.getInputAttributes();
            long selectionStart = this.editor.getSelectionStart();
            long areaStart = doc.getAreaStart(selectionStart);
            TextRun paragraph = doc.getParagraphElement(selectionStart);
            long paragraphStart = paragraph.getStartOffset(doc);
            // atStart is 1 when the selection start is at the start of its area or paragraph, and
            // attributes are then read at that offset. Elsewhere they come from the character
            // before it, e.g. selection start 10 in a paragraph starting at 4 reads offset 9, so
            // the caret takes the format of the text it follows.
            int atStart = selectionStart != areaStart && selectionStart != paragraphStart ? 0 : 1;
            long attrOffset = atStart != 0 ? selectionStart : selectionStart - 1L;
            CellRef leafAttrs = doc.getLeafElement(attrOffset).getCellRef();
            CellRef paragraphAttrs = doc.getParagraphElement(attrOffset).getCellRef();
            // Input attributes win over the document: each attribute id is looked up in them
            // first, and only when it is absent does the leaf and paragraph format decide.
            boolean hasAttr304 = StyleUtil.hasAttribute(attrs, -304, doc);
            boolean hasAttr305 = StyleUtil.hasAttribute(attrs, -305, doc);
            int attr304;
            if (hasAttr304) {
               attr304 = (int) format.getFontSize(attrs);
            } else {
               attr304 = (int) format.getFontSize(leafAttrs, paragraphAttrs);
            }

            boolean slanted;
            // Slant is on outright when the leaf and paragraph pair says so; otherwise explicit
            // input attributes decide, and failing that the leaf and paragraph alone.
            if (format.isAttr305Pair(leafAttrs, paragraphAttrs)) {
               slanted = true;
            } else if (hasAttr305) {
               slanted = format.isItalic(attrs);
            } else {
               slanted = format.isAttr305Of(leafAttrs, paragraphAttrs);
            }

            // These editor types, and the global plainCaret switch, draw an upright caret even in
            // italic text.
            if (editorType == 19 || editorType == 14 || editorType == 7 || editorType == 12 || SheetFormulaUtil.plainCaret) {
               slanted = false;
            }

            // Reset here so a slant from an earlier paint doesn't carry over to an upright caret.
            this.slant = 0;
            // The resolver fills fontInfo for the chosen side; with no font the layout box height
            // computed above stays.
            Font font = this.editor.getFontResolver().getFont(this.dot, useBack, this.fontInfo);
            if (font != null) {
               FontMetrics metrics = this.getFontMetrics(font);
               // Metrics are in unzoomed pixels, so ascent, descent and leading are scaled by zoom
               // here; leading only counts for group E editors.
               float ascent = metrics.getAscent() * zoom;
               float descent = metrics.getDescent() * zoom;
               float leading;
               if (EditorHelper.isGroupE(editorType)) {
                  leading = metrics.getLeading() * zoom;
               } else {
                  leading = 0.0F;
               }

               // Caret height becomes the zoomed font height plus 2, e.g. ascent 12 and descent 4
               // at zoom 1.5 give a font height of 24 and a caret 26 high.
               this.fontHeight = (int) (ascent + descent);
               this.fontInfo[0] *= zoom;
               if (fitToFont != 0) {
                  this.caretHeight = this.fontHeight + 2;
                  LayoutNode dotRun = this.findRunAt(this.editor, this.dot, this.back);
                  int align = format.getFontAlignment(paragraph);
                  if (horizontal != 0) {
                     int oldY = this.caretY;
                     // When the caret is at the start of the run at dot but not at an area or
                     // paragraph start, height is rebuilt from metrics and the top moves by
                     // leading plus zoomed fontInfo slot 2 less an anchor: 0 for align 0, half the
                     // height for 1, the full height for 3 and the ascent otherwise. With height
                     // 20 and align 1 the anchor is 10.
                     if (atStart == 0 && dotRun != null && dotRun.getStartOffset(doc) == this.dot) {
                        if (this.editor.getFontResolver().getFont(this.dot, true, this.backFontInfo) != null) {
                           FontMetrics backMetrics = this.getFontMetrics(font);
                           this.caretHeight = (int) (backMetrics.getAscent() * zoom + backMetrics.getDescent() * zoom) + 2;
                           int anchorShift;
                           if (align == 0) {
                              anchorShift = 0;
                           } else if (align == 1) {
                              anchorShift = this.caretHeight / 2;
                           } else if (align == 3) {
                              anchorShift = this.caretHeight;
                           } else {
                              anchorShift = (int) (backMetrics.getAscent() * zoom);
                           }

                           this.caretY += (int) (leading + this.fontInfo[2] * zoom - anchorShift);
                        } else {
                           // Without a font on the back side the top drops by leading plus the
                           // zoomed slot 0, the same as away from a run start.
                           this.caretY += (int) (leading + this.fontInfo[0]);
                        }
                     } else {
                        this.caretY += (int) (leading + this.fontInfo[0]);
                     }

                     // Script position 1 keeps the upper 48 percent plus padding, and 2 keeps the
                     // lower part, moved down by 52 percent less padding. At zoom 1 and height 22:
                     // position 1 gives pad 3, top plus 1 and height 10 plus 3, so 13; position 2
                     // gives pad 2, top plus 11 minus 2 and height 10 plus 4, so 14.
                     int scriptPosition = format.getAttr297(attrs);
                     if (scriptPosition == 1) {
                        int pad = (int) (2.0F * zoom) + 1;
                        this.caretY += pad / 2;
                        this.caretHeight = (int) (this.caretHeight * 0.48F);
                        this.caretHeight += pad;
                     } else if (scriptPosition == 2) {
                        int pad = (int) (2.0F * zoom);
                        float lowerPart = this.caretHeight * 0.52F;
                        this.caretY += (int) lowerPart;
                        this.caretY -= pad;
                        this.caretHeight = (int) (this.caretHeight - lowerPart);
                        this.caretHeight += pad * 2;
                     }

                     // None of the adjustments above may lift the caret above the layout box top
                     // saved in oldY.
                     if (this.caretY <= oldY) {
                        this.caretY = oldY;
                     }

                     // Makes up for truncating the leading: with leading 3.5, (int)3.5 plus 0.2 is
                     // 3.2, below 3.5, so the caret moves down one more pixel; with 3.1 it
                     // doesn't.
                     if (leading > (int) leading + 0.2) {
                        this.caretY++;
                     }
                  } else {
                     int oldX = this.caretX;
                     if (atStart == 0 && dotRun != null && dotRun.getStartOffset(doc) == this.dot) {
                        if (this.editor.getFontResolver().getFont(this.dot, true, this.backFontInfo) != null) {
                           FontMetrics backMetrics = this.getFontMetrics(font);
                           this.caretHeight = (int) (backMetrics.getAscent() * zoom + backMetrics.getDescent() * zoom) + 2;
                           if (dotRun.getType() == 2) {
                              int anchorShift;
                              if (align == 0) {
                                 anchorShift = 0;
                              } else if (align != 1 && align != 4) {
                                 if (align == 3) {
                                    anchorShift = this.caretHeight;
                                 } else {
                                    anchorShift = (int) (backMetrics.getAscent() * zoom);
                                 }
                              } else {
                                 anchorShift = this.caretHeight / 2;
                              }

                              this.caretX += (int) (leading + this.fontInfo[2] * zoom + anchorShift - this.caretHeight);
                           } else {
                              int anchorShift;
                              if (align == 0) {
                                 anchorShift = 0;
                              } else if (align == 1) {
                                 anchorShift = -this.caretHeight / 2;
                              } else if (align == 3) {
                                 anchorShift = -this.caretHeight;
                              } else {
                                 anchorShift = -this.caretHeight + (int) (backMetrics.getDescent() * zoom);
                              }

                              this.caretX += (int) (leading + this.fontInfo[2] * zoom + anchorShift);
                           }
                        } else {
                           this.caretX += (int) (leading + this.fontInfo[0]);
                        }
                     } else {
                        this.caretX += (int) (leading + this.fontInfo[0]);
                     }

                     int scriptPosition = format.getAttr297(attrs);
                     if (scriptPosition == 2) {
                        int pad = (int) (2.0F * zoom) + 1;
                        this.caretX += pad / 2;
                        this.caretHeight = (int) (this.caretHeight * 0.48F);
                        this.caretHeight += pad;
                     } else if (scriptPosition == 1) {
                        int pad = (int) (2.0F * zoom);
                        float lowerPart = this.caretHeight * 0.52F;
                        this.caretX += (int) lowerPart;
                        this.caretX -= pad;
                        this.caretHeight = (int) (this.caretHeight - lowerPart);
                        this.caretHeight += pad * 2;
                     }

                     if (this.caretX <= oldX) {
                        this.caretX = oldX;
                     }

                     if (leading > (int) leading + 0.2) {
                        this.caretX++;
                     }
                  }
               } else {
                  int oldHeight = this.caretHeight;
                  int sizeHeight = (int) (attr304 * 7 / 5 * zoom);
                  if (horizontal != 0) {
                     int oldY = this.caretY;
                     this.caretY = (int) (this.caretY + (leading + this.fontInfo[0] + (ascent - ascent * sizeHeight / (ascent + descent))));
                     this.caretHeight = sizeHeight;
                     if (this.caretY <= oldY) {
                        this.caretY = oldY;
                        this.caretHeight = oldHeight;
                     }
                  } else {
                     int oldX = this.caretX;
                     this.caretX = (int) (this.caretX + (leading + this.fontInfo[0] + (ascent - ascent * sizeHeight / (ascent + descent))));
                     this.caretHeight = sizeHeight;
                     if (this.caretX <= oldX) {
                        this.caretX = oldX;
                        this.caretHeight = oldHeight;
                     }
                  }
               }

               // A positive slot 1 caps the height, e.g. slot 1 of 15 at zoom 2 limits the caret
               // to 30 pixels.
               if (this.fontInfo[1] > 0.0F && this.caretHeight > this.fontInfo[1] * zoom) {
                  this.caretHeight = (int) (this.fontInfo[1] * zoom);
               }
            }

            boolean rightToLeft;
            // On OS 0 the direction comes from the native layout of the current thread, where 4
            // means right to left; elsewhere from the character at attrOffset, copied into the
            // one-slot buffer for the check.
            if (UIConstants.OS == 0) {
               rightToLeft = ENativeMethods.getCurrentThreadLangLayout() == 4;
            } else {
               this.charBuffer[0] = doc.getCharAt(attrOffset);
               rightToLeft = CharArrayOps.isRightToLeft(this.charBuffer);
            }

            // An italic caret is drawn with a thinner 1.5 stroke and leans by height times
            // tan(0.16), about 0.16 of the height, e.g. 3 pixels for a 20-pixel caret;
            // right-to-left text keeps it upright.
            if (slanted && !rightToLeft) {
               ((Graphics2D) g).setStroke(new BasicStroke(1.5F));
               this.slant = (int) (this.caretHeight * Math.tan(0.16));
               this.caretWidth = this.slant;
            }

            // Width grows by 3 unless that falls short of slant plus 1, in which case it becomes
            // slant plus 2; e.g. width 2 with no slant gives 5, and a slanted caret gets slant
            // plus 3. The native width is then a lower bound.
            this.caretWidth = this.caretWidth + 3 >= this.slant + 1 ? this.caretWidth + 3 : this.slant + 2;
            if (this.nativeCaretWidth > this.caretWidth) {
               this.caretWidth = this.nativeCaretWidth;
            }

            // XOR drawing lets the same call erase the caret by drawing it again; on OS 1 the XOR
            // base is black with white paint, elsewhere white with the current caret color.
            if (UIConstants.OS == 1) {
               g.setXORMode(Color.black);
               g.setColor(Color.white);
            } else {
               g.setXORMode(Color.white);
            }

            // The caret can't be taller than the editor.
            if (horizontal != 0) {
               if (this.caretHeight >= this.editor.getHeight()) {
                  this.caretHeight = this.editor.getHeight();
               }
            } else if (this.caretHeight >= this.editor.getWidth()) {
               this.caretHeight = this.editor.getWidth() - 2;
            }

            this.visibleRect = EditorHelper.getVisibleRectScaled(this.editor, true);
            if (this.visibleRect != null && (this.visibleRect.width != 0 || this.visibleRect.height != 0)) {
               // For group E editors the visible area loses the insets, but only when it is larger
               // than them on both axes, so a tiny area isn't made negative.
               if (EditorHelper.isGroupE(editorType)) {
                  Insets insets = this.editor.getInsets();
                  if (this.visibleRect.width > insets.left + insets.right && this.visibleRect.height > insets.top + insets.bottom) {
                     this.visibleRect.x += insets.left;
                     this.visibleRect.width -= insets.left + insets.right;
                     this.visibleRect.y += insets.top;
                     this.visibleRect.height -= insets.top + insets.bottom;
                  }
               }

               if (EditorHelper.isGroupE(editorType)) {
                  if (horizontal != 0) {
                     // In group E a caret reaching past the right edge is pulled back to the last
                     // visible column, or 0 if that would be negative, e.g. visible x 0 and width
                     // 300 put it at 299.
                     if (this.caretX + this.caretWidth > this.visibleRect.x + this.visibleRect.width) {
                        this.caretX = this.visibleRect.x + this.visibleRect.width - 1 > 0 ? this.visibleRect.x + this.visibleRect.width - 1 : 0;
                     }
                  } else if (this.caretY + this.caretWidth > this.visibleRect.y + this.visibleRect.height) {
                     this.caretY = this.visibleRect.y + this.visibleRect.height - 1 > 0 ? this.visibleRect.y + this.visibleRect.height - 1 : 0;
                  }
               }

               // pointerLocation takes the top-left only on a drawing pass, not on an erasing one;
               // getCaretRect and scrollToPosition later pass it, divided by the scale, to layout
               // lookups.
               if (!this.painting) {
                  this.pointerLocation.setLocation(this.caretX, this.caretY);
               }

               if (rightToLeft) {
                  // small triangle beside the caret showing the text direction
                  long markerOffset = this.dot;
                  // With back set, the direction is read from the character before dot unless dot
                  // is at the area start; an offset on the area end also steps back one, since no
                  // character lies there.
                  if (useBack && this.dot - 1L >= doc.getAreaStart(this.dot)) {
                     markerOffset -= 1L;
                  }

                  byte direction = doc.getLeafElement(markerOffset == doc.getAreaEnd(markerOffset) ? markerOffset - 1L : markerOffset).getDirection(doc);
                  int lineWidth = (int) this.stroke.getLineWidth();
                  if (horizontal != 0) {
                     // For direction 0 the triangle points right from the caret by height/7 plus
                     // half the width; otherwise it points left by height/7. Its vertical extent
                     // is height/7, e.g. 3 pixels for a 21-pixel caret.
                     this.markerXs[0] = this.markerXs[1] = this.caretX + (direction == 0 ? lineWidth - 1 : 0);
                     this.markerXs[2] = this.caretX + (direction == 0 ? this.caretHeight / 7 + this.caretWidth / 2 : -this.caretHeight / 7);
                     this.markerYs[0] = this.markerYs[2] = this.caretY;
                     this.markerYs[1] = this.caretY + this.caretHeight / 7;
                  } else {
                     this.markerXs[0] = this.markerXs[2] = this.caretX;
                     this.markerXs[1] = this.caretX + this.caretHeight / 7;
                     this.markerYs[0] = this.markerYs[1] = this.caretY + (direction == 0 ? lineWidth - 1 : 0);
                     this.markerYs[2] = this.caretY + (direction == 0 ? this.caretHeight / 7 + this.caretWidth / 2 : -this.caretHeight / 7);
                  }

                  g.fillPolygon(this.markerXs, this.markerYs, 3);
               }

               if (horizontal != 0) {
                  // The clip is the caret box cut to the visible area, widened one pixel to the
                  // left so the stroke along the left edge still shows.
                  this.visibleRect = SwingUtilities.computeIntersection(this.caretX, this.caretY, this.caretWidth, this.caretHeight, this.visibleRect);
                  g.clipRect(this.visibleRect.x - 1, this.visibleRect.y, this.visibleRect.width + 1, this.visibleRect.height);
                  // When the slanted top falls exactly one pixel left of the clipped area, the
                  // caret moves right by one so it isn't clipped away.
                  if (this.caretX + this.slant + 1 == this.visibleRect.x) {
                     ++this.caretX;
                  }

                  // Keeps the caret inside the editor when it sits at the right edge.
                  if (this.caretX >= this.editor.getSize().width) {
                     --this.caretX;
                  }

                  // A native width above 2 gets a filled rectangle; otherwise a line runs from the
                  // slanted top at x plus slant down to x at the bottom, so an italic caret leans
                  // right.
                  if (this.nativeCaretWidth > 2) {
                     g.fillRect(this.caretX + this.slant, this.caretY, this.caretX + this.nativeCaretWidth, this.caretY + this.caretHeight);
                  } else {
                     g.drawLine(this.caretX + this.slant, this.caretY, this.caretX, this.caretY + this.caretHeight);
                  }
               } else {
                  this.visibleRect = SwingUtilities.computeIntersection(this.caretX, this.caretY, this.caretHeight, this.caretWidth, this.visibleRect);
                  g.clipRect(this.visibleRect.x, this.visibleRect.y - 1, this.visibleRect.width, this.visibleRect.height + 1);
                  g.drawLine(this.caretX, this.caretY, this.caretX + this.caretHeight, this.caretY + this.slant);
               }

               // The graphics may belong to the caller when reached through paint, so XOR mode,
               // clip and stroke are restored before returning.
               g.setPaintMode();
               g.setClip(oldClip);
               ((Graphics2D) g).setStroke(oldStroke);
               // Flipping on each draw keeps painting in step with what is on screen.
               if (updateState) {
                  this.setPainting(!this.painting);
               }

               return;
            }

            // An empty visible area means nothing was drawn.
            this.setPainting(false);
            return;
         } catch (Exception e) {
            return;
         }
      }
   }

   /**
    * Draws or erases through a Graphics owned by this call and disposes of it; a null Graphics
    * passes through paintCaret without drawing.
    */
   private void paintAndDispose(Graphics g) {
      this.paintCaret(g, true);
      if (g != null) {
         g.dispose();
      }

   }

   /**
    * Called while the component paints: the repaint has wiped the XOR pixels, so a caret believed
    * drawn is drawn again without flipping the flag. An undrawn caret is left for the next blink
    * tick.
    */
   @Override
   public void paint(Graphics g) {
      if (this.painting) {
         this.paintCaret(g, false);
      }

   }

   @Override
   public boolean isActive() {
      return this.active;
   }

   /**
    * Repeating the current value only syncs lastActive. On a change filterActive may alter it;
    * becoming active starts or restarts the blink timer, and becoming inactive repaints the old
    * caret area, resets the geometry to 1 by 1 at the origin and stops the timer. With no timer,
    * that is a zero blink delay, only the flag changes.
    */
   @Override
   public void setActive(boolean active) {
      if (this.active == active) {
         this.lastActive = this.active;
      } else {
         this.active = this.filterActive(active);
         if (this.blinkTimer != null) {
            if (this.active) {
               if (this.blinkTimer.isRunning()) {
                  this.blinkTimer.restart();
               } else {
                  this.blinkTimer.start();
               }
            } else {
               if (this.painting && this.editor.getLayout().getRootView() != null) {
                  this.editor.repaint(this.caretX, this.caretY, this.caretWidth, this.caretHeight);
               }

               this.setPainting(false);
               this.caretX = 0;
               this.caretY = 0;
               this.caretWidth = 1;
               this.caretHeight = 1;
               this.blinkTimer.stop();
            }
         }

         this.lastActive = this.active;
      }

   }

   /**
    * Hook letting a subclass change the requested state; here it is returned as given.
    */
   protected boolean filterActive(boolean active) {
      return active;
   }

   @Override
   public void setPoint(Point point) {
      this.point = point;
   }

   /**
    * Created at the origin on first use and again after restoreSavedState clears it, so callers
    * get a non-null point.
    */
   @Override
   public Point getPoint() {
      if (this.point == null) {
         this.point = new Point(0, 0);
      }

      return this.point;
   }

   /**
    * Moves the dot, and unless keepMark also the mark, to offset; shift lets an extended selection
    * stay. Negative offsets are ignored. The old caret is erased while dot still names its place,
    * the target is clamped into the area, the caret is redrawn and its bounds refreshed, listeners
    * are told and, with scroll, the view follows.
    */
   @Override
   public void moveCaret(long offset, boolean back, boolean scroll, boolean shift, boolean keepMark) {
      if (offset >= 0L) {
         if (this.editor.isPendingReset()) {
            this.editor.setPendingReset(false);
         }

         // An active highlighter selection is cleared and the whole editor repainted before
         // moving.
         if (this.editor.getSelectionLayer().getActiveIndex() != -1) {
            this.editor.getInputState().setChanged(true);
            this.editor.getSelectionLayer().setAdjusting(true);
            this.editor.getSelectionLayer().clear();
            this.editor.getSelectionLayer().update(false, null, -1);
            this.editor.repaint();
         }

         this.editor.getSelectionLayer().setPending(false);
         DocumentModel doc = this.editor.getDocument();
         // Offsets whose field id equals this fixed value are left alone, except in editor type 11
         // or when a content holder is present.
         if (EditorHelper.getFieldId(offset) != 5764607523034234880L || this.editor.getEditorType() == 11 || this.editor.getContentHolder() != null) {
            long areaStart = doc.getAreaStart(offset);
            this.setShift(shift);
            // In this class isPendingMove returns false, so a drawn caret is erased by a second
            // XOR draw; a subclass returning true instead repaints the area from getCaretBounds.
            if (this.isUpdate()) {
               if (this.isPendingMove(this.previousDot, offset)) {
                  this.editor.safeRepaint(this.getCaretBounds());
                  this.setPainting(false);
               } else if (this.painting) {
                  this.repaintCaret();
               }
            }

            // A plain move drops the linear and highlighter selections. With shift or
            // keepSelection they are dropped only when neither the new nor the old offset has
            // style index 1 or 2.
            if (!shift && !this.editor.isKeepSelection()) {
               this.editor.setLinearSelection(false);
               this.stopBlink();
            } else {
               int newStyle = EditorHelper.getStyleIndex(offset);
               int oldStyle = EditorHelper.getStyleIndex(this.dot);
               if (newStyle != 1 && oldStyle != 2 && newStyle != 2 && oldStyle != 1) {
                  this.editor.setLinearSelection(false);
                  this.stopBlink();
               }
            }

            this.ranges = null;
            // Marks the caret as just moved so the next blink tick doesn't erase it.
            this.setExtending(true);
            this.selectionFromCaret = true;
            long target;
            // Clamped into the area at offset: at or before its start gives the start, at or past
            // its end gives end minus 1, e.g. an area from 0 to 50 maps 60 to 49.
            if (offset <= areaStart) {
               target = areaStart;
            } else if (offset > 0L && offset >= doc.getAreaEnd(offset)) {
               target = doc.getAreaEnd(offset) - 1L;
            } else {
               target = offset;
            }

            // back is set before mark and dot because updateDot and updateMark read it at the area
            // end.
            this.setBack(back);
            if (!keepMark) {
               this.setMark(target);
            }

            this.setDotOnly(target);
            if (this.isSource()) {
               this.editor.getRuler().refresh();
            }

            // The caret was erased above, so it is drawn at the new place unless something already
            // drew it.
            if (!this.isPainting()) {
               this.repaintCaret();
            }

            if (this.isEnabledFlag()) {
               this.editor.setCaretBoundsDirty(true);
               this.updateCaretBounds();
            }

            // Bounds are refreshed before listeners hear of the move, so they can read the new
            // point.
            this.fireCaretUpdate();
            if (scroll) {
               this.refreshCaret();
            }

            long[] positions = new long[]{this.dot, this.dot, this.dot};
            if (positions[0] != positions[1]) {
               this.setDotAndScroll(positions[1], true);
            }

         }
      }
   }

   public void setPendingDot(long pendingDot) {
      this.pendingDot = pendingDot;
   }

   /**
    * Applies an offset stored by setPendingDot once, as a scrolling move, then forgets it; -1
    * means nothing is pending.
    */
   public void applyPendingDot() {
      if (this.pendingDot != -1L) {
         this.moveCaretToward(this.pendingDot);
         this.pendingDot = -1L;
      }
   }

   /**
    * Installs a selection from outside: highlighter ranges, extra ranges, then back before dot and
    * mark so the area-end clamp sees the right side. The dot is set before the mark, so
    * previousDot takes the old dot.
    */
   public void setSelectionState(long[] selection, long dot, long mark, boolean back, long[] ranges) {
      this.stopBlink();
      this.ranges = ranges;
      this.editor.getSelectionLayer().setRanges(selection);
      this.setBack(back);
      this.setDotOnly(dot);
      this.setMark(mark);
   }

   protected boolean isPendingMove(long oldDot, long newDot) {
      return false;
   }

   /**
    * The rectangle comes from the shared Bounds pool and goes back through resetAndUpdate. Only
    * when the position is laid out are the zoomed x and y written to point and caretY, the
    * unzoomed height to caretHeight, and the dirty flag cleared; otherwise the flag stays set.
    */
   @Override
   public void updateCaretBounds() {
      Bounds shared = Bounds.getShared();
      Bounds bounds = this.getCaretRect(this.dot, this.back, shared);
      if (bounds != null && this.editor.isPositionLaidOut(this.dot, this.back)) {
         float zoom = this.editor.getZoom();
         int x = (int) (bounds.x * zoom);
         int y = (int) (bounds.y * zoom);
         this.getPoint().setLocation(x, y);
         this.caretY = y;
         this.caretHeight = (int) bounds.height;
         this.editor.setCaretBoundsDirty(false);
      }

      if (bounds != null) {
         bounds.resetAndUpdate();
      }

   }

   /**
    * Runs are half-open, so a run from 5 to 10 holds 9 but not 10. The previous dot counts too, so
    * both the run left and the run entered match.
    */
   public boolean containsCaret(TextRun run, DocumentModel doc) {
      long start = run.getStartOffset(doc);
      long end = run.getEndOffset(doc);
      if (this.previousDot != -1L && start <= this.previousDot && this.previousDot < end) {
         return true;
      } else {
         long current = this.getDot();
         return start <= current && current < end;
      }
   }

   @Override
   public void moveTo(long offset, boolean back) {
      this.setDotVisible(offset, back);
   }

   @Override
   public boolean isBack() {
      return this.back;
   }

   @Override
   public void setBack(boolean back) {
      this.back = back;
   }

   /**
    * A caret at a run's start gets back false, one inside a run gets true, and with no run it gets
    * false. With selectionCtrl, a preceding space or ideographic space makes the run lookup use
    * the back side.
    */
   @Override
   public void moveCaretToward(long offset) {
      DocumentModel doc = this.editor.getDocument();
      LayoutNode run;
      if (this.editor.selectionCtrl() && doc != null && offset > 0L) {
         char previous = doc.getCharAt(offset - 1L);
         if (previous != ' ' && previous != '\u3000') {
            run = this.findRunAt(this.editor, offset, false);
         } else {
            run = this.findRunAt(this.editor, offset, true);
         }
      } else {
         run = this.findRunAt(this.editor, offset, false);
      }

      if (run != null) {
         if (offset == run.getStartOffset(doc)) {
            this.moveCaret(offset, false, true, false, false);
         } else {
            this.moveCaret(offset, true, true, false, false);
         }
      } else {
         this.moveCaret(offset, false, true, false, false);
      }

   }

   /**
    * Same back rule as moveCaretToward, but moves with shift so an extended selection can stay;
    * scrolling is the caller's choice.
    */
   @Override
   public void extendTo(long offset, boolean scroll) {
      DocumentModel doc = this.editor.getDocument();
      LayoutNode run = this.findRunAt(this.editor, offset, false);
      if (run != null) {
         if (offset == run.getStartOffset(doc)) {
            this.moveCaret(offset, false, scroll, true, false);
         } else {
            this.moveCaret(offset, true, scroll, true, false);
         }
      } else {
         this.moveCaret(offset, false, scroll, true, false);
      }

   }

   /**
    * Same back rule with neither shift nor scrolling.
    */
   @Override
   public void selectTo(long offset) {
      DocumentModel doc = this.editor.getDocument();
      LayoutNode run = this.findRunAt(this.editor, offset, false);
      if (run != null) {
         if (offset == run.getStartOffset(doc)) {
            this.moveCaret(offset, false, false, false, false);
         } else {
            this.moveCaret(offset, true, false, false, false);
         }
      } else {
         this.moveCaret(offset, false, false, false, false);
      }

   }

   @Override
   public void placeDot(long offset, boolean back) {
      this.moveCaret(offset, back, false, false, false);
   }

   @Override
   public void setDotVisible(long offset, boolean back) {
      this.moveCaret(offset, back, true, false, false);
   }

   @Override
   public void moveAndRange(long offset, boolean back, boolean shift, boolean keepMark) {
      this.moveCaret(offset, back, true, shift, keepMark);
   }

   @Override
   public long getDot() {
      return this.dot;
   }

   @Override
   public long getPreviousDot() {
      return this.previousDot;
   }

   /**
    * Extends the selection to offset, then scrolls to the resulting dot on its back side.
    */
   @Override
   public void setDotAndScroll(long offset, boolean back) {
      this.setDotSelection(offset, back);
      this.refreshCaret();
   }

   /**
    * Moves only the dot to offset, keeping the mark, and reports the selection to the highlighter.
    * Negative offsets and a repeat of a collapsed caret's position are ignored, and so is an
    * offset whose style index differs from the mark's.
    */
   @Override
   public void setDotSelection(long offset, boolean back) {
      if (offset != -1L && offset >= 0L) {
         if (this.dot == this.mark && offset == this.dot) {
            return;
         }

         boolean backward = false;
         if (EditorHelper.getStyleIndex(this.mark) != EditorHelper.getStyleIndex(offset)) {
            return;
         }

         // Extra ranges give way to the linear selection, and a drawn caret is erased before the
         // dot changes.
         this.ranges = null;
         if (this.isPainting()) {
            this.repaintCaret();
         }

         this.setBack(back);
         // computeRange clamps the offset; slot 1 becomes the dot through setMarkOnly, that is
         // updateDot with atEnd, which may land on the area end itself and set back.
         this.rangeBuffer = this.computeRange(this.mark, offset);
         if (this.rangeBuffer[0] != this.mark) {
            this.setMark(this.rangeBuffer[0]);
         }

         this.setMarkOnly(this.rangeBuffer[1]);
         // backward means the dot now lies before the mark; updateMotion needs it.
         if (this.mark > this.dot) {
            backward = true;
         }

         // A collapsed selection takes back from the run rule: false at a run start or with no
         // run, true inside a run.
         if (this.mark == this.dot) {
            LayoutNode run = this.findRunAt(this.editor, offset, false);
            if (run != null) {
               if (offset == run.getStartOffset(this.editor.getDocument())) {
                  this.setBack(false);
               } else {
                  this.setBack(true);
               }
            } else {
               this.setBack(false);
            }
         }

         this.updateMotion(backward, this.mark, this.dot);
         // The highlighter selects from mark to dot unless the motion is neutral; a neutral motion
         // still selects while shift is held and the extend-selection preference is on.
         if (this.motion != 2 || this.isShift() && this.editor.getFrame().getPreferences().getEditOptions().isExtendSelection()) {
            this.editor.getSelectionLayer().select(this.selectionFromCaret, this.mark, this.dot, false, true);
         }

         this.onSelectionChanged();
         if (this.isEnabledFlag()) {
            this.editor.setCaretBoundsDirty(true);
            this.updateCaretBounds();
         }

         if (this.isSource()) {
            this.editor.getRuler().refresh();
         }

         this.fireCaretUpdate();
      }
   }

   protected void onSelectionChanged() {
   }

   /**
    * For editor types 15 to 18 the offset is held below the area end, e.g. area end 30 maps 30 to
    * 29. An offset with no run gets back true here.
    */
   @Override
   public void selectToward(long offset) {
      DocumentModel doc = this.editor.getDocument();
      long areaEnd = doc.getAreaEnd(offset);
      int editorType = this.editor.getEditorType();
      if (editorType == 16 || editorType == 15 || editorType == 18 || editorType == 17) {
         long last = areaEnd - 1L;
         if (offset > last) {
            offset = last;
         }
      }

      LayoutNode run = this.findRunAt(this.editor, offset, false);
      if (run != null) {
         if (offset == run.getStartOffset(doc)) {
            this.setDotAndScroll(offset, false);
         } else {
            this.setDotAndScroll(offset, true);
         }
      } else {
         this.setDotAndScroll(offset, true);
      }

   }

   /**
    * Runs are looked up on the back side; without one, a leaf with index 24 or 25 gives the same
    * start rule, and anything else gets back false.
    */
   @Override
   public void extendToward(long offset) {
      DocumentModel doc = this.editor.getDocument();
      long areaEnd = doc.getAreaEnd(offset);
      int editorType = this.editor.getEditorType();
      if (editorType == 16 || editorType == 15 || editorType == 18 || editorType == 17) {
         long last = areaEnd - 1L;
         if (offset > last) {
            offset = last;
         }
      }

      LayoutNode run = this.findRunAt(this.editor, offset, true);
      if (run != null) {
         if (offset == run.getStartOffset(doc)) {
            this.setDotSelection(offset, false);
         } else {
            this.setDotSelection(offset, true);
         }
      } else {
         LayoutNode leaf = FlagUtil.findLeafAt(this.editor, offset, true);
         if (leaf != null && (leaf.getIndex() == 24 || leaf.getIndex() == 25)) {
            if (offset == leaf.getStartOffset(doc)) {
               this.setDotSelection(offset, false);
            } else {
               this.setDotSelection(offset, true);
            }
         } else {
            this.setDotSelection(offset, false);
         }
      }

   }

   /**
    * Erases a drawn caret, moves to start with painting suppressed so canShowCaret refuses the
    * intermediate caret, then lifts the suppression and extends to end. extend chooses a shift
    * move to start instead of a plain one.
    */
   @Override
   public void replaceSelection(long start, long end, boolean extend) {
      if (this.isPainting()) {
         this.paintAndDispose(this.editor.getGraphics());
      }

      this.setPaintSuppressed(true);
      if (extend) {
         this.extendTo(start, false);
      } else {
         this.selectTo(start);
      }

      this.setPaintSuppressed(false);
      this.extendToward(end);
   }

   /**
    * Rebuilds the selection from scratch: the highlighter is reset, mark then dot are clamped as
    * usual, and the highlighter is asked to select the pair.
    */
   @Override
   public void resetSelection(long mark, long dot) {
      if (this.isPainting()) {
         this.paintAndDispose(this.editor.getGraphics());
      }

      this.ranges = null;
      this.editor.getSelectionLayer().reset();
      this.setMark(mark);
      this.setDotOnly(dot);
      this.editor.getSelectionLayer().select(true, this.mark, this.dot, true, true);
   }

   /**
    * dot and mark are assigned directly, skipping the clamps in updateDot and updateMark and
    * leaving previousDot as it was; motion returns to neutral and a non-empty range is selected.
    */
   @Override
   public void setRange(long mark, long dot, boolean back) {
      this.stopPlayback();
      this.ranges = null;
      this.setMotion((byte) 2);
      this.editor.getSelectionLayer().reset();
      this.mark = mark;
      this.dot = dot;
      this.setBack(back);
      if (this.mark != this.dot) {
         this.editor.getSelectionLayer().select(true, this.mark, this.dot, false, true);
      }

      this.updateCaretBounds();
   }

   @Override
   public void setMotion(byte motion) {
      this.motion = motion;
   }

   /**
    * Moving before the mark: 2, 3 or 4 become 0, 1 or 5 become 6, 0 and 6 stay. Collapsed: 0 or 6
    * become 3, 1 or 5 become 4, others 2. After the mark: 2, 3 or 4 become 1, 0 or 6 become 5, 1
    * and 5 stay. E.g. from neutral 2, extending right gives 1, crossing back past the mark gives 6
    * and landing on the mark gives 3.
    */
   private void updateMotion(boolean backward, long mark, long dot) {
      if (backward) {
         if (this.motion != 2 && this.motion != 3 && this.motion != 4) {
            if (this.motion == 1 || this.motion == 5) {
               this.motion = 6;
            }
         } else {
            this.motion = 0;
         }
      } else if (dot == mark) {
         if (this.motion == 0 || this.motion == 6) {
            this.motion = 3;
         } else if (this.motion == 1 || this.motion == 5) {
            this.motion = 4;
         } else {
            this.motion = 2;
         }
      } else if (dot > mark) {
         if (this.motion != 2 && this.motion != 3 && this.motion != 4) {
            if (this.motion == 0 || this.motion == 6) {
               this.motion = 5;
            }
         } else {
            this.motion = 1;
         }
      }

   }

   @Override
   public void setExtraState(byte extraState) {
      this.extraState = extraState;
   }

   @Override
   public void clearExtraState() {
      this.extraState = 0;
   }

   @Override
   public byte getExtraState() {
      return this.extraState;
   }

   @Override
   public byte getMotion() {
      return this.motion;
   }

   @Override
   public void stopPlayback() {
      this.ranges = null;
      this.editor.getSelectionLayer().clear();
   }

   /**
    * A non-zero delay creates the timer once, with this caret as listener, and updates its delay;
    * zero stops and drops it, after which setActive no longer touches a timer. The timer isn't
    * started here; setActive starts it.
    */
   @Override
   public void setBlinkDelay(int blinkDelay) {
      this.blinkDelay = blinkDelay;
      if (blinkDelay != 0) {
         if (this.blinkTimer == null) {
            this.blinkTimer = new Timer(blinkDelay, this);
         }

         this.blinkTimer.setDelay(blinkDelay);
      } else if (this.blinkTimer != null) {
         this.blinkTimer.stop();
         this.blinkTimer.removeActionListener(this);
         this.blinkTimer = null;
      }

   }

   @Override
   public int getBlinkDelay() {
      return this.blinkDelay;
   }

   @Override
   public void moveToSelection(long[] positions, int mode) {
      this.applySelection(positions, mode, true, true);
   }

   @Override
   public void extendToSelection(long[] positions, int mode) {
      this.applySelection(positions, mode, false, true);
   }

   /**
    * Takes the ends from positions by mode: 0 mark first and dot last, 1 mark at index 1 and dot
    * at length minus 2, 2 the reverse of 1, 3 mark last and dot first, 4 only the dot from the
    * first slot. E.g. mode 0 with 4, 10, 20 gives mark 4 and dot 20. The array is kept as given,
    * not copied, and selectionFromCaret turns false.
    */
   @Override
   public void applySelection(long[] positions, int mode, boolean scroll, boolean back) {
      int length = positions.length;
      long oldDot = this.dot;
      this.ranges = positions;
      this.selectionFromCaret = false;
      if (mode == 0) {
         this.setMark(positions[0]);
         this.setMarkOnly(positions[length - 1]);
      } else if (mode == 1) {
         this.setMark(positions[1]);
         this.setMarkOnly(positions[length - 2]);
      } else if (mode == 2) {
         this.setMark(positions[length - 2]);
         this.setMarkOnly(positions[1]);
      } else if (mode == 3) {
         this.setMark(positions[length - 1]);
         this.setMarkOnly(positions[0]);
      } else if (mode == 4) {
         this.setMarkOnly(positions[0]);
      }

      this.setBack(back);
      if (scroll) {
         this.scrollToDot(oldDot, back);
      }

   }

   @Override
   public void selectRanges(long[] positions) {
      this.moveToSelection(positions, 0);
   }

   @Override
   public void extendRanges(long[] positions) {
      this.extendToSelection(positions, 0);
   }

   @Override
   public void onRangeChanged(long start, long end) {
   }

   @Override
   public void setSelectionMode(int mode) {
      this.editor.getSelectionLayer().setMode(mode);
   }

   @Override
   public int getSelectionMode() {
      return 0;
   }

   /**
    * The highlighter's array counts as a selection only when slot 0, which getSelectionRanges2
    * reads as the range count, is non-zero; otherwise null.
    */
   @Override
   public long[] getSelectionRanges() {
      long[] selection = this.editor.getSelectionLayer().getRanges();
      return selection != null && selection[0] != 0L ? selection : null;
   }

   /**
    * Each tick repaints the caret, which flips it between drawn and erased. After a move it waits
    * until the dot has stayed the same for a tick, then clears extending and resumes. An inactive
    * or zero-sized caret is skipped, but lastBlinkDot still follows the dot.
    */
   @Override
   public void actionPerformed(ActionEvent event) {
      if (this.isActive() && this.caretWidth != 0 && this.caretHeight != 0) {
         if (!this.isExtending()) {
            this.repaintCaret();
         } else if (this.dot == this.lastBlinkDot) {
            this.setExtending(false);
            this.repaintCaret();
         }
      }

      this.lastBlinkDot = this.dot;
   }

   public void repaintCaret() {
      if (this.editor != null) {
         this.paintAndDispose(this.editor.getGraphics());
      }

   }

   @Override
   public void setCaretColor(Color caretColor) {
      this.caretColor = caretColor;
   }

   @Override
   public Color getCaretColor() {
      return this.caretColor;
   }

   @Override
   public void setBlinkState(boolean scroll) {
      if (scroll) {
         this.scrollToDot(this.dot, this.back);
      }

   }

   public void refreshCaret() {
      this.scrollToDot(this.dot, this.back);
   }

   /**
    * With scroll false nothing happens; allowScroll is passed on as the scroll switch of
    * scrollToPosition.
    */
   public void refreshSelection(boolean scroll, boolean allowScroll) {
      if (scroll) {
         this.scrollToPosition(this.dot, this.back, allowScroll);
      }

   }

   private int findBlockIndex(long offset, boolean back) {
      return -1;
   }

   /**
    * Retries a deferred scroll after layout changes. Once the pending position is laid out its
    * side follows the current back; a pending range goes through updateAnchors, a single offset
    * through scrollToDot.
    */
   @Override
   public void onDocumentChanged(LayoutEvent event) {
      if (this.editor != null && this.pendingScrollDot >= 0L) {
         if (this.editor.isPositionLaidOut(this.pendingScrollDot, this.back)) {
            this.pendingScrollBack = this.back;
         }

         if (this.pendingRangeEnd >= 0L) {
            this.updateAnchors(this.pendingScrollDot, this.pendingRangeEnd);
         } else {
            this.scrollToDot(this.pendingScrollDot, this.pendingScrollBack);
         }

      }
   }

   /**
    * Orders the two ends, then scrolls only once both are laid out; otherwise stores them for
    * onDocumentChanged. findBlockIndex gives -1 for both ends, so the index test passes and the
    * scroll goes to the end on its back side.
    */
   protected void updateAnchors(long first, long second) {
      long start = first > second ? second : first;
      long end = first > second ? first : second;
      this.pendingRangeEnd = -1L;
      if (this.editor.isPositionLaidOut(start, false) && this.editor.isPositionLaidOut(end, true)) {
         int startIndex = this.findBlockIndex(start, false);
         if (startIndex != 0 && this.findBlockIndex(end, true) == startIndex) {
            this.scrollToDot(end, true);
         }

      } else {
         this.pendingScrollDot = start;
         this.pendingRangeEnd = end;
      }
   }

   @Override
   public void scrollToDot(long offset, boolean back) {
      this.scrollToPosition(offset, back, true);
   }

   public void setAnchorDot(long offset) {
      this.pendingScrollDot = offset;
   }

   public void setNoScroll(boolean noScroll) {
      this.noScroll = noScroll;
   }

   /**
    * Brings offset into view. Nothing happens while the editor is locked, and a position not yet
    * laid out is stored for onDocumentChanged. Each exit after taking the shared Bounds calls
    * resetAndUpdate to return it.
    */
   protected void scrollToPosition(long offset, boolean back, boolean scroll) {
      if (this.editor.isLocked()) {
         return;
      }

      if (!this.editor.isPositionLaidOut(offset, back)) {
         this.pendingScrollDot = offset;
         this.pendingScrollBack = back;
         return;
      }

      Bounds shared = Bounds.getShared();
      Bounds pooled = shared;
      Bounds bounds = this.getCaretRect(offset, back, shared);
      // The box needs some size to scroll to; width gets a floor of 2, and the pending request is
      // cleared since the position was found.
      if (bounds != null && (bounds.width != 0.0F || bounds.height != 0.0F)) {
         int x = (int) bounds.getX();
         int y = (int) bounds.getY();
         int width = (int) (bounds.width <= 2.0F ? 2.0F : bounds.width);
         int height = (int) bounds.height;
         this.pendingScrollDot = -1L;
         this.pendingScrollBack = false;
         LayoutEvent event = this.editor.getLayoutEvent();
         // A layout event with flag 1 keeps the request pending, so it runs again after that
         // layout.
         if (event != null && event.getFlags() == 1) {
            this.pendingScrollDot = offset;
            this.pendingScrollBack = back;
         }

         float scale = this.editor.getScaleX();
         // The pointer location divided by the horizontal scale is the hint handed to layout
         // lookups.
         this.scrollPoint.x = this.pointerLocation.x / scale;
         this.scrollPoint.y = this.pointerLocation.y / scale;
         this.visibleRect = this.computeVisibleArea(this.editor, this.visibleRect, offset, false, this.scrollPoint);
         // Continues when the visible area has any non-zero field, or for group F editors that sit
         // in a parent.
         if (this.visibleRect != null && (this.visibleRect.width != 0 || this.visibleRect.height != 0 || this.visibleRect.x != 0 || this.visibleRect.y != 0)
               || EditorHelper.isGroupF(this.editor.getEditorType()) && this.editor.getParent() != null) {
            LayoutNode content = this.editor.getLayout().getRootView().getContentView();
            int caretLeft = x;
            int caretTop = y;
            int direction = EditorHelper.getSelectionStyleCode(this.editor).intValue() & 0xf;
            int editorType = this.editor.getEditorType();
            // Most editor types scroll the component with scrollRectToVisible; types 15, 17, 12
            // and 7, and editors that scroll by caret, shift the content view's offset further
            // down instead.
            if (editorType != 15 && editorType != 17 && editorType != 12 && editorType != 7 && !this.editor.isAutoSrcollByCaret()) {
               bounds.resetAndUpdate();
               // With scroll false the Bounds goes back and nothing moves.
               if (!scroll) {
                  return;
               }

               if (this.visibleRect == null) {
                  this.visibleRect = new Rectangle();
               }

               // Visible area in scaled pixels, compared against the caret box scaled the same
               // way.
               this.editor.computeVisibleRect(this.visibleRect);
               int scaledX = (int) (x * scale);
               int scaledY = (int) (y * scale);
               int scaledWidth = (int) (width * scale);
               int scaledHeight = (int) (height * scale);
               this.scrollRect.x = scaledX;
               this.scrollRect.y = scaledY;
               boolean needScroll = false;
               // direction is the low four bits of the selection style code; values other than 0
               // and 4 take this branch. Horizontally the target reaches 80 pixels past a caret at
               // the left edge or 100 past the right edge, but only when the caret width is below
               // the visible height; vertically 50 pixels. E.g. visible x 200 and caret x 150 give
               // target x 70.
               if (direction != 0 && direction != 4) {
                  if (scaledX <= this.visibleRect.x) {
                     if (scaledWidth - this.visibleRect.height < 0) {
                        this.scrollRect.x = scaledX - 80;
                        needScroll = true;
                     }
                  } else if (this.visibleRect.x + this.visibleRect.width <= scaledX + scaledWidth && scaledWidth - this.visibleRect.height < 0) {
                     this.scrollRect.x = scaledX + 100;
                     needScroll = true;
                  }

                  if (this.visibleRect.y + this.visibleRect.height <= scaledY) {
                     this.scrollRect.y = scaledY + 50;
                     needScroll = true;
                  } else if (this.visibleRect.y > scaledY) {
                     this.scrollRect.y = scaledY - 50;
                     needScroll = true;
                  }
               } else {
                  // Horizontally the same 80 and 100 pixel margins apply, except that type 8
                  // scrolls right without the margin. Vertically the target keeps the caret's own
                  // top and scrolls only when the caret height fits in the visible height; with
                  // selectionCtrl an equal height is enough, and at the bottom only a caret
                  // reaching past the edge counts.
                  if (scaledX <= this.visibleRect.x) {
                     this.scrollRect.x = scaledX - 80;
                     needScroll = true;
                  } else if (this.visibleRect.x + this.visibleRect.width <= scaledX) {
                     if (this.editor.getEditorType() != 8) {
                        this.scrollRect.x = scaledX + 100;
                     }

                     needScroll = true;
                  }

                  if (this.visibleRect.y + this.visibleRect.height <= scaledY + scaledHeight) {
                     if (this.editor.selectionCtrl() && scaledHeight - this.visibleRect.height <= 0) {
                        if (this.visibleRect.y + this.visibleRect.height < scaledY + scaledHeight) {
                           this.scrollRect.y = scaledY;
                           needScroll = true;
                        }
                     } else if (scaledHeight - this.visibleRect.height < 0) {
                        if (!EditorHelper.isGroupG(this.editor.getEditorType())) {
                           this.scrollRect.y = scaledY;
                        }

                        needScroll = true;
                     }
                  } else if (this.visibleRect.y > scaledY) {
                     if (this.editor.selectionCtrl() && scaledHeight - this.visibleRect.height <= 0) {
                        this.scrollRect.y = scaledY;
                        needScroll = true;
                     } else if (scaledHeight - this.visibleRect.height < 0) {
                        if (!EditorHelper.isGroupG(this.editor.getEditorType())) {
                           this.scrollRect.y = scaledY;
                        }

                        needScroll = true;
                     }
                  }
               }

               this.scrollRect.width = scaledWidth;
               this.scrollRect.height = scaledHeight;
               // The scroller is flagged around the scroll; noScroll skips the scroll itself but
               // the flag is still set and cleared.
               if (needScroll) {
                  if (this.editor.getScroller() != null) {
                     this.editor.getScroller().setScrolling(true);
                  }

                  if (!this.noScroll) {
                     this.editor.scrollRectToVisible(this.scrollRect);
                  }

                  if (this.editor.getScroller() != null) {
                     this.editor.getScroller().setScrolling(false);
                  }
               }

               return;
            }

            // The content view's offset moves by the caret's unscaled coordinate. E.g. offsetY 0
            // with a caret top of 40 at or above the visible top gives offset -40; past the bottom
            // edge the offset moves by the distance beyond it.
            if (this.visibleRect.width != 0 && this.visibleRect.height != 0) {
               ScrollableView view = (ScrollableView) content;
               float offsetY = view.getOffsetY();
               float offsetX = view.getOffsetX();
               int inset = 0;
               // Types 15 and 17 count the left inset when testing horizontal edges.
               if (editorType == 15 || editorType == 17) {
                  inset = this.editor.getInsets().left;
               }

               // For the other directions the vertical offset is fixed first, except in types 12
               // and 7, then the horizontal one; in the default branch horizontal comes first.
               if (direction != 0 && direction != 4) {
                  if (editorType != 12 && editorType != 7) {
                     if (caretTop <= this.visibleRect.y) {
                        offsetY -= (float) y;
                        view.setOffset(offsetX, offsetY);
                     } else if (caretTop >= this.visibleRect.y + this.visibleRect.height) {
                        offsetY -= (float) (y - this.visibleRect.height);
                        view.setOffset(offsetX, offsetY);
                     }
                  }

                  if (caretLeft <= this.visibleRect.x) {
                     view.setOffset(offsetX - x, offsetY);
                  } else if (caretLeft + width >= this.visibleRect.x + this.visibleRect.width) {
                     view.setOffset(offsetX - (x + width - this.visibleRect.x - this.visibleRect.width), offsetY);
                  }
               } else {
                  if (editorType != 12 && editorType != 7) {
                     if (caretLeft - inset <= this.visibleRect.x) {
                        if (caretLeft - inset <= this.visibleRect.x) {
                           offsetX -= (float) (x - inset);
                           view.setOffset(offsetX, offsetY);
                        } else if (caretLeft + inset >= this.visibleRect.x + this.visibleRect.width) {
                           offsetX -= (float) (x + inset - this.visibleRect.width);
                           view.setOffset(offsetX, offsetY);
                        }
                     } else if (caretLeft + inset >= this.visibleRect.x + this.visibleRect.width) {
                        offsetX -= (float) (x + inset - this.visibleRect.width);
                        view.setOffset(offsetX, offsetY);
                     }
                  }

                  if (caretTop <= this.visibleRect.y) {
                     view.setOffset(offsetX, offsetY - y);
                  } else if (caretTop + height >= this.visibleRect.y + this.visibleRect.height) {
                     view.setOffset(offsetX, offsetY - (y + height - this.visibleRect.y - this.visibleRect.height));
                  }
               }

               this.editor.repaint();
               bounds.resetAndUpdate();
               return;
            }

            bounds.resetAndUpdate();
            return;
         }

         // An empty visible area defers the scroll until the next layout change.
         bounds.resetAndUpdate();
         this.pendingScrollDot = offset;
         this.pendingScrollBack = back;
         return;
      }

      // A missing or empty caret box also defers it.
      this.pendingScrollDot = offset;
      this.pendingScrollBack = back;
      pooled.resetAndUpdate();
   }

   /**
    * Asks the root view for the box at offset on the back side, with the pointer location divided
    * by the scale and truncated as hint; a missing or empty box is retried on the other side into
    * the same object. The result can still be null or empty, so callers test it.
    */
   @Override
   public Bounds getCaretRect(long offset, boolean back, Bounds target) {
      float scale = this.editor.getScaleX();
      this.scrollPoint.x = (int) (this.pointerLocation.x / scale);
      this.scrollPoint.y = (int) (this.pointerLocation.y / scale);
      Bounds bounds = this.editor.getLayout().getRootView().modelToView(offset, back, this.scrollPoint, target);
      if (bounds == null || bounds.width == 0.0F && bounds.height == 0.0F) {
         bounds = this.editor.getLayout().getRootView().modelToView(offset, !back, this.scrollPoint, bounds);
      }

      if (bounds != null && (bounds.width != 0.0F || bounds.height != 0.0F)) {
         return bounds;
      } else {
         return bounds;
      }
   }

   public void setAutoScroll(boolean autoScroll) {
      this.autoScroll = autoScroll;
   }

   public boolean isAutoScroll() {
      return this.autoScroll;
   }

   /**
    * back first, then dot, since updateDot reads back at the area end.
    */
   protected void setDotAndBack(long offset, boolean back) {
      this.setBack(back);
      this.setDotOnly(offset);
      this.selectionFromCaret = true;
   }

   @Override
   public void setDotOnly(long offset) {
      this.updateDot(offset, false);
   }

   /**
    * Puts saved values back without clamping; previousDot equals the dot afterwards, so no older
    * position lingers.
    */
   public void restoreState(long dot, long mark, boolean back) {
      this.dot = dot;
      this.previousDot = dot;
      this.mark = mark;
      this.back = back;
   }

   @Override
   public void setMarkOnly(long offset) {
      this.updateDot(offset, true);
   }

   /**
    * Clamps offset into the area around it. At or before the start it becomes the start. Past the
    * end, or on the end while back is false, it becomes the end itself with back turned on when
    * atEnd, else end minus 1. E.g. area 10 to 30 and offset 30 with back false give 29, or 30 with
    * back true when atEnd. Then the editable start applies and the old dot goes to previousDot.
    */
   private void updateDot(long offset, boolean atEnd) {
      DocumentModel doc = this.editor.getDocument();
      long areaStart = doc.getAreaStart(offset);
      if (offset <= areaStart) {
         offset = areaStart;
      } else {
         long areaEnd = doc.getAreaEnd(offset);
         if (offset > areaEnd || offset == areaEnd && !this.back) {
            if (atEnd) {
               offset = areaEnd;
               this.setBack(true);
            } else {
               offset = areaEnd - 1L;
            }
         }
      }

      long clamped = this.clampToEditable(offset, true, atEnd);
      this.previousDot = this.dot;
      this.dot = clamped;
   }

   /**
    * With a protected prefix, offsets before the editable start rise to it.
    */
   private long clampToEditable(long offset, boolean forDot, boolean atEnd) {
      if (this.editor.hasProtectedPrefix() && offset < this.editor.getEditableStart()) {
         offset = this.editor.getEditableStart();
      }

      return offset;
   }

   @Override
   public void clearBack(long offset) {
      this.setBack(false);
   }

   @Override
   public void setMark(long offset) {
      this.setMarkInternal(offset, true);
   }

   public void setMarkInternal(long offset, boolean clamp) {
      this.updateMark(offset, clamp, false);
   }

   /**
    * Same clamp as updateDot, but skipMark lets an offset on the area end stand with back false.
    * skipMark is cleared after every call, so it covers only the next one. clamp decides whether
    * the editable start applies, and previousDot isn't touched.
    */
   public void updateMark(long offset, boolean clamp, boolean atEnd) {
      DocumentModel doc = this.editor.getDocument();
      long areaStart = doc.getAreaStart(offset);
      if (offset <= areaStart) {
         offset = areaStart;
      } else {
         long areaEnd = doc.getAreaEnd(offset);
         if (offset > areaEnd || offset == areaEnd && !this.back && !this.skipMark) {
            if (atEnd) {
               offset = areaEnd;
               this.setBack(true);
            } else {
               offset = areaEnd - 1L;
            }
         }
      }

      if (clamp) {
         offset = this.clampToEditable(offset, false, false);
      }

      this.mark = offset;
      this.skipMark = false;
   }

   /**
    * Clamps like updateMark with atEnd, letting the area end itself stand, but skips the
    * editable-start clamp.
    */
   @Override
   public void setMarkQuiet(long offset) {
      this.updateMark(offset, false, true);
   }

   @Override
   public long getMark() {
      return this.mark;
   }

   /**
    * Drops the selection without moving the caret: the linear selection, the highlighter's ranges
    * and the extra ranges go, and the mark joins the dot.
    */
   public void clearSelection() {
      this.editor.setLinearSelection(false);
      this.stopBlink();
      this.ranges = null;
      this.setMark(this.dot);
   }

   @Override
   public void stopBlink() {
      this.editor.getSelectionLayer().clearSelection();
   }

   protected void onFocusHook() {
   }

   /**
    * Unless selectionFlag holds, the area around a drawn caret is repainted, the caret goes
    * inactive and lastActive keeps the state from before, so a saved state still records it as
    * active. The input method window hides while composing.
    */
   @Override
   public void focusLost(FocusEvent event) {
      if (!this.isSelectionFlag()) {
         if (this.painting && this.editor.getLayout().getRootView() != null) {
            // Same square as getCaretBounds: twice the height on each side, centered on the
            // caret's top-left corner.
            this.editor.repaint(this.caretX - this.caretHeight / 2, this.caretY - this.caretHeight / 2, 2 * this.caretHeight, 2 * this.caretHeight);
         }

         boolean wasActive = this.active;
         this.setActive(false);
         this.lastActive = wasActive;
         if (!this.editor.isFocusRepaintSkipped()) {
            this.editor.repaint();
         }
      }

      this.onFocusHook();
      this.editor.onCaretFocusLost(event);
      if (this.editor.isComposing()) {
         this.editor.setInputMethodVisible(false);
      }

   }

   /**
    * Activates the caret and draws it, unless a menu flag bit in 0x180 is set, in which case
    * drawing and restoring the input method window are skipped.
    */
   @Override
   public void focusGained(FocusEvent event) {
      if (this.isSelectionFlag() && this.painting) {
         this.editor.repaint(this.caretX, this.caretY, this.caretWidth, this.caretHeight);
      }

      this.setActive(true);
      if ((EMenuItem.menuFlag & 0x180) != 0) {
         return;
      }

      this.repaintCaret();
      if (this.editor.isComposing()) {
         this.editor.setInputMethodVisible(true);
      }

   }

   /**
    * Collapses the selection at start plus length. Below the area start it becomes the start; at
    * or past the area end it becomes that computed end minus 1, e.g. start 5, length 10 and an
    * area ending at 15 give 14. back is on unless a line break sits there, then the view scrolls
    * to the caret.
    */
   public void extendByLength(long start, long length) {
      long end = start + length;
      DocumentModel doc = this.editor.getDocument();
      long areaStart = doc.getAreaStart(start);
      long target;
      if (end < areaStart) {
         target = areaStart;
      } else if (end >= doc.getAreaEnd(end)) {
         target = end - 1L;
      } else {
         target = end;
      }

      this.setMark(target);
      this.setDotAndBack(target, !EditorHelper.isLineBreakAt(this.editor, target, true));
      this.refreshCaret();
   }

   /**
    * Offsets at or past the area end fall back to end minus 1; dot and then mark are set there,
    * leaving a collapsed caret.
    */
   public void moveToEnd(long offset, long length) {
      long areaEnd = this.editor.getDocument().getAreaEnd(offset);
      if (offset >= areaEnd) {
         offset = areaEnd - 1L;
      }

      this.setDotOnly(offset);
      this.setMark(offset);
   }

   /**
    * Drops references and stops the timer; afterwards the caret can't be used, since most methods
    * go through the editor.
    */
   @Override
   public void dispose() {
      this.editor = null;
      this.point = null;
      if (this.blinkTimer != null) {
         this.blinkTimer.stop();
      }

      this.blinkTimer = null;
      this.caretColor = null;
      this.stroke = null;
      this.scrollRect = null;
      this.pointerLocation = null;
      this.rangeBuffer = null;
      this.markerXs = null;
      this.markerYs = null;
      this.caretEvent = null;
      this.fontInfo = null;
      this.backFontInfo = null;
      this.charBuffer = null;
      this.visibleRect = null;
      this.caretBounds = null;
      this.scrollPoint = null;
   }

   public void setExtending(boolean extending) {
      this.extending = extending;
   }

   public boolean isExtending() {
      return this.extending;
   }

   @Override
   public void setPainting(boolean painting) {
      this.painting = painting;
   }

   @Override
   public boolean isPainting() {
      return this.painting;
   }

   @Override
   public long[] getRangeBuffer(long[] buffer) {
      return this.rangeBuffer;
   }

   /**
    * Clamps offset: at or before its area start it becomes that start, past its area end it
    * becomes the end of the dot's area, and group E editors keep it below that end, e.g. a dot
    * area ending at 40 turns 40 into 39.
    */
   private long[] computeRange(long mark, long offset) {
      DocumentModel doc = this.editor.getDocument();
      long areaStart = doc.getAreaStart(offset);
      long dotAreaEnd = doc.getAreaEnd(this.dot);
      if (offset <= areaStart) {
         offset = areaStart;
      } else if (offset > doc.getAreaEnd(offset)) {
         offset = dotAreaEnd;
      }

      if (EditorHelper.isGroupE(this.editor.getEditorType()) && offset >= dotAreaEnd) {
         offset = dotAreaEnd - 1L;
      }

      this.rangeBuffer[0] = mark;
      this.rangeBuffer[1] = offset;
      this.rangeBuffer[2] = this.dot;
      return this.rangeBuffer;
   }

   @Override
   public void setSelectionFlag(boolean selectionFlag) {
      this.selectionFlag = selectionFlag;
   }

   public boolean isSelectionFlag() {
      return this.selectionFlag;
   }

   @Override
   public void setSelecting(boolean selecting) {
      this.selecting = selecting;
   }

   @Override
   public boolean isSelecting() {
      return this.selecting;
   }

   @Override
   public void setComposing(boolean composing) {
      this.composing = composing;
   }

   @Override
   public boolean isComposing() {
      return this.composing;
   }

   /**
    * Keeps the character format at the caret for the next typed text when the caret moves.
    */
   public void setKeepStyle(boolean keepStyle) {
      this.keepStyle = keepStyle;
   }

   @Override
   public boolean isKeepStyle() {
      return this.keepStyle;
   }

   /**
    * The event is created once and reused for every update.
    */
   @Override
   public void fireCaretUpdate() {
      if (this.caretEvent == null) {
         this.caretEvent = new ViewRange(this.editor);
      }

      this.editor.fireCaretUpdate(this.caretEvent);
   }

   @Override
   public void setStrokeWidth(float width) {
      this.stroke = new BasicStroke(width);
   }

   @Override
   public Point2D.Float getPointerLocation() {
      if (this.pointerLocation == null) {
         this.pointerLocation = new Point2D.Float();
      }

      return this.pointerLocation;
   }

   @Override
   public void setPointerLocation(float x, float y) {
      this.pointerLocation.setLocation(x, y);
   }

   @Override
   public int getCaretX() {
      return this.caretX;
   }

   @Override
   public int getCaretY() {
      return this.caretY;
   }

   @Override
   public int getCaretHeight() {
      return this.caretHeight;
   }

   public void setShift(boolean shift) {
      this.shift = shift;
   }

   public boolean isShift() {
      return this.shift;
   }

   @Override
   public void setSource(boolean source) {
      this.source = source;
   }

   protected boolean isSource() {
      return this.source;
   }

   @Override
   public void setUpdate(boolean update) {
      this.update = update;
   }

   protected boolean isUpdate() {
      return this.update;
   }

   @Override
   public void setEnabledFlag(boolean enabledFlag) {
      this.enabledFlag = enabledFlag;
   }

   public boolean isEnabledFlag() {
      return this.enabledFlag;
   }

   @Override
   public boolean isBlockFlag() {
      return this.blockFlag;
   }

   @Override
   public void setBlockFlag(boolean blockFlag) {
      this.blockFlag = blockFlag;
   }

   /**
    * A square twice the caret height on each side centered on the top-left corner, which spans the
    * slant and the direction triangle; e.g. x 100, y 50 and height 20 give 90, 40, 40, 40. The
    * same object is returned each time.
    */
   @Override
   public Rectangle getCaretBounds() {
      this.caretBounds.setBounds(this.caretX - this.caretHeight / 2, this.caretY - this.caretHeight / 2, 2 * this.caretHeight, 2 * this.caretHeight);
      return this.caretBounds;
   }

   @Override
   public void setRepaintFlag(boolean repaintFlag) {
      this.repaintFlag = repaintFlag;
   }

   public boolean isRepaintFlag() {
      return this.repaintFlag;
   }

   @Override
   public void setSavedDot(long savedDot) {
      this.savedDot = savedDot;
   }

   @Override
   public long getSavedDot() {
      return this.savedDot;
   }

   @Override
   public void setGlobalBlink(boolean blink) {
      globalBlink = blink;
   }

   @Override
   public boolean isGlobalBlink() {
      return globalBlink;
   }

   public static void setGlobalBlinkStatic(boolean blink) {
      globalBlink = blink;
   }

   /**
    * restoreSavedState reads startOffset, endOffset, enabled, visible, focusable and dirty back as
    * dot, mark, back, selectionFromCaret, shift and active, so the argument order here and those
    * reads have to stay matched.
    */
   @Override
   public PositionState saveState() {
      PositionState state = new PositionState();
      state.setState(this.dot, this.mark, this.back, this.selectionFromCaret, false, this.shift, this.lastActive, this.ranges, this.pointerLocation, this.point);
      return state;
   }

   /**
    * A drawn caret's area is repainted before the position changes, and ranges are copied in. A
    * null location clears point, which getPoint recreates at the origin; a null origin leaves
    * pointerLocation null until getPointerLocation recreates it.
    */
   @Override
   public void restoreSavedState(PositionState state) {
      if (state != null) {
         if (this.isPainting()) {
            this.editor.safeRepaint(this.getCaretBounds());
         }

         this.dot = state.startOffset;
         this.mark = state.endOffset;
         this.back = state.enabled;
         this.selectionFromCaret = state.visible;
         this.shift = state.focusable;
         this.setActive(state.dirty);
         this.setRanges(state.getIds());
         Point location = state.getLocation();
         if (location != null) {
            this.getPoint().setLocation(location.x, location.y);
         } else {
            this.point = null;
         }

         Point2D.Float origin = state.getOrigin();
         if (origin != null) {
            this.getPointerLocation().setLocation(origin.x, origin.y);
         } else {
            this.pointerLocation = null;
         }

      }
   }

   @Override
   public void setTrackFlag(boolean trackFlag) {
      this.trackFlag = trackFlag;
   }

   public boolean isTrackFlag() {
      return this.trackFlag;
   }

   @Override
   public long getDotValue() {
      return this.dot;
   }

   /**
    * Unless scaled, the area is divided by the horizontal scale, e.g. scale 2 turns width 800 into
    * 400. Type 7 trims the height so the bottom stays above the parent height minus bottomReserve,
    * never below 0.
    */
   public Rectangle computeVisibleArea(TextEditor editor, Rectangle rect, long offset, boolean scaled, Point2D.Float location) {
      float scale = editor.getScaleX();
      if (rect == null) {
         rect = new Rectangle();
      }

      editor.computeVisibleRect(rect);
      if (!scaled) {
         rect.x = (int) (rect.x / scale);
         rect.y = (int) (rect.y / scale);
         rect.width = (int) (rect.width / scale);
         rect.height = (int) (rect.height / scale);
      }

      if (editor.getEditorType() == 7) {
         int parentHeight = editor.getParent().getHeight();
         int top = editor.getY();
         if (top + rect.height > parentHeight - HandleMetrics.bottomReserve) {
            rect.height = parentHeight - top - HandleMetrics.bottomReserve;
            if (rect.height < 0) {
               rect.height = 0;
            }
         }
      }

      return rect;
   }

   @Override
   public boolean isPaintSuppressed() {
      return this.paintSuppressed;
   }

   @Override
   public void setPaintSuppressed(boolean paintSuppressed) {
      this.paintSuppressed = paintSuppressed;
   }

   /**
    * False while the caret is kept off screen (see setCaretVisible); canShowCaret then refuses it.
    */
   public boolean isCaretVisible() {
      return !this.paintSuppressed;
   }

   /**
    * Hiding erases a drawn caret first, as moveCaret does, and keeps it from being drawn until it
    * is shown again; showing draws it at once when the caret is active.
    */
   public void setCaretVisible(boolean visible) {
      if (visible == !this.paintSuppressed) {
         return;
      }

      if (!visible && this.isPainting()) {
         this.editor.safeRepaint(this.getCaretBounds());
         this.setPainting(false);
      }

      this.paintSuppressed = !visible;
      if (visible && this.isActive() && !this.isPainting()) {
         this.repaintCaret();
      }

   }

   @Override
   public String toString() {
      String base = super.toString();
      return "dot=" + this.dot + "\nmark=" + this.mark + "\nisBack=" + this.back + "\n" + base;
   }

   /**
    * With no explicit ranges but a dot apart from the mark, derives a pair: for a linear selection
    * the lower and higher of the two; otherwise the highlighter's first start at index 2 and last
    * end at index 2 times count plus 1, e.g. count 2 reads indexes 2 and 5. Explicit ranges come
    * back as they are, and a collapsed caret without them gives null.
    */
   @Override
   public long[] getSelectionRanges2() {
      if (this.ranges == null && this.dot != this.mark) {
         long[] result = null;
         if (this.editor.isLinearSelection()) {
            result = new long[]{Math.min(this.dot, this.mark), Math.max(this.dot, this.mark)};
         } else {
            long[] selection = this.getSelectionRanges();
            if (selection != null) {
               int count = (int) selection[0];
               result = new long[]{selection[2], selection[2 * (count + 1) - 1]};
            }
         }

         return result;
      } else {
         return this.ranges;
      }
   }

   /**
    * Copies so the caller and this caret don't share one array.
    */
   public long[] copyRanges() {
      if (this.ranges != null) {
         long[] copy = new long[this.ranges.length];
         System.arraycopy(this.ranges, 0, copy, 0, copy.length);
         return copy;
      } else {
         return null;
      }
   }

   /**
    * Copies the given array in, so later changes by the caller don't reach this caret.
    */
   public void setRanges(long[] ranges) {
      if (ranges != null) {
         this.ranges = new long[ranges.length];
         System.arraycopy(ranges, 0, this.ranges, 0, ranges.length);
      } else {
         this.ranges = null;
      }

   }

   @Override
   public void setEFlag(boolean eFlag) {
      this.eFlag = eFlag;
   }

   @Override
   public boolean getEFlag() {
      return this.eFlag;
   }

   @Override
   public void setVisibleFlag(boolean visibleFlag) {
      this.visibleFlag = visibleFlag;
   }

   @Override
   public boolean isVisibleFlag() {
      return this.visibleFlag;
   }

   protected boolean isSkipMark() {
      return this.skipMark;
   }

   protected void setSkipMark(boolean skipMark) {
      this.skipMark = skipMark;
   }

   @Override
   public boolean getFocusFlag() {
      return this.focusFlag;
   }

   @Override
   public void setFocusFlag(boolean focusFlag) {
      this.focusFlag = focusFlag;
   }

   public void setBlinkEnabled(boolean blinkEnabled) {
      this.blinkEnabled = blinkEnabled;
   }

   public boolean isBlinkEnabled() {
      return this.blinkEnabled;
   }

   @Override
   public void setPaintEnabled(boolean paintEnabled) {
      this.paintEnabled = paintEnabled;
   }

   @Override
   public boolean isPaintEnabled() {
      return this.paintEnabled;
   }

   @Override
   public void setRepaintFlag2(boolean repaintFlag2) {
      this.repaintFlag2 = repaintFlag2;
   }

   @Override
   public boolean isRepaintFlag2() {
      return this.repaintFlag2;
   }

   @Override
   public void setSelectionRetained(boolean selectionRetained) {
      this.selectionRetained = selectionRetained;
   }

   @Override
   public boolean isSelectionRetained() {
      return this.selectionRetained;
   }

   @Override
   public void setScrollEnabled(boolean scrollEnabled) {
      this.scrollEnabled = scrollEnabled;
   }

   @Override
   public boolean isScrollEnabled() {
      return this.scrollEnabled;
   }

   @Override
   public void setKeyFlag(boolean keyFlag) {
      this.keyFlag = keyFlag;
   }

   @Override
   public boolean isKeyFlag() {
      return this.keyFlag;
   }

   @Override
   public void setBatchMode(boolean batchMode) {
      this.batchMode = batchMode;
   }

   @Override
   public boolean isBatchMode() {
      return this.batchMode;
   }

   @Override
   public void setPrintMode(boolean printMode) {
      this.printMode = printMode;
   }

   @Override
   public boolean isPrintMode() {
      return this.printMode;
   }

   /**
    * Overridable lookups used across painting and moving, so a subclass can change how fonts are
    * measured and runs found.
    */
   public FontMetrics getFontMetrics(Font font) {
      return FontCache.getFontMetrics(font);
   }

   public LayoutNode findRunAt(TextEditor editor, long offset, boolean back) {
      return FlagUtil.findRunAt(editor, offset, back);
   }
}
