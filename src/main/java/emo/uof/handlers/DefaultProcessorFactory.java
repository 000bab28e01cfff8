/*
 * Maps a processor type code to a new processor: 21 gives SsUofProcessor, 22 WpUofProcessor and 23
 * SlideParser. Each is created only when DocumentFileKit.isCurrentFormat accepts the matching
 * index 0, 1 or 2; otherwise, and for any other code, IllegalArgumentException is thrown.
 */
package emo.uof.handlers;

import game.commonkit.DocumentFileKit;

import org.ixsator.sax.IProcessor;
import org.ixsator.sax.IProcessorFactory;

/**
 * 缺省实现，用来产生一个处理器
 */
public class DefaultProcessorFactory implements IProcessorFactory {

	@Override
	public IProcessor createProcessor(int type) {
		switch (type) {
		case 21:
			if(DocumentFileKit.isCurrentFormat(0)) {
				return new SsUofProcessor();
			} else {
				throw new IllegalArgumentException("Invalid application type");
			}
		case 22:
			if(DocumentFileKit.isCurrentFormat(1)) {
				return new WpUofProcessor();
			} else {
				throw new IllegalArgumentException("Invalid application type");
			}
		case 23:
			if(DocumentFileKit.isCurrentFormat(2)) {
				return new SlideParser();
			} else {
				throw new IllegalArgumentException("Invalid application type");
			}
	
		default:
			throw new IllegalArgumentException("参数错误!不支持的文件类型!");
		}
	}


}
