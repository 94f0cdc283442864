/*
 * Stand-in for com.sahooz.library.countryregionpicker.PickCallback (country-region-picker, which no
 * registry here serves).
 */
package com.sahooz.library.countryregionpicker;

public interface PickCallback {
    void onPick(CountryOrRegion country);
}
