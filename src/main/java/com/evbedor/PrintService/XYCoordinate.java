package com.evbedor.PrintService;

/**
 * A point on the page, in the tenths of a user unit that eFORMzGraphics records.
 */
public class XYCoordinate
{
	private double x;
	private double y;

	public XYCoordinate(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}
}
