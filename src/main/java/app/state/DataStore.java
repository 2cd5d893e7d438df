/*
 * Wraps one public, initially empty HashMap from Integer keys to Object values.
 */
package app.state;

import java.util.HashMap;
import java.util.Map;

public class DataStore 
{
	public Map<Integer, Object> values = new HashMap();
	
}
