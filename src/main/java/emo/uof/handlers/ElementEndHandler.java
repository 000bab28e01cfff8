/*
 * On each element end, passes the element to SsUofProcessor.processElement, then increments the
 * processor's shared elementIndex and reports it as progress; element starts are ignored.
 */
package emo.uof.handlers;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

/**
 * 元素结束时交给处理器处理
 */
class ElementEndHandler implements ElementHandler {
	final SsUofProcessor processor;

	ElementEndHandler(SsUofProcessor processor) {
		this.processor = processor;
	}

	@Override
	public boolean onStart(ElementPath path) {
		return false;
	}

	@Override
	public boolean onEnd(ElementPath path) {
		Element element = path.getCurrent();
		processor.processElement(element);
		processor.elementIndex++;
		processor.reportProgress(processor.elementIndex);
		return true;
	}
}
