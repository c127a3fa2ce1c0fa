/*
 * Keeps a static registry of command-line argument definitions keyed by name and fills their
 * values from an argument array. Callers register definitions with add before calling parse or
 * validate. parse reads each token either as a name to look up or as the value of the preceding
 * typed name, then checks that every mandatory definition appeared. validate reports any parse
 * error with the usage text from getDescription and exits the process.
 */
package au.com.beltevio.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Arguments
{
    public static HashMap<String, Argument>
                                    _arguments = new HashMap<>()    ;
    
    /**
     * Registering a name twice replaces the earlier definition.
     */
    public static void add(boolean mandatory, String name, String type, String defaultValue)
    {
        _arguments.put(name, new Argument(mandatory, name, type, defaultValue));
    }
    
    public static Argument get(String name)
    {
        return _arguments.get(name);
    }
    
    /**
     * Validate the command-line arguments.
     * Usually called on program start.
     */
    public static void validate(String[] args)
    {
        String error = parse(args);
        if (error != null)
        {
            System.err.println("ERROR: Bad arguments.");
            System.err.println(error);
            System.err.println(getDescription());
            System.exit(-1);
        }
    }
    
    /**
     * Parses the arguments into the registered argument values.
     * @return an error message, or null if the arguments are valid
     */
    public static String parse(String[] args)
    {
        // Records which definitions appeared so the mandatory check can run after all tokens are
        // read.
        HashSet<Argument> found = new HashSet<>();
        // Holds a typed argument whose name was just read; the next token becomes its value. For
        // example, with "-n" as INTEGER, {"-n","5"} stores 5.
        Argument pending = null;
        for (String arg : args)
        {
            if (pending != null)
            {
                String error = pending.setValue(arg);
                if (error != null)
                    return "Bad argument value: " + error;
                pending = null;
            }
            else
            {
                Argument a = _arguments.get(arg);
                if (a == null)
                    return "Unknown argument: " + arg;
                found.add(a);
                // NONE arguments take no value token and are set to true directly.
                if (a._type.equals(Argument.ARG_TYPE_NONE))
                    a._value = Boolean.TRUE;
                else
                    pending = a;
            }
        }    
        
        // A typed argument given last still waits for its value.
        if (pending != null)
            return "Missing value for argument: " + pending._name;
        Set<Map.Entry<String, Argument>> es = _arguments.entrySet();
        for (Map.Entry<String, Argument> e : es)
        {
            Argument a = e.getValue();
            // The first missing argument is reported in map iteration order, which is unspecified.
            if (a._mandatory && !found.contains(a))
                return "Missing argument: " + a._name;
        }
        return null;
    }
    
    public static String getDescription()
    {
        String s = "Arguments:\n";
        Set<Map.Entry<String, Argument>> es = _arguments.entrySet();
        for (Map.Entry<String, Argument> e : es)
        {
            Argument a = e.getValue();
            String sArg = "";
            // Optional arguments are bracketed, so an optional INTEGER "-n" prints as "[-n
            // INTEGER]".
            if (!a._mandatory)
                sArg += "[";
            sArg += a._name;
            if (!a._type.equals(Argument.ARG_TYPE_NONE))
                sArg += " " + a._type;
            if (!a._mandatory)
                sArg += "]";
            s += sArg + "\n";
        }
        return s;
    }
}
