package app.export.html;

import app.attrs.RowSpanElement;
import app.hyperlink.dialog.BorderState;
import app.numfmt.NumberParser;
import app.doc.kit.core.DocumentModel;
import app.export.fileio.BitFlags;
import app.format2.CellStyle2;
import sheet.formula.text.FormulaUtil;
import app.formula.calc.text.tokens.AreaToken;
import app.formula.calc.text.tokens.FormulaToken;
import app.props.ErrorValue;
import app.value.CellValue;
import game.commonkit.CellPool;
import game.commonkit.DlgUtility;
import game.commonkit.ReflectUtil;
import emo.doors.DoorData;
import emo.enative.ENativeMethods;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.awt.Color;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import javax.swing.text.AttributeSet;
import org.milato.Element;
import org.milato.Node;
import org.ixsator.css.WStyleSheet;
import org.ixsator.sax.IProcessor;

public class HtmlSheetImporter implements IProcessor, MailCallback {
	
	private int cellIndex2;
	
	private boolean hasFrozenPane;

	private HtmlDocumentLoader context;

	Vector elementStack;

	private Vector fontFamilies = new Vector();
	private StringBuffer textBuffer;

	private Hashtable namedStyles = new Hashtable();
	private Hashtable cssStyles;
	private WStyleSheet styleSheet;
	private CheckBoxUtility cellBuilder;
	private Color[] palette;

	boolean compatMode;

	private String basePath;

	private boolean inTable;

	private Vector frameRefs;
	private Hashtable attributeCache;
	private int documentType;

	private Hashtable colLimit;
	private Hashtable cellBorderLimit;
	private Hashtable cellIndex;
	private Hashtable rowLimit;

	private boolean dirtyFlag;

	private boolean done;

	private Vector pendingCells = new Vector();

	String currentTag = null;

	private DocumentModel baseFormat;
	private int colSpan;
	private int columnIndex2;
	private boolean aborted;
	// column, colspan, rowspan and span mode of each written cell
	private Vector cellRects;
	private int pendingIndex;

	Vector pendingTexts;
	Vector pendingStyles;
	Vector cellSpans;

	SpreadsheetView workbook;
	private DoorData document;
	int currentRow;
	int col;
	int linkId;
	SheetFlags styleTable;
	int rowSpan;
	SheetModel2 sheet;
	boolean clearedFlag;

	private void processCell(Node root, CellStyle2 base, boolean isRow, boolean last) throws Exception {
		Element node = (Element) root;
		this.aborted = false;
		SheetStorage iFormula = null;
		if (!this.compatMode) {
			String formula = node.attributeValue("fmla", false);
			if (formula != null) {
				try {
					Object parsed = this.sheet.parseCellFormula(formula, this.currentRow, this.col);
					if (parsed instanceof SheetStorage) {
						this.done = true;
						iFormula = (SheetStorage) parsed;
						String arrayRange = node.attributeValue("arrayrange", false);
						if (arrayRange != null) {
							iFormula.setSize(2);
							this.registerShape(arrayRange, iFormula);
						}
					}
				} catch (Exception e) {
				}
			}
		}

		if ((this.frameRefs != null || this.dirtyFlag) && iFormula == null) {
			iFormula = this.findShapeAtCursor();
		}

		String err = node.attributeValue("err", false);
		Object value = err != null ? ErrorValue.fromCode(this.parseErrorCode(err)) : null;
		String valign = node.attributeValue("valign", false);
		if (valign != null && valign.length() > 2) {
			this.applyVerticalAlign(base, valign);
		}

		String className = node.attributeValue("class", false);
		int defaultIndex = -1;
		String lowerCase;
		int styleIndex;
		if (className != null) {
			lowerCase = className.toLowerCase();
			styleIndex = this.addStyle(this.resolveStyle(lowerCase, base));
		} else {
			lowerCase = "";
			styleIndex = this.addStyle(base);
		}

		if (!this.compatMode) {
			CellStyle2 fontStyle = this.styleTable.getCellStyle(styleIndex);
			if (fontStyle == null) {
				fontStyle = new CellStyle2(this.workbook.defaultFormat());
			} else {
				fontStyle = (CellStyle2) fontStyle.clone();
			}

			if (this.namedStyles.get("style0") != null) {
				if (!fontStyle.hasFontName) {
					fontStyle.hasFontName = ((CellStyle2) this.namedStyles.get("style0")).hasFontName;
					fontStyle.fontName = ((CellStyle2) this.namedStyles.get("style0")).fontName;
				}

				if (!fontStyle.hasFontSize) {
					fontStyle.hasFontSize = ((CellStyle2) this.namedStyles.get("style0")).hasFontSize;
					fontStyle.fontSize = ((CellStyle2) this.namedStyles.get("style0")).fontSize;
				}
			} else {
				if (!fontStyle.hasFontName) {
					fontStyle.hasFontName = true;
					fontStyle.fontName = "等线";
				}

				if (!fontStyle.hasFontSize) {
					String encoding = this.context.encoding;
					if ("UTF-8".equalsIgnoreCase(encoding) || "UTF8".equalsIgnoreCase(encoding)
							|| "UTF-16".equalsIgnoreCase(encoding)) {
						fontStyle.hasFontSize = true;
						fontStyle.fontSize = 10.0F;
					}
				}

				if ("Arial".equals(fontStyle.fontName)) {
					fontStyle.fontSize = 11.0F;
				}
			}

			if (!fontStyle.hasBorderSet) {
				fontStyle.hasBorderSet = true;
				fontStyle.borderOn = true;
			}

			styleIndex = this.addStyle(fontStyle);
		}

		if (styleIndex == -1) {
			styleIndex = -2;
		}

		String num = node.attributeValue("num", false);
		boolean hasNum = num != null;
		if (hasNum && (num.length() != 4 || !"true".equals(num))) {
			double d = NumberParser.parseNumber(BitFlags.normalizeNumber(num), 0.0D);
			value = (long) d == d ? (double) Long.valueOf((long) d).longValue() : Double.valueOf(d).doubleValue();
		}

		String str = node.attributeValue("str", false);
		if (str != null && str.length() > 0 && str.charAt(0) == '\'') {
			CellStyle2 textStyle = this.resolveStyle(lowerCase, base);
			textStyle.textPrefix = true;
			textStyle.forceText = true;
			styleIndex = this.styleTable.indexOfStyle(textStyle);
		}

		if (!this.compatMode) {
			CellStyle2 nameStyle = this.styleTable.getCellStyle(styleIndex);
			if (nameStyle == null) {
				nameStyle = new CellStyle2(this.workbook.defaultFormat());
			} else {
				nameStyle = (CellStyle2) nameStyle.clone();
			}

			nameStyle.hasFontName = true;
			nameStyle.fontName = "等线";
			styleIndex = this.addStyle(nameStyle);
		}

		String colspanAttr = node.attributeValue("colspan", false);
		int colspan = 1;
		if (colspanAttr != null) {
			colspan = NumberParser.parseInteger(colspanAttr);
		}

		String rowspanAttr = node.attributeValue("rowspan", false);
		int rowspan = 1;
		if (rowspanAttr != null) {
			rowspan = NumberParser.parseInteger(rowspanAttr);
		}

		int widthOffset = 0;
		if (this.sheet.getColumnOverride(this.col) == null && !isRow) {
			String widthAttr = node.attributeValue("width", true);
			if (ColorParser.hasValue(widthAttr)) {
				int pixels = NumberParser.parseLength(widthAttr, this.columnIndex2);
				if (pixels > this.sheet.getColumnWidth(this.col) && colspan == 1) {
					this.sheet.setColumnWidth(this.col, pixels, false, null);
				}
			} else {
				int widthMissing = 1;
			}
		}

		boolean ignoreSpan = false;
		String styleStr = node.attributeValue("STYLE", true);
		int cellStyleIndex;
		if (styleStr == null && this.currentTag != null) {
			CellStyle2 tagStyle = this.styleTable.getCellStyle(styleIndex);
			if (tagStyle == null) {
				tagStyle = new CellStyle2(this.workbook.defaultFormat());
			} else {
				tagStyle = (CellStyle2) tagStyle.clone();
			}

			CellStyle2 line = (CellStyle2) tagStyle.clone();
			this.applyStyle(tagStyle, this.currentTag);
			this.applyStyle(tagStyle, this.currentTag + " " + node.getName());
			int lastSpace = this.currentTag.lastIndexOf(" ");
			String temp = this.currentTag.substring(0, lastSpace);
			this.applyStyle(tagStyle, temp + " " + node.getName());
			this.applyStyle(tagStyle, "table " + node.getName());
			this.applyStyle(tagStyle, this.currentTag + " " + node.getName());
			String nodeClass = node.attributeValue("class", false);
			if (nodeClass != null) {
				this.applyStyle(tagStyle, this.currentTag + " " + node.getName() + "." + nodeClass);
			}

			String id = node.attributeValue("id", false);
			if (id != null) {
				this.applyStyle(tagStyle, "#" + id);
			}

			cellStyleIndex = this.addStyle(tagStyle);
		} else {
			Element parent = node.getParent();
			CellStyle2 style1 = this.styleTable.getCellStyle(styleIndex);
			if (style1 == null) {
				style1 = new CellStyle2(this.workbook.defaultFormat());
			} else {
				style1 = (CellStyle2) style1.clone();
			}

			if (parent != null && parent.attributeValue("class", false) != null) {
				this.applyStyle(style1, "." + parent.attributeValue("class", false) + " " + node.getName());
			}

			this.applyStyle(style1, "table " + node.getName());
			cellStyleIndex = this.addStyle(style1);
		}

		if (this.elementStack != null && this.elementStack.size() > 0) {
			CellStyle2 selectorStyle = this.styleTable.getCellStyle(cellStyleIndex);
			if (selectorStyle == null) {
				selectorStyle = new CellStyle2(this.workbook.defaultFormat());
			} else {
				selectorStyle = (CellStyle2) selectorStyle.clone();
			}

			SelectorParts selector = this.buildSelector(node);
			String tagName = selector.tagName;
			String classSelector = selector.className;
			String path = null;
			String headPath = null;
			boolean hasHeadPath = false;
			int size = this.elementStack.size();

			for (int j = 0; j < size; ++j) {
				if (((SelectorParts) this.elementStack.get(j)).className != null) {
					if (path == null) {
						path = ((SelectorParts) this.elementStack.get(j)).className;
					} else {
						path = path + " " + ((SelectorParts) this.elementStack.get(j)).className;
					}

					if (headPath != null) {
						headPath = headPath + " " + ((SelectorParts) this.elementStack.get(j)).className;
						hasHeadPath = true;
					}
				} else {
					if (path != null
							&& ("THEAD".equalsIgnoreCase(((SelectorParts) this.elementStack.get(j)).tagName)
									|| "TBODY".equalsIgnoreCase(((SelectorParts) this.elementStack.get(j)).tagName))) {
						headPath = path;
					}

					if (path == null) {
						path = ((SelectorParts) this.elementStack.get(j)).tagName;
					} else {
						path = path + " " + ((SelectorParts) this.elementStack.get(j)).tagName;
					}
				}

				this.applyStyle(selectorStyle, path + " " + tagName);
				if (classSelector != null) {
					this.applyStyle(selectorStyle, path + " " + classSelector);
				}
			}

			if (hasHeadPath) {
				this.applyStyle(selectorStyle, headPath + " " + tagName);
				if (classSelector != null) {
					this.applyStyle(selectorStyle, headPath + " " + classSelector);
				}
			}

			cellStyleIndex = this.addStyle(selectorStyle);
		}

		int rightBorderStyle = -1;
		int innerStyle = -1;
		if (styleStr != null) {
			String decl = styleStr.replaceAll(";;", ";");
			AttributeSet declaration = this.styleSheet.getDeclaration(decl, true);
			String ignore = (String) declaration.getAttribute("mso-ignore");
			if (ignore != null && (ignore.indexOf("colspan") != -1 || ignore.indexOf("colspan-rowspan") != -1)) {
				ignoreSpan = true;
			}

			String borderRight = (String) declaration.getAttribute("border-right");
			if (borderRight != null && (borderRight.length() != 4 || !"none".equalsIgnoreCase(borderRight))
					|| borderRight == null && colspan == 2 && rowspan == 1) {
				CellStyle2 borderStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (borderStyle == null) {
					borderStyle = new CellStyle2(this.workbook.defaultFormat());
				} else {
					borderStyle = (CellStyle2) borderStyle.clone();
				}

				if (colspan > 1 && rowspan == 1) {
					borderStyle.rightBorderIndex = -1;
					innerStyle = this.addStyle(borderStyle);
				}

				this.applyBorderSide(2, borderStyle, borderRight);
				rightBorderStyle = this.addStyle(borderStyle);
			}

			String fontWeight = (String) declaration.getAttribute("font-weight");
			if (fontWeight != null) {
				CellStyle2 weightStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (weightStyle == null) {
					weightStyle = new CellStyle2(this.workbook.defaultFormat());
				} else {
					weightStyle = (CellStyle2) weightStyle.clone();
				}

				if ("700".equals(fontWeight) || "bold".equals(fontWeight)) {
					weightStyle.setBold(true);
				}

				cellStyleIndex = this.addStyle(weightStyle);
			}

			String numberFormat = (String) declaration.getAttribute("vnd.ms-excel.numberformat");
			if (numberFormat == null) {
				numberFormat = (String) declaration.getAttribute("mso-number-format");
			}

			if (numberFormat != null) {
				CellStyle2 formatStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (formatStyle == null) {
					formatStyle = new CellStyle2(this.workbook.defaultFormat());
				} else {
					formatStyle = (CellStyle2) formatStyle.clone();
				}

				this.applyNumberFormat(formatStyle, numberFormat);
				cellStyleIndex = this.addStyle(formatStyle);
			}

			String background = (String) declaration.getAttribute("background-color");
			if (background == null) {
				background = (String) declaration.getAttribute("background");
			}

			if (background != null) {
				CellStyle2 backgroundStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (backgroundStyle == null) {
					backgroundStyle = new CellStyle2(this.workbook.defaultFormat());
				} else {
					backgroundStyle = (CellStyle2) backgroundStyle.clone();
				}

				this.applyBackground(backgroundStyle, declaration);
				cellStyleIndex = this.addStyle(backgroundStyle);
			}

			String textColor = (String) declaration.getAttribute("color");
			if (textColor != null) {
				CellStyle2 colorStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (colorStyle == null) {
					colorStyle = new CellStyle2(this.workbook.defaultFormat());
				} else {
					colorStyle = (CellStyle2) colorStyle.clone();
				}

				this.applyTextColor(colorStyle, textColor);
				cellStyleIndex = this.addStyle(colorStyle);
			}

			String textAlign = (String) declaration.getAttribute("text-align");
			if (textAlign != null) {
				CellStyle2 alignStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (alignStyle == null) {
					alignStyle = new CellStyle2(this.workbook.defaultFormat());
				} else {
					alignStyle = (CellStyle2) alignStyle.clone();
				}

				this.applyHorizontalAlign(alignStyle, textAlign);
				cellStyleIndex = this.addStyle(alignStyle);
			}

			String verticalAlign = (String) declaration.getAttribute("vertical-align");
			if (verticalAlign != null) {
				CellStyle2 vAlignStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (vAlignStyle == null) {
					vAlignStyle = new CellStyle2(this.workbook.defaultFormat());
				} else {
					vAlignStyle = (CellStyle2) vAlignStyle.clone();
				}

				this.applyVerticalAlign(vAlignStyle, verticalAlign);
				cellStyleIndex = this.addStyle(vAlignStyle);
			}

			String fontSize = (String) declaration.getAttribute("font-size");
			if (fontSize != null) {
				CellStyle2 sizeStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (sizeStyle == null) {
					sizeStyle = new CellStyle2(this.workbook.defaultFormat());
				} else {
					sizeStyle = (CellStyle2) sizeStyle.clone();
				}

				this.applyFontSize(sizeStyle, fontSize);
				cellStyleIndex = this.addStyle(sizeStyle);
			}

			String fontFamily = (String) declaration.getAttribute("font-family");
			if (fontFamily != null) {
				CellStyle2 familyStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (familyStyle == null) {
					familyStyle = new CellStyle2(this.workbook.defaultFormat());
				} else {
					familyStyle = (CellStyle2) familyStyle.clone();
				}

				this.applyFontFamily(familyStyle, fontFamily);
				cellStyleIndex = this.addStyle(familyStyle);
			}

			String wrap = (String) declaration.getAttribute("white-space");
			if (!ColorParser.hasValue(wrap)) {
				wrap = (String) declaration.getAttribute("word-break");
			}

			if (ColorParser.hasValue(wrap)) {
				CellStyle2 wrapStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (wrapStyle != null) {
					wrapStyle = (CellStyle2) wrapStyle.clone();
				} else {
					wrapStyle = new CellStyle2(this.workbook.defaultFormat());
				}

				this.applyWrap(wrapStyle, wrap);
				cellStyleIndex = this.addStyle(wrapStyle);
			}

			String cssWidth = (String) declaration.getAttribute("width");
			if (ColorParser.hasValue(cssWidth) && !cssWidth.endsWith("%")
					&& declaration.getAttribute("colspan") == null
					&& node.attributeValue("colspan") == null && !isRow) {
				int index = this.columnIndex2;
				String lowerWidth = cssWidth.toLowerCase();
				int width;
				if (lowerWidth.endsWith("px")) {
					width = NumberParser.parseLength(lowerWidth.replaceAll("px", ""), this.columnIndex2);
				} else {
					width = (int) (ColorParser.parseDimension(lowerWidth, this.columnIndex2) * DlgUtility.POINT_TO_PIXEL);
				}

				if (this.sheet.getColumnOverride(this.col) == null || width > this.sheet.getColumnWidth(this.col)) {
					this.sheet.setColumnWidth(this.col, width, true, null);
				}
			}

			CellStyle2 bordersStyle = this.styleTable.getCellStyle(cellStyleIndex);
			if (bordersStyle != null) {
				bordersStyle = (CellStyle2) bordersStyle.clone();
			} else {
				bordersStyle = new CellStyle2(this.workbook.defaultFormat());
			}

			this.applyBorders(bordersStyle, declaration);
			cellStyleIndex = this.addStyle(bordersStyle);
		}

		String bgcolor = node.attributeValue("bgcolor", false);
		if (bgcolor != null) {
			Color color = ColorParser.parseColor(bgcolor);
			if (color != null) {
				CellStyle2 bgStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (bgStyle == null) {
					bgStyle = new CellStyle2(this.workbook.defaultFormat());
				} else {
					bgStyle = (CellStyle2) bgStyle.clone();
				}

				bgStyle.setBackgroundColor(this.workbook, color);
				cellStyleIndex = this.styleTable.indexOfStyle(bgStyle);
			}
		}

		String align = node.attributeValue("align", false);
		List list = node.content(false);
		if (hasNum && this.compatMode || list == null || list.size() < 2) {
			this.linkId = -1;
			if (value == null) {
				String text = null;
				if (list != null) {
					int index = list.size();
					while (--index >= 0) {
						Node child = (Node) list.get(index);
						if (child.getNodeType() == 3) {
							text = child.getText();
							if (!isRow && !hasNum && this.isNumericLiteral(text)) {
								hasNum = true;
							}
							continue;
						}

						String name = child.getName();
						if (name == null) {
							continue;
						}

						int length = name.length();
						if (length == 1) {
							if ("A".equals(name)) {
								Element anchor = (Element) child;
								BorderState link = this.createHyperlink(0, this.document,
										anchor.attributeValue("href", false),
										anchor.attributeValue("title", false), null);
								if (link != null) {
									this.linkId = this.document.getColumnCount(30);
									this.document.setAt(30, this.linkId, link);
									cellStyleIndex = this.createLinkStyle(anchor, cellStyleIndex);
								}

								List anchorChildren = anchor.content(false);
								if (anchorChildren != null) {
									for (int j = 0; j < anchorChildren.size(); ++j) {
										Node sub = (Node) anchorChildren.get(j);
										String subName = sub.getName();
										if ("font".equalsIgnoreCase(subName)) {
											String subText = sub.getText();
											if (subText != null && subText.length() > 0) {
												this.pendingTexts.addElement(subText);
												this.pendingStyles.addElement(this.createCharAttributes(
														(CellStyle2) this.resolveStyle(lowerCase, base).clone(),
														this.baseFormat));
												this.cellSpans.addElement(this.resolveStyle(lowerCase, base));
											}
										} else if ("SPAN".equals(subName)) {
											this.processElement((Element) sub,
													(CellStyle2) this.resolveStyle(lowerCase, base).clone());
										} else if (sub.getNodeType() == 3) {
											String subText = sub.getText();
											if (subText != null && subText.length() > 0) {
												this.pendingTexts.addElement(subText);
												this.pendingStyles.addElement(this.createCharAttributes(
														(CellStyle2) this.resolveStyle(lowerCase, base).clone(),
														this.baseFormat));
												this.cellSpans.addElement(this.resolveStyle(lowerCase, base));
											}
										} else if (sub.getNodeType() == 1
												&& CheckBoxUtility.isInputTag(sub.getName(), false)) {
											if (this.cellBuilder == null) {
												this.cellBuilder = new CheckBoxUtility(null, this.styleSheet, this.context, -1);
												this.cellBuilder.setPalette(this.palette);
											} else {
												this.cellBuilder.init(null, this.styleSheet, this.context, -1);
											}

											this.cellBuilder.setPosition(this.currentRow, this.col);
											this.cellBuilder.setSheet(this.sheet, this.basePath);
											this.cellBuilder.processNode((Element) sub, 1, false);
										}
									}

									if (this.pendingTexts.size() > 1) {
										value = this.buildParagraph();
									} else if (this.pendingTexts.size() == 1) {
										text = (String) this.pendingTexts.elementAt(0);
										if (!hasNum && this.isNumericLiteral(text)) {
											hasNum = true;
										}
									}

									this.pendingTexts.clear();
									this.pendingStyles.clear();
									this.cellSpans.clear();
									continue;
								}

								text = child.getText();
								continue;
							}

							if ("S".equals(name)) {
								text = child.getText();
								CellStyle2 strike = (CellStyle2) this.resolveStyle(lowerCase, base).clone();
								strike.strikeThrough = true;
								strike.strikeType = 1;
								cellStyleIndex = this.applyScriptAlignment((Element) child, strike);
								continue;
							}

							if ("B".equalsIgnoreCase(name)) {
								text = child.getText();
								CellStyle2 bold;
								if (lowerCase != null && lowerCase.length() > 0) {
									bold = this.resolveStyle(lowerCase, base);
								} else if (cellStyleIndex > -1) {
									bold = this.styleTable.getCellStyle(cellStyleIndex);
								} else {
									bold = null;
								}

								if (bold != null) {
									bold = (CellStyle2) bold.clone();
								} else {
									bold = new CellStyle2(this.workbook);
								}

								bold.bold = true;
								bold.setBold(true);
								cellStyleIndex = this.addStyle(bold);
								continue;
							}

							if ("p".equalsIgnoreCase(name)) {
								CellStyle2 paragraph;
								if (cellStyleIndex > -1) {
									paragraph = this.styleTable.getCellStyle(cellStyleIndex);
								} else {
									paragraph = base;
								}

								if (align != null && ((Element) child).attributeValue("align") != null) {
									align = ((Element) child).attributeValue("align");
								}

								this.applyHorizontalAlign(paragraph, align);
								this.processParagraph((Element) child, paragraph);
								this.mergeRuns();
								if (this.pendingTexts.size() > 1) {
									value = this.buildParagraph();
								} else if (this.pendingTexts.size() == 1) {
									if (this.pendingStyles.size() == 1 && this.cellSpans.size() == 1) {
										text = (String) this.pendingTexts.elementAt(0);
										cellStyleIndex = this.addStyle((CellStyle2) this.cellSpans.get(0));
									} else {
										text = (String) this.pendingTexts.elementAt(0);
									}

									if (!hasNum && this.isNumericLiteral(text)) {
										hasNum = true;
									}
								}

								this.pendingTexts.clear();
								this.pendingStyles.clear();
								this.cellSpans.clear();
							}
							continue;
						}

						if (length == 2 && "h3".equalsIgnoreCase(name)) {
							text = child.getText();
							CellStyle2 heading = (CellStyle2) this.resolveStyle(lowerCase, base).clone();
							heading.hasFontSize = true;
							heading.fontSize = 13.5F;
							heading.bold = true;
							heading.setBold(true);
							cellStyleIndex = this.addStyle(heading);
							if (rowspan == 1) {
								rowspan = 2;
								this.rowSpan = 2;
							}
						}

						if (length == 3) {
							if ("SUP".equals(name)) {
								text = child.getText();
								CellStyle2 script = (CellStyle2) this.resolveStyle(lowerCase, base).clone();
								script.scriptSet = true;
								script.scriptMode = 1;
								cellStyleIndex = this.applyScriptAlignment((Element) child, script);
								continue;
							}

							if ("SUB".equals(name)) {
								text = child.getText();
								CellStyle2 script = (CellStyle2) this.resolveStyle(lowerCase, base).clone();
								script.scriptSet = true;
								script.scriptMode = 2;
								cellStyleIndex = this.applyScriptAlignment((Element) child, script);
								continue;
							}

							if ("IMG".equals(name)) {
								this.insertImage((Element) child);
								continue;
							}

							if ("DIV".equals(name)) {
								String divClass = ((Element) child).attributeValue("class");
								if (divClass != null) {
									lowerCase = divClass;
								}

								CellStyle2 divStyle = (CellStyle2) this.resolveStyle(lowerCase, base).clone();
								String divAlign = ((Element) child).attributeValue("align", true);
								if (divAlign != null) {
									this.applyHorizontalAlign(divStyle, divAlign);
									cellStyleIndex = this.addStyle(divStyle);
								} else {
									String divCss = ((Element) child).attributeValue("STYLE", true);
									if (divCss != null) {
										String divTextAlign = (String) this.styleSheet.getDeclaration(divCss, true)
												.getAttribute("text-align");
										if (divTextAlign != null) {
											this.applyHorizontalAlign(divStyle, divTextAlign);
											cellStyleIndex = this.addStyle(divStyle);
										}
									}
								}

								text = child.getText();
								if (!hasNum && this.isNumericLiteral(text)) {
									hasNum = true;
								}

								if (child.getNodeType() == 1) {
									if (text == null) {
										this.processContent((Element) child, isRow, last, null);
									} else {
										List divChildren = ((Element) child).content(false);
										if (divChildren != null) {
											for (int j = 0; j < divChildren.size(); ++j) {
												String subName = ((Node) divChildren.get(j)).getName();
												if ("strong".equalsIgnoreCase(subName)) {
													divStyle.bold = true;
													divStyle.setBold(true);
													cellStyleIndex = this.addStyle(divStyle);
												} else if ("A".equals(subName)) {
													Element anchor = (Element) divChildren.get(j);
													BorderState link = this.createHyperlink(0, this.document,
															anchor.attributeValue("href", false),
															anchor.attributeValue("title", false), null);
													if (link != null) {
														this.linkId = this.document.getColumnCount(30);
														this.document.setAt(30, this.linkId, link);
														cellStyleIndex = this.createDefaultLinkStyle(cellStyleIndex);
													}
												} else if (((Node) divChildren.get(j)).getNodeType() == 1) {
													this.processContent((Element) child, isRow, last,
															this.styleTable.getCellStyle(cellStyleIndex));
													text = null;
													break;
												}
											}
										}
									}
								}

								if (this.pendingTexts.size() > 1) {
									value = this.buildParagraph();
								} else if (this.pendingTexts.size() == 1) {
									if (this.pendingStyles.size() == 1 && this.cellSpans.size() == 1) {
										text = (String) this.pendingTexts.elementAt(0);
										cellStyleIndex = this.addStyle((CellStyle2) this.cellSpans.get(0));
									} else {
										text = (String) this.pendingTexts.elementAt(0);
										if (!hasNum && this.isNumericLiteral(text)) {
											hasNum = true;
										}
									}
								}

								this.pendingTexts.clear();
								this.pendingStyles.clear();
								this.cellSpans.clear();
							}
							continue;
						}

						if (length == 4) {
							if ("FONT".equalsIgnoreCase(name)) {
								if (child.getNodeType() == 1) {
									text = child.getText();
									String fontClass = ((Element) child).attributeValue("class", false);
									if (fontClass != null) {
										CellStyle2 classStyle = (CellStyle2) this.styleTable.getCellStyle(cellStyleIndex).clone();
										this.applyStyle(classStyle, "." + fontClass);
										cellStyleIndex = this.addStyle(classStyle);
									} else {
										String fontColor = ((Element) child).attributeValue("color", false);
										if (fontColor != null) {
											Color color = ColorParser.parseColor(fontColor);
											if (color != null) {
												CellStyle2 colorStyle = this.styleTable.getCellStyle(cellStyleIndex);
												if (colorStyle == null) {
													colorStyle = new CellStyle2(this.workbook.defaultFormat());
												} else {
													colorStyle = (CellStyle2) colorStyle.clone();
												}

												colorStyle.hasFontColor = true;
												colorStyle.fontColor = color;
												cellStyleIndex = this.styleTable.indexOfStyle(colorStyle);
												if (this.isNumericLiteral(text)) {
													hasNum = true;
												}
											}
										}
									}
								}
							} else if ("FORM".equalsIgnoreCase(name)) {
								List formChildren = ((Element) child).content(false);
								if (formChildren != null && formChildren.size() > 0) {
									for (int j = 0; j < formChildren.size(); ++j) {
										Node sub = (Node) formChildren.get(j);
										if (sub.getNodeType() == 1 && sub.getName().equalsIgnoreCase("DIV")) {
											this.processContent((Element) sub, isRow, last, null);
										}
									}
								}
							} else if ("RUBY".equals(name)) {
								List rubyChildren = ((Element) child).content(false);
								if (rubyChildren != null && rubyChildren.size() > 0) {
									int rubySize = rubyChildren.size();
									for (int j = 0; j < rubySize; ++j) {
										Node sub = (Node) rubyChildren.get(j);
										if (sub.getNodeType() == 3) {
											text = sub.getStringValue();
											break;
										}
									}
								}
							} else if ("SPAN".equals(name) && ((Element) child).elements() != null) {
								CellStyle2 spanStyle = this.styleTable.getCellStyle(cellStyleIndex);
								if (spanStyle != null) {
									spanStyle = (CellStyle2) spanStyle.clone();
								} else {
									spanStyle = new CellStyle2(this.workbook);
								}

								this.processElement((Element) child, spanStyle);
								if (this.pendingTexts.size() > 1) {
									value = this.buildParagraph();
								} else if (this.pendingTexts.size() == 1) {
									if (this.pendingStyles.size() == 1 && this.cellSpans.size() == 1) {
										text = (String) this.pendingTexts.elementAt(0);
										cellStyleIndex = this.addStyle((CellStyle2) this.cellSpans.get(0));
									} else {
										text = (String) this.pendingTexts.elementAt(0);
									}

									if (this.isNumericLiteral(text)) {
										hasNum = true;
									}
								}

								this.pendingTexts.clear();
								this.pendingStyles.clear();
								this.cellSpans.clear();
							}
						}

						if (length == 5) {
							if ("TABLE".equals(name)) {
								this.hasFrozenPane = true;
								CellStyle2 tableStyle;
								if (lowerCase != null && lowerCase.length() > 0) {
									tableStyle = this.resolveStyle(lowerCase, base);
								} else if (cellStyleIndex > -1) {
									tableStyle = this.styleTable.getCellStyle(cellStyleIndex);
								} else {
									tableStyle = null;
								}

								if (tableStyle != null) {
									tableStyle = (CellStyle2) tableStyle.clone();
								} else {
									tableStyle = new CellStyle2(this.workbook);
								}

								Element table = (Element) child;
								if (table.content(false) != null && table.content(false).size() > 1) {
									tableStyle = this.createCellStyle((Element) child, tableStyle);
								}

								int tableStyleIndex = this.addStyle(tableStyle);
								this.processTableNode((Element) child, tableStyleIndex, true, last, colspan);
								return;
							}

							if ("LABEL".equals(name) && child.getNodeType() == 1) {
								text = child.getText();
								String labelClass = ((Element) child).attributeValue("class", false);
								if (labelClass != null) {
									CellStyle2 labelStyle = (CellStyle2) this.styleTable.getCellStyle(cellStyleIndex).clone();
									this.applyStyle(labelStyle, "." + labelClass);
									cellStyleIndex = this.addStyle(labelStyle);
								}
							}
						}

						if (length == 6 && "strong".equalsIgnoreCase(name)) {
							text = child.getText();
							CellStyle2 strong;
							if (lowerCase != null && lowerCase.length() > 0) {
								strong = this.resolveStyle(lowerCase, base);
							} else if (cellStyleIndex > -1) {
								strong = this.styleTable.getCellStyle(cellStyleIndex);
							} else {
								strong = null;
							}

							if (strong != null) {
								strong = (CellStyle2) strong.clone();
							} else {
								strong = new CellStyle2(this.workbook);
							}

							strong.bold = true;
							strong.setBold(true);
							cellStyleIndex = this.addStyle(strong);
						}

						if (child.getNodeType() == 1
								&& (CheckBoxUtility.isInputTag(name, false)
										|| this.compatMode && "INPUT".equalsIgnoreCase(name)
										|| "SELECT".equalsIgnoreCase(name))) {
							if (this.cellBuilder == null) {
								this.cellBuilder = new CheckBoxUtility(null, this.styleSheet, this.context, -1);
								this.cellBuilder.setPalette(this.palette);
							} else {
								this.cellBuilder.init(null, this.styleSheet, this.context, -1);
							}

							this.cellBuilder.setPosition(this.currentRow, this.col);
							this.cellBuilder.setSheet(this.sheet, this.basePath);
							this.cellBuilder.processNode((Element) child, 1, false);
						}
					}
				}

				if (this.cellRects == null) {
					this.cellRects = new Vector();
				}

				int[] rect = new int[] { this.col, colspan, rowspan, this.colSpan };
				this.cellRects.add(rect);
				if (hasNum && this.isNumericLiteral(text)) {
					double number = this.sheet.parseCellValue(text, this.sheet, 1);
					CellStyle2 current = this.styleTable.getCellStyle(cellStyleIndex);
					if (current != null && current.numberFormatSet && current.numberFormatCode != null
							&& current.numberFormatType == 9) {
						value = text;
					} else if (!this.isLeadingZeroFraction(text) && !(number > 9.9999999999E10D)) {
						if (text.endsWith("%")) {
							CellStyle2 percent = (CellStyle2) this.styleTable.getCellStyle(cellStyleIndex).clone();
							percent.numberFormatSet = true;
							percent.numberFormatType = 6;
							if (text.indexOf(".") >= 0) {
								percent.numberFormatCode = "0.00%";
							} else {
								percent.numberFormatCode = "0%";
							}

							cellStyleIndex = this.addStyle(percent);
						} else if (text.indexOf(",") > 0) {
							CellStyle2 grouped = (CellStyle2) this.styleTable.getCellStyle(cellStyleIndex).clone();
							grouped.numberFormatSet = true;
							grouped.numberFormatType = 2;
							if (text.indexOf(".") >= 0) {
								grouped.numberFormatCode = "#,##0.00";
							} else {
								grouped.numberFormatCode = "#,##0";
							}

							cellStyleIndex = this.addStyle(grouped);
						} else if (text.startsWith("€")) {
							CellStyle2 euro = (CellStyle2) this.styleTable.getCellStyle(cellStyleIndex).clone();
							euro.numberFormatSet = true;
							euro.numberFormatType = 2;
							euro.numberFormatCode = "[$€-2] #,##0.00;[$€-2] -#,##0.00";
							cellStyleIndex = this.addStyle(euro);
						}

						value = (long) number == number ? (double) Long.valueOf((long) number).longValue()
								: Double.valueOf(number).doubleValue();
					} else {
						value = text;
					}

					try {
						double date = this.sheet.parseDateValue(text);
						if (!Double.isNaN(date)) {
							CellStyle2 dateStyle = this.styleTable.getCellStyle(cellStyleIndex);
							if (dateStyle != null) {
								dateStyle = (CellStyle2) dateStyle.clone();
							} else {
								dateStyle = new CellStyle2(this.workbook);
							}

							dateStyle.numberFormatSet = true;
							dateStyle.numberFormatType = 4;
							String separator = ENativeMethods.getLocalDateSeparator();
							if ((long) date == date) {
								if (text.indexOf("年") > 0 && text.indexOf("月") > 0 && text.indexOf("日") > 0) {
									dateStyle.numberFormatCode = "yyyy\"年\"m\"月\"d\"日\"";
								} else {
									dateStyle.numberFormatCode = "yyyy-m-d;@".replaceAll("-", separator);
								}
							} else {
								dateStyle.numberFormatCode = "yyyy-m-d h:mm;@".replaceAll("-", separator);
							}

							cellStyleIndex = this.addStyle(dateStyle);
							value = date;
						}
					} catch (Exception e) {
					}
				} else if (value == null && text != null) {
					Double parsed = this.sheet.parseCellValue(text, this.sheet, 1);
					CellStyle2 current = this.styleTable.getCellStyle(cellStyleIndex);
					if (this.isLeadingZeroFraction(text) && text.trim().length() > 1) {
						value = text;
					} else if (current != null && current.numberFormatSet && current.numberFormatCode != null
							&& current.numberFormatType == 9) {
						value = text;
					} else if (hasNum && parsed instanceof Number && !parsed.equals(Double.NaN)
							&& ((Number) parsed).doubleValue() <= 9.9999999999E10D) {
						value = parsed;
					} else if (isRow && parsed instanceof Number && !parsed.equals(Double.NaN)
							&& ((Number) parsed).doubleValue() <= 9.9999999999E10D) {
						if (((Number) parsed).doubleValue() == 0.0D) {
							value = parsed;
						} else {
							value = text;
						}
					} else if (parsed.equals(Double.NaN) && current != null && current.numberFormatCode != null
							&& current.numberFormatCode.indexOf("￥") >= 0 && text.indexOf("￥") >= 0) {
						Double afterSign = this.sheet.parseCellValue(text.substring(text.indexOf("￥") + 1),
								this.sheet, 1);
						if (afterSign instanceof Number && !afterSign.equals(Double.NaN)
								&& ((Number) afterSign).doubleValue() <= 9.9999999999E10D) {
							value = afterSign;
						}
					} else {
						try {
							double date = this.sheet.parseDateValue(text);
							if (!Double.isNaN(date)) {
								if (current == null || !current.numberFormatSet || current.numberFormatType != 11) {
									if (current != null) {
										current = (CellStyle2) current.clone();
									} else {
										current = new CellStyle2(this.workbook);
									}

									current.numberFormatSet = true;
									current.numberFormatType = 4;
									String separator = ENativeMethods.getLocalDateSeparator();
									if ((long) date == date) {
										if (text.indexOf("年") > 0 && text.indexOf("月") > 0 && text.indexOf("日") > 0) {
											current.numberFormatCode = "yyyy\"年\"m\"月\"d\"日\"";
										} else {
											current.numberFormatCode = "yyyy-m-d;@".replaceAll("-", separator);
										}
									} else {
										current.numberFormatCode = "yyyy-m-d h:mm;@".replaceAll("-", separator);
									}
								}

								cellStyleIndex = this.addStyle(current);
								value = date;
							} else {
								value = text;
							}
						} catch (Exception e) {
							value = text;
						}
					}
				}
			} else if (hasNum && list != null) {
				int index = list.size();
				while (--index >= 0) {
					Node child = (Node) list.get(index);
					String name = child.getName();
					if (name == null) {
						continue;
					}

					int length = name.length();
					if (length == 1) {
						if ("S".equals(name)) {
							CellStyle2 strike = (CellStyle2) this.resolveStyle(lowerCase, base).clone();
							strike.strikeThrough = true;
							strike.strikeType = 1;
							cellStyleIndex = this.applyScriptAlignment((Element) child, strike);
							continue;
						}

						if ("A".equals(name)) {
							Element anchor = (Element) child;
							BorderState link = this.createHyperlink(0, this.document,
									anchor.attributeValue("href", false),
									anchor.attributeValue("title", false), null);
							if (link != null) {
								this.linkId = this.document.getColumnCount(30);
								this.document.setAt(30, this.linkId, link);
							}
							continue;
						}

						if ("U".equalsIgnoreCase(name)) {
							CellStyle2 underline = (CellStyle2) this.resolveStyle(lowerCase, base).clone();
							underline.underlined = true;
							underline.underlineType = 2;
							if (underline.hasFontColor) {
								underline.hasUnderlineColor = true;
								underline.underlineColor = underline.fontColor;
							}

							cellStyleIndex = this.addStyle(underline);
							continue;
						}

						if ("B".equalsIgnoreCase(name)) {
							CellStyle2 bold = (CellStyle2) this.resolveStyle(lowerCase, base).clone();
							bold.setBold(true);
							bold.bold = true;
							cellStyleIndex = this.addStyle(bold);
						}
						continue;
					}

					if (length == 3) {
						if ("SUP".equals(name)) {
							CellStyle2 script = (CellStyle2) this.resolveStyle(lowerCase, base).clone();
							script.scriptSet = true;
							script.scriptMode = 1;
							cellStyleIndex = this.applyScriptAlignment((Element) child, script);
							continue;
						}

						if ("SUB".equals(name)) {
							CellStyle2 script = (CellStyle2) this.resolveStyle(lowerCase, base).clone();
							script.scriptSet = true;
							script.scriptMode = 2;
							cellStyleIndex = this.applyScriptAlignment((Element) child, script);
						}
					}
				}

				if (this.cellRects == null) {
					this.cellRects = new Vector();
				}

				int[] rect = new int[] { this.col, colspan, rowspan, this.colSpan };
				this.cellRects.add(rect);
			}

			if (align != null) {
				CellStyle2 alignStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (alignStyle == null) {
					alignStyle = new CellStyle2(this.workbook.defaultFormat());
				} else {
					alignStyle = (CellStyle2) alignStyle.clone();
				}

				this.applyHorizontalAlign(alignStyle, align);
				cellStyleIndex = this.styleTable.indexOfStyle(alignStyle);
			}

			CellData cell = null;
			if (iFormula == null) {
				if (cellStyleIndex >= 0 || value != null) {
					if (value instanceof String) {
						String lower = value.toString().toLowerCase();
						if ("true".equals(lower)) {
							value = Boolean.TRUE;
						} else if ("false".equals(lower)) {
							value = Boolean.FALSE;
						} else if (lower != null && lower.startsWith("=")) {
							Object formulaValue = FormulaUtil.parseFormula(lower, this.sheet, 0, 0);
							if (formulaValue != null && formulaValue instanceof CellValue) {
								this.done = true;
								value = formulaValue;
							}
						}
					}

					if (this.linkId < 0) {
						cell = CellPool.findOrCreateCell(value, cellStyleIndex);
					} else {
						cell = (CellData) ReflectUtil.newInstanceWithArgs("emo.ss1.e", value, cellStyleIndex);
						cell.setIntProperty(32715, this.linkId);
					}
				}
			} else {
				if (value instanceof RowSpanElement) {
					value = ((RowSpanElement) value).getText();
				}

				iFormula.setPayload(value);
				if (iFormula.getSize() == 0) {
					FormulaToken[] tokens = iFormula.getItems();
					int count = tokens.length;

					for (int t = 0; t < count; ++t) {
						if (tokens[t] instanceof AreaToken) {
							this.pendingCells.add((AreaToken) tokens[t]);
						}
					}
				}

				if (cellStyleIndex >= 0) {
					if (this.linkId < 0) {
						cell = (CellData) ReflectUtil.newInstanceWithArgs("emo.ss1.f", iFormula, cellStyleIndex);
					} else {
						cell = (CellData) ReflectUtil.newInstanceWithArgs("emo.ss1.e", iFormula, cellStyleIndex);
						cell.setIntProperty(32715, this.linkId);
					}
				} else if (this.linkId < 0) {
					cell = (CellData) ReflectUtil.newInstanceWithArgs("emo.ss1.Cell", iFormula);
				} else {
					cell = (CellData) ReflectUtil.newInstanceWithArgs("emo.ss1.e", iFormula, cellStyleIndex);
					cell.setIntProperty(32715, this.linkId);
				}
			}

			if (this.aborted) {
				++this.cellIndex2;
				this.col += colspan;
				return;
			}

			if (!isRow) {
				if (this.cellIndex != null && this.cellIndex.get(this.currentRow) != null
						&& this.col < ((Integer) this.cellBorderLimit.get(this.currentRow)).intValue()) {
					int limit = (Integer) this.cellBorderLimit.get(this.currentRow);
					CellStyle2 filler = (CellStyle2) this.styleTable.getCellStyle(cellStyleIndex).clone();
					filler.hasMerge = false;
					filler.hasValidation = false;
					filler.hasFormula = false;
					filler.hasLock = false;
					filler.leftBorderIndex = -1;
					filler.topBorderIndex = -1;
					filler.bottomBorderIndex = -1;
					filler.rightBorderIndex = -1;

					for (int column = this.col; column < limit; ++column) {
						this.sheet.setCell(this.currentRow, column, this.getSheetStyle(this.addStyle(filler)));
					}

					this.col = limit;
				}

				if (this.rowLimit != null && this.rowLimit.get(this.cellIndex2) != null) {
					int limit = (Integer) this.rowLimit.get(this.cellIndex2);
					if (this.currentRow < ((Integer) this.colLimit.get(this.cellIndex2)).intValue()) {
						CellStyle2 filler = (CellStyle2) this.styleTable.getCellStyle(cellStyleIndex).clone();
						filler.hasMerge = false;
						filler.hasValidation = false;
						filler.hasFormula = false;
						filler.hasLock = false;
						filler.leftBorderIndex = -1;
						filler.topBorderIndex = -1;
						filler.bottomBorderIndex = -1;
						filler.rightBorderIndex = -1;

						for (int column = this.col; column < limit; ++column) {
							this.sheet.setCell(this.currentRow, column, this.getSheetStyle(this.addStyle(filler)));
						}

						this.col = limit;
					} else {
						colspan = limit;
					}
				}

				++this.cellIndex2;
			}

			if (cell != null && (!last || cell.getValue() != null)) {
				this.sheet.setCell(this.currentRow, this.col, cell);
			}

			if (colspan > 1) {
				cell = this.getSheetStyle(cellStyleIndex);

				for (int column = this.col + colspan - 1; column > this.col; --column) {
					if (rightBorderStyle > -1) {
						this.sheet.setCell(this.currentRow, column, this.getSheetStyle(rightBorderStyle));
						rightBorderStyle = -1;
					} else if (innerStyle > -1) {
						this.sheet.setCell(this.currentRow, column, this.getSheetStyle(innerStyle));
					} else {
						try {
							if (cellStyleIndex >= 0) {
								CellStyle2 spanned = (CellStyle2) this.styleTable.getCellStyle(cellStyleIndex).clone();
								spanned.hasFormula = false;
								spanned.hasLock = false;
								spanned.bottomBorderIndex = -1;
								spanned.rightBorderIndex = -1;
								this.sheet.setCell(this.currentRow, column, this.getSheetStyle(this.addStyle(spanned)));
							} else {
								this.sheet.setCell(this.currentRow, column, cell);
							}
						} catch (Exception e) {
							this.sheet.setCell(this.currentRow, column, cell);
						}
					}
				}
			}

			if (this.colSpan == 0) {
				if (rowspan > 1) {
					cell = this.getSheetStyle(cellStyleIndex);

					for (int row = this.currentRow + rowspan - 1; row > this.currentRow; --row) {
						this.sheet.setCell(row, this.col, cell);
					}
				}

				if ((colspan > 1 || rowspan > 1) && !ignoreSpan) {
					CellStyle2 spanStyle;
					try {
						spanStyle = (CellStyle2) this.styleTable.getCellStyle(cellStyleIndex).clone();
					} catch (Exception e) {
						spanStyle = new CellStyle2(this.workbook.defaultFormat());
					}

					this.applyCellBorders(rowspan, colspan, node, spanStyle);
				}
			}

			if (!last || cell == null || cell.getValue() != null || this.col == 0) {
				this.col += colspan;
			}
			return;
		}

		if (align != null) {
			CellStyle2 alignStyle = this.styleTable.getCellStyle(cellStyleIndex);
			if (alignStyle == null) {
				alignStyle = new CellStyle2(this.workbook.defaultFormat());
			} else {
				alignStyle = (CellStyle2) alignStyle.clone();
			}

			this.applyHorizontalAlign(alignStyle, align);
			cellStyleIndex = this.styleTable.indexOfStyle(alignStyle);
		}

		if (hasNum && list != null && (list.size() == 2 || list.size() == 3) && value != null) {
			for (int j = 1; j >= 0; --j) {
				String name = ((Node) list.get(j)).getName();
				if (name != null && ("SPAN".equals(name) || "font".equalsIgnoreCase(name))) {
					CellData cell = null;
					if (cellStyleIndex >= 0 || value != null) {
						if (iFormula != null) {
							if (cellStyleIndex >= 0) {
								cell = (CellData) ReflectUtil.newInstanceWithArgs("emo.ss1.f", iFormula, cellStyleIndex);
							} else {
								cell = (CellData) ReflectUtil.newInstanceWithArgs("emo.ss1.Cell", iFormula);
							}
						} else {
							cell = CellPool.findOrCreateCell(value, cellStyleIndex);
						}
					}

					if (cell != null) {
						this.sheet.setCell(this.currentRow, this.col, cell);
					}

					if (this.colSpan == 0 && (colspan > 1 || rowspan > 1) && !ignoreSpan) {
						this.applyCellBorders(rowspan, colspan, node, (CellStyle2) this.namedStyles.get(lowerCase));
					}

					this.col += colspan;
					return;
				}
			}
		}

		if (!this.writeRichTextCell(node, list, cellStyleIndex, lowerCase, iFormula, rowspan, colspan, ignoreSpan,
				rightBorderStyle, innerStyle, hasNum, isRow)) {
			this.col += colspan;
		}
	}
}
