/*
 * Shows stored messages on a map drawn by a local HTML page in a WebView, next to a list of up to
 * ten message cards. Kotlin sends data to the page only by building JavaScript calls such as
 * clearLayers, addPolygon, addMarker and moveMapTo, and the page reports back through the
 * WebEventListener methods to open a message or save the map view. The shared Variables object
 * holds the message set and the saved latitude, longitude and scale, which page load, refresh and
 * the callbacks all read or write. Views come from the binding between onCreateView and
 * onDestroyView, and ctx comes from onAttach, so the drawing and list code needs both to be set.
 */
package org.pelbetix.android.bm_okf_push.ui.map

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.pelbetix.android.bm_okf_push.R
import org.pelbetix.android.bm_okf_push.Variables
import org.pelbetix.android.bm_okf_push.database.Message
import org.pelbetix.android.bm_okf_push.databinding.FragmentMapBinding
import org.pelbetix.android.bm_okf_push.polygons.GetPolygonPoints

/**
 * Implements WebEventListener so that the WebAppInterface handed to the page can call
 * onMarkerClick and saveMapState on this fragment.
 */
class MapFragment : Fragment(), WebAppInterface.WebEventListener {

    /**
     * Non-null only while a refresh is running. The refresh coroutine, onStop and onDestroyView
     * each dismiss it and set it back to null, so whichever of them runs later finds null and does
     * nothing.
     */
    var progressDialog: Dialog? = null
    /**
     * Set in onAttach, which runs before onCreateView, so it is ready for the click handlers and
     * the drawing code; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var ctx: Context
    /**
     * Scope of the latest refresh; onStop cancels it and drops the reference.
     */
    private var myScopeRefresh: CoroutineScope? = null
    /**
     * Holds the views only between onCreateView and onDestroyView; the binding getter throws
     * NullPointerException if it is read outside that span.
     */
    private var _binding: FragmentMapBinding? = null
    private val binding get() = _binding!!
    private lateinit var webView: WebView
    private lateinit var mapList: ImageView
    private lateinit var mapListCancel: ImageView
    private lateinit var refreshMap: ImageView
    private lateinit var mapScrollView: ScrollView
    /**
     * Ten numbered slots: each mapItemLayoutN holds four TextViews filled by fillPopUp, and
     * mapItemLayoutBorderN is the view that is shown, hidden and given focus backgrounds.
     */
    private lateinit var mapItemLayout1: LinearLayout
    private lateinit var mapItemLayoutBorder1: LinearLayout
    private lateinit var mapItemLayout2: LinearLayout
    private lateinit var mapItemLayoutBorder2: LinearLayout
    private lateinit var mapItemLayout3: LinearLayout
    private lateinit var mapItemLayoutBorder3: LinearLayout
    private lateinit var mapItemLayout4: LinearLayout
    private lateinit var mapItemLayoutBorder4: LinearLayout
    private lateinit var mapItemLayout5: LinearLayout
    private lateinit var mapItemLayoutBorder5: LinearLayout
    private lateinit var mapItemLayout6: LinearLayout
    private lateinit var mapItemLayoutBorder6: LinearLayout
    private lateinit var mapItemLayout7: LinearLayout
    private lateinit var mapItemLayoutBorder7: LinearLayout
    private lateinit var mapItemLayout8: LinearLayout
    private lateinit var mapItemLayoutBorder8: LinearLayout
    private lateinit var mapItemLayout9: LinearLayout
    private lateinit var mapItemLayoutBorder9: LinearLayout
    private lateinit var mapItemLayout10: LinearLayout
    private lateinit var mapItemLayoutBorder10: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflating with attachToRoot false leaves it to the fragment manager to add the root.
        _binding = FragmentMapBinding.inflate(inflater, container, false)
        val root: View = binding.root
        webView = binding.webView
        return root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returning false lets the WebView load pages from the app's asset folder; returning true
        // cancels navigation to any other URL, so the view stays on local pages.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return if (url!!.startsWith("file:///android_asset/")) {
                    false
                } else {
                    true
                }
            }

            // Runs once map.html has finished loading, so the JavaScript calls here and in
            // drawEvents have a page to run in; it restores the view and redraws the messages each
            // time the view is recreated.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // A latitude of exactly 0.0 is taken to mean that no view has been saved yet, so
                // the page fits its own bounds; otherwise the view saved by saveMapState is
                // restored.
                if (Variables.mapLatitude == 0.0){
                    try {
                        webView.evaluateJavascript("fitBounds();", null)
                    }catch (e: Exception){
                        webView.evaluateJavascript("moveMapTo(" + Variables.mapLatitude + ", " + Variables.mapLongitude + ", " + Variables.mapScale + ");", null)
                    }
                }else{
                    webView.evaluateJavascript("moveMapTo(" + Variables.mapLatitude + ", " + Variables.mapLongitude + ", " + Variables.mapScale + ");", null)
                }
                // Skipped for an empty set, so the map then shows no message layers.
                if (Variables.orderedMessagesArray.isNotEmpty()){
                    drawEvents(Variables.orderedMessagesArray)
                }
            }
        }

        // JavaScript must be on for every evaluateJavascript call in this class and for the
        // Android bridge.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null) // Hardware acceleration
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT // Default cache mode
        webView.loadUrl("file:///android_asset/map.html")
        // The interface is given this fragment as its WebEventListener, and page scripts see it
        // under the name Android.
        webView.addJavascriptInterface(WebAppInterface(this), "Android")
        webView.webChromeClient = object : WebChromeClient() {}

        mapItemLayout1 = binding.mapItemLayout1
        mapItemLayout2 = binding.mapItemLayout2
        mapItemLayout3 = binding.mapItemLayout3
        mapItemLayout4 = binding.mapItemLayout4
        mapItemLayout5 = binding.mapItemLayout5
        mapItemLayout6 = binding.mapItemLayout6
        mapItemLayout7 = binding.mapItemLayout7
        mapItemLayout8 = binding.mapItemLayout8
        mapItemLayout9 = binding.mapItemLayout9
        mapItemLayout10 = binding.mapItemLayout10
        mapItemLayoutBorder1 = binding.mapItemLayoutBorder1
        mapItemLayoutBorder2 = binding.mapItemLayoutBorder2
        mapItemLayoutBorder3 = binding.mapItemLayoutBorder3
        mapItemLayoutBorder4 = binding.mapItemLayoutBorder4
        mapItemLayoutBorder5 = binding.mapItemLayoutBorder5
        mapItemLayoutBorder6 = binding.mapItemLayoutBorder6
        mapItemLayoutBorder7 = binding.mapItemLayoutBorder7
        mapItemLayoutBorder8 = binding.mapItemLayoutBorder8
        mapItemLayoutBorder9 = binding.mapItemLayoutBorder9
        mapItemLayoutBorder10 = binding.mapItemLayoutBorder10
        mapListCancel = binding.mapListCancel
        mapScrollView = binding.mapScrollView
        mapListCancel.setOnClickListener { closeList() }

        refreshMap = binding.refreshMap
        // Shows the progress dialog, reloads the data off the main thread, then redraws on the
        // main thread.
        refreshMap.setOnClickListener {
            // The dialog cannot be cancelled by the user. It is dismissed at the end of this
            // coroutine, in onStop or in onDestroyView. onStop covers the case where it cancels
            // the coroutine first.
            createProgressDialog(ctx).let {progressDialog = it; it.show()}
            // A fresh scope on the main dispatcher, kept in myScopeRefresh so that onStop can
            // cancel it.
            myScopeRefresh = CoroutineScope(Dispatchers.Main)
            myScopeRefresh?.launch {
                // refreshData runs on the IO dispatcher and await suspends this main-thread
                // coroutine until it is done, so the redraw below sees the new messages.
                async(Dispatchers.IO + CoroutineName("IO")) { Variables.refreshData() }.await()
                // Uses the stored view, which saveMapState may have changed while the user panned
                // during the reload.
                webView.evaluateJavascript("moveMapTo(" + Variables.mapLatitude + ", " + Variables.mapLongitude + ", " + Variables.mapScale + ");", null)
                drawEvents(Variables.orderedMessagesArray)
                if (progressDialog != null){
                    progressDialog!!.dismiss()
                }
                progressDialog = null
            }
        }
        mapList = binding.mapList
        mapList.setOnClickListener { showMarkerList() }


        // All three map buttons pass light = true, so map_border_focused is the only focus
        // background they get.
        refreshMap.setOnFocusChangeListener { view: View, hasFocus: Boolean ->
            onFocusChangeMap(view, hasFocus, true)
        }

        mapList.setOnFocusChangeListener { view: View, hasFocus: Boolean ->
            onFocusChangeMap(view, hasFocus, true)
        }

        mapListCancel.setOnFocusChangeListener { view: View, hasFocus: Boolean ->
            onFocusChangeMap(view, hasFocus, true)
        }


        // Every list row passes light = false, so a focused row gets text_border_focused_dark and
        // an unfocused row gets text_border.
        mapItemLayoutBorder1.setOnFocusChangeListener { it: View, hasFocus: Boolean ->
            onFocusChangeList(it, hasFocus, false)
        }
        mapItemLayoutBorder2.setOnFocusChangeListener { it: View, hasFocus: Boolean ->
            onFocusChangeList(it, hasFocus, false)
        }
        mapItemLayoutBorder3.setOnFocusChangeListener { it: View, hasFocus: Boolean ->
            onFocusChangeList(it, hasFocus, false)
        }
        mapItemLayoutBorder4.setOnFocusChangeListener { it: View, hasFocus: Boolean ->
            onFocusChangeList(it, hasFocus, false)
        }
        mapItemLayoutBorder5.setOnFocusChangeListener { it: View, hasFocus: Boolean ->
            onFocusChangeList(it, hasFocus, false)
        }
        mapItemLayoutBorder6.setOnFocusChangeListener { it: View, hasFocus: Boolean ->
            onFocusChangeList(it, hasFocus, false)
        }
        mapItemLayoutBorder7.setOnFocusChangeListener { it: View, hasFocus: Boolean ->
            onFocusChangeList(it, hasFocus, false)
        }
        mapItemLayoutBorder8.setOnFocusChangeListener { it: View, hasFocus: Boolean ->
            onFocusChangeList(it, hasFocus, false)
        }
        mapItemLayoutBorder9.setOnFocusChangeListener { it: View, hasFocus: Boolean ->
            onFocusChangeList(it, hasFocus, false)
        }
        mapItemLayoutBorder10.setOnFocusChangeListener { it: View, hasFocus: Boolean ->
            onFocusChangeList(it, hasFocus, false)
        }

        // Close the list initially
        closeList()
    }
    /**
     * Parses a JSON array of [latitude, longitude] pairs and returns the plain mean of its
     * vertices, not an area-weighted centroid. For [[0,0],[0,2],[2,2],[2,0]] it returns (1.0,
     * 1.0); if the ring repeats its first point, that vertex counts twice, so adding [0,0] at the
     * end gives (0.8, 0.8). A malformed string throws JSONException, and an empty array gives 0.0
     * divided by 0, which is NaN.
     */
    @Throws(JSONException::class)
    private fun getPolygonCentroid(polygonCoords: String): Pair<Double, Double> {
        val jsonArray = JSONArray(polygonCoords)
        val coordinates = mutableListOf<Pair<Double, Double>>()

        // Parse coordinates from the JSON string
        for (i in 0 until jsonArray.length()) {
            val point = jsonArray.getJSONArray(i)
            // Index 0 is read as latitude and index 1 as longitude; extra entries in a point are
            // ignored, and a point with fewer than two entries throws JSONException.
            val latitude = point.getDouble(0)
            val longitude = point.getDouble(1)
            coordinates.add(Pair(latitude, longitude))
        }

        // Calculate centroid
        val centroidLatitude = coordinates.sumOf { it.first } / coordinates.size
        val centroidLongitude = coordinates.sumOf { it.second } / coordinates.size

        // first holds the mean latitude and second holds the mean longitude.
        return Pair(centroidLatitude, centroidLongitude)
    }

    /**
     * Swaps a button's background on focus. Losing focus loads the black color resource as a
     * drawable, which ResourcesCompat returns as a color drawable.
     */
    private fun onFocusChangeMap(view: View, hasFocus: Boolean, light: Boolean) {
        if (hasFocus) {
            if (light){
                view.background = ResourcesCompat.getDrawable(resources, R.drawable.map_border_focused, null)
            }else{
                view.background = ResourcesCompat.getDrawable(resources, R.drawable.text_border_focused_dark, null)
            }
        } else {
            view.background = ResourcesCompat.getDrawable(resources, R.color.black, null)
        }
    }

    /**
     * Same pattern for list rows, which return to text_border when focus leaves.
     */
    private fun onFocusChangeList(view: View, hasFocus: Boolean, light: Boolean) {
        if (hasFocus) {
            if (light){
                view.background =
                    ResourcesCompat.getDrawable(resources, R.drawable.text_border_focused, null)
            }else{
                view.background =
                    ResourcesCompat.getDrawable(resources, R.drawable.text_border_focused_dark, null)
            }
        } else {
            view.background =
                ResourcesCompat.getDrawable(resources, R.drawable.text_border, null)
        }
    }

    /**
     * Clears the page's layers and draws at most the first ten packets in the set's iteration
     * order, using only element 0 of each packet. A message with both coordinates becomes one
     * marker. Otherwise each area code becomes a polygon plus a marker at that polygon's vertex
     * mean, so a message with three areas gives three polygons and three markers. An exception
     * inside one packet is logged under VESZ2023 and ends that packet's drawing, and the loop goes
     * on with the next packet.
     */
    internal fun drawEvents(messages: Set<Array<Message?>>) {
        webView.evaluateJavascript("clearLayers()", null)
        var counter = 0
        val now: Calendar = Calendar.getInstance()
        for (messagePacket in messages) {
            // counter is raised before the check, so packets 1 to 10 are drawn and the eleventh
            // breaks the loop.
            counter++
            if (counter > 10){break}
            // Without coordinates the event is drawn by its area polygons
            var lat: Double? = null
            // An exception here, such as a null first element, is swallowed and leaves lat null,
            // which selects the polygon path below.
            try {
                lat = messagePacket[0]!!.latitude
            }catch (e: Exception){
            }
            var lng: Double? = null
            try {
                lng = messagePacket[0]!!.longitude
            }catch (e: Exception){
            }

            try {
                val modifiedCategory: String
                // compareWithCurrentTime compares now against the expiry, so zero or below means
                // the message has not expired and keeps its category. A past expiry maps to OUT,
                // which selects the out colors and marker. A null expireDate throws, and the
                // packet is skipped.
                modifiedCategory = if (compareWithCurrentTime(messagePacket[0]!!.expireDate!!) <= 0) messagePacket[0]!!.category else {
                    "OUT" // Ha lejárt
                }

                // areaCode is read as a list of quoted strings: ["A","B"] loses its leading [" and
                // trailing "] to give A","B, which splits into A and B. A code without brackets
                // passes through as a single area.
                val areas = messagePacket[0]!!.areaCode.replace("[\"", "").replace("\"]", "").split("\",\"")
                val mainId = messagePacket[0]!!.mainId
                val createDateMain = convertUtcToLocal(messagePacket[0]!!.createDate)
                val titleMain = messagePacket[0]!!.title
                val leadMain = messagePacket[0]!!.lead
                // Both the raw and the modified category are stored, but drawEventByPoint reads
                // only titleMain and leadMain from this map.
                val attributes = addAttributes(createDateMain, titleMain, leadMain, mainId.toString(), modifiedCategory, messagePacket[0]!!.category)
                if (lat != null && lng != null){
                    drawEventByPoint(lat, lng, modifiedCategory, attributes, mainId)
                }else{
                    for (i in areas.indices) {
                        // Unknown categories and OUT both fall through to the out color.
                        val waypointColor = when (modifiedCategory) {
                            "WEA" -> ContextCompat.getColor(ctx, R.color.wea_main_op)
                            "TRA" -> ContextCompat.getColor(ctx, R.color.tra_main_op)
                            "FIR" -> ContextCompat.getColor(ctx, R.color.fir_main_op)
                            "EXT" -> ContextCompat.getColor(ctx, R.color.ext_main_op)
                            "OTH" -> ContextCompat.getColor(ctx, R.color.oth_main_op)
                            else -> ContextCompat.getColor(ctx, R.color.out_main_op)
                        }
                        // Masking with 0xFFFFFF drops the alpha byte, so a color int 0x80FF8800
                        // becomes #FF8800 and any transparency in the resource is lost.
                        val hexColor = String.format("#%06X", (0xFFFFFF and waypointColor))
                        // The points string goes between double quotes in the JavaScript without
                        // escaping, so it must contain no double quote or backslash;
                        // getPolygonCentroid parses the same string.
                        val polygonPoints = GetPolygonPoints.getAllPoints(areas[i])
                        val centroid = getPolygonCentroid(polygonPoints)
                        val polyCode = "addPolygon(\"$polygonPoints\", \"$hexColor\");"

                        // Drawing the polygon
                        webView.evaluateJavascript(polyCode, null)
                        // Each area gets its own marker at its own vertex mean, all carrying the
                        // same mainId and attributes.
                        drawEventByPoint(centroid.first, centroid.second, modifiedCategory, attributes, mainId)
                    }
                }

            } catch (e: Exception) { e.message?.let { Log.i("VESZ2023", it) }
            }
        }
    }

    /**
     * Builds an HTML popup and calls addMarker. The title keeps its first three space-separated
     * words and always ends with "...", so "Heavy rain in the north" becomes "Heavy rain in ..."
     * and "Storm" becomes "Storm ...". The title and lead are HTML-encoded for the popup, and
     * JSONObject.quote turns the popup and the short title into JavaScript string literals, so
     * quotes or line breaks in them cannot end the call early.
     */
    private fun drawEventByPoint(lat: Double, lng: Double, modifiedCategory: String?, attributes: Map<String, String>, mainId: Int){
        // A missing key becomes the text null through toString.
        val titleFull = attributes["titleMain"].toString().split(" ")
        val title = StringBuilder()
        for ((index, w) in titleFull.withIndex()){
            if (index > 2){break}
            title.append(w).append(" ")
        }
        title.append("...")
        val lead = attributes["leadMain"]
        val titleHtml = TextUtils.htmlEncode(title.toString())
        val leadHtml = TextUtils.htmlEncode(lead.toString())
        // After trimIndent the newlines are removed so that the markup is a single line; the
        // coordinates print in Kotlin's default Double form.
        val contentHtml = """
				<div style="font-family: Arial; font-size: 14px; line-height: 1.5;">
			        <p style="margin: 0; font-size: 16px; color: #007BFF;">$titleHtml</p>
					$leadHtml
					<table style="border-collapse: collapse;"><tbody>
						<tr style="padding: 2px; line-height: 1;">
							<th scope="row">Szélesség:</th>
							<td>$lat</td>
						</tr>
						<tr style="padding: 2px; line-height: 1;">
							<th scope="row">Hosszúság:</th>
							<td>$lng</td>
						</tr>
					</tbody></table>
				</div>
			""".trimIndent().replace("\n", "")
        val content = JSONObject.quote(contentHtml)
        val titleJs = JSONObject.quote(title.toString())
        // Unknown categories and OUT both use marker_out.
        val markerId = when (modifiedCategory) {
            "WEA" -> "marker_wea"
            "TRA" -> "marker_tra"
            "FIR" -> "marker_fir"
            "EXT" -> "marker_ext"
            "OTH" -> "marker_oth"
            else -> "marker_out"
        }
        // mainId is passed twice. The title arrives already quoted, while markerId is wrapped in
        // plain quotes because it is always one of six fixed names.
        webView.evaluateJavascript("addMarker($lat, $lng, $content, \"$markerId\", $titleJs, $mainId, $mainId);", null)
    }

    /**
     * Fills one card: child 0 gets the display name from Variables.categoryMap for the raw
     * category, child 1 the local creation time, child 2 the title and child 3 the lead, so the
     * layout needs at least four TextView children in that order. The background follows the
     * modified category, so an expired message keeps its category name but gets the out
     * background. Clicking the card's parent opens the details screen with selectedItem set to
     * mainId.
     */
    private fun fillPopUp(mapItemLayout: LinearLayout, message: Array<Message?>){
        val title = message[0]?.title
        // Despite its name, this holds the lead text.
        val category = message[0]?.lead
        // A null first message or a null createDate throws NullPointerException here, before any
        // view has changed.
        val giveTime = convertUtcToLocal(message[0]?.createDate!!)
        val modifiedCategory = if (compareWithCurrentTime(message[0]!!.expireDate!!) <= 0) message[0]!!.category else {
            "OUT" // Ha lejárt
        }
        val tag = Variables.categoryMap[message[0]?.category]
        val mainId = message[0]?.mainId
        val bg  = when (modifiedCategory) {
            "WEA" -> ResourcesCompat.getDrawable(ctx.resources, R.drawable.bg_wea_main, null)
            "TRA" -> ResourcesCompat.getDrawable(ctx.resources, R.drawable.bg_tra_main, null)
            "FIR" -> ResourcesCompat.getDrawable(ctx.resources, R.drawable.bg_fir_main, null)
            "EXT" -> ResourcesCompat.getDrawable(ctx.resources, R.drawable.bg_ext_main, null)
            "OTH" -> ResourcesCompat.getDrawable(ctx.resources, R.drawable.bg_oth_main, null)
            else -> ResourcesCompat.getDrawable(ctx.resources, R.drawable.bg_out_main_popup, null)
        }
        mapItemLayout.background = bg

        (mapItemLayout[0] as TextView).text = tag
        (mapItemLayout[1] as TextView).text = giveTime
        (mapItemLayout[2] as TextView).text = title
        (mapItemLayout[3] as TextView).text = category

        // Set onClickListener on the parent of mapItemLayout
        (mapItemLayout.parent as LinearLayout).setOnClickListener {
            // The listener replaces any earlier one, so a reused slot always opens the message it
            // shows now.
            val args = Bundle()
            args.putInt("selectedItem", mainId.toString().toInt())

            // Navigate to the details fragment with the preselected item
            findNavController().navigate(R.id.navigation_details, args)
        }
    }

    /**
     * Swaps the map buttons for the list and its cancel button, then fills one slot per message
     * index. The when has no else, so indices from 10 upward do nothing. Slots are never hidden
     * here; this relies on closeList, which runs at start-up and from the cancel button, and since
     * mapList is hidden here, it cannot run again before closeList has reset every slot. With four
     * messages, slots 1 to 4 show and slots 5 to 10 stay hidden.
     */
    private fun showMarkerList() {
        mapListCancel.visibility = View.VISIBLE
        mapScrollView.visibility = View.VISIBLE
        refreshMap.visibility = View.GONE
        mapList.visibility = View.GONE

        // With no messages the scroll view opens empty.
        if (Variables.orderedMessagesArray.isEmpty()){
            return
        }else{
            // elementAt walks the set from the start on each call, so slot order follows the set's
            // iteration order.
            for (messageIndex in Variables.orderedMessagesArray.indices){
                when (messageIndex) {
                    0 -> {
                        mapItemLayoutBorder1.visibility = View.VISIBLE
                        fillPopUp(mapItemLayout1, Variables.orderedMessagesArray.elementAt(messageIndex))
                    }
                    1 -> {
                        mapItemLayoutBorder2.visibility = View.VISIBLE
                        fillPopUp(mapItemLayout2, Variables.orderedMessagesArray.elementAt(messageIndex))
                    }
                    2 -> {
                        mapItemLayoutBorder3.visibility = View.VISIBLE
                        fillPopUp(mapItemLayout3, Variables.orderedMessagesArray.elementAt(messageIndex))
                    }
                    3 -> {
                        mapItemLayoutBorder4.visibility = View.VISIBLE
                        fillPopUp(mapItemLayout4, Variables.orderedMessagesArray.elementAt(messageIndex))
                    }
                    4 -> {
                        mapItemLayoutBorder5.visibility = View.VISIBLE
                        fillPopUp(mapItemLayout5, Variables.orderedMessagesArray.elementAt(messageIndex))
                    }
                    5 -> {
                        mapItemLayoutBorder6.visibility = View.VISIBLE
                        fillPopUp(mapItemLayout6, Variables.orderedMessagesArray.elementAt(messageIndex))
                    }
                    6 -> {
                        mapItemLayoutBorder7.visibility = View.VISIBLE
                        fillPopUp(mapItemLayout7, Variables.orderedMessagesArray.elementAt(messageIndex))
                    }
                    7 -> {
                        mapItemLayoutBorder8.visibility = View.VISIBLE
                        fillPopUp(mapItemLayout8, Variables.orderedMessagesArray.elementAt(messageIndex))
                    }
                    8 -> {
                        mapItemLayoutBorder9.visibility = View.VISIBLE
                        fillPopUp(mapItemLayout9, Variables.orderedMessagesArray.elementAt(messageIndex))
                    }
                    9 -> {
                        mapItemLayoutBorder10.visibility = View.VISIBLE
                        fillPopUp(mapItemLayout10, Variables.orderedMessagesArray.elementAt(messageIndex))
                    }
                }
            }
        }
    }

    /**
     * Reverses showMarkerList: hides the scroll view, all ten slots and the cancel button, and
     * shows the refresh and list buttons again.
     */
    private fun closeList() {
        mapScrollView.visibility = View.GONE
        mapItemLayoutBorder1.visibility = View.GONE
        mapItemLayoutBorder2.visibility = View.GONE
        mapItemLayoutBorder3.visibility = View.GONE
        mapItemLayoutBorder4.visibility = View.GONE
        mapItemLayoutBorder5.visibility = View.GONE
        mapItemLayoutBorder6.visibility = View.GONE
        mapItemLayoutBorder7.visibility = View.GONE
        mapItemLayoutBorder8.visibility = View.GONE
        mapItemLayoutBorder9.visibility = View.GONE
        mapItemLayoutBorder10.visibility = View.GONE
        mapListCancel.visibility = View.GONE
        refreshMap.visibility = View.VISIBLE
        mapList.visibility = View.VISIBLE
    }
    /**
     * Packs the strings into a HashMap keyed by the parameter names; the map keeps no order.
     */
    private fun addAttributes(
        createDateMain: String,
        titleMain: String,
        leadMain: String,
        mainId: String,
        modifiedCategory: String,
        category: String
    ): Map<String, String> {
        val attributes = hashMapOf<String, String>()

        attributes["mainId"] = mainId
        attributes["createDateMain"] = createDateMain
        attributes["titleMain"] = titleMain
        attributes["leadMain"] = leadMain
        attributes["modifiedCategory"] = modifiedCategory
        attributes["category"] = category

        return attributes
    }

    /**
     * Builds a dialog without a title whose only content is an indeterminate ProgressBar drawn
     * with custom_progress. It cannot be cancelled by the back key or by taps outside it, so only
     * code dismisses it, and the transparent window background leaves just the spinner visible.
     */
    private fun createProgressDialog(context: Context): Dialog {
        val progressDialog = Dialog(context)
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE) // Optional: Remove title

        // Use a simple ProgressBar as the dialog content
        val progressBar = ProgressBar(context)
        progressBar.isIndeterminate = true // Indeterminate mode shows an animation
        progressBar.indeterminateDrawable = AppCompatResources.getDrawable(context, R.drawable.custom_progress)

        progressDialog.setContentView(progressBar)
        progressDialog.setCancelable(false) // Make it non-cancelable if desired
        progressDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Make background transparent

        return progressDialog
    }

    /**
     * Reads a minute-precision UTC stamp of the form yyyy-MM-dd'T'HH:mm, shifts it to the device
     * zone and formats it as yyyy.MM.dd HH:mm. In a zone two hours ahead, 22:30 becomes 00:30 and
     * the date moves to the next day. Input with seconds or a zone suffix throws
     * DateTimeParseException.
     */
    fun convertUtcToLocal(utcDate: String): String {
        // Define the input and output formats
        val inputFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm", Locale.getDefault())
        val outputFormat = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm", Locale.getDefault())

        // Parse the input string to LocalDateTime
        val dateTime = LocalDateTime.parse(utcDate, inputFormat)

        // Convert from UTC to local time
        val localDateTime = dateTime.atZone(ZoneId.of("UTC"))
            .withZoneSameInstant(ZoneId.systemDefault())

        // Format the local date time to the desired output format
        return localDateTime.format(outputFormat)
    }

    /**
     * Parses the same stamp form as a UTC time, formats it in the device zone, then parses that
     * text back in the same zone to get the Date it returns. Text whose start the pattern cannot
     * parse throws ParseException.
     */
    fun convertUtcToLocalOld(utcDate: String): Date {
        // Define the date format for parsing the input string
        val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault())
        inputFormat.timeZone = TimeZone.getTimeZone("UTC")

        // Define the output format
        val outputFormat = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault())
        // The output date format will be in the default (local) time zone
        outputFormat.timeZone = TimeZone.getDefault()

        // Parse the input string to a Date object (in UTC timezone)
        val parsedDate = inputFormat.parse(utcDate)!!

        // Convert the parsed date to a string in the local time zone
        val formattedDate = outputFormat.format(parsedDate)

        // Parse the formatted date back to a Date object in the local time zone
        return outputFormat.parse(formattedDate)!!
    }

    /**
     * Returns now compared with the expiry: below zero while the expiry is still ahead, zero in
     * the same millisecond, above zero once it has passed. Callers treat zero or below as still
     * valid, so an expiry one minute ahead keeps the message's category.
     */
    fun compareWithCurrentTime(utcDate: String): Int {
        // Convert UTC to local time
        val localDate: Date = convertUtcToLocalOld(utcDate)

        // Get the current local time
        val currentDate = Calendar.getInstance().time

        // Compare the dates and return result
        return currentDate.compareTo(localDate)
    }

    /**
     * Runs every time the fragment leaves the screen, not only when it is destroyed, and a refresh
     * cancelled here is not started again when the fragment comes back.
     */
    override fun onStop() {
        super.onStop()
        // Cancelling skips the remaining redraw of an in-flight refresh, so its dialog is
        // dismissed here.
        myScopeRefresh?.cancel()
        myScopeRefresh = null
        progressDialog?.dismiss()
        progressDialog = null
    }
    /**
     * Dismisses any dialog still showing, then drops the binding. The lateinit view fields such as
     * webView keep pointing at the old views until onViewCreated assigns them again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
        progressDialog = null
        _binding = null
    }

    /**
     * Keeps the context for the dialog, color lookups and card backgrounds.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
    }

    /**
     * The page passes the id as a string, and toInt throws NumberFormatException for text that is
     * not a number. requireActivity throws IllegalStateException once the fragment is detached;
     * otherwise navigation runs on the main thread with selectedItem set the same way as a card
     * click.
     */
    override fun onMarkerClick(mainId: String) {
        requireActivity().runOnUiThread {
            val args = Bundle()
            args.putInt("selectedItem", mainId.toInt())
            findNavController().navigate(R.id.navigation_details, args)
        }
    }

    /**
     * Stores the page's current view in Variables, where onPageFinished and the refresh handler
     * read it to restore the map. The writes go through the main thread, where those reads also
     * run.
     */
    override fun saveMapState(zoom: Double, lat: Double, lng: Double) {
        requireActivity().runOnUiThread {
            Variables.mapScale = zoom
            Variables.mapLatitude = lat
            Variables.mapLongitude = lng
        }
    }
}
