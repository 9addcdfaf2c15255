/*
 * Keeps per-screen UI state in memory: the group and child position of an expanded list, an edit
 * flag, the last clicked transaction id and the name of the last popup opened. Each accessor first
 * calls initMainHasmapIfNeeded, which lazily builds one entry for each of the four screen keys. It
 * then resolves the host to a key: a String is used as is, and a TransactionListFragment is mapped
 * from the class of its activity. Setters write text into that screen's maps and getters parse it
 * back, returning a fixed fallback when no key is found. setDefaultHashmap resets one screen, and
 * because all state is static it is shared by every caller in the process.
 */
package com.galrebex.accounting.common;

import androidx.fragment.app.FragmentActivity;

import com.galrebex.accounting.Act_Budgetlist;
import com.galrebex.accounting.Act_Main;
import com.galrebex.accounting.Act_ScheduledTransaction;
import com.galrebex.accounting.Act_reports_Tablet;
import com.galrebex.accounting.fragment.TransactionListFragment;

import java.util.HashMap;

public class PositionManager {
    /**
     * Root of all state, mapping a screen key to that screen's outer map. The outer map holds the
     * last popup name and, under the expanded-list key, an inner map with the positions, edit flag
     * and last id. It stays null until initMainHasmapIfNeeded builds it and is never written to
     * storage.
     */
    public static HashMap<String, HashMap<String, Object>> Hashmap_Main_Tran;
    /**
     * The group, child, edit and last-id keys index the inner map, while the popup-host and
     * expanded-list keys index a screen's outer map. Every value put into the inner map is a
     * String, so each getter has to parse it back.
     */
    private static final String keyCurrentPositionGroup = "KeyPositionGroup";
    private static final String keyCurrentPositionChild = "KeyPositionChild";
    private static final String keyIsClickEdited = "KeyIsEdited";
    private static final String keyLastTransactionIdClicked = "KeyLastTranIdClicked";
    private static final String keylastPopupClickHost = "KeyLastPopupClickHost";
    private static final String keyTransactionExpandedList = "KeyTransactionExpandList";
    public static final String ClickAddScheduledTransaction="btnAddScheduledTransaction";
    public static final String ClickEditScheduledTransaction="btnEditScheduledTransaction";
    public static final String ClickAddBudget="btnAddBudget";
    public static final String ClickEditBudget="btnEditBudget";
    public static final String ClickEditAccount="btnEditAccount";
    public static final String ClickShowLocationTransaction="btnShowLocationTransaction";
    public static final String ClickShowTransactionPictures="btnShowTransactionPictures";
    public static final String ClickEditTransaction="btnEditTransaction";
    public final static String ClickBtnIncome = "btnIncome";
    public final static String ClickBtnOutCome = "btnOutCome";
    public final static String ClickBtnAddAccount = "btnAddAccount";
    public final static String ClickBtnExport = "btnExport";
    public final static String ClickBtnNotification = "btnNotification";
    public final static String ClickBtnTransfer = "btnTransfer";

    /**
     * The four screen keys. initMainHasmapIfNeeded creates an entry for each of them, so a String
     * host equal to one of them always finds its maps.
     */
    public final static String keyMain = "KeyMain";
    public final static String keyScheduleTransactions = "KeyScheduleTransaction";
    public final static String keyBudgets = "KeyBudget";
    public final static String keyReport = "KeyReport";


    /**
     * Stores the group position for the host's screen. Every accessor resolves the host the same
     * way: a String is the key itself, a TransactionListFragment is mapped from its activity's
     * class, and anything else yields no key, so this setter does nothing.
     */
    public static void setPositionGroupExpandList(Object host,int position) {

        // Has to run before the lookup below, because Hashmap_Main_Tran is null until the first
        // call.
        initMainHasmapIfNeeded();

        //find key
        String kh=null;

        // A String host must be one of the four keys or a key added through setDefaultHashmap. Any
        // other string has no entry, so the get below returns null and dereferencing it throws.
        if(String.class.isInstance(host)){
            kh=(String)host;
        }
        else if(TransactionListFragment.class.isInstance(host))
        {
            TransactionListFragment t=(TransactionListFragment)host;
            // getActivity returns null for a fragment that is not attached to an activity.
            // isInstance(null) is false in all four checks, so kh stays null and the call takes
            // the early return.
            FragmentActivity f=t.getActivity();
            // These are separate ifs, not else-ifs, so if an activity matched several of the
            // classes, the last match would decide the key.
            if(Act_Main.class.isInstance(f))
                kh=keyMain;
            if(Act_ScheduledTransaction.class.isInstance(f))
                kh=keyScheduleTransactions;
            if(Act_Budgetlist.class.isInstance(f))
                kh=keyBudgets;
            if(Act_reports_Tablet.class.isInstance(f))
                kh=keyReport;
        }
        if(kh==null)
            return;

        // This unchecked cast relies on initMainHasmapIfNeeded and setDefaultHashmap both storing
        // a String-to-String map under this key.
        HashMap<String, String> mapValue = (HashMap<String, String>) Hashmap_Main_Tran.get(kh).get(keyTransactionExpandedList);
        // The position is stored as text: 3 becomes "3", which getPositionGroupExpandList parses
        // back with Integer.valueOf.
        mapValue.put(keyCurrentPositionGroup,String.valueOf(position));
        // mapValue is the same object already held in the outer map, so this put stores that same
        // instance again. The change above is visible to readers either way.
        Hashmap_Main_Tran.get(kh).put(keyTransactionExpandedList,mapValue);
    }
    /**
     * Returns 0 when the host resolves to no key. A screen whose group position was never set
     * returns -1, its initial value.
     */
    public static int getPositionGroupExpandList(Object host){

        initMainHasmapIfNeeded();

        //find key
        String kh=null;
        if(String.class.isInstance(host)){
            kh=(String)host;
        }
        else if(TransactionListFragment.class.isInstance(host))
        {
            TransactionListFragment t=(TransactionListFragment)host;
            FragmentActivity f=t.getActivity();
            if(Act_Main.class.isInstance(f))
                kh=keyMain;
            if(Act_ScheduledTransaction.class.isInstance(f))
                kh=keyScheduleTransactions;
            if(Act_Budgetlist.class.isInstance(f))
                kh=keyBudgets;
            if(Act_reports_Tablet.class.isInstance(f))
                kh=keyReport;
        }

        if(kh==null)
            return 0;

        HashMap<String, String> mapValue = (HashMap<String, String>) Hashmap_Main_Tran.get(kh).get(keyTransactionExpandedList);
        // A missing entry gives 0. Otherwise the stored text is parsed, so "5" gives 5.
        if(mapValue.get(keyCurrentPositionGroup) != null)
            return Integer.valueOf(mapValue.get(keyCurrentPositionGroup));
        else
            return 0;
    }
    /**
     * Works like setPositionGroupExpandList but for the child position. It writes into the same
     * inner map, so a screen's group and child positions sit side by side and are set
     * independently.
     */
    public static void setPositionChildExpandList(Object host,int position) {

        initMainHasmapIfNeeded();
        //find key
        String kh=null;
        if(String.class.isInstance(host)){
            kh=(String)host;
        }
        else if(TransactionListFragment.class.isInstance(host))
        {
            TransactionListFragment t=(TransactionListFragment)host;
            FragmentActivity f=t.getActivity();
            if(Act_Main.class.isInstance(f))
                kh=keyMain;
            if(Act_ScheduledTransaction.class.isInstance(f))
                kh=keyScheduleTransactions;
            if(Act_Budgetlist.class.isInstance(f))
                kh=keyBudgets;
            if(Act_reports_Tablet.class.isInstance(f))
                kh=keyReport;
        }

        if(kh==null)
            return;

        HashMap<String, String> mapValue = (HashMap<String, String>) Hashmap_Main_Tran.get(kh).get(keyTransactionExpandedList);
        mapValue.put(keyCurrentPositionChild,String.valueOf(position));
        Hashmap_Main_Tran.get(kh).put(keyTransactionExpandedList,mapValue);

    }
    /**
     * Uses the same fallbacks as the group getter: 0 when the host resolves to no key, and -1
     * while the screen still holds its initial value.
     */
    public static int getPositionChildExpandList(Object host){

        initMainHasmapIfNeeded();
        //find key
        String kh=null;
        if(String.class.isInstance(host)){
            kh=(String)host;
        }
        else if(TransactionListFragment.class.isInstance(host))
        {
            TransactionListFragment t=(TransactionListFragment)host;
            FragmentActivity f=t.getActivity();
            if(Act_Main.class.isInstance(f))
                kh=keyMain;
            if(Act_ScheduledTransaction.class.isInstance(f))
                kh=keyScheduleTransactions;
            if(Act_Budgetlist.class.isInstance(f))
                kh=keyBudgets;
            if(Act_reports_Tablet.class.isInstance(f))
                kh=keyReport;
        }

        if(kh==null)
            return 0;


        HashMap<String, String> mapValue = (HashMap<String, String>) Hashmap_Main_Tran.get(kh).get(keyTransactionExpandedList);
        if(mapValue.get(keyCurrentPositionChild) != null)
            return Integer.valueOf(mapValue.get(keyCurrentPositionChild));
        else
            return 0;
    }

    /**
     * Records the name of the form whose popup was last opened on the host's screen. Unlike the
     * other setters, it writes into the outer per-screen map rather than the inner list map.
     */
    public static void setLastPopupClick(Object host,String nameOfForm){

        initMainHasmapIfNeeded();
        String kh=null;
        if(String.class.isInstance(host)){
            kh=(String)host;
        }
        else if(TransactionListFragment.class.isInstance(host))
        {
            TransactionListFragment t=(TransactionListFragment)host;
            FragmentActivity f=t.getActivity();
            if(Act_Main.class.isInstance(f))
                kh=keyMain;
            if(Act_ScheduledTransaction.class.isInstance(f))
                kh=keyScheduleTransactions;
            if(Act_Budgetlist.class.isInstance(f))
                kh=keyBudgets;
            if(Act_reports_Tablet.class.isInstance(f))
                kh=keyReport;
        }

        if(kh==null)
            return;

        HashMap<String,Object> mapValue = Hashmap_Main_Tran.get(kh);
        // Callers should pass a non-null name, because getLastPopupClick calls equals on the
        // stored value.
        mapValue.put(keylastPopupClickHost,nameOfForm);
        Hashmap_Main_Tran.put(kh,mapValue);
    }
    /**
     * The four-character string "null" means no popup recorded. It is the initial value, and it is
     * also what comes back when the host resolves to no key.
     */
    public static String getLastPopupClick(Object host){
        initMainHasmapIfNeeded();
        String kh=null;
        if(String.class.isInstance(host)){
            kh=(String)host;
        }
        else if(TransactionListFragment.class.isInstance(host))
        {
            TransactionListFragment t=(TransactionListFragment)host;
            FragmentActivity f=t.getActivity();
            if(Act_Main.class.isInstance(f))
                kh=keyMain;
            if(Act_ScheduledTransaction.class.isInstance(f))
                kh=keyScheduleTransactions;
            if(Act_Budgetlist.class.isInstance(f))
                kh=keyBudgets;
            if(Act_reports_Tablet.class.isInstance(f))
                kh=keyReport;
        }

        if(kh==null)
            return "null";


        String temp= (String) Hashmap_Main_Tran.get(kh).get(keylastPopupClickHost);

        // Any stored value other than "null" is returned here, and a stored "null" produces the
        // same string below, so in every case the result equals the stored value.
        if(!temp.equals("null"))
            return temp;

        return  "null";
    }


    /**
     * Stores the flag as text. String.valueOf gives "true" or "false", and a null Boolean gives
     * "null", which getIsClickEdit later reads as false.
     */
    public static void setIsClickEdit(Object host,Boolean isClickEdit) {
        initMainHasmapIfNeeded();
        //find key
        String kh=null;
        if(String.class.isInstance(host)){
            kh=(String)host;
        }
        else if(TransactionListFragment.class.isInstance(host))
        {
            TransactionListFragment t=(TransactionListFragment)host;
            FragmentActivity f=t.getActivity();
            if(Act_Main.class.isInstance(f))
                kh=keyMain;
            if(Act_ScheduledTransaction.class.isInstance(f))
                kh=keyScheduleTransactions;
            if(Act_Budgetlist.class.isInstance(f))
                kh=keyBudgets;
            if(Act_reports_Tablet.class.isInstance(f))
                kh=keyReport;
        }

        if(kh==null)
            return;

        HashMap<String, String> mapValue = (HashMap<String, String>) Hashmap_Main_Tran.get(kh).get(keyTransactionExpandedList);
        mapValue.put(keyIsClickEdited,String.valueOf(isClickEdit));
        Hashmap_Main_Tran.get(kh).put(keyTransactionExpandedList,mapValue);
    }
    /**
     * Returns false when the host resolves to no key, when the entry is missing, or when the
     * stored text is anything other than "true" ignoring case, as Boolean.valueOf(String) parses
     * it.
     */
    public static Boolean getIsClickEdit(Object host){
        initMainHasmapIfNeeded();
        String kh=null;
        if(String.class.isInstance(host)){
            kh=(String)host;
        }
        else if(TransactionListFragment.class.isInstance(host))
        {
            TransactionListFragment t=(TransactionListFragment)host;
            FragmentActivity f=t.getActivity();
            if(Act_Main.class.isInstance(f))
                kh=keyMain;
            if(Act_ScheduledTransaction.class.isInstance(f))
                kh=keyScheduleTransactions;
            if(Act_Budgetlist.class.isInstance(f))
                kh=keyBudgets;
            if(Act_reports_Tablet.class.isInstance(f))
                kh=keyReport;
        }

        if(kh==null)
            return false;


        HashMap<String, String> mapValue = (HashMap<String, String>) Hashmap_Main_Tran.get(kh).get(keyTransactionExpandedList);
        if(mapValue.get(keyIsClickEdited) != null)
            return Boolean.valueOf(mapValue.get(keyIsClickEdited));
        else
            return false;
    }


    /**
     * Stores the id as decimal text, so 42 becomes "42".
     */
    public static void setLastTransactionIdClicked(Object host,long id) {
        initMainHasmapIfNeeded();
        String kh=null;
        if(String.class.isInstance(host)){
            kh=(String)host;
        }
        else if(TransactionListFragment.class.isInstance(host))
        {
            TransactionListFragment t=(TransactionListFragment)host;
            FragmentActivity f=t.getActivity();
            if(Act_Main.class.isInstance(f))
                kh=keyMain;
            if(Act_ScheduledTransaction.class.isInstance(f))
                kh=keyScheduleTransactions;
            if(Act_Budgetlist.class.isInstance(f))
                kh=keyBudgets;
            if(Act_reports_Tablet.class.isInstance(f))
                kh=keyReport;
        }

        if(kh==null)
            return;

        HashMap<String, String> mapValue = (HashMap<String, String>) Hashmap_Main_Tran.get(kh).get(keyTransactionExpandedList);
        mapValue.put(keyLastTransactionIdClicked,String.valueOf(id));
        Hashmap_Main_Tran.get(kh).put(keyTransactionExpandedList,mapValue);
    }
    /**
     * Returns -2 both when the host resolves to no key and when nothing has been stored yet,
     * because -2 is the initial value. -1 comes only from an absent entry.
     */
    public static long getLastTransactionIdClicked(Object host){
        initMainHasmapIfNeeded();
        String kh=null;
        if(String.class.isInstance(host)){
            kh=(String)host;
        }
        else if(TransactionListFragment.class.isInstance(host))
        {
            TransactionListFragment t=(TransactionListFragment)host;
            FragmentActivity f=t.getActivity();
            if(Act_Main.class.isInstance(f))
                kh=keyMain;
            if(Act_ScheduledTransaction.class.isInstance(f))
                kh=keyScheduleTransactions;
            if(Act_Budgetlist.class.isInstance(f))
                kh=keyBudgets;
            if(Act_reports_Tablet.class.isInstance(f))
                kh=keyReport;
        }

        if(kh==null)
            return -2;


        HashMap<String, String> mapValue = (HashMap<String, String>) Hashmap_Main_Tran.get(kh).get(keyTransactionExpandedList);
        // Long.valueOf parses the decimal text written by setLastTransactionIdClicked.
        if(mapValue.get(keyLastTransactionIdClicked) != null)
            return Long.valueOf(mapValue.get(keyLastTransactionIdClicked));
        else
            return -1;
    }

    /**
     * Builds the whole structure once, on the first call from any accessor, and does nothing on
     * later calls.
     */
    public static void initMainHasmapIfNeeded(){
        if(Hashmap_Main_Tran!=null)
            return;

        // The root has to be assigned before setDefaultHashmap runs. That method calls back into
        // this one, and the non-null check above is what stops the recursion after one level.
        Hashmap_Main_Tran=new HashMap<>();
        HashMap<String,Object> mainRoot=new HashMap<>();
        HashMap<String, String> mapValue = new HashMap<>();

        // These are the values each getter returns for a screen before any setter has run for it:
        // -1 for both positions, false for the flag, -2 for the id and "null" for the popup name.
        mapValue.put(keyCurrentPositionChild,String.valueOf(-1));
        mapValue.put(keyCurrentPositionGroup,"-1");
        mapValue.put(keyIsClickEdited,"false");
        mapValue.put(keyLastTransactionIdClicked,"-2");
        mainRoot.put(keylastPopupClickHost,"null");
        mainRoot.put(keyTransactionExpandedList,mapValue);
        //add all position
        Hashmap_Main_Tran.put(keyMain,mainRoot);
        // Each of the other keys gets its own maps from setDefaultHashmap, so a value set through
        // one screen stays with that screen.
        setDefaultHashmap(keyScheduleTransactions);
        setDefaultHashmap(keyBudgets);
        setDefaultHashmap(keyReport);
    }

    /**
     * Replaces the screen's entry with freshly built maps holding the initial values. The other
     * keys keep their own maps.
     */
    public static void setDefaultHashmap(Object host){
         // On the very first call, this triggers initMainHasmapIfNeeded, which calls
         // setDefaultHashmap for three keys. Afterwards this call continues and replaces its own
         // key's entry with fresh maps.
         initMainHasmapIfNeeded();
         String key=null;
        // A String host here may be any string. That adds a new screen entry, which the accessors
        // can then use with the same string.
        if(String.class.isInstance(host)){
            key=(String)host;
        }
        else if(TransactionListFragment.class.isInstance(host))
        {
            TransactionListFragment t=(TransactionListFragment)host;
            FragmentActivity f=t.getActivity();
            if(Act_Main.class.isInstance(f))
                key=keyMain;
            if(Act_ScheduledTransaction.class.isInstance(f))
                key=keyScheduleTransactions;
            if(Act_Budgetlist.class.isInstance(f))
                key=keyBudgets;
            if(Act_reports_Tablet.class.isInstance(f))
                key=keyReport;
        }


        // New maps are created on every call, so the screen's earlier state, including its popup
        // name, is dropped, and no other key shares these objects.
        HashMap<String,Object> mainRoot=new HashMap<>();
        HashMap<String, String> mapValue = new HashMap<>();

        mapValue.put(keyCurrentPositionChild,String.valueOf(-1));
        mapValue.put(keyCurrentPositionGroup,"-1");
        mapValue.put(keyIsClickEdited,"false");
        mapValue.put(keyLastTransactionIdClicked,"-2");
        mainRoot.put(keylastPopupClickHost,"null");
        mainRoot.put(keyTransactionExpandedList,mapValue);
        // put replaces any existing entry for this key and leaves the other screens' entries
        // untouched.
        Hashmap_Main_Tran.put(key,mainRoot);
    }

}
