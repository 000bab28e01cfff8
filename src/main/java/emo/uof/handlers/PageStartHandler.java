/*
 * Reads each page at element start through the processor's pageReader, passing the settings'
 * locale id, then increments elementIndex and reports progress; the start callback returns false,
 * the end callback true.
 */
package emo.uof.handlers;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

/**
 * 元素开始时交给页面读取器读取
 */
class PageStartHandler implements ElementHandler {
	final SsUofProcessor processor;

	PageStartHandler(SsUofProcessor processor) {
		this.processor = processor;
	}

	@Override
	public boolean onStart(ElementPath path) {
		Element page = path.getCurrent();
		
		processor.pageReader.readPage(page, processor.settings.getLocaleId());

		processor.elementIndex++;
		processor.reportProgress(processor.elementIndex);
		return false;
	}

	@Override
	public boolean onEnd(ElementPath path) {
		return true;
	}
}
