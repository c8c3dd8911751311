/*
 * Keeps its own copy of a color table and writes it as one element whose character data lists each
 * color as a number, comma-separated. setPaletteData must run before output, since colors starts
 * null.
 */
package com.evbedor.PrintService;

import java.io.IOException;

//---------------------------------------------------------------------
public class ImportedColorPalette 
{
	//-----------------------------------------------------------------
	public static final String Tag  = "CP";
	//-----------------------------------------------------------------
	private int[] colors = null;

	//-----------------------------------------------------------------
	public void setPaletteData(int[] colors, int count)
	{
		// Copies only the first count entries, so a 256-slot table with 3 used becomes a 3-entry
		// palette.
		this.colors = new int[count];
		int i = 0;
		while (i < count)
		{
			this.colors[i] = colors[i]; 
			i++;
		}
	}

	//-----------------------------------------------------------------
	public void output(XMLOutputter o) throws IOException
    {
    	o.writeStartElement(Tag);
    	String s = "";
		for (int i = 0; i < this.colors.length; i++)
		{
			if (i > 0)
				s += ',';
			s += FormattingHelper.NumericToString(this.colors[i]);
		}
    	o.writeCData(s);
    	o.writeEndElement();
    }

}
