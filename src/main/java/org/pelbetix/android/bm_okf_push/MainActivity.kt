/*
 * Runs the app's one activity. It checks connectivity, connects the bottom bar and the overflow
 * menu to a single navigation controller, and registers notification channels and a network
 * callback. It also keeps a push token and a device id in a private preferences file. The
 * lifecycle drives the background work: onCreate does one-time setup, onStart runs init to save
 * settings and fill an empty message database before showing the bottom bar, and onResume trims
 * expired messages. Each job runs in its own main-thread scope that switches to IO, and onStop
 * cancels and clears all three scopes.
 */
package org.pelbetix.android.bm_okf_push

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import androidx.room.Room
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.pelbetix.android.bm_okf_push.database.AppDatabase
import org.pelbetix.android.bm_okf_push.databinding.ActivityMainBinding
import java.util.UUID

/**
 * Implements the bottom-navigation listener, so other code can show or hide the bar and the
 * overflow items through bottomNavigationTitleEventListener.
 */
class MainActivity : AppCompatActivity(), Utilities.OnBottomNavigationTitleEventListener {

    /* View based */

    private lateinit var binding: ActivityMainBinding
    private lateinit var navView: BottomNavigationView
    /**
     * Assigned only in onCreateOptionsMenu, so onOptionsItemSelected and the listener can only use
     * it after the menu has been created.
     */
    private lateinit var optionsMenu: Menu
    private lateinit var appBarConfiguration: AppBarConfiguration

    /* Helper */

    private var myScopeInit: CoroutineScope? = null
    private var myScopeResume: CoroutineScope? = null
    private var myScopeSave: CoroutineScope? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Set in onCreate, before onStart calls init, which reads it.
     */
    lateinit var sharedPref: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        /* View based */

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Stores the application context rather than the activity, so the shared holder does not
        // keep this activity alive.
        Variables.appContext = applicationContext

        // Internet access

        val connectivityManager = getSystemService(
            ConnectivityManager::class.java
        ) as ConnectivityManager

        // If there is no active network or it is not connected, the check is false and the else
        // branch runs.
        if (connectivityManager.activeNetworkInfo?.isConnected == true) {
            Variables.internet = true
        } else {
            Variables.internet = false
            Toast.makeText(
                this, resources.getString(R.string.main_activity_no_messages), Toast.LENGTH_LONG
            ).show()
            // finish only schedules closing, so the rest of onCreate still runs, including the
            // callback registration that onDestroy later removes.
            finish()
        }

        // Navigation controller

        val navController = findNavController(R.id.nav_host_fragment_activity_main)

        navView = binding.navView

        // Destinations in this set show no Up arrow in the action bar; Up is offered only from
        // other destinations.
        val topLevelDestinations = setOf(
            R.id.navigation_list,
            R.id.navigation_details,
            R.id.navigation_map,
            R.id.navigation_settings,
            R.id.navigation_help,
            R.id.navigation_about,
        )

        // With no openable layout there is no drawer, and the fallback listener returning false
        // means Up does nothing more when the controller cannot go back.
        val configuration = AppBarConfiguration
            .Builder(topLevelDestinations)
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()

        appBarConfiguration = configuration

        setupActionBarWithNavController(navController, configuration)

        // Selecting a bottom-bar item now navigates to the destination with the same id.
        navView.setupWithNavController(navController)

        // Bottom navigation stays hidden until init is ready

        binding.navView.visibility = View.GONE

        /* Helper */

        sharedPref = getSharedPreferences("shared_pref_vesz_database", MODE_PRIVATE)
        // Variables.internet is kept current by this callback after the one-time check above. Both
        // handlers use Variables.NOTIFICATION_ID, so onAvailable removes exactly the notice onLost
        // posted.
        networkCallback = object : ConnectivityManager.NetworkCallback() {

            override fun onAvailable(network: Network) {
                Variables.internet = true
                val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(Variables.NOTIFICATION_ID)
            }

            override fun onLost(network: Network) {

                // The notification channel is created again here, so the notice can be posted on
                // the same channel id that onCreate registers.
                Variables.internet = false

                val notificationManager  = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

                val notificationChannel = NotificationChannel(
                    "okf.vesz2023.pampuk",
                    "VÉSZ Értesítések",
                    NotificationManager.IMPORTANCE_HIGH
                )
                notificationChannel.setShowBadge(true)
                notificationManager.createNotificationChannel(notificationChannel)

                val noInternet = Notification.Builder(
                    this@MainActivity, "okf.vesz2023.pampuk"
                )
                    .setSmallIcon(R.drawable.ic_portable_wifi_off_black_24dp)
                    .setContentTitle(resources.getString(R.string.app_name))
                    .setContentText(resources.getString(R.string.notification_no_internet))
                    .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                    .setChannelId("okf.vesz2023.pampuk")
                    .build()

                notificationManager.notify(Variables.NOTIFICATION_ID, noInternet)
            }
        }
        // Registering the default-network callback makes the system call onAvailable and onLost as
        // the default network changes, until onDestroy unregisters it.
        connectivityManager.registerDefaultNetworkCallback(networkCallback!!)

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel is deleted and then built again below with description, blue lights, the
        // shared vibration pattern and badges.
        notificationManager.deleteNotificationChannel("okf.vesz2023.pampuk")
        val notificationChannel = NotificationChannel(
            "okf.vesz2023.pampuk",
            "VÉSZ Értesítések",
            NotificationManager.IMPORTANCE_HIGH
        )
        notificationChannel.description = "VESZ3 Notification Channel"
        notificationChannel.enableLights(true)
        notificationChannel.lightColor = Color.BLUE
        notificationChannel.enableVibration(true)
        notificationChannel.vibrationPattern = Variables.VIBRATE_PATTERN
        notificationChannel.setShowBadge(true)
        notificationManager.createNotificationChannel(notificationChannel)

        // This is a var so the completion listener can replace it with the fetched token.
        var token = sharedPref.getString("token", null)

        // A token is requested only when none is stored; an empty string is treated like a missing
        // one.
        if (token.isNullOrEmpty()) {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.w("VESZ2023", "Fetching FCM registration token failed in MainActivity", task.exception)
                        // On failure nothing is stored, so the next onCreate finds no token and
                        // asks again.
                        return@addOnCompleteListener
                    }
                    // Get new FCM registration token
                    token = task.result

                    val editor = sharedPref.edit()
                    editor.putString("token", token)
                    // apply writes asynchronously; later reads of this preferences object already
                    // see the new value.
                    editor.apply()
                }
        }

        // The completion listener runs later, so this line logs the value read from preferences,
        // which is null when a fetch was just started.
        Log.i("VESZ2023", "Token a MainActivityból: $token")

        // The isSaved flag gates saving here, and init checks the same flag again on its IO
        // thread.
        if (!sharedPref.getBoolean("isSaved", false)) {
            saveSettings()
        }

        askNotificationPermission()
        Utilities().firebaseTopicSetting(this)
    }

    /**
     * saveSettings is manage settings saving in an async method
     */

    private fun saveSettings() {
        // Starts on Main so the work is tied to this scope; the save itself runs on IO, and onStop
        // cancels the scope.
        myScopeSave = CoroutineScope(Dispatchers.Main)
        myScopeSave!!.launch {
            withContext(Dispatchers.IO) {
                val utilities = Utilities()
                val saveResult = utilities.saveSetting(applicationContext)
                Log.i("VESZ2023", "Mentés: $saveResult")
            }
        }
    }

    /**
     * onSupportNavigateUp is manage <- back action manageing
     */

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment_activity_main)
        // navigateUp returns false at a top-level destination or when there is no back entry; the
        // call then falls back to the superclass.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    /**
     * onCreateOptionsMenu is creating a overflow menu
     * [menu] default like
     * Return [result] default like
     */

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // The superclass result is kept and returned, so showing the menu follows the default
        // behaviour.
        val result = super.onCreateOptionsMenu(menu)

        menuInflater.inflate(
            R.menu.overflow,
            menu
        )

        optionsMenu = menu

        // Each overflow item is looked up by the same id as its navigation destination, and
        // findItem must find it, because its result is used without a null check.
        optionsMenu.findItem(R.id.navigation_settings)
            .contentDescription = resources.getString(R.string.overflow_settings_description)
        optionsMenu.findItem(R.id.navigation_help)
            .contentDescription = resources.getString(R.string.overflow_help_description)
        optionsMenu.findItem(R.id.navigation_about)
            .contentDescription = resources.getString(R.string.overflow_about_description)

        return result

    }

    /**
     * onOptionsItemSelected is manage overflow menu items functions
     * [item] the clicked item
     * Return [result] default like
     */

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Settings leaves the overflow items visible; help and about hide all three until
            // bottomNavigationTitleEventListener(true) shows them again.
            R.id.navigation_settings -> {
                val navController = findNavController(R.id.nav_host_fragment_activity_main)
                navController.navigate(R.id.navigation_settings)
                return true
            }
            R.id.navigation_help -> {
                optionsMenu.findItem(R.id.navigation_settings).isVisible = false
                optionsMenu.findItem(R.id.navigation_help).isVisible = false
                optionsMenu.findItem(R.id.navigation_about).isVisible = false
                val navController = findNavController(R.id.nav_host_fragment_activity_main)
                navController.navigate(R.id.navigation_help)
                return true
            }
            R.id.navigation_about -> {
                optionsMenu.findItem(R.id.navigation_settings).isVisible = false
                optionsMenu.findItem(R.id.navigation_help).isVisible = false
                optionsMenu.findItem(R.id.navigation_about).isVisible = false
                val navController = findNavController(R.id.nav_host_fragment_activity_main)
                navController.navigate(R.id.navigation_about)
                return true
            }
        }
        // Ids not handled here, such as the Up button, go to the superclass.
        return super.onOptionsItemSelected(item)
    }

    /**
     * onStart is manage on start on activity life cycle
     */

    override fun onStart() {
        super.onStart()
        // init runs on every start, not just the first, so its device-id and empty-database checks
        // are repeated each time the activity becomes visible.
        init()
    }

    /**
     * onStop is manage activity life cycle when stopped
     */

    override fun onStop() {
        super.onStop()
        if (myScopeSave != null) {
            // Cancelling stops any pending coroutine, so unfinished work is dropped. For init, the
            // bottom bar then stays hidden until the next onStart.
            myScopeSave!!.cancel()
            myScopeSave = null
        }
        if (myScopeInit != null) {
            myScopeInit!!.cancel()
            myScopeInit = null
        }
        if (myScopeResume != null) {
            myScopeResume!!.cancel()
            myScopeResume = null
        }
    }

    override fun onDestroy() {
        // Unregisters the callback registered in onCreate, so the system holds no reference to
        // this activity after it is destroyed.
        networkCallback?.let {
            getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(it)
        }
        networkCallback = null
        super.onDestroy()
    }

    /**
     * onResume is manage resume actions if user come back to the app
     */

    override fun onResume() {
        super.onResume()
        try {
            // Any exception from clearing notifications is swallowed, so the cleanup below still
            // runs.
            Utilities().clearNotification(this)
        }
        catch (_: Exception) {}
        myScopeResume = CoroutineScope(Dispatchers.Main)
        myScopeResume!!.launch {
            // The counter is updated inside the IO block and is used only for the log line.
            var counter = 0
            withContext(Dispatchers.IO) {
                // A new database instance is opened for this job and closed at the end of the
                // block.
                val db = Room.databaseBuilder(this@MainActivity, AppDatabase::class.java, "VESZ2023").build()
                val messagesDao = db.messagesDao()
                val countOfMessages = messagesDao.countOfAllMessage()
                val countOfNotExpiredMesages = messagesDao.countOfNonExpiredMessages()
                // Keep at most 30 expired messages
                if (countOfMessages > countOfNotExpiredMesages + 30) {
                    // Example: 50 messages with 12 not expired exceed 12 + 30, so 50 − 12 − 30 = 8
                    // ids are requested and each is deleted. That leaves 42 messages, 30 of them
                    // expired.
                    messagesDao.lastExpiredMessages(
                        countOfMessages - countOfNotExpiredMesages - 30
                    ).forEach { messageId ->
                        messagesDao.deleteMessageByMainId(messageId.toInt())
                        counter++
                    }
                    Log.i("VESZ2023", "Törölve $counter lejárt üzenet")
                }
                db.close()
            }
        }
    }

    /**
     * bottomNavigationTitleEventListener is listen event to hide the bottom navigation bar
     * [visibility] event trigger data
     */

    override fun bottomNavigationTitleEventListener(visibility: Boolean?) {
        // A null visibility throws at the !! and the catch ignores it, so nothing changes. If the
        // menu is not created yet, the bar is still shown before the menu access throws.
        try {
            if (visibility!!) {
                navView.visibility = View.VISIBLE
                optionsMenu.findItem(R.id.navigation_settings).isVisible = true
                optionsMenu.findItem(R.id.navigation_help).isVisible = true
                optionsMenu.findItem(R.id.navigation_about).isVisible = true
            } else {
                navView.visibility = View.GONE
            }
        }
        catch (_: Exception) {}
    }

    /**
     * onItemClick is waiting for a click event on an item
     * [view] waiting trigger data
     */

    fun onItemClick(view: View) {
        // The view's tag must be an Int holding the message id; any other tag throws a
        // ClassCastException.
        val selectedItem = view.tag as Int
        // Setting the selected item first moves the bar's selection to details.
        binding.navView.selectedItemId = R.id.navigation_details
        // The bundle with the selected id is sent only while the bar is visible, so clicks during
        // init do not navigate with an argument.
        if (binding.navView.visibility == View.VISIBLE) {
            val bundle = Bundle()
            bundle.putInt("selectedItem", selectedItem)
            val navController = findNavController(R.id.nav_host_fragment_activity_main)
            navController.navigate(R.id.navigation_details, bundle)
        }
    }

    /**
     * askNotificationPermission is ask in the phone system the usage permission for app managed specific functions
     */

    private fun askNotificationPermission() {

        // Below API 33 there is no runtime notification permission, so only location is checked
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // The request is made only when both fine and coarse location are missing; having
            // either one is enough to skip it.
            if (
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    1
                )
            }
        } else {
            // The request is made when notification permission is missing or when both location
            // permissions are missing.
            if (
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
            ) {
                // Both permissions go in one request, with request code 1 as in the other branch.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.POST_NOTIFICATIONS,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ),
                    1
                )
            }
        }
    }

    /**
     * init called from onStart and is a interface initially and manage a database creation and fulfil
     */

    private fun init() {
        // The device id is created once and then kept, because it is only written when no value is
        // stored.
        if (sharedPref.getString("deviceId", null) == null) {
            val editor = sharedPref.edit()
            val uuid = UUID.randomUUID().toString()
            editor.putString("deviceId", uuid)
            editor.apply()
        }

        Log.i("VESZ2023", "Device ID: ${sharedPref.getString("deviceId", null)}")

        myScopeInit = CoroutineScope(Dispatchers.Main)
        myScopeInit!!.launch {
            withContext(Dispatchers.IO) {

                Log.d("VESZ2023", "process3")

                // This check runs on the IO thread, so it reads whatever the save in onCreate has
                // written by then.
                if (!sharedPref.getBoolean("isSaved", false)) {
                    val saveResult = Utilities().saveSetting(applicationContext)
                    Log.i("VESZ2023", "Mentés: $saveResult")
                }

                Log.d("VESZ2023", "process4")

                val db = Room.databaseBuilder(this@MainActivity, AppDatabase::class.java, "VESZ2023").build()
                // The database is filled only when it has no message ids; it loads the last
                // messages with the argument "10" and then broadcasts a refresh action.
                if (db.messagesDao().getAllMessagesId().isEmpty()) {
                    Log.i("VESZ2023", "Adatbázis feltöltése")
                    Utilities().getLastMessages(this@MainActivity, "10")
                    val intent = Intent()
                    intent.action = "messageRefreshMessages"
                    this@MainActivity.sendBroadcast(intent)
                }
                db.close()
            }
            // This runs on Main after the IO block returns, so the bottom bar appears only once
            // the save and the database fill are done.
            binding.navView.visibility = View.VISIBLE
            Log.d("VESZ2023", "processes ready")
        }
    }

}
