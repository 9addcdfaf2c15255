// Stand-in for the Google Drive backup sync screen: Google sign-in and Drive are not rebuilt here,
// so it syncs nothing, leaves the Drive status off and closes at once with a message.
package com.galrebex.accounting.helper;

import android.os.Bundle;
import android.widget.Toast;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;

public class syncGalrebexFolder extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, getString(R.string.str_message_error_connect), Toast.LENGTH_LONG).show();
        finish();
    }
}
