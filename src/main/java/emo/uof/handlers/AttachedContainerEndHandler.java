/*
 * Ignores the start of its element and, when the element ends, passes it to
 * WpUofProcessor.processAttachedContainer; onStart returns false and onEnd returns true.
 */
package emo.uof.handlers;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class AttachedContainerEndHandler implements ElementHandler {
	final WpUofProcessor processor;

	AttachedContainerEndHandler(WpUofProcessor processor) {
		this.processor = processor;
	}

	@Override
	public boolean onStart(ElementPath path) {
		return false;
	}

	/**
	 * 处理存储在Body中的附加容器项
	 */
	@Override
	public boolean onEnd(ElementPath path) {
		Element element = path.getCurrent();

		processor.processAttachedContainer(element);

		return true;
	}
}
