/*
 * Builds the about screen. It tells the host activity through its listener that the screen is
 * shown, inflates the layout, and fills in the title and the app version. It also gives each text
 * view a border background that changes with focus. Tapping the version line counts taps in the
 * shared Variables object, and from the tenth tap on it stores the test flag, sets Variables.test
 * and calls Utilities.firebaseTopicSetting. The email and web lines open their URIs in other apps.
 * onDestroyView reverses the listener call and drops the binding, so binding may only be read
 * between onCreateView and onDestroyView.
 */
package org.pelbetix.android.bm_okf_push.ui.about

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import org.pelbetix.android.bm_okf_push.R
import org.pelbetix.android.bm_okf_push.Utilities
import org.pelbetix.android.bm_okf_push.Variables
import org.pelbetix.android.bm_okf_push.databinding.FragmentAboutBinding

class AboutFragment : Fragment() {

    /**
     * Held only while the view exists: it is set in onCreateView and cleared in onDestroyView so
     * the fragment does not keep the old view tree.
     */
    private var _binding: FragmentAboutBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    /**
     * The host activity, cast on each onCreateView; it is told false when the view is built and
     * true when it is destroyed.
     */
    private var bottomNavigationTitleEventListener: Utilities.OnBottomNavigationTitleEventListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        try {
            // The host must implement the listener; a failed cast is rethrown with a message
            // naming the activity.
            bottomNavigationTitleEventListener = activity as Utilities.OnBottomNavigationTitleEventListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement onSomeEventListener")
        }

        // Must come after the cast above; onDestroyView makes the matching call with true.
        bottomNavigationTitleEventListener!!.bottomNavigationTitleEventListener(false)

        _binding = FragmentAboutBinding.inflate(inflater, container, false)
        // The views below are found through root with findViewById rather than through binding
        // fields.
        val root: View = binding.root

        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val title0 = root.findViewById<TextView>(R.id.about_title)
        // The title string resource holds HTML markup, parsed in legacy mode so its tags become
        // styled text.
        title0.text = HtmlCompat.fromHtml(resources.getString(R.string.about_title), HtmlCompat.FROM_HTML_MODE_LEGACY)
        val title1 = root.findViewById<TextView>(R.id.text_version)
        // Flags 0 ask for no extra package details, since versionName is part of the basic info.
        // If the fragment has no context, the whole chain yields null.
        val version = context?.let { getPackageInfo(it) }?.versionName
        title1.text = "Verziószám: ${version}"
        // Tapping the version ten times switches on test mode
        title1.setOnClickListener {
            // The counter lives in Variables, not in this fragment, so taps add up across
            // instances of this screen, and this fragment never resets it.
            Variables.testCounter++

            if (Variables.testCounter >= 10) {
                // Every tap from the tenth on runs this block again, so the flag is rewritten and
                // the toast is shown again; for example, the eleventh tap sees testCounter 11 and
                // still passes the check.
                val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
                val editor = preferences.edit()
                editor.putBoolean("preference_test", true)
                // apply updates the in-memory preferences at once and writes to disk in the
                // background; Variables.test is set separately on the next line.
                editor.apply()
                Variables.test = true

                val utilities = Utilities()
                // Runs only after both the stored preference and Variables.test have been set.
                utilities.firebaseTopicSetting(requireContext())

                Toast.makeText(context, "Teszt üzemmód aktiválva.", Toast.LENGTH_LONG).show()
            }
        }

        val title2 = root.findViewById<TextView>(R.id.about_body)
        val title3 = root.findViewById<TextView>(R.id.about_developer_title)
        val data = root.findViewById<TextView>(R.id.about_developer_body)
        val body0 = root.findViewById<TextView>(R.id.about_developer_contact)
        val body1 = root.findViewById<TextView>(R.id.about_contact_email)
        val body2 = root.findViewById<TextView>(R.id.about_contact_web)
        val body3 = root.findViewById<TextView>(R.id.about_copyright)
        // Each of the nine text views gets the same handler, and each one passes syncText true.
        title0.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onFocusChange(v, hasFocus, true)
        }
        title2.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onFocusChange(v, hasFocus, true)
        }
        title3.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onFocusChange(v, hasFocus, true)
        }
        data.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onFocusChange(v, hasFocus, true)
        }
        body0.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onFocusChange(v, hasFocus, true)
        }
        body1.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onFocusChange(v, hasFocus, true)
        }
        body2.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onFocusChange(v, hasFocus, true)
        }
        body3.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onFocusChange(v, hasFocus, true)
        }
        title1.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onFocusChange(v, hasFocus, true)
        }

        body1.setOnClickListener {
            // ACTION_VIEW with a mailto URI hands the address to whatever app can handle it.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("mailto:contact@agency.example"))
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // No app on the device can open the address, so the tap does nothing.
            }
        }
        body2.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.agency.example"))
            startActivity(intent)
        }

        return root
    }

    private fun getPackageInfo(context:Context): PackageInfo {
        // Android 13 (TIRAMISU) added the PackageInfoFlags overload and deprecated the int one, so
        // the call is chosen by the running API level; both branches ask for flags 0.
        val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0)
        }
        return packageInfo
    }

    /**
     * Swaps the view's background drawable when focus changes. With syncText true, as every caller
     * here passes, a focused view gets text_border_focused in both day and night mode.
     * text_border_focused_dark is chosen only when syncText is false outside night mode. Losing
     * focus always restores text_border.
     */
    private fun onFocusChange(v: View, hasFocus: Boolean, syncText: Boolean) {
        // Masking uiMode leaves only the night bits, e.g. UI_MODE_NIGHT_YES; an undefined value
        // matches neither branch below and leaves nightMode false.
        val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        var nightMode = false

        when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO -> run { nightMode = false }
            Configuration.UI_MODE_NIGHT_YES -> run { nightMode = true }
        }

        if (hasFocus) {
            if (!nightMode && !syncText) {
                v.background = ResourcesCompat.getDrawable(resources, R.drawable.text_border_focused_dark, null)
            } else {
                v.background = ResourcesCompat.getDrawable(resources, R.drawable.text_border_focused, null)
            }
        } else {
            v.background = ResourcesCompat.getDrawable(resources, R.drawable.text_border, null)
        }
    }

    override fun onDestroyView() {
            super.onDestroyView()
            // Pairs with the false call in onCreateView; once _binding is null, reading binding
            // throws.
            bottomNavigationTitleEventListener!!.bottomNavigationTitleEventListener(true)
            _binding = null
    }
}
