/*
 * Tests of the Swing helpers: program metadata and titles, the application Frame with its look and
 * feel and colours, the static key dispatcher, NamedTabbedPanel, InvisibleScrollBar,
 * FalseColourModel and SwingUtil's labelled fields. Components are painted into offscreen images
 * and their pixels sampled, so nothing is shown on screen. UI defaults and listeners set here are
 * static and stay in place for later tests.
 */
package au.com.beltevio.swing.util;

import static org.junit.Assert.*;

import au.com.beltevio.patterns.AbstractPair;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTabbedPane;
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
		// A key never set reads as NOT_SPECIFIED rather than null.
		assertEquals(ProgramMetaData.NOT_SPECIFIED, ProgramMetaData.getMetaData("unset-key"));
	}

	@Test
	public void frameIsFoundWithItsTitleAndTheProjectStyle() {
		ProgramMetaData.defaults();
		ProgramMetaData.setMetaData(ProgramMetaData.KEY_PROGRAM_SHORT, "Viewer");
		ProgramMetaData.setMetaData(ProgramMetaData.KEY_VERSION, "2.0");
		Frame frame = new Frame();
		frame.setSystemLookAndFeel();
		// Frame.find returns the frame just built.
		assertSame(frame, Frame.find());
		assertEquals("ERO Viewer 2.0", frame.getTitle());
		assertEquals(UIManager.getSystemLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
		// After setSystemLookAndFeel, new panels default to a black background and labels to light
		// grey text.
		assertEquals(Color.BLACK, new JPanel().getBackground());
		assertEquals(Color.LIGHT_GRAY, new JLabel().getForeground());
		Frame.showWaitCursor();
		assertEquals(Cursor.WAIT_CURSOR, frame.getCursor().getType());
		// Repeated calls return the same menu bar rather than a new one.
		assertSame(frame.getOrCreateMenuBar(), frame.getOrCreateMenuBar());
		frame.clearMenuBar();
		assertNull(frame.getJMenuBar());
		frame.dispose();
	}

	static int pixel(JComponent c, int x, int y) {
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		c.paint(img.getGraphics());
		return img.getRGB(x, y);
	}

	@Test
	public void menuBarAndUnselectedTabsAreDarkInTheProjectStyle() {
		Frame frame = new Frame();
		frame.setSystemLookAndFeel();
		// The frame is disposed at once; the UI defaults it installed still apply to the
		// components made below.
		frame.dispose();
		JMenuBar bar = new JMenuBar();
		bar.add(new JMenu("File"));
		bar.setSize(200, 25);
		// x = 150 lies right of the File menu, in the empty part of the bar.
		assertEquals(Color.BLACK.getRGB(), pixel(bar, 150, 12));
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("a", new JPanel());
		tabs.addTab("b", new JPanel());
		tabs.setSize(200, 100);
		Rectangle r = tabs.getBoundsAt(1);
		// The first tab is selected by default, so tab b is unselected; the point sampled is just
		// inside its right edge.
		assertEquals(Color.BLACK.getRGB(), pixel(tabs, r.x + r.width - 4, r.y + r.height / 2));
	}

	@Test
	public void clearedMenuBarLeavesTheFrameLaidOut() {
		Frame frame = new Frame();
		frame.getOrCreateMenuBar().add(new JMenu("File"));
		frame.pack();
		assertTrue(frame.getContentPane().getY() > 0);
		frame.clearMenuBar();
		// The content pane moves back to the top, so clearing the bar also redoes the layout.
		assertEquals(0, frame.getContentPane().getY());
		frame.dispose();
	}

	@Test
	public void keyDispatcherForwardsKeysButNotThoseOfTextComponents() {
		List<Integer> got = new ArrayList<Integer>();
		// The listener is registered statically and is not removed after the test.
		Frame.addProcessKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				got.add(e.getKeyCode());
			}

			public void keyReleased(KeyEvent e) {
				got.add(-e.getKeyCode());
			}
		});
		JPanel panel = new JPanel();
		panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
		// A release is recorded as the negated key code, so the list shows both press and release
		// in order.
		panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
		JTextField field = new JTextField();
		// A key on a text component is not forwarded, so VK_B never appears.
		field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_B, 'b'));
		assertEquals(Arrays.asList(KeyEvent.VK_A, -KeyEvent.VK_A), got);
	}

	@Test
	public void tabsAreReachedByNameAndForgottenWhenRemoved() {
		NamedTabbedPanel tabs = new NamedTabbedPanel();
		JPanel a = new JPanel(), b = new JPanel(), c = new JPanel();
		tabs.addTab("a", a, null, Color.RED);
		tabs.addTab("b", b, "tip", Color.BLUE);
		tabs.addTab("c", c, null, Color.GREEN);
		assertSame(b, tabs.getTab("b"));
		tabs.setTab("b");
		assertSame(b, tabs.getSelectedComponent());
		assertEquals(Color.BLUE, tabs.getTabComponentAt(1).getForeground());
		tabs.remove(0);
		assertNull(tabs.getTab("a"));
		// Removing by index and removing by component both drop the name lookup.
		tabs.remove(c);
		assertNull(tabs.getTab("c"));
		assertEquals(1, tabs.getTabCount());
		assertSame(b, tabs.getTab("b"));
	}

	@Test
	public void titleColourGoesOnTheTabJustAdded() {
		NamedTabbedPanel tabs = new NamedTabbedPanel();
		tabs.addTab("Plain", new JPanel());
		tabs.addTab("Named", new JPanel(), null, Color.RED);
		assertNull(tabs.getTabComponentAt(0));
		assertEquals(Color.RED, tabs.getTabComponentAt(1).getForeground());
	}

	/**
	 * Paints the whole 20 x 100 area and reports true only if every pixel is black.
	 */
	static boolean drawnBlack(InvisibleScrollBar sb) {
		BufferedImage img = new BufferedImage(20, 100, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setClip(0, 0, 20, 100);
		sb.paintComponent(g);
		for (int y = 0; y < 100; y++)
			for (int x = 0; x < 20; x++)
				if (img.getRGB(x, y) != Color.BLACK.getRGB())
					return false;
		return true;
	}

	@Test
	public void scrollBarIsBlackUnlessPointedAtOrDragged() {
		InvisibleScrollBar sb = new InvisibleScrollBar(JScrollBar.VERTICAL);
		sb.setSize(20, 100);
		sb.setValues(0, 10, 0, 100);
		MouseEvent e = new MouseEvent(sb, MouseEvent.MOUSE_ENTERED, 0, 0, 5, 5, 0, false);
		assertTrue(drawnBlack(sb));
		sb.mouseEntered(e);
		assertFalse(drawnBlack(sb));
		// Pressing and then leaving keeps the bar visible while it is dragged; only the release
		// hides it again, and a disabled bar stays black even when pointed at.
		sb.mousePressed(e);
		sb.mouseExited(e);
		assertFalse(drawnBlack(sb));
		sb.mouseReleased(e);
		assertTrue(drawnBlack(sb));
		sb.mouseEntered(e);
		sb.setEnabled(false);
		assertTrue(drawnBlack(sb));
	}

	@Test
	public void scrollBarRepaintsWhenThePointerEnters() {
		List<Rectangle> repainted = new ArrayList<Rectangle>();
		InvisibleScrollBar sb = new InvisibleScrollBar(JScrollBar.VERTICAL) {
			public void repaint(long tm, int x, int y, int width, int height) {
				repainted.add(new Rectangle(x, y, width, height));
			}
		};
		sb.setSize(20, 100);
		repainted.clear();
		sb.mouseEntered(new MouseEvent(sb, MouseEvent.MOUSE_ENTERED, 0, 0, 5, 5, 0, false));
		// Entering repaints the whole 20 x 100 bar in one request.
		assertEquals(Arrays.asList(new Rectangle(0, 0, 20, 100)), repainted);
	}

	@Test
	public void falseColourLutEndsAndChangeEvent() {
		FalseColourModel m = new FalseColourModel();
		assertEquals(new Color(0, 0, 255), m.getColor(0));
		// These are the colours at the two ends of the default lookup table.
		assertEquals(new Color(254, 54, 0), m.getColor(255));
		List<String> heard = new ArrayList<String>();
		m.addListener(FalseColourModel.EVT_COLOR_CHANGED, e -> heard.add(e.getPropertyName()));
		// These arguments make index 0 white, and one color-changed event is fired.
		m.setLUT(Math.PI / 2, Math.PI / 2, Math.PI / 2, 1, 1, 1);
		assertEquals(Arrays.asList("color-changed"), heard);
		assertEquals(Color.WHITE, m.getColor(0));
	}

	@Test
	public void labelledFieldsHoldTheirLabelAndValue() {
		AbstractPair<JPanel, AbstractPair<JLabel, JComponent>> text = SwingUtil.createLabelledTextField("Name", "abc", 80, 120, FlowLayout.LEFT);
		// The result pairs the containing panel with a pair of the label and the field.
		assertEquals("Name", text._second._first.getText());
		assertEquals("abc", ((JTextField) text._second._second).getText());
		assertEquals(80, text._second._first.getPreferredSize().width);
		assertEquals(120, text._second._second.getPreferredSize().width);
		// The field is the panel's second child, after the label.
		assertSame(text._second._second, text._first.getComponent(1));
		Date date = new GregorianCalendar(2001, 8, 9).getTime();
		AbstractPair<JPanel, AbstractPair<JLabel, JComponent>> picker = SwingUtil.createLabelledDateField("When", date, 0, 0, FlowLayout.LEFT);
		// The date picker returns the Date it was created with.
		assertEquals(date, ((JXDatePicker) picker._second._second).getDate());
	}
}
