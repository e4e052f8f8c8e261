/*
 * Drives the login screen under Robolectric against the local server that ServerTest starts for
 * each test. Each test enters credentials, taps login, and checks the result: the screen started
 * next, the server's token map, the saved preferences, or the dialog message. The waits pump the
 * main looper until the asynchronous answer lands. typeAndLogin is the shared path, and the tests
 * that skip it check input rules and message lookup directly.
 */
package ua.belnovik.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ua.belnovik.androidapp.activity.BaseActivity;
import ua.belnovik.androidapp.activity.LoginActivity;
import ua.belnovik.androidapp.server.ServiceFacade;
import ua.belnovik.androidapp.utils.Exceptions;

public class LoginTest extends ServerTest {

    private LoginActivity typeAndLogin(String phone, String password, boolean autoLogin) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etPhoneNumber)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        // One click turns auto login on, as the first test's USER_AUTO_LOGIN check shows; a second
        // click turns it off again when it is not wanted.
        login.findViewById(R.id.cbAutoLogin).performClick();
        if (!autoLogin) login.findViewById(R.id.cbAutoLogin).performClick();
        login.findViewById(R.id.btLogin).performClick();
        return login;
    }

    @Test
    public void seededAccountLogsInAndIsSaved() throws Exception {
        LoginActivity login = typeAndLogin("501234567", "pass123", true);

        Intent next = waitForStarted(login);
        assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
        // The server's token map must bind the session id the app now holds in
        // ServiceFacade.tokenID to the phone that logged in.
        assertEquals("501234567", server.tokens.get(ServiceFacade.tokenID));
        assertEquals("501234567", prefs().getString(Constants.USER_STORAGE_PHONE, null));
        assertEquals("pass123", prefs().getString(Constants.USER_STORAGE_PASSWORD, null));
        assertTrue(prefs().getBoolean(Constants.USER_AUTO_LOGIN, false));
    }

    @Test
    public void wrongPasswordShowsTheServersText() throws Exception {
        typeAndLogin("501234567", "wrong", false);
        assertEquals("Неверный номер или пароль", waitForMessage());
        // A refused login must leave no session on the server.
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void eightDigitPhoneShowsError0004AndSendsNothing() throws Exception {
        // Eight digits fail the local check, so no request goes out, the token map stays empty,
        // and the message comes from the app's own strings.
        LoginActivity login = typeAndLogin("50123456", "pass123", false);
        assertEquals(login.getString(R.string.error_0004), waitForMessage());
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void inputNeedsNineDigitsAndAPasswordThatCanBeShown() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = (EditText) login.findViewById(R.id.etPhoneNumber);
        EditText password = (EditText) login.findViewById(R.id.etPassword);
        password.setText("pass123");
        phone.setText("501234567");
        // isDataValid needs nine phone digits and a password that is not blank; two spaces count
        // as blank.
        assertTrue(login.isDataValid());
        phone.setText("50123456");
        assertFalse(login.isDataValid());
        phone.setText("501234567");
        password.setText("  ");
        assertFalse(login.isDataValid());

        // A checked box removes the transformation, so the password shows in plain text;
        // unchecking restores PasswordTransformationMethod.
        login.findViewById(R.id.cb_show_password).performClick();
        assertNull(password.getTransformationMethod());
        login.findViewById(R.id.cb_show_password).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void serverCodesPickTheMessage() throws Exception {
        typeAndLogin("509999999", "pass123", false);
        // This text comes from the server's reply for this number, not from the app's string
        // table.
        assertEquals("Абонент не найден", waitForMessage());

        Context context = RuntimeEnvironment.getApplication();
        // An Exceptions instance is built with the application context before its static handlers
        // are called.
        new Exceptions(context);
        assertEquals(context.getString(R.string.error_0004), Exceptions.errorCodeHandler(4));
        assertEquals(context.getString(R.string.error_0010), Exceptions.errorCodeASSAHandler(10));
        // Code 1124 has no string of its own, so it falls back to the error_0000 text.
        assertEquals(context.getString(R.string.error_0000), Exceptions.errorCodeHandler(1124));
    }
}
