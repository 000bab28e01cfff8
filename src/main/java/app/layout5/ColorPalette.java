/*
 * Holds the colours mapped from a chart palette and lets callers read or replace them by slot
 * index 0 to 7.
 */
package app.layout5;

import java.awt.Color;

public class ColorPalette implements app.layout5.IColorPalette {

	private Color[] colors;
	
	public ColorPalette(app.chart.style.ColorPalette pal,int[] extParams){	
		// 取得映射后的颜色
		colors = pal.getMappedColors(extParams);
	}
	
	@Override
	public boolean setColor(int index, Color newColor) {

		// Indices outside 0..7 return false and leave the array untouched.
		if(index<0 || index>7 ){
			return false;
		}
		colors[index]=newColor;
		return true;
	}

	@Override
	public Color[] getColors() {

		// Returns the internal array itself, so writing into it changes this palette.
		return colors;
	}

	@Override
	public Color getColor(int index) {
		
		if(8>index&&index>=0){
		  return colors[index];
		}
		return null;
	}

	@Override
	public void setColors(Color[] newColors) {
		// 必须有8种颜色
		int len = newColors.length;
		// An array whose length is not exactly eight is ignored as a whole, so no partial update
		// happens.
		if(len!=8)
			return;
		for(int i = 0 ;i<len;i++){
			
			this.setColor(i, newColors[i]);

		}
	}

}
