/*
 * Base for container nodes: subclasses supply their type and how a record is read, while this
 * class reports itself as its own container, is enabled by default and is never atomic.
 */
package app.chart.node;

import app.chart.io.RecordReader;
import emo.system.AppContext2;

import java.io.IOException;

public abstract class AbstractNode extends BaseNode implements TreeAccess {
	/**
	 * Only read by isEnabled; nothing in this class changes it, so it stays true.
	 */
	private boolean enabled = true;

	@Override
	public abstract int getType();

	@Override
	public TreeAccess asContainer() {
		return this;
	}

	@Override
	public abstract Node2 read(AppContext2 context, RecordReader reader) throws IOException;

	@Override
	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public boolean isAtomic() {
		return false;
	}

	// A top-level parent answers itself; deeper parents go through their container
	@Override
	public short getAttr(short attr) {
		// parent is set when a subclass's layout runs, so this needs layout to have happened
		// first.
		return this.parent.getDepth() == 0?((TreeAccess)this.parent).getAttr(attr):this.parent.asContainer().getAttr(attr);
	}
}
