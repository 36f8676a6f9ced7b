/*
 * Runs the purchase and catalogue jobs end to end against the test server. Each test starts from
 * initGame and the quick-play signIn inherited from PaymentTest. Purchases go through the Unity
 * bridge, whose answers are read from UnityPlayer.messages, or through VS.Companion.doProcessIAP,
 * whose answers are read from results as strings such as "275 SUCCESS gem_100".
 * BillingClient.testPaid decides whether the store completes a purchase, and PaymentTest sets it
 * back to false after each test. The two packages added in catalogue() are what sign-in writes
 * into the iap_products preference that D3 and D4 read back.
 */
package vn.garritia.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlalia.rgsonline.SEASDKManagerJava;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.ui.account.activity.CustomConfirmActivity;
import vn.garritia.sdk.ui.account.activity.CustomOtpActivity;
import vn.garritia.sdk.ui.account.activity.UpdatePaymentInfoActivity;

/** Jobs D1–D5: each from its start as a game runs it, signed in against the server stand-in. */
public class PaymentJobsTest extends PaymentTest {
    /**
     * Runs once before any test of the class, so every sign-in here loads these two packages; D3
     * expects exactly two entries with P100 first.
     */
    @BeforeClass
    public static void catalogue() {
        server.addPackage("P100", "100 gems", "gem_100", 22000, "VND");
        server.addPackage("P500", "500 gems", "gem_500", 99000, "VND");
    }

    /**
     * Builds the parameter map doProcessIAP takes, with only product_id varying. Each call returns
     * a new map, so a caller may change an entry, as refusalsAsShown does with price, without
     * affecting other calls.
     */
    static Map<String, Object> purchase(String productId) {
        Map<String, Object> params = new HashMap<>();
        params.put("package_code", "P1");
        params.put("product_id", productId);
        params.put("order_id", "O1");
        params.put("order_info", "info");
        params.put("character_name", "Hero");
        params.put("character_id", "C1");
        params.put("server_name", "S1");
        params.put("server_id", "1");
        params.put("price", 22000);
        params.put("currency", "VND");
        return params;
    }

    /** D1: Unity's onPayment; unpaid the store answers cancelled, paid the purchase is sent to the server. */
    @Test
    public void buyThroughTheBridge() throws Exception {
        initGame();
        SEASDKManagerJava bridge = bridge();
        signIn();

        // testPaid is still false, so the store answers cancelled and the bridge sends
        // CallbackOnPayFailed to Shop, while the server log already shows a create-transaction
        // request for the order.
        bridge.onPayment("P100", "gem_100", "O1", "info", "Hero", "C1", "S1", "1", 22000.0, "VND");
        await(() -> has(UnityPlayer.messages, "Shop.CallbackOnPayFailed: "));
        assertTrue(server.log().stream().anyMatch(l -> l.endsWith("/create-transaction")));

        // A new order id, O2, is used so this paid attempt is a separate transaction from the
        // cancelled O1.
        BillingClient.testPaid = true;
        bridge.onPayment("P100", "gem_100", "O2", "info", "Hero", "C1", "S1", "1", 22000.0, "VND");
        // A paid consumable is reported twice, once with the Restore: prefix and once with the
        // plain product id; the test waits for the Restore report and expects the plain one to be
        // there by then.
        await(() -> has(UnityPlayer.messages, "Shop.CallbackOnPaySuccess: \"Restore: gem_100\""));
        assertTrue(has(UnityPlayer.messages, "Shop.CallbackOnPaySuccess: \"gem_100\""));
        // payment-ipn is the request that sends the paid purchase to the server.
        assertTrue(server.log().stream().anyMatch(l -> l.endsWith("/payment-ipn")));
        assertTrue(toasted(VS.Companion.getStringResource(R.string.msg_payment_success)));
    }

    /** D2: an owned non-consumable is found and reported again by a restore. */
    @Test
    public void restoreOwnedPurchases() throws Exception {
        initGame();
        signIn();
        BillingClient.testPaid = true;
        // The ncs_ prefix makes this product NON_CONSUMABLE, as productTypeFromItsId in
        // PaymentRulesTest shows, so it stays among the store's held purchases after the buy.
        VS.Companion.doProcessIAP(game, purchase("ncs_vip"));
        await(() -> results.contains("275 SUCCESS Restore: ncs_vip"));
        assertTrue(results.contains("275 SUCCESS ncs_vip"));

        results.clear();
        // Counts the payment-ipn requests so far; the restore must add at least one, showing it
        // sends the owned purchase to the server again and does not only report it.
        long ipns = server.log().stream().filter(l -> l.endsWith("/payment-ipn")).count();
        // results was cleared just before, so the Restore report awaited next can only come from
        // this restore call with an empty parameter map.
        VS.Companion.doAutoConsumeIAP(game, new HashMap<>());
        await(() -> results.contains("275 SUCCESS Restore: ncs_vip"));
        assertTrue(server.log().stream().filter(l -> l.endsWith("/payment-ipn")).count() > ipns);
    }

    /** D3: signing in loads the server's packages with the store's prices into iap_products. */
    @Test
    public void signInLoadsTheCatalogue() throws Exception {
        initGame();
        // Removing the stored catalogue first means the await below can only be met by the
        // catalogue this sign-in writes.
        pref().remove("iap_products");
        signIn();
        await(() -> !pref().getString("iap_products").isEmpty());

        JsonArray products = JsonParser.parseString(pref().getString("iap_products")).getAsJsonArray();
        assertEquals(2, products.size());
        JsonObject first = products.get(0).getAsJsonObject();
        assertEquals("P100", first.get("id").getAsString());
        assertEquals("100 gems", first.get("name").getAsString());
        assertEquals("gem_100", first.get("productId").getAsString());
        // The package was added in VND, yet the entry reads USD with a positive price, so price
        // and currency are the store's, while id, name and productId are the server's.
        assertEquals("USD", first.get("currency").getAsString());
        assertTrue(first.get("price").getAsDouble() > 0);
        assertTrue(first.get("priceDisplay").getAsString().length() > 0);
    }

    /** D4: Unity reads the catalogue with each product's code, name, price, id and currency. */
    @Test
    public void unityReadsTheCatalogue() throws Exception {
        initGame();
        SEASDKManagerJava bridge = bridge();
        pref().remove("iap_products");
        signIn();
        await(() -> !pref().getString("iap_products").isEmpty());
        // The text starts with an unquoted data key, so it is only checked by prefix and never
        // parsed as JSON.
        assertTrue(VS.Companion.doGetIAPProducts().startsWith("{data: [{"));

        // The last message is read right after this call with no await, so the bridge must send it
        // before returning.
        bridge.OnGetIAPProducts();
        String message = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertTrue(message.startsWith("Shop.CallBackOnGetIAPProducts: "));
        // The payload after the first ": " is a JSON object keyed by product id; each value holds
        // code (the package id), name, productId, currency and a price given as a string.
        JsonObject gem = JsonParser.parseString(message.substring(message.indexOf(": ") + 2)).getAsJsonObject()
                .getAsJsonObject("gem_500");
        assertEquals("P500", gem.get("code").getAsString());
        assertEquals("500 gems", gem.get("name").getAsString());
        assertEquals("gem_500", gem.get("productId").getAsString());
        assertEquals("USD", gem.get("currency").getAsString());
        assertTrue(Double.parseDouble(gem.get("price").getAsString()) > 0);
    }

    /** D5: the gate asks for account and invoice info, the e-mail code confirms it, then the purchase runs. */
    @Test
    public void paymentInfoWithEmailCodeThenPurchase() throws Exception {
        // These two server settings switch on the payment-info gate; the finally block clears them
        // so later tests get the default settings.
        server.settings.put("showRequestAdvancedAccount", true);
        server.settings.put("updateInvoiceInfomation", true);
        try {
            initGame();
            signIn();
            // doProcessIAP chooses the gate from stored flags, so the purchase waits until sign-in
            // has stored the order-info flag.
            await(() -> pref().getString("show_request_order_info").equals("true"));
            BillingClient.testPaid = true;
            VS.Companion.doProcessIAP(game, purchase("gem_100"));

            // With the gate on, the purchase does not reach the store yet and starts
            // CustomConfirmActivity. Robolectric only records that intent, so the test builds the
            // screen from it.
            Intent confirmIntent = shadowOf(game).getNextStartedActivity();
            assertEquals(CustomConfirmActivity.class.getName(), confirmIntent.getComponent().getClassName());
            CustomConfirmActivity confirm = Robolectric.buildActivity(CustomConfirmActivity.class, confirmIntent).setup().get();
            idle();
            assertEquals(VS.Companion.getStringResource(R.string.msg_update_payment_th1),
                    ((android.widget.TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
            // OK on the confirm screen starts the payment-info form, read next from the confirm's
            // started activities.
            confirm.findViewById(R.id.btn_ok).performClick();

            Intent formIntent = shadowOf(confirm).getNextStartedActivity();
            UpdatePaymentInfoActivity form = Robolectric.buildActivity(UpdatePaymentInfoActivity.class, formIntent).setup().get();
            idle();
            type(form, R.id.edt_email, "buyer@example.com");
            type(form, R.id.edt_password, "secret12");
            type(form, R.id.edt_fullName, "Nguyen Van A");
            type(form, R.id.edt_address, "1 Le Loi, Hanoi");
            type(form, R.id.edt_identify_id, "012345678901");
            // Saving sends a request and then starts the e-mail code screen for a result, so the
            // test waits until that start is recorded.
            form.findViewById(R.id.btn_save).performClick();
            await(() -> shadowOf(form).peekNextStartedActivityForResult() != null);

            Intent otpIntent = shadowOf(form).getNextStartedActivityForResult().intent;
            assertEquals(CustomOtpActivity.class.getName(), otpIntent.getComponent().getClassName());
            CustomOtpActivity otp = Robolectric.buildActivity(CustomOtpActivity.class, otpIntent).setup().get();
            idle();
            // server.code gives the code the test server issued for this e-mail.
            type(otp, R.id.edt_otp, server.code("buyer@example.com"));
            otp.findViewById(R.id.btn_continue).performClick();
            await(otp::isFinishing);

            results.clear();
            // Robolectric does not route the finished code screen's result back to its caller, so
            // it is handed to the form here; that result sends the pending purchase and closes the
            // form.
            shadowOf(form).receiveResult(otpIntent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
            await(() -> results.contains("275 SUCCESS gem_100"));
            assertTrue(form.isFinishing());
            assertTrue(toasted(VS.Companion.getStringResource(R.string.msg_update_payment_info_scc)));

            // The gate is passed for good: the next purchase runs at once.
            results.clear();
            // No screen is handled here: the flags stored after the code check let doProcessIAP go
            // straight to the store.
            VS.Companion.doProcessIAP(game, purchase("gem_100"));
            await(() -> results.contains("275 SUCCESS gem_100"));
        } finally {
            server.settings.clear();
        }
    }
}
