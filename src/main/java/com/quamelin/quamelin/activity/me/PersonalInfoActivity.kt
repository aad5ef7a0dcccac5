/*
 * Lets the signed-in user view and edit their nickname and avatar, and opens account deletion.
 * initData fills the fields from SessionManager.user and loads the current avatar through Glide. A
 * picked image goes through uploadImageRequest, which downscales it, encodes it as JPEG and
 * uploads it, then keeps the returned src in avatarUrl. The profile itself changes only when save
 * runs updateUserInfoRequest, which posts id, name and avatarUrl and, on success, writes them back
 * into the session.
 */
package com.quamelin.quamelin.activity.me

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.quamelin.quamelin.R
import com.quamelin.quamelin.activity.base.BaseActivity
import com.quamelin.quamelin.databinding.ActivityPersonalInfoBinding
import com.quamelin.quamelin.manager.SessionManager
import com.quamelin.quamelin.network.ApiClient
import com.quamelin.quamelin.network.RetrofitClient
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class PersonalInfoActivity : BaseActivity() {

    lateinit var binding: ActivityPersonalInfoBinding
    /**
     * Starts as the session's avatar, is replaced by each successful upload, and is sent with the
     * next save.
     */
    var avatarUrl: String? = null

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started; a null uri from a cancelled pick does nothing.
     */
    private val pickImageLauncher =
        registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.GetContent()) { uri: Uri? ->
            uri?.let {
                uploadImageRequest(it)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPersonalInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyTopInsets(binding.appBarLayout)
        applyBottomInsets(binding.scrollView)
        setupToolbar(binding.toolbar)

        // Must run after the binding is inflated, because initData and initListener both read its
        // views.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
    }

    private fun initData() {
        // The !! means this screen expects a logged-in session and throws if SessionManager.user
        // is null.
        val user = SessionManager.user!!

        binding.emailTextView.setText(user.email)
        binding.nicknameEditText.setText(user.name)

        avatarUrl = user.avatar
        val requestBuilder = Glide.with(this)
            .load(avatarUrl)
            .placeholder(R.mipmap.avatar_placeholder)
            .circleCrop()
        requestBuilder.into(binding.avatarImageView)
    }

    fun initListener() {

        binding.avatarLayout.setOnClickListener {
            pickImageLauncher.launch("image/*")
        }

        binding.saveLayout.setOnClickListener {
            val nickname = binding.nicknameEditText.text.toString()
            // Only an empty string is rejected, so a nickname of spaces passes.
            if (nickname.isEmpty()) {
                showToast(getString(R.string.personalInfo_nicknameRequired))
                return@setOnClickListener
            }

            // With no avatar, the save sends an empty string instead of null.
            showConfirm(getString(R.string.common_confirmBeforeSave), null, confirmed = {
                updateUserInfoRequest(SessionManager.user!!.id, nickname, avatarUrl ?: "")
            })
        }

        binding.toDeleteMyAccount.setOnClickListener {
            startActivity(Intent(this, DeleteMyAccountActivity::class.java))
        }
    }

    private fun uploadImageRequest(imageUri: Uri) {
        val filename = getFileName(imageUri)
        // Caching is off, so each pick is decoded fresh; centerInside with override fits the image
        // inside 500x500 without cropping, e.g. 2000x1000 becomes 500x250.
        Glide.with(this)
            .asBitmap()
            .load(imageUri)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .centerInside()
            .override(500, 500)
            .into(object : CustomTarget<android.graphics.Bitmap>() {
                override fun onResourceReady(
                    resource: android.graphics.Bitmap,
                    transition: Transition<in android.graphics.Bitmap>?
                ) {
                    val outputStream = ByteArrayOutputStream()
                    // The bitmap is re-encoded at quality 100 regardless of the source format,
                    // which is why the part is labelled image/jpeg.
                    resource.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                    val byteArray = outputStream.toByteArray()

                    val requestFile = byteArray.toRequestBody("image/jpeg".toMediaTypeOrNull())
                    val body = MultipartBody.Part.createFormData("file", filename, requestFile)

                    // Tied to the activity's lifecycle, so the upload coroutine is cancelled if
                    // the screen is destroyed.
                    lifecycleScope.launch {
                        // On success the view shows the local uri directly, without the circle
                        // crop used in initData, while avatarUrl takes the server's src value.
                        ApiClient.upload(
                            { RetrofitClient.apiService.uploadImage(body) },
                            this@PersonalInfoActivity,
                            success = { data ->
                                binding.avatarImageView.setImageURI(imageUri)
                                avatarUrl = data?.get("src") as String?
                            }
                        )
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                }

                // Nothing to release, since the bitmap is used only inside onResourceReady.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    /**
     * The session user is changed only after the server accepts the update; the screen then closes
     * once the alert is dismissed.
     */
    private fun updateUserInfoRequest(id: String, nickname: String, avatar: String) {
        lifecycleScope.launch {
            ApiClient.post(
                { RetrofitClient.apiService.updateUserInfo(mapOf("id" to id, "name" to nickname, "avatar" to avatar)) },
                this@PersonalInfoActivity,
                success = { data ->
                    val user = SessionManager.user!!
                    user.name = nickname
                    user.avatar = avatar
                    SessionManager.login(user)
                    showAlert("", message = getString(R.string.common_savedSuccessfully), completion = {
                        finish()
                    })
                }
            )
        }
    }

}
