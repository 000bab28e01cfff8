package emo.ebeans;


public class EButtonMenu extends EMenuItem {
	public EButtonMenu() {
		super(null, null, 0, 0);
	}
}
