/*
 * Fetches configuration from the server for a device that already has credentials, sending the
 * version of each stored configuration together with data-sync and command-manager content. The
 * reply is decoded from a stream: data-sync parts go to configParser, queued commands go to the
 * listener, the whole message goes to the command manager, and a non-empty config list updates the
 * shared Configuration, which is then applied and broadcast as an AgentEvent. A forced run reports
 * every stored version as 0. execute releases the connection after each attempt and calls finish
 * on every path, including when no credentials are set.
 */
package com.garsazo.zda.agent.broker;

import com.garsazo.common.util.AgentEvent;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.DebugMode;
import com.garsazo.zda.agent.Configuration;
import com.garsazo.zda.ml.MLException;
import com.garsazo.zda.ml.data.request.MLRequest;
import com.garsazo.zda.ml.data.response.CommandsResponse;
import com.garsazo.zda.ml.data.response.MLResponse;
import com.garsazo.zda.ml.types.QueuedCommand;
import com.garsazo.zda.ml.types.QueuedCommandList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;

public class GetConfigurationTask extends BrokerTask
{
	/**
	 * Used on both sides: populateRequest adds to the request only when data sync is enabled,
	 * while processResponse runs on any reply that has a response element.
	 */
	private ConfigParser			configParser		= new ConfigParser();
	/**
	 * When non-null, the request gets a queued-commands element and each queued command in the
	 * reply is passed to it; when null, neither happens.
	 */
	private QueuedCommandListener	listener			= null;
	/**
	 * Passed to the command manager and makes every config version go out as 0.
	 */
	private boolean             forced              = false;
	
	public GetConfigurationTask(QueuedCommandListener  responseListener,
	                            boolean forced)
	{
	    // The same code 0 is passed to checkResponse in handleResponse.
	    super(0);
		this.listener = responseListener;
		this.forced   = forced;
	}
	
	private byte[] buildRequest() throws Exception
	{
		Configuration config = com.garsazo.zda.agent.Agent.getInstance().getConfiguration();
		com.garsazo.zda.ml.data.MLMessage mlRequest = this.createMessage();
		MLRequest request = (MLRequest) mlRequest.request.create();
		
		// Add the mobile device
		com.garsazo.zda.ml.data.request.DeviceRequest requestDevice =
			(com.garsazo.zda.ml.data.request.DeviceRequest) request.device.create();
		
		// Populate it
		requestDevice.deviceId.set(
			DebugMode.getDeviceId());
		
		// Retrieve a list of the current configurations stored by us
		com.garsazo.zda.ml.data.request.ConfigVersionList requestConfigs =
			(com.garsazo.zda.ml.data.request.ConfigVersionList) requestDevice.configs.create();
		
		// Stuff these configs into the ML tree
		Set keys = config.getConfigIds();
		// getConfigIds is read as a raw Set of Integer keys; any other element type throws
		// ClassCastException here.
		for (Iterator iter = keys.iterator();iter.hasNext();)
		{
			int key = ((Integer)iter.next()).intValue();
			
			// Be sure to place it in the current device
			com.garsazo.zda.ml.data.request.ConfigVersion current =
				requestConfigs.newEntry();
			
			// A forced run sends version 0 for every id, e.g. id 7 stored at version 4 goes out as
			// 4 normally and as 0 when forced.
			current.version.set(forced ? 0 : config.getValue(
				key, Configuration.VERSION));
			current.id.set(key);
		
			requestConfigs.addEntry(current);
		}
		
		if (com.garsazo.zda.agent.Agent.getInstance().getDataSync().isEnabled())
		{
			configParser.populateRequest(request);
		}
		
		com.garsazo.zda.agent.Agent.getInstance().getCommandManager()
			.addToRequest(request, forced);
		
		if (listener != null)
		{
			// The empty queued-commands element is added only when a listener is present to
			// receive the queued commands that handleResponse forwards.
			request.queuedCommands.create();
		}
		
		// The request holds the session, so its content is not logged
		DebugLog.info("GetConfigurationTask: ML request built");

		return com.garsazo.zda.ml.MLCodec.encode(mlRequest);
	}

	/**
	 * The caller must read notifyOfChanges from the configuration before calling update on it, as
	 * handleResponse does, so that it holds the earlier value of setting 1.
	 */
	protected void applyConfig(Configuration config, boolean notifyOfChanges)
	{
		// Give the settings to the command manager
		com.garsazo.zda.agent.Agent.getInstance().getCommandManager().applySettings(
			config.getSettings());

		com.garsazo.zda.agent.Agent.getInstance().applyConfiguration();

		// Broadcast if setting 1 was off before and is on now
		if (!notifyOfChanges
			&& config.getBoolean(1))
			com.garsazo.zda.agent.Agent.getInstance().getNotifier().notifyPushSettingChanged(true);
	}	
	
	/**
	 * Returns true whenever the stream decodes to a message, even if checkResponse fails;
	 * configParser, queued commands and storeResponse run regardless of the check, while new
	 * configs are accepted only when it passes.
	 */
	protected boolean handleResponse(InputStream response) throws BrokerException,
		MLException, IOException
	{
		boolean success = false;
		boolean hasData = false;
		
		// Decode the response
		com.garsazo.zda.ml.data.MLMessage mlData =
			com.garsazo.zda.ml.MLCodec.decodeStream(response);
		
		// Handle the response
		if (mlData != null)
		{
			DebugLog.info("GetConfigurationTask: Configuration ML decoded successfully");
			DebugLog.info(mlData);
			
			// Retrieve the response content
			MLResponse mlResponse = (MLResponse) mlData.getChild(mlData.response);
			
			if (mlResponse != null)
			{
				boolean responseOk = checkResponse(mlResponse, 0, null);

                configParser.processResponse(mlResponse);
                
                // See if the commands are in here
                CommandsResponse commandsResponse = (CommandsResponse) mlResponse
						.getChild(mlResponse.commands);
                if (commandsResponse != null)
                {
                	// See if there is anything queued up in there
                	if (listener != null)
                	{
	                	QueuedCommandList commandsList = (QueuedCommandList)
							commandsResponse
								.getChild(commandsResponse.command);
	                	if (commandsList != null)
	                	{
		                	commandsList.reset();
		                	
		                	// Pass each queued command to the listener
		                	QueuedCommand queuedCommand;
		                	while ((queuedCommand = (QueuedCommand)
								commandsList.next()) != null)
		                	{
		                		listener
		                			.onQueuedCommand(queuedCommand.value);
		                	}
	                	}
                	}
                }
				
				if (responseOk)
				{
					// Do we have a new configuration set?
					com.garsazo.zda.ml.data.response.ConfigListResponse configResponse =
						(com.garsazo.zda.ml.data.response.ConfigListResponse) mlResponse.getChild(
							mlResponse.configs);
					if (configResponse != null)
					{
						DebugLog.info("GetConfigurationTask: Response contains "
							+configResponse.size()+" configs");
						// Only a non-empty config list sets hasData; an empty or absent list
						// leaves the stored configuration untouched.
						if (configResponse.size() > 0)
						{
							mlResponse.configReceipt.create();
							
							hasData = true;
						}
					}
					else
					    DebugLog.info("GetConfigurationTask: Response contains 0 configs");
				}
                
				// storeResponse gets the decoded message whether or not the check passed, and
				// before release is called on it below.
				com.garsazo.zda.agent.Agent.getInstance().getCommandManager()
					.storeResponse(mlData);
			}
			
			success = true;
		}
		
		// Did this contain config?
		if (hasData)
		{
			// Parse the new config
			Configuration config = com.garsazo.zda.agent.Agent.getInstance().getConfiguration();
			// Read before update so applyConfig can compare the earlier value of setting 1 with
			// the new one.
			boolean notifyOfChanges = config
				.getBoolean(1);
			config.update(mlData);
			
			// Apply it 
			applyConfig(config, notifyOfChanges);
			
			// Broadcast it
			StringBuilder extraInfo = new StringBuilder();
			// The broadcast joins six entries with commas in the order 1006, then 1001 through
			// 1005, e.g. entries a to f give "a,b,c,d,e,f".
			extraInfo.append(config.getEntry(1006));
			extraInfo.append(',');
			extraInfo.append(config.getEntry(1001));
			extraInfo.append(',');
			extraInfo.append(config.getEntry(1002));
			extraInfo.append(',');
			extraInfo.append(config.getEntry(1003));
			extraInfo.append(',');
			extraInfo.append(config.getEntry(1004));
			extraInfo.append(',');
			extraInfo.append(config.getEntry(1005));
			new AgentEvent(AgentEvent.Type.CONFIG_UPDATED).broadcast(
				extraInfo.toString());
		}
		
		// release buffers created by the data
		if (mlData != null)
        {
            // Released only after storeResponse and config.update have used the message.
            mlData.release();
        }
		
		if (success)
			DebugLog.info("GetConfigurationTask: Configuration ML parsed successfully");
		else
			DebugLog.warn("GetConfigurationTask: Configuration ML parsing failed");
		
		return success;
	}

	@Override
	public void execute()
	{
		DebugLog.info("GetConfigurationTask: execute() called");
		  
		// Without stored credentials no request is made and finish reports failure.
		boolean credentialsSet = com.garsazo.zda.agent.Agent.getInstance().getAuthenticationState().hasCredentials();
		boolean success = false;
		
		if (credentialsSet)
		{
	        try
	        {
	        	prepareConnection();
	        	
	            if (httpEnabled)
	            {
	            	byte[] requestBytes = buildRequest();
	            	// Records the request size in the inherited requestLength field before
	            	// sending.
	            	requestLength = requestBytes.length;
		            InputStream inputStream =
		            	sendRequestStream(new ByteArrayInputStream(
		            		requestBytes));
		            if (inputStream != null)
		            {
		            	success = handleResponse(inputStream);
		            	inputStream.close();
		            }
	            }
	        }
	        catch (IOException ie)
	        {
	            DebugLog.error("GetConfigurationTask: exception - " + ie.getMessage());
	            // Only I/O failures set outcome to FAILED; other exceptions are logged and leave
	            // outcome unchanged, and success stays false either way.
	            outcome = TransactionStatus.Result.FAILED;
	        }
	        catch (Exception e)
	        {
	            DebugLog.error("GetConfigurationTask: exception - " + e.getMessage());
	        }
	        finally
	        {
	        	// Runs after every attempt, including when HTTP is disabled or an exception is
	        	// thrown.
	        	releaseConnection();
	        }
					
			if (!success)
			    DebugLog.warn("GetConfigurationTask: Config not received/parsed");
		}
		else
		    DebugLog.info("GetConfigurationTask: haven't got credentials yet");
		
		finish(success, null);
		
		DebugLog.info("GetConfigurationTask: execute() completed");
	}
}
