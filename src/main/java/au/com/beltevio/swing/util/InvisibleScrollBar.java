/*
 * Draws a scroll bar as a solid black rectangle unless the mouse is over it or pressed on it, when
 * the normal painting runs. The bar listens to its own mouse events to set two flags, and
 * paintComponent reads them to choose between black and the normal look.
 */
package au.com.beltevio.swing.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JScrollBar;

public class InvisibleScrollBar extends JScrollBar implements MouseListener{

	protected boolean _pressed = false;
	protected boolean _inside = false;

	public InvisibleScrollBar(int orientation){
		super(orientation);
		_inside = false;
		addMouseListener(this);
	}

public void mousePressed(MouseEvent e){
		
		_pressed = true;
		

	}

	public void mouseReleased(MouseEvent e){
	
		_pressed = false;
		invalidate();
		
		
	}

	public void mouseClicked(MouseEvent e){
	
	}

	public void mouseEntered(MouseEvent e){
		_inside = true;
		// Repaints on entry so the bar is drawn at once.
		repaint(0,0,getWidth(),getHeight());
	}

	public void mouseExited(MouseEvent e){
		
		_inside = false;
		repaint(0,0,getWidth(),getHeight());
	}

	@Override
    public void paintComponent(Graphics g){
		if(isEnabled()){
			// A disabled bar stays black even while hovered or pressed.
			if((_inside) || _pressed){
				super.paintComponent(g);
				return;
			}
		}
		g.setColor(Color.BLACK);
		g.fillRect(0,0,getWidth(),getHeight());
	}
}
