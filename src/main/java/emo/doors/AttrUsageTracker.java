/*
 * Counts how often each attribute table entry of a document is used and writes those counts into
 * the document's usage object. Counts accumulate in a static hashtable keyed by document, as an
 * int[][] indexed first by AttrTable.typeIndex of a type and then by entry index. recordAttrUsage
 * adds one object at a time. collectUsage walks data lists and sheet models, merges their (type,
 * index, count) triplets through mergeCounts, adds cross-references, then applyUsageToAttributes
 * copies the totals into object 600002 and drops the document's entry. Documents whose version is
 * 1 are skipped.
 */
package emo.doors;

import text.lookup.ShortPairTable;
import emo.interfaces.spreadsheet.SheetModel2;

import java.util.Hashtable;
import java.util.Vector;

public class AttrUsageTracker {
	/**
	 * Shared by every document; an entry exists from the first recorded use until
	 * applyUsageToAttributes removes it.
	 */
	private static Hashtable usageByObject = new Hashtable();
	
	/**
	 * 单个属性使用情况收集
	 */
	public static void recordAttrUsage(Document2 pDoc, DoorsObject pObj) {
		if (pDoc != null && pDoc.getVersion() != 1) {
			int type = pObj.getAttrType();
			// Types that AttrTable does not count are ignored before any array is allocated.
			if (!AttrTable.isCounted(type))
				return;
			
			int attrIdx;
			if (type > 0) {
				// The object's level is used as the entry index; index 0 is never counted because
				// of the attrIdx > 0 check.
				attrIdx = pObj.getLevel();
				if (attrIdx > 0 && DoorsUtil.isValid(attrIdx)) {
					int[][] usageArr = (int[][]) usageByObject.get(pDoc);
					int arrIdx = AttrTable.typeIndex(type);
					// 没有被记录过
					if (usageArr == null) {
						// 对象属性种类数组
						int[] AttrIndexs = ConfigStore.ATTR_TYPES;
						// The outer array gets one row per type slot, sized from the typeIndex of
						// the last type in ConfigStore.ATTR_TYPES; rows stay null until first
						// used.
						usageArr = new int[AttrTable.typeIndex(AttrIndexs[AttrIndexs.length - 1]) + 1][];
					}
					// A row is grown when it is missing or too short to hold attrIdx.
					if (usageArr[arrIdx] == null || usageArr[arrIdx].length <= attrIdx)
						usageArr[arrIdx] = AttrTable.grow(usageArr[arrIdx], attrIdx);
					usageArr[arrIdx][attrIdx] += 1;

					// The put is needed when the array was just created, since it is not yet in
					// the table.
					usageByObject.put(pDoc, usageArr);
				}
			}
		}
	}

	
	/**
	 * 全文档属性使用情况收集
	 */
	public static void collectUsage(Document2 pDoc) {
		if (pDoc != null && pDoc.getVersion() != 1) {
			int i;
			
			Vector attrs = pDoc.getDataList();
			for (i = attrs.size() - 1; i >= 0; i--) {
				DoorData data = (DoorData) attrs.get(i);
				// Only data whose slot count is 1 or 3 is checked for a constant value.
				if (data.getSlotCount() == 1 || data.getSlotCount() == 3) {
					int[] countConstantUsage = countConstantUsage(data);
					if (countConstantUsage != null)
						mergeCounts(pDoc, countConstantUsage);
				}
				
				int[] countOpcodeUsage;
				// Opcode references are counted on a copy of the data.
				countOpcodeUsage = countOpcodeUsage(data.copy());
				if (countOpcodeUsage != null)
					mergeCounts(pDoc, countOpcodeUsage);
			}
			
			if (pDoc.getActiveSheet() != null) {
				Vector models = pDoc.getActiveSheet().getSheets();
				for (i = models.size() - 1; i >= 0; i--) {
					int[] ie = countOpcodeUsage(((SheetModel2) models.get(i)).getDoorData());
					if (ie != null) {
						mergeCounts(pDoc, ie);
					}
				}
			}
			
			// References are added after all data has been merged and before the totals are
			// applied, because applyUsageToAttributes removes the document's entry.
			countReferences(pDoc);
			applyUsageToAttributes(pDoc);
		}
	}
	
	/**
	 * 累计引用次数
	 */
	private static void countReferences(Document2 pDoc) {
		AttrTable table = pDoc.getAttrTable();
		int[][] box = (int[][]) usageByObject.get(pDoc);
		if (box == null) {
			// Same sizing as in recordAttrUsage when nothing has been recorded yet.
			box = new int[AttrTable.typeIndex(ConfigStore.ATTR_TYPES[ConfigStore.ATTR_TYPES.length - 1]) + 1][];
		}
		
		for (int i = 0, s = ConfigStore.ATTR_TYPES.length; i < s; ++i) {
			int type = ConfigStore.ATTR_TYPES[i];
			if (!AttrTable.isObjectType(type)) {
				// Column 0 of each type is skipped; entries start at 1.
				for (int col = 1, len = table.getCount(type); col < len; ++col) {
					short[] value = table.getAttrs(type, col);
					if (value != null && value.length > 0) {
						// An entry is read as triplets (type code, high half, low half) from the
						// last whole triplet backwards; with length 6 it reads the triplets at 3
						// and 0.
						for (int idx = value.length - 3; idx >= 0; idx -= 3) {
							short val1 = value[idx];
							if (val1 > 0) {
								int refType = AttrTable.refTypeOf(val1);
								if (refType > 0) {
									int refIndex = DoorsUtil.combine(value[idx + 1], value[idx + 2]);
									// A reference is counted only when the entry it points to
									// exists in the table.
									if (table.getAttrs(refType, refIndex) != null) {
										int arrIdx = AttrTable.typeIndex(refType);
										if (box[arrIdx] == null || box[arrIdx].length <= refIndex) {
											box[arrIdx] = AttrTable.grow(box[arrIdx], refIndex);
										}
										box[arrIdx][refIndex] += 1;
									}
								}
							}
						}
					}
				}
			}
		}
		usageByObject.put(pDoc, box);
	}
	
	
	/**
	 * 写入计数
	 */
    private static int[] addCount(int[] pCount, int pAttr, int pIdx) {
        // A null list is treated as empty.
        if (pCount == null) {
            pCount = new int[0];
        }
        int len = pCount.length;
        // The list holds triplets (attribute, index, count). A match is incremented in place and
        // the same array is returned; otherwise a copy three ints longer is returned, so callers
        // must keep the return value. Example: [A,5,1] plus (A,5) gives [A,5,2]; plus (B,2) gives
        // [A,5,1,B,2,1].
        for (int i = 0; i < len; i = i + 3) {
            // 已记录
            if (pCount[i] == pAttr && pCount[i + 1] == pIdx) {
                pCount[i + 2] = pCount[i + 2] + 1;
                return pCount;
            }
        }
        
        int[] count = new int[len + 3];
        System.arraycopy(pCount, 0, count, 0, len);
        count[len] = pAttr;
        count[len + 1] = pIdx;
        count[len + 2] = 1;
        return count;
    }
	
	
	private static int[] countConstantUsage(DoorData data) {
		// Only a non-negative Integer at slot 1, index 0 yields a result, a single triplet with
		// count 1; anything else returns null.
		Object v = data.getValue(1, 0);
    if (v == null) {
      return null;
    }
    
    int[] count = null;
    if (v instanceof Integer) {
      int intV = (Integer)v;
      if (intV >= 0) {
        count = addCount(null, 268435467, intV);
      }
    }
    return count;
	}
	
	/**
	 * 统计属性链(槽位 50)中引用的表项
	 */
	private static int[] countOpcodeUsage(DoorData pData) {
		int[] countImplUsage = null;
		
		// Slot 50 holds getFlags(50) entries. Each short[] among them is read as triplets of a
		// code and two halves that ShortPairTable.combineValue joins into an index.
		for (int i = 0, size = pData.getFlags(50); i < size; ++i) {
			Object object = pData.getEntry(50, i);
			if (object == null) {
				continue;
			}
			
			if (object instanceof short[]) {
        short[] array = (short[]) object;
        for (int idx = 0, length = array.length; idx < length; idx = idx + 3) {
          short attrH = array[idx];
          
          // Codes 62 and 154 are counted under one type and the codes listed below under another;
          // negative combined indices are skipped.
          if (attrH == 62 || attrH == 154) {
            int ids = ShortPairTable.combineValue(array[idx + 1], array[idx + 2]);
            if (ids >= 0) {
              countImplUsage = addCount(countImplUsage, 268435479, ids);
            }
          }
          
          else if (attrH == 51
                  || attrH == 150
                  || attrH == 47 || attrH == 48
                  || attrH == 49 || attrH == 50
                  || attrH == 153 || attrH == 146
                  || attrH == 147 || attrH == 148
                  || attrH == 149)
          {
            int ids = ShortPairTable.combineValue(array[idx + 1], array[idx + 2]);
            if (ids >= 0) {
              countImplUsage = addCount(countImplUsage, 268435478, ids);
            }
          }
          
        }
			}
		}
		return countImplUsage;
	}
	
	private static void mergeCounts(Document2 doc, int[] counts) {
		int[][] box = (int[][]) usageByObject.get(doc);
		if (box == null)
			box = new int[AttrTable.typeIndex(ConfigStore.ATTR_TYPES[ConfigStore.ATTR_TYPES.length - 1]) + 1][];
		
		int idx;
		int col;
		int[] values = counts;
		// Each triplet's count is added into row typeIndex(type) at the triplet's column, growing
		// the row when needed.
		for (int i = 0, s = counts.length; i < s; i = i + 3) {
			idx = AttrTable.typeIndex(values[i]);
			col = values[i + 1];
			
			if (box[idx] == null || box[idx].length <= col) {
				box[idx] = AttrTable.grow(box[idx], col);
			}
			box[idx][col] += values[i + 2];
		}
		usageByObject.put(doc, box);
	}
	
	private static void applyUsageToAttributes(Document2 doc) {
		int[][] box = (int[][]) usageByObject.get(doc);
		
		// Object 600002 holds, per type slot, the stored usage array at index 0; without it
		// nothing is applied.
		DoorData pObj = doc.getObject(600002);
		if (pObj == null) {
			return;
		}
		
		if (box != null) {
			for(int i = 0, len = ConfigStore.ATTR_TYPES.length; i < len; ++i) {
				int type = ConfigStore.ATTR_TYPES[i];
				if (AttrTable.isCounted(type)) {
					int arrIdx = AttrTable.typeIndex(type);
					if (box[arrIdx] != null) {
						int[] nullable = null;
						
						Object arraysMapping = pObj.getValue(arrIdx, 0);
						if (arraysMapping != null) {
							nullable = (int[]) arraysMapping;
							
							int flagArrLen = pObj.getFlags(arrIdx);
							for (int col = 1; col < flagArrLen; ++col) {
								// Only columns whose entry exists and whose collected count is
								// nonzero are updated.
								if (pObj.getValue(arrIdx, col) != null && col < box[arrIdx].length && box[arrIdx][col] != 0) {
									// The stored array is grown to the collected row's length and
									// put back at index 0 so the object holds the larger copy.
									if (col >= nullable.length) {
										int[] temp = new int[box[arrIdx].length];
										System.arraycopy(nullable, 0, temp, 0, nullable.length);
										nullable = temp;
										pObj.putObject(arrIdx, 0, nullable);
									}
									
									// Only the low 29 bits are compared as the stored count.
									// Example: stored 0x20000005 reads as 5; a collected 8
									// replaces it with 8, a collected 3 leaves it unchanged.
									int oldval = nullable[col] & 0x1FFFFFFF;
									int newval = Math.max(box[arrIdx][col], oldval);
									if (newval != 0 && newval != oldval) {
										nullable[col] = newval;
									}
								}
							}
						}
					}
				}
			}
		}
		// The entry is removed so the next collection for this document starts from zero.
		usageByObject.remove(doc);
	}

}
