/*
 * Serves the main screen with user, post and notification data from repositories and use cases,
 * and wraps most of these calls in RxUtils.defaultSchedulers before returning them. On
 * construction it subscribes the device to a messaging topic named after the current user's uuid
 * and writes the device's messaging token under that uuid. A current user must therefore already
 * exist when the view model is created. New notifications are found by comparing each
 * notification's creation time with a timestamp kept in shared preferences. Every dependency has a
 * default value, so the class can be created without arguments.
 */
package com.brarora.androidapp.krush.presentation.main

import androidx.lifecycle.ViewModel

import com.brarora.androidapp.krush.BuildConfig
import com.brarora.androidapp.krush.data.repository.brisk.SimpleWriteFirebaseRepository
import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.domain.model.Destination
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.domain.repository.NotificationRepository
import com.brarora.androidapp.krush.domain.repository.PostRepository
import com.brarora.androidapp.krush.domain.repository.ReportRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.domain.usecase.CreateDynamicLinkUseCase
import com.brarora.androidapp.krush.domain.usecase.LikePostUseCase
import com.brarora.androidapp.krush.util.brisk.remoteconfig.RemoteConfigManager
import com.brarora.androidapp.krush.util.brisk.sharedprefs.SharedPrefsManager
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils
import com.brarora.androidapp.krush.util.cache.UserInterestsCache
import com.google.firebase.messaging.FirebaseMessaging

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

class MainViewModel(
    private val userRepository: UserRepository = UserRepository.default,
    private val tokenRepo: SimpleWriteFirebaseRepository = SimpleWriteFirebaseRepository(),
    private val userInterestsCache: UserInterestsCache = UserInterestsCache(),
    private val postRepository: PostRepository = PostRepository.default,
    private val notificationRepository: NotificationRepository = NotificationRepository.default,
    private val reportRepository: ReportRepository = ReportRepository.default,
    private val likePostUseCase: LikePostUseCase = LikePostUseCase(),
    private val dynamicLinkUseCase: CreateDynamicLinkUseCase = CreateDynamicLinkUseCase(),
    private val sharedPrefsManager: SharedPrefsManager = SharedPrefsManager(),
    private val remoteConfigManager: RemoteConfigManager = RemoteConfigManager.default
) : ViewModel() {

    /**
     * Both steps read the current user's uuid through !!, so creating this view model when there
     * is no current user throws a NullPointerException.
     */
    init {
        subscribeToNotifications()
        updateUserToken()
    }

    fun cacheDefaultInterests() {
        // The cache is cleared first so that it ends up holding exactly the default categories,
        // each keyed by its name, before saveLocal persists it.
        userInterestsCache.clear()
        Category.get().forEach { userInterestsCache.put(it.name, it) }
        userInterestsCache.saveLocal()
    }

    /**
     * Returns true only when the remote value is strictly greater than this build's version code.
     * A value equal to it does not force an update.
     */
    fun needsForceUpdate(): Boolean {
        return remoteConfigManager.getInt("forceUpdateVersion") > BuildConfig.VERSION_CODE
    }

    // USER DATA //////////////////////////////////////////////////////////////////////////////////
    fun getCurrentUserUuid(): String = userRepository.getCurrentUserUuid()!!

    fun getCurrentUser(): Single<User> = userRepository.getCurrentUser()

    // POSTS //////////////////////////////////////////////////////////////////////////////////////
    fun getPublicPost(uuid: String): Single<Post> =
        RxUtils.defaultSchedulers(postRepository.getOnce(uuid))

    fun likePost(post: Post): Completable =
        RxUtils.defaultSchedulers(likePostUseCase(post))

    /**
     * Unlike the other post calls, this one is returned without RxUtils.defaultSchedulers, so it
     * runs on whatever schedulers the repository or the caller set.
     */
    fun unlikePost(post: Post): Completable =
        postRepository.unlikePost(post.uuid, userRepository.getCurrentUserUuid()!!)

    fun reportPost(post: Post): Completable =
        RxUtils.defaultSchedulers(reportRepository.reportPost(post.authorUuid, post.uuid, getCurrentUserUuid()))

    fun getDynamicLink(post: Post): Single<String> =
        RxUtils.defaultSchedulers(dynamicLinkUseCase(Destination.PREVIEW_POST, post.uuid))

    // NOTIFICATIONS //////////////////////////////////////////////////////////////////////////////
    private fun subscribeToNotifications() {
        // The topic name is the user's uuid, so messages sent to that topic reach this device.
        FirebaseMessaging.getInstance().subscribeToTopic(getCurrentUserUuid())
    }

    /**
     * The map runs again on every emission from the repository and reads the stored timestamp each
     * time, so changing that timestamp changes the next result.
     */
    fun getHasNewNotifications(): Observable<Boolean> =
        notificationRepository.getNotificationsForUser(userRepository.getCurrentUserUuid()!!).map { notifications ->
            val lastCheck = sharedPrefsManager.getLong("LAST_OPENED_NOTIFICATION_TIMESTAMP", 0L)
            // Because forEach is inline, return@map leaves the map lambda at the first
            // notification newer than the stored timestamp. For example, with 1000 stored and
            // creation times 900 and 1200, the result is true. An empty list gives false. When
            // nothing is stored the default 0 is used, so any positive creation time counts as
            // new.
            notifications.forEach { if (it.utcCreationTime > lastCheck) return@map true }
            return@map false
        }

    private fun updateUserToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            // A failed token fetch is dropped without writing anything. On success the token is
            // stored at tokens/<uuid>, and the uuid is read when the callback runs, not at
            // construction.
            if (!it.isSuccessful) return@addOnCompleteListener
            val token = it.result
            tokenRepo.write("tokens/" + userRepository.getCurrentUserUuid()!!, token)
        }
    }
}
