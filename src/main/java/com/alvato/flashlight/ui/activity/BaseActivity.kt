/*
 * Offers every screen three helpers built on standard intents and the fragment manager. The first
 * shares text holding this package's store link through a chooser. The second swaps one fragment
 * into a container. The third opens the package's store page with a view intent.
 */
package com.alvato.flashlight.ui.activity

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.alvato.flashlight.R

/**
 * The screens' host: swaps fragments in a container and sends the user to share or rate the app.
 */
open class BaseActivity : AppCompatActivity() {

    fun shareApp() {
        val storeUrl = "https://play.google.com/store/apps/details?id=$packageName"
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text, storeUrl))
        // A null title leaves the chooser with the system's default heading.
        startActivity(Intent.createChooser(intent, null))
    }

    fun showFragment(containerId: Int, fragment: Fragment, addToBackStack: Boolean) {
        // replace removes whatever the container held, so only one fragment shows there; with
        // addToBackStack, Back reverses the swap.
        val transaction = supportFragmentManager.beginTransaction().replace(containerId, fragment)
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        // commit schedules the transaction on the main thread rather than running it before this
        // returns.
        transaction.commit()
    }

    fun openMyApp() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    }
}
