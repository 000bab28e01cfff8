/*
 * Supplies page geometry for printing. Under UIConstants.OS 0, every size and imageable getter
 * reads the Paper directly and swaps its axes whenever the orientation is not PORTRAIT; other OS
 * values fall back to PageFormat's own results. getMatrix returns an identity transform for OS 0.
 * It also does so for OS 1 on landscape pages of paper types 0, 1 or 3, unless
 * FontConfig.keepMatrix is set. The paperType fixed at construction is read only by getMatrix,
 * while the orientation affects every getter.
 */
package emo.file.print;

import emo.ebeans.UIConstants;

import emo.commonkit.font.FontConfig;

import java.awt.print.PageFormat;

public class OrientedPageFormat extends PageFormat implements
		Cloneable {

    /**
     * Stays -1 only when the constructor is given -1; getMatrix treats types 0, 1 and 3 specially.
     */
    int paperType = -1;
	
	OrientedPageFormat( int type )
	{
		paperType = type;
	}
	
    public double getWidth() {
    	if( UIConstants.OS == 0 )
    	{
    		double width;

            // Both LANDSCAPE and REVERSE_LANDSCAPE swap axes; for example, a 595 x 842 paper
            // reports width 842 and height 595 when not portrait.
            if (getOrientation() == PORTRAIT) {
                width = super.getPaper().getWidth();
            } else {
                width = super.getPaper().getHeight();
            }
            
            return width;
    	}
    	
        return super.getWidth();
    }
    
    public double getHeight() {
    	
    	if( UIConstants.OS == 0 )
    	{
    		double height;

            if (getOrientation() == PORTRAIT) {
                height = super.getPaper().getHeight();
            } else {
                height = super.getPaper().getWidth();
            }
            
            return height;
    	}
    	
        return super.getHeight();
    }
    
    public double getImageableX() {

    	if( UIConstants.OS == 0 )
    	{
    		double ix;

            if (getOrientation() == PORTRAIT) {
                ix = super.getPaper().getImageableX();
            } else {
                // When not portrait, the paper's imageable Y is returned unchanged as the x
                // offset, with no measuring from the opposite paper edge.
                ix = super.getPaper().getImageableY();
            }
            return ix;
    	}
    	
        return super.getImageableX();
    }

    public double getImageableY() {

    	if( UIConstants.OS == 0 )
    	{
    		double iy;

            if (getOrientation() == PORTRAIT) {
                iy = super.getPaper().getImageableY();
            } else {
                iy = super.getPaper().getImageableX();
            }
            return iy;
    	}
        return super.getImageableY();
    }
    
    public double getImageableWidth() {

        if( UIConstants.OS == 0 )
        {
            double width;

            if (getOrientation() == PORTRAIT) {
                width = super.getPaper().getImageableWidth();
            } else {
                width = super.getPaper().getImageableHeight();
            }
            return width;
        }
        return super.getImageableWidth();
    }
    
    public double getImageableHeight() {

    	if( UIConstants.OS == 0 )
    	{
    		double iheight;

            if (getOrientation() == PORTRAIT) {
                iheight = super.getPaper().getImageableHeight();
            } else {
                iheight = super.getPaper().getImageableWidth();
            }
            return iheight;
    	}
    	
        return super.getImageableHeight();
    }


    public void setOrientation(int orientation)
		throws IllegalArgumentException {
        super.setOrientation(orientation);
    }

    public int getOrientation() {
        return super.getOrientation();
    }

    public double[] getMatrix() {
    	
    	// OS 为 0，或 OS 为 1 时特定纸张类型的横向页面，不做旋转。
        if (UIConstants.OS == 0
                || (paperType != -1 && (paperType == 1 || paperType == 0 || paperType == 3)
                        && getOrientation() == PageFormat.LANDSCAPE
                        && UIConstants.OS == 1 && !FontConfig.keepMatrix)) {
        	
    		// 单位矩阵
            double[] matrix  = new double[6];

            // Identity transform: scale 1, no shear, no translation, so page coordinates land on
            // the paper unrotated.
            matrix[0] = 1;
            matrix[1] = 0;
            matrix[2] = 0;
            matrix[3] = 1;
            matrix[4] = 0;
            matrix[5] = 0;
            
            return matrix;
        }

        return super.getMatrix();
    }

    /**
     * PageFormat's clone copies fields, so paperType carries over to the copy.
     */
    public Object clone() {
        return(super.clone());
    }
}
