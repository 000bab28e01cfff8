/*
 * Passes each ending element to WpUofProcessor.processItem and returns true; the start callback
 * does nothing. Unlike the spreadsheet handlers, it reports no progress.
 */
package emo.uof.handlers;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class ItemEndHandler implements ElementHandler {
	final WpUofProcessor processor;

	ItemEndHandler(WpUofProcessor processor) {
		this.processor = processor;
	}

	@Override
	public boolean onStart(ElementPath path) {
		return false;
	}

	/**
	 * 处理存储在Body中的元素项
	 */
	@Override
	public boolean onEnd(ElementPath path) {
		Element element = path.getCurrent();
		
		processor.processItem(element);
		return true;
	}
}
