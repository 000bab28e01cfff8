package app.style.model;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.drawing.reader.ObjectLayouter;
import app.export.html.ColorParser;
import app.fileio.color.ColumnLayout;
import app.format2.CellStyle2;
import app.numfmt.NumberParser;
import app.office.ooxml.ColorNames;
import app.office.ooxml.DrawingContext;
import app.shape.ShapeObject;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.xml.nodes.NodeListParser;
import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.doors.IntObjectTable;
import emo.uof.handlers.NameUtils;
import emo.system.AppContext2;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;
import org.kxml2.io.XmlPullParser;

/**
 * Reads table style definitions (tblPr, trPr, tcPr, pPr and the tblStylePr conditional parts) from
 * WordprocessingML into StyleSet and StyleEntry objects.
 */
public class BulletSettings {
    private AppContext2 app;
    protected ColumnLayout paraFormat;
    protected CellFormat layoutEngine;
    protected AttrTable document2;
    private WpDocument charset;
    private DrawingContext colorParser;
    protected boolean hasControl;
    protected boolean changed;
    protected Hashtable numIdMap;
    protected ColumnLayout fontData = new ColumnLayout();
    protected boolean dirty;
    private int maxLevel = 15;
    private boolean hasDocDefaults;
    private short[] currentStyleKey;
    private IntObjectTable styleCache = new IntObjectTable(12);
    protected IntObjectTable columnSpaces = new IntObjectTable(12);
    protected boolean formsProtected;
    protected Vector tabStops = new Vector();
    private Hashtable attrMap = new Hashtable();
    protected Vector pageDimensions = new Vector();
    protected float footnoteHeight;
    private int cellIndex;
    private int cachedIndex = -1;
    protected String currentStyleId;
    protected Vector collectedNames = new Vector();
    protected ShapeObject layoutContext;
    private int nextListId;
    private Vector abstractNums;

      private void parseStyle(NodeListParser parser, int fontId, StyleSet bubble) throws Exception {
         String endTag = parser.getNameINS();

         while(true) {
            // Event 3 is END_TAG and event 2 is START_TAG. The loop stops at the first end tag
            // whose name matches the element this method was entered on, so the parser must be
            // positioned on that start tag when called.
            while(parser.next() != 3 || !parser.equalsName(endTag)) {
               if(parser.getEventType() == 2) {
                  if(parser.equalsName("name")) {
                     String name = parser.getAttributeValueINS("val");
                     if(ColorParser.isNonEmpty(name)) {
                        // Only a non-empty name is recorded, as mapNumFmtCode of its hashCode. A
                        // style without a name leaves no entry, and getStyleValue then yields 0.
                        this.styleCache.put(fontId, this.mapNumFmtCode(name.hashCode()));
                     }
                  } else if(parser.equalsName("tblPr")) {
                     this.parseTableProps(parser, bubble);
                  } else if(parser.equalsName("trPr")) {
                     this.parseRowProps(parser, bubble.baseStyle);
                  } else if(parser.equalsName("tcPr")) {
                     this.parseCellProps(parser, bubble.baseStyle.fontStyle);
                  } else if(parser.equalsName("pPr")) {
                     // The indent is zeroed before reading only when doc defaults exist, the
                     // current style key carries sprm -323, and getBoldWeight of that key is
                     // positive. Otherwise any indent already held by paraFormat stays in place.
                     if(this.hasDocDefaults && SprmUtil.hasSprm(this.currentStyleKey, -323) && this.layoutEngine.getBoldWeight(this.currentStyleKey) > 0.0F) {
                        this.paraFormat.setIndent(0.0F);
                     }

                     // The sprms have to be taken before reset(). The reset keeps one pPr from
                     // leaking into the next style parsed with the same paraFormat.
                     this.readParagraphProps(parser, null, null, true, false);
                     short[] sprms = this.paraFormat.getSprms();
                     bubble.baseStyle.colorRef = new AttributeSet2(sprms);
                     this.paraFormat.reset();
                  } else if(parser.equalsName("tblStylePr")) {
                     String type = parser.getAttributeValueINS("type");
                     if(ColorParser.isNonEmpty(type)) {
                        if("firstRow".equals(type)) {
                           // Each recognised type builds a new StyleEntry, so a second tblStylePr
                           // of the same type replaces the first. Types not listed here are
                           // ignored.
                           bubble.extraStyle1 = new StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle1);
                        } else if("lastRow".equals(type)) {
                           bubble.extraStyle2 = new StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle2);
                        } else if("firstCol".equals(type)) {
                           bubble.extraStyle3 = new StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle3);
                        } else if("lastCol".equals(type)) {
                           bubble.extraStyle4 = new StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle4);
                        } else if("band1Vert".equals(type)) {
                           bubble.extraStyle5 = new StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle5);
                        } else if("band2Vert".equals(type)) {
                           bubble.extraStyle6 = new StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle6);
                        } else if("band1Horz".equals(type)) {
                           bubble.extraStyle7 = new StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle7);
                        } else if("band2Horz".equals(type)) {
                           bubble.extraStyle8 = new StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle8);
                        } else if("neCell".equals(type)) {
                           bubble.extraStyle9 = new StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle9);
                        } else if("nwCell".equals(type)) {
                           bubble.extraStyle10 = new StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle10);
                        } else if("seCell".equals(type)) {
                           bubble.extraStyle11 = new StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle11);
                        } else if("swCell".equals(type)) {
                           bubble.extraStyle12 = new StyleEntry(this.app);
                           this.parseConditionalStyle(parser, bubble.extraStyle12);
                        }
                     }
                  }
               }
            }

            // diagonal borders of the whole table are copied into every conditional style
            int diagDownStyle = bubble.baseStyle.fontStyle.diagDownStyle;
            // Runs only after every child has been read, so the table-wide diagonal overwrites any
            // diagonal a conditional style set itself. A style of -2 (none/nil) or -1 is not
            // copied, so an explicit "none" on the table leaves conditional diagonals as they are.
            // All entries share the same Color instance.
            if(diagDownStyle != -2 && diagDownStyle != -1) {
               float diagDownWidth = bubble.baseStyle.fontStyle.diagDownWidth;
               Color diagDownColor = bubble.baseStyle.fontStyle.diagDownColor;
               if(bubble.extraStyle1 != null) {
                  bubble.extraStyle1.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle1.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle1.fontStyle.diagDownColor = diagDownColor;
               }

               if(bubble.extraStyle2 != null) {
                  bubble.extraStyle2.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle2.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle2.fontStyle.diagDownColor = diagDownColor;
               }

               if(bubble.extraStyle7 != null) {
                  bubble.extraStyle7.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle7.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle7.fontStyle.diagDownColor = diagDownColor;
               }

               if(bubble.extraStyle8 != null) {
                  bubble.extraStyle8.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle8.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle8.fontStyle.diagDownColor = diagDownColor;
               }

               if(bubble.extraStyle3 != null) {
                  bubble.extraStyle3.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle3.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle3.fontStyle.diagDownColor = diagDownColor;
               }

               if(bubble.extraStyle4 != null) {
                  bubble.extraStyle4.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle4.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle4.fontStyle.diagDownColor = diagDownColor;
               }

               if(bubble.extraStyle5 != null) {
                  bubble.extraStyle5.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle5.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle5.fontStyle.diagDownColor = diagDownColor;
               }

               if(bubble.extraStyle6 != null) {
                  bubble.extraStyle6.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle6.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle6.fontStyle.diagDownColor = diagDownColor;
               }

               if(bubble.extraStyle12 != null) {
                  bubble.extraStyle12.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle12.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle12.fontStyle.diagDownColor = diagDownColor;
               }

               if(bubble.extraStyle11 != null) {
                  bubble.extraStyle11.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle11.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle11.fontStyle.diagDownColor = diagDownColor;
               }

               if(bubble.extraStyle10 != null) {
                  bubble.extraStyle10.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle10.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle10.fontStyle.diagDownColor = diagDownColor;
               }

               if(bubble.extraStyle9 != null) {
                  bubble.extraStyle9.fontStyle.diagDownStyle = diagDownStyle;
                  bubble.extraStyle9.fontStyle.diagDownWidth = diagDownWidth;
                  bubble.extraStyle9.fontStyle.diagDownColor = diagDownColor;
               }
            }

            int diagUpStyle = bubble.baseStyle.fontStyle.diagUpStyle;
            if(diagUpStyle != -2 && diagUpStyle != -1) {
               float diagUpWidth = bubble.baseStyle.fontStyle.diagUpWidth;
               Color diagUpColor = bubble.baseStyle.fontStyle.diagUpColor;
               if(bubble.extraStyle1 != null) {
                  bubble.extraStyle1.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle1.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle1.fontStyle.diagUpColor = diagUpColor;
               }

               if(bubble.extraStyle2 != null) {
                  bubble.extraStyle2.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle2.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle2.fontStyle.diagUpColor = diagUpColor;
               }

               if(bubble.extraStyle7 != null) {
                  bubble.extraStyle7.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle7.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle7.fontStyle.diagUpColor = diagUpColor;
               }

               if(bubble.extraStyle8 != null) {
                  bubble.extraStyle8.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle8.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle8.fontStyle.diagUpColor = diagUpColor;
               }

               if(bubble.extraStyle3 != null) {
                  bubble.extraStyle3.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle3.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle3.fontStyle.diagUpColor = diagUpColor;
               }

               if(bubble.extraStyle4 != null) {
                  bubble.extraStyle4.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle4.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle4.fontStyle.diagUpColor = diagUpColor;
               }

               if(bubble.extraStyle5 != null) {
                  bubble.extraStyle5.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle5.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle5.fontStyle.diagUpColor = diagUpColor;
               }

               if(bubble.extraStyle6 != null) {
                  bubble.extraStyle6.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle6.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle6.fontStyle.diagUpColor = diagUpColor;
               }

               if(bubble.extraStyle12 != null) {
                  bubble.extraStyle12.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle12.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle12.fontStyle.diagUpColor = diagUpColor;
               }

               if(bubble.extraStyle11 != null) {
                  bubble.extraStyle11.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle11.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle11.fontStyle.diagUpColor = diagUpColor;
               }

               if(bubble.extraStyle10 != null) {
                  bubble.extraStyle10.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle10.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle10.fontStyle.diagUpColor = diagUpColor;
               }

               if(bubble.extraStyle9 != null) {
                  bubble.extraStyle9.fontStyle.diagUpStyle = diagUpStyle;
                  bubble.extraStyle9.fontStyle.diagUpWidth = diagUpWidth;
                  bubble.extraStyle9.fontStyle.diagUpColor = diagUpColor;
               }
            }

            // The style is stored only after all children and the diagonal copy are done, so the
            // table always holds the final values.
            this.columnSpaces.put(fontId, bubble);
            return;
         }
      }

      private void parseConditionalStyle(NodeListParser parser, StyleEntry entry) throws Exception {
         while(true) {
            // Reading ends at the first tblStylePr end tag. Only trPr and tcPr are applied to the
            // entry; any other child element is passed over.
            if(parser.next() == 3 && parser.equalsName("tblStylePr")) {
               return;
            }

            if(parser.getEventType() == 2) {
               if(parser.equalsName("trPr")) {
                  this.parseRowProps(parser, entry);
               } else if(parser.equalsName("tcPr")) {
                  this.parseCellProps(parser, entry.fontStyle);
               }
            }
         }
      }

      private void parseTableProps(NodeListParser parser, StyleSet bubble) {
         try {
            String value;
            while(true) {
               if(parser.next() == 3 && parser.equalsName("tblPr")) {
                  return;
               }

               if(parser.getEventType() == 2) {
                  if(parser.equalsName("jc")) {
                     value = parser.getAttributeValueINS("val");
                     if(ColorParser.isNonEmpty(value)) {
                        // Only left, center and right map to 0, 1 and 2. Any other value leaves
                        // startRow as it was.
                        if("left".equals(value)) {
                           bubble.baseStyle.startRow = 0;
                        } else if("center".equals(value)) {
                           bubble.baseStyle.startRow = 1;
                        } else if("right".equals(value)) {
                           bubble.baseStyle.startRow = 2;
                        }
                     }
                  } else if(parser.equalsName("tblInd")) {
                     value = parser.getAttributeValueINS("type");
                     // Only type "dxa" is read. Other units such as pct or auto leave the indent
                     // unchanged.
                     if(ColorParser.isNonEmpty(value) && "dxa".equals(value)) {
                        String width = parser.getAttributeValueINS("w");
                        if(ColorParser.isNonEmpty(width)) {
                           int indent;
                           // values given in points are turned into twips
                           if(this.colorParser.usePointUnits) {
                              // Point values are multiplied by 20 to get twips, and the fraction
                              // is truncated. For example, "36" becomes 720 and "0.07" becomes 1.
                              indent = (int)(ColorParser.parseFloat(width, 0.0F) * 20.0F);
                           } else {
                              indent = NumberParser.parseInt(width, 0);
                           }

                           bubble.baseStyle.startLib = indent;
                           // The stored indent is passed through clampOffset with a limit of
                           // 21600.
                           bubble.baseStyle.startLib = this.clampOffset(bubble.baseStyle.startLib, 21600);
                        }
                     }
                  } else if(parser.equalsName("tblBorders")) {
                     this.parseBorders(parser, bubble.baseStyle.textStyle, "tblBorders");
                  } else if(parser.equalsName("shd")) {
                     bubble.baseStyle.textStyle.shading = this.parseShading(parser);
                     // A shading index above -1 marks the table as shaded. Otherwise hasShading
                     // keeps its previous value.
                     if(bubble.baseStyle.textStyle.shading > -1) {
                        bubble.baseStyle.textStyle.hasShading = true;
                     }
                  } else if(parser.equalsName("tblCellSpacing")) {
                     value = parser.getAttributeValueINS("type");
                     if(ColorParser.isNonEmpty(value) && "dxa".equals(value)) {
                        String spacing = parser.getAttributeValueINS("w");
                        if(ColorParser.isNonEmpty(spacing)) {
                           // Spacing is always parsed as a plain integer, even in point units,
                           // unlike tblInd. It is capped at 31680 from above only, so a negative
                           // value is kept.
                           bubble.baseStyle.index = NumberParser.parseInt(spacing, 0);
                           if(bubble.baseStyle.index > 31680) {
                              bubble.baseStyle.index = 31680;
                           }
                        }
                     }
                  } else if(parser.equalsName("tblCellMar")) {
                     this.parseCellMargins(parser, bubble.baseStyle);
                  } else if(parser.equalsName("tblLayout")) {
                     value = parser.getAttributeValueINS("type");
                     if(ColorParser.isNonEmpty(value) && "fixed".equals(value)) {
                        // Only "fixed" changes the flag. Any other layout type leaves the default.
                        bubble.baseStyle.visible = false;
                     }
                  } else if(parser.equalsName("tblStyleRowBandSize")) {
                     value = parser.getAttributeValueINS("val");
                     if(ColorParser.isNonEmpty(value)) {
                        bubble.attRow = NumberParser.parseInt(value, 0);
                     }
                  } else if(parser.equalsName("tblStyleColBandSize")) {
                     value = parser.getAttributeValueINS("val");
                     if(ColorParser.isNonEmpty(value)) {
                        bubble.attLib = NumberParser.parseInt(value, 0);
                     }
                  }
               }
            }
         } catch (Exception e) {
            ObjectLayouter.logException(e);
         }

      }

      private void parseCellMargins(NodeListParser parser, StyleEntry entry) throws Exception {
         while(true) {
            if(parser.next() == 3 && parser.equalsName("tblCellMar")) {
               return;
            }

            if(parser.getEventType() == 2) {
               if(parser.equalsName("top")) {
                  this.parseCellMarginValue(parser, 0, entry);
               } else if(!parser.equalsName("left") && !parser.equalsName("start")) {
                  if(parser.equalsName("bottom")) {
                     this.parseCellMarginValue(parser, 2, entry);
                  } else if(parser.equalsName("right") || parser.equalsName("end")) {
                     this.parseCellMarginValue(parser, 3, entry);
                  }
               } else {
                  this.parseCellMarginValue(parser, 1, entry);
               }
            }
         }
      }

      private void parseCellMarginValue(NodeListParser parser, int side, StyleEntry entry) {
         String type = parser.getAttributeValueINS("type");
         // Only type "dxa" is read. Margins in other units are ignored.
         if(ColorParser.isNonEmpty(type) && "dxa".equals(type)) {
            String width = parser.getAttributeValueINS("w");
            if(ColorParser.isNonEmpty(width)) {
               int margin;
               if(this.colorParser.usePointUnits) {
                  margin = (int)(ColorParser.parseFloat(width, 0.0F) * 20.0F);
               } else {
                  margin = NumberParser.parseInt(width, 0);
               }

               if(margin > 31680) {
                  margin = 31680;
               } else if(margin < 0) {
                  margin = 0;
               }

               // Margins are clamped to 0..31680 twips and then scaled by 50, so the largest
               // stored value is 1,584,000, which fits in an int. For example, "108" becomes 5400,
               // or in point units "5.4" becomes 108 and then 5400.
               margin *= 50;
               if(side == 0) {
                  entry.weight = margin;
               } else if(side == 1) {
                  entry.size = margin;
               } else if(side == 2) {
                  entry.spacing = margin;
               } else if(side == 3) {
                  entry.offset = margin;
               }
            }
         }

      }

      private void parseRowProps(NodeListParser parser, StyleEntry entry) {
         try {
            while(true) {
               if(parser.next() == 3 && parser.equalsName("trPr")) {
                  return;
               }

               if(parser.getEventType() == 2) {
                  // The element's presence alone sets the flag. Its val attribute is never read,
                  // so a val of "false" still counts.
                  if(parser.equalsName("tblHeader")) {
                     entry.bold = true;
                  } else if(parser.equalsName("cantSplit")) {
                     entry.enabled = false;
                  }
               }
            }
         } catch (Exception e) {
            ObjectLayouter.logException(e);
         }
      }

      private void parseCellProps(NodeListParser parser, EffectStyle style) {
         try {
            String value;
            // The end tag is taken from the current element, so this works wherever it is called
            // on a tcPr start tag.
            String endTag = parser.getNameINS();

            while(true) {
               if(parser.next() == 3 && parser.equalsName(endTag)) {
                  return;
               }

               if(parser.getEventType() == 2) {
                  if(parser.equalsName("vAlign")) {
                     value = parser.getAttributeValueINS("val");
                     if(ColorParser.isNonEmpty(value)) {
                        if("top".equals(value)) {
                           style.hasVAlign = true;
                           style.vAlign = 0;
                        } else if("center".equals(value)) {
                           style.hasVAlign = true;
                           style.vAlign = 1;
                        } else if("bottom".equals(value)) {
                           style.hasVAlign = true;
                           style.vAlign = 2;
                        }
                     }
                  } else if(parser.equalsName("tcBorders")) {
                     this.parseBorders(parser, style, "tcBorders");
                  } else if(parser.equalsName("shd")) {
                     style.shading = this.parseShading(parser);
                     if(style.shading > -1) {
                        style.hasShading = true;
                     }
                  } else if(parser.equalsName("tcMar")) {
                     this.parseTcMargins(parser, style, "tcMar");
                  } else if(parser.equalsName("noWrap")) {
                     // noWrap clears both wrapping and fit-to-width.
                     style.wrapEnabled = false;
                     style.fitWidth = false;
                  }
               }
            }
         } catch (Exception e) {
            ObjectLayouter.logException(e);
         }
      }

      private void parseTcMargins(XmlPullParser parser, CellStyle2 style, String endTag) throws Exception {
         while(true) {
            if(parser.next() == 3 && parser.equalsName(endTag)) {
               return;
            }

            if(parser.getEventType() == 2) {
               if(parser.equalsName("top")) {
                  this.parseTcMarginValue(parser, 0, style);
               } else if(!parser.equalsName("left") && !parser.equalsName("start")) {
                  if(parser.equalsName("bottom")) {
                     this.parseTcMarginValue(parser, 2, style);
                  } else if(parser.equalsName("right") || parser.equalsName("end")) {
                     this.parseTcMarginValue(parser, 3, style);
                  }
               } else {
                  this.parseTcMarginValue(parser, 1, style);
               }
            }
         }
      }

      private void parseTcMarginValue(XmlPullParser parser, int side, CellStyle2 style) {
         String type = parser.getAttributeValueINS("type");
         if(ColorParser.isNonEmpty(type) && "dxa".equals(type)) {
            String width = parser.getAttributeValueINS("w");
            if(ColorParser.isNonEmpty(width)) {
               int margin;
               if(this.colorParser.usePointUnits) {
                  margin = (int)(ColorParser.parseFloat(width, 0.0F) * 20.0F);
               } else {
                  margin = NumberParser.parseInt(width, 0);
               }

               if(margin > 31680) {
                  margin = 31680;
               } else if(margin < 0) {
                  margin = 0;
               }

               // Same clamp and scale as the table-level margins: 0..31680 twips times 50. Unlike
               // those, each side also sets its has-flag, so an explicit 0 can be told apart from
               // an unset side.
               margin *= 50;
               if(side == 0) {
                  style.hasTopMargin = true;
                  style.topMargin = margin;
               } else if(side == 1) {
                  style.hasLeftMargin = true;
                  style.leftMargin = margin;
               } else if(side == 2) {
                  style.hasBottomMargin = true;
                  style.bottomMargin = margin;
               } else if(side == 3) {
                  style.hasRightMargin = true;
                  style.rightMargin = margin;
               }
            }
         }

      }

      public int parseShading(XmlPullParser parser) {
         int pattern = 0;
         Color color = null;
         Color fill = null;
         // These attributes are looked up by their prefixed names "w:val", "w:color" and "w:fill",
         // so they are found only when that exact prefix is used. Missing attributes leave pattern
         // 0 and both colours null.
         String value = parser.getAttributeValue("w:val");
         if(ColorParser.isNonEmpty(value)) {
            pattern = this.parseShadingPattern(value);
         }

         value = parser.getAttributeValue("w:color");
         if(ColorParser.isNonEmpty(value)) {
            color = this.colorParser.parseColor(value);
         }

         value = parser.getAttributeValue("w:fill");
         if(ColorParser.isNonEmpty(value)) {
            fill = this.colorParser.parseColor(value);
         }

         // The result is an encoded effect index. Callers treat any value above -1 as a real
         // shading.
         return CellAttributes3.encodeEffect(this.document2, 268435479, -1, pattern, -1, null, color, -1, null, fill, 0);
      }

      private void parseBorders(XmlPullParser parser, EffectStyle style, String endTag) throws Exception {
         while(true) {
            if(parser.next() == 3 && parser.equalsName(endTag)) {
               return;
            }

            if(parser.getEventType() == 2) {
               // Side codes are 0 top, 1 left/start, 2 bottom, 3 right/end, 4 insideH, 5 insideV,
               // 6 tl2br and 7 tr2bl. Unrecognised children are ignored.
               if(parser.equalsName("top")) {
                  this.parseBorderSide(parser, 0, style);
               } else if(!parser.equalsName("left") && !parser.equalsName("start")) {
                  if(parser.equalsName("bottom")) {
                     this.parseBorderSide(parser, 2, style);
                  } else if(parser.equalsName("right") || parser.equalsName("end")) {
                     this.parseBorderSide(parser, 3, style);
                  } else if(parser.equalsName("insideH")) {
                     this.parseBorderSide(parser, 4, style);
                  } else if(parser.equalsName("insideV")) {
                     this.parseBorderSide(parser, 5, style);
                  } else if(parser.equalsName("tl2br")) {
                     this.parseBorderSide(parser, 6, style);
                  } else if(parser.equalsName("tr2bl")) {
                     this.parseBorderSide(parser, 7, style);
                  }
               } else {
                  this.parseBorderSide(parser, 1, style);
               }
            }
         }
      }

      private void parseBorderSide(XmlPullParser parser, int side, EffectStyle style) {
         int lineStyle = 0;
         // The default size 2 applies when w:sz is absent.
         int size = 2;
         Color lineColor = null;
         String lineStyleVal = parser.getAttributeValue("w:val");
         if(ColorParser.isNonEmpty(lineStyleVal)) {
            // "none" and "nil" both map to -2. Other names come from the borderNames lookup.
            if(!"none".equals(lineStyleVal) && !"nil".equals(lineStyleVal)) {
               lineStyle = NameUtils.indexOf(ColorNames.borderNames, lineStyleVal);
            } else {
               lineStyle = -2;
            }
         }

         lineStyleVal = parser.getAttributeValue("w:sz");
         if(ColorParser.isNonEmpty(lineStyleVal)) {
            size = NumberParser.parseInt(lineStyleVal, 0);
            // Out-of-range or unparsable sizes fall back to 2 rather than being clamped, so 60
            // becomes 2, not 48.
            if(size < 1 || size > 48) {
               size = 2;
            }
         }

         lineStyleVal = parser.getAttributeValue("w:color");
         if(ColorParser.isNonEmpty(lineStyleVal)) {
            lineColor = this.colorParser.parseColor(lineStyleVal);
         }

         // Only -1 is dropped, which leaves that side's earlier values in place. -2 from none/nil
         // is still stored, so it actively clears the side. A missing w:val stores style 0.
         if(lineStyle != -1) {
            // border size is given in eighths of a point
            float width = (float)size / 8.0F;
            if(side == 0) {
               style.hasTop = true;
               style.topStyle = lineStyle;
               style.topWidth = width;
               style.topColor = lineColor;
            } else if(side == 1) {
               style.hasLeft = true;
               style.leftStyle = lineStyle;
               style.leftWidth = width;
               style.leftColor = lineColor;
            } else if(side == 2) {
               style.hasBottom = true;
               style.bottomStyle = lineStyle;
               style.bottomWidth = width;
               style.bottomColor = lineColor;
            } else if(side == 3) {
               style.hasRight = true;
               style.rightStyle = lineStyle;
               style.rightWidth = width;
               style.rightColor = lineColor;
            } else if(side == 6) {
               style.hasDiagDown = true;
               style.diagDownStyle = lineStyle;
               style.diagDownWidth = width;
               style.diagDownColor = lineColor;
            } else if(side == 7) {
               style.hasDiagUp = true;
               style.diagUpStyle = lineStyle;
               style.diagUpWidth = width;
               style.diagUpColor = lineColor;
            } else if(side == 5) {
               style.hasLine = true;
               style.lineIndex = lineStyle;
               style.lineWidth = width;
               style.lineColor = lineColor;
            } else if(side == 4) {
               style.hasFill = true;
               style.fillIndex = lineStyle;
               style.fillAlpha = width;
               style.fillColor = lineColor;
            }
         }

      }

      /**
       * Returns 0 when nothing is cached for the index, so a stored 0 and a missing entry look the
       * same.
       */
      protected int getStyleValue(int index) {
         int value = 0;
         Integer cached = (Integer)this.styleCache.get(index);
         if(cached != null) {
            value = cached.intValue();
         }

         return value;
      }
   }
