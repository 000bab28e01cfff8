package emo.system;

/**
 * The three on/off display options a context keeps for its main control: A for option 223, B for
 * option 376 and C for option 1124 (MainControl.applyOption and isOptionSet).
 */
public class DisplayOptions {

    private boolean optionA;
    private boolean optionB;
    private boolean optionC;

    public void setOptionA(boolean on) {
        optionA = on;
    }

    public boolean isOptionA() {
        return optionA;
    }

    public void setOptionB(boolean on) {
        optionB = on;
    }

    public boolean isOptionB() {
        return optionB;
    }

    public void setOptionC(boolean on) {
        optionC = on;
    }

    public boolean isOptionC() {
        return optionC;
    }
}
