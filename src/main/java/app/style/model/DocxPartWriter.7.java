package app.style.model;

import emo.doors.IntObjectTable;

import app.attrs.AttributeSet2;
import app.contentcontrol.ContentControl;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.export.html.ColorParser;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.office.ooxml.ColorNames;
import app.office.ooxml.Dispatch;
import app.office.ooxml.DocumentContext;
import app.style2.SprmUtil;
import java.util.TreeSet;
import java.util.Vector;
import org.milato.Element;
import org.milato.io.EXMLWriter;

public class DocxPartWriter extends DocumentContext {

    private boolean ctrlPendingFlage;
    private Vector entryList;
    private boolean marked;
    private boolean handled;
    private TreeSet idSet;
    /**
     * Counter for the ids of custom XML revision ranges; each range takes the next value.
     */
    private int revisionId;
    private CellRef baseAttributes;
    private boolean charUnits;
    private int styleCount;
    private IntObjectTable charStack;
    private IntList clipRegion;
    private IntList clipBuffer;
    private float defaultFontSize = 10.5f;
    private int gridType;
    private float columnWidth;
    private float charSpacing;
    private int elementCount;
    private Vector contentNodes;
    private Vector bookmarkPositions;
    private boolean convertMode;
    private IntList endPositions;
    private Vector childContainers;
    private int colIndex;
    public boolean exporting;
    private boolean dirty;//true while content controls with data binding are pending
    private boolean firstPage;//true while other content controls are pending
    private Vector fontNamesList;
    private Vector dataBindings;
    /**
     * Stack of the other controls currently open, closed from the back by closeRangesAt.
     */
    private Vector commentList;
    /**
     * Stack of data-bound controls currently open.
     */
    private Vector openedRanges;
    /**
     * Nesting depth of open w:sdt elements. Streamed output is written only at depth 0.
     */
    private int sdtDepth;
    private long clipStart;
    private int zeroLengthRangeCount;
    private IntList defaultColor;
    public Vector bookmarkList2;
    private Vector docPartValues;
    private Vector footnoteList;
    private Vector cellList;
    /**
     * Queued range end elements, written last-in-first-out by flushRangeEnds.
     */
    private Vector blockList;
    private boolean ctrlInserting;
    private int mathLevel;//math object type
    private int argIndex;
    private int subnode;//number of argument elements of the math object
    private int mcCount;

    private Element writeFormulaNode(Element r, CellRef ref) {
        // mathLevel stays in the field so writeArgumentElement can read it. subnode is the number
        // of argument elements of the object. An unlisted mathLevel leaves r unchanged, ctrlProp
        // null and subnode at its previous value.
        mathLevel = textRange.getMathType(ref);
        Element ctrlProp = null;//the properties element that receives m:ctrlPr
        if (mathLevel == 0) {
            //fraction
            r = addMathElement(r, "f");
            ctrlProp = addMathElement(r, "fPr");
            int typeInt = textRange.getFunctionType(ref);
            // Types 1 to 3 map to fractionTypes[0..2]; 0 or any other value writes no m:type.
            if (typeInt > 0 && typeInt <= 3) {
                addMathAttribute(addMathElement(ctrlProp, "type"), "val",
                        ColorNames.fractionTypes[typeInt - 1]);
            }
            subnode = 2;
        } else if (mathLevel == 1) {
            //box
            r = addMathElement(r, "box");
            ctrlProp = addMathElement(r, "boxPr");
            subnode = 1;
        } else if (mathLevel == 2) {
            //superscript
            r = addMathElement(r, "sSup");
            ctrlProp = addMathElement(r, "sSupPr");
            subnode = 2;
        } else if (mathLevel == 3) {
            //subscript
            r = addMathElement(r, "sSub");
            ctrlProp = addMathElement(r, "sSubPr");
            subnode = 2;
        } else if (mathLevel == 4) {
            //subscript and superscript
            r = addMathElement(r, "sSubSup");//object
            ctrlProp = addMathElement(r, "sSubSupPr");//property
            if (textRange.isAlignScriptOn(ref))
                addMathAttribute(addMathElement(ctrlProp, "alnScr"), "val", "1");
            subnode = 3;
        } else if (mathLevel == 5) {
            //pre-sub-superscript
            r = addMathElement(r, "sPre");//object
            ctrlProp = addMathElement(r, "sPrePr");//property
            subnode = 3;
        } else if (mathLevel == 6) {
            //radical
            r = addMathElement(r, "rad");//object
            ctrlProp = addMathElement(r, "radPr");//property
            if (textRange.isDegHide(ref))
                addMathAttribute(addMathElement(ctrlProp, "degHide"), "val", "1");
            subnode = 2;
        } else if (mathLevel == 7) {
            //n-ary operator
            r = addMathElement(r, "nary");//object
            ctrlProp = addMathElement(r, "naryPr");//property
            //the integral sign is the default and is not written
            char chr = textRange.getNaryChar(ref);
            if (chr != '\u222B') {
                // A zero character is written as an empty val.
                addMathAttribute(addMathElement(ctrlProp, "chr"), "val", chr == 0 ? "" : String.valueOf(chr));
            }
            Element limLoc = addMathElement(ctrlProp, "limLoc");
            addMathAttribute(limLoc, "val", textRange.getNaryLimLoc(ref) == 1 ? "subSup" : "undOvr");
            if (textRange.isGrow(ref))
                addMathAttribute(addMathElement(ctrlProp, "grow"), "val", "1");
            if (textRange.isSubHide(ref))
                addMathAttribute(addMathElement(ctrlProp, "subHide"), "val", "1");
            if (textRange.isSupHide(ref))
                addMathAttribute(addMathElement(ctrlProp, "supHide"), "val", "1");
            subnode = 3;
        } else if (mathLevel == 8) {
            //delimiter
            r = addMathElement(r, "d");//object
            ctrlProp = addMathElement(r, "dPr");//property
            //'(' and ')' are the defaults and are not written
            char chr = textRange.getBegChar(ref);
            if (chr != '(') {
                addMathAttribute(addMathElement(ctrlProp, "begChr"), "val", chr == 0 ? "" : String.valueOf(chr));
            }
            chr = textRange.getEndChar(ref);
            if (chr != ')') {
                addMathAttribute(addMathElement(ctrlProp, "endChr"), "val", chr == 0 ? "" : String.valueOf(chr));
            }
            //grow is on by default
            if (!textRange.isGrow(ref))
                addMathAttribute(addMathElement(ctrlProp, "grow"), "val", "0");
            if (textRange.isShapeMatch(ref))
                addMathAttribute(addMathElement(ctrlProp, "shp"), "val", "match");
            subnode = textRange.getElementList(ref).length;
        } else if (mathLevel == 9) {
            //equation array
            r = addMathElement(r, "eqArr");//object
            ctrlProp = addMathElement(r, "eqArrPr");//property
            int baseAlign = textRange.getBaseAlign(ref);
            if (baseAlign == 0) //the 0 is top
                addMathAttribute(addMathElement(ctrlProp, "baseJc"), "val", "top");
            else if (baseAlign == 2)//the 2 is bottom
                addMathAttribute(addMathElement(ctrlProp, "baseJc"), "val", "bottom");
            if (textRange.isMaxDistOn(ref))
                addMathAttribute(addMathElement(ctrlProp, "maxDist"), "val", "1");
            if (textRange.isObjDistOn(ref))
                addMathAttribute(addMathElement(ctrlProp, "objDist"), "val", "1");
            int ruleType = textRange.getRuleType(ref);//row spacing rule
            // Rules 1 to 4 are written, and only 3 and 4 also carry an explicit m:rSp value. 0
            // leaves the default.
            if (ruleType > 0 && ruleType <= 4) {
                addMathAttribute(addMathElement(ctrlProp, "rSpRule"), "val", Integer.toString(ruleType));
                if (ruleType == 3 || ruleType == 4)
                    addMathAttribute(addMathElement(ctrlProp, "rSp"), "val", Integer.toString(textRange.getRuleSpace(ref)));
            }
            subnode = textRange.getElementList(ref).length;
        } else if (mathLevel == 10) {
            //function apply
            r = addMathElement(r, "func");//object
            ctrlProp = addMathElement(r, "funcPr");//property
            subnode = 2;
        } else if (mathLevel == 11) {
            //accent
            r = addMathElement(r, "acc");//object
            ctrlProp = addMathElement(r, "accPr");//property
            char chr = textRange.getAccentChar(ref);
            // Same rule as the n-ary sign: chr is omitted for this default character, and a zero
            // character gives an empty val.
            if (chr != '\u0302') {
                addMathAttribute(addMathElement(ctrlProp, "chr"), "val", chr == 0 ? "" : String.valueOf(chr));
            }
            subnode = 1;
        } else if (mathLevel == 12) {
            //group character
            r = addMathElement(r, "groupChr");//object
            ctrlProp = addMathElement(r, "groupChrPr");//property
            char chr = textRange.getGroupChar(ref);
            if (chr != '\u23DF') {
                addMathAttribute(addMathElement(ctrlProp, "chr"), "val", chr == 0 ? "" : String.valueOf(chr));
            }
            // Only a vertical position of 0 writes pos, as top; other values leave it out.
            if (textRange.getVertPos(ref) == 0) {
                addMathAttribute(addMathElement(ctrlProp, "pos"), "val", "top");
            }
            if (textRange.getVertJustify(ref) == 1) {
                addMathAttribute(addMathElement(ctrlProp, "vertJc"), "val", "bot");
            }
            subnode = 1;
        } else if (mathLevel == 13) {
            //upper limit
            r = addMathElement(r, "limUpp");
            ctrlProp = addMathElement(r, "limUppPr");
            subnode = 2;
        } else if (mathLevel == 14) {
            //lower limit
            r = addMathElement(r, "limLow");
            ctrlProp = addMathElement(r, "limLowPr");
            subnode = 2;
        } else if (mathLevel == 15) {
            //border box
            r = addMathElement(r, "borderBox");
            ctrlProp = addMathElement(r, "borderBoxPr");
            if (textRange.isHideTop(ref))
                addMathAttribute(addMathElement(ctrlProp, "hideTop"), "val", "1");
            if (textRange.isHideBot(ref))
                addMathAttribute(addMathElement(ctrlProp, "hideBot"), "val", "1");
            if (textRange.isHideLeft(ref))
                addMathAttribute(addMathElement(ctrlProp, "hideLeft"), "val", "1");
            if (textRange.isHideRight(ref))
                addMathAttribute(addMathElement(ctrlProp, "hideRight"), "val", "1");
            if (textRange.isStrikeH(ref))
                addMathAttribute(addMathElement(ctrlProp, "strikeH"), "val", "1");
            if (textRange.isStrikeV(ref))
                addMathAttribute(addMathElement(ctrlProp, "strikeV"), "val", "1");
            if (textRange.isStrikeBLTR(ref))
                addMathAttribute(addMathElement(ctrlProp, "strikeBLTR"), "val", "1");
            if (textRange.isStrikeTLBR(ref))
                addMathAttribute(addMathElement(ctrlProp, "strikeTLBR"), "val", "1");
            subnode = 1;
        } else if (mathLevel == 16) {
            //bar
            r = addMathElement(r, "bar");
            ctrlProp = addMathElement(r, "barPr");
            if (textRange.getVertPos(ref) == 0) {
                addMathAttribute(addMathElement(ctrlProp, "pos"), "val", "top");
            }
            subnode = 1;
        } else if (mathLevel == 17) {
            //matrix: properties go to m:mPr, the rows to m:mr
            Element matrix = addMathElement(r, "m");
            ctrlProp = addMathElement(matrix, "mPr");
            // r becomes the m:mr element, so the parent returned for the arguments is the row, not
            // m:m.
            r = addMathElement(matrix, "mr");
            int baseAlign = textRange.getBaseAlign(ref);
            if (baseAlign == 0)
                addMathAttribute(addMathElement(ctrlProp, "baseJc"), "val", "top");
            else if (baseAlign == 2)
                addMathAttribute(addMathElement(ctrlProp, "baseJc"), "val", "bottom");
            if (textRange.isPlcHide(ref))
                addMathAttribute(addMathElement(ctrlProp, "plcHide"), "val", "1");
            int ruleType = textRange.getRuleType(ref);
            if (ruleType > 0 && ruleType <= 4) {
                addMathAttribute(addMathElement(ctrlProp, "rSpRule"), "val", Integer.toString(ruleType));
                if (ruleType == 3 || ruleType == 4)
                    addMathAttribute(addMathElement(ctrlProp, "rSp"), "val", Integer.toString(textRange.getRuleSpace(ref)));
            }
            int colSpace = textRange.getColSpacing(ref);
            if (colSpace > 0)
                addMathAttribute(addMathElement(ctrlProp, "cSp"), "val", Integer.toString(colSpace));
            int groupRule = textRange.getGroupRuleType(ref);
            if (groupRule > 0 && groupRule <= 4) {
                addMathAttribute(addMathElement(ctrlProp, "cGpRule"), "val", Integer.toString(groupRule));
                if (groupRule == 3 || groupRule == 4)
                    addMathAttribute(addMathElement(ctrlProp, "cGp"), "val", Integer.toString(textRange.getGroupSpacing(ref)));
            }
            byte[] mcArray = textRange.getMcArray(ref);
            if (mcArray != null) {
                Element mcs = addMathElement(ctrlProp, "mcs");
                //one m:mc per run of columns with the same justification
                int count = 0;
                int startWith = 0;
                // Example: {1,1,2} gives two m:mc entries, count 2 with mcJcNames[1] and count 1
                // with mcJcNames[2]. An empty array leaves m:mcs without children.
                for (int i = 0, icount = mcArray.length; i < icount; i++)
                    if (i == 0) {
                        count++;
                        startWith = mcArray[0];
                    } else if (mcArray[i] != startWith) {
                        writeMcRun(mcs, startWith, count);
                        count = 1;
                        startWith = mcArray[i];
                    } else
                        count++;
                if (count > 0)
                    writeMcRun(mcs, startWith, count);
            }
            // mcCount is set only for matrices.
            mcCount = textRange.getMatrixColumns(ref);
            subnode = textRange.getElementList(ref).length;
        } else if (mathLevel == 18) {
            //differential box
            r = addMathElement(r, "box");
            ctrlProp = addMathElement(r, "boxPr");
            addMathAttribute(addMathElement(ctrlProp, "diff"), "val", "1");
            subnode = 1;
        } else if (mathLevel == 19) {
            //operator emulator box
            r = addMathElement(r, "box");
            ctrlProp = addMathElement(r, "boxPr");
            addMathAttribute(addMathElement(ctrlProp, "opEmu"), "val", "1");
            if (textRange.isBreakFlag(ref))
                addMathElement(ctrlProp, "brk");
            if (textRange.isAlignFlag(ref))
                addMathAttribute(addMathElement(ctrlProp, "aln"), "val", "1");
            subnode = 1;
        }
        // ctrlPr is added last, after every other property child. ctrlInserting is set only while
        // its run properties are written.
        if (ctrlProp != null) {//for the m:ctrlPr-node
            ctrlInserting = true;
            ctrlProp = addMathElement(ctrlProp, "ctrlPr");
            int[] ids = textRange.getRevisionIds(ref);
            if (ids != null) {
                // With revisions present, the format goes into the element returned by
                // writeParagraphRevisions instead of ctrlPr itself, and ctrlPendingFlage is
                // cleared.
                ctrlProp = writeParagraphRevisions(ctrlProp, ids);
                ctrlPendingFlage = false;
            }
            writeFormatRevision(ctrlProp, ref, false);
            ctrlInserting = false;
        }
        return r;
    }

    /**
     * Writes one m:mc with its column count and justification. mud indexes mcJcNames directly.
     */
    private void writeMcRun(Element mcs, int mud, int count) {
        Element mc = addMathElement(mcs, "mc");
        Element mcPr = addMathElement(mc, "mcPr");
        Element mcElement = addMathElement(mcPr, "count");
        addMathAttribute(mcElement, "val", Integer.toString(count));
        mcElement = addMathElement(mcPr, "mcJc");
        addMathAttribute(mcElement, "val", ColorNames.mcJcNames[mud]);
    }

    private Element writeArgumentElement(Element r, CellRef ref) {
        int mudu = textRange.getLevelCode(ref);
        r = addMathElement(r, Dispatch.resolveMathTag(mathLevel, mudu, argIndex));
        //write m:argPr for a reduced argument size
        if ((mudu >= 1 && mudu <= 4) || mathLevel == 1 || mathLevel == 12 || mathLevel == 18 || mathLevel == 19) {
            int cishu = textRange.getArgSizeAdjust(ref);
            // Sizes outside -2..2 are dropped, and so is 0, which is the normal size.
            if (cishu != 0 && cishu >= -2 && cishu <= 2)
                addMathAttribute(addMathElement(addMathElement(r, "argPr"), "argSz"), "val", Integer.toString(cishu));
        }
        return r;
    }

    private void initRangeLists() {
        int flag_m = pageSource.getFlags(123);
        // With no entries the lists are not created and dirty and firstPage are not reset here, so
        // the range methods guarded by those flags leave the lists alone.
        if (flag_m <= 0) return;
        fontNamesList = new Vector();
        dataBindings = new Vector();
        commentList = new Vector();
        openedRanges = new Vector();
        defaultColor = new IntList();
        bookmarkList2 = new Vector();
        docPartValues = new Vector();
        footnoteList = new Vector();
        cellList = new Vector();
        blockList = new Vector();
        ContentControl m;
        Object[] binds_m = pageSource.getAllAsArray(123);
        // Only the first flag_m slots of the array are read, and null slots are skipped.
        for (int i = 0; i < flag_m; i++) {
            if ((m = (ContentControl) binds_m[i]) != null) {
                if (m.isFlag10()) {
                    dataBindings.addElement(m);
                } else {
                    fontNamesList.addElement(m);
                }
            }
        }
        dirty = dataBindings.size() > 0;
        firstPage = fontNamesList.size() > 0;
    }

    private Element flushStartRanges(Element p, TextRun pteData, long psj, long pej) throws Exception {
        long sk;
        if (dirty) {
            for (int i = 0; psj < pej && i < dataBindings.size(); ) {
                ContentControl cc = (ContentControl) dataBindings.get(i);
                //open every control that starts inside [psj, pej)
                if ((sk = cc.getSizeAttr(doc)) >= psj && sk < pej) {
                    p = writeContentControl(p, pteData, cc, null, sk, null);
                    // openedRanges is used as a stack; flushEndRanges closes from its last
                    // element.
                    openedRanges.addElement(cc);
                    dataBindings.remove(i);
                    // Moves the search start past the opened control, so a second control starting
                    // at the same position is not opened in this pass.
                    psj = sk + 1;
                } else
                    i++;
            }
        }
        return p;
    }

    private Element flushEndRanges(Element parent, TextRun pter, long psj, long pej) throws Exception {
        if (dirty) {
            while (psj < pej && openedRanges.size() > 0) {
                ContentControl cc = (ContentControl) openedRanges.lastElement();
                // Only the innermost open control can close, and only when it ends right after psj
                // and the current parent is its content element. Example: psj=7 closes a control
                // whose end attribute is 8.
                if (cc.getPosAttr(doc) == psj + 1 && parent.getName().equals("sdtContent")) {
                    parent = closeSdtContent(parent, pter, psj);
                    openedRanges.remove(openedRanges.size() - 1);
                    psj++;
                    // Clearing dirty lets later calls skip the data-binding work once nothing is
                    // pending or open.
                    if (dataBindings.size() == 0 && openedRanges.size() == 0)
                        dirty = false;
                } else
                    break;
            }
        }
        return parent;
    }

    private Element closeSdtContent(Element sdtEl, TextRun pter, long psj) throws Exception {
        // Must run before the climb, because it finishes the run properties of the control being
        // closed, and those belong inside it.
        popContainerRange(pter);
        emitRangeMarkers(sdtEl, pter, psj, -1, null, null, false);
        writeDeleteInsertRanges(sdtEl, pter, null);
        // Range ends are added only after this climb, so they land outside the closed w:sdt rather
        // than inside its content.
        sdtEl = sdtEl.getParent().getParent();//rewind to the parent of the w:sdt
        sdtDepth--;
        flushRangeEnds(sdtEl, null);
        return sdtEl;
    }

    private Element closeSdtBlock(Element sdtEl, TextRun pter, EXMLWriter writer, long psj) throws Exception {
        popContainerRange(pter);
        emitRangeMarkers(sdtEl.getParent(), pter, psj, -1, "next", writer, false);
        writeDeleteInsertRanges(sdtEl.getParent(), pter, writer);

        sdtEl = sdtEl.getParent().getParent();//rewind to the parent of the w:sdt
        sdtDepth--;

        // In streaming mode the finished w:sdt is written only when the outermost one closes;
        // nested ones are written as part of it.
        if (writer != null && sdtDepth == 0)
            writer.write(sdtEl);
        flushRangeEnds(sdtEl.getParent(), writer);
        return sdtEl;
    }

    private void popContainerRange(TextRun pter) {
        // cellList and footnoteList are parallel stacks with one entry per open control. Both are
        // popped together and must stay the same length.
        Element dr = (Element) cellList.remove(cellList.size() - 1);
        short[] mbc = (short[]) footnoteList.remove(footnoteList.size() - 1);
        short[] mc = SprmUtil.mergeSprms(pter.getRunProps(doc), mbc, baseAttributes.getCellFlags(doc), doc);
        writeFormatRevision(dr, new AttributeSet2(mc), false);
        // An element with no property children is removed, so no empty properties element is left
        // in the output.
        if (dr.elements().size() == 0)
            dr.detach();
    }

    private Element flushPendingRanges(Element parent, long psj, EXMLWriter writer) throws Exception {
        if (firstPage) {
            int beFind = 0;
            for (int i = 0; i < fontNamesList.size(); ) {
                ContentControl cc = (ContentControl) fontNamesList.get(i);
                // Matches must sit at consecutive positions. psj advances after each match, and
                // the loop stops at the first miss after one. Example: controls starting at 4, 5
                // and 7 in that order, with psj=4, open the first two only.
                if (cc.getSizeAttr(doc) == psj) {
                    TextRun pter = CellStyle2.createTextRun(psj);
                    parent = writeContentControl(parent, pter, cc, writer, psj, "next");
                    commentList.addElement(cc);
                    fontNamesList.remove(i);
                    beFind = 1;
                    psj++;
                } else if (beFind != 0) {
                    break;//stop after the last adjacent match
                } else
                    i++;
            }
            // The "prev" markers are written once, at the position after the last opened control.
            if (beFind != 0) {
                emitRangeMarkers(parent, CellStyle2.createTextRun(psj), psj, -1, "prev", null, false);
            }
        }
        return parent;
    }

    private long adjustEndPosition(long psj, long kj) {
        if (firstPage) {
            // Walks from the innermost open control outward. Each one that started before psj and
            // ends in (psj, kj] pulls kj back by one, and the first that does not stops the walk.
            // Example: psj=5, kj=10 and an innermost control spanning 3..8 give kj=9.
            for (int i = commentList.size() - 1; i >= 0; i--) {
                ContentControl cc = (ContentControl) commentList.get(i);
                long sj = cc.getSizeAttr(doc);
                long kj2 = cc.getPosAttr(doc);
                if (sj < psj && kj2 > psj && kj2 <= kj)
                    kj--;
                else
                    return kj;
            }
        }
        return kj;
    }

    private Element writeZeroWidthRanges(Element parent, long psj, long kj, EXMLWriter writer) throws Exception {
        if (firstPage) {
            int beFind = 0;
            for (int i = 0; i < fontNamesList.size(); ) {
                ContentControl cc = (ContentControl) fontNamesList.get(i);
                int mode = cc.getMode();
                long sj = cc.getSizeAttr(doc);
                long kj2 = cc.getPosAttr(doc);
                // Mode 0 controls that start here and run past kj are opened. Mode 1 controls must
                // end exactly at kj, and each one opened moves kj back by one, so a further mode 1
                // match must end one position earlier.
                if (mode == 0 && sj == psj && kj2 > kj) {
                    TextRun pter = CellStyle2.createTextRun(psj);
                    parent = writeContentControl(parent, pter, cc, writer, psj, "next");
                    commentList.addElement(cc);
                    fontNamesList.remove(i);
                    beFind = 1;
                    // clipStart records the position following the last control opened.
                    this.clipStart = ++psj;
                } else if (mode == 1 && sj == psj && kj2 == kj) {
                    TextRun pter = CellStyle2.createTextRun(psj);
                    parent = writeContentControl(parent, pter, cc, writer, psj, "next");
                    commentList.addElement(cc);
                    fontNamesList.remove(i);
                    beFind = 1;
                    zeroLengthRangeCount++;
                    this.clipStart = ++psj;
                    kj--;
                } else if (beFind != 0) {
                    break;//stop after the last adjacent match
                } else
                    i++;
            }
        }
        return parent;
    }

    private Element writeOpenRanges(Element parent, long psj, long kj, EXMLWriter writer) throws Exception {
        if (firstPage) {
            int beFind_m = 0;
            for (int i = 0; i < fontNamesList.size(); ) {
                ContentControl cc = (ContentControl) fontNamesList.get(i);
                // Mode 2 controls that start here and reach at least kj. As in
                // writeZeroWidthRanges, each match advances psj and pulls kj back.
                if (cc.getMode() == 2 && cc.getSizeAttr(doc) == psj && cc.getPosAttr(doc) >= kj) {
                    TextRun pter = CellStyle2.createTextRun(psj);
                    parent = writeContentControl(parent, pter, cc, writer, psj, "next");
                    commentList.addElement(cc);
                    fontNamesList.remove(i);
                    beFind_m = 1;
                    this.clipStart = ++psj;
                    kj--;
                } else if (beFind_m != 0) {
                    break;//stop after the last adjacent match
                } else
                    i++;
            }
            if (beFind_m != 0) {
                emitRangeMarkers(parent, CellStyle2.createTextRun(psj), psj, -1, "prev", null, false);
            }
        }
        return parent;
    }

    private Element closeRangesAt(Element mel, long kj, EXMLWriter writer, boolean ru) throws Exception {
        // With ru set, only mel's end tag is written; otherwise the whole element is written.
        // Output happens only outside any open w:sdt.
        if (writer != null && sdtDepth == 0) {
            if (ru)
                writer.writeEndElement(mel);
            else
                writer.write(mel);
            writer.flush();
        }
        if (firstPage) {
            int flag_rww = 0;
            while (sdtDepth > 0 && commentList.size() > 0) {
                long pze = ((ContentControl) commentList.lastElement()).getPosAttr(doc);
                //only controls ending by kj whose content element is the current parent are closed
                if (pze > kj || !mel.getParent().getName().equals("sdtContent"))
                    break;
                flag_rww = 1;
                // pze - 1 is the last position inside the control and is used as its close
                // position.
                mel = closeSdtBlock(mel, CellStyle2.createTextRun(pze - 1), writer, pze - 1);
                commentList.remove(commentList.size() - 1);
                // Clearing firstPage lets later calls skip this work once no such controls are
                // pending or open.
                if (fontNamesList.size() == 0 && commentList.size() == 0)
                    firstPage = false;
            }
            if (flag_rww != 0) {
                emitRangeMarkers(mel.getParent(), CellStyle2.createTextRun(kj), kj, -1, "prev", writer, true);
            }
        }
        return mel;
    }

    private void writeDeleteInsertRanges(Element parent, CellRef ref, EXMLWriter writer) throws Exception {
        int[] revisionIds = textRange.getRevisionIds(ref);
        int headerIdx;
        if (revisionIds == null)
            return;
        int serCount = textRange.revisionCount(revisionIds);
        // Scans from the last revision backwards and stops at the first deletion, so at most one
        // deletion range is opened per call even when several deletions are recorded.
        for (headerIdx = serCount - 1; headerIdx >= 0; headerIdx--) {
            if (textRange.revisionType(revisionIds, headerIdx) != 2)
                continue;  //del
            Element revisiel = addWordElement(parent, "customXmlDelRangeStart");
            String ve = Integer.toString(revisionId++);
            setRevisionAttributes(revisiel, ve, textRange.revisionAuthor(revisionIds, headerIdx),
                    ColorParser.formatDate(textRange.revisionDate(revisionIds, headerIdx)));
            // When streaming at the outermost level, the start goes straight to the writer and is
            // detached so it is not written again with its parent.
            if (writer != null && sdtDepth == 0) {
                writer.write(revisiel);
                revisiel.detach();
            }
            // The matching end is not written here. It carries the same id as the start and is
            // queued in blockList, to be emitted by flushRangeEnds after the enclosing element is
            // closed.
            revisiel = createWordElement("customXmlDelRangeEnd");
            addWordAttribute(revisiel, "id", ve);
            blockList.addElement(revisiel);
            break;
        }
        // Only the latest insertion is wrapped, as with deletions above. The deletion start is
        // written first and ends are popped last-in-first-out, so the insertion end comes out
        // before the deletion end and the two ranges stay nested.
        for (headerIdx = serCount - 1; headerIdx >= 0; headerIdx--) {
            if (textRange.revisionType(revisionIds, headerIdx) != 1) //insert
                continue;
            Element revisiel = addWordElement(parent, "customXmlInsRangeStart");
            String ve = Integer.toString(revisionId++);
            setRevisionAttributes(revisiel, ve, textRange.revisionAuthor(revisionIds, headerIdx),
                    ColorParser.formatDate(textRange.revisionDate(revisionIds, headerIdx)));
            if (writer != null && sdtDepth == 0) {
                writer.write(revisiel);
                revisiel.detach();
            }
            revisiel = createWordElement("customXmlInsRangeEnd");
            addWordAttribute(revisiel, "id", ve);
            blockList.addElement(revisiel);
            break;
        }
    }

    private void flushRangeEnds(Element parent, EXMLWriter writer) throws Exception {
        // Ends are taken from the back, so the last queued end is written first.
        while (blockList.size() > 0) {
            if (writer != null && sdtDepth == 0) {
                writer.write((Element) blockList.remove(blockList.size() - 1));
            } else
                parent.add((Element) blockList.remove(blockList.size() - 1));
        }
    }


}
