/*
 * Builds a two-tab search result view: the first tab scrolls a PageView, and the second scrolls a
 * panel filled with one ResultItem per match. Matches arrive as a flat Vector of Long start/end
 * pairs, which sortMatches orders and stores. renderResults then asks computeRanges for a context
 * range per pair, extracts and cleans that text, bolds the matched part and stacks the items with
 * estimated heights. Selecting the second tab chooses between rendering and one of the message
 * screens, based on SearchPanel state. Clicking an item selects its match in the editor. The
 * controller is looked up lazily from the context handler, and release drops listeners and
 * references.
 */
package app.search.result;

import app.attrs.BitMaskUtil;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontHelper;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETabbedPane;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.attrs.TextRangeHelper;
import g.a9.view.DocumentPanel;
import app.editor.input.SelectionUtil;
import app.fields.FieldManager;
import app.text.run.CharStyle;
import app.doc.shape.BorderUtil;
import app.fields.CharInfo;
import app.comment.PageView;
import app.style2.TextEditUtil;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import g.a9.a.menu.ScrollViewport;

import app.layout.page.ShapeNode;
import app.layout.page.PageLayout;
import app.doc.model.DocumentModel;
import app.attrs.TextDocument;
import app.doc.model.TextRun;
import app.attrs.TextLeaf;

import app.border2.PGTableUtil;
import app.border2.TableHelper;

import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SearchResultPanel extends EPanel
   implements ChangeListener, FocusListener, MouseListener, ActionListener {
   private AppContext2 appContext;
   private TextDocument document;
   private SearchPanel controller;
   /**
    * Tab 0 holds titleScrollPane and tab 1 holds resultScrollPane; stateChanged reacts only to
    * index 1.
    */
   public SkinTabbedPane tabbedPane;
   private int panelWidth;
   private int panelHeight;
   private PageView resultList;
   private EPanel contentPanel;
   /**
    * Last selected tab index, written by stateChanged and restored by initTabbedPane through
    * setSelectedIndex; it starts at 0.
    */
   private int selectedTab;
   private JScrollPane titleScrollPane;
   private JScrollPane resultScrollPane;
   /**
    * Set to null by every message screen, so the next renderResults(false) rebuilds; while
    * non-null, an unforced render keeps the existing items.
    */
   private ResultItem[] resultItems;
   /**
    * Document positions of the characters that the most recent cleanText call dropped;
    * computeOffset reads them to shift the highlight start.
    */
   private Vector highlightOffsets;
   /**
    * Flat pairs: even index is a match start, the following odd index is its end; renderResults
    * and computeRanges read them with the same index.
    */
   public Vector matchPositions;
   /**
    * Occurrence offsets left over from one item with fields, handed to the next such item by
    * findOccurrences; reset to an empty list at the start of each render.
    */
   private ArrayList matchIndexes;
   private HashMap pageLabels;
   /**
    * Static, so it is shared by every instance; holds the anchor index of the last clicked result
    * and is passed to findAnchor by findResultRange.
    */
   public static int selectedResult;
   /**
    * Height of one message line; mousePressed also subtracts it from the panel height to get the
    * visible area.
    */
   private int messageHeight = UIConstants.DPIAdjust(30);

   public SearchResultPanel(AppContext2 context) {
      // Must be set before initTabbedPane, which reads the active editor's document through this
      // context.
      this.appContext = context;
      this.initTabbedPane();
      this.initPageLabels();
   }

   /**
    * Each component is created only when its field is null, so a second call reuses the existing
    * pane, list and scroll panes.
    */
   private void initTabbedPane() {
      if (this.tabbedPane == null) {
         this.tabbedPane = new SkinTabbedPane();
      }
      // The document is captured once here; later renders and clicks work on this reference, not
      // on whatever editor is active then.
      this.document = EditorHelper.getActiveEditor(this.appContext).getTextDocument();
      this.add(this.tabbedPane);
      if (this.resultList == null) {
         this.resultList = new PageView(this.appContext);
      }

      if (this.titleScrollPane == null) {
         this.titleScrollPane = EBeanUtilities.getPane(this.resultList, 128);
         this.titleScrollPane.setBorder(BorderFactory.createEmptyBorder());
         this.titleScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
         this.titleScrollPane.getVerticalScrollBar().setUI(new ScrollBarThumbUI());
         this.titleScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
         this.titleScrollPane.getVerticalScrollBar().setUnitIncrement(15);
      }

      if (this.contentPanel == null) {
         this.contentPanel = new EPanel();
      }

      if (this.resultScrollPane == null) {
         this.resultScrollPane = EBeanUtilities.getPane(this.contentPanel, 128);
         this.resultScrollPane.setBorder(BorderFactory.createEmptyBorder());
         this.resultScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
         this.resultScrollPane.getVerticalScrollBar().setUI(new ScrollBarThumbUI());
         this.resultScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
         this.resultScrollPane.getVerticalScrollBar().setUnitIncrement(60);
      }

      this.tabbedPane.add("标题", this.titleScrollPane);
      this.tabbedPane.add("结果", this.resultScrollPane);
      this.tabbedPane.setFont(UIConstants.menuFont);
      // Restores the remembered tab; on first build selectedTab is 0.
      this.tabbedPane.setSelectedIndex(this.selectedTab);
      this.addTabListeners();
   }

   // keys are the type bits of a document position
   private void initPageLabels() {
      this.pageLabels = new HashMap();
      // Main-text positions map to null, so getTypeLabel returns no prefix for them.
      this.pageLabels.put(0L, null);
      this.pageLabels.put(0x1000000000000000L, "页眉：");
      this.pageLabels.put(0x2000000000000000L, "页脚：");
      this.pageLabels.put(0x3000000000000000L, "脚注：");
      this.pageLabels.put(0x4000000000000000L, "尾注：");
   }

   @Override
   public void doLayout() {
      if (this.controller == null) {
         this.controller = this.resolveController();
      }

      this.panelWidth = this.controller.contentWidth;
      this.panelHeight = this.controller.contentHeight;
      EBeanUtilities.setBounds(this.tabbedPane, this, 0, 0, this.panelWidth, this.panelHeight);
      EBeanUtilities.setBounds(this.titleScrollPane, this.tabbedPane, 0, 0, this.panelWidth, this.panelHeight);
      EBeanUtilities.setBounds(this.resultScrollPane, this.tabbedPane, 0, 0, this.panelWidth, this.panelHeight);
   }

   /**
    * The listener removals come first because they dereference tabbedPane and resultList, which
    * the steps below set to null; the panel cannot be reused afterwards.
    */
   public void release() {
      this.tabbedPane.removeChangeListener(this);
      this.tabbedPane.removeFocusListener(this);
      this.resultList.removeMouseListener(this.resultList);
      this.resultList.removeMouseMotionListener(this.resultList);
      if (this.appContext != null) {
         this.appContext = null;
      }

      if (this.document != null) {
         this.document = null;
      }

      if (this.tabbedPane != null) {
         this.tabbedPane.clearReference();
         this.tabbedPane = null;
      }

      if (this.resultList != null) {
         this.resultList.releaseAll();
         this.resultList = null;
      }

      if (this.contentPanel != null) {
         this.contentPanel = null;
      }

      if (this.titleScrollPane != null) {
         EBeanUtilities.clearComponent(this.titleScrollPane);
         this.titleScrollPane = null;
      }

      if (this.resultScrollPane != null) {
         EBeanUtilities.clearComponent(this.resultScrollPane);
         this.resultScrollPane = null;
      }

      if (this.resultItems != null) {
         this.resultItems = null;
      }

      EBeanUtilities.clearComponent(this);
   }

   /**
    * Returns the current controller unchanged when the handler is not a DocumentPanel.
    */
   private SearchPanel resolveController() {
      CallbackHandler handler = this.appContext.getHandler();
      if (handler instanceof DocumentPanel) {
         this.controller = ((DocumentPanel)handler).getSearchPanel();
      }

      return this.controller;
   }

   public ETabbedPane getTabbedPane() {
      return this.tabbedPane;
   }

   public ResultItem[] getResultItems() {
      return this.resultItems;
   }

   /**
    * Returns the index of the first focused item, or -1 when the array is null or no item is
    * focused.
    */
   public int findSelectedIndex(ResultItem[] items) {
      if (items == null) {
         return -1;
      } else {
         for (int index = 0; index < items.length; ++index) {
            if (items[index].isFocused()) {
               return index;
            }
         }

         return -1;
      }
   }

   public EPanel getContentPanel() {
      return this.contentPanel;
   }

   /**
    * Sorts the caller's Vector in place with a CategoryComparator built from the controller's
    * editor and keeps that same Vector as matchPositions.
    */
   public Vector sortMatches(Vector positions) {
      this.controller = this.resolveController();
      Collections.sort(positions, new CategoryComparator(this.controller.editor));
      this.matchPositions = positions;
      return this.matchPositions;
   }

   public void showSearchHint() {
      this.contentPanel.removeAll();
      this.resultItems = null;
      // Falls back to a width of 243 DPI-adjusted pixels when doLayout has not yet set a width.
      if (this.panelWidth <= 0) {
         this.panelWidth = UIConstants.DPIAdjust(243);
      }

      // Clearing the preferred size lets the panel drop the tall size left by a previous render.
      this.contentPanel.setPreferredSize(null);
      ETextArea hintArea = new ETextArea("请使用搜索框查找文本或者放大镜查找任何其他内容。", this.contentPanel, LayoutMetrics.LEFT_MARGIN, LayoutMetrics.TOP_MARGIN, this.panelWidth - LayoutMetrics.HORIZONTAL_MARGIN, UIConstants.DPIAdjust(50));
      hintArea.setForeground(new Color(68, 68, 68));
      this.contentPanel.repaint();
      this.contentPanel.revalidate();
   }

   /**
    * Needs controller, matchPositions and a non-empty SearchPanel.lastText (charAt(0) is read);
    * force rebuilds even when items already exist.
    */
   public void renderResults(boolean force) {
      if (this.resultItems == null || force) {
         this.contentPanel.removeAll();
         int totalHeight = 0;
         TextEditor editor = this.controller.editor;
         String itemText = null;
         String searchText = SearchPanel.lastText;
         int itemY = 0;
         int searchLength = searchText.length();
         // One item per pair, e.g. six Longs give three items.
         int itemCount = this.matchPositions.size() / 2;
         boolean wildcard = FindDialog.isWildcard();
         FieldManager fields = (FieldManager)this.document.getHandler(5);
         // True when the query contains a space or any listed ASCII or full-width punctuation;
         // with wildcard search this switches each item to its actual matched text.
         boolean hasSymbols = Pattern.compile("[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]").matcher(searchText).find();
         boolean truncated = false;
         int textLength = 0;
         this.matchIndexes = new ArrayList();
         // A query of 100 or more characters is shown as its first 97 characters plus "...", 100
         // in all.
         if (searchLength >= 100) {
            itemText = searchText.substring(0, 97).concat("...");
            textLength = 100;
            truncated = true;
         }

         // textLength is the highlight length; a leading '^' is not counted, so "^abc" gives 3.
         textLength = searchText.charAt(0) == '^' ? searchText.length() - 1 : searchText.length();
         Vector ranges = this.computeRanges(this.controller, this.matchPositions, this.document);
         this.resultItems = new ResultItem[itemCount];
         boolean highlightWhole = false;

         // ranges and matchPositions share indexes, and index / 2 is the item slot.
         for (int index = 0; index < ranges.size(); index += 2) {
            long rangeStart = (Long)ranges.get(index);
            long rangeEnd = (Long)ranges.get(index + 1);
            long matchStart = (Long)this.matchPositions.get(index);
            long matchEnd = (Long)this.matchPositions.get(index + 1);
            CharInfo[] fieldChars = fields.getFieldsInRange(rangeStart, rangeEnd - rangeStart);
            boolean hasFields = fieldChars != null;

            // The item text is rebuilt from the document unless the query was truncated and its
            // highlight length is still 100 or more, in which case the truncated query stays as
            // the text.
            if (!truncated || textLength < 100) {
               if (fieldChars == null) {
                  // Without fields the range is stretched to cover the whole match.
                  rangeEnd = Math.max(rangeEnd, matchEnd);
                  itemText = this.document.getString(rangeStart, rangeEnd - rangeStart);
               } else {
                  // With fields, extractText leaves out blocked runs; if the range yields nothing,
                  // the match alone is used and the whole item is bolded.
                  DecodedText rangeText = this.extractText(this.document, rangeStart, rangeEnd - rangeStart, matchStart, (CharStyle)null);
                  if (rangeText != null) {
                     itemText = rangeText.toString();
                  } else {
                     DecodedText matchText = this.extractText(this.document, matchStart, matchEnd - matchStart, matchStart, (CharStyle)null);
                     if (matchText != null) {
                        itemText = matchText.toString();
                     } else {
                        itemText = this.document.getString(matchStart, matchEnd - matchStart);
                     }

                     textLength = itemText.length();
                     highlightWhole = true;
                  }
               }
            }

            if (wildcard && hasSymbols) {
               long start = (Long)this.matchPositions.get(index);
               long end = (Long)this.matchPositions.get(index + 1);
               String matched = fields.getFieldsInRange(start, end - start) == null
                  ? this.document.getText(start, end - start)
                  : this.extractText(this.document, start, end - start, start, (CharStyle)null).toString();
               // The cleaned matched text becomes the per-item search text, which later drives
               // highlighting and height.
               searchText = this.cleanText(editor, matched, matched, matchStart, matchStart, fieldChars != null);
               textLength = searchText.length();
               if (textLength >= 100) {
                  itemText = searchText.substring(0, 97).concat("...");
                  textLength = 100;
                  if (fieldChars != null) {
                     highlightWhole = true;
                  }
               }
            }

            // cleanText also refills highlightOffsets with the dropped positions, which
            // computeOffset reads two steps later, so the order matters.
            itemText = this.cleanText(editor, itemText, searchText, matchStart, rangeStart, fieldChars != null);
            this.resultItems[index / 2] = new ResultItem(itemText, this.appContext, matchStart, matchEnd);
            // Type 1 and type 2 positions get no page tooltip.
            boolean headerOrFooter = TextEditUtil.highBits(matchStart) == 0x1000000000000000L || TextEditUtil.highBits(matchStart) == 0x2000000000000000L;
            int page = LayoutUtils.getPageNumber(editor, matchStart, false);
            if (!headerOrFooter) {
               this.resultItems[index / 2].setToolTipText(new StringBuilder("[第 ").append(page).append(" ").append("页]").toString());
            }

            // Counts back from the range end. Example: range ends at 1040, match starts at 1010,
            // cleaned text is 40 characters with nothing dropped: 1010 - 1040 + 40 = 10.
            long highlightStart = textLength < 100 ? this.computeOffset((long)itemText.length(), matchStart, rangeEnd).longValue() : 0L;
            String label = this.getTypeLabel(matchStart);
            // Height is estimated from label plus text before the label is inserted into the item.
            int itemHeight = this.computeItemHeight(label, itemText, searchText);
            this.resultItems[index / 2].addMouseListener(this);
            this.resultItems[index / 2].addActionListener(this);
            this.resultItems[index / 2].addFocusListener(this);
            TextDocument itemDocument = this.resultItems[index / 2].getTextDocument();
            AttributeSet2 attributes = new AttributeSet2();
            CellFormat format = itemDocument.getEditor();
            format.setEmboss(attributes, true);
            format.setBold(attributes, true);
            TextFontHelper.applyFontNames(format, attributes, UIConstants.FONT_NAME);
            format.setFontSize(attributes, UIConstants.FONT.getSize() / DlgUtility.POINT_TO_PIXEL + 0.01F);
            format.setColor(attributes, Color.BLACK);
            // Three highlight modes: the whole fallback text, the first occurrence of the search
            // text when fields are present, or the computed offset for plain text.
            if (highlightWhole) {
               itemDocument.applyStyleAt(0L, textLength, attributes);
            } else if (hasFields) {
               ArrayList occurrences = this.findOccurrences(itemText, searchText);
               long occurrenceStart = -1L;
               if (occurrences.size() > 0) {
                  occurrenceStart = (long)((Integer)occurrences.get(0)).intValue();
                  // The first occurrence is used here and the rest stay in matchIndexes, so the
                  // next item with fields takes its offsets from this list.
                  this.matchIndexes = occurrences;
                  this.matchIndexes.remove(0);
               }

               itemDocument.applyStyleAt(occurrenceStart, searchText.length(), attributes);
            } else {
               itemDocument.applyStyleAt(highlightStart, textLength, attributes);
            }

            itemDocument.setStyleRange(0L, itemText.length() - 1, attributes);
            // The label is inserted at 0 after styling, so the style offsets above refer to the
            // item text without the label.
            itemDocument.insertString(0L, label, attributes);
            // Items are stacked top to bottom at itemY, 40 DPI-adjusted pixels narrower than the
            // panel.
            EBeanUtilities.added(this.resultItems[index / 2], this.contentPanel, LayoutMetrics.LEFT_MARGIN, itemY, this.panelWidth - UIConstants.DPIAdjust(40), itemHeight);
            itemY += itemHeight;
            totalHeight += this.resultItems[index / 2].getHeight();
         }

         // The preferred height is the sum of item heights, which gives the scroll pane its scroll
         // range.
         this.contentPanel.setPreferredSize(new Dimension(this.panelWidth, totalHeight));
         this.contentPanel.repaint();
         this.contentPanel.revalidate();
      }
   }

   /**
    * Returns the leftover matchIndexes when any remain; otherwise scans with indexOf on the
    * shrinking remainder. Example: "abab" with "ab" finds 0, cuts to "ab", then finds 0 + offset
    * 2, giving [0, 2].
    */
   private ArrayList findOccurrences(String text, String searchText) {
      if (this.matchIndexes != null && this.matchIndexes.size() > 0) {
         return this.matchIndexes;
      } else {
         ArrayList occurrences = new ArrayList();
         int length = text.length();
         int found;

         for (int offset = 0; offset < length; offset += found + searchText.length()) {
            found = text.indexOf(searchText);
            if (found == -1) {
               break;
            }

            occurrences.add(found + offset);
            text = text.substring(found + searchText.length());
         }

         return occurrences;
      }
   }

   /**
    * Without dropped characters the offset is matchStart - rangeEnd + textLength; each dropped
    * position not before matchStart adds one. Example: two dropped, one before the match, gives
    * +1.
    */
   private Long computeOffset(long textLength, long matchStart, long rangeEnd) {
      long offset;
      if (this.highlightOffsets == null || this.highlightOffsets.size() == 0) {
         offset = matchStart - rangeEnd + textLength;
         return offset;
      } else {
         int before = 0;

         for (int index = 0; index < this.highlightOffsets.size(); ++index) {
            if ((Long)this.highlightOffsets.get(index) < matchStart) {
               ++before;
            }
         }

         offset = matchStart - rangeEnd + textLength + (long)this.highlightOffsets.size() - (long)before;
         return offset;
      }
   }

   /**
    * Returns the text of a span without runs that the format's isBlockedBy rejects, or null when
    * the span lies in a single blocked run; a null charStyle is filled from the document's format.
    */
   public synchronized DecodedText extractText(TextDocument doc, long start, long length, long anchor, CharStyle charStyle) {
      CellFormat format = doc.getEditor();
      if (charStyle == null) {
         charStyle = new CharStyle();
         format.fillFormat((DocumentModel)doc, charStyle);
      }

      charStyle.effects.flags = doc.getFlags();
      TextRun run = doc.getLeafElement(start);
      long runStart = doc.getRunStart(start);
      long runLength = run.getLength(doc);
      int offset = (int)(start - runStart);
      // Fast path: the whole span sits inside one run, so that run's chars are used directly.
      if (start >= runStart && offset + length <= runLength) {
         if (format.isBlockedBy(run, doc.getRunStyleAt(start), charStyle, true)) {
            return null;
         }

         char[] chars = ((TextLeaf)run).getChars();
         return DecodedText.obtain().set(chars, start, offset, (int)length);
      }

      ArrayList chunks = new ArrayList();
      // Inclusive last position; a zero length gives start itself.
      long last = start + (length > 0L ? length - 1L : 0L);
      long pos;
      TextRun leadingRun;

      // advance past the leading blocked runs
      for (pos = start; pos <= last; pos += leadingRun.getLength(doc)) {
         leadingRun = doc.getLeafElement(pos);
         if (!format.isBlockedBy(leadingRun, doc.getRunStyleAt(pos), charStyle, true)) {
            break;
         }
      }

      // Text now begins at the start of the first unblocked run, so there is no offset into it.
      if (pos > start) {
         offset = 0;
      }

      // When every run is blocked, scanning restarts at the run holding start.
      if (pos > last) {
         pos = doc.getRunStart(start);
      }

      // Scanning may not begin past the anchor, so the run holding the anchor is included.
      if (pos > anchor) {
         pos = doc.getRunStart(anchor);
      }

      long blockedLength = 0L;
      long runPos = doc.getRunStart(pos);

      while (runPos <= last) {
         TextRun current = doc.getLeafElement(runPos);
         TextRun currentStyle = doc.getRunStyleAt(runPos);
         runPos += current.getLength(doc);
         if (!format.isBlockedBy(current, currentStyle, charStyle, true)) {
            chunks.add(((TextLeaf)current).getChars());
            continue;
         }

         if (runPos > last) {
            // A blocked run that runs past the span counts only its part inside it. Example: span
            // 10 to 19, blocked run of length 10 ending at 25: 10 - (25 - 20) = 5.
            blockedLength += current.getLength(doc) - (runPos - (start + length));
            continue;
         }

         blockedLength += current.getLength(doc);
      }

      char[][] parts = new char[chunks.size()][];
      chunks.toArray(parts);
      // Started after start but before the anchor: offset into the first collected run.
      if (pos > start && pos < anchor) {
         offset = (int)(pos - doc.getRunStart(pos));
      }

      // The result length is the span minus blocked characters and minus the skipped leading part.
      DecodedText result = DecodedText.obtain().concat(parts, start, offset, (int)(length - blockedLength - (pos - start)));
      chunks.clear();
      return result;
   }

   /**
    * Removes the listed control characters; with keepSpaces each one becomes a space so offsets
    * stay aligned, otherwise it is dropped and base + index is recorded. A newline survives only
    * as the last character.
    */
   private String cleanText(TextEditor editor, String text, String searchText, long position, long base, boolean keepSpaces) {
      char[] chars = text.toCharArray();
      String cleaned = "";
      int length = text.length();
      // Reset on every call, so highlightOffsets reflects only this text.
      this.highlightOffsets = null;
      this.highlightOffsets = new Vector(length);
      int begin = 0;
      // In a comment box, text up to and including the first character 7 is skipped.
      if (text.indexOf(7) > -1 && SelectionUtil.isCommentBox(editor, position)) {
         begin = text.indexOf(7) + 1;
      }

      for (int index = begin; index < text.length(); ++index) {
         if (chars[index] != 11 && (chars[index] != '\n' || index == length - 1) && chars[index] != '\f' && chars[index] != '\r' && chars[index] != 15 && chars[index] != 7 && chars[index] != 8 && chars[index] != 2 && chars[index] != 2 && chars[index] != 20) {
            cleaned = cleaned.concat(String.valueOf(chars[index]));
         } else if (keepSpaces) {
            cleaned = cleaned.concat(" ");
         } else {
            cleaned = cleaned.concat("");
            this.highlightOffsets.add(base + (long)index);
         }
      }

      char[] cleanedChars = cleaned.toCharArray();
      int from = 0;
      int to = cleaned.length() - 1;
      // Unless the query starts with a space, leading spaces are cut. Example: "  ab" gives from =
      // 2 and returns "ab"; text of only spaces is returned whole. The cleaned text must be
      // non-empty here.
      if (!searchText.startsWith(" ")) {
         while (cleanedChars[from] == ' ' && from < cleaned.length() - 1) {
            cleanedChars[from] = cleanedChars[from + 1];
            ++from;
         }

         if (from == to) {
            from = 0;
         }
      }

      return cleaned.substring(from, to + 1);
   }

   private String getTypeLabel(long position) {
      TextEditor editor = EditorHelper.getActiveEditor(this.appContext);
      long type = BitMaskUtil.getTypeBits(position);
      // Rebuilds the label map when it is missing or empty.
      if (this.pageLabels == null || this.pageLabels.size() <= 0) {
         this.initPageLabels();
      }

      // Type 5 covers floating text; comment boxes, JalsaLio and other text boxes get their own
      // labels. Any other type is looked up in pageLabels, and the main text maps to null, which
      // means no label.
      if (type == 0x5000000000000000L) {
         if (SelectionUtil.isCommentBox(editor, position)) {
            return "批注框：";
         } else {
            ISolidObject object = BorderUtil.getObjectAt(editor.getDocument(), position);
            return object != null && object.isJalsaLio() ? "图表和智能图形：" : "文本框：";
         }
      } else {
         return (String)this.pageLabels.get(type);
      }
   }

   // computes for each match the document range shown as its context, at most about 100 characters
   private Vector computeRanges(SearchPanel panel, Vector positions, TextDocument doc) {
      Vector ranges = positions == null ? null : new Vector(positions.size());
      FieldManager fields = (FieldManager)this.document.getHandler(5);
      int searchLength = SearchPanel.lastText.length();

      // One context range per start/end pair, written at the same indexes as positions.
      for (int index = 0; index < positions.size(); index += 2) {
         long start = (Long)positions.get(index);
         long end = (Long)positions.get(index + 1);
         CharInfo[] fieldChars = fields.getFieldsInRange(start, end - start);
         String matchText = TextRangeHelper.getTextBetween(doc, start, end - start);
         TextRun run = doc.getRunStyleAt(start);
         long runStart = run.getStartPosition(doc);
         long runEnd = run.getEndPosition(doc);
         // The run's text length is preferred; the position span of the run is used when it has no
         // text.
         String runText = TextRangeHelper.getTextBetween(this.document, runStart, runEnd);
         long runTextLength;
         if (runText != null && runText.length() > 0) {
            runTextLength = (long)runText.length();
         } else {
            runTextLength = runEnd - runStart;
         }

         long middle = (end - start) / 2L + start;
         long[] range = new long[2];
         ShapeNode table = TableHelper.findTableContaining(doc, start);
         // Inside a table the range is clamped to both the run and the cell. If that is over 100,
         // the window becomes the first 100 of the cell when there is more room after the match,
         // the last 100 when the run ends within 100 of the cell end, or else 100 from the clamped
         // start.
         if (table != null) {
            PageLayout cell = table.getCellAtOffset(start, doc);
            long cellStart = cell.getStart();
            long cellEnd = cell.getEnd();
            range[0] = Math.max(runStart, cellStart);
            range[1] = Math.min(runEnd, cellEnd);
            if (range[1] - range[0] > 100L) {
               if (range[1] - end > end - range[0]) {
                  range[0] = cell.getStart();
                  range[1] = cell.getStart() + 100L;
               } else if (cell.getEnd() - runEnd < 100L) {
                  range[0] = cell.getEnd() - 100L;
                  range[1] = cell.getEnd();
               } else {
                  range[1] = range[0] + 100L;
               }
            }
         } else if (fieldChars != null && matchText.length() <= 100) {
            if (runText.length() <= 100) {
               range[0] = runStart;
               range[1] = runEnd;
            } else {
               range[0] = start;
               range[1] = end;
               if (end - start < 100L) {
                  range[0] = doc.getRunStart(start - 1L);
                  range[1] = doc.getRunEnd(end + 1L);
                  if (range[1] - range[0] > 100L) {
                     range[1] = end;
                  }
               }
            }
         } else if (runTextLength <= 100L) {
            range[0] = runStart;
            range[1] = Math.max(runEnd, end);
         } else if (middle - 50L <= runStart) {
            range[0] = runStart;
            range[1] = runStart + 100L;
         } else if (middle + 50L >= runEnd) {
            range[1] = runEnd;
            range[0] = runEnd - 100L;
         } else {
            range[1] = middle + 50L;
            range[0] = range[1] - 100L;
            // For a long query the window starts no later than the match.
            if (searchLength >= 100) {
               range[0] = Math.min(range[0], start);
               range[1] = range[0] + 100L;
            }
         }

         ranges.add(index, Long.valueOf(range[0]));
         ranges.add(index + 1, Long.valueOf(range[1]));
      }

      return ranges;
   }

   /**
    * Estimates an item's pixel height from its text width in character classes; a trailing newline
    * and trailing spaces are ignored unless the query is "\n", and text of only spaces gets 40.
    */
   private int computeItemHeight(String label, String text, String searchText) {
      String fullText;
      if (label == null) {
         fullText = text;
      } else {
         fullText = label + text;
      }

      int length = fullText.length();
      char[] chars = fullText.toCharArray();
      int[] counts = new int[6];
      if (!searchText.equals("\n")) {
         if (length > 0 && chars[length - 1] == '\n') {
            --length;
         }

         if (length >= 1) {
            for (char last = chars[length - 1]; last == ' '; last = chars[length - 1]) {
               if (length <= 1) {
                  return UIConstants.DPIAdjust(40);
               }

               --length;
            }
         }
      }

      // Counts characters per class from classifyChar; the classes match the weights in the sum
      // below.
      for (int index = 0; index < length; ++index) {
         int charClass = this.classifyChar(chars[index]);
         if (charClass == 0) {
            ++counts[0];
         } else if (charClass == 1) {
            ++counts[1];
         } else if (charClass == 2) {
            ++counts[2];
         } else if (charClass == 3) {
            ++counts[3];
         } else if (charClass == 4) {
            ++counts[4];
         } else {
            ++counts[5];
         }
      }

      // estimated text width from per-class character widths, 20 pixels per wrapped line
      return UIConstants.DPIAdjust(30 + (int)((double)(UIConstants.DPIAdjust(14) * counts[0]
         + UIConstants.DPIAdjust(10) * counts[1] + UIConstants.DPIAdjust(8) * counts[2]
         + UIConstants.DPIAdjust(17) * counts[3] + UIConstants.DPIAdjust(12) * counts[4]
         + UIConstants.DPIAdjust(6) * counts[5]) / (this.panelWidth - UIConstants.DPIAdjust(58))) * 20);
   }

   /**
    * Classes: 0 for wide or CJK-block characters and two specific code points, 1 for upper case or
    * listed punctuation other than space, 2 for digits, 3 for FontUtils symbols, 4 for one code
    * point range, 5 for the rest.
    */
   private int classifyChar(char ch) {
      Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
      boolean[] flags = new boolean[3];
      if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS || block == Character.UnicodeBlock.GENERAL_PUNCTUATION || block == Character.UnicodeBlock.CYRILLIC) {
         flags[0] = true;
      }

      if (Pattern.compile("[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]").matcher(String.valueOf(ch)).find() && ch != ' ') {
         flags[1] = true;
      }

      if (ch >= 9312 && ch <= 9331) {
         flags[2] = true;
      }

      if (!FontUtils.isWideChar(ch) && !flags[0] && ch != 215 && ch != 'W') {
         if (!Character.isUpperCase(ch) && !flags[1]) {
            if (Character.isDigit(ch)) {
               return 2;
            } else if (FontUtils.isSymbolChar(ch)) {
               return 3;
            } else {
               return flags[2] ? 4 : 5;
            }
         } else {
            return 1;
         }
      } else {
         return 0;
      }
   }

   /**
    * Two message lines, the second placed one messageHeight below the first; resultItems is
    * cleared so a later tab switch re-renders.
    */
   public void showPausedMessage() {
      this.contentPanel.removeAll();
      this.resultItems = null;
      this.contentPanel.setPreferredSize(null);
      ETextArea area = new ETextArea("文字处理已暂停，你可以编辑你的文档。", this.contentPanel, LayoutMetrics.LEFT_MARGIN, LayoutMetrics.TOP_MARGIN, this.panelWidth - LayoutMetrics.HORIZONTAL_MARGIN, this.messageHeight);
      area.setForeground(new Color(68, 68, 68));
      new ETextArea("使用箭头以继续并跳转结果。", this.contentPanel, LayoutMetrics.LEFT_MARGIN, area.getY() + this.messageHeight, this.panelWidth - LayoutMetrics.HORIZONTAL_MARGIN, this.messageHeight).setForeground(new Color(68, 68, 68));
      this.contentPanel.repaint();
      this.contentPanel.revalidate();
   }

   /**
    * Same two-line layout as showPausedMessage with different text.
    */
   public void showTooManyResults() {
      this.contentPanel.removeAll();
      this.resultItems = null;
      this.contentPanel.setPreferredSize(null);
      ETextArea area = new ETextArea("结果太多，此处无法显示。", this.contentPanel, LayoutMetrics.LEFT_MARGIN, LayoutMetrics.TOP_MARGIN, this.panelWidth - LayoutMetrics.HORIZONTAL_MARGIN, this.messageHeight);
      area.setForeground(new Color(68, 68, 68));
      new ETextArea("请使用标题选项卡以在上下文中查找结果。", this.contentPanel, LayoutMetrics.LEFT_MARGIN, area.getY() + this.messageHeight, this.panelWidth - LayoutMetrics.HORIZONTAL_MARGIN, this.messageHeight).setForeground(new Color(68, 68, 68));
      this.contentPanel.repaint();
      this.contentPanel.revalidate();
   }

   /**
    * Same two-line layout, shown for an active non-empty query with no matches.
    */
   public void showNotFound() {
      this.contentPanel.removeAll();
      this.resultItems = null;
      this.contentPanel.setPreferredSize(null);
      ETextArea area = new ETextArea("无法找到正在查找的内容。", this.contentPanel, LayoutMetrics.LEFT_MARGIN, LayoutMetrics.TOP_MARGIN, this.panelWidth - LayoutMetrics.HORIZONTAL_MARGIN, this.messageHeight);
      area.setForeground(new Color(68, 68, 68));
      new ETextArea("是否查找其他内容？", this.contentPanel, LayoutMetrics.LEFT_MARGIN, area.getY() + this.messageHeight, this.panelWidth - LayoutMetrics.HORIZONTAL_MARGIN, this.messageHeight).setForeground(new Color(68, 68, 68));
      this.contentPanel.repaint();
      this.contentPanel.revalidate();
   }

   private void addTabListeners() {
      this.tabbedPane.addChangeListener(this);
      this.tabbedPane.addFocusListener(this);
   }

   @Override
   public void focusGained(FocusEvent event) {
   }

   @Override
   public void focusLost(FocusEvent event) {
   }

   @Override
   public void stateChanged(ChangeEvent event) {
      Object source = event.getSource();
      this.selectedTab = this.tabbedPane.getSelectedIndex();
      if (this.controller == null) {
         this.controller = this.resolveController();
      }

      int count = this.controller.editController.getCount();
      boolean hintVisible = this.controller.hintLabel.isVisible();
      boolean pausedVisible = this.controller.pausedLabel.isVisible();
      boolean active = this.controller.searchActive;
      boolean incremental = SearchPanel.incremental;
      boolean emptyQuery = "".equals(this.controller.searchField.getText());
      if (source.equals(this.tabbedPane) && this.selectedTab == 1) {
         if (count > 0 && count <= 100 && !pausedVisible && (active || incremental)) {
            this.renderResults(false);
         } else if (count > 100 && !pausedVisible && active) {
            this.showTooManyResults();
         } else if (count == 0 && active && !emptyQuery && (!incremental || incremental && !hintVisible)) {
            this.showNotFound();
         } else if (pausedVisible) {
            this.showPausedMessage();
         } else {
            this.showSearchHint();
         }

      }
   }

   @Override
   public void actionPerformed(ActionEvent event) {
   }

   @Override
   public void mouseClicked(MouseEvent event) {
   }

   @Override
   public void mousePressed(MouseEvent event) {
      Object source = event.getSource();
      if (this.controller == null) {
         this.controller = this.resolveController();
      }

      TextEditor editor = this.controller.editor;
      ELabel countLabel = this.controller.getCountLabel();
      int itemsHeight = 0;
      // itemsHeight grows through the loop, so at the clicked item it is the height of all items
      // up to and including it.
      int visibleHeight = this.getHeight() - this.messageHeight;
      CellFormat format = this.document.getEditor();

      for (int index = 0; index < this.resultItems.length; ++index) {
         itemsHeight += this.resultItems[index].getHeight();
         if (source == this.resultItems[index]) {
            countLabel.setText(new StringBuilder("第").append(index + 1).append("个结果").append(",").append("共").append(this.resultItems.length).append("个结果").toString());
            long start = this.resultItems[index].startPos;
            long end = this.resultItems[index].endPos;
            boolean marked = this.controller.hasMarkAt(start);
            Anchor anchor;
            // Type 1 and type 2 positions switch the editor's scroll state; when the controller
            // has a mark there, the viewport scrolls to the found anchor.
            if (TextEditUtil.getTypeBits(start) != 0x1000000000000000L && TextEditUtil.getTypeBits(start) != 0x2000000000000000L) {
               anchor = LayoutUtils.getFirstAt(editor, start);
            } else {
               boolean header = BitMaskUtil.getTypeBits(start) == 0x1000000000000000L;
               editor.setScrollState(true, header);
               if (marked) {
                  anchor = this.findResultRange(start, end);
                  if (anchor != null) {
                     ScrollViewport viewport = (ScrollViewport)editor.getParent();
                     // Type 1 scrolls to the anchor top; type 2 scrolls to its bottom less the
                     // inset and 5 DPI-adjusted pixels.
                     int y = header ? (int)anchor.getY() : (int)(anchor.getY() + anchor.getExtent() - anchor.getInset() - UIConstants.DPIAdjust(5));
                     viewport.scrollTo(new Point(viewport.getX(), y));
                  }
               } else {
                  anchor = LayoutUtils.getFirstAt(editor, start);
               }
            }

            TextRun run = this.document.getLeafElement(start);
            // For runs with flag 277, or pinyin runs longer than one character, the selection
            // widens to the whole run.
            if (format.isFlag277(run) || format.getPinyinElement(run) != null && run.getLength(this.document) > 1L) {
               start = this.document.getRunStart(start);
               end = this.document.getRunEnd(start);
            }

            SelectionUtil.selectRange(editor, start, end, false);
            if (anchor != null) {
               // Remembered for the next findResultRange call.
               selectedResult = anchor.getIndex();
            }

            // Scrolls the item into view only once the items up to it are taller than the visible
            // area.
            if (itemsHeight > visibleHeight) {
               this.contentPanel.scrollRectToVisible(new Rectangle(0, this.resultItems[index].getY(), this.getWidth(), this.resultItems[index].getHeight()));
            }

            this.resultItems[index].setFocused(true);
            // Clears a table selection left over once the match is selected.
            if (PGTableUtil.isTableSelected(editor.getDocumentRef())) {
               PGTableUtil.setTableSelected(editor, false);
            }
         } else {
            this.resultItems[index].setFocused(false);
         }
      }

      this.repaint();
   }

   /**
    * Passes type 4 for type-1 positions and 5 otherwise, together with the last selected anchor
    * index.
    */
   private Anchor findResultRange(long start, long end) {
      if (this.controller == null) {
         this.controller = this.resolveController();
      }

      int type = BitMaskUtil.getTypeBits(start) == 0x1000000000000000L ? 4 : 5;
      return this.controller.editController.findAnchor(type, start, end, selectedResult);
   }

   @Override
   public void mouseReleased(MouseEvent event) {
   }

   @Override
   public void mouseEntered(MouseEvent event) {
      Object source = event.getSource();

      for (int index = 0; index < this.resultItems.length; ++index) {
         this.resultItems[index].setHighlighted(source == this.resultItems[index]);
      }

      this.repaint();
   }

   @Override
   public void mouseExited(MouseEvent event) {
      Object source = event.getSource();

      for (int index = 0; index < this.resultItems.length; ++index) {
         if (source == this.resultItems[index]) {
            this.resultItems[index].setHighlighted(false);
         }
      }

      this.repaint();
   }

   /**
    * Returns the PageView shown in the first tab.
    */
   public PageView getResultList() {
      return this.resultList;
   }
}
