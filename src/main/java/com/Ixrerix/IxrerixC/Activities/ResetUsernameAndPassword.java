/*
 * Shows the account-details form and binds the username field, the password field and the button.
 * The button's click only closes the activity, without reading the typed username or password.
 */
package com.Ixrerix.IxrerixC.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.Ixrerix.IxrerixC.R;

public class ResetUsernameAndPassword extends Activity implements View.OnClickListener {
    EditText usernameTextbox;
    EditText passwordTextbox;
    Button loginButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_account_details);
        usernameTextbox = (EditText) findViewById(R.id.reset_login_username);
        passwordTextbox = (EditText) findViewById(R.id.reset_login__password);
        loginButton = (Button) findViewById(R.id.reset_login_button_login);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
