package app.tablestyle2;

import animation.effect.AnimationEffect;

import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

/**
 * Writes the timing, start conditions and target property names of animation behaviours into XML
 * elements. Each behaviour is picked by a numeric preset and a direction within it. The three
 * methods key on the same numbering, so they must stay in step with each other.
 */
public class AnimationXmlWriter
{
	private PresentationExporter context;
	private Namespace mainNamespace;
	private Namespace drawingNamespace;

	// Sets the duration and easing attributes of a behaviour for the given preset and direction.
	private void writeDuration(Element par, int presetId, AnimationEffect effect, int direction)
	{
		// Any exception is printed and swallowed, and the caller gets no signal. par may then keep
		// a dur without the accel or decel that was due after it.
		try
		{
			// A direction with no matching branch inside a listed preset gets no dur at all. Only
			// presets with no branch of their own fall through to the effect duration at the end.
			if (presetId == 30)
			{
				if (direction == 1)
				{
					par.addAttribute("dur", this.getEffectDuration(effect));
				} else if (direction == 2)
				{
					// writeStartConditions delays direction 3 of this preset by the same
					// getEmphasisDuration(effect, false), so it starts when direction 2 ends.
					// Change both together.
					par.addAttribute("dur", this.getEmphasisDuration(effect, false));
					// accel and decel are given in thousandths of a percent of the duration. So
					// 100000 eases over the whole run and 50000 over half of it.
					par.addAttribute("decel", "100000");
				} else if (direction == 3)
				{
					par.addAttribute("dur", this.getEmphasisDuration(effect, true));
					par.addAttribute("accel", "100000");
				}
			} else if (presetId == 34)
			{
				if (direction == 1 || direction == 3)
				{
					// writeStartConditions delays directions 2 and 4 by this value, so they run
					// after 1 and 3 finish.
					par.addAttribute("dur", this.getMoveDuration(effect, false));
					par.addAttribute("decel", "50000");
				} else if (direction == 2 || direction == 4)
				{
					par.addAttribute("dur", this.getMoveDuration(effect, true));
				}
			} else if (presetId == 35)
			{
				// writeStartConditions delays this preset by getPresetDuration(direction, effect,
				// false). Only the true/false flag differs between the duration and the delay.
				par.addAttribute("dur", this.getPresetDuration(direction, effect, true));
				if (direction == 1)
				{
					// Each tmFilter pair maps elapsed time to progress, both running from 0 to 1,
					// so the list starts at 0,0 and ends at 1,1. For example, 0.43,0.73 means 73%
					// progress at 43% of the time.
					par.addAttribute("tmFilter", "0,0; 0.14,0.31; 0.43,0.73; 0.71,0.91; 1.0,1.0");
				} else if (direction == 3)
				{
					par.addAttribute("tmFilter", "0.0,0.0;0.25,0.07;0.50,0.2;0.75,0.467;1.0,1.0");
				} else if (direction == 4 || direction == 5 || direction == 6)
				{
					par.addAttribute("tmFilter", "0, 0; 0.125,0.2665; 0.25,0.4; 0.375,0.465; " + "0.5,0.5;  0.625,0.535; 0.75,0.6; 0.875,0.7335; 1,1");
				} else if (direction == 7)
				{
					par.addAttribute("accel", "50000");
				}
			} else if (presetId == 36)
			{
				if (direction == 1 || direction == 3)
				{
					// writeStartConditions delays directions 2 and 4 by getSplitDuration(effect,
					// false), so they start when this one ends.
					par.addAttribute("dur", this.getSplitDuration(effect, false));
					par.addAttribute("decel", "100000");
				} else if (direction == 2 || direction == 4)
				{
					par.addAttribute("dur", this.getSplitDuration(effect, true));
				}
			} else if (presetId == 37)
			{
				if (direction == 4)
				{
					par.addAttribute("dur", this.getEffectDuration(effect));
				} else
				{
					// Every direction except 4 lasts getSpinDuration, and writeStartConditions
					// delays directions 2, 3, 6 and 7 by that same value.
					par.addAttribute("dur", this.getSpinDuration(effect));
					if (direction == 2 || direction == 6)
					{
						par.addAttribute("decel", "50000");
					} else
					{
						par.addAttribute("accel", "50000");
					}
				}
			} else if (presetId == 38)
			{
				if (direction == 1 || direction == 4 || direction == 5)
				{
					par.addAttribute("dur", this.getSplitDuration(effect, true));
					par.addAttribute("accel", "100000");
				} else
				{
					// writeStartConditions delays directions 1, 4 and 5 by this
					// getSplitDuration(effect, false).
					par.addAttribute("dur", this.getSplitDuration(effect, false));
					par.addAttribute("decel", "100000");
				}
			} else if (presetId == 39)
			{
				if (direction == 1)
				{
					par.addAttribute("dur", this.getEffectDuration(effect));
				} else if (direction == 2)
				{
					par.addAttribute("dur", this.getSplitDuration(effect, false));
					par.addAttribute("accel", "50000");
				}
			} else if (presetId == 43)
			{
				if (direction == 1)
				{
					par.addAttribute("dur", this.getSpinDuration(effect));
					par.addAttribute("autoRev", "1");
				} else if (direction == 2)
				{
					par.addAttribute("dur", this.getSpinDuration(effect));
					par.addAttribute("decel", "50000");
					par.addAttribute("autoRev", "1");
				} else
				{
					par.addAttribute("dur", this.getEffectDuration(effect));
				}
			} else
			{
				par.addAttribute("dur", this.getEffectDuration(effect));
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Adds the start condition (delay) of a behaviour for the given preset and direction.
	private void writeStartConditions(Element par, int presetId, AnimationEffect effect, int direction)
	{
		// Presets and directions not matched here get no start condition.
		try
		{
			if (presetId == 30 && direction == 3)
			{
				this.addDelayCondition(par, this.getEmphasisDuration(effect, false));
			} else if (presetId == 34)
			{
				if (direction == 1 || direction == 3)
				{
					this.addDelayCondition(par, "0");
				} else if (direction == 2 || direction == 4)
				{
					this.addDelayCondition(par, this.getMoveDuration(effect, false));
				}
			} else if (presetId == 35)
			{
				this.addDelayCondition(par, this.getPresetDuration(direction, effect, false));
			} else if (presetId == 36 && (direction == 2 || direction == 4))
			{
				this.addDelayCondition(par, this.getSplitDuration(effect, false));
			} else if (presetId == 37 && direction != 4)
			{
				// Every direction but 4 gets a cond. Directions 2, 3, 6 and 7 wait one spin
				// duration, and the rest start at 0.
				Element stcond = par.addElement(new QName("stCondLst", mainNamespace)).addElement(new QName("cond", mainNamespace));
				if (direction == 2 || direction == 3 || direction == 6 || direction == 7)
				{
					stcond.addAttribute("delay", this.getSpinDuration(effect));
				} else
				{
					stcond.addAttribute("delay", "0");
				}
			} else if (presetId == 38)
			{
				if (direction == 1 || direction == 4 || direction == 5)
				{
					this.addDelayCondition(par, this.getSplitDuration(effect, false));
				}
			} else if (presetId == 39 || presetId == 42 || presetId == 43)
			{
				this.addDelayCondition(par, "0");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Writes the name of the property animated by a behaviour for the given preset and direction.
	private void writeTargetProperty(Element anim, int presetId, AnimationEffect effect, int direction)
	{
		try
		{
			// A case that matches no direction adds no text, leaving anim empty. Exceptions are
			// printed and swallowed.
			switch (presetId)
			{
			case 2:
			case 4:
				if (direction == 1)
				{
					anim.addText("ppt_x");
				} else if (direction == 2)
				{
					anim.addText("ppt_y");
				}
				break;
			case 11:
				anim.addText("style.visibility");
				break;
			case 20:
			case 21:
			case 22:
				if (direction == 1)
				{
					anim.addText("ppt_w");
				} else if (direction == 2)
				{
					anim.addText("ppt_h");
				}
				break;
			// The braces scope leveln to this case, so case 49 can declare its own.
			case 23:
			{
				int leveln = effect.getLevel9();
				// For directions 1 and 2, getLevel9() chooses a size property (0) or a position
				// property (1 to 4). Any other value adds no text.
				if (direction == 1)
				{
					if (leveln == 0)
					{
						anim.addText("ppt_w");
					} else if (leveln == 1 || leveln == 2 || leveln == 3 || leveln == 4)
					{
						anim.addText("ppt_x");
					}
				} else if (direction == 2)
				{
					if (leveln == 0)
					{
						anim.addText("ppt_h");
					} else if (leveln == 1 || leveln == 2 || leveln == 3 || leveln == 4)
					{
						anim.addText("ppt_y");
					}
				} else if (direction == 3)
				{
					anim.addText("ppt_w");
				} else if (direction == 4)
				{
					anim.addText("ppt_h");
				}
				break;
			}
			case 24:
			case 25:
				if (direction == 1)
				{
					anim.addText("ppt_w");
				} else if (direction == 2)
				{
					anim.addText("ppt_h");
				} else if (direction == 3)
				{
					anim.addText("style.rotation");
				}
				break;
			case 26:
			case 27:
				if (direction == 1)
				{
					anim.addText("ppt_x");
				} else if (direction == 2)
				{
					anim.addText("ppt_y");
				}
				break;
			case 28:
				if (direction == 1)
				{
					anim.addText("ppt_w");
				} else if (direction == 2)
				{
					anim.addText("ppt_h");
				}
				break;
			case 29:
				if (direction == 1)
				{
					anim.addText("ppt_w");
				} else if (direction == 2)
				{
					anim.addText("ppt_h");
				} else if (direction == 3)
				{
					if (effect.getLevel9() == 1)
					{
						anim.addText("ppt_x");
					} else
					{
						anim.addText("ppt_y");
					}
				} else if (direction == 4)
				{
					anim.addText("ppt_y");
				}
				break;
			case 30:
			case 31:
				if (direction == 1)
				{
					anim.addText("ppt_x");
				} else
				{
					anim.addText("ppt_y");
				}
				break;
			case 32:
				if (direction == 1)
				{
					anim.addText("style.color");
				} else if (direction == 2)
				{
					anim.addText("fillcolor");
				}
				break;
			case 33:
				if (direction == 1)
				{
					anim.addText("ppt_x");
				} else
				{
					anim.addText("ppt_y");
				}
				break;
			case 34:
				if (direction == 1 || direction == 2)
				{
					anim.addText("ppt_x");
				} else
				{
					anim.addText("ppt_y");
				}
				break;
			case 35:
				if (direction == 1 || direction == 2)
				{
					anim.addText("ppt_x");
				} else
				{
					anim.addText("ppt_y");
				}
				break;
			case 36:
				if (direction == 1 || direction == 2)
				{
					anim.addText("ppt_x");
				} else
				{
					anim.addText("ppt_y");
				}
				break;
			case 37:
				if (direction == 1 || direction == 2)
				{
					anim.addText("ppt_y");
				} else if (direction == 3)
				{
					anim.addText("ppt_x");
				} else if (direction == 4)
				{
					anim.addText("ppt_h");
				} else if (direction == 5 || direction == 6)
				{
					anim.addText("ppt_w");
				} else if (direction == 7)
				{
					anim.addText("style.rotation");
				}
				break;
			case 38:
				if (direction == 1)
				{
					anim.addText("style.rotation");
				} else if (direction == 2 || direction == 4)
				{
					anim.addText("ppt_x");
				} else if (direction == 3 || direction == 5)
				{
					anim.addText("ppt_y");
				}
				break;
			case 39:
				if (direction == 1)
				{
					anim.addText("ppt_x");
				} else if (direction == 2 || direction == 4)
				{
					anim.addText("xshear");
				}
				break;
			case 40:
				if (direction == 1)
				{
					anim.addText("ppt_w");
				} else if (direction == 2)
				{
					anim.addText("ppt_h");
				} else if (direction == 3)
				{
					anim.addText("ppt_x");
				} else if (direction == 4)
				{
					anim.addText("ppt_y");
				}
				break;
			case 41:
				if (direction == 1)
				{
					anim.addText("ppt_x");
				} else if (direction == 2)
				{
					anim.addText("ppt_y");
				} else if (direction == 3)
				{
					anim.addText("ppt_h");
				} else if (direction == 4)
				{
					anim.addText("ppt_w");
				}
				break;
			case 42:
				if (direction == 1)
				{
					anim.addText("style.rotation");
				} else if (direction == 2)
				{
					anim.addText("ppt_y");
				}
				break;
			case 43:
				if (direction == 1)
				{
					anim.addText("ppt_w");
				} else if (direction == 2)
				{
					anim.addText("ppt_x");
				} else if (direction == 3)
				{
					anim.addText("ppt_y");
				} else if (direction == 4)
				{
					anim.addText("r");
				}
				break;
			case 44:
				if (direction == 1)
				{
					anim.addText("ppt_w");
				} else if (direction == 2)
				{
					anim.addText("ppt_h");
				} else if (direction == 3)
				{
					anim.addText("ppt_x");
				} else if (direction == 4)
				{
					anim.addText("ppt_y");
				}
				break;
			case 45:
				if (direction == 1)
				{
					anim.addText("style.rotation");
				} else if (direction == 2)
				{
					anim.addText("ppt_x");
				} else if (direction == 3)
				{
					anim.addText("ppt_y");
				}
				break;
			case 46:
				if (direction == 1)
				{
					anim.addText("style.rotation");
				} else if (direction == 2)
				{
					anim.addText("ppt_h");
				} else if (direction == 3)
				{
					anim.addText("ppt_w");
				}
				break;
			case 47:
				if (direction == 1)
				{
					anim.addText("ppt_h");
				} else if (direction == 2)
				{
					anim.addText("ppt_w");
				} else if (direction == 3)
				{
					anim.addText("ppt_x");
				} else if (direction == 4)
				{
					anim.addText("ppt_y");
				}
				break;
			case 49:
			{
				int leveln = effect.getLevel9();
				// getLevel9() of 0 or 1 swaps which of width and height directions 1 and 2
				// animate. Other values add no text.
				if (leveln == 0)
				{
					if (direction == 1)
					{
						anim.addText("ppt_h");
					} else if (direction == 2)
					{
						anim.addText("ppt_w");
					}
				} else if (leveln == 1)
				{
					if (direction == 1)
					{
						anim.addText("ppt_w");
					} else if (direction == 2)
					{
						anim.addText("ppt_h");
					}
				}
				break;
			}
			case 50:
				if (direction == 1)
				{
					anim.addText("ppt_w");
				} else if (direction == 2)
				{
					anim.addText("ppt_h");
				} else if (direction == 3)
				{
					anim.addText("ppt_x");
				} else if (direction == 4)
				{
					anim.addText("ppt_y");
				}
				break;
			case 51:
				if (direction == 1)
				{
					anim.addText("ppt_x");
				} else if (direction == 2)
				{
					anim.addText("ppt_y");
				}
				break;
			default:
				break;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
