package au.com.beltevio.swing.util;

import au.com.beltevio.mvc.PropertyChangeModel;

import java.awt.Color;

/**
 * <p> A model for false colouring LUTs specified by six double angles. A frequency and phase is 
 * specified for each of the red, green, and blue channels. Whenever the LUT is regenerated a 
 * {@link #EVT_COLOR_CHANGED} event is fired to notify visualisations to repant them selves.</p>
 * 
 */
@SuppressWarnings("serial")
public class FalseColourModel extends PropertyChangeModel {

	private int _lut [][] = new int[3][256];

    public static final int OFFSET_R = 0;
    public static final int OFFSET_G = 1;
    public static final int OFFSET_B = 2;
	
	public static final String EVT_COLOR_CHANGED = "color-changed";

	public FalseColourModel(){
		// Default phases are -pi/2 for red and green and pi/2 for blue, with frequencies 0.5, 0.85
		// and 0.5.
		this(-Math.PI/2.0,-Math.PI/2.0,Math.PI/2.0,0.5,0.85,0.5);
	}


	/**
	 * <p> Construct a new false colour model and initialise the LUTS </p>
	 * 
	 * @param pr
	 * @param pg
	 * @param pb
	 * @param fr
	 * @param fg
	 * @param fb 
	 */
	public FalseColourModel(
			double pr,double pg,double pb,
			double fr,double fg, double fb
	){
		// Construct and inialise unity LUT
		for(int i=0;i<3;i++){
			for(int j=0;j<256;j++){
				_lut[i][j]=j;
			}
		}
		setLUT(pr,pg,pb,fr,fg, fb);
	}
	
	/**
	 * grey must be 0..255, otherwise the LUT lookup throws ArrayIndexOutOfBoundsException.
	 */
	public Color getColor(int grey){
		int r = _lut[OFFSET_R][grey];
		int g = _lut[OFFSET_G][grey];
		int b = _lut[OFFSET_B][grey];		
		return new Color(r,g,b);
	}
	
	
	/**
	 * <p> Recompute the LUT tables given a phase and a frequency factor per channel </p>
	 * 
	 * @param pr
	 * @param pg
	 * @param pb
	 * @param fr
	 * @param fg
	 * @param fb 
	 */
	public void setLUT(double pr,double pg,double pb,double fr,double fg,double fb){
		double p[] = {pr,pg,pb};
		double f[] = {fr,fg,fb};

		// 2pi/256 = 0.02454369260617026
		double jScale = 0.02454369260617026;
		
		for(int i=0;i<3;i++){
			for(int j=0;j<256;j++){
				double x = jScale * (double) j;
				// value = 127.5 * (1 + sin(p + f*x)). For j=0 and p=-pi/2 this gives 0; for p=pi/2
				// it gives 255.
				double value = (0.5 * 255.0) * (1.0+Math.sin(p[i]+(f[i]*x)));
				// Clamped to 0..255 because Color rejects components outside that range.
				int c = Math.min((int)value, 255);
				c = Math.max(c, 0);
				_lut[i][j] = c;
			}
		}
		// Fired only after all three channels are rewritten, so listeners never see a half-updated
		// LUT.
		fire(EVT_COLOR_CHANGED);
	}

}
