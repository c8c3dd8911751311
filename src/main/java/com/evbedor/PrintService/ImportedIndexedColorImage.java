package com.evbedor.PrintService;

import java.io.IOException;

//---------------------------------------------------------------------
public class ImportedIndexedColorImage implements ImportedObject
{
	//-----------------------------------------------------------------
	public static final String Tag             = "ICI";
	/**
	 * Element ICI: the same attributes as CI, then a CP palette child, then the row commands in
	 * CDATA, with one palette index per pixel.
	 */
	public static final String AttributeX      = "X";
	public static final String AttributeY      = "Y";
	public static final String AttributeWidth  = "W";
	public static final String AttributeHeight = "H";
	public static final String AttributeHScale = "HS";
	public static final String AttributeVScale = "VS";
	public static final String AttributeResolution = "R";
	public static final String AttributeDirection = "D";

	//-----------------------------------------------------------------
	private double x;
	private double y;
	private int width;
	private int height;
	private int direction = 0;
	private double hScale;
	private double vScale;
	private double resolution;
	
	// color palette
	private ImportedColorPalette palette;

	// raster data: palette index of each pixel
	private byte[] indices;
	
	//-----------------------------------------------------------------
	// previous row
    private byte[] previousRow;
    // pending commands
    private int pendingRepeat;

	//-----------------------------------------------------------------
	public ImportedIndexedColorImage(double x, double y, int width, int height, double hScale, double vScale, double resolution)
	{
		// Each image owns its palette; setRasterData refills it.
		this.palette = new ImportedColorPalette();
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.hScale = hScale;
		this.vScale = vScale;
		this.resolution = resolution;
	}
	
	//-----------------------------------------------------------------
    // getters/setters
	public double getX() { return x; }
	public void setX(double x) { this.x = x; }
	public double getY() { return y; }
	public void setY(double y) { this.y = y; }
	public int getWidth() { return width; }
	public void setWidth(int width) { this.width = width; }
	public int getHeight() { return height; }
	public void setHeight(int height) { this.height = height; }
	public int getDirection() { return direction; }
	public double getHScale() { return hScale; }
	public void setHScale(double value) { this.hScale = value; }
	public double getVScale() { return vScale; }
	public void setVScale(double value) { this.vScale = value; }
	public void setDirection(int direction) { this.direction = direction; }
	public double getResolution() { return resolution; }
	public void setResolution(double resolution) { this.resolution = resolution; }

	//-----------------------------------------------------------------
	@Override
    public void output(XMLOutputter o) throws IOException
    {
    	o.writeStartElement(Tag);
    	o.writeAttribute(AttributeX, FormattingHelper.NumericToString(x, 1));
    	o.writeAttribute(AttributeY, FormattingHelper.NumericToString(y, 1));
    	o.writeAttribute(AttributeWidth, FormattingHelper.NumericToString(width));
    	o.writeAttribute(AttributeHeight, FormattingHelper.NumericToString(height));
    	o.writeAttribute(AttributeHScale, FormattingHelper.NumericToString(this.hScale, 8));
    	o.writeAttribute(AttributeVScale, FormattingHelper.NumericToString(this.vScale, 8));
    	o.writeAttribute(AttributeResolution, FormattingHelper.NumericToString(this.resolution));
		if (this.direction > 0)
		    o.writeAttribute(AttributeDirection, FormattingHelper.NumericToString(this.direction));
    	// color palette
		this.palette.output(o);
		// calculate pixel data
		String s = EncodeRasterData();
        // The palette element is written before this text, so it comes ahead of the indices that
        // refer to it.
        o.writeCData(s);
        o.writeEndElement();
    }
	
    //-----------------------------------------------------------------
    /**
     * Map image colors to palette indices and collect the palette.
     * @param data - array of colors for image.
     */
	public void setRasterData(int[] data)
	{
		// collect all colors
		this.indices = new byte[data.length];
		// The palette holds at most 256 colors in order of first appearance; colors after the
		// 256th distinct one map to index 0. Red, blue, red gives palette [red, blue] and indices
		// 0, 1, 0. Indices 128 to 255 are stored as negative bytes.
		int[] colors = new int[256];
		int count = 0;
		int index = 0;
		for (int i = 0; i < data.length; i++)
		{
            int color = data[i];
            // lookup color
            int x = 0;
            while(x < count && x < 256 && color != colors[x]) x++;
            // new color, if the palette is not full
            if (x >= count && x < 256)
            {
            	colors[x] = color;
            	count++;
            }
            // map index to color
            this.indices[index++] = (byte)((x < count) ? x : 0);
		}
		// Only the first count slots are copied into the palette.
		this.palette.setPaletteData(colors, count);
	}
	
	//-----------------------------------------------------------------
	protected String EncodeRasterData()
	{
        // reset
		previousRow = null;
	    // State is reset on each call, so repeated output gives the same text.
	    pendingRepeat = 0;

	    StringBuffer text = new StringBuffer();
	    // One index byte per pixel, so a row is width bytes.
	    int rowBytes = this.width;
        // process each row
        int offset = 0;
		for (int y = 0; y < this.height; y++)
		{
	        String s = encodeSegment(offset, rowBytes);
			text.append(s);
            offset += rowBytes;
		}
		// remaining repeats
		if ((previousRow != null) && (pendingRepeat > 0))
		{
			// Rows at the end of the image that repeat the last written row still need their R
			// count.
			text.append("R" + String.valueOf(pendingRepeat));
			pendingRepeat = 0;
		}
		return text.toString();
	}

    //-----------------------------------------------------------------
    private String encodeSegment(int offset, int length)
    {
    	// There is no white or zero shortcut here. Only a repeat of the previous row is counted,
    	// and such a row returns empty text without being saved again.
    	StringBuffer text = new StringBuffer();
		// Special case: see if this row is the same as the last
		if (previousRow != null)
		{
        	int i = 0;
        	while(i < length && indices[offset + i] == previousRow[i])
        		i++;
    		if (i >= length)
    		{
				this.pendingRepeat++;
				return "";
    		}
		}
		
        
		// flush pending repeat
        if (pendingRepeat > 0)
        {
        	// The pending count goes out before this row's command, so it applies to the rows
        	// before it.
        	text.append("R" + String.valueOf(pendingRepeat));
        	pendingRepeat = 0;
        }

		// encode
        switch (chooseMode(offset, length))
        {
        	case 1:
        		// all same color, produce "Y" escaped value, specifying the index of the color.
        		StringBuffer single = new StringBuffer("Y");
        		// Mode 1: every index in the row is the same, so one index stands for the row.
        		single.append(FormattingHelper.formatAsHex(indices[offset]));
        		text.append(single);
        		break;
        	case 2:
        		// run-length
        		text.append(encodeRle(offset, length));
        		break;
        	case 3:
        		// back reference to previous row
        		text.append(encodeBackref(offset, length));
        		break;
        	default:
        		// raw
	            text.append(encodeRaw(offset, length));
        		break;
	    }
	        
	    // save current row for next
		saveRow(offset, length);
		// done
		return text.toString();
    }

    //-----------------------------------------------------------------
    private void saveRow(int offset, int length)
    {
    	// Allocated once per pass; every row is width bytes long.
    	if (previousRow == null)
    	{
          	previousRow = new byte[length];
    	}
    	int i = 0;
    	while (i < length)
    	{
    		previousRow[i] = indices[offset + i];
    		i++;
    	}
    }

    //-----------------------------------------------------------------
    // returns 0 = raw, 1 = single value, 2 = run-length, 3 = back reference
    private int chooseMode(int offset, int length)
    {
    	// Same rule as the color image: all equal gives Y, fewer than a third changed gives W,
    	// repeat above half gives T, otherwise X. A 30-pixel row uses W when at most 9 indices
    	// differ.
    	int mode = 0;

        // Heuristic: if all bytes are the same, use a single value;
		byte testByte = 0;
		int diff = 0;
		int repeat = 1;
		boolean havePrevious = (previousRow != null);
        for (int i = 0; i < length; i++)
        {
            byte b = indices[offset + i];
            if (havePrevious && previousRow[i] != b)
            	diff++;
            if (i > 0 && b == testByte)
            	repeat++;
            testByte = b;
        }
        if (repeat >= length)	// same byte
        	mode = 1;
        else if (havePrevious && diff < length / 3)
        	mode = 3;
        else if (repeat > length / 2)
        	mode = 2;
        return mode;
    }

    //-----------------------------------------------------------------
    private StringBuffer encodeRaw(int offset, int length)
    {
        // No trailing trim here; all width indices are written.
        StringBuffer text = new StringBuffer("X");
        for (int x = 0; x < length; x++)
        {
            text.append(FormattingHelper.formatAsHex(this.indices[offset + x]));
        }
        return text;
    }

    //-----------------------------------------------------------------
    private StringBuffer encodeRle(int offset, int length)
    {
        // Escape code is followed by either:
        // 1. a) A count of 0 to 127, followed by count + 1 bytes
        //    b) A count of 1 to 128, followed by a single (different) byte to be repeated
        StringBuffer text = new StringBuffer("T");
		// Block format as in the color image: count - 1 then literal bytes, or 257 - count then
		// one repeated byte, with count at most 128. The whole row is encoded, with no trailing
		// trim.
		boolean inKnownRun = false;
        int runStartIndex = 0;
        
        int i = 1;
        while (i < length)
        {
            byte b = indices[offset + i];
            byte b1 = indices[offset + i-1];

	        // Stop a run
            if (inKnownRun)
            {
                if (b != b1)	// different color from prev: end of known run
                {
                    int runLength = i - runStartIndex;

                    // Emit it
                    for (int blockStartIndex = 0; blockStartIndex < runLength; blockStartIndex += 128)
                    {
                        int blockSize =
                        	(runLength - blockStartIndex <= 128)
                            ? (runLength - blockStartIndex)		// remaining bytes
                            : 128;		// max block

                        // format of the block:
                        text.append(FormattingHelper.formatAsHex((byte)(257 - blockSize)));
                        text.append(FormattingHelper.formatAsHex(b1));
                    }
                    inKnownRun = false;
    	            runStartIndex = i;
                }
            }
            //  Start a run?
            else if (b == b1)
            {
                // Bytes from runStartIndex to i - 2 are literal; i - 1 begins the run.
                int runLength = i - runStartIndex - 1;

                // Emit an unknown run
                for (int blockStartIndex = 0; blockStartIndex < runLength; blockStartIndex += 128)
                {
                   	int blockSize =
                		(runLength - blockStartIndex <= 128)
                        ? (runLength - blockStartIndex)
                        : 128;

                    // format of a block: length followed by that number of bytes
                    text.append(FormattingHelper.formatAsHex((byte)(blockSize - 1)));
                    // append actual data
                    for (int x = 0; x < blockSize; x++)
                        text.append(FormattingHelper.formatAsHex(indices[offset + runStartIndex + x]));
                    runStartIndex += blockSize;
                }
                inKnownRun = true;
                runStartIndex = i - 1;
            }

            i++;
        }

        // Finish final run
        if (inKnownRun)
        {
            // An open run ends at the end of the row.
            int runLength = length - runStartIndex;
            for (int blockStartIndex = 0; blockStartIndex < runLength; blockStartIndex += 128)
            {
                int blockSize =
                	(runLength - blockStartIndex <= 128)
                    ? (runLength - blockStartIndex)
                    : 128;
                // format of the block:
                text.append(FormattingHelper.formatAsHex((byte)(257 - blockSize)));
                text.append(FormattingHelper.formatAsHex(indices[offset + runStartIndex]));
            }
        }
        else
        {
        	//Now ends the encoded string with a encoded raw prefix (the only way to 
			// specify the end of the data...).
            int runLength = length - runStartIndex;
            // Leftover bytes, or the whole row when no run was found, go out as literal blocks.
            for (int blockStartIndex = 0; blockStartIndex < runLength; blockStartIndex += 128)
            {
                int blockSize =
                	(runLength - blockStartIndex <= 128)
                    ? (runLength - blockStartIndex)
                    : 128;

                // format of a block: length followed by that number of bytes
                text.append(FormattingHelper.formatAsHex((byte)(blockSize - 1)));
                // append actual data
                for (int x = 0; x < blockSize && x < runLength; x++)
                    text.append(FormattingHelper.formatAsHex(indices[offset + runStartIndex + x]));
                runStartIndex += blockSize;
            }
        }

        return text;
    }

    //-----------------------------------------------------------------
    private StringBuffer encodeBackref(int offset, int length)
    {
        // Escape code arguments:
        // 1. Number of data bytes to follow (1-8)
        // 2. Number of pixels to skip  (0 - 30 or null-terminated - push count of 31 bytes)
        // 3. Data bytes

        // Encode the row as differences from the previous row
        StringBuffer text = new StringBuffer("W");
        // Each entry is a header (count - 1) << 5 | skip, then skip extension bytes once skip
        // reaches 31, then count indices from this row, with count from 1 to 8. Unchanged indices
        // at the end of the row write nothing.
        int unmatchedStartIndex = 0;
        int index = 0;
        boolean lastByteMatched = false;
        int lastMatchIndex = 0;

        while (index < length)
        {
        	// "If the last byte was the same as the previous row"
        	if (lastByteMatched)
        	{
            	// "If this byte is no longer the same as the previous row"
				if (indices[offset + index] != previousRow[index])
                {
                	// "Mark the start of a new unmatched segment before the current byte"
	        		unmatchedStartIndex = index; //We want the char to be a start matching char.
	        	    lastByteMatched = false;
            	}
        	}
        	else	// "If the last byte was not the same as the previous row"
        	{
            	// "If this byte now matches the previous row but didn't before"
    	        if (indices[offset + index] == previousRow[index])
                {
                	// "Mark the end of the unmatched segment"
                    // "If we had some unencoded bytes to write"
                    int unmatchedLength = index - unmatchedStartIndex;
                    int unmatchedSections = unmatchedLength;
                    // skip count applies only to the first section
                    int startSkips = (unmatchedStartIndex - lastMatchIndex);
                    // un-matched: encode raw bytes

                    // Enforce the maximum data count in each Escape
                    while ((unmatchedSections > 0))
                    {
                        int unmatchedBytes = 8;
                        if (unmatchedSections < unmatchedBytes)
                            unmatchedBytes = unmatchedSections;
                        unmatchedSections -= unmatchedBytes;

                        // unmatched = number bytes follows
						int skips = (startSkips <= 31) ? startSkips : 31;
						startSkips -= skips;
						byte ub = (byte)(((unmatchedBytes - 1) << 5) | skips);
                        // append unmatched data
                        text.append(FormattingHelper.formatAsHex(ub));
						// encode offset by unmatched segment
                        if (skips == 31)
						{
							// Extension bytes carry the skip beyond 31 in steps of up to 255 and
							// end at the first byte below 255. Skip 300 gives low bits 31, then
							// ff, then 0e.
							int sk = 0;
							do 
							{
								sk = (startSkips < 255) ? startSkips : 255;
								startSkips -= sk;
								text.append(FormattingHelper.formatAsHex((byte)sk));
							} 
							while (sk == 255);
						}
						for (int x = 0; x < unmatchedBytes; x++)
                            text.append(FormattingHelper.formatAsHex(indices[offset + unmatchedStartIndex + x]));
                        unmatchedStartIndex += unmatchedBytes;
                        // Later entries of the same changed stretch skip zero.
                        startSkips = 0;
                    }
            		// "Mark the start of a new matched segment before the current byte"
		            lastMatchIndex = index;
		            lastByteMatched = true;
            	}
        	}
    		index++;
		}
        
        // Write out any final unmatched segment
        if (!lastByteMatched)
        {
            // A changed stretch that reaches the end of the row is written here.
            int unmatchedLength = index - unmatchedStartIndex;
            int unmatchedSections = unmatchedLength;
            // skip count applies only to the first section
            int startSkips = (unmatchedStartIndex - lastMatchIndex);
            // un-matched: encode raw bytes
            // Enforce the maximum data count in each Escape
            while ((unmatchedSections > 0))
            {
                int unmatchedBytes = 8;
                if (unmatchedSections < unmatchedBytes)
                    unmatchedBytes = unmatchedSections;
                unmatchedSections -= unmatchedBytes;

                // unmatched = number bytes follows
				int skips = (startSkips <= 31) ? startSkips : 31;
				startSkips -= skips;
				byte ub = (byte)(((unmatchedBytes - 1) << 5) | skips);
                // append unmatched data
                text.append(FormattingHelper.formatAsHex(ub));
				// encoded offset by unmatched segment
                if (skips == 31)
				{
					int sk = 0;
					do 
					{
						sk = (startSkips < 255) ? startSkips : 255;
						startSkips -= sk;
						text.append(FormattingHelper.formatAsHex((byte)sk));
					} 
					while (sk == 255);
				}
                for (int x = 0; x < unmatchedBytes; x++)
                	text.append(FormattingHelper.formatAsHex(indices[offset + unmatchedStartIndex + x]));
                unmatchedStartIndex += unmatchedBytes;
                startSkips = 0;
            }
        }
		return text;
	}

}
