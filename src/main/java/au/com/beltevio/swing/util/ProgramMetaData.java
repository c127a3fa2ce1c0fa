package au.com.beltevio.swing.util;

import au.com.beltevio.patterns.ObjectDirectory;

/**
 * <p> Some standard text items for displays. The program meta 
 * data is provided via static methods and is stored on the 
 * {@link ObjectDirectory} using well known keys. To update 
 * the meta data the {@link #setMetaData(String, String)} can 
 * be used. </p>
 * 
 */
public class ProgramMetaData{

	/**
	 * <p> Returned by {@link #getMetaData(String)} when the meta 
	 * data item has not been specified </p>
	 */
	static public final String NOT_SPECIFIED = "n/a";

	/**
	 * These keys share the ObjectDirectory namespace with other entries such as the frame key, so
	 * they must stay distinct from them.
	 */
	static public final String KEY_VERSION = "program-meta-data-version"; 
	static public final String KEY_YEAR = "program-meta-data-year"; 
	static public final String KEY_AUTHOR = "program-meta-data-author";
	static public final String KEY_AUTHOR_SHORT = "program-meta-data-author-short";
	static public final String KEY_PROGRAM = "program-meta-data-program";
	static public final String KEY_PROGRAM_SHORT = "program-meta-data-program-short";

	static public final String YEAR = "2012"; 
	static public final String AUTHOR = "Example Research Organisation";
	static public final String AUTHOR_SHORT = "ERO";

	/**
	 * <p> Gets the meta data item or {@link #NOT_SPECIFIED} </p>
	 * 
	 * @param key the key of the meta data item
	 * @return the mete data item or {@link #NOT_SPECIFIED}
	 */
	public static String getMetaData(String key){	
		Object o = ObjectDirectory.get(key);
		if(o != null){
			// A non-String stored under the key throws ClassCastException here.
			return (String) o;
		}
		return NOT_SPECIFIED;
	}

	/**
	 * <p> Sets the meta data item with the given key </p>
	 * 
	 * @param key the key of the meta data item
	 * @param value the value
	 */
	public static void setMetaData(String key, String value){
		// Replaces any value already stored under the key, including entries put there by other
		// classes.
		ObjectDirectory.put(key,value);
	}

	/**
	 * <p> Gets the short version of the currently running 
	 * program or {@link #NOT_SPECIFIED} </p>
	 * 
	 * @return the version 
	 */
	public static String getVersion(){
		return getMetaData(KEY_VERSION);
	}

	/**
	 * <p> Gets the current year, specifically, the year 
	 * attached to whatever version of the program is currently 
	 * running or {@link #NOT_SPECIFIED} </p>
	 * 
	 * @return the current (production) year 
	 */
	public static String getYear(){
		return getMetaData(KEY_YEAR);
	}

	/**
	 * <p> Gets the long copyright name of the program author
	 * (organisation) or {@link #NOT_SPECIFIED} </p>
	 * 
	 * @return the copyright holder name
	 */
	public static String getAuthor(){
		return getMetaData(KEY_AUTHOR);
	}

	/**
	 * <p> Gets the short name of the program author
	 * (organisation) or {@link #NOT_SPECIFIED} </p>
	 * 
	 * @return the short author name
	 */
	public static String getAuthorShort(){
		return getMetaData(KEY_AUTHOR_SHORT);
	}

	/**
	 * <p> Gets the name of the program or {@link #NOT_SPECIFIED} </p>
	 * 
	 * @return the program name
	 */
	public static String getProgram(){
		return getMetaData(KEY_PROGRAM);
	}

	/**
	 * <p> Gets the short name of the program or {@link #NOT_SPECIFIED} </p>
	 * 
	 * @return the short program name
	 */
	public static String getProgramShort(){
		return getMetaData(KEY_PROGRAM_SHORT);
	}
	
	
	/**
	 * <p> Sets up the default meta data values, in particular
	 * the year and the author name. </p>
	 */
	public static void defaults(){
		// Only the year and author names are set. Version and program names stay NOT_SPECIFIED
		// until setMetaData supplies them.
		ObjectDirectory.put(KEY_YEAR, ProgramMetaData.YEAR);
		ObjectDirectory.put(KEY_AUTHOR, ProgramMetaData.AUTHOR);
		ObjectDirectory.put(KEY_AUTHOR_SHORT, ProgramMetaData.AUTHOR_SHORT);
	}

	/**
	 * After defaults() alone this gives "ERO n/a n/a". Each part is separated by a single space,
	 * and missing parts show NOT_SPECIFIED.
	 */
	public static String getTitle(){

		StringBuilder sb = new  StringBuilder();
		sb.append(getAuthorShort()).append(" ");
		sb.append(getProgramShort()).append(" ");
		sb.append(getVersion());
		
		return sb.toString();
	}
	
	public static void about(){

		System.out.println(getProgram());
		// After defaults(), this line ends with the AUTHOR and YEAR constants.
		System.out.println("Copyright " + getAuthor() + " " + getYear());
		System.out.println("Version: "+ getVersion());

	}
}
