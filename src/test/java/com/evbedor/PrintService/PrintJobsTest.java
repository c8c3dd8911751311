/*
 * Runs whole print jobs through the services of the test configuration and reads back what they
 * write. It covers service lookup and attribute support, efzImport XML with page, text, rectangle
 * and image elements, splitting by page count, page ranges, omit options, raw data and the verbose
 * log. Jobs enter either through PrinterJob or through TestEnvironment.print with a Book of SHAPES
 * pages. Each test first empties its output directory with clear, so files(dir) holds only that
 * job's output in timestamp order. Coordinates are written in tenths of a point, so drawing at
 * (72, 36) reads back as X 720 and Y 360.
 */
package com.evbedor.PrintService;

import static com.evbedor.PrintService.TestEnvironment.book;
import static com.evbedor.PrintService.TestEnvironment.clear;
import static com.evbedor.PrintService.TestEnvironment.files;
import static com.evbedor.PrintService.TestEnvironment.parse;
import static com.evbedor.PrintService.TestEnvironment.print;
import static com.evbedor.PrintService.TestEnvironment.service;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.CopiesSupported;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.Sides;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class PrintJobsTest
{
	/** Draws a line, an outline, a red and a white filled rectangle and a two-colour image. */
	static final Printable SHAPES = (g, format, page) -> {
		// The page index is ignored, so every page draws the same objects and the Book alone
		// decides how many pages there are.
		g.setColor(Color.BLACK);
		g.drawLine(10, 10, 50, 10);
		g.drawRect(10, 20, 30, 40);
		g.setColor(Color.RED);
		g.fillRect(10, 20, 30, 40);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 5, 5);
		g.drawImage(image(2, 2, 2), 50, 60, null);
		return Printable.PAGE_EXISTS;
	};

	@BeforeAll
	static void start() throws Exception
	{
		TestEnvironment.start();
	}

	static BufferedImage image(int width, int height, int colours)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < width * height; i++)
		{
			// Pixel i gets colour (i % colours) * 0x010203 + 0x100000. So image(2, 2, 2)
			// alternates two colours, while image(17, 17, 289) gives each of its 289 pixels a
			// colour of its own.
			image.setRGB(i % width, i / width, (i % colours) * 0x010203 + 0x100000);
		}
		return image;
	}

	static List<Element> children(Element parent, String tag)
	{
		List<Element> list = new ArrayList<>();
		// getElementsByTagName matches descendants at any depth, so on the root it collects the
		// elements of every page.
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
		{
			list.add((Element)nodes.item(i));
		}
		return list;
	}

	@Test
	void lookupListsTheConfiguredServicesInFileOrder()
	{
		List<String> names = new ArrayList<>();
		// Services of other kinds on the machine are skipped; the rest must appear in the order of
		// the service entries in the configuration file.
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null))
		{
			if (service instanceof eFORMzPrintService)
			{
				names.add(service.getName());
			}
		}
		assertEquals(List.of("File", "MaxTwo", "OmitLinesImagesWhite", "OmitRectangles", "Socket", "SocketDown", "WebService",
				"WebServiceError", "WebServiceDown", "WebServiceBadUrl", "JMS", "SocketDownNoBackup", "WebServiceErrorNoBackup", "WebServiceDownNoBackup",
				"JMSDownNoBackup", "Director"), names);
		assertEquals("File", PrintServiceLookup.lookupDefaultPrintService().getName());
		// No service accepts multi-document jobs.
		assertEquals(0, PrintServiceLookup.lookupMultiDocPrintServices(null, null).length);
	}

	@Test
	void serviceDescribesItsFlavorsCategoriesAndValues() throws Exception
	{
		PrintService service = service("File");
		assertTrue(service.isDocFlavorSupported(DocFlavor.SERVICE_FORMATTED.PRINTABLE));
		assertTrue(service.isDocFlavorSupported(DocFlavor.SERVICE_FORMATTED.PAGEABLE));
		// Byte flavors are not listed as supported, even though the File service writes raw bytes
		// in rawDataIsWrittenUnchanged.
		assertFalse(service.isDocFlavorSupported(DocFlavor.BYTE_ARRAY.AUTOSENSE));
		assertTrue(Arrays.asList(service.getSupportedAttributeCategories()).containsAll(List.of(Copies.class, JobName.class, PageRanges.class)));
		assertTrue(service.isAttributeCategorySupported(MediaSizeName.class));
		assertFalse(service.isAttributeCategorySupported(Sides.class));
		assertEquals(new Copies(1), service.getDefaultAttributeValue(Copies.class));
		assertEquals(MediaSizeName.NA_LETTER, service.getDefaultAttributeValue(MediaSizeName.class));
		assertEquals("File", ((PrinterName)service.getAttribute(PrinterName.class)).getValue());
		// Copies from 1 to 99 are supported, which is why 100 is rejected below.
		assertEquals(new CopiesSupported(1, 99), service.getSupportedAttributeValues(Copies.class, null, null));
		assertTrue(service.isAttributeValueSupported(OrientationRequested.LANDSCAPE, null, null));
		assertFalse(service.isAttributeValueSupported(OrientationRequested.REVERSE_LANDSCAPE, null, null));
		assertTrue(service.isAttributeValueSupported(new JobName("Invoice", null), null, null));
		assertTrue(service.isAttributeValueSupported(new Copies(2), null, null));
		assertFalse(service.isAttributeValueSupported(new Copies(100), null, null));
		assertTrue(service.isAttributeValueSupported(new PageRanges("1-2"), null, null));
		assertFalse(service.isAttributeValueSupported(Sides.DUPLEX, null, null));
	}

	@Test
	void printerJobWritesOneEfzImportDocumentWithItsPagesAndObjects() throws Exception
	{
		File dir = clear("out/file");
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintService(service("File"));
		job.setJobName("Invoice");
		job.setCopies(2);
		job.setPrintable((g, format, page) -> {
			// Page indexes start at zero, so returning NO_SUCH_PAGE above 1 gives two pages,
			// written as N 1 and N 2.
			if (page > 1)
			{
				return Printable.NO_SUCH_PAGE;
			}
			g.setColor(Color.BLUE);
			g.drawString("Hello", 72, 36);
			g.fillRect(10, 20, 30, 40);
			g.drawImage(image(2, 2, 2), 50, 60, null);
			// The 2x2 two-colour image comes out as an indexed ICI element with a two-entry
			// palette, and the 17x17 image with 289 colours as a full-colour CI element.
			g.drawImage(image(17, 17, 289), 5, 6, null);
			return Printable.PAGE_EXISTS;
		});
		job.print();

		File[] files = files(dir);
		// Both pages go into a single file; the two copies show up only as the Copies attribute.
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("doc\\d{6}_\\d{6}_\\d{3}\\.efd"));
		Element root = parse(files[0]);
		assertEquals("efzImport", root.getTagName());
		assertEquals("File", root.getAttribute("Service"));
		assertEquals("2", root.getAttribute("Copies"));
		assertEquals("Invoice", root.getAttribute("JobName"));
		// No user was requested, and eFORMz is written in its place.
		assertEquals("eFORMz", root.getAttribute("User"));
		List<Element> pages = children(root, "P");
		assertEquals(2, pages.size());
		assertEquals("2", pages.get(1).getAttribute("N"));
		// 6120 is the page width in tenths of a point, that is 612 points for the default letter
		// page.
		assertEquals("6120", pages.get(0).getAttribute("W"));
		Element text = children(pages.get(0), "T").get(0);
		assertEquals("Hello", text.getTextContent());
		assertEquals("720", text.getAttribute("X"));
		assertEquals("360", text.getAttribute("Y"));
		// Colours are written as signed ARGB ints in decimal.
		assertEquals("" + Color.BLUE.getRGB(), text.getAttribute("C"));
		Element rectangle = children(pages.get(0), "R").get(0);
		assertEquals(List.of("100", "200", "300", "400"), List.of(rectangle.getAttribute("X"), rectangle.getAttribute("Y"),
				rectangle.getAttribute("W"), rectangle.getAttribute("H")));
		Element indexed = children(pages.get(0), "ICI").get(0);
		assertEquals("500", indexed.getAttribute("X"));
		assertEquals("600", indexed.getAttribute("Y"));
		assertEquals(2, children(indexed, "CP").get(0).getTextContent().split(",").length);
		Element colour = children(pages.get(1), "CI").get(0);
		assertEquals("50", colour.getAttribute("X"));
		// The colour image drawn at (5, 6) gives X 50, ten times 5, while W keeps the pixel width
		// of 17.
		assertEquals("17", colour.getAttribute("W"));
	}

	@Test
	void maxPagesPerOutputFileSplitsTheDocument() throws Exception
	{
		File dir = clear("out/max");
		// MaxTwo allows two pages per file, so three pages make two files: pages 1 and 2, then
		// page 3, which keeps N 3.
		print("MaxTwo", book(SHAPES, 3), DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);
		File[] files = files(dir);
		assertEquals(2, files.length);
		// These names start with part and carry no efd extension.
		assertTrue(files[0].getName().matches("part\\d{6}_\\d{6}_\\d{3}"), files[0].getName());
		assertEquals(2, children(parse(files[0]), "P").size());
		assertEquals("3", children(parse(files[1]), "P").get(0).getAttribute("N"));
	}

	@Test
	void pageRangesPrintOnlyThosePages() throws Exception
	{
		File dir = clear("out/file");
		HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
		// Pages 1 and 3 of three are printed; each keeps its number in the document, so the second
		// P element has N 3.
		attributes.add(new PageRanges("1,3"));
		print("File", book(SHAPES, 3), DocFlavor.SERVICE_FORMATTED.PAGEABLE, attributes);
		List<Element> pages = children(parse(files(dir)[0]), "P");
		assertEquals(2, pages.size());
		assertEquals("3", pages.get(1).getAttribute("N"));
	}

	@Test
	void omitOptionsLeaveThoseObjectsOut() throws Exception
	{
		// Fill colours are mapped back to names, and an outline's empty FC maps to the empty name;
		// a colour not in the list gives index -1, so names.get throws.
		List<String> colours = List.of("" + Color.BLACK.getRGB(), "" + Color.RED.getRGB(), "" + Color.WHITE.getRGB(), "");
		List<String> names = List.of("black", "red", "white", "");
		String[][] expected = {
			// service, directory, fill colours of the R elements in drawing order, images
			{ "File", "out/file", "black,,red,white", "1" },
			{ "OmitLinesImagesWhite", "out/omit1", ",red", "0" },
			{ "OmitRectangles", "out/omit2", "black", "1" } };
		// In File, the line comes out as a black-filled rectangle, followed by the unfilled
		// outline, the red fill and the white fill. OmitLinesImagesWhite drops the line, the white
		// fill and the image, while OmitRectangles keeps only the line.
		for (String[] row : expected)
		{
			File dir = clear(row[1]);
			print(row[0], book(SHAPES, 1), DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);
			Element root = parse(files(dir)[0]);
			List<String> fills = new ArrayList<>();
			for (Element rectangle : children(root, "R"))
			{
				fills.add(names.get(colours.indexOf(rectangle.getAttribute("FC"))));
			}
			assertEquals(row[2], String.join(",", fills), row[0]);
			assertEquals(Integer.parseInt(row[3]), children(root, "ICI").size(), row[0]);
		}
	}

	@Test
	void rawDataIsWrittenUnchanged() throws Exception
	{
		File dir = clear("out/file");
		// A String document is written as UTF-8 with its non-ASCII and markup characters
		// untouched.
		print("File", "Grüße <raw> €", DocFlavor.STRING.TEXT_PLAIN, null);
		assertEquals("Grüße <raw> €", Files.readString(files(dir)[0].toPath(), StandardCharsets.UTF_8));

		dir = clear("out/file");
		// The bytes 0 and 0xFF and a newline show that binary data is neither re-encoded nor
		// line-converted.
		byte[] bytes = { 0, 1, (byte)0xFF, '\n' };
		print("File", bytes, DocFlavor.BYTE_ARRAY.AUTOSENSE, null);
		assertArrayEquals(bytes, Files.readAllBytes(files(dir)[0].toPath()));
	}

	@Test
	void verboseLogReceivesThePrintLines() throws Exception
	{
		print("File", book(SHAPES, 1), DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);
		// Log names carry a timestamp, so after sorting the last one is the most recent, the one
		// this job wrote.
		File[] logs = TestEnvironment.DIR.listFiles((d, name) -> name.matches("print\\d{6}_\\d{6}_\\d{3}\\.log"));
		Arrays.sort(logs);
		String log = Files.readString(logs[logs.length - 1].toPath(), StandardCharsets.UTF_8);
		assertTrue(log.contains("eFORMzPrintJob:print()"));
		// (?s) lets .* cross lines; some line must hold a 17-digit stamp, then a bracketed field
		// that opens with 10 digits, then the page message.
		assertTrue(log.matches("(?s).*\\n\\d{17} \\[\\d{10}:[^\\]]*\\] Page 1 started\\.\\.\\.\\n.*"));
	}
}
