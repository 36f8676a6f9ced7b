package vn.garritia.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.ui.account.activity.AccountActivity;

/** The account center's jobs (C1–C11), each from its start as a game runs it. */
public class AccountJobsTest extends AccountTestBase {
    @Test
    public void c1_c9_showProfileOpensTheAccountCenterAndCopiesTheId() throws Exception {
        signIn("ann@example.com", "Secret123");
        VS.Companion.doShowProfile(game);
        AccountActivity account = next(game, AccountActivity.class);
        String id = pref.getString("custom_user_id");
        await(() -> id.equals(text(account, R.id.tv_uid)));
        assertEquals("ann@example.com", text(account, R.id.tv_email));
        assertEquals("--", text(account, R.id.tv_region));
        assertTrue(account.findViewById(R.id.btn_sign_out).isShown());

        click(account, R.id.iv_copy);
        ClipboardManager clipboard = (ClipboardManager) account.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        awaitToast(str(R.string.v2_copy));
    }
}
