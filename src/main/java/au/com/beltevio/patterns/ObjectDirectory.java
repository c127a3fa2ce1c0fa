/*
 * A singleton, created on first use, that wraps one HashMap. The static get and put both go
 * through instance(), so callers never hold the directory themselves, and every key lives in the
 * same map.
 */
package au.com.beltevio.patterns;

import java.util.HashMap;

/**
 * <p> The one process-wide directory of named objects. Classes share objects through it by well
 * known keys, so the keys of all users must stay distinct. </p>
 * 
 */
public class ObjectDirectory{

	private static ObjectDirectory _instance = null;

	private HashMap<String,Object> _objects = new HashMap<String,Object>();

	/**
	 * <p> Gets the directory, creating it on first use </p>
	 * 
	 * @return the directory
	 */
	public static synchronized ObjectDirectory instance(){
		// Because instance() is synchronized, the directory is created only once, even when the
		// first calls come from several threads at once.
		if(_instance == null){
			_instance = new ObjectDirectory();
		}
		return _instance;
	}

	/**
	 * @return the object stored under the key, or null when nothing is stored
	 */
	public static Object get(String key){
		return instance()._objects.get(key);
	}

	/**
	 * <p> Stores the object under the key, replacing any object stored there before </p>
	 */
	public static void put(String key,Object value){
		// HashMap accepts null values, and after put(key, null), get returns null just as it does
		// for a key never stored.
		instance()._objects.put(key,value);
	}
}
