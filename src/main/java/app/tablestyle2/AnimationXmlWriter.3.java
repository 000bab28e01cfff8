package app.tablestyle2;

import animation.effect.AnimationEffect;

import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

/**
 *
 *	Writes animation effects as OOXML presentation timing elements
 *
 */
public class AnimationXmlWriter {

	//================================================================================
	//    VARIABLES
	//================================================================================

	private PresentationExporter context;
	private Namespace mainNamespace;
	private Namespace drawingNamespace;

	//================================================================================
	//    INTERNAL METHODS
	//================================================================================

	/**
	 * Writes timing attributes
	 * @param timing parent timing element
	 * @param type type of animation
	 * @param effect the animation effect
	 * @param option variant of animation
	 */
	private void writeTiming(Element timing, int type, AnimationEffect effect, int option) {

		// Any exception is printed and swallowed, so attributes added before the failure stay on
		// the element and the caller still gets a partly written timing node.
		try {

			if (type == 16) {

				// OOXML dur is in milliseconds, so this node lasts 1 ms.
				timing.addAttribute("dur","1"); //$NON-NLS-1$ //$NON-NLS-2$

			} else if (type == 28 && (option == 2 || option == 3)) {

				if (option == 2) {
					timing.addAttribute("dur",getEmphasisDuration(effect,true)); //$NON-NLS-1$

				} else if (option == 3) {
					timing.addAttribute("dur",getEmphasisDuration(effect,false)); //$NON-NLS-1$
					// The second stage is delayed by the option-2 duration, so it starts where
					// option 2 would end. Both stages must use the same effect.
					this.addDelayCondition(timing,getEmphasisDuration(effect,true));
				}

				// OOXML accel and decel are in thousandths of a percent, so 100000 is full
				// deceleration and 50000 is half. Type 28 with an option other than 2 or 3 falls
				// through to the plain effect duration at the end.
				timing.addAttribute("decel","100000"); //$NON-NLS-1$ //$NON-NLS-2$

			} else if (type == 34) {

				timing.addAttribute("dur",getMoveDuration(effect,true)); //$NON-NLS-1$

			} else if (type == 35){

				timing.addAttribute("dur",getPresetDuration(option,effect,true)); //$NON-NLS-1$

				// preset timing filters are written without the "fill" attribute
				if (option == 1) {
					timing.addAttribute("tmFilter","0,0; 0.14,0.36; 0.43,0.73; 0.71,0.91; 1.0,1.0"); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
				if (option == 2) {
					timing.addAttribute("tmFilter","0.0,0.0; 0.25,0.07; 0.50,0.2; 0.75,0.467; 1.0,1.0"); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
				timing.addAttribute("tmFilter","0, 0; 0.125,0.2665; 0.25,0.4; 0.375,0.465; 0.5,0.5; " + //$NON-NLS-1$ //$NON-NLS-2$
						" 0.625,0.535; 0.75,0.6; 0.875,0.7335; 1,1"); //$NON-NLS-1$
				// Any other option gets the nine-point filter. Each tmFilter pair is a time
				// fraction and a progress fraction, both from 0 to 1.
				return;

			} else if (type == 36) {

				timing.addAttribute("dur",getSpinDuration(effect)); //$NON-NLS-1$
				timing.addAttribute("accel","100000"); //$NON-NLS-1$ //$NON-NLS-2$

			} else if (type == 37) {

				if (option == 4) {
					timing.addAttribute("dur",getEffectDuration(effect)); //$NON-NLS-1$
				} else {
					timing.addAttribute("dur",getSpinDuration(effect)); //$NON-NLS-1$

					// Options 3 and 7 accelerate here and start after the spin duration in
					// writeStartCondition. The other options decelerate and start at 0.
					if (option == 3 || option == 7) {
						timing.addAttribute("accel","50000"); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						timing.addAttribute("decel","50000"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}

			} else if (type == 38) {

				// Options 4 and 5 pair with writeStartCondition, which delays them by the effect
				// duration. Changing one branch without the other shifts the sequence.
				if (option != 4 && option != 5) {
					timing.addAttribute("dur",getEffectDuration(effect)); //$NON-NLS-1$
					timing.addAttribute("decel","100000"); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					timing.addAttribute("dur",getSpinDuration(effect)); //$NON-NLS-1$
					timing.addAttribute("accel","100000"); //$NON-NLS-1$ //$NON-NLS-2$
				}

			} else if (type == 39) {

				// Options other than 1 to 3 get no dur attribute at all, but they still get
				// fill="hold" below.
				if (option == 1) {
					timing.addAttribute("dur",getEffectDuration(effect)); //$NON-NLS-1$
				} else if (option == 2) {
					timing.addAttribute("dur",getSpinDuration(effect)); //$NON-NLS-1$
					timing.addAttribute("decel","50000"); //$NON-NLS-1$ //$NON-NLS-2$
					timing.addAttribute("autoRev","1"); //$NON-NLS-1$ //$NON-NLS-2$
				} else if (option == 3) {
					timing.addAttribute("dur",getSpinDuration(effect)); //$NON-NLS-1$
					timing.addAttribute("decel","100000"); //$NON-NLS-1$ //$NON-NLS-2$
					timing.addAttribute("autoRev","1"); //$NON-NLS-1$ //$NON-NLS-2$
				}

			} else if (type == 42){

				if (option == 3) {
					timing.addAttribute("dur",getSizeDuration(effect,1)); //$NON-NLS-1$
					timing.addAttribute("decel","50000"); //$NON-NLS-1$ //$NON-NLS-2$
					timing.addAttribute("autoRev","1"); //$NON-NLS-1$ //$NON-NLS-2$
				} else if (option == 4) {
					// Option 4 uses size step 2 here and step 3 for its start delay in
					// writeStartCondition.
					timing.addAttribute("dur",getSizeDuration(effect,2)); //$NON-NLS-1$
				} else {
					timing.addAttribute("dur",getEffectDuration(effect)); //$NON-NLS-1$
				}


			} else if (type == 43) {

				if (option == 1) {
					timing.addAttribute("dur",getSpinDuration(effect)); //$NON-NLS-1$
					timing.addAttribute("autoRev","1"); //$NON-NLS-1$ //$NON-NLS-2$
				} else if (option == 2) {
					timing.addAttribute("dur",getSpinDuration(effect)); //$NON-NLS-1$
					timing.addAttribute("decel","50000"); //$NON-NLS-1$ //$NON-NLS-2$
					timing.addAttribute("autoRev","1"); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					timing.addAttribute("dur",getEffectDuration(effect)); //$NON-NLS-1$
				}

			} else {
				timing.addAttribute("dur",getEffectDuration(effect)); //$NON-NLS-1$
			}

			// Every branch except type 35 reaches this point, so all other types get fill="hold"
			// to keep the end state. Type 35 returns early and never gets it, and types 11 and 32
			// are left out here.
			if (type != 11 &&
					type != 32) {

				timing.addAttribute("fill","hold"); //$NON-NLS-1$ //$NON-NLS-2$
			}

		} catch (Exception ex) {

			ex.printStackTrace();

		}
	}

	/**
	 * Writes the start condition
	 * @param timing parent timing element
	 * @param type type of animation
	 * @param effect the animation effect
	 * @param option variant of animation
	 */
	private void writeStartCondition(Element timing, int type, AnimationEffect effect, int option) {

		// The start condition must agree with writeTiming for the same type and option, because
		// delays here assume the durations written there. Exceptions are printed and swallowed.
		try {

			if (type == 35) {

				Element sCondList = timing.addElement(new QName("stCondLst",this.mainNamespace)); //$NON-NLS-1$

				Element sCond = sCondList.addElement(new QName("cond",this.mainNamespace)); //$NON-NLS-1$

				// Options 3 to 5 wait for a preset duration computed with the false flag. Every
				// other option starts at once.
				if (option == 3 || option == 4 || option == 5)

					sCond.addAttribute("delay",getPresetDuration(option,effect,false)); //$NON-NLS-1$

				else

					sCond.addAttribute("delay","0"); //$NON-NLS-1$ //$NON-NLS-2$


			} else if (type == 36) {

				addDelayCondition(timing, getEffectDuration(effect));

			} else if (type == 37 && option != 4) {

				// Option 4 is excluded, so it gets no stCondLst. Options outside 1 to 7 get a cond
				// with no delay attribute.
				Element sCondList = timing.addElement(new QName("stCondLst",this.mainNamespace)); //$NON-NLS-1$

				Element sCond = sCondList.addElement(new QName("cond",this.mainNamespace)); //$NON-NLS-1$

				if (option==1 || option==2 || option==5 || option==6) {

					sCond.addAttribute("delay","0"); //$NON-NLS-1$ //$NON-NLS-2$

				} else if (option==3 || option==7) {

					sCond.addAttribute("delay",getSpinDuration(effect)); //$NON-NLS-1$
				}

			} else if (type == 38) {

				if (option==4 || option==5)

					addDelayCondition(timing, getEffectDuration(effect));

			} else if (type == 39) {

				Element sCondList = timing.addElement(new QName("stCondLst",this.mainNamespace)); //$NON-NLS-1$

				Element sCond = sCondList.addElement(new QName("cond",this.mainNamespace)); //$NON-NLS-1$

				// Only option 1 starts at 0. Any other option, including ones writeTiming gives no
				// dur, waits for the effect duration.
				if (option == 1)

					sCond.addAttribute("delay","0"); //$NON-NLS-1$ //$NON-NLS-2$

				else

					sCond.addAttribute("delay",getEffectDuration(effect)); //$NON-NLS-1$

			} else if (type == 42){

				Element sCondList = timing.addElement(new QName("stCondLst",this.mainNamespace)); //$NON-NLS-1$

				Element sCond = sCondList.addElement(new QName("cond",this.mainNamespace)); //$NON-NLS-1$

				// Options outside 1 to 4 leave the cond element without a delay attribute.
				if (option == 1 || option == 3) {

					sCond.addAttribute("delay",getEffectDuration(effect)); //$NON-NLS-1$

				} else if (option == 2) {

					sCond.addAttribute("delay","0"); //$NON-NLS-1$ //$NON-NLS-2$
				} else if (option == 4) {

					sCond.addAttribute("delay",getSizeDuration(effect,3)); //$NON-NLS-1$
				}

			} else if (type == 43) {

				// Type 43 always starts at once, whatever the option.
				addDelayCondition(timing, "0"); //$NON-NLS-1$
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}



	/**
	 * add target text
	 * @param element parent element
	 * @param type animation type
	 * @param option option
	 * @param behaviour behaviour type
	 */
	private void addTargetText(Element element, int type, int option, int behaviour) {

		// Writes the animated attribute name as element text. Combinations of type and behaviour
		// that are not matched add no text, leaving the element empty. Exceptions are printed and
		// swallowed.
		try {

			switch (type) {
			case 3 :
			case 5 :
				if (behaviour == 1) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}
				break;

			case 11 :

				// Type 11 picks the attribute from option, not from behaviour.
				if (option == 0 || option == 3) {
					element.addText("ppt_y"); //$NON-NLS-1$
				} else if (option == 1 || option == 2) {
					element.addText("ppt_x"); //$NON-NLS-1$
				}
				break;

			case 20 :
			case 21 :
			case 22 :
				if (behaviour == 1) {
					element.addText("ppt_w"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_h"); //$NON-NLS-1$
				}
				break;

			case 23 :
			case 24 :
				if (behaviour == 1) {
					element.addText("ppt_w"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_h"); //$NON-NLS-1$
				} else if (behaviour == 3) {
					element.addText("style.rotation"); //$NON-NLS-1$
				}
				break;

			case 25 :
			case 26 :
				if (behaviour == 1) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}
				break;

			case 27 :

				if (behaviour == 1) {
					// For options 1 to 4, behaviours 1 and 2 animate position; any other option
					// animates size.
					if (option == 1 || option == 2 || option == 3 || option == 4) {
						element.addText("ppt_x"); //$NON-NLS-1$
					} else {
						element.addText("ppt_w"); //$NON-NLS-1$
					}
				} else if (behaviour == 2) {
					if (option == 1 || option == 2 || option == 3 || option == 4) {
						element.addText("ppt_y"); //$NON-NLS-1$
					} else {
						element.addText("ppt_h"); //$NON-NLS-1$
					}
				} else if (behaviour == 3) {
					element.addText("ppt_w"); //$NON-NLS-1$
				} else if (behaviour == 4) {
					element.addText("ppt_h"); //$NON-NLS-1$
				}
				break;

			case 28 :

				if (behaviour == 1) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 2 || behaviour == 3) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}
				break;

			case 29 :

				if (behaviour == 1) {
					element.addText("ppt_w"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_h"); //$NON-NLS-1$
				} else if (behaviour == 3) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 4) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}
				break;

			case 30 :

				if (behaviour == 1) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}
				break;

			case 31 :

				if (behaviour == 1) {
					element.addText("ppt_w"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_h"); //$NON-NLS-1$
				}
				break;

			case 32 :

				if (behaviour == 1) {
					element.addText("style.color"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("fillcolor"); //$NON-NLS-1$
				}

				break;

			case 33 :
			case 34 :
				if (behaviour == 1) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}
				break;

			case 35 :
			case 36 :
				// Unlike the other cases, any behaviour other than 1, including 0, yields ppt_y.
				if (behaviour == 1) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else {
					element.addText("ppt_y"); //$NON-NLS-1$
				}
				break;

			case 37 :

				if (behaviour == 1) {
					element.addText("style.rotation"); //$NON-NLS-1$
				} else if (behaviour == 2 || behaviour == 3) {
					element.addText("ppt_w"); //$NON-NLS-1$
				} else if (behaviour == 4) {
					element.addText("ppt_h"); //$NON-NLS-1$
				} else if (behaviour == 5) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 6 || behaviour == 7) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}

				break;

			case 38 :

				if (behaviour == 1) {
					element.addText("style.rotation"); //$NON-NLS-1$
				} else if (behaviour == 2 || behaviour == 4) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 3 || behaviour == 5) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}
				break;

			case 39 :

				if (behaviour == 1 || behaviour == 3) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else  if (behaviour == 2) {
					element.addText("xshear"); //$NON-NLS-1$
				}
				break;

			case 40 :

				if (behaviour == 1) {
					element.addText("ppt_w"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_h"); //$NON-NLS-1$
				} else if (behaviour == 3) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 4) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}
				break;

			case 41 :

				if (behaviour == 1) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_y"); //$NON-NLS-1$
				} else if (behaviour == 3) {
					element.addText("ppt_h"); //$NON-NLS-1$
				} else if (behaviour == 4) {
					element.addText("ppt_w"); //$NON-NLS-1$
				}
				break;

			case 42 :

				if (behaviour == 1) {
					element.addText("style.rotation"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_y"); //$NON-NLS-1$
				} else if (behaviour == 3) {
					element.addText("ppt_y"); //$NON-NLS-1$
				} else if (behaviour == 4) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}
				break;

			case 43 :

				if (behaviour == 1) {
					element.addText("ppt_w"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 3) {
					element.addText("ppt_y"); //$NON-NLS-1$
				} else if (behaviour == 4) {
					element.addText("r"); //$NON-NLS-1$
				}

				break;

			case 44 :

				if (behaviour == 1) {
					element.addText("ppt_w"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_h"); //$NON-NLS-1$
				} else if (behaviour == 3) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 4) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}

				break;

			case 46 :

				if (behaviour == 1) {
					element.addText("style.rotation"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 3) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}

				break;

			case 47 :

				if (behaviour == 1) {
					element.addText("style.rotation"); //$NON-NLS-1$
				}  else if (behaviour == 2) {
					element.addText("ppt_h"); //$NON-NLS-1$
				}  else if (behaviour == 3) {
					element.addText("ppt_w"); //$NON-NLS-1$
				}

				break;

			case 48 :

				if (behaviour == 1) {
					element.addText("ppt_h"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_w"); //$NON-NLS-1$
				} else if (behaviour == 3) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 4) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}

				break;

			case 49 :

				if (behaviour == 1) {
					element.addText("ppt_w"); //$NON-NLS-1$
				}  else if (behaviour == 2) {
					element.addText("ppt_h"); //$NON-NLS-1$
				}
				break;

			case 50 :

				if (behaviour == 1) {
					element.addText("ppt_w"); //$NON-NLS-1$
				}  else if (behaviour == 2) {
					element.addText("ppt_h"); //$NON-NLS-1$
				}  else if (behaviour == 3) {
					element.addText("ppt_x"); //$NON-NLS-1$
				}  else if (behaviour == 4) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}

				break;

			case 51 :

				if (behaviour == 1) {
					element.addText("ppt_x"); //$NON-NLS-1$
				}  else if (behaviour == 2) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}

				break;

			default :
				break;
			}


		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}

}
