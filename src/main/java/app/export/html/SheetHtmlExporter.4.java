package app.export.html;

import app.format2.PictureObject;
import emo.file.print.PageSetup;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;
import java.util.Vector;
import org.milato.tree.DefaultIValue;

public class SheetHtmlExporter
{
    protected emo.interfaces.spreadsheet.ISheet sheet;
    private emo.doors.DoorData topDoor;
    private int index;
    private ExportContext exc;
    private emo.doors.IntObjectTable bridgeTable;
    private StringBuffer temp = new StringBuffer();
    private emo.doors.CellRange[] rangeAtoms;
    private Vector rangeVector;
    private Color[] colors;
    private byte stateFlag;
    private emo.doors.IntObjectTable cacheTable = new emo.doors.IntObjectTable(20);
    private app.shape.ShapeModel shapeModel;
    private StringBuffer styBuffer = new StringBuffer();
    private boolean displayFormulas;
    private boolean hasBorder;
    
    
    private void writeWorksheetOptions(
        org.milato.Element root, emo.doors.DoorData table,
        int level, app.export.biff.RichTextBuilder headerFooter)
    {
    	//输出页面可调的一些属性
        org.milato.Element wsElement =
            root.addElement(new org.milato.QName("WorksheetOptions",
                                                  exc.ns));
        // Converts the default row height from pixels to twentieths of a point, rounded to
        // nearest: 20 px with POINT_TO_PIXEL 4/3 gives (int)(400/1.333 + 0.5) = 300.
        int page = (int)(sheet.getDefaultRowHeightPx() * 20 / game.commonkit.DlgUtility.POINT_TO_PIXEL + 0.5);
		wsElement.addElement(new org.milato.QName("DefaultRowHeight",
                     exc.ns)).addText(cachedIntString(page));
        // These flags are written only when the sheet has no row or column groups, so the summary
        // position is stated only when there is nothing to summarise.
        if (!app.outline.bar.OutlineController.hasRowGroupsOf(table))
        	wsElement.addElement(new org.milato.QName("NoSummaryRowsBelowDetail",
                    exc.ns));
        if (!app.outline.bar.OutlineController.hasColGroupsOf(table))
        	wsElement.addElement(new org.milato.QName("NoSummaryColumnsRightDetail",
                exc.ns));
		final PageSetup ps = sheet.getPageSetup();
        if (ps.isLocked())
        	wsElement.addElement(new org.milato.QName("FitToPage",
                exc.ns));
        //输出打印设置
        if(!emo.system.AppContext2.headless)
        	writePrintSettings(wsElement, ps, headerFooter);
        //输出行是否默认隐藏
        Integer s0;
        // Bit 0 of the sheet state word marks rows as hidden by default. The same word is read
        // again further down for the visibility bits.
        s0 = (Integer)table.getAt(201, 4);
        if (s0 != null && ((s0 & 1) == 1))
        	wsElement.addElement(new org.milato.QName("ZeroHeight",
                exc.ns));
        //第一步：取得节点数据
        int[] nodes = (int[])table.getAt(210, 1);
        // Nothing below this point is written unless the first view node exists. That covers
        // panes, zoom, selection, gridlines, visibility, tab colour and protection.
        if (nodes == null)
        	return;
        //取得第一个节点中的数据
        int idx = nodes[0];
        Object[] nodeData;
        nodeData = table.getRow(idx);
        if (nodeData == null)
        	return;
        //写入可见的首行和首列
        Object obj1 = nodeData[13];
        // Slot 13 is either a row index or absent. Only an Integer is followed, so a missing entry
        // quietly leaves out the visible first row and column.
        if(obj1 instanceof Integer)
        {
            Object[] dlg = table.getAllAsArray((Integer)obj1);
            if (dlg != null)
            {
                if (dlg[0] != null)
                    wsElement.addElement(new org.milato.QName("TopRowVisible",
                        exc.ns)).addText(dlg[0].toString());
                if (dlg[1] != null)
                	wsElement.addElement(new org.milato.QName("LeftColumnVisible",
                       exc.ns)).addText(dlg[1].toString());
            }
        }
        //拆分窗口的处理和冻结窗口的处理
        Object split = nodeData[7];
        // A split type of 0 or less means the window is not split, and no pane or split elements
        // are written.
        if(split instanceof Integer && ((Integer)split).intValue() > 0)
        {
            if(nodeData[2] instanceof Integer)
            {
                int iPane = (Integer)nodeData[2];
                // Pane numbers 0 and 3 are swapped between the stored value and the exported one;
                // 1 and 2 pass through unchanged.
                switch(iPane)
                {
                    case 0:
                        iPane = 3;
                        break;
                    case 3:
                        iPane = 0;
                        break;
                }
                //写入活动窗口
                wsElement.addElement(new org.milato.QName("ActivePane",
                                                      exc.ns)).addText(cachedIntString(iPane));
            }
            int splitType = (Integer)split;
            // Types 4 and above are frozen panes. Types 1 to 3 are free splits whose positions are
            // converted differently below.
            if(splitType >= 4)
            {
                wsElement.addElement(new org.milato.QName("FreezePanes",
                    exc.ns));
                wsElement.addElement(new org.milato.QName("FrozenNoSplit",
                    exc.ns));
            }
            int pos = 0;
            Object o;
            o = nodeData[0];
            if (o instanceof Float)
                pos = ((Float)o).intValue();
            // For a free split the stored Float is scaled by 20 into twips, so 15.0 becomes 300.
            // For frozen panes the first visible column is subtracted instead, giving a count
            // relative to the scrolled origin.
            if(splitType > 0 && splitType < 4){
                pos *= 20;
            }
            else if(nodeData[13] instanceof Integer){
                o = table.getEntry((Integer)nodeData[13], 1);
                if(o instanceof Integer)
                {
                    int centent = ((Integer)o).intValue();
                    pos -= centent;
                }
            }
            // A zero or negative result, such as a freeze line scrolled out of view, writes no
            // split at all.
            if(pos > 0)
            {
                //写入垂直断点
                wsElement.addElement(new org.milato.QName("SplitVertical",
                                                      exc.ns)).addText(cachedIntString(pos));
            }
            pos = 0;
            o = nodeData[1];
            if(o instanceof Float)
                pos = ((Float)o).intValue();
            // Same conversion as the vertical split, but it reads slot 1 and subtracts the first
            // visible row (entry 0) rather than the column (entry 1).
            if(splitType > 0 && splitType < 4){
                pos *= 20;
            }
            else if(nodeData[13] instanceof Integer){
                o = table.getEntry((Integer)nodeData[13], 0);
                if(o instanceof Integer)
                {
                    int centent = ((Integer)o).intValue();
                    pos -= centent;
                }
            }
            if(pos > 0)
            {
                //写入水平断点
                wsElement.addElement(new org.milato.QName("SplitHorizontal",
                    exc.ns)).addText(cachedIntString(pos));
            }
            // The first cell of the lower-right pane is looked up through the split type, so
            // frozen and free splits may resolve to different rows.
            Object[] nodeDatas = table.getAllAsArray(
                app.export.biff.FormatUtil.getCellIntAttribute(splitType, idx, table));
            if(nodeDatas != null)
            {
                if(nodeDatas[1] instanceof Integer)
                {
                    wsElement.addElement(new org.milato.QName("LeftColumnRightPane",
                                                          exc.ns)).addText(nodeDatas[1].toString());
                }
                if(nodeDatas[0] instanceof Integer)
                {
                    wsElement.addElement(new org.milato.QName("TopRowBottomPane",
                                                          exc.ns)).addText(nodeDatas[0].toString());
                }
            }
        }
        // The Panes element is always added, even when writePanes finds no pane rows and leaves it
        // empty.
        writePanes(wsElement.addElement(new org.milato.QName("Panes",
                                                          exc.ns)), nodeData, table);
        // A fixed zoom ignores the per-view Float factors and writes the caller's level instead,
        // and only when that level is positive.
        boolean isFixedZoom1 = sheet.hasFixedZoom();
        //写入缩放状态
        if(!isFixedZoom1)
        {
            Object o;
            o = nodeData[11];
            if (o instanceof Float)
            { 
                // The factor is stored as a fraction: 1.25 gives 125. Only values from 10 to 400
                // are written, so anything outside that range falls back to the reader's default.
                int rate = (int)((Float)o * 100.0F);
                if (rate > 9 && rate < 401)
                    wsElement.addElement(new org.milato.QName("Zoom",
                        exc.ns)).addText(cachedIntString(rate));
            }
            o = nodeData[10];
            if (o instanceof Float)
            {
                int rate = (int)((Float)o * 100.0F);
                if (rate > 9 && rate < 401)
                    wsElement.addElement(new org.milato.QName("PageBreakZoom",
                        exc.ns)).addText(cachedIntString(rate));
            }
        }else if(level > 0)
        	wsElement.addElement(new org.milato.QName("Zoom",
                                                          exc.ns)).addText(String.valueOf(level));
        //写入是否显示公式
        if (displayFormulas)
        	wsElement.addElement(new org.milato.QName("DisplayFormulas",
                        exc.ns));

        //写入是否显示0值
        if (!hasBorder)
        	wsElement.addElement(new org.milato.QName("DoNotDisplayZeros",
                                              exc.ns));
        //是否选择表
        if(this.index == sheet.getCurrentSheetIndex())
        	wsElement.addElement(new org.milato.QName("Selected",
                                              exc.ns));

        //是否显示网格
        Object objs = nodeData[3];
        if(objs instanceof Boolean && !((Boolean)objs).booleanValue())
        {
            wsElement.addElement(new org.milato.QName("DoNotDisplayGridlines",
                exc.ns));
        }
        objs = nodeData[5];
        if(objs instanceof Boolean && !((Boolean)objs).booleanValue())
		{
            wsElement.addElement(new org.milato.QName("DoNotDisplayHeadings",
                                                  exc.ns));
        }
        objs = nodeData[8];
        if(objs instanceof Boolean && ((Boolean)objs).booleanValue())
		{
            wsElement.addElement(new org.milato.QName("ShowPageBreakZoom",
                                                  exc.ns));
        }

        objs = nodeData[4];
        if (objs instanceof Integer)
        {
			// The colour is registered in this exporter's palette and offset by 8, because indices
			// below 8 are not palette entries. The first registered colour becomes index 8.
			int t = registerColor(((Integer)objs).intValue());
			t += 8;// 颜色的起始值
			wsElement.addElement(new org.milato.QName("GridlineColorIndex",
					exc.ns)).addText(cachedIntString(t));
		}
		objs = table.getAt(201, 4);
		final Integer state = (Integer)objs;
		if (state != null){
	  		// Both bits 2 and 3 mean very hidden. Bit 2 alone means hidden. It is checked second
	  		// because 0x0C also contains 0x04.
	  		if ((state.intValue() & 0x0C) == 0x0C){
	  			wsElement.addElement(new org.milato.QName("Visible",
                    exc.ns)).addText("SheetVeryHidden");
	  		}else if ((state.intValue() & 0x04) == 0x04){
	  			wsElement.addElement(new org.milato.QName("Visible",
                    exc.ns)).addText("SheetHidden");
	  		}
	  	}

		// Slot 27 of row 201 holds the tab colour and goes through the same palette offset as the
		// gridline colour.
		objs = (Integer)table.getAt(201, 27);
		if (objs != null){
			int t = registerColor(((Integer)objs).intValue());
			t += 8;// 颜色的起始值
			wsElement.addElement(new org.milato.QName("TabColorIndex",
					exc.ns)).addText(cachedIntString(t));
		}
    
	  	// Protection is written last, so its elements follow every view option inside
	  	// WorksheetOptions.
	  	writeSheetProtection(wsElement);
    }
    
    /**
     * Writes the protection elements from the state of protection handler 0. States 0 and 1, or no
     * handler, write nothing.
     */
    private void writeSheetProtection(org.milato.Element wsElement) {
    	app.sheet.edit.ProtectionHandler ssp = (app.sheet.edit.ProtectionHandler)sheet.getSheetProtection(0);
    	byte prot = ssp == null ? (byte)0 : ssp.getProtectionState();
    	if (prot == 0 || prot == 1)
    		return;
    	// State 3 writes ProtectContents False; every other state that reaches this point writes
    	// True.
    	wsElement.addElement(new org.milato.QName("ProtectContents", exc.ns))
    		.addText(prot == 3 ? "False" : "True");
    	boolean[] flags = ssp == null ? null : ssp.getFlags();
    	// Without exactly 16 flags, objects and scenarios are written as unprotected and no Allow
    	// elements are emitted.
    	if (flags == null || flags.length != 16)
    	{
    		wsElement.addElement(new org.milato.QName("ProtectObjects", exc.ns))
    			.addText("False");
    		wsElement.addElement(new org.milato.QName("ProtectScenarios", exc.ns))
    			.addText("False");
    		return;
    	}
    	// Objects and scenarios count as protected only in state 2 and only when their flag, 13 or
    	// 14, is set.
    	if (!flags[13] || prot != 2)
    		wsElement.addElement(new org.milato.QName("ProtectObjects", exc.ns))
        		.addText("False");
    	else
    		wsElement.addElement(new org.milato.QName("ProtectObjects", exc.ns))
    			.addText("True");
    	if (!flags[14] || prot != 2)
    		wsElement.addElement(new org.milato.QName("ProtectScenarios", exc.ns))
        		.addText("False");
    	else
    		wsElement.addElement(new org.milato.QName("ProtectScenarios", exc.ns))
    			.addText("True");
    	// When flag 0 is set, no EnableSelection element is written, which leaves every cell
    	// selectable.
    	if (!flags[0] && flags[1])
    		wsElement.addElement(new org.milato.QName("EnableSelection", exc.ns))
    			.addText("UnlockedCells");
    	else if (!flags[0] && !flags[1])
    		wsElement.addElement(new org.milato.QName("EnableSelection", exc.ns))
    			.addText("NoSelection");
    	if (flags[2])//CELLFORMATTING
    		wsElement.addElement(new org.milato.QName("AllowFormatCells", exc.ns));
    	if (flags[3])//COLUMNFORMATTING
    		wsElement.addElement(new org.milato.QName("AllowSizeCols", exc.ns));
    	if (flags[4])//ROWFORMATTING
    		wsElement.addElement(new org.milato.QName("AllowSizeRows", exc.ns));
    	if (flags[5])//INSERTCOLUMNS
    		wsElement.addElement(new org.milato.QName("AllowInsertCols", exc.ns));
    	if (flags[6])//INSERTROWS
    		wsElement.addElement(new org.milato.QName("AllowInsertRows", exc.ns));
    	if (flags[7])//INSERTHYPERLINKS
    		wsElement.addElement(new org.milato.QName("AllowInsertHyperlinks", exc.ns));
    	if (flags[8])//DELETECOLUMNS
    		wsElement.addElement(new org.milato.QName("AllowDeleteCols", exc.ns));
    	if (flags[9])//DELETEROWS
    		wsElement.addElement(new org.milato.QName("AllowDeleteRows", exc.ns));
    	if (flags[10])//SORT
    		wsElement.addElement(new org.milato.QName("AllowSort", exc.ns));
    	if (flags[11])//AUTOFILTER
    		wsElement.addElement(new org.milato.QName("AllowFilter", exc.ns));
    	if (flags[12])//USEPIVOTTABLE
    		wsElement.addElement(new org.milato.QName("AllowUsePivotTables", exc.ns));
    }

    /**
     * Writes column breaks from slot 32 and row breaks from slot 33. The shared PageBreaks parent
     * is created lazily, so it exists only if at least one break list is non-empty, and it is
     * never created twice.
     */
    private void writePageBreaks(org.milato.Element elem,
                                 emo.doors.DoorData table){
        int n = -1;
        int[] nodeData;
        //第一步:垂直断点方向
        org.milato.Element pageBreaks = null;
        nodeData = (int[])table.getAt(201, 32);
        if(nodeData != null)
        {
            n = nodeData.length;
            if(n > 0)
            {
                pageBreaks = elem.addElement(new org.milato.QName("PageBreaks",
                    exc.ns));
                org.milato.Element vElement = pageBreaks.addElement(new org.milato.QName("ColBreaks",
                    exc.ns));
                //写入节点
                org.milato.QName breakName = new org.milato.QName("ColBreak",
                    exc.ns);
                org.milato.QName colName = new org.milato.QName("Column",
                    exc.ns);
                for (int i = 0; i < n; i++)
                {
                    vElement.addElement(breakName).addElement(colName).addText(Integer.toString(nodeData[i]));
                }
            }
        }
        //第二步:写入水平断点
        nodeData = (int[])table.getAt(201, 33);
        if(nodeData != null)
        {
            n = nodeData.length;
            if(n > 0)
            {
                org.milato.Element hElement;
                if (pageBreaks == null)
                    pageBreaks = elem.addElement(new org.milato.QName("PageBreaks",
                        exc.ns));
                hElement = pageBreaks.addElement(new org.milato.QName("RowBreaks",
                    exc.ns));
                org.milato.QName breakName = new org.milato.QName("RowBreak",
                    exc.ns);
                org.milato.QName rowName = new org.milato.QName("Row",
                    exc.ns);
                for(int i = 0; i < n; i++)
                { hElement.addElement(breakName).addElement(rowName).addText(Integer.toString(nodeData[i])); }
            }
        }
    }

    /**
     * Fills the Print element. Header and footer pictures are appended last, after every scalar
     * setting.
     */
    private void writePrintSettings(
        org.milato.Element wsElement,
        PageSetup ps, app.export.biff.RichTextBuilder headerFooter)
    {
    	//打印设置
        org.milato.Element pxeElement =
            wsElement.addElement(new org.milato.QName("Print",
                                                  exc.ns));

        pxeElement.addElement(new org.milato.QName("ValidPrinterInfo",
            exc.ns));

        // 纸张类型
        int paperId = ps.getPaperId();
        pxeElement.addElement(new org.milato.QName("PaperSizeIndex",
            exc.ns)).addText(cachedIntString(paperId));

        //第一步:写入页面高/宽的设置
        int xIndex = ps.getSheetCount();//纵向页数
        // Fit counts outside 1 to 32767 are written as 0.
        if(xIndex < 1 || xIndex > 32767)
            xIndex = 0;
        pxeElement.addElement(new org.milato.QName("FitHeight",
                                               exc.ns)).addText(cachedIntString(xIndex));
        //第二步:水平方向
        xIndex = ps.getGroupCount();
        if(xIndex < 1 || xIndex > 32767)
            xIndex = 0;
        pxeElement.addElement(new org.milato.QName("FitWidth",
                                               exc.ns)).addText(cachedIntString(xIndex));

        xIndex = ps.getScale();
        // Scale 100 is the default and is left out. Values outside 10 to 400 are dropped as well.
        if (xIndex != 100 && xIndex > 9 && xIndex < 401)
        {
            //写入缩放比例
            pxeElement.addElement(new org.milato.QName("Scale",
                exc.ns)).addText(cachedIntString(xIndex));
        }

        boolean b = ps.isSmoothFlag();

        if(b)
            pxeElement.addElement(new org.milato.QName("LeftToRight",
                exc.ns));

        //是否在网格打印
        b = ps.isShowGrid();
        if(b)
            pxeElement.addElement(new org.milato.QName("Gridlines",
                exc.ns));

        b = ps.isHalftone();
        if(b)
            pxeElement.addElement(new org.milato.QName("RowColHeadings",
                exc.ns));
		xIndex = (int) ps.getResolution();
        String prefix = null;
		// Only codes 1 and 2 produce CommentsLayout; any other positive code writes nothing.
		if (xIndex > 0){
        	switch(xIndex){
        		case 1:
                prefix = "SheetEnd";
			break;
        		case 2:
				prefix = "InPlace";
        	}
        	if (prefix != null) {
        		pxeElement.addElement(new org.milato.QName("CommentsLayout",
                        exc.ns)).addText(prefix);
        	}
		}

		xIndex = (int) ps.getDither();
		// prefix may still hold a comments value from above. An unmatched dither code such as 4
		// would then write that leftover value under PrintRrors.
		if (xIndex > 0){
            switch (xIndex) {
            case 1:
                prefix = "Blank";
                break;
            case 2:
                prefix = "Dash";
                break;
            case 3:
                prefix = "NA";
                break;
            }
            if (prefix != null) {
                pxeElement.addElement(new org.milato.QName("PrintRrors",
                        exc.ns)).addText(prefix);
            }
		}
		ISolidObject[] soArr;
        soArr = headerFooter != null ? headerFooter.takeImages() : null;
		// takeImages returns six slots, 0 to 2 for the header and 3 to 5 for the footer. Only
		// object type 0 is exported as a picture.
		if (soArr == null) return;
		ISolidObject so;
		org.milato.QName headerPicture = new org.milato.QName("HeaderPicture", exc.ns),
			footerPicture = new org.milato.QName("FooterPicture", exc.ns);
		org.milato.Element e;
		// The loop walks backwards, so the footer pictures are added before the header pictures,
		// each group from right to left.
		for(int i = 5; i >= 0; i--){
			so = soArr[i];
			if (so != null)
				if (so.getObjectType() == 0){
					e = i > 2 ? pxeElement.addElement(footerPicture) : pxeElement.addElement(headerPicture);
					writeHeaderFooterPicture(e, so, i);
				}
		}
    }

	/**
	 * Writes one header or footer picture. index must be 0 to 5, and its position within its group
	 * of three picks left, center or right.
	 */
	private void writeHeaderFooterPicture(org.milato.Element e, ISolidObject so,
				int index){
		final PictureObject po = (PictureObject)so.getDataByPointer();
		String content = exc.resolvePath(game.commonkit.ImageUtil.getImagePath(po, 0), false);
		e.addElement(new org.milato.QName("Source", exc.ns))
			.addText(content);
		//写入相对页面的对齐方式
		content = "center";
		switch(index){
			case 0:
            case 3:
				content = "left";
				break;
			case 2:
            case 5:
				content = "right";
				break;
		}
		e.addElement(new org.milato.QName("Location", exc.ns))
			.addText(content);
		//高度.
		content = Double.toString(emo.file.print.Precision.convert(so.getHeight()));
		e.addElement(new org.milato.QName("Height", exc.ns))
			.addText(content);
		//宽度
		content = Double.toString(emo.file.print.Precision.convert(so.getWidth()));
		e.addElement(new org.milato.QName("Width", exc.ns))
			.addText(content);
		//是否锁定纵横比
		if (so.getLockRatio() == 1)
			e.addElement(new org.milato.QName("LockAspectRatio", exc.ns));
		//以下是裁减时的一些数据记录.
		double top = po.getShadowOffsetY();
		double value;
		if (top > 0d){
			content = Double.toString(emo.file.print.Precision.convert(top));
			e.addElement(new org.milato.QName("cropbottom", exc.ns))
				.addText(content);
		}

		top = po.getShadowSizeX();
		if (top > 0d){
			content = Double.toString(emo.file.print.Precision.convert(top));
			e.addElement(new org.milato.QName("cropleft", exc.ns))
				.addText(content);
		}

		top = po.getShadowSizeY();
		if (top > 0d){
			content = Double.toString(emo.file.print.Precision.convert(top));
			e.addElement(new org.milato.QName("cropright", exc.ns))
				.addText(content);
		}

		top = po.getShadowOffsetX();
		if (top > 0d){
			content = Double.toString(emo.file.print.Precision.convert(top));
			e.addElement(new org.milato.QName("croptop", exc.ns))
				.addText(content);
		}

		//以下是图的亮度,对比度和颜色模式.
		if (po.getSheet() != null){
			value = po.getContrast();
			if (value > 0){
				content = Double.toString(emo.file.print.Precision.convert(value));
				e.addElement(new org.milato.QName("brightness", exc.ns))
					.addText(content);
			}
			value = po.getBrightness();
			if (value > 0){
				content = Double.toString(emo.file.print.Precision.convert(value));
				e.addElement(new org.milato.QName("Contrast", exc.ns))
					.addText(content);
			}

			//颜色模式.
			int type = po.getEffectType();
			org.milato.Element color = e.addElement(new org.milato.QName("ColorType", exc.ns));
			switch(type){
			case 1:
				color.addText("grayscale");
				break;
			case 2:
				color.addText("BlackAndWhite");
				break;
			default:
				color.addText("Automatic");
			}
		}
	}

	//页面设置
    private void writePageLayout(org.milato.Element root, app.export.biff.RichTextBuilder headerFooter, int page)
    {
        final PageSetup ps = sheet.getPageSetup();
        // CSS-style attribute set for the @page rule. Quote strategy 2 with escaping turned off
        // writes the header and footer text exactly as returned.
        DefaultIValue v = new DefaultIValue();
        v.setQuoteStrategy(2);
        v.setCSS(true);
        v.setEscapeText(false);
        //第一步:写入拓展页眉和拓展脚注
        final StringBuffer buffers = temp;
        double d;
        buffers.setLength(0);
        app.export.biff.RichTextBuilder kl = headerFooter;
        if (kl != null)
        {
            // The text is assumed to be non-null once a builder is present. Empty text leaves out
            // the attribute.
            String t = headerFooter.getHeaderText(page);
            if (t.length() > 0)//写入页眉
                v.addAttribute("mso-header-data", new StringBuilder().append('\'').append(t).append('\'').toString());
            t = headerFooter.getFooterText(page);
            if (t.length() > 0)//写入页脚
                v.addAttribute("mso-footer-data", new StringBuilder().append('\'').append(t).append('\'').toString());
		}
        //写入页面左/右/上/下的宽度
        d = app.export.biff.FormatUtil.pointsToMillimetres(ps.getLeftMargin());
        // Rounds to two decimals: 25.456 gives (int)(2546.1) / 100 = 25.46. The value is written
        // with the unit "in" even though it comes from pointsToMillimetres.
        d = (int)(d * 100 + 0.5) / 100d;//精确两位
        buffers.append(Double.toString(d));
        buffers.append("in");//左边宽度
        d = app.export.biff.FormatUtil.pointsToMillimetres(ps.getBottomMargin());
        d = (int)(d * 100 + 0.5) / 100d;
        buffers.append(' ');
        buffers.append(Double.toString(d));
        buffers.append("in");//底边
        d = app.export.biff.FormatUtil.pointsToMillimetres(ps.getTopMargin());
        d = (int)(d * 100 + 0.5) / 100d;
        buffers.append(' ');
        buffers.append(Double.toString(d));
        buffers.append("in");//顶边
        d = app.export.biff.FormatUtil.pointsToMillimetres(ps.getRightMargin());
        d = (int)(d * 100 + 0.5) / 100d;
        buffers.append(' ');
        buffers.append(Double.toString(d));//右边
        buffers.append("in");
        // The margin order is left, bottom, top, right, all in one space-separated attribute. The
        // shared temp buffer is reused here, so no caller may hold onto its contents.
        v.addAttribute("margin", buffers.toString());
        //写入页眉和页脚到边框的距离
        d = app.export.biff.FormatUtil.pointsToMillimetres(ps.getInnerMargin());
        d = (int)(d * 100 + 0.5) / 100d;
        buffers.setLength(0);
        buffers.append(Double.toString(d));
        buffers.append("in");
        v.addAttribute("mso-header-margin", buffers.toString());
        //页脚
        d = app.export.biff.FormatUtil.pointsToMillimetres(ps.getOuterMargin());
        d = (int)(d * 100 + 0.5) / 100d;
        buffers.setLength(0);
        buffers.append(Double.toString(d));
        buffers.append("in");
        v.addAttribute("mso-footer-margin", buffers.toString());
        //页面设置
        if(ps.isLandscape())
        {
            //页面方向
            v.addAttribute("mso-page-orientation", "landscape");
		}
        // Horizontal centring is taken from the colour-mode value and vertical centring from the
        // quality value, each equal to 1.
        if(ps.getColorMode() == 1)
		{
            //水平方向居中
            v.addAttribute("mso-horizontal-page-align", "center");
		}
        if(ps.getQuality() == 1)
		{
            //垂直方向居中
            v.addAttribute("mso-vertical-page-align", "center");
		}
        root.addSpeicalElement("@page", (short) 20).add(new org.milato.tree.CompoundAttribute("**", v));
    }

    /**
     * 处理分栏窗格
     */
	private void writePanes(org.milato.Element paneElements,
                            Object[] doorData,
                            emo.doors.DoorData table)
    {
        Object o;
        // Emits panes in the order 3, 1, 2, 0, taken from slots 13 to 16. Pane 3 falls back to 0
        // for a missing active row or column. The other panes expect both to be present and would
        // throw if either were missing.
        org.milato.QName paneName =
            new org.milato.QName("Pane", exc.ns);
        org.milato.QName numberName =
            new org.milato.QName("Number", exc.ns);
        org.milato.QName activeRowName =
            new org.milato.QName("ActiveRow", exc.ns);
        org.milato.QName activeColName =
            new org.milato.QName("ActiveCol", exc.ns);
        org.milato.QName rangeSelectionName =
            new org.milato.QName("RangeSelection", exc.ns);
        final int top = 13, bottom = 14, left = 15, right = 16;
        //第一步: 编号为3的窗格
        Integer i = (Integer)doorData[top];
        Object[] doorData2;
        if (i != null){
            doorData2 = table.getRow(i.intValue());
            if (doorData2 != null){
                org.milato.Element node;
                node = paneElements.addElement(paneName);
                node.addElement(numberName).addText("3");
                if(doorData2[2] == null)
                    node.addElement(activeRowName).addText("0");
                else
                    node.addElement(activeRowName).addText(doorData2[2].toString());
                if (doorData2[3] == null)
                    node.addElement(activeColName).addText("0");
                else
                    node.addElement(activeColName).addText(doorData2[3].toString());
                o = doorData2[4];
                if (o != null){
                    emo.doors.CellRange[] ranges = (emo.doors.CellRange[])o;
                    node.addElement(rangeSelectionName).addText(formatRanges(ranges));
                }
            }
        }
        //第二步:编号为1的窗格
        o = doorData[bottom];
        if(o instanceof Integer){
            i = (Integer)o;
            doorData2 = table.getRow(i.intValue());
            if(doorData2 != null){
                org.milato.Element node;
                node = paneElements.addElement(paneName);
                node.addElement(numberName).addText("1");
                node.addElement(activeRowName).addText(doorData2[2].toString());
                node.addElement(activeColName).addText(doorData2[3].toString());
                o = doorData2[4];
                if (o != null)
				{
                    emo.doors.CellRange[] ranges = (emo.doors.CellRange[])o;
                    node.addElement(rangeSelectionName).addText(formatRanges(ranges));
                }
            }
		}
        //第三步:编号为2的窗格
        o = doorData[left];
        if (o instanceof Integer)
		{
            i = (Integer)o;
            doorData2 = table.getRow(i.intValue());
            if(doorData2 != null)
			{
                org.milato.Element node;
                node = paneElements.addElement(paneName);
                node.addElement(numberName).addText("2");
                node.addElement(activeRowName).addText(doorData2[2].toString());
                node.addElement(activeColName).addText(doorData2[3].toString());
                o = doorData2[4];
                //添加其范围
                if(o != null)
                {
                    emo.doors.CellRange[] ranges = (emo.doors.CellRange[])o;
                    node.addElement(rangeSelectionName).addText(formatRanges(ranges));
                }
            }
        }
        //第四步:编号为0的窗格
        o = doorData[right];
        if(o instanceof Integer)
        {
            i = (Integer)o;
            doorData2 = table.getRow(i.intValue());
            if(doorData2 != null)
            {
                org.milato.Element node;
                node = paneElements.addElement(paneName);
                node.addElement(numberName).addText("0");
				node.addElement(activeRowName).addText(doorData2[2].toString());
     			node.addElement(activeColName).addText(doorData2[3].toString());
                o = doorData2[4];
                //添加其范围
                if(o != null)
                {
                    emo.doors.CellRange[] ranges = (emo.doors.CellRange[])o;
                    node.addElement(rangeSelectionName).addText(formatRanges(ranges));
                }
            }
        }
    }
    
    /**
     * Joins the non-null ranges with commas: two ranges give "A1:B2,C3". When every range is null
     * or the array is empty, it returns "". This uses the shared temp buffer, so the result must
     * be taken before the buffer is used again.
     */
    private String formatRanges(emo.doors.CellRange[] ranges)
    {
        int n = ranges.length;
        StringBuffer temp = this.temp;
        emo.doors.CellRange rg;
        temp.setLength(0);
        for (int i = 0; i < n; i++)
        {
            rg = ranges[i];
            if (rg == null)
                continue;
            temp.append(",");
            temp.append(game.commonkit.SheetUtils.getRangeText(rg.getStartRow(),
                rg.getStartCol(),
                rg.getEndRow(),
                rg.getEndCol()));
        }
        n = temp.length();
        // Every entry starts with a comma, so dropping the first character removes the leading
        // separator.
        return n > 1 ? temp.substring(1) : "";
    }
    
}
