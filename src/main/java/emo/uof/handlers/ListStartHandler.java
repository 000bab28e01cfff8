/*
 * At element start, creates a new IntList seeded with the settings' locale id, makes it the
 * processor's current intList and appends it to intLists. It then reads the element's attributes,
 * increments elementIndex and reports progress. Both callbacks return false.
 */
package emo.uof.handlers;

import app.format2.IntList;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

/**
 * 元素开始时建立新的列表并读取属性
 */
class ListStartHandler implements ElementHandler {
	final SsUofProcessor processor;

	ListStartHandler(SsUofProcessor processor) {
		this.processor = processor;
	}

	@Override
	public boolean onStart(ElementPath path) {
		Element element = path.getCurrent();
		
		processor.intList = new IntList();
		processor.intList.add(processor.settings.getLocaleId());
		processor.intLists.addElement(processor.intList);
		
		processor.readListAttributes(element);

		processor.elementIndex++;
		processor.reportProgress(processor.elementIndex);
		return false;
	}

	@Override
	public boolean onEnd(ElementPath path) {
		return false;
	}
}
