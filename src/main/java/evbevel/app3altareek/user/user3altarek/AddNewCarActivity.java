/*
 * Builds the add-or-edit car form. onCreate reads the session user id and token and the car to
 * edit, fills the form, wires the listeners and requests the brand list. Picking a brand requests
 * that brand's models. In edit mode each list's answer reselects the stored brand or model, so the
 * brand answer leads on to the model request. Spinner position p maps to index p-1 of brandArray
 * or modelArray, and the ids of the current picks are kept in brndId and modId. Submit posts the
 * form only when both ids are non-zero, and it closes the screen when the answer's status is 1.
 */
package evbevel.app3altareek.user.user3altarek;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;
import evbevel.app3altareek.user.user3altarek.models.Brand;
import evbevel.app3altareek.user.user3altarek.models.Car;
import evbevel.app3altareek.user.user3altarek.models.ErrorModel;
import evbevel.app3altareek.user.user3altarek.models.Title;
import evbevel.app3altareek.user.user3altarek.webservice.WebServicesFunctions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a car to the user's profile, or edits the car passed in EXTRA_EDIT_CAR. The brand and its
 * models come from the search service; a saved car ends the screen with RESULT_OK, so the profile
 * reloads its car list.
 */
public class AddNewCarActivity extends BaseActivity {
    TextView mTitle;
    TextView mSubmit;
    FrameLayout back;
    FrameLayout menu;
    Spinner spinnerBrand, spinnerModel;
    EditText edPlateNumber, edCarYear, edRimSize, edCarMileage, edAvgCarMileage;
    TextView tvMaintenanceDate, tvInsuranceEndDate;
    CheckBox cbCarInsurance;
    /**
     * Runs in step with sbrandArray: the brand at index i is shown at spinner position i+1, and
     * callApiBrand appends to both together.
     */
    ArrayList<Brand> brandArray = new ArrayList<>();
    /**
     * Models of the brand last answered, in step with sModelArray in the same way; callApiModel
     * empties and refills both.
     */
    ArrayList<Title> modelArray = new ArrayList<>();
    ArrayList<String> sbrandArray = new ArrayList<>();
    ArrayList<String> sModelArray = new ArrayList<>();
    ArrayAdapter<String> spinnerBrndAdapter, spinnerModAdapter;
    /**
     * Ids of the current brand and model picks; 0 means nothing is picked, and submit refuses
     * that.
     */
    int brndId, modId;
    int userId;
    String token;
    /**
     * Set from the intent in onCreate. When it is null, the title, form fill, endpoint and request
     * body all take the add path.
     */
    Car car;

    public AddNewCarActivity() {
        super(R.layout.activity_add_new_car, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = new SessionManager().UserIdPref(this);
        token = new SessionManager().UserTokenPref(this, "user_token_pref");
        // null when a new car is added
        car = (Car) getIntent().getSerializableExtra("EXTRA_EDIT_CAR");

        // car must be read before these calls, because initViews picks the title from it and
        // assignViews fills the form from it. initEventDriven needs the toolbar views found in
        // initViews, and callApiBrand needs the adapters built in assignViews.
        initViews();
        assignViews();
        initEventDriven();
        callApiBrand();
    }

    private void initViews() {
        spinnerBrand = (Spinner) findViewById(R.id.sp_brand_car);
        spinnerModel = (Spinner) findViewById(R.id.sp_model_car);
        edPlateNumber = (EditText) findViewById(R.id.edittext_plate_number);
        edCarYear = (EditText) findViewById(R.id.edittext_car_year);
        edRimSize = (EditText) findViewById(R.id.edittext_rim_size);
        edCarMileage = (EditText) findViewById(R.id.edittext_car_mileage);
        edAvgCarMileage = (EditText) findViewById(R.id.edittext_avg_car_mileage);
        tvMaintenanceDate = (TextView) findViewById(R.id.tv_maintenance_date);
        cbCarInsurance = (CheckBox) findViewById(R.id.cb_car_insurance);
        tvInsuranceEndDate = (TextView) findViewById(R.id.tv_insurance_end_date);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            mTitle = (TextView) toolbar.findViewById(R.id.tv_title);
            mSubmit = (TextView) toolbar.findViewById(R.id.tv_submit);
            // The toolbar's submit button is shown on this screen; tapping it validates and saves.
            mSubmit.setVisibility(View.VISIBLE);
            back = (FrameLayout) toolbar.findViewById(R.id.iv_back);
            menu = (FrameLayout) toolbar.findViewById(R.id.iv_menu);

            mTitle.setText(car == null ? R.string.title_activity_add_new_car : R.string.title_activity_edit_car);
        }
    }

    private void assignViews() {
        // The first item of both spinners is the "Select" placeholder, so item i is brand or model i-1.
        sbrandArray.add(getString(R.string.select));
        spinnerBrndAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sbrandArray);
        spinnerBrndAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBrand.setAdapter(spinnerBrndAdapter);
        sModelArray.add(getString(R.string.select));
        spinnerModAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sModelArray);
        spinnerModAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerModel.setAdapter(spinnerModAdapter);

        // In edit mode the text fields are filled here. Brand and model are picked later, once
        // their lists arrive.
        if (car != null) {
            edPlateNumber.setText(car.getPlate_number());
            edCarYear.setText(car.getCar_year());
            edRimSize.setText(car.getRim_size());
            edCarMileage.setText(car.getCar_mileage());
            edAvgCarMileage.setText(car.getAvg_car_mileage());
            tvMaintenanceDate.setText(car.getMaintenance_date());
            // Insurance is stored as 1 or 0; any other value leaves the box unchecked.
            cbCarInsurance.setChecked(car.getCar_insurance() == 1);
            tvInsuranceEndDate.setText(car.getCar_insurance_end_date());
        }
    }

    private void initEventDriven() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        spinnerBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 0 is the placeholder. A real brand starts a models request, which also
                // resets the model pick to 0.
                if (pos > 0) {
                    brndId = brandArray.get(pos - 1).getId();
                    callApiModel(brndId);
                } else {
                    brndId = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Same offset as the brand spinner: position 3 reads modelArray index 2.
                modId = pos > 0 ? modelArray.get(pos - 1).getId() : 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tvMaintenanceDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDateDialog(tvMaintenanceDate);
            }
        });

        tvInsuranceEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDateDialog(tvInsuranceEndDate);
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only brand and model are checked. The other fields are sent as typed, and empty
                // ones go out as empty strings.
                if (brndId == 0) {
                    startErrorDialog(getString(R.string.brandcenter_error));
                } else if (modId == 0) {
                    startErrorDialog(getString(R.string.model_error));
                } else {
                    saveCarSer();
                }
            }
        });
    }

    /**
     * Writes the picked date into the given field as year-month-day, the form the server keeps car
     * dates in.
     */
    private void openDateDialog(final TextView dateView) {
        // The dialog opens on today's date, not on the date already shown in the field.
        Calendar c = Calendar.getInstance();
        DatePickerDialog dpd = new DatePickerDialog(AddNewCarActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are 0-based, hence the +1. %02d pads to two digits, so month
                // index 2 and day 5 give -03-05. Locale.ENGLISH keeps ASCII digits whatever the
                // device locale is.
                dateView.setText(String.format(Locale.ENGLISH, "%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }

    private void callApiBrand() {
        String url = "https://centers.example/app/service/web/search/brand";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            Log.e("request_brand", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    try {
                        // With any other status the spinner keeps only the placeholder and nothing
                        // is shown.
                        if (response.getInt("status") == 1) {
                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                // Gson maps each array item to a Brand. The brand and its title
                                // are appended together so the two lists stay in step.
                                Brand brand = new Gson().fromJson(data.getJSONObject(i).toString(), Brand.class);
                                brandArray.add(brand);
                                sbrandArray.add(brand.getTitle());
                            }
                            // Runs after the adds so the spinner shows the new titles.
                            spinnerBrndAdapter.notifyDataSetChanged();
                            // the edited car's brand is selected, which loads its models
                            for (int i = 0; car != null && i < brandArray.size(); i++) {
                                // The car's brand id is a string, so the numeric id is compared as
                                // text: id 12 matches "12". setSelection(i + 1) makes the brand
                                // listener call callApiModel for that brand.
                                if (String.valueOf(brandArray.get(i).getId()).equals(car.getBrand_id())) {
                                    spinnerBrand.setSelection(i + 1);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, errorListener(null));
        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reloads the models of the picked brand; the model list is emptied while the request is out
     * and each answer replaces it, so its items belong to the brand shown, once.
     */
    private void callApiModel(int brandId) {
        String url = "https://centers.example/app/service/web/search/models";
        JSONObject jsonObject = new JSONObject();
        // The pick is cleared before the request goes out. setSelection(0) and modId = 0 both
        // reset it, so submit refuses until the new models arrive and one is picked.
        modelArray.clear();
        sModelArray.clear();
        sModelArray.add(getString(R.string.select));
        spinnerModAdapter.notifyDataSetChanged();
        spinnerModel.setSelection(0);
        modId = 0;
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("brandId", brandId);
            Log.e("request", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    try {
                        // Two picks in a row send two requests; the later answer replaces the earlier.
                        modelArray.clear();
                        sModelArray.clear();
                        sModelArray.add(getString(R.string.select));
                        if (response.getInt("status") == 1) {
                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                Title model = new Gson().fromJson(data.getJSONObject(i).toString(), Title.class);
                                modelArray.add(model);
                                sModelArray.add(model.getTitle());
                            }
                            spinnerModAdapter.notifyDataSetChanged();
                            // In edit mode the stored model id is matched as text, as the brand
                            // is, and reselected at i + 1. The model listener then sets modId.
                            for (int i = 0; car != null && i < modelArray.size(); i++) {
                                if (String.valueOf(modelArray.get(i).getId()).equals(car.getModel_id())) {
                                    spinnerModel.setSelection(i + 1);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, errorListener(null));
        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * member/add-car, or member/edit-car with the car's id when a car is edited; the car goes
     * under "car" as the profile goes under "profile" in member/edit-profile.
     */
    private void saveCarSer() {
        String url = car == null ? "https://portal.example/app/service/web/member/add-car"
                : "https://portal.example/app/service/web/member/edit-car";
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectCar = new JSONObject();
        try {
            if (car != null) {
                // Only the edit request carries the car's id.
                jsonObjectCar.put("id", car.getId());
            }
            // The ids come from the spinner listeners, not from car, so the pick on screen is what
            // gets saved.
            jsonObjectCar.put("brand_id", brndId);
            jsonObjectCar.put("model_id", modId);
            jsonObjectCar.put("plate_number", edPlateNumber.getText().toString());
            jsonObjectCar.put("car_year", edCarYear.getText().toString());
            jsonObjectCar.put("rim_size", edRimSize.getText().toString());
            jsonObjectCar.put("car_mileage", edCarMileage.getText().toString());
            jsonObjectCar.put("avg_car_mileage", edAvgCarMileage.getText().toString());
            jsonObjectCar.put("maintenance_date", tvMaintenanceDate.getText().toString());
            // Sent as 1 or 0, the same encoding that assignViews reads back.
            jsonObjectCar.put("car_insurance", cbCarInsurance.isChecked() ? 1 : 0);
            jsonObjectCar.put("car_insurance_end_date", tvInsuranceEndDate.getText().toString());
            jsonObject.put("userId", userId);
            jsonObject.put("token", token);
            jsonObject.put("lang", new SessionManager().LanguagePref(this, "language_key_pref"));
            jsonObject.put("car", jsonObjectCar);
            // The dialog is shown before sending and is closed by both the success listener and
            // the error listener.
            final ProgressDialog progress_dialog = ProgressDialog.show(this, "", getString(R.string.load));
            Log.e("request", url);
            new WebServicesFunctions(this).sendPostJsonObjectRequestToWs(url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("responseList", response.toString());
                    progress_dialog.cancel();
                    try {
                        // With any other status the dialog closes and the form stays open with
                        // nothing shown.
                        if (response.getInt("status") == 1) {
                            Toast.makeText(AddNewCarActivity.this, R.string.success, Toast.LENGTH_LONG).show();
                            // RESULT_OK tells the starting activity that a car was saved.
                            setResult(RESULT_OK);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, errorListener(progress_dialog));
        } catch (JSONException e) {
            Log.e("json ex", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The server's refusal is shown as a toast; other failures through Helpers.handleVolleyError.
     */
    private Response.ErrorListener errorListener(final ProgressDialog progressDialog) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a ParseError that carries a response body is read as an ErrorModel. A
                // ParseError without a body, and every other error, goes to Helpers.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null && error instanceof ParseError) {
                    try {
                        // The body is decoded as UTF-8 text before Gson maps it.
                        String errror = new String(error.networkResponse.data, "UTF-8");
                        ErrorModel mErrorModel = new Gson().fromJson(errror, ErrorModel.class);
                        Toast.makeText(AddNewCarActivity.this, mErrorModel.getErrors(), Toast.LENGTH_LONG).show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Helpers.handleVolleyError(error, AddNewCarActivity.this);
                }
                // Logging and closing the dialog happen on both branches. progressDialog is null
                // for the brand and model requests, which show no dialog.
                WebServicesFunctions.printError(error);
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }
        };
    }
}
