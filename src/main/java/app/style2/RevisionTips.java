/*
 * Builds revision tips for tracked changes: it decides whether runs, paragraphs or ranges carry
 * revision marks, and for a revision found at a click it gathers author, time and described text.
 * drawRevisionTip and wrapRevisionText share one lookup keyed by the style id in revisePos[2] (19
 * via the paragraph, 17 via the line, 12 via cell attributes, others via the revised text); the
 * first writes into a tip editor's document, the second wraps into screen-sized lines.
 * hasMarkedObject builds on hasDescription, and checkRangeAttr on matchesAttrs. refreshAll
 * rewrites table revision attributes through refreshRange. All methods are static and share no
 * state.
 */
package app.style2;

import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.factory.DoorFactory;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.layout.page.ShapeNode;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.editor.input.CurveConverter;
import app.editor.input.TextContent;
import app.layout.comment.CommentLayout;
import app.comment.nav.CommentSorter;
import app.barcode.ShapeLayoutUtil;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.attrs.RowSpanElement;
import app.attrs.Searcher;
import app.attrs.TextDocument;
import app.doc.util.TextEditor;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 用来控制修订提示条的显示
 */
public class RevisionTips {

	/**
	 * 创建修订提示条用的文档对象
	 */
	private static DocumentModel newHandle(AppContext2 cd) {
		// Description text goes into a fresh TipDocument over new door data from the source
		// document's context, so the source document itself receives no edit.
		return new TipDocument(DoorFactory.create(cd));
	}


	/**
	 * 获取段落被修订的描述对象, 以Document为单位
	 * @param paraRun
	 * @param parent
	 * @param doc
	 * @return 没有描述内容时返回null
	 */
	public static DocumentModel createDescriptionObject(TextRun paraRun, TextRun parent, DocumentModel doc){
		DocumentModel tmpDoc = null;
		short[] attrs = paraRun.getCellRef();
		// SprmUtil.indexOf reports, for sprm 16362, the value later used as an attribute index; a
		// negative result means the run has no revision entry and null is returned.
		int index = SprmUtil.indexOf(attrs, 16362);
		if(index >= 0){
			// The temporary document takes the source's editor as layout engine and is seeded with
			// the source's attribute table and its full entry count before any text goes in.
			tmpDoc = newHandle(doc.getDocument().getBinder().getContext());
			((WpDocument)tmpDoc).setLayoutEngine((AttrStyleManager)doc.getEditor());
			((WpDocument)tmpDoc).setStyleTable(((WpDocument)doc).getAttrTable());
			((WpDocument)tmpDoc).initStyleTable(((WpDocument)doc).getAttrTable(), ((WpDocument)doc).getAttrTable().getCount());
			short[] attrs0 = null;
			//若是单元格标记
			short[] attrs1 = null;
			int type = AttrStyleManager.mapKind(paraRun);
			// Only the kinds 268435470, 268435469 and 268435468 load attribute sets: attrs0 at the
			// run's own attribute index and attrs1 at the 16362 index; for any other kind both
			// stay null when merged.
			if (type == 268435470 || type == 268435469 || type == 268435468){
				attrs0 = CellLookup.getAttrTable(doc).getAttrs(type, paraRun.getAttrIndex());
				attrs1 = CellLookup.getAttrTable(doc).getAttrs(type, index);
			}
			//若是单元格属性
			short[] attrs2 = null;
			// Only kind 268435470 reads the parent's cell attributes, so parent is dereferenced
			// only for that kind.
			if(type == 268435470){
				attrs2 = parent.getCellAttributes(doc);
			}
			//合并属性
			short[] attrs3 = SprmUtil.mergeCellAttrs(attrs0, attrs1, doc.getEditor(), attrs2);
			// describe receives both the merged set and the unmerged attrs1.
			String txt = SprmUtil.describe(attrs3, -1, doc, attrs1);
			//没有内容时返回null
			if(txt == null || txt.length() == 0){
				// A null or empty description means there is nothing to show; null is returned
				// rather than the half-built tmpDoc.
				txt = " ";
				return null;
			}
			// The description is inserted with a trailing '\n' through an insert built by
			// createInsert and applied with code 7.
			TextEditUtil.applyEdit(7, tmpDoc, TextEditUtil.createInsert(tmpDoc,
					null, (txt + '\n').toCharArray()), false);
		}

		return tmpDoc;
	}

	/**
	 * 判断段落是否具有被修订的描述对象
	 * @param paraRun
	 * @param parent
	 * @param doc
	 * @return
	 */
	public static boolean hasDescription(TextRun paraRun, TextRun parent, DocumentModel doc){
		// Repeats the lookup, merge and describe steps of createDescriptionObject without creating
		// a document, so the two must stay in step for true here to mean a non-null object there.
		short[] attrs = paraRun.getCellRef();
		int index = SprmUtil.indexOf(attrs, 16362);
		if(index >= 0){
			//先取表格级属性
			short[] attrs0 = null;
			//若是单元格标记
			short[] attrs1 = null;
			int type = AttrStyleManager.mapKind(paraRun);
			if (type == 268435470 || type == 268435469 || type == 268435468){
				attrs0 = CellLookup.getAttrTable(doc).getAttrs(type, paraRun.getAttrIndex());
				attrs1 = CellLookup.getAttrTable(doc).getAttrs(type, index);
			}
			//若是单元格属性
			short[] attrs2 = null;
			if(type == 268435470){
				attrs2 = parent.getCellAttributes(doc);
			}
			//合并属性
			short[] attrs3 = SprmUtil.mergeCellAttrs(attrs0, attrs1, doc.getEditor(), attrs2);
			String txt = SprmUtil.describe(attrs3, -1, doc, attrs1);
			if(txt == null || txt.length() == 0){
				return false;
			}
			return true;
		}

		return false;
	}

	
	/**
	 * 判断当前段落是否有标记的修订对象（修订提示条的描述信息）
	 * @param run
	 * @param doc
	 * @return
	 */
	public static boolean hasMarkedObject(TextRun run , DocumentModel doc){
		if(run == null){
			return false;
		}
		// Only the first revision record, attrs[0], is tested: it must be of type 17 for the
		// tracker and the run must have a description, with null passed as parent.
		AttrStyleManager set = (AttrStyleManager)doc.getEditor();
		int[] attrs = set.getRevisions(run);
		if(set.countRecords(attrs) > 0){
			if(((CommentLayout)doc.getHandler(22)).getTracker().isOfType(doc, attrs[0],
					(byte) 17)){
				if(hasDescription(run, null, doc)){
					return true;
				}
			}
		}

		// The second check applies only when the run's offset has zero type bits and is the very
		// start of its area; then the paragraph there counts if its first revision record is of
		// type 19.
		long offset = run.getStart(doc);
		if( TextEditUtil.getTypeBits(offset) == 0 && offset == doc.getAreaStart(offset)){
			attrs = set.getRevisions(doc.getParagraphAt(offset));
			if(set.countRecords(attrs) > 0){
				if(((CommentLayout)doc.getHandler(22)).getTracker().isOfType(doc, attrs[0],
						(byte) 19)){
					return true;
				}
			}
		}
		
		return false;
	}

	
	/**
	 * 绘制修订条
	 * @param revisePos
	 * @param clickPosition
	 * @param editor
	 * @param cmtEditor
	 */
	public static void drawRevisionTip(long[] revisePos , long clickPosition , TextEditor editor , TextEditor cmtEditor){
		DocumentModel doc = editor.getDocument();
		// With no precomputed position the tracker looks up the revision at clickPosition; if none
		// is found nothing is drawn.
		if(revisePos == null){
			revisePos = ((CommentLayout)doc.getHandler(22)).getTracker().findRevisionAt(doc, clickPosition);
			if(revisePos == null){
				return;
			}
		}
		// revisePos holds start, end and style id at indices 0, 1 and 2; the start doubles as the
		// position used to fetch the paragraph, leaf or line.
		long revId = revisePos[0];
		AttrStyleManager set = (AttrStyleManager)doc.getEditor();
		long reviseS = revisePos[0];
		long reviseE = revisePos[1];
		long styleId = revisePos[2];
		String txt = null;
		DocumentModel revisionDoc = cmtEditor.getDocument();
		
		// If no record matches below, time stays 0 and author empty, yet the title is still built
		// from them.
		long reviseTime = 0;
		String author = "";
		
		//若是段落修订
		if(styleId == 19){
			// Paragraph revisions describe the merge of kind 268435468 at the run's own index and
			// at its 16362 index, dated and signed by the first revision record.
			TextRun run = doc.getParagraphAt(revId);
			int[] attrs = set.getRevisions(run);
			if(set.countRecords(attrs) > 0){
				int p = SprmUtil.indexOf(run.getCellRef(), 16362);
				short[] revisedAttrs =  CellLookup.getAttrTable(doc).getAttrs(268435468, p);
				short[] currentTmpAttrs = CellLookup.getAttrTable(doc).getAttrs(268435468, run.getAttrIndex());
				short[] tmpAttrs = SprmUtil.mergeAttrs(currentTmpAttrs,revisedAttrs, set);
				txt = SprmUtil.describe(tmpAttrs, -1, doc, revisedAttrs);
				
				reviseTime = set.getRevisionTime(attrs, 0);
				author = set.getRevisionAuthor(attrs, 0);
			}
		}else if(styleId != 17){
			//若是正常的修订提示信息
			TextRun run = doc.getLeafElement(revId);
			// For other styles the records are scanned in order and the first whose value equals
			// styleId supplies text, time and author.
			int[] attrs = set.getRevisions(run);
			int size = set.countRecords(attrs);
			for(int i=0;i<size;i++){
				if(set.getRecordValue(attrs, i) == styleId){
					//若是单元格
					if(styleId == 12){
						 // Cell revisions use kind 268435470 in the same way as the paragraph
						 // branch.
						 int p = SprmUtil.indexOf(run.getCellRef(), 16362);
						 short[] revisedAttrs = CellLookup.getAttrTable(doc).getAttrs(268435470, p);
						 short[] currentTmpAttrs = CellLookup.getAttrTable(doc).getAttrs(268435470, run.getAttrIndex());
						 short[] tmpAttrs = SprmUtil.mergeAttrs(currentTmpAttrs,revisedAttrs, set);
						 txt = SprmUtil.describe(tmpAttrs, -1, doc, revisedAttrs);
					}else{
						// Any other style shows the covered text itself, reviseE - reviseS
						// characters from reviseS; a null read aborts the tip.
						DecodedText text = Reader.readText(doc, reviseS, reviseE-reviseS);
						if(text == null){
							return;
						}
						txt = text.toString();
					}
					reviseTime = set.getRevisionTime(attrs,i);
					author = set.getRevisionAuthor(attrs, i);
					break;
				}
			}

		}else{
			// Style 17 goes through the line at revId and kind 268435469.
			TextRun run = doc.getLineAt(revId);
			int[] attrs = set.getRevisions(run);
			if(set.countRecords(attrs) > 0){
				int p = SprmUtil.indexOf(run.getCellRef(), 16362);
				short[] revisedAttrs = CellLookup.getAttrTable(doc).getAttrs(268435469, p);
				short[] currentTmpAttrs = CellLookup.getAttrTable(doc).getAttrs(268435469, run.getAttrIndex());
				short[] tmpAttrs = SprmUtil.mergeAttrs(currentTmpAttrs,revisedAttrs, set);
				txt = SprmUtil.describe(tmpAttrs, -1, doc, revisedAttrs);
				
				reviseTime = set.getRevisionTime(attrs, 0);
				author = set.getRevisionAuthor(attrs, 0);
			}
		}
		//转换文本
		if(txt != null){
			txt = CurveConverter.convert(txt);
		}
		// The title is "author, formatted time " with a trailing space; author A gives "A, " then
		// the time then " ".
		String revisionTitle = author.concat(", ").concat(CommentSorter.formatTime(reviseTime)).concat(" ");
		
		//先设置提示语
		int start = 0;
		
		// Heading text uses a 9 point bold attribute set.
		AttributeSet2 set2 = new AttributeSet2();
		set.setFontSize(set2, 9);
		set.setBold(set2, true);
		((TextDocument)revisionDoc).insertString(start, revisionTitle, set2);
		// len tracks the insertion offset: after the title it grows by the label length plus one
		// for '\n', so "删除的内容:" with 6 characters adds 7 and "带格式的:" adds 6.
		int len = revisionTitle.length();
		
		// Style 1 gets the inserted label, 2 the deleted label, and every other style the
		// formatted label.
		if(styleId == 1){
			((TextDocument)revisionDoc).insertString(len, "插入的内容:" +'\n', set2);
			len = len + ("插入的内容:".length()+1);
		}else if(styleId == 2){
			((TextDocument)revisionDoc).insertString(len, "删除的内容:"+'\n', set2);
			len = len + ("删除的内容:".length()+1);
		}else{
			((TextDocument)revisionDoc).insertString(len, "带格式的:"+'\n', set2);
			len = len + ("带格式的:".length()+1);
		}
		
		// Attribute -306 is removed from set2 before the body goes in right after the label, so
		// the body is written with the reduced set.
		set2.removeAttribute(-306);
		((TextDocument)revisionDoc).insertString(len, txt, set2);
	}
	
	/**
	 * Uses the same revision lookup as drawRevisionTip but returns lines instead of editing a
	 * document: element 0 is the title plus label and '\n', the rest are wrapped pieces of the
	 * body; null when no revision is at the click or the text read fails.
	 */
	public static String[] wrapRevisionText(long[] revisePos , long clickPosition , TextEditor editor){
		DocumentModel doc = editor.getDocument();
		if(revisePos == null){
			revisePos = ((CommentLayout)doc.getHandler(22)).getTracker().findRevisionAt(doc, clickPosition);
			if(revisePos == null){
				return null;
			}
		}
		long revId = revisePos[0];
		AttrStyleManager set = (AttrStyleManager)doc.getEditor();
		long reviseS = revisePos[0];
		long reviseE = revisePos[1];
		long styleId = revisePos[2];
		String txt = null;
		
		long reviseTime = 0;
		String author = "";
		
		//若是段落修订
		if(styleId == 19){
			TextRun run = doc.getParagraphAt(revId);
			int[] attrs = set.getRevisions(run);
			if(set.countRecords(attrs) > 0){
				int p = SprmUtil.indexOf(run.getCellRef(), 16362);
				short[] revisedAttrs =  CellLookup.getAttrTable(doc).getAttrs(268435468, p);
				short[] currentTmpAttrs = CellLookup.getAttrTable(doc).getAttrs(268435468, run.getAttrIndex());
				short[] tmpAttrs = SprmUtil.mergeAttrs(currentTmpAttrs,revisedAttrs, set);
				txt = SprmUtil.describe(tmpAttrs, -1, doc, revisedAttrs);
				
				reviseTime = set.getRevisionTime(attrs, 0);
				author = set.getRevisionAuthor(attrs, 0);
			}
		}else if(styleId != 17){
			//若是正常的修订提示信息
			TextRun run = doc.getLeafElement(revId);
			int[] attrs = set.getRevisions(run);
			int size = set.countRecords(attrs);
			for(int i=0;i<size;i++){
				if(set.getRecordValue(attrs, i) == styleId){
					//若是单元格
					if(styleId == 12){
						 int p = SprmUtil.indexOf(run.getCellRef(), 16362);
						 short[] revisedAttrs = CellLookup.getAttrTable(doc).getAttrs(268435470, p);
						 short[] currentTmpAttrs = CellLookup.getAttrTable(doc).getAttrs(268435470, run.getAttrIndex());
						 short[] tmpAttrs = SprmUtil.mergeAttrs(currentTmpAttrs,revisedAttrs, set);
						 txt = SprmUtil.describe(tmpAttrs, -1, doc, revisedAttrs);
					}else{
						DecodedText text = Reader.readText(doc, reviseS, reviseE-reviseS);
						if(text == null){
							return null;
						}
						txt = text.toString();
					}
					reviseTime = set.getRevisionTime(attrs,i);
					author = set.getRevisionAuthor(attrs, i);
					break;
				}
			}

		}else{
			TextRun run = doc.getLineAt(revId);
			int[] attrs = set.getRevisions(run);
			if(set.countRecords(attrs) > 0){
				int p = SprmUtil.indexOf(run.getCellRef(), 16362);
				short[] revisedAttrs = CellLookup.getAttrTable(doc).getAttrs(268435469, p);
				short[] currentTmpAttrs = CellLookup.getAttrTable(doc).getAttrs(268435469, run.getAttrIndex());
				short[] tmpAttrs = SprmUtil.mergeAttrs(currentTmpAttrs,revisedAttrs, set);
				txt = SprmUtil.describe(tmpAttrs, -1, doc, revisedAttrs);
				
				reviseTime = set.getRevisionTime(attrs, 0);
				author = set.getRevisionAuthor(attrs, 0);
			}
		}
		//转换文本
		if(txt != null){
			txt = CurveConverter.convert(txt);
		}
		String revisionTitle = author.concat(", ").concat(CommentSorter.formatTime(reviseTime)).concat(" ");
		
		//先设置提示语
		StringBuffer buf = null;
		String retStr = null;
		
		if(styleId == 1){
			revisionTitle += "插入的内容:" +'\n';
		}else if(styleId == 2){
			revisionTitle += "删除的内容:"+'\n';
		}else{
			revisionTitle += "带格式的:"+'\n';
		}
		retStr = revisionTitle;
		ArrayList<String> retList = new ArrayList<String>();
		retList.add(retStr);
		//先按照空格格式化
		String[] tmps = txt.split(" ");
		// The body is split on single spaces into words, and the whole text is measured once with
		// UIConstants.FONT to choose a wrap width tier.
		char[] charValues = txt.toCharArray();
		// Tiers compare that total width with the screen width: 3 screens or more wraps at 3/8
		// screen width with a height cap, 2 to 3 screens at 1/5, 1 to 2 at 1/6, below one screen
		// at 1/7. A 1920 pixel screen and 5000 pixel text fall between 3840 and 5760, so lines
		// break near 384 pixels.
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int screenWidth = dim.width;
		int screenHeight = dim.height;
		FontRenderContext frc = new FontRenderContext(new AffineTransform(),true,true);
		Font font = UIConstants.FONT;
		//文字的总高度
		double height = 0;
		//文字的总宽度
		double width = 0;
		buf = new StringBuffer();
		
		//获取整段文字的总宽度和总高度
		Rectangle bound = font.getStringBounds(charValues,0,charValues.length,frc).getBounds();
		// The height of the whole text as one line serves as the per-line height in the cap.
		width = bound.getWidth();
		height = bound.getHeight();
		
		for(int i=0;i<tmps.length;i++){
			char[] tmp = tmps[i].toCharArray();
			//若是总宽度超过三个屏
			if(width >= screenWidth*3){
				//遍历tmp
				for(int j=0;j<tmp.length;j++){
					// Width is measured before the character is appended, so a line is flushed one
					// character after it reached the limit and can slightly exceed it.
					Rectangle bound0 = font.getStringBounds(buf.toString(), frc).getBounds();
					buf.append(tmp[j]);
					if(bound0.getWidth() >= (screenWidth*3)/8){
						retList.add(buf.toString());
						buf = null;
						buf = new StringBuffer();
					}
					//若是文字的高度已经超出了所要求的高度，就需要增加省略号
					if(retList.size() * height >= (screenHeight*2)/3){
						// Once lines times height reach two thirds of the screen height, the last
						// line's final character becomes "..." and wrapping stops; with height 16
						// on a 1080 pixel screen that is 720 / 16 = 45 lines, title included.
						char[] tmp0 = retList.get(retList.size()-1).toCharArray();
						StringBuffer buf0 = new StringBuffer();
						for(char c : tmp0){
							buf0.append(c);
						}
						buf0.replace(buf0.length()-1, buf0.length(), "...");
						retList.remove(retList.size()-1);
						retList.add(buf0.toString());
						break;
					}
				}
				
				// Leaves the word loop too when the cap was hit inside the character loop.
				if(retList.size() * height >= (screenHeight*2)/3){
					break;
				}
				// The space lost by split is put back after every word but the last.
				if(i != tmps.length-1){
					buf.append(' ');
				}
				
				// Look-ahead: if the room left on the current line is narrower than the next word,
				// the line is flushed trimmed so that word starts a fresh line.
				if(i < tmps.length-1
						&& ((screenWidth*3)/8 - font.getStringBounds(buf.toString(), frc).getBounds().getWidth()) < font.getStringBounds(tmps[i+1], frc).getBounds().getWidth()){
					retList.add(buf.toString().trim());
					buf = null;
					buf = new StringBuffer();
				}
			}else if(width < screenWidth*3 && width >= screenWidth*2){
				//遍历tmp
				for(int j=0;j<tmp.length;j++){
					// Same character flush as the widest tier, with a one-fifth screen limit and
					// no height cap.
					Rectangle bound0 = font.getStringBounds(buf.toString(), frc).getBounds();
					buf.append(tmp[j]);
					if(bound0.getWidth() >= screenWidth/5){
						retList.add(buf.toString());
						buf = null;
						buf = new StringBuffer();
					}
				}
				
				if(i != tmps.length-1){
					buf.append(' ');
				}
				
				if(i < tmps.length-1
						&& (screenWidth/5 - font.getStringBounds(buf.toString(), frc).getBounds().getWidth()) < font.getStringBounds(tmps[i+1], frc).getBounds().getWidth()){
					retList.add(buf.toString().trim());
					buf = null;
					buf = new StringBuffer();
				}
				
			}else if(width < screenWidth*2 && width >= screenWidth){
				//遍历tmp
				for(int j=0;j<tmp.length;j++){
					// Same flush with a one-sixth screen limit.
					Rectangle bound0 = font.getStringBounds(buf.toString(), frc).getBounds();
					buf.append(tmp[j]);
					if(bound0.getWidth() >= screenWidth/6){
						retList.add(buf.toString());
						buf = null;
						buf = new StringBuffer();
					}
				}
				
				if(i != tmps.length-1){
					buf.append(' ');
				}
				
				if(i < tmps.length-1
						&& (screenWidth/6 - font.getStringBounds(buf.toString(), frc).getBounds().getWidth()) < font.getStringBounds(tmps[i+1], frc).getBounds().getWidth()){
					retList.add(buf.toString().trim());
					buf = null;
					buf = new StringBuffer();
				}
				
			}else{
				//遍历tmp
				for(int j=0;j<tmp.length;j++){
					// Text narrower than one screen wraps at one seventh of the screen width.
					Rectangle bound0 = font.getStringBounds(buf.toString(), frc).getBounds();
					buf.append(tmp[j]);
					if(bound0.getWidth() >= screenWidth/7){
						retList.add(buf.toString());
						buf = null;
						buf = new StringBuffer();
					}
				}
				
				if(i != tmps.length-1){
					buf.append(' ');
				}
				
				if(i < tmps.length-1
						&& (screenWidth/7 - font.getStringBounds(buf.toString(), frc).getBounds().getWidth()) < font.getStringBounds(tmps[i+1], frc).getBounds().getWidth()){
					retList.add(buf.toString().trim());
					buf = null;
					buf = new StringBuffer();
				}
			}
			
		}
		//当循环结束之后再判断最后一部分字符
		if(width >= screenWidth*3){
			// The remainder after the last word is kept in the widest tier only while still within
			// the height cap; in the other tiers any non-empty remainder is added.
			if (!buf.toString().equals("") && retList.size() * height <= (screenHeight*2)/3){
					retList.add(buf.toString());
				
			}
		}else if (!buf.toString().equals("")){
			retList.add(buf.toString());
		}
		return  retList.toArray(new String[retList.size()]);
		
	}

	/**
	 * 判断当前段属性是否包含某个修订的属性
	 * @param attList
	 * @param itemRun
	 * @param type
	 * @return
	 */
	public static boolean containsType(AttrTable attList, TextRun itemRun, int type){
		// The object of kind 536870967 is fetched at the index reported for sprm 16042; anything
		// other than an int[] gives false.
		Object obj = attList.getObject(536870967, SprmUtil.indexOf(itemRun.getCellRef(), 16042));
		if(obj instanceof int[]){
			int[] tmpAttrs = (int[])obj;
			if(tmpAttrs != null){
				// Records are four ints with the type at offset 1, so a 12-element array holds
				// three records checked at indices 1, 5 and 9.
				int len = tmpAttrs.length/4;
				for(int i=0;i<len;i++){
					if(tmpAttrs[4 * i + 1] == type){
						return true;
					}
				}
			}

		}
		return false;
	}

	/**
	 * 判断此范围内是否具有修订属性
	 * @param doc
	 * @return
	 */
	public static boolean isInRange(long start, long end, DocumentModel doc){
		// Same walk as checkRangeAttr without testing comment containers.
		return checkRangeAttr(start, end, doc, false);
	}
	
	
	/** 在指定范围内查找是否具有修订起始属性，是否包含批注开窗位置并返回查到的结果 */
	public static boolean checkRangeAttr(long start, long end, DocumentModel doc,
			boolean holdCmt) {
		// Documents of app type 1 or 3 never report revision attributes here.
		if(doc.getAppType() == 1 || doc.getAppType() == 3){
			return false;
		}
		AttrStyleManager set = (AttrStyleManager)doc.getEditor();
		// The range must lie inside the area containing start; a negative start or an end beyond
		// that area gives false.
		if(start < 0 || start < doc.getAreaStart(start) || end > doc.getAreaEnd(start)){
			//若起始位置小于0或者超出所在区域，则返回
			return false;
		}
		CellCursor cursor = CellCursor.obtain(doc, start);
		CellCursor preCursor = cursor;
		TextRun cmtRun = null;
		int[] attrs = null;
		// Whether layout and table revisions are shown decides which revision types matchesAttrs
		// accepts.
		boolean layout = set.isLayoutShown((CellRef)doc);
		boolean table = set.isTableShown((CellRef)doc);
		
		long pos = end;
		// Runs are walked from start until a cursor begins at or after end.
		while(cursor != null && cursor.getStart() < pos){
			TextRun run = cursor.getRun();
			// With holdCmt, the container of the first run and each later different container
			// inside the range are tested with hasMarkedObject, and any hit returns true.
			if(holdCmt && cmtRun == null){
				cmtRun = cursor.container;
				if(hasMarkedObject(cmtRun, doc)){
					CellCursor.release(cursor);
					return true;
				}
			}
			// The first run carrying revision records decides the result through matchesAttrs;
			// runs after it are not examined.
			attrs = run!=null?set.getRevisions(run.getSource()):null;
			if (attrs != null && attrs.length > 0) {
					CellCursor.release(cursor);
					return matchesAttrs((WpDocument)doc, layout, table, attrs);
			}
			cursor = cursor.next();
			if(holdCmt && cursor != null && cmtRun != cursor.container && cursor.getStart() < pos){
				cmtRun = cursor.container;
				if(hasMarkedObject(cmtRun, doc)){
					CellCursor.release(cursor);
					return true;
				}
			}
			// preCursor keeps the last non-null cursor, because cursor is null once the walk runs
			// off the end and release needs the last one obtained.
			preCursor = cursor!=null?cursor:preCursor;
		}
		CellCursor.release(preCursor);
		return false;
	}

	private static boolean matchesAttrs(WpDocument doc, boolean layout, boolean table, int[] outerAttrs) {
		// The table must accept the record array before any type is checked.
		if (!doc.getAttrTable().accepts(outerAttrs)) {
			return false;
		}
		int size = outerAttrs.length/4;
		for (int i = 0; i < size; i++) {
			int type = outerAttrs[i*4+1];
			// Type 1 or 2 counts only when layout is shown and type 12 only when table is shown;
			// other types are skipped, so records of types 12 then 1 with only layout shown match
			// on the second.
			if (layout && (type == 1 || type == 2)) {
				return true;
			}
			if (type == 12 && table) {
				return true;
			}
		}
		return false;
	}

	/** 将给定的时间戳进行规整, 只要到精确到分的部分 */
	public static long floorToMinute(long timestamp) {
		// Integer division drops seconds and milliseconds: 125,000 ms becomes 120,000; negative
		// values round toward zero, so -30,000 becomes 0.
		return (timestamp / 60000L) * 60000L;
	}
	
	/** 返回当前时间的时间戳 */
	public static long currentMinute() {
		return floorToMinute(Calendar.getInstance().getTimeInMillis());
	}
	
	/** 
	 * 重新整理文档各区域及文本框中的表格修订属性
	 * @param doc
	 */
	public static void refreshAll(DocumentModel doc) {
		// Five fixed area start offsets are each refreshed up to the end reported for that area,
		// then every text box range; with no text boxes only the areas are processed.
		long[] banners = {0L, 0x1000000000000000L, 0x2000000000000000L, 0x4000000000000000L, 0x3000000000000000L};
		for (int i = 0; i < banners.length; i++) {
			refreshRange(doc, banners[i], doc.getAreaEnd(banners[i]));
		}
		TextContent[] bars = ShapeLayoutUtil.getTextContents(doc);
		if (bars == null)
			return;
		for (TextContent bar : bars) {
			refreshRange(doc, bar.getStartOffset(), bar.getEndOffset());
		}
	}

	private static void refreshRange(DocumentModel doc, long start, long end) {
		AttrTable set = CellLookup.getAttrTable(doc);
		DoorData ds = doc.getDocument();
		CellCursor tt = doc.createCursor(start);
		CellCursor last = tt;
		while (tt != null && tt.getStart() < end) {
			TextRun r = tt.getRun();
			short[] attrs = r.getCellRef();
			// Runs whose sprm 16363 value is above zero get an edit of kind 268435470 recorded
			// against the run's id, then have the referenced attributes copied into the slot at
			// ds.size().
			int p = SprmUtil.indexOf(attrs, 16363);
			if (p > 0) {
				int id = ((DoorObject) r).getId();
				set.recordEdit(-1, -1, -1, 268435470, id, ds.size());
				((DoorObject) r).copyAttrs(set, p, ds.size(), ds.size());
				// The 16363 entry is replaced by 16362 set to the run's id, the value
				// createDescriptionObject and drawRevisionTip later read through SprmUtil.indexOf.
				r.setAttrs(SprmUtil.setSprm(SprmUtil.remove(attrs, 16363),
						16362,
						id));
			}
			tt = tt.next();
			// last keeps the last non-null cursor so release receives a cursor after the walk
			// ends.
			last = tt != null ? tt : last;
		}
		CellCursor.release(last);
	}
	
	/**
	 * 若指定范围对应一个完整的修订区域, 返回该修订范围的起点和终点, 否则返回null.
	 * @param doc
	 * @param start
	 * @param end
	 * @return
	 */
	public static long[] getSpanKeys(DocumentModel doc, long start, long end) {
		boolean equals = false;
		TextRun tail = Searcher.findRun(doc, start, end - start);
		if (tail != null) {
			TextRun parent = tail.getContainerAt(doc, start);
			// This branch needs start and end - 1 inside the same container, which must not be of
			// container type 3.
			if (parent != null && parent.getContainerType(doc) != 3 && tail.getContainerAt(doc, end - 1) == parent) {
				// start和end位于同一个容器内
				ShapeNode node = Searcher.getShapeNode(doc, parent);
				DoorData ds = Searcher.getDoorData(doc, node);
				int l = node.getFirstRow();
				int h = node.getLastRow();
				Object et = null;
				look: {
					// The first pass checks only the first RowSpanElement of each row; one
					// starting at start leaves equals false, otherwise equals becomes true.
					for (int r = l; r <= h; r++) {
						int cells = CellLookup.getValueCount(ds, r);
						for (int k = 0; k < cells; k++) {
							et = CellLookup.getCell(ds, r, k);
							if (et instanceof RowSpanElement) {
								if (((RowSpanElement)et).getStart(doc) == start) {
									break look;
								}
								// 每行只检查第一个跨行元素
								break;
							}
						}
					}		
					// 没有以start为起点的跨行元素时, 才算作要恢复修订范围
					equals = true;
				}
				// The second pass runs only then, checking each row's last RowSpanElement for one
				// ending at end, so equals stays false only when one element starts at start and
				// one ends at end.
				if (!equals) {
					look: {
						for (int r = l; r <= h; r++) {
							int cells = CellLookup.getValueCount(ds, r);
							for (int k = cells - 1; k >= 0; k--) {
								et = CellLookup.getCell(ds, r, k);
								if (et instanceof RowSpanElement) {
									if (((RowSpanElement)et).getEnd(doc) == end) {
										break look;
									}
									// 每行只检查最后一个跨行元素
									break;
								}
							}
						}		
						// 没有以end为终点的跨行元素时, 才算作要恢复修订范围
						equals = true;
					}
				}
			} else if (tail.getSubType() == 10000) {
				// A run of subtype 10000 qualifies only when it covers exactly start to end.
				if (tail.getStart(doc) == start && tail.getEnd(doc) == end) {
					equals = true;
				}
			}
		}
		if (equals) {
			// Tracker ranges come in groups of five with the style byte at offset 2; any range of
			// style 17 or 12 cancels the result.
			Object[] references = ((CommentLayout)doc.getHandler(22)).getTracker().collectRanges(doc, start, end, true);
			if(references != null && references.length > 0){
				for(int i=0;i<references.length;i+=5){
					byte style = ((Byte)references[i + 2]).byteValue();
					//含有类型17或12的修订范围时不返回结果
					if(style == 17 || style == 12){
						equals = false;
						break;
					}
				}
			}
		}
		if (equals) {
			CellCursor tt = doc.createCursor(start);
			CellCursor last = tt;
			long pos = start;
			CellFormat set = doc.getEditor();
			TextRun it = null;
			int[] atts = null;
			// Finds the first run in the range with revision records; pos ends at that run's
			// start, taken as the end of the run before it, or start itself.
			while(tt != null && pos < end){
				TextRun run = tt.getRun();
				atts = set.getRevisions(run.getSource());
				if(atts != null){
					it = run;
					break;
				}
				pos = tt.getEnd();
				tt = tt.next();
				last = tt!=null?tt:last;
			}
			CellCursor.release(last);
			int p = 0;
			if (it != null) {
				int sizeOfRef = set.countRecords(atts);
				// 优先选择插入或删除类型的修订
				if (sizeOfRef > 1) {
					// With several records the first insert or delete record, value 1 or 2, is
					// chosen, otherwise record 0.
					if (atts != null) {
						for (int k = 0; k < sizeOfRef; k++) {
							if (set.getRecordValue(atts, k) == 2
								|| set.getRecordValue(atts, k) == 1) {
								p = k; break;
							}
						}
					}
				}
				byte style = (byte) set.getRecordValue(atts, p);
				// The tracker expands pos to the start and end of the revision of that style.
				return new long[]{((CommentLayout)doc.getHandler(22)).getTracker().getRangeStart(doc, pos, style),
						   ((CommentLayout)doc.getHandler(22)).getTracker().getRangeEnd(doc, pos, style)};
			}
		}
		// Null when the range is not a whole revision area or no run in it has revisions.
		return null;
	}
}
