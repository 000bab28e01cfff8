package app.chart.mouse;

import app.chart.interaction.CommentShape;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeSnapshot;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import sheet.edit.CompoundEdit;

import java.awt.geom.Rectangle2D;

/**
 * The shape mediator of a chart being edited: it handles the shapes drawn inside the chart, and
 * knows the mediator of the document the chart stands in (its parent, which holds the chart as
 * a shape) and the mediator that format commands act on (its target: the chart's own shapes or
 * the selected shape of the document).
 */
public class ChartMediator extends ShapeController {

	private final ChartEditController chartModel;
	private IShapeMediator parentMediator;
	private IShapeMediator targetMediator;

	public ChartMediator(AppContext2 app, ChartEditController chartModel) {
		super(chartModel, app);
		this.chartModel = chartModel;
	}

	/** The mediator of the document the chart stands in. */
	public void setParentMediator(IShapeMediator mediator) {
		this.parentMediator = mediator;
	}

	public IShapeMediator getParentMediator() {
		return parentMediator;
	}

	/** The document's mediator; the same as getParentMediator. */
	public IShapeMediator getOwnerMediator() {
		return parentMediator;
	}

	/** The document's mediator; the same as getParentMediator. */
	public IShapeMediator getMediator2() {
		return parentMediator;
	}

	/** The document's mediator, which holds the chart as one of its shapes. */
	public IShapeMediator getPeer() {
		return parentMediator;
	}

	/** The mediator that format commands act on; this chart's own when none is set. */
	public void setTargetMediator(IShapeMediator mediator) {
		this.targetMediator = mediator;
	}

	public IShapeMediator getTargetMediator() {
		return targetMediator != null ? targetMediator : this;
	}

	/** Where the chart stands in its document's view. */
	public Rectangle2D getBounds() {
		return chartModel.getChart() == null ? null : chartModel.getChart().getBounds();
	}

	/**
	 * The undo step of a selection change among the chart's shapes: it records the shapes'
	 * state; the caller adds its own steps and ends it.
	 */
	public CompoundEdit buildSelectCommand(ISolidObject[] objects, ISolidObject object) {
		CompoundEdit edit = new CompoundEdit();
		ISolidObject[] recorded = objects != null ? objects
				: object != null ? new ISolidObject[] { object } : new ISolidObject[0];
		edit.addEdit(new ShapeSnapshot(this, recorded, 0));
		return edit;
	}
}
