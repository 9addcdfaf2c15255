/*
 * Runs a keyword search over stored transactions, cheques, scheduled transactions, budgets,
 * categories, accounts, and backup and report file names, keeping each kind of result in its own
 * list. findPharse has to run first: it clears every list, stops there for an empty keyword, and
 * otherwise opens the database, runs each read step and closes it. The getters return the same
 * list objects the class refills, so the next findPharse call clears lists that callers still
 * hold.
 */
package com.galrebex.accounting.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.storage.DbAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint ("DefaultLocale")
public class Search
{
	private Context				mContext;
	private DbAdapter			db;
	private List<Object>		lstTran;
	private List<Object>		lstCheque;
	private List<Object>		lstScheduledTransaction;
	private List<Object>		lstBudget;
	private List<Object>		lstAccount;
	private List<Object>		lstCategory;
	private List<Object>		lstFilterFiles;
	private String				input_search	= "";
	// Both are static and so shared by every Search instance; readFiles reassigns files for each
	// folder and clears lstFilesArray before refilling it.
	private static File[]		files;
	private static List<String>	lstFilesArray	= new ArrayList<String>();
	
	public Search(Context c)
	{
		mContext = c;
		db = new DbAdapter(c);
		lstTran = new ArrayList<Object>();
		lstCheque = new ArrayList<Object>();
		lstScheduledTransaction = new ArrayList<Object>();
		lstBudget = new ArrayList<Object>();
		lstAccount = new ArrayList<Object>();
		lstCategory = new ArrayList<Object>();
		lstFilterFiles = new ArrayList<>();
	}
	
	public void findPharse(String keySearch)
	{
		input_search = keySearch;
		
		lstTran.clear();
		lstCheque.clear();
		lstScheduledTransaction.clear();
		lstBudget.clear();
		lstAccount.clear();
		lstCategory.clear();
		lstFilterFiles.clear();
		
		// An empty keyword leaves every list empty and never opens the database.
		if (keySearch.length() == 0) return;
		
		// The database stays open across all the read steps; readFiles runs in between but only
		// reads the file system.
		db.open();
		
		readTransaction();
		readCheque();
		readScheduledTransaction();
		readBudgets();
		readCategory();
		readFiles();
		readAccount();
		
		db.close();
	}
	
	private void readTransaction()
	{
		// Each read step copies typed results into an Object list so that all the getters share
		// one return type.
		List<Transaction> lisTran = db.SearchTransacion(input_search);
		for (Transaction obj : lisTran)
		{
			lstTran.add(obj);
		}
		
	}
	
	public List<Object> getTransaction()
	{
		return lstTran;
	}
	
	private void readCheque()
	{
		List<Transaction> LisCheque = db.SearchCheque(input_search);
		
		for (Transaction obj : LisCheque)
		{
			lstCheque.add(obj);
		}
	}
	
	public List<Object> getCheque()
	{
		
		return lstCheque;
	}
	
	private void readScheduledTransaction()
	{
		List<Transaction> LisScheduled = db.SearchScheduledTransaction(input_search);
		
		for (Transaction obj : LisScheduled)
		{
			lstScheduledTransaction.add(obj);
		}
	}
	
	public List<Object> getScheduledTransaction()
	{
		
		return lstScheduledTransaction;
	}
	
	private void readBudgets()
	{
		List<Budget> lisBudget = db.SearchBudgets(input_search);
		
		for (Budget obj : lisBudget)
		{
			lstBudget.add(obj);
		}
	}
	
	public List<Object> getBudgets()
	{
		return lstBudget;
	}
	
	private void readCategory()
	{
		List<Object> listin = db.SearchCategory(input_search);
		for (Object obj : listin)
		{
			lstCategory.add(obj);
		}
	}
	
	public List<Object> getCategory()
	{
		return lstCategory;
	}
	
	// Gathers .db and .bak names from the backup folder, .xls names from its Excel subfolder and
	// .pdf names from its Pdf subfolder, then keeps the names that contain the keyword, ignoring
	// case. For keyword "mar", "March.pdf" and "MARCH.bak" both match.
	private void readFiles()
	{
		String state = Environment.getExternalStorageState();
		//get database and backup file
		File folder = new File(Environment.getExternalStorageDirectory(), BaseActivity.GALREBEX_BACKUP);
		// The backup folder is created if it is missing before it is listed.
		if (!folder.exists()) folder.mkdirs();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			files = folder.listFiles();
		}
		
		lstFilesArray.clear();
		
		if (files != null)
			for (int i = 0; i < files.length; i++)
			{
				// The name is the last segment after splitting the path on '/', so "x/y/data.db"
				// gives "data.db".
				String[] split = files[i].toString().split("/");
				
				if (split[split.length - 1].endsWith(".db") || split[split.length - 1].endsWith(".bak"))
					lstFilesArray.add(split[split.length - 1]);
			}
		
		folder = new File(Environment.getExternalStorageDirectory(), BaseActivity.GALREBEX_BACKUP + "/Excel");
		// listFiles returns null for a missing folder, and the null check then skips that folder.
		files = folder.listFiles();
		
		if (files != null)
			for (int i = 0; i < files.length; i++)
			{
				String[] split = files[i].toString().split("/");
				
				if (split[split.length - 1].endsWith(".xls")) lstFilesArray.add(split[split.length - 1]);
			}
		//get pdf report file
		folder = new File(Environment.getExternalStorageDirectory(), BaseActivity.GALREBEX_BACKUP + "/Pdf");
		files = folder.listFiles();
		
		if (files != null)
			for (int i = 0; i < files.length; i++)
			{
				String[] split = files[i].toString().split("/");
				
				if (split[split.length - 1].endsWith(".pdf")) lstFilesArray.add(split[split.length - 1]);
			}
		
		for (int i = 0; i < lstFilesArray.size(); i++)
		{
			if (lstFilesArray.get(i).toLowerCase().contains(input_search.toLowerCase()))
			{
				lstFilterFiles.add(lstFilesArray.get(i));
			}
		}
	}
	
	public List<Object> getFiles()
	{
		return lstFilterFiles;
	}
	
	private void readAccount()
	{
		List<Account> lisAccount = db.SearchAccounts(input_search);
		for (Account obj : lisAccount)
		{
			lstAccount.add(obj);
		}
	}
	
	public List<Object> getAccount()
	{
		return lstAccount;
	}
}
