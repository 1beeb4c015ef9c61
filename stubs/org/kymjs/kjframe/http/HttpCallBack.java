// Stand-in for KJFrameForAndroid (org.kymjs.kjframe) org.kymjs.kjframe.http.HttpCallBack: the answer to a request,
// delivered on the main thread.
package org.kymjs.kjframe.http;

import java.util.Map;

public abstract class HttpCallBack {

    public void onSuccess(Map<String, String> headers, byte[] t) {
    }

    public void onFailure(int errorNo, String strMsg) {
    }
}
