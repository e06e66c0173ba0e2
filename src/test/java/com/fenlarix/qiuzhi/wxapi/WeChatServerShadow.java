/*
 * Robolectric shadow of AbstractHttpClient that turns every doExecute into a lookup in the static
 * answers map, so no request leaves the test. A call is keyed as its method, a space and its URI.
 * The first key, in insertion order, that is a prefix of the call gets status 200 with the stored
 * body. Any other call gets 404 with an empty body.
 */
package com.fenlarix.qiuzhi.wxapi;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HttpContext;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

/** Test-only: answers for WeChat's OAuth server (a sign-in service) by method and URL. */
@Implements(AbstractHttpClient.class)
public class WeChatServerShadow {
    static final Map<String, String> answers = new LinkedHashMap<>();

    /**
     * close does nothing: the response is an in-memory string entity with no connection behind it.
     */
    static class Answer extends BasicHttpResponse implements CloseableHttpResponse {
        Answer(int status, String body) {
            super(HttpVersion.HTTP_1_1, status, "");
            setEntity(new StringEntity(body, "UTF-8"));
        }

        @Override
        public void close() {
        }
    }

    @Implementation
    protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context) {
        String call = request.getRequestLine().getMethod() + " " + request.getRequestLine().getUri();
        // LinkedHashMap keeps insertion order, so when two keys are both prefixes of one call, the
        // key put first wins.
        for (Map.Entry<String, String> answer : answers.entrySet()) {
            if (call.startsWith(answer.getKey())) return new Answer(200, answer.getValue());
        }
        return new Answer(404, "");
    }
}
