package emo.ebeans;


public class EComboItem extends EButtonMenu {
}
