/*
 * Holds the last mouse position; setPosition copies into the same Point and fires position-changed
 * with no old or new value.
 */
package au.com.beltevio.mvc;

import java.awt.Point;

public class MousePositionModel extends PropertyChangeModel
{
	static public final String EVT_POSITION_CHANGED = "position-changed";
	
	public Point _p;
	
	public MousePositionModel()
	{
		_p = new Point(0, 0);
	}
		
	public void setPosition(Point p)
	{
		_p.setLocation(p);
		fire(EVT_POSITION_CHANGED);
	}

}
