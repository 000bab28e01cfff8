/*
 * Wraps the document of the given context's SlideEditorPanel and reports presentation-wide values
 * plus values for one slide, the one getLastObject returns. When the document or slide is missing,
 * getters return -1, null or false.
 */
package test.pg;

import emo.system.AppContext2;

import app.slide.layout.PresentationSlide;
import app.imagecache.DocumentModel;
import app.slide.view.SlideEditorPanel;

import javax.swing.JPanel;

public class PresentationPanel extends JPanel {
	private PresentationSlide slide;
	private DocumentModel presentation;
	public PresentationPanel(AppContext2 appTarget){
		 presentation = ((SlideEditorPanel)appTarget.getView()).getDocument();
		if (presentation != null){
			// slide is set only when presentation is non-null, so a non-null slide guarantees
			// presentation is non-null in the getters below.
			slide = presentation.getLastObject();
		}
	}
	public int getPresentationCurrentSlideIndex() {
		// The reported value is the document's layer count.
		return  presentation==null ? -1 : presentation.getLayerCount();
	}
	public String getPresentationShowOrder() {
		 // Builds a space-separated list with a trailing space, for example {2,0,1} gives "2 0 1
		 // "; an empty array gives "" and a missing order gives null.
		 int[] order = presentation==null? null : presentation.getShowOrder();
		 if(order!=null){
			 String s = "";
			 for (int i=0;i<order.length;i++) {
				s=s+new Integer(order[i]).toString()+" ";
			}
			return s;
		 }
		return null;
	}
	public int getPresentationSlideCount() {
		return presentation==null ? -1 : presentation.getSlideCount();
	}
	public int getPresentationSlideIndex() {
		return slide==null ? -1 : presentation.getSlideIndex(slide);
	}
	public int getPresentationSortAnimationType() {
		return slide==null ? -1 : presentation.getAnimationType(slide.getId());
	}
	public boolean getPresentationSortSlideIsHide() {
		return slide==null ? false : slide.isHidden();
	}
	public int getPresentationSortTransitionAftertime() {
		return slide==null ? -1 : presentation.getTransitionAfterTime(slide.getId());
	}
	public int getPresentationSortTransitionType() {
		return slide==null ? -1 : presentation.getTransitionType(slide.getId());
	}
}
