/*
 * Stand-in for com.sahooz.library.countryregionpicker.PickFragment (country-region-picker, which no
 * registry here serves): a dialog listing CountryOrRegion.getAll() as "name +code" that hands the
 * tapped entry to the callback and closes.
 */
package com.sahooz.library.countryregionpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PickFragment extends DialogFragment {

    private PickCallback callback;

    public static PickFragment newInstance(PickCallback callback) {
        PickFragment fragment = new PickFragment();
        fragment.callback = callback;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final List<CountryOrRegion> items = new ArrayList<>(CountryOrRegion.getAll());
        // Chinese-language devices see the Chinese names.
        boolean chinese = "zh".equals(Locale.getDefault().getLanguage());
        List<String> labels = new ArrayList<>();
        for (CountryOrRegion item : items) {
            labels.add((chinese ? item.translate : item.name) + "  +" + item.code);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_list_item_1, labels);
        return new AlertDialog.Builder(requireContext())
                .setAdapter(adapter, (dialog, which) -> {
                    if (callback != null) {
                        callback.onPick(items.get(which));
                    }
                })
                .create();
    }
}
