package via.rider.apiserver;

import com.google.gson.*;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.util.*;
import java.util.regex.*;

import via.rider.apiserver.ApiState.*;

/**
* Stand-in for the rider API backend (not part of the app). Answers the app's POST paths from the state in
* rider-api-data.json (read from the project dir), changed in memory by the requests. Errors are
* {"type": "<APIError subclass>", "message": ...} with an HTTP status >= 400.
*/
public class RiderApiServer {
    static final Path DATA_FILE = Paths.get("stubs/api-server/rider-api-data.json");
    static final Path CONFIG_FILE = Paths.get("src/main/res/values/config.xml");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final PhoneNumberUtil PHONE_UTIL = PhoneNumberUtil.getInstance();
    private static RiderApiServer instance;

    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private ApiState state;

    private interface Route {
        JsonElement answer(JsonObject body, Rider rider);
    }

    /** An error answer: HTTP status, APIError subclass name, message. */
    private static class ApiException extends RuntimeException {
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
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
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
            answer = GSON.toJson(obj("type", e.type, "message", e.getMessage()));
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
    private Rider authenticate(JsonObject body) {
        JsonObject credentials = body.has("credentials") ? body.getAsJsonObject("credentials")
                : body.has("riderCredentials") ? body.getAsJsonObject("riderCredentials") : null;
        Rider rider = credentials != null ? (credentials.has("id") ? state.rider(longOf(credentials, "id"),
                stringOf(credentials, "token")) : null)
                : state.rider(null, stringOf(body, "sessionToken"));
        if (rider == null) {
            throw new ApiException(401, "AuthError", "Your session has expired. Please sign in again.");
        }
        return rider;
    }

    private JsonElement updateProfile(JsonObject body, Rider rider) {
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
        return obj("riderProfile", profile, "message", emailChanged ? "We sent a confirmation link to " + email + "."
                : "Your profile was updated.", "announcement", emailChanged ? obj("title", "Confirm your email",
                "message", "Open the link we sent to " + email + " to confirm it.") : null);
    }

    private JsonElement checkPhone(JsonObject body, Rider rider) {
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
        } catch (ApiException ignored) {
            // an invalid stored number differs from any new one
        }
        boolean shouldVerify = !e164.equals(currentE164);
        return obj("shouldVerifyPhone", shouldVerify,
                "message", shouldVerify ? "We will send a code to " + e164 + "." : e164 + " is already your number.");
    }

    private JsonElement sendCode(JsonObject body, Rider rider) {
        String e164 = validPhone(stringOf(body, "phone"), null);
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        state.sentCodes.put(rider.id + ":" + e164, code);
        // The code is only printed to standard output, where a tester can read it; unlike a real
        // verification service, no text message or call is placed.
        System.out.println(("CALL".equals(stringOf(body, "verificationType")) ? "Call to " : "SMS to ") + e164
                + ": " + code);
        return obj("success", true);
    }

    private JsonElement validateCode(JsonObject body, Rider rider) {
        String key = rider.id + ":" + validPhone(stringOf(body, "phone"), null);
        boolean valid = state.sentCodes.containsKey(key) && state.sentCodes.get(key).equals(stringOf(body, "code"));
        if (valid) {
            state.sentCodes.remove(key);
        }
        return obj("valid", valid);
    }

    /** The number in E.164 form; a number libphonenumber calls invalid fails with PhoneVerificationGeneralError. */
    private static String validPhone(String number, String region) {
        try {
            Phonenumber.PhoneNumber parsed = PHONE_UTIL.parse(number, region);
            if (PHONE_UTIL.isValidNumber(parsed)) {
                return PHONE_UTIL.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
            }
        } catch (NumberParseException ignored) {
        }
        throw new ApiException(400, "PhoneVerificationGeneralError", number + " is not a valid phone number.");
    }

    private JsonElement heartBeat(JsonObject body, Rider rider) {
        Proposal proposal = proposal(rider, longOf(body, "proposalId"), null);
        JsonObject answer = obj("rideSupplier", "VIA");
        if ("CANCELLED".equals(proposal.status)) {
            answer.addProperty("pendingRideStatus", "CANCELLED");
        } else if (proposal.prescheduledRideId != null) {
            answer.add("currentRideDetails", obj("status", proposal.assignmentFailed ? "FAILED_ASSIGNMENT"
                    : "PENDING_FOR_ASSIGNMENT", "prescheduledRideId", proposal.prescheduledRideId));
            if (proposal.assignmentFailed) {
                answer.add("announcement", failedAssignmentAnnouncement(proposal));
            }
        } else if ("ACCEPTED".equals(proposal.status)) {
            answer.add("currentRideDetails", rideDetails(proposal.rideId, state.ride(rider, proposal.rideId).status));
        } else if (!"NO_AVAILABLE_DRIVER".equals(proposal.status)) {
            // Each heartbeat widens the search by one step, up to the maximum radius.
            proposal.searchAttempts++;
            double radius = Math.min(proposal.searchAttempts * state.searchRadiusStepMeters,
                    state.maxSearchRadiusMeters);
            Driver driver = state.nearestFreeDriver(proposal.pickup, radius);
            if (driver != null) {
                Ride ride = new Ride();
                ride.id = state.nextRideId();
                ride.riderId = rider.id;
                ride.driverId = driver.id;
                ride.status = "ACCEPTED";
                state.rides.add(ride);
                driver.busy = true;
                proposal.status = "ACCEPTED";
                proposal.rideId = ride.id;
                answer.add("currentRideDetails", rideDetails(ride.id, "ACCEPTED"));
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

    private JsonObject failedAssignmentAnnouncement(Proposal proposal) {
        KnownAddress pickup = state.nearestAddress(proposal.pickup.lat, proposal.pickup.lng);
        JsonArray buttons = new JsonArray();
        buttons.add(obj("text", "Keep waiting", "action", "KEEP_WAITING"));
        buttons.add(obj("text", "Cancel ride", "action", "CANCEL_PRESCHEDULED_RIDE",
                "actionData", obj("prescheduledRideId", proposal.prescheduledRideId)));
        return obj("title", "No driver yet", "message", "We could not assign a driver to your ride from "
                + (pickup != null ? pickup.address : "your pickup") + " yet. Keep waiting, or cancel the ride?",
                "buttons", buttons);
    }

    private JsonElement cancelProposal(JsonObject body, Rider rider) {
        Proposal proposal = proposal(rider, longOf(body, "proposalId"), null);
        if (proposal.rideId != null) {
            cancel(state.ride(rider, proposal.rideId));
        }
        proposal.status = "CANCELLED";
        return cancelled();
    }

    private JsonElement cancelRide(JsonObject body, Rider rider) {
        Ride ride = state.ride(rider, longOf(body, "rideId"));
        if (ride == null || !"ACCEPTED".equals(ride.status)) {
            throw new ApiException(400, "APIError", "Ride " + longOf(body, "rideId") + " cannot be cancelled.");
        }
        cancel(ride);
        return cancelled();
    }

    private JsonElement cancelPrescheduledRide(JsonObject body, Rider rider) {
        proposal(rider, null, longOf(body, "prescheduledRideId")).status = "CANCELLED";
        return cancelled();
    }

    private Proposal proposal(Rider rider, Long id, Long prescheduledRideId) {
        Proposal proposal = state.proposal(rider, id, prescheduledRideId);
        if (proposal == null) {
            throw notFound("ride request " + (id != null ? id : prescheduledRideId));
        }
        return proposal;
    }

    private void cancel(Ride ride) {
        ride.status = "CANCELLED";
        Driver driver = state.driver(ride.driverId);
        if (driver != null) {
            driver.busy = false;
        }
    }

    private static JsonObject cancelled() {
        return obj("status", "CANCELLED");
    }

    /** All service areas: the app itself decides which of them contain a point. */
    private JsonElement serviceBounds(JsonObject body, Rider rider) {
        return obj("polygonList", state.serviceAreas);
    }

    private JsonElement lookupAddress(JsonObject body, Rider rider) {
        JsonObject location = body.getAsJsonObject("location");
        KnownAddress address = state.nearestAddress(location.get("lat").getAsDouble(),
                location.get("lng").getAsDouble());
        return obj("address", address != null ? address.address : null);
    }

    private JsonElement supportActions(JsonObject body, Rider rider) {
        JsonArray actions = new JsonArray();
        for (SupportActionData action : historyRide(body, rider).supportActions) {
            actions.add(obj("id", action.id, "title", action.title));
        }
        return obj("actions", actions);
    }

    private JsonElement executeSupportAction(JsonObject body, Rider rider) {
        for (SupportActionData action : historyRide(body, rider).supportActions) {
            if (action.id.equals(stringOf(body, "actionId"))) {
                return obj("handled", action.handled);
            }
        }
        throw notFound("support action " + stringOf(body, "actionId"));
    }

    private Ride historyRide(JsonObject body, Rider rider) {
        Ride ride = state.ride(rider, longOf(body, "rideId"));
        if (ride == null) {
            throw notFound("ride " + longOf(body, "rideId"));
        }
        return ride;
    }

    private JsonElement multilegRoute(JsonObject body, Rider rider) {
        MultilegRoute route = ApiState.first(state.multilegRoutes, r -> r.routeId.equals(stringOf(body, "routeId")));
        if (route == null) {
            throw notFound("route " + stringOf(body, "routeId"));
        }
        long now = System.currentTimeMillis();
        JsonArray legs = new JsonArray();
        for (JsonObject leg : route.legs) {
            JsonObject copy = leg.deepCopy();
            copy.add("departureTime", legTime(now, copy.remove("departureInMinutes").getAsInt()));
            copy.add("arrivalTime", legTime(now, copy.remove("arrivalInMinutes").getAsInt()));
            legs.add(copy);
        }
        // A ticket valid now, of the route's agency, at the place of purchase covers the public transport part.
        TicketOffer ticket = state.ticket(longOf(body, "ticketId"));
        if (ticket != null && (ticket.agencyId != route.agencyId
                || !ticketFits(ticket, body.getAsJsonObject("purchaseInformation"), now))) {
            ticket = null;
        }
        double publicTransport = ticket != null ? 0 : route.publicTransportPrice;
        JsonArray prices = new JsonArray();
        prices.add(price("Total", publicTransport + route.viaPrice, null));
        prices.add(price("Public transport", publicTransport, ticket != null ? "Covered by your " + ticket.name
                : null));
        prices.add(price("Via", route.viaPrice, null));
        return obj("routeId", route.routeId, "legs", legs, "prices", prices, "disclaimer", route.disclaimer);
    }

    private JsonObject legTime(long now, int minutes) {
        return obj("timestamp", now + minutes * 60_000L, "timezone", state.timezone);
    }

    private static JsonObject price(String label, double amount, String description) {
        return obj("label", label, "price", String.format(Locale.US, "$%.2f", amount), "description", description);
    }

    /** The tickets of the agency usable at the place (a stop) at the time (epoch millis; now if absent). */
    private JsonElement tickets(JsonObject body, Rider rider) {
        Long selectedTime = longOf(body, "selectedTime");
        long time = selectedTime != null ? selectedTime : System.currentTimeMillis();
        Long agencyId = longOf(body, "agencyId");
        ZoneId zone = ZoneId.of(state.timezone);
        ZonedDateTime day = Instant.ofEpochMilli(time).atZone(zone).toLocalDate().atStartOfDay(zone);
        JsonArray tickets = new JsonArray();
        for (TicketOffer offer : state.tickets) {
            if ((agencyId == null || offer.agencyId == agencyId)
                    && ticketFits(offer, body.getAsJsonObject("ticketLocation"), time)) {
                tickets.add(obj("id", offer.id, "agencyId", offer.agencyId, "name", offer.name, "price", offer.price,
                        "validFrom", day.plusHours(offer.validFromHour).toInstant().toEpochMilli(),
                        "validUntil", day.plusHours(offer.validUntilHour).toInstant().toEpochMilli()));
            }
        }
        return obj("tickets", tickets);
    }

    private boolean ticketFits(TicketOffer offer, JsonObject location, long time) {
        int hour = Instant.ofEpochMilli(time).atZone(ZoneId.of(state.timezone)).getHour();
        return hour >= offer.validFromHour && hour < offer.validUntilHour
                && (offer.stopIds == null || location != null && offer.stopIds.contains(stringOf(location, "stopId")));
    }

    /** The state of the trip a ticket holder is on; a ticket the server does not know fails. */
    private JsonElement ticketHeartBeat(JsonObject body, Rider rider) {
        if (state.ticket(longOf(body, "ticketId")) == null) {
            throw notFound("ticket " + body.get("ticketId"));
        }
        Ride trip = state.ride(rider, longOf(body, "tripId"));
        return trip == null ? obj() : obj("currentRideDetails", rideDetails(trip.id, trip.status));
    }

    private static JsonObject rideDetails(long rideId, String status) {
        return obj("rideId", rideId, "rideStatus", status);
    }

    /** A JSON object of name/value pairs; null values are left out of the answer. */
    private static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            object.add((String) pairs[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return object;
    }

    private static ApiException notFound(String what) {
        return new ApiException(404, "APIError", "No " + what + ".");
    }

    private static JsonElement get(JsonObject object, String name) {
        return object == null || !object.has(name) || object.get(name).isJsonNull() ? null : object.get(name);
    }

    private static String stringOf(JsonObject object, String name) {
        JsonElement e = get(object, name);
        return e == null ? null : e.getAsString();
    }

    private static Long longOf(JsonObject object, String name) {
        JsonElement e = get(object, name);
        return e == null ? null : e.getAsLong();
    }
}
