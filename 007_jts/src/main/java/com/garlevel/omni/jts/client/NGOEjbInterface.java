/*
 * Contract for sending one XML request and getting an XML reply.
 */
package com.garlevel.omni.jts.client;

public interface NGOEjbInterface {
  public String ngoExecuteCall(String strInputXML);
}
