/* Stand-in for com.kongzue.baseokhttp (see HttpRequest): the answer to a request. */
package com.kongzue.baseokhttp.listener;

public interface BaseResponseListener {
    void response(Object result, Exception error);
}
