/*
 * At element start, opens a block, calls setInBlock(false) and closes the block again before any
 * child is seen. At element end, passes the element to WpUofProcessor.processRecord. Only onEnd
 * returns true.
 */
package emo.uof.handlers;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class RecordHandler implements ElementHandler {
	final WpUofProcessor processor;

	RecordHandler(WpUofProcessor processor) {
		this.processor = processor;
	}

	@Override
	public boolean onStart(ElementPath path) {
		processor.beginBlock();
		processor.setInBlock(false);
		processor.endBlock();
		
		return false;
	}

	/**
	 * 处理存储在Body中的脚注项
	 */
	@Override
	public boolean onEnd(ElementPath path) {
		Element element = path.getCurrent();
		processor.processRecord(element);

		return true;
	}
}
