/*
 * Reads a ProcessFolders element from XML into a cabinet name and five folder id strings. Both XML
 * constructors route through set(XMLParser), and the string form first wraps the text in a new
 * XMLParser. Lookups are limited to the span between the start and end of the ProcessFolders tag.
 * Calling set again overwrites all six fields.
 */
package com.garlevel.omni.wf.data.process;

import com.garlevel.omni.wf.util.xml.XMLParser;
import com.garlevel.omni.wf.util.xml.exception.XMLParseException;

import java.sql.Connection;

public class WFProcessFolders
{
	private String cabinetName;
	private String routeFolderId;
	private String scratchFolderId;
	private String workflowFolderId;
	private String completedFolderId;
	private String discardFolderId;
	
	/**
	 * Delegates to set(String), which builds its own parser, so the caller needs no XMLParser.
	 */
	public WFProcessFolders(String xml) throws XMLParseException
	{
		set(xml);
	}
	
	public WFProcessFolders( XMLParser parser) throws XMLParseException 
	{
		set(parser);
	}
	
	public WFProcessFolders(Connection con, int ProcessDefId)
	{
		
	}

	public void set(String xml) throws XMLParseException
	{
		XMLParser parser = new XMLParser(xml);
		set(parser);
	}

	public void set(XMLParser parser) throws XMLParseException 
	{        
		// The end search starts at iBegin, and every value below is searched only between iBegin
		// and iEnd. This keeps tags with the same names outside the ProcessFolders element from
		// being picked up.
		int iBegin = parser.getStartIndexOf("ProcessFolders",0,Integer.MAX_VALUE);
		int iEnd = parser.getEndIndexOf("ProcessFolders",iBegin,Integer.MAX_VALUE);
		
		// The cabinet name is read with null as its last argument, while each folder id below is
		// read with "0".
		setCabinetName(parser.getStringValueOf("CabinetName",iBegin,iEnd,false, null));
		setRouteFolderId(parser.getStringValueOf("RouteFolderId",iBegin,iEnd,false, "0"));
		setScratchFolderId(parser.getStringValueOf("ScratchFolderId",iBegin,iEnd,false, "0"));
		// The tag is spelled WorkFlowFolderId with a capital F, unlike the field and setter, so
		// the input XML must use that spelling.
		setWorkflowFolderId(parser.getStringValueOf("WorkFlowFolderId",iBegin,iEnd,false, "0"));
		setCompletedFolderId(parser.getStringValueOf("CompletedFolderId",iBegin,iEnd,false, "0"));
		setDiscardFolderId(parser.getStringValueOf("DiscardFolderId",iBegin,iEnd,false, "0"));
		
    }

	public String getCabinetName() {
		return cabinetName;
	}

	public void setCabinetName(String cabinetName) {
		this.cabinetName = cabinetName;
	}

	public String getRouteFolderId() {
		return routeFolderId;
	}

	public void setRouteFolderId(String routeFolderId) {
		this.routeFolderId = routeFolderId;
	}

	public String getScratchFolderId() {
		return scratchFolderId;
	}

	public void setScratchFolderId(String scratchFolderId) {
		this.scratchFolderId = scratchFolderId;
	}

	public String getWorkflowFolderId() {
		return workflowFolderId;
	}

	public void setWorkflowFolderId(String workflowFolderId) {
		this.workflowFolderId = workflowFolderId;
	}

	public String getCompletedFolderId() {
		return completedFolderId;
	}

	public void setCompletedFolderId(String completedFolderId) {
		this.completedFolderId = completedFolderId;
	}

	public String getDiscardFolderId() {
		return discardFolderId;
	}

	public void setDiscardFolderId(String discardFolderId) {
		this.discardFolderId = discardFolderId;
	}

	@Override
	public String toString()
	{
		
		return null;
	}

		
}
