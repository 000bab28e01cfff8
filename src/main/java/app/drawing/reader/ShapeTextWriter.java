/*
 * Builds a DrawingML text fragment for one shape: an xdr anchor holding twoCellAnchor, sp and
 * txBody, filled with a bodyPr and one a:p per paragraph row of the shape's text model, each with
 * pPr, runs, line breaks and endParaRPr. initialize pulls the sheet, style table and style reader
 * from the shape's data, so the writers depend on a non-null shape. writeShapeAnchor drives the
 * work and reports whether any optional body or paragraph property was written. Runs share state:
 * textBuffer collects characters until flushTextRun turns them into an a:r, lastRun marks a
 * paragraph's final run so its trailing paragraph mark is dropped, and mediaCounter numbers copied
 * bullet pictures.
 */
package app.drawing.reader;

import game.commonkit.CellAttributes;
import game.commonkit.TemplateHelper;
import emo.commonkit.font.FontUtils;
import emo.commonkit.image.ImageSaver;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppPaths;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import doc.paragraph.Paragraph;
import app.doc.util.EditorHelper;
import app.export.html.ColorParser;
import app.office.color.BitFlags;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.office.ooxml.Relationships;
import doc.parse.rtf.ResourceMap;
import app.editor.input.TextContent;
import app.style2.SprmUtil;
import app.shape.edit.ShapeUtils;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

public class ShapeTextWriter {
	private ISolidObject shape;
	DoorData sheet;
	private DocumentModel styleTable;
	CellFormat styleReader;
	/**
	 * True only while the last run of a paragraph is written; writeRunText then drops a trailing
	 * 10, 13 or 12 character.
	 */
	private boolean lastRun;
	/**
	 * Pending run text; filled by writeRunText and emptied by flushTextRun, so it must be flushed
	 * before any element that should follow the text, such as a br.
	 */
	private ResourceMap textBuffer;
	/**
	 * Next media file number; starts at 1 and grows on every saveMediaPart call with a non-null
	 * path, including ones that return null for lacking an extension.
	 */
	private int mediaCounter;
	/**
	 * Created in initialize; addChild puts elements in this a namespace and addRelationAttribute
	 * puts attributes in the r namespace.
	 */
	public Namespace aNamespace;
	public Namespace rNamespace;
	public Namespace xdrNamespace;
	
	public ShapeTextWriter(ISolidObject shape) {
		this.mediaCounter = 1;
		this.shape = shape;
		initialize();
	}

	/**
	 * 初始化样式表和命名空间
	 */
	private void initialize() {
		// With a null shape nothing is set up, and writeShapeAnchor later returns false once the
		// text model lookup fails.
		if(shape == null) {
			return;
		}
		// The model's sheet holds paragraph attributes in column 0 and runs in later columns of
		// each row; navigation property 12 supplies the style table.
		sheet = ((TextContent)shape.getDataByPointer()).getOrCreateModel().getSheet();
		styleTable = EditorHelper.getNavigationService().getProperty(sheet, 12).getDocumentModel();
		styleReader = styleTable.getEditor();
		if(textBuffer == null) {
			textBuffer = new ResourceMap();
		}
		aNamespace = new Namespace("a","http://schemas.openxmlformats.org/drawingml/2006/main");
		rNamespace = new Namespace("r","http://schemas.openxmlformats.org/officeDocument/2006/relationships");
		xdrNamespace = new Namespace("xdr","http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing");
	}
	
	/**
	 * 增加 anchor 及其 txBody
	 */
	public boolean writeShapeAnchor(Document document, String tempDirectory) {
		final String defaultXdr = "http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing";
		final String defaultA = "http://schemas.openxmlformats.org/drawingml/2006/main";
		// Any exception while building the tree, including from the paragraph writers, yields
		// false; elements added before it stay in the document.
		try {
			QName rootQname = new QName("anchor",xdrNamespace);
			Element rootElement = document.addElement(rootQname);
			// The xdr and a prefixes are declared on the root with the same URIs as the namespace
			// fields.
			rootElement.addNamespace("xdr", defaultXdr).addNamespace("a", defaultA);
			
			QName twoCellAnchorQname = new QName("twoCellAnchor",xdrNamespace);
			Element twoCellAnchorElement = rootElement.addElement(twoCellAnchorQname);
			
			QName spQname =  new QName("sp",xdrNamespace);
			Element spElement = twoCellAnchorElement.addElement(spQname);
			
			QName txBodyQname = new QName("txBody",xdrNamespace);
			Element txBodyElement = spElement.addElement(txBodyQname);
			//生成段落
			return writeParagraphs(txBodyElement, tempDirectory + File.separator + "drs");
		}catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * 增加段落和bodyPr
	 */
	private boolean writeParagraphs(Element txBodyElement, String tempDirectory) {
		// The flag starts false and is threaded through writeBodyProperties and each
		// writeParagraph call, which can only set it, so the result is true when any of them wrote
		// an optional property.
		boolean includeBodyProperties = false;
		RowSpanElement span = ((TextContent)shape.getDataByPointer()).getOrCreateModel();
		int fromRow = span.getStartRow();
		int toRow = span.getEndRow();
		// bodyPr is added first so it precedes every a:p in txBody.
		includeBodyProperties = writeBodyProperties(txBodyElement, includeBodyProperties);
		
		Object previous = null;
		for(int row = fromRow; row <= toRow; ++row) {
			FtRangeAttr paraAttributes = (FtRangeAttr)sheet.getAt(row, 0);
			// Rows without paragraph attributes produce no a:p.
			if(paraAttributes != null) {
				Element paraElement = addChild(txBodyElement, "p");
				// pPr is attached here while the a:p is still empty, keeping it ahead of the runs
				// added below.
				includeBodyProperties = writeParagraph(paraAttributes, paraElement, includeBodyProperties, tempDirectory);
				long offset = paraAttributes.getStartOffset(styleTable);
				int run;
				CellRef lastAttributes = null;
				// getIndexAt counts column 0, so runs occupy columns 1 to runCount - 1 and the
				// first empty column ends the paragraph. Example: runCount 4 with all columns
				// filled writes runs 1, 2 and 3, and run 3 is the last.
				int runCount = sheet.getIndexAt(row);

				for(run = 1; run < runCount; ++run) {
					TextLeaf textleaf = (TextLeaf)sheet.getEntry(row, run);
					if(textleaf == null) {
						break;
					}

					// A run is last when it sits in the final column or the next column is empty;
					// its attributes style endParaRPr.
					if(run == runCount - 1 || sheet.getEntry(row, run + 1) == null) {
						this.lastRun = true;
						lastAttributes = textleaf.getCellRef();
					}

					this.writeRunText(paraElement, textleaf, offset, textleaf.getText());

					offset += (long)textleaf.getLength();
				}

				// With no runs lastAttributes stays null; writeRunProperties then catches the
				// failure, and endParaRPr is left without attributes.
				Element endParaElement = this.addChild(paraElement, "endParaRPr");
				this.writeRunProperties(endParaElement, lastAttributes, false, true);

				// Reset so the next paragraph's runs keep their line-end characters until its own
				// last run.
				this.lastRun = false;
			}
		}
		
		return includeBodyProperties;
	}
	
	/**
	 * 增加bodyPr
	 */
	private boolean writeBodyProperties(Element txBodyElement, boolean includeBodyProperties) {
		// The style value picks vertOverflow and horzOverflow: 0 or any unlisted value clips both,
		// while 1 to 3 let one or both overflow and also set the returned flag.
		Element bodyPrElement = addChild(txBodyElement, "bodyPr");
		AttrTable attrTable = shape.getShareAttLib();
		int attrRow = shape.getTextAttRow();
		int AttrCol = shape.getTextAttLib();
		int index = CellAttributes.getStyle(attrTable, attrRow, AttrCol);
		switch(index) {
		case 0:
			bodyPrElement.addAttribute("vertOverflow", "clip");
			bodyPrElement.addAttribute("horzOverflow", "clip");
			break;
		case 1:
			includeBodyProperties = true;
			bodyPrElement.addAttribute("vertOverflow", "clip");
			bodyPrElement.addAttribute("horzOverflow", "overflow");
			break;
		case 2:
			includeBodyProperties = true;
			bodyPrElement.addAttribute("vertOverflow", "overflow");
			bodyPrElement.addAttribute("horzOverflow", "clip");
			break;
		case 3:
			includeBodyProperties = true;
			bodyPrElement.addAttribute("vertOverflow", "overflow");
			bodyPrElement.addAttribute("horzOverflow", "overflow");
			break;
		default:
			bodyPrElement.addAttribute("vertOverflow", "clip");
			bodyPrElement.addAttribute("horzOverflow", "clip");
		break;	
		}
		String vertAlignment = null;
		// The mode value chooses vert: 0 horz, 1 eaVert, 2 vert270, 3 vert, 7 wordArtVert, and 5
		// follows the weight (1 wordArtVertRtl, 0 wordArtVert); any other mode or weight writes no
		// vert attribute.
		index = CellAttributes.getMode(attrTable, attrRow, AttrCol);
		int index2 = CellAttributes.getWeight(attrTable, attrRow, AttrCol);
		switch(index){
		case 0:
			vertAlignment = "horz";
			break;
		case 1:
			vertAlignment = "eaVert";
			break;
		case 2:
			vertAlignment = "vert270";
			break;
		case 3:
			vertAlignment = "vert";
			break;
		case 5:
			if(index2 == 1) {
				vertAlignment = "wordArtVertRtl";
			}else if(index2 == 0) {
				vertAlignment = "wordArtVert";
			}
			break;
		case 7:
			vertAlignment = "wordArtVert";
			break;
		}
		if(vertAlignment != null) {
			bodyPrElement.addAttribute("vert", vertAlignment);
		}
		// wrap is written either way, as square or none; spAutoFit is added only when the selected
		// check holds.
		if(CellAttributes.isEnabled(attrTable, attrRow, AttrCol)) {
			bodyPrElement.addAttribute("wrap", "square");
		}else {
			bodyPrElement.addAttribute("wrap", "none");
		}
		if(CellAttributes.isSelected(attrTable, attrRow, AttrCol)) {
			addChild(bodyPrElement, "spAutoFit");
		}
		return includeBodyProperties;
	}
	
	
	/**
	 * Builds a detached pPr and attaches it to paraElement only when some property was written,
	 * returning the incoming flag or true if any optional property was found. Values read in
	 * points are scaled to EMU as in writeMarginLeft or to hundredths of a point.
	 */
	private boolean writeParagraph(FtRangeAttr paraAttributes, Element paraElement, boolean includeParagraphProperties, String tempDirectory) {
		//属性
		CellRef paraAttributeSet = paraAttributes.getParagraphAttributeSet();
		short[] paraAttributeArray = paraAttributeSet.getRawAttributes(styleTable);
		
		boolean paraPrFlag = false;
		Element pPrElement = DocumentHelper.createElement(new QName("pPr", aNamespace));
		boolean hasLeftMargin = false;
		float leftMarginPts = 0.0F;
		
		// A left margin alone sets the returned flag, but pPr is attached only through the
		// branches below.
		if(SprmUtil.contains(paraAttributeArray, -327)) {
			includeParagraphProperties = true;
			hasLeftMargin = true;
			leftMarginPts = styleReader.getMeasure(paraAttributeSet);
		}
		
		if(SprmUtil.contains(paraAttributeArray, -325)) {
			includeParagraphProperties = true;
			paraPrFlag = true;
			float indent = styleReader.getIndentAmount(paraAttributeSet);
			int indentValue = (int) (indent * 12700.0F);
			// Direction 2 writes a hanging indent: marL becomes margin plus indent and indent is
			// negated. Example: margin 18 and indent 9 give marL 342900 and indent -114300;
			// without -327 the margin is read fresh from the style reader.
			if(styleReader.getDirection(paraAttributeSet) == 2) {
				if(hasLeftMargin) {
					writeMarginLeft(pPrElement, leftMarginPts + indent);
				}else {
					writeMarginLeft(pPrElement, styleReader.getMeasure(paraAttributeSet) + indent);
				}
				pPrElement.addAttribute("indent", Integer.toString(-indentValue));
			}else {
				// Other directions keep the indent positive and write marL only when a margin was
				// found.
				if(hasLeftMargin) {
					writeMarginLeft(pPrElement, leftMarginPts);
				}
				pPrElement.addAttribute("indent", Integer.toString(indentValue));
			}
		}else  {
			if(hasLeftMargin) {
				paraPrFlag = true;
				// Direction 2 without an indent attribute still folds the indent amount into marL.
				if(styleReader.getDirection(paraAttributeSet) == 2) {
					leftMarginPts += styleReader.getIndentAmount(paraAttributeSet);
				}
				writeMarginLeft(pPrElement, leftMarginPts);
			}
		}
		if(SprmUtil.contains(paraAttributeArray, -324)) {
			paraPrFlag = true;
			includeParagraphProperties = true;
			Element spcBefElement = addChild(pPrElement, "spcBef");
			float spacing = styleReader.getSpaceBefore(paraAttributeSet);
			// Negative spacing is clamped to 0. A relative value is scaled by 100000 (0.5 gives
			// spcPct 50000), an absolute one by 100 (6 points give spcPts 600).
			if(spacing < 0.0F) {
				spacing = 0.0F;
			}
			if(styleReader.isSpaceBeforeRelative(paraAttributeSet)) {
				addChild(spcBefElement, "spcPct").addAttribute("val", Integer.toString((int) (100000.0F * spacing)));
			}else {
				addChild(spcBefElement, "spcPts").addAttribute("val", Integer.toString((int) (100.0F * spacing)));
			}
		}
		if(SprmUtil.contains(paraAttributeArray, -323)) {
			paraPrFlag = true;
			includeParagraphProperties = true;
			Element spcAftElement = addChild(pPrElement, "spcAft");
			float val =styleReader.getSpaceAfter(paraAttributeSet);
			// Same clamping and scaling as the space-before block.
			if(val < 0.0F) {
				val = 0.0F;
			}
			if(styleReader.isSpaceAfterRelative(paraAttributeSet)) {
				addChild(spcAftElement, "spcPct").addAttribute("val", Integer.toString((int) (100000.0F * val)));
			}else {
				addChild(spcAftElement, "spcPts").addAttribute("val", Integer.toString((int) (100.0F * val)));
			}
		}
		if(SprmUtil.contains(paraAttributeArray, -322) || SprmUtil.contains(paraAttributeArray, -321)) {
			paraPrFlag = true;
			includeParagraphProperties = true;
			Element lnSpcElement = addChild(pPrElement, "lnSpc");
			int spacingRule = styleReader.getLineSpacingRule(paraAttributeSet);
			float spacingValue = styleReader.getLineSpacing(paraAttributeSet);
			// Rules 1 and 2 map to fixed 150000 and 200000 percentages, 3 and 4 to points times
			// 100, 5 to a multiple times 100000 (1.15 gives 115000), and any other rule to 100000.
			if(spacingRule == 1) {
				addChild(lnSpcElement, "spcPct").addAttribute("val", Integer.toString(150000));
			}else if(spacingRule == 2) {
				addChild(lnSpcElement, "spcPct").addAttribute("val", Integer.toString(200000));
			}else if(spacingRule == 3 || spacingRule == 4) {
				addChild(lnSpcElement, "spcPts").addAttribute("val", Integer.toString((int)(spacingValue * 100.0F)));
			}else if(spacingRule == 5) {
				addChild(lnSpcElement, "spcPct").addAttribute("val", Integer.toString((int)(spacingValue * 100000.0F)));
			}else {
				addChild(lnSpcElement, "spcPct").addAttribute("val", Integer.toString(100000));
			}
		}
		// An explicit list removal wins and writes buNone; otherwise a list reference looks up the
		// bullet definition.
		if(SprmUtil.contains(paraAttributeArray, -312) && styleReader.isListRemoved(paraAttributeArray)) {
			paraPrFlag = true;
			includeParagraphProperties = true;
			addChild(pPrElement, "buNone");
		}else if(SprmUtil.contains(paraAttributeArray, -10) || SprmUtil.contains(paraAttributeArray, -54)) {
			paraPrFlag = true;
			includeParagraphProperties = true;
			boolean bulletNotDefined = true;
			int rank = styleReader.getListIndex(paraAttributeSet);
			byte styleIndex = styleReader.getListLevel(paraAttributeArray);
			if(rank >= 0 && styleIndex >= 0) {
				// Bullet definitions sit in the sheet at row level + 53 and column rank; a
				// negative rank or level or a missing entry leads to buNone below.
				Paragraph bulletParagraph = (Paragraph)sheet.getAt(styleIndex + 53, rank);
				if(bulletParagraph != null) {
					bulletNotDefined = false;
					char[] extendData = bulletParagraph.getBulletChars();
					// Falls back to 8226 when the definition has no characters.
					char bullet = 8226;
					if(extendData != null && extendData.length > 0) {
						bullet = extendData[0];
					}
					short[] bulletAttributes = bulletParagraph.getBulletAttributes();
					if(bulletAttributes != null && bulletAttributes.length > 0) {
						short[] bulletAttributeArray = bulletAttributes;
						AttributeSet2 bulletAttributeSet = new AttributeSet2(bulletAttributes);
						if(SprmUtil.contains(bulletAttributeArray, -303)) {
							Color color = styleReader.getColor303(bulletAttributeSet);
							if(color != null) {
								Element buClrElement = addChild(pPrElement, "buClr");
								addChild(buClrElement, "srgbClr").addAttribute("val", ColorMapReader.colorToHexOrAuto(color));
							}
						}
						
						// Bullet size comes from an explicit font size times 100, else from the
						// stored percent times 1000 (80 gives 80000); a percent of 0 or less
						// writes nothing.
						if(SprmUtil.contains(bulletAttributeArray, -304)) {
							addChild(pPrElement, "buSzPts").addAttribute("val", Integer.toString((int)(styleReader.getFontSize(bulletAttributeSet) * 100.0F)));
						}else {
							int val = bulletParagraph.getSizePercent();
							if(val > 0) {
								addChild(pPrElement, "buSzPct").addAttribute("val", Integer.toString(val * 1000));
							}
						}
						String fontName = null;
						// The font source follows the bullet character: CJK characters take the
						// Asian font, symbol characters the symbol font, others the font name only
						// when attribute 106 is present; with none, no buFont is written.
						if(FontUtils.isCjkChar(bullet, false, 65)) {
							fontName = styleReader.getAsianFontName(bulletAttributeSet);
						}else if(FontUtils.isSymbolChar(bullet)) {
							fontName = styleReader.getSymbolFontName(bulletAttributeSet);
						}else if(SprmUtil.hasSprm(bulletAttributeSet, 106, styleTable)) {
							fontName = styleReader.getFontName(bulletAttributeSet);
						}
						if(fontName != null) {
							addChild(pPrElement, "buFont").addAttribute("typeface", fontName);
						}
					}
					byte val = bulletParagraph.getNumberType();
					// Without bullet characters only color, size and font are written, and since a
					// definition was found no buNone is added.
					if(extendData != null && extendData.length > 0) {
						// Type 23 marks a glyph or picture bullet: isWrapped selects the picture
						// form, otherwise every character of extendData becomes the buChar text.
						// Other types become an auto number, with startAt written only above 1.
						if(val == 23) {
							if(bulletParagraph.isWrapped()) {
								int sizePercent = bulletParagraph.getSizePercent();
								if(sizePercent > 0) {
									addChild(pPrElement, "buSzPct").addAttribute("val", String.valueOf(sizePercent * 1000));
								}
								String path = bulletParagraph.getPicturePath();
								if(ColorParser.hasText(path)) {
									// Relative picture paths are joined to the application base
									// path; if no file is there, TemplateHelper supplies a
									// replacement path.
									if(!bulletParagraph.isAbsolutePath()) {
										path = AppPaths.getBasePath().concat(path);
									}
									
									boolean exists = TemplateHelper.fileExists(path);
									if(!exists) {
										path = TemplateHelper.getPictureFile(bulletParagraph, 2);
									}
									// Each picture gets a fresh Relationships object and no shape
									// object; a null or empty id leaves out buBlip.
									String imageId = this.saveMediaPart(null, path, new Relationships(), tempDirectory);
									if(ColorParser.hasText(imageId)) {
										Element pBlipElement = addChild(addChild(pPrElement, "buBlip"), "blip");
										addRelationAttribute(pBlipElement, "embed", imageId);
									}
								}
							}else {
								//根据extendData 生产buChar
								addChild(pPrElement, "buChar").addAttribute("char",String.valueOf(extendData));
							}
						}else {
							//根剧extendData 生成 buAutoNum
							Element buAutoNumElement = addChild(pPrElement, "buAutoNum");
							buAutoNumElement.addAttribute("type", ColorMapReader.getAutoNumType(val, extendData));
							int startAt = bulletParagraph.getStartNumber();
							if(startAt > 1) {
								buAutoNumElement.addAttribute("startAt", Integer.toString(startAt));
							}
						}
					}
				}
			}
			if(bulletNotDefined) {
				addChild(pPrElement, "buNone");
			}
		}
		if(paraPrFlag) {
			paraElement.add(pPrElement);
		}
		return includeParagraphProperties;
	}

	// 磅值换算为 EMU (1 磅 = 12700 EMU)
	private void writeMarginLeft(Element pPrElement, float margin) {
		// Zero or negative margins are written as 0; 1.5 points give 19050.
		if(margin > 0.0F) {
			pPrElement.addAttribute("marL", Integer.toString((int)(margin * 12700.0F)));
		}else {
			pPrElement.addAttribute("marL", "0");
		}
		
	}

	/**
	 * Copies a picture into the media folder under tempDirectory as the counter plus the
	 * lower-cased extension, registers it in rs as an image relationship, writes rs through
	 * BitFlags and returns the new id. Returns null for a null path, a path with no dot, or an
	 * IOException while streaming. Example: counter 3 and path pic.PNG give media/3.png.
	 */
	public String saveMediaPart(ISolidObject object, String picpath, Relationships rs, String tempDirectory) {
		if(picpath != null) {
			String mediaFolder = tempDirectory + File.separator + "media";
			BitFlags.ensureDir(mediaFolder);
			String fileName = Integer.toString(this.mediaCounter);
			++this.mediaCounter;
			String picExtension = null;
			int index = picpath.lastIndexOf('.');
			if(index != -1) {
				picExtension = picpath.substring(index).toLowerCase();
			}else {
				return null;
			}
			String newMediaPath = mediaFolder + File.separator + fileName + picExtension;
			// Sources are tried in order: a file at the path, a classpath resource of that name,
			// then the given object's rendered view image saved as a temporary PNG, so that last
			// branch needs a non-null object.
			boolean exists = (new File(picpath)).exists();
			if(exists) {
				ColorParser.copyFile(picpath, newMediaPath, false);
			}else {
				try {
					InputStream resourceStream = this.getClass().getResourceAsStream(picpath);
					if(resourceStream != null) {
						FileOutputStream newMedia = new FileOutputStream(newMediaPath);
						byte[] data = new byte[4096];
						
						// Copies in 4096-byte chunks until read returns 0 or less.
						for(int len = 0; (len = resourceStream.read(data)) > 0; ) {
							newMedia.write(data, 0, len);
						}
						
						resourceStream.close();
						newMedia.close();
						resourceStream = null;
						newMedia = null;
					}else {
						Image image = object.getViewImage(true);
						if(image!= null) {
							String tempImagePath = BitFlags.createTempFileName(".png");
							if(ColorParser.hasText(tempImagePath)) {
								ImageSaver.writeImage(image, tempImagePath, 3);
								// If rendering produced no file, nothing is copied, but the
								// relationship below is still added.
								boolean tempExists = (new File(tempImagePath)).exists();
								if(tempExists) {
									ColorParser.copyFile(tempImagePath, newMediaPath, false);
								}
							}
						}
					}
				}catch(IOException e) {
					return null;
				}	
			}
			String imageType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image";
			String archivePath = "media/" + fileName + picExtension;
			String recId = rs.addNewRelationship(imageType, archivePath, null);
			BitFlags.writeRelationships(tempDirectory, "shapexml.xml", rs);
			return recId;
		}
		return null;
	}
	
	private void writeRunText(Element rElement, TextLeaf text, long offset, String data) {
		CellRef paraSet = text.getCellRef();
		// Runs tied to an object index or with isFlagB set produce no text.
		if(styleReader.getObjectIndex(paraSet) >= 0 || styleReader.isFlagB(paraSet)) {
			return;
		}
		int length = data.length();
		// A single-character run is skipped when it is character 7, or when it is 10, 13 or 12 in
		// the paragraph's last run.
		if(length == 1) {
			char ch = data.charAt(0);
			if(this.lastRun && (ch == 10 || ch == 13 || ch == 12)) {
				return;
			}
			if(ch == 7) {
				return;
			}
		}
		boolean textFlag = styleReader.getImageStyle(paraSet) != null;
		for(int index = 0; index < length; index++) {
			char ch = data.charAt(index);
			// In the last run a trailing 10, 13 or 12 ends the loop, so the paragraph mark is not
			// emitted.
			if(this.lastRun && index == length - 1) {
				if(ch == 10 || ch == 13 || ch == 12) {
					break;
				}
			}
			
			// Characters 0 to 8, 12 and 16 to 31 are dropped; 11, 14 and 15 flush the pending text
			// and become a br with its own rPr; all others, including 9, 10 and 13, are buffered.
			// Example: a, b, 11, c gives a run ab, a br, then a run c after the final flush.
			if((ch < 0 || ch > 8) && ch != 12 && (ch < 16 || ch > 31)) {
				if(ch != 11 && ch != 14 && ch != 15) {
					textBuffer.append(ch);
				}else {
					this.flushTextRun(rElement, paraSet, textFlag);
					Element brElement = addChild(rElement, "br");
					Element pPrElement = addChild(brElement, "rPr");
					this.writeRunProperties(pPrElement, paraSet, textFlag, false);
				}
			}
		}
		// Flushes whatever text remains after the last break.
		this.flushTextRun(rElement, paraSet, textFlag);
	}

	private void flushTextRun(Element rElement, CellRef paraAttributeSet, boolean textFlag) {
		// Does nothing when no text is pending.
		if(textBuffer.length() > 0 ) {
			boolean bStyle = false;
			// bStyle comes from attribute -58 when present, else from the global default, and
			// feeds the Western-character test.
			if(SprmUtil.hasSprm(paraAttributeSet, -58, styleTable)) {
				bStyle = styleReader.isFlag58(paraAttributeSet);
			}else if(FontUtils.isDefaultAutoFit()) {
				bStyle = true;
			}
			// East Asian classification uses the first character after trimming, or the raw first
			// character when the text is all whitespace, while the t element keeps the untrimmed
			// text.
			String prefix = textBuffer.toString().trim();
			boolean bEastAsian = false;
			if(prefix.length() > 0) {
				bEastAsian = !FontUtils.isWesternChar(prefix.charAt(0), bStyle);
			}else {
				char ch = textBuffer.charAt(0);
				bEastAsian = !FontUtils.isWesternChar(ch, bStyle);
			}
			Element pElement = addChild(rElement, "r");
			Element pPrElement = addChild(pElement, "rPr");
			this.writeRunProperties(pPrElement,paraAttributeSet, textFlag, bEastAsian);
			Element tElement = addChild(pElement, "t");
			tElement.addText(textBuffer.toString());
			// Clearing lets the next run or break start a new a:r.
			textBuffer.clear();
		}
	}
	
	private void writeRunProperties(Element pPrElement, CellRef attrChannel, boolean textFlag, boolean bEastAsian) {
		// Any exception is logged and leaves pPrElement with whatever attributes were already
		// added.
		try {
			short[] attrs = attrChannel.getRawAttributes(styleTable);
		    // Size is points times 100, so 10.5 gives 1050.
		    pPrElement.addAttribute("sz", Integer.toString((int)(styleReader.getFontSize(attrChannel) * 100.0F)));
		    if(SprmUtil.contains(attrs, -298)) {
		    	int val = styleReader.getAttr298(attrChannel);
		    	// Out-of-range values fall back to the first entry of the lookup table; underline
		    	// (0 to 17) and cap (0 to 2) follow the same rule.
		    	if(val >= 0 && val < 3) {
		    		pPrElement.addAttribute("strike", ColorNames.STRIKE_TYPES[val]);
		    	}else {
		    		pPrElement.addAttribute("strike", ColorNames.STRIKE_TYPES[0]);
		    	}
		    }
		    
		    // Bold and italic are written only when their attribute is present, as 1 or 0.
		    if(SprmUtil.contains(attrs, -306)) {
		    	if(styleReader.isBold(attrChannel)) {
		    		pPrElement.addAttribute("b", "1");
		    	}else {
		    		pPrElement.addAttribute("b", "0");
		    	}
		    }
		    
		    if(SprmUtil.contains(attrs, -305)) {
		    	if(styleReader.isItalic(attrChannel)) {
		    		pPrElement.addAttribute("i", "1");
		    	}else {
		    		pPrElement.addAttribute("i", "0");
		    	}
		    }
		    
		    if(SprmUtil.contains(attrs, -301)) {
		    	int val = styleReader.getUnderlineType(attrChannel);
		    	if(val >= 0 && val < 18) {
		    		pPrElement.addAttribute("u", ColorNames.UNDERLINE_TYPES[val]);
		    	}else {
		    		 pPrElement.addAttribute("u", ColorNames.UNDERLINE_TYPES[0]);
		    	}
		    }
		    if(SprmUtil.contains(attrs, -295)) {
		    	int val = styleReader.getAttr295(attrChannel);
		    	if(val >= 0 && val < 3) {
		    		pPrElement.addAttribute("cap", ColorNames.CAP_TYPES[val]);
		    	}else {
		    		pPrElement.addAttribute("cap", ColorNames.CAP_TYPES[0]);
		    	}
		    }
		    if(SprmUtil.contains(attrs, -303)) {
		    	Color color = styleReader.getColor303(attrChannel);
		    	if(color != null) {
		    		Element solidFillElement = addChild(pPrElement, "solidFill");
		    		String colorString = ColorMapReader.colorToHexOrAuto(color);
		    		Element srgbClrElement = addChild(solidFillElement, "srgbClr");
		    		// An auto text color is replaced by 808080; the underline color below keeps
		    		// the value as returned.
		    		if(colorString.equalsIgnoreCase("auto")) {
		    			srgbClrElement.addAttribute("val", "808080");
		    		}else {
		    			srgbClrElement.addAttribute("val", colorString);
		    		}
		    	}
		    }
		    if(SprmUtil.contains(attrs, -299)) {
		    	Color color = styleReader.getColor299(attrChannel);
		    	if(color != null) {
		    		Element uFillElement = addChild(pPrElement, "uFill");
		    		Element solidFillElement = addChild(uFillElement, "solidFill");
		    		String colorString = ColorMapReader.colorToHexOrAuto(color);
		    		Element srgbClrElement = addChild(solidFillElement, "srgbClr");
		    		srgbClrElement.addAttribute("val", colorString);
		    	}
		    }
		    // latin and ea are always appended, after any fill elements.
		    Element latin = addChild(pPrElement, "latin");
			latin.addAttribute("typeface", styleReader.getFontName(attrChannel));
			Element ea = addChild(pPrElement, "ea");
			ea.addAttribute("typeface", styleReader.getAsianFontName(attrChannel));
		}catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}

	private Element addChild(Element parent, String name) {
		// Creates elements in the a namespace, including those nested under xdr elements.
		QName qname = new QName(name, aNamespace);
		return parent.addElement(qname);
	}
	public void addRelationAttribute(Element element, String name, String value) {
		// Attributes for relationship ids such as embed use the r namespace.
		QName qname = new QName(name, rNamespace);
		element.addAttribute(qname, value);
	}
}
