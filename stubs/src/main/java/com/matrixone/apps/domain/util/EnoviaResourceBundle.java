// Stand-in of the ENOVIA host, written from its callers: the text of a string resource bundle.
package com.matrixone.apps.domain.util;

import java.util.Locale;
import java.util.ResourceBundle;

import matrix.db.Context;

public class EnoviaResourceBundle
{
    public static String getProperty(Context context, String bundle, Locale locale, String key)
    {
        return ResourceBundle.getBundle(bundle, locale).getString(key);
    }
}
