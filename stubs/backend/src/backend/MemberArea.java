/*
 * Part of the stand-in for the app's server (see BackendServer): member/* actions, i.e. accounts,
 * confirmation codes (printed to the log in place of the text message), profiles and cars.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Random;

import static backend.BackendServer.*;

class MemberArea {

    private static final String[] CAR_FIELDS = {"brand_id", "model_id", "plate_number", "rim_size", "car_mileage", "car_year",
            "avg_car_mileage", "maintenance_date", "car_insurance_end_date"};
    private static final Random random = new Random();
    private static int cars = 100, photos;

    static void register() {
        route("member/login", body -> {
            User user = byEmail(str(body, "email"));
            if (user == null || user.password == null || !user.password.equals(str(body, "password")))
                throw new Refusal(401, 3, "Wrong email or password");
            return userData(user);
        });
        route("member/register", body -> {
            String email = str(body, "email").trim(), mobile = str(body, "mobile").trim(), password = str(body, "password");
            if (email.isEmpty() || mobile.isEmpty() || password.length() < 7)
                throw new Refusal(400, 1, "Email, mobile and a password of at least 7 characters are required");
            User user = newUser(email, mobile);
            user.password = password;
            sendCode(user);
            return userData(user);
        });
        route("member/confirm", body -> {
            User user = user(body);
            if (user.status == 0) {
                if (!str(body, "confirm_code").trim().equals(user.confirm_code))
                    throw new Refusal(400, 4, "Wrong confirmation code");
                user.status = 1;
                user.confirm_code = null;
            }
            return userData(user);
        });
        route("member/resend-confirm", body -> {
            User user = byEmail(str(body, "email"));
            // social users have no password: the app sends their user id in its place
            if (user == null || !str(body, "password").equals(user.password != null ? user.password : String.valueOf(user.id)))
                throw new Refusal(401, 3, "Wrong email or password");
            if (user.status == 1)
                throw new Refusal(400, 5, "This account is already confirmed");
            sendCode(user);
            return userData(user);
        });
        route("member/social-lookup", body -> {
            User user = bySocialId(body);
            if (user != null)
                return userData(user);
            JsonObject unknown = new JsonObject();
            unknown.addProperty("user_id", 0);
            unknown.addProperty("user_status", -1);
            return unknown;
        });
        route("member/social", body -> {
            User user = bySocialId(body);
            if (user != null)
                return userData(user);
            String email = str(body, "email").trim(), mobile = str(body, "mobile").trim();
            if (email.isEmpty() || mobile.isEmpty() || str(body, "social_id").isEmpty())
                throw new Refusal(400, 1, "Email, mobile and social id are required");
            user = newUser(email, mobile);
            user.social_id = str(body, "social_id");
            user.social_type = str(body, "social_type");
            sendCode(user);
            return userData(user);
        });
        route("member/change-password", body -> {
            User user = user(body);
            if (user.password == null || !user.password.equals(str(body, "old_password")))
                throw new Refusal(400, 6, "The old password is wrong");
            if (str(body, "new_password").length() < 7)
                throw new Refusal(400, 1, "The new password must have at least 7 characters");
            user.password = str(body, "new_password");
            return new JsonPrimitive("Password changed");
        });
        route("member/get-governorate", body -> {
            JsonObject governorates = new JsonObject();
            governorates.add("governorates", titles(data.getAsJsonArray("governorates"), lang(body)));
            return governorates;
        });
        route("member/get-district", body -> {
            JsonObject governorate = need(data.getAsJsonArray("governorates"), num(body, "gov_id"), "Governorate");
            JsonObject districts = new JsonObject();
            districts.add("districts", titles(governorate.getAsJsonArray("districts"), lang(body)));
            return districts;
        });
        route("member/get-profile", body -> {
            User user = user(body);
            String lang = lang(body);
            JsonObject profile = new JsonObject();
            profile.addProperty("first_name", user.first_name);
            profile.addProperty("last_name", user.last_name);
            profile.addProperty("mobile", user.mobile);
            profile.addProperty("driving_license_number", user.driving_license_number);
            profile.addProperty("birth_date", user.birth_date);
            profile.addProperty("gender", user.gender);
            profile.addProperty("image", user.image);
            profile.addProperty("governorate_id", user.governorate_id);
            profile.addProperty("district_id", user.district_id);
            JsonObject governorate = find(data.getAsJsonArray("governorates"), user.governorate_id);
            JsonObject district = governorate == null ? null : find(governorate.getAsJsonArray("districts"), user.district_id);
            profile.addProperty("governorate_title", governorate == null ? "" : text(governorate.get("title"), lang));
            profile.addProperty("district_title", district == null ? "" : text(district.get("title"), lang));
            JsonArray cars = new JsonArray();
            for (JsonObject car : user.cars)
                cars.add(car(car, lang));
            profile.add("cars", cars);
            return profile;
        });
        route("member/edit-profile", body -> {
            User user = user(body);
            JsonObject profile = body.getAsJsonObject("profile");
            String first = str(profile, "first_name").trim(), last = str(profile, "last_name").trim(), birth = str(profile, "birth_date");
            if (first.isEmpty() || last.isEmpty() || first.length() > 50 || last.length() > 50)
                throw new Refusal(400, 1, "First and last name are required, up to 50 characters each");
            if (num(profile, "gender") != 1 && num(profile, "gender") != 2)
                throw new Refusal(400, 1, "Gender must be 1 (male) or 2 (female)");
            if (!birth.isEmpty()) {
                try {
                    birth = LocalDate.parse(birth, DateTimeFormatter.ofPattern("y-M-d")).toString();
                } catch (DateTimeParseException e) {
                    throw new Refusal(400, 1, "The birth date must be year-month-day");
                }
                if (LocalDate.parse(birth).isAfter(LocalDate.now()))
                    throw new Refusal(400, 1, "The birth date is in the future");
            }
            int governorateId = profile.has("governorate_id") ? num(profile, "governorate_id") : user.governorate_id;
            int districtId = profile.has("district_id") ? num(profile, "district_id") : governorateId == user.governorate_id ? user.district_id : 0;
            JsonObject governorate = find(data.getAsJsonArray("governorates"), governorateId);
            if (governorateId != 0 && governorate == null)
                throw new Refusal(400, 1, "Unknown governorate");
            if (districtId != 0 && (governorate == null || find(governorate.getAsJsonArray("districts"), districtId) == null))
                throw new Refusal(400, 1, "The district is not in the chosen governorate");
            user.first_name = first;
            user.last_name = last;
            user.birth_date = birth;
            user.gender = num(profile, "gender");
            user.driving_license_number = str(profile, "driving_license_number");
            user.governorate_id = governorateId;
            user.district_id = districtId;
            if (!str(profile, "image").isEmpty())
                user.image = str(profile, "image");
            return new JsonObject();
        });
        route("member/upload-photo", body -> {
            User user = user(body);
            byte[] image = Base64.getMimeDecoder().decode(str(body, "image"));
            if (image.length == 0)
                throw new Refusal(400, 1, "The image is empty");
            String name = "user" + user.id + "_" + ++photos + "." + (str(body, "extension").isEmpty() ? "png" : str(body, "extension"));
            uploads.put(name, image);
            user.image = name;
            JsonObject url = new JsonObject();
            url.addProperty("url", name);
            return url;
        });
        route("member/add-car", body -> {
            User user = user(body);
            JsonObject car = new JsonObject();
            car.addProperty("id", String.valueOf(++cars));
            fillCar(car, body.getAsJsonObject("car"));
            user.cars.add(car);
            return car(car, lang(body));
        });
        route("member/edit-car", body -> {
            User user = user(body);
            JsonObject given = body.getAsJsonObject("car");
            for (JsonObject car : user.cars)
                if (car.get("id").getAsString().equals(str(given, "id"))) {
                    fillCar(car, given);
                    return car(car, lang(body));
                }
            throw new Refusal(404, 404, "Car not found");
        });
        route("member/history", CenterArea::history);
    }

    private static User byEmail(String email) {
        for (User user : users)
            if (user.email.equals(email))
                return user;
        return null;
    }

    private static User bySocialId(JsonObject body) {
        for (User user : users)
            if (str(body, "social_id").equals(user.social_id) && str(body, "social_type").equals(user.social_type))
                return user;
        return null;
    }

    /** A new, not yet confirmed user; refused when the email is taken. */
    private static User newUser(String email, String mobile) throws Refusal {
        if (byEmail(email) != null)
            throw new Refusal(400, 2, "This email is already registered");
        User user = new User();
        for (User other : users)
            user.id = Math.max(user.id, other.id);
        user.id++;
        user.email = email;
        user.mobile = mobile;
        user.gender = 1; // the profile knows only male (1) and female (2)
        users.add(user);
        return user;
    }

    /** Makes a confirmation code and prints it where the real server would send it by text message. */
    private static void sendCode(User user) {
        String code;
        do
            code = String.format("%04d", random.nextInt(10000));
        while (code.equals(user.confirm_code)); // a resent code is a new one
        user.confirm_code = code;
        System.out.println("backend: CONFIRMATION CODE for " + user.email + " (mobile " + user.mobile + "): " + user.confirm_code);
    }

    private static JsonObject userData(User user) {
        JsonObject userData = new JsonObject();
        userData.addProperty("user_id", user.id);
        userData.addProperty("user_status", user.status);
        return userData;
    }

    /** Copies models.Car's fields from the request; the brand and model must exist. */
    private static void fillCar(JsonObject car, JsonObject given) throws Refusal {
        JsonObject brand = find(data.getAsJsonArray("brands"), num(given, "brand_id"));
        if (brand == null || find(brand.getAsJsonArray("models"), num(given, "model_id")) == null)
            throw new Refusal(400, 1, "Choose a brand and one of its models");
        for (String field : CAR_FIELDS)
            car.addProperty(field, str(given, field));
        car.addProperty("car_insurance", num(given, "car_insurance"));
    }

    /** A stored car with its brand and model titles in the request's language. */
    private static JsonObject car(JsonObject car, String lang) {
        JsonObject brand = find(data.getAsJsonArray("brands"), car.get("brand_id").getAsInt());
        JsonObject reply = car.deepCopy();
        reply.addProperty("brand_title", text(brand.get("title"), lang));
        reply.addProperty("model_title", text(find(brand.getAsJsonArray("models"), car.get("model_id").getAsInt()).get("title"), lang));
        return reply;
    }
}
