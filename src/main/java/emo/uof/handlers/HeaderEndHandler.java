/*
 * When an element ends, SsUofProcessor.readHeader reads it, and the processor's elementIndex is
 * then incremented and passed to reportProgress; onStart does nothing and returns false.
 */
package emo.uof.handlers;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

/**
 * 元素结束时交给处理器读取
 */
class HeaderEndHandler implements ElementHandler {
	final SsUofProcessor processor;

	HeaderEndHandler(SsUofProcessor processor) {
		this.processor = processor;
	}

	@Override
	public boolean onStart(ElementPath path) {
		return false;
	}

	@Override
	public boolean onEnd(ElementPath path) {
		Element element = path.getCurrent();
		processor.readHeader(element);
		processor.elementIndex++;
		processor.reportProgress(processor.elementIndex);
		return true;
	}
}
