/*
 * When an element ends, SsUofProcessor.readNote reads it, and the shared elementIndex is then
 * incremented and reported through reportProgress; onStart ignores the element and returns false.
 */
package emo.uof.handlers;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

/**
 * 元素结束时交给处理器读取
 */
class NoteEndHandler implements ElementHandler {
	final SsUofProcessor processor;

	NoteEndHandler(SsUofProcessor processor) {
		this.processor = processor;
	}

	@Override
	public boolean onStart(ElementPath path) {
		return false;
	}

	@Override
	public boolean onEnd(ElementPath path) {
		Element element = path.getCurrent();
		processor.readNote(element);
		
		processor.elementIndex++;
		processor.reportProgress(processor.elementIndex);
		return true;
	}
}
