/*
 * Writes dark background and light foreground colours into the UIManager defaults for a fixed list
 * of component types. Components created before the call keep their old colours.
 */
package au.com.beltevio.style;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

/**
 * <p> The project's style: light text on a dark background, matching the black canvas of the
 * pan/zoom panel and its scroll bars. </p>
 * 
 */
public class Style{

	/**
	 * ColorUIResource marks these colours as look-and-feel defaults rather than colours set on one
	 * component, so Swing treats them like the theme's own values.
	 */
	private static final Color BACKGROUND = new ColorUIResource(Color.BLACK);
	private static final Color FOREGROUND = new ColorUIResource(Color.LIGHT_GRAY);

	private static final String[] COMPONENTS = {
		"Panel", "Label", "TabbedPane", "MenuBar", "Menu", "MenuItem", "OptionPane"
	};

	/**
	 * <p> Puts the style into the defaults of the current look and feel, so that components
	 * created from now on use it. </p>
	 */
	public static void applyToLAF(){
		// Each name yields keys such as "Label.background" and "Label.foreground".
		for(String component : COMPONENTS){
			UIManager.put(component + ".background", BACKGROUND);
			UIManager.put(component + ".foreground", FOREGROUND);
		}
		// Tabbed panes take the colours of selected and unselected tabs from separate keys, which
		// the loop above does not set.
		UIManager.put("TabbedPane.selected", BACKGROUND);
		UIManager.put("TabbedPane.unselectedBackground", BACKGROUND);
		// Metal paints this gradient over a menu bar's background: two ratios, then three colours.
		UIManager.put("MenuBar.gradient", Arrays.asList(0f, 0f, BACKGROUND, BACKGROUND, BACKGROUND));
		// Option pane message text uses its own key, not "OptionPane.foreground".
		UIManager.put("OptionPane.messageForeground", FOREGROUND);
	}
}
