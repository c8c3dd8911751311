/*
 * Finds the installed print service whose name exactly matches the first argument, and exits with
 * status 1 when none matches. With a second argument, it sends that file's bytes to the service as
 * raw data; otherwise it prints two drawn pages through a PrinterJob.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

/**
 * The printing program's part: finds the service named by the first argument, then prints the
 * file named by the second argument as raw bytes, or, without one, a two-page Printable.
 */
public class PrintExample
{
	public static void main(String[] args) throws Exception
	{
		PrintService service = null;
		// Null flavor and attributes list every service; without a break, a later service with the
		// same name replaces an earlier match.
		for (PrintService candidate : PrintServiceLookup.lookupPrintServices(null, null))
		{
			if (candidate.getName().equals(args[0]))
			{
				service = candidate;
			}
		}
		if (service == null)
		{
			System.err.println("No print service named " + args[0]);
			System.exit(1);
		}

		if (args.length > 1)
		{
			byte[] data = Files.readAllBytes(Paths.get(args[1]));
			// AUTOSENSE leaves recognizing the file's format to the service.
			service.createPrintJob().print(new SimpleDoc(data, DocFlavor.BYTE_ARRAY.AUTOSENSE, null), null);
		}
		else
		{
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintService(service);
			job.setJobName("PrintExample");
			job.setPrintable(PrintExample::printPage);
			job.print();
		}
		System.out.println("Printed to " + service.getName());
	}

	static int printPage(Graphics g, PageFormat format, int pageIndex)
	{
		// Indexes 0 and 1 print, so the job has two pages.
		if (pageIndex > 1)
		{
			return Printable.NO_SUCH_PAGE;
		}
		g.setColor(Color.BLACK);
		g.drawString("Page " + (pageIndex + 1), 72, 72);
		g.drawLine(72, 80, 300, 80);
		g.drawRect(72, 100, 200, 50);
		g.setColor(Color.BLUE);
		g.fillRect(72, 170, 100, 30);

		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 8; y++)
		{
			for (int x = 0; x < 8; x++)
			{
				// Red where x+y is even: (0,0) red, (1,0) white.
				image.setRGB(x, y, ((x + y) % 2 == 0) ? 0xFF0000 : 0xFFFFFF);
			}
		}
		g.drawImage(image, 72, 220, null);
		return Printable.PAGE_EXISTS;
	}
}
