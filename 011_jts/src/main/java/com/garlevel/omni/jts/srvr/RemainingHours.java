/*
 * Mutable holder through which ModifyDate.alterStatus hands back the new hours balance.
 */
package com.garlevel.omni.jts.srvr;

class RemainingHours
{
	public long hoursLeft=0;
}
