/*
 * Keeps the user's language code in the USER_STORAGE preferences and applies it by changing the
 * default Locale and the application resources' configuration. setLocale() reapplies the stored
 * code, or "ru" when nothing is stored. setLocale(Locale) saves the language first and then
 * applies it.
 */
package ua.belnovik.androidapp.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import ua.belnovik.androidapp.Constants;

/**
 * Stores the chosen language ("ua" or "ru") and applies it to the resources.
 */
public class LocaleSetter {

    private Context context;

    public LocaleSetter(Context context) {
        this.context = context;
    }

    public String getLocale() {
        return context.getSharedPreferences(Constants.USER_STORAGE, Context.MODE_PRIVATE)
                .getString(Constants.USER_STORAGE_LOCALE, "ru");
    }

    public void setLocale() {
        apply(new Locale(getLocale()));
    }

    public void setLocale(Locale locale) {
        context.getSharedPreferences(Constants.USER_STORAGE, Context.MODE_PRIVATE).edit()
                .putString(Constants.USER_STORAGE_LOCALE, locale.getLanguage()).commit();
        apply(locale);
    }

    private void apply(Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getApplicationContext().getResources();
        // Copies the current configuration so that only the locale changes and every other setting
        // stays as it was.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
