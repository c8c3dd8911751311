/*
 * Checks the text encodings the print service writes: run-length row commands for colour and
 * indexed images, escaping by XMLOutputter, and the mapping of option values. Images are built
 * from ARGB int arrays with rows and fill. They are then written through XMLOutputter, and cdata
 * pulls out their CDATA sections for comparison with the expected command strings.
 */
package com.evbedor.PrintService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class EncodingRulesTest
{
	static final int WHITE = 0xFFFFFFFF;
	static final int RED = 0xFFFF0000;
	static final int BLUE = 0xFF0000FF;
	static final int GREEN = 0xFF00FF00;

	/** The CDATA texts of an image's output: the palette first for an indexed image, then the rows. */
	static List<String> cdata(ImportedObject image) throws Exception
	{
		// The non-greedy group stops at the first ]]>, so each CDATA section, including each half
		// of a split one, becomes its own entry.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.output(new XMLOutputter(out));
		List<String> texts = new ArrayList<>();
		Matcher m = Pattern.compile("<!\\[CDATA\\[(.*?)\\]\\]>").matcher(out.toString(StandardCharsets.UTF_8));
		while (m.find())
		{
			texts.add(m.group(1));
		}
		return texts;
	}

	static int[] rows(int width, int[]... rows)
	{
		// Rows are laid end to end in row-major order; each row must hold at least width values or
		// arraycopy throws, and any extra values are dropped.
		int[] pixels = new int[width * rows.length];
		for (int r = 0; r < rows.length; r++)
		{
			System.arraycopy(rows[r], 0, pixels, r * width, width);
		}
		return pixels;
	}

	static int[] fill(int width, int colour)
	{
		int[] row = new int[width];
		Arrays.fill(row, colour);
		return row;
	}

	@Test
	void colourImageRowsUseWhiteZeroRepeatSingleRunBackReferenceAndRawCommands() throws Exception
	{
		// Two pixels wide and ten rows high, matching the 2+2+3+1+1+1 rows supplied below.
		ImportedColorImage image = new ImportedColorImage(0, 0, 2, 10, 1, 1, 72);
		image.setRasterData(rows(2,
				fill(2, WHITE), fill(2, WHITE),
				fill(2, 0), fill(2, 0),
				fill(2, RED), fill(2, RED), fill(2, RED),
				new int[] { RED, 0xFFFF00FE },
				fill(2, 0x80808080),
				new int[] { 0x01020304, 0x05060708 }));
		assertEquals(List.of("K2S2Tffffff00ffffff00R2W07feY80X0102030405060708"), cdata(image));
	}

	@Test
	void indexedImageWritesItsPaletteThenIndexRows() throws Exception
	{
		int[] changed = fill(40, RED);
		changed[35] = BLUE;
		int[] halves = fill(40, BLUE);
		Arrays.fill(halves, 20, 40, GREEN);
		// Palette order follows first appearance: RED in row 0, BLUE at column 35 of row 2, GREEN
		// in the second half of row 3. The palette CDATA lists these as signed decimal ARGB ints
		// joined by commas.
		ImportedIndexedColorImage image = new ImportedIndexedColorImage(0, 0, 40, 5, 1, 1, 72);
		image.setRasterData(rows(40, fill(40, RED), fill(40, RED), changed, halves, halves));
		assertEquals(List.of(RED + "," + BLUE + "," + GREEN, "Y00R1W1f0401Ted01ed02R1"), cdata(image));
	}

	@Test
	void xmlOutputterEscapesAttributesAndSplitsCdataEnds() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLOutputter o = new XMLOutputter(out);
		o.writeStartElement("a");
		o.writeAttribute("v", "<\"'&>é");
		o.writeStartElement("b");
		o.writeCData("x]]>y");
		// Attributes are refused once a child element has been started.
		assertThrows(Exception.class, () -> o.writeAttribute("late", "x"));
		o.writeEndElement();
		o.writeEndElement();
		// After both elements are closed there is nothing left to close, so a third end element
		// must throw.
		assertThrows(Exception.class, o::writeEndElement);
		// The five XML special characters become entities while é passes through unchanged. The
		// CDATA text x]]>y is split between ]] and >, so no section holds the end marker. Each end
		// tag is followed by a newline.
		assertEquals("<a v=\"&lt;&quot;&apos;&amp;&gt;é\"><b><![CDATA[x]]]]><![CDATA[>y]]></b>\n</a>\n", out.toString(StandardCharsets.UTF_8));
	}

	@Test
	void optionValuesMapChoicesPassNumbersAndIgnoreUnknownNames() throws Exception
	{
		OptionConfiguration omitLines = OptionConfiguration.Options[0];
		// Choice matching is case-sensitive: Yes maps to true, while yes falls through to false.
		assertEquals("true", omitLines.getValue(new OptionSpecification("Omit lines", "Yes")));
		assertEquals("false", omitLines.getValue(new OptionSpecification("Omit lines", "yes")));
		// With no specification at all, this option yields true.
		assertEquals("true", OptionConfiguration.Options[3].getValue(null));
		String maxPages = "Max pages per output file";
		assertEquals("7", OptionConfiguration.getOptionValue(maxPages, new OptionSpecification(maxPages, "7")));
		// The File service's configuration sets no maximum page count, so the value comes back
		// null.
		assertNull(((eFORMzPrintService)TestEnvironment.service("File")).getPSCfg().getOptionValue(maxPages));
		// An unknown option name gives an empty string, not null.
		assertEquals("", OptionConfiguration.getOptionValue("Unknown", new OptionSpecification("Unknown", "Yes")));
	}
}
