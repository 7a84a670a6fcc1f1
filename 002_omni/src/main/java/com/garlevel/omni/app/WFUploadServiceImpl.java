/*
 * Uploads a new workitem to a workflow engine for one process and introduction activity, and
 * returns a response whose status holds a main code and a description. The single method either
 * reuses the caller's session after checking that it is valid, or connects with the request's user
 * name and password. It then creates a process instance, adds its document folder, locks it, sets
 * its attributes from the request and starts it. When associatedActivityId is nonzero, a generated
 * response class is loaded and filled from the workitem's attributes, and the workitem is locked
 * and completed. Each engine call is XML built by WFObjToXMLAdaptor, sent through businessDelegate
 * and parsed by WFXMLToObjAdaptor. On error, a created instance is deleted and any session opened
 * here is closed before the code is mapped to a description.
 */
package com.garlevel.omni.app;

import com.garlevel.omni.data.WFConnectResponse;
import com.garlevel.omni.data.WFResponse;
import com.garlevel.omni.data.WFSetAttributesResponse;
import com.garlevel.omni.data.WFStatus;
import com.garlevel.omni.data.WFUploadWorkitemRequest;
import com.garlevel.omni.data.WFUploadWorkitemResponse;
import com.garlevel.omni.data.WFUserBDO;
import com.garlevel.omni.data.WFWorkitemBDO;
import com.garlevel.omni.jts.util.WFWebServiceHelperUtil;
import com.garlevel.omni.util.WFObjToXMLAdaptor;
import com.garlevel.omni.util.WFWebServiceUtility;
import com.garlevel.omni.util.WFXMLToObjAdaptor;

import java.util.ArrayList;

public class WFUploadServiceImpl extends WFService implements WFUploadService 
{
    protected String processName             = null;
    /**
     * processDefId and activityId go into every create, folder and attribute request and into the
     * generated class name, so they must be set before the method is called.
     */
    protected int    processDefId            = 0;
    protected String engineName              = null;
    protected String activityName            = null;
    protected int    activityId              = 0;
    /**
     * A nonzero value selects the generated response class and adds the fetch, lock and complete
     * steps after the process starts.
     */
    protected int    associatedActivityId    = 0;

	@Override
	public WFUploadWorkitemResponse wfUploadWorkitemGeneric(WFUploadWorkitemRequest wfUploadWorkitemRequest)
	{
	// The name is built from the engine and the ids. For example, engine "E" with definition 3 and
	// activity 7 gives "com.garlevel.omni.data.WFE37InitResponse". It is loaded only when
	// associatedActivityId is nonzero.
	String className = "com.garlevel.omni.data.WF"+engineName+""+processDefId+""+activityId+"InitResponse";
		Class clazz = null;
		java.lang.Object generatedResponse = null;
		com.garlevel.omni.data.WFUploadWorkitemResponse response = null;
		if(associatedActivityId != 0)
		{
			try
			{
				clazz = Class.forName(className);
				generatedResponse = clazz.newInstance();
			}
			catch(Exception cnfe)
			{
				// A load or instantiation failure is logged and returned as an error response.
				WFWebServiceUtility.writeErr(engineName,cnfe);
				response = new com.garlevel.omni.data.WFUploadWorkitemResponse();
				response.setTxnStatus(new WFStatus());
				response.getTxnStatus().setMainCode("-1");
				response.getTxnStatus().setDescription("Contact Administrator, error at server !! ");
				return response;
			}
			// The loaded class must be a WFUploadWorkitemResponse. This cast is outside both try
			// blocks, so a class of any other type makes it throw out of the method.
			response = (com.garlevel.omni.data.WFUploadWorkitemResponse)generatedResponse;

		}
		else
		{
			response = new com.garlevel.omni.data.WFUploadWorkitemResponse();
		}
		// A fresh status is set on both paths, so a generated instance never keeps a status of its
		// own.
		response.setTxnStatus(new WFStatus());
		boolean errorFlag = false;
		int errorCode      = 0;
		int mainCode       = 0;
		String folderId    = null;
		String dmsUserName = null;
		String dmsPassword = null;
		WFWorkitemBDO workitem = null;
		boolean bSessionAlreadyExists = false;
		boolean bIsSessionValid       = false;
		boolean bIsSessionCreated     = false;
		WFConnectResponse connectResponse = null;

		try
		{
			System.out.println("[WFUploadServiceImpl] wfUploadWorkitemGeneric() started .... ");
			System.out.println("[WFUploadServiceImpl] wfUploadWorkitemGeneric() wfUploadWorkitemRequest >> "+wfUploadWorkitemRequest);
			
			// A non-empty session id means the caller's session is reused, and the user name and
			// password are then not required.
			if( wfUploadWorkitemRequest.getSessionId() != null &&
				!wfUploadWorkitemRequest.getSessionId().equals("")
			  )
			{
				bSessionAlreadyExists = true;
			}
			
			if( !bSessionAlreadyExists &&  
				( wfUploadWorkitemRequest.getUserName() == null ||
				  wfUploadWorkitemRequest.getUserName().equals("")||
				  wfUploadWorkitemRequest.getPassword() == null ||
				  wfUploadWorkitemRequest.getPassword().equals("")
				)
			  )
			{
				// Code 1 maps to "Invalid Login Information." below. No engine call has been made,
				// so no cleanup is needed.
				errorCode  = 1;
				errorFlag  = true;
			}
			else
			{		
				//connect required
				if( !bSessionAlreadyExists )
				{
					WFUserBDO userBDO  = new WFUserBDO();
					userBDO.setUserName(wfUploadWorkitemRequest.getUserName());
					connectResponse = 
					WFXMLToObjAdaptor.wfConnect
					(
						businessDelegate.makeCall
						( 
							WFObjToXMLAdaptor.wfConnect( engineName, userBDO, wfUploadWorkitemRequest.getPassword(), true, "en-US" )
						), engineName
					);
					System.out.println("[WFUploadServiceImpl] wfUploadWorkitemGeneric() connectResponse >> "+connectResponse);
					
					// A main code that is not numeric throws here, and the catch turns it into the
					// -1 error.
					mainCode  = Integer.parseInt(connectResponse.getTxnStatus().getMainCode());
					
					if( mainCode == 0 ) 
					{
						// Only a session opened here is marked as created, so the finally block
						// disconnects only that one.
						bIsSessionCreated = true;
					}					
				}
				else
				{
					//check validity of session Id
					String outputXML = businessDelegate.makeCall(
											WFObjToXMLAdaptor.wfIsSessionValid( engineName, 
																				wfUploadWorkitemRequest.getSessionId() 
																	   )
										);
					WFResponse responseSessionCheck = WFXMLToObjAdaptor.wfIsSessionValid(outputXML, engineName);

					mainCode = Integer.parseInt(responseSessionCheck.getTxnStatus().getMainCode());
					
					if( mainCode == 0 )
					{
						bIsSessionValid = true;
						connectResponse = new WFConnectResponse();
						// The caller's id is wrapped in a WFConnectResponse so that later steps
						// read the session the same way on both paths. An id that is not numeric
						// throws, which gives the -1 error.
						connectResponse.setSessionId(Integer.parseInt(wfUploadWorkitemRequest.getSessionId()));
					}
				}
			
				if( connectResponse != null && 
					( bIsSessionValid || 
					  bIsSessionCreated 
					)					
				  )
				{				
					// Once workitem is non-null, any later error leads to this instance being
					// deleted in the finally block.
					workitem = 
					WFXMLToObjAdaptor.createProcessInstance  
					(
					businessDelegate.makeCall
						(   
						WFObjToXMLAdaptor.wfCreateProcessInstance(
																			connectResponse.getSessionId(), 
																			engineName, 
																			processDefId, 
																			activityId 
																		   ) 
						), engineName
					);

					if ( workitem != null )
					{
						dmsUserName = wfUploadWorkitemRequest.getDmsUserName();
						dmsPassword = wfUploadWorkitemRequest.getDmsPassword();

						// The folder definition id returned here is passed into wfAddFolder, and
						// the folder id that call returns replaces it.
						folderId    = WFXMLToObjAdaptor.wfGetDMSFolderDefinition  
						(
							businessDelegate.makeCall
							( 
							  WFObjToXMLAdaptor.wfGetDMSFolderDefinition(
															connectResponse.getSessionId(), 
															engineName, 
															processDefId 
														 ) 
							),engineName
						);
						// When either folder call returns null, mainCode still holds the 0 from
						// the session step, so the error is reported with main code "0" and the
						// generic description.
						if ( folderId != null )
						{
							folderId = WFXMLToObjAdaptor.wfAddFolder  				
							(
								businessDelegate.makeCall        
								(   
									WFObjToXMLAdaptor.wfAddFolder(
											connectResponse.getSessionId(), 
											engineName,
											workitem.getProcessInstanceID(), 
											folderId,                
											processDefId,
											0,
											dmsUserName,
											dmsPassword
										)
								)
							);
							if ( folderId != null )
							{						
								// The instance is locked with workitem id 1, and wfGetWorkitem
								// turns the lock reply into an int main code.
								mainCode = WFXMLToObjAdaptor.wfGetWorkitem  
								( 
									businessDelegate.makeCall
									( 
									  WFObjToXMLAdaptor.wfLockWorkitem( 
																				   connectResponse.getSessionId(), 
																				   engineName, 
																				   workitem.getProcessInstanceID(), 
																				   1 
																				) 
									), engineName
								);
								if( mainCode == 0 )
								{
									// The request object itself is passed to wfSetAttributesExt
									// below, and its login fields are cleared first.
									wfUploadWorkitemRequest.setUserName(null);
									wfUploadWorkitemRequest.setPassword(null);

									WFSetAttributesResponse setAttributesResponse = 
									WFXMLToObjAdaptor.wfSetAttributes
									(
										businessDelegate.makeCall
										( 
											WFObjToXMLAdaptor.wfSetAttributesExt
											( 
												connectResponse.getSessionId(), 
												engineName, 
												workitem.getProcessInstanceID(), 1,
												wfUploadWorkitemRequest, folderId 
											)
										), engineName 
									);
									mainCode  = Integer.parseInt(setAttributesResponse.getTxnStatus().getMainCode());												
									if ( mainCode == 0 )
									{
									
									// The process is started with the flag "N", and the reply's
									// main code is reused by the checks that follow.
									mainCode = WFXMLToObjAdaptor.wfStartProcess	
										(
										  businessDelegate.makeCall
										  (
											  WFObjToXMLAdaptor.wfStartProcess
											  (
												  connectResponse.getSessionId(),
												  engineName,
												  workitem.getProcessInstanceID(),
												  "N"
											  ) 
										  ), engineName
										);
										if( associatedActivityId != 0 )
										{
											String outXml = businessDelegate.makeCall(
																			WFObjToXMLAdaptor.wfFetchWorkitemAttributesExt
																			( 
																				connectResponse.getSessionId(),
																				engineName,
																				workitem.getProcessInstanceID(),
																				workitem.getWorkitemId()
																			) 
																	   );  
											// The substring runs from the opening tag up to the
											// closing tag but leaves the closing tag out, so the
											// next line appends it. For example,
											// "<R><Attributes><A/></Attributes></R>" becomes
											// "<Attributes><A/>" and then
											// "<Attributes><A/></Attributes>". If either tag is
											// missing, indexOf gives -1 and substring throws,
											// which gives the -1 error.
											outXml  = outXml.substring(outXml.indexOf("<Attributes>"),outXml.indexOf("</Attributes>"));
											outXml = outXml + "</Attributes>";
											WFWebServiceUtility.writeOut(engineName,"[output from fetch] "+outXml);
											ArrayList attribs = WFXMLToObjAdaptor.wfFetchWorkitemAttributes(outXml,engineName);
											WFWebServiceUtility.writeOut(engineName,"[output object from fetch] "+attribs);
											// The fetched attributes are applied to the generated
											// response object through the shared helper, and the
											// result is logged in serialized form.
											generatedResponse = WFWebServiceHelperUtil.getSharedInstance().setResponseBDO(generatedResponse.getClass(),generatedResponse,attribs);
											WFWebServiceUtility.writeOut(engineName,
																		 WFWebServiceHelperUtil.getSharedInstance().serializeWFBDO(generatedResponse.getClass(),generatedResponse)
																		);
										
											// The second lock uses the workitem's own id, where
											// the first lock used 1.
											mainCode = WFXMLToObjAdaptor.wfGetWorkitem
											( 
												businessDelegate.makeCall
												( 
													WFObjToXMLAdaptor.wfLockWorkitem
													( 
														connectResponse.getSessionId(), 
														engineName, 
														workitem.getProcessInstanceID(), 										 
														workitem.getWorkitemId() 
													) 
												), engineName
											);
											if( mainCode == 0 )
											{
												mainCode = WFXMLToObjAdaptor.wfStartProcess
												(	
												   businessDelegate.makeCall
												   (
														 WFObjToXMLAdaptor.wfCompleteWorkitem
														 (
														  connectResponse.getSessionId(),
														  engineName,
														  workitem.getProcessInstanceID(),
														  workitem.getWorkitemId()
														 )
												   ), engineName							
												);
												if ( mainCode != 0 )
												{
													errorCode = mainCode;
													errorFlag  = true;
												}										 
											}
											else
											{
												errorCode = mainCode;
												errorFlag  = true;
											}
										}
										// Without the associated step, this is the check on the
										// start-process result. With it, the code is already set,
										// and this check sets the same values again.
										if ( mainCode != 0 )
										{
											errorCode = mainCode;
											errorFlag  = true;
										}
									}
									else
									{
										errorCode = mainCode;
										errorFlag  = true;
										response.getTxnStatus().setDescription(setAttributesResponse.getTxnStatus().getDescription());
									}
								}
								else
								{
									errorCode = mainCode;
									errorFlag  = true;
								}
							}
							else
							{
								errorCode = mainCode;
								errorFlag  = true;
							}
						}
						else
						{
							errorCode = mainCode;
							errorFlag  = true;
						}
					}
					else
					{
						// A null instance means the create call failed, and code 2 maps to the
						// message about rights on the introduction activity.
						mainCode = 2;
						errorCode = mainCode;
						errorFlag  = true;
					}

				}
				else
				{
					//connect not done properly
					errorCode  = mainCode;
					errorFlag  = true;
				}
			}
		}
		catch ( Exception ex )
		{
			// Exceptions are logged and reported as an error; an instance created before the
			// throw is deleted.
			WFWebServiceUtility.writeErr(engineName, ex );
			if ( !errorFlag )
			{
				// An errorCode already set by a failed step is kept, so -1 marks only exceptions
				// that occur with no error recorded yet.
				errorCode = -1;
				errorFlag  = true;
			}
		}
		finally
		{
			// Code 6 leaves the instance in place. Every other error deletes an instance that was
			// created, using the same session.
			if ( errorFlag && errorCode  != 6 && workitem != null )
			{
				try
				{
					mainCode = WFXMLToObjAdaptor.wfDeleteWorkitem
					(
						businessDelegate.makeCall
						(
							WFObjToXMLAdaptor.wfDeleteWorkitem
							(
								connectResponse.getSessionId(),
								engineName,
								workitem.getProcessInstanceID()
							)
						), engineName
					);
				}
				catch ( Exception dex )
				{
					WFWebServiceUtility.writeErr(engineName, dex );
				}
			}
			// A session supplied by the caller is left open, and only a session connected here is
			// closed. Failures in either cleanup call are logged and do not change the response.
			if( bIsSessionCreated )
			{
				try
				{
					mainCode = Integer.parseInt(WFXMLToObjAdaptor.wfDisConnect (
										businessDelegate.makeCall
										(
										  WFObjToXMLAdaptor.wfDisConnect( engineName,
																		  connectResponse.getSessionId()
																		)
										)
										).getTxnStatus().getMainCode()
											   );
				}
				catch ( Exception dex )
				{
					WFWebServiceUtility.writeErr(engineName, dex );
				}
			}
		}
		
		
		if (errorFlag)
		{
			// The response carries the raw code as text. Code 15 keeps any description set
			// earlier, such as the attribute error copied from the set-attributes reply.
			response.getTxnStatus().setMainCode( errorCode + "" );

			if (errorCode  == 11)
			{
			response.getTxnStatus().setDescription("Invalid Session");            
			}
			else if (errorCode  == 6)
			{
			response.getTxnStatus().setDescription("Workitem is not at reply");
			}
			else if (errorCode  == 1)
			{
			response.getTxnStatus().setDescription("Invalid Login Information.");
			}
			else if (errorCode  == 2 )
			{
				response.getTxnStatus().setDescription("User does not have rights on Introduction Activity.");
			}
			else if (errorCode  == 15 )
			{
				// no description is set for this code
			}
			else
			{
				 response.getTxnStatus().setDescription("Contact Administrator, error at server !! ");                
			}
		}
		else
		{
			// On success, the process instance id is the description and is also set as its own
			// field, next to the folder id from wfAddFolder.
			response.getTxnStatus().setMainCode("0");
			response.getTxnStatus().setDescription(workitem.getProcessInstanceID());
			response.setProcessInstanceId(workitem.getProcessInstanceID());
			response.setFolderIndex(folderId);
		}
		return response;
	} 
}
