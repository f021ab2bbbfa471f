/*
 * Runs the two background Parse user calls, sign-up and log-in, with the e-mail used as the
 * username. Both callbacks ignore the result and any error, so next runs once after the call ends,
 * whatever the outcome.
 */
package us.brinonex.elsa.screens.login;

import com.parse.ParseUser;

/**
 * The Parse user kept alongside the user server's e-mail account: the launcher counts a user with a
 * Parse user as signed in. Each call goes on to next whether or not Parse answered.
 */
final class ParseAccount {

    private ParseAccount() {
    }

    /** Signs the Parse user up with the account's e-mail and password, then runs next. */
    static void signUp(String email, String password, Runnable next) {
        ParseUser parseUser = new ParseUser();
        parseUser.setUsername(email);
        parseUser.setPassword(password);
        // The exception e is not inspected, so an already taken username still leads on to next.
        parseUser.signUpInBackground(e -> next.run());
    }

    /** Logs the Parse user in with the account's e-mail and password, then runs next. */
    static void logIn(String email, String password, Runnable next) {
        ParseUser.logInInBackground(email, password, (parseUser, e) -> next.run());
    }
}
