/*
 * Alignment flags written as hex patterns; 0x111 holds the bits of both 0x101 and 0x110.
 */
package app.ui.style;

/**
 * 样式标志位
 */
public interface StyleFlags {
	int flagLeftAlign 		= 0x100;
	int flagRightAlign 		= 0x101;
	int flagCenterAlign 	= 0x110;
	int flagCenterRightAlign 	= 0x111;
	int flagVerticalAlign 		= 0x1000;
	int flagVerticalCenterAlign = 0x1010;
}
