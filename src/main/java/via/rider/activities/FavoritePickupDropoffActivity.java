package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import sarasota.florida.R;

/** Picks a favourite pickup or drop-off on the map. */
public class FavoritePickupDropoffActivity extends MapActivity {
    public static final String EXTRA_FAVORITE_ADDRESS = "via.rider.activities.FavoritePickupDropoffActivity.EXTRA_FAVORITE_ADDRESS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tvAddress).setOnClickListener(view -> saveFavorite());
    }

    private void saveFavorite() {
        String address = getCurrentAddress();
        if (TextUtils.isEmpty(address)) {
            return;
        }
        favoritesAddressRepository.addFavorite(address);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_FAVORITE_ADDRESS, address));
        finish();
    }
}
