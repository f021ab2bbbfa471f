package us.brinonex.elsa.utils;

import android.app.Activity;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import us.brinonex.elsa.R;

public class FormValidator {

    //this function validates the email/password fields so that users don't enter junk data
    public static boolean isFormValid(EditText emailTxt, EditText pwTxt, Activity mainActivity){

        // Both fields are checked even after one fails, so every error is shown at once.
        boolean valid = true;
            if(emailTxt.getText().toString().equals(""))
            {
                emailTxt.setError(mainActivity.getString(R.string.enter_email));
                valid = false;
            }
            else if(!isValidEmail(emailTxt.getText().toString())){
                emailTxt.setError(mainActivity.getString(R.string.enter_valid_email));
                valid = false;
            }
            if(pwTxt.getText().toString().equals(""))
            {
                pwTxt.setError(mainActivity.getString(R.string.enter_password));
                valid = false;
            }
            else if(!isValidPassword(pwTxt.getText().toString())){
                pwTxt.setError(mainActivity.getString(R.string.password_validator));
                valid = false;
            }

        return valid;
    }

    public static boolean isValidEmail(String email) {
        Pattern p = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");

        Matcher m = p.matcher(email);
        return m.matches();
    }

    public static boolean isValidName(Activity activity, EditText userNameTxt,
                                      TextInputLayout userTextInputLayout, boolean shouldRequestFocus) {
        int length = userNameTxt.getText().toString().length();
        if (length <= 0) {
            userTextInputLayout.setError(activity.getString(R.string.enter_your_name));
            if (shouldRequestFocus)
                userNameTxt.requestFocus();
            return false;
        } else if (length <= 3) {
            userTextInputLayout.setError(activity.getString(R.string.username_must_3_chars));
            if (shouldRequestFocus)
                userNameTxt.requestFocus();
            return false;
        }
        userTextInputLayout.setErrorEnabled(false);
        return true;
    }

    public static boolean validateSignUpInput(boolean nameEnabled, EditText nameTxt, EditText emailTxt,
                                              EditText pwTxt, Activity activity) {
        boolean nameValid = !nameEnabled || checkName(activity, nameTxt, true);
        return isFormValid(emailTxt, pwTxt, activity) && nameValid;
    }

    public static boolean checkName(Activity activity, EditText userNameTxt, boolean shouldRequestFocus) {
        int length = userNameTxt.getText().toString().trim().length();
        if (length <= 0) {
            userNameTxt.setError(activity.getString(R.string.enter_your_name));
        } else if (length <= 3) {
            userNameTxt.setError(activity.getString(R.string.username_must_3_chars));
        } else {
            return true;
        }
        if (shouldRequestFocus)
            userNameTxt.requestFocus();
        return false;
    }

    public static boolean isValidPassword(String password){
        // Accepts lengths from 6 to 50 inclusive.
        return (password.length()>5 && password.length()<51);
    }

    public static boolean isValidPhone(Activity activity, EditText phoneTxt,
                                       TextInputLayout phoneTextInputLayout, boolean shouldRequestFocus) {
        final String phone = phoneTxt.getText().toString();
        // Requires exactly 10 characters. Only all-letter input is rejected, so mixed letters and
        // digits of length 10 pass.
        boolean valid = !phone.isEmpty() && !Pattern.matches("[a-zA-Z]+", phone)
                && phone.length() == 10;

        if(!valid){
            phoneTextInputLayout.setError(activity.getString(R.string.enter_valid_phone));
            if (shouldRequestFocus)
                phoneTextInputLayout.requestFocus();
            return false;
        }
        phoneTextInputLayout.setErrorEnabled(false);
        return true;
    }

    public static boolean isValidEmail(Activity activity, EditText emailTxt,
                                       TextInputLayout emailTextInputLayout, boolean shouldRequestFocus) {
        if(!isValidEmail(emailTxt.getText().toString())){
            emailTextInputLayout.setError(activity.getString(R.string.enter_valid_email));
            if (shouldRequestFocus)
                emailTextInputLayout.requestFocus();
            return false;
        }
        emailTextInputLayout.setErrorEnabled(false);
        return true;
    }
}
