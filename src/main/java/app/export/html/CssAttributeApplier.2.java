package app.export.html;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.text.AttributeSet;

import org.milato.Element;

import app.base.model.defaults.DefaultValues;
import app.format2.IntList;
import app.attrs.AttributeSet2;
import app.drawing.style.ShapeStyle;
import app.numfmt.NumberParser;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.uof.handlers.NameUtils;

/**
 * Turns mso-* style and page attributes into TextProps entries and document defaults. Built-in
 * styles below 10 use their built-in index as the entry slot. All others get slots from
 * entryCount, so the two ranges never collide.
 */
public class CssAttributeApplier {
  private TextProps currentEntry;
  private IntObjectTable entryById = new IntObjectTable(12);
  private Hashtable indexByName = new Hashtable();

  private Hashtable displayNames = new Hashtable();

  private IntObjectTable fragmentById = new IntObjectTable(12);

  protected IntList declaredRules = new IntList();

  /**
   * Next free entry slot. It starts at 15, above the directly used slots 0 to 9, and only ever
   * grows.
   */
  private int entryCount = 15;

  private Hashtable styleCache = new Hashtable(100);

  protected AttributeSet2 defaultStyle;

  private int currentMode = 0;

  private Vector savedRules = new Vector();

  private Hashtable attrPool = new Hashtable();

  private AttributeSet2 baseStyle = new AttributeSet2(DefaultValues.SHARED);

  protected AttributeSet2 defaultStyle2 = new AttributeSet2(DefaultValues.SHARED);

  private AttrStyleManager styleWriter;

  private WpDocument docContext;

  private DoorData doorData;

  protected boolean fontLookupEnabled = false;

  protected Hashtable styleTable = new Hashtable();

  /**
   * Attribute data of style 94 once it is read. Later paragraph styles clone it, so this stays
   * null until style 94 comes in.
   */
  private short[] savedFontData;

  private Hashtable styleByName = new Hashtable();

  protected boolean baseResolved;

  private String elementName;

  private CellAttr defaultStyleSource;

  protected String sourceText;

  private IntList lockedStyleIds = new IntList();

  /**
   * Built-in style indices, 0 to 4093, to be locked. Filled by readLatentStyles and consumed by
   * applyLatentExceptions.
   */
  private IntList footerBorders = new IntList();

  /**
   * Replaced when style 0 is read. Until then the 10.5 starting value stands.
   */
  private float defaultFontSize = 10.5F;

  protected void readLatentStyles(Element paramElement) {
    String str1 = paramElement.attributeValue("deflockedstate");
    boolean bool1 = false;
    if (NameUtils.isTrue(str1))
      bool1 = true;
    String str2 = paramElement.attributeValue("latentstylecount");
    // A missing or unparseable count gives 0. A count of 0 or less adds nothing below.
    int k = NumberParser.parseInt(str2, 0);

    if (bool1) {
      // Capped at 4094, so every added index stays in the 0 to 4093 range used elsewhere.
      int count = Math.min(k, 4094);
      for (int m = 0; m < count; m++)
        this.footerBorders.add(m);
    }
    List localList = paramElement.elements("LSDEXCEPTION");
    int n = localList.size();
    for (int i1 = 0; i1 < n; i1++) {
      Element localElement = (Element)localList.get(i1);
      String str3 = localElement.attributeValue("name");
      String str4 = localElement.attributeValue("locked");
      if ((!ColorNames.hasText(str3)) || (!ColorNames.hasText(str4)))
        continue;
      // A first lookup returning 4094 gets a second try with false. Anything still outside 0 to
      // 4093 is skipped.
      int j = NameUtils.builtinIndexOf(str3.hashCode(), true);
      if (j == 4094)
        j = NameUtils.builtinIndexOf(str3.hashCode(), false);
      if ((j < 0) || (j >= 4094))
        continue;
      if (NameUtils.isTrue(str4)) {
        // Keeps each index once when the default lock already added it.
        if (!this.footerBorders.contains(j))
          this.footerBorders.add(j);
      }
      else
        this.footerBorders.remove(j);
    }
  }

  /**
   * Must run after the styles are read, since indexOfBuiltin only finds styles the writer already
   * has. lockedStyleIds may already hold ids from mso-style-locked; the contains check keeps each
   * id once.
   */
  protected void applyLatentExceptions() {
    int k = this.footerBorders.size();
    for (int m = 0; m < k; m++) {
      int n = this.footerBorders.get(m);
      int i1 = this.styleWriter.indexOfBuiltin(n);
      // A negative result means the writer has no such built-in style, so it is skipped.
      if ((i1 < 0) || 
        (this.lockedStyleIds.contains(i1))) {
        continue;
      }
      this.lockedStyleIds.add(i1);
    }

    // setLockedStyles is only called when at least one id is collected.
    if (this.lockedStyleIds.size() > 0)
      this.styleWriter.setLockedStyles(this.defaultStyle2, this.lockedStyleIds.toArray());
  }

  private void createNormalWebStyle()
  {
    this.currentEntry.isCharStyle = false;
    applyDefaults(this.currentEntry.attrs);
    applyDefaultColor(this.currentEntry.attrs, null);
    int i = this.entryCount++;

    // Mapping 94 to this slot lets a later readStyle call for 94 reuse the slot rather than
    // allocate a new one.
    this.fragmentById.put(94, i);
    // Attribute -271 carries the built-in index on every built-in entry. readStyle writes it the
    // same way.
    SprmUtil.setIntAttribute(this.currentEntry.attrs, -271, 94);

    String str = builtinName(94);
    this.currentEntry.name = str;
    this.indexByName.put(str, i);
    this.entryById.put(i, this.currentEntry);
    this.declaredRules.add(i);
  }

  /**
   * paramBoolean selects a paragraph style (true) or a character style (false). paramInt is the
   * built-in index. Each call ends by storing the entry and starting a fresh currentEntry, except
   * on the linked early return.
   */
  private void readStyle(AttributeSet paramAttributeSet, String paramString, boolean paramBoolean, int paramInt)
  {
    this.currentEntry.isCharStyle = (!paramBoolean);

    int i = paramInt;
    // Indices of 10 and above map through fragmentById, so one built-in style always lands in the
    // same slot. Below 10, the index itself is the slot.
    if (paramInt >= 10) {
      if (this.fragmentById.containsKey(paramInt)) {
        i = ((Integer)this.fragmentById.get(paramInt)).intValue();
      }
      else {
        i = this.entryCount++;
      }
    }

    // Only the first style with a given name claims it. A later duplicate keeps the earlier slot
    // in indexByName.
    if (!this.indexByName.containsKey(paramString)) {
      if (!paramBoolean) {
        String str1 = (String)paramAttributeSet.getAttribute("mso-style-link");

        // A linked character style is recorded only as a name mapping. The method returns before
        // anything goes into entryById or declaredRules.
        if (ColorNames.hasText(str1))
        {
          this.displayNames.put(str1, paramString);
          return;
        }
      }
      this.currentEntry.name = paramString;
      this.indexByName.put(paramString, i);
    }

    if (paramBoolean) {
      // Headings and a few HTML styles start from the defaults; other paragraph styles reuse "Normal (Web)"
      if ((this.savedFontData == null) || (paramInt == 0) || (paramInt == 1) || 
        (paramInt == 2) || (paramInt == 3) || (paramInt == 4) || 
        (paramInt == 5) || (paramInt == 6) || (paramInt == 96) || 
        (paramInt == 101)) {
        applyDefaults(this.currentEntry.attrs);
        applyDefaultColor(this.currentEntry.attrs, null);
      } else {
        // Cloned so that no entry shares its array with the snapshot.
        this.currentEntry.attrs.setData((short[])this.savedFontData.clone());
      }

      // Heading defaults: levels 1 to 6 get bold and sizes of 24, 18, 13.5, 12, 10 and 7.5. Levels
      // 7 to 9 only get an outline level. The parsed attributes below can override all of this.
      if (paramInt == 1) {
        this.styleWriter.setFontSize(this.currentEntry.attrs, 24.0F);
        this.styleWriter.setBold(this.currentEntry.attrs, true);
        this.styleWriter.setSpaceBefore(this.currentEntry.attrs, 18.0F);
        this.styleWriter.setOutlineLevel(this.currentEntry.attrs, 1);
      }
      else if (paramInt == 2) {
        this.styleWriter.setFontSize(this.currentEntry.attrs, 18.0F);
        this.styleWriter.setBold(this.currentEntry.attrs, true);
        this.styleWriter.setOutlineLevel(this.currentEntry.attrs, 2);
      }
      else if (paramInt == 3) {
        this.styleWriter.setFontSize(this.currentEntry.attrs, 13.5F);
        this.styleWriter.setBold(this.currentEntry.attrs, true);
        this.styleWriter.setOutlineLevel(this.currentEntry.attrs, 3);
      }
      else if (paramInt == 4) {
        this.styleWriter.setFontSize(this.currentEntry.attrs, 12.0F);
        this.styleWriter.setBold(this.currentEntry.attrs, true);
        this.styleWriter.setOutlineLevel(this.currentEntry.attrs, 4);
      }
      else if (paramInt == 5) {
        this.styleWriter.setFontSize(this.currentEntry.attrs, 10.0F);
        this.styleWriter.setBold(this.currentEntry.attrs, true);
        this.styleWriter.setOutlineLevel(this.currentEntry.attrs, 5);
      }
      else if (paramInt == 6) {
        this.styleWriter.setFontSize(this.currentEntry.attrs, 7.5F);
        this.styleWriter.setBold(this.currentEntry.attrs, true);
        this.styleWriter.setOutlineLevel(this.currentEntry.attrs, 6);
      }
      else if (paramInt == 7) {
        this.styleWriter.setOutlineLevel(this.currentEntry.attrs, 7);
      }
      else if (paramInt == 8) {
        this.styleWriter.setOutlineLevel(this.currentEntry.attrs, 8);
      }
      else if (paramInt == 9) {
        this.styleWriter.setOutlineLevel(this.currentEntry.attrs, 9);
      }

      parseParagraph(paramAttributeSet, this.currentEntry.attrs, i + 2, false);

      this.currentEntry.styleSource = this.defaultStyleSource;

      applyCharAttributes(paramAttributeSet, this.currentEntry.attrs, true, true, false);

      // The snapshot is taken after parsing, so inheriting styles get the fully parsed "Normal
      // (Web)". It only helps styles read after 94.
      if (paramInt == 94)
        this.savedFontData = this.currentEntry.attrs.getData(this.docContext);
    }
    else {
      applyCharAttributes(paramAttributeSet, this.currentEntry.attrs, false, true, false);
    }

    // This overwrites the name from the first-use branch. Both the given name and the built-in
    // name then point to slot i in indexByName.
    if ((paramInt >= 0) && (paramInt < 4094)) {
      if (!this.fragmentById.containsKey(paramInt)) {
        this.fragmentById.put(paramInt, i);
      }
      SprmUtil.setIntAttribute(this.currentEntry.attrs, -271, paramInt);

      String str2 = builtinName(paramInt);
      this.currentEntry.name = str2;
      this.indexByName.put(str2, i);
    }

    if (paramInt == 0) {
      this.defaultStyle = this.currentEntry.attrs;
      // Example: size 12, line spacing 1.0 and -293 equal to 150 give 12 * 1.0 + 2 * 150 / 100 =
      // 15.0. The 100.0F divisor keeps the division in float.
      this.defaultFontSize = (this.styleWriter.getFontSize(this.defaultStyle) * this.styleWriter.getLineSpacing(this.defaultStyle) + 2 * this.styleWriter.getIntAttribute(this.defaultStyle, -293) / 100.0F);
    }

    String str3 = (String)paramAttributeSet.getAttribute("mso-style-parent");

    if (ColorNames.hasText(str3)) {
      this.currentEntry.parentName = str3;
    }

    String str4 = (String)paramAttributeSet.getAttribute("mso-style-next");

    if (ColorNames.hasText(str4)) {
      this.currentEntry.nextName = str4;
    }

    String str5 = (String)paramAttributeSet.getAttribute("mso-style-name");

    // Comes after the built-in naming, so an explicit mso-style-name always wins for
    // currentEntry.name.
    if (ColorNames.hasText(str5)) {
      this.currentEntry.name = str5;
    }

    String str6 = (String)paramAttributeSet.getAttribute("mso-style-update");

    // Exact, case-sensitive match. Any other value leaves autoUpdate unchanged.
    if ((ColorNames.hasText(str6)) && ("auto".equals(str6))) {
      this.currentEntry.autoUpdate = true;
    }

    String str7 = (String)paramAttributeSet.getAttribute("mso-style-locked");

    if ((ColorNames.hasText(str7)) && ("yes".equals(str7))) {
      this.lockedStyleIds.add(i);
    }

    this.entryById.put(i, this.currentEntry);
    // The same slot can be read twice, for example style 94 after createNormalWebStyle. This keeps
    // declaredRules free of duplicates.
    if (!this.declaredRules.contains(i)) {
      this.declaredRules.add(i);
    }
    this.currentEntry = new TextProps();
  }

  // Display name of a built-in style, by its built-in index
  private String builtinName(int paramInt)
  {
    // Indices without a case return "". readStyle then uses that as a name key, so all such styles
    // share one indexByName entry, and the last one wins.
    String str = "";
    switch (paramInt) {
    case 0:
      str = "正文"; break;
    case 1:
      str = "标题 1"; break;
    case 2:
      str = "标题 2"; break;
    case 3:
      str = "标题 3"; break;
    case 4:
      str = "标题 4"; break;
    case 5:
      str = "标题 5"; break;
    case 6:
      str = "标题 6"; break;
    case 7:
      str = "标题 7"; break;
    case 8:
      str = "标题 8"; break;
    case 9:
      str = "标题 9"; break;
    case 10:
      str = "索引 1"; break;
    case 11:
      str = "索引 2"; break;
    case 12:
      str = "索引 3"; break;
    case 13:
      str = "索引 4"; break;
    case 14:
      str = "索引 5"; break;
    case 15:
      str = "索引 6"; break;
    case 16:
      str = "索引 7"; break;
    case 17:
      str = "索引 8"; break;
    case 18:
      str = "索引 9"; break;
    case 19:
      str = "目录 1"; break;
    case 20:
      str = "目录 2"; break;
    case 21:
      str = "目录 3"; break;
    case 22:
      str = "目录 4"; break;
    case 23:
      str = "目录 5"; break;
    case 24:
      str = "目录 6"; break;
    case 25:
      str = "目录 7"; break;
    case 26:
      str = "目录 8"; break;
    case 27:
      str = "目录 9"; break;
    case 28:
      str = "正文缩进"; break;
    case 29:
      str = "脚注文本"; break;
    case 30:
      str = "批注文字"; break;
    case 31:
      str = "页眉"; break;
    case 32:
      str = "页脚"; break;
    case 33:
      str = "索引标题"; break;
    case 34:
      str = "题注"; break;
    case 35:
      str = "图表目录"; break;
    case 36:
      str = "收信人地址"; break;
    case 37:
      str = "寄信人地址"; break;
    case 38:
      str = "脚注引用"; break;
    case 39:
      str = "批注引用"; break;
    case 40:
      str = "行号"; break;
    case 41:
      str = "页码"; break;
    case 42:
      str = "尾注引用"; break;
    case 43:
      str = "尾注文本"; break;
    case 44:
      str = "引文目录"; break;
    case 45:
      str = "宏文本"; break;
    case 46:
      str = "引文目录标题"; break;
    case 47:
      str = "列表"; break;
    case 48:
      str = "列表项目符号"; break;
    case 49:
      str = "列表编号"; break;
    case 50:
      str = "列表 2"; break;
    case 51:
      str = "列表 3"; break;
    case 52:
      str = "列表 4"; break;
    case 53:
      str = "列表 5"; break;
    case 54:
      str = "列表项目符号 2"; break;
    case 55:
      str = "列表项目符号 3"; break;
    case 56:
      str = "列表项目符号 4"; break;
    case 57:
      str = "列表项目符号 5"; break;
    case 58:
      str = "列表编号 2"; break;
    case 59:
      str = "列表编号 3"; break;
    case 60:
      str = "列表编号 4"; break;
    case 61:
      str = "列表编号 5"; break;
    case 62:
      str = "标题"; break;
    case 63:
      str = "结束语"; break;
    case 64:
      str = "签名"; break;
    case 66:
      str = "正文文本"; break;
    case 67:
      str = "正文文本缩进"; break;
    case 68:
      str = "列表接续"; break;
    case 69:
      str = "列表接续 2"; break;
    case 70:
      str = "列表接续 3"; break;
    case 71:
      str = "列表接续 4"; break;
    case 72:
      str = "列表接续 5"; break;
    case 73:
      str = "信息标题"; break;
    case 74:
      str = "副标题"; break;
    case 75:
      str = "称呼"; break;
    case 76:
      str = "日期"; break;
    case 77:
      str = "正文首行缩进"; break;
    case 78:
      str = "正文首行缩进 2"; break;
    case 79:
      str = "注释标题"; break;
    case 80:
      str = "正文文本 2"; break;
    case 81:
      str = "正文文本 3"; break;
    case 82:
      str = "正文文本缩进 2"; break;
    case 83:
      str = "正文文本缩进 3"; break;
    case 84:
      str = "文本块"; break;
    case 85:
      str = "超链接"; break;
    case 86:
      str = "已访问的超链接"; break;
    case 87:
      str = "要点"; break;
    case 88:
      str = "强调"; break;
    case 89:
      str = "文档结构图"; break;
    case 90:
      str = "纯文本"; break;
    case 91:
      str = "电子邮件签名"; break;
    case 94:
      str = "普通(网站)"; break;
    case 95:
      str = "HTML 缩写"; break;
    case 96:
      str = "HTML 地址"; break;
    case 97:
      str = "HTML 引文"; break;
    case 98:
      str = "HTML 代码"; break;
    case 99:
      str = "HTML 定义"; break;
    case 100:
      str = "HTML 键盘"; break;
    case 101:
      str = "HTML 预设格式"; break;
    case 102:
      str = "HTML 样本"; break;
    case 103:
      str = "HTML 打字机"; break;
    case 104:
      str = "HTML 变量"; break;
    case 106:
      str = "批注主题"; break;
    case 153:
      str = "批注框文本"; break;
    case 156:
      str = "占位符文本"; break;
    case 157:
      str = "无间隔"; break;
    case 159:
      str = "列出段落"; break;
    case 180:
      str = "引用"; break;
    case 181:
      str = "明显引用"; break;
    case 260:
      str = "不明显强调"; break;
    case 261:
      str = "明显强调"; break;
    case 262:
      str = "不明显参考"; break;
    case 263:
      str = "明显参考"; break;
    case 264:
      str = "书籍标题"; break;
    case 265:
      str = "书目"; break;
    case 266:
      str = "TOC 标题";
    }

    return str;
  }

  protected void applyDocumentDefaults()
  {
    this.styleWriter.setSnapToGrid(this.defaultStyle2, false);
    this.styleWriter.setShowGrid(this.defaultStyle2, false);
    this.styleWriter.setGridHorizontalSpacing(this.defaultStyle2, 9.0F);
    this.styleWriter.setGridVerticalSpacing(this.defaultStyle2, 9.0F);
    this.styleWriter.setGridOriginType(this.defaultStyle2, 0);
    this.styleWriter.setGridHorizontalEvery(this.defaultStyle2, 1);
    this.styleWriter.setGridVerticalEvery(this.defaultStyle2, 1);
    this.styleWriter.setGridOriginX(this.defaultStyle2, 99.2F);
    this.styleWriter.setGridOriginY(this.defaultStyle2, 85.05F);
    this.styleWriter.setTrackRevisions(this.defaultStyle2, false);
    this.styleWriter.setShowRevisions(this.defaultStyle2, false);
    this.styleWriter.setProtected(this.defaultStyle2, false);
    this.styleWriter.setEmbedFonts(this.defaultStyle2, false);
    this.styleWriter.setAutoHyphenation(this.defaultStyle2, false);
    this.styleWriter.setWidowControl(this.defaultStyle2, true);
    this.styleWriter.setEvenOddHeaders(this.defaultStyle2, false);

    this.styleWriter.setCompatibleLayout(this.defaultStyle2, true);

    // The same value goes to both the ShapeStyle type and setCompatMode, so the two settings
    // always agree.
    int s = 2;

    // Files ending in ".doc" get compatibility mode 0
    if ((ColorNames.hasText(this.elementName)) && 
      (this.elementName.toLowerCase().endsWith(".doc"))) {
      s = 0;
    }

    ShapeStyle localShapeStyle = new ShapeStyle();
    localShapeStyle.setType(s);

    this.styleWriter.setCompatSettings(this.defaultStyle2, localShapeStyle);

    this.styleWriter.setCompatMode(this.defaultStyle2, s); }

  private void readPageSetup(AttributeSet paramAttributeSet) {
    String str1 = (String)paramAttributeSet.getAttribute("mso-page-border-surround-header");

    // A missing attribute counts as enabled. Only an explicit "no", in any case, turns it off.
    if (!"no".equalsIgnoreCase(str1)) {
      this.styleWriter.setBorderSurroundHeader(this.defaultStyle2, true);
    }

    if (!"no".equalsIgnoreCase(str1)) {
      this.styleWriter.setBorderSurroundFooter(this.defaultStyle2, true);
    }

    String str2 = (String)paramAttributeSet.getAttribute("mso-page-border-aligned");

    if ("yes".equalsIgnoreCase(str2)) {
      this.styleWriter.setBorderAlignWithText(this.defaultStyle2, true);
    }

    str2 = (String)paramAttributeSet.getAttribute("mso-facing-pages");
    // Matches a prefix and is case-sensitive, unlike the equalsIgnoreCase checks above.
    if ((ColorNames.hasText(str2)) && (str2.startsWith("yes"))) {
      this.styleWriter.setFacingPages(this.defaultStyle2, true);
    }
    str2 = (String)paramAttributeSet.getAttribute("mso-gutter-position");
    if ((ColorNames.hasText(str2)) && (str2.startsWith("top"))) {
      // currentMode only changes here, and only to 1.
      this.currentMode = 1;
      this.styleWriter.setGutterPosition(this.defaultStyle2, 1);
    }

    str2 = (String)paramAttributeSet.getAttribute("mso-mirror-margins");
    if ((ColorNames.hasText(str2)) && (str2.startsWith("yes"))) {
      this.styleWriter.setMirrorMargins(this.defaultStyle2, 1);
    }

    // Defaults must be written before the explicit endnote and footnote values below. Otherwise
    // they would overwrite what was parsed.
    applySectionDefaults(this.baseStyle);

    str2 = (String)paramAttributeSet.getAttribute("mso-endnote-position");

    if ((ColorNames.hasText(str2)) && ("end-of-section".equals(str2))) {
      this.styleWriter.setEndnotePosition(this.defaultStyle2, 0);
    }

    readFootnoteSettings(paramAttributeSet, this.baseStyle);
  }

  private void applySectionDefaults(AttributeSet2 paramAttributeSet2)
  {
    this.styleWriter.setFootnotePosition(paramAttributeSet2, 0);

    this.styleWriter.setFootnoteRestart(paramAttributeSet2, 0);
    this.styleWriter.setFootnoteStart(paramAttributeSet2, 1);

    this.styleWriter.setFootnoteNumberStyle(paramAttributeSet2, 0);

    // Endnote position goes to defaultStyle2, not the passed set. mso-endnote-position then
    // switches it to 0.
    this.styleWriter.setEndnotePosition(this.defaultStyle2, 1);

    this.styleWriter.setEndnoteRestart(paramAttributeSet2, 0);
    this.styleWriter.setEndnoteStart(paramAttributeSet2, 1);

    this.styleWriter.setEndnoteNumberStyle(paramAttributeSet2, 2); }

  private void readFootnoteSettings(AttributeSet paramAttributeSet, AttributeSet2 paramAttributeSet2) {
    String str = (String)paramAttributeSet.getAttribute("mso-footnote-position");

    if ((ColorNames.hasText(str)) && ("beneath-text".equals(str))) {
      this.styleWriter.setFootnotePosition(paramAttributeSet2, 1);
    }
    str = (String)paramAttributeSet.getAttribute("mso-footnote-numbering-style");

    if (ColorNames.hasText(str)) {
      this.styleWriter.setFootnoteNumberStyle(paramAttributeSet2, getListNumberStyle(str));
    }
    str = (String)paramAttributeSet.getAttribute("mso-footnote-numbering-start");

    if (ColorNames.hasText(str)) {
      // An unparseable start falls back to 1, the default set in applySectionDefaults.
      this.styleWriter.setFootnoteStart(paramAttributeSet2, NumberParser.parseInt(str, 1));
    }

    str = (String)paramAttributeSet.getAttribute("mso-footnote-numbering-restart");
    if (ColorNames.hasText(str)) {
      // Unrecognised restart values leave the default of 0 from applySectionDefaults.
      if ("each-section".equals(str)) {
        this.styleWriter.setFootnoteRestart(paramAttributeSet2, 1);
      }
      else if ("each-page".equals(str)) {
        this.styleWriter.setFootnoteRestart(paramAttributeSet2, 2);
      }
    }

    str = (String)paramAttributeSet.getAttribute("mso-endnote-numbering-style");

    if (ColorNames.hasText(str)) {
      this.styleWriter.setEndnoteNumberStyle(paramAttributeSet2, getListNumberStyle(str));
    }

    str = (String)paramAttributeSet.getAttribute("mso-endnote-numbering-start");

    if (ColorNames.hasText(str)) {
      this.styleWriter.setEndnoteStart(paramAttributeSet2, NumberParser.parseInt(str, 1));
    }

    str = (String)paramAttributeSet.getAttribute("mso-endnote-numbering-restart");

    // Only "each-section" is recognised for endnotes. Every other value keeps restart at 0.
    if ((ColorNames.hasText(str)) && ("each-section".equals(str)))
      this.styleWriter.setEndnoteRestart(paramAttributeSet2, 1);
  }
}
