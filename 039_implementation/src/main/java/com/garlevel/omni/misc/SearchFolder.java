/*
 * Builds request XML for the cabinet's transaction server and reads the replies through
 * DMSXmlResponse. searchFolderNew resolves the data class name to its index, then looks for one
 * folder named after the policy. addDocumentNew adds a document to a folder and, only if that
 * succeeds, sets its data class fields from a map keyed by field name. Every request goes through
 * call, and both methods report status, error and index values in a map.
 */
package com.garlevel.omni.misc;

import com.garlevel.dmsapi.DMSCallBroker;
import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlList;
import com.garlevel.dmsapi.DMSXmlResponse;
import java.io.IOException;
import java.util.HashMap;

/**
 * Folder search and document filing on the cabinet through the transaction server. Results come
 * back in a map, as the callers read them.
 */
public class SearchFolder {
    /**
     * Status returned when a search has no more records; searchFolderNew treats it like an empty
     * success.
     */
    private static final String STATUS_NO_MORE_RECORDS = "18";

    private static String call(String xml, String ip, String port) throws IOException {
        try {
            // Requests go as 8859_1 text to the given host and port; a non-numeric port also ends
            // up as an IOException.
            return DMSCallBroker.execute(xml, ip, Integer.parseInt(port), "8859_1", 0, false);
        } catch (IOException e) {
            // IOExceptions pass through unchanged, and any other failure is wrapped, so callers
            // handle only IOException.
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static String esc(String v) {
        // Escapes & first so later entities are not doubled; for example, a<b&c becomes
        // a&lt;b&amp;c. Null becomes empty text.
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String dataDefIndex(String cabinet, String dataClass, String session, String ip, String port) throws IOException {
        // Any status other than 0 gives an empty index instead of an error.
        DMSXmlResponse res = new DMSXmlResponse(call(new DMSInputXml().getGetIDFromNameXml(cabinet, session, "X", dataClass, null), ip, port));
        return res.getVal("Status").equals("0") ? res.getVal("ObjectIndex") : "";
    }

    /**
     * Finds the folder named after the policy in the data class. Status is the server's; a policy
     * with no folder gives Status 0 and FolderIndex -1.
     */
    public HashMap searchFolderNew(String cabinet, String policyNo, String branchCode, String dataClass, String session, String ip, String port) throws IOException {
        HashMap result = new HashMap();
        // An unknown data class leaves DataDefIndex empty in the search request.
        String ddi = dataDefIndex(cabinet, dataClass, session, ip, port);
        // NoOfRecordsToFetch 1 reads at most one folder, whose Name must be the policy number.
        String xml = "<?xml version=\"1.0\"?><NGOSearchFolder_Input><Option>NGOSearchFolder</Option><CabinetName>" + esc(cabinet)
                + "</CabinetName><UserDBId>" + esc(session) + "</UserDBId><Name>" + esc(policyNo) + "</Name><DataDefIndex>" + esc(ddi)
                + "</DataDefIndex><SearchScope>0</SearchScope><NoOfRecordsToFetch>1</NoOfRecordsToFetch></NGOSearchFolder_Input>";
        DMSXmlResponse res = new DMSXmlResponse(call(xml, ip, port));
        String status = res.getVal("Status");
        DMSXmlList folders = res.createList("Folders", "Folder");
        // There are three outcomes. A found folder copies its index, volume and lock. Status 0
        // with no folder, or status 18, gives FolderIndex -1 and lock N. Any other status leaves
        // FolderIndex and ImageVolumeIndex empty and sets no FolderLock key.
        if (status.equals("0") && folders.hasMoreElements()) {
            result.put("FolderIndex", folders.getVal("FolderIndex"));
            result.put("ImageVolumeIndex", folders.getVal("ImageVolumeIndex"));
            result.put("FolderLock", folders.getVal("FolderLock"));
        } else if (status.equals("0") || status.equals(STATUS_NO_MORE_RECORDS)) {
            // Normalised so callers see status 18 as 0.
            status = "0";
            result.put("FolderIndex", "-1");
            result.put("ImageVolumeIndex", "");
            result.put("FolderLock", "N");
        } else {
            result.put("FolderIndex", "");
            result.put("ImageVolumeIndex", "");
        }
        result.put("Status", status);
        // Error is copied from the reply in every case.
        result.put("Error", res.getVal("Error"));
        return result;
    }

    /**
     * Adds the stored image (isIndex) as a document of the folder (NGOAddDocument), then sets its
     * data class and field values by field name (NGOChangeDocumentProperty). The map holds
     * Status_AddDoc, Error_AddDoc, DocumentIndex, Status_ChangeProp and Error_ChangeProp.
     */
    public HashMap addDocumentNew(String cabinet, String dataClass, String session, String ip, String port, HashMap indexValues, String folderIndex,
            String volumeId, String docName, String creationDateTime, String size, String appName, String isIndex, String comment, String author, String owner) throws IOException {
        HashMap result = new HashMap();
        String add = "<?xml version=\"1.0\"?><NGOAddDocument_Input><Option>NGOAddDocument</Option><CabinetName>" + esc(cabinet)
                + "</CabinetName><UserDBId>" + esc(session) + "</UserDBId><ParentFolderIndex>" + esc(folderIndex) + "</ParentFolderIndex><DocumentName>"
                + esc(docName) + "</DocumentName><CreationDateTime>" + esc(creationDateTime) + "</CreationDateTime><DocumentSize>" + esc(size)
                + "</DocumentSize><CreatedByAppName>" + esc(appName) + "</CreatedByAppName><ISIndex>" + esc(isIndex) + "</ISIndex><DocumentType>N</DocumentType><Comment>"
                + esc(comment) + "</Comment><Author>" + esc(author) + "</Author></NGOAddDocument_Input>";
        DMSXmlResponse added = new DMSXmlResponse(call(add, ip, port));
        result.put("Status_AddDoc", added.getVal("Status"));
        result.put("Error_AddDoc", added.getVal("Error"));
        result.put("DocumentIndex", added.getVal("DocumentIndex"));
        // Preset to empty so the map holds all five keys even when the add fails and the method
        // returns early.
        result.put("Status_ChangeProp", "");
        result.put("Error_ChangeProp", "");
        // Properties are changed only for a document that was added.
        if (!added.getVal("Status").equals("0")) return result;

        String ddi = dataDefIndex(cabinet, dataClass, session, ip, port);
        // The data class's field definitions supply each field's IndexId and IndexType.
        DMSXmlList fields = new DMSXmlResponse(call(new DMSInputXml().getGetDataDefPropertyXml(cabinet, session, ddi), ip, port)).createList("Fields", "Field");
        StringBuilder fieldsXml = new StringBuilder();
        // A field whose IndexName has no entry (or a null value) in indexValues is left out, and
        // map keys naming no field are ignored. For example, with fields PolicyNo and Branch and a
        // map holding only PolicyNo, one Field element is sent.
        for (; fields.hasMoreElements(); fields.skip()) {
            Object value = indexValues.get(fields.getVal("IndexName"));
            if (value == null) continue;
            fieldsXml.append("<Field><IndexId>").append(esc(fields.getVal("IndexId"))).append("</IndexId><IndexType>").append(esc(fields.getVal("IndexType")))
                    .append("</IndexType><IndexValue>").append(esc(value.toString())).append("</IndexValue></Field>");
        }
        // With no matching keys, the Fields element is sent empty.
        String change = "<?xml version=\"1.0\"?><NGOChangeDocumentProperty_Input><Option>NGOChangeDocumentProperty</Option><CabinetName>" + esc(cabinet)
                + "</CabinetName><UserDBId>" + esc(session) + "</UserDBId><Document><DocumentIndex>" + esc(added.getVal("DocumentIndex"))
                + "</DocumentIndex><DataDefinition><DataDefIndex>" + esc(ddi) + "</DataDefIndex><Fields>" + fieldsXml + "</Fields></DataDefinition></Document></NGOChangeDocumentProperty_Input>";
        DMSXmlResponse changed = new DMSXmlResponse(call(change, ip, port));
        // The change status is reported separately from the add status.
        result.put("Status_ChangeProp", changed.getVal("Status"));
        result.put("Error_ChangeProp", changed.getVal("Error"));
        return result;
    }
}
