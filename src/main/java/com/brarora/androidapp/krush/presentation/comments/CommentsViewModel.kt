/*
 * Backs a comments screen that loads, creates, deletes, likes, reports and hides comments attached
 * to posts, goals or other comments, by combining the user, post, goal, comment, notification and
 * report repositories. The current user's admin flag is fetched once at construction and cached,
 * and that subscription lives in a CompositeDisposable that onCleared clears. Write methods return
 * Rx types that chain several repository calls in sequence. createComment, deleteComment and
 * reportComment apply RxUtils.defaultSchedulers, while the others leave scheduling to the caller.
 * Several methods use getCurrentUserUuid, which throws if no uuid is available.
 */
package com.brarora.androidapp.krush.presentation.comments

import androidx.lifecycle.ViewModel

import com.brarora.androidapp.krush.data.repository.brisk.SimpleWriteFirebaseRepository
import com.brarora.androidapp.krush.domain.model.Comment
import com.brarora.androidapp.krush.domain.model.Destination
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.NotificationAction
import com.brarora.androidapp.krush.domain.model.NotificationTarget
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.domain.model.brisk.base.Log
import com.brarora.androidapp.krush.domain.repository.CommentRepository
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.domain.repository.NotificationRepository
import com.brarora.androidapp.krush.domain.repository.PostRepository
import com.brarora.androidapp.krush.domain.repository.ReportRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.domain.usecase.CalculateCommentScoreUseCase
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils
import com.google.android.gms.tasks.Task

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

class CommentsViewModel(
    private val userRepository: UserRepository = UserRepository.default,
    private val postRepository: PostRepository = PostRepository.default,
    private val goalRepository: GoalRepository = GoalRepository.default,
    private val commentRepository: CommentRepository = CommentRepository.getDefault(),
    private val reportRepo: ReportRepository = ReportRepository.default,
    private val simpleWriteRepo: SimpleWriteFirebaseRepository = SimpleWriteFirebaseRepository(),
    private val notificationRepository: NotificationRepository = NotificationRepository.default,
    private val calculateCommentScoreUseCase: CalculateCommentScoreUseCase = CalculateCommentScoreUseCase()
) : ViewModel() {

    /**
     * Stays false until getCurrentUser emits. It also stays false if that call fails, because the
     * error handler ignores the error.
     */
    private var _isUserAdmin: Boolean = false
    private val disposable = CompositeDisposable()

    val isUserAdmin: Boolean
        get() {
            return _isUserAdmin
        }

    init {
        disposable.add(userRepository.getCurrentUser()
            .subscribe(
                { user ->
                    _isUserAdmin = user.isAdmin
                },
                {
                }
            )
        )
    }

    override fun onCleared() {
        disposable.clear()
    }

    fun getCurrentUserUuid(): String {
        return userRepository.getCurrentUserUuid()!!
    }

    /**
     * Keeps only direct children of parent, hides shadow-banned comments except the current user's
     * own, and then orders the rest by parent type.
     */
    fun getComments(parent: Log): Single<List<Comment>> {
        return commentRepository.getAllOnce(parent.uuid).map { comments ->
            comments.filter {
                it.parent == parent.uuid
            }.filter{
                (it.authorUuid == getCurrentUserUuid() || !it.isShadowBanned)
            }.sortedWith { o1, o2 ->
                when {
                    parent is Post -> {
                        // Comparing o2 to o1 sorts scores in descending order, so a comment
                        // scoring 10 is placed before one scoring 3.
                        calculateCommentScoreUseCase(o2) compareTo calculateCommentScoreUseCase(o1)
                    }
                    else -> {
                        // Negating both times before comparing o2 to o1 yields ascending order.
                        // For example, with o1 at 200 and o2 at 100, -100 compareTo -200 is
                        // positive, so 200 goes after 100.
                        o2.utcCreationTime * -1 compareTo o1.utcCreationTime * -1 // Oldest first
                    }
                }
            }
        }
    }

    fun createComment(
        rootParent: Log,
        parent: Log,
        parentAuthorUuid: String,
        rawContent: String
    ): Single<Comment> {
        // The whole chain, including fetching the user, starts only after a 500 ms delay.
        return RxUtils.defaultSchedulers(Completable.timer(500, TimeUnit.MILLISECONDS).andThen(
            userRepository.getCurrentUser().flatMap { user ->
                val content = rawContent.replace("\\n\\n\\n+".toRegex(), "\n\n").trim()
                // Before this, runs of three or more newlines in the raw content are collapsed to
                // two and outer whitespace is trimmed. The author's shadow-ban flag is copied onto
                // the comment.
                val comment = Comment(
                    user.uuid,
                    user.handle,
                    user.picture,
                    content,
                    user.isShadowBanned,
                    parent.uuid
                )

                // Steps run strictly in order: store the comment, link its uuid into the parent
                // containers, record it on the user, notify the parent's author, then emit the
                // comment. A failure stops the later steps, but earlier writes are not undone.
                commentRepository.createComment(parent.uuid, comment).andThen(when {
                    parent is Post -> postRepository.addComment(
                        rootParent.uuid,
                        comment.uuid
                    )
                    // A reply to a comment is first linked to its root post or goal, and then
                    // registered under the parent comment.
                    parent is Comment -> (when {
                        rootParent is Post -> postRepository.addComment(
                            rootParent.uuid,
                            comment.uuid
                        )
                        rootParent is Goal -> goalRepository.addComment(
                            rootParent.uuid,
                            comment.uuid
                        )
                        else -> Completable.complete()
                    }

                            ).andThen(commentRepository.addComment(rootParent.uuid, parent.uuid, comment.uuid))
                    parent is Goal -> goalRepository.addComment(parent.uuid, comment.uuid)
                    else -> Completable.complete()
                }).andThen(
                    userRepository.addUserCommentUuid(
                        user.uuid,
                        "${parent.uuid}/${comment.uuid}"
                    )
                ).andThen(
                    notificationRepository.createNotification(
                        user,
                        parentAuthorUuid,
                        NotificationAction.COMMENT,
                        when {
                            // The target type follows the parent, while the notification itself
                            // points at rootParent's uuid.
                            parent is Post -> NotificationTarget.POST
                            parent is Comment -> NotificationTarget.COMMENT
                            parent is Goal -> NotificationTarget.GOAL
                            else -> NotificationTarget.OTHER
                        },
                        Destination.COMMENTS,
                        rootParent.uuid
                    )
                ).andThen(Single.just(comment))
            }
        ))
    }

    /**
     * The user entry key "parentUuid/uuid" matches the format written by createComment. It is
     * removed from the current user, not from the comment's author.
     */
    fun deleteComment(parentPostUuid: String, parentUuid: String, uuid: String): Completable {
        return RxUtils.defaultSchedulers(commentRepository.deleteComment(parentPostUuid, parentUuid, uuid)
            .andThen(postRepository.removeComment(parentPostUuid, uuid))
            .andThen(
                userRepository.deleteUserCommentUuid(
                    getCurrentUserUuid(),
                    "${parentUuid}/$uuid"
                )
            ))
    }

    fun getCurrentUser(): Single<User> {
        return userRepository.getCurrentUser()
    }

    fun likeComment(
        parentUuid: String,
        parentAuthorUuid: String,
        commentUuid: String
    ): Completable {
        // The like is stored before the parent author is notified, and the notification is aimed
        // at parentUuid.
        return commentRepository.likeComment(parentUuid, commentUuid, getCurrentUserUuid())
            .andThen(
                userRepository.getCurrentUser().flatMapCompletable { user ->
                    notificationRepository.createNotification(
                        user,
                        parentAuthorUuid,
                        NotificationAction.LIKE,
                        NotificationTarget.COMMENT,
                        Destination.COMMENTS,
                        parentUuid
                    )
                }
            )
    }

    /**
     * Unlike the like path, this sends no notification.
     */
    fun unlikeComment(parentUuid: String, commentUuid: String): Completable {
        return commentRepository.unlikeComment(parentUuid, commentUuid, getCurrentUserUuid())
    }

    fun reportComment(comment: Comment): Completable {
        return RxUtils.defaultSchedulers(reportRepo.reportComment(
            comment.authorUuid,
            comment.parent,
            comment.uuid,
            getCurrentUserUuid()
        ))
    }

    /**
     * Sets the shadowBanned field to true directly at the comment's stored path, and returns a
     * Play services Task rather than an Rx type.
     */
    fun shadowbanComment(comment: Comment): Task<Void> {
        return simpleWriteRepo.write(
            "comments/${comment.parent}/${comment.uuid}/shadowBanned",
            true
        )
    }


}
