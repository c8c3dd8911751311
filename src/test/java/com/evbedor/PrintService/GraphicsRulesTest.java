/*
 * Checks that eFORMzGraphics turns Graphics2D drawing calls into page objects whose positions
 * follow the current transform, in tenths of a point: a device position (x, y) is written as (10x,
 * 10y). Each case gets a fresh instance from graphics(), so transforms and page objects never
 * carry over.
 */
package com.evbedor.PrintService;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Font;
import java.text.AttributedString;

import org.junit.jupiter.api.Test;

class GraphicsRulesTest
{
	static eFORMzGraphics graphics() throws Exception
	{
		// Black and a 12 point serif font are set so that text objects have a known colour and
		// size.
		eFORMzGraphics g = new eFORMzGraphics((eFORMzPrintService)TestEnvironment.service("File"));
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SERIF, Font.PLAIN, 12));
		return g;
	}

	static double[] bounds(Object rectangle)
	{
		ImportedRectangle r = (ImportedRectangle)rectangle;
		return new double[] { r.getX(), r.getY(), r.getWidth(), r.getHeight() };
	}

	@Test
	void quarterTurnsPlaceTextAndRectanglesWhereTheTransformPutsThem() throws Exception
	{
		// rotation, direction, text x and y, then x, y, width and height of the rectangle (5, 2, 30, 10)
		double[][] cases = {
			{ 0, 0, 1050, 2020, 1050, 2020, 300, 100 },
			{ -Math.PI / 2, 90, 1020, 1950, 1020, 1650, 100, 300 },
			{ Math.PI, 180, 950, 1980, 650, 1880, 300, 100 },
			{ Math.PI / 2, 270, 980, 2050, 880, 2050, 100, 300 } };
		// For -PI/2, Java2D maps (5, 2) to (2, -5); adding the translation gives (102, 195), which
		// times ten is (1020, 1950). The corner (35, 12) goes to (12, -35), so the rectangle spans
		// 1020..1120 by 1650..1950.
		for (double[] c : cases)
		{
			eFORMzGraphics g = graphics();
			g.translate(100, 200);
			g.rotate(c[0]);
			g.drawString("A", 5, 2);
			g.fillRect(5, 2, 30, 10);
			g.drawRect(5, 2, 30, 10);
			// Page objects keep drawing order: the text, then the filled and the outlined
			// rectangle, which must report the same bounds.
			ImportedText text = (ImportedText)g.getPageObjects().get(0);
			String turn = "direction " + (int)c[1];
			assertEquals((int)c[1], text.getDirection(), turn);
			assertArrayEquals(new double[] { c[2], c[3] }, new double[] { text.getX(), text.getY() }, 1e-6, turn);
			double[] rectangle = { c[4], c[5], c[6], c[7] };
			assertArrayEquals(rectangle, bounds(g.getPageObjects().get(1)), 1e-6, turn);
			assertArrayEquals(rectangle, bounds(g.getPageObjects().get(2)), 1e-6, turn);
		}
	}

	@Test
	void scaleSizesFilledRectanglesAndFontHeight() throws Exception
	{
		eFORMzGraphics g = graphics();
		g.scale(2, 3);
		g.drawString("A", 0, 0);
		g.fillRect(5, 2, 30, 10);
		// The font height follows the vertical scale: 12 points times 3 is 36.
		assertEquals(36, ((ImportedText)g.getPageObjects().get(0)).getFontHeight(), 1e-6);
		// The rectangle (5, 2, 30, 10) scaled by (2, 3) becomes (10, 6, 60, 30), which times ten
		// is (100, 60, 600, 300).
		assertArrayEquals(new double[] { 100, 60, 600, 300 }, bounds(g.getPageObjects().get(1)), 1e-6);
	}

	@Test
	void attributedTextKeepsAllItsCharacters() throws Exception
	{
		eFORMzGraphics g = graphics();
		g.drawString(new AttributedString("Hi").getIterator(), 0, 0);
		// Drawing from an AttributedCharacterIterator must gather every character into a single
		// text object.
		assertEquals("Hi", ((ImportedText)g.getPageObjects().get(0)).getText());
	}
}
