/*
 * Starts the application against LocalHttpServer by pointing the static
 * ProductConfig.HTTP_URL_APP_UPDATE at it. It then checks the query the app sent, the parsed
 * AppUtils.updateData, and the time kept under "omniwatch" by Tools. tearDown stops the server and
 * puts the URL back from defaultUrl, which was read when the test object was built.
 */
package com.zaltator.protocol.features.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.zaltator.app.features.agps.uitls.Tools;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.manager.LocalHttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MyApplication's start-up update query against a local update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateApiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String defaultUrl = ProductConfig.HTTP_URL_APP_UPDATE;
    private final LocalHttpServer server;

    public UpdateApiTest() throws Exception {
        server = new LocalHttpServer();
    }

    @After
    public void tearDown() {
        server.stop();
        ProductConfig.HTTP_URL_APP_UPDATE = defaultUrl;
    }

    private String startApp() throws InterruptedException {
        // Both are cleared first so a value left by an earlier start cannot pass the checks.
        AppUtils.updateData = null;
        server.lastQuery = null;
        app.onCreate();
        // Waits up to 250 × 20 ms = 5 s for the request. lastQuery is set when the request
        // arrives, before the answer is handled, hence the extra 300 ms.
        for (int i = 0; i < 250 && server.lastQuery == null; i++) Thread.sleep(20);
        Thread.sleep(300);
        return Tools.getInstance(app).getString("omniwatch");
    }

    @Test
    public void answerIsKeptAndItsTimeStored() throws Exception {
        ProductConfig.HTTP_URL_APP_UPDATE = server.putStub("/app/update.json", "app/update.json");
        Tools.getInstance(app).putString("omniwatch", "1700000000000");
        String time = startApp();
        assertEquals("app=omniwatch&version=15&time=1700000000000&lang=en", server.lastQuery);
        assertEquals("1.0.2", AppUtils.updateData.UpgradeTable.get(0).Version);
        assertEquals(true, Long.parseLong(time) > 1700000000000L);
    }

    @Test
    public void noTimeStoredWithoutAnAnswer() throws Exception {
        // No body is put for this path, so the server answers 404.
        ProductConfig.HTTP_URL_APP_UPDATE = server.url("/app/update.json");
        assertEquals("", startApp());
        assertEquals("app=omniwatch&version=15&time=0&lang=en", server.lastQuery);
        server.put("/app/update.json", "{\"UpgradeTable\":[]}");
        assertEquals("", startApp());
        assertNull(AppUtils.updateData);
    }
}
