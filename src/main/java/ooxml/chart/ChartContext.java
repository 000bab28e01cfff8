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
import app.office.util.BitFlags;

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
            excelPkgTools.contentTypes.addOverride("/xl/charts/" + getChartFileName(), "application/vnd.openxmlformats-officedocument.drawingml.chart+xml");
            return;
         }else if(imageKind == 1){
            PROPS = ((ChartObject)data).getMode();
            chartEditor = ((ChartObject)data).getChartEditor();
         }else {
            graphObj = (ISolidObject) data;
            ChartObject chartObj = (ChartObject) graphObj.getDataByPointer();
            chartEditor = chartObj.getChartEditor();
            PROPS = chartObj.getMode();
            // For PowerPoint and Word, the chart's sheet row is the sheet index, and -1 means
            // there is no sheet. The first target item is tried before the sheet view at that
            // index.
            if(pptPkgTools != null || wordPkgTools != null){
               dataType = chartObj.getSheetRow();
               if(dataType != -1){
                  sheetObj = ChartUtil.findFirstTargetItem(chartModel, PROPS);
                  if (sheetObj == null && chartModel != null && chartModel.getData() != null){
                     SpreadsheetView sheetView = chartModel.getData().getSheetView(dataType);
                     if (sheetView!= null)
                        sheetObj = sheetView.getModel();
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
               if(sheetObj!=null&&sheetObj.getWorkbook()!=null&&sheetObj.getWorkbook().isSsEnabled() ){
                  SheetFormulaUtil.ssEnabled = true;
               }
         }
         
         // The high 16 bits hold the chart type and the low 16 bits the subtype. For example,
         // 0x00030005 gives chartType 3 and subType 5.
         defaultFormat = CommonKit.getChartFormat(chartModel, PROPS, 0x30000, 16209);
         chartType = defaultFormat >> 16;
         subType = defaultFormat & 0xffff;
         
         PATTERN = CommonKit.getPattern(chartModel, PROPS);
         // Automatic colours apply only to a positive PATTERN that is not 0x7fffffff.
         flagIsSetAutoColor = PATTERN > 0 && PATTERN != 0x7fffffff;
         COLORHOW = CommonKit.getColorHow(chartModel, PROPS);
         LINESTYLE = CommonKit.getLineStyle(chartModel, PROPS);
         ALPHAANG = CommonKit.getAlphaAngle(chartModel, PROPS);
         BAR3D = ChartUtil.isBar3D(chartModel, PROPS);
         PALETTE = CommonKit.getPalette(chartModel, PROPS, 0x30000, 10);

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
                  if(sheetObj.getDocument()!=null){
                     str = sheetObj.getDocument().getFilePath();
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
                  if(sheetObj.getDocument()!=null){
                     str = sheetObj.getDocument().getFilePath();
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
                     if (!wordPkgTools.contentTypes.getDefaults().contains("xlsx"))
                        wordPkgTools.contentTypes.addDefault("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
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
            excelPkgTools.contentTypes.addOverride("/xl/charts/" + getChartFileName(), "application/vnd.openxmlformats-officedocument.drawingml.chart+xml");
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
				pptPkgTools.contentTypes.addOverride("/ppt/charts/" + getChartFileName(), "application/vnd.openxmlformats-officedocument.drawingml.chart+xml");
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
					wordPkgTools.contentTypes.addOverride("/word/charts/" + getChartFileName(), "application/vnd.openxmlformats-officedocument.drawingml.chart+xml");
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
    			  if (ColorParser.isValidPattern(type)) {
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
}
