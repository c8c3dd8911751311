/*
 * Holds a page's number and size, with sizes taken as dots and stored unchanged, and writes them
 * as attributes of a page element. output opens that element and leaves it open.
 */
package com.evbedor.PrintService;

import java.io.IOException;

//---------------------------------------------------------------------
public class ImportedPage 
{
	//-----------------------------------------------------------------
	public static final String Tag             = "P";
	public static final String AttributeNumber = "N";
	protected static final String AttributeWidth = "W";
	protected static final String AttributeHeight = "H";
	/**
	 * The cancel attribute name is declared here, but output never writes it.
	 */
	protected static final String AttributeCancel = "C";
	
	//-----------------------------------------------------------------
	private int number;
	private double width;
	private double height;

	//-----------------------------------------------------------------
	public ImportedPage(int pageNumber, double widthDots, double heightDots)
	{
		this.number = pageNumber;
		this.width = widthDots;
		this.height = heightDots;
	}

	//-----------------------------------------------------------------
	// getters/setters
	public int getNumber() { return number; }
	public void setNumber(int number) { this.number = number; }
	
	public double getWidth() { return width; }
	public void setWidth(double width) { this.width = width; }

	public double getHeight() { return height; }
	public void setHeight(double height) { this.height = height; }

	//-----------------------------------------------------------------
	public void output(XMLOutputter o) throws IOException
    {
    	// No end element is written, so whatever the caller writes to o next nests inside this
    	// page until the caller closes it.
    	o.writeStartElement(Tag);
    	o.writeAttribute(AttributeNumber, FormattingHelper.NumericToString(this.number));
    	// Width and height use the two-argument formatter with 1, unlike the page number.
    	o.writeAttribute(AttributeWidth, FormattingHelper.NumericToString(this.width, 1));
    	o.writeAttribute(AttributeHeight, FormattingHelper.NumericToString(this.height, 1));
    }

}
