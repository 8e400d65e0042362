/*
 * Checks, requests and reports location permissions for one activity. checkPermissions shows a
 * dialog only when none of the three permissions is held, and the dialog's OK button calls
 * requestPermissions with the code given at construction. Android then delivers the outcome under
 * that code to the activity's permission callback, where processPermissionsResult reduces the
 * grant array to one boolean. locationEnabled is separate and asks LocationManager whether device
 * location is switched on.
 */
package com.zoho.survey.util.common

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class GeoLocationPermissionUtils(val activity: Activity, val code: Int) {

    /**
     * Order matters here: isPermissionsGranted stops at the first granted entry, and
     * deniedPermission returns the first denied one.
     */
    val list: List<String> = listOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION
    )

    fun checkPermissions() {
        if (!isPermissionsGranted()) {
            showAlert()
        }
    }

    // True as soon as any one of the location permissions is granted.
    fun isPermissionsGranted(): Boolean {
        for (permission in list) {
            if (ContextCompat.checkSelfPermission(activity, permission) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                return true
            }
        }
        return false
    }

    /**
     * For example, coarse denied and fine granted gives coarse. When nothing is denied the result
     * is an empty string.
     */
    fun deniedPermission(): String {
        for (permission in list) {
            if (ContextCompat.checkSelfPermission(activity, permission) ==
                PackageManager.PERMISSION_DENIED
            ) {
                return permission
            }
        }

        return ""
    }

    private fun showAlert() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Need permission(s)")
        builder.setMessage("Some permissions are required to do the task.")
        // OK asks for the location permissions at once (from API 30 without background, which
        // must be requested on its own). Cancel only dismisses the dialog.
        builder.setPositiveButton("OK") { _, _ -> requestPermissions() }
        builder.setNeutralButton("Cancel", null)
        val dialog = builder.create()
        dialog.show()
    }

    fun requestPermissions() {
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            list.filter { it != Manifest.permission.ACCESS_BACKGROUND_LOCATION }
        } else {
            list
        }
        // The activity's result callback gets code back as requestCode.
        ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), code)
    }

    /**
     * Returns true when at least one entry is granted, so [denied, granted] gives true. An empty
     * array gives false.
     */
    fun processPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ): Boolean {
        var result = false
        if (grantResults.isNotEmpty()) {
            for (item in grantResults) {
                if (PackageManager.PERMISSION_GRANTED == item) {
                    result = true
                    break
                }
            }
        }
        return result
    }

    fun locationEnabled(): Boolean {
        val locationManager: LocationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var gpsEnabled = false
        var networkEnabled = false

        // From API 28 this reads the overall location switch. Below API 28 it checks only the
        // network provider, so a device with only GPS turned on reports false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            gpsEnabled = locationManager.isLocationEnabled()
        } else {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }

        if (gpsEnabled || networkEnabled) {
            return true
        } else {
            return false
        }
    }

}
