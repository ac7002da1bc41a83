/*
 * Keeps up to ten addresses as a JSON string array, newest first and without repeats.
 */
package via.rider.repository;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import via.rider.infra.repository.BaseRepository;

/** The addresses the rider set, most recent first, without repeats. */
public class AddressHistoryRepository extends BaseRepository {
    private static final String KEY_ADDRESSES = "addresses";
    private static final int MAX_ADDRESSES = 10;

    public AddressHistoryRepository(Context context) {
        super(context, "address_history");
    }

    public List<String> getAddresses() {
        String[] addresses = getObject(KEY_ADDRESSES, String[].class);
        // Returns a fresh mutable list, so callers can change it without touching the store.
        return addresses == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(addresses));
    }

    public void addAddress(String address) {
        List<String> addresses = getAddresses();
        // Removing first moves a repeated address to the front instead of adding a second copy,
        // e.g. [A,B,C] plus B gives [B,A,C].
        addresses.remove(address);
        addresses.add(0, address);
        // Each add grows the list by at most one, so only the oldest entry falls off.
        if (addresses.size() > MAX_ADDRESSES) {
            addresses = addresses.subList(0, MAX_ADDRESSES);
        }
        saveObject(KEY_ADDRESSES, addresses.toArray(new String[0]));
    }
}
