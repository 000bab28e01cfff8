/*
 * Clears character formatting, applies font names and sizes, and extracts text from the document
 * model behind a TextEditor. applyFont and changeFontSize build an attribute set, check
 * editability and hand a selection to applyCharacterAttributes, which writes the set range by
 * range; then they name the edit and refresh the view. deleteRange clears formatting for each
 * selected range or for the one character at the caret. It saves paragraph attributes before a
 * clear that reaches a paragraph mark and writes them back after, and it keeps surrogate pairs
 * together. A ranges array holds a count n in element 0 and start/end pairs at indexes 2i and 2i+1
 * for i from 1 to n.
 */
package app.sheet.input2;

import emo.commonkit.font.TextFontHelper;
import app.jalsalio.JalsaLioData;
import emo.commonkit.font.FontUtils;
import emo.ebeans.EComboItem;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.attrs.AttributeSet2;
import app.doc.util.EditCommandHandler;
import app.doc.util.EditorHelper;
import app.chart.style2.NumberUtils2;
import app.style2.SprmUtil;
import doc.core.ActionHandler;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.editor.input.DocumentViewUtils;
import app.text.run.FlagUtil;

/**
 * 字体属性操作
 */

public class FontCommand extends EditCommandHandler implements ActionHandler
{

	public FontCommand(AppContext2 appContext)
	{
		super(appContext);
	}

    /**
     * 清除指定区域的格式.
     *
     * @param editor    编辑器状态
     * @param ranges    待清除的区域
     * @param addUndo 是否登记撤销
     * @param deleteCtrlZ 为true时不恢复光标位置，也不登记撤销
     */
    @Override
    protected void deleteRange(TextEditor editor, long[] ranges,
                               boolean addUndo, boolean deleteCtrlZ, boolean flagC)
    {
        // pos and epos are the caret start and end; eep and bse are the end and start of the area
        // that holds the caret end, and they bound caret-mode clearing.
        DocumentModel doc = editor.getDocument();
        editor.beginEdit();
        long pos = editor.getCaret().getStart();
        long epos = editor.getCaret().getEnd();
        long eep = doc.getAreaEnd(epos);
        long bse = doc.getAreaStart(epos);
        // 特定样式下以smartArt的起始位置作为区域起点
        if (EditorHelper.getFieldId(pos) == 5764607523034234880L)
        {
            JalsaLioData jalsaLio = editor.getContentHolder();
            if (jalsaLio != null)
                bse = jalsaLio.getStartOffset();
        }
        // 如果存在区域信息，则按区域信息清除
        if ((ranges != null))
        {
            long pos1 = editor.getCaretPosition();
            int turnover = 0;
            int bithelp = 0;
            int cc = (int) ranges[0];
            // Places a layout-cache mark at the caret so its shifted position can be read back
            // after the clears; each exit from this branch removes the mark.
            int cs = doc.getLayoutCache().insert(pos1, true);
            boolean resetNotify = false;
            // Walks the pairs from the last to the first, so with n = 3 it reads pairs (6,7),
            // (4,5), then (2,3).
            for (; cc > 0; cc--)
            {
                AttributeSet2 zeta = null;
                AttributeSet2 zetaz = null;
                AttributeSet2 newAttr = null;
                long posint = -1;
                long startpos = ranges[cc * 2];
                long xe = ranges[cc * 2 + 1];
                long ee = doc.getAreaEnd(startpos);
                long bse1 = doc.getAreaStart(startpos);
                long iii = EditorHelper.getFieldId(startpos);
                // A range that reaches the area end is cut by one, so range [10,20) in an area
                // ending at 20 clears only 10..19. If the start is not a section start and the
                // previous character is still inside the area, the paragraph attributes before the
                // start are saved in zeta. If the start is the first character of the last
                // paragraph, the leaf attributes before it are saved in zetaz, and the start moves
                // back one so the preceding paragraph mark is cleared too.
                if (xe == ee)
                {// 区域结尾在区域末尾
                    xe = xe - 1;
                    if (startpos <= doc.getParagraphElement(xe).getStartOffset(doc))
                    {
                        if (!(startpos == doc.getSection(startpos).getStartOffset(doc)))
                        {
                            if (startpos - 1 >= bse1)
                            {// zeta
                                zeta = new AttributeSet2(doc.getParagraphElement(startpos - 1).getCellRef()
                                        .getRawAttributes(doc));
                                if (startpos == doc.getParagraphElement(xe).getStartOffset(doc))
                                {
                                    zetaz = new AttributeSet2(doc
                                            .getLeafElement(startpos - 1).getRawAttributes(doc));
                                }
                                newAttr = new AttributeSet2();
                                posint = startpos - 1;
                                if (startpos == doc.getParagraphElement(startpos).getStartOffset(doc))
                                {
                                    startpos = startpos - 1;
                                }
                            }
                        }
                    }
                }
                else if ((startpos + 1 != xe) && (xe - 1 > bse1))
                { // 首尾不相邻
                    if ((xe == doc.getParagraphElement(xe - 1).getEndOffset(doc))
                            && !(startpos == doc.getParagraphElement(startpos).getStartOffset(doc)))
                    {
                        TextRun r = doc.getParagraphElement(startpos);
                        if (r == doc.getParagraphElement(xe - 1))
                        {
                            if (r.getParent() != doc.getParagraphElement(xe).getParent())
                            {
                                xe--;
                            }
                        }
                        else
                        {
                            xe--;
                        }
                    }
                }
                else if (startpos + 1 == xe)
                { // 首尾相邻
                    if (!(startpos == doc.getSection(startpos).getStartOffset(doc)))
                    {
                        TextRun r = doc.getParagraphElement(startpos);
                        if ((xe == r.getEndOffset(doc))
                                && !(startpos == r.getStartOffset(doc)))
                        {
                            zeta = new AttributeSet2(doc.getParagraphElement(startpos).getCellRef()
                                    .getRawAttributes(doc));
                            posint = startpos;
                        }
                    }
                }
                // Ranges whose object type is 1 are not cleared and do not add to turnover.
                if (editor.getObjectType(startpos, xe - startpos) != 1)
                {
                	char ss = 0;
    	            char ss1 = 0;
    	            boolean fff = false;
    	            // The pair test reads the two characters before the caret start pos, not
    	            // before startpos. When they form a high/low surrogate pair, the clear starts
    	            // one earlier and covers both halves, and bithelp later pulls the caret back
    	            // by one.
    	            if ((xe - startpos == 1)
    	            		&& (pos - 2 >= bse1))
    	            {
    	            	ss = doc.getCharAt(pos - 2);
    	            	ss1 = doc.getCharAt(pos - 1);
    	            }
    	            // 代理对字符需要一起清除
    	            if(ss1 != 0 && ss != 0 && Character.isHighSurrogate(ss) && Character.isLowSurrogate(ss1))
    				{
    					fff = true;
    					editor.clearFormat(startpos - 1, 2, true, false, false);
    				}
    	            else
    	            {
    	            	editor.clearFormat(startpos, xe - startpos, true, false,
                                false);
    	            }
                    // Restores the saved paragraph attributes on the paragraph at posint in a
                    // fixed order: the {-9,0,0} set, then the empty set, then zeta last. After
                    // that, zetaz is applied to the paragraph's last character.
                    if (zeta != null && newAttr != null && posint != -1)
                    {
                        short[] sep = { -9, 0, 0 };
                        doc.setParagraphAttributes(posint, 1, new AttributeSet2(
                                sep));
                        doc.setParagraphAttributes(posint, 1, newAttr);
                        doc.setParagraphAttributes(posint, 1, zeta);
                        TextRun tr = doc.getParagraphElement(posint);
                        if (zetaz != null && tr != null
                                && tr.getEndOffset(doc) > 0)
                        {
                            doc.applyAttributes(tr.getEndOffset(doc) - 1, 1, zetaz);
                        }
                    }
                    turnover++;
                    if(fff)
                    {
                    	bithelp = 1;
                    }
                }
            }
            // 如果没有有效区域，则退出
            if ((turnover == 0))
            {
                doc.getLayoutCache().removeMark(cs);
                return;
            }
            // When deleteCtrlZ is true, the caret is left alone and no edit name is set; only the
            // mark is dropped.
            if (!deleteCtrlZ)
            {
                // 重设置光标位置
                long posttt = doc.getLayoutCache().getPosition(cs) - bithelp;
                doc.getLayoutCache().removeMark(cs);
                editor.endEdit();
                if (resetNotify)
                {
                    editor.getCaret().setUpdate(false);
                    editor.getCaret().setPainting(false);
                    editor.getCaret().setPosition(posttt);
                    editor.getCaret().setPainting(true);
                    editor.getCaret().setUpdate(true);
                }
                else
                {
                    editor.getCaret().setPainting(false);
                    editor.getCaret().setPosition(posttt);
                    editor.getCaret().setPainting(true);
                }
                // 登记撤销功能
                if (addUndo)
                {
                    editor.setEditName("清除");
                }
                return;
            }
            else
            {
                doc.getLayoutCache().removeMark(cs);
            }
        }
        else
        {// 如果不存在有效区域，则按光标位置清除
            // Caret mode clears the formatting of the single character at pos, or of two
            // characters for a surrogate pair.
            boolean needRestore = false;
            {
                AttributeSet2 zeta = null;
                AttributeSet2 zetaz = null;
                AttributeSet2 newAttr = null;
                long bzs = -1;
                // 光标在区域末尾,往前走一格
                if (pos == eep - 1
                        && pos == doc.getParagraphElement(pos).getStartOffset(doc)
                        && editor.getInputMode() != 12
                        && ((pos - 1) >= bse))
                {
                    if (!(pos == doc.getSection(pos)
                            .getStartOffset(doc))  )
                    {
                        needRestore = true;
                        pos = pos - 1;
                        if (pos == FlagUtil.findRunStart(editor, pos, false))
                        {// zeta
                            zeta = new AttributeSet2(
                                    doc.getParagraphElement(pos).getCellRef().getRawAttributes(
                                            doc));
                            zetaz = new AttributeSet2(doc.getLeafElement(
                                    pos).getRawAttributes(doc));
                            newAttr = new AttributeSet2();
                            bzs = pos;
                        }
                    }
                }
                // 光标在区域末尾,不处理
                if (pos == eep - 1)
                    return;
                if (pos >= eep - 1)
                    return;
                TextRun r = doc.getParagraphElement(pos);
                // When pos is the last character of its paragraph and not also its first, the
                // paragraph attributes are saved. Leaf attributes are added only after a step back
                // that had not saved them yet.
                if (pos + 1 == r.getEndOffset(doc))
                {
                    if (!(pos == r.getStartOffset(doc)))
                    {// zeta
                        zeta = new AttributeSet2(
                                doc.getParagraphElement(pos).getCellRef().getRawAttributes(doc));
                        if (needRestore && zetaz == null)
                        {
                            zetaz = new AttributeSet2(doc
                                    .getLeafElement(pos).getRawAttributes(doc));
                        }
                        newAttr = new AttributeSet2();
                        bzs = pos;
                    }
                }
                if (editor.getObjectType(pos, 1) == 1)
                {
                    return;
                }

                char s = 0;
	            char s1 = 0;
	            boolean ff = false;
	            s = doc.getCharAt(pos);
	            // The low half is read only when pos + 1 is still inside the area, so a character
	            // at eep - 1 never pairs with a character outside it.
	            if (pos + 1 < eep)
	                s1 = doc.getCharAt(pos + 1);
	            // 代理对字符需要一起清除
	            if(s1 != 0 && s != 0 && Character.isHighSurrogate(s) && Character.isLowSurrogate(s1))
				{
					ff = true;
				}
				if (ff)
				{
					editor.clearFormat(pos, 2, true, false, false);
				}
				else {
				    editor.clearFormat(pos, 1, true, false, false);
                }
                // Uses the same restore order as the range branch: the {-9,0,0} set, the empty
                // set, then the saved zeta, and last zetaz on the paragraph's final character.
                if (zeta != null && newAttr != null && bzs != -1)
                {
                    short[] sep = { -9, 0, 0 };
                    doc.setParagraphAttributes(bzs, 1, new AttributeSet2(sep));
                    doc.setParagraphAttributes(bzs, 1, newAttr);
                    doc.setParagraphAttributes(bzs, 1, zeta);
                    TextRun tr = doc.getParagraphElement(bzs);
                    if (zetaz != null && tr != null
                            && tr.getEndOffset(doc) > 0)
                    {
                        doc.applyAttributes(tr.getEndOffset(doc) - 1, 1, zetaz);
                    }
                }
                // The caret returns to pos, which is one less than the original caret when the
                // step back above happened.
                editor.endEdit();                // 恢复光标位置
                editor.getCaret().setPainting(false);
                editor.getCaret().setPosition(pos - 0);
                editor.getCaret().setPainting(true);
                // 登记撤销功能
                if (addUndo)
                {
                    editor.setEditName("清除");
                }
            }
        }
    }

	@Override
	public void applyCharacterAttributes(TextEditor editor, long[] ranges,
			CellRef cellRef, boolean addUndo, boolean reDraw) 
	{
		editor.beginEdit();
        DocumentModel doc = editor.getDocument();

        // Requires the array to hold every declared pair: n = 2 needs length 6 or more so that
        // indexes 2..5 exist.
        if ((ranges != null) && ranges.length >= (ranges[0]*2 + 2))
        {
            // 一段连续区域的情况下的设置
            if( ranges[0] == 1 && ranges[2] == ranges[3])
            {
                long pos = ranges[2];
                editor.applySelectionStyle((AttributeSet2)cellRef);
                TextRun r = doc.getParagraphElement(pos);
                // 换段符后加图片，公式等需要对其属性进行修改
                if(r.getEndOffset(doc) == pos + 1){
                    EditorHelper.fillObjectRange(editor, pos, 1, cellRef);
                }
            }
            else{
                long first,last;
                AttributeSet2 cellRef1;
                // splitRangesByFont may return replacement ranges in lll[0] and one flag per range
                // in lll[1]. They replace the inputs only when lll[0] is non-empty.
                long [][]lll=EditorHelper.splitRangesByFont(editor, cellRef, ranges);
                long []vices=null;
                if(lll!=null)
                {
                	if(lll[0].length>0)
            		{
            			ranges=lll[0];
            			vices=lll[1];
            		}
                }
                {
                    cellRef1=new AttributeSet2(cellRef, doc);
                }
                // cellRef1 is cellRef without attribute 107, and s1 is cellRef without 106 and
                // -58. Flag 1 selects cellRef1, flag 2 selects s1, and flag 0 or no flags selects
                // the full cellRef.
                int vs1=107;
        		int vs2=106;
        		AttributeSet2 s1 = cellRef1.copy();
        		cellRef1.removeAttribute(vs1);
        		s1.removeAttribute(vs2);
        		s1.removeAttribute(-58);	
        		first = ranges[2];
        		last = ranges[(int)ranges[0]*2+1];
                boolean isCustem=editor.isCustomMode();
    		    for (int i = (int) ranges[0]; i > 0; i--)
                { // 各区域循环
                    long start = ranges[i * 2];
                    long end = ranges[i * 2 + 1];
                    // Without undo, and outside custom mode or in document type 7, a range that
                    // covers a whole paragraph except its mark is widened to include the mark. For
                    // example, a paragraph from 40 to 51 with the range [40,50) becomes [40,51).
                    // This does not happen at the view end position.
                    if(!addUndo&&(!isCustem||(doc.getDocType()==7)))
                	{
                		if(end<DocumentViewUtils.getEndPosition(doc, start))
                		{
                			TextRun r = doc.getParagraphElement(end-1);
                			if(start==r.getStartOffset(doc)&&end==r.getEndOffset(doc)-1)
                			{
                				end++;
                			}
                		}
                	}
                    // Flags are indexed i - 1 because pair i sits at indexes 2i and 2i+1 while
                    // flags start at index 0.
                    if(vices!=null&&vices[i-1]!=0)
                    {
                    	if(vices[i-1]==1)
                    		doc.applyAttributes(start, end - start,
                                    cellRef1);
                    	else if(vices[i-1]==2)
                    		doc.applyAttributes(start, end - start,
                                    s1);
                    }
                    else
                    {
                        doc.applyAttributes(start, end - start, cellRef);
                    }
                }
                if(last==doc.getAreaEnd(first)-1)
                {
                	long next = last + 1;
                }
            }
        }
        else
        {
            // Without a valid range, the new attributes are merged into a copy of the caret's
            // input attributes, so keys that cellRef does not set keep their current typing
            // values.
            long pos = editor.getCaretPosition();
            AttributeSet2 cellRef1 = new AttributeSet2(editor.getInputAttributes().getRawAttributes(doc));
            StyleUtil.mergeAttributes(cellRef1, cellRef, doc);
            editor.applySelectionStyle(cellRef1);
            TextRun r = doc.getParagraphElement(pos);
            // 换段符后加图片，公式等需要对其属性进行修改
            if(r.getEndOffset(doc) == pos + 1){
                EditorHelper.fillObjectRange(editor, pos, 1, cellRef);
            }
        }
		editor.endEdit();
	}
    
    /**
     * 设置字体名称样式
     * 
     * @param editor
     *            编辑状态
     * @param val
     *            设置的字体名称
     * @param reDraw
     *            是否重绘选中区域
     */
    @Override
    public void applyFont(TextEditor editor, Object val, boolean reDraw)
    {
        // Only a String, or an EComboItem whose selected item is a String, yields a name; any
        // other value returns before the editor is touched.
        String name = "";
        if(val instanceof EComboItem){
            Object temp = ((EComboItem)val).getSelectedItem();
            if(!(temp instanceof String)){
                return;
            }
            name = (String)temp;
        }else{
            if(!(val instanceof String)){
                return;
            }
            name = (String)val;
        }
        if (null != name){
            editor.finishComposition();
            long[] range = editor.getSelections();
            DocumentModel doc = editor.getDocument();
            boolean issavie = EditorHelper.isGroupF(doc.getDocType());
            AttributeSet2 attr;
            // A selection, or a document type accepted by isGroupF, gets a fresh empty set.
            // Otherwise the caret's input attributes object itself is filled, so the font affects
            // what is typed next. With range null, && stops before range[0] is read.
            if (range != null && range.length >= (range[0] * 2) + 2 || issavie)
                attr = new AttributeSet2();
            else
                attr = (AttributeSet2) editor.getInputAttributes();

            // When checkEditable fails for 1023, no attribute is applied and no undo is posted.
            if(!checkEditable(editor, 1023)) return;

            TextFontHelper.applyFontToRange(name, editor, attr, range);
            // The test length > 2n+1 equals the earlier length >= 2n+2, so attributes are written
            // only when every declared pair is present.
            if (range != null && range.length > (range[0] * 2) + 1)
                applyCharacterAttributes(editor, range, attr, false,
                        true);
            
            // 登记撤销并重绘选中区域
            editor.setEditName("字体");
            // The update code differs between a selection (15) and a caret (4).
            if (range != null && range.length >= (range[0] * 2) + 2)
                updateView(editor, 15);
            else
                updateView(editor, 4);
        }
	}

    /**
     * 设置字体大小样式
     * 
     * @param editor
     *            编辑状态
     * @param val
     *            设置的字体大小
     */
	@Override
	public void changeFontSize(TextEditor editor, float val){
        editor.finishComposition();
        DocumentModel m_sheetModel = editor.getDocument();
        CellFormat styleTool = m_sheetModel.getAttributeFormat();
        long[] range = editor.getSelections();
        AttributeSet2 attr;
        boolean issavie = EditorHelper.isGroupF(m_sheetModel.getDocType());
        if (range != null && range.length >= (range[0] * 2) + 2 || issavie)
        {
        	
            attr = new AttributeSet2();
            
        }
        else
        {
            attr = (AttributeSet2) editor.getInputAttributes();
        }
        // The size is normalized once and then written as both the Asian and the regular font
        // size, so both scripts get the same value.
        val = NumberUtils2.normalizeFontSize(val);
        styleTool.putAsianFontSize(attr, val);
        styleTool.setFontSize(attr, val);
        
        if(!checkEditable(editor, 1023)) return;
        
        // As in applyFont, only a complete selection is written to the document; with no
        // selection, attr is the input attributes object that was already changed above.
        if (range != null && range.length > (range[0] * 2) + 1)
            applyCharacterAttributes(editor, editor.getSelections(), attr, false, true);

        // 登记撤销并重绘选中区域
        editor.setEditName("字体大小");
        if (range != null && range.length >= (range[0] * 2) + 2)
            updateView(editor, 15);
        else
            updateView(editor, 4);
	}

	@Override
	public String copyText(long index1, long index2, DocumentModel doc) {
	    // Builds the text of [index1, index2) one run at a time. Positions without a leaf element
	    // add nothing and advance by one.
	    StringBuffer buf2 = new StringBuffer();
	    long idx = index1;
	    while (idx < index2)
	    {
	        if(!(doc.getLeafElement(idx) == null))
	        {
	            StringBuffer buf = new StringBuffer();
	            long sta = doc.getRunStart(idx);
	            long end1 = doc.getRunEnd(idx);
	            // A run that ends inside the range is copied from idx to its end. A run that
	            // crosses index2 is cut at index2, so a run from 30 to 50 read with index2 = 45
	            // gives characters 30..44.
	            if(end1 <= index2)
	            {
	                buf.append(doc.getText(idx, end1 - idx));
	            }
	            else
	            {
	                // If the run crossing index2 starts after idx, the whole range is returned as
	                // plain document text, without the symbol conversion and without dropping a
	                // trailing carriage return.
	                if( sta > idx)
	                {
	                    return doc.getText(index1, index2-index1);
	                }
	                buf.append(doc.getText(idx, index2 - idx));
	            }

	            // 符号字体的私用区字符还原为对应字符
	            if (SprmUtil.contains(doc.getLeafElement(idx).getRawAttributes(doc),109)
	                    && FontUtils.isSymbolFont(doc.getAttributeFormat().getRunFont(doc.getLeafElement(idx))))
	            {
	                int len1 = buf.length();
	                for (int j = 0; j < len1; j++)
	                {
	                    if (buf.codePointAt(j) > 0xF000)
	                    {
	                        buf.setCharAt(j,(char) (buf.codePointAt(j) - 0xF000));
	                    }
	                }
	            }
	            buf2.append(buf);
	            // Jumps to the run end; when that end is past index2 the loop stops.
	            idx = end1;
	            continue;
	        }
	        idx++;
	    }
	    int len = buf2.length();
        // At most one trailing carriage return is dropped; an empty range returns an empty string.
        if(len>0&&buf2.charAt(len-1)=='\r')
        	len--;
        return buf2.substring(0,len);
	}
}
