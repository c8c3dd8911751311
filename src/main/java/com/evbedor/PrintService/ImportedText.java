/*
 * Holds a piece of text with its position, direction, color, font and underline settings, and
 * writes it as one element whose body is the text. Fields start at defaults and are changed
 * through setters before output is called. The defaults are black, direction 0, font height 0, the
 * default underline style, and 7.2 for underline thickness and offset. output writes the position,
 * font name and height, then the text as CDATA, and adds color and direction only when they differ
 * from their defaults.
 */
package com.evbedor.PrintService;

import java.awt.Color;
import java.io.IOException;

public class ImportedText implements ImportedObject {
	public final static String Tag = "T";
	public final static String AttributeX = "X";
	public final static String AttributeY = "Y";
	public final static String AttributeDirection = "D";
	public final static String AttributeColor = "C";
	public final static String AttributeFontName = "FN";
	public final static String AttributeFontHeight = "FH";
	public final static String AttributeUnderline = "U";
	public final static String AttributeUnderlineThickness = "UT";
	public final static String AttributeUnderlineOffset = "UO";
	
	private double x;

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	private double y;
	
	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	private int direction = 0;
	
	public int getDirection() {
		return direction;
	}


	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * Built from black's RGB value, so it equals Color.black and output omits the color attribute
	 * until a different color is set.
	 */
	private Color color = new Color(Color.BLACK.getRGB());
	
	public Color getColor() {
		return color;
	}


	public void setColor(Color color) {
		this.color = color;
	}

	private String fontName;
	
	public String getFontName() {
		return fontName;
	}


	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	private double fontHeight = 0;

	public double getFontHeight() {
		return fontHeight;
	}


	public void setFontHeight(double fontHeight) {
		this.fontHeight = fontHeight;
	}

	private String text;
	
	public String getText() {
		return text;
	}


	public void setText(String text) {
		this.text = text;
	}

	private UnderlineStyle underline = UnderlineStyle.DefaultValue();
	
	public UnderlineStyle getUnderline() {
		return underline;
	}


	public void setUnderline(UnderlineStyle underline) {
		this.underline = underline;
	}

	private double underlineThickness = 7.2;

	public double getUnderlineThickness() {
		return underlineThickness;
	}

	public void setUnderlineThickness(double underlineThickness) {
		this.underlineThickness = underlineThickness;
	}

	private double underlineOffset = 7.2;

	public double getUnderlineOffset() {
		return underlineOffset;
	}

	public void setUnderlineOffset(double underlineOffset) {
		this.underlineOffset = underlineOffset;
	}


	@Override
	public void output(XMLOutputter writer) throws IOException {
		writer.writeStartElement(Tag);
		writer.writeAttribute(AttributeX, FormattingHelper.NumericToString(x, 1));
		writer.writeAttribute(AttributeY, FormattingHelper.NumericToString(y, 1));
		// A null or black color writes nothing, so the default color never appears as an
		// attribute.
		if(color!=null && !color.equals(Color.black)){
			writer.writeAttribute(AttributeColor,FormattingHelper.NumericToString(color.getRGB()));
		}	
		// Only a positive direction is written, so both the default 0 and any negative value are
		// omitted.
		if(direction>0){
			writer.writeAttribute(AttributeDirection, FormattingHelper.NumericToString(direction));
		}
		writer.writeAttribute(AttributeFontName, fontName);
		writer.writeAttribute(AttributeFontHeight,FormattingHelper.NumericToString(fontHeight, 2));
		// The text goes in after every attribute, because attributes must precede element content
		// in XML; it is wrapped as CDATA so markup characters in it need no escaping.
		writer.writeCData(text);
		writer.writeEndElement();
	}
	
}
