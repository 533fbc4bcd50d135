// Stand-in for the platform's HTTP client service: hands on to Apache HttpClient.
package standin;

import aQute.bnd.annotation.component.Component;

import com.ge.dspmicro.httpclient.api.HttpResponseWrapper;
import com.ge.dspmicro.httpclient.api.IHttpClient;

import java.io.IOException;
import java.net.URI;

import org.apache.http.*;
import org.apache.http.client.methods.*;
import org.apache.http.impl.client.*;
import org.apache.http.util.EntityUtils;

@Component
public class HttpClient implements IHttpClient {
    public HttpResponseWrapper post(URI uri, HttpEntity entity, Header[] headers) {
        HttpPost post = new HttpPost(uri);
        post.setEntity(entity);
        post.setHeaders(headers);
        try (CloseableHttpClient client = HttpClients.createDefault();
                CloseableHttpResponse response = client.execute(post)) {
            return new HttpResponseWrapper(response.getStatusLine().getStatusCode(), EntityUtils.toString(response.getEntity()));
        } catch (IOException e) {
            return new HttpResponseWrapper(HttpStatus.SC_SERVICE_UNAVAILABLE, e.getMessage());
        }
    }
}
