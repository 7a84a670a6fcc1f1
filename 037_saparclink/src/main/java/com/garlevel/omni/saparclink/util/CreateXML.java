/*
 * Declares an empty public utility class that has no fields, constructors or methods.
 */
package com.garlevel.omni.saparclink.util;

public class CreateXML {
}
