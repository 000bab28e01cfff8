package app.style.model;

import emo.doors.DocVarMap;
import emo.interfaces.graphics.ISolidObject;
import app.style2.WpDocument;
import app.format2.IntList;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.Relationships;
import color.DocUtil;
import app.attrs.RowSpanElement;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.drawing.reader.ObjectLayouter;
import app.drawing.style.ShapeStyle;
import app.editor.input.TextContent;
import app.export.html.ColorParser;
import app.office.ooxml.ColorNames;
import app.settings.DocumentPropertyUtils;
import app.settings.DocumentSettings;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.drawing.BorderUtil;
import java.io.File;
import java.util.Vector;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;

/**
 * Writes the settings and comments parts of a DOCX package. It relies on inherited state such as
 * textRange, wpsDocument, documentRelationships, partMode and partRootPath, which must be set
 * before any writer runs.
 */
public class DocxPartWriter extends DocumentContext {
    public int footnoteCount, endnoteCount;
    public WpDocument docModel;
    private Vector borderList, anchors, fieldList, bookmarkList;
    private Vector bookmarkPositions, collapsedMarks;
    private Vector commentEndPositions, commentIdNames, commentEndIds;
    private IntList endPositions;
    private Vector bookmarkList3;
    private Element rootElement;
    private int colIndex;
    private int bookFoldMode;
    private int defaultDepth = 2;
    private int nextFootnoteId = 2;
    private int indentLevel;
    private int commentCount;
    private boolean gutterAtTop;
    private Object[] cellValues;
    private boolean hasFootnotes, hasComments, hasAnnotation, inLevelOverride;

    public boolean exportTables;
    public boolean compatMode;

    /**
     * Builds settings.xml. Any exception is logged and swallowed, so a failure before the final
     * step leaves the package with no settings part and no settings relationship.
     */
    public void writeSettings(TextRun run) {
        try {
            DocumentSettings imp = officeApp.getSettings();
            Element main, e, ee;
            short[] sprms = docModel.getSprmArray(docModel);

            main = createWordElement("settings");
            main.add(officeNs);
            main.add(relationshipNs);
            main.add(mathNs);
            main.add(vmlNs);

            // write protection
            
            String password = documentSource.getWriteProtectPassword();
            boolean isRecommended = documentSource.getProtection().isRecommended();
	    	
            if(isRecommended || ColorParser.isNonEmpty(password)) {
                e = addWordElement(main, "writeProtection");
            	if(isRecommended)
            		addWordAttribute(e, "recommended", "1");

            	if(ColorParser.isNonEmpty(password)) {
            		// A fresh salt is drawn on every save, so the stored hash changes between
            		// saves even when the password does not.
            		byte[] salt = (new app.crypto.RandomSource()).generateSalt();
            		// The spin count passed here must stay equal to the cryptSpinCount written
            		// below, or the stored hash cannot be reproduced from the password.
            		byte[] hash = color.BitFlags.hashPassword(salt, password, 100000);

            		addWordAttribute(e, "cryptProviderType", "rsaFull");
            		addWordAttribute(e, "cryptAlgorithmClass", "hash");
            		addWordAttribute(e, "cryptAlgorithmType", "typeAny");
            		addWordAttribute(e, "cryptAlgorithmSid", "4");
            		addWordAttribute(e, "cryptSpinCount", "100000");
            		addWordAttribute(e, "hash", color.BitFlags.toBase64(hash));
            		addWordAttribute(e, "salt", color.BitFlags.toBase64(salt));
            	}
            }
        
            // view
            
            int mode = textRange.getViewMode(docModel);
            // Only view modes 1 and 2 write a view element; any other mode leaves the default.
            if(mode == 2) {
                e = addWordElement(main, "view");
                addWordAttribute(e, "val", "normal");
            } else if(mode == 1) {
                e = addWordElement(main, "view");
                addWordAttribute(e, "val", "outline");
            }


            // zoom
            ShapeStyle zoom = ((AttrStyleManager)textRange).getStyle(docModel);
            // If the stored zoom belongs to another view mode, the settings style for the current
            // mode replaces it. If that lookup returns null, no zoom element is written.
            if(zoom != null && mode != zoom.getType()) {
                zoom = imp.getStyleAt(mode);
            }
            if(zoom != null) {
                e = addWordElement(main, "zoom");
                // A mode outside 1..3 writes only the percent attribute.
                byte tmp = zoom.getMode();
                if(tmp == 1) {
                    addWordAttribute(e, "val", "bestFit");
                } else if(tmp == 2) {
                    addWordAttribute(e, "val", "textFit");
                } else if(tmp == 3) {
                    addWordAttribute(e, "val", "fullPage");
                }
                addWordAttribute(e, "percent",
                        Integer.toString(Math.round(zoom.getScale())));
            }

            if(textRange.isHidePageBoundaries(docModel)) {
                e = addWordElement(main, "doNotDisplayPageBoundaries");
            }

            if(textRange.isShowBackgroundShape(docModel)) {
                e = addWordElement(main, "displayBackgroundShape");
            }

            if(textRange.isAlignBordersAndEdges(docModel)) {
                e = addWordElement(main, "alignBordersAndEdges");
            }

            e = addWordElement(main, "bordersDoNotSurroundHeader");
            if(textRange.isBordersNotSurroundHeader(docModel))
                addWordAttribute(e, "val", "0");

            e = addWordElement(main, "bordersDoNotSurroundFooter");
            if(textRange.isBordersNotSurroundFooter(docModel))
                addWordAttribute(e, "val", "0");

            // Remembered in the field for use outside this method.
            if(textRange.getGutterPosition(docModel) == 1) {
                gutterAtTop = true;
                e = addWordElement(main, "gutterAtTop");

            }

            if(textRange.isTrackRevisions(docModel)) {
                e = addWordElement(main, "trackRevisions");
            }

            int protection = textRange.getProtectionEdit(docModel);
            boolean enforced = textRange.isFormattingLocked(docModel);
            // Codes 3, 4 and 5 all map to "forms". A formatting lock alone still writes the
            // element, with no edit attribute.
            if(enforced || (protection > 0 && protection <= 6)) {
                e = addWordElement(main, "documentProtection");
                if(protection == 1)
                    addWordAttribute(e, "edit", "trackedChanges");
                else if(protection == 2)
                    addWordAttribute(e, "edit", "comments");
                else if((protection == 3) || (protection == 5) ||
                        (protection == 4))
                    addWordAttribute(e, "edit", "forms");
                else if(protection == 6)
                    addWordAttribute(e, "edit", "readOnly");
                if(enforced)
                    addWordAttribute(e, "formatting", "1");

                // Both variables are reused here. protection now holds the protection count, and
                // any count above zero turns enforcement on even when isEnforced is false.
                protection = textRange.getProtectionCount(docModel);
                enforced = textRange.isEnforced(docModel) || protection > 0;

                addWordAttribute(e, "enforcement", enforced ? "1" : "0");
                
                if(enforced) {
                    String s = BorderUtil.getProtectionPassword(docModel);
                    byte[] salt, hash;
                    
                    // There are three password sources, in priority order. A plain password is
                    // hashed with a new salt. Otherwise a stored hash, salt, sid and spin count
                    // are copied as they are. Otherwise a legacy integer hash is rehashed. If none
                    // applies, enforcement is written with no hash attributes.
                    if(ColorParser.isNonEmpty(s)) {
                        salt = (new app.crypto.RandomSource()).generateSalt();

                        hash = color.BitFlags.deriveHash(salt, s, 100000);

                        if(hash != null) {
	                    	addWordAttribute(e, "cryptProviderType", "rsaFull");
	                    	addWordAttribute(e, "cryptAlgorithmClass", "hash");
	                    	addWordAttribute(e, "cryptAlgorithmType", "typeAny");
	                    	addWordAttribute(e, "cryptAlgorithmSid", "4");
	                    	addWordAttribute(e, "cryptSpinCount", "100000");
                    		addWordAttribute(e, "hash", color.BitFlags.toBase64(hash));
                    		addWordAttribute(e, "salt", color.BitFlags.toBase64(salt));
                        }
                    } else {
	                	int sid = textRange.getSpinCount(docModel);
	                	String h = textRange.getHashValue(docModel);
	                	String sv = textRange.getSaltValue(docModel);
	                	int al = textRange.getAlgorithmSid(docModel);
	                	// A spin count of zero is accepted. The provider name is rsaFull only for
	                	// sid 4; every other positive sid is written as rsaAES.
	                	if(al > 0 && sid >= 0 && ColorParser.isNonEmpty(h) && ColorParser.isNonEmpty(sv)) {
	                		addWordAttribute(e, "cryptProviderType", al == 4 ? "rsaFull" : "rsaAES");
	                		addWordAttribute(e, "cryptAlgorithmClass", "hash");
	                		addWordAttribute(e, "cryptAlgorithmType", "typeAny");
	                		addWordAttribute(e, "cryptAlgorithmSid", Integer.toString(al));
	                		addWordAttribute(e, "cryptSpinCount", Integer.toString(sid));
	                		addWordAttribute(e, "hash", h);
	                		addWordAttribute(e, "salt", sv);
	                	} else {
	                		int hh = textRange.getLegacyHash(docModel);
	                		// Only positive legacy values are used, so a value with the top bit
	                		// set is skipped and no hash is written.
	                		if(hh > 0) {
	                			// this is the old "hash" value, which may be up to 
	                			// four bytes.
	                			hh = color.BitFlags.packInt((byte)((hh>>24) & 255),
	                					(byte)((hh>>16) & 255),  (byte)((hh>>8) & 255), (byte)(hh & 255));
	                			salt = (new app.crypto.RandomSource()).generateSalt();
	                			// The legacy value is hashed as its uppercase hex text, with the
	                			// same spin count that is written to the attribute.
	                			hash = color.BitFlags.hashHexPassword(salt, Integer.toHexString(hh).toUpperCase(), 100000, false);
	                			if(hash != null) {
		            	            addWordAttribute(e, "cryptProviderType", "rsaFull");
		            	            addWordAttribute(e, "cryptAlgorithmClass", "hash");
		            	            addWordAttribute(e, "cryptAlgorithmType", "typeAny");
		            	            addWordAttribute(e, "cryptAlgorithmSid", "4");
		            	            addWordAttribute(e, "cryptSpinCount", "100000");
		            	            addWordAttribute(e, "hash", color.BitFlags.toBase64(hash));
		            	            addWordAttribute(e, "salt", color.BitFlags.toBase64(salt));
	                			}
	                		}
	                	}
                	}
                }
            }    
            // Scaled by 20 and truncated, so 36.0 gives "720" and 10.04 gives "200".
            e = addWordElement(main, "defaultTabStop");
            addWordAttribute(e, "val",
                    Integer.toString((int)(textRange.getDefaultTabStop(docModel) * 20.0F)));

            if(textRange.isEvenAndOddHeaders(docModel))
                e = addWordElement(main, "evenAndOddHeaders");

            
            bookFoldMode = textRange.getBookFoldMode(docModel);
            // Only modes 1..4 index BOOK_FOLD_NAMES. Modes 3 and 4 also write a sheet count, but
            // only when the converted count is non-zero.
            if(bookFoldMode > 0 && bookFoldMode < 5) {
                e = addWordElement(main, ColorNames.BOOK_FOLD_NAMES[bookFoldMode]);
                
                if(bookFoldMode > 2) {
                    int fp = DocUtil.toFoldSheetCount(textRange.getBookFoldSheets(docModel));
                    if(fp != 0) {
                        e = addWordElement(main, "bookFoldPrintingSheets");
                        addWordAttribute(e, "val", Integer.toString(fp));                        
                    }
                }
            }
            
            float tmp = textRange.getGridSpacingH(docModel);
            // Float.MIN_VALUE marks an unset spacing. It is the smallest positive float, not a
            // negative number, so a genuine tiny value would be taken as unset too.
            if(tmp == Float.MIN_VALUE) {
                tmp = textRange.toHalfPoint(
                        textRange.getDefaultMargin(run)) / 2.0F;
            }
            e = addWordElement(main, "drawingGridHorizontalSpacing");
            addWordAttribute(e, "val", Integer.toString((int)(tmp * 20)));

            e = addWordElement(main, "drawingGridVerticalSpacing");
            addWordAttribute(e, "val", Integer.toString((int)(textRange.getGridSpacingV(docModel) * 20.0F)));

            if(!textRange.isUseMarginsForGridOrigin(docModel)) {
                e = addWordElement(main, "doNotUseMarginsForDrawingGridOrigin");

                // Without sprm -401 or -400, the origins default to 90 and 72, which are written
                // as "1800" and "1440".
                tmp = 90;
                if((SprmUtil.hasSprm(sprms, -401)))
                    tmp = textRange.getGridOriginH(docModel);
                e = addWordElement(main, "drawingGridHorizontalOrigin");
                addWordAttribute(e, "val", Integer.toString((int)(tmp * 20)));

                tmp = 72;
                if((SprmUtil.hasSprm(sprms, -400)))
                    tmp = textRange.getGridOriginV(docModel);
                e = addWordElement(main, "drawingGridVerticalOrigin");
                addWordAttribute(e, "val", Integer.toString((int)(tmp * 20)));
            }

            // When the sprm is absent, the horizontal interval defaults to 0 and the vertical one
            // to 1. Both elements are always written.
            int num = 0;
            if((SprmUtil.hasSprm(sprms, -397)))
                num = textRange.getGridEveryH(docModel);
            e = addWordElement(main, "displayHorizontalDrawingGridEvery");
            addWordAttribute(e, "val", Integer.toString(num));

            num = 1;
            if((SprmUtil.hasSprm(sprms, -398)))
                num = textRange.getGridEveryV(docModel);
            e = addWordElement(main, "displayVerticalDrawingGridEvery");
            addWordAttribute(e, "val", Integer.toString(num));

            if(!imp.isGridlinesShown(officeApp))
                e = addWordElement(main, "doNotShadeFormData");

            if(!textRange.isPunctuationKerning(docModel)) {
                e = addWordElement(main, "noPunctuationKerning");
            }

            if(textRange.isCompressPunctuation(docModel)) {
                e = addWordElement(main, "characterSpacingControl");
                addWordAttribute(e, "val", "compressPunctuation");
            }

            // Both line-break lists are tagged with the same languageTag.
            if(textRange.hasNoLineBreakRules(docModel)) {
                String lb = textRange.getNoLineBreakAfter(docModel);
                if(lb != null) {
                    e = addWordElement(main, "noLineBreaksAfter");
                    addWordAttribute(e, "lang", languageTag);
                    addWordAttribute(e, "val", lb);
                }

                lb = textRange.getNoLineBreakBefore(docModel);
                if(lb != null) {
                    e = addWordElement(main, "noLineBreaksBefore");
                    addWordAttribute(e, "lang", languageTag);
                    addWordAttribute(e, "val", lb);
                }
            }

            if(DocumentPropertyUtils.isSavePreviewPicture(documentSource))
                e = addWordElement(main, "savePreviewPicture");

            // footnote props

            if(wpsDocument.getFootnoteCount() > 0) {
                // Ids 0 and 1 listed here are the separator notes. Note references written in
                // writeNoteReferences count from 2, so the two ranges do not collide.
                ee = addWordElement(main, "footnotePr");
                e = addWordElement(ee, "footnote");
                addWordAttribute(e, "id", "0");
                e = addWordElement(ee, "footnote");
                addWordAttribute(e, "id", "1");
            }

            // endnote props

            if(wpsDocument.getEndnoteCount() > 0) {
                ee = addWordElement(main, "endnotePr");

                // Only position 0 is written, as sectEnd; any other value leaves the default
                // position.
                if(textRange.getEndnotePos(docModel) == 0) {
                    e = addWordElement(ee, "pos");
                    addWordAttribute(e, "val", "sectEnd");
                }

                e = addWordElement(ee, "endnote");
                addWordAttribute(e, "id", "0");
                e = addWordElement(ee, "endnote");
                addWordAttribute(e, "id", "1");
            }

            // <compat>

            e = addWordElement(main, "compat");
            if(textRange.isSpaceForUL(docModel)) {
                ee = addWordElement(e, "spaceForUL");
            }
            if(textRange.isNoTabHangInd(docModel)) {
                ee = addWordElement(e, "noTabHangInd");
            }
            if(textRange.isBalanceSingleByte(docModel)) {
                ee = addWordElement(e, "balanceSingleByteDoubleByteWidth");
            }
            if(textRange.isUlTrailSpace(docModel)) {
                ee = addWordElement(e, "ulTrailSpace");
            }
            if(textRange.isNoExpandShiftReturn(docModel)) {
                ee = addWordElement(e, "doNotExpandShiftReturn");
            }
            if(textRange.isWrapTrailSpaces(docModel)) {
                ee = addWordElement(e, "wrapTrailSpaces");
            }
            if(textRange.isShapeLayoutLikeWW8(docModel)) {
                ee = addWordElement(e, "shapeLayoutLikeWW8");
            }
            if(textRange.isAlignTablesRowByRow(docModel)) {
                ee = addWordElement(e, "alignTablesRowByRow");
            }
            if(textRange.isAdjustLineHeightInTable(docModel)) {
                ee = addWordElement(e, "adjustLineHeightInTable");
            }
            if(textRange.isNoHtmlParaAutoSpacing(docModel)) {
                ee = addWordElement(e, "doNotUseHTMLParagraphAutoSpacing");
            }
            if(textRange.isWord97LineBreak(docModel)) {
                ee = addWordElement(e, "useWord97LineBreakRules");
            }
            if(textRange.isNoBreakWrappedTables(docModel)) {
                ee = addWordElement(e, "doNotBreakWrappedTables");
            }
            if(textRange.isGrowAutofit(docModel)) {
                ee = addWordElement(e, "growAutofit");
            }
            if(textRange.isNoIndentAsNumberingTab(docModel)) {
                ee = addWordElement(e, "doNotUseIndentAsNumberingTabStop");
            }
            if(textRange.isAltKinsoku(docModel)) {
                ee = addWordElement(e, "useAltKinsokuLineBreakRules");
            }
            if(textRange.isNoSuppressIndent(docModel)) {
                ee = addWordElement(e, "doNotSuppressIndentation");
            }
            if(textRange.isSplitPgBreakMark(docModel)) {
                ee = addWordElement(e, "splitPgBreakAndParaMark");
            }
            if(textRange.isAutofitFirstFixedCell(docModel)) {
                ee = addWordElement(e, "autofitToFirstFixedWidthCell");
            }

            // <compatSetting>

            ee = addWordElement(e, "compatSetting");
            addWordAttribute(ee, "name", "compatibilityMode");
            addWordAttribute(ee, "uri", "http://schemas.microsoft.com/office/word");
            int tmpInt = textRange.getCompatVersion(docModel);
            // A non-positive stored version falls back to 14.
            if(tmpInt <= 0) tmpInt = 14;
            
            addWordAttribute(ee, "val", Integer.toString(tmpInt));

            Object dv = textRange.getDocVars(docModel);
            // An entry is written only when both its key and its value are non-empty. The docVars
            // element is still added when every entry is skipped.
            if(dv != null && dv instanceof DocVarMap) {
                String key, val;
                DocVarMap docVarMap = (DocVarMap)dv;
                e = addWordElement(main, "docVars");
                int ttt = docVarMap.size();
                // The keys are copied into an array sized from size(), and that copy drives the
                // loop.
                String[] keys = (String[])docVarMap.keySet().toArray(new String[ttt]);
                for(int i=0; i<ttt; i++) {
                    key = keys[i];
                    val = (String)docVarMap.get(key);
                    if(ColorParser.isNonEmpty(key) && ColorParser.isNonEmpty(val)) {
                        ee = addWordElement(e, "docVar");
                        addWordAttribute(ee, "name", key);
                        addWordAttribute(ee, "val", val);
                    }
                }
            }

            // math props

            Element mathPr = addMathElement(main, "mathPr");

            e = addMathElement(mathPr, "mathFont");
            addMathAttribute(e, "val", "Cambria Math");

            num = imp.getBreakBin();
            // Out-of-range values are clamped so the name-table lookups stay in bounds: break
            // values fall back to 0, and defJc falls back to 3.
            if(num < 0 || num > 2) num = 0;
            e = addMathElement(mathPr, "brkBin");
            addMathAttribute(e, "val", ColorNames.BREAK_BIN_NAMES[num]);

            num = imp.getBreakBinSub();
            if(num < 0 || num > 2) num = 0;
            e = addMathElement(mathPr, "brkBinSub");
            addMathAttribute(e, "val", ColorNames.BREAK_BIN_SUB_NAMES[num]);

            e = addMathElement(mathPr, "smallFrac");
            if(!textRange.isSmallFracEnabled(docModel)) {
                addMathAttribute(e, "val", "0");
            }

            e = addMathElement(mathPr, "dispDef");
            if(!textRange.isDispDefEnabled(docModel)) {
                addMathAttribute(e, "val", "0");
            }

            num = textRange.getMathLMargin(docModel);
            e = addMathElement(mathPr, "lMargin");
            addMathAttribute(e, "val", Integer.toString(num));

            num = textRange.getMathRMargin(docModel);
            e = addMathElement(mathPr, "rMargin");
            addMathAttribute(e, "val", Integer.toString(num));

            num = textRange.getDefJc(docModel);
            if(num < 0 || num > 3) num = 3;
            e = addMathElement(mathPr, "defJc");
            addMathAttribute(e, "val", ColorNames.DEF_JC_NAMES[num]);

            num = textRange.getWrapIndent(docModel);
            e = addMathElement(mathPr, "wrapIndent");
            addMathAttribute(e, "val", Integer.toString(num));

            num = textRange.getIntLimit(docModel);
            e = addMathElement(mathPr, "intLim");
            // The two limits use opposite tests. intLim is undOvr only for 1, while naryLim is
            // subSup only for 0.
            addMathAttribute(e, "val", (num==1 ? "undOvr" : "subSup"));

            num = textRange.getNaryLimit(docModel);
            e = addMathElement(mathPr, "naryLim");
            addMathAttribute(e, "val", (num==0 ? "subSup" : "undOvr"));

            if(textRange.isWrapRight(docModel)) {
                e = addMathElement(mathPr, "wrapRight");
            }

            if(!textRange.isIncludeSubdocsInStats(docModel)) {
                e = addWordElement(main, "doNotIncludeSubdocsInStats");
            }


            // document properties beyond OOXML standard 

            e = rootElement.addElement("docPr");
            String str = ((AttrStyleManager)textRange).getNameAttr(docModel);
            if(ColorParser.isNonEmpty(str)) {
                exportTables = true;
                e.addAttribute("docMark", str);
            }
            str = ((AttrStyleManager)textRange).getLabelAttr(docModel);
            if(ColorParser.isNonEmpty(str)) {
                exportTables = true;
                e.addAttribute("docType", str);
            }
            boolean b = ((AttrStyleManager)textRange).getFlagAttr(docModel);
            if(b) {
                exportTables = true;
                e.addAttribute("docView", "1");
            }

            int[] rArr = ((WpDocument)wpsDocument).getRevisionInfo().getRevisionIds();
            if(rArr != null && rArr.length > 0) {
                exportTables = true;
                // Revision ids are joined with single spaces, so {3, 7, 12} becomes "3 7 12".
                StringBuffer sb = new StringBuffer();
                int yy = rArr.length;
                for(int i=0; i<yy; i++) {
                    sb.append(rArr[i]);
                    if(i<yy-1) sb.append(" ");
                }
                e.addAttribute("revisions", sb.toString());
            }

            // In part mode the element is added to an in-memory part. Otherwise it is written to
            // disk with a content-type override. The relationship is added in both cases.
            if(partMode) {
                addPart("/word/settings.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml")
                        .add(main);
            } else {
                Document d = DocumentHelper.createDocument();
                d.add(main);
                writeXmlFile(partRootPath + File.separator + "settings.xml", d);
                contentTypes.addOverride("/word/settings.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml");
            }
            documentRelationships.addNewRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/settings",
                    "settings.xml", null);
        } catch(Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Writes comments.xml from the shape array. When that array is null it returns early, adding
     * no part and no relationship.
     */
    private void writeComments() {
        try {
            Element main;
            ISolidObject workspace = null;
            Object obj = null;
            long start, end;
            Object[] shapes;

            // The writer mode is left at 5 after return. Code that reads writerMode, such as
            // writeNoteReferences, treats content written from here as outside the main body.
            writerMode = 5;

            shapes = pageSource.getShapeArray(65);

            if(shapes == null) return;

            main = createWordElement("comments");

            writeNamespaces(main);

            // Relationships created while comment bodies are written must go to the comments
            // part's own rels file. The document's set is swapped out here and put back after that
            // file is written.
            Relationships backRel = documentRelationships;
            documentRelationships = new Relationships();

            Object wrObj = null;
            TextRun wr = null;
            String s;
            // docLen is the last valid position, and comment ranges are clamped into [0, docLen].
            long docLen = wpsDocument.lastPosition(0L) - 1;
            int j=0, n = shapes.length;

            borderList = new Vector();
            anchors = new Vector();
            collapsedMarks = new Vector();
            commentEndPositions = new Vector();
            commentEndIds = new Vector();
            commentIdNames = new Vector();

            // the shape array ends at its first empty slot
            for(int i=0; i<n && shapes[i] != null; i++) {
                workspace = (ISolidObject)shapes[i];
                obj = workspace.getDataByPointer();

                if(obj != null && obj instanceof TextContent) {
                    RowSpanElement rs = ((TextContent)obj).getBodyRange();
                    if(rs != null) {
                    	Element comment = addWordElement(main, "comment");

                        // The comment id is the shape index i, not the count j. Ids can therefore
                        // have gaps when shapes are skipped, and commentCount follows the highest
                        // index.
                        s = Integer.toString(i);
                        commentIdNames.add(s);
                        commentEndIds.add(s);

                        // set number of comments for this file
                        commentCount = i + 1;

                        setRevisionAttributes(comment, s,
                            ((WpDocument)wpsDocument).getRevisionInfo().getAuthorName(workspace.getWpCommentAuthor()),
                            ColorParser.toDateString(workspace.getWpCommentTimeByPointer()));
                        j++;

                        wrObj = pageSource.getObject(rs.getStartPosition(wpsDocument), 1);
                        if(wrObj != null) {
                            wr = (TextRun)wrObj;
                            s = wr.getLabel();
                            if(s != null) {
                                // The initials sit between '[' and the last 2 + digits(j)
                                // characters. For a label "[AB1] " with j = 1, xx is 1 and yy is
                                // 3, giving "AB". This only works while j matches the number in
                                // the label.
                                int xx = s.indexOf("[") + 1;
                                if(xx > 0) {
                                    int yy = s.length() - 2 - Integer.toString(j).length();
                                    if((xx < yy) && (yy <= s.length())) {
                                        addWordAttribute(comment, "initials", s.substring(xx, yy));
                                    }
                                }
                            }
                        }
                        start = wpsDocument.toPosition(workspace.getWpCommentStart());
                        end = wpsDocument.toPosition(workspace.getWpCommentEnd());

                        // Reversed ranges are swapped so that start <= end before clamping.
                        if(end < start) {
                            long l = start;
                            start = end;
                            end = l;
                        }

                        // Clamping keeps both ends within [0, docLen]. A start past the end
                        // collapses the range to docLen.
                        if(start < 0 || end > docLen) {
                            if(start < 0) {
                                start = 0;
                            } else if(start > docLen) {
                                start = docLen;
                                end = start;
                            }
                            if(end < 0) {
                                end = 0;
                                start = 0;
                            } else if(end > docLen) {
                                end = docLen;
                            }
                            // borderList, commentEndPositions, anchors, collapsedMarks,
                            // commentIdNames and commentEndIds gain one entry per written comment,
                            // so their indices stay aligned.
                            borderList.addElement(start);
                            commentEndPositions.addElement(end);
                        } else {
                            borderList.addElement(start);
                            commentEndPositions.addElement(end);
                        }

                        // A range exactly one position long is flagged in both anchors and
                        // collapsedMarks.
                        boolean b = ((end - start) == 1);
                        anchors.addElement(b);
                        collapsedMarks.addElement(b);

                        // hasAnnotation is true only while this comment's body is being written.
                        hasAnnotation = true;
                        writeRange(comment, rs);
                        hasAnnotation = false;
                    }
                }
            }

            // hasComments depends on at least one comment having been written, but the part itself
            // is written regardless.
            if(borderList.size() > 0) {
                hasComments = true;
            }

            if(partMode) {
                addPart("/word/comments.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.comments+xml")
                        .add(main);
            } else {
                Document d = DocumentHelper.createDocument();
                d.add(main);
                writeXmlFile(partRootPath + File.separator + "comments.xml", d);
                contentTypes.addOverride("/word/comments.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.comments+xml");
            }

            // must write out relationships for this part...
            if(documentRelationships != null && documentRelationships.hasEntries())
                writeRelationships(partRootPath, "comments.xml", documentRelationships);

            documentRelationships = backRel;
            documentRelationships.addNewRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments",
                    "comments.xml", null);

        } catch(Exception e) {
            ObjectLayouter.logException(e);
        }
    }


    /**
     * Splits text into pieces with findBreakLength and writes one run per piece. The loop stops
     * when a piece length is zero or exceeds the text left. notify selects footnotes (true) or
     * endnotes (false).
     */
    private void writeNoteReferences(Element paragraph, String text, long start, CellRef doc, boolean notify) {
    	int textLen = text.length();
        boolean stretch = (writerMode == 0);
        boolean fileAlteration = (writerMode == 4);
        int position = textRange.getRunKind(doc);
        int len = DocUtil.findBreakLength(wpsDocument, position, start, textLen, notify);
        String txt;
        
        while(textLen > 0 && len > 0 && len <= textLen) {
            txt = wpsDocument.subText(start, len);
            Element run;
            emitRangeMarkers(paragraph, doc, start, -1L, null, null, false);
            run = createRun(paragraph, doc);

            // Outside the main body (writerMode not 0), or during a level override, only the mark
            // is written. Mode 4 selects endnoteRef over footnoteRef.
            if(!stretch || (inLevelOverride == true)) {
                if(position == 1) {
                    if(fileAlteration)
                        addWordElement(run, "endnoteRef");                            
                    else
                        addWordElement(run, "footnoteRef");                            
                } else {
                    writeCharacters(run, doc, txt);
                }
            
            } else {
                // This run covers the footnote or endnote reference 
                // (or the text surrounding it).
                // Inside this run's body, we must pass the id of the note
                // that this run references.

                TextRun notes = null;
                Element e;

                if(notify) {
                    notes = wpsDocument.footnoteAt(start);
                } else {
                    notes = wpsDocument.endnoteAt(start);
                }
                    
                if(notes != null) {
                    if(notify) {
                        // foot note
                        if(footnoteCount == 0) {
                            fieldList = new Vector();
                        }
                        fieldList.addElement(notes);
                        footnoteCount++;
                        e = addWordElement(run, "footnoteReference");
                        // Footnote ids come from nextFootnoteId and endnote ids from defaultDepth.
                        // Both start at 2, just past the separator ids 0 and 1.
                        addWordAttribute(e, "id", Integer.toString(nextFootnoteId++));
                    } else {
                        // end note
                        if(endnoteCount == 0) {
                            bookmarkList = new Vector();
                        }
                        bookmarkList.addElement(notes);
                        endnoteCount++;
                        e = addWordElement(run, "endnoteReference");
                        addWordAttribute(e, "id", Integer.toString(defaultDepth++));
                    }
                    // Any run kind other than 1 means the note uses its own mark. That mark is
                    // flagged with customMarkFollows and its text is written after the reference.
                    if(position != 1) {
                        addWordAttribute(e, "customMarkFollows", "1");
                        writeCharacters(run, doc, txt);
                    }
                } else if(position == 1) {
                    e = addWordElement(run, "footnoteRef");                            
                } else {
                    writeCharacters(run, doc, txt);
                }
            }

            start += len;
            textLen -= len;

            len = DocUtil.findBreakLength(wpsDocument, position, start, textLen, notify);
        }
    }
}
