/*
 * Passes each ending element to WpUofProcessor.processUnknownFile and returns true; the start of
 * the element is ignored and no progress is reported.
 */
package emo.uof.handlers;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class UnknownFileEndHandler implements ElementHandler {
	final WpUofProcessor processor;

	UnknownFileEndHandler(WpUofProcessor processor) {
		this.processor = processor;
	}

	@Override
	public boolean onStart(ElementPath path) {
		return false;
	}

	/**
	 * 处理存储在Body中的未知文件
	 */
	@Override
	public boolean onEnd(ElementPath path) {
		Element element = path.getCurrent();

		processor.processUnknownFile(element);

		return true;
	}
}
