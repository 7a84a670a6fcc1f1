package com.garlevel.omni.jts.dataObject;

/** An activity's event membership: the event it belongs to ("0": none), its own scope and the event's scope. */
public class WFActivityInfo
{
	private final String eventId, actvScopeId, eventScopeId;

	public WFActivityInfo(String eventId, String actvScopeId, String eventScopeId) { this.eventId = eventId; this.actvScopeId = actvScopeId; this.eventScopeId = eventScopeId; }
	public String getEventId() { return eventId; }
	public String getActvScopeId() { return actvScopeId; }
	public String getEventScopeId() { return eventScopeId; }
}
