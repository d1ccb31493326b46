/*
 * Robolectric tests of ProfileActivity, ChangePasswordActivity and AddNewCarActivity, with each
 * test starting from a new account that RegistrationTest.loggedInAccount creates and logs in.
 * Tests fill in fields, click submit and wait with TestSupport.idleUntil for something the screen
 * replaces when the answer arrives, such as the userProfile reference, the size of carList or a
 * toast. Helpers open the app's list and date picker dialogs and read the text of its error
 * dialog. save hands an AddNewCarActivity result back to the profile, because activities built
 * separately here do not deliver results to each other. Several tests end the session by storing a
 * bad token and expect SESSION_ENDED in a toast or a dialog.
 */
package evbevel.app3altareek.user.user3altarek;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;
import evbevel.app3altareek.user.user3altarek.models.Car;
import evbevel.app3altareek.user.user3altarek.webservice.AppController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile and what it opens (avatar, change password, cars), each test with a new account logged in through
 * LoginActivity, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Compared word for word with toasts and dialog text, so any change in the message wording
     * breaks these checks.
     */
    private static final String SESSION_ENDED = "Your session is not valid, please log in again";

    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    @Before
    public void account() throws Exception {
        // A new account for each test means that cars and profile fields start empty; counts such
        // as one car after one add depend on this.
        RegistrationTest.loggedInAccount();
    }

    @Test
    public void profileFromTheMenuPicksAndSaves() throws Exception {
        SessionManager session = new SessionManager();
        // Adds a car through a direct request before the profile opens. The profile should list it
        // once, and the check after saving makes sure it has not been added a second time.
        RegistrationTest.post("member/add-car", new JSONObject().put("userId", session.UserIdPref(RuntimeEnvironment.getApplication()))
                .put("token", session.UserTokenPref(RuntimeEnvironment.getApplication(), "user_token_pref"))
                .put("car", new JSONObject().put("brand_id", 2).put("model_id", 2001)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.btnMenu.performClick();
        // Advances the main looper by 700 ms so that anything the menu posts with a delay has run
        // before the profile entry is clicked.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        main.btnSubProfile.performClick();
        final ProfileActivity profile = loaded(shadowOf(main).getNextStartedActivity());
        assertEquals(RegistrationTest.MOBILE, profile.tvMobileNumber.getText().toString());
        assertEquals(1, profile.carList.size());

        pick(profile.tvGovernorate, 1);
        // Picking a governorate starts a district request, so the district picker has nothing to
        // offer until that answer fills districts.
        TestSupport.idleUntil(() -> profile.districts.size() > 0);
        pick(profile.tvDistrict, 1);
        String governorate = profile.tvGovernorate.getText().toString(), district = profile.tvDistrict.getText().toString();
        // DatePicker months count from zero, so month 5 is the sixth month. Before saving, the
        // label is written without zero padding; after the save it is written padded.
        pickDate(profile.tvBirthDate, 1992, 5, 14);
        assertEquals("1992-6-14", profile.tvBirthDate.getText().toString());
        profile.spGender.setSelection(1);
        // Lets the spinner's selection listener run before the form is submitted.
        ShadowLooper.idleMainLooper();
        profile.edFirstName.setText("Mona");
        profile.edLastName.setText("Adel");
        profile.edDrivingLicence.setText("DL-1234567");
        // The reference is kept because the screen stores a new profile object when the save
        // answer arrives; a change of identity shows that the answer has been handled.
        final Object before = profile.userProfile;
        profile.mSubmit.performClick();
        TestSupport.idleUntil(() -> profile.userProfile != before);

        assertEquals(profile.getString(R.string.edit_profile_success), dialogMessage());
        assertEquals("the cars are not listed twice", 1, profile.carList.size());
        assertEquals("Mona Adel", profile.fullName.getText().toString());
        assertEquals("DL-1234567", profile.edDrivingLicence.getText().toString());
        assertEquals(governorate, profile.tvGovernorate.getText().toString());
        assertEquals(district, profile.tvDistrict.getText().toString());
        assertEquals("1992-06-14", profile.tvBirthDate.getText().toString());
        assertEquals(1, profile.spGender.getSelectedItemPosition());

        // another governorate, saved before one of its districts is picked: the old district is not sent with it
        final Object oldDistrict = profile.districts.get(0);
        pick(profile.tvGovernorate, 2);
        TestSupport.idleUntil(() -> profile.districts.get(0) != oldDistrict);
        // Changing the governorate resets the district label to its placeholder, and the save then
        // sends district id 0.
        assertEquals(profile.getString(R.string.district), profile.tvDistrict.getText().toString());
        final Object saved = profile.userProfile;
        profile.mSubmit.performClick();
        TestSupport.idleUntil(() -> profile.userProfile != saved);
        assertEquals(0, profile.userProfile.getDistrict_id());
    }

    @Test
    public void avatarFromTheCamera() throws Exception {
        // Passing null builds the profile from a plain Intent.
        final ProfileActivity profile = loaded(null);
        profile.userImage.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_take_photo).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // a camera that hands back no picture leaves the avatar as it was
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertTrue(profile.imageUrl.isEmpty());
        profile.userImage.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_take_photo).performClick();
        camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        // A 40 by 30 red bitmap under the data extra has the form in which a camera returns a
        // thumbnail.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // the profile shows the picture the stand-in stored
        TestSupport.idleUntil(() -> !profile.imageUrl.isEmpty() && profile.userImage.getDrawable() != null);
        // Once the image is shown, the upload spinner must be hidden again.
        assertEquals(View.GONE, profile.loadImage.getVisibility());
        ByteArrayOutputStream taken = new ByteArrayOutputStream();
        // The comparison holds only if the app encodes the thumbnail as JPEG at quality 100 before
        // uploading it.
        photo.compress(Bitmap.CompressFormat.JPEG, 100, taken);
        // imageUrl is a relative path and is joined to the portal base before the picture is read
        // back.
        try (InputStream served = new URL("https://portal.example/app/" + profile.imageUrl).openStream()) {
            assertArrayEquals("the stand-in serves the picture as sent", taken.toByteArray(), readAll(served));
        }
        // A newly loaded profile must report the same image path, which shows that the upload was
        // saved and not only shown.
        assertEquals(profile.imageUrl, loaded(null).userProfile.getImage());
    }

    @Test
    public void changePasswordFromTheProfile() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.changePassword.performClick();
        final ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        // The old token is kept so the test can check that a successful change replaces it and
        // that it is refused afterwards.
        String oldToken = new SessionManager().UserTokenPref(change, "user_token_pref");
        change.etOldPassword.setText(RegistrationTest.PASSWORD);
        change.etNewPassword.setText("newsecret9");
        change.etConfirmPassword.setText("newsecret9");
        change.mSubmit.performClick();
        // peek leaves the started Intent in the queue, so the profile check below can still take
        // it.
        TestSupport.idleUntil(() -> shadowOf(change).peekNextStartedActivity() != null);

        assertEquals(change.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
        assertNotEquals(oldToken, new SessionManager().UserTokenPref(change, "user_token_pref"));
        assertEquals(RegistrationTest.MOBILE, loaded(shadowOf(change).getNextStartedActivity()).tvMobileNumber.getText().toString());
        // Putting the old token back and opening the profile must end the session, which shows the
        // password change made that token invalid.
        new SessionManager().setUserTokenPref(change, "user_token_pref", oldToken);
        Robolectric.buildActivity(ProfileActivity.class).setup();
        TestSupport.idleUntil(() -> SESSION_ENDED.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void carsAddAndEditFromTheProfile() throws Exception {
        final ProfileActivity profile = loaded(null);
        profile.addMore.performClick();
        Intent add = shadowOf(profile).getNextStartedActivityForResult().intent;
        AddNewCarActivity car = Robolectric.buildActivity(AddNewCarActivity.class, add).setup().get();
        // the brand picked twice before an answer, as Robolectric's spinner does: its models stand once
        TestSupport.idleUntil(() -> car.brandArray.size() > 0);
        AdapterView.OnItemSelectedListener brandPicked = car.spinnerBrand.getOnItemSelectedListener();
        // Position 3 is passed as both the position and the id, twice, before any models have
        // arrived.
        brandPicked.onItemSelected(car.spinnerBrand, null, 3, 3);
        brandPicked.onItemSelected(car.spinnerBrand, null, 3, 3);
        // Waits until every request in flight has answered, so both model responses have been
        // handled before the model list is checked.
        RequestQueue queue = ((AppController) car.getApplication()).getRequestQueue();
        TestSupport.idleUntil(() -> ReflectionHelpers.<Set<?>>getField(queue, "mCurrentRequests").isEmpty());
        // The placeholder followed by three models, each listed once, shows that the second answer
        // did not append the models again.
        assertEquals(Arrays.asList(car.getString(R.string.select), "Cerato", "Sportage", "Picanto"), car.sModelArray);
        pickBrandAndModel(car, 3, 2);
        car.edPlateNumber.setText("XYZ 987");
        car.edCarYear.setText("2016");
        car.edRimSize.setText("17");
        car.edCarMileage.setText("60000");
        car.edAvgCarMileage.setText("1200");
        // Month 0 is the first month, so the saved maintenance date has month 01.
        pickDate(car.tvMaintenanceDate, 2018, 0, 15);
        car.cbCarInsurance.setChecked(true);
        pickDate(car.tvInsuranceEndDate, 2019, 0, 1);
        save(profile, car, add);
        TestSupport.idleUntil(() -> profile.carList.size() == 1);

        Car saved = profile.carList.get(0);
        assertEquals("Kia", saved.getBrand_title());
        assertEquals("Sportage", saved.getModel_title());
        assertEquals("XYZ 987", saved.getPlate_number());
        assertEquals("2016", saved.getCar_year());
        assertEquals("2018-01-15", saved.getMaintenance_date());
        assertEquals(1, saved.getCar_insurance());
        assertEquals("2019-01-01", saved.getCar_insurance_end_date());

        // The recycler needs a layout pass before findViewHolderForAdapterPosition can return a
        // holder for the new row.
        ShadowLooper.idleMainLooper();
        profile.carRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        final AddNewCarActivity editing = Robolectric.buildActivity(AddNewCarActivity.class, edit).setup().get();
        // Waits until the edit screen has set modId from the loaded car, so the save does not send
        // the value modId held before loading.
        TestSupport.idleUntil(() -> editing.modId == 3002);
        assertEquals("XYZ 987", editing.edPlateNumber.getText().toString());
        editing.edPlateNumber.setText("XYZ 988");
        save(profile, editing, edit);
        // After editing, the list must still hold one car with the same model: the edit replaces
        // the stored car rather than adding a new one.
        TestSupport.idleUntil(() -> "XYZ 988".equals(profile.carList.get(0).getPlate_number()));
        assertEquals(1, profile.carList.size());
        assertEquals("Sportage", profile.carList.get(0).getModel_title());
    }

    @Test
    public void profileChecksAndRefusal() throws Exception {
        ProfileActivity profile = loaded(null);
        // Checks run in order and stop at the first failure: first name, then last name, then the
        // length check shown as a dialog.
        profile.mSubmit.performClick();
        assertEquals(profile.getString(R.string.name_error), profile.edFirstName.getError().toString());
        profile.edFirstName.setText("Mona");
        profile.mSubmit.performClick();
        assertEquals(profile.getString(R.string.last_name_error), profile.edLastName.getError().toString());
        // Fifty-one NUL characters each replaced with 'a' give a 51-character last name, which is
        // long enough to be refused.
        profile.edLastName.setText(new String(new char[51]).replace('\0', 'a'));
        profile.mSubmit.performClick();
        assertEquals(profile.getString(R.string.userName), dialogMessage());

        // An unknown token makes the next profile load fail with SESSION_ENDED as a toast, and the
        // submit below receives the same message as a dialog.
        new SessionManager().setUserTokenPref(profile, "user_token_pref", "ended");
        final ProfileActivity ended = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestSupport.idleUntil(() -> SESSION_ENDED.equals(ShadowToast.getTextOfLatestToast()));
        ended.edFirstName.setText("Mona");
        ended.edLastName.setText("Adel");
        ended.mSubmit.performClick();
        TestSupport.idleUntil(() -> SESSION_ENDED.equals(dialogMessage()));
    }

    @Test
    public void changePasswordChecksAndRefusal() throws Exception {
        // The same order of checks: old password missing, confirmation missing, confirmation not
        // matching, then the new password being too short.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        change.mSubmit.performClick();
        assertEquals(change.getString(R.string.validate_old_password_error), change.etOldPassword.getError().toString());
        change.etOldPassword.setText("wrongsecret");
        change.etNewPassword.setText("newsecret9");
        change.mSubmit.performClick();
        assertEquals(change.getString(R.string.confirmpass_error), change.etConfirmPassword.getError().toString());
        change.etConfirmPassword.setText("newsecret8");
        change.mSubmit.performClick();
        assertEquals(change.getString(R.string.confirmpass_match_error), dialogMessage());
        change.etNewPassword.setText("short");
        change.etConfirmPassword.setText("short");
        change.mSubmit.performClick();
        assertEquals(change.getString(R.string.msgerror), dialogMessage());

        change.etNewPassword.setText("newsecret9");
        change.etConfirmPassword.setText("newsecret9");
        change.mSubmit.performClick();
        // Only the server knows that the old password is wrong. Its refusal arrives as a toast,
        // and the screen must not start any activity afterwards.
        TestSupport.idleUntil(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(change).getNextStartedActivity());
    }

    @Test
    public void carChecksAndRefusal() throws Exception {
        // The bad token is stored before the screen opens; the brands still load, so the refusal
        // only happens when the car is saved.
        new SessionManager().setUserTokenPref(RuntimeEnvironment.getApplication(), "user_token_pref", "ended");
        AddNewCarActivity car = Robolectric.buildActivity(AddNewCarActivity.class).setup().get();
        TestSupport.idleUntil(() -> car.brandArray.size() > 0);
        // With no brand chosen the brand error dialog shows; with only a brand chosen the model
        // error dialog shows.
        car.mSubmit.performClick();
        assertEquals(car.getString(R.string.brandcenter_error), dialogMessage());
        car.spinnerBrand.setSelection(1);
        ShadowLooper.idleMainLooper();
        car.mSubmit.performClick();
        assertEquals(car.getString(R.string.model_error), dialogMessage());

        pickBrandAndModel(car, 1, 1);
        car.mSubmit.performClick();
        // The server refuses the save with SESSION_ENDED, and the screen must stay open instead of
        // finishing with a result.
        TestSupport.idleUntil(() -> SESSION_ENDED.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!car.isFinishing());
    }

    /** The profile started with the given Intent (or a plain one), once its profile and governorates have loaded. */
    private static ProfileActivity loaded(Intent intent) throws Exception {
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // Waits for the governorates as well as the profile, because pick on the governorate label
        // needs a filled list.
        TestSupport.idleUntil(() -> profile.userProfile != null && profile.governorates.size() > 0);
        return profile;
    }

    /** Clicks a picker label and picks the item at the position in the list dialog it opens. */
    private static void pick(TextView label, int position) {
        label.performClick();
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items);
        // The position is passed as the id too, matching what the list's click handler receives
        // when a row is tapped.
        items.performItemClick(null, position, position);
    }

    private static void pickDate(TextView label, int year, int month, int day) {
        label.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        // Clicking the positive button runs the date listener, and idling the looper runs whatever
        // that listener posts to update the label.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pickBrandAndModel(final AddNewCarActivity car, int brand, int model) throws Exception {
        TestSupport.idleUntil(() -> car.brandArray.size() > 0);
        car.spinnerBrand.setSelection(brand);
        // Selecting a brand starts the request for its models, so the model spinner can only be
        // set once modelArray is filled.
        TestSupport.idleUntil(() -> car.modelArray.size() > 0);
        car.spinnerModel.setSelection(model);
        ShadowLooper.idleMainLooper();
    }

    /** Saves the car and hands the screen's result back to the profile, as the system does. */
    private static void save(ProfileActivity profile, final AddNewCarActivity car, Intent request) throws Exception {
        car.mSubmit.performClick();
        // The screen finishes only after its save has been answered, so its result code and Intent
        // are final when they are read.
        TestSupport.idleUntil(car::isFinishing);
        // Passes the original request Intent back so the profile matches the result to the request
        // it started.
        shadowOf(profile).receiveResult(request, shadowOf(car).getResultCode(), shadowOf(car).getResultIntent());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The read blocks until at least one byte is available or the stream ends, and it returns
        // -1 at the end, which stops the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or no message view, so callers that compare with
        // equals get false and not an exception.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_error_message);
        return message == null ? null : message.getText().toString();
    }
}
