package com.evbedor.PrintService;

import java.io.IOException;

//---------------------------------------------------------------------
public class ImportedColorImage implements ImportedObject
{
	//-----------------------------------------------------------------
	public static final String Tag             = "CI";
	/**
	 * Element CI: attributes X, Y, W, H, HS, VS, R and an optional D, then the row commands as
	 * CDATA text.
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
	/**
	 * Written as the D attribute only when greater than zero, so zero and negative values leave it
	 * out.
	 */
	private int direction = 0;
	private double hScale;
	private double vScale;
	private double resolution;

    // raster data: each pixel: Alpha[1], Red[1], Green[1], Blue[1]
	private byte[] rasterData;
	
	//-----------------------------------------------------------------
	// previous row
    private byte[] previousRow;
    // pending commands
    private int pendingK;
    /**
     * At most one of pendingK, pendingS and pendingR is non-zero at any time, because each row
     * kind flushes the other two before counting itself.
     */
    private int pendingS;
    private int pendingR;

	//-----------------------------------------------------------------
	public ImportedColorImage(double x, double y, int width, int height, double hScale, double vScale, double resolution)
	{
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
    	// Precondition: setRasterData must have been called with at least width * height colors,
    	// since rows are read from rasterData by width and height alone.
    	o.writeStartElement(Tag);
    	o.writeAttribute(AttributeX, FormattingHelper.NumericToString(x, 1));
    	o.writeAttribute(AttributeY, FormattingHelper.NumericToString(y, 1));
    	o.writeAttribute(AttributeWidth, FormattingHelper.NumericToString(width));
    	o.writeAttribute(AttributeHeight, FormattingHelper.NumericToString(height));
    	o.writeAttribute(AttributeHScale, FormattingHelper.NumericToString(this.hScale, 2));
    	o.writeAttribute(AttributeVScale, FormattingHelper.NumericToString(this.vScale, 2));
    	o.writeAttribute(AttributeResolution, FormattingHelper.NumericToString(this.resolution));
		if (this.direction > 0)
	    	o.writeAttribute(AttributeDirection, FormattingHelper.NumericToString(this.direction));

		// calculate pixel data
		previousRow = null;
		// Encoder state is reset on each call, so calling output twice writes the same text.
		pendingK = 0;
		pendingS = 0;
		pendingR = 0;

	    // Four bytes per pixel, so width 100 gives 400 bytes per row.
	    int rowBytes = width * 4;
        // process each row
        int offset = 0;
        StringBuffer text = new StringBuffer();
		for (int y = 0; y < this.height; y++)
		{
	        String s = encodeSegment(offset, rowBytes);
			text.append(s);
            offset += rowBytes;
		}
		// flush pending
        flushK(text);
        flushS(text);
        flushR(text);
        o.writeCData(text.toString());

        o.writeEndElement();
    }
	
    //-----------------------------------------------------------------
	public void setRasterData(int[] data)
	{
		// Each int becomes four bytes, high byte first; 0xFF102030 becomes FF 10 20 30.
		this.rasterData = new byte[data.length * Integer.BYTES];
		// convert array of colors to bytes, high byte first
        int pos = 0;
        for (int i = 0; i < data.length; i++)
        {
            int color = data[i];
            this.rasterData[pos++] = (byte)(color >> 24);
            this.rasterData[pos++] = (byte)(color >> 16);
            this.rasterData[pos++] = (byte)(color >> 8);
            this.rasterData[pos++] = (byte)color;
        }
	}
	
	//-----------------------------------------------------------------
    private void flushK(StringBuffer text)
    {
		// Writes the count of all-white rows as K plus the decimal count, e.g. K3, then clears it;
		// a zero count writes nothing.
		if (pendingK > 0)
		{
			text.append("K" + String.valueOf(pendingK));
			pendingK = 0;
		}
    }
    
	//-----------------------------------------------------------------
    private void flushS(StringBuffer text)
    {
		// Writes the count of all-zero rows as S plus the decimal count, then clears it; a zero
		// count writes nothing.
		if (pendingS > 0)
		{
			text.append("S" + String.valueOf(pendingS));
			pendingS = 0;
		}
    }

	//-----------------------------------------------------------------
    private void flushR(StringBuffer text)
    {
		// Writes the count of rows equal to the previous row as R plus the decimal count, then
		// clears it; a zero count writes nothing.
		if (pendingR > 0)
		{
			text.append("R" + String.valueOf(pendingR));
			pendingR = 0;
		}
    }

    //-----------------------------------------------------------------
	// encode one row of color pixels
    private String encodeSegment(int offset, int length)
    {
    	// Returns the text for one row, which is empty when the row only adds to a pending count.
    	// Checks run white, zero, then repeat, so a white row that repeats the previous one counts
    	// as K, not R.
    	StringBuffer text = new StringBuffer();

    	// check if all white
    	int i = 0;
    	// White means every byte is 0xFF, alpha included.
    	while(i < length && rasterData[offset + i] == (byte)0xFF)
    		i++;
    	if (i >= length)
    	{
    		// skip white
    		flushS(text);
    		flushR(text);
    		pendingK++;
  			// Saved although nothing is written, so the next row can be compared with it.
  			saveRow(offset, length);
    		return text.toString();
    	}
    	
    	// check all black
    	i = 0;
    	// Zero means every byte is 0, alpha included.
    	while(i < length && rasterData[offset + i] == 0)
    		i++;
    	if (i >= length)
    	{
    		// skip black
    		flushK(text);
    		flushR(text);
    		pendingS++;
  			saveRow(offset, length);
    		return text.toString();
    	}
		
		// repeat previous
		if (previousRow != null)
		{
	    	i = 0;
	    	while(i < length && rasterData[offset + i] == previousRow[i])
	    		i++;
			if (i >= length)
			{
	    		flushK(text);
	    		flushS(text);
				// The saved row already equals this one, so it is not saved again.
				this.pendingR++;
				return text.toString();
			}
		}

		// encode
		flushK(text);
		// Pending counts go out before this row's own command, so they apply to the rows before
		// it.
		flushS(text);
		flushR(text);
        switch (chooseMode(offset, length))
        {
        	case 1:
        		// single value
        		StringBuffer single = new StringBuffer("Y");
        		// Mode 1 means every byte of the row is equal, so one byte stands for the whole
        		// row, e.g. Y80.
        		single.append(toHex(rasterData[offset]));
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
    	// Allocated once per output pass; every row has the same length, so the buffer is reused.
    	if (previousRow == null)
    	{
          	previousRow = new byte[length];
    	}
    	int i = 0;
    	while (i < length)
    	{
    		previousRow[i] = rasterData[offset + i];
    		i++;
    	}
    }

    //-----------------------------------------------------------------
    // returns 0 = raw, 1 = single value, 2 = run-length, 3 = back reference
    private int chooseMode(int offset, int length)
    {
    	// repeat counts adjacent equal byte pairs plus one, not the longest run; diff counts bytes
    	// that differ from the previous row. A 40-byte row picks W when fewer than 13 bytes
    	// differ, and T when repeat exceeds 20.
    	int mode = 0;

        // Heuristic: if all bytes are the same, use a single value;
		byte testByte = 0;
		int diff = 0;
		int repeat = 1;
		boolean havePrevious = (previousRow != null);
        for (int i = 0; i < length; i++)
        {
            byte b = rasterData[offset + i];
            if (havePrevious && previousRow[i] != b)
            	diff++;
            if (i > 0 && b == testByte)
            	repeat++;
            testByte = b;
        }
        // Reached only when every adjacent pair matches, so all bytes are the same. Y is tested
        // before W, and W before T.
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
        // Trailing 0xFF bytes are dropped, but byte 0 is always written. AA BB FF FF is written as
        // Xaabb.
        StringBuffer text = new StringBuffer("X");
        int i = length - 1;
        while (i > 0 && rasterData[offset + i] == (byte)0xFF)
        	i--;
        for (int x = 0; x <= i; x++)
        {
            text.append(toHex(this.rasterData[offset + x]));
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
		// Literal blocks are count - 1 followed by the bytes. Repeat blocks are 257 - count
		// followed by the byte, e.g. ff for 2 copies and 81 for 128. A block holds at most 128
		// bytes.
		boolean inKnownRun = false;
        int runStartIndex = 0;

        // check for trailing white
        int last = length - 1;
        // Trailing 0xFF bytes are not encoded; last ends just after the final other byte and is at
        // least 1.
        while (last > 0 && rasterData[offset + last] == (byte)0xFF)
        	last--;
        last++;
        
        int i = 1;
        while (i < last)
        {
            byte b = rasterData[offset + i];
            byte b1 = rasterData[offset + i-1];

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
                        text.append(toHex((byte)(257 - blockSize)));
                        text.append(toHex(b1));
                    }
                    inKnownRun = false;
    	            runStartIndex = i;
                }
            }
            //  Start a run?
            else if (b == b1)
            {
                // Bytes from runStartIndex up to i - 2 are literal; byte i - 1 starts the run.
                int runLength = i - runStartIndex - 1;

                // Emit an unknown run
                for (int blockStartIndex = 0; blockStartIndex < runLength; blockStartIndex += 128)
                {
                   	int blockSize =
                		(runLength - blockStartIndex <= 128)
                        ? (runLength - blockStartIndex)
                        : 128;

                    // format of a block: length followed by that number of bytes
                    text.append(toHex((byte)(blockSize - 1)));
                    // append actual data
                    for (int x = 0; x < blockSize; x++)
                        text.append(toHex(rasterData[offset + runStartIndex + x]));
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
            // A run still open reaches up to last.
            int runLength = last - runStartIndex;
            for (int blockStartIndex = 0; blockStartIndex < runLength; blockStartIndex += 128)
            {
                int blockSize =
                	(runLength - blockStartIndex <= 128)
                    ? (runLength - blockStartIndex)
                    : 128;
                // format of the block:
                text.append(toHex((byte)(257 - blockSize)));
                text.append(toHex(rasterData[offset + runStartIndex]));
            }
        }
        else
        {
        	//Now ends the encoded string with a encoded raw prefix (the only way to 
			// specify the end of the data...).
            int runLength = last - runStartIndex;
            // Bytes left after the final run, or the whole row when no run was found, are written
            // as literal blocks.
            for (int blockStartIndex = 0; blockStartIndex < runLength; blockStartIndex += 128)
            {
                int blockSize =
                	(runLength - blockStartIndex <= 128)
                    ? (runLength - blockStartIndex)
                    : 128;

                // format of a block: length followed by that number of bytes
                text.append(toHex((byte)(blockSize - 1)));
                // append actual data
                for (int x = 0; x < blockSize && x < runLength; x++)
                    text.append(toHex(rasterData[offset + runStartIndex + x]));
                runStartIndex += blockSize;
            }
        }
        return text;
    }

    //-----------------------------------------------------------------
    private StringBuffer encodeBackref(int start, int length)
    {
        // Escape code arguments:
        // 1. Number of data bytes to follow (1-8)
        // 2. Number of pixels to skip  (0 - 30 or null-terminated - push count of 31 bytes)
        // 3. Data bytes

        // Encode the row as differences from the previous row
        StringBuffer text = new StringBuffer("W");
        // Each entry is a header byte, (count - 1) << 5 | skip, then optional skip extension
        // bytes, then count bytes from this row, with count from 1 to 8. skip is the number of
        // bytes unchanged from the previous row since the last entry. Matching bytes at the end of
        // the row write nothing.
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
				if (rasterData[start + index] != previousRow[index])
                {
                	// "Mark the start of a new unmatched segment before the current byte"
	        		unmatchedStartIndex = index; //We want the char to be a start matching char.
	        	    lastByteMatched = false;
            	}
        	}
        	else	// "If the last byte was not the same as the previous row"
        	{
            	// "If this byte now matches the previous row but didn't before"
    	        if (rasterData[start + index] == previousRow[index])
                {
                	// "Mark the end of the unmatched segment"
                    // "If we had some unencoded bytes to write"
                    int unmatchedLength = index - unmatchedStartIndex;
                    // Ten changed bytes after three unchanged ones give header e3 with 8 bytes,
                    // then 20 with 2 bytes.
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
                        text.append(toHex(ub));
						// encode offset by unmatched segment
                        if (skips == 31)
						{
							// A skip of 31 or more sets all five low bits. The skip then continues
							// in extra bytes of up to 255 each, ending at the first byte below
							// 255. Skip 40 gives low bits 31, then 09; skip 31 gives low bits 31,
							// then 00.
							int sk = 0;
							do 
							{
								sk = (startSkips < 255) ? startSkips : 255;
								startSkips -= sk;
								text.append(toHex((byte)sk));
							} 
							while (sk == 255);
						}
						for (int x = 0; x < unmatchedBytes; x++)
                            text.append(toHex(rasterData[start + unmatchedStartIndex + x]));
                        unmatchedStartIndex += unmatchedBytes;
                        // Only the first entry of a changed stretch carries the skip; later ones
                        // skip zero.
                        startSkips = 0;
                    }
            		// "Mark the start of a new matched segment before the current byte"
		            lastMatchIndex = index;
		            // Skips for the next entry are counted from this index.
		            lastByteMatched = true;
            	}
        	}
    		index++;
		}
        
        // Write out any final unmatched segment
        if (!lastByteMatched)
        {
            // The loop writes a changed stretch only once a matching byte ends it, so a stretch
            // reaching the end of the row is written here.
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
                text.append(toHex(ub));
				// encoded offset by unmatched segment
                if (skips == 31)
				{
					int sk = 0;
					do 
					{
						sk = (startSkips < 255) ? startSkips : 255;
						startSkips -= sk;
						text.append(toHex((byte)sk));
					} 
					while (sk == 255);
				}
                for (int x = 0; x < unmatchedBytes; x++)
                	text.append(toHex(rasterData[start + unmatchedStartIndex + x]));
                unmatchedStartIndex += unmatchedBytes;
                startSkips = 0;
            }
        }
		return text;
    }

    //-----------------------------------------------------------------
    private static String toHex(byte b)
    {
    	// Always two lowercase hex digits: -1 gives ff and 5 gives 05.
    	String s = Integer.toHexString(b & 0xFF);
    	if (s.length() > 1)
        	return s;
	    return "0" + s.charAt(0);
    }

}
