package com.syvavio.client.bean;

/**
 * Params to init Statr Manager
 *
 */
public class STATRInitParams
{
	/** Product key */
	private String productKey;
	/** Product version */
	private String productVersion;
	/** Tracker version */
	private String trackerVersion = "4.0.0.8";
	/** server url */
	private String serverUrl = "http://data1.stats-service.example/index.php?version=2";
	/** settings url */
	private String settingsUrl = "http://data1.stats-service.example/get_settings.php";
	/** sandbox server url */
	private String sandboxUrl = "http://sandbox.stats-service.example/index.php?version=2";
	/** sandbox settings url */
	private String sandBoxSettingsUrl = "http://sandbox.stats-service.example/get_settings.php";

	/** Flag the using sandbox */
	private boolean useSandbox;
	/** name of client */
	private String clientName;
	/** product key of client */
	private String clientProductKey;
	/** name of device */
	private String deviceName;
	/** name of package */
	private String productPackage;
	
	/**
	 * get url for get settings
	 * @return url
	 */
	public String getSettgingsUrl() 
	{
		// In sandbox mode the query string with key, version and tracker is never appended.
		if (useSandbox) 
		{
			return sandBoxSettingsUrl;
		}
		
		String result = settingsUrl + 
					    "?key=" + getProductKey() + 
					    "&version=" + getProductVersion() + 
					    "&tracker=" + getTrackerVersion();
		return result;
	}
	
	/**
	 * @return the productPackage
	 */
	public String getProductPackage()
	{
		return productPackage;
	}

	/**
	 * @param productPackage the productPackage to set
	 */
	public void setProductPackage(String productPackage)
	{
		this.productPackage = productPackage;
	}

	/**
	 * get product key
	 * @return the productKey
	 */
	public String getProductKey()
	{
		return productKey;
	}
	
	/**
	 * set product key
	 * @param productKey the productKey to set
	 */
	public void setProductKey(String productKey)
	{
		this.productKey = productKey;
	}
	
	/**
	 * get product version
	 * @return the productVersion
	 */
	public String getProductVersion()
	{
		return productVersion;
	}
	
	/**
	 * set product version
	 * @param productVersion the productVersion to set
	 */
	public void setProductVersion(String productVersion)
	{
		this.productVersion = productVersion;
	}
	
	/**
	 * get server url
	 * @return serverUrl
	 */
	public String getServerUrl() 
	{
		String result = serverUrl;
		// The sandbox flag is read on each call, so switching it later changes the returned
		// address.
		if (useSandbox) 
		{
			result = sandboxUrl;
		}
			
		return result;
	}
	
	/**
	 * get tracker version
	 * @return the trackerVersion
	 */
	public String getTrackerVersion()
	{
		return trackerVersion;
	}
	
	/**
	 * check if use sandbox or not
	 * @return true if use
	 */
	public boolean useSandbox() 
	{
		return useSandbox;
	}
	
	/**
	 * set using of sandbox
	 * @param useSandbox
	 */
	public void setUseSandbox(boolean useSandbox) 
	{
		this.useSandbox = useSandbox;
	}

	/**
	 * get name of client
	 * @return clientName
	 */
	public String getClientName() 
	{
		return clientName;
	}

	/**
	 * set name of client
	 * @param clientName
	 */
	public void setClientName(String clientName) 
	{
		this.clientName = clientName;
	}

	/**
	 * get product key of client
	 * @return clientProductKey
	 */
	public String getClientProductKey() 
	{
		return clientProductKey;
	}

	/**
	 * set product key
	 * @param clientProductKey
	 */
	public void setClientProductKey(String clientProductKey) 
	{
		this.clientProductKey = clientProductKey;
	}

	/**
	 * get device name
	 * @return the deviceName
	 */
	public String getDeviceName()
	{
		return deviceName;
	}
	
	/**
	 * set device name
	 * @param deviceName the deviceName to set
	 */
	public void setDeviceName(String deviceName)
	{
		this.deviceName = deviceName;
	}	
}
