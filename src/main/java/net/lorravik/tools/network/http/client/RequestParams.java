/*
 * A mutable holder for one request: the url is fixed at construction, while form params, body,
 * charset and headers are optional and set afterwards, so every getter but getUrl may return null.
 */
package net.lorravik.tools.network.http.client;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

/**
 * What an HttpRequestTask sends: a GET of the url, or a POST of the form params or, when there are
 * none, of the body.
 */
public class RequestParams {

    private final String url;
    /**
     * Stored as given, not copied, so later changes to the list show in the request.
     */
    private List<? extends NameValuePair> formParams;
    /**
     * Also kept by reference: changing the array after setBody changes what getBody returns.
     */
    private byte[] body;
    private String charset;
    private List<Header> headers;

    public RequestParams(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public List<? extends NameValuePair> getFormParams() {
        return formParams;
    }

    public void setFormParams(List<? extends NameValuePair> formParams) {
        this.formParams = formParams;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /** The charset of the form params; null means UTF-8. */
    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public void setHeaders(List<Header> headers) {
        this.headers = headers;
    }
}
