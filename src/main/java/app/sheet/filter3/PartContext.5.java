package app.sheet.filter3;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.IntObjectTable;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.spreadsheet.AttributeStore;
import app.style2.WpDocument;
import app.numfmt.NumberParser;
import app.format2.IntList;
import app.export.html.MailCallback;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

/**
 * Reader for the parts of an OOXML spreadsheet package.
 */
public class PartContext implements MailCallback {
   private DrawingContext context;
   private Relationships relations;
   private emo.spreadsheet.CellEditor2 workbook;
   private DoorData docModel;
   private Document2 docFlags;
   private Vector namesList;
   private int[] cellStyles2;
   private AttributeStore styleSheet;
   private Vector rangeList;
   private app.export.biff.CellStore cellGrid;
   private int defaultFontSize;
   private int defaultCharWidth;
   private double defaultColWidth;
   private IntList hiddenRows;
   private IntList colInfo;
   private boolean hasAutoFilter;
   private boolean hasCalcChain;
   private app.format2.CellRange currentRange;
   private IntObjectTable cellCache;
   private IntObjectTable cache = new IntObjectTable(5);
   private WpDocument dataRangeHelper;
   private AttrTable cellStore2;
   private int borderBaseId;
   private app.office.color.ColumnLayout borderStyle;
   private app.office.color.ColumnLayout cellFormat;
   private int cellRow;
   private int bodyFontId;
   private boolean dirty;
   private boolean dataBaseFound;
   private int activeCol;
   public Vector connections;
   private IntObjectTable commentMap;
   private int cellCount2;
   private Object[][] attributeTable;
   private IntObjectTable cellCache3;
   public boolean compat;

   private void parseBorder(app.xml.nodes.NodeListParser parser, app.format2.CellStyle2 style, boolean markEmpty) throws Exception {
      parser.setPosition(0);
      boolean diagonalUp = "1".equals(parser.getAttributeValue("diagonalUp"));
      boolean diagonalDown = "1".equals(parser.getAttributeValue("diagonalDown"));
      float[] lineStyle = new float[2];
      Color upColor = null;

      do {
         if (parser.next() == 3 && parser.equalsName("border")) {
            return;
         }

         if (parser.getEventType() == 2) {
            String side = parser.getNameINS();

            if (this.context.strictNamespace && parser.equalsName("start")) {
               side = "left";
            }

            if (this.context.strictNamespace && parser.equalsName("end")) {
               side = "right";
            }

            String styleName;
            if ("left".equalsIgnoreCase(side)) {
               styleName = parser.getAttributeValue("style");

               if (styleName != null) {
                  this.parseBorderStyle(styleName, lineStyle);

                  if ((int)lineStyle[0] >= 0) {
                     style.hasLeftBorder = true;
                     style.leftBorderStyle = (int)lineStyle[0];
                     style.leftBorderWidth = lineStyle[1];
                     style.leftBorderColor = this.parseBorderColor(parser, "left");
                  }
               } else if (markEmpty) {
                  style.hasLeftBorder = true;
               }
            } else if ("right".equalsIgnoreCase(side)) {
               styleName = parser.getAttributeValue("style");

               if (styleName != null) {
                  this.parseBorderStyle(styleName, lineStyle);

                  if ((int)lineStyle[0] >= 0) {
                     style.hasRightBorder = true;
                     style.rightBorderStyle = (int)lineStyle[0];
                     style.rightBorderWidth = lineStyle[1];
                     style.rightBorderColor = this.parseBorderColor(parser, "right");
                  }
               } else if (markEmpty) {
                  style.hasRightBorder = true;
               }
            } else if ("top".equalsIgnoreCase(side)) {
               styleName = parser.getAttributeValue("style");

               if (styleName != null) {
                  this.parseBorderStyle(styleName, lineStyle);

                  if ((int)lineStyle[0] >= 0) {
                     style.hasTopBorder = true;
                     style.topBorderStyle = (int)lineStyle[0];
                     style.topBorderWidth = lineStyle[1];
                     style.topBorderColor = this.parseBorderColor(parser, "top");
                  }
               } else if (markEmpty) {
                  style.hasTopBorder = true;
               }
            } else if ("bottom".equalsIgnoreCase(side)) {
               styleName = parser.getAttributeValue("style");

               if (styleName != null) {
                  this.parseBorderStyle(styleName, lineStyle);

                  if ((int)lineStyle[0] >= 0) {
                     style.hasBottomBorder = true;
                     style.bottomBorderStyle = (int)lineStyle[0];
                     style.bottomBorderWidth = lineStyle[1];
                     style.bottomBorderColor = this.parseBorderColor(parser, "bottom");
                  }
               } else if (markEmpty) {
                  style.hasBottomBorder = true;
               }
            } else if ("diagonal".equalsIgnoreCase(side)) {
               styleName = parser.getAttributeValue("style");

               if (styleName != null) {
                  upColor = null;
                  this.parseBorderStyle(styleName, lineStyle);

                  if ((int)lineStyle[0] >= 0) {
                     if (diagonalUp) {
                        style.hasDiagonalUp = true;
                        style.diagonalUpStyle = (int)lineStyle[0];
                        style.diagonalUpWidth = lineStyle[1];
                        style.diagonalUpColor = this.parseBorderColor(parser, "diagonal");
                        upColor = style.diagonalUpColor;
                     }

                     if (diagonalDown) {
                        style.hasDiagonalDown = true;
                        style.diagonalDownStyle = (int)lineStyle[0];
                        style.diagonalDownWidth = lineStyle[1];
                        style.diagonalDownColor = this.parseBorderColor(parser, "diagonal");

                        // both diagonals share one <color> element, already consumed by the up diagonal
                        if (style.diagonalDownColor == null) {
                           style.diagonalDownColor = upColor;
                        }
                     }
                  }
               } else if (markEmpty) {
                  if (diagonalUp) {
                     style.hasDiagonalUp = true;
                  }

                  if (diagonalDown) {
                     style.hasDiagonalDown = true;
                  }
               }
            }
         }
      } while (true);
   }

   private Color parseBorderColor(app.xml.nodes.NodeListParser parser, String endTag) throws Exception {
      while (true) {
         if (parser.next() == 3 && parser.equalsName(endTag)) {
            return null;
         }

         if (parser.getEventType() == 2 && parser.equalsName("color")) {
            return this.parseTabColor(parser);
         }
      }
   }

   private void parseBorderStyle(String styleName, float[] lineStyle) {
      if ("thin".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 0.0F;
         lineStyle[1] = 0.75F;
      } else if ("medium".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 0.0F;
         lineStyle[1] = 1.5F;
      } else if ("dashed".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 2.0F;
         lineStyle[1] = 0.5F;
      } else if ("dotted".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 2.0F;
         lineStyle[1] = 0.5F;
      } else if ("thick".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 0.0F;
         lineStyle[1] = 2.25F;
      } else if ("double".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 6.0F;
         lineStyle[1] = 0.75F;
      } else if ("hair".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 1.0F;
         lineStyle[1] = 0.25F;
      } else if ("mediumDashed".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 2.0F;
         lineStyle[1] = 1.5F;
      } else if ("dashDot".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 4.0F;
         lineStyle[1] = 0.5F;
      } else if ("mediumDashDot".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 4.0F;
         lineStyle[1] = 1.5F;
      } else if ("dashDotDot".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 5.0F;
         lineStyle[1] = 0.5F;
      } else if ("mediumDashDotDot".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 5.0F;
         lineStyle[1] = 1.5F;
      } else if ("slantDashDot".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 4.0F;
         lineStyle[1] = 1.5F;
      } else {
         lineStyle[0] = -1.0F;
         lineStyle[1] = 0.0F;
      }
   }

   private void readSharedStrings(String path) throws Exception {
      if (this.rangeList == null) {
         this.rangeList = new Vector();
      }

      if (game.commonkit.DocumentFileKit.isExistingFile(path)) {
         KXmlParser parser = new KXmlParser();
         parser.setInput(new FileInputStream(path), "UTF-8");

         for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
            if (eventType == 2 && parser.equalsName("si")) {
               this.rangeList.add(this.parseRichText(parser, "si"));
            }
         }

         parser.close();
      }
   }

   private void readQueryTables(Relationships rels) throws Exception {
      if (rels != null) {
         String[] targets = rels.findTargetArrayByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/queryTable");

         if (targets != null && targets.length > 0) {
            if (this.commentMap == null) {
               this.commentMap = new IntObjectTable();
            }

            int count = targets.length;

            for (int index = 0; index < count; ++index) {
               String path = this.context.extractDir + "xl/" + targets[index].substring(targets[index].indexOf("/") + 1);

               if (!this.isInsideDir(this.context.extractDir, path)) {
                  continue;
               }

               KXmlParser parser = new KXmlParser();
               parser.setInput(new FileInputStream(path), "UTF-8");

               while (parser.next() != 1) {
                  if (parser.getEventType() == 2 && parser.equalsName("queryTable")) {
                     int connectionId = NumberParser.parseIntOr(parser.getAttributeValue("connectionId"), -1);

                     if (connectionId < 0) {
                        continue;
                     }

                     app.format.QueryParams params = new app.format.QueryParams();
                     String name = parser.getAttributeValue("name");

                     if (name != null) {
                        params.setName(name);
                     }

                     String value = parser.getAttributeValue("backgroundRefresh");

                     if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
                        params.setBackgroundRefresh(false);
                     }

                     value = parser.getAttributeValue("refreshOnLoad");

                     if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
                        params.setRefreshOnLoad(true);
                     }

                     value = parser.getAttributeValue("removeDataOnSave");

                     if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
                        params.setRemoveDataOnSave(true);
                     }

                     value = parser.getAttributeValue("preserveFormatting");

                     if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
                        params.setPreserveFormatting(false);
                     }

                     value = parser.getAttributeValue("adjustColumnWidth");

                     if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
                        params.setAdjustColumnWidth(false);
                     }

                     value = parser.getAttributeValue("growShrinkType");

                     if ("insertClear".equals(value)) {
                        params.setGrowShrinkType(2);
                     } else if ("overwriteClear".equals(value)) {
                        params.setGrowShrinkType(3);
                     }

                     this.commentMap.put(connectionId, params);
                  }
               }

               parser.close();
            }
         }
      }
   }

   private boolean isInsideDir(String base, String path) throws IOException {
      String dir = new File(base == null ? "" : base).getCanonicalPath();

      if (!dir.endsWith(File.separator)) {
         dir = dir + File.separator;
      }

      return new File(path).getCanonicalPath().startsWith(dir);
   }

   private void readConnections() throws Exception {
      String path = this.context.findPartByTarget(this.relations, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/connections", "application/vnd.openxmlformats-officedocument.spreadsheetml.connections+xml", "xl/");

      if (path != null && this.commentMap != null && this.commentMap.size() > 0) {
         KXmlParser parser = new KXmlParser();
         parser.setInput(new FileInputStream(path), "UTF-8");

         while (parser.next() != 1) {
            if (parser.getEventType() == 2 && parser.equalsName("connection")) {
               String type = parser.getAttributeValue("type");

               // type 4 is a web query
               if ("4".equals(type)) {
                  this.readConnection(parser);
               }
            }
         }
      }
   }

   private void readConnection(KXmlParser parser) throws Exception {
      int id = NumberParser.parseInt(parser.getAttributeValue("id"));

      if (this.commentMap != null && this.commentMap.containsKey(id)) {
         app.format.QueryParams params = (app.format.QueryParams)this.commentMap.get(id);
         String interval = parser.getAttributeValue("interval");

         if (interval != null) {
            params.setIntervalEnabled(true);
            params.setIntervalSeconds(NumberParser.parseIntOr(interval, 60));
         }

         do {
            if (parser.next() == 3 && parser.equalsName("connection")) {
               return;
            }

            if (parser.getEventType() == 2 && parser.equalsName("webPr")) {
               this.readWebQuery(parser, params);
            }
         } while (true);
      }
   }

   private void readWebQuery(KXmlParser parser, app.format.QueryParams params) throws Exception {
      String url = parser.getAttributeValue("url");

      if (url == null || url.contains("\n") || url.toLowerCase().equals("about:blank")) {
         return;
      }

      if (!url.startsWith("http://") && !url.startsWith("file:///") && (url.toLowerCase().endsWith(".html") || url.toLowerCase().endsWith(".htm"))) {
         url = "file:///".concat(url);
      }

      JWebBrowser browser = new JWebBrowser(new NSOption[0]);
      browser.navigate(url);
      String html = null;

      if (browser.getHTMLContent() == null) {
         html = this.fetchHtml(url);

         if (html == null) {
            return;
         }

         browser.setHTMLContent(html);
      }

      // import options: plain, rtf, all formatting, parsePre, consecutive, firstRow, textDates, not sourceData
      boolean[] options = new boolean[]{true, false, false, false, false, false, false, true};
      String value = parser.getAttributeValue("htmlFormat");

      if ("rtf".equalsIgnoreCase(value)) {
         options[1] = true;
         options[0] = false;
      } else if ("all".equalsIgnoreCase(value)) {
         options[2] = true;
         options[0] = false;
      }

      value = parser.getAttributeValue("parsePre");

      if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
         options[3] = true;
      }

      value = parser.getAttributeValue("consecutive");

      if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
         options[4] = true;
      }

      value = parser.getAttributeValue("firstRow");

      if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
         options[5] = true;
      }

      value = parser.getAttributeValue("textDates");

      if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
         options[6] = true;
      }

      value = parser.getAttributeValue("sourceData");

      if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
         options[7] = false;
      }

      IntList tableIndexes = null;

      do {
         if (parser.next() == 3 && parser.equalsName("webPr")) {
            break;
         }

         if (parser.getEventType() == 2 && parser.equalsName("x")) {
            int tableNumber = NumberParser.parseIntOr(parser.getAttributeValue("v"), 0);

            if (tableNumber > 0) {
               if (tableIndexes == null) {
                  tableIndexes = new IntList();
               }

               tableIndexes.add(tableNumber - 1);
            }
         }
      } while (true);

      String[][] selection;

      if (tableIndexes != null) {
         int count = tableIndexes.size();
         selection = new String[count][2];

         for (int index = 0; index < count; ++index) {
            selection[index][0] = "table";
            selection[index][1] = String.valueOf(tableIndexes.get(index));
         }
      } else {
         selection = new String[1][2];
         selection[0][0] = "body";
         selection[0][1] = "0";
      }

      app.datasource.dialog2.ImportState importState = new app.datasource.dialog2.ImportState(this.workbook, url, browser, selection, options);

      if (html != null) {
         importState.setHtmlContent(html);
      }

      if (this.connections == null) {
         return;
      }

      String source = this.sanitizeUrlQuery(params.getUrl());
      int size = this.connections.size();

      for (int index = 0; index < size; ++index) {
         app.names.DefinedName definedName = (app.names.DefinedName)this.connections.get(index);

         if (definedName.getSource().equals(source)) {
            SheetModel2 sheet = this.workbook.getSheetById(definedName.getSheetIndex());

            if (sheet != null) {
               app.format2.CellRange[] ranges = definedName.getRangesFor(sheet);

               if (ranges != null && ranges.length > 0) {
                  new app.data.query.web.QueryTableBinder(sheet, new emo.doors.CellRange(ranges[0].startRow, ranges[0].startCol, ranges[0].endRow == -1 ? ranges[0].startRow : ranges[0].endRow, ranges[0].endCol == -1 ? ranges[0].startCol : ranges[0].endCol), importState, params);
                  break;
               }
            }
         }
      }
   }

   private String fetchHtml(String location) {
      try {
         if (location.startsWith("file:///http://")) {
            location = location.substring(8);
         }

         URL url;
         if (location.endsWith(".htm") || location.endsWith(".html")) {
            if (location.startsWith("file:///")) {
               location = location.substring(8);
            }

            File file = new File(location);

            if (file != null && file.exists()) {
               FileInputStream stream = new FileInputStream(location);
               BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
               String line = reader.readLine();
               StringBuilder builder = new StringBuilder();

               while (line != null) {
                  builder.append(line);
                  line = reader.readLine();
               }

               reader.close();
               return builder.toString();
            }

            return null;
         }

         url = new URL(location);

         if (url != null) {
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            InputStream input = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line = reader.readLine();
            StringBuilder builder = new StringBuilder();

            while (line != null) {
               builder.append(line);
               line = reader.readLine();
            }

            reader.close();
            return builder.toString();
         }
      } catch (IOException ex) {
      }

      return null;
   }

   private String sanitizeUrlQuery(String url) {
      if (url == null) {
         return null;
      }

      int queryStart = url.indexOf("?");

      if (queryStart < 0) {
         return url;
      }

      StringBuffer buffer = new StringBuffer(url.substring(0, queryStart + 1));
      char[] chars = url.substring(queryStart + 1).toCharArray();
      int length = chars.length;

      for (int index = 0; index < length; ++index) {
         if (chars[index] == '=' || chars[index] == '&') {
            buffer.append('_');
         } else {
            buffer.append(chars[index]);
         }
      }

      return buffer.toString();
   }

   public ArrayList parseRichRuns(KXmlParser parser) throws Exception {
      ArrayList runs = new ArrayList();
      boolean inRun = false;
      Object[] run = null;

      while (parser.next() != 3 || !parser.equalsName("comment")) {
         if (parser.getEventType() == 2) {
            if (parser.equalsName("r")) {
               inRun = true;
               run = new Object[2];
            } else if (inRun && run != null && run.length == 2 && parser.equalsName("rPr")) {
               run[0] = new app.xml.nodes.NodeListParser(parser, "rPr");
            } else if (inRun && run != null && run.length == 2 && parser.equalsName("t")) {
               if (parser.next() == 4) {
                  run[1] = this.unescapeXmlText(parser.getText());
               }
            } else if (!inRun && run == null && parser.getDepth() == 5 && parser.equalsName("t") && parser.next() == 4) {
               String text = this.unescapeXmlText(parser.getText());
               runs.add(new Object[]{null, text});
            }
         } else if (parser.getEventType() == 3 && parser.equalsName("r")) {
            runs.add(run);
            inRun = false;
            run = null;
         }
      }

      if (runs.size() == 0) {
         runs.add(new Object[]{null, '\n'});
      }

      return runs;
   }

   public Object parseRichText(KXmlParser parser, String endTag) throws Exception {
      int eventType = parser.getEventType();
      ArrayList runs = new ArrayList();
      Object[] run = null;
      int runCount = 0;
      boolean inRun = false;

      while (eventType != 3 || !parser.equalsName(endTag)) {
         if (eventType == 2) {
            if (runCount == 0 && parser.equalsName("t")) {
               String space = parser.getAttributeValue("xml:space");
               int next = parser.next();

               if (next == 4 || next == 5) {
                  String text = parser.getText();

                  if (space == null) {
                     text = text.trim();
                  }

                  return this.unescapeXmlText(text);
               }
            } else if (parser.equalsName("r")) {
               inRun = true;
               run = new Object[2];
               ++runCount;
            } else if (parser.equalsName("rPr")) {
               if (this.dataRangeHelper == null) {
                  this.dataRangeHelper = new WpDocument(this.docModel, -1, null);
                  this.borderBaseId = this.dataRangeHelper.getAttributeSet().addIntAttribute(-1, 268435468);
                  this.cellRow = this.dataRangeHelper.getAttributeSet().addAttribute(app.graphics.model.common.DefaultValues.DEFAULT, 268435469);
                  this.bodyFontId = this.dataRangeHelper.getAttributeSet().addAttribute(app.graphics.model.common.DefaultValues.DEFAULT, 268435470);

                  if (this.cellStore2 == null) {
                     if (this.context.isVerified() && this.context.getPendingResult() != null) {
                        this.cellStore2 = this.docModel.getData().getAttrTable();
                     } else {
                        this.cellStore2 = this.docFlags.getAttrTable();
                     }
                  }

                  if (this.cellFormat == null) {
                     this.cellFormat = new app.office.color.ColumnLayout(36);
                  }

                  this.cellFormat.initialize(this.dataRangeHelper, this.cellStore2, this.docModel.size(), 0);

                  if (this.borderStyle == null) {
                     this.borderStyle = new app.office.color.ColumnLayout(36);
                  }

                  this.borderStyle.initialize(this.dataRangeHelper, this.cellStore2, this.docModel.size(), 0);
               }

               int fontId = this.bodyFontId;

               if (run != null) {
                  this.cellFormat = this.readFont(parser, this.cellFormat, "rPr");
                  run[0] = this.cellStore2.getAttributeIndex(this.cellFormat.getAttributes(), 268435470);
               }
            } else if (inRun && parser.equalsName("t")) {
               String space = parser.getAttributeValue("xml:space");
               int next = parser.next();

               if ((next == 4 || next == 5) && run != null) {
                  String text = parser.getText();

                  if (space == null) {
                     text = text.trim();
                  }

                  run[1] = this.unescapeXmlText(text);
                  runs.add(run);
               }

               inRun = false;
            }
         }

         eventType = parser.next();
      }

      int size = runs.size();

      if (size == 0) {
         return "";
      } else {
         Object[] lastRun = (Object[])runs.get(size - 1);
         lastRun[1] = String.valueOf(lastRun[1]).concat("\r");
         return runs;
      }
   }

   /** Replaces _xHHHH_ escapes with the characters they encode. */
   private String unescapeXmlText(String text) {
      if (text != null && text.length() >= 7) {
         int start = text.indexOf("_x");

         if (start != -1) {
            int end = start + 6;

            if (end < text.length() && text.charAt(end) == '_') {
               String escape = text.substring(start, end + 1);
               String decoded = this.decodeHexEscape(escape);

               if (decoded.length() > 0) {
                  text = text.replace(escape, decoded).replace("\r\n", "\n");
                  return this.unescapeXmlText(text);
               }
            }
         }

         return text;
      } else {
         return text;
      }
   }

   private String decodeHexEscape(String escape) {
      escape = escape.replaceAll("_", "");
      int code = app.office.ooxml.ColorMapReader.parseHexInt("0".concat(escape), -1);

      if (code != -1) {
         return code == 2 ? "\n" : new String(new char[]{(char)code});
      } else {
         return "";
      }
   }
}
