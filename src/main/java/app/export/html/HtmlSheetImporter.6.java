package app.export.html;

import app.export.biff.CellStore;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.format2.RangeRef;
import app.numfmt.NumberParser;
import app.sheet.edit.ProtectionHandler;
import game.commonkit.CellReferenceParser;
import game.commonkit.ColorUtil;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.file.print.Precision;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import java.awt.Color;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import org.milato.Element;
import org.milato.Node;
import org.ixsator.sax.IProcessor;

public class HtmlSheetImporter implements IProcessor, MailCallback {

    private IntList formatSet;

    SheetFlags styleTable;

    private int selectedIndex;

    SheetModel2 sheet;

    private Color[] palette;

    private DoorData document;

    private int baseIndex;
    
    int currentRow;
    int col;

    private StringBuffer textBuffer;

    boolean compatMode;

    private Hashtable fontMap;

    Stack tagStack = new Stack<>();
    
    private CellStore cellFormatter;
    Vector pendingTexts ;

    Vector pendingStyles;

    Vector cellSpans;

    private Vector imageList;

    private boolean aborted;

    private Hashtable attributeCache;

    private CellStyle2 currentStyle;

    private Vector textCache = new Vector<>();

    private Vector linkCache = new Vector<>();

    private Hashtable docStyles;

    int rowSpan;

    private int defaultRowHeight;

    private int sectionDepth;

    String currentTag = null;

    int linkId;



    private void applySheetView(Node node, SheetModel2 sheet) throws Exception {
        if (node.getNodeType() != Node.ELEMENT_NODE || this.compatMode) {
            return;
        }
        List list = ((Element)node).content(false);
        if(list == null){
            return;
        }
        this.document = sheet.getDoorData();
        Object optionsObj = this.document.getAt(210, 1);
        if (optionsObj == null) {
            this.baseIndex = setupDefaultFormats(this.document)[0];
        } else {
            this.baseIndex = ((int[]) optionsObj)[0];
        }
        
        int topRow = 0;
        int leftCol = 0;
        float hSplit = 0.0F;
        float vSplit = 0.0F;
        int topRowBottom = 0;
        int leftColRight = 0;
        boolean splitMode = false;
        
        this.document.setAt(this.baseIndex, 3, Boolean.TRUE);
        String string_FREEZEPANES = "FREEZEPANES";
        String string_ACTIVEPANE = "ACTIVEPANE";
        String string_FITTOPAGE = "FITTOPAGE";
        String string_ZEROHEIGHT = "ZEROHEIGHT";
        
        String string_NoSummaryRowsBelowDetail = "NoSummaryRowsBelowDetail";
        String string_NoSummaryColumnsRightDetail = "NoSummaryColumnsRightDetail";
        
        boolean isRowBelow = true;
        boolean isColumnRight = true;
        boolean[] protectParasArray = null;
        
        boolean isProtect = false;
        boolean isProtectByUser = false;
        int len = list.size();
        for (int index = 0; index < len; ++index) {
         Node cur = (Node) list.get(index);
            String nodeName = cur.getName();
            if ("DefaultRowHeight".equalsIgnoreCase(nodeName)) {
                // DefaultRowHeight arrives in twips; dividing by 15 and adding 0.5 rounds to the
                // nearest whole unit, so 300 gives 20.
                this.defaultRowHeight = (int) (NumberParser.parseInt(cur.getText()) / 15 + 0.5D);
                this.document.setAt(201, 6,
                        Precision.toValue(this.defaultRowHeight));
            } else if ("TopRowVisible".equalsIgnoreCase(nodeName)) {
                topRow = NumberParser.parseInt(cur.getText());
            } else if ("LeftColumnVisible".equalsIgnoreCase(nodeName)) {
                leftCol = NumberParser.parseInt(cur.getText());
            } else if ("LeftColumnRightPane".equalsIgnoreCase(nodeName)) {
                leftColRight = NumberParser.parseInt(cur.getText());
            } else if ("TopRowBottomPane".equalsIgnoreCase(nodeName)) {
                topRowBottom = NumberParser.parseInt(cur.getText());
            } else if ("Panes".equalsIgnoreCase(nodeName)) {
                // Panes reads topRow, leftCol, topRowBottom and leftColRight as they stand at this
                // point, so those elements must come before Panes in the input or their zero
                // defaults are used.
                importPanes(cur, topRow, leftCol, topRowBottom, leftColRight,
                        splitMode);
            } else if ("ZOOM".equalsIgnoreCase(nodeName)) {
                float f = NumberParser.parseFloat(cur.getText());
                if (f > 9 && f < 401) {
                    this.document.setAt(this.baseIndex,
                            11, f / 100F);
                }
            } else if ("PageBreakZoom".equalsIgnoreCase(nodeName)) {
                float f = NumberParser.parseFloat(cur.getText());
                if (f > 9 && f < 401) {
                    this.document.setAt(this.baseIndex,
                            10, f / 100F);
                }
            } else if ("DisplayFormulas".equalsIgnoreCase(nodeName)) {
                this.document.setAt(this.baseIndex, 6,
                        Boolean.TRUE);
            } else if ("DoNotDisplayZeros".equalsIgnoreCase(nodeName)) {
                this.document.setAt(this.baseIndex, 9,
                        Boolean.FALSE);
            } else if ("Selected".equalsIgnoreCase(nodeName)) {
                this.formatSet.add(this.selectedIndex);
            } else if ("FrozenNoSplit".equalsIgnoreCase(nodeName)
                    || string_FREEZEPANES.equals(nodeName)) {
            	 // This flag must be set before SplitHorizontal and SplitVertical are read,
            	 // because it decides whether their values are row or column counts or twip
            	 // distances.
            	 splitMode = true;
            }else if ("SplitHorizontal".equalsIgnoreCase(nodeName)) {
                float value = NumberParser.parseInt(cur.getText());
                float value1;
                if (splitMode) {
                    // In frozen mode the split position counts rows from the top visible row, so a
                    // value of 3 with topRow 10 gives row 13.
                    value1 = value + topRow;
                } else {
                	// In unfrozen mode the value is a twip distance, rounded to the nearest
                	// twentieth, so 610 gives 31.
                	value1 =(int)(value / 20f + 0.5d);
                }
                hSplit = value1;
                this.document.setAt(this.baseIndex, 1,hSplit);
            } else if ("SplitVertical".equalsIgnoreCase(nodeName)) {
               float value = NumberParser.parseInt(cur.getText());
               float value1;
               if (splitMode) {
                   value1 = value + leftCol;
               } else {
                   // As with the horizontal split, 410 twips gives 21.
                   value1 =(int)(value / 20f + 0.5d);
               }
               vSplit = value1;
               this.document.setAt(this.baseIndex, 0,vSplit);
           } else if ("DoNotDisplayGridlines".equalsIgnoreCase(nodeName)) {
                this.document.setAt(this.baseIndex, 3,
                        Boolean.FALSE);
            } else if ("DoNotDisplayHeadings".equalsIgnoreCase(nodeName)) {
                this.document.setAt(this.baseIndex, 5,
                        Boolean.FALSE);
            } else if ("GridlineColorIndex".equalsIgnoreCase(nodeName)) {
                // Palette indices in the input start at 8, so 8 maps to palette entry 0; only 56
                // entries are accepted, and values outside that range leave the gridline colour
                // unset.
                int ci = (int) NumberParser.parseFloat(cur.getText()) - 8;
                if (ci >= 0 && ci < 56) {
                    this.document.setAt(this.baseIndex,
                            4, this.palette[ci].getRGB());
                }
            } else if ("Visible".equalsIgnoreCase(nodeName)) {
                String value = cur.getText();
                if ("SheetVeryHidden".equalsIgnoreCase(value)) {
                    this.document.setAt(201,
                            4,
                            12);
                } else if ("SheetHidden".equalsIgnoreCase(value)) {
                    this.document.setAt(201, 4,
                            4);
                }
            } else if ("TabColorIndex".equalsIgnoreCase(nodeName)) {
                // A missing or unparsable index falls back to 8, which maps to palette entry 0. No
                // range check is made here, so an index above 63 or below 8 throws.
                this.document.setAt(201, 27,
                        this.palette[NumberParser.parseIntDefault(cur.getText(), 8) - 8].getRGB());
            } else if ("Print".equalsIgnoreCase(nodeName)) {
                this.parsePageSetup(cur);
            } else if(string_ACTIVEPANE.equalsIgnoreCase(nodeName)){
            	int value = (int)NumberParser.parseFloat(cur.getText());
            	// Pane numbering is swapped here: input pane 0 and pane 3 trade places, and panes
            	// 1 and 2 keep their numbers.
            	if(value==0){
            		value=3;
            	}else if(value==3){
            		value=0;
            	}
                this.document.setAt(this.baseIndex,
                        2, value);
            } else if("ShowPageBreakZoom".equalsIgnoreCase(nodeName)){
            	 this.document.setAt(this.baseIndex,
                         8, Boolean.TRUE);
            }else if (string_FITTOPAGE.equalsIgnoreCase(nodeName)) {
            	sheet.getPageSetup().setFitToPage(true);
            }else if(string_ZEROHEIGHT.equalsIgnoreCase(nodeName)){
            	 {
                  Integer object = (Integer)this.document.getAt( 201, 4);
                  // Bit 1 is ORed into the existing flags at this key, so the hidden states
                  // written by Visible (12 or 4) are kept.
                  int value = (object!=null? object.intValue():0) | 1;

                  this.document.setAt(201, 4, value);
                  // One formatter is reused if it exists; otherwise it is created lazily and bound
                  // to this sheet before forced redraw is turned on.
                  if(this.cellFormatter!=null?true:false){
                  	this.cellFormatter.attachSheet(sheet);
                  }else{
                  	this.cellFormatter = new CellStore(this.styleTable);
                  	cellFormatter.attachSheet(sheet);
                  }
                  this.cellFormatter.setForceRedraw(true);
            	 }
            }else if(string_NoSummaryRowsBelowDetail.equalsIgnoreCase(nodeName)){
            	isRowBelow = false;
            }else if(string_NoSummaryColumnsRightDetail.equalsIgnoreCase(nodeName)){
            	isColumnRight = false;
            }else if("ProtectContents".equalsIgnoreCase(nodeName)){
            	isProtect = true;
            	if(protectParasArray==null){
            		// The array is created on the first ProtectContents only. Entries 0, 1 and 15
            		// start true; later Allow and EnableSelection elements change the rest. Allow
            		// elements that appear before ProtectContents are ignored, because the array
            		// is still null then.
            		protectParasArray = new boolean[16];
            		protectParasArray[15] = true;
            		protectParasArray[0] = true;
            		protectParasArray[1] = true;
            	}
            	// ProtectContents, ProtectObjects and ProtectScenarios all write the same flag, so
            	// the last of them in document order decides it.
            	isProtectByUser = "true".equalsIgnoreCase(cur.getText())?true:false;
            }else if("ProtectObjects".equalsIgnoreCase(nodeName)){
            	isProtectByUser = "true".equalsIgnoreCase(cur.getText())?true:false;
            }else if("ProtectScenarios".equalsIgnoreCase(nodeName)) {
            	isProtectByUser = "true".equalsIgnoreCase(cur.getText())?true:false;
            } else if("EnableSelection".equalsIgnoreCase(nodeName)){
                if ( "NoSelection".equalsIgnoreCase(cur.getText()) && protectParasArray != null) {
                    // NoSelection clears entries 0 to 14 and leaves entry 15 set.
                    int i = 0,n = 15;
                    for (; i < n; i++) {
                        protectParasArray[i] = false;
                    }
                }else if ( "UnlockedCells".equalsIgnoreCase(cur.getText()) && protectParasArray != null) {
                    protectParasArray[0] = false;
                }
            } else if (protectParasArray!=null) {
            	protectParasArray = applyAllowFlag(nodeName, protectParasArray);
            }
        }
        // The split code combines direction and mode. Frozen panes use 12, 8 and 4, and plain
        // splits use 3, 2 and 1, for both splits, vertical only and horizontal only.
        if (hSplit > 0 && vSplit > 0) {
            int value;
            if (splitMode) {
                value = 12;
            } else {
                value = 3;
            }
            this.document.setAt( this.baseIndex, 7,
                    value);
        } else if (vSplit > 0) {
            int value;
            if (splitMode) {
                value = 8;
            } else {
                value = 2;
            }
            this.document.setAt(this.baseIndex, 7,
                    value);
        } else if (hSplit > 0) {
            int value;
            if (splitMode) {
                value = 4;
            } else {
                value = 1;
            }
            this.document.setAt(this.baseIndex, 7,
                    value);
        }
        if(!isRowBelow || !isColumnRight){
       	 // Bit 0 is set when summary rows are below (1) and cleared otherwise (-2 keeps every
       	 // other bit). Bit 1 is then set or cleared for columns, and the result is stored as the
       	 // low byte.
       	 int object = isRowBelow?1:-2;
       	 if(isColumnRight){
       		 object |=2;
       	 }else{
       		 object &=0xfd;
       	 }
       	 this.document.putObject( 217,1, new byte[]{(byte)object, 0, 0});
        }
        
        if(isProtect&&protectParasArray!=null){
        	if(!isProtectByUser){
	    		boolean can = true;
	    		// When only the two default selection rights are set, flags are applied only if
	    		// some right from 2 to 14 is also granted.
	    		if (protectParasArray[0]
	    		                 			&& protectParasArray[1]) {
	    		                 		// 默认可选定 lock/unlockcells
	    		                 		can = false;
	    		                 	}

	    		                 	for (int i = 2; i < 15; i++) {
	    		                 		if (protectParasArray[i]) {
	    		                 			can = true;
	    		                 			break;
	    		                 		}
	    		                 	}

	    		                 	if (can) {
	    		                 		ProtectionHandler.setProtectionFlags(sheet, protectParasArray);
	    		                 	}
        	}else{
        		ProtectionHandler.protectRange(sheet, -1, protectParasArray);
        	}
            int cstart = 0;
            int rstart =0;
            Object pass=null;
        }

    }

    /**
     * Maps each Allow element to its slot from 2 to 12 in the protection array. The array is
     * changed in place and returned; unknown names leave it unchanged.
     */
    private boolean[] applyAllowFlag(String nodeName,
			boolean[] protectParasArray) {
		if ("AllowFormatCells".equalsIgnoreCase(nodeName)) {
			protectParasArray[2] = true;
		} else if ("AllowSizeCols".equalsIgnoreCase(nodeName)) {
			protectParasArray[3] = true;
		} else if ("AllowSizeRows".equalsIgnoreCase(nodeName)) {
			protectParasArray[4] = true;
		} else if ("AllowInsertCols".equalsIgnoreCase(nodeName)) {
			protectParasArray[5] = true;
		} else if ("AllowInsertRows".equalsIgnoreCase(nodeName)) {
			protectParasArray[6] = true;
		} else if ("AllowInsertHyperlinks".equalsIgnoreCase(nodeName)) {
			protectParasArray[7] = true;
		} else if ("AllowDeleteCols".equalsIgnoreCase(nodeName)) {
			protectParasArray[8] = true;
		} else if ("AllowDeleteRows".equalsIgnoreCase(nodeName)) {
			protectParasArray[9] = true;
		} else if ("AllowSort".equalsIgnoreCase(nodeName)) {
			protectParasArray[10] = true;
		} else if ("AllowFilter".equalsIgnoreCase(nodeName)) {
			protectParasArray[11] = true;
		} else if ("AllowUsePivotTables".equalsIgnoreCase(nodeName)) {
			protectParasArray[12] = true;
		}
		return protectParasArray;
	}

    /**
     * Each Pane becomes a six-slot record: the top-left row and column, the active row and column,
     * the selection ranges and an alignment marker. The record is interned through indexOfAll, and
     * the returned index is stored under a key from 13 to 16 chosen by the pane number.
     */
    private void importPanes(Node node, int topRow, int leftCol,
            int topRowBottom, int righCol, boolean splitMode) {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        List list = ((Element)node).content(false);
        if(list == null){
            return;
        }
        Integer u = ColorUtil.UNSET;
        IntList indexSet = new IntList();
        for (int index = list.size() - 1; index>= 0; index--) {
           Node cur = (Node) list.get(index);
            if (!"Pane".equalsIgnoreCase(cur.getName()) || cur.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Object[] value;
            int key;
            int rstart = 0;
            int cstart = 0;
            value = new Object[6];
            // Slots 0 to 3 and 5 start as UNSET. Slot 4 is left null so the fallback below can
            // tell that no RangeSelection was seen.
            for (int j = value.length - 3; j >= 0; j--) {
                value[j] = u;
            }
            value[5] = u;
            
            List paneList = ((Element)cur).content(false);

            // Pane 3, or any number outside 0 to 2, keeps key 13 and uses the top-left origin.
            key = 13;
            
            int count = paneList != null?paneList.size():0;
            for (int j = count - 1; j >= 0; j--) {
            	Node paneCur =  (Node) paneList.get(j);
                String pName = paneCur.getName();
                String curValue =paneCur.getText();
                if ("Number".equalsIgnoreCase(pName)) {
                    int v = NumberParser.parseInt(curValue);
                	if (v == 0) {
                        value[value.length -1] = ColorUtil.ALIGN_LEFT;
                        key = 16;
                    } else if (v == 1) {
                        value[value.length -1] = ColorUtil.ALIGN_CENTER;
                        key = 14;
                    } else if (v == 2) {
                        value[value.length -1] = ColorUtil.ALIGN_RIGHT;
                        key = 15;
                    } else {
                        value[value.length-1] = u;
                    }
                    indexSet.add(v);
                } else if ("ActiveRow".equalsIgnoreCase(pName)) {
                    rstart = NumberParser.parseIntDefault(curValue, 0);
                    value[value.length -4] = rstart;
                    
                } else if ("ActiveCol".equalsIgnoreCase(pName)) {
                    cstart = NumberParser.parseIntDefault(curValue, 0);
                    value[value.length -3] = cstart;
                } else if ("RangeSelection".equalsIgnoreCase(pName)) {
                  CellRange[] area = this.parseRanges(curValue);
                  if (area != null) {
                      value[value.length -2] = area;
                  }
                }
                
            }
            if (value[value.length-2] == null) {
                // Without a RangeSelection, the selection defaults to the single active cell.
                value[value.length -2] = new CellRange[] { new CellRange(rstart,cstart,rstart, cstart)};
            }
            
            if (key == 13) {
                value[0] = topRow;
                value[1] = leftCol;
            } else if (key == 14) {
                value[0] = topRow;
                value[1] = righCol;
            } else if (key == 15) {
                value[0] = topRowBottom;
                value[1] = leftCol;
            } else if (key == 16) {
                value[0] = topRowBottom;
                value[1] = righCol;
            }
            this.document.setAt( this.baseIndex,key,this.document.indexOfAll(value));

        }
        // Frozen panes need a record for each of the four panes. Numbers already written above are
        // added to the 0 to 3 list as well; since addIfAbsent skips them, each pane number appears
        // once, and the extra panes get default records.
        if(splitMode){
	        Object[] value = null;
	        // key is not reset inside the loop, so pane 3 reuses the key of the previously handled
	        // number unless it is the first one processed.
	        int key = 13;
	        if ((indexSet.size() < 4 ) ) {
	       IntList array = new IntList(4);
	        	array.add(0);
	        	array.add(1);
	        	array.add(2);
	        	array.add(3);
	        	for(int k= indexSet.size()-1;k>=0;k--){
	        		array.addIfAbsent(indexSet.get(k));
	        	}
	            for (int j = array.size() - 1; j >= 0; j--) {
	                int v = array.get(j);
	                
	                value = new Object[6];
	                value[0] = u;
	                value[1] = u;
	                value[2] = u;
	                value[3] = u;
	                value[4] = new CellRange(1, 1, 1, 1);
	                value[value.length - 1] = u;
	                if (v == 0) {
	                    value[value.length - 1] = ColorUtil.ALIGN_LEFT;
	                    key = 16;
	                } else if (v == 1) {
	                    value[value.length - 1] = ColorUtil.ALIGN_CENTER;
	                    key = 14;
	                } else if (v == 2) {
	                    value[value.length - 1] = ColorUtil.ALIGN_RIGHT;
	                    key = 15;
	                } else {
	                    value[value.length - 1] = u;
	                }
	
	                if (key == 13) {
	                    value[0] = topRow;
	                    value[1] = leftCol;
	                } else if (key == 14) {
	                    value[0] = topRow;
	                    value[1] = righCol;
	                } else if (key == 15) {
	                    value[0] = topRowBottom;
	                    value[1] = leftCol;
	                } else if (key == 16) {
	                    value[0] = topRowBottom;
	                    value[1] = righCol;
	                }
	                this.document.setAt(this.baseIndex, key,this.document.indexOfAll(value));
	            }
	            array.clear();
	            array=null;
	        }
	        value=null;
        }
        indexSet.clear();
        indexSet = null;
        

    }

    /**
     * Splits a comma-separated reference list into cell ranges, keeping their order. A reference
     * that does not parse becomes an empty CellRange, so the positions still line up. A null or
     * empty input returns null. Reuses textBuffer, so it is not reentrant.
     */
    private CellRange[] parseRanges(String s) {
        if (s == null || s.length() == 0) {
            return null;
        }
        this.textBuffer.setLength(0);
        this.textBuffer.append(s);
        int len = this.textBuffer.length();
        
        int tpos = 0;
        Vector rangeRefs = new Vector();
        int pos = 0;
        for (; pos < len; pos++) {
            if (this.textBuffer.charAt(pos) == ',') {
                rangeRefs.addElement(this.textBuffer.substring(tpos, pos));
                tpos = pos + 1;
            }
        }
        // Adds the part after the last comma. A trailing comma adds nothing, but empty parts
        // between commas are kept.
        if (pos > tpos) {
            rangeRefs.addElement(this.textBuffer.substring(tpos, pos));
        }
        int ranges = rangeRefs.size();
        if (ranges == 0) {
            rangeRefs = null;
            return null;
        }
        CellRange[] result = new CellRange[ranges];
        for (pos = ranges-1;pos >=0 ; pos--) {
        	 RangeRef range = CellReferenceParser.parseReferenceDefault((String)rangeRefs.elementAt(pos), sheet);
            if (range != null) {
                int top = range.startRow;
                int bottom = range.endRow;
                // A single-cell reference reports -1 for its end, so the range collapses to its
                // start cell.
                if (bottom == -1) {
                    bottom = top;
                }
                int left = range.startCol;
                int right = range.endCol;
                if (right == -1) {
                    right = left;
                }
                result[pos] = new CellRange(top, left, bottom, right);
            } else {
                result[pos] = new CellRange();
            }
        }
        rangeRefs.clear();
        rangeRefs = null;
        return result;
    }

    /**
     * Collects column breaks in 1 to 255 and row breaks in 1 to 65535, sorts each list in
     * ascending order and stores the non-empty ones. Values out of range, including 0, are
     * dropped, and duplicates are kept.
     */
    private void importPageBreaks(Node node, DoorData doorData) {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        List list = ((Element)node).content(false);
        if(list == null){
            return;
        }
        IntList colCache = new IntList();;
        IntList rowCache = new IntList();
        Node cur;
        Node sub;
        int value;
        for (int index = list.size() - 1; index >= 0; index--) {
            cur =  (Node) list.get(index);
            if (cur == null || cur.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String curName = cur.getName();
            if ("ColBreaks".equalsIgnoreCase(curName)) {
            	
            	  List list1 = ((Element)cur).content(false);
                if(list1 == null){
                     continue;
                 }
                
                for (int len = list1.size() - 1; len >= 0; len--) {
                    sub = (Node) list1.get(len);
                    if (sub == null || sub.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }
                    String subName = sub.getName();
                    if ("ColBreak".equalsIgnoreCase(subName)) {
                    	 List list2 = ((Element)sub).content(false);
                         if(list2 == null){
                              continue;
                          }
                         
                        for (int m = list2.size() - 1; m >= 0; m--) {
                            Node cbValue = (Node) list2.get(m);
                            if (cbValue == null) {
                                continue;
                            }
                            subName = cbValue.getName();
                            if (!"Column".equalsIgnoreCase(subName)) {
                                continue;
                            }
                            value = NumberParser.parseInt( cbValue.getText());
                            if (value > 0 && value < 256) {
                                colCache.add(value);
                            }
                        }
                    }
                }
                
            } else if ("RowBreaks".equalsIgnoreCase(curName)) {
            	  List list1 = ((Element)cur).content(false);
                  if(list1 == null){
                       continue;
                   }
                  
                for (int len = list1.size() - 1; len >= 0; len--) {
                    sub = (Node) list1.get(len);
                    if (sub == null || sub.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }
                    String subName = sub.getName();
                    if ("RowBreak".equalsIgnoreCase(subName)) {
                   	  List list2 = ((Element)sub).content(false);
                          if(list2 == null){
                               continue;
                           }
                        for (int m = list2.size() - 1; m >= 0; m--) {
                            Node rbValue = (Node) list2.get(m);
                            if (rbValue == null) {
                                continue;
                            }
                            subName = rbValue.getName();
                            if (!"Row".equalsIgnoreCase(subName)) {
                                continue;
                            }
                            value = NumberParser.parseInt(rbValue.getText());
                            if (value > 0 && value < 65536 ) {
                                rowCache.add(value);
                            }
                        }
                    }
                }
            }
        }
        if (rowCache.size() > 0) {
            int[] ia = rowCache.toArray();
            Arrays.sort(ia);
            doorData.setAt(201,
                    33, ia);
            rowCache.clear();
            rowCache = null;
        }

        if (colCache.size() > 0) {
            int[] ia = colCache.toArray();
            Arrays.sort(ia);
            doorData.setAt(201,
                    32, ia);
            colCache.clear();
            colCache = null;
        }

    }

    /**
     * Lays out TR rows, including those inside TBODY, one after another from the current position,
     * moving down by each row's span. Afterwards the cursor, rowSpan and pending buffers are
     * restored or cleared, so the table does not move the caller's position.
     */
    private void importTableRows(Node node) throws Exception {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        List list = ((Element)node).content(false);
        if(list == null){
            return;
        }
        Node cur;
        Node sub;
        int index;

        if (node != null) {
            this.tagStack.push(node.getName());
        }
        int row = this.currentRow;
        int col = this.col;
        int row1 = this.rowSpan;
        for (index = 0; index < list.size(); index++) {
        	cur =  (Node) list.get(index);
            String name = cur.getName();
            if ("TR".equals(name)) {
            	// Every row starts at the column the table started at.
            	this.col = col;
                processElement(cur, createCellStyle((Element)node),false);
                this.currentRow += this.rowSpan;
                this.aborted = true;
            }else if ("TBODY".equals(name)) {
            	 List list2 = ((Element)cur).elements();
                 if(list2 == null){
                      continue;
                  }
                 int len = list2.size();
                 for(int i = 0; i< len;i++){
                	 sub = (Node) list2.get(i);
                	 if ("TR".equals(sub.getName())) {
                     	this.col = col;
                         processRoot(sub,false);
                         this.currentRow += this.rowSpan;
                         this.aborted = true;
                     }
                 }
            }
        }

        this.pendingTexts.clear();
        this.pendingStyles.clear();
        this.cellSpans.clear();
        
        this.currentRow = row;
        this.col = col;

        this.rowSpan = row1;
        // The pop matches the push made above for this table element.
        if(this.tagStack!=null?!this.tagStack.isEmpty():false){
        	this.tagStack.pop();
        }
    }

    public void importSheet(Element root) throws Exception {
        processContent(root, false,false,null);
    }

}
