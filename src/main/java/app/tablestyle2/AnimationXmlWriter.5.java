package app.tablestyle2;

import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

import animation.effect.AnimationEffect;

/**
 * Builds animation timing elements under a given parent node: per-effect values, extra key frames,
 * motion paths and <set> nodes. Elements go in mainNamespace, and colour values in
 * drawingNamespace.
 */
public class AnimationXmlWriter
{
	private PresentationExporter context;

	/**
	 * Each cTn that gets an id takes the current value and advances it by one. Ids written through
	 * this writer therefore keep increasing and do not repeat.
	 */
	private int nextId;

	private Namespace mainNamespace;
	private Namespace drawingNamespace;

	/**
	 * When set, no id attribute is written on cTn nodes and nextId is not advanced.
	 */
	private boolean skipIds;

	// adds a <val> node whose value depends on the effect, the shape slot and the step
	private void addShapeValue(Element valNode, int effectId, int shapeSlot, int step)
	{
		// Any exception is printed and swallowed, so the caller gets no signal. Nodes added before
		// the failure stay in the tree.
		try
		{
			// The <val> child is created before the effect id is checked. An id or step with no
			// branch below still leaves an empty <val> under valNode.
			Element val = valNode.addElement(new QName("val", mainNamespace));
		
			if (effectId == 3 || 
				effectId == 5)
			{	
				Element strVal = val.addElement(new QName("strVal", mainNamespace));
			
				// Slot -1 is tested before the step, so it applies to every step. A slot outside 0
				// to 7, or a step other than 1 or 2, leaves strVal without a val attribute.
				if (shapeSlot == -1)
					strVal.addAttribute("val", "");
				
				else if (step == 1)
				{
					if (shapeSlot >= 0 && shapeSlot <= 7)
						strVal.addAttribute("val", "#ppt_x");
				}
				else if (step == 2)
				{
					if (shapeSlot >= 0 && shapeSlot <= 7)
						strVal.addAttribute("val", "#ppt_y");
				}
			}

			else if (effectId == 11)
			{
				Element strVal = val.addElement(new QName("strVal", mainNamespace));
				
				// Effect 11 chooses by slot and ignores step. Slots 0 and 3 give y, slots 1 and 2
				// give x, and any other slot leaves strVal without a value.
				if (shapeSlot == 0)
					strVal.addAttribute("val", "#ppt_y");
				
				else if (shapeSlot == 1)
					strVal.addAttribute("val", "#ppt_x");
				
				else if (shapeSlot == 2)
					strVal.addAttribute("val", "#ppt_x");
				
				else if (shapeSlot == 3)
					strVal.addAttribute("val", "#ppt_y");
			}
			
			else if (effectId == 20)
			{	
				if (step == 1)
					val.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "1");
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
			}
			
			else if (effectId == 21 ||
				     effectId == 22)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
			}

			else if (effectId == 23 ||
		             effectId == 24)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
				else if (step == 3)
					val.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "0");
			}
			
			else if (effectId == 25 || 
					 effectId == 26)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
			}

			else if (effectId == 27)
			{
				// slots 1 to 4 use the position, the others the size
				if (step == 1)
				{
					// This test is true for every slot outside 1 to 4, negatives included. Those
					// slots take width and height in steps 1 and 2.
					if (shapeSlot != 1 && shapeSlot != 2 && shapeSlot != 3 && shapeSlot != 4)
						val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
					else
						val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				}
				else if (step == 2)
				{
					if (shapeSlot != 1 && shapeSlot != 2 && shapeSlot != 3 && shapeSlot != 4)
						val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
					else
						val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
				}
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
				else if (step == 4)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
			}

			else if (effectId == 28)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y-.03");
				
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
			}

			else if (effectId == 29)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				else if (step == 4)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
			}

			else if (effectId == 30)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
			}

			else if (effectId == 31)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
			}
			
			else if (effectId == 32)
				val.addElement(new QName("clrVal", mainNamespace)).addElement(new QName("srgbClr", drawingNamespace)).addAttribute("val", "000000");
			
			else if (effectId == 33)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
			}
	
			else if (effectId == 34)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y+0.31");
			}

			else if (effectId == 35)
			{
				// Every step other than 1 lands here, including 0 and negative steps, and writes a
				// float 1.
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				else
					val.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "1");
			}

			else if (effectId == 37)
			{
				if (step == 1)
					val.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "0");
				
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w*.05");
				
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
				
				else if (step == 4)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
				
				else if (step == 5)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				
				else if (step == 6)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y+.1");
				
				else if (step == 7)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
			}
			
			else if (effectId == 38)
			{
				if (step == 1)
					val.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "0");
						
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x-0.05");
						
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y+0.1");
						
				else if (step == 4)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
						
				else if (step == 5)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
			}
			
			else if (effectId == 40)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
				
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
				
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				
				else if (step == 4)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
			}
			
			else if (effectId == 41)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
				
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
				
				else if (step == 4)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
			}
			
			else if (effectId == 42)
			{
				// Step 3 is step 2 minus half the height. With w 0.2 and h 0.1, step 2 is
				// #ppt_y-0.0536 and step 3 is #ppt_y-0.1036.
				if (step == 1)
					val.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "0");
				
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)");
				
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)-#ppt_h/2");
				
				else if (step == 4)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
			}

			else if (effectId == 44)
			{
				// Steps 3 and 4 both write the same float 1.
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
				else if (step == 3 || step == 4)
					val.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "1");
			}

			else if (effectId == 46)
			{
				if (step == 1)
					val.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "0");
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
			}

			else if (effectId == 47)
			{
				if (step == 1)
					val.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "0");
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
			}
			
			else if (effectId == 48)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				else if (step == 4)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
			}

			else if (effectId == 49)
			{
				// Only slots 0 and 1 write anything. The slot is tested before the step.
				if (shapeSlot == 0)
				{
					if (step == 1)
						val.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "1");
					else if (step == 2)
						val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
				}
				else if (shapeSlot == 1)
				{
					if (step == 1)
						val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
					else if (step == 2)
						val.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "1");
				}
			}
			
			else if (effectId == 50)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val",  "#ppt_w");
				
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val",  "#ppt_h");
				
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val",  "#ppt_x");
				
				else if (step == 4)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val",  "#ppt_y");
			}
			
			else if (effectId == 51)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y-1");
			}
		}
		
		catch (Exception e) { e.printStackTrace(); }
	}
	
	// adds the intermediate key frames of some effects
	private void addEmphasisTiming(Element timeValNode, int effectId, int point)
	{
		// Only effects 41, 42, 46 and 48 add key frames. Any other id or point leaves timeValNode
		// untouched, and that includes point 2 of effect 41.
		try
		{
			// middle key frames
			if (effectId == 41)
			{
				if (point == 1)
					addStringKeyframe(timeValNode, "50000", "#ppt_x+.1");
				
				else if (point == 3)
					addStringKeyframe(timeValNode, "50000", "#ppt_h+.01");
				
				else if (point == 4)
					addStringKeyframe(timeValNode, "50000", "#ppt_w+.01");
			}

			else if (effectId == 42)
			{
				if (point == 1)
					addFloatKeyframe(timeValNode, "69900", "45");
			}
				
			else if (effectId == 46)
			{
				if (point == 1)
				{
					// The loop appends the same keyframe twice, so the list holds two entries at
					// 80000 with value 90.
					for (int j = 0; j < 2; j++)
						addFloatKeyframe(timeValNode, "80000", "90");
				}
				
				else if (point == 2)
					addFloatKeyframe(timeValNode, "50000", "0.95");
			}
			
			else if (effectId == 48)
			{
				if (point == 1)
				{
					addStringKeyframe(timeValNode, "50000", "#ppt_h/20");
				}
				
				else if (point == 2)
				{
					addStringKeyframe(timeValNode, "50000", "#ppt_w+.3");
				}
				
				else if (point == 3)
				{
					addStringKeyframe(timeValNode, "50000", "#ppt_x");
				}
			}
		}
		
		catch (Exception e) { e.printStackTrace(); }
	}
	
	private void addMotionAnimation(Element parent, int effectId, AnimationEffect effect, String objectName, boolean isHoriz)
	{
		try
		{
			// Linear interpolation over numeric values; the tavLst built below supplies the
			// points.
			Element anim = parent.addElement(new QName("anim", mainNamespace));
			anim.addAttribute("calcmode", "lin");
			anim.addAttribute("valueType", "num");
			Element cBhvr = anim.addElement(new QName("cBhvr", mainNamespace));
			Element cTn = cBhvr.addElement(new QName("cTn", mainNamespace));
			
			if (!skipIds)
				cTn.addAttribute("id", Integer.toString(nextId++));
			
			// set duration
			cTn.addAttribute("dur", getMoveDuration(effect, false));
			// The motion slows down over its second half, and fill hold keeps the final value
			// after it ends.
			cTn.addAttribute("decel", "50000");
			cTn.addAttribute("fill", "hold");
			// The duration and the delay both come from getMoveDuration: false gives the duration,
			// true gives the delay.
			addDelayCondition(cTn, getMoveDuration(effect, true));
				
			addTargetElement(cBhvr, effect, objectName);
				
			Element attrName = cBhvr.addElement(new QName("attrNameLst", mainNamespace)).addElement(new QName("attrName", mainNamespace));
				
			// The attribute name and the keyframe formulas below both branch on isHoriz. Changing
			// one without the other would animate ppt_x with ppt_y values, or the reverse.
			if (isHoriz)
				attrName.addText("ppt_x");
			else
				attrName.addText("ppt_y");
				
			// Both lists have 21 points, 5000 apart from 0 to 100000. Both end at plain #ppt_x or
			// #ppt_y.
			Element tAV = anim.addElement(new QName("tavLst", mainNamespace));
				
			if (isHoriz)
			{
				// for horizontal motions
				addStringKeyframe(tAV, "0", "#ppt_x");
				// Horizontal offsets follow 0.155*sin(pi*t), where t is time/100000. They rise
				// from 0 to +0.1550 at 50000 and fall back in mirror order. At 25000, 0.155*0.7071
				// gives +0.1096, the same value as at 75000.
				addStringKeyframe(tAV, "5000", "#ppt_x+0.0242");
				addStringKeyframe(tAV, "10000", "#ppt_x+0.0479");
				addStringKeyframe(tAV, "15000", "#ppt_x+0.0704");
				addStringKeyframe(tAV, "20000", "#ppt_x+0.0911");
				addStringKeyframe(tAV, "25000", "#ppt_x+0.1096");
				addStringKeyframe(tAV, "30000", "#ppt_x+0.1254");
				addStringKeyframe(tAV, "35000", "#ppt_x+0.1381");
				addStringKeyframe(tAV, "40000", "#ppt_x+0.1474");
				addStringKeyframe(tAV, "45000", "#ppt_x+0.1531");
				addStringKeyframe(tAV, "50000", "#ppt_x+0.1550");
				addStringKeyframe(tAV, "55000", "#ppt_x+0.1531");
				addStringKeyframe(tAV, "60000", "#ppt_x+0.1474");
				addStringKeyframe(tAV, "65000", "#ppt_x+0.1381");
				addStringKeyframe(tAV, "70000", "#ppt_x+0.1254");
				addStringKeyframe(tAV, "75000", "#ppt_x+0.1096");
				addStringKeyframe(tAV, "80000", "#ppt_x+0.0911");
				addStringKeyframe(tAV, "85000", "#ppt_x+0.0704");
				addStringKeyframe(tAV, "90000", "#ppt_x+0.0479");
				addStringKeyframe(tAV, "95000", "#ppt_x+0.0242");
				addStringKeyframe(tAV, "100000", "#ppt_x");
			}

			else
			{
				// for vertical motions
				addStringKeyframe(tAV, "0", "#ppt_y+0.31");
				// Vertical offsets follow 0.155*(1+cos(pi*t)) and fall from +0.31 to 0. At 25000,
				// 0.155*1.7071 gives +0.2646, and at 50000 the offset is exactly half of 0.31.
				addStringKeyframe(tAV, "5000", "#ppt_y+0.308");
				addStringKeyframe(tAV, "10000", "#ppt_y+0.3024");
				addStringKeyframe(tAV, "15000", "#ppt_y+0.2931");
				addStringKeyframe(tAV, "20000", "#ppt_y+0.2804");
				addStringKeyframe(tAV, "25000", "#ppt_y+0.2646");
				addStringKeyframe(tAV, "30000", "#ppt_y+0.2461");
				addStringKeyframe(tAV, "35000", "#ppt_y+0.2253");
				addStringKeyframe(tAV, "40000", "#ppt_y+0.2029");
				addStringKeyframe(tAV, "45000", "#ppt_y+0.1792");
				addStringKeyframe(tAV, "50000", "#ppt_y+0.155");
				addStringKeyframe(tAV, "55000", "#ppt_y+0.1307");
				addStringKeyframe(tAV, "60000", "#ppt_y+0.1071");
				addStringKeyframe(tAV, "65000", "#ppt_y+0.0846");
				addStringKeyframe(tAV, "70000", "#ppt_y+0.0639");
				addStringKeyframe(tAV, "75000", "#ppt_y+0.0454");
				addStringKeyframe(tAV, "80000", "#ppt_y+0.0296");
				addStringKeyframe(tAV, "85000", "#ppt_y+0.0169");
				addStringKeyframe(tAV, "90000", "#ppt_y+0.0076");
				addStringKeyframe(tAV, "95000", "#ppt_y+0.0019");
				addStringKeyframe(tAV, "100000", "#ppt_y");
			}			
		}
		
		catch (Exception e) {e.printStackTrace(); }
	}

	// adds a <set> node:
	//  - 32: "fill.type" = "solid"
	//  - 36: "ppt_x" = "(0.5)" for set 1, "ppt_y" = "(#ppt_y+0.4)" for set 2
	//  - 42: "style.rotation" = "-45.0"
	private void addSetAnimation(Element parent, int effectId, AnimationEffect effect, String objectName, int numSets)
	{
		try
		{
			Element set = parent.addElement(new QName("set", mainNamespace));
			Element cBhvr = set.addElement(new QName("cBhvr", mainNamespace));
			Element cTn = cBhvr.addElement(new QName("cTn", mainNamespace));
			if (!skipIds)
				cTn.addAttribute("id", Integer.toString(nextId++));
			cTn.addAttribute("dur", getEffectDuration(effect));
				
			// Only effects 36 and 42 get fill hold, and only 42 gets a delay condition. Effect 32
			// gets neither.
			if (effectId == 36)
				cTn.addAttribute("fill", "hold");
			
			else if (effectId == 42)
			{
				cTn.addAttribute("fill", "hold");
				addDelayCondition(cTn, "0");
			}
				
			addTargetElement(cBhvr, effect, objectName);
				
			Element attrName = cBhvr.addElement(new QName("attrNameLst", mainNamespace)).addElement(new QName("attrName", mainNamespace));
				
			// set the property name values
			if (effectId == 32)
				attrName.addText("fill.type");
			
			else if (effectId == 36)
			{
				// For effect 36, numSets picks the axis. Any value other than 1 or 2 leaves
				// attrName empty and, further down, strVal without a value.
				if (numSets == 1)
					attrName.addText("ppt_x");
				
				else if (numSets == 2)
					attrName.addText("ppt_y");
			}
			
			else if (effectId == 42)
				attrName.addText("style.rotation");
				
			// add the value to set
			Element strVal = set.addElement(new QName("to", mainNamespace)).addElement(new QName("strVal", mainNamespace));
			
			// Branches must match the attribute names chosen above, so that a value is always set
			// on the property just named.
			if (effectId == 32)
				strVal.addAttribute("val", "solid");
				
			else if (effectId == 36)
			{
				if (numSets == 1)
					strVal.addAttribute("val", "(0.5)");
				
				else if (numSets == 2)
					strVal.addAttribute("val", "(#ppt_y+0.4)");
			}
			
			else if (effectId == 42)
				strVal.addAttribute("val", "-45.0");
		}
		
		catch (Exception e) {e.printStackTrace(); }
	}
}
