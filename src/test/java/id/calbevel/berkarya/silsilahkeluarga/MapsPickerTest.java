/*
 * Robolectric test of the location round trip. It starts MainActivity, taps the picker field,
 * builds the requested MapsPickerActivity from the captured intent, and calls onMapClick directly
 * instead of tapping a map. The result is then fed back to MainActivity. The test checks the
 * dialog's latitude, longitude and address fields and the latest toast. start, tap, idle and text
 * come from Ui by static import.
 */
package id.calbevel.berkarya.silsilahkeluarga;

import static id.calbevel.berkarya.silsilahkeluarga.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import id.calbevel.berkarya.silsilahkeluarga.ui.MainActivity;
import id.calbevel.berkarya.silsilahkeluarga.ui.MapsPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Picking a location: the add dialog starts MapsPickerActivity, a tap on its map returns the
 * point and its address, and the dialog's fields are filled from that result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsPickerTest.OneAddressGeocoder.class)
public class MapsPickerTest {
    /** Robolectric's Geocoder, answering one address for any point. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * Replaces the real lookup, so the picker finds this address for any point without a
         * geocoding service.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Jl. Merdeka 1, Jakarta");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void tappedPointAndAddressFillTheDialog() {
        MainActivity activity = start();
        tap(R.id.location_picker);
        // Robolectric records started activities instead of launching them, so the request is read
        // from the shadow.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsPickerActivity.class.getName(), request.getComponent().getClassName());

        MapsPickerActivity picker = Robolectric.buildActivity(MapsPickerActivity.class, request)
                .setup().get();
        // Calling onMapClick directly skips onMapReady and needs no real map.
        picker.onMapClick(new LatLng(-6.2, 106.8));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        Bundle extras = result.getExtras();
        // The delta is 0 because the doubles pass through the extras unchanged.
        assertEquals(-6.2, extras.getDouble("location_lat"), 0);
        assertEquals(106.8, extras.getDouble("location_lng"), 0);
        assertEquals("Jl. Merdeka 1, Jakarta", extras.getString("location_address"));

        // Hands the picker's result back as if it had returned to the activity; idle() then lets
        // the dialog update its fields.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        idle();
        assertEquals("-6.2", text(R.id.latitude));
        assertEquals("106.8", text(R.id.longtitude));
        assertEquals("Jl. Merdeka 1, Jakarta", text(R.id.alamat));
        assertEquals("{lat:-6.2,lng:106.8}", ShadowToast.getTextOfLatestToast());
    }
}
