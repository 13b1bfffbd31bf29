/*
 * Checks what a ResponseHandler subclass's onFailure receives. When the body has one, it gets the
 * server's error code and message; otherwise it gets the HTTP status with the throwable's message
 * or a fixed fallback text. The first two cases go through real calls and are awaited. The rest
 * call the four-argument onFailure directly and complete at once.
 */
package com.tallevex.http;

import static org.junit.Assert.assertEquals;

import com.tallevex.AppTest;
import com.tallevex.TestSupport;
import com.tallevex.http.api.UserApi;

import java.net.ConnectException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cz.msebera.android.httpclient.client.HttpResponseException;

/** How a failed request reaches onFailure: the server's error body, else the HTTP status (0 unreached). */
public class ResponseHandlerTest extends AppTest {

    /**
     * Slot 0 holds the last code and slot 1 the last message. onSuccess writes only slot 1, so an
     * unexpected success fails the message check.
     */
    private final Object[] failure = new Object[2];
    private final ResponseHandler handler = new ResponseHandler() {
        @Override
        public void onSuccess(String data) {
            failure[1] = "success: " + data;
        }

        @Override
        public void onFailure(int responseCode, String errorMsg) {
            failure[0] = responseCode;
            failure[1] = errorMsg;
        }
    };

    @Test
    public void failureCarriesBodyCodeAndMessageElseHttpStatusOrZero() {
        // HTTP 400 whose body says 711 and the openid
        UserApi.weixinLogin(RuntimeEnvironment.getApplication(), "unbound-code", "", handler);
        TestSupport.waitFor(() -> failure[1] != null);
        assertEquals(711, failure[0]);
        assertEquals("unbound-code", failure[1]);

        // Cleared because waitFor watches slot 1, which still holds the first reply.
        failure[1] = null;
        UserApi.login(RuntimeEnvironment.getApplication(), "10000000000", "x", handler);
        TestSupport.waitFor(() -> failure[1] != null);
        assertEquals(400, failure[0]);
        assertEquals("该手机号未注册", failure[1]);

        HttpResponseException notFound = new HttpResponseException(404, "Not Found");
        handler.onFailure(404, null, null, notFound);
        assertEquals(404, failure[0]);
        assertEquals(notFound.getMessage(), failure[1]);

        // A body that is not JSON gives the fixed fallback text, and the status is kept.
        handler.onFailure(502, null, "<html>Bad Gateway</html>".getBytes(StandardCharsets.UTF_8), null);
        assertEquals(502, failure[0]);
        assertEquals("请求失败", failure[1]);

        handler.onFailure(0, null, null, new ConnectException("Connection refused"));
        assertEquals(0, failure[0]);
        assertEquals("Connection refused", failure[1]);
    }
}
