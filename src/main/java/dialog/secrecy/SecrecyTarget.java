package dialog.secrecy;

/**
 * A panel that carries a secrecy marking, edited by SecrecyDialog: one string, the two-character
 * level first (or a one-character "无"), then the period text.
 */
public interface SecrecyTarget {

	/** 返回涉密等级及保密期 */
	String getSecrecy();

	/** 设置涉密等级及保密期 */
	void setSecrecy(String secrecy);
}
