/*
 * Shows a login screen whose button opens Act_Conversation_Ticket; no credentials are read in this
 * code. onCreate locks orientation by device class, sets the layout, looks up the button in init
 * and attaches its click handler. Back or the home item finishes with a fade and slide transition.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.galrebex.accounting.conversation.Act_Conversation_Ticket;

public class Act_Login extends BaseActivity{
    private Button btnLogin;
    private Context mContext;
    private Activity mActivity;
    private int ModeDevice;
    private int ModeTablet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity is kept in these fields as both a Context and an Activity, so the anonymous
        // click listener can start the next screen from it.
        mContext = this;
        mActivity = this;
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.isTablet) == false) {

            if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            ModeDevice = MODE_PHONE;
        } else {

            ModeDevice = MODE_TABLET;

            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O)
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }
        }

        setContentView(R.layout.activity_act_login_ticket);

        // init must run after setContentView, since the button is found in that layout. It must
        // also run before the listener is set, which would otherwise hit a null btnLogin.
        init();

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newAct = new Intent(mContext, Act_Conversation_Ticket.class);
                startActivity(newAct);
            }
        });

    }
    private void init(){
        btnLogin = (Button)findViewById(R.id.btnLogin);
    }
    @Override
	public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.fade_in_from_back, R.anim.slide_out_bottom);

	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home){
            finish();
            overridePendingTransition(R.anim.fade_in_from_back, R.anim.slide_out_bottom);
        }
        // Returns true for every menu item, home or not, so no selection reaches the superclass.
        return true;
    }
}
