/*
 * Part of the stand-in for the app's server (see BackendServer): search/* actions over data.json.
 * list-centers filters the centres, sorts them (by id unless a sort is asked) and pages them by lastId.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static backend.BackendServer.*;

class SearchArea {

    static void register() {
        route("search/brand", body -> {
            JsonArray brands = new JsonArray();
            for (JsonElement brand : data.getAsJsonArray("brands"))
                brands.add(brand(brand.getAsJsonObject(), lang(body)));
            return brands;
        });
        route("search/models", body -> titles(need(data.getAsJsonArray("brands"), num(body, "brandId"), "Brand").getAsJsonArray("models"), lang(body)));
        route("search/category", body -> titles(data.getAsJsonArray("categories"), lang(body)));
        route("search/sub-category", body -> titles(need(data.getAsJsonArray("categories"), num(body, "categoryId"), "Category").getAsJsonArray("subCategories"), lang(body)));
        route("search/list-centers", body -> {
            // the app checks a year against 1900..this year before it sends it (the map screen does not)
            if (body.has("year") && (num(body, "year") < 1900 || num(body, "year") > LocalDate.now().getYear()))
                throw new Refusal(400, 1, (lang(body).equals("ar") ? "سنة السيارة يجب أن تكون من 1900 إلى " : "The car year must be from 1900 to ")
                        + LocalDate.now().getYear());
            String keyword = str(body, "keyword").trim().toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement center : data.getAsJsonArray("centers"))
                if (matches(center.getAsJsonObject(), body, keyword))
                    found.add(center.getAsJsonObject());
            Comparator<JsonObject> order = Comparator.comparingInt(center -> center.get("id").getAsInt());
            if (num(body, "sortRelevance") == 1)
                order = Comparator.<JsonObject>comparingInt(center -> relevance(center, keyword)).thenComparing(order);
            else if (num(body, "sortLocation") == 1)
                order = Comparator.<JsonObject>comparingDouble(center -> CenterArea.distance(center, body)).thenComparing(order);
            else if (num(body, "sortRating") == 1)
                order = Comparator.<JsonObject>comparingDouble(center -> -CenterArea.rating(center)).thenComparing(order);
            found.sort(order);
            JsonArray sorted = new JsonArray();
            found.forEach(sorted::add);
            return page(sorted, body, 10, center -> CenterArea.center(center, body));
        });
    }

    /** The request's filters; 0 (or -1, or absent) means any. rating is the least average rating, year a car year the
     *  centre serves (from its year_from on). districtId is a governorate id: the app fills its "district" filter from
     *  member/get-governorate. */
    private static boolean matches(JsonObject center, JsonObject body, String keyword) {
        if (!keyword.isEmpty() && !title(center, "en").contains(keyword) && !title(center, "ar").contains(keyword))
            return false;
        if (num(body, "categoryId") > 0 && !has(center.getAsJsonArray("categories"), num(body, "categoryId")))
            return false;
        if (num(body, "subCategoryId") > 0 && !has(center.getAsJsonArray("subCategories"), num(body, "subCategoryId")))
            return false;
        if (num(body, "districtId") > 0 && center.get("governorate_id").getAsInt() != num(body, "districtId"))
            return false;
        boolean brand = num(body, "brandId") <= 0, model = num(body, "modelId") <= 0;
        for (JsonElement offered : center.getAsJsonArray("brands")) {
            brand |= offered.getAsJsonObject().get("id").getAsInt() == num(body, "brandId");
            model |= has(offered.getAsJsonObject().getAsJsonArray("models"), num(body, "modelId"));
        }
        if (!brand || !model)
            return false;
        if (num(body, "year") > 0 && num(body, "year") < center.get("year_from").getAsInt())
            return false;
        return num(body, "rating") <= 0 || CenterArea.rating(center) >= num(body, "rating");
    }

    /** 0 when a title starts with the keyword, 1 when one of its words does, 2 otherwise. */
    private static int relevance(JsonObject center, String keyword) {
        String en = title(center, "en"), ar = title(center, "ar");
        if (en.startsWith(keyword) || ar.startsWith(keyword))
            return 0;
        return en.contains(" " + keyword) || ar.contains(" " + keyword) ? 1 : 2;
    }

    private static String title(JsonObject center, String lang) {
        return text(center.get("title"), lang).toLowerCase(Locale.ROOT);
    }

    private static boolean has(JsonArray ids, int id) {
        for (JsonElement element : ids)
            if (element.getAsInt() == id)
                return true;
        return false;
    }

    /** A brand as models.Brand reads it. */
    static JsonObject brand(JsonObject brand, String lang) {
        JsonObject reply = titled(brand, lang);
        reply.add("image", brand.get("image"));
        reply.add("models", titles(brand.getAsJsonArray("models"), lang));
        return reply;
    }
}
