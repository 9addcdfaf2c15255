package com.galrebex.accounting.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.reports.ReportUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-step state-then-city picker. Rows of CityList hold city code, state code and name at indexes
 * 0, 1 and 2; rows of StatesList hold state code and name at 0 and 1. The constructor fills both
 * before any method reads them.
 */
public abstract class PopupCityChooser  {
	private Context mContext;
	private String[][] CityList;
	private String[][] StatesList;
	private int ModeDevice;
	private int width_dialog;

	public PopupCityChooser(Context context, int modedevice,int width_dialog){
		mContext=context;
		ModeDevice=modedevice;
		this.width_dialog=width_dialog;
		setCityAndStateList();
	}

	/**
	 * Returns "State > City", or "" when no city has this code or its state code has no row.
	 */
	public String getStringCityName(int CityCode){
		String State_Name,City_Name="";
		int State_Code;
		for (int i = 0; i < CityList.length; i++) {
			State_Code= Integer.valueOf(CityList[i][1]);
			City_Name=String.valueOf(CityList[i][2]);

			if(Integer.valueOf(CityList[i][0])==CityCode){
				for (int j = 0; j < StatesList.length; j++) {
					if(Integer.parseInt(StatesList[j][0])==State_Code){
						State_Name=StatesList[j][1];
						return State_Name+" > "+City_Name;
					}
				}
			}
		}
		return "";
	}

	public void showPopupChooseCity(){
		// One-element arrays let the anonymous listener change these values; -1 means no state
		// picked yet.
		final int[] ChoosenState = {-1};
		AlertDialog.Builder lstCityBuilder=new AlertDialog.Builder(mContext,android.R.style.Theme_Holo_Light_Dialog);
		LinearLayout layout_city=new LinearLayout(mContext);
		layout_city.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		layout_city.setOrientation(LinearLayout.VERTICAL);

		final ListView lstSelectCity= new ListView(mContext);
		lstSelectCity.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		layout_city.addView(lstSelectCity);

		lstCityBuilder.setView(layout_city);

		lstSelectCity.setBackgroundColor(Color.WHITE);
		lstSelectCity.setDividerHeight(ReportUtils.dpToPX(mContext, 1));
		lstSelectCity.setDivider(new ColorDrawable(Color.GRAY));
		lstSelectCity.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lstSelectCity.setPadding(5, 5, 5, 5);

		final String[] statesNameList = getStatesNameList();
		lstSelectCity.setAdapter(new ArrayAdapter(mContext,R.layout.simple_spinner_item,statesNameList));

		final String[] StateName = {""};
		final String[][] cityNameListWithCityList = {null};

		final AlertDialog alert = lstCityBuilder.create();
		alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		// First click picks a state and lists its cities; the second click picks the city.
		lstSelectCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if(ChoosenState[0] == -1){
					StateName[0] = statesNameList[position];
					// Takes the state code to be list position + 1, so StatesList must be ordered
					// by codes 1, 2, 3 and so on. Position 0 reads code 1.
					cityNameListWithCityList[0] = getCityListWithStateid(position+1);
					ArrayAdapter adapter = new ArrayAdapter(mContext,R.layout.simple_spinner_item, cityNameListWithCityList[0]);
					lstSelectCity.setAdapter(adapter);
					ChoosenState[0] = position;
				}
				else{
					if(cityNameListWithCityList[0] != null){
						String meghdareintekhab=cityNameListWithCityList[0][position];
						// Uses the same position + 1 mapping as the state click.
						int CityCode=getCityCodeListWithCityList(ChoosenState[0] +1,meghdareintekhab);
						OnChooseCity(StateName[0],meghdareintekhab,CityCode);
						alert.cancel();
					}
				}
			}
		});

		alert.show();
		// Tablets get a fixed size: the constructor's width and 650dp tall. It is set after show()
		// so the shown window uses it.
		if(ModeDevice == BaseActivity.MODE_TABLET)
			alert.getWindow().setLayout(width_dialog, ReportUtils.dpToPX(mContext, 650));
	}

	private String[] getStatesNameList(){
		ArrayList<String> states = new ArrayList<String>();
		for (int i = 0; i < StatesList.length; i++) {
			states.add(StatesList[i][1]);
		}

		String[] array = new String[states.size()];
		states.toArray(array);
		return array;
	}

	private String[] getCityListWithStateid(int StateId){
		int index_cityList_group=0;
		List<String> cityNameWithStateIdList = new ArrayList<String>();
		for (int i = 0; i < CityList.length; i++) {
			index_cityList_group=Integer.valueOf(CityList[i][1]);
			if(index_cityList_group==StateId){
				cityNameWithStateIdList.add(CityList[i][2]);
			}
		}
		return cityNameWithStateIdList.toArray(new String[cityNameWithStateIdList.size()]);
	}
	private String[] getCityNameListWithCityList(String[][]cityList){
		ArrayList<String> cities = new ArrayList<String>();
		for (int j = 0; j < cityList.length; j++) {
			cities.add(cityList[j][2]);
		}

		String[] array = new String[cities.size()];
		cities.toArray(array);
		return  array;
	}

	/**
	 * Returns 0 when nothing matches. The loop does not stop early, so if a state has two cities
	 * with the same name, the last row wins.
	 */
	private int getCityCodeListWithCityList(int StateCode, String SCity){
		int State_Code,CityCode = 0;
		String City_Name="";
		for (int i = 0; i < CityList.length; i++) {
			State_Code= Integer.valueOf(CityList[i][1]);
			City_Name=String.valueOf(CityList[i][2]);
			if(State_Code==(StateCode) && City_Name.equals(SCity)){
				CityCode=Integer.valueOf(CityList[i][0]);
			}
		}
		return CityCode;
	}
}
