/*
 * Creates a post for the current user under a chosen goal, with or without one image that is held
 * as a local file. createPost waits briefly and checks connectivity. It then loads the user and
 * all of their public and private posts to compute a streak. Next it either checks and uploads the
 * image before writing the post, or writes a text-only post. After that it adds the post id to the
 * goal and deletes the local file. mediaInfo is the shared state that picks the image branch, and
 * the goal's visibility picks which repository stores the post.
 */
package com.brarora.androidapp.krush.presentation.createpost

import androidx.lifecycle.ViewModel

import com.brarora.androidapp.krush.data.repository.brisk.FirebaseStorageMediaUploadRepository
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.Media
import com.brarora.androidapp.krush.domain.model.MediaType
import com.brarora.androidapp.krush.domain.model.NoMedia
import com.brarora.androidapp.krush.domain.model.NudityException
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.domain.repository.PostRepository
import com.brarora.androidapp.krush.domain.repository.PrivatePostRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.domain.repository.brisk.MediaUploadRepository
import com.brarora.androidapp.krush.domain.usecase.CalculateStreakUseCase
import com.brarora.androidapp.krush.util.bitmapFromLocalFile
import com.brarora.androidapp.krush.util.brisk.analytics.AnalyticsManager
import com.brarora.androidapp.krush.util.brisk.tools.NudityChecker
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils
import com.brarora.androidapp.krush.util.brisk.tools.getKsuid
import com.brarora.androidapp.krush.util.brisk.tools.toByteArray

import io.reactivex.Completable
import io.reactivex.Single

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Every dependency has a default value, so the class can be built with no arguments, while callers
 * can pass other implementations.
 */
class CreatePostViewModel(
    private val userRepository: UserRepository = UserRepository.default,
    private val postRepository: PostRepository = PostRepository.default,
    private val privatePostRepository: PrivatePostRepository = PrivatePostRepository.default,
    private val goalRepository: GoalRepository = GoalRepository.default,
    private val mediaUploader: MediaUploadRepository = FirebaseStorageMediaUploadRepository("posts"),
    private val streakUseCase: CalculateStreakUseCase = CalculateStreakUseCase(),
    private val nudityChecker: NudityChecker = NudityChecker(),
    private val analyticsManager: AnalyticsManager = AnalyticsManager.default
) : ViewModel() {

    /**
     * Set by the caller before the returned Completable runs: hasImage reads it inside the chain
     * at run time, not when createPost is called, so it must be set by then; null means a
     * text-only post.
     */
    var mediaInfo: MediaInfo? = null

    init {
        // Runs once per ViewModel instance, so it counts screen openings rather than posting
        // attempts.
        analyticsManager.logEvent("createPost_start")
    }

    /**
     * Returns null when no media is set, otherwise File.delete's result; mediaInfo itself is left
     * as it was.
     */
    fun deletePicture() : Boolean? {
        return mediaInfo?.mediaFile?.delete()
    }

    /**
     * Cleanup and id creation happen when this is called, not when subscribed, so resubscribing
     * the same Completable reuses the same content and post id. For example "a\n\n\n\nb  " becomes
     * "a\n\nb".
     */
    fun createPost(rawContent: String, goal: Goal): Completable {

        val cleanedContent = rawContent
            .replace("\n\n\n+".toRegex(), "\n\n") // remove 3+ line breaks
            .trim()

        // One id serves as the post uuid, the image name prefix and the goal entry, so all three
        // refer to the same post.
        val ksuid = getKsuid()

        // Steps run strictly in order: a 300 ms delay, the connectivity Completable, then the user
        // read, so an offline device fails before any repository is touched. Private posts are
        // placed before public ones in the list given to the streak use case.
        // goalRepository.addPost runs only if the post write completed, and deletePicture runs
        // only if every step succeeded; any error skips both.
        return RxUtils.defaultSchedulers(Completable
                .timer(300, TimeUnit.MILLISECONDS)
                .andThen(RxUtils.isConnectedToInternetCompletable)
                .andThen(userRepository.getCurrentUser()
                        .flatMap { user ->
                            postRepository.getOnceForUser(user.uuid)
                                    .flatMap { publicPosts ->
                                        privatePostRepository.getOnceForUser(user.uuid)
                                                .map { privatePosts ->
                                                    privatePosts + publicPosts
                                                }
                                    }
                                    .map { posts ->
                                        user to posts
                                    }
                        }
                        .flatMap { (user, posts) ->
                            Single.just(
                                    user to streakUseCase(posts, goal)
                            )
                        }
                        .flatMapCompletable { (user, streak) ->
                            if (hasImage()) {
                                // The !! rereads the property, which hasImage found non-null a
                                // moment before; postUuid here is the same ksuid.
                                uploadWithImage(
                                        ksuid,
                                        mediaInfo!!,
                                        user,
                                        cleanedContent,
                                        goal,
                                        streak
                                )
                            } else {
                                // The streak is calculated from public and private posts together.
                                // goalPostCount is the goal's post count before this post is
                                // added (a goal with 4 posts gives 4), because
                                // goalRepository.addPost runs only after the upload.
                                uploadPost(
                                        user,
                                        Post(
                                                user.uuid,
                                                user.handle,
                                                user.picture,
                                                user.followers.size,
                                                NoMedia,
                                                cleanedContent,
                                                goalUuid = goal.uuid,
                                                goalName = goal.name,
                                                goalDuration = goal.duration,
                                                category = goal.category,
                                                // Copy isShadowBanned from current user
                                                isShadowBanned = user.isShadowBanned,
                                                goalPostCount = goal.posts.size,
                                                streak = streak,
                                                visibility = goal.visibility,
                                                uuid = ksuid
                                        )
                                )
                            }
                        }
                        .andThen(goalRepository.addPost(goal.uuid, ksuid))
                        .doOnComplete { deletePicture() }
                ))
    }

    private fun hasImage() = mediaInfo != null

    /**
     * Decoding happens as soon as this method is called, which is inside the running chain, before
     * the nudity check subscribes.
     */
    private fun uploadWithImage(postUuid: String, mediaInfo: MediaInfo, user: User, content: String, goal: Goal, streak: Int): Completable {

        val bitmap = bitmapFromLocalFile(mediaInfo.mediaFile)
        // The rest of the chain works from the in-memory bitmap. The local file is removed only
        // once the post is stored and added to the goal (createPost), so a retry after a failed
        // check, upload or insert can read it.
        return nudityChecker
                .eval(bitmap)

                .flatMapCompletable { isNSFW ->
                    if (isNSFW) {
                        // Ends the whole createPost chain with this error, so nothing is uploaded
                        // or stored, the goal is unchanged and the local file is kept.
                        Completable.error(NudityException())

                    } else {
                        // The image is uploaded first; only its returned URL reaches the Post,
                        // together with the type from mediaInfo, so a failed upload means no post
                        // is written.
                        mediaUploader
                                .uploadBytes(bitmap.toByteArray(), getImageName(user, postUuid))
                                .flatMapCompletable { uploadedUrl ->
                                    uploadPost(
                                            user,
                                            Post(
                                                    user.uuid,
                                                    user.handle,
                                                    user.picture,
                                                    user.followers.size,
                                                    Media(uploadedUrl, mediaInfo.mediaType),
                                                    content,
                                                    goalUuid = goal.uuid,
                                                    goalName = goal.name,
                                                    goalDuration = goal.duration,
                                                    category = goal.category,
                                                    // Copy isShadowBanned from current user
                                                    isShadowBanned = user.isShadowBanned,
                                                    goalPostCount = goal.posts.size,
                                                    streak = streak,
                                                    visibility = goal.visibility,
                                                    uuid = postUuid
                                            )
                                    )
                                }
                    }
                }
    }

    /**
     * Stores the post and records its id on the author; the second step runs only after the insert
     * completes, so if it fails the post is already stored while the Completable reports an error.
     */
    private fun uploadPost(author: User, post: Post): Completable {
        // when covers PUBLIC and PRIVATE with no else branch, so a new Visibility value would have
        // to be handled here.
        return when (post.visibility) {
            Visibility.PUBLIC -> {
                postRepository.insert(post)
                        .andThen(userRepository.addUserPostUuid(author.uuid, post.uuid))
            }
            Visibility.PRIVATE -> {
                // post.authorUuid equals author.uuid for every Post built in this class, as both
                // come from the same user.
                privatePostRepository.insertForUser(post.authorUuid, post)
                        .andThen(userRepository.addUserPrivatePostUuid(author.uuid, post.uuid))
            }
        }
                .doOnComplete {
                    // Logged only after both the insert and the id update succeed, so failed
                    // attempts are not counted as completions.
                    analyticsManager.logEvent("createPost_complete", "mediaType" to post.media.mediaType.name)
                }
    }

    /**
     * Joins the post id and the handle with a colon, e.g. post id "X" and handle "sam" give
     * "X:sam".
     */
    private fun getImageName(user: User, postUuid: String) = "$postUuid:${user.handle}"

    /**
     * Pairs the picked local file with its media type; the type is carried unchanged into the
     * uploaded post's Media.
     */
    data class MediaInfo(val mediaFile: File, val mediaType: MediaType)
}
