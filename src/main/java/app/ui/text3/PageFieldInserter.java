package app.ui.text3;

import emo.commonkit.font.TextFontHelper;
import game.commonkit.SystemDate;

import app.text.table.LocaleOptions;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.doc.util.CellUtil;
import app.doc.base.BorderUtil;
import app.doc.base.autotext.AutoTextStore;
import app.fields.CharInfo;
import app.attrs.CellFormat;
import app.attrs.BitMaskUtil;
import app.attrs.RowSpanElement;
import app.attrs.AttributeSet2;
import app.doc.layout.DefaultLayerSource;
import app.fields.FieldManager;
import app.fields.FieldCodeUtil;
import app.writer.layout.spacing.TextSpacingAdjuster;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.editor.input.SelectionUtil;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.field.dialog.FieldTables;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class PageFieldInserter extends DefaultLayerSource
{
  /**
   * Set by insertAutoText to the content start of the autotext field just before it delegates to
   * insertField.
   */
  private long                  insertPosition;
  /**
   * Taken from document handler 5 in initialize; every field inserted by the instance methods goes
   * through it.
   */
  private FieldManager          fieldFactory;
  /**
   * Range of the field most recently inserted by insertField; branches reread its start or end
   * after putting text around it, so it must refer to the field the next offset is taken from.
   */
  private CharInfo              fieldRange;
  /**
   * Keeps the type-55 field in branches that later reassign fieldRange, so its end can still be
   * read after another field is inserted in front of it.
   */
  private CharInfo              secondFieldRange;
  private TextEditor            textView;
  private DocumentModel         document;
  private static Vector         cachedItems;
  /**
   * Appended after "\@ " by insertTimeField, and dateCode likewise by insertDateField; dispose
   * sets both to null.
   */
  private String                timeCode;
  private String                dateCode;
  /**
   * Same texts that insertAutoText writes as literals; neither matches any entry name in
   * insertField, so they reach its default branch and go in as plain text.
   */
  private static final String   errorEmptyKeyword          = "错误！未指定“自动图文集”词条。";
  private static final String   errorUnknownKeyword        = "错误！未定义“自动图文集”词条。";
  /**
   * Last candidate produced by resolveDateFormat or resolveWeekdayFormat, shared by all instances;
   * the match methods overwrite it, and resolveWeekdayFormat returns it unchanged whenever it is
   * non-null.
   */
  private static String         cachedValue;
  /**
   * Only ever set to null here, in checkCompletion when the caret is inside a form control, and
   * never read.
   */
  private static String         cachedFormat;
  /**
   * Caret offset recorded by the last extractTypedText call, or -1 before any; isCursorAfterLast
   * compares the caret against it.
   */
  private static long           lastPosition               = -1;
  /**
   * Token before the caret from the last extraction, starting empty; getCompletion and
   * getMatchingEntries match against it, and checkPartialCompletion may shorten it to a suffix.
   */
  private static String         typedText                  = "";
  /**
   * True only after checkCompletion found an autotext prefix match; extractTypedText, setTypedText
   * and every date or weekday success clear it again.
   */
  private static boolean        matchFlag                  = false;
  /**
   * One tab character; the static layout methods add its length to offsets, so changing its length
   * keeps their arithmetic consistent.
   */
  private static String         tabSeparator               = "\t";
  /**
   * These date parts are formatted once, when the class initializes, from the clock at that moment
   * in US English and lowercased, so the resolvers can compare them with lowercased input; they
   * are not refreshed afterwards.
   */
  private static String         weekdayName                = new SimpleDateFormat("EEEE", Locale.US).format(new Date()).toLowerCase();
  private static String         monthName                  = new SimpleDateFormat("MMMM", Locale.US).format(new Date()).toLowerCase();
  /**
   * Unlike its neighbours this one uses the default locale, and it is the only part not
   * lowercased.
   */
  private static String         monthNumber                = new SimpleDateFormat("M").format(new Date());
  private static String         shortMonthName             = new SimpleDateFormat("MMM", Locale.US).format(new Date()).toLowerCase();
  private static String         dayOfMonth                 = new SimpleDateFormat("d", Locale.US).format(new Date());
  private static String         dayPadded                  = new SimpleDateFormat("dd", Locale.US).format(new Date());
  private static String         yearText                   = new SimpleDateFormat("yyyy", Locale.US).format(new Date());
  /**
   * For month 3 and day 7 this gives "3/7/", and the day-month one gives "07-mar"; the resolvers
   * compare only the first four characters, so a month-day prefix of "11/5/" is tested as "11/5".
   */
  private static String         monthDaySlashPrefix        = monthNumber + "/" + dayOfMonth + "/";
  private static String         dayMonthDashPrefix         = dayPadded + "-" + shortMonthName;
  private static String         yearSlashPrefix            = yearText + "/";
  /**
   * Checked before yearSlashPrefix and yearText in resolveDateFormat because yearText is a prefix
   * of both; testing it first would hide the two longer forms.
   */
  private static String         yearChinesePrefix          = yearText + "年";
  /**
   * Set by checkCompletion and extractTypedText; while inDateContext is true, findDateStart keeps
   * commas and spaces at or after dateContextStart inside the token.
   */
  private static boolean        inDateContext;
  private static long           dateContextStart;

  public PageFieldInserter(DocumentModel document)
  {
    this.document = document;
    // initialize reads the handler and app context from the document, so the field must be
    // assigned first.
    this.initialize();
  }

  private void initialize()
  {
    this.fieldFactory = (FieldManager) this.document.getHandler(5);
    // The editor is the one active for the document's app context at construction time; it is not
    // looked up again later.
    this.textView = EditorHelper.getActiveEditor(this.document.getAppContext());
  }

  /**
   * Inserts the layout named by entryName at position and returns an offset after it, in most
   * branches the end of the last field read back from its range. Names are compared exactly but
   * case-insensitively, including the leading space some of them carry; any other name is inserted
   * as literal text. attributes is cast to AttributeSet2 without a check below, so another CellRef
   * type fails there.
   */
  public long insertField(long position, String entryName, CellRef attributes)
  {
    TextSpacingAdjuster adjuster = (TextSpacingAdjuster) this.document.getHandler(21);
    // When the adjuster reports a count at this position, the whole insertion is wrapped in
    // beginAdjust/endAdjust and attribute 16428 is removed from the caller's own object before it
    // is copied, so the copy lacks it too.
    boolean adjusting = adjuster.getAdjustCount(position) > 0;
    if (adjusting)
    {
      adjuster.beginAdjust(this.textView, this.document, position, 0);
      if (attributes instanceof AttributeSet2)
      {
        ((AttributeSet2) attributes).removeAttribute(16428);
      }
    }
    long end;
    RowSpanElement paragraph = (RowSpanElement) this.document.getParagraphElement(position);
    RowSpanElement leaf = (RowSpanElement) this.document.getLeafElement(position);
    AttrStyleManager styleManager = (AttrStyleManager) this.document.getStyleManager();
    // Literal label text uses this copy, while insertFieldWithAttr branches pass the caller's
    // object itself.
    AttributeSet2 textAttrs = ((AttributeSet2) attributes).copy();
    AttributeSet2 tabAttrs = new AttributeSet2();
    // tabAttrs gets two tab stops, at 207.65 and 415.35, only when the paragraph, or the leaf if
    // there is no paragraph, has cell kind 265537; otherwise it stays empty. Only the two branches
    // that call setParagraphAttributes apply it.
    if (paragraph != null)
    {
      if (paragraph.getCellRef().getKind() == 265537)
      {
        styleManager.applyTabStops(tabAttrs, SprmUtil.addTabStop(SprmUtil.createTabStop(207.65F, 1, 0), 415.35F, 2, 0));
      }
    }
    else if (leaf != null)
    {
      if (leaf.getCellRef().getKind() == 265537)
      {
        styleManager.applyTabStops(tabAttrs, SprmUtil.addTabStop(SprmUtil.createTabStop(207.65F, 1, 0), 415.35F, 2, 0));
      }
    }
    // True only when the position's type bits equal this constant; the first group of branches
    // needs it, and the same names otherwise fall through to the second group, which assembles the
    // pieces in a different order.
    boolean inHeaderArea = BitMaskUtil.getTypeBits(position) == 1152921504606846976L;
    if (entryName.equalsIgnoreCase("页码(居中)") && inHeaderArea)
    {
      this.fieldRange = this.fieldFactory.insertField(position, 55, FieldTables.codes[5]);
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase("页码(居右)") && inHeaderArea)
    {
      this.fieldRange = this.fieldFactory.insertField(position, 55, FieldTables.codes[5]);
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase(" 页码/总页数") && inHeaderArea)
    {
      this.fieldRange = this.fieldFactory.insertField(position, 55, FieldTables.codes[5]);
      // The start read here is discarded; only the end matters. The second field goes at end + 1
      // so it lands after the one-character slash, giving [55] / [98].
      this.fieldRange.getStart(this.document);
      end = this.fieldRange.getEnd(this.document);
      this.document.insertString(end, "/", textAttrs);
      this.fieldRange = this.fieldFactory.insertField(end + 1L, 98, FieldTables.codes[48]);
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase("文件名称和页码") && inHeaderArea)
    {
      this.fieldRange = this.fieldFactory.insertField(position, 91, FieldTables.codes[41]);
      end = this.fieldRange.getEnd(this.document);
      // Two tab characters, hence the next field at end + 2.
      this.document.insertString(end, "\t\t", textAttrs);
      this.fieldRange = this.fieldFactory.insertField(end + 2L, 55, FieldTables.codes[5]);
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase("文件名称，页码和总页数") && inHeaderArea)
    {
      this.fieldRange = this.fieldFactory.insertField(position, 91, FieldTables.codes[41]);
      end = this.fieldRange.getEnd(this.document);
      this.document.insertString(end, "\t\t", textAttrs);
      this.fieldRange = this.fieldFactory.insertField(end + 2L, 55, FieldTables.codes[5]);
      end = this.fieldRange.getEnd(this.document);
      this.document.insertString(end, "/", textAttrs);
      this.fieldRange = this.fieldFactory.insertField(end + 1L, 98, FieldTables.codes[48]);
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase("机密，文件名称和页码") && inHeaderArea)
    {
      this.fieldRange = this.fieldFactory.insertField(position, 91, FieldTables.codes[41]);
      long labelPosition = this.fieldRange.getStart(this.document);
      // "机密  " is four characters, so the tab goes right after it; end is then reread from the
      // field instead of computed, since the label and tab now sit in front of it.
      this.document.insertString(labelPosition, "机密  ", textAttrs);
      labelPosition += "机密  ".length();
      this.document.insertString(labelPosition, "\t", textAttrs);
      end = this.fieldRange.getEnd(this.document);
      this.document.insertString(end, "\t", textAttrs);
      this.fieldRange = this.fieldFactory.insertField(end + 1L, 55, FieldTables.codes[5]);
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase(" 文件名称，页码和作者名") && inHeaderArea)
    {
      // Result is [91] \t [55] \t [88]: the type-91 field is inserted at the start of the type-55
      // field so it lands before it, each tab follows its field, and the last field goes at end +
      // 1 after the second tab.
      this.fieldRange = this.fieldFactory.insertField(position, 55, FieldTables.codes[5]);
      long pageStart = this.fieldRange.getStart(this.document);
      end = this.fieldFactory.insertField(pageStart, 91, FieldTables.codes[41]).getEnd(this.document);
      this.document.insertString(end, "\t", textAttrs);
      end = this.fieldRange.getEnd(this.document);
      this.document.insertString(end, "\t", textAttrs);
      this.fieldRange = this.fieldFactory.insertField(end + 1L, 88, FieldTables.codes[38]);
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase(" 作者名，页码和创建日期") && inHeaderArea)
    {
      // Same assembly as above with the type-88 field first and a DATE field with a fixed pattern
      // last: [88] \t [55] \t [DATE].
      this.fieldRange = this.fieldFactory.insertField(position, 55, FieldTables.codes[5]);
      long pageStart = this.fieldRange.getStart(this.document);
      end = this.fieldFactory.insertField(pageStart, 88, FieldTables.codes[38]).getEnd(this.document);
      this.document.insertString(end, "\t", textAttrs);
      end = this.fieldRange.getEnd(this.document);
      this.document.insertString(end, "\t", textAttrs);
      this.fieldRange = this.fieldFactory.insertField(end + 1L, 75, "DATE \\@ YYYY-MM-DD");
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase("页码(居中)"))
    {
      this.fieldRange = this.fieldFactory.insertField(position, 55, FieldTables.codes[5]);
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase("页码(居右)"))
    {
      this.fieldRange = this.fieldFactory.insertField(position, 55, FieldTables.codes[5]);
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase("页码和总页数"))
    {
      // Each insertion at the same offset pushes what is already there to the right: the type-98
      // field, then "/" at its start, then the type-55 field at that same start gives [55] / [98],
      // and end is the type-98 field's end.
      this.fieldRange = this.fieldFactory.insertField(position, 98, FieldTables.codes[48]);
      end = this.fieldRange.getStart(this.document);
      this.document.insertString(end, "/", textAttrs);
      this.secondFieldRange = this.fieldFactory.insertField(end, 55, FieldTables.codes[5]);
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase("文件名称和页码"))
    {
      this.fieldRange = this.fieldFactory.insertField(position, 91, FieldTables.codes[41]);
      end = this.fieldRange.getEnd(this.document);
      // The type-55 field and then "\t\t" both go at the end of the first field, so the tabs push
      // it right: [91] \t\t [55]; the returned end is reread from the first field.
      this.secondFieldRange = this.fieldFactory.insertField(end, 55, FieldTables.codes[5]);
      this.document.insertString(end, "\t\t", textAttrs);
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase("文件名称，页码和总页数"))
    {
      this.fieldRange = this.fieldFactory.insertField(position, 91, FieldTables.codes[41]);
      end = this.fieldRange.getEnd(this.document);
      // Inserting " /", the type-55 field and "\t\t" at the same start of the type-98 field yields
      // [91] \t\t [55] " /" [98]; end is the type-98 field's end.
      this.fieldRange = this.fieldFactory.insertField(end, 98, FieldTables.codes[48]);
      end = this.fieldRange.getStart(this.document);
      this.document.insertString(end, " /", textAttrs);
      this.secondFieldRange = this.fieldFactory.insertField(end, 55, FieldTables.codes[5]);
      this.document.insertString(end, "\t\t", textAttrs);
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase("机密，文件名称和页码"))
    {
      // Trace: "机密  " goes before the type-55 field, the type-91 field and a tab go at the start
      // that field then has, and a tab follows the type-91 field, giving "机密  " \t [91] \t [55];
      // end is reread from the type-91 field.
      this.fieldRange = this.fieldFactory.insertField(position, 55, FieldTables.codes[5]);
      long pageStart = this.fieldRange.getStart(this.document);
      this.document.insertString(pageStart, "机密  ", textAttrs);
      long nameStart = this.fieldRange.getStart(this.document);
      this.fieldRange = this.fieldFactory.insertField(nameStart, 91, FieldTables.codes[41]);
      this.document.insertString(nameStart, "\t", textAttrs);
      end = this.fieldRange.getEnd(this.document);
      this.document.insertString(end, "\t", textAttrs);
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase("文件名称，页码和作者名"))
    {
      this.fieldRange = this.fieldFactory.insertField(position, 55, FieldTables.codes[5]);
      long pageStart = this.fieldRange.getStart(this.document);
      end = this.fieldFactory.insertField(pageStart, 91, FieldTables.codes[41]).getEnd(this.document);
      this.document.insertString(end, "\t", textAttrs);
      end = this.fieldRange.getEnd(this.document);
      this.document.insertString(end, "\t", textAttrs);
      this.fieldRange = this.fieldFactory.insertField(end + 1L, 88, FieldTables.codes[38]);
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase("作者名，页码和创建日期"))
    {
      this.fieldRange = this.fieldFactory.insertField(position, 55, FieldTables.codes[5]);
      long pageStart = this.fieldRange.getStart(this.document);
      end = this.fieldFactory.insertField(pageStart, 88, FieldTables.codes[38]).getEnd(this.document);
      this.document.insertString(end, "\t", textAttrs);
      end = this.fieldRange.getEnd(this.document);
      this.document.insertString(end, "\t", textAttrs);
      this.fieldRange = this.fieldFactory.insertField(end + 1L, 75, "DATE \\@ YYYY-MM-DD");
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase("- 页码 -"))
    {
      // The field keeps the caller's attributes while the dashes use the copy; end is advanced by
      // the two characters of the suffix after it is inserted.
      this.fieldRange = this.fieldFactory.insertFieldWithAttr(position, 55, FieldTables.codes[5], (AttributeSet2) attributes);
      long pageStart = this.fieldRange.getStart(this.document);
      String dashPrefix = "- ";
      this.document.insertString(pageStart, dashPrefix, textAttrs);
      end = this.fieldRange.getEnd(this.document);
      String dashSuffix = " -";
      this.document.insertString(end, dashSuffix, textAttrs);
      end += dashSuffix.length();
    }
    else if (entryName.equalsIgnoreCase("作者名，页码和日期"))
    {
      String pagePrefix = "第 ";
      String pageSuffix = " 页 ";
      // Result is [88] "\t第  " [55] " 页 \t" [DATE]. The text after the type-55 field is 1 + 3 + 1
      // = 5 characters, hence end += 2 + 3 before the date field, and the tab stops are applied to
      // the paragraph at that point.
      this.secondFieldRange = this.fieldFactory.insertFieldWithAttr(position, 55, FieldTables.codes[5], (AttributeSet2) attributes);
      long pageStart = this.secondFieldRange.getStart(this.document);
      this.fieldRange = this.fieldFactory.insertFieldWithAttr(pageStart, 88, FieldTables.codes[38], (AttributeSet2) attributes);
      end = this.fieldRange.getEnd(this.document);
      this.document.insertString(end, "\t" + pagePrefix + " ", textAttrs);
      end = this.secondFieldRange.getEnd(this.document);
      this.document.insertString(end, " " + pageSuffix + "\t", textAttrs);
      this.document.setParagraphAttributes(end, 1L, tabAttrs);
      end += 2L + pageSuffix.length();
      // The date pattern comes from getStatusText with false, while the creation-time and
      // print-time branches pass true and quote the result.
      this.fieldRange = this.fieldFactory.insertFieldWithAttr(end, 76, "DATE \\@ " + EditorHelper.getStatusText(this.document.getSystem().getMainFrame().getMainControl(), false), (AttributeSet2) attributes);
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase("机密，页码和日期"))
    {
      String pagePrefix = "第 ";
      String pageSuffix = " 页 ";
      this.secondFieldRange = this.fieldFactory.insertFieldWithAttr(position, 55, FieldTables.codes[5], (AttributeSet2) attributes);
      long pageStart = this.secondFieldRange.getStart(this.document);
      this.document.insertString(pageStart, "机密  ", textAttrs);
      // pageStart was read before the label went in, so pageStart + 4 is right after "机密  ", where
      // "\t第  " then goes.
      end = pageStart + "机密  ".length();
      this.document.insertString(end, "\t" + pagePrefix + " ", textAttrs);
      end = this.secondFieldRange.getEnd(this.document);
      this.document.insertString(end, " " + pageSuffix + "\t", textAttrs);
      this.document.setParagraphAttributes(end, 1L, tabAttrs);
      end += 2L + pageSuffix.length();
      this.fieldRange = this.fieldFactory.insertFieldWithAttr(end, 76, "DATE \\@ " + EditorHelper.getStatusText(this.document.getSystem().getMainFrame().getMainControl(), false), (AttributeSet2) attributes);
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase("作者"))
    {
      String authorLabel = "作者:";
      // "作者:" is three characters plus one space, so end is advanced by 4 past what insertString
      // returned, as the default branch does with the entry length.
      end = this.document.insertString(position, authorLabel + " ", textAttrs);
      end += authorLabel.length() + 1L;
      this.fieldRange = this.fieldFactory.insertFieldWithAttr(end, 88, FieldTables.codes[38], (AttributeSet2) attributes);
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase("创建时间"))
    {
      String createdLabel = "创建时间:";
      // "创建时间:" plus a space is six characters, matching the += 6 on the next line.
      end = this.document.insertString(position, createdLabel + " ", textAttrs);
      end += createdLabel.length() + 1L;
      String datePattern = EditorHelper.getStatusText(this.document.getSystem().getMainFrame().getMainControl(), true);
      this.fieldRange = this.fieldFactory.insertFieldWithAttr(end, 75, "CREATEDATE \\@ \"" + datePattern + "\"", (AttributeSet2) attributes);
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase("文件名称"))
    {
      this.fieldRange = this.fieldFactory.insertFieldWithAttr(position, 91, FieldTables.codes[41], (AttributeSet2) attributes);
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase("文件名称和路径"))
    {
      this.fieldRange = this.fieldFactory.insertFieldWithAttr(position, 92, FieldTables.codes[42], (AttributeSet2) attributes);
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase("最近打印时间"))
    {
      String printedLabel = "最近打印时间:";
      // Seven label characters plus the space, so end moves by 8.
      end = this.document.insertString(position, printedLabel + " ", textAttrs);
      end += printedLabel.length() + 1L;
      String datePattern = EditorHelper.getStatusText(this.document.getSystem().getMainFrame().getMainControl(), true);
      this.fieldRange = this.fieldFactory.insertFieldWithAttr(end, 78, "PRINTDATE \\@ \"" + datePattern + "\"", (AttributeSet2) attributes);
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase("上次保存人"))
    {
      String savedByLabel = "上次保存人:";
      // Six label characters plus the space, so end moves by 7 before the type-96 field.
      end = this.document.insertString(position, savedByLabel + " ", textAttrs);
      end += savedByLabel.length() + 1L;
      this.fieldRange = this.fieldFactory.insertField(end, 96, FieldTables.codes[46]);
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase("第 X 页 共 Y 页"))
    {
      String pagePrefix = "第 ";
      String pageSuffix = " 页 ";
      String totalPrefix = " 共 ";
      // Text after the type-55 field is " " + " 页 " + " " + " 共 " + " ", 9 characters, matched by
      // 3 + 3 + 3; the closing " " + " 页 " is 4, matched by 1 + 3. Result: "第  " [55] " 页   共  "
      // [98] " 页 ".
      this.secondFieldRange = this.fieldFactory.insertFieldWithAttr(position, 55, FieldTables.codes[5], (AttributeSet2) attributes);
      long pageStart = this.secondFieldRange.getStart(this.document);
      this.document.insertString(pageStart, pagePrefix + " ", textAttrs);
      end = this.secondFieldRange.getEnd(this.document);
      this.document.insertString(end, " " + pageSuffix + " " + totalPrefix + " ", textAttrs);
      end += 3L;
      end += pageSuffix.length();
      end += totalPrefix.length();
      this.fieldRange = this.fieldFactory.insertFieldWithAttr(end, 98, FieldTables.codes[48], (AttributeSet2) attributes);
      end = this.fieldRange.getEnd(this.document);
      this.document.insertString(end, " " + pageSuffix, textAttrs);
      end += 1L;
      end += pageSuffix.length();
    }
    else if (entryName.equalsIgnoreCase("工作表名称"))
    {
      // Uses the literal code "WorksheetName" with type 49, as the static worksheet methods do.
      this.fieldRange = this.fieldFactory.insertField(position, 49, "WorksheetName");
      end = this.fieldRange.getEnd(this.document);
    }
    else if (entryName.equalsIgnoreCase("公文页码"))
    {
      // After the field goes in, the font name is applied over start..end into fontAttrs, both
      // font sizes are set to 14, and then the reset set and the font set are written over the
      // same range in that order, so fontAttrs is the last one applied.
      this.fieldRange = this.fieldFactory.insertField(position, 55, FieldTables.codes[5]);
      long start = position;
      end = this.fieldRange.getEnd(this.document);
      AttributeSet2 fontAttrs = new AttributeSet2();
      short[] resetValues = new short[3];
      resetValues[0] = -9;
      AttributeSet2 resetAttrs = new AttributeSet2(resetValues);
      TextEditor editor = this.textView;
      long[] range = new long[4];
      range[0] = 1L;
      range[2] = start;
      range[3] = end;
      TextFontHelper.applyFontToRange("宋体", editor, fontAttrs, range);
      CellFormat format = this.document.getStyleManager();
      format.setFontSize(fontAttrs, 14.0F);
      format.setFontSizeCs(fontAttrs, 14.0F);
      this.document.setCharacterAttrs(start, end - start, resetAttrs);
      this.document.setCharacterAttrs(start, end - start, fontAttrs);
    }
    else
    {
      // Names that match no branch, including both error texts, are inserted literally and end
      // moves past their length.
      end = this.document.insertString(position, entryName, textAttrs) + entryName.length();
    }
    if (adjusting)
    {
      // endAdjust runs only when beginAdjust ran above, keeping the two calls paired.
      adjuster.endAdjust(this.textView, 0);
    }
    return end;
  }

  /**
   * Trims the code, takes the argument selected by 64 as a format and applies it to the field's
   * main argument; an empty result means no entry name was given.
   */
  public static String parseEntryName(String code)
  {
    String format = FieldCodeUtil.getArgument(code.trim(), 64);
    return FieldCodeUtil.applyFormat(FieldCodeUtil.getFieldArgument(code.trim()), format);
  }

  public void insertAutoText(String code, CellRef attributes, CharInfo autoTextField)
  {
    String entryName = parseEntryName(code);
    // Empty or unknown names reset the caller's attributes and insert an error text instead, which
    // insertField treats as plain text.
    if (entryName.equals(""))
    {
      this.document.getStyleManager().resetAttributes((AttributeSet2) attributes, true);
      entryName = "错误！未指定“自动图文集”词条。";
    }
    else if (FieldCodeUtil.getAutoTextIndex(this.textView.getContext(), code) == -1)
    {
      this.document.getStyleManager().resetAttributes((AttributeSet2) attributes, true);
      entryName = "错误！未定义“自动图文集”词条。";
    }
    // Insertion starts at the autotext field's content start through a new instance, so this
    // instance's field ranges are not updated, and the returned end is dropped.
    this.insertPosition = autoTextField.getContentStart(this.document);
    PageFieldInserter inserter = new PageFieldInserter(this.document);
    inserter.insertField(this.insertPosition, entryName, attributes);
  }

  /**
   * Returns the suggestion for the current typedText: a formatted date or weekday when one of the
   * date tests passes, else the first autotext entry in store order that starts with typedText,
   * else null.
   */
  public static String getCompletion(TextEditor editor, boolean refresh)
  {
    DocumentModel doc = editor.getDocument();
    String match = null;
    String typed = typedText;
    SdtController formStore = ContentControls.getFormStore(doc);
    long caret = editor.getCaret().getDot();
    // The token start comes from findDateStart; inside a form control it is replaced by the
    // control's getSizeAttr value.
    long start = findDateStart(editor, caret);
    String text = editor.getText(start, caret - start);
    ShapeElement control = formStore == null ? null : formStore.getControlAt(caret, false);
    if (control != null)
    {
      start = control.getSizeAttr(doc);
      text = editor.getText(start, caret - start);
    }
    if (SelectionUtil.isInTextBox(caret))
    {
      text = editor.getText(start, caret - start);
    }
    // U+0014 characters are removed first. Both this text and typedText must be non-empty, since
    // their last characters are read without a length check.
    char[] chars = text.replaceAll(String.valueOf('\u0014'), "").toCharArray();
    int length = chars.length;
    char lastChar = chars[length - 1];
    boolean endsWithLetter = false;
    int typedLength = typed.length();
    char typedLast = typed.charAt(typedLength - 1);
    // 0: no separator, 1: contains '/', 2: contains '-' (the last one found wins)
    int separator = 0;
    // Separators are looked for only when the text is exactly four characters; with both '/' and
    // '-' present the later one decides.
    if (length == 4)
    {
      for (int index = 0; index < length; ++index)
      {
        if (chars[index] == '/')
        {
          separator = 1;
        }
        else if (chars[index] == '-')
        {
          separator = 2;
        }
      }
    }
    // Whether input ends in a letter is taken from typedText, while lastChar and separator come
    // from the editor text.
    if (isLetterChar(typedLast))
    {
      endsWithLetter = true;
    }
    // Without a final letter and separator, a date is tried and then a weekday, or only a date
    // when the text ends in '/'; with a separator, or a final letter, only the weekday test runs.
    // resolveWeekdayFormat then returns the candidate matchesDayFormat left in cachedValue.
    if (!endsWithLetter)
    {
      if (separator == 0)
      {
        if (lastChar != '/')
        {
          if (typedLength > 4 && matchesDateFormat(typed, true))
          {
            return resolveDateFormat(typed, true);
          }
          if (matchesDateFormat(typed, true))
          {
            return resolveDateFormat(typed, true);
          }
          if (matchesDayFormat(typed, true))
          {
            return resolveWeekdayFormat(typed);
          }
        }
        else if (matchesDateFormat(typed, true))
        {
          return resolveDateFormat(typed, true);
        }
      }
      else if ((separator == 1 || separator == 2) && matchesDayFormat(typed, true))
      {
        return resolveWeekdayFormat(typed);
      }
    }
    else if (matchesDayFormat(typed, true))
    {
      return resolveWeekdayFormat(typed);
    }
    // Autotext fallback: a case-sensitive prefix match, the first found wins; null when nothing
    // matches.
    Vector entries = AutoTextStore.getEntries(editor.getContext(), false);
    int size = entries.size();
    for (int index = 0; index < size; ++index)
    {
      String entry = entries.get(index).toString();
      if (entry.length() >= typedLength)
      {
        if (entry.startsWith(typed))
        {
          match = entry;
          break;
        }
      }
    }
    if (match == null)
    {
      return null;
    }
    return match;
  }

  /**
   * Collects, in store order, every entry that starts with typedText case-sensitively; returns
   * null when the entry source gives null.
   */
  public static Vector getMatchingEntries()
  {
    String typed = typedText;
    Vector matches = new Vector();
    Vector entries = getAutoTextEntries();
    if (entries == null)
    {
      return null;
    }
    int length = typed.length();
    int size = entries.size();
    for (int index = 0; index < size; ++index)
    {
      String entry = entries.get(index).toString();
      if (entry.length() >= length)
      {
        if (entry.startsWith(typed))
        {
          matches.add(entry);
        }
      }
    }
    return matches;
  }

  public static void showCompletionHint(TextEditor editor, long position, TextEditor hintView)
  {
    // Nothing changes when there is no completion; otherwise the hint document is emptied and the
    // suggestion plus an Enter prompt is shown from offset 0.
    String completion = getCompletion(editor, false);
    if (completion == null)
    {
      return;
    }
    String hint = completion + "  (按 Enter 插入)";
    DocumentModel hintDocument = hintView.getDocument();
    hintDocument.removeText(0L, hintDocument.getLengthFrom(0L));
    hintView.setDisplayText(hint, 0);
  }

  /**
   * Accepts ASCII and fullwidth digits only.
   */
  private static boolean isDigitChar(char c)
  {
    if (c >= '0' && c <= '9')
    {
      return true;
    }
    return c >= '０' && c <= '９';
  }

  /**
   * Accepts ASCII and fullwidth Latin letters only; letters of other scripts return false.
   */
  private static boolean isLetterChar(char c)
  {
    if (c >= 'a' && c <= 'z')
    {
      return true;
    }
    if (c >= 'A' && c <= 'Z')
    {
      return true;
    }
    if (c >= 'ａ' && c <= 'ｚ')
    {
      return true;
    }
    return c >= 'Ａ' && c <= 'Ｚ';
  }

  /**
   * Decides whether a completion applies at the caret and records the outcome in inDateContext and
   * matchFlag; any exception returns false and leaves both flags as they were.
   */
  public static boolean checkCompletion(TextEditor editor, boolean refresh)
  {
    try
    {
      if (editor == null)
      {
        inDateContext = false;
        matchFlag = false;
        return false;
      }
      // This call refreshes typedText, lastPosition and dateContextStart and clears matchFlag
      // before any test runs.
      String typed = extractTypedText(editor, refresh);
      SdtController formStore = ContentControls.getFormStore(editor.getDocument());
      long caret = editor.getCaret().getDot();
      ShapeElement control = formStore == null ? null : formStore.getControlAt(caret, false);
      // Inside a form control the cached candidate and format are dropped so nothing resolved
      // outside it is reused.
      if (control != null)
      {
        cachedValue = null;
        cachedFormat = null;
      }
      if (typed == null)
      {
        inDateContext = false;
        matchFlag = false;
        return false;
      }
      boolean found = false;
      char[] chars = typed.toCharArray();
      char first = chars[0];
      boolean startsWithDigit = isDigitChar(first);
      boolean startsWithLetter = isLetterChar(first);
      int length = chars.length;
      char last = chars[length - 1];
      // Tokens starting with a digit or letter need at least four characters, and others need at
      // least two; for example "12" returns false, "(a" goes on to the autotext scan.
      if (!startsWithDigit && !startsWithLetter || length >= 4)
      {
        if (!startsWithDigit && !startsWithLetter && length < 2)
        {
          inDateContext = false;
          matchFlag = false;
          return found;
        }
        int separator = 0;
        if (length >= 4)
        {
          for (int index = 0; index < length; ++index)
          {
            if (chars[index] == '/')
            {
              separator = 1;
            }
            else if (chars[index] == '-')
            {
              separator = 2;
            }
          }
        }
        // Digit starts test date forms and letter starts test weekday and month forms; each
        // success sets inDateContext and clears matchFlag, since a date match is not an autotext
        // match.
        if (startsWithDigit)
        {
          if (separator == 0)
          {
            if (last != '/')
            {
              if (length > 4)
              {
                if (matchesDateFormat(typed, true))
                {
                  inDateContext = true;
                  matchFlag = false;
                  return true;
                }
                if (matchesDateFormat(typed, true))
                {
                  inDateContext = true;
                  matchFlag = false;
                  return true;
                }
              }
              else if (matchesDateFormat(typed, true))
              {
                inDateContext = true;
                matchFlag = false;
                return true;
              }
            }
            else if (matchesDateFormat(typed, true))
            {
              inDateContext = true;
              matchFlag = false;
              return true;
            }
          }
          else if (separator == 1 || separator == 2)
          {
            if (matchesDateFormat(typed, true))
            {
              inDateContext = true;
              matchFlag = false;
              return true;
            }
          }
        }
        if (startsWithLetter)
        {
          if (matchesDayFormat(typed, true))
          {
            inDateContext = true;
            matchFlag = false;
            return true;
          }
        }
        // The autotext scan skips the entry "- 页码 -"; a prefix match sets inDateContext and
        // matchFlag both to true, and no match sets both false.
        Vector entries = AutoTextStore.getEntries(editor.getContext(), false);
        int size = entries.size();
        for (int index = 0; index < size; ++index)
        {
          String entry = (String) entries.get(index);
          if (entry.length() >= length)
          {
            if (!entry.equals("- 页码 -"))
            {
              if (entry.startsWith(typed))
              {
                if (length <= entry.length())
                {
                  found = true;
                  break;
                }
              }
            }
          }
        }
        inDateContext = found;
        matchFlag = inDateContext;
        return found;
      }
      inDateContext = false;
      matchFlag = false;
      return found;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Like the autotext part of checkCompletion, but for input starting with another character it
   * retries with leading characters dropped; it returns false for null editors, empty entry lists,
   * missing text and exceptions.
   */
  public static boolean checkPartialCompletion(TextEditor editor, boolean refresh)
  {
    try
    {
      if (editor == null)
      {
        return false;
      }
      Vector entries = getAutoTextEntries();
      if (entries == null)
      {
        return false;
      }
      if (entries.size() <= 0)
      {
        return false;
      }
      String typed = extractTypedText(editor, refresh);
      if (typed == null)
      {
        return false;
      }
      boolean found = false;
      char first = typed.charAt(0);
      boolean startsAlphanumeric = isDigitChar(first) || isLetterChar(first);
      int length = typed.length();
      // Taken together, these two tests require at least two characters for either kind of first
      // character.
      if (!startsAlphanumeric || length >= 2)
      {
        if (startsAlphanumeric || length >= 2)
        {
          int size = entries.size();
          typed.toCharArray();
          String prefix = typed;
          int skipped = 0;
          // For "(ab" with no match, the loop tests "(ab", then sets typedText to "ab" and tests
          // it, then sets it to "b" and stops because skipped + 1 has reached the length 3.
          while (skipped + 1 < length)
          {
            for (int index = 0; index < size; ++index)
            {
              String entry = (String) entries.get(index);
              if (entry.length() >= length - skipped)
              {
                // A matching entry must be at least two characters longer than the prefix tried: a
                // three-character prefix needs an entry of five or more.
                if (length - skipped < entry.length() - 1)
                {
                  if (entry.startsWith(prefix))
                  {
                    found = true;
                    break;
                  }
                }
              }
            }
            // Only input with a non-alphanumeric first character is shortened; each retry writes
            // the shorter suffix into the shared typedText.
            if (!startsAlphanumeric && !found && length - skipped > 1)
            {
              typedText = typed.substring(skipped + 1);
              prefix = typedText;
              ++skipped;
            }
            else
            {
              break;
            }
          }
          return found;
        }
        return false;
      }
      return false;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Reports whether completion should stay active: short tokens always do, full date or month
   * matches do, and otherwise the stored autotext flag decides.
   */
  public boolean isCompletionActive(TextEditor editor)
  {
    long caret = editor.getCaret().getDot();
    long start = findDateStart(editor, caret);
    String text = editor.getText(start, caret - start);
    int length;
    // When no token is stored, the text from findDateStart to the caret is adopted; an empty
    // result means inactive.
    if (typedText == null || (length = typedText.length()) == 0)
    {
      typedText = text;
      matchFlag = false;
      if (typedText == null || (length = typedText.length()) == 0)
      {
        return false;
      }
    }
    // The length tested is that of typedText, while the two matches below use the editor text.
    if (length < 4)
    {
      return true;
    }
    // matchesFullDate clears cachedValue, so matchesMonthFormat recomputes instead of reusing the
    // date candidate.
    if (matchesFullDate(text) || matchesMonthFormat(text))
    {
      matchFlag = false;
      return true;
    }
    if (matchFlag)
    {
      return matchFlag;
    }
    return false;
  }

  /**
   * Resolves a candidate, keeps it in cachedValue, and compares the input case-insensitively with
   * the candidate cut to max(input length, 4): a two-character input is compared with four
   * characters and cannot match unless the candidate is shorter, while a six-character input needs
   * the first six.
   */
  private static boolean matchesDateFormat(String text, boolean reset)
  {
    cachedValue = resolveDateFormat(text, reset);
    String candidate = cachedValue;
    if (candidate == null)
    {
      return false;
    }
    int length = text.length() > 4 ? text.length() : 4;
    if (length < candidate.length())
    {
      candidate = candidate.substring(0, length);
    }
    if (text.equalsIgnoreCase(candidate))
    {
      return true;
    }
    return false;
  }

  /**
   * With reset false, an existing cachedValue is returned whatever the text; with true it is
   * recomputed from the text.
   */
  private static String resolveDateFormat(String text, boolean reset)
  {
    if (reset)
    {
      cachedValue = null;
    }
    if (cachedValue == null)
    {
      // The year forms are tested from longest to shortest because yearText is a prefix of the
      // other two; text matching none of the prefixes gets kind 0, the fixed "yyyy-MM-dd" pattern.
      String lower = text.toLowerCase();
      if (lower.startsWith(yearChinesePrefix))
      {
        cachedValue = formatDate(1);
      }
      else if (lower.startsWith(yearSlashPrefix))
      {
        cachedValue = formatDate(3);
      }
      else if (lower.startsWith(yearText))
      {
        cachedValue = formatDate(2);
      }
      else if (lower.startsWith(monthDaySlashPrefix.substring(0, 4)))
      {
        cachedValue = formatMonth(2);
      }
      else if (lower.startsWith(dayMonthDashPrefix.substring(0, 4)))
      {
        cachedValue = formatMonth(3);
      }
      else
      {
        cachedValue = formatDate(0);
      }
    }
    return cachedValue;
  }

  /**
   * Clears the cache first so resolveWeekdayFormat, which never clears it, recomputes from this
   * text; the comparison rule is the same as in matchesDateFormat.
   */
  private static boolean matchesDayFormat(String text, boolean reset)
  {
    if (reset)
    {
      cachedValue = null;
    }
    cachedValue = resolveWeekdayFormat(text);
    String candidate = cachedValue;
    if (candidate == null)
    {
      return false;
    }
    int length = text.length() > 4 ? text.length() : 4;
    if (length < candidate.length())
    {
      candidate = candidate.substring(0, length);
    }
    if (text.equalsIgnoreCase(candidate))
    {
      return true;
    }
    return false;
  }

  /**
   * Returns cachedValue unchanged when it is non-null, so callers must clear it first; otherwise
   * it tests the weekday's first four letters, the two short prefixes, then the month's first
   * three letters, and leaves null when none fits.
   */
  private static String resolveWeekdayFormat(String text)
  {
    if (cachedValue == null)
    {
      String lower = text.toLowerCase();
      if (lower.startsWith(weekdayName.substring(0, 4)))
      {
        cachedValue = formatMonth(1);
      }
      else if (lower.startsWith(monthDaySlashPrefix.substring(0, 4)))
      {
        cachedValue = formatMonth(2);
      }
      else if (lower.startsWith(dayMonthDashPrefix.substring(0, 4)))
      {
        cachedValue = formatMonth(3);
      }
      else if (lower.startsWith(monthName.substring(0, 3)))
      {
        cachedValue = formatMonth(4);
      }
    }
    return cachedValue;
  }

  /**
   * Like matchesDateFormat but rejects candidates under four characters and clears cachedValue
   * afterwards, so the next resolver starts fresh.
   */
  private boolean matchesFullDate(String text)
  {
    String candidate = resolveDateFormat(text, true);
    if (cachedValue != null)
    {
      cachedValue = null;
    }
    if (candidate == null)
    {
      return false;
    }
    if (candidate.length() < 4)
    {
      return false;
    }
    int length = text.length() > 4 ? text.length() : 4;
    if (length > candidate.length())
    {
      length = candidate.length();
    }
    candidate = candidate.substring(0, length);
    if (text.equalsIgnoreCase(candidate))
    {
      return true;
    }
    return false;
  }

  /**
   * Does not clear the cache before resolving, so it relies on the caller having done so; in
   * isCompletionActive matchesFullDate does that just before.
   */
  private boolean matchesMonthFormat(String text)
  {
    String candidate = resolveWeekdayFormat(text);
    if (cachedValue != null)
    {
      cachedValue = null;
    }
    if (candidate == null)
    {
      return false;
    }
    if (candidate.length() < 4)
    {
      return false;
    }
    int length = text.length() > 4 ? text.length() : 4;
    if (length < candidate.length())
    {
      candidate = candidate.substring(0, length);
    }
    if (text.equalsIgnoreCase(candidate))
    {
      return true;
    }
    return false;
  }

  /**
   * Formats the current time from SystemDate at each call, unlike the static prefixes; kinds 1 to
   * 3 pick entries of LocaleOptions.datePatterns, and any other kind uses "yyyy-MM-dd".
   */
  private static String formatDate(int kind)
  {
    double today = SystemDate.now(false);
    String pattern;
    if (kind == 1)
    {
      pattern = LocaleOptions.datePatterns[10];
    }
    else if (kind == 2)
    {
      pattern = LocaleOptions.datePatterns[7];
    }
    else if (kind == 3)
    {
      pattern = LocaleOptions.datePatterns[1];
    }
    else
    {
      pattern = "yyyy-MM-dd";
    }
    return BorderUtil.formatValue(today, pattern);
  }

  /**
   * Kinds 1 to 4 pick entries of LocaleOptions.longDatePatterns; any other kind leaves the pattern
   * null and still passes it to formatValue.
   */
  private static String formatMonth(int kind)
  {
    double today = SystemDate.now(false);
    String pattern = null;
    if (kind == 1)
    {
      pattern = LocaleOptions.longDatePatterns[16];
    }
    else if (kind == 2)
    {
      pattern = LocaleOptions.longDatePatterns[1];
    }
    else if (kind == 3)
    {
      pattern = LocaleOptions.longDatePatterns[8];
    }
    else if (kind == 4)
    {
      pattern = LocaleOptions.longDatePatterns[15];
    }
    return BorderUtil.formatValue(today, pattern);
  }

  /**
   * Reads the token between findDateStart and the caret into typedText, records the caret in
   * lastPosition and the token start in dateContextStart, and clears matchFlag; returns null on a
   * null editor or any exception.
   */
  public static String extractTypedText(TextEditor editor, boolean refresh)
  {
    try
    {
      if (editor == null)
      {
        return null;
      }
      long caret = editor.getCaret().getDot();
      lastPosition = caret;
      long end = caret;
      long start = findDateStart(editor, end);
      // A five-character date token is preferred when extractDateToken finds one; otherwise the
      // plain span is used.
      String text = extractDateToken(editor, start, end);
      if (text == null)
      {
        text = editor.getText(start, end - start);
      }
      // (char) 20 is the same U+0014 character getCompletion strips.
      text = text.replaceAll(String.valueOf((char) 20), "");
      typedText = text;
      matchFlag = false;
      dateContextStart = start;
      return text;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Widens a one-character span to a five-character date token when the previous boundary is
   * exactly four characters back and the five characters pass matchesDateFormat; otherwise returns
   * null.
   */
  protected static String extractDateToken(TextEditor editor, long start, long end)
  {
    try
    {
      DocumentModel doc = editor.getDocument();
      if (end - start != 1L)
      {
        return null;
      }
      // Requires a row and a cell element at start and at least four characters between the
      // paragraph start and start.
      if (doc.getRowElement(start) == null || doc.getCellElement(start) == null)
      {
        return null;
      }
      long paragraphStart = doc.getParagraphStart(start);
      if (start - paragraphStart < 4L)
      {
        return null;
      }
      long tokenStart = TextEditUtil.getPrevBoundary(editor, start);
      if (start - tokenStart != 4L)
      {
        return null;
      }
      long tokenLength = 5L;
      String token = editor.getText(tokenStart, tokenLength);
      // Both branches return the token exactly when matchesDateFormat accepts it, which also
      // leaves its candidate in cachedValue.
      if (token.charAt(token.length() - 1) != '/')
      {
        if (matchesDateFormat(token, true))
        {
          return token;
        }
        return null;
      }
      boolean matches = matchesDateFormat(token, true);
      if (matches)
      {
        return token;
      }
      return null;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * True when the caret sits exactly one character after the offset recorded by the last
   * extraction or setLastPosition.
   */
  public boolean isCursorAfterLast(TextEditor editor)
  {
    long previous = editor.getCaret().getDot() - 1L;
    if (previous == lastPosition)
    {
      return true;
    }
    return false;
  }

  /**
   * Replaces any selection with a type-55 field: for mark 10 and dot 4, six characters are removed
   * at 4 and the field goes at 4. The composition is finished before the edit begins, and the
   * removal and insertion share one begin/end pair before the edit is named.
   */
  public void insertPageNumber()
  {
    long mark = this.textView.getCaret().getMark();
    long dot = this.textView.getCaret().getDot();
    this.textView.finishComposition();
    this.textView.beginEdit();
    if (mark != dot)
    {
      this.document.removeText(Math.min(mark, dot), Math.abs(dot - mark));
      mark = Math.min(mark, dot);
    }
    this.fieldFactory.insertField(mark, 55, FieldTables.codes[5]);
    this.textView.endEdit();
    this.textView.setEditName("插入页码");
  }

  /**
   * Same selection handling as insertPageNumber, inserting a type-98 field.
   */
  public void insertTotalPages()
  {
    long mark = this.textView.getCaret().getMark();
    long dot = this.textView.getCaret().getDot();
    this.textView.finishComposition();
    this.textView.beginEdit();
    if (mark != dot)
    {
      this.document.removeText(Math.min(mark, dot), Math.abs(dot - mark));
      mark = Math.min(mark, dot);
    }
    this.fieldFactory.insertField(mark, 98, FieldTables.codes[48]);
    this.textView.endEdit();
    this.textView.setEditName("总页数");
  }

  public void insertDateField()
  {
    long mark = this.textView.getCaret().getMark();
    long dot = this.textView.getCaret().getDot();
    this.textView.finishComposition();
    this.textView.beginEdit();
    if (mark != dot)
    {
      this.document.removeText(Math.min(mark, dot), Math.abs(dot - mark));
      mark = Math.min(mark, dot);
    }
    // The field code is "DATE \@ " followed by dateCode as stored, with no quoting.
    this.fieldFactory.insertField(mark, 76, "DATE \\@ " + this.dateCode);
    this.textView.endEdit();
    this.textView.setEditName("日期");
  }

  public void insertTimeField()
  {
    long mark = this.textView.getCaret().getMark();
    long dot = this.textView.getCaret().getDot();
    this.textView.finishComposition();
    this.textView.beginEdit();
    if (mark != dot)
    {
      this.document.removeText(Math.min(mark, dot), Math.abs(dot - mark));
      mark = Math.min(mark, dot);
    }
    // The field code is "TIME \@ " followed by timeCode as stored.
    this.fieldFactory.insertField(mark, 80, "TIME \\@ " + this.timeCode);
    this.textView.endEdit();
    this.textView.setEditName("时间");
  }

  /**
   * Builds [Company] " 机密  \t" [DATE] \t followed by the page label; the label is six characters,
   * so the date field starts at end + 6.
   */
  public static void insertCompanyAndDate(TextEditor editor, FieldManager fields, long position)
  {
    editor.beginEdit();
    DocumentModel doc = editor.getDocument();
    AttributeSet2 companyAttrs = new AttributeSet2();
    doc.getStyleManager().resetAttributes(companyAttrs, true);
    long end = fields.insertFieldWithAttr(position, 90, "DOCPROPERTY \"Company\"", companyAttrs).getEnd(doc);
    AttributeSet2 labelAttrs = new AttributeSet2();
    doc.getStyleManager().resetAttributes(labelAttrs, true);
    String label = " 机密  " + tabSeparator;
    doc.insertString(end, label, labelAttrs);
    long dateStart = end + label.length();
    // Same date pattern source as insertAuthorDatePage and insertAuthorDate.
    String datePattern = CellUtil.getLabelsForType(-1)[7];
    long dateEnd = fields.insertFieldWithAttr(dateStart, 76, "DATE \\@ " + datePattern, new AttributeSet2()).getEnd(doc);
    doc.insertString(dateEnd, tabSeparator, new AttributeSet2());
    insertPageLabel(doc, fields, dateEnd + tabSeparator.length());
    editor.endEdit();
  }

  /**
   * Builds \t, the page label, then \t at the offset insertPageLabel returns.
   */
  public static void insertPageWithTab(TextEditor editor, FieldManager fields, long position)
  {
    editor.beginEdit();
    DocumentModel doc = editor.getDocument();
    doc.insertString(position, tabSeparator, new AttributeSet2());
    long pageStart = position + tabSeparator.length();
    doc.insertString(insertPageLabel(editor.getDocument(), fields, pageStart), tabSeparator, new AttributeSet2());
    editor.endEdit();
  }

  // Inserts "第 PAGE 页 " and returns the offset after it.
  private static long insertPageLabel(DocumentModel doc, FieldManager fields, long position)
  {
    String prefix = "第 ";
    doc.insertString(position, prefix, new AttributeSet2());
    long end = fields.insertFieldWithAttr(position + prefix.length(), 55, "PAGE", new AttributeSet2()).getEnd(doc);
    String suffix = " 页 ";
    doc.insertString(end, suffix, new AttributeSet2());
    return end + suffix.length();
  }

  /**
   * Builds \t [WorksheetName] \t followed by the page label.
   */
  public static void insertSheetAndPage(TextEditor editor, FieldManager fields, long position)
  {
    editor.beginEdit();
    DocumentModel doc = editor.getDocument();
    doc.insertString(position, tabSeparator, new AttributeSet2());
    long end = fields.insertFieldWithAttr(position + tabSeparator.length(), 49, "WorksheetName", new AttributeSet2()).getEnd(doc);
    doc.insertString(end, tabSeparator, new AttributeSet2());
    insertPageLabel(doc, fields, end + tabSeparator.length());
    editor.endEdit();
  }

  /**
   * Builds [WorksheetName] \t [Company] " 机密  \t" followed by the page label; the company field
   * and label use reset attributes, the rest empty ones.
   */
  public static void insertSheetCompanyPage(TextEditor editor, FieldManager fields, long position)
  {
    editor.beginEdit();
    DocumentModel doc = editor.getDocument();
    long end = fields.insertFieldWithAttr(position, 49, "WorksheetName", new AttributeSet2()).getEnd(doc);
    doc.insertString(end, tabSeparator, new AttributeSet2());
    long companyStart = end + tabSeparator.length();
    AttributeSet2 companyAttrs = new AttributeSet2();
    doc.getStyleManager().resetAttributes(companyAttrs, true);
    long companyEnd = fields.insertFieldWithAttr(companyStart, 90, "DOCPROPERTY \"Company\"", companyAttrs).getEnd(doc);
    AttributeSet2 labelAttrs = new AttributeSet2();
    doc.getStyleManager().resetAttributes(labelAttrs, true);
    String label = " 机密  " + tabSeparator;
    doc.insertString(companyEnd, label, labelAttrs);
    insertPageLabel(doc, fields, companyEnd + label.length());
    editor.endEdit();
  }

  /**
   * Builds \t [FileName] \t followed by the page label.
   */
  public static void insertFileNamePage(TextEditor editor, FieldManager fields, long position)
  {
    editor.beginEdit();
    DocumentModel doc = editor.getDocument();
    doc.insertString(position, tabSeparator, new AttributeSet2());
    long end = fields.insertFieldWithAttr(position + tabSeparator.length(), 91, "FileName", new AttributeSet2()).getEnd(doc);
    doc.insertString(end, tabSeparator, new AttributeSet2());
    insertPageLabel(doc, fields, end + tabSeparator.length());
    editor.endEdit();
  }

  /**
   * Builds \t [FilePath][FileName] "\tPage " [55], with an English label rather than
   * insertPageLabel.
   */
  public static void insertFilePathPage(TextEditor editor, FieldManager fields, long position)
  {
    editor.beginEdit();
    DocumentModel doc = editor.getDocument();
    doc.insertString(position, tabSeparator, new AttributeSet2());
    long pathEnd = fields.insertFieldWithAttr(position + tabSeparator.length(), 46, "FilePath", new AttributeSet2()).getEnd(doc);
    long end = fields.insertFieldWithAttr(pathEnd, 91, "FileName", new AttributeSet2()).getEnd(doc);
    String label = tabSeparator + "Page ";
    doc.insertString(end, label, new AttributeSet2());
    fields.insertFieldWithAttr(end + label.length(), 55, FieldTables.codes[5], new AttributeSet2());
    editor.endEdit();
  }

  /**
   * Builds \t, the page label, \t, then [WorksheetName].
   */
  public static void insertPageSheet(TextEditor editor, FieldManager fields, long position)
  {
    editor.beginEdit();
    DocumentModel doc = editor.getDocument();
    doc.insertString(position, tabSeparator, new AttributeSet2());
    long end = insertPageLabel(doc, fields, position + tabSeparator.length());
    doc.insertString(end, tabSeparator, new AttributeSet2());
    fields.insertFieldWithAttr(end + tabSeparator.length(), 49, "WorksheetName", new AttributeSet2());
    editor.endEdit();
  }

  /**
   * Builds \t, the page label, \t, then [FileName]; the end offset read at the last step is not
   * used.
   */
  public static void insertPageFileName(TextEditor editor, FieldManager fields, long position)
  {
    editor.beginEdit();
    DocumentModel doc = editor.getDocument();
    doc.insertString(position, tabSeparator, new AttributeSet2());
    long end = insertPageLabel(doc, fields, position + tabSeparator.length());
    doc.insertString(end, tabSeparator, new AttributeSet2());
    fields.insertFieldWithAttr(end + tabSeparator.length(), 91, "FileName", new AttributeSet2()).getEnd(doc);
    editor.endEdit();
  }

  /**
   * Builds "\tPage " [55] \t [FilePath][FileName].
   */
  public static void insertPageFilePath(TextEditor editor, FieldManager fields, long position)
  {
    editor.beginEdit();
    DocumentModel doc = editor.getDocument();
    String label = tabSeparator + "Page ";
    doc.insertString(position, label, new AttributeSet2());
    long end = fields.insertFieldWithAttr(position + label.length(), 55, FieldTables.codes[5], new AttributeSet2()).getEnd(doc);
    doc.insertString(end, tabSeparator, new AttributeSet2());
    long pathEnd = fields.insertFieldWithAttr(end + tabSeparator.length(), 46, "FilePath", new AttributeSet2()).getEnd(doc);
    fields.insertFieldWithAttr(pathEnd, 91, "FileName", new AttributeSet2()).getEnd(doc);
    editor.endEdit();
  }

  /**
   * Builds [88] \t, the page label, \t, then [DATE].
   */
  public static void insertAuthorDatePage(TextEditor editor, FieldManager fields, long position)
  {
    editor.beginEdit();
    DocumentModel doc = editor.getDocument();
    long end = fields.insertFieldWithAttr(position, 88, FieldTables.codes[38], new AttributeSet2()).getEnd(doc);
    doc.insertString(end, tabSeparator, new AttributeSet2());
    long pageEnd = insertPageLabel(doc, fields, end + tabSeparator.length());
    doc.insertString(pageEnd, tabSeparator, new AttributeSet2());
    long dateStart = pageEnd + tabSeparator.length();
    String datePattern = CellUtil.getLabelsForType(-1)[7];
    fields.insertFieldWithAttr(dateStart, 76, "DATE \\@ " + datePattern, new AttributeSet2()).getEnd(doc);
    editor.endEdit();
  }

  /**
   * Builds "\t作者: " [88] " " [DATE] \t followed by the page label; the leading label is four
   * characters, so the type-88 field starts at position + 4.
   */
  public static void insertAuthorDate(TextEditor editor, FieldManager fields, long position)
  {
    editor.beginEdit();
    DocumentModel doc = editor.getDocument();
    String label = tabSeparator + "作者" + ": ";
    doc.insertString(position, label, new AttributeSet2());
    long end = fields.insertFieldWithAttr(position + label.length(), 88, FieldTables.codes[38], new AttributeSet2()).getEnd(doc);
    doc.insertString(end, " ", new AttributeSet2());
    long dateStart = end + 1L;
    String datePattern = CellUtil.getLabelsForType(-1)[7];
    long dateEnd = fields.insertFieldWithAttr(dateStart, 76, "DATE \\@ " + datePattern, new AttributeSet2()).getEnd(doc);
    doc.insertString(dateEnd, tabSeparator, new AttributeSet2());
    insertPageLabel(doc, fields, dateEnd + tabSeparator.length());
    editor.endEdit();
  }

  /**
   * Builds \t [WorksheetName] \t.
   */
  public static void insertSheetName(TextEditor editor, FieldManager fields, long position)
  {
    editor.beginEdit();
    DocumentModel doc = editor.getDocument();
    doc.insertString(position, tabSeparator, new AttributeSet2());
    doc.insertString(fields.insertFieldWithAttr(position + tabSeparator.length(), 49, "WorksheetName", new AttributeSet2()).getEnd(doc), tabSeparator, new AttributeSet2());
    editor.endEdit();
  }

  /**
   * Builds \t, the page label, ", 共 " [98] " 页 \t"; the four-character ", 共 " puts the type-98
   * field at end + 4.
   */
  public static void insertPageOfTotal(TextEditor editor, FieldManager fields, long position)
  {
    editor.beginEdit();
    DocumentModel doc = editor.getDocument();
    doc.insertString(position, tabSeparator, new AttributeSet2());
    long end = insertPageLabel(doc, fields, position + tabSeparator.length());
    String totalLabel = ", 共 ";
    doc.insertString(end, totalLabel, new AttributeSet2());
    doc.insertString(fields.insertFieldWithAttr(end + totalLabel.length(), 98, FieldTables.codes[48], new AttributeSet2()).getEnd(doc),
        " 页 " + tabSeparator, new AttributeSet2());
    editor.endEdit();
  }

  /**
   * Builds \t [FileName] \t.
   */
  public static void insertFileNameOnly(TextEditor editor, FieldManager fields, long position)
  {
    editor.beginEdit();
    DocumentModel doc = editor.getDocument();
    doc.insertString(position, tabSeparator, new AttributeSet2());
    doc.insertString(fields.insertFieldWithAttr(position + tabSeparator.length(), 91, "FileName", new AttributeSet2()).getEnd(doc), tabSeparator, new AttributeSet2());
    editor.endEdit();
  }

  /**
   * Builds \t [FilePath][FileName] \t.
   */
  public static void insertFilePathOnly(TextEditor editor, FieldManager fields, long position)
  {
    editor.beginEdit();
    DocumentModel doc = editor.getDocument();
    doc.insertString(position, tabSeparator, new AttributeSet2());
    long pathEnd = fields.insertFieldWithAttr(position + tabSeparator.length(), 46, "FilePath", new AttributeSet2()).getEnd(doc);
    doc.insertString(fields.insertFieldWithAttr(pathEnd, 91, "FileName", new AttributeSet2()).getEnd(doc), tabSeparator, new AttributeSet2());
    editor.endEdit();
  }

  @Override
  public DocumentModel getDocument()
  {
    return null;
  }

  @Override
  public void dispose()
  {
    // Clears the instance references and the shared cachedValue; typedText, matchFlag,
    // lastPosition and the date-context fields are static and outlive the instance. The instance
    // methods cannot be used afterwards because the document is gone.
    this.dateCode = null;
    this.timeCode = null;
    this.document = null;
    this.textView = null;
    this.fieldFactory = null;
    this.fieldRange = null;
    this.secondFieldRange = null;
    cachedValue = null;
  }

  @Override
  public int getSourceType()
  {
    return 12;
  }

  public void setLastPosition(long position)
  {
    lastPosition = position;
  }

  public long getLastPosition()
  {
    return lastPosition;
  }

  public void setTypedText(String text)
  {
    // A new token invalidates any earlier autotext match, so matchFlag is cleared with it.
    typedText = text;
    matchFlag = false;
  }

  public String getTypedText()
  {
    return typedText;
  }

  // Scans backwards from the given offset to find where a date-like token starts.
  private static long findDateStart(TextEditor editor, long position)
  {
    DocumentModel doc = editor.getDocument();
    // Without a leaf at the offset the token is empty and the offset itself is returned; otherwise
    // scanning covers the text from the line start of the leaf's start (clamped at 0) up to the
    // offset.
    TextRun run = doc.getLeafElement(position);
    if (run == null)
    {
      return position;
    }
    long runStart = run.getStartOffset(doc);
    if (runStart < 0L)
    {
      runStart = 0L;
    }
    long start = SelectionUtil.getLineStart(editor, runStart);
    String text = editor.getText(start, position - start);
    if (text == null)
    {
      return position;
    }
    char[] chars = new char[text.length()];
    text.getChars(0, text.length(), chars, 0);
    // States while scanning backwards: 0 digits, 1 letters, 2 one of the three listed CJK
    // characters, 3 '-' or '/', 4 a comma or space inside the date context, -2 characters in the
    // listed ranges, -1 a character that ends the token.
    int state = -1;
    for (int index = chars.length - 1; index >= 0; --index)
    {
      // A digit directly before a letter run, or a letter directly before a digit run, matches no
      // branch and becomes -1; switching between them needs a separator or one of the listed
      // characters in between.
      if (state >= -1 && isDigitChar(chars[index]) && state != 1)
      {
        state = 0;
      }
      else if (state >= -1 && isLetterChar(chars[index]) && state != 0)
      {
        state = 1;
      }
      else if (state >= -1 && (chars[index] == '\u5e74' || chars[index] == '\u6708' || chars[index] == '\u65e5'))
      {
        state = 2;
      }
      else if (state >= -1 && (chars[index] == '-' || chars[index] == '/'))
      {
        state = 3;
      }
      else if (state >= -1 && inDateContext && start + index >= dateContextStart && chars[index] == ',')
      {
        if (index >= 1 && (isLetterChar(chars[index - 1]) || isDigitChar(chars[index - 1])))
        {
          state = 4;
        }
        else
        {
          state = -1;
        }
      }
      else if (state >= -1 && inDateContext && start + index >= dateContextStart && chars[index] == ' ')
      {
        if (index >= 1 && (isLetterChar(chars[index - 1]) || chars[index - 1] == ','))
        {
          state = 4;
        }
        else
        {
          state = -1;
        }
      }
      else if (state < 0 && (chars[index] >= '\u3100' && chars[index] <= '\uDFFF'
          || chars[index] >= '\uF900' && chars[index] <= '\uFAFF'
          || chars[index] >= '\u2E80' && chars[index] <= '\u2FFF'))
      {
        state = -2;
      }
      else
      {
        state = -1;
      }
      // At index 0 only state 2 stops the scan; elsewhere -1, or state 2 without a digit before
      // it, stops it, and the token starts after that character. For "ab 12" outside a date
      // context, the space at index 2 gives -1 and the start moves to the offset of "12".
      if (index == 0 && state == 2 || index > 0 && (state == -1 || state == 2 && !isDigitChar(chars[index - 1])))
      {
        start += index + 1L;
        break;
      }
    }
    return start;
  }

  private static Vector getAutoTextEntries()
  {
    return null;
  }
}
