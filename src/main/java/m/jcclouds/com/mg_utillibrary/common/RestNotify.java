package m.jcclouds.com.mg_utillibrary.common;

import java.util.HashMap;
import java.util.LinkedHashMap;

import m.jcclouds.com.mg_utillibrary.util.ProgressHelper;

/**
 * One request and, once answered, its reply. result is 1 when the reply's code is 0, else 0;
 * extraData is the parsed reply map, or null when no reply came.
 */
public class RestNotify {
    public int result;
    public int reqType;
    public Object extraData;
    public Object params;
    public String url;
    public HashMap<String, String> fields = new LinkedHashMap<>();
    /** When set, the request is sent as multipart/form-data with this file as part "file". */
    public String filePath;
    public ProgressHelper.UIProgressRequestListener progressListener;

    public RestNotify(int reqType, String url) {
        this.reqType = reqType;
        this.url = url;
    }
}
