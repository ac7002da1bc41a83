/*
 * Country picker for phone numbers. It loads every country once, then refilters the list each time
 * the search text changes. The caller may pass its current country, which is marked as checked
 * whenever it appears in the results. Tapping a row returns the chosen country to the caller as an
 * OK result and closes the screen.
 */
package via.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sarasota.florida.R;
import via.rider.components.CustomEditText;
import via.rider.components.SimpleTextWatcher;
import via.rider.country.CountryInfo;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.PhoneUtils;

/** Lets the rider pick the country of a phone number. */
public class CountrySearchActivity extends BaseActivity {
    /**
     * Extra keys shared with callers: the first carries the country passed in, and the second
     * carries the one returned in the result Intent.
     */
    public static final String EXTRA_ORIGINAL_COUNTRY = "original.country.extra";
    public static final String EXTRA_SELECTED_COUNTRY = "result.selected.country.extra";

    private static final ViaLogger logger = ViaLogger.getLogger(CountrySearchActivity.class);

    private final List<CountryInfo> allCountries = new ArrayList<>();
    private CountryInfo originalCountry;
    private ListView countryList;
    private CountryAdapter adapter;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_country_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.country_search_title);
        // This is null when the caller passes no country, and showCountries then marks nothing.
        originalCountry = (CountryInfo) getIntent().getSerializableExtra(EXTRA_ORIGINAL_COUNTRY);
        allCountries.addAll(PhoneUtils.getCountries(this));

        countryList = findViewById(R.id.lvCountries);
        adapter = new CountryAdapter(this);
        countryList.setAdapter(adapter);
        countryList.setOnItemClickListener((parent, view, position, id) -> selectCountry(adapter.getItem(position)));

        CustomEditText searchInput = findViewById(R.id.etCountrySearch);
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                showCountries(s.toString());
            }
        });
        // An empty query shows the full list as soon as the screen opens, before the rider types
        // anything.
        showCountries("");
    }

    private void showCountries(String query) {
        // The query is trimmed and lowercased. A country matches if its name contains the query,
        // its ISO code starts with it, or its dialling code without "+" starts with the query
        // minus a leading "+". For "+44", digits becomes "44", so a country whose code is "+44"
        // matches by code.
        String text = query.trim().toLowerCase(Locale.ROOT);
        String digits = text.startsWith("+") ? text.substring(1) : text;
        List<CountryInfo> matches = new ArrayList<>();
        for (CountryInfo country : allCountries) {
            if (text.isEmpty()
                    || country.getName().toLowerCase(Locale.ROOT).contains(text)
                    || country.getIso().toLowerCase(Locale.ROOT).startsWith(text)
                    || (!digits.isEmpty() && country.getPhoneCode().replace("+", "").startsWith(digits))) {
                matches.add(country);
            }
        }
        adapter.clear();
        adapter.addAll(matches);

        // Old checks are cleared because list positions shift with each new filter.
        countryList.clearChoices();
        for (int position = 0; originalCountry != null && position < matches.size(); position++) {
            if (matches.get(position).getIso().equals(originalCountry.getIso())) {
                countryList.setItemChecked(position, true);
                // The list scrolls to the original country only when the query is empty, so typing
                // does not jump the list; the check mark is still set.
                if (text.isEmpty()) {
                    countryList.setSelection(position);
                }
                break;
            }
        }
    }

    private void selectCountry(CountryInfo country) {
        logger.info("Country selected: " + country.getIso());
        Intent data = new Intent();
        data.putExtra(EXTRA_SELECTED_COUNTRY, country);
        setResult(RESULT_OK, data);
        finish();
    }

    private static class CountryAdapter extends ArrayAdapter<CountryInfo> {
        CountryAdapter(Context context) {
            // The built-in single-TextView row is what lets getView cast the recycled view to a
            // TextView.
            super(context, android.R.layout.simple_list_item_activated_1);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            TextView row = (TextView) super.getView(position, convertView, parent);
            CountryInfo country = getItem(position);
            // Row text comes from a format string holding the name and dialling code, and the flag
            // drawable sits at the start with item_spacing padding.
            row.setText(getContext().getString(R.string.country_search_row, country.getName(), country.getPhoneCode()));
            row.setCompoundDrawablesWithIntrinsicBounds(country.getFlagResId(), 0, 0, 0);
            row.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen.item_spacing));
            return row;
        }
    }
}
