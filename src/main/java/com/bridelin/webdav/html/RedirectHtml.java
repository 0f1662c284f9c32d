package com.bridelin.webdav.html;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NetworkAddress;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.fileSystem.File;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.util.WebdavUtil;
import com.bridelin.util.XSSLog;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webdav.ApplicationFile;

import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is a utility class for doing a client-side HTML refresh from the
 * specified file location to its redirect URL.
 */
public class RedirectHtml {

    static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webdav/html/RedirectHtml.java#1 $");}

    /**
     * Print the html response.
     *
     * @param  p_file  Html file.
     * @param  p_req  The request object.
     * @param  p_res The response object.
     * @param  p_servletOutPrefix  The servletOutPrefix.
     *
     * @return int  The status of printing out this File object.
     */
    public static int printGetResponse(File p_file, HttpServletRequest p_req,
        HttpServletResponse p_res, String p_servletOutPrefix)
        throws IOException {
        p_res.setStatus(HttpServletResponse.SC_OK);
        p_res.setContentType("text/html");
        p_res.setHeader("Accept-Ranges", "bytes");
        p_res.setHeader("Last-Modified",
            WebdavUtil.formatHTTPDate(p_file.getLastUpdateTimestamp()));
        try {
            p_res.setHeader("ETag",
                p_file.getLatestRevision().getETag());
        } catch (BridelinException l_xe) {
            //fall back to a placeholder ETag
            p_res.setHeader("ETag", "-99");
        }
        //we don't want caches in between downloading HTML documents
        p_res.setHeader("Cache-Control", "private");

        // The page is built even for HEAD, so Content-Length matches what a GET would send.
        String l_content = getRedirectContent(p_file, p_req, p_servletOutPrefix,
                p_file.getContext());

        p_res.setContentLength(l_content.length());
        // HEAD gets the headers only.
        if (!p_req.getMethod().equals("HEAD")) {
            //$THREAD:  Servlet response byte output stream
            OutputStreamWriter l_writer = new OutputStreamWriter(p_res
                .getOutputStream());
            l_writer.write(l_content);
            // The writer is flushed, not closed. It buffers what is written, and closing it would
            // also close the response stream.
            l_writer.flush();
        }

        return HttpServletResponse.SC_OK;
    }
    /**
     * Print the html response.
     *
     * @param  p_appFile  Html file.
     * @param  p_req  The request object.
     * @param  p_res The response object.
     *
     * @return  int   The status of printing out this ApplicationFile object.
     */
    public static int printGetResponse(ApplicationFile p_appFile,
        HttpServletRequest p_req, HttpServletResponse p_res)
        throws IOException {
        p_res.setStatus(HttpServletResponse.SC_OK);
        p_res.setContentType("text/html");
        p_res.setHeader("Accept-Ranges", "bytes");
        p_res.setHeader("Last-Modified",
            WebdavUtil.formatHTTPDate(p_appFile.getLastModifiedDate()));
        p_res.setHeader("ETag", p_appFile.getETag());
        //we don't want caches in between downloading HTML documents
        p_res.setHeader("Cache-Control", "private");

        // This works as in the other overload, but Last-Modified and ETag come from the
        // application file, with no ETag fallback.
        String l_content = getRedirectContent(p_appFile.getAppFileEntry(),
                p_req, p_appFile.getServletOutPrefix(), p_appFile.getContext());
        p_res.setContentLength(l_content.length());

        if (!p_req.getMethod().equals("HEAD")) {
            //$THREAD:  Servlet response byte output stream
            OutputStreamWriter l_writer = new OutputStreamWriter(p_res
                .getOutputStream());
            l_writer.write(l_content);
            l_writer.flush();
        }

        return HttpServletResponse.SC_OK;
    }

    /**
     *  Builds the HTML page that refreshes to the entry's redirect URL.
     *
     * @param  p_entry  The entry to redirect to
     * @param  p_req  The request, may be null
     * @param  p_servletOutPrefix  The servlet output prefix
     * @param  p_context  The context of the caller
     * @return  The redirect page
     */
    public static String getRedirectContent(
            FileSystemEntry p_entry,
            HttpServletRequest p_req,
            String p_servletOutPrefix,
            Context p_context) {
        // Delegates with the entry's name and virtual server.
        return getRedirectContent(
                p_entry.getName(),
                p_req,
                p_entry.getVirtualServer(),
                p_servletOutPrefix,
                p_context);
    }

    /**
     *  Builds the HTML page that refreshes to the redirect URL of a path.
     *
     * @param  p_path  The path to redirect to
     * @param  p_req  The request, may be null
     * @param  p_virtualServer  The virtual server used when there is no request
     * @param  p_servletOutPrefix  The servlet output prefix
     * @param  p_context  The context of the caller
     * @return  The redirect page
     */
    public static String getRedirectContent(
            String p_path,
            HttpServletRequest p_req,
            VirtualServer p_virtualServer,
            String p_servletOutPrefix,
            Context p_context) {
        StringBuffer l_html = new StringBuffer();
        l_html.append("<html>\n");
        l_html.append("  <head>\n");
        l_html
            .append("    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n");
        // A refresh delay of 0 makes the browser follow the URL at once.
        l_html.append("    <meta http-equiv=\"refresh\" content=\"0;url=");
        l_html.append(getRedirectUrl(p_path, p_req, p_virtualServer,
                p_servletOutPrefix, p_context));
        l_html.append("\">\n");
        l_html.append("  </head>\n");
        l_html.append("  <body>\n");
        l_html.append("  </body>\n");
        l_html.append("</html>\n");
        return l_html.toString();
    }

    /**
     *  Gets the redirect URL of a path.
     *
     * @param  p_path  The path to redirect to
     * @param  p_req  The request, may be null
     * @param  p_virtualServer  The virtual server used when there is no request
     * @param  p_servletOutPrefix  The servlet output prefix
     * @param  p_context  The context of the caller
     * @return  The redirect URL
     */
    private static String getRedirectUrl(String p_path, HttpServletRequest p_req,
            VirtualServer p_virtualServer,
            String p_servletOutPrefix,
            Context p_context) {
        String l_protocol = null;
        String l_host = null;
        int l_port = 0;

        // With a request, its scheme, host and port are reused, so the client is sent back to the
        // address it used.
        if (p_req != null) {
            return getUrlFromParams(p_req.getScheme(), p_req.getServerName(
                    ), p_req.getServerPort(), p_path, p_servletOutPrefix);
        } else {
            // No http request, try to find a base path from the virtual server.
            l_protocol = "http";
            l_host = "localhost";
            l_port = 80;

            try {
                // Use the primary network address if found, otherwise use any
                // other address
                NetworkAddress[] l_networkAddresses = p_virtualServer
                        .findAllNetworkAddresses();
                NetworkAddress l_networkAddress = null;

                if (l_networkAddresses != null
                        && l_networkAddresses.length > 0) {
                    // The loop stops at the first primary address. If there is none, the first
                    // address in the array is used.
                    for (int i = 0; i < l_networkAddresses.length
                            && l_networkAddress == null; i++) {
                        if (l_networkAddresses[i].isPrimary(p_context)) {
                            l_networkAddress = l_networkAddresses[i];
                        }
                    }

                    if (l_networkAddress == null) {
                        l_networkAddress = l_networkAddresses[0];
                    }
                }

                if (l_networkAddress != null) {

                    // protocol 1 is https
                    if (l_networkAddress.getProtocol() == 1) {
                        // Any other protocol value keeps "http".
                        l_protocol = "https";
                    }

                    l_host = l_networkAddress.getHost();
                    l_port = l_networkAddress.getPort();
                }

            } catch (BridelinException l_xe) {
                XSSLog.logException(31,
                        "Error getting redirect url", l_xe);
            }

            return getUrlFromParams(l_protocol, l_host, l_port, p_path,
                    p_servletOutPrefix);
        }
    }

    /**
     *  Builds a redirect URL from its parts.
     *
     * @param  p_protocol  The protocol
     * @param  p_host  The host
     * @param  p_port  The port, left out of the URL when it is 80
     * @param  p_path  The path
     * @param  p_servletOutPrefix  The servlet output prefix
     * @return  The redirect URL
     */
    private static String getUrlFromParams(String p_protocol, String p_host,
            int p_port,
            String p_path,
            String p_servletOutPrefix) {
        return p_protocol + "://" + p_host
                + (p_port == 80 ? "" : (":" + p_port))
                + p_servletOutPrefix + ServletUtil.string2HttpSafe(p_path)
                + "?" + REDIRECT_PARAM + "=true";
    }

    /**
     * The query parameter added to redirect URLs, which makes a link
     * to a file return the file's redirect page.
     */
    public static String REDIRECT_PARAM = "redirect";
}
