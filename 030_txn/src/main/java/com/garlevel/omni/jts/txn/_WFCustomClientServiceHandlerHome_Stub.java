/*
 * A client-side RMI-IIOP stub for the WFCustomClientServiceHandlerHome EJB home interface. Each
 * method either marshals a CORBA request to a remote home or, when Util.isLocal says the target
 * shares this ORB, calls the servant in process. Remote calls follow _request, then _invoke, then
 * a reply read, then _releaseReply. Declared application exceptions are decoded by repository id,
 * and CORBA system exceptions are mapped to RemoteException. Local calls sit between
 * _servant_preinvoke and _servant_postinvoke and pass results and exceptions through
 * Util.copyObject. Class objects for narrowing, value reads and servant lookup are loaded on first
 * use into static fields that all methods share.
 */
package com.garlevel.omni.jts.txn;

import java.rmi.UnexpectedException;

import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;
import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.portable.ServantObject;

public class _WFCustomClientServiceHandlerHome_Stub
    extends Stub
    implements WFCustomClientServiceHandlerHome  {
    /**
     * Repository ids this stub reports through _ids(), with the home interface first and the
     * EJBHome base second, so the object answers type checks for both.
     */
    private static final String[] _type_ids = {
        "RMI:com.garlevel.omni.jts.txn.WFCustomClientServiceHandlerHome:0000000000000000", 
        "RMI:javax.ejb.EJBHome:0000000000000000" };

    /**
     * The ORB base class consults this array when it checks whether the stub supports a given
     * type.
     */
    public String[] _ids()
    {
	return _type_ids;
    }
    
    //--------------------------------------------------------------------------------------------
      private static Class loadClass(String className) {
          try {
              return Class.forName(className); 
          } catch (ClassNotFoundException ex) {
              // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError,
              // so the lazy lookups inside the ternary expressions need no try block. Only the
              // message is kept, not the cause.
              throw new NoClassDefFoundError(ex.getMessage());
          }
      }
  
    //--------------------------------------------------------------------------------------------
    public WFCustomClientServiceHandlerRemote create() 
        throws java.rmi.RemoteException, javax.ejb.CreateException
    {
        // false means the target is in another ORB or process and the call is marshalled. true
        // takes the in-process path in the else branch.
        if (!Util.isLocal(this)) {
            try {
                org.omg.CORBA_2_3.portable.InputStream $in = null;
                try {
                    org.omg.CORBA.portable.OutputStream $out = 
                        _request("create", true);
		    $in = (org.omg.CORBA_2_3.portable.InputStream) _invoke($out);
                    // The reply holds an object reference. narrow checks it and converts it to the
                    // remote interface type, with that Class loaded once and kept in remoteClass.
                    Object $result = 
                        PortableRemoteObject.narrow(
						    $in.read_Object(), 
						    remoteClass != null ? remoteClass : 
                            (remoteClass = 
                             loadClass("com.garlevel.omni.jts.txn.WFCustomClientServiceHandlerRemote")));
		    return (WFCustomClientServiceHandlerRemote) $result;
		} catch (org.omg.CORBA.portable.ApplicationException $ex) {
		    $in = (org.omg.CORBA_2_3.portable.InputStream) $ex.getInputStream();
		    // A declared exception arrives as an ApplicationException whose stream starts with its
		    // repository id. Only the CreateException id is read back as a value and rethrown; any
		    // other id becomes an UnexpectedException carrying that id.
		    String _id = $in.read_string();
                    if (_id.equals("IDL:javax/ejb/CreateEx:1.0"))
			throw (javax.ejb.CreateException)$in.read_value((createExceptionClass != null ? createExceptionClass : (createExceptionClass = loadClass("javax.ejb.CreateException"))));
                    else throw new UnexpectedException(_id);
		} catch (org.omg.CORBA.portable.RemarshalException $rm) {
		    // RemarshalException means the ORB wants the request sent again, so the whole call is
		    // repeated recursively from the isLocal check.
		    return create(  );
		} finally {
		    // Runs on every exit, including after a retry, so each attempt hands its reply stream
		    // back to the ORB.
		    _releaseReply($in);
		}
            } catch (org.omg.CORBA.SystemException ex) {
                // CORBA system exceptions become the matching java.rmi.RemoteException form, which
                // fits the declared throws clause.
                throw Util.mapSystemException(ex);
            }
        } else {
            // Asks the ORB for the local servant for this operation, checked against the home
            // interface class cached in homeClass.
            ServantObject $so = _servant_preinvoke("create", (homeClass != null ? homeClass : (homeClass = loadClass("com.garlevel.omni.jts.txn.WFCustomClientServiceHandlerHome"))));
            // A null ServantObject means the local shortcut is not available for this call, so the
            // method starts over and goes through the isLocal test again.
            if ($so == null) {
                return create(  );
            }
            try {
                WFCustomClientServiceHandlerRemote $result = ((WFCustomClientServiceHandlerHome)$so.servant).create();
		// The result is copied through the ORB, so the caller gets pass-by-value behaviour as if
		// the call had crossed the wire.
		return (WFCustomClientServiceHandlerRemote) Util.copyObject($result, _orb());
            } catch (Throwable ex) {
                // The exception is copied the same way. A CreateException is rethrown as declared;
                // anything else goes through Util.wrapException.
                Throwable exCopy = (Throwable) Util.copyObject(
                    ex, _orb());
                if (exCopy instanceof javax.ejb.CreateException)
                    throw (javax.ejb.CreateException) exCopy;
                else
                    throw Util.wrapException(exCopy);
		} finally {
                // Pairs with the successful _servant_preinvoke above and runs whether the servant
                // call returns or throws.
                _servant_postinvoke($so);
            }
	}
    }
    //--------------------------------------------------------------------------------------------
    public EJBMetaData getEJBMetaData()
        throws java.rmi.RemoteException
    {
        if (!Util.isLocal(this)) {
            try {
                org.omg.CORBA_2_3.portable.InputStream $in = null;
                try {
                    org.omg.CORBA.portable.OutputStream $out =
                        _request("_get_EJBMetaData", true);
		    $in = (org.omg.CORBA_2_3.portable.InputStream) _invoke($out);
                    // EJBMetaData comes back as a serialized value, so read_value with its class
                    // is used instead of read_Object.
                    Object $result = $in.read_value((ejbMetaDataClass != null ? ejbMetaDataClass : (ejbMetaDataClass = loadClass("javax.ejb.EJBMetaData"))));
		    return (EJBMetaData) $result;
		} catch (org.omg.CORBA.portable.ApplicationException $ex) {
		    $in = (org.omg.CORBA_2_3.portable.InputStream) $ex.getInputStream();
                    String _id = $in.read_string();
                    // No application exception is declared here, so whatever id the reply carries
                    // ends as an UnexpectedException.
                    throw new UnexpectedException(_id);
		} catch (org.omg.CORBA.portable.RemarshalException $rm) {
		    return getEJBMetaData(  );
		} finally {
		    _releaseReply($in);
		}
            } catch (org.omg.CORBA.SystemException ex) {
                throw Util.mapSystemException(ex);
            }
        } else {
            ServantObject $so = 
                _servant_preinvoke("_get_EJBMetaData", homeClass != null ? homeClass : (homeClass = 
                     loadClass("com.garlevel.omni.jts.txn.WFCustomClientServiceHandlerHome")));
            if ($so == null) {
                return getEJBMetaData(  );
            }
            try {
                EJBMetaData $result = ((WFCustomClientServiceHandlerHome)$so.servant).getEJBMetaData();
		return (EJBMetaData) Util.copyObject($result, _orb());
            } catch (Throwable ex) {
                Throwable exCopy = (Throwable) Util.copyObject(
                    ex, _orb());
                // RemoteException is the only declared exception, so every servant failure is
                // wrapped.
                throw Util.wrapException(exCopy);
            } finally {
                _servant_postinvoke($so);
            }
        }
    }
    //--------------------------------------------------------------------------------------------
    public HomeHandle getHomeHandle()
        throws java.rmi.RemoteException
    {
        if (!Util.isLocal(this)) {
            try {
                org.omg.CORBA_2_3.portable.InputStream $in = null;
                try {
                    org.omg.CORBA.portable.OutputStream $out =
                        _request("_get_homeHandle", true);
		    $in = (org.omg.CORBA_2_3.portable.InputStream) _invoke($out);
                    // HomeHandle is read as an abstract interface, meaning the stream may hold
                    // either an object reference or a value. The cast checks which type arrived.
                    Object $result = (HomeHandle)
			$in.read_abstract_interface();
		    return (HomeHandle) $result;
		} catch (org.omg.CORBA.portable.ApplicationException $ex) {
		    $in = (org.omg.CORBA_2_3.portable.InputStream) $ex.getInputStream();
                    String _id = $in.read_string();
                    throw new UnexpectedException(_id);
		} catch (org.omg.CORBA.portable.RemarshalException $rm) {
		    return getHomeHandle(  );
		} finally {
		    _releaseReply($in);
		}
            } catch (org.omg.CORBA.SystemException ex) {
                throw Util.mapSystemException(ex);
            }
        } else {
            ServantObject $so = 
                _servant_preinvoke("_get_homeHandle", homeClass != null ? homeClass : (homeClass = 
                     loadClass("com.garlevel.omni.jts.txn.WFCustomClientServiceHandlerHome")));
            if ($so == null) {
                return getHomeHandle(  );
            }
            try {
                HomeHandle $result = ((WFCustomClientServiceHandlerHome)$so.servant).getHomeHandle();
		// Copied so the caller does not share the servant's handle object.
		return (HomeHandle) Util.copyObject($result, _orb());
            } catch (Throwable ex) {
                Throwable exCopy = (Throwable) Util.copyObject(
                    ex, _orb());
                throw Util.wrapException(exCopy);
            } finally {
                _servant_postinvoke($so);
            }
        }
    }
    //--------------------------------------------------------------------------------------------
    public void remove(Object $arg0)
        throws java.rmi.RemoteException, javax.ejb.RemoveException
    {
        if (!Util.isLocal(this)) {
            try {
                org.omg.CORBA_2_3.portable.InputStream $in = null;
                try {
                    org.omg.CORBA.portable.OutputStream $out =
                        _request("remove__java_lang_Object", true);
                    // The key's static type is Object, so it is written as a CORBA any, which
                    // records its runtime type along with the data.
                    Util.writeAny($out, $arg0);
                    _invoke($out);
		    return;
		} catch (org.omg.CORBA.portable.ApplicationException $ex) {
		    $in = (org.omg.CORBA_2_3.portable.InputStream) $ex.getInputStream();
                    String _id = $in.read_string();
                    if (_id.equals("IDL:javax/ejb/RemoveEx:1.0"))
			throw (javax.ejb.RemoveException)$in.read_value((removeExceptionClass != null ? removeExceptionClass : (removeExceptionClass = loadClass("javax.ejb.RemoveException"))));
                    else throw new UnexpectedException(_id);
		} catch (org.omg.CORBA.portable.RemarshalException $rm) {
		    // After the retried call returns, control passes through finally and leaves the
		    // method, ending the same way as the direct return above.
		    remove( $arg0 );
		} finally {
		    _releaseReply($in);
		}
            } catch (org.omg.CORBA.SystemException ex) {
                throw Util.mapSystemException(ex);
            }
        } else {
            ServantObject $so = _servant_preinvoke("remove__java_lang_Object", homeClass != null ? homeClass : (homeClass = loadClass("com.garlevel.omni.jts.txn.WFCustomClientServiceHandlerHome")));
            if ($so == null) {
                // This method returns void, so the retry is followed by an explicit return to keep
                // the local path from continuing with a null servant.
                remove( $arg0 );
		return;
            }
            try {
                // The argument is copied before the servant gets it, so the servant never works on
                // the caller's own key object.
                Object $arg0Copy = Util.copyObject(
                    $arg0, _orb());
                ((WFCustomClientServiceHandlerHome)$so.servant).remove( $arg0Copy );
            } catch (Throwable ex) {
                Throwable exCopy = (Throwable) Util.copyObject(
                    ex, _orb());
                if (exCopy instanceof javax.ejb.RemoveException)
                    throw (javax.ejb.RemoveException) exCopy;
                else
                    throw Util.wrapException(exCopy);
	    } finally {
                _servant_postinvoke($so);
            }
        }
    }
    //--------------------------------------------------------------------------------------------
    public void remove(Handle $arg0)
        throws java.rmi.RemoteException, javax.ejb.RemoveException
    {
        if (!Util.isLocal(this)) {
            try {
                org.omg.CORBA_2_3.portable.InputStream $in = null;
                try {
                    org.omg.CORBA.portable.OutputStream $out =
                        _request("remove__javax_ejb_Handle", true);
                    // A Handle is written as an abstract object: as a reference if it is a remote
                    // object, otherwise as a serialized value.
                    Util.writeAbstractObject($out, $arg0);
                    _invoke($out);
		    return;
		} catch (org.omg.CORBA.portable.ApplicationException $ex) {
		    $in = (org.omg.CORBA_2_3.portable.InputStream) $ex.getInputStream();
                    String _id = $in.read_string();
                    if (_id.equals("IDL:javax/ejb/RemoveEx:1.0"))
			throw (javax.ejb.RemoveException)$in.read_value((removeExceptionClass != null ? removeExceptionClass : (removeExceptionClass = loadClass("javax.ejb.RemoveException"))));
                    else throw new UnexpectedException(_id);
		} catch (org.omg.CORBA.portable.RemarshalException $rm) {
		    // Same retry as the Object overload. The recursive call resends the handle, and the
		    // method then returns through finally.
		    remove( $arg0 );
		} finally {
		    _releaseReply($in);
		}
            } catch (org.omg.CORBA.SystemException ex) {
                throw Util.mapSystemException(ex);
            }
        } else {
            ServantObject $so = _servant_preinvoke("remove__javax_ejb_Handle", homeClass != null ? homeClass : (homeClass = loadClass("com.garlevel.omni.jts.txn.WFCustomClientServiceHandlerHome")));
            if ($so == null) {
                remove( $arg0 );
		return;
            }
            try {
                // Copied for the same pass-by-value reason as the key in the other overload.
                Handle $arg0Copy = (Handle) Util.copyObject(
                    $arg0, _orb());
                ((WFCustomClientServiceHandlerHome)$so.servant).remove( $arg0Copy );
            } catch (Throwable ex) {
                Throwable exCopy = (Throwable) Util.copyObject(
                    ex, _orb());
                if (exCopy instanceof javax.ejb.RemoveException)
                    throw (javax.ejb.RemoveException) exCopy;
                else
                    throw Util.wrapException(exCopy);
	    } finally {
                _servant_postinvoke($so);
            }
        }
    }
    // Lazily loaded classes used for narrowing, value reads and servant lookup
    static Class removeExceptionClass;
    /**
     * Used by all five methods when asking for the local servant, and filled by the first local
     * call that needs it.
     */
    static Class homeClass;
    static Class ejbMetaDataClass;
    /**
     * Only create uses this, to narrow the returned reference.
     */
    static Class remoteClass;
    static Class createExceptionClass;

}
