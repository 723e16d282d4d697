// Stand-in for the com.lgm.baseframe library's HttpUtil: only the request body type the app uses.
package com.lgm.baseframe.common.http;

public class HttpUtil {

    public enum RequestBodyType {
        JSON
    }
}
