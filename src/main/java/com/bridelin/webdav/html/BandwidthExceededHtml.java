package com.bridelin.webdav.html;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.security.InternalUser;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.StorageServerIOException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

/**
 * A simple utility for creating a "Bandwidth Exceeded" HTTP response.
 * <p>
 * Generate a 509/Bandwidth Exceeded
 */
public class BandwidthExceededHtml {
    private static final int BANDWIDTH_EXCEEDED_RETURN_CODE = 509;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webdav/html/BandwidthExceededHtml.java#1 $");
    }

    /**
     * Print out a message indicating that the consumer has exceeded the
     * number of allocated bytes, and return the matching status code.
     * @param  p_outStream  The stream the message is written to
     * @param  p_context  The context of the caller
     * @param  p_fileName  The name of the requested file
     * @return the bandwidth exceeded status code (509)
     */
    public static int print(OutputStream p_outStream, Context p_context,
        String p_fileName) throws StorageServerException {
        //fill up a temporary buffer before writing it out
        ByteArrayOutputStream l_bytes = new ByteArrayOutputStream(1024);
        // Building the whole message in memory first means a failed bundle lookup throws before
        // any byte reaches p_outStream.
        PrintWriter l_out;
        try {
            // Autoflush makes println push the encoded text through the writer into l_bytes.
            // Without it the text could stay in the writer's buffer, and writeTo would send
            // nothing.
            l_out = new PrintWriter(new OutputStreamWriter(l_bytes, "UTF8"),
                    true);
        } catch (UnsupportedEncodingException uee) {
            //UTF8 is always required to be supported; this can't happen
            throw new StorageServerException("BandwidthExceededHtml:10", uee,
                p_context);
        }
       //print using internal server message bundle--these are internal messages,
        //used only for display on the client.
        try {
            InternalUser l_user = new InternalUser(p_context.getContextUser());
            MessageBundle l_messageBundle = l_user.getServerMessageBundle();
            String l_output = l_messageBundle.getFormattedString("BANDWIDTH_EXCEEDED_FORMAT",
                p_fileName);
            l_out.println(l_output);
         } catch (InternalException l_ie) {
            throw new StorageServerException("BandwidthExceededHtml:77",
                p_context);
         }

        try {
            l_bytes.writeTo(p_outStream);
            // Only the body is written here. The caller must put this status code on the response
            // itself.
            return BANDWIDTH_EXCEEDED_RETURN_CODE;
        } catch (IOException l_ioe) {
            throw new StorageServerIOException("BandwidthExceededHtml:99",
                l_ioe, p_context);
        }
     }

    /**
     * Only static methods; the class is never instantiated.
     */
    private BandwidthExceededHtml() {
    }
}
