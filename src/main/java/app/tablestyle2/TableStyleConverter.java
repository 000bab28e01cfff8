/*
 * Reads DrawingML table style lists into the book's attribute table, writes them back out as
 * tblStyleLst XML, and applies a chosen table style to the cells of a table shape. On import,
 * readTableStyles stores each tblStyle subtree by styleId, and getStyleIndex and buildStyle later
 * walk one into a 39-slot array of attribute references, holding text, border and fill for 13
 * regions, inside an ObjectProperties registered with the document. On export, getStyleListElement
 * creates the list root and exportStyleId appends one tblStyle per style number, turning the
 * gallery's property tables back into elements. Style numbers from 500 name presets by their
 * position in ColorNames.TABLE_STYLE_IDS, and custom ones are numbered from 1000. The id maps and
 * caches shared by these paths live until release clears them.
 */
package app.tablestyle2;

import game.commonkit.AttrStyleApplier;
import game.commonkit.ColorUtil;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.uof.handlers.NameUtils;
import emo.spreadsheet.SheetContent;

import app.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.StyleUtil;
import app.style2.WpDocument;
import app.numfmt.NumberParser;
import app.office.common.ParseUtil;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.office.ooxml.ColorParser;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.SlideTextParser;
import app.office.ooxml.ThemeLoader;
import app.docx.drawing.DrawingUtils;
import app.drawing.reader.ObjectLayouter;
import app.xml.nodes.NodeListParser;
import app.doc.field.FormatUtils;
import app.layout.AlignParams;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.doc.model.DocumentModel;
import app.book.model.BookModel;
import app.sheet.edit4.TableObject;
import app.sheet.style.CellFormat;
import app.sheet.style.CellStyle;
import app.sheet.style.StyleRecordAdapter;
import app.sheet.tablestyle.StyleResult;
import app.sheet.tablestyle.StyleSpec;
import style.gallery.StyleGallery;
import app.format2.IntList;
import app.shape.ShapeObject;
import app.shape.draw.ArrayUtils2;
import app.props.ColorScheme;
import app.props.ObjectProperties;

import java.awt.Color;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.XmlPullParser;

/**
 * An instance is set up either with the DrawingContext that the reading methods call through
 * wbContext, or with the ThemeLoader and list root that exportStyleId writes into; each method
 * needs the matching constructor.
 */
public class TableStyleConverter {
   private DrawingContext wbContext;
   private DoorData document;
   private AttrTable attributeLib;
   private BookModel bookModel;
   private ThemeLoader styleSheet;
   /**
    * Stored tblStyle subtrees keyed by styleId, filled by readTableStyles and walked later by
    * buildStyle.
    */
   private HashMap parsedStyleMap;
   /**
    * Maps a styleId to its style number once the style has been built, so each stored tblStyle is
    * registered with the document only once.
    */
   private HashMap styleResultCache;
   /**
    * Maps custom (non-preset) ids to numbers, so repeated lookups of one id get the same number.
    */
   private HashMap styleIdMap;
   /**
    * Next number handed to a custom style; starting at 1000 keeps custom numbers apart from preset
    * numbers, which start at 500.
    */
   private int nextStyleIndex = 1000;
   /**
    * The tblStyleLst element that exportStyleId appends to; created lazily by getStyleListElement.
    */
   private Element styleListRoot;
   /**
    * DrawingML main namespace with prefix a, set by getStyleListElement and given to every element
    * that addChildElement creates.
    */
   private Namespace drawingNamespace;
   /**
    * Export cache from style number to the styleId string already written for it.
    */
   private HashMap styleIdByIndex;
   /**
    * Style number to the braced upper-case random GUID given to a non-preset style, so one number
    * keeps one GUID between the list's def attribute and its tblStyle element.
    */
   private HashMap generatedGuids;

   public TableStyleConverter() {
   }

   /**
    * Import-side setup: the workbook context supplies the theme loader, and the book supplies the
    * attribute table and document that buildStyle registers styles into.
    */
   public TableStyleConverter(BookModel _bookModel, DrawingContext _wbContext) {
      this.bookModel = _bookModel;
      this.wbContext = _wbContext;
      this.styleSheet = _wbContext.getPropertiesLoader();
      this.attributeLib = _bookModel.getAttrTable();
      this.document = _bookModel.getDoorData();
   }

   /**
    * Export-side setup. Creating the style list root here lets exportStyleId append to it straight
    * away. wbContext stays null, so the reading methods cannot be used on an instance built this
    * way.
    */
   public TableStyleConverter(BookModel _bookModel, ThemeLoader _styleSheet) {
      this.bookModel = _bookModel;
      this.attributeLib = this.bookModel.getAttrTable();
      this.styleSheet = _styleSheet;
      this.getStyleListElement();
   }

   /**
    * Walks the stream until end of document (event 1) and reacts only to start tags (event 2). A
    * def attribute that names a preset sets the book's default to 500 plus its position. tblStyle
    * bodies are stored by styleId; custom ones are built at once, while presets wait until
    * getStyleIndex asks for them. Any exception is logged and ends the scan.
    */
   public void readTableStyles(XmlPullParser _parser) {
      try {
         while(_parser.next() != 1) {
            if(_parser.getEventType() == 2) {
               NodeListParser _p;
               if(_parser.equalsName("tblStyleLst")) {
                  String _info = _parser.getAttributeValue("def");
                  if(ParseUtil.hasText(_info)) {
                     // For example, a def matching the fourth entry of TABLE_STYLE_IDS sets
                     // default style 503.
                     int presetIndex = NameUtils.indexOf(ColorNames.TABLE_STYLE_IDS, _info);
                     if(presetIndex >= 0) {
                        this.bookModel.setDefaultTableStyle(500 + presetIndex);
                     } else {
                        // A custom default id only receives a number here; the book's default
                        // style is left unchanged.
                        this.styleIdMap = new HashMap();
                        this.styleIdMap.put(_info, this.nextStyleIndex++);
                     }
                  }
               } else if(_parser.equalsName("tblStyle")) {
                  String styleId = _parser.getAttributeValue("styleId");
                  if(ParseUtil.hasText(styleId)) {
                     if(this.parsedStyleMap == null) {
                        this.parsedStyleMap = new HashMap();
                     }

                     if(_parser instanceof XmlPullParser) {
                        // The tblStyle subtree is wrapped in a NodeListParser that buildStyle
                        // later walks with next(), after this loop has moved on.
                        _p = new NodeListParser((KXmlParser)_parser, "tblStyle");
                     } else {
                        _p = new NodeListParser((NodeListParser)_parser, "tblStyle");
                     }

                     this.parsedStyleMap.put(styleId, _p);
                     // Only ids missing from the preset table are built eagerly.
                     if(NameUtils.indexOf(ColorNames.TABLE_STYLE_IDS, styleId) == -1) {
                        this.getStyleIndex(styleId);
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         ObjectLayouter.logException(e);
      }

   }

   /**
    * Returns -1 for a blank id, the cached number for a style already built, and otherwise calls
    * buildStyle. Ids with no stored tblStyle are not cached, so each call for them goes through
    * buildStyle again, which returns the same number through styleIdMap or the preset position.
    */
   public int getStyleIndex(String info) {
      return ParseUtil.hasText(info)?(this.styleResultCache != null && this.styleResultCache.get(info) != null?(Integer)this.styleResultCache.get(info):this.buildStyle(info)):-1;
   }

   /**
    * Picks the style number first: preset ids get 500 plus their position, and custom ids reuse or
    * take a number through styleIdMap. If a tblStyle body was stored for the id, it is read into
    * an ObjectProperties saved in the document and in the style gallery; otherwise only the number
    * is returned. Returns -1 if anything throws.
    */
   private int buildStyle(String styleId) {
      try {
         int m;
         int index = NameUtils.indexOf(ColorNames.TABLE_STYLE_IDS, styleId);
         if(index == -1) {
            if(this.styleIdMap == null) {
               this.styleIdMap = new HashMap();
            }

            if(this.styleIdMap.get(styleId) != null) {
               m = (Integer)this.styleIdMap.get(styleId);
            } else {
               m = this.nextStyleIndex++;
               this.styleIdMap.put(styleId, m);
            }
         } else {
            // For example, the id at position 12 of TABLE_STYLE_IDS becomes style 512.
            m = index + 500;
         }

         NodeListParser nodeParser = null;
         if(this.parsedStyleMap != null) {
            nodeParser = (NodeListParser)this.parsedStyleMap.get(styleId);
         }

         // With no stored body, nothing is registered and the id is not cached.
         if(nodeParser != null) {
            if(this.styleResultCache == null) {
               this.styleResultCache = new HashMap();
            }

            // Caching before the body is parsed means any later lookup for this id returns m
            // without reading the body again.
            this.styleResultCache.put(styleId, m);
            ObjectProperties props = new ObjectProperties();
            props.setSubtypeCode(m);
            props.setDataSource(this.attributeLib);
            props.setPendingRestore(true);
            props.setCaption(nodeParser.getAttributeValue("styleName"));
            // Grid styles are registered hidden.
            props.setVisible(!StyleGallery.isGridStyle(m));
            int recordLength = props.getRecordLength();
            // The slot index that getFlags returns for this record length is where setAt stores
            // the properties, and that index is kept as the type code.
            index = this.document.getFlags(recordLength);
            this.document.setAt(recordLength, index, props);
            props.setTypeCode(index);
            int[] _primaryRefs = null;
            // three attribute slots (text, border, fill) for each of the 13 table regions
            int[] _secondaryRefs = new int[39];
            // -1 marks a slot that the tblStyle does not define.
            ArrayUtils2.fillInts(_secondaryRefs, -1);

            // Reads until the closing tblStyle tag (event 3). Each region element maps to a fixed
            // region number r and fills slots 3r to 3r+2, so nwCell fills 0-2 and wholeTbl fills
            // 36-38.
            while(nodeParser.next() != 3 || !nodeParser.equalsName("tblStyle")) {
               if(nodeParser.getEventType() == 2) {
                  if(nodeParser.equalsName("wholeTbl")) {
                     this.readCellRegion(nodeParser, _secondaryRefs, 12);
                  } else if(nodeParser.equalsName("band2H")) {
                     this.readCellRegion(nodeParser, _secondaryRefs, 11);
                  } else if(nodeParser.equalsName("band1H")) {
                     this.readCellRegion(nodeParser, _secondaryRefs, 10);
                  } else if(nodeParser.equalsName("band2V")) {
                     this.readCellRegion(nodeParser, _secondaryRefs, 9);
                  } else if(nodeParser.equalsName("band1V")) {
                     this.readCellRegion(nodeParser, _secondaryRefs, 8);
                  } else if(nodeParser.equalsName("lastCol")) {
                     this.readCellRegion(nodeParser, _secondaryRefs, 7);
                  } else if(nodeParser.equalsName("firstCol")) {
                     this.readCellRegion(nodeParser, _secondaryRefs, 6);
                  } else if(nodeParser.equalsName("lastRow")) {
                     this.readCellRegion(nodeParser, _secondaryRefs, 5);
                  } else if(nodeParser.equalsName("firstRow")) {
                     this.readCellRegion(nodeParser, _secondaryRefs, 4);
                  } else if(nodeParser.equalsName("seCell")) {
                     this.readCellRegion(nodeParser, _secondaryRefs, 3);
                  } else if(nodeParser.equalsName("neCell")) {
                     this.readCellRegion(nodeParser, _secondaryRefs, 2);
                  } else if(nodeParser.equalsName("swCell")) {
                     this.readCellRegion(nodeParser, _secondaryRefs, 1);
                  } else if(nodeParser.equalsName("nwCell")) {
                     this.readCellRegion(nodeParser, _secondaryRefs, 0);
                  } else if(nodeParser.equalsName("tblBg")) {
                     // tblBg yields a separate two-entry array (fill ref, effect ref) that becomes
                     // the primary refs; it stays null when the style has no tblBg.
                     _primaryRefs = this.readBackgroundRefs(nodeParser);
                  }
               }
            }

            props.setPrimaryRefs(_primaryRefs);
            props.setSecondaryRefs(_secondaryRefs);
            // The gallery entry is keyed by the style number, the same m that getStyleIndex
            // returns to callers.
            StyleGallery.putDocStyle(this.document, m, props);
         }

         return m;
      } catch (Exception e) {
         return -1;
      }
   }

   /**
    * Reads one region element up to its own end tag, sending tcTxStyle to the region's text slot
    * and tcStyle to its border and fill slots.
    */
   private void readCellRegion(XmlPullParser _parser, int[] _refs, int _startIndex) throws Exception {
      String _start = _parser.getNameINS();

      while(_parser.next() != 3 || !_parser.equalsName(_start)) {
         if(_parser.getEventType() == 2) {
            if(_parser.equalsName("tcTxStyle")) {
               this.readTextStyle(_parser, _refs, _startIndex);
            } else if(_parser.equalsName("tcStyle")) {
               this.readBorders(_parser, _refs, _startIndex);
            }
         }
      }

   }

   /**
    * Builds a region's text attributes. b="on" and i="on" become flag 1 under keys -306 and -305,
    * which writeTextStyle reads back. Colour children are read as font colours, and latin, ea and
    * cs typefaces are added to the attribute table and referenced under 106, 107 and 108. The
    * result goes into slot _baseIndex*3 only when at least one attribute was set; otherwise that
    * slot keeps -1.
    */
   private void readTextStyle(XmlPullParser nodeParser, int[] borderInfo, int _baseIndex) throws Exception {
      short[] _targetAttrs = new short[0];
      String value = nodeParser.getAttributeValue("b");
      if("on".equalsIgnoreCase(value)) {
         _targetAttrs = DoorsUtil.setValue(_targetAttrs, -306, 1, false);
      }

      value = nodeParser.getAttributeValue("i");
      if("on".equalsIgnoreCase(value)) {
         _targetAttrs = DoorsUtil.setValue(_targetAttrs, -305, 1, false);
      }

      // set while inside font/fontRef, whose colours are not the text colour
      byte inFont = 0;
      SlideTextParser textParser = this.wbContext.getRenderer();
      String typeface = null;

      while(nodeParser.next() != 3 || !nodeParser.equalsName("tcTxStyle")) {
         if(nodeParser.getEventType() == 2) {
            // An element whose name ends in Clr, outside font or fontRef, is the text colour
            // itself.
            if(nodeParser.getName().endsWith("Clr") && inFont == 0) {
               _targetAttrs = this.readStyleRef(nodeParser, _targetAttrs, true, true);
            } else if(!nodeParser.equalsName("font") && !nodeParser.equalsName("fontRef")) {
               if(nodeParser.equalsName("latin")) {
                  typeface = textParser.readFontFace(nodeParser);
                  if(ParseUtil.hasText(typeface)) {
                     _targetAttrs = DoorsUtil.setValue(_targetAttrs, 106, this.attributeLib.addObject(typeface, 536870972), false);
                  }
               } else if(nodeParser.equalsName("ea")) {
                  typeface = textParser.readFontFace(nodeParser);
                  if(ParseUtil.hasText(typeface)) {
                     _targetAttrs = DoorsUtil.setValue(_targetAttrs, 107, this.attributeLib.addObject(typeface, 536870972), false);
                  }
               } else if(nodeParser.equalsName("cs")) {
                  typeface = textParser.readFontFace(nodeParser);
                  if(ParseUtil.hasText(typeface)) {
                     _targetAttrs = DoorsUtil.setValue(_targetAttrs, 108, this.attributeLib.addObject(typeface, 536870972), false);
                  }
               }
            } else {
               // Entering font or fontRef: colour children are ignored until the matching end tag
               // clears inFont again.
               inFont = 1;
            }
         } else if(nodeParser.getEventType() == 3 && (nodeParser.equalsName("font") || nodeParser.equalsName("fontRef"))) {
            inFont = 0;
         }
      }

      if(_targetAttrs.length > 0) {
         // For example, region 10 (band1H) stores its text reference at slot 30.
         borderInfo[_baseIndex * 3] = this.attributeLib.addAttrs(_targetAttrs, 268435469);
      }

   }

   /**
    * Reads a tcStyle element. Each tcBdr starts a fresh array, and readLineStyle turns each side's
    * line into a line-style reference kept under that side's key (left 53, right 54, top 52,
    * bottom 55, insideH 211, insideV 212). When tcBdr closes, the array goes into slot
    * _baseIndex*3+1. fill and fillRef store straight into slot _baseIndex*3+2.
    */
   private void readBorders(XmlPullParser nodeParser, int[] borderInfo, int _baseIndex) throws Exception {
      short[] _targetAttrs = null;

      while(nodeParser.next() != 3 || !nodeParser.equalsName("tcStyle")) {
         if(nodeParser.getEventType() == 2) {
            if(nodeParser.equalsName("tcBdr")) {
               _targetAttrs = new short[0];
            } else {
               int from = -1;
               if(nodeParser.equalsName("left")) {
                  from = this.readLineStyle(nodeParser);
                  // -1 means the side had neither ln nor lnRef, so no key is written for that
                  // side.
                  if(from != -1) {
                     _targetAttrs = DoorsUtil.setValue(_targetAttrs, 53, from, false);
                  }
               } else if(nodeParser.equalsName("right")) {
                  from = this.readLineStyle(nodeParser);
                  if(from != -1) {
                     _targetAttrs = DoorsUtil.setValue(_targetAttrs, 54, from, false);
                  }
               } else if(nodeParser.equalsName("top")) {
                  from = this.readLineStyle(nodeParser);
                  if(from != -1) {
                     _targetAttrs = DoorsUtil.setValue(_targetAttrs, 52, from, false);
                  }
               } else if(nodeParser.equalsName("bottom")) {
                  from = this.readLineStyle(nodeParser);
                  if(from != -1) {
                     _targetAttrs = DoorsUtil.setValue(_targetAttrs, 55, from, false);
                  }
               } else if(nodeParser.equalsName("insideH")) {
                  from = this.readLineStyle(nodeParser);
                  if(from != -1) {
                     _targetAttrs = DoorsUtil.setValue(_targetAttrs, 211, from, false);
                  }
               } else if(nodeParser.equalsName("insideV")) {
                  from = this.readLineStyle(nodeParser);
                  if(from != -1) {
                     _targetAttrs = DoorsUtil.setValue(_targetAttrs, 212, from, false);
                  }
               } else if(nodeParser.equalsName("fill")) {
                  // The fill element is a container here, so readFillProps reads its noFill or
                  // *Fill child.
                  _targetAttrs = this.readFillProps(nodeParser, null, false, false);
                  if(_targetAttrs != null && _targetAttrs.length > 0) {
                     borderInfo[_baseIndex * 3 + 2] = this.attributeLib.addAttrs(_targetAttrs, 268435479);
                  }
               } else if(nodeParser.equalsName("fillRef")) {
                  // idx is 1-based in the XML and is stored 0-based under -660, so idx="2" becomes
                  // 1; readStyleRef then appends the colour nested in the fillRef.
                  from = NumberParser.parseInt(nodeParser.getAttributeValue("idx"), 0) - 1;
                  _targetAttrs = DoorsUtil.setValue(new short[0], -660, from, false);
                  _targetAttrs = this.readStyleRef(nodeParser, _targetAttrs, false, false);
                  borderInfo[_baseIndex * 3 + 2] = this.attributeLib.addAttrs(_targetAttrs, 268435479);
               }
            }
         } else if(nodeParser.getEventType() == 3 && nodeParser.equalsName("tcBdr") && _targetAttrs != null && _targetAttrs.length > 0) {
            borderInfo[_baseIndex * 3 + 1] = this.attributeLib.addAttrs(_targetAttrs, 268435478);
         }
      }

   }

   /**
    * Reads one side element, such as left or top, up to its own end tag. An ln child gives full
    * line properties, and an lnRef gives a theme line index, 1-based in the XML and stored 0-based
    * under -659, plus its colour. Returns the attribute-table index of the result, or -1 when the
    * side held neither.
    */
   private int readLineStyle(XmlPullParser nodeParser) throws Exception {
      int _lineStyleId = -1;
      String _elementName = null;
      short[] _targetAttrs = null;
      _elementName = nodeParser.getNameINS();

      while(nodeParser.next() != 3 || !nodeParser.equalsName(_elementName)) {
         if(nodeParser.getEventType() == 2) {
            if(nodeParser.equalsName("ln")) {
               _targetAttrs = this.readLineProps(nodeParser);
            } else if(nodeParser.equalsName("lnRef")) {
               int from = NumberParser.parseInt(nodeParser.getAttributeValue("idx"), 0) - 1;
               _targetAttrs = DoorsUtil.setValue(new short[0], -659, from, false);
               _targetAttrs = this.readStyleRef(nodeParser, _targetAttrs, false, false);
            }
         }
      }

      // Both ln and lnRef produce a record of the same kind, so either can be referenced from the
      // border keys.
      if(_targetAttrs != null) {
         _lineStyleId = this.attributeLib.addAttrs(_targetAttrs, 268435484);
      }

      return _lineStyleId;
   }

   /**
    * Converts an ln element into line attributes. The width w is in EMU and is divided by 12700 to
    * give points. It is divided again by 3 for dbl and by 5 for tri, which writeBorders multiplies
    * back on export: 38100 EMU with cmpd="dbl" gives 3.0 pt, then 1.0. Cap, dash and join map to
    * small codes, and each key is written only when its value was recognised.
    */
   private short[] readLineProps(XmlPullParser nodeParser) throws Exception {
      short[] _targetAttrs = new short[0];
      float _lineWidth = -1.0F;
      String _lineStyle = nodeParser.getAttributeValue("w");
      if(ParseUtil.hasText(_lineStyle)) {
         int widthEmu = NumberParser.parseInt(_lineStyle, 9525);
         _lineWidth = (float)widthEmu / 12700.0F;
      }

      int compound = -1;
      _lineStyle = nodeParser.getAttributeValue("cmpd");
      if(ParseUtil.hasText(_lineStyle)) {
         if("dbl".equalsIgnoreCase(_lineStyle)) {
            compound = 1;
            // If w was absent, _lineWidth is -1 and stays negative after the division, so no width
            // key is written below.
            _lineWidth /= 3.0F;
         } else if("thickThin".equalsIgnoreCase(_lineStyle)) {
            compound = 2;
         } else if("thinThick".equalsIgnoreCase(_lineStyle)) {
            compound = 3;
         } else if("tri".equalsIgnoreCase(_lineStyle)) {
            compound = 4;
            _lineWidth /= 5.0F;
         }
      }

      byte cap = -1;
      _lineStyle = nodeParser.getAttributeValue("cap");
      if(ParseUtil.hasText(_lineStyle)) {
         // Cap values are compared case-sensitively, unlike cmpd and prstDash.
         if("rnd".equals(_lineStyle)) {
            cap = 1;
         } else if("sq".equals(_lineStyle)) {
            cap = 2;
         } else if("flat".equals(_lineStyle)) {
            cap = 0;
         }
      }

      int dash = -1;
      int join = -1;

      // Child elements carry the dash, the fill and the join; any child whose name ends in Fill is
      // read as the line's fill.
      while(nodeParser.next() != 3 || !nodeParser.equalsName("ln")) {
         if(nodeParser.getEventType() == 2) {
            if(nodeParser.equalsName("prstDash")) {
               String dashValue = nodeParser.getAttributeValue("val");
               if("solid".equalsIgnoreCase(dashValue)) {
                  dash = 0;
               } else if("sysDot".equalsIgnoreCase(dashValue)) {
                  dash = 1;
               } else if("sysDash".equalsIgnoreCase(dashValue)) {
                  dash = 2;
               } else if("dash".equalsIgnoreCase(dashValue)) {
                  dash = 3;
               } else if("dashDot".equalsIgnoreCase(dashValue)) {
                  dash = 4;
               } else if("lgDash".equalsIgnoreCase(dashValue)) {
                  dash = 5;
               } else if("lgDashDot".equalsIgnoreCase(dashValue)) {
                  dash = 6;
               } else if("lgDashDotDot".equalsIgnoreCase(dashValue)) {
                  dash = 7;
               }
            } else if(nodeParser.getName().endsWith("Fill")) {
               // With _inCell true, readFillProps treats this element itself as the fill instead
               // of scanning its children.
               _targetAttrs = this.readFillProps(nodeParser, _targetAttrs, false, true);
            } else if(nodeParser.equalsName("round")) {
               join = 1;
            } else if(nodeParser.equalsName("bevel")) {
               join = 2;
            } else if(nodeParser.equalsName("miter")) {
               join = 0;
            }
         }
      }

      // Keys -200, -201 and -202 are the ones writeBorders reads back for width, compound and
      // dash.
      if(_lineWidth >= 0.0F) {
         _targetAttrs = DoorsUtil.setFloat(_targetAttrs, -200, _lineWidth, false);
      }

      if(compound >= 0) {
         _targetAttrs = DoorsUtil.setValue(_targetAttrs, -201, compound, false);
      }

      if(dash >= 0) {
         _targetAttrs = DoorsUtil.setValue(_targetAttrs, -202, dash, false);
      }

      if(cap != -1) {
         _targetAttrs = DoorsUtil.setValue(_targetAttrs, -49, cap, false);
      }

      if(join >= 0) {
         _targetAttrs = DoorsUtil.setValue(_targetAttrs, -560, join, false);
      }

      return _targetAttrs;
   }

   /**
    * Reads tblBg into {fill ref, effect ref}, each staying -1 unless its child element appears.
    * idx values are 1-based in the XML and stored 0-based, so idx="3" becomes 2.
    */
   private int[] readBackgroundRefs(XmlPullParser nodeParser) throws Exception {
      int[] _refArray = new int[2];
      ArrayUtils2.fillInts(_refArray, -1);
      String _elementName = null;
      _elementName = nodeParser.getNameINS();

      while(nodeParser.next() != 3 || !nodeParser.equalsName(_elementName)) {
         if(nodeParser.getEventType() == 2) {
            short[] refAttrs;
            if(nodeParser.equalsName("fillRef")) {
               int fillIndex = NumberParser.parseInt(nodeParser.getAttributeValue("idx"), 1) - 1;
               refAttrs = DoorsUtil.setValue(new short[0], -660, fillIndex, false);
               refAttrs = this.readStyleRef(nodeParser, refAttrs, false, false);
               _refArray[0] = this.attributeLib.addAttrs(refAttrs, 268435479);
            } else if(nodeParser.equalsName("effectRef")) {
               int effectIndex = NumberParser.parseInt(nodeParser.getAttributeValue("idx"), 1) - 1;
               refAttrs = DoorsUtil.setValue(new short[0], -658, effectIndex, false);
               refAttrs = this.readStyleRef(nodeParser, refAttrs, false, false);
               _refArray[1] = this.attributeLib.addAttrs(refAttrs, 268435471);
            }
         }
      }

      return _refArray;
   }

   /**
    * Appends fill attributes to _targetAttrs. With _inCell false, the current element is a
    * container, such as fill, whose noFill or *Fill child is read. With _inCell true, the current
    * element is the fill itself. Fills go through DrawingUtils.readFill with scheme handling
    * switched off on the colour model and switched back on afterwards, and a brush alpha above 0
    * is copied under -232.
    */
   private short[] readFillProps(XmlPullParser nodeParser, short[] _targetAttrs, boolean _isStyleRef, boolean _inCell) throws Exception {
      if(_targetAttrs == null) {
         _targetAttrs = new short[0];
      }

      short[] _fillAttributes = null;
      String _elementName = nodeParser.getNameINS();
      int _refId;
      int alpha;
      if(!_inCell) {
         while(nodeParser.next() != 3 || !nodeParser.equalsName(_elementName)) {
            if(nodeParser.getEventType() == 2) {
               if(nodeParser.equalsName("noFill")) {
                  _fillAttributes = DoorsUtil.setValue(_fillAttributes, -660, -1, false);
               } else if(nodeParser.getName().endsWith("Fill")) {
                  this.wbContext.getModel().setIgnoreScheme(true);
                  _refId = DrawingUtils.readFill(this.attributeLib, 268435479, -1, this.wbContext, nodeParser, null, null, null, -1, true, true);
                  // clone gives a copy, so the edits below do not act on the array held in the
                  // attribute table.
                  _fillAttributes = (short[])this.attributeLib.getAttrs(268435479, _refId).clone();
                  ColorScheme brush = AttrStyleApplier.getBrushById(this.attributeLib, DoorsUtil.getValue(_fillAttributes, 193));
                  if(brush != null) {
                     int brushAlpha;
                     if((brushAlpha = brush.getAlphaPercent(0)) > 0) {
                        _fillAttributes = DoorsUtil.setValue(_fillAttributes, -232, brushAlpha, false);
                     }
                  }

                  this.wbContext.getModel().setIgnoreScheme(false);
               }
            }
         }
      } else {
         ColorScheme brush;
         if("noFill".equals(_elementName)) {
            // The no-fill key differs by mode: -659 here, -660 in the container branch.
            _fillAttributes = DoorsUtil.setValue(_fillAttributes, -659, -1, false);
         } else {
            this.wbContext.getModel().setIgnoreScheme(true);
            alpha = 0;
            _refId = DrawingUtils.readFill(this.attributeLib, 268435479, -1, this.wbContext, nodeParser, null, null, null, -1, true, true);
            _fillAttributes = (short[])this.attributeLib.getAttrs(268435479, _refId).clone();
            brush = AttrStyleApplier.getBrushById(this.attributeLib, DoorsUtil.getValue(_fillAttributes, 193));
            if(brush != null) {
               if((alpha = brush.getAlphaPercent(0)) > 0) {
                  _fillAttributes = DoorsUtil.setValue(_fillAttributes, -232, alpha, false);
               }
            }

            this.wbContext.getModel().setIgnoreScheme(false);
         }
      }

      if(_fillAttributes != null && _fillAttributes.length > 0) {
         _targetAttrs = StyleUtil.concat(_targetAttrs, _fillAttributes);
      }

      return _targetAttrs;
   }

   /**
    * Reads a colour element through the workbook's colour model and appends the result. A theme
    * colour is stored as a colour-scheme object added to the table, plus its alpha. A direct
    * colour is stored as RGB under -303 for fonts or -229 otherwise, with its alpha. The scheme
    * index is then written under -7 for fonts or -230 otherwise; writeTextStyle and writeColorRef
    * use it to choose between schemeClr and srgbClr.
    */
   private short[] readStyleRef(XmlPullParser nodeParser, short[] _targetAttrs, boolean _isFontColor, boolean _isCell) throws Exception {
      if(_targetAttrs == null) {
         _targetAttrs = new short[0];
      }

      short[] _schemeAttrs = new short[0];
      int _colorIndex = -1;
      ColorParser colorParser = this.wbContext.getModel();
      // Table-cell colours go through parseColorElement, and style-reference colours through
      // parseColor.
      if(_isCell) {
         colorParser.parseColorElement(nodeParser, null, -1, true, true);
      } else {
         colorParser.parseColor(nodeParser, null, -1, true, true);
      }

      _colorIndex = colorParser.getSchemeIndex();
      if(_colorIndex != -1) {
         ColorScheme _schemeObj = colorParser.getLastEffect();
         if(_schemeObj != null) {
            _schemeAttrs = DoorsUtil.setValue(_schemeAttrs, 193, this.attributeLib.addObject(_schemeObj, 536870986), false);
            int _alpha = _schemeObj.getAlphaPercent(0);
            if(_alpha > 0) {
               _schemeAttrs = DoorsUtil.setValue(_schemeAttrs, -232, _alpha, false);
            }
         }
      } else {
         Color _color = colorParser.getColor();
         int _alpha = colorParser.getAlpha();
         if(_color != null) {
            _schemeAttrs = DoorsUtil.setValue(_schemeAttrs, -232, _alpha, false);
            if(_isFontColor) {
               _schemeAttrs = DoorsUtil.setValue(_schemeAttrs, -303, _color.getRGB(), false);
            } else {
               _schemeAttrs = DoorsUtil.setValue(_schemeAttrs, -229, _color.getRGB(), false);
            }
         }
      }

      // Written even when _colorIndex is -1, so export can tell a direct colour from a theme
      // colour.
      int colorKey = _isFontColor?-7:-230;
      _schemeAttrs = DoorsUtil.setValue(_schemeAttrs, colorKey, _colorIndex, false);
      if(_schemeAttrs != null) {
         _targetAttrs = StyleUtil.concat(_targetAttrs, _schemeAttrs);
      }

      return _targetAttrs;
   }

   /**
    * Applies style arrayId[0] to a table shape when it is a gallery number, 500 or above; the
    * other entries of arrayId are option flags, stored on the table first. applyFillAttributes
    * gives the shape its fill, shadow and reflection. When arrayId[2] is 2, selected cells on the
    * last row get full per-cell styles from buildCellStyle. Every cell of the last row then gets
    * the border style from buildBorderStyle.
    */
   public void applyTableStyle(AlignParams _option, ShapeObject _shape, int[] arrayId, TableObject _graphObj, IntList selectedCells, Vector cellRanges) {
      _graphObj.getTableProps().setStyleOptions(arrayId);
      int styleId = arrayId[0];
      if(styleId >= 500) {
         _shape.setShapeStyleIndex(styleId);
         _shape.setShapeStyleType(4);
         StyleSpec gs = (StyleSpec)StyleGallery.getStyleById(_option, arrayId[0]);
         AttrTable lib = _shape.getShareAttLib();
         this.applyFillAttributes(_shape, gs, lib);
         CellRange range = _graphObj.getCellRange();
         // Bounds passed to buildBorderStyle: start row, start column, end row, and end column
         // minus one.
         int[] borderArray = new int[]{range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn() - 1};
         int rowCount = _graphObj.getRowCount();
         int colCount = _graphObj.getColumnCount();
         // The last row is fetched once; both passes below work only on its cells.
         ContainerNode _curRow = _graphObj.getRowAt(rowCount - 1);
         int lastRowCell = _curRow.getEntryCount();
         DocumentModel model = _graphObj.getDocumentModel();
         int previousStartRow = -1;
         int previousStartCol = -1;

         // selectedCells holds (row, column) pairs, so the index steps by two.
         for(int i = 0; i < selectedCells.size(); i += 2) {
            if(arrayId[2] == 2) {
               int _rowIndex = selectedCells.get(i);
               // Only cells on the last row are restyled in this loop.
               if(_rowIndex == rowCount - 1) {
                  int _colIndex = selectedCells.get(i + 1);
                  int count = cellRanges.size();

                  for(int _cellDecorator = 0; _cellDecorator < count; ++_cellDecorator) {
                     CellRange o = (CellRange)cellRanges.elementAt(_cellDecorator);
                     // Finds the merged range that holds the cell; the style is built for the
                     // range's top-left cell with the range's spans.
                     if(_rowIndex >= o.getStartRow() && _rowIndex <= o.getEndRow() && _colIndex >= o.getStartColumn() && _colIndex <= o.getEndColumn()) {
                        int startRow = o.getStartRow();
                        int startCol = o.getStartColumn();
                        // A range already handled for the previous selected cell is skipped, so a
                        // merged cell spanning several selected positions is styled once.
                        if(startRow == previousStartRow && startCol == previousStartCol) {
                           break;
                        }

                        previousStartRow = startRow;
                        previousStartCol = startCol;
                        int rowSpan = o.getEndRow() - startRow + 1;
                        int colSpan = o.getEndColumn() - startCol + 1;
                        ContainerNode row = _graphObj.getRowAt(startRow);
                        PageLayout _decorator = row.getChild(startCol);
                        StyleResult presetBorders = this.buildCellStyle(startRow, startCol, arrayId, gs, lib, rowCount, colCount, colSpan, rowSpan);
                        // 262144 is OR'd into the text index before it is stored under -662 on
                        // each paragraph of the cell.
                        int _attrIndex = 262144 | presetBorders.getTextIndex();
                        RowSpanElement cell = (RowSpanElement)model.getRange(_decorator.getContentId());
                        if(cell != null) {
                           startRow = cell.getStart();

                           // Walks every paragraph index of the cell's content range, including
                           // its end.
                           for(int cellCount = cell.getEnd() + 1; startRow < cellCount; ++startRow) {
                              FtRangeAttr c2 = (FtRangeAttr)_graphObj.getTextContent().getParagraphList().getElement(startRow, 0);
                              if(c2 != null) {
                                 short[] attrDecorator1 = c2.getRawAttributes(model);
                                 if(attrDecorator1 != null) {
                                    // The clone means setValue works on a copy rather than on the
                                    // array held by the paragraph.
                                    attrDecorator1 = (short[])attrDecorator1.clone();
                                 }

                                 short[] newAttrs = DoorsUtil.setValue(attrDecorator1, -662, _attrIndex, false);
                                 c2.applyAttributes(new AttributeSet2(newAttrs), this.document);
                              }
                           }
                        }

                        // The cell's own format takes the border and fill parts of the same
                        // StyleResult.
                        CellFormat attrDecorator = (CellFormat)_decorator.getCellFormat();
                        attrDecorator.applyAttributes(lib, presetBorders);
                     }
                  }
               }
            }
         }

         // Second pass over every cell of the last row, selected or not, using the border style
         // built for the cell's position inside borderArray.
         for(int cellIndex = 0; cellIndex < lastRowCell; ++cellIndex) {
            PageLayout lastRowCellLayout = _curRow.getChild(cellIndex);
            if(arrayId[2] == 2) {
               StyleResult _styleDecorator = app.sheet.style.StyleUtil.buildBorderStyle(lastRowCellLayout.getCellPosition(), arrayId, borderArray, gs, lib);
               int attrIndex = 262144 | _styleDecorator.getTextIndex();
               RowSpanElement paragraphRange = (RowSpanElement)model.getRange(lastRowCellLayout.getContentId());
               if(paragraphRange != null) {
                  int o = paragraphRange.getStart();

                  for(int end = paragraphRange.getEnd() + 1; o < end; ++o) {
                     FtRangeAttr paragraphAttr = (FtRangeAttr)_graphObj.getTextContent().getParagraphList().getElement(o, 0);
                     if(paragraphAttr != null) {
                        short[] paragraphAttrs = paragraphAttr.getRawAttributes(model);
                        if(paragraphAttrs != null) {
                           paragraphAttrs = (short[])paragraphAttrs.clone();
                        }

                        paragraphAttrs = DoorsUtil.setValue(paragraphAttrs, -662, attrIndex, false);
                        paragraphAttr.applyAttributes(new AttributeSet2(paragraphAttrs), this.document);
                     }
                  }
               }

               CellFormat cellFormat = (CellFormat)lastRowCellLayout.getCellFormat();
               cellFormat.applyAttributes(lib, _styleDecorator);
            } else {
               // Without option 2, only the cell format is updated and the paragraphs keep their
               // text style.
               StyleResult cellBorders = app.sheet.style.StyleUtil.buildBorderStyle(lastRowCellLayout.getCellPosition(), arrayId, borderArray, gs, lib);
               CellFormat cellFormat = (CellFormat)lastRowCellLayout.getCellFormat();
               cellFormat.applyAttributes(lib, cellBorders);
            }
         }
      }

   }

   /**
    * Works out which regions of gs apply to the cell at (_rowIndex, _colIndex) and merges them
    * into one StyleResult. Entries 1-6 of _styleInfo turn on flag bits 1, 2, 4, 8, 16 and 32 when
    * they equal 2, and a null array turns all six on. The whole-table region is applied first,
    * then the banding and edge regions, each under its flag and the cell's position.
    */
   public StyleResult buildCellStyle(int _rowIndex, int _colIndex, int[] _styleInfo, StyleSpec gs, AttrTable lib, int _rowCount, int _colCount, int _colSpan, int _rowSpan) {
      // bit n-1 is set when style option n is on, or when no options are given
      int _draft = 0;
      int startRow = 0;
      int startCol = 0;
      int maxRow = _rowCount - 1;
      int maxCol = _colCount - 1;
      if(_styleInfo == null || _styleInfo[1] == 2) {
         _draft |= 1;
      }

      if(_styleInfo == null || _styleInfo[2] == 2) {
         _draft |= 2;
      }

      if(_styleInfo == null || _styleInfo[3] == 2) {
         _draft |= 4;
      }

      if(_styleInfo == null || _styleInfo[4] == 2) {
         _draft |= 8;
      }

      if(_styleInfo == null || _styleInfo[5] == 2) {
         _draft |= 16;
      }

      if(_styleInfo == null || _styleInfo[6] == 2) {
         _draft |= 32;
      }

      boolean isOddRowBand = false;
      boolean isEvenRowBand = false;
      boolean isOddColBand = false;
      boolean isEvenColBand = false;
      int rowDistance = _rowIndex - startRow;
      int colDistance = _colIndex - startCol;
      // Band parity comes from the column distance and flips when bit 8 is set: column 3 sets
      // isOddRowBand with bit 8 on and isEvenRowBand with it off.
      if((_draft & 8) != 0) {
         if(colDistance % 2 == 1) {
            isOddRowBand = true;
         } else {
            isEvenRowBand = true;
         }
      } else if(colDistance % 2 == 0) {
         isOddRowBand = true;
      } else {
         isEvenRowBand = true;
      }

      // Same rule for the other pair, using the row distance and bit 1: row 0 sets isEvenColBand
      // with bit 1 on and isOddColBand with it off.
      if((_draft & 1) != 0) {
         if(rowDistance % 2 == 1) {
            isOddColBand = true;
         } else {
            isEvenColBand = true;
         }
      } else if(rowDistance % 2 == 0) {
         isOddColBand = true;
      } else {
         isEvenColBand = true;
      }

      boolean isFirstRow = _rowIndex == startRow;
      boolean isFirstCol = _colIndex == startCol;
      boolean isLastRow = false;
      boolean isLastCol = _colIndex == maxCol;
      if(_rowIndex == maxRow) {
         isLastRow = true;
      }

      // Spans count here: a cell at column 1 with colSpan 3 in a 4-column table reaches the final
      // column and is last. Likewise a cell at row 2 with rowSpan 2 in a 4-row table is on the
      // last row.
      if(_colSpan + _colIndex == _colCount) {
         isLastCol = true;
      }

      if(_rowSpan + _rowIndex == _rowCount) {
         isLastRow = true;
      }

      StyleResult _decorator = new StyleResult();
      app.sheet.style.StyleUtil.applyAllBorders(gs, lib, isFirstRow, isFirstCol, isLastRow, isLastCol, _decorator, 12);
      // Bit 32's banding is skipped on last-column cells when bit 16 is set, and on first-column
      // cells when bit 8 is set.
      if((_draft & 32) != 0 && ((_draft & 16) == 0 || !isLastCol) && ((_draft & 8) == 0 || !isFirstCol)) {
         app.sheet.style.StyleUtil.applyBottomEdgeBorders(gs, lib, isOddRowBand, isEvenRowBand, isFirstRow, isLastRow, _decorator);
      }

      // Likewise, bit 4's banding is skipped on the last row under bit 2 and on the first row
      // under bit 1.
      if((_draft & 4) != 0 && ((_draft & 2) == 0 || !isLastRow) && ((_draft & 1) == 0 || !isFirstRow)) {
         app.sheet.style.StyleUtil.applyTopEdgeBorders(gs, lib, isOddColBand, isEvenColBand, isFirstCol, isLastCol, _decorator);
      }

      // The region numbers passed here are the ones buildStyle assigns: 7 lastCol, 6 firstCol, 4
      // firstRow, 5 lastRow, and 0-3 the four corner cells.
      if((_draft & 16) != 0 && isLastCol) {
         app.sheet.style.StyleUtil.applyHorizontalBorders(gs, lib, isFirstRow, isLastRow, _decorator, 7);
      }

      if((_draft & 8) != 0 && isFirstCol) {
         app.sheet.style.StyleUtil.applyHorizontalBorders(gs, lib, isFirstRow, isLastRow, _decorator, 6);
      }

      if((_draft & 1) != 0 && isFirstRow) {
         app.sheet.style.StyleUtil.applyVerticalBorders(gs, lib, isFirstCol, isLastCol, _decorator, 4);
      }

      // A corner region needs both of its edge flags and the cell at that corner; region 3, for
      // example, needs bits 2 and 16 with the cell on the last row and in the last column.
      if((_draft & 2) != 0 && (_draft & 16) != 0 && isLastRow && isLastCol) {
         app.sheet.style.StyleUtil.applyCornerBorders(gs, lib, _decorator, 3);
      }

      if((_draft & 1) != 0 && (_draft & 16) != 0 && isFirstRow && isLastCol) {
         app.sheet.style.StyleUtil.applyCornerBorders(gs, lib, _decorator, 2);
      }

      if((_draft & 2) != 0 && isLastRow) {
         app.sheet.style.StyleUtil.applyVerticalBorders(gs, lib, isFirstCol, isLastCol, _decorator, 5);
      }

      if((_draft & 2) != 0 && (_draft & 8) != 0 && isLastRow && isFirstCol) {
         app.sheet.style.StyleUtil.applyCornerBorders(gs, lib, _decorator, 1);
      }

      if((_draft & 1) != 0 && (_draft & 8) != 0 && isFirstRow && isFirstCol) {
         app.sheet.style.StyleUtil.applyCornerBorders(gs, lib, _decorator, 0);
      }

      return _decorator;
   }

   /**
    * Turns a StyleResult into a sheet cell style. The four border refs become a line-style record,
    * and the text index and a fill record built from the result's fill are added to a combined
    * record that is registered. The matching sheet style is copied, each border slot that is -1
    * has a side forced to an explicit empty border, and the index countStyle returns for the copy
    * is written to the sheet at (_rowIndex, _colIndex) through cs.
    */
   public void applyCellStyle(AttrTable _attrLib2, StyleResult cb, CellStyle cs, int _rowIndex, int _colIndex, SheetContent _sheet, WpDocument _storage) {
      short[] _attrs = null;
      short[] _cellStyleAttrs = null;
      short[] _sectorAttrs = null;
      _attrs = DoorsUtil.setValue(_attrs, 53, cb.getBorder(0), false);
      _attrs = DoorsUtil.setValue(_attrs, 54, cb.getBorder(1), false);
      _attrs = DoorsUtil.setValue(_attrs, 52, cb.getBorder(2), false);
      _attrs = DoorsUtil.setValue(_attrs, 55, cb.getBorder(3), false);
      int _lineStyleIndex = _attrLib2.addAttrs(_attrs, 268435478);
      _cellStyleAttrs = DoorsUtil.setValue(_cellStyleAttrs, 18, _lineStyleIndex, false);
      _cellStyleAttrs = DoorsUtil.setValue(_cellStyleAttrs, 9, cb.getTextIndex(), false);
      // The fill is copied into a new record referenced under 195, then wrapped in a fill record
      // referenced under 19.
      _sectorAttrs = DoorsUtil.setValue(_sectorAttrs, 195, _attrLib2.addAttrs(_attrLib2.getAttrs(268435479, cb.getFillIndex()), 268435531), false);
      _cellStyleAttrs = DoorsUtil.setValue(_cellStyleAttrs, 19, _attrLib2.addAttrs(_sectorAttrs, 268435479), false);
      int _newStyleIndex = _attrLib2.addAttrs(_cellStyleAttrs, 268435484);
      cs.hasFlag = true;
      StyleRecordAdapter _styleTable = app.sheet.style.StyleUtil.getStyleTable(_sheet);
      // Cloned so the style table's own entry is not edited by the changes below.
      CellStyle baseStyle = (CellStyle)_styleTable.getStyle(_newStyleIndex).clone();
      // Slot 0 pairs with the bottom fields, 1 with left, 2 with top and 3 with right. A forced
      // side is marked as set, with line style -2, no colour, width 0.5 and pattern -1.
      if(cb.getBorder(0) == -1) {
         baseStyle.bottomSet = true;
         baseStyle.bottomLineStyle = -2;
         baseStyle.bottomColor = null;
         baseStyle.bottomWidth = 0.5F;
         baseStyle.bottomPattern = -1;
         baseStyle.bottomImage = null;
      }

      if(cb.getBorder(1) == -1) {
         baseStyle.leftSet = true;
         baseStyle.leftLineStyle = -2;
         baseStyle.leftColor = null;
         baseStyle.leftWidth = 0.5F;
         baseStyle.leftPattern = -1;
         baseStyle.leftImage = null;
      }

      if(cb.getBorder(2) == -1) {
         baseStyle.topSet = true;
         baseStyle.topLineStyle = -2;
         baseStyle.topColor = null;
         baseStyle.topWidth = 0.5F;
         baseStyle.topPattern = -1;
         baseStyle.topImage = null;
      }

      if(cb.getBorder(3) == -1) {
         baseStyle.rightSet = true;
         baseStyle.rightLineStyle = -2;
         baseStyle.rightColor = null;
         baseStyle.rightWidth = 0.5F;
         baseStyle.rightPattern = -1;
         baseStyle.rightImage = null;
      }

      int finalStyleIndex = _styleTable.countStyle(baseStyle);
      cs.flagValue = finalStyleIndex;
      app.sheet.style.StyleUtil.setCellStyleInSheet(_storage, _sheet, _rowIndex, _colIndex, cs);
   }

   /**
    * Gives the table shape the gallery style's fill, shadow and reflection, each only when the
    * shape's own attributes for it count as empty. The style's attributes are copied into a new
    * record referenced under key 195 and merged into whatever the shape had, so a shape with no
    * attributes just takes the reference.
    */
   private void applyFillAttributes(ShapeObject shape, StyleSpec _gs, AttrTable lib) {
      short[] _keys = null;
      // Empty means nothing except keys -32766, -32767 and -32765.
      if(this.isEmptyAttribute(lib, shape.getFillAttRow(), shape.getFillAttLib())) {
         short[] _sectorAttrs = null;
         _sectorAttrs = lib.getAttrs(268435479, shape.getFillAttLib());
         if(_gs.getFillIndex() != -1) {
            _keys = DoorsUtil.setValue(_keys, 195, lib.addAttrs(lib.getAttrs(268435479, _gs.getFillIndex()), 268435531), false);
            if(_sectorAttrs == null) {
               _sectorAttrs = _keys;
            } else {
               _sectorAttrs = DoorsUtil.mergeAttrs(_sectorAttrs, _keys, false);
            }
         }

         // Stored even when the style has no fill index; the shape's own array is then registered
         // again unchanged.
         shape.setFillAttLib(lib.addAttrs(_sectorAttrs, 268435479));
      }

      if(this.isEmptyAttribute(lib, shape.getShadowAttRow(), shape.getShadowAttLib())) {
         _keys = null;
         short[] shadowAttrs = null;
         shadowAttrs = lib.getAttrs(268435481, shape.getShadowAttLib());
         if(_gs.getShadowIndex() != -1) {
            _keys = DoorsUtil.setValue(_keys, 195, lib.addAttrs(lib.getAttrs(268435481, _gs.getShadowIndex()), 268435531), false);
            if(shadowAttrs == null) {
               shadowAttrs = _keys;
            } else {
               shadowAttrs = DoorsUtil.mergeAttrs(shadowAttrs, _keys, false);
            }
         }

         shape.setShadowAttLib(lib.addAttrs(shadowAttrs, 268435481));
      }

      if(this.isEmptyAttribute(lib, shape.getShineAttRow(), shape.getShineAttLib())) {
         _keys = null;
         short[] reflectAttrs = lib.getAttrs(268435528, shape.getReflectAttLib());
         if(_gs.getReflectIndex() != -1) {
            _keys = DoorsUtil.setValue(_keys, 195, lib.addAttrs(lib.getAttrs(268435528, _gs.getReflectIndex()), 268435531), false);
            if(reflectAttrs == null) {
               reflectAttrs = _keys;
            } else {
               reflectAttrs = DoorsUtil.mergeAttrs(reflectAttrs, _keys, false);
            }
         }

         shape.setReflectAttLib(lib.addAttrs(reflectAttrs, 268435528));
      }

   }

   /**
    * True for a missing or empty array, and for one holding only keys -32766, -32767 and -32765.
    * It works on a copy, so the stored attributes keep those keys.
    */
   private boolean isEmptyAttribute(AttrTable _attrLib, int _row, int _libId) {
      short[] _attrs = _attrLib.getAttrs(_row, _libId);
      if(_attrs != null && _attrs.length != 0) {
         short[] _decoratorAttrs = StyleUtil.copyAttrs(_attrs);
         _decoratorAttrs = StyleUtil.removeAttr(_decoratorAttrs, -32766);
         _decoratorAttrs = StyleUtil.removeAttr(_decoratorAttrs, -32767);
         _decoratorAttrs = StyleUtil.removeAttr(_decoratorAttrs, -32765);
         return _decoratorAttrs.length == 0;
      } else {
         return true;
      }
   }

   /**
    * Returns the styleId string for a style number and, on first use, writes that style's tblStyle
    * element into the list. Preset numbers 500-573 use their TABLE_STYLE_IDS entry; other numbers
    * get a braced upper-case GUID kept in generatedGuids, so one number maps to one GUID. Returns
    * null for negative numbers and for numbers the gallery does not know. It needs styleListRoot,
    * which getStyleListElement creates.
    */
   public String exportStyleId(AlignParams _option, int _styleId) {
      if(_styleId < 0) {
         return null;
      } else {
         String _value = null;
         if(this.styleIdByIndex != null) {
            _value = (String)this.styleIdByIndex.get(_styleId);
         }

         if(_value != null) {
            return _value;
         } else {
            ObjectProperties _style = StyleGallery.getPresetStyle(_option, _styleId);
            if(_style != null) {
               if(this.styleIdByIndex == null) {
                  this.styleIdByIndex = new HashMap();
               }

               String _name;
               // For example, 503 writes the fourth preset id, while 1000 writes a braced GUID.
               if(_styleId >= 500 && _styleId < 574) {
                  _name = ColorNames.TABLE_STYLE_IDS[_styleId - 500];
               } else {
                  if(this.generatedGuids == null) {
                     this.generatedGuids = new HashMap();
                  }

                  String _keys = (String)this.generatedGuids.get(_styleId);
                  if(_keys == null) {
                     String _styleElement = UUID.randomUUID().toString();
                     _name = _styleElement.toUpperCase();
                     _keys = "{" + _name + "}";
                     this.generatedGuids.put(_styleId, _keys);
                  }

                  _name = _keys;
               }

               // Cached before the element is written, so later calls return the name without
               // adding a second tblStyle.
               this.styleIdByIndex.put(_styleId, _name);
               _value = _style.getCaption();
               // style is the offset from 500; writeCellStyle and writeTextStyle use it to pick
               // style-specific output.
               int style = _styleId - 500;
               Element _styleElement1 = this.addChildElement(this.styleListRoot, "tblStyle");
               _styleElement1.addAttribute("styleId", _name);
               _styleElement1.addAttribute("styleName", _value);
               Hashtable attrTrunk = _style.getProperties();
               if(attrTrunk != null) {
                  Element bgElement;
                  // Key 101 holds tblBg data: entry 0 the background fill and entry 2 the effect,
                  // each written as a reference or as an explicit fill.
                  if(attrTrunk.containsKey(101)) {
                     Hashtable cellElement = (Hashtable)attrTrunk.get(101);
                     bgElement = this.addChildElement(_styleElement1, "tblBg");
                     Object[] objAttr;
                     if(cellElement.containsKey(0)) {
                        objAttr = (Object[])cellElement.get(0);
                        Hashtable fillHashtable = (Hashtable)objAttr[0];
                        if(fillHashtable.containsKey(AttrStyleApplier.STYLE_REF)) {
                           // The 0-based index that readBackgroundRefs stored under -660 is
                           // written back 1-based, so 0 becomes idx="1".
                           int refId = DoorsUtil.getValue((short[])fillHashtable.get(AttrStyleApplier.STYLE_REF), -660);
                           if(refId == -1) {
                              this.addChildElement(bgElement, "noFill");
                           } else {
                              Element refElement = this.addChildElement(bgElement, "fillRef");
                              refElement.addAttribute("idx", Integer.toString(refId + 1));
                              this.writeColorRef(refElement, fillHashtable, AttrStyleApplier.FILL_ATT);
                           }
                        } else if(fillHashtable.containsKey(AttrStyleApplier.FILL_ATT)) {
                           this.writeFillRef(bgElement, fillHashtable, AttrStyleApplier.FILL_ATT);
                        }
                     }

                     if(cellElement.containsKey(2)) {
                        objAttr = (Object[])cellElement.get(2);
                        Hashtable effectHashtable = (Hashtable)objAttr[0];
                        if(effectHashtable.containsKey(AttrStyleApplier.STYLE_REF)) {
                           int refId = DoorsUtil.getValue((short[])effectHashtable.get(AttrStyleApplier.STYLE_REF), -658);
                           if(refId == -1) {
                              this.addChildElement(bgElement, "noFill");
                           } else {
                              Element refElement = this.addChildElement(bgElement, "effectRef");
                              refElement.addAttribute("idx", Integer.toString(refId + 1));
                              this.writeColorRef(refElement, effectHashtable, AttrStyleApplier.EFFECT_ATT);
                           }
                        }
                     }
                  }

                  // Regions are written in the order in which DrawingML's tblStyle lists its
                  // children: wholeTbl, band1H, band2H, band1V, band2V, lastCol, firstCol,
                  // lastRow, seCell, swCell, firstRow, neCell, nwCell.
                  if(attrTrunk.containsKey(103)) {
                     Hashtable hashtable = (Hashtable)attrTrunk.get(103);
                     this.writeCellStyle(_styleElement1, hashtable, 12, style);
                     this.writeCellStyle(_styleElement1, hashtable, 10, style);
                     this.writeCellStyle(_styleElement1, hashtable, 11, style);
                     this.writeCellStyle(_styleElement1, hashtable, 8, style);
                     this.writeCellStyle(_styleElement1, hashtable, 9, style);
                     this.writeCellStyle(_styleElement1, hashtable, 7, style);
                     this.writeCellStyle(_styleElement1, hashtable, 6, style);
                     this.writeCellStyle(_styleElement1, hashtable, 5, style);
                     this.writeCellStyle(_styleElement1, hashtable, 3, style);
                     this.writeCellStyle(_styleElement1, hashtable, 1, style);
                     this.writeCellStyle(_styleElement1, hashtable, 4, style);
                     this.writeCellStyle(_styleElement1, hashtable, 2, style);
                     this.writeCellStyle(_styleElement1, hashtable, 0, style);
                  }
               }

               return _name;
            } else {
               return _value;
            }
         }
      }
   }

   /**
    * Writes one region of a style under _parent from that region's table entry: key 4 carries the
    * text attributes, and key 102 carries a pair of border and fill tables.
    */
   private void writeCellStyle(Element _parent, Hashtable _hashtable, int _region, int _style) {
      Hashtable regionHashtable = (Hashtable)_hashtable.get(_region);
      Element _tcStyleElement = null;
      Element _borderNode = null;
      // For band2H with _consType 0, 2 or 6, and band2V with 0 or 6, an empty tcStyle with tcBdr
      // is written even when the region has no data. For example, style 14 gives 14/7 = 2, so
      // band2H gets an empty border element.
      int _consType = _style == 0?-1:_style / 7;
      if(_region == 11 && (_consType == 0 || _consType == 2 || _consType == 6) || _region == 9 && (_consType == 0 || _consType == 6)) {
         Element _element = this.getCellElement(_parent, _region);
         _tcStyleElement = this.addChildElement(_element, "tcStyle");
         _borderNode = this.addChildElement(_tcStyleElement, "tcBdr");
      }

      if(regionHashtable != null) {
         Element _element = this.getCellElement(_parent, _region);
         if(regionHashtable.containsKey(4)) {
            Object[] _obj = (Object[])regionHashtable.get(4);
            Hashtable _hashtable2 = null;
            if(_obj != null) {
               _hashtable2 = (Hashtable)_obj[0];
            }

            if(_hashtable2 != null) {
               Element _txStyleElement = this.addChildElement(_element, "tcTxStyle");
               this.writeTextStyle(_txStyleElement, _hashtable2, _style, _region);
            }
         }

         // The tcStyle created above is reused when present, so borders and fill go inside it;
         // otherwise one is created here.
         if(_tcStyleElement == null) {
            _tcStyleElement = this.addChildElement(_element, "tcStyle");
            _borderNode = this.addChildElement(_tcStyleElement, "tcBdr");
         }

         if(regionHashtable.containsKey(102)) {
            Object[] cellAttrs = (Object[])regionHashtable.get(102);
            if(cellAttrs != null) {
               Hashtable borderHashtable = (Hashtable)cellAttrs[0];
               if(borderHashtable != null) {
                  this.writeBorders(_tcStyleElement, borderHashtable, _borderNode);
               }

               Hashtable fillHashtable = (Hashtable)cellAttrs[1];
               if(fillHashtable != null) {
                  this.writeBackground(_tcStyleElement, fillHashtable);
               }
            }
         }
      }

   }

   /**
    * Writes tcTxStyle from the text attributes: the b and i flags, a minor fontRef whose colour
    * depends on the style, then the text colour as schemeClr or srgbClr. Styles 42-48 get a black
    * preset colour, style 49 on the whole table gets none, and the rest get a black scrgbClr. When
    * no text colour is stored, the fontRef is detached again. Colour effects are added only when a
    * colour-scheme object is present.
    */
   private void writeTextStyle(Element _parent, Hashtable _hashtable, int _style, int _region) {
      if(_hashtable.containsKey(AttrStyleApplier.KEY_TEXT_ATTR)) {
         short[] attrs = (short[])_hashtable.get(AttrStyleApplier.KEY_TEXT_ATTR);
         if(DoorsUtil.getValue(attrs, -306) == 1) {
            _parent.addAttribute("b", "on");
         }

         if(DoorsUtil.getValue(attrs, -305) == 1) {
            _parent.addAttribute("i", "on");
         }

         Element fontRef = this.addChildElement(_parent, "fontRef");
         fontRef.addAttribute("idx", "minor");
         if(_style >= 42 && _style <= 48) {
            this.addChildElement(fontRef, "prstClr").addAttribute("val", "black");
         } else if(_style != 49 || _region != 12) {
            Element rgbElement = this.addChildElement(fontRef, "scrgbClr");
            rgbElement.addAttribute("r", "0");
            rgbElement.addAttribute("g", "0");
            rgbElement.addAttribute("b", "0");
         }

         Element colorElement = null;
         int schemeIndex = DoorsUtil.getValue(attrs, -7);
         // -7 holds the scheme index stored by readStyleRef; a valid value of 0 or more selects a
         // theme colour over the RGB under -303.
         if(DoorsUtil.isValid(schemeIndex) && schemeIndex >= 0) {
            colorElement = this.addChildElement(_parent, "schemeClr");
            colorElement.addAttribute("val", FormatUtils.getThemeColorName(schemeIndex));
         } else {
            int color = DoorsUtil.getValue(attrs, -303);
            if(DoorsUtil.isValid(color)) {
               colorElement = this.addChildElement(_parent, "srgbClr");
               colorElement.addAttribute("val", ColorMapReader.colorToHexOrAuto(ColorUtil.getColor(color)));
            }
         }

         if(colorElement != null) {
            if(_hashtable.get(AttrStyleApplier.KEY_COLOR_SCHEME) != null) {
               this.styleSheet.writeColorEffects((ColorScheme)_hashtable.get(AttrStyleApplier.KEY_COLOR_SCHEME), colorElement);
            }
         } else {
            fontRef.detach();
         }
      }

   }

   /**
    * Writes the tcBdr sides from key 104, whose entries 0-5 map through getBorderElement to left,
    * right, top, bottom, insideH and insideV. Entry 1 of each side is a pair: a line table holding
    * a reference or an explicit fill, and a format table holding width, compound and dash.
    */
   private void writeBorders(Element _parent, Hashtable _hashtable, Element _borderNode) {
      if(_hashtable.containsKey(104)) {
         Hashtable hashtable = (Hashtable)_hashtable.get(104);
         if(hashtable != null) {
            for(int i = 0; i < 6; ++i) {
               Hashtable borderHashtable = (Hashtable)hashtable.get(i);
               if(borderHashtable != null) {
                  Element _borderElement = this.getBorderElement(_borderNode, i);
                  Element _lineElement = null;
                  Object[] obj = (Object[])borderHashtable.get(1);
                  if(obj != null) {
                     Hashtable lineHashtable = null;
                     lineHashtable = (Hashtable)obj[0];
                     if(lineHashtable != null) {
                        if(lineHashtable.containsKey(AttrStyleApplier.STYLE_REF)) {
                           int refId = DoorsUtil.getValue((short[])lineHashtable.get(AttrStyleApplier.STYLE_REF), -659);
                           // A reference index of -1 is written as an ln holding noFill.
                           if(refId == -1) {
                              this.addChildElement(this.addChildElement(_borderElement, "ln"), "noFill");
                           } else {
                              _lineElement = this.addChildElement(_borderElement, "lnRef");
                              _lineElement.addAttribute("idx", Integer.toString(refId + 1));
                              this.writeColorRef(_lineElement, lineHashtable, AttrStyleApplier.KEY_LINE_OTHER_ATTR);
                           }
                        } else {
                           _lineElement = this.addChildElement(_borderElement, "ln");
                           if(lineHashtable.containsKey(AttrStyleApplier.KEY_LINE_OTHER_ATTR)) {
                              this.writeFillRef(_lineElement, lineHashtable, AttrStyleApplier.KEY_LINE_OTHER_ATTR);
                           }
                        }
                     }

                     Hashtable formatHashtable = (Hashtable)obj[1];
                     if(formatHashtable != null && formatHashtable.containsKey(AttrStyleApplier.KEY_LINE_STYLE)) {
                        if(_lineElement == null) {
                           _lineElement = this.addChildElement(_borderElement, "ln");
                        }

                        short[] lineAttrs = (short[])formatHashtable.get(AttrStyleApplier.KEY_LINE_STYLE);
                        float lineWidth = DoorsUtil.getFloat(lineAttrs, -200);
                        int lineStyle = DoorsUtil.getValue(lineAttrs, -201);
                        int penStyle = DoorsUtil.getValue(lineAttrs, -202);
                        float realWidth = lineWidth;
                        // Reverses the division in readLineProps: a stored 1.0 pt double line goes
                        // back to 3.0 pt, which is 38100 EMU.
                        if(DoorsUtil.isValid(lineStyle)) {
                           if(lineStyle == 1) {
                              realWidth = lineWidth * 3.0F;
                           } else if(lineStyle == 4) {
                              realWidth = lineWidth * 5.0F;
                           }
                        }

                        if(DoorsUtil.isValid(lineWidth)) {
                           int _width = (int)(realWidth * 12700.0F);
                           _lineElement.addAttribute("w", Integer.toString(_width));
                        }

                        if(DoorsUtil.isValid(lineStyle)) {
                           // Compound codes outside 0-4 fall back to entry 0 of
                           // COMPOUND_LINE_TYPES.
                           if(lineStyle < 0 || lineStyle > 4) {
                              lineStyle = 0;
                           }

                           _lineElement.addAttribute("cmpd", ColorNames.COMPOUND_LINE_TYPES[lineStyle]);
                        }

                        // Dash 0, which readLineProps uses for solid, is left out, and codes above
                        // 7 fall back to entry 0 of DASH_TYPES.
                        if(DoorsUtil.isValid(penStyle) && penStyle > 0) {
                           if(penStyle > 7) {
                              penStyle = 0;
                           }

                           Element _dash = this.addChildElement(_lineElement, "prstDash");
                           _dash.addAttribute("val", ColorNames.DASH_TYPES[penStyle]);
                        }
                     }
                  }
               }
            }
         }

      }
   }

   /**
    * Writes a region's fill from entry 0 of the fill table. A reference of -1 becomes fill with
    * noFill, any other reference becomes a fillRef with a 1-based idx and its colour, and an
    * explicit fill becomes a fill element around writeFillRef's output.
    */
   private void writeBackground(Element _parent, Hashtable _hashtable) {
      if(_hashtable.containsKey(0)) {
         Object[] obj = (Object[])_hashtable.get(0);
         if(obj[0] != null) {
            Hashtable fillHashtable = (Hashtable)obj[0];
            Element _fillEl = null;
            if(fillHashtable.containsKey(AttrStyleApplier.STYLE_REF)) {
               int refId = DoorsUtil.getValue((short[])fillHashtable.get(AttrStyleApplier.STYLE_REF), -660);
               if(refId == -1) {
                  _fillEl = this.addChildElement(_parent, "fill");
                  this.addChildElement(_fillEl, "noFill");
               } else {
                  _fillEl = this.addChildElement(_parent, "fillRef");
                  _fillEl.addAttribute("idx", Integer.toString(refId + 1));
                  this.writeColorRef(_fillEl, fillHashtable, AttrStyleApplier.FILL_ATT);
               }
            } else if(fillHashtable.containsKey(AttrStyleApplier.FILL_ATT)) {
               _fillEl = this.addChildElement(_parent, "fill");
               this.writeFillRef(_fillEl, fillHashtable, AttrStyleApplier.FILL_ATT);
            }
         }
      }

   }

   /**
    * Maps the region numbers used throughout (0-11) to DrawingML element names; 12 and any other
    * value give wholeTbl. Each call adds a new child element.
    */
   private Element getCellElement(Element _parent, int _region) {
      String _cellType = "wholeTbl";
      switch(_region) {
      case 0:
         _cellType = "nwCell";
         break;
      case 1:
         _cellType = "swCell";
         break;
      case 2:
         _cellType = "neCell";
         break;
      case 3:
         _cellType = "seCell";
         break;
      case 4:
         _cellType = "firstRow";
         break;
      case 5:
         _cellType = "lastRow";
         break;
      case 6:
         _cellType = "firstCol";
         break;
      case 7:
         _cellType = "lastCol";
         break;
      case 8:
         _cellType = "band1V";
         break;
      case 9:
         _cellType = "band2V";
         break;
      case 10:
         _cellType = "band1H";
         break;
      case 11:
         _cellType = "band2H";
      }

      return this.addChildElement(_parent, _cellType);
   }

   /**
    * Maps side indices 1-5 to element names; 0 and any other value give left.
    */
   private Element getBorderElement(Element _parent, int _index) {
      String _borderType = "left";
      switch(_index) {
      case 1:
         _borderType = "right";
         break;
      case 2:
         _borderType = "top";
         break;
      case 3:
         _borderType = "bottom";
         break;
      case 4:
         _borderType = "insideH";
         break;
      case 5:
         _borderType = "insideV";
      }

      return this.addChildElement(_parent, _borderType);
   }

   /**
    * Writes the colour stored in _hashtable under _refId. A scheme index of 0 or more under -230
    * gives schemeClr with the theme colour name; otherwise a valid RGB under -229 gives srgbClr.
    * Effects from a colour-scheme object are added to whichever element was written.
    */
   private void writeColorRef(Element _parent, Hashtable _hashtable, int _refId) {
      short[] attrs = (short[])_hashtable.get(_refId);
      ColorScheme scheme = (ColorScheme)_hashtable.get(AttrStyleApplier.KEY_COLOR_SCHEME);
      Element colorElement = null;
      int colorType = DoorsUtil.getValue(attrs, -230);
      if(DoorsUtil.isValid(colorType) && colorType >= 0) {
         colorElement = this.addChildElement(_parent, "schemeClr");
         colorElement.addAttribute("val", FormatUtils.getThemeColorName(colorType));
      } else {
         int color = DoorsUtil.getValue(attrs, -229);
         if(DoorsUtil.isValid(color)) {
            colorElement = this.addChildElement(_parent, "srgbClr");
            colorElement.addAttribute("val", ColorMapReader.colorToHexOrAuto(ColorUtil.getColor(color)));
         }
      }

      if(colorElement != null && scheme != null) {
         this.styleSheet.writeColorEffects(scheme, colorElement);
      }

   }

   /**
    * A fill type of 0 under -233 is written as noFill; any other value becomes solidFill with the
    * colour from writeColorRef.
    */
   private void writeFillRef(Element _parent, Hashtable _hashtable, int _refId) {
      short[] attrs = (short[])_hashtable.get(Integer.valueOf(_refId));
      int fillType = DoorsUtil.getValue(attrs, -233);
      if(fillType == 0) {
         this.addChildElement(_parent, "noFill");
      } else {
         Element refNode = this.addChildElement(_parent, "solidFill");
         this.writeColorRef(refNode, _hashtable, _refId);
      }

   }

   /**
    * Every element gets the DrawingML namespace set by getStyleListElement; before that call
    * drawingNamespace is null.
    */
   public Element addChildElement(Element _parent, String info) {
      QName qName = new QName(info, this.drawingNamespace);
      return _parent.addElement(qName);
   }

   /**
    * Creates the tblStyleLst root once, with def naming the book's default style. Numbers 500-574
    * use their preset id, numbers above 574 get a new braced GUID stored for exportStyleId to
    * reuse, and anything lower uses entry 43 of TABLE_STYLE_IDS. Later calls return the same
    * element.
    */
   public Element getStyleListElement() {
      String guid;
      if(this.styleListRoot == null) {
         this.drawingNamespace = new Namespace("a", "http://schemas.openxmlformats.org/drawingml/2006/main");
         int tableStyleId = this.bookModel.getDefaultTableStyle();
         guid = ColorNames.TABLE_STYLE_IDS[43];
         if(tableStyleId >= 500 && tableStyleId <= 574) {
            guid = ColorNames.TABLE_STYLE_IDS[tableStyleId - 500];
         } else if(tableStyleId > 574) {
            String styleElement = UUID.randomUUID().toString();
            guid = styleElement.toUpperCase();
            if(this.generatedGuids == null) {
               this.generatedGuids = new HashMap();
            }

            guid = "{" + guid + "}";
            this.generatedGuids.put(tableStyleId, guid);
         }

         this.styleListRoot = DocumentHelper.createElement(new QName("tblStyleLst", this.drawingNamespace));
         this.styleListRoot.addAttribute("def", guid);
      }

      return this.styleListRoot;
   }

   /**
    * Drops every reference and clears the maps and the namespace; afterwards the object can be
    * used neither for reading nor for writing.
    */
   public void release() {
      this.wbContext = null;
      this.document = null;
      this.attributeLib = null;
      this.styleSheet = null;
      this.styleListRoot = null;
      this.bookModel = null;
      if(this.parsedStyleMap != null) {
         this.parsedStyleMap.clear();
         this.parsedStyleMap = null;
      }

      if(this.styleResultCache != null) {
         this.styleResultCache.clear();
         this.styleResultCache = null;
      }

      if(this.drawingNamespace != null) {
         this.drawingNamespace.dispose();
         this.drawingNamespace = null;
      }

      if(this.styleIdByIndex != null) {
         this.styleIdByIndex.clear();
         this.styleIdByIndex = null;
      }

      if(this.generatedGuids != null) {
         this.generatedGuids.clear();
         this.generatedGuids = null;
      }

   }
}
