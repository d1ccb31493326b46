/*
 * Part of the stand-in for the app's server (see BackendServer): setting/* actions over data.json.
 */
package backend;

import com.google.gson.JsonObject;

import static backend.BackendServer.*;

class SettingArea {

    static void register() {
        route("setting/contact-us", body -> {
            JsonObject contact = data.getAsJsonObject("contact").deepCopy();
            contact.addProperty("breif", text(contact.get("breif"), lang(body)));
            return contact;
        });
    }
}
