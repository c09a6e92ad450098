/*
 * Collects device, SIM and locale details into a device-info request and sends it only when forced
 * or when it differs from the copy saved after the last accepted send. The saved copy is the
 * encoded request encrypted with the key fetched at construction and stored in deviceInfo.dat;
 * hasDeviceInfoChanged decrypts and decodes it for comparison, and saveDeviceInfo rewrites it
 * after the server accepts a send. execute builds the request first, decides whether to send, and
 * on every path ends with finish, reporting success when nothing needed sending or the send
 * succeeded. deleteStoredInfo removes the saved copy, so the next unforced run sends again.
 */
package com.garsazo.zda.agent.broker;

import com.garsazo.common.util.StringUtils;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.SimInfo;
import com.garsazo.platform.util.DebugMode;
import com.garsazo.platform.util.FileStorage;
import com.garsazo.zda.ml.MLException;
import com.garsazo.zda.ml.data.request.MLRequest;
import com.garsazo.zda.ml.data.response.MLResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DeviceInfoTask extends BrokerTask
{
	// Object parameters
	private boolean				force				= false;

	/**
	 * Set in execute just before sending and read by saveDeviceInfo, which execute calls only
	 * after a successful send, so it is never read before it is set.
	 */
	private byte[]				encodedRequest		= null;

	/**
	 * Fetched once in the constructor and used both to decrypt the saved copy and to encrypt the
	 * new one, so within one task both sides use the same key.
	 */
	private byte key[] = null;
	
	public DeviceInfoTask(boolean forceThisTransaction)
	{
		super(2);
		
		this.force = forceThisTransaction;
		this.key = com.garsazo.common.util.KeyProvider.getKey();
	}
	
	/**
	 * Returns true, meaning send, whenever the comparison can't be made: no saved file, a saved or
	 * current message with no device-info element, or any exception while reading, decrypting or
	 * decoding.
	 */
	private boolean hasDeviceInfoChanged(com.garsazo.zda.ml.data.MLMessage mlRequest)
	{
		try
		{
			InputStream handle = 
				FileStorage.open(FileStorage.getBasePath() + "deviceInfo.dat");
			
			if (handle != null)
			{
				// First get the old saved info from disk - decrypt and parse it
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] tmp = new byte[1024];
				int read;
				
				// Copies the file into memory in 1024-byte chunks until read returns a count that
				// is not positive.
				while ((read = handle.read(tmp)) > 0)
				{
					bos.write(tmp, 0, read);
				}
				handle.close();
				
				com.garsazo.zda.ml.data.request.DeviceInfoRequest savedDeviceInfo = 
					extractDeviceInfo(
						com.garsazo.zda.ml.MLCodec.decode(
							DebugMode.decrypt(bos.toByteArray(), key)));
				com.garsazo.zda.ml.data.request.DeviceInfoRequest currentDeviceInfo = extractDeviceInfo(mlRequest);
				
				// buildDeviceInfo stamps each request with the current time, e.g. saved 1000 and
				// current 1060 both become 1060, so only the other fields decide contentEquals.
				if (savedDeviceInfo != null && currentDeviceInfo != null)
				{
					// Ignore this value since it will always be different
					savedDeviceInfo.timestamp.set(currentDeviceInfo.timestamp.getLong(0));
					
					return (savedDeviceInfo.contentEquals(currentDeviceInfo)) == false;
				}
				else
					return true;
			}
			else
				return true;
		}
		catch (Exception e)
		{
			DebugLog.error("Error reading previous device info.");
			return true;
		}
	}
	
	/**
	 * Returns null for a null message, or when find yields no request or no device-info element.
	 */
	private static com.garsazo.zda.ml.data.request.DeviceInfoRequest extractDeviceInfo(com.garsazo.zda.ml.data.MLMessage request)
	{
		if (request != null)
		{
			MLRequest clightRequest = (MLRequest) request
				.request.find();
			
			if (clightRequest != null)
			{
				return (com.garsazo.zda.ml.data.request.DeviceInfoRequest) clightRequest
					.deviceInfo.find();
			}
		}
		
		return null;
	}
	
	/**
	 * Returns true only when the response element exists and checkResponse with code 2 passes;
	 * execute saves the device info only on true.
	 */
	private boolean handleResponse(byte[] response) throws BrokerException, MLException, IOException
	{
		// Decode the response
		com.garsazo.zda.ml.data.MLMessage mlData = com.garsazo.zda.ml.MLCodec.decode(response);

		// Handle the response
		if (mlData != null)
		{
			DebugLog.info("DeviceInfoTask: ML decoded successfully");
			DebugLog.info(mlData.toString());

			// Retrieve the response content
			MLResponse mlResponse = (MLResponse) mlData.getChild(mlData.response);

			// Analyse the response
			if (mlResponse != null && checkResponse(mlResponse, 2, null))
			{
				DebugLog.info("DeviceInfoTask: transaction succeeded");
				return true;
			}
		}	
		
		return false;
	}
	
	/**
	 * With the saved copy gone, hasDeviceInfoChanged returns true on the next unforced run.
	 */
	public static void deleteStoredInfo()
	{
		FileStorage.delete(FileStorage.getBasePath() + 
			"deviceInfo.dat");
	}

	/**
	 * Each optional SIM value is set only when StringUtils.isEmpty rejects it, so absent values
	 * leave their elements unset; the timestamp is whole seconds, e.g. 5999 ms becomes 5.
	 */
	private com.garsazo.zda.ml.data.MLMessage buildDeviceInfo() throws Exception
	{
		com.garsazo.zda.ml.data.MLMessage mlRequest = createMessage();

		MLRequest clightRequest = (MLRequest)mlRequest.request.create();
		
		// Add the DeviceInfoRequest message
		com.garsazo.zda.ml.data.request.DeviceInfoRequest mlDeviceInfoRequest =
			(com.garsazo.zda.ml.data.request.DeviceInfoRequest) clightRequest.deviceInfo.create(); 

		// The last device information update was at...
		mlDeviceInfoRequest.timestamp.set(
			System.currentTimeMillis()
				/ 1000);

		// Retrieve information from the device
		mlDeviceInfoRequest.deviceId.set(DebugMode.getDeviceId());
		
		String imei = SimInfo.getImei();
		if (!StringUtils.isEmpty(imei))
			mlDeviceInfoRequest.imei.set(imei);
		String deviceSerialNo = SimInfo.getSerialNumber();
		if (!StringUtils.isEmpty(deviceSerialNo))
			mlDeviceInfoRequest.serialNumber.set(deviceSerialNo);
		String imsi = SimInfo.getImsi();
		if (!StringUtils.isEmpty(imsi))
			mlDeviceInfoRequest.imsi.set(imsi);
		String model = SimInfo.getModel();
		if (!StringUtils.isEmpty(model))
			mlDeviceInfoRequest.model.set(model);
		String manufacturer = SimInfo.getManufacturer();
		if (!StringUtils.isEmpty(manufacturer))
			mlDeviceInfoRequest.manufacturer.set(manufacturer);

		// Add the connection type field
		SimInfo.setConnectionType((com.garsazo.zda.ml.enums.ConnectionType) mlDeviceInfoRequest.connectionType.create());
		
		String networkOperator = SimInfo.getNetworkOperator();
		if (!StringUtils.isEmpty(networkOperator))
			mlDeviceInfoRequest.networkOperator.set(networkOperator);
		String osVersion = SimInfo.getOsVersion();
		if (!StringUtils.isEmpty(osVersion))
			mlDeviceInfoRequest.osVersion.set(osVersion);
		
		String locale = SimInfo.getLocale();
		if (!StringUtils.isEmpty(locale))
			mlDeviceInfoRequest.locale.setString(locale);
		
		String country = SimInfo.getCountry();
		if (!StringUtils.isEmpty(country))
			mlDeviceInfoRequest.country.set(country);
		
		String timezone = SimInfo.getTimezone();
		if (!StringUtils.isEmpty(timezone))
			mlDeviceInfoRequest.timezone.set(timezone);
		
		String language = SimInfo.getLanguage();
		if (!StringUtils.isEmpty(language))
			mlDeviceInfoRequest.language.set(language);
		
		return mlRequest;
	}

	/**
	 * Encrypts exactly the bytes that were sent, so the next comparison decodes the message the
	 * server accepted.
	 */
	private void saveDeviceInfo() throws IOException
	{
		String filename = FileStorage.getBasePath() + "deviceInfo.dat";
	
		// Encrypt the encoded request
		byte[] encryptedBytes = DebugMode.encrypt(encodedRequest, key);
		
		// Write it out
		FileStorage.write(filename, new ByteArrayInputStream(encryptedBytes));
	}

	@Override
	public void execute()
	{
		DebugLog.info("DeviceInfoTask: execute() called");
		
		// Set true either when no send is needed or when the server accepts the send; every other
		// path reports failure.
		boolean success = false;
		
		try
		{
			// Build the current device info
			com.garsazo.zda.ml.data.MLMessage mlRequest = buildDeviceInfo();
			
			// If we should NOT send this but we have yet to send an initial
			// message then send it now
			if (force == false)
			{
				// Only send if the device info has changed or has not been
				// sent before
				if (hasDeviceInfoChanged(mlRequest) == true)
				{
					// force now acts as the send flag for the rest of this run, so changed info
					// takes the same path as a forced send.
					force = true;
					DebugLog.info(
						"Device info has changed (or hasn't been sent yet), sending now");
				}
				else
				{
					DebugLog.info("Device info has not changed");
					// Nothing needs sending, which finish counts as success.
					success = true;
				}
			}
			else
			{
				DebugLog.info("Force is set so sending device info now.");
			}
			
			if (force)
			{
				// The request holds the session, so its content is not logged
				DebugLog.info("DeviceInfoTask: ML request built");
				
		        prepareConnection();
		        
				// With HTTP disabled nothing is sent and success stays false.
				if (httpEnabled)
				{
					// Now send this request to the server
					encodedRequest = com.garsazo.zda.ml.MLCodec.encode(mlRequest);
					
					byte[] responseBytes = sendRequest(encodedRequest);
					
					// A null reply or a rejected response leaves success false and the saved copy
					// unchanged, so the next unforced run still compares against the older copy.
					if (responseBytes != null && handleResponse(responseBytes))
					{
						// Save it to permanent storage
						saveDeviceInfo();
						
						success = true;
					}
				}
			}
		}
		catch (Exception e)
		{
			DebugLog.error("DeviceInfoTask: exception - " + e.getMessage());
			// An exception while building, comparing, sending or saving is logged and reported as
			// failure; a save that throws after an accepted send also counts as failure.
			success = false;
		}

		finish(success, null);
		
		DebugLog.info("DeviceInfoTask: execute() completed");
	}
}
