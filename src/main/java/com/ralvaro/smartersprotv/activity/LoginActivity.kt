/*
 * Runs the login screen of a TV app. onCreate inflates the view binding, wires click and focus
 * listeners, opens two SharedPreferences files, clears the form, builds an auto-scrolling image
 * slider and may open a status dialog chosen by intent extras. A login press runs checkFields,
 * then a coroutine connectivity probe, then submit. submit branches on LoginPage.getActiveState()
 * into a LoginPresenter call, or into a direct launch of M3UPlayListActivity. The presenter
 * answers through the LoginInterface callbacks below: success callbacks start the next activity
 * after 500 ms and finish this one, and failure callbacks restore the login button and show a
 * dialog or message.
 */
package com.ralvaro.smartersprotv.activity

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType
import com.smarteist.autoimageslider.SliderAnimations
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.adapter.SliderAdapterExample
import com.ralvaro.smartersprotv.callback.LoginCallback
import com.ralvaro.smartersprotv.databinding.ActivityLoginBinding
import com.ralvaro.smartersprotv.interfaces.LoginInterface
import com.ralvaro.smartersprotv.model.SliderItem
import com.ralvaro.smartersprotv.presenter.LoginPresenter
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import com.ralvaro.smartersprotv.utils.MyCustomEditText

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.net.HttpURLConnection
import java.net.URL

@Suppress("DEPRECATION", "UNCHECKED_CAST")
class LoginActivity : BaseActivity(), View.OnClickListener, LoginInterface {
    /**
     * Set in onCreate before any method that reads it runs; reading it earlier would throw because
     * it is lateinit.
     */
    private lateinit var context: Context
    /**
     * Holds the connectivity probe address and is null until initializeSharedPrefs runs; if it
     * were still null, URL(null) would throw inside the probe's try and count as disconnected.
     */
    private var settingsPreferencesSharedPref: SharedPreferences? = null
    private var loginPresenter: LoginPresenter? = null
    private var etServerUrl: MyCustomEditText? = null
    private var etUsername: EditText? = null
    private var etPassword: EditText? = null
    private var etPlaylistName: EditText? = null
    /**
     * Read with !! in createLayout, so initializeSharedPrefs must run before createLayout.
     */
    private var loginPreferencesSharedPref: SharedPreferences? = null
    /**
     * username and password are filled from the login preferences; the login path builds its
     * requests from the edit texts instead.
     */
    private var username: String? = null
    private var password: String? = null
    private var serverUrl: String? = null
    private var playlistName: String? = null
    /**
     * Both animations are loaded in setupTermsLinkAnimation and played by
     * OnFocusChangeAccountListener when the terms link gains or loses focus.
     */
    private var zoom_in: Animation? = null
    private var zoom_out: Animation? = null
    /**
     * Nullable, and most methods start with `binding ?: return` so they do nothing if it is
     * missing.
     */
    private var binding : ActivityLoginBinding? = null
    private var click: Int = 0
    /**
     * Both lists are replaced, not appended to, each time arrangePlaylistImagesArray runs.
     */
    private var playlistImagesList: ArrayList<String> = ArrayList()
    private var sliderItem: ArrayList<SliderItem> = ArrayList()
    /**
     * Assigned in arrangePlaylistImagesArray, which must run before anything reads it.
     */
    private lateinit var adapter: SliderAdapterExample

    // Custom dialog to show playlist status messages
    private lateinit var playlistStatusDialog: AlertDialog

    /**
     * The order of calls matters. setupClickListeners and setupTermsLinkAnimation need the binding
     * and context. initializeSharedPrefs must come before createLayout, which reads the login
     * preferences with !!. setupTermsLinkAnimation focuses the terms link before createLayout
     * moves focus to the username field.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        val view = binding?.root
        setContentView(view)
        if (binding == null) {
            return
        }
        context = this@LoginActivity
        // Stretches the window to the full screen in both directions.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        setupClickListeners()
        handleBackPress()
        setupTermsLinkAnimation()
        initializeSharedPrefs()
        createLayout()


        // Runs last, after createLayout has already built the slider from Common's three image
        // getters.
        Common.getDataFromFireBase(this@LoginActivity)

    }

    private fun initializeSharedPrefs(){
        settingsPreferencesSharedPref = context.getSharedPreferences(Constants.SETTINGS_PREFERENCE,
            Context.MODE_PRIVATE
        )
        loginPreferencesSharedPref = context.getSharedPreferences(Constants.LOGIN_PREFERENCE,
            Context.MODE_PRIVATE
        )
    }

    /**
     * Only styles the slider; the adapter and indicators are set earlier by
     * arrangePlaylistImagesArray, which createLayout calls first.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun setupSlider(){
        val binding = binding ?: return

        binding.imageSlider.setPadding(0, 0, 0, 0)
        // Corner radius is 20 converted through toPx, applied by the slider's corner helper.
        binding.imageSlider.roundCornerUtil.setRoundedCorners(20.toPx())
        binding.imageSlider.setHasFixedSize(true)
    }

    /**
     * Binds the form fields, attaches focus listeners, builds the title, handles the status-dialog
     * extras, clears the form and starts the slider.
     */
    private fun createLayout(){
        val binding = binding ?: return

        etServerUrl = findViewById(R.id.etServerURL)
        etUsername = findViewById(R.id.etUsername)
        etPassword = findViewById(R.id.etPassword)
        etPlaylistName = findViewById(R.id.etPlaylistName)

        val imageGradient = findViewById<LinearLayout>(R.id.imageGradient)

        // The server field's backPressed hook moves focus to the login button; its callback hook
        // does nothing.
        etServerUrl?.setListener(object : MyCustomEditText.MyEditTextListener {
            override fun callback() {

            }

            override fun backPressed() {
                this@LoginActivity.binding?.clLoginButton?.requestFocus()
            }
        })

        // Each field gets its own listener instance, but the listener reacts only to views whose
        // tag is one of three fixed strings.
        etServerUrl?.onFocusChangeListener = OnFocusChangeAccountListener()
        etUsername?.onFocusChangeListener = OnFocusChangeAccountListener()
        etPassword?.onFocusChangeListener = OnFocusChangeAccountListener()
        etPlaylistName?.onFocusChangeListener = OnFocusChangeAccountListener()

        // This runs after setupTermsLinkAnimation has already focused the terms link, so the
        // username field ends up holding focus.
        etUsername?.requestFocus()

        loginPresenter = LoginPresenter(this@LoginActivity)
        // getString with a "" default gives a non-null value here; the !! throws only if the
        // preferences object itself is null.
        username = loginPreferencesSharedPref?.getString(Constants.KEY_USERNAME, "")!!
        password = loginPreferencesSharedPref?.getString(Constants.KEY_PASSWORD, "")!!

        binding.tvVersionName.text = Common.getAppVersionName(this@LoginActivity)

        // Every "%s" in the title is replaced by at most the first 8 characters of the device ID.
        // For example, "abcdef1234" becomes "abcdef12", and a 5-character ID is used whole.
        // getUniqueID is called up to three times.
        var titleText = getString(R.string.title)
        if (titleText.contains("%s")) {
            titleText = titleText.replace(
                Regex("%s"),
                if (DeviceUtils.getUniqueID(this).length > 8) DeviceUtils.getUniqueID(this).substring(0, 8)
                else
                    DeviceUtils.getUniqueID(this)
            )
        }
        binding.tvTitle.text = titleText

        // Check if we should show the playlist switching message
        if (intent.hasExtra("show_switch_message") && intent.getBooleanExtra("show_switch_message", false)) {
            val playlistName = intent.getStringExtra("playlist_name") ?: "another playlist"

            // Check if this is a dialog type
            if (intent.hasExtra("dialog_type")) {
                // dialog_type carries an enum ordinal. The default 0 is never used because
                // hasExtra was checked first. Any ordinal not listed falls back to the
                // login_failed message.
                val dialogTypeOrdinal = intent.getIntExtra("dialog_type", 0)

                when {
                    dialogTypeOrdinal == Constants.PlaylistStatusDialogType.PLAYLIST_ALREADY_EXISTS.ordinal -> {
                        showUserAlreadyExists()
                    }
                    dialogTypeOrdinal == Constants.PlaylistStatusDialogType.PLAYLIST_HAS_EXPIRED.ordinal -> {
                        showPlaylistStatusDialog(getString(R.string.playlist_has_expired))
                    }
                    dialogTypeOrdinal == Constants.PlaylistStatusDialogType.PLAYLIST_IS_BLOCKED.ordinal -> {
                        showPlaylistStatusDialog(getString(R.string.playlist_is_blocked))
                    }
                    dialogTypeOrdinal == Constants.PlaylistStatusDialogType.LOGIN_FAILED.ordinal -> {
                        showPlaylistStatusDialog(getString(R.string.login_failed))
                    }
                    else -> {
                        // For other dialog types or if type is unknown
                        showPlaylistStatusDialog(getString(R.string.login_failed))
                    }
                }
            } else {
                // Fallback when no dialog type is given
                showPlaylistStatusDialog(getString(R.string.login_failed))
            }

            // Clear the flags
            intent.removeExtra("show_switch_message")
            intent.removeExtra("playlist_name")
            intent.removeExtra("dialog_type")
        }

        // The form is cleared after the saved credentials were read, so the saved username and
        // password never appear in the fields.
        etServerUrl?.text = null
        etUsername?.text = null
        etPassword?.text = null
        etPlaylistName?.text = null

        // arrangePlaylistImagesArray sets the adapter, so it runs before setupSlider and before
        // auto-scroll starts.
        arrangePlaylistImagesArray()
        setupSlider()

        imageGradient.visibility = View.GONE
        binding.imageSlider.startAutoScroll()
        binding.imageSlider.isAutoCycle = true

        binding.tvTermsAndConditions2.setOnClickListener(this)
        binding.clSwitchPlaylistButton.setOnClickListener(this)

        binding.tvSwitchPlaylistButton.setOnClickListener(this)
    }

    /**
     * Scans the saved credentials for an entry whose serverUrl equals getDNS(), which is the full
     * player_api URL with username and password, and returns that entry's playlist_logo, or "" if
     * none matches. The !! throws if the list is null.
     */
    private fun getPlaylistIconForCurrentUser(): String? {
        // Check if server already exists in credentials list
        var credentialsList: ArrayList<CredentialsModel?>? = Common.getCredentialsListFromSharedPreferences(this@LoginActivity)
        for (i in credentialsList!!.indices) {
            if (credentialsList[i] != null && credentialsList[i]?.serverUrl.equals(getDNS())) {
                return credentialsList[i]!!.playlist_logo
            }
        }
        return ""
    }

    /**
     * Called before createLayout, so these listeners are in place before the form fields are
     * bound.
     */
    private fun setupClickListeners() {
        val binding = binding ?: return
        binding.clLoginButton.setOnClickListener(this)
        binding.clLoginButton.onFocusChangeListener = OnFocusChangeAccountListener()

        binding.tvTermsAndConditions2.setOnClickListener(this)
        binding.tvTermsAndConditions2.onFocusChangeListener = OnFocusChangeAccountListener()

        binding.tvTerms2.setOnClickListener(this)
        binding.clSwitchPlaylistButton.setOnClickListener(this)
        binding.clSwitchPlaylistButton.onFocusChangeListener = OnFocusChangeAccountListener()

    }

    /**
     * Back first closes the in-layout keyboard panel rlKeyboard2 if it is showing; only a second
     * back press, with the panel gone, finishes the activity.
     */
    private fun handleBackPress() {
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (isKeyBoardVisible()){
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(binding?.rlKeyboard2?.windowToken, 0)
                    binding?.rlKeyboard2?.visibility = View.GONE
                }else{
                    finish()
                }
            }
        }
        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is at least started.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    /**
     * Reports the visibility of the rlKeyboard2 view, not the state of the system input method.
     */
    fun isKeyBoardVisible(): Boolean {
        return binding?.rlKeyboard2?.visibility == View.VISIBLE
    }

    fun setupTermsLinkAnimation() {
        val binding = binding ?: return
        zoom_in = AnimationUtils.loadAnimation(context, R.anim.zoom_in_element)
        zoom_out = AnimationUtils.loadAnimation(context, R.anim.zoom_out_element)
        binding.tvTermsAndConditions2.setOnClickListener(this)
        binding.tvTermsAndConditions2.requestFocus()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }
    /**
     * Always builds exactly three slider items, one per Common getter, whatever those getters
     * return, and installs a fresh adapter each call.
     */
    private fun arrangePlaylistImagesArray(){
        playlistImagesList = ArrayList()
        playlistImagesList.add(Common.getFirebasePlaylistImage1())
        playlistImagesList.add(Common.getFirebasePlaylistImage2())
        playlistImagesList.add(Common.getFirebasePlaylistImage3())

        sliderItem = ArrayList()

        for (imageUrl in playlistImagesList) {
            sliderItem.add(SliderItem(imageUrl))
        }

        adapter = SliderAdapterExample(this, sliderItem)
        binding?.imageSlider?.setSliderAdapter(adapter)

        setupIndicators()
    }

    private fun setupIndicators() {
        binding?.imageSlider?.apply {
            setIndicatorAnimation(IndicatorAnimationType.WORM)
            setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION)
            // The slider advances every 3 seconds once auto-scroll is on.
            scrollTimeInSec = 3
        }
    }

    /**
     * onFinish and atStart are LoginInterface hooks that this screen leaves empty.
     */
    override fun onFinish() {
    }

    override fun atStart() {

    }

    /**
     * A null view is ignored, and ids not listed below do nothing.
     */
    override fun onClick(view: View?) {
        if (view == null) return

        val binding = binding ?: return
        when(view.id){
            // The login button and tv_positive_button both run the connectivity probe after the
            // field check; the probe starts submit() when it finds the network.
            R.id.cl_login_button->{

                if (checkFields()) {
                    checkNetworkConnectivity()
                }


            }
            // With no saved credentials it only shows a toast. Otherwise, MAG state opens
            // SwitchPlaylistMac, API and M3U states open SwitchPlaylist, and this activity
            // finishes. Any other state does nothing.
            R.id.cl_switch_playlist_button->{
                if (Common.getCredentialsListFromSharedPreferences(this@LoginActivity).isEmpty()) {
                    Toast.makeText(this@LoginActivity, getString(R.string.no_saved_playlists), Toast.LENGTH_SHORT).show()
                } else {
                    val loginType = LoginPage.getActiveState()
                    when (loginType) {
                        AppConst.LOGIN_TYPE_MAG -> {
                            val intent = Intent(context, SwitchPlaylistMac::class.java)
                            intent.addCategory(Intent.CATEGORY_LAUNCHER)
                            startActivity(intent)
                            finish()
                        }
                        AppConst.LOGIN_TYPE_API -> {
                            val intent = Intent(context, SwitchPlaylist::class.java)
                            intent.addCategory(Intent.CATEGORY_LAUNCHER)
                            startActivity(intent)
                            finish()
                        }
                        AppConst.LOGIN_TYPE_M3U -> {
                            val intent = Intent(context, SwitchPlaylist::class.java)
                            intent.addCategory(Intent.CATEGORY_LAUNCHER)
                            startActivity(intent)
                            finish()
                        }
                    }
                }
            }
            // The fragment is shown with an empty tag.
            R.id.tv_terms_and_conditions_2 -> {
                /*Code will call Terms and Conditions*/
                val tncFragment = TermsAndConditionsFragment()
                tncFragment.show(supportFragmentManager, "")
            }
            R.id.tv_positive_button ->{
                if (checkFields()) {
                    checkNetworkConnectivity()
                }
            }
        }
    }

    /**
     * Called only after checkFields has passed.
     */
    private fun checkNetworkConnectivity() {
        // The probe sends a HEAD request to the address in the settings (google.com unless set) on
        // the IO dispatcher. Only a 200 response counts as connected, and any exception counts as
        // disconnected. With both timeouts at 5000 ms, the worst wait is about 10 seconds. The
        // loader is dismissed in both branches; when connected, submit() logs in.
        lifecycleScope.launch(context = Dispatchers.Main) {
            Common.showProgressLoader(this@LoginActivity, "Authorizing credentials...")
            // withContext suspends until the IO block ends, so the check below reads the value
            // that block wrote.
            var isInternetConnected = false
            withContext(Dispatchers.IO) {
                isInternetConnected = try {
                    val url = URL(settingsPreferencesSharedPref?.getString(Constants.CONNECTIVITY_PROBE_URL, Constants.DEFAULT_CONNECTIVITY_PROBE_URL))
                    val urlConnection = url.openConnection() as HttpURLConnection
                    urlConnection.requestMethod = "HEAD"
                    urlConnection.readTimeout = 5000
                    urlConnection.connectTimeout = 5000
                    // The finally disconnects even when responseCode throws, and the outer catch
                    // turns that exception into false.
                    try { urlConnection.responseCode == 200 } finally { urlConnection.disconnect() }
                } catch (e: Exception) {
                    false
                }
            }
            if (isInternetConnected) {
                Common.dismissProgressLoader()
                Toast.makeText(this@LoginActivity, "Internet connected", Toast.LENGTH_SHORT).show()
                // submit checks the fields again, because the user can edit them while the probe
                // waits up to its timeouts.
                submit()
            } else {
                Common.dismissProgressLoader()
                Toast.makeText(this@LoginActivity, "Internet disconnected", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Hides the keyboard, rechecks the fields, then dispatches on the active login state. MAG
     * sends the full player_api URL to validateLogin. API sends the bare server URL and the full
     * URL to validateloginMultiDNS. M3U skips the presenter and opens M3UPlayListActivity
     * directly. Any other state does nothing.
     */
    private fun submit() {
        Common.dismissKeyboard(this@LoginActivity)
        if (!checkFields()) {
            return
        }
        val loginType = LoginPage.getActiveState()
        when (loginType) {
            AppConst.LOGIN_TYPE_MAG -> {
                loginPresenter!!.validateLogin(this, getDNS())
                PrintLogging.printLog("RalvaRo", getDNS()!!)
            }
            AppConst.LOGIN_TYPE_API -> {
                loginPresenter!!.validateloginMultiDNS(this, getDNSURL(), getDNS())
                PrintLogging.printLog("RalvaRo", getDNSURL()!!)
            }
            AppConst.LOGIN_TYPE_M3U -> {
                val intent = Intent(context, M3UPlayListActivity::class.java)
                intent.putExtra(AppConst.CLICK, Constants.CLICK_FORKLAST)
                intent.putExtra(AppConst.ALLOW_FORCE_SHOW, 1)
                intent.putExtra(AppConst.PARSING_FROM, AppConst.FROM_DEFAULT)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                startActivity(intent)
                finish()
                overridePendingTransition(R.anim.activity_popup_show, R.anim.activity_popup_hide)
            }
        }
    }
    fun getDNS(): String? {
        val binding = binding ?: return null
        return binding.etServerURL.text.toString().trim { it <= ' ' } + "player_api.php?username=" + binding.etUsername.text.toString().trim { it <= ' ' } + "&password=" + binding.etPassword.text.toString().trim { it <= ' ' }
    }

    /**
     * The trimmed server field alone, passed with getDNS() in the API login path.
     */
    fun getDNSURL(): String? {
        val binding = binding ?: return null
        return binding.etServerURL.text.toString().trim { it <= ' ' }
    }

    /**
     * Checks server, username and password in that order. The first empty field shows a toast,
     * takes focus and makes the result false. The toasts name these three fields MAC Address,
     * Device key and Serial No. The playlist name field is not checked.
     */
    fun checkFields(): Boolean {
        val binding = binding ?: return false
        return if (binding.etServerURL.text.toString().trim { it <= ' ' } == "") {
            Common.showToast(this, "Please enter a valid MAC Address")
            binding.etServerURL.requestFocus()
            false
        } else if (binding.etUsername.text.toString().trim { it <= ' ' } == "") {
            Common.showToast(this, "Please enter a valid Device key")
            binding.etUsername.requestFocus()
            false
        } else if (binding.etPassword.text.toString().trim { it <= ' ' } == "") {
            Common.showToast(this, "Please enter a valid Serial No")
            binding.etPassword.requestFocus()
            false
        } else {
            true
        }
    }

    /**
     * loginFailed already restores the button and opens the status dialog; this method also shows
     * the message in the tvMessage banner.
     */
    override fun onFailed(message: String) {
        loginFailed(message)
        binding?.clLoginButton?.isEnabled = true
        binding?.clLoginButton?.visibility = View.VISIBLE
        binding?.clLoginButton?.requestFocus()
        binding?.pbLoginButton?.visibility = View.GONE
        binding?.rlMessage?.visibility = View.VISIBLE
        binding?.tvMessage?.visibility = View.VISIBLE
        binding?.llAlertMsg?.visibility = View.VISIBLE
        binding!!.tvMessage.text = message
        binding!!.tvMessage.isSelected = true
    }

    override fun validateLoginActivation(serverUrl: String, macAddress: String) {}

    override fun validateLoginActivationFailed(msg: String) {}

    /**
     * Forwards to the presenter with callback.dnsList as the list argument.
     */
    override fun reValidateLogin(callback: LoginCallback, userName: String, position: Int, dnsList: ArrayList<*>) {
        loginPresenter?.validateloginMultiDNS(this, userName, callback.dnsList)
    }

    /**
     * Starts another presenter request from the current form text. The API state uses the
     * multi-DNS call with both URLs, and every other value uses the single validateLogin.
     */
    override fun stopLoaderMultiDNS(dnsList: ArrayList<*>, fromMethod: String) {
        if (fromMethod == AppConst.LOGIN_TYPE_API) {
            loginPresenter!!.validateloginMultiDNS(this, getDNSURL(), getDNS())
        } else {
            loginPresenter!!.validateLogin(this, getDNS())
        }
    }

    /**
     * Has the same retry behaviour as stopLoaderMultiDNS.
     */
    override fun magFailedtoLoginMultiDNS(dnsList: ArrayList<*>, fromMethod: String) {
        if (fromMethod == AppConst.LOGIN_TYPE_API) {
            loginPresenter!!.validateloginMultiDNS(this, getDNSURL(), getDNS())
        } else {
            loginPresenter!!.validateLogin(this, getDNS())
        }
    }

    /**
     * Ignores its argument and shows the generic login_failed text.
     */
    override fun magFailedtoLogin(dnsList: String) {
        loginFailed(getString(R.string.login_failed))
    }
    /**
     * Shows its string argument as a toast and puts the login button back in place of the progress
     * bar.
     */
    override fun stopLoader(dnsList: String) {
        Common.showToast(this@LoginActivity, dnsList)
        binding?.clLoginButton?.isEnabled = true
        binding?.clLoginButton?.visibility = View.VISIBLE
        binding?.clLoginButton?.requestFocus()
        binding?.pbLoginButton?.visibility = View.GONE
    }

    /**
     * After 500 ms on the main looper it opens SplashScreen with the library click code and
     * finishes this activity.
     */
    override fun validateLogin(callback: LoginCallback?, dnsList: String) {
        Handler(Looper.getMainLooper()).postDelayed({
            val intent = Intent(this@LoginActivity, SplashScreen::class.java)
            intent.putExtra(AppConst.CLICK, Constants.CLICK_LIBRARY)
            intent.putExtra(AppConst.VIA, AppConst.VIAMENU)
            intent.putExtra(AppConst.ALLOW_FORCE_SHOW, 1)
            intent.putExtra(AppConst.PARSING_FROM, AppConst.FROM_DEFAULT)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            startActivity(intent)
            finish()

        }, 500)

    }

    /**
     * After 500 ms, the validate state opens SelectChannelType with click 2, and every other state
     * opens SplashScreen. Either way this activity then finishes.
     */
    override fun validateloginMultiDNS(callback: LoginCallback?, userName: String, dnsList: ArrayList<*>) {
        Handler(Looper.getMainLooper()).postDelayed({
            val intent: Intent
            val loginType = LoginPage.getActiveState()
            if (loginType == AppConst.LOGIN_TYPE_VALIDATE) {
                intent = Intent(context, SelectChannelType::class.java)
                intent.putExtra(AppConst.CLICK, 2)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.putExtra(AppConst.ALLOW_FORCE_SHOW, 1)
                intent.putExtra(AppConst.PARSING_FROM, AppConst.FROM_DEFAULT)
            } else {
                intent = Intent(this@LoginActivity, SplashScreen::class.java)
                intent.putExtra(AppConst.CLICK, Constants.CLICK_LIBRARY)
                intent.putExtra(AppConst.VIA, AppConst.VIAMENU)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.putExtra(AppConst.ALLOW_FORCE_SHOW, 1)
                intent.putExtra(AppConst.PARSING_FROM, AppConst.FROM_DEFAULT)
            }
            startActivity(intent)
            finish()

        }, 500)

    }

    /**
     * Puts the login button back in place of the progress bar, then shows the reason in the status
     * dialog. The empty-form check only decides whether that call is followed by an early return,
     * so the dialog appears in both cases.
     */
    private fun loginFailed(reason: String) {
        binding?.clLoginButton?.isEnabled = true
        binding?.clLoginButton?.visibility = View.VISIBLE
        binding?.clLoginButton?.requestFocus()
        binding?.pbLoginButton?.visibility = View.GONE
        // Check for credentials list here and show dialog if available
        if (etServerUrl?.text.toString() == "" && etUsername?.text.toString() == "" && etPassword?.text.toString() == "" && etPlaylistName?.text.toString() == "" && Common.getCredentialsListFromSharedPreferences(this).isNotEmpty()) {
            showPlaylistStatusDialog(reason)
            return
        }
        // Show the custom dialog instead of toast
        showPlaylistStatusDialog(reason)
    }

    /**
     * Method to show the custom playlist status dialog with different message types
     * @param statusMessage The status message to display
     */
    private fun showPlaylistStatusDialog(statusMessage: String) {
        try {
            // Get the custom layout for the dialog
            val dialogView = layoutInflater.inflate(R.layout.custom_main, null)
            
            // Create the dialog
            val builder = AlertDialog.Builder(this@LoginActivity)
            builder.setView(dialogView)
            
            // Must be assigned before the OK listener is attached, since that listener reads this
            // field when clicked.
            playlistStatusDialog = builder.create()
            
            // Get references to the dialog views
            val titleTextView = dialogView.findViewById<TextView>(R.id.title_textview)
            val contentTextView = dialogView.findViewById<TextView>(R.id.alert_content)
            val okButton = dialogView.findViewById<TextView>(R.id.ok_button)
            
            // Set the title and message
            titleTextView.text = getString(R.string.playlist_status)
            contentTextView.text = statusMessage
            
            // Focus on the OK button
            okButton.requestFocus()


            
            // Set click listener for OK button
            okButton.setOnClickListener {
                playlistStatusDialog.dismiss()
                binding?.clLoginButton?.isEnabled = true
                binding?.clLoginButton?.visibility = View.VISIBLE
                binding?.clLoginButton?.requestFocus()
                binding?.pbLoginButton?.visibility = View.GONE
                binding?.clLoginButton?.requestFocus()
            }
            
            // Set dialog properties
            playlistStatusDialog.setCancelable(false)
            
            // Show the dialog
            playlistStatusDialog.show()
            
        } catch (e: Exception) {
            e.printStackTrace()
            // Fallback to toast if dialog fails
            Toast.makeText(this@LoginActivity, getString(R.string.login_failed), Toast.LENGTH_SHORT).show()
            Log.e("LoginActivity", "Error showing playlist status dialog: ${e.message}")
        }
    }

    /**
     * Shows the dialog, darkens the screen with viewDialogShadow and restores the login button.
     * The dialog's btn_exit handler hides the shadow again.
     */
    private fun showUserAlreadyExists() {
        val binding = binding ?: return
        val userAlreadyExistsDialog = CustomDialogUserAlreadyExists(this@LoginActivity)
        // Swallow the back key while the dialog is shown
        userAlreadyExistsDialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> return true
                }
                return false
            }
        })
        userAlreadyExistsDialog.show()
        binding.viewDialogShadow.visibility = View.VISIBLE
        binding.clLoginButton.isEnabled = true
        binding.clLoginButton.visibility = View.VISIBLE
        binding.clLoginButton.requestFocus()
        binding.pbLoginButton.visibility = View.GONE

    }

    // Custom dialog for User Already Exists
    inner class CustomDialogUserAlreadyExists(private val c: Activity) : Dialog(c) {
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        var tvPositiveButton: TextView? = null
        var btnRefresh: LinearLayout? = null
        var btnCancel: LinearLayout? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_exit_app)
            tvTitle = findViewById(R.id.container_top)
            tvMessage = findViewById(R.id.title_exit_app)
            btnRefresh = findViewById(R.id.btn_exit)
            btnCancel = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvTitle?.text = getString(R.string.already_exists)
            tvMessage?.text = getString(R.string.playlist_already_exists_with_same_credentials_please_try_with_different_playlist)
            tvPositiveButton?.text = getString(R.string.ok)
            tvPositiveButton?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
            btnRefresh?.requestFocus()
            btnCancel?.visibility = View.GONE
            btnRefresh?.setOnClickListener {
                binding?.viewDialogShadow?.visibility = View.GONE
                dismiss()
            }

        }
    }


    /**
     * Acts by view tag, not id. The login and switch buttons scale to 1.05 on focus and back to 1
     * on blur. The terms link instead plays the zoom view animations with pivotX 0, so it grows
     * from its left edge.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            when (hasFocus) {
                true -> {
                    if (v?.tag != null && v.tag == "tv_terms_and_conditions_2") {
                        binding?.tvTermsAndConditions2?.pivotX = 0f
                        binding?.tvTermsAndConditions2?.startAnimation(zoom_in)

                    } else if (v?.tag != null && v.tag == "cl_login_button") {
                        // The !! throws if the binding is null when this button gains focus.
                        performScaleXAnimation(1.05f, binding?.clLoginButton!!)
                        performScaleYAnimation(1.05f, binding?.clLoginButton!!)
                        binding?.tvLoginButton?.isSelected = true
                    } else if (v?.tag != null && v.tag == "cl_switch_playlist_button") {
                        performScaleXAnimation(1.05f, binding?.clSwitchPlaylistButton!!)
                        performScaleYAnimation(1.05f, binding?.clSwitchPlaylistButton!!)
                        binding?.tvSwitchPlaylistButton?.isSelected = true
                    }
                }

                false -> {
                    if (v?.tag != null && v.tag == "tv_terms_and_conditions_2") {
                        binding?.tvTermsAndConditions2?.pivotX = 0f
                        binding?.tvTermsAndConditions2?.startAnimation(zoom_out)
                    } else if (v?.tag != null && v.tag == "cl_login_button") {
                        performScaleXAnimation(1f, binding?.clLoginButton)
                        performScaleYAnimation(1f, binding?.clLoginButton)
                        binding?.tvLoginButton?.isSelected = false
                    } else if (v?.tag != null && v.tag == "cl_switch_playlist_button") {
                        performScaleXAnimation(1f, binding?.clSwitchPlaylistButton!!)
                        performScaleYAnimation(1f, binding?.clSwitchPlaylistButton!!)
                        binding?.tvSwitchPlaylistButton?.isSelected = false
                    }
                }
            }
        }

        /**
         * ObjectAnimator animates from the view's current scaleX to the target over 300 ms, so
         * repeated focus changes continue from wherever the last animation left it.
         */
        private fun performScaleXAnimation(scale: Float, view: View?) {
            val scaleX = ObjectAnimator.ofFloat(view, "scaleX", scale)
            scaleX.duration = 300L
            scaleX.start()
        }

        /**
         * Works the same way as performScaleXAnimation, applied to scaleY.
         */
        private fun performScaleYAnimation(scale: Float, view: View?) {
            val scaleY = ObjectAnimator.ofFloat(view, "scaleY", scale)
            scaleY.duration = 300L
            scaleY.start()
        }
    }
}
