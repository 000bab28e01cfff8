/*
 * Paper whose getPaperID always reports -1.
 */
package app.print;

import java.awt.print.Paper;

public class CustomPaper extends Paper {

    public CustomPaper() {
        super();
    }


    public int getPaperID() {
        return -1;
    }
}
