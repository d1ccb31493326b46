/*
 * Part of the stand-in for the app's server (see BackendServer): categories/*, news/* and advice-tips/*
 * actions over data.json, with likes and views kept per user in memory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.*;

class ContentArea {

    /** Ids of the users who liked / viewed each item, by "<data key>/<item id>". */
    private static final Map<String, Set<Integer>> likes = new HashMap<>(), views = new HashMap<>();

    static void register() {
        likes.clear();
        views.clear();
        route("categories/home", body -> {
            JsonArray home = new JsonArray();
            for (int i = 0; i < 4; i++)
                home.add(category(data.getAsJsonArray("categories").get(i).getAsJsonObject(), lang(body)));
            return home;
        });
        route("categories/list", body -> page(data.getAsJsonArray("categories"), body, 20, category -> category(category, lang(body))));
        route("categories/banner", body -> {
            JsonObject banner = new JsonObject();
            banner.add("image", data.get("banner"));
            return banner;
        });
        route("categories/sub-category", body -> {
            JsonObject category = need(data.getAsJsonArray("categories"), num(body, "categoryId"), "Category");
            return page(category.getAsJsonArray("subCategories"), body, 10, sub -> titled(sub, lang(body)));
        });
        route("news/home", body -> {
            JsonArray home = new JsonArray();
            for (int i = 0; i < 5 && i < data.getAsJsonArray("news").size(); i++)
                home.add(item("news", data.getAsJsonArray("news").get(i).getAsJsonObject(), body));
            return home;
        });
        route("news/list", body -> page(data.getAsJsonArray("news"), body, 10, news -> item("news", news, body)));
        route("news/details", body -> details("news", body));
        route("news/like", body -> like("news", body));
        route("advice-tips/home", body -> item("tips", data.getAsJsonArray("tips").get(0).getAsJsonObject(), body));
        route("advice-tips/list", body -> page(data.getAsJsonArray("tips"), body, 10, tip -> item("tips", tip, body)));
        route("advice-tips/details", body -> details("tips", body));
        route("advice-tips/like", body -> like("tips", body));
    }

    /** A category as models.Categories reads it. */
    static JsonObject category(JsonObject category, String lang) {
        JsonObject reply = titled(category, lang);
        reply.add("image", category.get("image"));
        reply.add("sponsorCategory", category.get("sponsorCategory"));
        reply.add("subCategories", titles(category.getAsJsonArray("subCategories"), lang));
        return reply;
    }

    /** A news item or tip as models.News / models.Advice read it, with the requesting user's like. */
    private static JsonObject item(String key, JsonObject item, JsonObject body) {
        String lang = lang(body);
        User user = userOrNull(body);
        Set<Integer> liked = set(likes, key, item), viewed = set(views, key, item);
        JsonObject reply = titled(item, lang);
        reply.addProperty("description", text(item.get("description"), lang));
        reply.add("image", item.get("image"));
        if (item.has("publishingDate"))
            reply.add("publishingDate", item.get("publishingDate"));
        if (item.has("category_id"))
            reply.addProperty("category", text(find(data.getAsJsonArray("categories"), item.get("category_id").getAsInt()).get("title"), lang));
        reply.addProperty("likesCount", item.get("likesCount").getAsInt() + liked.size());
        reply.addProperty("viewCount", item.get("viewCount").getAsInt() + viewed.size());
        reply.addProperty("is_like", user != null && liked.contains(user.id) ? 1 : 0);
        return reply;
    }

    /** One item; a logged-in user's first view of it is counted. */
    private static JsonElement details(String key, JsonObject body) throws Refusal {
        JsonObject item = need(data.getAsJsonArray(key), num(body, "id"), "Item");
        User user = userOrNull(body);
        if (user != null)
            set(views, key, item).add(user.id);
        return item(key, item, body);
    }

    /** Toggles the user's like of an item. */
    private static JsonElement like(String key, JsonObject body) throws Refusal {
        User user = user(body);
        Set<Integer> liked = set(likes, key, need(data.getAsJsonArray(key), num(body, "id"), "Item"));
        if (liked.add(user.id))
            return message("Liked");
        liked.remove(user.id);
        return message("Unliked");
    }

    private static Set<Integer> set(Map<String, Set<Integer>> sets, String key, JsonObject item) {
        return sets.computeIfAbsent(key + "/" + item.get("id").getAsInt(), k -> new HashSet<>());
    }
}
