/*
 * Times a slide show with two one-second Swing timers in either count-up or countdown mode, and
 * pushes each tick to the matching tool bar. Count-up mode uses SlideTimerToolBar with a budget
 * built from stored times. Countdown mode uses CountdownToolBar with values taken from slide
 * advance times and animation offsets. storeTime records per-slide TimePoints, and buildPlan
 * writes them back to slides as undoable edits. Several helpers, sumTime included, overwrite
 * slideMs as a side effect.
 */
package app.slideshow.toolbar;

import app.imagecache.DocumentModel;
import app.slideshow.toolbar.MediaTextUtil;
import app.slide.layout.PresentationSlide;
import app.command2.UndoableSlideEdit;
import app.transition.AnimationUtils;
import app.transition.SlideShowFrame;
import sheet.edit.CompoundEdit;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Timer;

public class PresentationTimer implements ActionListener {

	/** 当前演示文稿文件. */
	private DocumentModel presentation;

	/** 当前幻灯片的索引 */
	private int currentSlide;

	/**
	 * storeTime adds at most one entry per slide index; buildPlan pairs entry i with the i-th
	 * selected slide.
	 */
	private Vector timePoints;
	/** 幻灯片列表中是否隐藏幻灯片 */
	private Hashtable hiddenSlides;
	/** 演示文稿视窗. */
	private Frame frame;
	private SlideTimerToolBar toolBar;
	private CountdownToolBar display;
	/**
	 * Both timers tick every 1000 ms into actionPerformed; elapsedTimer drives elapsedMs and
	 * slideTimer drives slideMs.
	 */
	private Timer elapsedTimer = new Timer(1000, this);
	private Timer slideTimer = new Timer(1000, this);
	/** 演示时间. */
	private int elapsedMs;
	/** 幻灯片时间. */
	private int slideMs;
	/** 幻灯片预设时间. */
	private int budgetMs;
	/** 是否超时 */
	private boolean overtime;
	/**
	 * Selects the tool bar built by showPanel and the direction of every tick.
	 */
	public boolean countingDown;
	/**
	 * Countdown floor for slideMs, set by selectSlide so that both values reach their floors on
	 * the same tick.
	 */
	private int pausedOffset;
	/** 暂停放映 */
	protected boolean suspended;

	private int mode;

	public PresentationTimer(Frame frame, DocumentModel doc) {
		this.frame = frame;
		presentation = doc;
		timePoints = new Vector();
		hiddenSlides = new Hashtable();
	}
	
	/** 显示面板. */
	public void showPanel() {
		if (countingDown) {
			display = new CountdownToolBar(frame, this);
			display.placeWindow(false);
			frame.requestFocus();
		} else {
			toolBar = new SlideTimerToolBar(frame, this);
			frame.requestFocus();
		}
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		/* 计时器事件处理 */
		if (source == elapsedTimer) {
			if (countingDown)
				elapsedMs = elapsedMs >= 1000 ? elapsedMs -= 1000 : 0;
			else
				elapsedMs += 1000;
		} else if (source == slideTimer) {
			if (countingDown) {
				// For example, slideMs 5000 with offset 2000 goes 4000, 3000, 2000 and then stays
				// at 2000.
				slideMs = slideMs > pausedOffset ? slideMs -= 1000 : pausedOffset;
			} else {
				// 215999000 ms is 59 h 59 min 59 s; reaching it wraps slide time to 0, sets
				// overtime and redraws once.
				if (slideMs == 215999000) {
					overtime = true;
					setSlideMs(0);
					toolBar.showTimes(elapsedMs, slideMs);
				}
				slideMs += 1000;
				// Before overtime, slide time is never shown below elapsed time, and with a zero
				// budget it simply tracks elapsed time.
				if ((!overtime && slideMs < elapsedMs) || budgetMs == 0) {
					slideMs = elapsedMs;
				}
			}
		}
		// In countdown mode both timers redraw; in count-up mode only slideTimer ticks redraw.
		if (countingDown) {
			display.showTimes(elapsedMs, slideMs);
		} else if (toolBar != null && source == slideTimer) {
			toolBar.showTimes(elapsedMs, slideMs);
		}
	}

	public void resetToBudget() {
		elapsedMs = 0;
		slideMs = budgetMs;
		if (toolBar != null) {
			toolBar.showTimes(0, budgetMs);
		}
	}

	/**
	 * The opposite of resetToBudget: the current slide time becomes the new budget.
	 */
	public void syncBudget() {
		elapsedMs = 0;
		budgetMs = slideMs;
		if (toolBar != null)
			toolBar.showTimes(0, slideMs);
	}

	public void setSlideMs(int milliseconds) {
		slideMs = milliseconds;
	}

	public int getBudget() {
		return budgetMs;
	}

	/**
	 * Calling this overwrites slideMs with the total, because it goes through sumTime.
	 */
	public String getTimeText() {
		return MediaTextUtil.formatHms(sumTime());
	}

	/**
	 * 返回所有已保存幻灯片时间的总和.
	 * @return 个别页时预设时间的总和.
	 */
	public int sumTime() {
		// The total accumulates in slideMs and negative entries count as 0; for example, {3000,
		// -1, 2000} gives 5000.
		int time = 0;
		if (timePoints != null) {
			slideMs = 0;
			int size = timePoints.size();
			for (int l = 0; l < size; l++) {
				time = ( (TimePoint) timePoints.get(l)).elapsed;
				slideMs += time < 0 ? 0 : time;
			}
		}
		return slideMs;
	}

	/**
	 * 返回除了指定幻灯片之外的所有幻灯片的预设时间
	 * 
	 * @param index
	 *                个别页的索引.
	 * @return 不包括指定页时，预设时间的总和.
	 */
	public int sumTimeExcluding(int index) {
		int time = 0;
		// -1 stands for the current slide; the total again overwrites slideMs.
		if (index == -1)
			index = currentSlide;
		if (timePoints != null) {
			slideMs = 0;
			int size = timePoints.size();
			for (int pos = 0; pos < size; pos++) {
				TimePoint timePoint = (TimePoint) timePoints.get(pos);
				if (timePoint.slide != index) {
					time = timePoint.elapsed;
					slideMs += time < 0 ? 0 : time;
				}
			}
		}
		return slideMs;
	}

	public void removeLast() {
		// Needs at least one entry; subtracts the current elapsed time and the last stored time
		// from slideMs before dropping that entry.
		slideMs = slideMs - elapsedMs - ( (TimePoint) timePoints.get(timePoints.size() - 1)).elapsed;
		timePoints.remove(timePoints.size() - 1);
	}

	public void suspend() {
		suspended = true;
	}

	public void halt() {
		suspended = false;
		elapsedTimer.stop();
		slideTimer.stop();
	}

	/**
	 * Restarts both timers from fresh values: count-up uses the stored times of all other slides
	 * as budget, and countdown uses the current slide's advance time and the summed offsets of its
	 * related pages.
	 */
	public void start() {
		if (elapsedTimer.isRunning()) {
			elapsedTimer.stop();
			slideTimer.stop();
		}

		if (!suspended)
			suspend();

		if (!countingDown) {
			budgetMs = sumTimeExcluding(currentSlide);
			slideMs = budgetMs;
			elapsedMs = 0;
		} else {
			PresentationSlide slide = presentation.getSlide(currentSlide);
			elapsedMs = slide.getAdvanceTime();
			if (frame instanceof SlideShowFrame) {
				SlideShowFrame slideFrame = ( (SlideShowFrame) frame);
				int[] pages = slideFrame.findRelatedPages(currentSlide);
				slideMs = AnimationUtils.sumOffsetValues(presentation, pages);
			}
		}
		// The count-up bar receives the budget and the countdown bar receives the slide time.
		if (toolBar != null)
			toolBar.showTimes(elapsedMs, budgetMs);
		if (display != null)
			display.showTimes(elapsedMs, slideMs);
		elapsedTimer.start();
		if (!slideTimer.isRunning()) {
			slideTimer.start();
		}
	}

	public void stopTimers() {
		elapsedTimer.stop();
		slideTimer.stop();
	}

	public void startTimers() {
		elapsedTimer.start();
		slideTimer.start();
	}
	
	public boolean isRunning() {
		return elapsedTimer.isRunning();
	}

	public void pauseTimers() {
		elapsedTimer.stop();
		slideTimer.stop();
	}

	public void setElapsed(int elapsed) {
		elapsedMs = elapsed;
	}

	/**
	 * The index may equal the slide count but is capped there; without a presentation it becomes
	 * 0.
	 */
	public void setCurrentSlide(int index) {
		if(presentation != null){
			int count = presentation.getSlideCount();
			currentSlide = index > count ? count : index;
		}
		else
			currentSlide = 0;
	}

	public void storeCurrentTime() {
		storeTime(-1);
	}

	/** 记录当前幻灯片的时间; index 为 -1 时使用演示时间. */
	public void storeTime(int index) {
		if (presentation == null || currentSlide < 0)
			return;
		int elapsed = elapsedMs;
		if (index == -1) {
			boolean timeSet = false;
			int size = timePoints.size();
			for (int l = 0; l < size; l++) {
				TimePoint timePoint = (TimePoint) timePoints.get(l);
				if (timePoint != null && timePoint.slide == currentSlide) {
					// An elapsed value of 0 keeps the time already stored for this slide.
					if (elapsed != 0)
						timePoint.elapsed = elapsed;
					timeSet = true;
					break;
				}
			}
			if (!timeSet)
				timePoints.add(new TimePoint(elapsed, currentSlide));
		} else {
			// Here index itself is stored as the time, and only when the slide has no entry yet;
			// an existing entry is left unchanged.
			boolean foundSlide = false;
			int size = timePoints.size();
			for (int i = 0; i < size; i++) {
				TimePoint timePoint = (TimePoint) timePoints.get(i);
				if (timePoint != null && timePoint.slide == currentSlide) {
					foundSlide = true;
					break;
				}
			}
			if (!foundSlide)
				timePoints.add(new TimePoint(index, currentSlide));
		}
	}

	/**
	 * 将记录的时间写入幻灯片.
	 * @return 对应的复合编辑, 无演示文稿时为 null.
	 */
	public CompoundEdit buildPlan() {
		// Walks timePoints alongside the 1-based selected slide numbers, so there must be at least
		// as many selections as entries.
		CompoundEdit compoundEdit = null;
		if (presentation != null) {
			compoundEdit = new CompoundEdit();
			int[] slideNumbers = presentation.getSelectedSlideNumbers();
			int size = timePoints.size();
			PresentationSlide slide;
			for (int i = 0; i < size; i++) {
				TimePoint timePoint = (TimePoint) timePoints.get(i);
				slide = presentation.getSlide(slideNumbers[i] - 1);
				// An unflagged slide is skipped when it matches the entry's slide or the entry's
				// slide index is beyond the selection; otherwise the edit goes to the entry's
				// slide.
				if (!slide.isResetFlag()) {
					if (timePoint.slide == slideNumbers[i] - 1 || timePoint.slide >= slideNumbers.length) {
						slide.setResetFlag(false);
						continue;
					}
					slide = presentation.getSlide(timePoint.slide);
				}
				slide.setResetFlag(false);
				PresentationSlide[] slides = new PresentationSlide[1];
				int[] elapseTimes = new int[1];
				slides[0] = slide;
				elapseTimes[0] = timePoint.elapsed > 0 ? timePoint.elapsed : 0;
				// hiddenSlides must hold a Boolean for every recorded slide index; hidden slides
				// never auto-advance, and otherwise a negative time turns auto-advance off.
				boolean includeInTimer = ((Boolean) hiddenSlides.get(Integer.valueOf(timePoint.slide))).booleanValue() ? false : timePoint.elapsed >= 0;
				compoundEdit.addEdit(new UndoableSlideEdit(slides, -241, includeInTimer));
				compoundEdit.addEdit(new UndoableSlideEdit(slides, -242, elapseTimes));
				// The values are applied directly after the matching edits are recorded, so the
				// slide and the undo history agree.
				slide.setAdvanceTime(elapseTimes[0]);
				slide.setAutoAdvance(includeInTimer);
			}
			compoundEdit.end();
		}
		return compoundEdit;
	}

	public void clearFlags() {
		int size = timePoints.size();
		// Clears the reset flag on the first timePoints.size() selected slides.
		int[] slideRevisions = presentation.getSelectedSlideNumbers();
		PresentationSlide slide;
		for (int l = 0; l < size; l++) {
			slide = presentation.getSlide(slideRevisions[l] - 1);
			slide.setResetFlag(false);
		}
	}

	public void setPanelVisible(boolean isVisible) {
		if (toolBar != null)
			toolBar.setActive(isVisible);
	}

	/**
	 * Reports the count-up bar's paused state, or false when there is no such bar.
	 */
	public boolean isPanelShown() {
		if (toolBar != null) {
			return toolBar.isPaused();
		} else
			return false;
	}

	/**
	 * After this call the timers, frame and time list are gone; the object can only be discarded.
	 */
	public void release() {
		presentation = null;
		timePoints = null;
		frame = null;
		if (toolBar != null) {
			toolBar.releaseListeners();
			toolBar.dispose();
			toolBar = null;
		}
		if (display != null) {
			display.release();
			display.dispose();
			display = null;
		}
		if (elapsedTimer != null) {
			elapsedTimer.stop();
			elapsedTimer.removeActionListener(this);
		}
		if (slideTimer != null) {
			slideTimer.stop();
			slideTimer.removeActionListener(this);
		}
		elapsedTimer = null;
		slideTimer = null;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode_) {
		mode = mode_;
	}

	/**
	 * 返回幻灯片视图中对隐藏幻灯片的设置.
	 */
	public Hashtable getSlideTimes() {
		return hiddenSlides;
	}

	public void setSlideTimes(Hashtable options) {
		hiddenSlides = options;
	}

	/**
	 * Countdown-mode jump that needs display to be set. An index equal to the slide count zeroes
	 * every value; otherwise times load as in start.
	 */
	public void selectSlide(int index) {
		if (elapsedTimer.isRunning())
			elapsedTimer.stop();
		if (slideTimer.isRunning())
			slideTimer.stop();
		if (index == presentation.getSlideCount()) {
			currentSlide = index;
			elapsedMs = 0;
			slideMs = 0;
			pausedOffset = 0;
			display.showTimes(elapsedMs, slideMs);
		} else {
			currentSlide = index;
			PresentationSlide slide = presentation.getSlide(currentSlide);
			elapsedMs = slide.getAdvanceTime();
			if (frame instanceof SlideShowFrame) {
				SlideShowFrame slideFrame = ( (SlideShowFrame) frame);

				int[] pages = slideFrame.findRelatedPages(index);
				slideMs = AnimationUtils.sumOffsetValues(presentation, pages);
			}

			// For example, slideMs 10000 with elapsed 4000 gives an offset of 6000, so four ticks
			// bring elapsed to 0 and slideMs to 6000 together.
			pausedOffset = slideMs - elapsedMs;
			display.showTimes(elapsedMs, slideMs);
		}
		elapsedTimer.restart();
		slideTimer.restart();
	}

	public void resetElapsed() {
		stopTimers();
		// Drops the remaining elapsed part from slide time; for example, 8000 and 2000 become 6000
		// and 0.
		slideMs -= elapsedMs;
		elapsedMs = 0;
		display.showTimes(elapsedMs, slideMs);
	}

}
