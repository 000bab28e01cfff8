package app.docx.drawing;

import game.commonkit.CellAttributes;
import game.commonkit.CellReferenceParser;
import game.commonkit.DlgUtility;
import game.commonkit.SheetUtils;
import emo.doors.DoorData;
import emo.eiobeans.com.MacroComponentContainer;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.docx.DrawingReader;
import app.docx.refs.CellRefParser;
import app.numfmt.NumberParser;
import app.shape.ShapeObject;
import app.format2.IntList;
import app.format2.CellRange;
import app.export.html.ColorParser;
import app.drawing.reader.AnchorGeometry;
import app.shape.sync.FormControlShape;
import app.names.LinkRange;
import app.model.link.LinkedContent;
import app.store.data.DataStore;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Vector;

import org.ixsator.css.WStyleSheet;
import org.kxml2.io.XmlPullParser;

/*
 * Reads the client data of drawn objects (anchors, form controls and their options),
 * maps the type of an object from its file header, decodes escaped names and
 * converts units to points.
 */
public class ShapeContext {
	private byte docType;
	private WStyleSheet styleSheet;
	private SheetModel2 sheet;
	private DoorData document;
	private String currentText;
	private DrawingReader reader;
	private CellRefParser cellRefParser;
	private DataStore dataStore;
	private Vector objectList;
	private String currentId;
	private Object currentValue;
	private float[][] pathPoints = new float[6][2];
	protected HashMap styleMap;
	private boolean absoluteRefs;

	/**
	 * 解析读取ClientData
	 * 
	 * @param parser
	 * @param shape
	 * @throws Exception
	 */
	private void parseClientData(XmlPullParser parser,ShapeObject shape) throws NumberFormatException,Exception {
		int cellRow = -1;// Row
		int cellColumn = -1; //column
		int moveWithCells = 0;
		int sizeWithCells = 0;
		int cellVisible = 0;// Visible
		int ta = 0;
		int shjust = 0;
		
		SolidContentInterface userdata = shape.getDataByPointer();
		MacroComponentContainer controlable = null;
		int controlType = -1;
		if(userdata!=null&&userdata instanceof MacroComponentContainer){
			controlable = (MacroComponentContainer) userdata;
			controlType = controlable.getControlType();
		}
		boolean isControlObj = controlable!=null && controlType!=-1 ;
    	
		// 3: end tag, 2: start tag, 4: text
		while (parser.next() != 3
				|| !parser.equalsName("ClientData")) {
			if (parser.getEventType() == 2) {
				String uri = parser.getNameINS();
				if("Row".equalsIgnoreCase(uri)){
					if(parser.next()==4){
						String row = parser.getText();
						cellRow = NumberParser.parseInt(row, -1);
					}
					continue;
				}
				if("Column".equalsIgnoreCase(uri)){
					if(parser.next()==4){
						String col = parser.getText();
						cellColumn = NumberParser.parseInt(col, -1);
					}
					continue;
				}
				if("MoveWithCells".equalsIgnoreCase(uri)){
					moveWithCells = 1;
					continue;
				}
				if("SizeWithCells".equalsIgnoreCase(uri)){
					sizeWithCells = 1;
					continue;
				}
				if("Visible".equalsIgnoreCase(uri)){
					cellVisible = 1;
					continue;
				}
				if("TextHAlign".equalsIgnoreCase(uri)){
					if(parser.next()==4){
						String alnType = parser.getText();
						// Unknown text keeps the previous value, 0 by default.
						if("Left".equalsIgnoreCase(alnType)){
							ta = 0;
						}else if("Center".equalsIgnoreCase(alnType)){
							ta = 1;
						}else if("Right".equalsIgnoreCase(alnType)){
							ta = 2;
						}else if("Justify".equalsIgnoreCase(alnType)){
							ta = 3;
						}else if("Distributed".equalsIgnoreCase(alnType)){
							ta = 4;
						}
					}
					continue;
				}
				if("TextVAlign".equalsIgnoreCase(uri)){
					if(parser.next()==4){
						String alnType = parser.getText();
						if("Top".equalsIgnoreCase(alnType)){
							shjust = 0;
						}else if("Center".equalsIgnoreCase(alnType)){
							shjust = 1;
						}else if("Bottom".equalsIgnoreCase(alnType)){
							shjust = 2;
						}else if("Justify".equalsIgnoreCase(alnType)){
							shjust = 3;
						}else if("Distributed".equalsIgnoreCase(alnType)){
							shjust = 4;
						}
					}
					continue;
				}
				if("Anchor".equalsIgnoreCase(uri)){
					if(parser.next()==4){
						String a = parser.getText();
						if (a != null && a.length() > 0) {
							// From、fromX、FromY、To、toX、ToY:L,T,R,B
							float[] addingBase = ColorParser.splitFloats(a,',');
							// Needs exactly eight values: start column, column offset, start row,
							// row offset, then the same four for the end. Any other count leaves
							// the position unset.
							if(addingBase != null&& addingBase.length==8){
								
								if(shape.isComposite()){
									// Group members store the anchor in the reader's group map
									// keyed by object ID, reusing an existing entry so that later
									// fields overwrite it.
									if(this.reader.groupData.anchors==null){
										this.reader.groupData.anchors = new HashMap();
									}
									int shapeId = shape.getObjectID();
									AnchorGeometry anchor = (AnchorGeometry)this.reader.groupData.anchors.get(shapeId);
									if(anchor==null){
										anchor = new AnchorGeometry();
									}
									anchor.startColumn=(int)addingBase[0]; // Column
									anchor.startCellHorScale=addingBase[1]; //col offset
									anchor.startRow=(int)addingBase[2]; //Row
									anchor.startCellVerScale=addingBase[3]; // Row offset						
									
									anchor.endColumn=(int)addingBase[4];
									anchor.endCellHorScale=addingBase[5];
									anchor.endRow=(int)addingBase[6];
									anchor.endCellVerScale=addingBase[7];
									this.reader.groupData.anchors.put(shapeId, anchor);
									
								}else{
									shape.setStartColumn((int)addingBase[0]); // Column
									shape.setStartCellHorScale(addingBase[1]); //col offset
									shape.setStartRow((int)addingBase[2]); //Row
									shape.setStartCellVerScale(addingBase[3]); // Row offset
									
									shape.setEndColumn((int)addingBase[4]);
									shape.setEndCellHorScale(addingBase[5]);
									shape.setEndRow((int)addingBase[6]);
									shape.setEndCellVerScale(addingBase[7]);
								}
								// 设置shape的位置已经确定。
								shape.setHide(3);
							}
						}
					}
					continue;
				}
				if ("FmlaPict".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String a1Ref = parser.getText();
						CellRange rangeRef = cellRefParser.parseRange(a1Ref, this.sheet);
						if (rangeRef != null) {
							int r1 = rangeRef.startRow;
							int c1 = rangeRef.startColumn;
							int r2 = rangeRef.endRow;
							int c2 = rangeRef.endColumn;
							// A single-cell reference has no end, so the range collapses to its
							// start cell.
							if (r2 < 0) {
								r2 = r1;
							}
							if (c2 < 0) {
								c2 = c1;
							}
							SpreadsheetView sheetview = this.sheet.getBook().getView();
							int sheindex = this.sheet.getSheetIndex();
							// A sheet-qualified reference targets that sheet. Otherwise the
							// shape's own sheet is used.
							if (rangeRef.sheetName.length() > 0) {
								sheindex = sheetview.indexOfSheet(rangeRef.sheetName);
							}

							int externalId = shape.getDataPointer();
							// Any previous data at the pointer is announced before the shape's
							// data is replaced. Negative pointers and Integer.MAX_VALUE are
							// skipped.
							if (externalId >= 0 && externalId != Integer.MAX_VALUE) {
								this.document.fireChange(48, externalId);
							}
							String curSheName = sheetview.getName();
							// 读取控件
							LinkedContent fc = new FormControlShape(this.reader.book, curSheName, sheindex, r1, c1, r2, c2);
							fc.setType(9);
							SheetViewport range = new LinkRange(this.reader.book, curSheName, sheindex, r1, c1, r2,c2);
							range.setContent(fc);
							range.setLinked(true);

							shape.setDataByPointer((SolidContentInterface) range);
							shape.setObjectType(9);

						}

					}

					continue;
				}

				if ("checked".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String a1Ref = parser.getText();
						if (isControlObj && (controlType == 2 || controlType == 4)) {
							// Only "1" and "2" mean selected. Any other text, including "0",
							// deselects.
							if(!"1".equalsIgnoreCase(a1Ref) && !"2".equalsIgnoreCase(a1Ref)){
								controlable.setProperty("selected", Boolean.FALSE);
							}else{
								controlable.setProperty("selected", Boolean.TRUE);
							}
						}
					}
					continue;
				}
				
				if ("FmlaMacro".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String a1Ref = parser.getText();

						if(ColorParser.hasText(a1Ref)){
							// eg：'[vae输入范围]'!defind- 
							int index = a1Ref.indexOf("!");
							// Drops the workbook or sheet prefix up to the first "!", e.g.
							// "'Book'!Macro1" becomes "Macro1". A trailing "!" with nothing after
							// it keeps the whole text.
							if(index!=-1 && a1Ref.length()>index+1){
								a1Ref = a1Ref.substring(index+1);
							}
							if (isControlObj) {
								controlable.setProperty("onAction", a1Ref);
							}
						}
					}
					continue;
				}

				if ("FmlaLink".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String a1Ref = parser.getText();
						if(!ColorParser.hasText(a1Ref) || !isControlObj){
							// This continue goes back to the outer loop, so non-controls and blank
							// links are ignored.
							continue;
						}
						
						if (controlType == 2 || controlType == 4 || controlType == 7 || controlType == 8) {
                            controlable.setProperty("linkedCell", a1Ref);
							
						}else if (controlType == 6 || controlType == 5) {
							controlable.setProperty("linkedCell", a1Ref);
							controlable.setProperty("formMode", true);
						}
					}
					continue;
				}

				if ("FmlaRange".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String val = parser.getText();
						if (!ColorParser.hasText(val)
								|| !isControlObj || (controlType != 6 && controlType != 5)) {
							continue;
						}
						
						String fmlarangevalue = null;
						String lastfmlarangeval = null;
												
						// Only a two-part "X:Y" text is rebuilt. Anything else, or an end that
						// fails to parse, falls back to storing the raw text.
						if (val.contains(":")) {
							String[] values = val.split(":");
							if (values != null && values.length == 2) {
								SheetModel2 sheetModel = shape.getCellObjectSheet().getBook().getView().getActiveSheet();
								CellRange r = CellReferenceParser.parse(values[0], sheetModel);
								if (r != null) {
									int r1 = r.startColumn;
									int c1 = r.startRow;
									fmlarangevalue = SheetUtils.toReference(0, 0, r1, c1, 1, 1,true,absoluteRefs);

									if (ColorParser.hasText(fmlarangevalue)) {
										r = CellReferenceParser.parse(values[1], sheetModel);
										if (r != null) {
											r1 = r.startColumn;
											c1 = r.startRow;
											lastfmlarangeval = SheetUtils.toReference(0, 0, r1, c1, 1,1, true,absoluteRefs);
											
										}
									}
								}
							}
						}
						// Without absoluteRefs the text is stored unchanged, even if it was
						// rebuilt above.
						if(absoluteRefs ){
							if(ColorParser.hasText(fmlarangevalue) && ColorParser.hasText(lastfmlarangeval)){
								// 转换成绝对绝单元格表达式A1:B2
								controlable.setProperty("listFillRange", fmlarangevalue.concat(":").concat(lastfmlarangeval));
							}else{
								controlable.setProperty("listFillRange", val);
							}
						}else{
							controlable.setProperty("listFillRange", val);
						}
					}
					continue;
				}
				
				

				if ("DropLines".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String val = parser.getText();
						if (ColorParser.hasText(val) && isControlObj && controlType == 6) {
							// Integer.parseInt throws NumberFormatException on non-integer text,
							// and that ends the whole parse. The same holds for Min, Max, Inc and
							// page.
							controlable.setProperty("maximumRowCount", Integer.parseInt(val));
						}
					}
					continue;
				}
				
				if ("SelType".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String val = parser.getText();
						if (ColorParser.hasText(val) && isControlObj && controlType == 5) {
							int selmode = -1;
							if("Single".equalsIgnoreCase(val)){
								selmode = 0;
							}else if("Multi".equalsIgnoreCase(val)){
								selmode = 1;
							}else if("extend".equalsIgnoreCase(val)){
								selmode = 2;
							}

							if(selmode!=-1){
								controlable.setProperty("selectionMode", selmode);
							}
						}
					}
					continue;
				}
				
				if ("Min".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String val = parser.getText();
						if (ColorParser.hasText(val) && isControlObj) {
							if(controlType == 7){
								controlable.setProperty("minimumValue", Integer.parseInt(val));
								
							}else if(controlType == 8){
								controlable.setProperty("minimum", Integer.parseInt(val));
							}
							
						}
					}
					continue;
				}
				
				if ("Max".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String val = parser.getText();
						if (ColorParser.hasText(val) && isControlObj) {
							if(controlType == 7){
								controlable.setProperty("maximumValue", Integer.parseInt(val));
								
							}else if(controlType == 8){
								controlable.setProperty("maximum", Integer.parseInt(val));
							}
							
						}
					}
					continue;
				}
				
				if ("Inc".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String val = parser.getText();
						if (ColorParser.hasText(val) && isControlObj) {
							if(controlType == 7){
								controlable.setProperty("increment", Integer.parseInt(val));
								
							}else if(controlType == 8){
								controlable.setProperty("unitIncrement", Integer.parseInt(val));
							}
							
						}
					}
					continue;
				}
				
				if ("page".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String val = parser.getText();
						if (ColorParser.hasText(val) && isControlObj && 
								(controlType == 8 || controlType == 5 || controlType == 6) ) {
							  controlable.setProperty("blockIncrement", Integer.parseInt(val));
						}
					}
					continue;
				}

				if ( "val".equalsIgnoreCase(uri)) {
					if (parser.next() == 4) {
						String val = parser.getText();
						if (ColorParser.hasText(val) && isControlObj && (controlType == 7 || controlType == 8 )) {
							  // Parsed as a float and then truncated, e.g. "3.7" becomes 3.
							  controlable.setProperty("value", (int)Float.parseFloat(val));
						}
					}
					continue;
				}

			}
		}

		if(shape.getObjectType() == 10){ // cell comment
			if(this.styleMap == null) {
				this.styleMap = new HashMap();
			}
			// The horizontal alignment is remembered per comment object ID, even when Row or
			// Column is missing.
			this.styleMap.put(shape.getObjectID(), ta);
			
			
			// The comment cell is only set when both Row and Column were present and parsed. A
			// missing or non-numeric value leaves -1.
			if (cellRow != -1 && cellColumn != -1) {
					shape.setCommentColumn(cellColumn);
					shape.setCommentRow(cellRow);
				    // A hidden comment that is still at hide 0 had no Anchor read for it, since
				    // Anchor sets hide 3. Such a comment is selected in view 22 and forced
				    // visible. A hidden comment with an anchor stays hidden.
				    if (cellVisible == 0) {
						shape.setCommentVisible(0);
						int hideShape = shape.getHide();
						if (hideShape == 0) {
							ShapeView shapeView = (ShapeView) shape.getCellObjectSheet().getBook().getController().getViewManager()
									.getView(22, null);
							shape.setSelected(shapeView, true);
							shape.setCommentVisible(1);
						} 
				    }else{
						shape.setCommentVisible(1);
					}
					// Cleared for comments only after visibility has been decided, overriding the
					// 3 set by Anchor.
					shape.setHide(0);
				}
		}else if(shape.getObjectType() == 7 ) {
			
			int val = shape.getTextAttLib();
			val = CellAttributes.withHorizontalAlign(shape.getShareAttLib(), shape.getTextAttRow(),val, ta);
			
			val = CellAttributes.withVerticalAlign(shape.getShareAttLib(), shape.getTextAttRow(), val, shjust); //水平、垂直对其方式设置
			shape.setTextAttLib(val);
			
		}else if(shape.getObjectType() == 8 && isControlObj && controlType == 11){
			
			// Justify and Distributed (3 and 4) set no property and leave the control's current
			// alignment.
			if(ta==1){
				controlable.setProperty("horizontalAlignment", 0);
			}else if(ta==0){
				controlable.setProperty("horizontalAlignment", 2);
			}else if(ta==2){
				controlable.setProperty("horizontalAlignment", 4);
			}
			
			if(shjust==1){
				controlable.setProperty("verticalAlignment", 0);
			}else if(shjust==0){
				controlable.setProperty("verticalAlignment", 1);
			}else if(shjust==2){
				controlable.setProperty("verticalAlignment", 3);
			}
			
		}
		
		// Both flags are presence-only, so the stored value is 0, 1 or 2.
		shape.setCellPosition(moveWithCells + sizeWithCells);
	}





	/**
	 * 根据文件头部的字节获取对象的类型
	 * 
	 * @param fileName
	 * @return
	 */
	private int detectObjectType(String fileName) {
		RandomAccessFile file = null;
		int dataLen = -1;
		int[] buffer = null;
		try {
			file = new RandomAccessFile(fileName, "r");
			// The byte at offset 0x3c gives the length of the signature that follows it. The
			// lookup below branches on that length first and then on the leading bytes.
			file.seek(0x3c);
			dataLen = file.readUnsignedByte();
			// One extra slot is allocated. If the read stops early, the unread slots stay 0 but
			// dataLen is already set, so the lookup still runs on them.
			buffer = new int[dataLen + 1];
			for (int i = 0; i < dataLen; i++) {
				buffer[i] = file.readUnsignedByte();
			}
		} catch (Exception readEx) {
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (Exception clex) {
				}
			}
		}

		// An unopenable file, or one too short to reach the length byte, yields 0. A signature
		// that matches no branch yields -1.
		if (dataLen == -1 || buffer == null) {
			return 0;
		}

		if (dataLen == 8) {
			if (buffer[0] == 0x44) {
				return 0;
			} else if (buffer[0] == 0x84) {
				return 41;
			}
		} else if (dataLen == 9) {
			if (buffer[0] == 0x44) {
				return 8;
			} else if (buffer[0] == 0xc) {
				return 19;
			}
		} else if (dataLen == 10) {
			if (buffer[0] == 0x44) {
				return 22;
			} else if (buffer[0] == 0x84) {
				if (buffer[1] == 0x6F) {
					return 11;
				} else if (buffer[1] == 0x11) {
					return 20;
				} else if (buffer[1] == 0x63) {
					return 33;
				}
			}
		} else if (dataLen == 11) {
			if (buffer[0] == 0x8c) {
				return 6;
			} else if (buffer[0] == 0x44) {
				return 14;
			} else if (buffer[0] == 0x84) {
				return 43;
			}
		} else if (dataLen == 12) {
			if (buffer[0] == 0xc) {
				return 25;
			} else if (buffer[0] == 0x44) {
				if (buffer[1] == 0x6e) {
					if (buffer[2] == 0x78) {
						return 3;
					} else if (buffer[2] == 0xa7) {
						return 16;
					}
				} else if (buffer[1] == 0x8c) {
					if (buffer[5] == 0xcc) {
						return 1;
					} else if (buffer[5] == 0xac) {
						return 40;
					}
				} else if (buffer[1] == 0x8e) {
					if (buffer[2] == 0x66) {
						return 5;
					} else if (buffer[2] == 0x61) {
						return 28;
					} else if (buffer[2] == 0x19) {
						return 36;
					}
				}
			} else if (buffer[0] == 0x84) {
				return 27;
			} else if (buffer[0] == 0x8c) {
				if (buffer[1] == 0x8f) {
					if (buffer[2] == 0x19) {
						return 4;
					} else if (buffer[2] == 0x89) {
						return 12;
					}
				} else if (buffer[1] == 0x61) {
					return 10;
				}
			}
		} else if (dataLen == 13) {
			if (buffer[0] == 0x4) {
				if (buffer[1] == 0x82) {
					return 34;
				} else if (buffer[1] == 0x12) {
					return 35;
				}
			} else if (buffer[0] == 0xc) {
				return 17;
			} else if (buffer[0] == 0x44) {
				if (buffer[1] == 0x6e) {
					if (buffer[2] == 0x17) {
						return 2;
					} else if (buffer[2] == 0x87) {
						return 24;
					}
				} else if (buffer[1] == 0x2) {
					return 23;
				} else if (buffer[1] == 0x8c) {
					return 32;
				} else if (buffer[1] == 0x7e) {
					return 39;
				}
			} else if (buffer[0] == 0x84) {
				if (buffer[1] == 0x7f) {
					if (buffer[7] == 0x93) {
						return 15;
					} else if (buffer[7] == 0x43) {
						return 29;
					}
				} else if (buffer[1] == 0x11) {
					return 31;
				} else if (buffer[1] == 0x6f) {
					return 38;
				}
			} else if (buffer[0] == 0x8c) {
				if (buffer[1] == 0x8f) {
					return 13;
				} else if (buffer[1] == 0x1f) {
					return 21;
				} else if (buffer[1] == 0xf) {
					return 30;
				}
			}
		} else if (dataLen == 14) {
			if (buffer[0] == 0x4) {
				return 18;
			} else if (buffer[0] == 0x44) {
				if (buffer[1] == 0x6e) {
					return 37;
				} else if (buffer[1] == 0x7e) {
					return 42;
				}
			} else if (buffer[0] == 0x4c) {
				return 26;
			} else if (buffer[0] == 0x84) {
				if (buffer[1] == 0x7f) {
					return 7;
				} else if (buffer[1] == 0x63) {
					return 9;
				}
			} else if (buffer[0] == 0x8c) {
				return 47;
			}
		} else if (dataLen == 15) {
			if (buffer[0] == 0x44) {
				if (buffer[1] == 0x60) {
					return 44;
				} else if (buffer[1] == 0x8c) {
					return 45;
				}
			} else if (buffer[0] == 0xc) {
				return 46;
			}
		}

		return -1;
	}
	
	
	/**
	 * 将名字中的转义字符转义 (客户编码转Unicode)
	 * 
	 * @param str
	 * @param name
	 * @param shp
	 */
	private void setEscapedName(String str, String name, ISolidObject shp) {
		// Only document type 27 gets this decoding. For any other type, or an empty str or name,
		// the shape's name is left untouched.
		if (this.docType == 27  && str != null && str.length() > 0 && name != null && name.length() > 0) {
			// 客户端的空格是_x0020_
			if(str.indexOf("_x0020_") != -1){
				str = str.replaceAll("_x0020_", " ");
			}
			// Names of seven characters or fewer only get the space decoding above.
			if (str.length() > 7) {
				char ch = str.charAt(5);
				// 首字符的编码形式为_x003?_或_x002e_
				if (str.substring(0, 5).equalsIgnoreCase("_x003") && str.substring(6, 7).equalsIgnoreCase("_") && (ch >= '0' && ch <= '9' || ch >= 'a' && ch <= 'f' || ch >= 'A' && ch <= 'F')) {
					// Keeps the single hex character as the first character, e.g. "_x0031_abc"
					// becomes "1abc".
					str = str.substring(5, 6) + str.substring(7);
				} else if (str.substring(0, 7).equalsIgnoreCase("_x002e_")) {
					str = '.' + str.substring(7);
				}
				String encodestring = "_x005f_";
				String tmp = str;
				int i = 0;
				IntList ks = new IntList();
				while (true) {
					// Positions are kept in terms of the original string. Each pass removes six
					// characters ("_x005f") from tmp, so adding size()*6 moves the index back to
					// where it was before the earlier removals.
					i = tmp.indexOf(encodestring) + ks.size() * 6;
					if (tmp.indexOf(encodestring) == -1) {
						// 循环结束
						break;
					}
					tmp = tmp.replaceFirst("_x005f", "");
					// An occurrence whose mapped index is exactly six past the previous one is
					// recorded as 0, and the removal loop below skips it.
					if (ks.size() != 0 && ks.get(ks.size() - 1) + 6 == i) {
						i = 0;
						ks.add(i);
					} else {
						ks.add(i);
					}
				}
				int off = 0;
				int in = 0;
				int siz = ks.size();
				for (int idx = 0; idx < siz; idx++) {
					in = ks.get(idx);
					if (idx > 0 && in != 0) {
						// Each earlier cut shifted the rest of the string six characters left, so
						// off*6 is subtracted from the recorded position. Entries recorded as 0
						// after the first are not cut.
						str = str.substring(0, in - off * 6) + str.substring(in + 6 - off * 6);
						off++;
					} else if (idx == 0 && in == 0) {
						str = "".equals(str.substring(6)) ? "" : str
								.substring(6);
						off++;
					}
				}
				ks = null;
				tmp = null;
				shp.setName(str);
				shp.setIsDefaultName(false);
			} else {
				shp.setName(str);
				shp.setIsDefaultName(false);
			}

		}
	}

	/*
	 * 单位转化：其他单位转换为pt
	 */
	public float toPoints(float var, String value, String unit) {
		// One inch gives 71.9989pt here, not exactly 72.
		float p = 71.9989f, pc = 12f;
		// p 表示一英寸的大小，约为72磅
		String property = value.substring(value.length() - 2); // 获取属性的值的单位
		// Only conversion to points is done. Any other target unit, or an unknown source unit,
		// returns var unchanged.
		if ("pt".equalsIgnoreCase(unit)) {
			if ("cm".equalsIgnoreCase(property))
				var = var * 28.346457f;
			else if ("mm".equalsIgnoreCase(property))
				var = var / 10.0f * 28.346457f;
			else if ("in".equalsIgnoreCase(property))
				var *= p;
			else if ("pt".equalsIgnoreCase(property))
				var = var;
			else if ("pc".equalsIgnoreCase(property))
				var *= pc;
			else if ("px".equalsIgnoreCase(property))
				var /= DlgUtility.POINT_TO_PIXEL;
		}
		return var;
	}
}
