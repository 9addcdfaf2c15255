package replacement;

import static org.junit.Assert.*;

import android.os.Looper;
import static org.robolectric.Shadows.shadowOf;

import com.galrebex.accounting.common.BankInfo;
import com.galrebex.accounting.common.Bills;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.webService.RequestSender;
import com.galrebex.accounting.webService.RunInternetService;
import com.galrebex.accounting.webService.api.ApiService;
import com.galrebex.accounting.webService.api.BankApiClient;
import com.galrebex.accounting.webService.model.ModelResultResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ScratchServerTest {
    @Test
    public void all() throws Exception {
        String base = ReplacementServer.start();
        System.out.println("BASE " + base);
        System.out.println("GetBank: " + BankInfo.Request(0));
        System.out.println("Bills: " + Bills.Request("{\"email\":\"user@example.com\",\"mobile\":\"\"}"));
        System.out.println("Geo: " + ServiceTools.getDataFromWebService("http://maps.google.com/maps/api/geocode/json?sensor=false&address=35.70,51.34&language=fa"));
        System.out.println("Venues: " + ServiceTools.getDataFromWebService("https://api.foursquare.com/v2/venues/search?client_id=x&client_secret=y&v=20240101&ll=35.70,51.41"));
        ModelResultResponse r = BankApiClient.getApiClient().create(ApiService.class).getWalletBanks().execute().body();
        System.out.println("REST banks: " + r.getBanks().size() + " " + r.getBanks().get(0).getName() + " " + r.getBanks().get(0).getParser1());
        final AtomicReference<String> got = new AtomicReference<>();
        new RunInternetService().Do(RuntimeEnvironment.getApplication(), "", "https://soap-service.example/service.asmx", "Final_Activation",
                new JSONObject().put("GCode", "1"), new RequestSender.ResponseReceiver() {
                    public void gotResponse(Object s, StringBuffer res, StringBuffer e) { got.set(res + " / " + e); }
                }, null, 5000);
        for (int i = 0; i < 100 && got.get() == null; i++) Thread.sleep(50);
        System.out.println("Final_Activation: " + got.get());
        got.set(null);
        new RunInternetService().Do(RuntimeEnvironment.getApplication(), "", "https://soap-service.example/service.asmx", "getActivationInfo",
                new JSONObject().put("GCode", "1"), new RequestSender.ResponseReceiver() {
                    public void gotResponse(Object s, StringBuffer res, StringBuffer e) { got.set(res + " / " + e); }
                }, null, 5000);
        for (int i = 0; i < 100 && got.get() == null; i++) Thread.sleep(50);
        System.out.println("getActivationInfo: " + got.get());
        System.out.println("received " + ReplacementServer.received("GetBank") + ReplacementServer.received("Final_Activation"));
    }
}
