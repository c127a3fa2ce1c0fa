package au.com.beltevio.util;

/**
 * A single command-line argument with its type and parsed value.
 */
public class Argument
{
    public static final String ARG_TYPE_STRING  = "STRING" ;
    public static final String ARG_TYPE_INTEGER = "INTEGER";
    /**
     * Reals are parsed with Float, so a value of this type is returned as a Float.
     */
    public static final String ARG_TYPE_FLOAT   = "REAL"   ;
    public static final String ARG_TYPE_NONE    = "NONE"   ;
    
    boolean         _mandatory              = false;
    String          _name                   ;
    String          _type                   ;
    Object          _default                ;
    Object          _value                  ;
    
    public Argument(boolean mandatory, String name, String type, Object defaultValue)
    {
        _mandatory  = mandatory ;
        _name       = name      ;
        _type       = type      ;
        _default    = defaultValue;
        // The default is converted by the type as a given value is.
        if (_default != null)
            setValue(_default.toString());
    }
    
    /**
     * Returns the default until a setValue call has succeeded; null if there is no default.
     * A NONE type reads back Boolean.TRUE once it is given.
     */
    public Object getValue()
    {
        return _value;
    }
    
    /**
     * Returns null on success or an error message on failure, leaving the earlier value in place.
     * A NONE type reaches the last branch and gets the unrecognized message.
     */
    public String setValue(String value)
    {
        if (_type.equals(ARG_TYPE_STRING))
        {
            _value = value;
            return null;
        }
        else if (_type.equals(ARG_TYPE_INTEGER))
        {
            try
            {
                _value = Integer.valueOf(value);
            }
            catch (Exception e)
            {
                return "Invalid integer value.";
            }
            return null;
        }
        else if (_type.equals(ARG_TYPE_FLOAT))
        {
            try
            {
                _value = Float.valueOf(value);
            }
            catch (Exception e)
            {
                return "Invalid real number value.";
            }
            return null;
        }
        else
            return "Type or format not recognized.";
    }
}
