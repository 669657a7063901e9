package com.ralrarix.android.VientianeSpace.utils;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.Reader;

/** JSON text to objects (the city lists in assets); fastjson does the parsing. */
public class GsonUtils {

    public static <T> T json2Bean(Reader reader, Class<T> clazz) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        int n;
        // Reads to the end into memory before parsing; closing the reader is left to the caller.
        while ((n = reader.read(buf)) != -1) {
            sb.append(buf, 0, n);
        }
        return JSON.parseObject(sb.toString(), clazz);
    }
}
