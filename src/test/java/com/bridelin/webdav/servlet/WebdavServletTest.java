/*
 * Runs the webapp from src/main/webapp in embedded Jetty on a fixed port and checks its WebDAV and
 * plain-web answers by writing raw HTTP/1.0 requests to a socket and reading each reply to end of
 * stream. start() rebuilds target/test-data once per class, with sample files in the default
 * server's folder. All tests share that one server and storage, so files written by one test stay
 * for the others, whatever order JUnit picks. status() and body() split the raw text that http()
 * returns. The folders plain and limited are not made here; two tests need them to exist once the
 * server is up.
 */
package com.bridelin.webdav.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.webdav.html.RedirectHtml;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.IO;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The servlets as web.xml joins them, in embedded Jetty, with the settings of wfs-test.properties.
 */
public class WebdavServletTest{

	/**
	 * Used for the connector and also in the Host headers and absolute URLs the tests expect back.
	 */
	private static final int PORT = 18181;
	/**
	 * Wiped and rebuilt by start(); tests reach the default folder with Host localhost and the
	 * limited folder with Host limited.
	 */
	private static final Path DATA = Paths.get("target/test-data");
	private static final Path ROOT = DATA.resolve("default");
	private static Server m_server;

	@BeforeClass
	public static void start() throws Exception{
		// IO.delete leaves a dangling link, and so the folders above it, in place.
		Files.deleteIfExists(ROOT.resolve("dangling"));
		// Clears what the last run left, so listings and PROPFIND results start from known files.
		IO.delete(DATA.toFile());
		write("a.txt", "hello");
		write("Z file.txt", "zz");
		write("docs/b.html", "<p>b</p>");
		// A link to a path that does not exist, which the folder listing must leave out.
		Files.createSymbolicLink(ROOT.resolve("dangling"), Paths.get("/nonexistent"));
		m_server = new Server(PORT);
		WebAppContext l_app = new WebAppContext("src/main/webapp", "/");
		// Parent-first loading means classes on the test's class path, such as VirtualServer, are
		// loaded once and shared by the test and the webapp.
		l_app.setParentLoaderPriority(true);
		m_server.setHandler(l_app);
		m_server.start();
	}

	@AfterClass
	public static void stop() throws Exception{
		m_server.stop();
	}

	/**
	 * Sends one HTTP/1.0 request with a Host of this server unless p_headers names another.
	 * @return the whole response
	 */
	static String http(String p_method, String p_path, String p_headers, String p_body) throws IOException{
		// HTTP/1.0 makes the server close the connection after its answer, which is what lets the
		// read below end.
		try(Socket l_socket = new Socket("127.0.0.1", PORT)){
			byte[] l_body = p_body.getBytes(StandardCharsets.UTF_8);
			// p_headers must be empty or whole header lines each ending in CRLF, since it is
			// pasted between the request line and Content-Length; a Host line in it replaces the
			// default one.
			String l_host = p_headers.contains("Host:") ? "" : "Host: localhost:" + PORT + "\r\n";
			OutputStream l_out = l_socket.getOutputStream();
			// Content-Length is always sent, 0 for an empty body; the head goes out as ISO-8859-1,
			// the body as UTF-8.
			l_out.write((p_method + " " + p_path + " HTTP/1.0\r\n" + l_host + p_headers + "Content-Length: " + l_body.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			l_out.write(l_body);
			// The \A delimiter matches only at the start of input, so next() returns everything up
			// to end of stream; an empty reply would throw NoSuchElementException.
			return new Scanner(l_socket.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		}
	}

	/**
	 * Writes a file below the default virtual server's storage folder, making its folders.
	 */
	static void write(String p_name, String p_content) throws IOException{
		// Files.write with no options overwrites an existing file.
		Files.createDirectories(ROOT.resolve(p_name).getParent());
		Files.write(ROOT.resolve(p_name), p_content.getBytes(StandardCharsets.UTF_8));
	}

	static int status(String p_response){
		// The second space-separated token of the status line, e.g. "HTTP/1.1 200 OK" gives 200.
		return Integer.parseInt(p_response.split(" ")[1]);
	}

	static String body(String p_response){
		// If there is no blank line, indexOf gives -1 and the text from index 3 on is returned.
		return p_response.substring(p_response.indexOf("\r\n\r\n") + 4);
	}

	@Test
	public void listsFoldersInTheRequestsLocale() throws Exception{
		// Accept-Language de should select the German date format checked below, and stk is
		// expected to be carried into the file manager link.
		String l_root = http("GET", "/dav/?stk=T1", "Accept-Language: de\r\n", "");
		assertEquals(200, status(l_root));
		// Expected order is Z file.txt, then a.txt, then the folder docs/, with uppercase Z ahead
		// of lowercase a.
		assertTrue(l_root.indexOf("Z%20file.txt>Z file.txt</A>") < l_root.indexOf("a.txt>a.txt</A>"));
		assertTrue(l_root.indexOf("a.txt>a.txt</A>") < l_root.indexOf("<A HREF=/dav/docs/>docs/</A>"));
		assertTrue(l_root.contains(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.GERMAN).format(new Date(ROOT.resolve("a.txt").toFile().lastModified()))));
		// 5 is the byte length of "hello" in a.txt.
		assertTrue(l_root.contains("</TD><TD>\n5\n</TD>"));
		assertTrue(l_root.contains("<A HREF=/webui/fileManager.action?entryName=/&stk=T1>"));
		// At the root neither the dangling link nor a parent link may appear.
		assertFalse(l_root.contains("dangling"));
		assertFalse(l_root.contains("Up to the parent folder"));
		String l_docs = http("GET", "/dav/docs/", "", "");
		assertTrue(l_docs.contains("<A HREF=/dav/>Up to the parent folder</A>"));
		assertTrue(l_docs.contains("<A HREF=/dav/docs/b.html>b.html</A>"));
	}

	@Test
	public void getsAndHeadsFiles() throws Exception{
		String l_get = http("GET", "/dav/a.txt", "", "");
		assertEquals(200, status(l_get));
		assertEquals("hello", body(l_get));
		String l_headers = l_get.substring(0, l_get.indexOf("\r\n\r\n"));
		assertTrue(l_headers.contains("Content-Type: text/plain"));
		assertTrue(l_headers.contains("Content-Length: 5"));
		assertTrue(l_headers.contains("Last-Modified: "));
		assertTrue(l_headers.contains("ETag: \""));
		String l_head = http("HEAD", "/dav/a.txt", "", "");
		// HEAD must send the same headers as GET; Date lines are blanked since the two answers may
		// fall in different seconds, and trim drops the blank line ending the HEAD reply.
		assertEquals(l_headers.replaceAll("Date: .*", ""), l_head.trim().replaceAll("Date: .*", ""));
		assertEquals(404, status(http("GET", "/dav/missing.txt", "", "")));
	}

	@Test
	public void answersUnknownHostsAndMissingStorage() throws Exception{
		// A Host matching no virtual server gets a 404 page rather than the default server's
		// content.
		String l_response = http("GET", "/dav/", "Host: elsewhere:" + PORT + "\r\n", "");
		assertEquals(404, status(l_response));
		assertTrue(body(l_response).contains("404 Not found"));
		Path l_plain = DATA.resolve("plain");
		// With folder plain gone, a request to the default host is expected to get 503; finally
		// moves it back so later tests find it.
		Files.move(l_plain, DATA.resolve("plain.away"));
		try{
			assertEquals(503, status(http("GET", "/dav/a.txt", "", "")));
		}finally{
			Files.move(DATA.resolve("plain.away"), l_plain);
		}
	}

	@Test
	public void turnsAGetIntoAHeadByTheMethodHeader() throws Exception{
		// Bridelin-Method overrides the GET of the request line: the answer keeps the headers,
		// ETag included, with an empty body.
		String l_response = http("GET", "/dav/a.txt", "Bridelin-Method: HEAD\r\n", "");
		assertEquals(200, status(l_response));
		assertTrue(l_response.contains("ETag: \""));
		assertEquals("", body(l_response));
	}

	@Test
	public void decodesShiftJisPathsOfWebFolders() throws Exception{
		write("\u65e5\u672c.txt", "nihon");
		// The non-ASCII name is percent-encoded in Shift_JIS rather than UTF-8; with this
		// User-Agent and Accept-Language ja the servlet is expected to decode the path that way.
		String l_path = "/dav/" + URLEncoder.encode("\u65e5\u672c", "Shift_JIS") + ".txt";
		String l_response = http("GET", l_path, "User-Agent: Microsoft Data Access Internet Publishing Provider DAV 1.1\r\nAccept-Language: ja\r\n", "");
		assertEquals("nihon", body(l_response));
	}

	@Test
	public void servesOnlyGetAndHeadUnderWeb() throws Exception{
		assertEquals("hello", body(http("GET", "/web/a.txt", "", "")));
		// /web serves the same files as /dav, but OPTIONS allows only GET, HEAD and OPTIONS and a
		// PUT gets 501.
		String l_options = http("OPTIONS", "/web/", "", "");
		assertEquals(200, status(l_options));
		assertTrue(l_options.contains("Allow: GET, HEAD, OPTIONS"));
		assertEquals("", body(l_options));
		assertEquals(501, status(http("PUT", "/web/a.txt", "", "x")));
	}

	@Test
	public void answersOptionsAndRefusesOtherMethods() throws Exception{
		String l_options = http("OPTIONS", "/dav/", "", "");
		assertEquals(200, status(l_options));
		assertTrue(l_options.contains("DAV: 1"));
		assertTrue(l_options.contains("Allow: OPTIONS, GET, HEAD, PROPFIND, PUT, MKCOL, DELETE, COPY, MOVE"));
		// PROPPATCH is not among the methods OPTIONS lists, so it gets 405 with an Allow header.
		String l_proppatch = http("PROPPATCH", "/dav/a.txt", "", "");
		assertEquals(405, status(l_proppatch));
		assertTrue(l_proppatch.contains("Allow: OPTIONS, GET"));
	}

	@Test
	public void makesFoldersAndPutsFiles() throws Exception{
		// PUT gets 409 while the parent folder is missing; MKCOL on an existing folder gets 405.
		assertEquals(409, status(http("PUT", "/dav/put/a.txt", "", "one")));
		assertEquals(201, status(http("MKCOL", "/dav/put", "", "")));
		assertEquals(405, status(http("MKCOL", "/dav/put", "", "")));
		// 201 for a new file, then 204 when a POST carrying Bridelin-Method PUT overwrites it.
		assertEquals(201, status(http("PUT", "/dav/put/a.txt", "", "one")));
		assertEquals(204, status(http("POST", "/dav/put/a.txt", "Bridelin-Method: PUT\r\n", "two")));
		assertEquals("two", body(http("GET", "/dav/put/a.txt", "", "")));
		// A trailing slash names a folder, which PUT refuses with 405.
		assertEquals(405, status(http("PUT", "/dav/put/", "", "x")));
	}

	@Test
	public void findsPropertiesToTheDepthAsked() throws Exception{
		write("find/a.txt", "abc");
		// Depth 1 answers for the folder and its children; the folder's properties start with a
		// collection resourcetype, and a file's give length, type and an ETag whose quote is
		// escaped as &quot;.
		String l_one = http("PROPFIND", "/dav/find/", "Depth: 1\r\n", "");
		assertEquals(207, status(l_one));
		assertTrue(l_one.contains("<D:href>/dav/find/</D:href><D:propstat><D:prop><D:resourcetype><D:collection/></D:resourcetype><D:getlastmodified>"));
		assertTrue(l_one.contains("<D:href>/dav/find/a.txt</D:href>"));
		assertTrue(l_one.contains("<D:getcontentlength>3</D:getcontentlength><D:getcontenttype>text/plain</D:getcontenttype><D:getetag>&quot;"));
		// Depth 0 answers for the folder alone; a missing resource gets 404 even without a Depth
		// header.
		assertFalse(http("PROPFIND", "/dav/find/", "Depth: 0\r\n", "").contains("a.txt"));
		assertEquals(404, status(http("PROPFIND", "/dav/missing", "", "")));
	}

	@Test
	public void copiesAndMovesFilesAndFolders() throws Exception{
		write("copy/a.txt", "a");
		write("copy/sub/s.txt", "s");
		// Destination may be a full URL or a bare path; with Overwrite F and b.txt already present
		// the copy gets 412.
		assertEquals(201, status(http("COPY", "/dav/copy/a.txt", "Destination: http://localhost:" + PORT + "/dav/copy/b.txt\r\n", "")));
		assertEquals(412, status(http("COPY", "/dav/copy/a.txt", "Destination: /dav/copy/b.txt\r\nOverwrite: F\r\n", "")));
		assertEquals(201, status(http("MOVE", "/dav/copy/b.txt", "Destination: /dav/copy/c.txt\r\n", "")));
		assertFalse(Files.exists(ROOT.resolve("copy/b.txt")));
		// Folders copy and move with their contents, as the GET of moved/s.txt shows.
		assertEquals(201, status(http("COPY", "/dav/copy/sub", "Destination: /dav/copy/sub2\r\n", "")));
		assertEquals(201, status(http("MOVE", "/dav/copy/sub2", "Destination: /dav/moved\r\n", "")));
		assertEquals("s", body(http("GET", "/dav/moved/s.txt", "", "")));
		// 409 when the destination's parent is missing, 403 when a folder would be copied into
		// itself, 400 with a message when Destination is absent.
		assertEquals(409, status(http("COPY", "/dav/copy/a.txt", "Destination: /dav/nowhere/a.txt\r\n", "")));
		assertEquals(403, status(http("COPY", "/dav/copy", "Destination: /dav/copy/in\r\n", "")));
		String l_missing = http("COPY", "/dav/copy/a.txt", "", "");
		assertEquals(400, status(l_missing));
		assertTrue(l_missing.contains("COPY needs a Destination header"));
		// A destination outside /dav appears HTML-escaped in the answer, and a.txt must still be
		// in place afterwards.
		assertTrue(http("MOVE", "/dav/copy/a.txt", "Destination: /web/<x>\r\n", "").contains("/web/&lt;x&gt;"));
		assertTrue(Files.exists(ROOT.resolve("copy/a.txt")));
	}

	@Test
	public void deletesFoldersWithAllBelow() throws Exception{
		write("del/sub/a.txt", "a");
		// DELETE removes a folder with everything under it; a second DELETE finds nothing and gets
		// 404.
		assertEquals(204, status(http("DELETE", "/dav/del/", "", "")));
		assertFalse(Files.exists(ROOT.resolve("del")));
		assertEquals(404, status(http("DELETE", "/dav/del/", "", "")));
	}

	@Test
	public void answersRedirectPages() throws Exception{
		write("r/a b.html", "<p>r</p>");
		// redirect=true turns the GET into a private, ETagged HTML page whose meta refresh points
		// at the same path and query as an absolute URL built from the Host header.
		String l_get = http("GET", "/dav/r/a%20b.html?redirect=true", "", "");
		assertEquals(200, status(l_get));
		assertTrue(l_get.contains("Content-Type: text/html"));
		assertTrue(l_get.contains("Cache-Control: private"));
		assertTrue(l_get.contains("ETag: \""));
		assertTrue(body(l_get).contains("content=\"0;url=http://localhost:" + PORT + "/dav/r/a%20b.html?redirect=true\""));
		String l_head = http("HEAD", "/dav/r/a%20b.html?redirect=true", "", "");
		// HEAD must report the GET page's length and send no body.
		assertTrue(l_head.contains("Content-Length: " + body(l_get).length()));
		assertEquals("", body(l_head));
		// For a folder the trailing slash is dropped, and host and port come from this request's
		// Host, 127.0.0.1.
		String l_folder = http("GET", "/dav/r/?redirect=true", "Host: 127.0.0.1:" + PORT + "\r\n", "");
		assertTrue(body(l_folder).contains("url=http://127.0.0.1:" + PORT + "/dav/r?redirect=true"));
	}

	@Test
	public void buildsRedirectPagesWithoutARequestFromThePrimaryAddress(){
		VirtualServer[] l_servers = VirtualServer.getVirtualServers();
		// With a null request the URL comes from each virtual server's primary address: the first
		// gives http on localhost, the second https on limited, the third http on plain with no
		// port.
		assertTrue(RedirectHtml.getRedirectContent("/a.html", null, l_servers[0], "/dav", null).contains("url=http://localhost:" + PORT + "/dav/a.html?redirect=true"));
		assertTrue(RedirectHtml.getRedirectContent("/a.html", null, l_servers[1], "/dav", null).contains("url=https://limited:" + PORT + "/dav/a.html?redirect=true"));
		assertTrue(RedirectHtml.getRedirectContent("/a.html", null, l_servers[2], "/dav", null).contains("url=http://plain/dav/a.html?redirect=true"));
	}

	@Test
	public void answers509PastTheBandwidthAllocation() throws Exception{
		// Each file is 60 bytes; the first download fits the limited server's allocation and the
		// second is expected not to.
		String l_sixty = "123456789012345678901234567890123456789012345678901234567890";
		Files.write(DATA.resolve("limited/one.txt"), l_sixty.getBytes(StandardCharsets.UTF_8));
		Files.write(DATA.resolve("limited/two.txt"), l_sixty.getBytes(StandardCharsets.UTF_8));
		String l_limited = "Host: limited:" + PORT + "\r\n";
		assertEquals(l_sixty, body(http("GET", "/dav/one.txt", l_limited, "")));
		String l_second = http("GET", "/dav/two.txt", l_limited, "");
		assertEquals(509, status(l_second));
		assertTrue(body(l_second).contains("does not allow two.txt to be downloaded"));
		// HEAD and the folder listing are not refused once the allocation is used up.
		assertEquals(200, status(http("HEAD", "/dav/two.txt", l_limited, "")));
		assertEquals(200, status(http("GET", "/dav/", l_limited, "")));
	}
}
