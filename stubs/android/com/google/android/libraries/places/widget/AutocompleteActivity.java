/*
 * Stand-in for Google Places' autocomplete screen (not served here): the user types a place's name,
 * latitude and longitude. Select hands them back as a Place, or RESULT_ERROR with a status when
 * the coordinates are not numbers in range; Cancel or Back hands back RESULT_CANCELED.
 */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

/**
 * Unlike Google Places' screen, which searches places by typed text, this one takes a typed name,
 * latitude and longitude and hands back exactly those, ignoring the builder's mode and field list.
 */
public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    private EditText name;
    private EditText latitude;
    private EditText longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        name = addField(layout, android.R.id.text1, "Place name", InputType.TYPE_CLASS_TEXT);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        latitude = addField(layout, android.R.id.text2, "Latitude", number);
        longitude = addField(layout, android.R.id.summary, "Longitude", number);
        addButton(layout, android.R.id.button1, "Select").setOnClickListener(v -> select());
        addButton(layout, android.R.id.button2, "Cancel").setOnClickListener(v -> finish());
        setContentView(layout);
    }

    private EditText addField(LinearLayout layout, int id, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setId(id);
        field.setHint(hint);
        field.setInputType(inputType);
        layout.addView(field);
        return field;
    }

    private Button addButton(LinearLayout layout, int id, String text) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        layout.addView(button);
        return button;
    }

    private void select() {
        Intent data = new Intent();
        try {
            double lat = Double.parseDouble(latitude.getText().toString());
            double lng = Double.parseDouble(longitude.getText().toString());
            // Out-of-range values take the parse-failure path, so a latitude of 91 returns
            // RESULT_ERROR with a status rather than a Place.
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                throw new NumberFormatException("out of range");
            }
            data.putExtra(Autocomplete.EXTRA_PLACE, new Place(name.getText().toString(), new LatLng(lat, lng)));
            setResult(RESULT_OK, data);
        } catch (NumberFormatException e) {
            data.putExtra(Autocomplete.EXTRA_STATUS, new Status(CommonStatusCodes.ERROR, "Latitude and longitude must be numbers in range"));
            setResult(RESULT_ERROR, data);
        }
        finish();
    }
}
