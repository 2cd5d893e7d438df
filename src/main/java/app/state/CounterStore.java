/*
 * Wraps one public, initially empty HashMap from Integer keys to Long values.
 */
package app.state;

import java.util.HashMap;
import java.util.Map;

public class CounterStore 
{
	public Map<Integer, Long> values = new HashMap();	
	
}
