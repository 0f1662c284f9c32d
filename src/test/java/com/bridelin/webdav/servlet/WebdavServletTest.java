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

	private static final int PORT = 18181;
	private static final Path DATA = Paths.get("target/test-data");
	private static final Path ROOT = DATA.resolve("default");
	private static Server m_server;

	@BeforeClass
	public static void start() throws Exception{
		IO.delete(DATA.toFile());
		Files.createDirectories(ROOT.resolve("docs"));
		Files.write(ROOT.resolve("a.txt"), "hello".getBytes(StandardCharsets.UTF_8));
		Files.write(ROOT.resolve("Z file.txt"), "zz".getBytes(StandardCharsets.UTF_8));
		Files.write(ROOT.resolve("docs/b.html"), "<p>b</p>".getBytes(StandardCharsets.UTF_8));
		Files.createSymbolicLink(ROOT.resolve("dangling"), Paths.get("/nonexistent"));
		m_server = new Server(PORT);
		WebAppContext l_app = new WebAppContext("src/main/webapp", "/");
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
		try(Socket l_socket = new Socket("127.0.0.1", PORT)){
			byte[] l_body = p_body.getBytes(StandardCharsets.UTF_8);
			String l_host = p_headers.contains("Host:") ? "" : "Host: localhost:" + PORT + "\r\n";
			OutputStream l_out = l_socket.getOutputStream();
			l_out.write((p_method + " " + p_path + " HTTP/1.0\r\n" + l_host + p_headers + "Content-Length: " + l_body.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			l_out.write(l_body);
			return new Scanner(l_socket.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		}
	}

	static int status(String p_response){
		return Integer.parseInt(p_response.split(" ")[1]);
	}

	static String body(String p_response){
		return p_response.substring(p_response.indexOf("\r\n\r\n") + 4);
	}

	@Test
	public void listsFoldersInTheRequestsLocale() throws Exception{
		String l_root = http("GET", "/dav/?stk=T1", "Accept-Language: de\r\n", "");
		assertEquals(200, status(l_root));
		assertTrue(l_root.indexOf("Z%20file.txt>Z file.txt</A>") < l_root.indexOf("a.txt>a.txt</A>"));
		assertTrue(l_root.indexOf("a.txt>a.txt</A>") < l_root.indexOf("<A HREF=/dav/docs/>docs/</A>"));
		assertTrue(l_root.contains(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.GERMAN).format(new Date(ROOT.resolve("a.txt").toFile().lastModified()))));
		assertTrue(l_root.contains("</TD><TD>\n5\n</TD>"));
		assertTrue(l_root.contains("<A HREF=/webui/fileManager.action?entryName=/&stk=T1>"));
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
		assertEquals(l_headers.replaceAll("Date: .*", ""), l_head.trim().replaceAll("Date: .*", ""));
		assertEquals(404, status(http("GET", "/dav/missing.txt", "", "")));
	}

	@Test
	public void answersUnknownHostsAndMissingStorage() throws Exception{
		String l_response = http("GET", "/dav/", "Host: elsewhere:" + PORT + "\r\n", "");
		assertEquals(404, status(l_response));
		assertTrue(body(l_response).contains("404 Not found"));
		Path l_plain = DATA.resolve("plain");
		Files.move(l_plain, DATA.resolve("plain.away"));
		try{
			assertEquals(503, status(http("GET", "/dav/a.txt", "", "")));
		}finally{
			Files.move(DATA.resolve("plain.away"), l_plain);
		}
	}

	@Test
	public void turnsAGetIntoAHeadByTheMethodHeader() throws Exception{
		String l_response = http("GET", "/dav/a.txt", "Bridelin-Method: HEAD\r\n", "");
		assertEquals(200, status(l_response));
		assertTrue(l_response.contains("ETag: \""));
		assertEquals("", body(l_response));
	}

	@Test
	public void decodesShiftJisPathsOfWebFolders() throws Exception{
		Files.write(ROOT.resolve("\u65e5\u672c.txt"), "nihon".getBytes(StandardCharsets.UTF_8));
		String l_path = "/dav/" + URLEncoder.encode("\u65e5\u672c", "Shift_JIS") + ".txt";
		String l_response = http("GET", l_path, "User-Agent: Microsoft Data Access Internet Publishing Provider DAV 1.1\r\nAccept-Language: ja\r\n", "");
		assertEquals("nihon", body(l_response));
	}

	@Test
	public void servesOnlyGetAndHeadUnderWeb() throws Exception{
		assertEquals("hello", body(http("GET", "/web/a.txt", "", "")));
		String l_options = http("OPTIONS", "/web/", "", "");
		assertEquals(200, status(l_options));
		assertTrue(l_options.contains("Allow: GET, HEAD, POST, OPTIONS, TRACE"));
		assertEquals("", body(l_options));
		assertEquals(501, status(http("PUT", "/web/a.txt", "", "x")));
	}
}
