/*
 * Gives JCo connection properties per destination name from an in-memory map, filled by
 * addDestination and emptied by removeDestination. Names are matched case-insensitively by
 * upper-casing them on every access. The map is static, so all instances share one set of
 * destinations. Event support is off and the listener is ignored, so JCo is not notified when
 * entries change.
 */
package com.garlevel.omni.util.sapconnector;

import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;

import java.util.HashMap;
import java.util.Properties;

public class WFSAPDestinationDataProvider implements DestinationDataProvider{

	 private static HashMap propertiesForDestinationName = new HashMap();

	 public void addDestination(String destinationName, Properties properties)
	 {
		propertiesForDestinationName.put(destinationName.toUpperCase(), properties);
	 }

	 public void removeDestination(String destinationName)
	 {
		propertiesForDestinationName.remove(destinationName.toUpperCase());
	 }

	 /**
	  * Returns null for a null or unregistered name.
	  */
	 public Properties getDestinationProperties(String destinationName)
	 {
		// keys are stored upper-cased by addDestination
		if (destinationName != null
				&& propertiesForDestinationName.containsKey(destinationName.toUpperCase())) {
			return (Properties)propertiesForDestinationName.get(destinationName.toUpperCase());
		}
		return null;
	 }

	 public void setDestinationDataEventListener(DestinationDataEventListener eventListener)
	 {
	 }

	 public boolean supportsEvents()
	 {
		 return false;
	 }
}
