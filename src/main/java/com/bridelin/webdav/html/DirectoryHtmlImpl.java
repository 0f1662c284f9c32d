/*
 * Renders a directory as an HTML index page of its readable entries, sorted by base name, with an
 * optional parent link and WebUI link. print sets status and content type, then for anything but
 * HEAD builds the page through ChunkWriter. ChunkWriter buffers UTF-8 bytes, hands them to
 * EncodingUtil once the buffer reaches CHUNK_SIZE, and counts every byte. Its finish call returns
 * the count, and print uses that as the content length. getFileManagerAction builds the href of
 * the WebUI link.
 */
package com.bridelin.webdav.html;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.fileSystem.RootDirectory;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.InternalUser;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemNullResource;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.storageServer.api.webApplication.WebApplicationManager;
import com.bridelin.storageServer.api.webApplication.WebApplicationModule;
import com.bridelin.util.EncodingUtil;
import com.bridelin.util.api.FileSystemEntryComparator;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webdav.html.api.DirectoryHtml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Generates a directory HTML listing.
 */
public class DirectoryHtmlImpl implements DirectoryHtml {

    static {ClassVersionCache.addClass(
            "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webdav/html/DirectoryHtmlImpl.java#1 $");}

    /**
     * Print a directory listing to the output stream.
     * @param p_directory directory to list
     * @param p_context the fileSystemContext context of the caller
     * @return HttpServletResponse.SC_OK
     */
    @Override
    public int print(FileSystemDirectory p_directory,
            BridelinServletContext p_context) throws BridelinException {

        HttpServletRequest l_req = p_context.getHttpServletRequest();
        HttpServletResponse l_res = p_context.getHttpServletResponse();

        // Status and content type are set before the writer exists, because headers must be in
        // place before the servlet container commits the response on the first flushed chunk.
        l_res.setStatus(HttpServletResponse.SC_OK);
        l_res.setContentType("text/html; charset=UTF-8");

        // A HEAD request gets only status and content type. All lookups, the body and the content
        // length are skipped, and SC_OK is still returned.
        if (!l_req.getMethod().equals("HEAD")) {
            try {
                // EncodingUtil.isChunkedAllowed reads the request to decide whether the response
                // may use chunked transfer encoding.
                ChunkWriter l_writer = new ChunkWriter(l_req, l_res);

                ContextConfigData l_config = p_context
                        .getContextConfigData();
                WebApplicationModule l_app = WebApplicationManager
                        .getWebApplicationModuleFromContextConfig(l_config);
                // This prefix starts every href in the listing: the parent link and each child
                // link.
                String l_servletPath = l_app.getWebdavServletOutPrefix();

                //get the directory name
                String l_direntName = p_directory.getName();
                UserBase l_user = p_context.getContextUser();

                //get the message bundle for the internal messages from the server,
                //because the message will be seen by the client.
                MessageBundle l_messageBundle;
                DateFormat l_dateFormat;
                FileSystemEntry[] l_entries = null;
                // Every failure loading the message bundle, date format or contents is rethrown as
                // a StorageServerException. One that already is a StorageServerException passes
                // through unchanged, so its own code is kept. Only other exceptions get the
                // DirectoryHtmlImpl:109 wrapper.
                try {
                    l_messageBundle = new InternalUser(l_user)
                            .getServerMessageBundle();
                    l_dateFormat = l_user.getDateFormat();
                    l_entries = p_directory.getReadableDirectoryContents(false, false);
                } catch (Exception l_e) {
                    if (l_e instanceof StorageServerException) {
                        throw (StorageServerException) l_e;
                    } else {
                        throw new StorageServerException(
                                "DirectoryHtmlImpl:109", l_e, p_context);
                    }
                }

                //output HTML code
                l_writer.write("<HEAD><TITLE>");
                l_writer.write(l_messageBundle.getString("INDEX_OF"));
                l_writer.write(" ");
                // The directory name goes through makeHtmlSafe both here and in the heading,
                // because it is placed directly into markup.
                l_writer.write(ServletUtil.makeHtmlSafe(l_direntName));
                l_writer.writeln("/</TITLE></HEAD>");
                l_writer.writeln("<HTML><BODY>");
                l_writer.write("<H1>");
                l_writer.write(l_messageBundle.getString("INDEX_OF"));
                l_writer.write("&nbsp;");
                l_writer.write(ServletUtil.makeHtmlSafe(l_direntName));
                l_writer.writeln("/</H1>");

                // add link to the WebUI if the WebUI is enabled
                // do not check if the browser is supported
                FileSystemEntry l_entry = FileSystem.getEntry(p_directory
                        .getVirtualServer(), p_directory.getName(), false, p_context);
                // entry name for the WebUI link
                String l_entryName = l_entry.getName();

                // The WebUI link goes out only when Parameters enables it. The browser itself is
                // not checked.
                if (Parameters.isWebUIEnabled()) {
                    // getParameter returns null when the request has no stk parameter.
                    // getFileManagerAction then leaves it out of the link.
                    String l_securityToken = l_req.getParameter("stk");

                    l_writer.write("<A HREF="); //$NON-NLS-1$
                    l_writer.write(getFileManagerAction(l_entryName, l_securityToken));
                    l_writer.write(">"); //$NON-NLS-1$
                    l_writer.write(l_messageBundle.getString("WEBUI_LAUNCH")); //$NON-NLS-1$
                    l_writer.write("</A>"); //$NON-NLS-1$
                    l_writer.write("<BR>"); //$NON-NLS-1$
                }
                l_writer.write("<BR>"); //$NON-NLS-1$

                // The header row labels three columns: name, modified and size. The listing rows
                // below fill them in the same order.
                l_writer.writeln("<TABLE WIDTH=\"95%\">");
                l_writer.write("<TR><TD WIDTH=\"50%\">");
                l_writer.write(l_messageBundle.getString("NAME"));
                l_writer.writeln("</TD>");
                l_writer.write("<TD WIDTH=\"40%\">");
                l_writer.write(l_messageBundle.getString("MODIFIED"));
                l_writer.write("</TD>");
                l_writer.write("<TD>");
                l_writer.write(l_messageBundle.getString("SIZE"));
                l_writer.writeln("</TD></TR>");
                l_writer.writeln("<TR><TD COLSPAN=\"3\">");
                l_writer.writeln("<HR ALIGN=LEFT WIDTH=\"100%\"></TD></TR>");

                // Print link to parent directory   
                String l_parentFullName = FileSystemUtil
                        .getParentFullName(l_direntName);
                // A RootDirectory gets no up-directory row.
                if (!(p_directory instanceof RootDirectory)) {
                    FileSystemEntry l_parentDir = null;
                    try {
                        l_parentDir = FileSystem
                                .findEntry(p_directory.getVirtualServer(),
                                        l_parentFullName, false, p_context);
                    } catch (BridelinException l_xe) {
                        if (l_xe instanceof StorageServerException) {
                            throw (StorageServerException) l_xe;
                        } else {
                            throw new StorageServerException(
                                    "DirectoryHtmlImpl:141", l_xe, p_context);
                        }
                    }

                    // findEntry may return null, so a row is written only when the parent was
                    // found and the caller's context can read it.
                    if (l_parentDir != null && ((ContextImpl)p_context).isEntryReadable(l_parentDir)) {
						l_writer.writeln("<TR><TD WIDTH=\"50%\">");
						l_writer.write("<A HREF=");
						// A trailing slash is added when missing, so the parent link always points
						// at a directory URL.
						String l_parentRelativeURI = l_servletPath
								+ ServletUtil.string2HttpSafe(l_parentFullName);
						if (!l_parentRelativeURI.endsWith("/")) {
							l_parentRelativeURI += "/";
						}
						l_writer.write(l_parentRelativeURI);
						l_writer.write(">");
						l_writer.write(l_messageBundle
								.getString("UP_DIRECTORY"));
						l_writer.write("</A></TD>");

						// parent modified timestamp
						l_writer.writeln("<TD WIDTH=\"40%\">");
						// The parent's timestamp is formatted with the user's date format, like
						// the child rows. Its size cell is left empty.
						l_writer.writeln(l_dateFormat.format(l_parentDir
								.getLastUpdateTimestamp()));
						l_writer.writeln("</TD><TD>");
						// directories should not have size printed;
						l_writer.writeln("</TD></TR>");
					}
                }

                // print out the content listing
                Arrays.sort(l_entries,
                        new FileSystemEntryComparator(
                                FileSystemEntryComparator.SORT_BY.BASE_NAME,
                                FileSystemEntryComparator.SORT_ORDER.ASCENDING,
                                p_context));
                // l_entries was sorted just above by base name in ascending order, so rows come
                // out in that order.
                for (int i = 0; i < l_entries.length; i++) {
                    FileSystemEntry l_childEntry = l_entries[i];
                    // FileSystemNullResource entries produce no row at all. All other entries get
                    // a link, timestamp and size cell.
                    String l_childDirentName = l_childEntry.getName();

                    // link
                    if (!(l_entries[i] instanceof FileSystemNullResource)) {
                        l_writer.writeln("<TR><TD WIDTH=\"50%\">");
                        l_writer.write("<A HREF=");
                        l_writer.write(l_servletPath);
                        l_writer.write(ServletUtil
                                .string2HttpSafe(l_childDirentName));
                        // Directories get a trailing slash both in the href and in the visible
                        // text. For example, a child named "/docs/reports" links to the servlet
                        // path plus the encoded name plus "/", and displays as "reports/".
                        if (l_entries[i] instanceof FileSystemDirectory) {
                            l_writer.write("/");
                        }
                        l_writer.write(">");
                        l_writer.write(ServletUtil.makeHtmlSafe(FileSystemUtil
                                .getBaseName(l_childDirentName)));
                        if (l_entries[i] instanceof FileSystemDirectory) {
                            l_writer.write("/");
                        }
                        l_writer.writeln("</A></TD>");

                        // timestamp
                        l_writer.writeln("<TD WIDTH=\"40%\">");
                        l_writer.writeln(l_dateFormat.format(l_entries[i]
                                .getLastUpdateTimestamp()));
                        l_writer.writeln("</TD><TD>");

                        // size, only printed for files
                        if (l_entries[i] instanceof FileSystemFile) {
                            // A size is written only for FileSystemFile entries. Other entries get
                            // an empty size cell.
                            l_writer.writeln(String
                                    .valueOf(l_entries[i].getEntrySize()));
                        }

                        l_writer.writeln("</TD></TR>");
                    }
                }

                l_writer.writeln("</TABLE>");
                l_writer.writeln("</BODY>");
                l_writer.writeln("</HTML>");
                // finish hands over the bytes still buffered and returns the total counted across
                // every chunk. That total becomes the Content-Length.
                l_res.setContentLength(l_writer.finish());
            } catch (IOException l_ioe) {
                // An IOException from any write or flush ends the listing as a
                // StorageServerException with code DirectoryHtmlImpl:197.
                throw new StorageServerException("DirectoryHtmlImpl:197",
                        l_ioe, p_context);
            }
        }

        return HttpServletResponse.SC_OK;
    }
    
    /**
     * Constructs the WebUI URL to the requested item.
     * @param p_entryName name of the entry to open, may be null
     * @param p_stk security token, may be null
     * @return the file manager URL
     */
    private static String getFileManagerAction(String p_entryName, String p_stk) {
        // The link has the form prefix/webViewServlet/fileManager.action, optionally followed by a
        // query. For example, entryName "/a" with no token gives
        // "...fileManager.action?entryName=" plus the encoded "/a". When both arguments are null,
        // no "?" is added.
        StringBuffer l_ret = new StringBuffer(Parameters.getServletOutPrefix());

        l_ret.append("/");
        l_ret.append(Parameters.getWebViewServletName());
        l_ret.append("/");
        l_ret.append("fileManager");
        l_ret.append(".action");

        if (p_entryName != null || p_stk != null) {
            l_ret.append("?");

            if (p_entryName != null) {
                l_ret.append("entryName=");
                l_ret.append(ServletUtil.string2HttpSafe(p_entryName));
            }

            if (p_stk != null) {
                // if there was a parameter already, append an ampersand first
                if (p_entryName != null) {
                    // The "&" separator is needed only when entryName was already appended. With
                    // stk alone, the query starts directly with "stk=".
                    l_ret.append("&");
                }
                l_ret.append("stk=");
                l_ret.append(ServletUtil.string2HttpSafe(p_stk));
            }
        }

        return l_ret.toString();
    }

    /**
     * Buffers the output, sends it in chunks once the buffer is large
     * enough, and counts the bytes written so the content length can be
     * set when finished.
     */
    private static class ChunkWriter {
        /**
         * The buffer starts at 1024 bytes and grows as needed. EncodingUtil takes the response and
         * the chunked-allowed flag, and each later flush or finish goes through it.
         */
        public ChunkWriter(HttpServletRequest p_req, HttpServletResponse p_res) throws IOException {
            m_bytes = new ByteArrayOutputStream(1024);
            m_chunk = new EncodingUtil(p_res, EncodingUtil.isChunkedAllowed(p_req));
        }
        
        public void writeln(String p_toWrite) throws IOException {
            // Each line ends with a single "\n", not a platform line separator.
            write(p_toWrite + "\n");
        }
        
        public void write(String p_toWrite) throws IOException {
            // Text is encoded as UTF-8 to match the charset declared in the content type.
            m_bytes.write(p_toWrite.getBytes("UTF8"));
            
            // Once the buffer holds at least CHUNK_SIZE bytes, its size is added to the count
            // before the buffer goes to flush. For example, writes totalling 100,050 bytes trigger
            // a flush and add 100,050 to m_written.
            if (m_bytes.size() >= CHUNK_SIZE) {
                m_written += m_bytes.size();
                m_chunk.flush(m_bytes);
            }
        }
        
        public int finish() throws IOException {
            // The bytes still buffered are counted before finish receives them, so the returned
            // total covers the whole body.
            m_written += m_bytes.size();
            m_chunk.finish(m_bytes);
            return m_written;
        }
        
        private ByteArrayOutputStream m_bytes;
        private EncodingUtil m_chunk;
        /**
         * The running total of bytes handed to EncodingUtil. It is returned by finish.
         */
        private int m_written = 0;
    }
    
    /**
     * The threshold is 100,000 bytes. A write that crosses it triggers a flush, so a chunk can
     * slightly exceed this size.
     */
    private static final int CHUNK_SIZE = 100*1000;
}
