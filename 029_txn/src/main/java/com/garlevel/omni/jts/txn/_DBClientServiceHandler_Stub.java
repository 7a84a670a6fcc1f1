/*
 * Client-side RMI-IIOP proxy for DBClientServiceHandler. Each method either marshals the call onto
 * a CORBA request and reads the reply, or, when the target object lives in the same ORB, calls the
 * servant directly. Both paths share lazily cached Class objects, which are used to read and write
 * values and to look up the servant. Remote failures come back as CORBA application exceptions
 * whose repository id decides which checked exception is rethrown, and system exceptions are
 * mapped to RemoteException. A RemarshalException or an unavailable local servant makes the method
 * call itself again.
 */
package com.garlevel.omni.jts.txn;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.rmi.CORBA.Util;
import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA_2_3.portable.InputStream;
import org.omg.CORBA_2_3.portable.OutputStream;

public class _DBClientServiceHandler_Stub extends javax.rmi.CORBA.Stub implements com.garlevel.omni.jts.txn.DBClientServiceHandler {
	/**
	 * Repository ids this stub answers to: the handler interface first, then its EJBObject parent.
	 * The ORB uses them to match the stub against the remote object's type.
	 */
	private static final String[] typeIds = {
		"RMI:com.garlevel.omni.jts.txn.DBClientServiceHandler:0000000000000000",
		"RMI:javax.ejb.EJBObject:0000000000000000"
	};

	public String[] _ids() {
		return typeIds;
	}

	/**
	 * Any ClassNotFoundException becomes a NoClassDefFoundError, so callers need no
	 * checked-exception handling for class lookups.
	 */
	private static Class loadClass(String className) {
		try {
			return java.lang.Class.forName(className);
		}
		catch (java.lang.ClassNotFoundException ex) {
			throw new java.lang.NoClassDefFoundError(ex.getMessage());
		}
	}

	public String execute(String s)
			throws RemoteException, com.garlevel.omni.jts.excp.JTSException {
		// isLocal is true when the stub's delegate reports a servant in this ORB. The else branch
		// then skips marshalling entirely.
		if (!Util.isLocal(this)) {
			try {
				InputStream in = null;
				try {
					// The true flag asks for a reply. The operation name must match the name the
					// server-side skeleton dispatches on.
					OutputStream out = (OutputStream) this._request(
							"execute", true);
					// The String argument is written as a value type, not a CORBA string, so a
					// null argument can be carried too.
					out.write_value(
							s,
							(stringClass != null ? stringClass
									: (stringClass = loadClass("java.lang.String"))));
					in = (InputStream) _invoke(out);
					// The reply is read back with the same value-type encoding that was used for
					// the argument.
					return (String) in
							.read_value((stringClass != null ? stringClass
									: (stringClass = loadClass("java.lang.String"))));
				} catch (ApplicationException e) {
					in = (InputStream) e.getInputStream();
					// The first item in an application exception's stream is the repository id of
					// the thrown exception. It decides which Java exception the rest of the stream
					// is read as.
					String _id = in.read_string();

					// Only the JTS exception id is declared by execute. Any other id becomes an
					// UnexpectedException carrying that id.
					if (_id
							.equals("IDL:com/garlevel/omni/jts/excp/JTSEx:1.0"))
						throw (com.garlevel.omni.jts.excp.JTSException) in
								.read_value((jtsExceptionClass != null ? jtsExceptionClass
										: (jtsExceptionClass = loadClass("com.garlevel.omni.jts.excp.JTSException"))));
					else
						throw new java.rmi.UnexpectedException(_id);
				} catch (RemarshalException e) {
					// RemarshalException means the ORB wants the request sent again, for example
					// after a forward. The whole call is repeated recursively.
					return execute(s);
				} finally {
					// The reply stream is released even when an exception escapes. in stays null
					// if _invoke threw before a reply arrived.
					this._releaseReply(in);
				}
			} catch (SystemException ex) {
				// CORBA system exceptions are translated into the matching RemoteException
				// subclasses for the caller.
				throw Util.mapSystemException(ex);
			}
		} else {
			ServantObject so = _servant_preinvoke("execute",
					(dbClientServiceHandlerClass != null ? dbClientServiceHandlerClass
							: (dbClientServiceHandlerClass = loadClass("com.garlevel.omni.jts.txn.DBClientServiceHandler"))));
			// A null ServantObject means the servant can't be used locally right now. Calling
			// again re-runs the isLocal check, which may then take the remote path.
			if (so == null) {
				return execute(s);
			}
			try {
				// The String argument is passed as is, without a copy, since String is immutable.
				return ((com.garlevel.omni.jts.txn.DBClientServiceHandler) so.servant)
						.execute(s);
			}

			catch (java.lang.Throwable ex) {
				// The exception is copied through the ORB so the caller sees pass-by-value
				// semantics, just as if it had crossed the wire.
				java.lang.Throwable exCopy = (java.lang.Throwable) Util
						.copyObject(ex, _orb());

				if (exCopy instanceof com.garlevel.omni.jts.excp.JTSException)
					throw (com.garlevel.omni.jts.excp.JTSException) exCopy;

				// wrapException turns anything not declared into a RemoteException, or rethrows it
				// as a runtime exception or error.
				throw Util.wrapException(exCopy);
			} finally {
				// Every successful preinvoke must be paired with postinvoke, which is why it sits
				// in finally.
				_servant_postinvoke(so);
			}

		}
	}

	public EJBHome getEJBHome() throws RemoteException {
		if (!Util.isLocal(this)) {
			try {
				org.omg.CORBA.portable.InputStream in = null;
				try {
					org.omg.CORBA.portable.OutputStream out = this._request(
							"_get_EJBHome", true);
					in = this._invoke(out);
					// The home arrives as a plain CORBA object reference. narrow converts it to a
					// usable EJBHome stub.
					return (javax.ejb.EJBHome) PortableRemoteObject.narrow(
							in.read_Object(),
							(ejbHomeClass != null ? ejbHomeClass
									: (ejbHomeClass = loadClass("javax.ejb.EJBHome"))));
				} catch (ApplicationException e) {
					in = e.getInputStream();
					String _id = in.read_string();
					throw new java.rmi.UnexpectedException(_id);
				} catch (RemarshalException e) {
					return getEJBHome();
				} finally {
					this._releaseReply(in);
				}
			} catch (SystemException ex) {
				throw Util.mapSystemException(ex);
			}
		} else {
			ServantObject so = _servant_preinvoke("_get_EJBHome",
					(dbClientServiceHandlerClass != null ? dbClientServiceHandlerClass
							: (dbClientServiceHandlerClass = loadClass("com.garlevel.omni.jts.txn.DBClientServiceHandler"))));
			if (so == null) {
				return getEJBHome();
			}
			try {
				javax.ejb.EJBHome result = ((com.garlevel.omni.jts.txn.DBClientServiceHandler) so.servant)
						.getEJBHome();
				// The servant's result is copied, so local callers can't share mutable state with
				// the servant.
				return (javax.ejb.EJBHome) Util.copyObject(result, _orb());
			}

			catch (java.lang.Throwable ex) {
				java.lang.Throwable exCopy = (java.lang.Throwable) Util
						.copyObject(ex, _orb());

				throw Util.wrapException(exCopy);
			} finally {
				_servant_postinvoke(so);
			}

		}
	}

	public Handle getHandle() throws RemoteException {
		if (!Util.isLocal(this)) {
			try {
				InputStream in = null;
				try {
					org.omg.CORBA.portable.OutputStream out = this._request(
							"_get_handle", true);
					in = (InputStream) _invoke(out);
					// The handle is read as an abstract interface, which may arrive either as an
					// object reference or as a value.
					return (Handle) in.read_abstract_interface();
				} catch (ApplicationException e) {
					in = (InputStream) e.getInputStream();
					String _id = in.read_string();
					throw new java.rmi.UnexpectedException(_id);
				} catch (RemarshalException e) {
					return getHandle();
				} finally {
					this._releaseReply(in);
				}
			} catch (SystemException ex) {
				throw Util.mapSystemException(ex);
			}
		} else {
			ServantObject so = _servant_preinvoke("_get_handle",
					(dbClientServiceHandlerClass != null ? dbClientServiceHandlerClass
							: (dbClientServiceHandlerClass = loadClass("com.garlevel.omni.jts.txn.DBClientServiceHandler"))));
			if (so == null) {
				return getHandle();
			}
			try {
				javax.ejb.Handle result = ((com.garlevel.omni.jts.txn.DBClientServiceHandler) so.servant)
						.getHandle();
				return (javax.ejb.Handle) Util.copyObject(result, _orb());
			}

			catch (java.lang.Throwable ex) {
				java.lang.Throwable exCopy = (java.lang.Throwable) Util
						.copyObject(ex, _orb());

				throw Util.wrapException(exCopy);
			} finally {
				_servant_postinvoke(so);
			}

		}
	}

	public Object getPrimaryKey() throws RemoteException {
		if (!Util.isLocal(this)) {
			try {
				org.omg.CORBA.portable.InputStream in = null;
				try {
					org.omg.CORBA.portable.OutputStream out = this._request(
							"_get_primaryKey", true);
					in = this._invoke(out);
					// The primary key can be of any type, so it travels as a CORBA any.
					return Util.readAny(in);
				} catch (ApplicationException e) {
					in = e.getInputStream();
					String _id = in.read_string();
					throw new java.rmi.UnexpectedException(_id);
				} catch (RemarshalException e) {
					return getPrimaryKey();
				} finally {
					this._releaseReply(in);
				}
			} catch (SystemException ex) {
				throw Util.mapSystemException(ex);
			}
		} else {
			ServantObject so = _servant_preinvoke(
					"_get_primaryKey",
					(dbClientServiceHandlerClass != null ? dbClientServiceHandlerClass
							: (dbClientServiceHandlerClass = loadClass("com.garlevel.omni.jts.txn.DBClientServiceHandler"))));
			if (so == null) {
				return getPrimaryKey();
			}
			try {
				java.lang.Object result = ((com.garlevel.omni.jts.txn.DBClientServiceHandler) so.servant)
						.getPrimaryKey();
				return Util.copyObject(result, _orb());
			}

			catch (java.lang.Throwable ex) {
				java.lang.Throwable exCopy = (java.lang.Throwable) Util
						.copyObject(ex, _orb());

				throw Util.wrapException(exCopy);
			} finally {
				_servant_postinvoke(so);
			}

		}
	}

	public boolean isIdentical(javax.ejb.EJBObject obj)
			throws RemoteException {
		if (!Util.isLocal(this)) {
			try {
				org.omg.CORBA.portable.InputStream in = null;
				try {
					org.omg.CORBA.portable.OutputStream out = this._request(
							"isIdentical", true);
					// obj is written as a remote object reference, so the server compares
					// identities rather than receiving a copy.
					Util.writeRemoteObject(out, obj);
					in = this._invoke(out);
					return in.read_boolean();
				} catch (ApplicationException e) {
					in = e.getInputStream();
					String _id = in.read_string();
					throw new java.rmi.UnexpectedException(_id);
				} catch (RemarshalException e) {
					return isIdentical(obj);
				} finally {
					this._releaseReply(in);
				}
			} catch (SystemException ex) {
				throw Util.mapSystemException(ex);
			}
		} else {
			ServantObject so = _servant_preinvoke(
					"isIdentical",
					(dbClientServiceHandlerClass != null ? dbClientServiceHandlerClass
							: (dbClientServiceHandlerClass = loadClass("com.garlevel.omni.jts.txn.DBClientServiceHandler"))));
			if (so == null) {
				return isIdentical(obj);
			}
			try {
				// The argument is copied before the local call, for the same pass-by-value reason
				// that the results are copied.
				javax.ejb.EJBObject objCopy = (javax.ejb.EJBObject) Util
						.copyObject(obj, _orb());

				boolean result = ((com.garlevel.omni.jts.txn.DBClientServiceHandler) so.servant)
						.isIdentical(objCopy);
				return result;
			}

			catch (java.lang.Throwable ex) {
				java.lang.Throwable exCopy = (java.lang.Throwable) Util
						.copyObject(ex, _orb());

				throw Util.wrapException(exCopy);
			} finally {
				_servant_postinvoke(so);
			}

		}
	}

	public void remove() throws RemoteException, RemoveException {
		if (!Util.isLocal(this)) {
			try {
				InputStream in = null;
				try {
					org.omg.CORBA.portable.OutputStream out = this._request(
							"remove", true);
					// remove has no return value, but _invoke must still run to send the request
					// and detect exceptions.
					_invoke(out);
				} catch (ApplicationException e) {
					in = (InputStream) e.getInputStream();
					String _id = in.read_string();

					// Only RemoveException is declared here. Its value is read from the reply and
					// rethrown as is.
					if (_id.equals("IDL:javax/ejb/RemoveEx:1.0"))
						throw (javax.ejb.RemoveException) in
								.read_value((removeExceptionClass != null ? removeExceptionClass
										: (removeExceptionClass = loadClass("javax.ejb.RemoveException"))));
					else
						throw new java.rmi.UnexpectedException(_id);
				} catch (RemarshalException e) {
					// After the retry returns, control falls through to finally and releases this
					// attempt's null reply.
					remove();
				} finally {
					this._releaseReply(in);
				}
			} catch (SystemException ex) {
				throw Util.mapSystemException(ex);
			}
		} else {
			ServantObject so = _servant_preinvoke("remove",
					(dbClientServiceHandlerClass != null ? dbClientServiceHandlerClass
							: (dbClientServiceHandlerClass = loadClass("com.garlevel.omni.jts.txn.DBClientServiceHandler"))));
			if (so == null) {
				// The explicit return stops execution from reaching the servant code below with a
				// null ServantObject.
				remove();
				return;
			}
			try {
				((com.garlevel.omni.jts.txn.DBClientServiceHandler) so.servant)
						.remove();
				return;
			}

			catch (java.lang.Throwable ex) {
				java.lang.Throwable exCopy = (java.lang.Throwable) Util
						.copyObject(ex, _orb());

				// A copied RemoveException is rethrown unchanged because callers expect that
				// checked type. Everything else is wrapped.
				if (exCopy instanceof javax.ejb.RemoveException)
					throw (javax.ejb.RemoveException) exCopy;

				throw Util.wrapException(exCopy);
			} finally {
				_servant_postinvoke(so);
			}

		}
	}

	/**
	 * Cached Class objects, filled on first use by each conditional expression. They stay null
	 * until their method first runs.
	 */
	static Class<?> ejbHomeClass;

	/**
	 * Expected servant type passed to every _servant_preinvoke call in the local branches.
	 */
	static Class<?> dbClientServiceHandlerClass;

	static Class<?> removeExceptionClass;

	static Class<?> stringClass;

	static Class<?> jtsExceptionClass;
}
