/*
 * Client-side proxy for the DBClientServiceHandlerHome home interface over RMI-IIOP. For each call
 * it either sends a CORBA request to a remote home or, when the object lives in the same ORB,
 * calls the servant directly. On the remote path, a method writes its arguments into _request,
 * sends them with _invoke and reads the reply. Declared application exceptions are rebuilt by
 * repository id, and CORBA system exceptions become RemoteException. On the local path, arguments,
 * results and exceptions are copied with Util.copyObject between _servant_preinvoke and
 * _servant_postinvoke. Class objects needed for unmarshalling are looked up once and cached in
 * static fields.
 */
package com.garlevel.omni.jts.txn;

import javax.rmi.CORBA.Util;
import javax.rmi.PortableRemoteObject;

public class _DBClientServiceHandlerHome_Stub extends javax.rmi.CORBA.Stub implements com.garlevel.omni.jts.txn.DBClientServiceHandlerHome
{

	/**
	 * Returns the shared array itself rather than a copy, so a caller changing it would change the
	 * ids seen by every stub.
	 */
	public String[] _ids() {
		return __ids;
	}

	/**
	 * The first id names this home interface and the second its EJBHome parent, listed
	 * most-derived first.
	 */
	private final static String[] __ids = { "RMI:com.garlevel.omni.jts.txn.DBClientServiceHandlerHome:0000000000000000", "RMI:javax.ejb.EJBHome:0000000000000000" };

	public com.garlevel.omni.jts.txn.DBClientServiceHandler create() throws java.rmi.RemoteException, javax.ejb.CreateException {
		// The local-or-remote choice is made afresh on each call, not fixed when the stub is
		// built.
		if (!javax.rmi.CORBA.Util.isLocal(this)) {
			try {
				org.omg.CORBA_2_3.portable.InputStream in = null;

				try {
					// The true flag asks for a reply, so _invoke waits for either a result or an
					// exception.
					org.omg.CORBA.portable.OutputStream _out = _request("create", true);

					in = (org.omg.CORBA_2_3.portable.InputStream) _invoke(_out);

					// read_Object yields a generic CORBA reference, and narrow checks and converts
					// it to the handler interface using the cached Class, loaded on first use.
					com.garlevel.omni.jts.txn.DBClientServiceHandler r = (com.garlevel.omni.jts.txn.DBClientServiceHandler) PortableRemoteObject.narrow(in.read_Object(), handlerClass != null ? handlerClass : (handlerClass = classForName("com.garlevel.omni.jts.txn.DBClientServiceHandler")));
					return r;
				} catch (org.omg.CORBA.portable.ApplicationException e) {
					in = (org.omg.CORBA_2_3.portable.InputStream) e.getInputStream();
					// An exception reply begins with the repository id of the exception, which is
					// read first to decide how to unmarshal the rest.
					String id = in.read_string();

					// create declares only CreateException, so only that id is rebuilt as its Java
					// type, and any other id becomes UnexpectedException carrying the id.
					if (id.equals("IDL:javax/ejb/CreateEx:1.0")) {
						throw (javax.ejb.CreateException) in.read_value(createExceptionClass != null ? createExceptionClass : (createExceptionClass = classForName("javax.ejb.CreateException")));
					}

					throw new java.rmi.UnexpectedException(id);
				} catch (org.omg.CORBA.portable.RemarshalException e) {
					// RemarshalException asks for the request to be sent again; the method retries
					// by calling itself, and the retry starts over with the isLocal check.
					return (create());
				} finally {
					// Runs on every exit; in may still be null here, for example after a
					// RemarshalException before any reply was read.
					_releaseReply(in);
				}
			} catch (org.omg.CORBA.SystemException sys_ex) {
				// CORBA system exceptions are unchecked, and mapSystemException turns them into a
				// RemoteException so callers see the declared type.
				throw Util.mapSystemException(sys_ex);
			}
		} else {
			// Returns the local servant for this operation, or null when it cannot be used as this
			// interface.
			org.omg.CORBA.portable.ServantObject so = _servant_preinvoke("create", homeClass != null ? homeClass : (homeClass = classForName("com.garlevel.omni.jts.txn.DBClientServiceHandlerHome")));

			if (so == null) {
				// With no usable servant the whole call is repeated from the top, where isLocal is
				// checked again.
				return (create());
			}

			try {
				com.garlevel.omni.jts.txn.DBClientServiceHandler result = ((DBClientServiceHandlerHome) so.servant).create();
				// The result is copied so the caller gets the same by-value behaviour as over the
				// wire, and neither side sees later changes made by the other.
				return (com.garlevel.omni.jts.txn.DBClientServiceHandler) javax.rmi.CORBA.Util.copyObject(result, _orb());
			} catch (Throwable ex) {
				// Exceptions are copied too; a CreateException is rethrown as is, and anything
				// else is passed to wrapException to be mapped into a remote failure.
				Throwable exCopy = (Throwable) javax.rmi.CORBA.Util.copyObject(ex, _orb());

				if (exCopy instanceof javax.ejb.CreateException) {
					throw (javax.ejb.CreateException) exCopy;
				}

				throw javax.rmi.CORBA.Util.wrapException(exCopy);
			} finally {
				// Kept in finally so it pairs with the preinvoke even when the servant throws.
				_servant_postinvoke(so);
			}
		}
	}

	public javax.ejb.EJBMetaData getEJBMetaData() throws java.rmi.RemoteException {
		if (!javax.rmi.CORBA.Util.isLocal(this)) {
			try {
				org.omg.CORBA_2_3.portable.InputStream in = null;

				try {
					// The getter travels under the attribute-style operation name
					// _get_EJBMetaData.
					org.omg.CORBA.portable.OutputStream _out = _request("_get_EJBMetaData", true);

					in = (org.omg.CORBA_2_3.portable.InputStream) _invoke(_out);

					// EJBMetaData is read with read_value, as a value rather than an object
					// reference.
					javax.ejb.EJBMetaData r = (javax.ejb.EJBMetaData) in.read_value(ejbMetaDataClass != null ? ejbMetaDataClass : (ejbMetaDataClass = classForName("javax.ejb.EJBMetaData")));
					return r;
				} catch (org.omg.CORBA.portable.ApplicationException e) {
					in = (org.omg.CORBA_2_3.portable.InputStream) e.getInputStream();
					String id = in.read_string();

					// No application exceptions are declared here, so any id becomes
					// UnexpectedException.
					throw new java.rmi.UnexpectedException(id);
				} catch (org.omg.CORBA.portable.RemarshalException e) {
					return (getEJBMetaData());
				} finally {
					_releaseReply(in);
				}
			} catch (org.omg.CORBA.SystemException sys_ex) {
				throw Util.mapSystemException(sys_ex);
			}
		} else {
			org.omg.CORBA.portable.ServantObject so = _servant_preinvoke("_get_EJBMetaData", homeClass != null ? homeClass : (homeClass = classForName("com.garlevel.omni.jts.txn.DBClientServiceHandlerHome")));

			if (so == null) {
				return (getEJBMetaData());
			}

			try {
				javax.ejb.EJBMetaData result = ((DBClientServiceHandlerHome) so.servant).getEJBMetaData();
				return (javax.ejb.EJBMetaData) javax.rmi.CORBA.Util.copyObject(result, _orb());
			} catch (Throwable ex) {
				Throwable exCopy = (Throwable) javax.rmi.CORBA.Util.copyObject(ex, _orb());
				throw javax.rmi.CORBA.Util.wrapException(exCopy);
			} finally {
				_servant_postinvoke(so);
			}
		}
	}

	public javax.ejb.HomeHandle getHomeHandle() throws java.rmi.RemoteException {
		if (!javax.rmi.CORBA.Util.isLocal(this)) {
			try {
				org.omg.CORBA_2_3.portable.InputStream in = null;

				try {
					org.omg.CORBA.portable.OutputStream _out = _request("_get_homeHandle", true);

					in = (org.omg.CORBA_2_3.portable.InputStream) _invoke(_out);

					// HomeHandle is read as an abstract interface because it may arrive as either
					// a reference or a value.
					javax.ejb.HomeHandle r = (javax.ejb.HomeHandle) in.read_abstract_interface();
					return r;
				} catch (org.omg.CORBA.portable.ApplicationException e) {
					in = (org.omg.CORBA_2_3.portable.InputStream) e.getInputStream();
					String id = in.read_string();

					throw new java.rmi.UnexpectedException(id);
				} catch (org.omg.CORBA.portable.RemarshalException e) {
					return (getHomeHandle());
				} finally {
					_releaseReply(in);
				}
			} catch (org.omg.CORBA.SystemException sys_ex) {
				throw Util.mapSystemException(sys_ex);
			}
		} else {
			org.omg.CORBA.portable.ServantObject so = _servant_preinvoke("_get_homeHandle", homeClass != null ? homeClass : (homeClass = classForName("com.garlevel.omni.jts.txn.DBClientServiceHandlerHome")));

			if (so == null) {
				return (getHomeHandle());
			}

			try {
				javax.ejb.HomeHandle result = ((DBClientServiceHandlerHome) so.servant).getHomeHandle();
				return (javax.ejb.HomeHandle) javax.rmi.CORBA.Util.copyObject(result, _orb());
			} catch (Throwable ex) {
				Throwable exCopy = (Throwable) javax.rmi.CORBA.Util.copyObject(ex, _orb());
				throw javax.rmi.CORBA.Util.wrapException(exCopy);
			} finally {
				_servant_postinvoke(so);
			}
		}
	}

	public void remove(Object arg0) throws java.rmi.RemoteException, javax.ejb.RemoveException {
		if (!javax.rmi.CORBA.Util.isLocal(this)) {
			try {
				org.omg.CORBA_2_3.portable.InputStream in = null;

				try {
					// The two remove overloads are told apart on the wire by an operation name
					// that includes the parameter type.
					org.omg.CORBA.portable.OutputStream _out = _request("remove__java_lang_Object", true);

					// writeAny marshals the untyped key together with its runtime type so the
					// receiver can rebuild it.
					Util.writeAny(_out, arg0);

					// A void call has no result to read, so in stays null unless an exception
					// reply comes back.
					_invoke(_out);
				} catch (org.omg.CORBA.portable.ApplicationException e) {
					in = (org.omg.CORBA_2_3.portable.InputStream) e.getInputStream();
					String id = in.read_string();

					if (id.equals("IDL:javax/ejb/RemoveEx:1.0")) {
						throw (javax.ejb.RemoveException) in.read_value(removeExceptionClass != null ? removeExceptionClass : (removeExceptionClass = classForName("javax.ejb.RemoveException")));
					}

					throw new java.rmi.UnexpectedException(id);
				} catch (org.omg.CORBA.portable.RemarshalException e) {
					// After the retry returns, control falls through to finally and the method
					// ends normally.
					remove(arg0);
				} finally {
					_releaseReply(in);
				}
			} catch (org.omg.CORBA.SystemException sys_ex) {
				throw Util.mapSystemException(sys_ex);
			}
		} else {
			org.omg.CORBA.portable.ServantObject so = _servant_preinvoke("remove__java_lang_Object", homeClass != null ? homeClass : (homeClass = classForName("com.garlevel.omni.jts.txn.DBClientServiceHandlerHome")));

			if (so == null) {
				remove(arg0);
				return;
			}

			try {
				// The argument is copied before the servant sees it, so the servant cannot change
				// the caller's object.
				Object arg0Copy = javax.rmi.CORBA.Util.copyObject(arg0, _orb());
				((DBClientServiceHandlerHome) so.servant).remove(arg0Copy);
			} catch (Throwable ex) {
				Throwable exCopy = (Throwable) javax.rmi.CORBA.Util.copyObject(ex, _orb());

				if (exCopy instanceof javax.ejb.RemoveException) {
					throw (javax.ejb.RemoveException) exCopy;
				}

				throw javax.rmi.CORBA.Util.wrapException(exCopy);
			} finally {
				_servant_postinvoke(so);
			}
		}
	}

	public void remove(javax.ejb.Handle arg0) throws java.rmi.RemoteException, javax.ejb.RemoveException {
		if (!javax.rmi.CORBA.Util.isLocal(this)) {
			try {
				org.omg.CORBA_2_3.portable.InputStream in = null;

				try {
					org.omg.CORBA.portable.OutputStream _out = _request("remove__javax_ejb_Handle", true);

					// A Handle may be a remote reference or a serializable value, so it is written
					// as an abstract object.
					Util.writeAbstractObject(_out, arg0);

					_invoke(_out);
				} catch (org.omg.CORBA.portable.ApplicationException e) {
					in = (org.omg.CORBA_2_3.portable.InputStream) e.getInputStream();
					String id = in.read_string();

					if (id.equals("IDL:javax/ejb/RemoveEx:1.0")) {
						throw (javax.ejb.RemoveException) in.read_value(removeExceptionClass != null ? removeExceptionClass : (removeExceptionClass = classForName("javax.ejb.RemoveException")));
					}

					throw new java.rmi.UnexpectedException(id);
				} catch (org.omg.CORBA.portable.RemarshalException e) {
					remove(arg0);
				} finally {
					_releaseReply(in);
				}
			} catch (org.omg.CORBA.SystemException sys_ex) {
				throw Util.mapSystemException(sys_ex);
			}
		} else {
			org.omg.CORBA.portable.ServantObject so = _servant_preinvoke("remove__javax_ejb_Handle", homeClass != null ? homeClass : (homeClass = classForName("com.garlevel.omni.jts.txn.DBClientServiceHandlerHome")));

			if (so == null) {
				remove(arg0);
				return;
			}

			try {
				javax.ejb.Handle arg0Copy = (javax.ejb.Handle) javax.rmi.CORBA.Util.copyObject(arg0, _orb());
				((DBClientServiceHandlerHome) so.servant).remove(arg0Copy);
			} catch (Throwable ex) {
				Throwable exCopy = (Throwable) javax.rmi.CORBA.Util.copyObject(ex, _orb());

				if (exCopy instanceof javax.ejb.RemoveException) {
					throw (javax.ejb.RemoveException) exCopy;
				}

				throw javax.rmi.CORBA.Util.wrapException(exCopy);
			} finally {
				_servant_postinvoke(so);
			}
		}
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error, so the inline
	 * lookups need no extra throws clause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * These start null and are filled by the inline lookups on first need; being static, they are
	 * shared by all stubs of this class.
	 */
	static Class removeExceptionClass;
	static Class homeClass;
	static Class ejbMetaDataClass;
	static Class handlerClass;
	static Class createExceptionClass;
}
