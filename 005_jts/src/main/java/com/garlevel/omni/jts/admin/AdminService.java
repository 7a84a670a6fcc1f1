package com.garlevel.omni.jts.admin;
import com.garlevel.omni.jts.admin.CabinetCreation.DSNOperation;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.NGDBCabinetInfo;
import com.garlevel.omni.jts.srvr.NGDBConnection;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.ServerXML;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;

public class AdminService {
	
	int adminError = 0;
	String strErrorMessage = null;
	private String PropPath;


	public AdminService(){

		try{
			OmniConfigLocator configInstance =OmniConfigLocator.getInstance();

			if(configInstance.getStatus()){
				PropPath = configInstance.getLocation("Omni_Config_Location");		
			}else{
				PropPath = System.getProperty("user.dir");
			}
		}catch(Exception ex){
			DatabaseTransactionServer.writeErrorLog(null, null,"", ex);
		}
	}

	/**
	 * Associates a cabinet
	 *
	 * @param strInputXML
	 *            XML contaning cabinetname as name, server name and location and
	 *            server user name and password
	 * @return XML contaning output of the operation
	 */
	public String AssociateCabinet(String strInputXML) throws JTSException {

		adminError = 0;
		strErrorMessage = null;
		XMLParser cabparser = new XMLParser(strInputXML);

		try {
			String cabName = cabparser.getValueOf("CabinetName").trim();
			char rac = (cabparser.getValueOf("RACFlag")).equals("") ? 'N'
					: cabparser.getValueOf("RACFlag").trim().charAt(0);
			StringBuilder svrXml = ServerXML.getXML();
			XMLParser toParse = new XMLParser(svrXml.toString());

			int ch = 0;
			BufferedReader br = null;
			String str = null;

			int startIndex = 0;
			String existingCabinet;

			do {
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				existingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			} while (!(cabName.equalsIgnoreCase(existingCabinet)) && (startIndex != -1));

			if (startIndex != -1) {
				adminError = -1018;
			} else {
				StringBuilder driverBuff = new StringBuilder();
				br = new BufferedReader(
						new FileReader(PropPath + System.getProperty("file.separator")
								+ ServerProperty.getReference().getIniPath()
								+ System.getProperty("file.separator") + "DatabaseDriver.xml"));

				do {
					str = br.readLine();
					if (str != null) {
						driverBuff.append(str);
					}
					driverBuff.append("\n");
				} while (str != null);

				br.close();
				br = null;

				XMLParser driverParser = new XMLParser(driverBuff.toString());

				int noOfFields = driverParser.getNoOfFields("DriverInfo");

				String strDriverName = null;
				String strDriverURL = null;
				String strDriverType = null;
				String strOdbcDriverName = null;
				String strUserName = cabparser.getValueOf("UserName").trim();
				String strUserSecretWord = cabparser.getValueOf("UserPassword").trim();
				String strDatabaseType = cabparser.getValueOf("DatabaseType").trim();
				String strComment = cabparser.getValueOf("Comment").trim();
				char cabinetType = (cabparser.getValueOf("CabinetType")).trim().charAt(0);

				if (noOfFields > 0) {
					int startDriverIndex = 0;
					int endDriverIndex = 0;
					// setting ODBC DriverName
					if (strDatabaseType.equals("mssql")) {
						strOdbcDriverName = "SQL Server";
					} else if (strDatabaseType.equals("oracle")) {
						strOdbcDriverName = "";
					} else if (strDatabaseType.equals("postgres")) {
						strOdbcDriverName = "";
					}

					while (noOfFields > 0) {
						startDriverIndex = driverParser.getStartIndex("DriverInfo", startDriverIndex, 0);
						endDriverIndex = driverParser.getEndIndex("DriverInfo", startDriverIndex, 0);

						if (!driverParser.getValueOf("ServerType", startDriverIndex, endDriverIndex)
								.equalsIgnoreCase(strDatabaseType)) {
							continue;
						}

						strDriverURL = driverParser.getValueOf("DriverURL", startDriverIndex, endDriverIndex).trim();
						strDriverName = driverParser.getValueOf("DriverName", startDriverIndex, endDriverIndex).trim();
						strDriverType = driverParser.getValueOf("DriverType", startDriverIndex,
								endDriverIndex);

						if (strDriverType.equals("3")) {
							// Delete DSN
							DSNOperation.deleteDSN(cabName, strOdbcDriverName);

							// Create DSN
							boolean finalStatus = DSNOperation.createDSN(cabName, strOdbcDriverName,
									cabparser.getValueOf("IP").trim(),
									cabparser.getValueOf("UserName").trim(),
									cabparser.getValueOf("UserPassword".trim()));
							if (!finalStatus) {
								adminError = -1026;
							}
						}

						break;
					}

					if (adminError == 0 && strDatabaseType.equals("mssql")) {
						if (strDriverType.equals("4")) {
							String matchingString = "servername";

							int index = strDriverURL.toLowerCase().indexOf(matchingString);
							if (index != -1) {
								String prefixString = strDriverURL.substring(0, index);

								String suffixString = strDriverURL.substring(index + matchingString.length());
								strDriverURL = prefixString + cabparser.getValueOf("IP").trim()
										+ suffixString;
							}
						} else {
							strDriverURL = strDriverURL + cabName;
						}
					} else if (strDatabaseType.equals("oracle")) {
						if (rac == 'Y') {
							strDriverURL = strDriverURL + "@" + cabparser.getValueOf("TNSNAME").trim();
						} else {
							strDriverURL = strDriverURL + "@" + cabparser.getValueOf("IP").trim() + ":"
									+ cabparser.getValueOf("Port").trim() + "/"
									+ cabparser.getValueOf("Service").trim();
						}
					} else if (strDatabaseType.equals("postgres")) {
						strDriverURL = strDriverURL + "//"
								+ cabparser.getValueOf("IP").trim() + ":"
								+ cabparser.getValueOf("Port").trim() + "/"
								+ cabName.toLowerCase(Locale.ENGLISH);
					}

				}
				Class.forName(strDriverName);
				Connection con = null;
				try {
					if (strDatabaseType.equals("mssql")) {
						Properties connectionInfo = new Properties();
						connectionInfo.put("user", strUserName);
						connectionInfo.put("password", strUserSecretWord);
						connectionInfo.put("DatabaseName", cabName);
						con = DriverManager.getConnection(strDriverURL, connectionInfo);

					} else {
						con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
					}
					if (con == null) {
						adminError = -1021;
					}
				} catch (Exception e) {
					DatabaseTransactionServer.writeErrorLog(null, null, "",e);
					adminError = -1021;
				}
				try {
					if (adminError == 0 && strDatabaseType.equals("mssql")) {
						Statement stmt = con.createStatement();
						ResultSet rs1 = stmt.executeQuery("SELECT @@VERSION");

						if (rs1.next()) {
							String strVersion = rs1.getString(1);

							if (strVersion.indexOf("Azure") > -1) {
								if (!strComment.equalsIgnoreCase("azure")) {
									adminError = -1033;
								}
							} else {
								if (!strComment.equalsIgnoreCase("mssql")) {
									adminError = -1033;
								}
						    }
							
						}
						rs1.close();
						stmt.close();
					}
				} catch (SQLException e) {
					DatabaseTransactionServer.writeErrorLog(null, null,"", e);
				}
				
				
				if (con != null) {
					con.close();
				}

				if (adminError == 0) {
					StringBuilder strOutputXml = new StringBuilder();
					XMLGenerator generator = new XMLGenerator();
					int endIndex = toParse.getEndIndex("CabinetList", 0, 0);

					strOutputXml.append("<CabinetInfo>\n");
					strOutputXml.append(generator.writeValueOf("CabinetName", cabName));

					strOutputXml.append(generator.writeValueOf("UserName",
							cabparser.getValueOf("UserName").trim()));

					StringBuffer strBufTemp = EncodeImage.encodeImageData(
							JTSSecurity.encode(cabparser.getValueOf("UserPassword").trim().getBytes("UTF-8")));
					strOutputXml.append(generator.writeValueOf("UserPassword", strBufTemp.toString()));

					strOutputXml.append(generator.writeValueOf("MaxDBConnections",
							cabparser.getValueOf("MaxDBConnections").trim()));
					strOutputXml.append(generator.writeValueOf("MinDBConnections",
							cabparser.getValueOf("MinDBConnections").trim()));
					strOutputXml.append(generator.writeValueOf("Querytimeout",
							cabparser.getValueOf("Querytimeout").trim()));
					strOutputXml.append(generator.writeValueOf("CabinetType",
							cabparser.getValueOf("CabinetType").trim()));
					strOutputXml
							.append(generator.writeValueOf("DatabaseType", strDatabaseType));
					strOutputXml.append(generator.writeValueOf("IP",
							cabparser.getValueOf("IP").trim()));
					strOutputXml.append(generator.writeValueOf("Port",
							cabparser.getValueOf("Port").trim()));
					strOutputXml.append(generator.writeValueOf("Service",
							cabparser.getValueOf("Service").trim()));

					strOutputXml.append(generator.writeValueOf("Comment",
							cabparser.getValueOf("Comment").trim().toLowerCase()));

					strOutputXml.append(generator.writeValueOf("DriverName", strDriverName));
					strOutputXml.append(generator.writeValueOf("DriverURL", strDriverURL));
					strOutputXml.append(generator.writeValueOf("TNSNAME",
							cabparser.getValueOf("TNSNAME").trim()));

					strOutputXml.append("\n</CabinetInfo>\n");

					if (adminError == 0) {
						svrXml.insert(endIndex, strOutputXml.toString());
						ServerXML.setServerXML(svrXml.toString());	
					}
					StringBuilder cabNameXml = new StringBuilder();
					cabNameXml.append(generator.writeValueOf("CabinetName", cabName));
					SetPatchDetails(cabNameXml.toString());
					String sport =null;
					try{
						sport = cabparser.getValueOf("Port", "0", true);
					}catch(JTSException ex){
						DatabaseTransactionServer.writeErrorLog(null, null,"", ex);
					}
					try{
						NGDBCabinetInfo cabInfo = new NGDBCabinetInfo(cabName, strDatabaseType ,
								Integer.parseInt(cabparser.getValueOf("Querytimeout", "300", true)), strDriverURL,
								strDriverName,Integer.parseInt(cabparser.getValueOf("DriverType", "4", true)) ,
								cabparser.getValueOf("Comment").trim(),
								cabparser.getCharOf("CabinetType", 'B', true), strUserName,
								cabparser.getValueOf("UserPassword").trim(), strUserName, cabparser.getValueOf("IP").trim(), Integer.parseInt(sport), 
								cabparser.getValueOf("TNSNAME").trim(), cabparser.getValueOf("Service").trim());
						
						ServerProperty.getReference().addCabInfo(cabInfo);
						
						NGDBConnection.addCabinetDataSource(cabName);
						
						DatabaseTransactionServer.loadCabinetLogger(cabName);
						DatabaseTransactionServer.cacheEncryptedData(cabName);
					}
					catch(Exception e){
						DatabaseTransactionServer.writeErrorLog(null, null,"Ignored exeception in associatecabinet ",e);
					}
				}				
			}

		} catch (FileNotFoundException e) {
			DatabaseTransactionServer.writeErrorLog(null, null,"", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (IOException e) {
			DatabaseTransactionServer.writeErrorLog(null, null,"", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, null,"", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			if (adminError != 0) {
				if (adminError == -1021) {
					strErrorMessage = "Error in connecting to the specified cabinet";
				} else if (adminError != -1001) {
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				}
				throw new JTSException(adminError, strErrorMessage);
			}
		}

		return generateXML("AssociateCabinet");
	}

	/**
	 * Dissociates a cabinet
	 *
	 * @param strInputXML
	 *            XML contaning cabinetname in name tag
	 * @return XML contaning output of the operation
	 */
	public String DissociateCabinet(String strInputXML) throws JTSException {

		adminError = 0;
		strErrorMessage = null;
		XMLParser cabparser = new XMLParser(strInputXML);

		try {
			String cabName = cabparser.getValueOf("CabinetName").trim();
			StringBuilder svrXml = ServerXML.getXML();
			XMLParser toParse = new XMLParser(svrXml.toString());

			int startIndex = 0;
			String existingCabinet;

			do {
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				existingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			} while (!(cabName.equalsIgnoreCase(existingCabinet)) && (startIndex != -1));

			if (startIndex == -1) {
				adminError = -1019;
			} else {
				int endIndex = toParse.getEndIndex("CabinetInfo", startIndex, 0);

				String newXML = svrXml.toString();
				newXML = newXML.substring(0, (startIndex - 13)).trim() + "\n" + newXML.substring(endIndex + 14).trim();

				ServerXML.setServerXML(newXML);
			}

		} catch (FileNotFoundException e) {
			DatabaseTransactionServer.writeErrorLog(null, cabparser,"", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (IOException e) {
			DatabaseTransactionServer.writeErrorLog(null, cabparser,"", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, cabparser,"", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			if (adminError != 0) {
				if (adminError != -1001) {
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				}
				throw new JTSException(adminError, strErrorMessage);
			}
		}

		return generateXML("DissociateCabinet");
	}

	/**
	 * Changes properties of a cabinet
	 *
	 * @param strInputXML
	 *            XML contaning updated cabinet properties
	 * @return XML contaning output of the operation
	 */
	public String ChangeCabinetProperty(String strInputXML) throws JTSException {

		adminError = 0;
		strErrorMessage = null;
		XMLParser cabparser = new XMLParser(strInputXML);
		strInputXML = cabparser.getValueOf("CabinetInfo").trim();
		String strDriverType = null;
		try {
			String cabName = cabparser.getValueOf("CabinetName").trim();
			StringBuilder svrXml = ServerXML.getXML();
			XMLParser toParse = new XMLParser(svrXml.toString());

			int ch = 0;
			BufferedReader br = null;
			String str = null;

			int startIndex = 0;
			String existingCabinet;

			do {
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				existingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			} while (!(cabName.equalsIgnoreCase(existingCabinet)) && (startIndex != -1));

			if (startIndex == -1) {
				adminError = -1019;
			} else {
				StringBuilder strOutputXml = new StringBuilder();
				XMLGenerator generator = new XMLGenerator();
				int endIndex = toParse.getEndIndex("CabinetInfo", startIndex, 0);
				String strDatabaseType = cabparser.getValueOf("DatabaseType").trim();

				strOutputXml.append("<CabinetInfo>\n");
				strOutputXml.append(generator.writeValueOf("CabinetName", cabName));

				strOutputXml.append(generator.writeValueOf("UserName",
						cabparser.getValueOf("UserName").trim()));

				StringBuffer strBufTemp = EncodeImage.encodeImageData(
						JTSSecurity.encode(cabparser.getValueOf("UserPassword").trim().getBytes("UTF-8")));
				strOutputXml.append(generator.writeValueOf("UserPassword", strBufTemp.toString()));

				strOutputXml.append(generator.writeValueOf("MaxDBConnections",
						cabparser.getValueOf("MaxDBConnections").trim()));
				strOutputXml.append(generator.writeValueOf("MinDBConnections",
						cabparser.getValueOf("MinDBConnections").trim()));
				strOutputXml.append(generator.writeValueOf("Querytimeout",
						cabparser.getValueOf("Querytimeout").trim()));
				strOutputXml.append(generator.writeValueOf("CabinetType",
						cabparser.getValueOf("CabinetType").trim()));
				strOutputXml.append(generator.writeValueOf("DatabaseType", strDatabaseType));
				strOutputXml.append(
						generator.writeValueOf("IP", cabparser.getValueOf("IP").trim()));
				strOutputXml.append(
						generator.writeValueOf("Port", cabparser.getValueOf("Port").trim()));
				strOutputXml.append(generator.writeValueOf("Service",
						cabparser.getValueOf("Service").trim()));
				strOutputXml.append(generator.writeValueOf("Comment",
						cabparser.getValueOf("Comment").trim()));

				StringBuilder driverBuff = new StringBuilder();
				br = new BufferedReader(
						new FileReader(PropPath + System.getProperty("file.separator")
								+ ServerProperty.getReference().getIniPath()
								+ System.getProperty("file.separator") + "DatabaseDriver.xml"));

				do {
					str = br.readLine();
					if (str != null) {
						driverBuff.append(str);
					}

					driverBuff.append("\n");
				} while (str != null);

				br.close();
				br = null;

				XMLParser driverParser = new XMLParser(driverBuff.toString());
				int noOfFields = driverParser.getNoOfFields("DriverInfo");
				String strDriverName = null;
				String strDriverURL = null;
				String strOdbcDriverName = null;

				if (noOfFields > 0) {
					int startDriverIndex = 0;
					int endDriverIndex = 0;
					// setting ODBC DriverName
					if (strDatabaseType.equals("mssql")) {
						strOdbcDriverName = "SQL Server";
					} else if (strDatabaseType.equals("oracle")) {
						strOdbcDriverName = "";
					} else if (strDatabaseType.equals("postgres")) {
						strOdbcDriverName = "";
					}
					while (noOfFields > 0) {
						startDriverIndex = driverParser.getStartIndex("DriverInfo", startDriverIndex, 0);
						endDriverIndex = driverParser.getEndIndex("DriverInfo", startDriverIndex, 0);

						if (!driverParser.getValueOf("ServerType", startDriverIndex, endDriverIndex)
								.equalsIgnoreCase(strDatabaseType)) {
							continue;
						}

						strDriverURL = driverParser.getValueOf("DriverURL", startDriverIndex, endDriverIndex).trim();
						strDriverName = driverParser.getValueOf("DriverName", startDriverIndex, endDriverIndex).trim();
						strDriverType = driverParser.getValueOf("DriverType", startDriverIndex,
								endDriverIndex);
						if (strDriverType.equals("3")) {
							DSNOperation.deleteDSN(cabName, strOdbcDriverName);

							// Create DSN
							boolean finalStatus = DSNOperation.createDSN(cabName, strOdbcDriverName,
									cabparser.getValueOf("IP").trim(),
									cabparser.getValueOf("UserName").trim(),
									cabparser.getValueOf("UserPassword".trim()));
							if (!finalStatus) {
								adminError = -1026;
							}
						}

						break;
					}
					if (strDatabaseType.equals("mssql")) {
						if (strDriverType.equals("4")) {
							String matchingString = "servername";

							int index = strDriverURL.toLowerCase().indexOf(matchingString);
							if (index != -1) {
								String prefixString = strDriverURL.substring(0, index);

								String suffixString = strDriverURL.substring(index + matchingString.length());
								strDriverURL = prefixString + cabparser.getValueOf("IP").trim()
										+ suffixString;
							}
						} else {
							strDriverURL = strDriverURL + cabName;
						}

					} else if (strDatabaseType.equals("oracle")) {
						strDriverURL = strDriverURL + "@" + cabparser.getValueOf("IP").trim() + ":"
								+ cabparser.getValueOf("Port").trim() + "/"
								+ cabparser.getValueOf("Service").trim();
					} else if (strDatabaseType.equals("postgres")) {
						strDriverURL = strDriverURL + "//" + cabparser.getValueOf("IP").trim() + ":"
								+ cabparser.getValueOf("Port").trim() + "/" + cabName;
					}
					strOutputXml.append(generator.writeValueOf("DriverName", strDriverName));
					strOutputXml.append(generator.writeValueOf("DriverURL", strDriverURL));

				}
				strOutputXml.append("\n</CabinetInfo>\n");
				if (adminError == 0) {
					String newXML = svrXml.toString();
					newXML = newXML.substring(0, (startIndex - 13)).trim() + "\n" + strOutputXml.toString()
							+ newXML.substring(endIndex + 14).trim();

					ServerXML.setServerXML(newXML);
				}
			}
		} catch (FileNotFoundException e) {
			DatabaseTransactionServer.writeErrorLog(null, cabparser, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (IOException e) {
			DatabaseTransactionServer.writeErrorLog(null, cabparser, "",e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, cabparser, "",e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			if (adminError != 0) {
				if (adminError != -1001) {
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				}
				throw new JTSException(adminError, strErrorMessage);
			}
		}

		return generateXML("ChangeCabinetProperty");
	}

}
