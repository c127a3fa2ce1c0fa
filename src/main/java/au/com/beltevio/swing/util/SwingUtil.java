/*
 * Static helpers that build a row with a label and a field in a FlowLayout panel and fix component
 * widths. The date and text variants create their field and hand it to createLabelledField. That
 * method returns a pair of the panel and an inner pair of the label and field, so callers can
 * reach each part later.
 */
package au.com.beltevio.swing.util;

import au.com.beltevio.patterns.AbstractPair;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXDatePicker;

public class SwingUtil {

	/**
	 * Keeps the current preferred height and sets both minimum and preferred size to the given
	 * width; the maximum size is not touched.
	 */
	public static void setMinAndPreferredWidth(JComponent c,int width){
		int h = c.getPreferredSize().height;
		c.setMinimumSize(new Dimension(width,h));
		c.setPreferredSize(new Dimension(width,h));	
	}

	public static AbstractPair<JPanel,AbstractPair<JLabel,JComponent>> createLabelledDateField(
			String label,Date defaultDate,int labelWidth,int fieldWidth,int alignment
	){
		JXDatePicker dp = new JXDatePicker();
		if(defaultDate != null) dp.setDate(defaultDate);
		return createLabelledField(label, dp, labelWidth, fieldWidth, alignment);
	}
	
	public static AbstractPair<JPanel,AbstractPair<JLabel,JComponent>> createLabelledTextField(
			String label,String defaultText,int labelWidth,int fieldWidth,int alignment
	){
		JTextField tf = new JTextField();
		tf.setText(defaultText);
		return createLabelledField(label, tf, labelWidth, fieldWidth, alignment);
	}
	
	
	public static AbstractPair<JPanel,AbstractPair<JLabel,JComponent>> createLabelledField(
			String label,JComponent field,int labelWidth,int fieldWidth,int alignment
	){
		JPanel p = new JPanel(new FlowLayout(alignment));
		JLabel l = new JLabel(label);
		// A width of zero leaves that component at its natural size; for example, labelWidth 0 and
		// fieldWidth 120 resize only the field.
		if(labelWidth != 0)setMinAndPreferredWidth(l,labelWidth);
		if(fieldWidth != 0)setMinAndPreferredWidth(field,fieldWidth);
		
		p.add(l);
		p.add(field);
		
		AbstractPair<JPanel,AbstractPair<JLabel,JComponent>> ap1 = new AbstractPair<JPanel,AbstractPair<JLabel,JComponent>>();
		AbstractPair<JLabel,JComponent> ap2 = new AbstractPair<JLabel,JComponent>();
		
		ap1._first = p;
		ap1._second = ap2;
		
		ap2._first = l;
		ap2._second = field;
		
		return ap1;
	}
	

}
