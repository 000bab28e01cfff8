/*
 * Reads each section as soon as its element starts, through SsUofProcessor.readSection, then
 * increments the shared elementIndex and reports progress; onStart returns false, and onEnd only
 * returns true.
 */
package emo.uof.handlers;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

/**
 * 元素开始时交给处理器读取
 */
class SectionStartHandler implements ElementHandler {
	final SsUofProcessor processor;

	SectionStartHandler(SsUofProcessor processor) {
		this.processor = processor;
	}

	@Override
	public boolean onStart(ElementPath path) {
		Element element = path.getCurrent();
		processor.readSection(element);
		
		processor.elementIndex++;
		processor.reportProgress(processor.elementIndex);
		return false;
	}

	@Override
	public boolean onEnd(ElementPath path) {
		return true;
	}
}
