package app.writer.line;

import app.attrs.BitMaskUtil;
import app.pool.Poolable;
import app.doc.model.DocumentModel;
import app.doc.model.DocumentNode;
import app.view.layout.TextRenderer;
import app.doc.model.CellRef;
import app.geom.render.ViewNode;
import app.graphics.glyph.SpacingConstants;
import app.attrs.DecodedText;
import app.text.run.BaseLayout;
import app.text.run.BufferState;
import app.text.run.CharStyle;
import app.text.run.GlyphLayout;
import app.text.run.GlyphPainter;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.editor.input.SelectionUtil;
import app.writer.layout.spacing.TextSpacingAdjuster;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Vector;
import app.text.layout3.TextRun7;
import app.text.layout3.OffsetValueTable;

public class LayoutNode extends BaseLayout implements Poolable, GlyphLayout, TextRenderer{
	
	private int flags;
	private float preferredWidth;
	protected int startOffset, length;
	private BufferState breakInfo;
	protected boolean cellFixed;
	private boolean compressed;
	protected GlyphPainter decorator;
	private byte alignment;
	private Paint[] paints;
	protected OffsetValueTable layoutParams;
	private Vector breakOffsets;
	private float limitWidth = Float.MAX_VALUE;
	private boolean frozen;
	private int firstLine;
	private int lastLine;
	private boolean breakable;
	
	protected CellRef layoutLine(CharStyle charStyle, ParaStyle paraStyle,
			ShapeStyle textExt, float limitWidth) {
		
		DocumentModel docBase=getDocument();
		long startX=getStartOffset(docBase);
		AttrStyleManager attrBase=(AttrStyleManager)docBase.getEditor();
		long areaType=BitMaskUtil.getTypeBits(startX);
		int intent=textExt.hasGlow&&paraStyle.bulletType==3&&areaType!=1152921504606846976L&&areaType!=2305843009213693952L?1:0;
		
		boolean reversedDirection=textExt.shapeType==1;
		if(intent==1) {
			textExt.lineStyle=!reversedDirection?(byte)0:(byte)2;
		}
		boolean vertical=(layoutMode==2||paraStyle.textDirection==7)?true:false;
		this.alignment=textExt.lineStyle;
		float align=0, gapSize=0;
		float siz=decorator!=null?decorator.measureWidth():0;
		siz+=extraOffset;
		int spaceIndex=0;
		boolean compressionTrap=false;
		if(reversedDirection && cellFixed){
			compressionTrap=true;
		}
		
		ViewNode currentCell=compressionTrap ? getFirst() : getLast();
		int endOffset=-1;
		long endPos=startX+length;
		
		DecodedText decodedText=extractRangeText(docBase, startX, endPos-startX);
		long staleTime=0;
		long endTime=0;
		boolean lineValid=true;
		CellRef lineBreakAtRun=null;
		char lastChar=' ';
		// measure the trailing white space of the line, walking the runs backwards
		if(!textExt.ignoreTrailing && !textExt.autoFit){
			while(currentCell!=null){
				if(((CellRef)currentCell).isCompressed()!=reversedDirection || isInlineObject(currentCell)){
					endOffset=-1;
					break;
				}
				
				TextRun7 textCell=currentCell.getIndex()==0?(TextRun7)currentCell:null;
				long cellStart=currentCell.getStartOffset(docBase);
				long cellEnd=cellStart+((CellRef)currentCell).getLength();
				
				int startIndex=(int)(decodedText.start+cellStart-startX);
				boolean inEditMode=attrBase.isSpaced(currentCell.getAnchorInfo());
				endOffset=(int)(cellEnd-cellStart+startIndex-1);
				float spaceWidth=0, tsize=0, xsiz=0, msiz=0;
				if(currentCell.getIndex()==0){
					if(textCell.getKind()==3){
						frozen=true;
					}
					byte b=textCell.getParagraphFlags();
					byte eb=(byte)(b>>4);
					byte sb=(byte)(b&15);
					if(eb==0 && sb==0 && (currentCell.getType()==3 || currentCell.getType()==2)){
						spaceWidth=textCell.measureWidth(docBase);
					}else{
						spaceWidth=textCell.getSpaceWidth(compressed);
						if((paraStyle.extraSpacing>0 || (paraStyle.alignMode==3 && textCell.getBinding().trailing)) && areaType!=1152921504606846976L && areaType!=2305843009213693952L){
							spaceWidth+=paraStyle.spaceAdjust;
						}
						tsize=textCell.getMetrics().measureChar('\u3000', textCell.fontAttrs, true, 0);
						if(paraStyle.alignMode==2 && textCell.getBinding().trailing && areaType!=1152921504606846976L && areaType!=2305843009213693952L){
							tsize+=paraStyle.spaceAdjust-charStyle.spaceReduction;
						}
						xsiz=textCell.getMetrics().measureChar('\u2002', textCell.fontAttrs, true, 0);
						msiz=textCell.getMetrics().measureChar('\u2003', textCell.fontAttrs, true, 0);
					}
				}
				for(;endOffset>=startIndex;endOffset--){
					char previousChar=lastChar;
					lastChar=decodedText.charAt(endOffset);
					
					if(lastChar==' '){
						spaceIndex++;
						if(spaceIndex==1 && currentCell.getIndex()==0){
							boolean just=canJoin('\0','\0', startOffset+endOffset-decodedText.start, textCell.getMetrics().base.font);
							align+=inEditMode?0:textCell.getSpaceWidth(just);
							if((paraStyle.extraSpacing>0 || (paraStyle.alignMode==3 && textCell.getBinding().trailing)) && areaType!=1152921504606846976L && areaType!=2305843009213693952L){
								align+=inEditMode?0:paraStyle.spaceAdjust;
							}
						}else{
							align+=inEditMode?0:spaceWidth;
						}
					}else if(lastChar=='\u2002'){
						spaceIndex++;
						align+=inEditMode?0:xsiz;
						continue;
					}else if(lastChar=='\u2003'){
						spaceIndex++;
						align+=inEditMode?0:msiz;
						continue;
					}else if(lastChar=='\u3000'){
						spaceIndex++;
						align+=inEditMode?0:tsize;
						continue;
					}else if(lastChar=='\u000b' || lastChar=='\n' || lastChar=='\r'){
						spaceIndex++;
						((CellRef)currentCell).setSpacingFlag(SpacingConstants.LINE_BREAK);
						continue;
					}else if(lastChar=='\f' || lastChar=='\u000e' || lastChar=='\u000f'){
						spaceIndex++;
						if(areaType!=0 || charStyle.keepBreakRun || lastChar!='\u000f' || (previousChar!='\n' && previousChar!='\r')){
							lineBreakAtRun=(CellRef)currentCell;
						}
						continue;
					}else{
						lineValid=false;
						break;
					}
					
				}
				if(!lineValid){
					break;
				}
				currentCell=compressionTrap ? currentCell.getPrevious() : currentCell.getNext();
			}
		}
		
		preferredWidth=align+gapSize;
		if(charStyle.justifyMode==1 && align>0){
			justifyLine(decodedText, startX, docBase, textExt.shapeType);
		}
		
		if(vertical){
			if(!reversedDirection && textExt.lineStyle==0){
				return lineBreakAtRun;
			}else if(reversedDirection && textExt.lineStyle==2){
				setRight(limitWidth-extraOffset);
				return lineBreakAtRun;
			}
		}else{
			if(!reversedDirection){
				if(textExt.autoFit && (limitWidth-siz+preferredWidth)<=0){
					return lineBreakAtRun;
				}
				if(limitWidth>paraStyle.maxWidth){
					setRight(paraStyle.maxWidth-extraOffset);
				}else{
					setRight(limitWidth-extraOffset);
				}
				if(textExt.lineStyle==0){
					return lineBreakAtRun;
				}
			}else{
				setRight(getX4());
				if(textExt.lineStyle==2){
					return lineBreakAtRun;
				}
			}
		}
		float extraSpace=0;
		if(vertical){
			if(alignment==0){
				offset=-(align+gapSize);
				breakInfo=null;
				DecodedText.release(decodedText);
				return lineBreakAtRun;
			}
			extraSpace=limitWidth-siz+align+gapSize;
			if(extraSpace<=0){
				return lineBreakAtRun;
			}
			if(alignment==2){
				offset+=extraSpace;
				breakInfo=null;
				DecodedText.release(decodedText);
				return lineBreakAtRun;
			}
			if(alignment==1){
				if(!reversedDirection){
					offset+=extraSpace/2F;
				}else{
					offset=extraSpace/2F-(align+gapSize);
				}
				breakInfo=null;
				DecodedText.release(decodedText);
				return lineBreakAtRun;
			}
			if(reversedDirection){
				offset=-(align+gapSize);
			}
			if(alignment==3){
				char break0=decodedText.last();
				int level=docBase.getEditor().getLevel((DocumentNode)docBase);
				char beforeLast;
				if((level==15 && break0=='\u000e' || break0=='\n' || break0=='\r'
					    || (charStyle.softBreakEndsLine && (break0=='\u000b' || break0=='\u000f' || break0=='\f'))
					    || (!charStyle.softBreakEndsLine && break0=='\f' && (decodedText.length<=2 || (beforeLast=decodedText.charAt(decodedText.start+decodedText.length-2))=='\n' || beforeLast=='\r'))
					    				)
					    && (level>=15 || (level<15 && findFirstAfter(docBase, endPos, true)!=null))){
					if(reversedDirection){offset=limitWidth-extraOffset;}
					breakInfo=null;
					DecodedText.release(decodedText);
					return lineBreakAtRun;
				}
			}
		}else{
			if(alignment==2){
				offset=-(align+gapSize);
				breakInfo=null;
				DecodedText.release(decodedText);
				return lineBreakAtRun;
			}
			extraSpace=limitWidth-siz+align+gapSize;
			if(extraSpace<=0){
				return lineBreakAtRun;
			}
			if(alignment==0){
				offset+=extraSpace;
				breakInfo=null;
				DecodedText.release(decodedText);
				return lineBreakAtRun;
			}
			if(alignment==1){
				if(reversedDirection){
					offset+=extraSpace/2F;
				}else{
					offset=extraSpace/2F-(align+gapSize);
				}
				breakInfo=null;
				DecodedText.release(decodedText);
				return lineBreakAtRun;
			}
			if(!reversedDirection){
				offset=-(align+gapSize);
			}
			if(alignment==3){
				char break0=decodedText.last();
				int level=docBase.getEditor().getLevel((DocumentNode)docBase);
				char beforeLast;
				if((level==15 && break0=='\u000e' || break0=='\n' || break0=='\r'
					    || (charStyle.softBreakEndsLine && (break0=='\u000b' || break0=='\u000f' || break0=='\f'))
					    || (!charStyle.softBreakEndsLine && break0=='\f' && (decodedText.length<=2 || (beforeLast=decodedText.charAt(decodedText.start+decodedText.length-2))=='\n' || beforeLast=='\r'))
					    
					    )&& (level>=15 || (level<15 && findFirstAfter(docBase, endPos, true)!=null))){
					if(!reversedDirection){offset=limitWidth-extraOffset;}
					breakInfo=null;
					DecodedText.release(decodedText);
					return lineBreakAtRun;
				}
			}
		}
		if(extraSpace<1){
			breakInfo=null;
			DecodedText.release(decodedText);
			return lineBreakAtRun;
		}
		if(breakInfo==null){
			breakInfo=new BufferState();
		}else{
			breakInfo.threshold=0;
			breakInfo.values = null;
			breakInfo.indices =null;
		}
		if(cellFixed || frozen){
			if(charStyle.distributeEnabled){
				extraSpace=distributeSpace(docBase, extraSpace, breakInfo, (byte)1, textExt);
			}
			if(extraSpace<1){
				DecodedText.release(decodedText);
				return lineBreakAtRun;
			}
		}
		int breakable=0;
		Vector compressedGapIndices=null;
		boolean justified=alignment==3;
		boolean basic=true;
		boolean firstRun=true;
		if(cellFixed || frozen){
			compressedGapIndices=new Vector();
		}
		TextSpacingAdjuster extractor=null;
		// collect the positions where the remaining space may be distributed
		while(currentCell!=null && basic){
			long cellStart=currentCell.getStartOffset(docBase);
			long cellEnd=currentCell.getEndOffset(docBase);

			int startIndex=(int)(decodedText.start+cellStart-startX);
			boolean breakRule=((CellRef)currentCell).isBreakable();
			boolean inEditMode=attrBase.compareStyle(currentCell.getAnchorInfo(), getAnchorInfo())>0;
			if(inEditMode){
				if(extractor==null){
					extractor=(TextSpacingAdjuster)docBase.getHandler(21);
				}
				long punctStart=extractor.startOfKind(currentCell, getAnchorInfo());
				if(breakOffsets == null) breakOffsets = new Vector();
				breakOffsets.add(Integer.valueOf( (int)(punctStart-startX)));
				breakOffsets.add(Integer.valueOf( (int) (extractor.endOfKind(currentCell)-startX)));
				if(!firstRun){
					breakable++;
					if(cellFixed || frozen){
						if(compressionTrap && currentCell.getPrevious()==null){
							breakable--;
						}else{
							compressedGapIndices.add(new Integer((int)(punctStart-startX)));
						}
					}else{
						endTime=punctStart;	
					}
				}else{
					if(compressionTrap){
						breakable++;
						compressedGapIndices.add(new Integer((int)(punctStart-startX)));
					}
					staleTime=punctStart-1;
					firstRun=false;
				}
				currentCell=compressionTrap ? TextSpacingAdjuster.nextSameKind(currentCell) : extractor.prevSameKind(currentCell);
				continue;
			}else if(isInlineObject(currentCell)){
				if(!firstRun){
					breakable++;
					if(cellFixed || frozen){
						if(compressionTrap && currentCell.getPrevious()==null){
							breakable--;
						}else{
							compressedGapIndices.add(new Integer((int)(cellStart-startX)));
						}
					}else{
						endTime=cellStart;	
					}
				}else{
					if(compressionTrap){
						breakable++;
						compressedGapIndices.add(new Integer((int)(cellStart-startX)));
					}
					staleTime=cellStart-1;
					firstRun=false;
				}
				currentCell=compressionTrap ? currentCell.getPrevious() : currentCell.getNext();
				continue;
			}
			
			if(!firstRun ||(firstRun && endOffset==-1)){
				endOffset=(int)(cellEnd-cellStart+startIndex-1);
				if(!firstRun && compressionTrap && !((CellRef)currentCell).isCompressed() && currentCell.getPrevious()==null){
					endOffset-=1;
				}
			}
			if(firstRun){
				if(!compressionTrap || ((CellRef)currentCell).isCompressed()){
					char last=decodedText.charAt(endOffset);
					if(!compressionTrap && (endOffset-1)>=startIndex && Character.isHighSurrogate(decodedText.charAt(endOffset-1)) && Character.isLowSurrogate(last)){
						endOffset-=1;
						last=decodedText.charAt(endOffset);
					}
					
					if(last=='\t'){
						break;
					}
					
					if(isAtParagraphEnd()){
						endOffset-=1;
					}
				}
				staleTime=cellStart+endOffset-startIndex;
				firstRun=false;
			}
			ViewNode gapAtRun=currentCell.getPrevious();
			boolean jius=!inEditMode && (isInlineObject(gapAtRun) || attrBase.compareStyle(docBase.getNodeAt(cellEnd), getAnchorInfo())>0);
			while(endOffset>=startIndex){
				char current=decodedText.charAt(endOffset);
				boolean highNlow=false;
				if(!compressionTrap && (endOffset-1)>=startIndex){
					char previous=decodedText.charAt(endOffset-1);
					if(Character.isLowSurrogate(current) && Character.isHighSurrogate(previous)){
						endOffset-=1;
						current=decodedText.charAt(endOffset);
						highNlow=true;
					}
				}
				boolean inlineImage=currentCell.getIndex()==0 && (((TextRun7)currentCell).getKind()==2 || ((TextRun7)currentCell).getKind()==4);
				char nextInRun=((endOffset+cellStart-startIndex+2)<=cellEnd ? decodedText.charAt(endOffset+1) : (gapAtRun instanceof TextRun7)?decodedText.charAt((int)(decodedText.start+gapAtRun.getStartOffset(docBase)-startX)):'\0');
				if(current=='\t'){
					basic=false;					
					break;
				}
				if(!justified && inlineImage){
					endOffset=startIndex;
				}else{
					if(!highNlow && !justified && (endOffset+cellStart-startIndex+1)==cellEnd && current!=' ' && !FontUtils.canBreakAt(current, breakRule) && !inlineImage && gapAtRun instanceof TextRun7 && (((TextRun7)gapAtRun).getKind()==2 || ((TextRun7)gapAtRun).getKind()==4)){
						endOffset-=1;
						continue;
					}
					if(!highNlow && !justified && !FontUtils.canBreakAt(current, breakRule) && current!=' ' && nextInRun!='\0' && FontUtils.isCombiningMark(nextInRun)){
						endOffset-=1;
						continue;
					}

					if(justified && (jius || FontUtils.isJustifiable(current) || FontUtils.canBreakAt(current,breakRule))){
						breakable++;
						if(cellFixed || frozen){
							compressedGapIndices.add(new Integer((int)(cellStart+endOffset-startIndex-startX)));
						}else{
							endTime=cellStart+endOffset-startIndex;
						}
						if(jius){
							jius=false;
						}
					}else if(!justified && !FontUtils.isZeroWidth(current) && !FontUtils.isCombiningMark(current) && !FontLayoutUtil.isTibetanRange(current)){
						breakable++;
						if(cellFixed || frozen){
							compressedGapIndices.add(new Integer((int)(cellStart+endOffset-startIndex-startX)));
						}else{
							endTime=cellStart+endOffset-startIndex;
						}
						if(jius){
							jius=false;
						}
					}
				}
				endOffset-=1;
			}
			
			currentCell=compressionTrap ? currentCell.getPrevious() : currentCell.getNext();
		}
		
		if(breakable>0){
			
			if(cellFixed || frozen){
				int len=compressedGapIndices.size();
				breakInfo.indices=new int[len];
				for(int k=0;k<len;k++){
					breakInfo.indices[k]=((Integer)compressedGapIndices.get(k)).intValue();
				}
				compressedGapIndices.clear();
			}else{
				breakInfo.indices=new int[2];
				breakInfo.indices[0]=(int)(endTime-startX);
				breakInfo.indices[1]=(int)(staleTime-startX);
			}
			
			float var=extraSpace/breakable;
			breakInfo.threshold=var;
			
			
			float lineWidth=0;
			ViewNode currentLayoutCell=getFirst();
			boolean foundBreaks=false;
			
			
			if(justified){
				while(currentLayoutCell!=null){
					if(foundBreaks){
						currentLayoutCell.setRight(lineWidth+currentLayoutCell.getX4());
						lineWidth+=currentLayoutCell.getSpacingBefore((byte)1);
						currentLayoutCell=currentLayoutCell.getPrevious();
						continue;
					}
					long nbreaks=0;
					long startTime=currentLayoutCell.getStartOffset(docBase);
					long cellEnd=currentLayoutCell.getEndOffset(docBase);
					int currentStartIndex=(int)(decodedText.start+startTime-startX);
					boolean breakRule=((CellRef)currentLayoutCell).isBreakable();
					long timeReal0=startTime-startX;
					int pos=currentStartIndex;
					int runEnd=(int) (cellEnd-startTime+currentStartIndex);
					while(pos<runEnd){
					
					if(attrBase.compareStyle(currentLayoutCell.getAnchorInfo(), getAnchorInfo())>0){
						if(extractor==null){
							extractor=(TextSpacingAdjuster)docBase.getHandler(21);
						}
						if(extractor.isKindEnd(currentLayoutCell)){
							int mark=(int)(timeReal0+pos-currentStartIndex);
							if(((!cellFixed && !frozen && mark>=breakInfo.indices[0] && mark<=breakInfo.indices[1])||((cellFixed||frozen) && containsMark(mark)))){
								nbreaks+=1;
							}
						}
						break;
					}
					if(!isInlineObject(currentLayoutCell)){
						char current=decodedText.charAt(pos);
						if(Character.isHighSurrogate(current) && (pos+1)<runEnd && Character.isLowSurrogate(decodedText.charAt(pos+1))){
							pos+=1;
						}
						int mark=(int)(timeReal0+pos-currentStartIndex);
						ViewNode followingCell=currentLayoutCell.getPrevious();
						boolean jius=(pos+1)<runEnd?false:(isInlineObject(followingCell) || attrBase.compareStyle(docBase.getNodeAt(cellEnd), getAnchorInfo())>0);
						if((jius || FontUtils.isJustifiable(current) || FontUtils.canBreakAt(current,breakRule))
								&& ((!cellFixed && !frozen && mark>=breakInfo.indices[0] && mark<=breakInfo.indices[1])||((cellFixed||frozen) && containsMark(mark)))){
							nbreaks+=1;
						}
						pos+=1;
						continue;
					}
					int mark=(int)(timeReal0+pos-currentStartIndex);
					if(((!cellFixed && !frozen && mark>=breakInfo.indices[0] && mark<=breakInfo.indices[1])||((cellFixed||frozen) && containsMark(mark)))){
						nbreaks+=1;
					}
					break;
					}
					
					currentLayoutCell.setRight(lineWidth+currentLayoutCell.getX4());
					float nwidth=nbreaks*breakInfo.threshold;
					if(!vertical && currentLayoutCell.getIndex()==22){
						currentLayoutCell.setWidth(nwidth);
					}else{
						currentLayoutCell.setY(currentLayoutCell.getHeight()+nwidth);
					}
					lineWidth+=currentLayoutCell.getSpacingBefore((byte)1);
					
					if((!cellFixed && !frozen) && timeReal0+(cellEnd-startTime)>breakInfo.indices[1]){
						foundBreaks=true;
					}
					
					currentLayoutCell=currentLayoutCell.getPrevious();
				}
			}else{
				
				ArrayList wng=new ArrayList();
				while(currentLayoutCell!=null){
					((CellRef)currentLayoutCell).isCompressed();
					if(foundBreaks){
						currentLayoutCell.setRight(lineWidth+currentLayoutCell.getX4());
						lineWidth+=currentLayoutCell.getSpacingBefore((byte)1);
						currentLayoutCell=currentLayoutCell.getPrevious();
						continue;
					}
					long cellStart=currentLayoutCell.getStartOffset(docBase);
					long cellEnd=currentLayoutCell.getEndOffset(docBase);
					int startIndex=(int)(decodedText.start+cellStart-startX);
					
					currentLayoutCell.setRight(lineWidth+currentLayoutCell.getX4());
					long nbreaks=0;
					
					if(cellFixed || frozen){
						int lind1=(int)(cellEnd-cellStart+startIndex);
						for(int lind=startIndex;lind<lind1;lind++){
							decodedText.charAt(lind);
							long offset=cellStart+lind-startIndex-startX;
							if(containsMark((int)offset)){
								nbreaks+=1;
								if(isInlineObject(currentLayoutCell) || attrBase.compareStyle(currentLayoutCell.getAnchorInfo(), getAnchorInfo())>0){
									break;
								}
							}
						}
					}else{
						long timeReal0=cellStart-startX;
						long timeReal=cellEnd-startX;
						if(timeReal>breakInfo.indices[0] && timeReal0<=breakInfo.indices[1]){
							
							if(attrBase.compareStyle(currentLayoutCell.getAnchorInfo(), getAnchorInfo())>0){
								if(extractor==null){
									extractor=(TextSpacingAdjuster)docBase.getHandler(21);
								}
								if(extractor.isKindEnd(currentLayoutCell)){
									nbreaks=1;
								}
							}else if(isInlineObject(currentLayoutCell)){
								nbreaks=1;
							}else if((currentLayoutCell instanceof TextRun7) && (((TextRun7)currentLayoutCell).getKind()==2 || ((TextRun7)currentLayoutCell).getKind()==4)){
								nbreaks=0;
							}else{
								long start=Math.max(breakInfo.indices[0], timeReal0);
								long end=Math.min(breakInfo.indices[1]+1, timeReal);
								int nRemove=0;
								boolean parity=false;
								ViewNode gtr=currentLayoutCell.getPrevious();
								for(long lind=start;lind<end;lind++){
									char last=decodedText.charAt((int)(lind+decodedText.start));
									char next=(lind+1<timeReal)?decodedText.charAt((int)(lind+1+decodedText.start)): (gtr instanceof TextRun7)?decodedText.charAt((int)(decodedText.start+gtr.getStartOffset(docBase)-startX)):'\0';

									if(FontUtils.isCombiningMark(last) ||
											(!SelectionUtil.isLigaturePair(last, next) && !FontUtils.canBreakAt(last,((CellRef)currentLayoutCell).isBreakable()) && last!=' ' && next!='\0' && FontUtils.isCombiningMark(next))){

										nRemove++;
										wng.add(Integer.valueOf((int)lind));
									}
									if( Character.isHighSurrogate(last) && (lind+1)<end && Character.isLowSurrogate(decodedText.charAt((int)(lind+1+decodedText.start)))){
										nRemove++;
										lind+=1;
										parity=true;
									}
								}
								nbreaks=end-start-nRemove;
								
								if(end==timeReal){
									char last=decodedText.charAt((int)(end-1+decodedText.start));
									if(!parity && !justified && nbreaks>0 && last!=' ' && !FontUtils.canBreakAt(last,((CellRef)currentLayoutCell).isBreakable()) && !(currentLayoutCell instanceof TextRun7 && (((TextRun7)currentLayoutCell).getKind()==2 || ((TextRun7)currentLayoutCell).getKind()==4)) && (currentLayoutCell.getPrevious() instanceof TextRun7) && (((TextRun7)currentLayoutCell.getPrevious()).getKind()==2 || ((TextRun7)currentLayoutCell.getPrevious()).getKind()==4)){
										nbreaks-=1;
										wng.add(Integer.valueOf((int)(end-1)));
									}	
								}
								
							}
						}
					
					}
					
					float nwidth=nbreaks*breakInfo.threshold;
					currentLayoutCell.setY(currentLayoutCell.getHeight()+nwidth);
					lineWidth+=currentLayoutCell.getSpacingBefore((byte)1);
					
					if((!cellFixed && !frozen) && cellEnd-startX>=breakInfo.indices[1]+1){
						foundBreaks=true;
					}
					
					currentLayoutCell=currentLayoutCell.getPrevious();
				}
				if(!wng.isEmpty()){
					int nlen=wng.size();
					breakInfo.weights = new int[nlen];
					for(int lind=0;lind<nlen;lind+=1){
						breakInfo.weights[lind]=((Integer)wng.get(lind)).intValue();
					}
				}

			}
			extraOffset+=extraSpace;
		}else{
			if(justified){
				if((vertical && reversedDirection)||(!vertical && !reversedDirection)){
					offset+=extraSpace;
				}
			}else{
				offset+=extraSpace/2F;
			}
			if(breakInfo.values==null){
				breakInfo=null;
			}
		}
		DecodedText.release(decodedText);
		return lineBreakAtRun;
	}

}
