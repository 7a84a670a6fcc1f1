/*
 * Deletes named attachments by packing every AttachmentName value from the request into at most
 * ten string arguments of the PRTDeleteAttachment procedure, alongside the user id, host name,
 * document index and page number. The names are first joined with the JTSConstant.Char255
 * separator, then regrouped into chunks that fill parameters 5 to 14. After execution the status
 * comes from the first result set. On success, a second result set yields index#volume pairs that
 * are written as ISIndex elements. Errors map to JTSException codes and are thrown after the
 * statement is closed.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/*
 * This is a Server Interface Class for NGODeleteAttachment.
 */

public class NGODeleteAttachment extends NGOServerInterface
{
    @SuppressWarnings("deprecation")
	public String execute(Connection con, XMLParser inputXML, XMLGenerator outputXML) throws JTSException{
	StringBuffer sbOutputXML = null;
	CallableStatement pstmtDeleteAttachment = null;
        int errCode = 0;
        String errMsg = null;
        final String sFuncName = "NGODeleteAttachment";

	try {

			int iUserDBId = Integer.parseInt(inputXML.getValueOf("UserDBId"));
			String sDocumentIndex  = inputXML.getValueOf("DocumentIndex");
			// An empty DocumentIndex or PageNo becomes 0, which is later sent as SQL NULL. A
			// non-numeric value still throws NumberFormatException, which maps to -1012.
			int iDocumentIndex  = (sDocumentIndex.equals("")) ? 0 : Integer.parseInt(inputXML.getValueOf("DocumentIndex"));
			String sPageNo  = inputXML.getValueOf("PageNo");
			int iPageNo  = (sPageNo.equals("")) ? 0 : Integer.parseInt(inputXML.getValueOf("PageNo"));
			String sAttachmentName;
			StringBuffer sbtemp;

			// The first value is read before the loop, which starts at 1, so the buffer holds one
			// entry per field, each followed by the separator. getFirstValueOf is called and
			// appended even when the field count is 0.
			int iTmpFields = inputXML.getNoOfFields("AttachmentName");
			sbtemp = new StringBuffer();
                        sbtemp.append(inputXML.getFirstValueOf("AttachmentName"));
			sbtemp.append(JTSConstant.Char255);

                        for(int i=1; i < iTmpFields; i++) {
                            sAttachmentName = inputXML.getNextValueOf("AttachmentName");
                            sbtemp.append(sAttachmentName);
                            sbtemp.append(JTSConstant.Char255);
                        }

			sAttachmentName = sbtemp.toString();

			final String sQry = "exec PRTDeleteAttachment ?,?,?,?,?,?,?,?,?,?,?,?,?,?";

			pstmtDeleteAttachment = con.prepareCall(sQry);
			int iStatus = -1;

			pstmtDeleteAttachment.setInt(1,iUserDBId);
			pstmtDeleteAttachment.setString(2,DatabaseTransactionServer.hostName);
			if(iDocumentIndex > 0) {
				pstmtDeleteAttachment.setInt(3,iDocumentIndex);
			}else {
				pstmtDeleteAttachment.setNull(3,Types.INTEGER);
			}
			if(iPageNo > 0) {
				pstmtDeleteAttachment.setInt(4,iPageNo);
			}else {
				pstmtDeleteAttachment.setNull(4,Types.INTEGER);
			}

                        // StringTokenizer drops empty tokens, so consecutive separators never
                        // yield empty names.
                        StringTokenizer tokens = new StringTokenizer(sAttachmentName.toString(),JTSConstant.Char255);
                        StringBuffer NamesBuf = new StringBuffer();
			StringBuffer NamesBufAll = new StringBuffer();

			// Groups the names into chunks shorter than 255 characters, separated by a middle dot
			while(tokens.hasMoreElements()){

				String str = tokens.nextToken();
				 // The test ignores the separator appended after str, so a chunk can reach 255
				 // characters including it. Example: with three names of 100 characters each, the
				 // first chunk takes the first two (202 characters with separators), because 202 +
				 // 100 is not under 255, and the second chunk holds the third.
				 if((NamesBuf.toString() + str).length() < 255){
					NamesBuf.append(str);NamesBuf.append(JTSConstant.Char255);
				}
				else{
					NamesBufAll.append(NamesBuf.toString());NamesBufAll.append("\u00b7");
					NamesBuf = new StringBuffer();
					NamesBuf.append(str);NamesBuf.append(JTSConstant.Char255);
				}
			}
			// The last chunk is always flushed here, because the loop only flushes when a name
			// does not fit.
			NamesBufAll.append(NamesBuf.toString());NamesBufAll.append("\u00b7");

			StringTokenizer tokens1 = new StringTokenizer(NamesBufAll.toString(),"\u00b7");
			String value = new String();

			// Parameters 5 to 14 take one chunk each, unused ones are set to null
			for(int pCnt = 5; pCnt <= 14; pCnt++)
			{
				if(tokens1.hasMoreElements()){

					if((value=tokens1.nextToken()) != ""){
						pstmtDeleteAttachment.setString(pCnt, value);
					}
					else pstmtDeleteAttachment.setNull(pCnt, Types.CHAR);
				}
				else pstmtDeleteAttachment.setNull(pCnt, Types.CHAR);
			}
			// With more than ten chunks the extra names would be left out, so this exception is
			// raised instead. It is caught as a generic Exception and reported as code -1000 with
			// its text.
			if(tokens1.hasMoreElements()){
				throw new IllegalArgumentException("AttachmentName values do not fit in the available parameters");
			}
			pstmtDeleteAttachment.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputXML.getValueOf("CabinetName")));

			pstmtDeleteAttachment.execute();
			// The status is reset so that an absent or empty first result set reports -1.
			iStatus = -1;

                        List iDocumentIndexs = new ArrayList();
                        int iIndex;
			int iVolumeId;
			StringBuffer iDocIndVolIdBuff = null;
                        ResultSet rs = pstmtDeleteAttachment.getResultSet();
			if(rs != null) {
				// Every row is read, and the last row's first column wins.
				while(rs.next())
				{
					iStatus = rs.getInt(1);
				}
			}

                        /*
                         * The first result set holds the status; on success a second one
                         * holds the document index and volume id of each deleted resource.
                         */
                        if(iStatus >=0 && pstmtDeleteAttachment.getMoreResults()){
                            rs = pstmtDeleteAttachment.getResultSet();
                            while(rs.next())
				{
					iIndex = rs.getInt(1);
					iVolumeId = rs.getInt(2);

					// Each pair is stored as index#volumeId, so document 42 on volume 3 becomes
					// "42#3".
					iDocIndVolIdBuff = new StringBuffer();
					iDocIndVolIdBuff.append(iIndex);
					iDocIndVolIdBuff.append("#");
					iDocIndVolIdBuff.append(iVolumeId);
                                        iDocumentIndexs.add(iDocIndVolIdBuff) ;
				}
                        }

		sbOutputXML = new StringBuffer( 500 );
		sbOutputXML.append(outputXML.createOutputFile( sFuncName ));
		sbOutputXML.append(outputXML.writeValueOf("Status", String.valueOf( iStatus )));

		// On success the ISIndexes wrapper is written even when no pairs came back, leaving it
		// empty.
		if(iStatus >=0 ){
			sbOutputXML.append("<ISIndexes>\n");
			for(int j = 0; j < iDocumentIndexs.size(); j++){
				sbOutputXML.append(outputXML.writeValueOf("ISIndex", iDocumentIndexs.get(j).toString()));
			}
			sbOutputXML.append("</ISIndexes>\n");
		}
		else
		{
			sbOutputXML.append(outputXML.writeValueOf("Error", JTSDBError.getMessage(iStatus,con,iUserDBId)));
		}

		sbOutputXML.append(outputXML.closeOutputFile( sFuncName ));
		// The statement is nulled after closing so the finally block does not close it twice.
		pstmtDeleteAttachment.close();
		pstmtDeleteAttachment = null;
       } catch( SQLException sqle ) {
            DatabaseTransactionServer.errorlog.debug( "", sqle );
            errCode = -1003;
            if( sqle.getErrorCode( ) == 0 )
            {
		if(sqle.getSQLState().equalsIgnoreCase("08S01"))
    		errMsg = new StringBuffer()
			.append( new JTSSQLError(sqle.getSQLState()).getMessage() )
		        .append( "(SQL State : " )
                        .append( sqle.getSQLState() )
                        .append( ")" ).toString( ) ;
            }
            else
            {
                errMsg = sqle.getMessage( );
            }
       } catch( NumberFormatException n ) {
           DatabaseTransactionServer.errorlog.debug( "", n );
            errCode = -1012;
        } catch( NullPointerException n ) {
            DatabaseTransactionServer.errorlog.debug( "", n );
            errCode = -1001;
        } catch( Exception e ) {
            DatabaseTransactionServer.errorlog.debug( "", e );
            errCode = -1000;
            errMsg = e.toString();
        } catch( Error e ) {
            errCode = -1000;
            errMsg = e.toString();
        } finally {
            try{
                if( pstmtDeleteAttachment != null ) {
                    pstmtDeleteAttachment.close( );
                    pstmtDeleteAttachment = null;
                }
            }catch( Exception e1 ){
                }
            // This is thrown after the close attempt, so the return below runs only on success.
            if( errCode != 0 ){
                throw new JTSException( errCode, errMsg );
            }
        }
        return sbOutputXML.toString( );
    }
}
