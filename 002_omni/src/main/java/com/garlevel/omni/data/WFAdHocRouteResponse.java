/*
 * Declares no members, so all it carries comes from WFResponse.
 */
package com.garlevel.omni.data;

public class WFAdHocRouteResponse extends WFResponse {

}
