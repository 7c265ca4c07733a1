/*
 * Feeds a two-category pack through parseJsonList and setLanguage, then looks tokens up by key
 * alone and by category and token.
 */
package com.lge.refsvc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest {

    @Test
    public void packIsFlattenedStoredAndLookedUpByCategoryAndToken() throws Exception {
        LanguageManager manager = LanguageManager.getInstance();
        manager.initPreferences(RuntimeEnvironment.getApplication());
        // The P10 category carries its data as a JSON string rather than an array; the lookup
        // below expects both forms to be read.
        String pack = "[{\"category\":\"Common\",\"data\":[{\"token\":\"txt_yes\",\"value\":\"Yes\"},{\"token\":\"txt_no\",\"value\":\"No\"}]},"
                + "{\"category\":\"P10\",\"data\":\"[{\\\"token\\\":\\\"title\\\",\\\"value\\\":\\\"Sign in\\\"}]\"}]";
        manager.setLanguage("es-ES", manager.parseJsonList(pack));
        // getString reads the public language field, so the stored pack is loaded into it by hand.
        manager.language = new JSONObject(manager.getLanguage("es-ES"));
        assertEquals("Yes", manager.getString("txt_yes"));
        assertEquals("Sign in", manager.getString("P10", "title"));
        assertNull(manager.getString("txt_missing"));
        // A category with no "data" makes parseJsonList return null.
        assertNull(manager.parseJsonList("[{\"category\":\"Common\"}]"));
        // A language never stored reads as an empty object, "{}".
        assertEquals("{}", manager.getLanguage("fr-FR"));
    }
}
