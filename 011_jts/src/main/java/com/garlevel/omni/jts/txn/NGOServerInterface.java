package com.garlevel.omni.jts.txn;

/**
 * Declares no fields or methods.
 */
public class NGOServerInterface
{
}
