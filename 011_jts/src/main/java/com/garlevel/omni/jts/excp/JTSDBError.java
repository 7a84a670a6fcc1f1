/*
 * Turns numeric status codes into readable text, either from a fixed English table or from the
 * JTSMessages resource bundle. The static getMessage(int) switch returns built-in English text
 * directly, while getKey maps the same codes to bundle keys that the two localized getMessage
 * overloads look up. One localized overload asks the database for a locale through the
 * PRTGetLocale stored procedure, whose status can replace the code being described. The other
 * parses a locale string supplied by the caller. Both localized paths fall back to the
 * default-locale bundle when their lookup throws, and the constructors only store a code that the
 * static methods do not consult.
 */
package com.garlevel.omni.jts.excp;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Holds one error code per instance and offers static lookups from a code to text. The message
 * texts show four groups: the -50xxx band and -1 describe failures, 0 is success, 500xx codes
 * mostly report batch operations that finished for only part of their items, and 600xx codes
 * concern sites, volumes, volume blocks and replicas.
 */
public class JTSDBError {

    /**
     * Code held by an instance and set only by the constructors. Every static method below
     * declares a parameter with this same name, which shadows the field inside them, so none of
     * them sees the stored value.
     */
    private int errCode;

    /**
     * Creates an error holder with code 0.
     **/
    public JTSDBError() {
        errCode = 0;
    }

    /**
     * Stores the given value as is, with no check that it appears in either lookup table. Passed
     * to the static lookups, an unlisted value would map to the unknown-error text or key.
     */
    public JTSDBError(int errorCode) {
        errCode = errorCode;
    }

    /**
     * This method is used to get system defined error messages.
     *
     * @param errCode Refers to an integral value for which the error message is to
     *                be retrieved.
     **/
    public static String getMessage(int errCode) {
        // Placeholder only: every path through the switch below, default included, assigns str, so
        // this empty string is never returned.
        String str = new String();
        // Java requires each case label to be unique, so a new code needs exactly one new case,
        // and repeating an existing code will not compile. The order of the cases has no effect on
        // which one matches. These texts are fixed English and ignore any locale; the bundle-based
        // overloads go through getKey instead.
        switch (errCode) {
            // -50200 through -50198 cover full-text search setup and login limits. -50199 and
            // -50198 both refuse a login but give different reasons, one a licence mismatch and
            // one a reached user count.
            case -50200:
                str = "Error in Initailizing FTS. Please check if FTS is properly configured.";
                break;
            case -50199:
                str = "Cannot login. Licenses mismatch for max login user.";
                break;
            case -50198:
                str = "Cannot Login. Max Login User Count Reached";
                break;
            // -50197 and -50196 reject moving or copying a folder into its own subtree. They are
            // separate from the general move and copy failures -50067 and -50069 further down, so
            // a caller can tell the subtree case apart.
            case -50197:
                str = "Cannot move folder. The destination folder is a subfolder of the source folder";
                break;
            case -50196:
                str = "Cannot copy folder. The destination folder is a subfolder of the source folder";
                break;
            case -50195:
                str = "The given volume is associated with to one or more documents.";
                break;
            case -50194:
                str = "The given note is not the latest note attached to the document.";
                break;
            case -50193:
                str = "Object already linked.";
                break;
            case -50192:
                str = "Object already locked by same user.";
                break;
            case -50191:
                str = "Reminder not set.";
                break;
            case -50190:
                str = "Form is in use.";
                break;
            case -50189:
                str = "Maximum level count reached.";
                break;
            case -50188:
                str = "No routes defined for user.";
                break;
            case -50187:
                str = "Route not found.";
                break;
            case -50186:
                str = "Route already exists.";
                break;
            case -50185:
                str = "Can not delete DataClass.";
                break;
            case -50184:
                str = "Object does not exist.";
                break;
            case -50183:
                str = "Object has been Finalized.";
                break;
            case -50182:
                str = "Table does not exist.";
                break;
            case -50181:
                str = "Table already exists.";
                break;
            // -50180 and -50179 are the not-found and already-exists pair for address lists; the
            // same pairing pattern recurs for tables (-50182, -50181) and routes (-50187, -50186).
            case -50180:
                str = "Address List not exists.";
                break;
            case -50179:
                str = "Address List already exists.";
                break;
            // -50178 through -50173 report count limits, one code per object kind: groups, users,
            // fields, data classes, versions and folders, in that order.
            case -50178:
                str = "Limit on number of Groups exceeded.";
                break;
            case -50177:
                str = "Limit on number of Users exceeded.";
                break;
            case -50176:
                str = "Limit on number of Fields exceeded.";
                break;
            case -50175:
                str = "Limit on number of DataClass exceeded.";
                break;
            case -50174:
                str = "Limit on number of Versions exceeded.";
                break;
            case -50173:
                str = "Limit on number of Folders exceeded.";
                break;
            case -50172:
                str = "Alias can not have same name as keyword.";
                break;
            case -50171:
                str = "Folder is deleted or moved.";
                break;
            case -50170:
                str = "Document is deleted or moved.";
                break;
            case -50169:
                str = "Specified Alarm not found.";
                break;
            case -50168:
                str = "User can not assign rights.";
                break;
            case -50167:
                str = "User already logged in.";
                break;
            // -50166 through -50160 describe full-text catalog and index population states. -50161
            // sits inside this run, but its text names no catalog or index.
            case -50166:
                str = "Full-text catalog is being assembled.";
                break;
            case -50165:
                str = "Incremental population is in progress.";
                break;
            case -50164:
                str = "Full-text catalog is being deleted or not accessible.";
                break;
            case -50163:
                str = "Full-text index population has been resumed.";
                break;
            case -50162:
                str = "Full-text index population has been paused.";
                break;
            case -50161:
                str = "Lack of Resources.";
                break;
            case -50160:
                str = "Full-index population is in progress.";
                break;
            // -50159 and -50158 are opposites for check-out state; -50071 further down also
            // reports a checked-out document with its own wording and its own key in getKey.
            case -50159:
                str = "Document is not checked out.";
                break;
            case -50158:
                str = "Document is already checked out.";
                break;
            case -50157:
                str = "Pick list is not available for text type.";
                break;
            case -50156:
                str = "Invalid process on Rights.";
                break;
            case -50155:
                str = "Object not locked.";
                break;
            case -50154:
                str = "Data class not associated with document.";
                break;
            case -50153:
                str = "Rights already exist.";
                break;
            case -50152:
                str = "Index already exist.";
                break;
            // -50151 through -50149 cover reminder dates and duplicates, and -50191 at the top
            // reports a reminder that was not set; each has a separate key in getKey.
            case -50151:
                str = "Reminder date is already past.";
                break;
            case -50150:
                str = "Invalid date for Reminder.";
                break;
            case -50149:
                str = "Reminder is already set.";
                break;
            case -50148:
                str = "Form not exist.";
                break;
            case -50147:
                str = "Version is in use.";
                break;
            case -50146:
                str = "Invalid session.";
                break;
            case -50145:
                str = "Alarm already set.";
                break;
            case -50144:
                str = "Invalid Alarm action.";
                break;
            // -50145 through -50142 cover alarms: an alarm already set, then invalid action,
            // object and type; -50169 earlier reports an alarm that was not found.
            case -50143:
                str = "Invalid Alarm object.";
                break;
            case -50142:
                str = "Invalid Alarm type.";
                break;
            // -50141 refuses the connection itself, while -50110 further down refuses it for lack
            // of rights on the cabinet, so the two texts let a user tell the causes apart.
            case -50141:
                str = "User not allowed to connect.";
                break;
            case -50140:
                str = "Member cannot change Group's expiry date.";
                break;
            case -50139:
                str = "Expiry date cannot be less than current date.";
                break;
            case -50138:
                str = "User not owner or supervisor.";
                break;
            case -50137:
                str = "Value already exist.";
                break;
            case -50136:
                str = "Document reference already exist.";
                break;
            case -50135:
                str = "Member cannot delete group.";
                break;
            case -50134:
                str = "Folder has expired.";
                break;
            case -50133:
                str = "Folder has been deleted.";
                break;
            case -50132:
                str = "Document has been deleted.";
                break;
            case -50131:
                str = "Form name already exist.";
                break;
            case -50130:
                str = "User cannot assign rights to himself.";
                break;
            case -50129:
                str = "Member of the Group cannot modify rights of its own Group.";
                break;
            case -50128:
                str = "Member of the Group cannot modify privileges of its own Group.";
                break;
            case -50127:
                str = "Invalid Password.";
                break;
            case -50126:
                str = "Only Administrator or the owner can unlock.";
                break;
            case -50125:
                str = "Cabinet has been locked for Administrative purposes.";
                break;
            case -50124:
                str = "Object with this name already exists.";
                break;
            case -50123:
                str = "No references exist for the Folder.";
                break;
            case -50122:
                str = "Reference to the Document already exist.";
                break;
            case -50121:
                str = "No references exist for the Document.";
                break;
            case -50120:
                str = "Folder with the same name already exists.";
                break;
            case -50119:
                str = "System defined properties cannot be changed.";
                break;
            case -50118:
                str = "Cannot add Folder to the specified location.";
                break;
            case -50117:
                str = "Properties of System Groups cannot be modified.";
                break;
            // Several codes share this text: -50116, -50107, -50015 and -50011 all read
            // 'Insufficient privileges for the current operation.', so the text alone does not
            // identify the code; log the number when the exact cause matters.
            case -50116:
                str = "Insufficient privileges for the current operation.";
                break;
            case -50115:
                str = "No field associated with the Data Class.";
                break;
            case -50114:
                str = "User is already a member of the Group.";
                break;
            case -50113:
                str = "Document version already exist.";
                break;
            case -50112:
                str = "No data found.";
                break;
            case -50111:
                str = "The specified version of the Document does not exist.";
                break;
            case -50110:
                str = "Insufficient rights to connect to the Cabinet.";
                break;
            case -50109:
                str = "One or more field already associated with the Data Class.";
                break;
            case -50108:
                str = "Data Class not found.";
                break;
            case -50107:
                str = "Insufficient privileges for the current operation.";
                break;
            case -50106:
                str = "Invalid Field attribute.";
                break;
            case -50105:
                str = "Only one primary key is allowed with the Data Class.";
                break;
            case -50104:
                str = "Invalid Folder type.";
                break;
            case -50103:
                str = "Invalid Global or Data flag.";
                break;
            case -50102:
                str = "Application not registered.";
                break;
            case -50101:
                str = "Application already registered.";
                break;
            case -50100:
                str = "Global Index is associated with document(s).";
                break;
            case -50099:
                str = "Service not registered on the host.";
                break;
            case -50098:
                str = "Document dynamic table already exist.";
                break;
            case -50097:
                str = "Folder dynamic table already exist.";
                break;
            // -50096 is one of six codes whose text is 'Insufficient rights for the current
            // operation.', with -50032, -50022, -50018, -50008 and -50002; -50061 uses the same
            // wording without 'the'.
            case -50096:
                str = "Insufficient rights for the current operation.";
                break;
            case -50095:
                str = "Service already registered on the specified host";
                break;
            case -50094:
                str = "No GlobalIndex associated.";
                break;
            case -50093:
                str = "Only Administrator or owner can change the ownership.";
                break;
            case -50092:
                str = "Invalid application.";
                break;
            case -50091:
                str = "Versioning is not allowed for the Document.";
                break;
            case -50090:
                str = "Annotation with the same name already exist.";
                break;
            case -50089:
                str = "Annotation name not exist.";
                break;
            case -50088:
                str = "Invalid Flag.";
                break;
            case -50087:
                str = "Owner specified does not exist.";
                break;
            case -50086:
                str = "Document has expired.";
                break;
            case -50085:
                str = "System groups cannot be deleted.";
                break;
            case -50084:
                str = "Supervisor cannot be deleted.";
                break;
            case -50083:
                str = "Field with the same name already exist.";
                break;
            case -50082:
                str = "GlobalIndex associated with Data Class.";
                break;
            case -50081:
                str = "Data not available.";
                break;
            case -50080:
                str = "Administrator not logged in.";
                break;
            case -50079:
                str = "Specified User not logged in.";
                break;
            case -50078:
                str = "User is not Administrator.";
                break;
            case -50077:
                str = "Specified Field already associated with Data Class.";
                break;
            case -50076:
                str = "Invalid object access type.";
                break;
            case -50075:
                str = "Failed to create version of the document.";
                break;
            case -50074:
                str = "Invalid parameters.";
                break;
            case -50073:
                str = "Cannot assign rights to Admin.";
                break;
            case -50072:
                str = "Document already exist.";
                break;
            case -50071:
                str = "Document has been checked out.";
                break;
            case -50070:
                str = "Can not copy document.";
                break;
            case -50069:
                str = "Cannot copy Folder.";
                break;
            // -50070 through -50067 are the general copy and move failures for documents and
            // folders; compare the subtree-specific -50197 and -50196 at the top.
            case -50068:
                str = "Cannot move document.";
                break;
            case -50067:
                str = "Cannot move folder.";
                break;
            case -50066:
                str = "Group has expired.";
                break;
            case -50065:
                str = "Attachment does not exist.";
                break;
            case -50064:
                str = "Specified user is not alive.";
                break;
            case -50063:
                str = "Specified user has expired.";
                break;
            case -50062:
                str = "Logged in user cannot perform operation on self.";
                break;
            case -50061:
                str = "Insufficient rights for current operation.";
                break;
            case -50060:
                str = "Annotation not found.";
                break;
            case -50059:
                str = "Insufficient privileges for current operation.";
                break;
            case -50058:
                str = "Specified user does not exist.";
                break;
            case -50057:
                str = "Invalid privileges for the current operation.";
                break;
            case -50056:
                str = "Page not found.";
                break;
            case -50055:
                str = "Create temptable failed.";
                break;
            case -50054:
                str = "Invalid object type.";
                break;
            case -50053:
                str = "Check rights failed.";
                break;
            case -50052:
                str = "Primary key attribute is not allowed.";
                break;
            case -50051:
                str = "Invalid action performed.";
                break;
            case -50050:
                str = "Alias not found.";
                break;
            case -50049:
                str = "Some keywords not exist as alias.";
                break;
            case -50048:
                str = "Field is not associated with Data Class.";
                break;
            case -50047:
                str = "Invalid Field length.";
                break;
            case -50046:
                str = "Invalid Field type.";
                break;
            case -50045:
                str = "GlobalIndex not found.";
                break;
            case -50044:
                str = "GlobalIndex already exist.";
                break;
            // -50043 differs from -50045 only by a trailing space in its text, so a caller
            // comparing message strings has to allow for it; getKey gives both codes the key
            // ErrNoIndex.
            case -50043:
                str = "GlobalIndex not found. ";
                break;
            case -50042:
                str = "Cannot generate audit trial.";
                break;
            case -50041:
                str = "Keyword(s) with the same name already exist.";
                break;
            case -50040:
                str = "All keyword index already exist.";
                break;
            case -50039:
                str = "All keyword index does not exist.";
                break;
            case -50038:
                str = "Keyword(s) not found.";
                break;
            case -50037:
                str = "Some keywords already exist.";
                break;
            case -50036:
                str = "Some keywords not found.";
                break;
            // -50035, -50034 and -50060 all return 'Annotation not found.', and getKey sends all
            // three to ErrNoAnnot as well.
            case -50035:
                str = "Annotation not found.";
                break;
            case -50034:
                str = "Annotation not found.";
                break;
            case -50033:
                str = "Data Class contains data.";
                break;
            case -50032:
                str = "Insufficient rights for the current operation.";
                break;
            case -50031:
                str = "Data Class with the same name already exist.";
                break;
            case -50030:
                str = "Data Class associated with the document.";
                break;
            case -50029:
                str = "Data Class associated with the folder.";
                break;
            case -50028:
                str = "Data Class not found.";
                break;
            case -50027:
                str = "Properties of the Document has been finalised.";
                break;
            case -50026:
                str = "Document is in use.";
                break;
            // -50025 and -50023 return the same 'Document not found.' text and share the ErrNoDoc
            // key; 60015 also reads 'Document not found.' but gets its own key in getKey.
            case -50025:
                str = "Document not found.";
                break;
            case -50024:
                str = "Document order not specified.";
                break;
            case -50023:
                str = "Document not found.";
                break;
            case -50022:
                str = "Insufficient rights for the current operation.";
                break;
            case -50021:
                str = "Folder is in use.";
                break;
            case -50020:
                str = "Reference to the Folder already exist.";
                break;
            case -50019:
                str = "Properties of the Folder has been finalised.";
                break;
            case -50018:
                str = "Insufficient rights for the current operation.";
                break;
            case -50017:
                str = "Folder not found.";
                break;
            case -50016:
                str = "Group not found.";
                break;
            case -50015:
                str = "Insufficient privileges for the current operation.";
                break;
            case -50014:
                str = "Group name already exist.";
                break;
            case -50013:
                str = "Group not found.";
                break;
            case -50012:
                str = "Target user have not sufficient privileges.";
                break;
            case -50011:
                str = "Insufficient privileges for the current operation.";
                break;
            case -50010:
                str = "User not alive.";
                break;
            case -50009:
                str = "User with the same name already exists.";
                break;
            case -50008:
                str = "Insufficient rights for the current operation.";
                break;
            case -50007:
                str = "Invalid user name.";
                break;
            case -50006:
                str = "User account has expired.";
                break;
            case -50005:
                str = "User with the specified name has already logged in.";
                break;
            case -50004:
                str = "User not logged in.";
                break;
            case -50003:
                str = "User does not exist.";
                break;
            case -50002:
                str = "Insufficient rights for the current operation.";
                break;
            case -50001:
                str = "Cabinet not found.";
                break;
            // -50000 and the default branch return identical text, so from the result alone a
            // caller cannot tell an explicit -50000 from a code that has no entry here.
            case -50000:
                str = "Unknown error.";
                break;
            // Success gives an empty string rather than a message, so a caller can test this
            // result for emptiness. getKey maps 0 to ErrSuccess, so the bundle overloads return
            // whatever the bundle holds for success instead of an empty string.
            case 0:
                str = "";
                break;
            // 50001 through 50022 are positive codes. Many of their texts begin with 'Not all',
            // and getKey gives every one of them a key starting with Wrn, unlike the Err keys of
            // the negative and 600xx codes.
            case 50001:
                str = "Invalid new version number.";
                break;
            case 50002:
                str = "Data exists with fields.";
                break;
            case 50003:
                str = "Index already exists.";
                break;
            case 50004:
                str = "Index asociated with Document.";
                break;
            case 50005:
                str = "Field associated with Data Class.";
                break;
            case 50006:
                str = "Not all reminders set.";
                break;
            case 50007:
                str = "Not all alarms set.";
                break;
            case 50008:
                str = "Can not copy Data Class.";
                break;
            case 50009:
                str = "Not all folders deleted.";
                break;
            case 50010:
                str = "Not all documents deleted.";
                break;
            case 50011:
                str = "Not all documents checked out.";
                break;
            case 50012:
                str = "Not all documents checked in.";
                break;
            case 50013:
                str = "Not all documents undo checked out.";
                break;
            case 50014:
                str = "Not all documents copied.";
                break;
            case 50015:
                str = "Not all documents moved";
                break;
            case 50016:
                str = "Not al users found.";
                break;
            case 50017:
                str = "Not all users added.";
                break;
            case 50018:
                str = "User table not deleted.";
                break;
            case 50019:
                str = "Not all references added.";
                break;
            case 50020:
                str = "Not all annotations modified.";
                break;
            case 50021:
                str = "Selected user does not have rights on data class of some of the documents being posted.";
                break;
            case 50022:
                str = "Not all Roles Deleted.";
                break;
            // 60001 through 60041 concern sites, volumes, volume blocks and replicas. Although
            // these codes are positive like the 500xx range, every one of them gets an
            // Err-prefixed key in getKey.
            case 60001:
                str = "Site already registered.";
                break;
            case 60002:
                str = "Site not found.";
                break;
            case 60003:
                str = "Duplicate volume name.";
                break;
            case 60004:
                str = "Volume not found.";
                break;
            case 60005:
                str = "Volume data found on VolumeBlock. ";
                break;
            case 60006:
                str = "Same Volume name specified.";
                break;
            case 60007:
                str = "Same replica type specified.";
                break;
            case 60008:
                str = "Replicate property could be changed only after volume has been replicated fully on all sites in replica list.";
                break;
            case 60009:
                str = "New Volume block size should be greater than old Volume block size.";
                break;
            case 60010:
                str = "Volume Block not found.";
                break;
            case 60011:
                str = "Volume deletion can be performed only after replicas are deleted.";
                break;
            case 60012:
                str = "Volume block is already compacted.";
                break;
            case 60013:
                str = "Volume name not found.";
                break;
            case 60014:
                str = "Invalid replica site.";
                break;
            case 60015:
                str = "Document not found.";
                break;
            case 60016:
                str = "Document already deleted.";
                break;
            case 60017:
                str = "Document already Salvaged.";
                break;
            case 60018:
                str = "Volume Block already recovered.";
                break;
            case 60019:
                str = "Document deleted.";
                break;
            case 60020:
                str = "Site already recovered.";
                break;
            case 60021:
                str = "Document size exceeds Volume block size.";
                break;
            case 60022:
                str = "System properties has been modified. Contact Administrator.";
                break;
            case 60023:
                str = "Volume is not transient.";
                break;
            case 60024:
                str = "Volume is already finalized.";
                break;
            case 60025:
                str = "Remote site not in replica list.";
                break;
            case 60026:
                str = "Volume block found on home site.";
                break;
            case 60027:
                str = "Volume has not been replicated on specified site.";
                break;
            case 60028:
                str = "Current block cannot be moved.";
                break;
            case 60029:
                str = "Invalid date format.";
                break;
            case 60030:
                str = "All Documents not recovered.";
                break;
            case 60031:
                str = "Data found on site.";
                break;
            case 60032:
                str = "Document already finalised.";
                break;
            case 60033:
                str = "Remote site already present in replica list.";
                break;
            case 60034:
                str = "Document already replicated.";
                break;
            case 60035:
                str = "Duplicate user index.";
                break;
            case 60036:
                str = "Invalid index combination.";
                break;
            case 60037:
                str = "Volume has not been recovered on home site.";
                break;
            case 60038:
                str = "Invalid recovery string.";
                break;
            case 60039:
                str = "Neither home site nor replica site for volume.";
                break;
            case 60040:
                // 60040 reads as an instruction rather than a failure, yet it still maps to the
                // Err-prefixed key ErrNewVolBlock in getKey.
                str = "Create new Volume block.";
                break;
            case 60041:
                str = "Site name already exist.";
                break;
            // The -50218 to -50201 block comes after the positive codes, but switch matching
            // ignores position, so these codes are found like any other case.
            case -50218:
                str = "Invalid DocumentSize";
                break;
            case -50217:
                str = "Invalid ImageVolumeIndex";
                break;
            case -50216:
                str = "Document not Signed";
                break;
            case -50215:
                str = "Invalid Transaction";
                break;
            // -50214 and -50213 each name a single password rule, while the four codes below share
            // one general policy text.
            case -50214:
                str = "Your new password can not be the same as User Name, Personal Name or Family Name.";
                break;
            case -50213:
                str = "Repetition of character/digit in consecutive places is not allowed.";
                break;
            // -50212, -50211, -50210 and -50209 return the same password-policy text and share the
            // key ErrPasswordValidations, so the shown text does not say which of the four codes
            // occurred.
            case -50212:
                str = "Your password must be alphanumeric and 8 characters long. Your new password cannot be the same as any of your previous 3 passwords.";
                break;
            case -50211:
                str = "Your password must be alphanumeric and 8 characters long. Your new password cannot be the same as any of your previous 3 passwords.";
                break;
            case -50210:
                str = "Your password must be alphanumeric and 8 characters long. Your new password cannot be the same as any of your previous 3 passwords.";
                break;
            case -50209:
                str = "Your password must be alphanumeric and 8 characters long. Your new password cannot be the same as any of your previous 3 passwords.";
                break;
            case -50208:
                str = "This account has been locked. Please contact your Administrator.";
                break;
            case -50207:
                str = "Cannot add Multiple Users to the specified Role.";
                break;
            case -50206:
                str = "The User is not Associated with the Role.";
                break;
            case -50205:
                str = "There is no User Associated with the Role.";
                break;
            case -50204:
                str = "Multiple Users are Associated with the Role.";
                break;
            case -50203:
                str = "The User is Associated with the Role.";
                break;
            case -50202:
                str = "The Role does not Exist.";
                break;
            case -50201:
                str = "The Role Already Exists.";
                break;
            // -1 is the only negative code outside the -50xxx band here; any other small negative
            // value falls through to default.
            case -1:
                str = "SMS Server down.";
                break;
            // Any int not listed above reaches this branch, so the method never returns null and
            // never throws for an unknown code.
            default:

                str = "Unknown error.";
                break;
        }
        return str;
    }

    /**
     * Returns the JTSMessages bundle text for a code in the locale that the database stores for
     * localeID. The steps are: pick the call syntax from the database product, run PRTGetLocale,
     * let a negative status from it replace errCode, build a Locale from the returned string, then
     * look up getKey(errCode) in that bundle. dbConn must be open, and only the statement prepared
     * here is closed, never the connection. A null dbConn throws NullPointerException inside the
     * try, so the call ends in the default-locale fallback.
     */
    public static String getMessage(int errCode, Connection dbConn, int localeID) {
        // Starts null so the finally block can tell whether a statement was prepared and still
        // needs closing.
        CallableStatement stmt = null;
        String str = new String();
        // Assigned on every path before use: the null-locale branch, the parsed-locale branch, or
        // the fallback in the catch.
        ResourceBundle Messages;

        try {
            // Chooses the call syntax by product name. The name is upper-cased first, so "Oracle"
            // and "ORACLE" both match and get the JDBC escape form {call ...}; every other product
            // gets the exec form. Both forms bind the same three placeholders in the same order,
            // so the parameter code below serves both.
            if (dbConn.getMetaData().getDatabaseProductName().toUpperCase().indexOf("ORACLE") == -1)
                stmt = dbConn.prepareCall("exec PRTGetLocale ?,?,?");
            else
                stmt = dbConn.prepareCall("{call PRTGetLocale(?,?,?)}");

            // localeID goes in unchanged; what comes back for an unknown ID is decided by the
            // procedure, and this method reacts only through the status and null checks below.
            stmt.setInt(1, localeID);

            // out 2: status code (negative replaces errCode), out 3: locale string such as "en_US"
            stmt.registerOutParameter(2, Types.INTEGER);
            // JDBC needs output parameters registered before execute runs; otherwise their values
            // cannot be read back afterwards.
            stmt.registerOutParameter(3, Types.CHAR);
            // Any SQLException from here or an earlier step skips the bundle lookup and goes
            // straight to the default-locale fallback, with the caller's errCode unchanged.
            stmt.execute();

            // Only a negative status is used. For example, if the caller passes 50011 and the
            // procedure reports -50146, the result describes -50146 (key ErrInvalidSession)
            // instead of the caller's code. A status of 0 or above leaves errCode alone, and
            // getInt yields 0 for SQL NULL, which also leaves it alone.
            int opErrCode = stmt.getInt(2);
            if (opErrCode < 0)
                errCode = opErrCode;

            String locale = stmt.getString(3);
            // wasNull reports on the most recent getter, so it has to stay directly after
            // getString(3). A null locale skips parsing and selects the default-locale bundle.
            if (stmt.wasNull())
                Messages = ResourceBundle.getBundle("com.garlevel.omni.jts.excp.JTSMessages", Locale.getDefault());
            else {
                // '_' is searched first and '-' only when '_' is absent. For "fr_CA" delim is 2,
                // giving language "fr" and country "CA"; for "pt-BR" the '_' search returns -1 and
                // the '-' search returns 2.
                int delim = locale.indexOf('_');
                if (delim == -1)
                    delim = locale.indexOf('-');
                // If the locale string has neither '_' nor '-', delim is -1 and the whole string
                // is the language with no country, so "en" selects an "en" bundle.
                String language = delim == -1 ? locale : locale.substring(0, delim);
                // delim + 1 skips the separator itself, so a trailing separator such as "en_"
                // leaves the country empty, which the Locale constructor accepts.
                String country = delim == -1 ? "" : locale.substring(delim + 1);

                Locale appLocale = new Locale(language, country);
                // getBundle searches from the most specific candidate down, for example
                // JTSMessages_fr_CA then JTSMessages_fr, then the default locale's candidates,
                // then the base JTSMessages. It throws MissingResourceException only when none of
                // these exist, and that lands in the catch.
                Messages = ResourceBundle.getBundle("com.garlevel.omni.jts.excp.JTSMessages", appLocale);
            }


            // getKey runs after any status override above, so the key can belong to the
            // procedure's code rather than the caller's. getString throws MissingResourceException
            // when the key is absent from the chosen bundle and all its parents, which also leads
            // to the catch.
            str = Messages.getString(getKey(errCode));
            // Closing on success and then nulling stmt keeps the finally block from closing the
            // statement a second time.
            stmt.close();
            stmt = null;
        } catch (Exception e) {
            // The catch takes every Exception: SQL failures, a null connection, and missing
            // bundles or keys. The stack trace goes to standard error and the exception is not
            // rethrown.
            e.printStackTrace();
            // This fallback runs for any failure above: a driver error or a key missing from the
            // bundle. It is not guarded, so if JTSMessages or the key is also missing for the
            // default locale, MissingResourceException leaves this method. errCode
            // here is the stored-procedure status when the failure came after that override.
            Messages = ResourceBundle.getBundle("com.garlevel.omni.jts.excp.JTSMessages", Locale.getDefault());
            str = Messages.getString(getKey(errCode));
        } finally {


            // stmt is still non-null here only when something threw after prepareCall, because the
            // success path already closed it and set it to null. A failure while closing is
            // swallowed so it cannot replace the message being returned or an exception already
            // leaving the catch.
            if (stmt != null) {
                try {
                    stmt.close();
                    stmt = null;
                } catch (Exception e) {
                }
            }
        }
        // Holds text from the chosen locale or from the default-locale fallback; when both lookups
        // fail, the method throws before reaching this line.
        return str;

    }

    /**
     * Returns the JTSMessages text for errCode in the given locale string. The string is split the
     * same way as in the database overload. "" selects the default locale directly. A null locale
     * fails at equals with NullPointerException and ends in the default-locale fallback. A string
     * with no '_' or '-' is taken as a language with no country.
     */
    public static String getMessage(int errCode, String locale) {

        // Placeholder only: each path either assigns str from a bundle or throws out of the catch.
        String str = new String();
        ResourceBundle Messages;

        try {
            // Only the exact empty string counts as no locale; a string of spaces goes through the
            // parsing below like any other value.
            if (locale.equals("")) {
                Messages = ResourceBundle.getBundle("com.garlevel.omni.jts.excp.JTSMessages", Locale.getDefault());
            } else {
                // Splits the same way as the database overload. For "de_AT" delim is 2, giving
                // "de" and "AT"; for "en-GB" the '_' search returns -1, the '-' search returns 2,
                // giving "en" and "GB".
                int delim = locale.indexOf('_');
                if (delim == -1)
                    delim = locale.indexOf('-');
                // With '_' missing, the '-' position is used. A delim of -1 means the whole
                // string is the language and the country is empty.
                String language = delim == -1 ? locale : locale.substring(0, delim);
                // Only the first separator found splits the string, so "sr_Latn_RS" yields
                // language "sr" and country "Latn_RS"; no further validation happens before the
                // Locale is built.
                String country = delim == -1 ? "" : locale.substring(delim + 1);

                Locale appLocale = new Locale(language, country);
                // Resolution follows the usual ResourceBundle fallback from the specific locale to
                // the base bundle, so a language with no bundle of its own still finds the
                // default-locale or base text when that exists.
                Messages = ResourceBundle.getBundle("com.garlevel.omni.jts.excp.JTSMessages", appLocale);
            }

            // Unlike the database overload, errCode is never replaced here, so the text describes
            // the caller's own code on both the normal path and the fallback.
            str = Messages.getString(getKey(errCode));

        } catch (Exception e) {
            // Catches the NullPointerException from a null locale as well as missing bundles or
            // keys; the trace goes to standard error.
            e.printStackTrace();
            // The fallback is unguarded: if the default-locale bundle or the key is missing too,
            // MissingResourceException propagates to the caller.
            Messages = ResourceBundle.getBundle("com.garlevel.omni.jts.excp.JTSMessages", Locale.getDefault());
            str = Messages.getString(getKey(errCode));
        }
        return str;

    }

    /**
     * Maps a code to the resource key used in the JTSMessages bundles. The two localized
     * getMessage overloads depend on it, so every key returned here has to exist in the resolved
     * bundle or one of its parents, or their lookups throw. -50000 and any code without a case
     * both give ErrUnknownError, which keeps the result non-null for any int.
     */
    public static String getKey(int errCode) {
        // Placeholder only: the default branch means every path assigns str before the return.
        String str = new String();
        // Cases here follow no numeric order; matching does not depend on order, and Java rejects
        // a repeated label, so search for a code before adding it. Keys are not unique: several
        // codes share one key, and the bundle text then cannot tell them apart.
        switch (errCode) {

            // -50218 to -50198 are listed in descending order at the top; the remaining cases
            // follow in no particular order, so a code's position says nothing about its group.
            case -50218:
                str = "ErrInvalidDocumentSize";
                break;

            case -50217:
                str = "ErrInvalidImageVolumeIndex";
                break;

            case -50216:
                str = "ErrDocNotSigned";
                break;

            case -50215:
                str = "ErrInvalidTransaction";
                break;

            case -50214:
                str = "ErrPwdNotUserFamilyPersonalName";
                break;

            case -50213:
                str = "ErrCharRepetitionNotAllowed";
                break;

            // -50212 through -50209 share ErrPasswordValidations, matching their shared English
            // text in getMessage(int).
            case -50212:
                str = "ErrPasswordValidations";
                break;

            case -50211:
                str = "ErrPasswordValidations";
                break;

            case -50210:
                str = "ErrPasswordValidations";
                break;

            case -50209:
                str = "ErrPasswordValidations";
                break;

            case -50208:
                str = "ErrAttemptsExceededAccLocked";
                break;

            case -50207:
                str = "ErrCantAddMUserToRole";
                break;

            case -50206:
                str = "ErrUserNotAssWithRole";
                break;

            case -50205:
                str = "ErrNoUserAssWithRole";
                break;

            case -50204:
                str = "ErrMUserAssWithRole";
                break;

            case -50203:
                str = "ErrUserAssWithRole";
                break;

            case -50202:
                str = "ErrRoleNotExists";
                break;

            case -50201:
                str = "ErrRoleExists";
                break;

            case -50200:
                str = "ErrFTSError";
                break;

            case -50199:
                str = "ErrLicenseMismatch";
                break;
            case -50198:
                str = "ErrLoginUserLimit";
                break;

            // 0 has a real key here, so the bundle overloads return the bundle's success text,
            // while getMessage(int) returns an empty string for the same code.
            case 0:
                str = "ErrSuccess";
                break;

            case -50037:
                str = "ErrKywrdExist";
                break;

            case -50114:
                str = "ErrUserMember";
                break;

            case -50024:
                str = "ErrNoDocOrder";
                break;

            case -50007:
                str = "ErrInvalidUserName";
                break;

            case -50109:
                str = "ErrFieldWithDC";
                break;

            // ErrNoRights is shared by seven codes: -50018, -50022, -50061, -50096, -50002, -50008
            // and -50032. Changing that one bundle entry changes the text for all seven.
            case -50018:
                str = "ErrNoRights";
                break;

            case -50082:
                str = "ErrIndexWithDC";
                break;

            case -50117:
                str = "ErrNoModifySysGroups";
                break;

            // -50023 here and -50025 further down both map to ErrNoDoc.
            case -50023:
                str = "ErrNoDoc";
                break;

            case -50103:
                str = "ErrInvalidGDFlag";
                break;

            case -50087:
                str = "ErrNoOwner";
                break;

            case -50111:
                str = "ErrNoVer";
                break;

            case -50003:
                str = "ErrNoUser";
                break;

            case -50009:
                str = "ErrUserNameExist";
                break;

            case -50162:
                str = "ErrIndexingPaused";
                break;

            case -50022:
                str = "ErrNoRights";
                break;

            case -50012:
                str = "ErrNoPrivForTarget";
                break;

            case -50153:
                str = "ErrRightsExist";
                break;

            // -50045 here and -50043 further down share ErrNoIndex, so the trailing-space
            // difference between their English texts does not carry into the bundle path.
            case -50045:
                str = "ErrNoIndex";
                break;

            // Positive 500xx codes get Wrn-prefixed keys, and each code from 50001 to 50022 has a
            // case of its own in this switch.
            case 50021:
                str = "WrnPostNoRight";
                break;

            case 50011:
                str = "WrnCheckOut";
                break;

            case -50061:
                str = "ErrNoRights";
                break;

            case -50063:
                str = "ErrTargetUserExpired";
                break;

            case -50031:
                str = "ErrDCExist";
                break;

            case -50048:
                str = "ErrFieldNotWithDC";
                break;

            case -50157:
                str = "ErrNoPickListForText";
                break;

            // ErrNoAnnot is reached from -50060 here and from -50034 and -50035 further down.
            case -50060:
                str = "ErrNoAnnot";
                break;

            case -50089:
                str = "ErrNoAnnotName";
                break;

            case 50019:
                str = "WrnReferenceAdd";
                break;

            case -50040:
                str = "ErrAllKywrdExist";
                break;

            case -50127:
                str = "ErrInvalidPassword";
                break;

            case -50166:
                str = "ErrCatalogAssembled";
                break;

            case -50096:
                str = "ErrNoRights";
                break;

            case -50161:
                str = "ErrNoResources";
                break;

            case -50098:
                str = "ErrDocDDTExist";
                break;

            case -50106:
                str = "ErrInvalidAttribute";
                break;

            case -50101:
                str = "ErrAppliExist";
                break;

            case -50046:
                str = "ErrInvalidFieldType";
                break;

            case -50179:
                str = "ErrAddressExists";
                break;

            case -50036:
                str = "ErrNoKywrd";
                break;

            case -50025:
                str = "ErrNoDoc";
                break;

            case -50124:
                str = "ErrObjectNameExist";
                break;

            // ErrNoPriv covers five codes: -50015, -50059, -50116, -50107 and -50011. -50059's
            // English text lacks the word 'the', but the bundle path gives all five the same text.
            case -50015:
                str = "ErrNoPriv";
                break;

            case -50013:
                str = "ErrNoGroup";
                break;

            case 50017:
                str = "WrnUsersAdded";
                break;

            case -50088:
                str = "ErrInvalidFlag";
                break;

            case -50105:
                str = "ErrPrimaryKey";
                break;

            case 50009:
                str = "WrnFolDelete";
                break;

            case -50083:
                str = "ErrFieldNameExist";
                break;

            case -50062:
                str = "ErrNoSelfOperation";
                break;

            case -50133:
                str = "ErrFolDeleted";
                break;

            case -50113:
                str = "ErrVerExist";
                break;

            case -50168:
                str = "ErrNotSetRights";
                break;

            case -50185:
                str = "ErrNoDCDelete";
                break;

            case -50194:
                str = "ErrNotLatestNote";
                break;

            case -50125:
                str = "ErrCabinetLocked";
                break;

            case -50084:
                str = "ErrNoSuperDelete";
                break;

            case -50176:
                str = "ErrFieldsLimit";
                break;

            case -50158:
                str = "ErrDocumentCheckOut";
                break;

            case -50053:
                str = "ErrCheckRightsFail";
                break;

            case -50076:
                str = "ErrInvalidAccessType";
                break;

            case 50016:
                str = "WrnUsersFound";
                break;

            case -50065:
                str = "ErrNoAttach";
                break;

            case -50140:
                str = "ErrCannotChangeExpiry";
                break;

            case -50128:
                str = "ErrMemNotModifyPriv";
                break;

            case -50102:
                str = "ErrNoAppli";
                break;

            case -50147:
                str = "ErrVerLock";
                break;

            case -50078:
                str = "ErrNotAdmin";
                break;

            case -50145:
                str = "ErrAlarmExist";
                break;

            case -50059:
                str = "ErrNoPriv";
                break;

            case -50138:
                str = "ErrNotOwnerOrSuper";
                break;

            case -50055:
                str = "ErrTemptableFail";
                break;

            case -50080:
                str = "ErrAdminNotLogged";
                break;

            case -50116:
                str = "ErrNoPriv";
                break;

            case -50085:
                str = "ErrNoSysGroupsDelete";
                break;

            case -50175:
                str = "ErrDCLimit";
                break;

            case -50095:
                str = "ErrServiceExist";
                break;

            case -50038:
                str = "ErrKywrdNotFound";
                break;

            case -50177:
                str = "ErrUserLimit";
                break;

            case -50178:
                str = "ErrGroupLimit";
                break;

            case -50110:
                str = "ErrNoCabRights";
                break;

            case -50146:
                str = "ErrInvalidSession";
                break;

            case -50051:
                str = "ErrInvalidAction";
                break;

            case -50144:
                str = "ErrInvalidAlarmAction";
                break;

            case -50050:
                str = "ErrNoAlias";
                break;

            case -50112:
                str = "ErrNoDataFound";
                break;

            case -50180:
                str = "ErrNoAddress";
                break;

            case -50134:
                str = "ErrFolExpired";
                break;

            case -50173:
                str = "ErrFolLimit";
                break;

            case -50186:
                str = "ErrRouteExist";
                break;

            case -50170:
                str = "ErrDocDeletedOrMoved";
                break;

            case -50073:
                str = "ErrNoRightsForAdmin";
                break;

            case -50190:
                str = "ErrFormLock";
                break;

            case -50091:
                str = "ErrNoVersioning";
                break;

            case -50122:
                str = "ErrDocRefExist";
                break;

            case -50171:
                str = "ErrFolDeletedOrMoved";
                break;

            case -50193:
                str = "ErrObjectLinked";
                break;

            case -50129:
                str = "ErrMemNotModifyRight";
                break;

            case -50159:
                str = "ErrDocNotCheckedOut";
                break;

            case -50001:
                str = "ErrCabinetNotFound";
                break;

            case -50072:
                str = "ErrDocExist";
                break;

            case -50097:
                str = "ErrFolDDTExist";
                break;

            // -50077 shares ErrFieldWithDC with -50109 even though their English texts differ,
            // 'Specified Field...' against 'One or more field...'.
            case -50077:
                str = "ErrFieldWithDC";
                break;

            case -50107:
                str = "ErrNoPriv";
                break;

            case -50017:
                str = "ErrNoFolder";
                break;

            case -50043:
                str = "ErrNoIndex";
                break;

            case -50131:
                str = "ErrFormNameExist";
                break;

            case -50136:
                str = "ErrDocRefFound";
                break;

            case -50151:
                str = "ErrReminderDatePast";
                break;

            case -50120:
                str = "ErrFolNameExist";
                break;

            case -50100:
                str = "ErrIndexWithDoc";
                break;

            case -50052:
                str = "ErrNoPrimary";
                break;

            case -50047:
                str = "ErrInvalidFieldLength";
                break;

            case -50005:
                str = "ErrLogged";
                break;

            case -50064:
                str = "ErrTargetNotAlive";
                break;

            case -50056:
                str = "ErrNoPage";
                break;

            case -50086:
                str = "ErrDocExpired";
                break;

            case -50074:
                str = "ErrInvalidParams";
                break;

            case -50137:
                str = "ErrValueExist";
                break;

            case -50156:
                str = "ErrNoProcessRights";
                break;

            case -50195:
                str = "ErrVolWithDoc";
                break;

            case -50039:
                str = "ErrKywrdNotExist";
                break;

            case -50011:
                str = "ErrNoPriv";
                break;

            case -50057:
                str = "ErrInvalidPriv";
                break;

            case -50099:
                str = "ErrNoService";
                break;

            case -50049:
                str = "ErrKywrdNotAlias";
                break;

            case -50075:
                str = "ErrVerFail";
                break;

            case 50004:
                str = "WrnIndexWithDoc";
                break;

            // -1, the only code outside the 50000 and 60000 bands, has its own key, ErrSMSDown.
            case -1:
                str = "ErrSMSDown";
                break;

            case -50189:
                str = "ErrFolLevel";
                break;

            case 50020:
                str = "WrnAnnotModify";
                break;

            // 60041 is listed here, apart from the other 600xx cases near the end; placement does
            // not matter for matching.
            case 60041:
                str = "ErrSiteNameExist";
                break;

            case 60004:
                str = "ErrNoVolume";
                break;

            case 60013:
                str = "ErrNoVolumeName";
                break;

            case -50021:
                str = "ErrFolInUse";
                break;

            case 50001:
                str = "WrnInvalidVer";
                break;

            case -50192:
                str = "ErrLoginUserLock";
                break;

            case -50002:
                str = "ErrNoRights";
                break;

            case -50041:
                str = "ErrKywrdNameExist";
                break;

            case -50044:
                str = "ErrIndexExist";
                break;

            case -50187:
                str = "ErrNoRoute";
                break;

            case -50093:
                str = "ErrNoAdminOrOwner";
                break;

            case -50119:
                str = "ErrNoModifySystemProp";
                break;

            case -50141:
                str = "ErrCannotConnect";
                break;

            case -50042:
                str = "ErrNoAuditTrial";
                break;

            case -50069:
                str = "ErrFolNotCopy";
                break;

            case -50188:
                str = "ErrNoRoutesDefined";
                break;

            case -50034:
                str = "ErrNoAnnot";
                break;

            case -50135:
                str = "ErrMemberCannotDelete";
                break;

            case 50022:
                str = "WrnRoleDel";
                break;

            case -50054:
                str = "ErrInvalidObjectType";
                break;

            case 50005:
                str = "WrnFieldWithDC";
                break;

            case -50152:
                str = "ErrFieldExist";
                break;

            case -50070:
                str = "ErrDocNotCopy";
                break;

            case -50094:
                str = "ErrNoIndexAssociated";
                break;

            case -50014:
                str = "ErrGroupNameExist";
                break;

            case -50139:
                str = "ErrInvalidExpiryDate";
                break;

            // ErrNoDC serves both -50028 here and -50108 further down, as does their shared
            // English text.
            case -50028:
                str = "ErrNoDC";
                break;

            case -50123:
                str = "ErrNoFolRef";
                break;

            case -50165:
                str = "ErrIncrementalPopulation";
                break;

            case -50121:
                str = "ErrNoDocRef";
                break;

            case -50183:
                str = "ErrObjectFinalized";
                break;

            case -50172:
                str = "ErrInvalidAlias";
                break;

            case -50033:
                str = "ErrDCWithData";
                break;

            case 50002:
                str = "WrnDataWithFields";
                break;

            case -50155:
                str = "ErrObjectNotLocked";
                break;

            case -50191:
                str = "ErrNoReminder";
                break;

            case -50035:
                str = "ErrNoAnnot";
                break;

            case -50181:
                str = "ErrTableExists";
                break;

            case -50092:
                str = "ErrInvalidAppli";
                break;

            case -50154:
                str = "ErrDCNotWithDoc";
                break;

            case -50068:
                str = "ErrDocNotMoved";
                break;

            case -50149:
                str = "ErrReminderExist";
                break;

            case -50167:
                str = "ErrUserLoggedIn";
                break;

            case 50007:
                str = "WrnAlarmsSet";
                break;

            case -50196:
                str = "ErrCopySubfolder";
                break;

            case -50160:
                str = "ErrIndexingOn";
                break;

            case -50132:
                str = "ErrDocDeleted";
                break;

            case -50148:
                str = "ErrNoForm";
                break;

            case -50108:
                str = "ErrNoDC";
                break;

            case -50184:
                str = "ErrNoObject";
                break;

            case -50126:
                str = "ErrAdminOrOwnerUnlock";
                break;

            case 50018:
                str = "WrnTableExist";
                break;

            case -50130:
                str = "ErrNoRightsForSelf";
                break;

            case -50008:
                str = "ErrNoRights";
                break;

            case 50010:
                str = "WrnDocDel";
                break;

            case -50067:
                str = "ErrFolNotMoved";
                break;

            case 50014:
                str = "WrnDocCopy";
                break;

            case 50015:
                str = "WrnDocMove";
                break;

            case -50019:
                str = "ErrFolFinalised";
                break;

            case 50006:
                str = "WrnRemindersSet";
                break;

            case -50066:
                str = "ErrGroupExpired";
                break;

            case -50071:
                str = "ErrDocCheckedOut";
                break;

            case -50029:
                str = "ErrDCWithFol";
                break;

            case 60007:
                str = "ErrSameReplica";
                break;

            case 60011:
                str = "ErrNoVolDeleted";
                break;

            case -50020:
                str = "ErrFolRefExist";
                break;

            case -50030:
                str = "ErrDCWithDoc";
                break;

            case 60001:
                str = "ErrSiteExist";
                break;

            case -50174:
                str = "ErrVerLimit";
                break;

            case -50197:
                str = "ErrMoveSubfolder";
                break;

            case -50182:
                str = "ErrNoTable";
                break;

            case -50169:
                str = "ErrNoAlarm";
                break;

            case -50164:
                str = "ErrCatalogDeleted";
                break;

            case -50163:
                str = "ErrIndexingResumed";
                break;

            case -50150:
                str = "ErrInvalidReminderDate";
                break;

            case -50143:
                str = "ErrInvalidAlarmObject";
                break;

            case -50142:
                str = "ErrInvalidAlarmType";
                break;

            case -50118:
                str = "ErrNoAddFolder";
                break;

            case -50115:
                str = "ErrNoFieldWithDC";
                break;

            case -50104:
                str = "ErrInvalidFolderType";
                break;

            case -50090:
                str = "ErrAnnotNameExist";
                break;

            case -50081:
                str = "ErrNoData";
                break;

            case -50079:
                str = "ErrTargetNotLogged";
                break;

            case -50058:
                str = "ErrNoTargetUser";
                break;

            case -50032:
                str = "ErrNoRights";
                break;

            case -50027:
                str = "ErrDocFinalised";
                break;

            case -50026:
                str = "ErrDocLock";
                break;

            // ErrNoGroup serves both -50016 here and -50013 earlier.
            case -50016:
                str = "ErrNoGroup";
                break;

            case -50010:
                str = "ErrNotAlive";
                break;

            case -50006:
                str = "ErrUserExpired";
                break;

            case -50004:
                str = "ErrNotLogged";
                break;

            // -50000 shares ErrUnknownError with the default branch, so the bundle text for the
            // two cannot differ.
            case -50000:
                str = "ErrUnknownError";
                break;

            case 50003:
                str = "WrnIndexExists";
                break;

            case 50008:
                str = "WrnCopyDC";
                break;

            case 50012:
                str = "WrnCheckIn";
                break;

            case 50013:
                str = "WrnUndoCheckOut";
                break;

            case 60002:
                str = "ErrNoSite";
                break;

            case 60003:
                str = "ErrVolumeNameExist";
                break;

            case 60005:
                str = "ErrVolDataExist";
                break;

            case 60006:
                str = "ErrSameVolName";
                break;

            case 60008:
                str = "ErrRepliProp";
                break;

            case 60009:
                str = "ErrInvlidVolBlockSize";
                break;

            case 60010:
                str = "ErrNoVolBlock";
                break;

            case 60012:
                str = "ErrVolCompact";
                break;

            case 60014:
                str = "ErrInvalidReplica";
                break;

            // 60015 gets its own key, ErrDocNotFound, apart from the ErrNoDoc used by -50023 and
            // -50025, so a bundle may word them differently even though getMessage(int) gives all
            // three the same English text.
            case 60015:
                str = "ErrDocNotFound";
                break;

            // 60016 uses ErrISDocDeleted, separate from ErrDocDeleted for -50132, and 60019 below
            // uses a third key, ErrDocumentDeleted.
            case 60016:
                str = "ErrISDocDeleted";
                break;

            case 60017:
                str = "ErrDocSalvaged";
                break;

            case 60018:
                str = "ErrVolBlockRecovered";
                break;

            case 60019:
                str = "ErrDocumentDeleted";
                break;

            case 60020:
                str = "ErrSiteRecovered";
                break;

            case 60021:
                str = "ErrInvalidDocSize";
                break;

            case 60022:
                str = "ErrSysPropModified";
                break;

            case 60023:
                str = "ErrVolNotTransient";
                break;

            case 60024:
                str = "ErrVolFinalized";
                break;

            case 60025:
                str = "ErrInvalidRemoteSiteReplica";
                break;

            case 60026:
                str = "ErrVolBlockOnHomeSite";
                break;

            case 60027:
                str = "ErrVolNotReplicated";
                break;

            case 60028:
                str = "ErrCannotMoveBlock";
                break;

            case 60029:
                str = "ErrInvalidDateFormat";
                break;

            case 60030:
                str = "ErrDocNotRecovered";
                break;

            case 60031:
                str = "ErrDataFound";
                break;

            case 60032:
                str = "ErrISDocFinalised";
                break;

            case 60033:
                str = "ErrRemoteSiteInReplica";
                break;

            case 60034:
                str = "ErrDocReplicate";
                break;

            case 60035:
                str = "ErrDuplicateUser";
                break;

            case 60036:
                str = "ErrInvalidIndex";
                break;

            case 60037:
                str = "ErrVolNotRecovered";
                break;

            case 60038:
                str = "ErrInvalidRecoveryString";
                break;

            case 60039:
                str = "ErrLostVol";
                break;

            case 60040:
                str = "ErrNewVolBlock";
                break;

            // Any int without a case lands here, so a new code added to getMessage(int) but not to
            // this switch silently shows the unknown-error text on the bundle path.
            default:
                str = "ErrUnknownError";
                break;

        }

        return str;
    }


}
