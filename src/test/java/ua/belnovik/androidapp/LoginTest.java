package ua.belnovik.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import ua.belnovik.androidapp.activity.BaseActivity;
import ua.belnovik.androidapp.activity.LoginActivity;
import ua.belnovik.androidapp.server.ServiceFacade;

public class LoginTest extends ServerTest {

    private LoginActivity typeAndLogin(String phone, String password, boolean autoLogin) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etPhoneNumber)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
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
        assertEquals("501234567", server.tokens.get(ServiceFacade.tokenID));
        assertEquals("501234567", prefs().getString(Constants.USER_STORAGE_PHONE, null));
        assertEquals("pass123", prefs().getString(Constants.USER_STORAGE_PASSWORD, null));
        assertTrue(prefs().getBoolean(Constants.USER_AUTO_LOGIN, false));
    }

    @Test
    public void wrongPasswordShowsTheServersText() throws Exception {
        typeAndLogin("501234567", "wrong", false);
        assertEquals("Неверный номер или пароль", waitForMessage());
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void eightDigitPhoneShowsError0004AndSendsNothing() throws Exception {
        LoginActivity login = typeAndLogin("50123456", "pass123", false);
        assertEquals(login.getString(R.string.error_0004), waitForMessage());
        assertTrue(server.tokens.isEmpty());
    }
}
