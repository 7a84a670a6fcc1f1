/*
 * Deletes annotations of one document page by calling the PRTDeleteAnnotation stored procedure
 * with values read from the request XML. It returns an XML reply whose Status is the procedure's
 * first result column, or -1 when no row comes back. A negative status also adds an Error element
 * looked up through JTSDBError. Any failure is mapped to a numeric code and rethrown as
 * JTSException only after the statement has been closed in the finally block.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.NGOServerInterface;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/*
 * This is a Server Interface Class for NGODeleteAnnotation.
 */

public class NGODeleteAnnotation extends NGOServerInterface
{

	/**
	 * To Execute the Procedure
	 * <p>Input Parameters:
	 * <li>UserDBId
	 * <li>DocumentIndex
	 * <li>PageNo
	 * <li>AnnotationGroupName
	 * <li>VersionNo
	 * 
	 * <p>Output Parameters:
	 * <li>Status
	 */

    @SuppressWarnings("deprecation")
	public String execute(Connection con, XMLParser inputXML, XMLGenerator outputXML) throws JTSException{
	StringBuffer sbOutputXML = null;
	CallableStatement pstmtDeleteAnnotation = null;
        int errCode = 0;
        String errMsg = null;
        final String sFuncName = "NGODeleteAnnotation";

	try {

			final String sQry = "exec PRTDeleteAnnotation ?,?,?,?,?,?";

			pstmtDeleteAnnotation = con.prepareCall(sQry);
			int iStatus = -1;

			// Integer.parseInt throws NumberFormatException on an empty or non-numeric value, and
			// the catch below turns that into code -1012 with no message.
			int iUserDBId = Integer.parseInt(inputXML.getValueOf("UserDBId"));
			int iDocumentIndex  = Integer.parseInt(inputXML.getValueOf("DocumentIndex"));
			int iPageNo = Integer.parseInt(inputXML.getValueOf("PageNo"));
			String sAnnotationGroupName = inputXML.getValueOf("AnnotationGroupName");
			// The version is cut to at most one digit after the point before conversion: an empty
			// value becomes 0.0 and "2" stays "2". For "1.25" the point is at 1, so substring(0,
			// min(3, 4)) gives "1.2".
			String sVersionNo = (inputXML.getValueOf("VersionNo").equals(""))
								? "0.0"
								: (inputXML.getValueOf("VersionNo").indexOf('.') < 0)
								? inputXML.getValueOf("VersionNo")
								: (inputXML.getValueOf("VersionNo")).substring(0,
										Math.min((inputXML.getValueOf("VersionNo")).indexOf('.') + 2, inputXML.getValueOf("VersionNo").length())
									);
			BigDecimal dVersionNo = new BigDecimal(sVersionNo);

			pstmtDeleteAnnotation.setInt(1,iUserDBId);
			// The second argument is the server's own host name, not a value from the request.
			pstmtDeleteAnnotation.setString(2,DatabaseTransactionServer.hostName);
			pstmtDeleteAnnotation.setInt(3,iDocumentIndex);
			pstmtDeleteAnnotation.setInt(4,iPageNo);
			if(sAnnotationGroupName.equals(""))
				pstmtDeleteAnnotation.setNull(5,Types.CHAR);
			else
				pstmtDeleteAnnotation.setString(5,sAnnotationGroupName);
			pstmtDeleteAnnotation.setBigDecimal(6,dVersionNo);
			// The query timeout is looked up per cabinet from the request's CabinetName.
			pstmtDeleteAnnotation.setQueryTimeout(ServerProperty.getReference().getQueryTimeout(inputXML.getValueOf("CabinetName")));

			pstmtDeleteAnnotation.execute();

			ResultSet rs = pstmtDeleteAnnotation.getResultSet();
			// Only the first row of the first result set is read, and iStatus stays -1 if there is
			// none.
			if(rs != null && rs.next())
			{
				iStatus = rs.getInt(1);
			}

		sbOutputXML = new StringBuffer( 500 );
		sbOutputXML.append(outputXML.createOutputFile( sFuncName ));

		sbOutputXML.append(outputXML.writeValueOf("Status", String.valueOf( iStatus )));
		if(iStatus < 0)
		{
			sbOutputXML.append(outputXML.writeValueOf("Error", JTSDBError.getMessage(iStatus,con,iUserDBId)));
		}

		sbOutputXML.append(outputXML.closeOutputFile( sFuncName ));
		// The statement is closed and nulled here on success so the finally block does not close
		// it a second time.
		pstmtDeleteAnnotation.close();
		pstmtDeleteAnnotation = null;
	} catch( SQLException sqle ) {
            DatabaseTransactionServer.errorlog.debug( "", sqle );
            // With a vendor error code of 0, a message is built only for SQL state 08S01 and other
            // states leave errMsg null. A non-zero code passes the driver's own message through.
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
                if( pstmtDeleteAnnotation != null ) {
                    pstmtDeleteAnnotation.close( );
                    pstmtDeleteAnnotation = null;
                }
            }catch( Exception e1 ){
                }
            // The exception is thrown from finally, after the close, so the return below is
            // reached only when every step succeeded.
            if( errCode != 0 ){
                throw new JTSException( errCode, errMsg );
            }
        }
        return sbOutputXML.toString( );
    }
}
