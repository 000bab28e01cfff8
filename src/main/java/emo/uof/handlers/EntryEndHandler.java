/*
 * On each element end, hands the element to SsUofProcessor.readEntry with 0 and null as the other
 * arguments, then increments the shared elementIndex and reports progress; starts are ignored.
 */
package emo.uof.handlers;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

/**
 * 元素结束时交给处理器读取
 */
class EntryEndHandler implements ElementHandler {
	final SsUofProcessor processor;

	EntryEndHandler(SsUofProcessor processor) {
		this.processor = processor;
	}

	@Override
	public boolean onStart(ElementPath path) {
		return false;
	}

	@Override
	public boolean onEnd(ElementPath path) {
		Element element = path.getCurrent();
		
		processor.readEntry(element, 0, null);

		processor.elementIndex++;
		processor.reportProgress(processor.elementIndex);
		return true;
	}
}
