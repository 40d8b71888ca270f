/*
 * Stateless Android helpers for logging, a connectivity check that warns by toast, spinner
 * adapters, current date and time strings, server date reformatting, and finding the first blank
 * input field. The class holds no fields, so its methods can be called in any order on any
 * instance. The connectivity and empty-field checks show a toast as a side effect, so they need a
 * context where a toast can be displayed. The companion's converter can be called without an
 * instance.
 */
package com.fenlavia.matmapp.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Toast

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class CustomMethods {

    fun logger(mContext: Context, message: String?){
        // The context's toString() becomes the log tag; a null message throws at the !! instead of
        // being logged.
        Log.d(mContext.toString(), message!!)
    }

    fun isNetworkConnected(mContext: Context): Boolean {
        val connectivityManager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Mobile data is tried first, then Wi-Fi; either one reported CONNECTED returns true.
        // Other network types are never checked, so they fall through to the toast and false.
        if(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!!.getState() == NetworkInfo.State.CONNECTED) {
            return true
        } else if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!!.getState() == NetworkInfo.State.CONNECTED) {
            return true
        }
        Toast.makeText(mContext, "Check your Internet Connection", Toast.LENGTH_SHORT).show()
        return false
    }

    fun spinnerArrayAdapter(mContext: Context?, array : Array<Any>?) : ArrayAdapter<*>{
        // Both arguments must be non-null or the !! throws; each item is shown through its
        // toString().
        val spinnerArrayAdapter: ArrayAdapter<*> = ArrayAdapter<Any>(mContext!!, android.R.layout.simple_spinner_item, array!!)
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        return spinnerArrayAdapter
    }
    fun spinnerStringArrayListAdapter(mContext: Context?, array : ArrayList<String>) : ArrayAdapter<*>{
        val spinnerArrayAdapter: ArrayAdapter<*> = ArrayAdapter<String>(mContext!!, android.R.layout.simple_spinner_item, array)
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        return spinnerArrayAdapter
    }

    fun getCurrentTime() : String{
        val c: Calendar = Calendar.getInstance()
        val mHour: Int = c.get(Calendar.HOUR_OF_DAY)
        val mMinute: Int = c.get(Calendar.MINUTE)
        // Neither field is zero-padded and the hour is 24-hour, so 9 hours 5 minutes gives "9:5".
        return "$mHour:$mMinute"
    }

    fun getCurrentDate(): String {
        val c: Calendar = Calendar.getInstance()
        val mYear: Int = c.get(Calendar.YEAR)
        val mMonth: Int = c.get(Calendar.MONTH)
        val mDay: Int = c.get(Calendar.DAY_OF_MONTH)
        // Calendar.MONTH counts from zero, hence the +1: day 5 with month index 2 yields "5-3-"
        // and then the year, all unpadded.
        return "$mDay-${mMonth + 1}-$mYear"
    }

    fun convertServerDateFormatToDDMMYYDateFormat(requestedData: String?) : String?{
        var formattedDateRequested : String? = null
        try {
            val dateFormat = SimpleDateFormat("dd-MM-yyyy  hh:mm a")
            // Parsing goes through the deprecated lenient Date.parse, and output uses 12-hour hh
            // with an AM/PM marker after two spaces. Any exception returns the input unchanged.
            formattedDateRequested = dateFormat.format(Date.parse(requestedData))
        }catch (ex: Exception){
            formattedDateRequested = requestedData
        }
        return formattedDateRequested
    }

    fun autoCompleteTextViewEmptyValidator(mContext: Context?, attributesArry : ArrayList<AutoCompleteTextView>): AutoCompleteTextView?{
        var emptyTextView : AutoCompleteTextView? = null
        for (attr in attributesArry){
            // Trimming every character up to ' ' also removes control characters, so
            // whitespace-only text counts as empty. Only the first blank view triggers the toast
            // and is returned; null means all are filled.
            if(attr.text.toString().trim { it <= ' ' }.isEmpty()){
                Toast.makeText(mContext, "Please fill all required fields", Toast.LENGTH_SHORT).show()
                emptyTextView = attr
                break
            }
        }
        return emptyTextView
    }

    companion object{
        fun convertServerDateToAppFormat(date : String): String?{
            // Input has no zone or fraction and is read in the device's zone. Output mixes 24-hour
            // HH with an AM/PM marker, so hour 14 prints as "14" followed by "PM".
            val oldFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            val newFormatter = SimpleDateFormat("dd-MM-yyyy HH:mm:ss a")
            var formattedDate:String? = null
            try
            {
                val oldDate = oldFormatter.parse(date)!!
                formattedDate = newFormatter.format(oldDate)
            } catch (e: java.lang.Exception) {
            }
            return formattedDate
        }
    }
}
