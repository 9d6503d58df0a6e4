/*
 * Map screen that returns the first point the user taps to the screen that started it. onCreate
 * asks the map fragment for its map asynchronously, and onMapReady registers the tap listener.
 * onMapClick then geocodes the point, sets RESULT_OK with the extras and finishes.
 */
package id.calbevel.berkarya.silsilahkeluarga.ui;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import id.calbevel.berkarya.silsilahkeluarga.R;

import java.io.IOException;
import java.util.List;

/**
 * Shows a map; the point the user taps is returned as the extras location_lat and location_lng
 * and, from the Geocoder, location_address ("" when none is found).
 */
public class MapsPickerActivity extends AppCompatActivity
        implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_picker);
        SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is not ready yet, so taps are ignored until onMapReady has set the listener.
        map.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setOnMapClickListener(this);
    }

    @Override
    public void onMapClick(LatLng point) {
        String address = "";
        try {
            // Asks for at most one result and blocks the tap handler until the lookup returns.
            List<Address> found = new Geocoder(this)
                    .getFromLocation(point.latitude, point.longitude, 1);
            // A null list, an empty list or a missing first line all leave address at its initial
            // value, so the extra is never null.
            if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
                address = found.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            // No geocoding service: the point is returned without an address.
        }
        Intent result = new Intent();
        result.putExtra("location_lat", point.latitude);
        result.putExtra("location_lng", point.longitude);
        result.putExtra("location_address", address);
        // The activity finishes on the first tap, so later taps are never delivered.
        setResult(RESULT_OK, result);
        finish();
    }
}
