package com.garlevel.omni.wf.util.java;

import com.garlevel.omni.wf.util.app.exception.AppGenericException;
import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.omni.wf.util.xml.XMLParser;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>Title: ObjectTable.java</p>
 * <p>Description: Container class for Hashtables</p>
 */
public class ObjectTable implements Serializable
{   protected Hashtable objectList;
    protected XMLParser xmlResponse;
    protected WFXmlList xmlList;
    private String tableName;
    private String deletePropertyName;
    private String addPropertyName;
    private transient PropertyChangeSupport propertyChangeListeners = new PropertyChangeSupport(this);
    private transient VetoableChangeSupport vetoableChangeListeners = new VetoableChangeSupport(this);
    /**
     * Object table Constructor
     * @param tableName table name
     */
    public ObjectTable(String tableName)
    {
        objectList = new Hashtable();
        this.setTableName(tableName);
    }
    /**
     * If table is empty returns true
     */
    public boolean isEmpty(){
        return objectList.isEmpty();
    }
    /**
     *  Returns the number of Objects in table
     */
    public int size() {
        return objectList.size();
    }
    /**
     * Removes all the Objects in the Table
     */
    public void clear(){
        objectList.clear();
    }
    /**
     * Add an Object to the table
     * @param key a String
     * @param object an Object
     * @exception AppGenericException if key or obj is null
     */
    public void add(String key,Object object) throws PropertyVetoException, AppGenericException{
        // Null keys and values are rejected here, and Hashtable would not accept them either. The
        // veto is asked before the put, so a PropertyVetoException leaves the table unchanged. A
        // duplicate key replaces the old value.
        if( (key != null) && (object != null) ){
            vetoableChangeListeners.fireVetoableChange (addPropertyName,object,object);
            objectList.put(key,object);
            propertyChangeListeners.firePropertyChange(addPropertyName,object,object);
        }
        else{
            throw new AppGenericException("Neither of the parameters can be null");
        }
    }
    /**
     * Returns the Object corresponding to the specifed Key
     * @param key a String
     * @exception AppGenericException if key is null or object not found
     */
    public Object get(String key) throws AppGenericException
    {
        if(key == null){
            throw new AppGenericException("Key value cannot be null");
        }
        // A missing key throws instead of returning null, so callers cannot use null to test for
        // presence.
        Object object = objectList.get(key);
        if(object == null){
            throw new AppGenericException("Object corresponding to Key not found");
        }
        else{
            return object;
        }
    }
    /**
     * Removes the Object corresponding to the specified Key
     * @param key a String
     * @exception AppGenericException if key is null or obj is are not found
     * For eg
     * <pre>
     * objectTable.remove("ACTION BASIC");
     * </pre>
     */
    public Object remove(String key) throws AppGenericException, PropertyVetoException
    {
        if(key == null){
            throw new AppGenericException("Key value cannot be null");
        }

        // The veto is asked before removal. A missing key still passes through both listener calls
        // and then throws, with the table unchanged.
        Object object = objectList.get(key);
        vetoableChangeListeners.fireVetoableChange (deletePropertyName,object,object);
        object = objectList.remove(key);
        propertyChangeListeners.firePropertyChange(deletePropertyName,object,object);
        if(object == null){
            throw new AppGenericException("Object corresponding to Key not found");
        }
        else{
            return object;
        }
    }
    /**
     * Lists all the Objects in the table
     */
    public Enumeration list(){
        // Enumerates values only; keys are not available through this method.
        return objectList.elements();
    }
    /**
     * Method getObjectList
     */
    public Hashtable getObjectList()
    {
        // Returns the live table. Changes made through it skip the null checks and the listeners.
        return objectList;
    }
    /**
     * Method setObjectList
     * @param objectList a Hashtable
     */
    public void setObjectList(Hashtable objectList)
    {
        // Replaces the backing table. A null here makes every later call fail with
        // NullPointerException.
        this.objectList = objectList;
    }
    /**
     * Method writeObject
     * @param oos an ObjectOutputStream
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream oos) throws IOException
    {
        oos.defaultWriteObject();
    }
    /**
     * Method readObject
     * @param ois an ObjectInputStream
     * @throws ClassNotFoundException, IOException
     */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();
    }
    /**
     * Method setXmlResponse
     * @param xml a String
     */
    public void setXmlResponse(String xml)
    {
        xmlResponse = new XMLParser(xml);
    }
    /**
     * Method removePropertyChangeListener
     * @param l a PropertyChangeListener
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener l)
    {
        propertyChangeListeners.removePropertyChangeListener(l);
    }
    /**
     * Method addPropertyChangeListener
     * @param l a PropertyChangeListener
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener l)
    {
        propertyChangeListeners.addPropertyChangeListener(l);
    }
    /**
     * Method removeVetoableChangeListener
     * @param l a VetoableChangeListener
     */
    public synchronized void removeVetoableChangeListener(VetoableChangeListener l)
    {
        vetoableChangeListeners.removeVetoableChangeListener(l);
    }
    /**
     * Method addVetoableChangeListener
     * @param l a VetoableChangeListener
     */
    public synchronized void addVetoableChangeListener(VetoableChangeListener l)
    {
        vetoableChangeListeners.addVetoableChangeListener(l);
    }
    /**
     * Method getAddPropertyName
     */
    public String getAddPropertyName()
    {
        return addPropertyName;
    }
    /**
     * Method getDeletePropertyName
     */
    public String getDeletePropertyName()
    {
        return deletePropertyName;
    }
    /**
     * Method getTableName
     */
    public String getTableName()
    {
        return tableName;
    }
    /**
     * Method setTableName
     * @param tableName a String
     */
    public void setTableName(String tableName)
    {
        // Renaming the table also resets both event names, overwriting any names set earlier
        // through the setters.
        this.tableName = tableName;
        setAddPropertyName("Add" + this.tableName);
        setDeletePropertyName("Delete" + this.tableName);
    }
    /**
     * Method setAddPropertyName
     * @param addPropertyName a String
     */
    public void setAddPropertyName(String addPropertyName)
    {
        this.addPropertyName = addPropertyName;
    }
    /**
     * Method setDeletePropertyName
     * @param deletePropertyName a String
     */
    public void setDeletePropertyName(String deletePropertyName)
    {
        this.deletePropertyName = deletePropertyName;
    }
}
