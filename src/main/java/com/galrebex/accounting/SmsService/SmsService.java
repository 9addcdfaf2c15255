/*
 * An IntentService whose worker step does nothing for any intent. Its only work is in onCreate,
 * which the system calls on the main thread, so the Handler created there posts to the main
 * looper; the other fields stay unset.
 */
package com.galrebex.accounting.SmsService;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.storage.DbAdapter;

public class SmsService extends IntentService {

    private Context mContext;
    private Transaction transaction;
    private Class cls;
    private DbAdapter db;
    private String Amount;
    private boolean IsDecimal;

    Handler mHandler;
    private boolean FirstTransaction = false;

    Handler printToast=null;
    //message type
    int SuccessAdd = 1, FailedAdd=2, LimitedAdd=3;
    
    public SmsService() {
        super("SmsService");
    }

    /**
     * The name argument is ignored, so both constructors give the worker thread the same name.
     */
    public SmsService(String name){
        super("SmsService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

}
