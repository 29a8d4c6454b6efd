/*
 * Checks that opening the external player with a "stream_url" extra locks the screen to landscape
 * and makes the player fetch that stream with the site's address as its Referer header. A local
 * HTTP server on a free port stands in for the stream host: its handler records the first Referer
 * it sees and refuses the request, and the test then polls until a header has been recorded before
 * comparing it.
 */
package com.dalvaria.iboxtv.WeCima;

import static com.dalvaria.iboxtv.Pages.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExternalCimaPlayerActivityTest {

    @Test
    public void thePlayerRequestsTheStreamWithTheSitesReferer() throws Exception {
        AtomicReference<String> referer = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which is read back when the stream address is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v/7.mp4", exchange -> {
            // compareAndSet keeps only the first request's header. String.valueOf turns a missing
            // header into the text "null", so the wait below still ends and the assertion then
            // reports that text.
            referer.compareAndSet(null, String.valueOf(exchange.getRequestHeaders().getFirst("Referer")));
            // A 404 with length -1 sends no body, because the test only needs the request to have
            // arrived.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/v/7.mp4";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExternalCimaPlayerActivity.class).putExtra("stream_url", stream);
            ExternalCimaPlayerActivity activity = Robolectric.buildActivity(ExternalCimaPlayerActivity.class, intent).setup().get();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
            waitUntil(() -> referer.get() != null);
            assertEquals("https://wecima.show/", referer.get());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
