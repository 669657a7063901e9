package com.milanix.android.asukaandroid.comm.utils;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;

public class IOUtil {

    /**
     * Holds static helpers only, so it cannot be instantiated.
     */
    private IOUtil() {
        // do nothing
    }

    /**
     * Close failures are logged and swallowed, so cleanup in a finally block cannot throw.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                LogUtil.d(e.getMessage(), e);
            }
        }
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable e) {
                LogUtil.d(e.getMessage(), e);
            }
        }
    }

    /**
     * Reads until end of stream. It does not close ins; the caller keeps ownership.
     */
    public static byte[] readBytes(InputStream ins) throws IOException {
        if (!(ins instanceof BufferedInputStream)) {
            ins = new BufferedInputStream(ins);
        }

        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();

            byte[] buff = new byte[1024];
            int len;
            while (true) {
                len = ins.read(buff);
                if (len == -1) {
                    break;
                }
                baos.write(buff, 0, len);
            }
            return baos.toByteArray();
        } finally {
            closeQuietly(baos);
        }

    }

    public static byte[] readBytes(InputStream ins, long btsSkipLen, int btsReadLen) throws IOException {
        if (btsSkipLen > 0) {
            long skipLen;
            while (btsSkipLen > 0) {
                // skip may return fewer bytes than asked, so it loops. A result of zero or less
                // ends skipping early.
                if ((skipLen = ins.skip(btsSkipLen)) <= 0) {
                    break;
                }
                btsSkipLen -= skipLen;
            }
        }

        byte[] btsRes = new byte[btsReadLen];
        for (int i = 0; i < btsReadLen; i++) {
            btsRes[i] = (byte) ins.read(); //不会是-1:因为认为 btsSkipLen + btsReadLen < ins.length
        }
        return btsRes;
    }

    public static String readStr(InputStream ins) throws IOException {
        return readStr(ins, "UTF-8");
    }

    public static String readStr(InputStream ins, String encoding) throws IOException {
        // A null or empty encoding falls back to UTF-8.
        if (TextUtils.isEmpty(encoding)) {
            encoding = "UTF-8";
        }

        if (!(ins instanceof BufferedInputStream)) {
            ins = new BufferedInputStream(ins);
        }

        // The reader is never closed, so ins stays open for the caller.
        final Reader reader = new InputStreamReader(ins, encoding);
        final StringBuilder sb = new StringBuilder();
        char[] tmp = new char[1024];
        int len;
        while (true) {
            len = reader.read(tmp);
            if (len < 0) {
                break;
            }
            sb.append(tmp, 0, len);
        }

        return sb.toString();
    }

    public static void writeStr(OutputStream ous, String s) throws IOException {
        writeStr(ous, s, "UTF-8");
    }

    public static void writeStr(OutputStream ous, String s, String encoding) throws IOException {
        if (TextUtils.isEmpty(encoding)) {
            encoding = "UTF-8";
        }

        // The writer is flushed but not closed, so ous stays open. Without the flush, encoded
        // characters could stay in the writer's buffer.
        final OutputStreamWriter writer = new OutputStreamWriter(ous, encoding);
        writer.write(s);
        writer.flush();
    }

    /**
     * Copies to end of input. The final flush pushes out bytes still held by the buffered wrapper.
     * Neither stream is closed.
     */
    public static void copy(InputStream ins, OutputStream ous) throws IOException {
        if (!(ins instanceof BufferedInputStream)) {
            ins = new BufferedInputStream(ins);
        }
        if (!(ous instanceof BufferedOutputStream)) {
            ous = new BufferedOutputStream(ous);
        }

        byte[] buff = new byte[1024];
        int len;
        while (true) {
            len = ins.read(buff);
            if (len == -1) {
                break;
            }
            ous.write(buff, 0, len);
        }
        ous.flush();
    }

    /**
     * A null or missing file counts as deleted. Children are deleted first because File.delete
     * fails on a non-empty directory. Child results are ignored; only the last delete decides the
     * return value.
     */
    public static boolean deleteFileOrDir(File file) {
        if (file == null || !file.exists()) {
            return true;
        }

        if (file.isFile()) {
            return file.delete();
        } else {
            File[] childs = file.listFiles();
            if (childs != null) {
                for (File child : childs) {
                    deleteFileOrDir(child);
                }
            }
            return file.delete();
        }
    }
}
