/*
 * Offers the slide timeline's interactive and main sequences. Each getter calls its Impl directly,
 * which logs and returns null, so callers must handle null.
 */
package vba.powerpoint;

import vba.office.OfficeBaseImpl;

public class TimeLine extends OfficeBaseImpl {

	private static final short clsid = 0x1064;

	public TimeLine(Object shell, Object core) {
		super(shell, core);
	}

	// 获取 Sequences 交互式动画，其中包含 Sequence 沿幻灯片时间线路的所有 Effect 对象对象。
	public Sequences getInteractiveSequences() {
		return getInteractiveSequencesImpl();
	}

	public Sequences getInteractiveSequencesImpl() {
		writeLog("TimeLine::getInteractiveSequences");
		return null;
	}

	// Sequence 获取适用于幻灯片的所有主 Effect 对象的对象。
	public Sequence getMainSequence() {
		return getMainSequenceImpl();
	}

	public Sequence getMainSequenceImpl() {
		writeLog("TimeLine::getMainSequence");
		return null;
	}

}
