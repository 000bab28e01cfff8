package emo.ebeans;

import javax.swing.AbstractAction;

public abstract class EAction extends AbstractAction {
}
