package g.a9.a.menu;

import java.awt.Component;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollBar;

import emo.system.AppContext2;

/**
 * The scroll bar of the document views: a JScrollBar that knows the component it scrolls and the
 * step its arrows scroll by.
 */
public class ScrollBarView extends JScrollBar {

	private Component owner;
	/** The application the bar belongs to. */
	protected AppContext2 context;

	public ScrollBarView(int orientation) {
		super(orientation);
	}

	public ScrollBarView(int orientation, int value, int extent, int min, int max) {
		super(orientation, value, extent, min, max);
	}

	public ScrollBarView(int orientation, AppContext2 context) {
		super(orientation);
		this.context = context;
	}

	/** The component the bar scrolls. */
	public Component getOwnerComponent() {
		return owner;
	}

	public void setOwnerComponent(Component owner) {
		this.owner = owner;
	}

	/**
	 * Redraws the bar from its model and tells the adjustment listeners its current value, after
	 * the scrolled component changed its size or position.
	 */
	public void refreshModel() {
		BoundedRangeModel model = getModel();
		fireAdjustmentValueChanged(AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK,
				model.getValue());
		revalidate();
		repaint();
	}

	/**
	 * Lets go of what the bar holds when its view is closed: its adjustment listeners, the
	 * component it scrolls and the references of its UI (its parts stay attached).
	 */
	public void release() {
		for (AdjustmentListener l : getAdjustmentListeners()) {
			removeAdjustmentListener(l);
		}
		if (getLayout() instanceof ScrollBarUI2) {
			((ScrollBarUI2) getLayout()).dispose();
		}
		owner = null;
		context = null;
	}

	/** Tells the adjustment listeners of a change; open to the bar's listeners in this package. */
	@Override
	protected void fireAdjustmentValueChanged(int id, int type, int value) {
		super.fireAdjustmentValueChanged(id, type, value);
	}
}
