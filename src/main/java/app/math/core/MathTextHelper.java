package app.math.core;

import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.dispatch.Handler2;
import app.geom.render.LayoutNode;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.view.layout.SheetContext;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.editor.text.MathCellFormat;
import app.attrs.TextLeaf;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.clip.paste.CellGrid;
import app.shape.ShapeObject;
import app.math.edit.LayoutUtil;
import app.editor.input.clip.ClipHelper;
import app.editor.input.DocumentPane;
import app.editor.input.SelectionUtil;
import app.text.layout3.LayoutUtils;
import app.comment.StylePanel;
import app.barcode.ShapeLayoutUtil;
import app.style2.ObjectNode;
import app.style2.WpDocument;

import java.util.ArrayList;

/**
 * Static helpers for break markers, character classes and linked pieces in a
 * text document.
 *
 * Run types used here: 10001 break marker, 10006 closing marker, 10002
 * continued piece, 10003 merge piece, 10004 mark, 10005 end of a link chain;
 * negative types are plain runs.
 */
public class MathTextHelper
{
	private static ClipItem clipItem;
	private static long anchorOffset;
	private static long rangeEnd;
	private static long[] rangeBounds;

	private static boolean asciiWordMode = true;

    /**
     * Inserts a break marker (0x11) at the given offset followed by its
     * closing marker (0x10), links the break to the position after them and
     * moves the caret to pos + 1.
     */
    public static void insertBreakAt(TextEditor editor, long pos)
    {
        editor.beginEdit();
        DocumentModel doc = editor.getDocument();
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        AttributeSet2 newat = (AttributeSet2) editor.getInputAttributes().getAttributesAt(pos);

        resetStyleFlags(newat);

        long bType = doc.getDocType();
        if(bType == 10 && doc.getParagraphEnd(pos) - doc.getParagraphStart(pos) == 1){
            doc.insertString(pos, " ", newat);
            doc.removeText(pos, 1);
        }

        SheetContext ctx = ShapeUtil.getContext(doc);
        if (ctx != null)
            TextFormatUtils.unlinkEditorPair(ctx);

        fmt.setMathType(newat, 10001);
        doc.insertString(pos, String.valueOf('\u0011'), newat);

		AttributeSet2 attr3 = new AttributeSet2(newat, doc);
		fmt.setMathType(attr3, 10006);
		doc.insertString(pos + 1, String.valueOf('\u0010'), attr3);

		fmt.setEndIndex(newat, doc.createPosition(pos + 2, false));

		doc.applyAttributes( pos, 1, newat);

        if (ctx != null)
            TextFormatUtils.linkEditorPair(ctx);

		editor.endEdit();
		editor.getCaret().setPosition(pos + 1);
    }

    private static TextRun findBreakItem(DocumentModel doc, long pos)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        CellCursor cursor = doc.createCursor(pos);
        TextRun item = null;
        CellCursor bak = cursor;

        while (cursor != null)
        {
            item = cursor.current();
            if (fmt.getMathType(item.getCellRef()) == 10001)
                break;
            item = null;
            cursor = cursor.previous();
            if (cursor != null)
                bak = cursor;
        }
        CellCursor.release(bak);
        return item;
    }

    public static long measureToBreak(DocumentModel doc, long pos)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        CellCursor cursor = doc.createCursor(pos);
        CellCursor bak = cursor;
        long offset = doc.getRunEnd(pos);
        while (cursor != null)
        {
            TextRun item = cursor.current();
            offset -= item.getLength(doc);
            if (fmt.getMathType(item.getCellRef()) == 10001)
                break;
            cursor = cursor.previous();
            if (cursor != null)
                bak = cursor;
        }
        CellCursor.release(bak);
        return offset;
    }

	public static boolean hasStyledItemAt(DocumentModel doc, long pos)
	{
		if( doc == null )
			return false;
		TextRun txt = doc.getLeafElement(pos);
		if(txt == null)
			return false;
		return isStyledItem((MathCellFormat) doc.getEditor(), txt);
	}

	public static boolean isStyledItem(MathCellFormat fmt, CellRef txt)
	{
		int type = fmt.getMathType(txt);
		return type > 0 && type != 10001;
	}

    public static boolean hasStyledRange(DocumentModel doc, long pos, long len)
    {
        if (pos + len > doc.getParagraphEnd(pos))
            return false;
        if (len == 0)
            return hasStyledItemAt(doc, pos);
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        for (long i = pos; i < pos + len;)
        {
            TextRun item = doc.getLeafElement(i);
            if( item == null )
            	return false;
            if (fmt.getMathType(item.getCellRef()) > 0)
            {
                if ((i != pos) || (fmt.getMathType(item.getCellRef()) != 10001))
                    return true;
                else
                    i = doc.getRunEnd(i);
            }
            else
            {
                i = doc.getRunEnd(i);
            }
        }
        return false;
    }

    public static int getSubItemCount(DocumentModel doc, long pos)
    {
        TextRun item = doc.getLeafElement(pos);
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        int[] result = fmt.getChildIndices(item.getCellRef());
        return result != null ? result.length : 0;
    }

    // 405: math symbol, 401: other symbol or punctuation
    private static final int symbolClass(char ch)
    {
        if (isMathSymbol(ch))
            return 405;
        boolean result = (ch <= '@' && !Character.isDigit(ch))
                || (ch >= '[' && ch <= '`') || (ch >= '{' && ch <= '~')
                || (ch >= 688 && ch < 768) || (ch >= 8192 && ch < 8304) || (ch >= 8448 && ch < 8528);
        if(result)
        	return 401;
        return -1;
    }

    private static boolean isMathSymbol(char ch)
    {
        boolean result = (ch >= 8592 && ch < 9216) || (ch >= 10192 && ch <= 10751)
                || "+-<=>\u00B1\u00D7\u00F7\u20AA\u20AC".indexOf(ch) >= 0;
        return result;
    }

    // 402 (or 400 outside ASCII word mode): ASCII letter, 407: digit,
    // 403/404: lower/upper case Greek, 400: anything else
    private static short letterClass(char ch)
    {
        if (('a' <= ch && ch <= 'z') || ('A' <= ch && ch <= 'Z'))
        	return asciiWordMode ? (short) 402 : (short) 400;

        if (Character.isDigit(ch))
            return 407;
        else if ((ch >= '\u0370' && ch < '\u0400') || (ch >= '\u1F00' && ch < '\u2000'))
        	return Character.isLowerCase(ch) ? (short) 403 : (short) 404;
        else
            return 400;
    }

    public static int charCategory(char ch)
    {
        int atClass = symbolClass(ch);
        if ( atClass == -1 )
        	atClass = letterClass(ch);
        return atClass;
    }

    public static void applyCharClasses(long pos, DocumentModel doc, String str, AppContext2 context)
	{
		CellFormat fmt = doc.getEditor();
		int oldAttr = -1;
		long currPos = pos;
		int len = 0;
		int textLength = str.length();

		for (int i = 0; i < textLength; i++)
		{
			char ch = str.charAt(i);
			int curAttr = charCategory(ch);
			if (i == 0)
			{
				oldAttr = curAttr;
				len++;
				continue;
			}
			if (oldAttr == curAttr)
			{
				len++;
				continue;
			}
			if (SelectionUtil.isStyleDocument(doc.getDocType()))
			{
				applyHighlight( doc, currPos, len, fmt.styleForCharClass(oldAttr), context);
			}
			else
			{
				AttributeSet2 attrset = new AttributeSet2();
				applyClassStyle(fmt, oldAttr, attrset);
				doc.applyAttributes(currPos, len, attrset);
			}
			currPos += len;
			len = 1;
			oldAttr = curAttr;
		}
		if (currPos < (pos + textLength))
		{
			if (SelectionUtil.isStyleDocument(doc.getDocType()))
			{
				applyHighlight(doc, currPos, pos + textLength - currPos, fmt.styleForCharClass(oldAttr), context);
			}
			else
			{
				AttributeSet2 attrset = new AttributeSet2();
				applyClassStyle(fmt, oldAttr, attrset);
				doc.applyAttributes(currPos, len, attrset);
			}
		}
	}

	public static void applyClassStyle(CellFormat fmt, int oldAttr, AttributeSet2 attrset)
	{
		fmt.setFontScheme(attrset,UIConstants.FONT_SCHEME[3]);
		switch ( oldAttr )
		{
			case 401:
			case 404:
			case 405:
			case 406:
			case 407:
				fmt.setWordFlag(attrset, false);
				break;
			case 402:
			case 403:
				fmt.setWordFlag(attrset, true);
				break;
			default:
				break;
		}
	}

    public static void applyHighlight(DocumentModel doc, long pos, long len, int idx_attr, AppContext2 context)
    {
        CellFormat fmt = doc.getEditor();
        AttributeSet2 attrset = new AttributeSet2();
        fmt.applyStyle(attrset, idx_attr);
        doc.applyAttributes(pos, len, attrset);
        if (idx_attr >= 0)
        {
            fmt.markStyleUsed(idx_attr);
            fmt.refreshStyle(idx_attr);
        }
        ITaskPanel panel = context.navPanel.getTaskPanel(256);
        if ((panel != null) && (panel instanceof StylePanel)
                && (EditorHelper.getNavigationService().isEnabled(context)))
        {
            ((StylePanel)panel).refresh();
        }
    }

    // Looks backwards for a merge piece whose link points right after pos and
    // selects the range to merge; returns false once a link points further on.
    public static boolean tryMergeNext(TextEditor editor, long pos)
    {
        DocumentModel doc = editor.getDocument();
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        long offset = -1;

        CellCursor cursor = doc.createCursor(pos);
        CellCursor bak = cursor;
        while (cursor != null)
        {
            TextRun item = cursor.current();
            if (offset == -1)
                offset = pos;
            else
                offset -= item.getLength(doc); // 'offset' is the index of this
            // item, not the next.

            if (fmt.getMathType(item.getCellRef()) == 10003)
            {
				long zoneB = doc.getPosition(fmt.getEndIndex(item));
				if (zoneB == pos + 1)
                {
                    long zoneE = doc.getPosition(fmt.getParentIndex(item));
                    if (zoneE > doc.getParagraphStart(zoneE))
                    {
                        item = doc.getLeafElement(zoneE);
                        int offsets[] = fmt.getChildIndices(item.getCellRef());
                        TextRun last = doc.getLeafElement(doc.getPosition(offsets[offsets.length - 1]));
                        editor.select(zoneE, doc.getPosition(fmt.getEndIndex(last.getCellRef())));
                    }
                    else
                    {
                        editor.select(offset + 1, pos);
                    }
                    CellCursor.release(bak);
                    return true;
                }
                else if (zoneB > pos + 1)
                {
                    // If zoneB is not included, it is impossible to merge.
                    CellCursor.release(bak);
                    return false;
                }
            }

            cursor = cursor.previous();
            if (cursor != null)
                bak = cursor;
        }
        CellCursor.release(bak);
        return false;
    }

    public static void linkToLastPiece(TextEditor editor, long pos, TextRun item,
            MathCellFormat fmt)
    {
        DocumentModel doc = editor.getDocument();
        int offsets[] = fmt.getChildIndices(item);
        item = doc.getLeafElement(doc.getPosition(offsets[offsets.length - 1]));
        editor.select(pos, doc.getPosition(fmt.getEndIndex(item)));
    }

	 static public boolean adjustSpanEdges(DocumentModel doc, long pos, long pos2)
    {
        boolean result = true;
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        long offset = pos;
        TextRun item1 = doc.getLeafElement(pos);
        TextRun item2 = doc.getLeafElement(pos2 - 1);
        int type1 = fmt.getMathType(item1),type2 = fmt.getMathType(item2);

        if (type1 > 0)
        {
            if (type2 > 0)
            {
                offset = measureToBreak(doc, pos);
                long offset2 = measureToBreak(doc, pos2 - 1);
                if (offset == offset2)
                {
                    if(type1 == 10001 )
                    {
                        if(type2 != 10006)
                            pos++;
                    }else if(type2 == 10006)
                    {
                        pos2--;
                    }
                    pos2 -= pos;
                    doc.removeText(pos, pos2);
                }
                else
                {
                	if( type2 == 10006 && type1 == 10001 )
                		return false;
                    offset = doc.getPosition(fmt.getEndIndex(findBreakItem(doc, pos)));
                    if( type2 == 10006 )
                    	pos2--;
                    doc.removeText(offset2 + 1, pos2 - (offset2 + 1));
                    doc.removeText(offset, offset2 - offset);
                    if(type1 == 10001 )
                    {
                        doc.removeText(pos, offset - pos);
                    }
                    else
                    {
                        doc.removeText(pos, offset - 1 - pos);
                    }
                }
            }
            else if(type1 != 10001 )
            {
                offset = doc.getPosition(fmt.getEndIndex(findBreakItem(doc, pos)));
                doc.removeText(offset, pos2 - offset);
                doc.removeText(pos, offset - 1 - pos);
            }
            else
            {
            	result = false;
            }
        }
        else if (type2 > 0)
        {
            if(type2 != 10006 )
            {
                offset = measureToBreak(doc, pos2 - 1);
                doc.removeText(offset + 1, pos2 - (offset + 1));
                doc.removeText(pos, offset - pos);
            }
            else
            {
                result = false;
            }
        }
        else
        {
            result = false;
        }
        return result;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
	public static void collectSpanFlags(DocumentModel doc, long pos, long len, ObjectNode info)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        ArrayList flags = new ArrayList();
        long offset = pos + len;
        for (long i = pos; i < offset;)
        {
            TextRun item = doc.getLeafElement(i);
            int type = fmt.getMathType(item.getCellRef());
            long endOffset;
            long startOffset;
            char ch = doc.getCharAt(i);
            // record which kinds of runs the range contains
            if (type == 10001)
            {
                info.setHasBreak(true);
                startOffset = LayoutUtil.findParentStart(doc, i) - 2;
                if (doc.getCharAt(startOffset) == '\u000b')
                    info.setVerticalTabBreak(true);
                if (fmt.hasBreakFlag(item.getCellRef()))
                    info.setBreakFlagged(true);
            }
            else if ((type < 0) && ((ch != '\u000b') && (ch != '\n')))
            {
                info.setHasPlainText(true);
            }

            // plain runs carry no links
            if (type < 0)
            {
                i = doc.getRunEnd(i);
                continue;
            }
            // single links are stored as {-1, run offset, target offset},
            // link lists as {-2, run offset, target offsets...}
            int link = fmt.getEndIndex(item);
            if (link != Integer.MIN_VALUE)
            {
                endOffset = doc.getPosition(link);
                flags.add(new long[] { -1, i - pos, endOffset - pos});
            }

            link = fmt.getParentIndex(item);
            if (link != Integer.MIN_VALUE)
            {
                endOffset = doc.getPosition(link);
                flags.add(new long[] { -1, i - pos, endOffset - pos});
            }
            int[] pfn = fmt.getChildIndices(item);
            if (pfn != null)
            {
                long[] aScene = new long[pfn.length + 2];
                aScene[0] = -2;
                aScene[1] = i - pos;
                for (int iCount = 2; iCount < aScene.length; iCount++)
                {
                    aScene[iCount] = doc.getPosition(pfn[iCount - 2]) - pos;
                }
                flags.add(aScene);
            }
            i = doc.getRunEnd(i);
        }
        if (flags.size() > 0)
        {
            info.setLongPairs((long[][]) flags.toArray(new long[0][]));
            boolean sb, se = false;
            sb = hasStyledItemAt(doc, pos);

            if (pos + len < doc.getParagraphEnd(pos))
                se = hasStyledItemAt(doc, pos + len);

            if (sb || se)
                info.setAtStyledEdge(true);
            else
                info.setAtStyledEdge(false);
        }
    }

    public static void applyFormatting(DocumentModel doc, long pos, long len, ObjectNode info)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();

        if(len <= 0 && info.getValue(0) instanceof int[][])
        {
            len = info.getLongA( 0 );
        }

        if( info.getLongPairs() == null )
        {
            boolean isStyleParsed = false;

            long offset;
            for ( offset = pos + len - 1; offset >= pos;)
            {
                TextRun item = doc.getLeafElement(offset);
                if (item == null)
                {
                    offset--;
                    continue;
                }

                int type = fmt.getMathType(item);
                if (type > 0)
                    isStyleParsed = true;

                if (type == 10006 || type == 10001)
                {
                    ((WpDocument)doc).removeDirect(offset, 1);
                    len--;
                }

                offset = doc.getRunStart(offset) - 1;
            }
            if (doc.hasMarkAt(pos))
            {
                AttributeSet2 attr = new AttributeSet2();
                fmt.setMathType(attr, 10004);
                ((WpDocument)doc).setAttributesDirect(pos, len, attr);
            }
            else if(isStyleParsed)
            {
                AttributeSet2 attr = new AttributeSet2();
                fmt.setMathType(attr, Integer.MIN_VALUE);
                ((WpDocument)doc).setAttributesDirect(pos, len, attr);
            }
            return;
        }

        long[][] scenes = info.getLongPairs();
        for (int i = 0; i < scenes.length; i++)
        {
            long[] scene = scenes[i];
            AttributeSet2 attrSet = new AttributeSet2();
            if (scene[0] != -1)
            {
                int[] pfn = new int[scene.length - 2];
                for(int iCount = 2; iCount < scene.length; iCount++)
                {
                    pfn[iCount-2] = doc.createPosition(scene[iCount] + pos, true);
                }
                fmt.setChildIndices(attrSet, pfn);
            }
            else
            {
                boolean useZoneE = scene[2] < scene[1];
                int pfn = doc.createPosition(scene[2] + pos, useZoneE);
                if (useZoneE)
                {
                    fmt.setParentIndex(attrSet, pfn);
                }
                else
                {
                    fmt.setEndIndex(attrSet, pfn);

                }
            }
            doc.applyAttributes( scene[1] + pos, 1, attrSet );
        }
        TextRun item = doc.getLeafElement(pos);
        ObjectNode node = info.getContent();
        int count = 0, type;
        type = fmt.getMathType(item.getCellRef());
        if (node != null)
        {
            count = node.getChildCount();
        }
        if (count == 0)
        {
            return;
        }
        if (type < 0)
        {
            boolean clipFlag = containsFlaggedBreak(clipItem);
            if (count < 2 && clipFlag)
            {
                char ch = doc.getCharAt(pos + len);
                long offset5 = getAnchorOffset ();
                long offset6 = getRangeEnd();
                long[] offsets = getRangeBounds();
                if (offsets == null)
                {
                    return;
                }
                long offset3, offset4;
                offset3 = offsets[0];
                offset4 = offsets[1];
                if (pos < offset3 || (pos > offset3 && pos < offset4))
                {
                    if (pos > offset5)
                    {
                    		if (pos < offset6)
                    		{
                                offset3 = offset3 + len + 1;
                                offset4 = offset4 + len + 1;
                    		}
                    		else
                    		{
                    			offset3 += len;
                    			offset4 += len;
                    		}
                    }
                    else
                    {
                        offset3 += len;
                        offset4 += len;
                    }
                }
                for (long offset = offset3; offset <= offset4; offset++)
                {
                    TextRun item2 = doc.getLeafElement(offset);
                    int type2 = fmt.getMathType(item2.getCellRef());
                    if (type2 == 10001)
                    {
                        if (fmt.hasBreakFlag(item2.getCellRef()))
                        {
                            item2 = doc.getParagraphAt(offset);
                            long offset2 = item2.getEndOffset(doc);
                            if (offset2 > offset4 && ch != '\r' && ch != '\n'
                                    && ch != '\u000b')
                            {
                                long offset1 = item2.getStartOffset(doc);
                                if (offset1 == pos)
                                {
                                    AttributeSet2 attr = new AttributeSet2();
                                    fmt.setBreakFlag(attr, false);
                                    doc.applyAttributes(pos + offset - offset3, 1, attr);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            char ch = doc.getCharAt(pos + len);
            TextRun item2 = doc.getParagraphAt(pos);
            TextRun item3 = doc.getParagraphAt(pos + len - 1);
            long offset2 = item2.getStartOffset(doc);
            boolean r1 = (fmt.getListIndex(item2) >= 0);
            boolean r2 = (fmt.getListIndex(item3) >= 0);
            int offY = fmt.getEndIndex(item);
            char ceZhanR = doc.getCharAt(doc.getPosition(offY) - 2);
            if (fmt.hasBreakFlag(item.getCellRef()))
            {
                long zFLAG = item2.getEndOffset(doc) - len;
                boolean clipFlag = info.hasPlainText();
                if ((ch != '\r' && ch != '\n' && ch != '\u0011' && ch != '\u000b' && ceZhanR != '\u000b' || r1 || r2)
                        && count < 2 && !clipFlag)
                {
                    if (offset2 == pos || (offset2 < pos && zFLAG > pos))
                    {
                        AttributeSet2 attr = new AttributeSet2();
                        fmt.setBreakFlag(attr, false);
                        if (item2 != item3 && r2)
                        {
                            doc.applyAttributes(item3.getStartOffset(doc), 1, attr);
                        }
                        else
                        {
                            doc.applyAttributes(pos, 1, attr);
                        }
                    }
                }
            }
            else
            {
                boolean clipFlag = info.hasPlainText();
                if (count > 1 && pos == offset2 && !clipFlag)
                {
                    AttributeSet2 attr = new AttributeSet2();
                    fmt.setBreakFlag(attr, true);
                    doc.applyAttributes(pos, 1, attr);
                }
                boolean clipFlag2 = false;
                if (ch == '\u0011')
                {
                    TextRun temp = doc.getLeafElement(pos + len);
                    clipFlag2 = fmt.hasBreakFlag(temp);
                }
                boolean clipFlag3 = false;
                if (pos > 2)
                {
                    char ch2 = doc.getCharAt(offset2);
                    clipFlag3 = (doc.getCharAt(pos - 1) == '\u000b');
                    if (clipFlag3)
                    {
                        clipFlag3 = (pos - 2 == offset2) ? (ch2 == '\u000f') : false;
                    }
                }
                if( pos > offset2 && !clipFlag3 )
                {
	                if(containsFlaggedBreak(clipItem) && count > 1 && !clipFlag )
	                {
                		AttributeSet2 attr = new AttributeSet2();
                        fmt.setBreakFlag(attr, true);
                        doc.applyAttributes(pos, 1, attr);
	                }
	                else
	                {
		                for (long offset = pos - 1; offset >= offset2; offset--)
		                {
		                    TextRun temp = doc.getLeafElement(offset);
		                    int type2 = fmt.getMathType(temp.getCellRef());
		                    if (type2 < 0 && count < 2)
		                    {
		                        break;
		                    }
		                    if (type2 == 10001)
		                    {
		                        clipFlag3 = fmt.hasBreakFlag(temp.getCellRef());
		                        ceZhanR = doc.getCharAt(pos - 2);
		                        if (clipFlag3 && !clipFlag && ceZhanR != '\u000b')
		                        {
		                            AttributeSet2 attr = new AttributeSet2();
		                            fmt.setBreakFlag(attr, true);
		                            doc.applyAttributes(pos, 1, attr);
		                        }
		                        else if (count > 1 && !clipFlag)
		                        {
		                            AttributeSet2 attr = new AttributeSet2();
		                            fmt.setBreakFlag(attr, true);
		                            doc.applyAttributes(pos, 1, attr);
		                        }
		                        break;
		                    }
		                }
	                }
                }
                else if ((pos == offset2 || clipFlag3) && !r1
                		&& (ch == '\r' || ch == '\n' || clipFlag2 || ch == '\u000b' || ceZhanR == '\u000b')
                        && !info.hasPlainText())
                {
                    AttributeSet2 attr = new AttributeSet2();
                    fmt.setBreakFlag(attr, true);
                    doc.applyAttributes(pos, 1, attr);
                }
            }
        }
        if (doc.hasMarkAt(pos))
        {
            for (long offset = pos + len - 1; offset >= pos; offset = doc.getRunStart(offset) - 1)
            {
                TextRun run = doc.getLeafElement(offset);
                int runType = fmt.getMathType(run);
                if (runType == 10006 || runType == 10001)
                {
                    ((WpDocument)doc).removeDirect(offset, 1);
                }
                else if (runType < 0)
                {
                    AttributeSet2 attr = new AttributeSet2();
                    fmt.setMathType(attr, 10004);
                    ((WpDocument)doc).setAttributesDirect(doc.getRunStart(offset), run.getLength(doc), attr);
                }
            }
        }
        else if (info.isAtStyledEdge())
        {
            // range[n] = {break offset, break state, closing offset, closing state}
            long[][] range = new long[2][4];
            int type1 = fmt.getMathType(doc.getLeafElement(pos));
            if (type1 > 0 && type1 != 10001)
            {
                range[0][0] = pos;
                range[0][1] = 1;
            }
            for (long offset2 = doc.getRunEnd(pos), limit = doc.getParagraphEnd(pos); offset2 <= pos + len
                    && offset2 < limit; offset2 = doc.getRunEnd(offset2))
            {
                TextRun item2 = doc.getLeafElement(offset2);
                int type2 = fmt.getMathType(item2);
                int pos2;
                if (type1 < 0 && type2 > 0)
                {
                    pos2 = (range[0][1] != 0) ? 1 : 0;
                    if (type2 == 10001)
                    {
                        range[pos2][1] = -1;
                    }
                    else
                    {
                        range[pos2][1] = 1;
                    }
                    range[pos2][0] = offset2;
                }
                else if ((type1 > 0 && type2 < 0)
                        || type2 == 10001)
                {
                    pos2 = (range[0][3] != 0) ? 1 : 0;
                    if (type1 == 10006)
                    {
                        range[pos2][3] = -1;
                    }
                    else
                    {
                        range[pos2][3] = 1;
                    }
                    range[pos2][2] = offset2;
                }
                type1 = type2;
            }
            for (int j = 1; j >= 0; j--)
            {
                if (range[j][1] != 1 && range[j][3] != 1)
                {
                    continue;
                }
                if (range[j][3] == 1)
                {
                    AttributeSet2 attr = new AttributeSet2();
                    fmt.setMathType(attr, 10006);
                    long offsettemp = measureToBreak(doc, range[j][2]);
                    TextRun tempItem = doc.getLeafElement(offsettemp);
                    int offsetY = fmt.getEndIndex(tempItem);
                    ((WpDocument)doc).insertDirect(range[j][2], String.valueOf('\u0010'), attr);
                    if (range[j][1] != 1)
                    {
                        doc.movePosition(offsetY, range[j][2] + 1);
                    }
                    range[j][2]++;
                }
                if (range[j][1] != 0)
                {
                    long pos2 = range[j][2];
                    if (range[j][1] == 1)
                    {
                        CellRef item2 = doc.getLeafElement(range[j][0]).getCellRef();
                        TextRun run = doc.getParagraphAt(range[j][0]);
                        AttributeSet2 attr = new AttributeSet2();
                        fmt.setFontFamily(attr, fmt.getFontFamily(item2, run));
                        fmt.setFontSize(attr, fmt.getFontSize(item2, run));
                        fmt.setWordFlag(attr, fmt.getWordFlag(item2, run));
                        fmt.setMathType(attr, 10001);
                        ((WpDocument)doc).insertDirect(range[j][0], String.valueOf('\u0011'), attr);
                        pos2++;
                    }
                    int pfn = doc.createPosition(pos2, false);
                    AttributeSet2 attr0 = new AttributeSet2();
                    fmt.setEndIndex(attr0, pfn);
                    ((WpDocument)doc).setAttributesDirect(range[j][0], 1, attr0);
                }
            }
        }
        if (fmt.getMathType(doc.getLeafElement(pos).getCellRef()) > 0)
        {
            fixBreakMarkers(doc, pos);
        }
        else
        {
            fixBreakMarkers(doc, pos+len);
        }
    }

    public static void resetStyleFlags(AttributeSet2 atSet)
	{
		atSet.removeAttribute(16744);
		atSet.removeAttribute(-306);
		atSet.removeAttribute(-305);
		atSet.removeAttribute(107);
		atSet.removeAttribute(106);
	}

    // Line-break controls become 0x10, 0x02 becomes a space, other controls
    // except tab are dropped.
    public static StringBuffer normalizeControlChars(String buffer)
    {
        char[] buf = buffer.toCharArray();
        StringBuffer buffer2 = new StringBuffer(buf.length);
        for (char ch : buf)
        {
            if ((ch <= 19) && ch != 9)
            {
                if (ch >= 10 && ch < 16)
                    buffer2.append('\u0010');
                else if (ch == 2)
                	buffer2.append(' ');
            }
            else
                buffer2.append(ch);
        }
        return buffer2;
    }

    public static TextRun[] filterTextItems(TextRun[] items, DocumentModel doc)
    {
        ArrayList list = new ArrayList();
        char ch;
        for (int index = 0; index < items.length; ++index)
        {
            if (items[index] instanceof TextLeaf)
            {
                char[] newText = ((TextLeaf) items[index]).getText().toCharArray();
                ch = newText[newText.length - 1];
                if (ch == '\n' || ch == '\r' || ch == '\f' || ch == '\u000b'
                        || ch == '\u000e' || ch == '\u000f')
                    newText[newText.length - 1] = '\u0010';
                list.add(items[index]);
            }
        }
        TextRun[] result = new TextRun[list.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = (TextRun) list.get(i);
        }
        return result;
    }

    public static void setAsciiWordMode(boolean mode)
    {
        asciiWordMode = mode;
    }

    public static boolean isAsciiWordMode()
    {
        return asciiWordMode;
    }

    public static boolean isAdjacentRange(DocumentModel doc, long startoffset, long endoffset)
    {
        if( startoffset + 1 == endoffset )
        	return true;
        long pos = startoffset;
        CellFormat fmt = doc.getEditor();
        CellCursor cursor = doc.createCursor(pos);
        CellCursor bak = cursor;
        boolean result = true;
        while (cursor != null)
        {
            if (cursor.getPosition() >= (endoffset - 1))
                break;
            TextRun temp = cursor.current();
            if (!fmt.isEmptyRun(temp) && fmt.getEmbeddedObject(temp) == null)
            {
                result = false;
                break;
            }
            cursor = cursor.next();
            if (cursor != null)
                bak = cursor;
        }
        CellCursor.release(bak);
        return result;
    }

    public static long findPieceStart(DocumentModel doc, long start)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        CellCursor cursor = doc.createCursor(start);
        CellCursor bak = cursor;
        long offset = doc.getRunEnd(start);
        while (cursor != null)
        {
            TextRun temp = cursor.current();
            offset -= temp.getLength(doc);

            if (fmt.getMathType(temp.getCellRef()) == 10001)
                break;
            cursor = cursor.previous();
            if (cursor != null)
                bak = cursor;
        }
        CellCursor.release(bak);
        return offset;
    }

    public static long findSegmentEnd(DocumentModel doc, long pos)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        CellCursor cursor = doc.createCursor(pos);
        CellCursor bak = cursor;
        int type;
        long offset = doc.getRunEnd(pos);
        while (cursor != null)
        {
            TextRun temp = cursor.current();
            offset -= temp.getLength(doc);
            type = fmt.getMathType(temp.getCellRef());
            if (type == 10002)
            {
                CellCursor.release(bak);
                return offset;
            }
            else if (type == 10003)
            {
                offset = doc.getPosition(fmt.getParentIndex(temp));
                CellCursor.release(bak);
                return offset;
            }
            cursor = cursor.previous();
            if (cursor != null)
                bak = cursor;
        }
        CellCursor.release(bak);
        return offset;
    }

    public static long findSegmentBoundary(DocumentModel doc, long pos)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        CellCursor cursor = doc.createCursor(pos);
        CellCursor bak = cursor;
        int type;
        long offset = doc.getRunEnd(pos);
        while (cursor != null)
        {
            TextRun temp = cursor.current();
            offset -= temp.getLength(doc);
            type = fmt.getMathType(temp.getCellRef());
            if (type == 10002)
            {
				int[] offs = fmt.getChildIndices(temp);
				temp = doc.getLeafElement(doc.getPosition(offs[offs.length - 1]));
				offset = doc.getPosition(fmt.getEndIndex(temp.getCellRef()));
                CellCursor.release(bak);
                return offset;
            }
            else if (type == 10003)
            {
				int[] offs = fmt.getChildIndices(doc.getLeafElement(doc.getPosition(fmt.getParentIndex(temp)))
				.getCellRef());
				temp = doc.getLeafElement(doc.getPosition(offs[offs.length - 1]));
				offset = doc.getPosition(fmt.getEndIndex(temp.getCellRef()));
                CellCursor.release(bak);
                return offset;
            }
            cursor = cursor.previous();
            if (cursor != null)
                bak = cursor;
        }
        CellCursor.release(bak);
        return offset;
    }

    public static long[] findMarkerSpan(DocumentModel doc, long pos)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        CellCursor cursor = doc.createCursor(pos);
        CellCursor bak = cursor;
        long start = doc.getRunEnd(pos);
        while (cursor != null)
        {
            TextRun temp = cursor.current();
            start -= temp.getLength(doc);
            if (fmt.getMathType(temp.getCellRef()) == 10003)
            {
                long end = doc.getPosition(fmt.getEndIndex(temp));
                CellCursor.release(bak);
                return new long[] {start, end};
            }

            cursor = cursor.previous();
            if (cursor != null)
                bak = cursor;
        }
        CellCursor.release(bak);
        return null;
    }

    public static long findPrevLink(DocumentModel doc, long pos)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        CellCursor cursor = doc.createCursor(pos);
        CellCursor bak = cursor;
        long offset = doc.getRunEnd(pos);
        while (cursor != null)
        {
            TextRun temp = cursor.current();
            offset -= temp.getLength(doc);
            if (fmt.getMathType(temp.getCellRef()) == 10003)
            {
                CellCursor.release(bak);
                return offset;
            }
            else if (fmt.getMathType(temp.getCellRef()) == 10002)
            {
                if (!hasLinkBefore(doc, pos - 1))
                {
                    CellCursor.release(bak);
                    return offset + 1;
                }
            }
            cursor = cursor.previous();
            if (cursor != null)
                bak = cursor;
        }
        CellCursor.release(bak);
        return -1;
    }

    /**
     * Returns the offset of the nearest merge piece before pos whose link
     * reaches past pos, or -1.
     */
    public static long findEnclosingMarker(DocumentModel doc, long pos)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        CellCursor cursor = doc.createCursor(pos);
        CellCursor bak = cursor;
        long offset = doc.getRunEnd(pos);
        while (cursor != null)
        {
            TextRun temp = cursor.current();
            offset -= temp.getLength(doc);
            if (fmt.getMathType(temp.getCellRef()) == 10003)
            {
                long end = doc.getPosition(fmt.getEndIndex(temp.getCellRef()));
                if (pos > offset && pos < end)
                {
                    CellCursor.release(bak);
                    return offset;
                }
            }
            cursor = cursor.previous();
            if (cursor != null)
                bak = cursor;
        }
        CellCursor.release(bak);
        return -1;
    }

    public static boolean hasLinkBefore(DocumentModel doc, long pos)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        CellCursor cursor = doc.createCursor(pos);
        CellCursor bak = cursor;
        while (cursor != null)
        {
            if (fmt.getMathType(cursor.current().getCellRef()) == 10003)
            {
                CellCursor.release(bak);
                return true;
            }
            cursor = cursor.previous();
            if (cursor != null)
                bak = cursor;
            if (cursor == null)
                break;
            if (fmt.getMathType(cursor.current().getCellRef()) == 10005)
            {
                CellCursor.release(bak);
                return false;
            }
        }
        CellCursor.release(bak);
        return false;
    }

    public static int getLeadingStyle(DocumentModel doc, long pos)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        CellCursor cursor = doc.createCursor(pos);
        CellCursor bak = cursor;
        while (cursor != null)
        {
            TextRun temp = cursor.current();
            if (fmt.getMathType(temp.getCellRef()) == 10003)
            {
                CellCursor.release(bak);
                return fmt.getMergeState(temp);
            }
            cursor = cursor.previous();
            if (cursor != null)
                bak = cursor;
        }
        CellCursor.release(bak);
        return 0;
    }

    public static boolean containsFlaggedBreak(ClipItem clip)
    {
        if (clip == null)
            return false;
        Handler2 actor = clip.getAssistant();
        if (actor != null && actor instanceof CellGrid)
        {
            ObjectNode domains[][] =
                    (ObjectNode[][]) ((CellGrid) actor).getTables();
            int rows = domains.length;
            int cols = rows == 0 ? 0 : domains[0].length;
            for (int row = 0; row < rows; row++)
                for (int col = 0; col < cols; col++)
                    if (domains[row][col] != null && domains[row][col].isBreakFlagged())
                        return true;
            return false;
        }
        ObjectNode info = null;
        if (actor != null && actor instanceof ObjectNode)
            info = (ObjectNode) actor;
        if (info != null && info.isBreakFlagged())
            return true;
        int pfn = info != null ? info.getChildCount() : 0;
        for (int offset = 0; offset < pfn; offset++)
        {
            ObjectNode child = (ObjectNode) info.getChild(offset);
            if (child != null && child.isBreakFlagged())
                return true;
        }
        return false;
    }

    public static boolean containsBreak(ClipItem clip)
    {
        if (clip == null)
            return false;
        Handler2 actor = clip.getAssistant();
        if (actor != null && actor instanceof CellGrid)
        {
            ObjectNode domains[][] =
                    (ObjectNode[][]) ((CellGrid) actor).getTables();
            int rows = domains.length;
            int cols = rows == 0 ? 0 : domains[0].length;
            for (int row = 0; row < rows; row++)
                for (int col = 0; col < cols; col++)
                    if (domains[row][col] != null && domains[row][col].hasBreak())
                        return true;
            return false;
        }
        ObjectNode info = null;
        if (actor != null && actor instanceof ObjectNode)
            info = (ObjectNode) actor;
        if (info != null && info.hasBreak())
            return true;
        int pfn = info != null ? info.getChildCount() : 0;
        for (int offset = 0; offset < pfn; offset++)
        {
            ObjectNode child = (ObjectNode) info.getChild(offset);
            if (child != null && child.hasBreak())
                return true;
        }
        return false;
    }

    public static boolean containsPlainText(ClipItem clip)
    {
        if (clip == null)
            return false;
        Handler2 actor = clip.getAssistant();
        if (actor != null && actor instanceof CellGrid)
        {
            ObjectNode domains[][] =
                    (ObjectNode[][]) ((CellGrid) actor).getTables();
            int rows = domains.length;
            int cols = rows == 0 ? 0 : domains[0].length;
            for (int row = 0; row < rows; row++)
                for (int col = 0; col < cols; col++)
                    if (domains[row][col] != null
                            && !domains[row][col].hasPlainText())
                        return true;
            return false;
        }
        ObjectNode info = null;
        if (actor != null && actor instanceof ObjectNode)
            info = (ObjectNode) actor;
        if (info != null && info.hasPlainText())
            return true;
        int pfn = info != null ? info.getChildCount() : 0;
        for (int offset = 0; offset < pfn; offset++)
        {
            ObjectNode child = (ObjectNode) info.getChild(offset);
            if (child != null && child.hasPlainText())
                return true;
        }
        return false;
    }

    public static boolean containsVerticalTabBreak(ClipItem clip)
    {
        if (clip == null)
            return false;
        Handler2 actor = clip.getAssistant();
        if (actor != null && actor instanceof CellGrid)
        {
            ObjectNode domains[][] =
                    (ObjectNode[][]) ((CellGrid) actor).getTables();
            int rows = domains.length;
            int cols = rows == 0 ? 0 : domains[0].length;
            for (int row = 0; row < rows; row++)
                for (int col = 0; col < cols; col++)
                    if (domains[row][col] != null
                            && domains[row][col].hasVerticalTabBreak())
                        return true;
            return false;
        }
        ObjectNode info = null;
        if (actor != null && actor instanceof ObjectNode)
            info = (ObjectNode) actor;
        if (info != null && info.hasVerticalTabBreak())
            return true;
        int pfn = info != null ? info.getChildCount() : 0;
        for (int offset = 0; offset < pfn; offset++)
        {
            ObjectNode child = (ObjectNode) info.getChild(offset);
            if (child != null && child.hasVerticalTabBreak())
                return true;
        }
        return false;
    }

    public static int countSegments(DocumentModel doc, long pos)
    {
        int result = 0;
        long offset = findSegmentEnd(doc, pos);
        do
        {
            result++;
            offset = findEnclosingMarker(doc, offset);
        }
        while (offset != -1);
        return result;
    }

    public static int[] findLeadingPiece(DocumentModel doc, long pos)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        CellCursor cursor = doc.createCursor(pos);
        CellCursor bak = cursor;
        long offset = pos - 1;
        long pos2 = findSegmentBoundary(doc, pos);
        while (cursor != null)
        {
            TextRun temp = cursor.current();
            offset += temp.getLength(doc);
        	int type = fmt.getMathType( temp.getCellRef() );
            if (offset < pos2 && type == 10002)
            {
                if (fmt.getStructureType(temp.getCellRef()) == 0)
                {
					int mergeFlag = fmt.getFractionType(temp.getCellRef());
                    CellCursor.release(bak);
                    return new int[] {1, mergeFlag};
                }
            }
        	cursor = cursor.next();
            if (cursor != null)
                bak = cursor;
        }
        CellCursor.release(bak);
        return null;
    }

    public static int[] findEnclosingPiece(DocumentModel doc, long pos)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        CellCursor cursor = doc.createCursor(pos);
        CellCursor bak = cursor;
        long offset = doc.getRunEnd(pos);
        while (cursor != null)
        {
            TextRun temp = cursor.current();
            offset -= temp.getLength(doc);
            int type = fmt.getMathType(temp.getCellRef());
            int closeMark = fmt.getStructureType(temp.getCellRef());
            if (type == 10002 && closeMark == 0)
            {
				int mergeFlag = fmt.getFractionType(temp.getCellRef());
                long tempOff = findSegmentEnd(doc, offset);
                long tempOff2 = findSegmentBoundary(doc, offset);
                if (pos > tempOff && pos < tempOff2)
                {
                    CellCursor.release(bak);
                    return new int[] {1, mergeFlag};
                }
            }
            cursor = cursor.previous();
            if (cursor != null)
                bak = cursor;
        }
        CellCursor.release(bak);
        return null;
    }

    public static boolean hasInnerMark(DocumentModel doc, long pos)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        CellCursor cursor = doc.createCursor(pos);
        CellCursor bak = cursor;
        long offset = pos - 1;
        long pos2 = findSegmentBoundary(doc, pos);
        // only the run at pos is examined
        if (cursor != null)
        {
            TextRun temp = cursor.current();
            offset += temp.getLength(doc);
            int type = fmt.getMathType(temp.getCellRef());
            if (offset < pos2 && type == 10002)
            {
                int[] pfn = fmt.getChildIndices(temp.getCellRef());
                for (int i = 0; i < pfn.length; i++)
                {
                    TextRun temp2 = doc.getLeafElement(doc.getPosition(pfn[i]));
                    int tempMerge = fmt.getMergeState(temp2.getCellRef());
                    if (tempMerge == 0)
                    {
                        long offset2 = doc.getPosition(fmt.getEndIndex(temp2.getCellRef()));
                        for (long i2 = doc.getPosition(pfn[i]) + 1; i2 < offset2;
                        		i2 = doc.getRunEnd(i2))
                        {
                            temp2 = doc.getLeafElement(i2);
                            if (fmt.getMathType(temp2.getCellRef()) == 10002
                                    && fmt.getStructureType(temp2.getCellRef()) == 9)
                            {
                                CellCursor.release(bak);
                                return true;
                            }
                        }

                    }
                }
            }
        }
        CellCursor.release(bak);
        return false;
    }

    public static boolean hasFollowingStyle(DocumentModel doc, long pos)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        CellCursor cursor = doc.createCursor(pos);
        CellCursor bak = cursor;
        long offset = pos - 1;
        long pos2 = findSegmentBoundary(doc, pos);
        while (cursor != null)
        {
            TextRun temp = cursor.current();
            offset += temp.getLength(doc);
            int type = fmt.getMathType(temp.getCellRef());
            if(type == 10002)
            {
	            int closeMark = fmt.getStructureType(temp.getCellRef());
	            if (offset < pos2 && ( closeMark == 9 || closeMark == 17))
                {
					int clipAnchor = fmt.getAnchorMode(temp.getCellRef());
					if (clipAnchor == 0 || clipAnchor == 2)
	                {
	                    CellCursor.release(bak);
	                    return true;
	                }
                }
            }
            cursor = cursor.next();
            if (cursor != null)
                bak = cursor;
        }
        CellCursor.release(bak);
        return false;
    }

    // Whether pos lies inside a merge piece found before the nearest break marker.
    public static boolean isInsideSpan(DocumentModel doc, long pos)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        CellCursor cursor = doc.createCursor(pos);
        CellCursor bak = cursor;
        long offset = doc.getRunEnd(pos);
        while (cursor != null)
        {
            TextRun temp = cursor.current();
            offset -= temp.getLength(doc);
            int type = fmt.getMathType(temp.getCellRef());
            if (type == 10003)
            {
                long[] range = findMarkerSpan(doc, offset);
                if (pos > range[0] && pos < range[1])
                {
                    CellCursor.release(bak);
                    return true;
                }
            }
            else if (type == 10001)
            {
                CellCursor.release(bak);
                return false;
            }
            cursor = cursor.previous();
            if (cursor != null)
                bak = cursor;
        }
        CellCursor.release(bak);
        return false;
    }

    // Whether pos lies inside a merge piece, or a continued piece after pos
    // lies inside one.
    public static boolean isEnclosedBySpan(DocumentModel doc, long pos)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        CellCursor cursor = doc.createCursor(pos);
        CellCursor bak = cursor;
        long offset = doc.getRunEnd(pos);
        long pos2 = findSegmentBoundary(doc, pos);
        if (isInsideSpan(doc, pos))
        {
            while (cursor != null)
            {
                TextRun temp = cursor.current();
                offset -= temp.getLength(doc);
                int type = fmt.getMathType(temp.getCellRef());
                if (type == 10003)
                {
                    long[] range = findMarkerSpan(doc, offset);
                    if (pos > range[0] && pos < range[1])
                    {
                        CellCursor.release(bak);
                        return true;
                    }
                }
                cursor = cursor.previous();
                if (cursor != null)
                    bak = cursor;
            }
        }
        else
        {
            TextRun temp;
            int type;
            long[] rangee = null;
            cursor = doc.createCursor(pos + 1);
            while (cursor != null)
            {
                temp = cursor.current();
                offset += temp.getLength(doc);
                type = fmt.getMathType(temp.getCellRef());

                if (offset >= pos2)
                {
                    CellCursor.release(bak);
                    return false;
                }
                else if (type == 10003)
                {
                    rangee = findMarkerSpan(doc, offset);
                }
                else if (type == 10002 && offset > rangee[0]
                        && offset < rangee[1])
                {
                    CellCursor.release(bak);
                    return true;
                }

                cursor = cursor.next();
                if (cursor != null)
                    bak = cursor;
            }
        }
        CellCursor.release(bak);
        return false;
    }

    // Whether no plain run starts between startoffset and endoffset.
    public static boolean isRangeUnbroken(DocumentModel doc, long startoffset, long endoffset)
    {
        if (startoffset == endoffset)
            return false;
        boolean result = true;
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        CellCursor cursor = doc.createCursor(startoffset);
        CellCursor bak = cursor;
        while (cursor != null)
        {
            if (cursor.getPosition() >= endoffset)
                break;
            TextRun temp = cursor.current();
            if (fmt.getMathType(temp.getCellRef()) < 0)
            {
                result = false;
                break;
            }
            cursor = cursor.next();
            if (cursor != null)
                bak = cursor;
        }
        CellCursor.release(bak);
        return result;
    }

	public static int findStyleCode(DocumentModel doc, long pos)
	{
		MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        TextRun atPos = doc.getLeafElement(pos);
        long offset = pos;
        int lvl = fmt.getMathType(atPos.getCellRef());

		int lvl1 = countSegments(doc, pos);
		int tmpLvl = 0;
        if(lvl == 10003 )
        {
             tmpLvl = fmt.getStyleCode(atPos.getCellRef());
            if(tmpLvl != 0)
                return tmpLvl;
        }
		for(int i = 0; i<lvl1; i++)
		{
			offset = findEnclosingMarker(doc,offset);
			if(offset == -1)
				return 0;
			atPos = doc.getLeafElement(offset);
			tmpLvl = fmt.getStyleCode(atPos.getCellRef());
			if( tmpLvl != 0)
				return tmpLvl;
		}
		return 0;
	}

    public static long findTypedBoundary(DocumentModel doc, long pos)
    {
		MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        CellCursor cursor = doc.createCursor(pos);
        CellCursor bak = cursor;
        long offset = doc.getRunEnd(pos);
        while (cursor != null)
        {
            TextRun temp = cursor.current();
            offset -= temp.getLength(doc);
            int attr = fmt.getMathType(temp.getCellRef());
			if(attr == 10003 && fmt.getStyleCode(temp.getCellRef())!= 0 )
			{
                CellCursor.release(bak);
				return offset;
			}
            cursor = cursor.previous();
            if (cursor != null)
                bak = cursor;
        }
        CellCursor.release(bak);
        return -1;
    }

	public static boolean hasTrailingBreak(DocumentModel doc, long pos)
	{
		MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        CellCursor cursor = doc.createCursor(pos);
        CellCursor bak = cursor;
		long offset = pos;
		while(cursor != null)
		{
			long start = findEnclosingMarker(doc, offset );
			if( start != -1 )
			{
				offset = findSegmentEnd(doc,start);
	            TextRun item0 = doc.getLeafElement(offset);
				if( fmt.getMathType(item0.getCellRef()) == 10002 && fmt.getStructureType(item0.getCellRef()) == 0 )
				{
					int type = fmt.getFractionType(item0);
					if( type != 2 )
					{
	                    CellCursor.release(bak);
						return true;
					}
				}
			}
            cursor = cursor.previous();
            if (cursor != null)
                bak = cursor;
		}
        CellCursor.release(bak);
		return false;
	}

    public static ClipItem getClipItem()
    {
        return clipItem;
    }

    public static void setClipItem(ClipItem clipItem)
    {
        MathTextHelper.clipItem = clipItem;
    }

    public static long getAnchorOffset()
    {
        return anchorOffset;
    }

    public static void setAnchorOffset(long anchorOffset)
    {
        MathTextHelper.anchorOffset = anchorOffset;
    }

    public static long getRangeEnd()
    {
        return rangeEnd;
    }

    public static void setRangeEnd(long rangeEnd)
    {
        MathTextHelper.rangeEnd = rangeEnd;
    }

    public static long[] getRangeBounds()
    {
        return rangeBounds;
    }

    public static void setRangeBounds(long[] rangeBounds)
    {
        MathTextHelper.rangeBounds = rangeBounds;
    }

    public static void clearBreakAt(DocumentModel doc, long pos)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        AttributeSet2 style = new AttributeSet2();
		long pos2 = findPieceStart(doc, pos);
        if (fmt.hasBreakFlag(doc.getLeafElement(pos2).getCellRef()))
        {
            fmt.setBreakFlag(style, false);
            doc.applyAttributes(pos2, 1, style);
        }
    }

    public static void updateBreakFlag(TextEditor editor, long pos,
            boolean isOpen)
    {
        DocumentModel doc = editor.getDocument();
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        AttributeSet2 style = new AttributeSet2();
        long pos2 = findPieceStart(doc, pos), pos3,pos4;
        pos3 = LayoutUtil.findParentStart(doc, pos);
        pos4 = doc.getParagraphStart(pos2);
        if ((fmt.getMathType(doc.getLeafElement(pos3).getCellRef()) == 10001)
        		|| (pos2 > pos4 && fmt.getMathType(doc.getLeafElement(pos2 - 1).getCellRef()) == 10006))
        {
          if (!((DocumentPane) editor).isClipFlag() && !ClipHelper.isActive())
          {
            fixBreakMarkers(doc, pos2);
            pos3 = LayoutUtil.findParentStart(doc, pos);
          }
        }
        boolean clipFlag = fmt.hasBreakFlag(doc.getLeafElement(pos2).getCellRef());
        TextRun temp = doc.getParagraphAt(pos);
        long offset11 = temp.getStartOffset(doc);
        long offset12 = temp.getEndOffset(doc);
        long posY = 0, posY2 = 0;
        // layout lines holding the piece start and the break end
        LayoutNode lst = LayoutUtils.findAt(editor, pos2, isOpen);
        LayoutNode led = LayoutUtils.findAt(editor, pos3, true);
        if(lst != null && led != null)
        {
        	posY = lst.getStartOffset(doc);
        	posY2 = lst.getEndOffset(doc);
        	if(lst != led && posY2 == pos2)
        	{
        		posY = led.getStartOffset(doc);
        	}
        	if( pos3 > posY2 )
        	{
        		posY2 = led.getEndOffset(doc);
        	}
        }
        boolean vtBefore = doc.getCharAt(pos3 - 2) == '\u000b';
        boolean vtAfter = doc.getCharAt(pos3) == '\u000b';
        boolean clipFlag2 = (offset11 == pos2 || posY == pos2)
                && (offset12 == pos3 + 1 || posY2 == (!vtBefore && vtAfter ? pos3 + 1 : pos3));
        boolean clipFlag4 = false;
		if (pos >= 2 && (offset12 == pos3 + 1
						|| posY2 == (vtBefore ? pos3: pos3 + 1)))
        {
            char ch = doc.getCharAt(offset11);
            clipFlag4 = (pos - 2 == offset11) ? (ch == '\u000f') : false;
        }
        if (clipFlag2 && offset11 != pos2)
        {
        	if( doc.getCharAt(pos2 - 1) != '\u000b' && !clipFlag4)
        		clipFlag2 = false;
        }

        boolean clipFlag3 = (ShapeObject) ShapeLayoutUtil.getObjectAt(doc, offset11) != null;
        if (clipFlag3)
        {
            clipFlag2 = false;
        }
		if (fmt.getListIndex(temp) >= 0 && offset11 == pos2)
		{
            clipFlag2 = false;
		}
        if (clipFlag != clipFlag2)
        {
            fmt.setBreakFlag(style, clipFlag2);
            doc.applyAttributes(pos2, 1, style);
        }
    }

    public static long findBreakPosition(DocumentModel doc, long pos)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        CellCursor cursor = doc.createCursor(pos);
        CellCursor bak = cursor;
        while (cursor != null)
        {
            TextRun temp = cursor.current();
            if (fmt.getMathType(temp.getCellRef()) == 10003)
            {
                CellCursor.release(bak);
                return doc.getPosition(fmt.getEndIndex(temp));
            }
            cursor = cursor.previous();
            if (cursor != null)
                bak = cursor;
        }
        CellCursor.release(bak);
        return -1;
    }

    public static long findPieceEnd(DocumentModel doc, long pos)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        long start = findEnclosingMarker(doc, pos);
        if (start < 0)
            return -1;
        return doc.getPosition(fmt.getParentIndex(doc.getLeafElement(start)));
    }

    public static void applyRangeFlags(TextEditor editor, long[] poses)
    {
        DocumentModel doc = editor.getDocument();
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        for (int index = 0; index < poses.length; index += 2)
        {
        	TextRun txt = doc.getParagraphAt(poses[index]);
        	anchorOffset = txt.getStartOffset(doc);
            CellCursor cursor = doc.createCursor(poses[index]);
            CellCursor bak = cursor;
            while (cursor != null)
            {
                if (cursor.getPosition() >= poses[index + 1])
                    break;
                TextRun temp = cursor.current();
                long tmp = cursor.getPosition();
                long linePos = doc.getParagraphStart(tmp);
                if (fmt.getMathType(temp) == 10001)
                {
                	char ch =0;
                	if( tmp > linePos )
                		ch = doc.getCharAt(tmp - 1);
                    boolean left = MathTextHelper.isBreakChar(ch);
                    ch = doc.getCharAt(doc.getPosition(fmt.getEndIndex(temp)));
                    boolean right = MathTextHelper.isParagraphBreakChar(ch);
                    if (left && right)
                    {
                        if (!fmt.hasBreakFlag(temp))
                        {
                            AttributeSet2 style = new AttributeSet2();
                            fmt.setBreakFlag(style, true);
                            doc.applyAttributes(tmp, 1, style);
                        }
                    }
                    else if (fmt.hasBreakFlag(temp))
                    {
                        AttributeSet2 style = new AttributeSet2();
                        fmt.setBreakFlag(style, false);
                        doc.applyAttributes(tmp, 1, style);
                    }
                }
                cursor = cursor.next();
                if (cursor != null)
                    bak = cursor;
            }
            CellCursor.release(bak);
        }
    }

    public static boolean isBreakChar(char ch)
    {
        if (ch == '\r' || ch == '\n' || ch == '\u000b' || ch == '\f'
                || ch == '\u000e' || ch == '\u000f')
            return true;
        else
            return false;
    }

    public static boolean isParagraphBreakChar(char ch)
    {
        if (ch == '\r' || ch == '\n' || ch == '\u000b' || ch == '\f')
            return true;
        else
            return false;
    }

    public static void updateEdgeBreak(DocumentModel doc, String str, long pos)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        TextRun item = doc.getLeafElement(pos);
        boolean cond, cond2;
        if (fmt.getMathType(item) == 10001)
        {
        	char ch = 0;
			if(doc.getCharAt(doc.getPosition(fmt.getEndIndex(item)) - 2) == '\u000b')
	        {
	        	ch = '\u000b';
	        }
			else
			{
				ch = doc.getCharAt(doc.getPosition(fmt.getEndIndex(item)));
			}
            cond = isBreakChar(str.charAt(str.length() - 1));
            cond2 = isParagraphBreakChar(ch);
            if (cond && cond2)
            {
                if (!fmt.hasBreakFlag(item))
                {
                    AttributeSet2 style = new AttributeSet2();
                    fmt.setBreakFlag(style, true);
                    doc.applyAttributes(pos, 1, style);
                }
            }
            else if (fmt.hasBreakFlag(item))
            {
                AttributeSet2 style = new AttributeSet2();
                fmt.setBreakFlag(style, false);
                doc.applyAttributes(pos, 1, style);
            }
        }
        else
        {
            long lineStart = doc.getParagraphStart(pos);

            if (pos > lineStart && fmt.getMathType(doc.getLeafElement(pos - 1)) == 10006)
            {
                long pos2 = findPieceStart(doc, pos - 1);
                cond = true;
                if (pos2 > lineStart)
                    cond = isBreakChar(doc.getCharAt(pos2 - 1));
                cond2 = isParagraphBreakChar(str.charAt(0));
                if (cond && cond2)
                {
                    if (!fmt.hasBreakFlag(item))
                    {
                        AttributeSet2 style = new AttributeSet2();
                        fmt.setBreakFlag(style, true);
                        doc.applyAttributes(pos2, 1, style);
                    }
                }
                else if (fmt.hasBreakFlag(item))
                {
                    AttributeSet2 style = new AttributeSet2();
                    fmt.setBreakFlag(style, false);
                    doc.applyAttributes(pos2, 1, style);
                }
            }
        }
    }

    public static void fixRangeEdges(DocumentModel doc, int soffset, int eoffset)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        long offset = doc.getLayoutCache().getPosition(soffset);
        long offset2 = doc.getParagraphStart(offset);
        long offset3 = doc.getLayoutCache().getPosition(eoffset);
        char ch = 0;
        if (offset > offset2)
        {
            TextRun item = doc.getLeafElement(offset - 1);
            ch = doc.getCharAt(offset - 1);
            if(ch == '\u0007')
            {
                item = doc.getLeafElement(offset - 2);
            }
            if (fmt.getMathType(item) == 10006)
            {
                boolean cond;
                boolean cond2;
                long posx = findPieceStart(doc, offset - 1);
                if (posx > offset2)
                {
                    ch = doc.getCharAt(posx - 1);
                    cond = isBreakChar(ch);
                    if (fmt.getListIndex(doc.getParagraphAt(offset3)) < 0 && cond)
                        cond = true;
                    else
                        cond = false;

                }
                else
                {
                    cond = true;
                }
                ch = doc.getCharAt(offset);
                cond2 = isParagraphBreakChar(ch);
                if (fmt.getListIndex(doc.getParagraphAt(offset3)) < 0 && cond2)
                    cond2 = true;
                else
                    cond2 = false;

                TextRun item2 = doc.getLeafElement(posx);
                if (cond && cond2)
                {
                    if (!fmt.hasBreakFlag(item2))
                    {
                        AttributeSet2 style = new AttributeSet2();
                        fmt.setBreakFlag(style, true);
                        doc.applyAttributes(posx, 1, style);
                    }
                }
                else if (fmt.hasBreakFlag(item2))
                {
                    ch = doc.getCharAt(doc.getPosition(fmt.getEndIndex(item2)) - 2);
                    if (ch != '\u000b')
                    {
                        AttributeSet2 style = new AttributeSet2();
                        fmt.setBreakFlag(style, false);
                        doc.applyAttributes(posx, 1, style);
                    }
                }
            }
        }
        if( doc.getCharAt(offset3) == '\b' )
        {
        	offset3++;
        }
        TextRun item = doc.getLeafElement(offset3);
        if (fmt.getMathType(item) == 10001)
        {
            ch = doc.getCharAt(doc.getPosition(fmt.getEndIndex(item)) - 2);
            boolean cond = isBreakChar(doc.getCharAt(offset3 - 1));
            if (fmt.getListIndex(doc.getParagraphAt(offset3)) < 0 && cond)
                cond = true;
            else
                cond = false;
            boolean cond2 = isParagraphBreakChar(doc.getCharAt(doc.getPosition(fmt.getEndIndex(item))));
            if (cond2 || ch == '\u000b')
                cond2 = true;
            else
                cond2 = false;
            if (cond && cond2)
            {
                if (!fmt.hasBreakFlag(item))
                {
                    AttributeSet2 style = new AttributeSet2();
                    fmt.setBreakFlag(style, true);
                    doc.applyAttributes(offset3, 1, style);
                }
            }
            else if (fmt.hasBreakFlag(item))
            {
                AttributeSet2 style = new AttributeSet2();
                fmt.setBreakFlag(style, false);
                doc.applyAttributes(offset3, 1, style);
            }
        }
    }

    public static void fixRangeEdgesWithEditor(TextEditor editor, int soffset, int eoffset)
    {
        DocumentModel doc = editor.getDocument();
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        long offset = doc.getLayoutCache().getPosition(soffset);
        long offset2 = doc.getParagraphStart(offset);
        long offset3 = doc.getLayoutCache().getPosition(eoffset);
        char ch = 0;
		if( fmt.getMathType(doc.getLeafElement(offset3).getCellRef())  == 10001 || ( offset > offset2 && fmt.getMathType(doc.getLeafElement(offset-1).getCellRef())  == 10006 ))
		{
            if (!((DocumentPane) editor).isClipFlag()
                    && !ClipHelper.isActive())
            {
				fixBreakMarkers(doc, offset);
            }
		}

        if (offset > offset2)
        {
            TextRun item = doc.getLeafElement(offset - 1);
            ch = doc.getCharAt(offset - 1);
            if(ch == '\u0007')
            {
                item = doc.getLeafElement(offset - 2);
            }
            if (fmt.getMathType(item) == 10006)
            {
                boolean cond;
                boolean cond2;
                long posx = findPieceStart(doc, offset - 1);
                if (posx > offset2)
                {
                    ch = doc.getCharAt(posx - 1);
                    cond = isBreakChar(ch);
                    if (fmt.getListIndex(doc.getParagraphAt(offset3)) < 0 && cond)
                        cond = true;
                    else
                        cond = false;

                }
                else
                {
                    cond = true;
                }
                ch = doc.getCharAt(offset);
                cond2 = isParagraphBreakChar(ch);
                if (fmt.getListIndex(doc.getParagraphAt(offset3)) < 0 && cond2)
                    cond2 = true;
                else
                    cond2 = false;

                TextRun item2 = doc.getLeafElement(posx);
                if (cond && cond2)
                {
                    if (!fmt.hasBreakFlag(item2))
                    {
                        AttributeSet2 style = new AttributeSet2();
                        fmt.setBreakFlag(style, true);
                        doc.applyAttributes(posx, 1, style);
                    }
                }
                else if (fmt.hasBreakFlag(item2))
                {
                    ch = doc.getCharAt(doc.getPosition(fmt.getEndIndex(item2)) - 2);
                    if (ch != '\u000b')
                    {
                        AttributeSet2 style = new AttributeSet2();
                        fmt.setBreakFlag(style, false);
                        doc.applyAttributes(posx, 1, style);
                    }
                }
            }
        }
        if( doc.getCharAt(offset3) == '\b' )
        {
        	offset3++;
        }
        TextRun item = doc.getLeafElement(offset3);
        if (fmt.getMathType(item) == 10001)
        {
            ch = doc.getCharAt(doc.getPosition(fmt.getEndIndex(item)) - 2);
            boolean cond = offset3 < 1 ? true : isBreakChar(doc.getCharAt(offset3 - 1));
            if (fmt.getListIndex(doc.getParagraphAt(offset3)) < 0 && cond)
                cond = true;
            else
                cond = false;
            boolean cond2 = isParagraphBreakChar(doc.getCharAt(doc.getPosition(fmt.getEndIndex(item))));
            if (cond2 || ch == '\u000b')
                cond2 = true;
            else
                cond2 = false;

            if (cond && cond2)
            {
                if (!fmt.hasBreakFlag(item))
                {
                    AttributeSet2 style = new AttributeSet2();
                    fmt.setBreakFlag(style, true);
                    doc.applyAttributes(offset3, 1, style);
                }
            }
            else
            {
                if (fmt.hasBreakFlag(item))
                {
                	ch = doc.getCharAt(doc.getPosition(fmt.getEndIndex(item))-2);
                	if( ch != '\u000b' )
                	{
                        AttributeSet2 style = new AttributeSet2();
                        fmt.setBreakFlag(style, false);
                        doc.applyAttributes(offset3, 1, style);
                	}
                }
            }
        }
    }

    public static void fixBreakMarkers(DocumentModel doc, long pos)
    {
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        AttributeSet2 style = new AttributeSet2();
        CellRef bak = null;
        CellRef item0 = doc.getLeafElement(pos).getCellRef();
        if (fmt.getMathType(item0) == 10001)
        {
            long zoneB = doc.getPosition(fmt.getEndIndex(item0));
            CellRef item1 = doc.getLeafElement(zoneB).getCellRef();
            long pos2 = doc.getParagraphAt(pos).getStartOffset(doc);
            bak = item1;
            if (pos > pos2)
                bak = doc.getLeafElement(pos - 1).getCellRef();
            // another break follows directly: merge it into this one
            if (fmt.getMathType(item1) == 10001 && doc.getCharAt(zoneB - 2) != '\u000b')
            {
        		long tmpZb = doc.getPosition(fmt.getEndIndex(item1));
				doc.removeText(zoneB - 1, 2);
				int offsetY = doc.createPosition(tmpZb - 2, false);
				fmt.setEndIndex(style, offsetY);
                if (fmt.hasBreakFlag(item1))
                {
                    fmt.setBreakFlag(style, true);
                }
                else
                {
                    fmt.setBreakFlag(style, false);
                }
                doc.applyAttributes(pos, 1, style);
            }
            // a closing marker precedes directly: merge this break into the previous one
			if (fmt.getMathType(bak) == 10006 && doc.getCharAt(pos - 2) != '\u000b'
					&& doc.getCharAt(pos + 1) != '\u000b')
            {
                long tmp = findPieceStart(doc, pos - 1);
                long tmpPos = doc.getPosition(fmt.getEndIndex(item0));
                int anchor = fmt.getAnchor(item0);
				doc.removeText(pos - 1, 2);
				int offsetY = doc.createPosition(tmpPos - 2 , false);
				fmt.setEndIndex(style, offsetY);
				if (anchor > -1)
                {
                    fmt.setAnchor(style, anchor);
                }
				tmpPos = doc.getPosition(offsetY);
                long tmpY = doc.getParagraphStart(tmp);
                boolean cond = false, cond2 = false;
                if (tmp > tmpY)
                {
                    char ch = doc.getCharAt(tmp - 1);
                    cond = isBreakChar(ch);
                }
                char ch = doc.getCharAt(tmpPos);
                cond2 = isParagraphBreakChar(ch);
                if (cond && cond2)
                    fmt.setBreakFlag(style, true);
                doc.applyAttributes(tmp, 1, style);
            }
        }

    }

    // Re-evaluates the break flag of the break at pos, of the break whose
    // closing marker ends right before pos, or of the break at pos2.
    public static void updateBreakAround(TextEditor editor, long pos, long pos2)
    {
        DocumentModel doc = editor.getDocument();
        MathCellFormat fmt = (MathCellFormat) doc.getEditor();
        if (pos > doc.getParagraphStart(pos))
        {
            boolean cond = true;
            long prev = pos - 1;
            TextRun item = doc.getLeafElement(pos);
            TextRun item2 = doc.getLeafElement(prev);
            if (fmt.getMathType(item) == 10001)
            {
                if (fmt.getMathType(item2) < 0)
                    cond = isBreakChar(doc.getCharAt(prev)) && fmt.getListIndex(doc.getParagraphAt(prev)) < 0;
                long zoneB = doc.getPosition(fmt.getEndIndex(item));
                boolean cond2 = (isParagraphBreakChar(doc.getCharAt(zoneB)) || doc.getCharAt(zoneB - 2) == '\u000b')
                        && fmt.getListIndex(doc.getParagraphAt(zoneB)) < 0;
                if (cond && cond2)
                {
                    if (!fmt.hasBreakFlag(item))
                    {
                        AttributeSet2 style = new AttributeSet2();
                        fmt.setBreakFlag(style, true);
                        doc.applyAttributes(pos, 1, style);
                    }
                }
                else if (fmt.hasBreakFlag(item))
                {
                    AttributeSet2 style = new AttributeSet2();
                    fmt.setBreakFlag(style, false);
                    doc.applyAttributes(pos, 1, style);
                }
            }
            else if (fmt.getMathType(item2) == 10006)
            {
                long start = findPieceStart(doc, prev);
                if (fmt.hasBreakFlag(doc.getLeafElement(start)))
                {
                    AttributeSet2 style = new AttributeSet2();
                    fmt.setBreakFlag(style, false);
                    doc.applyAttributes(start, 1, style);
                }
            }
            else if (fmt.getMathType(doc.getLeafElement(pos2)) == 10001 && fmt.hasBreakFlag(doc.getLeafElement(pos2)))
            {
                AttributeSet2 style = new AttributeSet2();
                fmt.setBreakFlag(style, false);
                doc.applyAttributes(pos2, 1, style);
            }
        }
    }
}
