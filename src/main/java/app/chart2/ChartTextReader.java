package app.chart2;

import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.attrs.StyleUtil;
import app.attrs.TextLeaf;
import app.chart.data.ChartUtil;
import app.chart.style2.CharacterStyle;
import app.common.StringUtil;
import app.core.io.DataStream;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.docx.drawing.BlipFillParser;
import app.docx.drawing.DrawingUtils;
import app.docx.drawing.ShapeXmlCodec;
import app.editor.input.TextContent;
import app.export.biff.BiffWorkbookReader;
import app.numfmt.NumberParser;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.office.ooxml.ColorParser;
import app.office.ooxml.DrawingContext;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.format.FormatUtil;
import app.office.color.BitFlags;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.kxml2.io.XmlPullParser;

public class ChartTextReader {
   private DataStream stream;
   private DoorData doc;
   private int shapeIndex;
   private AttrTable colorScheme;
   private ChartObjectCodec ctx;
   private CharacterStyle defaultStyle;
   private int styleId;
   private DrawingContext drawState;
   protected int styleRef;
   private BiffWorkbookReader shapeContext;
   private boolean inOutline;
   protected boolean hasNoFill;
   protected boolean inTextBox = false;

   public ChartTextReader(DataStream var1, DoorData var2, int var3, ChartObjectCodec var4) {
      this.stream = var1;
      this.doc = var2;
      this.shapeIndex = var3;
      this.ctx = var4;
      this.initialize();
   }

   private void initialize() {
      this.colorScheme = this.doc.getBinder().getColorScheme();
      this.defaultStyle = new CharacterStyle();
      this.defaultStyle.applyFontSizeInt(10);
      this.defaultStyle.setFontSizeSet(true);
   }

   public void readTextProperties(int var1, int var2) throws IOException {
      int var3 = this.stream.readUnsignedShort();
      if(var3 <= 20) {
         this.stream.skipBytes(var3);
      } else {
         // skip the record header up to the embedded XML block
         this.stream.skipBytes(12);
         int var4 = this.stream.readCount();
         int var5 = this.stream.readCount();
         if(var4 != -1 && var4 != 0 && var4 != Integer.MAX_VALUE) {
            checkBlockLength(var5, var3);
            byte[] var8 = new byte[var5];
            this.stream.readBytes(var8, 0, var5);

            try {
               XmlPullParser var7 = BitFlags.createParser(new ByteArrayInputStream(var8));
               if(var7 != null) {
                  while(var7.next() != 1) {
                     if(var7.getEventType() == 2 && var7.equalsName("txPr")) {
                        this.readParagraphDefaults(var7, var1, var2);
                     }
                  }

                  var7.close();
               }
            } catch (Exception var6) {
               var6.printStackTrace();
            }
         } else {
            this.stream.skipBytes(var5);
         }

      }
   }

   public void readTextShape(int var1, int var2) throws IOException {
      int var3 = this.stream.readUnsignedShort();
      if(var3 <= 24) {
         this.stream.skipBytes(var3);
      } else {
         this.stream.skipBytes(12);
         int var4 = -1;
         int var5 = -1;
         short var6 = this.stream.readShort();
         // map the shape kind to the attribute slots that receive line and fill
         if(var1 == 131072) {
            if(var6 == 0) {
               var4 = 70;
            } else if(var6 == 1) {
               var4 = 71;
            } else if(var6 == 2) {
               var4 = 82;
            } else if(var6 == 3) {
               if(var2 == 0) {
                  var5 = 19;
                  var4 = 27;
               } else if(var2 == 1) {
                  var5 = 68;
                  var4 = 74;
               }
            }
         } else if(var1 == 196608) {
            if(var6 == 0) {
               var4 = 186;
            } else if(var6 == 1) {
               var4 = 77;
            } else if(var6 == 3) {
               var4 = 79;
               if(this.inTextBox) {
                  var4 = 80;
               }
            }
         } else if(var1 == 655360 && var6 == 1) {
            this.inOutline = true;
         }

         this.stream.skipBytes(2);
         int var7 = this.stream.readCount();
         int var8 = this.stream.readCount();
         if(var7 != -1 && var7 != 0 && var7 != Integer.MAX_VALUE) {
            checkBlockLength(var8, var3);
            byte[] var11 = new byte[var8];
            this.stream.readBytes(var11, 0, var8);

            try {
               XmlPullParser var9 = BitFlags.createParser(new ByteArrayInputStream(var11));
               if(var9 != null) {
                  while(var9.next() != 1) {
                     if(var9.getEventType() == 2 && var9.equalsName("spPr")) {
                        this.readSpPr(var9, var1, var2, var4, var5);
                     }
                  }

                  var9.close();
               }
            } catch (Exception var10) {
               var10.printStackTrace();
            } finally {
               this.inOutline = false;
            }

         } else {
            this.stream.skipBytes(var8);
         }
      }
   }

   public void readRichText(int var1, int var2) throws IOException {
      int var3 = this.stream.readUnsignedShort();
      if(var3 <= 20) {
         this.stream.skipBytes(var3);
      } else {
         this.stream.skipBytes(12);
         int var4 = this.stream.readCount();
         int var5 = this.stream.readCount();
         if(var4 != -1 && var4 != 0 && var4 != Integer.MAX_VALUE) {
            checkBlockLength(var5, var3);
            byte[] var8 = new byte[var5];
            this.stream.readBytes(var8, 0, var5);

            try {
               XmlPullParser var7 = BitFlags.createParser(new ByteArrayInputStream(var8));
               if(var7 != null) {
                  while(var7.next() != 1) {
                     if(var7.getEventType() == 2 && var7.equalsName("richFrt")) {
                        this.readRichParagraphs(var7, var1, var2);
                     }
                  }

                  var7.close();
               }
            } catch (Exception var6) {
               var6.printStackTrace();
            }

         } else {
            this.stream.skipBytes(var5);
         }
      }
   }

   private static void checkBlockLength(int length, int recordLength) throws IOException {
      if(length < 0 || length > recordLength) {
         throw new IOException("Invalid XML block length: " + length);
      }
   }

   private void readBodyProps(XmlPullParser var1, int var2, int var3) {
      if(var1.getAttributeCount() > 0) {
         int var4 = 0;
         int var5 = 0;
         int var6 = 1;
         int var7 = 1;
         int var8 = var1.getAttributeCount();

         for(int var9 = 0; var9 < var8; ++var9) {
            String var10 = var1.getAttributeName(var9);
            if("rot".equals(var10)) {
               // rotation is stored in 60000ths of a degree
               var4 = -NumberParser.parseInt(var1.getAttributeValue(var9), 0) / '\uea60';
            } else if("vert".equals(var10)) {
               var5 = BitFlags.indexOf(ColorNames.VERT_TYPES, var1.getAttributeValue(var9));
            } else if("anchor".equals(var10)) {
               var6 = BitFlags.indexOf(ColorNames.ANCHOR_TYPES, var1.getAttributeValue(var9));
            } else if("anchorCtr".equals(var10)) {
               String var11 = var1.getAttributeValue(var9);
               if(ColorMapReader.parseBooleanOrDefault(var11, true)) {
                  var7 = 1;
               }
            }
         }

         byte var13 = 0;
         if(var4 == 0 && var5 != 0) {
            var13 = 1;
         }

         byte var12 = 0;
         if(var4 > 360 && var5 == 0) {
            var12 = 1;
         }

         int var14 = ChartUtil.createBodyFormat(this.doc, var12, 100, var13, var4, var7, var6);
         if(var3 == -1) {
            CommonKit.setAttribute(this.doc, this.shapeIndex, var2, 26, var14);
         } else {
            CommonKit.setSubValue(this.doc, this.shapeIndex, var2, var3, 26, var14);
         }
      }

   }

   private void readParagraphDefaults(XmlPullParser var1, int var2, int var3) throws Exception {
      if(var2 == 196608 && this.ctx.styleOverrides == null) {
         this.ctx.styleOverrides = new CharacterStyle();
         this.ctx.styleOverrides.clearAllFlags();
      }

      Object var4 = this.defaultStyle.clone();
      if(this.styleRef != -1) {
         var4 = this.ctx.getCachedStyle(this.styleRef);
         this.ctx.applyOverrides((CharacterStyle)var4);
      }

      while(var1.next() != 3 || !var1.equalsName("txPr")) {
         if(var1.getEventType() == 2) {
            if(var1.equalsName("bodyPr")) {
               this.readBodyProps(var1, var2, var3);
            } else if(var1.equalsName("defRPr")) {
               CharacterStyle var5 = this.readRunProperties(var1, (CharacterStyle)var4, var2);
               if(var2 == 851968) {
                  if(var5.isSuperScriptSet()) {
                     var5.setSuperScript((byte)0);
                     var5.setSuperScriptSet(false);
                  } else if(var5.isSubScriptSet()) {
                     var5.setSubScript((byte)0);
                     var5.setSubScriptSet(false);
                  }
               }

               this.styleId = StyleUtil.measureText(var5, this.colorScheme);
               if(var3 == -1) {
                  CommonKit.setAttribute(this.doc, this.shapeIndex, var2, 10, this.styleId);
                  if(var2 == 196608) {
                     this.defaultStyle = var5;
                  }
               } else {
                  CommonKit.setSubValue(this.doc, this.shapeIndex, var2, var3, 10, this.styleId);
               }
            }
         }
      }

   }

   private void readRichParagraphs(XmlPullParser var1, int var2, int var3) throws Exception {
      DocumentModel var4 = new WpDocument(this.doc, 19);
      RowSpanElement var5 = (RowSpanElement)TextEditUtil.createElement(var4, this.doc, 1);
      int var6 = var5.getIndex();
      CellFormat var7 = var4.getEditor();
      Object var8 = null;
      AttributeSet2 var9 = null;
      TextRun var10 = null;
      Object var11 = null;
      Object var12 = this.defaultStyle.clone();
      if(this.styleRef != -1) {
         var12 = this.ctx.getCachedStyle(this.styleRef) != null?(CharacterStyle)this.ctx.getCachedStyle(this.styleRef).clone():(CharacterStyle)this.defaultStyle.clone();
         this.ctx.applyOverrides((CharacterStyle)var12);
      }

      boolean var13 = true;
      int var14 = 0;
      StringBuffer var15 = new StringBuffer();
      DoorObject var16 = ChartUtil.getObject(this.doc, this.shapeIndex, var2, var3);
      if(var16 != null) {
         String var17 = null;
         if(var16 instanceof TextContent) {
            var17 = ((TextContent)var16).getContentText();
         } else if(var16 instanceof TextLeaf) {
            var17 = ((TextLeaf)var16).getText();
         }

         if(!StringUtil.hasText(var17)) {
            return;
         }

         String var18 = var1.getNameINS();

         label108:
         while(true) {
            while(var1.next() == 3 && var1.equalsName(var18)) {
               // several runs: store as rich text, a single run: store as plain text
               if(var14 > 1) {
                  this.appendText(var4, var9, var6, var14, "\n");
                  var5.setDocument(var4);
                  TextContent var24 = new TextContent(this.doc, 19);
                  var24.setContent(var5, null);
                  app.chart.data.BinderImpl.setObjectValue(this.doc, this.shapeIndex, var2, var3, var24);
               } else if(var14 == 1 && var15.length() > 0) {
                  var15.append("\n");
                  if(var11 == null && var8 != null) {
                     var11 = var8;
                  }

                  this.doc.setAt(var6, 0, null);
                  this.doc.setAt(var6, 1, null);
                  int var25;
                  if(var11 != null) {
                     var25 = StyleUtil.measureText((CharacterStyle)var11, this.colorScheme);
                  } else {
                     var25 = CommonKit.read(this.doc, this.shapeIndex, 196608, 10);
                  }

                  TextLeaf var20 = new TextLeaf(var25, var15.toString().toCharArray(), this.doc);
                  CommonKit.setSubValue(this.doc, this.shapeIndex, var2, var3, 10, var25);
                  app.chart.data.BinderImpl.setObjectValue(this.doc, this.shapeIndex, var2, var3, var20);
               } else {
                  if(var11 == null && var8 != null) {
                     var11 = var8;
                  }

                  if(var11 != null) {
                     int var23 = StyleUtil.measureText((CharacterStyle)var11, this.colorScheme);
                     CommonKit.setSubValue(this.doc, this.shapeIndex, var2, var3, 10, var23);
                  }
               }
               break label108;
            }

            if(var1.getEventType() == 2) {
               if(var1.equalsName("bodyPr")) {
                  this.readBodyProps(var1, var2, var3);
               } else if(var1.equalsName("p")) {
                  var8 = (CharacterStyle)((CharacterStyle)var12).clone();
                  if(var9 == null) {
                     var9 = FormatUtil.applyStyle(var7, new AttributeSet2(), (CharacterStyle)var8);
                  }

                  if(var13) {
                     var10 = TextEditUtil.insertStyledRange(var4, var9, 0L, 0L);
                     this.doc.setAt(var6, 0, var10);
                  } else {
                     var15.append("\n");
                     var14 = this.appendText(var4, var9, var6, var14, "\n");
                  }

                  while(var1.next() != 3 || !var1.equalsName("p")) {
                     if(var1.getEventType() == 2) {
                        if(var1.equalsName("pPr") && var13) {
                           if(var2 != 851968 && var2 != 786432 && var2 != 655360 && var2 != 327680) {
                              continue;
                           }

                           String var21 = var1.getAttributeValue("algn");
                           if(var21 != null) {
                              int var22 = BitFlags.indexOf(ColorNames.ALIGN_TYPES, var21);
                              if(var22 != -1) {
                                 CommonKit.setSubAttr(this.doc, this.shapeIndex, var2, var3, 26, -259, var22);
                              }
                           }
                           continue;
                        }

                        if(var1.equalsName("defRPr")) {
                           var8 = this.readRunProperties(var1, (CharacterStyle)var12, var2);
                        } else if(var1.equalsName("r")) {
                           var11 = (CharacterStyle)((CharacterStyle)var8).clone();

                           String var19;
                           AttributeSet2 var26;
                           for(var19 = null; var1.next() != 3 || !var1.equalsName("r"); var19 = var19) {
                              if(var1.getEventType() == 2) {
                                 if(var1.equalsName("rPr")) {
                                    var11 = this.readRunProperties(var1, (CharacterStyle)var11, var2);
                                 } else if(var1.equalsName("t") && var1.next() == 4) {
                                    var19 = var1.getText();
                                    // prefer the cell's own text for the same range
                                    int var29 = var15.length();
                                    int var31 = var15.length() + var19.length();
                                    if(var29 < var17.length() && var31 < var17.length()) {
                                       var19 = var17.substring(var29, var31);
                                    }
                                 }
                              }
                           }

                           var15.append(var19);
                           var26 = FormatUtil.applyStyle(var7, new AttributeSet2(), (CharacterStyle)var11);
                           var14 = this.appendText(var4, var26, var6, var14, var19);
                        } else if(var1.equalsName("br")) {
                           var15.append('\u000b');
                           AttributeSet2 var27 = FormatUtil.applyStyle(var7, new AttributeSet2(), (CharacterStyle)var11);
                           var14 = this.appendText(var4, var27, var6, var14, String.valueOf('\u000b'));
                        }
                     }
                  }

                  var13 = false;
               }
            }
         }
      }
   }

   private CharacterStyle readRunProperties(XmlPullParser var1, CharacterStyle var2, int var3) throws Exception {
      String var4 = var1.getNameINS();
      int var5;
      int var6;
      if(var1.getAttributeCount() > 0) {
         if(var2 == null) {
            var2 = new CharacterStyle();
         }

         var5 = var1.getAttributeCount();
         var6 = 0;

         while(true) {
            if(var6 >= var5) {
               break;
            }

            String var7 = var1.getAttributeName(var6);
            float var12;
            if("sz".equals(var7)) {
               // size is given in hundredths of a point
               var12 = (float)NumberParser.parseInt(var1.getAttributeValue(var6), 1200);
               var2.setFontSize(var12 * 1.0F / 100.0F);
               var2.setFontSizeSet(true);
            } else if("b".equals(var7)) {
               int var8 = var2.getFontStyle();
               if("1".equals(var1.getAttributeValue(var6))) {
                  var8 |= 1;
               } else if("0".equals(var1.getAttributeValue(var6))) {
                  var8 &= 14;
               }

               if(var8 != var2.getFontStyle()) {
                  var2.setFontStyleInt(var8);
                  var2.setFontStyleSet(true);
               }
            } else if("i".equals(var7)) {
               int var9 = var2.getFontStyle();
               if("1".equals(var1.getAttributeValue(var6))) {
                  var9 |= 2;
               } else if("0".equals(var1.getAttributeValue(var6))) {
                  var9 &= 13;
               }

               if(var9 != var2.getFontStyle()) {
                  var2.setFontStyleInt(var9);
                  var2.setFontStyleSet(true);
               }
            } else {
               int var14;
               if("u".equals(var7)) {
                  var14 = ColorMapReader.indexOfString(ColorNames.UNDERLINE_TYPES, var1.getAttributeValue(var6), true);
                  if(var14 != -1) {
                     var2.setUnderlineType(var14);
                     var2.setUnderlineTypeSet(true);
                     if(var3 == 196608) {
                        this.ctx.styleOverrides.setUnderlineType(var14);
                        this.ctx.styleOverrides.setUnderlineTypeSet(true);
                     }
                  }
               } else if("strike".equals(var7)) {
                  var14 = ColorMapReader.indexOfString(ColorNames.STRIKE_TYPES, var1.getAttributeValue(var6), true);
                  if(var14 == 1) {
                     var2.setStrikeThrough((byte)2);
                     var2.setStrikeThroughSet(true);
                     if(var3 == 196608) {
                        this.ctx.styleOverrides.setStrikeThrough((byte)2);
                        this.ctx.styleOverrides.setStrikeThroughSet(true);
                     }
                  } else if(var14 == 2) {
                     var2.setDoubleStrike((byte)2);
                     var2.setDoubleStrikeSet(true);
                     if(var3 == 196608) {
                        this.ctx.styleOverrides.setDoubleStrike((byte)2);
                        this.ctx.styleOverrides.setDoubleStrikeSet(true);
                     }
                  }
               } else if("baseline".equals(var7)) {
                  var14 = NumberParser.parseInt(var1.getAttributeValue(var6), 0);
                  if(var14 > 0) {
                     var2.setSuperScript((byte)2);
                     var2.setSuperScriptSet(true);
                  } else if(var14 < 0) {
                     var2.setSubScript((byte)2);
                     var2.setSubScriptSet(true);
                  }
               } else if("cap".equals(var7)) {
                  var14 = ColorMapReader.indexOfString(ColorNames.CAP_TYPES, var1.getAttributeValue(var6), true);
                  if(var14 == 1) {
                     var2.setSmallcaps((byte)2);
                     var2.setSmallcapsSet(true);
                     if(var3 == 196608) {
                        this.ctx.styleOverrides.setSmallcaps((byte)2);
                        this.ctx.styleOverrides.setSmallcapsSet(true);
                     }
                  }

                  if(var14 == 2) {
                     var2.setAllcaps((byte)2);
                     var2.setAllcapsSet(true);
                     if(var3 == 196608) {
                        this.ctx.styleOverrides.setAllcaps((byte)2);
                        this.ctx.styleOverrides.setAllcapsSet(true);
                     }
                  }
               }
            }

            ++var6;
         }
      }

      ColorParser var11 = this.drawState.getModel();

      while(var1.next() != 3 || !var1.equalsName(var4)) {
         if(var1.getEventType() == 2) {
            if(var1.equalsName("solidFill")) {
               var11.parseColor(var1, null, -1, true, false);
               Color var13 = var11.getColor();
               if(var13 != null) {
                  if(var2 == null) {
                     var2 = new CharacterStyle();
                  }

                  var2.setForeground(var13);
                  var2.setForegroundSet(true);
                  if(var3 == 196608) {
                     this.ctx.styleOverrides.setForeground(var13);
                     this.ctx.styleOverrides.setForegroundSet(true);
                  }
               }
            } else if(var1.equalsName("uFill")) {
               while(var1.next() != 3 || !var1.equalsName("uFill")) {
                  if(var1.getEventType() == 2 && var1.equalsName("solidFill")) {
                     var11.parseColor(var1, null, -1, false, false);
                     Color var15 = var11.getColor();
                     if(var15 != null) {
                        if(var2 == null) {
                           var2 = new CharacterStyle();
                        }

                        var2.applyUnderlineColor(var15);
                        var2.setUnderlineColorSet(true);
                        if(var3 == 196608) {
                           this.ctx.styleOverrides.applyUnderlineColor(var15);
                           this.ctx.styleOverrides.setUnderlineColorSet(true);
                        }
                     }
                  }
               }
            } else if(var1.equalsName("latin")) {
               if(var1.getAttributeCount() > 0) {
                  String var16 = var1.getAttributeValue("typeface");
                  // theme font references are not stored as font names
                  if("+mn-lt".equals(var16) || "+mj-lt".equals(var16) || "+mn-ea".equals(var16)) {
                     var16 = null;
                  }

                  if(var16 != null) {
                     if(var2 == null) {
                        var2 = new CharacterStyle();
                     }

                     var2.setLatinFontName(var16);
                     var2.setLatinFontSet(true);
                     if(var3 == 196608) {
                        this.ctx.styleOverrides.setLatinFontName(var16);
                        this.ctx.styleOverrides.setLatinFontSet(true);
                     }
                  }
               }
            } else if(var1.equalsName("ea") && var1.getAttributeCount() > 0) {
               String var17 = var1.getAttributeValue("typeface");
               if("+mn-ea".equals(var17) || "+mj-ea".equals(var17)) {
                  var17 = null;
               }

               if(var17 != null) {
                  if(var2 == null) {
                     var2 = new CharacterStyle();
                  }

                  var2.setAsiaFontName(var17);
                  var2.setAsiaFontSet(true);
               }
            }
         }
      }

      return var2;
   }

   private int appendText(DocumentModel var1, AttributeSet2 var2, int var3, int var4, String var5) {
      if(var5 != null && var5.length() != 0) {
         TextRun var6 = TextEditUtil.createTextRun(var1, var2, var5.toCharArray());
         this.doc.setAt(var3, 1 + var4, var6);
         return var4 + 1;
      } else {
         return var4;
      }
   }

   protected boolean readSpPr(XmlPullParser var1, int var2, int var3, int var4, int var5) throws Exception {
      this.hasNoFill = false;
      boolean var6 = false;
      String var7 = var1.getNameINS();

      while(true) {
         while(true) {
            while(var1.next() != 3 || !var1.equalsName(var7)) {
               if(var1.getEventType() == 2) {
                  if(var1.equalsName("noFill")) {
                     this.hasNoFill = true;
                     if(var5 != 19 && var5 != 68 && var5 != 69) {
                        if(this.ctx.lineParams != null) {
                           this.ctx.lineParams[3] = ChartUtil.createFill(this.doc, 1, 0);
                        }
                        continue;
                     }

                     if(var5 == 69) {
                        CommonKit.setAttribute(this.doc, this.shapeIndex, 262144, var5, -1);
                     }

                     CommonKit.setSubValue(this.doc, this.shapeIndex, 262144, var5, -210, 1);
                     continue;
                  }

                  if(!var1.equalsName("solidFill") && !var1.equalsName("gradFill") && !var1.equalsName("blipFill") && !var1.equalsName("pattFill")) {
                     if(var1.equalsName("ln")) {
                        int var8 = this.readLineStyle(var1, var2, var3, var4);
                        if(var8 != -1 && var8 != Integer.MAX_VALUE && var4 != -1) {
                           if(var4 != 77 && var4 != 186 && var4 != 79) {
                              if(var4 != 27 && var4 != 74 && var4 != 75) {
                                 CommonKit.setSubValue(this.doc, this.shapeIndex, var2, var3, var4, var8);
                              } else {
                                 CommonKit.setAttribute(this.doc, this.shapeIndex, 262144, var4, var8);
                                 if(var4 == 27) {
                                    CommonKit.setAttribute(this.doc, this.shapeIndex, 262144, 75, var8);
                                 }
                              }
                           } else {
                              CommonKit.setSubValue(this.doc, this.shapeIndex, var2, var3, var4, var8);
                           }

                           this.ctx.foregroundColor = null;
                           this.ctx.backgroundColor = null;
                        }
                     } else if(!var1.equalsName("shadow") && !var1.equalsName("outerShdw")) {
                        if(var1.equalsName("spPr")) {
                           var6 = this.readSpPr(var1, var2, var3, var4, var5);
                        }
                     } else {
                        var6 = true;
                     }
                  } else {
                     this.hasNoFill = true;
                     int var12 = -1;
                     int var9;
                     if(var1.equalsName("blipFill")) {
                        var9 = this.readBlipFill(var1, 268435479, this.ctx.lineParams[3]);
                     } else {
                        var9 = DrawingUtils.readFill(this.colorScheme, 268435479, -1, this.drawState, var1, null, null, null, -1, false, true);
                     }

                     if(var9 != -1 && var9 != Integer.MAX_VALUE) {
                        if(var5 != 19 && var5 != 68 && var5 != 69) {
                           if(this.inOutline && this.ctx.fillParams != null) {
                              Color var11 = CellAttributes3.getFillColor(this.colorScheme, 268435479, var9);
                              if(var11 != null) {
                                 this.ctx.fillParams[4] = var11.getRGB();
                              }
                           } else if(this.ctx.lineParams != null) {
                              this.ctx.lineParams[3] = var9;
                           }
                        } else {
                           CommonKit.setAttribute(this.doc, this.shapeIndex, 262144, var5, var9);
                           CommonKit.setSubValue(this.doc, this.shapeIndex, 262144, var5, -210, 2);
                        }
                     }
                  }
               }
            }

            return var6;
         }
      }
   }

   private int readLineStyle(XmlPullParser var1, int var2, int var3, int var4) throws Exception {
      Color var5 = null;
      // line width is given in EMU, 12700 per point
      float var6 = NumberParser.parseFloat(var1.getAttributeValue("w"), 0.75F) / 12700.0F;
      byte var7 = 1;
      if(var6 <= 1.12F) {
         if(var6 <= 0.25D) {
            var7 = 1;
         } else {
            var7 = 2;
         }
      } else if(var6 <= 1.87F) {
         var7 = 3;
      } else {
         var7 = 4;
      }

      int var8 = 2;
      int var9 = 1;

      while(true) {
         while(var1.next() != 3 || !var1.equalsName("ln")) {
            if(var1.getEventType() == 2) {
               ColorParser var10;
               String var13;
               if(var1.equalsName("solidFill")) {
                  var10 = this.drawState.getModel();
                  var10.parseColor(var1, null, -1, false, false);
                  var5 = var10.getColor();
               } else if(var1.equalsName("pattFill")) {
                  var13 = var1.getAttributeValue("prst");
                  if("pct50".equalsIgnoreCase(var13)) {
                     var9 = 6;
                  } else if("pct75".equalsIgnoreCase(var13)) {
                     var9 = 7;
                  } else if("pct25".equalsIgnoreCase(var13)) {
                     var9 = 8;
                  }

                  while(var1.next() != 3 || !var1.equalsName("pattFill")) {
                     if(var1.getEventType() == 2 && var1.equalsName("fgClr")) {
                        var10 = this.drawState.getModel();
                        var10.parseColor(var1, null, -1, false, false);
                        var5 = var10.getColor();
                     }
                  }
               } else if(var1.equalsName("noFill")) {
                  var8 = 1;
               } else if(var1.equalsName("prstDash")) {
                  var13 = var1.getAttributeValue("val");
                  if("sysDot".equalsIgnoreCase(var13) || "sysDash".equalsIgnoreCase(var13)) {
                     var9 = 3;
                  } else if(!"lgDash".equalsIgnoreCase(var13) && !"dash".equalsIgnoreCase(var13)) {
                     if("lgDashDot".equalsIgnoreCase(var13) || "dashDot".equalsIgnoreCase(var13)) {
                        var9 = 4;
                     } else if("lgDashDotDot".equalsIgnoreCase(var13)) {
                        var9 = 5;
                     }
                  } else {
                     var9 = 2;
                  }
               }
            }
         }

         if(var8 == 2 && !this.inOutline && (var2 == 262144 && var3 == -1 && var5 == null || this.ctx.styleParams != null && this.ctx.styleParams[0] == 1)) {
            return -1;
         } else {
            int var11;
            if(var5 == null) {
               if(var2 == 131072) {
                  var11 = CommonKit.read(this.doc, this.shapeIndex, var2, var3, var4);
                  var11 = CommonKit.getStyleValueWithOption(this.doc, 268435487, var11, -151, false);
               } else {
                  var11 = Integer.MAX_VALUE;
               }
            } else {
               var11 = var5.getRGB();
               if(this.inOutline && this.ctx.fillParams != null) {
                  this.ctx.fillParams[3] = var11;
               } else {
                  this.ctx.foregroundColor = var5;
                  if(var2 == 655360) {
                     this.ctx.backgroundColor = var5;
                  }
               }
            }

            if(!this.inOutline && this.ctx.styleParams != null) {
               this.ctx.styleParams[0] = var8;
               this.ctx.styleParams[1] = var9;
               this.ctx.styleParams[2] = var7;
            }

            int var12 = ChartUtil.createLineFormat(this.doc, var8, var9, var7, var11);
            return var12;
         }
      }
   }

   private int readBlipFill(XmlPullParser var1, int var2, int var3) throws Exception {
      int var4 = var3;
      BlipFillParser var5 = this.drawState.getSecurityContext().getTextWriter();
      var5.initProps();
      int var6 = 1;
      boolean var7 = NumberParser.parseInt(var1.getAttributeValue("rotWithShape"), 1) == 1;
      int var8 = 0;

      while(true) {
         while(var1.next() != 3 || !var1.equalsName("blipFill")) {
            if(var1.getEventType() == 2) {
               if(var1.equalsName("blip")) {
                  var5.readBlipStream(var1, null, -1, false);
                  if(var5.getProps().imageIndex > 0) {
                     var8 = var5.getProps().imageIndex;
                  }
               } else if(var1.equalsName("tile")) {
                  var6 = 1;
                  var3 = this.readTileTransform(var1, var2, var3);
               } else if(var1.equalsName("stretch")) {
                  var6 = 0;
               } else if(var1.equalsName("fillRect")) {
                  float var9 = 0.0F;
                  float var10 = 0.0F;
                  float var11 = 0.0F;
                  float var12 = 0.0F;
                  int var13 = var1.getAttributeCount();

                  for(int var14 = 0; var14 < var13; ++var14) {
                     String var15 = var1.getAttributeName(var14);
                     if("l".equals(var15)) {
                        var9 = NumberParser.parseFloat(var1.getAttributeValue(var14), -1.0F);
                     } else if("t".equals(var15)) {
                        var10 = NumberParser.parseFloat(var1.getAttributeValue(var14), -1.0F);
                     } else if("r".equals(var15)) {
                        var11 = NumberParser.parseFloat(var1.getAttributeValue(var14), -1.0F);
                     } else if("b".equals(var15)) {
                        var12 = NumberParser.parseFloat(var1.getAttributeValue(var14), -1.0F);
                     }
                  }

                  if(var9 != -1.0F) {
                     var3 = CellAttributes3.setOpacity(this.colorScheme, var2, var3, var9 / 1000.0F);
                  }

                  if(var10 != -1.0F) {
                     var3 = CellAttributes3.setScaleY(this.colorScheme, var2, var3, var10 / 1000.0F);
                  }

                  if(var11 != -1.0F) {
                     var3 = CellAttributes3.setScaleX(this.colorScheme, var2, var3, var11 / 1000.0F);
                  }

                  if(var12 != -1.0F) {
                     var3 = CellAttributes3.setOffsetX(this.colorScheme, var2, var3, var12 / 1000.0F);
                  }
               }
            }
         }

         int var21 = CellAttributes3.setTextFlag(this.colorScheme, var2, var3, 1);
         int var16 = var5.applyEffects(this.colorScheme, var2, var21);
         String var17 = CellAttributes3.getPicturePath(this.colorScheme, 268435479, var16);
         if(var17 == null) {
            var17 = CellAttributes3.getTexturePath(this.colorScheme, 268435479, var16);
         }

         if(var17 != null) {
            Color var18 = ColorUtil.DEFAULT_COLOR;
            int var19;
            if(var6 != 0) {
               int var20 = CellAttributes3.setTileMode(this.colorScheme, var2, var16, 1);
               var19 = CellAttributes3.encodeTextChecked(this.colorScheme, var2, var20, 32, "", var17, var7, var8);
            } else {
               var19 = CellAttributes3.encodeLabelChecked(this.colorScheme, var2, var16, var17, 3, var7, var8);
            }

            var19 = this.colorScheme.setAttribute(var2, var19, -229, var18.getRGB());
            return var19;
         }

         // no picture could be resolved: keep the incoming fill
         return var4;
      }
   }

   private int readTileTransform(XmlPullParser var1, int var2, int var3) {
      int var4 = var1.getAttributeCount();

      for(int var5 = 0; var5 < var4; ++var5) {
         String var6 = var1.getAttributeName(var5);
         float var7;
         if("tx".equals(var6)) {
            var7 = NumberParser.parseFloat(var1.getAttributeValue(var5), -1.0F);
            if(var7 != -1.0F) {
               var3 = CellAttributes3.setOffsetY(this.colorScheme, var2, var3, var7 / 12700.0F);
            }
         } else if("ty".equals(var6)) {
            var7 = NumberParser.parseFloat(var1.getAttributeValue(var5), -1.0F);
            if(var7 != -1.0F) {
               var3 = CellAttributes3.setSkew(this.colorScheme, var2, var3, var7 / 12700.0F);
            }
         } else if("sx".equals(var6)) {
            var7 = StringUtil.parsePercent(var1.getAttributeValue(var5), -1.0F);
            if(var7 != -1.0F) {
               var3 = CellAttributes3.setTileWidth(this.colorScheme, var2, var3, var7 / 1000.0F);
            }
         } else if("sy".equals(var6)) {
            var7 = StringUtil.parsePercent(var1.getAttributeValue(var5), -1.0F);
            if(var7 != -1.0F) {
               var3 = CellAttributes3.setTileHeight(this.colorScheme, var2, var3, var7 / 1000.0F);
            }
         } else {
            int var8;
            if("flip".equals(var6)) {
               String var9 = var1.getAttributeValue(var5);
               if(var9 != null) {
                  var8 = -1;
                  if("none".equals(var9)) {
                     var8 = 0;
                  } else if("x".equals(var9)) {
                     var8 = 1;
                  } else if("y".equals(var9)) {
                     var8 = 2;
                  } else if("xy".equals(var9)) {
                     var8 = 3;
                  }

                  if(var8 != -1) {
                     var3 = CellAttributes3.setRightInset(this.colorScheme, var2, var3, var8);
                  }
               }
            } else if("algn".equals(var6)) {
               String var11 = var1.getAttributeValue(var5);
               if(var11 != null) {
                  var8 = new ShapeXmlCodec().parseRectAlignment(var11);
                  if(var8 != -1) {
                     var3 = CellAttributes3.setLeftInset(this.colorScheme, var2, var3, var8);
                  }
               }
            }
         }
      }

      return var3;
   }

   protected int getStyleId() {
      return this.styleId;
   }

   protected void attach(BiffWorkbookReader var1) {
      this.shapeContext = var1;
      if(this.drawState == null) {
         this.drawState = new DrawingContext();
         if(var1.getDrawingState().getTheme() != null) {
            this.drawState.setTheme(var1.getDrawingState().getTheme());
         }

         this.drawState.getModel().setIndexedColors(var1.palette);
      }

   }

   protected void release() {
      this.stream = null;
      this.doc = null;
      this.colorScheme = null;
      this.ctx = null;
      if(this.drawState != null) {
         this.drawState = null;
      }

      this.defaultStyle = null;
      this.shapeContext = null;
   }
}
