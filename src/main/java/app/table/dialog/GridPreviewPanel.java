/*
 * Draws a small preview grid of a table style. For each cell it asks the TableStyle for a
 * CellStyle2 at that row and column on the manager's spreadsheet, then paints the fill, a texture
 * swatch and the borders. All fills are painted in a first pass and all borders in a second, so no
 * later fill covers an earlier border line.
 */
package app.table.dialog;

import game.commonkit.CellAttributes3;
import emo.dialog.texture.TextureGridPanel;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.format2.CellStyle2;
import app.sheet.subtotal.TableStyle;
import app.sheet.subtotal.TableStyleManager;
import app.layout6.DialogLayoutB;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.TexturePaint;

import javax.swing.JComponent;

public class GridPreviewPanel extends JComponent {
	/**
	 * The loops use <=, so the grid is 7 rows by 6 columns (row indices 0-6, column indices 0-5).
	 */
	private static int colCount = 5;
	private static int rowCount = 6;
	private TableStyle table;
	private SpreadsheetView sheet;

	/**
	 * Overwritten on every paintCell call.
	 */
	private TexturePaint texture;

	public GridPreviewPanel(TableStyleManager manager, TableStyle table) {
		this.sheet = manager.getSpreadsheet();
		this.table = table;
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		for (int i = 0; i <= rowCount; i++) {
			for (int m = 0; m <= colCount; m++) {
				paintCell(g, table.getCellStyle(i, m, sheet), m * DialogLayoutB.cellWidth, i
						* DialogLayoutB.cellHeight);
			}
		}

		for (int i = 0; i <= rowCount; i++) {
			for (int m = 0; m <= colCount; m++) {
				paintBorders(g, table.getCellStyle(i, m, sheet), m
						* DialogLayoutB.cellWidth, i * DialogLayoutB.cellHeight);
			}
		}

	}

	/**
	 * The fill defaults to white. The pattern color replaces it only when hasPattern is set, and a
	 * null color skips the fill. createTexturePaint(1, font color, fill color) fills a swatch 3 px
	 * right and 4 px down inside the cell, and exceptions while painting it are ignored. Paint and
	 * color are restored so the next cell starts from the original state.
	 */
	private void paintCell(Graphics g, CellStyle2 cf, int x, int y) {
		Graphics2D g2d = (Graphics2D) g;
		// 保存原来的画笔
		Color c = g2d.getColor();


		Color pattenColor = Color.WHITE;
		if (cf.hasPattern) {
			pattenColor = cf.patternColor;
		}

		if (pattenColor != null) {
			g2d.setColor(pattenColor);
			g2d.fillRect(x, y, DialogLayoutB.cellWidth, DialogLayoutB.cellHeight);
		}

		Color fontColor = Color.black;
		if (cf.hasFontColor) {
			fontColor = cf.fontColor;
		}

		texture = TextureGridPanel.createTexturePaint(1, fontColor, pattenColor);
		Paint oPaint = g2d.getPaint();
		if (texture != null) {
			try {
				g2d.setPaint(texture);
				g2d.fillRect(x + 3, y + 4, DialogLayoutB.patternWidth, DialogLayoutB.patternHeight);
			} catch (Exception e) {
			}
		}
		g2d.setPaint(oPaint);

		g2d.setColor(c);
	}

	/**
	 * A side is drawn only when its flag is set and its style value is non-negative, each side in
	 * its own color. The right and bottom lines sit on the neighbour's left and top coordinates,
	 * so shared edges overlap.
	 */
	private void paintBorders(Graphics g, CellStyle2 style, int x, int y) {
		Color orig = g.getColor();
		if (style.hasLeftBorder && style.leftBorderStyle >= 0) {
			g.setColor(style.leftBorderColor);
			g.drawLine(x, y, x, y + DialogLayoutB.cellHeight);
		}

		if (style.hasRightBorder && style.rightBorderStyle >= 0) {
			g.setColor(style.rightBorderColor);
			g.drawLine(x + DialogLayoutB.cellWidth, y, x
					+ DialogLayoutB.cellWidth, y + DialogLayoutB.cellHeight);
		}

		if (style.hasTopBorder && style.topBorderStyle >= 0) {
			g.setColor(style.topBorderColor);
			g.drawLine(x, y, x + DialogLayoutB.cellWidth, y);
		}

		if (style.hasBottomBorder && style.bottomBorderStyle >= 0) {
			g.setColor(style.bottomBorderColor);
			g.drawLine(x, y + DialogLayoutB.cellHeight, x
					+ DialogLayoutB.cellWidth, y + DialogLayoutB.cellHeight);
		}

		g.setColor(orig);
	}
}
