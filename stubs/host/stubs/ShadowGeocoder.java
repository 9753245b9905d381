/*
 * Stand-in for the device's geocoding service: a Robolectric shadow of Geocoder's synchronous
 * getFromLocationName, registered in robolectric.properties, that looks the name up in
 * stubs/host/places.txt (name|latitude|longitude, read relative to the project's root).
 */
package stubs;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowGeocoder {

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        List<Address> addresses = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of("stubs/host/places.txt"))) {
            String[] place = line.split("\\|");
            if (addresses.size() < maxResults && place[0].equalsIgnoreCase(locationName)) {
                Address address = new Address(Locale.getDefault());
                address.setFeatureName(place[0]);
                address.setLatitude(Double.parseDouble(place[1]));
                address.setLongitude(Double.parseDouble(place[2]));
                addresses.add(address);
            }
        }
        return addresses;
    }
}
