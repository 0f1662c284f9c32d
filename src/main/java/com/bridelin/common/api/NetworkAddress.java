package com.bridelin.common.api;

import com.bridelin.security.api.Context;
import com.bridelin.util.XSSLog;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;

/**
 * One address of a virtual server: http://host:port or https://host:port.
 */
public class NetworkAddress{

	/**
	 * @param p_req the request
	 * @return the virtual server one of whose addresses has the request's server name (case aside)
	 * and port, or null when there is none
	 */
	public static VirtualServer findVirtualServer(HttpServletRequest p_req){
		VirtualServer[] l_servers = VirtualServer.getVirtualServers();
		for(int i = 0; l_servers != null && i < l_servers.length; i++){
			try{
				NetworkAddress[] l_addresses = l_servers[i].findAllNetworkAddresses();
				for(int j = 0; j < l_addresses.length; j++){
					if(l_addresses[j].getHost().equalsIgnoreCase(p_req.getServerName()) && l_addresses[j].getPort() == p_req.getServerPort()){
						return l_servers[i];
					}
				}
			}catch(BridelinException l_xe){
				XSSLog.logException(31, "NetworkAddress:findVirtualServer", l_xe);
			}
		}
		return null;
	}

	NetworkAddress(String p_address, boolean p_primary) throws BridelinException{
		try{
			URI l_uri = new URI(p_address);
			if(!"http".equalsIgnoreCase(l_uri.getScheme()) && !"https".equalsIgnoreCase(l_uri.getScheme()) || l_uri.getHost() == null){
				throw new URISyntaxException(p_address, "not http://host:port or https://host:port");
			}
			m_protocol = "https".equalsIgnoreCase(l_uri.getScheme()) ? 1 : 0;
			m_host = l_uri.getHost();
			m_port = l_uri.getPort() >= 0 ? l_uri.getPort() : (m_protocol == 1 ? 443 : 80);
			m_primary = p_primary;
		}catch(URISyntaxException l_use){
			throw new BridelinException("Bad network address in the settings: " + p_address, l_use);
		}
	}

	/**
	 * @param p_context the caller's context
	 * @return true for the first address of the virtual server's settings
	 */
	public boolean isPrimary(Context p_context){
		return m_primary;
	}

	/**
	 * @return 0 for http, 1 for https
	 */
	public int getProtocol(){
		return m_protocol;
	}

	public String getHost(){
		return m_host;
	}

	public int getPort(){
		return m_port;
	}

	private int m_protocol;
	private String m_host;
	private int m_port;
	private boolean m_primary;

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/api/NetworkAddress.java#1 $");
	}
}
