package via.rider.activities;

/** Picks a favourite pickup or drop-off on the map. */
public class FavoritePickupDropoffActivity extends MapActivity {
}
