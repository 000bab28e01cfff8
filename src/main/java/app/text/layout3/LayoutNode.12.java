package app.text.layout3;

import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.text.run.GlyphLayout;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.pool.Poolable;
import app.view.layout.TextRenderer;
import app.geom.render.CellRef;
import app.constants2.GlyphSpacing;

public class LayoutNode extends BaseLayout implements Poolable,GlyphLayout,TextRenderer{

	/**
	 * Lays out this node's line and positions its children.
	 *
	 * <p>The line's last cell is indented when the node sits inside a contour,
	 * the attached text object is placed on the matching side, the children are
	 * stacked down from this node's extent, and the node is finally moved by the
	 * change of its origin.
	 *
	 * @param charStyle character style; an end offset of 1 or 2 selects the alternate line layout
	 * @param paraStyle paragraph style for the line
	 * @param shapeStyle shape style deciding the side of the indent
	 * @param lineword text object attached to this line, or {@code null}
	 * @param startX extent used when the enclosing node is not a line
	 * @param mode layout mode; children are stacked only for {@code 0} and {@code 1}
	 */
	protected void layoutChildren(CharStyle charStyle,ParaStyle paraStyle,ShapeStyle shapeStyle,TextObject lineword,float startX,short mode){
		// The origin is captured before the line is laid out, so the final moveBy shifts the node
		// only by whatever change the line layout made to originX.
		float x=originX;
		boolean checkInter=(charStyle.endOffset==1 || charStyle.endOffset==2);
		CellRef lastNode=checkInter?layoutLine2(charStyle,paraStyle,shapeStyle,startX):layoutLine(charStyle,paraStyle,shapeStyle,startX);
		if(lastNode!=null &&!checkInter){
			//Find the nearest enclosing node of type 3
			app.geom.render.LayoutNode firstLine=getParent();
			while(firstLine!=null && firstLine.getType()!=3){
				firstLine=firstLine.getParent();
			}
			if(firstLine!=null){
				// An enclosing type-3 node whose parent is of type 29 gets no indent.
				if(firstLine.getParent().getType()==29){
					firstLine=null;
				}else{
					firstLine=getParent();
					while(firstLine!=null && firstLine.getType()!=3){
						firstLine=firstLine.getParent();
					}
				}
			}
			if(firstLine!=null){
				boolean isTopDown=false;
				if(paraStyle.writingMode==2){
					if(shapeStyle.shapeType==0){
						isTopDown=true;
					}else{
						isTopDown=false;
					}
				}else{
					if(shapeStyle.shapeType==1){
						isTopDown=true;
					}else{
						isTopDown=false;
					}
				}
				float valueIdent=originX;
				float extent;
				if(firstLine.getType()==2){
					valueIdent+=firstLine.getPosition();
					extent=firstLine.getParent().getExtent();
				}
				else{
					extent=startX;
				}
				float available=extent-GlyphSpacing.MARGIN;
				// If the node is not top-down, the indent is measured from the far side. For
				// example, available 90, valueIdent 10 and indentWidth 5 give 75. Negative results
				// become 0.
				valueIdent=isTopDown?valueIdent:available-valueIdent-indentWidth;
				lastNode.setIndent(valueIdent>0?valueIdent:0);
			}
		}
		if(lineword!=null){
			// These modes swap the side on which the text object is placed for each shape type.
			if(mode==1 || paraStyle.writingMode==7 || (paraStyle.writingMode==5 && paraStyle.columns==0)){
				if(shapeStyle.shapeType==0){
					lineword.setPosition(-lineword.getSize((byte)1)+getPosition());
				}else{
					lineword.setPosition(indentWidth+lineword.getAscent()+getPosition());
				}
			}else{
				if(shapeStyle.shapeType==0){
					lineword.setPosition(indentWidth+lineword.getAscent()+getPosition());
				}else{
					lineword.setPosition(-lineword.getSize((byte)1)+getPosition());
				}
			}
		}
		if(mode==0 || mode==1){
			//Stack the children down from this node's extent
			if(paraStyle.writingMode==2){
				app.geom.render.LayoutNode current=getFirst();
				float startY=getExtent();
				float txtHeight=0;
				while(current!=null){
					txtHeight+=current.getSize((byte)1);
					// Each child sits below the previous one by its own size, then is offset by
					// its ascent. With extent 100 and a first size of 20, the baseline is 80 plus
					// the ascent.
					current.setPosition(startY-txtHeight+current.getAscent());
					current=current.getPrevious();
				}
			}else{
				CellRef lastCell=(CellRef)getHeadCell();
				float startY=getExtent();
				float txtHeight=0;
				while(lastCell!=null){
					if(lastCell.isBlock()){
						txtHeight=txtHeight+lastCell.getSize((byte)1);
					}else{
						//Kind-2 cells add height only when of type 0 and not an extra blank line
						if(lastCell.getKind()!=2 || lastCell.getType()==0 && !((LineMarker)lastCell).isExtraBlank()){
							txtHeight=txtHeight+lastCell.getSize((byte)1);
						}
					}
					lastCell.setPosition(startY-txtHeight+lastCell.getAscent());
					lastCell=(CellRef)lastCell.getNext();
				}
			}
		}
		//Move this node by the change of its origin
		moveBy(originX-x);
	}

}
