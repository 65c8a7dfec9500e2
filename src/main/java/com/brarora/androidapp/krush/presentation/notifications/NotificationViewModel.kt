/*
 * Exposes the current user's notifications and per-post actions (fetching, liking, unliking,
 * reporting, sharing links) to the notifications screen as Rx streams built from the injected
 * repositories and use cases. Several methods get the signed-in user's uuid with a non-null
 * assertion, so they throw if no user is signed in. One stored long under a preferences key marks
 * when notifications were last opened: updateLastNotificationTime writes it and latestOpenedTime
 * reads it.
 */
package com.brarora.androidapp.krush.presentation.notifications

import androidx.lifecycle.ViewModel

import com.brarora.androidapp.krush.domain.model.Destination
import com.brarora.androidapp.krush.domain.model.Notification
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.repository.NotificationRepository
import com.brarora.androidapp.krush.domain.repository.PostRepository
import com.brarora.androidapp.krush.domain.repository.ReportRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.domain.usecase.CreateDynamicLinkUseCase
import com.brarora.androidapp.krush.domain.usecase.LikePostUseCase
import com.brarora.androidapp.krush.util.brisk.sharedprefs.SharedPrefsManager
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils.defaultSchedulers

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class NotificationViewModel(
    private val userRepository: UserRepository = UserRepository.default,
    private val notificationRepository: NotificationRepository = NotificationRepository.default,
    private val postRepository: PostRepository = PostRepository.default,
    private val reportRepository: ReportRepository = ReportRepository.default,
    private val likePostUseCase: LikePostUseCase = LikePostUseCase(),
    private val dynamicLinkUseCase: CreateDynamicLinkUseCase = CreateDynamicLinkUseCase(),
    private val sharedPrefsManager: SharedPrefsManager = SharedPrefsManager()
) : ViewModel() {
    /**
     * Holds only the subscription made in updateLastNotificationTime. Clearing it in onCleared
     * stops a write still pending when the ViewModel is destroyed. Callers own and dispose the
     * other returned streams.
     */
    private val disposable = CompositeDisposable()


    override fun onCleared() {
        super.onCleared()
        disposable.clear()
    }


    /**
     * Fetches a long for the current user and stores it under the key latestOpenedTime reads, so
     * both must use the same key string. The empty error handler swallows failures and leaves the
     * previous stored value unchanged.
     */
    fun updateLastNotificationTime() {
        disposable.add(notificationRepository
            .getLatestNotificationUuid(userRepository.getCurrentUserUuid()!!)
            .subscribe(
                {
                    sharedPrefsManager.putLong("LAST_OPENED_NOTIFICATION_TIMESTAMP", it)
                },
                { }
            ))
    }


    fun getNotifications(): Observable<List<Notification>> {
        return notificationRepository
            .getNotificationsForUser(userRepository.getCurrentUserUuid()!!)
            .defaultSchedulers()
    }


    val latestOpenedTime: Long get() {
        // Returns 0 before the first write, so every notification with a positive creation time
        // counts as newer than the last opening.
        return sharedPrefsManager.getLong("LAST_OPENED_NOTIFICATION_TIMESTAMP", 0L)
    }


    fun getPublicPost(uuid: String): Single<Post> {
        return postRepository
            .getOnce(uuid)
            .defaultSchedulers()
    }

    fun getCurrentUserUuid(): String {
        return userRepository.getCurrentUserUuid()!!
    }


    fun likePost(post: Post): Completable {
        return likePostUseCase(post)
            .defaultSchedulers()
    }


    fun unlikePost(post: Post): Completable {
        return postRepository
            .unlikePost(post.uuid, userRepository.getCurrentUserUuid()!!)
    }


    fun reportPost(post: Post): Completable {
        return reportRepository
            .reportPost(post.authorUuid, post.uuid, getCurrentUserUuid())
            .defaultSchedulers()
    }


    fun getDynamicLink(post: Post): Single<String> {
        return dynamicLinkUseCase(Destination.PREVIEW_POST, post.uuid)
            .defaultSchedulers()
    }

}
