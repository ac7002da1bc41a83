package via.rider.apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the rider backend's storage: everything the API stand-in knows, loaded from
 * stubs/api-server/rider-api-data.json and changed in memory by the requests it answers.
 * Field names are the names in the data file (and, where they are sent, the API's JSON names).
 */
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
    /** Verification codes sent, by rider id and E.164 phone. */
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

    /** Sent as is: the JSON of via.rider.frontend.entity.location.AddressResult. */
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
        String name;
        boolean busy;
    }

    static class Proposal {
        long id;
        long riderId;
        Point pickup;
        Long prescheduledRideId;
        boolean assignmentFailed;
        /** SEARCHING_FOR_DRIVER (when unset), ACCEPTED, NO_AVAILABLE_DRIVER or CANCELLED. */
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
        /** MultilegLeg JSON, with departureInMinutes/arrivalInMinutes counted from the request time. */
        List<JsonObject> legs;
    }

    /** A ticket an agency sells, valid every day from validFromHour to validUntilHour,
            at the listed stops (or anywhere). */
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
        return riders.stream().filter(rider -> (id == null || rider.id == id) && rider.token.equals(token))
                .findFirst().orElse(null);
    }

    /** The rider's proposal with the id, or the one of the prescheduled ride. */
    Proposal proposal(Rider rider, Long id, Long prescheduledRideId) {
        return proposals.stream().filter(proposal -> proposal.riderId == rider.id && (id != null && proposal.id == id
                || prescheduledRideId != null && prescheduledRideId.equals(proposal.prescheduledRideId)))
                .findFirst().orElse(null);
    }

    Ride ride(Rider rider, Long id) {
        return rides.stream().filter(ride -> ride.riderId == rider.id && id != null && ride.id == id)
                .findFirst().orElse(null);
    }

    Driver driver(Long id) {
        return drivers.stream().filter(driver -> id != null && driver.id == id).findFirst().orElse(null);
    }

    long nextRideId() {
        return rides.stream().mapToLong(ride -> ride.id).max().orElse(0) + 1;
    }

    /** The known address nearest to the point, if one lies within the lookup radius. */
    KnownAddress nearestAddress(double lat, double lng) {
        return nearest(addresses, lat, lng, addressLookupRadiusMeters);
    }

    /** The free driver nearest to the point within the radius, or null. */
    Driver nearestFreeDriver(Point point, double radiusMeters) {
        return nearest(drivers.stream().filter(driver -> !driver.busy).collect(Collectors.toList()),
                point.lat, point.lng, radiusMeters);
    }

    private static <P extends Point> P nearest(List<P> points, double lat, double lng, double radiusMeters) {
        P nearest = null;
        for (P point : points) {
            if (distanceMeters(lat, lng, point.lat, point.lng) <= radiusMeters && (nearest == null
                    || distanceMeters(lat, lng, point.lat, point.lng) < distanceMeters(lat, lng, nearest.lat,
                            nearest.lng))) {
                nearest = point;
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
