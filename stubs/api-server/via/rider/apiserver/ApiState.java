package via.rider.apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.function.Predicate;

/** The API stand-in's storage: rider-api-data.json (same field names), changed in memory by requests. */
class ApiState {
    double searchRadiusStepMeters;
    double maxSearchRadiusMeters;
    double addressLookupRadiusMeters;
    String timezone;
    List<Rider> riders = new ArrayList<>();
    List<String> suspiciousEmailDomains = new ArrayList<>();
    List<ServiceArea> serviceAreas = new ArrayList<>();
    List<KnownAddress> addresses = new ArrayList<>();
    List<Driver> drivers = new ArrayList<>();
    List<Proposal> proposals = new ArrayList<>();
    List<Ride> rides = new ArrayList<>();
    List<MultilegRoute> multilegRoutes = new ArrayList<>();
    List<TicketOffer> tickets = new ArrayList<>();
    /** Sent verification codes by "riderId:E.164 phone". */
    transient Map<String, String> sentCodes = new HashMap<>();

    static ApiState load(Path file) throws IOException {
        ApiState state = new Gson().fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8),
                ApiState.class);
        state.sentCodes = new HashMap<>();
        return state;
    }

    static class Point {
        double lat;
        double lng;
    }

    static class Rider {
        long id;
        String token;
        JsonObject profile;
        String emailVerificationState;
    }

    static class ServiceArea {
        long id;
        String label;
        boolean manualWhitelistSelection;
        List<Point> polygon;
    }

    static class KnownAddress extends Point {
        String address;
    }

    static class Driver extends Point {
        long id;
        boolean busy;
    }

    static class Proposal {
        long id;
        long riderId;
        Point pickup;
        Long prescheduledRideId;
        boolean assignmentFailed;
        /** unset (searching), ACCEPTED, NO_AVAILABLE_DRIVER or CANCELLED. */
        String status;
        int searchAttempts;
        Long rideId;
    }

    static class Ride {
        long id;
        long riderId;
        Long driverId;
        /** ACCEPTED, CANCELLED or COMPLETED. */
        String status;
        List<SupportActionData> supportActions = new ArrayList<>();
    }

    static class SupportActionData {
        String id;
        String title;
        boolean handled;
    }

    static class MultilegRoute {
        String routeId;
        long agencyId;
        double publicTransportPrice;
        double viaPrice;
        String disclaimer;
        /** MultilegLeg JSON; departure/arrivalInMinutes count from the request time. */
        List<JsonObject> legs;
    }

    /** Valid daily from validFromHour to validUntilHour, at stopIds (or anywhere). */
    static class TicketOffer {
        long id;
        long agencyId;
        String name;
        String price;
        int validFromHour;
        int validUntilHour;
        List<String> stopIds;
    }

    /** The rider with the token and, when an id is given, that id. */
    Rider rider(Long id, String token) {
        return first(riders, rider -> (id == null || rider.id == id) && rider.token.equals(token));
    }

    /** The rider's proposal with the id, or the one of the prescheduled ride. */
    Proposal proposal(Rider rider, Long id, Long prescheduledRideId) {
        return first(proposals, proposal -> proposal.riderId == rider.id && (id != null && proposal.id == id
                || prescheduledRideId != null && prescheduledRideId.equals(proposal.prescheduledRideId)));
    }

    Ride ride(Rider rider, Long id) {
        return first(rides, ride -> ride.riderId == rider.id && id != null && ride.id == id);
    }

    TicketOffer ticket(Long id) {
        return first(tickets, ticket -> id != null && ticket.id == id);
    }

    Driver driver(Long id) {
        return first(drivers, driver -> id != null && driver.id == id);
    }

    long nextRideId() {
        return rides.stream().mapToLong(ride -> ride.id).max().orElse(0) + 1;
    }

    /** The nearest known address within the lookup radius. */
    KnownAddress nearestAddress(double lat, double lng) {
        return nearest(addresses, a -> true, lat, lng, addressLookupRadiusMeters);
    }

    Driver nearestFreeDriver(Point point, double radiusMeters) {
        return nearest(drivers, driver -> !driver.busy, point.lat, point.lng, radiusMeters);
    }

    static <T> T first(List<T> list, Predicate<T> test) {
        return list.stream().filter(test).findFirst().orElse(null);
    }

    private static <P extends Point> P nearest(List<P> points, Predicate<P> test, double lat, double lng,
            double radiusMeters) {
        P nearest = null;
        double best = radiusMeters;
        for (P point : points) {
            double d = distanceMeters(lat, lng, point.lat, point.lng);
            if (test.test(point) && d <= radiusMeters && (nearest == null || d < best)) {
                nearest = point;
                best = d;
            }
        }
        return nearest;
    }

    static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
