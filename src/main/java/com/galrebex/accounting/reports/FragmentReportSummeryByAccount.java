/*
 * Shows four balance totals grouped by account kind and opens the per-account breakdown for a
 * tapped row. onCreateView inflates the layout, hides the header, creates the database adapter and
 * calls FillData, which subclasses override to list other data in the same view. FillData sums
 * each account's balance into fixed slots that pair with the AccountTypesForReport labels.
 */
package com.galrebex.accounting.reports;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galrebex.accounting.Act_reports_Tablet;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentReportSummeryByAccount extends Fragment {
    protected ListView listView;
    protected Act_reports_Tablet mActivity;
    protected DbAdapter dba;
    private long[] sums_by_types;
    protected View vHeder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an Act_reports_Tablet; any other activity makes this cast throw.
        mActivity = (Act_reports_Tablet) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_report_summary_account, container, false);

        vHeder = v.findViewById(R.id.fragmentReportSummaryAccount_llHeder);
        vHeder.setVisibility(View.GONE);

        listView = v.findViewById(R.id.fragmentReportSummaryAccount_lvList);

        dba = new DbAdapter(mActivity);
        // Runs after listView and dba are set, because FillData and its overrides use both.
        FillData();

        return v;
    }

    protected void FillData() {
        String[] AccountTypes = getResources().getStringArray(R.array.AccountTypesForReport);

        dba.open();
        List<Account> allAccount = dba.GetAllAccounts();

        // Slots are 0 bank, 1 cash, 2 positive person balances and 3 negative person balances;
        // other types and zero person balances are not counted. For example, person balances 500,
        // -200 and 300 give slot 2 = 800 and slot 3 = -200.
        sums_by_types = new long[4];
        List<Long> sums = new ArrayList<Long>();
        for (int i = 0; i < allAccount.size(); i++) {
            sums.add(dba.GetSumFromAccount(allAccount.get(i)));
        }

        for (int i = 0; i < allAccount.size(); i++) {
            if (allAccount.get(i).getType() == BaseActivity.ACCOUNT_TYPE_BANK) {
                sums_by_types[0] += sums.get(i);
            } else if (allAccount.get(i).getType() == BaseActivity.ACCOUNT_TYPE_CASH) {
                sums_by_types[1] += sums.get(i);
            } else if (allAccount.get(i).getType() == BaseActivity.ACCOUNT_TYPE_PERSON) {
                if (sums.get(i) > 0)
                    sums_by_types[2] += sums.get(i);// andookhti
                if (sums.get(i) < 0)
                    sums_by_types[3] += sums.get(i);// bedehi
            }
        }
        dba.close();

        ShowAccountsArrayAdapter adapter = new ShowAccountsArrayAdapter(mActivity, R.layout.lst_report_summary_account, AccountTypes, sums_by_types);
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Pushes 8 so the next fragment's back control can return here; the row position
                // is passed on as the slot index.
                mActivity.getSequentFragmentOpen().push(8);
                mActivity.gotoSummaryAccountInType(position, true);
            }
        });
    }
}
