/*
 * Lets the user pick a country from a searchable list and returns that country's code to the
 * activity that launched it. onCreate injects the presenter, sets up the list with a
 * CountryAdapter and then binds the view. Each text edit goes to the presenter, which sends
 * matching countries back through setCountries. A row click finishes the activity with the chosen
 * code as a result extra, and onDestroy unbinds the presenter.
 */
package tech.drarivo.travelbudget.select_country;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.List;

import javax.inject.Inject;

import tech.drarivo.travelbudget.R;
import tech.drarivo.travelbudget.common.BaseActivity;
import tech.drarivo.travelbudget.model.Country;

public class SelectCountryActivity extends BaseActivity implements SelectCountryPresenter.View {

    /**
     * Key for the chosen country's code in the result Intent; callers read it back under the same
     * key.
     */
    public static final String EXTRA_COUNTRY_CODE = "EXTRA_COUNTRY_CODE";

    @Inject SelectCountryPresenter presenter;

    private CountryAdapter countryAdapter;

    /**
     * Builds the intent but does not start it; the caller must start it for a result to receive
     * EXTRA_COUNTRY_CODE.
     */
    public static Intent buildIntent(AppCompatActivity activity) {
        return new Intent(activity, SelectCountryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);
        // The presenter field stays null until this runs, so injection has to come before bindView
        // below.
        getComponent().inject(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RecyclerView recyclerView = findViewById(R.id.countries);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        countryAdapter = new CountryAdapter();
        recyclerView.setAdapter(countryAdapter);
        // Binding comes after the adapter is attached, so any setCountries call from the presenter
        // has an adapter to fill.
        presenter.bindView(this);

        //set up listener for edittext changes
        EditText editText = findViewById(R.id.input_country);
        RxTextView.afterTextChangeEvents(editText)
            .subscribe(textViewAfterTextChangeEvent -> {
                // The whole current text is sent after each edit, so clearing the field sends an
                // empty string.
                presenter.onSearchTermEdited(textViewAfterTextChangeEvent.editable().toString());
            });

        countryAdapter.clicks().subscribe(country -> {
            Intent data = new Intent();
            // Only the code goes back, not the Country object, and RESULT_OK tells the caller the
            // extra is present.
            data.putExtra(EXTRA_COUNTRY_CODE, country.getCode());
            setResult(RESULT_OK, data);
            finish();
        });
    }

    @Override protected void onDestroy() {
        presenter.unbindView();
        super.onDestroy();
    }

    @Override public void setCountries(List<Country> countries) {
        countryAdapter.setCountries(countries);
    }
}
