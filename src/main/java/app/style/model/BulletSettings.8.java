package app.style.model;

import emo.doors.IntObjectTable;
import emo.doors.DoorData;
import emo.uof.handlers.NameUtils;

import app.attrs.AttributeSet2;
import app.style2.WpDocument;
import app.format2.IntList;
import app.office.common.ColorParser;
import app.office.ooxml.ColorNames;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.drawing.reader.ObjectLayouter;
import doc.parse.rtf.ResourceMap;
import app.xml.nodes.NodeListParser;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.numfmt.NumberParser;
import app.gui.model.defaults.DefaultValues;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads parts of a DOCX package, such as the list numbering definitions and the font table.
 */
public class BulletSettings {

	private DoorData document;
	private WpDocument charset;
	private DrawingContext colorParser;
	protected Hashtable numIdMap;
	protected boolean[] flags;
	protected IntObjectTable glyphTable;
	protected HashMap divIdMap;
	private IntList altMapping;
	private IntObjectTable indexTable;
	protected IntObjectTable kerningTable = new IntObjectTable(12);
	protected Vector pageRanges = new Vector();
	private int cellIndex;
    private Vector abstractNums;
    private Hashtable abstractNums2;
	private ParagraphStub colorTable;
	private Hashtable abstractIndexMap;
	private Vector numIds;
	private int level;
	private Paragraph borderTable;
	private Hashtable borderMap;
	private int currentRow;
	private boolean bulletFlag;
	private boolean isHidden;
	private Hashtable lineMap;
	private String fontPath;
	private Relationships colWrapper;
	protected int currentStyleId2;
	private int compatibilityLevel;

    private int mapNumFmtCode(int code) {
        switch (code) {
            case 1551019537: return 5;
            case 1551019538: return 6;
            case 1551019539: return 7;
            case 1551019540: return 8;
            case 1228721557: return 9;
            case 1228721558: return 10;
            case 1228721559: return 11;
            case 574238209: return 12;
            case 574238210: return 13;
            case 574238211: return 14;
            case 574238212: return 15;
            case 574238213: return 16;
            case 574238214: return 17;
            case 574238215: return 18;
            case 1074483809: return 19;
            case -1174608043: return 20;
            case -585996644: return 21;
            case -585996643: return 22;
            case -585996642: return 23;
            case 439090857: return 24;
            case 439090858: return 25;
            case 439090859: return 26;
            case 439090860: return 27;
            case 439090861: return 28;
            case 439090862: return 29;
            case 439090863: return 30;
            case 439090864: return 31;
            case 441510583: return 0;
            case 2105041273: return 32;
            case -1880191843: return 1;
            case -1880191842: return 2;
            case -1880191841: return 3;
            case -1223407828: return 4;
            default: return 0;
        }
    }

	protected void readNumbering(String path) {
        try {
        	this.fontPath = (new StringBuilder(String.valueOf(this.colorParser.extractDir))).append("word").append(File.separator).toString();
        	this.colWrapper = this.colorParser.readRelationshipsOf(path);
            KXmlParser parser = new KXmlParser();
            parser.setInput(new FileInputStream(path), "UTF-8");
            do {
                if(parser.next() == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if(parser.getEventType() == XmlPullParser.START_TAG && parser.equalsName("numbering")) {
                	readNumberingElements(parser);
                    if(abstractNums != null && abstractNums2 != null) {
                    	int size = abstractNums.size();
                        for(int index = 0; index < size; index++) {
                        	NodeListParser nodes = (NodeListParser)abstractNums.get(index);
                            String abstractNumId = nodes.getAttributeValueINS("abstractNumId");
                            if(abstractNumId != null) {
                            	colorTable = new ParagraphStub();
                            	readAbstractNum(nodes, abstractNumId);
                            	if(abstractIndexMap == null) {
                            		abstractIndexMap = new Hashtable();
                            	}
                            	abstractIndexMap.put(abstractNumId, cellIndex);
                            	// slot 52 holds the list definitions, 53 + level the level settings
                            	document.setAt(52, cellIndex++, colorTable);
                            }
                        }

                        size = numIds.size();
                        for(int index = 0; index < size; index++) {
                        	readNum((String)numIds.get(index));
                        }
                        continue;
                    }
                    return;
                }
            } while(true);
            parser.close();
        } catch(Exception e) {
        	ObjectLayouter.logException(e);
        } finally {
        	if(cellIndex > 0) {
        		flags = new boolean[cellIndex];
        	}
        }
    }

    private void readNum(String numId) throws Exception {
        NodeListParser reader = (NodeListParser) abstractNums2.remove(numId);
        if(reader == null) {
        	return;
        }
        boolean ownStyle = true;
        int absIdx = -1;
        while(true){
            if(reader.next() == NodeListParser.END_TAG && reader.equalsName("num")) {
            	break;
            }
            if(reader.getEventType() == NodeListParser.START_TAG) {
            	String val;
            	if(!reader.equalsName("abstractNumId")) {
            		if(!reader.equalsName("lvlOverride")) {
            			continue;
            		}
            		this.level = NumberParser.toInt(reader.getAttributeValueINS(""), -1);
                    if(this.level >= 0 && this.level <= 8)
                    {
                        Paragraph obj = (Paragraph)document.getAt(53 + level, absIdx);
                        borderTable = obj == null ? createStyleEntry(level) : (Paragraph)obj.clone();
                        currentRow = -1;
                        readStartOverride(reader);
                        if(currentRow > -1) {
                        	borderTable.setStart(currentRow);
                        }
                        document.setAt(53 + level, cellIndex, borderTable);
                    }
                    if(ownStyle && isHidden) {
                    	ownStyle = false;
                    	colorTable = (ParagraphStub)document.getAt(52, absIdx);
                    	colorTable = (ParagraphStub)colorTable.clone();
                    	colorTable.setSourceIndex(absIdx);
                        if(currentRow > -1) {
                        	colorTable.setFlagBit5(true);
                        }
                    }
                    isHidden = false;
                    continue;
            	}
            
                if((val = reader.getAttributeValueINS("val")) == null)
                {
                   return;
                }
                Integer nid = (Integer)abstractIndexMap.get(val);
                if(nid != null)
                {
                   absIdx = nid.intValue();
                }
                if(absIdx < 0)
                {
                   return;
                }
                if(borderMap != null)
                {
                   String lnk = (String)borderMap.get(val);
                   if(ColorParser.hasText(lnk))
                   {
                        this.readNum(lnk);
                        this.copyListLevels(lnk, absIdx);
                   }
                }
            }
        }
        if(ownStyle) {
        	getNumIdMap().put(numId, absIdx);
        	return;
        }
        getNumIdMap().put(numId, this.cellIndex);
        this.document.setAt(52, this.cellIndex++, colorTable);
	}

	private void readStartOverride(NodeListParser nodes) throws Exception {
		String eroot = nodes.getNameINS();
        while(true){
            if(nodes.next() == NodeListParser.END_TAG && nodes.equalsName(eroot)) {
            	break;
            }
            if(nodes.getEventType() != NodeListParser.START_TAG) {
            	continue;
            }
            if(nodes.equalsName("startOverride")) {
            	isHidden = true;
                String val = nodes.getAttributeValueINS("val");
                if(ColorParser.hasText(val)) {
                	currentRow = NumberParser.toInt(val, 1);
                }
                continue;
            }
            if(nodes.equalsName("")) {
            	isHidden = true;
                int level = NumberParser.toInt(nodes.getAttributeValueINS(""), -1);
                if(level > -1 || level < 9) {
                	bulletFlag = false;
                	readLevel(nodes, true);
                    if(bulletFlag) {
                    	borderTable.setRunProperties(null);
                        if(borderTable.hasPicture()) {
                        	borderTable.setPicture(false);
                        	borderTable.setPicturePath(null);
                        	borderTable.setUsePicture(false);
                        }
                    }
                }
            }
        }
    }

	private void readNumberingElements(KXmlParser parser) throws Exception {
        do {
            if(parser.next() == XmlPullParser.END_TAG && parser.equalsName("numbering")){
                return;
            }
            if(parser.getEventType() == XmlPullParser.START_TAG) {
            	if(parser.equalsName("abstractNum")) {
            		if(abstractNums == null) {
            			abstractNums = new Vector();
            		}
            		NodeListParser reader = new NodeListParser(parser, "abstractNum");
            		abstractNums.add(reader);
            	} else
                if(parser.equalsName("num")) {
                	String nid = parser.getAttributeValueINS("numId");
                	if(nid != null) {
                		if(abstractNums2 == null) {
                			numIds = new Vector();
                			abstractNums2 = new Hashtable();
                		}
                		NodeListParser reader = new NodeListParser(parser, "num");
                		numIds.addElement(nid);
                		this.abstractNums2.put(nid, reader);
                	}
                } else
                if(parser.equalsName("numPicBullet")) {
                	String pid = parser.getAttributeValueINS("numPicBulletId");
                	if(pid != null) {
                		this.readPicBullet(parser, pid);
                	}
                }
            }
        } while(true);
    }

	private void readPicBullet(KXmlParser parser, String numPicBulletId) throws Exception {
		do {
            if(parser.next() == XmlPullParser.END_TAG && parser.equalsName("numPicBullet")) {
            	break;
            }
            if(parser.getEventType() == XmlPullParser.START_TAG &&
            		parser.equalsName("pict")) {
            	readPict(parser, numPicBulletId);
            }
        } while(true);
    }

	private void readPict(KXmlParser parser, String numPicBulletId) throws Exception {
		String eroot = parser.getNameINS();
		do {
            if(parser.next() == XmlPullParser.END_TAG && parser.equalsName(eroot)) {
            	break;
            }
            if(parser.getEventType() == XmlPullParser.START_TAG &&
            		parser.equalsName("shape")) {
            	readShape(parser, numPicBulletId);
            }
        } while(true);
    }

	private void readShape(KXmlParser parser, String numPicBulletId) throws Exception {
		do {
            if(parser.next() == XmlPullParser.END_TAG && parser.equalsName("shape")) {
            	break;
            }
            if(parser.getEventType() == XmlPullParser.START_TAG &&
            		parser.equalsName("imagedata")) {
            	String imgId = parser.getAttributeValueINS("");
            	if(imgId != null) {
            		if(lineMap == null) {
            			lineMap = new Hashtable();
            		}
            		lineMap.put(numPicBulletId, imgId);
            	}
            }
        } while(true);
	}

	private void readAbstractNum(NodeListParser nodes, String abstractNumId) throws Exception {
		String eroot = nodes.getNameINS();
        while(true){
            if(nodes.next() == NodeListParser.END_TAG && nodes.equalsName(eroot)) {
            	break;
            }
            nodes.getName();
            if(nodes.getEventType() != NodeListParser.START_TAG) {
                continue;
            }
            if(nodes.equalsName("")) {
            	this.level = NumberParser.toInt(nodes.getAttributeValueINS(""), -1);
                if(this.level > -1 || this.level < 9) {
                	borderTable = createStyleEntry(this.level);
                	readLevel(nodes, false);
                	document.setAt(53 + level, cellIndex, borderTable);
                }
                continue;
            }
            if(nodes.equalsName("nsid")) {
            	String s = nodes.getAttributeValueINS("val");
                try {
                	int i = (int)(Long.parseLong(s, 16) & 0xFFFFFFFFFFFFFFFFL);
                	colorTable.setNsid(i);
                } catch(NumberFormatException e) {
                	continue;
                }
                continue;
            }
            if(nodes.equalsName("multiLevelType")) {
            	String mlt = nodes.getAttributeValueINS("val");
            	if("multilevel".equals(mlt)) {
            		colorTable.setLowNibble((byte)0);
                } else {
                	colorTable.setLowNibble((byte)4);
                	if("singleLevel".equals(mlt)) {
                		colorTable.setFlagBit6(true);
                		continue;
                	}
                	colorTable.setFlagBit6(false);
                }
                continue;
            }
            if(nodes.equalsName("")) {
            	String hexValue = nodes.getAttributeValueINS("val");
                try {
                	int et = (int)(Long.parseLong(hexValue, 16) & 0xFFFFFFFFFFFFFFFFL);
                	colorTable.setHexCode(et);
                } catch(NumberFormatException e) {
                	continue;
                }
                continue;
            }
            if(nodes.equalsName("numStyleLink")) {
            	String sname = nodes.getAttributeValueINS("val");
                if(kerningTable != null && ColorParser.hasText(sname)) {
                	String str = (String)this.kerningTable.get(sname.hashCode());
                	if(ColorParser.hasText(str)) {
                		if(borderMap == null) {
                			borderMap = new Hashtable();
                		}
                		borderMap.put(abstractNumId, str);
                		continue;
                	}
                }
            }
        }
		
	}

    private void readLevel(NodeListParser nodes, boolean override) throws Exception {
        String eroot = nodes.getNameINS();
        while(true)
        {
            if(nodes.next() == NodeListParser.END_TAG && nodes.equalsName(eroot))
            {
                   return;
            }

            String val, cmdName;
            int k;

            if(nodes.getEventType() != NodeListParser.START_TAG)
           {
                       continue;
           }

           if(nodes.equalsName("start"))
           {
                   if(!override) {
                           val = nodes.getAttributeValueINS("val");
                           int s = NumberParser.toIntValue(val);
                           borderTable.setStart(s);
                   }
                   continue;
           }

           if(nodes.equalsName(""))
           {
                   val = nodes.getAttributeValueINS("val");
                   if("custom".equals(val)) {
                           val = nodes.getAttributeValueINS("format");
                           if("".equals(val)) {
                                   k = 100;
                           } else if("".equals(val)) {
                                   k = 101;
                           } else {
                                   k = NameUtils.indexOf(ColorNames.FORMAT_NAMES, val);
                                   if(k >= 0) {
                                           k += 62;
                                   } else {
                                           k = 0;
                                   }
                           }
                   } else { k = this.styleIdFor(val); }

                   if(override) {
                           if(k != borderTable.getNumberFormat() && borderTable.getNumberFormat() == 23) {
                                   bulletFlag = true;
                           }
                   }

                   borderTable.setNumberFormat((byte)k);
                   continue;
           }

           if(nodes.equalsName("lvlRestart"))
           {
                   val = nodes.getAttributeValueINS("val");
                   k = NumberParser.toIntValue(val);
                   if(k < 1 || k > 8)
                   {
                           borderTable.setRestartLevel((byte)0);
                           borderTable.setRestart(false);
                   } else
                   {
                           borderTable.setRestartLevel((byte)k);
                           borderTable.setRestart(true);
                   }
                   continue;
           }

           if(nodes.equalsName("pStyle")) {
                   val = nodes.getAttributeValueINS("val");
                   if(val != null) {
                           if(this.glyphTable == null) {
                                   this.glyphTable = new IntObjectTable(12);
                           }
                           k = val.hashCode();
                           if(!this.glyphTable.containsKey(k)) {
                                   this.glyphTable.put(k, new int[]{
                                                   cellIndex, level
                                   });
                           }
                   }
                   continue;
           }

           if(nodes.equalsName(""))
           {
                   borderTable.setFlagBit1(true);
                   continue;
           }

           if(nodes.equalsName("suff")) {
                   val = nodes.getAttributeValueINS("val");
                   if("space".equals(val)) {
                           borderTable.setSuffix((byte)1);
                   } else if("nothing".equals(val)) {
                           borderTable.setSuffix((byte)2);
                   }
                   continue;
           }

           if(nodes.equalsName(""))
           {
                   val = nodes.getAttributeValueINS("val");
                   if(ColorParser.hasText(val)) {
                           this.readLevelText(val, override);
                   }
                   continue;
           }

           if(nodes.equalsName(""))
           {
                   if(this.lineMap != null && this.colWrapper != null) {
                           val = nodes.getAttributeValueINS("val");
                           if(val != null) {
                                   String rid = (String)this.lineMap.get(val);
                                   if(rid != null) {
                                           String path = this.colWrapper.getTargetById(rid);
                                           if(path != null) {
                                                   path = this.fontPath.concat(path);
                                                   File picture = new File(path);
                                                   if(isInsideDir(picture, String.valueOf(this.colorParser.extractDir)) && picture.exists()) {
                                                           borderTable.setNumberFormat((byte)23);
                                                           borderTable.setPicture(true);
                                                           borderTable.setPicturePath(path);
                                                           borderTable.setUsePicture(true);
                                                   }
                                           }
                                   }
                           }
                   }
                   continue;
           }

           if(nodes.equalsName("legacy"))
           {
                   val = nodes.getAttributeValueINS("legacy");
                   if(ColorParser.hasText(val) && "0".equals(val)) {
                           borderTable.setFlagBit2(false);
                   } else {
                           borderTable.setFlagBit3(true);
                   }
                   continue;
           }

           if(nodes.equalsName(""))
           {
                   val = nodes.getAttributeValueINS("val");
                   if("center".equals(val)) {
                           borderTable.setAlignment((byte)1);
                   } else if("right".equals(val) || "end".equals(val)) {
                           borderTable.setAlignment((byte)2);
                   }
                   continue;
           }

           if(nodes.equalsName(""))
           {
                   this.readIndent(nodes);
                   continue;
           }

           if(nodes.equalsName(""))
           {
                   AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
                   this.parseRunProperties(nodes, attrs, false, false);
                   borderTable.setRunProperties(attrs.resolve(charset));
                   continue;
           }

           if(nodes.equalsName("AlternateContent"))
           {
                   cmdName = "AlternateContent";
                   do
                   {
                           if(nodes.next() == XmlPullParser.END_TAG && nodes.equalsName(cmdName))
                           {
                                   break;
                           }
                           if(nodes.getEventType() == XmlPullParser.START_TAG && nodes.equalsName("Choice"))
                           {
                                   readLevel(nodes, false);
                           }
                   } while(true);
           }
       }
    }

    private void readIndent(NodeListParser nodes) throws Exception {
        String eroot = nodes.getNameINS();
        int k, h = 0;
        float f, g = 0f;

        while(true){
            if(nodes.next() == NodeListParser.END_TAG && nodes.equalsName(eroot))
            {
                    return;
            }

            if(nodes.getEventType() != NodeListParser.START_TAG)
            {
                    continue;
            }

            if(nodes.equalsName("tabs"))
            {
                    readTabs(nodes);
            }

            if(nodes.equalsName(""))
            {
                    String val = nodes.getAttributeValueINS("left");
                    if(ColorParser.hasText(val)) {
                            h = NumberParser.toIntValue(val);
                            borderTable.setLeftIndent(h);
                    }
                    if(this.colorParser.strictNamespace) {
                            val = nodes.getAttributeValueINS("start");
                            if(ColorParser.hasText(val)) {
                                    g = ColorParser.toFloat(val, 0.0f);
                                    borderTable.setLeftIndentPoints(g);
                            }
                    }
                    val = nodes.getAttributeValueINS("hanging");
                    if(ColorParser.hasText(val)) {
                            if(this.colorParser.strictNamespace) {
                                    f = ColorParser.toFloat(val, 0.0f);
                                    borderTable.setFirstLineIndentPoints(g - f);
                                    borderTable.setFlagBit4(false);
                            } else {
                                    h -= (int)NumberParser.toNumber(val);
                                    borderTable.setFirstLineIndent(h);
                                    borderTable.setFlagBit4(false);
                            }
                    } else {
                            val = nodes.getAttributeValueINS("firstLine");
                            if(ColorParser.hasText(val)) {
                                    if(this.colorParser.strictNamespace) {
                                            f = ColorParser.toFloat(val, 0.0f);
                                            borderTable.setFirstLineIndentPoints(f + g);
                                            borderTable.setFlagBit4(false);
                                    } else {
                                            k = NumberParser.toIntValue(val);
                                            h = k + h;
                                            borderTable.setFirstLineIndent(h);
                                            borderTable.setFlagBit4(false);
                                    }
                            }
                    }
            }
        }
	}

    private void readTabs(NodeListParser nodes) throws Exception {
        String eroot = nodes.getNameINS();
        while(true){
            if(nodes.next() == NodeListParser.END_TAG && nodes.equalsName(eroot))
            {
                    return;
            }
            if(nodes.getEventType() != NodeListParser.START_TAG)
            {
                    continue;
            }
            if(nodes.equalsName("tab"))
            {
                    String val = nodes.getAttributeValueINS("pos");
                    if(ColorParser.hasText(val)) {
                            if(this.colorParser.strictNamespace) {
                                    float f = ColorParser.toFloat(val, 0.0f);
                                    borderTable.setFlagBit2(false);
                                    borderTable.setTabOffsetPoints(f);
                            } else {
                                    int i = NumberParser.toIntValue(val);
                                    borderTable.setFlagBit2(false);
                                    borderTable.setTabOffset(i);
                            }
                    }
            }
        }
    }

    private void copyListLevels(String styleId, int dstAbsIdx) {
        Integer i = (Integer)getNumIdMap().get(styleId);
        if(i == null) return;
        int x;
        if((x = i.intValue()) < 0 || dstAbsIdx < 0 || x == dstAbsIdx) {
                return;
        }
        colorTable = (ParagraphStub)document.getAt(52, x);
        int n, j = 9;

        if(colorTable.isFlagBit6())
        {
                j = 1;
        }

        for(n = 0; n < j; n++) {
                Object o = document.getAt(53 + n, x);
                borderTable = o == null ?
                                createStyleEntry(level) : (Paragraph)((Paragraph)o).clone();
                document.setAt(53 + n, dstAbsIdx, borderTable);
        }
    }

    private void readLevelText(String s, boolean check) {
        ResourceMap et = new ResourceMap(s);
        char c;
        byte[] place = borderTable.getPlaceholderPositions();
        if(place == null || check) {
                place = new byte[9];
        }

        int p = 0, in = 0, len = s.length();

        // Each %1..%9 becomes a single char holding the zero-based level; its position is recorded.
        while(p < len) {
                if('%' != et.charAt(p)) {
                        p++;
                        continue;
                }
                if(p == len - 1) {
                        p++;
                        continue;
                }
                c = et.charAt(p + 1);
                if(c > '0' && c <= '9') {
                        et.delete(p, p + 1);
                        len--;
                        et.setCharAt(p, (char)(c - '1'));
                        if(in > -1 && in < 9) {
                                place[in] = (byte)(p + 1);
                                in++;
                        }
                } else {
                        p++;
                }
        }
        borderTable.setLevelText(et.toText());
        borderTable.setPlaceholderPositions(place);
	}
	
	private boolean isInsideDir(File file, String dir) throws IOException {
		String base = new File(dir).getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	private Hashtable getNumIdMap() {
		if(numIdMap == null) {
			numIdMap = new Hashtable();
		}
		return numIdMap;
	}

	protected void readFontFile(String fontTable) {
        try {
            KXmlParser parser = new KXmlParser();
            parser.setInput(new FileInputStream(fontTable), "UTF-8");
            do {
                if(parser.next() == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if(parser.getEventType() == XmlPullParser.START_TAG && parser.equalsName("font")) {
                     parseFontElement(parser);
                }
            } while(true);
            parser.close();
        } catch(Exception e) {
         ObjectLayouter.logException(e);
      }
    }

}
