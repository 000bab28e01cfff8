package app.text.layout3;

import app.doc.layout.pagestate.ParaSheet;
import app.layout.pagestate.TextFlowEditor;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.ItemNode;
import app.geom.render.LayoutNode;
import app.geom.render.LevelMargins;
import app.text.run.CharStyle;
import app.format.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.layout.flow.TextFrame;
import app.textframe.TextFrameUtil;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;

import java.awt.geom.AffineTransform;
import java.util.List;
import java.util.Vector;

/**
 * Refine line breaking of texts by consider inserted and floating shapes. 
 */
public class FlowPainter {
	
	/** 
	 * Computes the right side limit according to the flow items. 
	 * @param accNode The node whose inset is taken from the limit
	 * @param indent The starting right limit
	 * @param items The given node items that to flow text around 
	 * @return the computed limit at index 0, 0 at index 1
	 */
	private static float[] computeLineLimit(DocumentModel dm, LayoutElement container, ShapeStyle ss,
			LayoutNode accNode, float indent, float startLink, float coord0,
			Vector items, int endLink, boolean spaceBelow, boolean border) {
		float[] rm= new float[]{ indent, 0.0F};
		float minRight= indent;
		float right= indent;
		final List minuses= new Vector(), lefts= new Vector();
		AffineTransform deviceMatrix = null;
		float deviceY= 0.0F;
		
		for(int i= 0, cnt= items.size(); i< cnt; i++) {
			ItemNode item= ((ItemNode) items.get(i));
			if(item == null) continue;
			LevelMargins rTS= item.getMargins();
			if(rTS == null) continue;

			final long swD= item.getOffset(dm);
			byte lt= rTS.getLayoutType();
			// Layout types 0 to 3 whose run has a column style that forbids flowing become 5 and
			// fall out of both lists.
			if(lt <= 3 && lt >= 0 && !(item instanceof EditorHost)) {
				AttrStyleManager asm= (AttrStyleManager) dm.getStyleManager();
				TextRun pS= (item instanceof TextFrame)? item.getTextRun(): dm.getTextRunAt(swD);
				// a run with a column style that does not allow flowing is not collected
				if(asm.findColumnStyle(pS.getStyleKey()) != null && !TextFrameUtil.isFlowAllowed(dm, pS)) 
					lt= 5;
			}
			
			if(lt == 3) {
				lefts.add(item);
			} else if(lt <= 3) {
				minuses.add(item);
			}
		}
		
		// Type-3 items are appended after all other kept items, so they are handled last.
		for(int i= 0, cnt= lefts.size(); i< cnt; i++) {// layout type 3 goes last
			minuses.add(lefts.get(i));
		}
		
		for(int i= 0, cnt= minuses.size(); i< cnt; i++) {
			final ItemNode item= ((ItemNode) minuses.get(i));
			final LevelMargins rTS= item.getMargins();
			final long swD= item.getOffset(dm);
			final byte bLT= rTS.getCoordinateState();
			final long tailLink= TextEditUtil.getFlowFlags(container.getFlags(dm)),
					nodeLink= TextEditUtil.getFlowFlags(item.getFlags(dm));
			// Keep an item only if it has its own flow flags or the container's flags are neither
			// of these two values, and also its offset is negative or its coordinate state is not
			// 1.
			if(!((nodeLink != 0L || (tailLink != 1152921504606846976L && tailLink != 2305843009213693952L))
					&& (swD < 0L || bLT != 1)))
				continue;
			
			// The device transform is built once, on the first kept item; coord0 is moved by the
			// container offset and the change in Y translation.
			if(deviceMatrix == null) {
				deviceMatrix= FlowUtil.createTransform(container, FlowUtil.getBase(container, false), false);
				final double dY= deviceMatrix.getTranslateY();
				FlowUtil.applyTransform(container, deviceMatrix);
				coord0-= container.getOffsetY()+ (float) (deviceMatrix.getTranslateY()- dY);
				deviceY= (float) dY+ coord0;
			}

			final byte lt= rTS.getLayoutType();
			// Only items whose top lies at or below deviceY change the limit.
			boolean refine= deviceY <= item.getBounds().y;
			if(refine) {		
				// indent is lowered again for each refining item, so the order of the list
				// matters.
				if(endLink >= 15) {
					if(border)
						indent-= ss.borderWidth;
					right= indent- (ss.shapeType == 4? 0.0F: accNode.getInset());
				} 
				else if(lt == 1|| lt == 2){
					if(spaceBelow) 
						indent-= ss.spacing;
					if(border)
						indent-= ss.borderWidth;
					right= indent- (ss.shapeType == 4? 0.0F: accNode.getInset());
				}
				// Only positive limits count; with none, the result stays the starting indent.
				minRight= right > 0.0F? Math.min(right, minRight): minRight;
			}
		}
		
		rm[0]= minRight;
		return rm;
	}

	
	public static LayoutNode delegateLayout(DocumentModel dm, CharStyle cS, ParaStyle pS,
			ShapeStyle ss, LayoutNode parent, Vector vUnit, Vector forGraphics,
			float perX, float perY, float coord0, float colW, boolean formatMode,
			int row, short lineUnit) {
		// parent must be a TextFlowEditor; null is returned when it has no sheet or the sheet is
		// disabled.
		final TextFlowEditor tail= ((TextFlowEditor) parent);
		
		ParaSheet paraSheet= tail.getParaSheet();
		if(paraSheet == null || paraSheet.isDisabled()) 
			return null;
		else
			return paraSheet.getLayouter().layout(dm, cS, pS, ss, parent, vUnit, forGraphics, perX, perY, coord0, colW, 
					formatMode, row, lineUnit);
	}
	
}
