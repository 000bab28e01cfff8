package app.text.layout3;

import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontUtils;
import emo.interfaces.graphics.ISolidObject;

import app.geom.render.Bounds;
import app.doc.layout.LayoutLine;
import app.doc.layout.LayoutNode;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextElement;
import app.layout.pagestate.PageStateExtended;
import app.draw.frame.BorderFrame;
import app.draw.measure.MeasureState;
import text.editing.TextEditor;
import app.constants2.GlyphSpacing;
import app.shape.edit.ShapeUtils;
import app.text.border.BorderUtil;
import app.attrs.DecodedText;
import app.doc.model.TextRun;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.writer.layout.spacing.TextSpacingAdjuster;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.FlagUtil;
import app.text.run.GlyphLayout;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.style2.AttrStyleManager;
import java.awt.geom.Rectangle2D;

public final class LayoutUtils
{
    private static CellRef[] cacheSlots = new CellRef[2];
    
    public static int findBreakIndex(char[] chars, CompositeFontMetrics metrics, FillStyle fill,
            float limit, GlyphLayout glyphs,
            int offset, boolean vertical, int breakMode,
            LayoutLine startRef,int flags,final CharStyle nFillStyle, final ParaStyle nParaStyle,
            int renderHints)
    {
        boolean isDotPara  = FlagUtil.isBitSet(flags, 5);
        boolean isRtlPara  = FlagUtil.isBitSet(flags, 4);

        int result = 0;
        float offset3 = 0.0F;
        float spaceW = metrics.roman.glyphAdvance(' ', fill, vertical, renderHints);
        float spaceWJoin = metrics.cjk.spaceAdvance(fill);
        int length = chars.length;
        int first = 0;
        while (first < length) {
            char format = chars[first];
            
            boolean isLastChar = first == length - 1;
            char nextChar;
            if (isLastChar) {
                nextChar = '\0';
            } else {
                nextChar = chars[first + 1];
            }
            
            if ((breakMode == 2) && (Character.isDigit(format))) {
                if (renderHints != 512){
                    FontUtils.convertDigits(chars, first, 1, breakMode);
                    format = chars[first];
                }
                
                if (FontUtils.isHanChar(format)){
                    offset3 += metrics.roman.digitAdvance(format, fill, vertical, renderHints);
                }else{
                    offset3 += metrics.glyphWidth(format, fill, vertical,0);
                }

                if(glyphs!= null && fill.linked) {
                	offset3 += glyphs.measureChar(offset + first, format, nextChar, fill, metrics.roman, isLastChar);
			 	}
            
            } else if (FontUtils.isWordBreak(format, vertical, renderHints)) {
                offset3 += metrics.cjk.fallbackAdvance(format, fill, vertical, renderHints);
            }
            else if (format == ' ') { 
            	char prevChar = (first == 0) ? '\0' : chars[first-1];
            	if((glyphs != null) && glyphs.canJoin(prevChar, nextChar, offset+first, metrics.roman.fontGroup)) {
            		offset3 += spaceWJoin;
            	}else{
            		offset3 += spaceW;
            	}
            }else if (FontUtils.isTatweelLike(format)) {
                offset3 += FontUtils.tatweelWidth(metrics, format);
            }
            
            //---Tab
            else if (format == '\t'){
                offset3 += spaceW;
            }
            else if (FlagUtil.isPrintableChar(format)) {
            	
            	if (FontUtils.isKashida(format)) {
            	    offset3 += metrics.fallback.cjkAdvance(format, fill, vertical, renderHints);
            	    int flag = glyphs != null ? glyphs.getCharGlyph(offset + first) : 0;
            	    
					if (flag != 0) {
						// the top byte holds the number of tatweel glyphs to add
						int tatCount = (flag & ~0xffffff) >> 24;
						if (tatCount != 0) {
							offset3 += metrics.cjkAdvance('\u0640', fill, vertical, renderHints) * tatCount;
						}
					}
            	}else{
					offset3 += metrics.roman.glyphAdvance(format, fill, vertical, renderHints);
				
					if (glyphs != null && fill.linked) {
						offset3 += glyphs.measureChar(offset + first, format, nextChar, fill, metrics.roman, isLastChar);
					}
            	}
            }
            else {
                if ((format == '\u000b') || (format == '\n') || (format == '\r')) {
                    result = 3;
                    ++first;
                    return result;
                }
                if (((format == '\f') || (format == '\u000e') || (format == '\u000f')) && !FlagUtil.isBitSet(flags, 22))
                {
                    if (!isDotPara || first <= 0 && startRef.getNextRef() == null || isRtlPara && first == 0) {
                        ++first;
                    }
                    return 4;
                }
            }
            
            if ((int)(offset3 * 1000.0F) <= (int)(limit * 1000.0F)) {
				++first;
				continue;
			}
			result = 2;
			if (isRtlPara && (first == 0)) {
				++first;
			} 
			else if (glyphs.isBreakable())
			{
                DocumentModel doc = startRef.getDocument();
                int bodytype = doc.getCharCount();
                if (bodytype == 0 && (startRef.getStartOffset(doc) & ~0xffffffffL) == 5764607523034234880L) {
                    bodytype = 13;
                }
                if (FontUtils.isBreakChar(chars[first], bodytype)) {
                    ++first;
                }
			}
			break;
        }
        return result;
    }
    
    public static float measureRunWidth(DocumentModel doc,final CharStyle nFillStyle,final ParaStyle nParaStyle,
    		final ShapeStyle abParaStyle, final TextRun textRun,GlyphLayout glyphs,
            int start, int count, float lineLimitWidth,
            boolean vertical, int renderHints){
    	DecodedText text = textRun.getText();
    	if(text == null){
    		return 0F; 
    		}
    	int features = FontFeatureUtil.getDefaultFeatures(doc, nFillStyle, nParaStyle, abParaStyle, -1, 0);
		// on this page type the decimal point is measured as a comma
		if (((LineLayout)glyphs).getOwner().getContainer() instanceof PageStateExtended) {
            for (int i = text.start; i < text.length(); i++) {
                if (text.charAt(i) == '.') {
                    text.setCharAt(i, ',');
                }
            }
        }
		int layoutFlags = nFillStyle.layoutFlags;
		int firstRun = textRun.findFirst(start);
		if (firstRun < 0)
		{
			return 0.0F;
		}
		DecodedText item = DecodedText.obtain();
		boolean bool = false;
		boolean isSeparet = false;
		int lastDigit = -1;
		float offset = 0.0F;
		boolean keepBreaks = FlagUtil.isBitSet(renderHints, 22);
		for(int runIndex = firstRun;runIndex<textRun.size();++runIndex){
			cacheSlots = textRun.fill(runIndex,cacheSlots);
			AttrStyleManager attrStyle = (AttrStyleManager)doc.getStyles();
			CompositeFontMetrics compFontmetrics = FontCache.getGroupFontMetrics(FontCache.getFontGroupFor(cacheSlots[0],cacheSlots[1],attrStyle));
			FillStyle fillStyle = attrStyle.getFill(cacheSlots[0],cacheSlots[1],cacheSlots[0].getStyleIndex());
			boolean hidden = attrStyle.isHidden(cacheSlots[0],cacheSlots[1]);
			int start2 = runIndex == firstRun?start +1:textRun.startOf(runIndex);
			int end2   = textRun.endOf(runIndex);
			
			if(count == 0){
				for(int pos = start2;pos<end2;++pos){
					char ch = text.charAt(pos+text.start);
					if(ch == '\t'){
						end2 = pos;
						bool = true;
					}
					else if((ch >= '\n' && ch <= '\u000f') && (!keepBreaks || (ch != '\u000f' && ch != '\f' && ch != '\u000e'))){
						end2 = pos;
						isSeparet = true;
					}
				}
				if (attrStyle.hasObjectAt(cacheSlots[0])) {
					ISolidObject solidObj = BorderUtil.getObject(doc ,attrStyle.getObjectId(cacheSlots[0]));
					if ((solidObj != null) && (solidObj.getLayoutType() == 6)) {
						Rectangle2D.Float rect = ShapeLayoutUtil.getBoundsWithBorder(solidObj, new Rectangle2D.Float());
						offset += (vertical ? rect.height : rect.width);
					}
				}
				item.setRange(text.getChars(), -1L, text.start + start2, end2 - start2);
				if(!attrStyle.isSkipped(cacheSlots[0],cacheSlots[1],nFillStyle,true)){
					offset+= measureSegments(null,item.getRangeChars(), 0, item.count, compFontmetrics, fillStyle,doc, nFillStyle, nParaStyle, abParaStyle, 0.0F, 
							glyphs, item.start, hidden, (byte) 0, (short) 0, layoutFlags, lineLimitWidth , 0, (byte) 0, false, features,false);
				}
				
			}
			else {
				boolean hasDigits = false;
				for (int pos = start2; pos < end2; ++pos) {
					char ch = text.charAt(pos+text.start);

					if (ch =='.') {
						end2 = pos;
						bool = true;
					}
					else if (ch == '\t') {
						end2 = pos;
						isSeparet = true;
					}
					else if ((ch >= '\n') && (ch <= '\u000f')) {
						if (!keepBreaks || ((ch != '\u000f') && (ch != '\f') && (ch != '\u000e'))) {
							end2 = pos;
							isSeparet = true;
						}
					}
					else if ((ch >= '0') && (ch <= '9') && ((lastDigit < 0) || ((pos - lastDigit) == 1))) {
						lastDigit = pos;
						hasDigits = true;
					}
					else if ((ch == ',') && (lastDigit >= 0) && ((pos - lastDigit) == 1)) {
						lastDigit = pos;
						hasDigits = true;
					}
				}
				if (attrStyle.hasObjectAt(cacheSlots[0])) {
					ISolidObject solidObj = BorderUtil.getObject(doc, attrStyle.getObjectId(cacheSlots[0]));
					if ((solidObj != null) && (solidObj.getLayoutType() == 6)) {
						Rectangle2D.Float rect = ShapeLayoutUtil.getBoundsWithBorder(solidObj, new Rectangle2D.Float());
						offset += (vertical ? rect.height : rect.width);
					}
				}
				if (hasDigits) {
					item.setRange(text.getChars(), -1L, text.start + start2, lastDigit - start2 + 1);
					// width up to the last digit; measured but not added to the result
					float digitsWidth = offset;
					if (!attrStyle.isSkipped(cacheSlots[0],cacheSlots[1],nFillStyle, true)) {
						digitsWidth += measureSegments(null,item.getRangeChars(), 0, item.count, compFontmetrics, fillStyle,doc, nFillStyle, nParaStyle, abParaStyle, 0.0F, 
							glyphs, item.start, hidden, (byte) 0, (short) 0, layoutFlags, lineLimitWidth , 0, (byte) 0, false, features,false);
					}
				}
				item.setRange(text.getChars(), -1L, text.start + start2, end2 - start2);
				
				if (!attrStyle.isSkipped(cacheSlots[0],cacheSlots[1],nFillStyle, true)) {
					offset += measureSegments(null,item.getRangeChars(), 0, item.count, compFontmetrics, fillStyle,doc, nFillStyle, nParaStyle, abParaStyle, 0.0F, 
						glyphs, item.start, hidden, (byte) 0, (short) 0, layoutFlags, lineLimitWidth , 0, (byte) 0, false, features,false);
				}
			}
			if (bool || isSeparet) {
				break;
			}
        
		}
		if (item.getEndIndex() > item.getBeginIndex()) {
			char ch = item.charAt(item.getEndIndex()-1);
			if ((ch == '\u000b') || (ch == '\n') || (ch == '\r')) {
				offset -= (float) GlyphSpacing.offset;
			}
		}
		item.setRange(null, -1L, 0, 0);
		DecodedText.recycle(item);
		return offset;
	}
    
	public static float measureWidth(DocumentModel doc, LayoutNode node){
		return measureHeight(doc, node, null, null);
	}
	
	public static float measureHeight(DocumentModel doc,LayoutNode node,final CharStyle nParaStyle,final ShapeStyle abParaStyle)
    {
        float result 		= 0.0F;
    	Bounds linePos		= TreeUtils.obtainBounds();

        MeasureState meas = (MeasureState)FontUtils.getMeasurer();
        meas.clear(); 
    	   
        try {
	        long from 	= node.getStartOffset(doc);
	        long to 	= node.getEndOffset(doc);
	         
	        TextSpacingAdjuster pi = doc.hasPart(21) ? (TextSpacingAdjuster)doc.getPart(21) : null;
	        AttrStyleManager abi = (AttrStyleManager)doc.getStyles();
	        DecodedText txtInfo = doc.getRange(from, to - from);
	         
	        long lastPara	= from;
	        int pos 		= txtInfo.start;
	        int lineEnd 	= pos + txtInfo.count;
	        float breakWidth = 0.0F;
	        meas.configure(true, false);
	        boolean wholeLine 	= true;
	        float t = node.getMarginTop();
	        meas.begin(txtInfo, pos); 
	        boolean hasObjects = abParaStyle != null && abParaStyle.textStyle != null && abParaStyle.textStyle.hasObjects();
	        
	        while ( pos < lineEnd )
	        { 
	        	int limit = meas.valueAt(pos);
	        	
	        	if (TextEditor.hasStyledItemAt(doc, pos + txtInfo.docOffset))
	        	{
	        		limit = (int)(node.getChildAt(from + pos - txtInfo.start).getLimit(doc) - from + txtInfo.start);    
	        	}		         
	        	
		        if (doc.getStyles().getBreakMode((CellRef) doc) == 11) 
		        {
		        	for (int c = pos; c < limit; ++c) 
		        	{
		        		if (txtInfo.charAt(c) == ' ') 
		        		{
		        			limit = c;		
		    	            break;
		                }
		    	    }        
		        }
		         
	        	if (limit <= pos)
	        		limit = pos + 1;
	        	       	
	        	char ch = txtInfo.charAt(pos);
		         
		        if (ch == ' ' || ch == '\u3000' || ch == '\u2003' ||
		        	ch == '\t' || ch >= '\n' && ch <= '\u000f') 
		         {
		        	 pos = limit;
		        	 continue;
		         } 
		        boolean wordBreak = false;
		        if (FontUtils.isWordBreak(ch, true, 0)){		         
		        	 if((from + pos - txtInfo.start) < lastPara)
		        	 {		        		 
		        		 result = Math.max(result, breakWidth + t);
		        		 pos = limit;
		        		 continue;
		        	 }
		        	 wordBreak = true;
		        	 lastPara = doc.alignPos(from + pos - txtInfo.start);	  
		         }
		         if (hasObjects)
		         {
		        	 for (int c = pos; c < limit; ++c) 
			         {
	                        if (txtInfo.charAt(c) == '\b') 
	                        {
	                            CellRef cache   = doc.getCellAt(from + c).getIndex();
	                            ISolidObject obj  = BorderUtil.getObject(doc, abi.getObjectId(cache));
	                            
	                            if (obj != null) {
	                                if (obj.getLayoutType() <= 3L)
	                                {	                            	
	                                    result = Math.max(result, objectWidth(doc, node.getModel(), nParaStyle, abParaStyle, cache, obj));
	                                } 
	                                else if (c + 1 < lineEnd &&  txtInfo.charAt(c+1) == '\b') 
	                                {
	                                    ++limit;
	                                }
	                            }
	                        }
			         } 
		        }
		        long startPos = from + pos - txtInfo.start;
		        long endPos = from + limit - txtInfo.start;
		        linePos = node.locate(startPos, false, linePos);
		        float startX = linePos.h;
		        if (linePos == null) {
		        	break;
		        }
		        LayoutNode leaf;
		        // descend to the innermost node at the start position
		        for (leaf = node; leaf != null && leaf.getFirstChild() != null; leaf = leaf.findChild(startPos, false)) {
		        }
		        if (leaf != null && pi != null && abi.compare(leaf.getModel(), node.getModel()) > 0) {
		        	float oldEnd = endPos;
		        	endPos = pi.endOfKind(leaf);
		        	limit = (int) (limit + (oldEnd > endPos ? oldEnd : endPos - oldEnd));
		        }
		        if (leaf != null) {
		        	BorderFrame frame = (BorderFrame) leaf.getFrame();
		        	if (frame != null) {
		        		if ((float) leaf.getStartOffset(doc) == startPos) {
		        			LayoutNode prev = leaf.getPrevious();
		        			if (prev == null || prev.getFrame() != frame) {
		        				frame = null;
		        			}
		        		}
		        		if (frame != null) {
		        			linePos.h -= frame.getInset();
		        		}
		        	}
		        }
		        float lineStart;
		        if (wholeLine) {
		        	lineStart = pos == txtInfo.start ? 0.0F : linePos.h;
		        } else {
		        	lineStart = linePos.h;
		        }
		        linePos = node.locate(endPos, true, linePos);
		        if (linePos == null) {
		        	break;
		        }
		        LayoutNode endLeaf;
		        // descend to the innermost node at the end position
		        for (endLeaf = node; endLeaf != null && endLeaf.getFirstChild() != null; endLeaf = endLeaf.findChild(endPos, true)) {
		        }
		        if (endLeaf != null) {
		        	BorderFrame frame = (BorderFrame) endLeaf.getFrame();
		        	if (frame != null) {
		        		if (endLeaf.getEndOffset(doc) == endPos) {
		        			LayoutNode next = endLeaf.getNext();
		        			if (next == null || next.getFrame() != frame) {
		        				frame = null;
		        			}
		        		}
		        		if (frame != null) {
		        			linePos.h += frame.getInset();
		        		}
		        	}
		        }
		        if (wordBreak) {
		        	breakWidth = linePos.h - lineStart;
		        }
		        if (wholeLine) {
		        	wholeLine = false;
		        	TextElement para = doc.getParaAt(from, abParaStyle.textStyle);
		        	if (para != null) {
		        		para.resolve(doc);
		        		if (para.getCount(doc) != 0) {
		        			float labelWidth = 0.0F;
		        			if (node instanceof ParaNode && ((ParaNode) node).getLabel() != null) {
		        				labelWidth = ((ParaNode) node).getLabel().getWidth();
		        			}
		        			result = Math.max(result, Math.abs(startX - linePos.h) + (abParaStyle.layoutMode == 0 ? t : node.getBaseHeight() + labelWidth));
		        		} else {
		        			result = Math.max(result, linePos.h - lineStart + t);
		        		}
		        	} else {
		        		result = Math.max(result, linePos.h - lineStart + t);
		        	}
		        } else {
		        	result = Math.max(result, linePos.h - lineStart + t);
		        }
	        	pos = limit;  
	        } 
	        meas.end();
	        
	        if (wholeLine) {
	        	result = node.getBaseHeight() + t;
	        	if (node.getNodeType() == 3 && ((ParaNode) node).getLabel() != null) {
	        		result += node.getFirstChild().getExtent();
	        	}
	        	result = result > 0.0F ? result : 0.0F;
	        }
	        DecodedText.recycle(txtInfo);
        }catch ( Exception ex ) {
        	// the width measured so far is returned
        } finally {
        	linePos.release();
        	meas.release();
        }
	      
	      return result;
    }
	
	private static float objectWidth(DocumentModel doc, TextElement attr, CharStyle nav,ShapeStyle style,
		                                                   CellRef cellRef,ISolidObject obj){
        boolean hide = ((AttrStyleManager)doc.getStyles()).isSuppressed(cellRef,attr.getFlags(),nav,true);
        if(!hide && obj != null){
    		if(nav.baseline != 0 && obj.getPrintMode() == 0)
    			hide = true;   
    		else if(ShapeUtils.isTextObject(obj) && ((ShapeEditor)doc.getPart(2)).isMarkHide())
    		    hide = true; 
    		
    		if(!hide){ 
                return ShapeLayoutUtil.getBoundsWithBorder(obj, new Rectangle2D.Float()).width;
    	     }	
    	}
        return 0.0F;
	}

	public static boolean checkPlacement(DocumentModel doc, AttrStyleManager abInf,CharStyle fillStyle,ShapeStyle paraStyle,
			long from,long to,long pageFlag){		 
		 
		 LayoutHelper.applyRun(doc, from, to, pageFlag, fillStyle, paraStyle);  
		 if(paraStyle.textStyle.hasRuns() && paraStyle.textStyle.isClosed())
			 return true; 
		 return false;
		 
	 }
}
