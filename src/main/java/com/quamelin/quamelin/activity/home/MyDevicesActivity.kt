/*
 * Lists the user's toys from the server and lets the user switch the current toy or delete one,
 * after a confirmation in each case. The adapter only reports taps, and this activity decides what
 * each tap does. Switching writes PreferencesManager.recentUserDevice and closes at once with an
 * "action" result. Deleting keeps the screen open, reloads the list, and only marks a changed
 * result when the deleted toy was the current one.
 */
package com.quamelin.quamelin.activity.home

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.quamelin.quamelin.R
import com.quamelin.quamelin.activity.base.BaseActivity
import com.quamelin.quamelin.adapter.home.my.devices.MyDevicesAdapter
import com.quamelin.quamelin.databinding.ActivityMyDevicesBinding
import com.quamelin.quamelin.fragment.getUserDevicesRequest
import com.quamelin.quamelin.manager.PreferencesManager
import com.quamelin.quamelin.model.UserDeviceModel
import com.quamelin.quamelin.network.ApiClient
import com.quamelin.quamelin.network.RetrofitClient
import kotlinx.coroutines.launch

/**
 * The user's toys. The home screen gets back an "action" extra: add a new toy, or follow a changed
 * recent toy (PreferencesManager.recentUserDevice).
 */
class MyDevicesActivity : BaseActivity() {
    /**
     * Values of the "action" result extra that the calling screen reads.
     */
    companion object {
        const val ACTION_ADD_NEW_DEVICE = "myDevicesActivityAddNewDevice"
        const val ACTION_DEVICES_CHANGED = "myDevicesActivityDevicesChanged"
    }

    private lateinit var binding: ActivityMyDevicesBinding
    private lateinit var myDevicesAdapter: MyDevicesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMyDevicesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        applyTopInsets(binding.appBarLayout)
        applyBottomInsets(binding.myDevicesRecyclerView)
        setupToolbar(binding.toolbar)

        myDevicesAdapter = MyDevicesAdapter(
            onMyDeviceItemClick = ::onMyDeviceItemClick,
            onDeleteClick = ::onDeleteClick,
            onAddNewDeviceClick = { setResultAndFinish(ACTION_ADD_NEW_DEVICE) }
        )
        binding.myDevicesRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.myDevicesRecyclerView.adapter = myDevicesAdapter
        // Runs once per creation, and again after each successful delete to refresh the rows.
        loadUserDevices()
    }

    private fun loadUserDevices() {
        lifecycleScope.launch {
            // Each successful call replaces the adapter's whole list with the latest server
            // answer.
            ApiClient.get(
                { getUserDevicesRequest() },
                this@MyDevicesActivity,
                success = { userDevices -> myDevicesAdapter.submitList(userDevices) }
            )
        }
    }

    private fun onMyDeviceItemClick(userDevice: UserDeviceModel) {
        // Tapping the toy that is already current does nothing: no dialog and no result.
        if (userDevice.id == PreferencesManager.recentUserDevice?.id) return
        // The dialog shows the alias when one is set, else btName.
        showConfirm(
            getString(R.string.myDevices_confirmBeforeSwitch),
            userDevice.alias ?: userDevice.btName,
            confirmed = {
                PreferencesManager.recentUserDevice = userDevice
                setResultAndFinish(ACTION_DEVICES_CHANGED)
            }
        )
    }

    private fun onDeleteClick(userDevice: UserDeviceModel) {
        showConfirm(
            getString(R.string.myDevices_confirmBeforeDelete),
            userDevice.alias ?: userDevice.btName,
            confirmed = {
                lifecycleScope.launch {
                    // Unlike a switch, a delete keeps the screen open so more toys can be removed.
                    ApiClient.post(
                        { RetrofitClient.apiService.deleteUserDevice(mapOf("id" to userDevice.id)) },
                        this@MyDevicesActivity,
                        success = {
                            showToast(getString(R.string.common_deletedSuccessfully))
                            // Deleting the current toy leaves no recent toy, which home follows.
                            if (userDevice.id == PreferencesManager.recentUserDevice?.id) {
                                PreferencesManager.recentUserDevice = null
                                // The result is set without finishing; it reaches the caller
                                // whenever the user leaves this screen.
                                setResult(RESULT_OK, Intent().putExtra("action", ACTION_DEVICES_CHANGED))
                            }
                            loadUserDevices()
                        }
                    )
                }
            }
        )
    }

    /**
     * Sets RESULT_OK with the action and closes, so the caller gets the result right away.
     */
    private fun setResultAndFinish(action: String) {
        setResult(RESULT_OK, Intent().putExtra("action", action))
        finish()
    }
}
