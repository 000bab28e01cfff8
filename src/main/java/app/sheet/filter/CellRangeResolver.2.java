package app.sheet.filter;

import emo.system.AppContext2;
import app.sheet.filter2.Ref;
import app.sheet.filter2.ItemFlags;
import app.format2.IntList;
import java.util.Vector;

public class CellRangeResolver {

	private boolean hidden;
	private boolean dirty10;
	private int filterMode = -1;
	private boolean grouped2 = true;
	private boolean dirty3 = true;
	private boolean autoResize = true;
	private String label;
	private boolean allowCycles;
	private int anchorIndex = -1;
	private boolean showGrid = true;
	private Object value;
	private boolean ascending;
	private boolean active2;
	private String caption;
	private boolean expanded2;
	private int count2;
	private boolean autoSize = true;
	private boolean inverted2;
	private Object cellValue = "";
	private boolean autoFilter;
	private String hint;
	private boolean done = true;
	private boolean ended = true;
	private boolean collapsed;
	private int borderStyle;
	private boolean cleared;
	private boolean closed;
	private String description;
	private boolean editable = true;
	private boolean dropped;
	private boolean autoFit = true;
	private boolean enabled = true;
	private Vector rows = new Vector();
	private Vector refItems = new Vector();
	private Vector columnItems = new Vector();
	private Vector rowItems = new Vector();
	private Vector arrows = new Vector();
	private boolean ready3 = true;
	private boolean extended;

	AppContext2 context2;
	private PivotTable owner3;
	private Vector cache2;
	private Vector comments;



	private Vector cloneCache;
    private int[] rowIndexes;
    private app.sheet.filter2.FormulaToken[][] cellGridCopy;
    private app.sheet.filter2.FormulaToken[][] cellGridLast;

	/**
	 * 将columnIndex对应的字段移出其所在区域
	 * @param columnIndex
	 * @param fields
	 */
	public void removeFromArea(int columnIndex, Vector fields) {
		app.sheet.filter2.FilterColumn column = (app.sheet.filter2.FilterColumn) rows.get(columnIndex);
		int areaType = column.getAreaType();
		sheet.cell.FieldInfo field = null;
		if (fields != null) {
			field = (sheet.cell.FieldInfo) fields.get(columnIndex);
		}
		int parentIndex = -1;
		if (field != null && field.getGroupParent() != null) {
			parentIndex = field.getGroupParent().getIndex();
		}
		// When a field with a group parent leaves an area other than 0 or 4, its parent is placed
		// in that same area, unless getPlacedIndexes() already holds the parent.
		if (areaType != 4 && areaType != 0 && parentIndex != -1) {
			sheet.cell.FieldInfo parent = owner3.getField(parentIndex);
			int size = owner3.getFields().size();
			for (int i = 0; i < size; i++) {
				if (((sheet.cell.FieldInfo) owner3.getFields().get(i)).equals(parent)) {
					if (getPlacedIndexes().contains(parentIndex)) {
						break;
					}
					placeField(0, i, areaType, -1, false);
				}
			}
		}

		if (areaType == 1) {
			int index = refItems.size();
			while (index-- > 0) {
				if (((Ref) refItems.get(index)).getIndex() == columnIndex) {
					refItems.remove(index);
					break;
				}
			}
		} else if (areaType == 2) {
			int index = columnItems.size();
			while (index-- > 0) {
				if (((app.sheet.filter2.FilterColumn) columnItems.get(index)).findIndex() == columnIndex) {
					columnItems.remove(index);
					break;
				}
			}
		} else if (areaType == 3) {
			int index = rowItems.size();
			while (index-- > 0) {
				if (((app.sheet.filter2.FilterColumn) rowItems.get(index)).findIndex() == columnIndex) {
					rowItems.remove(index);
					break;
				}
			}
		}

		// The area is reset before the data-area check, so that check sees only the data-area
		// flag.
		column.setAreaType(0);
		if (column.isInDataArea()) {
			int oldCount = arrows.size();
			int index = arrows.size();
			// Every series built from this column is removed, not only the first one.
			while (index-- > 0) {
				if (((app.sheet.filter2.Series) arrows.get(index)).refreshKind() == columnIndex) {
					arrows.remove(index);
				}
			}
			int newCount = arrows.size();
			// 系列不足两个时，移除索引为-2的字段
			if (oldCount >= 2 && newCount < 2) {
				// allowCycles decides which area holds the -2 series column; it is dropped only
				// when the series count falls from two or more to below two.
				Vector area = allowCycles ? columnItems : rowItems;
				int pos = area.size();
				while (pos-- > 0) {
					if (((app.sheet.filter2.FilterColumn) area.get(pos)).findIndex() == -2) {
						area.remove(pos);
						break;
					}
				}
				allowCycles = false;
			}
			column.setInDataArea(false);
		}
	}

    /**
	 * 该函数用于构建系列属性名
	 * @param series
	 */
	private void assignUniqueName(app.sheet.filter2.Series series) {
		String suggested = new StringBuilder(String.valueOf(app.pivot.FormulaEvaluator.summaryNames[series.getState()]))
				.append("项:").append(series.getAttr().getDisplayName()).toString();

        String candidate = suggested;
		int totalCount = arrows.size();
		int duplicates = 0;
		int order = 1;
		// duplicates walks the series and goes back to 0 after each rename, so every candidate is
		// checked against all names, the series itself included. For example "x" and "x_2 "
		// already taken gives "x_3 ".
		while(duplicates!=totalCount){
			app.sheet.filter2.Series otherSeries = (app.sheet.filter2.Series) arrows.get(duplicates);
			String otherName = otherSeries.getName();
			if(otherName!=null&&candidate.equalsIgnoreCase(otherName)){
				order++;

				String baseName = suggested;
				// Only one trailing space is cut, so the suffix joins the bare summary name.
				if(baseName.endsWith(" ")){
					baseName = baseName.substring(0,baseName.length()-1);
				}
				candidate = new StringBuilder(String.valueOf(baseName))
						.append('_').append(order).append(' ')
						.toString();
				duplicates = 0;
			}else{
				duplicates++;
			}
		}

		series.setName(candidate);
	}

	public AppContext2 isTopFilter() {
		return context2;
	}

				public Vector isShowEmpty(){
					return rows;
				}
				public Vector isLoaded(){
					 return columnItems;
				}

			public void setFocusIndex(int focusIndex) {
				filterMode = focusIndex;
			}

			public Vector getRightItems() {
				return rowItems;
			}

    public Vector getType() {
        return refItems;
    }

    public app.sheet.filter2.FilterColumn setType(int columnIndex) {
        if (rows != null && columnIndex >= 0 && columnIndex < rows.size()) {
            return (app.sheet.filter2.FilterColumn) rows.get(columnIndex);
        }
        return null;
    }

    /**
	 * 该函数用于根据字段名称查找FilterColumn
	 * @param fieldName
	 * @return
	 */
	public app.sheet.filter2.FilterColumn findRow(String fieldName) {
		if (rows == null) {
			return null;
		}

		int index = rows.size();
		while(index-->0){
			app.sheet.filter2.FilterColumn column = (app.sheet.filter2.FilterColumn) rows.get(index);
			if(column.getDisplayName().equalsIgnoreCase(fieldName)){
				return column;
			}
		}

		return null;
	}

    /**
	 * 获取对象的标签范围
	 * @param colIndex 低16位为层序号，高16位为范围上限
	 * @param startCol
	 * @param endCol
	 * @param autoWidth
	 * @return
	 */
	public int[] getSpanBounds(int colIndex, int startCol, int endCol, boolean autoWidth) {
		// The grid is picked by autoWidth: cellGridCopy with columnItems when true, cellGridLast
		// with rowItems when false; every row index below is a level within that area.
		app.sheet.filter2.FormulaToken[][] cellGrid = autoWidth ? cellGridCopy : cellGridLast;
		Vector sourceFields = autoWidth ? columnItems : rowItems;

		if (cellGrid == null || cellGrid.length == 0) {
			return null;
		}

		int rangeStart = 0;
		int rangeEnd = cellGrid[0].length;
		// colIndex is packed: the low 16 bits (read as short) give the target level and the high
		// 16 bits (read as char) give an upper column extent. For example 0x00050002 gives level 2
		// and extent 5.
		int extent = (char)(colIndex>>16);
		int level;
		// A selection ending past the grid is accepted only when it starts inside the grid and the
		// extent reaches beyond it; it is then resolved at level 0.
		if(endCol>=rangeEnd){
			if(startCol<rangeEnd||extent<=rangeEnd){
				return null;
			}
			level = 0;
		}else{
			level = (short)colIndex;
		}

		int bottom = cellGrid.length - 1;
		int index = 0;
		// Each pass narrows [rangeStart, rangeEnd) to the single cell of this level that holds
		// both startCol and endCol, then descends one level. If the two ends fall in different
		// cells the span is ambiguous and null is returned.
		while(index<level){

			int startSpan = -1;
            int endSpan = -1;
            int pos = rangeStart;
			app.sheet.filter2.FormulaToken[] colCells = cellGrid[index];
			boolean span = false;

			if (autoWidth && index != bottom) {
				Object column = sourceFields.get(index);
				if (column instanceof app.filter.rule.DataItem&&((app.filter.rule.DataItem)column).isExpandable()) {
					if(index != bottom -1 ||((app.sheet.filter2.FilterColumn) sourceFields.get(bottom)).findIndex()!=-2){
						span = true;
					}
				}
			}

			while(pos<rangeEnd){
				app.sheet.filter2.FormulaToken cell = colCells[pos];
				if(cell==null){
					pos++;
					continue;
				}
				int cellLength = cell.getLength();
				int expandLength;
				// expandLength counts down from the cell's length and stops at the first null
				// slot, so it is the occupied part of the cell; the slots after it form a tail.
				for(expandLength = cellLength;expandLength>1;expandLength--){
					if(colCells[pos+expandLength-1]==null){
						break;
					}
				}
				int wrapLength = pos+cellLength;
				// A level marked expandable owns one extra trailing column unless it is the last
				// slot of the range, so the cell's reach is widened by one.
				if(span&&wrapLength<rangeEnd){
					cellLength++;
					wrapLength++;
				}

				if(startSpan<0&&startCol>=pos&&startCol<wrapLength){
					// A hit on the first column of a cell with nothing beneath it, or on the
					// bottom level, resolves to this level and ends the descent.
					if(startCol==pos&&(bottom==index||cellGrid[index+1][startCol]==null)){
						level = index;
						break;
					}
					// Spans are packed as start | length << 16; a hit in the tail adds 1 so a tail
					// hit never equals a hit in the body of the same cell.
					startSpan = pos|expandLength<<16;
					if(startCol>=pos + expandLength){
						// level = -1 marks a hit in a tail: descent stops here, and it succeeds
						// only if both ends hit the same tail.
						level = -1;
						startSpan ++;
					}
				}
				if(endSpan<0&&endCol>=pos&&endCol<wrapLength){
					if(endCol==pos&&(bottom==index||cellGrid[index+1][endCol]==null)){
						level = index;
						break;
					}
					endSpan = pos|expandLength<<16;
					if(endCol>=pos + expandLength){
						level = -1;
						endSpan ++;
					}
				}
				if(startSpan>=0&&endSpan>=0){
					break;
				}
				pos = wrapLength;
			}
			if(level == index){
				break;
			}
			if(level<0){
				if(startSpan!=endSpan){
					return null;
				}
				level = index;
				break;
			}
			if(endSpan>=0&&endSpan==startSpan){
				rangeStart = (char)startSpan;
				// The char cast takes the low 16 bits back out as the start; the high bits give
				// the length, so rangeEnd = start + length.
				rangeEnd = (char)endSpan+(endSpan>>16);
				index++;
				continue;
			}
			return null;
		}

		app.sheet.filter2.FilterColumn column = (app.sheet.filter2.FilterColumn) sourceFields.get(level);
		boolean indent = false;
		int itemCount = 0;
		ItemFlags[] items = null;
		// findIndex() == -2 is the column standing for the series; its item count is the number of
		// series rather than a count of visible items.
		if(column.findIndex()==-2) {
			itemCount = arrows.size();
		}else{
			if (autoWidth&&level!=bottom&&column.isGrouped()
					&&(level != bottom - 1||((app.sheet.filter2.FilterColumn) sourceFields.get(bottom)).findIndex()!=-2)) {
				indent = true;
			}
			Vector visibleItems = column.getVisibleItems();
			itemCount = visibleItems.size();
			items = new ItemFlags[itemCount];
			visibleItems.toArray(items);
		}

		// Layout of the result: [0] level, [1] first occupied column, [2] and [3] item at startCol
		// and endCol, [4] item count, [5] cells matched, [6] to [9] tail offsets and length, then
		// a pair per cell from index 10: item index and span width.
		int[] output = new int[itemCount*2+10];
		output[0] = level;
		output[1] = rangeStart;
		output[4] = itemCount;
		int matchCount = 0;
		app.sheet.filter2.FormulaToken[] colCells = cellGrid[level];
		while(rangeStart<rangeEnd){
			app.sheet.filter2.FormulaToken cell = colCells[rangeStart];
			if(cell==null){
				// Leading empty columns move the start forward. The first empty column after a
				// match ends the scan.
				if(matchCount<=0){
					rangeStart++;
					output[1] = rangeStart;
					continue;
				}
				break;
			}else{
				int itemIndex = matchCount;
				if(items!=null){
					itemIndex = cell.getArg();
				}
				// The output has room for itemCount pairs only; more cells than items end the scan
				// instead of overflowing.
				if(matchCount*2+10>=output.length){
					break;
				}
				output[matchCount*2+10] = itemIndex;
				int cellLength = cell.getLength();
				int expandSpan;
				for(expandSpan = cellLength;expandSpan>1;expandSpan--){
					if(colCells[rangeStart+expandSpan-1]==null){
						break;
					}
				}
				int wrapEnd = rangeStart+cellLength;
				if(indent&&wrapEnd<rangeEnd){
					cellLength++;
					wrapEnd++;
				}
				// On level 0, the last cell takes in columns up to the packed extent when startCol
				// lies past its occupied part, so the selection beyond the grid maps onto it.
				if(level==0&&wrapEnd==rangeEnd&&extent>rangeEnd&&startCol>=rangeStart+expandSpan){
					cellLength = extent-rangeStart;
					wrapEnd = extent;
				}
				output[matchCount*2+11] = cellLength;
				boolean inTail = false;
				if(startCol>=rangeStart&&startCol<wrapEnd){
					output[2] = itemIndex;
					if (startCol >= rangeStart+expandSpan) {
						inTail = true;
					}
				}
				if(endCol>=rangeStart&&endCol<wrapEnd){
					output[3] = itemIndex;
					if (inTail) {
						int tailStart = rangeStart+ expandSpan;
						output[6] = tailStart -output[1];
						output[7] = startCol - tailStart;
						output[8] = endCol - tailStart;
						output[9] = cellLength-expandSpan;
					}
				}

				rangeStart = wrapEnd;
				matchCount++;
			}
		}
		output[5] = matchCount;

		return output;
	}

	public Vector getListEntries() {
		return arrows;
	}

    public boolean isPending2() {
        return allowCycles;
    }
    public boolean hasMultipleEntries(){
		if(arrows.size()>=2&&!allowCycles){
			return true;
		}
		return false;
	}

	public boolean isRightOnly() {
		if (columnItems.isEmpty() && arrows.isEmpty() && !rowItems.isEmpty() && !expanded2) {
			return true;
		}
		return false;
	}


	public boolean isRowsOnly() {
		if (columnItems.isEmpty() && arrows.isEmpty() && rowItems.isEmpty() && !refItems.isEmpty()) {
			return true;
		}
		return false;
	}


	public boolean hasSubTotal() {
		if (columnItems.isEmpty() && arrows.isEmpty() && !rowItems.isEmpty() && refItems.isEmpty()) {
			return true;
		}
		return false;
	}

	public boolean isOnlyEntries() {
		if (columnItems.isEmpty()&&!arrows.isEmpty()&&rowItems.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * 获取已分配的字段或系列
	 * 如果asSeries为false，返回当前index项对应的字段
	 * 否则返回系列
	 * @param index
	 * @param asSeries
	 * @return
	 */
	public Object getEntry(int index,boolean asSeries) {
		if ( index >= arrows.size()) {
			return null;
		}
		if (asSeries) {
			return arrows.get(index);
		}
		return setType(((app.sheet.filter2.Series) arrows.get(index)).refreshKind());
	}

	/**
	 * 查找范围列表在字段所在层中覆盖的项序号
	 * toLast为true时使用列区域
	 * 否则使用行区域
	 * @param columnCol
	 * @param currentRow
	 * @param offsetCol
	 * @param offsetRow
	 * @param toLast
	 * @return
	 */
	public int[] findCellsInRegion(int columnCol, Vector currentRow, int offsetCol, int offsetRow, boolean toLast) {
		app.sheet.filter2.FormulaToken[][] cellGrid = toLast ? cellGridCopy : cellGridLast;
		Vector sourceFields = toLast ? columnItems : rowItems;

		if (cellGrid == null || cellGrid.length == 0) {
			return null;
		}

		int targetRow = sourceFields.size();
        // A field index is mapped to its level in the area. If no field matches, the value passed
        // in is used as a level directly.
        while(targetRow-->0){
			if(((app.sheet.filter2.FilterColumn)sourceFields.get(targetRow)).findIndex()==columnCol){
				columnCol = targetRow;
				break;
			}

		}
		Vector matchedTokens = new Vector();
        app.sheet.filter2.FormulaToken[] rowCells = cellGrid[columnCol];
		int rangeCount = currentRow.size();
        int startCol;
		for(startCol = 0;startCol<rangeCount;startCol++){
			emo.doors.CellRange range = (emo.doors.CellRange) currentRow.get(startCol);
			int lowerBound = range.getStartColumn()-offsetCol;
			int startRow = range.getStartRow()-offsetRow;
			int endRow1 = range.getEndColumn()-offsetCol;
			int endRow = range.getEndRow()-offsetRow;
			// A range starting before the offsets is skipped unless it is the last one, which
			// makes the whole call return null.
			if(lowerBound<0||startRow<0){
				if(startCol<rangeCount-1){
					continue;
				}else{
					return null;
				}
			}

			int startPos;
            int endPos;

			if(toLast){
				if(lowerBound>=rowCells.length){
					return null;
				}
				startPos = lowerBound;
				endPos = Math.min(rowCells.length-1,endRow1);
			}else{
				if(startRow>=rowCells.length){
					continue;
				}
				startPos = startRow;
				endPos = Math.min(rowCells.length-1,endRow);
			}
			fillTokens: {
				// When the range starts inside a span, the literal token covering that column from
				// the left is also collected.
				if(rowCells[startPos]==null){
					int pos = startPos;
                    while(pos-->0){
						if(rowCells[pos]!=null){
							if(rowCells[pos].isLiteral()){
								if(pos +rowCells[pos].getLength()>startPos){

									matchedTokens.add(rowCells[pos]);
								}
							}
							break fillTokens;
						}
					}

				}
			}
			for(startPos = startPos;startPos<=endPos;startPos++){
				if (rowCells[startPos] != null) {
					if(rowCells[startPos].isLiteral()||rowCells[startPos].isVariable()||rowCells[startPos].isStringKind()||rowCells[startPos].isError()){

						matchedTokens.add(rowCells[startPos]);
					}
				}
			}
		}

		if(matchedTokens.isEmpty()){
			return null;
		}

		// Duplicate tokens are removed by identity. A removal shifts the next element into
		// compare, and the compare++ that follows skips it, so runs of three or more copies can
		// leave duplicates behind. The IntList below removes repeated args anyway.
		startCol = 0;
		while(startCol<matchedTokens.size()){
			app.sheet.filter2.FormulaToken sample = (app.sheet.filter2.FormulaToken) matchedTokens.get(startCol);
            int compare = startCol+1;
            while(compare<matchedTokens.size()) {
				if (sample == matchedTokens.get(compare)) {
					matchedTokens.remove(compare);
				}
				compare++;
			}
			startCol++;
		}

		IntList indexes = new IntList();
		for(startCol = matchedTokens.size(); startCol-->0;){
			int value = ((app.sheet.filter2.FormulaToken) matchedTokens.get(startCol)).getArg();
			if(!indexes.contains(value)){
				indexes.add(value);
			}
		}

        int[] result = new int[indexes.size()];
        return indexes.toArray();
	}

    public int[] findCellsForRange(int colIndex, Vector currentRow, int offsetCol, int offsetRow, boolean toLast) {
		app.sheet.filter2.FormulaToken[][] cellGrid = toLast ? cellGridCopy : cellGridLast;
		Vector sourceFields = toLast ? columnItems : rowItems;

		if (cellGrid == null || cellGrid.length == 0) {
			return null;
		}

		int targetRow = sourceFields.size();
        while(targetRow-->0){
			if(((app.sheet.filter2.FilterColumn)sourceFields.get(targetRow)).findIndex()==colIndex){
				colIndex = targetRow;
				break;
			}

		}

		Vector references = new Vector();
        app.sheet.filter2.FormulaToken[] rowCells = cellGrid[colIndex];
		int rangeCount = currentRow.size();

		for(int rangeIndex = 0;rangeIndex<rangeCount;rangeIndex++){
			emo.doors.CellRange range = (emo.doors.CellRange) currentRow.get(rangeIndex);
			int lowerBound = range.getStartColumn()-offsetCol;
			int startRow = range.getStartRow()-offsetRow;
			int endRow1 = range.getEndColumn()-offsetCol;
			int endRow = range.getEndRow()-offsetRow;

			// In the row area a range has to cover the resolved level's column; otherwise the
			// whole result is null.
			if(!toLast&&(range.getStartColumn()>colIndex+offsetCol||
					range.getLastColumn()<colIndex+offsetCol)){
				return null;
			}

			if(lowerBound<0||startRow<0){
				if(rangeIndex<rangeCount-1){
					continue;
				}else{
					return null;
				}
			}

			int startPos;
            int endPos;

			if(toLast){
				if(lowerBound>=rowCells.length){
					return null;
				}
				startPos = lowerBound;
				endPos = Math.min(rowCells.length-1,endRow1);
			}else{
				if(startRow>=rowCells.length){
					return null;
				}
				startPos = startRow;
				endPos = Math.min(rowCells.length-1,endRow);
			}
			fillTokens: {
				if(rowCells[startPos]==null&&!toLast){
					int pos = startPos;
                    while(pos-->0){
						if(rowCells[pos]!=null){
							if(rowCells[pos].isLiteral()){
								if(pos +rowCells[pos].getLength()>startPos){

									references.add(rowCells[pos]);
								}
							}
							break fillTokens;
						}
					}

				}
			}
			for(startPos = startPos;startPos<=endPos;startPos++){
				if (rowCells[startPos] != null) {
					if(rowCells[startPos].isLiteral()||rowCells[startPos].isVariable()){

						references.add(rowCells[startPos]);
					}
				}
			}
		}

		int refIndex = 0;
		while(refIndex<references.size()){
			app.sheet.filter2.FormulaToken reference = (app.sheet.filter2.FormulaToken) references.get(refIndex);
            int compare = refIndex+1;
            while(compare<references.size()){
				if(reference==references.get(compare)){
					references.remove(compare);
				}
				compare++;
			}
			refIndex++;
		}

		int[] output = new int[references.size()];
		for(int refIndex2 = references.size();refIndex2-->0;){
			output[refIndex2] = ((app.sheet.filter2.FormulaToken) references.get(refIndex2)).getArg();
		}
		return output;
	}

    public int[] findCellsOffset(int colIndex, Vector currentRow, int offsetCol, int offsetRow, boolean toLast, int lastRow) {
		app.sheet.filter2.FormulaToken[][] cellGrid = toLast ? cellGridCopy : cellGridLast;
		Vector sourceFields = toLast ? columnItems : rowItems;

		if (cellGrid == null || cellGrid.length == 0) {
			return null;
		}

		int currentRowIndex = sourceFields.size();
        while(currentRowIndex-->0){
			if(((app.sheet.filter2.FilterColumn)sourceFields.get(currentRowIndex)).findIndex()==colIndex){
				colIndex = currentRowIndex;
				break;
			}

		}

		Vector references = new Vector();
        app.sheet.filter2.FormulaToken[] rowCells = cellGrid[colIndex];
		int rangeCount = currentRow.size();
        int rangeIndex;
		for(rangeIndex = 0;rangeIndex<rangeCount;rangeIndex++){
			emo.doors.CellRange range = (emo.doors.CellRange) currentRow.get(rangeIndex);
			// The column bounds are moved by the resolved level minus lastRow before they are
			// compared with the grid.
			int lowerBound = range.getStartColumn()-offsetCol+colIndex-lastRow;
			int startRow = range.getStartRow()-offsetRow;
			int endRow1 = range.getEndColumn()-offsetCol+colIndex-lastRow;
			int endRow = range.getEndRow()-offsetRow;

			if(lowerBound<0||startRow<0){
				if(rangeIndex<rangeCount-1){
					continue;
				}else{
					return null;
				}
			}

			int startPos;
            int endPos;

			if(toLast){
				if(lowerBound>=rowCells.length){
					return null;
				}
				startPos = lowerBound;
				endPos = Math.min(rowCells.length-1,endRow1);
			}else{
				if(startRow>=rowCells.length){
					return null;
				}
				startPos = startRow;
				endPos = Math.min(rowCells.length-1,endRow);
			}
			fillTokens: {
				if(rowCells[startPos]==null){
					int pos = startPos;
                    while(pos-->0){
						if(rowCells[pos]!=null){
							if(rowCells[pos].isLiteral()){
								if(pos +rowCells[pos].getLength()>startPos){

									references.add(rowCells[pos]);
								}
							}
							break fillTokens;
						}
					}

				}
			}
			for(startPos = startPos;startPos<=endPos;startPos++){
				if (rowCells[startPos] != null) {
					if(rowCells[startPos].isLiteral()||rowCells[startPos].isVariable()){

						references.add(rowCells[startPos]);
					}
				}
			}
		}



		int refIndex = 0;
		while(refIndex<references.size()){
			app.sheet.filter2.FormulaToken reference = (app.sheet.filter2.FormulaToken) references.get(refIndex);
            int compare = refIndex+1;
            while(compare<references.size()){
				if(reference==references.get(compare)){
					references.remove(compare);
				}
				compare++;
			}
			refIndex++;
		}

		int[] output = new int[references.size()];
		for(int refIndex2 = references.size();refIndex2-->0;){
			output[refIndex2] = ((app.sheet.filter2.FormulaToken) references.get(refIndex2)).getArg();
		}
		return output;
	}

	public boolean clearSelection() {
			return editable;
	}
			public boolean isVisibleAll() {
                return ready3;
            }


	public void setEditable(boolean value) {
		this.editable = value;
	}

	public void setAutoFit(boolean autoWidth) {
		autoFit = autoWidth;
	}

	public boolean isAutoFit() {
		return autoFit;
	}

    public boolean getGroupIndex() {

        return autoFilter;

    }

    public void setAutoFilter(boolean autoFilter) {

        this.autoFilter = autoFilter;

    }

    public void setReversed(boolean autoResize) {
		this.autoResize = autoResize;
	}

	public boolean isReversed() {
		return autoResize;
	}

    public Vector applyFilter() {
		return cache2;
	}

    public void setCache2(Vector cache) {
        this.cache2 = cache;
    }

    public Vector getComments() {
		return comments;
	}

	/**
	 * 获取当前rowIndex行，columIndex列对应的缓存
	 * 值
	 * @param columIndex
	 * @param rowIndex
	 * @return
	 */
	public Object getCellValue(int columIndex,int rowIndex) {
		if (cloneCache == null) {
			return null;
		}
		// Values from cloneCache come first; the result cache is used for hidden-link columns or
		// when the clone holds no entry.
		sheet.cell.AttrValue[][] cache = getOwner2().getResultCache().getValues();
		if (cache == null) {
			return null;
		}

		sheet.cell.AttrValue entry = ((sheet.cell.AttrValue[]) cloneCache.get(rowIndex))[columIndex];
		if (setType(columIndex).isHiddenLink()) {
			entry = cache[rowIndex][columIndex];
		}
		if (entry == null) {
			entry = cache[rowIndex][columIndex];
		}

		if(entry==null){
			return null;
		}

		// A type-0 entry is an index that is resolved through the column's link; any other entry
		// carries its value directly.
		if (entry.getType() == 0) {
			return setType(columIndex).getLink().lookup(entry).getValue();
		}

		return entry.getValue();
	}

	public int[] getStyleIndexes(int rowIndex) {
		// Only row entries of type 0 in the first cache column give indexes; anything else returns
		// null.
		if (cache2 == null || cache2.size() == 0||
				((sheet.cell.AttrValue[]) cache2.get(0))[rowIndex] == null ||
				((sheet.cell.AttrValue[]) cache2.get(0))[rowIndex].getType() != 0) {
			return null;
		}

		int len = cache2.size();
		int[] result = new int[len];

		int index = len;
		while(index-->0){
			result[index] = ((sheet.cell.AttrValue[]) cache2.get(index))[rowIndex].toInt();
		}

		return result;
	}

}
