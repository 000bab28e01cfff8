/*
 * Hands each ending element to WpUofProcessor.processObjectContainer with false as the flag and
 * returns true; starts are ignored and no progress is reported.
 */
package emo.uof.handlers;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class ObjectContainerEndHandler implements ElementHandler {
	final WpUofProcessor processor;

	ObjectContainerEndHandler(WpUofProcessor processor) {
		this.processor = processor;
	}

	@Override
	public boolean onStart(ElementPath path) {
		return false;
	}

	/**
	 * 处理存储在Body中的对象容器项
	 */
	@Override
	public boolean onEnd(ElementPath path) {
		Element element = path.getCurrent();

		processor.processObjectContainer(element, false);

		return true;
	}
}
