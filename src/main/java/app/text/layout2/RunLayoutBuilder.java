/*
 * Splits a document range into segments and builds phonetic (pinyin) data for each one, then
 * writes the chosen readings back onto the text as run attributes. getAttributes works in three
 * passes. A character scan groups the text into int[]{offset, length, type} records; a second pass
 * caps the work at 30 steps and splits CJK text into single characters by word segmentation; a
 * fill pass appends one entry per record to six parallel vectors, and readings for polyphonic
 * characters are then chosen from context. applyAttributes takes such a TextStyleData, walks the
 * range again in record order and calls insertRun for each segment whose text still matches. The
 * vectors are instance state that every getAttributes call clears first, and onRangeChanged and
 * clearRange remove stored entries, firing undo commands while the document records.
 */
package app.text.layout2;

import emo.commonkit.font.FontUtils;
import emo.doors.DoorData;
import emo.doors.AttrTable;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.TextLeaf;
import app.attrs.AttributeSet2;
import app.attrs.Searcher;
import app.contentcontrol.ContentControls;
import app.contentcontrol.ObjectSwapAction;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.doc.layout.DefaultLayerSource;
import app.doc.layout.DocumentHelper2;
import app.editor.input.SelectionUtil;
import app.fields.FieldManager;
import app.hyperlink.LinkController;
import app.hyperlink.dialog.BorderState;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.WpDocument;
import app.quaverio.WordCounter;
import app.text.stat.format.FormatUtil;
import app.text.run.CharStyle;
import app.chart.style2.CharacterStyle;
import app.text.layout.marks.Mark;
import app.ui.shape.MarkManager;
import app.fields.CharInfo;
import g.a2.b.text.TextElement;
import g.a2.b.text.TextStyleData;
import g.a2.b.text.ToolAction;
import text.chinese.WordInfo;
import text.chinese.WordSegmenter;
import text.lookup.ShortPairTable;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.model.ViewFilter;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Layer source of kind and priority 7. prepareView turns that layer on only when the document
 * holds values under key 33, which is the same table onRangeChanged clears entries from.
 */
public class RunLayoutBuilder extends DefaultLayerSource implements AttributeStore {
	/**
	 * Every lookup goes through this model; dispose sets it to null, so methods that use it fail
	 * after dispose.
	 */
	private DocumentModel document;
	// 记录文本
	private Vector texts = new Vector();
	// 显示的文本
	private Vector displayTexts = new Vector();
	//保存候选拼音组
    private Vector candidates = new Vector();

	/**
	 * Tone code per segment, -1 when the segment has no reading; getAttributes overwrites an entry
	 * when context picks another candidate for a polyphonic character.
	 */
	private Vector codes = new Vector();
	// 记录属性
	private Vector attributes = new Vector();
	// 对应的字样样式
    private Vector styles = new Vector();

    /**
     * Character style context; its document and context info are refreshed at the top of every
     * getAttributes call, before getSkipLength passes it on to isControlRun.
     */
    private CharStyle context;
	
	public RunLayoutBuilder(DocumentModel doc){
		document = doc;
		this.context = new CharStyle();
	}

	/**
	 * Returns a TextStyleData for [start, end): the segment records, with offsets relative to
	 * start, plus the text, candidate readings, display reading, tone code, raw run attributes and
	 * phonetic style of every segment that is not a skipped unit. If the range's last character is
	 * also the last character of its section, it is left out of the scan, while tempEnd keeps the
	 * original end for the link and field checks.
	 */
	@Override
	public TextStyleData getAttributes(long start, long end) {
        AppContext2 cd = document.getAppContext();
	    context.documentInfo = cd.getEnvironment().getDocumentInfo((WpDocument) document);
        context.contextInfo = cd.getEnvironment().getContextInfo(cd);

		// attr gathers the result. spanIndex lists the texts indexes where a skipped unit lay
		// between segments. runRanges holds the absolute start of each non-skipped segment, in the
		// same order as texts.
		TextStyleData attr = new TextStyleData(0);
		Vector spanIndex = null;
		Vector runRanges = new Vector();
		
		// Start every vector empty so this call's entries begin at index 0; afterwards each
		// non-skipped segment adds exactly one element to each of them.
		texts.removeAllElements();
		displayTexts.removeAllElements();
        candidates.removeAllElements();
		codes.removeAllElements();
		attributes.removeAllElements();
        styles.removeAllElements();
        // Indexes into texts of polyphonic characters whose reading is chosen after the fill pass.
        Vector tipsMuti = new Vector();
		TextRun section = null, run = null;
		boolean hasPrevRun = false, prevItemRun = false;
		// nextSectionEnd and runEnd are exclusive bounds of the current section and run; the scan
		// reloads a section or run only when i crosses them.
		long nextSectionEnd = -1, nextRunStart = -1, runEnd = -1;
		long tempEnd = end;
		long tempLeng = end - start;
		// Example: start 10, end 20 and a section ending at 20 give end 19 and tempLeng 9, so the
		// section's final character gets no segment.
		if(document.getSection(end - 1).getEnd(document) == end) {
		    end = end - 1;
		    tempLeng = tempLeng - 1;
		}
		// Ranges longer than 30 characters collect neighbouring characters of one class into a
		// pending group; shorter ranges give most characters a record of their own.
		boolean canSplit = tempLeng > 30;
		TextElement ti = null;
		
		// Editor-side format object that answers every per-run question below: phonetic element,
		// superscript, links, fields, hidden text and so on.
		CellFormat cl = document.getEditor();
		// Each entry is {offset, length, type}: 0 for a unit skipped whole, 1 or 2 for plain text,
		// 3 for a surrogate pair, 4 for a phonetic run whose stored text does not match, or a
		// getCharType class. lastStart and lastLatStart open the two pending groups (-1 when
		// closed), and lastSuperScripts keeps one flag per entry, index for index.
		ArrayList segmentInfo = new ArrayList();
		// Becomes 1 once any type 1, 3 or 4 record, or the second pending group, is written; while
		// it stays 0 the second pass splits grouped records into single characters.
		int laststep = 0;
		int lastType = -1;
		int lastStart = -1;
		int lastLatStart = -1;
		boolean isCurSuperScript = false;
		boolean isLastSuperScript = false;
		ArrayList lastSuperScripts = new ArrayList();
		int type = 0;
		// The body moves i forward itself, past a skipped unit or run, and then steps it back by
		// one, so the header's increment completes each jump.
		for(int i=0;i<tempLeng;i++){// 分段
			char c = document.getCharAt(start+i);
			// Reload the section only at the first character or after passing the previous
			// section's end.
			if(i == 0 || start+i >= nextSectionEnd) {
			    section = document.getSection(start + i);
                nextSectionEnd = section.getEnd(document);
            }
			// On entering a new run, reload its bounds and phonetic element and ask getSkipLength
			// whether the run begins a unit that must stay whole.
			if(i == 0 || start + i >= runEnd) {
			    run = document.getLeafElement(start + i);
			    nextRunStart = document.getRunStart(start+i);
			    runEnd = document.getRunEnd(start + i);
			    ti = cl.getPinyinElement(run);
			    
			    // isLastSuperScript keeps the previous run's flag, because groups flushed at this
			    // boundary belong to that run.
			    isLastSuperScript = isCurSuperScript;
			    isCurSuperScript = cl.isSuperscript(run.getCachedAttr());
			    type = getSkipLength(cl, run, section, context, start+i, nextRunStart, ti != null, c, start, tempEnd);
                // A positive length is a unit of that many characters and -2 is a single break
                // character; both close any open group and emit a type 0 record.
                if(type > 0 || type == -2){
                    if(type == -2) type = 1;
                    
                    if(lastStart != -1){
                        segmentInfo.add(new int[]{lastStart, i-lastStart, lastType>0?lastType:2});
                        lastSuperScripts.add(Boolean.valueOf(isLastSuperScript));
                        lastStart = -1;
                    }
                    
                    if(lastLatStart != -1){
                        segmentInfo.add(new int[]{lastLatStart, i-lastLatStart, lastType>0?lastType:1});
                        lastSuperScripts.add(Boolean.valueOf(isLastSuperScript));
                        laststep = 1;
                        lastLatStart = -1;
                    }
                    
                    segmentInfo.add(new int[]{i, type, 0});
                    lastSuperScripts.add(Boolean.valueOf(isCurSuperScript));
                    lastType = 0;
                    
                    // Jump past the unit, with i-- offsetting the loop's i++. Example: i 4 and
                    // type 3 give 6 here and 7 after the increment, which is the first character
                    // after the unit.
                    i += type;
                    i--;
                    continue;
                }
			}
			
			// 是否是代理对
			boolean isSurrogate = false;
            // The pair test stays inside the current run, so a high surrogate at the run's last
            // position is handled as a single character.
            char nextChar = (char)0x0;
            if(start+i+1 < runEnd){
                nextChar = document.getCharAt(start+i+1);
            }
			if((nextChar != 0x0) && Character.isHighSurrogate(c) && Character.isLowSurrogate(nextChar)){
			    isSurrogate = true;
			}
			
			// 字样的首字:拼音与文字不符时,整段作为一个片段
			if(ti != null &&
					runEnd - nextRunStart > 1){
				// The match check happens only when the run starts inside the range; for a run
				// beginning before start, i never equals nextRunStart - start.
				if(i == nextRunStart - start){
                    if(lastStart != -1){
					segmentInfo.add(new int[]{lastStart, i-lastStart, lastType>0?lastType:2});
					lastSuperScripts.add(Boolean.valueOf(isLastSuperScript));
                    lastStart = -1;
                }
					
					if(lastLatStart != -1){
						segmentInfo.add(new int[]{lastLatStart, i-lastLatStart, lastType>0?lastType:1});
						lastSuperScripts.add(Boolean.valueOf(isLastSuperScript));
						laststep = 1;
						lastLatStart = -1;
					}
					// The run's whole text is compared, not just the part inside the range.
					String s = ((TextLeaf)run).getText();
					if(!matchesText(s,ti.getText())){
						segmentInfo.add(new int[]{i,s.length(),4});
						lastSuperScripts.add(Boolean.valueOf(isCurSuperScript));
						// After jumping past the run, stop if that reaches the shortened end;
						// otherwise undo the coming increment.
						i = i+s.length();
						laststep = 1;
						lastType = 4;
						if(i >= end - start)
							break;
						i--;
						continue;
					}
				}
			}
			
			
			
			// Characters inside a run are checked as well; for them getSkipLength still measures
			// run-based units from the run's start and can flag a revision character or a break
			// character.
			type = getSkipLength(cl,run, section, context, start+i, nextRunStart, ti != null, c, start, tempEnd);

			if(type > 0 || type == -2){
				if(type == -2) type = 1;
                    
				if(lastStart != -1){
					segmentInfo.add(new int[]{lastStart, i-lastStart, lastType>0?lastType:2});
					lastSuperScripts.add(Boolean.valueOf(isLastSuperScript));
					lastStart = -1;
				}
				
				if(lastLatStart != -1){
					segmentInfo.add(new int[]{lastLatStart, i-lastLatStart, lastType>0?lastType:1});
					lastSuperScripts.add(Boolean.valueOf(isLastSuperScript));
					laststep = 1;
					lastLatStart = -1;
				}
				
				segmentInfo.add(new int[]{i, type, 0});
				lastSuperScripts.add(Boolean.valueOf(isCurSuperScript));
				lastType = 0;
				
				i += type;
				i--;
			}else{
				// Not a unit, so classify the character: classes 24, 21 and 20 may be grouped, 25
				// always gets a record of its own, and class 0 goes to the second group or to
				// single records.
				int ltype = getCharType(c,isCurSuperScript);
				if(ltype == 24 || ltype == 21 || ltype == 20){
					if(lastLatStart != -1){
						segmentInfo.add(new int[]{lastLatStart, i-lastLatStart, lastType>0?lastType:1});
						lastSuperScripts.add(Boolean.valueOf(isLastSuperScript));
						laststep = 1;
						lastLatStart = -1;
					}
					
					// In a run with a phonetic element each character is its own type 1 record, so
					// it can carry its own reading.
					if(ti != null){
						if(lastStart != -1){
							segmentInfo.add(new int[]{lastStart, i-lastStart, lastType>0?lastType:2});
							lastSuperScripts.add(Boolean.valueOf(isLastSuperScript));
							lastStart = -1;
						}
						
						segmentInfo.add(new int[]{i, 1, 1});
						lastSuperScripts.add(Boolean.valueOf(isCurSuperScript));
						lastType = 1;
						laststep = 1;
					}else{
						// A change of class closes the open group first. Example with canSplit:
						// 'ab(' opens a 24 group at 'a', then '(' of class 21 writes {0,2,24} and
						// opens its own group at 2.
						if(ltype != lastType){
						    if(lastStart != -1){
		                        segmentInfo.add(new int[]{lastStart, i-lastStart, lastType>0?lastType:2});
		                        lastSuperScripts.add(Boolean.valueOf(isLastSuperScript));
		                        lastStart = -1;
		                    }
						}
						if(canSplit){
							lastStart = lastStart==-1?i:lastStart;
							lastType = ltype;
						}else{
    						// Short ranges: one record per character, and no group stays open.
    						segmentInfo.add(new int[]{i, 1,ltype});
    						lastSuperScripts.add(Boolean.valueOf(isCurSuperScript));
    						lastType = ltype;
    						lastStart = -1;
						}
					}
				}else if(ltype == 25){
					// Class 25 characters close both groups but never open one.
					if(lastLatStart != -1){
						segmentInfo.add(new int[]{lastLatStart, i-lastLatStart, lastType>0?lastType:1});
						lastSuperScripts.add(Boolean.valueOf(isLastSuperScript));
                		laststep = 1;
						lastLatStart = -1;
						}
					if(ltype != lastType && lastStart != -1){
						segmentInfo.add(new int[]{lastStart, i-lastStart, lastType>0?lastType:2});
						lastSuperScripts.add(Boolean.valueOf(isLastSuperScript));
                		lastStart = -1;
						}
					
					if(ti != null){
						
						segmentInfo.add(new int[]{i, 1, 1});
						lastSuperScripts.add(Boolean.valueOf(isCurSuperScript));
                		laststep = 1;
						lastType = 1;
					}else{
						segmentInfo.add(new int[]{i, 1, ltype});
						lastSuperScripts.add(Boolean.valueOf(isCurSuperScript));
                		lastType = ltype;
						lastStart = -1;
					}
				}else{

					// Class 0 characters, which include ideographs, close the first group; with
					// canSplit they extend the second group, which is later written as type 1.
					if(lastStart != -1){
    					segmentInfo.add(new int[]{lastStart, i-lastStart, lastType>0?lastType:2});
    					lastSuperScripts.add(Boolean.valueOf(isLastSuperScript));
        				lastStart = -1;
    				}
					
					if(canSplit){
						lastLatStart = lastLatStart==-1?i:lastLatStart;
						lastType = 1;
					}else if(isSurrogate){
						if(ti == null){
						    segmentInfo.add(new int[]{i, 2, 3});
						    lastSuperScripts.add(Boolean.valueOf(isCurSuperScript));
							laststep = 1;
							lastType = 3;
							i++;
						}else{
						    segmentInfo.add(new int[]{i, 1, 1});
						    lastSuperScripts.add(Boolean.valueOf(isCurSuperScript));
							laststep = 1;
							lastLatStart = -1;
							lastType = 1;
						}
					}else{
					    // Any other class 0 character in a short range is a single type 1 record.
					    segmentInfo.add(new int[]{i, 1, 1});
					    lastSuperScripts.add(Boolean.valueOf(isCurSuperScript));
						laststep = 1;
						lastLatStart = -1;
						lastType = 1;
					}
				}

				
			}
				
			
		}
		// Flush groups still open at the end; their length reaches the shortened end, and both
		// take the flag of the last run seen.
		if(lastStart != -1){
			segmentInfo.add(new int[]{lastStart, (int)(end - start - lastStart), (lastType>0?lastType:2)});
		    lastSuperScripts.add(Boolean.valueOf(isCurSuperScript));
		}
		if(lastLatStart != -1){
			segmentInfo.add(new int[]{lastLatStart, (int)(end - start - lastLatStart), (lastType>0?lastType:1)});
			lastSuperScripts.add(Boolean.valueOf(isCurSuperScript));
			laststep = 1;
		}
		
        Object content = null;
        int segmentCount = segmentInfo.size();
        int stepCount = 0;
        // Second pass: rewrite segmentInfo into secondSegments, counting a step for each record or
        // word written and stopping once 30 steps are reached. Type 0 records are copied without
        // counting.
        ArrayList secondSegments = new ArrayList();
        int sts[];
        ArrayList wordList = null;
        for (int n = 0; n < segmentCount && stepCount < 30; n++) {
            sts = ((int[]) segmentInfo.get(n));
            if(sts[2] == 0){
                secondSegments.add(sts);
            }else if ((sts[2] == 2)
                    || (sts[2] == 20)
                    || (sts[2] == 21)
                    || (sts[2] == 24)
                    || (sts[2] == 25)){

                // Groups are split into single type 2 characters only when no type 1 record
                // exists; for example a grouped {0,3,24} becomes {0,1,2}, {1,1,2}, {2,1,2}.
                if(laststep == 0 && sts[1] > 1){
                    int newStart = sts[0];
                    for(int j=0; j<sts[1]; j++){
                        secondSegments.add(new int[]{newStart, 1, 2});
                        newStart += 1;
                        stepCount+=1;
                        if(stepCount >= 30){
                            break;
                        }
                    }
                }else{
                    secondSegments.add(sts);
                    stepCount+=1;
                }
             }else if(sts[2] == 3){
                // A surrogate pair keeps its length of two but continues as type 1.
                secondSegments.add(new int[]{sts[0], sts[1], 1});
                stepCount+=1;
             }else if(sts[2] == 4){
                 // A mismatched phonetic run is split per character: the first keeps type 4, which
                 // the fill pass gives the run's stored text and the first character's readings,
                 // and the rest become type 5, which get no reading.
                 int a = sts[0];
                 for(int i = 0; i < sts[1]; ++i){
                     secondSegments.add(new int[]{a, 1, i==0?4:5});
                     a += 1;
                     stepCount += 1;
                     if(stepCount >= 30){
                         break;
                     }
                 }
                 if(stepCount >= 30){
                     break;
                 }
             }else if(sts[2] == 1 || sts[2] == 12 || sts[2] == 13){
                // Multi-character text starting with a CJK character (judged with that record's
                // superscript flag) is split by the WordSegmenter into single type 1 characters.
                // The step count grows per word, not per character, and characters of words past
                // the cap are not added.
                String str2 = document.getString(start + sts[0], sts[1]);
                if(str2.length() > 1
                    && isCjkChar(str2.charAt(0),((Boolean)lastSuperScripts.get(n)).booleanValue())){
                    if(wordList == null){
                        wordList = new ArrayList();
                    }else{
                        wordList.clear();
                    }
                    
                    // The segmenter is built once, on first need, and kept in the static
                    // SelectionUtil.pageCache for later calls.
                    if(SelectionUtil.pageCache == null){
                        SelectionUtil.pageCache = new WordSegmenter(cd);
                    }
                    wordList = SelectionUtil.pageCache.segment(str2, true);
                    
                    int size = wordList.size();
                    // newStart is absolute; each record stores it relative to start again.
                    long newStart = start + sts[0];
                    for(int i = 0; i < size; ++i){
                        WordInfo wi = (WordInfo)wordList.get(i);
                        String word = wi.getWord();
                        
                        for(int j = 0; j < word.length(); ++j){
                            secondSegments.add(new int[]{(int)(newStart - start), 1, 1});
                            newStart += 1;
                        }
                        stepCount += 1;
                        if(stepCount >= 30){
                            break;
                        }
                    }
                }else{
                    secondSegments.add(sts);
                    stepCount+=1;
                }
                
            }
        }
        // Third pass: fill the parallel vectors, one entry per non-skipped record, and remember
        // the first run and section for the style below.
        int step2Count = secondSegments.size();
        TextRun firstRun = null, firstSection = null;

        for (int n = 0; n < step2Count; n++) {
            sts = (int[]) secondSegments.get(n);
            // A skipped unit marks the result as split once text comes before it. The first
            // skipped unit after text stores the current texts size in spanIndex, and the
            // neighbour search below stops there. The last test compares the record index n with
            // the shortened length end - start.
            if (sts[2] == 0) {
                if (texts.size() > 0 && hasPrevRun == false) {
                    hasPrevRun = true;
                }
                if (hasPrevRun == true && attr.isSplit() == false) {
                    attr.setSplit(true);
                }
                if (prevItemRun == false && n != 0 && n != (tempEnd - tempEnd + (end - start))) {
                    if (spanIndex == null) {
                        spanIndex = new Vector();
                    }
                    spanIndex.add(new Integer(texts.size()));
                }
                prevItemRun = true;
            } else {
                String str1 = document.getString(start + sts[0], (int) sts[1]);
                TextRun textRun = document.getLeafElement(start + sts[0]);
                TextElement item = cl.getPinyinElement(textRun);
                if(firstRun == null) {
                    firstRun = textRun;
                    firstSection = document.getSection(start + sts[0]);
                }
                if (hasPrevRun == true && attr.isSplit() == false) {
                    attr.setSplit(true);
                }
                prevItemRun = false;
                // Type 2 and type 5 get placeholder entries without a reading; type 4 shows the
                // run's stored phonetic text with the first character's readings as candidates;
                // every other type gets computed readings from addCandidates.
                if (sts[2] == 2) {
                    addText(str1,textRun, item);
                } else if (sts[2] == 4) {
                    texts.addElement(str1);
                    String str4 = item.getText();
                    String[] str5 = PinyinUtil.getReadings(str1.charAt(0), true);
                    candidates.addElement(str5);
                    displayTexts.addElement(str4);
                    // Code -1 marks the stored text as having no computed tone.
                    codes.addElement(-1);
                    attributes.addElement(textRun.getRawAttributes(document).clone());
                    styles.addElement(item);
                } else if(sts[2] == 5){
                    addText(str1,textRun, item);
                } else {
                    texts.addElement(str1);
                    addCandidates(attr, texts.size() - 1, start + sts[0],
                            tipsMuti, textRun, item);
                }
                // Kept in step with texts so the polyphonic pass can map a segment index back to
                // its document position.
                runRanges.add(start + sts[0]);
            }
        }

        // 设置字样的首字属性
        if (firstRun != null) {

            // The first non-skipped run supplies the font, size, alignment, offset and colour that
            // later insertRun calls fall back on.
            boolean effective = false;
            TextElement textElement = cl.getPinyinElement(firstRun.getCachedAttr());
            // 此字样是否有效,如果字样为空，则不算一个有效字样
            if (textElement != null && textElement.getText() != null && !textElement.getText().equals("")) {
                effective = true;
                // 第一个字的样式。后续对这个文字进行处理时，需要用到这个字样的设置
                // 指定字号和字体
                attr.setFontName(textElement.getFontName(CellLookup.getAttrTable(document)));
                attr.setFontSize(textElement.getFontSize(CellLookup.getAttrTable(document)));
                short p = textElement.getAlignment();
                // Alignment values 1 and 2 are kept; any other value becomes 0.
                attr.setAlignment((p == 1 || p == 2) ? p : 0);
                attr.setOffset(textElement.getOffset());
                attr.setColor(textElement.getColor(CellLookup.getAttrTable(document)));
            }
            // The resolved character style is stored in every case, even when the phonetic element
            // already supplied the font.
            CharacterStyle attrChar = FormatUtil.resolve(cl, new CharacterStyle(), firstRun, firstSection);
            attr.setCharacterStyle(attrChar);
            // 字号字体 属性是否已经有效
            if (!effective && attrChar.getDisplayFontName() != null) {
                attr.setFontName(attrChar.getDisplayFontName());
            }
            // Without a stored size, take the resolved character size, or the editor's size when
            // that is -1, and halve it; e.g. 24 becomes 12.
            if (attr.getFontSize() == 0) {
                float fontSize = attrChar.getFontSize();
                if(fontSize == -1) {
                    fontSize = cl.getFontSize(firstRun, firstSection);
                    attrChar.setFontSize(fontSize);
                }
                attr.setFontSize(fontSize / 2);
            }
        }

        // Each polyphonic character is tried first against its sentence context; only if that
        // picks a reading other than the first is the choice refined with up to four neighbouring
        // ideographs on each side.
        int count = tipsMuti.size();
        int segIndex = 0;
        if (count > 0) {
            // 处理多音词
            for (int i = 0; i < count; i++) {
                segIndex = ((Integer) tipsMuti.get(i)).intValue();
                String text = (String) texts.get(segIndex);
                
                char c = 0;
                // A lone one-character segment keeps its default reading.
                if (text.length() < 2 && texts.size() == 1) {
                    continue;
                }
                c = text.charAt(0);
                int involCode = -1;
                
                StringBuffer buf = new StringBuffer();
                boolean isNoPolyword = true;
                long selStart = (Long)runRanges.get(segIndex);
                long paraStart = SelectionUtil.getParagraphStart(cd, document, selStart);
                long paraEnd = SelectionUtil.getParagraphEnd(cd, document, selStart);
                // The sentence around the character, bounded by its paragraph; an empty span skips
                // the sentence step, and the neighbour step then does not run either.
                long[] sectionCut = SelectionUtil.getSentenceRange(cd, document, paraStart, paraEnd, selStart);
                
                // Context is the sentence text before the character, a '~' marker, then the
                // following characters that are contiguous segments. Example: selStart 100 with
                // next segments at 101, 102 and 105 gives ref 2, so only characters 101 and 102
                // follow the marker.
                if(sectionCut[0] < sectionCut[1]){
                    if(sectionCut[0] < selStart){
                        String str2 = document.getString(sectionCut[0], selStart - sectionCut[0]);
                        buf.append(str2);
                    }
                    
                    buf.append("~");
                    
                    if(sectionCut[1] > selStart + 1){
                        int len = (int)(sectionCut[1] - selStart);
                        int ref = 0;
                        int size2 = runRanges.size();
                        for (int k = 1; k < len; k++) {
                            if (segIndex + k < size2 && (Long)runRanges.get(segIndex + k) == selStart + k) {
                                ref++;
                            } else {
                                break;
                            }
                        }
                        
                        String str2 = document.getString(selStart + 1, ref);
                        buf.append(str2);
                    }
                    
                    // A positive index selects candidates[index] as display text and takes its
                    // tone code; 0 keeps the first reading that addCandidates set.
                    involCode = PinyinUtil.selectReading(c, buf.toString());
                    if(involCode > 0){
                        isNoPolyword = false;
                        String[] strs = (String[]) candidates.get(segIndex);
                        int code = PinyinUtil.getToneCode(strs[involCode]);
                        displayTexts.setElementAt(strs[involCode],segIndex);
                        codes.setElementAt(code,segIndex);
                    }
                    // Empty the buffer so the neighbour context is built from scratch.
                    buf.delete(0, buf.length());
                }
                
                if(!isNoPolyword){
                    // 根据前后相邻的汉字确定读音
                    int count2 = 0;
                    if(segIndex - 1 >= 0){                 
                    for (int j = segIndex - 1; j >= 0; j--) {
                        // When a skipped unit occurred, a spanIndex entry marks a boundary the
                        // gathered context does not cross, looking backwards here and forwards
                        // below.
                        if (hasPrevRun == true && spanIndex.contains((Integer) (j + 1))) {
                            break;
                        }
                        char tempChar = ((String)texts.get(j)).charAt(0);
                        if(PinyinUtil.isHanzi(tempChar)){
                            buf.insert(0, tempChar);
                        } else {
                            break;
                        }
                        count2++;
                        // count2 > 3 stops after four characters on each side; a non-ideograph
                        // stops the search at once.
                        if (count2 > 3)
                            break;
                    }
                }
                    count2 = 0;
                    buf.append(("~"));
                    int size = texts.size();
                    for (int j = segIndex + 1; j < size; j++) {
                        if (hasPrevRun == true && spanIndex.contains((Integer) j)) {
                            break;
                        }
                        char tempChar = ((String)texts.get(j)).charAt(0);
                        if(PinyinUtil.isHanzi(tempChar)){
                            buf.append(tempChar);
                        } else {
                            break;
                        }
                        count2++;
                        if (count2 > 3)
                            break;
                    }
                    
                    String str1 = buf.toString();
                    involCode = 0;
                    // For this one character the choice depends on the next segment's tone code:
                    // index 1 when text follows the marker and that code is 4, otherwise index 0.
                    if(c == '\u4e0d'){
                        //获取拼音组,只取一种发音
                        char[] str3 = str1.toCharArray();
                        int len3 = str3.length;
                        boolean bu = str1.indexOf("~")<(len3-1);
                        if(bu && codes.size() > segIndex+1){
                            int snt = ((Integer)codes.get(segIndex + 1)).intValue();
                            involCode = snt==4?1:0;
                        }
                    }else{
                        // Every other character goes through selectReading with the neighbour
                        // context.
                        involCode = PinyinUtil.selectReading(c, str1);
                    }
                    if (involCode > 0) {
                            String[] strs = (String[]) candidates.get(segIndex);
                            int code = PinyinUtil.getToneCode(strs[involCode]);
                            displayTexts.setElementAt(strs[involCode],segIndex);
                            codes.setElementAt(code,segIndex);
                    }
                }
            }
        }

        // Hand the records and vectors to the result; applyAttributes reads them back through the
        // matching getters.
        attr.setSegments(secondSegments);
        attr.setTexts(texts);
        attr.setDisplayTexts(displayTexts);
        attr.setCandidates(candidates);
        attr.setCodes(codes);
        attr.setRunAttributes(attributes);
        attr.setStyles(styles);
        attr.setFormat(cl);
        attr.setSpanIndex(spanIndex);
		return attr;
	}

	/**
	 * Returns a grouping class: 24, 21, 20 or 25 from the range tests, in that order, then the
	 * switch list, otherwise 0. A range test wins over the switch, so a character listed in both
	 * gets its range class. Example: 'a' gives 24 and '(' gives 21, while the apostrophe misses
	 * every range and gets 20 from the switch.
	 */
	private int getCharType(char c, boolean isSurScriptStyle) {
		if((c>=0x61 && c<=0x7a) || (c>=65 && c<=90) || (c>=0x30 && c<=0x39) 
				|| (c>=0x037B && c<=0x037D) || (c>=0x03F7 && c<=0x0400)){
			return 24;//英文字母及数字
		}else if((c>=33 && c<=38) || (c>=40 && c<=47) || (c>=58 && c<=64)
				|| (c>=91 && c<=96) || (c>=123 && c<=126) || (c>=0x0384 && c<=0x0385)
				|| (c>=0x1FFD && c<=0x1FFE)|| (c>=0x2090 && c<=0x2094)|| (c>=0x20A0 && c<=0x20B5)
				|| (c>=0xFE10 && c<=0xFE19)){
			return 21;//特殊符号
		}else if((c>=0x00A2 && c<=0x00A5) || (c>=0x0401 && c<=0x040F)
				|| (c>=0x2190 && c<=0x2199) || (c>=0x221D && c<=0x221F)
				|| (c>=0x2227 && c<=0x222B) || (c>=0x2234 && c<=0x2237)
				|| (c>=0x2264 && c<=0x2267)|| (c>=0x2C60 && c<=0x2C6D)
				|| (c>=0x2C71 && c<=0x2C77)|| (c>=0xFE30 && c<=0xFE32)
				|| (c>=0xFE33 && c<=0xFE44)|| (c>=0xFE49 && c<=0xFE52)
				|| (c>=0xFE54 && c<=0xFE57)|| (c>=0xFE59 && c<=0xFE66)
				|| (c>=0xFE68 && c<=0xFE6B)|| (c>=0xFE02 && c<=0xFE0E)){
			return 20;//数学符号
		}else if((c>=0x00A7 && c<=0x00A8) || (c>=0x2013 && c<=0x2026)
				|| (c>=0x215B && c<=0x215E) || c==0x2010 || c==0x203E || c==0xFF01){
			return 25;//连字符
		}
		switch (c) {
		case 0x0027:
		case 0x0387:
		case 0x03F6:
		case 0x2030:
		case 0x2032:
		case 0x2033:
		case 0x203B:
		case 0x20AC:
		case 0x2103:
		case 0x2105:
		case 0x2109:
		case 0x2113:
		case 0x2116:
		case 0x2117:
		case 0x2121:
		case 0x2122:
		case 0x2126:
		case 0x212E:
		case 0x214D:
		case 0x214E:
		case 0x2184:
		case 0x21A8:
		case 0x2202:
		case 0x2206:
		case 0x2208:
		case 0x220F:
		case 0x2211:
		case 0x2212:
		case 0x2215:
		case 0x2219:
		case 0x221A:
		case 0x2220:
		case 0x2223:
		case 0x2225:
		case 0x222E:
		case 0x223D:
		case 0x2248:
		case 0x224C:
		case 0x2252:
		case 0x2260:
		case 0x2261:
		case 0x226E:
		case 0x226F:
		case 0x2295:
		case 0x2299:
		case 0x22A5:
		case 0x22BF:
		case 0x2312:
			return 20;
		case 0x005B:
		case 0x005D:
		case 0x00A1:
		case 0x00A6:
		case 0x0374:
		case 0x0375:
		case 0x037A:
		case 0x037E:
		case 0x2012:
		case 0x2022:
		case 0x2034:
		case 0x2039:
		case 0x203A:
		case 0x203C:
		case 0x2044:
		case 0x205E:
		case 0x20F0:
		case 0x2EA7:
			return 21;
		case 0x0386:
		case 0x207F:
		case 0x3010:
		case 0x3011:
			return 24;
		default:
			return 0;
		}
	}

    /**
     * 是否是中日韩文字
     */
    public static boolean isCjkChar(char ch,boolean isSurScriptStyle){
        
        // Wide characters, as WordCounter.isWideChar reports them, count only when the superscript
        // flag is set. Other characters count when they fall in one of the listed ranges and are
        // not one of the excluded code points.
        if(WordCounter.isWideChar(ch)){
            if(isSurScriptStyle)
                return true;
        }
        else if((ch >= 0x2000 && ch <= 0x2ffb)
                 || (ch > 0x3000 && ch <= 0x303f)
                 || (ch >= 0x3041 && ch <= 0x3129)
                 || (ch >= 0x3220 && ch <= 0x4db5)
                 || (ch >= 0x4e00 && ch <= 0xe864)
                 || (ch >= 0xf92c && ch <= 0xfa29)
                 || (ch >= 0xfe30 && ch <= 0xfe44)
                 || (ch >= 0xfe49 && ch <= 0xfe6b)
                 || ch == 0xff2f 
                 || ch == 0x33a1
                 || (ch >= 0xff00 && ch <= 0xffef)
                 || (ch >= 0xfe50 && ch <= 0xfe6b)){
            
            // 把个别字符过滤掉
            if( ch != 0x2013 && ch != 0x2014 && ch != 0x200c  && ch != 0x2022
                    &&ch != 0x20aa && ch != 0x263a && ch != 0x2e17
                    && (ch < 0x2c60 || ch > 0x2c6d)
                    && (ch < 0x2c71 || ch > 0x2c77)){
                return true;
            }
        }
        return false;
    }
	
// 文本处理
	private int getSkipLength(CellFormat parentAttr,TextRun run,TextRun section,CharStyle context,long pos,long nextRunStart,boolean isPro,char c,long start,long tempEnd) {
		// Tells the scan how far the unit at pos reaches: a positive count for a link, a field or
		// a run kept whole, -2 for a break character, -1 for an ordinary character. The checks run
		// in order and the first match wins, so a hidden run that is also a field is measured as
		// the field. Run-based lengths are measured from the run's start nextRunStart, not from
		// pos.
		int nlen = 1;
		
		//处理超链接
		BorderState bs = parentAttr.getImageStyle(run);
		// A link is one unit only when the range covers it fully: the link must end by tempEnd and
		// start at or after start. Example: a link 12..18 in range 10..20 gives 18 - pos.
		if((bs != null && start<=nextRunStart)){
		    LinkController l = (LinkController)document.getHandler(4);
		    long runEnd = l.getLinkEnd(nextRunStart,nextRunStart,nextRunStart);
		    if(!(tempEnd<runEnd)){
		        long l2 = l.getLinkStart(nextRunStart, nextRunStart);
		        if(!(l2<start)){
                    nlen = (int)(runEnd-pos);
                    return nlen;
		        }
		    }
		}
		
		//处理域
		if (start <= nextRunStart && parentAttr.hasField(run)) {
			FieldManager fm = (FieldManager)document.getHandler(5);
			CharInfo fo = null;
			fo = fm.findField(pos, true);
			if (fo != null) {
				
				long fieldStart = fo.getStart(document);
				long fieldEnd = fo.getEnd(document);
				if (fieldStart >= nextRunStart) {
					nlen = (int) (fieldEnd - pos);
					return nlen;
				}
				if ((start <= fo.getContentStart(document)) && (tempEnd >= fieldEnd - 1)) {
					nlen = (int) (fieldEnd - pos);
					return nlen;
				}
			}
		}
				
		//照排需要数字保持在一起
		if(!isPro && parentAttr.isKeepTogether(run)){
			nlen = (int)(document.getRunEnd(nextRunStart)-nextRunStart);
			return nlen;
		}

		//各种修订标记
		if(parentAttr.getRevisionType(run) > 0){
			return nlen;
		}else if(start<=nextRunStart && parentAttr.isObjectRun(run)){
			nlen = (int)(document.getRunEnd(nextRunStart)-nextRunStart);
			return nlen;
		}else if(parentAttr.getObjectType(run)>0){
			nlen = (int)(document.getRunEnd(nextRunStart)-nextRunStart);
			return nlen;
		}else if(FontUtils.isSymbol(parentAttr.getSymbol(run))){
			nlen = (int)(document.getRunEnd(nextRunStart)-nextRunStart);
			return nlen;
		}else if(parentAttr.getEmphasisType(run)!=0){
            nlen = (int)(document.getRunEnd(nextRunStart)-nextRunStart);
            return nlen;
        }else if(parentAttr.isHidden(run)){
			nlen = (int)(document.getRunEnd(nextRunStart)-nextRunStart);
			return nlen;
		}else if(isBreakChar(c)){
			return -2;
		}
		
		//处理域或控制码
		if(parentAttr.isControlRun(run, section,context,false)){
			nlen = (int)(document.getRunEnd(nextRunStart)-nextRunStart);
			return nlen;
		}
		return -1;	
		
		
	}

	// 控制字符、空白及标点，单独成段
	private boolean isBreakChar(char c) {
		// Includes tab, line and page control codes, ASCII space, no-break space and ideographic
		// space, plus the ASCII marks ! , . ; and :.
		switch(c){
		case 1:
		case 2:
		case 5:
		case 6:
		case 8:
		case 20:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 15:
		case 0x0020:
		case 0x3000:
		case 0x00A0:
		case 0x03F5:
		case 0x0021:
		case 0x002c:
		case 0x002e:
		case 0x003b:
		case 0x003a:
			return true;
			default:
				return false;
		}
	}

	/**
	 * 向Vector中添加候选词组列表
	 *
	 */
	private void addCandidates(TextStyleData attr,int segIndex,long runStart,Vector tipsMuti,TextRun run,TextElement textElement){
		//取拼音字信息
		char c = ((String)texts.elementAt(segIndex)).charAt(0);
        // 取拼音组，只取正确的声调
        String[] strs = PinyinUtil.getToneReadings(c, true);
        
        // 首个拼音组为要显示拼音组    
        int len = 0;
        // Readings come from getToneReadings for the segment's first character; when there are
        // none, strs stays null, len 0 and dCode -1.
        if (strs != null) {
            len = strs.length;
        }
        
        int dCode = -1;// 显示拼音字的拼音编码
        for (int j = 0; j < len; j++) {
            // Each reading ends in a tone digit: 'u:' becomes ü, the digit becomes the code, and
            // applyTone rebuilds the marked form. Example: a reading ending in '3' gives code 3,
            // and the first reading's code becomes dCode.
            strs[j] = strs[j].replaceAll("u:", "\u00fc");
           
            // 保存拼音编码
            int code = 0;
            int length = strs[j].length();
            code = strs[j].charAt(length - 1) - 48;
            if (j == 0) {
                dCode = code;
            }
            // 去掉编码数字
            strs[j] = strs[j].substring(0, length - 1);
            strs[j] = PinyinUtil.applyTone(strs[j], code);
            
        }
        // Candidates are kept even when a stored reading wins, so the polyphonic pass and
        // applyAttributes can index them.
        candidates.addElement(strs);// 缓存候选拼音组
        // 判断是否有已经修饰过的拼音字
        if (textElement != null && textElement.getText() != null
                && !textElement.getText().equals("")
                && ((TextLeaf)run).getMode() == 1) {
            // 多音字修饰字样
            String strNatural = PinyinUtil.formatPinyin(textElement.getText(), textElement.getCode());
            // When the run's mode is 1 and it has non-empty phonetic text, that text, formatted
            // with its stored code, is shown, and the character is not queued for context choice.
            displayTexts.addElement(strNatural);// 缓存拼音字
            codes.addElement(textElement.getCode());// 缓存拼音编码
        } else {
            // 缓存正确拼音字
            displayTexts.addElement(strs == null ? "" : strs[0]);
            // 缓存拼音编码
            codes.addElement(dCode);
            // 记录多音字位置
            if (tipsMuti != null && strs != null && strs.length > 1) {
                // Only characters with more than one reading that isPolyphonic also accepts are
                // queued in tipsMuti.
                if (PinyinUtil.isPolyphonic(c)) {
                    tipsMuti.add(Integer.valueOf(segIndex));
                }
            }
        }
        attributes.addElement(run.getRawAttributes(document).clone());// 缓存属性
        styles.addElement(textElement);// 缓存字样
	}
	
	/**
	 * Adds a segment without a reading (null candidates, empty display text, code -1) and keeps
	 * all six vectors the same length; the empty display text later makes insertRun clear any
	 * phonetic element there.
	 */
	private void addText(final String s1, TextRun run, TextElement item) {
        texts.addElement(s1);
        candidates.addElement(null);
        displayTexts.addElement("");
        codes.addElement(-1);
        attributes.addElement(run.getRawAttributes(document).clone());
        styles.addElement(item);
    }
	
    /**
     * Writes the readings of attr onto [start, end). The vectors and records are taken from attr,
     * positions are walked in record order, and entries are consumed from the front of the
     * vectors. A segment is written only if the document text at its position still equals the
     * text kept in snapshotData; otherwise its record is consumed but its entry stays. A null attr
     * does nothing.
     */
    @Override
    public void applyAttributes(final TextStyleData attr, final long start, final long end) {
        if (attr == null) {
            return;
        }
        texts = attr.getTexts();
        displayTexts = attr.getDisplayTexts();
        codes = attr.getCodes();
        attributes = attr.getRunAttributes();
        styles = attr.getStyles();
        
        ArrayList secondSegments = attr.getSegments();
        int segmentLen = texts.size();
        // Copy the texts first, because the vectors shrink as segments are written while
        // snapshotData stays indexable by textIndex.
        String[] snapshotData = new String[segmentLen];
        texts.copyInto(snapshotData);
        // Exactly one text longer than one character is applied as a single run: the range is
        // cleared first and, unless attr is split, one insertRun call covers the whole text and
        // the method returns.
        boolean setSpecailItem = false;
        if (segmentLen == 1) {
            if (snapshotData[0].length() > 1) {
                setSpecailItem = true;
            }
        }
        long sectionEnd = -1,runEnd = -1;
        int textIndex = 0;
        TextRun section = null;
        if(setSpecailItem) {
            clearRange(start, end - start);
        }
        int steps = 0;
        AttrTable attrTable = document.getAttrTable();
        boolean preRun = attr.hasFont();
        CellFormat form = document.getEditor();
        // texts shrinks as segments are written, and the loop ends early once it is empty.
        for (int i = 0; i < end - start; i++) {
            if (texts.isEmpty()) {
                break;
            }
            long pos = start + i;
            
            if (i == 0 || pos >= runEnd) {
                runEnd = document.getRunEnd(pos);
            }
            if(i  == 0 || pos >= sectionEnd) {
                section = document.getSection(pos);
                sectionEnd = section.getEnd(document);
            }
            
            int[] sts = (int[]) secondSegments.get(steps);
            
            // A skipped unit advances i past its length and reloads run and section bounds when
            // the jump crosses them.
            if(sts[2]==0){
                i=i+sts[1] - 1;
                if(pos+sts[1] >= runEnd)
                    runEnd = document.getRunEnd(pos+sts[1]);
                if(pos+sts[1] >= sectionEnd) {
                    section = document.getSection(pos + sts[1]);
                    sectionEnd = section.getEnd(document);
                }
                steps += 1;
                continue;
            }
            
            // 如果是设置的特殊字符
            if (setSpecailItem && !attr.isSplit()) {
    
                insertRun(attr, pos, true,
                        displayTexts.isEmpty() ? "" : (String) displayTexts.elementAt(0),
                        0,
                        snapshotData[textIndex].length(),
                        (attr.getFirstWordFlags() == null), -1,false,null);
                texts.removeElementAt(0);
                if (displayTexts.size() > 0) {
                    displayTexts.removeElementAt(0);
                    codes.removeElementAt(0);
                    candidates.removeElementAt(0);
                    styles.removeElementAt(0);
                    attributes.removeElementAt(0);
                }
                return;
            }

            // Re-read the document at pos with the captured text's length, to check that the
            // segment still matches.
            String data = document.getString(
                    pos, snapshotData[textIndex].length());
            if (data.equals(snapshotData[textIndex])) {
                Object elem1 = displayTexts.size() > 0 ? (Object) displayTexts.get(0) : (Object) null;// 取首个字符，一定是拼音字
                Object elem2 = candidates.size() > 0 ? (Object) candidates.get(0)
                        : (Object) null;// 取首个字符，一定是拼音组
                
                // With neither a display text nor candidates left, only an existing phonetic
                // element on the segment is removed.
                if (elem2 == null && elem1 == null) {
                    TextElement textElement = (TextElement) styles.elementAt(textIndex);
                    if (textElement != null) {
                        clearRange(pos, snapshotData[textIndex].length());
                    }
                } else {
                    // 开始处理多音字
                    String str1 = displayTexts.isEmpty() ? "" : (String) displayTexts.elementAt(0);
                    // Negative codes, used by segments without a reading, are passed as 0.
                    int key = ((Integer) codes.elementAt(0)).intValue()<0?0:((Integer) codes.elementAt(0)).intValue();
                    String str2 = str1;
                    
                    String font = null;
                    float size = -1;
                    
                    // Without a font in attr, size and font come from the segment's phonetic style
                    // or from its run and section attributes. The computed size is halved above
                    // 16, kept below 8 and set to 8 otherwise; e.g. 24 gives 12, 10 gives 8, 6
                    // stays 6.
                    if(!preRun) {
                        TextElement te = (TextElement) styles.elementAt(0);
                        if (te != null) {
                            size = te.getFontSize(attrTable);
                            font = te.getFontName(CellLookup.getAttrTable(document));
                        } else {
                            size = form.computeFontSize((short[]) attributes.elementAt(0), section.getRawAttributes(document), false);
                            
                            if(size > 16) {
                                size = size/2;
                            } else if(size < 8) {
                                size = size;
                            } else {
                                size = 8;
                            }
                            
                            font = form.computeFontName((short[]) attributes.elementAt(0), section.getRawAttributes(document), false);
                        }
                    }
                    
                    // 设置属性
                    insertRun(attr, pos, false, str2,
                            key,
                            snapshotData[textIndex].length(),
                            (attr.getFirstWordFlags() == null) ? true
                                    : attr.getFirstWordFlags()[textIndex], size, false, font);
                }

                // Drop the written entry from the front of each vector so the next segment's entry
                // is at index 0.
                texts.removeElementAt(0);
                if (displayTexts.size() > 0) {
                    displayTexts.removeElementAt(0);
                    codes.removeElementAt(0);
                    candidates.removeElementAt(0);
                    styles.removeElementAt(0);
                    attributes.removeElementAt(0);
                }
                // Skip the rest of the written segment and move on to the next captured text.
                i += snapshotData[textIndex].length() - 1;
                textIndex++;
            }
            steps += 1;
            
        }
    }
    
    /**
     * 设置字符属性
     * @param ti 包装的属性记录
     * @param pos 插入到的位置
     * @param isSpecail 是否为特殊字符
     * @param str 拼音文字
     * @param key 拼音编号
     * @param displayLen 需要显示的字数
     * @param isFirstWord 是否为第一个字，根据它来设置字体
     * @param width 字号,为-1时使用记录中的字号
     * @param isRoot 是否调整字号
     * @param font 字体名
     */
    public void insertRun(TextStyleData ti, long pos,boolean isSpecail, String str, Integer key, int displayLen,
            boolean isFirstWord, float width,boolean isRoot,String font) {
        DoorData doors = document.getDocument();
        // null writes nothing; an empty string clears the phonetic element of the run at pos over
        // that run's length; any other string becomes a new phonetic element.
        if (str == null) {
            return;
        } else if (str.equals("")) {// 这里用equals是为了跟null区分,当进行数据修饰时,设置标识""表示清除拼音 
            TextRun tempRun = document.getLeafElement(pos);
            AttrStyleManager cf = (AttrStyleManager)document.getEditor();
            TextElement giStyle = cf.getPinyinElement(tempRun.getCachedAttr());
            if(giStyle != null)
                clearRange(pos, tempRun.getLength(document));
        } else {
            AttributeSet2 attr = new AttributeSet2();
            int newIndex, oldIndex;
            float size;
            
            // 设置字符属性          
            AttrTable attrTable = CellLookup.getAttrTable(document);
            // Build the element's attribute set in the table step by step. Each setter returns a
            // new index and replace swaps the old index for it under the document owner, so
            // oldIndex must follow newIndex after every step.
            newIndex = attrTable.addAttrs(new short[0], 0x1000000E);
            attrTable.replace(-1, -1, -1, 0x1000000E, newIndex,
                    document.getDocument().getOwnerId());
            oldIndex = newIndex;
            
            // width -1 takes the size stored in ti; isRoot passes the size through adjustFontSize.
            size = width == -1 ? ti.getFontSize() : width;
            
            if(isRoot){
                size = adjustFontSize(size);
            }
            // 设置字号
            newIndex = attrTable.setFloat(0x1000000E,
                    newIndex,
                    -304, size);
            attrTable.replace(0x1000000E, oldIndex,
                    document.getDocument().getOwnerId(), 0x1000000E, newIndex,
                    document.getDocument().getOwnerId());
            oldIndex = newIndex;
            // The first word uses ti's font when ti has one; otherwise the given font, or else the
            // first entry of UIConstants.FONT_SCHEME.
            String fontName = isFirstWord && ti.hasFont() ? ti.getFontName()
                    : font != null ? font : UIConstants.FONT_SCHEME[0];
            
            if (fontName != null) {
                // 设置字体
                newIndex = attrTable.setAttribute(0x1000000E,
                        newIndex,
                        107,
                        attrTable.addObject(fontName, 0x2000003C));
                attrTable.replace(0x1000000E, oldIndex,
                        document.getDocument().getOwnerId(), 0x1000000E,
                        newIndex, document.getDocument().getOwnerId());
                oldIndex = newIndex;
            }
                
            // 设字体颜色
            newIndex = attrTable.setAttribute(
                    0x1000000E,
                    newIndex,
                    -303,
                    (ti.getColor() != null ? ti
                            .getColor().getRGB() : 0x80000000));
            attrTable.replace(0x1000000E, oldIndex,
                    document.getDocument().getOwnerId(), 0x1000000E, newIndex,
                    document.getDocument().getOwnerId());
            
            // 设字效果
            TextElement ts = new TextElement(str, newIndex, ti.getAlignment(),
                    ti.getOffset(), key.intValue());
            
            ((AttrStyleManager)document.getEditor()).applyPinyin(attr, ts);
           
            // 设置undo
            if (document.isRecording()) {
                // The index stored under 0x7FDD in attr goes into the undo ToolAction;
                // onRangeChanged reads the same key from runs to find the entries to clear.
                int undoIndex = ShortPairTable.lookup(
                        attr.getValues(), 0x7FDD);
                document.fireCommand(new ToolAction(
                        doors, ts, undoIndex));
            }
            
            // Several characters, or the single special item: a copy of the text is inserted at
            // pos with the run's attributes, collapsed marks found at pos are moved back to pos,
            // invalidate is called on the displayLen characters after the copy, and attr is
            // applied to the copy.
            if(isSpecail || displayLen > 1){
                TextRun textRun = document.getLeafElement(pos);
                AttributeSet2 attrs = new AttributeSet2(textRun, document);
                String document_ret = document.getString(pos, displayLen);
                // 处理书签
                ArrayList reservedMark = null;
                if(DocumentHelper2.hasManager(0, document)){
                    MarkManager ms = (MarkManager)document.getHandler(0);
                    reservedMark = ms.getMarksAt(pos);
                }
                document.insertString(pos, document_ret, attrs);
                if(reservedMark != null){
                    for(int i = 0; i < reservedMark.size(); i++){
                        Mark ge = (Mark)reservedMark.get(i);
                        if(ge.isCollapsed()){
                            ge.moveTo(pos, document);
                        }
                    }
                }
                document.invalidate(pos + document_ret.length(), displayLen);
                // 最后设置属性
                document.applyAttributes(pos, document_ret.length(), attr);
            }else {
                // After attributes are set on a single character, the content control at pos is
                // replaced by a copy with its showing-placeholder flag (flag 8) cleared, and undo
                // records the swap.
                SdtController sdtController = isRoot ? null : ContentControls.getFormStore(document);
                int shapeEleIndex = -1;
                // With isRoot true there is no controller, so content controls are left untouched.
                if(null != sdtController) {
                    shapeEleIndex = sdtController.findControlIndexFrom(pos, false);
                }
                ShapeElement tempshape = shapeEleIndex < 0 ? null : ContentControls.getControl(document.getDocument(), shapeEleIndex);
                document.applyAttributes(pos, displayLen, attr);
                if(tempshape != null) {
                    ShapeElement tempshape2 = (ShapeElement) tempshape.clone();
                    tempshape2.setFlag8(false);
                    ContentControls.setControl(document, shapeEleIndex, tempshape2);
                    
                    if(document.isRecording()) {
                        ObjectSwapAction ss = new ObjectSwapAction(document, tempshape, shapeEleIndex);
                        document.fireCommand(ss);
                    }
                }
            }

        }
    }

    /**
     * Maps a size to an adjusted one by bands tested in order. Small sizes are multiplied (2 gives
     * 4, 5 gives 8.5), middle sizes get a shrinking offset (10 gives 12.25, 12 gives 13.75, 19
     * stays 19), and larger ones are reduced (28 gives 22.5, 40 gives 23.5). Exact-value tests
     * such as 3 or 36 match only that size, so 3.5 falls to the next band and gives 6.3.
     */
    private float adjustFontSize(float size) {
        if(size <= 2.5){
            return size*2;
        }else if(size == 3){
            return size*1.9f;
        }else if(size <= 4){
            return size*1.8f;
        }else if(size <= 5){
            return size*1.7f;
        }else if(size == 5.5){
            return size*1.6f;
        }else if(size <= 6.5){
            return size*1.5f;
        }else if(size <= 7.5){//6.5 -- 7.5
            return size+3;
        }else if(size <= 8.5){//7.5 -- 8.5
            return size+2.75f;
        }else if(size <= 9.5){//8.5 -- 9.5
            return size+2.5f;
        }else if(size <= 10.5){//9.5 -- 10.5
            return size+2.25f;
        }else if(size <= 11.5){//10.5 -- 11.5
            return size+2;
        }else if(size <= 12.5){//11.5 -- 12.5
            return size+1.75f;
        }else if(size <= 13.5){//12.5 -- 13.5
            return size+1.5f;
        }else if(size <= 14.5){//13.5 -- 14.5
            return size+1.25f;
        }else if(size <= 15.5){//14.5 -- 15.5
            return size+1;
        }else if(size <= 16.5){//15.5 -- 16.5
            return size+0.75f;
        }else if(size <= 17.5){//16.5 -- 17.5
            return size+0.5f;
        }else if(size <= 18.5){//17.5 -- 18.5
            return size+0.25f;
        }else if(size <= 20.5){//18.5 -- 20.5
            return size;
        }else if(size <= 21.5){//20.5 -- 21.5
            return size-0.25f;
        }else if(size <= 22.5){//21.5 -- 22.5
            return size-0.5f;
        }else if(size <= 23.5){//22.5 - 23.5
            return size-0.75f;
        }else if(size <= 24.5){//23.5 - 24.5
            return size-1;
        }else if(size <= 27){//24.5 -27 
            return size-3;
        }else if(size <= 30){//27 -30
            return size-5.5f;
        }else if(size == 30.5){
            return size-6;
        }else if(size == 31){
            return size-8;
        }else if(size <= 33){
            return size-8.5f;
        }else if(size == 34.5){
            return size-11;
        }else if(size <= 35.5){
            return size-10.5f;
        }else if(size == 36){
            return size-13;
        }else if(size <= 37.5){
            return size-13.5f;
        }else if(size <= 38.5){
            return size-14;
        }else if(size == 39){
            return size-16;
        }else if(size <= 40.5){
            return size-16.5f;
        }else if(size <= 41.5){
            return size-17;
        }else if(size <= 42.5){
            return size-19;
        }else if(size <= 44){
            return size-19.5f;
        }else if(size == 44.5){
            return size-20;
        }else if(size <= 45.5){
            return size-21.5f;
        }else if(size <= 47){
            return size-22;
        }else if(size == 47.5){
            return size-22.5f;
        }else if(size <= 48.5){
            return size-24.5f;
        }else if(size <= 49.5){
            return size-25;
        }else if(size <= 50.5){
            return size-25.5f;
        }else {
            // Above 50.5 the result cycles 24, 24.5, 25 by the integer part of size - 51; e.g. 60
            // gives 24 and 52 gives 24.5.
            int sw = (int)(size-51)%3; 
            if(sw == 0){
                return 24;
            }else if(sw == 1){
                return 24.5f;
            }else{
                return 25;
            }
        }
    }
    // 拼写结果与字符串是否吻合
    private boolean matchesText(String s, String str) {
        // Builds the run's readings by appending, for each character that has readings, the first
        // one or, when there are several, the one selectReading picks from up to four ideographs
        // on each side within s around a '~' marker. Characters without readings add nothing.
        // Returns whether the result equals the stored phonetic text exactly.
        int len = s.length();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            String[] strs = PinyinUtil.getReadings(c, true);
            if (strs != null) {
                int code = 0;
                if (strs.length > 1) {
                    //判断是否多音字
                    StringBuffer sb2 = new StringBuffer();
                    int count = 0;
                    if (i > 0) {
                        for (int j = i - 1; j >= 0; j--) {
                            char nextChar = s.charAt(j);
                            if(PinyinUtil.isHanzi(nextChar)){
                                sb2.insert(0, nextChar);
                            }else{
                                break;
                            }
                            count++;
                            if (count > 3)
                                break;
                        }
                    }
                    count = 0;
                    sb2.append("~");
                    int size = s.length();
                    for (int j = i + 1; j < size; j++) {
                        char nextChar = s.charAt(j);
                        if(PinyinUtil.isHanzi(nextChar)){
                            sb2.append(nextChar);
                        }else{
                            break;
                        }
                        count++;
                        if (count > 3)
                            break;
                    }
                    
                    String str1 = sb2.toString();
                    // For this character the index comes from the codes vector at index code + 1,
                    // which is 1 here since code starts at 0, and is 1 only when that entry is 4.
                    if(c == '\u4e0d'){
                        //获取拼音组,只取一种发音
                        char[] str3 = str1.toCharArray();
                        int len3 = str3.length;
                        boolean bu = str1.indexOf("~")<(len3-1);
                        if(bu && codes.size() > code+1){
                            int snt= ((Integer)codes.get(code + 1)).intValue();
                            code = snt==4?1:0;
                        }
                    }else{
                        code = PinyinUtil.selectReading(c, str1);
                    }
                }
                sb.append(strs[code]);
            }
        }

        return sb.toString().equals(str);
    }

    // 调整字样处理区间
    public long[] adjustRange(long[] range) {
        // range[0] and range[1] are the start and end. When range[1] falls strictly inside a run
        // with a phonetic element, it moves to that run's start if it is below range[2], or to its
        // end if above, so the end does not split that run. Example: run 10..15 and {3, 12, 20}
        // give 10, while {3, 12, 5} gives 15. The array is changed in place; null or an empty
        // range comes back unchanged.
        if (range == null || range[0] == range[1]) {
            return range;
        }
        long end = range[1];
        TextRun item = document.getLeafElement(end);
        AttrStyleManager af = (AttrStyleManager)document.getEditor();
        TextElement ti = af.getPinyinElement(item.getCachedAttr());
        long tentr = document.getRunStart(end);
        if (ti != null && end > tentr
        		&& end < document.getRunEnd(end)) {
            if (range[1] < range[2]) {
                range[1] = tentr;
            } else if (range[1] > range[2]) {
                range[1] = document.getRunEnd(end);
            }
        }
        return range;
    }

    @Override
    public DocumentModel getDocument() {
        return document;
    }

    /**
     * Drops the document and vectors and clears the style context's effects before releasing it.
     */
    @Override
    public void dispose() {
        this.document = null;
        this.texts = null;
        this.displayTexts = null;
        this.candidates = null;
        codes = null;
        if(this.context != null) {
            this.context.clearEffects();
            this.context = null;
        }
    }



    @Override
    public int getKind() {
        return 7;
    }

    /**
     * Turns on layer 7 in the view only when the document holds values under key 33; it returns
     * null in every case.
     */
    @Override
    public int[][] prepareView(DocumentModel document, long start, long end, ViewFilter view) {
        if (CellLookup.getValueCount(document.getDocument(), 33) == 0) {
            return null;
        }
        view.setLayerEnabled(true, 7);
        return null;
    }

    /**
     * While the document records, fires an AttributeSnapshot for this builder and range, unless
     * key 33 has no values.
     */
    @Override
    public void applyRange(DocumentModel document, long start, long end, ViewFilter view) {
        if (CellLookup.getValueCount(document.getDocument(), 33) == 0) {
            return;
        }
        if(document.isRecording()) {
            AttributeSnapshot as= new AttributeSnapshot(this, document, start, end);
            document.fireCommand(as);
        }
    }

    @Override
    public int getPriority() {
        return 7;
    }



    /**
     * Clears the phonetic entries used by runs in the range. Each run's value under key 0x7FDD is
     * an index into the key 33 table, and that entry is replaced with null. Runs are visited from
     * last to first. While recording, the old entries and their indexes are collected and fired as
     * an AttributeApplier. end 0, no key 33 values or no runs means there is nothing to do.
     */
    @Override
    public void onRangeChanged(long start, long end) {
        if (end == 0) {
            return;
        }

        DocumentModel document = getDocument();
        int key = 33;
        DoorData doors = document.getDocument();
        if (CellLookup.getValueCount(doors, key) == 0) {
            return;
        }
        TextRun[] textRuns = Searcher.getRuns(
                document, start, end);
        if (textRuns == null) {
            return;
        }
        ArrayList undoItems = null;
        int[] indexes = null;
        if (document.isRecording()) {
            undoItems = new ArrayList();
            indexes = new int[textRuns.length];
        }
        int ti = 0;
        for (int i = textRuns.length - 1; i >= 0; i--) {
            short[] attr = textRuns[i].getAttrs();
            if (attr == null) {
                continue;
            }
            int mode = ShortPairTable
                    .lookup(attr, 0x7FDD);
            // A lookup result of Integer.MIN_VALUE or any negative index is skipped.
            if (mode != Integer.MIN_VALUE && mode >= 0) {// 可能存在整型mode = 0
                if (undoItems != null) {
                    undoItems.add(doors.getEntry(key,mode));
                    indexes[ti++] = mode;
                }
                doors.replaceItem(key, mode, null);
            }
        }

        if (document.isRecording()) {
            // indexes was sized for every run but only the first ti slots were filled, so they are
            // copied into an exact-length array.
            int[] indexes2 = new int[ti];
            System.arraycopy(indexes, 0, indexes2, 0, ti);
            AttributeApplier undoItem = new AttributeApplier(this,
                    doors, undoItems.toArray(new Object[ti]),
                    indexes2);
            document.fireCommand(undoItem);
        }
    }
    
    /**
     * Removes phonetic data over a start and a character count: first the table entries via
     * onRangeChanged, then an attribute set with a null phonetic element applied to the same span.
     */
    private void clearRange(long start, long tempEnd) {
        // 清除拼写标志,清除此区域的item属性
        onRangeChanged(start, tempEnd);
        // 清空拼音字样
        AttributeSet2 attr = new AttributeSet2();
        ((AttrStyleManager)document.getEditor()).applyPinyin(attr, null);
        document.applyAttributes(start, tempEnd, attr);
    }

    /**
     * Returns false when changing length characters at pos would cut a run longer than one
     * character that carries a phonetic element. The span the cursor at pos reports must lie
     * within [pos, pos + length), and a different such run at the last character must not end past
     * pos + length. Example: if the cursor at pos 12 reports 10..15 for such a run, the result is
     * false.
     */
    public boolean canSplit(long pos, long length) {
        CellCursor cp1, cp2;
        cp1 = document.createCursor(pos);
        if (cp1 != null) {
            TextRun run1 = cp1.getRun();
            if (run1 != null && run1.getLength(document) > 1 && ((AttrStyleManager)document.getEditor()).getPinyinElement(run1.getCachedAttr()) != null) {
                if (cp1.getStart() < pos || cp1.getEnd() > pos
                        + length) {
                    CellCursor.release(cp1);
                    return false;
                }
            }

            // The last character of the span; when it lies in the same run as pos, that run was
            // already checked.
            cp2 = document.createCursor(pos
                    + length - 1);
            if (cp2 != null) {
                TextRun run2 = cp2.getRun();
                if (run2 != null) {
                    if (run1 != run2 && run2.getLength(document) > 1 && ((AttrStyleManager)document.getEditor()).getPinyinElement(run2.getCachedAttr()) != null) {
                        if (cp2.getEnd() > pos
                                + length) {
                            CellCursor.release(cp1);
                            CellCursor.release(cp2);
                            return false;
                        }

                    }
                }
            }
        }
        // Release the first cursor before reporting that the span can be split.
        CellCursor.release(cp1);
        return true;
    }
}
