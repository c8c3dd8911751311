/*
 * Holds a rectangle's position, size, outline and fill settings and writes them as one element
 * through an XMLOutputter. The constructor sets every field at once, and the setters can change
 * any of them before output is called. Position and size are always written. Outline thickness,
 * arc radii and the two colors are added only when they are positive or non-null, so a zero value
 * or a null color leaves its attribute out entirely.
 */
package com.evbedor.PrintService;

import java.awt.Color;
import java.io.IOException;

public class ImportedRectangle implements ImportedObject{
	/**
	 * These strings are the element and attribute names that output writes, so anything reading
	 * the output must match them exactly.
	 */
	public final static String Tag = "R";
	public final static String AttributeX = "X";
	public final static String AttributeY = "Y";
	public final static String AttributeWidth = "W";
	public final static String AttributeHeight = "H";
	public final static String AttributeLineThickness = "T";
	public final static String AttributeLineColor = "LC";
	public final static String AttributeHArcRadius = "HA";
	public final static String AttributeVArcRadius = "VA";
	public final static String AttributeFillColor = "FC";
	
	public ImportedRectangle(double x, double y, double width, double height, double lineThickness, Color lineColor, 
			double hArcRadius, double vArcRadius, Color fillColor){
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.lineThickness = lineThickness;
		this.lineColor = lineColor;
		this.hArcRadius = hArcRadius;
		this.vArcRadius = vArcRadius;
		this.fillColor = fillColor;
	}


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

	private double width;

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	private double height;

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	private double lineThickness;

	public double getLineThickness() {
		return lineThickness;
	}

	public void setLineThickness(double lineThickness) {
		this.lineThickness = lineThickness;
	}

	private Color lineColor;

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	private double hArcRadius;

	public double getHArcRadius() {
		return hArcRadius;
	}

	public void setHArcRadius(double hArcRadius) {
		this.hArcRadius = hArcRadius;
	}

	private double vArcRadius;

	public double getVArcRadius() {
		return vArcRadius;
	}

	public void setVArcRadius(double vArcRadius) {
		this.vArcRadius = vArcRadius;
	}

	private Color fillColor;

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	
	
	@Override
	public void output(XMLOutputter writer) throws IOException{
		writer.writeStartElement(Tag);
		writer.writeAttribute(AttributeX, FormattingHelper.NumericToString(x, 1));
		writer.writeAttribute(AttributeY, FormattingHelper.NumericToString(y, 1));
		writer.writeAttribute(AttributeWidth, FormattingHelper.NumericToString(width, 1));
		writer.writeAttribute(AttributeHeight, FormattingHelper.NumericToString(height, 1));
		// A thickness of zero or below omits the attribute instead of writing 0, so a rectangle
		// without an outline carries no T attribute at all.
		if(lineThickness > 0){
			writer.writeAttribute(AttributeLineThickness, FormattingHelper.NumericToString(lineThickness, 1));
		}
		if(lineColor != null){
			// getRGB packs alpha, red, green and blue into one int, so opaque black is written
			// from the value -16777216.
			writer.writeAttribute(AttributeLineColor,FormattingHelper.NumericToString(lineColor.getRGB()));
		}
		// Each radius is written only when it is positive, so a square-cornered rectangle with
		// both radii at 0 carries neither HA nor VA.
		if(hArcRadius > 0){
			writer.writeAttribute(AttributeHArcRadius, FormattingHelper.NumericToString(hArcRadius,1));
		}
		if(vArcRadius > 0){
			writer.writeAttribute(AttributeVArcRadius, FormattingHelper.NumericToString(vArcRadius,1));
		}
		// A null fill color omits FC, which lets an unfilled rectangle be told apart from one
		// filled with any real color.
		if(fillColor != null){
			writer.writeAttribute(AttributeFillColor, FormattingHelper.NumericToString(fillColor.getRGB()));
		}
		writer.writeEndElement();
	}
}
