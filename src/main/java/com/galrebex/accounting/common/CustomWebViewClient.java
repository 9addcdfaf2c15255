/*
 * Turns web page navigation into app actions and keeps app state in step with the pages a WebView
 * shows. URL loads reaching the String overload of shouldOverrideUrlLoading are matched by
 * keyword: they start a store purchase, reset the chosen app type, refresh the bank list, or open
 * externally. The bank refresh runs AsyncGetBank, then GetBanksRequest, then getBanks, then
 * upserts each bank through DbAdapter and re-reads SMS. History updates on a dashboard page pull a
 * user id from the URL, store it in preferences, then fetch a messaging token and post it with
 * device details. GetDate must be set before the refresh task starts, because its response
 * callback reads it.
 */
package com.galrebex.accounting.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.galrebex.accounting.ActChooseVersionType;
import com.galrebex.accounting.ActSmartWallet;
import com.galrebex.accounting.R;
import com.galrebex.accounting.SmsService.BankSmsReader;
import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.util.IabHelper;
import com.galrebex.accounting.webService.api.ApiClient;
import com.galrebex.accounting.webService.api.ApiService;
import com.galrebex.accounting.webService.api.BankApiClient;
import com.galrebex.accounting.webService.model.ModelBankData;
import com.galrebex.accounting.webService.model.ModelResultResponse;
import com.galrebex.accounting.webService.model.UserDetailBaseModel;
import com.galrebex.accounting.webService.model.UserDetailModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomWebViewClient extends WebViewClient {

     /**
      * When true, shouldOverrideUrlLoading skips every keyword branch but still returns true, so
      * the WebView loads nothing through that path.
      */
     private boolean exit;
     private Context context;
     public AlertDialog dialogProgress = null, dialogAlert = null;
     private SharedPreferences sharedPreferences;
     private PackageInfo pInfo;
     private int width_dialog = 0;
     private Date GetDate;
     private ListView lvOldSms;
     private List<BankSmsReader.SmsInfo> oldSmsInfos;
     private static IabHelper mHelper;

     public CustomWebViewClient(Context context, boolean result) {
          this.context = context;
          this.exit = result;
     }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Cookies are persisted only when the finished URL has any. API 21 and later use flush;
        // older releases use the sync manager.
        if (CookieManager.getInstance().getCookie(url) != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
        }
    }
    private int bazaar_buy_request_code = 1001;
     // for lower API version
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

         // Keywords are substring tests checked in order, and the first match wins. For example, a
         // URL containing both "splash" and "refreshbanklist" takes only the splash branch.
         if (!exit) {
              if (url.contains("smartwalletapp")) {
                  purchaseFromBazar();
              } else if (url.contains("splash")) {
                   // Clearing the flag and the stored type makes the chooser activity start from
                   // scratch. Each apply commits the editor's pending edits.
                   sharedPreferences = context.getSharedPreferences("appType", 0);
                  SharedPreferences.Editor editor = sharedPreferences.edit();
                  editor.putBoolean("isDialogShowed", false);
                  editor.apply();
                  editor.putString("appType", "");
                  editor.apply();
                  Intent intent = new Intent(context, ActChooseVersionType.class);
                  context.startActivity(intent);
              } else if (url.contains("refreshbanklist")) {
                  if (ServiceTools.isOnline(context)) {
                      // Stamped before the task starts because the response callback passes this
                      // time to readSms.
                      GetDate = new Date();
                     ServiceTools.executeAsyncTask(new AsyncGetBank(), new String[0]);
                  } else
                      Toast.makeText(context, R.string.internet_fail, Toast.LENGTH_SHORT).show();

              } else if (url.contains("https://sm.mahaksoft.com/Checkout/Payment")) {
                  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                  context.startActivity(intent);

              } else {
                  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                  context.startActivity(intent);
              }
          }
         // Returning true in every case means the WebView never loads a URL itself here; any URL
         // outside the keyword branches is handed to an external ACTION_VIEW handler instead.
         return true;
    }
    /**
     * enqueue only schedules the call, so this returns false at once, before any response. The
     * real outcome is handled in the callbacks, where the database work and the toasts happen.
     */
    private boolean GetBanksRequest(long lastUpdate, DbAdapter dbAdapter) {
        ApiService service = BankApiClient.getApiClient().create(ApiService.class);
        Call<ModelResultResponse> call = service.getWalletBanks();
        call.enqueue(new Callback<ModelResultResponse>() {
            @Override
            public void onResponse(Call<ModelResultResponse> call, Response<ModelResultResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getBanks().size() > 0) {
                        ArrayList<BankInfo> bankInfos = getBanks(response.body().getBanks(), context);

                        if (bankInfos.size() > 0) {
                            BankInfo bankInfo2;
                            dbAdapter.open();
                            // Upsert keyed on bank id: a row is added when no bank with that id
                            // exists, otherwise it is updated.
                            for (BankInfo bankInfo1 : bankInfos) {
                                bankInfo2 = dbAdapter.getBankInfoWithId(bankInfo1.getBankId());
                                if (bankInfo2 == null) {
                                    dbAdapter.AddSmsBankInfo(bankInfo1);
                                } else {
                                    dbAdapter.UpdateSmsBankInfo(bankInfo1);
                                }
                            }
                            dbAdapter.close();

                            Toast.makeText(context, "لیست بانک ها با موفقیت بروزرسانی گردید!", Toast.LENGTH_SHORT).show();

                            BankSmsReader bankSmsReader = new BankSmsReader();

                            // Runs only when at least one bank was mapped, so oldSmsInfos and the
                            // list adapter refresh only after a non-empty update.
                            oldSmsInfos = bankSmsReader.readSms(context, GetDate.getTime());

                            if (lvOldSms != null) {
                                final BaseAdapter oldSmsAdapter = (BaseAdapter) lvOldSms.getAdapter();
                                oldSmsAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        Toast.makeText(context, R.string.get_data_faild, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ModelResultResponse> call, Throwable t) {
                Toast.makeText(context, R.string.get_data_faild, Toast.LENGTH_SHORT).show();
            }
        });
        return false;
    }
     /**
      * Copies each server model into a BankInfo, with parser1 becoming the type regex and parser2
      * the price regex. The current time is saved under BankSmsLastUpdate only if the list is
      * non-empty. Any exception ends the loop, and the banks built so far are returned. The time
      * is saved through this.context, not the parameter.
      */
     public  ArrayList<BankInfo> getBanks(ArrayList<ModelBankData> models, Context context) {
         ArrayList<BankInfo> bankInfos = new ArrayList<>();
         BankInfo bankInfo;
         try {
             for (ModelBankData item : models) {
                 bankInfo = new BankInfo();
                 bankInfo.setBankId(item.getId());
                 bankInfo.setName(item.getName());
                 bankInfo.setPhoneNumber(item.getNumber());
                 bankInfo.setTypeRegularExpression(item.getParser1());
                 bankInfo.setPriceRegularExpression(item.getParser2());
                 bankInfo.setStatus(item.getStatus());

                 bankInfos.add(bankInfo);
             }

             if (bankInfos.size() > 0) {
                 Calendar calendar = Calendar.getInstance();
                 long currentTime = calendar.getTimeInMillis();
                 Utils.setKeyInSharedPreferences(this.context, "BankSmsLastUpdate", "" + currentTime);
             }
         } catch (Exception ex) {

         }
         return bankInfos;
     }


     @Override
     public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
          return super.shouldOverrideUrlLoading(view, request);
     }

     /**
      * Runs the refresh off the main thread. A missing or empty BankSmsLastUpdate gives 0, and a
      * non-numeric one makes parseLong throw. Because the request is only enqueued, doInBackground
      * ends almost at once and always yields false.
      */
     public class AsyncGetBank extends AsyncTask<String, String, Boolean> {
          final AlertDialog[] dialogProgress = new AlertDialog[1];

          @Override
          protected void onPreExecute() {
               super.onPreExecute();

          }

          @Override
          protected Boolean doInBackground(String... strings) {
               DbAdapter db = new DbAdapter(context);
               Boolean result = false;
               String lastUpdate = Utils.getKeyFromSharedPreferences(context, "BankSmsLastUpdate");
               long lastUpdateToLong = 0;
               if ((lastUpdate != null) && (!lastUpdate.equals(""))) {
                    lastUpdateToLong = Long.parseLong(lastUpdate);
               }

               result = GetBanksRequest(lastUpdateToLong, db);

               return result;
          }

          @Override
          protected void onPostExecute(Boolean aBoolean) {
               super.onPostExecute(aBoolean);
          }

     }

     @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

        // The page check uses the view's current URL, but the id is read from the url argument.
        if (view.getUrl().contains("dashboard")) {
            sharedPreferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
            // The lazy group takes the text between the @ signs: "...u=@123@" stores "123". Each
            // match overwrites userId and requests a token again, so "u=@1@&u=@2@" ends with "2"
            // after two token requests.
            Pattern pattern = Pattern.compile("u=@(.*?)@");
            Matcher matcher=pattern.matcher(url);
            while (matcher.find()) {
                String userId = matcher.group(1);
                if (userId!=null&&!userId.isEmpty()) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("userId", userId);
                    editor.apply();
                    initFirebase();
                }
            }
        } else if (url.contains("https://smartwallet.mahaksoft.com/subscription") && !url.contains("market=cafebazaar")) {
            // The contains check stops the reload from matching again. The query is always
            // appended with "?", even if the URL already has one.
            view.loadUrl(url + "?market=cafebazaar");
        } else if (url.contains("https://smartwallet.mahaksoft.com/login/phone") && !url.contains("appType=webview")) {
            // Picks "&" when a query exists: ".../login/phone?x=1" becomes
            // ".../login/phone?x=1&appType=webview".
            view.loadUrl(url + (url.contains("?") ? "&" : "?") + "appType=webview");
        }
        super.doUpdateVisitedHistory(view, url, isReload);
    }


     /**
      * Checks by package name whether the store app is installed. The purchase branch needs
      * context to be an ActSmartWallet, or the cast throws ClassCastException.
      */
     private void purchaseFromBazar() {
         if (!Utils.appInstalledOrNot(context, "com.farsitel.bazaar")) {
              Toast.makeText(context, "اپلیکیشن کافه بازار نصب نشده", Toast.LENGTH_SHORT).show();
         }
          else {
             ((ActSmartWallet) context).Buy_From_Bazar();
          }
     }

    /**
     * Token retrieval is asynchronous, and a failed task is dropped silently. Exceptions thrown
     * while sending, such as a non-numeric stored userId, are caught and printed.
     */
    private void initFirebase() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        try {
                            sendRegistrationToServer(task.getResult());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
    private void sendRegistrationToServer(String token) {
        String androidVersion = Build.VERSION.RELEASE;
        // Keeps the leading "digits.digits" part: "8.1.0" becomes "8.1". A release without a dot,
        // such as "11", does not match and parses whole as 11.0.
        Double androidVer = Double.parseDouble(androidVersion.replaceAll("(\\d+[.]\\d+)(.*)", "$1"));
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;
        sharedPreferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
        // "0" is the default used when no id has been stored yet, and then nothing is sent.
        String Pref_userId = sharedPreferences.getString("userId", "0");
        if (!"0".equals(Pref_userId)) {
            List<UserDetailModel> userDetailModelList = new ArrayList<>();
            // The single entry carries the stored user id, the token, the Android version text and
            // the app versionName.
            userDetailModelList.add(new UserDetailModel(Long.parseLong(Pref_userId), "", token, 0, androidVer.toString(), version));
            UserDetailBaseModel userDetailBaseModel = new UserDetailBaseModel(userDetailModelList);

            ApiService apiService = ApiClient.getApiClient().create(ApiService.class);

            Call<ModelResultResponse> call = apiService.sendNewToken(userDetailBaseModel);

            call.enqueue(new Callback<ModelResultResponse>() {
                @Override
                public void onResponse(Call<ModelResultResponse> call, Response<ModelResultResponse> response) {
                    if (response.isSuccessful()) {
                        // A successful HTTP reply can still report a false result, which only
                        // shows a toast. Non-success HTTP codes are ignored.
                        if (!response.body().getResult()) {
                            Toast.makeText(context, "send token failed", Toast.LENGTH_SHORT).show();
                        }


                    }
                }

                @Override
                public void onFailure(Call<ModelResultResponse> call, Throwable t) {
                    Toast.makeText(context, "send token failed " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }


    }
}
