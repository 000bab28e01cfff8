/*
 * Keeps spelling and grammar check state as flat int arrays of [start, length, state] triples,
 * stored under key 67 of the document's data list. Each storage index holds two arrays: an even
 * slot for type 1, which goes to the speller, and an odd slot for type 2, which goes to the
 * grammar checker. The high bits of a position choose the index, and the low 32 bits are offsets
 * within it. applyRange and applyRanges pass new triples to mergeRanges, which splices them into
 * the stored array. collectRanges reads triples back, and getSpellSuggestions turns the triple at
 * the caret into speller or grammar suggestions.
 */
package g.a2.b.spell;

import emo.commonkit.spell.spelling.ControlSpelling;
import emo.commonkit.spell.spelling.GrammarChecker;
import emo.doors.DoorData;

import app.office.format.OfficeConstants;
import office.model.text.doc.BaseDocument;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.attrs.BitMaskUtil;
import app.attrs.CellHelper;
import office.wp.attrs.TextWrapper;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.run.CharStyle;

import java.io.PrintStream;

/**
 * 管理拼写检查和语法检查的范围
 *
 */
public class SpellRangeUtil {
	
	/**
	 * 
	 * 设置状态
	 * @param model 文档模型
	 * @param field 起始位置
	 * @param length 长度
	 * @param style 状态
	 * @param type 类型
	 * @param intersects 是否与相邻同状态区间合并
	 */
	public static void applyLayout(DocumentModel model, long field, long length, int style, int type, boolean intersects) {
		applyRange(model, field, length, style, type, intersects);
	}
	
	/**
	 * 根据存储下标计算对应的位置句柄
	 * @param offset 存储下标
	 * @return
	 */
	public static long encodeOffset(int offset) {
		long handle = 0;
		// Two storage indexes share one group, because getStoredRanges puts type 1 at index*2 and
		// type 2 at index*2+1; for example, storage index 7 gives group 3.
		int groupIndex = offset / 2;

		// Groups 0 to 4 put the group number in bits 60 to 63 (1152921504606846976 is 1L << 60, so
		// case 3 is 3L << 60). From group 5 on, the top bits stay 5L << 60 and group - 5 goes to
		// encodeHandle, matching getStoredRanges, which reads indexes of 5 and up as 5 plus bits
		// 32 to 55.
		switch (groupIndex) {
		case 0:
			handle = 0L;
			break;

		case 1:
			handle = 1152921504606846976L;
			break;

		case 2:
			handle = 2305843009213693952L;
			break;

		case 3:
			handle = 3458764513820540928L;
			break;

		case 4:
			handle = 4611686018427387904L;
			break;

		default:
			handle = 5764607523034234880L;
			groupIndex -= 5;
			break;
		}

		return BitMaskUtil.encodeHandle(groupIndex, 0, handle);
	}
	
	// 为指定区域重新设置状态
	public static void applyRange(DocumentModel model, long field, long length, int style, int type, boolean intersects) {
		// A zero or negative length changes nothing, so no empty triple is ever merged.
		if (length <= 0) {
			return;
		}
		
		// The cast keeps only the low 32 bits of field, its offset within the group, while the
		// full field still selects the stored array in mergeRanges.
		int[] ranges = { (int) field, (int) length, style };
		mergeRanges(model, field, ranges, type, intersects);
	}
	
	public static void applyRanges(DocumentModel model, long[] ranges, int type, boolean intersects) {
		// Fewer than three values means there is no complete triple, so nothing is stored.
		if (ranges == null || ranges.length < 3) {
			return;
		}
		
		// The first start alone selects the stored array, so every triple must lie in that same
		// group.
		long offset = ranges[0];
		int[] tmp = new int[ranges.length];
		for (int idx = 0; idx < tmp.length; idx++) {
			tmp[idx] = (int) ranges[idx];
		}
		mergeRanges(model, offset, tmp, type, intersects);
	}
	
	public static void clearSlot(DocumentModel model, int slot, int type) {
		DoorData list = model.getDocument();
		// Slots count from the first extended group, the same 5 + extra index that getStoredRanges
		// computes; for example, slot 2 clears index 14 for type 1 or 15 for type 2.
		int code = slot + 5;
		if (type == 1) {
			CellHelper.setValueAt(model, 0, list, 67, code * 2, null);
		} else if (type == 2) {
			CellHelper.setValueAt(model, 0, list, 67, code * 2 + 1, null);
		}
	}
	
	public static long[] getRanges(DocumentModel document, TextRun run, long field, long length, int type) {
		// The run argument is ignored.
		return collectRanges(document, field, length, type);
	}
	
	public static long[] getRangesAt(DocumentModel document, long cursor, int type) {
		// With length 0, collectRanges returns just the triple that holds the cursor.
		return collectRanges(document, cursor, 0, type);
	}
	
	/**
	 * 
	 * 获得提示
	 * @param control 编辑器
	 * @param cursor 位置
	 * @param ranges 接收所在区间
	 * @param type 类型
	 * @return
	 */
	public static String[] getSpellSuggestions(TextEditor control, long cursor, long[] ranges, int type) {
		DocumentModel document = control.getDocument();
		if (document == null) {
			return null;
		}

		long end = control.getSelectionEnd();
		TextRun run = document.getLeafElement(cursor);
		// A selection that ends in a different leaf run than the cursor gets no suggestions.
		if (cursor != end && run != null && !run.equals(document.getLeafElement(end))) {
			return null;
		}
		
		// 边界位置禁用语法功能
		TextRun prev = document.getPreviousRun(cursor);
		TextWrapper wrapper = document.getTextWrapper();
		CharStyle style = new CharStyle();
		wrapper.fillStyle((BaseDocument) document, style);
		
		if (prev != null && run != null && wrapper.isBoundary(prev, run, style, false)) {
			return null;
		}
		
		// The triple is copied into the caller's array, which must hold at least three elements.
		long[] result = collectRanges(document, cursor, 0, type);

		if (result != null && result.length >= 3) {
			ranges[0] = result[0];
			ranges[1] = result[1];
			ranges[2] = result[2];
			// Only a positive state leads to a lookup; -1 is what initStoredRanges writes, and 0
			// and -1 are the states that mergeRanges may join with neighbours.
			if (ranges[2] <= 0) {
				return null;
			} else {
				String field = document.getText(ranges[0], ranges[1]).toString();
				
				return getSuggestions(document, control, field, ranges, type);
			}
		}

		return null;
	}
	
	public static String[] getSuggestions(DocumentModel grid, TextEditor control, String token, long[] ranges, int type) {
		// Type 1 needs only the token and locale; type 2 also needs the range, to locate its
		// paragraph. Any other type returns null.
		if (type == 1) {
			String[] result = ControlSpelling.getSuggestions(control.getLocale(), token);
			return result;
		} else if (type == 2) {
			return getWordSuggestions(grid, control, token, ranges);
		} 
		
		return null;
	}
	
	public static String[] getWordSuggestions(DocumentModel grid, TextEditor control, String token, long[] ranges) {
		// Exactly one triple with a positive state is required.
		if (ranges.length != 3 || ranges[2] <= 0) {
			return null;
		}

    	long offset = ranges[0];
    	long offset1 = offset;
    	long cursor = offset;
    	try {
    		// The checker sees the whole paragraph, so the start is rebased to it: a range at 120
    		// in a paragraph starting at 100 is passed as 20, with length and state unchanged.
    		cursor = BitMaskUtil.getParagraphStart(control, offset);
    		offset1 = BitMaskUtil.getParagraphEnd(control, offset);
    		long len = offset1 - cursor;
    		String cellcontent = grid.getText(cursor, len).toString();
    		int[] ranges1 = {(int) (ranges[0] - cursor), (int) ranges[1], (int) ranges[2]};
    		
    		// Any exception from the paragraph lookup, text read or checker ends in null.
    		String words[] = GrammarChecker.checkText(control.getLocale(), cellcontent, ranges1);
    		return words;
    	} catch (Exception ignored) {
    	}
    	
    	return null;
    }
	
	/**
	 * 
	 * 返回处理范围
	 * @param model
	 * @param offset 定位点
	 * @param length 长度
	 * @param type 获取类型
	 * @return
	 */
	public static long[] collectRanges(DocumentModel model, long offset, long length, int type) {
		// cursor keeps the high 32 bits, which choose the group; removing is the offset within the
		// group, and position is the end of the span there.
		long cursor = offset & ~0xffffffffL;
		int removing = (int) (offset - cursor);
		int position = removing + (int) length;
		
		// 不读取则返回空数组
		int source[] = getStoredRanges(model, offset, type);
		// A missing array yields the shared empty array, never null.
		if (source == null || source.length == 0) {
			return OfficeConstants.emptyLongArray;
		}
		
		int data[] = source;
		int count = data.length;
		// 查询区间相交计算
		if (data[0] > (int) offset || count < 3 || data[count - 3] + data[count - 2] < (int) offset + length) {
			return OfficeConstants.emptyLongArray;
		}
		
		// 获得目标开始区间
		int m = BitMaskUtil.findRange(data, removing);
		// A non-empty span uses its last covered offset, so a span ending exactly where a triple
		// begins does not pull that triple in.
		int end = length > 0 ? position - 1 : position;
		int n = BitMaskUtil.findRange(data, end);
		
		// 生成数据填充
		int tmpCount = Math.min(3 * (n - m + 1), data.length - m * 3);
		long array[] = new long[tmpCount];
		int pos = m * 3;
		for (int idx = 0; idx < array.length; idx++) {
			// Only the starts get the group bits added back. For example, with [0,5,0, 5,4,1,
			// 9,6,0], if findRange gives m = 1 and n = 2, then tmpCount = min(6, 6) and the result
			// is [5+cursor,4,1, 9+cursor,6,0].
			array[idx] = data[pos] + (idx % 3 == 0 ? cursor : 0);
			pos++;
		}
		
		return array;
	}
	
	/**
	 * 
	 * 获取已存属性
	 * 
	 * @param model 文档模型
	 * @param cursor 位置
	 * @param type 类型
	 * @return
	 */
	public static int[] getStoredRanges(DocumentModel model, long cursor, int type) {
		// 由位置的高位计算存储下标
		int codeIdx = 0;
		// Positions below 2^56 use index 0; above that, bits 60 to 63 give the index, so
		// encodeOffset's 3L << 60 reads back as 3.
		if (cursor >= 72057594037927936L) {
			codeIdx = (int)(cursor >> 60);
		}
		
		// From 5 on, bits 32 to 55 are added to 5; for example, (5L << 60) | (2L << 32) gives
		// index 7, that is, slot 14 or 15.
		if (codeIdx >= 5) {
			int extra = 0;
			if (cursor >= 4294967296L) {
				extra = (int)(cursor >> 32) & 0xFFFFFF;
			}
			codeIdx = 5 + extra;
		}
		
		// 查询
		DoorData list = model.getDocument();
		if (type == 1) {
			return (int[]) CellHelper.getValueAt(list, 67, codeIdx * 2);
		} else if (type == 2) {
			return (int[]) CellHelper.getValueAt(list, 67, codeIdx * 2 + 1);
		}
		
		return null;
	}
	
	public static void setStoredRanges(DocumentModel model, long cursor, int[] source, int type) {
		// This uses the same index rule as getStoredRanges, so the same position and type read
		// back what is written here.
		int codeIdx = 0;
		if (cursor >= 72057594037927936L) {
			codeIdx = (int)(cursor >> 60);
		}
		
		if (codeIdx >= 5) {
			int extra = 0;
			if (cursor >= 4294967296L) {
				extra = (int)(cursor >> 32) & 0xFFFFFF;
			}
			codeIdx = 5 + extra;
		}
		
		DoorData list = model.getDocument();
		if (type == 1) {
			CellHelper.setValueAt(model, cursor, list, 67, codeIdx * 2, source);
		} else if (type == 2) {
			CellHelper.setValueAt(model, cursor, list, 67, codeIdx * 2 + 1, source);
		}
	}
	
	public static int[] initStoredRanges(DocumentModel document, long logicalOffset, int type) {
		long length = document.getParagraphLength(logicalOffset);
		if (length <= 0) {
			return null;
		}

		// The baseline is one triple covering the paragraph from offset 0 with state -1, which
		// mergeRanges later splits.
		int[] source = new int[3];
		source[1] = (int) document.getParagraphLength(logicalOffset);
		source[2] = -1;
		
		setStoredRanges(document, logicalOffset, source, type);
		return source;
	}
	
	/**
	 * 清除属性
	 * @param grid
	 * @param cursor
	 * @param type
	 */
	public static void clearStoredRanges(DocumentModel grid, long cursor, int type) {
		DoorData list = grid.getDocument();
		
		int codeIdx = 0;
		if (cursor >= 72057594037927936L) {
			codeIdx = (int)(cursor >> 60);
		}
		
		if (codeIdx >= 5) {
			int extra = 0;
			if (cursor >= 4294967296L) {
				extra = (int)(cursor >> 32) & 0xFFFFFF;
			}
			codeIdx = 5 + extra;
		}
		
		if (type == 1) {
			CellHelper.setValueAt(grid, cursor, list, 67, codeIdx * 2, null);
		} else if (type == 2) {
			CellHelper.setValueAt(grid, cursor, list, 67, codeIdx * 2 + 1, null);
		}
	}
	
	public static void clearAllRanges(DocumentModel grid) {
		DoorData list = grid.getDocument();
		// Both types' arrays at every index are nulled; empty indexes are skipped.
		int count = CellHelper.getValueCount(list, 67);
		for (int idx = 0; idx < count; idx++) {
			int[] obj = (int[]) CellHelper.getValueAt(list, 67, idx);
			if (obj == null) {
				continue;
			} else {
				// 执行清除
				CellHelper.setValue(grid, list, 67, idx, null);
			}
		}
	}
	
	/**
	 * 判断是否可以设置拼写提示
	 * @param document
	 * @param cursor
	 * @return
	 */
	public static boolean isEditable(DocumentModel document, long cursor) {
		int align = EditorHelper.getCellAlignment(document);
		// Values 2, 3, 6 and 7 always refuse, 4 refuses only for an italic run at the cursor, and
		// every other value allows.
		if (align != 2 && align != 3) {
			if (align == 4) {
				TextRun run = document.getLeafElement(cursor);
				TextWrapper format = document.getTextWrapper();
				
				if (format.isItalic(run)) {
					return false;
				}
				
			} else if (align == 6) {
				
				return false;
			} else if (align == 7) {
				return false;
			}
		
			return true;
		}
		
		return false;
	}
	
	/**
	 * 
	 * 合并值
	 * @param model
	 * @param cursor
	 * @param adds
	 * @param type
	 * @param intersects
	 */
	public static void mergeRanges(DocumentModel model, long cursor, int[] adds, int type, boolean intersects) {
		try {
			// field is the first new start and end is the end of the last new triple; filling the
			// gaps below leaves end unchanged.
			int field = adds[0];
			int num = adds.length / 3;
			num -= 1;
			int end = adds[(num * 3 + 1)] + adds[num * 3];
			// Gaps between new triples are filled with state-0 triples, and i and num then step
			// past the insert; for example, [2,3,1, 8,2,1] becomes [2,3,1, 5,3,0, 8,2,1].
			for (int i = 1; i <= num; i++) {
				int prevEnd = adds[((i - 1) * 3)] + adds[(i - 1) * 3 + 1];
				int nextStart = adds[(i * 3)];

				if (prevEnd < nextStart) {
					int range[] = new int[3];
					range[0] = prevEnd;
					range[1] = (nextStart - prevEnd);
					adds = BitMaskUtil.replaceRange(i * 3, 0, range, adds);
					i++;
					num++;
				}
			}

			int[] olds = getStoredRanges(model, cursor, type);
			int run = BitMaskUtil.findRange(olds, field);
			boolean runStart = olds[run * 3] == field;

			// 处理开头重叠
			boolean reset = false;
			// At an exact start boundary, the previous old triple joins the new span only if its
			// state equals the first new state, that state is 0 or -1, and intersects is set.
			if (runStart && run > 0) { // 处理前合并
				--run;
				reset = true;
			}
			boolean merged = reset;

			reset = reset && olds[(run * 3 + 2)] == adds[2] && (adds[2] == 0 || adds[2] == -1);
			reset = reset && intersects;
			if (reset) {
				adds[0] = olds[(run * 3)];
				adds[1] += olds[(run * 3 + 1)];
			} else {
				if (merged) {
					run++;
				}

				// A span that starts inside an old triple keeps that triple's head as [old start,
				// field - old start, old state].
				if (!runStart) {
					int s1 = olds[(run * 3)];
					int s2 = adds[0];
					adds = BitMaskUtil.replaceRange(0, 0, new int[] { s1, s2 - s1, olds[(run * 3 + 2)] }, adds);
				}
			}

			// 结尾合并
			int run2 = BitMaskUtil.findRange(olds, end > 0 ? end - 1 : end);
			boolean runEnd = olds[run2 * 3] + olds[run2 * 3 + 1] == end;
			// At an exact end boundary with triples after it, the next triple becomes the merge
			// candidate.
			boolean shifted = runEnd && run2 < olds.length / 3 - 1;

			if (shifted) {
				run2++;
			}

			reset = olds[run2 * 3 + 2] == adds[(adds.length - 1)] && (adds[adds.length - 1] == 0 || adds[(adds.length - 1)] == -1);
			reset = reset && intersects;
			// A matching 0 or -1 state stretches the last new triple to the candidate's end, which
			// also absorbs the rest of a same-state triple the span ends inside.
			if (reset) {
				adds[(adds.length - 2)] = olds[(run2 * 3 + 1)] + olds[(run2 * 3)] - adds[(adds.length - 3)];
			} else {
				if (shifted) {
					run2--;
				}

				if (!runEnd) {

					// Otherwise, the old triple's tail beyond the new end keeps its old state.
					int e1 = adds[(adds.length - 3)] + adds[(adds.length - 3 + 1)];
					int e2 = olds[run2 * 3] + olds[run2 * 3 + 1];
					adds = BitMaskUtil.replaceRange(adds.length, 0, new int[] { e1, e2 - e1, olds[run2 * 3 + 2] }, adds);
				}
			}
			
			// Old triples run through run2 are replaced by adds. For example, olds [0,10,-1] with
			// adds [3,4,1], where findRange gives 0 on both sides, becomes [0,3,-1, 3,4,1,
			// 7,3,-1].
			int delLen = (run2 - run + 1) * 3;
			if (adds.length == delLen) {
				int tmp = run * 3;
				for (int t = 0; t < adds.length; t++) {
					olds[(tmp + t)] = adds[t];
				}
			} else {
				olds = BitMaskUtil.replaceRange(run * 3, delLen, adds, olds);
			}
			
			setStoredRanges(model, cursor, olds, type);
		} catch (Exception ex) {
			// On any exception, the array for this position and type is dropped, so later reads
			// find nothing.
			clearStoredRanges(model, cursor, type);
		}
	}
	
	public static void debugDump(String msg, DocumentModel model, PrintStream stream, long cursor, int type, boolean flag) {
	}
	
}
