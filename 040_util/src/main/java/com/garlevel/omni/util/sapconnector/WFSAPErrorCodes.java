/*
 * Integer result codes for SAP calls; WFSAPException maps each to a fixed message, and CyteRia
 * reports success as 0 in its MainCode element.
 */
package com.garlevel.omni.util.sapconnector;

public interface WFSAPErrorCodes {

	int SAP_CONNECT_SUCCESS = 0;
	
	int SAP_CONNECT_FAILED = 4003;
	
	int SAPFUNCTION_NOT_FOUND = 4004;

	int SAPFIELD_NOT_FOUND = 4005;
	
}
