package com.garlevel.omni.jts.txn;

/**
 * Base of the transaction classes that ObjectPool.xml names: the server checks each one out of its
 * TransactionPool and calls execute through the Transaction interface.
 */
public abstract class NGOServerInterface implements Transaction
{
}
