package via.rider.apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the rider API backend (not part of the app). Answers every POST path the app's
 * requests use, from the state in {@code stubs/api-server/rider-api-data.json} (read from the
 * working directory, the project dir), which the requests change in memory. Error answers are
 * {"type": "&lt;APIError subclass&gt;", "message": ...} with an HTTP status >= 400.
 * Run standalone with {@link #main}; tests and the start command use {@link #start(int)}.
 */
public class RiderApiServer {
    static final Path DATA_FILE = Paths.get("stubs/api-server/rider-api-data.json");
    static final Path CONFIG_FILE = Paths.get("src/main/res/values/config.xml");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final PhoneNumberUtil PHONE_UTIL = PhoneNumberUtil.getInstance();
    private static RiderApiServer instance;

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private ApiState state;

    private interface Route {
        JsonElement answer(JsonObject body, ApiState.Rider rider) throws ApiException;
    }

    /** An error answer: HTTP status, APIError subclass name, message. */
    private static class ApiException extends Exception {
        final int status;
        final String type;

        ApiException(int status, String type, String message) {
            super(message);
            this.status = status;
            this.type = type;
        }
    }

    private RiderApiServer(int port) throws IOException {
        state = ApiState.load(DATA_FILE);
        routes.put("/rider/profile/update", this::updateProfile);
        routes.put("/rider/phone/check", this::checkPhone);
        routes.put("/rider/phone/send_code", this::sendCode);
        routes.put("/rider/phone/validate_code", this::validateCode);
        routes.put("/rider/heartbeat", this::heartBeat);
        routes.put("/rider/proposal/cancel", this::cancelProposal);
        routes.put("/rider/ride/cancel", this::cancelRide);
        routes.put("/rider/prescheduled/cancel", this::cancelPrescheduledRide);
        routes.put("/rider/service_bounds", this::serviceBounds);
        routes.put("/rider/address/lookup", this::lookupAddress);
        routes.put("/rider/support/actions", this::supportActions);
        routes.put("/rider/support/execute", this::executeSupportAction);
        routes.put("/rider/multileg/route", this::multilegRoute);
        routes.put("/rider/tickets", this::tickets);
        routes.put("/rider/tickets/heartbeat", this::ticketHeartBeat);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[rider-api] listening on http://localhost:" + port + "/");
    }

    /** Starts the server on the port, or returns the one already running. */
    public static synchronized RiderApiServer start(int port) throws IOException {
        if (instance == null) {
            instance = new RiderApiServer(port);
        }
        return instance;
    }

    public void stop() {
        synchronized (RiderApiServer.class) {
            server.stop(0);
            instance = null;
        }
    }

    /** Forgets all changes: reloads the data file. */
    public synchronized void reset() throws IOException {
        state = ApiState.load(DATA_FILE);
    }

    /** Starts on the port of the app's api_base_url setting. */
    public static void main(String[] args) throws IOException {
        String config = new String(Files.readAllBytes(CONFIG_FILE), StandardCharsets.UTF_8);
        Matcher matcher = Pattern.compile("name=\"api_base_url\">\\s*http://localhost:(\\d+)/").matcher(config);
        if (!matcher.find()) {
            throw new IllegalStateException("no http://localhost:<port>/ api_base_url in " + CONFIG_FILE);
        }
        start(Integer.parseInt(matcher.group(1)));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String request;
        try (InputStream in = exchange.getRequestBody()) {
            request = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int status = 200;
        String answer;
        try {
            Route route = routes.get(path);
            if (route == null || !"POST".equals(exchange.getRequestMethod())) {
                throw new ApiException(404, "APIError", "No such API call: " + exchange.getRequestMethod() + " "
                        + path);
            }
            JsonObject body = request.isEmpty() ? new JsonObject() : GSON.fromJson(request, JsonObject.class);
            synchronized (this) {
                answer = GSON.toJson(route.answer(body, authenticate(body)));
            }
        } catch (ApiException e) {
            status = e.status;
            JsonObject error = new JsonObject();
            error.addProperty("type", e.type);
            error.addProperty("message", e.getMessage());
            answer = GSON.toJson(error);
        } catch (RuntimeException e) {
            status = 500;
            answer = "{\"type\":\"TException\",\"message\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        System.out.println("[rider-api] POST " + path + " " + request + " -> " + status + " " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The rider named by "credentials"/"riderCredentials" {id, token}, or by "sessionToken". */
    private ApiState.Rider authenticate(JsonObject body) throws ApiException {
        JsonObject credentials = body.has("credentials") ? body.getAsJsonObject("credentials")
                : body.has("riderCredentials") ? body.getAsJsonObject("riderCredentials") : null;
        ApiState.Rider rider = credentials != null ? (credentials.has("id") ? state.rider(longOf(credentials, "id"),
                stringOf(credentials, "token")) : null)
                : state.rider(null, stringOf(body, "sessionToken"));
        if (rider == null) {
            throw new ApiException(401, "AuthError", "Your session has expired. Please sign in again.");
        }
        return rider;
    }

    // ---- profile and phone verification

    private JsonElement updateProfile(JsonObject body, ApiState.Rider rider) throws ApiException {
        JsonObject profile = body.getAsJsonObject("riderProfile");
        JsonObject contact = profile.getAsJsonObject("contact");
        String email = stringOf(contact, "email");
        String domain = email == null ? null : email.substring(email.indexOf('@') + 1).toLowerCase(Locale.US);
        if (state.suspiciousEmailDomains.contains(domain)
                && !"true".equals(stringOf(contact, "suspiciousEmailConfirmed"))) {
            throw new ApiException(400, "SuspiciousEmail", "The address " + email
                    + " looks mistyped. Do you want to use it anyway?");
        }
        String oldEmail = stringOf(rider.profile.getAsJsonObject("contact"), "email");
        boolean emailChanged = email != null && !email.equalsIgnoreCase(oldEmail);
        if (emailChanged) {
            rider.emailVerificationState = "NOT_VERIFIED";
        }
        rider.profile = profile;
        JsonObject answer = new JsonObject();
        answer.add("riderProfile", profile);
        answer.addProperty("message", emailChanged ? "We sent a confirmation link to " + email + "."
                : "Your profile was updated.");
        return answer;
    }

    private JsonElement checkPhone(JsonObject body, ApiState.Rider rider) throws ApiException {
        JsonObject details = body.getAsJsonObject("phoneDetails");
        String phone = stringOf(body, "phone");
        if (phone == null || phone.isEmpty()) {
            phone = "+" + stringOf(details, "normalizedPhone").replaceAll("[^0-9]", "");
        }
        String e164 = validPhone(phone, stringOf(details, "isoCountryCode"));
        JsonObject current = rider.profile.getAsJsonObject("contact");
        String currentE164 = null;
        try {
            currentE164 = validPhone(stringOf(current, "phone"), stringOf(current.getAsJsonObject("phoneDetails"),
                    "isoCountryCode"));
        } catch (ApiException e) {
            // the stored number is not a valid one, so any new number differs from it
        }
        boolean shouldVerify = !e164.equals(currentE164);
        JsonObject answer = new JsonObject();
        answer.addProperty("shouldVerifyPhone", shouldVerify);
        answer.addProperty("message",
                shouldVerify ? "We will send a code to " + e164 + "." : e164 + " is already your number.");
        return answer;
    }

    private JsonElement sendCode(JsonObject body, ApiState.Rider rider) throws ApiException {
        String e164 = validPhone(stringOf(body, "phone"), null);
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        state.sentCodes.put(rider.id + ":" + e164, code);
        System.out.println(("CALL".equals(stringOf(body, "verificationType")) ? "Call to " : "SMS to ") + e164
                + ": " + code);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    private JsonElement validateCode(JsonObject body, ApiState.Rider rider) throws ApiException {
        String key = rider.id + ":" + validPhone(stringOf(body, "phone"), null);
        boolean valid = state.sentCodes.containsKey(key) && state.sentCodes.get(key).equals(stringOf(body, "code"));
        if (valid) {
            state.sentCodes.remove(key);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("valid", valid);
        return answer;
    }

    /** The number in E.164 form; a number libphonenumber calls invalid fails with PhoneVerificationGeneralError. */
    private static String validPhone(String number, String region) throws ApiException {
        try {
            Phonenumber.PhoneNumber parsed = PHONE_UTIL.parse(number, region);
            if (PHONE_UTIL.isValidNumber(parsed)) {
                return PHONE_UTIL.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
            }
        } catch (NumberParseException e) {
            // reported below
        }
        throw new ApiException(400, "PhoneVerificationGeneralError", number + " is not a valid phone number.");
    }

    // ---- proposals and rides

    private JsonElement heartBeat(JsonObject body, ApiState.Rider rider) throws ApiException {
        ApiState.Proposal proposal = proposal(rider, longOf(body, "proposalId"), null);
        JsonObject answer = new JsonObject();
        JsonObject details = new JsonObject();
        answer.addProperty("rideSupplier", "VIA");
        if ("CANCELLED".equals(proposal.status)) {
            answer.addProperty("pendingRideStatus", "CANCELLED");
        } else if (proposal.prescheduledRideId != null) {
            details.addProperty("status", proposal.assignmentFailed ? "FAILED_ASSIGNMENT" : "PENDING_FOR_ASSIGNMENT");
            details.addProperty("prescheduledRideId", proposal.prescheduledRideId);
            answer.add("currentRideDetails", details);
            if (proposal.assignmentFailed) {
                answer.add("announcement", failedAssignmentAnnouncement(proposal));
            }
        } else if ("ACCEPTED".equals(proposal.status)) {
            details.addProperty("rideId", proposal.rideId);
            details.addProperty("rideStatus", state.ride(rider, proposal.rideId).status);
            answer.add("currentRideDetails", details);
        } else if (!"NO_AVAILABLE_DRIVER".equals(proposal.status)) {
            // Each heartbeat widens the search by one step, up to the maximum radius.
            proposal.searchAttempts++;
            double radius = Math.min(proposal.searchAttempts * state.searchRadiusStepMeters,
                    state.maxSearchRadiusMeters);
            ApiState.Driver driver = state.nearestFreeDriver(proposal.pickup, radius);
            if (driver != null) {
                ApiState.Ride ride = new ApiState.Ride();
                ride.id = state.nextRideId();
                ride.riderId = rider.id;
                ride.driverId = driver.id;
                ride.status = "ACCEPTED";
                state.rides.add(ride);
                driver.busy = true;
                proposal.status = "ACCEPTED";
                proposal.rideId = ride.id;
                details.addProperty("rideId", ride.id);
                details.addProperty("rideStatus", "ACCEPTED");
                answer.add("currentRideDetails", details);
            } else if (radius >= state.maxSearchRadiusMeters) {
                proposal.status = "NO_AVAILABLE_DRIVER";
            } else {
                answer.addProperty("pendingRideStatus", "SEARCHING_FOR_DRIVER");
            }
        }
        if ("NO_AVAILABLE_DRIVER".equals(proposal.status)) {
            answer.addProperty("pendingRideStatus", "NO_AVAILABLE_DRIVER");
            answer.addProperty("noAvailableDriverMessage", String.format(Locale.US,
                    "No driver is free within %.1f km of your pickup. Please try again in a few minutes.",
                    state.maxSearchRadiusMeters / 1000));
        }
        return answer;
    }

    private JsonObject failedAssignmentAnnouncement(ApiState.Proposal proposal) {
        ApiState.KnownAddress pickup = state.nearestAddress(proposal.pickup.lat, proposal.pickup.lng);
        JsonObject announcement = new JsonObject();
        announcement.addProperty("title", "No driver yet");
        announcement.addProperty("message", "We could not assign a driver to your ride from "
                + (pickup != null ? pickup.address : "your pickup") + " yet. Keep waiting, or cancel the ride?");
        JsonArray buttons = new JsonArray();
        buttons.add(button("Keep waiting", "KEEP_WAITING", null));
        JsonObject actionData = new JsonObject();
        actionData.addProperty("prescheduledRideId", proposal.prescheduledRideId);
        buttons.add(button("Cancel ride", "CANCEL_PRESCHEDULED_RIDE", actionData));
        announcement.add("buttons", buttons);
        return announcement;
    }

    private static JsonObject button(String text, String action, JsonObject actionData) {
        JsonObject button = new JsonObject();
        button.addProperty("text", text);
        button.addProperty("action", action);
        button.add("actionData", actionData);
        return button;
    }

    private JsonElement cancelProposal(JsonObject body, ApiState.Rider rider) throws ApiException {
        ApiState.Proposal proposal = proposal(rider, longOf(body, "proposalId"), null);
        if (proposal.rideId != null) {
            cancel(state.ride(rider, proposal.rideId));
        }
        proposal.status = "CANCELLED";
        return cancelled();
    }

    private JsonElement cancelRide(JsonObject body, ApiState.Rider rider) throws ApiException {
        ApiState.Ride ride = state.ride(rider, longOf(body, "rideId"));
        if (ride == null || !"ACCEPTED".equals(ride.status)) {
            throw new ApiException(400, "APIError", "Ride " + longOf(body, "rideId") + " cannot be cancelled.");
        }
        cancel(ride);
        return cancelled();
    }

    private JsonElement cancelPrescheduledRide(JsonObject body, ApiState.Rider rider) throws ApiException {
        proposal(rider, null, longOf(body, "prescheduledRideId")).status = "CANCELLED";
        return cancelled();
    }

    private ApiState.Proposal proposal(ApiState.Rider rider, Long id, Long prescheduledRideId) throws ApiException {
        ApiState.Proposal proposal = state.proposal(rider, id, prescheduledRideId);
        if (proposal == null) {
            throw new ApiException(404, "APIError", "No ride request " + (id != null ? id : prescheduledRideId) + ".");
        }
        return proposal;
    }

    private void cancel(ApiState.Ride ride) {
        ride.status = "CANCELLED";
        ApiState.Driver driver = state.driver(ride.driverId);
        if (driver != null) {
            driver.busy = false;
        }
    }

    private static JsonObject cancelled() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "CANCELLED");
        return answer;
    }

    // ---- map

    /** All service areas: the app itself decides which of them contain a point. */
    private JsonElement serviceBounds(JsonObject body, ApiState.Rider rider) {
        JsonObject answer = new JsonObject();
        answer.add("polygonList", GSON.toJsonTree(state.serviceAreas));
        return answer;
    }

    private JsonElement lookupAddress(JsonObject body, ApiState.Rider rider) {
        JsonObject location = body.getAsJsonObject("location");
        ApiState.KnownAddress address = state.nearestAddress(location.get("lat").getAsDouble(),
                location.get("lng").getAsDouble());
        JsonObject answer = new JsonObject();
        answer.addProperty("address", address != null ? address.address : null);
        return answer;
    }

    // ---- support for past rides

    private JsonElement supportActions(JsonObject body, ApiState.Rider rider) throws ApiException {
        JsonArray actions = new JsonArray();
        for (ApiState.SupportActionData action : historyRide(body, rider).supportActions) {
            JsonObject item = new JsonObject();
            item.addProperty("id", action.id);
            item.addProperty("title", action.title);
            actions.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("actions", actions);
        return answer;
    }

    private JsonElement executeSupportAction(JsonObject body, ApiState.Rider rider) throws ApiException {
        for (ApiState.SupportActionData action : historyRide(body, rider).supportActions) {
            if (action.id.equals(stringOf(body, "actionId"))) {
                JsonObject answer = new JsonObject();
                answer.addProperty("handled", action.handled);
                return answer;
            }
        }
        throw new ApiException(404, "APIError", "No support action " + stringOf(body, "actionId") + ".");
    }

    private ApiState.Ride historyRide(JsonObject body, ApiState.Rider rider) throws ApiException {
        ApiState.Ride ride = state.ride(rider, longOf(body, "rideId"));
        if (ride == null) {
            throw new ApiException(404, "APIError", "No ride " + longOf(body, "rideId") + ".");
        }
        return ride;
    }

    // ---- multileg routes and tickets

    private JsonElement multilegRoute(JsonObject body, ApiState.Rider rider) throws ApiException {
        ApiState.MultilegRoute route = state.multilegRoutes.stream()
                .filter(candidate -> candidate.routeId.equals(stringOf(body, "routeId"))).findFirst()
                .orElseThrow(() -> new ApiException(404, "APIError", "No route " + stringOf(body, "routeId") + "."));
        long now = System.currentTimeMillis();
        JsonArray legs = new JsonArray();
        for (JsonObject leg : route.legs) {
            JsonObject copy = leg.deepCopy();
            copy.add("departureTime", legTime(now, copy.remove("departureInMinutes").getAsInt()));
            copy.add("arrivalTime", legTime(now, copy.remove("arrivalInMinutes").getAsInt()));
            legs.add(copy);
        }
        // A ticket valid now, of the route's agency, at the place of purchase covers the public transport part.
        ApiState.TicketOffer ticket = state.tickets.stream().filter(offer -> offer.id == (body.has("ticketId")
                ? body.get("ticketId").getAsLong() : -1) && offer.agencyId == route.agencyId
                && ticketFits(offer, body.getAsJsonObject("purchaseInformation"), now)).findFirst().orElse(null);
        double publicTransport = ticket != null ? 0 : route.publicTransportPrice;
        JsonArray prices = new JsonArray();
        prices.add(price("Total", publicTransport + route.viaPrice, null));
        prices.add(price("Public transport", publicTransport, ticket != null ? "Covered by your " + ticket.name
                : null));
        prices.add(price("Via", route.viaPrice, null));
        JsonObject answer = new JsonObject();
        answer.addProperty("routeId", route.routeId);
        answer.add("legs", legs);
        answer.add("prices", prices);
        answer.addProperty("disclaimer", route.disclaimer);
        return answer;
    }

    private JsonObject legTime(long now, int minutes) {
        JsonObject time = new JsonObject();
        time.addProperty("timestamp", now + minutes * 60_000L);
        time.addProperty("timezone", state.timezone);
        return time;
    }

    private static JsonObject price(String label, double amount, String description) {
        JsonObject price = new JsonObject();
        price.addProperty("label", label);
        price.addProperty("price", String.format(Locale.US, "$%.2f", amount));
        price.addProperty("description", description);
        return price;
    }

    /** The tickets of the agency usable at the place (a stop) at the time (epoch millis; now if absent). */
    private JsonElement tickets(JsonObject body, ApiState.Rider rider) {
        long time = body.has("selectedTime") ? body.get("selectedTime").getAsLong() : System.currentTimeMillis();
        JsonArray tickets = new JsonArray();
        for (ApiState.TicketOffer offer : state.tickets) {
            if ((!body.has("agencyId") || offer.agencyId == body.get("agencyId").getAsLong())
                    && ticketFits(offer, body.getAsJsonObject("ticketLocation"), time)) {
                ZonedDateTime day = Instant.ofEpochMilli(time).atZone(ZoneId.of(state.timezone)).toLocalDate()
                        .atStartOfDay(ZoneId.of(state.timezone));
                JsonObject ticket = new JsonObject();
                ticket.addProperty("id", offer.id);
                ticket.addProperty("agencyId", offer.agencyId);
                ticket.addProperty("name", offer.name);
                ticket.addProperty("price", offer.price);
                ticket.addProperty("validFrom", day.plusHours(offer.validFromHour).toInstant().toEpochMilli());
                ticket.addProperty("validUntil", day.plusHours(offer.validUntilHour).toInstant().toEpochMilli());
                tickets.add(ticket);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("tickets", tickets);
        return answer;
    }

    private boolean ticketFits(ApiState.TicketOffer offer, JsonObject location, long time) {
        int hour = Instant.ofEpochMilli(time).atZone(ZoneId.of(state.timezone)).getHour();
        return hour >= offer.validFromHour && hour < offer.validUntilHour
                && (offer.stopIds == null || location != null && offer.stopIds.contains(stringOf(location, "stopId")));
    }

    /** The state of the trip a ticket holder is on; a ticket the server does not know fails. */
    private JsonElement ticketHeartBeat(JsonObject body, ApiState.Rider rider) throws ApiException {
        if (state.tickets.stream().noneMatch(offer -> body.has("ticketId")
                && offer.id == body.get("ticketId").getAsLong())) {
            throw new ApiException(404, "APIError", "No ticket " + body.get("ticketId") + ".");
        }
        JsonObject answer = new JsonObject();
        ApiState.Ride trip = state.ride(rider, longOf(body, "tripId"));
        if (trip != null) {
            JsonObject details = new JsonObject();
            details.addProperty("rideId", trip.id);
            details.addProperty("rideStatus", trip.status);
            answer.add("currentRideDetails", details);
        }
        return answer;
    }

    private static String stringOf(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull()
                ? object.get(name).getAsString() : null;
    }

    private static Long longOf(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsLong()
                : null;
    }
}
