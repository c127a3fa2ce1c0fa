/*
 * Extends the discrete scaling model with a pan point. setPan fires pan-changed only when the
 * point actually moves, and it passes copies of the old and new points so listeners cannot alter
 * the model through them.
 */
package au.com.beltevio.mvc;

import java.awt.geom.Point2D;

/**
 * The pan and zoom of a canvas. The zoom is the discrete scaling level; the pan is a point, in
 * screen pixels, that starts at (0, 0).
 */
public class PanZoomModel extends DiscreteScalingModel
{
	static public final String EVT_PAN_CHANGED = "pan-changed";

	protected Point2D.Double pan = new Point2D.Double(0, 0);

	public void setPan(double x, double y)
	{
		// Setting the current pan fires no event.
		if (x == pan.x && y == pan.y)
			return;

		// The old point must be copied before setLocation runs; otherwise the event would carry
		// the new values twice.
		Point2D.Double old = getPan();
		pan.setLocation(x, y);

		fire(EVT_PAN_CHANGED, old, getPan());
	}

	public double getPanX()
	{
		return pan.x;
	}

	public double getPanY()
	{
		return pan.y;
	}

	/**
	 * Returns a copy, so changing it leaves the model untouched.
	 */
	public Point2D.Double getPan()
	{
		return new Point2D.Double(pan.x, pan.y);
	}
}
