package com.bridelin.common.api;

import com.bridelin.storageServer.api.Parameters;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A virtual server of the settings: its network addresses, its storage folder and the bytes it
 * may serve by GET.
 */
public class VirtualServer{

	/**
	 * @return the virtual servers of the settings, or null when the settings were not read
	 */
	public static VirtualServer[] getVirtualServers(){
		return m_servers;
	}

	/**
	 * @return the addresses of virtualServer.NAME.addresses; the first is the primary one
	 * @throws BridelinException when an address is not http://host:port or https://host:port
	 */
	public NetworkAddress[] findAllNetworkAddresses() throws BridelinException{
		String[] l_addresses = split(getSetting("addresses", ""));
		NetworkAddress[] l_return = new NetworkAddress[l_addresses.length];
		for(int i = 0; i < l_addresses.length; i++){
			l_return[i] = new NetworkAddress(l_addresses[i], i == 0);
		}
		return l_return;
	}

	/**
	 * @return the absolute storage folder
	 */
	public Path getRoot(){
		return m_root;
	}

	/**
	 * Counts p_bytes as served, unless they would take the bytes served past the allocation.
	 * @param p_bytes the size of the file to serve
	 * @return false when the allocation does not let the bytes through; they are then not counted
	 */
	public synchronized boolean allocateBandwidth(long p_bytes){
		if(m_bandwidth > 0 && m_served + p_bytes > m_bandwidth){
			return false;
		}
		m_served += p_bytes;
		return true;
	}

	private VirtualServer(String p_name){
		m_name = p_name;
		m_root = Paths.get(getSetting("root", "data/" + p_name)).toAbsolutePath().normalize();
		// A folder that cannot be made is reported by checkWFSAvailability.
		m_root.toFile().mkdirs();
		m_bandwidth = Long.parseLong(getSetting("bandwidth", "0"));
	}

	private String getSetting(String p_key, String p_default){
		return Parameters.getSetting("virtualServer." + m_name + "." + p_key, p_default);
	}

	private static String[] split(String p_list){
		Vector<String> l_return = new Vector<String>();
		for(StringTokenizer l_tokens = new StringTokenizer(p_list); l_tokens.hasMoreTokens(); ){
			l_return.addElement(l_tokens.nextToken());
		}
		return l_return.toArray(new String[l_return.size()]);
	}

	private static VirtualServer[] load(){
		if(!Parameters.isRead()){
			return null;
		}
		String[] l_names = split(Parameters.getSetting("virtualServers", ""));
		VirtualServer[] l_return = new VirtualServer[l_names.length];
		for(int i = 0; i < l_names.length; i++){
			l_return[i] = new VirtualServer(l_names[i]);
		}
		return l_return;
	}

	private String m_name;
	private Path m_root;
	private long m_bandwidth;
	private long m_served = 0;

	private static VirtualServer[] m_servers = load();

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/api/VirtualServer.java#1 $");
	}
}
