/*
 * Shows a Google map with store pins and moves the camera to the nearest store. The MapView is
 * created, resumed and asked for its map inside a Delayer.delay block. After onMapReady, setUpMap
 * checks location permission and centres on the last known location, and a search starts when that
 * animation finishes. Without a location, the scan button starts the search instead. A search
 * geocodes either two fixed addresses or two chain names in the visible region, adds a pin per
 * result and zooms to the nearest. googleMap and lastLocation are filled in asynchronously and
 * read by every search.
 */
package no.fennerel.ocmc.onboarding.help

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar

import androidx.annotation.DrawableRes
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnSuccessListener

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import no.fennerel.ocmc.onboarding.R
import no.fennerel.ocmc.common.Delayer

class MapScreen : Fragment(), GoogleMap.OnMarkerClickListener, OnMapReadyCallback {


    /**
     * Read from the navigation arguments on each access; without arguments it is false, and the
     * chain stores are searched instead of the fixed addresses.
     */
    val showMyCallRetail: Boolean
        get() {
            val args = arguments ?: return false
            return MapScreenArgs.fromBundle(args).showMyCallRetail
        }

    /**
     * Null until onMapReady; a search before then fails on googleMap!! inside searchFor's try and
     * yields no results.
     */
    var googleMap: GoogleMap? = null
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Set only from a non-null last known location; while null, getNearest takes the first result
     * and zoomToNearest shows the scan button again.
     */
    private var lastLocation: Location? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_map, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Assigned here, before the map can be ready, because setUpMap reads this lateinit
        // property.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        // The MapView lifecycle is forwarded by hand: onCreate and onResume here, onPause and
        // onDestroy in onDestroyView. getMapAsync then calls onMapReady.
        Delayer.delay(0.1) {
            requireView().findViewById<MapView>(R.id.map).onCreate(savedInstanceState)
            requireView().findViewById<MapView>(R.id.map).onResume()
            requireView().findViewById<MapView>(R.id.map).getMapAsync(this)
        }

        // The spinner replaces the button while searching; zoomToNearest undoes this only when
        // lastLocation is null.
        requireView().findViewById<Button>(R.id.scanButton).setOnClickListener {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.scanButton).visibility = View.INVISIBLE

            Delayer.delay(0.2) {
                searchForRetails()
            }
        }
    }

    override fun onDestroyView() {
        // The MapView started above is paused and destroyed with the view.
        requireView().findViewById<MapView>(R.id.map).onPause()
        requireView().findViewById<MapView>(R.id.map).onDestroy()
        super.onDestroyView()
    }

    override fun onMapReady(map: GoogleMap) {
        requireView().findViewById<ProgressBar>(R.id.initialProgressBar).visibility = View.GONE
        googleMap = map
        setUpMap()
    }

    /**
     * Requests the location permission if it is missing; otherwise shows the user's location,
     * moves the camera to the last known location and then searches for retailers.
     */
    private fun setUpMap() {

        // Without permission, setUpMap stops after the request; onRequestPermissionsResult calls
        // it again once permission is granted, so the steps below run only with permission.
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                LOCATION_PERMISSION_REQUEST_CODE
            )
            return
        }

        googleMap?.setMyLocationEnabled(true)
        // A null location leaves lastLocation unset, so no automatic search runs and the scan
        // button is shown as the way to search.
        fusedLocationClient.lastLocation.addOnSuccessListener(requireActivity(), object: OnSuccessListener<Location> {
            override fun onSuccess(location: Location?) {
                // Got last known location. In some situations this can be null.
                if (location != null) {
                    lastLocation = location
                    val currentLatLng = LatLng(location.latitude, location.longitude)
                    googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 12f))

                    // This second animation to the same target interrupts the first, and only its
                    // onFinish starts the search; if it is cancelled, no automatic search runs.
                    googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 12f), object : GoogleMap.CancelableCallback {
                        override fun onFinish() {
                            searchForRetails()
                        }

                        override fun onCancel() {}
                    })

                } else {
                    requireView().findViewById<Button>(R.id.scanButton).visibility = View.VISIBLE
                }
            }
        })
    }


    /**
     * Called from the scan button and from the finished camera animation; each call adds its
     * markers on top of any already on the map.
     */
    fun searchForRetails() {
        // The geocoding runs off the main thread; the coroutine ends with the view.
        viewLifecycleOwner.lifecycleScope.launch {
            if (showMyCallRetail) {
                searchForMyCallStore()
            } else {
                searchForOtherRetails()
            }
        }
    }

    /**
     * Geocodes two fixed addresses with no bounding box, so they are found wherever the camera is;
     * each lookup returns at most 10 addresses, all given the mycall pin.
     */
    private suspend fun searchForMyCallStore() {
        val stores: MutableList<AddressWrapper> = mutableListOf()
        searchFor("Brugata 1, 0186 Oslo", false).map { AddressWrapper(it, MarkerType.mycall) }.let {
            stores.addAll(it)
        }
        searchFor("Strømsveien 43, 2010 Strømmen", false).map { AddressWrapper(it, MarkerType.mycall) }.let {
            stores.addAll(it)
        }
        zoomToNearest(stores)
    }

    /**
     * Chain names are searched only inside the visible region, so results depend on the camera
     * position and zoom; both lookups run one after the other before a single zoom.
     */
    private suspend fun searchForOtherRetails() {
        val stores: MutableList<AddressWrapper> = mutableListOf()
        searchFor("Narvesen").map { AddressWrapper(it, MarkerType.narvesen) }.let {
            stores.addAll(it)
        }
        searchFor("7-Eleven").map { AddressWrapper(it, MarkerType.seven) }.let {
            stores.addAll(it)
        }
        zoomToNearest(stores)
    }

    @DrawableRes
    private fun mipMapForType(type: MarkerType): Int {
        return when(type) {
            MarkerType.seven -> R.mipmap.pin_7_eleven_foreground
            MarkerType.narvesen -> R.mipmap.pin_narvesen_foreground
            MarkerType.mycall -> R.mipmap.pin_mycall_foreground
        }
    }

    private fun getIcon(type: MarkerType): BitmapDescriptor {
        val bitmap = BitmapFactory.decodeResource(resources, mipMapForType(type))
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Runs on the main thread after geocoding, since withContext switches back to the launching
     * dispatcher; an empty list adds no marker and leaves the camera where it is.
     */
    private fun zoomToNearest(addressList: List<AddressWrapper>) {
        if (lastLocation == null) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            requireView().findViewById<Button>(R.id.scanButton).visibility = View.VISIBLE
        }
        for (wrapper in addressList) {
            val address = wrapper.address
            val latLng = LatLng(address.latitude, address.longitude)
            // A missing street name or number is written as the text null by Kotlin's nullable
            // string plus, so a pin can read "Brugata null".
            var title = address.thoroughfare
            title += " " + address.subThoroughfare

            googleMap?.addMarker(
                MarkerOptions().icon(getIcon(wrapper.markerType)).position(latLng).title(title)
            )
        }

        val nearest = getNearest(addressList)
        if (nearest != null) {
            val latLng = LatLng(nearest.latitude, nearest.longitude)
            googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f))
        }
    }


    /**
     * Without a location, returns the first address in list order, which for the chain search is a
     * Narvesen result if any. Otherwise it sorts by haversine distance: stores 5 and 2 miles away
     * give the 2-mile one, and ties keep list order.
     */
    fun getNearest(addressList: List<AddressWrapper>): Address? {
        if (lastLocation == null) {
            return addressList.firstOrNull()?.let { return it.address }
        }

        val location = lastLocation!!

        return addressList.map {
            it.address
        }.sortedBy {
            MapHelper.distance(it.latitude, it.longitude, location.latitude, location.longitude)
        }.firstOrNull()
    }

    /**
     * Never returns null. Any exception but cancellation gives an empty list.
     */
    private suspend fun searchFor(name: String, boundingBox: Boolean = true): MutableList<Address> {
        val geocoder = Geocoder(context)
        var resultList: MutableList<Address>? = null
        try {
            // The visible bounds are read on the main thread before switching to Dispatchers.IO,
            // where only the blocking geocoder call runs.
            val bounds = googleMap!!.projection.visibleRegion.latLngBounds
            resultList = withContext(Dispatchers.IO) {
                if(boundingBox){
                    // The box is given as southwest then northeast corner, latitude before
                    // longitude.
                    geocoder.getFromLocationName(name, 10, bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude)
                } else {
                    geocoder.getFromLocationName(name, 10)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            println("Got exception searching: ${e.localizedMessage}")
        }
        return resultList ?: mutableListOf()
    }


    /**
     * Only the first result is checked, since one permission is requested. A grant hides the scan
     * button and runs setUpMap again; a refusal shows the button so the user can still search.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requireView().findViewById<Button>(R.id.scanButton).visibility = View.GONE
                setUpMap()
            } else {
                requireView().findViewById<Button>(R.id.scanButton).visibility = View.VISIBLE
            }
        }
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        return false
    }

    companion object {
        /** Request code for location permission request.  */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1
    }
}
