package ooxml.chart;

import emo.chart.control.ChartControl;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.chart.data.ChartObject;
import app.chart.data.ChartUtil;
import chart.render.BitFields;
import app.export.html.ColorParser;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.office.ooxml.Relationships;
import app.sheet.filter3.ExportContext;
import app.tablestyle2.PresentationExporter;
import app.style.model.DocxPartWriter;
import app.office.color.BitFlags;

import java.awt.Color;
import java.awt.Paint;
import java.awt.TexturePaint;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;
import org.milato.io.EXMLWriter;
import emo.doors.AttrTable;
import emo.doors.DoorObject;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.editor.input.TextContent;
import doc.parse.rtf.ResourceMap;
import app.attrs.AttributeSet2;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import game.commonkit.CellAttributes3;
import emo.uof.handlers.NameUtils;
import app.format2.IntList;
import app.office.ooxml.DocumentContext;
import app.docx.drawing.ShapeXmlWriter;
import app.listformat.ListFormatUtil;
import emo.chart.control.ChartHelper;
import app.chart.core.ChartFormatUtil;
import app.format.presets.FormatConstants;
import app.model.FormatInfo;
import app.attr.AdjustAttr;
import app.chart.data.BorderEditor;
import app.numfmt.CellTextUtil;
import app.format2.CellStyle2;
import chart.render.ChartColors;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;
import app.attr.SeriesRefAttr;
import app.drawing.reader.ObjectLayouter;
import emo.chart.control.AuxHandleSet;
import java.util.ArrayList;
import game.commonkit.CellReferenceParser;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import java.util.StringTokenizer;
import emo.doors.DocObject;
import game.commonkit.DocumentFileKit;
import emo.doors.WorkbookSource;
import emo.spreadsheet.CellEditor2;
import app.dalsavia.AppState;
import app.core.io.Exporter;
import app.fileio.DocumentOpener;
import app.export.codec.EncoderFactory;
import java.io.FileInputStream;

/**
 * 将图表按 OOXML 写成 chart 部件。
 */
public class ChartContext {
   private Namespace DECL;
   /** Excel 的导出类 */
   private ExportContext excelPkgTools;
   /** PPT 的导出类 */
   private PresentationExporter pptPkgTools;
   /** Word 的导出类 */
   private DocxPartWriter wordPkgTools;
   /** 当前导出目录 */
   private String Prefix;
   /** 图表所属的文档 */
   private DoorData chartModel;
   /** 图表数据的来源 */
   private SheetModel2 sheetObj;
   /** 图表的类型 */
   private int chartType;
   /** 图表的子类型 */
   private int subType;
   /** 图表文件编号 */
   private int EA;
   /** 数据所在工作表的编号，-1 表示没有 */
   private int dataType;
   /** 图表对象 */
   private ISolidObject graphObj;
   /** 图表的 XML 文档 */
   private Document doc;
   private ChartControl chartEditor;

   private boolean flagT;
   private boolean flag3D;
   /** 专门用来处理c命名空间的变量 */
   private Namespace cNS;
   private int series;
   private int[] seriesNum;
   private int[] seriesPointNum;
   private boolean[] vAxisFlags;
   private int charts;
   private int PROPS;
   private HashMap hp;
   private int[] baseTyps;

   private int PATTERN;
   private boolean flagIsSetAutoColor;
   private int COLORHOW;
   private int LINESTYLE;
   private int ALPHAANG;
   private boolean BAR3D;
   private int PALETTE;
   private int trendNum;
   private String name;
   private HashMap hpStrDatas;
   private int[] shownSeriesNum;
   /** 高 16 位为图表类型，低 16 位为子类型 */
   private int defaultFormat;
   private int axisNum;
   private double ratio;
    private int chartId;
    private ExportContext exportContext;
	private PresentationExporter bgFill;
    private ISolidObject chartObject;
    private Namespace chartNamespace;
    private Namespace drawingNamespace;
    private Document document;
    private ChartControl chartControl;
    private int chartSubType;
    private int colorScheme2;
    private int[] offsets;
    private HashMap cache;
    private int[] pointIndexes;
    private int[] axisSubIds;
    private int fillType;
    private boolean autoColor;
    private int fillMode;
    private int borderMode;
    private int colorScheme;
    private String chartTitle;
  private HashMap axisElements;
  private boolean dirty;
// 画框

  private ExportContext chartContext;
  private DocxPartWriter formatSource;
  private int seriesCount;
  private boolean[] axisSecondary;
  private int groupCount;
  private boolean flagP;
	private int examChartId;
	private DoorData chartDoor;
	private PresentationExporter presentationExporter;
	private DocxPartWriter partWriter;
	private ISolidObject solidObject;
	private Namespace chartNs;
	private Namespace drawingNs;
	private int[] seriesIds;
	private int[] seriesMap;
	private HashMap elementMap;
	private int[] indexMap;
	private HashMap axisElementMap;
	private int[] axisIds;
	private int styleId;
	private boolean useStyleDefaults;
	private int itemFlags;
	private int itemCount;
	private boolean is3D;
	private int defaultFontIndex;
	private int itemIndex;
	private String label;
	private int labelFlag;
// chart数据上下文
	private int alphaBase;
	private int[] groupIndexes;
	private double scaleRatio;
	private DoorData doorData;
	private int fileType;
	private int patternIndex;
//系列id按系列显示索引的排列
	private int[] groupIds;
	private boolean[] paddingSum;
	private int secondLevel;
	private int chartNumber;
	private HashMap<Integer, Element> chartElementMap;
	private int[] itemNumbers;
	private int[] chartSubTypes;
	private boolean noteTimeline;
	private int loadType;
	private boolean isAutoColor;
	private int patternNumber;
	private int hasLine;
	private int fillOpacity;
	private boolean polar;
    private int state;
    private boolean[] flags;
    private HashMap valueMap;
    private double scale;
	/**
	 * Ends each level in arrays built by getCategoryStrings. A category value equal to this text
	 * would be read as a level break.
	 */
	private static final String SEPARATOR = "&sxmk&";
	/**
	 * Category values equal to this text are left out of caches.
	 */
	private static final String NAN = "Infinity";
	private static final String N_A = "*N/A";
	private static final String REF_SYMBOL = "REF";
	private SheetModel2 workbook;
	private String outputDir;

   
   /**
    * Exactly one exporter is set per instance, and writeChart checks Excel first, then PowerPoint,
    * then Word.
    */
   public ChartContext(DoorData doc, ExportContext exportContext){
      chartModel = doc;
      excelPkgTools = exportContext;
   }

   public ChartContext(DoorData doc, PresentationExporter exportContent) {
      this.chartModel = doc;
      this.pptPkgTools = exportContent;
   }
   
   public ChartContext(DoorData doc, DocxPartWriter exportContent) {
      this.chartModel = doc;
      this.wordPkgTools = exportContent;
   }

   /**
    * 写出图表的 chartSpace 部件及其关系
    */
   public void writeChart(Object data, int imageKind, int exportStyle) {
      // data is a ChartObject when imageKind is 1, and otherwise an ISolidObject whose pointer
      // data is a ChartObject.
      try{
         cNS = new Namespace("c", "http://schemas.openxmlformats.org/drawingml/2006/chart");
         doc = DocumentHelper.createDocument();
         Element chartElement = doc.addElement(new QName("chartSpace", cNS));
         writeRootNamespaces();
         Element charEm = addChildElement(chartElement, "chart");
         // With no data and imageKind 1, only a minimal chartSpace holding an empty pieChart is
         // written and registered. The rest of the method is skipped, but clearState still runs.
         if(data == null && imageKind == 1){
            addChildElement(addChildElement(charEm, "plotArea"), "pieChart");
            if(excelPkgTools != null){
               this.EA = excelPkgTools.nextId();
            }
            String a = Prefix + File.separator + getChartFileName();
            excelPkgTools.writeXmlFile(a, doc);
            excelPkgTools.contentTypes.addAltPair("/xl/charts/" + getChartFileName(), "application/vnd.openxmlformats-officedocument.drawingml.chart+xml");
            return;
         }else if(imageKind == 1){
            PROPS = ((ChartObject)data).getObjectPointer();
            chartEditor = ((ChartObject)data).getChartEditor();
         }else {
            graphObj = (ISolidObject) data;
            ChartObject chartObj = (ChartObject) graphObj.getDataByPointer();
            chartEditor = chartObj.getChartEditor();
            PROPS = chartObj.getObjectPointer();
            // For PowerPoint and Word, the chart's sheet row is the sheet index, and -1 means
            // there is no sheet. The first target item is tried before the sheet view at that
            // index.
            if(pptPkgTools != null || wordPkgTools != null){
               dataType = chartObj.getSheetRow();
               if(dataType != -1){
                  sheetObj = ChartUtil.findFirstTargetItem(chartModel, PROPS);
                  if (sheetObj == null && chartModel != null && chartModel.getBinder() != null){
                     SpreadsheetView sheetView = chartModel.getBinder().getSheetViewAt(dataType);
                     if (sheetView!= null)
                        sheetObj = sheetView.getActiveSheet();
                  }
               }
            }else {
               // For Excel there is no separate sheet index, and the chart reads from a duplicate
               // of the document.
               dataType = -1;
               sheetObj = (SheetModel2)chartModel.duplicate();
            }
         }
         
         // ssEnabled is a static flag shared by all exports. For Word and PowerPoint output it is
         // switched on when the source workbook has it enabled, and the value saved here is put
         // back once the part has been written.
         boolean savedSsEnabled = SheetFormulaUtil.ssEnabled;
         if(excelPkgTools == null ){
            if(SheetFormulaUtil.ssEnabled == false)
               if(sheetObj!=null&&sheetObj.getSheet()!=null&&sheetObj.getSheet().isSsEnabled() ){
                  SheetFormulaUtil.ssEnabled = true;
               }
         }
         
         // The high 16 bits hold the chart type and the low 16 bits the subtype. For example,
         // 0x00030005 gives chartType 3 and subType 5.
         defaultFormat = CommonKit.read(chartModel, PROPS, 0x30000, 16209);
         chartType = defaultFormat >> 16;
         subType = defaultFormat & 0xffff;
         
         PATTERN = CommonKit.getPattern(chartModel, PROPS);
         // Automatic colours apply only to a positive PATTERN that is not 0x7fffffff.
         flagIsSetAutoColor = PATTERN > 0 && PATTERN != 0x7fffffff;
         COLORHOW = CommonKit.getColorHow(chartModel, PROPS);
         LINESTYLE = CommonKit.getLineStyle(chartModel, PROPS);
         ALPHAANG = CommonKit.getAlphaAngle(chartModel, PROPS);
         BAR3D = ChartUtil.isBar3D(chartModel, PROPS);
         PALETTE = CommonKit.read(chartModel, PROPS, 0x30000, 10);

         name = resolveName();
         
         writeTitle(charEm, 0);
         writeAutoTitleDeleted(charEm, imageKind);
         writeThreeDParts(charEm);
         writePlotArea(charEm);
         writeLegend(charEm);
         writeDisplayOptions(charEm);
         writeChartFormat(chartElement);
         writePrintSettings(chartElement);
         // EA is taken only after the whole chart body is built. getChartFileName and the embedded
         // workbook name both read EA, so every file name from here on uses this new id.
         Relationships relationship = null;
         if(excelPkgTools!=null){
            this.EA = excelPkgTools.nextId();
         }else if(pptPkgTools != null){
            this.EA = pptPkgTools.nextExportId();
            relationship = pptPkgTools.themeWriter.getRelationships();
            Element externalData = null;
            String dataId = null;
            // With no source sheet, the data is an external link: the default workbook name, or a
            // file URL built from the sheet text when imageKind is 0.
            if(sheetObj==null){
               String str = "工作簿1";
               if(imageKind==0){
                  ChartObject chartObject = (ChartObject) graphObj
                        .getDataByPointer();
                  if(chartObject.getSheetText()!=null)
                     str = "file:///"+chartObject.getSheetText();
               }
               dataId = relationship.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/oleObject",str,"External");
            }else{
               // For exportStyle 14 or 3 with no sheet index, the source file is linked instead of
               // embedded. A missing path or a path ending in ".eio" falls back to the default
               // name.
               if(dataType==-1&&(exportStyle==14||exportStyle==3)){
                  String str = "工作簿1";
                  if(sheetObj.getBinder()!=null){
                     str = sheetObj.getBinder().getFilePath();
                     if(str!=null&&!str.endsWith(".eio"))
                        str = "file:///"+str;
                     else
                        str = "工作簿1";
                  }
                  dataId = relationship.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/oleObject",str,"External");
               }else{
                  // The sheet is embedded as chartN.xlsx under ../embeddings. If writing it fails,
                  // an external link is added instead, so externalData still gets an id.
                  try{
                     String stringBuilder = "chart" + Integer.toString(EA) + ".xlsx";
                     writeEmbeddedWorkbook(stringBuilder);
                     dataId = relationship.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/package", "../embeddings/"	+ stringBuilder, null);
                     // The xlsx default content type is added only once per package.
                     if (!pptPkgTools.contentTypes.getDefaults().contains("xlsx"))
                        pptPkgTools.contentTypes.addDefault("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                  }catch (Exception e){
                     e.printStackTrace();
                     dataId = relationship.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/oleObject", "工作簿1", "External");
                  }
               }
            }
            // A relationships file is written only when at least one relationship exists.
            if(relationship.hasRelationships()){
               pptPkgTools.writeRelationships(pptPkgTools.getOutputDir() + File.separator + "charts", getChartFileName(), relationship);
            }
            externalData = addChildElement(chartElement,"externalData");
            if(dataId!=null){
               externalData.addAttribute(new QName("id", pptPkgTools.relationshipNs), dataId);
               // autoUpdate 0 stops the data from being refreshed from the link when the file is
               // opened.
               addChildElement(externalData, "autoUpdate").addAttribute("val", "0");
            }
         }else if(wordPkgTools!=null){
            this.EA = wordPkgTools.nextChartId();
            relationship = wordPkgTools.fieldRangeBuilder.getRelationships();
            Element externalData = null;
            String dataId = null;
            if(sheetObj==null){
               String str = "工作簿1";
               if(imageKind==0){
                  ChartObject chartObject = (ChartObject) graphObj.getDataByPointer();
                  if(chartObject.getSheetText()!=null)
                     str = "file:///"+chartObject.getSheetText();
               }
               dataId = relationship.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/oleObject",str,"External");
            }else{
               if(dataType==-1&&(exportStyle==14||exportStyle==3)){
                  String str = "工作簿1";
                  if(sheetObj.getBinder()!=null){
                     str = sheetObj.getBinder().getFilePath();
                     if(str!=null&&!str.endsWith(".eio"))
                        str = "file:///"+str;
                     else
                        str = "工作簿1";
                  }
                  dataId = relationship.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/oleObject",str,"External");
               }else{
                  try{
                     String stringBuilder = "chart" + Integer.toString(EA) + ".xlsx";
                     writeEmbeddedWorkbook(stringBuilder);
                     dataId = relationship.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/package", "../embeddings/"	+ stringBuilder, null);
                     if (!wordPkgTools.contentTypes.getKeys().contains("xlsx"))
                        wordPkgTools.contentTypes.addPair("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                  }catch (Exception e){
                     e.printStackTrace();
                     dataId = relationship.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/oleObject", "工作簿1", "External");
                  }
               }
            }
            if(relationship.hasRelationships()){
               wordPkgTools.writeRelationships(Prefix, getChartFileName(), relationship);
            }
            externalData = addChildElement(chartElement,"externalData");
            if(dataId!=null){
               externalData.addAttribute(new QName("id", wordPkgTools.relationshipNs), dataId);
               addChildElement(externalData, "autoUpdate").addAttribute("val", "0");
            }
         }
         
         ISolidObject[] anchor = CommonKit.getUserShapes(chartModel, PROPS, false);
         if(anchor!=null && excelPkgTools!=null){
            Element userShapesEm = chartElement.addElement(new QName("userShapes",cNS));
            String fileName = getChartFileName();
            excelPkgTools.cellImageWriter.writeUserShapes(data, anchor, imageKind,fileName, userShapesEm);
         }
         else if(anchor!=null && pptPkgTools!=null){
            Element userShapesEm = chartElement.addElement(new QName("userShapes",cNS));
            pptPkgTools.themeWriter.writeUserShapes(data, anchor, userShapesEm, relationship);
            // Writing user shapes can add relationships, so the relationships file is written
            // again after them.
            if (relationship.hasRelationships()){
               pptPkgTools.writeRelationships( Prefix, getChartFileName(), relationship);
            }
         }else if(anchor!=null && wordPkgTools!=null){
            Element userShapesEm = chartElement.addElement(new QName("userShapes",cNS));
            wordPkgTools.fieldRangeBuilder.writeUserShapes(data, anchor, userShapesEm, relationship);
            if (relationship.hasRelationships())	 	
            	wordPkgTools.writeRelationships(Prefix, getChartFileName(), relationship);
         }
         String stringBuilder;
         if(excelPkgTools!=null){
            stringBuilder = Prefix + File.separator + getChartFileName();
            excelPkgTools.writeXmlFile(stringBuilder, doc);
            excelPkgTools.contentTypes.addAltPair("/xl/charts/" + getChartFileName(), "application/vnd.openxmlformats-officedocument.drawingml.chart+xml");
         }
         else if(pptPkgTools!=null){
            // With inlineParts, the chart XML goes into a package element instead of a separate
            // file on disk.
            if (pptPkgTools.inlineParts) {
				Element element = pptPkgTools
						.addPart("/ppt/charts/" + getChartFileName(),
								"application/vnd.openxmlformats-officedocument.drawingml.chart+xml");
				Element root = doc.getRootElement();
				pptPkgTools.fillPart(element, root);
			} else {
				stringBuilder = Prefix + File.separator + getChartFileName();
				pptPkgTools.writeXmlFile(stringBuilder, doc);
				pptPkgTools.contentTypes.addAltPair("/ppt/charts/" + getChartFileName(), "application/vnd.openxmlformats-officedocument.drawingml.chart+xml");
			}
        }else if(wordPkgTools!=null){
	            if (wordPkgTools.inlineParts) {
					Element element = wordPkgTools.addPart("/word/charts/" + getChartFileName(), 
									"application/vnd.openxmlformats-officedocument.drawingml.chart+xml");
					Element rootElement = doc.getRootElement();
					
						// 将部件内容写到临时文件，部件中只记录文件引用
						try {
							// The Word inline part holds only "#RefFile@noEncode" plus the temp
							// file path, not the XML itself. If the write fails, the element is
							// left without text.
							File folder = BitFlags.createTempFile(wordPkgTools.tempWriteDir, ".tmp");
							EXMLWriter outxml = new EXMLWriter(new FileOutputStream(folder),"UTF-8");
							outxml.writeElement(rootElement);
							outxml.flush();
							outxml.close();
							element.addText("#RefFile@noEncode"+folder.getPath());
						} catch (IOException e) {
							e.printStackTrace();
						}
					
				}else{
					stringBuilder = Prefix + File.separator + getChartFileName();
					wordPkgTools.writeXmlFile(stringBuilder, doc);
					wordPkgTools.contentTypes.addAltPair("/word/charts/" + getChartFileName(), "application/vnd.openxmlformats-officedocument.drawingml.chart+xml");
				}
         }
         SheetFormulaUtil.ssEnabled = savedSsEnabled;
      } catch (Exception e) {
         // All failures are printed and swallowed, so callers never see an exception from this
         // method.
         e.printStackTrace();
      } finally {
         // The per-chart state is cleared on every exit path, including the early return.
         clearState();
      }
   }

   // 获取对应的图表名字
   public String getChartFileName() {
      // For example, EA 3 gives "chart3.xml".
      return new StringBuilder("chart").append(EA).append(".xml").toString();
   }

   // 求取序号为 index 的配色在文档中的颜色索引
   private int findColorIndex(int index, Color color) {
      Color paletteC = BitFields.getColor(PATTERN, index);
      // For index 17 with these patterns, the passed colour replaces the palette colour.
      if(index == 17 && (PATTERN ==234 || PATTERN == 259 || PATTERN == 263 || PATTERN == 284 )) paletteC = color;
      int colorIndex = CommonKit.resolveColor(chartModel, BitFields.getColorType(PATTERN, index), BitFields.getColorValue(PATTERN, index), paletteC, BitFields.getColorTint(PATTERN, index));
      return colorIndex;
   }

   // 写 ln 节点, 线型索引为 0, 宽度为 1
   private void writeLineDefault(Element ED, Paint p) {
      writeLine(ED, 0, p, 1);
   }

   // 写 ln 节点, i 为线型索引, lineweight 为线宽(磅)
   public void writeLine(Element ED, int i, Paint p, int lineweight) 
   {
      // An existing spPr is reused so that fill and line end up in one element.
      Element elementSPPR = ED.element("spPr");// 创建element
      if (elementSPPR == null)
         elementSPPR = addChildElement(ED, "spPr");
      Element elementLINE = elementSPPR.addElement(new QName("ln", DECL));// 创建element
      writeFillContent(elementLINE, p, null);
      
               // Width is in EMU, and 1 point is 12700 EMU, so lineweight 2 gives 25400.
               elementLINE.addAttribute("w",Integer.toString(lineweight*12700));// 属性


      Element elementPrstDash = elementLINE.addElement(new QName("prstDash",DECL)); // 创建element
      // i must be a valid index into DASH_TYPES.
      elementPrstDash.addAttribute("val", ColorNames.DASH_TYPES[i]);// 属性
   }

   // 在 spPr 中写填充
   public void writeFill(Element ED, Paint p,Object[] parms) {
      Element elementSPPR = ED.element("spPr");// 创建element
      if (elementSPPR == null)
         elementSPPR = addChildElement(ED, "spPr");
      writeFillContent(elementSPPR, p, parms);
   }

   // 填充的内容: 纯色、图案或渐变; 图案填充时 parms 为 {图案索引, 前景色, 背景色}
   private void writeFillContent(Element parent,Paint p,Object[] parms) 
   {
      // A null paint writes noFill, and a paint of any other type adds nothing.
      if (p!=null) {
    	  if(p instanceof Color){   
    		  Color color = (Color) p;
    		  Element elementSOLIDFILL = parent.addElement(new QName("solidFill", DECL)); // 创建element
    		  Element elementSRGBCLR = elementSOLIDFILL.addElement(new QName("srgbClr", DECL)); // 创建element
    		  elementSRGBCLR.addAttribute("val", ColorMapReader.colorToHexOrAuto(color));
    		  int alpha = color.getAlpha();
    		  if (alpha < 255) {
    			  Element Alpha = elementSRGBCLR.addElement(new QName("alpha", DECL));
    			  // Alpha is scaled to 0..100000 with integer division, so 128 gives 50196. It is
    			  // written only for colours that are not fully opaque.
    			  Alpha.addAttribute("val", Integer.toString(alpha * 100000 / 255));
    		  }
    	  }else if(p instanceof TexturePaint){
    		  if(parms != null){
    			  // parms[0] must be an Integer index into PATTERN_TYPES. An invalid pattern, or
    			  // null parms, adds no fill element.
    			  int fillTypeID = (Integer)parms[0];
    			  String type = ColorNames.PATTERN_TYPES[fillTypeID];
    			  if (ColorParser.hasText(type)) {
    				  Element pattFill = parent.addElement(new QName("pattFill",DECL));
    				  pattFill.addAttribute("prst", type);
    				  Element fgClr = pattFill.addElement(new QName("fgClr",DECL)).addElement(new QName("srgbClr", DECL));
    				  fgClr.addAttribute("val", ColorMapReader.colorToHexOrAuto((Color)parms[1]));
    				  Element bgClr = pattFill.addElement(new QName("bgClr",DECL)).addElement(new QName("srgbClr", DECL));
    				  bgClr.addAttribute("val", ColorMapReader.colorToHexOrAuto((Color)parms[2]));
    			  }
    		  }
    	  }else if(p instanceof MultiStopGradientPaint){
    		  MultiStopGradientPaint msgp = (MultiStopGradientPaint)p;
    		  int type = msgp.getShapeType();
    		  Color []colors = msgp.getColors();
    		  float []fractions = msgp.getFractions();
    		  int length = colors.length;
    		  // 首个渐变点不在 0 处时补一个位置为 0 的同色点
    		  if(fractions[0] != 0){
    			  Color []nc = new Color[length+1];
    			  nc[0] = colors[0];
    			  System.arraycopy(colors, 0, nc, 1, length);
    			  length++;
    			  colors = nc;
    			  float []nt = new float[length];
    			  nt[0] = 0;
    			  System.arraycopy(fractions, 0, nt, 1, length-1);
    			  fractions = nt;
    		  }
    		  Element gradFill = parent.addElement(new QName("gradFill",DECL));
    		  gradFill.addAttribute("rotWithShape", "0");
    		  Element gsLst = gradFill.addElement(new QName("gsLst",DECL));
    		  for(int i = 0; i < length; i++){
    			  Element gs = gsLst.addElement(new QName("gs",DECL));
    			  // Stop positions are in thousandths of a percent, so 0.3 gives 30000.
    			  gs.addAttribute("pos", Integer.toString((int)(fractions[i]*100000)));
    			  Element srgbClr = gs.addElement(new QName("srgbClr",DECL));
    			  srgbClr.addAttribute("val", ColorMapReader.colorToHexOrAuto(colors[i]));
    			  int alpha = colors[i].getAlpha();
    			  if (alpha < 255) {
    				  Element Alpha = srgbClr.addElement(new QName("alpha",DECL));
    				  Alpha.addAttribute("val", Integer.toString(alpha*100000/255));
    			  }
    		  }
    		  // Type 0 is linear, with the angle written in 60000ths of a degree, so 90 gives
    		  // 5400000. Any other type is a circular path centred at 50% on every side.
    		  if(type == 0){
    			  int ang = msgp.getStartIndex();
    			  Element lin = gradFill.addElement(new QName("lin",DECL));
    			  lin.addAttribute("ang", Integer.toString(ang*60000));
    			  lin.addAttribute("scaled", "1");
    		  }else {
				Element path = gradFill.addElement(new QName("path", DECL));
				path.addAttribute("path", "circle");
				Element fillToRect = path.addElement(new QName("fillToRect",DECL));
				fillToRect.addAttribute("l", "50000");
				fillToRect.addAttribute("t", "50000");
				fillToRect.addAttribute("r", "50000");
				fillToRect.addAttribute("b", "50000");
				Element tileRect = gradFill.addElement(new QName("tileRect",DECL));
			}
    	  }
      } else
         parent.addElement(new QName("noFill",DECL));
   }

   //写外轮廓
   public void writeBorder(Element ED, int i, Color c, int lineWidth){
      Element elementSPPR = ED.element("spPr");// 创建element
      if (elementSPPR == null)
         elementSPPR = addChildElement(ED, "spPr");
      Element elementLINE = elementSPPR.addElement(new QName("ln", DECL));// 创建element
             // A null colour gives a line with only noFill, and no width or dash.
             if(c==null){
                  elementLINE.addElement(new QName("noFill", DECL));
            	  return;
            }
            Element elementSOLIDFILL = elementLINE.addElement(new QName(
					"solidFill", DECL)); // 创建element
			Element elementSRGBCLR = elementSOLIDFILL
					.addElement(new QName("srgbClr", DECL)); // 创建element
			elementSRGBCLR.addAttribute("val",ColorMapReader.colorToHexOrAuto(c));
			int alpha = c.getAlpha();
			if (alpha < 255) {
				Element Alpha = elementSRGBCLR.addElement(new QName("alpha",DECL));
				Alpha.addAttribute("val", Integer.toString(alpha * 100000/255));
			}
         // 线宽索引换算为磅值
         float alnW = lineWidth;
         // The line width index maps to points as follows: below 2 gives 1, 2 gives 1.5, 3 gives
         // 2, 4 gives 3, and 5 or more is used unchanged.
         if(lineWidth < 2)
            alnW = 1.0f;
         else if(lineWidth == 2)
            alnW = 1.5f;
         else if(lineWidth < 5)
            alnW = lineWidth - 1;
         // The result is truncated to whole EMU. For example, 1.5 points gives 19050 and index 4
         // gives 38100.
         int w = (int)(alnW*12700);
         elementLINE.addAttribute("w",Integer.toString(w));// 属性

           Element elementPrstDash = elementLINE.addElement(new QName("prstDash",DECL)); // 创建element
           elementPrstDash.addAttribute("val",ColorNames.DASH_TYPES[i]);// 属性
         
   }

    /**
     * Writes a title for the given title type if the model holds one; otherwise nothing is added.
     * bodyPr is created first, but its attributes are filled in at the end because they depend on
     * the format attr read last.
     */
    private void writeTitle(Element chartElement, int titleType) {
        DoorObject titleObj = ChartUtil.getObject(chartModel, chartId, 786432, titleType);
        if (titleObj == null) {
            return;
        }

        Element titleElement = addChildElement(chartElement, "title"); //$NON-NLS-1$
        Element txEle = addChildElement(titleElement, "tx"); //$NON-NLS-1$
        Element richEle = addChildElement(txEle, "rich"); //$NON-NLS-1$
        Element bodyPr = richEle.addElement(new QName("bodyPr", drawingNamespace)); //$NON-NLS-1$
        richEle.addElement(new QName("lstStyle", drawingNamespace)); //$NON-NLS-1$

        // The font attr falls back in this order: the item's own attr, then colorScheme, then a
        // palette index when autoColor is on (7 for title type 0, 9 otherwise), then the document
        // default font. Both -1 and Integer.MAX_VALUE count as unset.
        int attrId = CommonKit.read(chartModel, chartId, 786432, titleType, 10);
        if (attrId == -1) {
            attrId = colorScheme;
            if (autoColor && attrId == -1) {
                attrId = findColorIndex(titleType == 0 ? 7 : 9, null);
            }
        }
        if (attrId == -1 || attrId == Integer.MAX_VALUE) {
            attrId = CommonKit.getDefaultAttr(chartModel);
        }
        

        if (titleObj instanceof TextLeaf) {
            String titleStr = ((TextLeaf) titleObj).getText();
            // Without this, a trailing newline would become an empty last line in the title.
            if (titleStr.endsWith("\n")) { //$NON-NLS-1$
                titleStr = titleStr.substring(0, titleStr.length() - 1);
            }
            writeParagraph(richEle, attrId, "title", titleStr); //$NON-NLS-1$
        } else if (titleObj instanceof TextContent) {
            AttrStyleManager tm = new AttrStyleManager(null, -1);
            AttrTable attrTable = chartModel.getBinder().getAttrTable();
            tm.setAttrTable(attrTable);
            AttributeSet2 pAttrs = new AttributeSet2(attrTable.getAttrs(268435470, attrId));
            RowSpanElement model = ((TextContent) titleObj).getOrCreateModel();

            // Each row becomes one a:p; the end row is exclusive.
            int startRow = model.getStartRow(null);
            int endRow = model.getEndRow(null);
            for (int row = startRow; row < endRow; row++) {
                Element pEle = richEle.addElement(new QName("p", drawingNamespace)); //$NON-NLS-1$
                Element pPrEle = pEle.addElement(new QName("pPr", drawingNamespace)); //$NON-NLS-1$
                Element defRPrEle = pPrEle.addElement(new QName("defRPr", drawingNamespace)); //$NON-NLS-1$
                writeCharFormat(defRPrEle, pAttrs, tm);
                Object o = null;
                int colCount = chartModel.rangeStart(row, row);
                // Leaves are read from column 1 on. Null leaves are dropped, and so are skipped
                // leaves unless they carry attr 16370.
                for (int col = 1; col < colCount; col++) {
                    TextLeaf ct = (TextLeaf) chartModel.getAt(row, col);
                    if (ct != null && (!tm.isSkippedLeaf(ct) || SprmUtil.contains(ct.getAttrs(), 16370))) {
                        String r = ct.getText();
                        // Only the last leaf of a row loses its trailing newline, since that
                        // newline ends the row's paragraph.
                        if ((col == colCount - 1) && r.endsWith("\n")) { //$NON-NLS-1$
                            r = r.substring(0, r.length() - 1);
                        }
                        if (ColorParser.hasText(r)) {
                            AttributeSet2 attrs = new AttributeSet2(attrTable.getAttrs(268435470, ct.getAttrValue()));
                            ResourceMap sb = new ResourceMap();
                            int len = r.length();
                            for (int a = 0; a < len; a++) {
                                char c = r.charAt(a);
                                // Characters 11, 14 and 15 close the pending run and emit an a:br,
                                // so one leaf can span several lines. Consecutive breaks give
                                // consecutive a:br elements with no empty runs between them.
                                if (c == 11 || c == 14 || c == 15) {
                                    if (sb.length() > 0) {
                                        Element pRunEle = pEle.addElement(new QName("r", drawingNamespace)); //$NON-NLS-1$
                                        writeRun(pRunEle, sb.toString(), pAttrs, attrs, tm, "rPr");
                                    }
                                    writeRun(pEle.addElement(new QName("br", drawingNamespace)), null, pAttrs, attrs, tm, "rPr");
                                    sb.clear();
                                } else {
                                    sb.append(c);
                                }
                            }
                            if (sb.length() > 0) {
                                Element pRunEle = pEle.addElement(new QName("r", drawingNamespace)); //$NON-NLS-1$
                                writeRun(pRunEle, sb.toString(), pAttrs, attrs, tm, "rPr");
                            }
                        }
                    }

                }
                // Every paragraph except the last gets an endParaRPr that carries only lang.
                if (row < endRow - 1) {
                    Element endParaRPr = pEle.addElement(new QName("endParaRPr", drawingNamespace)); //$NON-NLS-1$
                    endParaRPr.addAttribute("lang", chartTitle); //$NON-NLS-1$
                }
            }
        }

        // Title layouts are keyed by titleType + 100, so type 2 uses 102; the legend uses 1.
        Element layoutEle = addChildElement(titleElement, "layout"); //$NON-NLS-1$
        writeManualLayout(layoutEle, titleType + 100);

        Element overlayEle = addChildElement(titleElement, "overlay"); //$NON-NLS-1$
        // Overlay is true only for title type 0, and only when attr 16606 equals 1.
        if (titleType == 0 && CommonKit.read(chartModel, chartId, 196608, 16606) == 1) {
            overlayEle.addAttribute("val", ColorNames.BOOL_VALUES[1]); //$NON-NLS-1$
        } else {
            overlayEle.addAttribute("val", ColorNames.BOOL_VALUES[0]); //$NON-NLS-1$
        }

        int lineAttr = CommonKit.getItemAttr(chartModel, chartId, 786432, titleType, 19, false);
        writeFillIndex(titleElement, lineAttr);

        lineAttr = CommonKit.read(chartModel, chartId, 786432, titleType, 27);
        // An unset line attr writes an explicit none line. A set one is written unless autoColor
        // is on and its -155 value is 0.
        if (lineAttr == -1 || lineAttr == Integer.MAX_VALUE) {
           
                writeLineProperties(titleElement, "none");
        } else {
            int value = CommonKit.read(chartModel, 268435487, lineAttr, -155);
            if(!autoColor||value!=0){ 
            	writeDefaultLine(titleElement, lineAttr);
            }
            
        }

        // Flag 2 of the -187 attr turns on a title shadow.
        if (BitFlags.isSet(CommonKit.read(chartModel, chartId, 786432, titleType, -187), 2)) {
            writeShadow(titleElement,true);
        }

        int attr = CommonKit.read(chartModel, chartId, 786432, titleType, 26);
        
        int align = CommonKit.read(chartModel, 268435486, attr, -259);
        int anchor = CommonKit.read(chartModel, 268435486, attr, -258);
        int vert = CommonKit.read(chartModel, 268435486, attr, -256);
        int rot = CommonKit.read(chartModel, 268435486, attr, -255);
        
        // DrawingML angles are in 60000ths of a degree and the sign is flipped, so rot 90 becomes
        // "-5400000". With anchor 1 and vert 0, vert is written for title types 2 and 4. It is
        // also written for title type 1 when the chart type is 1, or the type is 10 to 12 with sub
        // type 3 to 5. Other titles get rot only when it is nonzero.
        if (anchor ==1 && vert == 0){
        	if ((titleType == 2 || titleType == 4 || ((this.chartType == 1 || (this.chartType > 9)&& 
        	        (this.chartType < 13)&& (this.chartSubType > 2)&& 
        	        (this.chartSubType < 6)) && (titleType == 1)))){
        		bodyPr.addAttribute("rot", String.valueOf(-rot * 60000));
        		bodyPr.addAttribute("vert", ColorNames.VERT_TYPES[vert]);
        	} else if (rot != 0){
        		bodyPr.addAttribute("rot", String.valueOf(-rot * 60000));
        	}
        } else if ((anchor ==1 && vert==1)){
			bodyPr.addAttribute("rot", String.valueOf(-rot * 60000));
			bodyPr.addAttribute("vert", ColorNames.VERT_TYPES[vert]);
			if (align ==0){
				bodyPr.addAttribute("anchor",ColorNames.ANCHOR_TYPES[2]);
				bodyPr.addAttribute("anchorCtr", "1");
			} else if (align ==2){
				bodyPr.addAttribute("anchor",ColorNames.ANCHOR_TYPES[0]);
				bodyPr.addAttribute("anchorCtr", "1");
			}	
        } else {
                // Here vert 1 is written as wordArtVertRtl instead of its table entry. Anchor
                // indexes ANCHOR_TYPES directly, so it must be a valid index.
                bodyPr.addAttribute("rot", String.valueOf(-rot * 60000));
                bodyPr.addAttribute("vert", (vert == 1 ? "wordArtVertRtl":ColorNames.VERT_TYPES[vert]));
                bodyPr.addAttribute("anchor", ColorNames.ANCHOR_TYPES[anchor]);
                bodyPr.addAttribute("anchorCtr", ColorNames.BOOL_VALUES[0]);
            
        }
        
        Element pEle = richEle.element("p"); //$NON-NLS-1$
        // Alignment goes on the first paragraph only, and an algn already present is kept. The 0
        // to 4 check keeps the ALIGN_TYPES index in range.
        if (align >= 0 && align <= 4 && pEle != null) {
            Element pPrEle = pEle.element("pPr"); //$NON-NLS-1$
            if (pPrEle != null) {
                if (pPrEle.attribute("algn") == null) //$NON-NLS-1$
                    pPrEle.addAttribute("algn", ColorNames.ALIGN_TYPES[align]); //$NON-NLS-1$
            }
        }
    }

    /**
     * Writes run properties into an element named rPrName under pRunEle, then the text. A null or
     * textless r writes properties only; this is how a:br elements are written.
     */
    private void writeRun(Element pRunEle, String r, AttributeSet2 attrs, AttributeSet2 attrs2, AttrStyleManager tm, String rPrName) {
        Element rPrEle = pRunEle.addElement(new QName(rPrName, drawingNamespace)); //$NON-NLS-1$
        // When attr -58 is set, the locale check decides whether chartTitle or EN-US is the
        // primary lang. Otherwise chartTitle alone is written.
        if (SprmUtil.contains(attrs2, -58)) {
            if (tm.isLocaleLanguage(attrs2)) {
                rPrEle.addAttribute("lang", chartTitle); //$NON-NLS-1$
                rPrEle.addAttribute("altLang", "EN-US"); //$NON-NLS-1$
            } else {
                rPrEle.addAttribute("lang", "EN-US"); //$NON-NLS-1$
                rPrEle.addAttribute("altLang", chartTitle); //$NON-NLS-1$
            }
        } else
            rPrEle.addAttribute("lang", chartTitle); //$NON-NLS-1$

        writeCharFormat(rPrEle, attrs2, tm);

        if (ColorParser.hasText(r)) {
            Element tEle = pRunEle.addElement(new QName("t", drawingNamespace)); //$NON-NLS-1$
            tEle.setText(r);
        }
    }

    /**
     * Writes text properties for a label when either attr is set; with both unset nothing is
     * added. A label with text goes into tx/rich, otherwise into txPr.
     */
    public void writeLabelProps(Element ele, int attrId, int attrId2, String label) {
        if(!(attrId == -1 || attrId == Integer.MAX_VALUE) || attrId2 != -1 && attrId2 != Integer.MAX_VALUE) {
            Element txPrEle;
            if(ColorParser.hasText(label)) {
                Element bodyPr = this.addChildElement(ele, "tx");
                txPrEle = this.addChildElement(bodyPr, "rich");
            } else {
                txPrEle = this.addChildElement(ele, "txPr");
            }

            Element bodyPr1 = txPrEle.addElement(new QName("bodyPr", this.drawingNamespace));
            txPrEle.addElement(new QName("lstStyle", this.drawingNamespace));
            if(!(attrId2 == -1 || attrId2 == Integer.MAX_VALUE)) {
                int rot = CommonKit.read(this.chartModel, 268435486, attrId2, -255);
                if(rot != 0) {
                    // The char literal widens to 60000, the same factor used for titles, so rot 45
                    // gives "-2700000".
                    bodyPr1.addAttribute("rot", String.valueOf(-rot * '\uea60'));
                }

                int vert = CommonKit.read(this.chartModel, 268435486, attrId2, -256);
                // Any vert other than 1 is written as horz.
                bodyPr1.addAttribute("vert", vert == 1?"wordArtVertRtl":"horz");
                int anchor = CommonKit.read(this.chartModel, 268435486, attrId2, -258);
                if(anchor >= 0 && anchor <= 4) {
                    bodyPr1.addAttribute("anchor", ColorNames.ANCHOR_TYPES[anchor]);
                }
            }

            // Without a font attr, a bare paragraph is written: the label as a single run, or only
            // an endParaRPr when there is no label.
            if(attrId == -1 || attrId == Integer.MAX_VALUE) {
                Element attrStyle = txPrEle.addElement(new QName("p", this.drawingNamespace));
                Element align = attrStyle.addElement(new QName("pPr", this.drawingNamespace));
                align.addElement(new QName("defRPr", this.drawingNamespace));
                if(ColorParser.hasText(label)) {
                    Element i = attrStyle.addElement(new QName("r", this.drawingNamespace));
                    i.addElement(new QName("rPr", this.drawingNamespace)).addAttribute("lang", this.chartTitle);
                    i.addElement(new QName("t", this.drawingNamespace)).setText(label);
                } else {
                    attrStyle.addElement(new QName("endParaRPr", this.drawingNamespace)).addAttribute("lang", this.chartTitle);
                }
            } else {
                this.writeParagraph(txPrEle, attrId, "", label);
            }

            // The 0 to 4 check keeps the ALIGN_TYPES index in range, and an existing algn wins.
            int align1 = CommonKit.read(this.chartModel, 268435486, attrId2, -259);
            if(align1 >= 0 && align1 <= 4) {
                Element pEle = txPrEle.element("p");
                if(pEle != null) {
                    Element pPrEle = pEle.element("pPr");
                    if(pPrEle != null && pPrEle.attribute("algn") == null) {
                        pPrEle.addAttribute("algn", ColorNames.ALIGN_TYPES[align1]);
                    }
                }
            }

        }
    }

    /**
     * Writes fill, border, effects, rounded corners and default text properties for the element.
     * Any exception ends the method without notice, and elements already added stay in the tree.
     */
    private void writeChartFormat(Element plotEle) {
        try {
            int attrId = CommonKit.read(chartModel, chartId, 196608, 19);
            int val = CommonKit.read(chartModel, 268435479, attrId, -210);
            // With autoColor on and no explicit fill value (-1 or 0), the palette fill for
            // fillType is used. A pure white palette fill is dropped when a background fill
            // exists. The mask ignores alpha, so 0xFFFFFFFF and 0x00FFFFFF both match.
            if (autoColor && (val == -1 || val == 0)) {
                Object[] params = new Object[3];
                Paint paint = BitFields.getFillPaint(fillType, 0, null, params);
                
                if ((bgFill != null && (paint instanceof Color) && (((Color)paint).getRGB() & 0xFFFFFF) == 0xFFFFFF)){
                	writeFillProperties(plotEle,null);
                } else {                                       
                	writeFill(plotEle, paint, params);
                }
            } else if(attrId == -1 && bgFill != null){
            	writeFillProperties(plotEle, "#FFFFFF");
            } else {
                writeFillIndex(plotEle, attrId);
            }
            attrId = CommonKit.read(chartModel, chartId, 196608, 27);
            val = CommonKit.read(chartModel, 268435487, attrId, -155);
            
            if (autoColor && (val == -1 || val == 0)) {
                Color bc = BitFields.getBorderColor(fillType, 0);
                writeBorder(plotEle, 0, bc, BitFields.getLineWidth(fillType, 0));
            } else if(val > -1){
                writeDefaultLine(plotEle, attrId);
            }

            attrId = CommonKit.read(chartModel, chartId, 196608, -199);
            int attr = -1;
            // The shadow attr on chartObject wins over attr 21. Either one writes full effects and
            // suppresses the plain shadow from flag 1.
            if (chartObject != null) {
                attr = chartObject.getShadowAttLib();
            }
            if (attr == -1) {
                attr = CommonKit.read(chartModel, chartId, 196608, 21);
            }
            if (attr != -1) {
                writeEffects(plotEle, attr);
            } else if (BitFlags.isSet(attrId, 1)) {
                writeShadow(plotEle, false);
            }
            if (BitFlags.isSet(attrId, 2)) {
                // Expects plotEle to already hold a roundedCorners child with a val attribute.
                plotEle.element("roundedCorners").attribute("val").setText(ColorNames.BOOL_VALUES[1]); //$NON-NLS-1$
            }

            // Default text falls back from colorScheme to the document default font. With neither,
            // no txPr is written.
            attrId = colorScheme;
            if (attrId == -1 || attrId == Integer.MAX_VALUE) {
                attrId = CommonKit.getDefaultAttr(chartModel);
            }
            if (attrId == -1) {
                return;
            }
            Element dataTxPr = addChildElement(plotEle, "txPr"); //$NON-NLS-1$
            dataTxPr.addElement(new QName("bodyPr", drawingNamespace)); //$NON-NLS-1$
            dataTxPr.addElement(new QName("lstStyle", drawingNamespace)); //$NON-NLS-1$
            if (!writeParagraph(dataTxPr, attrId, "chart", null)) { //$NON-NLS-1$
                // remove it if no paragraph was written
                plotEle.remove(dataTxPr);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Appends one a:p built from the paragraph attrs of attrId, splitting r at characters 11, 14
     * and 15 into runs and a:br elements. Returns false and adds nothing for an unset attr. An
     * exception after the p is added also returns false but leaves the partial p in place; the
     * callers that check the result remove the whole container.
     */
    private boolean writeParagraph(Element textBodyEle, int attrId, String rpname, String r) {
        if (attrId == -1 || attrId == Integer.MAX_VALUE){
            return false;
        }
        try {
            AttrStyleManager tm = new AttrStyleManager(null, -1);
            AttrTable attrTable = chartModel.getBinder().getAttrTable();
            tm.setAttrTable(attrTable);
            AttributeSet2 pAttrs = new AttributeSet2(attrTable.getAttrs(268435470, attrId));
            Element pEle = textBodyEle.addElement(new QName("p", drawingNamespace)); //$NON-NLS-1$

            Element pPrEle = pEle.addElement(new QName("pPr", drawingNamespace)); //$NON-NLS-1$
            // Only rpname "datatable" changes the output; any other name is ignored.
            if (rpname.equals("datatable")) {
                pPrEle.addAttribute("rtl", ColorNames.BOOL_VALUES[0]);
            }
            Element defRPr = pPrEle.addElement(new QName("defRPr", drawingNamespace)); //$NON-NLS-1$
            writeCharFormat(defRPr, pAttrs, tm);

            if (ColorParser.hasText(r)) {
                ResourceMap sb = new ResourceMap();
                int len = r.length();
                for (int a = 0; a < len; a++) {
                    char c = r.charAt(a);
                    if (c == 11 || c == 14 || c == 15) {
                        if (sb.length() > 0) {
                            Element pRunEle = pEle.addElement(new QName("r", drawingNamespace)); //$NON-NLS-1$
                            Element rPrEle = pRunEle.addElement(new QName("rPr", drawingNamespace)); //$NON-NLS-1$

                            if (SprmUtil.contains(pAttrs, -58)) {
                                if (tm.isLocaleLanguage(pAttrs)) {
                                    rPrEle.addAttribute("lang", chartTitle); //$NON-NLS-1$
                                    rPrEle.addAttribute("altLang", "EN-US"); //$NON-NLS-1$
                                } else {
                                    rPrEle.addAttribute("lang", "EN-US"); //$NON-NLS-1$
                                    rPrEle.addAttribute("altLang", chartTitle); //$NON-NLS-1$
                                }
                            } else
                                rPrEle.addAttribute("lang", chartTitle); //$NON-NLS-1$

                            Element tEle = pRunEle.addElement(new QName("t", drawingNamespace)); //$NON-NLS-1$
                            tEle.setText(sb.toString());
                            sb.clear();
                        }
                        Element brEle = pEle.addElement(new QName("br", drawingNamespace)); //$NON-NLS-1$

                        Element rPrEle = brEle.addElement(new QName("rPr", drawingNamespace)); //$NON-NLS-1$
                        if (SprmUtil.contains(pAttrs, -58)) {
                            if (tm.isLocaleLanguage(pAttrs)) {
                                rPrEle.addAttribute("lang", chartTitle); //$NON-NLS-1$
                                rPrEle.addAttribute("altLang", "EN-US"); //$NON-NLS-1$
                            } else {
                                rPrEle.addAttribute("lang", "EN-US"); //$NON-NLS-1$
                                rPrEle.addAttribute("altLang", chartTitle); //$NON-NLS-1$
                            }
                        } else
                            rPrEle.addAttribute("lang", chartTitle); //$NON-NLS-1$

                    } else {
                        sb.append(c);
                    }
                }
                if (sb.length() > 0) {
                    Element pRunEle = pEle.addElement(new QName("r", drawingNamespace)); //$NON-NLS-1$

                    Element rPrEle = pRunEle.addElement(new QName("rPr", drawingNamespace)); //$NON-NLS-1$
                    if (SprmUtil.contains(pAttrs, -58)) {
                        if (tm.isLocaleLanguage(pAttrs)) {
                            rPrEle.addAttribute("lang", chartTitle); //$NON-NLS-1$
                            rPrEle.addAttribute("altLang", "EN-US"); //$NON-NLS-1$
                        } else {
                            rPrEle.addAttribute("lang", "EN-US"); //$NON-NLS-1$
                            rPrEle.addAttribute("altLang", chartTitle); //$NON-NLS-1$
                        }
                    } else
                        rPrEle.addAttribute("lang", chartTitle); //$NON-NLS-1$

                    Element tEle = pRunEle.addElement(new QName("t", drawingNamespace)); //$NON-NLS-1$
                    tEle.setText(sb.toString());
                }
            } else {
                // With no text, the paragraph ends with an endParaRPr that carries the same lang
                // pair a run would.
                Element endParaRPr = pEle.addElement(new QName("endParaRPr", drawingNamespace)); //$NON-NLS-1$
                if (SprmUtil.contains(pAttrs, -58)) {
                    if (tm.isLocaleLanguage(pAttrs)) {
                        endParaRPr.addAttribute("lang", chartTitle); //$NON-NLS-1$
                        endParaRPr.addAttribute("altLang", "EN-US"); //$NON-NLS-1$
                    } else {
                        endParaRPr.addAttribute("lang", "EN-US"); //$NON-NLS-1$
                        endParaRPr.addAttribute("altLang", chartTitle); //$NON-NLS-1$
                    }
                } else
                    endParaRPr.addAttribute("lang", chartTitle); //$NON-NLS-1$

            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Writes font size, style, colour and typefaces as DrawingML run attributes.
     */
    private void writeCharFormat(Element rPrEle, AttributeSet2 pAttrs, AttrStyleManager tm) {
        float sz = tm.getFontSize(pAttrs);
        // Size is snapped to whole or half points and written in hundredths: 10.2 gives "1000",
        // 10.3 gives "1050" and 10.8 gives "1100".
        float d = sz - (int) sz;
        if (d >= 0.0f && d <= 0.224) {
            sz = (int) sz;
        } else if (d > 0.224 && d <= 0.724) {
            sz = (int) sz + 0.5f;
        } else if (d > 0.724 && d <= 1.0f) {
            sz = (int) (sz + 0.5);
        }
        rPrEle.addAttribute("sz", Integer.toString((int) (sz * 100))); //$NON-NLS-1$
        if (tm.isBold(pAttrs))
            rPrEle.addAttribute("b", "1"); //$NON-NLS-1$
        else
            rPrEle.addAttribute("b", "0"); //$NON-NLS-1$
        if (tm.isItalic(pAttrs))
            rPrEle.addAttribute("i", "1"); //$NON-NLS-1$
        else
            rPrEle.addAttribute("i", "0"); //$NON-NLS-1$

        boolean isUnderline = false;
        int val = tm.getUnderlineType(pAttrs);
        // Underline values 1 to 17 index UNDERLINE_TYPES; anything else writes entry 0.
        if (val > 0 && val < 18) {
            rPrEle.addAttribute("u", ColorNames.UNDERLINE_TYPES[val]); //$NON-NLS-1$
            isUnderline = true;
        } else {
            rPrEle.addAttribute("u", ColorNames.UNDERLINE_TYPES[0]); //$NON-NLS-1$
        }

        val = tm.getStrike(pAttrs);
        // Strike values outside 0 to 2 fall back to entry 0.
        if (val >= 0 && val < 3) {
            rPrEle.addAttribute("strike", ColorNames.STRIKE_TYPES[val]); //$NON-NLS-1$
        } else {
            rPrEle.addAttribute("strike", ColorNames.STRIKE_TYPES[0]); //$NON-NLS-1$
        }

        val = tm.getCaps(pAttrs);
        // Caps values other than 1 and 2 write no cap attribute.
        if (val > 0 && val < 3) {
            rPrEle.addAttribute("cap", ColorNames.CAP_TYPES[val]); //$NON-NLS-1$
        }

        val = tm.getScript(pAttrs);
        // Baseline is in thousandths of a percent: 30000 raises text 30% and -25000 lowers it 25%.
        // Other script values write 0.
        if (val == 1)
            rPrEle.addAttribute("baseline", "30000");
        else if (val == 2)
            rPrEle.addAttribute("baseline", "-25000");
        else
            rPrEle.addAttribute("baseline", "0"); //$NON-NLS-1$

        Color color = tm.getFontColor(pAttrs);
        String hex = ColorMapReader.colorToHexOrAuto(color);
        // A null hex writes no fill, and "auto" is written as black.
        if (hex != null) {
            Element fillEle = rPrEle.addElement(new QName("solidFill", drawingNamespace)); //$NON-NLS-1$
            Element srgbEle = fillEle.addElement(new QName("srgbClr", drawingNamespace)); //$NON-NLS-1$
            if (!hex.equals("auto"))
                srgbEle.addAttribute("val", ColorMapReader.colorToHexOrAuto(color)); //$NON-NLS-1$
            else
                srgbEle.addAttribute("val", "000000"); //$NON-NLS-1$
        }

        // Underline colour is written only for a real underline with a non-auto colour.
        if (isUnderline) {
            Color uColor = tm.getColor299(pAttrs);
            String uHex = ColorMapReader.colorToHexOrAuto(uColor);
            if (uHex != null && !"auto".equals(uHex)) {
                Element fillEle = rPrEle.addElement(new QName("uFill", drawingNamespace)); //$NON-NLS-1$
                Element s = fillEle.addElement(new QName("solidFill", drawingNamespace)); //$NON-NLS-1$
                Element srgbEle = s.addElement(new QName("srgbClr", drawingNamespace)); //$NON-NLS-1$
                if (!uHex.equals("auto"))
                    srgbEle.addAttribute("val", ColorMapReader.colorToHexOrAuto(uColor)); //$NON-NLS-1$
                else if (!hex.equals("auto"))
                    srgbEle.addAttribute("val", hex); //$NON-NLS-1$
                else
                    srgbEle.addAttribute("val", "000000"); //$NON-NLS-1$
            }
        }

        // All three typefaces are always written, exactly as returned.
        Element latinEle = rPrEle.addElement(new QName("latin", drawingNamespace)); //$NON-NLS-1$
        String fontName = tm.getFontName(pAttrs);
        latinEle.addAttribute("typeface", fontName); //$NON-NLS-1$

        Element eaEle = rPrEle.addElement(new QName("ea", drawingNamespace)); //$NON-NLS-1$
        fontName = tm.getAsianFontName(pAttrs);
        eaEle.addAttribute("typeface", fontName); //$NON-NLS-1$

        Element csEle = rPrEle.addElement(new QName("cs", drawingNamespace)); //$NON-NLS-1$
        fontName = tm.getComplexFontName(pAttrs);
        csEle.addAttribute("typeface", fontName); //$NON-NLS-1$

    }

    /**
     * Writes plotVisOnly, dispBlanksAs and showDLblsOverMax; the last is always false.
     */
    private void writeDisplayOptions(Element chartEle) {
        Element plotVisOnlyEle = addChildElement(chartEle, "plotVisOnly"); //$NON-NLS-1$
        int hidden = isPlotVisOnly(chartModel) ? 1 : 0;
        setElementValue(plotVisOnlyEle, ColorNames.BOOL_VALUES[hidden]);

        Element dispBlanksAsEle = addChildElement(chartEle, "dispBlanksAs"); //$NON-NLS-1$
        // The -196 attr indexes BLANK_DISPLAY_TYPES directly and must be a valid index.
        int val = CommonKit.read(chartModel, chartId, 196608, -196);
        setElementValue(dispBlanksAsEle, ColorNames.BLANK_DISPLAY_TYPES[val]);

        Element showDLblsOverMaxEle = addChildElement(chartEle, "showDLblsOverMax"); //$NON-NLS-1$
        setElementValue(showDLblsOverMaxEle, ColorNames.BOOL_VALUES[0]);
    }

    /**
     * True when bit 0 of the -197 attr is set; false for a null model.
     */
    private boolean isPlotVisOnly(DoorData model) {
        if (model != null) {
            int ptVal = CommonKit.read(model, chartId, 196608, -197);
            if ((ptVal & 0x01) == 0x01) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Writes a legend only when flag 3 of the -197 attr is set.
     */
    private void writeLegend(Element chartEl) {
        int val = CommonKit.read(chartModel, chartId, 196608, -197);
        if (!BitFlags.isSet(val, 3)){
            return;
        }

        Element legendEle = addChildElement(chartEl, "legend"); //$NON-NLS-1$
        Element legendPosEle = addChildElement(legendEle, "legendPos"); //$NON-NLS-1$
        // Position codes: 1 is bottom, 2 top right, 3 top and 5 left; 4 and unknown codes give
        // right. Code -1 picks right when the 16221 value exceeds 0.5, otherwise bottom.
        val = CommonKit.read(chartModel, chartId, 458752, 16220);
        String legendPos = "r"; //$NON-NLS-1$
        if (val == 1) {
            legendPos = "b"; //$NON-NLS-1$
        } else if (val == 3) {
            legendPos = "t"; //$NON-NLS-1$
        } else if (val == 2) {
            legendPos = "tr"; //$NON-NLS-1$
        } else if (val == 4){
        	legendPos = "r";
        } else if (val == 5){
        	legendPos = "l";
        } else if (val == -1){
        	if (CommonKit.getFloatAttr(chartModel, chartId, 458752, 16221) > 0.5f){
        		legendPos = "r";
        	} else {
        		legendPos = "b";
        	}
        }
        setElementValue(legendPosEle, legendPos);

        Element layoutEle = addChildElement(legendEle, "layout"); //$NON-NLS-1$
        writeManualLayout(layoutEle, 1);

        Element overlayEle = addChildElement(legendEle, "overlay"); //$NON-NLS-1$
        val = CommonKit.read(chartModel, chartId, 458752, 16628);
        setElementValue(overlayEle, val == 1 ? "1" : "0"); //$NON-NLS-1$
        int attrId = CommonKit.read(chartModel, chartId, 458752, 19);
        val = CommonKit.read(chartModel, 268435479, attrId, -210);
        // Fill follows the plot-area rules using palette slot 2. An unset fill attr gives white
        // only when borderMode is -1.
        if (autoColor && (val == -1 || val == 0)) {
            Object[] params = new Object[3];
            Paint paint = BitFields.getFillPaint(fillType, 2, null, params);
            writeFill(legendEle, paint, params);
        } else if (attrId == -1 && borderMode == -1) {
            writeFillProperties(legendEle, "#FFFFFF");
        } else {
            writeFillIndex(legendEle, attrId);
        }
        attrId = CommonKit.read(chartModel, chartId, 458752, 27);
        val = CommonKit.read(chartModel, 268435487, attrId, -155);
        if (autoColor && (val == -1 || val == 0)) {
            Color color = BitFields.getBorderColor(fillType, 2);
            writeBorder(legendEle, 0, color, BitFields.getLineWidth(fillType, 2));
        } else if(fillMode == 0 && borderMode == -1 && attrId == -1 && val == -1){
        	writeSolidLine(legendEle, new Color(0));
        }else if (val > 0){
            writeDefaultLine(legendEle, attrId);
        }

        // Flag 1 of the -185 attr turns on a legend shadow.
        if (BitFlags.isSet(CommonKit.read(chartModel, chartId, 458752, -185), 1)) {
            writeShadow(legendEle,false);
        }

        // Font fallback matches the title's, but with palette index 2.
        int fontAttr = CommonKit.read(chartModel, chartId, 458752, 10);
        if (fontAttr == -1) {
            fontAttr = colorScheme;
            if (autoColor && fontAttr == -1) {
                fontAttr = findColorIndex(2, null);
            }
        }
        Element txPrEle = addChildElement(legendEle, "txPr"); //$NON-NLS-1$
        txPrEle.addElement(new QName("bodyPr", drawingNamespace)); //$NON-NLS-1$
        txPrEle.addElement(new QName("lstStyle", drawingNamespace)); //$NON-NLS-1$
        // A txPr with no paragraph is removed.
        if (!writeParagraph(txPrEle, fontAttr, "legend", null)) { //$NON-NLS-1$
            legendEle.remove(txPrEle);
        }
        writeLegendEntries(legendEle);
    }

  /**
   * 写入图例
   */
  private void writeLegendEntries(Element root)
  {
    Element entry, idx, deleteElm;

    boolean bAutoShadow = CommonKit.read(chartModel, chartId, 196608, -194) != 0;
    int f = CommonKit.read(chartModel, chartId, 458752, -184);

    // Only 0 and 1 override the first shadow flag. Any other value keeps it.
    if (f == 1)
    {
      bAutoShadow = true;
    }
    else if (f == 0)
    {
      bAutoShadow = false;
    }
    int[] itemIds = ChartUtil.getItemIdsFiltered(chartModel, chartId, false);
    IntList hiddenSeries = new IntList();
    int itemLen = (itemIds == null) ? 0 : itemIds.length;
    int seriesId, tmp;
    for (int i = 0; i < itemLen; i++)
    {
      seriesId = itemIds[i];
      if (CommonKit.read(chartModel, chartId, 655360, seriesId, -181) == 0)
      {
        hiddenSeries.add(seriesId);
        if (seriesId != -1)
        {
          // 不显示此系列，忽略
          entry = addChildElement(root, "legendEntry");
          idx = addChildElement(entry, "idx");
          tmp = CommonKit.read(chartModel, chartId, 655360, seriesId, 16244);
          int isInvert = CommonKit.read(chartModel, chartId, 458752, 16225);
          if (groupCount == 1)
          {
            int view3d = CommonKit.read(chartModel, chartId, 131072, 0,
                    29, -140);
            // 坐标轴反转时图例索引倒序
            if ((((chartType == 0)
                    || (chartType == 2)
                    || (chartType == 5))
                    && (chartSubType != 0 && chartSubType != 3 && chartSubType != 6)
                    && isInvert != 0)
                    || (chartType == 1)
                    && ((chartSubType == 0) || (chartSubType == 3))
                    && (!BitFlags.isSet(view3d, 7)))
            {
              // Reversed legend order: with seriesCount 5, stored index 1 becomes 5 - 1 - 1 = 3.
              // writeLegendEntry applies the same condition, so the deleted and visible entries
              // stay consistent.
              tmp = seriesCount - tmp - 1;
            }
          }
          else
          {
            int data = CommonKit.read(chartModel, chartId, 655360, seriesId, 16243);
            int chartCode = data >> 16;
            int subTypeCode = data & 0xffff;
            if (((((chartCode == 0)
                    || (chartCode == 2)
                    || (chartCode == 5))
                    && (subTypeCode != 0 && subTypeCode != 3 && subTypeCode != 6)
                    && isInvert != 0)
                    || (chartCode == 1)
                    && ((subTypeCode == 0) || (subTypeCode == 3))))
            {
              int groupIndex = CommonKit.read(chartModel, chartId, 655360, seriesId, 16242);
              int beginSeriesIndex = 0;
              int ownSeriesIndex = 0;
              int seriesCountInGroup = 0;
              int seriesCountBefore = 0;
              // 寻找相同group id 的系列
              for (int j = 0; j < itemLen; j++)
              {
                int groupIdOfSeries = CommonKit.read(chartModel, chartId, 655360, j, 16242);
                if (groupIdOfSeries < groupIndex)
                {
                  seriesCountBefore++;
                }
                else if (groupIdOfSeries == groupIndex)
                {
                  if (j == seriesId)
                  {
                    ownSeriesIndex = beginSeriesIndex;
                  }
                  beginSeriesIndex++;
                }
              }
              // Worked example: with 2 series in earlier groups and 3 in this group, the first
              // series of the group (ownSeriesIndex 0) gets 2 + (3 - 0 - 1) = 4, so positions are
              // reversed only within the group and shifted past the groups before it.
              tmp = seriesCountBefore + (beginSeriesIndex - ownSeriesIndex - 1);
              // Clamped so a series that is not found in its group cannot produce a negative idx.
              tmp = tmp < 0 ? 0 : tmp;
            }
          }
          idx.addAttribute("val", Integer.toString(tmp));
          deleteElm = addChildElement(entry, "delete");
          deleteElm.addAttribute("val", "1");
        }
      }
      else if (itemLen == 1)
      {
        int tpCount = countPoints(itemIds[0]);
        for (int j = 0; j < tpCount; j++)
        {
          f = CommonKit.read(chartModel, chartId, 327680, j, -459);
          if (f == 0)
          {
            entry = addChildElement(root, "legendEntry");
            Element idx2 = addChildElement(entry, "idx");
            idx2.addAttribute("val", Integer.toString(j));
            deleteElm = addChildElement(entry, "delete");
            deleteElm.addAttribute("val", "1");
          }
        }
      }
    }
    int[] subRawIdxList = ChartUtil.getSortedIdsInOrder(chartModel, chartId);
    IntList subKeys = new IntList();
    int tpCount = (subRawIdxList == null) ? 0 : subRawIdxList.length;
    int pictureKey;
    for (int i = 0; i < tpCount; i++)
    {
      int subRawIdx = subRawIdxList[i];
      pictureKey = CommonKit.read(chartModel, chartId, 851968, subRawIdx, -172);
      // Only keys with bit 0 clear are collected as candidates for deleted trendline entries.
      if ((pictureKey & 1) != 1)
      {
        subKeys.add(subRawIdx);
      }
    }

    int tPidx = CommonKit.getTrendlineBase(chartModel, chartId); //取tp位置

    int[] codeIds = ChartUtil.getCodeIds(chartModel, chartId);
    int pos;
    int codeId;
    int rLen = (codeIds == null) ? 0 : codeIds.length;
    int cid = 0;
    // codeIds holds series and trendlines together. Each one is matched against the hidden lists
    // built above, and matched items are removed, so only leftovers reach the final loop.
    for (int i = 0; i < rLen; i++)   //注意系列和趋势线，以及间距设置，是共同存在的，需要分开写
    {
      boolean matched = false;
      codeId = codeIds[i];
      if ((codeId & 0xff0000) == 0)    // 系列
      {
        pos = hiddenSeries.indexOf(codeId);
        if (pos != -1)
        {
          matched = true;
          hiddenSeries.removeAt(pos);
        }
        tmp = CommonKit.read(chartModel, chartId, 655360, codeId, 16244);
        // A negative stored index falls back to the code id itself.
        if (tmp < 0)
        {
          tmp = codeId;
        }
      }
      else                              // 趋势线
      {
        // The code's bits from 16 upward, minus 1, give the trendline's key in subKeys.
        pos = subKeys.indexOf((codeId >> 16) - 1);
        if (pos != -1)
        {
          matched = true;
          subKeys.removeAt(pos);
        }
        cid = CommonKit.read(chartModel, chartId, 851968, codeId, -171);
        if (cid == -1)
        {
          // A trendline with no stored offset (-1) takes the base position itself. Otherwise the
          // offset is added to the base.
          tmp = tPidx;
        }
        else
        {
          tmp = cid + tPidx;
        }
      }
      writeLegendEntry(root, tmp, matched, codeId, bAutoShadow);
    }

    // Trendline keys that no code matched are still written as deleted legend entries, using the
    // same base-plus-offset index.
    if (subKeys.size() > 0)
    {
      int hideSerChartsCount = subKeys.size();
      for (int i = 0; i < hideSerChartsCount; i++)
      {
        entry = addChildElement(root, "legendEntry");
        idx = addChildElement(entry, "idx");
        cid = CommonKit.read(chartModel, chartId, 851968, subKeys.get(i), -171);
        idx.addAttribute("val", Integer.toString(cid + tPidx));
        deleteElm = addChildElement(entry, "delete");
        deleteElm.addAttribute("val", "1");
      }
    }
  }

  /**
   * 写入图例实体标签
   */
  private void writeLegendEntry(Element root, int collectionId,
          boolean bHiddenSer, int seriesId, boolean bAutoShadow)
  {
    // Hidden series were already written as deleted entries by the caller, so nothing is added for
    // them here.
    if (!bHiddenSer)
    {
      if (seriesId == -1)         // 没有系列
      {
        return;
      }
      int fontSize = CommonKit.read(chartModel, chartId, 524288, seriesId, 10);
      // A negative font size means no legend entry is written for this series.
      if (fontSize < 0)
      {
        return;
      }
      Element entry = addChildElement(root, "legendEntry");
      Element idx = addChildElement(entry, "idx");

      int isInvert = CommonKit.read(chartModel, chartId, 458752, 16225);
      int view3d = CommonKit.read(chartModel, chartId, 131072, 0, 29, -140);
      if ((((chartType == 0)
              || (chartType == 2)
              || (chartType == 5))
              && (chartSubType != 0 && chartSubType != 3 && chartSubType != 6)
              && isInvert != 0)
              || (chartType == 1)
              && ((chartSubType == 0) || (chartSubType == 3))
              && (!BitFlags.isSet(view3d, 7)))
      {
        collectionId = seriesCount - collectionId - 1;
      }
      idx.addAttribute("val", Integer.toString(collectionId));

      Element txPr = addChildElement(entry, "txPr");
      txPr.addElement(new QName("bodyPr", drawingNamespace));
      txPr.addElement(new QName("lstStyle", drawingNamespace));
      writeParagraph(txPr, fontSize, "legendItem", null);
    }
  }

  private void writeManualLayout(Element parentEl, int direction)
  {
    float x = 0;
    float y = 0;
    float w = 0;
    float h = 0;
    boolean isLayoutTargetInner = false;
    if (direction == 0)
    {
      x = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16211);
      y = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16212);
      w = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16213);
      h = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16214);
      // Both x and y at -1 means no position is stored, so the second attribute set is tried. The
      // layout target is "inner" only if that set lies within 0..1.
      if ((x == -1f) && (y == -1f))
      {
        x = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16662);
        y = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16663);
        w = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16664);
        h = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16665);
        if ((x >= 0f) && (x <= 1f) && (y >= 0f) && (y <= 1f))
        {
          isLayoutTargetInner = true;
        }
      }
    }
    else if (direction == 1)
    {
      x = CommonKit.getFloatAttr(chartModel, chartId, 458752, 16221);
      y = CommonKit.getFloatAttr(chartModel, chartId, 458752, 16222);
      w = CommonKit.getFloatAttr(chartModel, chartId, 458752, 16223);
      h = CommonKit.getFloatAttr(chartModel, chartId, 458752, 16224);
      if ((x == -1f) && (y == -1f) && (w > 0f) && (w <= 1f) && (h > 0f) && (h <= 1f))
      {
        // The handle position is divided by the two control values to get a fraction. Both
        // divisors are checked non-zero first.
        if ((chartControl != null)
                && (chartControl.getWidthPixels() != 0)
                && (chartControl.getHeightPixels() != 0)
                && (chartControl.getHeaderHandle() != null))
        {
          x = chartControl.getHeaderHandle().getWidth3() * 1.0f / chartControl.getWidthPixels();
          y = chartControl.getHeaderHandle().getHeight2() * 1.0f / chartControl.getHeightPixels();
        }
      }
    }
    else if (direction >= 100)            //data lable 偏移
    {
      // A direction of 100 or more carries an item index. Only index 0 is absolute; the listed
      // indexes add the plot area offset.
      int index = direction - 100;
      if (index == 0)
      {
        x = CommonKit.getIndexedFloatAttr(chartModel, chartId, 786432, index, 16215);
        y = CommonKit.getIndexedFloatAttr(chartModel, chartId, 786432, index, 16216);
      }
      else if ((index == 1) || (index == 2) || (index == 4) || (index == 9) || (index == 6) || (index == 8))
      {
        x = CommonKit.getIndexedFloatAttr(chartModel, chartId, 786432, index, 16215);
        y = CommonKit.getIndexedFloatAttr(chartModel, chartId, 786432, index, 16216);
        float offsetX = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16211);
        float offsetY = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16212);
        if ((offsetX == -1f) && (offsetY == -1f))
        {
          offsetX = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16662);
          offsetY = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16663);
        }
        if ((offsetX == -1f) && (offsetY == -1f))
        {          // area没有偏移设置
          if ((chartControl != null)
                  && (chartControl.getWidthPixels() != 0)
                  && (chartControl.getHeightPixels() != 0))
          {
            offsetX = chartControl.getAuxHandles().getWidth3() * 1.0f / chartControl.getWidthPixels();
            offsetY = chartControl.getAuxHandles().getHeight2() * 1.0f / chartControl.getHeightPixels();
          }
        }
        // The offset is added only when the offset and the item position are both set.
        if ((offsetX != -1f) && (offsetY != -1f) && (x != -1f) && (y != -1f))
        {
          x += offsetX;
          y += offsetY;
        }
      }
    }
    // Both coordinates at -1 or below means nothing is stored, and no manualLayout element is
    // written.
    if ((x <= -1.0) && (y <= -1.0))
    {
      return;
    }
    Element layout = addChildElement(parentEl, "manualLayout");
    if (direction == 0)
    {
      if (isLayoutTargetInner)
      {
        Element layoutTarget = addChildElement(layout, "layoutTarget");
        layoutTarget.addAttribute("val", "inner");
      }
      else
      {
        Element layoutTarget = addChildElement(layout, "layoutTarget");
        layoutTarget.addAttribute("val", "outer");
      }
    }
    Element xMode = addChildElement(layout, "xMode");
    xMode.addAttribute("val", "edge");
    Element yMode = addChildElement(layout, "yMode");
    yMode.addAttribute("val", "edge");
    // A negative x is pulled to 0 when y is valid, so the x/y pair can still be written.
    if ((x < 0f) && (y >= 0f) && (y < 1f))
    {
      x = 0;
    }
    // x and y are written only together, each in [0, 1).
    if ((x >= 0f) && (x < 1f) && (y >= 0f) && (y < 1f))
    {
      Element xEle = addChildElement(layout, "x");
      xEle.addAttribute("val", Float.toString(x));
      Element yEle = addChildElement(layout, "y");
      yEle.addAttribute("val", Float.toString(y));
    }
    // Width and height apply only to directions 0 and 1. Item offsets carry no size.
    if ((w > 0f) && (w <= 1f) && (h > 0f) && (h <= 1f))
    {
      if ((direction == 0) || (direction == 1))
      {
        Element wEle = addChildElement(layout, "w");
        wEle.addAttribute("val", Float.toString(w));
        Element hEle = addChildElement(layout, "h");
        hEle.addAttribute("val", Float.toString(h));
      }
    }
  }

  public void writeFillIndex(Element root, int seriesIndex)
  {
    int imgType = 0;
    if ((seriesIndex != -1) && (seriesIndex != Integer.MAX_VALUE))
    {
      imgType = CommonKit.read(chartModel, 268435479, seriesIndex, -210);
    }
    Element spPr = root.element("spPr");
    if (spPr == null)
    {
      spPr = addChildElement(root, "spPr");
    }
    // Type 1 gives an explicit noFill. Without a valid series index the type stays 0 and the
    // stored shape style is used.
    if (imgType == 1)
    {
      spPr.addElement(new QName("noFill", this.drawingNamespace));
    }
    else
    {
      applyShapeStyle(root, chartModel.getBinder().getAttrTable(), 268435479, seriesIndex);
    }
  }

  private void writePictureOptions(Element serElm, int i)
  {
    AttrTable table = chartModel.getBinder().getAttrTable();
    int areaType = CellAttributes3.getFillType(table, 268435479, i);
    // Picture options apply only to area types 1 and 3. Stack format 0 is the default and is
    // omitted.
    if ((areaType != 1) && (areaType != 3))
    {
      return;
    }
    int stack = CellAttributes3.getPictureFormat(table, 268435479, i);
    if (stack > 0)  // 不是默认值则导出
    {
      Element pictureOptions = addChildElement(serElm, "pictureOptions");
      Element pictureFormat = addChildElement(pictureOptions, "pictureFormat");
      if (stack == 1) // 层叠
      {
        pictureFormat.addAttribute("val", "stack");
      }
      else if (stack == 2) // 层叠缩放
      {
        pictureFormat.addAttribute("val", "stackScale");
        float units = CellAttributes3.getPictureStackUnit(table, 268435479, i);// 单位
        // pictureStackUnit is written only when non-negative.
        if (units >= 0)
        {
          addChildElement(pictureOptions, "pictureStackUnit").addAttribute("val", String.valueOf(units));
        }
      }
    }
  }

  protected void applyShapeStyle(Element root, AttrTable attrs,
          int key, int subKey)
  {
    if (root == null)
    {
      return;
    }

    Element spPr = root.element("spPr");
    if (spPr == null)
    {
      spPr = addChildElement(root, "spPr");
    }
    // Exactly one writer is used, in the order chartContext, bgFill, formatSource. If none is set,
    // spPr stays empty.
    if (chartContext != null)
    {
      chartContext.shapeWriter.exportSpPr(attrs, key, subKey, spPr);
    }
    else if (bgFill != null)
    {
      bgFill.themeWriter.writeSpPr(attrs, key, subKey, spPr);
    }
    else if (formatSource != null)
    {
      formatSource.fieldRangeBuilder.exportSpPr(attrs, key, subKey, spPr);
    }
  }

  private void writeShadow(Element root, boolean isAutoShdw)
  {
    Element spPr = root.element("spPr");
    if (spPr == null)
    {
      spPr = addChildElement(root, "spPr");
    }
    Element effectLst = spPr.addElement(new QName("effectLst", this.drawingNamespace));
    Element outerShdw = effectLst.addElement(new QName("outerShdw", this.drawingNamespace));
    // Auto shadow: a hard black offset toward the bottom right (dist 35921 EMU, dir 2700000 =
    // 45°). Otherwise: 4pt blur, 3pt distance, black at 40% alpha.
    if (isAutoShdw)
    {
      outerShdw.addAttribute("dist", "35921");
      outerShdw.addAttribute("dir", "2700000");
      outerShdw.addAttribute("algn", "br");

      Element srgbClr = outerShdw.addElement(new QName("srgbClr", this.drawingNamespace));
      srgbClr.addAttribute("val", "000000");
    }
    else
    {
      outerShdw.addAttribute("blurRad", "50800");
      outerShdw.addAttribute("dist", "38100");
      outerShdw.addAttribute("dir", "2700000");
      outerShdw.addAttribute("algn", "tl");
      outerShdw.addAttribute("rotWithShape", ColorNames.BOOL_VALUES[0]);
      Element prstClr = outerShdw.addElement(new QName("prstClr", this.drawingNamespace));
      prstClr.addAttribute("val", "black");

      Element alpha = prstClr.addElement(new QName("alpha", this.drawingNamespace));
      alpha.addAttribute("val", "40000");
    }
  }

  public void writeEffects(Element root, int subKey)
  {
    AttrTable attr = chartModel.getBinder().getAttrTable();
    int themeRef = ListFormatUtil.getListAlignment(attr, 268435481, subKey);
    if (themeRef <= 0)
    {
      return;
    }
    Element spPr = root.element("spPr");
    if (spPr == null)
    {
      spPr = addChildElement(root, "spPr");
    }
    Element effectLst = spPr.addElement(new QName("effectLst", this.drawingNamespace));
    // The priority here differs from applyShapeStyle: bgFill, then formatSource, then
    // chartContext.
    DocumentContext context = chartContext;
    if (bgFill != null)
    {
      context = bgFill;
    }
    else if (formatSource != null)
    {
      context = formatSource;
    }
    if (context != null)
    {
      ShapeXmlWriter shapeTagHelper = context.getTagHelper().getShapeWriter();
      // An attribute table already set on the shared writer is kept, not replaced.
      if (shapeTagHelper.shareAttLib == null)
      {
        shapeTagHelper.shareAttLib = attr;
      }
      shapeTagHelper.writeShadow(null, effectLst, 268435481, subKey, themeRef, false);
    }
  }

  /**
   * A null bdrcolor makes the color fallback go straight to black.
   */
  private void writeDefaultLine(Element root, int index)
  {
    writeLine(root, index, null);
  }

  public void writeLine(Element root, int subKey, Color bdrcolor)
  {
    Element spPr = root.element("spPr");
    if (spPr == null)
    {
      spPr = addChildElement(root, "spPr");
    }

    int imgType = CommonKit.read(chartModel, 268435487, subKey, -155);
    // Type 0 means no border, and it wins even for the default subKeys handled below.
    if (imgType == 0)
    {
      //无边框
      return;
    }

    Element ln = spPr.addElement(new QName("ln", this.drawingNamespace));
    // With no per-item key, a fixed solid black line is written and every stored style is ignored.
    if ((subKey == -1) || (subKey == Integer.MAX_VALUE))
    {
      Element solidFill = ln.addElement(new QName("solidFill", this.drawingNamespace));
      Element srgbClr = solidFill.addElement(new QName("srgbClr", this.drawingNamespace));
      srgbClr.addAttribute("val", "000000");
      ln.addAttribute("w", ColorNames.LINE_WIDTHS[1]);
      Element prstDash = ln.addElement(new QName("prstDash", this.drawingNamespace));
      prstDash.addAttribute("val", ColorNames.DASH_TYPES[0]);
      return;
    }

    if (imgType == 1)
    {
      Element noFill = ln.addElement(new QName("noFill", this.drawingNamespace));
      return;
    }
    //获取边框颜色
    int colorValue = CommonKit.getStyleValueWithOption(chartModel, 268435487, subKey, -151, false);
    Element srgbClr = null;
    String clrStr;
    // Integer.MAX_VALUE means no stored color. The fallback is bdrcolor, then black.
    if (colorValue != Integer.MAX_VALUE)
    {
      clrStr = ColorMapReader.rgbToHex6(colorValue);
    }
    else
    {
      if (bdrcolor != null)
      {
        clrStr = ColorMapReader.colorToHexOrAuto(bdrcolor);
      }
      else
      {
        clrStr = "000000";
      }
    }
    int lineType = CommonKit.read(chartModel, 268435487, subKey, -154);//获取线条类型

    // Pattern line: 6 gives pct50, 7 gives pct75, and anything higher gives pct25. The foreground
    // is the border color and the background is white. The dash is forced to solid.
    if (lineType >= 6)
    {// 大于等于6，为填充
      Element pattFill = ln.addElement(new QName("pattFill", this.drawingNamespace));
      if (lineType == 6)
      {
        pattFill.addAttribute("prst", "pct50");
      }
      else if (lineType == 7)
      {
        pattFill.addAttribute("prst", "pct75");
      }
      else
      {
        pattFill.addAttribute("prst", "pct25");
      }
      Element fgClr = pattFill.addElement(new QName("fgClr", this.drawingNamespace));
      srgbClr = fgClr.addElement(new QName("srgbClr", this.drawingNamespace));
      srgbClr.addAttribute("val", clrStr);
      clrStr = "FFFFFF";
      Element bgClr = pattFill.addElement(new QName("bgClr", this.drawingNamespace));
      srgbClr = bgClr.addElement(new QName("srgbClr", this.drawingNamespace));
      srgbClr.addAttribute("val", clrStr);
    }
    else
    {
      Element solidFill = ln.addElement(new QName("solidFill", this.drawingNamespace));
      srgbClr = solidFill.addElement(new QName("srgbClr", this.drawingNamespace));
      srgbClr.addAttribute("val", clrStr);
    }

    Element prstDash = ln.addElement(new QName("prstDash", this.drawingNamespace));
    prstDash.addAttribute("val", lineType >= 6 ? ColorNames.DASH_TYPES[0] : ColorNames.dashStyles[lineType - 1]);


    int width = CommonKit.read(chartModel, 268435487, subKey, -153);//获取线条的粗细
    // Widths outside 1..4 default to 2.
    if ((width < 1) || (width > 4))
    {
      width = 2;
    }
    if (width != -1)
    {
      if (width == 1)
      {
        ln.addAttribute("w", "3175");
      }
      else
      {
        // 12700 EMU is one point, so width 2 is 12700 (1pt), 3 is 19050 and 4 is 25400. Width 1 is
        // fixed at 3175 (0.25pt).
        ln.addAttribute("w", Integer.toString((width * 12700) / 2));
      }
    }
  }

  private void writeSolidLine(Element root, Color color)
  {
    Element spPr = root.element("spPr");
    if (spPr == null)
    {
      spPr = addChildElement(root, "spPr");
    }
    Element ln = spPr.addElement(new QName("ln", this.drawingNamespace));
    Element solidFill = ln.addElement(new QName("solidFill", this.drawingNamespace));
    Element srgbClr = solidFill.addElement(new QName("srgbClr", this.drawingNamespace));
    String clrStr = NameUtils.toHexColor(color);
    // srgbClr takes bare hex digits, so the leading character of the color string is dropped.
    clrStr = clrStr.substring(1);
    srgbClr.addAttribute("val", clrStr);
    ln.addAttribute("w", ColorNames.LINE_WIDTHS[0]);
    Element prstDash = ln.addElement(new QName("prstDash", this.drawingNamespace));
    prstDash.addAttribute("val", ColorNames.DASH_TYPES[0]);
  }

  /**
   * 写入图表区域绘图区
   *
   * @param root 图表父节点元素
   */
  private void writePlotArea(Element root)
  {
    // Any exception ends the plot area early without propagating. Elements already added stay in
    // the tree.
    try
    {
      Element plotArea = addChildElement(root, "plotArea");


      writeManualLayout(addChildElement(plotArea, "layout"), 0);

      writeSeries(plotArea);
      // Reset on every call, so no axis marker from an earlier export survives. A -1 slot means
      // that axis was not written.
      offsets = null;
      offsets = new int[]{-1, -1, -1, -1, -1};
      int pos = 0;
      boolean flagax1 = false;

      // pos becomes 1 if any non-pie series uses the secondary axis, and flagax1 if any uses the
      // primary. A chart with only pie series writes neither pair.
      for (int i = 0; i < axisSecondary.length; i++)
      {
        int f = pointIndexes[i] >> 16;
        if ((f != 3) && (f != 6))       //饼图没有坐标系id
        {
          if (axisSecondary[i] == true)
          {
            pos = 1;
          }
          if (axisSecondary[i] == false && !(f == 3 || f == 6))//饼图没坐标轴  
          {
            flagax1 = true;
          }
        }
      }
      boolean flag1 = false;
      boolean flag2 = false;
      int countFalse = 0;
      int countTrue = 0;

      // flag1 is set only if the first primary-axis entry has type code 4 or 8. A second primary
      // entry clears it and stops the scan, leaving flag2 at whatever value it had reached. flag2
      // follows the same rule for the secondary side.
      for (int i = 0; i < axisSecondary.length; i++)
      {
        if (axisSecondary[i] == false)
        {
          countFalse++;
          if (countFalse > 1)
          {
            flag1 = false;
            break;
          }
          if (pointIndexes[i] >> 16 == 4 || pointIndexes[i] >> 16 == 8)
          {
            flag1 = true;

          }
        }
        else
        {
          countTrue++;
          if (countTrue > 1)
          {
            flag2 = false;
            break;
          }
          if (pointIndexes[i] >> 16 == 4 || pointIndexes[i] >> 16 == 8)
          {
            flag2 = true;
          }
        }
      }

      // Secondary axes go in slots 0 and 1, primary axes in 2 and 3, and the extra axis in 4. The
      // axId and crossAx loops below depend on these slot numbers.
      if (pos == 1)
      {
        offsets[0] = 0;
        writeAxisGroup(plotArea, 0, flag2);
      }

      if (pos == 1)
      {
        offsets[1] = 1;
        writeAxisGroup(plotArea, 1, flag2);
      }

      if (flagax1)
      {
        offsets[2] = 2;
        writeAxisGroup(plotArea, 2, flag1);
        offsets[3] = 3;
        writeAxisGroup(plotArea, 3, flag1);
      }

      if (flagP)
      {
        offsets[4] = 4;
        writeAxisGroup(plotArea, 4, flag2);
      }
      // Each non-pie series element is looked up in cache by its position i, so writeSeries must
      // run before this loop.
      if (offsets != null)
      {
        for (int i = 0; i < axisSecondary.length; i++)//给增加axId元素，并赋值
        {
          int f = pointIndexes[i] >> 16;
          if ((f == 3) || (f == 6))       //饼图没有坐标系id
          {
            continue;
          }
          Element elm = (Element) cache.get(Integer.valueOf(i));
          if (axisSecondary[i] == true)
          {
            if (offsets[0] != -1)
            {
              addChildElement(elm, "axId").addAttribute("val", ColorNames.axisIds[0]);
            }
            if (offsets[1] != -1)
            {
              addChildElement(elm, "axId").addAttribute("val", ColorNames.axisIds[1]);
            }
          }
          else
          {
            // Primary series use axes 2 and 3, or ids 0 and 1 when those slots were not written.
            addChildElement(elm, "axId").addAttribute("val", ColorNames.axisIds[offsets[2] == -1 ? 0 : 2]);
            addChildElement(elm, "axId").addAttribute("val", ColorNames.axisIds[offsets[3] == -1 ? 1 : 3]);
          }
          if ((axisSubIds[i] == 6)
                  || (f == 13)
                  || ((f == 5) && (axisSubIds[i] == 3)))
          {
            addChildElement(elm, "axId").addAttribute("val", ColorNames.axisIds[4]);
          }
        }

        if (axisElements != null)
        {
          // Each axis gets its partner as crossAx: 0 with 1, and 2 with 3, falling back to 1 and 0
          // when the partner slot is empty.
          for (int i = 0; i < 4; i++)//坐标轴交叉
          {
            Element el = (Element) axisElements.get(i);
            if (el != null)
            {
              switch (i)
              {
                case 0:
                  setElementValue(addChildElement(el, "crossAx"), ColorNames.axisIds[1]);
                  break;
                case 1:
                  setElementValue(addChildElement(el, "crossAx"), ColorNames.axisIds[0]);
                  break;
                case 2:
                  setElementValue(addChildElement(el, "crossAx"), ColorNames.axisIds[offsets[3] != -1 ? 3 : 1]);
                  break;
                case 3:
                  setElementValue(addChildElement(el, "crossAx"), ColorNames.axisIds[offsets[2] != -1 ? 2 : 0]);
                  break;
              }
            }
          }
        }
      }
      writeDataTable(plotArea);
      writePlotAreaShape(plotArea);


    }
    catch (Exception ex)
    {
    }
  }

	private void writeDataTable(Element element) throws Exception {
		// The data table is written only when bit 2 of the -197 flags is set.
		if (!BitFlags.isSet(CommonKit.read(this.chartModel,
				this.chartId, 196608, -197), 2)) {
			return;
		}
		Element dTable = addChildElement(element, "dTable");
		int tableFlags = CommonKit.read(this.chartModel, this.chartId,
				393216, -192);
		// Flag bits 1, 2, 3 and 0 map to the horizontal border, vertical border, outline and keys,
		// in that order.
		setElementValue(addChildElement(dTable, "showHorzBorder"),
				ColorNames.BOOL_VALUES[BitFlags.isSet(tableFlags, 1) ? 1 : 0]);
		setElementValue(addChildElement(dTable, "showVertBorder"),
				ColorNames.BOOL_VALUES[BitFlags.isSet(tableFlags, 2) ? 1 : 0]);
		setElementValue(addChildElement(dTable, "showOutline"),
				ColorNames.BOOL_VALUES[BitFlags.isSet(tableFlags, 3) ? 1 : 0]);
		setElementValue(addChildElement(dTable, "showKeys"),
				ColorNames.BOOL_VALUES[BitFlags.isSet(tableFlags, 0) ? 1 : 0]);
		int lineIndex = CommonKit.read(this.chartModel, this.chartId,
				393216, 27);
		int lineStyle = CommonKit.read(this.chartModel, 268435487,
				lineIndex, -155);
		if (useStyleDefaults && (lineStyle == -1 || lineStyle == 0)) {
			writeBorder(dTable, 0, BitFields.getBorderColor(styleId, 12),
					BitFields.getLineWidth(styleId, 12));
		} else if (lineIndex != -1) {
			writeDefaultLine(dTable, lineIndex);
		}
		int fontIndex = CommonKit.read(this.chartModel, this.chartId,
				393216, 10);
		// Font fallback order is the data table font, then the chart default, then style colour
		// index 12. Integer.MAX_VALUE, like -1, leaves out txPr entirely.
		if (fontIndex == -1) {
			fontIndex = defaultFontIndex;
			if (useStyleDefaults && fontIndex == -1) {
				fontIndex = findColorIndex(12, null);
			}
		}
		if (fontIndex != -1 && fontIndex != Integer.MAX_VALUE) {
			Element txPr = addChildElement(dTable, "txPr");
			txPr.addElement(new QName("bodyPr", drawingNs));
			txPr.addElement(new QName("lstStyle", drawingNs));
			writeParagraph(txPr, fontIndex, "datatable", null);
		}
	}

	private void writePlotAreaShape(Element element) {
		// 3D charts other than type 3 read keys 66 and 72 and fall back to an empty line. Every
		// other case reads keys 19 and 27 and falls back to gray.
		if (is3D && chartType != 3) {
			int fillIndex = CommonKit.read(this.chartModel,
					this.chartId, 262144, 66);
			// A fill is written only when its resolved fill style is non-zero.
			if (fillIndex != -1 && fillIndex != Integer.MAX_VALUE
					&& CommonKit.read(this.chartModel, 268435479,
							fillIndex, -210) != 0) {
				writeFillIndex(element, fillIndex);
			}
			int lineIndex = CommonKit.read(this.chartModel,
					this.chartId, 262144, 72);
			int lineStyle = CommonKit.read(this.chartModel, 268435487,
					lineIndex, -155);
			if (useStyleDefaults && (lineStyle == -1 || lineStyle == 0)) {
				writeBorder(element, 0, BitFields.getBorderColor(styleId, 1),
						BitFields.getLineWidth(styleId, 1));
			} else if (lineStyle > 0) {
				writeNoLine(element, lineIndex);
			}
		} else {
			int fillIndex = CommonKit.read(this.chartModel,
					this.chartId, 262144, 19);
			int fillStyle = CommonKit.read(this.chartModel, 268435479,
					fillIndex, -210);
			if (useStyleDefaults && (fillStyle == -1 || fillStyle == 0)) {
				Object[] fillInfo = new Object[3];
				writeFill(element, BitFields.getFillPaint(styleId, 1, null,
						fillInfo), fillInfo);
			} else if (CommonKit.read(this.chartModel,
					this.chartId, 196608, 16199) != -1 && fillIndex != -1) {
				if (fillStyle == 0) {
					writeFillProperties(element, null);
				} else {
					writeFillIndex(element, fillIndex);
				}
			} else {
				writeFillProperties(element, "#C0C0C0");
			}
			int lineIndex = CommonKit.read(this.chartModel,
					this.chartId, 262144, 27);
			int lineStyle = CommonKit.read(this.chartModel, 268435487,
					lineIndex, -155);
			if (useStyleDefaults && (lineStyle == -1 || lineStyle == 0)) {
				writeBorder(element, 0, BitFields.getBorderColor(styleId, 1),
						BitFields.getLineWidth(styleId, 1));
			} else if (lineStyle > 0) {
				writeGrayLine(element, lineIndex);
			}
		}
		// Effects are written for both branches, after the fill and line.
		int effectsIndex = CommonKit.read(this.chartModel,
				this.chartId, 262144, 21);
		if (effectsIndex != -1) {
			writeEffects(element, effectsIndex);
		}
	}

	/** Writes the given line, or an empty line when no line is set. */
	private void writeNoLine(Element element, int id) {
		if (id != -1 && id != Integer.MAX_VALUE) {
			writeDefaultLine(element, id);
			return;
		}
		// An spPr already present, for example from a fill, is reused so that the element keeps
		// one spPr with the line inside it.
		Element spPr = element.element("spPr");
		if (spPr == null) {
			spPr = addChildElement(element, "spPr");
		}
		spPr.addElement(new QName("ln", drawingNs)).addElement(new QName(
				"noFill", drawingNs));
	}

	/** Writes the given line, or a gray solid line when no line is set. */
	private void writeGrayLine(Element element, int id) {
		if (id != -1 && id != Integer.MAX_VALUE) {
			writeDefaultLine(element, id);
			return;
		}
		// Same spPr reuse as in writeNoLine.
		Element spPr = element.element("spPr");
		if (spPr == null) {
			spPr = addChildElement(element, "spPr");
		}
		spPr.addElement(new QName("ln", drawingNs)).addElement(new QName(
				"solidFill", drawingNs)).addElement(
				new QName("srgbClr", drawingNs)).addAttribute("val", "808080");
	}

	private void writeAxisLine(Element element, int axis) {
		int lineIndex = CommonKit.read(this.chartModel, chartId,
				131072, axis, 70);
		int lineStyle = CommonKit.read(this.chartModel, 268435487,
				lineIndex, -155);
		int tickFlags = CommonKit.read(this.chartModel, chartId,
				131072, axis, -189);
		if (useStyleDefaults && (lineStyle == -1 || lineStyle == 0)) {
			int styleItem = 6;
			if (axis == 1 || axis == 3) {
				styleItem = 5;
			} else if (axis == 4) {
				styleItem = 33;
			}
			Color color = BitFields.getBorderColor(styleId, styleItem);
			int width = BitFields.getLineWidth(styleId, styleItem);
			// Style item 5 with no colour borrows item 6's colour and width, but only when the
			// axis shows a major or minor tick of 8, 4 or 2.
			if (styleItem == 5 && color == null) {
				short majorTick = BitFlags.extractBits(4, 4, tickFlags);
				short minorTick = BitFlags.extractBits(8, 4, tickFlags);
				if (majorTick == 8 || majorTick == 4 || majorTick == 2
						|| minorTick == 8 || minorTick == 4 || minorTick == 2) {
					color = BitFields.getBorderColor(styleId, 6);
					width = BitFields.getLineWidth(styleId, 6);
				}
			}
			writeBorder(element, 0, color, width);
			return;
		}
		// Because lineIndex is -1, writeGrayLine skips writeDefaultLine, so this always writes the
		// solid 808080 line.
		if (lineIndex == -1 && presentationExporter != null) {
			writeGrayLine(element, lineIndex);
			return;
		}
		// The order matters here. Style defaults win first, then the presentation gray line; only
		// after both does a missing line with borderMode >= 0 write nothing.
		if (lineIndex == -1 && borderMode >= 0) {
			return;
		}
		boolean written = false;
		// On chart type 7, axes 1 and 3 with line style 1 take a solid line from the resolved RGB
		// only when a tick value of 8, 4 or 2 is set. Integer.MAX_VALUE means no RGB, so the
		// default line is written instead.
		if (chartType == 7 && (axis == 1 || axis == 3) && lineStyle == 1) {
			short majorTick = BitFlags.extractBits(4, 4, tickFlags);
			short minorTick = BitFlags.extractBits(8, 4, tickFlags);
			if (majorTick == 8 || majorTick == 4 || majorTick == 2
					|| minorTick == 8 || minorTick == 4 || minorTick == 2) {
				int rgb = CommonKit.getStyleValueWithOption(this.chartModel, 268435487,
						lineIndex, -151, false);
				if (rgb != Integer.MAX_VALUE) {
					writeSolidLine(element, new Color(rgb));
					written = true;
				}
			}
		}
		if (!written) {
			writeDefaultLine(element, lineIndex);
		}
	}

	public void writeTextProperties(Element element, int axis) {
		Element element1 = DocumentHelper.createElement(new QName("txPr",
				chartNs));
		Element element2 = element1.addElement(new QName("bodyPr", drawingNs));
		boolean rotated = false;
		if (CommonKit.read(this.chartModel, chartId, 131072, axis,
				26, -149) == 0) {
			rotated = true;
			// The stored value is scaled by 60000 and negated. For example, 45 becomes rot
			// "-2700000".
			int rotation = CommonKit.read(this.chartModel, chartId,
					131072, axis, 26, -255) * 60000;
			element2.addAttribute("rot",
					String.valueOf(rotation != 0 ? -rotation : 0));
			int vertical = CommonKit.read(this.chartModel, chartId,
					131072, axis, 26, -256);
			int verticalFlag1 = CommonKit.read(this.chartModel,
					chartId, 131072, axis, 26, -259);
			int verticalFlag2 = CommonKit.read(this.chartModel,
					chartId, 131072, axis, 26, -258);
			if (vertical == 1) {
				if (verticalFlag1 == 1 && verticalFlag2 == 1) {
					element2.addAttribute("vert", "wordArtVertRtl");
				} else {
					element2.addAttribute("vert", "eaVert");
				}
			} else {
				element2.addAttribute("vert", "horz");
			}
			element2.addAttribute("anchor", "t");
			element2.addAttribute("anchorCtr", ColorNames.BOOL_VALUES[0]);
		}
		element1.addElement(new QName("lstStyle", drawingNs));
		int fontIdx = CommonKit.read(this.chartModel, chartId, 131072,
				axis, 10);
		if (fontIdx == -1) {
			fontIdx = defaultFontIndex;
			if (useStyleDefaults && fontIdx == -1) {
				int colorType = 6;
				// Only axis 1 maps to colour type 5 here, while writeAxisLine also gives axis 3
				// style item 5.
				if (axis == 1) {
					colorType = 5;
				} else if (axis == 4) {
					colorType = 33;
				}
				fontIdx = findColorIndex(colorType, null);
			}
		}
		// txPr is created detached, so it is attached only when writeParagraph reports output or a
		// rotation was written.
		if (writeParagraph(element1, fontIdx, "axes", null) || rotated) {
			element.add(element1);
		}
	}

	private void writeValueAxis(Element element, int o, boolean b)
			throws Exception {
		try {
			// Children are appended in schema sequence order, so a new element must be added at
			// its schema position, not at the end.
			Element eleVAll = addChildElement(element, "valAx");
			setElementValue(addChildElement(eleVAll, "axId"),
					Integer.toString(o));
			setElementValue(addChildElement(addChildElement(eleVAll, "scaling"),
					"orientation"), "minMax");
			Element eleDelete = addChildElement(eleVAll, "delete");
			int hiddenFlags = CommonKit.read(this.chartModel, chartId,
					196608, -197);
			if ((BitFlags.isSet(hiddenFlags, 5) && o == 1)
					|| (BitFlags.isSet(hiddenFlags, 7) && o == 3)
					|| (BitFlags.isSet(hiddenFlags, 4) && o == 0)
					|| (BitFlags.isSet(hiddenFlags, 6) && o == 2)) {
				setElementValue(eleDelete, ColorNames.BOOL_VALUES[0]);
			} else {
				setElementValue(eleDelete, ColorNames.BOOL_VALUES[1]);
			}
			// The crossing axis is the other axis of the same pair.
			int crossAxis = o % 2 == 1 ? o - 1 : o + 1;
			// With o = 3 the flags come from axis 2, and with o = 0 from axis 1. Bit 7 set on that
			// axis is passed to axisPosition as reversed.
			int crossFlags = CommonKit.read(this.chartModel, chartId,
					131072, crossAxis, 29, -140);
			boolean reversed = crossFlags != -1
					&& crossFlags != Integer.MAX_VALUE
					&& BitFlags.isSet(crossFlags, 7);
			setElementValue(addChildElement(eleVAll, "axPos"),
					axisPosition(o, reversed));
			writeGrid(eleVAll, o);
			writeTitle(eleVAll, o + 1);
			writeAxisNumFormat(eleVAll, o);
			writeTickMarks(eleVAll, o);
			writeAxisLine(eleVAll, o);
			writeTextProperties(eleVAll, o);
			if (axisElementMap == null) {
				axisElementMap = new HashMap<>();
			}
			// The map is created on first use and keyed by the axis index, so a second call for
			// the same axis replaces the earlier element.
			axisElementMap.put(o, eleVAll);
			Element crosses = addChildElement(eleVAll, "crosses");
			// Axes 2 and 3 cross at the maximum; axes 0 and 1 cross at zero.
			if (o != 3 && o != 2) {
				setElementValue(crosses, "autoZero");
			} else {
				setElementValue(crosses, "max");
			}
			writeValueAxis2(eleVAll, o, b);
		} catch (Exception err) {
		}
	}

	private void writeGrid(Element element, int element0) {
		int gridFlags = CommonKit.read(this.chartModel, chartId,
				131072, element0, -190);
		if ((gridFlags & 0x40) != 0) {
			Element minorGridLine = addChildElement(element, "minorGridlines");
			int lineIndex = CommonKit.read(this.chartModel, chartId,
					131072, element0, 82);
			int layerIndex = CommonKit.read(this.chartModel, 268435487,
					lineIndex, -155);
			// A missing or zero line style under style defaults uses the style's grid paint.
			// Otherwise an explicit line is used, and with no line only presentation exports get
			// the gray line.
			if (useStyleDefaults && (layerIndex == -1 || layerIndex == 0)) {
				writeLineDefault(minorGridLine,
						BitFields.getBorderColor(styleId, 31));
			} else if (lineIndex != -1) {
				writeDefaultLine(minorGridLine, lineIndex);
			} else if (presentationExporter != null) {
				writeGrayLine(minorGridLine, lineIndex);
			}
		}
		if ((gridFlags & 0x2) != 0) {
			Element majorGridLine = addChildElement(element, "majorGridlines");
			int lineIndex = CommonKit.read(this.chartModel, chartId,
					131072, element0, 71);
			int layerIndex = CommonKit.read(this.chartModel, 268435487,
					lineIndex, -155);
			if (useStyleDefaults && (layerIndex == -1 || layerIndex == 0)) {
				writeLineDefault(majorGridLine,
						BitFields.getBorderColor(styleId, 11));
			} else if (lineIndex != -1) {
				writeDefaultLine(majorGridLine, lineIndex);
			} else if (presentationExporter != null) {
				writeGrayLine(majorGridLine, lineIndex);
			}
		} else if (chartType == 7 && element0 == 0) {
			int tickFlags = CommonKit.read(this.chartModel, chartId,
					131072, 1, -189);
			short s = BitFlags.extractBits(4, 4, tickFlags);
			short s1 = BitFlags.extractBits(8, 4, tickFlags);
			if (s == 8 || s == 4 || s == 2 || s1 == 8 || s1 == 4 || s1 == 2) {
				return;
			}
			addChildElement(element, "majorGridlines");
		}
	}

	private void writeSeriesAxis(Element element) {
		try {
			// As in valAx, children follow schema sequence order.
			Element serAx = addChildElement(element, "serAx");
			setElementValue(addChildElement(serAx, "axId"),
					ColorNames.axisIds[4]);
			Element eleOrientation = addChildElement(addChildElement(serAx,
					"scaling"), "orientation");
			int el = CommonKit.read(this.chartModel, chartId, 131072, 4,
					29);
			int o = CommonKit.read(this.chartModel, 268435489, el, -140);
			// Bit 7 of the resolved series-axis flags reverses the orientation to maxMin. -1 and
			// Integer.MAX_VALUE mean unset.
			if (o != -1 && o != Integer.MAX_VALUE && BitFlags.isSet(o, 7)) {
				setElementValue(eleOrientation, "maxMin");
			} else {
				setElementValue(eleOrientation, "minMax");
			}
			Element delete = addChildElement(serAx, "delete");
			if (BitFlags.isSet(CommonKit.read(this.chartModel,
					chartId, 196608, -197), 9)) {
				setElementValue(delete, ColorNames.BOOL_VALUES[0]);
			} else {
				setElementValue(delete, ColorNames.BOOL_VALUES[1]);
			}
			setElementValue(addChildElement(serAx, "axPos"), "b");
			writeGrid(serAx, 4);
			writeTitle(serAx, 9);
			writeAxisNumFormat(serAx, 4);
			writeTickMarks(serAx, 4);
			writeAxisLine(serAx, 4);
			writeTextProperties(serAx, 4);
			setElementValue(addChildElement(serAx, "crossAx"),
					ColorNames.axisIds[1]);
			setElementValue(addChildElement(serAx, "crosses"), "autoZero");
			int testPos = CommonKit.read(this.chartModel, chartId,
					131072, 4, 29, -140);
			int intervalNumberValue = CommonKit.read(this.chartModel,
					chartId, 131072, 4, 29, -139);
			// tickLblSkip is written only when bit 5 is clear and the interval is at least 1.
			// tickMarkSkip is written only above 1, since 1 means every mark.
			if (!BitFlags.isSet(testPos, 5) && intervalNumberValue >= 1) {
				setElementValue(addChildElement(serAx, "tickLblSkip"),
						Integer.toString(intervalNumberValue));
			}
			int markSkip = CommonKit.read(this.chartModel, chartId,
					131072, 4, 29, -136);
			if (markSkip > 1) {
				setElementValue(addChildElement(serAx, "tickMarkSkip"),
						Integer.toString(markSkip));
			}
		} catch (Exception err) {
		}
	}

	private void writeFormatCode(Element element, int index) throws Exception {
		boolean linked = CommonKit.read(this.chartModel, chartId,
				655360, index, -175) == 1;
		int formatIndex = CommonKit.read(this.chartModel, chartId,
				655360, index, 25);
		if (!linked) {
			// A series not linked itself can inherit linking from bit 4 of axis 1's flags. Its
			// format index then comes from axis 1 when its -180 value is 1, otherwise from axis 3.
			linked = BitFlags.isSet(CommonKit.read(this.chartModel,
					chartId, 131072, 1, -190), 4);
			if (linked) {
				int axis = CommonKit.read(this.chartModel, chartId,
						655360, index, -180) == 1 ? 1 : 3;
				formatIndex = CommonKit.read(this.chartModel, chartId,
						131072, axis, 25);
			}
		}
		if (!linked && (formatIndex == -1 || formatIndex == Integer.MAX_VALUE)) {
			return;
		}
		Element formatCode = addChildElement(element, "formatCode");
		String code = CommonKit.getAttrString(this.chartModel, 268435485,
				formatIndex, 124);
		// An empty code falls back to a computed number format only for presentation or part
		// exports. Otherwise it ends as "General".
		if ((presentationExporter != null || partWriter != null)
				&& !ColorParser.hasText(code)) {
			FormatInfo format = ChartFormatUtil.getNumberFormat(this.chartModel,
					chartId, true, true, index, true);
			if (format != null && format.valid) {
				code = format.formatCode;
			}
		}
		if (ColorParser.hasText(code)) {
			formatCode.setText(code);
		} else {
			formatCode.setText("General");
		}
	}

	private void writeAxisNumFormat(Element element, int o) throws Exception {
		int formatIndex = CommonKit.read(this.chartModel, chartId,
				131072, o, 25);
		boolean sourceLinked = BitFlags.isSet(CommonKit.read(
				this.chartModel, chartId, 131072, o, -190), 4);
		// For axis 0, an explicit format index turns off source linking when the first series'
		// label item lacks handle-count bit 1. No series means the check is skipped.
		if (o == 0 && seriesIds != null && seriesIds.length >= 1) {
			AdjustAttr aa = ChartUtil.getLabelItem(this.chartModel, chartId,
					seriesIds[0]);
			if (aa != null
					&& !BitFlags.isSet(ChartHelper.getFlags(aa), 1)
					&& formatIndex != -1 && formatIndex != Integer.MAX_VALUE) {
				sourceLinked = false;
			}
		}
		if (!sourceLinked
				&& (formatIndex == -1 || formatIndex == Integer.MAX_VALUE)) {
			return;
		}
		writeNumFmt(element, formatIndex, sourceLinked, 0);
	}

	private void writeNumFmt(Element element, int formatIndex,
			boolean sourceLinked, int flags) {
		Element numFmt = addChildElement(element, "numFmt");
		String formatString = CommonKit.getAttrString(this.chartModel,
				268435485, formatIndex, 124);
		// Flag bit 3 with no stored format writes "0%" as not linked and returns before the
		// general rules.
		if (BitFlags.isSet(flags, 3) && formatString == null) {
			numFmt.addAttribute("formatCode", "0%");
			numFmt.addAttribute("sourceLinked", ColorNames.BOOL_VALUES[0]);
			return;
		}
		if (sourceLinked && formatString == null) {
			numFmt.addAttribute("formatCode", "General");
		} else if (formatString != null) {
			if (ColorParser.hasText(formatString)) {
				int styleType = CommonKit.read(this.chartModel,
						268435485, formatIndex, -260);
				// These two preset strings are replaced with locale 804 DBNum forms before being
				// written.
				if (FormatConstants.CHINESE_NUMBER_FORMATS[2].equals(formatString)) {
					formatString = "[DBNum2][$-804]General";
				} else if (FormatConstants.DATE_FORMATS[0].equals(formatString)) {
					formatString = "[DBNum1][$-804]yyyy\"年\"m\"月\"d\"日\";@";
				} else if (styleType == 6 && BitFlags.isSet(flags, 3)
						&& !formatString.endsWith("%")) {
					formatString = CommonKit.getAttrString(this.chartModel,
							268435485, styleType, 124);
				}
				numFmt.addAttribute("formatCode", formatString);
			} else {
				// A stored but empty string writes "0.00_ " rather than "General".
				numFmt.addAttribute("formatCode", "0.00_ ");
			}
		} else {
			numFmt.addAttribute("formatCode", "General");
		}
		numFmt.addAttribute("sourceLinked",
				sourceLinked ? ColorNames.BOOL_VALUES[1]
						: ColorNames.BOOL_VALUES[0]);
	}

	private void writeTickMarks(Element element, int o) {
		int tickFlags = CommonKit.read(this.chartModel, chartId,
				131072, o, -189);

		// Tick bit values 8, 4 and 2 map to the indexes 3, 2 and 1.
		int majorTickMark;
		short majorUnit = BitFlags.extractBits(4, 4, tickFlags);
		if (majorUnit == 8) {
			majorTickMark = 3;
		} else if (majorUnit == 4) {
			majorTickMark = 2;
		} else if (majorUnit == 2) {
			majorTickMark = 1;
		} else {
			majorTickMark = 0;
		}
		setElementValue(addChildElement(element, "majorTickMark"),
				ColorNames.TICK_MARKS[majorTickMark]);

		// The minor marks use the same 8/4/2 to 3/2/1 mapping, read with extractBits(8, 4). Any
		// other value gives index 0.
		int minorTickMark;
		short minorUnit = BitFlags.extractBits(8, 4, tickFlags);
		if (minorUnit == 8) {
			minorTickMark = 3;
		} else if (minorUnit == 4) {
			minorTickMark = 2;
		} else if (minorUnit == 2) {
			minorTickMark = 1;
		} else {
			minorTickMark = 0;
		}
		setElementValue(addChildElement(element, "minorTickMark"),
				ColorNames.TICK_MARKS[minorTickMark]);

		// The label position uses the same mapping, read with extractBits(12, 4).
		int tickLblPos;
		short labelUnit = BitFlags.extractBits(12, 4, tickFlags);
		if (labelUnit == 8) {
			tickLblPos = 3;
		} else if (labelUnit == 4) {
			tickLblPos = 2;
		} else if (labelUnit == 2) {
			tickLblPos = 1;
		} else {
			tickLblPos = 0;
		}
		setElementValue(addChildElement(element, "tickLblPos"),
				ColorNames.TICK_LABEL_POSITIONS[tickLblPos]);
	}

	private void writeAxis(Element axisGroup,int groupId){
		try
		{
			int v = CommonKit.read(chartModel, chartId, 131072, groupId, -189);
			boolean isCategory = true;
			boolean auto = BitFlags.isSet(v, 16);
		    boolean isDate = BitFlags.isSet(v, 2);
		    // 设置了日期刻度、非自动且非三维时直接采用日期轴
		    Element axis;
		    // A date axis is forced only when the date bit (2) is set, the auto bit (16) is clear
		    // and the chart is not 3D. Otherwise a category axis may still become dateAx below.
		    if (!isDate || auto || this.is3D)	{// 类别轴
		    	CellStyle2 lblAttr = BorderEditor.getLabelFormat(chartModel, chartId, false, true);
                // An auto axis switches to dateAx when the label format has type 4, or is type 11
                // with a pattern whose format type is 4.
                if (lblAttr != null && auto && (lblAttr.getType() == 4 ||
                        (lblAttr.getType() == 11 && lblAttr.getPattern() != null &&
                        CellTextUtil.getFormatType(lblAttr.getPattern()) == 4)))
                    isCategory = false;
                if (isCategory)
                    axis = addChildElement(axisGroup, "catAx");
                else
                    axis = addChildElement(axisGroup, "dateAx");
            } else { // 时间轴
                axis = addChildElement(axisGroup, "dateAx");
		        isCategory = false;
            }
            Element axidID = addChildElement(axis, "axId"); // 添加轴id元素
            setElementValue(axidID , ColorNames.axisIds[groupId]);
            int scaleAttr = CommonKit.read(chartModel, chartId, 131072, groupId, 29);
            int scaleFlags = CommonKit.read(chartModel, 268435489, scaleAttr, -140);
            Element scale = addChildElement(axis, "scaling"); // 添加缩放元素
            Element orderEl = addChildElement(scale, "orientation");
            // -1 and Integer.MAX_VALUE both mean unset and give the default minMax. Only bit 7
            // reverses the axis.
            if (scaleFlags == -1 || scaleFlags == Integer.MAX_VALUE || !BitFlags.isSet(scaleFlags, 7)) // 默认轴的方向为从左向右
            	setElementValue(orderEl, "minMax");
            else
            	setElementValue(orderEl, "maxMin");
            
            Element zhou = addChildElement(axis, "delete");// 添加坐标轴删除元素
            int v1 = CommonKit.read(chartModel, chartId, 196608, -197);
            int v2 = CommonKit.read(chartModel, chartId, 196608, groupId == 0 ? 58 : 59, -460);
            int cv = groupId == 0 ? 4 : 6;
            boolean cval = BitFlags.isSet(v1, cv);
            // Only the first series matching the group sets the delete value (the group 0 match is
            // a series with axisSecondary true, the group 2 match one with false). If none
            // matches, the delete element stays without a value. Type 7 series read the per-group
            // series attribute; others read bit 4 (group 0) or bit 6 of the chart attribute.
            for(int i = 0; i < axisSecondary.length; i++)
            	if(axisSecondary[i] == true && groupId == 0 || axisSecondary[i] == false && groupId==2){
            		int serType = pointIndexes[i] >> 16; // 高16位为图表类型
            		if(serType == 7 && v2 != 0)
            			setElementValue(zhou, ColorNames.BOOL_VALUES[0]);
            		else if(serType != 7 && cval)
            			setElementValue(zhou, ColorNames.BOOL_VALUES[0]);
            		else
            			setElementValue(zhou, ColorNames.BOOL_VALUES[1]);
            		break;
            	}

            // pi is the partner axis, pairing 0↔1, 2↔3 and 4→5. Its flags decide axis direction
            // and where this axis crosses.
            int pi;
            if ((groupId % 2) == 1)
            	pi = groupId - 1;
            else
            	pi = groupId + 1;
            int crossFlags = CommonKit.read(chartModel, chartId, 131072, pi, 29, -140);
            boolean reverse = false;
            if(crossFlags == -1 || crossFlags == Integer.MAX_VALUE||!BitFlags.isSet(crossFlags, 7))
            	reverse = false;
            else
            	reverse = true;
            Element axisPos = addChildElement(axis, "axPos");
            setElementValue(axisPos, axisPosition(groupId, reverse));
            v = CommonKit.read(chartModel, chartId, 131072, groupId, 25);
            v2 = CommonKit.read(chartModel, chartId, 131072, groupId, -190);
            // A date axis with no stored format (attr 25 unset) and bit 4 of -190 clear gets a
            // fixed date format not linked to the source.
            if(isCategory || (v != -1 && v != Integer.MAX_VALUE) || BitFlags.isSet(v2, 4))
            	writeAxisNumFormat(axis, groupId);
            else{
            	Element numFmt = addChildElement(axis, "numFmt");
            	numFmt.addAttribute("formatCode", "yyyy\"年\"m\"月\"d\"日\";@");
            	numFmt.addAttribute("sourceLinked", "0");
            }
            writeGrid(axis, groupId);
            writeTitle(axis, groupId+1);
            writeTickMarks(axis, groupId);
            writeAxisLine(axis, groupId);
            writeTextProperties(axis, groupId);
            
            // The map is created on first use and keyed by groupId. Writing the same group again
            // replaces the earlier element.
            if(axisElements == null)
            	axisElements = new HashMap();
            axisElements.put(groupId, axis);
            
            // crossFlags comes from the partner axis. Bit 8 puts the crossing at the far end (min
            // in 3D, max otherwise). A clear bit 4 means an explicit crossesAt value, and anything
            // else is autoZero.
            if (crossFlags != -1 && (crossFlags & 0x100) == 256){
            	Element cro = addChildElement(axis, "crosses");
            	
            	if(this.is3D)
            		setElementValue(cro , "min");
            	else
            		setElementValue(cro , "max");
            }
            else if(!BitFlags.isSet(crossFlags, 4)){
            	// The partner's cross value is scaled down by 10^(unit+1) when a display unit
            	// index 1..9 is set. For example, unit 2 and a stored 5000 give 5000 / 1000,
            	// written as "5.0".
            	double d = CommonKit.getDoubleAttr(chartModel, chartId, 131072, pi, 139);
            	v1 = CommonKit.read(chartModel, chartId, 131072, pi, 29, -138);
            	if(v1 > 0 && v1 <= 9)
            		d /= Math.pow(10,v1+1);
            	String dval = Double.toString(d);
            	Element valueEl = addChildElement(axis, "crossesAt");
            	setElementValue(valueEl , dval);

            }else{
            	Element cro = addChildElement(axis, "crosses");
            	setElementValue(cro , "autoZero");
            }
            // auto is "1" only for a non-3D category axis whose auto bit is set.
            boolean auto2 = !is3D && isCategory && auto;
            Element autoX = addChildElement(axis, "auto");
            setElementValue(autoX , auto2 ? "1" : "0");

            // The label offset is clamped to 0..1000 before writing.
            v = CommonKit.read(chartModel, chartId, 131072, groupId, 26, -148);
            if(v < 0)
            	v = 0;
            else if(v > 1000)
            	v = 1000;
            Element off = addChildElement(axis, "lblOffset");
            setElementValue(off , Integer.toString(v));
            if (isCategory){// 类别轴
            	Element lblAlg = addChildElement(axis, "lblAlgn");
            	setElementValue(lblAlg , "ctr");
            	
            	v = CommonKit.read(chartModel, chartId, 131072, groupId, 29, -139);
            	// A label skip is written only when bit 5 is clear and the value is at least 1. A
            	// tick mark skip is written only above 1.
            	if (!BitFlags.isSet(scaleFlags, 5) && v>= 1){// 每隔1个来显示
            		Element tick = addChildElement(axis, "tickLblSkip");
                	setElementValue(tick , Integer.toString(v));
            	}
            	
            	v = CommonKit.read(chartModel, chartId, 131072, groupId, 29, -136);
            	if(v > 1){// 每隔1个刻度显示一次
            		Element tick = addChildElement(axis, "tickMarkSkip");
                	setElementValue(tick , Integer.toString(v));
            	}
            	
            	Element multi = addChildElement(axis, "noMultiLvlLbl");
            	setElementValue(multi , ColorNames.BOOL_VALUES[0]);
            }else {// 时间轴
            	// Each clear bit (11 max, 10 min, 12 base unit, 13 major, 14 minor) enables the
            	// matching element. Numeric values must be positive and not MAX_VALUE, and time
            	// unit indexes must fall inside timeUnits. max is appended to scaling before min,
            	// after orientation.
            	if (!BitFlags.isSet(scaleFlags, 11)){
            		v = CommonKit.read(chartModel, 268435489, scaleAttr, -469);
            		if (v > 0 && v != Integer.MAX_VALUE){
            			Element max = addChildElement(scale, "max");
                    	setElementValue(max , Integer.toString(v));
            		}
            	}
            	
            	if (!BitFlags.isSet(scaleFlags, 10)){
            		v = CommonKit.read(chartModel, 268435489, scaleAttr, -468);
            		if (v > 0 && v != Integer.MAX_VALUE){
            			Element min = addChildElement(scale, "min");
                    	setElementValue(min , Integer.toString(v));
            		}
            	}
            	
            	if (!BitFlags.isSet(scaleFlags, 12)){
            		v = CommonKit.read(chartModel, 268435489, scaleAttr, -470);
            		if (v >= 0 && v < ColorNames.timeUnits.length){
            			Element valu = addChildElement(axis, "baseTimeUnit");
                    	setElementValue(valu , ColorNames.timeUnits[v]);
            		}
            	}
            	
            	if (!BitFlags.isSet(scaleFlags, 13)){
            		v = CommonKit.read(chartModel, 268435489, scaleAttr, -472);
            		if (v > 0 && v != Integer.MAX_VALUE){
            			Element mar = addChildElement(axis, "majorUnit");
                    	setElementValue(mar , Integer.toString(v));
            		}
            		
            		v = CommonKit.read(chartModel, 268435489, scaleAttr, -471);
            		if (v >= 0 && v < ColorNames.timeUnits.length){
            			Element mar = addChildElement(axis, "majorTimeUnit");
                    	setElementValue(mar , ColorNames.timeUnits[v]);
            		}
            	}
            	if (!BitFlags.isSet(scaleFlags, 14)){
            		v = CommonKit.read(chartModel, 268435489, scaleAttr, -474);
            		if (v > 0 && v != Integer.MAX_VALUE){
            			Element major = addChildElement(axis, "minorUnit");
                    	setElementValue(major , Integer.toString(v));
            		}
            		
            		v = CommonKit.read(chartModel, 268435489, scaleAttr, -473);
            		if (v >= 0 && v < ColorNames.timeUnits.length){
            			Element minor = addChildElement(axis, "minorTimeUnit");
                    	setElementValue(minor , ColorNames.timeUnits[v]);
            		}
            	}
            }
			}catch(Exception ex)
			{

			}
	}

	private void writeAxisGroup(Element axisGroup,int groupId, boolean isXason) throws Exception {
		// Groups 0 and 2 are category/date axes unless isXason is set. Groups 1 and 3 are always
		// value axes and group 4 is the series axis. Any other id writes nothing.
		switch (groupId) {
		case 0:{
			if (isXason)
				writeValueAxis(axisGroup, groupId, isXason);	
			else
				writeAxis(axisGroup,groupId);
			break;
		}
		case 1:{
			writeValueAxis(axisGroup, groupId, isXason);	
			break;
		}
		case 2:{//3维x轴
			if (isXason)
				writeValueAxis(axisGroup, groupId, isXason);	
			else
				writeAxis(axisGroup, groupId);
			break;
		}
		case 3:{
			writeValueAxis(axisGroup, groupId, isXason);	
			break;
		}
		case 4:{
			writeSeriesAxis(axisGroup);
			break;
		}
	}
	}

	private String axisPosition(int groupId,boolean reverse)
	{
		String axisPos = "";
		int serType = -1;
		boolean isBar = false;
		
		// Groups 0 and 1 take the first series with axisSecondary true, other groups the first
		// with false. If none is found, serType stays -1 and an empty position is returned.
		if(groupId == 0 || groupId == 1)
			for(int i = 0; i < axisSecondary.length; i++){
				if(axisSecondary[i] == true){
					serType = pointIndexes[i] >> 16;
					isBar = (axisSubIds[i] >= 3 &&axisSubIds[i] <= 5);
					break;
				}
			}
		else
			for(int i = 0; i < axisSecondary.length; i++){
				if(axisSecondary[i] == false){
					serType = pointIndexes[i] >> 16;
					isBar = (axisSubIds[i] >= 3 &&axisSubIds[i] <= 5);
					break;
				}
			}
		
		if(groupId == 0){//x轴
			if(serType == 0 || serType == 2 || serType == 4 || serType == 5 ||
					serType == 7 || serType == 8 || serType == 9 || serType == 13)
				axisPos = reverse ? "t" : "b";
			else if(serType == 1)
				axisPos = reverse ? "r" : "l";
			else if((serType > 9) && (serType < 13))
			{
				// For types 10..12, sub ids 3..5 swap the x axis to the left/right sides, like
				// type 1.
				if(isBar)
					axisPos = reverse ? "r" : "l";
				else
					axisPos = reverse ? "t" : "b";
			}
		}else if(groupId == 1){//y轴
			if(serType == 0 || serType == 2 || serType == 4 || serType == 5 ||
					serType == 7 || serType == 8 || serType == 9 || serType == 13)
				if(!reverse)
					axisPos = (!is3D || labelFlag <= 90 || labelFlag >= 270) ? "l" : "r";
				else
					axisPos = "r";
			else if(serType == 1)
				axisPos = reverse ? "t" : "b";
			else if((serType > 9) && (serType < 13))
			{
				if(isBar)
					axisPos = reverse ? "t" : "b";
				else
					axisPos = reverse ? "r" : "l";
			}
		}else if(groupId == 2){//3维类别轴
			if(serType == 1)
				axisPos = reverse ? "r" : "l";
			else
				axisPos = reverse ? "b" : "t";
		}else if(groupId == 3){//深度轴
			if(serType == 1)
				axisPos = reverse ? "b" : "t";
			else
				axisPos = reverse ? "l" : "r";
		}
		return axisPos;
	}

	private void writeValueAxis2(Element axisGroup,int groupId, boolean isCategory) throws Exception {
		int scaleF = 0;
		int v = CommonKit.read(chartModel, chartId, 131072, groupId, 29);
		scaleF = CommonKit.read(chartModel, 268435489, v, -140);
		
		if(!BitFlags.isSet(scaleF, 0)){
			float val = (float) CommonKit.getDoubleAttr(chartModel, chartId, 131072, groupId, 135);
			String str1 = Float.toString(val);
			Element min = addChildElement(axisGroup.element("scaling"), "min");
			setElementValue(min, str1);
		}
		
		if(!BitFlags.isSet(scaleF, 1)){
			float val = (float) CommonKit.getDoubleAttr(chartModel, chartId, 131072, groupId, 136);
			String str1 = Float.toString(val);
			Element max = addChildElement(axisGroup.element("scaling"), "max");
			setElementValue(max, str1);
		}
		
		Element orien = axisGroup.element("scaling").element("orientation");
		if(scaleF == -1 || scaleF == Integer.MAX_VALUE || !BitFlags.isSet(scaleF, 7))
			orien.attribute("val").setText("minMax");
		else
			orien.attribute("val").setText("maxMin");
			
		// Same pairing as in writeAxis, but only groups 0..3 are expected here. Group 4 would map
		// to 3.
		int pi = 0;
		if ((groupId == 0) || (groupId == 2))
			pi = groupId + 1;
		else
			pi = groupId - 1;

		v = CommonKit.read(chartModel, chartId, 131072, pi, 29);
		int v1 = CommonKit.read(chartModel, 268435489, v, -140);
		int axisFlags = CommonKit.read(chartModel, chartId, 131072, pi, -189);
		String str1;
		// Bit 8 of the partner flags wins first. In 3D without bit 7 it falls back to autoZero
		// instead of max. This method only edits crosses, scaling and orientation, so the caller
		// must already have added them, each carrying a val attribute.
		if (v1 != -1 && (v1 & 0x100) == 256)
		{
			Element axisOrient = axisGroup.element("crosses");
			if(!is3D || BitFlags.isSet(v1, 7))
				axisOrient.attribute("val").setText("max");
			else 
				axisOrient.attribute("val").setText("autoZero");
		}
		else if ((v1 != -1) && BitFlags.isSet(v1, 4))
		{
			Element axisOrient = axisGroup.element("crosses");
			axisOrient.attribute("val").setText("autoZero");
		}
		else if (BitFlags.isSet(axisFlags, 2)){
			if (!BitFlags.isSet(v1, 15)){
				pi = CommonKit.read(chartModel, 268435489, v, -475);
				if ((pi > 0) && (pi != Integer.MAX_VALUE)){
					axisGroup.remove(axisGroup.element("crosses"));
					Element crossElement = addChildElement(axisGroup, "crossesAt");				
					str1 = Float.toString(pi);
					setElementValue(crossElement, str1);
				}
			}
		}else if (isCategory){
			double cro = CommonKit.getDoubleAttr(chartModel, chartId, 131072, pi, 139);
			axisGroup.remove(axisGroup.element("crosses"));
			Element crossElement = addChildElement(axisGroup, "crossesAt");				
			str1 = Double.toString(cro);
			setElementValue(crossElement, str1);
		}else if(!is3D){
			float crossAt = CommonKit.getFloat(chartModel, chartId, 131072, pi, 29, -137);
			axisGroup.remove(axisGroup.element("crosses"));
			Element crossElement = addChildElement(axisGroup, "crossesAt");				
			str1 = Float.toString(crossAt);
			setElementValue(crossElement, str1);
		}
		
		// midCat is used for category axes, unset partner flags, or partner flags without bit 9.
		Element crossBe = addChildElement(axisGroup, "crossBetween");
		if (isCategory || (v1 == -1) || (v1 & 0x200) != 512)
			crossBe.addAttribute("val", "midCat");
		else
			crossBe.addAttribute("val", "between");

		if (!BitFlags.isSet(scaleF, 2)){
			float sx = (float) CommonKit.getDoubleAttr(chartModel, chartId, 131072, groupId, 137);
			Element majorUnit = addChildElement(axisGroup, "majorUnit");
			str1 = Float.toString(sx);
			setElementValue(majorUnit, str1);
		}

		if (!BitFlags.isSet(scaleF, 3)){
			float sx = (float)CommonKit.getDoubleAttr(chartModel, chartId, 131072, groupId, 138);
			Element minorUnit = addChildElement(axisGroup, "minorUnit");
			str1 = Float.toString(sx);
			setElementValue(minorUnit, str1);
		}

		// Display units are written only for indexes 1..9. The unit label and its layout, fill,
		// line, shadow and text need bit 6 of valid scale flags.
		int axisLabel = CommonKit.read(chartModel, chartId, 131072, groupId, 29, -138);
		if(axisLabel > 0 && axisLabel <= 9){
			Element dispUnits = addChildElement(axisGroup, "dispUnits");
			Element builtIn = addChildElement(dispUnits, "builtInUnit");
			setElementValue(builtIn, ColorNames.builtInUnits[axisLabel]);
			if(axisLabel > 0 && scaleF != -1 && scaleF != Integer.MAX_VALUE){
				if(BitFlags.isSet(scaleF, 6)){
					Element dispUnitsLbl = addChildElement(dispUnits, "dispUnitsLbl");
					Element layout = addChildElement(dispUnitsLbl, "layout");
					writeManualLayout(layout, groupId+105);
					// Display unit labels use chart area index groupId + 5 and layout id groupId +
					// 105.
					writeFill(dispUnitsLbl, CommonKit.getItemAttr(chartModel, chartId, 786432, groupId+5, 19, false));
					
					v = CommonKit.read(chartModel, chartId, 786432, groupId+5, 27);
					if(v == -1){
						writeLineProperties(dispUnitsLbl, "none");
					}
					else 
						writeDefaultLine(dispUnitsLbl, v);
					
					v = CommonKit.read(chartModel, chartId, 786432, groupId+5, -187);
					if(BitFlags.isSet(v, 2))
						writeShadow(dispUnitsLbl, true);//阴影设置
					
					writeTextProperties2(dispUnitsLbl, groupId+5);
					
					DoorObject obj = ChartUtil.getObject(chartModel, chartId, 786432, groupId + 5);
					if (obj != null){
						String[] strs = new String[]{
								"百","千","万","十万","百万","千万","亿","十亿","兆",
						};
						// 标签文字不是内置单位名称时，按富文本写出
						boolean b = true;
						if(obj instanceof TextLeaf){
							String text = ((TextLeaf)obj).getText();
							if(text.endsWith("\n"))
								text = text.substring(0,text.length()-1);
							// The trailing newline is dropped before comparing, so a label ending
							// in "\n" still matches a built-in name. Rich text is written only for
							// non-matching text or TextContent objects.
							if (BitFlags.indexOf(strs, text) == -1){
								b = false;
							}else {
								b = true;
							}
						}else if (obj instanceof TextContent)
								b = false;
						if (!b){
							writeRichText(dispUnitsLbl, 786432, groupId + 5,
									CommonKit.read(chartModel, chartId, 786432, groupId + 5, 10),
									CommonKit.read(chartModel, chartId, 786432, groupId + 5, 26));
						}
					}
				}
			}
		}
	}

	private void writeTextProperties2(Element parent,int chartAreaType){
		Element element = addChildElement(parent, "txPr");
		Element firstElement = element.addElement(new QName("bodyPr", drawingNamespace));
		int attr = CommonKit.read(chartModel, chartId, 786432, chartAreaType, 26);
		int v1 = CommonKit.read(chartModel, 268435486, attr, -258);
		int v2 = CommonKit.read(chartModel, 268435486, attr, -256);
		int v3 = CommonKit.read(chartModel, 268435486, attr, -255);
		if (v1 == 1 && v2 == 0){
			// Rotation is negated and scaled by 60000 because DrawingML angles are in 60000ths of
			// a degree. For example, v3 = 45 gives rot "-2700000".
			firstElement.addAttribute("rot", String.valueOf(-v3 * 60000));
			firstElement.addAttribute("vert", ColorNames.VERT_TYPES[v2]);
		}else if (v1 == 1 && v2 == 1){
			firstElement.addAttribute("rot", String.valueOf(-v3 * 60000));
			firstElement.addAttribute("vert", ColorNames.VERT_TYPES[v2]);
		}else {
			// The anchor attributes are written only when v1 is not 1 or v2 is neither 0 nor 1.
			firstElement.addAttribute("rot", String.valueOf(-v3 * 60000));
			firstElement.addAttribute("vert", ColorNames.VERT_TYPES[v2]);
			firstElement.addAttribute("anchor", ColorNames.ANCHOR_TYPES[v1]);
			firstElement.addAttribute("anchorCtr", ColorNames.BOOL_VALUES[0]);
		}
		element.addElement(new QName("lstStyle", drawingNamespace));
		int v = CommonKit.read(chartModel, chartId, 786432, chartAreaType, 10);
		// An unset text color falls back to the color scheme, then to color index 8 when auto
		// color is on.
		if (v == -1){
			v = colorScheme;
			if (autoColor && (v == -1))
				v = findColorIndex(8, null);
		}
		// If no paragraph was written, a minimal one with empty run defaults is added so txPr
		// still holds a paragraph.
		if (!writeParagraph(element, v, "title", null)){
			Element ep = element.addElement(new QName("p", drawingNamespace));
			Element eppr = ep.addElement(new QName("pPr", drawingNamespace));
			eppr.addElement(new QName("defRPr", drawingNamespace));
			ep = ep.addElement(new QName("endParaRPr", drawingNamespace));
			ep.addAttribute("lang", "zh-CN");
		}
	}

	/**
	 * Writes one chart element per distinct series group. Series are placed by their display index
	 * (attribute 16244) and grouped by z-order (16242). Each series' format record (16243) carries
	 * the type in its high 16 bits and the subtype in its low 16 bits.
	 */
	private void writeSeries(Element plotAreaElement) throws Exception {
        final int[] itemIds = ChartUtil.getItemIdsFiltered(this.chartModel, this.chartId, false);
        // A null id array counts as no series.
        this.seriesCount = (null == itemIds) ? 0 : itemIds.length;
        if (this.seriesCount == 0) {
            // With no series, the per-group arrays still get one entry each, so readers of index 0
            // find the chart-level values. The options use key 58.
            this.paddingSum = new boolean[] { true };
            this.groupIds = new int[] { this.chartNumber };
            this.chartSubTypes = new int[] { this.chartSubType };
            final Element chartObj = this.createChartElement(plotAreaElement);
            this.writeChartOptions(chartObj, 58);
            // chartElementMap is created only when an element exists; otherwise it keeps its
            // earlier value.
            if (null != chartObj) {
                this.chartElementMap = new HashMap<Integer, Element>();
                this.chartElementMap.put(0, chartObj);
            }
            return;
        }
        this.patternIndex = ChartUtil.getLastIndex(this.chartModel, this.chartId);
        this.seriesIds = new int[this.seriesCount];
        final int[] groupZorders = new int[this.seriesCount];
        final TreeSet<Integer> zorderSet = new TreeSet<Integer>();
        final boolean[] todoIds = new boolean[this.seriesCount];
        final int[] formatRecords = new int[this.seriesCount];
        final HashMap<Integer, Integer> groupHashMap = new HashMap<Integer, Integer>();
        boolean flag = false;
        for (int i = 0; i < this.seriesCount; ++i) {
    		int key = CommonKit.read(this.chartModel, this.chartId, 655360, itemIds[i], 16244);
            // The map is keyed by display index, so duplicate indexes keep only the last item id,
            // and the fallback below then fills fewer slots than seriesCount.
            groupHashMap.put(key, itemIds[i]);
            // A display index of -1, Integer.MAX_VALUE or at least seriesCount cannot address
            // seriesIds. The series is skipped here, and flag makes the whole ordering get rebuilt
            // below.
            if (key == -1 || key == Integer.MAX_VALUE || key >= this.seriesCount) {
                flag = true;
            }
            else {
                this.seriesIds[key] = itemIds[i];
                final int gId = CommonKit.read(this.chartModel, this.chartId, 655360, itemIds[i], 16242);
                groupZorders[key] = gId;
                zorderSet.add(gId);
                todoIds[key] = (CommonKit.read(this.chartModel, this.chartId, 655360, itemIds[i], -180) != 0);
                int m = CommonKit.read(this.chartModel, this.chartId, 655360, itemIds[i], 16243);
                // -1 means the series has no format record of its own, so chartNumber is used.
                if (m == -1) {
                    m = this.chartNumber;
                }
                formatRecords[key] = m;
            }
        }
        // 存在无效的系列索引时，按键值表的顺序重新排列
        if (flag) {
            int cursor = 0;
            // Slots are filled in the map's iteration order and overwrite whatever the first loop
            // wrote at those positions. Slots past the map's size keep their earlier values.
            for (final Map.Entry<Integer, Integer> entry : groupHashMap.entrySet()) {
                if (cursor >= this.seriesCount) {
                    break;
                }
                final int intValue = entry.getValue();
                this.seriesIds[cursor] = intValue;
                final int n5 = CommonKit.read(this.chartModel, this.chartId, 655360, intValue, 16242);
                groupZorders[cursor] = n5;
                zorderSet.add(n5);
                todoIds[cursor] = (CommonKit.read(this.chartModel, this.chartId, 655360, intValue, -180) != 0);
                int m2 = CommonKit.read(this.chartModel, this.chartId, 655360, intValue, 16243);
                if (m2 == -1) {
                    m2 = this.chartNumber;
                }
                formatRecords[cursor] = m2;
                ++cursor;
            }
        }
        // The TreeSet holds the distinct group z-orders in ascending order, so groups are written
        // in that order, and j indexes groupIds, paddingSum, chartSubTypes and chartElementMap.
        this.secondLevel = zorderSet.size();
        final Integer[] groupIndexArray = zorderSet.toArray(new Integer[this.secondLevel]);
        this.groupIds = new int[this.secondLevel];
        this.paddingSum = new boolean[this.secondLevel];
        this.chartSubTypes = new int[this.secondLevel];
        for (int j = 0; j < this.secondLevel; ++j) {
        	Element chartObj2 = null;
        	int groupKey = 58;
        	// firstSeries is reset for each group, so writeSingleSeries sees true once per chart
        	// element.
        	boolean firstSeries = true;
            // With several groups, each gets its own chart element, whose type comes from the
            // first series in that group.
            if (this.secondLevel > 1) {
                boolean firstInGroup = true;
                for (int x = 0; x < this.seriesCount; ++x) {
                    if (groupZorders[x] == groupIndexArray[j].intValue()) {
                        if (firstInGroup) {
                            firstInGroup = false;

                            // 高16位为图表类型，低16位为子类型
                            this.chartType = (CommonKit.read(this.chartModel, this.chartId, 196608, 16209) >> 16);

                            this.chartSubType = (CommonKit.read(this.chartModel, this.chartId, 196608, 16209) & 0xFFFF);
                            // A series format record keeps its type in the high 16 bits; for
                            // example, 0x00020001 gives type 2, subtype 1. A stock chart (9) keeps
                            // type 9 unless that part is nonzero, while any other chart type
                            // always takes the series' type.
                            if (this.chartType == 9 && formatRecords[x] >> 16 == 0 || 
                            		this.chartType != 9) {
                                this.chartType = formatRecords[x] >> 16;
                            }

                            if (!todoIds[x]) {
                                // groupKey selects the attribute set read for varyColors and the
                                // chart options. It is 58 by default and 59 when the group's first
                                // series has attribute -180 equal to zero.
                                groupKey = 59;
                            }

                            this.groupIds[j] = formatRecords[x];
                            
                            this.paddingSum[j] = todoIds[x];
                            this.chartSubType = (formatRecords[x] & 0xFFFF);
                            this.chartSubTypes[j] = this.chartSubType;
                            // Because && binds tighter than ||, flagP is true in three cases:
                            // subtype 6 of types 0, 2, 10, 11 and 12; every type 13; and type 5
                            // with subtype 3. For example, type 13 with subtype 0 gives true, and
                            // type 2 with subtype 3 gives false.
                            this.flagP = (this.chartType == 0 ||
                                this.chartType == 2 ||
                                this.chartType == 10 ||
                                this.chartType == 11 || this.chartType == 12) &&
                                this.chartSubType == 6 || this.chartType == 13 ||
                                this.chartType == 5 && this.chartSubType == 3;

                            chartObj2 = this.createChartElement(plotAreaElement);
                            // Unlike the single-group path, which returns quietly, a missing
                            // element here aborts the whole export.
                            if (chartObj2 == null) {
                                throw new Exception("图表为空！");
                            }
                            
                            if(this.chartType != 9){                            
                                final Element element3 = this.addChildElement(chartObj2, "varyColors");
                                int y = CommonKit.read(this.chartModel, this.chartId, 196608, groupKey, -458);                           
                                // start equals end when the group's z-order text occurs only once
                                // in the array's string form. For groupZorders [3, 5, 3] and
                                // z-order 3, the text is "[3, 5, 3]", which gives 1 and 7, so the
                                // single-series rule does not turn varyColors on.
                                int start = Arrays.toString(groupZorders).indexOf(Integer.toString(groupIndexArray[j].intValue()));
                                int end = Arrays.toString(groupZorders).lastIndexOf(Integer.toString(groupIndexArray[j].intValue()));                           
                                // varyColors is on when attribute -458 is 1 and the group has only
                                // one series, or when it is -1 for a pie (3) or doughnut (6)
                                // chart.
                                if ((y == 1 && start == end) || (y == -1 && (this.chartType == 3|| this.chartType == 6))) {
                                    // noteTimeline records the varyColors value written for the
                                    // latest group.
                                    this.noteTimeline = true;                             
                                    this.setElementValue(element3, ColorNames.BOOL_VALUES[1]);
                                }
                                else {
                                    this.noteTimeline = false;
                                    this.setElementValue(element3, ColorNames.BOOL_VALUES[0]);
                                }
                            }
                        }
                        else {
                            // Later series in the group change only the subtype; the type stays
                            // that of the first series.
                            this.chartSubType = (formatRecords[x] & 0xFFFF);
                        }

                        this.writeSingleSeries(chartObj2, this.seriesIds[x], x, groupKey, firstSeries);
                        firstSeries = false;
                    }
                }
            }
            else {
                // With a single group, the current chartType and chartSubType are used as they
                // are, not read from the format records.
                chartObj2 = this.createChartElement(plotAreaElement);
                
                if (chartObj2 == null) {
                    return;
                }             
                if(this.chartType != 9){  
                    final Element element4 = this.addChildElement(chartObj2, "varyColors");
                    int y = CommonKit.read(this.chartModel, this.chartId, 196608, groupKey, -458);
                    // Here, when attribute -458 is 1, varyColors needs exactly one series and a
                    // type other than radar (7). For pie and doughnut, any nonzero value turns it
                    // on.
                    if((y == 1 && this.seriesCount == 1 && this.chartType != 7) || (y != 0 && (this.chartType == 3|| this.chartType == 6))){
                        this.noteTimeline = true;
                        this.setElementValue(element4, ColorNames.BOOL_VALUES[1]);
                    }else {
                        this.setElementValue(element4, ColorNames.BOOL_VALUES[0]);
                    }
                }

                final int n6 = this.seriesIds.length;
                for (int l = 0; l < n6; ++l) {
                    // The subtype and flagP follow each series' format record, while the type
                    // stays that of the chart element.
                    this.chartSubType = (formatRecords[l] & 0xFFFF);
                    this.flagP = (this.chartType == 0 || this.chartType == 2 ||
                    		this.chartType == 10 ||
                    		this.chartType == 11 ||
                    		this.chartType == 12) &&
                    		this.chartSubType == 6 || this.chartType == 13 ||
                    		this.chartType == 5 && this.chartSubType == 3;

                    this.writeSingleSeries(chartObj2, this.seriesIds[l], l, groupKey, firstSeries);
                    firstSeries = false;
                }

                // Surface chart bands: 15 fixed bands under automatic colors, otherwise one per
                // band id. Null band ids leave bandFmts empty.
                if (this.chartType == 13) {
                    final Element bandFmts = this.addChildElement(chartObj2, "bandFmts");
                    int bandCount = 0;
                    if (this.isAutoColor) {
                        bandCount = 15;
                    }
                    else {
                        final int[] bandIds = ChartUtil.getBandIds(this.chartModel, this.chartId, 0);
                        if (bandIds != null) {
                            bandCount = bandIds.length;
                        }
                    }
                    for (int band = 0; band < bandCount; ++band) {
                        final Element bandFmt = this.addChildElement(bandFmts, "bandFmt");
                        this.setElementValue(this.addChildElement(bandFmt, "idx"), String.valueOf(band));
                        final int fillIndex = CommonKit.read(this.chartModel, this.chartId, 327680, band, 68);
                        final int fillRef = CommonKit.read(this.chartModel, 268435479, fillIndex, -210);
                        // Only subtypes 0 and 2 get band fills. Subtypes 1 and 3, which
                        // writeSurfaceChart marks as wireframe, get band lines below instead.
                        if (this.chartSubType == 0 || this.chartSubType == 2) {
                            // A shared fill reference of -1 or 0 under automatic colors means no
                            // stored fill, so this band's color is generated from a palette of 15.
                            if (this.isAutoColor && (fillRef == -1 || fillRef == 0)) {
                                final Color color = ChartColors.getAutoColor(band, 15, this.hasLine, this.patternNumber, this.fillOpacity);
                                final Object[] array = new Object[3];
                                this.writeFill(bandFmt, BitFields.getFillPaint(this.loadType, color, null, this.polar, this.chartType == 1, array), array);
                            }
                            else if (fillIndex != -1 && fillRef != 0) {
                                this.writeFillIndex(bandFmt, fillIndex);
                            }
                            else {
                                this.writeFillProperties(bandFmt, ChartColors.getAutoColor(band, 15, this.hasLine, this.patternNumber, this.fillOpacity));
                            }
                        }
                        final int lineIndex = CommonKit.read(this.chartModel, this.chartId, 327680, band, 74);
                        final int lineRef = CommonKit.read(this.chartModel, 268435487, lineIndex, -155);
                        if (this.chartSubType == 1 || this.chartSubType == 3) {
                            if (this.isAutoColor && (lineRef == -1 || lineRef == 0)) {
                                final Color color = ChartColors.getAutoColor(band, 15, this.hasLine, this.patternNumber, this.fillOpacity);
                                this.writeBorder(bandFmt, BitFields.getLineType(this.loadType), color, BitFields.getBorderWidth(this.loadType));
                            }
                            else if (lineIndex != -1 && lineRef != 0) {
                                this.writeDefaultLine(bandFmt, lineIndex);
                            }
                            else {
                                this.writeLineColor(bandFmt, ChartColors.getAutoLineColor(band, 15, this.hasLine, this.patternNumber));
                            }
                        }
                    }
                }
                // These are set after the loop so that index 0 reflects the first series' format
                // record, even though chartSubType now holds the last series' subtype.
                this.chartSubTypes[0] = formatRecords[0] & 0xFFFF;
                this.groupIds[0] = formatRecords[0];
                this.paddingSum[0] = todoIds[0];
            }
            this.writeChartOptions(chartObj2, groupKey);
            if (this.chartElementMap == null) {
                this.chartElementMap = new HashMap<Integer, Element>();
            }
            this.chartElementMap.put(j, chartObj2);
        }
        // Restores the chart-level type and subtype that were overwritten per group, so later
        // writers see the chart's own values.
        this.chartType = (CommonKit.read(this.chartModel, this.chartId, 196608, 16209) >> 16);
        this.chartSubType = (CommonKit.read(this.chartModel, this.chartId, 196608, 16209) & 0xFFFF);
    }

	/**
	 * Chooses the chart element from chartType and chartSubType. Unknown types, and any exception
	 * thrown by the writers, give null.
	 */
	private Element createChartElement(final Element parentElement) {
        try {

            Element element2 = null;
            switch (this.chartType) {
            	
                case 4: {
                    element2 = this.writeScatterChart(parentElement);
                    break;
                }
                case 5: {
                    element2 = this.writeAreaChart(parentElement);
                    break;
                }
                case 0:
                case 1:{              	
                	// groupingNames is indexed by subtype, so only subtypes 0 to 2 take the direct
                	// path; higher subtypes go through writeBarChart.
                	if(this.chartSubType < 3){
                		element2 = this.writeBarChartDirect(parentElement);
                	}
	            	else{
	            		element2 = this.writeBarChart(parentElement, this.chartType);
	            	}
                    break;
                }
                case 2: {
                    element2 = this.writeLineChart(parentElement);
                    break;
                }
                case 3: {
                    element2 = this.writePieChart(parentElement);
                    break;
                }
                case 6: {
                    element2 = this.writeDoughnutChart(parentElement);
                    break;
                }
                case 7: {
                    element2 = this.writeRadarChart(parentElement);
                    break;
                }
                case 8: {
                    element2 = this.writeBubbleChart(parentElement);
                    break;
                }
                case 9: {
                    element2 = this.writeStockChart(parentElement);
                    break;
                }
                case 10:
                case 12:
                case 11: {
                    element2 = this.writeBarChart(parentElement, this.chartType);
                    break;
                }
                case 13: {
                    element2 = this.writeSurfaceChart(parentElement);
                    break;
                }
            }
            return element2;
        }
        catch (Exception ex) {
            return null;
        }
    }

	/**
	 * Subtypes 0 and 1 are 3D, and 2 and 3 are flat. Wireframe is 1 for subtypes 1 and 3, and any
	 * other subtype leaves it empty.
	 */
	private Element writeSurfaceChart(final Element element) throws Exception {
        Element addChildElement = null;
        if (this.chartSubType > 1) {
            addChildElement = this.addChildElement(element, "surfaceChart");
        }
        else {
            addChildElement = this.addChildElement(element, "surface3DChart");
        }
        final Element addChildElement2 = this.addChildElement(addChildElement, "wireframe");
        if (this.chartSubType == 0 || this.chartSubType == 2) {
            this.setElementValue(addChildElement2, "0");
        }
        else if (this.chartSubType == 1 || this.chartSubType == 3) {
            this.setElementValue(addChildElement2, "1");
        }
        return addChildElement;
    }

	/**
	 * Subtypes 0-2 are flat and 3-5 are 3D, and the grouping is the subtype mod 3; for example, 4
	 * gives a stacked 3D area.
	 */
	private Element writeAreaChart(final Element element) throws Exception {
        Element addChildElement = null;
        if (this.chartSubType > 2) {
            addChildElement = this.addChildElement(element, "area3DChart");
        }
        else {
            addChildElement = this.addChildElement(element, "areaChart");
        }
        final Element addChildElement2 = this.addChildElement(addChildElement, "grouping");
        if (this.chartSubType == 0 || this.chartSubType == 3) {
            this.setElementValue(addChildElement2, "standard");
        }
        else if (this.chartSubType == 1 || this.chartSubType == 4) {
            this.setElementValue(addChildElement2, "stacked");
        }
        else if (this.chartSubType == 2 || this.chartSubType == 5) {
            this.setElementValue(addChildElement2, "percentStacked");
        }
        return addChildElement;
    }

	private Element writeLineChart(final Element element) throws Exception {
        // Subtype 6 is the 3D line and is always standard. Subtypes 3-5 map to the same groupings
        // as 0-2 but stay 2D.
        if (this.chartSubType == 6) {
            final Element addChildElement = this.addChildElement(element, "line3DChart");
            final Element addChildElement2 = this.addChildElement(addChildElement, "grouping");
            this.setElementValue(addChildElement2, "standard");
            return addChildElement;
        }
        final Element addChildElement3 = this.addChildElement(element, "lineChart");
        final Element addChildElement4 = this.addChildElement(addChildElement3, "grouping");
        if (this.chartSubType == 0 || this.chartSubType == 3) {
            this.setElementValue(addChildElement4, "standard");
        }
        else if (this.chartSubType == 1 || this.chartSubType == 4) {
            this.setElementValue(addChildElement4, "stacked");
        }
        else if (this.chartSubType == 2 || this.chartSubType == 5) {
            this.setElementValue(addChildElement4, "percentStacked");
        }
        return addChildElement3;
    }

	private Element writeStockChart(final Element element) throws Exception {
        return this.addChildElement(element, "stockChart");
    }

	private Element writeRadarChart(final Element element) throws Exception {
        final Element addChildElement = this.addChildElement(element, "radarChart");
        final Element addChildElement2 = this.addChildElement(addChildElement, "radarStyle");
        // Subtypes 0 and 1 both give marker; any other subtype leaves radarStyle empty.
        if (this.chartSubType == 0) {
            this.setElementValue(addChildElement2, "marker");
        }
        else if (this.chartSubType == 1) {
            this.setElementValue(addChildElement2, "marker");
        }
        else if (this.chartSubType == 2) {
            this.setElementValue(addChildElement2, "filled");
        }
        return addChildElement;
    }

	private Element writeScatterChart(final Element element) throws Exception {
        final Element addChildElement = this.addChildElement(element, "scatterChart");
        final Element addChildElement2 = this.addChildElement(addChildElement, "scatterStyle");
        // Subtypes above 4 leave scatterStyle empty.
        switch (this.chartSubType) {
            case 0: {
                this.setElementValue(addChildElement2, "marker");
                break;
            }
            case 1: {
                this.setElementValue(addChildElement2, "lineMarker");
                break;
            }
            case 2: {
                this.setElementValue(addChildElement2, "line");
                break;
            }
            case 3: {
                this.setElementValue(addChildElement2, "smoothMarker");
                break;
            }
            case 4: {
                this.setElementValue(addChildElement2, "smooth");
                break;
            }
        }
        return addChildElement;
    }

	private Element writePieChart(final Element element) throws Exception {
        Element addChildElement = null;
        // Subtypes 1 and 3 are 3D, 2 is pie of pie and 5 is bar of pie. Every other value,
        // including 0 and 4, gives a plain pie.
        switch (this.chartSubType) {
            case 1:
            case 3: {
                addChildElement = this.addChildElement(element, "pie3DChart");
                return addChildElement;
            }
            case 2:
            case 5: {
                addChildElement = this.addChildElement(element, "ofPieChart");
                final Element element2 = this.addChildElement(addChildElement, "ofPieType");
                if (this.chartSubType == 2) {
                    this.setElementValue(element2, "pie");
                }
                else if (this.chartSubType == 5) {
                    this.setElementValue(element2, "bar");
                }
                return addChildElement;
            }
            default: {
                addChildElement = this.addChildElement(element, "pieChart");
                return addChildElement;
            }
        }
    }

	private Element writeDoughnutChart(final Element element) throws Exception {
        return this.addChildElement(element, "doughnutChart");
    }

	private Element writeBarChartDirect(final Element element) throws Exception {
        final Element addChildElement = this.addChildElement(element, "barChart");
        final Element addChildElement2 = this.addChildElement(addChildElement, "barDir");
        if (this.chartType == 0) {
            this.setElementValue(addChildElement2, "col");
        }
        else if (this.chartType == 1) {
            this.setElementValue(addChildElement2, "bar");
        }
        this.setElementValue(this.addChildElement(addChildElement, "grouping"), ColorNames.GROUPINGS[this.chartSubType]);
        return addChildElement;
    }

	/**
	 * The bits of format are: 0 series name, 1 category name, 2 value, 3 percent, 4 bubble size, 5
	 * legend key. The children follow the order the chart schema requires, not bit order. For
	 * example, format 5 sets showSerName and showVal to 1.
	 */
	private void writeDataLabels(final Element element) {
        final int format = CommonKit.read(this.chartModel, this.chartId, 196608, 31, -134);
        boolean b = BitFlags.isSet(format, 5);
        this.setElementValue(this.addChildElement(element, "showLegendKey"), String.valueOf(b ? 1 : 0));
        b = BitFlags.isSet(format, 2);
        this.setElementValue(this.addChildElement(element, "showVal"), String.valueOf(b ? 1 : 0));
        b = BitFlags.isSet(format, 1);
        this.setElementValue(this.addChildElement(element, "showCatName"), String.valueOf(b ? 1 : 0));
        b = BitFlags.isSet(format, 0);
        this.setElementValue(this.addChildElement(element, "showSerName"), String.valueOf(b ? 1 : 0));
        b = BitFlags.isSet(format, 3);
        this.setElementValue(this.addChildElement(element, "showPercent"), String.valueOf(b ? 1 : 0));
        b = BitFlags.isSet(format, 4);
        this.setElementValue(this.addChildElement(element, "showBubbleSize"), String.valueOf(b ? 1 : 0));
    }

	/**
	 * n is the group's attribute key, 58 or 59. For each optional line: under automatic colors, a
	 * shared reference of -1 or 0 uses the BitFields defaults; a reference of 1 writes nothing
	 * inside the element; 0 without automatic colors gives #808080; any other value goes to
	 * writeGrayLine with the stored index.
	 */
	private void writeChartOptions(final Element element, final int n) {
        if ((this.chartType == 2 || this.chartType == 5 || this.chartType == 9) && !this.polar && CommonKit.read(this.chartModel, this.chartId, 196608, n, -122) == 1) {
            final Element addChildElement = this.addChildElement(element, "dropLines");
            final int n2 = CommonKit.read(this.chartModel, this.chartId, 196608, n, 186);
            final int r = CommonKit.read(this.chartModel, 268435487, n2, -155);
            if (this.isAutoColor && (r == -1 || r == 0)) {
                this.writeLine(addChildElement, BitFields.getLineStyle(this.loadType, 44), BitFields.getBorderColor(this.loadType, 44), BitFields.getLineWidth(this.loadType, 44));
            }
            else if (r != 1) {
                if (r == 0) {
                    this.writeLineProperties(addChildElement, "#808080");
                }
                else {
                    this.writeGrayLine(addChildElement, n2);
                }
            }
        }
        if (this.chartType == 2 || this.chartType == 9) {
            if (CommonKit.read(this.chartModel, this.chartId, 196608, n, -121) == 1) {
                final Element addChildElement2 = this.addChildElement(element, "hiLowLines");
                final int n3 = CommonKit.read(this.chartModel, this.chartId, 196608, n, 77);
                final int r2 = CommonKit.read(this.chartModel, 268435487, n3, -155);
                if (this.isAutoColor && (r2 == -1 || r2 == 0)) {
                    this.writeLine(addChildElement2, BitFields.getLineStyle(this.loadType, 41), BitFields.getBorderColor(this.loadType, 41), BitFields.getLineWidth(this.loadType, 41));
                }
                else if (r2 != 1) {
                    if (r2 == 0) {
                        this.writeLineProperties(addChildElement2, "#808080");
                    }
                    else {
                        this.writeGrayLine(addChildElement2, n3);
                    }
                }
            }
            if (CommonKit.read(this.chartModel, this.chartId, 196608, n, -120) == 1) {
                final Element addChildElement3 = this.addChildElement(element, "upDownBars");
                // The up/down bar gap width is always 150.
                final Element addChildElement4 = this.addChildElement(addChildElement3, "gapWidth");
                this.setElementValue(addChildElement4, Integer.toString(150));
                final Element addChildElement5 = this.addChildElement(addChildElement3, "upBars");
                final Element addChildElement6 = this.addChildElement(addChildElement3, "downBars");
                final int n4 = CommonKit.read(this.chartModel, this.chartId, 196608, n, 78);
                final int r3 = CommonKit.read(this.chartModel, 268435487, n4, -155);
                final int n5 = CommonKit.read(this.chartModel, this.chartId, 196608, n, 63);
                final int r4 = CommonKit.read(this.chartModel, 268435479, n5, -210);
                if (this.isAutoColor && (r4 == -1 || r4 == 0)) {
                    final Object[] array = new Object[3];
                    this.writeFill(addChildElement5, BitFields.getFillPaint(this.loadType, 26, null, array), array);
                }
                else if (n5 != -1 && n5 != Integer.MAX_VALUE) {
                    this.writeFillIndex(addChildElement5, n5);
                }
                else {
                    this.writeFillProperties(addChildElement5, "000000");
                }
                // Only automatic colors with a line reference of -1 use the BitFields border of
                // width 1; otherwise the stored line index is written.
                if (!this.isAutoColor || r3 != -1) {
                    this.writeDefaultLine(addChildElement5, n4);
                }
                else {
                    this.writeBorder(addChildElement5, 0, BitFields.getBorderColor(this.loadType, 26), 1);
                }
                final int n6 = CommonKit.read(this.chartModel, this.chartId, 196608, n, 81);
                final int r5 = CommonKit.read(this.chartModel, 268435487, n6, -155);
                final int n7 = CommonKit.read(this.chartModel, this.chartId, 196608, n, 64);
                final int r6 = CommonKit.read(this.chartModel, 268435479, n7, -210);
                if (this.isAutoColor && (r6 == -1 || r6 == 0)) {
                    final Object[] array2 = new Object[3];
                    this.writeFill(addChildElement6, BitFields.getFillPaint(this.loadType, 27, null, array2), array2);
                }
                else if (n7 != -1 && n7 != Integer.MAX_VALUE) {
                    this.writeFillIndex(addChildElement6, n7);
                }
                else {
                    this.writeFillProperties(addChildElement6, "FFFFFF");
                }
                if (!this.isAutoColor || r5 != -1) {
                    this.writeDefaultLine(addChildElement6, n6);
                }
                else {
                    this.writeBorder(addChildElement6, 0, BitFields.getBorderColor(this.loadType, 27), 1);
                }
            }
        }
        if (this.chartType == 0 || this.chartType == 1) {
            int i = CommonKit.read(this.chartModel, this.chartId, 196608, n, -132);
            // An overlap outside -100..100 is replaced by 0 for subtypes 0 and 3 and by 100
            // otherwise; for example, -150 on subtype 1 becomes 100. An overlap of zero is not
            // written.
            if (i < -100 || i > 100) {
                if (this.chartSubType == 0 || this.chartSubType == 3) {
                    i = 0;
                }
                else {
                    i = 100;
                }
            }
            if (i != 0) {
                this.addChildElement(element, "overlap").addAttribute("val", String.valueOf(i));
            }
        }
        // writeGapWidth writes nothing for pie subtypes other than 2 and 5.
        if (this.chartType == 0 || this.chartType == 1 || this.chartType == 3 || (this.chartType >= 10 && this.chartType <= 12)) {
            this.writeGapWidth(element, n);
        }
        if (this.polar) {
            final int gapDepth = CommonKit.read(this.chartModel, this.chartId, 196608, n, -117);
            // A gap depth outside 0..500 is left out rather than clamped.
            if (gapDepth >= 0 && gapDepth <= 500) {
                this.setElementValue(this.addChildElement(element, "gapDepth"), Integer.toString(gapDepth));
            }
        }
        if (this.chartType == 3 && (this.chartSubType == 2 || this.chartSubType == 5)) {
            this.writeOfPieOptions(element, n);
        }
        if (this.chartType == 6) {
            int holeSize = CommonKit.read(this.chartModel, this.chartId, 196608, n, -130);
            // Hole sizes outside 10..90 fall back to 50.
            if (holeSize < 10 || holeSize > 90) {
                holeSize = 50;
            }
            this.setElementValue(this.addChildElement(element, "holeSize"), Integer.toString(holeSize));
        }
        if (this.chartType == 3 || this.chartType == 6) {
            this.writePieOptions(element, n);
        }
        if (this.chartType == 3 && (this.chartSubType == 2 || this.chartSubType == 5)) {
            final Element secondPieSize = this.addChildElement(element, "secondPieSize");
            int size = CommonKit.read(this.chartModel, this.chartId, 196608, n, -113);
            // Sizes outside 5..200 fall back to 75.
            if (size < 5 || size > 200) {
                size = 75;
            }
            this.setElementValue(secondPieSize, String.valueOf(size));
            // Series lines are written only for groups read with key 59 or for a chart with a
            // single group.
            if (n == 59 || this.paddingSum.length == 1) {
                final Element serLines = this.addChildElement(element, "serLines");
                int lineIndex = CommonKit.read(this.chartModel, this.chartId, 196608, n, 79);
                // Bar of pie reads its series line from key 80 instead of 79.
                if (this.chartSubType == 5) {
                    lineIndex = CommonKit.read(this.chartModel, this.chartId, 196608, n, 80);
                }
                final int lineRef = CommonKit.read(this.chartModel, 268435487, lineIndex, -155);
                if (this.isAutoColor && (lineRef == -1 || lineRef == 0)) {
                    this.writeLine(serLines, BitFields.getLineStyle(this.loadType, 43), BitFields.getBorderColor(this.loadType, 43), 1);
                }
                else if (lineIndex != -1) {
                    this.writeDefaultLine(serLines, lineIndex);
                }
            }
        }
        if (this.chartType == 8) {
            final Element bubbleScale = this.addChildElement(element, "bubbleScale");
            // The bubble options always read key 58, whatever n is. A negative scale becomes 100,
            // not 0, and values above 300 are capped; for example, 450 becomes 300.
            int scale = CommonKit.read(this.chartModel, this.chartId, 196608, 58, -533);
            if (scale < 0) {
                scale = 100;
            }
            else if (scale > 300) {
                scale = 300;
            }
            this.setElementValue(bubbleScale, Integer.toString(scale));
            final Element showNegBubbles = this.addChildElement(element, "showNegBubbles");
            int showNeg = CommonKit.read(this.chartModel, this.chartId, 196608, 58, -532);
            // Normalized to 0 or 1.
            if (showNeg < 0) {
                showNeg = 0;
            }
            else if (showNeg > 0) {
                showNeg = 1;
            }
            this.setElementValue(showNegBubbles, Integer.toString(showNeg));
            final Element sizeRepresents = this.addChildElement(element, "sizeRepresents");
            final int represents = CommonKit.read(this.chartModel, this.chartId, 196608, 58, -534);
            String value = "area";
            // Any positive value selects width ("w"); zero or a negative value keeps area.
            if (represents > 0) {
                value = "w";
            }
            this.setElementValue(sizeRepresents, value);
        }
        if (this.chartType == 2) {
            // Line charts always get marker true and smooth false here.
            this.setElementValue(this.addChildElement(element, "marker"), ColorNames.BOOL_VALUES[1]);
            this.setElementValue(this.addChildElement(element, "smooth"), ColorNames.BOOL_VALUES[0]);
        }
        if (this.polar) {
            // Pie and surface charts get no shape element. Types other than 0, 1 and 10 to 12 get
            // an empty one.
            if (this.chartType == 3 || this.chartType == 13) {
                return;
            }
            final Element shape = this.addChildElement(element, "shape");
            switch (this.chartType) {
                case 0:
                case 1: {
                    this.setElementValue(shape, "box");
                    break;
                }
                case 10: {
                    this.setElementValue(shape, "cylinder");
                    break;
                }
                case 11: {
                    this.setElementValue(shape, "cone");
                    break;
                }
                case 12: {
                    this.setElementValue(shape, "pyramid");
                    break;
                }
            }
        }
    }

	/**
	 * Bar and column types accept 0..500 and default to 150. Of-pie subtypes accept 0..200 and
	 * default to 100. Other types get no gapWidth.
	 */
	private void writeGapWidth(final Element element, final int n) {
        if (this.chartType == 0 || this.chartType == 1 || (this.chartType >= 10 && this.chartType <= 12)) {
            int gapWidth = CommonKit.read(this.chartModel, this.chartId, 196608, n, -133);
            if (gapWidth < 0 || gapWidth > 500) {
                gapWidth = 150;
            }
            this.setElementValue(this.addChildElement(element, "gapWidth"), Integer.toString(gapWidth));
        }
        else if (this.chartType == 3) {
            if (this.chartSubType == 2 || this.chartSubType == 5) {
                int gapWidth = CommonKit.read(this.chartModel, this.chartId, 196608, n, -112);
                if (gapWidth < 0 || gapWidth > 200) {
                	gapWidth = 100;
                }
                this.setElementValue(this.addChildElement(element, "gapWidth"), Integer.toString(gapWidth));
            }
        }
    }

    private void writeFirstSliceAngle(Element element, int seriesIndex) {
        if ((this.chartType == 3) && (this.chartSubType != 2) && (this.chartSubType != 5)) {
            int value = CommonKit.read(this.chartModel, this.chartId, 196608, seriesIndex, -126);

            // Angles outside 0..360 are written as 0. Type 3 subtypes 2 and 5 write no
            // firstSliceAng element.
            if ((value < 0) || (value > 360)) {
                value = 0;
            }
            setElementValue(addChildElement(element, "firstSliceAng"),
                    Integer.toString(value));
        } else if (this.chartType == 6) {
            int value = CommonKit.read(this.chartModel, this.chartId, 196608, seriesIndex, -129);

            if ((value < 0) || (value > 360)) {
                value = 0;
            }
            setElementValue(addChildElement(element, "firstSliceAng"),
                    Integer.toString(value));
        }
    }

    private void writeSplit(Element element, int seriesIndex) {
        int type = CommonKit.read(this.chartModel, this.chartId, 196608, seriesIndex, -114);
        int splposIndex;
        int splvalIndex;
        int splpercIndex;

        // Each of the two seriesIndex cases reads its own set of split attribute ids.
        if (seriesIndex == 58) {
            splposIndex = 16418;
            splvalIndex = 32683;
            splpercIndex = 16420;
        } else {
            splposIndex = 16419;
            splvalIndex = 32682;
            splpercIndex = 16421;
        }
        if (type == 0) {
            int pos = CommonKit.read(this.chartModel, this.chartId, 196608,
                    splposIndex);
            // A stored position of -1 means no split, so neither splitType nor splitPos is
            // written.
            if (pos == -1) {
                return;
            }
            Element e = addChildElement(element, "splitType");
            setElementValue(e, "pos");
            e = addChildElement(element, "splitPos");
            setElementValue(e, Integer.toString(pos));
        } else if (type == 1) {
            Element e = addChildElement(element, "splitType");
            setElementValue(e, "val");
            Double doubleVal = ChartUtil.getDoubleAttribute(this.chartModel, this.chartId, 196608,
                    splvalIndex);
            if (doubleVal != null) {
                e = addChildElement(element, "splitPos");
                setElementValue(e, Double.toString(doubleVal));
            } else if ((this.scale > 0.0D) && (this.scale != 2147483647.0D)) {
                e = addChildElement(element, "splitPos");
                setElementValue(e, Double.toString(this.scale / 10.0D));
            }
        } else if (type == 2) {
            Element e = addChildElement(element, "splitType");
            setElementValue(e, "percent");
            int pos = CommonKit.read(this.chartModel, this.chartId, 196608,
                    splpercIndex);
            // A stored percent of -1 defaults to 10.
            if ((pos == 10) || (pos == -1)) {
                pos = 10;
            }
            e = addChildElement(element, "splitPos");
            setElementValue(e, Integer.toString(pos));
        }
    }

    /**
     * Children are appended in a fixed order (idx, order, name, style, points, labels, trendlines,
     * categories, values, then bubble and smooth elements). Reordering these calls changes the
     * order of the elements in the output. Any exception is logged, and the ser element stays in
     * the tree with whatever children were already added.
     */
    private void writeSeries(Element ele, int seriesIndex, int order, int type, boolean ring) {
        try {
            Element element = addChildElement(ele, "ser");
            setElementValue(addChildElement(element, "idx"), String.valueOf(seriesIndex));
            setElementValue(addChildElement(element, "order"), String.valueOf(order));
            writeSeriesName(element, seriesIndex);
            if (this.chartType != 13) {
                writeSeriesStyle(element, seriesIndex);
            }
            if ((this.chartType == 0) || (this.chartType == 1) ||
                    (this.chartType == 8) || (this.chartType == 10) ||
                    (this.chartType == 11) || (this.chartType == 12)) {
                setElementValue(addChildElement(element, "invertIfNegative"), ColorNames.BOOL_VALUES[0]);
            }

            if (chartType == 0 || chartType == 1 || chartType == 5) {
                int index = CommonKit.read(chartModel, chartId, 655360, seriesIndex, 66);
                writePictureOptions(element, index);
            }
            if ((this.chartType == 2) || (this.chartType == 4) ||
                    ((this.chartType == 7) && (this.chartSubType != 2)) ||
                    (this.chartType == 9))
                writeMarker(element, seriesIndex, seriesIndex, true);
            if ((this.chartType == 3) || (this.chartType == 6)) {
                int explosion;
                if (type == 58) {
                    explosion = CommonKit.read(this.chartModel, this.chartId, 196608, 16424);
                } else {
                    explosion = CommonKit.read(this.chartModel, this.chartId, 196608, 16425);
                }
                // An explosion of -1 means unset. It defaults to 25 for type 3 subtypes 3 and 4,
                // and for type 6 subtype 1 it is 10 when alphaBase >= 0, otherwise 25. Only
                // positive values produce an explosion element.
                if (explosion == -1) {
                    if ((this.chartType == 3) && ((this.chartSubType == 3) || (this.chartSubType == 4))) {
                        explosion = 25;
                    } else if ((this.chartType == 6) && (this.chartSubType == 1)) {
                        explosion = this.alphaBase >= 0 ? 10 : 25;
                    }
                }

                if (explosion > 0) {
                    Element e = addChildElement(element, "explosion");
                    e.addAttribute("val", Integer.toString(explosion));
                }
            }
            // Type 6 series, and type 3 series when ring is set, write a dPt for every counted
            // point. The labels get the same count.
            if (((this.chartType == 3) && (ring)) || (this.chartType == 6)) {
                int count = countPoints(seriesIndex);
                writeDataPointRange(element, seriesIndex, this.fillMode, this.borderMode, count);
                writeDataLabels(element, seriesIndex, count);
            } else if (this.chartType != 13) {
                if ((this.dirty) && (this.chartType != 5) &&
                        (this.chartType != 7) && (this.chartType != 9))
                    writeDataPoints2(element, seriesIndex);
                else {
                    writeDataPoints(element, seriesIndex);
                }
                writeDataLabels(element, seriesIndex, -1);
            }
            writeTrendlines(element, seriesIndex);

            writeCategoryData(element, seriesIndex);
            writeValues(element, seriesIndex);

            if (this.chartType == 8) {
                writeBubbleSizes(element, seriesIndex);
                if (this.chartSubType == 1) {
                    Element e = addChildElement(element, "bubble3D");
                    e.addAttribute("val", "1");
                }
            }
            int smooth = CommonKit.getItemAttr(this.chartModel, this.chartId, 655360, seriesIndex, 16397,
                    false);
            // Only types 2 and 9 and type 4 subtypes 0..2 reach the first branch; the rest of type
            // 4 reaches the second.
            if ((this.chartType == 2) ||
                    ((this.chartType == 4) && (this.chartSubType >= 0) && (this.chartSubType <= 2))
                    || (this.chartType == 9)) {
                setElementValue(addChildElement(element, "smooth"), smooth == 1 ?
                        ColorNames.BOOL_VALUES[1] : ColorNames.BOOL_VALUES[0]);
            } else if ((this.chartType == 2) || ((this.chartType == 4) &&
                    ((this.chartSubType == 3) || (this.chartSubType == 4)))) {
                setElementValue(addChildElement(element, "smooth"), smooth == 0 ? "0" : ColorNames.BOOL_VALUES[1]);
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    private void initSeries(Element element) {
    }

    private void writeMarker(Element element, int index, int seriesNumber, boolean isDataSeries) throws Exception {
        Element marker = element.addElement(new QName("marker", this.chartNamespace));
        Element symbol = marker.addElement(new QName("symbol", this.chartNamespace));

        int marksId;
        if (isDataSeries) {
            marksId = CommonKit.read(this.chartModel, this.chartId, 655360, index, 30);
        } else {
            marksId = CommonKit.read(this.chartModel, this.chartId, 327680, index, 30);
            if (marksId == -1) {
                marksId = CommonKit.read(this.chartModel, this.chartId, 655360, seriesNumber, 30);
            }
        }

        // When no marker property is stored for these line-like types, only the first symbol name
        // is written, and the method returns without size, fill or line.
        if ((marksId == -1) && (((this.chartType == 2) && (this.chartSubType < 3)) ||
                ((this.chartType == 4) && ((this.chartSubType == 2) || (this.chartSubType == 4))) ||
                ((this.chartType == 7) && (this.chartSubType != 1)) || (this.chartType == 9))) {

            symbol.addAttribute("val", ColorNames.MARKER_SYMBOLS[0]);
            return;
        }
        int marksExist = CommonKit.read(this.chartModel, 268435490, marksId, -163);

        if (marksExist == 1) {
            symbol.addAttribute("val", ColorNames.MARKER_SYMBOLS[0]);
            return;
        }

        if ((marksExist == 0) && (((this.chartType == 2) && (this.chartSubType < 3)) ||
                ((this.chartType == 4) && ((this.chartSubType == 2) || (this.chartSubType == 4))) ||
                ((this.chartType == 7) && (this.chartSubType != 1)) || (this.chartType == 9))) {

            symbol.addAttribute("val", ColorNames.MARKER_SYMBOLS[0]);
            return;
        }

        int symbolType = CommonKit.read(this.chartModel, 268435490, marksId, -162);

        if (symbolType == -1) {
            symbolType = ChartColors.getDefaultSymbol(index, this.fillType);
        }

        // A symbol type outside 1..10 leaves the symbol element without a val attribute, but size,
        // fill and line are still written.
        if ((symbolType >= 1)
                && (symbolType <= 10)) {
            symbol.addAttribute("val", ColorNames.MARKER_SYMBOLS[symbolType]);
        }

        Element size = marker.addElement(new QName("size", this.chartNamespace));
        int marksSize = CommonKit.read(this.chartModel, 268435490, marksId, -161);
        // Under automatic coloring, a marker that is not switched on (marksExist < 1) takes its
        // size from fillType instead of the stored value.
        if ((this.autoColor) && ((marksExist < 1))) {
            marksSize = BitFields.getMarkerSize(this.fillType);
        }
        size.addAttribute("val", Integer.toString(marksSize));

        if ((this.fillMode == 1) && (this.borderMode >= 0)
                && (this.borderMode <= 15)) {
            Color c = ChartColors.getSeriesColor(index, this.colorScheme2, this.borderMode,
                    this.fillMode);

            int pointColor = CommonKit.getStyleValueWithOption(this.chartModel, 268435490, marksId,
                    -156, false);
            int seriesColor = CommonKit.getStyleValueWithOption(this.chartModel, 268435490, marksId,
                    -158, false);

            // A stored series fill of -2 is written as an explicit empty fill. Integer.MAX_VALUE
            // on a color property means unset.
            if (seriesColor == -2) {
                writeFillProperties(marker, null);
            } else if (pointColor != 2147483647) {
                writeFillProperties(marker, NameUtils.toColorString(pointColor));
            } else if ((symbolType < 4) || (symbolType == 8)) {
                writeFillProperties(marker, NameUtils.toHexColor(c));
            }

            int lineColor = CommonKit.getStyleValueWithOption(this.chartModel, 268435490, marksId, -157, false);
            if (lineColor != 2147483647) {
                writeLineProperties(marker, NameUtils.toColorString(lineColor));
            } else {
                writeLineProperties(marker, NameUtils.toHexColor(c));
            }
        } else {
            int pointColor = CommonKit.getStyleValueWithOption(this.chartModel, 268435490, marksId, -156, false);
            int backColor = CommonKit.getStyleValueWithOption(this.chartModel, 268435490, marksId, -158, false);

            if (backColor == -2) {
                writeFillProperties(marker, null);
            } else if (pointColor != 2147483647) {
                writeFillProperties(marker, NameUtils.toColorString(pointColor));
            } else if ((backColor == -1) || (backColor == 2147483647)) {
                // While dirty, and for symbol types 4, 5 and 9, no fill is written at all when the
                // back color is unset.
                if ((this.dirty) || ((symbolType == 4) || (symbolType == 5) || (symbolType == 9))) {
                } else if (this.autoColor) {
                    Color c = ChartColors.getSeriesColor(seriesNumber, this.colorScheme2,
                            this.borderMode, this.fillMode, this.alphaBase);
                    writeFillProperties(marker, BitFields.getMarkerFillColor(this.fillType, c));
                } else {
                    // When borderMode and alphaBase are both negative, the palette index is
                    // shifted by 8; for example, series 1 uses color index 9.
                    int index2 = ((this.borderMode < 0) && (this.alphaBase < 0)) ? seriesNumber + 8 : seriesNumber;

                    writeFillProperties(marker,
                            ChartColors.getSeriesColor(index2, this.colorScheme2, this.borderMode, this.fillMode, this.alphaBase));
                }
            } else {
                writeFillProperties(marker, NameUtils.toColorString(backColor));
            }

            // marksSize is reused here to hold the value stored under -159, which is then written
            // as a line color.
            marksSize = CommonKit.getStyleValueWithOption(this.chartModel, 268435490, marksId, -159, false);
            int pointLineColor = CommonKit.getStyleValueWithOption(this.chartModel, 268435490, marksId, -157, false);

            if (pointLineColor != 2147483647) {
                writeLineProperties(marker, NameUtils.toColorString(pointLineColor));
            } else if ((marksSize == -1) || (marksSize == 2147483647)) {
                // While dirty, an unset marker line is left out, and nothing after it is written
                // for this marker.
                if (this.dirty) {
                    return;
                }
                if ((!this.autoColor) || ((marksExist != -1) && (marksExist != 0))) {
                    marksSize = ((this.borderMode < 0) && (this.alphaBase < 0)) ? seriesNumber + 8 : seriesNumber;

                    Color c = ChartColors.getSeriesColor(marksSize, this.colorScheme2, this.borderMode, this.fillMode,
                            this.alphaBase);

                    writeLineProperties(marker, c);
                } else {
                    Color c = ChartColors.getSeriesColor(seriesNumber, this.colorScheme2,
                            this.borderMode, this.fillMode, this.alphaBase);

                    c = BitFields.getMarkerColor(this.fillType, c);

                    pointLineColor = BitFields.getBorderPattern(this.fillType);
                    writeBorder(marker, BitFields.getLineWidth(this.fillType), c, pointLineColor);
                }
            } else {
                writeLineProperties(marker, NameUtils.toColorString(marksSize));
            }
        }
    }

    private void writeDataPoints(Element ele, int seriesIndex) {
        try {
            int[] pointIndexes = ChartUtil.getIdsByLevel(this.chartModel, this.chartId, seriesIndex);

            int pointIndexCount = pointIndexes == null ? 0 : pointIndexes.length;

            if (pointIndexCount == 0) {
                return;
            }
            for (int i = 0; i < pointIndexCount; i++) {
                // Stored point keys carry the series in the high 16 bits, so keys belonging to
                // other series are skipped here.
                if (pointIndexes[i] >> 16 != seriesIndex) {
                    continue;
                }
                writeDataPoint(ele, seriesIndex, pointIndexes[i], this.fillMode, this.borderMode);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Counts data points either from the reference ranges, when data-kind bit 4 is set, or from
     * the cached values. Missing values give 0.
     */
    private int countPoints(int seriesIndex) {
        int count = 0;
        AdjustAttr att = ChartUtil.getLabelItem(this.chartModel,
                this.chartId, seriesIndex);

        if ((ChartHelper.getFlags(att) & 4) == 4) {
            SeriesRefAttr ref = ChartHelper.getRefAttr(att, 16238,
                    this.chartModel, this.chartId);

            int refCount = ref.getPrimaryIndexes().length;

            int[] ids1 = ref.getPrimaryIndexes();
            int[] ids2 = ref.getSecondaryIndexes();
            int[] ids3 = ref.getTertiaryIndexes();
            int[] ids4 = ref.getExtraIndexes();

            for (int i = 0; i < refCount; i++) {
                // For each reference range this adds (endRow - startRow) + (endCol - startCol) +
                // 1. For a single row or column that is the cell count; for example, rows 2..6 of
                // one column give 4 + 0 + 1 = 5. refCount comes from the start-row array, so the
                // other three arrays must be at least as long.
                count += ids3[i] + ids4[i] - ids1[i] - ids2[i] + 1;
            }
        } else {
            double[] nums = ChartHelper.getValues(this.chartModel, att, 32760);

            if (nums != null) {
                count = nums.length;
            }
        }
        // Pie subtypes 2 and 5 count one point more than the data holds.
        if ((this.chartType == 3) && ((this.chartSubType == 2) || (this.chartSubType == 5))) {
            count++;
        }
        return count;
    }

    /**
     * Writes one dPt for every point position 0..count-1, not only for points with stored
     * overrides. A count of 0 writes nothing.
     */
    private void writeDataPointRange(Element element, int seriesId, int fillMode, int borderMode, int count)
            throws Exception {
        if (count == 0) {
            return;
        }
        // With automatic coloring or the dirty flag, keys are built for every point so that each
        // slice gets its own varied color. Otherwise only stored keys are used, and a series with
        // none gets no dPt elements at all.
        if ((this.autoColor) || (this.dirty)) {

            int[] ids = new int[count];

            // series index in the high 16 bits, point index in the low 16 bits
            for (int i = 0; i < count; i++) {
                // Example: series 2, point 5 gives (2 << 16) + 5 = 131077; key >> 16 recovers 2
                // and key & 0xFFFF recovers 5.
                ids[i] = (seriesId << 16) + i;
            }
            writeDataPointList(element, seriesId, fillMode, borderMode, count, count, ids);
            return;
        }

        int[] ids = ChartUtil.getIdsByLevel(this.chartModel, this.chartId, seriesId);
        int pointCount = ids == null ? 0 : ids.length;
        if (pointCount == 0) {
            return;
        }
        writeDataPointList(element, seriesId, fillMode, borderMode, count, pointCount, ids);
    }

    private void writeDataPointList(Element element, int seriesId, int fillMode, int borderMode, int count,
                                    int pointCount, int[] ids) throws Exception {
        for (int i = 0; i < count; i++) {
            // If no stored key matches this series and point, key stays the bare point index i.
            // Its low 16 bits still give the right idx value.
            int key = i;

            for (int j = 0; j < pointCount; j++) {
                if (ids == null) {
                    return;
                }
                // A key matches only when both halves agree: the high half equals seriesId and the
                // low half equals the point position i.
                if ((ids[j] >> 16 == seriesId) && (i == (ids[j] & 0xFFFF))) {
                    key = ids[j];
                    break;
                }
            }

            Element dpt = addChildElement(element, "dPt");
            Element idx = addChildElement(dpt, "idx");
            idx.addAttribute("val", Integer.toString(key & 0xFFFF));
            Element bubble3D = addChildElement(dpt, "bubble3D");
            bubble3D.addAttribute("val", Integer.toString(0));

            int explosion = CommonKit.read(this.chartModel, this.chartId, 327680, key, 16426);

            if (explosion >= 0) {
                Element expl = addChildElement(dpt, "explosion");
                expl.addAttribute("val", Integer.toString(explosion));
            }

            // A point without its own fill property falls back to the series fill index.
            int prop = CommonKit.read(this.chartModel, this.chartId, 327680, key, 68);
            if (prop == -1) {
                prop = CommonKit.read(this.chartModel, this.chartId, 655360, seriesId, 66);
            }

            int fillStyle = CommonKit.read(this.chartModel, 268435479, prop, -210);

            // Varied colors apply when fillMode is 1, borderMode is in 0..15 and the point has no
            // usable fill of its own. An index of -1 or Integer.MAX_VALUE, or a fill style of 0,
            // counts as no fill.
            if ((fillMode == 1) && (borderMode >= 0) && (borderMode <= 15) && ((prop == -1) || (prop == 2147483647) || (fillStyle == 0))) {

                if (this.dirty) {
                    writeFillProperties(dpt, ChartColors.getSeriesColor(key & 0xFFFF, count - 1, borderMode, fillMode));
                } else {
                    writeFillProperties(dpt, ChartColors.getSeriesColor(seriesId, count - 1, borderMode, fillMode));
                }
            } else if ((this.autoColor) && ((fillStyle == -1) || (fillStyle == 0))) {
                Color c;
                Object[] pattern;
                if (this.dirty) {
                    c = ChartColors.getSeriesColor(key & 0xFFFF, count - 1, borderMode, fillMode, this.alphaBase);
                    pattern = new Object[3];
                    writeFill(dpt, BitFields.getFillPaint(this.fillType, c, null, this.is3D,
                            this.chartType == 1, pattern), pattern);
                } else {
                    c = ChartColors.getSeriesColor(seriesId, this.colorScheme2, borderMode, fillMode, this.alphaBase);
                    pattern = new Object[3];
                    writeFill(dpt, BitFields.getFillPaint(this.fillType, c, null, this.is3D,
                            this.chartType == 1, pattern), pattern);
                }
            } else if (prop == -1) {
                if (this.dirty) {
                    writeFillProperties(dpt, ChartColors.getSeriesColor(key & 0xFFFF, count - 1, borderMode, fillMode));
                } else {
                    writeFillProperties(dpt, ChartColors.getSeriesColor(seriesId, this.colorScheme2, borderMode, fillMode));
                }
            } else {
                if ((prop != -1) && (prop != 2147483647)) {
                    fillStyle = CommonKit.read(this.chartModel, 268435479, prop, -210);
                }

                if (fillStyle == 0) {
                    writeFillProperties(dpt, ChartColors.getSeriesColor(key & 0xFFFF, count - 1, borderMode, fillMode));
                } else {
                    writeFillIndex(dpt, prop);
                }
            }

            int lineProperty = CommonKit.read(this.chartModel, this.chartId, 327680, key, 74);

            // The line property falls back to the series line when the point value is -1 or
            // Integer.MAX_VALUE.
            if ((lineProperty == -1) || (lineProperty == 2147483647)) {
                lineProperty = CommonKit.read(this.chartModel, this.chartId, 655360, seriesId, 72);
            }

            int linStyle = CommonKit.read(this.chartModel, 268435487, lineProperty, -155);
            if ((this.autoColor) && ((linStyle == -1) || (linStyle == 0))) {
                Color c = ChartColors.getSeriesColor(key & 0xFFFF, this.colorScheme2,
                        borderMode, fillMode, this.alphaBase);

                writeBorder(dpt, BitFields.getLineWidth(this.fillType),
                        BitFields.getLineColor(this.fillType, c, this.is3D),
                        BitFields.getLinePattern(this.fillType));
            } else if (lineProperty != -1) {
                writeDefaultLine(dpt, lineProperty);
            }

            int shadow = CommonKit.read(this.chartModel, this.chartId, 327680, key, -178);

            if (shadow == -1) {
                shadow = CommonKit.read(this.chartModel, this.chartId, 655360, seriesId, -182);
            }

            if (shadow == 1) {
                writeShadow(dpt, true);
            }
        }
    }

    private void writeDataPoint(Element element, int seriesId, int key, int fillMode, int borderMode) throws Exception {
        int markProp = CommonKit.read(this.chartModel, this.chartId, 327680, key, 30);
        int fillProp = CommonKit.read(this.chartModel, this.chartId, 327680, key, 68);
        int linProp = CommonKit.read(this.chartModel, this.chartId, 327680, key, 74);
        int LineProperty_Ser_line = CommonKit.read(this.chartModel, this.chartId, 655360, seriesId, 72);

        int explosion = CommonKit.read(this.chartModel, this.chartId, 327680, key, 16426);

        // No dPt is written for a point without its own fill, marker or explosion. A line index
        // equal to the series line counts as no override.
        if ((fillProp == -1) && ((linProp == -1) || (linProp == LineProperty_Ser_line)) && (markProp == -1) && (explosion == -1)) {
            return;
        }
        Element dpt = addChildElement(element, "dPt");
        Element idx = addChildElement(dpt, "idx");
        idx.addAttribute("val", Integer.toString(key & 0xFFFF));

        if (((this.chartType == 2) && (this.chartSubType != 6)) ||
                (this.chartType == 4) ||
                ((this.chartType == 7) && (this.chartSubType != 2)) ||
                (this.chartType == 9)) {
            writeMarker(dpt, key, seriesId, false);
        }
        Element e = addChildElement(dpt, "invertIfNegative");
        e.addAttribute("val", ColorNames.BOOL_VALUES[0]);
        e = addChildElement(dpt, "bubble3D");
        e.addAttribute("val", ColorNames.BOOL_VALUES[0]);
        if (explosion > 0) {
            e = addChildElement(dpt, "explosion");
            e.addAttribute("val", Integer.toString(explosion));
        }

        int fillStyle = CommonKit.read(this.chartModel, 268435479, fillProp, -210);
        // A point fill style of 0 or -1 falls back to the series fill index. The style is then
        // read again from that index.
        if ((fillStyle == 0) || (fillStyle == -1)) {
            fillProp = CommonKit.read(this.chartModel, this.chartId, 655360, seriesId, 66);
        }

        fillStyle = CommonKit.read(this.chartModel, 268435479, fillProp, -210);
        if ((fillMode != 0) && ((fillProp == -1) || (fillProp == 2147483647) || (fillStyle == 0))) {
            writeFillProperties(dpt, ChartColors.getSeriesColor(seriesId, this.colorScheme2, borderMode, fillMode));
        } else if ((this.autoColor) && ((fillStyle == 0) || (fillStyle == -1))) {
            if ((this.chartType != 4) && ((this.chartType != 2) ||
                    (this.chartSubType == 6))) {
                Color c = ChartColors.getSeriesColor(seriesId, this.colorScheme2, borderMode, fillMode, this.alphaBase);

                Object[] outputFill = new Object[3];
                writeFill(dpt, BitFields.getFillPaint(this.fillType, c, null, this.is3D, this.chartType == 1, outputFill),
                        outputFill);
            }
        } else if (fillProp != -1) {
            writeFillIndex(dpt, fillProp);
            if (chartType == 0 || chartType == 1 || chartType == 5) {
                writePictureOptions(dpt, fillProp);
            }
        }

        if (linProp == -1) {
            linProp = LineProperty_Ser_line;
        }
        int lineStyle = CommonKit.read(this.chartModel, 268435487, linProp, -155);

        if ((this.autoColor) && ((lineStyle == -1) || (lineStyle == 0))) {
            Color c = ChartColors.getSeriesColor(seriesId, this.colorScheme2, borderMode, fillMode, this.alphaBase);

            int lineWidth = BitFields.getLineWidth(this.fillType);
            if (((this.chartType == 2) && (this.chartSubType != 6)) ||
                    (this.chartType == 4) ||
                    ((this.chartType == 7) && (this.chartSubType != 2))) {
                Color lineColor = BitFields.getBorderColor(
                        this.fillType, c);
                int dashStyle = BitFields.getBorderPattern(this.fillType);
                // For type 4 subtype 0 the border color is cleared unless the series is smooth and
                // the line style is unset (-1).
                if ((this.chartType == 4) && (this.chartSubType == 0) &&
                        ((CommonKit.getItemAttr(this.chartModel, this.chartId, 655360, seriesId, 16397,
                                false) != 1) || (lineStyle != -1))) {
                    lineColor = null;
                }
                writeBorder(dpt, lineWidth, lineColor, dashStyle);
            } else if (this.chartType != 13) {
                writeBorder(dpt, lineWidth,
                        BitFields.getLineColor(this.fillType, c, this.is3D),
                        BitFields.getLinePattern(this.fillType));
            }
        } else if ((linProp != -1) && (linProp != 2147483647)) {
            int clearLine = CommonKit.getStyleValueWithOption(this.chartModel, 268435487, linProp, -151, false);

            // An unset clear-line value gives marker-style types a line colored from the series
            // border color. All other cases use the stored line as is.
            if (clearLine == 2147483647) {
                if (((this.chartType == 2) && (this.chartSubType != 6)) ||
                        (this.chartType == 4) ||
                        ((this.chartType == 7) && (this.chartSubType != 2)) ||
                        (this.chartType == 9)) {
                    Color c = ChartColors.getSeriesColor(seriesId, this.colorScheme2,
                            borderMode, fillMode, this.alphaBase);
                    writeLine(dpt, linProp, BitFields.getBorderColor(this.fillType, c));
                } else {
                    writeDefaultLine(dpt, linProp);
                }
            } else {
                writeDefaultLine(dpt, linProp);
            }
        }

        boolean vs = CommonKit.read(this.chartModel, this.chartId, 327680, key, -178) == 1;

        if (vs) {
            writeShadow(dpt, true);
        }
    }

	private void writeDataPoints2(Element serElement, int seriesKey) {
        int numPoints = countPoints(seriesKey);
        for (int i = 0; i < numPoints; i++) {
            // point key: series key in the high 16 bits, point index in the low bits
            int index = (seriesKey << 16) + i;

            Element dPtElement = addChildElement(serElement, "dPt");
            Element idxElement = addChildElement(dPtElement, "idx");
            idxElement.addAttribute("val", Integer.toString(i));
            Element negativeElement = addChildElement(dPtElement, "invertIfNegative");
            negativeElement.addAttribute("val", ColorNames.BOOL_VALUES[0]);
            Element bubble3d = addChildElement(dPtElement, "bubble3D");
            bubble3d.addAttribute("val", ColorNames.BOOL_VALUES[0]);

            if (((this.chartType == 0) || (this.chartType == 1) || (this.chartType == 2 && this.chartSubType == 6) || (this.chartType == 8) || (this.chartType>=10 && this.chartType<=12))) {
                // The point's own color index wins. The series index is used only when the point
                // has none (-1).
                int colorIndex = CommonKit.read(this.chartModel, this.chartId, 327680, index, 68);
                if (colorIndex == -1) {
                    int cIndex = CommonKit.read(this.chartModel, this.chartId, 655360, seriesKey, 66);
                    if (cIndex != -1) {
                        colorIndex = cIndex;
                    }
                }

                // A stored fill is used when the table flag is neither -1 nor 0. In that case a
                // fill is written only if an index was found, so a point with no index gets no
                // fill element.
                int areaFlag = CommonKit.read(this.chartModel, 268435479, colorIndex, -210);
                if (areaFlag != -1 && areaFlag != 0) {
                    if (colorIndex != -1) {
                        writeFillIndex(dPtElement, colorIndex);
                    }
                } else {
                    if (this.autoColor) {
                        // The generated color depends on the point's position within the series,
                        // with numPoints - 1 as the upper bound.
                        Color areaColor = ChartColors.getSeriesColor(index & 0xFFFF, numPoints - 1, this.borderMode, this.fillMode, this.alphaBase);
                        Object[] fillInfo = new Object[3];
                        // Type 8 subtype 1 writes the raw generated color without the fill-paint
                        // styling.
                        if (this.chartType == 8 && this.chartSubType == 1) {
                            writeFill(dPtElement, areaColor, fillInfo);
                        } else {
                            writeFill(dPtElement, BitFields.getFillPaint(this.fillType, areaColor, null, this.is3D, this.chartType == 1, fillInfo), fillInfo);
                        }
                    } else {
                        Color areaColor = ChartColors.getSeriesColor(index & 0xFFFF, numPoints - 1, this.borderMode, this.fillMode);
                        writeFillProperties(dPtElement, areaColor);
                    }
                }
            }

            // Type 4 subtype 0 gets no point border.
            if (!(this.chartType == 4 && this.chartSubType == 0)) {
                int borderId = CommonKit.read(this.chartModel, this.chartId, 327680, index, 74);
                if (borderId == -1) {
                    int seriesBorderId = CommonKit.read(this.chartModel, this.chartId, 655360, seriesKey, 72);
                    if (seriesBorderId != -1) {
                        borderId = seriesBorderId;
                    }
                }

                int borderFlag = CommonKit.read(this.chartModel, 268435487, borderId, -155);
                if (borderFlag != 0 && borderFlag != -1) {
                    if (borderId != -1) {
                        writeDefaultLine(dPtElement, borderId);
                    }
                } else {
                    int lineType = BitFields.getLineType(this.fillType);
                    if (this.autoColor) {
                        Color borderColor = ChartColors.getSeriesColor(index & 0xFFFF, numPoints - 1, this.borderMode, this.fillMode, this.alphaBase);
                        // && binds tighter than ||, so this condition reads (type 2 and subtype
                        // not 6) or type 4.
                        if (this.chartType == 2 && this.chartSubType != 6 || this.chartType == 4) {
                            writeBorder(dPtElement, lineType, BitFields.getLineChartBorderColor(this.fillType, borderColor), BitFields.getLineChartBorderWidth(this.fillType));
                        } else if (this.chartType != 13) {
                            writeBorder(dPtElement, lineType, BitFields.getBorderColor(this.fillType, borderColor, this.is3D), BitFields.getBorderWidth(this.fillType));
                        }
                    } else if ((this.chartType == 2) && (this.chartSubType != 6) || (this.chartType == 4)) {
                        Color borderColor = ChartColors.getSeriesColor(index & 0xFFFF, numPoints - 1, this.borderMode, this.fillMode);
                        writeBorder(dPtElement, lineType, borderColor, BitFields.getBorderWidth(this.fillType));
                    }
                }
            }

            // output marker element
            if (((this.chartType == 2) && ((this.chartSubType >= 3) && (this.chartSubType <= 5))) || ((this.chartType == 4) && ((this.chartSubType == 0) || (this.chartSubType == 1) || (this.chartSubType == 3)))) {
                // Markers are written only for these type and subtype combinations.
                Element markerElement = dPtElement.addElement(new QName("marker", this.chartNamespace));

                // output symbol
                int symbolId = CommonKit.read(this.chartModel, this.chartId, 327680, index, 30);
                if (symbolId == -1) {
                    symbolId = CommonKit.read(this.chartModel, this.chartId, 655360, seriesKey, 30);
                }

                Element symbolElem = markerElement.addElement(new QName("symbol", this.chartNamespace));
                int symbolType = CommonKit.read(this.chartModel, 268435490, symbolId, -162);
                // -1 from the table means no stored symbol. A symbol is then derived from the
                // point position and fillType.
                if (symbolType == -1) {
                    symbolType = ChartColors.getDefaultSymbol(i, this.fillType);
                }
                // Only 1 to 10 index MARKER_SYMBOLS. Any other value leaves the symbol element
                // without a val.
                if ((symbolType >= 1) && (symbolType <= 10)) {
                    symbolElem.addAttribute("val", ColorNames.MARKER_SYMBOLS[symbolType]);
                }

                // output marker size
                Element symbolSizeElem = markerElement.addElement(new QName("size", this.chartNamespace));
                int symbolSize = CommonKit.read(this.chartModel, 268435490, symbolId, -161);

                int symbolAuto = CommonKit.read(this.chartModel, 268435490, symbolId, -163);

                // The stored size is kept only when the auto value is 1 or more. Otherwise the
                // size comes from fillType in auto-color mode, or is 3.
                if (this.autoColor && symbolAuto < 1) {
                    symbolSize = BitFields.getMarkerSize(this.fillType);
                } else if (symbolAuto < 1) {
                    symbolSize = 3; // default symbol size
                }
                symbolSizeElem.addAttribute("val", Integer.toString(symbolSize));

                // This reads the same point attribute as the symbol lookup above, but without the
                // series fallback. Generated marker colors are used whenever the point itself has
                // no symbol, even if its series has one.
                int symbolIx = CommonKit.read(this.chartModel, this.chartId, 327680, index, 30);
                if (symbolIx == -1) {
                    Color fillColor = null;
                    Color lineColor = null;
                    if (this.autoColor) {
                        Color baseColor = ChartColors.getSeriesColor(index & 0xFFFF, numPoints - 1, this.borderMode, this.fillMode, this.alphaBase);
                        // The names are crossed relative to their use: lineColor is written as the
                        // marker fill and fillColor as the marker border.
                        fillColor = BitFields.getMarkerBorderColor(this.fillType, baseColor);
                        lineColor = BitFields.getMarkerFillColor(this.fillType, baseColor);
                    } else {
                        fillColor = ChartColors.getSeriesColor(index & 0xFFFF, numPoints - 1, this.borderMode, this.fillMode);
                        lineColor = fillColor;
                    }

                    // fill properties for the marker symbol
                    if (!(symbolType == 4 || symbolType == 5 || symbolType == 9)) {
                        writeFillProperties(markerElement, lineColor);
                    }

                    // border properties for the marker symbol
                    if (this.autoColor) {
                        int borderWidth = BitFields.getMarkerLineWidth(this.fillType);
                        int borderType = BitFields.getLineType(this.fillType);
                        writeBorder(markerElement, borderType, fillColor, borderWidth);
                    } else {
                        writeLineProperties(markerElement, fillColor);
                    }
                } else {
                    // getTableValue returns Integer.MAX_VALUE when a value is absent. The fill
                    // prefers -156 over -158, while the line below prefers -157 over -159.
                    int strokeStyle = CommonKit.getStyleValueWithOption(this.chartModel, 268435490, symbolIx, -156, false);
                    int forecolor = CommonKit.getStyleValueWithOption(this.chartModel, 268435490, symbolIx, -158, false);
                    if (!(symbolType == 4 || symbolType == 5 || symbolType == 9)) {
                        if (strokeStyle != Integer.MAX_VALUE) {
                            writeFillProperties(markerElement, NameUtils.toColorString(strokeStyle));
                        } else if (forecolor != Integer.MAX_VALUE) {
                            writeFillProperties(markerElement, NameUtils.toColorString(forecolor));
                        }
                    }
                    int strokeStyle1 = CommonKit.getStyleValueWithOption(this.chartModel, 268435490, symbolIx, -159, false);
                    int forecolor1 = CommonKit.getStyleValueWithOption(this.chartModel, 268435490, symbolIx, -157, false);
                    if (forecolor1 != Integer.MAX_VALUE) {
                        writeLineProperties(markerElement, NameUtils.toColorString(forecolor1));
                    } else if (strokeStyle1 != Integer.MAX_VALUE) {
                        writeLineProperties(markerElement, NameUtils.toColorString(strokeStyle1));
                    }

                }

            }

            // A shadow is written only when the attribute is exactly 1.
            boolean shadow = 1 == CommonKit.read(this.chartModel, this.chartId, 327680, index, -178);
            if (shadow) {
                writeShadow(dPtElement, true);
            }
        }
    }

	/**
	 * Reuses an existing spPr so that fill and line end up under one shape-properties element. A
	 * null or "none" color gives noFill, and a leading '#' is stripped from string colors. A value
	 * that is neither a Color nor a String leaves srgbClr without a val.
	 */
	private void writeLineProperties(Element pElement, Object lineColor) {
		Element spPrElement = pElement.element("spPr");
		if (spPrElement == null) {
			spPrElement = addChildElement(pElement, "spPr");
		}
		Element lineElement = spPrElement.addElement(new QName("ln", this.drawingNamespace));
		if (lineColor != null && !lineColor.equals("none")) {
			Element fillElem = lineElement.addElement(new QName("solidFill", this.drawingNamespace));
			Element rgb = fillElem.addElement(new QName("srgbClr", this.drawingNamespace));
			if (lineColor instanceof Color) {
				rgb.addAttribute("val", ColorMapReader.colorToHexOrAuto((Color) lineColor));

			} else if (lineColor instanceof String) {
				String lineValue = (String) lineColor;
				if (lineValue.startsWith("#")) {
					lineValue = lineValue.substring(1);
				}
				rgb.addAttribute("val", lineValue);
			}
			Element dashElement = lineElement.addElement(new QName("prstDash", this.drawingNamespace));
			dashElement.addAttribute("val", ColorNames.DASH_TYPES[0]);
		} else {
			lineElement.addElement(new QName("noFill", this.drawingNamespace));
		}
	}

	/**
	 * Reuses an existing spPr if present. A null color writes noFill and returns; a leading '#' is
	 * stripped from string colors.
	 */
	private void writeFillProperties(Element pElement, Object fillColor) {
		Element spPrElement = pElement.element("spPr");
		if (spPrElement == null) {
			spPrElement = addChildElement(pElement, "spPr");
		}

		if (fillColor == null) {
			spPrElement.addElement(new QName("noFill", this.drawingNamespace));
			return;
		}
		Element fillElement = spPrElement.addElement(new QName("solidFill", this.drawingNamespace));
		Element rbgElement = fillElement.addElement(new QName("srgbClr", this.drawingNamespace));

		if (fillColor instanceof Color) {
			rbgElement.addAttribute("val", ColorMapReader.colorToHexOrAuto((Color) fillColor));
		} else if (fillColor instanceof String) {
			String colorValue = (String) fillColor;
			if (colorValue.startsWith("#")) {
				colorValue = colorValue.substring(1);
			}
			rbgElement.addAttribute("val", colorValue);
		}
	}

    private void writeSeriesName(Element serElement, int seriesKey) {
        AdjustAttr labelAttr = ChartUtil.getLabelItem(this.chartModel, this.chartId, seriesKey);
        if (labelAttr == null) {
            return;
        }
        String seriesName = null;
        int extFlags = ChartHelper.getFlags(labelAttr);
        SeriesRefAttr label = ChartHelper.getRefAttr(labelAttr, 16236, this.chartModel, this.chartId);
        String rangeRef = null;
        // The reference path needs flag bit 1 and a label, plus either bit 16 clear or no export
        // context. Otherwise the stored series text is used and rangeRef stays null.
        if ((extFlags & 1) == 1 && label != null
                && (!BitFlags.isSet(label.getFlags(), 16) || this.chartContext == null)) {
            seriesName = BorderEditor.getSeriesName(this.chartModel, this.chartId, seriesKey);
            if (this.workbook == null) {
            	rangeRef = formatRangeRef(label);
            } else if (this.dataType != -1) {
            	rangeRef = ChartHelper.formatRangeRefAt(label, this.chartModel, this.dataType, this.workbook);
            } else {
            	rangeRef = ChartHelper.formatRangeRef(label, (SheetModel2) this.chartModel.getBinder());
            }
        } else {
            seriesName = ChartHelper.getName(this.chartModel, labelAttr);
        }

		// Because of operator precedence, a name element is written when the name is non-blank, or
		// when the reference is non-blank and does not contain "REF".
		if (seriesName != null && !seriesName.trim().equals("")
                || rangeRef != null && !rangeRef.trim().equals("") && !rangeRef.contains(REF_SYMBOL)) {
            // write series name element
             if (rangeRef != null && rangeRef.indexOf(':') == -1
					&& (rangeRef.indexOf('!') != -1 && rangeRef.indexOf('$') == -1)) {
				int start = rangeRef.indexOf("'");
				if (start == -1) {
					start = rangeRef.startsWith("=") ? 1 : 0;
				}
				int last = rangeRef.indexOf("!");
				if (start != -1 && last != -1 && start < last) {
					// sheet name
					String refName = rangeRef.substring(start, last);
					if (ColorParser.hasText(refName)) {
						// cell reference
						String refCell = rangeRef.substring(rangeRef.indexOf("!") + 1);
						if (ColorParser.hasText(refCell)) {
							refCell = formatCellRef(refCell);
							// If formatCellRef returns null, the reference is kept unchanged.
							if (refCell != null) {
								rangeRef = refName + "!" + refCell;
							}
						}
					}
				}
			} else if (workbook != null) {
				// toRangeRef may return null. In that case the name falls through to the literal
				// form below.
				rangeRef = toRangeRef(rangeRef);
			}
			
			if (rangeRef != null) {
                Element serNameElement = addChildElement(serElement, "tx");
                Element formula = addChildElement(serNameElement, "strRef");
                addChildElement(formula, "f").setText(rangeRef);
                
                if (seriesName != null){
                // write cache element
                Element strCache = addChildElement(formula, "strCache");
                Element strCount = addChildElement(strCache, "ptCount");
                strCount.addAttribute("val", "1");

                Element strPoint = addChildElement(strCache, "pt");
                strPoint.addAttribute("idx", "0");

                Element strV = addChildElement(strPoint, "v");
                strV.setText(seriesName);
                
                }
            } else if (seriesName != null) {
                Element serNameElement = addChildElement(serElement, "tx");
                Element value = addChildElement(serNameElement, "v");
                value.setText(seriesName);

            }
            return;
        }
        // This is reached only when there is neither a non-blank name nor a usable reference. A
        // blank but non-null name is still written as a literal.
        if (seriesName != null) {
            Element serNameElement = addChildElement(serElement, "tx");
            addChildElement(serNameElement, "v").setText(seriesName);
        }

    }

    private void writeTrendlines(Element serElement, int seriesKey) {

        int[] trendlineData = ChartUtil.getIdsWithGroup(this.chartModel, this.chartId, seriesKey);

        // A null id array is treated as no trendlines.
        int trendlineNum = ((trendlineData == null) ? 0 : trendlineData.length);
        if (trendlineNum == 0) {
            return;
        }

        for (int i = 0; i < trendlineNum; i++) {
            int trendlineId = trendlineData[i];

            int flags = CommonKit.read(this.chartModel, this.chartId, 851968, trendlineId, -172);
            // A trendline element is written for every id. Its name is written only while flag bit
            // 3 is clear.
            Element element = addChildElement(serElement, "trendline");

            if (!BitFlags.isSet(flags, 3)) {
                String trendlineName = CommonKit.getObjectSubText(this.chartModel, this.chartId, 851968, trendlineId, 128);
                if (trendlineName != null) {
                    Element trendlineNameElement = addChildElement(element, "name");
                    trendlineNameElement.setText(trendlineName);
                }
            }

            int borderId = CommonKit.read(this.chartModel, this.chartId, 851968, trendlineId, 76);
            int borderFlag = CommonKit.read(this.chartModel, 268435487, borderId, -155);

           // In auto-color mode with no explicit border, the line style is derived from seriesKey
           // and colorScheme2. Otherwise the stored border is written only when an id exists.
           if (this.autoColor && (borderFlag == -1 || borderFlag == 0)) {
                Color color = ChartColors.getSeriesColor(seriesKey, this.colorScheme2, this.borderMode, this.fillMode, this.alphaBase);
                final int lineType = BitFields.getTrendlineType(this.fillType);
                writeBorder(element, lineType, BitFields.getTrendlineColor(this.fillType, color), BitFields.getTrendlineWidth(this.fillType));
            } else if (borderId != -1) {
                writeDefaultLine(element, borderId);
            }


            int type = CommonKit.read(this.chartModel, this.chartId, 851968, trendlineId, -170);

            // Only types 0 to 5 are mapped. Other values produce no trendlineType element.
            if (type >= 0 && type < 6) {
                Element typeElement = addChildElement(element, "trendlineType");
                typeElement.addAttribute("val", ColorNames.TRENDLINE_TYPES[type]);
            }

			// Only type 2 carries an order and only type 5 carries a period.
			if (type == 2) {
				int trendlineOrder = CommonKit.read(this.chartModel, this.chartId, 851968, trendlineId, -167);
                Element orderElement = addChildElement(element, "order");
				orderElement.addAttribute("val", Integer.toString(trendlineOrder));
			} else if (type == 5) {
				int trendQueue = CommonKit.read(this.chartModel, this.chartId, 851968, trendlineId, -168);
                Element periodElement = addChildElement(element, "period");
				periodElement.addAttribute("val", Integer.toString(trendQueue));
            }
            
             // An intercept is written only when flag bit 2 is set and the type is not 1, 3 or 5.
             // Type 4 with a zero intercept is also skipped.
             if (BitFlags.isSet(flags, 2) && !(type == 1 || type == 3 || type == 5)) {
                final double intercept = CommonKit.getDoubleAttr(this.chartModel, this.chartId, 851968, trendlineId, 142);
                if(!(type == 4 && (intercept == 0))){
                	 Element interceptElement = addChildElement(element, "intercept");
                	 interceptElement.addAttribute("val", Double.toString(intercept));
                }
            }

            float forward = (float) CommonKit.getDoubleAttr(this.chartModel, this.chartId, 851968, trendlineId, 141);
            // Values below 1e-4, including zero and negatives, produce no element.
            if (forward >= 1.0e-4f && forward != Float.NaN) {
                Element forwardElement = addChildElement(element, "forward");
                forwardElement.addAttribute("val", Float.toString(forward));
            }

            final float backward = (float) CommonKit.getDoubleAttr(this.chartModel, this.chartId, 851968, trendlineId, 143);
            if (backward >= 1.0e-4f && backward != Float.NaN) {
            	
                Element backwardElement = addChildElement(element, "backward");
                backwardElement.addAttribute("val", Float.toString(backward));
            }

            // dispRSqr and dispEq are always written. Flag bits 5 and 4 select the BOOLEANS entry
            // at index 1 when set and index 0 when clear.
            final Element rsquaredElement = addChildElement(element, "dispRSqr");
            final int rValue = BitFlags.isSet(flags, 5) ? 1 : 0;
            rsquaredElement.addAttribute("val", ColorNames.BOOL_VALUES[rValue]);

            final Element eqnElement = addChildElement(element, "dispEq");
            final int eqValue = BitFlags.isSet(flags, 4) ? 1 : 0;
            eqnElement.addAttribute("val", ColorNames.BOOL_VALUES[eqValue]);

            if (rValue == 1 || eqValue == 1) {
                int textStyleId = CommonKit.read(this.chartModel, this.chartId, 851968, trendlineId, 10);
                // The text style falls back from the trendline's own id to colorScheme, and then,
                // only in auto-color mode, to findColorIndex(32, null).
                if (textStyleId == -1) {
                    textStyleId = this.colorScheme;
                    if (this.autoColor && textStyleId == -1) {
                        textStyleId = this.findColorIndex(32, null);
                    }
                }

				final int labelPercentId = CommonKit.read(this.chartModel, this.chartId, 851968, trendlineId, 26);
                final int borderId2 = CommonKit.read(this.chartModel, this.chartId, 851968, trendlineId, 68);
                final int backgroundId = CommonKit.read(this.chartModel, this.chartId, 851968, trendlineId, 25);
                final int lineId = CommonKit.read(this.chartModel, this.chartId, 851968, trendlineId, 74);
                final DoorObject textRichTextData = ChartUtil.getRichText(this.chartModel, this.chartId, 851968, trendlineId);
				// Both -1 and Integer.MAX_VALUE mean unset. The label is skipped when every id is
				// unset and there is no rich text.
				if (!((labelPercentId == -1 || labelPercentId == Integer.MAX_VALUE)
						&& (textStyleId == -1 || textStyleId == Integer.MAX_VALUE)
						&& (borderId2 == -1 || borderId2 == Integer.MAX_VALUE)
						&& (backgroundId == -1 || backgroundId == Integer.MAX_VALUE)
						&& (lineId == -1 || lineId == Integer.MAX_VALUE) && textRichTextData == null)) {
                    final Element lblElement = addChildElement(element, "trendlineLbl");

                    float percentValue = CommonKit.getIndexedFloatAttr(this.chartModel, this.chartId, 851968, trendlineId, 16230);
                    float dblValue = CommonKit.getIndexedFloatAttr(this.chartModel, this.chartId, 851968, trendlineId, 16231);
                    float leftValue = CommonKit.getFloatAttr(this.chartModel, this.chartId, 262144, 16211);
                    float topValue = CommonKit.getFloatAttr(this.chartModel, this.chartId, 262144, 16212);
                    float unitValue1 = CommonKit.getFloatAttr(this.chartModel, this.chartId, 262144, 16213);
                    float unitValue2 = CommonKit.getFloatAttr(this.chartModel, this.chartId, 262144, 16214);
                    // All four chart values must be set to map the stored fractions into the chart
                    // area. For example, 0.5 * 0.8 + 0.1 = 0.5.
                    if (leftValue != -1 && topValue != -1 && unitValue1 != -1 && unitValue2 != -1) {
                        percentValue = percentValue * unitValue1 + leftValue;
                        dblValue = dblValue * unitValue2 + topValue;
                    } else if (this.chartControl != null) {
                        final AuxHandleSet globalInfo = this.chartControl.getAuxHandles();
                        final int facX = this.chartControl.getWidthPixels();
                        final int facY = this.chartControl.getHeightPixels();
                        if (globalInfo != null && facX > 0 && facY > 0) {
                            // x = (width * value + X) / facX. For example, width 400, value 0.5, X
                            // 50 and facX 1000 give (200 + 50) / 1000 = 0.25. The facX > 0 and
                            // facY > 0 checks prevent division by zero.
                            percentValue = globalInfo.getPreferredWidth() * percentValue / facX + globalInfo.getWidth3() * 1.0f / facX;
                            dblValue = globalInfo.getPreferredHeight() * dblValue / facY + globalInfo.getHeight2() * 1.0f / facY;
                        }
                    }

                    // A manual layout is written only when both coordinates fall in [0, 1).
                    // Otherwise the label keeps its default position.
                    if ((percentValue >= 0.0f) && (percentValue < 1.0f) && (dblValue >= 0.0f) && (dblValue < 1.0f)) {
                        final Element layoutElement = addChildElement(addChildElement(lblElement, "layout"), "manualLayout");
                        Element xMode = addChildElement(layoutElement, "xMode");
                        xMode.addAttribute("val", "edge");
                        Element yMode = addChildElement(layoutElement, "yMode");
                        yMode.addAttribute("val", "edge");
                        Element xValue = addChildElement(layoutElement, "x");
                        xValue.addAttribute("val", Float.toString(percentValue));
                        Element yValue = addChildElement(layoutElement, "y");
                        yValue.addAttribute("val", Float.toString(dblValue));
                    }

                    if (backgroundId != -1 && backgroundId != Integer.MAX_VALUE) {
                        writeLabelAttrs(lblElement, backgroundId, false, 0);
                    }

                    if (borderId2 != -1 && borderId2 != Integer.MAX_VALUE) {
                        writeFillIndex(lblElement, borderId2);
                    }

                    if (lineId != -1 && lineId != Integer.MAX_VALUE) {
                        writeDefaultLine(lblElement, lineId);
                    }

                    if ((labelPercentId != -1 && labelPercentId != Integer.MAX_VALUE)
                            || (textStyleId != -1 && textStyleId != Integer.MAX_VALUE)) {
						writeLabelProps(lblElement, textStyleId, labelPercentId, null);
                    }

                    if (textRichTextData != null) {
                    	writeRichText(lblElement, 851968, trendlineId, textStyleId, labelPercentId);
                    }

                } 
           }


        }
    }

    private void writeCategoryData(Element serElement, int seriesKey) {
        // Any exception ends category output. Elements already appended to the series stay in
        // place.
        try {
            String categoryRange = getFormulaText(seriesKey);
            // A blank formula means the series gets neither a cat nor an xVal element.
            if (categoryRange == null || categoryRange.trim().equals("")) {
                return;
            }

            String[] catData = this.getCategoryStrings();
            // write category data
            final String formula;
			boolean isMultiLevel = false;
            Element catElement;
			// Types 8 and 4 write x values (xVal) rather than categories.
			if(this.chartType == 8 || this.chartType == 4)  { // x values instead of categories
                final Element xValElement = addChildElement(serElement, "xVal");
				String ref = null;
				if (this.workbook != null) {
					ref = toRangeRef(categoryRange);
				} else {
					ref = categoryRange;
				}
				formula = ref;
				if (formula != null) {
					if (this.isNumericArray(catData)) {
						final String elemName = "numRef";
						final Element numRefElement = addChildElement(xValElement, elemName);
						addChildElement(numRefElement, "f").setText(formula);
						// The cache name comes from the reference name: numRef becomes numCache,
						// strRef becomes strCache, and multiLvlStrRef becomes multiLvlStrCache.
						catElement = addChildElement(numRefElement, elemName.replace("Ref", "Cache"));
                    } else {
						final String elemName = "strRef";
						final Element strRefElement = addChildElement(xValElement, elemName);
						addChildElement(strRefElement, "f").setText(formula);
						catElement = addChildElement(strRefElement, elemName.replace("Ref", "Cache"));
                    }
                } else {
                    // When no reference text is available, the cache is filled from the series'
                    // own label values, under numRef without an f element, or as strLit.
                    final AdjustAttr labelData = ChartUtil.getLabelItem(this.chartModel, this.chartId, seriesKey);
                    catData = ChartHelper.getTexts(this.chartModel, labelData);
					if (this.isNumericArray(catData)) {
						final Element numRefElement = addChildElement(xValElement, "numRef");
						catElement = addChildElement(numRefElement, "numCache");
                    } else {
						catElement = addChildElement(xValElement, "strLit");
					}
                }
            } else {
                final Element catElemt = addChildElement(serElement, "cat");
				String ref = null;
                if (this.workbook != null) {
					ref = toRangeRef(categoryRange);
                } else {
					ref = categoryRange;
                }
				formula = ref;
				if (formula != null) {
					if (this.isNumericArray(catData)) {
						final String elemName = "numRef";
						final Element numRefElement = addChildElement(catElemt, elemName);
						addChildElement(numRefElement, "f").setText(formula);
						catElement = addChildElement(numRefElement, elemName.replace("Ref", "Cache"));
                    } else {
                        // Multi-level categories are detected only for cat, never for xVal.
                        isMultiLevel = this.containsMarker(catData);
						if (isMultiLevel) {
							final String elemName = "multiLvlStrRef";
							final Element strRefElement = addChildElement(catElemt, elemName);
							addChildElement(strRefElement, "f").setText(formula);
							catElement = addChildElement(strRefElement, elemName.replace("Ref", "Cache"));
                        } else {
							final String elemName = "strRef";
							final Element strRefElement = addChildElement(catElemt, elemName);
							addChildElement(strRefElement, "f").setText(formula);
							catElement = addChildElement(strRefElement, elemName.replace("Ref", "Cache"));
                        }
                    }
                } else {
                    final AdjustAttr labelData = ChartUtil.getLabelItem(this.chartModel, this.chartId, seriesKey);
                    catData = ChartHelper.getTexts(this.chartModel, labelData);
					if (this.isNumericArray(catData)) {
						final Element numRefElement = addChildElement(catElemt, "numRef");
						catElement = addChildElement(numRefElement, "numCache");
                    } else {
                    	isMultiLevel = this.containsMarker(catData);
						if (isMultiLevel) {
							final Element strRefElement = addChildElement(catElemt, "multiLvlStrRef");
							catElement = addChildElement(strRefElement, "multiLvlStrCache");
                        } else {
							catElement = addChildElement(catElemt, "strLit");
                        }
                    }
                }
            }
            // With no data, the reference and an empty cache remain, without ptCount.
            if (catData == null || catData.length == 0) {
                return;
            }
            // A formatCode is added only to numCache, only when a fill or format source exists,
            // and never for "General".
            if ((this.bgFill != null || this.formatSource != null) && "numCache".equals(catElement.getName())) {
                final boolean isSourceFormat = CommonKit.read(this.chartModel, this.chartId, 655360, seriesKey, -180) == 1;
                final CellStyle2 formatInfo = BorderEditor.getNumberFormat(this.chartModel, this.chartId, false, isSourceFormat, seriesKey, true);
                if ((formatInfo != null) && formatInfo.hasFormat && ColorParser.hasText(formatInfo.formatCode) && !"General".equals(formatInfo.formatCode)) {
                    addChildElement(catElement, "formatCode").addText(formatInfo.formatCode);
                }
            }
            final Element countElement = addChildElement(catElement, "ptCount");
            if (isMultiLevel) {
                // The count is the position of the first separator, which is the number of entries
                // in the first level. For ["a","b",SEP,"x","y",SEP] this gives 2.
                countElement.addAttribute("val", Integer.toString(indexOfSeparator(catData)));
				Element mlvElement = addChildElement(catElement, "lvl");
                int cnt = 0;
				// The loop stops before the last entry. getCategoryStrings always ends a joined
				// array with a separator, so no empty trailing lvl is opened. For
				// ["a","b",SEP,"x","y",SEP], entries 0..4 are visited, the SEP at 2 opens the
				// second lvl, and the final SEP is skipped.
				int catDataLength = catData.length - 1;
                for (int z = 0; z < catDataLength; z++) {
					if (SEPARATOR.equals(catData[z])) {
						mlvElement = addChildElement(catElement, "lvl");
						cnt = 0;
                    } else {
						// Blank, "Infinity" and "*N/A" entries get no pt, but cnt still advances.
						// The idx values therefore keep each value's position within its level.
						if (ColorParser.hasText(catData[z]) && (!NAN.equals(catData[z])) && (!N_A.equals(catData[z]))) {
							final Element ptElement = addChildElement(mlvElement, "pt");
                            ptElement.addAttribute("idx", String.valueOf(cnt));
                            final Element vElement = addChildElement(ptElement, "v");
                            vElement.setText(catData[z]);
                        }
                        cnt++;
                    }
                }
                return;
            }
            // The count is the full length, so skipped values leave gaps in idx.
            countElement.addAttribute("val", Integer.toString(catData.length));
            int clen = catData.length;
            for (int i = 0; i < clen; i++) {
				if (ColorParser.hasText(catData[i]) && (!NAN.equals(catData[i])) && (!N_A.equals(catData[i]))) {
                    final Element ptElement = addChildElement(catElement, "pt");
                    ptElement.addAttribute("idx", String.valueOf(i));
                    final Element vElement = addChildElement(ptElement, "v");
                    vElement.setText(catData[i]);
                }
            }
        } catch (final Exception e) {
        }
    }

    /**
     * Returns the first separator position. Returns data.length - 1 if there is none, for example
     * 1 for ["a","b"], and 0 for null or empty input.
     */
    public int indexOfSeparator(String[] data) {
        int ind = 0;
        if (data != null) {
            for (ind = 0; ind < data.length - 1; ind++) {
                if (SEPARATOR.equals(data[ind])) {
                    break;
                }
            }
            return ind;
        }
        return ind;

    }

    public String[] getCategoryStrings() {
    	// Radar charts (type 3) pass a flag when choosing the category series.
    	final boolean isRadar = this.chartType == 3;
        final int catIndex = BorderEditor.getCategorySeriesIndex(this.chartModel, this.chartId, isRadar);
        final String[][] data = BorderEditor.getCategoryValues(this.chartModel, this.chartId, catIndex);
        if (data != null && data.length > 0) {
            // A single level is returned without a separator, so it is not treated as multi-level.
            if (data.length == 1) {
                return data[0];
            }
            // levels are joined into one array, each followed by a separator
            final ArrayList catList = new ArrayList();
            int len = data.length;
            for (int i = 0; i < len; i++) {
                // Null levels are skipped entirely, including their separator.
                if (data[i] != null) {
                    int size = data[i].length;
                    for (int j = 0; j < size; j++) {
                        catList.add(data[i][j]);
                    }
                    catList.add(SEPARATOR);
                }
            }
            return (String[]) catList.toArray(new String[catList.size()]);
        }

        return null;
    }

	private String getFormulaText(int index) {
		String expr = null;
		SheetModel2 book = workbook;
		AdjustAttr item = ChartUtil.getLabelItem(chartModel, chartId, index);
		int count = ChartHelper.getFlags(item);
		if (BitFlags.isSet(count, 0x1)) {
			SeriesRefAttr ref = ChartHelper.getRefAttr(item, 16237, chartModel, chartId);
			int flags = ref.getFlags();
			if ((flags & 0x10000) != 0) {
				String ownerName = book == null ? "" : book.getSheet().getName();
				if (ownerName.equalsIgnoreCase(ref.getChartName())) {
					// Keeping only the low 16 bits turns 0x10010 into 0x0010. The result is
					// written back into the ref, so the change outlasts this call and later reads
					// of the same handle see it.
					flags &= 0xFFFF;
					ref.setFlags(flags);
				}
			}
			// With bit 0x10 set and an export context present, or with any 0x60000 bit set, no
			// range formula is built. expr stays null, so the literal fallback below decides the
			// result.
			if (BitFlags.isSet(flags, 0x10) && chartContext != null
					|| (flags & 0x60000) != 0) {
			} else if (book == null) {
				expr = formatRangeRef(ref);
			} else if (dataType != -1) {
				expr = ChartHelper.formatRangeRefAt(ref, chartModel, dataType, book);
			} else {
				expr = ChartHelper.formatRangeRef(ref, book);
			}
		}
		if (expr == null) {
			String[] arr = ChartHelper.getTexts(chartModel, item);
			if (arr != null && arr.length > 0) {
				expr = buildArrayLiteral(arr);
			}
		}
		// An empty formula is reported as null, the same as no formula.
		return expr == null || expr.length() == 0 ? null : expr;
	}

	/**
	 * Returns an empty string, not "={}", for null or empty input. Numeric arrays are joined as
	 * they are, so {"1","2.5"} gives ={1,2.5}.
	 */
	private String buildArrayLiteral(String[] values) {
		StringBuffer buf = new StringBuffer();
		if (values != null && values.length > 0) {
			buf.append("={");
			if (isNumericArray(values)) {
				final int len = values.length;
				for (int i = 0; i < len; i++) {
					buf.append(values[i]);
					if (i < values.length - 1) {
						buf.append(",");
					}
				}
			} else {
				final int len = values.length;
				for (int i = 0; i < len; i++) {
					// An entry is quoted unless it already starts with a double quote. A null
					// entry is appended by StringBuffer as the text null, inside quotes.
					boolean needQuote = values[i] == null || values[i].length() == 0
							|| values[i].length() > 0 && values[i].charAt(0) != '"';
					if (needQuote) {
						buf.append('"');
					}
					buf.append(values[i]);
					if (needQuote) {
						buf.append('"');
					}
					if (i < values.length - 1) {
						buf.append(",");
					}
				}
			}
			buf.append("}");
		}
		return buf.toString();
	}

	private boolean isNumericArray(String[] entries) {
		if (entries == null || entries.length == 0) {
			return false;
		}
		final int len = entries.length;
		for (int i = 0; i < len; i++) {
			// Entries rejected by hasText, and "*N/A", do not make the array non-numeric. They are
			// later emitted unquoted between commas.
			if (!ColorParser.hasText(entries[i]) || "*N/A".equals(entries[i])) {
				continue;
			}
			// A trailing f or F marks the array as text, whatever isNumeric says about values like
			// "1.5f".
			if (entries[i].endsWith("f") || entries[i].endsWith("F")) {
				return false;
			}
			if (!text.chinese.ChineseUtils.isNumeric(entries[i])) {
				return false;
			}
		}
		return true;
	}

	private boolean containsMarker(String[] entries) {
		if (entries == null || entries.length == 0) {
			return false;
		}
		for (String entry : entries) {
			// Matches only an entry exactly equal to the marker; case and surrounding text matter.
			if ("&sxmk&".equals(entry)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Point values come from loadErrorValues. Any exception is swallowed, leaving whatever
	 * elements were already added under parent.
	 */
	private void writeBubbleSizes(Element parent, int colIndex) {
		try {
			Element wrapper = addChildElement(parent, "bubbleSize");
			String formula = getBubbleSizeRef(colIndex);
			Element container;
			// With a formula the values go in numRef/numCache, and without one in numLit.
			if (formula != null) {
				Element refNode = addChildElement(wrapper, "numRef");
				Element fNode = addChildElement(refNode, "f");
				fNode.setText(formula);
				container = addChildElement(refNode, "numCache");
			} else {
				container = addChildElement(wrapper, "numLit");
			}
			writeFormatCode(container, colIndex);
			Element ptCount = addChildElement(container, "ptCount");
			boolean isRows = chartType == 3;
			int count = BorderEditor.countCategories(chartModel, chartId, isRows);
			double[] values = BorderEditor.getSizeValues(chartModel, chartId, colIndex, count);
			int total = values.length;
			// ptCount is the full array length, including NaN points that get no pt. The idx
			// values therefore keep their row positions and may have gaps.
			setElementValue(ptCount, String.valueOf(total));
			for (int rowIndex = 0; rowIndex < total; rowIndex++) {
				if (Double.isNaN(values[rowIndex])) {
					continue;
				}
				Element ptNode = addChildElement(container, "pt");
				ptNode.addAttribute("idx", String.valueOf(rowIndex));
				Element vNode = addChildElement(ptNode, "v");
				vNode.setText(Double.toString(values[rowIndex]));
			}
		} catch (Exception e) {
			return;
		}
	}

	private void writeValues(Element parent, int colIndex) {
		try {
			String tagName = "val";
			// Chart types 4 and 8 use yVal, all others val.
			if (chartType == 4 || chartType == 8) {
				tagName = "yVal";
			}
			Element wrapper = addChildElement(parent, tagName);
			Element refNode = addChildElement(wrapper, "numRef");
			// An f element is always written, and it stays empty when getValueRef returns null.
			Element fNode = addChildElement(refNode, "f");
			String formula = getValueRef(colIndex);
			if (formula != null) {
				fNode.setText(formula);
			}
			Element container = addChildElement(refNode, "numCache");
			writeFormatCode(container, colIndex);
			Element ptCount = addChildElement(container, "ptCount");
			boolean isRows = chartType == 3;
			int count = BorderEditor.countCategories(chartModel, chartId, isRows);
			double[] values = BorderEditor.getSeriesValues(chartModel, chartId, colIndex, count);
			int total = values.length;
			setElementValue(ptCount, String.valueOf(total));
			for (int rowIndex = 0; rowIndex < total; rowIndex++) {
				// Infinite values are skipped here as well as NaN, unlike in writeBubbleSizes.
				if (Double.isNaN(values[rowIndex]) || Double.isInfinite(values[rowIndex])) {
					continue;
				}
				Element ptNode = addChildElement(container, "pt");
				ptNode.addAttribute("idx", String.valueOf(rowIndex));
				Element vNode = addChildElement(ptNode, "v");
				vNode.setText(Double.toString(values[rowIndex]));
				// For chart type 3 with subtype 2 or 5, the first series' finite values are added
				// to scale. For example, points 2, NaN and 5 add 7.
				if (chartType == 3 && (chartSubType == 2 || chartSubType == 5)
						&& colIndex == 0) {
					scale += values[rowIndex];
				}
			}
		} catch (Exception e) {
			return;
		}
	}

	private void writeSeriesStyle(Element parent, int colIndex) throws Exception {
		// fillMode 1 with borderMode from 0 to 15 is handled entirely by the range variant, which
		// also writes the shadow.
		if (fillMode == 1 && borderMode >= 0 && borderMode <= 15) {
			writeSeriesStyleRange(parent, colIndex, fillMode, borderMode);
			return;
		}
		int itemIndex = CommonKit.read(chartModel, chartId, 655360, colIndex, 66);
		// Type 4 gets no fill, and type 2 gets one only with subtype 6.
		if ((chartType != 2 || chartSubType == 6) && chartType != 4) {
			int nullFlag = CommonKit.read(chartModel, 268435479, itemIndex, -210);
			if (autoColor && (nullFlag == -1 || nullFlag == 0)) {
				if (!dirty) {
					Color fillColor = ChartColors.getSeriesColor(colIndex, colorScheme2, borderMode, fillMode, alphaBase);
					Object[] imgHolder = new Object[3];
					Paint paint = BitFields.getFillPaint(fillType, fillColor, null, is3D,
							chartType == 1, imgHolder);
					writeFill(parent, paint, imgHolder);
				}
			} else if (itemIndex == -1 || nullFlag == 0) {
				writeFillProperties(parent, ChartColors.getSeriesColor(colIndex, colorScheme2,
						borderMode, fillMode));
			} else {
				if (is3D && autoColor && chartType != 3) {
					Color fillColor = ChartColors.getSeriesColor(colIndex, colorScheme2, borderMode, fillMode, alphaBase);
					Paint paint = BitFields.getFillPaint(fillType, fillColor, null, is3D,
							chartType == 1, new Object[3]);
					// Stores alpha as a transparency percentage using integer division. Alpha 255
					// gives 0, 128 gives 50 (100 - 12800/255), and 0 gives 100. This changes the
					// model's attribute table, not just the output.
					if (paint != null && paint instanceof Color solidColor) {
						// store the paint's alpha as a transparency percentage
						CellAttributes3.setTransparency(chartModel.getBinder()
								.getAttrTable(), 268435479, itemIndex, 100
								- (solidColor.getAlpha() * 100 / 255));
					}
				}
				// This runs after the transparency above has been stored in the attribute table
				// for itemIndex.
				writeFillIndex(parent, itemIndex);
				if (CellAttributes3.getFillType(chartModel.getBinder().getAttrTable(),
							268435479, itemIndex) == 1 && CellAttributes3
								.getGradientVariant(chartModel.getBinder().getAttrTable(),
								268435479, itemIndex) == -1) {
					if (autoColor) {
						if (!dirty) {
							Color fillColor = ChartColors.getSeriesColor(colIndex, colorScheme2,
									borderMode, fillMode, alphaBase);
							Object[] imgHolder = new Object[3];
							Paint paint = BitFields.getFillPaint(fillType, fillColor,
									null, is3D, chartType == 1, imgHolder);
							writeFill(parent, paint, imgHolder);
						}
					} else {
						writeFillProperties(parent, ChartColors.getSeriesColor(colIndex,
								colorScheme2, borderMode, fillMode));
					}
				}
			}
		}
		int lineIndex = CommonKit.read(chartModel, chartId, 655360, colIndex, 72);
		int lineFlag = CommonKit.read(chartModel, 268435487, lineIndex, -155);
		int defaultVal = CommonKit.getStyleValue(chartModel, 268435487, lineIndex, -151, false);
		if (autoColor && (lineFlag == -1 || lineFlag == 0)) {
			if (dirty && chartType != 3 && chartType != 6) {
				if (chartType == 4 && chartSubType == 0) {
					writeLineProperties(parent, "none");
				}
			} else {
				Color lineColor = ChartColors.getSeriesColor(colIndex, colorScheme2,
						borderMode, fillMode, alphaBase);
				int opacity = BitFields.getLineType(fillType);
				if (chartType == 2 && chartSubType != 6 || chartType == 4
						|| chartType == 7 && chartSubType != 2) {
					Color strokeColor = BitFields.getBorderColor(fillType, lineColor);
					int thickness = BitFields.getBorderWidth(fillType);
					// Type 4 subtype 0 keeps its stroke colour only when the series flag is 1 and
					// lineFlag is -1.
					if (chartType == 4 && chartSubType == 0) {
						int v1 = CommonKit.getItemAttr(chartModel, chartId, 655360, colIndex, 16397, false);
						if (v1 != 1 || lineFlag != -1) {
							strokeColor = null;
						}
					}
					writeBorder(parent, opacity, strokeColor, thickness);
				} else if (chartType == 13 && (chartSubType == 1 || chartSubType == 3)) {
					int thickness = BitFields.getLineWidth(fillType);
					writeBorder(parent, opacity, lineColor, thickness);
				} else if (chartType != 13) {
					Color strokeColor = BitFields.getLineColor(fillType, lineColor, is3D);
					int thickness = BitFields.getLineWidth(fillType);
					// Type 10 writes a border only when a line colour exists. Type 13 with subtype
					// other than 1 or 3 writes none.
					if (chartType != 10 || strokeColor != null) {
						writeBorder(parent, opacity, strokeColor, thickness);
					}
				}
			}
		} else if (lineIndex == -1 || lineFlag == 0) {
			if (chartType == 2) {
				// Line colours use the base colour entry eight places on; for example, series 2
				// takes entry 10.
				Color nullColor = ChartColors.getSeriesColor(colIndex + 8, colorScheme2, borderMode, fillMode);
				writeSolidLine(parent, nullColor);
			} else if (chartType == 4) {
				int v1 = CommonKit.getItemAttr(chartModel, chartId, 655360, colIndex, 16397, false);
				if (chartSubType != 0 || v1 == 1) {
					Color nullColor = ChartColors.getSeriesColor(colIndex + 8, colorScheme2, borderMode, fillMode);
					writeSolidLine(parent, nullColor);
				} else {
					writeLineProperties(parent, "none");
				}
			}
		} else if (lineFlag != 2 || defaultVal != Integer.MAX_VALUE) {
			writeDefaultLine(parent, lineIndex);
		} else if ((chartType == 2 && chartSubType != 6) || chartType == 4
				|| chartType == 7 && chartSubType != 2 || chartType == 9) {
			writeLine(parent, lineIndex, ChartColors.getSeriesColor(colIndex, colorScheme2,
					borderMode, fillMode, alphaBase));
		} else {
			writeDefaultLine(parent, lineIndex);
		}
		int shadowVal = CommonKit.read(chartModel, chartId, 655360, colIndex, -182);
		// A shadow is written only for the exact value 1.
		boolean shadow = shadowVal == 1;
		if (shadow) {
			writeShadow(parent, true);
		}
	}

	/**
	 * palette and subtype receive fillMode and borderMode, so getBaseColor gets them in the same
	 * order as in writeSeriesStyle. Chart types in neither list get nothing written.
	 */
	private void writeSeriesStyleRange(Element parent, int colIndex, int palette, int subtype)
			throws Exception {
		if (chartType == 0 || chartType == 1 || (chartType == 2 && chartSubType == 6)
				|| chartType == 5 || chartType == 8 || chartType == 3 || chartType == 6
				|| chartType == 7 && chartSubType == 2 || chartType == 10 || chartType == 11
				|| chartType == 12) {
			int itemIndex = CommonKit.read(chartModel, chartId, 655360, colIndex, 66);
			// Both -1 and Integer.MAX_VALUE mean no item is stored.
			if (itemIndex == -1 || itemIndex == Integer.MAX_VALUE) {
				if (!dirty) {
					Color fillColor = ChartColors.getSeriesColor(colIndex, colorScheme2, subtype, palette);
					writeFillProperties(parent, NameUtils.toHexColor(fillColor));
				}
			} else {
				writeFillIndex(parent, itemIndex);
			}
			int lineIndex = CommonKit.read(chartModel, chartId, 655360, colIndex, 72);
			if (lineIndex == -1 || lineIndex == Integer.MAX_VALUE) {
				// With no line item, "none" is written unless the subtype is 9 or the chart is 3D.
				if (subtype != 9 && !is3D) {
					writeLineProperties(parent, "none");
				}
			} else {
				writeDefaultLine(parent, lineIndex);
			}
			int shadowVal = CommonKit.read(chartModel, chartId, 655360, colIndex, -182);
			boolean shadow = shadowVal == 1;
			if (shadow) {
				writeShadow(parent, true);
			}
		} else if (chartType == 2 || chartType == 4 || chartType == 7 && chartSubType != 2
				|| chartType == 9) {
			int lineIndex = CommonKit.read(chartModel, chartId, 655360, colIndex, 72);
			if (chartType == 4 && chartSubType == 0) {
				int lineFlag = CommonKit.read(chartModel, 268435487, lineIndex, -155);
				if (lineFlag == 0 || lineFlag == -1) {
					writeLineStyle(parent, lineFlag);
				} else {
					writeDefaultLine(parent, lineIndex);
				}
			} else if (lineIndex == -1) {
				Color lineColor = ChartColors.getSeriesColor(colIndex, colorScheme2, subtype,
						palette);
				writeSolidLine(parent, lineColor);
			} else {
				Color lineColor = ChartColors.getSeriesColor(colIndex, colorScheme2, subtype,
						palette);
				writeLine(parent, lineIndex, lineColor);
			}
		}
	}

	/**
	 * Reuses an existing spPr but appends a new ln on every call. lineFlag 0 gives black, 2 gives
	 * blue and -1 gives noFill. Any other value leaves an empty ln.
	 */
	private void writeLineStyle(Element parent, int lineFlag) {
		Element spPr = parent.element("spPr");
		if (spPr == null) {
			spPr = addChildElement(parent, "spPr");
		}
		Element ln = spPr.addElement(new QName("ln", drawingNamespace));
		if (lineFlag == 0) {
			Element solidFill = ln.addElement(new QName("solidFill", drawingNamespace));
			Element srgbElement = solidFill.addElement(new QName("srgbClr", drawingNamespace));
			srgbElement.addAttribute("val", "000000");
			ln.addAttribute("w", ColorNames.LINE_WIDTHS[0]);
			Element prstDash = ln.addElement(new QName("prstDash", drawingNamespace));
			prstDash.addAttribute("val", ColorNames.DASH_TYPES[0]);
		} else if (lineFlag == 2) {
			Element solidFill = ln.addElement(new QName("solidFill", drawingNamespace));
			Element srgbElement = solidFill.addElement(new QName("srgbClr", drawingNamespace));
			srgbElement.addAttribute("val", "0000ff");
			ln.addAttribute("w", ColorNames.LINE_WIDTHS[0]);
			Element prstDash = ln.addElement(new QName("prstDash", drawingNamespace));
			prstDash.addAttribute("val", ColorNames.DASH_TYPES[0]);
		} else if (lineFlag == -1) {
			ln.addAttribute("w", ColorNames.LINE_WIDTHS[1]);
			ln.addElement(new QName("noFill", drawingNamespace));
		}
	}

	private String getBubbleSizeRef(int colIndex) {
		String expr = null;
		String sheetName = workbook == null ? "" : workbook.getSheet().getName();
		if (sheetName == null) {
			sheetName = "";
		}
		AdjustAttr item = ChartUtil.getLabelItem(chartModel, chartId, colIndex);
		int count = ChartHelper.getFlags(item);
		if (BitFlags.isSet(count, 0x2)) {
			SeriesRefAttr ref = ChartHelper.getRefAttr(item, 16239, chartModel, chartId);
			if (ref != null) {
				int flags = ref.getFlags();
				// Same flag stripping as in getFormulaText, written back into the ref.
				if ((flags & 0x10000) != 0 && sheetName.equalsIgnoreCase(ref.getChartName())) {
					flags &= 0xFFFF;
					ref.setFlags(flags);
				}
				if (!BitFlags.isSet(flags, 0x10) && (flags & 0x60000) == 0) {
					if (workbook == null) {
						// Without a workbook the standalone form is returned as it is, bypassing
						// toRangeRef.
						return formatRangeRef(ref);
					}
					if (dataType != -1) {
						expr = ChartHelper.formatRangeRefAt(ref, chartModel, dataType, workbook);
					} else {
						expr = ChartHelper.formatRangeRef(ref, workbook);
					}
				}
			}
		}
		if (expr == null) {
			// no usable reference: write the cached sizes as an array literal
			double[] sizes = ChartHelper.getValues(chartModel, item, 32760);
			if (sizes == null || sizes.length <= 0) {
				return null;
			}
			StringBuffer buf = new StringBuffer();
			buf.append("={");
			final int len = sizes.length;
			for (int i = 0; i < len; i++) {
				// NaN is written as zero, so the literal keeps one entry per point.
				if (!Double.isNaN(sizes[i])) {
					buf.append(ChartHelper.formatNumber(sizes[i]));
				} else {
					buf.append(ChartHelper.formatNumber(0.0));
				}
				if (i < len - 1) {
					buf.append(",");
				}
			}
			buf.append("}");
			expr = buf.toString();
		}
		return toRangeRef(expr);
	}

	private String getValueRef(int colIndex) {
		String expr = null;
		String sheetName = workbook == null ? "" : workbook.getSheet().getName();
		if (sheetName == null) {
			sheetName = "";
		}
		AdjustAttr item = ChartUtil.getLabelItem(chartModel, chartId, colIndex);
		int count = ChartHelper.getFlags(item);
		if (BitFlags.isSet(count, 0x2)) {
			SeriesRefAttr ref = ChartHelper.getRefAttr(item, 16238, chartModel, chartId);
			int flags = ref.getFlags();
			// Only the exact value 0x40000 yields "#REF!". The same bit combined with others goes
			// on to the checks below.
			if (flags == 0x40000) {
				return "#REF!";
			}
			if ((flags & 0x10000) != 0 && sheetName.equalsIgnoreCase(ref.getChartName())) {
				flags &= 0xFFFF;
				ref.setFlags(flags);
			}
			if (BitFlags.isSet(flags, 0x10) && chartContext != null
					|| (flags & 0x60000) != 0) {
			} else if (workbook == null) {
				return formatRangeRef(ref);
			} else if (dataType != -1) {
				expr = ChartHelper.formatRangeRefAt(ref, chartModel, dataType, workbook);
			} else {
				// The ref's chart name is set to the workbook name only while formatting, then
				// restored. If formatRangeRef throws, the ref keeps the workbook name.
				String chartName = null;
				if (!sheetName.equals(ref.getChartName())) {
					chartName = ref.getChartName();
					ref.setChartName(sheetName);
				}
				expr = ChartHelper.formatRangeRef(ref, workbook);
				if (chartName != null) {
					ref.setChartName(chartName);
				}
			}
		}
		if (expr == null) {
			double[] values = ChartHelper.getValues(chartModel, item, 32760);
			if (values != null && values.length > 0) {
				StringBuffer buf = new StringBuffer();
				buf.append("={");
				final int len = values.length;
				for (int i = 0; i < len; i++) {
					if (!Double.isNaN(values[i])) {
						buf.append(ChartHelper.formatNumber(values[i]));
					} else {
						buf.append(ChartHelper.formatNumber(0.0));
					}
					if (i < len - 1) {
						buf.append(",");
					}
				}
				buf.append("}");
				expr = buf.toString();
			}
		}
		if (expr == null) {
			return null;
		}
		// a single relative sheet-qualified cell gets an absolute address
		if (expr.indexOf(':') == -1 && expr.indexOf('!') != -1 && expr.indexOf('$') == -1) {
			int pos1 = expr.indexOf("'");
			if (pos1 == -1) {
				if (expr.startsWith("=")) {
					pos1 = 1;
				} else {
					pos1 = 0;
				}
			}
			int pos2 = expr.indexOf("!");
			if (pos1 == -1 || pos2 == -1 || pos1 >= pos2) {
			} else {
				// sn starts at the opening quote when there is one, so "='My Sheet'!A1" keeps the
				// quotes. Without a quote the leading '=' is skipped, so "=Sheet1!A1" gives
				// Sheet1.
				String sn = expr.substring(pos1, pos2);
				if (ColorParser.hasText(sn)) {
					String cr = expr.substring(pos2 + 1);
					if (ColorParser.hasText(cr)) {
						String abs = formatCellRef(cr);
						if (abs != null) {
							return sn + "!" + abs;
						}
					}
				}
			}
		}
		return toRangeRef(expr);
	}

	private String toRangeRef(String ref) {
		if (ref == null) {
			return null;
		}
		int pos1 = ref.indexOf("!");
		int pos2 = ref.indexOf('$');
		// Continues only when there is a '!' and either no '$' or a first '$' before the '!'. A
		// reference already holding '$' after the '!' gives null.
		if (pos1 == -1 || pos2 >= pos1) {
			return null;
		}
		// rewrite each sheet-qualified part of the list with an absolute address
		StringTokenizer st = new StringTokenizer(ref, ",");
		String result = "";
		int tokenCount = st.countTokens();
		while (st.hasMoreElements()) {
			String token = st.nextToken();
			pos1 = token.indexOf("'");
			if (pos1 == -1) {
				if (token.startsWith("=")) {
					pos1 = 1;
				} else {
					pos1 = 0;
				}
			}
			// pos2 points just past the '!'. A token with no '!', or whose text before the '!' is
			// shorter than two characters, is dropped. For example, "=A!B1" is dropped, while
			// "=S1!B1" keeps "S1!".
			pos2 = token.indexOf("!") + 1;
			if (pos1 < 0 || pos1 + 2 >= pos2) {
				continue;
			}
			String sn = token.substring(pos1, pos2);
			String addr = formatCellRef(token.substring(pos2));
			// Every kept part except the last counted one is followed by a comma.
			if (tokenCount > 1) {
				result = result + sn + addr + ",";
				tokenCount--;
				continue;
			}
			result = result + sn + addr;
		}
		// Several parts are wrapped in parentheses, so "=S1!A1,S1!B2" becomes "(S1!…,S1!…)" with
		// each address made absolute.
		if (result.indexOf(",") != -1) {
			result = "(" + result + ")";
		}
		if (ColorParser.hasText(result)) {
			return result;
		}
		return null;
	}

	/**
	 * Returns null when there is no workbook or the text does not parse as a reference.
	 */
	private String formatCellRef(String cellRef) {
		if (workbook == null) {
			return null;
		}
		CellRange ref = CellReferenceParser.parseReferenceDefault(cellRef, workbook);
		if (ref == null) {
			return null;
		}
		int row1 = ref.startRow;
		int rowDiff = ref.endRow - row1;
		int col1 = ref.startColumn;
		int colDiff = ref.endColumn - col1;
		// Passes the size instead of the end corner. For example, B2:D5 goes in as 3 columns by 4
		// rows.
		return SheetUtils.getRefText(0, 0, col1, row1, colDiff + 1, rowDiff + 1, true, false);
	}

	private void writeDataLabels(Element parent, int seriesIndex, int ptIndex) {
		boolean isSet = false;
		int defaultVal = CommonKit.read(chartModel, chartId, 196608, 31, -134);
		// -1 and Integer.MAX_VALUE mean the chart has no label default.
		if (defaultVal != -1 && defaultVal != Integer.MAX_VALUE) {
			isSet = BitFlags.extractBits(0, 5, defaultVal) != 0;
		}
		int dlblIndex = CommonKit.read(chartModel, chartId, 655360, seriesIndex, 31, -134);
		if (dlblIndex == -1 || dlblIndex == Integer.MAX_VALUE) {
			if (isSet) {
				dlblIndex = defaultVal;
			}
		} else if (!BitFlags.isSet(dlblIndex, 6)) {
			if (isSet) {
				dlblIndex |= defaultVal;
			}
		}
		if (dlblIndex != -1 && dlblIndex != Integer.MAX_VALUE) {
			if (chartType == 8) {
				// Clears the 0x08 and 0x80 bits, so 0xFF becomes 0x77.
				dlblIndex &= 0x77;
			}
			// A value of zero still writes dLbls, but only with the per-point items.
			if (dlblIndex != 0) {
				Element dLblsNode = addChildElement(parent, "dLbls");
				int fillIndex = CommonKit.read(chartModel, chartId, 655360, seriesIndex, 67);
				int fillFlag = CommonKit.read(chartModel, 268435479, fillIndex, -210);
				if (autoColor && (fillFlag == -1 || fillFlag == 0)) {
					Color fillColor = ChartColors.getSeriesColor(seriesIndex, colorScheme2, borderMode,
							fillMode, alphaBase);
					Object[] holder = new Object[3];
					Paint paint = BitFields.getLabelPaint(fillType, fillColor, holder);
					writeFill(dLblsNode, paint, holder);
				} else if (fillIndex != -1 && fillIndex != Integer.MAX_VALUE) {
					writeFillIndex(dLblsNode, fillIndex);
				}
				int lineIndex = CommonKit.read(chartModel, chartId, 655360, seriesIndex, 73);
				int lineFlag = CommonKit.read(chartModel, 268435487, lineIndex, -155);
				if (autoColor && (lineFlag == -1 || lineFlag == 0)) {
					Color lineColor = ChartColors.getSeriesColor(seriesIndex, colorScheme2, borderMode,
							fillMode, alphaBase);
					lineColor = BitFields.getLabelBorderColor(fillType, lineColor);
					writeBorder(dLblsNode, 0, lineColor, 1);
				} else if (lineIndex != -1 && lineIndex != Integer.MAX_VALUE) {
					writeDefaultLine(dLblsNode, lineIndex);
				}
				int fontColor = CommonKit.read(chartModel, chartId, 655360, seriesIndex, 10);
				// A missing font colour falls back to colorScheme. With autoColor and no scheme
				// colour, the nearest palette index to the series colour is used.
				if (fontColor == -1) {
					fontColor = colorScheme;
					if (autoColor && fontColor == -1) {
						Color fc = ChartColors.getSeriesColor(seriesIndex, colorScheme2, borderMode,
								fillMode, alphaBase);
						fontColor = findColorIndex(17, fc);
					}
				}
				int fontHandle = CommonKit.read(chartModel, chartId, 655360, seriesIndex, 26);
				writeLabelProps(dLblsNode, fontColor, fontHandle, null);
				boolean isVertical = CommonKit.read(chartModel, chartId, 655360, seriesIndex, -175) == 1;
				int rotation = CommonKit.read(chartModel, chartId, 655360, seriesIndex, 25);
				writeLabelAttrs(dLblsNode, rotation, isVertical, dlblIndex);
				writeDataLabels(dLblsNode, seriesIndex, dlblIndex, ptIndex);
				initSeries(dLblsNode);
			} else {
				Element dLblsNode = addChildElement(parent, "dLbls");
				writeDataLabels(dLblsNode, seriesIndex, dlblIndex, ptIndex);
			}
		}
	}

// language tag written on paragraph end runs

	/**
	 * Write data label for an element.
	 */
	private void writeDataLabels(Element owner, int ser, int flag, int count) {
		//first of all, check position
		int mid = CommonKit.read(chartModel, chartId, 655360, ser, 16577);
		String posStr = getDataLabelPosition(mid);
		//1. write individual labels of each point
		if (autoColor && count > 0)
			writeIndividualLabels(owner, ser, flag, count);

		//2. alternatively, write the labels overridden at single points
		else {
			writeLabelOverrides(owner,ser,flag,posStr);
		}

		//3. at last, write position
		if (ColorParser.hasText(posStr))
			setElementValue(addChildElement(owner, "dLblPos"), posStr);

		boolean b = CommonKit.isBitSet(flag, 5);
		setElementValue(addChildElement(owner, "showLegendKey"), String.valueOf(b ? 1 : 0));
		b = CommonKit.isBitSet(flag, 2);
		setElementValue(addChildElement(owner, "showVal"), String.valueOf(b ? 1 : 0));
		b = CommonKit.isBitSet(flag, 1);
		setElementValue(addChildElement(owner, "showCatName"), String.valueOf(b ? 1 : 0));
		b = CommonKit.isBitSet(flag, 0);
		setElementValue(addChildElement(owner, "showSerName"), String.valueOf(b ? 1 : 0));
		b = CommonKit.isBitSet(flag, 3);
		setElementValue(addChildElement(owner, "showPercent"), String.valueOf(b ? 1 : 0));
		b = CommonKit.isBitSet(flag, 4);
		setElementValue(addChildElement(owner, "showBubbleSize"), String.valueOf(b ? 1 : 0));
		String sep = CommonKit.getStringValue(chartModel, chartId, 655360, ser, 31, 125);
		if (!ColorParser.hasText(sep))
			sep = CommonKit.getObjectSubText(chartModel, chartId, 196608, 31, 125);
		if (sep != null && !sep.equals(""))
			addChildElement(owner, "separator").setText(sep);
		int pieLabelPos = CommonKit.read(chartModel, chartId, 655360, ser, -180);
		boolean pieLink = pieLabelPos == 1;
		int prop = pieLink ? 16422 : 16423;
		boolean showLat = CommonKit.read(chartModel, chartId, 196608, prop) != 0;

		setElementValue(addChildElement(owner, "showLeaderLines"), showLat ? "1" : "0");
		if (chartType != 3 && chartType < 10 && showLat) {
			Element extEle = addChildElement(addChildElement(owner, "extLst"), "ext");
			extEle.addAttribute("uri", "{CE6537A1-D6FC-4f65-9D91-7224C49458BB}");
			Namespace ns = new Namespace("c15", "http://schemas.microsoft.com/office/drawing/2012/chart");
			extEle.add(ns);
			Element llEle = extEle.addElement(new QName("showLeaderLines", ns));
			llEle.addAttribute("val", showLat ? "1" : "0");
		}
	}

	private void writeIndividualLabels(Element owner, int ser, int flag, int count) {
		int[] ids = ChartUtil.getIdsByLevel(chartModel, chartId, ser);
		for (int i = 0; i < count; i++) {
			int pid = (ser << 16) + i;
			int pos;
			pos = CommonKit.read(chartModel, chartId, 327680, pid, 31);
			if (pos == -1 || pos == Integer.MAX_VALUE) {
				pos = CommonKit.read(chartModel, chartId, 655360, ser, 31);
				if (pos == -1 || pos == Integer.MAX_VALUE)
					pos = CommonKit.read(chartModel, chartId, 196608, 31);
			}
			int visibility;
			visibility = CommonKit.read(chartModel, 268435491, pos, -134);

			if (chartType == 8)
				visibility &= 0x77;
			Element dlb = addChildElement(owner, "dLbl");
			Element idx = addChildElement(dlb, "idx");
			idx.addAttribute("val", Integer.toString(pid & 0xffff));
			float x = CommonKit.getIndexedFloatAttr(chartModel, chartId, 327680, pid, 16447);
			float y = CommonKit.getIndexedFloatAttr(chartModel, chartId, 327680, pid, 16448);
			if (chartType == 3 || chartType == 6) {
				if (x > -1.0f && x < 1.0f && y > -1.0f && y < 1.0f) {
					Element layout = addChildElement(dlb, "layout");
					Element manual = addChildElement(layout, "manualLayout");
					Element xEle = addChildElement(manual, "x");
					xEle.addAttribute("val", Float.toString(x));
					Element yEle = addChildElement(manual, "y");
					yEle.addAttribute("val", Float.toString(y));
				}
			}
			int txpr;
			txpr = CommonKit.read(chartModel, chartId, 327680, pid, 25);
			if (txpr == -1 || txpr == Integer.MAX_VALUE)
				txpr = CommonKit.read(chartModel, chartId, 655360, ser, 25);
			if (txpr != -1 && txpr != Integer.MAX_VALUE)
				writeLabelAttrs(dlb, txpr, false, visibility);
			int fill = CommonKit.read(chartModel, chartId, 327680, pid, 69);
			if (fill == -1 || fill == Integer.MAX_VALUE)
				fill = CommonKit.read(chartModel, chartId, 655360, ser, 67);
			int fillType = CommonKit.read(chartModel, 268435479, fill, -210);
			if (autoColor && (fillType == -1 || fillType == 0)) {
				Color color = ChartColors.getAutoColor(pid & 0xffff, count - 1, borderMode, fillMode,
						alphaBase);
				Object[] param = new Object[3];
				writeFill(dlb, BitFields.createPaint(this.fillType, color, param), param);
			} else if (fill != -1 && fill != Integer.MAX_VALUE)
				writeFillIndex(dlb, fill);

			int border = CommonKit.read(chartModel, chartId, 327680, pid, 75);
			if (border == -1 || border == Integer.MAX_VALUE)
				border = CommonKit.read(chartModel, chartId, 655360, ser, 73);
			int bpr = CommonKit.read(chartModel, 268435487, border, -155);
			if (autoColor && (bpr == -1 || bpr == 0)) {
				Color color = ChartColors.getAutoColor(pid & 0xffff, count - 1, this.borderMode, fillMode,
						alphaBase);
				Color bc = BitFields.getLineColor(this.fillType, color);
				writeBorder(dlb, 0, bc, 1);
			} else if (border != -1 && border != Integer.MAX_VALUE)
				writeDefaultLine(dlb, border);
			int clrIndex = CommonKit.read(chartModel, chartId, 327680, pid, 10);
			if (clrIndex == -1 || clrIndex == Integer.MAX_VALUE) {
				clrIndex = CommonKit.read(chartModel, chartId, 655360, ser, 10);
				if (clrIndex == -1 || clrIndex == Integer.MAX_VALUE)
					clrIndex = colorScheme;
			}
			if (autoColor && clrIndex == -1) {
				Color color = ChartColors.getAutoColor(pid & 0xffff, count - 1, borderMode, fillMode,
						alphaBase);
				int clrIdx = findColorIndex(17, color);
				clrIndex = clrIdx;
			}
			int txpr2 = CommonKit.read(chartModel, chartId, 327680, pid, 26);
			if (txpr2 == -1 || txpr2 == Integer.MAX_VALUE)
				txpr2 = CommonKit.read(chartModel, chartId, 655360, ser, 26);
			// plain label properties unless the point has its own rich text
			if (BitFlags.indexOf(ids, pid) < 0 || !writeRichText(dlb, 327680, pid, clrIndex, txpr2))
				writeLabelProps(dlb, clrIndex, txpr2, null);
			if (chartType == 3) {
				if (x > -1.0f && x < 1.0f && y > -1.0f && y < 1.0f) {
					Element ddlbPos = addChildElement(dlb, "dLblPos");
					setElementValue(ddlbPos, "bestFit");
				} else {
					int pos2 = CommonKit.read(chartModel, chartId, 327680, pid, 16577);
					if (pos2 == -1)
						pos2 = CommonKit.read(chartModel, chartId, 655360, ser, 16577);
					String posStr2 = getDataLabelPosition(pos2);
					if (ColorParser.hasText(posStr2)) {
						Element ddlbPos = addChildElement(dlb, "dLblPos");
						setElementValue(ddlbPos, posStr2);
					}
				}
			}

			if (visibility == 0)
				writeLabelFlags(dlb, pid, flag);
			else
				writeLabelFlags(dlb, pid, visibility);
		}
	}

	/**
	 * Write the rich text of a data label; returns false if the element has no text object.
	 */
	public boolean writeRichText(Element owner, int elementType, int elementId, int clrIndex, int txpr) {
		DocObject obj = ChartUtil.getObject(chartModel, chartId, elementType,elementId);
		if (obj == null)
			return false;
		Element txEle = addChildElement(owner, "tx");
		Element richEle = addChildElement(txEle, "rich");
		Element bodyprEle = richEle.addElement(new QName("bodyPr", drawingNamespace));
		richEle.addElement(new QName("lstStyle", drawingNamespace));

		int font = txpr;
		if (font != -1 && font != Integer.MAX_VALUE) {
			int value = CommonKit.read(chartModel, 268435486, font, -255);
			if (value!=0) {
				int flag = -value  * 60000;
				bodyprEle.addAttribute("rot", String.valueOf(flag));
			}
			value = CommonKit.read(chartModel, 268435486, font, -256);
			String vertical = value == 1 ? "wordArtVertRtl" : "horz";
			bodyprEle.addAttribute("vert", vertical);
		}
		if (clrIndex == -1 || clrIndex == Integer.MAX_VALUE)
			clrIndex = CommonKit.getDefaultAttr(chartModel);
		if (obj instanceof TextLeaf) {
			String vstr = ((TextLeaf) obj).getText();
			if (vstr.endsWith("\n"))
				vstr = vstr.substring(0, vstr.length() - 1);
			String lang = "title";
			this.writeParagraph(richEle, clrIndex, lang, vstr);
		} else if (obj instanceof TextContent) {
			AttrStyleManager asm = new AttrStyleManager(null, -1);
			AttrTable atable = chartModel.getBinder().getAttrTable();
			asm.setAttrTable(atable);
			AttributeSet2 ps2 = new AttributeSet2(atable.getAttrs(268435470, clrIndex));
			RowSpanElement it = ((TextContent) obj).getOrCreateModel();
			int si = it.getStartRow(null);
			int ei = it.getEndRow(null);
			for (int p = si; p < ei; p++) {
				Element pEle = richEle.addElement(new QName("p", drawingNamespace));
				Element pPrEle = pEle.addElement(new QName("pPr", drawingNamespace));
				Element defPrEle = pPrEle.addElement(new QName("defRPr", drawingNamespace));
				this.writeCharFormat(defPrEle, ps2, asm);

				TextLeaf tl3 = null;
				AttributeSet2 ps = null;
				int maxNum = chartModel.rangeStart(p, p);
				for (int i = 1; i < maxNum; i++) {
					tl3 = (TextLeaf) chartModel.getAt(p, i);
					if (tl3 != null) {
						String c2 = tl3.getText();
						if (i == maxNum - 1 && c2.endsWith("\n"))
							c2 = c2.substring(0, c2.length() - 1);
						if (ColorParser.hasText(c2)) {
							ps = new AttributeSet2(atable.getAttrs(268435470, tl3.getCachedAttr()));
							AttributeSet2 charSet = ps;
							ResourceMap buf = new ResourceMap();
							for (int j = 0, len = c2.length(); j < len; j++) {
								char ch = c2.charAt(j);
								if (ch == '\u000b' || ch == (char) 14 || ch == (char) 15) { // line break char or Annotation anchor
									if (buf.length() > 0)
										this.writeRun(pEle.addElement(new QName("r", drawingNamespace)), buf.toString(), ps2, charSet, asm,
												"rPr");
									this.writeRun(pEle.addElement(new QName("br", drawingNamespace)), null, ps2, charSet, asm, "rPr");
									buf.clear();
								} else
									buf.append(ch);
							}
							if (buf.length() > 0)
								this.writeRun(pEle.addElement(new QName("r", drawingNamespace)), buf.toString(), ps2, charSet, asm, "rPr");
						}
					}
				}
				if (p < ei - 1) {
					Element endElement = pEle.addElement(new QName("endParaRPr", drawingNamespace));
					endElement.addAttribute("lang", this.chartTitle);
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Write the data labels overridden at single points of a series.
	 */
	private void writeLabelOverrides(Element owner, int ser, int flag, String defaultPos) {
		int[] foundIds = ChartUtil.getIdsByLevel(chartModel, chartId, ser);
		int count = (foundIds == null) ? 0 : foundIds.length;
		if (count == 0)
			return;

		for (int count1 = 0; count1 < count; count1++) {

			if ((foundIds[count1] >> 16) != ser) continue;
			int visibility = CommonKit.read(chartModel, chartId, 327680, foundIds[count1], 31, -134);
			if (visibility == -1 || visibility == Integer.MAX_VALUE) continue;
			if (chartType == 8) {
				visibility &= 0x77;
			}
			int clrIndex = CommonKit.read(chartModel, chartId, 327680, foundIds[count1], 10);
			int txpr = CommonKit.read(chartModel, chartId, 327680, foundIds[count1], 25);
			int fill = CommonKit.read(chartModel, chartId, 327680, foundIds[count1], 69);
			int border = CommonKit.read(chartModel, chartId, 327680, foundIds[count1], 75);
			int txpr2 = CommonKit.read(chartModel, chartId, 327680, foundIds[count1], 26);
			int varzp = CommonKit.read(chartModel, chartId, 327680, foundIds[count1], 16577);
			String posStr = getDataLabelPosition(varzp);
			String numfmt = CommonKit.getStringValue(chartModel, chartId, 327680, foundIds[count1], 31, 125);
			float x = CommonKit.getIndexedFloatAttr(chartModel, chartId, 327680, foundIds[count1], 16447);
			float y = CommonKit.getIndexedFloatAttr(chartModel, chartId, 327680, foundIds[count1], 16448);
			boolean moved = false;
			if (x == -1 && y == -1) {
				x = CommonKit.getIndexedFloatAttr(chartModel, chartId, 327680, foundIds[count1], 16226);
				y = CommonKit.getIndexedFloatAttr(chartModel, chartId, 327680, foundIds[count1], 16227);
				moved = true;
			}
			String userSep=null;
			if(CommonKit.read(chartModel, chartId, 327680, foundIds[count1], 31, -135) == 0){
				userSep  = CommonKit.getStringValue(chartModel, chartId, 327680, foundIds[count1], 31, 126);
				if(userSep != null && userSep.endsWith("\n"))
					userSep = userSep.substring(0, userSep.length()-1);
			}
			DocObject obj = ChartUtil.getObject(chartModel, chartId, 327680, foundIds[count1]);
			if (txpr2 != -1 && txpr2 != Integer.MAX_VALUE || clrIndex != -1 && clrIndex != Integer.MAX_VALUE
					|| fill != -1 && fill != Integer.MAX_VALUE || border != -1 && border != Integer.MAX_VALUE
					|| txpr != -1 && txpr != Integer.MAX_VALUE || (x > -1.0f && x < 1.0f && y > -1.0f && y < 1.0f)
					|| visibility != 0 || ColorParser.hasText(userSep) || ColorParser.hasText(posStr) || ColorParser.hasText(numfmt) || obj != null) {
				Element dlb = addChildElement(owner, "dLbl");
				Element idx = addChildElement(dlb, "idx");
				idx.addAttribute("val", Integer.toString(foundIds[count1] & 0xffff));
				Element layout;
				if (x > -1.0f && x < 1.0f && y > -1.0f && y < 1.0f) {
					layout = addChildElement(dlb, "layout");
					Element manual = addChildElement(layout, "manualLayout");
					Element xEle = addChildElement(manual, "x");
					Element yEle = addChildElement(manual, "y");
					if (!moved) {
						if (chartType == 0 || chartType == 1 || (chartType > 9 && chartType < 13)) {
							boolean stacked = chartSubType == 1 || chartSubType == 2 || chartSubType == 4 || chartSubType == 5;
							boolean primaryAxes = CommonKit.read(chartModel, chartId, 655360, ser, -180) == 1;
							// mirror the offsets along reversed axes
							for (int i = (primaryAxes ? 0 : 2); i < (primaryAxes ? 2 : 4); i++) {
								int od = CommonKit.read(chartModel, chartId, 131072, i, 29, -140);
								boolean rev = CommonKit.isBitSet(od, 7);
								boolean crossed = (od & 0x100) == 256;
								if ((i == 0 || i == 2) && rev) {
									if (chartType != 0 && (chartType <= 9 || chartType >= 13 || chartSubType > 2 && chartSubType < 6)) {
										if (chartType == 1 || chartType > 9 && chartType < 13 && chartSubType > 2 && chartSubType < 6)
											y = -y;
									} else {
										x = -x;
									}
								}
								if (i != 1 && i != 3 || (!rev || crossed) && (rev || !crossed) || stacked) {
									if (i == 1 && rev && stacked)
										y = -y;
								} else if (chartType != 0 && (chartType <= 9 || chartType >= 13 || chartSubType > 2 && chartSubType < 6)) {
									if (chartType == 1 || chartType > 9 && chartType < 13 && chartSubType > 2 && chartSubType < 6)
										x = -x;
								} else {
									y = -y;
								}
							}
						}
					} else {
						addChildElement(manual, "xMode").addAttribute("val", "edge");
						addChildElement(manual, "yMode").addAttribute("val", "edge");
					}
					xEle.addAttribute("val", Float.toString(x));
					yEle.addAttribute("val", Float.toString(y));
				}
				if (txpr == -1 || txpr == Integer.MAX_VALUE)
					if (CommonKit.read(chartModel, chartId, 655360, ser, -175) == 0)
						txpr = CommonKit.read(chartModel, chartId, 655360, ser, 25);
				if (txpr != -1 && txpr != Integer.MAX_VALUE)
					writeLabelAttrs(dlb, txpr, false, visibility);

				if (fill == -1 || fill == Integer.MAX_VALUE){
					fill = CommonKit.read(chartModel, chartId, 655360, ser, 67);
				}
				int fillType = CommonKit.read(chartModel, 268435479, fill, -210);
				if (autoColor && (fillType == 0 || fillType == -1)) {
					Color color = ChartColors.getAutoColor(ser, colorScheme2, borderMode, fillMode, alphaBase);
					Object[] param = new Object[3];
					writeFill(dlb, BitFields.createPaint(this.fillType, color, param), param);
				} else if (fill != -1 && fill != Integer.MAX_VALUE)
					writeFillIndex(dlb, fill);

				if (border == -1 || border == Integer.MAX_VALUE) {
					border = CommonKit.read(chartModel, chartId, 655360, ser, 73);
				}
				int bpr = CommonKit.read(chartModel, 268435487, border, -155);
				if (autoColor && (bpr == -1 || bpr == 0)) {
					Color color = ChartColors.getAutoColor(ser, colorScheme2, borderMode, fillMode, alphaBase);
					Color bc = BitFields.getLineColor(this.fillType, color);
					writeBorder(dlb, 0, bc, 1);
				} else if (border != -1 && border != Integer.MAX_VALUE)
					writeDefaultLine(dlb, border);

				// re-assign color for correct color.
				if (clrIndex == -1 || clrIndex == Integer.MAX_VALUE) {
					clrIndex = CommonKit.read(chartModel, chartId, 655360, ser, 10);
					if (clrIndex == -1) {
						clrIndex = colorScheme;
						if (autoColor && clrIndex == -1) {
							Color color = ChartColors.getAutoColor(ser, colorScheme2, borderMode, fillMode, alphaBase);
							int clrIdx = findColorIndex(17, color);
							clrIndex = clrIdx;
						}
					}
				}
				if (txpr2 == -1 || txpr2 == Integer.MAX_VALUE)
					txpr2 = CommonKit.read(chartModel, chartId, 655360, ser, 26);
				if (txpr2 != -1 && txpr2 != Integer.MAX_VALUE || clrIndex != -1 && clrIndex != Integer.MAX_VALUE
						|| ColorParser.hasText(userSep))
					writeLabelProps(dlb, clrIndex, txpr2, userSep);

				if (!ColorParser.hasText(posStr))
					posStr = defaultPos;
				if (ColorParser.hasText(posStr)) {
					Element ddlbPos = addChildElement(dlb, "dLblPos");
					if (x > -1.0f && x < 1.0f && y > -1.0f && y < 1.0f) {
						if ((chartType == 0 && (chartSubType == 1 || chartSubType == 2))
								|| (chartType == 1 && (chartSubType == 1 || chartSubType == 2)))
							setElementValue(ddlbPos, "ctr");
						else if (chartType == 3)
							setElementValue(ddlbPos, "bestFit");
						else if (chartType == 2 || chartType == 4
								|| chartType == 8)
							setElementValue(ddlbPos, "r");
						else
							setElementValue(ddlbPos, "outEnd");
					} else {
						setElementValue(ddlbPos, posStr);
					}
				}
				if (obj != null &&  !ColorParser.hasText(userSep)) {
					writeRichText(dlb, 327680, foundIds[count1], clrIndex, txpr2);
				}

				if (visibility == 0)
					writeLabelFlags(dlb, foundIds[count1], flag);
				else
					writeLabelFlags(dlb, foundIds[count1], visibility);
			}
		}
	}

	/**
	 * Write consistent label flags.
	 */
	private void writeLabelFlags(Element owner, int id, int flag) {
		if (flag == 64) {
			setElementValue(addChildElement(owner, "delete"), "1");
			return;
		}
		boolean b = CommonKit.isBitSet(flag, 5);
		setElementValue(addChildElement(owner, "showLegendKey"), String.valueOf(b ? 1 : 0));
		b = CommonKit.isBitSet(flag, 2);
		setElementValue(addChildElement(owner, "showVal"), String.valueOf(b ? 1 : 0));
		b = CommonKit.isBitSet(flag, 1);
		setElementValue(addChildElement(owner, "showCatName"), String.valueOf(b ? 1 : 0));
		b = CommonKit.isBitSet(flag, 0);
		setElementValue(addChildElement(owner, "showSerName"), String.valueOf(b ? 1 : 0));
		b = CommonKit.isBitSet(flag, 3);
		setElementValue(addChildElement(owner, "showPercent"), String.valueOf(b ? 1 : 0));
		b = CommonKit.isBitSet(flag, 4);
		setElementValue(addChildElement(owner, "showBubbleSize"), String.valueOf(b ? 1 : 0));
		String sep = CommonKit.getStringValue(chartModel, chartId, 327680, id, 31, 125);
		if (!ColorParser.hasText(sep))
			sep = CommonKit.getStringValue(chartModel, chartId, 655360, id >> 16, 31, 125);
		if (!ColorParser.hasText(sep))
			sep = CommonKit.getObjectSubText(chartModel, chartId, 196608, 31, 125);
		if (sep != null && !sep.equals(""))
			addChildElement(owner, "separator").setText(sep);
	}

	/**
	 * barDir is "col" for type 0 and "bar" for type 1. For types 10–12, subtypes 0–2 and 6 give
	 * "col", subtypes 3–5 give "bar", and other subtypes leave barDir without a val. grouping is
	 * indexed by chartSubType, which must lie within GROUPINGS.
	 */
	private Element writeBarChart(Element element, int n) throws Exception {
		Element element2 = this.addChildElement(element, "bar3DChart");
		Element element3 = this.addChildElement(element2, "barDir");
		if (this.chartType == 0) {
			this.setElementValue(element3, "col");
		} else if (this.chartType == 1) {
			this.setElementValue(element3, "bar");
		} else if (this.chartType > 9 && this.chartType < 13) {
			if (this.chartSubType >= 3 && this.chartSubType != 6) {
				if (this.chartSubType > 2 && this.chartSubType < 6) {
					this.setElementValue(element3, "bar");
				}
			} else {
				this.setElementValue(element3, "col");
			}
		}
		this.setElementValue(this.addChildElement(element2, "grouping"), ColorNames.GROUPINGS[this.chartSubType]);
		return element2;
	}

	private Element writeBubbleChart(Element element) throws Exception {
		return this.addChildElement(element, "bubbleChart");
	}

	/**
	 * The four parts are written in the order the chart schema's element sequence requires:
	 * view3D, floor, sideWall, backWall. Any exception stops the remaining parts and is discarded,
	 * so the elements already added stay in place.
	 */
	private void writeThreeDParts(Element element) {
		try {
			if (this.is3D) {
				this.writeView3D(element);
				this.writeFloor(element);
				this.writeSideWall(element);
				this.writeBackWall(element);
			}
		}
		catch (Exception exception) {}
	}

	private void writeView3D(Element element) throws Exception {
		Element element2 = this.addChildElement(element, "view3D");
		// Integer.MAX_VALUE is the "not set" result. The default is then 90 for type 13 subtypes 2
		// and 3, 30 for type 3, and 15 otherwise.
		int n = game.commonkit.CommonKit.getItemAttr(this.chartModel, this.chartId, 196608, 58, -381, false);
		if (n == Integer.MAX_VALUE) {
			n = 15;
			if (this.chartType == 13) {
				if (this.chartSubType == 2 || this.chartSubType == 3) {
					n = 90;
				}
			} else if (this.chartType == 3) {
				n = 30;
			}
		}
		this.setElementValue(this.addChildElement(element2, "rotX"), Integer.toString(n));
		// hPercent is written when height is not automatic, and always for type 3 subtypes 1 and
		// 3.
		if (!this.isAutoHeight() || this.chartType == 3 && (this.chartSubType == 1 || this.chartSubType == 3)) {
			Element element3 = this.addChildElement(element2, "hPercent");
			n = game.commonkit.CommonKit.getItemAttr(this.chartModel, this.chartId, 196608, 58, -100, false);
			if (n == Integer.MAX_VALUE) {
				n = 100;
			}
			this.setElementValue(element3, Integer.toString(n));
		}
		if (this.chartType == 3 && (this.chartSubType == 1 || this.chartSubType == 3)) {
			// labelFlag carries the rotY value and stays on the instance after this method. Type 3
			// subtypes 1 and 3 read it from a different attribute.
			this.labelFlag = game.commonkit.CommonKit.read(this.chartModel, this.chartId, 196608, 58, -126);
		} else {
			this.labelFlag = game.commonkit.CommonKit.getItemAttr(this.chartModel, this.chartId, 196608, 58, -380, false);
		}
		if (this.labelFlag == Integer.MAX_VALUE) {
			// Unset defaults: layout mode 1 gives 340 only when originX is non-zero and originY is
			// within 3..6, otherwise 20. Type 13 subtypes 2/3 and type 3 subtypes 1/3 give 0.
			if (this.chartControl.getSurface().getOptions().getLayoutMode() == 1) {
				if (this.chartControl.getOriginX() != 0 && this.chartControl.getOriginY() >= 3 && this.chartControl.getOriginY() <= 6) {
					this.labelFlag = 340;
				} else {
					this.labelFlag = 20;
				}
			} else if (this.chartType == 13 && (this.chartSubType == 2 || this.chartSubType == 3) || this.chartType == 3 && (this.chartSubType == 1 || this.chartSubType == 3)) {
				this.labelFlag = 0;
			} else {
				this.labelFlag = 20;
			}
		}
		this.setElementValue(this.addChildElement(element2, "rotY"), Integer.toString(this.labelFlag));
		n = game.commonkit.CommonKit.read(this.chartModel, this.chartId, 196608, 58, -379);
		// Values outside 20..2000 fall back to 100, so a stored 10 and a stored 2500 both give
		// depthPercent 100.
		if (n < 20 || n > 2000) {
			n = 100;
		}
		this.setElementValue(this.addChildElement(element2, "depthPercent"), Integer.toString(n));
		int n2 = 0;
		if (this.isRightAngleAxes()) {
			n2 = 1;
		}
		this.setElementValue(this.addChildElement(element2, "rAngAx"), ColorNames.BOOL_VALUES[n2]);
		if (!this.isRightAngleAxes()) {
			n = game.commonkit.CommonKit.getItemAttr(this.chartModel, this.chartId, 196608, 58, -69, false);
			if (n == Integer.MAX_VALUE) {
				// An unset perspective defaults to 15 for subtype 6, type 5, or type 13 subtypes 0
				// and 1, and to 0 otherwise. An explicit value on type 3 is forced to 0.
				if (this.chartSubType != 6 && this.chartType != 5 && (this.chartType != 13 || this.chartSubType != 0 && this.chartSubType != 1)) {
					n = 0;
				} else {
					n = 15;
				}
			} else if (this.chartType == 3) {
				n = 0;
			}
			// The stored value is doubled on output, so a stored 15 is written as "30". This
			// element is only written when the axes are not right-angled.
			this.setElementValue(this.addChildElement(element2, "perspective"), Integer.toString(n * 2));
		}
	}

	/**
	 * Reads bit 0 of the flags word. An unset word counts as automatic height.
	 */
	private boolean isAutoHeight() {
		int n = game.commonkit.CommonKit.getItemAttr(this.chartModel, this.chartId, 196608, 58, -103, false);
		if (n == Integer.MAX_VALUE) {
			return true;
		}
		if ((n & 1) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Reads bit 1 of the same flags word that isAutoHeight reads. When the word is unset, the
	 * default is right-angled only for originY below 6 and types other than 13, type 5 subtype 3,
	 * and type 3 subtypes 1/3.
	 */
	private boolean isRightAngleAxes() {
		int n = game.commonkit.CommonKit.getItemAttr(this.chartModel, this.chartId, 196608, 58, -103, false);
		if (n == Integer.MAX_VALUE) {
			if (this.chartControl.getOriginY() < 6 && this.chartType != 13 && (this.chartType != 5 || this.chartSubType != 3) && (this.chartType != 3 || this.chartSubType != 1 && this.chartSubType != 3)) {
				return true;
			}
			return false;
		}
		if ((n >> 1 & 1) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * With auto color and no explicit indexed fill (-1 or 0), the palette fill for element 37 is
	 * used. Otherwise a non-zero fill is written from its index, or as 808080 when no index
	 * exists. The border follows the same auto-color test. Floor uses 37, back wall 38, side wall
	 * 39.
	 */
	private void writeFloor(Element element) throws Exception {
		Element element2 = this.addChildElement(element, "floor");
		this.setElementValue(this.addChildElement(element2, "thickness"), ColorNames.BOOL_VALUES[0]);
		int n = game.commonkit.CommonKit.read(this.chartModel, this.chartId, 262144, 68, -210);
		int n2 = game.commonkit.CommonKit.read(this.chartModel, this.chartId, 262144, 68);
		int n3 = game.commonkit.CommonKit.read(this.chartModel, 268435479, n2, -210);
		if (this.autoColor && (n3 == -1 || n3 == 0)) {
			Object[] objectArray = new Object[3];
			this.writeFill(element2, BitFields.getFillPaint(this.fillType, 37, null, objectArray), objectArray);
		} else if (n != 0) {
			if (n2 == -1) {
				this.writeFillProperties(element2, "808080");
			} else {
				this.writeFillIndex(element2, n2);
			}
		}
		int n4 = game.commonkit.CommonKit.read(this.chartModel, this.chartId, 262144, 74);
		int n5 = game.commonkit.CommonKit.read(this.chartModel, 268435487, n4, -155);
		if (this.autoColor && (n5 == -1 || n5 == 0)) {
			this.writeBorder(element2, 0, BitFields.getBorderColor(this.fillType, 37), BitFields.getLineWidth(this.fillType, 37));
		} else {
			this.writeNoLine(element2, n4);
		}
	}

	private void writeSideWall(Element element) throws Exception {
		Element element2 = this.addChildElement(element, "sideWall");
		this.setElementValue(this.addChildElement(element2, "thickness"), ColorNames.BOOL_VALUES[0]);
		int n = game.commonkit.CommonKit.read(this.chartModel, this.chartId, 262144, 69, -210);
		int n2 = game.commonkit.CommonKit.read(this.chartModel, this.chartId, 262144, 69);
		int n3 = game.commonkit.CommonKit.read(this.chartModel, 268435479, n2, -210);
		if (this.autoColor && (n3 == -1 || n3 == 0)) {
			Object[] objectArray = new Object[3];
			this.writeFill(element2, BitFields.getFillPaint(this.fillType, 39, null, objectArray), objectArray);
		} else if (n != 0) {
			if (n2 == -1) {
				this.writeFillProperties(element2, "808080");
			} else {
				this.writeFillIndex(element2, n2);
			}
		}
		int n4 = game.commonkit.CommonKit.read(this.chartModel, this.chartId, 262144, 75);
		int n5 = game.commonkit.CommonKit.read(this.chartModel, 268435487, n4, -155);
		if (this.autoColor && (n5 == -1 || n5 == 0)) {
			this.writeBorder(element2, 0, BitFields.getBorderColor(this.fillType, 39), BitFields.getLineWidth(this.fillType, 39));
		} else {
			this.writeNoLine(element2, n4);
		}
	}

	/**
	 * Unlike floor and side wall, a back wall without auto color always writes its indexed fill,
	 * with no zero check and no 808080 fallback.
	 */
	private void writeBackWall(Element element) throws Exception {
		Element element2 = this.addChildElement(element, "backWall");
		this.setElementValue(this.addChildElement(element2, "thickness"), ColorNames.BOOL_VALUES[0]);
		int n = game.commonkit.CommonKit.read(this.chartModel, this.chartId, 262144, 19);
		int n2 = game.commonkit.CommonKit.read(this.chartModel, 268435479, n, -210);
		if (this.autoColor && (n2 == -1 || n2 == 0)) {
			Object[] objectArray = new Object[3];
			this.writeFill(element2, BitFields.getFillPaint(this.fillType, 38, null, objectArray), objectArray);
		} else {
			this.writeFillIndex(element2, n);
		}
		int n3 = game.commonkit.CommonKit.read(this.chartModel, this.chartId, 262144, 27);
		int n4 = game.commonkit.CommonKit.read(this.chartModel, 268435487, n3, -155);
		if (this.autoColor && (n4 == -1 || n4 == 0)) {
			this.writeBorder(element2, 0, BitFields.getBorderColor(this.fillType, 38), BitFields.getLineWidth(this.fillType, 38));
		} else {
			this.writeNoLine(element2, n3);
		}
	}

	/**
	 * Also sets seriesCount as a side effect. With exactly one series and no title object, a
	 * non-blank series name forces val "1". Otherwise val is "0" only when bit 0 of the title
	 * flags is set. nArray[0] is reached only when seriesCount is 1, so nArray is non-null there.
	 */
	private void writeAutoTitleDeleted(Element element, int n) {
		Element element2 = this.addChildElement(element, "autoTitleDeleted");
		int n4 = game.commonkit.CommonKit.read(this.chartModel, this.chartId, 786432, 0, -187);
		int[] nArray = ChartUtil.getItemIdsFiltered(this.chartModel, this.chartId, false);
		this.seriesCount = nArray == null ? 0 : nArray.length;
		int n5 = 0;
		DoorObject doorObject = ChartUtil.getTitleObject(this.chartModel, this.chartId, 786432, 0);
		if (this.seriesCount == 1 && doorObject == null) {
			AdjustAttr adjustAttr = ChartUtil.getLabelItem(this.chartModel, this.chartId, nArray[0]);
			if (adjustAttr != null) {
				int n6 = ChartHelper.getFlags(adjustAttr);
				SeriesRefAttr seriesRefAttr = ChartHelper.getRefAttr(adjustAttr, 16236, this.chartModel, this.chartId);
				String string = null;
				// Linked label text is used when series flag bit 0 is set, a reference exists, and
				// either reference bit 16 is clear or there is no chartContext. Otherwise the
				// stored series name is used. Whitespace-only text counts as blank.
				string = (n6 & 1) == 1 && seriesRefAttr != null && (!BitFlags.isSet(seriesRefAttr.getFlags(), 16) || this.chartContext == null) ? BorderEditor.getLabelText(this.chartModel, this.chartId, nArray[0]) : ChartHelper.getName(this.chartModel, adjustAttr);
				n5 = string != null && !string.trim().equals("") ? 1 : 0;
			}
		}
		if (n5 != 0) {
			element2.addAttribute("val", "1");
		} else {
			element2.addAttribute("val", BitFlags.isSet(n4, 0) ? "0" : "1");
		}
	}

	/**
	 * Margins are fixed values in inches, independent of the document.
	 */
	private void writePrintSettings(Element element) {
		Element element2 = this.addChildElement(element, "printSettings");
		this.addChildElement(element2, "headerFooter");
		Element element3 = this.addChildElement(element2, "pageMargins");
		element3.addAttribute("b", "0.75");
		element3.addAttribute("l", "0.7");
		element3.addAttribute("r", "0.7");
		element3.addAttribute("t", "0.75");
		element3.addAttribute("header", "0.3");
		element3.addAttribute("footer", "0.3");
		this.addChildElement(element2, "pageSetup");
	}

	/**
	 * Output path precedence is chartContext, then bgFill, then formatSource. The charts directory
	 * is created as a side effect. These root children must precede the chart element, since
	 * chartSpace children form an ordered sequence.
	 */
	private void writeRootNamespaces() {
		String string = null;
		if (this.chartContext != null) {
			string = this.chartContext.getSheetDir();
		} else if (this.bgFill != null) {
			string = this.bgFill.getOutputPath();
		} else if (this.formatSource != null) {
			string = this.formatSource.outputPath;
		}
		this.outputDir = string + File.separator + "charts";
		DocumentFileKit.ensureDirectory(this.outputDir);
		Element element = this.document.getRootElement();
		this.drawingNamespace = new Namespace("a", "http://schemas.openxmlformats.org/drawingml/2006/main");
		element.add(this.drawingNamespace);
		element.add(new Namespace("r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships"));
		element.addElement(new QName("date1904", this.chartNamespace)).addAttribute("val", ColorNames.BOOL_VALUES[0]);
		element.addElement(new QName("lang", this.chartNamespace)).addAttribute("val", "zh-CN");
		element.addElement(new QName("roundedCorners", this.chartNamespace)).addAttribute("val", ColorNames.BOOL_VALUES[0]);
		Namespace namespace = new Namespace("mc", "http://schemas.openxmlformats.org/markup-compatibility/2006");
		Element element2 = element.addElement(new QName("AlternateContent", namespace));
		Element element3 = element2.addElement(new QName("Choice", namespace));
		element3.addAttribute("Requires", "c14");
		Namespace namespace2 = new Namespace("c14", "http://schemas.microsoft.com/office/drawing/2007/8/2/chart");
		element3.add(namespace2);
		// Readers that support c14 take style 102 from Choice; others read style 2 from Fallback.
		element3.addElement(new QName("style", namespace2)).addAttribute("val", "102");
		Element element4 = element2.addElement(new QName("Fallback", namespace));
		element4.addElement(new QName("style", this.chartNamespace)).addAttribute("val", "2");
	}

	/**
	 * @return the data label position value, or null when the chart type does not support it.
	 */
	private String getDataLabelPosition(int n) {
		String string = null;
		// Positions apply only to 2D types 0–2 and to types 3, 4, 8 and 9 whether 3D or not. Every
		// other case returns null. Type 8 falls back to "ctr" whenever no code matched.
		if (!this.is3D && (this.chartType == 0 || this.chartType == 1 || this.chartType == 2) || this.chartType == 3 || this.chartType == 4 || this.chartType == 8 || this.chartType == 9) {
			if (n == 1) {
				if (this.chartType != 2 && this.chartType != 4 && this.chartType != 8) {
					string = "inEnd";
				}
			} else if (n == 2) {
				if (this.chartType != 2 && this.chartSubType != 3 && this.chartType != 4 && this.chartType != 8) {
					string = "inBase";
				}
			} else if (n == 3) {
				string = "ctr";
			} else if (n == 4) {
				if (this.chartType != 0 && this.chartType != 1 && this.chartType != 3) {
					string = "t";
				}
			} else if (n == 5) {
				if (this.chartType != 0 && this.chartType != 1 && this.chartType != 3) {
					string = "b";
				}
			} else if (n == 6) {
				if (this.chartType != 0 && this.chartType != 1 && this.chartType != 3) {
					string = "l";
				}
			} else if (n == 7) {
				if (this.chartType != 0 && this.chartType != 1 && this.chartType != 3) {
					string = "r";
				}
			} else if (n == 0) {
				if (this.chartType == 0 && this.chartSubType == 0 || this.chartType == 1 && this.chartSubType == 0 || this.chartType == 3) {
					string = "outEnd";
				} else if (this.chartType == 8) {
					string = "ctr";
				}
			}
			if (this.chartType == 8 && string == null) {
				string = "ctr";
			}
		}
		return string;
	}

	/**
	 * With dataType -1, a new sheet is built in a fresh view on the document's book, and every
	 * cell value and style is copied into it. Otherwise the source workbook is exported as is. The
	 * embeddings path comes only from bgFill or formatSource.
	 */
	private void writeEmbeddedWorkbook(String string) throws Exception {
		SpreadsheetView spreadsheetView;
		if (this.dataType == -1) {
			SheetModel2 sheetModel2 = this.workbook;
			WorkbookSource workbookSource = new WorkbookSource(this.chartModel.getBinder().getActiveSheet());
			spreadsheetView = new CellEditor2(workbookSource);
			SheetModel2 targetSheet = spreadsheetView.createStyledShape((byte)0);
			targetSheet.setSheetName(sheetModel2.getSheetName());
			targetSheet.setSheetIndex(this.chartNumber);
			Object object = null;
			CellStyle2 object2 = null;
			int n = sheetModel2.getRowCount();
			int n2 = 0;
			while (n2 < n) {
				int n3 = sheetModel2.getColumnCount();
				int n4 = 0;
				while (n4 < n3) {
					object = sheetModel2.getCellValue(n2, n4);
					if (object != null) {
						targetSheet.setCellValue(n2, n4, object);
					}
					object2 = sheetModel2.getCellStyle(n2, n4);
					if (object2 != null) {
						// Each style is rebound to the new view before it is stored in the target
						// sheet.
						object2.bindWorkbook(spreadsheetView, null);
						targetSheet.setCellStyle(n2, n4, object2, false);
					}
					++n4;
				}
				++n2;
			}
			object2 = null;
			object = null;
		} else {
			spreadsheetView = this.workbook.getSheet();
		}
		String string2 = null;
		if (this.bgFill != null) {
			string2 = this.bgFill.getOutputPath() + File.separator + "embeddings" + File.separator;
		} else if (this.formatSource != null) {
			string2 = this.formatSource.outputPath + File.separator + "embeddings" + File.separator;
		}
		BitFlags.ensureDir(string2);
		String string3 = string2.concat(string);
		File file = DocumentFileKit.canonicalFileOf(string3);
		Exporter exporter = DocumentOpener.createExporter(this.chartModel.getBinder().getActiveSheet(), 0, string3, false, DocumentFileKit.detectFileFormat(file));
		exporter.startExport();
		exporter.exportTo(spreadsheetView, file, string3);
		exporter.finishExport();
		AppState.publishTo(this.chartModel.getBinder().getApp(), file);
		Element element = null;
		// formatSource is checked before bgFill. When parts are inlined, the exported file is
		// copied to a temp file, and the part text becomes the marker immediately followed by that
		// temp path.
		if (this.formatSource != null && this.formatSource.inlineParts) {
			element = this.formatSource.addBinaryPart("/word/embeddings/".concat(string), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", null);
		} else if (this.bgFill != null && this.bgFill.inlineParts) {
			element = this.bgFill.addBinaryPart("/ppt/embeddings/".concat(string), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", null);
		}
		if (element != null) {
			String string4 = BitFlags.createTempFileName(".tmp");
			FileInputStream fileInputStream = new FileInputStream(string3);
			FileOutputStream fileOutputStream = new FileOutputStream(string4);
			EncoderFactory.getInstance().encode(fileInputStream, fileOutputStream);
			fileInputStream = null;
			fileOutputStream = null;
			element.addText(new StringBuilder().append("#RefFile@noEncode").append(string4).toString());
		}
		// Removes the file of the same name in the temp "write" directory, whether or not a part
		// was added.
		BitFlags.deleteRecursively(new File(new StringBuilder().append(BitFlags.getTempDir()).append("write").append(File.separator).append(string).toString()));
	}

	/**
	 * Every chart element is created in the "c" namespace set by setup, so setup must have run
	 * first.
	 */
	public Element addChildElement(Element element, String string) {
		QName qName = new QName(string, this.chartNamespace);
		return element.addElement(qName);
	}

	public void setElementValue(Element element, String string) {
		element.addAttribute("val", string);
	}

	/**
	 * Later sources overwrite earlier ones, so formatSource wins over bgFill, which wins over
	 * chartContext. This is the reverse of the path precedence in writeRootNamespaces.
	 */
	private String resolveName() {
		String string = null;
		if (this.chartContext != null) {
			string = this.chartContext.documentName;
		}
		if (this.bgFill != null) {
			string = this.bgFill.documentName;
		}
		if (this.formatSource != null) {
			string = this.formatSource.documentName;
		}
		return string;
	}

	/**
	 * Must run before any writer, because it sets the namespaces and all per-chart values they
	 * read.
	 */
	public void setup(DoorData doorData, int n) {
		this.chartModel = doorData;
		this.chartId = n;
		this.chartNamespace = new Namespace("c", "http://schemas.openxmlformats.org/drawingml/2006/chart");
		this.drawingNamespace = new Namespace("a", "http://schemas.openxmlformats.org/drawingml/2006/main");
		// high 16 bits hold the chart type, low 16 bits the subtype
		this.defaultFormat = game.commonkit.CommonKit.read(doorData, n, 196608, 16209);
		// Example: packed 0x00030001 gives chartType 3 and chartSubType 1.
		this.chartType = this.defaultFormat >> 16;
		this.chartSubType = this.defaultFormat & 65535;
		this.fillType = game.commonkit.CommonKit.getFillType(doorData, n);
		// MAX_VALUE is the unset result, so only a positive, set fill type enables auto color.
		this.autoColor = this.fillType > 0 && this.fillType != Integer.MAX_VALUE;
		this.fillMode = game.commonkit.CommonKit.getFillMode(doorData, n);
		this.borderMode = game.commonkit.CommonKit.getBorderMode(doorData, n);
		this.alphaBase = game.commonkit.CommonKit.getAlphaBase(doorData, n);
		this.is3D = ChartUtil.is3D(doorData, n);
		this.colorScheme = game.commonkit.CommonKit.read(doorData, n, 196608, 10);
		this.chartTitle = this.resolveName();
		this.colorScheme2 = ChartUtil.getColorScheme(doorData, n);
	}

	/**
	 * Builds 'text'!range for each area. Width and height are end - start + 1, so rows 2..4 give
	 * 3. Several areas are wrapped as ('t'!r1,'t'!r2), while a single area has no parentheses. A
	 * null reference gives null, and zero areas give an empty string.
	 */
	private String formatRangeRef(SeriesRefAttr seriesRefAttr) {
		if (seriesRefAttr == null) {
			return null;
		}
		StringBuffer stringBuffer = new StringBuffer();
		int[] nArray = seriesRefAttr.getPrimaryIndexes();
		int[] nArray2 = seriesRefAttr.getSecondaryIndexes();
		int[] nArray3 = seriesRefAttr.getTertiaryIndexes();
		int[] nArray4 = seriesRefAttr.getExtraIndexes();
		int n = nArray.length;
		int n2 = 0;
		while (n2 < n) {
			if (n > 1 && n2 == 0) {
				stringBuffer.append("(");
			}
			stringBuffer.append("'");
			stringBuffer.append(seriesRefAttr.text);
			stringBuffer.append("'");
			stringBuffer.append("!");
			stringBuffer.append(game.commonkit.SheetUtils.getA1Reference(nArray[n2], nArray2[n2], nArray3[n2] - nArray[n2] + 1, nArray4[n2] - nArray2[n2] + 1));
			if (n > 1) {
				if (n2 == n - 1) {
					stringBuffer.append(")");
				} else {
					stringBuffer.append(",");
				}
			}
			++n2;
		}
		return stringBuffer.toString();
	}

	/**
	 * Drops references only. chartType, chartSubType and the other scalars keep their values until
	 * setup runs again.
	 */
	private void clearState() {
		this.outputDir = null;
		this.chartModel = null;
		this.chartObject = null;
		this.chartNamespace = null;
		this.drawingNamespace = null;
		this.document = null;
		this.chartControl = null;
		if (this.cache != null) {
			this.cache.clear();
			this.cache = null;
		}
		if (this.axisElements != null) {
			this.axisElements.clear();
			this.axisElements = null;
		}
		this.seriesIds = null;
		this.pointIndexes = null;
		this.axisSecondary = null;
		this.offsets = null;
		this.axisSubIds = null;
		this.chartTitle = null;
	}
}
