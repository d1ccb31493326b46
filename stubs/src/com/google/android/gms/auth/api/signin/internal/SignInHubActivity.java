/*
 * Stand-in for Google Sign-In's sign-in screen (com.google.android.gms:play-services-auth; see
 * com.google.android.gms.auth.api.signin.GoogleSignIn). It is not a Google service: the person types an email and a
 * name, and the screen returns that account as the real screen's result: the id is made from the email, the name is
 * split into given and family name, and the photo is a picture that the backend stand-in serves.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_EMAIL = "email", EXTRA_ID = "id", EXTRA_GIVEN_NAME = "given_name",
            EXTRA_FAMILY_NAME = "family_name", EXTRA_PHOTO_URL = "photo_url";
    private static final String PHOTO_URL = "https://images.example/google_avatar.png";

    public EditText email, name;
    public Button signIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText("Sign in with Google (stand-in)");
        title.setTextSize(20);
        email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        name = new EditText(this);
        name.setHint("Name");
        signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        layout.addView(title);
        layout.addView(email);
        layout.addView(name);
        layout.addView(signIn);
        setContentView(layout);
    }

    private void signIn() {
        String address = email.getText().toString().trim();
        String fullName = name.getText().toString().trim();
        int space = fullName.indexOf(' ');
        Intent account = new Intent();
        // Even empty fields give a signed-in account here, where the real screen only returns an
        // existing Google account.
        account.putExtra(EXTRA_EMAIL, address);
        account.putExtra(EXTRA_ID, id(address));
        account.putExtra(EXTRA_GIVEN_NAME, space < 0 ? fullName : fullName.substring(0, space));
        account.putExtra(EXTRA_FAMILY_NAME, space < 0 ? "" : fullName.substring(space + 1).trim());
        // Every account gets this same photo here, while real accounts carry their own photo or
        // none.
        account.putExtra(EXTRA_PHOTO_URL, PHOTO_URL);
        setResult(RESULT_OK, account);
        finish();
    }

    /** A 21-digit account id, like Google's, made from the email so the same email always has the same id. */
    private static String id(String address) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(address.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            return ("1" + new BigInteger(1, digest)).substring(0, 21);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
