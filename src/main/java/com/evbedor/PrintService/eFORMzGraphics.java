/*
 * Records Java2D drawing calls as a list of page objects instead of painting pixels. A Graphics2D
 * taken from a 1x1 binary image holds all state (transform, colors, font, stroke, clip, hints).
 * Setters and getters forward to it, and the drawing methods read its transform and colors to
 * append ImportedRectangle, ImportedText, ImportedColorImage or ImportedIndexedColorImage objects
 * with coordinates multiplied by ten. Instances made by create() copy that state but share one
 * list, so all output collects in call order. Rotation is followed in quarter turns only, and
 * unsupported drawing calls just log a line.
 */
package com.evbedor.PrintService;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.awt.image.RenderedImage;
import java.awt.image.ReplicateScaleFilter;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each drawing entry point does one of three things: it appends to pageObjects, it returns early
 * because of an option flag, or it logs the call as unsupported. No method here paints into the
 * delegate.
 */
public class eFORMzGraphics extends Graphics2D {

	/**
	 * These option flags are read from the print service configuration when the object is built,
	 * and a flag is on only when the option value is exactly "true". omitWhiteRectangles drops
	 * filled rectangles whose color equals white, while the next three drop whole categories of
	 * output.
	 */
	private boolean omitWhiteRectangles;
	private boolean omitImages;
	private boolean omitLines;
	private boolean omitRectangles;
	/**
	 * When true, drawGlyphVector emits one text object per glyph vector, placed at the first
	 * glyph's position. When false, it emits one text object per glyph.
	 */
	private boolean consolidateGlyphs;
	private eFORMzPrintService printService;
	/**
	 * Raw list of page objects in drawing order. A root allocates it, and every graphics made by
	 * create(), directly or through another child, appends to this same list.
	 */
	private List pageObjects;
	/**
	 * Holds transform, colors, font, stroke, clip and hints. The drawing methods consult it but
	 * never draw into it.
	 */
	private Graphics2D delegate;
	/**
	 * parent, index and childCount serve only to build the label that getPath writes to the
	 * verbose log.
	 */
	private eFORMzGraphics parent;
	private int index;
	private int childCount;

	/**
	 * Builds a root with a fresh list and delegate, index 0 and no parent.
	 * getPSCfg().getOptionValue must return a non-null string for each option name, because equals
	 * is called on the result.
	 */
	public eFORMzGraphics(eFORMzPrintService ps) {
		super();
		this.printService = ps;

		this.pageObjects = new ArrayList(50);

		// The 1x1 image exists only to obtain a real Graphics2D. Its font render context is also
		// what glyphChar uses when mapping glyph codes back to characters.
		this.delegate = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY).createGraphics();

		this.omitWhiteRectangles = this.printService.getPSCfg().getOptionValue("Omit white rectangles").equals("true");
		this.omitImages = this.printService.getPSCfg().getOptionValue("Omit images").equals("true");
		this.omitLines = this.printService.getPSCfg().getOptionValue("Omit lines").equals("true");
		this.omitRectangles = this.printService.getPSCfg().getOptionValue("Omit rectangles").equals("true");
		this.consolidateGlyphs = this.printService.getPSCfg().getOptionValue("Consolidate glyphs").equals("true");

		this.index = 0;
		this.parent = null;
		this.childCount = 0;
	}

	/**
	 * Child graphics for create(). It keeps the same print service and list, and copies the
	 * delegate through the delegate's own create(), so later transform or color changes stay
	 * local. The flags are re-read from configuration rather than copied from the parent.
	 */
	private eFORMzGraphics(eFORMzGraphics p) {
		this.printService = p.printService;
		this.pageObjects = p.pageObjects;
		this.delegate = (Graphics2D) p.delegate.create();
		this.omitWhiteRectangles = this.printService.getPSCfg().getOptionValue("Omit white rectangles").equals("true");
		this.omitImages = this.printService.getPSCfg().getOptionValue("Omit images").equals("true");
		this.omitLines = this.printService.getPSCfg().getOptionValue("Omit lines").equals("true");
		this.omitRectangles = this.printService.getPSCfg().getOptionValue("Omit rectangles").equals("true");
		this.consolidateGlyphs = this.printService.getPSCfg().getOptionValue("Consolidate glyphs").equals("true");
		this.parent = p;
		// The pre-increment numbers the children of one parent from 1 in creation order. The count
		// is never lowered, including when a child is disposed.
		this.index = ++p.childCount;
		this.childCount = 0;
	}

	/**
	 * Builds the verbose log label by walking from this object up to the root. Each index is
	 * inserted just after the prefix, so an ancestor's index lands before those already inserted.
	 * For the second child of the root's first child, the label becomes the prefix followed by the
	 * root's index, then the first child's, then this object's, each after a dot.
	 */
	private String getPath() {
		String path = "eFORMzGraphics";
		eFORMzGraphics g = this;
		do {
			// 14 is the length of "eFORMzGraphics", so substring(0, 14) is always the prefix and
			// substring(14) holds the indexes gathered so far.
			path = path.substring(0, 14) + "." + FormattingHelper.NumericToString(g.index) + path.substring(14);
		} while ((g = g.parent) != null);
		return path;
	}

	/**
	 * Returns the live shared list itself. Entries added later by this object or by any related
	 * graphics show up in it.
	 */
	public List getPageObjects() {
		return this.pageObjects;
	}

	/**
	 * The returned object appends to the same list as this one, so callers must draw through it
	 * for its output to appear there.
	 */
	public Graphics create() {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":create()");
		}
		return new eFORMzGraphics(this);
	}

	/**
	 * Like every setter below, this only changes the delegate's state. Drawing calls read the
	 * transform when they run, so state must be set before the drawing call it should affect.
	 */
	public void translate(int x, int y) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":translate()");
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
		}
		this.delegate.translate(x, y);
	}

	public Color getColor() {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":getColor()");
		}
		return this.delegate.getColor();
	}

	public void setColor(Color c) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":setColor()");
			RTConfiguration.logParameter("c", c);
		}
		this.delegate.setColor(c);

	}

	public void setPaintMode() {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":setPaintMode()");
		}
		this.delegate.setPaintMode();

	}

	public void setXORMode(Color c1) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":setXORMode()");
			RTConfiguration.logParameter("c1", c1);
		}
		this.delegate.setXORMode(c1);

	}

	public Font getFont() {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":getFont()");
		}
		return this.delegate.getFont();
	}

	public void setFont(Font font) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":setFont()");
			RTConfiguration.logParameter("font", font);
		}
		this.delegate.setFont(font);
	}

	public FontMetrics getFontMetrics() {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":getFontMetrics()");
		}
		return this.delegate.getFontMetrics();
	}

	public FontMetrics getFontMetrics(Font f) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":getFontMetrics()");
			RTConfiguration.logParameter("f", f);
		}
		return this.delegate.getFontMetrics(f);
	}

	public Rectangle getClipBounds() {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":getClipBounds()");
		}
		return this.delegate.getClipBounds();
	}

	public Rectangle getClipBounds(Rectangle r) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":getClipBounds()");
			RTConfiguration.logParameter("r", r);
		}
		return this.delegate.getClipBounds(r);
	}

	public void clipRect(int x, int y, int width, int height) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":clipRect()");
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
			RTConfiguration.logParameter("width", width);
			RTConfiguration.logParameter("height", height);
		}
		this.delegate.clipRect(x, y, width, height);
	}

	public void setClip(int x, int y, int width, int height) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":setClip()");
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
			RTConfiguration.logParameter("width", width);
			RTConfiguration.logParameter("height", height);
		}
		this.delegate.setClip(x, y, width, height);
	}

	public Shape getClip() {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":getClip()");
		}
		return this.delegate.getClip();
	}

	public void setClip(Shape clip) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":setClip()");
			RTConfiguration.logParameter("clip", clip);
		}
		this.delegate.setClip(clip);
	}

	public Rectangle getClipRect() {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":getClipRect()");
		}
		return this.delegate.getClipRect();
	}

	/**
	 * No page object is created. ste[0] is normally the getStackTrace frame and ste[1] this
	 * method, so the log line names the unsupported call. The length check keeps index 1 inside
	 * the array.
	 */
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":copyArea()");
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
			RTConfiguration.logParameter("width", width);
			RTConfiguration.logParameter("height", height);
			RTConfiguration.logParameter("dx", dx);
			RTConfiguration.logParameter("dy", dy);
		}
		StackTraceElement[] ste;
		if ((ste = Thread.currentThread().getStackTrace()) != null) {
			if (ste.length > 2) {
				RTConfiguration.log(ste[1].toString() + " not implemented", LoggingLevel.minimum);
			}
		}
	}

	/**
	 * Emits a line as a filled ImportedRectangle one stroke wide. Equal y values are taken as
	 * horizontal, spanning from the smaller x. Any other pair is laid out vertically at x1,
	 * spanning from the smaller y. For drawLine(10, 20, 50, 20) with a BasicStroke of width 1 and
	 * no translation, the rectangle is x 100, y 200, width 400, height 10.
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawLine()");
			RTConfiguration.logParameter("x1", x1);
			RTConfiguration.logParameter("y1", y1);
			RTConfiguration.logParameter("x2", x2);
			RTConfiguration.logParameter("y2", y2);
		}
		if (this.omitLines) {
			return;
		}
		// Used unchanged when the stroke is not a BasicStroke. That gives a width of 1 in the
		// tenth units used here, against 10 for a BasicStroke of width 1.
		double lineWidthPDF = 1.0D;
		double x, y, dx, dy;
		Stroke s;
		if (BasicStroke.class.isAssignableFrom((s = this.delegate.getStroke()).getClass())) {
			lineWidthPDF = ((BasicStroke) s).getLineWidth() * 10.0F;
		}
		if (y1 == y2) {
			if (x2 > x1) {
				x = x1 * 10;
				dx = (x2 - x1) * 10;
			} else {
				x = x2 * 10;
				dx = (x1 - x2) * 10;
			}
			y = y1 * 10;
			dy = lineWidthPDF;
		} else {
			if (y2 > y1) {
				y = y1 * 10;
				dy = (y2 - y1) * 10;
			} else {
				y = y2 * 10;
				dy = (y1 - y2) * 10;
			}
			x = x1 * 10;
			dx = lineWidthPDF;
		}
		// Only the translation part of the transform is applied to lines. Rotation and scale do
		// not change the rectangle.
		AffineTransform t = this.delegate.getTransform();

		// translate to the printer setting...
		double originX = t.getTranslateX() * 10.0;
		double originY = t.getTranslateY() * 10.0;
		// The current color goes in the last argument, the slot addFilledRect uses for fill color,
		// with zero line width and no line color. The line is therefore a fill rather than an
		// outline.
		ImportedRectangle r = new ImportedRectangle(originX + x, originY + y, dx, dy, 0.0D, null, 0.0D, 0.0D, this.delegate.getColor());
		this.pageObjects.add(r);
	}

	/**
	 * Emits an outline rectangle: the stroke width and current color fill the line width and line
	 * color slots, and the fill slot is null. Position and size follow the quarter-turn rotation
	 * of the transform but not its scale.
	 */
	public void drawRect(int x, int y, int width, int height) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawRect()");
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
			RTConfiguration.logParameter("width", width);
			RTConfiguration.logParameter("height", height);
		}

		if (this.omitRectangles) {
			return;
		}

		double lineWidthPDF = 1.0D;

		Stroke s;
		if (BasicStroke.class.isAssignableFrom((s = this.delegate.getStroke()).getClass())) {
			lineWidthPDF = ((BasicStroke) s).getLineWidth() * 10.0F;
		}
		AffineTransform t = this.delegate.getTransform();

		// translate to the printer setting...
		double originX = t.getTranslateX() * 10.0;
		double originY = t.getTranslateY() * 10.0;
		// Offset and size are converted to tenths before rotation. The origin taken from the
		// transform is already in tenths.
		double pageX = x * 10;
		double pageY = y * 10;
		double pageWidth = width * 10;
		double pageHeight = height * 10;
		double x0 = 0.0D;
		double x1 = 0.0D;
		double y0 = 0.0D;
		double y1 = 0.0D;

		// Worked example at direction 90, with origin (1000, 2000) and drawRect(5, 2, 30, 10). The
		// offset (50, 20) turns to (20, -50), so the corner is x 1020 and y 2000 - 50 - 300 =
		// 1650. Width and height swap to 100 and 300.
		int direction = getRotationAngle(t);
		// The offset turns with the page, as the text offset does.
		XYCoordinate offset = offsetByDirection(0.0, 0.0, pageX, pageY, direction);
		pageX = offset.getX();
		pageY = offset.getY();
		// Each branch picks the corner that ends up top-left after the turn. At 180 both width and
		// height are subtracted. At 90 and 270 only one side is subtracted, and those two
		// directions swap width and height.
		if ((direction >= 0) && (direction < 90)) {
			x0 = originX + pageX;
			y0 = originY + pageY;
			x1 = pageWidth;
			y1 = pageHeight;
		} else if ((direction >= 90) && (direction < 180)) {
			x0 = originX + pageX;
			y0 = originY + pageY - pageWidth;
			x1 = pageHeight;
			y1 = pageWidth;
		} else if ((direction >= 180) && (direction < 270)) {
			x0 = originX + pageX - pageWidth;
			y0 = originY + pageY - pageHeight;
			x1 = pageWidth;
			y1 = pageHeight;
		} else {
			x0 = originX + pageX - pageHeight;
			y0 = originY + pageY;
			x1 = pageHeight;
			y1 = pageWidth;
		}

		ImportedRectangle r = new ImportedRectangle(x0, y0, x1, y1, lineWidthPDF, this.delegate.getColor(), 0.0D, 0.0D, null);
		this.pageObjects.add(r);
	}

	/**
	 * Forwards to addFilledRect with the current color, so the rectangle option flags and the
	 * transform's scale apply.
	 */
	public void fillRect(int x, int y, int width, int height) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":fillRect()");
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
			RTConfiguration.logParameter("width", width);
			RTConfiguration.logParameter("height", height);
		}
		addFilledRect(x, y, width, height, this.delegate.getColor());
	}

	/**
	 * Shared builder for filled rectangles, used by fillRect, clearRect, the polygon fills and
	 * fill(Shape). Unlike drawRect, it scales offset and size by the transform's horizontal and
	 * vertical scale before rotating. col must not be null, because equals is called on it.
	 */
	private void addFilledRect(double x, double y, double width, double height, Color col) {
		if (this.omitRectangles) {
			return;
		}
		// Color.equals compares the full RGBA value, so the white option drops only opaque white.
		// A translucent white rectangle is still emitted.
		if (col.equals(Color.white)) {
			if (this.omitWhiteRectangles) {
				return;
			}
		}
		AffineTransform t = this.delegate.getTransform();

		// translate to the printer setting...
		double originX = t.getTranslateX() * 10.0;
		double originY = t.getTranslateY() * 10.0;
		// With scale(2, 2) and no rotation, fillRect(5, 2, 30, 10) becomes offset (100, 40) and
		// size 600 by 200. The origin is taken from the transform's translation as is.
		double scaleX = absOrOne(getHorizontalScale(t));
		double scaleY = absOrOne(getVerticalScale(t));
		double pageX = x * 10.0 * scaleX;
		double pageY = y * 10.0 * scaleY;
		double pageWidth = width * 10.0 * scaleX;
		double pageHeight = height * 10.0 * scaleY;
		double x0 = 0.0D;
		double x1 = 0.0D;
		double y0 = 0.0D;
		double y1 = 0.0D;

		int direction = getRotationAngle(t);
		XYCoordinate offset = offsetByDirection(0.0, 0.0, pageX, pageY, direction);
		pageX = offset.getX();
		pageY = offset.getY();
		if ((direction >= 0) && (direction < 90)) {
			x0 = originX + pageX;
			y0 = originY + pageY;
			x1 = pageWidth;
			y1 = pageHeight;
		} else if ((direction >= 90) && (direction < 180)) {
			x0 = originX + pageX;
			y0 = originY + pageY - pageWidth;
			x1 = pageHeight;
			y1 = pageWidth;
		} else if ((direction >= 180) && (direction < 270)) {
			// At 180, with origin (1000, 2000), size 300 by 100 and offset (50, 20), the turned
			// offset is (-50, -20). The corner is then (650, 1880) and the size stays 300 by 100.
			x0 = originX + pageX - pageWidth;
			y0 = originY + pageY - pageHeight;
			x1 = pageWidth;
			y1 = pageHeight;
		} else {
			x0 = originX + pageX - pageHeight;
			y0 = originY + pageY;
			x1 = pageHeight;
			y1 = pageWidth;
		}

		ImportedRectangle r = new ImportedRectangle(x0, y0, x1, y1, 0.0D, null, 0.0D, 0.0D, col);
		this.pageObjects.add(r);
	}

	/**
	 * Fills with the background color through addFilledRect. With the white option on, clearing to
	 * a white background produces nothing.
	 */
	public void clearRect(int x, int y, int width, int height) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":clearRect()");
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
			RTConfiguration.logParameter("width", width);
			RTConfiguration.logParameter("height", height);
		}
		addFilledRect(x, y, width, height, this.delegate.getBackground());
	}

	/**
	 * Outline with rounded corners. The color is read before the omit check, and the arc sizes are
	 * converted to tenths and halved, so arcWidth 20 becomes 100. As in drawRect, the transform's
	 * scale is not applied.
	 */
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawRoundRect()");
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
			RTConfiguration.logParameter("width", width);
			RTConfiguration.logParameter("height", height);
			RTConfiguration.logParameter("arcWidth", arcWidth);
			RTConfiguration.logParameter("arcHeight", arcHeight);
		}
		Color col = this.delegate.getColor();
		double ah = arcHeight;
		double aw = arcWidth;
		double h = height;
		double w = width;
		double y0 = y;
		double x0 = x;

		if (this.omitRectangles) {
			return;
		}
		double lineWidthPDF = 1.0D;

		Stroke s;
		if (BasicStroke.class.isAssignableFrom((s = this.delegate.getStroke()).getClass())) {
			lineWidthPDF = ((BasicStroke) s).getLineWidth() * 10.0F;
		}
		AffineTransform t = this.delegate.getTransform();

		// translate to the printer setting...
		double originX = t.getTranslateX() * 10.0;
		double originY = t.getTranslateY() * 10.0;
		double pageX = x0 * 10.0;
		double pageY = y0 * 10.0;
		double pageWidth = w * 10.0;
		double pageHeight = h * 10.0;
		double x0i = 0.0D;
		double x1i = 0.0D;
		double y0i = 0.0D;
		double y1i = 0.0D;
		double awi = aw * 10.0 / 2.0D;
		double ahi = ah * 10.0 / 2.0D;

		int direction = getRotationAngle(t);
		XYCoordinate offset = offsetByDirection(0.0, 0.0, pageX, pageY, direction);
		pageX = offset.getX();
		pageY = offset.getY();
		if ((direction >= 0) && (direction < 90)) {
			x0i = originX + pageX;
			y0i = originY + pageY;
			x1i = pageWidth;
			y1i = pageHeight;
		} else if ((direction >= 90) && (direction < 180)) {
			x0i = originX + pageX;
			y0i = originY + pageY - pageWidth;
			x1i = pageHeight;
			y1i = pageWidth;
		} else if ((direction >= 180) && (direction < 270)) {
			x0i = originX + pageX - pageWidth;
			y0i = originY + pageY - pageHeight;
			x1i = pageWidth;
			y1i = pageHeight;
		} else {
			x0i = originX + pageX - pageHeight;
			y0i = originY + pageY;
			x1i = pageHeight;
			y1i = pageWidth;
		}

		ImportedRectangle r = new ImportedRectangle(x0i, y0i, x1i, y1i, lineWidthPDF, col, awi, ahi, null);
		this.pageObjects.add(r);
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":fillRoundRect()");
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
			RTConfiguration.logParameter("width", width);
			RTConfiguration.logParameter("height", height);
			RTConfiguration.logParameter("arcWidth", arcWidth);
			RTConfiguration.logParameter("arcHeight", arcHeight);
		}
		addFilledRoundRect(x, y, width, height, arcWidth, arcHeight, this.delegate.getColor());
	}

	/**
	 * Filled counterpart to drawRoundRect that, like addFilledRect, scales position and size by
	 * the transform. The arc values are halved and converted to tenths but not scaled. col drives
	 * the white check while the object takes the delegate's current color; every caller here
	 * passes that same color.
	 */
	private void addFilledRoundRect(double x, double y, double width, double height, double arcWidth, double arcHeight, Color col) {
		if (this.omitRectangles) {
			return;
		}
		if (col.equals(Color.white)) {
			if (this.omitWhiteRectangles) {
				return;
			}
		}
		AffineTransform t = this.delegate.getTransform();

		// translate to the printer setting...
		double originX = t.getTranslateX() * 10.0;
		double originY = t.getTranslateY() * 10.0;
		double scaleX = absOrOne(getHorizontalScale(t));
		double scaleY = absOrOne(getVerticalScale(t));
		double pageX = x * 10.0 * scaleX;
		double pageY = y * 10.0 * scaleY;
		double pageWidth = width * 10.0 * scaleX;
		double pageHeight = height * 10.0 * scaleY;
		double x0 = 0.0D;
		double x1 = 0.0D;
		double y0 = 0.0D;
		double y1 = 0.0D;

		double ai = arcWidth * 10.0 / 2.0D;
		double aj = arcHeight * 10.0 / 2.0D;

		int direction = getRotationAngle(t);
		XYCoordinate offset = offsetByDirection(0.0, 0.0, pageX, pageY, direction);
		pageX = offset.getX();
		pageY = offset.getY();
		if ((direction >= 0) && (direction < 90)) {
			x0 = originX + pageX;
			y0 = originY + pageY;
			x1 = pageWidth;
			y1 = pageHeight;
		} else if ((direction >= 90) && (direction < 180)) {
			x0 = originX + pageX;
			y0 = originY + pageY - pageWidth;
			x1 = pageHeight;
			y1 = pageWidth;
		} else if ((direction >= 180) && (direction < 270)) {
			x0 = originX + pageX - pageWidth;
			y0 = originY + pageY - pageHeight;
			x1 = pageWidth;
			y1 = pageHeight;
		} else {
			x0 = originX + pageX - pageHeight;
			y0 = originY + pageY;
			x1 = pageHeight;
			y1 = pageWidth;
		}

		ImportedRectangle r = new ImportedRectangle(x0, y0, x1, y1, 0.0D, null, ai, aj, this.delegate.getColor());
		this.pageObjects.add(r);
	}

	/**
	 * Ovals and arcs, filled or outlined, add nothing to the page. Like copyArea, they only log
	 * the unsupported call.
	 */
	public void drawOval(int x, int y, int width, int height) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawOval()");
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
			RTConfiguration.logParameter("width", width);
			RTConfiguration.logParameter("height", height);
		}
		StackTraceElement[] ste;
		if ((ste = Thread.currentThread().getStackTrace()) != null) {
			if (ste.length > 2) {
				RTConfiguration.log(ste[1].toString() + " not implemented", LoggingLevel.minimum);
			}
		}
	}

	public void fillOval(int x, int y, int width, int height) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":fillOval()");
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
			RTConfiguration.logParameter("width", width);
			RTConfiguration.logParameter("height", height);
		}
		StackTraceElement[] ste;
		if ((ste = Thread.currentThread().getStackTrace()) != null) {
			if (ste.length > 2) {
				RTConfiguration.log(ste[1].toString() + " not implemented", LoggingLevel.minimum);
			}
		}
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawArc()");
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
			RTConfiguration.logParameter("width", width);
			RTConfiguration.logParameter("height", height);
			RTConfiguration.logParameter("startAngle", startAngle);
			RTConfiguration.logParameter("arcAngle", arcAngle);
		}
		StackTraceElement[] ste;
		if ((ste = Thread.currentThread().getStackTrace()) != null) {
			if (ste.length > 2) {
				RTConfiguration.log(ste[1].toString() + " not implemented", LoggingLevel.minimum);
			}
		}
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":fillArc()");
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
			RTConfiguration.logParameter("width", width);
			RTConfiguration.logParameter("height", height);
			RTConfiguration.logParameter("startAngle", startAngle);
			RTConfiguration.logParameter("arcAngle", arcAngle);
		}
		StackTraceElement[] ste;
		if ((ste = Thread.currentThread().getStackTrace()) != null) {
			if (ste.length > 2) {
				RTConfiguration.log(ste[1].toString() + " not implemented", LoggingLevel.minimum);
			}
		}
	}

	/**
	 * Returns the axis-aligned bounds of a four-point polygon. It returns null for any other point
	 * count, or when either array's length is not exactly 4. Points (0,0), (10,5), (4,12) and
	 * (-2,3) give x -2, y 0, width 12, height 12. A diamond or slanted quadrilateral therefore
	 * becomes its bounding box.
	 */
	private static Rectangle polygonBounds(int nPoints, int[] xPoints, int[] yPoints) {
		if (nPoints == 4) {
			if ((xPoints.length == 4) && (yPoints.length == 4)) {
				int minX = xPoints[0];
				int maxX = xPoints[0];
				int minY = yPoints[0];
				int maxY = yPoints[0];
				for (int i = 1; i < 4; ++i) {
					if (xPoints[i] < minX) {
						minX = xPoints[i];
					}
					if (xPoints[i] > maxX) {
						maxX = xPoints[i];
					}
					if (yPoints[i] < minY) {
						minY = yPoints[i];
					}
					if (yPoints[i] > maxY) {
						maxY = yPoints[i];
					}
				}
				return new Rectangle(minX, minY, maxX - minX, maxY - minY);
			}
		}
		return null;
	}

	/**
	 * Polylines add nothing; only the unsupported call is logged.
	 */
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawPolyline()");
			RTConfiguration.logParameter("xPoints", xPoints);
			RTConfiguration.logParameter("yPoints", yPoints);
			RTConfiguration.logParameter("nPoints", nPoints);
		}
		StackTraceElement[] ste;
		if ((ste = Thread.currentThread().getStackTrace()) != null) {
			if (ste.length > 2) {
				RTConfiguration.log(ste[1].toString() + " not implemented", LoggingLevel.minimum);
			}
		}
	}

	/**
	 * Goes through drawRect, so the output is an outline subject to the rectangle option. Polygons
	 * other than four points produce nothing.
	 */
	public void drawPolygon(Polygon p) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawPolygon()");
			RTConfiguration.logParameter("p", p);
		}
		Rectangle r;
		if ((r = polygonBounds(p.npoints, p.xpoints, p.ypoints)) != null) {
			drawRect(r.x, r.y, r.width, r.height);
		}
	}

	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawPolygon()");
			RTConfiguration.logParameter("xPoints", xPoints);
			RTConfiguration.logParameter("yPoints", yPoints);
			RTConfiguration.logParameter("nPoints", nPoints);
		}
		Rectangle r;
		if ((r = polygonBounds(nPoints, xPoints, yPoints)) != null) {
			drawRect(r.x, r.y, r.width, r.height);
		}
	}

	/**
	 * Fills the bounding box through addFilledRect with the current color.
	 */
	public void fillPolygon(Polygon p) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":fillPolygon()");
			RTConfiguration.logParameter("p", p);
		}
		Rectangle r;
		if ((r = polygonBounds(p.npoints, p.xpoints, p.ypoints)) != null) {
			addFilledRect(r.x, r.y, r.width, r.height, this.delegate.getColor());
		}
	}

	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":fillPolygon()");
			RTConfiguration.logParameter("xPoints", xPoints);
			RTConfiguration.logParameter("yPoints", yPoints);
			RTConfiguration.logParameter("nPoints", nPoints);
		}
		Rectangle r;
		if ((r = polygonBounds(nPoints, xPoints, yPoints)) != null) {
			addFilledRect(r.x, r.y, r.width, r.height, this.delegate.getColor());
		}
	}

	/**
	 * Widens to float and calls the float overload, which does the conversion to tenths.
	 */
	public void drawString(String str, int x, int y) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawString()");
			RTConfiguration.logParameter("str", str);
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
		}
		drawString(str, (float) x, (float) y);
	}

	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawString()");
			RTConfiguration.logParameter("iterator", iterator);
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
		}
		drawString(iterator, (float) x, (float) y);
	}

	/**
	 * Image.getWidth(null) and getHeight(null) return -1 while the size is not yet known, so the
	 * image must be loaded before this call. The whole image is drawn at its natural size.
	 */
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawImage()");
			RTConfiguration.logParameter("img", img);
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
			RTConfiguration.logParameter("observer", observer);
		}
		int width = img.getWidth(null);
		int height = img.getHeight(null);
		return drawImageInternal(img, x, y, width, height, 0, 0, width, height, null, observer);
	}

	/**
	 * bgcolor is only logged and not passed on, so transparent pixels keep whatever value the
	 * grabber returns.
	 */
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawImage()");
			RTConfiguration.logParameter("img", img);
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
			RTConfiguration.logParameter("bgcolor", bgcolor);
			RTConfiguration.logParameter("observer", observer);
		}
		int width = img.getWidth(null);
		int height = img.getHeight(null);
		return drawImageInternal(img, x, y, width, height, 0, 0, width, height, null, observer);
	}

	/**
	 * Destination size comes from the arguments and the source is the whole image. The ratio
	 * between the two steers resolution and scale in drawImageInternal.
	 */
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawImage()");
			RTConfiguration.logParameter("img", img);
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
			RTConfiguration.logParameter("width", width);
			RTConfiguration.logParameter("height", height);
			RTConfiguration.logParameter("observer", observer);
		}
		return drawImageInternal(img, x, y, width, height, 0, 0, img.getWidth(null), img.getHeight(null), null, observer);
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawImage()");
			RTConfiguration.logParameter("img", img);
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
			RTConfiguration.logParameter("width", width);
			RTConfiguration.logParameter("height", height);
			RTConfiguration.logParameter("bgcolor", bgcolor);
			RTConfiguration.logParameter("observer", observer);
		}
		return drawImageInternal(img, x, y, width, height, 0, 0, img.getWidth(null), img.getHeight(null), null, observer);
	}

	/**
	 * The corner pairs become an origin and a size for both destination and source. Reversed
	 * corners give a negative width or height, which is passed on unchanged.
	 */
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawImage()");
			RTConfiguration.logParameter("img", img);
			RTConfiguration.logParameter("dx1", dx1);
			RTConfiguration.logParameter("dy1", dy1);
			RTConfiguration.logParameter("dx2", dx2);
			RTConfiguration.logParameter("dy2", dy2);
			RTConfiguration.logParameter("sx1", sx1);
			RTConfiguration.logParameter("sy1", sy1);
			RTConfiguration.logParameter("sx2", sx2);
			RTConfiguration.logParameter("sy2", sy2);
			RTConfiguration.logParameter("observer", observer);
		}
		int width = dx2 - dx1;
		int height = dy2 - dy1;
		int xi = sx1;
		int yi = sy1;
		int wi = sx2 - sx1;
		int hi = sy2 - sy1;
		return drawImageInternal(img, dx1, dy1, width, height, xi, yi, wi, hi, null, observer);
	}

	/**
	 * Same as the previous overload; bgcolor is only logged.
	 */
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor,
			ImageObserver observer) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawImage()");
			RTConfiguration.logParameter("img", img);
			RTConfiguration.logParameter("dx1", dx1);
			RTConfiguration.logParameter("dy1", dy1);
			RTConfiguration.logParameter("dx2", dx2);
			RTConfiguration.logParameter("dy2", dy2);
			RTConfiguration.logParameter("sx1", sx1);
			RTConfiguration.logParameter("sy1", sy1);
			RTConfiguration.logParameter("sx2", sx2);
			RTConfiguration.logParameter("sy2", sy2);
			RTConfiguration.logParameter("bgcolor", bgcolor);
			RTConfiguration.logParameter("observer", observer);
		}
		int width = dx2 - dx1;
		int height = dy2 - dy1;
		int xi = sx1;
		int yi = sy1;
		int wi = sx2 - sx1;
		int hi = sy2 - sy1;
		return drawImageInternal(img, dx1, dy1, width, height, xi, yi, wi, hi, null, observer);
	}

	/**
	 * Shared image path. It grabs the source rectangle's pixels, optionally resampled to a higher
	 * resolution, and appends a color or indexed-color image object. The position is the delegate
	 * translation in tenths, plus (x, y) and any translation of at, turned by the delegate's
	 * quarter-turn direction. It returns true in every path, including when images are omitted or
	 * the grab is interrupted.
	 */
	private boolean drawImageInternal(Image img, int x, int y, int width, int height, int xi, int yi, int wi, int hi, AffineTransform at,
			ImageObserver observer) {
		if (this.omitImages) {
			return true;
		}
		XYCoordinate translatedXY;
		XYCoordinate rotatedXY;

		AffineTransform t = this.delegate.getTransform();

		// translate to the printer setting...
		double tranx = t.getTranslateX() * 10.0;
		double trany = t.getTranslateY() * 10.0;

		double imageTranslateX = 0.0D;
		double imageTranslateY = 0.0D;
		double scale_x = 1.0D;
		double scale_y = 1.0D;
		int rotationAngle = 0;

		// Only drawImage(Image, AffineTransform, ImageObserver) supplies at. Its translation is
		// added to x and y in user units, and its quarter-turn angle is added to the page
		// direction.
		if (at != null) {
			// transform x, y based on AffineTransform...
			imageTranslateX = at.getTranslateX();
			imageTranslateY = at.getTranslateY();

			// transform rotation angle...
			rotationAngle = getRotationAngle(at);
		}
		double xTenths = (x + imageTranslateX) * 10.0;
		double yTenths = (y + imageTranslateY) * 10.0;

		// transform based on printer setting...
		translatedXY = offsetByDirection(tranx, trany, xTenths, yTenths, getRotationAngle(t));
		// transform based on parameter...
		rotatedXY = offsetByDirection(translatedXY.getX(), translatedXY.getY(), 0.0D, 0.0D, rotationAngle);

		// rotatedXY equals translatedXY, because offsetByDirection with a zero offset returns the
		// origin for every direction. The angle of at therefore affects only the direction stored
		// on the image. Two angles each in 0 to 359 sum below 720, so one subtraction wraps the
		// sum: 270 + 180 becomes 90.
		int direction = getRotationAngle(t) + rotationAngle;
		if (direction >= 360) {
			direction -= 360;
		}

		// The scale factors multiply: the parameter transform's, if any, times the delegate's.
		// computeScale reduces each to the scale or shear entry that matters for the direction.
		if (at != null) {
			scale_x = computeScale(direction, at.getScaleX(), at.getShearX());
			scale_y = computeScale(direction, at.getScaleY(), at.getShearY());
		}
		scale_x *= computeScale(direction, t.getScaleX(), t.getShearX());
		scale_y *= computeScale(direction, t.getScaleY(), t.getShearY());

		// source pixels per destination unit
		double x_ratio = (double) wi / width;
		double y_ratio = (double) hi / height;
		// Resolution stays 72 unless "Minimize image size" is on, and that option is read on every
		// call rather than cached. Each threshold equals a resolution divided by 72 (3600/432 =
		// 600/72). The highest of 600, 300, 200 and 150 whose ratio both axes reach is taken. A
		// 600 by 600 source drawn 72 by 72 has ratio 600/72 on both axes and gets 600.
		double x_dpi = 72.0D;

		if (printService.getPSCfg().getOptionValue("Minimize image size").equals("true")) {
			if ((x_ratio >= 3600.0 / (432.0)) && (y_ratio >= 3600.0 / (432.0))) {
				x_dpi = 600.0;
			} else if ((x_ratio >= 1800.0 / (432.0)) && (y_ratio >= 1800.0 / (432.0))) {
				x_dpi = 300.0;
			} else if ((x_ratio >= 1200.0 / (432.0)) && (y_ratio >= 1200.0 / (432.0))) {
				x_dpi = 200.0;
			} else if ((x_ratio >= 900.0 / (432.0)) && (y_ratio >= 900.0 / (432.0))) {
				x_dpi = 150.0;
			}
		}

		int imageWidth;
		int imageHeight;
		int[] pixels;
		PixelGrabber grab;
		double x_scale_factor;
		double y_scale_factor;

		// Resampled path. ReplicateScaleFilter scales the source image to width and height times
		// x_dpi/72, and the grab offset is the source offset times 72/x_dpi; both axes use x_dpi.
		// With width 72 at 300, imageWidth is 300. The scale factors are then just the transform
		// scales.
		if (x_dpi != 72.0) {
			int scaledX = (int) (xi * (72.0 / x_dpi));
			int scaledY = (int) (yi * (72.0 / x_dpi));
			imageWidth = (int) (width * (x_dpi / 72.0D));
			imageHeight = (int) (height * (x_dpi / 72.0D));
			ReplicateScaleFilter rsf = new ReplicateScaleFilter(imageWidth, imageHeight);
			FilteredImageSource fis = new FilteredImageSource(img.getSource(), rsf);
			pixels = new int[imageWidth * imageHeight];
			grab = new PixelGrabber(fis, scaledX, scaledY, imageWidth, imageHeight, pixels, 0, imageWidth);
			x_scale_factor = scale_x;
			y_scale_factor = scale_y;
		} else {
			// Native path. Pixels are grabbed one to one, and the scale factor carries the size
			// change: 100 source pixels drawn 50 wide give ratio 2, so the factor is 0.5 times the
			// transform scale.
			imageWidth = wi;
			imageHeight = hi;
			pixels = new int[wi * hi];
			grab = new PixelGrabber(img, xi, yi, imageWidth, imageHeight, pixels, 0, imageWidth);
			x_scale_factor = 1.0 / x_ratio * scale_x;
			y_scale_factor = 1.0 / y_ratio * scale_y;
		}

		try {
			// The observer is told ALLBITS as soon as grabPixels returns, before the pixels are
			// classified. The boolean result of grabPixels is not inspected here.
			grab.grabPixels();
			if (observer != null) {
				observer.imageUpdate(img, ImageObserver.ALLBITS, 0, 0, 0, 0);
			}
			// more than 256 distinct pixel values makes it a full color image
			boolean isColorImage = false;
			int[] palette = new int[256];
			int paletteLen = 0;
			// Builds the palette by linear search, so each pixel costs up to 256 comparisons, and
			// the scan stops at the 257th distinct value. An image with exactly 256 distinct ARGB
			// values, alpha included, is still classed as indexed.
			for (int pixelPos = 0; pixelPos < pixels.length; ++pixelPos) {
				int pixel = pixels[pixelPos];
				int palettePos;
				for (palettePos = 0; palettePos < paletteLen; ++palettePos) {
					if (palettePos >= 256) {
						break;
					}
					if (pixel == palette[palettePos]) {
						break;
					}
				}
				if (palettePos < paletteLen) {
					continue;
				}
				if (paletteLen < 256) {
					palette[palettePos] = pixel;
					++paletteLen;
				} else {
					isColorImage = true;
					break;
				}
			}

			// Both image kinds receive the same position, size, scale factors, resolution and
			// direction, and the full ARGB pixel array.
			if (isColorImage) {
				ImportedColorImage cimg = new ImportedColorImage(rotatedXY.getX(), rotatedXY.getY(), imageWidth, imageHeight, x_scale_factor,
						y_scale_factor, x_dpi);
				cimg.setDirection(direction);
				cimg.setRasterData(pixels);
				this.pageObjects.add(cimg);
			} else {
				ImportedIndexedColorImage cimg = new ImportedIndexedColorImage(rotatedXY.getX(), rotatedXY.getY(), imageWidth, imageHeight,
						x_scale_factor, y_scale_factor, x_dpi);
				cimg.setDirection(direction);
				cimg.setRasterData(pixels);
				this.pageObjects.add(cimg);
			}
		} catch (InterruptedException ex) {
			// On interruption, the observer is told of an error and abort and the exception is
			// logged. No image object is added, yet the method still returns true.
			if (observer != null) {
				observer.imageUpdate(img, ImageObserver.ERROR | ImageObserver.ABORT, 0, 0, 0, 0);
			}
			RTConfiguration.logException(ex);
		}

		// A grabber that aborted or failed without being interrupted has already reached the add
		// above. This check therefore only notifies the observer and logs.
		if ((grab.getStatus() & ImageObserver.ABORT) != 0) {
			if (observer != null) {
				observer.imageUpdate(img, ImageObserver.ERROR | ImageObserver.ABORT, 0, 0, 0, 0);
			}
			RTConfiguration.log("image fetch aborted or errored", LoggingLevel.minimum);
		}
		return true;

	}

	/**
	 * Disposes only the delegate. The shared list and the entries already added stay in place for
	 * the other graphics objects.
	 */
	public void dispose() {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":dispose()");
		}
		this.delegate.dispose();
	}

	/**
	 * Outlines of arbitrary shapes add nothing. Only fill(Shape) handles shapes, and only
	 * rectangles, round rectangles and four-point polygons.
	 */
	public void draw(Shape s) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":draw()");
			RTConfiguration.logParameter("s", s);
		}
		StackTraceElement[] ste;
		if ((ste = Thread.currentThread().getStackTrace()) != null) {
			if (ste.length > 2) {
				RTConfiguration.log(ste[1].toString() + " not implemented", LoggingLevel.minimum);
			}
		}
	}

	/**
	 * Draws the full image at (0, 0), leaving xform's translation, quarter-turn rotation and scale
	 * to drawImageInternal. The log label here is the bare method name, without getPath.
	 */
	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod("drawImage");
			RTConfiguration.logParameter("img", img);
			RTConfiguration.logParameter("xform", xform);
			RTConfiguration.logParameter("obs", obs);
		}
		int width = img.getWidth(null);
		int height = img.getHeight(null);
		return drawImageInternal(img, 0, 0, width, height, 0, 0, width, height, xform, obs);
	}

	/**
	 * Drawing through a BufferedImageOp adds nothing; only the unsupported call is logged.
	 */
	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawImage()");
			RTConfiguration.logParameter("img", img);
			RTConfiguration.logParameter("op", op);
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
		}
		StackTraceElement[] ste;
		if ((ste = Thread.currentThread().getStackTrace()) != null) {
			if (ste.length > 2) {
				RTConfiguration.log(ste[1].toString() + " not implemented", LoggingLevel.minimum);
			}
		}
	}

	/**
	 * Rendered and renderable images add nothing either, so image output needs one of the Image
	 * overloads.
	 */
	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawRenderedImage()");
			RTConfiguration.logParameter("img", img);
			RTConfiguration.logParameter("xform", xform);
		}
		StackTraceElement[] ste;
		if ((ste = Thread.currentThread().getStackTrace()) != null) {
			if (ste.length > 2) {
				RTConfiguration.log(ste[1].toString() + " not implemented", LoggingLevel.minimum);
			}
		}
	}

	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawRenderableImage()");
			RTConfiguration.logParameter("img", img);
			RTConfiguration.logParameter("xform", xform);
		}
		StackTraceElement[] ste;
		if ((ste = Thread.currentThread().getStackTrace()) != null) {
			if (ste.length > 2) {
				RTConfiguration.log(ste[1].toString() + " not implemented", LoggingLevel.minimum);
			}
		}
	}

	/**
	 * Copies up to length chars, starting at offset, into a string. It stops early at the end of
	 * the array or at a negative index instead of throwing. For "ABCDE" with offset 3 and length 5
	 * the text is "DE". A zero or negative length still emits an empty text object.
	 */
	public void drawChars(char[] data, int offset, int length, int x, int y) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod("drawChars");
			RTConfiguration.logParameter("data", data);
			RTConfiguration.logParameter("offset", offset);
			RTConfiguration.logParameter("length", length);
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
		}
		String str = "";
		for (int n = 0; n < length; ++n) {
			if ((n < 0) || (length <= 0) || (n + offset < 0) || (n + offset >= data.length)) {
				break;
			}
			str = str + data[n + offset];
		}
		drawString(str, x, y);
	}

	/**
	 * Copies like drawChars, but each byte is cast straight to char. Bytes 0x00 to 0x7F keep their
	 * value, while higher bytes are negative in Java and become chars from U+FF80 to U+FFFF; byte
	 * 0xE9 yields U+FFE9.
	 */
	public void drawBytes(byte[] data, int offset, int length, int x, int y) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawBytes()");
			RTConfiguration.logParameter("data", data);
			RTConfiguration.logParameter("offset", offset);
			RTConfiguration.logParameter("length", length);
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
		}
		String str = "";
		for (int n = 0; n < length; ++n) {
			if ((n < 0) || (length <= 0) || (n + offset < 0) || (n + offset >= data.length)) {
				break;
			}
			str = str + (char) data[n + offset];
		}
		drawString(str, x, y);
	}

	/**
	 * Multiplies by ten because addText expects offsets already in tenths, matching the
	 * translation it reads from the transform.
	 */
	public void drawString(String str, float x, float y) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawString()");
			RTConfiguration.logParameter("str", str);
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
		}
		addText(str, x * 10.0F, y * 10.0F);
	}

	/**
	 * Collects every character from the iterator's begin index to its end index and leaves the
	 * iterator at the end. Text attributes are ignored; font and color come from the delegate.
	 */
	public void drawString(AttributedCharacterIterator iterator, float x, float y) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawString()");
			RTConfiguration.logParameter("iterator", iterator);
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
		}
		String str = "";
		iterator.setIndex(iterator.getBeginIndex());
		while (iterator.getIndex() < iterator.getEndIndex()) {
			str += iterator.current();
			iterator.next();
		}
		addText(str, x * 10.0F, y * 10.0F);
	}

	/**
	 * The text position is the delegate translation in tenths plus the given offset turned by the
	 * quarter-turn direction. The offset is not scaled, while the font height is multiplied by the
	 * vertical scale. With translate(100, 200), no rotation and drawString("A", 5, 2), the text is
	 * placed at (1050, 2020).
	 */
	private void addText(String str, double x, double y) {
		AffineTransform tt = this.delegate.getTransform();

		// translate to the printer setting...
		double tranx = tt.getTranslateX() * 10.0;
		double trany = tt.getTranslateY() * 10.0;

		ImportedText text = new ImportedText();
		int rotationAngle = getRotationAngle(tt);
		double scale_y = absOrOne(getVerticalScale(tt));

		XYCoordinate xy = offsetByDirection(tranx, trany, x, y, rotationAngle);

		text.setX(xy.getX());
		text.setY(xy.getY());

		Font f = this.delegate.getFont();
		// getFontName returns the font's face name, which can differ from the family name given
		// when the font was created.
		text.setFontName(f.getFontName());
		text.setFontHeight(f.getSize2D() * scale_y);

		text.setText(str);
		text.setColor(this.delegate.getColor());
		text.setDirection(rotationAngle);
		this.pageObjects.add(text);
	}

	/**
	 * Turns a glyph vector back into text, taking the font from the glyph vector and the color
	 * from the delegate. Glyph positions are scaled by the transform's horizontal and vertical
	 * scale. They are then converted to tenths and turned around the translation, as for plain
	 * text.
	 */
	public void drawGlyphVector(GlyphVector g, float x, float y) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":drawGlyphVector()");
			RTConfiguration.logParameter("g", g);
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
		}
		AffineTransform tt = this.delegate.getTransform();

		// translate to the printer setting...
		double tranx = tt.getTranslateX() * 10.0;
		double trany = tt.getTranslateY() * 10.0;
		// Unlike addText, both scales are needed here because glyph positions are in user units
		// and get scaled before conversion.
		double scaleY = absOrOne(getVerticalScale(tt));
		double scaleX = absOrOne(getHorizontalScale(tt));
		int rotationAngle = getRotationAngle(tt);

		Font f = g.getFont();
		double fontHeight = f.getSize2D() * scaleY;
		String fontName = f.getFontName();
		Color color = this.delegate.getColor();

		if (this.consolidateGlyphs) {
			// one text object for all glyphs, placed at the first glyph's position
			Point2D p = g.getGlyphPosition(0);
			// Positions of the glyphs after the first are discarded. With glyph 0 at (3, 0), x 10,
			// y 20 and no scale or rotation, the text sits 130 and 200 tenths from the translation
			// origin.
			float newx = (float) (p.getX() * scaleX);
			float newy = (float) (p.getY() * scaleY);

			x += newx;
			y += newy;

			ImportedText text = new ImportedText();

			XYCoordinate xy = offsetByDirection(tranx, trany, x * 10.0F, y * 10.0F, rotationAngle);

			text.setX(xy.getX());
			text.setY(xy.getY());
			text.setFontName(fontName);
			text.setFontHeight(fontHeight);
			String str = "";
			// Each glyph code is mapped back by a full character search, so a long glyph vector
			// costs one search per glyph.
			for (int n = 0; n < g.getNumGlyphs(); ++n) {
				str = str + glyphChar(f, g.getGlyphCode(n));
			}
			text.setText(str);
			text.setColor(color);
			text.setDirection(rotationAngle);
			this.pageObjects.add(text);
		} else {
			float[] pos;
			int numGlyphs = g.getNumGlyphs();
			// getGlyphPositions fills x, y pairs, so the array needs twice the glyph count; glyph
			// 2 reads pos[4] and pos[5].
			g.getGlyphPositions(0, numGlyphs, pos = new float[numGlyphs << 1]);
			for (int glyph = 0; glyph < numGlyphs; ++glyph) {
				ImportedText text = new ImportedText();

				XYCoordinate xy = offsetByDirection(tranx, trany, (x + (float) (pos[(glyph << 1)] * scaleX)) * 10.0F,
						(y + (float) (pos[((glyph << 1) + 1)] * scaleY)) * 10.0F, rotationAngle);

				text.setX(xy.getX());
				text.setY(xy.getY());
				text.setFontName(fontName);
				text.setFontHeight(fontHeight);
				String str = "";
				str = str + glyphChar(f, g.getGlyphCode(glyph));
				text.setText(str);
				text.setColor(color);
				text.setDirection(rotationAngle);
				this.pageObjects.add(text);
			}
		}
	}

	// finds the character that the font maps to the given glyph code
	private char glyphChar(Font f, int gcode) {
		char ch[] = new char[1];
		int n;

		// Tries every char value from 0 upward, building a one-character glyph vector with the
		// delegate's font render context, and keeps the first match. When several characters share
		// a glyph, the lowest one wins. A code that no char produces, after 65536 tries, yields a
		// space.
		for (n = 0; n < 65536; ++n) {
			ch[0] = (char) n;
			if ((f.createGlyphVector(this.delegate.getFontRenderContext(), ch).getGlyphCode(0)) == gcode) {
				break;
			}
		}
		if (n < 65536) {
			return (char) n;
		}
		return ' ';
	}

	/**
	 * Dispatches on the shape's runtime class, and isAssignableFrom also accepts subclasses.
	 * Rectangle needs its own branch since it is neither Rectangle2D.Double nor Float. Float
	 * coordinates widen to double, so fractional rectangles keep their precision into
	 * addFilledRect. Any other shape, such as an ellipse or a general path, is only logged with
	 * its class name.
	 */
	public void fill(Shape s) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":fill()");
			RTConfiguration.logParameter("s", s);
		}
		Class c = s.getClass();
		if (Rectangle.class.isAssignableFrom(c)) {
			Rectangle r = (Rectangle) s;
			addFilledRect(r.x, r.y, r.width, r.height, this.delegate.getColor());
		} else if (Rectangle2D.Double.class.isAssignableFrom(c)) {
			Rectangle2D.Double r = (Rectangle2D.Double) s;
			addFilledRect(r.x, r.y, r.width, r.height, this.delegate.getColor());
		} else if (Rectangle2D.Float.class.isAssignableFrom(c)) {
			Rectangle2D.Float r = (Rectangle2D.Float) s;
			addFilledRect(r.x, r.y, r.width, r.height, this.delegate.getColor());
		} else if (RoundRectangle2D.Double.class.isAssignableFrom(c)) {
			RoundRectangle2D.Double rr = (RoundRectangle2D.Double) s;
			addFilledRoundRect(rr.x, rr.y, rr.width, rr.height, rr.arcwidth, rr.archeight, this.delegate.getColor());
		} else if (RoundRectangle2D.Float.class.isAssignableFrom(c)) {
			RoundRectangle2D.Float rr = (RoundRectangle2D.Float) s;
			addFilledRoundRect(rr.x, rr.y, rr.width, rr.height, rr.arcwidth, rr.archeight, this.delegate.getColor());
		} else if (Polygon.class.isAssignableFrom(c)) {
			Polygon p = (Polygon) s;
			Rectangle r;
			if ((r = polygonBounds(p.npoints, p.xpoints, p.ypoints)) != null) {
				addFilledRect(r.x, r.y, r.width, r.height, this.delegate.getColor());
			}
		} else {
			StackTraceElement[] ste;
			if ((ste = Thread.currentThread().getStackTrace()) != null) {
				if (ste.length > 2) {
					RTConfiguration.log(ste[1].toString() + " unsupported Shape: " + s.getClass().getName(), LoggingLevel.minimum);
				}
			}
		}
	}

	/**
	 * Hit tests and clip queries are answered from the delegate, which holds the transform and
	 * clip set through this object.
	 */
	public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":hit()");
			RTConfiguration.logParameter("rect", rect);
			RTConfiguration.logParameter("s", s);
			RTConfiguration.logParameter("onStroke", onStroke);
		}
		return this.delegate.hit(rect, s, onStroke);
	}

	public boolean hitClip(int x, int y, int width, int height) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":hitClip()");
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
			RTConfiguration.logParameter("width", width);
			RTConfiguration.logParameter("height", height);
		}
		return this.delegate.hitClip(x, y, width, height);
	}

	public GraphicsConfiguration getDeviceConfiguration() {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":getDeviceConfiguration()");
		}
		return this.delegate.getDeviceConfiguration();
	}

	public void setComposite(Composite comp) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":setComposite()");
			RTConfiguration.logParameter("comp", comp);
		}
		this.delegate.setComposite(comp);
	}

	public void setPaint(Paint paint) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":setPaint()");
			RTConfiguration.logParameter("paint", paint);
		}
		this.delegate.setPaint(paint);
	}

	public void setStroke(Stroke s) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":setStroke()");
			RTConfiguration.logParameter("s", s);
		}
		this.delegate.setStroke(s);
	}

	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":setRenderingHint()");
			RTConfiguration.logParameter("hintKey", hintKey);
			RTConfiguration.logParameter("hintValue", hintValue);
		}
		this.delegate.setRenderingHint(hintKey, hintValue);
	}

	public Object getRenderingHint(RenderingHints.Key hintKey) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":getRenderingHint()");
			RTConfiguration.logParameter("hintKey", hintKey);
		}
		return this.delegate.getRenderingHint(hintKey);
	}

	public void setRenderingHints(Map hints) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":setRenderingHints()");
			RTConfiguration.logParameter("hints", hints);
		}
		this.delegate.setRenderingHints(hints);
	}

	public void addRenderingHints(Map hints) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":addRenderingHints()");
			RTConfiguration.logParameter("hints", hints);
		}
		this.delegate.addRenderingHints(hints);
	}

	public RenderingHints getRenderingHints() {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":getRenderingHints()");
		}
		return this.delegate.getRenderingHints();
	}

	public void translate(double tx, double ty) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":translate()");
			RTConfiguration.logParameter("tx", tx);
			RTConfiguration.logParameter("ty", ty);
		}
		this.delegate.translate(tx, ty);
	}

	public void rotate(double theta) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":rotate()");
			RTConfiguration.logParameter("theta", theta);
		}
		this.delegate.rotate(theta);
	}

	public void rotate(double theta, double x, double y) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":rotate()");
			RTConfiguration.logParameter("theta", theta);
			RTConfiguration.logParameter("x", x);
			RTConfiguration.logParameter("y", y);
		}
		this.delegate.rotate(theta, x, y);
	}

	public void scale(double sx, double sy) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":scale()");
			RTConfiguration.logParameter("sx", sx);
			RTConfiguration.logParameter("sy", sy);
		}
		this.delegate.scale(sx, sy);
	}

	public void shear(double shx, double shy) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":shear()");
			RTConfiguration.logParameter("shx", shx);
			RTConfiguration.logParameter("shy", shy);
		}
		this.delegate.shear(shx, shy);
	}

	public void transform(AffineTransform Tx) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":transform()");
			RTConfiguration.logParameter("Tx", Tx);
		}
		this.delegate.transform(Tx);
	}

	public void setTransform(AffineTransform Tx) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":setTransform()");
			RTConfiguration.logParameter("Tx", Tx);
		}
		this.delegate.setTransform(Tx);
	}

	public AffineTransform getTransform() {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":getTransform()");
		}
		return this.delegate.getTransform();
	}

	public Paint getPaint() {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":getPaint()");
		}
		return this.delegate.getPaint();
	}

	public Composite getComposite() {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":getComposite()");
		}
		return this.delegate.getComposite();
	}

	public void setBackground(Color color) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":setBackground()");
			RTConfiguration.logParameter("color", color);
		}
		this.delegate.setBackground(color);
	}

	public Color getBackground() {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":getBackground()");
		}
		return this.delegate.getBackground();
	}

	public Stroke getStroke() {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":getStroke()");
		}
		return this.delegate.getStroke();
	}

	public void clip(Shape s) {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":clip()");
			RTConfiguration.logParameter("s", s);
		}
		this.delegate.clip(s);
	}

	public FontRenderContext getFontRenderContext() {
		if (RTConfiguration.isVerbose()) {
			RTConfiguration.logMethod(getPath() + ":getFontRenderContext()");
		}
		return this.delegate.getFontRenderContext();
	}

	/**
	 * Derives a direction in whole degrees from shearY and scaleY only: the negated atan2 of
	 * shearY over scaleY, moved into 0 to 359. The identity gives 0. shearY 1 with scaleY 0 gives
	 * -90 + 360 = 270, and shearY -1 with scaleY 0 gives 90. scaleY -1 with shearY 0 gives 180, so
	 * a vertical flip reads as a half turn.
	 */
	private static int getRotationAngle(AffineTransform at) {
		// The int cast truncates toward zero. An angle a hair under 90 degrees, -89.99 after
		// negation, becomes -89 and then 271 rather than 270.
		int rotationAngle = (int) Math.toDegrees(-Math.atan2(at.getShearY(), at.getScaleY()));
		if (rotationAngle < 0) {
			rotationAngle += 360;
		}
		while (rotationAngle >= 360) {
			rotationAngle -= 360;
		}
		return rotationAngle;
	}

	/**
	 * Rotates an offset into page space by quarter turns around the origin. With origin
	 * (1000,2000), offset (50,20) and direction 90, the result is (1020,1950). At 180 it is
	 * (950,1980), and at 270 it is (980,2050).
	 */
	private static XYCoordinate offsetByDirection(double originX, double originY, double offsetX, double offsetY, int direction) {
		double x;
		double y;
		// Directions are bucketed, so anything from 90 to 179 is treated as exactly 90, and
		// likewise for 180 and 270. A value outside 0 to 359 falls through to the unrotated case.
		if ((direction >= 90) && (direction < 180)) {
			x = originX + offsetY;
			y = originY - offsetX;
		} else if ((direction >= 180) && (direction < 270)) {
			x = originX - offsetX;
			y = originY - offsetY;
		} else if ((direction >= 270) && (direction < 360)) {
			x = originX - offsetY;
			y = originY + offsetX;
		} else {
			x = originX + offsetX;
			y = originY + offsetY;
		}
		return new XYCoordinate(x, y);
	}

	/**
	 * Picks the transform entry that carries scale for a quarter-turn direction. The bucket angle
	 * is 0, 3π/2, π or π/2, so one of |cos| and |sin| is 1 and the other is zero up to rounding.
	 * When FormattingHelper.Compare counts that rounding as zero, the result is |scale| for 0–89
	 * and 180–269 and |shear| otherwise; scale 2 at 0 gives 2, shear -3 at 90 gives 3. A zero
	 * result becomes 1.
	 */
	private static double computeScale(int direction, double scale, double shear) {
		double angle;
		if ((direction >= 0) && (direction < 90)) {
			angle = 0.0;
		} else if ((direction >= 90) && (direction < 180)) {
			angle = 3 * Math.PI / 2;
		} else if ((direction >= 180) && (direction < 270)) {
			angle = Math.PI;
		} else {
			angle = Math.PI / 2;
		}
		double cos = Math.abs(Math.cos(angle));
		double sin = Math.abs(Math.sin(angle));
		double result = 1.0;
		if (FormattingHelper.Compare(cos, 0.0, 4) != 0) {
			result = scale / cos;
		}
		if (FormattingHelper.Compare(sin, 0.0, 4) != 0) {
			result *= shear / sin;
		}
		if (result < 0) {
			result = -result;
		}
		if (FormattingHelper.Compare(result, 0.0, 4) == 0) {
			result = 1.0;
		}
		return result;
	}

	/**
	 * Horizontal scale is scaleX for directions 0–89 and 180–269 and shearX otherwise. A matrix
	 * with scaleX 0, shearX -3, shearY 2 and scaleY 0 reads as direction 270. This method then
	 * returns -3 and getVerticalScale returns 2, and callers pass both through absOrOne.
	 */
	private static double getHorizontalScale(AffineTransform at) {
		int rotationAngle = getRotationAngle(at);
		double scale = 0;
		if ((rotationAngle >= 90) && (rotationAngle < 180)) {
			scale = at.getShearX();
		} else if ((rotationAngle >= 180) && (rotationAngle < 270)) {
			scale = at.getScaleX();
		} else if ((rotationAngle >= 270) && (rotationAngle < 360)) {
			scale = at.getShearX();
		} else {
			scale = at.getScaleX();
		}
		return scale;
	}

	private static double getVerticalScale(AffineTransform at) {
		int rotationAngle = getRotationAngle(at);
		double scale = 0;
		if ((rotationAngle >= 90) && (rotationAngle < 180)) {
			scale = at.getShearY();
		} else if ((rotationAngle >= 180) && (rotationAngle < 270)) {
			scale = at.getScaleY();
		} else if ((rotationAngle >= 270) && (rotationAngle < 360)) {
			scale = at.getShearY();
		} else {
			scale = at.getScaleY();
		}
		return scale;
	}

	/**
	 * Returns the magnitude of a scale, replacing a value that FormattingHelper.Compare finds
	 * equal to zero with 1. Sizes multiplied by the result therefore do not collapse to nothing:
	 * -0.5 gives 0.5, and 0 gives 1.
	 */
	private static double absOrOne(double d) {
		double r = d;
		if (r < 0) {
			r = -r;
		}
		if (FormattingHelper.Compare(r, 0.0, 4) == 0) {
			r = 1.0;
		}
		return r;
	}
}
