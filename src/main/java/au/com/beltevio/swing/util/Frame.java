package au.com.beltevio.swing.util;

import au.com.beltevio.patterns.ObjectDirectory;
import au.com.beltevio.style.Style;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * <p> User changable main swing {@link JFrame}. Provides static {@link #find()} method to find 
 * the main application frame instance on the {@link ObjectDirectory}.</p>
 * 
 */
public class Frame extends JFrame{

	static public final String OBJECT_KEY = "frame";
	public static final String ICON = "./icons/beltevio_icon_transparent.png";
	

	/**
	 * <p> Finds the frame instance on the {@link ObjectDirectory} </p>
	 * 
	 * @return the main application frame
	 */
	public static Frame find(){
		// Returns whatever the constructor last stored under OBJECT_KEY, so the most recently
		// constructed Frame wins.
		return (Frame) ObjectDirectory.get(OBJECT_KEY);
	}

	/**
	 * <p> Constructs the frame, registers it on the {@link ObjectDirectory} and maximises it 
	 * once it has been opened. </p>
	 */
	public Frame(){
		super();
		
		addWindowListener(
				new WindowAdapter(){
					public void windowOpened(WindowEvent e){
						// ORing with the current state maximises the frame while keeping any other
						// state bits.
						setExtendedState(getExtendedState()  | JFrame.MAXIMIZED_BOTH);
					}
				}
				);

		// Registered before construction finishes, so find() sees this frame as soon as this line
		// runs.
		ObjectDirectory.put(OBJECT_KEY, this);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// ICON is a path relative to the process working directory.
		setIconImage(new ImageIcon(ICON).getImage());
		// The title is read once here, so meta data must be set before the frame is constructed.
		// Later changes do not retitle it.
		setTitle(ProgramMetaData.getTitle());
		setMinimumSize(new Dimension(640,480));
	}

	private static class PrivateDispatcher implements KeyEventDispatcher{
		KeyListener _kl;
		public PrivateDispatcher(KeyListener kl){
			_kl = kl;
		}
		public boolean dispatchKeyEvent(KeyEvent e){
			Object o = e.getSource();
			// Key events from text components pass through untouched, so typing is never forwarded
			// to the listener.
			if(o instanceof JTextComponent)return false;
			if(e.getID()==KeyEvent.KEY_PRESSED){
				_kl.keyPressed(e);
			}
			else if(e.getID()==KeyEvent.KEY_RELEASED){
				_kl.keyReleased(e);
			}
			else if(e.getID()==KeyEvent.KEY_TYPED){
				_kl.keyTyped(e);
			}		
			// Always returning false lets normal dispatch continue, so the listener only observes
			// events and never consumes them.
			return false;
		}
	}

	/**
	 * <p> Adds a key event dispatcher that forwards key events to the given listener unless they 
	 * come from a {@link JTextComponent}. This may sometimes necessary if key binding is used on 
	 * text component.</p> 
	 * 
	 * @param kl the listener to run on key events provided they are not coming from a JTextComponent
	 */
	public static void addProcessKeyListener(KeyListener kl){
		KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		PrivateDispatcher pd = new PrivateDispatcher(kl);
		// The dispatcher is registered with the global focus manager, so it sees key events for
		// every window and is never removed.
		manager.addKeyEventDispatcher(pd);
	}


	/**
	 * <p> Sets the mouse cursor to the wait cursor </p>
	 */
	public static void showWaitCursor(){
		Frame frame = find();
		// Needs a Frame to be registered, because find() supplies the target.
		frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * <p> Sets the mouse cursor to its default icon. </p>
	 */
	public static void showDefaultCursor(){
		Frame frame = find();
		frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * <p> Show an error message in a pop up error dialog </p>
	 * 
	 * @param c the dialog parent component
	 * @param message the message to show
	 */
	public static void error(JComponent c,String message){
		JOptionPane.showMessageDialog(c, message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * <p> Show an information message in a pop up dialog </p>
	 * 
	 * @param c the dialog parent component
	 * @param message the message to show
	 */
	public static void info(JComponent c,String message){
		JOptionPane.showMessageDialog(c, message, "Information", JOptionPane.INFORMATION_MESSAGE);
	}

	public JMenuBar getOrCreateMenuBar(){
		JMenuBar mb = getJMenuBar();
		if(mb == null){
			mb = new JMenuBar();
			setJMenuBar(mb);
		}
		return mb;
	}

	public void clearMenuBar(){
		JMenuBar mb = getJMenuBar();
		if(mb != null){
			setJMenuBar(null);
			// Lays the frame out again, so the bar's strip goes at once.
			validate();
		}
	}
	
	public void setSystemLookAndFeel() {
	
		try {
			UIManager.setLookAndFeel(
					UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			System.err.println("Can't set system look and feel.");
			e.printStackTrace();
		}
		// Runs even if setting the system look and feel failed; that failure is only logged.
		Style.applyToLAF();
	}
}
