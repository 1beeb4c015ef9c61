// Stand-in for KJFrameForAndroid (org.kymjs.kjframe) org.kymjs.kjframe.http.HttpParams: request parameters.
// The app passes none, so it holds none.
package org.kymjs.kjframe.http;

public class HttpParams {
}
