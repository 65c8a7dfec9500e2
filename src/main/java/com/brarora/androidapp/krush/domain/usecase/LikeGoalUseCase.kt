/*
 * Likes a goal, then notifies the goal's author. The returned Completable first runs likeGoal,
 * then fetches the current user and creates a LIKE notification that opens the goal.
 */
package com.brarora.androidapp.krush.domain.usecase

import com.brarora.androidapp.krush.domain.model.Destination
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.NotificationAction
import com.brarora.androidapp.krush.domain.model.NotificationTarget
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.domain.repository.NotificationRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository

class LikeGoalUseCase(
    private val userRepository: UserRepository = UserRepository.default,
    private val goalRepository: GoalRepository = GoalRepository.default,
    private val notificationRepository: NotificationRepository = NotificationRepository.default
) {
  operator fun invoke(goal: Goal) =
      goalRepository
          .likeGoal(goal.uuid, userRepository.getCurrentUserUuid()!!)
          .andThen(
              userRepository.getCurrentUser().flatMapCompletable { user ->
                notificationRepository.createNotification(
                    author = user,
                    targetUserUuid = goal.authorUuid,
                    action = NotificationAction.LIKE,
                    target = NotificationTarget.GOAL,
                    destination = Destination.GOAL,
                    destinationUuid = goal.uuid)
              })
}
