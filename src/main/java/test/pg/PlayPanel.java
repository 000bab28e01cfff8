/*
 * Panel exposing slide-show state through getters. Most return constants, isShowing asks the
 * slide-show frame of the view found by findContext(null), and isRunning asks projector.
 */
package test.pg;

import emo.system.AppContext2;

import app.transition.PageRenderer;
import app.transition.RenderSurface;
import app.transition.SlideShowFrame;
import app.slide.view.SlideEditorPanel;

import javax.swing.JPanel;

public class PlayPanel extends JPanel {

	/**
	 * Resolved during field initialization, so constructing the panel needs a current context
	 * whose view is a SlideEditorPanel.
	 */
	private SlideShowFrame slideShow = ((SlideEditorPanel)AppContext2.findContext(null).getView()).getSlideShowFrame();

	private RenderSurface bubble = null;
	private PageRenderer projector = null;

	public boolean isBlackEnd() {
	       return true;
	   }
	   public boolean isRunByMacro() {
	       return true;
	   }
	   public boolean isShowRehearseDialog() {
	       return true;
	   }
	    public int getstartslideID(){
	       return 0;
	   }
	    /**
	     * This overrides Component.isShowing, so Swing code asking whether this panel is on screen
	     * gets the slide-show frame's answer instead.
	     */
	    @Override
		public boolean isShowing(){
	       return slideShow.isShowing();
	   }
	   public boolean isHasMeetingslide(){
	       return true;
	   }
	   public int getCurrentShowOrderIndex(){
	       return 0;
	   }
	   public int getCurrentSlideIndex(){
	       return 0;
	   }
	   public int getShowOrderLength(){
	       return 0;
	   }
	   public boolean isFirstPage(){
	       return true;
	  }
	   public boolean isNextHidedSlide(){
	       return true;
	  }
	   public boolean isPaused(){
	       return true;
	  }
	   public boolean isRunning(){
	       return projector.isBusy();
	   }
	   public int getPlayMode(){
	       return 0;
	   }
	   public boolean isDone(){
	       return  true;
	   }
	   public boolean isfirst(){
	       return true;
	  }
	   public int getObjectCount(){
	       return 0;
	  }
	   public int getCurrentObjectListIndex(){
	       return 0;
	  }
	   public boolean isObjectShowing(){
	       return true;
	  }
}
