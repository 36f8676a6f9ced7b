/*
 * Checks one at a time the rules the payment jobs rest on, writing the gate flags straight into
 * preferences where that is enough. Product types come from the id text alone. The gate is read
 * from the message extra of the intent doProcessIAP starts. The form's checks are read from which
 * error views are visible and their text. Purchases made while not signed in are refused and
 * reported to results, which theThreeGatesAndCancel counts and refusalsAsShown checks. The form
 * field is shared by fill and error, so each form must be built before those helpers touch it.
 */
package vn.garritia.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.ui.account.activity.CustomConfirmActivity;
import vn.garritia.sdk.ui.account.activity.CustomOtpActivity;
import vn.garritia.sdk.ui.account.activity.UpdatePaymentInfoActivity;
import vn.garritia.sdk.ui.payment.BillingServiceKt;

/** The rules the payment jobs rest on: product types, the payment-info gates, the form's checks, refusals. */
public class PaymentRulesTest extends PaymentTest {
    @Test
    public void productTypeFromItsId() {
        // Both a lower- and an upper-case sub make a subscription even when ncs also appears; ncs
        // without sub makes a non-consumable; anything else is a consumable.
        assertEquals("SUBSCRIPTION", BillingServiceKt.returnTypeProduct("vip.SUB_month"));
        assertEquals("SUBSCRIPTION", BillingServiceKt.returnTypeProduct("sub_ncs_both"));
        assertEquals("NON_CONSUMABLE", BillingServiceKt.returnTypeProduct("ncs_noads"));
        assertEquals("CONSUMABLE", BillingServiceKt.returnTypeProduct("gem_100"));
    }

    /**
     * The inline note explains the wait: these flags are written only after the start's settings
     * are in, so they are the values the next purchase reads.
     */
    private static void flags(String signUp, String billVerified, String orderInfo, String advancedAccount) throws Exception {
        await(() -> !pref().getString("show_player_update").isEmpty()); // the settings the game start fetched
        pref().saveString("is_sign_up", signUp);
        pref().saveString("is_bill_verified", billVerified);
        pref().saveString("show_request_order_info", orderInfo);
        pref().saveString("show_request_advanced_account", advancedAccount);
    }

    /** The message the gate shows before a purchase for the stored flags, or null when it buys at once. */
    private String gate(String signUp, String billVerified, String orderInfo, String advancedAccount) throws Exception {
        flags(signUp, billVerified, orderInfo, advancedAccount);
        VS.Companion.doProcessIAP(game, PaymentJobsTest.purchase("gem_100"));
        Intent started = shadowOf(game).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each gate call sees only its
        // own screen. When no gate applies nothing is started and the result is null.
        return started == null ? null : started.getStringExtra("msg");
    }

    @Test
    public void theThreeGatesAndCancel() throws Exception {
        initGame();
        String th1 = VS.Companion.getStringResource(R.string.msg_update_payment_th1);
        String th2 = VS.Companion.getStringResource(R.string.msg_update_payment_th2);
        String th3 = VS.Companion.getStringResource(R.string.msg_update_payment_th3);
        // Traced through the cases: account and order info asked while not signed up gives th1;
        // signed up but unverified, or order info alone, gives th2; advanced account alone, or a
        // verified bill while not signed up, gives th3.
        assertEquals(th1, gate("false", "false", "true", "true"));
        assertEquals(th2, gate("true", "false", "true", "true"));
        assertEquals(th2, gate("false", "false", "true", "false"));
        assertEquals(th3, gate("false", "false", "false", "true"));
        assertEquals(th3, gate("false", "true", "true", "true"));
        // These two null cases go on to a direct purchase, which this player who never signed in
        // is refused; those two refusals are what the count at the end waits for.
        assertNull(gate("true", "true", "true", "true"));
        assertNull(gate("false", "false", "false", "false"));

        // Cancelling the gate drops the purchase and reports nothing.
        results.clear();
        // The confirm screen is built directly with the th1 message and the payment activity
        // extra.
        Intent confirmIntent = new Intent(game, CustomConfirmActivity.class).putExtra("msg", th1).putExtra("activity", "payment");
        CustomConfirmActivity confirm = Robolectric.buildActivity(CustomConfirmActivity.class, confirmIntent).setup().get();
        confirm.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertTrue(confirm.isFinishing());
        assertNull(shadowOf(confirm).getNextStartedActivity());
        await(() -> results.size() >= 2); // the two direct purchases above, refused when not signed in
        // Exactly two, so any report from the cancelled purchase would fail the test.
        assertEquals(2, results.size());
    }

    /**
     * Set by each part of formChecksAndMessages before fill and error use it.
     */
    private UpdatePaymentInfoActivity form;

    private void fill(String email, String password, String name, String address, String id) {
        PaymentJobsTest.type(form, R.id.edt_email, email);
        PaymentJobsTest.type(form, R.id.edt_password, password);
        PaymentJobsTest.type(form, R.id.edt_fullName, name);
        PaymentJobsTest.type(form, R.id.edt_address, address);
        PaymentJobsTest.type(form, R.id.edt_identify_id, id);
        form.findViewById(R.id.btn_save).performClick();
    }

    /**
     * Returns the error text only while its view is visible, so a hidden view with leftover text
     * counts as no error and gives null.
     */
    private String error(int id) {
        TextView view = form.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /**
     * Reads the string through the form's own resources, so the text compares equal to what the
     * form puts in its error views.
     */
    private String text(int id) {
        return form.getString(id);
    }

    @Test
    public void formChecksAndMessages() throws Exception {
        initGame();
        long renewals = server.log().stream().filter(l -> l.endsWith("/account-renewal-billing")).count();
        // Account and order info both asked: the empty form reports e-mail and password as
        // required but leaves name and address unflagged.
        flags("false", "false", "true", "true"); // account and order info
        form = Robolectric.buildActivity(UpdatePaymentInfoActivity.class).setup().get();
        idle();
        fill("", "", "", "", "");
        assertEquals(text(R.string.email_require), error(R.id.email_err));
        assertEquals(text(R.string.err_password_require), error(R.id.password_err));
        assertNull(error(R.id.fullName_err));
        assertNull(error(R.id.address_err));

        // In this fill the empty address and identity id are reported, though they were not for
        // the empty form; the name, now filled, passes.
        fill("buyer@", "secret12", "Nguyen Van A", "", "");
        assertEquals(text(R.string.err_email_regex), error(R.id.email_err));
        assertNull(error(R.id.password_err));
        assertEquals(text(R.string.err_address_require), error(R.id.address_err));
        assertEquals(text(R.string.err_identity_id_require), error(R.id.identify_id_err));

        // Names of 101 and addresses of 251 characters exceed the maximums, and a three-digit id
        // fails the identity id pattern.
        fill("buyer@example.com", "secret12", "A".repeat(101), "B".repeat(251), "123");
        assertEquals(text(R.string.err_fullname_max), error(R.id.fullName_err));
        assertEquals(text(R.string.err_address_max), error(R.id.address_err));
        assertEquals(text(R.string.err_identity_id_regex), error(R.id.identify_id_err));

        // The # makes the address fail its pattern, while the eight-character id starting with a
        // letter passes where 123 failed.
        fill("buyer@example.com", "secret12", "Nguyen Van A", "1 Le Loi #2", "B1234567");
        assertNull(error(R.id.fullName_err));
        assertEquals(text(R.string.err_address_regex), error(R.id.address_err));
        assertNull(error(R.id.identify_id_err));

        flags("false", "false", "true", "false"); // order info only: every field, and the order e-mail, required
        form = Robolectric.buildActivity(UpdatePaymentInfoActivity.class).setup().get();
        idle();
        // With order info only, the order e-mail block is shown and the account block hidden, so
        // the e-mail error appears in email_err_order.
        assertEquals(View.VISIBLE, form.findViewById(R.id.show_email_order).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.show_update_acc).getVisibility());
        fill("", "", "", "", "");
        assertEquals(text(R.string.err_full_name_require), error(R.id.fullName_err));
        assertEquals(text(R.string.err_address_require), error(R.id.address_err));
        assertEquals(text(R.string.err_identity_id_require), error(R.id.identify_id_err));
        assertEquals(text(R.string.email_require), error(R.id.email_err_order));
        // The renewal request count is unchanged across both modes: no form with errors was sent
        // to the server.
        assertEquals(renewals, server.log().stream().filter(l -> l.endsWith("/account-renewal-billing")).count());
    }

    @Test
    public void refusalsAsShown() throws Exception {
        initGame();
        // Not signed in, the payment server refuses the transaction: toast and 289 with its message.
        flags("true", "true", "false", "false");
        VS.Companion.doProcessIAP(game, PaymentJobsTest.purchase("gem_100"));
        await(() -> !results.isEmpty());
        // Code 289 is reported with SUCCESS as its status and the server's refusal text as data.
        assertEquals("289 SUCCESS Unauthorized", results.get(0));
        assertTrue(toasted("Unauthorized"));

        // A price that is no number fails before any request.
        Map<String, Object> bad = PaymentJobsTest.purchase("gem_100");
        bad.put("price", "abc");
        results.clear();
        // No await is needed: a price that is not a number fails before any request, so the result
        // is already there.
        VS.Companion.doProcessIAP(game, bad);
        assertTrue(results.get(0).startsWith("289 SUCCESS Exception: "));

        // The e-mail code screen: an empty code is refused on screen, a wrong one by the server.
        signIn();
        HashMap<String, String> params = new HashMap<>();
        params.put("email", "buyer@example.com");
        params.put("password", "secret12");
        // The code screen gets the same extras the form gives it, with the e-mail and password in
        // map_params.
        Intent intent = new Intent(game, CustomOtpActivity.class).putExtra("type", "email").putExtra("field", "buyer@example.com")
                .putExtra("map_params", params).putExtra("activity", "updatePayment");
        CustomOtpActivity otp = Robolectric.buildActivity(CustomOtpActivity.class, intent).setup().get();
        idle();
        // An empty code is refused on screen with err_text shown, before any request.
        otp.findViewById(R.id.btn_continue).performClick();
        assertEquals(View.VISIBLE, otp.findViewById(R.id.err_text).getVisibility());
        PaymentJobsTest.type(otp, R.id.edt_otp, "000000");
        otp.findViewById(R.id.btn_continue).performClick();
        await(() -> toasted("Wrong code"));
        // After the server refuses the wrong code the screen stays open.
        assertFalse(otp.isFinishing());
    }
}
