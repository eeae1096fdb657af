package com.jalsatix;

import static org.junit.Assert.assertEquals;

import com.DRATATIA.engine.Engine;
import com.android.billingclient.api.BillingClient;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPPlatformExtensionTest {

    static final String OK = "{\"code\":0,\"success\":true}";

    Activity activity;

    @Before
    public void setUp() throws Exception {
        BillingClient.reset();
        BillingClient.addProduct("{\"productId\":\"gems_100\",\"type\":\"inapp\",\"price\":\"€4.99\","
                + "\"price_amount_micros\":4990000,\"price_currency_code\":\"EUR\",\"title\":\"100 gems\",\"description\":\"A bag\"}");
        BillingClient.addProduct("{\"productId\":\"vip\",\"type\":\"subs\",\"price\":\"€9.99\","
                + "\"price_amount_micros\":9990000,\"price_currency_code\":\"EUR\",\"title\":\"VIP\",\"description\":\"A month\"}");
        activity = Bus.start(new IAPPlatformExtension());
    }

    @Test
    public void billingConnectsListsProductsAndAnUnpaidPurchaseStaysPending() throws Exception {
        assertEquals(List.of("iap_init {\"status\":\"success\"}"), Bus.responses());
        assertEquals("ready", activity.processPlatformExtension("iap_init", "a2V5"));
        assertEquals("pending", activity.processPlatformExtension("iap_get_products_info", "[\"gems_100\",\"gold\"]"));
        assertEquals("pending", activity.processPlatformExtension("iap_get_subscriptions_info", "[\"vip\"]"));
        assertEquals(List.of("iap_init {\"status\":\"success\"}",
                "iap_get_products_info {\"result\":" + OK + ",\"products\":[{\"product_id\":\"gems_100\","
                        + "\"localized_price\":\"€4.99\",\"localized_name\":\"100 gems\",\"localized_descr\":\"A bag\","
                        + "\"currency_code\":\"EUR\",\"price\":4.99}]}",
                "iap_get_products_info {\"result\":" + OK + ",\"products\":[{\"product_id\":\"vip\","
                        + "\"localized_price\":\"€9.99\",\"localized_name\":\"VIP\",\"localized_descr\":\"A month\","
                        + "\"currency_code\":\"EUR\",\"price\":9.99}]}"), Bus.responses());
        Engine.calls.clear();

        assertEquals("pending", activity.processPlatformExtension("iap_purchase", "{\"product_id\":\"gems_100\",\"type\":\"inapp\"}"));
        assertEquals("pending", activity.processPlatformExtension("iap_restore_payments", ""));
        assertEquals(List.of("iap_purchase {\"product_id\":\"gems_100\",\"state\":\"delayed\"}"), Bus.responses());
        // nothing was paid, so there is no transaction to confirm, and none to restore
        String ticket = "{\"ticket\":\"{}\",\"signature\":\"\"}";
        assertEquals("failed", activity.processPlatformExtension("iap_confirm_transaction", ticket));
        assertEquals("failed", activity.processPlatformExtension("iap_confirm_subscription", ticket));
        assertEquals(1, Bus.responses().size());
    }

    @Test
    public void aProductNotQueriedOrUnknownCannotBeBought() throws Exception {
        assertEquals("failed", activity.processPlatformExtension("iap_purchase", "gold"));
        assertEquals("failed", activity.processPlatformExtension("iap_purchase", "{\"product_id\":\"gems_100\"}"));
        assertEquals(List.of("iap_init {\"status\":\"success\"}"), Bus.responses());
    }

    @Test
    public void malformedRequestsFail() throws Exception {
        assertEquals("failed", activity.processPlatformExtension("iap_get_products_info", "[\"gems_100\""));
        assertEquals("failed", activity.processPlatformExtension("iap_confirm_transaction", "ticket"));
    }
}
