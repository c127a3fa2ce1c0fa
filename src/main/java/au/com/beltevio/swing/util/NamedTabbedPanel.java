package au.com.beltevio.swing.util;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * <p> Helper class to allow named objects to be held as tabs. Useful when the index
 * of the tab is not known at design time.</p>
 * 
 */
@SuppressWarnings("serial")
public class NamedTabbedPanel extends JTabbedPane{

	HashMap<String,JComponent> _namedComponents = new HashMap<String,JComponent>();

	public void remove(Component component){
		removeNamed(component);
		super.remove(component);
	}

	// Drops every name mapped to the given component
	private void removeNamed(Component component){
		Set<Map.Entry<String,JComponent>> es = _namedComponents.entrySet();
		Iterator<Map.Entry<String,JComponent>> it = es.iterator();
		while(it.hasNext()){
			// Compares by identity, and every name mapped to this component is removed.
			if(it.next().getValue()==component)
				it.remove();
		}
	}
	
	public void remove(int index){
		Component c = getComponentAt(index);
		// Goes through remove(Component) so the name mapping is cleared as well.
		remove(c);
	}
	
	public void removeTabAt(int index){
		removeNamed(getComponentAt(index));
		super.removeTabAt(index);
	}

	public void removeAll(){
		_namedComponents.clear();
		super.removeAll();
	}

	public void addTab(String key, JComponent c, String toolTip, Color textColor){
		super.addTab(key,null,c,toolTip);
		// Set the tab title color of the tab just added
		int tabIndex = getTabCount() - 1;
		JLabel title = new JLabel(getTitleAt(tabIndex));
		title.setForeground(textColor);
		setTabComponentAt(tabIndex, title);

		_namedComponents.put(key, c);
	}

	public JComponent getTab(String tab){
		return _namedComponents.get(tab);
	}

	public void setTab(String tab){
		JComponent c = _namedComponents.get(tab);
		// An unknown name yields null, which setSelectedComponent rejects with
		// IllegalArgumentException.
		setSelectedComponent(c);
	}
	
}
