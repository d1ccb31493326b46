/*
 * Drives the registration screens through their views under Robolectric against the backend that
 * TestSupport.startBackend brings up. It checks the screen opened next, the values stored in the
 * session and the backend's confirmation codes. Google sign-in is played out in three steps:
 * clicking LoginActivity's button, filling the sign-in activity it starts, and handing that result
 * back to LoginActivity by hand. Each step that waits on the backend is followed by
 * TestSupport.idleUntil, with a condition that holds only after the answer has been handled: a
 * stored user id, a toast, or the activity finishing. newAccount posts the register request
 * directly, and loggedInAccount adds a login and a confirm post before logging in through the UI.
 */
package evbevel.app3altareek.user.user3altarek;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import backend.BackendServer;
import evbevel.app3altareek.user.user3altarek.Utilities.Helpers;
import evbevel.app3altareek.user.user3altarek.Utilities.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration with the confirmation code and Google sign-in, from LoginActivity, against the backend stand-in.
 * Also holds the account set-up the profile tests share.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * The password is accepted where the five-character "short" is refused, and the eleven-digit
     * mobile is accepted where the seven-digit "0101234" is refused; both are package-visible so
     * other tests can log in with them.
     */
    static final String PASSWORD = "secret12", MOBILE = "01012345678";
    /**
     * Counter that newEmail increments, so emails built within one run differ even apart from
     * their time part.
     */
    private static int accounts;

    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    @Test
    public void registerFromTheLoginLink() throws Exception {
        // Taken before the clicks; the https assertion at the end checks it after the register
        // request has gone out.
        List<String> sent = TestSupport.sentUrls();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register link only starts RegistrationActivity; Robolectric records that Intent
        // instead of launching it, so the test builds the activity from it.
        login.tvRegister.performClick();
        final RegistrationActivity register = Robolectric.buildActivity(RegistrationActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        String email = newEmail();
        fill(register, email, MOBILE, PASSWORD, PASSWORD);
        register.BtnRegister.performClick();
        // The register answer has been handled once the session holds a non-zero user id;
        // asserting earlier would still see the form.
        TestSupport.idleUntil(() -> new SessionManager().UserIdPref(register) != 0);

        // A successful registration swaps the form for the code entry: the code panel shows and
        // LinearLayoutVirtual is gone.
        assertEquals(View.VISIBLE, register.findViewById(R.id.LinearLayoutvalidateCode).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.LinearLayoutVirtual).getVisibility());
        assertNotNull("the stand-in made a confirmation code", BackendServer.confirmCode(email));
        assertEquals(email, new SessionManager().EmailPref(register, "user_email_pref"));
        assertTrue("the password goes over https", sent.contains("https://backend.example/app/service/web/member/register"));
    }

    @Test
    public void confirmTheCodeAfterLoggingIn() throws Exception {
        String email = newAccount();
        List<String> urls = TestSupport.sentUrls();
        // newAccount is registered but not confirmed, so logging in leads to RegistrationActivity
        // rather than MainActivity, and the code panel shows at once.
        final RegistrationActivity code = Robolectric.buildActivity(RegistrationActivity.class, logIn(email, PASSWORD)).setup().get();
        assertEquals(View.VISIBLE, code.findViewById(R.id.LinearLayoutvalidateCode).getVisibility());

        String sent = BackendServer.confirmCode(email);
        // Types any code other than the issued one, so the submit must be refused: if the backend
        // issued "0000" this types "1111", otherwise "0000".
        code.etCode.setText(sent.equals("0000") ? "1111" : "0000");
        code.BtnSubmit.performClick();
        TestSupport.idleUntil(() -> "Wrong confirmation code".equals(ShadowToast.getTextOfLatestToast()));

        // Resend must replace the code; the old one, kept in sent, is compared with the backend's
        // current one after the success toast.
        code.BtnResend.performClick();
        TestSupport.idleUntil(() -> code.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(sent, BackendServer.confirmCode(email));

        // Reads the code again rather than reusing sent, since the resend replaced it.
        code.etCode.setText(BackendServer.confirmCode(email));
        code.BtnSubmit.performClick();
        // The activity finishes once the confirm answer arrives; only then are the started
        // activity and the stored verification value checked.
        TestSupport.idleUntil(code::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
        assertEquals("verification", new SessionManager().VerificationPref(code, "verification_key_pref"));
        assertTrue(urls.contains("https://backend.example/app/service/web/member/confirm"));
        assertTrue("the password goes over https", urls.contains("https://backend.example/app/service/web/member/resend-confirm"));
    }

    @Test
    public void googleSignInRegistersThenLogsIn() throws Exception {
        List<String> sent = TestSupport.sentUrls();
        String email = newEmail();
        Intent social = googleSignIn(email, "Sara Hassan");
        // Checks the extras LoginActivity builds from the sign-in result: the email, the typed
        // name split at the space into first and last name, an id of the asserted length, and the
        // picture address.
        assertEquals(email, social.getStringExtra("email"));
        assertEquals("Sara", social.getStringExtra("first_name"));
        assertEquals("Hassan", social.getStringExtra("last_name"));
        assertEquals(21, social.getStringExtra("id").length());
        assertEquals("https://images.example/google_avatar.png", social.getStringExtra("profile_pic_url"));

        // a new account (user_status -1) is registered and goes to the code entry
        RegistrationSocialMedia registration = continueWithMobile(social, "01098765432");
        // With user_status -1 the mobile submit registers the account and sends it to
        // RegistrationActivity, which opens on the code panel.
        Intent next = shadowOf(registration).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        final RegistrationActivity code = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, code.findViewById(R.id.LinearLayoutvalidateCode).getVisibility());
        // The same resend-then-confirm sequence as in confirmTheCodeAfterLoggingIn, this time for
        // the account the social flow created.
        String firstCode = BackendServer.confirmCode(email);
        code.BtnResend.performClick();
        TestSupport.idleUntil(() -> code.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(firstCode, BackendServer.confirmCode(email));
        code.etCode.setText(BackendServer.confirmCode(email));
        code.BtnSubmit.performClick();
        TestSupport.idleUntil(code::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());

        // the confirmed account (user_status 1) goes straight to the home screen as a social login
        registration = continueWithMobile(googleSignIn(email, "Sara Hassan"), "01098765432");
        // The second pass reuses the same email, so the backend now knows a confirmed account; the
        // screen goes to MainActivity, storing the social login flag and the first name as the
        // user name.
        assertEquals(MainActivity.class.getName(), shadowOf(registration).getNextStartedActivity().getComponent().getClassName());
        assertEquals("social_media_login", new SessionManager().IsSocialLoginPref(registration, "social_login_key_pref"));
        assertEquals("Sara", new SessionManager().UserNamePref(registration, "user_name_pref"));
        // Both the lookup request and the social request must have been sent during the two
        // passes.
        assertTrue(sent.contains("https://api-backend.example/tareeq/service/web/member/social-lookup"));
        assertTrue(sent.contains("https://api-backend.example/tareeq/service/web/member/social"));

        // saving the profile keeps the stand-in's picture: the Google picture's address is not sent as it
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // userProfile stays null until the profile answer has been parsed.
        TestSupport.idleUntil(() -> profile.userProfile != null);
        String image = profile.userProfile.getImage();
        // Kept by identity: the submit's answer sets a new object, so waiting for a different
        // reference waits for the save to come back.
        final Object before = profile.userProfile;
        profile.mSubmit.performClick();
        TestSupport.idleUntil(() -> profile.userProfile != before);
        assertEquals(image, profile.userProfile.getImage());
    }

    @Test
    public void registrationChecksAndRefusals() throws Exception {
        final RegistrationActivity register = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Submitting the empty form sets all four field errors in one click, not only the first.
        register.BtnRegister.performClick();
        assertEquals(register.getString(R.string.EmailEmpty), error(register.etUseremail));
        assertEquals(register.getString(R.string.PhoneEmpty), error(register.etUsermobile));
        assertEquals(register.getString(R.string.PassEmpty), error(register.etUserpass));
        assertEquals(register.getString(R.string.CpassEmpty), error(register.etUserconfirmpass));
        // Each case refills all four fields with valid values but one, and checks that field's
        // error: an email without @, a seven-digit mobile, a five-character password, and a
        // confirmation with one extra character.
        assertFormError(register, "driver.example.com", MOBILE, PASSWORD, PASSWORD, register.etUseremail, R.string.EmailInvalid);
        assertFormError(register, newEmail(), "0101234", PASSWORD, PASSWORD, register.etUsermobile, R.string.invalid_telephone_number);
        assertFormError(register, newEmail(), MOBILE, "short", "short", register.etUserpass, R.string.msgerror);
        assertFormError(register, newEmail(), MOBILE, PASSWORD, PASSWORD + "3", register.etUserconfirmpass, R.string.not_matched_passwords);

        // The form passes every local check here, so the refusal toast comes from the backend,
        // which already holds this email.
        fill(register, "demo@example.com", MOBILE, PASSWORD, PASSWORD);
        register.BtnRegister.performClick();
        TestSupport.idleUntil(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));

        // the code entry, as LoginActivity opens it for an account that is not confirmed yet
        new SessionManager().setVerificationPref(register, "verification_key_pref", "not_verification");
        LoginActivity.flag = true;
        RegistrationActivity code = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        assertEquals(View.VISIBLE, code.findViewById(R.id.LinearLayoutvalidateCode).getVisibility());
        code.BtnSubmit.performClick();
        // An empty code is refused with code_error on etCode.
        assertEquals(code.getString(R.string.code_error), error(code.etCode));
    }

    @Test
    public void socialRegistrationChecksAndRoutes() throws Exception {
        String email = newEmail();
        Intent social = googleSignIn(email, "Omar Fathy");
        RegistrationSocialMedia registration = Robolectric.buildActivity(RegistrationSocialMedia.class, social).setup().get();
        // a tap on the background while no field has the focus
        if (registration.getCurrentFocus() != null) {
            // Clears any focus the screen gave a field on opening, so the background click below
            // happens with nothing focused.
            registration.getCurrentFocus().clearFocus();
        }
        assertEquals(null, registration.getCurrentFocus());
        registration.registersocaillinear.performClick();
        // Emptied explicitly to reach the empty-email check, whatever the screen filled in from
        // the extras.
        registration.etUseremail.setText("");
        registration.BtnSubmit.performClick();
        assertEquals(registration.getString(R.string.EmailEmpty), error(registration.etUseremail));
        registration.etUseremail.setText("omar.example.com");
        registration.BtnSubmit.performClick();
        assertEquals(registration.getString(R.string.EmailInvalid), error(registration.etUseremail));
        registration.etUseremail.setText(email);
        // A valid email with a four-digit mobile isolates the telephone check.
        registration.etUsermobile.setText("0109");
        registration.BtnSubmit.performClick();
        assertEquals(registration.getString(R.string.invalid_telephone_number), error(registration.etUsermobile));

        // the stand-in refuses a new social account with an email that is taken
        registration.etUseremail.setText("demo@example.com");
        registration.etUsermobile.setText("01098765432");
        registration.BtnSubmit.performClick();
        TestSupport.idleUntil(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));

        // an account that has not entered its code yet (user_status 0) goes back to the code entry
        continueWithMobile(social, "01098765432");
        // A new sign-in with the same email now finds the unconfirmed account; it must route back
        // to RegistrationActivity, setting LoginActivity.flag and the not_verification session
        // value.
        registration = continueWithMobile(googleSignIn(email, "Omar Fathy"), "01098765432");
        assertEquals(RegistrationActivity.class.getName(), shadowOf(registration).getNextStartedActivity().getComponent().getClassName());
        assertTrue(LoginActivity.flag);
        assertEquals("not_verification", new SessionManager().VerificationPref(registration, "verification_key_pref"));
    }

    /** Signs in on the Google sign-in stand-in from LoginActivity's button; returns the Intent LoginActivity starts. */
    private static Intent googleSignIn(String email, String name) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.BtnGoogle.performClick();
        // The Google button starts the sign-in for a result; its Intent is taken from the shadow
        // and used to build SignInHubActivity.
        Intent signInIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        SignInHubActivity signIn = Robolectric.buildActivity(SignInHubActivity.class, signInIntent).setup().get();
        signIn.email.setText(email);
        signIn.name.setText(name);
        signIn.signIn.performClick();
        // Robolectric does not carry activity results between the two activities, so the result
        // code and Intent are delivered to LoginActivity's onActivityResult by hand.
        shadowOf(login).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        Intent social = shadowOf(login).getNextStartedActivity();
        // LoginActivity must react to the result by starting RegistrationSocialMedia; any other
        // screen fails here.
        assertEquals(RegistrationSocialMedia.class.getName(), social.getComponent().getClassName());
        return social;
    }

    /** RegistrationSocialMedia with the mobile typed and sent, once it has moved on. */
    private static RegistrationSocialMedia continueWithMobile(Intent social, String mobile) throws Exception {
        final RegistrationSocialMedia registration = Robolectric.buildActivity(RegistrationSocialMedia.class, social).setup().get();
        registration.etUsermobile.setText(mobile);
        registration.BtnSubmit.performClick();
        // isFinishing shows the answer was handled and another activity started; callers read that
        // Intent from the returned instance's shadow.
        TestSupport.idleUntil(registration::isFinishing);
        return registration;
    }

    /**
     * Sets all four fields every time, so a value from an earlier case never leaks into the next.
     */
    private static void fill(RegistrationActivity register, String email, String mobile, String password, String confirm) {
        register.etUseremail.setText(email);
        register.etUsermobile.setText(mobile);
        register.etUserpass.setText(password);
        register.etUserconfirmpass.setText(confirm);
    }

    private static void assertFormError(RegistrationActivity register, String email, String mobile, String password,
                                        String confirm, EditText field, int error) {
        fill(register, email, mobile, password, confirm);
        register.BtnRegister.performClick();
        assertEquals(register.getString(error), error(field));
    }

    /**
     * Turns the error CharSequence into a String, or null when the field has none, so assertEquals
     * compares text and a missing error fails the assertion instead of throwing.
     */
    private static String error(EditText field) {
        return field.getError() == null ? null : field.getError().toString();
    }

    static String newEmail() {
        return "driver" + (++accounts) + "." + System.nanoTime() + "@example.com";
    }

    /** A new account registered with the stand-in, not confirmed yet; returns its email. */
    static String newAccount() throws Exception {
        String email = newEmail();
        // Registered through a direct post, skipping the form; the account stays unconfirmed.
        post("member/register", new JSONObject().put("email", email).put("mobile", MOBILE).put("password", PASSWORD));
        return email;
    }

    /** A new confirmed account, logged in through LoginActivity; returns its email. */
    static String loggedInAccount() throws Exception {
        String email = newAccount();
        // The API login serves only to learn the user_id the backend assigned, which the confirm
        // request needs.
        int id = post("member/login", new JSONObject().put("email", email).put("password", PASSWORD))
                .getJSONObject("data").getInt("user_id");
        // The token is Helpers.hash256 of the email, the id and Helpers.md5(password), joined as
        // strings; SearchActivityTest stores the demo user's token with the same formula. The
        // current code is read from the backend, so the account ends up confirmed.
        post("member/confirm", new JSONObject().put("userId", id).put("token", Helpers.hash256(email + id + Helpers.md5(PASSWORD)))
                .put("confirm_code", BackendServer.confirmCode(email)));
        // Then logs in through the UI so the app's session is stored; a confirmed account must
        // land on MainActivity.
        assertEquals(MainActivity.class.getName(), logIn(email, PASSWORD).getComponent().getClassName());
        return email;
    }

    /** Logs in on LoginActivity as a person does; returns the Intent it starts. */
    static Intent logIn(String email, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.etUseremail.setText(email);
        login.etUserpass.setText(password);
        login.BtnLogin.performClick();
        // LoginActivity finishes after handling the login answer; what it started then is
        // MainActivity or RegistrationActivity, depending on the account.
        TestSupport.idleUntil(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** A JSON POST to the stand-in, for setting up accounts; returns its answer. */
    static JSONObject post(String action, JSONObject body) throws Exception {
        // Posts to the backend's web path with the action appended, such as member/register.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://backend.example/app/service/web/" + action).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // Closing the output stream completes the request body before the response is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an error status, so a refused set-up fails the test at once.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }
}
