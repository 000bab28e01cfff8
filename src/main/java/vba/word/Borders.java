package vba.word;

import tools.word.model.BorderAttributes;

import vba.office.OfficeBaseImpl;

/**
 * 边框集合：字符、段落、表格、单元格或页面的边框。<p>
 * It holds the border attributes of its owner; a change made through a Border is written to
 * those attributes and then applied to the owner again.
 */
public class Borders extends OfficeBaseImpl {

    private final BorderAttributes mBorders;

    public Borders(Object application, Object parent, BorderAttributes borders) {
        super(application, parent);
        this.mBorders = borders;
    }

    /**
     * @return the border attributes that the borders stand for
     */
    public BorderAttributes getMBorderAttribute() {
        return mBorders;
    }

    /**
     * @return the page border attributes, when the borders are a section's page borders
     */
    public BorderAttributes getMPageBorderAttribute() {
        return mBorders;
    }

    /**
     * Applies the border attributes to the owner of the borders again.
     */
    void applyForBorder() {
        Object owner = getParent();
        if (owner instanceof Range) {
            ((Range) owner).setBorders(this);
        } else if (owner instanceof Selection) {
            ((Selection) owner).setBorders(this);
        } else if (owner instanceof Paragraph) {
            ((Paragraph) owner).setBorders(this);
        } else if (owner instanceof ParagraphFormat) {
            ((ParagraphFormat) owner).setBorders(this);
        } else if (owner instanceof Font) {
            ((Font) owner).setBorders(this);
        } else if (owner instanceof Table) {
            ((Table) owner).setBorders(this);
        } else if (owner instanceof Row) {
            ((Row) owner).setBorders(this);
        } else if (owner instanceof Rows) {
            ((Rows) owner).setBorders(this);
        } else if (owner instanceof Section) {
            ((Section) owner).setBorders(this);
        } else if (owner instanceof Style) {
            ((Style) owner).setBorders(this);
        } else if (owner instanceof TableStyle) {
            ((TableStyle) owner).setBorders(this);
        }
    }
}
