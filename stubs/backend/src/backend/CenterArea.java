/*
 * Part of the stand-in for the app's server (see BackendServer): center/* actions and member/history over
 * data.json's centres, with favourites, visits ("been here"), viewed details, ratings, reviews and phone calls
 * kept per user in memory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.BackendServer.*;

class CenterArea {

    /** Centre ids by user id, newest first: favourites, visits ("been here") and opened details. */
    private static final Map<Integer, List<Integer>> favourites = new HashMap<>(), visits = new HashMap<>(), views = new HashMap<>();
    /** By centre id: the users' rates (user id -> 1..5), the users' reviews (newest first), the phone calls made. */
    private static final Map<Integer, Map<Integer, Integer>> rates = new HashMap<>();
    private static final Map<Integer, List<JsonObject>> reviews = new HashMap<>();
    private static final Map<Integer, Integer> calls = new HashMap<>();

    static void register() {
        favourites.clear();
        visits.clear();
        views.clear();
        rates.clear();
        reviews.clear();
        calls.clear();
        route("center/center-details", body -> {
            JsonObject center = requested(body);
            User user = userOrNull(body);
            if (user != null)
                push(views, user, center);
            return center(center, body);
        });
        route("center/brands", body -> {
            JsonArray brands = new JsonArray();
            for (JsonElement offered : requested(body).getAsJsonArray("brands")) {
                JsonObject brand = SearchArea.brand(find(data.getAsJsonArray("brands"), offered.getAsJsonObject().get("id").getAsInt()), lang(body));
                brand.add("models", only(brand.getAsJsonArray("models"), offered.getAsJsonObject().getAsJsonArray("models")));
                brands.add(brand);
            }
            return brands;
        });
        route("center/categories", body -> {
            JsonObject center = requested(body);
            JsonArray categories = new JsonArray();
            for (JsonElement id : center.getAsJsonArray("categories")) {
                JsonObject category = ContentArea.category(find(data.getAsJsonArray("categories"), id.getAsInt()), lang(body));
                category.add("subCategories", only(category.getAsJsonArray("subCategories"), center.getAsJsonArray("subCategories")));
                categories.add(category);
            }
            return categories;
        });
        route("center/get-reviews", body -> {
            JsonObject center = requested(body);
            JsonArray all = new JsonArray();
            for (JsonObject review : reviews.getOrDefault(id(center), new ArrayList<>()))
                all.add(review);
            all.addAll(center.getAsJsonArray("reviews"));
            return page(all, body, 10, review -> {
                JsonObject reply = review.deepCopy();
                reply.addProperty("review", text(review.get("review"), lang(body)));
                return reply;
            });
        });
        route("center/rate", body -> {
            User user = user(body);
            Map<Integer, Integer> rated = rates.computeIfAbsent(id(requested(body)), k -> new HashMap<>());
            if (rated.containsKey(user.id))
                throw new Refusal(400, 7, say(body, "You have already rated this centre", "لقد قيّمت هذا المركز من قبل"));
            if (num(body, "rate") < 1 || num(body, "rate") > 5)
                throw new Refusal(400, 1, say(body, "The rate must be from 1 to 5", "التقييم يجب أن يكون من 1 إلى 5"));
            rated.put(user.id, num(body, "rate"));
            return message(say(body, "Thank you for your rating", "شكراً لتقييمك"));
        });
        route("center/review", body -> {
            User user = user(body);
            JsonObject center = requested(body);
            if (!list(visits, user).contains(id(center)))
                throw new Refusal(403, 8, say(body, "Tell us you have been here before reviewing this centre", "سجّل أنك زرت هذا المركز قبل أن تكتب مراجعة"));
            if (str(body, "review").trim().isEmpty())
                throw new Refusal(400, 1, say(body, "The review is empty", "المراجعة فارغة"));
            JsonObject review = new JsonObject();
            review.addProperty("name", ((user.first_name == null ? "" : user.first_name) + " " + (user.last_name == null ? "" : user.last_name)).trim());
            review.addProperty("review", str(body, "review").trim());
            review.addProperty("date", LocalDate.now().toString());
            review.addProperty("image", user.image == null ? "" : user.image);
            reviews.computeIfAbsent(id(center), k -> new ArrayList<>()).add(0, review);
            return message(say(body, "Your review was added", "تمت إضافة مراجعتك"));
        });
        route("center/favorite", body -> {
            User user = user(body);
            List<Integer> favourite = list(favourites, user);
            Integer id = id(requested(body));
            // the app compares the word itself, whatever the language
            if (favourite.remove(id))
                return message("Removed");
            favourite.add(0, id);
            return message("Added");
        });
        route("center/pin-here", body -> {
            push(visits, user(body), requested(body));
            return message(say(body, "Your visit was recorded", "تم تسجيل زيارتك"));
        });
        route("center/log-phone", body -> {
            int id = id(requested(body));
            calls.merge(id, 1, Integer::sum);
            System.out.println("backend: phone calls to centre " + id + ": " + calls.get(id));
            return message(say(body, "Call logged", "تم تسجيل المكالمة"));
        });
        route("center/favorite-list", body -> centers(list(favourites, user(body)), body));
    }

    /** member/history: the centres the user pinned "been here" and those whose details the user opened, newest first. */
    static JsonElement history(JsonObject body) throws Refusal {
        User user = user(body);
        JsonObject history = new JsonObject();
        history.add("visited", centers(list(visits, user), body));
        history.add("viewed", centers(list(views, user), body));
        return history;
    }

    /** A centre as models.Center reads it, in the request's language, with the distance from the request's
     *  currentLat/currentLng and the requesting user's favourite, visit and rate. */
    static JsonObject center(JsonObject center, JsonObject body) {
        String lang = lang(body);
        User user = userOrNull(body);
        JsonObject governorate = find(data.getAsJsonArray("governorates"), center.get("governorate_id").getAsInt());
        JsonObject reply = titled(center, lang);
        reply.addProperty("location", text(center.get("location"), lang));
        reply.addProperty("governorate", text(governorate.get("title"), lang));
        reply.addProperty("district", text(find(governorate.getAsJsonArray("districts"), center.get("district_id").getAsInt()).get("title"), lang));
        for (String field : new String[]{"lat", "lng", "logo", "allImages", "phones", "time_from", "time_to"})
            reply.add(field, center.get(field));
        JsonArray days = new JsonArray();
        for (JsonElement day : center.getAsJsonArray("workingDays")) {
            JsonObject workingDay = day.getAsJsonObject().deepCopy();
            workingDay.addProperty("work_day", text(workingDay.get("work_day"), lang));
            days.add(workingDay);
        }
        reply.add("workingDays", days);
        reply.addProperty("rating", String.format(Locale.US, "%.1f", rating(center)));
        reply.addProperty("distance", String.format(Locale.US, "%.2f", distance(center, body)));
        reply.addProperty("is_favorate", user != null && list(favourites, user).contains(id(center)) ? 1 : 0);
        reply.addProperty("been_here", user != null && list(visits, user).contains(id(center)) ? 1 : 0);
        reply.addProperty("is_rated", user == null ? 0 : rates.getOrDefault(id(center), new HashMap<>()).getOrDefault(user.id, 0));
        return reply;
    }

    /** The data's rating averaged with the users' rates. */
    static double rating(JsonObject center) {
        int count = center.get("rating_count").getAsInt();
        double sum = center.get("rating").getAsDouble() * count;
        for (int rate : rates.getOrDefault(id(center), new HashMap<>()).values()) {
            sum += rate;
            count++;
        }
        return count == 0 ? 0 : sum / count;
    }

    /** Kilometres from the request's currentLat/currentLng (0 when absent) to the centre, by the haversine formula. */
    static double distance(JsonObject center, JsonObject body) {
        double lat = Math.toRadians(coordinate(body, "currentLat")), lng = Math.toRadians(coordinate(body, "currentLng"));
        double centerLat = Math.toRadians(center.get("lat").getAsDouble()), centerLng = Math.toRadians(center.get("lng").getAsDouble());
        double a = Math.pow(Math.sin((centerLat - lat) / 2), 2) + Math.cos(lat) * Math.cos(centerLat) * Math.pow(Math.sin((centerLng - lng) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    private static double coordinate(JsonObject body, String key) {
        return str(body, key).isEmpty() ? 0 : Double.parseDouble(str(body, key));
    }

    private static JsonObject requested(JsonObject body) throws Refusal {
        return need(data.getAsJsonArray("centers"), num(body, "centerId"), "Center");
    }

    private static int id(JsonObject center) {
        return center.get("id").getAsInt();
    }

    private static JsonArray centers(List<Integer> ids, JsonObject body) {
        JsonArray centers = new JsonArray();
        for (int id : ids)
            centers.add(center(find(data.getAsJsonArray("centers"), id), body));
        return centers;
    }

    /** The titled items whose id is one of ids. */
    private static JsonArray only(JsonArray items, JsonArray ids) {
        JsonArray only = new JsonArray();
        for (JsonElement item : items)
            if (ids.contains(item.getAsJsonObject().get("id")))
                only.add(item);
        return only;
    }

    private static List<Integer> list(Map<Integer, List<Integer>> lists, User user) {
        return lists.computeIfAbsent(user.id, k -> new ArrayList<>());
    }

    /** Puts the centre first in the user's list, once. */
    private static void push(Map<Integer, List<Integer>> lists, User user, JsonObject center) {
        List<Integer> list = list(lists, user);
        list.remove(Integer.valueOf(id(center)));
        list.add(0, id(center));
    }

    private static String say(JsonObject body, String en, String ar) {
        return lang(body).equals("ar") ? ar : en;
    }
}
