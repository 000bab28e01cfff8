package emo.ebeans;


public class EMenu extends EButtonMenu {
}
