/*
 * Static helpers convert byte arrays to lowercase hex and back, pack and unpack little-endian int
 * and short values, and run an external command to capture its standard output.
 * checkFileAvailability runs ls through executeProcess and searches the output; the other helpers
 * share no state.
 */
package com.fendetra.fidota.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * 공통 Utils
 *
 */
public class Utils
{
    /**
     * ByteArray => string 으로 변환
     */
    public static String byteArrayToHex(byte[] ba)
    {
        StringBuilder sb = new StringBuilder();
        // A null array gives null, not an empty string.
        if (ba == null)
        {
            return null;
        }
        for (byte b : ba)
        {
            // Masking with 0xff maps a negative byte to 0..255, so each byte yields exactly two
            // digits; {0x0A, (byte) 0xFF} gives "0aff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }


    public static boolean checkFileAvailability(String filePath)
    {
        boolean isAvailable = false;

        if (filePath != null)
        {
            // A null result means ls could not be started or read, and the file then counts as
            // unavailable.
            String result = executeProcess(null, "ls", "-l", filePath);

            if (result != null)
            {
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                // A path ending in '/' leaves an empty name, so any output counts; otherwise the
                // listing must contain the last segment, e.g. "a.bin" for "/data/a.bin".
                isAvailable = fileName.isEmpty() ? !result.isEmpty() : result.contains(fileName);
            }
        }
        return isAvailable;
    }

    public static String executeProcess(String dir, String... command)
    {
        ProcessBuilder pb = null;
        StringBuilder result = new StringBuilder();

        if (dir != null)
        {
            pb = new ProcessBuilder(command).directory(new File(dir));
        }
        else
        {
            pb = new ProcessBuilder(command);
        }

        Process process = null;
        try
        {
            process = pb.start();
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(process.getOutputStream()));
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            pw.flush();
            String line;
            // Lines are joined with no separator, and standard error is never read.
            while ((line = br.readLine()) != null)
            {
                result.append(line);
            }
            pw.close();
            br.close();
            process.getErrorStream().close();
        }
        catch (IOException ex)
        {
            // Any IOException while starting or reading returns null instead of partial output.
            LogUtil.error("Util", "IOException occurred (" + ex.getMessage() + ")");
            return null;
        }
        finally
        {
            if (process != null)
            {
                process.destroy();
            }
        }
        return result.toString();
    }

    public static int getInt(byte[] buffer, int offset)
    {
        int value = 0;

        // The byte at offset is least significant, and the masks remove the sign extension of
        // promoted bytes, so {0x78,0x56,0x34,0x12} gives 0x12345678.
        value |= (buffer[offset] & 0x000000FF);
        value |= (buffer[offset + 1] << 8) & 0x0000FF00;
        value |= (buffer[offset + 2] << 16) & 0x00FF0000;
        value |= (buffer[offset + 3] << 24) & 0xFF000000;
        return value;
    }

    public static short getShort(byte[] buffer, int offset)
    {
        short value = 0;

        value |= (buffer[offset] & 0x00FF);
        value |= (buffer[offset + 1] << 8) & 0xFF00;
        return value;
    }

    public static byte[] hexStringToByteArray(String s)
    {
        // An odd trailing character is dropped, and a non-hex pair throws NumberFormatException.
        int len = s.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++)
        {
            data[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    public static String byteArrayToHex(byte[] ba, int len)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++)
        {
            sb.append(String.format("%02x", ba[i] & 0xff));
        }
        return sb.toString();
    }

    public static byte[] getBytes(int data)
    {
        byte[] bytes = new byte[4];
        // Inverse of getInt: 0x12345678 becomes {0x78,0x56,0x34,0x12}.
        bytes[3] = (byte) ((data & 0xff000000) >> 24);
        bytes[2] = (byte) ((data & 0x00ff0000) >> 16);
        bytes[1] = (byte) ((data & 0x0000ff00) >> 8);
        bytes[0] = (byte) ((data & 0x000000ff));
        return bytes;
    }

    public static byte[] getBytes(short data)
    {
        byte[] bytes = new byte[2];
        bytes[1] = (byte) ((data & 0xff00) >> 8);
        bytes[0] = (byte) ((data & 0x00ff));
        return bytes;
    }
}
