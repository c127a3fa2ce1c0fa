/*
 * Wraps a PropertyChangeSupport and mirrors its registrations in a set of all-property listeners
 * and a map of per-property sets, so duplicates can be detected. Events fired with values, or
 * forwarded from another model through propertyChange, are followed by a model-changed event
 * unless they are one themselves. fire(String) alone sends no follow-up. A model can therefore
 * listen to another and relay its changes.
 */
package au.com.beltevio.mvc;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.HashSet;

public class PropertyChangeModel implements PropertyChangeListener 
{

	public static final String EVT_MODEL_CHANGED = "model-changed";

	private PropertyChangeSupport pcs;

	private HashSet<PropertyChangeListener> listeners;
	private HashMap<String, HashSet<PropertyChangeListener>> propertyListeners;
		
	public PropertyChangeModel()
	{
		listeners = new HashSet<PropertyChangeListener>();
		propertyListeners = new HashMap<String, HashSet<PropertyChangeListener>>();
		pcs = new PropertyChangeSupport(this);
	}

	public void addModelChangeListener(PropertyChangeListener cl)
	{
		addListener(EVT_MODEL_CHANGED, cl);
	}

	public void addListener(PropertyChangeListener cl)
	{
		if (hasListener(cl))
		{
			return;
		}
		
		pcs.addPropertyChangeListener(cl);
		listeners.add(cl);
	}

	public void addListener(String property, PropertyChangeListener listener)
	{
		if (hasListener(property, listener))
		{
			return;
		}
		pcs.addPropertyChangeListener(property, listener);

		HashSet<PropertyChangeListener> hs = propertyListeners.get(property);
		if (hs == null)
		{
			hs = new HashSet<PropertyChangeListener>();
			propertyListeners.put(property, hs);
		}
		hs.add(listener);
	}
	
	public void removeListener(PropertyChangeListener listener)
	{
		pcs.removePropertyChangeListener(listener);
		listeners.remove(listener);
	}

	public void removeListener(String propertyName, PropertyChangeListener listener)
	{
		pcs.removePropertyChangeListener(propertyName, listener);

		HashSet<PropertyChangeListener> hs = propertyListeners.get(propertyName);
		if (hs != null)
			hs.remove(listener);
	}
	
	public boolean hasListener(PropertyChangeListener listener)
	{
		if (listeners.contains(listener))
			return true;

		return false;
	}

	public boolean hasListener(String property, PropertyChangeListener listener)
	{
		// A listener registered for all properties already receives this property's events, so it
		// counts as present and is not added again.
		if (listeners.contains(listener))
			return true;

		HashSet<PropertyChangeListener> hs = propertyListeners.get(property);
		if (hs == null)
			return false;
		
		if (hs.contains(listener))
			return true;

		return false;
	}
	
	public void fire(String property)
	{
		// With null old and new values PropertyChangeSupport always delivers the event, as it only
		// skips equal non-null values.
		pcs.firePropertyChange(property, null, null);
	}

	public void fire(String property, Object oldValue, Object newValue)
	{
		pcs.firePropertyChange(property, oldValue, newValue);
		// Firing model-changed through this method sends it once, not twice.
		if (!property.equals(EVT_MODEL_CHANGED))
			fireModelChanged();
	}
	
	public void fire(PropertyChangeEvent evt)
	{
		pcs.firePropertyChange(evt);
		if (!evt.getPropertyName().equals(EVT_MODEL_CHANGED))
			fireModelChanged();
	}

	public void fireModelChanged()
	{
		fire(EVT_MODEL_CHANGED);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) 
	{
		fire(evt);
	}

}
