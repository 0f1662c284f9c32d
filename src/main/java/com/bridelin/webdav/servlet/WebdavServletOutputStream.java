/*
 * Collects every byte written to this servlet output stream in an in-memory buffer rather than
 * sending it on, so callers can read the bytes back later through size, toByteArray, toString or
 * writeTo. Only the raw byte write methods add to the buffer. Every print and println overload
 * throws IOException, so text has to be encoded to bytes before it is written here. Calling reset
 * empties the buffer so the same stream can collect new output.
 */
package com.bridelin.webdav.servlet;

import com.bridelin.common.api.ClassVersionCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;

public class WebdavServletOutputStream extends ServletOutputStream
    {
    /**
     * Starts with room for 1024 bytes and grows as needed, so larger outputs are kept whole. The
     * buffer lives as long as this stream and is shared by all the methods below.
     */
    private ByteArrayOutputStream m_bytes = new ByteArrayOutputStream(1024);

    public WebdavServletOutputStream() throws IOException
        {
        super();
        }

    /**
     * As with any OutputStream, only the low eight bits of p_in are stored, so write(0x141) stores
     * the byte 0x41.
     */
    public void write(int p_in)
        {
        m_bytes.write(p_in);
        }

    /**
     * OutputStream.write(byte[]) routes through this overload, so whole-array writes also land in
     * the buffer. An offset or length outside the array throws IndexOutOfBoundsException.
     */
    public void write(byte[] p_b, int p_off, int p_len)
        {
        m_bytes.write(p_b, p_off, p_len);
        }

    /**
     * Drops the collected bytes but keeps the grown capacity, so size() returns 0 afterwards.
     */
    public void reset()
        {
        m_bytes.reset();
        }

    /**
     * Counts the bytes written since construction or since the last reset.
     */
    public int size()
        {
        return m_bytes.size();
        }

    /**
     * Returns a new copy, so changing the result does not change the buffer.
     */
    public byte[] toByteArray()
        {
        return m_bytes.toByteArray();
        }

    /**
     * Converts the output to a string assuming the output bytes are encoded with p_encoding.
     *
     * @param p_encoding encoding to use for string given binary output
     * @return A string based on the binary output and p_encoding.
     * @throws UnsupportedEncodingException
     */
    public String toString(String p_encoding) throws UnsupportedEncodingException
        {
        return m_bytes.toString(p_encoding);
        }

    /**
     * Copies the whole buffer to p_out without clearing it, so calling this twice sends the same
     * bytes twice.
     */
    public void writeTo(OutputStream p_out) throws IOException
        {
        m_bytes.writeTo(p_out);
        }

    /**
     * Each print and println overload below throws instead of writing, so the buffer only ever
     * holds bytes passed to the write methods.
     */
    public void print(boolean p_b) throws IOException
        {
        throw new IOException("Can't use print() or println() on ServletOutputStream, getPrintWriter() should be used instead.");
        }

    public void print(char p_c) throws IOException
        {
        throw new IOException("Can't use print() or println() on ServletOutputStream, getPrintWriter() should be used instead.");
        }

    public void print(double p_d) throws IOException
        {
        throw new IOException("Can't use print() or println() on ServletOutputStream, getPrintWriter() should be used instead.");
        }

    public void print(float p_f) throws IOException
        {
        throw new IOException("Can't use print() or println() on ServletOutputStream, getPrintWriter() should be used instead.");
        }

    public void print(int p_i) throws IOException
        {
        throw new IOException("Can't use print() or println() on ServletOutputStream, getPrintWriter() should be used instead.");
        }

    public void print(long p_l) throws IOException
        {
        throw new IOException("Can't use print() or println() on ServletOutputStream, getPrintWriter() should be used instead.");
        }

    public void print(String p_s) throws IOException
        {
        throw new IOException("Can't use print() or println() on ServletOutputStream, getPrintWriter() should be used instead.");
        }

    public void println() throws IOException
        {
        throw new IOException("Can't use print() or println() on ServletOutputStream, getPrintWriter() should be used instead.");
        }

    public void println(boolean p_b) throws IOException
        {
        throw new IOException("Can't USE print() or println() on ServletOutputStream, getPrintWriter() should be used instead.");
        }

    public void println(char p_c) throws IOException
        {
        throw new IOException("Can't use print() or println() on ServletOutputStream, getPrintWriter() should be used instead.");
        }

    public void println(double p_d) throws IOException
        {
        throw new IOException("Can't use print() or println() on ServletOutputStream, getPrintWriter() should be used instead.");
        }

    public void println(float p_f) throws IOException
        {
        throw new IOException("Can't use print() or println() on ServletOutputStream, getPrintWriter() should be used instead.");
        }

    public void println(int p_i) throws IOException
        {
        throw new IOException("Can't use print() or println() on ServletOutputStream, getPrintWriter() should be used instead.");
        }

    public void println(long p_l) throws IOException
        {
        throw new IOException("Can't use print() or println() on ServletOutputStream, getPrintWriter() should be used instead.");
        }

    public void println(String p_s) throws IOException
        {
        throw new IOException("Can't use print() or println() on ServletOutputStream, getPrintWriter() should be used instead.");
        }

    static
        {
        // Runs once when the class loads and passes this class's identifier string to
        // ClassVersionCache.addClass.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webdav/servlet/WebdavServletOutputStream.java#1 $");
        }
    }
