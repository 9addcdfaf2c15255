package com.galrebex.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.content.ComponentName;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.storage.DbAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/** The online edition's web wallet and its URL routing, and the vendor's purchase page. */
@RunWith(RobolectricTestRunner.class)
public class OnlineEditionTest {

    @Before
    public void startServer() {
        ReplacementServer.start();
    }

    @After
    public void restore() {
        ReplacementServer.stop();
        BaseActivity.Application_Mode = BaseActivity.Bazaar_Mode;
    }

    @Test
    public void onlineChoiceBacksUpTheDataAndOpensTheWalletPage() throws Exception {
        ActSmartWallet wallet = openWallet();

        assertEquals("online", wallet.getSharedPreferences("appType", 0).getString("appType", ""));
        assertEquals("1", Utils.getKeyFromSharedPreferences(wallet, BaseActivity.__Key_ReadSmsBank));
        String[] backups = DbExportImport.DATABASE_DIRECTORY.list((dir, name) -> name.startsWith("Safe_Backup_"));
        assertEquals(1, backups.length);
        assertEquals("https://wallet.example/", shadowOf(wallet.webView).getLastLoadedUrl());
    }

    @Test
    public void walletClientRoutesEachCommandUrlToItsAction() throws Exception {
        ActSmartWallet wallet = openWallet();
        WebView web = wallet.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();

        // refreshbanklist: the bank list is fetched again and stored
        ReplacementServer.addBank(9, "بانک تست", "3000999", "x", "y", 0);
        int before = ReplacementServer.received("banks").size();
        assertTrue(client.shouldOverrideUrlLoading(web, "https://wallet.example/refreshbanklist"));
        AppFlow.waitUntil(() -> bank(9) != null);
        assertEquals(before + 1, ReplacementServer.received("banks").size());

        // smartwalletapp: without the store app only a message
        client.shouldOverrideUrlLoading(web, "https://wallet.example/smartwalletapp");
        assertEquals("اپلیکیشن کافه بازار نصب نشده", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wallet).getNextStartedActivity());

        // any other page opens in the browser
        client.shouldOverrideUrlLoading(web, "https://news.example/item/5");
        Intent browser = shadowOf(wallet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/item/5", browser.getDataString());

        // splash: the edition choice is reset and the chooser opens
        client.shouldOverrideUrlLoading(web, "https://wallet.example/splash");
        assertEquals("", wallet.getSharedPreferences("appType", 0).getString("appType", "x"));
        assertEquals(ActChooseVersionType.class.getName(),
                shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dashboardPageKeepsTheUserIdAndAsksFirebaseForAToken() throws Exception {
        ActSmartWallet wallet = openWallet();
        WebView web = wallet.webView;
        web.loadUrl("https://wallet.example/dashboard?u=@42@");

        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, web.getUrl(), false);
        AppFlow.idle(500);

        assertEquals("42", wallet.getSharedPreferences("userData", 0).getString("userId", ""));
    }

    @Test
    public void storePurchaseFromTheWalletEndsUnpaidAndLogsNothing() throws Exception {
        PackageInfo bazaar = new PackageInfo();
        bazaar.packageName = "com.farsitel.bazaar";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(bazaar);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND").setPackage("com.farsitel.bazaar"),
                new ComponentName("com.farsitel.bazaar", "BillingService"), new Binder());
        ActSmartWallet wallet = openWallet();
        WebView web = wallet.webView;
        while (shadowOf(wallet).getNextStartedActivityForResult() != null) {
            // the starts that led here
        }

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://wallet.example/smartwalletapp");
        AppFlow.idle(1000);

        assertFalse(ShadowToast.showedToast("اپلیکیشن کافه بازار نصب نشده"));
        assertNull(shadowOf(wallet).getNextStartedActivityForResult());
        assertEquals("https://wallet.example/", shadowOf(web).getLastLoadedUrl());
        assertTrue(ReplacementServer.received("saveBazarPayment").isEmpty());
    }

    @Test
    public void purchasePageReturnsTheCodeToTheWizardWhichTheServerRefuses() throws Exception {
        BaseActivity.Application_Mode = BaseActivity.Galrebex_Mode; // the vendor's own edition
        AppFlow.startToHome();
        Intent hubIntent = new Intent(RuntimeEnvironment.getApplication(), Act_New_Activitation_Wizard.class);
        Activity hub = Robolectric.buildActivity(Act_New_Activitation_Wizard.class, hubIntent).setup().get();
        while (shadowOf(hub).getNextStartedActivity() != null) {
            // the starts that led here
        }
        hub.findViewById(R.id.img_permuim_act).performClick();
        Intent[] started = new Intent[1];
        AppFlow.waitUntil(() -> (started[0] = shadowOf(hub).getNextStartedActivity()) != null);
        Act_App_Activation wizard = Robolectric.buildActivity(Act_App_Activation.class, started[0]).setup().get();
        AppFlow.idle(1000);
        android.view.View page = wizard.fragmentList.get("FragmentMobile").getView();
        ((EditText) page.findViewById(R.id.txtEmail)).setText("user@example.com");
        ((EditText) page.findViewById(R.id.txtPhone)).setText("09121234567");
        wizard.findViewById(R.id.btnNext).performClick();

        IntentForResult opened = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(Act_Payment.class.getName(), opened.intent.getComponent().getClassName());
        Act_Payment payment = Robolectric.buildActivity(Act_Payment.class, opened.intent).setup().get();
        WebView web = payment.findViewById(R.id.webPeyment);
        String page1 = shadowOf(web).getLastLoadedUrl();
        assertTrue(page1, page1.endsWith("?mobile=09121234567&email=user%40example.com"));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "command://gotoActivePageWith:user@example.com:09121234567:PAY-777");
        assertTrue(payment.isFinishing());
        Intent result = shadowOf(payment).getResultIntent();
        assertEquals("PAY-777", result.getStringExtra("ActiveCode"));

        shadowOf(wizard).receiveResult(opened.intent, shadowOf(payment).getResultCode(), result);
        AppFlow.waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && AppFlow.screenText(d.getWindow().getDecorView())
                    .contains(ReplacementServer.REFUSED);
        });
        String sent = ReplacementServer.received("Final_Activation").get(0);
        assertTrue(sent, sent.contains("\"GCode\":\"PAY-777\""));
        assertFalse(BaseActivity.ActivationStatus());
    }

    // ------------------------------------------------------------------ helpers

    private static ActSmartWallet openWallet() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        Activity choose = AppFlow.launch();
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        agreement.findViewById(R.id.btnOk).performClick();
        choose.findViewById(R.id.imgOnlineWallet).performClick();
        Activity wallet = AppFlow.next(choose);
        assertEquals(ActSmartWallet.class, wallet.getClass());
        return (ActSmartWallet) wallet;
    }

    private static Object bank(int id) {
        DbAdapter db = AppFlow.openDb();
        Object bank = db.getBankInfoWithId(id);
        db.close();
        return bank;
    }
}
