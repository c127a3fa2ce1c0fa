package au.com.beltevio.swing.util;

import static org.junit.Assert.*;

import au.com.beltevio.patterns.AbstractPair;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXDatePicker;
import org.junit.Test;

public class SwingPartsTest {

	@Test
	public void titleComesFromDefaultsAndMetaData() {
		ProgramMetaData.defaults();
		ProgramMetaData.setMetaData(ProgramMetaData.KEY_PROGRAM_SHORT, "Viewer");
		ProgramMetaData.setMetaData(ProgramMetaData.KEY_VERSION, "1.0");
		assertEquals("ERO Viewer 1.0", ProgramMetaData.getTitle());
		assertEquals(ProgramMetaData.NOT_SPECIFIED, ProgramMetaData.getMetaData("unset-key"));
	}

	@Test
	public void frameIsFoundWithItsTitleAndTheProjectStyle() {
		ProgramMetaData.defaults();
		ProgramMetaData.setMetaData(ProgramMetaData.KEY_PROGRAM_SHORT, "Viewer");
		ProgramMetaData.setMetaData(ProgramMetaData.KEY_VERSION, "2.0");
		Frame frame = new Frame();
		frame.setSystemLookAndFeel();
		assertSame(frame, Frame.find());
		assertEquals("ERO Viewer 2.0", frame.getTitle());
		assertEquals(UIManager.getSystemLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
		assertEquals(Color.BLACK, new JPanel().getBackground());
		assertEquals(Color.LIGHT_GRAY, new JLabel().getForeground());
		frame.dispose();
	}

	@Test
	public void labelledFieldsHoldTheirLabelAndValue() {
		AbstractPair<JPanel, AbstractPair<JLabel, JComponent>> text = SwingUtil.createLabelledTextField("Name", "abc", 80, 120, FlowLayout.LEFT);
		assertEquals("Name", text._second._first.getText());
		assertEquals("abc", ((JTextField) text._second._second).getText());
		assertEquals(80, text._second._first.getPreferredSize().width);
		assertEquals(120, text._second._second.getPreferredSize().width);
		assertSame(text._second._second, text._first.getComponent(1));
		Date date = new GregorianCalendar(2001, 8, 9).getTime();
		AbstractPair<JPanel, AbstractPair<JLabel, JComponent>> picker = SwingUtil.createLabelledDateField("When", date, 0, 0, FlowLayout.LEFT);
		assertEquals(date, ((JXDatePicker) picker._second._second).getDate());
	}
}
