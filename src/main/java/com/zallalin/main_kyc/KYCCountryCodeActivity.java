/*
 * Shows a vertical list of country entries loaded from the raw resource country_codes and returns
 * the tapped entry to the caller. onCreate wires the back icon to finish and attaches
 * CountryCodeAdapter to the countries list. It then reads the resource synchronously, parses it as
 * a JSON array, appends every parsed entry to that list and notifies the adapter. A tap hands back
 * the entry's code, dialCode and name as result extras with RESULT_OK and closes the screen. The
 * back icon closes the screen without setting a result.
 */
package com.zallalin.main_kyc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalin.kycpay.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CountryCode;

public class KYCCountryCodeActivity extends FragmentActivity {
    public ImageView backIcon;
    public RecyclerView recyclerView;
    public CountryCodeAdapter countryAdapter;
    /**
     * The click listener indexes into this list with the adapter's position, so it must hold
     * entries in the order the adapter shows them. It starts empty and is filled once, at the end
     * of onCreate.
     */
    public List<CountryCode> countries = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc_countrycode_layout);
        backIcon = findViewById(R.id.iv_left);
        recyclerView = findViewById(R.id.recycler);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        countryAdapter = new CountryCodeAdapter(this,countries);
        recyclerView.setAdapter(countryAdapter);
        countryAdapter.setListener(new CountryCodeAdapter.CountryCodeClickListener() {
            @Override
            public void onItemClick(int position) {
                CountryCode countryCode = countries.get(position);
                Intent intent = new Intent();
                intent.putExtra("code", countryCode.getCode());
                intent.putExtra("dialCode", countryCode.getDialCode());
                intent.putExtra("name", countryCode.getName());
                // RESULT_OK is set only on this path; the caller reads the three extras code,
                // dialCode and name from the returned intent.
                setResult(RESULT_OK, intent);
                finish();
            }
        });


        // The whole file is read line by line into one string before parsing. Line breaks are
        // dropped, which JSON tolerates because they only separate tokens.
        StringBuilder jsonData = new StringBuilder();
        try (InputStream inputStream = getResources().openRawResource(R.raw.country_codes);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                jsonData.append(line);
            }
            try {
                // Each element must be an object with string fields name, dialCode and code,
                // otherwise getString throws JSONException. Entries are collected in a local list
                // and appended only after every element parses. So one bad element, for example
                // the third of ten, leaves countries empty rather than holding two entries.
                JSONArray jsonArray = new JSONArray(jsonData.toString());
                List<CountryCode> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    CountryCode countryCode = new CountryCode();

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String name = jsonObject.getString("name");
                    String dialCode = jsonObject.getString("dialCode");
                    String code = jsonObject.getString("code");
                    countryCode.setCode(code);
                    countryCode.setName(name);
                    countryCode.setDialCode(dialCode);

                    countryCode.getCode();
                    countryCode.getName();
                    countryCode.getDialCode();

                    list.add(countryCode);
                }
                countries.addAll(list);
                countryAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            // A resource that cannot be read is only logged, and the screen then shows an empty
            // list.
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
