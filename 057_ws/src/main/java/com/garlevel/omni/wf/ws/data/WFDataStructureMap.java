/*
 * Builds an in-memory index of data structure field definitions read from XML, keyed by data
 * structure, process definition, activity and external method ids. populateMap walks each
 * DataStructureEntry block through an XMLParser, turns it into a WFDataStructure and stores it
 * with putDataStructure. getDataStructure rebuilds the same composite key to look an entry up.
 * Entries keep the order in which their keys were first inserted.
 */
package com.garlevel.omni.wf.ws.data;

import com.garlevel.omni.wf.util.app.data.RegistrationInfo;
import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.util.LinkedHashMap;

public class WFDataStructureMap 
{

	//------------------------------------------------------------------------
	// Member Variables
	
  private RegistrationInfo regInfo = null ;
  /**
   * Raw map from the composite key string to WFDataStructure; it is created empty in the
   * constructor, so it is not null after construction.
   */
  private LinkedHashMap dataStructures = null;
	
	//------------------------------------------------------------------------
	// Constructors

	public WFDataStructureMap(RegistrationInfo regInfo)
  {
		this.regInfo = regInfo;
    dataStructures   = new LinkedHashMap(); 
	}
	
	//------------------------------------------------------------------------
	
	//------------------------------------------------------------------------
	// Class Methods 
	
	public void populateMap( XMLParser parser, 
							  				   int processDefId, 
                           int activityId, 
                           int extMethodId ) throws XMLParseException
	{
		int start = 0;
		int end = 0;  
		// Counts entries over the whole range first. Each pass then searches from the previous
		// entry's end, so the n-th iteration reads the n-th entry.
		int count =  parser.getNoOfFields("DataStructureEntry", 0, Integer.MAX_VALUE);         
		for(int i = 0; i < count; i++)
		{
        start = parser.getStartIndexOf("DataStructureEntry", end, Integer.MAX_VALUE);
        end = parser.getEndIndexOf("DataStructureEntry", start, Integer.MAX_VALUE);
        // If an id, type or parent index read here is empty or not a number, Integer.parseInt
        // throws NumberFormatException, which is not caught. Entries stored on earlier passes stay
        // in the map and the remaining ones are not read.
        int dataStructureId = Integer.parseInt( parser.getStringValueOf("DataStructureId", start, end, true, "") );
        String fieldName = parser.getStringValueOf("FieldName", start, end, true, "");
        int fieldType = Integer.parseInt( parser.getStringValueOf("FieldType", start, end, true, "") );
        int parentIndex = Integer.parseInt( parser.getStringValueOf("ParentIndex", start, end, true, "") );
        // Unbounded defaults to "N", so only a case-insensitive "Y" marks the field as an array.
        boolean isArray = parser.getStringValueOf("Unbounded", start, end, true, "N").equalsIgnoreCase("Y");
        WFDataStructure wfDataStructure = new WFDataStructure( dataStructureId, 
                                                               fieldName, 
                                                               fieldType, 
                                                               parentIndex,
                                                               isArray );
        this.putDataStructure( wfDataStructure.getDataStructureId(), 
         													 processDefId, 
         													 activityId, 
         													 extMethodId, 
         													 wfDataStructure );
		}//for  
	}
	/**
	 * Returns a field object for the corresponding parameters. 
	 * @param dataStructureId
	 * @param processDefId
	 * @param activityId
	 * @param extMethodId
	 * @return WFDataStructure object.
	 */
	public WFDataStructure getDataStructure( int dataStructureId, 
																					 int processDefId, 
																					 int activityId, 
																					 int extMethodId )
	{
		// The key is dataStructureId#processDefId#activityId#extMethodId; for example, ids 5, 12,
		// 3 and 7 give "5#12#3#7". It must be built exactly as in putDataStructure or lookups
		// miss, and a missing entry returns null.
		String key = String.valueOf( dataStructureId ) + "#" + String.valueOf( processDefId ) 
						   + "#" + String.valueOf( activityId ) + "#" + String.valueOf( extMethodId );
		
		return (WFDataStructure) dataStructures.get( key.toUpperCase() ) ;
	}
	
	/**
	 * Puts a field object corresponding to the parameters. 
	 * @param dataStructureId
	 * @param processDefId
	 * @param activityId
	 * @param extMethodId
	 * @param wFDataStructure
	 */
	public void putDataStructure( int dataStructureId, 
																int processDefId, 
																int activityId, 
																int extMethodId,
																WFDataStructure wFDataStructure )
	{
		String key = String.valueOf( dataStructureId ) + "#" + String.valueOf( processDefId ) 
						   + "#" + String.valueOf( activityId ) + "#" + String.valueOf( extMethodId);
		
		// A second put with the same four ids replaces the earlier structure, and the key keeps
		// its original position in the map.
		dataStructures.put( key.toUpperCase(), wFDataStructure );
	}
  
  public LinkedHashMap getDataStructureMap()
  {
    // Returns the live map itself, so changes made by callers show up in later lookups.
    return dataStructures;
  }
  
  
}
