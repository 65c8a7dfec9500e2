/*
 * Backs the profile screen with Rx streams over the user, post, goal, report and notification
 * repositories. Most actions wrap one repository or use-case call in RxUtils.defaultSchedulers.
 * The current user's admin flag is loaded once at construction into isUserAdmin. That subscription
 * is kept in a CompositeDisposable that onCleared clears. getProfileData merges four sources into
 * one snapshot, while nukeUser and shadowbanPost set shadowBanned flags through simpleWriteRepo.
 */
package com.brarora.androidapp.krush.presentation.profile

import androidx.lifecycle.ViewModel

import com.brarora.androidapp.krush.data.repository.brisk.SimpleWriteFirebaseRepository
import com.brarora.androidapp.krush.domain.model.Destination
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.NotificationAction
import com.brarora.androidapp.krush.domain.model.NotificationTarget
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.domain.repository.NotificationRepository
import com.brarora.androidapp.krush.domain.repository.PostRepository
import com.brarora.androidapp.krush.domain.repository.PrivatePostRepository
import com.brarora.androidapp.krush.domain.repository.ReportRepository
import com.brarora.androidapp.krush.domain.repository.UserAuthRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.domain.usecase.CreateDynamicLinkUseCase
import com.brarora.androidapp.krush.domain.usecase.LikePostUseCase
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils
import com.google.android.gms.tasks.Task

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class ProfileViewModel(
    private val userRepository: UserRepository = UserRepository.default,
    private val postRepository: PostRepository = PostRepository.default,
    private val privatePostRepository: PrivatePostRepository = PrivatePostRepository.default,
    private val goalRepository: GoalRepository = GoalRepository.default,
    private val authRepository: UserAuthRepository = UserAuthRepository.default,
    private val reportRepository: ReportRepository = ReportRepository.default,
    private val notificationRepository: NotificationRepository = NotificationRepository.default,
    private val simpleWriteRepo: SimpleWriteFirebaseRepository = SimpleWriteFirebaseRepository(),
    private val likePostUseCase: LikePostUseCase = LikePostUseCase(),
    private val dynamicLinkUseCase: CreateDynamicLinkUseCase = CreateDynamicLinkUseCase()
) : ViewModel() {

    private val disposable = CompositeDisposable()

    /**
     * This stays false until getCurrentUser emits, and stays false if that call fails. Reading it
     * right after construction can therefore report false for an admin.
     */
    var isUserAdmin: Boolean = false
        private set

    init {
        disposable.add(
                userRepository.getCurrentUser().subscribe(
                        { user -> isUserAdmin = user.isAdmin },
                        { } // errors are ignored
                )
        )
    }

    /**
     * Clearing disposes the init subscription so it no longer writes isUserAdmin once the
     * ViewModel is finished.
     */
    override fun onCleared() {
        disposable.clear()
    }

    /**
     * combineLatest emits only after all four sources have emitted, and firstOrError keeps that
     * first combined value. Any source error fails the Single. If a source completes without
     * emitting, the Single fails with no element.
     */
    fun getProfileData(uuid: String): Single<Triple<User, List<Goal>, List<Post>>> {
        val single =
            Observable.combineLatest(
                    userRepository.getUser(uuid).toObservable(),
                    postRepository.getForUser(uuid),
                    privatePostRepository.getForUser(uuid),
                    goalRepository.getForUser(uuid)
            ) { user: User, publicPosts: List<Post>, privatePosts: List<Post>, userGoals: List<Goal> ->
                // The owner sees everything; others only public, non-shadowbanned content
                if (uuid == currentUserUuid) {
                    // For the owner, goals are not filtered and public posts come before private
                    // ones. For example, 3 public and 2 private posts give a list of 5.
                    Triple(user, userGoals, publicPosts + privatePosts)
                } else {
                    // For visitors, private posts are dropped entirely. Public posts are kept only
                    // if their visibility is PUBLIC and they are not shadow banned.
                    Triple(
                            user,
                            userGoals.filter { it.visibility == Visibility.PUBLIC },
                            publicPosts.filter { it.visibility == Visibility.PUBLIC }.filterNot(Post::isShadowBanned)
                    )
                }
            }.firstOrError()

        return RxUtils.defaultSchedulers(single)
    }

    /**
     * This throws when no user is signed in. getProfileData, reportPost and reportUser all read
     * it.
     */
    val currentUserUuid get() = userRepository.getCurrentUserUuid()!!

    fun likePost(post: Post) = RxUtils.defaultSchedulers(likePostUseCase.invoke(post))

    /**
     * The !! runs when unlikePost is called, so a signed-out caller gets an exception before any
     * Completable exists.
     */
    fun unlikePost(post: Post) = RxUtils.defaultSchedulers(postRepository.unlikePost(post.uuid, userRepository.getCurrentUserUuid()!!))

    /**
     * The notification is created only after follow completes, so a failed follow sends none. The
     * sender is the current user, fetched after the follow succeeds.
     */
    fun follow(target: User): Completable {
        val completable =
                userRepository.follow(target).andThen(
                        userRepository.getCurrentUser().flatMapCompletable { user ->
                            notificationRepository.createNotification(
                                    user, target.uuid, NotificationAction.FOLLOW, NotificationTarget.PROFILE, Destination.PROFILE, user.uuid
                            )
                        }
                )

        return RxUtils.defaultSchedulers(completable)
    }

    fun unfollow(target: User) = RxUtils.defaultSchedulers(userRepository.unfollow(target))

    fun logout() = RxUtils.defaultSchedulers(authRepository.logout())

    /**
     * The reporter uuid is read when this is called, so a signed-out call throws instead of
     * returning a failing Completable.
     */
    fun reportPost(post: Post) = RxUtils.defaultSchedulers(reportRepository.reportPost(post.authorUuid, post.uuid, currentUserUuid))

    fun reportUser(user: User) = RxUtils.defaultSchedulers(reportRepository.reportProfile(user.uuid, currentUserUuid))

    fun blockUser(user: User): Completable =
            RxUtils.defaultSchedulers(
                    RxUtils.defaultSchedulers(userRepository.blockUser(user))
            )

    /**
     * Steps run in order: the user flag, then every post, then every comment. Because andThen
     * subscribes lazily, each id lookup starts only after the step before it finishes. No
     * schedulers are applied here, unlike the other actions. The Task that each write returns is
     * not awaited, so a step finishes as soon as write returns.
     */
    fun nukeUser(user: User): Completable =
            Completable.fromAction { simpleWriteRepo.write("users/${user.uuid}/shadowBanned", true) }
                    .andThen(userRepository.getPostUuidsForUser(user.uuid).flatMapCompletable { postIds ->
                        Completable.fromAction {
                            // An empty id list writes nothing, and the step completes at once.
                            postIds.forEach { uuid ->
                                simpleWriteRepo.write("posts/$uuid/shadowBanned", true)
                            }
                        }
                    })
                    .andThen(userRepository.getCommentUuidsForUser(user.uuid).flatMapCompletable { commentIds ->
                        Completable.fromAction {
                            // This follows the posts step but writes under the comments path, once
                            // for each id the comment lookup returns.
                            commentIds.forEach { uuid ->
                                simpleWriteRepo.write("comments/$uuid/shadowBanned", true)
                            }
                        }
                    })

    /**
     * Post links use PREVIEW_POST and profile links use PROFILE, each keyed by the item's uuid.
     */
    fun getDynamicLink(post: Post) =
            RxUtils.defaultSchedulers(dynamicLinkUseCase.invoke(Destination.PREVIEW_POST, post.uuid))

    fun getDynamicLink(user: User) =
            RxUtils.defaultSchedulers(dynamicLinkUseCase.invoke(Destination.PROFILE, user.uuid))

    /**
     * Returns the Task from the write without Rx wrapping or scheduler changes, so the caller
     * attaches its own listeners.
     */
    fun shadowbanPost(post: Post): Task<Void> = simpleWriteRepo.write("posts/${post.uuid}/shadowBanned", true)
}
