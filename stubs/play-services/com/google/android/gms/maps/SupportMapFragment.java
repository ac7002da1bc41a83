// Stand-in for Google Play services (a device-side host: the map renderer lives there; the real
// client does nothing without it). Keeps: a real androidx Fragment showing a plain View, and one
// GoogleMap stand-in per fragment, handed out by getMapAsync on the main looper.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap googleMap;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (googleMap == null) {
            googleMap = new GoogleMap();
        }
        final GoogleMap map = googleMap;
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
