/* Stand-in for com.kongzue.baseokhttp (see HttpRequest): named values, kept in the order added. */
package com.kongzue.baseokhttp.util;

import java.util.LinkedHashMap;

public class Parameter extends LinkedHashMap<String, String> {
    public Parameter add(String key, Object value) {
        put(key, String.valueOf(value));
        return this;
    }
}
