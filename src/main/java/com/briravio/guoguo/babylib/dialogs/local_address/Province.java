/*
 * Gson model of province.json: a province has a name under "a" and its cities under "b", and each
 * City has a name under "a" and its district names under "b".
 */
package com.briravio.guoguo.babylib.dialogs.local_address;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Province {

	@SerializedName("a")
	private String name;

	@SerializedName("b")
	private List<City> cities;

	public List<City> getCities() {
		return cities;
	}

	public String getName() {
		return name;
	}

	public static class City {

		public List<String> getDistricts() {
			return districts;
		}

		@SerializedName("b")
		private List<String> districts;

		public String getName() {
			return name;
		}

		@SerializedName("a")
		private String name;
	}
}
