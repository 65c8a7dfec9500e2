/*
 * Declares how a user's notifications are read and how new ones are created. The companion's
 * default getter builds a new DefaultNotificationRepository on each read.
 */
package com.brarora.androidapp.krush.domain.repository

import com.brarora.androidapp.krush.data.repository.DefaultNotificationRepository
import com.brarora.androidapp.krush.domain.model.Destination
import com.brarora.androidapp.krush.domain.model.Notification
import com.brarora.androidapp.krush.domain.model.NotificationAction
import com.brarora.androidapp.krush.domain.model.NotificationTarget
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.domain.repository.brisk.BaseRepository
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface NotificationRepository : BaseRepository<Notification> {

  companion object {
    val default: NotificationRepository get() = DefaultNotificationRepository()
  }

  /**
   * Returns an Observable, so it can emit a fresh list more than once, unlike the Single below.
   */
  fun getNotificationsForUser(userUuid: String): Observable<List<Notification>>

  /**
   * Emits one Long value for the user.
   */
  fun getLatestNotificationUuid(userUuid: String): Single<Long>

  /**
   * The author is passed as a whole User, while the recipient is only a uuid; action, target and
   * destination describe the event together with destinationUuid.
   */
  fun createNotification(
    author: User,
    targetUserUuid: String,
    action: NotificationAction,
    target: NotificationTarget,
    destination: Destination,
    destinationUuid: String
  ): Completable
}
