/*
 * Declares an empty package-private class that has no members and no behavior.
 */
package com.garlevel.omni.jts.srvr;

 class OmniConfigLocator$1
{

}
