/*
 * Holds the proxy host, port and credentials for a connection, either given explicitly or resolved
 * from the operating system's proxy settings for a target domain. The defaultProxy flag records
 * which source is in use: the explicit constructor and every address or credential setter clear
 * it, and setDefaultProxy sets it and resolves again. updateProxy re-reads the system proxy only
 * while the flag is set, so it never overwrites explicit values.
 */
package com.syvavio.client.bean;

import com.syvavio.client.exception.STATRProxyResolutionException;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;

public class STATRProxySettings
{
	private String user;
	private String host;
	private int port;
	private String password;

	/**
	 * True while the values come from the OS; updateProxy reruns getDefaults only in this state.
	 */
	private boolean defaultProxy = true;
	
	/**
	 * URI handed to ProxySelector when resolving defaults; setDomain changes it without resolving
	 * again, so call updateProxy afterwards.
	 */
	private String domain = "http://www.stats-service.example";

	/**
	 * Proxy settings with default domain "http://www.stats-service.example"
	 * @param user
	 * @param host
	 * @param port
	 * @param password
	 */
	public STATRProxySettings(String user, String host, int port,
							String password) 
	{
		this.user = user;
		this.host = host;
		this.port = port;
		this.password = password;
		this.defaultProxy = false;
	}
	
	/**
	 * Default constructor get default proxy settings from OS
	 * @throws STATRProxyResolutionException
	 */
	public STATRProxySettings() throws STATRProxyResolutionException 
	{
		getDefaults();
	}
	
	public void setDomain(String domain) 
	{
		this.domain = domain;
	}
	
	public String getDomain() 
	{
		return domain;
	}
	
	public String getUser() 
	{
		return user;
	}

	public void setUser(String user) 
	{
		this.user = user;
		defaultProxy = false;
	}
	
	public String getHost() 
	{
		return host;
	}
	
	public void setHost(String host) 
	{
		this.host = host;
		defaultProxy = false;
	}
	
	public int getPort() 
	{
		return port;
	}
	
	public void setPort(int port) 
	{
		this.port = port;
		defaultProxy = false;
	}
	
	public String getPassword() 
	{
		return password;
	}
	
	public void setPassword(String password) 
	{
		this.password = password;
		defaultProxy = false;
	}

	/**
	 * update values of proxy for connection 
	 * @throws STATRProxyResolutionException 
	 */
	public void updateProxy() throws STATRProxyResolutionException 
	{
		if (defaultProxy)
		{
			getDefaults();
		}
	}
	
	/**
	 * Set default proxy and update values
	 * @throws STATRProxyResolutionException 
	 */
	public void setDefaultProxy() throws STATRProxyResolutionException 
	{
		this.defaultProxy = true;
		
		updateProxy();
	}
	
	/**
	 * Initiation of default proxy settings of OS
	 * @throws STATRProxyResolutionException
	 */
	private void getDefaults() throws STATRProxyResolutionException 
	{
		boolean isProxyVerified = true;
		// JVM-wide property, set before selecting so that the default ProxySelector consults the
		// OS settings; it is set back to false below when no proxy is verified.
		System.setProperty("java.net.useSystemProxies","true");
		
		try 
		{	
			List<Proxy> l = ProxySelector.getDefault().select(new URI(domain));
			for (Iterator<Proxy> iter = l.iterator(); iter.hasNext();)
			{
		    	Proxy proxy = iter.next();

				InetSocketAddress addr = (InetSocketAddress) proxy.address();

				// A DIRECT entry has no address and the loop moves on; if no entry has one, host
				// and port keep their previous values.
				if (addr == null) {
					System.setProperty("java.net.useSystemProxies","false");
					isProxyVerified = false;
				} 
				else 
				{
					host = addr.getHostName();
					port = addr.getPort();
					
					// The OS selection supplies only host and port, so credentials from an earlier
					// explicit setup are cleared.
					user = null;
					password = null;
					break;
				}
			}
		}
		catch (URISyntaxException e) 
		{
			isProxyVerified = false;
			throw new STATRProxyResolutionException("Proxy resolution exception", e);
		}

		if(!isProxyVerified)
		{
			System.setProperty("java.net.useSystemProxies","false");
		}
	}
}
