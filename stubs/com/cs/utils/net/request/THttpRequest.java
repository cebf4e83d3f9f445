// Stand-in for the network library's THttpRequest: holds the URL of a request.
package com.cs.utils.net.request;

public class THttpRequest {

    private final String mUrl;

    public THttpRequest(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
