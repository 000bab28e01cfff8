/*
 * When an element ends, calls WpUofProcessor.processParagraph(element, true, 0) between beginBlock
 * and endBlock, so each paragraph is processed inside its own begin/end pair; starts are ignored.
 */
package emo.uof.handlers;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class ParagraphEndHandler implements ElementHandler {
	final WpUofProcessor processor;
	ParagraphEndHandler(WpUofProcessor processor) {
		this.processor = processor;
	}

	@Override
	public boolean onStart(ElementPath path) {
		return false;
	}

	/**
	 * 处理存储在Body中的段落项
	 */
	@Override
	public boolean onEnd(ElementPath path) {
		Element paragraph = path.getCurrent();
		
		processor.beginBlock();
		processor.processParagraph(paragraph, true, 0);
		processor.endBlock();

		return true;
	}
}
