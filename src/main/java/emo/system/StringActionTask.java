/*
 * Runnable that hands its stored text to the owner's applyTitle when run.
 */
package emo.system;

class StringActionTask implements Runnable {
    final DocWindowManager owner;

    private final String text;

    StringActionTask(DocWindowManager owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    public void run() {
        this.owner.applyTitle(this.text);
    }
}
