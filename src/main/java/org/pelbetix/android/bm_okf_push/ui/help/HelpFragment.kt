/*
 * Shows the bundled help page in a WebView and, like the about screen, tells the host activity
 * through its listener that a screen is open. onCreateView casts the activity to the listener and
 * calls it with false, then inflates the layout. It then enables JavaScript and file URL access,
 * sends downloads to an outside app and loads the asset page. onDestroyView calls the listener
 * with true and clears the binding.
 */
package org.pelbetix.android.bm_okf_push.ui.help

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import org.pelbetix.android.bm_okf_push.R
import org.pelbetix.android.bm_okf_push.Utilities
import org.pelbetix.android.bm_okf_push.databinding.FragmentHelpBinding

class HelpFragment : Fragment() {

    private var _binding: FragmentHelpBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    private var bottomNavigationTitleEventListener: Utilities.OnBottomNavigationTitleEventListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        try {
            // The host must implement the listener; otherwise the cast fails and is rethrown with
            // a message naming the activity.
            bottomNavigationTitleEventListener = activity as Utilities.OnBottomNavigationTitleEventListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement onSomeEventListener")
        }

        bottomNavigationTitleEventListener!!.bottomNavigationTitleEventListener(false)

        _binding = FragmentHelpBinding.inflate(inflater, container, false)
        val root: View = binding.root

        (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val view = root.findViewById<WebView>(R.id.help_web_view)
        view.settings.javaScriptEnabled = true
        view.settings.allowFileAccessFromFileURLs = true
        view.settings.allowUniversalAccessFromFileURLs = true
        // A link the WebView treats as a download is not fetched here; only its URL is used,
        // passed in an ACTION_VIEW intent to another app, and the other arguments are ignored.
        view.setDownloadListener { url, _, _, _, _ ->
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        }
        view.loadUrl("file:///android_asset/help.html")

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Relies on onCreateView having run, since the listener is assigned there.
        bottomNavigationTitleEventListener!!.bottomNavigationTitleEventListener(true)
        _binding = null
    }
}
