package com.zaltator.protocol.features.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.data.BHUpgrateInfo;
import com.zaltator.protocol.manager.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateApiTest {

    private LocalHttpServer server;
    private final String defaultUrl = ProductConfig.HTTP_URL_APP_UPDATE;

    @Before
    public void setUp() throws Exception {
        server = new LocalHttpServer();
    }

    @After
    public void tearDown() {
        server.stop();
        ProductConfig.HTTP_URL_APP_UPDATE = defaultUrl;
    }

    @Test
    public void answerIsParsed() throws Exception {
        ProductConfig.HTTP_URL_APP_UPDATE = server.putStub("/app/update.json", "app/update.json");
        BHUpgrateInfo info = UpdateApi.queryUpdate("omniwatch", "15", 1700000000000L, "pt BR");
        assertEquals("1.0.2", info.UpgradeTable.get(0).Version);
        assertEquals("app=omniwatch&version=15&time=1700000000000&lang=pt%20BR", server.lastQuery);
    }

    @Test
    public void nullWithoutAnAnswer() throws Exception {
        ProductConfig.HTTP_URL_APP_UPDATE = server.url("/app/update.json");
        assertNull(UpdateApi.queryUpdate("omniwatch", "15", 0, "en"));
        ProductConfig.HTTP_URL_APP_UPDATE = server.put("/app/update.json", "{\"UpgradeTable\":[]}");
        assertNull(UpdateApi.queryUpdate("omniwatch", "15", 0, "en"));
        server.put("/app/update.json", "<html>");
        assertNull(UpdateApi.queryUpdate("omniwatch", "15", 0, "en"));
    }
}
