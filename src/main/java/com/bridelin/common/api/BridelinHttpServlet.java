package com.bridelin.common.api;

import com.bridelin.util.XSSLog;

import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

/**
 * The base of the server's servlets.
 */
public class BridelinHttpServlet extends HttpServlet{

	/**
	 * @param p_res the response, answered 503 when the server is not available
	 * @return true when the settings were read and every storage folder exists
	 * @throws IOException when the 503 cannot be sent
	 */
	protected boolean checkWFSAvailability(HttpServletResponse p_res) throws IOException{
		VirtualServer[] l_servers = VirtualServer.getVirtualServers();
		boolean l_available = l_servers != null;
		for(int i = 0; l_available && i < l_servers.length; i++){
			l_available = Files.isDirectory(l_servers[i].getRoot());
		}
		if(!l_available){
			XSSLog.log(31, "BridelinHttpServlet:checkWFSAvailability", "The settings were not read or a storage folder is missing");
			p_res.sendError(503);
		}
		return l_available;
	}

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/api/BridelinHttpServlet.java#1 $");
	}
}
