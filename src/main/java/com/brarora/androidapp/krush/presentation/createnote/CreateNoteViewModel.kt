/*
 * Builds and publishes a note for the current user, with an image when `mediaInfo` is set, and
 * keeps the last chosen category and visibility in local caches. `createPost` runs, in order, a
 * short delay, a connectivity check and a load of the author. It then either calls
 * `uploadWithImage` (nudity check, byte upload, `Media` post) or builds a `NoMedia` post directly.
 * Both paths end in `uploadPost`, which writes to the public or private repository by visibility
 * and records the post uuid on the user. The visibility is cached only after that succeeds.
 */
package com.brarora.androidapp.krush.presentation.createnote

import androidx.lifecycle.ViewModel

import com.brarora.androidapp.krush.data.repository.brisk.FirebaseStorageMediaUploadRepository
import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.domain.model.Media
import com.brarora.androidapp.krush.domain.model.MediaType
import com.brarora.androidapp.krush.domain.model.NoMedia
import com.brarora.androidapp.krush.domain.model.NudityException
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.domain.model.User
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.domain.model.Visibility.PRIVATE
import com.brarora.androidapp.krush.domain.model.Visibility.PUBLIC
import com.brarora.androidapp.krush.domain.repository.PostRepository
import com.brarora.androidapp.krush.domain.repository.PrivatePostRepository
import com.brarora.androidapp.krush.domain.repository.UserRepository
import com.brarora.androidapp.krush.domain.repository.brisk.MediaUploadRepository
import com.brarora.androidapp.krush.util.bitmapFromLocalFile
import com.brarora.androidapp.krush.util.brisk.analytics.AnalyticsManager
import com.brarora.androidapp.krush.util.brisk.cache.SharedPrefsCache
import com.brarora.androidapp.krush.util.brisk.tools.getKsuid
import com.brarora.androidapp.krush.util.brisk.tools.toByteArray
import com.brarora.androidapp.krush.util.brisk.tools.NudityChecker
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils
import com.brarora.androidapp.krush.util.cache.CreateNoteLastCategoryCache
import com.brarora.androidapp.krush.util.cache.CreateNoteLastVisibilityCache

import io.reactivex.Completable
import org.joda.time.Period

import java.io.File
import java.util.concurrent.TimeUnit

class CreateNoteViewModel(
    private val userRepository: UserRepository = UserRepository.default,
    private val postRepository: PostRepository = PostRepository.default,
    private val privatePostRepository: PrivatePostRepository = PrivatePostRepository.default,
    private val mediaUploader: MediaUploadRepository = FirebaseStorageMediaUploadRepository(
        "posts"
    ),
    private val nudityChecker: NudityChecker = NudityChecker(),
    private val lastSelectedCategoryCache: SharedPrefsCache<Category> =
        CreateNoteLastCategoryCache(),
    private val lastVisibilityCache: CreateNoteLastVisibilityCache = CreateNoteLastVisibilityCache(),
    private val analyticsManager: AnalyticsManager = AnalyticsManager.default
) : ViewModel() {

    /**
     * Starts from the cached "category" key and falls back to FITNESS when the cache or key is
     * empty. The private setter routes changes through `setCategory`, which also persists them.
     */
    var category: Category = lastSelectedCategoryCache.loadLocal().let {
        it?.get("category")
    } ?: Category.FITNESS
        private set

    /**
     * When non-null, the next `createPost` attaches this file's image, since `hasImage` checks
     * only this field.
     */
    var mediaInfo: MediaInfo? = null

    init {
        analyticsManager.logEvent("createPost_start")
    }

    fun getLastVisibility(): Visibility {
        // Reloads from storage before reading, so a visibility saved by an earlier `createPost` is
        // returned. PUBLIC is used when none was saved.
        lastVisibilityCache.loadLocal()
        return lastVisibilityCache["visibility"] ?: Visibility.PUBLIC
    }

    fun setCategory(category: Category) {
        this.category = category
        // The value is set and then saved, so a later instance's `category` initialiser picks up
        // this choice.
        lastSelectedCategoryCache.set("category", category)
        lastSelectedCategoryCache.saveLocal()
    }

    /**
     * Yields null without `mediaInfo`, otherwise the `File.delete` result. `mediaInfo` itself
     * stays set.
     */
    fun deletePicture() = mediaInfo?.mediaFile?.delete()

    fun createPost(rawContent: String, visibility: Visibility): Completable {
        // Runs of three or more newlines collapse to two, then the ends are trimmed. For example,
        // "a\n\n\n\nb\n" becomes "a\n\nb".
        val postContent = rawContent.replace("\n\n\n+".toRegex(), "\n\n").trim()
        // Generated once, so the post and, when there is an image, the image name share this uuid.
        val newPostUuid = getKsuid()
        return with(RxUtils) {
            // Nothing runs until subscription. The steps then run in sequence, and an error at any
            // step ends the chain before the visibility is saved.
            Completable
                .timer(300L, TimeUnit.MILLISECONDS)
                .andThen(isConnectedToInternetCompletable)
                .andThen(userRepository.getCurrentUser().flatMap { author ->
                    postRepository.getOnceForUser(author.uuid).flatMap { publicNotes ->
                        privatePostRepository.getOnceForUser(author.uuid).map { privateNotes ->
                            privateNotes + publicNotes
                        }
                    }.map { author to it }
                }
                    .flatMapCompletable { (author, userNotes) ->
                        if (hasImage()) {
                            // The `!!` relies on the `hasImage` check just above.
                            uploadWithImage(newPostUuid, mediaInfo!!, author, postContent, visibility)
                        } else uploadPost(
                            author,
                            Post(
                                authorUuid = author.uuid,
                                authorHandle = author.handle,
                                authorProfilePicture = author.picture,
                                authorFollowers = author.followers.size,
                                media = NoMedia,
                                content = postContent,
                                category = category,
                                isShadowBanned = author.isShadowBanned,
                                // A note belongs to no goal, so its goal fields stay empty.
                                goalUuid = "", goalName = "", goalDuration = Period.ZERO, goalPostCount = 0, streak = 0,
                                visibility = visibility,
                                uuid = newPostUuid
                            )
                        )
                    })
                .andThen(Completable.fromAction {
                    // Reached only after the post and the user's uuid list were written.
                    lastVisibilityCache["visibility"] = visibility
                    lastVisibilityCache.saveLocal()
                })
                .defaultSchedulers()
        }
    }

    private fun hasImage() = mediaInfo != null

    private fun uploadWithImage(
        postUuid: String,
        mediaInfo: MediaInfo,
        author: User,
        content: String,
        visibility: Visibility
    ): Completable {
        // The bitmap is decoded before the local file is deleted. The file is removed before the
        // nudity check, so it is gone even when the check or upload fails.
        val bitmap = bitmapFromLocalFile(mediaInfo.mediaFile)
        mediaInfo.mediaFile.delete()
        // false uploads the bytes and then the post. true fails with `NudityException` and nothing
        // is uploaded.
        return nudityChecker.eval(bitmap).flatMapCompletable { isNudity ->
            if (!isNudity) {
                // The value emitted by `uploadBytes` goes into `Media` together with the file's
                // media type.
                mediaUploader
                    .uploadBytes(bitmap.toByteArray(), getImageName(author, postUuid))
                    .flatMapCompletable {
                        uploadPost(
                            author = author,
                            post = Post(
                                authorUuid = author.uuid,
                                authorHandle = author.handle,
                                authorProfilePicture = author.picture,
                                authorFollowers = author.followers.size,
                                media = Media(it, mediaInfo.mediaType),
                                content = content,
                                category = category,
                                isShadowBanned = author.isShadowBanned,
                                // A note belongs to no goal, so its goal fields stay empty.
                                goalUuid = "", goalName = "", goalDuration = Period.ZERO, goalPostCount = 0, streak = 0,
                                visibility = visibility,
                                uuid = postUuid
                            )
                        )
                    }
            } else {
                Completable.error(NudityException())
            }
        }
    }

    /**
     * For example, uuid "abc" and handle "jo" give "abc:jo".
     */
    private fun getImageName(author: User, postUuid: String) = "$postUuid:${author.handle}"

    /**
     * Pairs the local image file with its type, which is copied into the post's `Media`.
     */
    data class MediaInfo(
        val mediaFile: File,
        val mediaType: MediaType
    )

    /**
     * PUBLIC inserts into `postRepository` and adds the uuid to the user's post list. PRIVATE
     * stores under the author's uuid and adds it to the private list. The completion event logs
     * `post.media.mediaType.name`, so a text post logs NoMedia's type.
     */
    private fun uploadPost(author: User, post: Post): Completable {
        return when(post.visibility) {
            PUBLIC -> {
                postRepository
                    .insert(post)
                    .andThen(userRepository.addUserPostUuid(author.uuid, post.uuid))
            }
            PRIVATE -> {
                privatePostRepository.insertForUser(userUuid = post.authorUuid, post = post)
                    .andThen(userRepository.addUserPrivatePostUuid(userUuid = author.uuid, postUuid = post.uuid))
            }
        }
        .doOnComplete { analyticsManager.logEvent("createPost_complete", "mediaType" to post.media.mediaType.name)  }
    }
}
