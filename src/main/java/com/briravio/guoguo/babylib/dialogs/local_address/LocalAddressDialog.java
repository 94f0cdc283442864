/*
 * Shows a dialog pinned to the bottom of the screen with three linked wheels for choosing a
 * province, a city and a district from the bundled province.json asset. onCreate sets up the
 * window and views, loads the data, and then fills the province wheel, which in turn fills the
 * city and district wheels. loadData flattens the parsed tree into parallel nested lists that
 * share the indices provinceIndex, cityIndex and districtIndex, and the change listener keeps
 * those indices in step with the wheels. Any click on a wired button dismisses the dialog, and the
 * complete button first reports the three names.
 */
package com.briravio.guoguo.babylib.dialogs.local_address;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.briravio.guoguo.babylib.widgets.wheel.WheelTextAdapter;
import com.briravio.guoguo.babylib.widgets.wheel.WheelView;
import com.briravio.guoguo.babylib.widgets.wheel.listener.OnWheelChangedListener;
import com.briravio.guoguo.babylib.widgets.wheel.listener.OnWheelScrollListener;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.resources.util.AssetReader;
import app.resources.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LocalAddressDialog extends AlertDialog implements View.OnClickListener {
	private ArrayList<Province> provinces;
	/**
	 * cities.get(p) holds the city names of provinces.get(p), and districts.get(p).get(c) holds
	 * that city's district names, both in the order of the JSON.
	 */
	private ArrayList<ArrayList<String>> cities;
	private ArrayList<ArrayList<ArrayList<String>>> districts;
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView districtWheel;
	private Context context;
	private OnAddressSelectedListener listener;

	/**
	 * Wheel positions mirror these indices; when a higher wheel moves, onChanged resets the
	 * indices below it to 0.
	 */
	private int provinceIndex;
	private int cityIndex;
	private int districtIndex;

	protected LocalAddressDialog() {
		super(null);
	}

	/**
	 * Cities whose district list is null or empty get one "" entry, so districts[p][c] is never
	 * empty and index 0 always resolves, to a blank district, in setupDistrictWheel and onClick.
	 */
	private void loadData() {
		provinces = parseProvinces(new AssetReader().read(context, "province.json"));
		for (int i = 0; i < provinces.size(); i++) {
			ArrayList<String> city = new ArrayList<String>();
			ArrayList<ArrayList<String>> district = new ArrayList<ArrayList<String>>();
			for (int j = 0; j < provinces.get(i).getCities().size(); j++) {
				city.add(provinces.get(i).getCities().get(j).getName());
				ArrayList<String> ar = new ArrayList<String>();
				if (provinces.get(i).getCities().get(j).getDistricts() != null
						&& provinces.get(i).getCities().get(j).getDistricts()
								.size() != 0) {
					ar.addAll(provinces.get(i).getCities().get(j).getDistricts());
				} else {
					ar.add("");
				}
				district.add(ar);
			}
			// Lists are appended in province order, so cities and districts line up index for
			// index with provinces.
			cities.add(city);
			districts.add(district);
		}
	}

	private void initViews() {
		findViewById(ViewIds.tvComplete).setOnClickListener(this);
		findViewById(ViewIds.tvCancel).setOnClickListener(this);
		provinceWheel = (WheelView) findViewById(ViewIds.wheelViewProvince);
		cityWheel = (WheelView) findViewById(ViewIds.wheelViewCity);
		districtWheel = (WheelView) findViewById(ViewIds.wheelViewDistrict);
		// The context is cast to Activity, so the dialog must be built with an Activity. Each
		// wheel gets a third of the screen height; for example, 1920 px gives 640 px.
		DisplayMetrics dm = StringUtil.getDisplayMetrics((Activity)context);
		provinceWheel.setHeight(dm.heightPixels /3);
		cityWheel.setHeight(dm.heightPixels /3);
		districtWheel.setHeight(dm.heightPixels /3);
		bindWheelListeners();
	}
	

	/**
	 * All three wheels share one scroll listener and one change listener, and the change listener
	 * tells them apart by reference.
	 */
	private void bindWheelListeners() {
		provinceWheel.addScrollingListener(wheelScrollListener);
		cityWheel.addScrollingListener(wheelScrollListener);
		districtWheel.addScrollingListener(wheelScrollListener);
		provinceWheel.addChangingListener(wheelChangedListener);
		cityWheel.addChangingListener(wheelChangedListener);
		districtWheel.addChangingListener(wheelChangedListener);
	}

	/**
	 * Out-of-range indexes and a null list both yield "" or a count of 0, so the wheel never
	 * indexes past the list.
	 */
	private class StringWheelAdapter extends WheelTextAdapter {
		private List<String> items;
		public StringWheelAdapter(Context context, List<String> items) {
			super(context);
			this.items = items;
		}
		@Override
		public int getItemsCount() {
			if (items == null) {
				return 0;
			}
			return items.size();
		}
		@Override
		public CharSequence getItemText(int index) {
			int items = getItemsCount();
			if (index >= 0 && index < items) {
				return this.items.get(index);
			}
			return "";
		}
	}

	/**
	 * Works like StringWheelAdapter but shows each Province's name.
	 */
	private class ProvinceWheelAdapter extends WheelTextAdapter {

		private List<Province> provinces;

		public ProvinceWheelAdapter(Context context, List<Province> provinces) {
			super(context);
			this.provinces = provinces;
		}

		@Override
		public int getItemsCount() {
			if (provinces == null) {
				return 0;
			}
			return provinces.size();
		}

		@Override
		public CharSequence getItemText(int index) {
			int items = getItemsCount();
			if (index >= 0 && index < items) {
				return provinces.get(index).getName();
			}
			return "";
		}
	}

	/**
	 * cityIndex is reset before setupDistrictWheel runs, because that method reads
	 * districts[provinceIndex][cityIndex]; an index left over from another province could fall
	 * outside the new city list.
	 */
	private void setupCityWheel() {
		WheelTextAdapter adapter = new StringWheelAdapter(context, cities.get(provinceIndex));
		adapter.setItemResource(LayoutIds.wheel_text_item);
		cityWheel.setViewAdapter(adapter);
		cityIndex = 0;
		cityWheel.setCyclic(false);
		cityWheel.setCurrentItem(0);
		setupDistrictWheel();
	}

	private void setupDistrictWheel() {
		WheelTextAdapter districtAdapter = new StringWheelAdapter(context,
				districts.get(provinceIndex).get(cityIndex));
		districtAdapter.setItemResource(LayoutIds.wheel_text_item);
		districtWheel.setViewAdapter(districtAdapter);
		districtWheel.setCyclic(false);
		districtWheel.setCurrentItem(0);
	}

	/**
	 * provinceIndex must be 0 before setupCityWheel reads cities.get(provinceIndex). The parsed
	 * data must therefore hold at least one province.
	 */
	private void setupProvinceWheel() {
		WheelTextAdapter adapter = new ProvinceWheelAdapter(context, provinces);
		adapter.setItemResource(LayoutIds.wheel_text_item);
		provinceWheel.setViewAdapter(adapter);
		provinceWheel.setCyclic(false);
		provinceWheel.setCurrentItem(0);
		provinceIndex = 0;
		setupCityWheel();
	}

	private OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
		}
	};

	/**
	 * Moving the province wheel rebuilds the city adapter and the district adapter from city 0.
	 * Moving the city wheel rebuilds only the districts, and moving the district wheel only
	 * records the new index. For example, turning the province wheel from 0 to 2 shows
	 * cities.get(2) and districts.get(2).get(0).
	 */
	private OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (wheel == provinceWheel) {
				// This is reset before the districts lookup below, which uses cityIndex.
				cityIndex = 0;
				provinceIndex = newValue;
				WheelTextAdapter adapter = new StringWheelAdapter(context,
						cities.get(provinceIndex));
				adapter.setItemResource(LayoutIds.wheel_text_item);
				cityWheel.setViewAdapter(adapter);
				cityWheel.setCurrentItem(cityIndex);
				provinceIndex = newValue;
				districtIndex = 0;
				WheelTextAdapter districtAdapter = new StringWheelAdapter(context,
						districts.get(provinceIndex).get(cityIndex));
				districtAdapter.setItemResource(LayoutIds.wheel_text_item);
				districtWheel.setViewAdapter(districtAdapter);
				districtWheel.setCurrentItem(districtIndex);
			} else if (wheel == cityWheel) {
				cityIndex = newValue;
				districtIndex = 0;
				WheelTextAdapter adapter = new StringWheelAdapter(context,
						districts.get(provinceIndex).get(cityIndex));
				adapter.setItemResource(LayoutIds.wheel_text_item);
				districtWheel.setViewAdapter(adapter);
				districtWheel.setCurrentItem(districtIndex);
			} else if (wheel == districtWheel) {
				districtIndex = newValue;
			}
		}
	};

	/**
	 * Receives the chosen names, with any null replaced by "".
	 */
	public interface OnAddressSelectedListener {
		public void onAddressSelected(String province, String city, String district);
	}

	/**
	 * The lists stay empty until onCreate calls loadData.
	 */
	public LocalAddressDialog(Context context) {
		super(context, 0);
		this.context = context;
		provinces = new ArrayList<Province>();
		cities = new ArrayList<ArrayList<String>>();
		districts = new ArrayList<ArrayList<ArrayList<String>>>();
	}


	/**
	 * Gson maps each array element to a Province by the keys "a" and "b". Any exception, such as a
	 * malformed string or a non-object element, is printed, and the provinces parsed so far are
	 * returned, so the list can be partial or empty.
	 */
	public ArrayList<Province> parseProvinces(String json) {
		ArrayList<Province> provinces = new ArrayList<Province>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			Gson gson = new Gson();
			for (int i = 0; i < jsonArray.length(); i++) {
				provinces.add(gson.fromJson(jsonArray.optJSONObject(i)
						.toString(), Province.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return provinces;
	}

	public void onClick(View v) {
		if (v.getId() == ViewIds.tvComplete) {
			String province = provinces.get(provinceIndex).getName();
			// The same provinceIndex selects the row in cities and districts, which loadData built
			// in parallel.
			String city = cities.get(provinceIndex).get(cityIndex);
			String district = districts.get(provinceIndex).get(cityIndex).get(districtIndex);
			if (listener != null) {
				listener.onAddressSelected(province == null ? "" : province, city == null ? "" : city,
						district == null ? "" : district);
			}
		}
		// This also runs for the cancel button, so cancelling closes the dialog without calling
		// the listener.
		dismiss();
	}

	/**
	 * The order matters: the layout must be set before initViews can find the wheels, and loadData
	 * must fill the lists before setupProvinceWheel builds adapters from them. The window spans
	 * the full width at the bottom, with 20 px of side padding.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.getDecorView().setPadding(20, 0, 20, 0);
		window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		setContentView(LayoutIds.dialog_local_address);
		initViews();
		loadData();
		setupProvinceWheel();
	}
	
}
