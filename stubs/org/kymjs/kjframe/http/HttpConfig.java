// Stand-in for KJFrameForAndroid (org.kymjs.kjframe) org.kymjs.kjframe.http.HttpConfig: request settings.
package org.kymjs.kjframe.http;

public class HttpConfig {

    // Minutes a response may be served from the HTTP cache; 0 always fetches anew.
    public int cacheTime = 5;
}
