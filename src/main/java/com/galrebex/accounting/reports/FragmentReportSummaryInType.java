/*
 * Lists the individual accounts behind one summary row, chosen by the type code given to
 * setAll_Type, and opens an account's details on tap. The parent's onCreateView builds the list
 * view and database adapter and then calls this class's FillData. FillData filters accounts by
 * type, computes one amount per account and binds the two parallel lists to an adapter.
 * onCreateView here then shows the header with only its back controls, which pop the activity's
 * fragment sequence stack. setAll_Type must run before the view is created, because FillData reads
 * the type fields during creation.
 */
package com.galrebex.accounting.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentReportSummaryInType extends FragmentReportSummeryByAccount {
    /**
     * Type code as requested: 2 and 3 select accounts of type 2 with positive and negative
     * balances, and ACCOUNT_TYPE_Tashilat switches to remaining-installment totals.
     */
    private int All_Type;
    /**
     * Account type actually matched against each account. It equals All_Type, except that FillData
     * forces it to 2 when All_Type is 3, and the item click reads it again at tap time.
     */
    private int Real_Type ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent call already runs this class's FillData, so the list is filled before the
        // header is adjusted.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        vHeder.setVisibility(View.VISIBLE);
        vHeder.findViewById(R.id.layoutReportDate_tvHeder).setVisibility(View.GONE);
        vHeder.findViewById(R.id.layoutReportDate_ivDateForward).setVisibility(View.GONE);
        vHeder.findViewById(R.id.layoutReportDate_ivDateBack).setVisibility(View.GONE);

        vHeder.findViewById(R.id.layoutReportDate_ivBack).setOnClickListener(getOnBackListener());
        vHeder.findViewById(R.id.layoutReportDate_tvBack)
                .setOnClickListener(getOnBackListener());
        
        return v;
    }


    private View.OnClickListener getOnBackListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back only when an earlier fragment was pushed; with an empty stack the tap
                // does nothing.
                if (!mActivity.getSequentFragmentOpen().isEmpty())
                    mActivity.changeFragmentCurrentItem(mActivity.getSequentFragmentOpen().pop(), false);
            }
        };
    }

    // fill all account     all cach all bank
    @Override
    protected void FillData() {
        dba.open();
        List<Account> allAccount = dba.GetAllAccounts();
        // Accounts from GetAllTashilat join the same list, so one type filter covers both sources.
        allAccount.addAll(dba.GetAllTashilat());

        // sums and manage_accounts stay parallel: entry k of sums is the amount shown for account
        // k, and the click handler relies on that index.
        List<Long> sums=new ArrayList<>();
        List<Account> manage_accounts=new ArrayList<>();
        for (int i = 0; i < allAccount.size(); i++) {
            if (All_Type == 3)
                Real_Type = 2;
            if (allAccount.get(i).getType() == Real_Type) {
                long balance = dba.GetSumFromAccount(allAccount.get(i));
                // Zero balances are dropped in both branches; for example, balances 500, -200 and
                // 0 give one row (500) for code 2 and one row (-200) for code 3.
                if (All_Type == 2 || All_Type == 3) {
                    if (All_Type == 2) {
                        if (balance > 0) {
                            sums.add(balance);
                            manage_accounts.add(allAccount.get(i));
                        }
                    } else if (All_Type == 3) {
                        if (balance < 0) {
                            sums.add(balance);
                            manage_accounts.add(allAccount.get(i));
                        }
                    }
                } else if (All_Type == BaseActivity.ACCOUNT_TYPE_Tashilat) {
                    Transaction trans = dba.getRootSchedule(allAccount.get(i));
                    List<Transaction> t = dba.GetAllScheduledTransactionPages(trans.getId());
                    long tasviehNotInstallment = 0;
                    // sum of the installments that are not settled
                    long remaining = 0;
                    Collections.reverse(t);
                    for (int j=0;j<t.size();j++){
                        // Settled installments go into a separate total, and only unsettled ones
                        // add to remaining; for example, 1000 settled plus 1000 and 1000 unsettled
                        // gives 2000.
                        if (t.get(j).getSettlement() == BaseActivity.mTasvie) {
                            tasviehNotInstallment +=
                                    Long.valueOf(t.get(j).getAmount());
                        } else {
                            remaining += Long.valueOf(t.get(j).getAmount());
                        }
                    }
                    sums.add(remaining);
                    manage_accounts.add(allAccount.get(i));
                } else {
                    // Any other code lists every account of the matching type with its raw
                    // balance, including zero and negative balances.
                    sums.add(balance);
                    manage_accounts.add(allAccount.get(i));
                }
            }
        }
        dba.close();


        ShowAccountArrayAdapterInType adapter;
        // The installment view uses its own row layout, and all other codes share the account row
        // layout.
        if (All_Type == BaseActivity.ACCOUNT_TYPE_Tashilat)
            adapter = new ShowAccountArrayAdapterInType(mActivity, R.layout.lst_report_summary_tashilat,
                    manage_accounts, All_Type, sums);
        else
            adapter = new ShowAccountArrayAdapterInType(mActivity, R.layout.lst_report_summary_account,
                    manage_accounts, All_Type, sums);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Installment accounts open their schedule, which needs the root scheduled
                // transaction looked up at tap time; other accounts open their transaction list.
                // Both paths push 9 first so back can return here.
                if (Real_Type == BaseActivity.ACCOUNT_TYPE_Tashilat) {
                    dba.open();
                    Transaction RootScheduled = dba.getRootSchedule(manage_accounts.get(position));
                    dba.close();
                    mActivity.getSequentFragmentOpen().push(9);
                    mActivity.gotoScheduleFragment(manage_accounts.get(position).getId(), RootScheduled.getId());
                } else {
                    mActivity.getSequentFragmentOpen().push(9);
                    mActivity.gotoTransactionFragment(manage_accounts.get(position).getId());
                }
            }
        });
    }

    /**
     * Sets both fields to the same code; FillData may later change Real_Type.
     */
    public void setAll_Type(int all_Type) {
        All_Type = all_Type;
        Real_Type = all_Type;
    }

}
