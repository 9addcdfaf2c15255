/*
 * Shows one tab of the accounts list in a drag-sortable list. The tab index picks which accounts
 * from a shared list appear: favourites, cash and bank, or persons. newInstance hands in the full
 * list, and onCreateView filters it into the tab's own list and binds a row adapter kept in one of
 * three static slots, so any instance can redraw every tab. Tapping a row records the chosen
 * account in Act_Main's static fields; on phones it opens the side drawer, and on tablets it
 * redraws all three adapters and notifies the hosting activity. Dragging a row renumbers the
 * stored positions of the tab's accounts, saves them through DbAdapter and rebuilds the adapter,
 * and tablet rows also offer a popup menu of account actions.
 */
package com.galrebex.accounting.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrebex.accounting.Act_Add_Account;
import com.galrebex.accounting.Act_Main;
import com.galrebex.accounting.Act_TransactionPictures;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.PositionManager;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.storage.DbAdapter;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.FullscreenPromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

public final class AccountsListFragment extends Fragment {

    /**
     * Bundle key under which mContent is written in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_CONTENT = "TestFragment:Content";
    /**
     * One adapter per tab, for positions 0, 1 and 2. They are static so onActivityResult and the
     * tablet click path can reach all three, and every onCreateView or drag on a tab replaces that
     * tab's slot.
     */
    public static ShowAccountsArrayAdapter adapter1, adapter2, adapter3;
    /**
     * Tab indices compared with Position in FilterList. onCreateView and the drop listener test
     * the literal values 0, 1 and 2 for the same tabs.
     */
    private static int TAB_ALL = 0;
    private static int TAB_CASH_AND_BANK = 1;
    private static int TAB_PERSON = 2;
    /**
     * Shared by all instances and overwritten by each newInstance call. It is compared with
     * BaseActivity.MODE_PHONE and MODE_TABLET to choose phone or tablet behaviour.
     */
    private static int ModeDevice = 1;
    /**
     * Row layout of the most recently tapped row, kept so the static UnSelected can clear its
     * selected state later.
     */
    private static LinearLayout llView;
    /**
     * Static, so it holds the activity of whichever instance ran onCreate last.
     */
    private static Context mContext;
    private static LinearLayout liner_show;
    private static LinearLayout LinerTablet;
    private static int fragmentposition;
    /**
     * Must be assigned by the caller before onCreateView runs, because that method and the row
     * click path read its pager without checking the field.
     */
    public MainFragment mainFragment;
    private DbAdapter db;
    /**
     * Full account list given to newInstance. FilterList reads it, and SortAccount writes new
     * positions back into it and re-sorts it.
     */
    private List<Account> accounts = new ArrayList<>();
    /**
     * This tab's accounts after filtering. The same list object is handed to the tab's adapter as
     * its backing list, so it is always cleared and refilled in place and never replaced.
     */
    private List<Account> _manage_accounts = new ArrayList<>();
    /**
     * Working copy of _manage_accounts on which SortAccount performs its swaps before copying the
     * result back.
     */
    private List<Account> temp_manage_accounts = new ArrayList<>();
    private List<Account> temp_accounts = new ArrayList<>();
    private List<Long> AccountsSum = new ArrayList<>();
    /**
     * Currency label appended after each formatted amount in the rows.
     */
    private String CurencyUnit = "";
    /**
     * Tab index of this instance: 0 for favourites, 1 for cash and bank, 2 for persons.
     */
    private int Position = 0;
    private String mContent = "???";
    /**
     * Context passed to newInstance. The row adapter uses it for resources and for dip-to-pixel
     * sizes.
     */
    public Context ctx;
    /**
     * Hosting activity, cast in onAttach and called after a tablet row tap.
     */
    private OnFragmentInteractionListener mListener;

    private MaterialTapTargetPrompt accountnew;

    /**
     * Sets the instance fields directly, and also writes the static ModeDevice and
     * fragmentposition, so the mode given in the latest call applies to every instance. Argument c
     * becomes the tab index in Position.
     */
    public static AccountsListFragment newInstance(Context ctx, int c, List<Account> accounts,
                                                   String CurencyUint, int mode) {
        AccountsListFragment f = new AccountsListFragment();
        f.Position = c;
        f.accounts = accounts;
        f.CurencyUnit = CurencyUint;
        f.ctx = ctx;
        ModeDevice = mode;
        fragmentposition = c;
        return f;
    }

    // selects the account returned in the result extras and highlights it
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Defaults used when the result lacks the matching extra. A search id left at -1 is the
        // condition that later allows the highlight animation.
        long ObjectID = -1;
        int typeIcon = -1;
        long SerachId = -1;
        boolean success = false;
        Bundle extras = data != null ? data.getExtras() : null;
        if (extras != null) {
            if (extras.containsKey("accountType")) {
                typeIcon = extras.getInt("accountType");
            }
            if (extras.containsKey("accountId"))
                ObjectID = extras.getLong("accountId");
            if (extras.containsKey(BaseActivity.__Key_Search_Id))
                SerachId = extras.getLong((BaseActivity.__Key_Search_Id));
            // Linear search for the returned account id in this tab's filtered list. The index is
            // only meaningful when success is set, so a miss becomes -1 below. Example: ids [4, 9,
            // 12] with accountId 9 give index 1, and the list scrolls to it.
            int IndexSearchId = 0;
            for (int index = 0; index < _manage_accounts.size(); index++) {
                if (_manage_accounts.get(index).getId() == ObjectID) {
                    IndexSearchId = index;
                    success = true;
                    break;
                }
            }
            if (success)
                listView.setSelection(IndexSearchId);
            else
                IndexSearchId = -1;
            if (IndexSearchId != -1) {
                final int finalIndexSearchId = IndexSearchId;
                final int finalTypeIcon = typeIcon;
                final long finalSerachId = SerachId;
                // Runs 400 ms after the scroll above. On tablets the row is then clicked in code
                // with a null view, which updates Act_Main and the adapters without touching a row
                // view.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ModeDevice == BaseActivity.MODE_TABLET)
                            onItemAccountListClick(null, finalIndexSearchId);
                        // The highlight plays only when no search id came back. accountType 1
                        // targets the static adapter of tab 1 and type 2 that of tab 2, whichever
                        // instance created it; tab 0 has no highlight branch.
                        if (finalSerachId == -1) {
                            if (finalTypeIcon == 1)
                                adapter2.setIndexAccountAnimation(finalIndexSearchId);
                            else if (finalTypeIcon == 2)
                                adapter3.setIndexAccountAnimation(finalIndexSearchId);
                        }
                    }
                }, 400);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // DbAdapter is opened and closed around each use in SortAccount and in the popup menu
        // actions.
        db = new DbAdapter(getActivity());

        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT))
            mContent = savedInstanceState.getString(KEY_CONTENT);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.list_drag_account, null);

        listView = (DragSortListView) view.findViewById(R.id.lstDragAccount);
        // Filtering must come before the adapter is built, because the adapter copies
        // _manage_accounts when it is constructed.
        FilterList(Position);
        // Each tab gets a fresh adapter over its filtered list, stored in its static slot, along
        // with the drop listener that reorders it.
        if (Position == 0) {
            adapter1 = new ShowAccountsArrayAdapter(getActivity(), R.layout.lst_accounts_row,
                    _manage_accounts);
            listView.setDropListener(onDrop);
            listView.setAdapter(adapter1);
        } else if (Position == 1) {
            adapter2 = new ShowAccountsArrayAdapter(getActivity(), R.layout.lst_accounts_row, _manage_accounts);
            listView.setDropListener(onDrop);
            listView.setAdapter(adapter2);
        } else if (Position == 2) {
            adapter3 = new ShowAccountsArrayAdapter(getActivity(), R.layout.lst_accounts_row,
                    _manage_accounts);
            listView.setDropListener(onDrop);
            listView.setAdapter(adapter3);
        }
        // The sum label is filled only while the pager shows page 1, using the total in
        // Act_Main.lngSumAccounts and the preferred currency unit. On any other page, or when the
        // pager is null, the label is cleared.
        if (mainFragment.getPager() != null && mainFragment.getPager().getCurrentItem() == 1) {
            MainFragment.tvSum.setText("مجموع نقد و بانک: " +
                    ServiceTools.GetMoneyFormat(String.valueOf(Act_Main.lngSumAccounts))
                    + " " + BaseActivity.getPrefCurrencyUnit());
        } else
            MainFragment.tvSum.setText("");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Remembered so UnSelected can clear this row's selection later.
                llView = (LinearLayout) arg1.findViewById(R.id.lstAccountRowLayout);
                onItemAccountListClick(arg1, arg2);
            }
        });

        // Scrolls to the account index last stored in Act_Main, which is shared by all tabs.
        listView.setSelection(Act_Main.PositionAccount);

        // show help tap target
        if (ModeDevice == BaseActivity.MODE_PHONE) {
            if (BaseActivity.SecondUseTime) {
                if (BaseActivity.getTapTargetFragmentAccount() != 1 &&
                        adapter1 != null && adapter1.getCount() > 0) {
                    BaseActivity.setTapTargetFragmentAccount(1);
                    presentShowcaseView(listView);
                }
            }
        } else {
            if (adapter1 != null && adapter1.getCount() > 0 &&
                    BaseActivity.SecondUseTime) {
                if (BaseActivity.getTapTargetFragmentAccountReportTablet() != 1) {
                    BaseActivity.setTapTargetFragmentAccountReportTablet(1);
                    presentShowcaseView(listView);
                }
            }
        }

        return view;
    }

    /**
     * Shows a full-screen tap-target prompt with a transparent rectangular focus over the given
     * view. Pressing the focus opens the left drawer on a phone, and on a tablet asks Act_Main to
     * present its button view.
     */
    private void presentShowcaseView(View targetView) {
        MaterialTapTargetPrompt.Builder builder1 = new MaterialTapTargetPrompt.Builder(getActivity())
                .setTarget(targetView)
                .setPrimaryText(R.string.str_ShowCase_Material_tile_NewTransaction)
                .setSecondaryText(R.string.str_ShowCase_Material_Content_NewTransaction)
                .setIdleAnimationEnabled(false)
                .setTextGravity(Gravity.TOP)
                .setPrimaryTextTypeface(BaseActivity.font_yekan)
                .setSecondaryTextTypeface(BaseActivity.font_yekan)
                .setFocalColour(getResources().getColor(android.R.color.transparent))
                .setPromptBackground(new FullscreenPromptBackground())
                .setBackgroundColour(getResources().getColor(R.color.materialShowCase_MskColor))
                .setPromptFocal(new RectanglePromptFocal())
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt materialTapTargetPrompt, int i) {
                        if (i == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {
                            if (ModeDevice == BaseActivity.MODE_PHONE)
                                MainFragment.mDrawerLayout.openDrawer(MainFragment.mDrawerLeft);
                            if (ModeDevice == BaseActivity.MODE_TABLET)
                                Act_Main.presentllButtonView();
                        }
                    }
                });
        builder1.show();
    }

    /**
     * Handles a click on an account row.
     *
     * @param select          clicked row view, or null. If not null its row layout is marked selected.
     * @param SelectedAccount index of the clicked account in the list.
     */
    public void onItemAccountListClick(View select, int SelectedAccount) {
        // The index is stored in Act_Main, and onCreateView scrolls back to it later. It must be
        // within _manage_accounts, since the next line reads it without a check.
        Act_Main.PositionAccount = SelectedAccount;
        int accountType = _manage_accounts.get(SelectedAccount).getType();
        // The button set Act_Main shows depends on the pager page. On page 0, accounts of type 2
        // get the pos2 set and all others the standard set; page 2 always gets the pos2 set, and
        // any other page the standard set.
        if (mainFragment.getPager().getCurrentItem() == 0) {
            if (accountType == 2) {
                Act_Main.ShowllButtonpos2(true);
                Act_Main.ShowllButton(false);
            } else {
                Act_Main.ShowllButtonpos2(false);
                Act_Main.ShowllButton(true);
            }
        } else if (mainFragment.getPager().getCurrentItem() == 2) {
            Act_Main.ShowllButtonpos2(true);
            Act_Main.ShowllButton(false);
        } else {
            Act_Main.ShowllButtonpos2(false);
            Act_Main.ShowllButton(true);
        }

        LinearLayout v = null;
        if (select != null) {
            v = (LinearLayout) select.findViewById(R.id.lstAccountRowLayout);
        }
        // On phones the tapped row is highlighted and the drawer menus switch to the person layout
        // for person accounts. The drawer then opens, and only after that is the account id
        // stored.
        if (ModeDevice == BaseActivity.MODE_PHONE) {
            if (v != null) v.setSelected(true);
            if (_manage_accounts.get(SelectedAccount).getType() == BaseActivity.ACCOUNT_TYPE_PERSON) {
                MainFragment.setMenuesType(true);
            } else {
                MainFragment.setMenuesType(false);
            }
            MainFragment.mDrawerLayout.openDrawer(MainFragment.mDrawerLeft);
            Act_Main.AccountId = _manage_accounts.get(SelectedAccount).getId();
        } else if (ModeDevice == BaseActivity.MODE_TABLET) {


            // On tablets no row view is touched. The id is stored and all three adapters are
            // redrawn, and getView marks as selected the row whose id equals Act_Main.AccountId.
            Act_Main.AccountId = _manage_accounts.get(SelectedAccount).getId();

            if (adapter1 != null) adapter1.notifyDataSetChanged();
            if (adapter2 != null) adapter2.notifyDataSetChanged();
            if (adapter3 != null) adapter3.notifyDataSetChanged();

            // The listener is null when no activity has been attached through onAttach.
            if (mListener != null) {
                mListener.onFragmentInteraction();
            }
        }
    }

    /**
     * Does nothing until some row has been tapped and its layout stored in llView.
     */
    public static void UnSelected() {
        if (llView != null) llView.setSelected(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }

    /**
     * Refills _manage_accounts in place from accounts, keeping their order, then copies it to
     * temp_manage_accounts so a later drag starts from the same order. Tab 1 keeps cash and bank
     * accounts, tab 2 keeps persons, and tab 0 keeps only accounts whose favourite flag is 1; any
     * other index leaves the list empty. Example: [cash A, favourite person B, bank C] gives [A,
     * C] for tab 1, and [B] for both tab 2 and tab 0.
     */
    public long FilterList(int Position) {
        long sumAccount = 0;
        _manage_accounts.clear();

        for (int i = 0; i < accounts.size(); i++) {
            if (Position == TAB_CASH_AND_BANK) {
                if (accounts.get(i).getType() == BaseActivity.ACCOUNT_TYPE_CASH ||
                        accounts.get(i).getType() == BaseActivity.ACCOUNT_TYPE_BANK) {
                    _manage_accounts.add(accounts.get(i));
                }
            } else if (Position == TAB_PERSON) {
                if (accounts.get(i).getType() == BaseActivity.ACCOUNT_TYPE_PERSON) {
                    _manage_accounts.add(accounts.get(i));
                }
            } else if (Position == TAB_ALL) {
                if (accounts.get(i).getFavorite() == 1) {
                    _manage_accounts.add(accounts.get(i));
                }
            }
        }
        temp_manage_accounts.clear();
        temp_manage_accounts.addAll(_manage_accounts);
        return sumAccount;
    }

    /**
     * Orders accounts by ascending position value. Equal positions compare as 0, and
     * Collections.sort is stable, so ties keep their existing order.
     */
    public class CustomComparator implements Comparator<Account> {
        @Override
        public int compare(Account o1, Account o2) {
            if (o1.getPosition() > o2.getPosition())
                return 1;
            else if (o1.getPosition() < o2.getPosition())
                return -1;
            else if (o1.getPosition() == o2.getPosition())
                return 0;
            return 0;
        }
    }

    /**
     * Moves the account at index from to index to by swapping neighbours one step at a time, and
     * each swap also trades the two position values. This way the slots keep their numbers while
     * accounts move through them. Example: [A(5), B(6), C(7)] with from 0 and to 2 becomes [B(5),
     * A(6), C(7)], then [B(5), C(6), A(7)]. Equal indices do nothing.
     */
    public void SortAccount(int from, int to) {
        if (from < to) {
            for (int index = from; index < to; index++) {
                Account cls = temp_manage_accounts.get(index);
                int tmpPosition0 = temp_manage_accounts.get(index).getPosition();
                int tmpPosition1 = temp_manage_accounts.get(index + 1).getPosition();
                temp_manage_accounts.set(index, temp_manage_accounts.get(index + 1));
                temp_manage_accounts.get(index).setPosition(tmpPosition0);
                temp_manage_accounts.set(index + 1, cls);
                temp_manage_accounts.get(index + 1).setPosition(tmpPosition1);
            }
            // Every account of the tab is written back, because each swap changed two position
            // values.
            db.open();
            for (int index = 0; index < temp_manage_accounts.size(); index++) {
                db.UpdateAccount(temp_manage_accounts.get(index));
            }
            db.close();

            // Refilled in place so the adapter keeps working on the same list object.
            _manage_accounts.clear();
            _manage_accounts.addAll(temp_manage_accounts);

            // Copies the new positions onto the matching accounts of the full list by id, then
            // re-sorts that list so its order follows the positions.
            for (int index = 0; index < temp_manage_accounts.size(); index++) {
                for (int index2 = 0; index2 < accounts.size(); index2++) {
                    if (accounts.get(index2).getId() == temp_manage_accounts.get(index).getId()) {
                        accounts.get(index2).setPosition(temp_manage_accounts.get(index).getPosition());
                    }
                }
            }

            Collections.sort(accounts, new CustomComparator());

            // A new adapter is built so its private copy of the list matches the new order, and
            // Act_Main is then asked to refresh.
            if (Position == 0) {
                adapter1 = new ShowAccountsArrayAdapter(getActivity(), R.layout.lst_accounts_row, _manage_accounts);
                listView.setDropListener(onDrop);
                listView.setAdapter(adapter1);
            } else if (Position == 1) {
                adapter2 = new ShowAccountsArrayAdapter(getActivity(), R.layout.lst_accounts_row, _manage_accounts);
                listView.setDropListener(onDrop);
                listView.setAdapter(adapter2);
            } else if (Position == 2) {
                adapter3 = new ShowAccountsArrayAdapter(getActivity(), R.layout.lst_accounts_row, _manage_accounts);
                listView.setDropListener(onDrop);
                listView.setAdapter(adapter3);
            }
            Act_Main.RefreshOnResume();
        } else if (from > to) {
            // Mirror of the branch above, moving the account toward lower indices. Example: from 2
            // to 0 on [A(5), B(6), C(7)] gives [A(5), C(6), B(7)], then [C(5), A(6), B(7)].
            for (int index = from; index > to; index--) {
                Account cls = temp_manage_accounts.get(index);
                int tmpPosition0 = temp_manage_accounts.get(index).getPosition();
                int tmpPosition1 = temp_manage_accounts.get(index - 1).getPosition();
                temp_manage_accounts.set(index, temp_manage_accounts.get(index - 1));
                temp_manage_accounts.get(index).setPosition(tmpPosition0);
                temp_manage_accounts.set(index - 1, cls);
                temp_manage_accounts.get(index - 1).setPosition(tmpPosition1);
            }
            db.open();
            for (int index = 0; index < temp_manage_accounts.size(); index++)
                db.UpdateAccount(temp_manage_accounts.get(index));
            db.close();

            _manage_accounts.clear();
            _manage_accounts.addAll(temp_manage_accounts);

            for (int index = 0; index < temp_manage_accounts.size(); index++) {
                for (int index2 = 0; index2 < accounts.size(); index2++) {
                    if (accounts.get(index2).getId() == temp_manage_accounts.get(index).getId()) {
                        accounts.get(index2).setPosition(temp_manage_accounts.get(index).getPosition());
                    }
                }
            }
            Collections.sort(accounts, new CustomComparator());

            if (Position == 0) {
                adapter1 = new ShowAccountsArrayAdapter(getActivity(), R.layout.lst_accounts_row, _manage_accounts);
                listView.setDropListener(onDrop);
                listView.setAdapter(adapter1);
            } else if (Position == 1) {
                adapter2 = new ShowAccountsArrayAdapter(getActivity(), R.layout.lst_accounts_row, _manage_accounts);
                listView.setDropListener(onDrop);
                listView.setAdapter(adapter2);
            } else if (Position == 2) {
                adapter3 = new ShowAccountsArrayAdapter(getActivity(), R.layout.lst_accounts_row, _manage_accounts);
                listView.setDropListener(onDrop);
                listView.setAdapter(adapter3);
            }
            Act_Main.RefreshOnResume();
        }
    }

    /**
     * Row adapter for account lists. The base ArrayAdapter holds the list passed in, while the
     * inner accounts field is a separate copy made at construction, and getView reads that copy;
     * add and remove update both.
     */
    private class ShowAccountsArrayAdapter extends ArrayAdapter<Account> {

        List<Account> accounts = new ArrayList<>();
        private final Activity context;
        private ListPopupWindow popupwindow;
        /**
         * Row position that should play the highlight animation on its next draw, or -1 for none.
         */
        private int indexAnimatio = -1;

        public ShowAccountsArrayAdapter(Activity context, int resource, List<Account> accounts) {
            super(context, resource, accounts);
            this.context = context;
            this.accounts.addAll(accounts);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated and its child views looked up only once; recycled rows get them
            // back from the tag. Text sizes in sp are also set only on inflation.
            if (convertView == null) {
                LayoutInflater inflater = AccountsListFragment.this.getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.lst_accounts_row, null);
                holder = new ViewHolder();
                holder.lstAccountRowLayout = (LinearLayout) convertView.findViewById(R.id.lstAccountRowLayout);
                holder.TitleLabel = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.AmountLabel = (TextView) convertView.findViewById(R.id.tvAmount);
                holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
                holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
                holder.imgType = (ImageView) convertView.findViewById(R.id.imgType);
                holder.drag_handle = (ImageView) convertView.findViewById(R.id.drag_handle);
                holder.imgMenu = (LinearLayout) convertView.findViewById(R.id.imgMenu);
                holder.btnMenu = (ImageView) convertView.findViewById(R.id.btnMenu);
                holder.TitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                holder.AmountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                holder.tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
                holder.tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                convertView.setTag(holder);

            } else
                holder = (ViewHolder) convertView.getTag();

            // Selection follows the stored account id only on tablets. A recycled row therefore
            // loses a stale highlight when its account is not the selected one.
            if (Act_Main.AccountId == accounts.get(position).getId()) {
                if (ModeDevice == BaseActivity.MODE_TABLET)
                    holder.lstAccountRowLayout.setSelected(true);
            } else {
                if (ModeDevice == BaseActivity.MODE_TABLET)
                    holder.lstAccountRowLayout.setSelected(false);
            }

            // The drag handle is visible only while Act_Main's sort mode is on.
            if (Act_Main.SortList)
                holder.drag_handle.setVisibility(View.VISIBLE);
            else
                holder.drag_handle.setVisibility(View.GONE);

            holder.TitleLabel.setText(accounts.get(position).getName());
            holder.tvDesc.setText(accounts.get(position).getDescription());
            long sum = accounts.get(position).getSum();
            holder.tvStatus.setText("");


            int type = accounts.get(position).getType();
            int TypeIcon = accounts.get(position).getTypeIcon();
            String strIcon = accounts.get(position).getIcon();

            // Type 0 shows the bank image, type 1 the money image and type 2 a people image. For
            // type 2 the sign of the sum picks the label and image, and the id-0 account keeps the
            // balance image. A negative sum is labelled Creditor and shown without its sign, so
            // -1500 appears as 1,500; a zero sum leaves the label empty.
            if (type == 0)
                holder.imgType.setImageResource(R.drawable.bank);
            else if (type == 1)
                holder.imgType.setImageResource(R.drawable.money);
            else if (type == 2) {
                if (accounts.get(position).getId() == 0) {
                    holder.imgType.setImageResource(R.drawable.ic_slidemenu_balance);
                } else {
                    holder.imgType.setImageResource(R.drawable.people);
                }
                if (sum < 0) {
                    holder.tvStatus.setText(getString(R.string.Creditor));
                    sum = sum * -1;

                    if (accounts.get(position).getId() == 0) {
                        holder.imgType.setImageResource(R.drawable.ic_slidemenu_balance);
                    } else
                        holder.imgType.setImageResource(R.drawable.img_debtor_user);
                } else if (sum > 0) {
                    holder.tvStatus.setText(getString(R.string.Debtor));

                    if (accounts.get(position).getId() == 0) {
                        holder.imgType.setImageResource(R.drawable.ic_slidemenu_balance);
                    } else
                        holder.imgType.setImageResource(R.drawable.img_creditor_user);
                }
            }
            // for show bank or icon
            if (TypeIcon == BaseActivity.ICON_TYPE_BANK) {
                if (!StringUtils.isEmpty(strIcon)) {
                    try {
                        int index = Integer.valueOf(strIcon);
                        ShowIcon(holder.imgType, R.array.banksIcon, index, TypeIcon);
                    } catch (Exception ex) {

                    }
                }

            } else if (TypeIcon == BaseActivity.ICON_TYPE_ICON) {
                try {
                    int Indexicon = Integer.valueOf(strIcon);
                    ShowIcon(holder.imgType, R.array.Icons, Indexicon, TypeIcon);
                } catch (Exception ex) {

                }
            } else if (TypeIcon == BaseActivity.ICON_TYPE_IMAGE) {
                if (ServiceTools.ExistFile(strIcon)) {
                    Bitmap DecodeImage = BitmapFactory.decodeFile(strIcon);
                    Bitmap bitmapRound = ServiceTools.RoundImage(DecodeImage);
                    if (bitmapRound != null) {
                        Drawable d = new BitmapDrawable(ctx.getResources(), bitmapRound);
                        d.setBounds(0, 0, ServiceTools.convertDipToPixels(ctx, 50), ServiceTools.convertDipToPixels(ctx, 50));
                        holder.imgType.setImageDrawable(d);
                    }
                }
            }


            // Every row's image is 50 dp square, with a right margin of 10 pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ServiceTools.convertDipToPixels(ctx, 50), ServiceTools.convertDipToPixels(ctx, 50));

            params.setMargins(0, 0, 10, 0);
            holder.imgType.setLayoutParams(params);

            // With Locale.US, %,d groups digits with commas, so 1234567 shows as "1,234,567"
            // followed by the currency unit.
            holder.AmountLabel.setText(String.format(Locale.US, "%,d", sum) + " " + CurencyUnit);

            // The animation plays once. The marked row resets indexAnimatio to -1 as its colour
            // change from white starts, so its next redraw uses the normal background.
            if (indexAnimatio != position)
                holder.lstAccountRowLayout.setBackgroundResource(R.drawable.lst_row_bg);
            else {
                indexAnimatio = -1;

                Utils.startAnimationChangeColor(holder.lstAccountRowLayout, Color.WHITE,
                        getContext().getResources().getColor(R.color.default_galrebex_color));
            }

            // Only tablet rows get a menu click handler; the row position is also stored in the
            // menu button's tag.
            if (ModeDevice == BaseActivity.MODE_TABLET) {
                holder.btnMenu.setTag(position);
                holder.imgMenu.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The row index is stored before the menu opens, the same way a row tap
                        // stores it.
                        Act_Main.PositionAccount = position;
                        ShowListMenu(v, holder.lstAccountRowLayout, accounts.get(position).getId());

                    }
                });
            }

            return convertView;
        }

        /**
         * Builds a five-item popup anchored on the menu view. The item order must match the icons
         * set by index in CustomMenuAdapter.Holder.Populate and the position checks in the click
         * handler below. The popup is shown, dismissed, given its background drawable, and shown
         * again.
         */
        private void ShowListMenu(final View anchorView, final View v, final Long accountId) {
            List<String> menuList = new ArrayList<>();
            menuList.add(getString(R.string.sm_edit));
            menuList.add(getString(R.string.AccountSync));
            menuList.add(getString(R.string.sm_delete));
            menuList.add(getString(R.string.sm_transactions_gallery));
            menuList.add(getString(R.string.archive_str));

            popupwindow = new ListPopupWindow(getActivity());
            CustomMenuAdapter adapter = new CustomMenuAdapter(getActivity(),
                    R.layout.item_custom_popup, menuList);
            popupwindow.setAdapter(adapter);
            popupwindow.setWidth(BaseActivity.getConstant_popupListMenu(getActivity()));
            popupwindow.setAnchorView(anchorView);
            Drawable drawable = getResources().getDrawable(R.drawable.popupmenu);
            popupwindow.show();
            popupwindow.dismiss();
            popupwindow.setBackgroundDrawable(drawable);
            popupwindow.show();

            popupwindow.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    // The menu closes at once, and the chosen action runs 1000 ms later on the row
                    // view v.
                    popupwindow.dismiss();

                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (position == 0) {

                                PositionManager.setLastPopupClick("KeyMain","btnEditAccount");

                                // edit SelectedAccount
                                int[] location = new int[2];
                                location[0] = ServiceTools.getRelativeLeft(v);
                                location[1] = ServiceTools.getRelativeTop(v);
                                HashMap<Integer, Integer> hashMapViewSelect = new HashMap<>();
                                hashMapViewSelect.put(1, location[0]);
                                hashMapViewSelect.put(2, location[1]);
                                hashMapViewSelect.put(3, v.getWidth());
                                hashMapViewSelect.put(4, v.getHeight());
                                Intent intent = new Intent(getActivity(), Act_Add_Account.class);
                                intent.putExtra(BaseActivity.__Key_Mode, Act_Main.Mode_Edit);
                                intent.putExtra(BaseActivity.__Key_Id, accountId);
                                intent.putExtra(BaseActivity.__Key_TRANSPARENT, true);
                                intent.putExtra(BaseActivity.__Key_First_popup_Activity, true);
                                intent.putExtra(BaseActivity.__Key_hashmap_custom_layout, hashMapViewSelect);
                                getActivity().startActivityForResult(intent, Act_Main.ADD_ACCOUNT_REQUEST_CODE);
                                getActivity().overridePendingTransition(R.anim.fade_in_from_back, R.anim.fade_out_to_back);
                            } else if (position == 1) {
                                // Sync reads the account and its sum from the database. Person
                                // accounts go to DialogPerson, and other types except Tashilat go
                                // to DialogBankCash; Tashilat accounts get no dialog. The database
                                // is closed after the dialog call returns.
                                db.open();
                                Account accInfo = db.GetAccount(accountId);
                                Long accSum = db.GetSumFromAccount(accInfo);
                                if (accInfo.getType() == BaseActivity.ACCOUNT_TYPE_PERSON) {
                                    mainFragment.DialogPerson(accSum, accountId);
                                } else if (accInfo.getType() != BaseActivity.ACCOUNT_TYPE_PERSON && accInfo.getType() != BaseActivity.ACCOUNT_TYPE_Tashilat) {
                                    mainFragment.DialogBankCash(accSum, accountId);
                                }
                                db.close();
                            } else if (position == 2) {
                                // Deletion, with any confirmation, is left to MainFragment.
                                mainFragment.DeleteAccount(accountId);
                            } else if (position == 3) {
                                // The gallery opens for this account id with the same transparent
                                // popup extras as the edit screen.
                                Intent intent = new Intent(getActivity(), Act_TransactionPictures.class);
                                intent.putExtra(BaseActivity.__Key_Account_Id_gallery, accountId);
                                intent.putExtra(BaseActivity.__Key_TRANSPARENT, true);
                                intent.putExtra(BaseActivity.__Key_First_popup_Activity, true);
                                getActivity().startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.fade_in_from_back, R.anim.fade_out_to_back);

                            } else if (position == 4) {
                                // Archive loads the account and hands it to MainFragment's archive
                                // dialog, keeping the database open during that call.
                                db.open();
                                Account accInfo = db.GetAccount(accountId);
                                mainFragment.DialogArchive(accInfo);
                                db.close();
                            }
                        }
                    }, 1000);
                }
            });
        }

        private class ViewHolder {
            public LinearLayout lstAccountRowLayout;
            public TextView TitleLabel;
            public TextView AmountLabel;
            public TextView tvStatus;
            public TextView tvDesc;
            public ImageView imgType;
            public ImageView drag_handle, btnMenu;
            public LinearLayout imgMenu;
        }

        @Override
        public void add(Account object) {
            accounts.add(object);
            super.add(object);
        }

        @Override
        public void remove(Account object) {
            accounts.remove(object);
            super.remove(object);
        }

        /**
         * Marks a row for the one-shot highlight and redraws the list so getView plays it.
         */
        public void setIndexAccountAnimation(int indexAccountAnimation) {
            this.indexAnimatio = indexAccountAnimation;
            notifyDataSetChanged();
        }
    }

    /**
     * Popup menu adapter that shows one label per item, with an icon chosen by the item's index.
     */
    private class CustomMenuAdapter extends ArrayAdapter<String> {

        List<String> array = new ArrayList<>();

        private CustomMenuAdapter(Activity context, int resource, List<String> array) {
            super(context, resource, array);
            this.array = array;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = getItem(position);
            Holder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_custom_popup, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else
                holder = (Holder) convertView.getTag();

            holder.Populate(item, position);

            return convertView;
        }

        class Holder {
            public TextView Label;
            public ImageView imgItem;

            /**
             * The app's typeface is applied once for each inflated menu item.
             */
            public Holder(View v) {
                imgItem = (ImageView) v.findViewById(R.id.imgItem);
                Label = (TextView) v.findViewById(R.id.tvLabel);
                Label.setTypeface(BaseActivity.font_yekan);
            }

            /**
             * Icons are chosen by item index 0 to 4, in the same order as the menu built in
             * ShowListMenu. Any other index keeps whatever image the recycled view last had.
             */
            public void Populate(String p, int position) {
                Label.setText(p);
                if (position == 0) {
                    imgItem.setImageResource(R.drawable.ic_slidemenu_edit);
                }
                if (position == 1) {
                    imgItem.setImageResource(R.drawable.ic_slidemenu_balance);
                }
                if (position == 2) {
                    imgItem.setImageResource(R.drawable.ic_slidemenu_delete);
                }
                if (position == 3) {
                    imgItem.setImageResource(R.drawable.ic_drawer_gallery);
                }
                if (position == 4) {
                    imgItem.setImageResource(R.drawable.archive_icon);
                }
            }
        }
    }

    /**
     * Drag-sort list for this tab, assigned in onCreateView. onActivityResult, SortAccount and the
     * row click path also read it.
     */
    public DragSortListView listView;

    /**
     * Runs when a drag ends. A drop on the same index does nothing. Otherwise the item is removed
     * from this tab's adapter and reinserted at the new index so the list updates at once, and
     * SortAccount then renumbers, saves and rebuilds the adapter.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                if (Position == 0) {
                    Account item = adapter1.getItem(from);
                    adapter1.remove(item);
                    adapter1.insert(item, to);
                    SortAccount(from, to);
                } else if (Position == 1) {
                    Account item = adapter2.getItem(from);
                    adapter2.remove(item);
                    adapter2.insert(item, to);
                    SortAccount(from, to);
                } else if (Position == 2) {
                    Account item = adapter3.getItem(from);
                    adapter3.remove(item);
                    adapter3.insert(item, to);
                    SortAccount(from, to);
                }
            }
        }
    };

    /**
     * Looks up the resource id at index icon in the given typed array and shows it. For the icon
     * type, the shown bitmap is then replaced by a rounded copy. Any exception, such as a missing
     * entry or a drawable that is not a BitmapDrawable, is swallowed. The return value is the
     * unrounded bitmap, or null if the failure came before it was read.
     */
    private Bitmap ShowIcon(ImageView imgKindAccount, int array, int icon, int type) {
        int resourceId = -1;
        Bitmap DecodeImage = null;
        try {
            TypedArray imgs = getResources().obtainTypedArray(array);
            resourceId = imgs.getResourceId(icon, -1);
            imgKindAccount.setImageResource(resourceId);
            BitmapDrawable drawable = (BitmapDrawable) imgKindAccount.getDrawable();
            DecodeImage = drawable.getBitmap();
            if (type == BaseActivity.ICON_TYPE_ICON) {
                Bitmap bitmapRound = ServiceTools.RoundImage(DecodeImage);
                imgKindAccount.setImageBitmap(bitmapRound);
            }
        } catch (Exception ex) {

        }
        return DecodeImage;
    }

    @Override
    public void onAttach(Activity activity) {
        // An activity that does not implement OnFragmentInteractionListener makes attachment fail
        // with a ClassCastException naming it. super.onAttach is called only for a non-null
        // activity.
        if (activity != null) {
            super.onAttach(activity);
            try {
                mListener = (OnFragmentInteractionListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Callback the host activity implements. It is called after a tablet row tap, once all three
     * adapters have been redrawn.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction();
    }

    private AccountsListFragment getFragment() {
        return this;
    }
}
