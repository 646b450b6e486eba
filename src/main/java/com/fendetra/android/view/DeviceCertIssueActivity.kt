/*
 * Runs a screen that shows a device certificate message and lets the user issue a certificate or
 * go back to the main screen, with a navigation drawer on the END side. onCreate binds the
 * layout's views and sends clicks from the issue, main, home and cancel views to the single
 * onClick handler. Issuing shows a progress dialog and then a confirmation dialog whose button, on
 * success, brings MainActivity back to the front. The drawer reference set in onCreate is shared
 * by back handling, the menu callbacks and onStop, and each of them closes the drawer first when
 * it is open.
 */
package com.fendetra.android.view

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.fendetra.android.R
import com.fendetra.android.view.custom.DialogProgressView
import com.google.android.material.navigation.NavigationView

@SuppressLint("Registered")
class DeviceCertIssueActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {


    /**
     * Stays null until onCreate assigns it. onBackPressed and onStop check it for null, but the
     * click and menu handlers use !! and assume onCreate has already run.
     */
    private var drawerLayout: DrawerLayout? = null
    private var deviceCertMsgView:TextView? = null
    private var issueButton:Button? = null
    private var mainButton:Button? = null

    /**
     * Gives the window a transparent background so only the custom view shows, sets the issuing
     * message, then shows and dismisses the dialog and returns true. The caller uses this return
     * value to choose between the success and failure result dialogs.
     */
    private fun showProgressDialog(service: String):Boolean {
        val progressDialog = DialogProgressView(this)
        progressDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val processingMsg = resources.getString(R.string.processing_issue_cert)
        progressDialog.setDialogMsg(processingMsg)
        progressDialog.show()
        progressDialog.dismiss()
        return true
    }

    @SuppressLint("InflateParams")
    private fun showResultDialog(title: String, msg: String, goHome:Boolean) {
        val dialogError = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null)
        val titleView = dialogError.findViewById<TextView>(R.id.dialog_title)!!
        val contentMsgView = dialogError.findViewById<TextView>(R.id.dialog_content_msg)!!
        val commitBtn = dialogError.findViewById<Button>(R.id.dialog_commit_btn)!!
        titleView.text = title
        contentMsgView.text = msg
        val builder = AlertDialog.Builder(this)
        builder.setView(dialogError)
        builder.create()
        // Because the dialog is not cancelable, back presses and outside taps cannot close it, so
        // the user must press the commit button.
        builder.setCancelable(false)
        val dialog = builder.show()
        commitBtn.setOnClickListener {
            dialog.dismiss()
            if( goHome) {
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    private var homeImageView:ImageView? = null
    private var cancelImageView:ImageView? = null

    /**
     * Read from string resources each time it is accessed. onCreate assigns it once to the message
     * view.
     */
    private val deviceCertMessage: String
        get() {
            val msg1 = resources.getString(R.string.label_unisign_device_cert_msg_1)
            return msg1
        }

    /**
     * A back press first closes an open END drawer and stops there. The activity handles back
     * normally only when the drawer is closed.
     */
    override fun onBackPressed() {
        if( drawerLayout != null) {
            if( drawerLayout!!.isDrawerOpen(Gravity.END)) {
                drawerLayout!!.closeDrawer(Gravity.END)
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * Handles all four click sources registered in onCreate. Any other id matches no branch and
     * does nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.main_btn -> {
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            R.id.issue_btn -> {
                // Picks the result dialog from showProgressDialog's return value. True shows the
                // completion message and goes home on confirm; false shows the failure message and
                // stays on this screen.
                if( showProgressDialog("기기인증서발급")) {
                    showResultDialog("처리결과", "기기인증서 발급이 완료되었습니다.", true)
                } else {
                    showResultDialog("처리결과", "기기인증서 발급을 실패했습니다.", false)
                }
            }
            R.id.home_img -> {
                drawerLayout!!.closeDrawer(Gravity.END)
                // Replaces this activity's own intent with one aimed at MainActivity and starts
                // it, then finishes so the drawer's home icon leaves this screen.
                this.intent = Intent(this, MainActivity::class.java)
                this.intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                this.startActivity(this.intent)
                this.finish()
                this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            R.id.cancel_Img -> {
                drawerLayout!!.closeDrawer(Gravity.END)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any findViewById below, because every view lookup and listener
        // registration needs the inflated activity_device_cert layout.
        setContentView(R.layout.activity_device_cert)

        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar
        // Hides the toolbar title but keeps the up arrow. The up arrow reaches
        // onOptionsItemSelected as android.R.id.home.
        actionBar!!.setDisplayShowTitleEnabled(false)
        actionBar.setDisplayHomeAsUpEnabled(true)
        drawerLayout = findViewById(R.id.drawer_layout)
        deviceCertMsgView = findViewById(R.id.device_cert_msg)
        issueButton = findViewById(R.id.issue_btn)
        mainButton = findViewById(R.id.main_btn)
        issueButton!!.setOnClickListener(this)
        mainButton!!.setOnClickListener(this)
        val navigationView = findViewById<View>(R.id.nav_view) as NavigationView
        navigationView.setNavigationItemSelectedListener(this)

        // home and cancel buttons
        this.homeImageView = findViewById<ImageView>(R.id.home_img)!!
        this.homeImageView!!.setOnClickListener(this)
        this.cancelImageView = findViewById<ImageView>(R.id.cancel_Img)!!
        this.cancelImageView!!.setOnClickListener(this)

        deviceCertMsgView!!.text = this.deviceCertMessage
    }

    /**
     * Inflates the options menu
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Menu Item Callback
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        drawerLayout!!.closeDrawer(Gravity.END)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The action_menu item toggles the END drawer and consumes the event.
        if (id == R.id.action_menu) {
            if( drawerLayout!!.isDrawerOpen(Gravity.END))
                drawerLayout!!.closeDrawer(Gravity.END)
            else
                drawerLayout!!.openDrawer(Gravity.END)
            return true
        } else if (id == android.R.id.home) {
            // Sends the up arrow through onBackPressed so an open drawer closes before the screen
            // is left. The item is still passed on to the superclass afterwards.
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Closes the drawer when the activity stops, so it is not still open when the user returns.
     */
    override fun onStop() {
        super.onStop()
        if( drawerLayout != null) {
            if( drawerLayout!!.isDrawerOpen(Gravity.END))
                drawerLayout!!.closeDrawer(Gravity.END)
        }
    }
}
