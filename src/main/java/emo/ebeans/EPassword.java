package emo.ebeans;

import javax.swing.JPasswordField;

public class EPassword extends JPasswordField {
}
