/*
 * Does the same like-then-notify flow for posts. The notification goes to the post's author and
 * opens the post preview rather than a goal screen.
 */
package com.brarora.androidapp.krush.domain.usecase

import com.brarora.androidapp.krush.domain.model.Destination
import com.brarora.androidapp.krush.domain.model.NotificationAction
import com.brarora.androidapp.krush.domain.model.NotificationTarget
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.repository.NotificationRepository
import com.brarora.androidapp.krush.domain.repository.PostRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository

class LikePostUseCase(
    private val userRepository: UserRepository = UserRepository.default,
    private val postRepository: PostRepository = PostRepository.default,
    private val notificationRepository: NotificationRepository = NotificationRepository.default
) {
  operator fun invoke(post: Post) =
      postRepository
          .likePost(post.uuid, userRepository.getCurrentUserUuid()!!)
          .andThen(
              userRepository.getCurrentUser().flatMapCompletable { user ->
                notificationRepository.createNotification(
                    author = user,
                    targetUserUuid = post.authorUuid,
                    action = NotificationAction.LIKE,
                    target = NotificationTarget.POST,
                    destination = Destination.PREVIEW_POST,
                    destinationUuid = post.uuid)
              })
}
